/*
 * Lets the user pick several photos from the device gallery in two steps: a list of image folders,
 * then a grid of one folder's photos. onCreate reads the gallery once through initDirs, and
 * showDirs or showImages then swaps the whole content view; currDir records which step is shown,
 * and back() uses it to return to the folders or close. Picks gather in selList, which survives
 * moving between folders. over() copies them into the shared Bimp collections, then either returns
 * RESULT_OK when source is "list" or opens the edit page and finishes once that page returns.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import zw.app.core.base.BaseActivity;
import zw.app.core.db.Config;
import zw.app.core.utils.create.Bimp;

/**
 * 相册选图: 先列出图片文件夹, 再进文件夹多选图片, 选好后放进 Bimp
 * source 为 "list" 时返回编辑页, 否则打开编辑页
 */
public class Create_Book_Photo_dir_Activity extends BaseActivity implements
		OnClickListener {

	Context context;
	/**
	 * Stays "" when the intent has no "source" extra; only the value "list" changes what over()
	 * does.
	 */
	String source = "";
	FinalBitmap fb;
	LayoutInflater inflater;
	/** 图片文件夹, 新的在前 */
	List<ImageBucket> dirList = new ArrayList<ImageBucket>();
	/** 当前打开的文件夹, null 为文件夹列表 */
	ImageBucket currDir = null;
	/** 本次选中的图片, 按选的顺序 */
	List<String> selList = new ArrayList<String>();
	ListView listv;
	GridView gridv;
	Button bt;
	DirAdapter dirAdapter;
	ImageAdapter imgAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if (getIntent().getStringExtra("source") != null) {
			source = getIntent().getStringExtra("source");
		}
		inflater = LayoutInflater.from(context);
		// The loading image is shown in every cell that both adapters fill through this
		// FinalBitmap until the file is decoded.
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.default_bg);
		// initDirs must run before showDirs so the folder adapter is built over a filled dirList.
		initDirs();
		showDirs();
	}

	/**
	 * 读系统图库, 按文件夹分组, 新的在前
	 */
	public void initDirs() {
		// Insertion order is kept, and rows arrive newest first, so a folder's place follows its
		// newest image and its first path (the cover) is that image.
		LinkedHashMap<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		String[] cols = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cur = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// With a null cursor dirList ends up empty and showDirs shows the "no pictures" toast.
		if (cur != null) {
			while (cur.moveToNext()) {
				String path = cur.getString(0);
				// Rows without a path are skipped, so a bucket is only created together with its
				// first path and DirAdapter can read list.get(0) for the cover.
				if (path == null || "".equals(path)) {
					continue;
				}
				String id = cur.getString(1);
				ImageBucket b = map.get(id);
				if (b == null) {
					b = new ImageBucket();
					b.name = cur.getString(2);
					// An empty name keeps the row text and the grid title from receiving null.
					if (b.name == null) {
						b.name = "";
					}
					map.put(id, b);
				}
				b.list.add(path);
			}
			cur.close();
		}
		dirList = new ArrayList<ImageBucket>(map.values());
	}

	/**
	 * 第一步: 文件夹列表
	 */
	public void showDirs() {
		// A null currDir marks the folder step; back() and ImageAdapter.getCount read it.
		currDir = null;
		// Each step replaces the content view, so the list, grid, button and header are looked up
		// again after every switch.
		setContentView(R.layout.create_book_photo_dir);
		initHead(1, 0);
		top_title.setText("选择相册");
		listv = (ListView) findViewById(R.id.listv);
		dirAdapter = new DirAdapter();
		listv.setAdapter(dirAdapter);
		listv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				showImages(dirList.get(position));
			}
		});
		if (dirList.size() <= 0) {
			Toast.makeText(context, "没有找到图片~", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 第二步: 文件夹里的图片, 多选
	 */
	public void showImages(ImageBucket b) {
		currDir = b;
		setContentView(R.layout.create_book_photo_image_grid);
		initHead(1, 0);
		top_title.setText(b.name);
		gridv = (GridView) findViewById(R.id.gridview);
		bt = (Button) findViewById(R.id.bt);
		bt.setOnClickListener(this);
		imgAdapter = new ImageAdapter();
		gridv.setAdapter(imgAdapter);
		gridv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Paths already in Bimp.map_count can be neither ticked nor unticked here.
				// Otherwise a tap toggles the path, and the cap counts both sets: with a cap of 9
				// and 7 paths in map_count, only 2 more can be ticked.
				String path = currDir.list.get(position);
				if (Bimp.map_count.containsKey(path)) {
					// 已在读本里
					return;
				}
				if (selList.contains(path)) {
					selList.remove(path);
				} else if (Bimp.map_count.size() + selList.size() < Config.Create_SELPIC_COUNT_NUM) {
					selList.add(path);
				} else {
					Toast.makeText(context,
							"最多只能选" + Config.Create_SELPIC_COUNT_NUM + "张图片",
							Toast.LENGTH_SHORT).show();
				}
				imgAdapter.notifyDataSetChanged();
				setBtText();
			}
		});
		// Picks made in other folders stay in selList, so the count is shown as soon as the grid
		// opens.
		setBtText();
	}

	/**
	 * bt exists only after showImages has run, so this is called only from the grid step.
	 */
	public void setBtText() {
		bt.setText("完成(" + selList.size() + ")");
	}

	/**
	 * 选好了: 路径放进 Bimp
	 */
	public void over() {
		if (selList.size() <= 0) {
			Toast.makeText(context, "请选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each pick goes into all four Bimp collections, mapped to itself in the two maps;
		// clearing selList afterwards keeps a later over() from adding it twice.
		for (String p : selList) {
			Bimp.map_count.put(p, p);
			Bimp.map_only.put(p, p);
			Bimp.drr.add(p);
			Bimp.imgPathList.add(p);
		}
		selList.clear();
		if ("list".equals(source)) {
			setResult(RESULT_OK);
			finish();
		} else {
			// 同拍照: 打开编辑页, 它返回时本页也关闭
			Intent intent = new Intent(context, Create_Book_Edit_List.class);
			// Request code 100 is the one onActivityResult waits for to close this page.
			startActivityForResult(intent, 100);
		}
	}

	public void back() {
		if (currDir != null) {
			showDirs();
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request 100 closes the page, whatever its resultCode.
		if (requestCode == 100) {
			// 编辑页关了, 回到制作页 (由它处理 Bimp.callPage)
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			back();
			break;
		case R.id.bt:
			over();
			break;

		default:
			break;
		}
	}

	/**
	 * 一个图片文件夹
	 */
	class ImageBucket {
		/**
		 * list holds the folder's paths newest first and is never empty once built by initDirs.
		 */
		String name = "";
		List<String> list = new ArrayList<String>();// 第一张为封面
	}

	/**
	 * 本次选的图里有没有在这个文件夹的
	 */
	boolean hasSel(ImageBucket b) {
		// Marks a folder row when any current pick lies in it; each call scans every pick against
		// the folder's list.
		for (String p : selList) {
			if (b.list.contains(p)) {
				return true;
			}
		}
		return false;
	}

	class DirAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dirList.size();
		}

		@Override
		public Object getItem(int position) {
			return dirList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DirHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.create_book_photo_dir_item, null);
				vh = new DirHolder();
				vh.image = (ImageView) convertView.findViewById(R.id.image);
				vh.isselected = (ImageView) convertView.findViewById(R.id.isselected);
				vh.name = (TextView) convertView.findViewById(R.id.name);
				vh.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(vh);
			} else {
				vh = (DirHolder) convertView.getTag();
			}
			ImageBucket b = dirList.get(position);
			vh.name.setText(b.name);
			vh.count.setText(b.list.size() + "张");
			fb.display(vh.image, b.list.get(0));
			vh.isselected.setVisibility(hasSel(b) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	class DirHolder {
		ImageView image;
		ImageView isselected;
		TextView name;
		TextView count;
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while the folder list is shown, since currDir is then null.
			return currDir == null ? 0 : currDir.list.size();
		}

		@Override
		public Object getItem(int position) {
			return currDir.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImgHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.create_book_photo_image_grid_item, null);
				vh = new ImgHolder();
				vh.image = (ImageView) convertView.findViewById(R.id.image);
				vh.isselected = (ImageView) convertView.findViewById(R.id.isselected);
				vh.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
				convertView.setTag(vh);
			} else {
				vh = (ImgHolder) convertView.getTag();
			}
			String path = currDir.list.get(position);
			fb.display(vh.image, path);
			// 已在读本里的显示"已添加", 本次选中的打勾
			vh.text.setVisibility(Bimp.map_count.containsKey(path) ? View.VISIBLE : View.GONE);
			vh.isselected.setVisibility(selList.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	class ImgHolder {
		ImageView image;
		ImageView isselected;
		TextView text;
	}

}
