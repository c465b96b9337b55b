package com.lzx.lvideo

import android.app.Activity
import camera.CameraStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Starts the app as Android does, by the manifest's launcher intent, on a host on Wi-Fi with
 * gateway 127.0.0.1 where the camera stand-in answers, and leaves a PNG of the screen:
 *   mvn test -Dtest=StartApp [-Dcamera.model=X1] [-Dcamera.video=src/test/resources/plain.mp4]
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val camera = CameraStandIn.start(
            System.getProperty("camera.model", "X1"),
            File(System.getProperty("camera.video", "src/test/resources/plain.mp4"))
        )
        try {
            setWifi(on = true)
            val context = RuntimeEnvironment.getApplication()
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
            println("Started ${activity.javaClass.name}; the screen: ${snapshot(activity, "start").absolutePath}")
        } finally {
            camera.stop()
        }
    }
}
