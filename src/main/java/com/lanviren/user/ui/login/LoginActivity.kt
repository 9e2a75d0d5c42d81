package com.lanviren.user.ui.login

import android.text.InputFilter
import android.text.InputType
import android.view.View
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optInt
import cn.sinata.xldutils.utils.optString
import com.lanviren.user.FBApplication
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.request
import com.lanviren.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_login.*

/**
 * Log in with phone and SMS code, or with phone and the password set on the account screen. The
 * session is stored where the rest of the app reads it (SP "token", "userId", "noPhone"), then the
 * screen closes; the home screen refreshes on resume.
 */
class LoginActivity : TransparentStatusBarActivity() {
    /** 密码登录: et_code takes the password and no code is sent. */
    private var byPassword = false

    override fun setContentView() = R.layout.activity_login

    override fun initView() {
        setTitle("登录")
    }

    override fun initClick() {
        tv_get_code.setOnClickListener {
            // Code purpose 1 is login.
            sendCode(tv_get_code, et_phone.text.toString(), 1)
        }
        tv_switch.setOnClickListener {
            byPassword = !byPassword
            tv_switch.text = if (byPassword) "验证码登录" else "密码登录"
            tv_get_code.visibility = if (byPassword) View.GONE else View.VISIBLE
            // Cleared so text typed in one mode is not sent in the other.
            et_code.setText("")
            et_code.hint = if (byPassword) "请输入密码" else "请输入验证码"
            // A password is masked. A code takes digits only.
            et_code.inputType = if (byPassword) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_CLASS_NUMBER
            // At most 16 characters for a password and 6 for a code.
            et_code.filters = arrayOf(InputFilter.LengthFilter(if (byPassword) 16 else 6))
        }
        tv_login.setOnClickListener {
            val phone = et_phone.text.toString()
            val code = et_code.text.toString()
            // A missing token is stored as "", a missing userId as -1, and noPhone is true only
            // for 1.
            if (!checkPhoneAndCode(phone, code, if (byPassword) "请输入密码" else "请输入验证码")) return@setOnClickListener
            (if (byPassword) HttpManager.pwdLogin(phone, code) else HttpManager.codeLogin(phone, code)).request(this) { _, data ->
                SPUtils.instance().put("token", data?.optString("token") ?: "")
                    .put("userId", data?.optInt("userId") ?: -1)
                    .put("noPhone", data?.optInt("noPhone") == 1)
                    .apply()
                // The socket learns who is connected, so pushes reach this user from now on.
                (application as FBApplication).sendHeart()
                // Closes only after the session is saved, so the screen below reads the new
                // values.
                finish()
            }
        }
    }
}
