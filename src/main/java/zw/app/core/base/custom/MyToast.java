/*
 * Builds a custom-view Toast from the core_my_toast_tips layout, filling its icon and text, and
 * leaves showing it to the caller.
 */
package zw.app.core.base.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zw.snail.aibaoshuo.activity.R;

/**
 * 带图标和文字的提示
 */
public class MyToast {

	/**
	 * 生成一个带图标和文字的Toast，由调用者show()。duration为毫秒或Toast的常量，
	 * 3500毫秒以上（或LENGTH_LONG）显示长时间，其余显示短时间。
	 */
	public static Toast makeImgAndTextToast(Context context, Drawable img,
			String text, int duration) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.core_my_toast_tips, null);
		ImageView icon = (ImageView) view.findViewById(R.id.tips_icon);
		TextView msg = (TextView) view.findViewById(R.id.tips_msg);
		icon.setImageDrawable(img);
		msg.setText(text);

		Toast toast = new Toast(context);
		toast.setView(view);
		// LENGTH_LONG (1) or any value of 3500 or more maps to long: 4000 gives long, while 2000
		// or LENGTH_SHORT (0) gives short.
		if (duration == Toast.LENGTH_LONG || duration >= 3500) {
			toast.setDuration(Toast.LENGTH_LONG);
		} else {
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		return toast;
	}

}
