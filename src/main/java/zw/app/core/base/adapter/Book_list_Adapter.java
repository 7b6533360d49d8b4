/*
 * Binds ReadBook entries to list rows that show a title, an order date rewritten from a digit
 * string, and either a download control or a play control depending on whether the book is
 * downloaded. Each tap is forwarded to the UserWorkOnClickcallBack given through setI: the title
 * and play controls call setOnClick, and the download control calls setDownStatus. setI must be
 * called before rows can be tapped.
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
import zw.app.core.utils.callback.UserWorkOnClickcallBack;

public class Book_list_Adapter extends BaseAdapter {

	public List<ReadBook> li = null;
	Context context;
	UserWorkOnClickcallBack callback;

	public void setI(UserWorkOnClickcallBack rc) {
		callback = rc;
	}

	public Book_list_Adapter(Context con, List<ReadBook> listb) {
		this.context = con;
		this.li = listb;
	}

	@Override
	public int getCount() {
		// Returns 0 for a null or empty list; the other methods assume the list is not null.
		return li != null && li.size() > 0 ? li.size() : 0;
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
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.index_list_item, null);
			vh.title = (TextView) convertView.findViewById(R.id.book_title);
			vh.down = (TextView) convertView.findViewById(R.id.book_down);
			vh.data = (TextView) convertView.findViewById(R.id.right_top);
			vh.play = (TextView) convertView.findViewById(R.id.book_btn);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final ReadBook temp = li.get(position);
		vh.title.setText(temp.getTitle());
		String d = temp.getOrder_date();

		// Keeps the characters at indexes 4 and 5 and everything from index 6 on: "20150612"
		// becomes "06年12日". A string shorter than six characters throws.
		d = d.substring(4, 6) + "年" + d.substring(6, d.length()) + "日";

		vh.data.setText(d);
		// Both controls are set on every bind, so exactly one of them is visible even when a row
		// is recycled from a book in the other state.
		if (temp.getIsdown() == 1) {
			vh.down.setVisibility(View.GONE);
			vh.play.setVisibility(View.VISIBLE);
		} else {
			vh.down.setVisibility(View.VISIBLE);
			vh.play.setVisibility(View.GONE);
		}

		// The listeners are created per bind so that each captures the row's current book; the
		// callback field is read at tap time.
		vh.play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.setOnClick(temp);
			}
		});
		vh.down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.setDownStatus(temp);
			}
		});
		vh.title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.setOnClick(temp);
			}
		});

		return convertView;
	}

	public void setData(List<ReadBook> listb) {
		this.li = listb;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public TextView title;
		TextView data, down, play;

	}

}
