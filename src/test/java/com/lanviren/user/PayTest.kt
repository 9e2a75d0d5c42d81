/*
 * Top-level helpers here are used across the tests: shown and press read and click views by id,
 * num reads an int field, and tripOrder adds an order with fixed trip fields followed by the given
 * key-value pairs. PayTest opens OrderDetailActivity for one seeded order and drives its pay
 * dialog. It covers balance, coupon, Alipay and WeChat payment, then rating, the red envelope, and
 * a cancel fee. The order's state codes and the user's balance are asserted after each step.
 */
package com.lanviren.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lanviren.stub.State
import com.lanviren.stub.State.obj
import com.lanviren.user.ui.trip.ChooseCouponActivity
import com.lanviren.user.ui.trip.OrderDetailActivity
import com.lanviren.user.utils.pay.PayListener
import com.lanviren.user.utils.pay.PayUtil
import com.lanviren.user.views.RatingBar
import com.lanviren.user.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

fun Activity.shown(id: Int) = findViewById<TextView>(id).text.toString()
fun Activity.press(id: Int) = findViewById<View>(id).performClick()
fun JsonObject.num(k: String) = get(k).asInt
/**
 * The kv pairs are added after the fixed trip fields. The returned object is the one st.addOrder
 * gives back, and tests read orderId from it and watch its state.
 */
fun tripOrder(st: State, u: State.User, vararg kv: Any): JsonObject = st.addOrder(u, obj("startAddress", "柳州站", "endAddress", "五星街",
    "travelTime", "06月01日 08:00", "orderTime", "2025-06-01 08:00", "driverId", 9, "driverName", "王师傅", "licensePlate", "桂B12345", *kv))

/** After the trip: paying (balance, coupon, Alipay, WeChat), rating, red envelope, cancel fee. */
class PayTest : AppTestBase() {

    // The screen's id and type extras come from the order's orderId and orderType fields.
    private fun detail(o: JsonObject) = Robolectric.buildActivity(OrderDetailActivity::class.java,
        intentOf<OrderDetailActivity>("id" to o.num("orderId"), "type" to o.num("orderType"))).setup().get()

    /** Opens the pay dialog once the order and balance have loaded; returns its view. */
    private fun payDialog(a: OrderDetailActivity): View {
        // For a state 12 order the wait does not require a balance argument on the pay dialog; for
        // other states it waits until one is present.
        waitUntil { a.shown(R.id.tv_action) == "立即支付" && (a.order?.state == 12 || a.mPayDialog.arguments?.containsKey("balance") == true) }
        a.press(R.id.tv_action)
        idle()
        return dialog(a, "pay")!!.requireView()
    }

    @Test
    fun balancePayThenRatingWithLabelsAndRedEnvelope() {
        val u = login().apply { balance = 100.0 }
        // Paying 30 from a balance of 100 leaves 70 and moves the order to state 8.
        val o = tripOrder(state, u, "orderType", 2, "state", 7, "orderMoney", 30.0)
        val a = detail(o)
        payDialog(a).apply { findViewById<View>(R.id.rb_balance).performClick(); findViewById<View>(R.id.tv_action).performClick() }
        waitUntil { a.shown(R.id.tv_action) == "匿名评价" }
        assertEquals(70.0, u.balance, 0.001)
        assertEquals(8, o.num("state"))
        val labels = a.findViewById<ViewGroup>(R.id.fl_label)
        // Clicking the third star, index 2, gives score 3 and must show 12 labels.
        a.findViewById<RatingBar>(R.id.rating).getChildAt(2).performClick()
        assertEquals(12, labels.childCount)
        (labels.getChildAt(0) as CheckBox).isChecked = true
        (labels.getChildAt(2) as CheckBox).isChecked = true
        a.press(R.id.tv_action)
        waitUntil { o.num("state") == 9 && a.order?.state == 9 }
        assertEquals(3, o.num("orderScore"))
        assertEquals("道路不熟,车辆肮脏", o.get("evaluate").asString)
        // After rating, the stars stop responding to clicks and the checked labels are disabled.
        assertFalse(a.findViewById<RatingBar>(R.id.rating).clickable)
        assertTrue((labels.getChildAt(2) as CheckBox).run { isChecked && !isEnabled })
        waitUntil { dialog(a, "red") != null }
        dialog(a, "red")!!.requireView().findViewById<View>(R.id.tv_tip_ok).performClick()
        idle()
        dialog(a, "share")!!.requireView().findViewById<View>(R.id.tv_share_wx).performClick()
        // Sharing from the red envelope adds 2 to the balance, from 70 to 72.
        waitUntil { u.balance == 72.0 }
    }

    @Test
    fun couponLowersTheAmountAndTooLowBalanceIsRefused() {
        val u = login().apply { balance = 25.0 }
        // Coupon 501 takes 10 off orders of at least 20, with userType 0. Coupon 502 has userType
        // 4 and is not offered on this type 1 order, hence 1张可用.
        u.coupons.add(obj("id", 501, "money", 10.0, "fullMoney", 20.0, "name", "立减券", "state", 0, "userType", 0))
        u.coupons.add(obj("id", 502, "money", 20.0, "fullMoney", 0.0, "name", "物流券", "state", 0, "userType", 4))
        val o = tripOrder(state, u, "orderType", 1, "state", 7, "orderMoney", 30.0)
        val a = detail(o)
        val d = payDialog(a)
        assertEquals("1张可用", (d.findViewById<TextView>(R.id.tv_coupon)).text.toString())
        d.findViewById<View>(R.id.rb_balance).performClick()
        d.findViewById<View>(R.id.tv_action).performClick()
        // A balance of 25 is below the 30 order, so balance payment is refused.
        assertEquals("余额不足，请选择其他支付方式", ShadowToast.getTextOfLatestToast())
        d.findViewById<View>(R.id.tv_coupon).performClick()
        val req = shadowOf(a).nextStartedActivityForResult
        val coupons = Robolectric.buildActivity(ChooseCouponActivity::class.java, req.intent).setup().get()
        val rv = coupons.findViewById<ViewGroup>(R.id.lv_coupon).getChildAt(0) as RecyclerView
        waitUntil { rv.adapter!!.itemCount == 1 && rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val result = shadowOf(coupons).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(coupons).resultCode)
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, result)
        idle()
        // The coupon lowers 30 to 20. Paying then leaves 25 minus 20, which is 5, and marks the
        // coupon used, state 1.
        assertEquals("¥20.00", d.findViewById<TextView>(R.id.tv_money).text.toString())
        d.findViewById<View>(R.id.tv_action).performClick()
        waitUntil { o.num("state") == 8 }
        assertEquals(5.0, u.balance, 0.001)
        assertEquals(1, u.coupons[0].num("state"))
    }

    @Test
    fun alipayAndWechatStayUnpaid() {
        val u = login()
        val o = tripOrder(state, u, "orderType", 2, "state", 7, "orderMoney", 30.0)
        val a = detail(o)
        var cancelled = false
        val listener = object : PayListener {
            override fun onPaySuccess() {}
            override fun onPayCancel() { cancelled = true }
        }
        PayUtil.addPayListener(listener)
        // With the preset way, pressing pay must end in onPayCancel, and the order stays in state
        // 7.
        payDialog(a).findViewById<View>(R.id.tv_action).performClick() // Alipay is the preset way
        waitUntil { cancelled }
        PayUtil.removePayListener(listener)
        // The dialog is shown again under the same "pay" tag so the WeChat option can be chosen.
        a.mPayDialog.show(a.supportFragmentManager, "pay")
        idle()
        dialog(a, "pay")!!.requireView().apply { findViewById<View>(R.id.rb_wx).performClick(); findViewById<View>(R.id.tv_action).performClick() }
        var wx: Intent? = null
        // The started intent is kept while waiting, so the WeChat entry screen can be built from
        // it.
        waitUntil { nextStarted()?.also { wx = it }?.component?.className == WXPayEntryActivity::class.java.name }
        Robolectric.buildActivity(WXPayEntryActivity::class.java, wx).setup()
        idle(500)
        // After the WeChat entry screen runs, the order must still be unpaid in state 7, with the
        // pay button still showing.
        assertEquals(7, o.num("state"))
        assertEquals("立即支付", a.shown(R.id.tv_action))
        // Coming back to the detail screen must bring up the 支付失败 toast.
        comeBackTo(a)
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付失败" }
    }

    @Test
    fun cancelFeePaidFromBalance() {
        val u = login().apply { balance = 8.0 }
        // State 12 marks a cancel fee of 5. No coupon is offered, 8 minus 5 leaves 3, and the
        // order moves to state 10 with the action hidden.
        val o = tripOrder(state, u, "orderType", 2, "state", 12, "cancelPayMoney", 5.0, "cancelId", 77)
        val a = detail(o)
        val d = payDialog(a)
        assertEquals(View.GONE, d.findViewById<View>(R.id.tv_coupon).visibility)
        d.findViewById<View>(R.id.rb_balance).performClick()
        d.findViewById<View>(R.id.tv_action).performClick()
        waitUntil { o.num("state") == 10 && a.findViewById<View>(R.id.tv_action).visibility == View.GONE }
        assertEquals(3.0, u.balance, 0.001)
    }
}
