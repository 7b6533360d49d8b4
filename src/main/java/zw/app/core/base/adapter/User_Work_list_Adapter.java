/*
 * Shows one list row per date group, where each row holds a map from a date key to its ReadBook
 * records. The key is rendered as a dashed heading and the records fill a NoScrollGridView through
 * a fresh UserWork_Grid_Adapter. Grid actions come back as strings and are forwarded to the
 * UserWorkOnClickcallBack set through setI.
 */
package zw.app.core.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zw.snail.aibaoshuo.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zw.app.core.base.custom.NoScrollGridView;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.utils.callback.IndexGridOnClickcallBack;
import zw.app.core.utils.callback.UserWorkOnClickcallBack;

public class User_Work_list_Adapter extends BaseAdapter {

	public ArrayList<HashMap<String, List<ReadBook>>> li = null;
	Context context;
	UserWorkOnClickcallBack callback;
	PullToRefreshListView listv;

	public void setI(UserWorkOnClickcallBack rc) {
		callback = rc;
	}

	public User_Work_list_Adapter(Context con,
			ArrayList<HashMap<String, List<ReadBook>>> listb,
			PullToRefreshListView listv) {
		this.context = con;
		this.li = listb;
		this.listv = listv;
	}

	public int getCount() {
		return li != null && li.size() > 0 ? li.size()
				: 0;
	}

	public Object getItem(int position) {
		return li.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder vh = new ViewHolder();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_works_list_item, null);
			vh.title = (TextView) convertView.findViewById(R.id.title_name);
			vh.titleMore = (TextView) convertView.findViewById(R.id.title_more);
			vh.gd = (NoScrollGridView) convertView.findViewById(R.id.GridView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The "more" label is hidden on every bind.
		vh.titleMore.setVisibility(View.GONE);

		String ordata = null;
		List<ReadBook> griddata = null;
		HashMap<String, List<ReadBook>> tempMap = li.get(position);
		// Each pass overwrites the previous one, so a map with several entries shows only the last
		// in the map's iteration order. An empty map leaves ordata null, and the substring below
		// then throws.
		for (Map.Entry<String, List<ReadBook>> entry : tempMap.entrySet()) {
			ordata = entry.getKey();
			griddata = entry.getValue();
		}
		// The key needs at least eight characters; for example "abcdefgh" becomes "abcd-ef-gh".
		ordata = ordata.substring(0, 4) + "-" + ordata.substring(4, 6) + "-"
				+ ordata.substring(6, 8);
		vh.title.setText(ordata);

		// A new grid adapter is built on every bind and is given the outer list view and this
		// row's grid.
		final UserWork_Grid_Adapter mvp = new UserWork_Grid_Adapter(context,
				griddata, listv, vh.gd);
		mvp.setI(new IndexGridOnClickcallBack() {

			@Override
			public void setOnClick(ReadBook rb, String arg) {
				// Any action string other than these three is ignored.
				if ("down".equals(arg)) {
					callback.setDownStatus(rb);
				} else if ("up".equals(arg)) {
					callback.setUploadStatus(rb);
				} else if ("del".equals(arg)) {
					callback.delBook(rb);
				}
			}
		});
		vh.gd.setAdapter(mvp);

		return convertView;
	}

	public class ViewHolder {
		public TextView title;
		public TextView titleMore;
		public NoScrollGridView gd;
	}

	/**
	 * Unlike a bare assignment, this refreshes the list at once.
	 */
	public void setData(ArrayList<HashMap<String, List<ReadBook>>> listb) {
		li = listb;
		notifyDataSetChanged();
	}
}
