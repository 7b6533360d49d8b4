/*
 * Lets the user preview, pitch-shift and save a set of page recordings made for a picture book,
 * then either upload the result or open it for playback. Recordings are read from
 * temp/sound/source_N.amr under the data directory, and their count is taken as the page count.
 * play() steps through pages and images using shared fields (currImgIndex, currReadNum, currChan,
 * chanDri, cateDri). setChanger() and save() run the native SoundStretch conversion into
 * temp/change on worker threads. save() inserts a new book row and one audio row per page, copies
 * the chosen recordings into a per-book folder and clears temp. Worker threads report back through
 * handler messages 1 (first page converted) and 10 (save finished), so UI work stays on the main
 * thread.
 */
package com.zw.snail.aibaoshuo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.utils.MD5;
import com.zw.snail.aibaoshuo.activity.core.LoginActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.util.List;

import org.tecunhuman.AndroidJNI;

import zw.app.core.base.BaseActivity;
import zw.app.core.base.MyAppCore;
import zw.app.core.base.custom.FreeDomChangeBgPopupWindows;
import zw.app.core.base.custom.MyToast;
import zw.app.core.base.task.UploadReadBookAsyncTask;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookAudio;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.db.dao.media.Player;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.FileTools;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.TimeFormat;
import zw.app.core.utils.callback.MusicPlayIcBack;
import zw.app.core.utils.callback.Public_Callback;
import zw.app.core.utils.create.Bimp;

/**
 * 新录制样本音频
 * 
 * */
public class N_Read_Over_ChangeAudio_Activity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Local book id from the intent, concatenated straight into the DAO where clauses below.
	 */
	String book_id = "";
	/**
	 * Written by save() on the worker thread before message 10 is sent; read afterwards by the
	 * handler and upV() to find the saved book.
	 */
	String newBookid = "";
	private AudioDao db_audio = null;
	private ReadBookDao db_book = null;
	protected ImagesDao db_img = null;

	/**
	 * Zero-based page index; recording file names are one-based, so index 0 plays source_1.amr.
	 */
	public int currImgIndex = 0;
	public final String dataPath = Config.SD_DIR_PATH;// 数据目录

	// 主体UI
	TextView addBg, old // 切换声音：
			, jian_10, jian_5, jia_10, jia_5;
	ImageView readBg, btn_play;
	CheckBox isauto;
	Button readOver;
	SeekBar seek;// 进度条

	Context context;
	List<ReadBookImg> imgList;
	MediaPlayer mPlay_new;
	AssetManager am;
	/**
	 * Name of the background track folder under assets store/bgm; empty means no background music.
	 */
	String currSound = "";
	/**
	 * Empty for the original voice, otherwise one of "j-10", "j-5", "j+5" or "j+10"; save() maps
	 * the tag back to the value handed to the converter.
	 */
	String currChan = "";
	protected ReadBookImg rbimg;

	/**
	 * Directory, relative to dataPath, where page images are looked up; set in onCreate and
	 * replaced in resetUI when the first page has a web path.
	 */
	protected String cateDri = "";// 当前所在目录
	protected String currDriId = "";
	/**
	 * Page count kept as a string and parsed where needed; chanDri names the temp subfolder
	 * ("sound" or "change") that play() last used and that save() checks.
	 */
	String currReadNum = "0", chanDri = "";

	ReadBook readBook;
	private Player player;

	DialogUtils du = new DialogUtils();
	FreeDomChangeBgPopupWindows popWin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.read_over_changeaudio);
		this.context = this;
		book_id = getIntent().getStringExtra("book_id");// 本地书本id;

		// The number of files in temp/sound is the page count, e.g. three recordings give "3". If
		// the folder is missing, listFiles returns null and onCreate returns before loading
		// libraries, DAOs or views.
		File tempDri = new File(Config.SD_DIR_PATH + "temp/sound/");// 录音文件个数即读本页数
		File[] recordings = tempDri.listFiles();
		if (recordings != null) {
			this.currReadNum = String.valueOf(recordings.length);
		} else {
			return;
		}

		// Both native libraries must be loaded before any AndroidJNI.soundStretch.process call in
		// setChanger() or save().
		System.loadLibrary("soundtouch");// 音频调音
		System.loadLibrary("soundstretch");// 音频同步调音

		db_book = new ReadBookDao(context);
		db_audio = new AudioDao(context);
		db_img = new ImagesDao(context);
		// Ordering by sort makes imgList index i match recording source_(i+1).
		this.imgList = db_img.getList(" where clsid=" + book_id
				+ " order by sort");

		readBook = db_book.getObj(" where _id=" + book_id);
		// A ser_id of 0 marks a book created on the device, so images sit under the local folder
		// keyed by its own id; otherwise they sit under the online folder named by thumb_imgdri.
		if (readBook.getSer_id() == 0) {
			this.currDriId = readBook.get_id() + "";// 当前课本id,用于检索
			this.cateDri = Config.SD_SOUND_LOCAL + "/" + Config.SD_BOOK_DIR
					+ "/" + currDriId + "/";
		} else {
			this.currDriId = readBook.getSer_id() + "";// 当前课本id,用于检索
			this.cateDri = Config.SD_SOUND_ONLINE + "/"
					+ readBook.getThumb_imgdri() + "/";
		}

		initUI();
		init();
	}

	public void initUI() {

		initHead(1, 1);
		this.top_title.setText("调音");
		this.top_right.setText("0/0");

		// 主体UI
		this.addBg = (TextView) findViewById(R.id.add_bgsound);
		this.addBg.setOnClickListener(this);

		this.readBg = (ImageView) findViewById(R.id.read_bg);

		this.btn_play = (ImageView) findViewById(R.id.read_btn_play);
		this.btn_play.setOnClickListener(this);

		this.seek = (SeekBar) findViewById(R.id.seek_bar);
		seek.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		seek.setVisibility(View.GONE);

		this.isauto = (CheckBox) findViewById(R.id.isAuto);
		// 语音调音
		this.old = (TextView) findViewById(R.id.ch_old);
		this.jian_10 = (TextView) findViewById(R.id.ch_jian_10);
		this.jian_5 = (TextView) findViewById(R.id.ch_jian_5);
		this.jia_10 = (TextView) findViewById(R.id.ch_jia_10);
		this.jia_5 = (TextView) findViewById(R.id.ch_jia_5);
		this.old.setOnClickListener(this);
		this.jian_10.setOnClickListener(this);
		this.jian_5.setOnClickListener(this);
		this.jia_10.setOnClickListener(this);
		this.jia_5.setOnClickListener(this);

		// 完成

		this.readOver = (Button) findViewById(R.id.read_over);
		this.readOver.setOnClickListener(this);
		this.readOver.setText("保存并上传");

		// Keeps the button label in step with the checkbox. Calling setChecked with the current
		// value does not notify again, so this does not loop.
		this.isauto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked) {
					isauto.setChecked(false);
					readOver.setText("保存到本地");
				} else {
					isauto.setChecked(true);
					readOver.setText("保存并上传");
				}
			}
		});

	}

	public void init() {

		// resetUI() indexes imgList directly, so it is skipped when there are no pages.
		if (imgList != null && imgList.size() > 0) {
			resetUI();
		}
	}

	public void resetUI() {

		if (Integer.parseInt(currReadNum) > 0) {
			this.rbimg = this.imgList.get(currImgIndex);
			String currMd5img = rbimg.getPath();
			// An image with a web path is stored under the MD5 hex of that path, not under its own
			// path.
			if (!"".equals(rbimg.getWeb_path())) {
				currMd5img = MD5.hexdigest(rbimg.getWeb_path());
				// A downloaded image lives in its own directory under the online sound folder; a
				// book made on the phone keeps the directory chosen in onCreate.
				cateDri = Config.SD_SOUND_ONLINE + "/" + rbimg.getImgdri() + "/";
			}

			// If the image file is missing, the picture and the counter stay as they were, so the
			// counter still shows "0/0".
			String bigImg = dataPath + cateDri + currMd5img;
			File file = new File(bigImg);
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(bigImg);
				this.readBg.setImageBitmap(bitmap);
				this.top_right.setText((currImgIndex + 1) + "/" + currReadNum);
			}
		}
	}

	public void play() {
		btn_play.setVisibility(View.GONE);
		// A chosen shift makes playback read the converted files in temp/change.
		if (!"".equals(currChan)) {
			chanDri = "change";
		} else {
			chanDri = "sound";
		}
		// For example, currImgIndex 2 plays source_3.amr.
		File file = new File(dataPath + "temp/" + chanDri + "/source_"
				+ (currImgIndex + 1) + ".amr");
		// A new Player is made for each file and drives the seek bar while it plays.
		player = new Player(seek);
		player.playUrl(file.getAbsolutePath());
		player.setI(new MusicPlayIcBack() {

			@Override
			public void m_play_complete() {
				// Only original recordings chain from page to page. In change mode only source_1
				// has been converted before saving, so the preview ends after one file.
				if ("sound".equals(chanDri)) {// 原始录音播放，需要联播
					currImgIndex++;
					// The index has just moved past the page that finished. With 3 pages,
					// finishing the third gives index 3, which equals the count and resets to page
					// 1.
					if (currImgIndex == Integer.parseInt(currReadNum)) {
						btn_play.setVisibility(View.VISIBLE);
						Toast.makeText(context, "读本播放完毕!", Toast.LENGTH_SHORT)
								.show();
						setInitAudio();
					} else {
						seek.setProgress(0);
						try {
							// One-second pause between pages before the next recording starts.
							Thread.sleep(1000);// 等待一点空闲时间，再播放下一段音频，预览效果更佳。
						} catch (InterruptedException e) {
							Log.i("N_Read_OverAudio", "预览播放异常.");
						}

						// Same image naming rule as resetUI(), using whatever cateDri was last
						// set.
						String currMd5img = imgList.get(currImgIndex)
								.getPath();
						if (!"".equals(imgList.get(currImgIndex).getWeb_path())) {
							currMd5img = MD5.hexdigest(imgList.get(
									currImgIndex).getWeb_path());
						}
						readBg.setImageBitmap(BitmapFactory
								.decodeFile(dataPath + cateDri + currMd5img));
						top_right.setText((currImgIndex + 1) + "/"
								+ currReadNum);
						if (player != null) {
							player.stop();
						}
						// Calling play() again builds a new Player for the next index, so the
						// completion callback walks the pages one by one.
						play();
					}
				} else {
					btn_play.setVisibility(View.VISIBLE);
					Toast.makeText(context, "试听完毕~", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void playNewAudio() {
		try {
			// With currSound "x" the asset opened is store/bgm/x/b_x.mp3. It loops at 20% volume
			// until setInitAudio() releases it. Any failure, such as a missing asset, is only
			// printed.
			if (!"".equals(currSound)) {
				AssetManager am = getAssets();
				AssetFileDescriptor afd = am.openFd("store/bgm/" + currSound
						+ "/b_" + currSound + ".mp3");
				FileDescriptor fd = afd.getFileDescriptor();
				fd.sync();
				mPlay_new = new MediaPlayer();
				mPlay_new.setVolume(0.2f, 0.2f);
				mPlay_new.setDataSource(fd, afd.getStartOffset(),
						afd.getLength());
				afd.close();
				mPlay_new.setLooping(true);
				mPlay_new.prepare();
				mPlay_new.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 重置播放
	public void setInitAudio() {
		// Returns to page 1, shows its image, releases the background player and stops voice
		// playback. imgList must hold at least one entry because index 0 is read.
		currImgIndex = 0;
		top_right.setText((currImgIndex + 1) + "/" + currReadNum);
		String currMd5img = imgList.get(currImgIndex).getPath();
		if (!"".equals(imgList.get(currImgIndex).getWeb_path())) {
			currMd5img = MD5.hexdigest(imgList.get(currImgIndex).getWeb_path());
		}
		readBg.setImageBitmap(BitmapFactory.decodeFile(dataPath + cateDri
				+ currMd5img));

		if (mPlay_new != null) {
			mPlay_new.stop();
			mPlay_new.release();
			mPlay_new = null;
		}
		currImgIndex = 0;

		if (player != null) {
			player.stop();
		}
	}

	/**
	 * sd卡内保存音频
	 * 
	 * 
	 ***/
	public int save() {
		// chanDri is "change" only after play() ran with a shift chosen. Any tag other than j-10,
		// j-5 or j+10 maps to "+5".
		if ("change".equals(chanDri)) {
			String val = "";
			if ("j-10".equals(currChan)) {
				val = "-10";
			} else if ("j-5".equals(currChan)) {
				val = "-5";
			} else if ("j+10".equals(currChan)) {
				val = "+10";
			} else {
				val = "+5";
			}
			// 第一段已在试听时转换
			for (int i = 2; i <= Integer.parseInt(currReadNum); i++) {
				AndroidJNI.soundStretch.process(dataPath + "temp/sound/source_"
						+ (i) + ".amr", dataPath + "temp/change/source_" + i
						+ ".amr", Float.parseFloat("1"), Float
						.parseFloat(val + ""), Float.parseFloat("1"));
			}
		}

		String username = SharePreferenceTools.getStringValue(
				Config.login_username, context);

		ReadBook temp_rb = db_book.getObj(" where _id=" + book_id);
		String updatetime = TimeFormat.getSysDateFormat();
		// Cuts the date string at fixed positions, expecting a YYYY-MM-DD hh:mm:ss layout, to
		// build an eight-digit date and a six-digit time.
		String order_data = updatetime.substring(0, 4)
				+ updatetime.substring(5, 7) + updatetime.substring(8, 10);
		String order_time = updatetime.substring(11, 13)
				+ updatetime.substring(14, 16) + updatetime.substring(17, 19);

		temp_rb.setDate(updatetime);
		temp_rb.setOrder_date(order_data);
		temp_rb.setOrder_time(order_time);

		// The loaded row is reused as a new record. create_book_id keeps the source book's id, and
		// ser_id 0 marks the copy as local.
		temp_rb.setCreate_book_id(temp_rb.get_id());
		temp_rb.setDate(TimeFormat.getSysDateFormat());
		temp_rb.setStatus(1);
		temp_rb.setType(1);
		temp_rb.setSound(currSound);
		temp_rb.setTitle(temp_rb.getTitle());
		temp_rb.setSer_id(0);
		temp_rb.setIsread(1);
		temp_rb.setIsdown(1);
		// With no stored login name the record is owned by "0".
		if ("".equals(username)) {
			temp_rb.setUser_id("0");
		} else {
			temp_rb.setUser_id(username);
		}
		temp_rb.setReadTimeNum(SharePreferenceTools.getStringValue(
				"read_time_count", context));
		this.db_book.insert(temp_rb);
		// temp_rb still carries the source book's _id, so this update marks the source book as
		// read, not the new row.
		this.db_book.update(" set isread=1 where _id=" + temp_rb.get_id());

		// Assumes the insert above produced the largest _id in the table.
		ReadBook new_rb = this.db_book.getObj(" order by _id desc limit 1");// 取最近插入的一条书记录
		int currId = new_rb.get_id();

		// 存储音频记录：存储目录。
		int read_num = Integer.parseInt(currReadNum);
		// One audio row per recording, with page, sort and video all one-based. imgList must have
		// at least read_num entries.
		for (int i = 0; i < read_num; i++) {
			ReadBookAudio audio = new ReadBookAudio();
			audio.setClsid(currId);
			audio.setPage(i + 1);
			audio.setSec(0);
			audio.setVideo((i + 1) + "");
			audio.setSort(i + 1);

			ReadBookImg pageImg = this.imgList.get(i);

			audio.setImg(pageImg.getPath());
			audio.setImgdri(pageImg.getImgdri());
			audio.setWeb_imgpath(pageImg.getWeb_path());

			this.db_audio.insert(audio);
		}

		// Copies the same set of files that was previewed: converted files if a shift was chosen,
		// otherwise the originals.
		String oldDir = "";
		if (!"".equals(currChan)) {
			oldDir = dataPath + "temp/change/";
		} else {
			oldDir = dataPath + "temp/sound/";
		}
		// For example, new id 12 gives dataPath + SD_SOUND_LOCAL + "/sound/12/".
		String newDir = dataPath + Config.SD_SOUND_LOCAL + "/sound/" + currId
				+ "/";
		FileTools.copyDir(oldDir, newDir);
		// Temp is emptied only after the copy, and the recording preferences are cleared so the
		// next session starts fresh.
		FileTools.delAllFile(dataPath + "temp");
		SharePreferenceTools.editStringValue("fd_sound", context, "");
		SharePreferenceTools.editStringValue("read_num", context, "");
		return currId;// 本地新书id
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Original voice: clears the shift, then replays every page from page 1.
		case R.id.ch_old:
			currChan = "";
			setInitAudio();
			play();
			break;
		case R.id.ch_jian_10:
			currChan = "j-10";
			setChanger("-10");
			break;
		case R.id.ch_jian_5:
			currChan = "j-5";
			setChanger("-5");
			break;
		case R.id.ch_jia_5:
			currChan = "j+5";
			setChanger("+5");
			break;
		case R.id.ch_jia_10:
			currChan = "j+10";
			setChanger("+10");
			break;

		case R.id.top_left:
			back(null);
			break;
		// Saving runs off the main thread; message 10 brings the result back so the handler can
		// touch views and start activities.
		case R.id.read_over:// 完成读本操作
			DialogUtils.ShowProgressDialog(context, "正在保存录音...");
			DialogUtils.progressDialog.setCancelable(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					newBookid = save() + "";
					Bimp.isFinish = true;// 任务成功提交一次
											// 刷新列表

					Bimp.callPage = "work";// 成功后默认跳转至作品
					Bimp.myPage = "work";
					handler.sendEmptyMessage(10);
				}
			}).start();

			break;
		case R.id.read_btn_play:
			btn_play.setVisibility(View.GONE);
			play();
			break;
		case R.id.add_bgsound:
			// The popup returns the chosen track name. Playback is reset, the new track started,
			// and the pages replayed from page 1.
			popWin = new FreeDomChangeBgPopupWindows(context, readBg);
			popWin.setI(new Public_Callback() {
				@Override
				public void callback(String status, String data) {
					currSound = data;
					if (!"".equals(data) && mPlay_new != null) {
						mPlay_new.pause();
						mPlay_new.stop();
						mPlay_new.release();
						mPlay_new = null;
					}
					setInitAudio();
					playNewAudio();
					play();
				}
			});
			break;
		}
	}

	/**
	 * Case 1 follows the page-1 conversion and starts a preview with background music. Case 10
	 * follows save() and either uploads or moves on.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				playNewAudio();
				Toast.makeText(context, "转换成功,试听中...", Toast.LENGTH_SHORT).show();
				btn_play.setVisibility(View.GONE);
				currImgIndex = 0;
				top_right.setText((currImgIndex + 1) + "/" + currReadNum);
				String currMd5img = imgList.get(currImgIndex).getPath();
				if (!"".equals(imgList.get(currImgIndex).getWeb_path())) {
					currMd5img = MD5.hexdigest(imgList.get(currImgIndex)
							.getWeb_path());
				}
				readBg.setImageBitmap(BitmapFactory.decodeFile(dataPath
						+ cateDri + currMd5img));
				play();
				DialogUtils.centelProgressdialog();
				break;
			case 10:
				DialogUtils.centelProgressdialog();
				// Uploads only when the checkbox is ticked. Without a login, LoginActivity opens
				// and the upload resumes in onActivityResult.
				if (isauto.isChecked()) {// 立即上传请求
					if (Config.userIsLogin(context)) {
						upV();
					} else {
						// 跳转登录界面
						Intent intent = new Intent(context, LoginActivity.class);
						// Request code 2000 is the one onActivityResult checks.
						startActivityForResult(intent, 2000);
						MyToast.makeImgAndTextToast(
								context,
								context.getResources().getDrawable(
										R.drawable.tips_smile), "请您先登录！", 1000)
								.show();
					}
				} else {
					// When Bimp.mySource is "my", the activity just closes; otherwise the saved
					// book opens for playback.
					if (!"my".equals(Bimp.mySource)) {
						Intent intent = new Intent(context,
								N_Read_Play_Activity.class);
						intent.putExtra("book_id", newBookid + "");
						startActivity(intent);
					}
					finish();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Bimp.isFinish is set by the save thread, so the upload only starts after a save has
		// finished.
		if (requestCode == 2000 && Bimp.isFinish) {
			if (Config.userIsLogin(context)) {
				upV();
			} else {
				Toast.makeText(context, "您未登陆成功...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void upV() {
		// Loads the new book and its page audio by newBookid and starts the upload. Closing the
		// score dialog goes through back(up), which can cancel it; both upload outcomes end this
		// activity.
		final UploadReadBookAsyncTask up = new UploadReadBookAsyncTask();
		DialogUtils.score_dialog(context);
		du.setI(new Public_Callback() {
			@Override
			public void callback(String status, String data) {
				back(up);
			}
		});

		List<ReadBookAudio> audioList = db_audio.getList(" where clsid="
				+ newBookid + " order by sort");
		ReadBook rb = db_book.getObj(" where _id=" + newBookid);

		up.upLoad(rb, audioList, context);
		up.setI(new Public_Callback() {
			@Override
			public void callback(String status, String data) {
				// On error, data is a key into MyAppCore.errMap for the message shown.
				if ("error".equals(status)) {
					MyToast.makeImgAndTextToast(
							context,
							context.getResources().getDrawable(
									R.drawable.tips_smile),
							MyAppCore.errMap.get(data), 1000).show();
				} else {
					MyToast.makeImgAndTextToast(
							context,
							context.getResources().getDrawable(
									R.drawable.tips_smile), "上传成功", 1000).show();
				}
				if (!"my".equals(Bimp.mySource)) {
					Intent intent = new Intent(context,
							N_Read_Play_Activity.class);
					intent.putExtra("book_id", newBookid + "");
					startActivity(intent);
				}
				finish();
			}
		});
	}

	/**
	 * 准备好重新声音数据，生成新文件
	 * 
	 */
	public void setChanger(final String val) {
		// 先重置进度
		setInitAudio();
		btn_play.setVisibility(View.VISIBLE);
		DialogUtils.ShowProgressDialog(context, "正在转换...");
		DialogUtils.progressDialog.setCancelable(false);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The output folder must exist before the native call writes source_1.amr into it.
				File file = new File(dataPath + "temp/change/");
				if (!file.exists()) {
					file.mkdirs();
				}
				AndroidJNI.soundStretch.process(dataPath
						+ "temp/sound/source_1.amr", dataPath
						+ "temp/change/source_1.amr", Float.parseFloat("1"),
						Float.parseFloat(val + ""), Float.parseFloat("1"));
				handler.sendEmptyMessage(1);
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key asks for confirmation through back() instead of closing at once.
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			back(null);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void clear() {
		// Runs from onDestroy and from the back confirmation, so it can run twice for one close.
		if (db_audio != null) {
			db_audio.close();
		}
		if (db_book != null) {
			db_book.close();
		}
		if (db_img != null) {
			db_img.close();
		}
		// Without recordings onCreate returned before the pages and views were set up.
		if (imgList != null) {
			setInitAudio();
		}
		if (player != null) {
			player.stop();
		}
	}

	/* 返回 */
	public void back(final UploadReadBookAsyncTask up) {
		// On confirm, cancels a running upload if one is passed in, dismisses the shared dialog,
		// releases resources and finishes. Cancel only closes the prompt.
		new AlertDialog.Builder(context)
				.setTitle("提示信息")
				.setMessage("确定要放弃吗?")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (up != null) {
							up.handle.cancel();
						}
						if (DialogUtils.dialog != null) {
							try {
								DialogUtils.dialog.dismiss();
							} catch (Exception e) {
								Log.i("N_Read_Over_ChangeAudio_Activity",
										"DialogUtils.dialog.dismiss()");
							}

						}
						clear();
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

	/**
	 * Turns the bar position into milliseconds as it changes and seeks only on release. For
	 * example, max 100, position 25 and a 200000 ms file give 50000.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			this.progress = progress * player.mediaPlayer.getDuration()
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			player.mediaPlayer.seekTo(progress);
		}
	}
}
