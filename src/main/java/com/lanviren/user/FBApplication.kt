/*
 * Holds app-wide state and keeps a socket connection to the trip server, turning the server's
 * pushed messages into UI callbacks. Activities are tracked through lifecycle callbacks in
 * creation order, so the newest one hosts dialogs and the oldest one is checked for the main
 * screen. Once initUm opens the socket, every connect sends a PING, and each "OK" reply schedules
 * the next ping five seconds later, so the heartbeat runs only while the server keeps answering.
 * Position, ferry, reassign and status pushes go to registered OrderStateChangeListeners on the UI
 * thread. Offline and end-of-dispatch pushes show dialogs that can log the user out, push the
 * order again or cancel it.
 */
package com.lanviren.user

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.core.os.bundleOf
import cn.sinata.rxnetty.NettyClient
import cn.sinata.rxnetty.OnConnectListener
import cn.sinata.rxnetty.OnMessageListener
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.application.BaseApplication
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.lanviren.user.dialog.TipDialog
import com.lanviren.user.interfaces.OrderStateChangeListener
import com.lanviren.user.network.Apis
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.TrippingInfo
import com.lanviren.user.ui.MainActivity
import com.lanviren.user.ui.login.LoginActivity
import com.lanviren.user.ui.trip.TripActivity
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sinata.download.DownloadLibrary
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * The application is also its own lifecycle observer, which is how the activities list below is
 * filled and emptied.
 */
class FBApplication : BaseApplication(), Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Every incoming socket message resets this to zero before it is parsed, so even a message
         * that fails to parse resets it; nothing in this class reads it.
         */
        var intervalCount = 0

        /**
         * Process-wide location, city and contact values shared through the companion, with zero
         * or blank starting values; this class only declares them.
         */
        var lat: Double = 0.0
        var lon: Double = 0.0
        var cityName: String = ""
        var cityCode: String = ""
        var address: String = ""
        var chooseCityCode = ""
        var chooseCityName = "未选择"
        var emergency = ""
        var phone = ""
        var phoneService = ""
    }

    override fun onCreate() {
        super.onCreate()

        // Registered before anything else so that every activity created from here on lands in the
        // activities list.
        registerActivityLifecycleCallbacks(this)
        Fresco.initialize(this)
        // The launcher icon is looked up by name at runtime; if no such mipmap exists,
        // getIdentifier returns 0.
        DownloadLibrary.init(this, resources.getIdentifier("ic_launcher", "mipmap", packageName), null, packageName)
    }

    /**
     * The socket is not opened in onCreate, only here, after the analytics and sharing SDKs are
     * configured, so no order pushes arrive until this has been called.
     */
    fun initUm() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "", UMConfigure.DEVICE_TYPE_PHONE, "")
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")

        initNetty()
    }

    /**
     * Holds the single pending delayed ping, so at most one heartbeat timer is waiting at any
     * time.
     */
    private lateinit var heartSubscribe: Disposable
    private fun initNetty() {
        NettyClient.getInstance()
                .init(this, Apis.SOCKET_SERVER, Apis.SOCKET_PORT, true)
        // One listener handles every server message; a message is acted on only when its code is
        // the string "200", and any other code or an unknown method is ignored.
        NettyClient.getInstance().addOnMessageListener(object : OnMessageListener {
            override fun onMessageReceived(message: String?) {
                intervalCount = 0
                try {
                    val obj = JSONObject(message)
                    val method = obj.optString("method")
                    val code = obj.optString("code")
                    if (code == "200")
                        when (method) {
                            "OK" -> {
                                // Heartbeat acknowledged: send the next one after 5 seconds
                                if (::heartSubscribe.isInitialized && !heartSubscribe.isDisposed)
                                    heartSubscribe.dispose()
                                // Each reply restarts the timer. For example, an OK at t=0
                                // schedules a ping at t=5s; if a second OK arrives at t=2s, the
                                // first timer is cancelled and the ping goes out at t=7s.
                                heartSubscribe = Flowable.just("").delay(5000, TimeUnit.MILLISECONDS).subscribe {
                                    sendHeart()
                                }
                            }
                            "DRIVER_POSITION" -> {
                                val data = obj.optJSONObject("data")
                                if (data != null) {
                                    // The payload is parsed once, and every listener receives the
                                    // same TrippingInfo object.
                                    val info = Gson().fromJson<TrippingInfo>(data.toString(), TrippingInfo::class.java)
                                    for (listener in listeners)
                                        runOnUiThread {
                                            listener.onTrippingChanged(info)
                                        }
                                }
                            }
                            "FERRY" -> {
                                val data = obj.optJSONObject("data")
                                if (data != null) {
                                    for (listener in listeners)
                                        runOnUiThread {
                                            // Missing orderId or orderType fields arrive at the
                                            // listener as 0.
                                            listener.onShuttleConfirm(data.optInt("orderId", 0), data.optInt("orderType", 0))
                                        }
                                }
                            }
                            "OFFLINE" -> {
                                // Local credentials are cleared first, so sendHeart stops pinging
                                // once "userId" reads back as -1, even with no activity alive.
                                SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                // Because activities are added on creation and removed on
                                // destruction, the last element is the most recently created
                                // activity still alive; the dialog is attached to it and cast to
                                // BaseActivity.
                                val activity = activities[activities.size - 1]
                                TipDialog().apply {
                                    arguments = bundleOf(
                                            "msg" to "您的账号已在其他地方登陆，请重新登陆"
                                            , "isAlert" to true
                                    )
                                    setDismissCallback(object : TipDialog.OnDismiss {
                                        override fun onDismiss() {
                                            exit()
                                            activity.startActivity<LoginActivity>()
                                        }
                                    })
                                }.show((activity as BaseActivity).supportFragmentManager, "logout")
                            }
                            "REASSIGN" -> {
                                val data = obj.optJSONObject("data")
                                if (data != null) {
                                    // A reassigned order is reported with state 15
                                    for (listener in listeners)
                                        runOnUiThread {
                                            listener.onStateChanged(data.optInt("orderId", 0), 15)
                                        }
                                }
                            }
                            "ORDER_STATUS" -> {
                                val data = obj.optJSONObject("data")
                                if (data != null) {
                                    for (listener in listeners)
                                        runOnUiThread {
                                            listener.onStateChanged(data.optInt("orderId", 0), data.optInt("state", 0))
                                        }
                                }
                            }
                            "END_PUSH" -> {
                                val data = obj.optJSONObject("data")
                                // A missing data object still shows the dialog, with orderId and
                                // orderType both passed on as 0.
                                val orderId = data?.optInt("orderId", 0) ?: 0
                                val orderType = data?.optInt("orderType", 0) ?: 0
                                val activity = activities[activities.size - 1]
                                // If the user is already on the trip screen, that screen handles
                                // the no-driver case itself; any other screen gets a dialog
                                // offering to keep waiting or to cancel.
                                if (activity is TripActivity)
                                    activity.noResponse(orderId)
                                else
                                    TipDialog().apply {
                                        arguments = bundleOf(
                                                "msg" to "附近暂无司机接单，您是否继续等待？",
                                                "ok" to "继续等待",
                                                "cancel" to "取消订单"
                                        )
                                        setCallback(object : TipDialog.OnClickCallback {
                                            // Continuing to wait pushes the order to drivers again.
                                            override fun onOk() {
                                                HttpManager.pushOrderTaxi(orderId, orderType)
                                                        .defaultScheduler()
                                                        .subscribe(object : ResultDataSubscriber<JsonObject>(activity as BaseActivity) {
                                                            // Both callbacks dismiss the host activity's dialog,
                                                            // whether the request succeeds or fails.
                                                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                                                (activity as BaseActivity).dismissDialog()
                                                            }

                                                            override fun isShowToast() = true

                                                            override fun onError(code: Int, msg: String) {
                                                                // Code 600 is treated as an expired session: the
                                                                // same three credential keys cleared on OFFLINE are
                                                                // removed, and the user is sent to login.
                                                                if (code == 600) {
                                                                    super.onError(code, "您的身份已过期，请重新登录")
                                                                    SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                                                    (activity as BaseActivity).gotoLogin()
                                                                } else
                                                                    super.onError(code, msg)
                                                                (activity as BaseActivity).dismissDialog()
                                                            }
                                                        })
                                            }

                                            override fun onCancel() {
                                                HttpManager.cancelOrder(orderId, orderType)
                                                        .defaultScheduler()
                                                        .subscribe(object : ResultDataSubscriber<JsonObject>(activity as BaseActivity) {
                                                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                                                myToast("取消成功")
                                                                // The first tracked activity is the oldest one
                                                                // alive; if it is the main screen, it re-queries the
                                                                // current trip so it no longer shows the cancelled
                                                                // order.
                                                                if (activities[0] is MainActivity)
                                                                    (activities[0] as MainActivity).queryTripping()
                                                                (activity as BaseActivity).dismissDialog()
                                                            }

                                                            override fun isShowToast() = true

                                                            override fun onError(code: Int, msg: String) {
                                                                if (code == 600) {
                                                                    super.onError(code, "您的身份已过期，请重新登录")
                                                                    SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                                                    (activity as BaseActivity).gotoLogin()
                                                                } else
                                                                    super.onError(code, msg)
                                                                (activity as BaseActivity).dismissDialog()
                                                            }
                                                        })
                                            }
                                        })
                                    }.show((activity as BaseActivity).supportFragmentManager, "noResponse")
                            }
                        }
                } catch (e: Exception) {
                    // Any failure while parsing or dispatching, such as malformed JSON or a failed
                    // cast, is printed and dropped, and the connection stays open.
                    e.printStackTrace()
                }
            }
        })
        // Sending a ping on every connect, not once at start-up, restarts the OK-driven heartbeat
        // chain after each reconnection.
        NettyClient.getInstance().setOnConnectListener(object : OnConnectListener {
            override fun onConnected() {
                sendHeart()
            }
        })
    }

    /**
     * Builds the PING frame from the stored userId and token with type 1. It can be called from
     * the connect callback and from the delayed timer.
     */
    fun sendHeart() {
        val id = SPUtils.instance().getInt("userId")
        val token = SPUtils.instance().getString("token")
        // A stored id of -1 skips the send entirely, which ends the heartbeat chain because no OK
        // reply comes back to reschedule it.
        if (id != -1) {
            NettyClient.getInstance()
                    .sendMessage("""{"data":{"userId":$id,"token":"$token","type":1},"method":"PING","code":200,"msg":"SUCCESS"}""")
        }
    }

    /**
     * Copy-on-write lists let listeners be added or removed while a message handler is iterating,
     * without a ConcurrentModificationException; each iteration sees a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<OrderStateChangeListener>()
    fun addTripStateListener(changedListener: OrderStateChangeListener) {
        listeners.add(changedListener)
    }

    fun removeTripStateListener(changedListener: OrderStateChangeListener) {
        listeners.remove(changedListener)
    }

    /**
     * Ordered by creation; the OFFLINE and END_PUSH handlers read the last entry and the cancel
     * callback reads the first.
     */
    private val activities = CopyOnWriteArrayList<Activity>()
    /**
     * Finishes every tracked activity except MainActivity, which is kept and reset with resetLogin
     * instead; a finished activity leaves the list later, in onActivityDestroyed.
     */
    fun exit() {
        for (activity in activities) {
            if (activity !is MainActivity)
                activity.finish()
            else
                activity.resetLogin()
        }
    }

    /**
     * Returns a fixed name to the base class's preference-name hook.
     */
    override fun getSPName(): String {
        return "OkSp"
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    /**
     * Removal on destroy keeps the list limited to live activities, so the first and last entries
     * stay meaningful.
     */
    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    /**
     * Adding at creation time, not on resume, means list order follows creation order rather than
     * which screen is in front.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }
}
