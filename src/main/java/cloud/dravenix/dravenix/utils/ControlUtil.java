package cloud.dravenix.dravenix.utils;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The bottom tab bar of MainActivity.
 */
public class ControlUtil {

    public static List<LinearLayout> getViewId(LinearLayout[] bars) {
        // A modifiable copy, so changes to it do not reach the array.
        return new ArrayList<>(Arrays.asList(bars));
    }

    /**
     * Marks the icon and label of tab selected as selected and those of the other tabs as not.
     */
    public static void configMenuView(int selected, List<LinearLayout> bars, Map<LinearLayout, ImageView> barToIcon, Map<ImageView, TextView> iconToLabel) {
        for (int i = 0; i < bars.size(); i++) {
            // Every bar needs an icon and every icon a label in the maps, or this throws
            // NullPointerException.
            ImageView icon = barToIcon.get(bars.get(i));
            icon.setSelected(i == selected);
            iconToLabel.get(icon).setSelected(i == selected);
        }
    }
}
