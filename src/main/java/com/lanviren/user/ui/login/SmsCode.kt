package com.lanviren.user.ui.login

import android.os.CountDownTimer
import android.widget.TextView
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.request

/**
 * "Get code" of the phone forms: an invalid phone is refused with a toast and nothing is sent;
 * otherwise the server sends an SMS code (type 1 login, 2 password, 3 bind) and the button counts
 * down 60 s before it can be used again.
 */
fun BaseActivity.sendCode(button: TextView, phone: String, type: Int) {
    // An invalid phone returns here, before any request is made.
    if (!phone.isValidPhone()) {
        myToast("请输入正确的手机号")
        return
    }
    HttpManager.sendSms(phone, type).request(this) { _, _ ->
        myToast("验证码已发送")
        // The button stays disabled until onFinish, so no second code can be requested during the
        // countdown.
        button.isEnabled = false
        // The timer runs 60000 ms with a 1000 ms tick. Integer division truncates, so 59999 ms
        // left shows "59s".
        object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                button.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                button.text = "获取验证码"
                button.isEnabled = true
            }
        }.start()
    }
}

/** Refuses an invalid phone or an empty code (or password, with its own [empty] message) with a toast. */
fun BaseActivity.checkPhoneAndCode(phone: String, code: String, empty: String = "请输入验证码"): Boolean {
    // The first failing check wins: a bad phone is reported even when the code is also empty.
    val error = when {
        !phone.isValidPhone() -> "请输入正确的手机号"
        code.isEmpty() -> empty
        else -> return true
    }
    myToast(error)
    return false
}
