/*
 * Adds QQ sign-in on top of the Sina login base. A click starts Tencent authorization. On success,
 * loginListener stores the token and openid, then creates or refreshes a local Users row keyed by
 * the openid. It then fetches the QQ profile, writes nickname, avatar, region and sex into that
 * row, and finally calls reg. mTencent and the inherited static activity must be set before a
 * click. Progress text goes through the shared DialogUtils dialog.
 */
package zw.app.core.base;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qq.open.Util;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.db.Config;
import zw.app.core.db.bean.Users;
import zw.app.core.db.dao.UsersDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.SharePreferenceTools;

public class BaseFramenLoginQQActivity extends BaseFramentLoginSinaActivity {
	private UserInfo mInfo;
	/**
	 * Static client shared across instances. onClickQQLogin dereferences it with no null check, so
	 * it must be created before the first click.
	 */
	public static Tencent mTencent;
	/**
	 * Reached only for a non-empty JSON response. The order matters: initOpenidAndToken saves the
	 * openid that setres reads back as username and ser_id, and setres makes sure the row exists
	 * before updateUserInfo updates it.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {

			Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
			zw.app.core.utils.DialogUtils.ShowProgressDialog(
            		BaseFramenLoginQQActivity.activity, "授权成功,正在处理...");
			initOpenidAndToken(values);
			setres();
			updateUserInfo();
		}
	};

	protected void onClickQQLogin() {
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", loginListener);
			Log.d("SDKQQAgentPref", "FirstLaunch_SDK:"
				+ SystemClock.elapsedRealtime());
		} else {
			// With a live session it logs out first, so each click runs a fresh authorization and
			// reaches loginListener again.
			mTencent.logout(activity);
			mTencent.login(this, "all", loginListener);
		}
	}

	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			// The openid is saved even if the token or expiry turns out empty. If any of the three
			// keys is missing, getString throws, the catch discards the exception, and none of the
			// later steps run.
			SharePreferenceTools.editStringValue(Config.login_username,
					BaseFramenLoginQQActivity.activity, openId);
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	/** Doubles single quotes so a value can sit inside a quoted SQL literal. */
	private static String sqlEscape(String value) {
		// Example: O'Neil becomes O''Neil. A null value stays null, and concatenation then writes
		// the text null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**QQ登录注册产生默认的用户账号和用户信息*/
	public static void setres() {
		UsersDao ud = new UsersDao(activity);
		Users u = new Users();
		u.setUsername(SharePreferenceTools.getStringValue(Config.login_username, activity));
		u.setSer_id(SharePreferenceTools.getStringValue(Config.login_username, activity));
		u.setRegdata("");
		u.setLastdata("");
		u.setNickname("QQ用户");
		u.setBirthday("");
		u.setAge(0);
		u.setStr_1("qq");
		u.setFlg_1(0);
		u.setSex(0);
		// username and ser_id both hold the openid, so logging in again with the same QQ account
		// takes the update branch instead of inserting a second row. This update leaves avatar,
		// str_2 and str_3 as they were.
		if (ud.getObj(" where ser_id='" + sqlEscape(u.getSer_id()) + "'") == null) {
			ud.insert(u);
		} else {
			ud.update(" set age=" + u.getAge() + ",sex=" + u.getSex()
					+ ",nickname='" + sqlEscape(u.getNickname()) + "',birthday='"
					+ sqlEscape(u.getBirthday()) + "',  username='" + sqlEscape(u.getUsername())
					+ "' where ser_id='" + sqlEscape(u.getSer_id()) + "'");
		}
		ud.close();
		// Marks a login as active with api type qq. username is rewritten with the same value that
		// was read above.
		SharePreferenceTools.editBooleanValue(Config.login_iscommon, activity,
				true);
		SharePreferenceTools.editStringValue(Config.login_username, activity,
				u.getUsername() + "");
		SharePreferenceTools.editStringValue(Config.login_apitype, activity,
				"qq");
	}
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// A null response and an empty JSON object both end with a failure dialog. Only a
			// non-empty object reaches doComplete.
			if (null == response) {
				Util.showResultDialog(activity, "返回为空", "登录失败");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Util.showResultDialog(activity, "返回为空", "登录失败");
				return;
			}
			doComplete((JSONObject) response);
		}

		/**
		 * Hook that loginListener overrides. The base version ignores the result.
		 */
		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			// Errors and cancellation only show a toast and close the dialog through Util. No
			// local state changes.
			Util.toastMessage(activity, "onError: " + e.errorDetail);
			Util.dismissDialog();
		}

		@Override
		public void onCancel() {
			Util.toastMessage(activity, "onCancel: ");
			Util.dismissDialog();
		}

	}

	private void updateUserInfo() {
		// The progress dialog is the one opened in loginListener.doComplete, unless another
		// screen's task has closed the shared dialog meanwhile.
		if (mTencent != null && mTencent.isSessionValid()) {
			// The dialog is checked for null because the shared dialog may already have been
			// closed.
			if (DialogUtils.progressDialog != null) {
				DialogUtils.progressDialog.setMessage("同步个人信息...");
			}
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					JSONObject obj = (JSONObject) response;
					try {
						UsersDao ud = new UsersDao(activity);
						Users u = new Users();
						u.setAvatar(obj.getString("figureurl_qq_2"));
						u.setUsername(SharePreferenceTools.getStringValue(Config.login_username, activity));
						u.setSer_id(SharePreferenceTools.getStringValue(Config.login_username, activity));
						u.setRegdata("");
						u.setLastdata("");
						u.setNickname(obj.getString("nickname"));
						u.setBirthday("");
						u.setAge(0);
						u.setStr_1("qq");
						u.setFlg_1(0);
						u.setStr_2(obj.getString("province"));
						u.setStr_3(obj.getString("city"));
						// The gender text maps to sex codes: the first value gives 1, the second
						// gives 2, and any other value gives 0.
						if ("男".equals(obj.getString("gender"))) {
							u.setSex(1);
						} else if ("女".equals(obj.getString("gender"))) {
							u.setSex(2);
						} else {
							u.setSex(0);
						}
						if (ud.getObj(" where ser_id='" + sqlEscape(u.getSer_id()) + "'") == null) {
							ud.insert(u);
						} else {
							// Unlike setres, this also overwrites avatar and str_2/str_3, and it
							// resets lastdata and regdata to empty strings.
							ud.update(" set str_2='" + sqlEscape(u.getStr_2())
									+ "',str_3='" + sqlEscape(u.getStr_3()) + "',age="
									+ u.getAge() + ",sex=" + u.getSex()
									+ ",nickname='" + sqlEscape(u.getNickname())
									+ "',birthday='" + sqlEscape(u.getBirthday())
									+ "',avatar='" + sqlEscape(u.getAvatar())
									+ "',lastdata='" + sqlEscape(u.getLastdata())
									+ "',regdata='" + sqlEscape(u.getRegdata())
									+ "',username='" + sqlEscape(u.getUsername())
									+ "' where ser_id='" + sqlEscape(u.getSer_id()) + "'");
						}
						ud.close();
						SharePreferenceTools.editBooleanValue(
								Config.login_iscommon,
								BaseFramenLoginQQActivity.activity, true);
						SharePreferenceTools.editStringValue(
								Config.login_username,
								BaseFramenLoginQQActivity.activity, u
										.getUsername() + "");
						if (DialogUtils.progressDialog != null) {
							DialogUtils.progressDialog.setMessage("同步成功,正在登记个人信息...");
						}
						reg(u.getUsername(), u.getNickname(),
								obj.getString("province"), obj.getString("city"),
								u.getAvatar(), u.getSex()+"");
					} catch (JSONException e1) {
						// A missing profile key stops the sync before reg runs, closes the
						// progress dialog and shows a retry toast. Any insert or update already
						// done stays.
						e1.printStackTrace();
						DialogUtils.centelProgressdialog();
						Toast.makeText(BaseFramenLoginQQActivity.activity, "获取信息失败,请稍候重试...", Toast.LENGTH_SHORT).show();						
					}
				}

				@Override
				public void onCancel() {

				}
			};
			// The profile request uses the token set in initOpenidAndToken. The listener above
			// runs when the request returns.
			mInfo = new UserInfo(activity, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		} else {
			// Without a valid session the profile sync is skipped and the dialog opened in
			// loginListener is closed.
			DialogUtils.centelProgressdialog();
			Toast.makeText(activity, "获取信息失败.", Toast.LENGTH_SHORT).show();
		}
	}
}
