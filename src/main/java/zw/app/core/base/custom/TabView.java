/*
 * Provides a row of five tab buttons inflated from a layout, with at most one marked selected and
 * drawn in the highlight colour. Clicks and setCurrentTab both go through switchState. switchState
 * ignores the index that is already active, resets every selection, highlights the chosen button
 * and reports that button's tag to the registered OnTabChangeListener.
 */
package zw.app.core.base.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zw.snail.aibaoshuo.activity.R;

public class TabView extends LinearLayout implements View.OnClickListener {

	private final Button mStateButton0;
	private final Button mStateButton1;
	private final Button mStateButton2;
	private final Button mStateButton3;
	private final Button mStateButton4;
	
	private OnTabChangeListener mOnTabChangedListener;
	/**
	 * Starts at 4, so the last tab counts as active before any call. A first setCurrentTab(4)
	 * changes nothing and fires no listener, while any other index does both.
	 */
	private int mState = 4;
	
	/**
	 * Index 0 is the text colour of unselected buttons and index 1 that of the selected one; both
	 * are parsed again on every switch.
	 */
	String[] selCol = new String[]{"#9A9A9A","#FE5555"};
	
	public TabView(Context context) {
		this(context, null);
	}
	
	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.main_frament_view_tab, this);
		
		mStateButton0 = (Button) findViewById(R.id.button_state0);
		mStateButton1 = (Button) findViewById(R.id.button_state1);
		// The button with id button_read sits at index 2, and onClick maps its id to that index.
		mStateButton2 = (Button) findViewById(R.id.button_read);
		mStateButton3 = (Button) findViewById(R.id.button_state3);
		mStateButton4 = (Button) findViewById(R.id.button_state4);
		
		
		mStateButton0.setOnClickListener(this);
		mStateButton1.setOnClickListener(this);
		mStateButton2.setOnClickListener(this);
		mStateButton3.setOnClickListener(this);
		mStateButton4.setOnClickListener(this);
		
		
	}

	
	
	public void setOnTabChangeListener(OnTabChangeListener listener) {
		mOnTabChangedListener = listener;
	}

	public void setCurrentTab(int index) {
		switchState(index);
	}

	/**
	 * For example, going from 4 to 1 clears all five selections, selects button 1, colours it with
	 * selCol[1] and the rest with selCol[0], then passes button 1's tag to the listener.
	 */
	private void switchState(int state) {
		if (mState != state) {
			mState = state;
			mStateButton0.setSelected(false);
			mStateButton1.setSelected(false);
			mStateButton2.setSelected(false);
			mStateButton3.setSelected(false);
			mStateButton4.setSelected(false);
			Object tag = null;
			// An index outside 0..4 is still stored. It leaves every button unselected with its
			// previous text colour.
			switch (mState) {
			case 0:
				mStateButton0.setSelected(true);
				
				tag = mStateButton0.getTag();
				mStateButton0.setTextColor(Color.parseColor(selCol[1]));
				mStateButton1.setTextColor(Color.parseColor(selCol[0]));
				mStateButton2.setTextColor(Color.parseColor(selCol[0]));
				mStateButton3.setTextColor(Color.parseColor(selCol[0]));
				mStateButton4.setTextColor(Color.parseColor(selCol[0]));
				break;
			case 1:
				mStateButton1.setSelected(true);
				
				tag = mStateButton1.getTag();
				mStateButton0.setTextColor(Color.parseColor(selCol[0]));
				mStateButton1.setTextColor(Color.parseColor(selCol[1]));
				mStateButton2.setTextColor(Color.parseColor(selCol[0]));
				mStateButton3.setTextColor(Color.parseColor(selCol[0]));
				mStateButton4.setTextColor(Color.parseColor(selCol[0]));
				break;
			case 2:
				mStateButton2.setSelected(true);
				
				tag = mStateButton2.getTag();
				mStateButton0.setTextColor(Color.parseColor(selCol[0]));
				mStateButton1.setTextColor(Color.parseColor(selCol[0]));
				mStateButton2.setTextColor(Color.parseColor(selCol[1]));
				mStateButton3.setTextColor(Color.parseColor(selCol[0]));
				mStateButton4.setTextColor(Color.parseColor(selCol[0]));
				break;
			case 3:
				mStateButton3.setSelected(true);
				
				tag = mStateButton3.getTag();
				mStateButton0.setTextColor(Color.parseColor(selCol[0]));
				mStateButton1.setTextColor(Color.parseColor(selCol[0]));
				mStateButton2.setTextColor(Color.parseColor(selCol[0]));
				mStateButton3.setTextColor(Color.parseColor(selCol[1]));
				mStateButton4.setTextColor(Color.parseColor(selCol[0]));
				break;
			case 4:
				mStateButton4.setSelected(true);
				
				tag = mStateButton4.getTag();
				mStateButton0.setTextColor(Color.parseColor(selCol[0]));
				mStateButton1.setTextColor(Color.parseColor(selCol[0]));
				mStateButton2.setTextColor(Color.parseColor(selCol[0]));
				mStateButton3.setTextColor(Color.parseColor(selCol[0]));
				mStateButton4.setTextColor(Color.parseColor(selCol[1]));
				
				break;
			default:
				break;
			}

			// The listener gets the selected button's tag as text and an empty second argument.
			// With no tag, or an index outside 0..4, both arguments are null.
			if (mOnTabChangedListener != null) {
				if (tag != null && mOnTabChangedListener != null) {
					mOnTabChangedListener.onTabChange(tag.toString(), "");
				} else {
					mOnTabChangedListener.onTabChange(null, null);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_state0:
			switchState(0);
			break;
		case R.id.button_state1:
			switchState(1);
			break;
		case R.id.button_state3:
			switchState(3);
			break;
		case R.id.button_state4:
			switchState(4);
			break;
		case R.id.button_read:
			switchState(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Called once per actual tab change, never for a repeat of the active index.
	 */
	public interface OnTabChangeListener {
		public void onTabChange(String type, String curtab);
	}
	
}
