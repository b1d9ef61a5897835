package com.android.billingclient.api;

/**
 * Stand-in for the Play billing library's ConsumeResponseListener: gets the outcome of consuming a purchase.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
