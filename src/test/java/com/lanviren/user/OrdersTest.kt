/*
 * Opens OrderActivity with a type extra and reaches each list page through the TripOrderFragment
 * whose type argument matches. The page's RecyclerView is the first child of lvList, and the
 * footer is the second child of the RecyclerView's parent. Orders are seeded with tripOrder into
 * the state for the logged-in user. Rows are scrolled into view and waited on until bound before
 * any click. The tests check the screens started, the dialogs tagged "pay" and "cancel", and the
 * state and balance changes written back to the seeded JsonObjects.
 */
package com.lanviren.user

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.lanviren.user.ui.crosscity.PayCrossActivity
import com.lanviren.user.ui.crosscity.PaySuccessActivity
import com.lanviren.user.ui.mine.OrderActivity
import com.lanviren.user.ui.mine.TripOrderFragment
import com.lanviren.user.ui.trip.OrderCancelDetailActivity
import com.lanviren.user.ui.trip.OrderDetailActivity
import com.lanviren.user.ui.trip.OrderDetailWithMapActivity
import com.lanviren.user.ui.trip.TripActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

/** My orders: the lists by type, row taps, paying and cancelling from a list, cross-city payment. */
class OrdersTest : AppTestBase() {

    /**
     * The type extra picks the opening tab; for example, type 4 puts the pager on item 3.
     */
    private fun orders(type: Int) = Robolectric.buildActivity(OrderActivity::class.java, intentOf<OrderActivity>("type" to type)).setup().get()

    /** The RecyclerView of the list page of this TripOrderFragment type. */
    private fun list(a: OrderActivity, type: Int): RecyclerView = a.supportFragmentManager.fragments.filterIsInstance<TripOrderFragment>()
        .first { it.arguments?.getInt("type") == type }.requireView().findViewById<ViewGroup>(R.id.lvList).getChildAt(0) as RecyclerView

    /**
     * A position has no view holder until it is laid out, so the row is scrolled to and waited for
     * first.
     */
    private fun row(rv: RecyclerView, i: Int): View {
        rv.scrollToPosition(i)
        waitUntil { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun tapOpens(rv: RecyclerView, i: Int, screen: Class<*>) {
        row(rv, i).performClick()
        assertEquals(screen.name, nextStarted()?.component?.className)
    }

    @Test
    fun tripListPagesAndRowsOpenByState() {
        val u = login()
        // i % 2 alternates types 2 and 1, all in state 9. With the four type 2 orders below, 25
        // orders are of type 1 or 2; the type 3 order is not in this list.
        for (i in 1..21) tripOrder(state, u, "orderType", 1 + i % 2, "state", 9)
        tripOrder(state, u, "orderType", 3, "state", 7)
        for (s in listOf(3, 9, 10, 7)) tripOrder(state, u, "orderType", 2, "state", s)
        val a = orders(1)
        val rv = list(a, 1)
        // The first page holds 20 of the 25 orders.
        waitUntil { rv.adapter!!.itemCount == 20 }
        tapOpens(rv, 0, OrderDetailActivity::class.java)
        tapOpens(rv, 1, OrderCancelDetailActivity::class.java)
        tapOpens(rv, 2, OrderDetailWithMapActivity::class.java)
        // The first four rows are expected to open four different screens, one for each state of
        // the orders added last.
        tapOpens(rv, 3, TripActivity::class.java)
        // A very large scroll reaches the end and loads the next page, 20 plus 5, which makes 25.
        rv.scrollBy(0, 100000)
        waitUntil { rv.adapter!!.itemCount == 25 }
        val footer = (rv.parent as ViewGroup).getChildAt(1) as TextView
        // The scroll repeats inside the wait until the footer reports there is no more.
        waitUntil { rv.scrollBy(0, 2000); footer.text == "没有更多" }
        // Type 2 opens with a page whose type argument is 3, holding the one cross-city order;
        // that state 7 row opens PayCrossActivity.
        val cross = list(orders(2), 3)
        waitUntil { cross.adapter!!.itemCount == 1 }
        tapOpens(cross, 0, PayCrossActivity::class.java)
    }

    @Test
    fun logisticsTabByType4PaysAndCancels() {
        val u = login().apply { balance = 50.0 }
        // The pays and the cancel below show the expected order of rows: row 0 is the unpaid
        // order, row 1 the difference order and row 2 this state 1 order.
        val cancel = tripOrder(state, u, "orderType", 4, "state", 1, "orderMoney", 12.0)
        val spread = tripOrder(state, u, "orderType", 5, "state", 8, "orderMoney", 40.0, "differenceMoney", 6.0)
        val unpaid = tripOrder(state, u, "orderType", 4, "state", 7, "orderMoney", 20.0)
        val a = orders(4)
        // Opening with type 4 puts the pager on its fourth page, item 3.
        assertEquals(3, a.findViewById<ViewPager>(R.id.view_pager).currentItem)
        val rv = list(a, 4)
        waitUntil { rv.adapter!!.itemCount == 3 }
        fun pay(i: Int) {
            row(rv, i).findViewById<View>(R.id.tv_pay).performClick()
            waitUntil { dialog(a, "pay")?.view != null }
            dialog(a, "pay")!!.requireView().apply { findViewById<View>(R.id.rb_balance).performClick(); findViewById<View>(R.id.tv_action).performClick() }
        }
        pay(0)
        waitUntil { unpaid.get("state").asInt == 1 }
        // 50 minus the 20 order leaves 30, and the order moves to state 1.
        assertEquals(30.0, u.balance, 0.001)
        waitUntil { (row(rv, 0).findViewById<View>(R.id.tv_pay)).visibility == View.GONE }
        // A state 8 order with differenceMoney offers 支付差价. Paying it charges 6, so 30 becomes 24,
        // and the order moves to state 6.
        assertEquals("支付差价", row(rv, 1).findViewById<TextView>(R.id.tv_pay).text.toString())
        pay(1)
        waitUntil { spread.get("state").asInt == 6 }
        assertEquals(24.0, u.balance, 0.001)
        waitUntil { dialog(a, "pay") == null && !(rv.parent as SwipeRefreshRecyclerLayout).isRefreshing } // reloaded after the pay
        row(rv, 2).findViewById<View>(R.id.tv_cancel).performClick()
        idle()
        // Confirming the cancel dialog moves the state 1 order to 10, and its row must then read
        // 已取消.
        dialog(a, "cancel")!!.requireView().findViewById<View>(R.id.tv_tip_ok).performClick()
        waitUntil { cancel.get("state").asInt == 10 && row(rv, 2).findViewById<TextView>(R.id.tv_state).text == "已取消" }
    }

    @Test
    fun charterCancelFromRow() {
        val u = login()
        // A type 6 order shows in the list with type argument 5 under OrderActivity type 3. Its
        // tv_delete cancels it, and the cancel moves it to state 3.
        val o = tripOrder(state, u, "orderType", 6, "state", 1, "time", "2025-06-01 08:00", "carTime", 2, "serverCarModel", "七座商务")
        val a = orders(3)
        val rv = list(a, 5)
        waitUntil { rv.adapter!!.itemCount == 1 }
        row(rv, 0).findViewById<View>(R.id.tv_delete).performClick()
        idle()
        dialog(a, "cancel")!!.requireView().findViewById<View>(R.id.tv_tip_ok).performClick()
        waitUntil { o.get("state").asInt == 3 && row(rv, 0).findViewById<TextView>(R.id.tv_car_state).text == "已取消" }
    }

    @Test
    fun crossCityPaymentToSuccessAndCancel() {
        val u = login().apply { balance = 100.0 }
        // insertTime is set to now, so the payment countdown runs and tv_timer starts with 支付剩余.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        val extra = arrayOf<Any>("orderType", 3, "state", 7, "orderMoney", 45.0, "insertTime", now, "lineShiftTime", "08:00", "peopleNumber", 1, "seatNumber", "2")
        val o = tripOrder(state, u, *extra)
        // A second order with the same fields is used for the cancel part.
        val other = tripOrder(state, u, *extra)
        val a = Robolectric.buildActivity(PayCrossActivity::class.java, intentOf<PayCrossActivity>("id" to o.get("orderId").asInt)).setup().get()
        waitUntil { a.shown(R.id.tv_timer).startsWith("支付剩余") }
        idle(500)
        a.press(R.id.tv_action)
        idle()
        dialog(a, "pay")!!.requireView().apply {
            // Offline payment is hidden in this pay dialog.
            assertEquals(View.GONE, findViewById<View>(R.id.rb_offline).visibility)
            findViewById<View>(R.id.rb_balance).performClick(); findViewById<View>(R.id.tv_action).performClick()
        }
        waitUntil { a.isFinishing }
        assertEquals(2, o.get("state").asInt)
        // 100 minus 45 leaves 55, and the paid order moves to state 2.
        assertEquals(55.0, u.balance, 0.001)
        val next = nextStarted()!!
        assertEquals(PaySuccessActivity::class.java.name, next.component?.className)
        // The success screen, built from the started intent, must show the 45.00 amount.
        assertEquals("¥45.00", Robolectric.buildActivity(PaySuccessActivity::class.java, next).setup().get().shown(R.id.tv_money))
        val b = Robolectric.buildActivity(PayCrossActivity::class.java, intentOf<PayCrossActivity>("id" to other.get("orderId").asInt)).setup().get()
        // The cancel button is pressed only after the order has loaded.
        waitUntil { b.order != null }
        b.press(R.id.tv_cancel)
        idle()
        dialog(b, "cancel")!!.requireView().findViewById<View>(R.id.tv_tip_ok).performClick()
        waitUntil { b.isFinishing }
        // A confirmed cancel sets state 10 and finishes with RESULT_OK.
        assertEquals(10, other.get("state").asInt)
        assertEquals(Activity.RESULT_OK, shadowOf(b).resultCode)
    }
}
