package com.solnevo.camera.gpsparser.map

import com.amap.api.maps2d.CoordinateConverter
import com.amap.api.maps2d.model.LatLng

/**
 * Turns a GPS (WGS-84) fix into the coordinates the AMap map draws in (GCJ-02). Points outside
 * China come back as they are.
 */
object Converter {
    fun convert(latitude: Double, longitude: Double): LatLng =
        CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
            .coord(LatLng(latitude, longitude)).convert()
}
