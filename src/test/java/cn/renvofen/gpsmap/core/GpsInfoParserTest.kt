/*
 * Drives GpsInfoParser over a sample MP4 with an Event that records each callback as a line of
 * text. The parser runs in a Dispatchers.Default scope while the test thread reads the list, so
 * the list is synchronized. The position of 2600 of 3000 ms picks which records count as passed.
 */
package cn.renvofen.gpsmap.core

import com.solnevo.camera.gpsparser.GpsInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class GpsInfoParserTest {
    @Test
    fun `load reports the track, then the path and speed at the position, until stop`() {
        val events = Collections.synchronizedList(mutableListOf<String>())
        val event = object : GpsInfoParser.Event {
            override fun onGpsInfoParseComplete(list: List<GpsInfo>): Long {
                events += "complete ${list.size}"
                return 0
            }

            override fun onCoordinatePathChange(info: GpsInfo, list: List<GpsInfo>) {
                events += "path ${info.id} after ${list.map { it.id }}"
            }

            override fun onCoordinatePathReset(history: List<GpsInfo>) {
                events += "reset"
            }

            override fun onSpeedChange(speed: Int) {
                events += "speed $speed"
            }

            // five sixths of the video: records 1 to 5 lie before it, record 6 is current
            override val position = 2600L
            override val duration = 3000L
        }
        val parser = GpsInfoParser(CoroutineScope(Dispatchers.Default), event)
        parser.load("src/test/resources/track.mp4")
        val end = System.currentTimeMillis() + 5000
        // Waits up to 5 s, polling every 10 ms, for the four expected events, then stops the
        // parser.
        while (events.size < 4 && System.currentTimeMillis() < end) Thread.sleep(10)
        parser.stop()
        // The 1.5 s pause lets any later events arrive, so the exact list check below also shows
        // that nothing came after stop.
        Thread.sleep(1500)
        // 40 knots is 74 km/h
        assertEquals(listOf("complete 6", "path 3 after [1, 2, 3]", "speed 74", "path 6 after []"), events)
    }
}
