/*
 * Fetches the logged-in user's "my_make" list from the server, stores each item in the ReadBook
 * table, and reports the outcome through a Public_Callback. The caller sets the callback with setI
 * and then calls getHttp. The xUtils request calls setRes from both its success and failure
 * handlers, so setRes is the one place where results are handled. When first is set, rows that
 * match ks and have a non-zero ser_id are marked flg_4=1. The items in the response are then
 * written back with flg_4=0, so matching rows absent from this response stay marked.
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
 * UserCreateAsyncTask 加载创作列表
 */
public class UserCreateAsyncTask {
	private Context context;
	Public_Callback call;
	String resStr = "";
	/**
	 * SQL condition text placed directly after "where" in the flg_4 reset, so it must be a
	 * complete boolean expression on its own.
	 */
	String ks = "";
	/**
	 * Holds the request while it is in flight; both callbacks set it back to null.
	 */
	HttpUtils http = null;
	N_Index_Grid_Adapter mvp;
	ViewFlipper viewFlipper;
	/**
	 * When true, setRes marks existing matching rows with flg_4=1 before it writes the new list.
	 */
	boolean first;

	public UserCreateAsyncTask(Context context, boolean first, String ks) {
		this.context = context;
		this.first = first;
		this.ks = ks;
	}

	public void setI(Public_Callback call) {
		this.call = call;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's
	 * becomes it''s; String.valueOf turns null into the text "null" instead of throwing.
	 */
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	public void getHttp() {
		String userks = SharePreferenceTools.getStringValue(Config.login_username,
				context);
		// The JSON request text is sent as the data query parameter of a POST, naming the user
		// stored in preferences.
		String data = "{\"api_name\":\"my_make\",\"username\":\""
				+ userks + "\"}";

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", data);
		http = new HttpUtils();
		// Sets the cache expiry of this HttpUtils instance to 15 seconds (15 * 1000 ms).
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
						// A failed request is mapped to an empty reply so that setRes takes its
						// network-error branch.
						resStr = "";
						http = null;
						setRes();
					}

				});
	}

	public void setRes() {

		// setI must have been called first. Every branch that finishes normally calls back with ""
		// for a network error, "1" when status_code is "1" (even if content is empty) and "0" for
		// any other status.
		try {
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
						for (int i = 0; i < comm.length(); i++) {
							temp_obj = comm.getJSONObject(i);
							m = new ReadBook();
							m.setTitle(temp_obj.getString("title"));
							m.setThumb(temp_obj.getString("thumb"));
							m.setSer_id(temp_obj.getInt("id"));
							m.setType(temp_obj.getInt("is_type"));
							m.setCls_id(temp_obj.getInt("catid"));
							m.setUser_id(temp_obj.getString("username"));
							String updatetime = temp_obj
									.getString("inputtime");
							// inputtime is read as "yyyy-MM-dd HH:mm:ss" at fixed offsets, giving
							// order_date "yyyyMMdd" and order_time "HHmmss". A value shorter than
							// 19 characters throws StringIndexOutOfBoundsException, which the
							// JSONException catch does not handle.
							String order_data = updatetime.substring(0, 4)
									+ updatetime.substring(5, 7)
									+ updatetime.substring(8, 10);
							String order_time = updatetime.substring(11, 13)
									+ updatetime.substring(14, 16)
									+ updatetime.substring(17, 19);

							m.setDate(updatetime);
							m.setOrder_date(order_data);
							m.setOrder_time(order_time);
							String webPaht = temp_obj.getString("thumb");
							String thumbName = "";
							String thumbDri = "";
							if (!"".equals(webPaht)) {
								// For a thumb like "img/uploadfile/ab/cd.jpg", thumbName is
								// "cd.jpg" and thumbDri is "uploadfile/ab". A non-empty thumb
								// without "uploadfile" makes indexOf return -1, and substring then
								// throws.
								thumbName = webPaht
										.substring(
												webPaht.lastIndexOf("/") + 1,
												webPaht.length());
								thumbDri = webPaht.substring(
										webPaht.indexOf("uploadfile"),
										webPaht.lastIndexOf("/"));
								m.setThumb_img(thumbName);
								m.setThumb_imgdri(thumbDri);
							}
							m.setFlg_4(0);
							// Rows are matched by server id. A new ser_id is inserted whole. An
							// existing row keeps its _id and has its thumb, class, user and time
							// columns rewritten with flg_4=0; its title and type are left
							// unchanged.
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
					}
					call.callback("", "1");
				} else {
					call.callback("", "0");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Placed after the try block, so it runs on normal completion and after a JSONException,
		// but not when any other exception escapes.
		DialogUtils.centelProgressdialog();
	}
}
