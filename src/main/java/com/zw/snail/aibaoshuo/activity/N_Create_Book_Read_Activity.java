/*
 * Runs a page-by-page reading session for the book whose id arrives in the intent. It loads the
 * book row and its ordered page images from the local database, shows one page at a time in a
 * square zoomable view, and loops background music from assets while the user records narration
 * through the recording base class. Missing content is fetched by BookContentAsyncTask and missing
 * page images are downloaded; both report back through the handler, so resetUI runs on the UI
 * thread. Ending a recording opens popups that save it as a new local book, open
 * N_Read_Over_ChangeAudio_Activity, restart, or discard it. The preference keys read_num and
 * read_time_count carry the page count and elapsed time from those popups into save().
 */
package com.zw.snail.aibaoshuo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sina.weibo.sdk.utils.MD5;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileDescriptor;

import com.zw.snail.aibaoshuo.activity.R;

import zw.app.core.base.custom.ReadOverChangeAudioPopupWindows;
import zw.app.core.base.custom.ReadOverPopupWindows;
import zw.app.core.base.task.BookContentAsyncTask;
import zw.app.core.base.task.N_PublicTask;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookAudio;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.FileTools;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.TimeFormat;
import zw.app.core.utils.callback.CreateBookContent_Callback;
import zw.app.core.utils.callback.Public_Callback;
import zw.app.core.utils.callback.ReadOverTitleInitIcBack;
import zw.app.core.utils.record.RecordLuzhiCreateBook;

public class N_Create_Book_Read_Activity extends RecordLuzhiCreateBook
		implements View.OnClickListener {
	/**
	 * Downloads missing page images in handler case 23; clear() sets it to null.
	 */
	HttpUtils http;

	int width;
	
	/**
	 * Looping background music started by getSound(); clear() stops it and sets it to null.
	 */
	MediaPlayer mPlay_new;

	boolean isReadOver = true;
	/**
	 * Guard so that only one end-of-reading popup is open at a time; each popup callback sets it
	 * back to true.
	 */
	boolean isShowTip = true;
	
	public ReadOverPopupWindows overTip;
	
	public ReadOverChangeAudioPopupWindows changeTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read);
		context = this;
		// Parsing to long and back turns the extra into a plain decimal string, so "007" becomes
		// "7" before it goes into the where clauses below. A missing or non-numeric book_id makes
		// parseLong throw, and the activity fails to start.
		currId = String.valueOf(Long.parseLong(getIntent().getStringExtra("book_id")));
		db_audio = new AudioDao(context);
		db_book = new ReadBookDao(context);
		db_img = new ImagesDao(context);
		http = new HttpUtils();
		// The argument is in milliseconds, so cached HTTP responses expire after 15000 ms, or 15
		// seconds.
		http.configCurrentHttpCacheExpiry(1000 * 15);
		imgList = db_img.getList(" where clsid=" + currId + " order by  sort ");
		readBook = db_book.getObj(" where _id=" + currId);
		// A ser_id of 0 marks a book stored only on the device, so its files sit under the local
		// sound root in a folder named by currId. Any other value is a server book whose folder
		// comes from thumb_imgdri.
		if (readBook.getSer_id() == 0) {
			currDriId = readBook.get_id() + "";
			cateDri = Config.SD_SOUND_LOCAL + "/" + Config.SD_BOOK_DIR + "/" + currId + "/";
		} else {
			currDriId = readBook.getSer_id() + "";
			cateDri = Config.SD_SOUND_ONLINE + "/" + readBook.getThumb_imgdri() + "/";
		}
		initUI();
		init();
		// The hit-count request is sent only for server books, since local books have no server id
		// to report.
		if (readBook.getSer_id() != 0) {
			N_PublicTask task = new N_PublicTask();
			String data = "{\"api_name\":\"hits\",\"id\":\""
					+ readBook.getSer_id() + "\"}";
			task.setOnClickNum(context, data);
		}
	}

	public void initUI() {
		initHead(1, 0);
		top_title.setText("朗读");
		read_over = (Button) findViewById(R.id.read_over);
		read_start = (Button) findViewById(R.id.read_start);
		read_next = (Button) findViewById(R.id.next);
		read_pre = (Button) findViewById(R.id.pre);

		read_over.setOnClickListener(this);
		read_next.setOnClickListener(this);
		read_pre.setOnClickListener(this);
		readBg = (ImageViewTouch) findViewById(R.id.read_bg);
		readPage = (TextView) findViewById(R.id.read_page);
		timer = (Chronometer) findViewById(R.id.chronometer);

		start_tip = (TextView) this.findViewById(R.id.recore_tip_text);
		pause_tip = (LinearLayout) findViewById(R.id.recore_tip_lay);
		progress = (ImageView) this.findViewById(R.id.sound_progress);
		pause = (ImageView) this.findViewById(R.id.read_pause);
		pause.setOnClickListener(this);
		// The start button goes to onSubmit rather than this class's onClick, so starting a
		// recording is handled by the base class.
		read_start.setOnClickListener(onSubmit);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// Width and height are both set to the screen width, which makes the page area a square as
		// wide as the display.
		ViewGroup.LayoutParams layoutParams = readBg.getLayoutParams();
		layoutParams.width = displaymetrics.widthPixels;
		layoutParams.height = displaymetrics.widthPixels;
		readBg.setLayoutParams(layoutParams);

		readBg.setImageDrawable(getResources().getDrawable(
				R.drawable.default_bg));

	}

	public void init() {
		// The music starts before the pages are checked, so it plays while the content is still
		// being fetched.
		getSound();
		if (imgList != null && imgList.size() > 0) {
			resetUI();
		} else {
			DialogUtils.ShowProgressDialog(context, "正在获取读本...");
			BookContentAsyncTask asyncTask = new BookContentAsyncTask(context,
					readBook);
			// The callback reloads both the image list and the book row, because the task writes
			// them to the database. It then posts 21 so the page is drawn on the UI thread.
			asyncTask.setI(new CreateBookContent_Callback() {

				@Override
				public void callback(String content) {
					imgList = db_img.getList(" where clsid=" + currId
							+ " order by sort  ");
					readBook = db_book.getObj(" where _id=" + currId);
					top_title.setText("发布者:"+readBook.getUser_id());
					handler.sendEmptyMessage(21);

				}
			});
			// The 1000 passed here is the task's execute argument; how it is used is up to
			// BookContentAsyncTask.
			asyncTask.execute(1000);
		}
	}

	public void getSound() {
		String sound = readBook.getSound();
		// An empty sound name means the book has no background track and music is skipped.
		if (!"".equals(sound)) {
			try {
				AssetManager am = this.getAssets();
				// Tracks are read from the app's assets, so the sound name "3" opens
				// store/bgm/b_3.mp3.
				AssetFileDescriptor afd = am.openFd("store/bgm/b_" + sound + ".mp3");
				FileDescriptor fd = afd.getFileDescriptor();
				mPlay_new = new MediaPlayer();
				// Both channels play at 40 percent volume so the music stays behind the reader's
				// voice.
				mPlay_new.setVolume(0.4f, 0.4f);
				mPlay_new.setDataSource(fd, afd.getStartOffset(), afd.getLength());
				mPlay_new.setLooping(true);
				mPlay_new.prepare();
				mPlay_new.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void resetUI() {
		if (imgList != null && imgList.size() > 0) {
			// An index outside the list, which onClick can leave at -1 or at imgList.size(), draws
			// nothing and keeps the current image on screen.
			if (currImgIndex < imgList.size()) {
				rbimg = imgList.get(currImgIndex);
				String bigImg = "";
				if (readBook.getSer_id() == 0) {
					// cateDri is recomputed for every page because online images can sit in
					// different folders. Case 23 reads this value and rbimg to download into the
					// folder of the page just checked.
					cateDri = Config.SD_SOUND_LOCAL + "/" + Config.SD_BOOK_DIR + "/" + currId + "/";
					bigImg = dataPath + cateDri + rbimg.getPath();
				} else {
					cateDri = Config.SD_SOUND_ONLINE + "/" + rbimg.getImgdri() + "/";
					// Online images are saved under the MD5 hex digest of their URL, the same file
					// name case 23 downloads to.
					bigImg = dataPath + cateDri + MD5.hexdigest(rbimg.getWeb_path());
				}
				File file = new File(bigImg);
				if (file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(bigImg);
					readBg.setImageBitmap(bitmap);
					readBg.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
					readPage.setText((currImgIndex + 1) + "/" + imgList.size());
					DisplayMetrics displaymetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					ViewGroup.LayoutParams layoutParams = readBg.getLayoutParams();
					layoutParams.width = displaymetrics.widthPixels;
					layoutParams.height = displaymetrics.widthPixels;
					readBg.setLayoutParams(layoutParams);
				} else {
					// A missing file starts a download; when it succeeds, case 0 calls resetUI
					// again to draw the page.
					handler.sendEmptyMessage(23);
				}
			}
		}
	}

	/**
	 * Saves the finished recording as a new local book by copying the current book row with fresh
	 * dates and flags. It then adds one audio row per recorded page and moves the recorded files
	 * from the temp folder into the new book's sound folder.
	 */
	public void save() {
		String updatetime = TimeFormat.getSysDateFormat();
		// This assumes a timestamp shaped yyyy-MM-dd HH:mm:ss: the slices give an eight-digit
		// yyyyMMdd date and a six-digit HHmmss time with the separators removed.
		String order_data = updatetime.substring(0, 4) + updatetime.substring(5, 7) + updatetime.substring(8, 10);
		String order_time = updatetime.substring(11, 13) + updatetime.substring(14, 16) + updatetime.substring(17, 19);
		
		SharePreferenceTools.getStringValue(Config.login_username, context);
		String username = SharePreferenceTools.getStringValue(Config.login_username, context);
		
		ReadBook temp_rb = db_book.getObj(" where _id=" + readBook.get_id());
		
		temp_rb.setDate(updatetime);
		temp_rb.setOrder_date(order_data);
		temp_rb.setOrder_time(order_time);
		temp_rb.setCreate_book_id(temp_rb.get_id());
		temp_rb.setDate(TimeFormat.getSysDateFormat());
		temp_rb.setStatus(1);
		temp_rb.setType(1);
		temp_rb.setSound("");
		temp_rb.setTitle(temp_rb.getTitle());
		// A ser_id of 0 makes the copy a local book, which later takes the local-path branch in
		// onCreate and resetUI.
		temp_rb.setSer_id(0);
		temp_rb.setIsread(1);
		temp_rb.setIsdown(1);
		// With no saved login name, the owner is recorded as "0".
		if ("".equals(username)) {
			temp_rb.setUser_id("0");
		} else {
			temp_rb.setUser_id(username);
		}
		temp_rb.setReadTimeNum(SharePreferenceTools.getStringValue("read_time_count", context));
		db_book.insert(temp_rb);
		db_book.update(" set isread=1 where _id=" + temp_rb.get_id());
		// The new row's id is read back as the highest _id, which assumes the insert above
		// produced the newest row.
		ReadBook new_rb = db_book.getObj(" order by _id desc limit 1");
		// This local int hides the inherited currId, so the audio rows and the target folder below
		// use the new row's id, not the book being read.
		int currId = new_rb.get_id();
		// read_num is written by the popup callbacks before save() runs; an empty value would make
		// parseInt throw.
		int read_num = Integer.parseInt(SharePreferenceTools.getStringValue("read_num", context));
		// Creates one audio row per recorded page with 1-based page, sort and video values. A
		// read_num of 3 gives pages 1, 2 and 3 with video "1", "2" and "3". read_num must not
		// exceed imgList.size(), or get(i) throws.
		for (int i = 0; i < read_num; i++) {
			ReadBookAudio audio = new ReadBookAudio();
			audio.setClsid(currId);
			audio.setPage(i + 1);
			audio.setSec(0);
			audio.setVideo(i + 1 + "");
			audio.setSort(i + 1);

			ReadBookImg pageImg = imgList.get(i);
			audio.setImg(pageImg.getPath());
			
			audio.setImgdri(pageImg.getImgdri());
			audio.setWeb_imgpath(pageImg.getWeb_path());
			db_audio.insert(audio);
		}
		String oldDir = dataPath + "temp/sound/";
		String newDir = dataPath + Config.SD_SOUND_LOCAL + "/sound/" + currId + "/";

		// Recordings are copied out of temp before the whole temp folder is deleted, so the order
		// of these two calls matters.
		FileTools.copyDir(oldDir, newDir);
		FileTools.delAllFile(dataPath + "temp");

		// Both keys are cleared so the next session starts without stale values.
		SharePreferenceTools.editStringValue("fd_sound", context, "");
		SharePreferenceTools.editStringValue("read_num", context, "");

	}

	/**
	 * Created on the UI thread, so messages posted from the async task and download callbacks run
	 * here on that thread. Code 0 means a download succeeded, 10 means it failed or there was no
	 * URL, 21 means content was loaded, and 23 means the current page image is missing.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DialogUtils.centelProgressdialog();
				resetUI();

				break;
			case 10:
				DialogUtils.centelProgressdialog();
				break;
			case 21:
				resetUI();
				break;
			case 23:
				DialogUtils.ShowProgressDialog(context, "正在加载图片...");
				// Pages without a web path cannot be downloaded, so the progress dialog is
				// dismissed through code 10.
				if (!"".equals(rbimg.getWeb_path())) {
					String currImgMd5 = Config.SD_DIR_PATH+cateDri+ MD5.hexdigest(rbimg.getWeb_path());
					// The two true flags are xUtils' autoResume and autoRename options for this
					// download.
					http.download(rbimg.getWeb_path(), currImgMd5,
							true, true, new RequestCallBack<File>() {

								@Override
								public void onStart() {

								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {

								}

								@Override
								public void onSuccess(
										ResponseInfo<File> responseInfo) {
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									handler.sendEmptyMessage(10);
								}
							});
				} else {
					handler.sendEmptyMessage(10);
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			back();
			break;
		case R.id.read_over:
			// Ending is allowed only while recording. Recording stops at once, and the popup
			// callbacks set isRecord back to true for every choice.
			if (isRecord) {
				isRecord = false;
				read_next.setEnabled(false);
				isReadOver = true;
				stopTime();
				if(isShowTip){
					isShowTip = false;
					overTip = new ReadOverPopupWindows(context,readBg);
					overTip.setI(new ReadOverTitleInitIcBack() {
						
						@Override
						public void setFinish() {
							// The chronometer's text is saved so save() can store it as the book's
							// read time.
							SharePreferenceTools.editStringValue("read_time_count", context, timer.getText().toString());
							changeTip = new ReadOverChangeAudioPopupWindows(context,readBg);
							changeTip.setI(new Public_Callback() {
								
								@Override
								public void callback(String arg, String extra) {
									// Stores how many pages were reached: on the third page,
									// currImgIndex is 2, so "3" is stored.
									SharePreferenceTools.editStringValue("read_num",
											context, (currImgIndex+1)+"");
									if("change".equals(arg)){
										Intent in = new Intent(context,N_Read_Over_ChangeAudio_Activity.class);
										in.putExtra("book_id", currId+"");
										startActivityForResult(in, 1);
									}else{
										save();
										clear();
									}
									
									// finish() runs on both paths, right after the change-audio
									// activity is launched or after the book is saved.
									finish();
								}
							});
						}
						
						@Override
						public void currRead() {
							isShowTip = true;
							isRecord = true;
							read_next.setEnabled(true);
							// Resumes recording on the current page: stopTime ends any recording
							// still running, then luzhiOPer starts again.
							if (extAudioRecorder != null) {
								stopTime();
							}
							luzhiOPer();
						}
						
						@Override
						public void allRead() {
							isShowTip = true;
							isRecord = true;
							read_next.setEnabled(true);
							// Throws away all temp recordings and goes back to the first page,
							// with the controls reset to their state before recording.
							FileTools.delAllFile(dataPath + "temp");
							currImgIndex = 0;
							resetUI();
							isRecord = false;
							if (extAudioRecorder != null) {
								stopTime();
							}
							read_start.setVisibility(View.VISIBLE);
							progress.setVisibility(View.GONE);
							pause.setVisibility(View.GONE);
							start_tip.setVisibility(View.VISIBLE);
							pause_tip.setVisibility(View.GONE);
						}
						
						@Override
						public void delRead() {
							isShowTip = true;
							isRecord = true;
							clear();
							finish();
						}
						
						@Override
						public void cenOver() {
							isShowTip = true;
							isRecord = true;
							read_next.setEnabled(true);
						}
					});
				}
				
			} else {
				Toast.makeText(context, "您还没有开始朗读...", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.read_pause:
			// Pausing stops the recorder and shows the start button again, so onSubmit decides
			// what happens on the next tap.
			if (extAudioRecorder != null) {
				extAudioRecorder.stop();
				pause.setVisibility(View.GONE);
				read_start.setVisibility(View.VISIBLE);
				start_tip.setVisibility(View.VISIBLE);
				pause_tip.setVisibility(View.GONE);
			}
			break;
		case R.id.pre:
			// Going back is refused while recording.
			if (isRecord) {
				Toast.makeText(context, "你要认真朗读,不能调皮哦~", Toast.LENGTH_SHORT).show();
			} else {
				currImgIndex--;
				// The index is left at -1, so the next tap on next brings it back to 0 and shows
				// the first page.
				if (currImgIndex < 0) {
					read_pre.setEnabled(false);
					Toast.makeText(context, "已经是第一页了!", Toast.LENGTH_SHORT).show();
				} else {
					read_next.setEnabled(true);
					resetUI();
				}
			}
			break;
		case R.id.next:
			// Next is disabled while recording; nothing in this branch turns it back on before the
			// next page's recording starts.
			if (isRecord) {
				read_next.setEnabled(false);
			}
			currImgIndex++;
			if (imgList != null && imgList.size() > 0) {
				if (currImgIndex < imgList.size()) {
					resetUI();
					if (isRecord) {
						try {
							// The UI thread pauses for one second after the new page is drawn,
							// then stopTime and luzhiOPer end the last page's recording and start
							// the next.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						stopTime();
						luzhiOPer();
					}
				} else {
					// When not recording, the index is left at imgList.size(), so one tap on pre
					// returns to the last page.
					read_pre.setEnabled(true);
					if (isRecord) {
						currImgIndex--;// 停在最后一页: 重读本页/取消之后仍在书内
						stopTime();
						Toast.makeText(context, "录制已经完成!", Toast.LENGTH_SHORT).show();
						read_next.setEnabled(false);
						if(isRecord){
							isRecord = false;
							overTip = new ReadOverPopupWindows(context,readBg);
							overTip.setI(new ReadOverTitleInitIcBack() {
								
								@Override
								public void setFinish() {
									changeTip = new ReadOverChangeAudioPopupWindows(context,readBg);
									changeTip.setI(new Public_Callback() {
										
										@Override
										public void callback(String arg, String extra) {
											// Here currImgIndex is back on the last page, so with
											// 5 pages it stores 5.
											SharePreferenceTools.editStringValue("read_num",
													context, (currImgIndex+1)+"");
											if("change".equals(arg)){
												Intent in = new Intent(context,N_Read_Over_ChangeAudio_Activity.class);
												in.putExtra("book_id", currId+"");
												startActivityForResult(in, 1);
											}else{
												save();
												clear();
											}
											
											finish();
										}
									});
								}
								
								@Override
								public void currRead() {
									isShowTip = true;
									isRecord = true;
									if (extAudioRecorder != null) {
										stopTime();
									}
									read_next.setEnabled(true);
									luzhiOPer();
								}
								
								@Override
								public void allRead() {
									isShowTip = true;
									isRecord = true;
									FileTools.delAllFile(dataPath + "temp");
									currImgIndex = 0;
									resetUI();
									isRecord = false;
									if (extAudioRecorder != null) {
										stopTime();
									}
									read_start.setVisibility(View.VISIBLE);
									progress.setVisibility(View.GONE);
									pause.setVisibility(View.GONE);
									start_tip.setVisibility(View.VISIBLE);
									pause_tip.setVisibility(View.GONE);
									read_next.setEnabled(true);
								}
								
								@Override
								public void delRead() {
									isShowTip = true;
									isRecord = true;
									clear();
									finish();
								}
								
								@Override
								public void cenOver() {
									isShowTip = true;
									isRecord = true;
									read_next.setEnabled(true);
								}
							});
						}else{
							Toast.makeText(context, "播放完成!", Toast.LENGTH_SHORT).show();
						}	
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Back key presses are consumed here and sent to the same back() flow as the top-left button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			back();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	public void back() {
		// While recording, the user must confirm before the session is dropped; after that,
		// clear() releases resources and the activity closes.
		if (isRecord) {
			new AlertDialog.Builder(context).setTitle("提示信息")
					.setMessage("您还没有录制完,确定要放弃吗?").setIcon(R.drawable.ic_launcher)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									clear();
									finish();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		} else {
			clear();
			finish();
		}
	}

	/**
	 * clear() also runs here, after the paths that already call clear() before finish(). The
	 * player and http are set to null, so those steps do nothing the second time.
	 */
	protected void onDestroy() {
		super.onDestroy();
		clear();
	}

	/**
	 * Releases what this session holds: the three DAOs, any running recording through stopTime,
	 * the music player and the HTTP client.
	 */
	public void clear() {
		if (db_audio != null) {
			db_audio.close();
		}
		if (db_book != null) {
			db_book.close();
		}
		if (db_img != null) {
			db_img.close();
		}
		if (extAudioRecorder != null) {
			stopTime();
		}
		if (mPlay_new != null) {
			mPlay_new.stop();
			mPlay_new = null;
		}
		http = null;
	}
}
