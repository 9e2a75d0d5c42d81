// Plain stand-in for the amaplib route overlay (AMap's renderer cannot run here): the path is one
// polyline kept on the AMap stand-in.
package cn.sinata.amaplib.overlay

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath

class DrivingRouteOverlay(context: Context, private val aMap: AMap, private val path: DrivePath,
                          private val start: LatLonPoint, private val end: LatLonPoint) {
    private var line: Polyline? = null

    fun setNodeIconVisibility(visible: Boolean) {}

    fun addToMap(color: Int) {
        removeFromMap()
        line = aMap.addPolyline(PolylineOptions().addAll(path.polyline.map { LatLng(it.latitude, it.longitude) }).color(color))
    }

    fun removeFromMap() {
        line?.remove()
        line = null
    }

    /** Centres the camera between start and end; the padding has no meaning without a renderer. */
    fun zoomToSpan(left: Int, right: Int, top: Int, bottom: Int) {
        aMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2)))
    }
}
