/*
 * Robolectric tests open MainActivity's who-said tab against the stub server and check the feed
 * pages, likes, the user's own page, player launch and forwarding to share targets. A page is
 * found by the tag FragmentPagerAdapter gives it, "android:switcher:<pager id>:<position>". rows
 * builds each list row from the adapter and keeps only views with a book_name. waitTitles polls
 * until the data-row count equals the number of expected names, then compares the comma-joined
 * titles. Every test restarts the server so seed data and readings added by addReading start over,
 * and tests that stop it start it again in finally.
 */
package com.zw.snail.aibaoshuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.zw.snail.aibaoshuo.activity.core.LoginActivity;
import com.zw.snail.aibaoshuo.activity.wxapi.WXEntryActivity;

import zw.app.core.db.Config;
import zw.app.core.db.dao.ReadBookDao;

/** J20 the who-said feed, J21 like, J15 forward from the feed. */
@RunWith(RobolectricTestRunner.class)
public class WhoSaidTest extends ServerTestBase {

	/**
	 * Set by openTab; page, list and rows all read it, so openTab must run before them.
	 */
	private MainActivity main;

	/** Each test starts from the seed data. */
	@Before
	public void freshServer() {
		// Restarting drops readings and likes left by earlier tests.
		stopServer();
		startServer();
	}

	private static void addReading(String title) throws Exception {
		addReading(title, Config.SERVER_IP + "/uploadfile/seed/book101/p1.png");
	}

	/** A reading of book 101 by the seed user, published as the upload task sends it. */
	private static void addReading(String title, String img) throws Exception {
		// Title and image are spliced into the JSON unescaped, so they must not contain quotes or
		// backslashes.
		api("{\"api_name\":\"add_content\",\"parent_id\":\"101\",\"copyfrom\":\"\",\"ds_name\":\"\",\"ds_phone\":\"\","
				+ "\"ds_age\":\"\",\"ds_group\":\"\",\"catid\":\"1\",\"title\":\"" + title + "\",\"content\":\"\","
				+ "\"is_duben\":\"0\",\"is_type\":\"1\",\"bg_music\":\"\",\"username\":\"13800000000\",\"thumb\":\"" + img
				+ "\",\"files\":[{\"fileurl\":\"" + Config.SERVER_IP + "/uploadfile/seed/work201/a1.amr\",\"fileimg\":\""
				+ img + "\",\"filename\":\"\",\"fileorder\":\"1\"}]}");
	}

	private void openTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_state1).performClick();
	}

	/** The view of the pager's page at position. */
	private View page(int position) {
		// Null until the pager has created the page; its view may also be null after the pager
		// drops it.
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpNewsList + ":" + position);
		return f == null ? null : f.getView();
	}

	private ListView list(int position) {
		// The pull-to-refresh widget wraps the ListView that actually holds the adapter.
		return ((PullToRefreshListView) page(position).findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	/** The rows the page's list shows. */
	private List<View> rows(int position) {
		ListView lv = list(position);
		ListAdapter a = lv.getAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row is built fresh with a null convertView; keeping only views that have a
			// book_name skips header, footer and empty-state views.
			View v = a.getView(i, null, lv);
			if (v.findViewById(R.id.book_name) != null) {
				rows.add(v);
			}
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private String titles(int position) {
		StringBuilder sb = new StringBuilder();
		for (View r : rows(position)) {
			sb.append(sb.length() == 0 ? "" : ",").append(text(r, R.id.book_name));
		}
		return sb.toString();
	}

	/** Waits for the page's list to hold as many rows as expected names, then checks the names. */
	private void waitTitles(final int position, String expected) throws Exception {
		// Splitting on commas gives the row count, e.g. "春天来了,小兔子找妈妈" gives 2, so expected titles
		// must not contain commas themselves.
		final int n = expected.split(",").length;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				if (page(position) == null) {
					return false;
				}
				ListView lv = list(position);
				// Header and footer views are subtracted so only data rows are counted.
				return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n;
			}
		});
		assertEquals(expected, titles(position));
	}

	@Test
	public void eliteAndStarPagesShowTheServersReadings() throws Exception {
		openTab();
		waitTitles(0, "春天来了,小兔子找妈妈");
		// Row 1 is seed reading 201, whose author fields and like count 2 come from the seed.
		View row = rows(0).get(1);
		assertEquals("小明", text(row, R.id.user_nick));
		assertEquals("男", text(row, R.id.user_sex));
		assertEquals("北京/海淀", text(row, R.id.user_local));
		assertEquals("3页", text(row, R.id.book_page));
		assertEquals("浏览5", text(row, R.id.book_readnum));
		assertEquals("2", text(row, R.id.zan));
		assertTrue(page(0).isShown());

		// The second page lists the same two seed readings in the opposite order.
		main.findViewById(R.id.text2).performClick();
		waitTitles(1, "小兔子找妈妈,春天来了");
		assertTrue(page(1).isShown());
	}

	@Test
	public void pullUpLoadsTheNextPage() throws Exception {
		// Ten new readings fill the first page, newest first, pushing the two seed readings to the
		// next page.
		for (int i = 1; i <= 10; i++) {
			addReading("读本" + i);
		}
		openTab();
		waitTitles(0, "读本10,读本9,读本8,读本7,读本6,读本5,读本4,读本3,读本2,读本1");

		PullToRefreshListView ptr = (PullToRefreshListView) page(0).findViewById(R.id.pull_refresh_grid);
		ListView lv = ptr.getRefreshableView();
		// Scrolls near the end so that an upward drag is taken as a request for more rows.
		lv.setSelection(lv.getCount() - 2);
		// Lets layout after setSelection settle before the gesture starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		long t = SystemClock.uptimeMillis();
		// A 300-pixel upward drag: down at y 300, moves in 10-pixel steps to 0, then up.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 290; y >= 0; y -= 10) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
		// Twelve rows: the ten new ones, followed by the two seed readings from page two.
		waitTitles(0, "读本10,读本9,读本8,读本7,读本6,读本5,读本4,读本3,读本2,读本1,春天来了,小兔子找妈妈");
	}

	@Test
	public void pullDownWhileTheServerIsDownKeepsTheRowsShown() throws Exception {
		openTab();
		waitTitles(0, "春天来了,小兔子找妈妈");
		stopServer();
		try {
			PullToRefreshListView ptr = (PullToRefreshListView) page(0).findViewById(R.id.pull_refresh_grid);
			long t = SystemClock.uptimeMillis();
			// The reverse drag, from y 0 down to 300, triggers the refresh while the server is
			// down.
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 0, 0));
			for (int y = 10; y <= 300; y += 10) {
				ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			}
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "服务器访问异常".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			// The failed refresh leaves the list and its two rows in place.
			assertTrue(list(0).isShown());
			assertEquals("春天来了,小兔子找妈妈", titles(0));
		} finally {
			startServer();
		}
	}

	@Test
	public void likeRaisesTheCountOnTheServerAndOnTheRow() throws Exception {
		openTab();
		waitTitles(0, "春天来了,小兔子找妈妈");
		rows(0).get(1).findViewById(R.id.zan).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "点赞成功~".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Rows are rebuilt from the adapter, so the 3 shows that the adapter's data changed from
		// the seed 2.
		assertEquals("3", text(rows(0).get(1), R.id.zan));
		// Reading 201's digg on the server also rose from 2 to 3.
		assertEquals(3, api("{\"api_name\":\"content\",\"id\":\"201\"}").getJSONObject("content").getInt("digg"));
	}

	@Test
	public void myPageAsksToLogInThenShowsTheUsersReadings() throws Exception {
		openTab();
		waitTitles(0, "春天来了,小兔子找妈妈");
		main.findViewById(R.id.text3).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page(2) != null && page(2).findViewById(R.id.nodata).isShown();
			}
		});
		assertEquals("还未登陆,请点击登陆", text(page(2), R.id.nodata));
		// While logged out, the page starts LoginActivity.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// Added while logged out, so it can only appear through the reload after login.
		addReading("新的朗读");
		// The login screen is driven to destroy after logging in, as when it closes.
		login(login).pause().stop().destroy();
		// type 1 only: the free reading 202 is not listed here
		waitTitles(2, "新的朗读,小兔子找妈妈");
		assertTrue(list(2).isShown());
		// seen first on 精选, it keeps the server's count of likes
		assertEquals("2", text(rows(2).get(1), R.id.zan));

		// away to 精选, which drops this page's view, and back: the page listens for log-ins once
		main.findViewById(R.id.text1).performClick();
		// Idling lets the pager drop the third page's view before the page is opened again.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.text3).performClick();
		waitTitles(2, "新的朗读,小兔子找妈妈");
		int listening = 0;
		// Counts receivers whose filter holds the com.guangchang.my action; exactly one means
		// rebuilding the view added no second listener.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction("com.guangchang.my")) {
				listening++;
			}
		}
		assertEquals(1, listening);
	}

	@Test
	public void coverOpensItsPlayer() throws Exception {
		openTab();
		waitTitles(0, "春天来了,小兔子找妈妈");
		ReadBookDao dao = new ReadBookDao(main);
		// Local ids of seed readings 202 and 201, kept as strings to compare with the book_id
		// extra.
		String free = dao.getObj(" where ser_id=202").get_id() + "", read = dao.getObj(" where ser_id=201").get_id() + "";
		dao.close();

		// Row 0 is free reading 202 and opens the free-reading player; row 1 is 201 and opens the
		// reading player.
		rows(0).get(0).findViewById(R.id.book_img).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(N_FreeDomRead_Play_Activity.class.getName(), i.getComponent().getClassName());
		assertEquals(free, i.getStringExtra("book_id"));
		rows(0).get(1).findViewById(R.id.book_img).performClick();
		i = shadowOf(main).getNextStartedActivity();
		assertEquals(N_Read_Play_Activity.class.getName(), i.getComponent().getClassName());
		assertEquals(read, i.getStringExtra("book_id"));
	}

	@Test
	public void showsServerErrorWhenTheServerIsDown() throws Exception {
		// Stopped before the tab opens, so the first load fails.
		stopServer();
		try {
			openTab();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "服务器访问异常".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			assertTrue(page(0).findViewById(R.id.nodata).isShown());
			// No data rows are built while the nodata view shows.
			assertEquals(0, rows(0).size());
		} finally {
			startServer();
		}
	}

	/** Taps 转发 on the row and the share target in the popup, which closes. */
	private void forward(View row, int target) {
		row.findViewById(R.id.zhuanfa).performClick();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		// Cleared so that the next toast checked is the one the share target shows.
		ShadowToast.reset();
		p.getContentView().findViewById(target).performClick();
		assertFalse(p.isShowing());
	}

	private static void waitToast(final String prefix) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String t = ShadowToast.getTextOfLatestToast();
				// Matches by prefix because these toasts end with varying content such as a token.
				return t != null && t.startsWith(prefix);
			}
		});
	}

	/** WeChat answers by starting the app's WXEntryActivity, which reports the result. */
	private static void wechatReportsSent() {
		// Read from the application-wide list of started activities rather than main's.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), i.getComponent().getClassName());
		// a player behind may end its reading with a toast of its own while this screen runs
		ShadowToast.reset();
		// Building WXEntryActivity with that intent handles the reply, and it finishes at once.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, i).setup().get().isFinishing());
		// showedToast looks at every toast since the reset, not only the latest one.
		assertTrue(ShadowToast.showedToast("发送成功"));
	}

	/**
	 * Native graphics mode makes bitmaps real, so the test can create one and compress it to PNG
	 * below.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void forwardReachesEachShareTargetWhichReportsBack() throws Exception {
		openTab();
		waitTitles(0, "春天来了,小兔子找妈妈");
		final View row = rows(0).get(1);
		// Tencent Weibo posts the cover from the disk cache the list fills
		final String cover = Config.SERVER_IP + "/uploadfile/seed/book101/p1.png";
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Uses the same cache folder as the list; the file exists only once the cover has
				// been fully downloaded.
				return new BitmapUtils(main, Config.SD_DIR_PATH + Config.SD_SOUND_ONLINE + "/").getBitmapFileFromDiskCache(cover) != null;
			}
		});

		forward(row, R.id.share_qq);
		waitToast("onComplete: {\"ret\":0}");
		forward(row, R.id.share_qzone);
		waitToast("onComplete: {\"ret\":0}");
		forward(row, R.id.share_sina);
		// Sina reports an authorize result whose token varies, hence the prefix match.
		waitToast("onAuthorizeComplete token = ");
		forward(row, R.id.share_tencent);
		// Tencent Weibo opens an alert dialog titled 发送微博 instead of a toast.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && "发送微博".equals(shadowOf(d).getTitle().toString());
			}
		});
		forward(row, R.id.share_weixin);
		wechatReportsSent();
		// the cached cover is already WeChat's thumb size
		OutputStream out = new FileOutputStream(
				new BitmapUtils(main, Config.SD_DIR_PATH + Config.SD_SOUND_ONLINE + "/").getBitmapFileFromDiskCache(cover));
		// Overwrites the cached file with a 120×120 PNG; PNG ignores the quality value of 100.
		Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		forward(row, R.id.share_friend);
		wechatReportsSent();
		// and from the reading's player
		row.findViewById(R.id.book_img).performClick();
		// The player is built from the intent that the cover tap started.
		N_Read_Play_Activity play = Robolectric.buildActivity(N_Read_Play_Activity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		play.findViewById(R.id.r_share).performClick();
		// The share target is tapped inside the player's shareTip popup.
		play.shareTip.getContentView().findViewById(R.id.share_friend).performClick();
		wechatReportsSent();
	}

	@Test
	public void forwardsToWeChatWithTheIconWhenTheCoverIsNotCached() throws Exception {
		// The cover URL points at a file the server lacks, so nothing is cached and forwarding has
		// to fall back to the icon.
		addReading("没有封面", Config.SERVER_IP + "/uploadfile/seed/missing.png");
		openTab();
		// The new reading is the newest, so it appears first.
		waitTitles(0, "没有封面,春天来了,小兔子找妈妈");
		forward(rows(0).get(0), R.id.share_weixin);
		wechatReportsSent();
	}
}
