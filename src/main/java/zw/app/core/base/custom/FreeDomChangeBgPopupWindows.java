/*
 * Builds and immediately shows a full-screen popup for picking a background, offering three
 * numbered choices, a no-background choice and cancel. Each choice reports key "bg" with "", "1",
 * "2" or "3" through the Public_Callback and then dismisses the popup; cancel only dismisses.
 * Because the window is already showing when the constructor returns, setI must be called before
 * the user taps a choice.
 */
package zw.app.core.base.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zw.snail.aibaoshuo.activity.R;

import zw.app.core.utils.callback.Public_Callback;

@SuppressWarnings("deprecation")
public class FreeDomChangeBgPopupWindows extends PopupWindow {

	// 声明context
	private Context context;
	public String path = "";
	private Public_Callback callback;
	private static final int TAKE_PICTURE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;

	@SuppressWarnings("deprecation")
	public FreeDomChangeBgPopupWindows(Context mContext, View parent) {
		this.context = mContext;
		View view = View.inflate(mContext,
				R.layout.freedom_change_bg_popupwindows, null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in_2));
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// A non-null background, together with focus and outside touch, lets touches outside the
		// content dismiss the popup.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// Shown from the constructor itself, anchored to the bottom of parent's window with no
		// offset.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();

		Button noBgButton = (Button) view.findViewById(R.id.bg_no);
		Button bg1Button = (Button) view.findViewById(R.id.bg_1);
		Button bg2Button = (Button) view.findViewById(R.id.bg_2);
		Button bg3Button = (Button) view.findViewById(R.id.bg_3);
		Button cancelButton = (Button) view.findViewById(R.id.bg_centel);

		// 设置按钮监听
		noBgButton.setOnClickListener(new View.OnClickListener() {
			// An empty value stands for no background.
			public void onClick(View v) {
				callback.callback("bg", "");
				dismiss();
			}
		});
		bg1Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.callback("bg", "1");
				dismiss();
			}
		});
		bg2Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.callback("bg", "2");
				dismiss();
			}
		});
		bg3Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.callback("bg", "3");
				dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setI(Public_Callback mc) {
		callback = mc;
	}

}
