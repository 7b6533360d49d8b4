/*
 * Lists ReadBook entries as rows, each showing the title and a date label built from order_date. A
 * click listener on the title reacts to the row position. setData is not provided here, so the
 * list handed to the constructor stays in use.
 */
package zw.app.core.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.FreedomRead_Set_Activity;
import com.zw.snail.aibaoshuo.activity.R;

import java.util.List;

import zw.app.core.db.bean.ReadBook;

public class User_Create_list_Adapter extends BaseAdapter{
	
	Context context;
	public List<ReadBook> li = null;
	
	public User_Create_list_Adapter (Context con , List<ReadBook> listb){
		context = con;
		li = listb;
	}
	@Override
	public int getCount() {
		// The size is read directly, so the list passed in must not be null.
		return li.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater layinf = LayoutInflater.from(context);
		ViewHolder vh = new ViewHolder();
		if (convertView==null) {
			convertView = layinf.inflate(R.layout.user_create_list_item, null);
			vh.title = (TextView) convertView.findViewById(R.id.book_title);
			vh.data = (TextView) convertView.findViewById(R.id.right_top);
			
			// The holder is tagged so that recycled rows reuse their looked-up views.
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		final ReadBook temp = li.get(position);
		vh.title.setText(temp.getTitle());
		
		String d = temp.getOrder_date();
		// An order_date of 20150712 gives 07年12日: characters 4–5, then the remainder. A value
		// shorter than six characters throws.
		d = d.substring(4,6)+"年"+d.substring(6,d.length())+"日";
		vh.data.setText(d);
		
		// position is declared final in getView so that this anonymous listener can read it. The
		// branches test row 0, row 1 and every later row.
		vh.title.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                if (position==0) {
                	new Intent(context,FreedomRead_Set_Activity.class);
                }else if (position==1) {
                	new Intent(context,FreedomRead_Set_Activity.class);
                }else {
                	new Intent(context,FreedomRead_Set_Activity.class);
                }
			}
		});
		return convertView;
	} 
	public class ViewHolder {
		public TextView title;
		TextView data;
	}
}
