package cloud.dravenix.dravenix.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Screens that close together, e.g. on logout or when the account is used elsewhere: the login,
 * bind and choose screens (activityList) and the settings (partsList).
 */
public class CloseActivityWay {
    /**
     * Entries stay until one of these methods removes them.
     */
    public static List<Activity> activityList = new ArrayList<>();
    public static List<Activity> partsList = new ArrayList<>();

    /**
     * Finishes every listed activity and empties both lists.
     */
    public static void colseListActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        for (Activity activity : partsList) {
            activity.finish();
        }
        // Cleared after the loops, since removing inside a for-each would throw
        // ConcurrentModificationException.
        activityList.clear();
        partsList.clear();
    }

    /**
     * Finishes the listed activities whose name ("package.Class", from toString without the hash)
     * is className and takes them off the lists.
     */
    public static void colseSameActivity(String className) {
        colseSame(activityList, className);
        colseSame(partsList, className);
    }

    private static void colseSame(List<Activity> list, String className) {
        // Iterator.remove lets entries be dropped while looping.
        Iterator<Activity> it = list.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            // A prefix match, so a class whose name starts with className is finished too.
            if (activity.toString().startsWith(className)) {
                activity.finish();
                it.remove();
            }
        }
    }
}
