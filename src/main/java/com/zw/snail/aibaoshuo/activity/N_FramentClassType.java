/*
 * Shows the book categories stored in the local database in a grid and opens the book list for the
 * tapped one. onCreate builds the grid with an empty adapter, then init() reads the categories.
 * When the table has rows they go straight to the adapter; otherwise a progress dialog is shown
 * and N_ClassTypeAsyncTask is started, and its callback reads the table again and refills the
 * grid. Coming back from the book list closes this screen whenever Bimp.callPage is non-empty.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import zw.app.core.base.BaseActivity;
import zw.app.core.base.adapter.ClassType_Grid_Adapter;
import zw.app.core.base.task.N_ClassTypeAsyncTask;
import zw.app.core.db.bean.ClassType;
import zw.app.core.db.dao.ClassTypeDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.callback.ClassTypeCallBack;
import zw.app.core.utils.create.Bimp;

/**
 * ClassType
 */
public class N_FramentClassType extends BaseActivity implements OnClickListener {

	/**
	 * init() replaces this list rather than filling it, so the adapter must be handed the new list
	 * through setData after each load; item clicks read this field.
	 */
	public List<ClassType> griddata = new ArrayList<ClassType>();
	Context context;
	public GridView gd;
	public ClassType_Grid_Adapter mvp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classtype);
		context = this;
		initUI();
		init();
		if (griddata != null && griddata.size() > 0) {
			mvp.setData(griddata);
		} else {
			DialogUtils.ShowProgressDialog(context, "正在获取分类...");
			N_ClassTypeAsyncTask asyncTask = new N_ClassTypeAsyncTask(context,
					mvp);
			asyncTask.setI(new ClassTypeCallBack() {
				public void setRes(List<ClassType> griddatalist) {
					// The list passed to the callback is not used; the grid is refilled from the
					// same DAO query as at startup.
					init();
					mvp.setData(griddata);
				}
			});
			asyncTask.getHttp();
		}

	}

	public void initUI() {
		initHead(1, 0);
		top_title.setText("分类");
		gd = (GridView) findViewById(R.id.GridView);
		mvp = new ClassType_Grid_Adapter(context, griddata);
		gd.setAdapter(mvp);
		gd.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				ClassType ct = griddata.get(position);
				Intent in = new Intent(context, N_BookList.class);
				in.putExtra("class_name", ct.getClassname());
				// The server id is sent as a String, so 12 becomes "12".
				in.putExtra("class_id", ct.getSer_id() + "");
				startActivityForResult(in, 100);
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results of the book-list request 100 can close this screen.
		if (requestCode == 100) {
			if (!"".equals(Bimp.callPage)) {
				finish();
			}

		}

	}

	public void init() {
		ClassTypeDao cd = new ClassTypeDao(context);
		griddata = cd.getList("");
		cd.close();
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
