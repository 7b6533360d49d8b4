/*
 * Tests the four personal lists (recordings, created books, downloads and favourites) against the
 * stub server and the local database. Rows are found by the text they show: the tree is walked
 * after idling the main looper. Long presses come from real touch events held on the looper clock.
 * Local ReadBook rows are written through save(), and favourites through FavDao. The qualifier
 * lays the screens out 1600dp tall, so more rows are laid out and visible to those lookups.
 */
package com.zw.snail.aibaoshuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zw.app.core.db.Config;
import zw.app.core.db.bean.Fav;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.FavDao;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;

/** J27 my recordings, J28 my books, J29 downloads, J30 favourites. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
public class UserListsTest extends ServerTestBase {

	/**
	 * The seed user's my_works request, used to read which readings the server holds.
	 */
	private static final String MY_WORKS = "{\"api_name\":\"my_works\",\"username\":\"13800000000\"}";

	/** The first view under root that shows exactly this text. */
	static TextView shown(View root, String s) {
		// Each recursive call idles the looper first. The walk is depth-first in child order and
		// returns null when no shown TextView has the exact text.
		shadowOf(Looper.getMainLooper()).idle();
		if (root instanceof TextView && s.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = shown(g.getChildAt(i), s);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The cover of the book or recording with this title. */
	static View cover(Activity a, String title) {
		// The title must be shown; the cover is the book_img view under the same parent as the
		// title.
		return ((View) shown(a.getWindow().getDecorView(), title).getParent()).findViewById(R.id.book_img);
	}

	static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Returns null once the latest popup has been dismissed, so a test can tell an open menu
		// from a closed one.
		return p.isShowing() ? p.getContentView() : null;
	}

	/** Taps the confirm button of the latest DialogTips. */
	static void confirm() {
		// DialogTips has its own positive button id, unlike the AlertDialog that
		// UserCentreTest.confirm taps.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
	}

	/** Holds a finger on the item at position until it counts as a long press, then lifts it. */
	static void longPress(AdapterView<?> list, int position) {
		// Child indexes count only laid-out rows, so the position is taken relative to the first
		// visible one; the item must be on screen.
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		hold(list, item.getLeft() + 5, item.getTop() + 5);
	}

	/** Presses the view at x, y until its long press fires, then lifts the finger. */
	static void hold(View v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The looper clock is moved past the tap timeout plus the long-press timeout, with 50 ms
		// to spare, so the delayed long-press callback fires; with 100 and 500 ms that is 650 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50));
		// The lift keeps the down time t so it ends the same gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Null means nothing was started. Otherwise the result is the short class name and the
		// book_id extra, e.g. ".N_Create_Book_Read_Activity 7", with "null" when that extra is
		// absent.
		return i == null ? null : i.getComponent().getShortClassName() + " " + i.getStringExtra("book_id");
	}

	/**
	 * Rows are stored as downloaded (isdown 1) and dated 20240605. The newest _id is read back as
	 * the new row's id, which holds while only this thread inserts.
	 */
	static int save(int type, int serId, String user, String title) {
		ReadBook rb = new ReadBook();
		rb.setType(type);
		rb.setSer_id(serId);
		rb.setUser_id(user);
		rb.setTitle(title);
		rb.setIsdown(1);
		rb.setOrder_date("20240605");
		ReadBookDao dao = new ReadBookDao(RuntimeEnvironment.getApplication());
		dao.insert(rb);
		int id = dao.getObj(" order by _id desc limit 1").get_id();
		dao.close();
		return id;
	}

	@Test
	public void listsASavedAndTheServersRecordingsByDayUploadsTheSavedOneAndDeletesItFromTheServer() throws Exception {
		login();
		// Copying the seed picture's bytes gives the recording saved next a file at the sound
		// path.
		UserCentreTest.photo(Config.SD_DIR_PATH + "temp/sound/source_1.amr");
		Robolectric.buildActivity(N_FreedomRead_Activity.class).setup().get().save("我的小诗");
		final User_Works_Activity works = Robolectric.buildActivity(User_Works_Activity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three pages means the one saved recording plus the server's two readings.
				return works.vp.getCount() == 3;
			}
		});
		View root = works.getWindow().getDecorView();
		// The server's two readings fall on different days, so each day gets its own header.
		assertTrue(shown(root, "2024-06-03") != null && shown(root, "2024-06-02") != null);

		// a server reading is fetched on its first tap, then played
		cover(works, "春天来了").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so started() below still consumes it.
				return shadowOf(works).peekNextStartedActivity() != null;
			}
		});
		ReadBook spring = UserCentreTest.book("春天来了");
		assertEquals(".N_FreeDomRead_Play_Activity " + spring.get_id(), started(works));
		// The first tap downloaded the reading, which marks the local row as downloaded.
		assertEquals(1, spring.getIsdown());

		// only the saved one offers the upload
		cover(works, "我的小诗").performLongClick();
		popup().findViewById(R.id.btn_up).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A nonzero server id shows the upload was answered and stored locally.
				return UserCentreTest.book("我的小诗").getSer_id() != 0;
			}
		});
		assertTrue(api(MY_WORKS).toString().contains("我的小诗"));

		cover(works, "我的小诗").performLongClick();
		// Once uploaded, the menu hides the upload group and keeps only delete.
		assertEquals(View.GONE, popup().findViewById(R.id.lay_2).getVisibility());
		popup().findViewById(R.id.btn_del).performClick();
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "删除成功!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The delete removes the recording from the pager, from the local database and from the
		// server, leaving the other reading untouched.
		assertEquals(2, works.vp.getCount());
		assertNull(UserCentreTest.book("我的小诗"));
		String held = api(MY_WORKS).toString();
		assertFalse(held.contains("我的小诗"));
		assertTrue(held.contains("小兔子找妈妈"));
	}

	@Test
	public void aPullWithNobodyLoggedInStopsSpinning() throws Exception {
		// Nobody is logged in for either list.
		View[] lists = { Robolectric.buildActivity(User_Works_Activity.class).setup().get().listv,
				Robolectric.buildActivity(User_Create_Activity.class).setup().get().listv };
		for (View list : lists) {
			// a finger pulls the list down and lets go
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
			// The finger moves from y 60 to 800 in steps of 20, each event 20 ms after the last,
			// long enough to pull the list into refreshing.
			for (int y = 60; y <= 800; y += 20) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 50, 800, 0));
			// Without a user the refresh must be over by the time the finger lifts.
			assertFalse(((PullToRefreshBase<?>) list).isRefreshing());
		}
	}

	@Test
	public void myBooksOpenTheReaderAndDeleteALocalBook() throws Exception {
		login();
		int id = save(3, 0, "13800000000", "我的小书");
		// Another user's book is saved too; it must not appear in the seed user's list.
		save(3, 0, "13900000000", "别人的书");
		final User_Create_Activity books = Robolectric.buildActivity(User_Create_Activity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list header shows the order date 20240605 as 2024-06-05 once the books are
				// loaded.
				return "2024-06-05".equals(((TextView) books.findViewById(R.id.title_name)).getText().toString());
			}
		});
		assertNull(shown(books.getWindow().getDecorView(), "别人的书"));

		cover(books, "我的小书").performClick();
		assertEquals(".N_Create_Book_Read_Activity " + id, started(books));

		// a picture book is read again in the reader; lifting the finger opens nothing
		hold(cover(books, "我的小书"), 1, 1);
		// The lift after a long press must not count as a tap.
		assertNull(started(books));
		assertEquals(View.VISIBLE, popup().findViewById(R.id.lay_2).getVisibility());
		popup().findViewById(R.id.btn_reread).performClick();
		assertEquals(".N_Create_Book_Read_Activity " + id, started(books));

		cover(books, "我的小书").performLongClick();
		popup().findViewById(R.id.btn_del).performClick();
		confirm();
		// Deleting the only book empties the pager and removes its local row.
		assertEquals(0, books.vp.getCount());
		assertNull(UserCentreTest.book("我的小书"));
	}

	@Test
	public void myBookWhoseSaveIsAnsweredWithAPageIsNotTakenForUploaded() throws Exception {
		login();
		int id = save(3, 0, "13800000000", "我的小书");
		// The page picture is put at local/book/<id>/p1.png and tied to the book by clsid with
		// sort 1, so the upload has a page to send.
		UserCentreTest.photo(Config.SD_DIR_PATH + "local/book/" + id + "/p1.png");
		ReadBookImg page = new ReadBookImg();
		page.setClsid(id);
		page.setPath("p1.png");
		page.setSort(1);
		ImagesDao images = new ImagesDao(RuntimeEnvironment.getApplication());
		images.insert(page);
		images.close();
		final User_Create_Activity books = Robolectric.buildActivity(User_Create_Activity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2024-06-05".equals(((TextView) books.findViewById(R.id.title_name)).getText().toString());
			}
		});
		cover(books, "我的小书").performLongClick();
		popup().findViewById(R.id.btn_up).performClick();
		// the page went up; what answers the book itself is a page, not JSON
		Config.SERVER_URL = notJson();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The failure toast uses a custom view holding a tips_msg text, so the wait is for
				// a toast whose view is set.
				return ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null;
			}
		});
		assertEquals("读本信息上传异常,请稍后再试.",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
		// Because the answer was not JSON, the book keeps server id 0.
		assertEquals(0, UserCentreTest.book("我的小书").getSer_id());
	}

	@Test
	public void downloadsOpenTheViewerAndDeleteABook() throws Exception {
		login();
		// Two admin books with server ids and one unsent book of the seed user; the grid must
		// count only the two admin books.
		int id = save(3, 101, "admin", "小兔子找妈妈");
		save(3, 102, "admin", "小熊过河");
		save(3, 0, "13800000000", "我的小书");
		User_Down_Activity down = Robolectric.buildActivity(User_Down_Activity.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) down.findViewById(R.id.GridView);
		assertEquals(2, grid.getCount());
		assertEquals(View.GONE, down.findViewById(R.id.nodata).getVisibility());

		// Position 0 is the first saved book, so its local id is the one opened.
		grid.performItemClick(null, 0, 0);
		assertEquals(".Create_Book_Play_Activity " + id, started(down));

		// the long press asks to delete and opens nothing
		longPress(grid, 0);
		assertNull(started(down));
		// The long press opened the delete confirmation, which is accepted here.
		confirm();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, grid.getCount());
		assertNull(shown(grid, "小兔子找妈妈"));
		assertTrue(shown(grid, "小熊过河") != null);
	}

	@Test
	public void favouritesOpenByTypeAndDeleteARow() throws Exception {
		FavDao fd = new FavDao(RuntimeEnvironment.getApplication());
		// One favourite per type, with book ids 201 and 203, so each opens its own player.
		int[] types = {1, 3};
		for (int t : types) {
			Fav f = new Fav();
			f.setTitle("收藏" + t);
			f.setType(t);
			f.setBook_id(200 + t);
			f.setOrder_date("20240605");
			fd.insert(f);
		}
		fd.close();
		User_Fav_Activity fav = Robolectric.buildActivity(User_Fav_Activity.class).setup().get();
		AdapterView<?> list = fav.listv;
		View row = shown(list, "收藏3");
		// The order date 20240605 shows on the row as "06年05日".
		assertEquals("06年05日", ((TextView) ((View) row.getParent()).findViewById(R.id.right_top)).getText().toString());

		// the list's first row is the pull-down header
		list.performItemClick(null, 1, 0);
		// Position 1 is the type 1 favourite, opened in the reading player; position 2 is type 3,
		// opened in the book player.
		assertEquals(".N_Read_Play_Activity 201", started(fav));
		list.performItemClick(null, 2, 0);
		assertEquals(".Create_Book_Play_Activity 203", started(fav));

		// Position 1 is the "收藏1" row; its long press asks before deleting and starts nothing.
		longPress(list, 1);
		assertNull(started(fav));
		confirm();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shown(list, "收藏1"));
		assertTrue(shown(list, "收藏3") != null);
	}
}
