/*
 * Records one audio clip per tap into Config.SD_DIR_PATH plus SD_SOUND_DIR, names it after the
 * current image index, and shows a level image that follows the input volume. A tap on read_start
 * hides that view, shows the level image and calls startLuzhi. startLuzhi loads the level
 * drawables and creates the folder, then luzhiOPer starts the recorder and a one-second counter.
 * stopRecordAndUpload1 stops the counter and recorder and finishes the activity. The view fields
 * are never assigned in this class, so a subclass must bind them first.
 */
package zw.app.core.utils.record;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.R;

import java.io.File;

import org.tecunhuman.ExtAudioRecorder;

import zw.app.core.base.BaseActivity;
import zw.app.core.db.Config;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ReadBookDao;

public class RecordLuzhi extends BaseActivity {

	protected ImageView btn_cancel;
	protected TextView btn_over;
	protected AudioDao db_audio = null;
	boolean isRecord = false;
	protected TextView dialog_title;
	protected Context context;
	protected ReadBookDao db_book;
	File videoFile;
	protected ExtAudioRecorder extAudioRecorder = null;// 录音

	private Drawable[] progressImg = new Drawable[11];// 当前录音所需图
	protected String ser_id = "";
	/**
	 * Zero-based image index. Index 0 records to source_1.amr, and nothing in this class changes
	 * it.
	 */
	protected int currImgIndex = 0;
	// 音频存放地址
	public final String dataPath = Config.SD_DIR_PATH + Config.SD_SOUND_DIR
			+ "/";

	public int countTime = 0;// 记时开始
	private boolean isCountDownTime = false;// 是否启动录音中的倒记时

	private Handler handler = new Handler();
	/**
	 * Adds one to countTime each second by reposting itself until stopTime removes it.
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
	public void stopRecordAndUpload1() {
		stopTime();
		this.finish();
	}

	/**
	 * The listener reads progressImg, so this loading must come before the first amplitude
	 * callback.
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

		File file = new File(dataPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		luzhiOPer();

	}

	public void luzhiOPer() {
		if (extAudioRecorder == null) {
			extAudioRecorder = ExtAudioRecorder.getInstanse(false);
		}

		// Index plus one gives the file number, e.g. currImgIndex 2 records to source_3.amr. An
		// older file of that name is deleted first.
		String audio_path = dataPath + "/" + "source" + "_"
				+ (currImgIndex + 1) + ".amr";
		File audioFile = new File(audio_path);
		if (audioFile.exists())
			audioFile.delete();

		extAudioRecorder.setOutputFile(audio_path);
		extAudioRecorder.setSoundAmplitudeListen(onSoundAmplitudeListen);
		extAudioRecorder.prepare();
		extAudioRecorder.start();

		handler.post(run);
	}

	private RecordManger.SoundAmplitudeListen onSoundAmplitudeListen = new RecordManger.SoundAmplitudeListen() {
		@Override
		public void amplitude(int ratio, int db, int volum) {
			// Levels above 6 are capped, so volum 9 shows progressImg[6].
			if (volum >= 6)
				volum = 6;
			progress.setBackgroundDrawable(progressImg[volum]);
		}
	};

	// 显示录音的动画
	protected ImageView progress;

	// 开始录音
	protected TextView read_start;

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
	public RecordLuzhi setCountDownTime(boolean isCountDownTime) {
		this.isCountDownTime = isCountDownTime;
		return this;
	}

	/**
	 * Requires a live recorder, since it stops and releases it without checking. Clearing the
	 * field makes the next luzhiOPer create a fresh instance.
	 */
	protected void stopTime() {
		handler.removeCallbacks(run);
		extAudioRecorder.stop();
		extAudioRecorder.release();
		extAudioRecorder = null;
	}

	public View.OnClickListener onSubmit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only read_start is handled; other ids are ignored.
			switch (v.getId()) {
			case R.id.read_start:
				read_start.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				isRecord = true;
				startLuzhi();
				break;
			}
		}
	};
}
