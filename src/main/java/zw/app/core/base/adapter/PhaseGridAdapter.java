/*
 * Feeds one page of a paged picture grid used while building a book, showing at most 10 slots per
 * page. pagePosition selects the page, and the static Bimp state (max, imgPathList, map_count,
 * map_count_new) supplies the count and the paths. Local images load through FinalBitmap with its
 * disk cache under dataPath. When fewer pictures exist than Bimp.max, the final slot acts as an
 * add button. Taps on pictures highlight the tapped cell and send its 1-based number and path to
 * the CreateBookImPreIcBack set through setI, which must be set before any tap.
 */
package zw.app.core.base.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.R;

import java.util.Iterator;

import net.tsz.afinal.FinalBitmap;

import zw.app.core.db.Config;
import zw.app.core.utils.callback.CreateBookImPreIcBack;
import zw.app.core.utils.create.Bimp;

public class PhaseGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Page index; the slots on this page cover global indices pagePosition*10 to
	 * pagePosition*10+9.
	 */
	private int pagePosition = 0;
	private GridView mGridView;
	String sdDri = "";
	public final String dataPath = Config.SD_TEMP_DIR + Config.SD_BOOK_DIR
			+ "/";
	private CreateBookImPreIcBack imgpre;
	FinalBitmap bitmapLoader;

	public void setI(CreateBookImPreIcBack mc) {
		this.imgpre = mc;
	}

	public PhaseGridAdapter(Context context, int pagePosition,
			GridView gridView, String sdDri) {
		this.mContext = context;
		this.pagePosition = pagePosition;
		this.mGridView = gridView;
		// The sdDri argument is ignored; the cache always goes to dataPath.
		this.sdDri = this.dataPath; // 缓存地址
		this.mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapLoader = FinalBitmap.create(mContext);
		bitmapLoader.configLoadingImage(R.drawable.default_bg); // 默认底图
		bitmapLoader.configDiskCachePath(sdDri);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (Bimp.map_count == null) {
			count = 0;
		} else {
			// Remaining slots from this page on, clamped to 0..10. For example, with max = 13,
			// page 0 gets 10, page 1 gets 3 and page 2 gets 0. The count is driven by Bimp.max,
			// and map_count is only checked for null.
			count = (Bimp.max - pagePosition * 10);
		}
		if (count > 10) {
			count = 10;
		} else if (count <= 0) {
			count = 0;
		}
		return count;
	}

	/**
	 * Posting a message with what == 1 refreshes the grid on the thread that owns this handler.
	 */
	Handler handler = new Handler() { // change view
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Global index of the slot. For example, page 1, position 2 gives 12.
		final int nowPosition = pagePosition * 10 + position;
		Log.i("nowPosition", nowPosition + "");
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(
					R.layout.create_book_edit_grid_item, null);
			holder = new ViewHolder();
			holder.g_img = (ImageView) convertView.findViewById(R.id.g_img);
			holder.line = (RelativeLayout) convertView
					.findViewById(R.id.line_lay);
			holder.g_text = (TextView) convertView.findViewById(R.id.g_text);
			convertView.setTag(holder);
		}
		// While Bimp.max counts one slot more than there are pictures, the last slot (index
		// max-1) is the add-picture button.
		if (Bimp.imgPathList.size() < Bimp.max
				&& nowPosition + 1 == Bimp.max) { // 小于最大图片数且为最后一项，是添加图片的按钮
			holder.g_img.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.icon_addpic_unfocused));
			holder.g_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imgpre.addPic();

				}
			});
			holder.line.setBackgroundDrawable(null);
			holder.g_text.setVisibility(View.GONE);
		} else {
			// On page 0, position equals nowPosition, so both branches read the same index into
			// imgPathList.
			if (pagePosition == 0) {
				String temp_path = Bimp.imgPathList.get(position);
				String rex = temp_path.substring(temp_path.indexOf("."),
						temp_path.length());
				// Each displayed path is recorded in Bimp.map_count_new, keyed and valued by
				// itself.
				Bimp.map_count_new.put(temp_path, temp_path);
				Log.i("pic", temp_path);
				// 读取本地文件
				bitmapLoader.display(holder.g_img, temp_path);
			} else {
				String temp_path = Bimp.imgPathList.get(nowPosition);
				String rex = temp_path.substring(temp_path.indexOf("."),
						temp_path.length());
				Bimp.map_count_new.put(temp_path, temp_path);
				Log.i("pic", temp_path);
				bitmapLoader.display(holder.g_img, temp_path);
			}
			// The label is 1-based. Slot 0 gets the red line and every other slot gets the grey
			// one.
			holder.g_text.setText(nowPosition + 1 + "");
			if (nowPosition == 0) {
				holder.line.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.c_b_i_line_red));
			} else {
				holder.line.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.c_b_i_line_hui));
			}
			holder.g_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Highlights first, then passes the 1-based slot number and the path to the
					// preview callback.
					updateViewPlay(nowPosition, position);
					if (pagePosition == 0) {
						imgpre.preview(nowPosition + 1,
								Bimp.imgPathList.get(position));
					} else {
						imgpre.preview(nowPosition + 1,
								Bimp.imgPathList.get(nowPosition));
					}
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView g_img;
		TextView g_text;
		RelativeLayout line;
	}

	public void resetDrr() {
		// Rebuilds imgPathList from map_count's values in the map's iteration order, discarding
		// the current list.
		Bimp.imgPathList.clear();
		Iterator<String> it = Bimp.map_count.values().iterator();
		for (; it.hasNext();) {
			Bimp.imgPathList.add(it.next());
		}
	}

	private void updateViewPlay(int nowIndex, int posion) { // 选中项高亮处理
		if (pagePosition == 0) {
			// Walks the grid's current children up to getCount(). The tapped cell gets the red
			// line and the rest get grey; pages 0, 1 and 2 compare against the in-page index, and
			// other pages change nothing.
			for (int i = 0; i < getCount(); i++) {
				View v = mGridView.getChildAt(i);
				RelativeLayout line = (RelativeLayout) v
						.findViewById(R.id.line_lay);
				if (i == nowIndex) {
					line.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.c_b_i_line_red));
				} else {
					line.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.c_b_i_line_hui));
				}
			}
		} else if (pagePosition == 1) {
			for (int i = 0; i < getCount(); i++) {

				View v = mGridView.getChildAt(i);
				RelativeLayout line = (RelativeLayout) v
						.findViewById(R.id.line_lay);
				if (i == posion) {
					line.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.c_b_i_line_red));
				} else {
					line.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.c_b_i_line_hui));
				}
			}
		} else if (pagePosition == 2) {
			for (int i = 0; i < getCount(); i++) {

				View v = mGridView.getChildAt(i);
				RelativeLayout line = (RelativeLayout) v
						.findViewById(R.id.line_lay);
				if (i == posion) {
					line.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.c_b_i_line_red));
				} else {
					line.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.c_b_i_line_hui));
				}
			}
		}
	}

	/**
	 * 取路径的最后几段，以"-"连接
	 */
	private static String getSubStr(String path, int suffix) {
		String result = "";
		String str = path;
		int lastFirst;
		// Takes the last suffix path segments. For example, "/a/b/c.jpg" with suffix 2 builds
		// "/b/c.jpg", then drops the leading slash and turns slashes into dashes, giving
		// "b-c.jpg". If there are fewer slashes than suffix, the extra passes do nothing, and no
		// slash at all returns "".
		for (int i = 0; i < suffix; i++) {
			lastFirst = str.lastIndexOf('/');
			if (lastFirst != -1) {
				result = str.substring(lastFirst) + result;
				str = str.substring(0, lastFirst);
			}
		}
		String strres = "";
		if (!"".equals(result)) {
			strres = result.substring(1).replace("/", "-");
		}
		return strres;
	}

}
