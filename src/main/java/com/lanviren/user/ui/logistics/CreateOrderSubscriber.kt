/*
 * Handles the create-order response by fetching the user's info next, so that a pay dialog can
 * show the balance, and passes the order JSON and itself down that chain. An error with code 600
 * clears the stored token, user id and phone flag and opens login, while other codes go to the
 * base handling.
 */
package com.lanviren.user.ui.logistics

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.lanviren.user.network.HttpManager
import com.google.gson.JsonObject

// 创建订单
class CreateOrderSubscriber(private val fragment: BaseFragment,
                            private val showToast: Boolean,
                            helper: RequestHelper,
                            internal val logisticsFragment: LogisticsFragment) : ResultDataSubscriber<Any>(helper) {
    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        // A response that is not a JsonObject becomes null here, which later makes the payment use
        // order id 0.
        val orderData = data as? JsonObject
        logisticsFragment.showDialog()
        // The logistics fragment acts as both the dialog owner and the request helper of this
        // follow-up call.
        HttpManager.queryUserInfo().defaultScheduler().subscribe(CreateOrderUserInfoSubscriber(logisticsFragment, true, logisticsFragment, orderData, this))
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
