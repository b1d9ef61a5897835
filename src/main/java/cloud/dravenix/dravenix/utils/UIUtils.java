package cloud.dravenix.dravenix.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cloud.dravenix.dravenix.UtransmitApplication;

/**
 * App-wide UI helpers over the application context.
 */
public class UIUtils {

    /**
     * The application context; null before the application has been created.
     */
    public static Context getContext() {
        return UtransmitApplication.getInstance();
    }

    /**
     * A drawable or a colour resource (as a ColorDrawable).
     */
    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    public static void showToastStr(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastStr(int stringRes) {
        Toast.makeText(getContext(), stringRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the soft keyboard of the window that holds the view.
     */
    public static void closeKey(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static <T extends View> T $$(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * Shows a price with its decimal part (from the '.') drawn at sizeSp.
     */
    public static void setTextView(TextView textView, String text, int sizeSp) {
        textView.setText(priceFormat(text, sizeSp));
    }

    /**
     * The text with its decimal part, from the '.' to the end, drawn at sizeSp; text without a
     * '.' is left as it is.
     */
    public static SpannableStringBuilder priceFormat(String text, int sizeSp) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int dot = text.indexOf('.');
        if (dot >= 0) {
            builder.setSpan(new AbsoluteSizeSpan(sizeSp, true), dot, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
