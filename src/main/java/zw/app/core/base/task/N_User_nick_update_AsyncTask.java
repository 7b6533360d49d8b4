/*
 * Sends a nickname change for the logged-in user as a JSON "data" query parameter on a POST and
 * reports the result. The username is read from shared preferences when getHttps runs. setI must
 * be called first, because a response whose status_code is "1" calls the stored callback with "1",
 * "". Other status codes and network failures show a toast instead, and both handlers dismiss the
 * progress dialog.
 */
package zw.app.core.base.task;

import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.db.Config;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.callback.Public_Callback;

public class N_User_nick_update_AsyncTask {
	String resStr = "";
	HttpUtils http = null;
	private Context context;
	String nickname;
	Public_Callback call;
	String text;

	/**
	 * The callback is used only for the success status; it is never called on failure.
	 */
	public void setI(Public_Callback callback) {
		this.call = callback;
	}
	public N_User_nick_update_AsyncTask(Context activity,String name) {
		this.context = activity;
		this.nickname=name;
	}

	public void getHttps(Context context){
		String userks = SharePreferenceTools.getStringValue(
				Config.login_username, context);
		// the nickname is user input, so it is quoted as a JSON string
		String data = "{\"api_name\":\"my_edit\",\"username\":\"" + userks
				+ "\",\"nickname\":" + JSONObject.quote(nickname) + "}";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", data);
		http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 11);
		http.send(HttpRequest.HttpMethod.POST, Config.SERVER_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						http = null;
						resStr = responseInfo.result;
						try {
							// A body equal to one of the error markers is ignored: no callback and
							// no toast, and only the dialog is dismissed. A body that is not valid
							// JSON only prints a stack trace.
							if (!"".equals(resStr)
									&& !"OTHERERROR".equals(resStr)
									&& !"TIMEOUTERROR".equals(resStr)
									&& !"error".equals(resStr)
									&& !"OTHERERROR".equals(resStr)) {
								JSONObject obj = new JSONObject(resStr);
								String status = obj.getString("status_code");
								if ("1".equals(status)) {
									
									call.callback("1","");
								}else {
									// Any status_code other than "1" shows this toast without
									// calling the callback.
									Toast.makeText(context, "修改失败!", Toast.LENGTH_SHORT).show();
								}
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}

						DialogUtils.centelProgressdialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						http = null;
						DialogUtils.centelProgressdialog();
						Toast.makeText(context, "昵称修改返回异常,请稍候在试!",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
