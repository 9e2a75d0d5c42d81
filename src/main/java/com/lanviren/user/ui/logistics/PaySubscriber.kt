/*
 * Finishes a payment request for LogisticsFragment and branches on the way value given at
 * construction. Way 3 reports success straight to the fragment. Way 2 passes the returned
 * orderString to PayUtil.aliPay. Way 1 starts WXPayEntryActivity with type 1 and the whole
 * OrderPayBean. Errors clear the saved login on code 600 or go to the base class.
 */
package com.lanviren.user.ui.logistics

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.lanviren.user.network.entity.OrderPayBean
import com.lanviren.user.utils.pay.PayUtil
import com.lanviren.user.wxapi.WXPayEntryActivity
import org.jetbrains.anko.internals.AnkoInternals

class PaySubscriber(private val fragment: BaseFragment, private val showToast: Boolean, helper: RequestHelper, private val owner: LogisticsFragment, private val way: Int) : ResultDataSubscriber<Any>(helper) {

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        // The cast only narrows data for the branches below. Way 2 needs data to be non-null or it
        // throws, and any way value other than 1 to 3 does nothing after closing the dialog.
        data as OrderPayBean?
        when (way) {
            3 -> owner.onPaySuccess()
            2 -> PayUtil.aliPay(owner.activity!!, data!!.orderString)
            1 -> AnkoInternals.internalStartActivity(owner.requireActivity(), WXPayEntryActivity::class.java, arrayOf("type" to 1, "data" to data))
        }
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
