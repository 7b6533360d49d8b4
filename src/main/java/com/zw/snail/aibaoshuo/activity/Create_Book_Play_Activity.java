/*
 * Shows a saved picture book one page at a time. onCreate loads the book row and its page rows
 * from the database using the book_id extra, initUI binds the views, and init shows the first
 * page, starts the book's looping background music and fills the list adapter. The previous and
 * next buttons move currImgIndex within the page list and redraw the image and the "n/total"
 * label. onDestroy closes both DAOs and releases the player. Page files come from the local or the
 * online folder, chosen by whether the book has a server id.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

import com.sina.weibo.sdk.utils.MD5;
import com.zw.snail.aibaoshuo.activity.R;

import zw.app.core.base.BaseActivity;
import zw.app.core.base.adapter.Pinglun_list_Adapter;
import zw.app.core.base.task.N_PublicTask;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;

public class Create_Book_Play_Activity extends BaseActivity implements
			View.OnClickListener {
		
	    public final String dataPath = Config.SD_DIR_PATH;

		ImageView readBg;
		public ListView listv;
		Context context;
		TextView prePage, nextPage, readPage;
		String book_id = "";
		List<ReadBookImg> imgList;
		ReadBook readBook;
		AssetManager am;
		private ReadBookDao db_book = null;
		private ImagesDao db_img = null;
		public Pinglun_list_Adapter lvp;
		/**
		 * Zero-based index into imgList; the label shows it plus one, so index 0 of 5 pages reads
		 * 1/5.
		 */
		public int currImgIndex = 0;
		ReadBookImg rbimg;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.create_book_play);
			context = this;
			// Parsing to long and back trims and normalizes the extra, so " 007 " becomes "7"
			// before it is built into the queries below; a missing extra or a non-number throws
			// here.
			book_id = String.valueOf(Long.parseLong(getIntent().getStringExtra("book_id").trim()));
			db_book =new ReadBookDao(context);
			db_img = new ImagesDao(context);
			// Pages in their order (sort 1..n), as they were saved and uploaded.
			imgList = db_img.getList(" where clsid=" + book_id
					+ " order by sort");
			readBook = db_book.getObj(" where _id=" + book_id);
			// initUI must run before init, because init writes into readBg, readPage and listv,
			// which initUI looks up.
			initUI();
			init();
		    //增加阅读量
			if(readBook.getSer_id()!=0)
			{
				N_PublicTask ts=new N_PublicTask();
				String arg="{\"api_name\":\"hits\",\"id\":\""+readBook.getSer_id()+"\"}";
				ts.setOnClickNum(context, arg);
			}
		}

		public void initUI() {

			initHead(1,0);
			top_title.setText(readBook.getTitle());
			readBg = (ImageView) findViewById(R.id.read_bg);
			readPage = (TextView) findViewById(R.id.read_page);
			listv = (ListView) findViewById(R.id.listv);
			prePage = (TextView) findViewById(R.id.op_pre_page);
			nextPage = (TextView) findViewById(R.id.op_next_page);

			prePage.setOnClickListener(this);
			nextPage.setOnClickListener(this);
		}

		MediaPlayer mPlay_new;

		public void getSound() {
			String sound = readBook.getSound();
			if (!"".equals(sound)) {
				try {
					AssetManager am = getAssets();
					// The asset name is built from the book's sound value, so sound "2" opens
					// store/bgm/b_2.mp3; a missing asset or player error is only printed, and the
					// page shows without music.
					AssetFileDescriptor afd = am.openFd("store/bgm/b_"
							+ sound + ".mp3");
					FileDescriptor fd = afd.getFileDescriptor();
					mPlay_new = new MediaPlayer();
					mPlay_new.setVolume(0.4f, 0.4f);
					// The descriptor can cover more than this one asset, so the start offset and
					// length select its bytes.
					mPlay_new.setDataSource(fd, afd.getStartOffset(), afd.getLength());
					mPlay_new.setLooping(true);
					mPlay_new.prepare();
					mPlay_new.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 页图: 本机做的 (ser_id 0) 在 local/book/<书id>/, 上传过或下载的在 online/<imgdri>/MD5(web_path)
		 */
		String imgPath(ReadBookImg img) {
			// A ser_id of 0 picks the local folder, where pages sit by book id and file name;
			// other books use the MD5 hex of the page's web path as the file name inside the
			// page's image folder.
			if (readBook.getSer_id() == 0) {
				return dataPath + Config.SD_SOUND_LOCAL + "/" + Config.SD_BOOK_DIR + "/" + img.getClsid() + "/" + img.getPath();
			}
			return dataPath + Config.SD_SOUND_ONLINE + "/" + img.getImgdri() + "/" + MD5.hexdigest(img.getWeb_path());
		}

		public List<ReadBook> listdata = new ArrayList<ReadBook>();
		
		public  void init() {
				// This needs at least one page, since get(0) throws on an empty list; decodeFile
				// returns null for a missing file, which leaves the image view empty.
				rbimg = imgList.get(currImgIndex);
				Bitmap bm = BitmapFactory.decodeFile(imgPath(rbimg));
				readBg.setImageBitmap(bm);
				readPage.setText((currImgIndex + 1) + "/"
						+ imgList.size());
				getSound();
				for (int i = 0; i < 8; i++) {
					ReadBook m=new ReadBook();
					m.setTitle("这个作品不错，是真的不错"+i);
					m.setReadnum(3456334);
					listdata.add(m);
				}
				lvp=new Pinglun_list_Adapter(context,listdata);
				listv.setAdapter(lvp);
		 }

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left:
				finish();
				break;
			case R.id.op_pre_page:
				// The index is stepped first and then clamped; on the clamp path the break skips
				// the redraw, so the current page stays shown.
				currImgIndex -= 1;
				if (currImgIndex < 0) {
					currImgIndex = 0;
					Toast.makeText(context, "不能往前了!", Toast.LENGTH_SHORT).show();
					break;
				}
				rbimg = imgList.get(currImgIndex);
				readBg.setImageBitmap(BitmapFactory.decodeFile(imgPath(rbimg)));
				readPage.setText((currImgIndex + 1) + "/"
						+ imgList.size());
				break;
			case R.id.op_next_page:
				currImgIndex += 1;
				// With 5 pages at index 4, Next makes 5, which is clamped back to 4 and shows the
				// finished toast.
				if (currImgIndex >= imgList.size()) {
					currImgIndex = imgList.size() - 1;
					Toast.makeText(context, "读本播放完毕!", Toast.LENGTH_SHORT).show();
					break;
				}
				rbimg = imgList.get(currImgIndex);
				readBg.setImageBitmap(BitmapFactory.decodeFile(imgPath(rbimg)));
				readPage.setText((currImgIndex + 1) + "/"
						+ imgList.size());
				break;
			}
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			clear();
		}

		/**
		 * The player reference is nulled after release, so a second call skips the player.
		 */
		public void clear() {
			if (db_book != null) {
				db_book.close();
			}
			if (db_img != null) {
				db_img.close();
			}
			if (mPlay_new != null) {
				mPlay_new.stop();
				mPlay_new.release();
				mPlay_new = null;
			}
		}
	}
