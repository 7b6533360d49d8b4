package zw.app.core.db.dao.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import zw.app.core.utils.callback.MusicPlayIcBack;

/**
 * 录音播放器: plays one local audio file and moves the SeekBar (0..getMax()) with it.
 * Build it on the UI thread; the completion callback runs there too. mediaPlayer is never
 * released here, only reset by stop(), so the screens' SeekBar listeners can always call it.
 */
public class Player implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/** 进度刷新间隔 (ms) */
	private static final int UPDATE_MS = 200;

	public MediaPlayer mediaPlayer;
	private SeekBar seekBar;
	private MusicPlayIcBack callback;
	private Handler handler = new Handler(Looper.getMainLooper());
	/** true from playUrl until the end is reported or stop() */
	private boolean active;

	/** 刷新进度条 */
	private Runnable updater = new Runnable() {
		@Override
		public void run() {
			if (!active) {
				return;
			}
			if (mediaPlayer.isPlaying()) {
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					seekBar.setProgress((int) ((long) seekBar.getMax() * mediaPlayer.getCurrentPosition() / duration));
				}
			}
			handler.postDelayed(this, UPDATE_MS);
		}
	};

	/** 播放结束 (or failed): tell the screen once */
	private Runnable ended = new Runnable() {
		@Override
		public void run() {
			if (!active) {
				return;
			}
			active = false;
			handler.removeCallbacks(updater);
			if (callback != null) {
				callback.m_play_complete();
			}
		}
	};

	/**
	 * seekBar may be null (no progress shown).
	 */
	public Player(SeekBar seekBar) {
		this.seekBar = seekBar;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	/**
	 * 播放本地文件 (absolute path). A file that cannot be played ends at once: the completion
	 * callback follows on the UI thread.
	 */
	public void playUrl(String path) {
		handler.removeCallbacks(updater);
		handler.removeCallbacks(ended);
		active = true;
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			if (seekBar != null) {
				handler.post(updater);
			}
		} catch (Exception e) {
			mediaPlayer.reset();
			handler.post(ended);
		}
	}

	/**
	 * 播放完毕回调, set right after playUrl.
	 */
	public void setI(MusicPlayIcBack callback) {
		this.callback = callback;
	}

	/** 暂停 */
	public void pause() {
		if (active && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			handler.removeCallbacks(updater);
		}
	}

	/** 继续播放 after pause() */
	public void start() {
		if (active && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			if (seekBar != null) {
				handler.removeCallbacks(updater);
				handler.post(updater);
			}
		}
	}

	/**
	 * 停止: ends playback and the progress updates, with no callback. Safe to call again.
	 */
	public void stop() {
		active = false;
		handler.removeCallbacks(updater);
		handler.removeCallbacks(ended);
		mediaPlayer.reset();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!active) {
			return;
		}
		handler.removeCallbacks(updater);
		if (seekBar != null) {
			seekBar.setProgress(seekBar.getMax());
		}
		ended.run();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// 播放出错 ends the playback; errors after stop() are ignored
		if (active) {
			handler.post(ended);
		}
		return true;
	}
}
