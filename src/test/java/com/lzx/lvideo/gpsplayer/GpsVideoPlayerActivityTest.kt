/*
 * Robolectric tests that open the GPS video player on MP4 files under src/test/resources, passed
 * as the "path" extra. The first test waits for the fix at the playback position and checks the
 * coordinate, date and time texts, the one map marker and its heading. It then checks that
 * fullscreen turns the screen to landscape and hides the map and bottom bar, and that back leaves
 * fullscreen before it closes the screen. The second test checks that a video with no GPS box
 * never fills the latitude text.
 */
package com.lzx.lvideo.gpsplayer

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps2d.MapFragment
import com.amap.api.maps2d.model.Marker
import com.lzx.lvideo.R
import com.lzx.lvideo.idleUntil
import com.lzx.lvideo.rotate
import com.solnevo.camera.gpsparser.GPSParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GpsVideoPlayerActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so the player starts from the
     * path it is given.
     */
    private fun open(video: String) = Robolectric.buildActivity(
        GpsVideoPlayerActivity::class.java,
        Intent().putExtra("path", File("src/test/resources/$video").absolutePath)
    ).setup()

    private fun text(activity: GpsVideoPlayerActivity, id: Int) =
        activity.findViewById<TextView>(id).text.toString()

    /** The heading the marker is turned to, as AMap 2D keeps it: its Marker has no getter. */
    private fun heading(marker: Marker): Float {
        // Reflection reads the marker's field "a" and then the float field "c" of that object; if
        // either field is missing, getDeclaredField throws and the test fails.
        val delegate = Marker::class.java.getDeclaredField("a").apply { isAccessible = true }.get(marker)
        return delegate.javaClass.getDeclaredField("c").apply { isAccessible = true }.getFloat(delegate)
    }

    @Test
    fun `the fix at the playback position shows on the map and in the texts, and fullscreen hides them`() {
        val controller = open("track.mp4")
        val activity = controller.get()
        // The texts fill in after playback begins, so the test waits for them, and a latitude that
        // never appears fails here.
        assertTrue(idleUntil { text(activity, R.id.viewTextLatitude).isNotEmpty() })
        // the first record, 22.5431,114.0579 by GPS, in the map's coordinates
        assertEquals("LAT：22.540396", text(activity, R.id.viewTextLatitude))
        // Against the raw record, the latitude shown is 0.002704 lower and the longitude 0.005107
        // higher.
        assertEquals("LON：114.063007", text(activity, R.id.viewTextLongitude))
        // The date text is day/month/year.
        assertEquals("DATE：16/12/2026", text(activity, R.id.viewTextDate))
        assertEquals("TIME：08:30:01", text(activity, R.id.viewTextTime))
        // The map is a framework MapFragment, so it is found through fragmentManager; the cast
        // fails if the host holds another fragment.
        val map = activity.fragmentManager.findFragmentById(R.id.viewMapFragmentHost) as MapFragment
        // A single marker shows that drawing a fix does not add a second marker.
        assertEquals(1, map.map.mapScreenMarkers.size)
        assertEquals(90f, heading(map.map.mapScreenMarkers.single()))
        // the third record heads 250 degrees: the marker turns to it as to any other heading
        activity.onCoordinatePathChange(GPSParser.parse(File("src/test/resources/track.mp4").absolutePath)[2], emptyList())
        // The same single marker is turned, from 90 to 250 degrees.
        assertEquals(250f, heading(map.map.mapScreenMarkers.single()))

        val fullscreenButton = activity.findViewById<ImageView>(R.id.exo_fullscreen)
        fullscreenButton.performClick()
        // Setting requestedOrientation does not rotate the screen here, so rotate() then applies
        // the landscape change.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        rotate(controller, landscape = true)
        // createdFromResId names the resource the button's current drawable came from.
        assertEquals(R.drawable.exo_controls_fullscreen_exit, shadowOf(fullscreenButton.drawable).createdFromResId)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.viewMapFragmentHost).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.viewBottomBar).visibility)
        activity.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        // In fullscreen, back only asks for portrait and keeps the activity open.
        assertFalse(activity.isFinishing)
        rotate(controller, landscape = false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // The lifecycle is run to destroy so the activity's teardown happens within the test.
        controller.pause().stop().destroy()
    }

    @Test
    fun `a video without a gps box plays with no track`() {
        val controller = open("plain.mp4")
        // The condition is never true, so this idles the full 3 seconds, long enough for a fix to
        // show if one existed.
        idleUntil(seconds = 3) { false }
        assertEquals("", text(controller.get(), R.id.viewTextLatitude))
        controller.pause().stop().destroy()
    }
}
