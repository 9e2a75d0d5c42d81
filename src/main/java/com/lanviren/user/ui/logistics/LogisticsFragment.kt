/*
 * Drives the logistics order form on a map for type 4 or 5. The map centre sets the start point,
 * and the receiver dialog starts a city check. The goods wheels start a price quote, and a
 * logged-in submit leads towards createOrder, pay and a success dialog. Fields such as num,
 * goodsType, receiver, startLat/startLon, timeFormat and fastMoney carry the form between these
 * steps, and back() resets them. Server replies go to subscriber classes that are handed this
 * fragment. A PayUtil listener is registered in pay() and removed on a pay result or in
 * onDestroyView.
 */
package com.lanviren.user.ui.logistics

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.poisearch.PoiSearch
import com.lanviren.user.FBApplication
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.ui.MainActivity
import com.lanviren.user.ui.crosscity.wheel
import com.lanviren.user.ui.mine.OrderActivity
import com.lanviren.user.utils.pay.PayListener
import com.lanviren.user.utils.pay.PayUtil
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_logistics_receiver.view.*
import kotlinx.android.synthetic.main.fragment_logistics.*
import org.jetbrains.anko.support.v4.startActivity

/**
 * The same-city (type 4) and cross-city (type 5) logistics page: the start at the map's centre,
 * the receiver (city check), goods type and amount (quote, then the confirm state), pickup time,
 * for type 4 a rush fee; submit (agreement on the first order), create, pay, success.
 */
class LogisticsFragment : BaseFragment(), PayListener {
    /**
     * Either 4 or 5, set through changeType. It is sent with the quote, the order and the payment.
     */
    var type = 4
    var timeFormat = ""
    var fastMoney = 0
    var orderMoney = 0.0
    var goodsType = 1
    /**
     * True until "logisticsAgree" is stored, which onActivityResult does when request 1033 returns
     * OK.
     */
    val isFirstOrder get() = !SPUtils.instance().getBoolean("logisticsAgree")
    var startName = ""
    val mainActivity get() = activity as MainActivity
    /**
     * Read through mMapView on each access, so it is valid only while the view exists.
     */
    val aMap: AMap get() = mMapView.map
    /**
     * Goods count from the wheel, 1 to 10; 0 means none chosen, which is what back() sets.
     */
    private var num = 0
    /**
     * Map centre at the last searchStart. It is sent as "lon,lat" in the city check and the quote,
     * and as the order's start.
     */
    private var startLat = 0.0
    private var startLon = 0.0
    /** Receiver name, phone and address. */
    private var receiver = listOf("", "", "")

    override fun contentViewId() = R.layout.fragment_logistics

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The MapView gets its lifecycle forwarded: onCreate here, then onResume, onPause and
        // onDestroy below.
        mMapView.onCreate(savedInstanceState)
        locate()
        iv_location.setOnClickListener { locate() }
        tv_start.setOnClickListener { searchStart() }
        tv_receiver.setOnClickListener { editReceiver() }
        tv_type.setOnClickListener { chooseGoods() }
        tv_time.setOnClickListener { showReserveTimeDialog() }
        tv_tips.setOnClickListener { TipsDialogFactory(this)().show(parentFragmentManager, "tips") }
        // Submitting goes on only when checkLogin() returns true.
        tv_submit.setOnClickListener { if (mainActivity.checkLogin()) onSubmitClick() }
        tv_order_count.setOnClickListener { startActivity<OrderActivity>("type" to 4) }
    }

    fun changeType(type: Int) {
        this.type = type
    }

    private fun locate() {
        // Zooms to level 15 around the activity's position, then renames the start from the new
        // centre.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(mainActivity.lat, mainActivity.lon), 15f))
        searchStart()
    }

    /** Names the start after the POI nearest the map's centre. */
    private fun searchStart() {
        val c = aMap.cameraPosition.target
        startLat = c.latitude
        startLon = c.longitude
        val search = PoiSearch(requireContext(), PoiSearch.Query("", "", FBApplication.chooseCityName))
        // An empty keyword within a 1000 m radius of the centre, so the nearest POIs are returned.
        search.bound = PoiSearch.SearchBound(LatLonPoint(startLat, startLon), 1000)
        // The search runs on the io scheduler, and PoiSearchSubscriber receives the result with
        // this fragment.
        disposables.add(Flowable.just(search).flatMap(PoiSearchFunction(search)).subscribeOn(Schedulers.io()).subscribeWith(PoiSearchSubscriber(this)))
    }

    private fun editReceiver() {
        val v = layoutInflater.inflate(R.layout.dialog_logistics_receiver, null)
        val fields = listOf(v.et_receiver_name, v.et_receiver_phone, v.et_receiver_address)
        // The dialog opens prefilled with the last accepted receiver; indices 0, 1 and 2 are name,
        // phone and address.
        fields.forEachIndexed { i, e -> e.setText(receiver[i]) }
        val d = AlertDialog.Builder(requireContext()).setTitle("收货人信息").setView(v)
            .setPositiveButton("确定", null).setNegativeButton("取消", null).show()
        // The positive button's listener is replaced after show(), so the dialog stays open when
        // validation fails.
        d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val r = fields.map { it.text.toString().trim() }
            when {
                r.any { it.isEmpty() } -> myToast("请填写完整的收货人信息")
                !r[1].isValidPhone() -> myToast("请输入正确的手机号")
                else -> {
                    d.dismiss()
                    // The receiver is stored before the city check answers. The check gets the
                    // address and the start as "lon,lat", for example "116.4,39.9".
                    receiver = r
                    tv_receiver.text = "${r[0]} ${r[1]}\n${r[2]}"
                    showDialog()
                    HttpManager.judgingTheCity(r[2], "$startLon,$startLat").defaultScheduler().subscribe(CityJudgeSubscriber(this, true, this, this))
                }
            }
        }
    }

    /** Goods type and amount, then the quote. */
    private fun chooseGoods() {
        // The quote needs the receiver address, so goods can't be chosen first.
        if (receiver[2].isEmpty()) return myToast("请先填写收货人信息")
        wheel("物品类型", listOf("普通物品", "贵重物品")) { t ->
            wheel("物品数量", (1..10).map { "${it}件" }) { n ->
                goodsType = if (t == "普通物品") 1 else 2
                // Drops the trailing unit character, so "3件" gives 3.
                num = n.dropLast(1).toInt()
                tv_type.text = "$t $n"
                showDialog()
                // The quote sends the address, the start, the count and the order type; goodsType
                // is not part of it.
                HttpManager.queryPayMoney(receiver[2], "$startLon,$startLat", num, type).defaultScheduler().subscribe(PriceSubscriber(this, true, this, this))
            }
        }
    }

    /** Leaves the confirm state; [clear] also empties the receiver (after an order or a refused city). */
    fun back(clear: Boolean = true) {
        // May be called after the view is gone, when the synthetic views would be null.
        if (view == null) return
        group_order.gone()
        group_fast.gone()
        listOf(iv_center_logistics, tv_center, tv_order_count, iv_count, iv_location).forEach { it.visible() }
        listOf(tv_start, tv_receiver, tv_type).forEach { it.isEnabled = true }
        num = 0
        orderMoney = 0.0
        fastMoney = 0
        timeFormat = ""
        cb_fast.isChecked = false
        listOf(tv_type, tv_time, tv_tips).forEach { it.text = "" }
        // With clear false the receiver and its text stay, and only goods, time and fees reset.
        if (clear) {
            receiver = listOf("", "", "")
            tv_receiver.text = ""
        }
        aMap.uiSettings.isScrollGesturesEnabled = true
        mainActivity.updateTitleVisibility(false, false)
        mainActivity.updateLogisticsTitle(false)
        mainActivity.updateTabVisibility(true)
    }

    fun createOrder() {
        // The rush fee applies only to type 4 with the box ticked; otherwise a fee of 0 and flag 0
        // are sent.
        val fast = type == 4 && cb_fast.isChecked
        showDialog()
        HttpManager.smallLogistics(num, goodsType, receiver[2], mainActivity.lat, mainActivity.lon, receiver[0], receiver[1], "",
            startName, startLat, startLon, if (fast) fastMoney else 0, timeFormat, type, if (fast) 1 else 0)
            .defaultScheduler().subscribe(CreateOrderSubscriber(this, true, this, this))
    }

    fun pay(payType: Int, orderId: Int) {
        // Pay type 3 registers no listener, so only other types report through onPaySuccess or
        // onPayCancel.
        if (payType != 3) PayUtil.addPayListener(this)
        showDialog()
        HttpManager.payTaxiOrder(orderId, payType, type).defaultScheduler().subscribe(PaySubscriber(this, true, this, this, payType))
    }

    override fun onPaySuccess() {
        PayUtil.removePayListener(this)
        getOrderCount()
        SuccessDialogFactory(this)().show(parentFragmentManager, "success")
    }

    override fun onPayCancel() {
        PayUtil.removePayListener(this)
        myToast("订单未支付，可在我的订单中继续支付")
    }

    fun getOrderCount() {
        // Skips the count request when the stored userId is -1.
        if (SPUtils.instance().getInt("userId") != -1)
            HttpManager.queryLogisticsNumber().defaultScheduler().subscribe(OrderCountSubscriber(this, false, this, this))
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result for request 1033 stores the agreement, so isFirstOrder turns false, and
        // then the order is created.
        if (requestCode == 1033 && resultCode == Activity.RESULT_OK) {
            SPUtils.instance().put("logisticsAgree", true).apply()
            createOrder()
        }
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
        getOrderCount()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    override fun onDestroyView() {
        // Removes the pay listener even when a payment never reported back.
        PayUtil.removePayListener(this)
        mMapView.onDestroy()
        super.onDestroyView()
    }
}
