/*
 * Drives MainActivity's home tab under Robolectric against the server from ServerTestBase. It
 * checks the category rows and their book grids, the poster gallery with its dot indicators, and
 * what tapping a poster opens. It also covers a server answer that arrives late, one that is not
 * JSON, and a start with no network. publish builds an add_content request from image/audio pairs.
 * startHome builds the activity and waits until the list and the first row's grid hold the
 * expected number of children, and grid and text read views back out of those rows. Several tests
 * change the static Config.SERVER_URL or Config.ACTIVITY_FLG before building a screen.
 */
package com.zw.snail.aibaoshuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import zw.app.core.db.Config;
import zw.app.core.db.bean.IndexBanner;
import zw.app.core.db.dao.AdsDao;
import zw.app.core.utils.DialogUtils;

/** J3, J4: the home tab and its posters. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTestBase {

	/** Publishes a picture book of the given pages (image, audio or "") in a category; returns its id. */
	static int publish(int catid, String title, String... pages) throws Exception {
		// files gets one JSON object per image/audio pair. pages must hold an even number of
		// values, image then audio, or pages[i + 1] runs past the end.
		String files = "";
		for (int i = 0; i < pages.length; i += 2) {
			// fileorder counts pairs from 1. With pages = {a.png, a.amr, b.png, ""}, i takes 0 and
			// 2, giving orders 1 and 2, and the comma goes before every object but the first.
			files += (i > 0 ? "," : "") + "{\"fileimg\":\"" + pages[i] + "\",\"fileurl\":\"" + pages[i + 1]
					+ "\",\"fileorder\":\"" + (i / 2 + 1) + "\"}";
		}
		// The first image is also sent as the thumb. The answer's id field is returned, and titles
		// and paths go into the JSON unescaped.
		return api("{\"api_name\":\"add_content\",\"username\":\"admin\",\"is_type\":\"3\",\"catid\":\"" + catid
				+ "\",\"title\":\"" + title + "\",\"thumb\":\"" + pages[0] + "\",\"files\":[" + files + "]}").getInt("id");
	}

	/**
	 * Both counts are required so the test goes on only once the list rows and the first row's
	 * grid are both laid out.
	 */
	static MainActivity startHome(final int rows, final int booksInFirstRow) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.listv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == rows && grid(main, 0).getChildCount() == booksInFirstRow;
			}
		});
		return main;
	}

	static GridView grid(Activity main, int row) {
		// getChildAt counts the children the list has currently laid out, so row must be one of
		// them or the lookup is made on null.
		return (GridView) ((ListView) main.findViewById(R.id.listv)).getChildAt(row).findViewById(R.id.GridView);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsServerCategoriesWithTheirBooksAndThePosters() throws Exception {
		// Expects the server's data to give two category rows, with two books in the first.
		MainActivity main = startHome(2, 2);
		ListView list = (ListView) main.findViewById(R.id.listv);
		assertEquals("看图说话", text(list.getChildAt(0), R.id.title_name));
		assertEquals("识字认知", text(list.getChildAt(1), R.id.title_name));
		// newest first, with the page count and the not-downloaded mark
		View cover = grid(main, 0).getChildAt(0);
		assertEquals("小熊过河", text(cover, R.id.ItemText));
		assertEquals("小兔子找妈妈", text(grid(main, 0).getChildAt(1), R.id.ItemText));
		// The page count is shown as the number, a newline, then 页.
		assertEquals("3\n页", text(cover, R.id.read_page));
		// getCreatedFromResId names the drawable resource a background was built from, so the icon
		// is checked without comparing bitmaps.
		assertEquals(R.drawable.icon_read_white,
				shadowOf(cover.findViewById(R.id.read_icon).getBackground()).getCreatedFromResId());
		assertEquals("认识水果", text(grid(main, 1).getChildAt(0), R.id.ItemText));
		// two posters with their dots, the first one marked
		assertEquals(2, ((Gallery) main.findViewById(R.id.banner_gallery)).getCount());
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.ll_focus_indicator_container);
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.ic_focus_select, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		// The second row's more button opens N_BookList with that row's name and its id, both as
		// String extras.
		list.getChildAt(1).findViewById(R.id.title_more).performClick();
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(N_BookList.class.getName(), more.getComponent().getClassName());
		assertEquals("识字认知", more.getStringExtra("class_name"));
		assertEquals("2", more.getStringExtra("class_id"));
	}

	@Test
	public void webPosterOpensItsPageAndContestPosterEndsOnTheReadTab() throws Exception {
		// ACTIVITY_FLG is static and survives between screens. It is emptied first, so "dasai" at
		// the later check can only come from the contest screen.
		Config.ACTIVITY_FLG = "";
		MainActivity main = startHome(2, 2);
		// the read tab was shown before
		main.findViewById(R.id.button_read).performClick();
		main.findViewById(R.id.button_state0).performClick();
		Gallery gallery = (Gallery) main.findViewById(R.id.banner_gallery);
		// Position 0 is the first poster, which opens SysAboutActivity in web mode on the help
		// page.
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(SysAboutActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("activity_web", web.getStringExtra("arg"));
		assertEquals(Config.SERVER_IP + "/html/about/help.html", web.getStringExtra("turl"));

		// The second poster starts its screen for a result, so it is read with
		// getNextStartedActivityForResult and not getNextStartedActivity.
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		Intent contest = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Config.SERVER_IP + "/html/about/dasai.html", contest.getStringExtra("turl"));
		// the user signs up on the contest screen
		ActivityIndex entry = Robolectric.buildActivity(ActivityIndex.class, contest).setup().get();
		((EditText) entry.findViewById(R.id.name)).setText("王小明");
		((EditText) entry.findViewById(R.id.phone)).setText("13900000001");
		// Age and group each open a list dialog: item 0 is picked, OK is pressed, and the main
		// looper is idled so the choice applies before the next field is tapped.
		for (int id : new int[] { R.id.age, R.id.group }) {
			entry.findViewById(id).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			shadowOf(dialog).clickOnItem(0);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		entry.findViewById(R.id.start).performClick();
		assertTrue(entry.isFinishing());
		assertEquals("dasai", Config.ACTIVITY_FLG);

		// The contest screen closes with RESULT_CANCELED and no data. The home screen must still
		// select the read tab, start N_FramentClassType for a result, and clear ACTIVITY_FLG.
		shadowOf(main).receiveResult(contest, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.button_read).isSelected());
		assertFalse(main.findViewById(R.id.button_state0).isSelected());
		// and the read tab opens the categories for the contest
		assertEquals(N_FramentClassType.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals("", Config.ACTIVITY_FLG);
	}

	@Test
	public void fewerPostersThanCachedRestartTheDots() throws Exception {
		// The first start stores the server's two posters. Two more rows inserted through AdsDao
		// leave four cached, which the next start shows before the server answers.
		startHome(2, 2);
		// the answer before held four posters
		AdsDao ad = new AdsDao(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 2; i++) {
			IndexBanner b = new IndexBanner();
			b.setImageurl(Config.SERVER_IP + "/uploadfile/seed/book101/p" + (i + 1) + ".png");
			b.setStatus(1);
			ad.insert(b);
		}
		ad.close();
		// the server's answer is held back until the user is on the fourth one
		ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Config.SERVER_URL = "http://127.0.0.1:" + held.getLocalPort() + "/api.php";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final LinearLayout dots = (LinearLayout) main.findViewById(R.id.ll_focus_indicator_container);
		assertEquals(4, dots.getChildCount());
		Gallery gallery = (Gallery) main.findViewById(R.id.banner_gallery);
		// Selecting index 3, the last of four, before the reply is the case under test: the fresh
		// answer has only two posters.
		gallery.setSelection(3);
		Socket s = held.accept();
		// The request line's second token is the path with its query. The same path is fetched
		// from Config.SERVER_IP and its body is relayed unchanged.
		String path = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine().split(" ")[1];
		byte[] body = read(new URL(Config.SERVER_IP + path).openStream()).getBytes("UTF-8");
		// Content-Length with Connection: close lets the client read exactly that body and then
		// stop.
		s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		s.getOutputStream().write(body);
		s.close();
		held.close();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dots.getChildCount() == 2;
			}
		});
		// After the list shrinks, selecting position 1 must mark dot 1, so the dots follow the new
		// count rather than the old position.
		gallery.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.ic_focus_select, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void anAnswerThatIsNotJsonClosesTheWaitWithTheMessage() throws Exception {
		Config.SERVER_URL = notJson();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "内容信息获取失败,请稍候访问.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// progressDialog is a static field on DialogUtils, and null here means the wait dialog was
		// dismissed and cleared.
		assertNull(DialogUtils.progressDialog);
	}

	@Test
	public void offlineShowsTheCachedContentAndTheMessage() throws Exception {
		// The first start, while online, fills the local cache. Only then is the network cut, so
		// the second start must show cached rows and posters.
		startHome(2, 2);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// The active network is reported as a disconnected Wi-Fi network. The toast record is
		// reset so the first start's toasts can't satisfy the check below.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		ShadowToast.reset();

		MainActivity main = startHome(2, 2);
		assertEquals("您的网络异常,请稍后访问~", ShadowToast.getTextOfLatestToast());
		assertEquals("小熊过河", text(grid(main, 0).getChildAt(0), R.id.ItemText));
		assertEquals(2, ((Gallery) main.findViewById(R.id.banner_gallery)).getCount());
		// a book that isn't downloaded can't be fetched now
		grid(main, 0).getChildAt(0).findViewById(R.id.book_img).performClick();
		assertEquals("您的网络异常,请稍候再试~", ShadowToast.getTextOfLatestToast());
	}
}
