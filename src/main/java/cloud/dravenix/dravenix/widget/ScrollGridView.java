/*
 * Keeps GridView's width measuring but measures height against a very large AT_MOST bound, so the
 * grid reports the height of all its rows.
 */
package cloud.dravenix.dravenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScrollGridView extends GridView {

	public ScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollGridView(Context context) {
		super(context);
	}

	public ScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度按全部内容展开，便于嵌套在可滚动的父布局中
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		
		// Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits next
		// to the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	
}
