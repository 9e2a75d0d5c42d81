/*
 * Loads one order by the "id" and "type" extras and fills a read-only cancelled-order page with
 * its time, addresses, driver line and cancel fee. The loading dialog opens before the request and
 * closes on both success and error. A null order leaves the page blank.
 */
package com.lanviren.user.ui.trip

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Order
import com.lanviren.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_order_cancel_detail.*

/**
 * A cancelled order ("id", "type") and the cancel fee paid for it.
 */
class OrderCancelDetailActivity : TransparentStatusBarActivity() {
    private val id by lazy { intent.getIntExtra("id", 0) }
    private val type by lazy { intent.getIntExtra("type", 0) }

    override fun setContentView() = R.layout.activity_order_cancel_detail

    override fun initView() {
        setTitle("已取消")
        showDialog()
        HttpManager.queryOrderInfo(id, type).defaultScheduler().subscribe(object : ResultDataSubscriber<Order>(this) {
            override fun isShowToast() = true
            override fun onSuccess(msg: String?, data: Order?) {
                dismissDialog()
                data ?: return
                tv_time.text = data.travelTime
                tv_start.text = data.startAddress
                tv_end.text = data.endAddress
                // With driverId 0 the driver line is hidden. Any other id shows the driver name, a
                // space, then the plate.
                if (data.driverId == 0) tv_driver.gone() else tv_driver.text = "${data.driverName} ${data.licensePlate}"
                // %.2f rounds to two decimals, so 12.5 shows as ¥12.50.
                tv_money.text = String.format("¥%.2f", data.cancelPayMoney)
                // A fee of exactly 0, or any negative value, picks the no-payment note. Only a fee
                // above zero shows the note about cancelling after a driver took the order.
                tv_tip.text = if (data.cancelPayMoney > 0) "注：司机已接单后用户取消订单费用" else "本次取消无需支付费用"
            }

            override fun onError(code: Int, msg: String) {
                dismissDialog()
                super.onError(code, msg)
            }
        })
    }

    override fun initClick() {
    }
}
