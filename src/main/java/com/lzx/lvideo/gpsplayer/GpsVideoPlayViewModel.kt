/*
 * Matches the playback position to GPS samples parsed from the video and pushes speed and
 * coordinates to the Event host once a second. loadVideo parses the file into gpsModels and starts
 * the loop. startGpsInfoParse first sends the samples before the current position as a history
 * path, then launches a polling coroutine in the given lifecycle scope. Samples are treated as
 * evenly spread over the duration, so the index is position divided by duration, times the sample
 * count.
 */
package com.lzx.lvideo.gpsplayer

import androidx.lifecycle.LifecycleCoroutineScope
import com.solnevo.camera.gpsparser.GpsInfo
import com.lzx.camera.gpsparser.GPSParserTools
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GpsVideoPlayViewModel(private val scope: LifecycleCoroutineScope, private val event: Event) {
    private var lastExecuteJob: Job? = null

    private var processGpsInfoReady: Boolean = false
    private var gpsModels: Array<GpsInfo> = arrayOf()


    fun loadVideo(videoPath: String) {
        // A null parse result becomes an empty array, which makes the start call below return at
        // once.
        gpsModels = GPSParserTools.parse(videoPath) ?: arrayOf()
        startGpsInfoParse()
    }

    fun startGpsInfoParse() {
        if (gpsModels.isEmpty()) {
            return
        }
        val history = getHistoryGps()
        processGpsInfoReady = history.isNotEmpty()
        if (!processGpsInfoReady) {
            event.onCoordinatePathReset(emptyList())
        } else {
            val info = history.last()
            // A zero longitude or latitude counts as no fix and is not reported.
            if (info.longitude != 0.0 && info.latitude != 0.0) {
                event.onCoordinatePathChange(info, history)
            }
        }
        // The previous job is cancelled before a new one is launched, so repeated starts never
        // leave two polling loops running.
        lastExecuteJob?.cancel()
        lastExecuteJob = scope.launch {
            while (true) {
                processGpsInfo()
                delay(1000L)
            }
        }
    }

    fun stopGpsInfoParse() {
        lastExecuteJob?.cancel()
    }

    private fun getHistoryGps(): List<GpsInfo> {
        val history = mutableListOf<GpsInfo>()
        // For example, position 30000 with duration 60000 and 120 samples gives r 0.5 and index
        // 60, so samples 0 to 59 are checked.
        val r = event.position * 1f / event.duration
        val index = (r * gpsModels.size).toInt()
        for (i in 0 until index) {
            val info = gpsModels[i]
            if (!info.isEmpty()) {
                history.add(info)
            }
        }
        return history
    }

    /**
     * 处理gps数据用于展示
     */
    private fun processGpsInfo() {
        if (gpsModels.isEmpty()) {
            return
        }
        val r = event.position * 1f / event.duration
        val index = (r * gpsModels.size).toInt()
        // When the position reaches the duration, the index equals the size; getOrNull then
        // returns null and that tick is skipped.
        val info = gpsModels.getOrNull(index) ?: return
        // A negative speed is clamped to 0 and the fraction is cut off, so 12.8 becomes 12.
        event.onSpeedChange(info.speed.coerceAtLeast(0f).toInt())
        println("===info:$info")
        if (info.longitude != 0.0 && info.latitude != 0.0) {
            // Live updates send an empty history; only startGpsInfoParse sends the path built up
            // so far.
            event.onCoordinatePathChange(info, emptyList())
        }
    }

    /**
     * The host gives position and duration in the same unit, and both are read again on every
     * tick.
     */
    interface Event {
        val duration: Long
        val position: Long
        fun onCoordinatePathReset(history: List<GpsInfo>)
        fun onCoordinatePathChange(info: GpsInfo, history: List<GpsInfo>)
        fun onSpeedChange(speed: Int)
    }
}
