/*
 * ViewPager adapter whose pages are prebuilt Views from a list the caller passes in; the field
 * holds that same list, so removeAll clears it for the caller too.
 */
package zw.app.core.base.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片编辑页的ViewPager适配器，每页是一个已生成的View
 */
public class PhasePageAdapter extends PagerAdapter {

	private Context context;
	private List<View> views;
	private ViewPager viewPager;

	public PhasePageAdapter(Context context, List<View> views,
			ViewPager viewPager) {
		this.context = context;
		this.views = views;
		this.viewPager = viewPager;
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page View itself, so identity is the match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		// 防止同一个View被加两次
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 用object而不是position：列表可能已被清空
		container.removeView((View) object);
	}

	/**
	 * 把所有页从ViewPager上移除，并清空页列表（重新生成页之前调用）
	 */
	public void removeAll() {
		// Detaches every page from the pager before emptying the shared list.
		for (View v : views) {
			viewPager.removeView(v);
		}
		views.clear();
	}

}
