/*
 * Robolectric tests of VideoPlayerActivity, opened by an Intent whose "path" extra names the
 * video. They check the title taken from the file name, the loading view hiding once playback is
 * ready, the fullscreen round trip through the requested orientation and a rotation, and what an
 * empty or missing path does.
 */
package com.lzx.lvideo

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {
    /**
     * A null path leaves the extra out altogether, which is not the same as an empty string.
     */
    private fun open(path: String?) = Robolectric.buildActivity(
        VideoPlayerActivity::class.java, Intent().apply { path?.let { putExtra("path", it) } }
    ).setup()

    @Test
    fun `a local video plays, goes fullscreen with the controller, and back leaves fullscreen first`() {
        val controller = open(File("src/test/resources/plain.mp4").absolutePath)
        val activity = controller.get()
        val player = activity.findViewById<PlayerView>(R.id.viewPlayer)
        assertEquals("plain.mp4", activity.findViewById<TextView>(R.id.viewTextTitle).text.toString())
        // idleUntil lets the player load the file in real time while the main looper runs.
        assertTrue(idleUntil { activity.findViewById<View>(R.id.viewLoading).visibility == View.GONE })
        assertTrue(player.useController)

        val fullscreenButton = activity.findViewById<View>(R.id.exo_fullscreen)
        fullscreenButton.performClick()
        // The button only requests landscape; rotate then applies the new configuration, after
        // which the button hides and the player fills the height.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        rotate(controller, landscape = true)
        assertEquals(View.GONE, fullscreenButton.visibility)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.layoutParams.height)
        // Showing and then hiding the controller in fullscreen also hides the title and the return
        // arrow.
        player.showController()
        player.hideController()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.viewTextTitle).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.viewActionReturn).visibility)

        // In fullscreen the return arrow asks for portrait and does not finish the activity.
        activity.findViewById<View>(R.id.viewActionReturn).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        assertFalse(activity.isFinishing)
        rotate(controller, landscape = false)
        assertEquals(View.VISIBLE, fullscreenButton.visibility)
        // Back in portrait, back finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // Runs the rest of the lifecycle through to destroy.
        controller.pause().stop().destroy()
    }

    @Test
    fun `an empty path opens the screen without playing, and a missing one throws`() {
        val activity = open("").get()
        // An empty path keeps the loading view showing and leaves the title empty.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.viewLoading).visibility)
        assertEquals("", activity.findViewById<TextView>(R.id.viewTextTitle).text.toString())
        // With no path at all, setup throws IllegalArgumentException.
        val error = runCatching { open(null) }.exceptionOrNull()
        assertTrue(error is IllegalArgumentException)
    }
}
