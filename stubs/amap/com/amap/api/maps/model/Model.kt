// Plain stand-in for AMap's map SDK (its renderer cannot run here): plain values the map keeps.
package com.amap.api.maps.model

import android.graphics.Color
import android.view.View
import com.amap.api.maps.AMap

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)

class BitmapDescriptor internal constructor(val resId: Int, val view: View?)

object BitmapDescriptorFactory {
    /**
     * Keeps the resource id or view as given, while AMap's factory makes a bitmap of it.
     */
    @JvmStatic fun fromResource(resId: Int) = BitmapDescriptor(resId, null)
    @JvmStatic fun fromView(view: View) = BitmapDescriptor(0, view)
}

class MyLocationStyle {
    var type = 0
        private set
    /**
     * Only myLocationType is kept here; the other setters ignore their argument, unlike AMap's
     * MyLocationStyle, which records it.
     */
    fun strokeColor(color: Int) = this
    fun radiusFillColor(color: Int) = this
    fun interval(millis: Long) = this
    fun anchor(u: Float, v: Float) = this
    fun myLocationType(type: Int) = apply { this.type = type }
    fun myLocationIcon(icon: BitmapDescriptor) = this
}

class MarkerOptions {
    var position = LatLng(0.0, 0.0)
        private set
    var icon: BitmapDescriptor? = null
        private set
    fun position(latLng: LatLng) = apply { position = latLng }
    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }
}

/** A marker on the map; its state is its options, so changing them moves it. */
class Marker internal constructor(private val map: AMap, val options: MarkerOptions) {
    var position: LatLng
        get() = options.position
        set(value) { options.position(value) }
    fun setIcon(icon: BitmapDescriptor) { options.icon(icon) }
    fun remove() { map.markers.remove(this) }
}

class PolylineOptions {
    val points = ArrayList<LatLng>()
    var color = Color.BLACK
        private set
    fun addAll(points: Iterable<LatLng>) = apply { this.points.addAll(points) }
    fun color(color: Int) = apply { this.color = color }
}

class Polyline internal constructor(private val map: AMap, val options: PolylineOptions) {
    fun remove() { map.polylines.remove(this) }
}
