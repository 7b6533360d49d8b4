/*
 * Records one free-form audio take into temp/sound/source_1.amr under Config.SD_DIR_PATH, with a
 * chronometer and a level image that follows the input volume. A tap on read_start drives it:
 * onSubmit reveals the recording controls and starts the chronometer, startLuzhi loads the level
 * drawables and creates the folder, and luzhiOPer starts the recorder and a one-second counter.
 * stopTime undoes all three, and stopRecordAndUpload also finishes the activity. The view fields
 * are never assigned here, so a subclass must bind them before the tap arrives.
 */
package zw.app.core.utils.record;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.R;

import java.io.File;

import org.tecunhuman.ExtAudioRecorder;

import zw.app.core.base.BaseActivity;
import zw.app.core.db.Config;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ReadBookDao;

public class FreeDomRecordLuzhi extends BaseActivity {
	protected Button read_pause;
	protected TextView btn_over;
	protected ImageView btn_cancel;
	protected ImageView progress;
	protected Chronometer timer;
	protected boolean isRecord = false;
	protected AudioDao db_audio = null;
	protected String currId = "";
	protected TextView dialog_title, read_start;
	protected Context context;
	protected ReadBookDao db_book;
	File videoFile;
	protected ExtAudioRecorder extAudioRecorder = null;// 录音

	private Drawable[] progressImg = new Drawable[11];// 当前录音所需图

	// 音频存放地址
	public final String dataPath = Config.SD_DIR_PATH;

	/**
	 * Seconds since recording began, advanced by run; nothing here resets it, so a second take
	 * counts on from the first.
	 */
	public int countTime = 0;// 记时开始
	private boolean isCountDownTime = false;// 是否启动录音中的倒记时

	private Handler handler = new Handler();
	/**
	 * Reposts itself every 1000 ms, so it keeps ticking until stopTime removes it.
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			countTime++;
			handler.postDelayed(run, 1000);
		}
	};

	/**
	 * 停止录音并关闭页面
	 */
	public void stopRecordAndUpload() {
		stopTime();
		this.finish();
	}

	/**
	 * The amplitude listener indexes progressImg, so this loading must happen before the first
	 * callback or the level image would get null slots.
	 */
	public void startLuzhi() {
		progressImg[0] = getResources().getDrawable(R.drawable.m_0);
		progressImg[1] = getResources().getDrawable(R.drawable.m_10);
		progressImg[2] = getResources().getDrawable(R.drawable.m_20);
		progressImg[3] = getResources().getDrawable(R.drawable.m_30);
		progressImg[4] = getResources().getDrawable(R.drawable.m_40);
		progressImg[5] = getResources().getDrawable(R.drawable.m_50);
		progressImg[6] = getResources().getDrawable(R.drawable.m_60);
		progressImg[5] = getResources().getDrawable(R.drawable.m_70);
		progressImg[6] = getResources().getDrawable(R.drawable.m_80);
		progressImg[7] = getResources().getDrawable(R.drawable.m_80);
		progressImg[8] = getResources().getDrawable(R.drawable.m_100);

		File file = new File(dataPath + "temp/sound/");
		if (!file.exists()) {
			file.mkdirs();
		}
		luzhiOPer();

	}

	public void luzhiOPer() {
		if (extAudioRecorder == null) {
			extAudioRecorder = ExtAudioRecorder.getInstanse(false);
		}
		// Fixed name: each take deletes and overwrites the same source_1.amr.
		String audio_path = dataPath + "temp/sound/" + "source_1" + ".amr";
		File audioFile = new File(audio_path);
		if (audioFile.exists())
			audioFile.delete();

		extAudioRecorder.setOutputFile(audio_path);
		extAudioRecorder.setSoundAmplitudeListen(onSoundAmplitudeListen);
		extAudioRecorder.prepare();
		extAudioRecorder.start();

		// The first tick runs without delay, so countTime is 1 before a full second has passed.
		handler.post(run);
	}

	private RecordManger.SoundAmplitudeListen onSoundAmplitudeListen = new RecordManger.SoundAmplitudeListen() {
		@Override
		public void amplitude(int ratio, int db, int volum) {
			// Levels above 6 are capped, e.g. volum 9 shows progressImg[6]; this listener never
			// shows slots 7 and 8.
			if (volum >= 6)
				volum = 6;
			progress.setBackgroundDrawable(progressImg[volum]);
		}
	};

	/**
	 * 是否计时
	 * 
	 * @return the isCountDownTime
	 */
	public boolean isCountDownTime() {
		return isCountDownTime;
	}

	/**
	 * 设置是否启动录音中的倒记时
	 * 
	 * @param isCountDownTime
	 *            the isCountDownTime to set
	 */
	public FreeDomRecordLuzhi setCountDownTime(boolean isCountDownTime) {
		this.isCountDownTime = isCountDownTime;
		return this;
	}

	/**
	 * Releases the recorder, if any. Clearing the field makes the next luzhiOPer create a fresh
	 * instance.
	 */
	protected void stopTime() {
		timer.stop();
		// Removing the callbacks freezes countTime at its last value.
		handler.removeCallbacks(run);
		if(extAudioRecorder != null){
			extAudioRecorder.stop();
			extAudioRecorder.release();
			extAudioRecorder = null;
		}
	}

	public View.OnClickListener onSubmit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only read_start is handled; clicks from other views do nothing.
			switch (v.getId()) {
			case R.id.read_start:
				progress.setVisibility(View.VISIBLE);
				read_pause.setVisibility(View.VISIBLE);
				read_start.setVisibility(View.GONE);
				isRecord = true;

				timer.setVisibility(View.VISIBLE);
				// 计时开始。
				timer.setBase(SystemClock.elapsedRealtime());
				// The base set just above to the current elapsedRealtime makes the display start
				// at 00:00 on this tap.
				timer.start();
				startLuzhi();
				break;
			}
		}
	};
}
