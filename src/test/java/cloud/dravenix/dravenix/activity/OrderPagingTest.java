package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.utils.ServiceInterface;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The My tab's orders: offline, empty, then ten a page with a pull down, a pull up and the end. */
@RunWith(RobolectricTestRunner.class)
public class OrderPagingTest {
    private final App app = new App();

    @Test
    public void ordersLoadPageByPage() throws Exception {
        app.home();
        app.tap(R.id.menu_my);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity orders = app.tap(R.id.my_order_ll);
        View root = orders.getWindow().getDecorView();
        assertEquals("No network connection", App.toast());
        assertEquals("Network error, tap to refresh", App.text(root, R.id.empty_tv));

        shadowOf(cm).setActiveNetworkInfo(online);
        app.tap(R.id.empty_tv);
        assertEquals("No orders yet", App.text(root, R.id.empty_tip));

        for (int i = 0; i < 11; i++) // orders made on the pay sheet, left unpaid
            ServiceInterface.payOrderStart(SpeedDriver.getUserInfoString("userid"), "member1", "month", 30,
                    "alipay", "CNY", 1800, new HashMap<>(), "", null);
        ListView list = orders.findViewById(R.id.all_list);
        drag(orders, 100, 500);
        assertEquals(10, list.getCount());
        list.setSelection(9);
        drag(orders, 500, 100);
        assertEquals(11, list.getCount());
        list.setSelection(10);
        drag(orders, 500, 100);
        assertEquals("No more data", App.toast());
        assertEquals(11, list.getCount());
    }

    /** A finger drawn over the list once the last pull has ended, then the 1.5 s the screen waits to load. */
    private void drag(Activity orders, float fromY, float toY) throws Exception {
        app.settle(Duration.ofSeconds(3));
        View layout = orders.findViewById(R.id.list_refresh_view);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 5, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
        app.settle(Duration.ofSeconds(2));
    }
}
