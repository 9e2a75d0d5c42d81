/*
 * Follows TripActivity through an order's states as server changes them, and checks cancellation,
 * complaint and driver-detail screens. order() logs in, keeps the user in u, and adds a taxi order
 * with a fixed start and end to state. trip() resets FBApplication.intervalCount and opens
 * TripActivity for that order with type 2. With socket set, it first starts the app's push
 * connection and waits until server can push to u. State changes, reassignment and driver moves
 * come through server and RideApi, and each step waits for the screen to follow.
 */
package com.lanviren.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.amap.api.maps.MapView
import com.google.gson.JsonObject
import com.lanviren.stub.RideApi
import com.lanviren.stub.State
import com.lanviren.stub.State.obj
import com.lanviren.user.ui.H5Activity
import com.lanviren.user.ui.trip.CancelOrderActivity
import com.lanviren.user.ui.trip.ComplainActivity
import com.lanviren.user.ui.trip.DriverDetailActivity
import com.lanviren.user.ui.trip.OrderDetailActivity
import com.lanviren.user.network.entity.Function
import com.lanviren.user.ui.trip.TripActivity
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Following a trip against the stand-in playing the driver; cancel, complain, driver detail. */
class TripTest : AppTestBase() {
    /**
     * Set by order() or complainNeedsReason; trip() pushes to this user's id when waiting for the
     * socket.
     */
    private lateinit var u: State.User

    /**
     * The kv pairs follow the fixed fields in the same obj call and are used to set state,
     * driverId, score or pushEnd.
     */
    private fun order(vararg kv: Any): JsonObject {
        u = login()
        return state.addOrder(u, obj("orderType", 2, "startAddress", "柳州火车站", "startLat", 24.3264, "startLon", 109.4281,
            "endAddress", "万达广场", "endLat", 24.35, "endLon", 109.45, "insertTime", "2024-01-01 10:00", *kv))
    }

    private fun trip(o: JsonObject, socket: Boolean = false): TripActivity {
        // intervalCount is static, so it is reset to 0 for each new trip page.
        FBApplication.intervalCount = 0
        if (socket) (ApplicationProvider.getApplicationContext<FBApplication>()).initUm()
        val trip = Robolectric.buildActivity(TripActivity::class.java, intentOf<TripActivity>("id" to o["orderId"].asInt, "type" to 2)).setup().get()
        // The wait ends once server.push returns true, that is, once a push can reach this user.
        if (socket) waitUntil { server.push(u.id, """{"code":200,"method":"NOOP"}""") }
        return trip
    }

    /** The next started activity that matches (earlier ones are passed over). */
    private fun started(match: (Intent) -> Boolean): Intent {
        var i: Intent? = null
        // Every intent that fails match is consumed along the way.
        waitUntil { i = nextStarted(); i?.let(match) == true }
        return i!!
    }

    private fun started(c: Class<*>) = started { it.component?.className == c.name }

    /** Clicks view id of the dialog shown under tag once it is up. */
    private fun tap(a: Activity, tag: String, id: Int) {
        waitUntil { dialog(a, tag) != null }
        dialog(a, tag)!!.requireView().findViewById<View>(id).performClick()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Gives the map behind the MapView so tests can read its markers and polylines.
     */
    private fun TripActivity.map() = findViewById<MapView>(R.id.mMapView).map

    @Test
    fun waitingToFinishedByDriverPushes() {
        val o = order()
        // The SMS share later goes to this emergency contact number.
        u.emergencyContactNumber = "13600000000"
        // Waiting for userInfo makes sure the user's data is loaded before the trip page opens.
        openHome(Function(2, "出租车")).apply { waitUntil { userInfo != null } }
        val trip = trip(o, socket = true)
        waitUntil { trip.title == "等待应答" && trip.findViewById<View>(R.id.tv_action).visibility == View.VISIBLE }
        val id = o["orderId"].asInt
        server.orderState(id, 2)
        waitUntil { trip.title == "等待接驾" && text(trip, R.id.tv_name).startsWith("王师傅") }
        RideApi.reassign(server, id)
        // the new driver's place is shown before he moves
        waitUntil { text(trip, R.id.tv_name).startsWith("赵师傅") && trip.map().markers.any { it.position.latitude == 24.328 } }
        RideApi.move(server, id, 24.3270, 109.4290)
        waitUntil { trip.map().markers.any { it.position.latitude == 24.3270 } && text(trip, R.id.tv_state).contains("公里") }
        server.orderState(id, 3)
        waitUntil { trip.map().polylines.size == 1 }
        server.orderState(id, 4)
        waitUntil { trip.title == "司机已到达" && trip.map().polylines.isEmpty() }
        server.orderState(id, 5)
        waitUntil { trip.title == "服务中" && trip.findViewById<View>(R.id.tv_share).visibility == View.VISIBLE }
        trip.findViewById<View>(R.id.iv_call).performClick()
        // The call button dials the driver's number as a tel: URI.
        started { it.data?.toString() == "tel:13900000904" }
        trip.findViewById<View>(R.id.tv_share).performClick()
        tap(trip, "share", R.id.tv_share_sms)
        // The SMS goes to the emergency contact, and its body gives the user's phone in full-width
        // brackets.
        started { it.data.toString() == "smsto:13600000000" && it.getStringExtra("sms_body")!!.contains("（${u.phone}）") }
        trip.findViewById<View>(R.id.iv_header_home).performClick()
        // Tapping the driver's header opens DriverDetailActivity for driver 904.
        assertEquals(904, started(DriverDetailActivity::class.java).getIntExtra("id", 0))
        server.orderState(id, 7)
        started(OrderDetailActivity::class.java)
        assertTrue(trip.isFinishing)
    }

    @Test
    fun pollsWhenSocketIsSilentAndNoDriverDialogKeepsWaiting() {
        val o = order()
        val trip = trip(o)
        server.orderState(o["orderId"].asInt, 2)
        waitUntil(10000) { idle(1000); trip.title == "等待接驾" }
        val o2 = order("pushEnd", true)
        val trip2 = trip(o2)
        tap(trip2, "noResponse", R.id.tv_tip_ok)
        waitUntil { !o2.has("pushEnd") }
        assertFalse(trip2.isFinishing)
    }

    @Test
    fun noDriverPushThenCancel() {
        val o = order()
        val trip = trip(o, socket = true)
        // endPush reports over the socket that no driver took the order.
        RideApi.endPush(server, o["orderId"].asInt)
        tap(trip, "noResponse", R.id.tv_tip_cancel)
        waitUntil { o["state"].asInt == 10 && trip.isFinishing }
        // The short sleep and idle let any late request reach server before pushEnd is checked.
        Thread.sleep(300); idle()
        assertTrue("a cancelled order is not pushed to drivers again", o.has("pushEnd"))
    }

    @Test
    fun cancelWithFeeOpensOrderDetail() {
        val o = order()
        server.orderState(o["orderId"].asInt, 2)
        val trip = trip(o)
        waitUntil { trip.titleBar.getRightButton(0)?.visibility == View.VISIBLE }
        trip.titleBar.getRightButton(0)!!.performClick()
        // The cancel page is started for a result, so its intent is taken from the for-result
        // queue and the activity is built by hand.
        val req = shadowOf(trip).nextStartedActivityForResult
        val cancel = Robolectric.buildActivity(CancelOrderActivity::class.java, req.intent).setup().get()
        waitUntil { cancel.titleBar.getRightButton(0) != null }
        cancel.titleBar.getRightButton(0)!!.performClick()
        // The cancel page's title-bar button opens an H5Activity.
        started(H5Activity::class.java)
        cancel.findViewById<RadioButton>(R.id.rb_8).performClick()
        cancel.findViewById<View>(R.id.tv_action).performClick()
        assertEquals("请输入详细描述", ShadowToast.getTextOfLatestToast())
        cancel.findViewById<android.widget.RadioGroup>(R.id.rg).getChildAt(0).performClick()
        cancel.findViewById<View>(R.id.tv_action).performClick()
        waitUntil { dialog(cancel, "money") != null }
        val fee = dialog(cancel, "money")!!.requireView()
        assertTrue(fee.findViewById<TextView>(R.id.tv_tip_msg).text.contains("5.0元"))
        fee.findViewById<View>(R.id.tv_tip_ok).performClick()
        waitUntil { cancel.isFinishing }
        assertEquals(12, o["state"].asInt)
        // The cancel result is handed back by hand, and only then does the trip page finish and
        // open order detail.
        shadowOf(trip).receiveResult(req.intent, shadowOf(cancel).resultCode, shadowOf(cancel).resultIntent)
        assertTrue(trip.isFinishing)
        started(OrderDetailActivity::class.java)
    }

    @Test
    fun arrivedDriverWithoutPositionDoesNotCrash() {
        val errors = ArrayList<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            val trip = trip(order("state", 4, "driverId", 904))
            waitUntil { trip.title == "司机已到达" }
            idle(1000)
            assertEquals(listOf<Throwable>(), errors)
        } finally {
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    @Test
    fun cancelWhileWaitingHasNoFee() {
        val o = order()
        val trip = trip(o)
        waitUntil { trip.findViewById<View>(R.id.tv_action).visibility == View.VISIBLE }
        trip.findViewById<View>(R.id.tv_action).performClick()
        tap(trip, "cancel", R.id.tv_tip_ok)
        waitUntil { trip.isFinishing }
        assertEquals(10, o["state"].asInt)
    }

    @Test
    fun complainNeedsReason() {
        u = login()
        val c = Robolectric.buildActivity(ComplainActivity::class.java, intentOf<ComplainActivity>("id" to 903)).setup().get()
        c.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("请选择投诉原因", ShadowToast.getTextOfLatestToast())
        c.findViewById<android.widget.RadioGroup>(R.id.rg_reason).getChildAt(1).performClick()
        c.findViewById<TextView>(R.id.et_description).text = "态度很差"
        c.findViewById<View>(R.id.tv_submit).performClick()
        waitUntil { c.isFinishing }
        val k = RideApi.complaints(state).single()
        assertEquals("服务态度差", k["reason"].asString)
        assertEquals(903, k["driverId"].asInt)
    }

    @Test
    fun driverDetailShowsRatingsPageByPage() {
        // Twenty-one rated orders for driver 903 exceed one page, and the list shows 20 of them.
        repeat(21) { order("driverId", 903, "orderScore", 5, "evaluate", "很好", "state", 9) }
        val d = Robolectric.buildActivity(DriverDetailActivity::class.java, intentOf<DriverDetailActivity>("id" to 903)).setup().get()
        waitUntil { text(d, R.id.tv_driver_name) == "王师傅" }
        val list = d.findViewById<View>(R.id.lv_evaluate) as cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
        waitUntil { findRv(list)?.adapter?.itemCount == 20 }
    }

    /**
     * Depth-first search that returns the first RecyclerView at or below v, since the refresh
     * layout wraps it.
     */
    private fun findRv(v: View): RecyclerView? = v as? RecyclerView ?: (v as? android.view.ViewGroup)?.let { g ->
        (0 until g.childCount).asSequence().mapNotNull { findRv(g.getChildAt(it)) }.firstOrNull() }
}
