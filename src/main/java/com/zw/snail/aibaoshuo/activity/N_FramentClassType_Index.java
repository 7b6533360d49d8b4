/*
 * Fragment form of the category grid: it reads categories from the local database and opens
 * N_BookList for a tapped category. When no categories are stored, it shows a progress dialog and
 * runs N_ClassTypeAsyncTask. When a result comes back and Bimp.callPage is non-empty, the fragment
 * does not close anything itself: it hands that value to its host activity through
 * FragmentCallback, and the host decides what to show.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import zw.app.core.base.BaseFragment;
import zw.app.core.base.adapter.ClassType_Grid_Adapter;
import zw.app.core.base.task.N_ClassTypeAsyncTask;
import zw.app.core.db.bean.ClassType;
import zw.app.core.db.dao.ClassTypeDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.callback.ClassTypeCallBack;
import zw.app.core.utils.callback.FragmentCallback;
import zw.app.core.utils.create.Bimp;

/**
 * ClassType
 */
public class N_FramentClassType_Index extends BaseFragment implements
		OnClickListener {

	public List<ClassType> griddata = new ArrayList<ClassType>();
	Context context;
	public GridView gd;
	public ClassType_Grid_Adapter mvp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.classtype_index, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// context is the host activity; it must be set before initUI and init, which both use it.
		context = getActivity();
		initUI(view);
		init();
		if (griddata != null && griddata.size() > 0) {
			mvp.setData(griddata);
		} else {
			DialogUtils.ShowProgressDialog(context, "正在获取分类...");
			N_ClassTypeAsyncTask asyncTask = new N_ClassTypeAsyncTask(context,
					mvp);
			asyncTask.setI(new ClassTypeCallBack() {
				public void setRes(List<ClassType> griddatalist) {
					// The callback ignores its list argument and rereads the table, because init()
					// replaces griddata and the adapter keeps the earlier list until setData is
					// called.
					init();
					mvp.setData(griddata);
				}
			});
			asyncTask.getHttp();
		}

	}

	public void initUI(View v) {
		gd = (GridView) v.findViewById(R.id.GridView);
		mvp = new ClassType_Grid_Adapter(context, griddata);
		gd.setAdapter(mvp);
		gd.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				ClassType ct = griddata.get(position);
				Intent in = new Intent(context, N_BookList.class);
				in.putExtra("class_name", ct.getClassname());
				in.putExtra("class_id", ct.getSer_id() + "");
				// Called on the fragment, so the result is delivered to this fragment's
				// onActivityResult.
				startActivityForResult(in, 100);
			}
		});
	}


	public void init() {
		ClassTypeDao cd = new ClassTypeDao(context);
		griddata = cd.getList("");
		cd.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
			// There is no request-code check: any result reaching this fragment is forwarded while
			// callPage is non-empty.
			if (!"".equals(Bimp.callPage)) {
				Bundle bundle = new Bundle();
				bundle.putString("currCallPage", Bimp.callPage);
				// 在这里调用回调函数
				FragmentCallback mFragmentCallback = (FragmentCallback) getActivity();
				mFragmentCallback.onFragmentCallback(
						N_FramentClassType_Index.this, 0, bundle);
			}

	
	}
}
