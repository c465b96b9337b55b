/*
 * Helpers shared by the Robolectric tests: fake the network, run the main looper against real
 * time, rotate an activity and save a screenshot. setWifi sets both the active network type that
 * SJCamera.isConnectionCamWifi checks and the DHCP gateway that SJCamManager.initCamera reads.
 */
package com.lzx.lvideo

import android.app.Activity
import android.graphics.Bitmap
import android.content.res.Configuration
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.net.InetAddress
import java.time.Duration

/** Puts the host on Wi-Fi whose gateway is [gateway], or on a mobile network. */
fun setWifi(on: Boolean, gateway: String? = "127.0.0.1") {
    val context = RuntimeEnvironment.getApplication()
    val type = if (on) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE
    shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
    )
    // A null gateway becomes four zero bytes, which pack to 0, the value SJCamManager takes as no
    // gateway.
    val address = gateway?.let { InetAddress.getByName(it).address } ?: ByteArray(4)
    shadowOf(context.getSystemService(WifiManager::class.java)).setDhcpInfo(DhcpInfo().apply {
        this.gateway = address.foldRight(0) { b, acc -> acc shl 8 or (b.toInt() and 0xff) }
    })
}

/** Runs the main looper and real time on until [done], for at most [seconds]. */
fun idleUntil(seconds: Int = 10, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + seconds * 1000
    // Each round moves the main looper's clock by 10 ms and sleeps 5 ms of real time, so work on
    // other threads can post its results; done() is called once more at the end so a late success
    // still counts.
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
    return done()
}

/** Turns the screen as the system does once the requested orientation is granted. */
fun rotate(controller: ActivityController<*>, landscape: Boolean) {
    // Copies the current configuration and changes only its orientation, and configurationChange
    // then delivers it as the system would after a rotation.
    val configuration = Configuration(controller.get().resources.configuration)
    configuration.orientation =
        if (landscape) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT
    controller.configurationChange(configuration)
}

/** Draws what [activity] shows into target/screens/[name].png. */
fun snapshot(activity: Activity, name: String): File {
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    // The folder comes from the test.out.dir system property, target/screens by default.
    val file = File(System.getProperty("test.out.dir", "target/screens"), "$name.png")
    file.parentFile!!.mkdirs()
    // PNG is lossless, so the quality of 100 has no effect on it.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
