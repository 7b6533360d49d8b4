/*
 * Base activity that finds a shared header bar: a left button, a centre title and a right button.
 * Subclasses call initHead after setContentView, because the views must already exist; otherwise
 * findViewById returns null and setVisibility throws.
 */
package zw.app.core.base;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.R;

public class BaseActivityNoResume extends Activity{
	
	protected String title_text;
	protected String right_text;
	protected String left_text;
	protected Button top_left;//左边的返回或者搜索菜单
	protected Button top_right;//右边的保存或者分享菜单
	protected TextView top_title;//中间的标题
	
	public void initHead(int leftres,int rightres){
		top_left = (Button) findViewById(R.id.top_left);
		top_right = (Button) findViewById(R.id.top_right);
		top_title = (TextView) findViewById(R.id.top_title);
		// Only zero versus nonzero matters. Zero hides the button with INVISIBLE, which keeps its
		// layout space, and the value is not used in any other way.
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
