/*
 * Shows the current phone masked in a sentence and opens ModifyPhoneActivity for a result, passing
 * that phone. Any RESULT_OK that comes back is forwarded with its data to this screen's caller,
 * and then this screen finishes.
 */
package com.lanviren.user.ui.mine

import android.app.Activity
import android.content.Intent

import cn.sinata.xldutils.utils.hidePhone

import com.lanviren.user.R
import com.lanviren.user.ui.TransparentStatusBarActivity

import kotlinx.android.synthetic.main.activity_change_phone.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivityForResult

class ChangePhoneActivity : TransparentStatusBarActivity() {

    private lateinit var phone: String

    override fun initClick() {
        tv_action.onClick {
            // Passed as "myPhone", the key ModifyPhoneActivity compares the new phone with.
            startActivityForResult<ModifyPhoneActivity>(1,"myPhone" to phone)
        }
    }

    override fun initView() {
        setTitle("修改手机号")
        // The phone must arrive under "phone", the key AccountSafeActivity sends.
        phone = intent.getStringExtra("phone")
        tv_phone.text = "您当前的手机号为${phone.hidePhone()}"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked. Because AccountSafeActivity also closes on RESULT_OK
        // from code 1, one success closes both screens and delivers the data further up.
        if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data)
            finish()
        }
    }

    override fun setContentView(): Int = R.layout.activity_change_phone
}
