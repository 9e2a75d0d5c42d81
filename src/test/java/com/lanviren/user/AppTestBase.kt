package com.lanviren.user

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.lanviren.stub.State
import com.lanviren.stub.StubServer
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Shared base of the app's tests: the stand-in server (one per class loader, because Apis reads
 * api.base/socket.host/socket.port once per loader), a fresh server State per test, login and
 * main-looper helpers.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    companion object {
        /**
         * Created lazily, so every test class in the same class loader shares this one server.
         */
        val server: StubServer by lazy { StubServer.start(0).setProperties() }
    }

    val state: State get() = server.state

    @Before
    fun freshServerState() {
        // The properties are published again before each test, and reset gives the test a state
        // with none of the users, orders or records an earlier test left.
        server.setProperties().reset()
    }

    /**
     * login() and agree() seed this private file with the keys token, userId, noPhone and isAgree.
     */
    fun prefs(): SharedPreferences =
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("OkSp", Context.MODE_PRIVATE)

    /** A user on the server, signed in on the app (SP token, userId, noPhone = false). */
    fun login(phone: String = "13800000001"): State.User {
        val u = state.user(phone)
        // apply() writes to disk later, but the in-memory values can be read right away, so the
        // next screen sees the login.
        prefs().edit().putString("token", u.token).putInt("userId", u.id).putBoolean("noPhone", false).apply()
        return u
    }

    /** The agreement was accepted on an earlier run. */
    fun agree() = prefs().edit().putBoolean("isAgree", true).apply()

    /** Location is granted and the phone's fix is in 南宁 (city code 450103 on the server). */
    fun locatedInNanning() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The permission is granted before the fix is set, so the app may read it at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 22.8170; longitude = 108.3665; time = System.currentTimeMillis()
            // The fix carries city, adCode, province and district in its extras.
            // locatedOpenCityIsStoredAndGivesItsModules expects 450103 and 南宁市 back from it.
            extras = bundleOf("city" to "南宁市", "adCode" to "450103", "province" to "广西壮族自治区", "district" to "青秀区")
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    /** Runs the main looper for ms of virtual time. */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper (virtual time follows real time) until cond holds; fails after timeoutMs. */
    fun waitUntil(timeoutMs: Long = 5000, cond: () -> Boolean) {
        // Each round runs 20 ms of looper time and then sleeps 20 ms of real time, so server
        // replies on other threads can arrive. With the default 5000 ms that is about 125 rounds
        // before the test fails.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle(20)
            // cond is checked after the looper ran, so callbacks posted in this round are already
            // applied.
            if (cond()) return
            Thread.sleep(20)
        }
        fail("condition not met within $timeoutMs ms")
    }

    /** Leaves [a] and comes back to it, as after a pay app: pause, then resume. */
    fun comeBackTo(a: Activity) = InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(a); callActivityOnResume(a) }

    /**
     * Each call takes the started intent off the queue. Calling it twice returns the next intent,
     * or null when none is left.
     */
    fun nextStarted(): Intent? = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity

    /**
     * Null when no fragment carries that tag yet.
     */
    fun dialog(activity: Activity, tag: String): DialogFragment? =
        (activity as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    inline fun <reified A : Activity> intentOf(vararg extras: Pair<String, Any?>): Intent =
        Intent(ApplicationProvider.getApplicationContext(), A::class.java).apply {
            // The first matching branch wins. An Int, which is also Serializable, goes in as an
            // int extra so getIntExtra finds it. A value that is both Parcelable and Serializable
            // goes in as Parcelable. Null and other types are skipped.
            for ((k, v) in extras) when (v) {
                is Int -> putExtra(k, v)
                is Double -> putExtra(k, v)
                is Boolean -> putExtra(k, v)
                is String -> putExtra(k, v)
                is android.os.Parcelable -> putExtra(k, v)
                is java.io.Serializable -> putExtra(k, v)
            }
        }
}
