/*
 * Binds ReadBook entries to the cells of one category's grid on the index page. Each cell shows a
 * cover, a title cut to six characters, a page count and a downloaded-state icon. Cover loading
 * uses a BitmapUtils instance supplied by the caller, so every grid that receives the same
 * instance shares one loader. Tapping a cover opens a reader activity chosen by the book's type
 * when the book is downloaded; otherwise, if the device is online, the book goes to the callback
 * given through setI.
 */
package zw.app.core.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.zw.snail.aibaoshuo.activity.N_Create_Book_Read_Activity;
import com.zw.snail.aibaoshuo.activity.N_FreeDomRead_Play_Activity;
import com.zw.snail.aibaoshuo.activity.N_Read_Play_Activity;
import com.zw.snail.aibaoshuo.activity.R;

import java.util.List;

import zw.app.core.base.custom.CustomImageView;
import zw.app.core.base.custom.IndexBookPopupWindows;
import zw.app.core.base.custom.NoScrollGridView;
import zw.app.core.base.custom.NoScrollListView;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.utils.Tools;
import zw.app.core.utils.callback.IndexGridOnClickcallBack;

public class N_Index_Grid_Adapter extends BaseAdapter {

	public IndexGridOnClickcallBack call;
	IndexBookPopupWindows pop;

	public List<ReadBook> li = null;
	Context context;
	NoScrollGridView gd;
	NoScrollListView listv;
	BitmapUtils bitmapUtils;

	public N_Index_Grid_Adapter(Context con, List<ReadBook> listb,
			NoScrollGridView gd, NoScrollListView listv,BitmapUtils bitmapUtils) {
		this.context = con;
		this.li = listb;
		this.gd = gd;
		this.listv = listv;
		// The loader comes from outside and this class never configures it, so placeholder and
		// cache settings are whatever the caller set.
		this.bitmapUtils = bitmapUtils;

	}

	public void setI(IndexGridOnClickcallBack call) {
		this.call = call;
	}

	@Override
	public int getCount() {
		// A null list gives a count of 0, so the grid shows no cells until setData supplies
		// entries.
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
			convertView = inflater.inflate(R.layout.index_grid_item, null);
			vh.itemlay = (RelativeLayout) convertView
					.findViewById(R.id.book_item_id);
			vh.text_title = (TextView) convertView.findViewById(R.id.ItemText);
			vh.bookImg = (CustomImageView) convertView
					.findViewById(R.id.book_img);
			vh.readIcon = (ImageView) convertView.findViewById(R.id.read_icon);
			vh.read_count = (TextView) convertView.findViewById(R.id.read_page);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final ReadBook temp = li.get(position);
		vh.readIcon.setVisibility(View.VISIBLE);
		// Only the value 1 shows the is_down icon; any other value shows icon_read_white.
		if (temp.getIsdown() == 1) {
			vh.readIcon.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.is_down));
		} else {
			vh.readIcon.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.icon_read_white));
		}
		String t = temp.getTitle();
		// A title longer than six characters is cut to its first six; "abcdefgh" displays as
		// "abcdef".
		if (t.length() > 6) {
			t = t.substring(0, 6);
		}
		vh.text_title.setText(t);
		// The count is followed by a line break and the page character, so the view shows two
		// lines, for example "12" and "页".
		vh.read_count.setText(temp.getCount() + "\n页");
		// The listener is reset on each bind so that a recycled cell acts on the book it now
		// shows.
		vh.bookImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					if (temp.getIsdown() == 1) {
						Intent intent;
						// Type 3 opens N_Create_Book_Read_Activity, type 2 opens
						// N_FreeDomRead_Play_Activity, and every other type opens
						// N_Read_Play_Activity, each with _id as a string under book_id.
						if (temp.getType() == 3) {
							intent = new Intent(context,
									N_Create_Book_Read_Activity.class);
							intent.putExtra("book_id", temp.get_id() + "");
						} else if (temp.getType() == 2) {
							intent = new Intent(context,
									N_FreeDomRead_Play_Activity.class);
							intent.putExtra("book_id", temp.get_id() + "");
						} else {
							intent = new Intent(context,
									N_Read_Play_Activity.class);
							intent.putExtra("book_id", temp.get_id() + "");
						}
						context.startActivity(intent);
					} else {
						// The callback must already be set, because it is called without a null
						// check whenever the device is online.
						if (Tools.haveInternet(context)) {
							call.setOnClick(temp, "");
						} else {
							Toast.makeText(context, "您的网络异常,请稍候再试~",
									Toast.LENGTH_SHORT).show();
						}
					}
			}
		});

		String imgName = temp.getThumb();
		// An empty thumb sets default_bg as the image, a thumb containing "nopic" sets it as the
		// background, and anything else is passed to the shared loader as an address.
		if (!"".equals(imgName)) {
			if (imgName.indexOf("nopic") != -1) {
				vh.bookImg.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.default_bg));
			} else {
					bitmapUtils.display(vh.bookImg,
							temp.getThumb());
			}
		} else {
			vh.bookImg.setImageDrawable(context.getResources().getDrawable(
					R.drawable.default_bg));
		}
		return convertView;
	}

	/**
	 * Swaps in the new list reference and notifies so the grid redraws.
	 */
	public void setData(List<ReadBook> listb) {
		this.li = listb;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public RelativeLayout itemlay;
		public CustomImageView bookImg;
		public TextView text_title;
		public TextView read_count;
		public ImageView readIcon;

	}

}
