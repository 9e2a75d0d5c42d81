/*
 * Tests the home screen with two top-level helpers that other tests also use. openHome builds
 * MainActivity with the same extras the start flow passes: an isOpen flag and a parcelable list of
 * Function modules, which become the tabs. homeTabs reads the tab titles back from the TextViews
 * in the tab layout's first child. Each test seeds state (agreement, modules, login, location),
 * opens home or the city chooser, and waits on the asynchronous loads before asserting on views
 * and on the city fields kept in FBApplication.
 */
package com.lanviren.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lanviren.stub.State
import com.lanviren.user.network.entity.Function
import com.lanviren.user.ui.ChooseCityActivity
import com.lanviren.user.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Titles of the home screen's module tabs. */
fun homeTabs(home: MainActivity): List<String> =
    (home.findViewById<SlidingTabLayout>(R.id.tabView).getChildAt(0) as LinearLayout).children.map { (it as TextView).text.toString() }.toList()

/** MainActivity as the start (or the city chooser) opens it. */
fun openHome(vararg func: Function, open: Boolean = true): MainActivity = Robolectric.buildActivity(MainActivity::class.java,
    Intent(ApplicationProvider.getApplicationContext<Context>(), MainActivity::class.java).putExtra("isOpen", open)
        .putParcelableArrayListExtra("func", arrayListOf(*func))).setup().get()

/** The home screen: module tabs, city choice, banner, numbers, unread dot, locating. */
class HomeTest : AppTestBase() {

    // The tabs are the children of the LinearLayout that is the tab layout's first child; i counts
    // from 0.
    private fun tab(home: MainActivity, i: Int) =
        (home.findViewById<SlidingTabLayout>(R.id.tabView).getChildAt(0) as LinearLayout).getChildAt(i).performClick()

    @Test
    fun tabsSwitchThePage() {
        agree()
        val home = openHome(Function(1, "专车"), Function(2, "出租车"), Function(3, "直通车"))
        val pager = home.findViewById<ViewPager>(R.id.mViewPager)
        val tip = home.findViewById<View>(R.id.tv_tip)
        // The assertions expect tab 2 to give pager page 1 and tab 1 to give page 0. The tip shows
        // only on page 0, the 专车 page.
        tab(home, 2)
        assertEquals(1, pager.currentItem)
        assertEquals(View.GONE, tip.visibility)
        tab(home, 1)
        assertEquals(0, pager.currentItem)
        assertEquals(View.VISIBLE, tip.visibility)
        // a city whose first module has no map starts without the tip
        assertEquals(View.GONE, openHome(Function(3, "直通车"), Function(1, "专车")).findViewById<View>(R.id.tv_tip).visibility)
    }

    @Test
    fun chooseCityReturnsItsModules() {
        // City 450103 gets modules 1 and 2, which the chooser must return as 专车 and 出租车.
        state.setModules("450103", 1, 2)
        val sc = Robolectric.buildActivity(ChooseCityActivity::class.java).setup().get()
        val list = sc.findViewById<ListView>(R.id.lv_city)
        waitUntil { list.adapter?.count == 2 }
        // Clicking list position 1 makes the chooser set its result (modules and lat), store the
        // city name and code in FBApplication, and finish.
        list.performItemClick(list, 1, 1)
        waitUntil { sc.isFinishing }
        val result = shadowOf(sc).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(sc).resultCode)
        assertEquals(listOf("专车", "出租车"), result.getParcelableArrayListExtra<Function>("func")!!.map { it.name })
        // 22.8170 is compared within 1e-6.
        assertEquals(22.8170, result.getDoubleExtra("lat", 0.0), 1e-6)
        assertEquals("南宁市", FBApplication.chooseCityName)
        assertEquals("450103", FBApplication.chooseCityCode)
    }

    @Test
    fun noModuleAlertOpensChooserWhoseResultRestartsHome() {
        agree()
        // No modules are passed, so home shows the "city" alert; its OK starts the chooser for a
        // result with request code 501.
        val home = openHome(open = true)
        waitUntil { dialog(home, "city") != null }
        dialog(home, "city")!!.requireView().findViewById<TextView>(R.id.tv_alert_ok).performClick()
        val chooser = shadowOf(home).nextStartedActivityForResult
        assertEquals(501, chooser.requestCode)
        // backing out of the chooser shows the alert again
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null)
        waitUntil { dialog(home, "city") != null }
        val data = Intent().putParcelableArrayListExtra("func", arrayListOf(Function(3, "直通车"))).putExtra("lat", 22.8)
        // A RESULT_OK carrying modules makes home start itself again with isOpen true and those
        // modules, then finish.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, data)
        val restart = shadowOf(home).nextStartedActivity
        assertTrue(restart.getBooleanExtra("isOpen", false))
        assertEquals("直通车", restart.getParcelableArrayListExtra<Function>("func")!![0].name)
        assertTrue(home.isFinishing)
    }

    @Test
    fun homeShowsAdsAndKeepsTheNumbers() {
        agree()
        // A city code plus a cleared service number make home fetch the phone numbers, so the wait
        // below also covers phoneEmergency.
        FBApplication.chooseCityCode = State.CITY_CODE
        FBApplication.phoneService = ""
        val home = openHome(Function(1, "专车"))
        waitUntil { dialog(home, "banner")?.view != null && home.phoneEmergency.isNotEmpty() }
        val pager = dialog(home, "banner")!!.requireView().findViewById<ViewPager>(R.id.vp_banner)
        // The banner pager has one page per ad in the state, and its first title is the first ad's
        // title.
        assertEquals(state.ads.size, pager.adapter!!.count)
        assertEquals(state.ads[0].get("title").asString, pager.findViewById<TextView>(R.id.tv_banner_title).text.toString())
        // The emergency number must be "110", and the service number must be the type 2 entry of
        // state.phones.
        assertEquals("110", home.phoneEmergency)
        assertEquals(state.phones.first { it.get("type").asInt == 2 }.get("phone").asString, FBApplication.phoneService)
    }

    @Test
    fun unreadMessagesLightTheDot() {
        agree()
        // A single message with isRead 0 must mark iv_msg as selected once home has loaded.
        login().messages.add(State.obj("id", 1, "title", "通知", "isRead", 0))
        val home = openHome(Function(1, "专车"))
        waitUntil { home.findViewById<View>(R.id.iv_msg).isSelected }
    }

    @Test
    fun locatedOpenCityIsStoredAndGivesItsModules() {
        agree()
        state.setModules("450103", 1, 2)
        // With isOpen false and this location, home must settle on city 450103 and show that
        // city's modules 1 and 2 as tabs.
        locatedInNanning()
        val home = openHome(open = false)
        waitUntil { homeTabs(home) == listOf("专车", "出租车") }
        assertEquals("450103", FBApplication.cityCode)
        assertEquals("南宁市", FBApplication.chooseCityName)
        assertEquals(22.8170, FBApplication.lat, 1e-6)
    }
}
