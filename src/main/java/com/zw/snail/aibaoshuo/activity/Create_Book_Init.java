/*
 * Collects a title, source and category for a new reading book made from the images in Bimp,
 * stores it locally, then optionally uploads it. onCreate loads categories from ClassTypeDao and,
 * if there are none, fetches them with CreateBook_ClassTypeAsyncTask and reloads them in its
 * callback. The save button validates input, runs save() on a worker thread, and handler message 1
 * then dismisses the progress dialog and either finishes or uploads. Uploading needs a login, so
 * LoginActivity is opened with request 2000 and onActivityResult resumes upPic. save() copies each
 * cached image into a directory named after the new book row id, records the images, then clears
 * the temp directory and all shared Bimp state.
 */
package com.zw.snail.aibaoshuo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zw.snail.aibaoshuo.activity.core.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import zw.app.core.base.BaseActivity;
import zw.app.core.base.MyAppCore;
import zw.app.core.base.custom.MyToast;
import zw.app.core.base.task.CreateBook_ClassTypeAsyncTask;
import zw.app.core.base.task.UploadBookAsyncTask;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ClassType;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.ClassTypeDao;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.FileTools;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.TimeFormat;
import zw.app.core.utils.callback.Public_Callback;
import zw.app.core.utils.create.Bimp;
import zw.app.core.utils.create.FileUtils;

public class Create_Book_Init extends BaseActivity implements View.OnClickListener {
	RelativeLayout selClass;
	TextView classText;
	TextView center;
	EditText titleEView, source;
	CheckBox isUpload;
	TextView saveBtn;
	Context context;

	public final String dataPath = Config.SD_DIR_PATH;
	String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/DCIM/aibaoshuo/";
	private FinalBitmap fb;
	/**
	 * Set by save() to the new book row id; upPic queries images with it.
	 */
	String book_id = "";

	String curr_sound = "";

	ReadBook rbBook;
	private ReadBookDao db_book = null;
	private ImagesDao db_img = null;
	/**
	 * Built in listData order, so the dialog index flagLevel addresses both arrays.
	 */
	private String[] class_Arr = null;
	/**
	 * Selected category index, default 0; save() reads listData.get(flagLevel).
	 */
	int flagLevel = 0;
	String sel_name = "";
	String title_text = "";
	String source_text = "";

	List<ClassType> listData = new ArrayList<ClassType>();
	List<ReadBookImg> imgList = new ArrayList<ReadBookImg>();

	/**
	 * Created during field initialisation on the main thread, so messages sent from the save
	 * thread are handled on the UI thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// Clears the recorded sound only after save() has copied it into the book row.
				SharePreferenceTools.editStringValue("fd_sound", context, "");
				// 关闭进度条
				DialogUtils.centelProgressdialog();

				Bimp.callPage = "create";
				// onActivityResult checks this flag, so returning from the login screen can start
				// the upload.
				Bimp.isFinish = true;
				if (isUpload.isChecked()) {
					if (!Config.userIsLogin(context)) {

						// 是否登录
						Intent in = new Intent(context, LoginActivity.class);
						startActivityForResult(in, 2000);
						MyToast.makeImgAndTextToast(
								context,
								context.getResources().getDrawable(
										R.drawable.tips_smile), "请您先登录！", 1000)
								.show();
					} else {
						// 上传
						upPic();
					}
				} else {
					finish();
				}
				break;
			}
		}
	};
	DialogUtils du = new DialogUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_book_init);
		context = this;
		curr_sound = this.getIntent().getStringExtra("curr_sound");

		db_book = new ReadBookDao(context);
		db_img = new ImagesDao(context);
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.h_1);
		fb.configDiskCachePath(Config.SD_TEMP_DIR + Config.SD_BOOK_DIR + "/");
		initUI();
		init();
		// Categories already stored locally are used directly; otherwise they are fetched with a
		// progress dialog.
		if (listData != null && listData.size() > 0) {
			class_Arr = new String[listData.size()];
			for (int i = 0; i < listData.size(); i++) {
				ClassType c = listData.get(i);
				class_Arr[i] = c.getClassname();
			}
		} else {
			DialogUtils.ShowProgressDialog(context, "正在获取分类...");
			CreateBook_ClassTypeAsyncTask asyncTask = new CreateBook_ClassTypeAsyncTask(
					context, class_Arr);

			asyncTask.setI(new Public_Callback() {

				@Override
				public void callback(String flag, String result) {
					// Rebuilds class_Arr from the local table once the task reports back.
					init();
					class_Arr = new String[listData.size()];
					for (int i = 0; i < listData.size(); i++) {
						ClassType c = listData.get(i);
						class_Arr[i] = c.getClassname();
					}

				}
			});
			asyncTask.getHttps(context);
		}

	}

	public void initUI() {
		initHead(1, 0);
		top_title.setText("读本信息添加");
		top_right.setText("下一步");
		selClass = (RelativeLayout) findViewById(R.id.s_selectline);
		classText = (TextView) findViewById(R.id.class_str);

		titleEView = (EditText) findViewById(R.id.c_title);
		source = (EditText) findViewById(R.id.c_source);

		isUpload = (CheckBox) findViewById(R.id.isAuto);
		saveBtn = (TextView) findViewById(R.id.login_btn);
		saveBtn.setOnClickListener(this);
		center = (TextView) findViewById(R.id.user_center);
		center.setOnClickListener(this);
		// The checkbox and button label start from the current login state.
		if (!Config.userIsLogin(context)) {
			isUpload.setChecked(false);
			saveBtn.setText("保存到本地");
		} else {
			isUpload.setChecked(true);
			saveBtn.setText("保存并上传");
		}
		isUpload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// CompoundButton only notifies on a real change, so setting the same state here
				// does not re-enter the listener.
				if (!isChecked) {
					isUpload.setChecked(false);
					saveBtn.setText("保存到本地");
				} else {
					isUpload.setChecked(true);
					saveBtn.setText("保存并上传");
				}
			}
		});

	}

	public void init() {

		ClassTypeDao cd = new ClassTypeDao(context);
		listData = cd.getList("");
		cd.close();

	}

	// 入库
	public void save() {
		ReadBook rb = new ReadBook();
		String updatetime = TimeFormat.getSysDateFormat();
		// Takes characters 0-3, 5-6 and 8-9 for an 8-digit date key and 11-12, 14-15 and 17-18 for
		// a 6-digit time key, so separators must sit at positions 4, 7, 10, 13 and 16.
		String order_data = updatetime.substring(0, 4)
				+ updatetime.substring(5, 7) + updatetime.substring(8, 10);
		String order_time = updatetime.substring(11, 13)
				+ updatetime.substring(14, 16) + updatetime.substring(17, 19);
		String uname = SharePreferenceTools.getStringValue(
				Config.login_username, context);
		rb.setDate(updatetime);
		rb.setOrder_date(order_data);
		rb.setOrder_time(order_time);
		rb.setReadnum(10);
		rb.setSer_id(0);
		rb.setStatus(1);
		rb.setIsdown(1);
		// An empty stored username is saved as user "0".
		if (!"".equals(uname)) {
			rb.setUser_id(uname);
		} else {
			rb.setUser_id("0");
		}
		rb.setTitle(title_text);
		rb.setCopyfrom(source_text);
		rb.setType(3);
		ClassType ct = listData.get(flagLevel);
		rb.setCls_id(ct.getSer_id());

		rb.setSound(SharePreferenceTools.getStringValue("fd_sound", context)); // 音频
		// The thumbnail is the map_count entry for the first image, so at least one image and its
		// entry must exist or substring throws.
		String thum = Bimp.map_count.get(Bimp.imgPathList.get(0));
		rb.setThumb(thum);
		// Keeps only the last path segment, e.g. "/a/b/c.jpg" gives "c.jpg".
		String thumbName = thum.substring(thum.lastIndexOf("/") + 1,
				thum.length());
		rb.setThumb_img(thumbName);

		db_book.insert(rb);
		// Reads back the newest row by _id to learn the id the insert assigned; this assumes no
		// other insert happens in between.
		rbBook = db_book.getObj(" order by _id desc limit 1");

		int currId = rbBook.get_id(); // Id

		book_id = currId + "";
		String newDri = Config.SD_DIR_PATH + Config.SD_SOUND_LOCAL + "/"
				+ Config.SD_BOOK_DIR + "/" + currId + "/";
		for (int i = 0; i < Bimp.imgPathList.size(); i++) {
			ReadBookImg img = new ReadBookImg();
			img.setClsid(currId);
			// map_count_new maps an original path to its cache key; the bitmap under that key is
			// written into the book directory using the key's last segment as the file name.
			String cacheKey = Bimp.map_count_new.get(Bimp.imgPathList.get(i));
			String newImgName = cacheKey.substring(cacheKey.lastIndexOf("/") + 1,
					cacheKey.length());
			FileUtils.saveBitmap(fb.getBitmapFromDiskCache(cacheKey), newDri,
					newImgName);
			img.setDate(TimeFormat.getSysDateFormat());
			img.setPath(newImgName);
			img.setSer_id(0);
			// One-based order, which upPic relies on through "order by sort".
			img.setSort(i + 1);

			db_img.insert(img);

			imgList.add(img);
		}

		// Runs only after every image has been copied out of the cache, since the temporary
		// directory is also FinalBitmap's disk cache.
		String oldDir = Config.SD_TEMP_DIR + Config.SD_BOOK_DIR + "/";
		FileTools.delAllFile(oldDir);
		File Dir = new File(oldDir);
		if (Dir.exists()) {
			Dir.delete();
		}

		// 清空缓存数据
		Bimp.drr.clear();
		Bimp.max = 0;
		Bimp.map_count.clear();
		Bimp.map_count_new.clear();
		Bimp.map_only.clear();
		Bimp.imgPathList.clear();
		// After closeCache, fb is not used again by this activity.
		fb.clearCache();
		fb.closeCache();
		File photoDir = new File(sdPath);
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 2000 is the login screen; the upload starts on return whenever Bimp.isFinish is
		// set.
		if (requestCode == 2000 && Bimp.isFinish) {
			upPic();
		}
	}

	public void upPic() {
		UploadBookAsyncTask up = new UploadBookAsyncTask();
		DialogUtils.score_dialog(context);
		// The dialog helper's callback opens the abandon prompt with this task so it can be
		// cancelled.
		du.setI(new Public_Callback() {

			@Override
			public void callback(String flag, String result) {
				back(up);

			}
		});
		// Reloads the book's images from the database in stored order rather than using the
		// in-memory list.
		imgList = db_img.getList(" where clsid=" + book_id + " order by sort");

		up.upPic(imgList, context);

		up.setI(new Public_Callback() {

			@Override
			public void callback(String flag, String result) {
				// Both outcomes set the flag and finish; error text is looked up in
				// MyAppCore.errMap by the result code.
				if ("error".equals(flag)) {
					MyToast.makeImgAndTextToast(
							context,
							context.getResources().getDrawable(
									R.drawable.tips_smile),
							MyAppCore.errMap.get(result), 1000).show();
					Bimp.isFinish = true;
					finish();
				} else {
					MyToast.makeImgAndTextToast(
							context,
							context.getResources().getDrawable(
									R.drawable.tips_smile), "上传成功", 1000)
							.show();
					Bimp.isFinish = true;
					finish();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.s_selectline:
			// Tapping an item updates flagLevel at once; only the confirm button copies the name
			// into sel_name and the label.
			new AlertDialog.Builder(context)
					.setTitle("分类选择")
					.setSingleChoiceItems(class_Arr, flagLevel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									flagLevel = which;
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									sel_name = class_Arr[flagLevel];
									classText.setText(""
											+ class_Arr[flagLevel]);

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;

		case R.id.login_btn:
			title_text = titleEView.getText().toString();
			source_text = source.getText().toString();

			// Title is checked before category; either failure stops before any saving.
			if ("".equals(title_text)) {
				Toast.makeText(context, "请输入名字!", Toast.LENGTH_SHORT).show();
				break;
			} else if ("".equals(sel_name)) {
				Toast.makeText(context, "选择分类!", Toast.LENGTH_SHORT).show();
				break;
			}
			DialogUtils.ShowProgressDialog(context, "正在装订读本...");
			// save() touches files and the database, so it runs off the UI thread and reports back
			// through handler message 1.
			new Thread(new Runnable() {
				@Override
				public void run() {
					save();
					handler.sendEmptyMessage(1);
				}
			}).start();

			break;
		case R.id.user_center:
			// Opens the abandon prompt with no upload to cancel.
			back(null);
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each DAO is closed only if onCreate created it.
		if (db_book != null) {
			db_book.close();
		}
		if (db_img != null) {
			db_img.close();
		}
	}

	/**
	 * Confirming sets Bimp.isFinish, cancels the running upload if one is given, dismisses the
	 * shared progress dialog and finishes; cancelling only closes the prompt.
	 */
	public void back(final UploadBookAsyncTask up) {

		new AlertDialog.Builder(context)
				.setTitle("提示信息")
				.setMessage("确定要放弃吗?")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Bimp.isFinish = true;
								if (up != null) {
									up.handle.cancel();
								}
								// 上传通告取消
								if (DialogUtils.dialog != null) {
									DialogUtils.dialog.dismiss();
								}
								dialog.dismiss();
								finish();
							}

						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).show();
	}
}
