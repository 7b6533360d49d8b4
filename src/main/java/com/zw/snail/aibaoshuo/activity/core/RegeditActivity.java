/*
 * Collects a mobile number, a password and a four-digit code, then registers the user and logs
 * them in. The code button checks the number and password, then sleeps two seconds on a background
 * thread and posts to the handler. On the main thread, the handler generates the code, fills the
 * code field and locks it. Submit checks that the typed code matches the stored one, then opens a
 * profile popup. The popup callback starts registration, and a result of "1" chains into
 * autoLogin, which records the login type and closes the screen.
 */
package com.zw.snail.aibaoshuo.activity.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zw.snail.aibaoshuo.activity.R;
import com.zw.snail.aibaoshuo.activity.SysAboutActivity;

import java.util.Random;

import zw.app.core.base.BaseActivity;
import zw.app.core.base.custom.SysRegisterPopupWindows;
import zw.app.core.base.task.SysLoginAsyncTask;
import zw.app.core.base.task.SysRegeditAsyncTask;
import zw.app.core.db.Config;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.Tools;
import zw.app.core.utils.callback.Public_Callback;

public class RegeditActivity extends BaseActivity implements View.OnClickListener {
	EditText userEdit, passEdit, CheckEdit;
	Button sub, getcheck;
	Context context;
	TextView server;
	SysRegisterPopupWindows sysReg;

	/**
	 * These values persist across steps, and the popup callback overwrites the profile fields. A
	 * second popup is therefore seeded with the answers from the first.
	 */
	String username = "";
	String password = "";
	String checkoass = "";
	String nickname = "";
	String birthday = "";
	String sex = "";
	/**
	 * Stays empty until the handler runs. A submit before any code request fails the earlier
	 * empty-field check, since the code field is also empty.
	 */
	String chenknum = "";
	String resJson = "";
	int year, month;
	int day = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_register);
		context = this;
		initUI();
		init();
	}

	public void initUI() {

		initHead(1, 0);
		top_title.setText("用户注册");
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		userEdit = (EditText) findViewById(R.id.et_username);
		passEdit = (EditText) findViewById(R.id.et_pass);
		CheckEdit = (EditText) findViewById(R.id.et_truepass);
		sub = (Button) findViewById(R.id.reg_btn);
		sub.setOnClickListener(this);
		getcheck = (Button) findViewById(R.id.getcheck_btn);
		getcheck.setOnClickListener(this);
		server = (TextView) findViewById(R.id.tv_sys_Server);
		server.setOnClickListener(this);

		// The number is capped at 11 characters and the password at 12. The 6-character minimum is
		// checked in code, both on submit and on a code request.
		userEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		passEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
	}

	public void init() {

	}

	//登陆或注册成功后，自动登陆
	public void userLogin() {
		// Checks run in this order: any empty field, code mismatch, number format, password
		// length. The first failure shows a toast and returns before any popup or task starts.
		username = userEdit.getText().toString();
		password = passEdit.getText().toString();
		checkoass = CheckEdit.getText().toString();
		if("".equals(username)||"".equals(password)||"".equals(checkoass)){
			Toast.makeText(context, "请输入完整信息!", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!chenknum.equals(checkoass)){
			Toast.makeText(context, "验证码不正确,请重新输入!", Toast.LENGTH_SHORT)
					.show();
			return ;
		}
		if (Tools.isMobileNO(username)) {
			if(password.length()<6){
				Toast.makeText(context, "请输入至少6位密码!", Toast.LENGTH_SHORT)
				.show();
				return ;
			}
		} else {
			Toast.makeText(context, "手机号码输入不正确,请重新输入!", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// The popup receives the number field and the current profile values. Nothing is sent
		// until its callback fires.
		sysReg = new SysRegisterPopupWindows(context, userEdit, nickname,
				birthday, sex, year, month, day);
		sysReg.setI(new Public_Callback() {
			@Override
			public void callback(String str, String res) {
				// res holds six "##"-separated parts: nickname, birthday, sex, year, month, day.
				// For example, "Tom##x##1##2015##2##2" gives year 2015, month 2 and day 2. Fewer
				// than six parts, or a non-numeric date part, throws here.
				String[] tempArr = res.split("##");
				nickname = tempArr[0];
				birthday = tempArr[1];
				sex = tempArr[2];
				year = Integer.parseInt(tempArr[3]);
				month = Integer.parseInt(tempArr[4]);
				day = Integer.parseInt(tempArr[5]);

				DialogUtils.ShowProgressDialog(context, "正在上传信息...");
				SysRegeditAsyncTask asyncTask = new SysRegeditAsyncTask(
						context, RegeditActivity.this, username, password,
						nickname, birthday, sex, "", "", "", "aibaoshuo");
				asyncTask.setI(new Public_Callback() {
					@Override
					public void callback(String str, String res) {
						// Only "1" continues to login. Any other result leaves the screen open
						// with nothing more done here.
						if ("1".equals(res)) {
							//登陆
							autoLogin(username, password);
						}
					}
				});
				asyncTask.execute(1000);
			}
		});
	}

	/**
	 * On "1" this stores "aibaoshuo" under Config.login_apitype and finishes. LoginActivity, which
	 * started this screen with code 500, then finds the user logged in and closes too.
	 */
	public void autoLogin(String uname,String paword) {
		DialogUtils.ShowProgressDialog(context, "正在登录...");
		SysLoginAsyncTask asyncTask = new SysLoginAsyncTask(context,
				RegeditActivity.this, uname, paword);
		asyncTask.setI(new Public_Callback() {
			@Override
			public void callback(String str, String res) {
				if ("1".equals(res)) {
					SharePreferenceTools.editStringValue(Config.login_apitype, context, "aibaoshuo");
					finish();
				}
			}
		});
		asyncTask.execute(1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_btn:// 注册 登陆
			userLogin();
			break;
		case R.id.getcheck_btn:// 获取验证码
			// A code request runs the same number and password checks as submit, except the code
			// match.
			username = userEdit.getText().toString();
			password = passEdit.getText().toString();
			if (!"".equals(username)) {
				if (Tools.isMobileNO(username)) {
					if(password.length()<6){
						Toast.makeText(context, "请输入至少6位密码!", Toast.LENGTH_SHORT)
						.show();
						return ;
					}
				} else {
					Toast.makeText(context, "手机号码输入不正确,请重新输入!", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			} else {
				Toast.makeText(context, "请输入手机号~", Toast.LENGTH_SHORT).show();
				return;
			}
			DialogUtils.ShowProgressDialog(context, "正在获取验证码...");
			// The sleep runs off the main thread. The field update is posted through handler
			// because views may only be changed on the main thread.
			new Thread(new Runnable() {
				public void run() {// 延时后通知生成验证码
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(0);
				}
			}).start();
			break;
		case R.id.tv_sys_Server:
			Intent in = new Intent(context, SysAboutActivity.class);
			in.putExtra("arg", "ser");
			startActivity(in);
			break;
		}
	}

	// 类型0 获取验证码
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 生成4位验证码
				Random random = new Random();
				String sRand = "";
				// The code is four independent digits from 0 to 9 joined as text, so leading zeros
				// are kept. Digits 0, 7, 3, 9 give "0739".
				for (int i = 0; i < 4; i++) {
					String rand = String.valueOf(random.nextInt(10));
					sRand += rand;
				}
				chenknum = sRand;
				CheckEdit.setText(chenknum + "");
				// Disabling the field stops the user from editing the code, so submit compares the
				// generated value with itself unless another tap makes a new one.
				CheckEdit.setEnabled(false);
				// Closes the progress dialog opened before the background sleep.
				DialogUtils.centelProgressdialog();
				break;
			}
			super.handleMessage(msg);
		}
	};

}
