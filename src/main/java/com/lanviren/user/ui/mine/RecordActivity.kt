/*
 * Lists wallet entries through a PageLoader. The "type" extra chooses the title and the endpoint,
 * and it is passed on to WalletAdapter.
 */
package com.lanviren.user.ui.mine

import com.lanviren.user.R
import com.lanviren.user.network.Apis
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.WalletRecord
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.lanviren.user.ui.mine.adapter.WalletAdapter
import kotlinx.android.synthetic.main.activity_record.*

/**
 * Records by "type": 3 the withdrawals, any other type the wallet records; paged.
 */
class RecordActivity : TransparentStatusBarActivity() {

    // Defaults to 1 when the extra is absent, which shows wallet records.
    private val type by lazy { intent.getIntExtra("type", 1) }
    private val list = ArrayList<WalletRecord>()
    private val loader by lazy {
        PageLoader(this, lv_list, WalletAdapter(list, type), list) {
            // Only type 3 selects queryWithdrawal; any other value uses useRecord.
            HttpManager.walletRecord(if (type == 3) Apis.queryWithdrawal else Apis.useRecord, it)
        }
    }

    override fun setContentView() = R.layout.activity_record

    override fun initView() {
        setTitle(if (type == 3) "提现记录" else "钱包明细")
        loader.reload()
    }

    override fun initClick() {
    }
}
