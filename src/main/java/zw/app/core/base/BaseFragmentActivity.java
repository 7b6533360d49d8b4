/*
 * Header-bar helper for FragmentActivity subclasses. It shows or hides the left and right buttons
 * of the shared top bar.
 */
package zw.app.core.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.R;

public class BaseFragmentActivity extends FragmentActivity{
	protected String title_text;
	protected String right_text;
	protected String left_text;
	protected Button top_left;//左边的返回或者搜索菜单
	protected Button top_right;//右边的保存或者分享菜单
	protected TextView top_title;//中间的标题
	
	/**
	 * Call this after setContentView, since the three views come from the activity's content. A
	 * zero argument hides its button but keeps its space; any nonzero value shows it.
	 */
	public void initHead(int leftres,int rightres){
		top_left = (Button) findViewById(R.id.top_left);
		top_right = (Button) findViewById(R.id.top_right);
		top_title = (TextView) findViewById(R.id.top_title);
		if(leftres==0){
			top_left.setVisibility(View.INVISIBLE);
		}else{
			top_left.setVisibility(View.VISIBLE);
		}
		if(rightres==0){
			top_right.setVisibility(View.INVISIBLE);
		}else{
			top_right.setVisibility(View.VISIBLE);
		}
	}
}
