/*
 * Shows one ride order, identified by the intent's id and type, and lets the user pay, rate or
 * share it depending on the order's state. initView shows a loading dialog and calls getData,
 * which stores the server's Order in order and calls setStateUI to set up the screen for that
 * state. In state 7, setStateUI also calls queryBalance, which fills the shared pay dialog's
 * arguments. tv_action then opens that dialog or submits a rating, and pay starts a payment whose
 * result comes back through the PayListener callbacks or, for way 1, through the order re-check in
 * onResume. The methods share order, payMoney, score, checkList and isGotoWx.
 */
package com.lanviren.user.ui.trip

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.widget.CheckBox
import androidx.core.os.bundleOf
import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.hide
import cn.sinata.xldutils.invisible
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optDouble
import cn.sinata.xldutils.utils.optInt
import com.lanviren.user.R
import com.lanviren.user.dialog.PayDialog
import com.lanviren.user.dialog.ShareDialog
import com.lanviren.user.dialog.SpecialSuggestDialog
import com.lanviren.user.dialog.TipDialog
import com.lanviren.user.interfaces.StringCallback
import com.lanviren.user.network.Apis
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Order
import com.lanviren.user.network.entity.OrderPayBean
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.lanviren.user.ui.crosscity.ShuttleBusActivity
import com.lanviren.user.utils.pay.PayListener
import com.lanviren.user.utils.pay.PayUtil
import com.lanviren.user.views.RatingBar
import com.lanviren.user.wxapi.WXPayEntryActivity
import com.google.gson.JsonObject
import com.share.utils.ShareUtils
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_order_detail.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * PayListener lets PayUtil deliver payment results to onPaySuccess. UMShareListener lets this
 * activity be passed to ShareUtils.share. The four share callbacks below are empty, and getRed
 * runs right after the share call without waiting for any of them.
 */
class OrderDetailActivity : TransparentStatusBarActivity(), PayListener, UMShareListener {
    override fun onStart(p0: SHARE_MEDIA?) {
    }

    override fun onResult(p0: SHARE_MEDIA?) {
    }

    override fun onCancel(p0: SHARE_MEDIA?) {
    }

    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
    }

    /**
     * Set to true just before WXPayEntryActivity is launched. onResume clears it and re-queries
     * the order, so the check runs only once for each launch.
     */
    private var isGotoWx: Boolean = false

    /**
     * Defaults to 0 when the extra is missing. Every HttpManager call here sends it together with
     * type.
     */
    val id by lazy { intent.getIntExtra("id", 0) }
    /**
     * Also changes the layout: type 3 shows passenger and remark rows and the suggest dialog, and
     * type 1 shows tv_detail in state 7.
     */
    val type by lazy { intent.getIntExtra("type", 0) }

    /**
     * Stays null until the first getData response and is overwritten on each reload. setStateUI
     * and pay use order!!, which relies on the order already being loaded.
     */
    var order: Order? = null

    /**
     * Set by setStateUI from orderMoney in state 7 or cancelPayMoney in state 12, and passed to
     * the pay dialog as "money".
     */
    var payMoney = 0.0

    /**
     * Created once and reused for every payment. Its arguments must be set before show():
     * queryBalance sets them in state 7, and setStateUI sets them in state 12. onOk starts pay
     * with the chosen way and coupon, then closes the dialog.
     */
    val mPayDialog by lazy {
        PayDialog().apply {
            this.callback = object : PayDialog.Callback {
                override fun onOk(way: Int, couponId: Int) {
                    pay(way, couponId)
                    dismiss()
                }

                override fun onClose() {

                }

            }
        }
    }
    override fun setContentView(): Int = R.layout.activity_order_detail

    /**
     * Registers the click and rating listeners. Each one reads order at the time of the click, so
     * it sees the latest loaded data.
     */
    override fun initClick() {
        iv_call.setOnClickListener { callPhone(this, order?.driverPhone) }
        tv_action.setOnClickListener {
            // States 7 and 12 share the same pay dialog, and pay later tells them apart by
            // order.state. State 8 submits the rating. Any other state does nothing.
            if (order?.state == 7 || order?.state == 12) {
                mPayDialog.show(supportFragmentManager, "pay")
            } else if (order?.state == 8) {
                // The labels are joined with commas, so checking "驾驶平稳" and then "车内整洁" sends
                // "驾驶平稳,车内整洁". State 9 splits the saved evaluate string on the same comma.
                val flowable = HttpManager.orderEvaluate(id, score, type, checkList.joinToString(",") { it })
                defaultScheduler(flowable).subscribe(object : ResultDataSubscriber<JsonObject>(this@OrderDetailActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // RESULT_OK tells the caller that the order changed. The order is then
                        // reloaded so setStateUI can redraw it, and getRedMoney checks whether a
                        // share reward is available.
                        setResult(Activity.RESULT_OK)
                        myToast("评价成功", false)
                        tv_action.gone()
                        tv_title1.text = "评价详情"
                        getData()
                        getRedMoney()
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        // Code 600 clears the stored token, userId and noPhone, then calls
                        // gotoLogin. Every subscriber in this class repeats this same block.
                        if (code == 600) {
                            super.onError(code, "您的身份已过期，请重新登录")
                            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                            gotoLogin()
                        } else super.onError(code, msg)
                        dismissDialog()
                    }
                })
            }

        }
        // Runs only while rating.clickable is true, which state 9 turns off. The label list is
        // rebuilt only when the rating crosses between 5 and below 5. For example, 0→3 builds the
        // low list, 3→2 keeps the current checked labels, 2→5 switches to the high list, and 5→4
        // switches back.
        rating.setOnRatingChangeListener(object : RatingBar.OnRatingChangeListener {
            override fun onRatingChange(ratingCount: Float) {
                if (rating.clickable) {
                    tv_action.visible()
                    if (ratingCount == 5f && score != 5) {
                        inputLabel(true)
                    }

                    if (ratingCount != 5f && (score == 0 || score == 5)) {
                        inputLabel(false)
                    }

                    // Truncates the rating, so 4.5 becomes 4. The 5f checks above compare the raw
                    // float, while the stored score compares as an int.
                    score = ratingCount.toInt()
                }

            }
        })
        // Does nothing until order has loaded, because the apply runs only on a non-null order.
        iv_header_home.setOnClickListener {
            order?.apply {
                startActivity<DriverDetailActivity>("id" to this.driverId)
            }
        }
        tv_detail.onClick {
            // Passes the whole Order, which may still be null if the response has not arrived.
            startActivity<PriceDetailActivity>("order" to order)
        }
        tv_pay_offline.onClick {

        }
    }

    /**
     * The complaint button is right button 0, and setStateUI shows or hides it for each state.
     * showDialog must come before getData, because each subscriber's handlers call dismissDialog.
     * The pay listener registered here is removed in onDestroy.
     */
    override fun initView() {
        titleBar.addRightButton("投诉司机", 0, View.OnClickListener {
            order?.apply {
                startActivity<ComplainActivity>("id" to driverId)
            }
        })

        showDialog()
        getData()
        PayUtil.addPayListener(this)
    }

    /**
     * Fetches the order and fills the common rows, then hands the state-specific layout to
     * setStateUI. It runs on first open, after a rating, and after a non-cancel payment.
     */
    fun getData() {
        val flowable = HttpManager.queryOrderInfo(id, type)
        defaultScheduler(flowable).subscribe(object : ResultDataSubscriber<Order>(this@OrderDetailActivity) {
            override fun onSuccess(msg: String?, data: Order?) {
                // Assigned even when data is null. The view updates below are skipped in that
                // case.
                order = data
                if (data != null) {
                    tv_start.text = data.startAddress
                    tv_end.text = data.endAddress
                    tv_time.text = data.travelTime
                    iv_header_home.setImageURI(data.driverAvatar)
                    tv_name.text = data.driverName + " " + data.licensePlate
                    tv_car_info.text = data.brand + "·" + data.carColor
                    // Uses one decimal, so 4.86 shows as "4.9".
                    tv_score.text = String.format("%.1f", data.score)
                    tv_count.text = String.format("%d单", data.orderNum)
                    if (type == 3) {
                        tv_passenger_num.visible()
                        // With peopleNumber 2 and seatNumber "1,3", the format gives
                        // "2人乘车：1,3号座位", and the replace turns it into "2人乘车：1号，3号座位".
                        tv_passenger_num.text = String.format("%d人乘车：%s号座位", data.peopleNumber, data.seatNumber).replace(",", "号，")
                        if (data.remark.isNotEmpty()) {
                            tv_remark.visibility = View.VISIBLE
                        } else {
                            tv_remark.visibility = View.GONE
                        }

                        tv_remark.text = data.remark
                    }

                    // Runs before the tip block, so the tip handling below is applied after
                    // setStateUI has set its views.
                    setStateUI()
                    if (data.state != 10 && data.state != 12) {
                        if (data.tipMoney == 0.0) {
                            tv_tip.invisible()
                        } else {
                            tv_tip.typeface = Typeface.DEFAULT_BOLD
                            val tip = String.format("其中含小费：¥%.2f", data.tipMoney)
                            // The colour starts at index 6, after the 6-character prefix "其中含小费：".
                            // For tipMoney 5.0 the coloured part is "¥5.00".
                            tv_tip.text = SpanBuilder(tip).color(this@OrderDetailActivity, 6, tip.length, R.color.colorPrimary).build()
                        }
                    } else {
                        tv_tip.text = "注：司机已接单后用户取消订单费用"
                    }
                }

                dismissDialog()
            }

            override fun isShowToast(): Boolean = true

            override fun onError(code: Int, msg: String) {
                if (code == 600) {
                    super.onError(code, "您的身份已过期，请重新登录")
                    SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                    gotoLogin()
                } else super.onError(code, msg)
                dismissDialog()
            }
        })
    }

    /**
     * Asks the server for a share reward after a successful rating. When amount is 0, missing or
     * negative, nothing is shown. Otherwise a tip dialog leads to a share dialog, and the share
     * leads to getRed.
     */
    fun getRedMoney() {
        val flowable = HttpManager.queryRedMoney(id, type)
        defaultScheduler(flowable).subscribe(object : ResultDataSubscriber<JsonObject>(this@OrderDetailActivity) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                if (data != null) {
                    val amount = data.optDouble("amount", 0.0)
                    if (amount > 0) {
                        val tipDialog = TipDialog()
                        tipDialog.arguments = bundleOf("msg" to String.format("分享APP给好友可以获得%.2f元打车红包", amount), "ok" to "去分享", "cancel" to "不分享")
                        tipDialog.callback = object : TipDialog.OnClickCallback {
                            override fun onOk() {
                                val shareDialog = ShareDialog()
                                shareDialog.callback = object : ShareDialog.Callback {
                                    override fun onOk(way: Int) {
                                        // Way 0 maps to WEIXIN and way 1 to QQ; any other way
                                        // falls back to MORE.
                                        val media = if (way == 0) SHARE_MEDIA.WEIXIN else if (way == 1) SHARE_MEDIA.QQ else SHARE_MEDIA.MORE
                                        // Fills Apis.SHARE_URL with the stored userId, which
                                        // defaults to 0 when absent.
                                        val url = String.format(Apis.SHARE_URL, SPUtils.instance().getInt("userId", 0))
                                        ShareUtils.share(this@OrderDetailActivity, media, "新版“星途约车”隆重上线，下载注册即送打车券。", "星途约车", url, this@OrderDetailActivity, "")
                                        shareDialog.dismiss()
                                        getRed(amount)
                                    }
                                }
                                shareDialog.show(supportFragmentManager, "share")
                            }

                            override fun onCancel() {
                            }
                        }
                        tipDialog.show(supportFragmentManager, "red")
                    }
                }

                dismissDialog()
            }

            override fun isShowToast(): Boolean = true

            override fun onError(code: Int, msg: String) {
                if (code == 600) {
                    super.onError(code, "您的身份已过期，请重新登录")
                    SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                    gotoLogin()
                } else super.onError(code, msg)
                dismissDialog()
            }
        })
    }

    /**
     * Called only from getData after a non-null response, which is what makes the order!! calls
     * here hold. tv_pay_offline is hidden first, so only state 7 shows it. For a state outside the
     * five cases, every view except that one keeps its current look.
     */
    fun setStateUI() {
        tv_pay_offline.gone()
        when (order?.state) {
            // 待支付
            7 -> {
                tv_pay_offline.visible()
                payMoney = order!!.orderMoney
                tv_money.text = String.format("¥%.2f", payMoney)
                setTitle("支付费用")
                tv_action.visible()
                tv_title.visible()
                tv_action.text = "立即支付"
                // Loads balance and coupon data into the pay dialog's arguments. It runs
                // asynchronously, after payMoney has already been set above.
                queryBalance()
                if (order!!.device == 3) {

                }
                if (type == 1) {
                    tv_detail.visible()
                }
            }
            // 待评价
            8 -> {
                setTitle(if (type == 3) "已完成" else "行程结束")
                tv_money.text = String.format("¥%.2f", order!!.payMoney)
                // Money and tip are hidden only when both amounts are exactly 0.0. If either one
                // is non-zero, both stay visible.
                if (0.0 == order!!.payMoney && order!!.tipMoney == 0.0) {
                    tv_money.invisible()
                    tv_tip.invisible()
                }
                tv_title.hide()
                tv_action.text = "匿名评价"
                titleBar.getRightButton(0)?.visible()
                cl_evaluate.visible()
                tv_detail.visible()
                if (type == 1) {
                    tv_detail.visible()
                }
                // For type 3, a new suggestion dialog is shown every time this branch runs.
                // Answering "ok" opens ShuttleBusActivity with the current order and isStart set
                // to false.
                if (type == 3) {
                    SpecialSuggestDialog().apply {
                        this.setCallback(object : StringCallback {
                            override fun onRlt(rlt: String) {
                                if (rlt == "ok") {
                                    startActivity<ShuttleBusActivity>("order" to order, "isStart" to false)
                                }
                            }
                        })
                    }.show(supportFragmentManager, "suggest")
                }
            }
            // 已评价
            9 -> {
                setTitle("行程结束")
                tv_money.text = String.format("¥%.2f", order!!.payMoney)
                if (0.0 == order!!.payMoney && order!!.tipMoney == 0.0) {
                    tv_money.invisible()
                    tv_tip.invisible()
                }
                tv_action.gone()
                titleBar.getRightButton(0)?.visible()
                cl_evaluate.visible()
                // Makes the rating read-only, which also stops the rating listener from rebuilding
                // labels. The labels are then drawn disabled from the saved orderScore and
                // evaluate.
                rating.clickable = false
                rating.setStar(order!!.orderScore)
                fl_label.removeAllViews()
                val list = ArrayList<String>().apply {
                    // Applies the same rule as the rating listener: a score of 5 uses highList and
                    // any other score uses lowList.
                    addAll(if (order!!.orderScore == 5) highList else lowList)
                }
                // This local list shadows the checkList field. The label order on screen follows
                // the list, not the saved string.
                val checkList = order!!.evaluate.split(",")
                for (item in list) {
                    val itemView = layoutInflater.inflate(R.layout.item_score_label, null) as CheckBox
                    itemView.text = item
                    itemView.isEnabled = false
                    if (checkList.contains(item)) itemView.isChecked = true
                    fl_label.addView(itemView)
                }
                tv_detail.visible()
            }
            // 已取消
            10 -> {
                setTitle("已取消")
                // Shows the cancellation charge. For type 3, money and tip are hidden instead.
                tv_money.text = String.format("¥%.2f", order!!.cancelPayMoney)
                titleBar.getRightButton(0)?.gone()
                if (type == 3) {
                    tv_money.gone()
                    tv_tip.gone()
                }
            }
            // 待支付取消费用
            12 -> {
                setTitle("支付费用")
                titleBar.getRightButton(0)?.gone()
                payMoney = order!!.cancelPayMoney
                tv_money.text = String.format("¥%.2f", payMoney)
                tv_action.visible()
                tv_title.visible()
                tv_action.text = "立即支付"
                // Sets the dialog arguments here without calling queryBalance, so this bundle has
                // no balance or coupon entries.
                mPayDialog.arguments = bundleOf("isCancel" to true, "money" to payMoney, "id" to id, "type" to type)
            }
        }
    }

    /**
     * Labels offered for any rating below 5. Checked labels are sent and matched by their exact
     * text, so editing a string changes how previously saved evaluate values match.
     */
    private val lowList = arrayListOf("道路不熟",
            "服务态度恶劣",
            "车辆肮脏",
            "车内有异味",
            "车牌号不符",
            "司机吸烟",
            "打电话玩手机",
            "未坐好就开车",
            "未提醒系安全带",
            "未提醒开门注意",
            "过路口不减速",
            "索要好评")

    /**
     * Labels offered only for a 5-star rating.
     */
    private val highList = arrayListOf("车内整洁",
            "活地图认路准",
            "驾驶平稳",
            "态度好服务棒")

    /**
     * 评价分数
     */
    var score = 0

    /**
     * Rebuilds the label checkboxes and clears checkList, so switching lists drops every earlier
     * choice. Each checkbox adds or removes its own text when toggled, which keeps checkList equal
     * to the checked boxes.
     */
    private fun inputLabel(isHigh: Boolean) {
        fl_label.removeAllViews()
        checkList.clear()
        val list = ArrayList<String>().apply {
            addAll(if (isHigh) highList else lowList)
        }
        for (item in list) {
            val itemView = layoutInflater.inflate(R.layout.item_score_label, null) as CheckBox
            itemView.text = item
            itemView.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) checkList.add(itemView.text.toString())
                else checkList.remove(itemView.text.toString())
            }
            fl_label.addView(itemView)
        }
    }

    /**
     * Holds the labels in the order they were checked. initClick sends them with the rating.
     */
    val checkList = ArrayList<String>()

    /**
     * Fills the pay dialog's arguments with balance, coupon, money, id and type. Missing JSON
     * fields become 0. If data is null, the arguments are left unchanged. isCancel comes from
     * order.state, and in the shown code this method is called only from the state 7 branch.
     */
    private fun queryBalance() {
        val flowable = HttpManager.queryBalance(id, type)
        defaultScheduler(flowable).subscribe(object : ResultDataSubscriber<JsonObject>(this@OrderDetailActivity) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                if (data != null)
                    mPayDialog.arguments = bundleOf("isCancel" to (order?.state == 12), "balance" to data.optDouble("balance", 0.0), "coupon" to data.optInt("coupon", 0), "money" to payMoney, "id" to id, "type" to type)
                dismissDialog()
            }

            override fun onError(code: Int, msg: String) {
                if (code == 600) {
                    super.onError(code, "您的身份已过期，请重新登录")
                    SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                    gotoLogin()
                } else super.onError(code, msg)
                dismissDialog()
            }

            override fun isShowToast(): Boolean = true

        })
    }


    /**
     * State 12 pays the cancellation fee through cancleOrderTaxi using order.cancelId, and the
     * coupon is not sent. Any other state pays through payTaxiOrder, where a couponId of 0 is sent
     * as null. Both branches handle the response the same way.
     */
    fun pay(way: Int, couponId: Int) {
        if (order!!.state == 12) {
            val flowable = HttpManager.cancleOrderTaxi(id, way, order!!.cancelId, type)
            defaultScheduler(flowable).subscribe(object : ResultDataSubscriber<OrderPayBean>(this@OrderDetailActivity) {
                override fun onSuccess(msg: String?, data: OrderPayBean?) {
                    // Way 3 is treated as paid at once. Way 2 passes orderString to
                    // PayUtil.aliPay, whose result arrives through the PayListener callbacks. Way
                    // 1 opens WXPayEntryActivity and leaves the check to onResume. Any other way
                    // only dismisses the dialog.
                    if (way == 3) {
                        onPaySuccess()
                    } else if (way == 2) {
                        PayUtil.aliPay(this@OrderDetailActivity, data!!.orderString)
                    } else if (way == 1) {
                        isGotoWx = true
                        startActivity<WXPayEntryActivity>("type" to 1, "data" to data)
                    }
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else super.onError(code, msg)
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

            })
        } else {
            val flowable = HttpManager.payTaxiOrder(id, way, type, if (couponId == 0) null else couponId)
            defaultScheduler(flowable).subscribe(object : ResultDataSubscriber<OrderPayBean>(this@OrderDetailActivity) {
                override fun onSuccess(msg: String?, data: OrderPayBean?) {
                    if (way == 3) {
                        onPaySuccess()
                    } else if (way == 2) {
                        PayUtil.aliPay(this@OrderDetailActivity, data!!.orderString)
                    } else if (way == 1) {
                        isGotoWx = true
                        startActivity<WXPayEntryActivity>("type" to 1, "data" to data)
                    }
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else super.onError(code, msg)
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

            })
        }
    }

    /**
     * The amount shown in the message is the one passed in from getRedMoney; the response body is
     * not read.
     */
    fun getRed(money: Double) {
        val flowable = HttpManager.shareRedEnvelope(id, type)
        defaultScheduler(flowable).subscribe(object : ResultDataSubscriber<JsonObject>(this@OrderDetailActivity) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                TipDialog().apply {
                    arguments = bundleOf("msg" to String.format("您收到一个%.2f元的打车红包，已经放入钱包，下次打车可抵扣金额", money), "ok" to "确定", "isAlert" to true)
                }.show(supportFragmentManager, "red")
                dismissDialog()
            }

            override fun onError(code: Int, msg: String) {
                if (code == 600) {
                    super.onError(code, "您的身份已过期，请重新登录")
                    SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                    gotoLogin()
                } else super.onError(code, msg)
                dismissDialog()
            }

            override fun isShowToast(): Boolean = true

        })
    }

    /**
     * Reached from way 3, from PayUtil through PayListener, and from the onResume check. In state
     * 12, only the title and button change and no reload happens. In every other state, getData
     * reloads the order, and setStateUI then redraws it.
     */
    override fun onPaySuccess() {
        myToast("支付成功", false)
        setResult(Activity.RESULT_OK)
        tv_title.hide()
        tv_action.gone()
        if (order?.state == 12) {
            setTitle("已取消")
            titleBar.getRightButton(0)?.gone()
        } else {
            showDialog()
            getData()
        }
    }

    override fun onPayCancel() {
    }

    /**
     * Success is judged by whether the server's state differs from the cached order state. For
     * example, a cached 7 that comes back as 7 shows "支付失败". order is not updated here, so
     * onPaySuccess still branches on the old state.
     */
    override fun onResume() {
        super.onResume()
        if (isGotoWx) {
            isGotoWx = false
            val flowable = HttpManager.queryOrderInfo(id, type)
            defaultScheduler(flowable).subscribe(object : ResultDataSubscriber<Order>(this@OrderDetailActivity) {
                override fun onSuccess(msg: String?, data: Order?) {
                    if (data?.state == order?.state) {
                        myToast("支付失败", false)
                    } else {
                        onPaySuccess()
                    }

                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else super.onError(code, msg)
                    dismissDialog()
                }
            })
        }
    }

    /**
     * Removes the pay listener that initView registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        PayUtil.removePayListener(this)
    }
}
