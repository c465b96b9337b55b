/*
 * Wraps the native GPS parser. parse turns its output string into GpsInfo records, and hasGps
 * reports whether any record has status 'A' or 'a'. Both methods swallow exceptions, so a failing
 * parse counts as no data.
 */
package com.lzx.camera.gpsparser

import com.solnevo.camera.gpsparser.GPSParser
import com.solnevo.camera.gpsparser.GpsInfo

object GPSParserTools {
    @JvmStatic
    fun hasGps(path: String): Boolean {
        try {
            val gpsInfo = parse(path)
            if (gpsInfo == null) {
                return false
            } else {
                println("==========hasGps ${gpsInfo.size}")
                for (item in gpsInfo) {
                    // Only status 'A' in either case counts, so the blank default of a short
                    // record is never accepted.
                    if (item.status == 'A' || item.status == 'a') {
                        return true
                    }
                }
            }
        } catch (e: Exception) {

        }
        return false
    }

    fun parse(path: String): Array<GpsInfo>? {
        val infos: String? = try {
            val gps: String? = GPSParser.parserGPS(path)
            println("=======gps:$gps")
            gps
        } catch (e: Exception) {
            return null
        }
        if (infos.isNullOrEmpty()) {
            return null
        }

        // Records are separated by '|', and each piece becomes one GpsInfo, even if it is too
        // short to fill its fields.
        val infoArr = infos.split("\\|".toRegex())
        if (infoArr.isEmpty()) {
            return null
        }


        val list: MutableList<GpsInfo> = ArrayList()
        for (i in infoArr.indices) {
            list.add(GpsInfo(infoArr[i]))
        }
        println("==gps:" + list.joinToString())
        return list.toTypedArray()
    }


}
