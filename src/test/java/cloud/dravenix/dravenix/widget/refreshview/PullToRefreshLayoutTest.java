/*
 * Builds a PullToRefreshLayout around a PullableListView in code, drags on it with synthetic
 * touches, and records which listener methods run. A pull down starts one refresh, and a second
 * pull is ignored until refreshFinish. A pull up then loads more, while a 10-pixel drag starts
 * nothing. After setPullDown(false), a pull down starts nothing.
 */
package cloud.dravenix.dravenix.widget.refreshview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The order list reloads on a pull down and loads the next page on a pull up. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {
    @Test
    public void pullsCallTheListenerUntilFinished() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshLayout layout = new PullToRefreshLayout(activity, null);
        PullableListView list = new PullableListView(activity, null);
        layout.addView(list);
        // Called by hand because no inflater calls it when the view is built in code.
        layout.onFinishInflate(); // as when inflated from activity_all_list
        // Attaching the layout to the activity gets it measured and laid out before the drags.
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();
        List<String> calls = new ArrayList<>();
        layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout l) {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore(PullToRefreshLayout l) {
                calls.add("more");
            }
        });

        drag(layout, 100, 400);
        drag(layout, 100, 400); // ignored: the refresh still runs
        assertEquals("[refresh]", calls.toString());

        layout.refreshFinish(PullToRefreshLayout.SUCCEED);
        // Advances the main looper by a second, so that anything refreshFinish scheduled has run
        // before the next pull.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A 300-pixel drag upwards pulls up for more.
        drag(layout, 400, 100);
        drag(layout, 100, 110); // too short to start anything
        assertEquals("[refresh, more]", calls.toString());

        layout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.setPullDown(false); // as CouponActivity does
        // The same 300-pixel downward drag that refreshed at first now calls nothing.
        drag(layout, 100, 400);
        assertEquals("[refresh, more]", calls.toString());
    }

    /**
     * Sends a DOWN, five evenly spaced MOVEs and an UP at x 50, 20 ms apart; e.g. from 100 to 400
     * the moves land at y 160, 220, 280, 340 and 400.
     */
    private static void drag(PullToRefreshLayout layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            float y = fromY + (toY - fromY) * i / 5;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
