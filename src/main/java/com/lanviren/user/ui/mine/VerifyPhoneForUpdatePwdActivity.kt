/*
 * Changes the password through two taps of the same button, keyed on the verified flag. The first
 * tap checks the SMS code with checkCode, then reveals the password field and relabels the button.
 * The next tap sends the new password with updatePassword. The phone comes from the "phone" extra.
 */
package com.lanviren.user.ui.mine

import cn.sinata.xldutils.utils.hidePhone
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.request
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.lanviren.user.ui.login.checkPhoneAndCode
import com.lanviren.user.ui.login.sendCode
import kotlinx.android.synthetic.main.activity_verify_phone.*

/**
 * Change password in two steps: the SMS code sent to the account's phone is checked, then the
 * new password (6-16 characters) is saved.
 */
class VerifyPhoneForUpdatePwdActivity : TransparentStatusBarActivity() {

    private val phone by lazy { intent.getStringExtra("phone") ?: "" }
    // Set only after the server accepts the code. It switches the action button from checking the
    // code to saving the password.
    private var verified = false

    override fun setContentView() = R.layout.activity_verify_phone

    override fun initView() {
        setTitle("修改密码")
        tv_phone.text = "验证码将发送至${phone.hidePhone()}"
    }

    override fun initClick() {
        tv_get_code.setOnClickListener {
            sendCode(tv_get_code, phone, 2)
        }
        tv_action.setOnClickListener {
            if (!verified) {
                val code = et_code.text.toString()
                // When checkPhoneAndCode returns false, the click ends without a request.
                if (!checkPhoneAndCode(phone, code)) return@setOnClickListener
                HttpManager.checkCode(code, phone).request(this) { _, _ ->
                    verified = true
                    et_pwd.visible()
                    tv_action.text = "确定"
                }
                return@setOnClickListener
            }
            val password = et_pwd.text.toString()
            // Only the minimum is checked in code: a length of 5 is refused and 6 passes.
            if (password.length < 6) {
                myToast("请输入6-16位新密码")
                return@setOnClickListener
            }
            HttpManager.updatePassword(password).request(this) { _, _ ->
                myToast("修改成功")
                finish()
            }
        }
    }
}
