/*
 * Records a free reading and stores it as a local reading. The recorder, timer, start handler
 * (onSubmit), isRecord, dataPath and the DAO fields come from the FreeDomRecordLuzhi base class.
 * Finishing a recording stops the timer and opens a popup. Its "over" action saves the reading;
 * any other action hands the entered title to FreedomRead_Set_Activity. Saving inserts a ReadBook
 * row with ser_id 0 and a matching audio row, then moves the temp/sound files into a folder named
 * by the new row id. Back, from the title bar or the key, asks for confirmation before deleting
 * the temp recording.
 */
package com.zw.snail.aibaoshuo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.Toast;

import org.tecunhuman.ExtAudioRecorder;

import zw.app.core.base.custom.FreeDomReadOverPopupWindows;
import zw.app.core.base.custom.MyToast;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookAudio;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.FileTools;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.TimeFormat;
import zw.app.core.utils.callback.Public_Callback;
import zw.app.core.utils.create.Bimp;
import zw.app.core.utils.record.FreeDomRecordLuzhi;

public class N_FreedomRead_Activity extends FreeDomRecordLuzhi implements View.OnClickListener{

	ImageView readBg;

	Button read_over;
	Context context;
	AssetManager am;
	public FreeDomReadOverPopupWindows overTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freedom_read);
		context = this;
		// The DAOs must exist before save() or clear() run; clear() closes them.
		db_audio = new AudioDao(context);
		db_book = new ReadBookDao(context);
		initUI();
		init();
	}

	public void initUI() {

		initHead(1, 0);
		top_title.setText("自由读");
		read_over = (Button) findViewById(R.id.read_over);
		read_start = (Button) findViewById(R.id.read_start);
		read_pause = (Button) findViewById(R.id.read_pause);
		read_over.setOnClickListener(this);
		read_pause.setOnClickListener(this);
		timer = (Chronometer) findViewById(R.id.chronometer);
		readBg = (ImageView) findViewById(R.id.read_bg);

		progress = (ImageView) findViewById(R.id.sound_progress);

		read_start.setOnClickListener(onSubmit);
		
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
		read_pause.setVisibility(View.GONE);
		read_start.setVisibility(View.VISIBLE);
	}
	public void init() {
		extAudioRecorder = ExtAudioRecorder.getInstanse(false);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_left:
			back();
			break;
		case R.id.read_over:
			// Finishing is allowed only after recording has started.
			if(isRecord){
				stopTime();

				overTip = new FreeDomReadOverPopupWindows(context, read_over);
				overTip.setI(new Public_Callback() {
					@Override
					public void callback(String action, String value) {
						// The popup's value is the title. "over" saves under it; otherwise it is
						// passed on as "titlename".
						if ("over".equals(action)) {
							save(value);
							Bimp.callPage = "work";
							Bimp.isFinish = true;
							// save() has already read "fd_sound" into the new row, so clearing it
							// afterwards does not lose the chosen background sound.
							SharePreferenceTools.editStringValue("fd_sound", context,"");
							MyToast.makeImgAndTextToast(context,
									getResources().getDrawable(R.drawable.tips_smile),"保存成功！",1000).show();
							finish();
						} else {

							Intent in = new Intent(context,
									FreedomRead_Set_Activity.class);
							in.putExtra("titlename", value);
							startActivityForResult(in, 1);
							finish();
						}
					}
				});

			}else
				Toast.makeText(context, "您还没有开始录音,不能提交~", Toast.LENGTH_SHORT).show();			
			break;
		case R.id.read_pause:
			read_pause.setVisibility(View.GONE);
			read_start.setVisibility(View.VISIBLE);
			if (extAudioRecorder != null) extAudioRecorder.stop();
			break;
		}
	}

	public void save(String str) {
		// Needs a timestamp of at least 19 characters with fields at fixed positions. A value
		// shaped like YYYY-MM-DD hh:mm:ss gives order date YYYYMMDD and order time hhmmss.
		String updatetime = TimeFormat.getSysDateFormat();
		String order_data = updatetime.substring(0, 4)
				+ updatetime.substring(5, 7)
				+ updatetime.substring(8, 10);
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
		// ser_id 0 marks the reading as local, so the play screen looks for its recording on the
		// device and refuses sharing.
		rb.setSer_id(0);
		rb.setStatus(1);
		rb.setCls_id(20);
		rb.setTitle(str);
		rb.setType(2);
		rb.setIsdown(1);
		rb.setSound(SharePreferenceTools.getStringValue("fd_sound", context));
		if ("".equals(uname))
			rb.setUser_id("0");
		else
			rb.setUser_id(uname);

		db_book.insert(rb);
		// The newest row by _id is taken as the one just inserted, which gives the generated id
		// for the audio row and the folder.
		ReadBook temp_rb = db_book.getObj(" order by _id desc limit 1");

		int currId = temp_rb.get_id();
		ReadBookAudio readAudio = new ReadBookAudio();
		readAudio.setClsid(currId);
		readAudio.setPage(1);
		readAudio.setSec(0);
		// Video "1" makes the play screen look for source_1.amr in the reading's folder.
		readAudio.setVideo("1");
		db_audio.insert(readAudio);

		String oldDir = dataPath+"temp/sound/";
		// The copy must finish before the temp folder is emptied, or the recording is lost.
		String newDir = dataPath+ Config.SD_SOUND_LOCAL +"/sound/" + currId + "/";
		FileTools.copyDir(oldDir, newDir);
		FileTools.delAllFile(oldDir);

	}

	/**
	 * Back-key presses are routed to the discard prompt instead of closing at once.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			back();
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
	 * Closes the DAOs, and stops the timer only when a recorder was created.
	 */
	public void clear(){
		if (db_audio!=null)
			db_audio.close();
		if (db_book!=null)
			db_book.close();
		if(extAudioRecorder!=null)
		stopTime();
	}
	public void back(){
		new AlertDialog.Builder(context).setTitle("提示信息")
		.setMessage("您确定要放弃本次录音吗?")
		.setIcon(R.drawable.ic_launcher)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						// Discarding deletes the temp recording only; saved readings stay.
						FileTools.delAllFile(dataPath + "temp");
						clear();
						dialog.dismiss();
						finish();
					}
				})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
