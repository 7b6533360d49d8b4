/*
 * Shows the page images found in the store/ked asset folder one at a time, with a "current/total"
 * counter, while a recording runs for each page. onCreate empties dataPath, opens the audio and
 * book DAOs, builds the views, then calls init. init calls getImg to fill currImageList before it
 * shows the first page. Each next tap shows the following page and calls stopTime and then
 * luzhiOPer. Going past the last page marks the reading finished and opens a popup whose setFinish
 * callback starts the result screen and calls clear. The back key asks for confirmation until the
 * reading is finished.
 */
package com.zw.snail.aibaoshuo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.tecunhuman.ExtAudioRecorder;

import zw.app.core.base.custom.ReadOverPopupWindows;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.FileTools;
import zw.app.core.utils.ImageUtils;
import zw.app.core.utils.callback.ReadOverTitleInitIcBack;
import zw.app.core.utils.record.RecordLuzhi;

public class Read_Activity extends RecordLuzhi implements View.OnClickListener {

    /**
     * Set to true once the index passes the last page; after that onKeyDown shows no exit dialog.
     */
    boolean isReadOver = false;
    Button read_over,read_next;
    ImageView readBg;
    TextView readPage;
    Context context;
    public ReadOverPopupWindows overTip;
    AssetManager am;
    /**
     * Asset file names from am.list; null until getImg runs, and clear sets it back to null.
     */
    private String[] currImageList = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read);
        context=this;
        db_audio = new AudioDao(context);
        db_book = new ReadBookDao(context);
        // Deletes every file under dataPath, so the session starts with an empty data directory.
        FileTools.delAllFile(dataPath);
        ser_id = "1";
        initUI();
        init();
    }
    public void initUI() {
        initHead(1, 1);
        top_title.setText("朗读");
        top_right.setText("自由读");
        read_over = (Button) findViewById(R.id.read_over);
        read_start = (Button) findViewById(R.id.read_start);
        read_next = (Button) findViewById(R.id.next);
        read_over.setOnClickListener(this);
        read_next.setOnClickListener(this);
        readBg=(ImageView)findViewById(R.id.read_bg);
        readPage=(TextView)findViewById(R.id.read_page);
        progress = (ImageView) findViewById(R.id.sound_progress);
        read_start.setOnClickListener(onSubmit);
    }

    /**
     * getImg must run first, because the next lines index currImageList and read its length.
     */
    public void init(){
        getImg();
        extAudioRecorder = ExtAudioRecorder.getInstanse(false);
        // The path is the asset folder plus a listed file name; with files a, b and c and
        // currImgIndex 0, this shows a and the counter reads 1/3.
        readBg.setImageBitmap(ImageUtils.getImageFromAssetsFile(am, "store/ked/" + currImageList[currImgIndex]));
        readPage.setText((currImgIndex+1) + "/" + currImageList.length);
    }
    public void getImg(){
        am = context.getAssets();
        try {
            currImageList = am.list("store/ked");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_left:
                finish();
                break;
            // With 5 pages the index is set to 4, and the fall-through into the next case raises
            // it to 5, which equals the length and takes the end branch.
            case R.id.read_over:
                // 完成 ends the reading as 下一页 on the last page does, whose popup has its callback
                currImgIndex = currImageList.length - 1;
            case R.id.next:
                currImgIndex++;
                if(currImgIndex>=currImageList.length){
                    isReadOver = true;
                    // the recorder is gone once an earlier end stopped it
                    if(extAudioRecorder!=null)
                        stopTime();
                    Toast.makeText(context, "录制已经完成!", Toast.LENGTH_SHORT).show();
                    // The popup is anchored on the page image; only its setFinish callback has any
                    // effect.
                    overTip=new ReadOverPopupWindows(context,readBg);
                    overTip.setI(new ReadOverTitleInitIcBack() {
                        @Override
                        public void setFinish() {
                                // The intent carries no book_id, so the result screen reads null
                                // for it.
                                Intent in = new Intent(context, Read_Over_Reault_Activity.class);
                                context.startActivity(in);
                                clear();
                                finish();
                        }

                        // These four callbacks are left empty, so the popup's other actions do
                        // nothing on this screen.
                        @Override
                        public void delRead() {

                        }

                        @Override
                        public void currRead() {

                        }

                        @Override
                        public void allRead() {

                        }

                        @Override
                        public void cenOver() {

                        }
                    });
                }else{
                    readBg.setImageBitmap(ImageUtils.getImageFromAssetsFile(am, "store/ked/" + currImageList[currImgIndex]));
                    readPage.setText((currImgIndex+1) + "/" + currImageList.length);
                    // After the image and counter are updated, every page change calls stopTime
                    // and then luzhiOPer, in that order.
                    stopTime();
                    luzhiOPer();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press is consumed in both cases; the dialog appears only while isReadOver is
        // false.
        boolean status = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if(!isReadOver)
                new AlertDialog.Builder(context).setTitle("提示信息")
                        .setMessage("您还没有录制完,确定要退出吗?")
                        .setIcon(R.drawable.ic_launcher)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // clear closes the DAOs before finish; onDestroy later calls clear
                                // again.
                                clear();
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            status = true;
        } else {
           status = super.onKeyDown(keyCode, event);
        }
        return status;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear also runs here, so the DAOs are closed however the screen is left.
        clear();
    }
    /**
     * Empties the image list, closes both DAOs when they exist, and calls stopTime only while a
     * recorder is still held.
     */
    public void clear(){
        currImageList = null;
        if(db_audio!=null)
            db_audio.close();
        if(db_book!=null)
            db_book.close();
        if(extAudioRecorder!=null)
            stopTime();
    }
}
