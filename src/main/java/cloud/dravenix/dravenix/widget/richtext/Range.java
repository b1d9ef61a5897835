/*
 * Immutable text span, start inclusive and end exclusive, built only through create.
 */
package cloud.dravenix.dravenix.widget.richtext;

/**
 * 一段文本的范围：start 包含，end 不包含。
 */
public class Range {
    public final int start;
    public final int end;

    private Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static Range create(int start, int end) {
        return new Range(start, end);
    }
}
