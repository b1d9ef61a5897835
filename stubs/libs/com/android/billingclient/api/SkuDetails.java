package com.android.billingclient.api;

/**
 * Stand-in for the Play billing library's SkuDetails: a product the store offers, by sku and type.
 */
public class SkuDetails {
    final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
