/*
 * Inflates the whosaid layout, looks up its four grids, and fills them with generated ReadBook
 * sample entries whose status field holds a drawable resource id used as the picture.
 * onViewCreated must store the application context and run initUI before init, because init reads
 * the grid fields and passes that context to the adapters. One griddata list is shared by both
 * adapters and all three click listeners, so a clicked position indexes into that same list.
 * Tapping a cell in the common grid opens User_Index_Activity.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import com.zw.snail.aibaoshuo.activity.R;
import zw.app.core.base.BaseFragment;
import zw.app.core.base.adapter.Said_ReadCommont_Grid_Adapter;
import zw.app.core.base.adapter.Said_commont_Grid_Adapter;
import zw.app.core.db.bean.ReadBook;

/**
 * 谁在说
 *
 */
public class FramentWhoSaid extends BaseFragment {
	public GridView gdCommon, gdNew, gdRead, gdActivity;
	Context context;
	/**
	 * Shared backing list: four 明星 entries are added first, then six 朗读 entries, so after init it
	 * holds ten.
	 */
	public List<ReadBook> griddata = new ArrayList<ReadBook>();
	public Said_commont_Grid_Adapter mvp;
	public Said_ReadCommont_Grid_Adapter rcvp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.whosaid, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = this.getActivity().getApplicationContext();
		initUI(view);
		init();
	}

	public void initUI(View view)

	{
		gdCommon = (GridView) view.findViewById(R.id.GridView_common);
		gdNew = (GridView) view.findViewById(R.id.GridView_new);
		gdRead = (GridView) view.findViewById(R.id.GridView_read);
		gdActivity = (GridView) view.findViewById(R.id.GridView_activity);
	}

	public void init() {

		// A recreated view builds the list again from empty.
		griddata.clear();
		// Picture per index: 0 gets h_1, 1 gets h_4, 2 gets h_3 and any later index h_2; this loop
		// stops after 3, so only index 3 falls to h_2.
		for (int i = 0; i < 4; i++) {
			ReadBook item = new ReadBook();
			item.setTitle("明星" + i);
			if (i == 0)
				item.setStatus(R.drawable.h_1);
			else if (i == 1)
				item.setStatus(R.drawable.h_4);

			else if (i == 2)
				item.setStatus(R.drawable.h_3);
			else
				item.setStatus(R.drawable.h_2);
			griddata.add(item);
		}
		// 装载适配器
		mvp = new Said_commont_Grid_Adapter(context, griddata);
		gdCommon.setAdapter(mvp);

		gdCommon.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ReadBook book = griddata.get(position);
				Intent temp_in = new Intent(context, User_Index_Activity.class);
				startActivity(temp_in);
			}
		});
		
		
		// gdNew is given the same adapter instance as gdCommon, so both grids are backed by the
		// same data.
		gdNew.setAdapter(mvp);

		gdNew.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ReadBook book = griddata.get(position);
			}
		});
		
		// Appends to the list already handed to mvp rather than starting a new one; here indices 3
		// to 5 all get h_2.
		for (int i = 0; i < 6; i++) {
			ReadBook item = new ReadBook();
			item.setTitle("朗读" + i);
			if (i == 0)
				item.setStatus(R.drawable.h_1);
			else if (i == 1)
				item.setStatus(R.drawable.h_4);

			else if (i == 2)
				item.setStatus(R.drawable.h_3);
			else
				item.setStatus(R.drawable.h_2);
			griddata.add(item);
		}
		// 装载适配器
		 rcvp = new Said_ReadCommont_Grid_Adapter(context,
		 griddata);
		 gdRead.setAdapter(rcvp);
		
		 gdRead.setOnItemClickListener(new OnItemClickListener() {
		 @Override
		 public void onItemClick(AdapterView<?> parent, View view,
		 int position, long id) {
		 ReadBook book = griddata.get(position);
		 }
		

		 });
		
	}

}
