/*
 * Binds ClassType entries to grid cells that show the class name and an icon. The icon is chosen
 * from a fixed drawable array by the cell's position, not by any field of the class.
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

import zw.app.core.db.bean.ClassType;

public class ClassType_Grid_Adapter extends BaseAdapter {

	/**
	 * Holds ten icons indexed by position, and the last two are the same drawable; a position of
	 * 10 or more throws ArrayIndexOutOfBoundsException in getView.
	 */
	public int[] imgp = { R.drawable.ct_kantu, R.drawable.ct_shizi,
			R.drawable.ct_baobei, R.drawable.ct_shuiqian, R.drawable.ct_gushi,
			R.drawable.ct_huiben, R.drawable.ct_guoxue, R.drawable.ct_ertong,
			R.drawable.ct_qita, R.drawable.ct_qita };
	public List<ClassType> li = null;
	Context context;

	public ClassType_Grid_Adapter(Context con, List<ClassType> listb) {
		this.context = con;
		this.li = listb;
	}

	@Override
	public int getCount() {
		// Unlike the other adapters there is no null check, so the list must be set before the
		// grid asks for its count.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.classtype_grid_item, null);
			vh.text = (TextView) convertView.findViewById(R.id.ItemText);
			vh.img = (ImageView) convertView.findViewById(R.id.ct_img);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ClassType temp = li.get(position);
		vh.text.setText(temp.getClassname());
		// Position 0 always gets ct_kantu and position 4 gets ct_gushi, whatever class sits at
		// that position.
		vh.img.setImageDrawable(context.getResources().getDrawable(
				imgp[position]));
		return convertView;
	}

	public void setData(List<ClassType> listb) {
		this.li = listb;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public TextView text;
		public ImageView img;

	}

}
