/*
 * Shows a user's works in a grid with a shortened title, a cover and an upload icon that appears
 * only while ser_id is 0. Tapping the cover of a downloaded book opens a reader chosen by type;
 * tapping one that is not downloaded sends the book to the callback with "down". A long press
 * opens IndexBookPopupWindows anchored to listv. When the popup reports "up" or "del", the adapter
 * reloads that book from ReadBookDao by _id and forwards it to the callback with the same action.
 * A type 3 book uses its own cover. Other types go through setAudioImg, which prefers the cover of
 * the book named by create_book_id.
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

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.zw.snail.aibaoshuo.activity.N_Create_Book_Read_Activity;
import com.zw.snail.aibaoshuo.activity.N_FreeDomRead_Play_Activity;
import com.zw.snail.aibaoshuo.activity.N_Read_Play_Activity;
import com.zw.snail.aibaoshuo.activity.R;

import java.util.List;

import zw.app.core.base.custom.CustomImageView;
import zw.app.core.base.custom.IndexBookPopupWindows;
import zw.app.core.base.custom.NoScrollGridView;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.callback.IndexGridOnClickcallBack;
import zw.app.core.utils.callback.Public_Callback;

/**
 * 
 * @ClassName: UserWork_Grid_Adapter 
 * @Description: 用户作品的网格列表
 */
public class UserWork_Grid_Adapter extends BaseAdapter {
	
	Context context;
	public List<ReadBook> li = null;
	BitmapUtils bitmapUtils;
	public final String dataPath = Config.SD_DIR_PATH+Config.SD_SOUND_ONLINE+"/";
	IndexBookPopupWindows pop;
	public IndexGridOnClickcallBack call;
	PullToRefreshListView listv;
	NoScrollGridView gd;
	
	public UserWork_Grid_Adapter (Context con , List<ReadBook> listb , PullToRefreshListView listv , NoScrollGridView gd){
		context = con;
		li = listb;
		this.listv = listv;
		this.gd = gd;
		
		bitmapUtils = new BitmapUtils(context,dataPath);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_bg);// 设置下载的时候显示的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_bg);// 设置下载失败显示的图片
	}
	
	public void setI(IndexGridOnClickcallBack call){
		this.call = call;
	}
	@Override
	public int getCount() {
		// A null or empty list gives 0 cells.
		return (li!=null&&li.size()>0)?li.size():0;
	}
	@Override
	public Object getItem(int position) {
		return li.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is only the position in the current list.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layinf = LayoutInflater.from(context);
		ViewHolder vh = new ViewHolder();
		if (convertView==null) {
			convertView = layinf.inflate(R.layout.user_work_grid_item, null);
			vh.itemlay = (RelativeLayout) convertView.findViewById(R.id.book_item_id);
			vh.text = (TextView) convertView.findViewById(R.id.ItemText);
			vh.bookImg = (CustomImageView) convertView.findViewById(R.id.book_img);
			vh.readIcon = (ImageView) convertView.findViewById(R.id.read_icon);
			vh.upIcon = (ImageView) convertView.findViewById(R.id.up_icon);
			// The holder is tagged on the view so that recycled cells skip the lookups.
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		final ReadBook temp = li.get(position);
		
		// A nonzero ser_id hides the upload icon, and 0 shows it.
		if (temp.getSer_id()!=0) {
			vh.upIcon.setVisibility(View.GONE);
		}else {
			vh.upIcon.setVisibility(View.VISIBLE);
		}
		
		String t = temp.getTitle(); 
		// Titles are kept to their first six characters.
		if (t.length()>6) {
			t = t.substring(0,6);
		}
		vh.text.setText(t);
		
		vh.bookImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (temp.getIsdown()==1) {
					// Types 1, 2 and 3 each open their own activity with _id as book_id. A
					// downloaded book of any other type does nothing on tap.
					if (temp.getType()==1) {
		    			// 即时阅读的书
		    	    	Intent intent = new Intent(context,N_Read_Play_Activity.class);
		    	    	intent.putExtra("book_id", temp.get_id()+"");
		    	    	// 传递 读取的内容
		    	    	context.startActivity(intent);
		    		}else if (temp.getType()==2) {
		    			// 明信片制作 自由制作电子书
		    			Intent intent = new Intent(context,N_FreeDomRead_Play_Activity.class);
		    			intent.putExtra("book_id", temp.get_id()+"");
		    			context.startActivity(intent);
		    			
		    		}else if (temp.getType()==3) {
		    			// 明信片制作 自由制作电子书
		    			Intent intent = new Intent(context,N_Create_Book_Read_Activity.class);
		    			intent.putExtra("book_id", temp.get_id()+"");
		    			context.startActivity(intent);
		    		}
				}else {
					// The book is passed with action "down" and no connectivity check.
					call.setOnClick(temp, "down");
				}
			}
		});
		
		vh.bookImg.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// A new popup is built on each long press with the book's _id and ser_id as
				// strings, and it replaces pop.
				pop = new IndexBookPopupWindows(context,listv,temp.get_id()+"",temp.getSer_id()+"");
				pop.setI(new Public_Callback(){
					@Override
					public void callback(String arg, String cont) {
						// cont is used as the book _id in the query. The book is read fresh from
						// the database and the DAO is closed before the callback runs. Any arg
						// other than "up" or "del" is ignored.
						if ("up".equals(arg)) {
							
							ReadBookDao rdd = new ReadBookDao(context);
							ReadBook rb = rdd.getObj(" where _id="+cont);
							rdd.close();
							call.setOnClick(rb,"up");
							
						}else if ("del".equals(arg)) {
							
							ReadBookDao rdd = new ReadBookDao(context);
							ReadBook rb = rdd.getObj(" where _id="+cont);
							rdd.close();
							call.setOnClick(rb,"del");
						}
					}});
				// The long press is consumed, so lifting the finger does not also tap the cover.
				return true;
			}
		});
		
		// Type 3 books use their own cover; every other type goes through its parent book first.
		if (temp.getType()==3) {
			setBookImg(temp,vh.bookImg);
		}else {
			setAudioImg(temp,vh.bookImg);
		}
		return convertView;
	} 
	
	public void setData(List<ReadBook> listb){
		li = listb;
		notifyDataSetChanged();
	}
	/**
	 * With a nonzero ser_id the cover comes from the thumb URL, and an empty thumb or one
	 * containing "nopic" gets default_bg as the background. With ser_id 0 the cover is a local
	 * file: for _id 42 the path is SD_DIR_PATH + SD_SOUND_LOCAL + "/" + SD_BOOK_DIR + "/42/" +
	 * thumb_img.
	 */
	public void setBookImg(ReadBook temp,ImageView img){
		if (temp.getSer_id()!=0) {
			String serimg = temp.getThumb();
			if (!"".equals(serimg)) {
	    		if (serimg.indexOf("nopic")!=-1) {
		        	img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_bg));
		        }else {
		        	bitmapUtils.display(img,temp.getThumb());
		        }
	        }else {
	        	img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_bg));
	        }
		}else {
			String currId = temp.get_id()+"";
			String imgdir = Config.SD_SOUND_LOCAL+"/"+Config.SD_BOOK_DIR+"/"+currId+"/";
			String cuImg = temp.getThumb_img();
			bitmapUtils.display(img,Config.SD_DIR_PATH+imgdir+cuImg);
		}
	}
	/**
	 * Each bind opens a DAO, runs one query on create_book_id and closes it. A parent book that is
	 * found supplies its cover through setBookImg; otherwise this book's thumb is used with the
	 * same empty and "nopic" rules.
	 */
	public void setAudioImg(ReadBook temp,ImageView img){
		
		ReadBookDao rd2=new ReadBookDao(context);
		ReadBook bookPar = rd2.getObj(" where _id="+temp.getCreate_book_id());
		rd2.close();
		
		if (bookPar!=null) {
			
	        setBookImg(bookPar,img);
	        
		}else{
			
			String serimg = temp.getThumb();
	        if (!"".equals(serimg)) {
	        	if(serimg.indexOf("nopic")!=-1){
	        		img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_bg));
	        	}else{
	        		bitmapUtils.display(img, temp.getThumb());
	        	}
	        }else {
	        	img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_bg));
	        }
	        
		}
	}
	public class ViewHolder {
		public RelativeLayout itemlay;
		// 书名
		public TextView text;
		// 封面阅读
		public CustomImageView bookImg;
		// 用于标记 声音是否为下载完成的
		public ImageView readIcon;
		/**
		 * Upload marker, visible only while ser_id is 0.
		 */
		public ImageView upIcon;
	}
}
