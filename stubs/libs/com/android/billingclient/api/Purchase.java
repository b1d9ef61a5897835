package com.android.billingclient.api;

/**
 * Stand-in for the Play billing library's Purchase: a purchase made, known by its token.
 */
public class Purchase {
    private final String purchaseToken;

    Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
