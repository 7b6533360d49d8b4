/*
 * Shows the logged-in user's profile from the local Users table and, for accounts whose stored api
 * type is "aibaoshuo", lets the user change the avatar and the nickname. An avatar change runs as
 * a chain of activity results: a camera shot or gallery pick leads to a 600x600 square crop
 * written to mOutputFile. The cropped bitmap is then copied into dataPath, and a handler message
 * shows it and starts the upload. A nickname change goes to the server first, and only a "1" reply
 * writes it to the local table, which is then re-read. mOutputFile is kept in the saved instance
 * state so the pending photo path survives if the activity is recreated while the camera or crop
 * screen is in front.
 */
package com.zw.snail.aibaoshuo.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.utils.MD5;
import com.zw.snail.aibaoshuo.activity.R;

import java.io.File;

import zw.app.core.base.BaseActivity;
import zw.app.core.base.custom.CustomImageView;
import zw.app.core.base.custom.UserInfoUpFacePopupWindows;
import zw.app.core.base.task.N_User_nick_update_AsyncTask;
import zw.app.core.base.task.UserIndexAsyncTask;
import zw.app.core.base.task.UserInfoUplod_AsyncTask;
import zw.app.core.db.Config;
import zw.app.core.db.bean.Users;
import zw.app.core.db.dao.UsersDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.TimeFormat;
import zw.app.core.utils.callback.Public_Callback;
import zw.app.core.utils.create.FileUtils;
import zw.app.core.utils.imgloader.ImageLoader;

public class User_Info extends BaseActivity implements View.OnClickListener {

	Context context;
	/**
	 * Request codes for startActivityForResult. The gallery pick uses the literal 2, which
	 * onActivityResult handles in its own case.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 0;
	private static final int REQUEST_CODE_CLIP_PHOTO = 1;

	TextView userAge;
	TextView userSex;
	TextView userBirthday;
	TextView userRegtime;
	TextView userLastime;
	TextView userNick;
	TextView usernameText;

	Bitmap userBm;
	CustomImageView userFace;

	private ImageLoader mImageLoader;
	/**
	 * Directory under Config.SD_DIR_PATH, set in onCreate. The image loader caches avatars here,
	 * and the cropped avatar is saved here before upload.
	 */
	public String dataPath = "";
	/**
	 * Timestamp-named .jpg in sdPath that receives both the camera output and the crop output.
	 * onClipPhotoFinished reads it back.
	 */
	private File mOutputFile;
	String faceFileName = "";
	Users user = null;

	RelativeLayout nicklay;

	/**
	 * DCIM folder on external storage, where capture and crop results are written.
	 */
	String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/DCIM/";
	String currImgPaht = "";
	
	UserInfoUpFacePopupWindows upicon;

	/**
	 * What 2 is sent only by onClipPhotoFinished, after faceFileName is set and the bitmap is
	 * saved. The handler therefore shows userBm and starts up() with a file that already exists.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 2:
				userFace.setImageBitmap(userBm);
				up();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		context = this;
		// Restores the pending photo file so a result that arrives after recreation still finds
		// its image.
		if (savedInstanceState != null) {
			mOutputFile = (File) savedInstanceState.getSerializable("mOutputFile");
		}
		dataPath = Config.SD_DIR_PATH + "/user/face/";
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		initUI();
		// The profile is first drawn from local data. For "aibaoshuo" records (by str_1), a
		// UserIndexAsyncTask then runs, and its callback calls init() again to redraw from the
		// table.
		init();
		if (user != null) {
			if ("aibaoshuo".equals(user.getStr_1())) {
				UserIndexAsyncTask asyncTask = new UserIndexAsyncTask(context,
						SharePreferenceTools.getStringValue(
								Config.login_username, context) + "",
						SharePreferenceTools.getStringValue(
								Config.login_username, context));
				asyncTask.setI(new Public_Callback() {
					@Override
					public void callback(String arg, String extra) {
						init();
					}
				});
				asyncTask.execute(1000);
			}
		}
	}

	public void initUI() {
		initHead(1, 0);
		top_title.setText("个人设置");
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		userFace = (CustomImageView) findViewById(R.id.userimg_ico);
		usernameText = (TextView) findViewById(R.id.username_text);
		userNick = (TextView) findViewById(R.id.nickname_text);
		userAge = (TextView) findViewById(R.id.age_text);
		userSex = (TextView) findViewById(R.id.sex_text);
		userBirthday = (TextView) findViewById(R.id.bir_text);
		userRegtime = (TextView) findViewById(R.id.regtime_text);
		userLastime = (TextView) findViewById(R.id.lasttime_text);
		userFace.setOnClickListener(this);
		nicklay = (RelativeLayout) findViewById(R.id.user_nickname);
		nicklay.setOnClickListener(this);
	}

	public void init() {
		UsersDao ud = new UsersDao(context);
		// Looks up the row whose ser_id equals the stored login username.
		user = ud.getObj(" where ser_id='"
				+ SharePreferenceTools.getStringValue(Config.login_username,
						context) + "'");
		ud.close();
		// The username row shows the username for "aibaoshuo" logins and the nickname for any
		// other api type.
		if ("aibaoshuo".equals(SharePreferenceTools.getStringValue(
				Config.login_apitype, context))) {
			usernameText.setText("用户名 ：" + user.getUsername());
		} else {
			usernameText.setText("用户名 ：" + user.getNickname());
		}
		userNick.setText("用户昵称 ：" + user.getNickname());
		userAge.setText("用户年龄 ：" + user.getAge());
		// Maps sex 0 to secret and 1 to male; any other value shows female.
		if (user.getSex() == 0) {
			userSex.setText("用户性别 ：保密");
		} else if (user.getSex() == 1) {
			userSex.setText("用户性别 ：男");
		} else {
			userSex.setText("用户性别 ：女");
		}
		userBirthday.setText("用户生日 ：" + user.getBirthday());
		userRegtime.setText("注册时间 ：" + TimeFormat.getIntToString(user.getRegdata()));
		userLastime.setText("最后登录 ：" + TimeFormat.getIntToString(user.getLastdata()));
		final String userimg = user.getAvatar();

		// A non-empty avatar URL is loaded with its MD5 hex as the cache name inside dataPath. An
		// empty one shows default_bg instead.
		if (!"".equals(userimg)) {
			mImageLoader.loadImage(userimg, MD5.hexdigest(userimg), userFace,
					true, dataPath);
		} else {
			userFace.setImageDrawable(context.getResources().getDrawable(
					R.drawable.default_bg));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { // 判断点击的是那个按钮
		case R.id.top_left:
			finish();
			break;
		case R.id.userimg_ico:
			// Only "aibaoshuo" logins may change the avatar; others get a toast.
			if ("aibaoshuo".equals(SharePreferenceTools.getStringValue(
					Config.login_apitype, context))) {
				upicon = new UserInfoUpFacePopupWindows(context,userFace);
				upicon.setI(new Public_Callback() {
					@Override
					public void callback(String arg, String extra) {
						// The popup reports "paizhao" for the camera. Any other value opens a
						// gallery picker with request code 2, and if no app can pick, the
						// exception is swallowed and nothing happens.
						if ("paizhao".equals(arg)) {
							takePhoto();
						} else {
							try {
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(intent, 2);
							} catch (ActivityNotFoundException e) {
							}
						}
					}
				});
				
			} else {
				Toast.makeText(context, "非系统账号不能修改头像~", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.user_nickname:
			if ("aibaoshuo".equals(SharePreferenceTools.getStringValue(
					Config.login_apitype, context))) {
				final EditText nickInput = new EditText(context);
				nickInput.setText(user.getNickname());
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("修改昵称").setIcon(android.R.drawable.ic_dialog_info)
						.setView(nickInput).setNegativeButton("取消", null);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String nicktext = nickInput.getText().toString();
						// An empty entry only shows a toast, and no request is sent.
						if ("".equals(nicktext)) {
							Toast.makeText(context, "请输入昵称~",
									Toast.LENGTH_SHORT).show();
						} else {
							DialogUtils.ShowProgressDialog(context, "正在上传昵称~");
							N_User_nick_update_AsyncTask asyn = new N_User_nick_update_AsyncTask(
									context, nicktext);
							asyn.setI(new Public_Callback() {
								@Override
								public void callback(String arg, String extra) {
									// Only a "1" reply writes the nickname locally.
									if ("1".equals(arg)) {
										UsersDao ud = new UsersDao(context);
										// quotes are doubled so the nickname stays a SQL string literal
										ud.update(" set nickname='" + nicktext.replace("'", "''")
												+ "'  where ser_id='"
												+ SharePreferenceTools.getStringValue(
														Config.login_username,
														context) + "'");
										// Re-reading the row keeps user and the label in step with
										// what was stored.
										user = ud.getObj(" where ser_id='"
												+ SharePreferenceTools.getStringValue(
																Config.login_username,
																context) + "'");
										ud.close();
										userNick.setText("用户昵称 ："
												+ user.getNickname());
										Toast.makeText(context, "修改成功!",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
							asyn.getHttps(context);
						}
					}
				});
				builder.show();
			} else {
				Toast.makeText(context, "非系统账号不能修改昵称~", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_TAKE_PHOTO:
			onTakePhotoFinished(resultCode, data);
			break;
		case REQUEST_CODE_CLIP_PHOTO:
			onClipPhotoFinished(resultCode, data);
			break;
		case 2:
			// A gallery result is handled only when it has no extras but has a data Uri. A fresh
			// <millis>.jpg in sdPath becomes the crop output, so the picked image itself is not
			// overwritten.
			if (data != null && data.getExtras() == null) {
				if (data.getData() != null) {
					currImgPaht = System.currentTimeMillis() + ".jpg";
					mOutputFile = new File(sdPath, currImgPaht);

					clipPhoto(data.getData());
				}
			}
			break;

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate under the same key.
		outState.putSerializable("mOutputFile", mOutputFile);
	}

	/**
	 * EXTRA_OUTPUT makes the camera write the full image to mOutputFile, so onTakePhotoFinished
	 * ignores the returned intent and uses the file.
	 */
	private void takePhoto() {
		currImgPaht = System.currentTimeMillis() + ".jpg";
		mOutputFile = new File(sdPath, currImgPaht);
		Uri uri = Uri.fromFile(mOutputFile);
		Intent newIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		newIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(newIntent, REQUEST_CODE_TAKE_PHOTO);
	}

	private void onTakePhotoFinished(int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED) {
			Toast.makeText(this, "take photo canceled", Toast.LENGTH_SHORT)
					.show();
		} else if (resultCode != RESULT_OK) {
			Toast.makeText(this, "take photo failed", Toast.LENGTH_SHORT)
					.show();
		}

		else {
			// The crop reads the captured file and writes its result back into the same file.
			clipPhoto(Uri.fromFile(mOutputFile));
		}
	}

	private void clipPhoto(Uri uri) {
		// Requests a 1:1 crop scaled to 600x600 and written to mOutputFile. Completion returns
		// through REQUEST_CODE_CLIP_PHOTO.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("output", Uri.fromFile(new File(mOutputFile
				.getAbsolutePath())));
		startActivityForResult(intent, REQUEST_CODE_CLIP_PHOTO);
	}

	private void onClipPhotoFinished(int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED) {
			Toast.makeText(this, "clip photo canceled", Toast.LENGTH_SHORT)
					.show();
		} else if (resultCode != RESULT_OK) {
			Toast.makeText(this, "take photo failed", Toast.LENGTH_SHORT)
					.show();
		} else {

			// If the file cannot be decoded, bm is null and nothing more happens: no save, no
			// message, no upload.
			Bitmap bm = BitmapFactory.decodeFile(mOutputFile.getAbsolutePath());
			if (bm != null) {
				userBm = bm;
				String path = mOutputFile.getAbsolutePath();
				// Keeps only the last path segment, e.g. ".../DCIM/123.jpg" gives "123.jpg". The
				// same name is used for the copy in dataPath and for the upload.
				faceFileName = path.substring(path.lastIndexOf("/") + 1, path.length());
				FileUtils.saveBitmap(bm, dataPath, "" + faceFileName);
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Depends on faceFileName having been set by onClipPhotoFinished for the file just saved into
	 * dataPath.
	 */
	public void up() {
		// Shows a progress dialog and starts the upload with the full local path and the bare
		// name, e.g. dataPath + "123.jpg" and "123.jpg".
		DialogUtils.ShowProgressDialog(context, "正在上传头像~");
		UserInfoUplod_AsyncTask asyn = new UserInfoUplod_AsyncTask(context,
				dataPath + faceFileName, faceFileName);
		asyn.execute(1000);
	}
}
