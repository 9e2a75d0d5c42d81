/*
 * Shows the account's phone number masked as a hint and opens screens to change the phone, update
 * the password or unregister, each given that phone from the launching intent. The change-phone
 * and unregister screens are started for a result with request code 1. When either returns
 * RESULT_OK, this screen passes the same result and data to its own caller and closes. The
 * password screen is started without a result, so it never closes this one.
 */
package com.lanviren.user.ui.mine

import android.app.Activity
import android.content.Intent

import cn.sinata.xldutils.utils.hidePhone

import com.lanviren.user.R
import com.lanviren.user.ui.TransparentStatusBarActivity

import kotlinx.android.synthetic.main.activity_account_safe.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AccountSafeActivity : TransparentStatusBarActivity() {

    /**
     * Set in initView and read by every click handler, so initView must run before any click.
     */
    private lateinit var phone: String


    override fun initClick() {
        ll_change_phone.setOnClickListener {
            startActivityForResult<ChangePhoneActivity>(1,"phone" to phone)
        }
        tv_pwd.setOnClickListener {
            startActivity<VerifyPhoneForUpdatePwdActivity>("phone" to phone)
        }
        tv_unregister.onClick {
            startActivityForResult<UnregisterActivity>(1,"phone" to phone)
        }
    }

    override fun initView() {
        setTitle("设置")
        phone = intent.getStringExtra("phone")
        tv_phone.hint = phone.hidePhone()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both child screens share request code 1, so either one succeeding closes this screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            setResult(resultCode, data)
            finish()
        }
    }

    override fun setContentView(): Int = R.layout.activity_account_safe
}
