/*
 * Shows a full-screen popup of actions for one shelf book: up, read again, delete and cancel. The
 * constructor loads the ReadBook row for book_id once, then closes the DAO. Every click handler
 * reuses that loaded record. The up and delete actions are passed to the Public_Callback as the
 * tags "up" and "del" with book_id. Read again starts an activity chosen by the record's type. The
 * popup shows itself inside the constructor and the handlers read call only at click time, so setI
 * must be called before any button is tapped.
 */
package zw.app.core.base.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zw.snail.aibaoshuo.activity.N_Create_Book_Read_Activity;
import com.zw.snail.aibaoshuo.activity.N_FramentClassType;
import com.zw.snail.aibaoshuo.activity.N_FreedomRead_Activity;
import com.zw.snail.aibaoshuo.activity.R;
import com.zw.snail.aibaoshuo.activity.core.LoginActivity;

import zw.app.core.base.custom.dialog.DialogTips;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.callback.Public_Callback;

/**
 * 书架popupwindows
 * 
 */
public class IndexBookPopupWindows extends PopupWindow {
	public String path = "";
	private Context context;
	public Public_Callback call;
	/**
	 * Kept as a string because it is concatenated straight into DAO where clauses and sent back
	 * unchanged through the callback.
	 */
	String book_id = "";
	String arg = "";

	public IndexBookPopupWindows(Context mContext, View parent,String book_id,String arg) {
		context = mContext;
		this.book_id = book_id;
		this.arg = arg;
		View view = View.inflate(mContext, R.layout.index_book_popupwindows, null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		// An empty drawable background lets PopupWindow handle outside touches and the back key,
		// which setOutsideTouchable relies on to dismiss.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);

		// Placed at the window origin with no gravity; with both dimensions FILL_PARENT it covers
		// the parent's whole window.
		showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
		update();
		LinearLayout lay_2 = (LinearLayout)view.findViewById(R.id.lay_2);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.lay_3);
		LinearLayout layout1 = (LinearLayout)view.findViewById(R.id.lay_4);
		Button upButton = (Button) view .findViewById(R.id.btn_up);
		Button rereadButton = (Button) view .findViewById(R.id.btn_reread);
		Button delButton = (Button) view .findViewById(R.id.btn_del);
		Button cancelButton = (Button) view .findViewById(R.id.btn_centel);
		ReadBookDao rdd = new ReadBookDao(context);
		// book_id must be a numeric row id string, e.g. "12" gives " where _id=12".
		final ReadBook rb = rdd.getObj(" where _id="+book_id);
		// The lay_2 row is visible only for a record whose ser_id is 0.
		if(rb.getSer_id()==0){
			lay_2.setVisibility(View.VISIBLE);
		}else{
			lay_2.setVisibility(View.GONE);
		}
		
		// The DAO can close here because the handlers below use only the captured rb, never the
		// database.
		rdd.close();
		upButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When nobody is logged in, the handler opens LoginActivity and does not call
				// back; the popup is dismissed either way.
				if(Config.userIsLogin(context)){
					call.callback("up", book_id);
				}else{
					Intent i = new Intent(context,LoginActivity.class);
					context.startActivity(i);
				}
				dismiss();
			}
		});
		rereadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// Type 1 with create_book_id 0 opens N_FramentClassType. If that id names an
				// existing record, the reader opens with the id passed as a string. If no record
				// is found, it falls back to N_FramentClassType. A picture book (type 3) is read
				// again in the reader; every other type opens N_FreedomRead_Activity.
				if(rb.getType() == 1){
					//录音
					if(rb.getCreate_book_id() == 0){
						intent = new Intent(context,N_FramentClassType.class);
					}else{
						// A second DAO is opened to check that the linked record still exists, and
						// it is closed before the activity starts.
						ReadBookDao rdb = new ReadBookDao(context);
						ReadBook bookrb = rdb.getObj(" where _id="+rb.getCreate_book_id());
						if(bookrb!=null){
							intent = new Intent(context,N_Create_Book_Read_Activity.class);
							intent.putExtra("book_id",rb.getCreate_book_id()+"");
						}else{
							intent = new Intent(context,N_FramentClassType.class);
						}
						rdb.close();
					}
				}else if(rb.getType() == 3){
					intent = new Intent(context,N_Create_Book_Read_Activity.class);
					intent.putExtra("book_id",rb.get_id()+"");
				}else{
					intent = new Intent(context,N_FreedomRead_Activity.class);
				}
				context.startActivity(intent);
				
				dismiss();
			}
		});
		delButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The noun in the confirmation text depends on type: type 3 gets one word, every
				// other type gets the other.
				String msg = "录音";
				if(rb.getType() == 3){
					msg = "读本";
				}
				// Login is required only for records with a non-zero ser_id; records with ser_id 0
				// go straight to the confirmation.
				if(rb.getSer_id() != 0){
					if(Config.userIsLogin(context)){
						// "del" is sent only when the dialog's confirm button is pressed; closing
						// the dialog any other way sends nothing.
						DialogTips dialog = new DialogTips(context,"提示", "确定要删除此"+msg+"吗?", "确定", true, true);
						dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								call.callback("del", book_id);
							}
						});
						dialog.show();
					}else{
						Intent i = new Intent(context,LoginActivity.class);
						context.startActivity(i);
					}
		        }else{
		        	DialogTips dialog = new DialogTips(context,"提示", "确定要删除此"+msg+"吗?", "确定", true, true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							call.callback("del", book_id);
						}
					});
					dialog.show();
		        }
				// The popup is dismissed as soon as the dialog is shown, so the later "del"
				// callback comes from the dialog, not from this popup.
				dismiss();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Must be called before any tap on up or delete, since those handlers call through this field.
	 */
	public void setI(Public_Callback call) {
		this.call = call;
	}
}
