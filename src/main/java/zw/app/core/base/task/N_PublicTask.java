/*
 * Posts a caller-built data string to the server and reports the outcome through an optional
 * callback. Success gives "1" with the response body, and failure gives "0" with empty text.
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

// 设置点击书的次数

public class N_PublicTask {
	/**
	 * May stay unset; both outcomes check it before calling.
	 */
	public Public_Callback call;
	HttpUtils http = null;

	public N_PublicTask() {
	}

	public void setI(Public_Callback call) {
		this.call = call;
	}

	/**
	 * data is sent unchanged as the "data" query parameter, so the caller builds the whole JSON
	 * request body.
	 */
	public void setOnClickNum(Context context,String data) {
		RequestParams params = new RequestParams();
        params.addQueryStringParameter("data", data);

        http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(11000);
        http.send(HttpRequest.HttpMethod.POST, Config.SERVER_URL, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        http = null;

                        if (call != null) {
							// Appending "" passes the text null instead of a null reference when
							// the body is null.
							call.callback("1",responseInfo.result + "");
						}
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        http = null;
                        if (call != null) {
							call.callback("0","");
						}
                    }
                });


	}

}
