/*
 * Builds one category row for the index page from a ClassType. getView inflates index_list_item
 * and init fills it: the title is set and the "more" text opens N_BookList for the category. init
 * also runs a ReadBookDao list query for that category. getAdapter and getSelectedView each
 * inflate and init a fresh row as well, then return null.
 */
package zw.app.core.base.custom;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.N_BookList;
import com.zw.snail.aibaoshuo.activity.R;

import zw.app.core.db.bean.ClassType;
import zw.app.core.db.dao.ReadBookDao;

public class IndexListView extends AdapterView{
	Context context;
	ClassType ct;
	public IndexListView(Context context,ClassType ct) {
		super(context);
		this.context = context;
		this.ct = ct;
		
	}
	
	/**
	 * Each call inflates and initialises a new row view.
	 */
	public View getView(){
		View newv = LayoutInflater.from(context).inflate(R.layout.index_list_item, null);
		init(newv);
		return newv;
	}
	
	public void init(View v){
		TextView title = (TextView)v.findViewById(R.id.title_name);
		TextView title_more = (TextView)v.findViewById(R.id.title_more);
		NoScrollGridView view = (NoScrollGridView)v.findViewById(R.id.GridView);
		title.setText(ct.getClassname());
		title_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,N_BookList.class);
				intent.putExtra("class_name", ct.getClassname());
				// N_BookList receives the server id as a string, while the book query below
				// filters on the local _id.
				intent.putExtra("class_id", ct.getSer_id()+"");
				context.startActivity(intent);
			}
		});
		//查出类别对应书本
		ReadBookDao rdb = new ReadBookDao(context);
		String ks = " ";
		// Filters on classid equal to the local _id, with flg_4=0 and iscommint=1, ordered by
		// ser_id. ks is a single space and adds nothing: for _id 5 the clause reads " where
		// classid=5 and flg_4=0   and iscommint=1  order by ser_id  ".
		rdb.getList(" where classid="+ct.get_id()+" and flg_4=0 "+ks+" and iscommint=1  order by ser_id  ");
		rdb.close();
	}

	@Override
	public Adapter getAdapter() {
		View newv = LayoutInflater.from(context).inflate(R.layout.index_list_item, null);
		init(newv);
		return null;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		
	}

	@Override
	public View getSelectedView() {
		View newv = LayoutInflater.from(context).inflate(R.layout.index_list_item, null);
		init(newv);
		return null;
	}

	@Override
	public void setSelection(int position) {
		
	}

}
