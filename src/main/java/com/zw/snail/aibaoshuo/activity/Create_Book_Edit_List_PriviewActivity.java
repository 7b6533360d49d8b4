/*
 * Shows the image paths held in Bimp.imgPathList in a swipeable, zoomable pager and lets the user
 * delete images, keeping at least one. onCreate copies the shared path list into drr and Bimp.max
 * into max, so deletions stay local until the enter button writes them back; the exit button just
 * finishes and drops them. The adapter builds each page on demand from drr through FinalBitmap,
 * whose disk cache is the temporary book directory. The page change listener records currentPage,
 * which the delete button uses as its index into drr.
 */
package com.zw.snail.aibaoshuo.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import zw.app.core.db.Config;
import zw.app.core.utils.create.Bimp;

/**
 * 显示图片，可删除图片，并返回
 */

public class Create_Book_Edit_List_PriviewActivity extends Activity {
	private ViewPager pager;
	private int currentPage;
	Context context;
	private FinalBitmap fb;
	private ArrayList<View> listViews = new ArrayList<View>(); // 图片组
	private MyPageAdapter adapter; // 自定义的适配器
	/**
	 * Same disk cache directory that Create_Book_Init configures, so both screens resolve the same
	 * cached images.
	 */
	public final String dataPath = Config.SD_TEMP_DIR+Config.SD_BOOK_DIR+"/";  
	public int max;
	/**
	 * drr is the working copy of the shared path list; del collects the paths removed from it, for
	 * cache cleanup on confirm.
	 */
	public List<String> drr = new ArrayList<String>();
	public List<String> del = new ArrayList<String>();
	RelativeLayout photo_relativeLayout;
	/**
	 * Parsed with Integer.parseInt below, so the extra must be a numeric string or onCreate throws
	 * NumberFormatException.
	 */
	String currIndex = "";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_book_edit_list_priview);
		context = this;
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.h_1);
		fb.configDiskCachePath(dataPath);
		
		currIndex = this.getIntent().getStringExtra("currIndex");
		
		photo_relativeLayout = (RelativeLayout) findViewById(R.id.photo_relativeLayout);
		// ARGB value with alpha 0x70 over black, giving a semi-transparent dark backdrop.
		photo_relativeLayout.setBackgroundColor(0x70000000);

		for (int i = 0; i < Bimp.imgPathList.size(); i++) {
			drr.add(Bimp.imgPathList.get(i));
		}

		max = Bimp.max;
		Button photo_bt_exit = (Button) findViewById(R.id.photo_bt_exit);
		photo_bt_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button photo_bt_del = (Button) findViewById(R.id.photo_bt_del);
		photo_bt_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The guard counts listViews, the pages the adapter currently has instantiated,
				// not drr.
				if (listViews.size() == 1) {
					Toast.makeText(context, "请至少保留一张图片.", Toast.LENGTH_SHORT)
							.show();
				} else {
					// currentPage is the page last reported by onPageSelected. The path goes into del
					// before removal so its cache entries can be cleared on confirm.
					del.add(drr.get(currentPage));
					drr.remove(currentPage);
					max = max - 1;
					// Clearing every view and listViews, then notifying, makes the pager rebuild
					// all pages from the shortened drr, because getItemPosition reports every page
					// as gone.
					pager.removeAllViews();
					listViews.clear();
					adapter.notifyDataSetChanged();
				}
			}
		});
		Button photo_bt_enter = (Button) findViewById(R.id.photo_bt_enter);
		photo_bt_enter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each deleted path is dropped from the three shared Bimp maps and from every
				// FinalBitmap cache before the new list and count are published.
				if(del!=null&&del.size()>0){
					for(String d:del){
						Bimp.map_only.remove(d);
						Bimp.map_count.remove(d);
						Bimp.map_count_new.remove(d);
						
						// 从缓存中清除数据
						fb.clearCache(d);
						fb.clearDiskCache(d);
						fb.clearMemoryCache(d);
						fb.clearMemoryCache(d);
						
					}
				}
				// Assigns the reference, so Bimp.imgPathList becomes this activity's drr list.
				Bimp.imgPathList = drr;
				Bimp.max = max;
				finish();
			}
		});
		
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);
		adapter = new MyPageAdapter(listViews);
		pager.setAdapter(adapter);
		getIntent();
		// Runs after setAdapter so the pager has pages to jump to.
		pager.setCurrentItem(Integer.parseInt(currIndex));
	}

	class MyPageAdapter extends PagerAdapter {
		private int size;

		public MyPageAdapter(ArrayList<View> listViews) {
			size = drr.size();
		}

		public void setListViews(ArrayList<View> listViews) {
		}

		public int getCount() {
			return drr.size();
		}

		/**
		 * POSITION_NONE makes every notifyDataSetChanged discard and recreate all pages.
		 */
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		public void destroyItem(View container, int position, Object object) {
			System.out.print("==");
			((ViewPager) container).removeView((View) object);
			listViews.remove(object);
		}

		public void finishUpdate(View container) {
		}

		/**
		 * Creates a zoomable view per page, loads drr's path into it asynchronously with the
		 * loading placeholder, and tracks it in listViews so destroyItem can untrack it.
		 */
		public Object instantiateItem(View container,  int position) {
			ImageViewTouch img = new ImageViewTouch(context, null);
			try {

				String imgPath = drr.get(position);
				String filename = imgPath.substring(imgPath.lastIndexOf("/") + 1, imgPath.length());
				fb.display(img, imgPath);
				img.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
				listViews.add(img);

				((ViewPager) container).addView(img);
			} catch (Exception e) {
			}
			return img;
		}
		public boolean isViewFromObject(View view, Object object) {
			// Identity check works because instantiateItem returns the page view itself as the
			// key.
			return view == object;
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			currentPage = position;
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {

		}
	};


}
