/*
 * Stand-in for the WeChat SDK's WXAPIFactory: a WeChat connection that reaches no WeChat. sendReq() answers as
 * WeChat does, by starting the app's <package>.wxapi.WXEntryActivity with the answer in the intent: a sign-in
 * (SendAuth.Req) gets ERR_OK with the fixed code wx_local_code_0001, a share gets ERR_OK. handleIntent() hands such
 * an answer to the handler (SendAuth.Resp for a sign-in) and returns false for any other intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	private static final String TYPE = "_wxapi_stub_type";
	private static final String ERR_CODE = "_wxapi_stub_errcode";
	private static final String CODE = "_wxapi_stub_code";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(TYPE, req.getType());
				intent.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
				if (req instanceof SendAuth.Req) {
					intent.putExtra(CODE, "wx_local_code_0001");
				}
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(TYPE)) {
					return false;
				}
				BaseResp resp;
				if (intent.hasExtra(CODE)) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra(CODE);
					resp = auth;
				} else {
					resp = new BaseResp() {
					};
				}
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
