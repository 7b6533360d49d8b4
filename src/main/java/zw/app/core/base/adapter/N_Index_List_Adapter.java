/*
 * Builds the index page as a list of category sections. Each row shows a class name, a "more"
 * control that opens N_BookList for that class, and a nested NoScrollGridView driven by its own
 * N_Index_Grid_Adapter. Taps on books in a nested grid are forwarded to this adapter's callback,
 * which must be set through setI. The BitmapUtils passed in is handed to every nested adapter, so
 * all sections share one image loader.
 */
package zw.app.core.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zw.snail.aibaoshuo.activity.N_BookList;
import com.zw.snail.aibaoshuo.activity.R;

import java.util.List;

import zw.app.core.base.custom.NoScrollGridView;
import zw.app.core.base.custom.NoScrollListView;
import zw.app.core.db.bean.ClassType;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.utils.callback.IndexGridOnClickcallBack;

public class N_Index_List_Adapter extends BaseAdapter {

	public IndexGridOnClickcallBack call;
	Context context;
	NoScrollListView listv;
	List<ClassType> clistdata;

	
	
	BitmapUtils bitmapUtils;

	public N_Index_List_Adapter(Context con,
			List<ClassType> clistdata, NoScrollListView gd,
			BitmapUtils bitmapUtils) {
		this.context = con;
		this.clistdata = clistdata;
		this.listv = gd;
		this.bitmapUtils = bitmapUtils;

	}

	public void setI(IndexGridOnClickcallBack call) {
		this.call = call;
	}

	@Override
	public int getCount() {
		// Returns 0 when the class list is null or empty, so the list can be attached before
		// setData.
		return clistdata != null && clistdata.size() > 0 ? clistdata.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return clistdata.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.index_list_item, null);
			vh.title = (TextView) convertView.findViewById(R.id.title_name);
			vh.titleMore = (TextView) convertView.findViewById(R.id.title_more);
			vh.gd = (NoScrollGridView) convertView.findViewById(R.id.GridView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
	
		final ClassType ct = clistdata.get(position);
		vh.title.setText(ct.getClassname());
		
		vh.titleMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, N_BookList.class);
				intent.putExtra("class_name", ct.getClassname());
				// The server id is passed as a string, and class_name carries the same name that
				// the row shows.
				intent.putExtra("class_id", ct.getSer_id() + "");
				context.startActivity(intent);
			}
		});
		
		List<ReadBook> griddata = null;
		// A new nested adapter is created on every bind, so a recycled row's grid is rebound to a
		// fresh adapter rather than reusing the old one.
		N_Index_Grid_Adapter gridAdapter = new N_Index_Grid_Adapter(context,
				griddata, vh.gd, listv,bitmapUtils);
		gridAdapter.setI(new IndexGridOnClickcallBack() {

			@Override
			public void setOnClick(ReadBook rb, String arg) {
				// This forwards the book and argument unchanged. Because call is read when the tap
				// happens, a later setI still takes effect for grids built earlier.
				call.setOnClick(rb, arg);
			}
		});

		vh.gd.setAdapter(gridAdapter);

		
		return convertView;
	}

	/**
	 * Replaces the class list and notifies, which rebinds every visible row and so rebuilds each
	 * of their nested grid adapters.
	 */
	public void setData(List<ClassType> clistdata) {
		this.clistdata = clistdata;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public TextView title;
		public TextView titleMore;
		public NoScrollGridView gd;

	}

}
