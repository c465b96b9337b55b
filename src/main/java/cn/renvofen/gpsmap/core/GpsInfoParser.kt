/*
 * Parses GPS samples from a file off the main thread, then polls once per second to forward the
 * sample matching the current playback fraction. load parses on Dispatchers.IO, publishes the list
 * and calls start. start replays the samples up to the current position as history, or clears the
 * path when there are none, then swaps any running polling loop for a new one. stop cancels that
 * loop. gpsModels is shared by every call, so start and the poll do nothing until parsing has
 * finished.
 */
package cn.renvofen.gpsmap.core

import com.solnevo.camera.gpsparser.GPSParser
import com.solnevo.camera.gpsparser.GpsInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * gps数据处理
 */
class GpsInfoParser(
    private val scope: CoroutineScope,
    private val event: Event
) {

    private var gpsModels: List<GpsInfo> = emptyList()

    private var processGpsInfoReady = false

    fun load(file: String) {
        scope.launch {
            gpsModels = withContext(Dispatchers.IO) {
                GPSParser.parse(file)
            }
            event.onGpsInfoParseComplete(gpsModels)
            start()
        }
    }

    fun start() {
        if (gpsModels.isEmpty()) return

        val historyGps = getHistoryGps()
        processGpsInfoReady = historyGps.isNotEmpty()
        if (!processGpsInfoReady) {
            //清空路线
            event.onCoordinatePathReset(emptyList())
        } else {
            historyGps.last().also {
                // The replayed point is only sent when both coordinates are nonzero.
                if (!(it.longitude == 0.0 || it.latitude == 0.0)) {
                    event.onCoordinatePathChange(it, historyGps)
                }
            }
        }
        // Cancelling first keeps at most one polling loop running after repeated start calls.
        lastExecuteJob?.cancel()
        lastExecuteJob = scope.launch {
            while (true) {
                processGpsInfo()
                delay(1000)
            }
        }
    }

    fun stop() {
        lastExecuteJob?.cancel()
    }

    private var lastExecuteJob: Job? = null

    private fun getHistoryGps(): List<GpsInfo> {
        // The count is position/duration times the sample count, truncated; 30000 of 60000 with
        // 100 samples gives 50, covering samples 0 to 49, with empty ones skipped.
        return ArrayList<GpsInfo>().apply {
            ((1.0f * event.position / event.duration) * gpsModels.size).toInt().also { size ->
                if (size > 0) {
                    (0 until size).forEach {
                        val item = gpsModels[it]
                        if (!item.isEmpty())
                            add(item)
                    }
                }
            }
        }
    }

    private fun processGpsInfo() {
        if (gpsModels.isEmpty()) return

        // 由播放位置和视频时长计算当前下标在gps模型数据中的下标
        val index = (((1.0f * event.position / event.duration) * gpsModels.size)).toInt()

        // A position at or past the duration gives an index beyond the list, so that tick sends
        // nothing.
        val info = gpsModels.getOrNull(index) ?: return

        // 回调一波车速
        val speed = ((info.speed * 1.852).coerceAtLeast(0.0)).toInt()
        // Example: a raw speed of 10.0 times 1.852 is 18.52, sent as 18; negative values become 0.
        event.onSpeedChange(speed)

        println("===info:$info")

        if (info.longitude != 0.0 && info.latitude != 0.0) {
            // An empty list means the map appends this one point rather than replacing the path.
            event.onCoordinatePathChange(info, emptyList())
        }
    }

    /**
     * position and duration must use the same unit, since only their ratio is used; load ignores
     * the Long returned on parse completion.
     */
    interface Event {
        fun onGpsInfoParseComplete(list: List<GpsInfo>): Long
        fun onCoordinatePathChange(info: GpsInfo, list: List<GpsInfo>)
        fun onCoordinatePathReset(history: List<GpsInfo>)
        //由解析得到，千米/小时
        fun onSpeedChange(speed: Int)
        val position: Long
        val duration: Long
    }
}
