/*
 * ViewPager whose swiping can be switched off with setNoScroll. Swiping starts enabled, and while
 * it is off the pages can still be changed from code.
 */
package cloud.dravenix.dravenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * <p>可禁止手势滑动的ViewPager，页面只由代码切换</p>
 */
public class NoScrollViewPager extends ViewPager {
    private boolean noScroll = false;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While swiping is off, touches go to the page's own views.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while swiping is off leaves the touch unconsumed, so it passes back to
        // the parent.
        return !noScroll && super.onTouchEvent(ev);
    }
}
