/*
 * Changes the account phone. sendCode with type 3 sends an SMS code to the new number. The action
 * button checks the phone and code, refuses the current number, then calls updatePhone.
 */
package com.lanviren.user.ui.mine

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.utils.myToast
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.request
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.lanviren.user.ui.login.checkPhoneAndCode
import com.lanviren.user.ui.login.sendCode
import kotlinx.android.synthetic.main.activity_modify_phone.*

/**
 * New phone and its SMS code; on success RESULT_OK with the new "phone" is returned.
 */
class ModifyPhoneActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_modify_phone

    override fun initView() {
        setTitle("修改手机号")
    }

    override fun initClick() {
        tv_get_code.setOnClickListener {
            sendCode(tv_get_code, et_phone.text.toString(), 3)
        }
        tv_action.setOnClickListener {
            val phone = et_phone.text.toString()
            val code = et_code.text.toString()
            if (!checkPhoneAndCode(phone, code)) return@setOnClickListener
            // Compared with the "myPhone" extra; if the caller passes none, getStringExtra gives
            // null and any valid phone passes.
            if (phone == intent.getStringExtra("myPhone")) {
                myToast("新手机号不能与当前手机号相同")
                return@setOnClickListener
            }
            HttpManager.updatePhone(code, phone).request(this) { _, _ ->
                myToast("修改成功")
                // The caller reads the new number from the "phone" extra of the OK result; on
                // failure no result is set.
                setResult(Activity.RESULT_OK, Intent().putExtra("phone", phone))
                finish()
            }
        }
    }
}
