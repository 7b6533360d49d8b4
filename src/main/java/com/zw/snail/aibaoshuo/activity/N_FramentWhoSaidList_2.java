/*
 * Lists the logged-in user's own records in the same pull-to-refresh form: database rows filtered
 * by the stored username, plus server requests of type "my" that carry that username. Loading
 * waits until the page is visible: onCreateView sets isInit, and showData, reached from onResume
 * while visible or from setUserVisibleHint(true), runs init once and clears the flag. A failed
 * request sets isInit again, so the next time the page becomes visible it retries. Without a login
 * the empty view becomes a link that starts LoginActivity with request code 100, and
 * onActivityResult and a broadcast receiver run init again after login or logout.
 */
package com.zw.snail.aibaoshuo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zw.snail.aibaoshuo.activity.core.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import zw.app.core.base.BaseWhoFragment;
import zw.app.core.base.adapter.N_WhoSaid_List_Adapter;
import zw.app.core.base.task.N_PublicTask;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.callback.Public_Callback;

public class N_FramentWhoSaidList_2 extends BaseWhoFragment {

	private PullToRefreshListView mPullRefreshListView;
	private N_WhoSaid_List_Adapter mAdapter;
	private List<ReadBook> listdata = new ArrayList<ReadBook>();

	private View view;
	TextView nodata;

	int currPage = 1;
	int pageSize = 10;
	boolean isFirst = true;
	int pageNum = 0;
	/**
	 * A new receiver is created and registered in every initUI and unregistered in onDestroyView,
	 * so those two calls must stay paired.
	 */
	private ReceiveBroadCast receiveBroadCast;

	public void setArguments(Bundle args) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Marks that data must be loaded the next time showData runs, which can be well after the
		// view is created.
		isInit = true;
		if (view == null) {
			view = inflater
					.inflate(R.layout.whosaid_new_list, container, false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		context = getActivity();
		initUI();
		return view;
	}

	public void initUI() {
		this.nodata = (TextView) view.findViewById(R.id.nodata);
		this.mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_grid);
		// Pull-down reloads page 1 and pull-up fetches the next page, as the listener below sets
		// currPage.
		mPullRefreshListView.setMode(Mode.BOTH);
		mAdapter = new N_WhoSaid_List_Adapter(getActivity(), listdata);
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.e("TAG", "onPullDownToRefresh");
						// 下拉刷新
						String label = DateUtils.formatDateTime(
								context, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						currPage = 1;
						isFirst = true;
						getWebData("up");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.e("TAG", "onPullUpToRefresh");
						currPage++;
						getWebData("down");

					}
				});
		// "1" reloads the user's rows from the database; "11" shares the row whose index is given
		// in str and throws if str is not a valid index.
		mAdapter.setI(new Public_Callback() {
			@Override
			public void callback(String arg, String str) {
				if ("1".equals(arg)) {
					initDatas();
					mAdapter.setData(listdata);
				} else if ("11".equals(arg)) {
					int num = Integer.parseInt(str);
					ReadBook book = listdata.get(num);
					share(nodata, book);
				}
			}
		});
		initIndicator(this.mPullRefreshListView);


		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.guangchang.my");
		// The receiver is registered on the Activity context, so it keeps getting broadcasts until
		// onDestroyView removes it.
		context.registerReceiver(receiveBroadCast, filter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// initUI registers it again when the view is next created
		context.unregisterReceiver(receiveBroadCast);
	}
	
	
	//初始化
	public  void init(){
		// Local rows are shown at once, and the server is asked only when logged in; without a
		// login the screen keeps whatever the database holds for the stored username.
		initDatas();
		if (listdata != null && listdata.size() > 0) {
			// With local rows present, the first reply is passed to getResWhoRead with isFirst
			// already false.
			isFirst=false;
			mAdapter.setData(listdata);
			nodata.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			
			if(Config.userIsLogin(context)){
				getWebData("");
			}
			
		} else {
			nodata.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
			if(Config.userIsLogin(context)){
				DialogUtils.ShowProgressDialog(context, "正在获取我的录音...");
				getWebData("");
			}
		}
	}
	
	

	private void initDatas() {
		ReadBookDao rbd = new ReadBookDao(getActivity());
		String username= SharePreferenceTools.getStringValue(Config.login_username, context);
		// 转义单引号，防止拼接SQL出错
		String safeUser = String.valueOf(username).replace("'", "''");
		// Keeps rows with ser_id not 0, type equal to 1, flg_4 equal to 0 and the current user,
		// ordered by sort_4.
		listdata = rbd.getList(" where ser_id!=0 and type=1  and flg_4=0 and user='"+safeUser+"' order by sort_4  ");
		rbd.close();
	}

	public void getWebData(String arg) {
		pageNum = currPage;
		if (!"".equals(arg)) {
			if ("up".equals(arg)) {
				// "up" forces page 1, matching the reset of currPage that pull-down already made.
				pageNum = 1;
			}
		}
		
		N_PublicTask task = new N_PublicTask();
		String username= SharePreferenceTools.getStringValue(Config.login_username, context);
		// With page 1 the body is {"api_name":"who","type":"my","username":"<stored
		// name>","page_num":"1","page_size":"10"}.
		String data = "{\"api_name\":\"who\",\"type\":\"my\",\"username\":"+"\""+username+"\"" +",\"page_num\":"
				+ "\"" + pageNum + "\"" + ",\"page_size\":" + "\"" + pageSize
				+ "\"" + "}";
		task.setOnClickNum(context, data);
		task.setI(new Public_Callback() {

			@Override
			public void callback(String arg, String str) {

				mPullRefreshListView.onRefreshComplete();
				DialogUtils.centelProgressdialog();
				if ("1".equals(arg)) {
					String res = getResWhoRead(str, 0, isFirst, pageNum,
							pageSize);
					if ("1".equals(res)) {
						isFirst = false;
						initDatas();
						if (listdata != null && listdata.size() > 0) {
							mAdapter.setData(listdata);

							nodata.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
						} else if (isFirst) {
							nodata.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						}
					} else {
						// rows already shown stay, so the list can be pulled again
						if (listdata == null || listdata.size() == 0) {
							nodata.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						}
					}

				} else {
					if (listdata == null || listdata.size() == 0) {
						nodata.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					}
					// Setting isInit again lets the next showData call init, so a failed load is
					// retried when the page is shown again.
					isInit=true;
					Toast.makeText(context, "服务器访问异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Set in onCreateView and after a failed request, and cleared by showData when it runs init.
	 */
	private boolean isInit = false;
	
	@Override
	public void onResume() {
		super.onResume();
		// Only the page the user sees loads; setUserVisibleHint covers switching pages, where
		// onResume is not called.
		if (this.getUserVisibleHint()) {
			showData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			showData();
		}
	}

	private void showData() {
		// view is null until onCreateView has run, so an early visibility call does nothing and
		// onResume handles it later.
		if (view != null) {
			if (!Config.userIsLogin(context)) {
				nodata = (TextView) view.findViewById(R.id.nodata);
				nodata.setText("还未登陆,请点击登陆");
				nodata.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(context,LoginActivity.class);
								startActivityForResult(i, 100);
							}
						});
			} else {
				nodata.setText("暂无数据");
				nodata.setOnClickListener(null);
			}
			// init runs once per isInit; without a login the login screen opens straight away, and
			// the empty-view text can open it again.
			if (isInit) {
				isInit = false;
				init();
				if (!Config.userIsLogin(context)) {
					Intent i = new Intent(context, LoginActivity.class);
					startActivityForResult(i, 100);
				}
			}
		}
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 matches every startActivityForResult call here; resultCode is ignored and the
		// login state is read from Config instead.
		if (requestCode == 100) {
			if (!Config.userIsLogin(context)) {
				nodata = (TextView) view.findViewById(R.id.nodata);
				nodata.setText("还未登陆,请点击登陆");
				nodata.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    Intent i = new Intent(context,LoginActivity.class);
						startActivityForResult(i, 100);
					}
				});
			} else {
				nodata.setText("暂无数据");
				nodata.setOnClickListener(null);
				// After a login, init loads the rows and requests for the new username.
				init();
			}
		}
	}
	
	
	
	/**
	 * Inner, non-static class, so it updates the fragment's view and nodata fields; "logout"
	 * resets the empty-view text and reloads, "log_suc" only reloads, and any other extra does
	 * nothing.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String arg = intent.getStringExtra("arg");
			if ("logout".equals(arg)) {
				if (!Config.userIsLogin(context)) {
					nodata = (TextView) view.findViewById(R.id.nodata);
					nodata.setText("还未登陆,请点击登陆");
					nodata.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							    // context here is the parameter passed to onReceive, not the
							    // fragment's field.
							    Intent i = new Intent(context,LoginActivity.class);
								startActivityForResult(i, 100);
						}
					});
				} else {
					nodata.setText("暂无数据");
					nodata.setOnClickListener(null);
				}
				init();
			} else if ("log_suc".equals(arg)) {
				
				init();

			}
		}
	}
}
