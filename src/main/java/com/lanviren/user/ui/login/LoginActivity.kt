package com.lanviren.user.ui.login

import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optInt
import cn.sinata.xldutils.utils.optString
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.request
import com.lanviren.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_login.*

/**
 * Log in with phone and SMS code. The session is stored where the rest of the app reads it (SP
 * "token", "userId", "noPhone"), then the screen closes; the home screen refreshes on resume.
 */
class LoginActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_login

    override fun initView() {
        setTitle("登录")
    }

    override fun initClick() {
        tv_get_code.setOnClickListener {
            sendCode(tv_get_code, et_phone.text.toString(), 1)
        }
        tv_login.setOnClickListener {
            val phone = et_phone.text.toString()
            val code = et_code.text.toString()
            if (!checkPhoneAndCode(phone, code)) return@setOnClickListener
            HttpManager.codeLogin(phone, code).request(this) { _, data ->
                SPUtils.instance().put("token", data?.optString("token") ?: "")
                    .put("userId", data?.optInt("userId") ?: -1)
                    .put("noPhone", data?.optInt("noPhone") == 1)
                    .apply()
                finish()
            }
        }
    }
}
