/*
 * Implements MapDelegate on the AMap 2D SDK through a GaoDeMapFragment. initialize registers a
 * callback that runs once the fragment view exists. That callback takes the map, sets its
 * language, zoom and marker icon, and copies user zoom changes into mapZoom. updateLocation does
 * nothing before then. Afterwards, each call replaces the single marker and polyline. It draws
 * latLngList, which is replaced by a supplied history list or grows by one point per nonempty
 * sample. reset clears the path and redraws from the first history sample, or from an empty
 * sample.
 */
package cn.renvofen.gpsmap.delegate

import android.app.Fragment
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color

import cn.renvofen.gpsmap.core.MapDelegate

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.Polyline
import com.amap.api.maps2d.model.PolylineOptions
import com.solnevo.camera.gpsparser.GpsInfo

import java.util.Locale

//基于高德地图的地图插件
@Suppress("MemberVisibilityCanBePrivate", "unused")
class AchieveMapDelegate(pathColor: Int = Color.RED,
                         pathWidth: Float = 15f,
                         mapZoom: Float = 15f) : MapDelegate(pathColor, pathWidth, mapZoom) {
    private val _mapFragment: GaoDeMapFragment = GaoDeMapFragment()

    override fun getMapFragment(): Fragment = _mapFragment

    private val markerOption = MarkerOptions()
    private var lastMarker :Marker? = null

    private lateinit var aMap: AMap
    /**
     * Path points: cleared on init and on reset, replaced by any nonempty list, and extended by
     * each nonempty sample.
     */
    private val latLngList = mutableListOf<LatLng>()
    private var lastPolyline: Polyline? = null

    override fun reset(history: List<GpsInfo>) {
        latLngList.clear()
        lastPolyline?.remove()
        if (history.isNotEmpty()) {
            updateLocation(history.first(), history)
        } else {
            // An empty sample still moves the camera and marker, but updateLocation returns before
            // drawing any polyline.
            updateLocation(GpsInfo(""), emptyList())
        }
    }

    override fun initialize(context: Context, icon: Int) {
        _mapFragment.getMapAsync {
            aMap = _mapFragment.map
            latLngList.clear()

            //设置地图语言
            aMap.setMapLanguage(if(Locale.getDefault().language == "zh") "zh_cn" else "en")

            aMap.moveCamera(CameraUpdateFactory.zoomTo(mapZoom))
            aMap.uiSettings.apply {
                setZoomControlsEnabled(false)
            }
            aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChange(cameraPosition: CameraPosition) {
                }

                override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                    // Saving the user's zoom lets the next camera move in updateLocation keep it
                    // instead of snapping back.
                    this@AchieveMapDelegate.mapZoom = cameraPosition.zoom
                }
            })

            markerOption.draggable(false)
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.resources, icon)))
        }
    }

    override fun updateLocation(info: GpsInfo, list: List<GpsInfo>) {
        // Calls made before the map callback has run are dropped, not queued.
        if (!::aMap.isInitialized) return

        if (list.isNotEmpty()) {
            latLngList.clear()
            latLngList.addAll(list.filterNot { it.isEmpty() }.map { LatLng(it.latitude, it.longitude) })
        }

        val latLng = LatLng(info.latitude, info.longitude)

        if (!info.isEmpty()) {
            latLngList.add(latLng)
        }
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(latLng, mapZoom, 0f, 0f)))
        markerOption.position(latLng)
        // Removing the previous marker keeps exactly one on the map.
        lastMarker?.remove()

        lastMarker = aMap.addMarker(markerOption)

        // The marker turns counter-clockwise, so the heading is negated: angle 250 gives -250.
        lastMarker?.setRotateAngle(-(info.angle))

        // Removal happens before the empty-sample return, so an empty sample leaves no path drawn.
        lastPolyline?.remove()
        if (info.isEmpty()) return
        lastPolyline = aMap.addPolyline(PolylineOptions().addAll(latLngList)
                .geodesic(true).width(pathWidth).color(pathColor))
    }
}
