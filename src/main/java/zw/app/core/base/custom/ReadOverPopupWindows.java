/*
 * Action sheet shown after reading. Each of its five buttons calls exactly one
 * ReadOverTitleInitIcBack method and then dismisses: finish calls setFinish, current page calls
 * currRead, all pages calls allRead, delete calls delRead and cancel calls cenOver. In these
 * handlers the callback runs before dismiss, so the popup is still showing when the receiver
 * reacts. The callback is the only state shared across the handlers and must be set through setI
 * before any tap.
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

import zw.app.core.utils.callback.ReadOverTitleInitIcBack;

/**
 * 朗读完成后操作  
 * 
 */
public class ReadOverPopupWindows extends PopupWindow {
	public String path = "";
	private Context context;
	private static final int TAKE_PICTURE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Null until setI is called; every button handler calls through it.
	 */
	private ReadOverTitleInitIcBack callback;
	public ReadOverPopupWindows(Context mContext, View parent) {
		context = mContext;
		View view = View.inflate(mContext, R.layout.core_readover_popupwindows, null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// Shown from the constructor at the bottom of the parent's window, covering it fully.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();
		Button finishButton = (Button) view.findViewById(R.id.btn_read_over);
		Button currPageButton = (Button) view.findViewById(R.id.curr_page_read);
		Button allPageButton = (Button) view.findViewById(R.id.all_page_read);
		Button delButton = (Button) view.findViewById(R.id.del_read);
		Button cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		finishButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				callback.setFinish();
				dismiss();
			}
		});
		currPageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				callback.currRead();
				dismiss();
			}
		});
		allPageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				callback.allRead();
				dismiss();
			}
		});
		delButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	callback.delRead();
                dismiss();
            }
        });
		// Cancel also notifies the receiver through cenOver instead of only closing, so the caller
		// learns that the sheet was dismissed.
		cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	callback.cenOver();
                dismiss();
            }
        });
	}
	
	/**
	 * Replaces the receiver for all five buttons; the most recent call wins.
	 */
	public void setI(ReadOverTitleInitIcBack mc){
		this.callback = mc;
	}
}
