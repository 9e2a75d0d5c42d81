/*
 * Drives the 包车 tab of a one-module home against the stub server. A logged-out booking goes to
 * login. Each required choice is refused with its toast until made, and an invalid phone stops the
 * order before it reaches the server. A valid booking saves one order and opens my orders on the
 * charter page. The local helpers v, pick and book find the fragment's views, set a wheel in a
 * tagged dialog and confirm it, and check the toast after a booking tap.
 */
package com.lanviren.user

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lanviren.user.network.entity.Function
import com.lanviren.user.ui.charter.CharterFragment
import com.lanviren.user.ui.login.LoginActivity
import com.lanviren.user.ui.mine.OrderActivity
import com.lanviren.user.ui.mine.TripOrderFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** 包车 booking from its tab to the charter list of my orders; missing and invalid fields refused. */
class CharterTest : AppTestBase() {
    @Test
    fun bookingFromTheTabToTheCharterList() {
        agree()
        val home = openHome(Function(6, "包车"))
        val page = home.fragments[0] as CharterFragment
        fun v(id: Int) = page.requireView().findViewById<TextView>(id)
        // The time dialog uses its own wheel and OK ids, so they are parameters with the common
        // ones as defaults.
        fun pick(id: Int, tag: String, i: Int, wheel: Int = R.id.np_wheel, ok: Int = R.id.tv_wheel_ok) {
            v(id).performClick()
            waitUntil { dialog(home, tag)?.view != null }
            dialog(home, tag)!!.requireView().apply { findViewById<NumberPicker>(wheel).value = i; findViewById<View>(ok).performClick() }
        }
        fun book(toast: String) = v(R.id.tv_action).performClick().also { assertEquals(toast, ShadowToast.getTextOfLatestToast()) }
        v(R.id.tv_action).performClick()
        // Logged out, the booking tap starts login instead of checking fields.
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
        login()
        book("请选择车型")
        pick(R.id.tv_model, "车型", 1)
        pick(R.id.tv_days, "包车天数", 1)
        book("请选择用车时间")
        pick(R.id.tv_time, "charterTime", 1, R.id.np_day, R.id.tv_time_ok)
        listOf(R.id.et_contact to "李四", R.id.et_phone to "1390000", R.id.et_people to "3", R.id.et_use to "商务接待")
            .forEach { (id, t) -> (v(id) as EditText).setText(t) }
        book("请输入正确的联系电话")
        // Nothing is sent to the server while the phone is invalid.
        assertTrue(state.orders.isEmpty())
        (v(R.id.et_phone) as EditText).setText("13900000002")
        v(R.id.tv_action).performClick()
        var i: android.content.Intent? = null
        waitUntil { i = nextStarted(); i?.component?.className == OrderActivity::class.java.name }
        assertEquals("预约成功，请等待平台确认", ShadowToast.getTextOfLatestToast())
        val o = state.orders.values.single()
        // Wheel index 1 on the days wheel gave carTime "2". The model pick gave 舒适型, and the
        // server stored orderType 6, state 1 and 1000.0.
        assertEquals(listOf("6", "1", "2", "舒适型", "1000.0"), listOf("orderType", "state", "carTime", "serverCarModel", "orderMoney").map { o[it].asString })
        val list = Robolectric.buildActivity(OrderActivity::class.java, i).setup().get()
        // OrderActivity opens on page index 2.
        assertEquals(2, list.findViewById<ViewPager>(R.id.view_pager).currentItem)
        // The charter list is the TripOrderFragment whose type argument is 5. Its RecyclerView is
        // the first child of lvList.
        val rv = list.supportFragmentManager.fragments.filterIsInstance<TripOrderFragment>().first { it.arguments?.getInt("type") == 5 }
            .requireView().findViewById<ViewGroup>(R.id.lvList).getChildAt(0) as RecyclerView
        waitUntil { rv.adapter?.itemCount == 1 }
    }
}
