/*
 * Pull-to-refresh container that holds one PullableListView as its first child and adds two
 * generated text bars, a head above the list and a foot below it. A vertical drag that starts at
 * the list's top or bottom edge is taken over from the list. The drag moves the list by half the
 * finger's travel, and a release past pullDist snaps the list to show a full bar and calls the
 * listener. The layout then waits in REFRESHING or LOADING until refreshFinish or loadmoreFinish
 * is called. That call shows the result for a second and then slides back to rest.
 */
package cloud.dravenix.dravenix.widget.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.widget.richtext.Utils;

/**
 * <p>下拉刷新、上拉加载的容器，唯一的子View是 PullableListView。
 * 拉过提示条的高度后松手即回调 OnRefreshListener，结束时调用 refreshFinish / loadmoreFinish</p>
 */
public class PullToRefreshLayout extends ViewGroup {
    /** Results for refreshFinish and loadmoreFinish. */
    public static final int SUCCEED = 0;
    /**
     * Any result other than SUCCEED shows the fail text.
     */
    public static final int FAIL = 1;

    /**
     * INIT means idle or pulled less than pullDist; RELEASE_* means pulled past it; REFRESHING and
     * LOADING wait for the finish call; DONE shows the result until the delayed reset.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;
    /** How long the result stays shown before the bar hides. */
    private static final long RESULT_SHOW_MS = 1000;

    private final TextView headView;
    private final TextView footView;
    /** Height of the head and foot bars; pulled this far, a release starts the refresh or load. */
    private final int pullDist;
    /**
     * A move must exceed this distance before interception takes the gesture from the list.
     */
    private final int touchSlop;
    private PullableListView pullableView;
    private OnRefreshListener listener;
    /**
     * The state picks both bars' prompt texts through setState, except DONE, whose result text
     * finish writes directly.
     */
    private int state = INIT;
    /**
     * Both touch handlers record this on ACTION_DOWN, because the down event reaches onTouchEvent
     * only when no child takes it.
     */
    private float downY;
    /** How far the list is moved: above 0 pulled down, below 0 pulled up. */
    private float offset;

    /**
     * After either callback the receiver must call the matching finish method; until then new
     * pulls are refused and the bar stays out.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50dp, for example 150px at density 3, is both the bars' height and the release
        // threshold.
        pullDist = Utils.dp2px(context, 50);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headView = bar(context);
        footView = bar(context);
        // Fills both bars with their pull prompts.
        setState(INIT);
    }

    private static TextView bar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(0xFF8A8A8A);
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a running refresh: shows the result (SUCCEED or FAIL) a moment, then hides the head. */
    public void refreshFinish(int result) {
        finish(REFRESHING, headView, result);
    }

    /** Ends a running load-more the same way, with the foot bar. */
    public void loadmoreFinish(int result) {
        finish(LOADING, footView, result);
    }

    /**
     * Does nothing unless the named operation is running, so a late or repeated call, or
     * refreshFinish during a load, is ignored. DONE blocks new pulls until the posted reset
     * returns to offset 0 and INIT, which also restores the prompts.
     */
    private void finish(int running, TextView bar, int result) {
        if (state != running) return;
        // Assigned directly rather than through setState, which would overwrite the result text
        // with a prompt.
        state = DONE;
        bar.setText(result == SUCCEED ? R.string.wid_succeed : R.string.wid_fail);
        postDelayed(() -> moveTo(0, INIT), RESULT_SHOW_MS);
    }

    /**
     * Rewrites both bars on every call; any state without its own text, including DONE, gets the
     * pull prompts.
     */
    private void setState(int state) {
        this.state = state;
        headView.setText(state == REFRESHING ? R.string.wid_refreshing
                : state == RELEASE_TO_REFRESH ? R.string.wid_release_to_refresh : R.string.wid_pull_to_refresh);
        footView.setText(state == LOADING ? R.string.wid_loading
                : state == RELEASE_TO_LOAD ? R.string.wid_release_to_load : R.string.wid_pull_to_load);
    }

    /**
     * The list moves only by being laid out again at the new offset, hence requestLayout.
     */
    private void moveTo(float offset, int state) {
        this.offset = offset;
        setState(state);
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 must be the inflated PullableListView, or the cast throws. The bars are added
        // after it, so they never take index 0.
        pullableView = (PullableListView) getChildAt(0);
        addView(headView);
        addView(footView);
    }

    /**
     * Uses the specs' sizes whatever their mode. The list fills the whole area and each bar is
     * exactly pullDist tall.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        pullableView.measure(w, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        int barH = MeasureSpec.makeMeasureSpec(pullDist, MeasureSpec.EXACTLY);
        headView.measure(w, barH);
        footView.measure(w, barH);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The head sits just above the list's top and the foot just below its bottom, so both are
        // out of view at offset 0. With pullDist 150 and offset 150, the head spans 0..150 and the
        // list starts at 150.
        int top = (int) offset;
        int width = r - l;
        int height = b - t;
        headView.layout(0, top - pullDist, width, top);
        pullableView.layout(0, top, width, top + height);
        footView.layout(0, top + height, width, top + height + pullDist);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_DOWN is never intercepted, so taps and ordinary scrolls still reach the list. For
        // example, with a slop of 24, a 30px downward move while the list shows its first row is
        // taken over.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // No new pull while a refresh or load runs or shows its result.
                if (state != INIT) break;
                float dy = ev.getY() - downY;
                return dy > touchSlop && pullableView.canPullDown() || dy < -touchSlop && pullableView.canPullUp();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true on down keeps the following events coming when no child consumed the
        // gesture.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored while REFRESHING, LOADING or DONE.
                if (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD) break;
                // The list follows half the finger's way, so a pull feels stretched.
                float dy = (ev.getY() - downY) / 2;
                // Distance counts from the down point, slop included. A direction the list cannot
                // pull in gives 0. For example, a 400px drag halves to 200, which passes a
                // pullDist of 150 and becomes RELEASE_TO_REFRESH; dragging back to 200px gives
                // 100, and the state returns to INIT.
                float pulled = dy > 0 && pullableView.canPullDown() || dy < 0 && pullableView.canPullUp() ? dy : 0;
                moveTo(pulled, pulled >= pullDist ? RELEASE_TO_REFRESH : pulled <= -pullDist ? RELEASE_TO_LOAD : INIT);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release past the threshold parks the list exactly one bar away, so the whole
                // bar shows while waiting. Without a listener the layout stays running until a
                // finish call. A short pull springs back to 0.
                if (state == RELEASE_TO_REFRESH) {
                    moveTo(pullDist, REFRESHING);
                    if (listener != null) listener.onRefresh(this);
                } else if (state == RELEASE_TO_LOAD) {
                    moveTo(-pullDist, LOADING);
                    if (listener != null) listener.onLoadMore(this);
                } else if (state == INIT) {
                    moveTo(0, INIT);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
