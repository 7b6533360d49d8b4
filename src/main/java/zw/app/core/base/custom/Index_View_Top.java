/*
 * Banner header for the index page. getView inflates index_top_view, and init binds a
 * MainAdsGallery and builds one indicator dot per entry in imgList. Each gallery selection folds
 * the position onto imgList by modulo. It then swaps the highlighted dot drawable from the
 * previously selected index to the new one. The dots are looked up by an id equal to their
 * position, so dot ids and imgList indexes must stay aligned.
 */
package zw.app.core.base.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zw.snail.aibaoshuo.activity.R;

import java.util.ArrayList;

public class Index_View_Top extends View {
	private LinearLayout ll_focus_indicator_container = null;
	private MainAdsGallery gallery = null;
	
	private ArrayList<Drawable> imgList = new ArrayList<Drawable>();
	/**
	 * Index of the dot currently drawn as selected; it starts at 0 to match the first dot.
	 */
	private int preSelImgIndex = 0;
	Context context;
	
	public Index_View_Top(Context context) {
		super(context);
		this.context = context;
	}

	public View getView(){
		View newv = LayoutInflater.from(context).inflate(R.layout.index_top_view, null);
		init(newv);
		return newv;
	}
	
	public void init(View v){
		
	      this.ll_focus_indicator_container = (LinearLayout)v.findViewById(R.id.ll_focus_indicator_container);
	      this.gallery = (MainAdsGallery)v.findViewById(R.id.banner_gallery);
	      this.gallery.setFocusable(true);
	      this.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	      {
	        public void onItemSelected(AdapterView<?> parentView, View selectedView, int selIndex, long rowId)
	        {
	          // The modulo wraps gallery positions past the list length onto dots, e.g. with 4
	          // images, selIndex 9 maps to dot 1.
	          int i = selIndex % imgList.size();
	          // findViewById by index works only because InitFocusIndicatorContainer gives each
	          // dot an id equal to its position.
	          ImageView preSelImg = (ImageView)ll_focus_indicator_container.findViewById(preSelImgIndex);
	          preSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus));
	          ImageView curSelImg = (ImageView)ll_focus_indicator_container.findViewById(i);
	          curSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_select));
	          preSelImgIndex = i;
	        }
	        public void onNothingSelected(AdapterView<?> parentView)
	        {
	        }
	      });
	      // The image list must be filled first, because the dot count is taken from
	      // imgList.size().
	      InitImgList();
	      InitFocusIndicatorContainer();
	}

	private void InitImgList(){
	}
	
	private void InitFocusIndicatorContainer(){
	    for (int i = 0; i < imgList.size(); i++)
	    {
	      ImageView dot = new ImageView(context);
	      dot.setId(i);
	      dot.setScaleType(ImageView.ScaleType.FIT_XY);
	      // LayoutParams sizes are in pixels, so each dot is 24 by 24 px with 5 px of padding on
	      // every side.
	      dot.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
	      dot.setPadding(5, 5, 5, 5);
	      dot.setImageResource(R.drawable.ic_focus);
	      this.ll_focus_indicator_container.addView(dot);
	    }
	  }
}
