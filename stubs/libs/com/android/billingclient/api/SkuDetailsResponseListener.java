package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play billing library's SkuDetailsResponseListener: gets the details of the skus asked for.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
