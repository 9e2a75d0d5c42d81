/*
 * Form for adding or editing a frequent passenger. If the intent carries a "passenger" parcelable,
 * initView prefills the fields from it and the save becomes an edit that sends its id; otherwise
 * the id is null and the save is an add. Sex is picked in a wheel dialog. On submit, the name,
 * sex, phone and ID card are checked in that order, and the first failure shows a toast and stops.
 * Valid input disables the button and sends the save request. Success returns RESULT_OK and
 * finishes. Error code 600 clears the stored login and opens login. Any other error re-enables the
 * button.
 */
package com.lanviren.user.ui.mine

import android.app.Activity

import androidx.core.os.bundleOf

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidIdCard
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast

import com.lanviren.user.R
import com.lanviren.user.dialog.SingleWheelDialog
import com.lanviren.user.interfaces.StringCallback
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Passenger
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_add_passenger.*

/**
 *常用乘机人
 */
class AddPassengerActivity : TransparentStatusBarActivity() {

    // Null means adding; non-null supplies the id sent for an update and picks the "modified"
    // success toast.
    var passenger : Passenger? = null

    //1男
    var sex = -1

    override fun initClick() {
        tv_sex.setOnClickListener {
            val dialog = SingleWheelDialog()
            // The option order does not affect the stored value, because the callback maps by
            // comparing the chosen text.
            dialog.arguments = bundleOf("data" to arrayListOf("女","男"))
            dialog.setCallback(object: StringCallback {
                override fun onRlt(rlt: String) {
                    tv_sex.text = rlt
                    // Any pick other than "男" stores 2. Until something is picked, sex stays -1
                    // and the submit check rejects the form.
                    sex = if(rlt == "男") 1 else 2
                }
            })
            dialog.show(supportFragmentManager, "sex")
        }
        tv_action.setOnClickListener {
            val name = et_name.text.toString()
            if(name.isEmpty()){
                myToast("请输入姓名")
                return@setOnClickListener
            }
            if(sex == -1){
                myToast("请选择性别")
                return@setOnClickListener
            }
            val phone = et_phone.text.toString()
            if(!phone.isValidPhone()){
                myToast("请输入正确的手机号")
                return@setOnClickListener
            }
            val idCard = et_id_card.text.toString()
            if(!idCard.isValidIdCard()){
                myToast("请输入正确的身份证号")
                return@setOnClickListener
            }
            // Disabled so repeated taps cannot send duplicate saves while the request is pending.
            // It is re-enabled only on a non-600 error; success finishes the screen instead.
            tv_action.isEnabled = false
            defaultScheduler(HttpManager.saveFrequentPassengers(idCard,name,phone, sex, passenger?.id))
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                        override fun onError(code: Int, msg: String) {
                            // 600 is handled as an expired session: the message is replaced,
                            // token, userId and noPhone are removed from SPUtils, and login opens,
                            // with the button left disabled.
                            if(code == 600){
                                super.onError(code, "您的身份已过期，请重新登录")
                                SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                gotoLogin()
                            }else{
                                super.onError(code, msg)
                                tv_action.isEnabled = true
                            }
                            dismissDialog()
                        }

                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            myToast(if(passenger == null) "添加成功" else "修改成功")
                            setResult(Activity.RESULT_OK)
                            finish()
                            dismissDialog()
                        }

                        override fun isShowToast(): Boolean = true
                    })
        }
    }

    override fun initView() {
        passenger = intent.getParcelableExtra("passenger")
        passenger?.let {
            et_name.setText(it.name)
            // Copying the existing sex lets an unchanged edit pass the sex check. The label shows
            // "男" only for 1 and the other option for any other value.
            sex = it.sex
            tv_sex.text = if(it.sex == 1) "男" else "女"
            et_phone.setText(it.phone)
            et_id_card.setText(it.idcode)
        }
    }

    override fun setContentView(): Int = R.layout.activity_add_passenger
}
