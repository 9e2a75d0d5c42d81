/*
 * Loads one order by the "id" and "type" extras and fills the detail texts. It also marks the
 * start, and the end when one is known, on an AMap MapView centred on the start. The loaded order
 * is kept so the price-detail link can pass it on. The MapView has its own lifecycle, so onCreate,
 * onResume, onPause and onDestroy are forwarded to it. In onDestroy the map is torn down before
 * the activity's own teardown.
 */
package com.lanviren.user.ui.trip

import android.os.Bundle
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Order
import com.lanviren.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_order_detail_with_map.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * An order ("id", "type") with its start and end marked on the map.
 */
class OrderDetailWithMapActivity : TransparentStatusBarActivity() {
    private val id by lazy { intent.getIntExtra("id", 0) }
    private val type by lazy { intent.getIntExtra("type", 0) }
    /**
     * Null until the query succeeds. The tv_detail click reads it, so taps before loading do
     * nothing.
     */
    private var order: Order? = null

    override fun setContentView() = R.layout.activity_order_detail_with_map

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The MapView needs onCreate with the saved state before its map is used for markers and
        // the camera.
        map_view.onCreate(savedInstanceState)
    }

    override fun initView() {
        setTitle("订单详情")
        showDialog()
        HttpManager.queryOrderInfo(id, type).defaultScheduler().subscribe(object : ResultDataSubscriber<Order>(this) {
            override fun isShowToast() = true
            override fun onSuccess(msg: String?, data: Order?) {
                dismissDialog()
                data ?: return
                order = data
                tv_state.text = data.stateStr
                tv_time.text = data.travelTime
                tv_start.text = data.startAddress
                tv_end.text = data.endAddress
                // With driverId 0 the driver line is hidden. Otherwise it shows name, plate, then
                // brand and colour joined by a dot.
                if (data.driverId == 0) tv_driver.gone() else tv_driver.text = "${data.driverName} ${data.licensePlate} ${data.brand}·${data.carColor}"
                tv_money.text = String.format("¥%.2f", data.payMoney)
                val start = LatLng(data.startLat, data.startLon)
                map_view.map.addMarker(MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.mipmap.starting_point)))
                // An endLat of exactly 0.0 skips the end marker, so only the start is drawn.
                if (data.endLat != 0.0) map_view.map.addMarker(MarkerOptions().position(LatLng(data.endLat, data.endLon)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.end_point)))
                // Zoom 13 centred on the start, whether or not an end marker was added. A distant
                // end point can fall outside the view.
                map_view.map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 13f))
            }

            override fun onError(code: Int, msg: String) {
                dismissDialog()
                super.onError(code, msg)
            }
        })
    }

    override fun initClick() {
        // The whole loaded Order is passed under "order", not just its id.
        tv_detail.onClick { order?.let { startActivity<PriceDetailActivity>("order" to it) } }
    }

    override fun onResume() {
        super.onResume()
        map_view.onResume()
    }

    override fun onPause() {
        super.onPause()
        map_view.onPause()
    }

    override fun onDestroy() {
        map_view.onDestroy()
        super.onDestroy()
    }
}
