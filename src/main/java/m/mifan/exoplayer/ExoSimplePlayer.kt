/*
 * Wraps an ExoPlayer SimpleExoPlayer bound to a PlayerView so that it plays one progressive
 * source, from an http(s) URL or a local file path, and reports progress through the Event
 * interface. Callers construct it, call setSource, drive it with play and pause, and call release
 * when done. The private listener turns player state changes into Event callbacks. setSource
 * raises isPrepare, and the first READY state afterwards clears it. isPlayEnd records whether
 * playback last ended, so that play can restart from the beginning.
 */
package m.mifan.exoplayer

import android.net.Uri
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import java.io.File

class ExoSimplePlayer(playerView: PlayerView, private val event: Event) {

    private val player = SimpleExoPlayer.Builder(playerView.context).build()
    private val dataSourceFactory = DefaultDataSourceFactory(playerView.context, "ExoSimplePlayer")
    private var isPlayEnd = false
    private var isPrepare = false
    private val playerEvent =
        object : Player.EventListener {
            override fun onLoadingChanged(isLoading: Boolean) {
                super.onLoadingChanged(isLoading)

            }
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                // This is recomputed on every state change, so it stays true only while the last
                // reported state is ENDED.
                isPlayEnd = playbackState == Player.STATE_ENDED
                // The isPrepare guard makes onPrepareComplete fire once per setSource, on the
                // first READY state. Later READY states, such as after rebuffering, do not fire it
                // again.
                if (isPrepare &&
                    playbackState == Player.STATE_READY
                ) {
                    isPrepare = false
                    event.onPrepareComplete()
                }
                // IDLE and BUFFERING states produce no onPlayStatus call.
                when(playbackState) {
                    Player.STATE_READY ->{
                        event.onPlayStatus(playWhenReady)
                    }
                    Player.STATE_ENDED ->{
                        event.onPlayStatus(false)
                    }
                }
                println("========onPlayerStateChanged:" + playWhenReady + " , " + playbackState)
            }
        }

    init {
        player.addListener(playerEvent)
        playerView.player = player
    }

    fun setSource(path: String) {
        isPrepare = true
        val uri = if (path.startsWith("http", true)) {
            Uri.parse(path)
        } else {
            Uri.fromFile(File(path))
        }
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        // onPrepare runs before prepare, so listeners always see it before the matching
        // onPrepareComplete.
        event.onPrepare()
        player.prepare(mediaSource)
    }

    fun play() {
        // After STATE_ENDED, setting playWhenReady alone would not replay the media, so the player
        // first seeks back to the default position.
        if (isPlayEnd) {
            player.seekToDefaultPosition()
        }
        player.playWhenReady = true
    }

    fun pause() {
        player.playWhenReady = false
    }

    fun stop() {
        player.stop()
    }

    fun release() {
        player.removeListener(playerEvent)
        player.release()
    }

    /**
     * This reports the intent to play, not actual rendering, so it is also true while buffering.
     */
    fun isPlaying() = player.playWhenReady

    fun getPosition() = player.currentPosition

    /**
     * ExoPlayer returns C.TIME_UNSET here until the duration of the media is known.
     */
    fun getDuration() = player.duration

    interface Event {
        fun onPrepare()
        fun onPrepareComplete()
        fun onPlayStatus(play: Boolean)
    }
}
