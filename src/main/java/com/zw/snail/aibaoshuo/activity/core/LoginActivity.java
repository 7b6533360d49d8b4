/*
 * Shows the login screen and sends each tapped button to a sign-in route. The routes are the
 * inherited Weixin check, QQ through a Tencent instance created on first use, Weibo through an SSO
 * handler, and an inline account-login window anchored on the local row. onActivityResult closes
 * the screen once Config reports a logged-in user, then forwards the result to the SSO handler so
 * the Weibo flow can finish. onResume closes the screen when the shared Bimp.callPage value is
 * "weixin_login", clearing it first so a later resume does not close again.
 */
package com.zw.snail.aibaoshuo.activity.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.zw.snail.aibaoshuo.activity.R;

import zw.app.core.base.BaseLoginSinaActivity;
import zw.app.core.base.BaseLoginWeixinActivity;
import zw.app.core.base.custom.UserLoginViewWindows;
import zw.app.core.db.Config;
import zw.app.core.utils.create.Bimp;

public class LoginActivity extends BaseLoginWeixinActivity implements View.OnClickListener {

	Button back, ipconfig,reg_btn;
	ImageButton weixin, qq, sina;
	UserLoginViewWindows loginWindow;
	LinearLayout local;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_login);
		// context is an inherited field. It must be set before initUI and any click, because the
		// toasts and the login window read it.
		context = this;
		initUI();
		init();
	}

	public void initUI() {
		reg_btn = (Button) findViewById(R.id.reg_tv);
		back = (Button) findViewById(R.id.top_left);
		ipconfig = (Button) findViewById(R.id.sys_ip_config);
		weixin = (ImageButton) findViewById(R.id.login_weixin);
		qq = (ImageButton) findViewById(R.id.login_qq);
		sina = (ImageButton) findViewById(R.id.login_weibo);
		local = (LinearLayout) findViewById(R.id.local_lay);

		// Only these five views are registered with this listener here.
		weixin.setOnClickListener(this);
		qq.setOnClickListener(this);
		sina.setOnClickListener(this);
		local.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	public void init() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.api_friend:
			Toast.makeText(context, "暂未开通~", Toast.LENGTH_SHORT).show();
			break;
		case R.id.api_tencent:
			Toast.makeText(context, "暂未开通~", Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.login_weixin:
			checkWeixin();
			break;
		case R.id.login_qq:
			// mTencent is inherited and is built only on the first QQ tap, then reused by later
			// taps.
			if (mTencent == null) {
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
						LoginActivity.this);
			}
			onClickQQLogin();
			break;
		case R.id.login_weibo:
			// A fresh AuthInfo and SsoHandler are built on every Weibo tap, replacing the earlier
			// handler. mSsoHandler keeps the latest one so onActivityResult can pass the result to
			// it.
			mAuthInfo = new AuthInfo(
					LoginActivity.this,
					"YOUR_WEIBO_APP_KEY",
					"https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
							+ "follow_app_official_microblog,"
							+ "invitation_write");
			mSsoHandler = new SsoHandler(
					LoginActivity.this, mAuthInfo);
			mSsoHandler.authorize(new BaseLoginSinaActivity.AuthListener());

			break;
		case R.id.local_lay:
			// Each tap builds a new login window on the local row and replaces the reference held
			// in loginWindow.
			loginWindow = new UserLoginViewWindows(context, LoginActivity.this,
					local);
			break;
		case R.id.reg_tv:
			//注册
			Intent intent=new Intent(context,RegeditActivity.class);
			// Request code 500 is not checked on return, so any result goes on to the logged-in
			// check in onActivityResult.
			startActivityForResult(intent,500);

			break;
		}
	}


	protected void onActivityResult(int requestCode, int resultCode,
                                    android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册后已自动登录则关闭
		if (Config.userIsLogin(context)) finish();
		// 实现SSO授权必须实现onActivityResult
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!"".equals(Bimp.callPage)) {
			if ("weixin_login".equals(Bimp.callPage)) {
				Bimp.callPage = "";
				finish();
			}
		}

		// The page name passed to onPageStart here must match the one passed to onPageEnd in
		// onPause, so Umeng can pair the two calls.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The logout broadcast goes out only if Config still reports a logged-in user when the
		// screen is destroyed. Receivers must listen for the same action string.
		if (Config.userIsLogin(context)) {
			Intent intent = new Intent();
			intent.setAction("com.guangchang.my");//action与接收器相同
			intent.putExtra("arg",
					"logout");
			sendBroadcast(intent);
		}
	}


}
