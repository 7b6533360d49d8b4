/*
 * Logs a user in on a background thread and, when the server accepts, caches the returned profile
 * locally. doInBackground posts a JSON login request built from the constructor's username and
 * password to Config.SERVER_URL and leaves the raw reply in resStr. onPostExecute then runs on the
 * UI thread: it closes the progress dialog, parses resStr, saves login flags in shared
 * preferences, inserts or updates the Users row and any pic_wall rows, shows a toast and reports
 * the status through the callback. setI must be called before execute, because a parsed reply
 * always reaches call.callback.
 */
package zw.app.core.base.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.db.Config;
import zw.app.core.db.bean.PicWall;
import zw.app.core.db.bean.Users;
import zw.app.core.db.dao.PicWallDao;
import zw.app.core.db.dao.UsersDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.HttpTools;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.TimeFormat;
import zw.app.core.utils.callback.Public_Callback;

public class SysLoginAsyncTask extends AsyncTask<Integer, Integer, String> {
	public Public_Callback call;
	String resStr = "";
	String username = "";
	String password = "";;
	private Context context;
	Activity act;

	public void setI(Public_Callback call) {
		this.call = call;
	}

	public SysLoginAsyncTask(Context context, Activity act, String username,
			String password) {
		this.context = context;
		this.act = act;
		this.username = username;
		this.password = password;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles single quotes so a value can sit inside a quoted SQL literal in the DAO clauses,
		// e.g. O'Neil becomes O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	protected String doInBackground(Integer... params) {
		// JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes, so the
		// credentials cannot break the JSON; the whole request travels as the single form field
		// "data".
		String data = "{\"api_name\":\"login\",\"username\":"
				+ JSONObject.quote(username) + ",\"password\":"
				+ JSONObject.quote(password) + "}";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("data", data);
		resStr = HttpTools.post(Config.SERVER_URL, map);
		// The reply reaches onPostExecute through the resStr field, not the return value, which is
		// always empty.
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
			DialogUtils.centelProgressdialog();
			// An empty reply or the markers TIMEOUTERROR and OTHERERROR count as a failed request:
			// nothing is parsed, a failure toast is shown and the callback is not invoked.
			if (!"".equals(resStr) && !"TIMEOUTERROR".equals(resStr)
					&& !"OTHERERROR".equals(resStr)) {
				JSONObject obj = new JSONObject(resStr);
				// 提示信息
				String msg = "\u767b\u5f55\u6210\u529f!";
				// 返回状态
				String resStatus = obj.getString("status");
				// Status "0" means rejected, and the message becomes error_msg when that key
				// appears anywhere in the raw reply text, otherwise msg; any other status is
				// handled as a successful login.
				if ("0".equals(resStatus)) {
					// 默认为发送成功,如果失败,下面内容会覆盖该内容
					if (resStr.indexOf("error_msg") != -1) {
						msg = obj.getString("error_msg");
					} else {
						msg = obj.getString("msg");
					}
				} else {
					// A missing content key throws JSONException, which is caught at the bottom
					// and skips both the toast and the callback.
					JSONObject userOjb = obj.getJSONObject("content");
					if (userOjb != null) {
						SharePreferenceTools.editBooleanValue(
								Config.login_iscommon, context, true);
						SharePreferenceTools.editStringValue(
								Config.login_username, context, username);
						UsersDao ud = new UsersDao(context);
						PicWallDao pd = new PicWallDao(context);
						Users user = new Users();

						user.setAvatar(userOjb.getString("avatar"));
						user.setUsername(userOjb.getString("username"));
						// The login username doubles as the server id, so local rows are found by
						// ser_id equal to the username.
						user.setSer_id(userOjb.getString("username"));
						user.setRegdata(userOjb.getString("regdate"));
						user.setLastdata(userOjb.getString("lastdate"));
						user.setNickname(userOjb.getString("nickname"));
						user.setBirthday(userOjb.getString("birthday"));
						user.setAge(userOjb.getInt("age"));
						user.setStr_1("aibaoshuo");
						user.setFlg_1(0);
						user.setSex(0);
						// Picture-wall parsing is best effort: a missing pic_wall array or a bad
						// entry silently abandons the remaining entries, but the user row below is
						// still saved.
						try {
							JSONArray picArr = userOjb.getJSONArray("pic_wall");
							if (picArr != null) {
								JSONArray pic = userOjb.getJSONArray("pic_wall");
								if (pic != null) {
									for (int i = 0; i < pic.length(); i++) {
										JSONObject picobj = pic.getJSONObject(i);
										PicWall pw = new PicWall();
										pw.setDate(TimeFormat
												.getSysDateFormat());
										pw.setImgurl(picobj
												.getString("filepath"));
										pw.setSer_id(picobj.getInt("id"));
										pw.setUser_id(user.getSer_id());
										// Entries whose server id is already stored are skipped,
										// so logging in again adds no duplicate rows.
										if (pd.getObj(" where ser_id='"
												+ pw.getSer_id() + "'") == null) {
											pd.insert(pw);
										}
									}
								}
							}
						} catch (Exception e) {
						}
						// First login for this username inserts the row; later logins rewrite the
						// profile columns in place, with every string value escaped.
						if (ud.getObj(" where ser_id='" + escapeSql(username) + "'") == null) {
							ud.insert(user);
						} else {
							ud.update(" set age="
									+ user.getAge()
									+ ",sex="
									+ user.getSex()
									+ ",nickname='"
									+ escapeSql(user.getNickname())
									+ "',birthday='"
									+ escapeSql(user.getBirthday())
									+ "',avatar='"
									+ escapeSql(user.getAvatar())
									+ "',lastdata='"
									+ escapeSql(user.getLastdata())
									+ "',regdata='"
									+ escapeSql(user.getRegdata())
									+ "',username='" + escapeSql(user.getUsername())
									+ "' where ser_id='" + escapeSql(username) + "'");
						}
						ud.close();
						pd.close();
					}
				}
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				// The caller receives ("res", status), for example "0" after a rejection.
				call.callback("res", resStatus);
			} else {
				Toast.makeText(context, "\u8bbf\u95ee\u5f02\u5e38,\u8bf7\u7a0d\u5019\u518d\u8bd5~", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
