/*
 * Turns a GridView into a reorderable grid by watching every touch in dispatchTouchEvent before
 * the children get it. A press on an item arms longPressRunnable, and startDrag snapshots that
 * item and sets isDrag only if the finger stays within touchSlop until the long-press timeout.
 * While isDrag is set, onDragMove asks the adapter to reorder and hide items and dispatchDraw
 * paints the snapshot under the finger; up or cancel ends the drag in stopDrag. The adapter is
 * cast to DragGridBaseAdapter at each of these steps.
 */
package zw.app.core.base.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

import zw.app.core.utils.callback.DragGridBaseAdapter;

/**
 * 可拖动排序的GridView。长按一项开始拖动：原位置隐藏，一个该项的浮动副本跟随手指；
 * 手指移到另一位置时由适配器 reorderItems(旧, 新) 并 setHideItem(新)；松开时 setHideItem(-1)。
 * 适配器须实现 DragGridBaseAdapter。
 */
public class DragGrid extends GridView {

	/**
	 * Distance in pixels a finger may drift before a pending long press is dropped, read once from
	 * the system for this context.
	 */
	private final int touchSlop;
	/**
	 * Paint alpha runs 0 to 255, so 200 leaves the floating copy slightly see-through over the
	 * grid.
	 */
	private final Paint dragPaint = new Paint();

	/** 按下的位置 */
	private int downX, downY;
	/** 当前手指的位置 */
	private int moveX, moveY;
	/** 手指在被拖动项内的偏移 */
	private int offsetX, offsetY;

	/** 正在拖动（或等待长按）的项的位置 */
	private int dragPosition = INVALID_POSITION;
	private boolean isDrag = false;
	/** 浮动副本 */
	private Bitmap dragBitmap;

	/**
	 * Posted on a press and removed on drift, up, cancel or detach; running it is the only way a
	 * drag starts.
	 */
	private final Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragGrid(Context context) {
		this(context, null);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		dragPaint.setAlpha(200);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = moveX = x;
			downY = moveY = y;
			// A press between items gives INVALID_POSITION, and then no long press is armed.
			dragPosition = pointToPosition(x, y);
			if (dragPosition != INVALID_POSITION
					&& getAdapter() instanceof DragGridBaseAdapter) {
				postDelayed(longPressRunnable,
						ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = x;
			moveY = y;
			// Once dragging, moves are consumed here and never reach GridView, so the grid does
			// not scroll under the drag.
			if (isDrag) {
				onDragMove(x, y);
				return true;
			}
			// 移动超出范围则不是长按
			if (Math.abs(x - downX) > touchSlop
					|| Math.abs(y - downY) > touchSlop) {
				// Drift on either axis beyond touchSlop means the gesture is a scroll or swipe,
				// not a long press.
				removeCallbacks(longPressRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPressRunnable);
			if (isDrag) {
				stopDrag();
				return true;
			}
			break;
		// Other actions, such as a second finger going down, are swallowed while dragging.
		default:
			if (isDrag) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 长按时间到：复制该项的画面，隐藏原项，取消GridView自己的点击/滚动
	 */
	private void startDrag() {
		// Children are indexed from the first visible item, so position 7 with first visible 4 is
		// child 3; a missing or unmeasured child aborts the drag.
		View item = getChildAt(dragPosition - getFirstVisiblePosition());
		if (item == null || item.getWidth() <= 0 || item.getHeight() <= 0) {
			return;
		}
		dragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(),
				Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(dragBitmap));
		// Keeps the grab point: a press at x 130 on an item whose left is 100 gives offsetX 30, so
		// with the finger at 250 the copy is drawn at 220.
		offsetX = downX - item.getLeft();
		offsetY = downY - item.getTop();
		isDrag = true;

		long now = SystemClock.uptimeMillis();
		// A synthetic cancel makes GridView drop the press, click and scroll state it built from
		// the real down event.
		MotionEvent cancel = MotionEvent.obtain(now, now,
				MotionEvent.ACTION_CANCEL, moveX, moveY, 0);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		if (getParent() != null) {
			// Stops a scrolling parent from taking over the gesture in mid-drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		((DragGridBaseAdapter) getAdapter()).setHideItem(dragPosition);
		invalidate();
	}

	/**
	 * 拖动中：移到另一项上时交换顺序
	 */
	private void onDragMove(int x, int y) {
		// Over a gap nothing moves. Dragging item 2 onto 5 calls reorderItems(2, 5), hides 5 and
		// makes 5 the new dragPosition, so the next swap starts from there.
		int pos = pointToPosition(x, y);
		if (pos != INVALID_POSITION && pos != dragPosition) {
			DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
			adapter.reorderItems(dragPosition, pos);
			adapter.setHideItem(pos);
			dragPosition = pos;
		}
		invalidate();
	}

	private void stopDrag() {
		isDrag = false;
		ListAdapter adapter = getAdapter();
		// Passing -1 tells the adapter to show every item again.
		if (adapter instanceof DragGridBaseAdapter) {
			((DragGridBaseAdapter) adapter).setHideItem(-1);
		}
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		dragPosition = INVALID_POSITION;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 浮动副本画在最上层，跟随手指
		if (isDrag && dragBitmap != null) {
			// Drawn after the children so the copy sits above them.
			canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY,
					dragPaint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A long press still pending would otherwise run startDrag on a detached view.
		removeCallbacks(longPressRunnable);
		super.onDetachedFromWindow();
	}

}
