/*
 * Shows a full-screen popup from its constructor that asks for a name and offers two actions. On
 * either button the typed name is validated. If accepted, it is sent through the Public_Callback
 * as "change" or "over" with the name, and the popup closes. setI has to be called before the user
 * presses a button.
 */
package zw.app.core.base.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zw.snail.aibaoshuo.activity.R;

import zw.app.core.utils.callback.Public_Callback;

@SuppressWarnings("deprecation")
public class FreeDomReadOverPopupWindows extends PopupWindow implements
		View.OnClickListener {

	// 声明context
	private Context context;
	public String path = "";
	private Public_Callback callback;
	private static final int TAKE_PICTURE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Name field, read afresh on every button press.
	 */
	final EditText title;
	String titleName1 = "";

	@SuppressWarnings("deprecation")
	public FreeDomReadOverPopupWindows(Context mContext, View parent) {
		this.context = mContext;
		View view = View.inflate(mContext, R.layout.freedom_read_over_result,
				null);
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
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();

		Button tiaoyinButton = (Button) view.findViewById(R.id.freedom_read_tiaoyin);
		Button overButton = (Button) view.findViewById(R.id.freedom_read_over);
		title = (EditText) view.findViewById(R.id.freedom_title);

		// 设置按钮监听
		tiaoyinButton.setOnClickListener(this);
		overButton.setOnClickListener(this);
	}

	public void setI(Public_Callback mc) {
		callback = mc;
	}

	public void onClick(View v) {

		// Read before the switch so both branches check the same text. length counts UTF-16 units,
		// and a name made only of spaces is not empty and passes.
		titleName1 = title.getText().toString();

		switch (v.getId()) {
		case R.id.freedom_read_tiaoyin:
			// Empty names and names over 15 characters are rejected on both buttons, and the
			// popup stays open after any rejection.
			if ("".equals(titleName1)) {
				Toast.makeText(context, "请输入名字...", Toast.LENGTH_SHORT).show();
			} else if (titleName1.length() > 15) {
				Toast.makeText(context, "名字不能大于15个字符...", Toast.LENGTH_SHORT)
						.show();
			} else {
				callback.callback("change", titleName1);
				dismiss();
			}
			break;
		case R.id.freedom_read_over:
			if ("".equals(titleName1)) {
				Toast.makeText(context, "请输入名字...", Toast.LENGTH_SHORT).show();
			} else if (titleName1.length() > 15) {
				Toast.makeText(context, "名字不能大于15个字符...", Toast.LENGTH_SHORT)
						.show();
			} else {
				callback.callback("over", titleName1);
				dismiss();
			}
			break;
		// Other ids are ignored; only the two buttons register this listener.
		default:
			break;
		}
	}
}
