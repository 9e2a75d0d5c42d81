/*
 * Handles the price quote. On success it switches the logistics screen into order-confirmation
 * mode: it shows the order group, hides the center, count and location views, locks the start,
 * receiver and type fields, changes the main activity's title and tabs, and freezes map scrolling.
 * It then stores and shows the price. Errors other than 600 show a failure toast after the base
 * handling.
 */
package com.lanviren.user.ui.logistics

import android.widget.TextView
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optDouble
import cn.sinata.xldutils.visible
import com.lanviren.user.R
import com.google.gson.JsonObject

// 询价
class PriceSubscriber(private val fragment: BaseFragment,
                      private val showToast: Boolean,
                      helper: RequestHelper,
                      private val logisticsFragment: LogisticsFragment) : ResultDataSubscriber<Any>(helper) {
    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        val priceData = data as? JsonObject
        // A response that is not a JsonObject leaves the screen unchanged.
        priceData?.let {
            visible(logisticsFragment.requireView().findViewById(R.id.group_order))
            gone(logisticsFragment.requireView().findViewById(R.id.iv_center_logistics))
            gone(logisticsFragment.requireView().findViewById(R.id.tv_center))
            gone(logisticsFragment.requireView().findViewById(R.id.tv_order_count))
            gone(logisticsFragment.requireView().findViewById(R.id.iv_count))
            gone(logisticsFragment.requireView().findViewById(R.id.iv_location))
            logisticsFragment.requireView().findViewById<TextView>(R.id.tv_start).isEnabled = false
            logisticsFragment.requireView().findViewById<TextView>(R.id.tv_receiver).isEnabled = false
            logisticsFragment.requireView().findViewById<TextView>(R.id.tv_type).isEnabled = false
            // Only type 4 shows the fast-delivery group, which matches the checkbox that the
            // user-info step reads for the extra fee.
            if (logisticsFragment.type == 4) {
                visible(logisticsFragment.requireView().findViewById(R.id.group_fast))
            }
            logisticsFragment.mainActivity.updateTitleVisibility(false, true)
            logisticsFragment.mainActivity.updateLogisticsTitle(true)
            logisticsFragment.mainActivity.updateTabVisibility(false)
            logisticsFragment.aMap.uiSettings.isScrollGesturesEnabled = false
            // A goodsType of 1 takes the ordinary price and any other value the precious price;
            // this orderMoney is what the pay dialog later charges.
            logisticsFragment.orderMoney = priceData.optDouble(if (logisticsFragment.goodsType == 1) "ordinary" else "precious")
            // The first four characters, the label before ¥, get textColor at size 14; for example
            // a price of 12.5 shows as 物流费用¥12.50.
            logisticsFragment.requireView().findViewById<TextView>(R.id.tv_price).text = SpanBuilder("物流费用¥%.2f".format(logisticsFragment.orderMoney)).color(logisticsFragment.activity!!, 0, 4, R.color.textColor).size(0, 4, 14).build()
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
            logisticsFragment.myToast("获取支付金额失败")
        }
    }
}
