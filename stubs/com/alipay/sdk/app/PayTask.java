// Billing stand-in for the Alipay SDK's PayTask (the SDK is not served): no payment is ever made.
// It reads the form-encoded order, so a malformed one throws, and always answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PayTask {
    public final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Ignores showPayLoading and returns at once, whereas the SDK's payV2 blocks until the payment
     * ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        URLDecoder.decode(orderInfo, StandardCharsets.UTF_8);
        Map<String, String> result = new LinkedHashMap<>();
        // 6001: the payment was not made.
        result.put("resultStatus", "6001");
        result.put("memo", "Alipay is not available in this build");
        result.put("result", "");
        return result;
    }
}
