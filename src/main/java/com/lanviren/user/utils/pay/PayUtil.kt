package com.lanviren.user.utils.pay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Payment entry points. Results go to the last registered [PayListener] only (the screen on top).
 */
object PayUtil {
    /**
     * Order matters: only the last added listener hears results, so a screen must remove itself
     * when leaving.
     */
    val payListeners: MutableList<PayListener> = ArrayList()

    private var wxApi: IWXAPI? = null

    fun addPayListener(listener: PayListener) {
        payListeners.add(listener)
    }

    fun removePayListener(listener: PayListener) {
        payListeners.remove(listener)
    }

    /**
     * Runs Alipay's PayTask off the main thread; resultStatus "9000" is paid, anything else
     * (or a failure) is reported as cancelled.
     */
    fun aliPay(activity: Activity, orderString: String) {
        // PayTask blocks, so it runs on io; a missing resultStatus becomes "" and reads as
        // cancelled.
        Single.fromCallable { PayTask(activity).payV2(orderString, true)["resultStatus"] ?: "" }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ status ->
                    payListeners.lastOrNull()?.run { if (status == "9000") onPaySuccess() else onPayCancel() }
                }, { payListeners.lastOrNull()?.onPayCancel() })
    }

    fun initWeChatPay(activity: Activity, appId: String) {
        // The same appId is used to create and to register the API.
        wxApi = WXAPIFactory.createWXAPI(activity, appId, false).apply { registerApp(appId) }
    }

    fun unregisterApp() {
        wxApi?.unregisterApp()
        // Cleared so a repeated unregister does nothing.
        wxApi = null
    }
}
