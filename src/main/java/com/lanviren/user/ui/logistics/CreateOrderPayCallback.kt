/*
 * Routes the pay dialog's result back to the logistics screen: confirming pays for the new order
 * and dismisses the dialog, while closing cancels payment.
 */
package com.lanviren.user.ui.logistics

import cn.sinata.xldutils.utils.optInt
import com.lanviren.user.dialog.PayDialog

// 去支付回调
class CreateOrderPayCallback(private val payDialog: PayDialog,
                             private val subscriber: CreateOrderUserInfoSubscriber) : PayDialog.Callback {

    override fun onOk(way: Int, couponId: Int) {
        // If orderData is null the payment is sent with order id 0, and couponId is not passed on.
        subscriber.createOrder.logisticsFragment.pay(way, subscriber.orderData?.optInt("id") ?: 0)
        payDialog.dismiss()
    }

    override fun onClose() {
        subscriber.createOrder.logisticsFragment.onPayCancel()
    }

}
