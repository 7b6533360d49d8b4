/*
 * Previews a recorded reading stored as temp/sound/source_1.amr, lets the user reshape its sound
 * through the soundstretch native library into temp/change/source_1.amr, and layers optional
 * looping background music from the app assets. currChange decides which of the two files is
 * played and saved, and currSound names the chosen music folder. Voice conversion runs on a worker
 * thread and reports back through the handler, which restarts playback. Saving writes a ReadBook
 * row and one ReadBookAudio row, then moves the temp files into a folder named by the new row id.
 * If the checkbox is ticked and the network is up, the book is uploaded, with a login round trip
 * when needed.
 */
package com.zw.snail.aibaoshuo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zw.snail.aibaoshuo.activity.R;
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
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.db.dao.media.Player;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.FileTools;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.TimeFormat;
import zw.app.core.utils.Tools;
import zw.app.core.utils.callback.MusicPlayIcBack;
import zw.app.core.utils.callback.Public_Callback;
import zw.app.core.utils.create.Bimp;

public class FreedomRead_Set_Activity extends BaseActivity implements
		View.OnClickListener {

	TextView jian_10, jian_5, jia_10, jia_5, old, addBg;
	ImageView readBg, play, pause;
	SeekBar seek;
	private Player player;
	/* 加载bgm */
	MediaPlayer mPlay, mPlay_new;
	FreeDomChangeBgPopupWindows popWin;
	Button readOver;
	Context context;
	String titlename = "";
	/**
	 * Root of the data paths below; some paths add a "/" after it and others do not.
	 */
	public final String dataPath = Config.SD_DIR_PATH;
	/**
	 * Set true by the pause button and false when playback completes, so the play button resumes
	 * the paused Player instead of building a new one.
	 */
	boolean isPlay = false;
	/**
	 * An empty currChange means the original recording; any other value only switches the
	 * directory to "change". An empty currSound means no background music. book_id is filled by
	 * save() and read by upV().
	 */
	String currSound = "", currChange = "", book_id = "";
	CheckBox isUp;
	DialogUtils du = new DialogUtils();
	/**
	 * Created on the main thread, so messages posted from the conversion thread are handled where
	 * views and players can be touched.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Message 1 is sent only by setChanger's worker once the converted file has been
			// written.
			switch (msg.what) {
			case 1:
				// 变声转换完成，重新播放
				DialogUtils.centelProgressdialog();
				setInitAudio();
				if (!"".equals(currSound)) {
					playNewAudio(currSound);
				}
				play();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freedom_read_set);
		context = this;
		// Loaded before any call to AndroidJNI.soundStretch in setChanger.
		System.loadLibrary("soundtouch");
		System.loadLibrary("soundstretch");
		titlename = getIntent().getStringExtra("titlename");

		initUI();
		init();
	}

	public void initUI() {
		initHead(1, 0);
		this.top_title.setText("预览/设置");

		readBg = (ImageView) findViewById(R.id.read_bg);
		old = (TextView) findViewById(R.id.ch_old);
		jian_10 = (TextView) findViewById(R.id.ch_jian_10);
		jian_5 = (TextView) findViewById(R.id.ch_jian_5);
		jia_10 = (TextView) findViewById(R.id.ch_jia_10);
		jia_5 = (TextView) findViewById(R.id.ch_jia_5);
		old.setOnClickListener(this);
		jian_10.setOnClickListener(this);
		jian_5.setOnClickListener(this);
		jia_10.setOnClickListener(this);
		jia_5.setOnClickListener(this);
		addBg = (TextView) findViewById(R.id.add_bgsound);
		addBg.setOnClickListener(this);
		play = (ImageView) findViewById(R.id.read_play);
		play.setOnClickListener(this);
		pause = (ImageView) findViewById(R.id.read_pause);
		pause.setOnClickListener(this);
		seek = (SeekBar) findViewById(R.id.seek_bar);
		seek.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		isUp = (CheckBox) findViewById(R.id.isAuto);
		readOver = (Button) findViewById(R.id.read_over);
		readOver.setOnClickListener(this);
		readBg.setBackgroundResource(R.drawable.free_view_bg);
		// The background must be an AnimationDrawable or this cast throws.
		AnimationDrawable an = (AnimationDrawable) readBg.getBackground();
		an.start();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Makes the preview image a square as wide as the screen.
		ViewGroup.LayoutParams layoutParams = readBg.getLayoutParams();
		layoutParams.width = displaymetrics.widthPixels;
		layoutParams.height = layoutParams.width;
		readBg.setLayoutParams(layoutParams);

		readOver.setText("保存并上传");
		// Keeps the finish button label in step with whether saving will also upload.
		isUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked) {
					isUp.setChecked(false);
					readOver.setText("保存到本地");
				} else {
					isUp.setChecked(true);
					readOver.setText("保存并上传");
				}
			}
		});
	}

	public void init() {
		mPlay = new MediaPlayer();
	}

	/**
	 * Each call creates a new Player bound to the seek bar and starts it on whichever temp file
	 * currChange selects. The current music choice is saved to the "fd_sound" preference so save()
	 * can store it on the book.
	 */
	public void play() {
		play.setVisibility(View.GONE);
		pause.setVisibility(View.VISIBLE);
		SharePreferenceTools.editStringValue("fd_sound", context, currSound);
		String currDri = "sound";
		if (!"".equals(currChange))
			currDri = "change";
		File f = new File(dataPath + "/" + "temp" + "/" + currDri + "/"
				+ "source_" + 1 + ".amr");
		player = new Player(seek);
		player.playUrl(f.getAbsolutePath());
		// When the reading ends, the music is released and the icons reset; isPlay goes false so
		// the next tap starts over.
		player.setI(new MusicPlayIcBack() {

			@Override
			public void m_play_complete() {
				Toast.makeText(context, "读本播放完毕!", Toast.LENGTH_SHORT).show();
				setInitAudio();
				play.setVisibility(View.VISIBLE);
				pause.setVisibility(View.GONE);
				isPlay = false;
			}
		});

	}

	/**
	 * Plays store/bgm/<curr>/b_<curr>.mp3 from the assets, looped at 20% volume under the reading.
	 * Any error is printed, and playback continues without music.
	 */
	public void playNewAudio(String curr) {
		try {
			AssetManager am = getAssets();
			AssetFileDescriptor afd = am.openFd("store/bgm/" + curr + "/b_"
					+ curr + ".mp3");
			FileDescriptor fd = afd.getFileDescriptor();
			mPlay_new = new MediaPlayer();
			mPlay_new.setVolume(0.2f, 0.2f);
			mPlay_new.setDataSource(fd, afd.getStartOffset(), afd.getLength());
			afd.close();
			mPlay_new.setLooping(true);
			mPlay_new.prepare();
			mPlay_new.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the music player and nulls it, so the null checks elsewhere skip it. The reading
	 * Player is only stopped, and the field keeps its reference.
	 */
	public void setInitAudio() {
		if (mPlay_new != null) {
			mPlay_new.stop();
			mPlay_new.release();
			mPlay_new = null;
		}
		if(player!=null){
			player.stop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ch_old:
			// Back to the unchanged recording: play() will read the "sound" directory.
			currChange = "";
			setInitAudio();
			play();
			break;
		// The four shift buttons store a marker and pass their signed amount to setChanger.
		// Playback resumes from the handler after conversion, not here.
		case R.id.ch_jian_10:
			currChange = "j-10";
			setInitAudio();
			setChanger("-10");

			break;
		case R.id.ch_jian_5:
			currChange = "j-5";
			setInitAudio();
			setChanger("-5");

			break;
		case R.id.ch_jia_5:
			currChange = "j+5";
			setInitAudio();
			setChanger("+5");

			break;
		case R.id.ch_jia_10:
			currChange = "j+10";
			setInitAudio();
			setChanger("+10");
			break;
		case R.id.top_left:
			back(null);
			break;
		case R.id.read_over:
			// save() must run first because it sets book_id, which upV() uses to load the rows to
			// upload.
			save();
			Bimp.callPage = "work";
			Bimp.isFinish = true;
			SharePreferenceTools.editStringValue("fd_sound", context, "");
			if (isUp.isChecked() && Tools.haveInternet(context)) {
				if (Config.userIsLogin(context)) {
					upV();

				} else {

					// Login result comes back in onActivityResult with request code 2000.
					Intent in = new Intent(context, LoginActivity.class);
					startActivityForResult(in, 2000);

					MyToast.makeImgAndTextToast(
							context,
							context.getResources().getDrawable(
									R.drawable.tips_smile), "请您先登录！", 1000)
							.show();
				}
			} else {
				MyToast.makeImgAndTextToast(context,
						getResources().getDrawable(R.drawable.tips_smile),
						"保存成功！", 1000).show();
				finish();
			}
			break;
		case R.id.read_pause:
			player.pause();
			if (mPlay_new != null)
				mPlay_new.pause();
			play.setVisibility(View.VISIBLE);
			pause.setVisibility(View.GONE);
			// Marks the playback as paused and resumable for the read_play branch.
			isPlay = true;
			break;
		case R.id.add_bgsound:
			popWin = new FreeDomChangeBgPopupWindows(context, readBg);
			// The popup returns the chosen music folder name in str, or an empty string for none.
			// Playback is restarted so the new music lines up with the reading.
			popWin.setI(new Public_Callback() {
				@Override
				public void callback(String arg, String str) {
					currSound = str;
					setInitAudio();
					if (!"".equals(currSound)) {
						playNewAudio(currSound);
					}
					play();
				}
			});
			break;
		case R.id.read_play:
			play.setVisibility(View.GONE);
			pause.setVisibility(View.VISIBLE);
			// Resume only after a pause; otherwise start from the beginning.
			if (isPlay) {
				player.start();
				if (mPlay_new != null)
					mPlay_new.start();
			} else {
				play();
			}
			break;
		case R.id.read_center:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Upload resumes after login only if the save flow set Bimp.isFinish.
		if (requestCode == 2000 && Bimp.isFinish) {
			if (Config.userIsLogin(context)) {
				upV();
			} else {
				Toast.makeText(context, "您未登陆成功...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads the saved book and its audio rows by book_id, shows the score dialog and starts the
	 * upload. Closing that dialog goes through back(up), which can cancel the upload.
	 */
	public void upV() {
		ReadBookDao db_book = new ReadBookDao(context);
		AudioDao db_audio = new AudioDao(context);
		List<ReadBookAudio> audioList = db_audio.getList(" where clsid="
				+ book_id + " order by sort");
		ReadBook rb = db_book.getObj(" where _id=" + book_id);
		db_audio.close();
		db_book.close();

		final UploadReadBookAsyncTask up = new UploadReadBookAsyncTask();

		DialogUtils.score_dialog(context);
		du.setI(new Public_Callback() {

			public void callback(String arg, String str) {
				back(up);
			}
		});
		up.upLoad(rb, audioList, context);
		// The task reports "error" with a key into MyAppCore.errMap, or anything else for success;
		// the screen closes in both cases.
		up.setI(new Public_Callback() {

			@Override
			public void callback(String arg, String str) {
				if ("error".equals(arg)) {
					MyToast.makeImgAndTextToast(
							context,
							context.getResources().getDrawable(
									R.drawable.tips_smile),
							MyAppCore.errMap.get(str), 1000).show();
				} else {
					MyToast.makeImgAndTextToast(
							context,
							context.getResources().getDrawable(
									R.drawable.tips_smile), "上传成功", 1000).show();
				}
				finish();
			}
		});

	}

	/**
	 * Shows a progress dialog that cannot be cancelled and runs the conversion off the main
	 * thread. Example: tapping "+5" sends 5.0 as the second factor, with the other two factors
	 * left at 1.
	 */
	public void setChanger(String val) {
		DialogUtils.ShowProgressDialog(context, "正在转换...");
		DialogUtils.progressDialog.setCancelable(false);
		setInitAudio();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File f = new File(dataPath + "temp" + "/" + "change" + "/");
				if (!f.exists()) {
					f.mkdirs();
				}

				// Always reads the original recording, so shifts do not stack: "-5" then "+10"
				// gives +10 against the source.
				AndroidJNI.soundStretch.process(dataPath + "temp" + "/"
						+ "sound" + "/" + "source_" + 1 + ".amr", dataPath
						+ "temp" + "/" + "change" + "/" + "source_" + 1
						+ ".amr", Float.parseFloat("1"), Float.parseFloat(val
						+ ""), Float.parseFloat("1"));
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * Progress is turned into a millisecond position on every change but applied only when the
	 * finger lifts.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// the player only exists once playback has started
			if (player == null)
				return;
			// Example: a 60000 ms track, progress 50 and max 100 give 60000 * 50 / 100 = 30000 ms.
			this.progress = player.mediaPlayer.getDuration() * progress
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (player == null)
				return;
			player.mediaPlayer.seekTo(progress);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the same confirm dialog as the title bar, so the audio is released
		// before the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			back(null); // back按键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clear();
	}

	/**
	 * Stores the current take as a new book with one audio page, then moves the temp audio into
	 * its own folder. The date string must be at least 19 characters long.
	 */
	public void save() {
		ReadBookDao db_book = new ReadBookDao(context);
		AudioDao db_audio = new AudioDao(context);
		String updatetime = TimeFormat.getSysDateFormat();
		// Joins characters 0-3, 5-6 and 8-9 of the date into the order date, and 11-12, 14-15 and
		// 17-18 into the order time.
		String order_data = updatetime.substring(0, 4)
				+ updatetime.substring(5, 7) + updatetime.substring(8, 10);
		String order_time = updatetime.substring(11, 13)
				+ updatetime.substring(14, 16)
				+ updatetime.substring(17, 19);
		String uname = SharePreferenceTools.getStringValue(
				Config.login_username, context);

		ReadBook rb = new ReadBook();
		rb.setDate(updatetime);
		rb.setOrder_date(order_data);
		rb.setOrder_time(order_time);
		rb.setReadnum(10);
		rb.setSer_id(0);
		rb.setStatus(1);
		rb.setCls_id(20);
		rb.setTitle(titlename);
		rb.setType(2);
		rb.setIsdown(1);
		rb.setSound(SharePreferenceTools.getStringValue("fd_sound", context));
		if ("".equals(uname))
			rb.setUser_id("0");
		else
			rb.setUser_id(uname);
		db_book.insert(rb);
		// The id is taken from the newest row, on the assumption that it is the one just inserted.
		ReadBook temp_rb = db_book.getObj(" order by _id desc limit 1");
		int currId = temp_rb.get_id();
		book_id = currId + "";
		ReadBookAudio a = new ReadBookAudio();
		a.setClsid(currId);
		a.setPage(1);
		a.setSec(0);
		a.setVideo("1");
		db_audio.insert(a);
		String currDri = "sound";
		if (!"".equals(currChange))
			currDri = "change";
		// Only the directory chosen by currChange is copied into the per-book folder, and the
		// files in it are then deleted.
		String oldDir = dataPath + "temp" + "/" + currDri + "/";
		String newDir = dataPath + Config.SD_SOUND_LOCAL + "/" + "sound" + "/"
				+ currId + "/";
		FileTools.copyDir(oldDir, newDir);
		FileTools.delAllFile(oldDir);
		db_book.close();
		db_audio.close();
	}

	public void clear() {
		setInitAudio();
	}

	/**
	 * Asks the user to confirm before discarding the tuning. Confirming cancels the given upload,
	 * if any, closes any DialogUtils dialog, stops the audio and closes the screen.
	 */
	public void back(final UploadReadBookAsyncTask up) {
		new AlertDialog.Builder(context).setTitle("提示信息")
				// 设置对话框标题

				.setMessage("确定要放弃调音吗?")// 设置显示的内容

				.setIcon(R.drawable.ic_launcher)// 设置显示的图标

				.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮

					@Override
					public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件

						dialog.dismiss();
						if (up != null)
							up.handle.cancel();
						if (DialogUtils.dialog != null)
							DialogUtils.dialog.dismiss();
						clear();
						finish();

					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {// 添加取消按钮

					@Override
					public void onClick(DialogInterface dialog, int which) {// 响应事件

						dialog.dismiss();

					}

				}).show();// 显示此对话框
	}
}
