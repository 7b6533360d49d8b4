/*
 * Shows the result screen after a reading ends, with one button that opens
 * N_Read_Over_ChangeAudio_Activity for a result under request code 1.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.zw.snail.aibaoshuo.activity.R;
import zw.app.core.base.BaseActivity;

/*朗读结束 结果页
 * */
public class FreeDomRead_Over_Reault_Activity extends BaseActivity implements OnClickListener{
	Context context;
	Button tiaoyin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 把app设为无标题
		setContentView(R.layout.freedom_read_over_result);
		context = this;
		initUI();
		init();
	}

	public void initUI() {
		tiaoyin=(Button)findViewById(R.id.over_tiaoyin);
		tiaoyin.setOnClickListener(this);
	}

	public void init() {
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.over_tiaoyin:
			Intent intent = new Intent(context, N_Read_Over_ChangeAudio_Activity.class);
			startActivityForResult(intent, 1);
			break;
		}
	}	
}
