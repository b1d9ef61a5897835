/*
 * Closes a dialog and then starts a payment through SpeedUtil.startAlipay, passing along the user,
 * goods, membership, amount and completion listener it was built with.
 */
package cloud.dravenix.dravenix;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public final class PayClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private final Activity activity;
    private final String userid;
    private final String goodstitle;
    private final String member;
    private final String timebox;
    private final int memberDays;
    private final double yuan;
    private final SpeedUtil.OnCompleteListener listener;

    public PayClickListener(Dialog dialog, Activity activity ,String userid, String goodstitle, String member, String timebox, int memberDays, double yuan, SpeedUtil.OnCompleteListener listener) {
        this.dialog = dialog;
        this.activity = activity;
        this.userid = userid;
        this.goodstitle = goodstitle;
        this.member = member;
        this.timebox = timebox;
        this.memberDays = memberDays;
        this.yuan = yuan;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        // The dialog closes before the payment starts; this class reports nothing itself, since
        // the listener goes unchanged to SpeedUtil.startAlipay.
        dialog.dismiss();
        SpeedUtil.startAlipay(activity, userid, goodstitle, member, timebox, memberDays, yuan, listener);
    }
}
