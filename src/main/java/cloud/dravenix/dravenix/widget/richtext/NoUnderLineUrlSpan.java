/*
 * A URLSpan that keeps its click behaviour but draws its text just like the text around it.
 */
package cloud.dravenix.dravenix.widget.richtext;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * 无下划线的url点击事件类
 */

public class NoUnderLineUrlSpan extends URLSpan {
    public NoUnderLineUrlSpan(String url) {
        super(url);
    }

    /**
     * The empty body skips the link colour and underline that ClickableSpan would set on the
     * paint.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        //不显示下划线
    }
}
