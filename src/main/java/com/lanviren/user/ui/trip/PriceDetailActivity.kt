/*
 * Shows a fare breakdown for the single Order passed in the launching intent under the extra
 * "order". initView sets the screen title and a total, then appends one row per nonzero charge to
 * the ll_detail container, inflating each row from item_price_detail. Which charges are checked
 * depends on orderType: type 2 lists a trip fare plus extras, and every other type lists metered
 * parts plus extras. Deductions are stored as amounts and shown with a leading minus sign. No
 * click handling is set up, so the screen only displays data.
 */
package com.lanviren.user.ui.trip

import android.widget.LinearLayout
import android.widget.TextView
import com.lanviren.user.R
import com.lanviren.user.network.entity.Order
import com.lanviren.user.ui.TransparentStatusBarActivity

class PriceDetailActivity : TransparentStatusBarActivity() {

    /**
     * Lazy, so the intent extra is first read when initView touches order, not at construction.
     */
    private val order by lazy {
        intent.getParcelableExtra<Order>("order")
    }

    /**
     * Returns the layout resource for the base class to use as this screen's content.
     */
    override fun setContentView() = R.layout.activity_price_detail

    override fun initClick() {
    }

    override fun initView() {
        title = "费用明细"
        // A state of exactly 7 shows orderMoney, and any other state shows payMoney. Both are
        // rounded to two decimals after the yuan sign, so 23.456 shows as ¥23.46. String.format
        // uses the device's default locale, so the decimal separator can differ between devices.
        findViewById<TextView>(R.id.tv_total).text = String.format("¥%.2f", if (order.state == 7) order.orderMoney else order.payMoney)
        // Only orderType 2 takes this branch. Every other value, including unexpected ones, falls
        // through to the metered breakdown in the else branch.
        if (order.orderType == 2) {
            // A row is added only when its amount is not exactly 0.0, so negative amounts still
            // appear. Rows show in the order of these checks, so moving a block changes the
            // on-screen order.
            if (order.travelMoney != 0.0) {
                // With a null parent, the row's XML root layout params are not applied, and
                // addView gives it the container's default params instead.
                val inflate = layoutInflater.inflate(R.layout.item_price_detail, null)
                inflate.findViewById<TextView>(R.id.tv_name).text = "打车费"
                inflate.findViewById<TextView>(R.id.tv_price).text = String.format("%.2f元", order.travelMoney)
                findViewById<LinearLayout>(R.id.ll_detail).addView(inflate)
            }
            if (order.roadTollMoney != 0.0) {
                val inflate = layoutInflater.inflate(R.layout.item_price_detail, null)
                inflate.findViewById<TextView>(R.id.tv_name).text = "过路费"
                inflate.findViewById<TextView>(R.id.tv_price).text = String.format("%.2f元", order.roadTollMoney)
                findViewById<LinearLayout>(R.id.ll_detail).addView(inflate)
            }
            if (order.parkMoney != 0.0) {
                val inflate = layoutInflater.inflate(R.layout.item_price_detail, null)
                inflate.findViewById<TextView>(R.id.tv_name).text = "停车费"
                inflate.findViewById<TextView>(R.id.tv_price).text = String.format("%.2f元", order.parkMoney)
                findViewById<LinearLayout>(R.id.ll_detail).addView(inflate)
            }
            if (order.tipMoney != 0.0) {
                val inflate = layoutInflater.inflate(R.layout.item_price_detail, null)
                inflate.findViewById<TextView>(R.id.tv_name).text = "小费"
                inflate.findViewById<TextView>(R.id.tv_price).text = String.format("%.2f元", order.tipMoney)
                findViewById<LinearLayout>(R.id.ll_detail).addView(inflate)
            }
            // The stored discount is positive, and the minus comes from the format string, so 5.0
            // shows as -5.00元. The two rows after this one follow the same rule.
            if (order.discountMoney != 0.0) {
                val inflate = layoutInflater.inflate(R.layout.item_price_detail, null)
                inflate.findViewById<TextView>(R.id.tv_name).text = "折扣"
                inflate.findViewById<TextView>(R.id.tv_price).text = String.format("-%.2f元", order.discountMoney)
                findViewById<LinearLayout>(R.id.ll_detail).addView(inflate)
            }
            if (order.couponMoney != 0.0) {
                val inflate = layoutInflater.inflate(R.layout.item_price_detail, null)
                inflate.findViewById<TextView>(R.id.tv_name).text = "优惠券"
                inflate.findViewById<TextView>(R.id.tv_price).text = String.format("-%.2f元", order.couponMoney)
                findViewById<LinearLayout>(R.id.ll_detail).addView(inflate)
            }
            if (order.redPacketMoney != 0.0) {
                val inflate = layoutInflater.inflate(R.layout.item_price_detail, null)
                inflate.findViewById<TextView>(R.id.tv_name).text = "打车红包抵扣"
                inflate.findViewById<TextView>(R.id.tv_price).text = String.format("-%.2f元", order.redPacketMoney)
                findViewById<LinearLayout>(R.id.ll_detail).addView(inflate)
            }
        } else {
            // Metered rows put the quantity inside the label, so a startMileage of 3.0 gives a
            // label containing (3.00), next to the startMoney price.
            if (order.startMoney != 0.0) {
                val inflate = layoutInflater.inflate(R.layout.item_price_detail, null)
                inflate.findViewById<TextView>(R.id.tv_name).text = String.format("起步价（%.2f）公里", order.startMileage)
                inflate.findViewById<TextView>(R.id.tv_price).text = String.format("%.2f元", order.startMoney)
                findViewById<LinearLayout>(R.id.ll_detail).addView(inflate)
            }
            if (order.durationMoney != 0.0) {
                val inflate = layoutInflater.inflate(R.layout.item_price_detail, null)
                // The %d format needs duration to be an integral value, unlike the %.2f labels
                // around it.
                inflate.findViewById<TextView>(R.id.tv_name).text = String.format("时长费（%d）分", order.duration)
                inflate.findViewById<TextView>(R.id.tv_price).text = String.format("%.2f元", order.durationMoney)
                findViewById<LinearLayout>(R.id.ll_detail).addView(inflate)
            }
            if (order.mileageMoney != 0.0) {
                val inflate = layoutInflater.inflate(R.layout.item_price_detail, null)
                inflate.findViewById<TextView>(R.id.tv_name).text = String.format("里程费（%.2f）公里", order.mileage)
                inflate.findViewById<TextView>(R.id.tv_price).text = String.format("%.2f元", order.mileageMoney)
                findViewById<LinearLayout>(R.id.ll_detail).addView(inflate)
            }
            if (order.longDistanceMoney != 0.0) {
                val inflate = layoutInflater.inflate(R.layout.item_price_detail, null)
                inflate.findViewById<TextView>(R.id.tv_name).text = String.format("远途费（%.2f）公里", order.longDistance)
                inflate.findViewById<TextView>(R.id.tv_price).text = String.format("%.2f元", order.longDistanceMoney)
                findViewById<LinearLayout>(R.id.ll_detail).addView(inflate)
            }
            if (order.waitMoney != 0.0) {
                val inflate = layoutInflater.inflate(R.layout.item_price_detail, null)
                // toInt truncates toward zero, so a wait of 4.9 shows as 4 minutes while waitMoney
                // is still shown in full.
                inflate.findViewById<TextView>(R.id.tv_name).text = String.format("等待费（%d）分钟", order.wait.toInt())
                inflate.findViewById<TextView>(R.id.tv_price).text = String.format("%.2f元", order.waitMoney)
                findViewById<LinearLayout>(R.id.ll_detail).addView(inflate)
            }
            // Road toll and parking use the same labels and formats as in the type 2 branch.
            if (order.roadTollMoney != 0.0) {
                val inflate = layoutInflater.inflate(R.layout.item_price_detail, null)
                inflate.findViewById<TextView>(R.id.tv_name).text = "过路费"
                inflate.findViewById<TextView>(R.id.tv_price).text = String.format("%.2f元", order.roadTollMoney)
                findViewById<LinearLayout>(R.id.ll_detail).addView(inflate)
            }
            if (order.parkMoney != 0.0) {
                val inflate = layoutInflater.inflate(R.layout.item_price_detail, null)
                inflate.findViewById<TextView>(R.id.tv_name).text = "停车费"
                inflate.findViewById<TextView>(R.id.tv_price).text = String.format("%.2f元", order.parkMoney)
                findViewById<LinearLayout>(R.id.ll_detail).addView(inflate)
            }
            // This is the same redPacketMoney field as in type 2, but with a shorter label. Here
            // deductions run red packet, coupon, discount, the reverse of the type 2 order.
            if (order.redPacketMoney != 0.0) {
                val inflate = layoutInflater.inflate(R.layout.item_price_detail, null)
                inflate.findViewById<TextView>(R.id.tv_name).text = "红包抵扣"
                inflate.findViewById<TextView>(R.id.tv_price).text = String.format("-%.2f元", order.redPacketMoney)
                findViewById<LinearLayout>(R.id.ll_detail).addView(inflate)
            }
            if (order.couponMoney != 0.0) {
                val inflate = layoutInflater.inflate(R.layout.item_price_detail, null)
                inflate.findViewById<TextView>(R.id.tv_name).text = "优惠券"
                inflate.findViewById<TextView>(R.id.tv_price).text = String.format("-%.2f元", order.couponMoney)
                findViewById<LinearLayout>(R.id.ll_detail).addView(inflate)
            }
            // Here the same discountMoney field is labelled as an activity discount rather than a
            // plain discount.
            if (order.discountMoney != 0.0) {
                val inflate = layoutInflater.inflate(R.layout.item_price_detail, null)
                inflate.findViewById<TextView>(R.id.tv_name).text = "活动折扣"
                inflate.findViewById<TextView>(R.id.tv_price).text = String.format("-%.2f元", order.discountMoney)
                findViewById<LinearLayout>(R.id.ll_detail).addView(inflate)
            }
        }
    }
}
