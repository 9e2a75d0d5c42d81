/*
 * Second step after an order is created: with the fetched user info it works out the amount to
 * pay, opens the pay dialog, then refreshes the order count and leaves the form. The order JSON
 * and the creating subscriber are kept as internal fields so that the pay callback can reach the
 * order id and the logistics fragment.
 */
package com.lanviren.user.ui.logistics

import android.widget.CheckBox
import androidx.core.os.bundleOf
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.lanviren.user.R
import com.lanviren.user.dialog.PayDialog
import com.lanviren.user.network.entity.UserInfo
import com.google.gson.JsonObject

class CreateOrderUserInfoSubscriber(private val fragment: BaseFragment,
                                    private val showToast: Boolean,
                                    helper: RequestHelper, internal val orderData: JsonObject?,
                                    internal val createOrder: CreateOrderSubscriber) : ResultDataSubscriber<Any>(helper) {
    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        // If the data is not a UserInfo nothing else happens: no dialog opens, the count is not
        // refreshed and the form is not left.
        val user = data as? UserInfo
        if (user != null) {
            val payDialog = PayDialog()
            // Only type 4 reads the fast-delivery checkbox; for example orderMoney 20.0 with
            // fastMoney 5.0 and the box checked gives 25.0.
            val money = if (createOrder.logisticsFragment.type == 4) {
                val cbFast = createOrder.logisticsFragment.requireView().findViewById<CheckBox>(R.id.cb_fast)
                if (cbFast.isChecked) {
                    createOrder.logisticsFragment.orderMoney + createOrder.logisticsFragment.fastMoney
                } else {
                    createOrder.logisticsFragment.orderMoney
                }
            } else {
                createOrder.logisticsFragment.orderMoney
            }
            payDialog.arguments = bundleOf("money" to money, "isLogistics" to true, "balance" to user.balance)
            payDialog.callback = CreateOrderPayCallback(payDialog, this)
            payDialog.show(createOrder.logisticsFragment.fragmentManager!!, "pay")
            // The count refresh and back run right after show, so the form is left while the pay
            // dialog stays open.
            createOrder.logisticsFragment.getOrderCount()
            createOrder.logisticsFragment.back()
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
            // Unlike code 600, other errors still refresh the count and leave the form, as the
            // success path does.
            createOrder.logisticsFragment.getOrderCount()
            createOrder.logisticsFragment.back()
        }
    }
}
