/*
 * Collects a withdrawal amount, card number and holder name, checks them in order, and submits
 * them through HttpManager.withdrawal. The balance comes from the launching intent's "balance"
 * extra and sets both the amount hint and the amount input filter. After a successful request the
 * balance is lowered locally and both are rebuilt from it. The action button is enabled again on
 * success and on most errors, while error code 600 sends the user to login instead.
 */
package com.lanviren.user.ui.mine

import android.app.Activity
import android.text.InputFilter
import android.view.View
import androidx.core.os.bundleOf
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.lanviren.user.R
import com.lanviren.user.dialog.AlertDialog
import com.lanviren.user.network.HttpManager
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.lanviren.user.utils.DisableEmojiFilter
import com.lanviren.user.utils.NumberInputFilter
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_withdraw.*
import org.jetbrains.anko.startActivity

class WithdrawActivity : TransparentStatusBarActivity() {

    /**
     * Starts at 0.0. It is set from the intent in initView and lowered after each successful
     * withdrawal, and this screen never fetches it again.
     */
    private var balance = 0.0

    override fun setContentView(): Int = R.layout.activity_withdraw

    override fun initView() {
        setTitle("提现")
        titleBar.addRightButton("提现记录", onClickListener = View.OnClickListener {
            startActivity<RecordActivity>("type" to 3)
        })
        // A missing extra yields 0.0, so the hint reads 0.00 and the amount filter is built from
        // zero.
        balance = intent.getDoubleExtra("balance", 0.0)
        et_money.hint = String.format("%.2f元可提现", balance)
        // Assigning the array replaces any filters set in the layout, and the amount filter is
        // constructed from the current balance.
        et_money.filters = arrayOf(NumberInputFilter(balance))
        // Name input passes through DisableEmojiFilter and is capped at 10 characters.
        et_name.filters = arrayOf(DisableEmojiFilter(), InputFilter.LengthFilter(10))
    }

    override fun initClick() {
        tv_action.setOnClickListener {
            val info = et_money.text.toString()
            // The checks run in a fixed order: empty amount, zero amount, card number, then name.
            // The first one that fails shows a toast and returns without sending a request.
            if (info.isEmpty()) {
                myToast("请输入提现金额")
                return@setOnClickListener
            }
            val money = info.toDouble()
            if (money == 0.0) {
                myToast("提现金额不能为零")
                return@setOnClickListener
            }
            val num = et_num.text.toString()
            if (num.isEmpty()) {
                myToast("请填写银行卡号")
                return@setOnClickListener
            }
            val name = et_name.text.toString()
            if (name.isEmpty()) {
                myToast("请填写持卡人姓名")
                return@setOnClickListener
            }
            // Disabled before the request so a second tap cannot submit the same withdrawal twice;
            // it is enabled again after success and on a non-600 error.
            tv_action.isEnabled = false
            HttpManager.withdrawal(name, num, money).defaultScheduler().subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    // Local bookkeeping: for example, a balance of 100.0 and a withdrawal of 30.5
                    // leave 69.5, which the hint shows as 69.50. A new filter is then built from
                    // this value because the previous one was made with the old balance.
                    balance -= money
                    et_money.hint = String.format("%.2f元可提现", balance)
                    et_money.filters = arrayOf(NumberInputFilter(balance))
                    et_money.setText("")
                    tv_action.isEnabled = true
                    // Marks the result as OK so the launching screen can react when this activity
                    // finishes.
                    setResult(Activity.RESULT_OK)
                    AlertDialog().apply {
                        arguments = bundleOf("msg" to "提交成功！我们将尽快处理，请您注意查看到账情况")
                    }.show(supportFragmentManager, "success")
                    this@WithdrawActivity.dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    // For code 600 the button stays disabled, the stored token, userId and noPhone
                    // are removed, and gotoLogin is called. Any other code shows the server
                    // message and enables the button again.
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        this@WithdrawActivity.gotoLogin()
                    } else {
                        super.onError(code, msg)
                        tv_action.isEnabled = true
                    }
                    // Runs on both branches, so the loading dialog closes whatever the error code.
                    this@WithdrawActivity.dismissDialog()
                }
            })
        }
    }
}
