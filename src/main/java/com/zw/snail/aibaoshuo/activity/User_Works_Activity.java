/*
 * Shows the signed-in user's recordings as a pull-to-refresh list grouped by day, and lets the
 * user play, upload, download or delete each one. The displayed data always comes from the local
 * database: initData rebuilds the shared listdata from ReadBookDao, and every network task
 * (refresh, upload, download, delete) ends by calling initData again and handing listdata to the
 * adapter. init must run after initUI, because it needs listv for the adapter, and before
 * loadGetData, because it builds the user filter ks that both queries use.
 */
package com.zw.snail.aibaoshuo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zw.snail.aibaoshuo.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zw.app.core.base.BaseActivity;
import zw.app.core.base.MyAppCore;
import zw.app.core.base.adapter.User_Work_list_Adapter;
import zw.app.core.base.custom.MyToast;
import zw.app.core.base.task.Delete_AsyncTask;
import zw.app.core.base.task.N_ReadBookDownXUtils;
import zw.app.core.base.task.UploadReadBookAsyncTask;
import zw.app.core.base.task.UserWorksAsyncTask;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookAudio;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.FavDao;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.FileTools;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.Tools;
import zw.app.core.utils.callback.Public_Callback;
import zw.app.core.utils.callback.UserWorkOnClickcallBack;

public class User_Works_Activity extends BaseActivity implements
		View.OnClickListener {

	public final String dataPath = Config.SD_DIR_PATH;
	public PullToRefreshListView listv;

	public User_Work_list_Adapter vp;

	/**
	 * Static, so it is shared by every instance of this screen. Each entry is a one-key map from
	 * an order_date to that day's books, newest first.
	 */
	public static ArrayList<HashMap<String, List<ReadBook>>> listdata = new ArrayList<HashMap<String, List<ReadBook>>>();

	protected AudioDao db_audio = null;

	public ImagesDao db_img;

	protected ReadBookDao db_book;
	TextView nodata;
	Context context;

	/**
	 * currPage is set by the pull handlers but loadGetData does not read it.
	 */
	int currPage = 1;
	int pageSize = 15;
	/**
	 * Passed to UserWorksAsyncTask. It is true on the first load and after each pull-down, and
	 * cleared after a successful fetch.
	 */
	boolean first = true;

	/**
	 * Extra SQL condition limiting rows to a user. It is built in init and appended to every book
	 * query here.
	 */
	String ks = "";

	String username = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_works_list);
		context = this;

		db_audio = new AudioDao(context);
		db_book = new ReadBookDao(context);
		db_img = new ImagesDao(context);

		initUI();
		init();

		// listdata may still hold rows from an earlier instance because it is static, but init has
		// just rebuilt it. Both branches start a network refresh when online.
		if (listdata != null && listdata.size() > 0) {
			nodata.setVisibility(View.GONE);
			listv.setVisibility(View.VISIBLE);
			if (Tools.haveInternet(context)) {
				loadGetData();
			}
		} else {
			if (Tools.haveInternet(context)) {
				loadGetData();
			}
		}
	}

	public void loadGetData() {
		// Without network or login no task is created, and the else branch still ends the pull
		// animation.
		if (Tools.haveInternet(context) && Config.userIsLogin(context)) {
			UserWorksAsyncTask asyncTask = new UserWorksAsyncTask(context,
					first, " type!=3 " + ks);
			asyncTask.setI(new Public_Callback() {

				@Override
				public void callback(String arg, String str) {

					listv.onRefreshComplete();
					
					// "1" means the task returned data. The list is rebuilt from the database
					// rather than from the response.
					if ("1".equals(str)) {

						initData();
						
						if(first){
						   first = false;	
						}
						if (listdata != null && listdata.size() > 0) {
							nodata.setVisibility(View.GONE);
							listv.setVisibility(View.VISIBLE);
						}
						
						vp.setData(listdata);
					

					} else if ("0".equals(str)) {

						Toast.makeText(context, "没有最新数据~", Toast.LENGTH_SHORT)
								.show();

					}

				}
			});
			asyncTask.getHttp();
		} else {
			// Nothing is fetched, so a pull ends here.
			listv.onRefreshComplete();
		}
	}

	public void initUI() {

		initHead(1, 0);

		top_title.setText("我的录音");

		nodata = (TextView) findViewById(R.id.nodata);
		listv = (PullToRefreshListView) findViewById(R.id.pull_refresh_grid);
		listv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				// The header's last-updated label shows the current date and time in abbreviated
				// form.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down restarts paging and marks the next fetch as a first load.
				currPage = 1;
				first = true;
				loadGetData();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				currPage++;
				loadGetData();

			}
		});
		initIndicator();
	}

	public void initData() {

		// Clears and refills the shared list in place, so the adapter that holds this same list
		// object sees the new data.
		listdata.clear();
		ReadBookDao rdb = new ReadBookDao(context);
		// The first query returns one row per distinct order_date, newest date first. It is used
		// only for its date.
		List<ReadBook> tempList = rdb.getList(" where type!=3 " + ks
				+ " and flg_4=0 group by order_date order by order_date desc ");
		if (tempList != null && tempList.size() > 0) {

			// 遍历分组的日期
			for (ReadBook rb : tempList) {
				HashMap<String, List<ReadBook>> tempMap = new HashMap<String, List<ReadBook>>();
				List<ReadBook> rlist = new ArrayList<ReadBook>();
				// A second query per date loads all of that day's books, newest order_time first.
				// With three dates this makes four queries in all.
				rlist = rdb
				.getList(" where type!=3 "+ks+" and order_date='"
						+ rb.getOrder_date()
						+ "' and flg_4=0 order by order_time desc");
				tempMap.put(rb.getOrder_date(), rlist);
			    listdata.add(tempMap);
			}

		}
		rdb.close();
	}

	public void init() {
		username = SharePreferenceTools.getStringValue(Config.login_username,
				context);
		// 获取用户登录信息
		if(!"".equals(username)){
			
			// Example: for username ab'c the filter becomes and (user='0' or user='ab''c').
			// Doubling the quote keeps the name inside the SQL literal. It has no leading space,
			// but the " type!=3 " and " where type!=3 " it follows end with one.
			ks="and (user='0' or user='"+username.replace("'", "''")+"')";
			
		}else{
			
			// With no stored username, only rows whose user is 0 are shown.
			ks = " and user=0";
			
		}
		initData();
		vp = new User_Work_list_Adapter(context, listdata, listv);
		listv.setAdapter(vp);
		vp.setI(new UserWorkOnClickcallBack() {
			DialogUtils du = new DialogUtils();

			@Override
			public void setOnClick(ReadBook temp) {
				
				// Opens a player chosen by type and passes the local _id as a string extra named
				// book_id. Other types do nothing.
				if (temp.getType() == 1) {

					Intent temp_in = new Intent(context,N_Read_Play_Activity.class);
					temp_in.putExtra("book_id", temp.get_id() + "");
					context.startActivity(temp_in);

				} else if (temp.getType() == 2) {

					Intent temp_in = new Intent(context,
							N_FreeDomRead_Play_Activity.class);
					temp_in.putExtra("book_id", temp.get_id() + "");
					context.startActivity(temp_in);

				} else if (temp.getType() == 3) {

					Intent temp_in = new Intent(context,
							Create_Book_Play_Activity.class);
					temp_in.putExtra("book_id", temp.get_id() + "");
					context.startActivity(temp_in);

				}

			}

			@Override
			public void setOnLongClick(ReadBook rb) {
			}

			@Override
			public void setUploadStatus(final ReadBook rb) {

				final UploadReadBookAsyncTask up = new UploadReadBookAsyncTask();
				DialogUtils du = new DialogUtils();
				// The score dialog's callback asks whether to cancel the running upload. It does
				// not cancel at once.
				du.score_dialog(context);
				du.setI(new Public_Callback() {

					@Override
					public void callback(String arg, String str) {

						// 回退
						back(up);

					}
				});

				// Loads the book's audio segments in their recorded order by matching clsid to the
				// book's _id.
				List<ReadBookAudio> audioList = db_audio.getList(" where clsid="
						+ rb.get_id() + " order by sort");
				up.upLoad(rb, audioList, context);
				up.setI(new Public_Callback() {

					@Override
					public void callback(String arg, String str) {
						// On error the code is looked up in MyAppCore.errMap for the message. On
						// success a list reload happens only when str is "1".
						if ("error".equals(arg)) {
							MyToast.makeImgAndTextToast(
									context,
									context.getResources().getDrawable(
											R.drawable.tips_smile),
									MyAppCore.errMap.get(str), 1000).show();

						} else {
							MyToast.makeImgAndTextToast(
									context,
									context.getResources().getDrawable(
											R.drawable.tips_smile), "上传成功", 1000)
									.show();
							// 上传成功后状态改为上传状态的录音
							if ("1".equals(str)) {

								initData();
								vp.setData(listdata);

							}
						}

						// Closes the shared dialog held in DialogUtils.dialog whatever the upload
						// result was.
						if (DialogUtils.dialog != null) {
							DialogUtils.dialog.dismiss();
						}

					}
				});
			}

			@Override
			public void setDownStatus(final ReadBook rb) {

				DialogUtils.ShowProgressDialog(context, "正在下载录音...");

				final N_ReadBookDownXUtils rbx = new N_ReadBookDownXUtils();

				// Downloading takes two steps: first the book info, then, only if that returns
				// "1", its pictures.
				rbx.downInfo(context, rb, new Public_Callback() {

					@Override
					public void callback(String arg, String str) {

						if ("error".equals(arg)) {
							Toast.makeText(context, MyAppCore.errMap.get(str),
									Toast.LENGTH_SHORT).show();
						} else {
							if (!"".equals(str) && "1".equals(str)) {

								DialogUtils.ShowProgressDialog(context,"正在下载资源...");
								rbx.downPic(context, rb,
										new Public_Callback() {

											@Override
											public void callback(String arg,
													String picstr) {

												// Any picture result other than "1" returns here,
												// with no reload or navigation.
												if ("".equals(picstr) || !"1".equals(picstr)) {

													return;

												}

												initData();

												if (vp != null) {

													vp.setData(listdata);

												} else {

													// Builds the adapter if it is missing, so the list
													// can be shown after the download.
													vp = new User_Work_list_Adapter(
															context, listdata,
															listv);

													listv.setAdapter(vp);

												}

												if (listdata != null
														&& listdata.size() > 0) {

													nodata.setVisibility(View.GONE);

												}

												MyToast.makeImgAndTextToast(
														context,
														context.getResources()
																.getDrawable(
																		R.drawable.tips_smile),
														"下载成功！", 1000).show();

												// Like a normal click, except that type 3 opens
												// N_Create_Book_Read_Activity.
												if (rb.getType() == 1) {

													Intent temp_in = new Intent(
															context,
															N_Read_Play_Activity.class);
													temp_in.putExtra("book_id",
															rb.get_id() + "");
													context.startActivity(temp_in);
												} else if (rb.getType() == 2) {

													Intent temp_in = new Intent(
															context,
															N_FreeDomRead_Play_Activity.class);
													temp_in.putExtra("book_id",
															rb.get_id() + "");
													context.startActivity(temp_in);
												} else if (rb.getType() == 3) {

													Intent temp_in = new Intent(
															context,
															N_Create_Book_Read_Activity.class);
													temp_in.putExtra("book_id",
															rb.get_id() + "");
													context.startActivity(temp_in);
												}

											}
										});

							} else {

								MyToast.makeImgAndTextToast(context, context
										.getResources().getDrawable(
												R.drawable.tips_smile),
										"下载失败,请稍候在试!", 1000).show();

							}
						}

					}

				});

			}

			@Override
			public void delBook(final ReadBook rb) {

				// A nonzero ser_id marks a book that also exists on the server. It is deleted
				// there first, and removed locally only if the server call reports "1". Books with
				// ser_id 0 are removed locally at once.
				if (rb.getSer_id() != 0) {

					DialogUtils.ShowProgressDialog(context, " 正在删除...");

					Delete_AsyncTask asyncTask = new Delete_AsyncTask(context,
							"book", rb.getSer_id() + "");
					asyncTask.setI(new Public_Callback() {

						@Override
						public void callback(String arg, String str) {

							if ("1".equals(arg)) {

								del(rb);

							}

						}
					});
					asyncTask.execute(1000);

				} else {

					del(rb);

				}

			}
		});

		listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
	}

	// 删除本地音频文件逻辑

	public void del(ReadBook temp) {
		/**
		 * 在点击的时候要删除audio,book,和fav table(book_id)
		 */
		db_audio.delete(" where clsid=" + temp.get_id());
		// Database rows go first: the audio segments, the book row and any favourites that point
		// to the book.
		db_book.delete(" where _id=" + temp.get_id());

		FavDao fd = new FavDao(context);
		fd.delete(" where book_id=" + temp.get_id());
		fd.close();

		String cateDri = "";
		String currDriId = "";
		
		// Local-only books are filed by _id under SD_SOUND_LOCAL, and server books by ser_id under
		// SD_SOUND_ONLINE. Example: _id 12 with ser_id 0 gives dataPath + SD_SOUND_LOCAL + "/" +
		// SD_SOUND_DIR + "/12/". With ser_id 58 the last part is 58 under SD_SOUND_ONLINE.
		if (temp.getSer_id() == 0) {
			cateDri = Config.SD_SOUND_LOCAL;
			currDriId = temp.get_id() + "";
		} else {
			cateDri = Config.SD_SOUND_ONLINE;
			currDriId = temp.getSer_id() + "";
		}
		String foder = dataPath + cateDri + "/" + Config.SD_SOUND_DIR
				+ "/" + currDriId + "/";

		// The folder's contents are removed first, because File.delete removes only an empty
		// directory.
		FileTools.delAllFile(foder);
		File myFilePath = new File(foder);
		if (myFilePath.exists()) {
			myFilePath.delete();
		}

		// The list is rebuilt so the deleted book no longer appears.
		initData();
		vp.setData(listdata);
		vp.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The top-left header button closes the screen.
		case R.id.top_left:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Only the three DAOs made in onCreate are closed here. Those made inside initData and del
		// are closed where they are made.
		if (db_audio != null) {
			db_audio.close();
		}
		if (db_book != null) {
			db_book.close();
		}
		if (db_img != null) {
			db_img.close();
		}

	}

	private void initIndicator() {
		// Sets the pull, refreshing and release labels on the header's loading layout.
		ILoadingLayout startLabels = listv.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("你可劲拉，拉...");
		startLabels.setRefreshingLabel("好嘞，正在刷新...");
		startLabels.setReleaseLabel("你敢放，我就敢刷新...");

		ILoadingLayout endLabels = listv.getLoadingLayoutProxy(false, false);
		endLabels.setPullLabel("你可劲拉，拉...");
		endLabels.setRefreshingLabel("好嘞，正在刷新...");
		endLabels.setReleaseLabel("你敢放，我就敢刷新...");
	}

	/**
	 * Confirmation before cancelling an upload. Confirming cancels the upload's handle and closes
	 * the shared progress dialog. Declining closes only this prompt, and the upload keeps running.
	 */
	public void back(final UploadReadBookAsyncTask up) {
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
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}
}
