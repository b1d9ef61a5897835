/*
 * Small view helpers. One switches a button's background as text fields fill in. Another colours
 * listed phrases inside a TextView and, on request, makes them clickable. pos finds the first
 * occurrence of a phrase for the span ranges.
 */
package cloud.dravenix.dravenix.utils;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;

import com.socks.library.KLog;

public class ViewUtils {

    /**
     * 根据输入内容切换按钮背景
     */
    public static void monitorEditText(EditText editText, final EditText secondEditText, final EditText codeEditText, final View view) {

        // Only editText gets a listener; edits to the other two fields do not recheck the state
        // until editText changes again.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                KLog.d("TAG, afterTextChanged: " + s);
                // A null secondEditText leaves secondStr empty, so the button never gets the
                // active background.
                String secondStr = "";
                if (secondEditText != null) {
                    secondStr = secondEditText.getText().toString();
                }

                // A null codeEditText defaults to a non-empty placeholder, so the code check
                // passes when there is no code field.
                String codeStr="00";
                if (codeEditText!=null){
                    codeStr = codeEditText.getText().toString();
                }

                // Both halves need the same two non-empty fields, so this is "both filled and
                // length >= 6". For example, 6 characters gives the active blue and 5 gives the
                // light one.
                if ((!StringUtils.isEmpty(secondStr)&&!StringUtils.isEmpty(codeStr)&&s.length() > 6) || ((!StringUtils.isEmpty(secondStr)&&!StringUtils.isEmpty(codeStr))&&s.length() == 6)) {
                    view.setBackground(UIUtils.getDrawable(R.drawable.ripple_main_blue));
                } else {
                    view.setBackground(UIUtils.getDrawable(R.drawable.ripple_main_blue_light));
                }
            }
        });
    }

    /**
     * 点击显示字体
     */
    public static void getHintFont(Activity mActivity, TextView textView, String text, final String[] txtFont, boolean isReply) {

        // 利用 SpannableStringBuilder 设置字体颜色及点击
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

        // Only the first occurrence of each phrase is styled. Every phrase must occur in text,
        // because an index of -1 makes setSpan throw.
        for (int i = 0; i < txtFont.length; i++) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0DB7F6"));
            int index = pos(text, txtFont[i]);
            spannableStringBuilder.setSpan(colorSpan, index, index + txtFont[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // isReply adds a click target over the same range. The keyword is chosen by which
            // string resource the phrase contains, and stays empty if it matches neither.
            if (isReply) {
                String keyword = "";
                if (txtFont[i].contains(mActivity.getString(R.string.user_privte))) {
                    keyword = "隐私政策";
                } else if (txtFont[i].contains(mActivity.getString(R.string.user_policy))) {
                    keyword = "用户协议";
                }

                MyClickableSpan myClickableSpan = new MyClickableSpan(mActivity, text, keyword);
                spannableStringBuilder.setSpan(myClickableSpan, index, index + txtFont[i].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        // LinkMovementMethod is what routes taps to the clickable spans. Without it the phrases
        // are coloured but do not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
    }

    /**
     * 传入一个字符串跟文字字符串返回位置的索引
     */
    public static int pos(String holdStr, String subStr) {

        // Returns the first match, or -1 when subStr is absent.
        int index = holdStr.indexOf(subStr);

        KLog.e(subStr.length() + "索引" + index);

        return index;
    }
}
