/*
 * Downloads the category list through xUtils and merges it into the local ClassType table: unknown
 * server ids are inserted, and known ones get their name and image updated. Call setI before
 * getHttps, because a successful non-empty reply calls call.callback("", "") once the table is
 * written. The progress dialog is closed on both the success and failure paths, and a failed
 * request also shows a toast.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.db.Config;
import zw.app.core.db.bean.ClassType;
import zw.app.core.db.dao.ClassTypeDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.callback.Public_Callback;

public class CreateBook_ClassTypeAsyncTask {
	String resStr = "";
	String[] class_Arr;
	private Context context;
	Public_Callback call;
	/**
	 * Holds the in-flight HttpUtils. Both completion callbacks set it back to null.
	 */
	HttpUtils http = null;

	public CreateBook_ClassTypeAsyncTask(Context context, String[] class_Arr) {
		this.context = context;
		this.class_Arr = class_Arr;
	}

	public void setI(Public_Callback call) {
		this.call = call;
	}

	/**
	 * The DAO and the toast use this parameter rather than the field. It is final so the anonymous
	 * callback can capture it.
	 */
	public void getHttps(final Context context) {
		String data = "{\"api_name\":\"category\"}";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", data);
		http = new HttpUtils();
		// The cached response expires after 11 seconds (the value is in milliseconds).
		http.configCurrentHttpCacheExpiry(11 * 1000);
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
							JSONObject obj = new JSONObject(resStr);
							String resStatus = obj.getString("status_code");
							// A status other than "1" writes nothing, skips the callback and shows
							// no toast. Only the dialog is closed below.
							if ("1".equals(resStatus)) {
								JSONArray objclass = obj
										.getJSONArray("content");
								// An empty content array writes nothing and skips the callback.
								if (objclass != null && objclass.length() > 0) {
									List<ClassType> griddata = new ArrayList<ClassType>();
									ClassTypeDao cd = new ClassTypeDao(context);
									for (int i = 0; i < objclass.length(); i++) {
										JSONObject temp_obj = objclass.getJSONObject(i);
										ClassType m = new ClassType();
										m.setClassname(temp_obj
												.getString("catname"));
										m.setImages(temp_obj.getString("image"));
										m.setSer_id(temp_obj.getInt("catid"));
										griddata.add(m);
										// getObj returns null when no row has this ser_id. For
										// example, catid 7 that is not yet stored is inserted; if
										// it is stored, only its classname and images are updated.
										if (cd.getObj(" where ser_id="
												+ m.getSer_id()) == null) {
											cd.insert(m);
										} else {
											cd.update(" set classname="
													+ DatabaseUtils.sqlEscapeString(m.getClassname())
													+ ",images="
													+ DatabaseUtils.sqlEscapeString(m.getImages())
													+ " where ser_id="
													+ m.getSer_id());
										}
									}
									cd.close();
									// Called once, after every category is written and the DAO is
									// closed.
									call.callback("", "");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after parsing, even after a JSONException. onFailure closes the
						// dialog too.
						DialogUtils.centelProgressdialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						http = null;
						DialogUtils.centelProgressdialog();
						Toast.makeText(context, "分类获取异常,请稍候在试!", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
}
