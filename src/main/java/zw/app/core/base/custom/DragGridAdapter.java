/*
 * Backs a drag-sortable grid of image paths, where each cell shows its image and a 1-based index.
 * Images load through FinalBitmap with a placeholder and a disk cache. The drag view calls
 * reorderItems to move a path and setHideItem to blank the cell being dragged. The cell count
 * comes from the constructor's list, while paths and reordering use the shared Bimp.imgPathList,
 * so the two lists must stay the same length.
 */
package zw.app.core.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.R;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import zw.app.core.db.Config;
import zw.app.core.utils.callback.DragGridBaseAdapter;
import zw.app.core.utils.create.Bimp;

public class DragGridAdapter extends BaseAdapter implements DragGridBaseAdapter {

    public final String dataPath = Config.SD_TEMP_DIR + Config.SD_BOOK_DIR + "/";
	/**
	 * -1 hides no cell.
	 */
	private int mHidePosition = -1;

	private List<String> lstDate;
	private Context context;
	private LayoutInflater mInflater;
	private FinalBitmap bitmapLoader;

	public DragGridAdapter(Context mContext, List<String> list) {

		this.context = mContext;
		lstDate = list;
		mInflater = LayoutInflater.from(context);
		bitmapLoader = FinalBitmap.create(context);
		bitmapLoader.configLoadingImage(R.drawable.default_bg);
		bitmapLoader.configDiskCachePath(dataPath);
	}

	public int getCount() {
		return lstDate.size();
	}

	public Object getItem(int position) {
		return lstDate.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view is inflated on each call and convertView is not reused, so a cell hidden
		// earlier comes back visible on its next bind.
		View view = mInflater.inflate(R.layout.create_book_edit_list_drag_item, null);
		ImageView img = (ImageView) view
				.findViewById(R.id.imageView_ItemImage);
        TextView indexText=(TextView)view.findViewById(R.id.txt_index);
		String path = Bimp.imgPathList.get(position);
		String imgName = path.substring(path.lastIndexOf("/") + 1,
				path.length());
        bitmapLoader.display(img, path);
        indexText.setText(String.valueOf(position+1));

		if (position == mHidePosition) {
			view.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		// Moves the item by adjacent swaps, shifting the items in between by one place. Example:
		// [A,B,C,D] moved from 1 to 3 swaps 1 with 2, then 2 with 3, giving [A,C,D,B], and the
		// final set writes B at 3. Equal positions leave the list unchanged.
		String temp = Bimp.imgPathList.get(oldPosition);
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				Collections.swap(Bimp.imgPathList, i, i + 1);
			}
		} else if (oldPosition > newPosition) {
			for (int i = oldPosition; i > newPosition; i--) {
				Collections.swap(Bimp.imgPathList, i, i - 1);
			}
		}
		Bimp.imgPathList.set(newPosition, temp);
	}

	/**
	 * Redraws the grid so the new hidden position takes effect.
	 */
	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

}
