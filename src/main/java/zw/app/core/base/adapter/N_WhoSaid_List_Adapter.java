/*
 * Binds a list of ReadBook rows to list items that show the book's title, page count, view count
 * and like count, plus its author's avatar, nickname, sex and location. Book thumbnails load
 * through BitmapUtils with a disk cache under dataPath. Author details are read from UsersDao once
 * for each bound row. Tapping the thumbnail opens a play activity chosen by book type. Liking
 * sends a "digg" request through N_PublicTask and, when the server accepts it, raises flg_2 in the
 * local ReadBookDao and reports "1" to the callback; forwarding reports "11" with the row
 * position.
 */
package zw.app.core.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.sina.weibo.sdk.utils.MD5;
import com.zw.snail.aibaoshuo.activity.N_FreeDomRead_Play_Activity;
import com.zw.snail.aibaoshuo.activity.N_Read_Play_Activity;
import com.zw.snail.aibaoshuo.activity.R;

import java.util.List;

import org.json.JSONObject;

import zw.app.core.base.task.N_PublicTask;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.Users;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.db.dao.UsersDao;
import zw.app.core.utils.callback.Public_Callback;
import zw.app.core.utils.imgloader.ImageLoader;

/**
 * 书籍列表
 */
public class N_WhoSaid_List_Adapter extends BaseAdapter {
	Context context;
	/**
	 * The adapter reads this list directly; setData swaps it and refreshes.
	 */
	public List<ReadBook> li = null;
	private ImageLoader mImageLoader;
	BitmapUtils bitmapUtils;
	public final String dataPath = Config.SD_DIR_PATH + Config.SD_SOUND_ONLINE
			+ "/";
	public final String userPath = Config.SD_DIR_PATH + "user/face/";
	/**
	 * Must be set through setI before a like succeeds or forward is tapped, because both handlers
	 * call it without a null check.
	 */
	public Public_Callback call;

	public void setI(Public_Callback c) {
		call = c;
	}

	public N_WhoSaid_List_Adapter(Context con, List<ReadBook> listb) {
		context = con;
		li = listb;
		// Images fetched for book thumbnails are cached on disk under dataPath; h_1 shows while
		// loading and on failure.
		bitmapUtils = new BitmapUtils(context, dataPath);
		// 默认加载中,加载失败图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.h_1);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.h_1);
		// Avatars go through this shared loader (3 threads, last-in-first-out) instead of
		// BitmapUtils.
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	}

	@Override
	public int getCount() {
		// A null or empty list yields 0 rows, so getView is never reached with a null li.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.whosaid_new_list_item, null);
			vh.book_name = (TextView) convertView.findViewById(R.id.book_name);
			vh.book_page = (TextView) convertView.findViewById(R.id.book_page);
			vh.book_img = (ImageView) convertView.findViewById(R.id.book_img);
			vh.user_img = (ImageView) convertView.findViewById(R.id.user_img);
			vh.book_readnum = (TextView) convertView
					.findViewById(R.id.book_readnum);
			vh.zhuanfa = (TextView) convertView.findViewById(R.id.zhuanfa);
			vh.zan = (TextView) convertView.findViewById(R.id.zan);
			vh.nick = (TextView) convertView.findViewById(R.id.user_nick);
			vh.sex = (TextView) convertView.findViewById(R.id.user_sex);
			vh.shengshi = (TextView) convertView.findViewById(R.id.user_local);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The position indexes li directly, and the click handlers below capture this book and
		// position.
		final ReadBook book = li.get(position);
		vh.book_name.setText(book.getTitle());
		vh.book_page.setText(book.getCount() + "页");

		vh.book_readnum.setText("浏览" + book.getReadnum());

		String imgName = book.getThumb();
		// An empty thumbnail name shows the default drawable instead of starting a load.
		if (!"".equals(imgName)) {
			bitmapUtils.display(vh.book_img, book.getThumb());
		} else {
			vh.book_img.setImageDrawable(context.getResources().getDrawable(
					R.drawable.h_1));
		}
		vh.book_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 opens N_Read_Play_Activity and type 2 opens N_FreeDomRead_Play_Activity;
				// any other type ignores the tap. The id is passed as a string under "book_id".
				if (book.getType() == 1) {
					Intent intent = new Intent(context,
							N_Read_Play_Activity.class);
					intent.putExtra("book_id", book.get_id() + "");
					context.startActivity(intent);
				} else if (book.getType() == 2) {
					Intent intent = new Intent(context,
							N_FreeDomRead_Play_Activity.class);
					intent.putExtra("book_id", book.get_id() + "");
					context.startActivity(intent);
				}
			}
		});
		// 点赞执行网络请求并执行更新数据
		vh.zan.setText(book.getFlg_2() + "");
		vh.zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 执行网络请求
				N_PublicTask task = new N_PublicTask();
				// The request body names the digg API and sends the book's ser_id, quoted, as
				// contentid.
				String data = "{\"api_name\":\"digg\",\"contentid\":\""
						+ book.getSer_id() + "\"}";
				task.setOnClickNum(context, data);
				task.setI(new Public_Callback() {
					@Override
					public void callback(String arg, String str) {
						// An arg of "1" means the request went through; any other arg shows the
						// failure toast.
						if ("1".equals(arg)) {

							if (!"".endsWith(str)) {
								try {
									JSONObject json = new JSONObject(str);
									// A body that fails to parse, or has no status_code, lands in
									// the empty catch, so no toast is shown.
									int status = json.getInt("status_code");
									if (status == 1) {

										ReadBookDao rbd = new ReadBookDao(
												context);
										// The new count is the bound value plus one. For example,
										// flg_2 = 7 writes 8. The in-memory book is not changed,
										// so the label only updates once the callback owner
										// reloads the data.
										rbd.update(" set flg_2="
												+ (book.getFlg_2() + 1)
												+ " where ser_id="
												+ book.getSer_id());
										rbd.close();

										call.callback("1", "");
										Toast.makeText(context, "点赞成功~",
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
								}
							}

						} else {
							Toast.makeText(context, "点赞失败,请稍后再试~",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		vh.zhuanfa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code "11" tells the owner to forward, with the row position passed as a string.
				call.callback("11", position + "");
			}
		});
		UsersDao ud = new UsersDao(context);
		// The user id is quoted with sqlEscapeString before it is matched against ser_id. This
		// runs a database query on every bind.
		Users u = ud.getObj(" where ser_id="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(book.getUser_id())));
		ud.close();
		if (u != null) {
			String userimgName = u.getAvatar();
			if (!"".equals(userimgName)) {
				// The cache file name is the MD5 hex of the avatar URL, stored under userPath.
				mImageLoader.loadImage(userimgName,
						MD5.hexdigest(userimgName), vh.user_img, true, userPath);
			} else {
				vh.user_img.setImageDrawable(context.getResources().getDrawable(
						R.drawable.user_default_icon));
			}

			if (!"".equals(u.getNickname())) {
				vh.nick.setText(u.getNickname());
			} else {
				vh.nick.setText("未设置");
			}
			// Sex codes map 0 to 保密, 1 to 男 and 2 to 女. Any other value sets no text, so the view
			// keeps what it held before.
			if (u.getSex() == 0) {
				vh.sex.setText("保密");
			}
			if (u.getSex() == 1) {
				vh.sex.setText("男");
			}
			if (u.getSex() == 2) {
				vh.sex.setText("女");
			}
			// Location is built as str_2 + "/" + str_3. For example, "A" and "B" give "A/B", and
			// only "B" gives "/B". When both are empty, 未设置 is shown.
			String locao = "";
			if (!"".equals(u.getStr_2())) {
				locao = u.getStr_2();
			}
			if (!"".equals(u.getStr_3())) {
				locao += "/" + u.getStr_3();
			}
			if (!"".equals(locao)) {
				vh.shengshi.setText(locao);
			} else {
				vh.shengshi.setText("未设置");
			}
		} else {
			// With no matching user, text placeholders are shown; the avatar image is left as it
			// was.
			vh.nick.setText("未设置");
			vh.sex.setText("保密");
			vh.shengshi.setText("未设置");
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView book_name;
		public TextView book_page;
		public ImageView book_img;
		public ImageView user_img;
		public TextView book_readnum;
		public TextView zhuanfa;
		public TextView zan;
		public TextView nick;
		public TextView sex;
		public TextView shengshi;
	}

	public void setData(List<ReadBook> listb) {
		li = listb;
		notifyDataSetChanged();
	}
}
