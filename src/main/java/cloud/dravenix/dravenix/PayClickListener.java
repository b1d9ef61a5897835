package cloud.dravenix.dravenix;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Holds the pay dialog arguments so a click can forward them all, plus the clicked view, to the
 * shared pay handler.
 */
public final class PayClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private final Activity activity;
    private final String appID;
    private final String product;
    private final String title;
    private final String body;
    private final int count;
    private final double money;
    private final SpeedUtil.OnCompleteListener listener;

    public PayClickListener(Dialog dialog, Activity activity ,String appID, String product, String title, String body, int count, double money, SpeedUtil.OnCompleteListener listener) {
        this.dialog = dialog;
        this.activity = activity;
        this.appID = appID;
        this.product = product;
        this.title = title;
        this.body = body;
        this.count = count;
        this.money = money;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        SpeedUtil.startAlipay(activity, appID, product, title, body, count, money, listener);
    }
}
