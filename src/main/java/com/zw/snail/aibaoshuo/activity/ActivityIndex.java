/*
 * Runs a contest sign-up form: name and phone are typed into text fields, while age and group are
 * picked from single-choice dialogs. initUI fills the form from values saved in shared
 * preferences. The dialogs write the chosen label into age_sel_name or g_sel_name and show it in
 * the matching TextView. sub checks the four values, saves them back to preferences, sets
 * Config.ACTIVITY_FLG and closes the screen.
 */
package com.zw.snail.aibaoshuo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import zw.app.core.base.BaseActivity;
import zw.app.core.db.Config;
import zw.app.core.utils.SharePreferenceTools;

public class ActivityIndex extends BaseActivity implements View.OnClickListener {
	TextView age,group,start;
	ImageView tipImg;
	Context context;
	/**
	 * Holds the "turl" intent extra, which is passed unchanged to SysAboutActivity when the tip
	 * image is tapped.
	 */
	String turl="";
	EditText name,phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		context=this;
		turl=getIntent().getStringExtra("turl");
		initUI();
	}
	
	public void initUI(){
		
		initHead(1, 0);
		top_title.setText("大赛");
		tipImg=(ImageView) findViewById(R.id.tip_img);
		name=(EditText) findViewById(R.id.name);
		phone=(EditText) findViewById(R.id.phone);
		age=(TextView) findViewById(R.id.age);
		group=(TextView) findViewById(R.id.group);
		start=(TextView) findViewById(R.id.start);
		
		tipImg.setOnClickListener(this);
		start.setOnClickListener(this);
		age.setOnClickListener(this);
		group.setOnClickListener(this);
		
		
		// Restored labels count as made selections, so a returning user can submit without
		// reopening the dialogs; flagLevel and g_level still start at 0, so each dialog first
		// highlights row 0 whatever label was restored.
		age_sel_name=SharePreferenceTools.getStringValue(Config.ACTIVITY_AGE, context);
		g_sel_name=SharePreferenceTools.getStringValue(Config.ACTIVITY_GROUP, context);
		name.setText(SharePreferenceTools.getStringValue(Config.ACTIVITY_USERNAME, context));
		phone.setText(SharePreferenceTools.getStringValue(Config.ACTIVITY_PHONE, context));
		
		age.setText(age_sel_name);
		group.setText(g_sel_name);
		
	}

	@Override
	public void onClick(View v) {
		Intent in;
		switch (v.getId()) {
		case R.id.tip_img:
			in=new Intent(context,SysAboutActivity.class);
			in.putExtra("arg", "dasai");
			in.putExtra("turl", turl);
			startActivity(in);
			break;
		case R.id.age:
			selecAge();
			break;
		case R.id.group:
			selecGroup();
			break;
		case R.id.start:
			sub();
			break;
		// No listener is attached to top_left in this class, so this case runs only if other code
		// registers this activity as its click listener.
		case R.id.top_left:
			finish();
			break;

		default:
			break;
		}
	}

	public void sub(){
		String nameText=name.getText().toString();
		String phoneText=phone.getText().toString();
		
		// Checks run in this order and only the first failure shows a toast; emptiness is an exact
		// "" match, so a name of only spaces passes.
		if("".equals(nameText)){
			Toast.makeText(context, "请填写真实姓名,以便后期评选归档.", Toast.LENGTH_SHORT).show();

		}else if("".equals(phoneText)){
			Toast.makeText(context, "请填写手机号码,以便后期评选能联系到您.", Toast.LENGTH_SHORT).show();
		}else if("".equals(age_sel_name)){
			Toast.makeText(context, "请选择您的真实年龄.", Toast.LENGTH_SHORT).show();
		}else if("".equals(g_sel_name)){
			Toast.makeText(context, "请选择您的参赛组.", Toast.LENGTH_SHORT).show();
		}else{
			SharePreferenceTools.editStringValue(Config.ACTIVITY_PHONE, context, phoneText);
			SharePreferenceTools.editStringValue(Config.ACTIVITY_USERNAME, context, nameText);
			SharePreferenceTools.editStringValue(Config.ACTIVITY_AGE, context, age_sel_name);
			SharePreferenceTools.editStringValue(Config.ACTIVITY_GROUP, context, g_sel_name);
			
			Toast.makeText(context, "参赛成功,请选择读本开始朗读~加油噢~.", Toast.LENGTH_SHORT).show();
			// Reached only after all four values are saved; the flag is set before the screen
			// finishes.
			Config.ACTIVITY_FLG="dasai";
			finish();
		}
	}
	
	public String [] ageArr={"1岁","2岁","3岁","4岁","5岁","6岁以上"};
	/**
	 * Highlighted age row, kept across openings so the dialog reopens on the last tapped row.
	 */
	int flagLevel=0;
	String age_sel_name="";
	public void selecAge(){
		
		new AlertDialog.Builder(context).setTitle("选择年龄")
				.setSingleChoiceItems(ageArr, flagLevel,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A tap only moves the highlight; nothing is committed until the
							// positive button, so Cancel leaves age_sel_name unchanged while
							// flagLevel keeps the tapped index.
							flagLevel = which;
						}
					})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For example, tapping the last row sets flagLevel to 5, so ageArr[5]
						// becomes the stored label.
						age_sel_name=ageArr[flagLevel];
						
						
						age.setText(""+ageArr[flagLevel]);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}
	
	
	
	public String [] gArr={"少儿组","教师组"};
	int g_level=0;
	String g_sel_name="";
	/**
	 * Works like selecAge, with g_level as the highlighted row and gArr as the choices.
	 */
	public void selecGroup(){
		new AlertDialog.Builder(context).setTitle("选择分组")
				.setSingleChoiceItems(gArr, g_level,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							g_level = which;
						}
					})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						g_sel_name=gArr[g_level];
						group.setText(""+gArr[g_level]);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}
}
