/*
 * Abstract fragment base that finds a header bar and a search box in the view passed to it,
 * consumes touches on its own root view, and forwards commands to the host activity through
 * FragmentCallback. Subclasses pass their inflated view to initHead and initSearch. Calling back
 * pops the top back-stack entry at once instead of scheduling it.
 */
package zw.app.core.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.R;

import zw.app.core.utils.callback.FragmentCallback;

public abstract class BaseFragment extends Fragment implements View.OnTouchListener,FragmentInterface{
	protected String title_text;
	protected String right_text;
	protected String left_text;
	protected Button top_left;//左边的返回或者搜索菜单
	protected Button top_right;//右边的保存或者分享菜单
	protected TextView top_title;//中间的标题
	
	AutoCompleteTextView keyword;//搜索
	/**
	 * Fixed suggestion list for the keyword box. Entries that match the typed text appear in a
	 * one-line dropdown.
	 */
	String books []={"小蝌蚪","小蝌蚪找妈妈-官方","小蝌蚪找妈妈-小豆豆","小蝌蚪找妈妈-白雪公主"};
	public void initSearch(Context act,View v){
		// The view passed in must contain R.id.keyword, otherwise keyword is null and setAdapter
		// throws.
		keyword = (AutoCompleteTextView) v.findViewById(R.id.keyword);
        ArrayAdapter<String> av = new ArrayAdapter<String>(act,
                android.R.layout.simple_dropdown_item_1line, books);
        keyword.setAdapter(av);
	}
	
	public void initHead(View v,int leftres,int rightres){
		top_left = (Button) v.findViewById(R.id.top_left);
		top_right = (Button) v.findViewById(R.id.top_right);
		top_title = (TextView) v.findViewById(R.id.top_title);
		// leftres and rightres act only as flags: 0 hides the button with INVISIBLE and any other
		// value shows it. The title view is found but left unchanged.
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
	protected void back(){
		FragmentManager fm = getFragmentManager();  
		fm.popBackStackImmediate(); 
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// The root view consumes every touch through onTouch below, so taps on empty areas of this
		// fragment never reach views stacked beneath it.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Need to intercept touches so that they're not passed to fragments under
		// this one
		return true;
	}
	public void dispatchCommand(int commandId, Bundle args) {
		
		// This also throws when the fragment is detached, since getActivity() then returns null
		// and fails the instanceof check.
		if (!(this.getActivity() instanceof FragmentCallback))
		    throw new IllegalStateException(
		            "The host activity does not implement FragmentCallback.");

		FragmentCallback callback = ((FragmentCallback) this.getActivity());

		// Dispatch the command to the activity
		callback.onFragmentCallback(this, commandId, args);
	}
	@Override
	public void refreshViews() {
	}
	/**
	 * Default implementation reports false; refreshViews above likewise does nothing.
	 */
	@Override
	public boolean commitData() {
		return false;
	}
}
