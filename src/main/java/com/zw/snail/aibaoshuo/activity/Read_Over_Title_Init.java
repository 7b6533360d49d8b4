/*
 * Names a finished recording and stores it as a new book. The intent's book_id selects the source
 * book row. When a non-empty title is entered, save copies that row as a new record and adds one
 * audio row for each image of the source book. It then moves the temp recordings into a folder
 * named after the new id and resets the fd_sound preference. The three DAOs opened in onCreate are
 * closed in onDestroy.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import zw.app.core.base.BaseActivity;
import zw.app.core.base.custom.MyToast;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookAudio;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.FileTools;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.TimeFormat;

public class Read_Over_Title_Init extends BaseActivity implements View.OnClickListener {

    /**
     * Display time passed to MyToast for the save confirmation.
     */
    private static final int SHOW_TIME = 1000;
    Context context;
    EditText titleEView;

    public final String dataPath=Config.SD_DIR_PATH;
    String book_id="";
    String curr_sound="";
    String title_text ="";
    private ReadBookDao db_book = null;
    private AudioDao db_audio = null;
    protected ImagesDao db_img = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_over_title_init);
        context=this;
        book_id=getIntent().getStringExtra("book_id");
        curr_sound=getIntent().getStringExtra("curr_sound");
        db_book=new ReadBookDao(context);
        db_audio=new AudioDao(context);
        db_img=new ImagesDao(context);
        initUI();
        init();
    }

    public void initUI() {

        titleEView = (EditText) findViewById(R.id.init_title);
    }

    public void init(){

    }

    /**
     * Reads title_text, which onClick fills before calling save.
     */
    public void save(){
        String username =SharePreferenceTools.getStringValue(Config.login_username, context);
        // book_id must be a numeric string; " 42 " trims to 42, but a null or non-numeric value
        // makes this line throw.
        ReadBook temp_rb=db_book.getObj(" where _id="+Integer.parseInt(book_id.trim()));
        // The fetched source row is changed in memory and inserted as a new record; create_book_id
        // keeps the source _id so that its images can be looked up later.
        temp_rb.setCreate_book_id(temp_rb.get_id());
        temp_rb.setDate(TimeFormat.getSysDateFormat());
        temp_rb.setStatus(1);
        temp_rb.setType(1);
        // The sound value comes from the fd_sound preference, which is reset to empty at the end
        // of this method.
        temp_rb.setSound(SharePreferenceTools.getStringValue("fd_sound",context));
        temp_rb.setTitle(title_text);
        // With no stored username, the record is stored with user id "0".
        if("".equals(username))
            temp_rb.setUser_id("0");
        else
            temp_rb.setUser_id(username);
        db_book.insert(temp_rb);
        //后去对应的图片数量，插入到audio表中
        ReadBook new_rb=db_book.getObj(" order by _id desc limit 1");
        int currId=new_rb.get_id();
        List<ReadBookImg> list=db_img.getList(" where clsid="+temp_rb.getCreate_book_id()+" order by sort");
        // Adds one audio row per source image in sort order; 3 images give pages 1, 2 and 3, each
        // with video "1", "2" or "3" and sec 0.
        for(int i=0;i<list.size();i++){
            ReadBookAudio a=new ReadBookAudio();
            a.setClsid(currId);
            a.setPage(i+1);
            a.setSec(0);
            a.setVideo((i+1) + "");
            db_audio.insert(a);
        }
        // Recordings move from temp/sound/ to local/sound/<new id>/, where the players read them. For
        // id 42 the target is dataPath + "local/sound/42/". Temp is then emptied so the next session starts empty.
        String oldDir=dataPath + "temp/" + "sound/";
        String newDir=dataPath + Config.SD_SOUND_LOCAL + "/sound/" + currId + "/";
        FileTools.copyDir(oldDir,newDir);
        FileTools.delAllFile(oldDir);
        SharePreferenceTools.editStringValue("fd_sound",context,"");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_left:
                finish();
                break;
            case R.id.top_right:
                Intent intent = new Intent(context, Read_Over_Title_Init.class);
                startActivity(intent);
                break;
            // This button saves; an empty title only shows a toast and keeps the screen open.
            case R.id.login_btn:
                title_text =titleEView.getText().toString();
                if("".equals(title_text)){
                    Toast.makeText(context,"请输入名字!",Toast.LENGTH_SHORT).show();
                }else{
                    save();
                    MyToast.makeImgAndTextToast(this, getResources().getDrawable(
                            R.drawable.tips_smile),"保存成功！", SHOW_TIME).show();
                    // The screen closes only after save has returned.
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each DAO is closed only if it was created.
        if(db_book!=null)db_book.close();
        if(db_audio!=null)db_audio.close();
        if(db_img!=null)db_img.close();
    }
}
