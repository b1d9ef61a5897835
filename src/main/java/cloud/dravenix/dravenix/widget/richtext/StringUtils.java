package cloud.dravenix.dravenix.widget.richtext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {

    private StringUtils() {
    }

    public static List<Integer> indexesOf(String content, String key) {
        List<Integer> indexes = new ArrayList<>();
        int index = content.indexOf(key);
        while (index >= 0) {
            indexes.add(index);
            // The next search starts one char on, so overlapping matches count: "aaa" with "aa"
            // gives [0, 1]. An empty key adds every index up to content.length(), then stops.
            index = index < content.length() ? content.indexOf(key, index + 1) : -1;
        }
        return indexes;
    }

    public static List<Range> ranges(String content, String regex) {
        List<Range> ranges = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(content);
        while (matcher.find()) {
            // end is exclusive, so a zero-length match gives an empty range.
            ranges.add(Range.create(matcher.start(), matcher.end()));
        }
        return ranges;
    }
}
