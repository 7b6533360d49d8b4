/*
 * Exercises LoginActivity and RegeditActivity against the test server. It logs in with the seeded
 * account, refuses bad input, registers a new number with a baby profile, and signs in with the QQ
 * and Weibo buttons. Each success path ends when the screen finishes. The test then checks the
 * toast and the login stored in shared preferences. It also checks the local UsersDao and
 * PicWallDao rows and, through api, what the server holds.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.zw.snail.aibaoshuo.activity.core.LoginActivity;
import com.zw.snail.aibaoshuo.activity.core.RegeditActivity;

import zw.app.core.db.Config;
import zw.app.core.db.bean.Users;
import zw.app.core.db.dao.PicWallDao;
import zw.app.core.db.dao.UsersDao;
import zw.app.core.utils.SharePreferenceTools;

/** J22 own log-in, J23 register, J24 sign-in with QQ and Weibo. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTestBase {

	/**
	 * Reads the shared preferences the app writes, through the application context.
	 */
	private static String pref(String key) {
		return SharePreferenceTools.getStringValue(key, RuntimeEnvironment.getApplication());
	}

	/**
	 * Returns the latest popup's content only while it is showing. Null therefore means that no
	 * popup was made or that it was dismissed, which tests use to check that the login popup
	 * closed.
	 */
	private static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p == null || !p.isShowing() ? null : p.getContentView();
	}

	private static void text(View root, int id, String s) {
		((EditText) root.findViewById(id)).setText(s);
	}

	/**
	 * Waits until finish() has been called, which is how each successful flow ends after its
	 * server reply.
	 */
	private static void waitFinishing(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/**
	 * local_lay opens the app's own account popup. The returned view's context is the
	 * LoginActivity, which callers use to check finishing.
	 */
	private static View loginPopup(String user, String pass) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.local_lay).performClick();
		View v = popup();
		text(v, R.id.username, user);
		text(v, R.id.passWord, pass);
		return v;
	}

	/** Phone and password typed, the code fetched (filled in after the 2 s delay). */
	private static RegeditActivity withCode(Intent intent, String phone, String pass) throws Exception {
		// The code arrives after the getcheck click; the helper waits until et_truepass holds 4
		// characters.
		final RegeditActivity reg = Robolectric.buildActivity(RegeditActivity.class, intent).setup().get();
		text(reg.getWindow().getDecorView(), R.id.et_username, phone);
		text(reg.getWindow().getDecorView(), R.id.et_pass, pass);
		reg.findViewById(R.id.getcheck_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((EditText) reg.findViewById(R.id.et_truepass)).length() == 4;
			}
		});
		return reg;
	}

	/** The baby popup with a nickname and the birthday 2016-5-20 picked in the date dialog. */
	private static View baby(String nickname) {
		// Expects the baby popup already open from the reg_btn click.
		View v = popup();
		text(v, R.id.et_nickname, nickname);
		v.findViewById(R.id.et_bir).performClick();
		// et_bir opens an AlertDialog holding a DatePicker. Its months are 0-based, so
		// updateDate(2016, 4, 20) picks May, shown later as "2016-5-20".
		AlertDialog date = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.new_act_date_picker)).updateDate(2016, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so the positive button's handler writes the date into et_bir before the popup is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	@Test
	public void logsInWithSeedUserAndStoresTheLogin() throws Exception {
		// 13800000000 with password 123456 is the server's seeded account, nickname 小明.
		View v = loginPopup("13800000000", "123456");
		Activity login = (Activity) v.getContext();
		v.findViewById(R.id.login_btn).performClick();
		waitFinishing(login);

		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(Config.userIsLogin(login));
		assertEquals("13800000000", pref(Config.login_username));
		// login_apitype holds "aibaoshuo" for an own-account login, against "qq" and "sina" in
		// thirdParty.
		assertEquals("aibaoshuo", pref(Config.login_apitype));
		assertNull(popup());
		// Login also stores the user and picture-wall rows locally; each DAO is closed after its
		// read.
		UsersDao ud = new UsersDao(login);
		assertEquals("小明", ud.getObj(" where ser_id='13800000000'").getNickname());
		ud.close();
		PicWallDao pd = new PicWallDao(login);
		assertEquals("13800000000", pd.getObj(" where ser_id='1'").getUser_id());
		pd.close();
	}

	@Test
	public void refusesEmptyPasswordThenShowsTheServersMessageForAWrongOne() throws Exception {
		final View v = loginPopup("13800000000", "");
		v.findViewById(R.id.login_btn).performClick();
		// An empty password is refused before any request, so the toast is already set here.
		assertEquals("请输入用户账号和密码!", ShadowToast.getTextOfLatestToast());

		text(v, R.id.passWord, "654321");
		v.findViewById(R.id.login_btn).performClick();
		// A wrong password goes to the server, so the test waits for its message. The screen and
		// popup then stay open and no login is stored.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(((Activity) v.getContext()).isFinishing());
		assertFalse(Config.userIsLogin(v.getContext()));
		assertTrue(popup() != null);
	}

	@Test
	public void registersNewPhoneNumberLogsInAndClosesTheLoginScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.reg_tv).performClick();
		// reg_tv starts the register screen; the same intent is replayed at the end as its result.
		Intent started = shadowOf(login).getNextStartedActivity();
		RegeditActivity reg = withCode(started, "13900000123", "654321");
		assertFalse(reg.findViewById(R.id.et_truepass).isEnabled());
		reg.findViewById(R.id.reg_btn).performClick();

		View baby = baby("小红");
		assertEquals("2016-5-20", ((TextView) baby.findViewById(R.id.et_bir)).getText().toString());
		// s_wangzi sets the sex that the server later reports as 1.
		baby.findViewById(R.id.s_wangzi).performClick();
		baby.findViewById(R.id.s_over).performClick();
		waitFinishing(reg);

		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000123", pref(Config.login_username));
		assertEquals("aibaoshuo", pref(Config.login_apitype));
		// Logs in through the API directly to read back the profile the registration stored.
		JSONObject held = api("{\"api_name\":\"login\",\"username\":\"13900000123\",\"password\":\"654321\"}")
				.getJSONObject("content");
		assertEquals("小红", held.getString("nickname"));
		assertEquals("2016-5-20", held.getString("birthday"));
		assertEquals(1, held.getInt("sex"));

		// A cancelled result from the register screen still finishes LoginActivity once the
		// registration has logged the user in.
		shadowOf(login).receiveResult(started, Activity.RESULT_CANCELED, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void refusesANumberThatIsNotAMobileNumber() throws Exception {
		// The code is fetched for a valid number first. The number is then replaced by a 10-digit
		// one starting with 2, which the mobile-number check rejects before the baby popup opens.
		RegeditActivity reg = withCode(new Intent(), "13900000456", "654321");
		text(reg.getWindow().getDecorView(), R.id.et_username, "2390000045");
		reg.findViewById(R.id.reg_btn).performClick();

		assertEquals("手机号码输入不正确,请重新输入!", ShadowToast.getTextOfLatestToast());
		assertNull(popup());
		// Status "0" from my_index shows that no account exists for that number.
		assertEquals("0", api("{\"api_name\":\"my_index\",\"username\":\"2390000045\"}").getString("status"));
	}

	@Test
	public void showsTheServersMessageForATakenNumberAndStaysOpen() throws Exception {
		// The seeded number is taken, so the server refuses it. The final assert confirms that the
		// old password still logs in.
		RegeditActivity reg = withCode(new Intent(), "13800000000", "999999");
		reg.findViewById(R.id.reg_btn).performClick();
		baby("小刚").findViewById(R.id.s_over).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(reg.isFinishing());
		assertFalse(Config.userIsLogin(reg));
		assertEquals("1", api("{\"api_name\":\"login\",\"username\":\"13800000000\",\"password\":\"123456\"}")
				.getString("status"));
	}

	/** Signs in with a third-party button and checks the login and what the server now holds. */
	private static void thirdParty(int button, String id, String type, String nickname) throws Exception {
		// The button runs that provider's sign-in and the registration with the server; success is
		// seen when the screen finishes.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		waitFinishing(login);

		assertEquals("账号登记成功,开始您的爱宝之旅吧~", ShadowToast.getTextOfLatestToast());
		assertTrue(Config.userIsLogin(login));
		assertEquals(id, pref(Config.login_username));
		assertEquals(type, pref(Config.login_apitype));
		UsersDao ud = new UsersDao(login);
		Users u = ud.getObj(" where ser_id='" + id + "'");
		ud.close();
		// Users.str_1 holds the login type locally.
		assertEquals(type, u.getStr_1());
		assertEquals(nickname, u.getNickname());
		JSONObject held = api("{\"api_name\":\"my_index\",\"username\":\"" + id + "\"}");
		assertEquals(nickname, held.getString("nickname"));
		assertEquals(1, held.getInt("sex"));
	}

	@Test
	public void signsInWithQQ() throws Exception {
		thirdParty(R.id.login_qq, "qq_local_openid_0001", "qq", "QQ用户");
	}

	@Test
	public void signsInWithWeibo() throws Exception {
		thirdParty(R.id.login_weibo, "1000000001", "sina", "微博用户");
		// The Weibo path also stores the uid under sina_userid, the key AccessTokenKeeper uses.
		assertEquals("1000000001", pref("sina_userid"));
	}
}
