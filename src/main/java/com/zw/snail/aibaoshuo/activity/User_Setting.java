/*
 * Builds the settings screen: it shows the profile, photo wall, logout and a divider line only
 * when a user is logged in, and sends most taps to other activities. The rows that open
 * SysAboutActivity differ only in their "arg" extra. Logout deletes the stored login preferences
 * and this user's local users, photo wall and type-2 reading rows, then broadcasts action
 * "com.guangchang.my" with arg "logout" and closes. Cache clearing deletes the online sound folder
 * and the bitmap cache that points into it. Two headers swap in their own listeners on the first
 * tap so they can toggle submenus.
 */
package com.zw.snail.aibaoshuo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;

import zw.app.core.base.BaseSysShareActivity;
import zw.app.core.db.Config;
import zw.app.core.db.dao.PicWallDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.db.dao.UsersDao;
import zw.app.core.utils.FileTools;
import zw.app.core.utils.SharePreferenceTools;

public class User_Setting extends BaseSysShareActivity implements View.OnClickListener {
	/**
	 * Its disk cache sits under the same folder that the sys_clear action deletes.
	 */
	BitmapUtils bitmapUtils;
	// 个人资料
	RelativeLayout userInfo;
	// 照片墙
	RelativeLayout picwall;
	// 帮助
	RelativeLayout syshelp;
	// 退出登录
	RelativeLayout login;
	// 清理缓存
	RelativeLayout sysClear;
	// 协议 2级菜单
	LinearLayout xieyi_child;
	// 关于
	RelativeLayout lay_about;
	// 关于打开 下面二级菜单
	boolean childFlg = false;
	/**
	 * Whether the terms submenu is showing. Only the listener installed on the first tap of
	 * lay_xieyi flips it.
	 */
	boolean childXieyi = false;
	// 关于 2级菜单
	LinearLayout about_child;
	// 简介
	RelativeLayout lay_jianjie;
	// 联系
	RelativeLayout lay_lianxi;
	// 协议声明
	RelativeLayout lay_shengming;
	// 协议条款
	RelativeLayout lay_xieyi;
	// 公约
	RelativeLayout lay_gongy;
	// 知识产权
	RelativeLayout lay_zhishi;

	ImageView tempLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting);
		context = this;
		initUI();
		init();
		bitmapUtils = new BitmapUtils(context, Config.SD_DIR_PATH + Config.SD_SOUND_ONLINE + "/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_bg);
	}

	public void initUI() {
		initHead(1, 0);
		top_title.setText("个人设置");
		top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		login = (RelativeLayout) findViewById(R.id.lay_login);
		login.setOnClickListener(this);

		sysClear = (RelativeLayout) findViewById(R.id.sys_clear);
		sysClear.setOnClickListener(this);

		lay_about = (RelativeLayout) findViewById(R.id.lay_about);
		lay_about.setOnClickListener(this);
		about_child = (LinearLayout) findViewById(R.id.about_child);

		lay_xieyi = (RelativeLayout) findViewById(R.id.lay_tiaokuan);
		lay_xieyi.setOnClickListener(this);
		xieyi_child = (LinearLayout) findViewById(R.id.xieyi_child);

		userInfo = (RelativeLayout) findViewById(R.id.user_info);
		userInfo.setOnClickListener(this);

		picwall = (RelativeLayout) findViewById(R.id.user_picwall);
		picwall.setOnClickListener(this);

		syshelp = (RelativeLayout) findViewById(R.id.sys_help);
		syshelp.setOnClickListener(this);

		// share is not declared in this class, so it is inherited from BaseSysShareActivity.
		share = (RelativeLayout) findViewById(R.id.old_share);
		share.setOnClickListener(this);

		tempLine = (ImageView) findViewById(R.id.temp_line);
		// 简介
		lay_jianjie = (RelativeLayout) findViewById(R.id.lay_jianjie);
		// 联系
		lay_lianxi = (RelativeLayout) findViewById(R.id.lay_lianxi);
		// 协议声明
		lay_shengming = (RelativeLayout) findViewById(R.id.lay_shengming);
		// 公约
		lay_gongy = (RelativeLayout) findViewById(R.id.lay_gongyue);
		// 知识产权
		lay_zhishi = (RelativeLayout) findViewById(R.id.lay_zhishi);

		lay_jianjie.setOnClickListener(this);
		lay_lianxi.setOnClickListener(this);
		lay_shengming.setOnClickListener(this);
		lay_gongy.setOnClickListener(this);
		lay_zhishi.setOnClickListener(this);

		// A logged-out user sees none of the four account views.
		if (Config.userIsLogin(context)) {
			userInfo.setVisibility(View.VISIBLE);
			picwall.setVisibility(View.VISIBLE);
			login.setVisibility(View.VISIBLE);
			tempLine.setVisibility(View.VISIBLE);
		} else {
			userInfo.setVisibility(View.GONE);
			picwall.setVisibility(View.GONE);
			login.setVisibility(View.GONE);
			tempLine.setVisibility(View.GONE);
		}
	}

	public void init() {

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id. Each row's listener was set to this activity in initUI,
		// except where a case replaces it.
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.user_info:
			Intent in = new Intent(context, User_Info.class);
			startActivity(in);
			break;
		case R.id.lay_login:

			new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出吗?")
					.setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The first four removals clear the activity-related preference keys.
							// Login keys are removed further down.
							SharePreferenceTools.delConfig(Config.ACTIVITY_AGE, context);
							SharePreferenceTools.delConfig(Config.ACTIVITY_GROUP, context);
							SharePreferenceTools.delConfig(Config.ACTIVITY_PHONE, context);
							SharePreferenceTools.delConfig(Config.ACTIVITY_USERNAME, context);
							UsersDao ud = new UsersDao(context);
							// These deletes read login_username from preferences, so they must run
							// before that key is removed. Otherwise the where clauses would use
							// whatever a missing key returns.
							ud.delete(" where username='"
									+ SharePreferenceTools.getStringValue(Config.login_username, context) + "'");
							ud.close();
							PicWallDao pd = new PicWallDao(context);
							pd.delete(" where user_id='"
									+ SharePreferenceTools.getStringValue(Config.login_username, context) + "'");
							pd.close();
							ReadBookDao rbd = new ReadBookDao(context);
							// Only reading rows of type 2 for this user are removed. Other types
							// stay.
							rbd.delete(" where user='"
									+ SharePreferenceTools.getStringValue(Config.login_username, context)
									+ "' and type=2");
							rbd.close();

							SharePreferenceTools.delConfig(Config.login_username, context);
							SharePreferenceTools.delConfig(Config.login_iscommon, context);
							SharePreferenceTools.delConfig(Config.login_apitype, context);
							Intent intent = new Intent();
							// The logout broadcast lets receivers registered for this action
							// react. The screen then closes.
							intent.setAction("com.guangchang.my");
							intent.putExtra("arg", "logout");
							sendBroadcast(intent);
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

			break;
		case R.id.user_picwall:
			Intent piciwall = new Intent(context, User_PicWall.class);
			startActivity(piciwall);
			break;
		case R.id.sys_help:
			Intent help = new Intent(context, SysAboutActivity.class);
			help.putExtra("arg", "help");
			startActivity(help);
			break;
		case R.id.lay_about:
			// The new listener replaces this activity as the click handler for lay_about and
			// toggles its submenu, this first tap included.
			lay_about.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (childFlg) {
						childFlg = false;
						about_child.setVisibility(View.GONE);
					} else {
						childFlg = true;
						about_child.setVisibility(View.VISIBLE);
					}
				}

			});
			// Runs the new listener right away, so the first tap already opens the about submenu.
			lay_about.performClick();
			break;
		case R.id.lay_jianjie:
			Intent about = new Intent(context, SysAboutActivity.class);
			about.putExtra("arg", "about");
			startActivity(about);
			break;
		case R.id.lay_lianxi:
			Intent lianxi = new Intent(context, SysAboutActivity.class);
			lianxi.putExtra("arg", "lianxi");
			startActivity(lianxi);
			break;
		case R.id.lay_tiaokuan:
			// The new listener replaces this activity as the click handler for lay_xieyi and
			// toggles its submenu, this first tap included.
			lay_xieyi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (childXieyi) {
						childXieyi = false;
						xieyi_child.setVisibility(View.GONE);
					} else {
						childXieyi = true;
						xieyi_child.setVisibility(View.VISIBLE);
					}
				}

			});
			// Runs the new listener right away, so the first tap already opens the terms submenu.
			lay_xieyi.performClick();
			break;
		case R.id.lay_shengming:
			Intent shengming = new Intent(context, SysAboutActivity.class);
			shengming.putExtra("arg", "shengming");
			startActivity(shengming);
			break;
		case R.id.lay_gongyue:
			Intent gongyue = new Intent(context, SysAboutActivity.class);
			gongyue.putExtra("arg", "gongyue");
			startActivity(gongyue);
			break;
		case R.id.lay_zhishi:
			Intent zhishi = new Intent(context, SysAboutActivity.class);
			zhishi.putExtra("arg", "zhishi");
			startActivity(zhishi);
			break;
		case R.id.old_share:
			// Hands a fixed link to the inherited share method.
			share("http://app.example");
			break;
		case R.id.sys_clear:
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要清理文件缓存吗?")
					.setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							File f = new File(Config.SD_DIR_PATH + Config.SD_SOUND_ONLINE);
							// When the folder is missing, nothing is cleared and no message is
							// shown.
							if (f.exists()) {
								FileTools.delFolder(Config.SD_DIR_PATH + Config.SD_SOUND_ONLINE);
								// Clears the loader's cached images after the folder is deleted,
								// so cached copies of deleted files are not shown.
								bitmapUtils.clearCache();
								bitmapUtils.flushCache();
								Toast.makeText(context, "清理成功...", Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		}
	}

}
