/*
 * Shows a row of five buttons from user_index_my_view_tab and keeps at most one selected. Clicks
 * and setCurrentTab both go through switchState, which sets the selection and text colour on every
 * button. It then hands the chosen button's tag to the listener as a string.
 */
package zw.app.core.base.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zw.snail.aibaoshuo.activity.R;

/**
 * "我的家"的标签栏：五个按钮，选中的一个用 selCol[1] 的颜色，其余用 selCol[0]。
 * 切换时把选中按钮的 tag 交给监听器。
 */
public class UserMyTabView extends LinearLayout implements View.OnClickListener {

	/**
	 * Filled in the constructor in id order, so index 2 holds button_state2.
	 */
	private final Button[] mButtons = new Button[5];

	/**
	 * With no listener set, tabs still switch visually but nobody is told.
	 */
	private OnTabChangeListener mOnTabChangedListener;
	/** 当前选中的标签，开始时没有选中 */
	private int mState = -1;

	/** 0 未选中的文字颜色，1 选中的文字颜色 */
	String[] selCol = new String[] { "#9A9A9A", "#FE5555" };

	public UserMyTabView(Context context) {
		this(context, null);
	}

	public UserMyTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.user_index_my_view_tab, this);

		mButtons[0] = (Button) findViewById(R.id.button_state0);
		mButtons[1] = (Button) findViewById(R.id.button_state1);
		mButtons[2] = (Button) findViewById(R.id.button_state2);
		mButtons[3] = (Button) findViewById(R.id.button_state3);
		mButtons[4] = (Button) findViewById(R.id.button_state4);

		for (int i = 0; i < mButtons.length; i++) {
			mButtons[i].setOnClickListener(this);
		}
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		mOnTabChangedListener = listener;
	}

	/**
	 * 选中第 index 个标签（0..4）并通知监听器；已选中的标签不再通知
	 */
	public void setCurrentTab(int index) {
		switchState(index);
	}

	private void switchState(int state) {
		// Out-of-range indexes and the current tab are ignored: setCurrentTab(2) twice notifies
		// once, and setCurrentTab(7) never notifies.
		if (state < 0 || state >= mButtons.length || mState == state) {
			return;
		}
		mState = state;
		for (int i = 0; i < mButtons.length; i++) {
			mButtons[i].setSelected(i == state);
			mButtons[i].setTextColor(Color.parseColor(selCol[i == state ? 1
					: 0]));
		}
		if (mOnTabChangedListener != null) {
			Object tag = mButtons[state].getTag();
			// A button without a tag sends null.
			mOnTabChangedListener.onTabChange(tag != null ? tag.toString() : null);
		}
	}

	@Override
	public void onClick(View v) {
		// Maps the clicked view back to its index by identity.
		for (int i = 0; i < mButtons.length; i++) {
			if (mButtons[i] == v) {
				switchState(i);
				break;
			}
		}
	}

	public interface OnTabChangeListener {
		public void onTabChange(String tabId);
	}

}
