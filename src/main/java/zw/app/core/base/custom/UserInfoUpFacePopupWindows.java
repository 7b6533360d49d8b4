/*
 * Shows a full-screen popup sliding in from the bottom with two photo-source actions and a cancel
 * button. The two action buttons pass "paizhao" or "xuanze" as the first callback argument, with
 * an empty second one, and then close the popup. Cancel only closes it.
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

public class UserInfoUpFacePopupWindows extends PopupWindow {
	
	
	private Public_Callback call;
	
	public String path = "";
	private Context context;

	/**
	 * The constructor already shows the window, so setI must be called before the user can tap an
	 * action, since the handlers call the callback without a null check.
	 */
	public UserInfoUpFacePopupWindows(Context mContext, View parent) {
		this.context = mContext;
		
		View view = View.inflate(mContext, R.layout.user_info_face_popupwindows, null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view
				.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in_2));

		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		// The background drawable lets a touch outside the focusable popup close it.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();

		Button paizhaoButton = (Button) view
				.findViewById(R.id.btn_paizhao);
		Button xuanzeButton = (Button) view
				.findViewById(R.id.btn_xuanze);
		Button cancelButton = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);

		paizhaoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				call.callback("paizhao", "");
				dismiss();
			}
		});
		xuanzeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				call.callback("xuanze", "");
				dismiss();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	public void setI(Public_Callback call) {
		this.call = call;
	}
	
	
	
	
}
