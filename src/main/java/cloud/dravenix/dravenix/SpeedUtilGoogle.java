/*
 * Runs one Google Play in-app purchase for a single SKU and reports its outcome to a
 * SpeedUtil.OnCompleteListener. Control moves through chained callbacks: connect the
 * BillingClient, query the SKU's details, launch the billing flow, receive the purchase in the
 * client's listener, consume it, then confirm the order with the server via
 * ServiceInterface.payOrderComplete. Failures before payment show a tip and call
 * onComplete(false); failures after payment show a notice dialog that is handed the listener. All
 * callbacks reach the client through one static field, so a new startBilling call replaces the
 * client that earlier callbacks use.
 */
package cloud.dravenix.dravenix;

import android.app.Activity;

import cloud.dravenix.dravenix.utils.ServiceInterface;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpeedUtilGoogle {
    /**
     * The purchase listener is defined inside the builder chain that creates the client, so it can
     * only reach the client through this field.
     */
    private static BillingClient billingClient;

    /**
     * productID and orderID are only forwarded to the server after consumption, while sku is both
     * the Play product queried and the googleProduct reported. The method returns right after
     * starting the connection, and the outcome arrives later through listener.
     */
    public static void startBilling(Activity activity, String productID, String orderID, String sku, SpeedUtil.OnCompleteListener listener) {
        try {
            // Fires when the billing flow launched from onBillingSetupFinished ends, with the
            // purchases it produced.
            billingClient = BillingClient.newBuilder(activity).setListener((BillingResult billingResult, List<Purchase> purchaseList) -> {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    SpeedUtil.showTips(activity, activity.getString(R.string.google_pay_error));
                    if (listener != null) {
                        listener.onComplete(false);
                    }
                    return;
                }
                // Exactly one purchase is expected because one SKU was bought; a null, empty or
                // multi-item list falls through to the error tip below.
                if (purchaseList != null && purchaseList.size() == 1) {
                    // Consuming the purchase token lets the same in-app product be bought again.
                    ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseList.get(0).getPurchaseToken()).build();
                    billingClient.consumeAsync(params, (BillingResult billingResult2, String purchaseToken) -> {
                        // Money has already been taken at this point, so a failure shows a notice
                        // saying the order may still take effect instead of the generic error tip.
                        if (billingResult2.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            SpeedUtil.showNotifyDialog(
                                    activity,
                                    SpeedUtil.getLangString("支付问题", "Payment issues"),
                                    SpeedUtil.getLangString("由于网络问题，您本次订单还没有完成。通常情况下，如果支付成功，订单稍后会自动生效。如果您发现订单没有生效，请联系客服处理。", "Due to network problems, your order has not been completed. Usually, if payment success, the order will be automatically effective soon. If you find that the order is not effective, please contact customer service."),
                                    listener
                            );
                            return;
                        }
                        // The package name, product SKU and consumed purchase token let the server
                        // match this order to the Play purchase.
                        HashMap paypalMap = new HashMap<>();
                        paypalMap.put("googlePackage", "cloud.dravenix.dravenix");
                        paypalMap.put("googleProduct", sku);
                        paypalMap.put("googleToken", purchaseToken);
                        ServiceInterface.payOrderComplete(productID, orderID, paypalMap, new SpeedUtil.OnCompleteListener() {
                            @Override
                            public void onComplete(boolean success) {
                                // A failed server confirmation shows the notice only when a
                                // listener exists; with no listener nothing is reported.
                                if (!success) {
                                    if (listener != null) {
                                        SpeedUtil.showNotifyDialog(
                                                activity,
                                                SpeedUtil.getLangString("支付问题", "Payment issues"),
                                                SpeedUtil.getLangString("由于网络问题，您本次订单还没有完成。通常情况下，如果支付成功，订单稍后会自动生效。如果您发现订单没有生效，请联系客服处理。", "Due to network problems, your order has not been completed. Usually, if payment success, the order will be automatically effective soon. If you find that the order is not effective, please contact customer service."),
                                                listener
                                        );
                                    }
                                    return;
                                }
                                if (listener != null) {
                                    listener.onComplete(true);
                                }
                            }
                        });
                    });
                    return;
                }
                // Reached when the response is OK but the purchase list is not exactly one item.
                SpeedUtil.showTips(activity, activity.getString(R.string.google_pay_error));
                if (listener != null) {
                    listener.onComplete(false);
                }
            }).enablePendingPurchases().build();
            // Every later step waits for setup to finish; a disconnect reported by the service
            // counts as failure.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    SpeedUtil.showTips(activity, activity.getString(R.string.google_pay_error));
                    if (listener != null) {
                        listener.onComplete(false);
                    }
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // A null result is treated the same as a non-OK response code.
                    if (billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        SpeedUtil.showTips(activity, activity.getString(R.string.google_pay_error));
                        if (listener != null) {
                            listener.onComplete(false);
                        }
                        return;
                    }
                    List<String> skuList = new ArrayList<>();
                    skuList.add(sku);
                    // Queries just this one SKU as an in-app product, because launching the flow
                    // needs its SkuDetails object, not only the id string.
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), (BillingResult billingResult2, List<SkuDetails> skuDetailsList) -> {
                        if (billingResult2.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            SpeedUtil.showTips(activity, activity.getString(R.string.google_pay_error));
                            if (listener != null) {
                                listener.onComplete(false);
                            }
                            return;
                        }
                        // launchBillingFlow only opens the purchase screen; its result arrives in
                        // the client's purchase listener, so nothing is reported here.
                        if (skuDetailsList != null && skuDetailsList.size() == 1) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                            billingClient.launchBillingFlow(activity, flowParams);
                            return;
                        }
                        SpeedUtil.showTips(activity, activity.getString(R.string.google_pay_error));
                        if (listener != null) {
                            listener.onComplete(false);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Covers exceptions while building the client or starting the connection; callbacks
            // run after this method returns, so their exceptions are not caught here.
            e.printStackTrace();
            if (listener != null) {
                listener.onComplete(false);
            }
        }
    }
}
