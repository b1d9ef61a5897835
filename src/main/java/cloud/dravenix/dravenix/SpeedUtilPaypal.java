/*
 * Starts a PayPal SDK payment for one item in US dollars and hands the result back to a listener
 * once the hosting activity forwards its activity result. startPaypal starts the PayPal service if
 * needed, builds the payment, launches PaymentActivity from MainActivity.mainActivity, and then
 * stores the listener in a static field. paypalResult must be called from that activity's result
 * handling; it stops the service, clears the stored listener and reports success with the PayPal
 * order id attached. Only one payment can be pending at a time, because the listener is held in a
 * single field.
 */
package cloud.dravenix.dravenix;

import android.app.Activity;
import android.content.Intent;

import cloud.dravenix.dravenix.activity.MainActivity;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;

public class SpeedUtilPaypal {

    private static final String SANBOX_CLIENT_ID = "YOUR_PAYPAL_SANDBOX_CLIENT_ID";
    private static final String CONFIG_CLIENT_ID = "YOUR_PAYPAL_LIVE_CLIENT_ID";

    /**
     * Shared by the service start and the payment intent, so both use the same production
     * environment and client id.
     */
    private static PayPalConfiguration paypalConfig
            = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
            .clientId(CONFIG_CLIENT_ID);

    private static final int REQUEST_CODE_PAYMENT = 1;

    /**
     * Guards start and stop, so repeated payments start the service only once and stop it only
     * after a start.
     */
    private static boolean paypalServiceStarted = false;

    public static void startPaypalService() {
        if (paypalServiceStarted) {
            return;
        }
        paypalServiceStarted = true;
        Intent intent = new Intent(MainActivity.mainActivity, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, paypalConfig);
        MainActivity.mainActivity.startService(intent);
    }

    public static void stopPaypalService() {
        if (!paypalServiceStarted) {
            return;
        }
        paypalServiceStarted = false;
        MainActivity.mainActivity.stopService(new Intent(MainActivity.mainActivity, PayPalService.class));
    }

    /**
     * money is the price of the single item, and orderID serves as both the item SKU and the
     * invoice number.
     */
    public static void startPaypal(String orderID, String goodstitle, double money, SpeedUtil.OnCompleteListener listener) {
        try {
            startPaypalService();
            PayPalItem item = new PayPalItem(
                    goodstitle,
                    1,
                    new BigDecimal(money),
                    "USD",
                    orderID
            );
            PayPalItem[] items = {item};
            BigDecimal subTotal = PayPalItem.getItemTotal(items);
            BigDecimal shipping = new BigDecimal("0.0");
            BigDecimal tax = new BigDecimal("0.0");
            PayPalPaymentDetails details = new PayPalPaymentDetails(shipping, subTotal, tax);
            // Shipping and tax are zero, so the amount equals the item total, which keeps it
            // consistent with the details passed above.
            BigDecimal amount = subTotal.add(shipping).add(tax);
            PayPalPayment payment = new PayPalPayment(amount, "USD", goodstitle, PayPalPayment.PAYMENT_INTENT_SALE);
            payment.items(items).paymentDetails(details);
            payment.invoiceNumber(orderID);
            payment.custom("");
            Intent intent = new Intent(MainActivity.mainActivity, PaymentActivity.class);
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, paypalConfig);
            intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
            MainActivity.mainActivity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
            // The listener is stored only after the activity launches; if any step above throws,
            // failure is reported at once and nothing is stored.
            paypalOnComplete = listener;
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onComplete(false);
            }
        }
    }

    private static SpeedUtil.OnCompleteListener paypalOnComplete = null;

    /**
     * Results with other request codes are ignored, and a payment result with no stored listener
     * is dropped without stopping the service.
     */
    public static void paypalResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (paypalOnComplete == null) {
                return;
            }
            stopPaypalService();
            SpeedUtil.OnCompleteListener listener = paypalOnComplete;
            // Cleared before calling back, so a repeated result for the same request finds no
            // listener and is ignored.
            paypalOnComplete = null;
            if (resultCode != Activity.RESULT_OK) {
                listener.onComplete(false);
                return;
            }
            try {
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm == null) {
                    listener.onComplete(false);
                    return;
                }
                // The order id comes from the confirmation JSON's response object and is attached
                // before success is reported; a missing field throws and is reported as failure.
                listener.putResult("paypalOrderid", confirm.toJSONObject().getJSONObject("response").getString("id"));
                listener.onComplete(true);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onComplete(false);
            }
        }
    }
}
