/*
 * Lets the user top up an account balance: a preset amount chip or a typed amount sets money, then
 * a wheel dialog chooses Alipay or WeChat Pay and a deposit order is requested from the server.
 * For Alipay the order string goes to PayUtil, and this activity listens for the outcome as a
 * PayListener, registered in initView and removed in onDestroy. For WeChat Pay, isGotoWx is set
 * before WXPayEntryActivity starts, and the next onResume re-reads the user info and checks that
 * the balance rose by exactly money. Error code 600 clears the stored login keys and sends the
 * user to login.
 */
package com.lanviren.user.ui.mine

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.TextView

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast

import com.lanviren.user.R
import com.lanviren.user.dialog.SingleWheelDialog
import com.lanviren.user.interfaces.StringCallback
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.OrderPayBean
import com.lanviren.user.network.entity.UserInfo
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.lanviren.user.utils.pay.PayListener
import com.lanviren.user.utils.pay.PayUtil
import com.lanviren.user.wxapi.WXPayEntryActivity

import androidx.core.os.bundleOf

import org.jetbrains.anko.internals.AnkoInternals

class RechargeActivity: TransparentStatusBarActivity(), PayListener {

    /**
     * Amount to deposit, 10.0 until a chip is clicked or text is typed; a value of 0.0 makes the
     * action button refuse.
     */
    var money=10.0
    /**
     * Balance from the "balance" extra; it is the baseline for the WeChat result check in
     * onResume.
     */
    var balance=0.0

    /**
     * Set only after a WeChat deposit order succeeds and cleared on the first onResume after that,
     * so the balance check runs once per launch.
     */
    private var isGotoWx=false

    /**
     * Reached from PayUtil through the listener and also called directly by the WeChat check in
     * onResume.
     */
    override fun onPaySuccess() {
        myToast("充值成功")
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onPayCancel() {
    }

    override fun setContentView(): Int =R.layout.activity_recharge


    override fun onResume() {
        super.onResume()
        if(isGotoWx) {
            isGotoWx=false
            HttpManager.queryUserInfo()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<UserInfo>(this) {
                    override fun onSuccess(msg: String, data: UserInfo?) {
                        data?.let {
                            // Exact double comparison: with balance 5.0 and money 20.0 only a
                            // returned 25.0 counts as success; any other value shows the failure
                            // toast, and null data shows nothing.
                            if (it.balance == balance + money)
                                onPaySuccess()
                            else
                                myToast("充值失败")
                        }
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        // Code 600 rewrites the error text and removes token, userId and noPhone
                        // before going to login.
                        if(code==600){
                            super.onError(code,"您的身份已过期，请重新登录")
                            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                            gotoLogin()
                        }else
                            super.onError(code, msg)
                        dismissDialog()
                    }

                })
        }
    }



    override fun initView() {
        title="充值"
        balance=intent.getDoubleExtra("balance",0.0)
        // Two decimals, so 12.5 shows as "¥12.50"; the span resizes only the first character, the
        // currency sign.
        findViewById<TextView>(R.id.tv_money).setText(SpanBuilder("¥%.2f".format(balance)).size(0,1,24).build())

        // Five chips in ascending layout order; each click makes it the only checked one.
        items.addAll(listOf(findViewById(R.id.tv_10),findViewById(R.id.tv_20),findViewById(R.id.tv_50),findViewById(R.id.tv_100),findViewById(R.id.tv_200)))
        items.forEachIndexed { index, checkedTextView ->
            checkedTextView.setOnClickListener {
                items.forEach {
                    it.isChecked=false
                }
                checkedTextView.isChecked=true
                // Clearing the text field fires afterTextChanged, which sets money to 0.0, so
                // money must be assigned after this line. The label minus its last character is
                // parsed, so "100" plus one unit character gives 100.0.
                findViewById<EditText>(R.id.et_money).setText("")
                // the label ends with a unit character, strip it before parsing the amount
                money=checkedTextView.text.toString().substring(0,checkedTextView.text.length-1).toDouble()
            }
        }
        findViewById<EditText>(R.id.et_money).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Empty text gives 0.0 without touching chip states.
                if (s.isNullOrEmpty())
                    money=0.0
                else{
                    items.forEach {
                        it.isChecked=false
                    }
                    // Text that is not a number, such as ".", falls back to 0.0.
                    money=try {
                        s.toString().toDouble()
                    } catch (e: Exception) {
                        0.0
                    }

                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })

        // Needed for Alipay results; the matching removal is in onDestroy.
        PayUtil.addPayListener(this)
    }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            if(money==0.0){
                myToast("请选择充值金额")
                return@setOnClickListener
            }

            SingleWheelDialog().apply {
                // The dialog returns the chosen label string to onRlt.
                arguments= bundleOf("data" to arrayListOf("支付宝支付","微信支付"))
                callback=object : StringCallback {
                    override fun onRlt(rlt: String) {
                        // Inside this branch rlt is the WeChat label, so the pay type passed is 1;
                        // the other branch passes 2 for the Alipay label.
                        if (rlt=="微信支付")
                            HttpManager.depositBalance(if(rlt=="支付宝支付") 2 else 1,money).defaultScheduler().subscribe(object : ResultDataSubscriber<OrderPayBean>(this@RechargeActivity) {
                                override fun onSuccess(msg: String, data: OrderPayBean?) {
                                    // Set before launching so the return to this screen triggers
                                    // the balance check in onResume.
                                    isGotoWx=true
                                    AnkoInternals.internalStartActivity(this@RechargeActivity, WXPayEntryActivity::class.java, arrayOf("type" to 1, "data" to data))
                                    dismissDialog()
                                }

                                override fun onError(code: Int, msg: String) {
                                    if(code==600){
                                        super.onError(code,"您的身份已过期，请重新登录")
                                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                        gotoLogin()
                                    }else
                                        super.onError(code, msg)
                                    dismissDialog()
                                }
                            })
                        else{
                            showDialog()
                            HttpManager.depositBalance(if(rlt=="支付宝支付") 2 else 1,money).defaultScheduler().subscribe(object : ResultDataSubscriber<OrderPayBean>(this@RechargeActivity) {
                                override fun onSuccess(msg: String, data: OrderPayBean?) {
                                    // Alipay completion arrives through the PayListener callbacks
                                    // rather than here.
                                    PayUtil.aliPay(this@RechargeActivity,data!!.orderString)
                                    dismissDialog()
                                }

                                override fun onError(code: Int, msg: String) {
                                    if(code==600){
                                        super.onError(code,"您的身份已过期，请重新登录")
                                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                        gotoLogin()
                                    }else
                                        super.onError(code, msg)
                                    dismissDialog()
                                }
                            })
                        }
                    }
                }
                show(supportFragmentManager,"way")
            }
        }
    }

    /**
     * Filled once in initView and then read by every click and text change.
     */
    val items=ArrayList<CheckedTextView>()

    private fun wxPay(){
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with addPayListener in initView.
        PayUtil.removePayListener(this)
    }
}
