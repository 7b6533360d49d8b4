/*
 * Shows a pull-to-refresh list of ReadBook rows read from the local database and asks the server
 * for pages of the "elite" list. initUI wires up the list, adapter and refresh listener, fills the
 * list from the database through initDatas, then calls getWebData. That request's callback passes
 * the reply to getResWhoRead, and when that returns "1" it reloads the rows from the database and
 * hands them to the adapter. A server reply therefore reaches the screen only through the query in
 * initDatas. currPage, pageNum and isFirst are shared by the refresh listener, getWebData and its
 * callback.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import zw.app.core.base.BaseWhoFragment;
import zw.app.core.base.adapter.N_WhoSaid_List_Adapter;
import zw.app.core.base.task.N_PublicTask;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.callback.Public_Callback;

public class N_FramentWhoSaidList_1 extends BaseWhoFragment{

    private PullToRefreshListView mPullRefreshListView;
	private N_WhoSaid_List_Adapter mAdapter;
	/**
	 * initDatas replaces this list rather than changing it, so each reload must pass the new list
	 * to the adapter through setData.
	 */
	private List<ReadBook> listdata=new ArrayList<ReadBook>();

	private View view;
	TextView nodata;
	/**
	 * Next page to request: pull-down resets it to 1 and pull-up adds one before requesting.
	 */
	int currPage = 1;
	int pageSize = 10 ;
	boolean isFirst = true;
	int pageNum=0;
	
	
	public void setArguments(Bundle args) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused, and it is detached from any old parent because a
		// view that still has a parent cannot be added to a new container.
		if (view == null) {
			view = inflater.inflate(R.layout.whosaid_new_list, container, false);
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
		// BOTH turns on pull-down, which reloads page 1, and pull-up, which fetches the next page.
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
						// Restarts paging, so after pages 1 to 3 were loaded the next request asks
						// for page 1 again.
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
		initDatas();
		// When local rows exist they are shown at once with no progress dialog; otherwise the
		// empty view shows and a dialog stays up until the request callback closes it.
		if (listdata != null && listdata.size() > 0) {
			mAdapter.setData(listdata);
			nodata.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			
			getWebData("");

		} else {
			nodata.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
			
			DialogUtils.ShowProgressDialog(context, "正在加载精选录音...");
			getWebData("");

		}
		// Adapter events: "1" reloads the rows from the database, and "11" takes str as an index
		// into listdata and shares that row; a non-numeric str throws NumberFormatException and an
		// index past the end throws IndexOutOfBoundsException.
		mAdapter.setI(new Public_Callback() {
			
			@Override
			public void callback(String arg, String str) {
				//刷新列表和分享
				if("1".equals(arg)){
					initDatas();
					mAdapter.setData(listdata);
					
				}else if("11".equals(arg)){
					int num = Integer.parseInt(str);
					ReadBook book = listdata.get(num);
					share(nodata, book);
				
					
				}
			}
		});
		initIndicator(this.mPullRefreshListView);
	}

	private void initDatas() {
		ReadBookDao rbd = new ReadBookDao(getActivity());
		// Keeps rows with ser_id not 0, flg_1 equal to 1 and flg_4 equal to 0, ordered by sort_2.
		listdata = rbd.getList(" where ser_id!=0 and flg_1=1 and flg_4=0 order by sort_2  ");
		rbd.close();
		if(isFirst){
			isFirst=false;
		}
	}

	public void getWebData(String arg) {
		pageNum = currPage ;
		if (!"".equals(arg)) {
			if("".equals("up")){
				pageNum = 1;
			}
		}

		N_PublicTask task = new N_PublicTask();
		// Numbers are sent as quoted strings, so with currPage 2 the body is
		// {"api_name":"who","type":"elite","page_num":"2","page_size":"10"}.
		String data = "{\"api_name\":\"who\",\"type\":\"elite\",\"page_num\":"
				+ "\"" + pageNum + "\"" + ",\"page_size\":" + "\"" + pageSize
				+ "\"" + "}";
		task.setOnClickNum(context, data);
		task.setI(new Public_Callback() {

			@Override
			public void callback(String arg, String str) {

				// The refresh spinner and the dialog are closed before the result is checked, so
				// neither stays up on failure.
				mPullRefreshListView.onRefreshComplete();
				DialogUtils.centelProgressdialog();
				// The reply is parsed only when the task reports "1"; any other value leaves the
				// shown rows in place and shows a toast.
				if ("1".equals(arg)) {
					String res = getResWhoRead(str, 1, isFirst, pageNum,
							pageSize);
					if ("1".equals(res)) {
						isFirst = false;
						initDatas();
						if (listdata != null && listdata.size() > 0) {
							mAdapter.setData(listdata);

							nodata.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
						}else if(isFirst){
							nodata.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						}
					}else{
						// rows already shown stay, so the list can be pulled again
						if(listdata == null || listdata.size() == 0){
							nodata.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						}
					}

				} else {
					if(listdata == null || listdata.size() == 0){
						nodata.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					}
					Toast.makeText(context, "服务器访问异常", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
}
