/*
 * Shows the wallet balance and its records, and opens recharge or withdraw with the current
 * balance. The records come from a PageLoader over the list. When either child returns RESULT_OK,
 * the user info is queried again so the balance and then the records refresh.
 */
package com.lanviren.user.ui.mine

import android.app.Activity
import android.content.Intent
import com.lanviren.user.R
import com.lanviren.user.network.Apis
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.WalletRecord
import com.lanviren.user.network.request
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.lanviren.user.ui.mine.adapter.WalletAdapter
import kotlinx.android.synthetic.main.activity_wallet.*
import org.jetbrains.anko.startActivityForResult

/**
 * Balance, recharge and withdraw, and the wallet records. A RESULT_OK from recharge or withdraw
 * reloads the balance and the records.
 */
class WalletActivity : TransparentStatusBarActivity() {

    /**
     * The last shown balance, kept so recharge and withdraw receive the same value as the label.
     */
    private var balance = 0.0
    private val list = ArrayList<WalletRecord>()
    private val loader by lazy {
        // The loader and the adapter share list, so a reload redraws the adapter's rows.
        PageLoader(this, lv_list, WalletAdapter(list, 1), list) { HttpManager.walletRecord(Apis.useRecord, it) }
    }

    override fun setContentView() = R.layout.activity_wallet

    override fun initView() {
        setTitle("我的钱包")
        showBalance(intent.getDoubleExtra("balance", 0.0))
        loader.reload()
    }

    override fun initClick() {
        tv_recharge.setOnClickListener {
            startActivityForResult<RechargeActivity>(1, "balance" to balance)
        }
        tv_withdraw.setOnClickListener {
            startActivityForResult<WithdrawActivity>(1, "balance" to balance)
        }
    }

    private fun showBalance(value: Double) {
        balance = value
        // Two decimals: 12.5 shows as "¥12.50".
        tv_balance.text = String.format("¥%.2f", value)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // If the info comes back null, the old balance stays, but the records are still
            // reloaded.
            HttpManager.queryUserInfo().request(this) { _, info ->
                info?.let { showBalance(it.balance) }
                loader.reload()
            }
        }
    }
}
