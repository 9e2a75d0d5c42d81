/*
 * Shows the user's orders of one category in a paged, pull-to-refresh list and lets them open,
 * cancel or, for logistics orders, pay them. The category read from the arguments picks the
 * adapter. onFirstVisibleToUser wires the list, loads page one and sends item taps to a screen
 * chosen by order state. getData owns the shared datas list and page counter: page one replaces
 * the list and later pages append to it. A payment, a child screen returning RESULT_OK, or a
 * return from WeChat each reset to page one and reload. Error code 600 on any request clears the
 * saved login keys and calls gotoLogin.
 */
package com.lanviren.user.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.lanviren.user.R
import com.lanviren.user.dialog.PayDialog
import com.lanviren.user.dialog.TipDialog
import com.lanviren.user.interfaces.StringCallback
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Order
import com.lanviren.user.network.entity.OrderPayBean
import com.lanviren.user.network.entity.UserInfo
import com.lanviren.user.ui.crosscity.PayCrossActivity
import com.lanviren.user.ui.mine.adapter.CharterOrderAdapter
import com.lanviren.user.ui.mine.adapter.LogisticsAdapter
import com.lanviren.user.ui.mine.adapter.TripOrderAdapter
import com.lanviren.user.ui.trip.OrderCancelDetailActivity
import com.lanviren.user.ui.trip.OrderDetailActivity
import com.lanviren.user.ui.trip.OrderDetailWithMapActivity
import com.lanviren.user.ui.trip.TripActivity
import com.lanviren.user.utils.pay.PayListener
import com.lanviren.user.utils.pay.PayUtil
import com.lanviren.user.wxapi.WXPayEntryActivity
import com.google.gson.JsonObject
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * 我的行程订单
 */
class TripOrderFragment : BaseFragment(), PayListener {

    companion object {
        const val TYPE_SPECIAL = 1 // 专车
        const val TYPE_TAXI = 2 // 出租车
        const val TYPE_CROSS = 3 // 跨城
        const val TYPE_LOGISTICS = 4 // 物流
        const val TYPE_CHARTER = 5 // 包车
        /**
         * Stores the category under "type". A value other than the five constants still gets a
         * TripOrderAdapter, but its taps open nothing.
         */
        fun newInstance(type: Int) = TripOrderFragment().apply {
            arguments = bundleOf("type" to type)
        }
    }

    /**
     * Read once, on first access. Without arguments or the key it falls back to TYPE_TAXI, so a
     * fragment built without newInstance lists taxi orders.
     */
    private val type: Int by lazy { arguments?.getInt("type", TYPE_TAXI) ?: TYPE_TAXI }
    override fun contentViewId() = R.layout.base_recyclerview_layout
    /**
     * Resolved lazily from the fragment's view, so it must only be read once the view exists, as
     * in onFirstVisibleToUser and the callbacks it sets up.
     */
    private val lvList by lazy { view?.findViewById<View>(R.id.lvList) as SwipeRefreshRecyclerLayout }
    /**
     * The one list the adapter renders. Every index passed back by adapter callbacks and item
     * clicks points into it, so it must stay in step with what is on screen.
     */
    private val datas = arrayListOf<Order>()
    /**
     * Built on first use. Special, taxi and cross share TripOrderAdapter. Logistics gets pay and
     * cancel callbacks, and charter gets only a cancel callback.
     */
    private val adapter by lazy {
        when (type) {
            TYPE_SPECIAL, TYPE_TAXI, TYPE_CROSS -> TripOrderAdapter(datas)
            TYPE_LOGISTICS -> {
                LogisticsAdapter(datas, object : LogisticsAdapter.ClickCallback {
                    // Fetches the user info before showing PayDialog, because the dialog needs the
                    // current balance alongside the amount.
                    override fun onPay(index: Int) {
                        showDialog()
                        HttpManager.queryUserInfo().defaultScheduler().subscribe(object :
                                ResultDataSubscriber<UserInfo>(this@TripOrderFragment) {
                            override fun isShowToast() = true
                            override fun onSuccess(msg: String?, data: UserInfo?) {
                                dismissDialog()
                                if (data != null) {
                                    val order = datas[index]
                                    // The amount depends on state. A state 8 order shows
                                    // differenceMoney, and any other state shows orderMoney. For
                                    // example, a state 8 order with a difference of 12.5 opens the
                                    // dialog at 12.5.
                                    val payDialog = PayDialog().apply {
                                        arguments = bundleOf(
                                            "money" to if(order.state == 8)order.differenceMoney else order.orderMoney,
                                            "isLogistics" to true,
                                            "balance" to data.balance
                                        )
                                        setCallback(object : PayDialog.Callback {
                                            // Starts payment for the same row index that opened
                                            // the dialog, then closes the dialog.
                                            override fun onOk(way: Int, couponId: Int) {
                                                pay(way,index)
                                                dismiss()
                                            }
                                            override fun onClose() {
                                            }

                                        })
                                    }
                                    // Only reached with non-null user data. With null data the
                                    // loading dialog is dismissed and nothing else appears.
                                    payDialog.show(fragmentManager!!,"pay")
                                }
                            }

                            override fun onError(code: Int, msg: String) {
                                dismissDialog()
                                // Code 600 drops the stored token, userId and noPhone and sends
                                // the user to log in. Other codes get the base class handling,
                                // which shows a toast because isShowToast is true.
                                if (code == 600) {
                                    SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                    gotoLogin()
                                } else {
                                    super.onError(code, msg)
                                }
                            }
                        })
                    }

                    override fun onCancel(index: Int) {
                        cancelOrder(index)
                    }
                })
            }
            TYPE_CHARTER -> {
                CharterOrderAdapter(datas, object : StringCallback {
                    override fun onRlt(rlt: String) {
                        // The charter adapter reports the row position as a string, which is
                        // turned back into an index into datas here.
                        cancelOrder(rlt.toInt())
                    }
                })
            }
            else -> TripOrderAdapter(datas)
        }
    }
    private var page = 1
    /**
     * Runs the first time the fragment becomes visible. The adapter and refresh listener are
     * installed before the first getData, so the first result has a list to land in.
     */
    override fun onFirstVisibleToUser() {
        lvList.apply {
            layoutManager = LinearLayoutManager(activity)
            setAdapter(adapter)
            setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Pull-to-refresh restarts from page one. getData then clears datas before
                    // adding the new rows.
                    page = 1
                    getData()
                }

                override fun onLoadMore() {
                    // page is raised before the request and lowered again if it fails, so the
                    // next attempt asks for the same page.
                    page++
                    getData()
                }
            })

            // Shows the spinner for the initial load. getData's success or error path turns it off
            // again.
            setRefreshing(true)
        }
        getData()
        // Only special, taxi and cross orders react to taps. Every launch uses request code 1, and
        // onActivityResult reloads on RESULT_OK without checking the code.
        adapter.setOnItemClickListener { _, index ->
            val order = datas[index]
            when (type) {
                TYPE_SPECIAL, TYPE_TAXI -> {
                    // For special and taxi orders, states 1–6 and 11 open TripActivity, 7 and 12
                    // open OrderDetailActivity, and 10 opens the cancel detail. Anything else
                    // opens the map detail, so a state 9 order lands in
                    // OrderDetailWithMapActivity.
                    when (order.state) {
                        in 1..6 -> { // 前往行程页
                            startActivityForResult<TripActivity>(1, "id" to order.orderId, "type" to order.orderType)
                        }
                        7, 12 -> { // 前往订单详情页
                            startActivityForResult<OrderDetailActivity>(1,  "id" to order.orderId, "type" to order.orderType)
                        }
                        10 -> { // 取消订单详情页
                            startActivityForResult<OrderCancelDetailActivity>(1,  "id" to order.orderId, "type" to order.orderType)
                        }
                        11 -> {
                            startActivityForResult<TripActivity>(1,  "id" to order.orderId, "type" to order.orderType)
                        }
                        else -> {
                            startActivityForResult<OrderDetailWithMapActivity>(1,  "id" to order.orderId, "type" to order.orderType)
                        }
                    }
                }
                TYPE_CROSS -> {
                    // Cross orders differ in two ways. State 7 opens PayCrossActivity with only
                    // the id, and state 12 falls through to the map detail.
                    when (order.state) {
                        in 1..6 -> { // 前往行程页
                            startActivityForResult<TripActivity>(1,  "id" to order.orderId, "type" to order.orderType)
                        }
                        10 -> { // 取消订单详情页
                            startActivityForResult<OrderCancelDetailActivity>(1,  "id" to order.orderId, "type" to order.orderType)
                        }
                        11 -> {
                            startActivityForResult<TripActivity>(1, "id" to order.orderId, "type" to order.orderType)
                        }
                        7 -> {
                            startActivityForResult<PayCrossActivity>(1, "id" to order.orderId)
                        }
                        else -> {
                            startActivityForResult<OrderDetailWithMapActivity>(1,  "id" to order.orderId, "type" to order.orderType)
                        }
                    }
                }
            }
        }
        // Only the logistics list starts payments from here, so only it listens for payment
        // results.
        if (type == TYPE_LOGISTICS){
            PayUtil.addPayListener(this)
        }
    }

    /**
     * Requests the current page for this fragment's category. Callers set page before calling.
     */
    private fun getData() {
        HttpManager.myOrderList(page, type).defaultScheduler().subscribe(object :
                ResultDataSubscriber<ArrayList<Order>>(this@TripOrderFragment) {
            override fun isShowToast() = true
            override fun onSuccess(msg: String?, data: ArrayList<Order>?) {
                dismissDialog()
                lvList.isRefreshing = false
                // On page one the old rows go only once a response arrives, so a failed refresh
                // keeps what was shown.
                if (page == 1) {
                    datas.clear()
                }
                if (data != null) {
                    datas.addAll(data)
                    // The checks run in order. If datas is still empty after adding, there are no
                    // orders at all. Otherwise an empty page means the end was reached. A null
                    // data leaves the text unchanged.
                    when {
                        datas.isEmpty() -> lvList.setLoadMoreText("暂无数据")
                        data.isEmpty() -> lvList.setLoadMoreText("没有更多")
                    }
                }
                adapter.notifyDataSetChanged()
            }

            // On failures other than 600 the spinner stops here. On the 600 path it is left to the
            // login redirect.
            override fun onError(code: Int, msg: String) {
                dismissDialog()
                if (code == 600) {
                    SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                    gotoLogin()
                } else {
                    super.onError(code, msg)
                    if (page > 1) page--
                    lvList.isRefreshing = false
                }
            }
        })
    }

    /**
     * Set when the WeChat pay screen is opened, and consumed by onResume when the user comes back.
     */
    private var isGotoWx = false
    /**
     * Both branches handle the response the same way; only the request differs. Balance payments
     * (way 3) finish at once through onPaySuccess. Alipay reports back through PayListener, and
     * WeChat through the isGotoWx check in onResume.
     */
    private fun pay(way: Int, position: Int) {
        val order = datas[position]
        // State 8 pays the logistics difference through its own endpoint; any other state pays the
        // full order through the taxi payment call as a logistics order.
        if (order.state == 8){
            HttpManager.payOrderLogisticsSpread(order.orderId, way).defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<OrderPayBean?>(this) {
                        override fun isShowToast() = true
                        override fun onSuccess(msg: String?, data: OrderPayBean?) {
                            dismissDialog()
                            when {
                                way == 3 -> {//余额支付无需第三方
                                    onPaySuccess()
                                }
                                way == 2 -> {//支付宝
                                    // Alipay needs the orderString from the response, so this
                                    // branch depends on a non-null body.
                                    PayUtil.aliPay(activity!!, data!!.orderString)
                                }
                                way == 1 -> {//微信
                                    isGotoWx = true
                                    // Hands the whole OrderPayBean to the WeChat entry screen
                                    // under "data", with type 1.
                                    startActivity<WXPayEntryActivity>("type" to 1, "data" to data)
                                }
                            }
                        }

                        override fun onError(code: Int, msg: String) {
                            dismissDialog()
                            if (code == 600) {
                                SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                gotoLogin()
                            } else {
                                super.onError(code, msg)
                            }
                        }
                    })
        }else{
            // Passes TYPE_LOGISTICS (4) as the order type, so the shared taxi payment endpoint
            // treats it as a logistics order.
            HttpManager.payTaxiOrder(order.orderId, way, TYPE_LOGISTICS).defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<OrderPayBean?>(this) {
                        override fun isShowToast() = true
                        override fun onSuccess(msg: String?, data: OrderPayBean?) {
                            dismissDialog()
                            when {
                                way == 3 -> {//余额支付无需第三方
                                    onPaySuccess()
                                }
                                way == 2 -> {//支付宝
                                    PayUtil.aliPay(activity!!, data!!.orderString)
                                }
                                way == 1 -> {//微信
                                    isGotoWx = true
                                    startActivity<WXPayEntryActivity>("type" to 1, "data" to data)
                                }
                            }
                        }

                        override fun onError(code: Int, msg: String) {
                            dismissDialog()
                            if (code == 600) {
                                SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                gotoLogin()
                            } else {
                                super.onError(code, msg)
                            }
                        }
                    })
        }

    }

    /**
     * 取消订单
     */
    private fun cancelOrder(position: Int) {
        // Asks for confirmation first. The cancel request is sent only from onOk, and dismissing
        // the dialog changes nothing.
        val tip = TipDialog().apply {
            arguments = bundleOf("msg" to "是否确认取消订单？")
            setCallback(object : TipDialog.OnClickCallback {
                override fun onOk() {
                    showDialog()
                    // Reads orderId and orderType from datas at confirm time, using the position
                    // captured when cancel was tapped.
                    HttpManager.cancelOrder(datas[position].orderId, datas[position].orderType)
                            .defaultScheduler().subscribe(object :
                                    ResultDataSubscriber<JsonObject?>(this@TripOrderFragment) {
                                override fun isShowToast() = true
                                override fun onSuccess(msg: String?, data: JsonObject?) {
                                    dismissDialog()
                                    // Updates the row locally instead of reloading. orderType 6
                                    // becomes state 3, and every other type becomes 10. For
                                    // example, a taxi order with orderType 2 is marked 10, which
                                    // the tap routing then sends to the cancel detail screen.
                                    datas[position].state = if (datas[position].orderType == 6) 3 else 10
                                    // Rebinds just this row so the new state shows without
                                    // resetting scroll or paging.
                                    adapter.notifyItemChanged(position)
                                }

                                override fun onError(code: Int, msg: String) {
                                    dismissDialog()
                                    if (code == 600) {
                                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                        gotoLogin()
                                    } else {
                                        super.onError(code, msg)
                                    }
                                }
                            })
                }
                override fun onCancel() {
                }
            })
        }
        tip.show(fragmentManager!!,"cancel")
    }

    /**
     * Called by PayUtil after an Alipay result and directly after a balance payment. It reloads
     * from page one with the spinner showing, so the paid order shows its new state.
     */
    override fun onPaySuccess() {
        lvList.isRefreshing = true
        page = 1
        getData()
    }

    /**
     * A cancelled payment leaves the list as it is.
     */
    override fun onPayCancel() {
    }

    /**
     * Any screen opened from this list that finishes with RESULT_OK triggers a full reload from
     * page one, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK){
            lvList.isRefreshing = true
            page = 1
            getData()
        }
    }
    override fun onResume() {
        super.onResume()
        // After a WeChat pay the list is reloaded once on the way back.
        if (isGotoWx){
            // Cleared before reloading so later resumes don't reload again until another WeChat
            // payment starts.
            isGotoWx = false
            lvList.isRefreshing = true
            page = 1
            getData()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Runs for every category. For lists that never registered, there is nothing to remove.
        PayUtil.removePayListener(this)
    }
}
