/*
 * Abstract map backend: supplies a fragment, takes a marker icon on initialization, then moves a
 * marker and redraws a GPS path. Color, width and zoom default to red, 15 and 15.
 */
package cn.renvofen.gpsmap.core

import android.app.Fragment
import android.content.Context
import android.graphics.Color

import com.solnevo.camera.gpsparser.GpsInfo

abstract class MapDelegate(
    val pathColor: Int = Color.RED,
    val pathWidth: Float = 15f,
    var mapZoom: Float = 15f
) {
    //fragment
    abstract fun getMapFragment(): Fragment

    //初始化配置
    abstract fun initialize(context: Context, icon: Int)

    //更新位置坐标
    abstract fun updateLocation(info: GpsInfo, list: List<GpsInfo>)

    abstract fun reset(history: List<GpsInfo>)
}
