/*
 * Shows the logged-in user's photo wall as a grid built from local database rows, and lets the
 * user add a photo from the camera or the gallery or delete one with a long press. Adding runs
 * through a chain of activity results: the picker or camera leads to clipPhoto, the crop result is
 * copied into dir, and handler message 2 calls up(). When the upload finishes, message 3 calls
 * init, which reloads the grid. mOutputFile is shared by every step of that chain, so it must be
 * set before the camera or crop screen starts and is kept across recreation through the saved
 * state.
 */
package com.zw.snail.aibaoshuo.activity;

import android.app.Activity;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zw.app.core.base.BaseActivity;
import zw.app.core.base.adapter.PicWallGridAdapter;
import zw.app.core.base.custom.UserInfoUpFacePopupWindows;
import zw.app.core.base.custom.dialog.DialogTips;
import zw.app.core.base.task.Delete_AsyncTask;
import zw.app.core.base.task.UserPicWallUplod_AsyncTask;
import zw.app.core.db.Config;
import zw.app.core.db.bean.PicWall;
import zw.app.core.db.dao.PicWallDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.callback.Public_Callback;
import zw.app.core.utils.create.FileUtils;

public class User_PicWall extends BaseActivity {
	GridView grid;
	PicWallGridAdapter vp;
	/**
	 * Set in onCreate. It holds the copies of cropped photos that up() uploads.
	 */
	String dir = "";
	/**
	 * The user's rows, plus at most one placeholder tile appended by init.
	 */
	List<PicWall> listdata = new ArrayList<PicWall>();
	String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/";
	Context context;
	/**
	 * This one file receives the camera shot and then the crop output. The crop writes over the
	 * original capture. The saved instance state keeps it when the screen is made anew meanwhile.
	 */
	private File mOutputFile;
	/**
	 * The gallery picker uses the literal request code 2 instead of a named constant.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 0;
	private static final int REQUEST_CODE_CLIP_PHOTO = 1;
	/**
	 * Timestamp file name such as "<millis>.jpg", shared by the capture and crop target.
	 */
	String currImgPaht = "";
	UserInfoUpFacePopupWindows upicon;
	/**
	 * Set after a successful crop; up() reads it to build the upload path.
	 */
	String photoFileName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_pic_wall);
		context = this;
		// Restores the crop target so a result arriving after the screen is recreated still finds
		// its file.
		if (savedInstanceState != null) {
			mOutputFile = (File) savedInstanceState.getSerializable("mOutputFile");
		}
		dir = Config.SD_DIR_PATH + "/user/face/";
		initUI();
		init();
	}

	public void initUI() {
		initHead(1, 0);
		top_title.setText("照片墙");
		top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});
		grid = (GridView) findViewById(R.id.GridView);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the placeholder tile (isWall 100) that init appends opens the picker.
				if (listdata == null || listdata.get(position).getIsWall() == 100) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// 得到InputMethodManager的实例
					View focus = getCurrentFocus();
					if (focus != null) {
						imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					// The popup reports its choice through the tag: "paizhao" starts the camera,
					// and any other tag opens the gallery picker.
					upicon = new UserInfoUpFacePopupWindows(context, grid);
					upicon.setI(new Public_Callback() {
						public void callback(String tag, String extra) {
							if ("paizhao".equals(tag)) {
								// 拍照
								takePhoto();
							} else {
								try {
									// 系统常量， 启动相册的Activity
									Intent i = new Intent();
									i.setType("image/*");
									i.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(i, 2);

								} catch (ActivityNotFoundException e) {
								}
							}
						}
					});
				}
			}
		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final PicWall pw = listdata.get(position);

				DialogTips dialog = new DialogTips(context, "提示", "确定要删除此照片吗?", "确定", true, true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						DialogUtils.ShowProgressDialog(context, " 正在删除...");
						// The server delete is keyed by the row's server id. Only tag "1" leads to
						// the local removal below.
						Delete_AsyncTask asyncTask = new Delete_AsyncTask(context, "wall", pw.getSer_id() + "");
						asyncTask.setI(new Public_Callback() {

							public void callback(String tag, String extra) {
								if ("1".equals(tag)) {
									PicWallDao pd = new PicWallDao(context);
									// The local row is removed only after the server answers "1",
									// so any other answer leaves the grid unchanged.
									pd.delete(" where ser_id=" + pw.getSer_id());
									pd.close();
									init();
								}
							}
						});
						asyncTask.execute(1000);
					}
				});
				dialog.show();
				return true;
			}

		});
	}

	/**
	 * Reloads the rows saved for the username stored in preferences and appends a placeholder tile
	 * (isWall 100) while there are fewer than 9 rows. For example, 3 rows give 4 tiles, but 9 rows
	 * give 9 tiles and no way to add. A null or empty result becomes a list holding only the
	 * placeholder.
	 */
	public void init() {
		if (listdata != null && listdata.size() > 0) {
			listdata.clear();
		}
		PicWallDao pd = new PicWallDao(context);
		listdata = pd.getList(" where user_id='"
				+ SharePreferenceTools.getStringValue(Config.login_username, context) + "'");
		pd.close();
		if (listdata == null || listdata.size() <= 0) {
			listdata = new ArrayList<PicWall>();
			PicWall pw = new PicWall();
			pw.setIsWall(100);
			listdata.add(pw);
		} else {
			if (listdata.size() < 9) {
				PicWall pw = new PicWall();
				pw.setIsWall(100);
				listdata.add(pw);
			}
		}
		vp = null;
		// A new adapter is built on every reload, so the grid always reflects the current
		// listdata.
		vp = new PicWallGridAdapter(context, listdata);
		grid.setAdapter(vp);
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
			// Proceeds only when the result carries data but no extras. A fresh timestamp file in
			// sdPath then becomes the crop target.
			if (data != null && data.getExtras() == null) {
				Uri photoUri = data.getData();
				if (photoUri != null) {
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
		outState.putSerializable("mOutputFile", mOutputFile);
	}

	/**
	 * The camera writes the full picture into mOutputFile through EXTRA_OUTPUT. The same file then
	 * becomes the crop source and target.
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
		if (resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(this, "take photo canceled", Toast.LENGTH_SHORT).show();
		} else if (resultCode != Activity.RESULT_OK) {
			Toast.makeText(this, "take photo failed", Toast.LENGTH_SHORT).show();
		} else {
			// The capture file itself is passed to the crop step as its input.
			clipPhoto(Uri.fromFile(mOutputFile));
		}
	}

	/**
	 * Requests a square crop scaled to 600 by 600 and written to mOutputFile. mOutputFile must
	 * already be set, or the getAbsolutePath call cannot run.
	 */
	private void clipPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mOutputFile.getAbsolutePath())));
		startActivityForResult(intent, REQUEST_CODE_CLIP_PHOTO);
	}

	private void onClipPhotoFinished(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(this, "clip photo canceled", Toast.LENGTH_SHORT).show();
		} else if (resultCode != Activity.RESULT_OK) {
			Toast.makeText(this, "take photo failed", Toast.LENGTH_SHORT).show();
		} else {
			// If decoding fails and returns null, nothing is saved or uploaded.
			Bitmap bm = BitmapFactory.decodeFile(mOutputFile.getAbsolutePath());
			if (bm != null) {
				String path = mOutputFile.getAbsolutePath();
				// Keeps only the file name after the last '/'. For example, ".../DCIM/123.jpg"
				// gives "123.jpg". up() later uploads dir + photoFileName.
				photoFileName = path.substring(path.lastIndexOf("/") + 1, path.length());
				// Copies the cropped image into dir under the same name, so up() finds it at dir +
				// photoFileName.
				FileUtils.saveBitmap(bm, dir, "" + photoFileName);
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Message 2 starts the upload and message 3 reloads the grid. Both run on the thread that
	 * created the activity.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				up();
				break;
			case 3:
				init();
				break;
			}
		};
	};

	/**
	 * Uploads dir + photoFileName, so a successful crop must run first. The callback posts message
	 * 3 for any tag, so the grid reloads whether or not the upload succeeded.
	 */
	public void up() {

		DialogUtils.ShowProgressDialog(context, "正在上传图片~");
		UserPicWallUplod_AsyncTask asyn = new UserPicWallUplod_AsyncTask(context, dir + photoFileName, photoFileName);
		asyn.setI(new Public_Callback() {
			public void callback(String tag, String extra) {
				handler.sendEmptyMessage(3);
			}
		});
		asyn.execute(1000);
	}
}
