package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

/**
 * The My tab's orders: offline, empty, then ten a page with a pull down, a pull up and the end; a new
 * order shows on the next opening and on resuming, and only paid rows read "Paid".
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPagingTest {
    private final App app = new App();

    @Test
    public void ordersLoadPageByPage() throws Exception {
        app.home();
        app.tap(R.id.menu_my);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The active network is removed before opening, so the screen's first load fails; online
        // is kept to put it back.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity orders = app.tap(R.id.my_order_ll);
        View root = orders.getWindow().getDecorView();
        assertEquals("No network connection", App.toast());
        assertEquals("Network error, tap to refresh", App.text(root, R.id.empty_tv));

        shadowOf(cm).setActiveNetworkInfo(online);
        app.tap(R.id.empty_tv);
        assertEquals("No orders yet", App.text(root, R.id.empty_tip));
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_tip).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.empty_tv).getVisibility());

        // Eleven orders is one more than a page of ten, so the first pull up adds exactly one row
        // and the next finds none.
        for (int i = 0; i < 11; i++)
            newOrder();
        ListView list = orders.findViewById(R.id.all_list);
        // A pull down, from y 100 to 500, reloads the first page only.
        drag(orders, 100, 500);
        assertEquals(10, list.getCount());
        // Selecting the last row puts the list at its bottom, where a pull up asks for the next
        // page.
        list.setSelection(9);
        drag(orders, 500, 100);
        assertEquals(11, list.getCount());
        list.setSelection(10);
        drag(orders, 500, 100);
        assertEquals("No more data", App.toast());
        assertEquals(11, list.getCount());

        orders.finish(); // back to the My tab, then the new account's coupon redeemed
        app.settle(Duration.ofMillis(100));
        ListView coupons = myTab(R.id.my_coupon_ll).findViewById(R.id.all_list);
        // The first coupon is clicked and confirmed; after this the newest order reads "Paid".
        coupons.performItemClick(coupons.getChildAt(0), 0, 0);
        app.tapDialog(R.id.info_yes);
        app.top().finish();
        app.settle(Duration.ofMillis(100));
        orders = myTab(R.id.my_order_ll);
        list = orders.findViewById(R.id.all_list);
        assertEquals(10, list.getCount());
        assertEquals("Paid", App.text(list.getChildAt(0), R.id.order_status));
        list.scrollListBy(list.getHeight()); // a page down: the rows that left come back for unpaid orders
        app.settle(Duration.ofMillis(100));
        assertFalse(App.texts(list).contains("Paid"));

        orders.finish();
        app.settle(Duration.ofMillis(100));
        // Made while the orders screen is closed, so it only shows on the next opening, as row 0,
        // pushing the paid order to row 1.
        newOrder();
        list = myTab(R.id.my_order_ll).findViewById(R.id.all_list);
        assertEquals("Paid", App.text(list.getChildAt(1), R.id.order_status));
        orders = app.top();
        orders.startActivity(new Intent(orders, FeedBackActivity.class)); // a screen over the orders
        Activity feedback = app.settle(Duration.ofMillis(100));
        // Made while the feedback screen covers the orders, so only resuming the orders screen can
        // bring it in.
        newOrder();
        feedback.finish();
        app.settle(Duration.ofMillis(100));
        // An empty status is an unpaid order, so row 1 is now the order made before the feedback
        // screen and no longer the paid one.
        assertEquals("", App.text(list.getChildAt(1), R.id.order_status));
    }

    /** Taps a row of the My tab past its double-tap guard, which reads the wall clock. */
    private Activity myTab(int id) throws Exception {
        Thread.sleep(1100);
        return app.tap(id);
    }

    /** An order made on the pay sheet, left unpaid. */
    private static void newOrder() {
        // Goes straight to the service, not through the screen, so the list shows it only after a
        // reload.
        ServiceInterface.payOrderStart(SpeedDriver.getUserInfoString("userid"), "member1", "month", 30,
                "alipay", "CNY", 1800, new HashMap<>(), "", null);
    }

    /** A finger drawn over the list once the last pull has ended, then the 1.5 s the screen waits to load. */
    private void drag(Activity orders, float fromY, float toY) throws Exception {
        // Three seconds covers the previous pull's 1.5 s load and its settling; a drag during a
        // running load would not start a new one.
        app.settle(Duration.ofSeconds(3));
        View layout = orders.findViewById(R.id.list_refresh_view);
        long t = SystemClock.uptimeMillis();
        // Every event shares down time t, and event times step 20 ms per move up to 120 ms at the
        // lift.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 5, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
        // Two seconds covers the 1.5 s the screen waits before it loads.
        app.settle(Duration.ofSeconds(2));
    }
}
