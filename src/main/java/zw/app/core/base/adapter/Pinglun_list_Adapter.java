/*
 * Binds a list of ReadBook to comment rows, showing getTitle as the comment text and getReadnum in
 * the top-right TextView; rows are reused through the ViewHolder kept in each view's tag.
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

import zw.app.core.db.bean.ReadBook;

/**
 * 播放页下的评论列表：title 为评论内容，readnum 显示在右上角
 */
public class Pinglun_list_Adapter extends BaseAdapter {

	Context context;
	/**
	 * Public and held by reference, so callers can change the rows directly.
	 */
	public List<ReadBook> li = null;

	public Pinglun_list_Adapter(Context con, List<ReadBook> listb) {
		context = con;
		li = listb;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows.
		return (li != null && li.size() > 0) ? li.size() : 0;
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
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.read_play_pinglun_list_item, null);
			vh.title = (TextView) convertView.findViewById(R.id.book_title);
			vh.num = (TextView) convertView.findViewById(R.id.right_top);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ReadBook temp = li.get(position);
		vh.title.setText(temp.getTitle());
		// Converted to a String because setText(int) would read the number as a string resource
		// id.
		vh.num.setText(String.valueOf(temp.getReadnum()));
		return convertView;
	}

	public class ViewHolder {
		/** 评论内容 */
		TextView title;
		TextView num;
	}
}
