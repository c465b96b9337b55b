package com.lzx.lvideo

import com.lzx.lvideo.core.SJCameraSettingItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesTranslateTest {
    @Test
    fun `setting values are translated in place, time units after their number`() {
        val values = listOf("on", "OFF", "10sec", "5min", "5 mins", "1080P")
        val options = values.map { SJCameraSettingItem(it, null) }
        val settings = listOf(SJCameraSettingItem("mode", options), SJCameraSettingItem("plain", null))
        PreferencesTranslate.attach(RuntimeEnvironment.getApplication(), settings)
        assertEquals(listOf("On", "Off", "10s", "5min", "5 min", "1080P"), options.map { it.value })
    }
}
