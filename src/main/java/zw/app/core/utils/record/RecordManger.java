/*
 * Records microphone audio as AMR-NB in a 3GPP container to /sdcard/tingshuo/<id>/source.amr and
 * reports the input level to a listener while recording. startRecordCreateFile1 does nothing when
 * external storage is not mounted. Otherwise it prepares and starts the MediaRecorder and polls
 * the maximum amplitude every 200 ms. stopRecord stops and releases the recorder, ends the polling
 * and returns the file.
 */
package zw.app.core.utils.record;

import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

public class RecordManger {

	private MediaRecorder mr;
	private File file;
	private SoundAmplitudeListen soundAmplitudeListen;
	String id = "";

	/**
	 * 开始录制
	 * 
	 * @param id
	 *            录音文件所在目录的id
	 * @throws IOException
	 */
	public void startRecordCreateFile1(String id) throws IOException {
		this.id = id;
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// 设置路径
			File fileDir = new File("/sdcard/tingshuo/" + id + "/");
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// 设置名字
			file = new File("/sdcard/tingshuo/" + id + "/source" + ".amr");
			// Every call with the same id writes to the same source.amr.
			mr = new MediaRecorder();
			// 指定音频来源为麦克风
			mr.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 指定输出文件格式
			mr.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			// 指定音频编码
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 指定要存到，。。。当中的文件
			mr.setOutputFile(file.getAbsolutePath());
			// 创建一个新的空文件
			file.createNewFile();
			// 准备录音
			mr.prepare();
			// 开始录制
			mr.start();

			mHandler.post(mUpdateMicStatusTimer);
		}

	}

	/**
	 * 停止
	 */
	public File stopRecord() {
		// With no active recording it returns whatever file was last set, which is null before any
		// start.
		if (mr != null) {
			mr.stop();
			mr.release();
			mr = null;
			mHandler.removeCallbacks(mUpdateMicStatusTimer);
		}
		return file;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public MediaRecorder getMr() {
		return mr;
	}

	public void setMr(MediaRecorder mr) {
		this.mr = mr;
	}

	/**
	 * new Handler() binds to the constructing thread's Looper, so this object must be created on a
	 * thread that has one, such as the main thread.
	 */
	private final Handler mHandler = new Handler();
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		private int BASE = 600;
		private int RATIO = 5;// 分贝换算成音量等级的比例
		private int postDelayed = 200;// 采样间隔(毫秒)

		public void run() {
			// Example: a maximum amplitude of 6000 gives ratio 10, db 20, volum 4. A maximum of
			// 32767 gives ratio 54, db 34, volum 6.
			int ratio = mr.getMaxAmplitude() / BASE;
			// Below 600 the ratio is 0, log10 yields negative infinity, and the cast gives
			// Integer.MIN_VALUE, so volum is then clamped to 0.
			int db = (int) (20 * Math.log10(Math.abs(ratio)));// 20 * log10(振幅 / BASE)
			int volum = db / RATIO;
			if (volum < 0) {
				volum = 0;
			}
			if (soundAmplitudeListen != null) {
				soundAmplitudeListen.amplitude(ratio, db, volum);
			}
			// Keeps polling every 200 ms until stopRecord removes this callback, which it does in
			// the same step that clears mr.
			mHandler.postDelayed(mUpdateMicStatusTimer, postDelayed);
		}

	};

	/**
	 * 获取发音振幅的接口
	 */
	public interface SoundAmplitudeListen {
		/**
		 * 
		 * @param ratio
		 *            最大振幅与基准值之比
		 * @param db
		 *            声音的分贝值
		 * @param volum
		 *            音量等级
		 */
		public void amplitude(int ratio, int db, int volum);
	}

	/**
	 * @return the soundAmplitudeListen
	 */
	public SoundAmplitudeListen getSoundAmplitudeListen() {
		return soundAmplitudeListen;
	}

	/**
	 * @param soundAmplitudeListen
	 *            the soundAmplitudeListen to set
	 */
	public void setSoundAmplitudeListen(
			SoundAmplitudeListen soundAmplitudeListen) {
		this.soundAmplitudeListen = soundAmplitudeListen;
	}

}
