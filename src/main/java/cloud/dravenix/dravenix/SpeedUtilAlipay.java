package cloud.dravenix.dravenix;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Locale;
import java.util.Map;

public class SpeedUtilAlipay {

    /**
     * Pays the server order orderid (yuan, with the server's notifyurl) with Alipay. The payment
     * runs off the main thread; onComplete gets true on the main thread only when Alipay reports
     * it paid ("9000").
     */
    public static void startAlipay(final Activity context, String orderid, String goodstitle, double yuan, String notifyurl, final SpeedUtil.OnCompleteListener onComplete) {
        // The amount always has two decimals with a dot, whatever the device locale: 12.5 yuan
        // gives "12.50".
        final String orderInfo = "out_trade_no=" + orderid + "&subject=" + goodstitle
                + "&total_amount=" + String.format(Locale.ENGLISH, "%.2f", yuan) + "&notify_url=" + notifyurl;
        new Thread(() -> {
            // payV2 blocks until the Alipay screen returns, hence the worker thread; true lets
            // Alipay show its own loading dialog.
            Map<String, String> result = new PayTask(context).payV2(orderInfo, true);
            final boolean paid = "9000".equals(result.get("resultStatus"));
            // Any other status, a missing one included, reports false.
            UtransmitApplication.getMainThreadHandler().post(() -> onComplete.onComplete(paid));
        }).start();
    }
}
