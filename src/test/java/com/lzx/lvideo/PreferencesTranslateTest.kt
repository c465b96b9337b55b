/*
 * Checks that PreferencesTranslate.attach rewrites, in place, the values of each setting's choices
 * into the default locale's language and leaves values it doesn't know unchanged.
 */
package com.lzx.lvideo

import com.lzx.lvideo.core.SJCameraSettingItem
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesTranslateTest {
    /**
     * The default locale is kept here and restored after each test, since translate changes it for
     * the whole JVM.
     */
    private val locale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    private fun translate(locale: Locale, vararg values: String): List<String> {
        Locale.setDefault(locale)
        val options = values.map { SJCameraSettingItem(it, null) }
        // The second setting has no choices, so attach also meets a setting whose list is null.
        val settings = listOf(SJCameraSettingItem("mode", options), SJCameraSettingItem("plain", null))
        PreferencesTranslate.attach(RuntimeEnvironment.getApplication(), settings)
        return options.map { it.value }
    }

    @Test
    fun `setting values are translated in place in the phone's language, time units after their number`() {
        // In Chinese, 10sec becomes 10秒 and 5 mins becomes 5 分钟, the unit after its number;
        // unknown stays as it is.
        assertEquals(listOf("开", "10秒", "5 分钟", "unknown"), translate(Locale.SIMPLIFIED_CHINESE, "On", "10sec", "5 mins", "unknown"))
        // In English the case is fixed (on gives On), units are shortened, and 1080P stays.
        assertEquals(listOf("On", "Off", "10s", "5min", "5 min", "1080P"), translate(Locale.US, "on", "OFF", "10sec", "5min", "5 mins", "1080P"))
    }
}
