/*
 * Runs SplashActivity through its start-up paths and checks the screen, dialog and stored
 * preferences each one ends in. A first start shows the dialog tagged "rule". Agreeing stores
 * isAgree and starts MainActivity with isOpen and the module list, and the test then builds
 * MainActivity itself from that intent. The other tests change state or prefs before splash(): a
 * closed city, a mandatory newer version, or a stored session the server refuses.
 */
package com.lanviren.user

import android.content.Intent
import android.widget.TextView
import com.lanviren.stub.State
import com.lanviren.user.network.entity.Function
import com.lanviren.user.ui.MainActivity
import com.lanviren.user.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The start job: agreement, version check, open city and modules, then the home screen. */
class StartTest : AppTestBase() {

    /**
     * setup() runs create, start and resume, so the start-up job begins at once.
     */
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun click(d: androidx.fragment.app.DialogFragment?, id: Int) =
        d!!.requireView().findViewById<TextView>(id).performClick()

    /** Waits for the next started activity of the given class. */
    private fun started(cls: Class<*>, timeoutMs: Long = 10000): Intent {
        var i: Intent? = null
        // Intents for other classes are consumed and lost. The wait fails after timeoutMs.
        waitUntil(timeoutMs) { nextStarted()?.takeIf { it.component?.className == cls.name }?.also { i = it } != null }
        return i!!
    }

    @Test
    fun firstStartAsksAgreementThenHomeHasOneTabPerModule() {
        val s = splash()
        waitUntil { dialog(s, "rule") != null }
        val text = dialog(s, "rule")!!.requireView().findViewById<TextView>(R.id.tv_rule_privacy).text
        // The privacy text shown is the second h5 entry held in state.
        assertEquals(state.h5[1], text.toString())
        click(dialog(s, "rule"), R.id.tv_rule_agree)
        assertTrue(prefs().getBoolean("isAgree", false))
        val intent = started(MainActivity::class.java)
        assertTrue(intent.getBooleanExtra("isOpen", false))
        val home = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The tabs must follow the open city's modules one for one, in the same order.
        val names = state.modules[State.CITY_CODE]!!.map { it.get("name").asString }
        assertEquals(names, homeTabs(home))
        assertEquals(State.CITY_NAME, home.findViewById<TextView>(R.id.tv_city).text.toString())
        // a second start does not ask again, and takes the city where the phone is
        locatedInNanning()
        val again = splash()
        val located = started(MainActivity::class.java)
        assertNull(dialog(again, "rule"))
        // The chosen city ends up in FBApplication's static field, and the modules passed on are
        // that city's two.
        assertEquals("南宁市", FBApplication.chooseCityName)
        assertEquals(listOf("专车", "直通车"), (located.getSerializableExtra("func") as List<*>).map { (it as Function).name })
    }

    @Test
    fun closedCityGivesDefaultTabsAndCityAlert() {
        agree()
        // Closing the default city makes the splash start home with isOpen false.
        state.closeCity(State.CITY_CODE)
        splash()
        val intent = started(MainActivity::class.java)
        assertFalse(intent.getBooleanExtra("isOpen", true))
        val home = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitUntil { dialog(home, "city") != null }
        // With the city closed, home shows three fixed tabs plus a dialog tagged "city".
        assertEquals(listOf("专车", "直通车", "包车"), homeTabs(home))
        // location was not granted: the refusal is remembered
        assertTrue(prefs().getBoolean("isRefusePermissionLocation", false))
    }

    @Test
    fun mandatoryNewerVersionShowsUpdateAndCloses() {
        agree()
        // Version 10.0.0 with mandatory 1 is newer than the app, so the "update" dialog appears.
        state.version = State.obj("id", "2", "version", "10.0.0", "mandatory", 1, "url", "https://app.example/new.apk", "content", "")
        val s = splash()
        waitUntil { dialog(s, "update") != null }
        click(dialog(s, "update"), R.id.tv_tip_ok)
        val view = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://app.example/new.apk", view.dataString)
        // Two seconds later the splash has finished and has started nothing else, so a mandatory
        // update never leads on to home.
        idle(2000)
        assertTrue(s.isFinishing)
        assertNull(nextStarted())
    }

    @Test
    fun expiredSessionClearsLoginAndOpensLogin() {
        agree()
        // Opening home with these three keys must clear all of them once the token is refused.
        prefs().edit().putString("token", "expired").putInt("userId", 99).putBoolean("noPhone", true).apply()
        openHome(Function(1, "专车"))
        var login: Intent? = null
        // Login is matched by an action ending in .action.LOGIN, not by its class.
        waitUntil { nextStarted()?.takeIf { it.action?.endsWith(".action.LOGIN") == true }?.also { login = it } != null }
        assertNotNull(login)
        assertFalse(prefs().contains("token") || prefs().contains("userId") || prefs().contains("noPhone"))
    }
}
