/*
 * Robolectric tests of the live set-up screen and its helpers: the input checks behind the
 * configure button, the platform dialog and the form fields saved in SPUtils, JsonPariseUtils on a
 * live_videos reply, and an EncodingHandler QR code read back with ZXing.
 */
package com.evretia.livelibrary

import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class APLiveSetActivityTest {
    private fun open() = Robolectric.buildActivity(APLiveSetActivity::class.java).setup().get()

    private fun APLiveSetActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Idling the main looper after the click runs the work the click posted, so toasts and
        // dialogs exist when the test looks for them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun APLiveSetActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun `configure asks for SSID, password and title in turn, then for a sign-in`() {
        val activity = open()
        // Each round taps configure and records the newest toast, then fills the field that toast
        // asked for, so the next tap moves on; the final 0 fills nothing and records the toast
        // shown once all three fields hold text.
        val toasts = listOf(R.id.edit_ssid, R.id.edit_password, R.id.edit_live_title, 0).map { next ->
            activity.click(R.id.configure)
            if (next != 0) activity.findViewById<EditText>(next).setText("x")
            ShadowToast.getTextOfLatestToast()
        }
        val expected = listOf(R.string.input_wifi_ssid, R.string.input_wifi_psw, R.string.input_title, R.string.no_connected)
        // With SSID, password and title set, the screen asks for a sign-in (no_connected).
        assertEquals(expected.map { activity.getString(it) }, toasts)
        activity.click(R.id.iv_back_set)
        // The back arrow finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `the platform choice shows and is saved at once, and a saved form comes back`() {
        var activity = open()
        // Nothing is saved yet, so the SSID field starts empty.
        assertEquals("", activity.text(R.id.edit_ssid))
        activity.click(R.id.line_choose_platform)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.live_youtube_text).performClick()
        assertEquals("YouTube", activity.text(R.id.choose))
        // The choice is written under "live_platform" as soon as it is picked, with no separate
        // save.
        assertEquals("YouTube", SPUtils.getInstance().getData("live_platform", activity))

        mapOf("wifi_ssid" to "cam", "wifi_password" to "secret", "live_title" to "Drive")
            .forEach { (key, value) -> SPUtils.getInstance().putData(key, value, activity) }
        // A newly opened activity fills its four fields from the saved keys.
        activity = open()
        assertEquals(listOf("cam", "secret", "Drive", "YouTube"),
            listOf(R.id.edit_ssid, R.id.edit_password, R.id.edit_live_title, R.id.choose).map { activity.text(it) })
    }

    @Test
    fun `a live_videos reply gives its stream URL, and one without gives nothing`() {
        // getInstance ignores its context, so any activity will do.
        val parser = JsonPariseUtils.getInstance(open())
        val reply = JSONObject("""{"id":"10","stream_url":"rtmps://live-api-s.facebook.com:443/rtmp/key"}""")
        assertEquals("rtmps://live-api-s.facebook.com:443/rtmp/key", parser.pariseJson(reply).stream_url)
        // A reply without stream_url gives null, not an FBResponse with an empty URL.
        assertNull(parser.pariseJson(JSONObject("""{"id":"10"}""")))
    }

    @Test
    fun `the QR code is the size asked and reads back as the QRSign text`() {
        // QRSign's sign string is the QR text; the test only needs it to come back unchanged.
        val sign = QRSign("cam", "secret", "rtmp://a.rtmp.youtube.com/live2/key").sign
        val bitmap: Bitmap = EncodingHandler.createQRCode(sign, 300)
        assertEquals(listOf(300, 300), listOf(bitmap.width, bitmap.height))
        // With a stride of 300 the pixels are copied row by row, the same row-major order
        // createQRCode filled them in.
        val pixels = IntArray(300 * 300).also { bitmap.getPixels(it, 0, 300, 0, 0, 300, 300) }
        // HybridBinarizer turns the ARGB pixels back into black and white for QRCodeReader; equal
        // text shows that the encoding and the pixel layout both round-trip.
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(300, 300, pixels))))
        assertEquals(sign, read.text)
    }
}
