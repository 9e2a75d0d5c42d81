/*
 * Binds a phone number to the logged-in account. The code button sends an SMS code of type 3, and
 * the action button calls bindingPhone once checkPhoneAndCode accepts the input.
 */
package com.lanviren.user.ui.login

import cn.sinata.xldutils.utils.SPUtils
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.request
import com.lanviren.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_bind_phone.*

/**
 * Binds a phone to an account that has none (SP "noPhone"); the flag is cleared on success.
 */
class BindPhoneActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_bind_phone

    override fun initView() {
        setTitle("绑定手机号")
    }

    override fun initClick() {
        tv_get_code.setOnClickListener {
            sendCode(tv_get_code, et_phone.text.toString(), 3)
        }
        tv_action.setOnClickListener {
            val phone = et_phone.text.toString()
            val code = et_code.text.toString()
            if (!checkPhoneAndCode(phone, code)) return@setOnClickListener
            // The "noPhone" flag is removed and the screen closed only after the server accepts
            // the binding; on failure both stay as they were.
            HttpManager.bindingPhone(code, phone).request(this) { _, _ ->
                SPUtils.instance().remove("noPhone").apply()
                finish()
            }
        }
    }
}
