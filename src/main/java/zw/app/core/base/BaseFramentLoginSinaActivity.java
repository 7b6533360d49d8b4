/*
 * Signs a user in through Sina Weibo inside a fragment, stores the profile locally and registers
 * it with the app's backend. AuthListener receives the OAuth result, saves uid, token and expiry
 * to preferences, opens the shared progress dialog and requests the profile through UsersAPI.
 * mListener then inserts or updates the Users row, writes the login preferences and calls reg,
 * whose callback broadcasts a login-success intent on two actions. Every toast, DAO and preference
 * call goes through the static activity field.
 */
package zw.app.core.base;

import android.app.Activity;
import android.content.Intent;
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

public class BaseFramentLoginSinaActivity extends BaseFragment{

	/**
	 * Assigned in AuthListener.onComplete and read inside mListener, so the profile callback
	 * depends on a completed authorization.
	 */
	private Oauth2AccessToken mAccessToken;
	/**
	 * Static, so one value is shared by all instances; it must be assigned before authorization
	 * starts because every callback here uses it as its Context.
	 */
	public static Activity activity;

	protected AuthInfo mAuthInfo;

    protected SsoHandler mSsoHandler;
    private UsersAPI mUsersAPI;	
    
	/**
	 * Receives the profile returned by UsersAPI.show; an empty response is ignored and leaves the
	 * progress dialog open.
	 */
	private RequestListener mListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				User user = User.parse(response);				
				if (user != null) {
					UsersDao ud=new UsersDao(activity);
					// Reuses the stored row for this uid when there is one, so fields not set
					// below keep their stored values.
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
						// Example: "Guangdong Shenzhen" gives str_2 "Guangdong" and str_3
						// "Shenzhen"; a one-word location sets only str_2.
						String[] parts = location.split(" ");
						u.setStr_2(parts[0]);
						if (parts.length > 1) {
							u.setStr_3(parts[1]);
						}
					}
					
					// Gender codes: "m" becomes 1, "f" becomes 2, anything else 0.
					if("m".equals(user.gender)){
						u.setSex(1);
					}else if("f".equals(user.gender)){
						u.setSex(2);
					}else{
						u.setSex(0);
					}
					// The update sets only the listed columns, so str_1 and flg_1 keep their
					// stored values for an existing row.
					if(ud.getObj(" where ser_id='"+escapeSql(u.getSer_id())+"'")==null){
						ud.insert(u);
					}else{
						ud.update(" set str_2='"+escapeSql(u.getStr_2())+"',str_3='"+escapeSql(u.getStr_3())+"',age="+u.getAge()+",sex="+u.getSex()+",nickname='"+escapeSql(u.getNickname())+"',birthday='"+escapeSql(u.getBirthday())
								+"',avatar='"+escapeSql(u.getAvatar())+"',lastdata='"+escapeSql(u.getLastdata())+"',regdata='"+escapeSql(u.getRegdata())+"',username='"+escapeSql(u.getUsername())+"' where ser_id='"+escapeSql(u.getSer_id())+"'");
					}
					ud.close();
					
					//同步数据标志
					SharePreferenceTools.editBooleanValue(
			                Config.login_iscommon, activity, true);
					// The login flag and username are written before reg runs, so they are set
					// whatever the registration task returns.
					SharePreferenceTools.editStringValue(
			                Config.login_username, activity, u.getSer_id()+"");	
					//api标记
					SharePreferenceTools.editStringValue(
			                Config.login_apitype, activity, "sina");
					// This updates the progress dialog opened in AuthListener.onComplete, unless
					// another screen's task has closed the shared dialog meanwhile.
					if (DialogUtils.progressDialog != null) {
						DialogUtils.progressDialog.setMessage("同步成功,正在登记个人信息...");					
					}
					// Province and city are null when the profile had no usable location and the
					// row had none before.
					reg(u.getUsername(), u.getNickname(), u.getStr_2(), u.getStr_3(), u.getAvatar(), u.getSex()+"");
					
				} else {
					// A body that does not parse into a User is shown as is and the dialog is
					// closed.
					Toast.makeText(activity, response, Toast.LENGTH_LONG).show();	
					DialogUtils.centelProgressdialog();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			DialogUtils.centelProgressdialog();	
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(activity, info.toString(), Toast.LENGTH_LONG).show();

		}
	};

	/** 转义 SQL 字符串中的单引号 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value fits in a quoted SQL literal: O'Brien becomes
		// O''Brien; null stays null and concatenates as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 注册接口
	 */
	
	public void reg(String username,String nickname,String privice,String city,String avatar,String sex) {
		
		// The static activity serves as both context arguments; the fixed arguments are the same
		// for every third-party registration.
		SysRegeditAsyncTask asyncTask =new SysRegeditAsyncTask(activity,activity, username, "aibaoshuo", nickname, "", sex, privice, city, avatar,"third");
		asyncTask.setI(new Public_Callback() {
			
			@Override
			public void callback(String arg, String str) {
				// Both broadcasts go out whenever the task calls back, whatever arg and str hold.
				Intent intent = new Intent();
				intent.setAction("com.user.index");
				intent.putExtra("arg", "log_suc");    
				activity.sendBroadcast(intent);
				
				Intent intent2 = new Intent();
				intent2.setAction("com.guangchang.my");
				intent2.putExtra("arg", "log_suc");    
				activity.sendBroadcast(intent2);
			
			}
		});
		asyncTask.execute(1000);
				
		
	
	}
	public class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// Only a valid session goes on to the profile request; otherwise a toast shows the
			// failure and any returned code.
			if (mAccessToken.isSessionValid()) {
				updateTokenView(false);
				SharePreferenceTools.editStringValue(
						"sina_userid", activity, mAccessToken.getUid());
				SharePreferenceTools.editStringValue(
						"sina_access_token", activity, mAccessToken.getToken());
				SharePreferenceTools.editLongValue("sina_expires_in", activity, mAccessToken.getExpiresTime());
				
				
				DialogUtils.ShowProgressDialog(activity, "授权成功,正在同步用户信息...");	
				
				mUsersAPI = new UsersAPI(activity, "YOUR_SINA_APP_KEY", mAccessToken);
				// parseLong throws if the uid is not numeric, before the request is sent.
				long uid = Long.parseLong(mAccessToken.getUid());
				mUsersAPI.show(uid, mListener);
				
			} else {
				String code = values.getString("code");
				String message =  "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(
					activity, "取消授权"
					, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(
					activity,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void updateTokenView(boolean hasExisted) {		
	}
	}
