/*
 * Drives the home screen's ride ordering and the driver-code scanner under Robolectric, then
 * checks what the order store in state recorded. Before every test, located() agrees to the terms,
 * grants fine location, sets a last-known GPS fix whose extras carry the start name, and makes
 * every Geocoder return one address. page() then opens MainActivity with two modules and waits
 * until that start name shows. Orders are read back by the id TripActivity was started with, so
 * startedTrip() must come after the click that places the order.
 */
package com.lanviren.user

import android.Manifest
import android.location.Geocoder
import android.os.Handler
import android.os.Message
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.amap.api.services.core.GeocoderSource
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.lanviren.user.network.entity.Function
import com.lanviren.user.ui.MainActivity
import com.lanviren.user.ui.login.LoginActivity
import com.lanviren.user.ui.trip.ScanActivity
import com.lanviren.user.ui.trip.TripActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Ordering a ride: the map page of 专车/出租车 and the scanned driver's code. */
class RideTest : AppTestBase() {
    /**
     * Application context used by the permission and location shadows set up in located().
     */
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Runs ahead of each test, so every test starts with location granted and the same fix in
     * place.
     */
    @Before
    fun located() {
        agree()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The fix goes on the GPS provider and its time is set to now, so it carries a current
        // timestamp rather than zero.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 24.3264; longitude = 109.4281; time = System.currentTimeMillis()
                // page() waits until the home screen's startName equals the address put in these
                // extras.
                extras = bundleOf("address" to "柳州火车站", "city" to "柳州市", "adCode" to "450202")
            })
        // GeocoderSource.make is replaced so each Geocoder it builds answers any reverse lookup
        // with this single address. The destination test later expects one POI row, and its
        // endAddress equals this featureName.
        GeocoderSource.make = { c -> Geocoder(c).also { shadowOf(it).setFromLocation(listOf(android.location.Address(null).apply {
            featureName = "万达广场"; latitude = 24.3500; longitude = 109.4500; setAddressLine(0, "柳州市万达广场")
        })) } }
    }

    private fun page(): MainActivity {
        // Module ids 1 and 2 match the order types asserted later: 1 for the private-car order and
        // 2 for the taxi order.
        val home = Robolectric.buildActivity(MainActivity::class.java, intentOf<MainActivity>("isOpen" to true)
            .putParcelableArrayListExtra("func", arrayListOf(Function(1, "专车"), Function(2, "出租车")))).setup().get()
        // Waiting here means the location has been read before any test clicks.
        waitUntil { home.startName == "柳州火车站" }
        return home
    }

    private fun click(home: MainActivity, id: Int) = home.findViewById<View>(id).performClick()

    /**
     * Polls the started-activity queue until an intent targets TripActivity, then returns its id
     * and type extras. Both extras default to 0 when absent.
     */
    private fun startedTrip(): Pair<Int, Int> {
        var i: android.content.Intent? = null
        // Each pass takes one intent off the queue, so earlier non-matching starts are dropped.
        waitUntil { i = nextStarted(); i?.component?.className == TripActivity::class.java.name }
        return i!!.getIntExtra("id", 0) to i!!.getIntExtra("type", 0)
    }

    @Test
    fun driverCountThenTaxiWithoutDestination() {
        login()
        val home = page()
        waitUntil { home.tv_tip() == "附近有2辆专车可为您服务" }
        home.taxiFragment.changeType(2)
        waitUntil { home.tv_tip() == "附近有3辆出租车可为您服务" }
        // A taxi can be called without a destination. The order then has state 1 and an end
        // latitude of 0.
        click(home, R.id.tv_where)
        click(home, R.id.tv_call)
        val (id, type) = startedTrip()
        val o = state.order(id)
        assertEquals(2, type)
        assertEquals(2, o["orderType"].asInt)
        assertEquals(1, o["state"].asInt)
        assertEquals("柳州火车站", o["startAddress"].asString)
        assertEquals(0.0, o["endLat"].asDouble, 0.0)
        // The home layout stays visible after the taxi order is placed.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_home).visibility)
    }

    @Test
    fun privateCarNeedsDestinationAndModel() {
        login()
        val home = page()
        click(home, R.id.tv_where)
        click(home, R.id.tv_call)
        assertEquals("请选择目的地", ShadowToast.getTextOfLatestToast())
        home.findViewById<android.widget.EditText>(R.id.et_end).setText("万达")
        // The POI list fills asynchronously, hence the wait on its child count.
        click(home, R.id.tv_search)
        val pois = home.findViewById<LinearLayout>(R.id.ll_pois)
        waitUntil { pois.childCount == 1 }
        pois.getChildAt(0).performClick()
        val models = home.findViewById<LinearLayout>(R.id.ll_models)
        // Picking a destination loads two models, and child 1 is the one asserted later as
        // serverCarModel.
        waitUntil { models.childCount == 2 }
        click(home, R.id.tv_call)
        assertEquals("请选择车型", ShadowToast.getTextOfLatestToast())
        models.getChildAt(1).performClick()
        click(home, R.id.tv_call)
        val (id, type) = startedTrip()
        val o = state.order(id)
        assertEquals(1, type)
        assertEquals("舒适型", o["serverCarModel"].asString)
        assertEquals("万达广场", o["endAddress"].asString)
        // Only a lower bound of 15 is checked on orderMoney.
        assertTrue(o["orderMoney"].asDouble > 15.0)
    }

    @Test
    fun subPageBackAndLoginFirst() {
        val home = page()
        click(home, R.id.tv_where)
        // iv_mine is selected while the destination sub-page is open and is cleared after back.
        assertTrue(home.findViewById<View>(R.id.iv_mine).isSelected)
        home.onBackPressed()
        assertFalse(home.isFinishing)
        assertFalse(home.findViewById<View>(R.id.iv_mine).isSelected)
        click(home, R.id.tv_where)
        click(home, R.id.iv_mine)
        assertEquals(View.GONE, home.findViewById<View>(R.id.sv_dest).visibility)
        click(home, R.id.tv_where)
        home.taxiFragment.changeType(2)
        click(home, R.id.tv_call)
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(state.orders.isEmpty())
        // back() on the taxi fragment closes its sub-page, so the following onBackPressed finishes
        // the activity.
        home.taxiFragment.back()
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun scannedDriverCodeOrdersTaxi() {
        login()
        val scan = Robolectric.buildActivity(ScanActivity::class.java, intentOf<ScanActivity>(
            "startLat" to 24.3264, "startLon" to 109.4281, "startName" to "柳州火车站")).setup().get()
        // A code comes in as the decoder hands it on, so single mode ends after each one as on a phone.
        val view = scan.findViewById<DecoratedBarcodeView>(R.id.barcode_scanner).barcodeView
        // resultCallback is private in BarcodeView, so it is read by reflection. A rename of that
        // field in the barcode library would break this line.
        val decoder = BarcodeView::class.java.getDeclaredField("resultCallback").apply { isAccessible = true }.get(view) as Handler.Callback
        fun code(text: String) = decoder.handleMessage(Message.obtain(null, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
            BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))).also { idle() }
        // Text with no driverId is refused by toast. Id 999 is refused only after a lookup. A URL
        // whose query holds driverId=904 places a type 2 order for that driver and finishes the
        // scanner.
        code("hello")
        assertEquals("不是有效的司机二维码", ShadowToast.getTextOfLatestToast())
        code("driverId=999")
        waitUntil { ShadowToast.getTextOfLatestToast() == "司机不存在" }
        // The extra idle lets the failed lookup settle before the test checks that no order
        // exists.
        idle()
        assertTrue(state.orders.isEmpty())
        code("https://app.example/driver?driverId=904")
        val (id, type) = startedTrip()
        assertEquals(2, type)
        assertEquals(904, state.order(id)["driverId"].asInt)
        assertTrue(scan.isFinishing)
    }
}

/**
 * Reads the home screen's tip line as plain text.
 */
private fun MainActivity.tv_tip() = findViewById<android.widget.TextView>(R.id.tv_tip).text.toString()
