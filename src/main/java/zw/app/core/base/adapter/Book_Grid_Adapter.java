/*
 * Binds ReadBook entries to grid cells. Each cell shows a cover, a shortened title, an uploader
 * line, a page count and an icon that marks whether the book is downloaded. Covers are fetched
 * through a BitmapUtils instance that this adapter builds with its own cache directory and a
 * default_bg placeholder. Tapping a cover works in one of two ways: a downloaded book opens a
 * reader activity chosen by its type, while any other book is passed to the
 * IndexGridOnClickcallBack given through setI, but only when the device is online. setI must
 * therefore be called before the user can tap a book that is not downloaded.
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

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;
import com.zw.snail.aibaoshuo.activity.N_Create_Book_Read_Activity;
import com.zw.snail.aibaoshuo.activity.N_FreeDomRead_Play_Activity;
import com.zw.snail.aibaoshuo.activity.N_Read_Play_Activity;
import com.zw.snail.aibaoshuo.activity.R;

import java.util.List;

import zw.app.core.base.custom.CustomImageView;
import zw.app.core.base.custom.IndexBookPopupWindows;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.utils.Tools;
import zw.app.core.utils.callback.IndexGridOnClickcallBack;

public class Book_Grid_Adapter extends BaseAdapter {

	public IndexGridOnClickcallBack call;
	IndexBookPopupWindows pop;
	/**
	 * Cache directory for covers, built once from the Config storage constants; the trailing slash
	 * is needed because the parts are joined as plain strings.
	 */
	public final String dataPath = Config.SD_DIR_PATH
			+ Config.SD_SOUND_ONLINE + "/";

	public List<ReadBook> li = null;
	Context context;
	PullToRefreshGridView gd;
	BitmapUtils bitmapUtils;

	public Book_Grid_Adapter(Context con, List<ReadBook> listb,
			PullToRefreshGridView gd) {
		this.context = con;
		this.li = listb;
		this.gd = gd;
		// The second argument is the disk cache directory, and default_bg is shown both while a
		// cover loads and when it fails.
		this.bitmapUtils = new BitmapUtils(context, dataPath);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_bg);

	}

	public void setI(IndexGridOnClickcallBack call) {
		this.call = call;
	}

	@Override
	public int getCount() {
		// Returns 0 for a null or empty list, so the grid can be attached before data arrives
		// through setData; getItem and getView still need a non-null list.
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
		// A fresh holder is built on each call, but on a recycled view it is replaced by the one
		// stored in the view's tag.
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.book_grid_item, null);
			vh.itemlay = (RelativeLayout) convertView
					.findViewById(R.id.book_item_id);
			vh.text_title = (TextView) convertView.findViewById(R.id.ItemText);
			vh.text_user = (TextView) convertView.findViewById(R.id.user_text);
			vh.read_count = (TextView) convertView.findViewById(R.id.read_page);
			vh.bookImg = (CustomImageView) convertView
					.findViewById(R.id.book_img);
			vh.readIcon = (ImageView) convertView.findViewById(R.id.read_icon);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final ReadBook temp = li.get(position);
		vh.readIcon.setVisibility(View.VISIBLE);
		// Only the value 1 counts as downloaded and shows is_down; every other value shows
		// icon_read_white.
		if (temp.getIsdown() == 1) {
			vh.readIcon.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.is_down));
		} else {
			vh.readIcon.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.icon_read_white));
		}
		String t = temp.getTitle();
		// Titles are cut to at most six characters, so a nine-character title keeps its first six;
		// a null title throws here.
		if (t.length() > 6) {
			t = t.substring(0, 6);
		}
		vh.text_title.setText(t);
		// The three-character prefix counts toward the 11-character limit, so at most eight
		// characters of the id remain: id 123456789 shows as "上传:12345678".
		String u = "上传:" + temp.getUser_id();
		if (u.length() > 11) {
			u = u.substring(0, 11);
		}
		vh.text_user.setText(u);
		vh.read_count.setText(temp.getCount() + "\n页");

		// The listener is set again on every bind so a recycled cell acts on its current book, not
		// the one it showed before.
		vh.bookImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (temp.getIsdown() == 1) {
					Intent intent;
					// Type 3 opens N_Create_Book_Read_Activity, type 2 opens
					// N_FreeDomRead_Play_Activity, and any other type opens N_Read_Play_Activity;
					// each receives _id as a string under book_id.
					if (temp.getType() == 3) {
						intent = new Intent(context,
								N_Create_Book_Read_Activity.class);
						intent.putExtra("book_id", temp.get_id() + "");
					} else if (temp.getType() == 2) {
						intent = new Intent(context,
								N_FreeDomRead_Play_Activity.class);
						intent.putExtra("book_id", temp.get_id() + "");
					} else {
						intent = new Intent(context, N_Read_Play_Activity.class);
						intent.putExtra("book_id", temp.get_id() + "");
					}
					context.startActivity(intent);
				} else {
					// A book that is not downloaded reaches the callback, with an empty string as
					// the second argument, only when a connection exists; otherwise a short toast
					// is shown.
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

		// An empty thumb shows the default image, a thumb containing "nopic" sets default_bg as
		// the background, and any other value is loaded as an address by bitmapUtils.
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
	 * Replaces the list reference rather than copying it, then notifies so the grid rebinds its
	 * visible cells.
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
		public TextView text_user;

	}

}
