/*
 * Static helpers for the dialogs and toasts the app shows, with shared state kept in static
 * fields. ShowProgressDialog stores each new ProgressDialog in progressDialog, and
 * centelProgressdialog closes and clears whatever that field holds, so only the latest one can be
 * closed this way. score_dialog builds an upload dialog whose cancel icon reports through the
 * static call, so setI must run before that icon is tapped. createConfirmDialog only builds an
 * AlertDialog and leaves showing it to the caller.
 */
package zw.app.core.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zw.snail.aibaoshuo.activity.R;

import zw.app.core.base.custom.CustomDialog;
import zw.app.core.utils.callback.Public_Callback;

public class DialogUtils {

	public static ProgressDialog progressDialog;

	public static void ShowProgressDialog(Context context, String messString) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(messString);
		// If show fails, the error is only logged and progressDialog still holds the unshown
		// dialog, so a later centelProgressdialog still clears it.
		try {
			progressDialog.show();
		} catch (Exception e) {
			Log.i("DialogUtils", "ShowProgressDialog error");
		}
	}

	public static void centelProgressdialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog.cancel();
				progressDialog = null;
			} catch (Exception e) {
				Log.i("dialogutil", "progressDialog.dismiss()");
			} finally {
				// Clearing in finally resets the field even when dismiss or cancel throws, so a
				// repeat call finds null and does nothing.
				progressDialog = null;
			}
		}
	}

	public static CustomDialog dialog;
	public static TextView mess;

	public static Public_Callback call;

	/**
	 * This is an instance method, but it writes the static call field, so the last callback set
	 * from any instance serves every score_dialog.
	 */
	public void setI(Public_Callback callback) {
		this.call = callback;
	}

	public static void score_dialog(Context context) {
		dialog = new CustomDialog(context, R.style.Dialog);

		dialog.setContentView(R.layout.core_dialog_operate);

		// Back key and outside taps cannot close this dialog, so the cancel icon is the only way
		// offered here to react to a cancel.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		mess = (TextView) dialog.findViewById(R.id.mess);
		ImageView centel = (ImageView) dialog.findViewById(R.id.centel);
		ImageView proess = (ImageView) dialog.findViewById(R.id.progressBar1);
		mess.setText("正在上传作品...");
		centel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports the cancel as type "cen" with empty data; the dialog is not dismissed
				// here, so the callback must close it.
				call.callback("cen", "");
			}
		});
		proess.setBackgroundResource(R.drawable.up_run_ani);

		// The cast holds only if up_run_ani is an animation-list drawable; start plays its frames
		// as the upload spinner.
		AnimationDrawable animation = (AnimationDrawable) proess.getBackground();
		animation.start();

		dialog.show();
	}

	/**
	 * 
	 * @Title: showToast
	 * @Description: 显示Toast消息提示语
	 * @param ctx
	 *            上下文
	 * @param showStr
	 *            显示字符串
	 * @return void 返回类型
	 */
	public static void showToast(Context ctx, String showStr) {
		Toast.makeText(ctx, showStr, Toast.LENGTH_LONG).show();
	}

	/**
	 * 
	 * @Title: showToast
	 * @Description: 显示Toast消息提示语
	 * @param ctx
	 *            上下文
	 * @param strId
	 *            显示字符串I资源Id
	 * @return void 返回类型
	 */
	public static void showToast(Context ctx, int strId) {
		Toast.makeText(ctx, strId, Toast.LENGTH_LONG).show();
	}

	/*
	 * 消息确认对话框
	 */
	public static Dialog createConfirmDialog(Context ctx,
			int iconId, String title, String message,
			String posBtnName, String negBtnName,
			DialogInterface.OnClickListener posCLickListener,
			DialogInterface.OnClickListener negCLickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setIcon(iconId);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(posBtnName, posCLickListener);
		builder.setNegativeButton(negBtnName, negCLickListener);
		// Returned unshown; the caller must call show() to display it.
		return builder.create();
	}
}
