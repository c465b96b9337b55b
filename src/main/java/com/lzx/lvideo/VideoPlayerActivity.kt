/*
 * Plays one video whose path arrives as an intent extra, showing its file name as a title and
 * hiding a loading spinner once the player reports it is prepared. Callers start it through open,
 * which stores the path under "path"; onCreate reads it back, wraps the PlayerView in an
 * ExoSimplePlayer and starts playback. When the fullscreen state changes, the player view switches
 * between filling the parent and a 16:9 box below the action layout, and in fullscreen the title
 * and return button follow the controller's visibility. Playback pauses in onPause and the player
 * is released in onDestroy.
 */
package com.lzx.lvideo

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.ui.PlayerView
import java.io.File
import kotlin.jvm.JvmStatic
import m.mifan.exoplayer.ExoSimplePlayer
import m.mifan.exoplayer.FullscreenChangeActivity

class VideoPlayerActivity : FullscreenChangeActivity() {
    private lateinit var exoSimplePlayer: ExoSimplePlayer
    private var isRemoteFile = false
    private var videoFilePath = ""
    
    private val playerEvent =
        object : ExoSimplePlayer.Event {
            override fun onPrepare() {}

            // The controller is switched on only here, once the source is ready, and the spinner
            // goes GONE at the same time.
            override fun onPrepareComplete() {
                val viewLoading = findViewById<ProgressBar>(R.id.viewLoading)
                viewLoading.isVisible = false
                findViewById<PlayerView>(R.id.viewPlayer).useController = true
            }

            override fun onPlayStatus(play: Boolean) {}
        }

    companion object {
        @JvmStatic
        fun open(context: Context, path: String) {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        window.statusBarColor = Color.BLACK
        setContentView(R.layout.activity_video_player)
        val viewPlayer = findViewById<PlayerView>(R.id.viewPlayer)
        exoSimplePlayer = ExoSimplePlayer(viewPlayer, playerEvent)
        // A missing extra throws, but an empty string gets through and skips the playback block
        // below, so the spinner stays visible.
        videoFilePath = intent?.getStringExtra("path") ?: throw IllegalArgumentException("INTENT path is empty!")
        // The match ignores case, so a path beginning with "HTTPS" also counts as remote.
        isRemoteFile = videoFilePath.startsWith("http", true)
        if (videoFilePath.isNotEmpty()) {
            // The title is the text after the last '/': "/sdcard/a.mp4" shows "a.mp4", and for a
            // URL it is the last segment, including any query string.
            val videoFileName = File(videoFilePath).name
            findViewById<TextView>(R.id.viewTextTitle).text = videoFileName
            exoSimplePlayer.setSource(videoFilePath)
            exoSimplePlayer.play()
        }
        
        // The listener gets a View visibility constant and passes it on unchanged; outside
        // fullscreen the title and return button keep their current state.
        findViewById<PlayerView>(R.id.viewPlayer).setControllerVisibilityListener {
            if (isFullscreen) { 
                titleBar(it)
            }
        }
        findViewById<ImageView>(R.id.viewActionReturn).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * The value is a View visibility constant (VISIBLE, INVISIBLE or GONE) and is applied to both
     * views.
     */
    private fun titleBar(it: Int) {
        findViewById<TextView>(R.id.viewTextTitle).visibility = it
        findViewById<ImageView>(R.id.viewActionReturn).visibility = it
    }

    // Listener when fullscreen state changes
    override fun onFullscreenChange(full: Boolean) {
        super.onFullscreenChange(full)
        // The inherited fullscreen button is hidden while in fullscreen and shown again on exit.
        viewFullscreenButton?.isVisible = !full
        
        val viewPlayer = findViewById<PlayerView>(R.id.viewPlayer)
        
        viewPlayer.updateLayoutParams<ConstraintLayout.LayoutParams> {
            if (full) {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                topToBottom = ConstraintLayout.LayoutParams.UNSET
                height = ConstraintLayout.LayoutParams.MATCH_PARENT
                // An empty ratio clears the aspect constraint so the MATCH_PARENT height applies;
                // in normal mode MATCH_CONSTRAINT with "H,16:9" takes the height from the width,
                // so 1080 px wide gives about 607 px tall.
                dimensionRatio = ""
            } else {
                topToTop = ConstraintLayout.LayoutParams.UNSET
                topToBottom = R.id.viewActionLayout
                height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                dimensionRatio = "H,16:9"
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing here stops playback while the activity is not in the foreground.
        exoSimplePlayer.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release frees the player, and exoSimplePlayer must not be used after this.
        exoSimplePlayer.release()
    }

    // Applies block to the view's layout params and sets them back on the view
    private fun <T : ViewGroup.LayoutParams> View.updateLayoutParams(block: T.() -> Unit) {
        @Suppress("UNCHECKED_CAST")
        val params = layoutParams as T
        block(params)
        // Setting layoutParams again makes the view request a layout, so the changed constraints
        // take effect; changing the fields alone would not re-layout.
        layoutParams = params
    }

    // Hidden views are set to GONE
    private var View.isVisible: Boolean
        get() = visibility == View.VISIBLE
        set(value) {
            // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
            visibility = if (value) View.VISIBLE else View.GONE
        }

}
