/*
 * Callback that reports the clicked text, its Range and a tag.
 */
package cloud.dravenix.dravenix.widget.richtext;

/**
 * 文本点击事件
 */

public interface OnTextClickListener {
    void onClicked(CharSequence text, Range range, Object tag);
}
