/*
 * Shows a full-screen login popup with account and password fields. The login button runs
 * userLogin. userLogin rejects empty input with a toast, or else shows a progress dialog and
 * starts SysLoginAsyncTask with the typed values. When the task reports "1", the login type is
 * saved in shared preferences, Bimp.isFinish is set, the host activity is finished and the popup
 * is dismissed.
 */
package zw.app.core.base.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zw.snail.aibaoshuo.activity.R;

import zw.app.core.base.task.SysLoginAsyncTask;
import zw.app.core.db.Config;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.callback.Public_Callback;
import zw.app.core.utils.create.Bimp;

public class UserLoginViewWindows extends PopupWindow {

	private static final int TAKE_PICTURE = 0x000000;
	private Public_Callback call;

	public String path = "";
	private Context context;
	private Activity activity;
	
	String text_username = "";
	String text_userpass = "";
	String resJson = "";
	/**
	 * Kept as fields so that userLogin, which runs after the constructor, can read them.
	 */
	EditText username;
	EditText userpass;
	
	@SuppressWarnings({ "unused" })
	public UserLoginViewWindows(Context mContext,Activity activity, View parent) {
		this.context = mContext;
		this.activity = activity;
		
		View view = View.inflate(mContext,
				R.layout.sys_login_view_popupwindows, null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in_2));

		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();

		Button login_btn = (Button) view.findViewById(R.id.login_btn);
		 username = (EditText)view.findViewById(R.id.username);
		 userpass = (EditText)view.findViewById(R.id.passWord);
		CheckBox box = (CheckBox)view.findViewById(R.id.isAuto);
		
		// The account is capped at 11 characters and the password at 12; longer typed or pasted
		// text is cut to that length.
		username.setFilters(new InputFilter[] {new LengthFilter(11)});
		userpass.setFilters(new InputFilter[] {new LengthFilter(12)});
		
		login_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				userLogin();
				
			}
		});

	}

	public void setI(Public_Callback call) {
		this.call = call;
	}

	public void userLogin(){
		text_username = username.getText().toString();
		text_userpass = userpass.getText().toString();
		// Both fields must be non-empty; input made only of spaces still passes this check.
		if(!"".equals(text_username) && !"".equals(text_userpass)){
			DialogUtils.ShowProgressDialog(context,"正在登录...");
			SysLoginAsyncTask asyncTask = new SysLoginAsyncTask(this.context,activity,text_username,text_userpass);
			asyncTask.setI(new Public_Callback() {
				
				@Override
				public void callback(String arg, String str) {
					// Only the result "1" acts here; any other result leaves both the popup and
					// the activity open.
					if("1".equals(str)){
						SharePreferenceTools.editStringValue(Config.login_apitype, context, "aibaoshuo");
						
						Bimp.isFinish = true;
						activity.finish();
						
						dismiss();
					}
					
				}
			});
			asyncTask.execute(1000);
		}else{
			Toast.makeText(context, "请输入用户账号和密码!", Toast.LENGTH_SHORT).show();
		}
	}
	
}
