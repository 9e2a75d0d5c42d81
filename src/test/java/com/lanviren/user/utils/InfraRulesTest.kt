/*
 * Checks three utilities without the app's own Application: NumberInputFilter, DisableEmojiFilter
 * and PayUtil's dispatch of Alipay results to listeners. The filters are tried on a plain EditText
 * built by input(). The payment check sets PayTask's next result and pumps the main looper until
 * the listener calls arrive.
 */
package com.lanviren.user.utils

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.alipay.sdk.app.PayTask
import com.lanviren.user.utils.pay.PayListener
import com.lanviren.user.utils.pay.PayUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A plain Application is configured so none of the app's own start-up code runs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InfraRulesTest {

    private fun input(vararg filters: android.text.InputFilter) =
            EditText(ApplicationProvider.getApplicationContext()).apply { this.filters = filters }

    @Test
    fun amountIsCappedAtTheBalanceWithTwoDecimals() {
        // With a cap of 50.5, 60 is refused whole. Typing 50.56 stops at 50.5, since 50.56 is over
        // the cap. Adding 5 to 12.34 would give a third decimal, so it is refused.
        val et = input(NumberInputFilter(50.5))
        et.append("60")
        assertEquals("", et.text.toString())
        "50.56".forEach { et.append(it.toString()) }
        assertEquals("50.5", et.text.toString())
        et.setText("12.34")
        et.append("5")
        assertEquals("12.34", et.text.toString())
    }

    @Test
    fun emojiAreDroppedAndOtherTextKept() {
        val et = input(DisableEmojiFilter())
        // Emoji, skin-tone modifiers and keycap marks are removed, while CJK text, including the
        // surrogate pair 𠮷, stays.
        et.append("张😀三 a👍🏻b 1\uFE0F\u20E3 𠮷")
        assertEquals("张三 ab 1 𠮷", et.text.toString())
    }

    @Test
    fun alipayResultGoesToTheLastListenerOnly() {
        val calls = ArrayList<String>()
        fun listener(name: String) = object : PayListener {
            override fun onPaySuccess() { calls.add("$name paid") }
            override fun onPayCancel() { calls.add("$name unpaid") }
        }
        val first = listener("first")
        val last = listener("last")
        PayUtil.addPayListener(first)
        PayUtil.addPayListener(last)
        try {
            val activity = Robolectric.buildActivity(Activity::class.java).get()
            PayTask.setNextResult("9000")
            PayUtil.aliPay(activity, "order")
            awaitCalls(calls, 1)
            PayUtil.aliPay(activity, "order") // the stand-in answers unpaid by default
            awaitCalls(calls, 2)
            assertEquals(listOf("last paid", "last unpaid"), calls)
        } finally {
            PayUtil.removePayListener(first)
            PayUtil.removePayListener(last)
        }
    }

    /**
     * Idles the main looper every 10 ms until n calls are recorded or five seconds pass. It
     * returns quietly on timeout and leaves the failure to the assert.
     */
    private fun awaitCalls(calls: List<String>, n: Int) {
        val end = System.currentTimeMillis() + 5000
        while (calls.size < n && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
