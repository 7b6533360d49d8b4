/*
 * Collects a baby's nickname, birthday and sex and saves them to the account of the stored
 * username. The two checkboxes act as a pair that set sex to "1" or "2", and "2" is selected when
 * the screen opens. The birthday label opens a date picker seeded from the chosen date, or from
 * today. Submit requires a non-empty nickname, birthday and sex, then runs the registration task
 * with type "third". When the task reports "1", the screen closes.
 */
package com.zw.snail.aibaoshuo.activity.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zw.snail.aibaoshuo.activity.R;
import com.zw.snail.aibaoshuo.activity.SysAboutActivity;

import java.util.Calendar;

import zw.app.core.base.BaseActivity;
import zw.app.core.base.task.SysLoginAsyncTask;
import zw.app.core.base.task.SysRegeditAsyncTask;
import zw.app.core.db.Config;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.callback.Public_Callback;

public class Regedit_2_Activity extends BaseActivity implements View.OnClickListener {
	EditText nick ;
	TextView bir;
	Button sub;
	CheckBox wangzi,gongzhu;
	Context context;
	
	/**
	 * init sets sex to "2" unless it is already "1", so it is non-empty by the time submit runs.
	 */
	String sex="";
	/**
	 * month holds the picker's zero-based month. A year of 0 means no date has been chosen yet.
	 */
	int year, month;
	int day = 0;
	String nickname = "";
	String birthday = "";
	String chenknum = "";
	String resJson = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_register_2);
		context=this;
		initUI();
		init();
	}

	public void initUI() {
		initHead(0, 0);
		top_title.setText("宝宝信息");
		
		nick=(EditText) findViewById(R.id.et_nickname);
		bir=(TextView) findViewById(R.id.et_bir);
		wangzi=(CheckBox)findViewById(R.id.s_wangzi);
		gongzhu=(CheckBox)findViewById(R.id.s_gongzhu);
		sub = (Button) findViewById(R.id.s_over);
		sub.setOnClickListener(this);
	}

	public void init() {
		
		// year is 0 on a new instance, so the label stays empty until a date is picked.
		if (year != 0)
			bir.setText(year+"-"+month+"-"+day);
		if ("1".equals(sex)) {
			wangzi.setChecked(true);
			gongzhu.setChecked(false);
		}else{
			gongzhu.setChecked(true);
			wangzi.setChecked(false);
			sex="2";
		}
		
		// Each box clears the other when tapped. sex records the last box tapped, whatever that
		// box's checked state is after its own toggle.
		wangzi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (gongzhu.isChecked()) {
					gongzhu.setChecked(false);
				}
				sex="1";
			}
		});
		gongzhu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (wangzi.isChecked()) {
					wangzi.setChecked(false);
				}
				sex="2";
			}
		});
		
		bir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				View view = View.inflate(context,
						R.layout.sys_register_data_picker, null);
				final DatePicker  datePicker = (DatePicker) view
						.findViewById(R.id.new_act_date_picker);
				// With no date chosen, this fills year, month and day with today's values, even if
				// the dialog is then cancelled.
				if (year == 0) {
					// 获取当前日期
					Calendar c = Calendar.getInstance();
					year = c.get(Calendar.YEAR);
					month = c.get(Calendar.MONTH);
					day = c.get(Calendar.DAY_OF_MONTH);
				}
				// No change listener is set, so the picker's values are read only when OK is
				// pressed.
				datePicker.init(year, month, day, null);
				// 创建提示框,显示选择日期
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setView(view);
				builder.setTitle("选择日期");

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								int arrive_year = datePicker.getYear();
								int arrive_month = datePicker.getMonth();
								int arrive_day = datePicker.getDayOfMonth();
								year = arrive_year;
								month = arrive_month;
								day = arrive_day;
								// The label shows the month plus one, while the field keeps the
								// zero-based value for reseeding. A picker month of 0 and day 5
								// give the label "<year>-1-5".
								bir.setText(arrive_year + "-"
										+ (arrive_month + 1) + "-"
										+ arrive_day);
							}
						});
				builder.show();
			}
		});
		
	}

	public void userLogin() {
		// The birthday is sent as the label text, so its month is the one-based display value, not
		// the month field.
		nickname = nick.getText().toString();
		birthday = bir.getText().toString();
		
        // 请求保存宝贝信息
		// The account exists already (password "aibaoshuo" of the third-party sign-ins): as "third" the profile is updated
		DialogUtils.ShowProgressDialog(context, "正在保存信息...");
		SysRegeditAsyncTask asyncTask = new SysRegeditAsyncTask(
				context, Regedit_2_Activity.this,
				SharePreferenceTools.getStringValue(Config.login_username, context)+"", "aibaoshuo",
				nickname, birthday, sex, "", "", "", "third");
		asyncTask.setI(new Public_Callback() {
			@Override
			public void callback(String str, String res) {
				// Only "1" closes the screen. Any other result leaves it open.
				if ("1".equals(res)) {
					finish();
				}
			}
		});
		asyncTask.execute(1000);
	}

	/**
	 * Logs in with the given credentials and closes on "1". Unlike RegeditActivity.autoLogin, it
	 * stores no login type.
	 */
	public void autoLogin(String uname, String paword) {
		DialogUtils.ShowProgressDialog(context, "正在登录...");
		SysLoginAsyncTask asyncTask = new SysLoginAsyncTask(context,
				Regedit_2_Activity.this, uname, paword);
		asyncTask.setI(new Public_Callback() {
			@Override
			public void callback(String str, String res) {
				if ("1".equals(res)) {
					finish();
				}
			}
		});
		asyncTask.execute(1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the about screen without the "arg" extra that RegeditActivity passes.
		case R.id.tv_sys_Server:
			Intent in = new Intent(context, SysAboutActivity.class);
			startActivity(in);
			break;
			
		case R.id.s_over:
			// The fields are read directly. The check order (nickname, birthday, sex) decides
			// which toast shows when several values are missing.
			String nickText=nick.getText().toString();
			String birText=bir.getText().toString();
			
			if("".equals(nickText)){
				Toast.makeText(context, "请输入宝贝昵称!", Toast.LENGTH_SHORT).show();
				return ;
			}
			if("".equals(birText)){
				Toast.makeText(context, "请输入宝贝生日!", Toast.LENGTH_SHORT).show();
				return ;
			}
			if("".equals(sex)){
				Toast.makeText(context, "请选择宝贝性别!", Toast.LENGTH_SHORT).show();
				return ;
			}
			userLogin();
			break;
		}
	}

}
