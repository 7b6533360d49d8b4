package com.zw.snail.aibaoshuo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import zw.app.core.base.BaseFragmentActivity;
import zw.app.core.base.custom.TabView;
import zw.app.core.utils.FragmentUtils;
import zw.app.core.utils.callback.FragmentCallback;

/**
 * 主界面: the five tabs of the app. Each tab's fragment stays alive once shown (hide/show) and is
 * told its visibility with setUserVisibleHint.
 */
public class MainActivity extends BaseFragmentActivity implements TabView.OnTabChangeListener, FragmentCallback {

	/** 标签页, in TabView order: 首页, 谁在说, 朗读, 创作, 我的 */
	@SuppressWarnings("rawtypes")
	private static final Class[] TABS = { N_FramentIndex.class, N_FramentWhoSaidNew.class,
			FramentReadStart.class, FramentCreateBook.class, User_Index_Activity.class };

	private final Fragment[] fragments = new Fragment[TABS.length];
	private Fragment current;
	private TabView tabView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_frame);
		tabView = (TabView) findViewById(R.id.view_tab);
		tabView.setOnTabChangeListener(this);
		tabView.setCurrentTab(0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTabChange(String type, String curtab) {
		int index = Integer.parseInt(type);
		Fragment from = current;
		boolean shown = fragments[index] != null;
		current = FragmentUtils.switchFragment(getSupportFragmentManager(), R.id.layout_content, from, TABS[index], null, false);
		fragments[index] = current;
		if (from != null && from != current) {
			from.setUserVisibleHint(false);
		}
		// A fragment added just now finds itself visible when it resumes.
		if (shown) {
			current.setUserVisibleHint(true);
		}
	}

	@Override
	public void onFragmentCallback(Fragment f, int requestCode, Bundle data) {
		if (requestCode == 0) {
			// 作品已保存: 到"我的"
			tabView.setCurrentTab(4);
		} else if (requestCode == 2) {
			// 大赛报名成功: the read tab is made anew, so that it opens the categories
			if (fragments[2] != null) {
				FragmentManager fm = getSupportFragmentManager();
				fm.beginTransaction().remove(fragments[2]).commitAllowingStateLoss();
				fm.executePendingTransactions();
				fragments[2] = null;
			}
			tabView.setCurrentTab(2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of requests the fragments' sign-in SDKs made through this activity.
		if ((requestCode >> 16) == 0) {
			for (Fragment f : fragments) {
				if (f != null) {
					f.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
}
