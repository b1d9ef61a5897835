package cloud.dravenix.dravenix.widget.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * <p>PullToRefreshLayout 中的列表：到顶时可下拉刷新，到底时可上拉加载，两者都可关闭</p>
 */
public class PullableListView extends ListView {
    private boolean pullDown = true;
    private boolean pullUp = true;

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullDown(boolean enabled) {
        pullDown = enabled;
    }

    public void setPullUp(boolean enabled) {
        pullUp = enabled;
    }

    /** True when pull-down is on and the first row is fully shown (or there are no rows). */
    boolean canPullDown() {
        if (!pullDown) return false;
        View first = getChildAt(0);
        // Comparing against the top padding means a first row partly scrolled off does not count
        // as at the top.
        return first == null || getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop();
    }

    /** True when pull-up is on and the last row is fully shown (or there are no rows). */
    boolean canPullUp() {
        if (!pullUp) return false;
        // With no children this is getChildAt(-1), which returns null, so an empty list can be
        // pulled both ways.
        View last = getChildAt(getChildCount() - 1);
        return last == null || getLastVisiblePosition() == getCount() - 1
                && last.getBottom() <= getHeight() - getPaddingBottom();
    }
}
