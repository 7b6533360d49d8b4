/*
 * Lists the logged-in user's own created books in a pull-to-refresh list, grouped by day. The
 * books are local rows with type=3 and flg_4=0, owned by user '0' or the current username.
 * onCreate opens the DAOs, then initUI wires the pull gestures and their labels. init builds the
 * user filter `ks`, fills the static `listdata` from the database and attaches an adapter whose
 * callbacks download, open, delete or upload a book. `ks` is built in init, before any query that
 * appends it, so init must run before initData or loadGetData. Each server load or local change
 * rebuilds `listdata` through initData and pushes it to the adapter with setData.
 */
package com.zw.snail.aibaoshuo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zw.snail.aibaoshuo.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zw.app.core.base.BaseActivity;
import zw.app.core.base.MyAppCore;
import zw.app.core.base.adapter.User_Work_list_Adapter;
import zw.app.core.base.custom.MyToast;
import zw.app.core.base.task.Delete_AsyncTask;
import zw.app.core.base.task.N_ReadBookDownXUtils;
import zw.app.core.base.task.UploadBookAsyncTask;
import zw.app.core.base.task.UserCreateAsyncTask;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.Tools;
import zw.app.core.utils.callback.Public_Callback;
import zw.app.core.utils.callback.UserWorkOnClickcallBack;
import zw.app.core.utils.create.Bimp;

/**
 * @description 我制作的
 */
public class User_Create_Activity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * A SQL fragment that starts with "and", so it is always appended after an existing where
	 * clause or condition.
	 */
	String ks = "";// 查询时的条件
	String username = "";// 登录用户的用户名
	/**
	 * Static, so it outlives one activity instance; initData clears and refills it. Each entry is
	 * a one-key map from an order_date to that day's books.
	 */
	public static ArrayList<HashMap<String, List<ReadBook>>> listdata = new ArrayList<HashMap<String, List<ReadBook>>>(); 
	Context context;
	protected AudioDao db_audio = null;

	protected ReadBookDao db_rb;	 

	public final String dataPath = Config.SD_DIR_PATH;
	public User_Work_list_Adapter vp;

	public ImagesDao db_img;

	TextView nodata;

	public PullToRefreshListView listv;
	int currPage = 1,pageSize=15;
	/**
	 * Passed to UserCreateAsyncTask and cleared only after the first load that returns "1".
	 */
	boolean first=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_works_list);
		context = this;
		db_audio = new AudioDao(context);
		db_rb = new ReadBookDao(context); 
		db_img = new ImagesDao(context);

		initUI();
		init(); 
		// init has already rebuilt listdata from the database, so this only decides whether the
		// list is shown at once; a network load follows in both branches.
		if(listdata!=null&&listdata.size()>0){
			nodata.setVisibility(View.GONE);
			listv.setVisibility(View.VISIBLE); 
			if(Tools.haveInternet(context))
				loadGetData();
		}else{
			if(Tools.haveInternet(context))
				loadGetData();
		}
	} 

	public void loadGetData() {
		// Loads only when there is a network and a logged-in user; otherwise the local list stays
		// as it is and a pull ends here.
		if(Tools.haveInternet(context)&&Config.userIsLogin(context)){
			// The server query uses the condition " type=3 " plus the same user filter `ks` as the
			// local queries.
			UserCreateAsyncTask asyncTask=new UserCreateAsyncTask(context, first," type=3 "+ks);
			asyncTask.setI(new Public_Callback() {
				
				@Override
				public void callback(String flag, String result) {
					// The refresh indicator is stopped on every result, not only on success.
					listv.onRefreshComplete();
					// "1" means new rows were stored locally, so the list is rebuilt from the
					// database; "0" only shows a toast; any other value just ends the refresh.
					if("1".equals(result)){
						initData(); 
						if(first){
							first=false;
						}
						if (listdata != null && listdata.size() > 0) {
							nodata.setVisibility(View.GONE);
							listv.setVisibility(View.VISIBLE);
						}
						vp.setData(listdata);
					}else if("0".equals(result)){
						Toast.makeText(context, "没有最新数据~", Toast.LENGTH_SHORT).show();
					}
				}
			});
			asyncTask.getHttp();
		} else {
			listv.onRefreshComplete();
		}
	}

	public void initUI() {
		initHead(1, 0);
		top_title.setText("我制作的");

		nodata = (TextView) findViewById(R.id.nodata); 

		listv = (PullToRefreshListView) findViewById(R.id.pull_refresh_grid); 
		listv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 刷新操作
				Log.e("TAG", "onPullDownToRefresh");
				// The "last updated" label shows the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadGetData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");			
				// The page counter is advanced, and then the same load as pull-down runs.
				currPage++;
				loadGetData();
			} 
		}); 
		initIndicator();
	}

	/**
	 * Works in two passes. A query grouped by order_date yields one row per distinct day, newest
	 * first; then each day gets a second query for all its books, newest order_time first.
	 * Example: three books on day X and one on day Y give two entries, {X:[3 books]} then {Y:[1
	 * book]}.
	 */
	public void initData() {
		listdata.clear();

		ReadBookDao rdb=new ReadBookDao(context);
		List<ReadBook> tempList=rdb.getList(" where type=3 and flg_4=0 "+ks+" group by order_date order by order_date desc ");
		if(tempList!=null&&tempList.size()>0){
			for (ReadBook rb : tempList) {
				HashMap<String, List<ReadBook>> tempMap=new HashMap<String, List<ReadBook>>();
				List<ReadBook> rlist=new ArrayList<>();
				// The day value is quoted through sqlEscapeString, so it is compared as a string
				// literal.
				rlist=rdb.getList(" where type=3 and flg_4=0 "+ks+" and order_date="+DatabaseUtils.sqlEscapeString(String.valueOf(rb.getOrder_date()))+" order by order_time desc");
				tempMap.put(rb.getOrder_date(), rlist);
				listdata.add(tempMap);
			}
		}
		// This DAO is local to the method and closed here; the activity's db_rb stays open.
		rdb.close();
	}

	public void init() {

		//用户身份过滤	
		username = SharePreferenceTools.getStringValue(Config.login_username,
				context);
		// With username abc, `ks` becomes "and (user='0' or user='abc')". Without a login, only
		// rows with user=0 match.
		if (!"".equals(username)) {
			ks = "and (user='0' or user=" + DatabaseUtils.sqlEscapeString(username) + ")";
		} else {
			ks = " and user=0";
		}

		initData();
		// The adapter keeps the listdata reference; each later rebuild is pushed again with
		// vp.setData.
		vp = new User_Work_list_Adapter(context, listdata, listv);
		listv.setAdapter(vp);

		vp.setI(new UserWorkOnClickcallBack() {

			@Override
			public void setOnLongClick(ReadBook rb) {
			}

			@Override
			public void setDownStatus(final ReadBook rb) {
				//		下载					 
				DialogUtils.ShowProgressDialog(context, "正在下载读本...");
				final N_ReadBookDownXUtils rbx=new N_ReadBookDownXUtils();
				rbx.downInfo(context, rb, new Public_Callback() {

					@Override
					public void callback(String flag, String result) {
						if("error".equals(flag)){//网络错误
							// On "error", result is a key into MyAppCore.errMap.
							Toast.makeText(context, MyAppCore.errMap.get(result), Toast.LENGTH_SHORT).show();
						}else{
							if(!"".equals(result)&&"1".equals(result)){						
								DialogUtils.ShowProgressDialog(context, "正在下载资源...");
								rbx.downPic(context, rb, new Public_Callback() {							
									@Override
									public void callback(String picFlag, String picResult) {
										if(!"".equals(picResult)&&"1".equals(picResult)){						
											initData();
											vp.setData(listdata);									
											MyToast.makeImgAndTextToast(context, context.getResources().getDrawable(R.drawable.tips_smile), "下载成功！", 1000).show();

											// The book type picks the screen: 1 opens
											// N_Read_Play_Activity, 2 opens
											// N_FreeDomRead_Play_Activity, 3 opens
											// N_Create_Book_Read_Activity. Any other type is not
											// opened.
											if(rb.getType()==1){
												Intent temp_in = new Intent(
														context,
														N_Read_Play_Activity.class);
												temp_in.putExtra("book_id", rb.get_id() + "");
												context.startActivity(temp_in);
											}else if(rb.getType()==2){
												Intent temp_in = new Intent(
														context,
														N_FreeDomRead_Play_Activity.class);
												temp_in.putExtra("book_id", rb.get_id() + "");
												context.startActivity(temp_in);
											}else if(rb.getType()==3){
												Intent temp_in = new Intent(
														context,
														N_Create_Book_Read_Activity.class);
												temp_in.putExtra("book_id", rb.get_id() + "");
												context.startActivity(temp_in);
											}							
										}
									}
								});

							}else{
								MyToast.makeImgAndTextToast(context, context.getResources().getDrawable(R.drawable.tips_smile), "下载失败,请稍候在试!", 1000).show();
							}
						}
					}
				});
			}

			@Override
			public void setOnClick(ReadBook temp) {
				Intent intent = new Intent(context,
						N_Create_Book_Read_Activity.class);
				intent.putExtra("book_id", temp.get_id() + "");
				Bimp.mySource = "my";
				// Bimp.mySource is set to "my" before launch. Request code 100 reaches
				// onActivityResult, which only calls super.
				startActivityForResult(intent, 100);
			}

			@Override
			public void delBook(final ReadBook rb) {
				//		删除				
				if(rb.getSer_id()!=0){//删除服务器上的记录
					DialogUtils.ShowProgressDialog(context, " 正在删除...");
					Delete_AsyncTask asyncTask=new Delete_AsyncTask(context, "book", rb.getSer_id()+"");
					asyncTask.setI(new Public_Callback() {

						@Override
						public void callback(String flag, String result) {
							if("1".equals(flag)){
								del(rb);
							}
						}
					});
					asyncTask.execute(1000);
				}else{
					del(rb);
				}
			}

			// Its callback is where a cancel request on the score dialog leads to back(up).
			DialogUtils du = new DialogUtils();

			@Override
			public void setUploadStatus(final ReadBook rb) {

				final UploadBookAsyncTask up = new UploadBookAsyncTask();
				DialogUtils.score_dialog(context);
				du.setI(new Public_Callback() {

					@Override
					public void callback(String flag, String result) {
						// 取消上传
						back(up);
					}
				});
				// The book's images are matched by clsid = book _id and uploaded in their sort
				// order.
				List<ReadBookImg> imgList = db_img.getList(" where clsid="
						+ rb.get_id() + " order by sort"); 
				up.upPic(imgList,context);
				up.setI(new Public_Callback() {

					@Override
					public void callback(String flag, String result) {
						// On "error", result is a key into MyAppCore.errMap. Any other flag counts
						// as success and reloads the list.
						if ("error".equals(flag)) {
							MyToast.makeImgAndTextToast(
									context,
									context.getResources().getDrawable(
											R.drawable.tips_smile),
									MyAppCore.errMap.get(result), 1000).show();
						} else {
							MyToast.makeImgAndTextToast(
									context,
									context.getResources().getDrawable(
											R.drawable.tips_smile), "上传成功", 1000)
									.show();
							initData();
							vp.setData(listdata);
						}
						// The shared progress dialog is dismissed after both failure and success.
						if (DialogUtils.dialog != null) {
							DialogUtils.dialog.dismiss();
						}
					}
				});
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When Bimp.myPage is "work", this screen closes itself on return and clears Bimp.callPage
		// and Bimp.mySource.
		if ("work".equals(Bimp.myPage)) {// 销毁页面
			Bimp.callPage = "";
			Bimp.mySource = "";
			finish();
		}
	}

	/**
	 * Removes the book row and its images (clsid = book _id) through the activity's open DAOs,
	 * then rebuilds and rebinds the list.
	 */
	public void del(ReadBook temp) {
		db_rb.delete(" where _id=" + temp.get_id());
		db_img.delete(" where clsid=" + temp.get_id());
		initData();
		vp.setData(listdata);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closes the three DAOs opened in onCreate; each is null-checked.
		if (db_audio != null) {
			db_audio.close();
		}
		if (db_img != null) {
			db_img.close();
		}

		if (db_rb != null) {
			db_rb.close();
		} 
	}

	private void initIndicator() {
		// (true, false) selects the pull-down header and (false, false) the pull-up footer; both
		// get the same three labels.
		ILoadingLayout startLabels = listv
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("你可劲拉，拉...");
		startLabels.setRefreshingLabel("好嘞，正在刷新...");
		startLabels.setReleaseLabel("你敢放，我就敢刷新...");

		ILoadingLayout endLabels = listv
				.getLoadingLayoutProxy(false, false);
		endLabels.setPullLabel("你可劲拉，拉...");
		endLabels.setRefreshingLabel("好嘞，正在刷新...");
		endLabels.setReleaseLabel("你敢放，我就敢刷新...");		
	}

	/**
	 * Asks for confirmation first. Confirming cancels the upload's handle and closes the progress
	 * dialog; declining only closes this prompt and lets the upload continue.
	 */
	public void back(final UploadBookAsyncTask up) {
		new AlertDialog.Builder(context)
		.setTitle("提示信息")
		.setMessage("确定要取消上传吗?")
		.setIcon(R.drawable.ic_launcher)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						up.handle.cancel();
						if (DialogUtils.dialog != null) {
							DialogUtils.dialog.dismiss();
						}
					}
				})
				.setNegativeButton(
						"取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}
}
