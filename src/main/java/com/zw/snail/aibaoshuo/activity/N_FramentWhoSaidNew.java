/*
 * Hosts three list pages in a ViewPager under three title tabs, with an image cursor that slides
 * beneath the selected title. initImageView measures the roller image and the screen to place the
 * cursor, and the page-change listener uses those numbers to animate it and recolor the titles.
 * Tapping a title pages to it, which in turn fires the same listener.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.R;

import zw.app.core.base.BaseFragment;

/**
 * 三个标签切换的ViewPager页面
 * 
 *
 */
public class N_FramentWhoSaidNew extends BaseFragment implements
		View.OnClickListener {

	private ViewPager vPager = null;
	private ImageView cursor = null;
	private TextView text1,text2,text3;
	/**
	 * Static, so shared by every instance; both are set in initImageView and read when the
	 * page-change listener is built.
	 */
	private static int offset = 0, lineWidth = 0;
	private int current_index = 0;
	private static final int TAB_COUNT = 3;// 这里写你所要显示的导航个数
	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.whosaid_new, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity().getApplicationContext();
		initView(view);
	}

	// 顶部导航
	private void initView(View v) {
		vPager = (ViewPager) v.findViewById(R.id.vpNewsList);
		initImageView(v);
		text1 = (TextView)v.findViewById(R.id.text1);
		text2 = (TextView)v.findViewById(R.id.text2);
		text3 = (TextView)v.findViewById(R.id.text3);

		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		text3.setOnClickListener(this);
		
		final TextView[] titles = {text1,text2,text3};
		// Position 1 holds N_FramentWhoSaidList_3 and position 2 N_FramentWhoSaidList_2, so the
		// tab order differs from the class numbering; getCount keeps positions within 0 to 2,
		// where getItem never returns null.
		final FragmentPagerAdapter adapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return TAB_COUNT;
			}

			@Override
			public Fragment getItem(final int position) {
				Fragment frag = null;
				switch (position) {
				case 0:
					frag = new N_FramentWhoSaidList_1();
					break;
				case 1:
					frag = new N_FramentWhoSaidList_3();
					break;
				case 2:
					frag = new N_FramentWhoSaidList_2();
					break;
				}
				return frag;
			}
		};
		// 页面加在Activity的FragmentManager里, 它此刻还在添加本页: 等它做完再设adapter
		vPager.post(new Runnable() {
			@Override
			public void run() {
				vPager.setAdapter(adapter);
			}
		});

		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Computed once when the listener is created, so initImageView must run before this;
			// with the sample numbers below, one = 120 * 2 + 120 = 360, a third of the screen.
			int one = offset * 2 + lineWidth;// 移动到下一个tab的偏移量
			@Override
			public void onPageSelected(int position) {
				// Slides from the old tab's slot to the new one and stays there; the start point
				// comes from current_index, so it is updated only after the animation and colors
				// use it.
				Animation animation = new TranslateAnimation(one
						* current_index, one * position, 0, 0);
				animation.setFillAfter(true); // True:滑动图片停在新的位置
				animation.setDuration(300);
				cursor.startAnimation(animation);

				// 改变字体颜色
				titles[current_index].setTextColor(Color.BLACK);
				titles[position].setTextColor(Color.RED);
				current_index = position;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	// 滚动图片
	private void initImageView(View v) {
		cursor = (ImageView) v.findViewById(R.id.cursor);
		lineWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.roller).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenW = dm.widthPixels;
		Matrix matrix = new Matrix();
		// Centers the roller in the first third, e.g. screen 1080 px and roller 120 px: (360 -
		// 120) / 2 = 120.
		offset = (int) ((screenW / (float) 3 - lineWidth) / 2);
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	@Override
	public void onClick(View v) {
		// setCurrentItem fires onPageSelected when the page changes, which moves the cursor and
		// recolors the titles, so clicks need no further UI work.
		switch (v.getId()) {
		case R.id.text1:
			vPager.setCurrentItem(0);
			break;
		case R.id.text2:
			vPager.setCurrentItem(1);
			break;
		case R.id.text3:
			vPager.setCurrentItem(2);
			break;
		}
	}
}
