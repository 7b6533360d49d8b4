/*
 * Supplies banner images to a MainAdsGallery from IndexBanner entries. Each image is cached under
 * the ads directory, with the MD5 hex digest of its address as the file name. A file already in
 * the cache is decoded directly. Otherwise, if the device is online, AsyncImageLoader fetches the
 * image, and its callback finds the current view by tag in the gallery and sets a resized bitmap.
 * An empty address shows banner_default.
 */
package zw.app.core.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sina.weibo.sdk.utils.MD5;
import com.zw.snail.aibaoshuo.activity.R;

import java.io.File;
import java.util.List;

import zw.app.core.base.custom.MainAdsGallery;
import zw.app.core.db.Config;
import zw.app.core.db.bean.IndexBanner;
import zw.app.core.utils.Tools;
import zw.app.core.utils.asynimg.AsyncImageLoader;

public class N_Index_AdsAdapter extends BaseAdapter {
	
	final String sdDri = Config.SD_DIR_PATH + "ads/";
	private Context _context;
	private AsyncImageLoader asyncImageLoader = null;
	List<IndexBanner> imgList;
	
	MainAdsGallery gallery;
	
	public N_Index_AdsAdapter(Context context, List<IndexBanner> imgList,MainAdsGallery gallery) {

		_context = context;
		this.imgList = imgList;
		asyncImageLoader = new AsyncImageLoader(_context);
		this.gallery = gallery;
	}

	@Override
	public int getCount() {
		return imgList != null && imgList.size() > 0 ? imgList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, as an Integer, rather than the banner at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(_context);
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.index_ads_item, null);
			vh.imageView = (ImageView) convertView.findViewById(R.id.images);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final IndexBanner temp = imgList.get(position);

		if (!"".equals(temp.getImageurl())) {

			// Hashing the address gives the same cache file name on every bind of the same banner,
			// and this is how the existence check below finds earlier downloads.
			final String imgName = MD5.hexdigest(temp.getImageurl());
			final String sdDri = Config.SD_DIR_PATH + "ads/";
			final String sdPath = sdDri + imgName;
			File f = new File(sdPath);

			// With no cached file and no connection, the view keeps whatever image it already had.
			if (!f.exists()) {

				if (Tools.haveInternet(_context)) {
					// tag the view with its cache path so the callback can find it again
					vh.imageView.setTag(sdPath);
					// The loader may return a bitmap at once; in that case it is resized and set
					// here, and the callback is meant for results that arrive later.
					Bitmap cachedImage = asyncImageLoader.loadDrawable(imgName,
							sdDri, temp.getImageurl(),
							new AsyncImageLoader.ImageCallback() {

								@Override
								public void imageLoaded(Bitmap bitmap,
										String imageUrl) {
									// The view is looked up by its path tag rather than through
									// the captured holder, because by the time the load finishes
									// the gallery may have given that view to another banner; if
									// no view carries this path, nothing is set.
									ImageView imageViewByTag = (ImageView) gallery.findViewWithTag(sdPath);
									if (imageViewByTag != null
											&& bitmap != null) {
										// Uses the same 500 and 100 arguments as the path that
										// receives an immediate result.
										Bitmap bmp = AsyncImageLoader
												.changeImageSize(bitmap,
														500, 100);
										imageViewByTag.setImageBitmap(bmp);
									}
								}
							});

					if (cachedImage != null) {
						Bitmap bmp = AsyncImageLoader.changeImageSize(
								cachedImage, 500, 100);
						vh.imageView.setImageBitmap(bmp);
					}
				}
				
			} else {
				// A cached file is decoded and shown as it is, without passing through
				// changeImageSize.
				Bitmap bmp = BitmapFactory.decodeFile(sdPath);
				vh.imageView.setImageBitmap(bmp);
			}
		} else {
			vh.imageView.setImageDrawable(_context.getResources().getDrawable(R.drawable.banner_default));
		}
		
		return convertView;
	}
	
	public void setData(List<IndexBanner> imgList) {
		this.imgList = imgList;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView imageView;
	}
}
