/*
 * Fetches the logged-in user's "my_works" list with xUtils, mirrors each entry into the ReadBook
 * table and signals the result through the Public_Callback set with setI. getHttp sends the POST,
 * and both its success and failure handlers route into setRes. With first set, rows that match ks
 * and have a non-zero ser_id are marked flg_4=1. The loop then writes each returned item back with
 * flg_4=0, so matching rows missing from this response stay marked. Thumbnail name and folder are
 * only taken from paths that contain "uploadfile".
 */
package zw.app.core.base.task;

import android.content.Context;
import android.widget.Toast;
import android.widget.ViewFlipper;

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

import zw.app.core.base.adapter.N_Index_Grid_Adapter;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.callback.Public_Callback;

/**
 * UserWorksAsyncTask MyWorks
 */
public class UserWorksAsyncTask {
	private Context context;
	Public_Callback call;
	String resStr = "";
	/**
	 * Raw SQL condition placed after "where" in the flg_4 reset; it must stand alone as a boolean
	 * expression.
	 */
	String ks = "";
	/**
	 * Non-null only while a request is in flight.
	 */
	HttpUtils http = null;
	N_Index_Grid_Adapter mvp;
	ViewFlipper viewFlipper;
	boolean first;

	public UserWorksAsyncTask(Context context, boolean first, String ks) {
		this.context = context;
		this.first = first;
		this.ks = ks;
	}

	public void setI(Public_Callback call) {
		this.call = call;
	}

	/**
	 * Doubles each single quote for use inside a quoted SQL literal, e.g. it's becomes it''s; a
	 * null value becomes the text "null".
	 */
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	public void getHttp() {
		String userks = SharePreferenceTools.getStringValue(Config.login_username,
				context);
		// The request names the user from preferences, and the JSON is sent as the data query
		// parameter.
		String data = "{\"api_name\":\"my_works\",\"username\":\"" + userks
				+ "\"}";

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", data);
		http = new HttpUtils();
		// 15 * 1000 ms gives a 15-second cache expiry for this HttpUtils instance.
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
						http = null;
						setRes();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure is mapped to an empty reply, so setRes shows the network toast
						// and calls back with "".
						resStr = "";
						http = null;
						setRes();
					}

				});
	}

	public void setRes() {

		try {
			// Callback outcomes are "" for a network error, "1" only when content has at least one
			// item, and "0" for any other status_code. An empty content array with status "1"
			// produces no callback at all.
			if ("".equals(resStr) || "TIMEOUTERROR".equals(resStr)
					|| "OTHERERROR".equals(resStr)) {
				resStr = "";
				Toast.makeText(context, "您的网络异常,请稍候再试~",
						Toast.LENGTH_SHORT).show();
				call.callback("", "");
			} else {
				JSONObject obj = new JSONObject(resStr);
				String resStatus = obj.getString("status_code");
				// 拿到对象 对象的拿到相应的key的值啊
				if ("1".equals(resStatus)) {
					JSONArray comm = obj.getJSONArray("content");
					// 这里需要记录在数据库
					if (comm != null && comm.length() > 0) {
						ReadBook m;
						JSONObject temp_obj;
						ReadBookDao db_book = new ReadBookDao(context);
						// Runs once, before the loop, so the per-item flg_4=0 writes override it
						// for every item present in the response.
						if (first)
							db_book.update(" set flg_4=1 where  " + ks
									+ " and ser_id!=0");
						List<ReadBook> griddata = new ArrayList<ReadBook>();
						for (int i = 0; i < comm.length(); i++) {
							temp_obj = comm.getJSONObject(i);
							m = new ReadBook();
							m.setTitle(temp_obj.getString("title"));
							m.setSer_id(temp_obj.getInt("id"));
							m.setType(temp_obj.getInt("is_type"));
							m.setCls_id(temp_obj.getInt("catid"));
							m.setUser_id(temp_obj.getString("username"));
							String updatetime = temp_obj
									.getString("inputtime");
							// inputtime is expected as "yyyy-MM-dd HH:mm:ss", and fixed offsets
							// build order_date "yyyyMMdd" and order_time "HHmmss". Under 19
							// characters it throws StringIndexOutOfBoundsException, which the
							// JSONException handler does not catch.
							String order_data = updatetime.substring(0, 4)
									+ updatetime.substring(5, 7)
									+ updatetime.substring(8, 10);
							String order_time = updatetime.substring(11, 13)
									+ updatetime.substring(14, 16)
									+ updatetime.substring(17, 19);

							m.setDate(updatetime);
							m.setOrder_date(order_data);
							m.setOrder_time(order_time);
							griddata.add(m);
							String webPaht = temp_obj.getString("thumb");
							String thumbName = "";
							String thumbDri = "";
							// The "uploadfile" check keeps indexOf from returning -1 before
							// substring runs. For example, "img/uploadfile/ab/cd.jpg" gives
							// thumbName "cd.jpg" and thumbDri "uploadfile/ab", while any other
							// path leaves both empty and the thumb unset.
							if (!"".equals(webPaht)
									&& webPaht.indexOf("uploadfile") != -1) {
								m.setThumb(webPaht);
								thumbName = webPaht
										.substring(
												webPaht.lastIndexOf("/") + 1,
												webPaht.length());
								m.setThumb_img(thumbName);
								thumbDri = webPaht.substring(
										webPaht.indexOf("uploadfile"),
										webPaht.lastIndexOf("/"));
								m.setThumb_imgdri(thumbDri);
							}
							m.setFlg_4(0);
							// Rows are matched by server id: new ids are inserted, and existing
							// rows keep their _id and get thumb, class, user and time columns
							// rewritten. The update writes webPaht to thumb even when the check
							// above skipped it.
							ReadBook tempb = db_book.getObj(" where ser_id="
									+ m.getSer_id());
							if (tempb == null) {
								db_book.insert(m);
							} else {
								db_book.update(" set flg_4=0,thumb='" + escapeSql(webPaht)
										+ "',thumb_img='" + escapeSql(thumbName)
										+ "',thumb_imgdri='" + escapeSql(thumbDri)
										+ "',classid=" + m.getCls_id()
										+ ",user='" + escapeSql(m.getUser_id())
										+ "',datetime='" + escapeSql(updatetime)
										+ "',order_date='" + escapeSql(order_data)
										+ "',order_time='" + escapeSql(order_time)
										+ "' where _id=" + tempb.get_id());
							}
						}
						db_book.close();
						call.callback("", "1");
					}
				} else {
					call.callback("", "0");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after normal completion and after a JSONException.
		DialogUtils.centelProgressdialog();
	}
}
