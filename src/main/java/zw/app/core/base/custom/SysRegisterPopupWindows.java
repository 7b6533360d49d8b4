/*
 * Shows a full-screen popup anchored at the bottom for entering a child's nickname, birthday and
 * sex, prefilled from the constructor arguments. The constructor inflates, animates and shows the
 * window, then wires the widgets. The two sex boxes and the date dialog write into the shared
 * sexstr and curr_* fields. The done button checks the texts and passes one "##"-joined string to
 * the callback set through setI.
 */
package zw.app.core.base.custom;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zw.snail.aibaoshuo.activity.R;

import java.util.Calendar;

import zw.app.core.utils.callback.Public_Callback;

public class SysRegisterPopupWindows extends PopupWindow {
	
	
	private Public_Callback callback;
	
	public String path = "";
	private Context context;
	
	String nickname = "";
	String birthday = "";
	/**
	 * curr_year, curr_month and curr_day hold the chosen date with a zero-based month, as
	 * DatePicker and Calendar use it; curr_year 0 means no date has been chosen yet.
	 */
	int curr_year = 0;
	int curr_month = 0;
	int curr_day = 0;
	
	public String sexstr = "";//性别 1-王子 2-公主 默认公主
	
	/**
	 * The popup is already visible when the constructor returns, so setI must be called right
	 * after construction, because the done handler calls the callback without a null check.
	 */
	public SysRegisterPopupWindows(Context mContext, View parent,String nickname,String birthday,String sex,int year,int month,int day) {
		this.context = mContext;
		
		this.nickname = nickname;
		this.birthday = birthday;
		
		this.sexstr = sex;
		this.curr_year = year;
		this.curr_month = month;
		this.curr_day = day;
		
		View view = View.inflate(mContext, R.layout.sys_register_popupwindows, null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view
				.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in_2));

		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		// A background drawable is set so that the focusable, outside-touchable popup closes on a
		// touch outside it or on Back.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();

		
		
		
		
		final EditText nick = (EditText) view.findViewById(R.id.et_nickname);
		final TextView bir = (TextView) view.findViewById(R.id.et_bir);
		final CheckBox wangzi = (CheckBox) view.findViewById(R.id.s_wangzi);
		final CheckBox gongzhu = (CheckBox) view.findViewById(R.id.s_gongzhu);
		Button overButton = (Button) view
				.findViewById(R.id.s_over);
		
		nick.setText(nickname);
		// 未选日期时为空; 显示的月份从1开始
		bir.setText(curr_year==0?"":curr_year+"-"+(curr_month+1)+"-"+curr_day);
		// Any sex value other than "1", null included, shows the second box checked, and the check
		// below then sets sexstr to "2" so the field always matches the boxes.
		if("1".equals(this.sexstr)){
			wangzi.setChecked(true);
			gongzhu.setChecked(false);
		}else{
			gongzhu.setChecked(true);
			wangzi.setChecked(false);
		}
		if(!"1".equals(this.sexstr)){
			this.sexstr = "2";
		}
		
		// Each box unchecks the other and writes its own code into sexstr, so the pair behaves
		// like radio buttons.
		wangzi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(gongzhu.isChecked()){
					gongzhu.setChecked(false);
				}
				sexstr = "1";
			}
		});
		
		gongzhu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(wangzi.isChecked()){
					wangzi.setChecked(false);
				}
				sexstr = "2";
			}
		});
		
		overButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order (nickname, then birthday label, then sex), and the first
				// empty one shows its toast and stops, leaving the popup open.
				String nickText = nick.getText().toString();
				String birText = bir.getText().toString();
				if("".equals(nickText)){
					Toast.makeText(context, "请输入宝贝昵称!", Toast.LENGTH_SHORT).show();
				}else if("".equals(birText)){
					Toast.makeText(context, "请输入宝贝生日!", Toast.LENGTH_SHORT).show();
				}else if("".equals(sexstr)){
					Toast.makeText(context, "请选择宝贝性别!", Toast.LENGTH_SHORT).show();
				}else{
					// For nickname "Tom", label "2015-3-8", sex "2" and date fields 2015/2/8, the
					// payload is "Tom##2015-3-8##2##2015##2##8##". The month field stays
					// zero-based while the label shows it plus one. The popup closes only after
					// the callback returns.
					callback.callback("",nickText+"##"+birText+"##"+sexstr+"##"+curr_year+"##"+curr_month+"##"+curr_day+"##");
					dismiss();
				}
			
			}
		});
		
		bir.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view = View.inflate(context, R.layout.sys_register_data_picker, null);  
		        final DatePicker datePicker = (DatePicker)view.findViewById(R.id.new_act_date_picker);  
		        // With no date yet, the picker opens on today's date. These values are written
		        // into the fields even if the dialog is closed without confirming, but the label
		        // then stays empty, so the done check still rejects.
		        if(curr_year==0){
			        Calendar c =  Calendar.getInstance();
			        curr_year = c.get(Calendar.YEAR);
			        curr_month = c.get(Calendar.MONTH);
			        curr_day = c.get(Calendar.DAY_OF_MONTH);
		        }
		        datePicker.init(curr_year, curr_month, curr_day, null);  
		          
		        Builder builder = new AlertDialog.Builder(context);  
		        builder.setView(view);  
		        builder.setTitle("选择日期");  
		        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		          
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  
		                // Only the confirm button copies the picked date back into the shared
		                // fields and the label. The label uses the same year-(month+1)-day format
		                // as the constructor.
		                int picked_year = datePicker.getYear();  
		                int picked_month = datePicker.getMonth();  
		                int picked_day = datePicker.getDayOfMonth();  
		                curr_year = picked_year;
		                curr_month = picked_month;
		                curr_day = picked_day;
		                bir.setText(picked_year+"-"+(picked_month+1)+"-"+picked_day);
		                
		            }

		        });  
		        builder.show();  
				
			}
		});
		
		

	}

	public void setI(Public_Callback mc) {
		callback = mc;
	}
	
	
	
	
}
