/*
 * Tests the 直通车 booking and the shuttle tied to a cross-city order against the stub server. The
 * first test books from the tab: login, stations, day and shift (a full shift is refused), two
 * passengers, two seats and a price check, then checks the order on the server. The second opens
 * ShuttleBusActivity for an order ending at 南宁东站 and searches a place through a replaced geocoder.
 * It books a shuttle order tied to the cross order, then checks that a FERRY push moves the trip
 * screen to that cross order.
 */
package com.lanviren.user

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.amap.api.services.core.GeocoderSource
import com.lanviren.stub.State.obj
import com.lanviren.user.network.entity.Function
import com.lanviren.user.network.entity.Order
import com.lanviren.user.ui.crosscity.CrossCityFragment
import com.lanviren.user.ui.crosscity.PayCrossActivity
import com.lanviren.user.ui.crosscity.ShuttleBusActivity
import com.lanviren.user.ui.login.LoginActivity
import com.lanviren.user.ui.trip.TripActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast

/** 直通车 booking from its tab, and the shuttle of a cross-city order. */
class CrossCityTest : AppTestBase() {
    /**
     * Consumes started intents until one of class c appears. It fails after waitUntil's default
     * timeout.
     */
    private fun started(c: Class<*>): Intent {
        var i: Intent? = null
        waitUntil { i = nextStarted(); i?.component?.className == c.name }
        return i!!
    }

    @Test
    fun bookingFromTheTabToPayCross() {
        agree()
        val home = openHome(Function(3, "直通车"))
        val page = home.fragments[0] as CrossCityFragment
        fun v(id: Int) = page.requireView().findViewById<TextView>(id)
        fun pick(id: Int, tag: String, i: Int) {
            v(id).performClick()
            waitUntil { dialog(home, tag)?.view != null }
            dialog(home, tag)!!.requireView().apply { findViewById<NumberPicker>(R.id.np_wheel).value = i; findViewById<View>(R.id.tv_wheel_ok).performClick() }
        }
        v(R.id.tv_action).performClick()
        started(LoginActivity::class.java)
        val u = login()
        // Added straight on the server so the passenger dialog lists one person.
        u.passengers.add(obj("id", 501, "name", "王五", "phone", "13700000000", "sex", 1))
        pick(R.id.tv_start_site, "出发站点", 0)
        pick(R.id.tv_end_site, "到达站点", 0)
        // Index 0 on both station wheels gives this line.
        waitUntil { v(R.id.tv_line).text == "柳州站-南宁东站" }
        pick(R.id.tv_day, "出发日期", 1)
        pick(R.id.tv_shift, "选择班次", 1)
        // Shift index 1 is full on the stub server, so its toast is expected.
        waitUntil { toast() == "该班次已满，请选择其他班次" }
        pick(R.id.tv_shift, "选择班次", 0)
        val seats = page.requireView().findViewById<LinearLayout>(R.id.ll_seats)
        // Four seats show once a shift with room is chosen.
        waitUntil { seats.childCount == 4 }
        v(R.id.tv_passenger).performClick()
        waitUntil { dialog(home, "passenger")?.view != null }
        val pd = dialog(home, "passenger")!!.requireView()
        val rv = pd.findViewById<RecyclerView>(R.id.lv_list)
        waitUntil { rv.adapter!!.itemCount == 1 }
        // tv_add starts a screen for result. The second passenger is added on the server first,
        // then RESULT_OK is delivered so the list reloads with two rows.
        pd.findViewById<View>(R.id.tv_add).performClick()
        u.passengers.add(obj("id", 502, "name", "赵六", "phone", "13700000001", "sex", 0))
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        waitUntil { rv.adapter!!.itemCount == 2 }
        // Each row is clicked once laid out, ticking both passengers.
        for (i in 0..1) { waitUntil { rv.findViewHolderForAdapterPosition(i) != null }; rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick() }
        pd.findViewById<View>(R.id.tv_action).performClick()
        assertEquals("已选2人", v(R.id.tv_passenger).text.toString())
        v(R.id.tv_passenger).performClick() // reopened, both stay ticked, so OK closes it
        waitUntil { dialog(home, "passenger")?.view?.findViewById<RecyclerView>(R.id.lv_list)?.adapter?.itemCount == 2 }
        dialog(home, "passenger")!!.requireView().findViewById<View>(R.id.tv_action).performClick()
        // idle lets the dismissal run, after which the dialog is gone.
        idle(); assertEquals(null, dialog(home, "passenger"))
        v(R.id.tv_action).performClick()
        // Two passengers need exactly two seats.
        assertEquals("请选择2个座位", toast())
        // Children 0 and 2 are seats 1 and 3, stored as "1,3" below.
        seats.getChildAt(0).performClick(); seats.getChildAt(2).performClick()
        waitUntil { v(R.id.tv_price).text == "¥160.00" }
        v(R.id.tv_action).performClick()
        val o = state.order(started(PayCrossActivity::class.java).getIntExtra("id", 0))
        // The order carries state 7, seats "1,3", both passenger ids as a list and 160.0, matching
        // the price shown.
        assertEquals(listOf("7", "1,3", "[501,502]", "160.0"), listOf("state", "seatNumber", "frequentPassengersId", "orderMoney").map { o[it].asString })
    }

    @Test
    fun shuttleFromTheEndStationThenTheFerryPush() {
        agree()
        val u = login()
        // Replaces the geocoder the app uses, so any search returns the single address 万达广场.
        GeocoderSource.make = { c -> Geocoder(c).also { shadowOf(it).setFromLocation(listOf(Address(null).apply { featureName = "万达广场"; latitude = 22.81; longitude = 108.38 })) } }
        // A cross-city order (type 3) ending at 南宁东站 is put on the server for this user.
        val cross = state.addOrder(u, obj("orderType", 3, "state", 8, "endAddress", "南宁东站"))["orderId"].asInt
        // With isStart false the shuttle goes from the order's end station to the chosen address,
        // as the assertion below shows.
        val a = Robolectric.buildActivity(ShuttleBusActivity::class.java, intentOf<ShuttleBusActivity>("isStart" to false,
            "order" to Order(orderId = cross, orderType = 3, endAddress = "南宁东站", endLat = 22.817, endLon = 108.3665))).setup().get()
        a.findViewById<View>(R.id.tv_action).performClick()
        // Booking without a chosen address is refused.
        assertEquals("请选择地址", toast())
        a.findViewById<EditText>(R.id.et_address).setText("万达")
        a.findViewById<View>(R.id.tv_search).performClick()
        a.findViewById<LinearLayout>(R.id.ll_pois).apply { waitUntil { childCount == 1 } }.getChildAt(0).performClick()
        a.findViewById<View>(R.id.tv_action).performClick()
        val i = started(TripActivity::class.java)
        val f = state.order(i.getIntExtra("id", 0))
        // The new order is type 1, state 1, place 2, and linked to the cross order, running from
        // the station to the picked place.
        assertEquals(listOf("1", "1", "2", "$cross", "南宁东站", "万达广场"),
            listOf("orderType", "state", "place", "crossCityOrderId", "startAddress", "endAddress").map { f[it].asString })
        ApplicationProvider.getApplicationContext<FBApplication>().initUm()
        val trip = Robolectric.buildActivity(TripActivity::class.java, i).setup().get()
        // The push is retried until the trip screen has loaded its order and the socket knows the
        // user.
        waitUntil { trip.order != null && server.push(u.id, "FERRY", obj("orderId", cross, "orderType", 3)) }
        // After FERRY the trip screen switches its id and type to the cross-city order.
        waitUntil { trip.id == cross && trip.type == 3 }
    }
}
