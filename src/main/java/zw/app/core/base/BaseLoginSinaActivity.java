/*
 * Signs a user in through Sina Weibo in an activity, saves the profile locally and registers it
 * with the app's backend. AuthListener stores uid, token and expiry in preferences, opens the
 * shared progress dialog and requests the profile; mListener upserts the Users row, records the
 * login source and calls reg. The registration result decides the outcome: only "1" writes the
 * login flag and username, and "1" or "11" closes the activity.
 */
package zw.app.core.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;

import zw.app.core.base.task.SysRegeditAsyncTask;
import zw.app.core.db.Config;
import zw.app.core.db.bean.Users;
import zw.app.core.db.dao.UsersDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.callback.Public_Callback;

public class BaseLoginSinaActivity extends BaseActivity {

	/**
	 * Static and shared with subclasses; it must be set before any login starts, since every DAO,
	 * toast and preference call here uses it.
	 */
	protected static Context context;
	/**
	 * Assigned in AuthListener.onComplete and read by mListener, so the profile request runs only
	 * after it is set.
	 */
	private Oauth2AccessToken mAccessToken;

	protected AuthInfo mAuthInfo;

    protected SsoHandler mSsoHandler;
    private UsersAPI mUsersAPI;	
    
	private RequestListener mListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				User user = User.parse(response);				
				if (user != null) {
					UsersDao ud=new UsersDao(context);
					// Starting from the stored row keeps the columns this method does not set.
					Users u=ud.getObj(" where ser_id='"+escapeSql(mAccessToken.getUid())+"'");
					if(u==null){
						u=new Users();
					}
					u.setAvatar(user.avatar_large);
					u.setUsername(mAccessToken.getUid()+"");
					u.setSer_id(mAccessToken.getUid()+"");			 
					u.setRegdata("");
					u.setLastdata("");
					u.setNickname(user.screen_name);
					u.setBirthday("");
					u.setAge(0);
					u.setStr_1("sina");
					u.setFlg_1(1);
					String location= user.location;				
					// 所在地格式为 "省份 城市"
					if (!"".equals(location)&&location!=null&&!"null".equals(location)) {
						// Example: "Hubei Wuhan" gives str_2 "Hubei" and str_3 "Wuhan"; a single
						// word sets only str_2.
						String[] parts = location.split(" ");
						u.setStr_2(parts[0]);
						if (parts.length > 1) {
							u.setStr_3(parts[1]);
						}
					}
					
					if("m".equals(user.gender)){
						u.setSex(1);
					}else if("f".equals(user.gender)){
						u.setSex(2);
					}else{
						u.setSex(0);
					}
					if(ud.getObj(" where ser_id='"+escapeSql(u.getSer_id())+"'")==null){
						ud.insert(u);
					}else{
						// The update writes a fixed list of columns; str_1 and flg_1 are written
						// only on insert.
						ud.update(" set str_2='"+escapeSql(u.getStr_2())+"',str_3='"+escapeSql(u.getStr_3())+"',age="+u.getAge()+",sex="+u.getSex()+",nickname='"+escapeSql(u.getNickname())+"',birthday='"+escapeSql(u.getBirthday())
								+"',avatar='"+escapeSql(u.getAvatar())+"',lastdata='"+escapeSql(u.getLastdata())+"',regdata='"+escapeSql(u.getRegdata())+"',username='"+escapeSql(u.getUsername())+"' where ser_id='"+escapeSql(u.getSer_id())+"'");
					}
					ud.close();
					
					//api标记
					SharePreferenceTools.editStringValue(
			                Config.login_apitype, context, "sina");
					if (DialogUtils.progressDialog != null) {
						DialogUtils.progressDialog.setMessage("同步成功,正在登记个人信息...");					
					}
					reg(u.getUsername(), u.getNickname(), u.getStr_2(), u.getStr_3(), u.getAvatar(), u.getSex()+"");
					
				} else {
					// A body that does not parse into a User is shown as is and the dialog is
					// closed.
					Toast.makeText(context, response, Toast.LENGTH_LONG).show();	
					DialogUtils.centelProgressdialog();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			DialogUtils.centelProgressdialog();	
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(context, info.toString(), Toast.LENGTH_LONG).show();

		}
	};

	/** 转义 SQL 字符串中的单引号 */
	protected static String escapeSql(String value) {
		// Protected and static so subclasses can call it; it''s results from it's, and null
		// returns null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 注册接口
	 */
	
	public void reg(String username,String nickname,String privice,String city,String avatar,String sex) {
		
		// The context field and this activity are both passed, with fixed arguments marking a
		// third-party registration.
		SysRegeditAsyncTask asyncTask =new SysRegeditAsyncTask(context,this, username, "aibaoshuo", nickname, "", sex, privice, city, avatar,"third");
		asyncTask.setI(new Public_Callback() {
			
			@Override
			public void callback(String arg, String str) {			
				// "1" records the login and closes the activity, "11" closes it without writing
				// preferences, and any other result leaves it open.
				if ("1".equals(str)) {
					//同步数据标志
					SharePreferenceTools.editBooleanValue(
			                Config.login_iscommon, context, true);
					SharePreferenceTools.editStringValue(
			                Config.login_username, context, username+"");
					finish();	
				}else if("11".equals(str)){
					finish();	
				}
				
			
			}
		});
		asyncTask.execute(1000);
				
		
	
	}
	public class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				updateTokenView(false);
				SharePreferenceTools.editStringValue(
						"sina_userid", context, mAccessToken.getUid());
				SharePreferenceTools.editStringValue(
						"sina_access_token", context, mAccessToken.getToken());
				SharePreferenceTools.editLongValue("sina_expires_in", context, mAccessToken.getExpiresTime());
				
				
				// mListener later updates this dialog's message or closes it on failure.
				DialogUtils.ShowProgressDialog(context, "授权成功,正在同步用户信息...");	
				
				mUsersAPI = new UsersAPI(context, "YOUR_SINA_APP_KEY", mAccessToken);
				// parseLong throws if the uid is not numeric, before any request is sent.
				long uid = Long.parseLong(mAccessToken.getUid());
				mUsersAPI.show(uid, mListener);
				
			} else {
				// On an invalid session, any returned code is appended to the failure toast.
				String code = values.getString("code");
				String message =  "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(
					context, "取消授权"
					, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(
					context,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void updateTokenView(boolean hasExisted) {		
	}
	}
