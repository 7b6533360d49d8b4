/*
 * Grid adapter for ReadBook cells showing an image and a title. The public constructor uses
 * said_commont_grid_item, while the protected one lets a subclass pass its own layout; any layout
 * used needs the t_img and book_title views.
 */
package zw.app.core.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.R;

import java.util.List;

import zw.app.core.db.bean.ReadBook;

/**
 * 谁在说：明星格子。status 为图片的资源id，title 为名字
 */
public class Said_commont_Grid_Adapter extends BaseAdapter {

	Context context;
	public List<ReadBook> li = null;
	/**
	 * Inflated for every new cell in getView.
	 */
	private int layout;

	public Said_commont_Grid_Adapter(Context con, List<ReadBook> listb) {
		this(con, listb, R.layout.said_commont_grid_item);
	}

	protected Said_commont_Grid_Adapter(Context con, List<ReadBook> listb, int layout) {
		context = con;
		li = listb;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 cells.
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
			convertView = LayoutInflater.from(context).inflate(layout, null);
			vh.img = (ImageView) convertView.findViewById(R.id.t_img);
			vh.title = (TextView) convertView.findViewById(R.id.book_title);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ReadBook temp = li.get(position);
		// status is used as a drawable resource id here, not as a state value.
		vh.img.setImageResource(temp.getStatus());
		vh.title.setText(temp.getTitle());
		return convertView;
	}

	public class ViewHolder {
		ImageView img;
		TextView title;
	}
}
