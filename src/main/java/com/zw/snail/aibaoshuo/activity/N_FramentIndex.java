/*
 * Home screen fragment with a banner carousel and, below it, one row per book category showing
 * that category's books, all read from local database tables. Loading is driven by a Handler chain
 * on the main thread: message 1 builds the views, then 2, 3 and 33 fill categories, book grids and
 * banners from stored data. Message 4 then asks the server for fresh data through
 * N_IndexAsyncTask, after which 21, 31 and 41 repeat the three fills. Tapping a book downloads its
 * info and pictures and opens the reader, and banner taps open a web page or ActivityIndex, whose
 * result may be passed to the host activity.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import zw.app.core.base.BaseFragment;
import zw.app.core.base.MyAppCore;
import zw.app.core.base.adapter.N_Index_AdsAdapter;
import zw.app.core.base.adapter.N_Index_Grid_Adapter;
import zw.app.core.base.adapter.N_Index_List_Adapter;
import zw.app.core.base.custom.MainAdsGallery;
import zw.app.core.base.custom.MyToast;
import zw.app.core.base.custom.NoScrollGridView;
import zw.app.core.base.custom.NoScrollListView;
import zw.app.core.base.task.N_IndexAsyncTask;
import zw.app.core.base.task.N_PublicTask;
import zw.app.core.base.task.N_ReadBookDownXUtils;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ClassType;
import zw.app.core.db.bean.IndexBanner;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.dao.AdsDao;
import zw.app.core.db.dao.ClassTypeDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.Tools;
import zw.app.core.utils.callback.FragmentCallback;
import zw.app.core.utils.callback.IndexGridOnClickcallBack;
import zw.app.core.utils.callback.Public_Callback;

/**
 * 首页
 */
public class N_FramentIndex extends BaseFragment implements OnClickListener {

	/**
	 * Static, so the category list is shared by every instance of this fragment and outlives it;
	 * case 4 checks it for emptiness to decide whether a progress dialog is needed.
	 */
	public static List<ClassType> clistdata = new ArrayList<ClassType>();

	public static List<ReadBook> bookdata = new ArrayList<ReadBook>();
	View allView;
	Context context;
	public NoScrollListView litv;
	public N_Index_List_Adapter mvp;
	BitmapUtils bitmapUtils;

	private LinearLayout ll_focus_indicator_container = null;// banner焦点
	private MainAdsGallery gallery = null;
	private N_Index_AdsAdapter adsvp = null;
	private List<IndexBanner> adsList = new ArrayList<IndexBanner>();

	private int preSelImgIndex = 0;

	/**
	 * Each step posts the next as a separate message, so every stage runs in its own pass of the
	 * main thread's message loop. The chain stops after the local fills when there is no network
	 * in case 4, or when the server result is not "1", in which case a toast shows the text looked
	 * up in MyAppCore.errMap.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initUI(allView);
				handler.sendEmptyMessage(2);

				break;
			case 2:
				getBookList();
				handler.sendEmptyMessage(3);
				break;
			case 3:
				loadGrid();
				handler.sendEmptyMessage(33);
				break;
			case 4:
				if (!Tools.haveInternet(context)) {
					Toast.makeText(context, "您的网络异常,请稍后访问~",
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					// The dialog appears only when nothing is cached; otherwise the refresh runs
					// quietly over the stored rows.
					if (clistdata == null || clistdata.size() <= 0) {
						DialogUtils.ShowProgressDialog(context, "正在初始化信息...");
					}
					N_IndexAsyncTask asyncTask = new N_IndexAsyncTask(context);
					asyncTask.setI(new Public_Callback() {
						@Override
						public void callback(String arg, String result) {
							if ("1".equals(result)) {
								handler.sendEmptyMessage(21);
							} else {
								Toast.makeText(context,
										MyAppCore.errMap.get(result),
										Toast.LENGTH_SHORT).show();
							}
							// Dismissed on both success and failure.
							DialogUtils.centelProgressdialog();
						}
					});
					asyncTask.getHttp();
				}
				break;

			case 21:
				getBookList();
				handler.sendEmptyMessage(31);
				break;
			case 31:
				loadGrid();
				handler.sendEmptyMessage(41);
				break;

			case 33:
				getAdsList();
				handler.sendEmptyMessage(4);
				break;
			case 41:
				getAdsList();
				break;
			default:
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.index, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		allView = view;
		// Banner and book images are cached on the SD card under this directory, and the same
		// placeholder is shown while loading and on failure.
		bitmapUtils = new BitmapUtils(context, Config.SD_DIR_PATH
				+ Config.SD_SOUND_ONLINE + "/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_bg);
		// View setup is posted to the handler, so it runs after onViewCreated has returned.
		handler.sendEmptyMessage(1);
	}

	public void initUI(View view) {
		litv = (NoScrollListView) view.findViewById(R.id.listv);
		// xUtils arguments: image loading continues while scrolling and pauses only during a
		// fling.
		litv.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false,
				true));

		// 广告轮播
		ll_focus_indicator_container = (LinearLayout) view
				.findViewById(R.id.ll_focus_indicator_container);
		gallery = (MainAdsGallery) view.findViewById(R.id.banner_gallery);
		gallery.setFocusable(true);
		// 设置图片切换事件
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int selIndex, long arg3) {
				if (adsList != null && adsList.size() > 0) {
					// The gallery position can exceed the banner count, so it is wrapped onto a
					// dot id; with 3 banners, position 7 selects dot 1.
					int curSelImgIndex = selIndex % adsList.size();

					// Dots are found by id because InitFocusIndicatorContainer gives dot i the id
					// i; the previous dot is reset to the plain image before the new one is
					// highlighted.
					ImageView preSelImg = (ImageView) ll_focus_indicator_container
							.findViewById(preSelImgIndex);
					preSelImg.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.ic_focus));

					ImageView curSelImg = (ImageView) ll_focus_indicator_container
							.findViewById(curSelImgIndex);
					curSelImg.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.ic_focus_select));

					preSelImgIndex = curSelImgIndex;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// 轮播点击事件
		gallery.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IndexBanner banner = adsList.get(position);
				// Three routes are checked in order: alt "dasai" opens ActivityIndex for result
				// 1000, position 10000 opens the web page screen, and any other link containing
				// "http" opens the same screen. A banner that matches none of them does nothing.
				if ("dasai".equals(banner.getAlt())) {
					Intent in = new Intent(context, ActivityIndex.class);
					in.putExtra("turl", banner.getLinkurl());
					startActivityForResult(in, 1000);
				} else if (10000 == banner.getPostion()) {
					Intent in = new Intent(context, SysAboutActivity.class);
					in.putExtra("arg", "activity_web");
					in.putExtra("tname", banner.getAlt());
					in.putExtra("turl", banner.getLinkurl());
					in.putExtra("tpostion", banner.getPostion() + "");
					startActivity(in);
				}

				else if (!"".equals(banner.getLinkurl())
						&& banner.getLinkurl().indexOf("http") != -1) {
					Intent in = new Intent(context, SysAboutActivity.class);
					in.putExtra("arg", "activity_web");
					in.putExtra("tname", banner.getAlt());
					in.putExtra("turl", banner.getLinkurl());
					in.putExtra("tpostion", banner.getPostion() + "");
					startActivity(in);
				}

			}
		});
		// The adapter starts with the static category list; getBookList later hands it the
		// reloaded one.
		mvp = new N_Index_List_Adapter(context, clistdata, litv, bitmapUtils);
		litv.setAdapter(mvp);
		mvp.setI(new IndexGridOnClickcallBack() {
			@Override
			public void setOnClick(ReadBook rb, String arg) {
				// The download runs in two steps on the same N_ReadBookDownXUtils: the info comes
				// first, and only on result "1" are the pictures fetched. rbx is final so the
				// inner callback can reuse it.
				DialogUtils.ShowProgressDialog(context, "正在下载读本...");
				final N_ReadBookDownXUtils rbx = new N_ReadBookDownXUtils();
				rbx.downInfo(context, rb, new Public_Callback() {
					@Override
					public void callback(String arg, String result) {
						if ("error".equals(arg)) {
							Toast.makeText(context,
									MyAppCore.errMap.get(result),
									Toast.LENGTH_SHORT).show();
						} else {
							if (!"".equals(result) && "1".equals(result)) {
								DialogUtils.ShowProgressDialog(context, "正在下载资源...");
								rbx.downPic(context, rb, new Public_Callback() {
									@Override
									public void callback(String arg,
											String picResult) {
										if (!"".equals(picResult)
												&& "1".equals(picResult)) {
											// Refreshes the book grids from the database after a
											// successful download.
											loadGrid();
											MyToast.makeImgAndTextToast(
													context,
													context.getResources()
															.getDrawable(
																	R.drawable.tips_smile),
													"下载成功！", 1000).show();
											Intent intent = new Intent(
													context,
													N_Create_Book_Read_Activity.class);
											// The reader receives the local row id, not the server
											// id.
											intent.putExtra("book_id",
													rb.get_id() + "");
											startActivity(intent);
											// Only books with a server id are reported; for server
											// id 57 the payload is
											// {"api_name":"hits_download","id":"57"}.
											if (rb.getSer_id() != 0) {
												N_PublicTask task = new N_PublicTask();
												String data = "{\"api_name\":\"hits_download\",\"id\":\""
														+ rb.getSer_id() + "\"}";
												task.setOnClickNum(context, data);
											}
										}
									}
								});

							} else {
								// Reached when the info step returns anything other than "1"; a
								// failed picture step shows no message here.
								MyToast.makeImgAndTextToast(
										context,
										context.getResources().getDrawable(
												R.drawable.tips_smile),
										"下载失败,请稍候在试!", 1000).show();
							}
						}
					}
				});
			}
		});

		// 广告轮播

		adsvp = new N_Index_AdsAdapter(context, adsList, gallery);
		gallery.setAdapter(adsvp);

	}

	public void getAdsList() {
		AdsDao ad = new AdsDao(context);
		// Only banners with status 1 are shown.
		adsList = ad.getList(" where status=1");
		// The dots are rebuilt on every load so their count and ids follow the current banner
		// list, and they all restart unselected, the selected index with them.
		ll_focus_indicator_container.removeAllViews();
		preSelImgIndex = 0;
		InitFocusIndicatorContainer();
		ad.close();
		// The gallery follows the list even when it is empty, so no earlier poster stays to select.
		adsvp.setData(adsList);

	}

	public void getBookList() {
		// clear() empties the list object the adapter may still hold, and the adapter gets the
		// reloaded list only when it has rows.
		if (clistdata != null) {
			clistdata.clear();
		}

		ClassTypeDao db_class = new ClassTypeDao(context);
		// The category with server id 20 is left out of the home page.
		clistdata = db_class.getList(" where ser_id!=20 ");
		db_class.close();
		if (clistdata != null && clistdata.size() > 0) {
			mvp.setData(clistdata);
		}

	}

	public void loadGrid() {
		// Row views come from the list's current children, so child i is paired with category i,
		// and categories whose row view does not exist yet are skipped.
		if (clistdata != null && clistdata.size() > 0) {

			ReadBookDao rdb = new ReadBookDao(context);
			for (int i = 0; i < clistdata.size(); i++) {
				View v = litv.getChildAt(i);
				ClassType ct = clistdata.get(i);
				if (v != null) {
					NoScrollGridView childGd = (NoScrollGridView) v
							.findViewById(R.id.GridView);

					List<ReadBook> rlist = new ArrayList<ReadBook>();
					// Each category shows its books with flg_4=0, iscommint=1 and a non-zero
					// ser_id, in sort_1 order.
					rlist = rdb.getList(" where classid=" + ct.getSer_id()
							+ " and flg_4=0 and iscommint=1 and ser_id!=0 "
							+ " order by sort_1  ");
					// Each row's grid must already carry an N_Index_Grid_Adapter, whose setData
					// refills it.
					N_Index_Grid_Adapter gridAdapter = (N_Index_Grid_Adapter) childGd
							.getAdapter();
					gridAdapter.setData(rlist);
				}
			}
			rdb.close();
		}
	}

	/**
	 * 设置banner焦点提示图
	 */
	private void InitFocusIndicatorContainer() {

		if (adsList != null && adsList.size() > 0) {

			for (int i = 0; i < adsList.size(); i++) {
				ImageView imageView = new ImageView(context);
				// The id equals the banner index, which is how onItemSelected finds the dot.
				imageView.setId(i);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						24, 24);
				imageView.setLayoutParams(layoutParams);
				imageView.setPadding(5, 5, 5, 5);

				imageView.setImageResource(R.drawable.ic_focus);
				ll_focus_indicator_container.addView(imageView);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so Umeng counts the time this page is visible.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	}

	/**
	 * 返回刷新
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1000 is the request used for the "dasai" banner. When Config.ACTIVITY_FLG is non-empty,
		// the host activity, which must implement FragmentCallback, is called with code 2 and an
		// empty bundle.
		if (requestCode == 1000) {
			if (!"".equals(Config.ACTIVITY_FLG)) {
				Bundle bundle = new Bundle();
				// 在这里调用回调函数
				FragmentCallback mFragmentCallback = (FragmentCallback) getActivity();
				mFragmentCallback.onFragmentCallback(N_FramentIndex.this, 2,
						bundle);
			}
		}

	}


}
