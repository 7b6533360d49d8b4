/*
 * Dialog whose look comes entirely from the theme resource passed in.
 */
package zw.app.core.base.custom;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义样式的对话框，样式由调用者传入
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

}
