package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay app-payment SDK's PayTask (not served by any reachable registry).
 * It never pays: payV2 answers at once with a result whose resultStatus is not "9000" (paid).
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Pays orderInfo; the result map holds "resultStatus", "result" and "memo".
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "payment service unavailable");
        return result;
    }
}
