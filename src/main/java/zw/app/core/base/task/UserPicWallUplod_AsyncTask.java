/*
 * Uploads one image to the user's picture wall with the "upload_pic_wall" API, then saves the
 * server's reply as a new PicWall row. doInBackground sends the file at userface and keeps the raw
 * reply in resStr, and onPostExecute parses it on the UI thread. On success it inserts the row,
 * renames the local file in dataPath and reports "1" through the callback set with setI. On
 * failure it only shows the server's error_msg.
 */
package zw.app.core.base.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sina.weibo.sdk.utils.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.db.Config;
import zw.app.core.db.bean.PicWall;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.PicWallDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.FileTools;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.TimeFormat;
import zw.app.core.utils.UploadFile;
import zw.app.core.utils.callback.Public_Callback;

/**
 * UserPicWallUplod_AsyncTask 上传个人相册
 */
public class UserPicWallUplod_AsyncTask extends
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
	/**
	 * Folder that holds the local image named imgname; it is the same user/face folder the avatar
	 * upload uses.
	 */
	String dataPath = Config.SD_DIR_PATH + "user/face/";
	String user_id = "";

	public void setI(Public_Callback call) {
		this.call = call;
	}

	public UserPicWallUplod_AsyncTask(Context context, String userface,
			String imgname) {
		this.context = context;
		this.userface = userface;
		this.imgname = imgname;
		// Read once, at construction, and stored as the owner of the new PicWall row.
		this.user_id = SharePreferenceTools.getStringValue(
				Config.login_username, context);
	}

	@Override
	protected String doInBackground(Integer... params) {
		String userks = "";
		if("aibaoshuo".equals(SharePreferenceTools.getStringValue(Config.login_apitype, context))){
			userks=SharePreferenceTools.getStringValue(Config.login_username,
					context);
		}else{
		
		userks = SharePreferenceTools.getStringValue(Config.login_username,
				context);
		}
		String data = "{\"api_name\":\"upload_pic_wall\",\"username\":\""
				+ userks + "\"}";
		HashMap<String, String> map = new HashMap<String, String>();

		// The upload URL carries the JSON request in the data query parameter, and the extra form
		// map is empty.
		resStr = UploadFile.uploadFile(Config.SERVER_URL + "?data=" + data,
				this.userface, map);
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

			// An empty or non-JSON reply throws JSONException, which means no row, no toast and no
			// callback, but the dialog call still runs.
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
				// 数据库记录地址
				PicWallDao pd = new PicWallDao(context);
				PicWall pw = new PicWall();
				pw.setDate(TimeFormat.getSysDateFormat());
				pw.setImgurl(filepath);
				pw.setSer_id(sid);
				pw.setUser_id(this.user_id);
				// Inserted without first checking for an existing ser_id, unlike the picture-wall
				// sync in UserIndexAsyncTask.
				pd.insert(pw);
				pd.close();
				Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
				// The local file is renamed to the MD5 hex digest of the server filepath, so the
				// same server path always maps to the same local name.
				FileTools.renameFile(dataPath, imgname,
						MD5.hexdigest(filepath));
				// setI must have been called before a successful reply arrives.
				call.callback("", "1");
			} else {
				Toast.makeText(context, obj.getString("error_msg"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DialogUtils.centelProgressdialog();
	}

}
