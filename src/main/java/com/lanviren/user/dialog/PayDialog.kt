/*
 * Shows a full-width payment sheet at the bottom of the screen and reports the user's choice back
 * through a Callback. The amount, balance, coupon count, order id, type and flags come from the
 * arguments bundle. The radio group keeps payWay current, and the coupon label opens
 * ChooseCouponActivity with request code 1. onActivityResult stores the chosen couponId and
 * discount and redraws the total, and the confirm button sends payWay and couponId. In cancel mode
 * the coupon row is hidden and the amount is shown without the currency sign.
 */
package com.lanviren.user.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.myToast
import com.lanviren.user.R
import com.lanviren.user.ui.trip.ChooseCouponActivity
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class PayDialog : DialogFragment() {

    /**
     * Each argument is read once, on first access; a missing bundle or key gives zero or false.
     */
    private val money by lazy { arguments?.getDouble("money", 0.0) ?: 0.0 }
    private val balance by lazy { arguments?.getDouble("balance", 0.0) ?: 0.0 }
    private val isCancel by lazy { arguments?.getBoolean("isCancel", false) ?: false }
    private val coupon by lazy { arguments?.getInt("coupon", 0) ?: 0 }
    private val orderId by lazy { arguments?.getInt("id", 0) ?: 0 }
    private val type by lazy { arguments?.getInt("type", 0) ?: 0 }
    private val isLogistics by lazy { arguments?.getBoolean("isLogistics", false) ?: false }
    /**
     * couponId and discount stay 0 until a coupon result arrives in onActivityResult.
     */
    private var couponId = 0
    private var discount = 0.0
    /**
     * Starts at 2, the code for rb_ali, so confirming without touching the group sends 2.
     */
    private var payWay = 2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_pay, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window is sized here, after the dialog exists: full width, wrap height, at the
        // bottom, and taps outside don't cancel it.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears any earlier coupon choice whenever the view is rebuilt.
        couponId = 0
        discount = 0.0
        requireView().findViewById<TextView>(R.id.tv_money).text = if (isCancel) {
            String.format("%.2f元", money)
        } else {
            String.format("¥%.2f", money)
        }
        // In cancel mode the coupon count and balance labels are never filled; otherwise both are
        // filled before the group is shown.
        requireView().findViewById<Group>(R.id.group_coupon).visibility = if (isCancel) {
            View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_coupon).text =
                String.format("%d张可用", coupon)
            requireView().findViewById<RadioButton>(R.id.rb_balance).text =
                String.format("充值余额（%.2f可用）", balance)
            View.VISIBLE
        }
        // Logistics orders hide the coupon group even when isCancel is false.
        if (isLogistics) {
            requireView().findViewById<Group>(R.id.group_coupon).gone()
        }
        // Type 3 hides rb_offline.
        if (type == 3) {
            requireView().findViewById<RadioButton>(R.id.rb_offline).gone()
        }
        requireView().findViewById<TextView>(R.id.tv_action).setOnClickListener {
            // Balance is checked against the coupon-reduced total, and never when isCancel is true;
            // e.g. balance 40, money 50 with a 15 coupon may pay.
            if (payWay == 3 && !isCancel && balance < money - discount) {
                myToast("余额不足，请选择其他支付方式")
            } else {
                callback?.onOk(payWay, couponId)
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            callback?.onClose()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_coupon).setOnClickListener {
            // Request code 1 must match the check in onActivityResult; the order id and type go
            // along as extras.
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    ChooseCouponActivity::class.java,
                    arrayOf("id" to orderId, "type" to type)
                ), 1
            )
        }
        requireView().findViewById<RadioGroup>(R.id.rg_pay)
            .setOnCheckedChangeListener { _, checkedId ->
                payWay = when (checkedId) {
                    R.id.rb_wx -> 1
                    R.id.rb_ali -> 2
                    else -> 3
                }
            }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 1 changes state, so a cancelled pick keeps the earlier
        // coupon; e.g. money 50 with discount 15 shows ¥35.00.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            data?.let {
                couponId = it.getIntExtra("id", 0)
                discount = it.getDoubleExtra("money", 0.0)
                requireView().findViewById<TextView>(R.id.tv_coupon).text =
                    String.format("-%.2f", discount)
                requireView().findViewById<TextView>(R.id.tv_money).text =
                    String.format("¥%.2f", money - discount)
            }
        }
    }

    var callback: Callback? = null
        /**
         * The JVM name is changed because the property setter would otherwise clash with
         * setCallback(Callback).
         */
        @JvmName("assignCallback") set

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onClose()
        fun onOk(way: Int, couponId: Int)
    }
}
