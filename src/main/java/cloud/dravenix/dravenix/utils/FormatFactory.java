/*
 * Checks email addresses against one precompiled pattern; null input returns false instead of
 * throwing.
 */
package cloud.dravenix.dravenix.utils;

import java.util.regex.Pattern;

public class FormatFactory {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }
}
