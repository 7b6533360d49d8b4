/*
 * Builds a tip dialog from core_dialog_base in its constructor, filling the title, message and
 * button text and hiding the title or cancel button by the two flags. Its only state is the
 * success listener. The positive button reads it when clicked, so SetOnSuccessListener may be
 * called after construction, even after show.
 */
package zw.app.core.base.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.R;

/**
 * 提示对话框：标题、内容、确定按钮，可带取消按钮。
 * 点确定时调用 SetOnSuccessListener 设置的监听器，然后关闭；点取消只关闭。
 */
public class DialogTips extends Dialog {

	private DialogInterface.OnClickListener onSuccessListener;

	/**
	 * @param title 标题
	 * @param message 内容
	 * @param buttonText 确定按钮的文字
	 * @param hasNegative 是否显示取消按钮
	 * @param hasTitle 是否显示标题
	 */
	public DialogTips(Context context, String title, String message,
			String buttonText, boolean hasNegative, boolean hasTitle) {
		super(context);
		// Must come before setContentView, because Android rejects window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.core_dialog_base);

		TextView titleView = (TextView) findViewById(R.id.dialog_title);
		TextView messageView = (TextView) findViewById(R.id.dialog_message);
		Button positive = (Button) findViewById(R.id.dialog_positivebutton);
		Button negative = (Button) findViewById(R.id.dialog_negativebutton);

		titleView.setText(title);
		// GONE rather than INVISIBLE, so a hidden title leaves no blank space.
		titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
		messageView.setText(message);
		positive.setText(buttonText);
		negative.setVisibility(hasNegative ? View.VISIBLE : View.GONE);

		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener gets this dialog and BUTTON_POSITIVE and runs before dismiss;
				// without one, the button just closes.
				if (onSuccessListener != null) {
					onSuccessListener.onClick(DialogTips.this,
							DialogInterface.BUTTON_POSITIVE);
				}
				dismiss();
			}
		});
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 点确定时调用
	 */
	public void SetOnSuccessListener(DialogInterface.OnClickListener listener) {
		onSuccessListener = listener;
	}

}
