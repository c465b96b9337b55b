/*
 * Tests that AgreementPermissionActivity takes its title from the CONTENT_TYPE_KEY extra and
 * closes on its back button. They also test that PrivacyUtils.checkStorage asks for
 * WRITE_EXTERNAL_STORAGE with request code 6 and returns true only after the permission is
 * granted.
 */
package m.rxt.agreementslibrary

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.lzx.lvideo.MainActivity
import com.lzx.lvideo.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AgreementPermissionActivityTest {
    /**
     * Every title check also clicks back and asserts that the activity is finishing.
     */
    private fun title(intent: Intent): String {
        val activity = Robolectric.buildActivity(AgreementPermissionActivity::class.java, intent).setup().get()
        idleUntil(seconds = 1) { false } // the PDF renderer's load runs, and fails here, without a crash
        activity.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(activity.isFinishing)
        // The title is read after the back click, because finishing leaves the views in place.
        return activity.findViewById<TextView>(R.id.titleView).text.toString()
    }

    @Test
    fun `the title follows contentType, and back closes the screen`() {
        assertEquals("Privacy Policy", title(Intent().putExtra(AgreementPermissionActivity.CONTENT_TYPE_KEY, 1)))
        assertEquals("User Agreement", title(Intent().putExtra(AgreementPermissionActivity.CONTENT_TYPE_KEY, 2)))
        // An intent with no extra gets the same title as type 2.
        assertEquals("User Agreement", title(Intent()))
    }

    @Test
    fun `checkStorage asks for the permission until it is granted`() {
        // MainActivity only serves as the activity that checkStorage asks through.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertFalse(PrivacyUtils.checkStorage(activity))
        // The shadow records the last permission request, so its list and code can be checked.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        assertEquals(6, request.requestCode)
        // Robolectric starts with the permission denied; once it is granted on the application,
        // the second check returns true.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertTrue(PrivacyUtils.checkStorage(activity))
    }
}
