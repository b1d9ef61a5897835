package cloud.dravenix.dravenix.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that handles nothing. Every callback returns false, and onDown returning false
 * means a GestureDetector driven by it does not claim the gesture.
 */
public class MyGestureListener implements GestureDetector.OnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
        //motionEvent 对象记录了事件的详细信息,eg:发生的时间、点击的位置 等。

    }

    @Override
    public void onShowPress(MotionEvent e) {


    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // false means the tap is not consumed, so the event goes on to other handlers.
        return false;

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;

    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
/*“Touch down” ：motion事件中的ACTION_DOWN
        “Touch move”：motion事件中的ACTION_MOVE
        “Touch up”：motion事件中的ACTION_UP
        “Show press”：在no move和no up的情况下，tap事件与long press事件中间的事件
        “Single tap up”：跟在一个down事件后的tap事件
        “Single tap confirmed”：在双击检查的超时到来时，如果没有第二个tap事件，则单击事件触发。当然，如果第二个tap事件真的来了，则双击事件替代单击事件
        “Double tap”：连着两个tap事件
        “Long press”：一个长按的触摸事件
        “Scroll” ：手指拖动事件
        “Single tap”与“Single tap confirmed”在两个层面进行了区分：
        一个是在概念层面，Single Tap即单次点击，是一个组合动作，它的含义是down、up事件顺序触发，用于区别long press等；而Single tap confirmed则是真实的单击事件，但有个前提，就是双击会第一时间触发第一次点击的onSingleTapConfirmed事件。
        另一个方面则是触发层级上的区别，Single tap该事件会在双击事件发生后不被触发，是一个可以被取消并产生其他事件的事件；而Single tap confirmed则是一个确定的事件，一旦触发就意味着没有双击事件了。*/

/*漂移 fling()  结束的拖动时,Inertia(惯性)会使视图在最后一个鼠标/手指事件后继续移动一段时间,
        这个效果通过VelocityTracker提供的速度梯度值(传递给 fling())来实现.
scroll()   滚动：拖动屏幕的一段距离*/
