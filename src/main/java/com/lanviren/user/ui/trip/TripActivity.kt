/*
 * Shows one ride order on a map and keeps it current while the passenger waits, is picked up and
 * rides. getData loads the order from the server on every resume and fills the address and driver
 * views, then setStateUI picks a title, markers and a one-second Handler timer from the order
 * state. The timers (messages 0, 1 and 2) count ticks and, after enough ticks, poll trippingInfo
 * or queryEndPush; trip info that carries a driver position moves the car marker and can start a
 * driving-route search, whose result replaces the drawn route. Pushes from the application arrive
 * through OrderStateChangeListener and reuse these same paths. The map view must receive each
 * lifecycle call, and the listener and pending messages are released in onDestroy.
 */
package com.lanviren.user.ui.trip

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.sinata.amaplib.overlay.DrivingRouteOverlay
import cn.sinata.rxnetty.NettyClient
import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.visible

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.lanviren.user.FBApplication
import com.lanviren.user.R
import com.lanviren.user.dialog.ShareDialog
import com.lanviren.user.dialog.TipDialog
import com.lanviren.user.interfaces.OrderStateChangeListener
import com.lanviren.user.network.Apis
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Order
import com.lanviren.user.network.entity.Phone
import com.lanviren.user.network.entity.TrippingInfo
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.google.gson.JsonObject
import com.share.utils.ShareUtils
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

import kotlinx.android.synthetic.main.activity_trip.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import androidx.core.os.bundleOf

class TripActivity : TransparentStatusBarActivity(), Handler.Callback,
    OrderStateChangeListener, RouteSearch.OnRouteSearchListener, UMShareListener {
    private val app: FBApplication by lazy {
        application as FBApplication
    }
    private val aMap: AMap by lazy {
        mMapView.map
    }
    /**
     * Handler built with this activity as its Callback, so the delayed empty messages 0, 1 and 2
     * are delivered to handleMessage.
     */
    val handler: Handler by lazy {
        Handler(this)
    }
    /**
     * setMarker and setDriverMarker create these markers on first use and afterwards only move
     * them or change their icons, so each one stays a single marker on the map.
     */
    private var startMarker: Marker? = null
    private var driverMarker: Marker? = null
    private var endMarker: Marker? = null
    /**
     * id and type start from the launching Intent and can be replaced by onShuttleConfirm; every
     * server call is keyed by this pair.
     */
    var id = 0
    var type = 0

    /**
     * The overlay drawn before the latest route result; it is removed once the new overlay is on
     * the map.
     */
    private var oldDrivingRouteOverlay: DrivingRouteOverlay? = null
    private var newDrivingRouteOverlay: DrivingRouteOverlay? = null

    /**
     * Last order fetched by getData; it is null until the first response, and handleMessage does
     * nothing while it is null.
     */
    var order: Order? = null
    /**
     * Filled by getPhone: a phone entry of type 1 becomes the emergency number and any other type
     * the service number; both stay empty until that reply arrives.
     */
    var phoneService = ""
    var phoneEmergency = ""

    /**
     * Built lazily once, so noResponse can check isAdded on this same instance and never stacks
     * two copies.
     */
    private val noResponseDialog: TipDialog by lazy {
        TipDialog().apply {
            arguments = bundleOf(
                "msg" to "附近暂无司机接单，您是否继续等待？",
                "ok" to "继续等待",
                "cancel" to "取消订单"
            )
            setCallback(object : TipDialog.OnClickCallback {
                // The negative button of this dialog cancels the whole order rather than only
                // closing the dialog.
                override fun onCancel() {
                    cancelOrder()
                }

                // Only 继续等待 pushes the order to drivers again; 取消订单 has cancelled it.
                override fun onOk() {
                    HttpManager.pushOrderTaxi(this@TripActivity.id, type)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<JsonObject>(this@TripActivity) {
                            override fun onSuccess(msg: String, data: JsonObject?) {
                                dismissDialog()
                            }

                            override fun onError(code: Int, msg: String) {
                                // Code 600 is handled as an expired session: the stored token,
                                // userId and noPhone entries are cleared and the login screen
                                // opens. Every request below repeats the same branch.
                                if (code == 600) {
                                    super.onError(code, "您的身份已过期，请重新登录")
                                    SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                    gotoLogin()
                                } else {
                                    super.onError(code, msg)
                                }
                                dismissDialog()
                            }
                        })
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
        // Reloads the order on every resume, so state changes that happened while the screen was
        // hidden are picked up.
        getData()
        NettyClient.getInstance().checkNettyState()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView.onLowMemory()
    }

    override fun setContentView(): Int = R.layout.activity_trip

    override fun initView() {
        id = intent.getIntExtra("id", 0)
        // type defaults to 2 when the extra is absent; in getData, type 2 orders without a
        // destination get the one-click frame, and type 3 orders show passenger details.
        type = intent.getIntExtra("type", 2)
        titleBar.addRightButton("取消订单", 0, View.OnClickListener {
            // Request code 1 is matched in onActivityResult.
            startActivityForResult<CancelOrderActivity>(1, "id" to id, "type" to type)
        })
        // Stays hidden until getData sees a state other than 1.
        titleBar.getRightButton(0)?.gone()

        initMap()
        // Registers for order pushes; the matching removal is in onDestroy, so pushes arrive only
        // while the activity is alive.
        app.addTripStateListener(this)
        getPhone()
    }

    private fun initMap() {
        val myLocationStyle = MyLocationStyle().apply {
            strokeColor(resources.getColor(R.color.colorBrown))
            radiusFillColor(resources.getColor(R.color.colorTransBrown))
            interval(2000)
            anchor(0.5f, 0.5f)
            myLocationType(5)
            myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.my_blue_loc))
        }
        aMap.apply {
            setMyLocationStyle(myLocationStyle)
            uiSettings.isMyLocationButtonEnabled = false
            uiSettings.isZoomInByScreenCenter = true
            uiSettings.isZoomControlsEnabled = false
            uiSettings.isRotateGesturesEnabled = false
            uiSettings.isTiltGesturesEnabled = false
            isMyLocationEnabled = true
            // Starts at the device position held by the application; setStateUI later moves the
            // camera or places markers for the order.
            moveCamera(CameraUpdateFactory.newLatLng(LatLng(FBApplication.lat, FBApplication.lon)))
        }

    }

    /**
     * Loads the contact numbers for FBApplication.chooseCityCode that the emergency and service
     * buttons dial.
     */
    private fun getPhone() {
        HttpManager.getPhone(FBApplication.chooseCityCode)
            .defaultScheduler()
            .subscribe(object :
                ResultDataSubscriber<ArrayList<Phone>?>(this@TripActivity) {
                override fun onSuccess(msg: String, data: ArrayList<Phone>?) {
                    // Later entries overwrite earlier ones of the same kind, and a null list
                    // leaves both numbers empty.
                    data?.run {
                        forEach { phone ->
                            if (phone.type == 1) {
                                phoneEmergency = phone.phone
                            } else {
                                phoneService = phone.phone
                            }
                        }
                    }
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else {
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })
    }

    override fun initClick() {
        tv_complain.onClick {
            // Precondition: the order must already be loaded, because it is read with !!.
            startActivity<ComplainActivity>("id" to order!!.driverId)
        }
        tv_action.setOnClickListener {
            // Only state 1 reacts to the tap; in every other state getData has hidden tv_action.
            when {
                order?.state == 1 -> {
                    TipDialog().apply {
                        arguments = bundleOf(
                            "msg" to "您确定要取消该订单吗？",
                            "ok" to "确定取消",
                            "cancel" to "不取消"
                        )
                        setCallback(object : TipDialog.OnClickCallback {
                            override fun onOk() {
                                // Shows the progress dialog, which cancelOrder's callbacks then
                                // dismiss.
                                showDialog()
                                cancelOrder()
                            }

                            override fun onCancel() {

                            }

                        })
                    }.show(supportFragmentManager, "cancel")
                }
            }
        }
        iv_call.setOnClickListener {
            callPhone(this@TripActivity, order?.driverPhone)
        }
        tv_110.setOnClickListener {
            callPhone(this@TripActivity, this@TripActivity.phoneEmergency)
        }

        tv_service.setOnClickListener {
            callPhone(this@TripActivity, phoneService)
        }

        tv_share.onClick {
            ShareDialog().apply {
                arguments = bundleOf("isTrip" to true)
                setCallback(object : ShareDialog.Callback {
                    override fun onOk(way: Int) {
                        // Choice 0 shares to WeChat, 1 to QQ and any other value to the MORE
                        // option.
                        val media = when (way) {
                            0 -> SHARE_MEDIA.WEIXIN
                            1 -> SHARE_MEDIA.QQ
                            else -> SHARE_MEDIA.MORE
                        }
                        // Type 1 is labelled 专车 and every other type 出租车; the plate is read with
                        // !!, so the order must already be loaded.
                        val content = String.format("你的好友（%s）正在使用福伴出行%s（%s）。", FBApplication.phone, if (type == 1) "专车" else "出租车", order!!.licensePlate)
                        // The link is Apis.TRIP_URL with the order id and type filled into its
                        // format slots.
                        val link = String.format(Apis.TRIP_URL, this@TripActivity.id, type)
                        // This activity is passed as the UMShareListener, and its share callbacks
                        // at the end of the class are empty.
                        ShareUtils.share(this@TripActivity, media, content, "福伴出行", link, this@TripActivity, FBApplication.emergency)
                        dismiss()
                    }

                })
            }.show(supportFragmentManager, "share")
        }
        iv_header_home.setOnClickListener {
            startActivity<DriverDetailActivity>("id" to order!!.driverId)
        }
        // Re-centres on the device position at zoom 15 without touching any marker.
        iv_location.setOnClickListener {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(FBApplication.lat, FBApplication.lon), 15f))
        }
    }

    /**
     * On success it sets RESULT_OK and finishes, so the caller can refresh. Both the confirm
     * dialog on tv_action and the cancel button of noResponseDialog lead here.
     */
    internal fun cancelOrder() {
        HttpManager.cancelOrder(id, type)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<JsonObject>(this@TripActivity) {
                override fun onSuccess(msg: String, data: JsonObject?) {
                    myToast("取消成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else {
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })
    }

    /**
     * Fetches the order by id and type and refreshes the static views, then hands the
     * state-dependent parts to setStateUI. A null order in the reply is stored as null and leaves
     * the views unchanged.
     */
    internal fun getData() {
        HttpManager.queryOrderInfo(id, type)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Order?>(this@TripActivity) {
                override fun onSuccess(msg: String, data: Order?) {
                    this@TripActivity.order = data
                    data?.run {
                        // A type 2 order with endLat 0.0 is treated as having no destination: the
                        // end field shows a dash and the one-click frame appears.
                        if (this@TripActivity.type == 2 && endLat == 0.0) {
                            findViewById<TextView>(R.id.tv_end).text = "——"
                            findViewById<FrameLayout>(R.id.fl_one_click).visible()
                        } else {
                            findViewById<TextView>(R.id.tv_end).text = endAddress
                        }
                        findViewById<TextView>(R.id.tv_start).text = startAddress
                        findViewById<TextView>(R.id.tv_time).text = travelTime
                        if (this@TripActivity.type == 3) {
                            findViewById<TextView>(R.id.tv_passenger_num).visible()
                            // Example: peopleNumber 2 and seatNumber "3,4" format to "2人
                            // 座位：3,4号", and the replace turns that into "2人   座位：3号，4号".
                            findViewById<TextView>(R.id.tv_passenger_num).text = String.format("%d人   座位：%s号", peopleNumber, seatNumber).replace(",", "号，")
                            // The remark line is shown only when the remark is non-empty.
                            findViewById<TextView>(R.id.tv_remark).visibility = if (remark.isNotEmpty()) View.VISIBLE else View.GONE
                            findViewById<TextView>(R.id.tv_remark).text = remark
                        }
                        if (state != 1) {
                            // Once the state is past 1, all three timers are cleared first;
                            // setStateUI then restarts just the one the new state needs, so two
                            // tick chains never run together.
                            handler.removeMessages(0)
                            handler.removeMessages(1)
                            handler.removeMessages(2)
                            // The cancel button appears for any state other than 1, and setStateUI
                            // hides it again for states 5 and 6.
                            titleBar.getRightButton(0)?.visible()
                            tv_action.gone()
                            tv_state.visible()
                            cl_driver.visible()
                            order?.run {
                                iv_header_home.setImageURI(driverAvatar)
                                tv_name.text = "$driverName $licensePlate"
                                tv_car_info.text = "${brand}·${carColor}"
                                tv_score.text = String.format("%.1f", score)
                                tv_count.text = String.format("%d单", orderNum)
                            }
                        }
                        setStateUI()
                    }
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else {
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })
    }

    /**
     * Maps order.state to a title, a timer and markers: 1 waits for a driver, 2 and 3 wait for
     * pickup, 4 means the driver has arrived, and 5 and 6 are in service. Any other state opens
     * the order detail screen and closes this one. It does nothing while order is null.
     */
    internal fun setStateUI() {
        order?.run {
            when (state) {
                1 -> {
                    title = "等待应答"
                    // The hasMessages checks stop a repeated call from starting a second
                    // one-second chain for the same message.
                    if (!handler.hasMessages(0)) {
                        handler.sendEmptyMessage(0)
                    }
                    tv_action.visible()
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(startLat, startLon), 15f))
                    // Checks right away whether pushing the order has ended without a driver.
                    queryEndPush()
                }
                2 -> {
                    title = "等待接驾"
                    // The reservation frame shows only when travelTime1 is set and more than 30
                    // minutes (1,800,000 ms) ahead. For example, a pickup 45 minutes out shows it
                    // and one 20 minutes out hides it. Tick 2 re-evaluates this every second while
                    // the state is 2.
                    fl_reserve.visibility = if (travelTime1.isEmpty() || parserTime(travelTime1) - System.currentTimeMillis() <= 30 * 60 * 1000) View.GONE else View.VISIBLE
                    if (!handler.hasMessages(2)) {
                        handler.sendEmptyMessage(2)
                    }
                    setMarker(LatLng(startLat, startLon), startAddress)
                    getTrippingData()
                }
                3 -> {
                    title = "等待接驾"
                    if (!handler.hasMessages(2)) {
                        handler.sendEmptyMessage(2)
                    }
                    setMarker(LatLng(startLat, startLon), startAddress)
                    getTrippingData()
                }
                4 -> {
                    title = "司机已到达"
                    setMarker(LatLng(startLat, startLon), startAddress)
                    if (!handler.hasMessages(1)) {
                        handler.sendEmptyMessage(1)
                    }
                    getTrippingData()
                }
                // Both start and end markers are drawn; the start marker gets no label here, so it
                // uses the plain starting icon.
                6, 5 -> {
                    title = "服务中"
                    if (!handler.hasMessages(2)) {
                        handler.sendEmptyMessage(2)
                    }
                    setMarker(LatLng(startLat, startLon))
                    setMarker(LatLng(endLat, endLon), isStart = false)
                    getTrippingData()

                    tv_complain.visible()

                    tv_share.visible()

                    titleBar.getRightButton(0)?.gone()
                }
                else -> {
                    // States outside 1 to 6 leave this screen for the order detail page.
                    startActivity<OrderDetailActivity>("id" to this@TripActivity.id, "type" to this@TripActivity.type)
                    finish()
                }
            }
        }
    }

    /**
     * Resets the shared tick counter, then fetches driver position and progress. If the returned
     * state still matches the cached order, the progress UI is updated; otherwise getData reloads
     * everything.
     */
    private fun getTrippingData() {
        FBApplication.intervalCount = 0
        HttpManager.trippingInfo(id, type)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<TrippingInfo?>(this@TripActivity) {
                override fun onSuccess(msg: String, data: TrippingInfo?) {
                    data?.run {
                        // An empty lat string means there is no driver position yet, and the car
                        // marker is left as it is.
                        if (lat.isNotEmpty()) setDriverMarker(LatLng(lat.toDouble(), lon.toDouble()))
                        if (state == order?.state)
                            setTrippingUI(data)
                        else getData()
                    }
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else {
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })
    }

    /**
     * Resets the shared tick counter and asks whether pushing the order has ended; a reply with
     * state 2 opens the no-response dialog.
     */
    private fun queryEndPush() {
        FBApplication.intervalCount = 0
        HttpManager.queryEndPush(id, type)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Order?>(this@TripActivity) {
                override fun onSuccess(msg: String, data: Order?) {
                    data?.run {
                        if (state == 2) {
                            noResponse(this@TripActivity.id)
                        }
                    }
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else {
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })
    }

    fun noResponse(orderId: Int) {
        // Ignores other order ids and does not show the dialog again while it is already added.
        if (orderId == id && !noResponseDialog.isAdded) {
            noResponseDialog.show(supportFragmentManager, "noResponse")
        }
    }

    /**
     * Writes the progress text for the cached order state and may request a route: for state 3
     * from the driver to the start point, for states 5 and 6 from the driver to the destination.
     * State 2 shows text only, and other states are ignored.
     */
    internal fun setTrippingUI(trippingInfo: TrippingInfo) {
        when (order?.state) {
            2, 3 -> {
                val content = String.format("司机接单，距预约地点大约%s公里，大约%s分钟到达", trippingInfo.reservationMileage, trippingInfo.reservationTime)
                // Colour ranges are counted on the fixed text. The mileage starts at index 12,
                // after the twelve characters before it, and ends at the first 公; the minutes
                // start five characters later, after 公里，大约, and end at the first 分. For mileage
                // "3.2" the first range is 12 to 15.
                tv_state.text = SpanBuilder(content)
                    .color(this@TripActivity, 12, content.indexOf("公"), R.color.color_text_price)
                    .color(this@TripActivity, content.indexOf("公") + 5, content.indexOf("分"), R.color.color_text_price)
                    .build()

                if (trippingInfo.lat.isNotEmpty() && order?.state == 3) {
                    setRoute(LatLonPoint(trippingInfo.lat.toDouble(), trippingInfo.lon.toDouble()), LatLonPoint(order!!.startLat, order!!.startLon))
                }
            }
            4 -> {//司机到达
                // Centres on the driver when the position is known and removes any drawn route,
                // since no route is shown once the driver is at pickup.
                if (trippingInfo.lat.isNotEmpty()) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(trippingInfo.lat.toDouble(), trippingInfo.lon.toDouble()), 15f))
                }


                oldDrivingRouteOverlay?.removeFromMap()
                newDrivingRouteOverlay?.removeFromMap()
            }
            6, 5 -> {

                val content = String.format("已为您服务%s分钟，累计行驶%s公里\n距离目的地还有大约%s公里，预计行驶大约%s分钟", trippingInfo.servedTime, trippingInfo.servedMileage, trippingInfo.laveMileage, trippingInfo.laveTime)

                // Ranges: served minutes run from index 5, after 已为您服务, to the first 分. Served
                // mileage runs from after the first 驶 to the first 公, and remaining mileage from
                // after the first 约 for its own length. Remaining minutes are the laveTime
                // characters just before the closing 分钟. For example, servedTime "12" colours
                // indices 5 to 7.
                tv_state.text = SpanBuilder(content)
                    .color(this@TripActivity, 5, content.indexOf("分"), R.color.color_text_price)
                    .color(this@TripActivity, content.indexOf("驶") + 1, content.indexOf("公"), R.color.color_text_price)
                    .color(this@TripActivity, content.indexOf("约") + 1, content.indexOf("约") + trippingInfo.laveMileage.length + 1, R.color.color_text_price)
                    .color(this@TripActivity, content.length - 2 - trippingInfo.laveTime.length, content.length - 2, R.color.color_text_price)
                    .build()

                if (trippingInfo.lat.isNotEmpty()) {
                    setRoute(LatLonPoint(trippingInfo.lat.toDouble(), trippingInfo.lon.toDouble()), LatLonPoint(order!!.endLat, order!!.endLon))
                }
            }
        }
    }


    /**
     * Moves the start or end marker, creating it on the first call. A start marker with text is
     * drawn from the marker_with_text_2 layout, using the location icon while the state is 1 and
     * the starting icon otherwise; without text it uses the plain starting icon. The end marker
     * always uses the end icon.
     */
    private fun setMarker(latLon: LatLng, content: CharSequence = "", isStart: Boolean = true) {
        if (isStart) {
            startMarker?.run {
                position = latLon
                setIcon(
                    when {
                        content.isEmpty() ->
                            BitmapDescriptorFactory.fromResource(R.mipmap.starting_point)
                        else -> {
                            BitmapDescriptorFactory.fromView(layoutInflater.inflate(R.layout.marker_with_text_2, null, false).apply {
                                findViewById<TextView>(R.id.tv_content).text = content
                                findViewById<ImageView>(R.id.iv).setImageResource(if (order?.state == 1) R.mipmap.icon_location else R.mipmap.starting_point)
                            })
                        }
                    }
                )
            } ?: run {
                val markerOptions = MarkerOptions()
                val bitmap = when {
                    content.isEmpty() ->
                        BitmapDescriptorFactory.fromResource(R.mipmap.starting_point)
                    else -> {
                        BitmapDescriptorFactory.fromView(layoutInflater.inflate(R.layout.marker_with_text_2, null, false).apply {
                            findViewById<TextView>(R.id.tv_content).text = content
                            findViewById<ImageView>(R.id.iv).setImageResource(if (order?.state == 1) R.mipmap.icon_location else R.mipmap.starting_point)
                        })
                    }
                }
                markerOptions.position(latLon).icon(bitmap)
                startMarker = aMap.addMarker(markerOptions)
            }
        } else {
            endMarker?.apply {
                position = latLon
                setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.end_point))
            } ?: run {
                val markerOptions = MarkerOptions()
                markerOptions.position(latLon).icon(BitmapDescriptorFactory.fromResource(R.mipmap.end_point))
                endMarker = aMap.addMarker(markerOptions)
            }
        }


    }

    /**
     * Creates the car marker at the first known driver position and only moves it after that.
     */
    internal fun setDriverMarker(latLng: LatLng) {
        driverMarker?.run {
            position = latLng
        } ?: run {
            val bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location_car)

            val markerOptions = MarkerOptions()
            markerOptions.position(latLng)
            markerOptions.icon(bitmap)
            driverMarker = aMap.addMarker(markerOptions)
        }
    }

    /**
     * Starts an asynchronous drive-route search with a new RouteSearch on every call; the result
     * arrives in onDriveRouteSearched.
     */
    private fun setRoute(start: LatLonPoint, end: LatLonPoint) {
        val fromAndTo = RouteSearch.FromAndTo(start, end)
        val driveRouteQuery = RouteSearch.DriveRouteQuery(
                fromAndTo, 1, null, null, "")// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        val routeSearch = RouteSearch(this)
        routeSearch.calculateDriveRouteAsyn(driveRouteQuery)
        routeSearch.setRouteSearchListener(this)
    }

    /**
     * Runs the one-second ticks. Branch 0 reschedules only while the state is 1 and branch 1 only
     * while it is 4, so a state change ends those chains; branch 2 keeps rescheduling until its
     * messages are removed. The shared FBApplication.intervalCount rises by one per tick, and once
     * it passes 7 a poll runs that resets it to 0, so polling happens about every 8 ticks.
     */
    override fun handleMessage(msg: Message?): Boolean {
        // With no order loaded the message is not rescheduled, so that chain stops.
        if (order == null) return true
        when (msg?.what) {
            0 -> {//叫车等待
                order?.run {
                    if (state == 1) {
                        val latLng = LatLng(startLat, startLon)
                        val startTime = parserTime(insertTime)
                        // Elapsed time since insertTime, clamped at 0 so that an insertTime in the
                        // future shows 00:00.
                        val time = Math.max(System.currentTimeMillis() - startTime, 0)
                        // Example: 75,000 ms elapsed gives "正为您寻找车辆 等待01:15". Colouring from index
                        // 10 covers the "01:15", because the prefix with its space is ten
                        // characters long.
                        val content = String.format("正为您寻找车辆 等待%02d:%02d", time / 1000 / 60, time / 1000 % 60)
                        setMarker(latLng, SpanBuilder(content).color(this@TripActivity, 10, content.length, R.color.colorRed).build())

                        FBApplication.intervalCount++
                        if (FBApplication.intervalCount > 7) {
                            // Both polls reset the counter, so they run together on the same tick.
                            queryEndPush()
                            getTrippingData()
                        }
                        Log.e("timer", "事件0：${FBApplication.intervalCount}")

                        handler.sendEmptyMessageDelayed(0, 1000)
                    }
                }
            }
            1 -> {
                order?.run {
                    if (state == 4) {
                        val startTime = parserTime(arriveTime)
                        val time = Math.max(System.currentTimeMillis() - startTime, 0)
                        // Colouring starts at index 12, right after the twelve-character prefix
                        // that ends in 您, and covers the mm:ss part.
                        val content = String.format("司机到达预约地点，已等您%02d:%02d", time / 1000 / 60, time / 1000 % 60)
                        tv_state.text = SpanBuilder(content).color(this@TripActivity, 12, content.length, R.color.colorRed).build()

                        FBApplication.intervalCount++
                        if (FBApplication.intervalCount > 7) {
                            getTrippingData()
                        }
                        Log.e("timer", "事件1：${FBApplication.intervalCount}")

                        handler.sendEmptyMessageDelayed(1, 1000)
                    }
                }
            }
            2 -> {
                FBApplication.intervalCount++
                if (FBApplication.intervalCount > 7) {
                    getTrippingData()
                }
                Log.e("timer", "事件2：${FBApplication.intervalCount}")
                // Only state 2 updates the reservation frame, using the same 30-minute rule as
                // setStateUI.
                if (order?.state == 2) {
                    fl_reserve.visibility = if (order!!.travelTime1.isEmpty() || parserTime(order!!.travelTime1) - System.currentTimeMillis() <= 30 * 60 * 1000) View.GONE else View.VISIBLE
                }
                handler.sendEmptyMessageDelayed(2, 1000)
            }
        }
        return true
    }

    /**
     * RESULT_OK tells the caller that the order changed.
     */
    override fun onStateChanged(orderId: Int, state: Int) {
        // Pushes for other orders are ignored. A full reload runs when the cached order has no
        // driver id or arrival time yet, or when the state is 15; otherwise only the cached state
        // changes and setStateUI redraws.
        if (orderId == order?.orderId) {
            setResult(Activity.RESULT_OK)
            if (order?.driverId == 0 || order?.arriveTime.isNullOrEmpty() || state == 15)
                getData()
            else {
                order?.state = state
                setStateUI()
            }
        }
    }

    override fun onTrippingChanged(trippingInfo: TrippingInfo) {
        // A pushed position and progress for this order are applied directly, without a server
        // round trip.
        if (trippingInfo.orderId == order?.orderId) {
            if (trippingInfo.lat.isNotEmpty()) setDriverMarker(LatLng(trippingInfo.lat.toDouble(), trippingInfo.lon.toDouble()))
            setTrippingUI(trippingInfo)
        }
    }

    override fun onShuttleConfirm(orderId: Int, orderType: Int) {
        // Applies only while a type 1 order is still waiting; the screen switches to the order id
        // and type from the push and reloads.
        if (type == 1 && order?.state == 1) {
            type = orderType
            id = orderId
            getData()
        }
    }

    override fun onBusRouteSearched(busRouteResult: BusRouteResult?, errorCode: Int) {

    }

    override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, errorCode: Int) {

    }

    override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, errorCode: Int) {

    }

    override fun onDriveRouteSearched(driveRouteResult: DriveRouteResult?, errorCode: Int) {
        // The result is drawn only when errorCode is 1000 and the path list is non-empty; in that
        // case the first path is used.
        if (errorCode == 1000) {
            driveRouteResult?.paths?.run {
                // The current overlay becomes the old one before the new one is built and is
                // removed only after the new one is added, so a route stays on the map during the
                // swap.
                oldDrivingRouteOverlay = newDrivingRouteOverlay
                if (driveRouteResult.paths.size > 0) {
                    val drivePath = driveRouteResult.paths[0]
                    newDrivingRouteOverlay = DrivingRouteOverlay(
                            this@TripActivity, aMap, drivePath,
                            driveRouteResult.startPos,
                            driveRouteResult.targetPos)
                    newDrivingRouteOverlay!!.setNodeIconVisibility(false)//设置节点marker是否显示
                    newDrivingRouteOverlay!!.addToMap(Color.parseColor("#00C47A"))
                    newDrivingRouteOverlay!!.zoomToSpan(50, 620, 50, 300)

                    oldDrivingRouteOverlay?.removeFromMap()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the cancel screen. An OK result with data closes this screen, and a
        // non-zero money extra then also opens the order detail page.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            setResult(Activity.RESULT_OK)
            finish()
            if (data.getDoubleExtra("money", 0.0) != 0.0)
                startActivity<OrderDetailActivity>("id" to id, "type" to type)
        }
    }


    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    override fun onDestroy() {
        // Pending ticks are removed and the push listener unregistered here, so no delayed message
        // or push reaches the destroyed activity.
        mMapView.onDestroy()
        handler.removeMessages(0)
        handler.removeMessages(1)
        handler.removeMessages(2)
        app.removeTripStateListener(this)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map view needs onCreate with the saved state before use; onResume, onPause,
        // onSaveInstanceState, onLowMemory and onDestroy above forward to it as well.
        mMapView.onCreate(savedInstanceState)
    }

    /**
     * The UMShareListener callbacks are required by the interface and do nothing.
     */
    override fun onStart(p0: SHARE_MEDIA?) {

    }

    override fun onResult(p0: SHARE_MEDIA?) {

    }

    override fun onCancel(p0: SHARE_MEDIA?) {

    }

    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {

    }
}
