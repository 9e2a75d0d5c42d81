/*
 * Runs the map page for booking a ride. A one-shot location fix sets the start point, its marker
 * and MainActivity's start fields, then asks how many idle cars are nearby. The destination
 * sub-page replaces the home layout. A POI search by name lists places, and picking one sets the
 * end marker and, for type 1, loads car models to choose from. isSub, end and models hold the
 * state between these steps. back resets them, and order checks them before placing the order and
 * opening TripActivity.
 */
package com.lanviren.user.ui.trip

import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optInt
import cn.sinata.xldutils.visible
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiSearch
import com.lanviren.user.FBApplication
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.CarPrice
import com.lanviren.user.network.request
import com.lanviren.user.ui.MainActivity
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.fragment_map_trip.*
import org.jetbrains.anko.support.v4.startActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Now as the server reads an order's travel time. */
internal fun nowTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())

/**
 * The map page of modules 1 (专车) and 2 (出租车): the located start point, and a destination
 * sub-page (search by name, for 专车 the car models) that orders the ride.
 */
class MapTripFragment : BaseFragment() {
    var type = 1
    // 0.0 means there is no fix yet; getDriverNum and order both test startLat for that.
    private var startLat = 0.0
    private var startLon = 0.0
    private var startName = ""
    private var end: PoiItem? = null
    private val models = ArrayList<CarPrice>()
    // True while the destination sub-page is shown; back and checkBack act only then.
    private var isSub = false
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    private val main get() = activity as? MainActivity
    private val aMap by lazy { mMapView.map }
    private val locationClient by lazy { AMapLocationClient(requireContext()) }

    override fun contentViewId() = R.layout.fragment_map_trip

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The MapView is given its lifecycle from here through onResume, onPause and
        // onDestroyView, and aMap is first read after this call.
        mMapView.onCreate(savedInstanceState)
        aMap.uiSettings.isZoomControlsEnabled = false
        tv_where.setOnClickListener { openDestination() }
        tv_search.setOnClickListener { search() }
        tv_call.setOnClickListener { order() }
        // Only a single fix is requested. The listener receives it, and errorCode 0 means success.
        locationClient.setLocationOption(AMapLocationClientOption().apply { isOnceLocation = true })
        locationClient.setLocationListener(AMapLocationListener { location ->
            if (location.errorCode == 0) setStart(location.latitude, location.longitude, location.address)
            else myToast("定位失败，请检查定位权限")
        })
        locationClient.startLocation()
    }

    private fun setStart(lat: Double, lon: Double, name: String) {
        startLat = lat
        startLon = lon
        // An empty address becomes "当前位置", and that name is what the order and MainActivity
        // receive.
        startName = name.ifEmpty { "当前位置" }
        main?.let { it.startLat = lat; it.startLon = lon; it.startName = startName }
        tv_start_name.text = startName
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), 15f))
        startMarker?.remove()
        startMarker = aMap.addMarker(MarkerOptions().position(LatLng(lat, lon)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.starting_point)))
        getDriverNum()
    }

    /** Idle cars of the current type near the start, shown in the home tip. */
    fun getDriverNum() {
        // Skipped before the first fix and when detached, since the reply updates MainActivity's
        // tip.
        if (!isAdded || startLat == 0.0) return
        // The type is copied so the tip names the type that was asked for, even if changeType runs
        // before the reply.
        val t = type
        HttpManager.getDriverNum(startLat, startLon, t).request(this, false) { _, data ->
            val num = data?.optInt("num") ?: 0
            main?.updateTipText(if (num > 0) "附近有${num}辆${if (t == 1) "专车" else "出租车"}可为您服务" else "附近暂无空闲车辆")
        }
    }

    fun changeType(type: Int) {
        this.type = type
        getDriverNum()
        // On the sub-page, the models are reloaded for the new type; for type 2, showModels just
        // clears them.
        if (isSub) showModels()
    }

    private fun openDestination() {
        isSub = true
        ll_home.gone()
        sv_dest.visible()
        tv_from.text = startName
        main?.updateTitleVisibility(false, true)
        main?.updateTipAlpha(0f)
    }

    /** Leaves the destination sub-page (the mine icon, turned into back, and the device back). */
    fun back() {
        if (!isSub) return
        isSub = false
        // end is cleared before showModels runs, so showModels empties the model list and returns
        // without a request.
        end = null
        endMarker?.remove()
        endMarker = null
        et_end.setText("")
        ll_pois.removeAllViews()
        showModels()
        sv_dest.gone()
        ll_home.visible()
        main?.updateTitleVisibility(false, false)
        main?.updateTipAlpha(1f)
    }

    /** True when no sub-page is open (the activity may close); otherwise closes it. */
    fun checkBack(): Boolean {
        if (!isSub) return true
        back()
        return false
    }

    private fun search() {
        val key = et_end.text.toString().trim()
        if (key.isEmpty()) return myToast("请输入目的地")
        val poiSearch = PoiSearch(requireContext(), PoiSearch.Query(key, "", FBApplication.chooseCityName))
        // searchPOI is a blocking call, so it runs inside a Flowable, and the subscription is kept
        // in disposables.
        disposables.add(Flowable.fromCallable { poiSearch.searchPOI() }.defaultScheduler().subscribe({ result ->
            ll_pois.removeAllViews()
            // An empty result shows a toast and adds no rows; the error branch shows the same
            // toast.
            if (result.pois.isEmpty()) myToast("没有找到该地点")
            result.pois.forEach { poi -> ll_pois.addView(row(poi.title) { pick(poi) }) }
        }, { myToast("没有找到该地点") }))
    }

    private fun row(text: String, click: () -> Unit) =
        (layoutInflater.inflate(R.layout.item_ride_row, ll_pois, false) as CheckedTextView).apply {
            this.text = text
            setOnClickListener { click() }
        }

    private fun pick(poi: PoiItem) {
        end = poi
        et_end.setText(poi.title)
        ll_pois.removeAllViews()
        endMarker?.remove()
        // Picking a place replaces the end marker and clears the place list, then car models are
        // loaded for the new end.
        endMarker = aMap.addMarker(MarkerOptions().position(LatLng(poi.latLonPoint.latitude, poi.latLonPoint.longitude))
            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.end_point)))
        showModels()
    }

    /** 专车 with a destination: the car models and their prices, one to pick. */
    private fun showModels() {
        models.clear()
        ll_models.removeAllViews()
        // Old models are cleared before any early return. With no end, or a type other than 1, the
        // list stays empty and order finds no model.
        val endPoint = end?.latLonPoint ?: return
        if (type != 1) return
        // Points are sent as "lon,lat" strings: a start at 30.5, 104.0 becomes "104.0,30.5".
        HttpManager.queryServerCarModel("$startLon,$startLat", "${endPoint.longitude},${endPoint.latitude}", 0).request(this) { _, data ->
            models.clear()
            // Cleared again in the reply because two replies may arrive, for example after pick
            // and then changeType, and each must replace the rows instead of adding to them.
            ll_models.removeAllViews()
            models.addAll(data ?: arrayListOf())
            models.forEachIndexed { i, m ->
                ll_models.addView(row(String.format("%s  约%.2f元", m.name, m.amount)) {
                    // Checking one model unchecks the others, both in models and in the row views,
                    // which share the same index order.
                    models.forEachIndexed { j, it -> it.isChecked = j == i; (ll_models.getChildAt(j) as CheckedTextView).isChecked = j == i }
                })
            }
        }
    }

    private fun order() {
        val endPoint = end?.latLonPoint
        val model = models.firstOrNull { it.isChecked }
        when {
            // The checks run in order: location, then for type 1 the destination and the model,
            // then login. Type 2 may order without a destination, and a null main passes the login
            // check.
            startLat == 0.0 -> return myToast("正在获取您的位置")
            type == 1 && endPoint == null -> return myToast("请选择目的地")
            type == 1 && model == null -> return myToast("请选择车型")
            main?.checkLogin() == false -> return
        }
        val t = type
        showDialog()
        // For type 2 without an end, the destination is an empty name at 0.0, 0.0, and the model
        // id is null.
        HttpManager.addTaxiOrder(end?.title ?: "", endPoint?.latitude ?: 0.0, endPoint?.longitude ?: 0.0, 1, 1, startLat, startLon,
            startName, startLat, startLon, 0, 0, nowTime(), null, null, null, model?.id, 1, t).request(this) { _, data ->
            back()
            // back runs first, so returning to the map finds the home layout with end and models
            // cleared.
            startActivity<TripActivity>("id" to (data?.optInt("id") ?: 0), "type" to t)
        }
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    override fun onDestroyView() {
        locationClient.onDestroy()
        mMapView.onDestroy()
        super.onDestroyView()
    }
}
