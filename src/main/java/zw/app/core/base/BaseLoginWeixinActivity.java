/*
 * Sends a WeChat authorization request for the user-info scope through the shared app-wide WeChat
 * API object, or shows a toast when that object is still null.
 */
package zw.app.core.base;

import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class BaseLoginWeixinActivity extends BaseLoginQQActivity{

	/**********************请求微信授权登录，微信接口未初始化时提示************************/
	public void checkWeixin(){
		 SendAuth.Req req = new SendAuth.Req();
		 req.scope = "snsapi_userinfo";
		 req.state = "wechat_sdk_aibaoshuo";
		 if(MyAppCore.wxapi!=null)MyAppCore.wxapi.sendReq(req);
		 else Toast.makeText(context, "微信接口未初始化成功,请稍候再试~", Toast.LENGTH_SHORT).show();
	}
}
