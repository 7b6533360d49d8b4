/*
 * Fetches the category list through xUtils, merges it into the ClassType table and then signals a
 * ClassTypeCallBack. Both xUtils callbacks lead into setRes: success stores the reply body in
 * resStr and failure stores an empty string. setRes closes the progress dialog, shows a toast on
 * network or status failure, and clears resStr on every path that does not throw. Call setI before
 * getHttp, because a successful non-empty list calls call.setRes(null).
 */
package zw.app.core.base.task;

import android.content.Context;
import android.database.DatabaseUtils;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.base.adapter.ClassType_Grid_Adapter;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ClassType;
import zw.app.core.db.dao.ClassTypeDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.callback.ClassTypeCallBack;

public class N_ClassTypeAsyncTask {
	String resStr = "";
	private Context context;
	public ClassTypeCallBack call;
	ClassType_Grid_Adapter mvp;
	/**
	 * Non-null only while a request is in flight. Both completion callbacks reset it.
	 */
	HttpUtils http = null;

	public N_ClassTypeAsyncTask(Context context, ClassType_Grid_Adapter mvp) {
		this.context = context;
		this.mvp = mvp;
	}

	public void setI(ClassTypeCallBack c) {
		this.call = c;
	}

	public void getHttp() {
		String data = "{\"api_name\":\"category\"}";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", data);
		http = new HttpUtils();
        // The cached response for this request expires after 15 seconds (the value is in
        // milliseconds).
        http.configCurrentHttpCacheExpiry(15 * 1000);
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
						resStr = responseInfo.result;
						setRes();
						http = null;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						resStr = "";
						setRes();
						http = null;
					}
				});
	}

	/**
	 * Takes its input only from resStr, which the xUtils callbacks fill, and runs on whichever
	 * thread delivers those callbacks.
	 */
	public void setRes() {
		DialogUtils.centelProgressdialog();
		try {
			if ("".equals(resStr) || "TIMEOUTERROR".equals(resStr)
					|| "OTHERERROR".equals(resStr)) {
				Toast.makeText(context, "您的网络异常,请稍候再试~",
						Toast.LENGTH_SHORT).show();
				// Clearing resStr here means a later direct call to setRes also takes this
				// network-error branch.
				resStr = "";
			} else {
				JSONObject obj = new JSONObject(resStr);
				String resStatus = obj.getString("status_code");
				if ("1".equals(resStatus)) {
					JSONArray objclass = obj.getJSONArray("content");
					if (objclass != null && objclass.length() > 0) {
						ClassTypeDao cd = new ClassTypeDao(context);
						for (int i = 0; i < objclass.length(); i++) {
							JSONObject temp_obj = objclass.getJSONObject(i);
							ClassType m = new ClassType();
							m.setClassname(temp_obj.getString("catname"));
							m.setImages(temp_obj.getString("image"));
							m.setSer_id(temp_obj.getInt("catid"));
							// Each catid is inserted if it is new. If it is already stored, only
							// its classname and images are updated.
							if (cd.getObj(" where ser_id=" + m.getSer_id()) == null) {
								cd.insert(m);
							} else {
								cd.update(" set classname=" + DatabaseUtils.sqlEscapeString(m.getClassname())
										+ ",images=" + DatabaseUtils.sqlEscapeString(m.getImages())
										+ " where ser_id=" + m.getSer_id());
							}
						}
						cd.close();
						// The callback gets null rather than a list. It fires only when at least
						// one category was written.
						call.setRes(null);
					}
					// Cleared after any status-1 reply. If the content array was empty, no rows
					// are written and no callback fires.
					resStr = "";
				} else {
					Toast.makeText(context, "内容获取失败,请稍候再试~",
							Toast.LENGTH_SHORT).show();
					resStr = "";
				}
			}
		} catch (JSONException e) {
			// A parse error leaves the bad reply in resStr and shows no toast. The dialog was
			// already closed at the top of setRes.
			e.printStackTrace();
		}
	}
}
