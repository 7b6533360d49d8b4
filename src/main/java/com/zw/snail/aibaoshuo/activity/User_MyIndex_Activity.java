/*
 * Hosts the "my home" screen: a header whose left button closes the activity and whose right
 * button opens User_Setting, a UserMyTabView tab bar, and a content area. The tab bar starts on
 * index 0, and any fragment callback sets it back to tab 0. mCurrentFragment starts as an
 * N_FramentIndex. replaceFragment swaps fragments in R.id.layout_content through
 * FragmentUtils.switchFragment and keeps the returned fragment as the new current one.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zw.snail.aibaoshuo.activity.R;

import zw.app.core.base.BaseFragmentActivity;
import zw.app.core.base.custom.UserMyTabView;
import zw.app.core.utils.FragmentUtils;
import zw.app.core.utils.callback.FragmentCallback;

public class User_MyIndex_Activity extends BaseFragmentActivity implements
		UserMyTabView.OnTabChangeListener, FragmentCallback {

	private FragmentManager mFragmentManager;
	private UserMyTabView mTabView;
	private Fragment mCurrentFragment;

	/**
	 * Both tab indices start at 0 and are reset to 0 in onCreate.
	 */
	private int mPreviousTabIndex = 0;
	private int mCurrentTabIndex = 0;
	private long exitTime = 0L;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentManager = getSupportFragmentManager();
		mPreviousTabIndex = mCurrentTabIndex = 0;
		setupViews();
		// context is assigned after setupViews. The settings click listener reads it only when
		// clicked, by which time it is set.
		context = getApplicationContext();
	}

	private void setupViews() {
		setContentView(R.layout.user_my_index);
		initHead(1, 1);
		top_title.setText("我的家");
		top_right.setText("设置");
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, User_Setting.class);
				startActivity(i);
			}
		});
		mTabView = (UserMyTabView) findViewById(R.id.view_tab);
		mTabView.setOnTabChangeListener(this);
		mTabView.setCurrentTab(mCurrentTabIndex);
		// Starting fragment object, which replaceFragment passes as the one to switch away from.
		mCurrentFragment = new N_FramentIndex();
	}

	@Override
	public void onFragmentCallback(Fragment fragment, int id, Bundle args) {
		// Any callback from a hosted fragment, whatever its id or args, returns the tab bar to the
		// first tab.
		mTabView.setCurrentTab(0);
	}

	@Override
	public void onTabChange(String tabId) {
	}

	private void replaceFragment(Class<? extends Fragment> fragment) {
		// The returned fragment replaces mCurrentFragment, so the next switch starts from it.
		mCurrentFragment = FragmentUtils.switchFragment(mFragmentManager,
				R.id.layout_content, mCurrentFragment, fragment, null, false);
	}

}
