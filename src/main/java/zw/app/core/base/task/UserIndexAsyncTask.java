/*
 * Downloads the logged-in user's profile with the "my_index" API on a background thread. On the UI
 * thread it then writes the profile into the Users table and the picture wall into the PicWall
 * table. doInBackground only stores the raw reply in resStr, and onPostExecute parses it, so
 * resStr is the state the two phases share. Results reach the caller through the Public_Callback
 * set with setI: "0" in the first argument for a network error and "1" after a successful save.
 */
package zw.app.core.base.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.db.Config;
import zw.app.core.db.bean.PicWall;
import zw.app.core.db.bean.Users;
import zw.app.core.db.dao.PicWallDao;
import zw.app.core.db.dao.UsersDao;
import zw.app.core.utils.HttpTools;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.TimeFormat;
import zw.app.core.utils.callback.Public_Callback;

/**
 * UserIndexAsyncTask 获取个人资料
 */
public class UserIndexAsyncTask extends AsyncTask<Integer, Integer, String> {
	public Public_Callback call;
	String resStr = "";
	private Context context;
	/**
	 * Used only as the ser_id stored on the Users row and as the key for finding an existing row;
	 * the request itself names the user from preferences.
	 */
	String userid = "";

	String username = "";

	public UserIndexAsyncTask(Context context, String userid, String username) {
		this.context = context;
		this.userid = userid;
		this.username = username;
	}

	public void setI(Public_Callback call) {
		this.call = call;
	}

	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	protected String doInBackground(Integer... params) {

		String userks = SharePreferenceTools.getStringValue(Config.login_username,
				context);
		String data = "{\"api_name\":\"my_index\",\"username\":\"" + userks
				+ "\"}";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("data", data);
		// HttpTools.post runs on the background thread; its result is kept in resStr for
		// onPostExecute, and the returned "" is ignored.
		resStr = HttpTools.post(Config.SERVER_URL, map);
		return "";
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int value = values[0];

	}

	@Override
	protected void onPostExecute(String result) {
		// A status_code other than "1" produces no callback, and a JSONException such as a missing
		// key is printed and also skips the callback.
		try {
			if ("".equals(resStr) || "TIMEOUTERROR".equals(resStr)
					|| "OTHERERROR".equals(resStr)) {
				call.callback("0", "");
			} else {

				JSONObject obj = new JSONObject(resStr);
				String resStatus = obj.getString("status_code");
				// 拿到对象 对象的拿到相应的key的值啊
				if ("1".equals(resStatus)) {
					// 这里需要记录在数据库
					UsersDao ud = new UsersDao(context);
					PicWallDao pd = new PicWallDao(context);
					Users u = new Users();
					u.setAge(obj.getInt("age"));
					u.setAvatar(obj.getString("avatar"));
					u.setDigg(obj.getInt("digg"));
					u.setFlower(obj.getInt("flower"));
					u.setProduction(obj.getInt("production"));
					// Nickname is read from the response only for the "aibaoshuo" login type, and
					// the update below writes it only in that branch. Username keys the update and
					// the picture wall for every login type.
					u.setUsername(obj.getString("username"));
					if("aibaoshuo".equals(SharePreferenceTools.getStringValue(Config.login_apitype, context))){
					u.setNickname(obj.getString("nickname"));
					}
					u.setWorknum(obj.getInt("work"));
					u.setSer_id(userid);
					u.setBirthday(obj.getString("birthday"));
					u.setSex(obj.getInt("sex"));
					// getJSONArray throws JSONException when pic_wall is absent, so such a profile
					// saves nothing, not even the Users row.
					JSONArray picArr = obj.getJSONArray("pic_wall");
					if (picArr != null) {
						JSONObject picobj;
						JSONArray pic = obj.getJSONArray("pic_wall");
						if (pic != null) {
							for (int i = 0; i < pic.length(); i++) {
								picobj = pic.getJSONObject(i);
								PicWall pw = new PicWall();
								pw.setDate(TimeFormat.getSysDateFormat());
								pw.setImgurl(picobj.getString("filepath"));
								pw.setSer_id(picobj.getInt("id"));
								pw.setUser_id(u.getUsername());
								// 查询是否已有这张图片
								if (pd.getObj(" where ser_id='"
										+ pw.getSer_id() + "'") == null) {
									pd.insert(pw);
								} else {
									pd.update(" set  imgurl='" + escapeSql(pw.getImgurl())
											+ "',user_id='" + escapeSql(pw.getUser_id())
											+ "'   where ser_id=" + pw.getSer_id());
								}
							}
						}
					}
					// The Users row is looked up by ser_id but updated by username, so an existing
					// row is only changed if its username matches the one in the response.
					if (ud.getObj(" where ser_id='" + escapeSql(u.getSer_id()) + "'") == null) {
						ud.insert(u);
					} else {if("aibaoshuo".equals(SharePreferenceTools.getStringValue(Config.login_apitype, context))){
						ud.update(" set sex=" + u.getSex()
								+ ",birthday='" + escapeSql(u.getBirthday())
								+ "',nickname='" + escapeSql(u.getNickname()) + "',age="
								+ u.getAge() + ",avatar='" + escapeSql(u.getAvatar())
								+ "',digg=" + u.getDigg() + ",flower="
								+ u.getFlower() + ",production="
								+ u.getProduction() + ",username='"
								+ escapeSql(u.getUsername()) + "',worknum="
								+ u.getWorknum() + " where username='"
								+ escapeSql(u.getUsername()) + "'");
					}else{ud.update(" set sex=" + u.getSex()
							+ ",birthday='" + escapeSql(u.getBirthday())
							+ "', age=" + u.getAge() + ",avatar='"
							+ escapeSql(u.getAvatar()) + "',digg=" + u.getDigg()
							+ ",flower=" + u.getFlower() + ",production="
							+ u.getProduction() + ", worknum="
							+ u.getWorknum() + " where username='"
							+ escapeSql(u.getUsername()) + "'");
					}
						}
					// The DAOs are closed only on this success path.
					ud.close();
					pd.close();

					call.callback("1", "");

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
