/*
 * Binds to the native library "mp4Parser-lib", which is loaded when the object is first used, and
 * exposes its GPS reader. parse splits the native output on '|' into GpsInfo records and returns
 * an empty list on any failure or empty result. hasGps treats a native return of 1 as having GPS.
 */
package com.solnevo.camera.gpsparser

object GPSParser {
    init {
        System.loadLibrary("mp4Parser-lib")
    }

    fun hasGps(path: String): Boolean {
        return try {
            hasGPS(path) == 1
        } catch (e: Exception) {
            false
        }
    }

    fun parse(path: String): List<GpsInfo> {
        val infos: String? = try {
            parserGPS(path)
        } catch (e: Exception) {
            return emptyList()
        }
        if (infos.isNullOrEmpty()) {
            return emptyList()
        }

        val infoArr = infos.split("\\|".toRegex())
        if (infoArr.isEmpty()) {
            return emptyList()
        }

        val list: MutableList<GpsInfo> = ArrayList()
        val size = infoArr.size
        for (i in 0 until size) {
            val info = GpsInfo(infoArr[i])
            list.add(info)
        }
        println("==gps:" + list.joinToString())
        return list
    }

    external fun parserGPS(path: String): String?

    private external fun hasGPS(path: String): Int
}
