/*
 * Share sheet with six platform icons. All six use this object as their click listener, which maps
 * the view id to a tag string, sends it through Public_Callback and then dismisses. The
 * constructor builds and styles the window but does not show it, so the caller must show it and
 * call setI first. The root view's touch listener closes the sheet when a touch is released above
 * the icon panel.
 */
package zw.app.core.base.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zw.snail.aibaoshuo.activity.R;

import zw.app.core.utils.callback.Public_Callback;

/**
 * 分享 
 * 
 */
public class SharePopupWindows extends PopupWindow implements OnClickListener{
	public String path = "";
	private Context context;
	private static final int TAKE_PICTURE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private Public_Callback callback;
	private View view;
	public SharePopupWindows(Context mContext, View parent) {
		context = mContext;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The layout is inflated without a parent, so the root keeps its own size and the touch
		// handler below can see touches outside the panel.
		view = inflater.inflate(R.layout.core_share, null);
		
		ImageView sina = (ImageView)view.findViewById(R.id.share_sina);//新浪
		ImageView qq = (ImageView)view.findViewById(R.id.share_qq);
		ImageView friend = (ImageView)view.findViewById(R.id.share_friend);
		ImageView weixin = (ImageView)view.findViewById(R.id.share_weixin);
		ImageView qzone = (ImageView)view.findViewById(R.id.share_qzone);
		ImageView tencent = (ImageView)view.findViewById(R.id.share_tencent);
		
	    sina.setOnClickListener(this);
	    qq.setOnClickListener(this);
	    friend.setOnClickListener(this);
	    weixin.setOnClickListener(this);
	    qzone.setOnClickListener(this);
	    tencent.setOnClickListener(this);
	    //设置弹出窗体的View  
	    this.setContentView(view);  
	    //设置弹出窗体的宽  
	    this.setWidth(LayoutParams.MATCH_PARENT);
	    //设置弹出窗体的高  
	    this.setHeight(LayoutParams.WRAP_CONTENT);  
	    //设置弹出窗体可点击
	    this.setFocusable(true);  
	    //设置弹出窗体动画效果  
	    this.setAnimationStyle(R.style.PopupAnimation);  
	    //实例化一个ColorDrawable颜色为半透明  
	    ColorDrawable dw = new ColorDrawable(0xb0000000); 
	    //设置弹出窗体的背景  
	    this.setBackgroundDrawable(dw); 
	    view.setOnTouchListener(new OnTouchListener() {
	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {
	    		// ll_popup's top and the touch y are both in the root view's coordinates. With the
	    		// panel top at 600, a release at y 400 dismisses, while a release at 700 leaves
	    		// the sheet open.
	    		int panelTop = view.findViewById(R.id.ll_popup).getTop();
	    		int y=(int) event.getY();
	    		if(event.getAction()==MotionEvent.ACTION_UP){
	    			if(y<panelTop){
	    				dismiss();
	    			}
	    		}
	    		// Returning true consumes every touch that reaches the root, so the down event is
	    		// kept and the later ACTION_UP arrives here.
	    		return true;
	    	}
	    });
	}
	
	public void setI(Public_Callback mc){
		this.callback = mc;
	}

	@Override
	public void onClick(View v) {
		// Each icon id maps to one fixed tag, and the second argument is always empty. An unknown
		// id sends nothing.
		switch (v.getId()) {
		case R.id.share_weixin:
			callback.callback("weixin", "");
			break;
		case R.id.share_friend:
			callback.callback("friend", "");
			break;
		case R.id.share_qq:
			callback.callback("qq", "");
			break;
		case R.id.share_qzone:
			callback.callback("qzone", "");
			break;
		case R.id.share_sina:
			callback.callback("sina", "");
			break;
		case R.id.share_tencent:
			callback.callback("tencent", "");
	    	break;
		default:
			break;
		}
		// Runs after every click, including an unmatched id, so the sheet always closes after a
		// tap.
		dismiss();
	}
}
