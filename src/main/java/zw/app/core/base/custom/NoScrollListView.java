/*
 * Measures a ListView at the height of all its rows. Once every row is a laid-out child, it
 * measures those rows again and sums their real heights, so content filled in after binding counts
 * toward the list height.
 */
package zw.app.core.base.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 不滚动的ListView，按全部内容的高度测量，所有行都被布局，用于嵌套在滚动视图中
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受限制，显示全部内容
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
		// 所有行都已布局时按这些行的实际高度测量: 行的内容(如首页每行的读本表格)可能在绑定之后才填入,
		// 而上面的测量用的是重新绑定的行
		int count = getChildCount();
		// This runs only when the child count equals the adapter count, which happens after a
		// layout has placed every row; until then the result of super.onMeasure stands.
		if (count > 0 && getAdapter() != null && count == getAdapter().getCount()) {
			int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth()
					- getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
			// Padding plus one divider between each pair of rows: rows of 100, 120 and 80 with
			// divider 2 and padding 10 top and bottom give 20 + 4 + 300 = 324.
			int height = getPaddingTop() + getPaddingBottom() + getDividerHeight() * (count - 1);
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				// Exact width with unbounded height lets each row report its full content height.
				child.measure(childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height += child.getMeasuredHeight();
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// 不调用父类: ListView 尺寸一变就重新绑定所有行, 行里后填入的内容会丢失; 本列表不滚动, 无需保持滚动位置
	}

}
