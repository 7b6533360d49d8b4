/*
 * Inflates one list item layout for the book-editing drag list and keeps references to its image
 * and selection-marker views. The int passed to the constructor is stored as path.
 */
package zw.app.core.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.zw.snail.aibaoshuo.activity.R;

import zw.app.core.db.Config;

public class View_CreateBookDrag extends View implements OnClickListener {

	/**
	 * Built from two Config values joined and ended with "/", once per instance.
	 */
	public final String dataPath = Config.SD_DIR_PATH
			+ Config.SD_SOUND_DIR + "/";
	
	Context context;
	int path = 0;

	ImageView img;
	ImageView sel;
	
	public View_CreateBookDrag(Context context,int path) {
		super(context);

		this.context = context;
		this.path = path;
	}
	
	/**
	 * Each call inflates a fresh item, so img and sel always point at the views of the most
	 * recently returned item.
	 */
	public View getView() {
		View newv = LayoutInflater.from(context).inflate(R.layout.create_book_edit_list_drag_item, null);
		initUI(newv);
		init();
		return newv;
	}

	public void initUI(View newv) {

		img = (ImageView) newv.findViewById(R.id.image);
		sel = (ImageView) newv.findViewById(R.id.isselected);
		
	}

	public void init() {

	}

	public void onClick(View v) {
		v.getId();
	}

}
