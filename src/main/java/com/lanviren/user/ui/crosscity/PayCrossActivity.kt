/*
 * Shows the payment screen for an unpaid order. On start it loads the order by id, fills in the
 * trip details, then fetches the balance and coupon to set up the pay dialog, and starts a
 * countdown to the order's 30-minute expiry. The action button opens the dialog once the order has
 * loaded, and the chosen way goes to pay: way 3 succeeds at once, way 2 calls PayUtil.aliPay, and
 * way 1 opens WXPayEntryActivity and re-checks the order state in onResume. Every request handles
 * error code 600 by clearing the stored login keys and going to login.
 */
package com.lanviren.user.ui.crosscity

import android.app.Activity
import android.os.CountDownTimer
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optDouble
import cn.sinata.xldutils.utils.optInt
import cn.sinata.xldutils.utils.parserTime
import com.lanviren.user.R
import com.lanviren.user.dialog.PayDialog
import com.lanviren.user.dialog.TipDialog
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Order
import com.lanviren.user.network.entity.OrderPayBean
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.lanviren.user.utils.pay.PayListener
import com.lanviren.user.utils.pay.PayUtil
import com.lanviren.user.wxapi.WXPayEntryActivity
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_pay_cross.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * Implements PayListener so PayUtil can report results. It is registered in initView and removed
 * in onDestroy.
 */
class PayCrossActivity : TransparentStatusBarActivity(), PayListener {

    /**
     * Order id from the launching intent, or 0 when absent. It is sent with type 3 on every
     * request here.
     */
    private val id: Int by lazy { intent.getIntExtra("id", 0) }
    var order: Order? = null
    /**
     * Created lazily so queryBalance can set its arguments before the first show. Those arguments
     * carry the amounts and ids the dialog works from.
     */
    private val mPayDialog: PayDialog by lazy {
        PayDialog().also {
            it.setCallback(object : PayDialog.Callback {
                // Closes the dialog after starting the request. The request itself runs in pay.
                override fun onOk(way: Int, couponId: Int) {
                    pay(way, couponId)
                    it.dismiss()
                }

                override fun onClose() {
                }

            })
        }
    }

    override fun initClick() {
        tv_action.onClick {
            // Ignores taps until getData has stored the order, so the dialog never opens before
            // queryBalance can be started.
            order ?: return@onClick
            mPayDialog.show(supportFragmentManager, "pay")
        }
        tv_cancel.onClick {
            TipDialog().apply {
                arguments = bundleOf("msg" to "您确定要取消该订单吗？", "ok" to "确定取消", "cancel" to "不取消")
                setCallback(object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        // Shows the loading dialog before the request starts. Both callbacks of
                        // cancelOrder dismiss it again.
                        showDialog()
                        cancelOrder()
                    }

                    override fun onCancel() {
                    }

                })
                show(supportFragmentManager, "cancel")
            }
        }
    }

    fun cancelOrder() {
        HttpManager.cancelOrder(id, 3)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    myToast("取消成功")
                    // RESULT_OK lets the caller know the order changed before this screen closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        // Removes token, userId and noPhone in one edit, so the next screen starts
                        // logged out. The same block repeats in every request.
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else
                        super.onError(code, msg)
                    dismissDialog()

                }
            })
    }

    override fun initView() {
        setTitle("支付费用")
        showDialog()
        getData()
        // Registers before any payment can start, so a result from PayUtil.aliPay has a listener
        // to reach.
        PayUtil.addPayListener(this)
        PayUtil.initWeChatPay(this, "YOUR_WECHAT_APP_ID")
    }

    private fun getData() {
        HttpManager.queryOrderInfo(id, 3)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Order>(this) {
                override fun onSuccess(msg: String?, data: Order?) {
                    data?.let {
                        order = it
                        showDialog()
                        // Started only after the order is stored, because queryBalance reads
                        // order!!.orderMoney.
                        queryBalance()
                        tv_start.text = it.startAddress
                        tv_end.text = it.endAddress
                        // Needs travelTime to be at least six characters long, since substring(0,
                        // 6) throws on anything shorter.
                        tv_time.text = "${it.travelTime.substring(0, 6)} ${it.lineShiftTime}出发"
                        // Every comma in the formatted text becomes a seat separator. For example,
                        // 2 people with seatNumber "3,4" gives "2人乘车：3号，4号座位".
                        tv_count.text = String.format("%d人乘车：%s号座位", it.peopleNumber, it.seatNumber).replace(",", "号，")
                        tv_driver.text = "${it.driverName}-${it.licensePlate}"
                        tv_remark.isGone = it.remark.isEmpty()
                        if (it.remark.isNotEmpty()) tv_remark.text = it.remark
                        // Runs after order is set, because startTimer reads order!!.insertTime.
                        startTimer()
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else
                        super.onError(code, msg)
                    dismissDialog()

                }
            })
    }

    /**
     * Kept so onDestroy can cancel it. This stops a later tick or finish from reaching a destroyed
     * activity.
     */
    private var timer: CountDownTimer? = null
    // An unpaid order expires 30 minutes after it was created
    fun startTimer() {
        // For example, an order created 10 minutes ago gives 1,800,000 − 600,000 = 1,200,000 ms
        // left.
        val time = (parserTime(order!!.insertTime) + 30 * 60 * 1000L) - System.currentTimeMillis()
        // An order that has already expired closes the screen without starting a timer.
        if (time <= 0) {
            myToast("订单已失效，请重新下单")
            finish()
            return
        }
        timer = object : CountDownTimer(time, 1000) {
            override fun onFinish() {
                myToast("订单已失效，请重新下单")
                finish()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Splits the remaining time into minutes and zero-padded seconds. For example,
                // 125,000 ms becomes 2分05秒. Characters 0 to 5, the label, are colored with
                // textColor.
                tv_timer.text = SpanBuilder(String.format("支付剩余：%d分%02d秒", (millisUntilFinished / 1000 / 60), (millisUntilFinished / 1000 % 60))).color(this@PayCrossActivity, 0, 5, R.color.textColor).build()
            }

        }.start()
    }

    fun queryBalance() {
        HttpManager.queryBalance(id, 3)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    data?.let {
                        // Balance and coupon come from the response, and money and id come from
                        // the loaded order. The dialog reads these when it is shown.
                        mPayDialog.arguments = bundleOf("balance" to it.optDouble("balance"), "coupon" to it.optInt("coupon"), "money" to order!!.orderMoney, "id" to id, "type" to 3)
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else {
                        super.onError(code, msg)
                        myToast("余额获取失败")
                        // On failure the dialog still gets the order amount, but without balance
                        // or coupon, so payment can go ahead.
                        mPayDialog.arguments = bundleOf("money" to order!!.orderMoney, "id" to id, "type" to 3)
                    }
                    dismissDialog()
                }
            })
    }

    /**
     * way picks the branch in onSuccess: 3 completes at once, 2 uses data.orderString, and 1 hands
     * data to WXPayEntryActivity.
     */
    fun pay(way: Int, couponId: Int) {
        // A couponId of 0 means no coupon, so null is sent.
        HttpManager.payTaxiOrder(id, way, 3, if (couponId == 0) null else couponId)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<OrderPayBean>(this) {
                override fun onSuccess(msg: String?, data: OrderPayBean?) {
                    if (way == 3) {
                        onPaySuccess()
                    } else if (way == 2) {
                        PayUtil.aliPay(this@PayCrossActivity, data!!.orderString)
                    } else if (way == 1) {
                        // Set before leaving the screen so that onResume checks the order state
                        // when the user comes back.
                        isGotoWx = true
                        startActivity<WXPayEntryActivity>("type" to 1, "data" to data)
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else
                        super.onError(code, msg)
                    dismissDialog()

                }
            })
    }

    override fun onPayCancel() {

    }

    /**
     * Also reached from pay for way 3 and from onResume when the order state has changed. It
     * passes the cached order to PaySuccessActivity.
     */
    override fun onPaySuccess() {
        myToast("支付成功")
        startActivity<PaySuccessActivity>("order" to order)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun setContentView(): Int = R.layout.activity_pay_cross

    /**
     * Raised only by pay for way 1 and cleared in onResume, so the state check runs once per
     * WeChat attempt.
     */
    private var isGotoWx: Boolean = false

    override fun onResume() {
        super.onResume()
        if (isGotoWx) {
            isGotoWx = false
            HttpManager.queryOrderInfo(id, 3)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Order>(this) {
                    override fun onSuccess(msg: String?, data: Order?) {
                        // Compares the refreshed state with the one loaded by getData. No change
                        // is treated as a failed payment, and any change as success.
                        if (data?.state == order?.state) {
                            myToast("支付失败")
                        } else
                            onPaySuccess()
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        if (code == 600) {
                            super.onError(code, "您的身份已过期，请重新登录")
                            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                            gotoLogin()
                        } else
                            super.onError(code, msg)
                        dismissDialog()

                    }
                })
        }
    }

    /**
     * Cancels the countdown so its onFinish cannot call finish on an activity that is already
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        PayUtil.removePayListener(this)
        PayUtil.unregisterApp()
        timer?.cancel()
    }
}
