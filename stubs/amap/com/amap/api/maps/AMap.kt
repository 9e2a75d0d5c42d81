// Plain stand-in for AMap's map SDK (its renderer cannot run here): draws nothing and keeps the
// markers, lines and camera the app sets, so tests can read them.
package com.amap.api.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import com.amap.api.maps.model.*

class UiSettings {
    var isMyLocationButtonEnabled = true
    var isZoomInByScreenCenter = false
    var isZoomControlsEnabled = true
    var isRotateGesturesEnabled = true
    var isTiltGesturesEnabled = true
    var isScrollGesturesEnabled = true
}

class CameraUpdate internal constructor(val target: LatLng?, val zoom: Float?)

object CameraUpdateFactory {
    @JvmStatic fun newLatLng(latLng: LatLng) = CameraUpdate(latLng, null)
    @JvmStatic fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}

class AMap internal constructor() {
    val uiSettings = UiSettings()
    val markers = ArrayList<Marker>()
    val polylines = ArrayList<Polyline>()
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 10f)
        private set
    var isMyLocationEnabled = false
    var locationStyle: MyLocationStyle? = null
        private set

    fun setMyLocationStyle(style: MyLocationStyle) { locationStyle = style }
    fun moveCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target ?: cameraPosition.target, update.zoom ?: cameraPosition.zoom)
    }
    /**
     * Moves the camera at once, as moveCamera does, while AMap's animateCamera moves it over an
     * animation.
     */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)
    fun addMarker(options: MarkerOptions) = Marker(this, options).also { markers.add(it) }
    fun addPolyline(options: PolylineOptions) = Polyline(this, options).also { polylines.add(it) }
}

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val map = AMap()
    /**
     * These lifecycle calls do nothing here, while AMap's MapView needs them to create, run and
     * free its map.
     */
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onResume() {}
    fun onPause() {}
    fun onDestroy() {}
    fun onSaveInstanceState(outState: Bundle?) {}
    fun onLowMemory() {}
}
