/*
 * Shows a grid of downloaded books: local rows with type=3, flg_4=0 and isdown=1 whose user is
 * neither '0' nor the logged-in name. onCreate builds the filter `ks`, initUI finds the views, and
 * init loads the rows and wires the grid taps. A tap opens a player chosen by book type; a long
 * press asks to delete the book. After a delete or a refresh, loaddata re-queries and posts
 * message 1 to `handler`, which rebinds the adapter and shows or hides the empty-state text.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.R;

import java.util.ArrayList;
import java.util.List;

import zw.app.core.base.BaseActivity;
import zw.app.core.base.adapter.UserDown_Grid_Adapter;
import zw.app.core.base.custom.dialog.DialogTips;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.list.PullDownListView;

/**
 * @description 我下载的
 */
public class User_Down_Activity extends BaseActivity implements
		View.OnClickListener, PullDownListView.OnRefreshListioner{

	/**
	 * A SQL fragment appended after " where type=3 and flg_4=0 "; it excludes the current user's
	 * and user '0' rows and keeps only downloaded ones.
	 */
	String ks = "";// 查询时的条件
	String username = "";// 登录用户的用户名

	Context context; 

	public GridView listv;
	public UserDown_Grid_Adapter vp;

	/**
	 * Each query replaces this list rather than changing it, so the adapter must be given the new
	 * list through setData.
	 */
	public List<ReadBook> listdata = new ArrayList<ReadBook>();

	TextView nodata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_down_list);
		context = this;
		//用户身份过滤
		username = SharePreferenceTools.getStringValue(Config.login_username,
				context);
		if (!"".equals(username)) {
			// With username abc, the filter becomes "and (user!='0' and user!='abc') and
			// isdown=1".
			ks = "and (user!='0' and user!=" + DatabaseUtils.sqlEscapeString(username) + ") and isdown=1";
		} else {
			ks = " and user!=0  and isdown=1";
		}

		initUI();
		init();

	}

	public void initUI() {
		initHead(1, 0);
		top_title.setText("下载中心");

		nodata = (TextView) findViewById(R.id.nodata); 
		listv = (GridView) findViewById(R.id.GridView); 

	}

	public void init() {

		ReadBookDao rd = new ReadBookDao(context);
		// Downloaded picture books are type=3 rows.
		listdata = rd.getList(" where type=3 and flg_4=0 "+ks);
		rd.close();
		if (listdata != null && listdata.size() > 0) {
			nodata.setVisibility(View.GONE);				
		} else {
			nodata.setVisibility(View.VISIBLE);					
		}

		vp = new UserDown_Grid_Adapter(context, listdata, listv);
		listv.setAdapter(vp);

		listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				ReadBook temp = listdata.get(position);
				// Type 1 and 2 open the read players. Type 3 opens Create_Book_Play_Activity, a
				// different screen from the one the created-books list uses for type 3.
				if(temp.getType()==1){
					Intent temp_in = new Intent(
							context,
							N_Read_Play_Activity.class);
					temp_in.putExtra("book_id",
							temp.get_id() + "");
					context.startActivity(temp_in);
				}else if(temp.getType()==2){
					Intent temp_in = new Intent(
							context,
							N_FreeDomRead_Play_Activity.class);
					temp_in.putExtra("book_id",
							temp.get_id() + "");
					context.startActivity(temp_in);
				}else if(temp.getType()==3){
					Intent temp_in = new Intent(
							context,
							Create_Book_Play_Activity.class);
					temp_in.putExtra("book_id",
							temp.get_id() + "");
					context.startActivity(temp_in);
				}

			}

		}); 
		listv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped book is captured before the dialog opens, so the delete acts on the
				// item that was pressed.
				final ReadBook temprb = listdata.get(position); 
				final DialogTips dialog = new DialogTips(context, "提示", "确定要删除吗?",
						"确定", true, true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						ReadBookDao rdb=new ReadBookDao(context);
						ImagesDao ido=new ImagesDao(context);
						// The book row and its images (clsid = book _id) are deleted together,
						// each through its own short-lived DAO; then the grid is reloaded.
						rdb.delete(" where _id="+temprb.get_id());
						ido.delete(" where clsid="+temprb.get_id());
						rdb.close();
						ido.close();
						loaddata();
					}
				});
				dialog.show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		}
	}

	/**
	 * Paging is not used; every load reads the whole filtered set.
	 */
	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onRefresh() {
		// The query runs on a new thread; the views are only touched later through `handler`.
		new Thread(new Runnable() {
			@Override
			public void run() {
					loaddata();
			}
		}).start();	
	}
	
	public void loaddata(){
		
		ReadBookDao rd = new ReadBookDao(context);
		listdata = rd.getList(" where type=3 and flg_4=0 "+ks);
		rd.close();
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may update
	 * views. Only `what` == 1 is acted on.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The grid stays visible here; only the empty-state text is shown or hidden.
				vp.setData(listdata);
				if (listdata != null && listdata.size() > 0) {
					nodata.setVisibility(View.GONE);				
				} else {
					nodata.setVisibility(View.VISIBLE);					
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
}
