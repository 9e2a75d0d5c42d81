/*
 * Each test logs in a user, seeds that user's points, coupons or messages in the shared state, and
 * opens one drawer screen by tapping its entry on home. It then checks what the screen shows and
 * what it wrote back into the user record. Input checks are run in order: each empty or bad value
 * is matched to its toast before the valid value that finishes the screen.
 */
package com.lanviren.user

import android.content.Intent
import android.view.View
import com.lanviren.stub.State.obj
import com.lanviren.user.ui.mine.*
import org.junit.Assert.*
import org.junit.Test

/** The drawer's points, coupons, safety, messages, feedback, service and share screens. */
class DrawerTest : AccountTestBase() {

    @Test
    fun pointsAreShown() {
        // The score is set before the screen opens, so the loaded text must be this seeded value
        // as the plain string "120".
        login().integral = 120
        assertEquals("120", fromHome<ScoreActivity>(R.id.tv_score).text(R.id.tv_score))
    }

    @Test
    fun couponsByState() {
        val u = login()
        // The two coupons differ in state, 0 and 1; the list opens on state 0 only, so the adapter
        // count below is 1, not 2.
        u.coupons.add(obj("id", 1, "name", "新人券", "money", 5.0, "state", 0, "userType", 1))
        u.coupons.add(obj("id", 2, "name", "出租券", "money", 3.0, "state", 1, "userType", 2))
        val coupons = fromHome<MyCouponActivity>(R.id.tv_coupon)
        // The list loads asynchronously, and getChildAt(0) has nothing to return until the first
        // row is bound.
        waitUntil { coupons.rows().findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, coupons.rows().adapter!!.itemCount)
        assertTrue(coupons.rows().getChildAt(0).findViewById<android.widget.TextView>(R.id.tv_name).text.startsWith("新人券"))
        // The used tab reloads the list, so its first row must become the state 1 coupon, 出租券.
        coupons.tap(R.id.rb_used)
        waitUntil { (coupons.rows().findViewHolderForAdapterPosition(0)?.itemView?.findViewById<android.widget.TextView>(R.id.tv_name)?.text ?: "").startsWith("出租券") }
    }

    @Test
    fun emergencyContactIsCheckedAndSaved() {
        val u = login()
        val safety = fromHome<SafetyActivity>(R.id.tv_safe)
        // The save checks run in a fixed order: empty name first, then the phone format, then a
        // phone equal to the user's own.
        safety.tap(R.id.tv_action)
        assertEquals("请输入紧急联系人姓名", toast())
        safety.type(R.id.et_name, "妈妈")
        // Seven digits, too short to pass the phone format check.
        safety.type(R.id.et_phone, "1380000")
        safety.tap(R.id.tv_action)
        assertEquals("请输入正确的手机号", toast())
        safety.type(R.id.et_phone, u.phone)
        safety.tap(R.id.tv_action)
        assertEquals("紧急联系人不能是本人", toast())
        safety.type(R.id.et_phone, "13600000004")
        safety.tap(R.id.tv_action)
        // A valid save finishes the activity, and only after that are the saved fields read back
        // from the user record.
        waitUntil { safety.isFinishing }
        assertEquals("妈妈", u.emergencyContact)
        assertEquals("13600000004", u.emergencyContactNumber)
    }

    @Test
    fun messagesAreListedAndRead() {
        val u = login()
        u.messages.add(obj("id", 1, "title", "系统通知", "content", "欢迎使用", "isRead", 0))
        val msg = fromHome<MsgActivity>(R.id.iv_msg)
        // Opening the list marks the seeded message read, so isRead goes from 0 to 1 in the state.
        waitUntil { msg.rows().adapter?.itemCount == 1 }
        assertEquals(1, u.messages[0].get("isRead").asInt)
    }

    @Test
    fun feedbackIsSent() {
        val u = login()
        val feedback = fromHome<FeedbackActivity>(R.id.tv_feed_back)
        feedback.tap(R.id.tv_action)
        assertEquals("请输入反馈内容", toast())
        feedback.type(R.id.et_content, "司机很好")
        feedback.tap(R.id.tv_action)
        waitUntil { feedback.isFinishing }
        assertEquals("司机很好", u.records[0].get("content").asString)
    }

    @Test
    fun serviceNumberDialsAndMessageIsLeft() {
        val u = login()
        // With the stored service number cleared and a city code set, the screen must load the
        // number itself; the expected one is the type 2 entry of state.phones.
        FBApplication.phoneService = ""
        FBApplication.chooseCityCode = com.lanviren.stub.State.CITY_CODE
        val number = state.phones.first { it.get("type").asInt == 2 }.get("phone").asString
        val service = fromHome<ServiceActivity>(R.id.tv_service)
        waitUntil { service.text(R.id.tv_phone).endsWith(number) }
        service.tap(R.id.tv_phone)
        // Tapping the number starts a dial intent whose data is a tel: URI of that number.
        assertEquals("tel:$number", nextStarted()!!.data.toString())
        service.tap(R.id.tv_action)
        assertEquals("请输入留言内容", toast())
        service.type(R.id.et_content, "发票怎么开")
        service.tap(R.id.tv_action)
        waitUntil { toast() == "留言成功" }
        // The left message is stored as the user's first record, with kind leaveMessage.
        assertEquals("leaveMessage", u.records[0].get("kind").asString)
    }

    @Test
    fun shareAppSendsTheLinkWithTheUserId() {
        val u = login()
        val share = fromHome<ShareAppActivity>(R.id.tv_share)
        share.tap(R.id.tv_share)
        // The share dialog is a fragment tagged "share", and its view exists only once it is
        // attached.
        waitUntil { dialog(share, "share")?.view != null }
        dialog(share, "share")!!.requireView().findViewById<View>(R.id.tv_share_wx).performClick()
        // The WeChat button starts a chooser, and the real share intent travels inside it as
        // EXTRA_INTENT.
        val chooser = nextStarted()!!
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The trailing & closes the uid value, so an id of 1 cannot match a text that holds
        // uid=12.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("uid=${u.id}&"))
        assertEquals("分享成功", toast())
    }
}
