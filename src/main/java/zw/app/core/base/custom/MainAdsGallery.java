/*
 * Runs an auto-advancing banner: while attached, autoScroll steps the selection forward every
 * AUTO_SCROLL_TIME and reposts itself, skipping the step while a finger is down or the view is
 * hidden. Touch handling pauses and restarts that timer, and onFling turns any fling into a
 * one-item move.
 */
package zw.app.core.base.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 广告轮播：定时自动切换到下一张，最后一张之后回到第一张；一次滑动只切换一张。
 * 位置始终在 0..count-1 之间（适配器返回真实数量）。
 */
@SuppressWarnings("deprecation")
public class MainAdsGallery extends Gallery {

	/** 自动切换的间隔（毫秒） */
	private static final int AUTO_SCROLL_TIME = 5000;

	/**
	 * Gates schedule, so nothing is posted to a view that is off the window.
	 */
	private boolean attached = false;
	private boolean touching = false;

	private final Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			showNext();
			schedule();
		}
	};

	public MainAdsGallery(Context context) {
		super(context);
	}

	public MainAdsGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainAdsGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 下一张；最后一张之后回到第一张
	 */
	private void showNext() {
		int count = getCount();
		if (count <= 1 || touching || !isShown()) {
			return;
		}
		// 直接选中下一张（不用滑动动画，滑动动画靠不断post自己，时钟不走时停不下来）
		int next = getSelectedItemPosition() + 1;
		// With 5 items and item 4 selected, next is 5 and wraps to 0; no selection (-1) also gives
		// 0.
		if (next >= count || next < 0) {
			next = 0;
		}
		setSelection(next);
	}

	private void schedule() {
		// Removing first keeps at most one autoScroll pending, however often schedule runs.
		removeCallbacks(autoScroll);
		if (attached) {
			postDelayed(autoScroll, AUTO_SCROLL_TIME);
		}
	}

	/**
	 * A positive velocityX is a finger moving right, which shows the previous item; returning true
	 * skips Gallery's own fling, which could pass several items.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 只移动一张：向左滑显示下一张，向右滑显示上一张
		if (velocityX > 0) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 手指按住时暂停自动切换，松开后重新计时
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			// Restarts the full interval from release, so the next step does not come just after
			// the user lets go.
			schedule();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		schedule();
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		removeCallbacks(autoScroll);
		super.onDetachedFromWindow();
	}

}
