/*
 * Plays back one saved free-reading recording, picked by the "book_id" intent extra, with optional
 * looping background music from the app assets and a seek bar. onCreate loads the reading and its
 * audio row from the local DAOs. If the audio row is missing, it fetches the content through an
 * async task and queries the row again when the task reports "1". The play button runs getSound()
 * and then play(). play() reads a local .amr file for readings not yet uploaded (ser_id 0); for
 * uploaded ones it reads an MD5-named file and, if that file is absent, asks the handler (message
 * 23) to download it. The download replies with message 0, 10 or 11. The fields audio, cateDri and
 * currDriId are shared by onCreate, play() and the handler.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sina.weibo.sdk.utils.MD5;
import com.zw.snail.aibaoshuo.activity.core.LoginActivity;

import java.io.File;
import java.io.FileDescriptor;

import zw.app.core.base.BaseReadPlayActivity;
import zw.app.core.base.MyAppCore;
import zw.app.core.base.custom.CustomImageView;
import zw.app.core.base.task.N_PublicTask;
import zw.app.core.base.task.N_ReadBookContentAsyncTask;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBookAudio;
import zw.app.core.db.bean.Users;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.db.dao.UsersDao;
import zw.app.core.db.dao.media.Player;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.callback.CreateBookContent_Callback;
import zw.app.core.utils.callback.MusicPlayIcBack;
import zw.app.core.utils.down.HttpDownloader;
import zw.app.core.utils.imgloader.ImageLoader;

public class N_FreeDomRead_Play_Activity extends BaseReadPlayActivity implements View.OnClickListener{

	Bitmap userFaceBm;
	TextView readPage,usernameText;
	ImageView readBg,btn_play;
	SeekBar seek;
	LinearLayout myRead;
	RelativeLayout loginLay, noLogin;
	CustomImageView userFace;
	Button btn_reg;
	HttpUtils http;
	HttpDownloader downloader = new HttpDownloader();

	private AudioDao db_audio = null;
	private ReadBookDao db_book = null;
	private Player player;
	private ImageLoader mImageLoader;
	ReadBookAudio audio;
	MediaPlayer mPlay_new;
	/**
	 * Id of the reading; it is concatenated into the DAO where-clauses.
	 */
	String book_id="";
	/**
	 * Recording directory relative to dataPath. onCreate sets it for local readings and play()
	 * sets it for uploaded ones, before the handler's download uses it.
	 */
	protected String cateDri = "";
	protected String currDriId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freedom_read_play);
		context=this;
		book_id=getIntent().getStringExtra("book_id");
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		http=new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 15);
		db_book=new ReadBookDao(context);
		db_audio=new AudioDao(context);
		// The audio row is keyed by clsid = reading id. A null result means the recording info
		// still has to be fetched.
		audio=db_audio.getObj(" where clsid="+this.book_id);
		readBook=db_book.getObj(" where _id="+this.book_id);
		// ser_id 0 marks a reading that is only on this device; its recording sits under the local
		// sound directory named by its _id.
		if(readBook.getSer_id()==0){
			currDriId=readBook.get_id()+"";
			cateDri=Config.SD_SOUND_LOCAL+"/"+Config.SD_SOUND_DIR+"/"+currDriId+"/";
		}
		
		initUI();

		if(audio!=null)
			init();
		else{
			DialogUtils.ShowProgressDialog(context, "正在获取读本...");
			N_ReadBookContentAsyncTask asyncTask=new N_ReadBookContentAsyncTask(context,readBook);
			asyncTask.setI(new CreateBookContent_Callback() {				
				@Override
				public void callback(String s) {
					// "1" means success. Any other code is turned into a toast text through
					// MyAppCore.errMap.
					if("1".equals(s)){
						audio=db_audio.getObj(" where clsid="+book_id);
						init();
					}else{
						Toast.makeText(context,MyAppCore.errMap.get(s),Toast.LENGTH_SHORT).show();
					}
				}
			});
			asyncTask.getHttp();
		}	
		
		// Fills the author name and avatar. init() repeats this through loginStatus() once the
		// audio is known.
		initData();
		// Hits are reported only for uploaded readings, as JSON such as
		// {"api_name":"hits","id":"<ser_id>"}.
		if(readBook.getSer_id()!=0){
			N_PublicTask n_PublicTask=new N_PublicTask();
			String data="{\"api_name\":\"hits\",\"id\":\""+readBook.getSer_id()+"\"}";
			n_PublicTask.setOnClickNum(context, data);
		}
	}

	
	public void initUI() {

		initHead(1, 0);
		top_title.setText(readBook.getTitle());
		
		readBg = (ImageView) findViewById(R.id.read_bg);
		readPage = (TextView) findViewById(R.id.read_page);
		btn_play = (ImageView) findViewById(R.id.read_btn_play);
		btn_play.setOnClickListener(this);
		seek = (SeekBar) findViewById(R.id.seek_bar);
		seek.setOnSeekBarChangeListener(new SeekBarChangeEvent());

		loginLay = (RelativeLayout) findViewById(R.id.user_denglu);
		noLogin = (RelativeLayout) findViewById(R.id.user_no_denglu);

		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_reg.setOnClickListener(this);

		share = (LinearLayout) findViewById(R.id.r_share);
		share.setOnClickListener(this);

		myRead = (LinearLayout) findViewById(R.id.my_read);
		myRead.setOnClickListener(this);

		usernameText = (TextView) findViewById(R.id.username_text);
		userFace = (CustomImageView) findViewById(R.id.userimg_ico);
	}
	/**
	 * The reading's sound name selects the asset store/bgm/<name>/b_<name>.mp3. It loops at 20%
	 * volume under the recording. Any failure is only printed, and playback goes on without music.
	 */
	public void getSound(){
		String sound=readBook.getSound();
		if(!"".equals(sound))
		try {
			AssetManager am = getAssets();
			AssetFileDescriptor afd = am.openFd("store/bgm/"+sound+"/b_"+sound+".mp3");
			FileDescriptor fd = afd.getFileDescriptor();
			mPlay_new = new MediaPlayer();
			mPlay_new.setVolume(0.2f, 0.2f);
			mPlay_new.setDataSource(fd,afd.getStartOffset(), afd.getLength());
			mPlay_new.setLooping(true);
			mPlay_new.prepare();
			mPlay_new.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Starts the animated background and makes its view square at screen width; for example, a
	 * 1080-pixel-wide screen gives 1080×1080.
	 */
	public void init() {		
		loginStatus();
		readBg.setBackgroundResource(R.drawable.free_view_bg);
		AnimationDrawable an = (AnimationDrawable) readBg.getBackground();
		an.start();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		android.view.ViewGroup.LayoutParams layoutParams = readBg
				.getLayoutParams();
		layoutParams.width = displaymetrics.widthPixels;
		layoutParams.height = displaymetrics.widthPixels;
		readBg.setLayoutParams(layoutParams);		
	}
	
	/**
	 * Shows the logged-in panel without checking login state, then refreshes the author info.
	 * onActivityResult calls it again after LoginActivity returns.
	 */
	public void loginStatus() {
		loginLay.setVisibility(View.VISIBLE);
		noLogin.setVisibility(View.GONE);
		initData();
	}


	public void initData() {
		UsersDao ud=new UsersDao(context);
		// The author is matched by server id against the reading's user_id. With no match, the
		// name and avatar are left unchanged.
		Users user=ud.getObj(" where ser_id='"+readBook.getUser_id()+"'");
		if(user!=null){
			usernameText.setText(user.getNickname());
			String userface=user.getAvatar();
			String userFile = Config.SD_DIR_PATH+"user/face/";
			// A non-empty avatar URL is loaded through the image loader, cached under
			// SD_DIR_PATH/user/face/ with the URL's MD5 as key.
			if(!"".equals(userface))
				mImageLoader.loadImage(userface, MD5.hexdigest(userface),userFace, true, userFile);
			else
				userFace.setImageDrawable(context.getResources().getDrawable(R.drawable.default_bg));
		}
		ud.close();
	}
	/**
	 * Resolves the recording path: uploaded readings use the online directory plus the MD5 of the
	 * web path, and local ones use source_<video>.amr.
	 */
	public void play(){
		String currAmrpath="";
		if(readBook.getSer_id()!=0){
			currDriId=readBook.getSer_id()+"";
			cateDri=Config.SD_SOUND_ONLINE+"/"+audio.getVideodri()+"/";
			currAmrpath=dataPath+cateDri+MD5.hexdigest(audio.getWeb_path());
		}else
			currAmrpath=dataPath+cateDri+"source_"+audio.getVideo()+".amr";
		File amrFile=new File(currAmrpath);
		// An existing file gets a new Player bound to the seek bar. On completion the play button
		// and seek bar are reset and both players are stopped.
		if(amrFile.exists()){
			player=new Player(seek);
			player.playUrl(amrFile.getAbsolutePath());
			player.setI(new MusicPlayIcBack() {
				public void m_play_complete() {
					Toast.makeText(context, "录音播放完毕!", Toast.LENGTH_SHORT).show();
					btn_play.setVisibility(View.VISIBLE);
					seek.setProgress(0);
					player.stop();
					if(mPlay_new!=null)
						mPlay_new.stop();
				}
			});
		}else{
			// A missing local recording can't be fetched again. A missing uploaded one is
			// downloaded by message 23.
			if(readBook.getSer_id()==0){
				Toast.makeText(context, "文件不存在,或者已经损坏,请重新录制~", Toast.LENGTH_SHORT).show();
				btn_play.setVisibility(View.VISIBLE);
				if(mPlay_new!=null)
					mPlay_new.stop();
			}else{		
				handler.sendEmptyMessage(23);
			}
		}
	}
	/**
	 * Message codes: 0 means download done, so play again; 10 means no web path; 11 means download
	 * failed; 23 means download the recording.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DialogUtils.centelProgressdialog();
				// The file now exists at the path play() computes, so this second call plays it
				// instead of downloading again.
				play();
				break;
			case 1:
				if (userFaceBm != null) {
					userFace.setImageBitmap(userFaceBm);
				}
				break;
			case 10:
				http=null;
				DialogUtils.centelProgressdialog();
				if(mPlay_new!=null)
					mPlay_new.stop();
				break;
			case 11:
				http=null;
				DialogUtils.centelProgressdialog();
				if(mPlay_new!=null)
					mPlay_new.stop();
				Toast.makeText(context, "网络异常,请稍候在试~", Toast.LENGTH_SHORT).show();
				break;
			case 23://下载录音后播放
				DialogUtils.ShowProgressDialog(context, "正在加载录音...");
				// Skips the download for an empty web path or the literal string "null".
				if(!"".equals(audio.getWeb_path())&&!"null".equals(audio.getWeb_path())&&audio.getWeb_path()!=null){
					// Same path that play() checks, so a finished download is found by the replay
					// on message 0.
					final String currAmrpath = dataPath+cateDri + MD5.hexdigest(audio.getWeb_path());
					http.download(audio.getWeb_path(), currAmrpath, true, true,
							new RequestCallBack<File>() {
								@Override
								public void onStart() {
								}
								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}
								@Override
								public void onSuccess(ResponseInfo<File> responseInfo) {
									handler.sendEmptyMessage(0);
								}
								@Override
								public void onFailure(HttpException error, String msg) {									
									handler.sendEmptyMessage(11);
								}
							});
				}else
					handler.sendEmptyMessage(10);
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
			finish();
			break;
		// The button stays hidden until the completion callback, or a missing local recording,
		// shows it again.
		case R.id.read_btn_play: 
			// nothing to play while the reading's sound could not be looked up on the server
			if(audio==null)
				break;
			btn_play.setVisibility(View.GONE);
			// Background music starts first, so that play() can stop it when the recording file
			// is missing.
			getSound();
			play();
			break;
		case R.id.r_share: 
			// Sharing needs a server id, so local-only readings (ser_id 0) are refused.
			if(readBook.getSer_id()==0)
				Toast.makeText(context, "还未上传不能进行分享!", Toast.LENGTH_SHORT).show();
			else
				share();
			break;
		case R.id.my_read:
			// Goes back to the recording screen and closes this player.
			Intent in = new Intent(context, N_FreedomRead_Activity.class);
			startActivity(in);
			finish();
			break;
		case R.id.btn_reg:
			Intent in1 = new Intent(context, LoginActivity.class);
			// Request code 100 is handled in onActivityResult by refreshing the login panel.
			startActivityForResult(in1, 100);
			break;
		}
	}

	/**
	 * While dragging, converts the bar position to milliseconds; the seek happens only on release.
	 * For example, a 60000 ms duration with max 100 at position 25 gives 60000*25/100 = 15000 ms.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// the player only exists once playback has started
			if (player == null)
				return;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 100:
				loginStatus();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clear();		
	}

	/**
	 * Closes both DAOs and stops the recording player. It then stops, releases and nulls the
	 * background player, so later null checks skip it.
	 */
	public void clear(){
		if (db_audio!=null)
			db_audio.close();
		if (db_book!=null)
			db_book.close();
		if (player != null)
			player.stop();
		if (mPlay_new != null) {
			mPlay_new.stop();
			mPlay_new.release();
			mPlay_new= null;
			}
	}

}
