/*
 * Runs the app's startup chain: privacy and user agreement, version check, one location fix,
 * open-city check, loading the city's business modules, then a timed launch of MainActivity. Each
 * step calls the next from inside its network or location callback, so the order is fixed by the
 * callbacks rather than by onCreate. The location, city and module results are kept in this
 * activity's fields, read by later steps and finally passed on to MainActivity. In every network
 * step, error code 600 removes the stored token, userId and noPhone keys and goes to login instead
 * of going on.
 */
package com.lanviren.user.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Window
import android.view.WindowManager
import androidx.core.os.bundleOf
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optInt
import cn.sinata.xldutils.utils.optString
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.lanviren.user.FBApplication
import com.lanviren.user.R
import com.lanviren.user.dialog.TipDialog
import com.lanviren.user.dialog.UserRuleDialog
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Function
import com.lanviren.user.network.entity.VersionData
import com.google.gson.JsonObject
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {

    //声明AMapLocationClient类对象
    private val aMapLocationClient: AMapLocationClient by lazy { AMapLocationClient(this) }

    /**
     * Business modules for the current city. They are filled only when the city is open and
     * queryBusiness succeeds, then handed to MainActivity under "func"; in every other path the
     * list stays empty.
     */
    internal val func = arrayListOf<Function>()
    private val app by lazy { application as FBApplication }

    /**
     * These four values are used when no location fix arrives. requestLocation replaces all four
     * together on a good fix, and checkOpenCity and queryBusiness read them afterwards.
     */
    var defaultCityCode = "450202"
    var defaultCity = "柳州市"
    var defaultDistrict = "城中区"
    var defaultProvince = "广西壮族自治区"

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestFeature has to run before any content view is set, or Android throws, so it comes
        // first, even before super.onCreate.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Starts the chain. Every later step is reached only from callbacks that begin here.
        getAgreement()

    }

    /**
     * Reached in two ways: directly from getAgreement when "isAgree" is already stored, or after
     * the rule dialog closes with "isAgree" now true.
     */
    fun getNewVersion() {
        HttpManager.queryNewData().defaultScheduler()
            .subscribe(object : ResultDataSubscriber<VersionData>(this) {
                override fun onSuccess(msg: String?, data: VersionData?) {
                    data?.let {
                        // Versions are compared part by part as numbers. Only a mandatory newer
                        // version blocks startup; otherwise the flow goes on to location.
                        if (compareVersion(it.version, "3.0.1") > 0 && it.mandatory != 0) {
                            // The dialog is an alert, and dismissing it finishes the activity, so
                            // an outdated build cannot go past this point; onOk only opens the
                            // download URL.
                            val dialog = TipDialog()
                            dialog.arguments = bundleOf(
                                "msg" to "当前版本已过期，请立即更新",
                                "ok" to "去更新",
                                "isAlert" to true
                            )
                            dialog.setCallback(object : TipDialog.OnClickCallback {
                                override fun onOk() {
                                    //跳转浏览器下载
                                    val intent = Intent()
                                    // This string is the value of Intent.ACTION_VIEW, so the
                                    // system picks a browser or other handler for the URL.
                                    intent.action = "android.intent.action.VIEW"
                                    intent.data = Uri.parse(it.url)
                                    startActivity(intent)
                                }

                                override fun onCancel() {
                                }
                            })
                            dialog.setDismissCallback(object : TipDialog.OnDismiss {
                                override fun onDismiss() {
                                    finish()
                                }
                            })
                            dialog.show(supportFragmentManager, "update")
                        } else {
                            requestLocation()
                        }
                    }
                    dismissDialog()
                }

                override fun isShowToast() = false

                override fun onError(code: Int, msg: String) {
                    // Only 600 drops the stored session. Any other error still goes on to
                    // location, so a failed version check does not block startup.
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone")
                            .apply()
                        gotoLogin()
                    } else {
                        super.onError(code, msg)
                        requestLocation()
                    }
                    dismissDialog()
                }
            })
    }

    private fun compareVersion(a: String, b: String): Int {
        val x = a.split(".").map { it.toIntOrNull() ?: 0 }
        val y = b.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
            if (d != 0) return d
        }
        return 0
    }

    private fun initApplication() {
        // In this class this runs only from the timer's onFinish, which is reached only after
        // "isAgree" was true.
        app.initUm()
    }

    //开始定位
    internal fun requestLocation() {
        // One fix; a good one replaces the defaults, none (no permission, no fix) keeps them.
        aMapLocationClient.setLocationOption(AMapLocationClientOption().apply { isOnceLocation = true })
        // The listener runs for the single fix. It calls checkOpenCity whether or not the fix
        // succeeded, so the chain always goes on.
        aMapLocationClient.setLocationListener(AMapLocationListener {
            if (it.errorCode == 0 && it.city.isNotEmpty()) {
                // adCode replaces the default city code, and that code is what the open-city
                // request sends.
                defaultCity = it.city; defaultCityCode = it.adCode; defaultProvince = it.province; defaultDistrict = it.district
            }
            checkOpenCity()
        })
        aMapLocationClient.startLocation()
    }

    private fun checkOpenCity() {
        // The open-city check asks about the located city, or the default one when there is no fix.
        HttpManager.isOpenCity(defaultCityCode).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<JsonObject>(this) {

                override fun isShowToast() = true
                // Apart from 600, a failed open-city check still opens MainActivity, with isOpen
                // false and no modules.
                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone")
                            .apply()
                        gotoLogin()
                    } else {
                        super.onError(code, msg)
                        startMain(false)
                    }
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: JsonObject?) {
                    data?.let {
                        // An "open" value of 1 marks a served city. The city is stored in
                        // FBApplication's static fields before the modules are asked for, so they
                        // are set even if that request fails.
                        if (it.optInt("open") == 1) {
                            FBApplication.chooseCityName = defaultCity
                            FBApplication.chooseCityCode = defaultCityCode

                            // This request sends city, province and district names, not the adCode
                            // used for the open-city check.
                            HttpManager.queryBusiness(
                                defaultCity,
                                defaultProvince,
                                defaultDistrict
                            ).defaultScheduler()
                                .subscribe(object : ResultDataSubscriber<ArrayList<Function>>(this@SplashActivity) {

                                    override fun isShowToast() = true

                                    override fun onSuccess(msg: String?, data: ArrayList<Function>?) {
                                        Log.e(
                                            "OKLog",
                                            "当前城市业务模块${data?.joinToString(",") { t -> t.name }}"
                                        )
                                        // A null list adds nothing, and MainActivity is still
                                        // started with isOpen true and an empty func.
                                        func.addAll(data ?: arrayListOf())

                                        startMain(true)

                                        dismissDialog()
                                    }

                                    override fun onError(code: Int, msg: String) {
                                        if (code == 600) {
                                            super.onError(code, "您的身份已过期，请重新登录")
                                            SPUtils.instance().remove("token").remove("userId")
                                                .remove("noPhone")
                                                .apply()
                                            gotoLogin()
                                        } else {
                                            super.onError(code, msg)
                                            startMain(false)

                                        }
                                        dismissDialog()
                                    }

                                })
                        } else {
                            startMain(false)
                        }
                    } ?: startMain(false)
                    dismissDialog()
                }
            })
    }


    /**
     * The timer is kept in a field so onDestroy can cancel it. Each call to startMain replaces the
     * reference.
     */
    private var timer: CountDownTimer? = null

    /**
     * The 1.5 s timer keeps the splash visible; onTick is unused and only onFinish acts. func is
     * passed as it stands when the timer ends; onDestroy cancels it.
     */
    internal fun startMain(isOpen: Boolean) {
        // The timer runs for 1500 ms and ticks every 500 ms.
        timer = object : CountDownTimer(1500, 500) {
            override fun onFinish() {
                initApplication()
                if (func.isEmpty()) {
                }
                startActivity<MainActivity>("isOpen" to isOpen, "func" to func)
                // Finishing removes the splash from the back stack, so Back from MainActivity does
                // not come back here.
                finish()
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }.start()
    }

    /**
     * Cancelling stops a pending timer from opening MainActivity after the splash is gone; the
     * location client is released here too.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        aMapLocationClient.onDestroy()
    }

    /**
     * These hold the content of the two documents. Each stays empty until its own request
     * succeeds, and showPrivacyAgreement waits for both.
     */
    private var privacy = ""
    private var user = ""
    private fun getAgreement() {
        // The two requests run at the same time and finish in either order. Each success calls
        // showPrivacyAgreement, and only the call that finds both strings filled shows the dialog.
        if (!SPUtils.instance().getBoolean("isAgree", false)) {
            HttpManager.getH5(1).defaultScheduler().subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    // A missing field or a null data object leaves an empty string, which keeps
                    // the dialog from showing.
                    privacy = data?.optString("content") ?: ""
                    showPrivacyAgreement()
                    dismissDialog()
                }

                override fun isShowToast() = true
                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone")
                            .apply()
                        gotoLogin()
                    } else {
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })

            HttpManager.getH5(2).defaultScheduler().subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    user = data?.optString("content") ?: ""
                    showPrivacyAgreement()
                    dismissDialog()
                }

                override fun isShowToast() = true
                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone")
                            .apply()
                        gotoLogin()
                    } else {
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })
        } else {
            getNewVersion()
        }
    }

    internal fun showPrivacyAgreement() {
        // If either document is still empty, nothing happens; the call made when the other
        // document arrives shows the dialog.
        if (privacy.isNotEmpty() && user.isNotEmpty()) {
            val dialog = UserRuleDialog()
            dialog.arguments = bundleOf(
                "privacy" to privacy, "user" to user
            )
            dialog.setDismissCallback(object : UserRuleDialog.OnDismiss {
                override fun onDismiss() {
                    // "isAgree" is read again after the dialog closes. If it is still false the
                    // app finishes; if true, startup goes on to the version check.
                    if (!SPUtils.instance().getBoolean("isAgree", false)) {
                        finish()
                    } else {
                        getNewVersion()
                    }
                }
            })
            dialog.show(supportFragmentManager, "rule")
        }
    }
}
