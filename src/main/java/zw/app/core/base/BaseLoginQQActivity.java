/*
 * Adds QQ login on top of the Sina login activity, sharing its static context, escapeSql and reg.
 * A successful login stores the openid and token, writes a placeholder Users row, then fetches the
 * QQ profile. The profile callback overwrites that row with avatar, nickname, province, city and
 * sex and passes them to reg. setres and the profile callback read the openid back from
 * Config.login_username, so initOpenidAndToken must run before them.
 */
package zw.app.core.base;

import android.app.Activity;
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

public class BaseLoginQQActivity extends BaseLoginSinaActivity {
	/**
	 * onClickQQLogin dereferences this directly, so it must be created before any login starts.
	 */
	public static Tencent mTencent;
	private UserInfo mInfo;
	IUiListener loginListener = new BaseUiListener() {
		protected void doComplete(JSONObject values) {
			Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
			DialogUtils.ShowProgressDialog(context, "授权成功,正在处理...");
			initOpenidAndToken(values);
			setres();
			updateUserInfo();
		}
	};
	/**
	 * A still-valid session is logged out first, so each click runs a fresh authorization.
	 */
	protected void onClickQQLogin(){		
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", loginListener);
			Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());

		} else {			
			mTencent.logout(this);
			mTencent.login(this, "all", loginListener);
		}		
	}

	public static void initOpenidAndToken(JSONObject jsonObject) {
		// A missing key throws JSONException, which the catch swallows, leaving whatever was
		// already stored.
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			// The openid is saved before the emptiness check, so it is stored even when token or
			// expiry is empty.
			SharePreferenceTools.editStringValue(Config.login_username, context, openId);
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				 mTencent.setAccessToken(token, expires);
				 mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}
/**
 * 保存用
 */
	public static void setres(){
		// For an existing row only age, sex, nickname, birthday and username are updated, so
		// avatar and location from an earlier profile sync are kept.
		UsersDao ud = new UsersDao(context);
		Users u = new Users();
		u.setUsername(SharePreferenceTools.getStringValue(Config.login_username, context));
		u.setSer_id(SharePreferenceTools.getStringValue(Config.login_username, context));
		u.setRegdata("");
		u.setLastdata("");
		u.setNickname("QQ用户");
		u.setBirthday("");
		u.setAge(0);
		u.setStr_1("qq");
		u.setFlg_1(0);
		u.setSex(0);
		if (ud.getObj(" where ser_id='" + escapeSql(u.getSer_id()) + "'") == null) {
			ud.insert(u);
		} else {
			ud.update(" set age=" + u.getAge() + ",sex=" + u.getSex() + ",nickname='" + escapeSql(u.getNickname()) + "',birthday='" + escapeSql(u.getBirthday()) + "',  username='"
					+ escapeSql(u.getUsername()) + "' where ser_id='" + escapeSql(u.getSer_id()) + "'");

		}
		ud.close();
		SharePreferenceTools.editStringValue(Config.login_apitype, context, "qq");
	}
	/**
	 * Only a non-null, non-empty JSON object reaches doComplete; null or an empty object shows a
	 * login-failure dialog.
	 */
	private class BaseUiListener implements IUiListener {

		public void onComplete(Object response) {
			if (null == response) {
				Util.showResultDialog(context, "返回为空", "登录失败");
				
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Util.showResultDialog(context, "返回为空", "登录失败");
				return;
			}
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		public void onError(UiError e) {
			Util.toastMessage((Activity) context, "onError: " + e.errorDetail);
			Util.dismissDialog();
		}

		public void onCancel() {
			Util.toastMessage((Activity) context, "onCancel: ");
			Util.dismissDialog();
		}
	}

	private void updateUserInfo() {
		// Needs the token set by initOpenidAndToken; without a valid session the dialog is closed
		// and an error toast shown.
		if (mTencent != null && mTencent.isSessionValid()) {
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
						UsersDao ud = new UsersDao(context);
						Users u = new Users();
						// getString throws JSONException for any missing key, so a profile lacking
						// one of these fields ends in the catch and the row written by setres
						// stays unchanged.
						u.setAvatar(obj.getString("figureurl_qq_2"));
						u.setUsername(SharePreferenceTools.getStringValue(Config.login_username, context));
						u.setSer_id(SharePreferenceTools.getStringValue(Config.login_username, context));
						u.setRegdata("");
						u.setLastdata("");
						u.setNickname(obj.getString("nickname"));
						u.setBirthday("");
						u.setAge(0);
						u.setStr_1("qq");
						u.setFlg_1(0);
						u.setStr_2(obj.getString("province"));
						u.setStr_3(obj.getString("city"));
						// The two gender strings map to 1 and 2; any other value gives 0.
						if ("男".equals(obj.getString("gender"))) {
							u.setSex(1);
						} else if ("女".equals(obj.getString("gender"))) {
							u.setSex(2);
						} else {
							u.setSex(0);
						}
						if (ud.getObj(" where ser_id='" + escapeSql(u.getSer_id()) + "'") == null) {
							ud.insert(u);
						} else {
							ud.update(" set str_2='" + escapeSql(u.getStr_2()) + "',str_3='" + escapeSql(u.getStr_3()) + "',age=" + u.getAge() + ",sex=" + u.getSex() + ",nickname='" + escapeSql(u.getNickname()) + "',birthday='" + escapeSql(u.getBirthday()) + "',avatar='"
									+ escapeSql(u.getAvatar()) + "',lastdata='" + escapeSql(u.getLastdata()) + "',regdata='" + escapeSql(u.getRegdata()) + "',username='" + escapeSql(u.getUsername()) + "' where ser_id='" + escapeSql(u.getSer_id()) + "'");
						}
						
						ud.close();
						if (DialogUtils.progressDialog != null) {
							DialogUtils.progressDialog.setMessage("同步成功,正在登记个人信息...");
						}
						// Province and city are read again from the response and match the values
						// just stored.
						reg(u.getUsername(), u.getNickname(), obj.getString("province"), obj.getString("city"), u.getAvatar(), u.getSex()+"");
					} catch (JSONException e) {

						e.printStackTrace();
						DialogUtils.centelProgressdialog();
						Toast.makeText(context, "获取信息失败,请稍候重试...", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onCancel() {

				}
			};
			// The request is bound to this activity and to the token held by mTencent.
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);

		} else {
			DialogUtils.centelProgressdialog();
			Toast.makeText(context, "获取信息失败.", Toast.LENGTH_SHORT).show();			
		}
	}
	
}
