/*
 * Opens MainActivity before each test on the two logistics modules, 4 and 5, at a fixed start
 * point. The geocoder is replaced so every reverse lookup returns two named places, and setup
 * waits until the page takes 柳州火车站 as its start. Helpers chain the flow: quote fills the receiver
 * dialog and picks goods type and count, wheel sets a NumberPicker in a tagged dialog and confirms
 * it, and agreement submits and answers the H5 agreement screen. The tests then follow quote,
 * pickup time, rush fee, agreement and pay, and assert on stored orders and balance.
 */
package com.lanviren.user

import android.app.Activity
import android.app.AlertDialog
import android.location.Address
import android.location.Geocoder
import android.view.View
import android.widget.*
import com.amap.api.services.core.GeocoderSource
import com.flyco.tablayout.SlidingTabLayout
import com.lanviren.user.network.entity.Function
import com.lanviren.user.ui.H5Activity
import com.lanviren.user.ui.MainActivity
import com.lanviren.user.ui.logistics.LogisticsFragment
import com.lanviren.user.ui.mine.OrderActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast

/** Same-city and cross-city logistics from the home tabs: quote, agreement, create, pay. */
class LogisticsTest : AppTestBase() {
    /**
     * Both are set in open() before every test and stay for that test only.
     */
    private lateinit var home: MainActivity
    private lateinit var page: LogisticsFragment

    @Before
    fun open() {
        agree()
        // All places share one longitude; only name and latitude differ.
        fun place(name: String, lat: Double) = Address(null).apply { featureName = name; latitude = lat; longitude = 109.4281 }
        // Each Geocoder the page makes answers reverse lookups with these two places. The second
        // one's latitude equals the lat extra below, 24.3264.
        GeocoderSource.make = { c -> Geocoder(c).also { shadowOf(it).setFromLocation(listOf(place("五星商厦", 24.33), place("柳州火车站", 24.3264))) } }
        home = Robolectric.buildActivity(MainActivity::class.java, intentOf<MainActivity>("isOpen" to true, "lat" to 24.3264, "lon" to 109.4281)
            .putParcelableArrayListExtra("func", arrayListOf(Function(4, "同城物流"), Function(5, "跨城物流")))).setup().get()
        // Page 0 belongs to the first module passed, 同城物流.
        page = home.fragments[0] as LogisticsFragment
        waitUntil { page.startName == "柳州火车站" }
    }

    private fun v(id: Int) = page.requireView().findViewById<TextView>(id)

    /**
     * i is the picker's value. The default picker and OK button ids are those of the plain wheel;
     * the time dialog passes its own.
     */
    private fun wheel(tag: String, i: Int, np: Int = R.id.np_wheel, ok: Int = R.id.tv_wheel_ok) {
        waitUntil { dialog(home, tag)?.view != null }
        dialog(home, tag)!!.requireView().apply { findViewById<NumberPicker>(np).value = i; findViewById<View>(ok).performClick() }
    }

    private fun quote(address: String, goods: Int, pieces: Int) {
        v(R.id.tv_receiver).performClick()
        val d = ShadowAlertDialog.getLatestAlertDialog()
        listOf(R.id.et_receiver_name to "张三", R.id.et_receiver_phone to "13900000000", R.id.et_receiver_address to address)
            .forEach { (id, t) -> d.findViewById<EditText>(id).setText(t) }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A negative goods index stops after the receiver, for addresses the server is expected to
        // refuse.
        if (goods < 0) return
        v(R.id.tv_type).performClick()
        wheel("物品类型", goods)
        // Picker value 0 means one piece, so 2 pieces set value 1.
        wheel("物品数量", pieces - 1)
    }

    private fun agreement(result: Int) {
        v(R.id.tv_submit).performClick()
        // Submit starts the agreement screen for a result, and the test waits until that start is
        // queued.
        waitUntil { shadowOf(home).peekNextStartedActivityForResult() != null }
        val i = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(H5Activity::class.java.name, i.component!!.className)
        // The result code sent back decides whether the order goes on to be created.
        shadowOf(home).receiveResult(i, result, null)
    }

    @Test
    fun sameCityOrderWithRushFeeAgreementAndBalance() {
        val u = login()
        u.balance = 100.0
        quote("柳州市五星街1号", 0, 2)
        waitUntil { v(R.id.tv_submit).isShown }
        // One receiver, goods type 0 and 2 pieces are expected to give a 14.00 quote.
        assertEquals("物流费用¥14.00", v(R.id.tv_price).text.toString())
        v(R.id.tv_submit).performClick()
        // Submit checks in order: the pickup time first, then a rush fee whenever cb_fast is
        // checked.
        assertEquals("请选择司机取货时间", toast())
        v(R.id.tv_time).performClick()
        wheel("timeLogistics", 1, R.id.np_day, R.id.tv_time_ok)
        page.requireView().findViewById<CheckBox>(R.id.cb_fast).isChecked = true
        v(R.id.tv_submit).performClick()
        assertEquals("请选择加急费用", toast())
        v(R.id.tv_tips).performClick()
        // The order later stores tipMoney 5, and the pay amount 19.00 is the 14.00 quote plus that
        // 5.
        wheel("tips", 4)
        // A cancelled agreement must create no order; idle lets pending work run before the check.
        agreement(Activity.RESULT_CANCELED)
        idle()
        assertTrue(state.orders.isEmpty())
        agreement(Activity.RESULT_OK)
        waitUntil { dialog(home, "pay")?.view != null }
        dialog(home, "pay")!!.requireView().apply {
            assertEquals("¥19.00", findViewById<TextView>(R.id.tv_money).text.toString())
            findViewById<View>(R.id.rb_balance).performClick(); findViewById<View>(R.id.tv_action).performClick()
        }
        waitUntil { dialog(home, "success")?.view != null && v(R.id.tv_order_count).text == "我的订单(1)" }
        val o = state.orders.values.single()
        assertEquals(listOf("4", "1", "5", "柳州火车站"), listOf("orderType", "state", "tipMoney", "startAddress").map { o[it].asString })
        // 100 balance minus the 19.00 payment leaves 81.
        assertEquals(81.0, u.balance, 1e-9)
        dialog(home, "success")!!.requireView().findViewById<View>(R.id.tv_tip_ok).performClick()
        // The success dialog's OK must open OrderActivity on type 4.
        waitUntil { nextStarted()?.takeIf { it.component!!.className == OrderActivity::class.java.name }?.getIntExtra("type", 0) == 4 }
    }

    @Test
    fun cityTheServerRefusesClearsTheReceiver() {
        // Goods -1 stops after the receiver. A Beijing address brings up the "disable" dialog and
        // clears the receiver text.
        quote("北京市朝阳区1号", -1, 0)
        waitUntil { dialog(home, "disable")?.view != null }
        assertEquals("收货地址不在服务城市内", dialog(home, "disable")!!.requireView().findViewById<TextView>(R.id.tv_tip_msg).text.toString())
        assertEquals("", v(R.id.tv_receiver).text.toString())
    }

    @Test
    fun crossCityQuoteRefusedThenBackFromTheConfirmState() {
        (home.findViewById<SlidingTabLayout>(R.id.tabView).getChildAt(0) as LinearLayout).getChildAt(1).performClick()
        // Tab 1 is cross-city, and a Liuzhou receiver there gets no price, which shows as the
        // failure toast.
        quote("柳州市五星街1号", 0, 1)
        waitUntil { toast() == "获取支付金额失败" }
        quote("南宁市民族大道1号", 1, 1)
        waitUntil { v(R.id.tv_submit).isShown }
        // Cross-city quotes 64.00, offers no rush option, and hides the tabs while the quote is
        // being confirmed.
        assertEquals("物流费用¥64.00", v(R.id.tv_price).text.toString())
        assertFalse(v(R.id.cb_fast).isShown)
        assertEquals(View.GONE, home.findViewById<View>(R.id.tabView).visibility)
        // Back leaves the confirm state: submit is hidden, the tabs return, the goods type is
        // cleared and the receiver is kept.
        home.onBackPressed()
        waitUntil { !v(R.id.tv_submit).isShown }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tabView).visibility)
        assertEquals("", v(R.id.tv_type).text.toString())
        assertTrue(v(R.id.tv_receiver).text.contains("南宁市"))
    }
}
