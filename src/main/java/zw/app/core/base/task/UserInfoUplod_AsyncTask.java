/*
 * Uploads a local avatar image with the "upload_avatar" API and records the returned server path
 * in the Users table. doInBackground sends the file named by userface and stores the raw reply in
 * resStr, and onPostExecute parses it on the UI thread. On success, the local file in dataPath is
 * renamed to the server's file name and the avatar column is updated. On failure, the local file
 * is deleted and the server's error_msg is shown. The callback set with setI is never invoked
 * here.
 */
package zw.app.core.base.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.UsersDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.FileTools;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.UploadFile;
import zw.app.core.utils.callback.Public_Callback;

/**
 * UserInfoUplod_AsyncTask 上传头像
 */
public class UserInfoUplod_AsyncTask extends
		AsyncTask<Integer, Integer, String> {
	private Context context;
	public Public_Callback call;
	String resStr = "";
	ReadBook book;
	List<ReadBookImg> imgList;
	List<String> tempList = new ArrayList<String>();
	String firstName = "";
	String filesStr = "";
	int currIndex = 0;
	String userface = "";
	String imgname = "";
	String username = "";
	String dataPath = "";

	public void setI(Public_Callback call) {
		this.call = call;
	}

	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * dataPath is SD_DIR_PATH + "user/face/", where User_Info saves the cropped avatar. imgname
	 * names the local file in that folder, and userface is the full path of the file that gets
	 * uploaded.
	 */
	public UserInfoUplod_AsyncTask(Context context, String userface,
			String imgname) {
		dataPath = Config.SD_DIR_PATH + "user/face/";
		this.context = context;
		this.userface = userface;
		this.imgname = imgname;
		this.username = SharePreferenceTools.getStringValue(
				Config.login_username, context);
	}

	@Override
	protected String doInBackground(Integer... params) {
		String userks = "";
		// Both branches read Config.login_username, so userks is the same for every login type.
		if("aibaoshuo".equals(SharePreferenceTools.getStringValue(Config.login_apitype, context))){
			userks=SharePreferenceTools.getStringValue(Config.login_username,
					context);
		}else{
		userks = SharePreferenceTools.getStringValue(Config.login_username,
				context);
		}
		String data = "{\"api_name\":\"upload_avatar\",\"username\":\""
				+ userks + "\"}";
		HashMap<String, String> map = new HashMap<String, String>();

		// The JSON request is appended to the URL as the data query parameter as it is, and the
		// map sent along with the file is empty.
		resStr = UploadFile.uploadFile(Config.SERVER_URL + "?data=" + data,
				userface, map);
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
		try {

			// An empty or non-JSON reply throws JSONException here, which skips the rename, the
			// update and the toast but still reaches the dialog call below.
			JSONObject obj = new JSONObject(resStr);
			String resStatus = obj.getString("status_code");
			// 拿到对象 对象的拿到相应的key的值啊
			if ("1".equals(resStatus)) {
				// 图片地址
				JSONObject comm = obj.getJSONObject("content");
				int sid = comm.getInt("aid");
				String filepath = comm.getString("filepath");
				// 获取服务器端的图片名称
				String ser_filename = filepath.substring(
						filepath.lastIndexOf("/") + 1, filepath.length());
				int isimage = comm.getInt("isimage");
				String filename = comm.getString("filename");
				// 重命名
				FileTools.renameFile(dataPath, imgname, ser_filename);
				// 更新
				UsersDao ud = new UsersDao(context);
				// The row is chosen by the username read in the constructor, not by userks.
				ud.update(" set avatar='" + escapeSql(filepath) + "'  where username='"
						+ escapeSql(username) + "'");
				ud.close();
				Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
			} else {
				// On a rejected upload, the local file is removed before the error message is
				// shown.
				File f = new File(userface);// file是绝对路径啊
				if (f.exists()) {
					f.delete(); // 删除操作
				}
				Toast.makeText(context, obj.getString("error_msg"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DialogUtils.centelProgressdialog();
	}

}
