/*
 * Posts a check_version request to the configured server through xUtils and passes the raw reply
 * to a Public_Callback. Call setI before getHttp, because both outcomes call call.callback. The
 * callback gets the reply body on success and an empty string on failure, so an empty second
 * argument means there is no usable answer.
 */
package zw.app.core.base.task;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import zw.app.core.db.Config;
import zw.app.core.utils.callback.Public_Callback;

public class AppUpdateAsyncTask {
	String resStr = "";
	private Context context;
	public Public_Callback call;

	public AppUpdateAsyncTask(Context context) {
		this.context = context;
	}

	public void setI(Public_Callback call) {
		this.call = call;
	}

	public void getHttp(String s) {
		String data = "{\"api_name\":\"check_version\"}";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", data);
		HttpUtils http = new HttpUtils();
		// The cached response for this request expires after 11 seconds (the value is in
		// milliseconds), so a repeat within that window may be answered from the xUtils cache.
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

						resStr = responseInfo.result;
						call.callback("", resStr);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						resStr = "";
						call.callback("", resStr);
					}
				});
	}
}
