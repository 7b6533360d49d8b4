/*
 * Drives the user centre (tab 4 of the main screen), its settings, its QQ and WeChat sign-in and
 * its log-out against the stub server that ServerTestBase starts. Results are read back from three
 * places: the local database through the DAOs, the shared preferences, and the server's own api.
 * Most tests call login() first, so the seed account is signed in before any screen is built. The
 * helpers look up local rows, copy a seed page picture onto the device where a real file is
 * wanted, read a view's text and name the next started activity.
 */
package com.zw.snail.aibaoshuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import com.zw.snail.aibaoshuo.activity.wxapi.WXEntryActivity;

import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.Users;
import zw.app.core.db.dao.PicWallDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.db.dao.UsersDao;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.UploadFile;
import zw.app.core.utils.create.Bimp;

/** J25 the user centre (tab 4), J24 QQ and WeChat sign-in from it, J26 my home, J31 settings, J35 log out, J36 clear cache. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest extends ServerTestBase {

	/**
	 * The title is placed between single quotes as it stands, so callers pass titles that have no
	 * quotes of their own; the log-out test expects null when no row matches.
	 */
	static ReadBook book(String title) {
		ReadBookDao dao = new ReadBookDao(RuntimeEnvironment.getApplication());
		ReadBook rb = dao.getObj(" where title='" + title + "'");
		dao.close();
		return rb;
	}

	/**
	 * Each lookup opens its own DAO and closes it before returning, so no DAO stays open between
	 * calls.
	 */
	static Users user(String serId) {
		UsersDao ud = new UsersDao(RuntimeEnvironment.getApplication());
		Users u = ud.getObj(" where ser_id='" + serId + "'");
		ud.close();
		return u;
	}

	/** A real picture on the device at path (a page of a seed book). */
	static File photo(String path) throws Exception {
		File f = new File(path);
		// Creating the parent folders lets the file sit at any depth, e.g.
		// online/uploadfile/seed/book101/ in the clear-cache test.
		f.getParentFile().mkdirs();
		// The path is relative to the working directory and points into the same seed folder the
		// server was started from.
		InputStream in = new java.io.FileInputStream("stubs/server/seed/uploadfile/seed/book101/p1.png");
		FileOutputStream out = new FileOutputStream(f);
		byte[] b = new byte[8192];
		// read gives -1 at end of stream, which ends the copy; each pass writes only the n bytes
		// just read.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		out.close();
		return f;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String started(Activity a) {
		// getNextStartedActivity removes the intent from the queue, so each call consumes one
		// start and the test must expect one at that point.
		Intent i = shadowOf(a).getNextStartedActivity();
		// The short class name keeps a leading dot for classes in the app's package; with an "arg"
		// extra the result reads e.g. ".SysAboutActivity help".
		return i.getComponent().getShortClassName() + (i.hasExtra("arg") ? " " + i.getStringExtra("arg") : "");
	}

	static ActivityController<MainActivity> userTab() {
		// Each call builds a new main screen, so tests that call it twice see a second screen with
		// its own requests.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.button_state4).performClick();
		// Idling runs the work the tab click posted, so the user centre's views are filled before
		// the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheProfileFromTheServerAndCountsTheSyncedWorks() throws Exception {
		login();
		// The user centre reads and clears this static flag: after the tab opens it is "" and a
		// screen has been started from it.
		Bimp.callPage = "work";
		ActivityController<MainActivity> c = userTab();
		final MainActivity main = c.get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_denglu).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.user_no_denglu).getVisibility());
		// The name shows as soon as the tab opens, from the locally stored profile, while the sex
		// below only appears once the server answers.
		assertEquals("小明", text(main, R.id.username_text));
		assertEquals("0个作品", text(main, R.id.work_text));
		// the sex comes only with my_index
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "性别：男".equals(text(main, R.id.user_sex));
			}
		});

		// a saved recording asked for "我的录音"; it syncs the server's readings
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("", Bimp.callPage);
		// The started intent is handed to a real User_Works_Activity, whose sync with the server
		// brings in its two readings.
		final User_Works_Activity works = Robolectric.buildActivity(User_Works_Activity.class, open).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return works.vp.getCount() == 2;
			}
		});
		// Pausing and resuming makes the user centre count the works again, now that the synced
		// readings are stored.
		c.pause().resume();
		assertEquals("2个作品", text(main, R.id.work_text));

		// The two arrays run in parallel: tapping rows[i] must start screens[i].
		int[] rows = {R.id.list_lay_2, R.id.list_lay_3, R.id.list_lay_4, R.id.list_lay_5};
		String[] screens = {".User_Down_Activity", ".User_Create_Activity", ".User_Fav_Activity", ".User_Setting"};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i], started(main));
		}

		// closing the app lets go of the user centre's receiver
		c.pause().stop().destroy();
		// After destroy no registered receiver may still be the user centre's receiver class.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(w.broadcastReceiver instanceof User_Index_Activity.ReceiveBroadCast);
		}
	}

	@Test
	public void backFromSettingsWithoutAStoredProfile() throws Exception {
		login();
		final MainActivity main = userTab().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "性别：男".equals(text(main, R.id.user_sex));
			}
		});
		// a signed-in account whose profile this phone does not hold
		UsersDao ud = new UsersDao(main);
		// Removing the seed user's local row leaves the account signed in but with no profile on
		// this phone.
		ud.delete(" where ser_id='13800000000'");
		ud.close();
		main.findViewById(R.id.list_lay_5).performClick();
		// Feeding RESULT_OK back stands for returning from the settings screen; the signed-in
		// panel must stay visible even without a stored profile.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_denglu).getVisibility());
	}

	@Test
	public void signsInWithQQAndTheNextVisitTakesTheServersProfile() throws Exception {
		// home's first answer is still on its way when QQ is tapped, and fails just after
		ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Config.SERVER_URL = "http://127.0.0.1:" + slow.getLocalPort() + "/api.php";
		final MainActivity main = userTab().get();
		// Only later requests go to the stub server; the one already sent stays on the slow
		// socket.
		backToTheServer();
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_no_denglu).getVisibility());
		main.findViewById(R.id.btn_QQ).performClick();
		// Accepting and closing at once makes that earlier request fail after the QQ sign-in has
		// begun.
		slow.accept().close();
		slow.close();
		// The half second lets that late failure reach the app before the checks run, so they see
		// the state that follows it.
		Thread.sleep(500);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.user_denglu).getVisibility() == View.VISIBLE;
			}
		});
		String openid = "qq_local_openid_0001";
		assertEquals("QQ用户", text(main, R.id.username_text));
		assertTrue(Config.userIsLogin(main));
		assertEquals("qq", SharePreferenceTools.getStringValue(Config.login_apitype, main));
		// The QQ sign-in created the account on the server too, with the same nickname that shows
		// on the phone.
		assertEquals("QQ用户", api("{\"api_name\":\"my_index\",\"username\":\"" + openid + "\"}").getString("nickname"));

		// the account gets an avatar on the server; the user centre's my_index brings it to the local row
		String res = UploadFile.uploadFile(Config.SERVER_URL + "?data={\"api_name\":\"upload_avatar\",\"username\":\"" + openid + "\"}",
				photo(Config.SD_DIR_PATH + "a.png").getPath(), new HashMap<String, String>());
		// The server's answer carries the stored avatar path under content.filepath; the later
		// check compares the local row with it.
		final String avatar = new JSONObject(res).getJSONObject("content").getString("filepath");
		// A second user tab builds a new main screen, whose my_index request copies the avatar
		// into the local Users row.
		userTab();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return avatar.equals(user("qq_local_openid_0001").getAvatar());
			}
		});
	}

	@Test
	public void signsInWithWeChat() throws Exception {
		ActivityController<MainActivity> c = userTab();
		c.get().findViewById(R.id.btn_weixin).performClick();
		// The WeChat tap starts an activity on the application, and its intent is handed to
		// WXEntryActivity as the sign-in answer.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return wx.isFinishing();
			}
		});
		// Pausing and resuming lets the user centre read the sign-in that WXEntryActivity stored.
		c.pause().resume();
		String openid = "wx_local_openid_0001";
		assertTrue(ShadowToast.showedToast("微信登录成功~"));
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.user_denglu).getVisibility());
		assertEquals("微信用户", text(c.get(), R.id.username_text));
		assertEquals(openid, SharePreferenceTools.getStringValue(Config.login_username, wx));
		assertEquals("weixin", SharePreferenceTools.getStringValue(Config.login_apitype, wx));
		assertEquals("微信用户", api("{\"api_name\":\"my_index\",\"username\":\"" + openid + "\"}").getString("nickname"));
	}

	@Test
	public void myHomeOpensWithItsTabsAndItsSettings() {
		// No login is done here; the home screen still opens on its first tab and offers the
		// settings button.
		User_MyIndex_Activity home = Robolectric.buildActivity(User_MyIndex_Activity.class).setup().get();
		assertTrue(home.findViewById(R.id.button_state0).isSelected());
		assertEquals("设置", text(home, R.id.top_right));
		home.findViewById(R.id.top_right).performClick();
		assertEquals(".User_Setting", started(home));
	}

	@Test
	public void settingsOpenTheirPagesAndTheAgreementRows() throws Exception {
		login();
		User_Setting set = Robolectric.buildActivity(User_Setting.class).setup().get();
		// With a signed-in user the settings screen shows the picture-wall row.
		assertEquals(View.VISIBLE, set.findViewById(R.id.user_picwall).getVisibility());
		set.findViewById(R.id.user_info).performClick();
		assertEquals(".User_Info", started(set));
		set.findViewById(R.id.user_picwall).performClick();
		assertEquals(".User_PicWall", started(set));
		set.findViewById(R.id.sys_help).performClick();
		assertEquals(".SysAboutActivity help", started(set));

		// one tap opens a group
		set.findViewById(R.id.lay_about).performClick();
		// The group's child rows are only visible after this tap, and the agreement group below
		// opens the same way.
		assertEquals(View.VISIBLE, set.findViewById(R.id.about_child).getVisibility());
		set.findViewById(R.id.lay_lianxi).performClick();
		assertEquals(".SysAboutActivity lianxi", started(set));
		set.findViewById(R.id.lay_tiaokuan).performClick();
		assertEquals(View.VISIBLE, set.findViewById(R.id.xieyi_child).getVisibility());
		set.findViewById(R.id.lay_zhishi).performClick();
		assertEquals(".SysAboutActivity zhishi", started(set));
		// A second tap on the same group hides it again.
		set.findViewById(R.id.lay_tiaokuan).performClick();
		assertEquals(View.GONE, set.findViewById(R.id.xieyi_child).getVisibility());

		set.findViewById(R.id.old_share).performClick();
		assertTrue(set.shareTip.isShowing());
	}

	@Test
	public void logOutForgetsTheUserAndTheUserCentreShowsTheSignInBar() throws Exception {
		login();
		// The seed user gets a saved recording here, so the log-out can be checked to remove it.
		Robolectric.buildActivity(N_FreedomRead_Activity.class).setup().get().save("我的小诗");
		ActivityController<MainActivity> c = userTab();
		User_Setting set = Robolectric.buildActivity(User_Setting.class).setup().get();
		// This row is the log-out, which asks for confirmation first.
		set.findViewById(R.id.lay_login).performClick();
		confirm();

		// The confirm closes settings and clears the login, the stored api type, the user row, the
		// picture-wall rows and the user's saved books.
		assertTrue(set.isFinishing());
		assertFalse(Config.userIsLogin(set));
		assertEquals("", SharePreferenceTools.getStringValue(Config.login_apitype, set));
		assertNull(user("13800000000"));
		PicWallDao pd = new PicWallDao(set);
		assertNull(pd.getObj(" where user_id='13800000000'"));
		pd.close();
		assertNull(book("我的小诗"));
		// Pausing and resuming the earlier main screen makes the user centre show the sign-in bar
		// instead of the profile.
		c.pause().resume();
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.user_no_denglu).getVisibility());
	}

	@Test
	public void clearCacheEmptiesTheOnlineFolder() throws Exception {
		File cached = photo(Config.SD_DIR_PATH + "online/uploadfile/seed/book101/p1.png");
		User_Setting set = Robolectric.buildActivity(User_Setting.class).setup().get();
		set.findViewById(R.id.sys_clear).performClick();
		confirm();
		// The third parent of the cached file is online/uploadfile, so this only passes if
		// clearing removes whole folders, not only files.
		assertFalse(cached.getParentFile().getParentFile().getParentFile().exists());
		assertEquals("清理成功...", ShadowToast.getTextOfLatestToast());
	}
}
