/*
 * Drives the wallet and passenger screens from home through AccountTestBase helpers, and checks
 * the balance and passengers held on the user. Each flow first refuses bad input by toast, then
 * waits for the dialog or finish that follows the server's reply. recharge() is shared by three
 * tests and stops once a pay way is chosen, leaving the outcome to PayTask's next result or the
 * WeChat entry activity.
 */
package com.lanviren.user

import android.app.Activity
import android.view.View
import android.widget.NumberPicker
import cn.sinata.xldutils.activity.TitleActivity
import com.alipay.sdk.app.PayTask
import com.lanviren.stub.AccountApi
import com.lanviren.user.ui.mine.*
import com.lanviren.user.wxapi.WXPayEntryActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Wallet, records, recharge, withdraw, passengers. */
class WalletTest : AccountTestBase() {

    /**
     * Waits until the dialog under tag has a view, then clicks its OK button. Used for wheel
     * pickers and confirmations alike.
     */
    private fun Activity.chooseFirst(tag: String, ok: Int) {
        waitUntil { dialog(this, tag)?.view != null }
        dialog(this, tag)!!.requireView().findViewById<View>(ok).performClick()
    }

    @Test
    fun withdrawLowersTheBalanceAndIsListed() {
        val u = login()
        u.balance = 100.0
        val wallet = fromHome<WalletActivity>(R.id.tv_wallet)
        assertEquals("¥100.00", wallet.text(R.id.tv_balance))
        wallet.tap(R.id.tv_withdraw)
        val withdraw = opened<WithdrawActivity>()
        withdraw.tap(R.id.tv_action)
        assertEquals("请输入提现金额", toast())
        withdraw.type(R.id.et_money, "500")
        assertEquals("", withdraw.text(R.id.et_money))
        withdraw.type(R.id.et_money, "30")
        withdraw.type(R.id.et_num, "6222000011112222")
        withdraw.type(R.id.et_name, "张三")
        withdraw.tap(R.id.tv_action)
        waitUntil { dialog(withdraw, "success") != null }
        assertEquals(70.0, u.balance, 0.001)
        assertTrue("ready for another withdrawal", withdraw.findViewById<View>(R.id.tv_action).isEnabled)
        (withdraw as TitleActivity).titleBar.getRightButton(0)!!.performClick()
        val records = opened<RecordActivity>()
        waitUntil { records.rows().adapter?.itemCount == 1 }
        // Going back to the wallet reloads both the balance and its records list.
        back(wallet, withdraw)
        waitUntil { wallet.text(R.id.tv_balance) == "¥70.00" && wallet.rows().adapter?.itemCount == 1 }
    }

    /**
     * way is the index set on the pay-way wheel: 0 leads through PayTask, and 1 leads to
     * WXPayEntryActivity.
     */
    private fun recharge(way: Int = 0): Pair<WalletActivity, RechargeActivity> {
        val wallet = fromHome<WalletActivity>(R.id.tv_wallet)
        wallet.tap(R.id.tv_recharge)
        val recharge = opened<RechargeActivity>()
        // An amount of 0 counts as no choice; the 50 preset then sets the amount.
        recharge.type(R.id.et_money, "0")
        recharge.tap(R.id.tv_action)
        assertEquals("请选择充值金额", toast())
        recharge.tap(R.id.tv_50)
        recharge.tap(R.id.tv_action)
        waitUntil { dialog(recharge, "way")?.view != null }
        dialog(recharge, "way")!!.requireView().findViewById<NumberPicker>(R.id.np_wheel).value = way
        recharge.chooseFirst("way", R.id.tv_wheel_ok)
        return wallet to recharge
    }

    @Test
    fun rechargeStaysUnpaid() {
        val u = login()
        val recharge = recharge().second
        idle(1000)
        Thread.sleep(500)
        idle(1000)
        assertFalse(recharge.isFinishing)
        assertEquals(0.0, u.balance, 0.001)
    }

    @Test
    fun paidRechargeReturnsAndShowsTheBalance() {
        val u = login()
        // 9000 makes the next payment succeed, so the page finishes with RESULT_OK. The balance
        // changes only after AccountApi.paid credits the deposit.
        PayTask.setNextResult("9000")
        val (wallet, recharge) = recharge()
        waitUntil { recharge.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(recharge).resultCode)
        // The key has the form deposit:userId:amount and must match the recharge of 50.
        AccountApi.paid(server, "deposit:${u.id}:50.0")
        back(wallet, recharge)
        waitUntil { wallet.text(R.id.tv_balance) == "¥50.00" }
    }

    @Test
    fun wechatRechargeIsCheckedOnReturn() {
        val u = login()
        val recharge = recharge(1).second
        waitUntil { nextStarted()?.component?.className == WXPayEntryActivity::class.java.name }
        AccountApi.paid(server, "deposit:${u.id}:50.0")
        // Resuming the recharge page makes it check the payment, finish and show the success
        // toast.
        comeBackTo(recharge)
        waitUntil { recharge.isFinishing }
        assertEquals("充值成功", toast())
    }

    @Test
    fun passengersAddEditDelete() {
        val u = login()
        val list = fromHome<PassengersActivity>(R.id.tv_passenger)
        list.tap(R.id.ll_btn)
        val add = opened<AddPassengerActivity>()
        assertEquals("常用乘车人 添加乘车人", "${list.title} ${add.title}")
        add.type(R.id.et_name, "李四")
        add.tap(R.id.tv_sex)
        add.chooseFirst("sex", R.id.tv_wheel_ok)
        add.type(R.id.et_phone, "123")
        add.tap(R.id.tv_action)
        assertEquals("请输入正确的手机号", toast())
        add.type(R.id.et_phone, "13700000003")
        add.type(R.id.et_id_card, "123")
        add.tap(R.id.tv_action)
        assertEquals("请输入正确的身份证号", toast())
        add.type(R.id.et_id_card, "110101900101123")
        add.tap(R.id.tv_action)
        waitUntil { add.isFinishing }
        back(list, add)
        waitUntil { list.rows().findViewHolderForAdapterPosition(0) != null }
        list.rows().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_edit).performClick()
        val edit = opened<AddPassengerActivity>()
        assertEquals("李四", edit.text(R.id.et_name))
        edit.type(R.id.et_name, "王五")
        edit.tap(R.id.tv_action)
        waitUntil { edit.isFinishing }
        assertEquals("王五", u.passengers[0].get("name").asString)
        assertEquals(2, u.passengers[0].get("sex").asInt)
        list.rows().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_del).performClick()
        list.chooseFirst("del", R.id.tv_tip_ok)
        waitUntil { u.passengers.isEmpty() && list.rows().adapter?.itemCount == 0 }
    }
}
