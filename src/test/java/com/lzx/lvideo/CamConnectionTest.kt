package com.lzx.lvideo

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import camera.CameraStandIn
import m.rxt.agreementslibrary.AgreementPermissionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CamConnectionTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun tap() {
        activity.findViewById<View>(R.id.btn_connrction).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun press(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun `the consent dialog comes first, its links open the agreements, and agree lets the tap through`() {
        tap()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMessage)
        val text = message.text as Spanned
        // Clicks each clickable span in the consent text and records its words, the class of the
        // activity it starts and its CONTENT_TYPE_KEY extra.
        val opened = text.getSpans(0, text.length, ClickableSpan::class.java).map {
            it.onClick(message)
            val intent = shadowOf(activity).nextStartedActivity
            "${text.subSequence(text.getSpanStart(it), text.getSpanEnd(it))}: ${intent.component!!.className} " +
                intent.getIntExtra(AgreementPermissionActivity.CONTENT_TYPE_KEY, 0)
        }
        val agreement = AgreementPermissionActivity::class.java.name
        // User Agreement opens content type 2 and Privacy Policy type 1, in the order they appear
        // in the text.
        assertEquals(listOf("User Agreement: $agreement 2", "Privacy Policy: $agreement 1"), opened)

        press(DialogInterface.BUTTON_POSITIVE)
        // Agreeing is stored, so the next tap goes past the dialog to the Wi-Fi check.
        assertTrue(App.getApp().hasAgreePrivacyPolicy())
        // On a mobile network the next tap stops at the Wi-Fi check.
        setWifi(on = false)
        tap()
        val wifiMessage = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.check_wifi), wifiMessage.text.toString())
        press(DialogInterface.BUTTON_POSITIVE)
        // The check's positive button opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun `cancel in the consent dialog is stored and closes the activity`() {
        tap()
        // Cancel leaves the agreement false and finishes the activity.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(App.getApp().hasAgreePrivacyPolicy())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `on the camera's Wi-Fi the tap saves its model and opens its live view, which plays`() {
        val camera = CameraStandIn.start("X1", File("src/test/resources/plain.mp4"))
        try {
            App.getApp().setAgreePrivacyPolicy(true)
            setWifi(on = true)
            tap()
            val progress = ShadowDialog.getLatestDialog()
            assertTrue(progress.isShowing)
            // The progress dialog shows while the info request runs on its thread; idleUntil lets
            // real time pass until the player activity is started.
            assertTrue(idleUntil { shadowOf(activity).peekNextStartedActivity() != null })
            assertFalse(progress.isShowing)
            // The model from /info is saved under use_camera_model in the "camera" preferences.
            assertEquals("X1", activity.getSharedPreferences("camera", Context.MODE_PRIVATE).getString("use_camera_model", null))
            // By the time the preview opens, exactly one network callback is registered.
            assertEquals(1, shadowOf(activity.getSystemService(ConnectivityManager::class.java)).networkCallbacks.size)

            val preview = shadowOf(activity).nextStartedActivity
            assertEquals(VideoPlayerActivity::class.java.name, preview.component!!.className)
            assertEquals("http://127.0.0.1:8192/live.mp4", preview.getStringExtra("path"))
            val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, preview).setup().get()
            // Playback counts as started once the loading view is gone.
            assertTrue(idleUntil { player.findViewById<View>(R.id.viewLoading).visibility == View.GONE })
        } finally {
            camera.stop()
        }
    }

    @Test
    fun `a camera that doesn't answer ends in the failure toast and the dialog goes`() {
        App.getApp().setAgreePrivacyPolicy(true)
        setWifi(on = true)
        tap()
        assertTrue(idleUntil { ShadowToast.getLatestToast() != null })
        assertEquals(activity.getString(R.string.conn_cam_fail), ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun `Wi-Fi without a gateway has no camera`() {
        App.getApp().setAgreePrivacyPolicy(true)
        // A null gateway packs to 0, so initCamera makes no camera and the tap ends in the "Oh..."
        // toast.
        setWifi(on = true, gateway = null)
        tap()
        assertEquals("Oh...", ShadowToast.getTextOfLatestToast())
    }
}
