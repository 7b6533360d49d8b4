/*
 * Registers an account, or for userType "third" sends a login carrying profile fields, on a
 * background thread, then caches the returned picture wall locally. doInBackground builds one JSON
 * request, whose api_name depends on userType, and stores the raw reply in resStr. onPostExecute
 * parses that reply on the UI thread, shows a toast, upserts PicWall rows unless userType is
 * "aibaoshuo", and reports the outcome through the callback. setI must be called before execute,
 * since success and most failures end in call.callback.
 */
package zw.app.core.base.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.db.Config;
import zw.app.core.db.bean.PicWall;
import zw.app.core.db.dao.PicWallDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.HttpTools;
import zw.app.core.utils.TimeFormat;
import zw.app.core.utils.callback.Public_Callback;

public class SysRegeditAsyncTask extends AsyncTask<Integer, Integer, String> {
	public Public_Callback call;
	String resStr = "";
	String username = "";
	String password = "";
	String avatar = "";
	String nickname = "";
	String birthday = "";
	String sex = "";
	/**
	 * Sent to the server as the province field.
	 */
	String privice = "";
	String city = "";
	String userType = "";
	String data = "";
	private Context context;
	Activity act;

	public void setI(Public_Callback call) {
		this.call = call;
	}

	public SysRegeditAsyncTask(Context context, Activity act, String username,
			String password, String nickname, String birthday, String sex,
			String privice, String city, String avatar, String userType) {
		this.context = context;
		this.act = act;
		this.username = username;
		this.password = password;
		this.nickname = nickname;
		this.birthday = birthday;
		this.sex = sex;
		this.city = city;
		this.userType = userType;
		this.avatar = avatar;
		this.privice = privice;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	protected String doInBackground(Integer... params) {
		// Both branches send the same fields with reg_type "2"; only api_name differs, "login" for
		// third-party accounts and "register" otherwise.
		if ("third".equals(userType)) {
			data = "{\"api_name\":\"login\",\"username\":" + JSONObject.quote(username)
					+ ",\"password\":" + JSONObject.quote(password) + ",\"avatar\":"
					+ JSONObject.quote(avatar) + ",\"nickname\":" + JSONObject.quote(nickname)
					+ ",\"province\":" + JSONObject.quote(privice) + ",\"city\":" + JSONObject.quote(city)
					+ ",\"birthday\":" + JSONObject.quote(birthday) + ",\"sex\":" + JSONObject.quote(sex)
					+ ",\"reg_type\":\"2\"}";
		} else {
			data = "{\"api_name\":\"register\",\"username\":" + JSONObject.quote(username)
					+ ",\"password\":" + JSONObject.quote(password) + ",\"avatar\":"
					+ JSONObject.quote(avatar) + ",\"nickname\":" + JSONObject.quote(nickname)
					+ ",\"province\":" + JSONObject.quote(privice) + ",\"city\":" + JSONObject.quote(city)
					+ ",\"birthday\":" + JSONObject.quote(birthday) + ",\"sex\":" + JSONObject.quote(sex)
					+ ",\"reg_type\":\"2\"}";
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("data", data);
		resStr = HttpTools.post(Config.SERVER_URL, map);
		// The reply is passed to onPostExecute through resStr; the return value is always empty.
		return "";
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int index = values[0];
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// Null, the text "null", an empty reply and the markers OTHERERROR, TIMEOUTERROR and
			// error are all treated as a failed request.
			if (resStr != null && !"null".equals(resStr)
					&& !"".equals(resStr)  && !"OTHERERROR".equals(resStr)
					&& !"TIMEOUTERROR".equals(resStr) && !"error".equals(resStr)
					&& !"OTHERERROR".equals(resStr)) {
				JSONObject obj = new JSONObject(resStr);
				// 提示信息
				String msg = "\u6ce8\u518c\u6210\u529f";
				// 返回状态
				String resStatus = obj.getString("status");
				// 关闭等待框
				DialogUtils.centelProgressdialog();
				// Third-party accounts get their own success message in place of the default.
				if ("third".equals(userType)) {
					msg = "\u8d26\u53f7\u767b\u8bb0\u6210\u529f,\u5f00\u59cb\u60a8\u7684\u7231\u5b9d\u4e4b\u65c5\u5427~";
				}
				// Status "0" shows error_msg and invokes no callback; getString throws if
				// error_msg is absent, ending in the catch below.
				if ("0".equals(resStatus)) {
					// 默认为登记发送成功,如果失败,下面内容会覆盖该内容
					msg = obj.getString("error_msg");
					Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
				} else {
					// For "aibaoshuo" accounts the picture wall is not cached, but the toast and
					// success callback still follow.
					if (!"aibaoshuo".equals(userType)) {
						PicWallDao pd = new PicWallDao(act);
						try {
							JSONObject con = obj.getJSONObject("content");
							JSONArray pic = con.getJSONArray("pic_wall");
							if (pic != null) {
								for (int i = 0; i < pic.length(); i++) {
									JSONObject picobj = pic.getJSONObject(i);
									PicWall pw = new PicWall();
									pw.setDate(TimeFormat.getSysDateFormat());
									pw.setImgurl(picobj.getString("filepath"));
									pw.setSer_id(picobj.getInt("id"));
									// The owner id comes from content.username in the reply, not
									// from the constructor's username.
									pw.setUser_id(con.getString("username"));
									// A picture already stored under this server id gets its
									// imgurl and user_id refreshed instead of a second insert.
									if (pd.getObj(" where ser_id='"
											+ pw.getSer_id() + "'") == null) {
										pd.insert(pw);
									} else {
										pd.update(" set  imgurl='"
												+ escapeSql(pw.getImgurl())
												+ "',user_id='"
												+ escapeSql(pw.getUser_id())
												+ "'   where ser_id="
												+ pw.getSer_id());
									}
								}
							}
						} catch (Exception e) {
							// A missing content or pic_wall, or a bad entry, is logged and stops
							// the loop; the success toast and callback still run.
							Log.i("third_reg", "\u6ca1\u6709\u7167\u7247\u5899.");
						}
						pd.close();
					}
					Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
					// ("over", "1") signals success; the failure branch sends ("over", "11")
					// except for "aibaoshuo" accounts, which get only a toast.
					call.callback("over", "1");
				}
			} else {
				if (!"aibaoshuo".equals(userType)) {
					Toast.makeText(act, "\u4e2a\u4eba\u4fe1\u606f\u767b\u8bb0\u5931\u8d25,\u8bf7\u7a0d\u5019\u5728\u8bd5~",
							Toast.LENGTH_SHORT).show();
					call.callback("over", "11");
				} else {
					Toast.makeText(act, "\u670d\u52a1\u5668\u8bbf\u95ee\u5f02\u5e38~",
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			// A parse failure skips the toast and callback, but the dialog close after this catch
			// still runs, so the wait dialog is dismissed on every path.
			e.printStackTrace();
		}
		// 关闭等待框
		DialogUtils.centelProgressdialog();
	}
}
