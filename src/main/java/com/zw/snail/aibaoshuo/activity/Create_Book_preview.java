/*
 * Previews the pages collected in the shared Bimp.imgPathList as a timed slideshow, with an
 * optional looping background tune. Each of the five sound buttons stores its choice in currSound
 * and clears any playing tune and pending slide step through setInitAudio. It then starts the new
 * tune from assets and restarts the slideshow from the first image. Play and Pause swap visibility
 * while starting or stopping the handler loop and the player. The finish button opens
 * Create_Book_Init with the chosen sound, and on its result this screen closes when Bimp.isFinish
 * is set; the give-up dialog sets that flag itself before closing.
 */
package com.zw.snail.aibaoshuo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileDescriptor;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import com.zw.snail.aibaoshuo.activity.R;

import zw.app.core.base.BaseActivity;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.create.Bimp;

public class Create_Book_preview extends BaseActivity implements
		View.OnClickListener {
	TextView old,b_1,b_2,b_3,b_4,over, center;
	Button btnPlay, btnPause;
	Context context;
	ImageView preview;
	MediaPlayer mPlay_new;
	ReadBook readBook;
	/**
	 * Disk cache folder handed to FinalBitmap for the preview images.
	 */
	public final String dataPath = Config.SD_TEMP_DIR+ Config.SD_BOOK_DIR + "/";
	private FinalBitmap fb;
	List<ReadBookImg> imgList;
	private ImagesDao db_img = null;
	private ReadBookDao db_book = null;
	/**
	 * Index of the next image the slideshow shows; it equals the list size only at the step that
	 * ends the run.
	 */
	int currIndex = 0;
	/**
	 * Empty means no background tune; otherwise it is the n in store/bgm/b_n.mp3.
	 */
	String currSound="";
	Handler handler = new Handler();
	/**
	 * Slideshow step. It shows image currIndex from Bimp.imgPathList, advances the index and posts
	 * itself again after 3000 ms. Once the index reaches the list size, it pauses the music back at
	 * its start (so Play can start it again), shows Play again and resets to the first image.
	 */
	Runnable runnable = new Runnable() {
	       @Override
	       public void run() {
	       try {
	    	   // With 3 images the step runs four times: three runs show 1/3 to 3/3, three seconds
	    	   // apart, and the fourth finds index 3 and stops.
	    	   if(currIndex==Bimp.imgPathList.size())
	    	   {
	    		   // Removes any other queued step, so no second loop keeps running after the
	    		   // stop.
	    		   handler.removeCallbacks(runnable);
		    	   btnPlay.setVisibility(View.VISIBLE);
		    	   btnPause.setVisibility(View.GONE);
		    	   if(mPlay_new!=null)
					{
						mPlay_new.pause();
						mPlay_new.seekTo(0);
					}
		    	   currIndex=0;
	    	   }else
	    	   {
	    		top_right.setText((currIndex+1)+"/"+Bimp.imgPathList.size());
	 			String imgPath=Bimp.imgPathList.get(currIndex);
	 			String icon = imgPath.substring(imgPath.lastIndexOf("/") + 1,
	 					imgPath.length());
	 			fb.display(preview, imgPath);
	 			currIndex += 1;
	 			 handler.postDelayed(this, 3000);
	    	   }
	           System.out.println("============每隔3s执行  	===========");
	       } catch (Exception e) {
	             e.printStackTrace();
	             System.out.println("exception...");
	       } 
	     }
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_book_preview);
		context = this;
		// The loading image and disk cache path are set before initUI, whose first display call
		// goes through this FinalBitmap.
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.default_bg);
		fb.configDiskCachePath(dataPath);
		db_book=new ReadBookDao(context);
		db_img = new ImagesDao(context);
		initUI();
	}

	public void initUI() {
		initHead(1,1);
		top_title.setText("预览");
		top_right.setText("1/1");
		preview = (ImageView) findViewById(R.id.img_preview);
		over = (TextView) findViewById(R.id.user_over);
		center = (TextView) findViewById(R.id.user_center);
		btnPlay = (Button) findViewById(R.id.btn_play);
		btnPause = (Button) findViewById(R.id.btn_pause);
		over.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		btnPause.setOnClickListener(this);
		center.setOnClickListener(this);
		old = (TextView) findViewById(R.id.read_old);
		b_1 = (TextView) findViewById(R.id.read_1);
		b_2 = (TextView) findViewById(R.id.read_2);
		b_3 = (TextView) findViewById(R.id.read_3);
		b_4 = (TextView) findViewById(R.id.read_4);
		old.setOnClickListener(this);
		b_1.setOnClickListener(this);
		b_2.setOnClickListener(this);
		b_3.setOnClickListener(this);
		b_4.setOnClickListener(this);
		// Shows the first image at once; Bimp.imgPathList must not be empty, since get(0) throws
		// otherwise.
		String imgPath=Bimp.imgPathList.get(currIndex);
		String icon = imgPath.substring(imgPath.lastIndexOf("/") + 1,
				imgPath.length());
		fb.display(preview, imgPath);
	}
	
	public void play()
	{
		btnPlay.setVisibility(View.GONE);
		btnPause.setVisibility(View.VISIBLE);
		// Posting instead of calling run directly makes the first step go through the handler, the
		// same path every later step takes.
		handler.post(runnable);
	}
	

	public void playNewAudio() {
		if (!"".equals(currSound)) {
			try {
				AssetManager am = getAssets();
				AssetFileDescriptor afd = am.openFd("store/bgm/b_"
						+ currSound + ".mp3");
				FileDescriptor fd = afd.getFileDescriptor();
				mPlay_new = new MediaPlayer();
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
	
	public  void setInitAudio()
    {
		// The chosen sound is saved under fd_sound in preferences before the old player is
		// released, so the last pick is stored even when it is no tune.
		SharePreferenceTools.editStringValue("fd_sound", context, currSound);
		if(mPlay_new!=null)
		{
			mPlay_new.stop();
			mPlay_new.release();
			mPlay_new = null;
		}
		handler.removeCallbacks(runnable);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.read_old:
			// The plain option stops any tune and plays the slides silently; playNewAudio is not
			// called, as it would skip an empty currSound anyway.
			currSound="";
			setInitAudio();
			currIndex=0;
			play();
		break;
		case R.id.read_1:
			currSound="1";
			setInitAudio();
			playNewAudio();
			currIndex=0;
			play();
			break;
		case R.id.read_4:
			currSound="4";
			setInitAudio();
			playNewAudio();
			currIndex=0;
			play();
			break;
		case R.id.read_2:
			currSound="2";
			setInitAudio();
			playNewAudio();
			currIndex=0;
			play();
			break;
		case R.id.read_3:
			currSound="3";
			setInitAudio();
			playNewAudio();
			currIndex=0;
			play();
			break;
		case R.id.top_left:
			finish();
			break;
		case R.id.user_center:
			back();
			break;
		case R.id.btn_play:
			play();
			// The player is resumed only when a tune is chosen; after read_old it is null, so the
			// slides run silently.
			if(mPlay_new!=null&&!"".equals(currSound))
			{
				mPlay_new.start();
			}
			break;
		case R.id.btn_pause:
			handler.removeCallbacks(runnable);
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.GONE);
			if(mPlay_new!=null)
			{
				mPlay_new.pause();
			}
			break;
		case R.id.user_over:
			// Request code 100 routes the result to onActivityResult, which closes this screen
			// when Bimp.isFinish is set.
			Intent in=new Intent(context,Create_Book_Init.class);
			in.putExtra("curr_sound", currSound+"");
			startActivityForResult(in, 100);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==100)
		{
			if(Bimp.isFinish)
			{
				handler.removeCallbacks(runnable);
				finish();
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clear();
	}

	public void clear() {
		// setInitAudio also removes the slideshow step, so nothing is posted after destroy, and it
		// writes currSound to preferences once more.
		setInitAudio();
		if (db_img != null) {
			db_img.close();
		}
		if(db_book!=null)
		{
			db_book.close();
		}
	}
	
	public void back() {
		new AlertDialog.Builder(context).setTitle("提示信息").setMessage("确定要放弃吗?")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 点击“确定”后的操作
						Bimp.isFinish=true;
						dialog.dismiss();
						finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 点击“取消”后关闭对话框
						dialog.dismiss();
					}
				}).show();
	}
}
