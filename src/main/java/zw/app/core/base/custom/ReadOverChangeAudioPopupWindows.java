/*
 * Bottom popup after reading that offers changing the voice or finishing. Change dismisses and
 * sends "change". Finish dismisses and sets the static Bimp fields isFinish and callPage to
 * "work". Only after that does it send "over", so the receiver can already read those values. setI
 * must be called before either button is tapped.
 */
package zw.app.core.base.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zw.snail.aibaoshuo.activity.R;

import zw.app.core.utils.callback.Public_Callback;
import zw.app.core.utils.create.Bimp;

/**
 * 换音或结束 
 * 
 */
public class ReadOverChangeAudioPopupWindows extends PopupWindow {
	public String path = "";
	private Context context;
	private static final int TAKE_PICTURE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private Public_Callback callback;
	public ReadOverChangeAudioPopupWindows(Context mContext, View parent) {
		context = mContext;
		View view = View.inflate(mContext, R.layout.read_over_result, null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// Full-size window anchored with bottom gravity, so the panel's slide-in animation starts
		// from the bottom edge.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();
		Button tiaoyinButton = (Button) view.findViewById(R.id.over_tiaoyin);
		Button finishButton = (Button) view .findViewById(R.id.over_finish);
		tiaoyinButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The popup is dismissed before the callback, so whatever the receiver opens is
				// not covered by it.
				dismiss();
				callback.callback("change", "");
			}
		});
		finishButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
				// Both static flags are set before the callback so the "over" handler sees the
				// finished state.
				Bimp.isFinish = true;
				Bimp.callPage = "work";
				//完成按钮
				callback.callback("over", "");
			}
		});
	}
	
	public void setI(Public_Callback mc){
		this.callback = mc;
	}
}
