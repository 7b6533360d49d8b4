/*
 * Shows Fav entries as list rows, each with its title and a date label built from order_date. The
 * row's download hint view is hidden. setData replaces the list and refreshes the rows.
 */
package zw.app.core.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.R;

import java.util.List;

import zw.app.core.db.bean.Fav;

public class UserFav_list_Adapter extends BaseAdapter{
	
	Context context;
	public List<Fav> li = null;
	
	public UserFav_list_Adapter (Context con , List<Fav> listb){
		context = con;
		li = listb;
	}
	@Override
	public int getCount() {
		// A null or empty list gives 0 rows.
		return (li!=null&&li.size()>0)?li.size():0;
	}
	@Override
	public Object getItem(int position) {
		return li.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layinf = LayoutInflater.from(context);
		ViewHolder vh = new ViewHolder();
		if (convertView==null) {
			convertView = layinf.inflate(R.layout.index_list_item, null);
			vh.title = (TextView) convertView.findViewById(R.id.book_title);
			vh.down = (TextView) convertView.findViewById(R.id.book_down);
			vh.data = (TextView) convertView.findViewById(R.id.right_top);
			// The holder is stored on the row so that recycled rows reuse their looked-up views.
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		Fav temp = li.get(position);
		vh.title.setText(temp.getTitle());
		
		String d = temp.getOrder_date();
		// Characters 4–5 come before 年 and the rest comes before 日, so an order_date of 20150712
		// shows 07年12日. A value shorter than six characters throws.
		d = d.substring(4,6)+"年"+d.substring(6,d.length())+"日";
		vh.data.setText(d);
		// The hint is hidden on every bind, so recycled rows never show it.
		vh.down.setVisibility(View.GONE);
		return convertView;
	} 
	
	public void setData(List<Fav> listb){
		li = listb;
		notifyDataSetChanged();
	}
	public class ViewHolder {
		public TextView title;
		/**
		 * 属于预留简易的下载提示可去掉
		 */
		TextView down;
		TextView data;
	}
}
