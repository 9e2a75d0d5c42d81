/*
 * Robolectric tests of the account flows against the stub server. They cover SMS and password
 * login, binding and changing the phone, logout from settings, changing the password,
 * unregistering, editing the nickname, the socket's forced logout and an expired token.
 * AccountTestBase follows the app's started-activity queue: opened takes intents until the wanted
 * class appears and builds that screen, and back hands a finished child's result to its parent, so
 * screens chain as the app chains them. Each test checks both the UI feedback (toasts, finishing)
 * and the resulting server or SharedPreferences state.
 */
package com.lanviren.user

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.activity.TitleActivity
import com.lanviren.stub.State.obj
import com.lanviren.user.network.entity.Function
import com.lanviren.user.ui.login.BindPhoneActivity
import com.lanviren.user.ui.login.LoginActivity
import com.lanviren.user.ui.mine.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Helpers of the account, wallet and drawer tests: screens as the app opens them. */
abstract class AccountTestBase : AppTestBase() {
    /** The next screen of class A that the app started, created and shown. */
    inline fun <reified A : Activity> opened(): A {
        // Intents of other classes are consumed and dropped. A later opened call therefore only
        // sees screens started after the one found here.
        var i = nextStarted()
        while (i != null && i.component?.className != A::class.java.name) i = nextStarted()
        // If the queue runs out before a match, the test fails with the class's simple name.
        return Robolectric.buildActivity(A::class.java, i ?: throw AssertionError("${A::class.java.simpleName} not started")).setup().get()
    }

    /** Home with one module; clicks [id] until the screen it opens has started (the drawer waits for the user info). */
    inline fun <reified A : Activity> fromHome(id: Int): A {
        agree()
        val home = openHome(Function(1, "专车"))
        // The tap is repeated on each poll because the click may do nothing until the user info
        // arrives. peekNextStartedActivity looks without consuming, so opened can still take that
        // intent.
        waitUntil { home.tap(id); shadowOf(home).peekNextStartedActivity()?.component?.className == A::class.java.name }
        return opened()
    }

    /** Hands a finished child's result to the screen that started it. */
    fun back(parent: Activity, child: Activity) =
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)

    fun Activity.type(id: Int, s: String) = findViewById<TextView>(id).setText(s)
    fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The list container's first child is taken as its RecyclerView.
     */
    fun Activity.rows(): RecyclerView = findViewById<ViewGroup>(R.id.lv_list).getChildAt(0) as RecyclerView
    /**
     * Text of the latest toast shown, or null if none.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}

/** Log in, bind a phone, settings, account screens, forced logout, expired session. */
class AccountTest : AccountTestBase() {
    /**
     * Differs from login()'s default number, so binding or changing to it is a real change.
     */
    private val phone = "13900000002"

    /**
     * Taps get-code, then polls the stub server until it holds a code for that phone.
     */
    private fun code(a: Activity, phone: String): String {
        a.tap(R.id.tv_get_code)
        waitUntil { server.smsCode(phone) != null }
        return server.smsCode(phone)
    }

    /**
     * One more than the real code, wrapped to six digits, so it always differs: 999999 becomes
     * 000000 and 012345 becomes 012346.
     */
    private fun wrong(code: String) = String.format("%06d", (code.toInt() + 1) % 1000000)

    @Test
    fun logInWithSmsCode() {
        (androidx.test.core.app.ApplicationProvider.getApplicationContext<FBApplication>()).initUm()
        val login = fromHome<LoginActivity>(R.id.iv_mine)
        login.type(R.id.et_phone, "123")
        login.tap(R.id.tv_get_code)
        // A three-digit phone is refused locally before any code is requested.
        assertEquals("请输入正确的手机号", toast())
        login.type(R.id.et_phone, phone)
        login.tap(R.id.tv_login)
        // A valid phone with an empty code is refused before any server call.
        assertEquals("请输入验证码", toast())
        val code = code(login, phone)
        login.type(R.id.et_code, wrong(code))
        login.tap(R.id.tv_login)
        waitUntil { toast() == "验证码错误" }
        // A wrong code must leave no user id stored.
        assertEquals(-1, prefs().getInt("userId", -1))
        login.type(R.id.et_code, code)
        login.tap(R.id.tv_login)
        waitUntil { login.isFinishing }
        val u = state.user(phone)
        assertEquals(u.token, prefs().getString("token", ""))
        assertEquals(u.id, prefs().getInt("userId", -1))
        // A successful login stores noPhone as false, so the default true would fail this check.
        assertFalse(prefs().getBoolean("noPhone", true))
        // the socket knows the user at once (a heartbeat left from an earlier app comes only every 5 s)
        waitUntil(1000) { server.push(u.id, "NOOP", obj()) }
    }

    @Test
    fun bindPhoneClearsNoPhone() {
        val u = login()
        // noPhone true makes checkPhone return false and start the bind screen, which opened then
        // picks up.
        prefs().edit().putBoolean("noPhone", true).apply()
        assertFalse(Robolectric.buildActivity(ScoreActivity::class.java).setup().get().checkPhone())
        val bind = opened<BindPhoneActivity>()
        bind.type(R.id.et_phone, phone)
        bind.type(R.id.et_code, code(bind, phone))
        bind.tap(R.id.tv_action)
        waitUntil { bind.isFinishing }
        // Binding removes the key altogether rather than writing false.
        assertFalse(prefs().contains("noPhone"))
        assertEquals(phone, u.phone)
    }

    @Test
    fun logOutFromSettings() {
        login()
        agree()
        val home = openHome(Function(1, "专车"))
        home.tap(R.id.tv_setting)
        val setting = opened<SettingActivity>()
        setting.tap(R.id.tv_logout)
        assertEquals(-1, prefs().getInt("userId", -1))
        // Settings clear the local login and report toLogin through their result. back delivers it
        // to home, which then starts login.
        assertTrue(shadowOf(setting).resultIntent.getBooleanExtra("toLogin", false))
        back(home, setting)
        opened<LoginActivity>()
    }

    /** Settings as the drawer opens them (with the user's phone), then account and security. */
    private fun accountSafe(phone: String): AccountSafeActivity {
        // Built directly with the phone extra, as the drawer passes it. tv_account then starts
        // account and security.
        Robolectric.buildActivity(SettingActivity::class.java, intentOf<SettingActivity>("phone" to phone)).setup().get().tap(R.id.tv_account)
        return opened()
    }

    @Test
    fun changePhonePassesResultUp() {
        val u = login()
        val safe = accountSafe(u.phone)
        safe.tap(R.id.ll_change_phone)
        val change = opened<ChangePhoneActivity>()
        change.tap(R.id.tv_action)
        val modify = opened<ModifyPhoneActivity>()
        modify.type(R.id.et_phone, u.phone)
        modify.type(R.id.et_code, "123456")
        modify.tap(R.id.tv_action)
        // Reusing the current number is refused locally, so the dummy code never reaches the
        // server.
        assertEquals("新手机号不能与当前手机号相同", toast())
        modify.type(R.id.et_phone, phone)
        modify.type(R.id.et_code, code(modify, phone))
        modify.tap(R.id.tv_action)
        waitUntil { modify.isFinishing }
        assertEquals(phone, u.phone)
        // Results travel modify, then change, then safe. safe then finishes and returns the new
        // phone to its caller.
        back(change, modify)
        back(safe, change)
        assertTrue(safe.isFinishing)
        assertEquals(phone, shadowOf(safe).resultIntent.getStringExtra("phone"))
    }

    @Test
    fun changedPasswordLogsIn() {
        val u = login()
        accountSafe(u.phone).tap(R.id.tv_pwd)
        val verify = opened<VerifyPhoneForUpdatePwdActivity>()
        val code = code(verify, u.phone)
        verify.type(R.id.et_code, wrong(code))
        verify.tap(R.id.tv_action)
        waitUntil { toast() == "验证码错误" }
        verify.type(R.id.et_code, code)
        verify.tap(R.id.tv_action)
        // The password field appears only after a correct code.
        waitUntil { verify.findViewById<View>(R.id.et_pwd).visibility == View.VISIBLE }
        verify.type(R.id.et_pwd, "123")
        verify.tap(R.id.tv_action)
        // "123" is below the 6-character minimum.
        assertEquals("请输入6-16位新密码", toast())
        verify.type(R.id.et_pwd, "abc123")
        verify.tap(R.id.tv_action)
        waitUntil { verify.isFinishing }
        assertEquals("abc123", u.password)
        // logged out, the user comes back in with that password
        prefs().edit().remove("token").remove("userId").apply()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.tap(R.id.tv_switch)
        login.type(R.id.et_phone, u.phone)
        login.tap(R.id.tv_login)
        assertEquals("请输入密码", toast())
        login.type(R.id.et_code, "abc124")
        login.tap(R.id.tv_login)
        // A password one character off is refused by the server.
        waitUntil { toast() == "密码错误" }
        login.type(R.id.et_code, "abc123")
        login.tap(R.id.tv_login)
        waitUntil { login.isFinishing }
        assertEquals(u.id, prefs().getInt("userId", -1))
    }

    @Test
    fun unregisterLogsOut() {
        val u = login()
        val safe = accountSafe(u.phone)
        safe.tap(R.id.tv_unregister)
        val unregister = opened<UnregisterActivity>()
        unregister.tap(R.id.tv_action)
        waitUntil { unregister.isFinishing }
        // The user is deleted on the server and the local login is cleared before the result goes
        // up.
        assertTrue(u.deleted)
        assertEquals(-1, prefs().getInt("userId", -1))
        back(safe, unregister)
        assertTrue(shadowOf(safe).resultIntent.getBooleanExtra("toLogin", false))
    }

    @Test
    fun profileShowsTheSavedNickname() {
        val u = login()
        val info = fromHome<UserInfoActivity>(R.id.iv_header_home)
        assertEquals(u.nickName, info.text(R.id.tv_nick))
        info.tap(R.id.tv_nick)
        val nick = opened<NickNameActivity>()
        nick.type(R.id.et_name, "小明")
        (nick as TitleActivity).titleBar.getRightButton(0)!!.performClick()
        waitUntil { nick.isFinishing }
        assertEquals("小明", u.nickName)
        back(info, nick)
        // The profile refreshes the nickname from the nickname screen's result.
        assertEquals("小明", info.text(R.id.tv_nick))
    }

    @Test
    fun socketOfflineLogsOut() {
        val u = login()
        (androidx.test.core.app.ApplicationProvider.getApplicationContext<FBApplication>()).initUm()
        val screen = Robolectric.buildActivity(ScoreActivity::class.java).setup().get()
        // Retries the push for up to 10 s until the socket has registered the user.
        waitUntil(10000) { server.push(u.id, "OFFLINE", obj()) }
        // The forced-logout dialog uses the tag "logout". The local login is gone even before it
        // is acknowledged.
        waitUntil { dialog(screen, "logout")?.view != null }
        assertEquals(-1, prefs().getInt("userId", -1))
        dialog(screen, "logout")!!.requireView().findViewById<View>(R.id.tv_tip_ok).performClick()
        // idle runs the work posted by the OK click so that login is started.
        idle()
        opened<LoginActivity>()
    }

    @Test
    fun expiredSessionOpensLogin() {
        // A token login() never stores, with a stale user id. Opening the message screen must
        // clear userId.
        prefs().edit().putString("token", "expired").putInt("userId", 7).apply()
        Robolectric.buildActivity(MsgActivity::class.java).setup()
        waitUntil { prefs().getInt("userId", -1) == -1 }
        var i = nextStarted()
        // Login is looked for by its intent action, not by class.
        while (i != null && i.action != "com.lanviren.user.action.LOGIN") i = nextStarted()
        assertNotNull(i)
    }
}
