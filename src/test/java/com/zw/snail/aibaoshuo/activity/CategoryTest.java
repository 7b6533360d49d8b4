/*
 * Tests the category grid (N_FramentClassType) and one category's book list (N_BookList) against
 * the test server. Categories load into a grid, and a tap opens the list with the category's name
 * and id. A non-JSON answer closes the progress dialog. The list pages its books on a pull-up, and
 * a tap on a book downloads and opens it. The loads run in the background, so the tests wait on
 * adapter counts, toasts and started activities.
 */
package com.zw.snail.aibaoshuo.activity;

import static com.zw.snail.aibaoshuo.activity.HomeTest.publish;
import static com.zw.snail.aibaoshuo.activity.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zw.app.core.db.Config;
import zw.app.core.utils.DialogUtils;

/** J6, J7: the categories and one category's books. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends ServerTestBase {

	@Test
	public void fetchesTheCategoriesAndOpensOnesBookList() throws Exception {
		N_FramentClassType screen = Robolectric.buildActivity(N_FramentClassType.class).setup().get();
		final GridView grid = (GridView) screen.findViewById(R.id.GridView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The server holds three categories, so the grid is complete at three children.
				return grid.getChildCount() == 3;
			}
		});
		assertEquals("分类", text(screen.getWindow().getDecorView(), R.id.top_title));
		assertEquals("看图说话", text(grid.getChildAt(0), R.id.ItemText));
		assertEquals("宝贝原创", text(grid.getChildAt(2), R.id.ItemText));

		// Position 1 is the second category, whose id is "2".
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent list = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(N_BookList.class.getName(), list.getComponent().getClassName());
		assertEquals("识字认知", list.getStringExtra("class_name"));
		assertEquals("2", list.getStringExtra("class_id"));
	}

	@Test
	public void aBookListAnswerThatIsNotJsonClosesTheWait() throws Exception {
		// Points the API at an address that answers something other than JSON, so the error path
		// must dismiss DialogUtils.progressDialog.
		Config.SERVER_URL = notJson();
		Intent in = new Intent().putExtra("class_name", "识字认知").putExtra("class_id", "2");
		Robolectric.buildActivity(N_BookList.class, in).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DialogUtils.progressDialog == null;
			}
		});
	}

	/** A finger pulls the grid up from its end. */
	private static void pullUp(View v) {
		// Events share one down time and are spaced 20 ms apart. y runs from 300 to 0, an upward
		// drag, which the pull-to-refresh view sees as a pull from its end.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2;
		float[] ys = { 300, 280, 270, 0, 0 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void showsACategorysBooksPageByPageAndDownloadsOne() throws Exception {
		// Adds 12 books to category 2. The category then holds 13, and the first page shows 12.
		for (int i = 1; i <= 12; i++) {
			publish(2, "数字" + i, "uploadfile/seed/book103/p1.png", "");
		}
		Intent in = new Intent().putExtra("class_name", "识字认知").putExtra("class_id", "2");
		final N_BookList screen = Robolectric.buildActivity(N_BookList.class, in).setup().get();
		final PullToRefreshGridView pull = (PullToRefreshGridView) screen.findViewById(R.id.pull_refresh_grid);
		final GridView grid = pull.getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 12;
			}
		});
		assertEquals("识字认知", text(screen.getWindow().getDecorView(), R.id.top_title));
		// Newest first: the book published last is at the top.
		assertEquals("数字12", text(grid.getChildAt(0), R.id.ItemText));
		assertEquals("上传:admin", text(grid.getChildAt(0), R.id.user_text));

		// the second page comes when the user pulls up at the end
		grid.setSelection(11);
		// Idles so the grid lays out at its end before the pull, since the next page loads only
		// there.
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(pull);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 13;
			}
		});
		// nothing after it
		pullUp(pull);
		// A pull with no further books leaves the count at 13 and shows a toast instead.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有最新数据~".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(13, grid.getAdapter().getCount());

		// the oldest book, not downloaded yet, downloads and opens
		grid.setSelection(12);
		shadowOf(Looper.getMainLooper()).idle();
		// Child indexes count from the first visible row, so position 12 is found by subtracting
		// getFirstVisiblePosition.
		View last = grid.getChildAt(12 - grid.getFirstVisiblePosition());
		assertEquals("认识水果", text(last, R.id.ItemText));
		last.findViewById(R.id.book_img).performClick();
		// The download finishes before the reader starts. peek leaves the intent in place for the
		// check after the wait.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(screen).peekNextStartedActivity() != null;
			}
		});
		assertEquals(N_Create_Book_Read_Activity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
