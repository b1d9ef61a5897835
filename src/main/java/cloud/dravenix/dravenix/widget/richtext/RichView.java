/*
 * Holds the given text, type and context, plus a public SpannableStringBuilder built from the
 * text; the static helpers use only their arguments and no instance state.
 */
package cloud.dravenix.dravenix.widget.richtext;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.socks.library.KLog;

public class RichView {
    private Context context;
    private String content;
    private String type;
    public SpannableStringBuilder builder;

    public RichView(Context context, String text, String type) {
        this.context = context;
        this.content = text;
        this.type = type;
        builder = new SpannableStringBuilder(text);
    }
    /**
     * 获取此的下表截取
     * @param text text
     * @param str str
     * @param color 颜色
     */
    public static SpannableStringBuilder getBuilderString(String text, String str, int color) {
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        KLog.e("\u5224\u65ad\u7d22\u5f15\u7684\u4f4d\u7f6e**" + text.indexOf(str));
        String deleteStr = text;
        // Each pass cuts the string just past the next match and logs it, so the loop runs once
        // per non-overlapping occurrence; the returned builder holds the text as given.
        while (deleteStr.indexOf(str) >= 0) {

            deleteStr = deleteStr.substring(deleteStr.indexOf(str) + str.length());
            KLog.e("\u622a\u53d6\u5b57\u6bb5" + deleteStr);
            KLog.e(text.indexOf(str) + "\u622a\u53d6\u7684\u5b57\u7b26\u4e32" + text.indexOf(str) + str.length());

        }

        return style;
    }

    public static int strCount(String orignal, String target) {
        int count = 0;
        // Removing every match shortens the string by count times the target length, so "abab"
        // with "ab" gives (4 - 0) / 2 = 2; target must be non-empty.
        count = (orignal.length() - orignal.replace(target, "").length()) / target.length();
        return count;
    }
}
