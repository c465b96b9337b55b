/*
 * AMap MapFragment that holds a single callback and runs it after its view is created. getMapAsync
 * must be called before then, and each call replaces the previous callback.
 */
package cn.renvofen.gpsmap.delegate

import android.os.Bundle
import android.view.View

import com.amap.api.maps2d.MapFragment

class GaoDeMapFragment : MapFragment() {
    private var _getMapAsyncCallback:(()->Unit)? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _getMapAsyncCallback?.invoke()
    }

    fun getMapAsync(callback:()->Unit) {
        _getMapAsyncCallback = callback
    }
}
