/*
 * Starts a WeChat authorization request through the app-wide API object, showing a toast instead
 * when that object is still null.
 */
package zw.app.core.base;

import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class BaseFramentLoginWeixinActivity extends BaseFramenLoginQQActivity {
	public void checkWeixin(){
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_aibaoshuo";
		if (MyAppCore.wxapi != null) {
			MyAppCore.wxapi.sendReq(req);
		}else{
			Toast.makeText(activity, "微信接口未初始化成功,请稍候再试~", Toast.LENGTH_SHORT).show();
		}
	}
}
