/*
 * Shows a pull-to-refresh list of ReadBook rows from the local database, then refreshes it from
 * the network one page at a time. Work is deferred until the page is visible: onCreateView arms
 * isInit, and showData, reached from setUserVisibleHint or onResume, runs initUI once per created
 * view. initUI shows the cached rows, wires the pull listeners, and always fires a first request.
 * Each getWebData response is stored by getResWhoRead, then initDatas re-reads the table and the
 * adapter and the no-data view are updated from it.
 */
package com.zw.snail.aibaoshuo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zw.snail.aibaoshuo.activity.R;

import java.util.ArrayList;
import java.util.List;

import zw.app.core.base.BaseWhoFragment;
import zw.app.core.base.adapter.N_WhoSaid_List_Adapter;
import zw.app.core.base.task.N_PublicTask;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.callback.Public_Callback;

/**
 * 
 * 默认先显示首页的数据
 *
 *
 */
public class N_FramentWhoSaidList_3 extends BaseWhoFragment {

	private PullToRefreshListView mPullRefreshListView;
	private N_WhoSaid_List_Adapter mAdapter;
	/**
	 * Replaced wholesale by each initDatas call, so the adapter must be handed the new list
	 * through setData after every reload.
	 */
	private List<ReadBook> listdata = new ArrayList<ReadBook>();
	/**
	 * Page counter for paging: pull-down resets it to 1, pull-up increments it, and getWebData
	 * copies it into pageNum.
	 */
	int currPage = 1;
	int pageSize = 10; // 每页显示数
	boolean isFirst = true; // 是否是第一次请求数据
	int pageNum = 0; // 请求的页数
	private View view;
	TextView nodata;
	/**
	 * Set on every view creation so the next visible moment runs initUI once against the fresh
	 * view; showData clears it.
	 */
	private boolean isInit; // viewpager里面只执行一次的标志

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isInit = true;
		// The inflated view is kept across view recreations; it is removed from its previous
		// parent because a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.whosaid_new_list, container,
					false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		context = getActivity();
		return view;
	}

	//第一次进入app只加载一次数据
	public void initUI() {
		nodata = (TextView) view.findViewById(R.id.nodata);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_grid);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// 初始化数据
		mAdapter = new N_WhoSaid_List_Adapter(getActivity(), listdata);
		mPullRefreshListView.setAdapter(mAdapter);
		// 给它设置监听
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 下拉
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> prl) {

						Log.e("TAG", "onPullDownToRefresh");
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 下拉刷新
						prl.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						currPage = 1; // 下拉是要刷新到前面，所以页数从1开始
						isFirst = true; // 标志，解决上下拉刷新的问题
						getWebData("up");
					}

					// 上拉
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> prl) {
						Log.e("TAG", "onPullUpToRefresh");
						// Each pull-up asks for the next page, e.g. currPage 1 becomes page_num 2;
						// the list is rebuilt from the database when the response is stored.
						currPage++;
						getWebData("down");
					}
				});

		initDatas(); // 放在第一次执行数据
		// Cached rows are shown at once while a fresh request runs; with an empty table the
		// no-data view and a progress dialog cover the wait.
		if (listdata != null && listdata.size() > 0) {
			mAdapter.setData(listdata);
			nodata.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			getWebData("");
		} else {
			nodata.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
			DialogUtils.ShowProgressDialog(context, "正在加载朗读小明星...");//系统第一次使用需要网络请求
			getWebData("");
		}

		mAdapter.setI(new Public_Callback() {

			@Override
			public void callback(String code, String value) {//第一个参数是标志，第二个值是（分享的第几个）
				if ("1".equals(code)) {
					// 刷新
					initDatas();
					mAdapter.setData(listdata);
				} else if ("11".equals(code)) { // 分享
					// value is the row position; a non-numeric value throws NumberFormatException
					// and an out-of-range one IndexOutOfBoundsException.
					ReadBook b = listdata.get(Integer.parseInt(value));
					share(nodata, b);
				}
			}
		});
		initIndicator(mPullRefreshListView);
	}

	// 当用户滑到VIEWPAGER的这个界面的时候，就会调用这个方法。
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			showData();

		}
	}

	/**
	 *  从数据库读取列表数据
	 */
	private void initDatas() {
		ReadBookDao rbd = new ReadBookDao(getActivity());
		// Only rows with a nonzero ser_id, flg_3 = 1 and flg_4 = 0 are listed, in sort_3 order.
		listdata = rbd
				.getList(" where ser_id!=0 and flg_3=1  and flg_4=0 order by sort_3");
		rbd.close();
		if (isFirst) {
			isFirst = false;
		}
	}

	/**
	 * 请求朗读小明星列表数据
	 */

	public void getWebData(String direction) {
		pageNum = currPage;
		// 刷新时从第一页开始请求
		if (!"".equals(direction)) {
			if ("".equals("up")) {
				pageNum = 1;
			}
		}
		N_PublicTask task = new N_PublicTask();
		// With currPage 2 this yields
		// {"api_name":"who","type":"star","page_num":"2","page_size":"10"}.
		String s = "{\"api_name\":\"who\",\"type\":\"star\",\"page_num\":\""
				+ pageNum + "\",\"page_size\":\"" + pageSize + "\"}";
		task.setOnClickNum(context, s);
		task.setI(new Public_Callback() {// 做了请求数据回调

			@Override
			public void callback(String code, String value) {
				// Runs on success and failure alike, so the pull indicator and the progress dialog
				// from initUI are dismissed either way.
				mPullRefreshListView.onRefreshComplete();
				DialogUtils.centelProgressdialog();
				String status;
				if ("1".equals(code)) { // 请求成功
					// 解析和存储到数据库
					status = getResWhoRead(value, 3, //在这里面做了存储数据到数据库里面
							isFirst, pageNum, pageSize);
					if ("1".equals(status)) { // 保存成功
						isFirst = false;
						initDatas();
						if (listdata != null && listdata.size() > 0) {
							mAdapter.setData(listdata);
							nodata.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
						} else {// 第一次加载，要显示没有数据布局
							if (isFirst) {
								nodata.setVisibility(View.VISIBLE);
								mPullRefreshListView.setVisibility(View.GONE);
							}
						}
					} else {
						// 还没有数据时，要显示没有数据布局（已显示的数据留着，可以再下拉）
						if (listdata == null || listdata.size() == 0) {
							nodata.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						}
					}
				} else {
					// 还没有数据时，要显示没有数据布局
					if (listdata == null || listdata.size() == 0) {
						nodata.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					}
					Toast.makeText(context, "服务器访问异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void setArguments(Bundle args) {
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			showData();
		}
	}

	/**
	 * Reached from setUserVisibleHint and onResume; isInit is only set in onCreateView, so initUI
	 * never runs before the view exists.
	 */
	private void showData() {
		if (isInit) {
			isInit = false;
			initUI();
		}
	}
}
