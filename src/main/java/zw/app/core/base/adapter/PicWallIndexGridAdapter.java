/*
 * Shows a grid of PicWall items. Entries with isWall 0 load their imgurl through the shared
 * ImageLoader, cached under user/face with the MD5 hex of the URL as the file name. Every other
 * isWall value shows the default user icon. setDate replaces the list and refreshes the grid.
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

public class PicWallIndexGridAdapter extends BaseAdapter {
	Context context;
	public List<PicWall> li = null;
	private ImageLoader mImageLoader;
	/**
	 * Disk cache folder for loaded wall pictures.
	 */
	String dir = Config.SD_DIR_PATH + "/user/face/";

	public PicWallIndexGridAdapter(Context con, List<PicWall> listb) {
		context = con;
		li = listb;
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
			convertView = inflater.inflate(R.layout.user_picwall_index_list_item,
					null);
			vh.img = (ImageView) convertView
					.findViewById(R.id.imageView_ItemImage);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		PicWall temp = li.get(position);

		// Only isWall 0 triggers a network load; every other value gets the local default user
		// icon.
		if (temp.getIsWall() == 0) {
			// 照片墙
			String imgName = temp.getImgurl();
			// An empty URL sets nothing, so a recycled cell keeps its previous image.
			if (!"".equals(imgName)) {
				String ser_filename = imgName.substring(
						imgName.lastIndexOf("/") + 1, imgName.length());
				String path = dir + ser_filename;
				// The cache key is the MD5 hex of the full URL, stored under dir.
				mImageLoader.loadImage(imgName,
						MD5.hexdigest(imgName), vh.img, true, dir);
			} 
		} else {
			// 头像
			vh.img.setImageDrawable(context.getResources().getDrawable(
					R.drawable.user_default_icon));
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
