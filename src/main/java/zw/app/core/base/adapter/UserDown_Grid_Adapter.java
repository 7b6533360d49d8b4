/*
 * Fills a grid with ReadBook entries. Each cell shows a cover, a shortened title, the uploader and
 * a count, plus an icon that marks whether isdown is 1. Tapping the cover of a downloaded book
 * opens one of three reading activities, chosen by the book's type. Otherwise, when the device has
 * a network connection, the tap passes the book to the callback stored by setI, so setI must be
 * called before such a tap. Covers are loaded through BitmapUtils, which shows default_bg while
 * loading and on failure. setData swaps in a new list and redraws the grid.
 */
package zw.app.core.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.utils.Tools;
import zw.app.core.utils.callback.IndexGridOnClickcallBack;

/**
 * 
 * @ClassName: UserDown_Grid_Adapter 
 * @Description: 我下载的 --< 已下载
 */
public class UserDown_Grid_Adapter extends BaseAdapter {
	
	Context context;
	public List<ReadBook> li = null;
	BitmapUtils bitmapUtils;
	/**
	 * Cache directory for downloaded cover bitmaps, handed to BitmapUtils in the constructor.
	 */
	public final String dataPath = Config.SD_DIR_PATH+Config.SD_SOUND_ONLINE+"/";
	IndexBookPopupWindows pop;
	public IndexGridOnClickcallBack call;
	GridView gd;
	
	public UserDown_Grid_Adapter (Context con , List<ReadBook> listb , GridView gd){
		context = con;
		li = listb;
		this.gd = gd;
		
		// One BitmapUtils per adapter, so every cell shares the same cache and the same default
		// images.
		bitmapUtils = new BitmapUtils(context,dataPath);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_bg);// 设置下载的时候显示的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_bg);// 设置下载失败显示的图片
	}
	
	public void setI(IndexGridOnClickcallBack call){
		this.call = call;
	}
	@Override
	public int getCount() {
		// A null or empty list both give 0, so the grid stays empty instead of failing.
		return (li!=null&&li.size()>0)?li.size():0;
	}
	@Override
	public Object getItem(int position) {
		return li.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids shift whenever setData changes the list.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layinf = LayoutInflater.from(context);
		// This new holder is thrown away when convertView is recycled, and the holder tagged on
		// that view is used instead.
		ViewHolder vh = new ViewHolder();
		if (convertView==null) {
			convertView = layinf.inflate(R.layout.book_grid_item, null);
			vh.itemlay = (RelativeLayout) convertView.findViewById(R.id.book_item_id);
			vh.text_title = (TextView) convertView.findViewById(R.id.ItemText);
			vh.text_user = (TextView) convertView.findViewById(R.id.user_text);
			vh.read_count = (TextView) convertView.findViewById(R.id.read_page);
			vh.bookImg = (CustomImageView) convertView.findViewById(R.id.book_img);
			vh.readIcon = (ImageView) convertView.findViewById(R.id.read_icon);
			
			// The tag keeps the looked-up views, so recycled cells skip findViewById.
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		final ReadBook temp = li.get(position);
		
		// Recycled cells may carry the last book's icon, so the icon is shown and reset on every
		// bind.
		vh.readIcon.setVisibility(View.VISIBLE);
		if (temp.getIsdown()==1) {
			vh.readIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.is_down));
		}else {
			vh.readIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_read_white));
		}
		
		String t = temp.getTitle(); 
		// Titles longer than six characters are cut to their first six, so a ten-character title
		// shows only six.
		if (t.length()>6) {
			t = t.substring(0,6);
		}
		vh.text_title.setText(t);
		
		String u = "上传:"+temp.getUser_id();
		// The three-character prefix counts toward the limit of 11, so at most 8 characters of the
		// user id remain: an id of 1234567890 shows as 12345678.
		if (u.length()>11) {
			u = u.substring(0,11);
		}
		vh.text_user.setText(u);
		// The count sits on the first line and the page label on a second line.
		vh.read_count.setText(temp.getCount()+"\n页");
		
		// The listener is replaced on every bind, so the captured temp is always the book now in
		// this cell.
		vh.bookImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (temp.getIsdown()==1) {
					Intent intent;
					// Type 3 and type 2 each get their own activity, and any other type opens
					// N_Read_Play_Activity. All three receive _id as the string extra book_id.
					if (temp.getType()==3) {
						intent = new Intent(context,N_Create_Book_Read_Activity.class);
						intent.putExtra("book_id", temp.get_id()+"");
					}else if (temp.getType()==2) {
						intent = new Intent(context,N_FreeDomRead_Play_Activity.class);
						intent.putExtra("book_id", temp.get_id()+"");
					}else {
						intent = new Intent(context,N_Read_Play_Activity.class);
	    	    		intent.putExtra("book_id", temp.get_id()+"");
					}
		    		// 传递 读取的内容
		    		context.startActivity(intent);
				}else {
					// A book that is not yet downloaded goes to the callback with an empty action
					// only when the network is available; otherwise a toast is shown.
					if (Tools.haveInternet(context)) {
						call.setOnClick(temp, "");
					}else {
						Toast.makeText(context, "您的网络异常,请稍候再试~", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		String imgName = temp.getThumb();
    	// An empty thumb sets default_bg directly instead of asking BitmapUtils to load a URL.
    	if (!"".equals(imgName)) {
    		bitmapUtils.display(vh.bookImg, temp.getThumb());
        }else {
        	vh.bookImg.setImageDrawable(context.getResources().getDrawable(R.drawable.default_bg));
        }
		
		return convertView;
	} 
	
	public void setData(List<ReadBook> listb){
		li = listb;
		// notifyDataSetChanged makes the grid call getCount and getView again for the new list.
		notifyDataSetChanged();
	}
	public class ViewHolder {
		public RelativeLayout itemlay;
		// 书名
		public TextView text_title;
		// 用户名称
		public TextView text_user;
		// 阅读情况
		public TextView read_count;
		// 封面阅读
		public CustomImageView bookImg;
		// 用于标记 声音是否为下载完成的
		// 图标
		public ImageView readIcon;
	}
}
