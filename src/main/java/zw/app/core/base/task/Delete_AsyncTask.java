/*
 * Asks the server to delete either a book's content or an attachment on a background thread; arg
 * selects which. The result is reported through toasts and a Public_Callback. The username is read
 * from shared preferences in the constructor. onPostExecute calls call.callback("1", "") only when
 * status_code is "1", so call setI before execute. The progress dialog is closed after every
 * outcome.
 */
package zw.app.core.base.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.db.Config;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.HttpTools;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.callback.Public_Callback;

public class Delete_AsyncTask extends AsyncTask<Integer, Integer, String> {
	String resStr = "";
	private Context context;
	Public_Callback call;
	String arg = "";
	String id = "";
	String username = "";

	public Delete_AsyncTask(Context context, String arg, String id) {
		this.context = context;
		this.arg = arg;
		this.id = id;
		username = SharePreferenceTools.getStringValue(Config.login_username, context);
	}

	public void setI(Public_Callback call) {
		this.call = call;
	}

	@Override
	protected String doInBackground(Integer... params) {
		String data = "";
		// "book" sends del_content and "wall" sends del_attachment. Any other arg leaves data
		// empty, and that empty value is still posted.
		if ("book".equals(arg)) {
			data = "{\"api_name\":\"del_content\",\"username\":\"" + username +"\",\"id\":\"" + id + "\"}";
		} else if ("wall".equals(arg)) {
			// Reads the same preference key the constructor already stored in username.
			String userks = SharePreferenceTools.getStringValue(
					Config.login_username, context);
			data = "{\"api_name\":\"del_attachment\",\"username\":\"" + userks
					+ "\",\"id\":\"" + id + "\"}";
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("data", data);
		resStr = HttpTools.post(Config.SERVER_URL, map);
		return "";
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int mark = values[0];
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// An empty reply, "error", and the timeout or other-error markers all show the failure
			// toast without being parsed.
			if ("".equals(resStr) || "OTHERERROR".equals(resStr) || "TIMEOUTERROR".equals(resStr)|| "error".equals(resStr) || "OTHERERROR".equals(resStr)) {
				Toast.makeText(context, "删除失败!", Toast.LENGTH_SHORT).show();
			} else {
				JSONObject obj = new JSONObject(resStr);
				String status = obj.getString("status_code");
				// Only status "1" reaches the callback. Any other status gets the same failure
				// toast as a network error.
				if ("1".equals(status)) {
					Toast.makeText(context, "删除成功!", Toast.LENGTH_SHORT).show();
					call.callback("1", "");
				} else {
					Toast.makeText(context, "删除失败!", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This sits outside the try, so the dialog closes even when parsing throws JSONException.
		DialogUtils.centelProgressdialog();
	}
}
