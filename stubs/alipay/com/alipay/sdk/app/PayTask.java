// Plain stand-in for Alipay's PayTask (Alipay's billing service cannot run here): every payment
// answers unpaid (resultStatus "6001", cancelled) unless a test's own call to setNextResult sets
// the outcome of the next payment (e.g. "9000", paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String next;

    /** For tests only: the resultStatus the next payV2 call answers (once). */
    public static void setNextResult(String resultStatus) { next = resultStatus; }

    public PayTask(Activity activity) { }

    /**
     * orderInfo is ignored here; Alipay's PayTask submits it for payment.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = next;
        next = null;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status == null ? "6001" : status);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
