/*
 * Updates the my-orders label with the order count the server returns. An error with code 600
 * clears the saved token, user id and phone flag and sends the user to login, while other codes
 * get the base error handling.
 */
package com.lanviren.user.ui.logistics

import android.widget.TextView
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optInt
import com.lanviren.user.R
import com.google.gson.JsonObject

// 获取订单数量
class OrderCountSubscriber(private val fragment: BaseFragment,
                           private val showToast: Boolean,
                           helper: RequestHelper,
                           private val logisticsFragment: LogisticsFragment) : ResultDataSubscriber<Any>(helper) {
    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        val orderData = data as? JsonObject
        // Data that is not a JsonObject leaves the label unchanged.
        if (orderData != null) {
            val tvOrderCount = logisticsFragment.requireView().findViewById<TextView>(R.id.tv_order_count)
            // The count is formatted into 我的订单(%d); for a number of 3 the label shows 我的订单(3).
            tvOrderCount.text = "我的订单(%d)".format(orderData.optInt("number"))
        }
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        if (code == 600) {
            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
            fragment.gotoLogin()
        } else {
            super.onError(code, msg)
        }
    }
}
