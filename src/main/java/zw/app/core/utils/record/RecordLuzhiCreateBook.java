/*
 * Narrates a picture book page by page. It shows each page image and records the voice for it into
 * temp/sound/source_<page>.amr under Config.SD_DIR_PATH, with a chronometer and a level image. A
 * tap on read_start resets to page 0, disables previous-page, and loads the first image and page
 * counter. It then reveals the pause controls, starts the chronometer and calls startLuzhi.
 * startLuzhi clears the temp sound folder, and luzhiOPer starts the recorder, enables next-page
 * and starts a one-second counter. readBook, imgList, cateDri and the views are never assigned
 * here, so a subclass must set them.
 */
package zw.app.core.utils.record;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.utils.MD5;
import com.zw.snail.aibaoshuo.activity.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.util.List;

import org.tecunhuman.ExtAudioRecorder;

import zw.app.core.base.BaseActivity;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.FileTools;

public class RecordLuzhiCreateBook extends BaseActivity {
	protected Button read_next;// 下一页
	protected TextView btn_over; // 完成
	protected Button read_over;// 完成
	protected ImageView pause, btn_cancel;
	protected ImageView progress;
	protected ImageViewTouch readBg;
	protected Chronometer timer;
	protected Button read_pre;// 上一页
	protected TextView read_start;// 开始录音
	protected TextView start_tip;// 开始录音提示
	protected LinearLayout pause_tip;// 暂停 提示
	protected TextView readPage;// 阅读页码
	protected AudioDao db_audio = null;
	protected ImagesDao db_img = null;
	protected ReadBook readBook;
	protected List<ReadBookImg> imgList;
	protected boolean isRecord = false;
	protected ReadBookImg rbimg;

	protected TextView dialog_title;
	protected Context context;
	protected ReadBookDao db_book;
	File videoFile;
	protected ExtAudioRecorder extAudioRecorder = null;// 录音

	private Drawable[] progressImg = new Drawable[11];// 当前录音所需图
	protected String ser_id = "";
	protected String currId = "";
	protected String cateDri = "";// 分类所在分区
	protected String currDriId = "";// 当前内容的id
	/**
	 * Zero-based page index into imgList; the page's audio file is numbered one higher.
	 */
	protected int currImgIndex = 0;
	// 音频存放地址
	public final String dataPath = Config.SD_DIR_PATH;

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
	 * Loads the level drawables, which must happen before the first amplitude callback indexes
	 * progressImg.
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

		// The existence check follows the delete, so the folder is in place before luzhiOPer
		// writes into it.
		File file = new File(dataPath + "temp/sound/");
		// 从第一页重新录: 上次没保存的各页录音不再算数 (调音按文件数算页数)
		FileTools.delAllFile(dataPath + "temp/sound/");
		if (!file.exists()) {
			file.mkdirs();
		}
		luzhiOPer();

	}

	public void luzhiOPer() {
		if (extAudioRecorder == null) {
			extAudioRecorder = ExtAudioRecorder.getInstanse(false);
		}
		// With currImgIndex 0 this is temp/sound/source_1.amr; index 2 gives source_3.amr.
		String audio_path = dataPath + "temp/sound/" + "source" + "_"
				+ (currImgIndex + 1) + ".amr";
		File audioFile = new File(audio_path);
		if (audioFile.exists())
			audioFile.delete();

		extAudioRecorder.setOutputFile(audio_path);
		extAudioRecorder.setSoundAmplitudeListen(onSoundAmplitudeListen);
		extAudioRecorder.prepare();
		extAudioRecorder.start();
		// Enables next-page for every caller of luzhiOPer, not only the start tap, so a page turn
		// is possible once a take is running.
		read_next.setEnabled(true);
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
	public RecordLuzhiCreateBook setCountDownTime(boolean isCountDownTime) {
		this.isCountDownTime = isCountDownTime;
		return this;
	}

	protected void stopTime() {
		// Stops the counter first. The null check lets this run when no recorder exists, and
		// clearing the field makes the next luzhiOPer create a new one.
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
			switch (v.getId()) {
			case R.id.read_start:
				read_pre.setEnabled(false);
				read_pre.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.read_create_left));

				// Because the field is now non-null, luzhiOPer reuses this instance instead of
				// creating its own.
				extAudioRecorder = ExtAudioRecorder.getInstanse(false);
				currImgIndex = 0;
				// imgList must hold at least one image, or get(0) throws
				// IndexOutOfBoundsException.
				rbimg = imgList.get(currImgIndex);
				String bigImg;
				// A ser_id of 0 uses the image's local path. Otherwise the file name is
				// MD5.hexdigest of its web path, and both sit under dataPath plus cateDri.
				if(readBook.getSer_id()==0)
					bigImg = dataPath + cateDri + rbimg.getPath();
				else
					bigImg = dataPath + cateDri + MD5.hexdigest(rbimg.getWeb_path());
				readBg.setImageBitmap(BitmapFactory.decodeFile(bigImg));

				// Shows the page position, e.g. "1/12" for a book with 12 images.
				readPage.setText((currImgIndex + 1) + "/" + imgList.size());

				read_start.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				pause.setVisibility(View.VISIBLE);

				timer.setVisibility(View.VISIBLE);

				start_tip.setVisibility(View.GONE);
				pause_tip.setVisibility(View.VISIBLE);
				// 计时开始。
				timer.setBase(SystemClock.elapsedRealtime());
				// The base set to the current elapsedRealtime just above makes the chronometer
				// start at 00:00.
				timer.start();
				isRecord = true;
				read_next.setEnabled(true);
				startLuzhi();
				break;
			}
		}
	};
}
