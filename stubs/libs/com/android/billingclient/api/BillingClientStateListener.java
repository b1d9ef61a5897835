package com.android.billingclient.api;

/**
 * Stand-in for the Play billing library's BillingClientStateListener: told when the connection is set up or lost.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
