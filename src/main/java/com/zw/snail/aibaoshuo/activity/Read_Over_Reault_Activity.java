/*
 * Result screen shown when a reading ends. Its single button passes the book_id received in the
 * launching intent on to N_Read_Over_ChangeAudio_Activity and then closes this screen.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import zw.app.core.base.BaseActivity;

public class Read_Over_Reault_Activity extends BaseActivity implements View.OnClickListener {

    Context context;
    Button tiaoyin;
    String book_id="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.read_over_result);
        context=this;
        // Read_Activity starts this screen without extras, so book_id is null when coming from
        // there.
        book_id=getIntent().getStringExtra("book_id");
        initUI();
        init();
    }
    public void initUI() {
        tiaoyin = (Button) findViewById(R.id.over_tiaoyin);
        tiaoyin.setOnClickListener(this);
    }

    public void init(){

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.over_tiaoyin:
                Intent in = new Intent(context, N_Read_Over_ChangeAudio_Activity.class);
                // The concatenation turns a null book_id into the text "null".
                in.putExtra("book_id", book_id + "");
                // The screen finishes right after starting the next one, so back from that screen
                // does not return here.
                startActivityForResult(in, 1);
                finish();
                break;
            default:
                break;
        }
    }

}
