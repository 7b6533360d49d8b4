/*
 * Shows the books of one category in a pull-to-refresh grid. onCreate fills griddata from the
 * local ReadBookDao cache and shows it, putting up a progress dialog only when the cache is empty,
 * then fetches page 1 through N_ClassTypeBookListAsyncTask. Pulling down refetches page 1 and
 * pulling up asks for currPage + 1; each successful callback replaces griddata with the list the
 * task returns. The adapter's click callback downloads a book's info and then its resources,
 * rereads the cache and opens the reader. onRestart and onActivityResult close the screen whenever
 * Bimp.callPage is non-empty.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import zw.app.core.base.BaseActivity;
import zw.app.core.base.MyAppCore;
import zw.app.core.base.adapter.Book_Grid_Adapter;
import zw.app.core.base.custom.MyToast;
import zw.app.core.base.task.N_ClassTypeBookListAsyncTask;
import zw.app.core.base.task.N_PublicTask;
import zw.app.core.base.task.N_ReadBookDownXUtils;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.callback.ClassTypeListCallBack;
import zw.app.core.utils.callback.IndexGridOnClickcallBack;
import zw.app.core.utils.callback.Public_Callback;
import zw.app.core.utils.create.Bimp;

/**
 * 分类读本列表: 先显示本地缓存, 再取第1页; 下拉刷新, 上拉加载下一页
 */
public class N_BookList extends BaseActivity implements OnClickListener {

	Context context;
	String class_name = "";
	String class_id = "";
	/**
	 * Set before initData runs, so the cache query filters on it.
	 */
	int type = 3;// 20 自由读为2, 其余绘本为3
	/**
	 * Advances only when a page comes back with code "1", so a failed pull-up asks for the same
	 * next page again.
	 */
	int currPage = 1;// 已加载到的页
	int pageSize = 12;
	PullToRefreshGridView gd;
	TextView nodata;
	Book_Grid_Adapter mvp;
	List<ReadBook> griddata = new ArrayList<ReadBook>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booklist);
		context = this;
		Intent in = getIntent();
		if (in.getStringExtra("class_name") != null) {
			class_name = in.getStringExtra("class_name");
		}
		if (in.getStringExtra("class_id") != null) {
			class_id = in.getStringExtra("class_id");
		}
		if ("20".equals(class_id)) {
			type = 2;
		}
		initUI();
		initData();
		// initData replaced griddata with a new list, so the adapter is handed that list again;
		// the one given to its constructor was the empty initial list.
		mvp.setData(griddata);
		// 有缓存先显示, 没有才转圈
		if (griddata.size() <= 0) {
			DialogUtils.ShowProgressDialog(context, "正在加载读本...");
		}
		getWebData(1, true);
	}

	public void initUI() {
		initHead(1, 0);
		top_title.setText(class_name);
		nodata = (TextView) findViewById(R.id.nodata);
		gd = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		// BOTH turns on pull-down refresh and pull-up paging together.
		gd.setMode(Mode.BOTH);
		mvp = new Book_Grid_Adapter(context, griddata, gd);
		gd.setAdapter(mvp);
		gd.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 下拉刷新: 重新取第1页
				getWebData(1, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 上拉: 下一页
				getWebData(currPage + 1, false);
			}
		});
		mvp.setI(new IndexGridOnClickcallBack() {
			@Override
			public void setOnClick(final ReadBook rb, String arg) {
				// 未下载: 同首页, 先取信息再下资源, 成功后打开
				DialogUtils.ShowProgressDialog(context, "正在下载读本...");
				// Kept final so that downPic, in the inner callback, runs on the same instance as
				// downInfo.
				final N_ReadBookDownXUtils rbx = new N_ReadBookDownXUtils();
				rbx.downInfo(context, rb, new Public_Callback() {
					@Override
					public void callback(String arg, String result) {
						// On "error", result is the key of the message text in MyAppCore.errMap.
						if ("error".equals(arg)) {
							Toast.makeText(context, MyAppCore.errMap.get(result),
									Toast.LENGTH_SHORT).show();
						} else {
							// Only the result "1" moves on to the resource download; any other
							// result shows the failure toast.
							if (!"".equals(result) && "1".equals(result)) {
								DialogUtils.ShowProgressDialog(context, "正在下载资源...");
								rbx.downPic(context, rb, new Public_Callback() {
									@Override
									public void callback(String arg, String picResult) {
										// On "1" the cache is reread so the grid reflects the
										// downloaded book, and then the reader opens.
										if (!"".equals(picResult) && "1".equals(picResult)) {
											initData();
											mvp.setData(griddata);
											MyToast.makeImgAndTextToast(
													context,
													context.getResources().getDrawable(
															R.drawable.tips_smile),
													"下载成功！", 1000).show();
											openBook(rb);
											// Books with a server id report the download to the
											// server with a hits_download request.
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
	}

	/**
	 * 本地缓存的本类读本
	 */
	public void initData() {
		ReadBookDao rdb = new ReadBookDao(context);
		// Takes the cached books of this class and type that have a server id and flg_4 of 0,
		// ordered by sort_5.
		griddata = rdb.getList(" where classid=" + class_id + " and type=" + type
				+ " and ser_id!=0 and flg_4=0 order by sort_5");
		rdb.close();
		// An empty list replaces null, so the later size() checks and setData always get a list.
		if (griddata == null) {
			griddata = new ArrayList<ReadBook>();
		}
	}

	/**
	 * 取一页, first 为第1页(会把旧数据标为过期)
	 */
	public void getWebData(final int page, final boolean first) {
		N_ClassTypeBookListAsyncTask task = new N_ClassTypeBookListAsyncTask(
				context, class_id, page, pageSize, first);
		task.setI(new ClassTypeListCallBack() {
			@Override
			public void setRes(String code, List<ReadBook> lrb) {
				// Stops the refresh indicator and closes the dialog on every outcome, before the
				// code is checked.
				gd.onRefreshComplete();
				DialogUtils.centelProgressdialog();
				// Starting from page 1, a pull-up asks for page 2; on code "1" currPage becomes 2
				// and the next pull-up asks for page 3.
				if ("1".equals(code)) {
					currPage = page;
					griddata = lrb;
				} else if ("0".equals(code) && first) {
					// 第1页没有数据: 旧数据已过期
					currPage = 1;
					// On page 1 a code of "0" resets paging and reloads the cache; on a later
					// page, "0" leaves the grid as it was.
					initData();
				}
				if (griddata == null) {
					griddata = new ArrayList<ReadBook>();
				}
				mvp.setData(griddata);
				// The "no data" text is shown exactly when the list now bound is empty.
				if (griddata.size() > 0) {
					nodata.setVisibility(View.GONE);
				} else {
					nodata.setVisibility(View.VISIBLE);
				}
			}
		});
		task.getHttp();
	}

	/**
	 * 按类型打开阅读页
	 */
	public void openBook(ReadBook rb) {
		Intent intent;
		// Type 3 opens the picture-book reader and type 2 the free-reading player; any other type
		// opens the reading player. book_id is the local _id as a string.
		if (rb.getType() == 3) {
			intent = new Intent(context, N_Create_Book_Read_Activity.class);
		} else if (rb.getType() == 2) {
			intent = new Intent(context, N_FreeDomRead_Play_Activity.class);
		} else {
			intent = new Intent(context, N_Read_Play_Activity.class);
		}
		intent.putExtra("book_id", rb.get_id() + "");
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从子页面回来: callPage 不为空则关闭, 由上一页继续处理
		if (!"".equals(Bimp.callPage)) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Same rule as onRestart: a non-empty callPage closes this screen too.
		if (!"".equals(Bimp.callPage)) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;

		default:
			break;
		}
	}

}
