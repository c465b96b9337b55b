/*
 * Plays the video file whose path arrives in the intent and, in step with playback, shows its GPS
 * track on a map, the speed on a dashboard, and latitude, longitude, date and time as text. The
 * player reports readiness and play or pause through its Event callbacks: once prepared, the view
 * model loads the same path, and its GPS parsing starts and stops with playback. The view model
 * reads the player's position and duration from this activity and pushes speed and coordinate
 * updates back. The fullscreen button only requests an orientation, and the layout switches when
 * the configuration change reports landscape.
 */
package com.lzx.lvideo.gpsplayer

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import cn.renvofen.gpsmap.core.DashboardView5
import cn.renvofen.gpsmap.core.MapDelegate
import cn.renvofen.gpsmap.delegate.AchieveMapDelegate
import com.solnevo.camera.gpsparser.GpsInfo
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.lzx.lvideo.R
import kotlin.jvm.JvmStatic
import m.mifan.exoplayer.ExoSimplePlayer

class GpsVideoPlayerActivity : AppCompatActivity(),
    GpsVideoPlayViewModel.Event, ExoSimplePlayer.Event {
    companion object {
        @JvmStatic
        fun open(context: Context, path: String) {
            val intent = Intent(context, GpsVideoPlayerActivity::class.java)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }

    private lateinit var mapDelegate: MapDelegate
    private lateinit var viewModel: GpsVideoPlayViewModel
    private lateinit var exoSimplePlayer: ExoSimplePlayer
    private lateinit var viewFullscreenButton: ImageView

    /**
     * Stays empty when no extra is given, and the empty path is still handed to the player and
     * later to the view model.
     */
    private var videoFilePath = ""
    private var isFullscreen = false
    /**
     * -1 means the decor view's own flags have not been captured yet.
     */
    private var originalSystemUIVisibility = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = Color.BLACK

        setContentView(R.layout.activity_gps_video_player)
        findViewById<AspectRatioFrameLayout>(R.id.exo_content_frame)?.apply {
            setAspectRatio(16f / 9f)
        }

        findViewById<ImageView>(R.id.viewArrowBack).setOnClickListener {
            // Leaves fullscreen through the same button handler, so the requested orientation and
            // the flag stay in sync.
            if (isFullscreen) {
                viewFullscreenButton.performClick()
            } else {
                onBackPressed()
            }
        }

        viewFullscreenButton = findViewById(R.id.exo_fullscreen)
        viewFullscreenButton.setOnClickListener {
            // Only requests a new orientation, and the flag flips at once. For example, tapping in
            // portrait requests sensor landscape and sets isFullscreen to true. The views change
            // later, in onConfigurationChanged.
            requestedOrientation = if (isFullscreen) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
            isFullscreen = !isFullscreen
        }

        setUpMapDelegate(AchieveMapDelegate(Color.RED))

        // Created before the player, so the player callbacks that reach viewModel find it
        // initialized.
        viewModel = GpsVideoPlayViewModel(lifecycleScope, this)

        val playerView = findViewById<PlayerView>(R.id.viewPlayerView)
        exoSimplePlayer = ExoSimplePlayer(playerView, this)
        videoFilePath = intent?.getStringExtra("path") ?: ""
        exoSimplePlayer.setSource(videoFilePath)
        exoSimplePlayer.play()
    }

    private fun setUpMapDelegate(delegate: MapDelegate) {
        // Swaps the delegate's fragment into the map host through the framework fragment manager.
        fragmentManager.beginTransaction().replace(R.id.viewMapFragmentHost, delegate.getMapFragment())
            .commit()
        mapDelegate = delegate
        // mapDelegate must be set here, before any coordinate callback uses it.
        mapDelegate.initialize(this, R.drawable.lib_ic_gps_map_car_mark)
    }

    override fun onSpeedChange(speed: Int) {
        findViewById<DashboardView5>(R.id.viewSpeedometer).setVelocity(speed)
    }

    override fun onCoordinatePathChange(nowLocation: GpsInfo, history: List<GpsInfo>) {
        mapDelegate.updateLocation(nowLocation, history)
        findViewById<TextView>(R.id.viewTextLatitude).text = "LAT：${nowLocation.latitude}"
        findViewById<TextView>(R.id.viewTextLongitude).text = "LON：${nowLocation.longitude}"
        findViewById<TextView>(R.id.viewTextDate).text =
            "DATE：${formatIntValue(nowLocation.day)}/${formatIntValue(nowLocation.month)}/${nowLocation.year}"
        // Each part is padded to two digits. For example, 9, 5 and 30 become "09:05:30".
        findViewById<TextView>(R.id.viewTextTime).text =
            "TIME：${formatIntValue(nowLocation.hour)}:${formatIntValue(nowLocation.minute)}:${
                formatIntValue(nowLocation.second)
            }"
    }

    /**
     * Adds a leading zero to values below 10.
     */
    private fun formatIntValue(value: Int) = if (value >= 10) {
        value.toString()
    } else {
        "0$value"
    }

    /**
     * Replaces whatever path the map has drawn with the given history.
     */
    override fun onCoordinatePathReset(history: List<GpsInfo>) {
        mapDelegate.reset(history)
    }

    /**
     * The view model reads this to match GPS points to the playback time.
     */
    override val position: Long
        get() = exoSimplePlayer.getPosition()

    override val duration: Long
        get() = exoSimplePlayer.getDuration()

    override fun onDestroy() {
        super.onDestroy()
        exoSimplePlayer.release()
    }

    override fun onPrepare() {

    }

    override fun onPrepareComplete() {
        // Loads GPS data only after the player is prepared, using the same path.
        viewModel.loadVideo(videoFilePath)

    }

    override fun onPlayStatus(playing: Boolean) {
        // Parsing runs only while the video is playing.
        if (playing) {
            viewModel.startGpsInfoParse()
        } else {
            viewModel.stopGpsInfoParse()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any switch to landscape, including a physical rotation, gives the fullscreen layout.
        // isFullscreen is not changed here.
        setFullScreenUI(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    private fun setFullScreenUI(isFullScreen: Boolean) {
        findViewById<FrameLayout>(R.id.viewMapFragmentHost).visibility =
            if (isFullScreen) View.GONE else View.VISIBLE
        // The bottom bar copies the map host's visibility.
        findViewById<LinearLayout>(R.id.viewBottomBar).visibility =
            findViewById<FrameLayout>(R.id.viewMapFragmentHost).visibility

        val playerViewParams =
            findViewById<FrameLayout>(R.id.viewPlayerViewContainer).layoutParams
        // MATCH_PARENT fills the screen. WRAP_CONTENT lets the 16:9 frame set the height.
        playerViewParams.height =
            if (isFullScreen) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        findViewById<FrameLayout>(R.id.viewPlayerViewContainer).layoutParams = playerViewParams

        viewFullscreenButton.setImageResource(
            if (isFullScreen) R.drawable.exo_controls_fullscreen_exit else {
                R.drawable.exo_controls_fullscreen_enter
            }
        )
        // FILL stretches the video to the container. FIXED_WIDTH keeps the width and takes the
        // height from the aspect ratio.
        findViewById<PlayerView>(R.id.viewPlayerView).resizeMode =
            if (isFullScreen) AspectRatioFrameLayout.RESIZE_MODE_FILL else {
                AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            }

        // Saved once, before the fullscreen flags first overwrite it, so leaving fullscreen
        // restores the starting flags.
        if (originalSystemUIVisibility == -1) {
            originalSystemUIVisibility = window.decorView.systemUiVisibility
        }
        window.decorView.systemUiVisibility =
            if (isFullScreen) {
                (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            } else {
                originalSystemUIVisibility
            }
    }

    override fun onBackPressed() {
        // System back leaves fullscreen first and closes the activity only from portrait.
        if (isFullscreen) {
            viewFullscreenButton.performClick()
        } else {
            super.onBackPressed()
        }
    }
}
