/*
 * Saves a finished free reading under a title typed by the user. The save button rejects an empty
 * title; save then writes a ReadBook row, reads back its new _id, writes a ReadBookAudio row
 * pointing to it, and moves the recorded files from the temp sound folder into a folder named
 * after that id. Afterwards the fd_sound preference is cleared, a success toast is shown and the
 * screen closes. Both DAOs live from onCreate to onDestroy.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.zw.snail.aibaoshuo.activity.R;
import zw.app.core.base.BaseActivity;
import zw.app.core.base.custom.MyToast;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookAudio;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.FileTools;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.TimeFormat;

public class FreedomRead_Over_Title_Init extends BaseActivity implements OnClickListener{
	EditText titleEView;
	Context context;
	public final String dataPath = Config.SD_DIR_PATH;
	String title_text="";
	/*数据库相关*/
	private ReadBookDao db_book = null;
	private AudioDao db_audio = null;
	private static final int SHOW_TIME = 1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_over_title_init);
		context = this;
		db_book = new ReadBookDao(context);
		db_audio = new AudioDao(context);
		initUI();
		init();
	}
    public void initUI(){
    	titleEView = (EditText) findViewById(R.id.init_title);
    }
    
    public void init(){
        
    }
    public  void save(){
		/* order_date yyyyMMdd order_time hhmmss */
		String updatetime = TimeFormat.getSysDateFormat();
		// Picks digits by fixed positions, assuming separators at 4, 7, 10, 13 and 16 as in
		// yyyy-MM-dd HH:mm:ss; a shorter string makes substring throw.
		String order_data = updatetime.substring(0, 4)
				+ updatetime.substring(5, 7) + updatetime.substring(8, 10);
		String order_time = updatetime.substring(11, 13)
				+ updatetime.substring(14, 16) + updatetime.substring(17, 19);

		String uname = SharePreferenceTools.getStringValue(
				Config.login_username, context);

		ReadBook readBook = new ReadBook();
		readBook.setDate(updatetime);
		readBook.setOrder_date(order_data);
		readBook.setOrder_time(order_time);
		readBook.setReadnum(10);
		readBook.setSer_id(1);
		readBook.setStatus(1);
		readBook.setTitle(title_text);
		readBook.setType(2);
		readBook.setSound(SharePreferenceTools.getStringValue("fd_sound", context));
		
		if ("".equals(uname)) {
			readBook.setUser_id("0");
		} else {
			readBook.setUser_id(uname);
		}

		db_book.insert(readBook);
		// Takes the row with the highest _id as the one just inserted, which holds only if nothing
		// else is inserted in between.
		ReadBook temp_rb = db_book.getObj(" order by _id desc limit 1");
		int currId = temp_rb.get_id();
		// 插入音频信息
		ReadBookAudio audio = new ReadBookAudio();
		// clsid ties the audio record to that book row.
		audio.setClsid(currId);
		audio.setPage(1);
		audio.setSec(0);
		audio.setVideo("1");
		db_audio.insert(audio);
		// 数据库end
		String oldDir = dataPath + "temp/" + "sound/";
		// Audio moves from the shared temp folder into local/sound/<new row id>/, where the players read it.
		String newDir = dataPath + Config.SD_SOUND_LOCAL + "/sound/" + currId + "/";
		// copy到固定地址 删除缓存文件
		FileTools.copyDir(oldDir, newDir);
		FileTools.delAllFile(oldDir);
    }

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.top_left:
			// finish
			this.finish();
			break;
		case R.id.top_right:
			// Opens a fresh instance of this same screen.
			Intent intent = new Intent(context, FreedomRead_Over_Title_Init.class);
			startActivity(intent);
			break;
		case R.id.login_btn:
			title_text = titleEView.getText().toString();
			// 空判断
			if ("".equals(title_text)) {
				Toast.makeText(context, "请输入名字!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			save();
			// Cleared only after save, since save copies this value into the book's sound field.
			SharePreferenceTools.editStringValue(
					"fd_sound", context, "");
			MyToast.makeImgAndTextToast(this,
					getResources().getDrawable(R.drawable.tips_smile),
					"保存成功！", SHOW_TIME).show();
			finish();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both helpers are opened in onCreate; the null checks skip any that was never created.
		if (db_book != null)
			db_book.close();
		if (db_audio != null)
			db_audio.close();
	}
    
}
