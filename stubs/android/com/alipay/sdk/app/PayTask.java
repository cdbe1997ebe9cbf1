/*
 * Stand-in for the Alipay client (com.alipay.sdk.app.PayTask, billing service): no payment is made, so
 * every order answers unpaid (resultStatus "4000", failed). Only a test's own call to setNextResultStatus
 * can make the next order answer otherwise (e.g. "9000", paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String TAG = "PayTask";
    private static String sNextResultStatus = null;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /** For tests only: the resultStatus of the next order with an order string; used once. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        sNextResultStatus = resultStatus;
    }

    private static synchronized String takeNextResultStatus() {
        final String status = sNextResultStatus;
        sNextResultStatus = null;
        return status;
    }

    /** Settles the order at once; answers resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = takeNextResultStatus();
        if (status == null || orderInfo == null || orderInfo.isEmpty()) {
            status = "4000";
        }
        final Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "Alipay is not available (stand-in)");
        Log.i(TAG, mActivity.getClass().getSimpleName() + " order " + orderInfo + " -> " + result);
        return result;
    }
}
