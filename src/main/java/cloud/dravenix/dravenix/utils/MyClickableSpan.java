package cloud.dravenix.dravenix.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cloud.dravenix.dravenix.activity.PrivateServiceActivity;

/**
 * A tappable phrase that opens PrivateServiceActivity on the text named by keyword ("用户协议" or
 * "隐私政策").
 */
public class MyClickableSpan extends ClickableSpan {
    private final Activity activity;
    private final String keyword;

    public MyClickableSpan(Activity activity, String text, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void onClick(View widget) {
        // Started from the holding activity, so no new-task flag is needed.
        Intent intent = new Intent(activity, PrivateServiceActivity.class);
        // PrivateServiceActivity reads the keyword under "actionType" to choose which text it
        // shows.
        intent.putExtra("actionType", keyword);
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The colour comes from the ForegroundColorSpan set beside it; no underline.
        ds.setUnderlineText(false);
    }
}
