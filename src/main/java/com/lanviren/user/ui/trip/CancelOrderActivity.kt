/*
 * Collects a reason for cancelling the order named by the intent extras, confirms it in a
 * TipDialog and sends it. On start it requests a rule page and, when data comes back, adds a
 * title-bar button that opens it in H5Activity. The action button checks the chosen reason, then
 * submit() either confirms at once for type 3 or first asks cancelMoney for a fee to show in the
 * dialog. Confirming calls cancel(), which posts the reason and description and returns the fee to
 * the caller. All three requests treat code 600 as an expired session and send the user to login.
 */
package com.lanviren.user.ui.trip

import android.app.Activity
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.os.bundleOf

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optDouble
import cn.sinata.xldutils.utils.optString

import com.lanviren.user.R
import com.lanviren.user.dialog.TipDialog
import com.lanviren.user.network.HttpManager
import com.lanviren.user.ui.H5Activity
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.google.gson.JsonObject

import org.jetbrains.anko.startActivity

class CancelOrderActivity : TransparentStatusBarActivity() {

    /**
     * Order id from the launching intent, 0 when the extra is absent; read lazily on first use.
     */
    private val id: Int by lazy { intent.getIntExtra("id", 0) }
    /**
     * Order type from the intent, 0 when absent; 3 skips the fee lookup in submit().
     */
    private val type: Int by lazy { intent.getIntExtra("type", 0) }
    /**
     * Stays empty until a radio button is picked, and the action button refuses to submit while it
     * is empty.
     */
    private var reason = ""
    override fun setContentView(): Int {
        return R.layout.activity_cancel_order
    }

    override fun initClick() {
        // Each change overwrites reason with the checked button's text, except rb_8, which always
        // stores the fixed 其他.
        findViewById<RadioGroup>(R.id.rg).setOnCheckedChangeListener { group, checkedId ->
            reason = findViewById<RadioButton>(checkedId).text.toString()
            if (checkedId == R.id.rb_8) {
                reason = "其他"
            }
        }
        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            if (reason.isEmpty()) {
                myToast("请选择取消原因")
                return@setOnClickListener
            }
            // Only rb_8 requires a description; for other reasons et_content may be empty and is
            // still sent by cancel().
            val rg = findViewById<RadioGroup>(R.id.rg)
            // The "other" reason requires a written description
            if (rg.checkedRadioButtonId == R.id.rb_8) {
                val content = findViewById<EditText>(R.id.et_content)
                if (content.text.toString().isEmpty()) {
                    myToast("请输入详细描述")
                    return@setOnClickListener
                }
            }
            submit()

        }
    }

    override fun initView() {
        setTitle("取消订单")
        // The explanation button appears only after this request succeeds, so on failure the
        // screen has none.
        getRule()
    }

    private fun submit() {
        // Type 3 makes no fee request and always cancels with a fee of 0.0.
        if (type == 3) {
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "您确定要取消该订单吗？",
                    "ok" to "确定取消",
                    "cancel" to "不取消")
            dialog.setCallback(object : TipDialog.OnClickCallback {
                override fun onOk() {
                    cancel(0.0)
                }

                override fun onCancel() {
                }
            })
            dialog.show(supportFragmentManager, "money")
        } else {
            // This progress dialog is closed in both onSuccess and onError below.
            showDialog()
            HttpManager
                    .cancelMoney(id, type)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            // Null data or a missing amount counts as 0.0, which picks the plain
                            // question; an amount of 5.0 instead shows a warning about a 5.0 yuan
                            // service fee.
                            val money = data?.optDouble("amount") ?: 0.0
                            val dialog = TipDialog()
                            dialog.arguments = bundleOf("msg" to (if (money == 0.0) "您确定要取消该订单吗？" else "司机接单以后取消订单\n将收取您${money}元服务费"),
                                    "ok" to "确定取消",
                                    "cancel" to "不取消")
                            dialog.setCallback(object : TipDialog.OnClickCallback {
                                override fun onOk() {
                                    // The quoted fee is not sent to cancelOrder; it is only handed
                                    // back to the caller in the result.
                                    cancel(money)
                                }

                                override fun onCancel() {
                                }
                            })
                            dialog.show(supportFragmentManager, "money")

                            dismissDialog()
                        }

                        override fun isShowToast() = true

                        override fun onError(code: Int, msg: String) {
                            // Code 600 shows a fixed expired-session message, removes the token,
                            // userId and noPhone keys in one apply, then opens login.
                            if (code == 600) {
                                super.onError(code, "您的身份已过期，请重新登录")
                                SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                gotoLogin()
                            } else
                                super.onError(code, msg)
                            dismissDialog()
                        }
                    })
        }
    }

    private fun getRule() {
        HttpManager.getH5(7)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@CancelOrderActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        data?.let {
                            // The button is added only for non-null data, and its page url is the
                            // response's content field.
                            titleBar.addRightButton("取消订单说明", onClickListener = {
                                startActivity<H5Activity>("title" to "取消订单说明", "url" to data.optString("content"))
                            })
                        }
                        dismissDialog()
                    }

                    override fun isShowToast() = true

                    override fun onError(code: Int, msg: String) {
                        // Same expired-session handling as in submit().
                        if (code == 600) {
                            super.onError(code, "您的身份已过期，请重新登录")
                            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                            gotoLogin()
                        } else
                            super.onError(code, msg)
                        dismissDialog()
                    }
                })
    }

    private fun cancel(money: Double) {
        // The description is read when the user confirms, so whatever the field holds then is
        // sent, empty included.
        val content = findViewById<EditText>(R.id.et_content).text.toString()
        HttpManager
                .cancelOrder(id, type, reason, content)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@CancelOrderActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // The caller gets RESULT_OK with the fee under money, 0.0 for type 3 or
                        // when no fee was quoted, on the launching intent itself.
                        setResult(Activity.RESULT_OK, intent.putExtra("money", money))
                        finish()
                        dismissDialog()

                    }

                    override fun isShowToast() = true

                    override fun onError(code: Int, msg: String) {
                        // Same expired-session handling as in submit().
                        if (code == 600) {
                            super.onError(code, "您的身份已过期，请重新登录")
                            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                            gotoLogin()
                        } else
                            super.onError(code, msg)
                        dismissDialog()
                    }
                })
    }
}
