/*
 * Shows a grid of PicWall images for the personal wall. An item whose isWall is 100 shows the
 * add-picture icon. Every other item loads its imgurl through the shared ImageLoader, which caches
 * it under user/face with the MD5 hex of the URL as the file name. An empty URL falls back to
 * default_bg.
 */
package zw.app.core.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sina.weibo.sdk.utils.MD5;
import com.zw.snail.aibaoshuo.activity.R;

import java.util.List;

import zw.app.core.db.Config;
import zw.app.core.db.bean.PicWall;
import zw.app.core.utils.imgloader.ImageLoader;

/**
 * 个人中心 墙展示
 */
public class PicWallGridAdapter extends BaseAdapter {
	Context context;
	public List<PicWall> li = null;
	private ImageLoader mImageLoader;

	public PicWallGridAdapter(Context con, List<PicWall> listb) {
		context = con;
		li = listb;
		// Shared loader instance: 3 threads, last-in-first-out.
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 cells.
		if (li == null || li.size() <= 0) {
			return 0;
		}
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_picwall_list_item,
					null);
			vh.img = (ImageView) convertView
					.findViewById(R.id.imageView_ItemImage);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		PicWall temp = li.get(position);

		// isWall == 100 marks the add-picture cell, which shows the add icon and has no URL load.
		if (temp.getIsWall() == 100) {
			// 最后一个
			vh.img.setImageDrawable(context.getResources().getDrawable(
					R.drawable.icon_addpic_unfocused));
		} else {
			String imgName = temp.getImgurl();
			String dir = Config.SD_DIR_PATH + "/user/face/";
			if (!"".equals(imgName)) {
				// The cache file name is the MD5 hex of the image URL, written under dir.
				mImageLoader.loadImage(imgName, MD5.hexdigest(imgName),
						vh.img, true, dir);
			} else {
				vh.img.setImageDrawable(context.getResources().getDrawable(
						R.drawable.default_bg));
			}
		}

		return convertView;
	}

	public class ViewHolder {
		public ImageView img;
	}

	/**
	 * Replaces the backing list and refreshes the grid.
	 */
	public void setDate(List<PicWall> li) {
		this.li = li;
		notifyDataSetChanged();
	}

}
