/*
 * Fills a receipt screen once, in initView, from the Order passed as the "order" extra, and closes
 * on the action button. A missing extra leaves every field as the layout has it.
 */
package com.lanviren.user.ui.crosscity

import com.lanviren.user.R
import com.lanviren.user.network.entity.Order
import com.lanviren.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_pay_success.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Shown after a cross-city order ("order") is paid.
 */
class PaySuccessActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_pay_success

    override fun initView() {
        setTitle("支付成功")
        intent.getParcelableExtra<Order>("order")?.let {
            // %.2f rounds the amount to two places, so 12.5 shows as ¥12.50.
            tv_money.text = String.format("¥%.2f", it.orderMoney)
            tv_start.text = it.startAddress
            tv_end.text = it.endAddress
            tv_time.text = "${it.travelTime} ${it.lineShiftTime}出发"
            tv_driver.text = "${it.driverName}-${it.licensePlate}"
        }
    }

    override fun initClick() {
        tv_action.onClick { finish() }
    }
}
