/*
 * Lists the favorites stored by FavDao and opens the matching player screen when one is tapped. A
 * long press asks for confirmation, deletes that row by _id and rebinds the adapter with a fresh
 * list. Pull-to-refresh waits one second on a worker thread, rereads the table in loaddata and
 * posts message 1. The handler then rebinds the adapter and toggles the empty view. listdata is
 * replaced on each reload, never edited in place, and is shared by the click listeners, the worker
 * thread and the handler.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zw.app.core.base.BaseActivity;
import zw.app.core.base.adapter.UserFav_list_Adapter;
import zw.app.core.base.custom.dialog.DialogTips;
import zw.app.core.db.bean.Fav;
import zw.app.core.db.dao.FavDao;
import zw.app.core.utils.list.PullDownListView;
import com.zw.snail.aibaoshuo.activity.R;

/**
 * 我的收藏
 */
public class User_Fav_Activity extends BaseActivity implements View.OnClickListener,PullDownListView.OnRefreshListioner  {
	
	TextView nodata;
	public PullDownListView mPullDownView;
	public UserFav_list_Adapter vp;
	public ListView listv;
	/**
	 * Holds the rows shown by the adapter; item positions from the list are mapped onto this list,
	 * so it must match what the adapter shows.
	 */
	public List<Fav> listdata=new ArrayList<Fav>();
	
    Context context;

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_fav_list);
		
		context = this;
		
		initUI();
		
		init();
		
	}
	
	
	
	public void initUI(){
		
		initHead(1,0);
		top_title.setText("我的收藏");
		
		nodata = (TextView) findViewById(R.id.nodata);
		mPullDownView = (PullDownListView) findViewById(R.id.listv);
		listv = mPullDownView.mListView;
		// Load-more stays off here and is set off again after each refresh, which is why
		// onLoadMore is empty.
		mPullDownView.setMore(false);
	}
	
	
	public void init(){
		
		// A DAO is opened for each query and closed right after, rather than kept for the
		// activity's lifetime.
		FavDao fd = new FavDao(context);
		listdata = fd.getList("");
		fd.close();
		
		// A null or empty result shows the nodata text and hides the list entirely.
		if(listdata!=null&&listdata.size()>0){
			nodata.setVisibility(View.GONE);
			mPullDownView.setVisibility(View.VISIBLE);
		}else{
			nodata.setVisibility(View.VISIBLE);
			mPullDownView.setVisibility(View.GONE);
		}
		
		vp = new UserFav_list_Adapter(context, listdata);
		listv.setAdapter(vp);
		
		
		listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The clicked position is one past the data index, so position 1 reads
				// listdata[0].
				Fav fav = listdata.get(position-1);
				
				// Type 1 opens the listen player and type 2 the broadcast player; any other type,
				// 0 or 3 included, falls through to the creation player. The book id is sent as a
				// string extra.
				if(fav.getType()==1){
					//听书的播放页面
					Intent temp_in=new Intent(context,N_Read_Play_Activity.class);
					temp_in.putExtra("book_id", fav.getBook_id()+"");
					context.startActivity(temp_in);
				}else if(fav.getType()==2){
					//播书的播放页面
					Intent temp_in=new Intent(context,N_FreeDomRead_Play_Activity.class);
					temp_in.putExtra("book_id", fav.getBook_id()+"");
					context.startActivity(temp_in);
				}else{
					//创作播放页面
					Intent temp_in=new Intent(context,Create_Book_Play_Activity.class);
					temp_in.putExtra("book_id", fav.getBook_id()+"");
					context.startActivity(temp_in);
				}
				
			}
			
		});
		
		listv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Declared final so the dialog's confirm callback can still read the row after
				// this method returns.
				final Fav temp=listdata.get(position-1);
				
				final DialogTips dialog = new DialogTips(context, "提示", "确定要删除此作品吗?", "确定",
						true, true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						
						FavDao fd = new FavDao(context);
						// The row is deleted first and the list reread afterwards, so the adapter
						// shows the table's state after the delete.
						fd.delete(" where _id="+temp.get_id());
						
						listdata = fd.getList(" ");
						vp.setData(listdata);
						fd.close();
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
		case R.id.top_left://退出activity
			finish();
			break;
			
		}

	}
	
	
	/**
	 * Runs on the refresh worker thread: the query happens off the UI thread, and all view changes
	 * are left to the handler.
	 */
	public void loaddata() {
		FavDao fd = new FavDao(context);
		listdata = fd.getList("");
		fd.close();
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * Created during activity construction with no Looper argument, so it runs on the main thread
	 * and can touch views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				vp.setData(listdata);
			
				if(listdata!=null&&listdata.size()>0){
					nodata.setVisibility(View.GONE);
					mPullDownView.setVisibility(View.VISIBLE);
				}else{
					nodata.setVisibility(View.VISIBLE);
					mPullDownView.setVisibility(View.GONE);
				}
				
				// Ends the pull indicator started by onRefresh.
				mPullDownView.onRefreshComplete();
				mPullDownView.setMore(false);
				break;
			}
			super.handleMessage(msg);
		}
	};


	@Override
	public void onRefresh() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If the sleep is interrupted, loaddata is skipped and no message is posted.
					Thread.sleep(1000);
					loaddata();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	@Override
	public void onLoadMore() {
		
	}

}
