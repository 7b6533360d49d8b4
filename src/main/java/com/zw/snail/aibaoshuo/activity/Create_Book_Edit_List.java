/*
 * Lets the user review and edit the pictures of a book before ordering them: a preview pane shows
 * one picture, and a ViewPager of ten-cell grid pages lists them all, with one dot per page. The
 * picture list and its counters are static fields of Bimp, and the ordering screen reads the same
 * list. Any step that recounts pictures runs on a background thread under a progress dialog. It
 * then sends message 1 (first build) or 2 (rebuild) to the handler, which redraws the pages on the
 * main thread. New pictures come from the local picker or from the camera plus a square crop, and
 * the rotate button swaps in a turned copy. When a later screen sets Bimp.isFinish, this screen
 * closes too.
 */
package com.zw.snail.aibaoshuo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import zw.app.core.base.BaseActivity;
import zw.app.core.base.adapter.PhaseGridAdapter;
import zw.app.core.base.adapter.PhasePageAdapter;
import zw.app.core.db.Config;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.FileTools;
import zw.app.core.utils.ImageUtils;
import zw.app.core.utils.callback.CreateBookImPreIcBack;
import zw.app.core.utils.create.Bimp;
import zw.app.core.utils.create.FileUtils;
import com.zw.snail.aibaoshuo.activity.R;

/**
 * 读本编辑列表
 */
public class Create_Book_Edit_List extends BaseActivity implements
		View.OnClickListener {

	Context context;
	Button btnOrder, btnNext, xuanzhuan;
	/**
	 * Shared with FinalBitmap as its disk cache folder; onCreate empties it on every new entry (not
	 * when the screen is made anew), so nothing cached there outlives one editing session.
	 */
	public final String dataPath = Config.SD_TEMP_DIR + Config.SD_BOOK_DIR
	+ "/";
	private static final int REQUEST_CODE_TAKE_PHOTO = 0;
	private static final int REQUEST_CODE_CLIP_PHOTO = 1;
	/**
	 * These two share the values 0 and 1 with the take-photo and crop codes, so in
	 * onActivityResult the case for 0 handles the camera result and the case for 1 handles the
	 * crop result.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;

	/**
	 * The camera and the crop both write to this file, so it has to stay set between takePhoto and
	 * both results; the saved instance state keeps it when the screen is made anew meanwhile.
	 */
	private File mOutputFile;
	
	ImageView preview;
	TextView numInfo;
	private FinalBitmap fb;
	/* 添加图片的选项 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * The camera writes each new photo here under a millisecond-stamped name, and the crop later
	 * overwrites that same file.
	 */
	String sdPath = Environment.getExternalStorageDirectory()
	.getAbsolutePath() + "/DCIM/aibaoshuo/";
	/**
	 * Holds only the file name of the latest photo, not its folder.
	 */
	String currImgPaht = "";
	
	/**
	 * Zero-based index into Bimp.imgPathList of the picture in the preview. It starts at 0,
	 * matching the first picture shown by message 1, and the rotate and preview actions read it.
	 */
	int currSelImgIndex = 0;
	
	private LinearLayout ll_focus_indicator_container = null;
	/**
	 * Page whose dot is drawn as selected; it starts at 0.
	 */
	private int preSelImgIndex = 0;
	int pageCount = 0;
	/**
	 * One GridView per page, in page order, so a picture's index divided by 10 gives the grid that
	 * holds it.
	 */
	private List<GridView> mGridViewAdapters = new ArrayList<GridView>();
	private List<View> mAllViews = new ArrayList<View>();

	private ViewPager mViewPager;
	private PhasePageAdapter myViewPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_book_edit_list);
		context = this;
		if (savedInstanceState != null) {
			mOutputFile = (File) savedInstanceState.getSerializable("mOutputFile");
		}
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.default_bg);
		// The cache path is set before the folder is emptied and recreated, so the loader writes
		// into a folder that exists. A screen made anew keeps it: rotated pictures are kept there.
		fb.configDiskCachePath(dataPath);
		if (savedInstanceState == null) {
			FileTools.delAllFile(dataPath);
		}
		File fdr=new File(dataPath);
		if(!fdr.exists()){
			fdr.mkdirs();
		}
		initUI();
		// This dialog is dismissed by handler message 1, which the thread sends once init has
		// finished.
		DialogUtils.ShowProgressDialog(context, "正在处理读本...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				init();
				handler.sendEmptyMessage(1);
			}

		}).start();
	}

	public void initUI() {
		initHead(1, 0);
		top_title.setText("编辑读本内容");
		top_right.setText("排序");
		preview = (ImageView) findViewById(R.id.img_preview);
		numInfo = (TextView) findViewById(R.id.text_numinfo);
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		xuanzhuan = (Button) findViewById(R.id.xuanzhuan);
		btnOrder = (Button) findViewById(R.id.btn_order);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnOrder.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		xuanzhuan.setOnClickListener(this);
		preview.setOnClickListener(this);
	}

	/**
	 * Sets Bimp.max to the number of pictures in map_count, plus one while that is below
	 * Config.Create_SELPIC_COUNT_NUM, and empties drr. For example, 12 pictures under the limit
	 * give max 13, which setView turns into 2 pages.
	 */
	public void init() {
		if(Bimp.drr != null&&Bimp.drr.size() > 0){
			for (String filePath : Bimp.drr) {
				if(Bimp.max != Bimp.drr.size()){
					try {
						String obj = Bimp.drr.get(Bimp.max);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					break;
				}
			}
		}
		Bimp.max = Bimp.map_count.size();
		Bimp.drr.clear();
		if(Bimp.max < Config.Create_SELPIC_COUNT_NUM){
			Bimp.max ++;
		}
		mViewPager = (ViewPager)findViewById(R.id.gd_viewpager);
	}
	
	/**
	 * Builds one page per ten cells of Bimp.max, rounded up: max 23 gives (23+9)/10 = 3 pages, max
	 * 10 gives 1 page, and max 0 gives none. It appends to mGridViewAdapters and mAllViews, so a
	 * rebuild must clear them first, as message 2 does.
	 */
	public void setView() {
		pageCount = (Bimp.max + 10 - 1) / 10;
		LayoutInflater inflater = LayoutInflater.from(this);
		for(int i = 0; i < pageCount; i++) {
			View mView = inflater.inflate(R.layout.create_book_edit_page_item, null);
			GridView mGridView = (GridView) mView.findViewById(R.id.langsi_popup_gridview);
			// Each adapter gets its page index i and the temp folder, and it reports taps back
			// through the callback set below.
			PhaseGridAdapter adapter = new PhaseGridAdapter(context, i, mGridView, dataPath);
			mGridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			adapter.setI(new CreateBookImPreIcBack() {
				@Override
				public void preview(int num, String imgurl) {
					// num is one-based, as the count text shows, so subtracting one gives the
					// index into imgPathList.
					currSelImgIndex = num-1;
					fb.display(preview, imgurl);
					numInfo.setText("共"+Bimp.imgPathList.size()+"张图片,当前第"+num+"张");
				}

				@Override
				public void addPic() {
					showDialog();
				}
			});
			mGridViewAdapters.add(mGridView);
			mAllViews.add(mView);
		}
	}
	
	/**
	 * Removes any earlier dots first, so a rebuild never doubles them. Each new dot's id is its
	 * page index, so the handler and the page listener can find a page's dot with findViewById.
	 */
	private void InitFocusIndicatorContainer(int page){
        ll_focus_indicator_container.removeAllViews();
        for(int i = 0; i < page; i++){
            ImageView dot = new ImageView(context);
            dot.setId(i);
            
            dot.setScaleType(ImageView.ScaleType.FIT_XY);
            
            dot.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
            dot.setPadding(5, 5, 5, 5);
            dot.setImageResource(R.drawable.ic_focus);
            ll_focus_indicator_container.addView(dot);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.top_left:
			back();
			break;
		case R.id.img_preview:{
			// The index is passed as a string, and the return under request 1000 rebuilds the
			// pages through message 2.
			Intent in = new Intent(context,Create_Book_Edit_List_PriviewActivity.class);
			in.putExtra("currIndex", currSelImgIndex+"");
			startActivityForResult(in, 1000);
			}
			break;
		case R.id.xuanzhuan:
			// The cached copies kept under the selected path are dropped and the picture is
			// displayed again before its bitmap is read from the disk cache.
			fb.clearCache(Bimp.imgPathList.get(currSelImgIndex));
			fb.clearDiskCache(Bimp.imgPathList.get(currSelImgIndex));
			fb.clearMemoryCache(Bimp.imgPathList.get(currSelImgIndex));
			fb.display(preview, Bimp.imgPathList.get(currSelImgIndex));
			
			String currpath = Bimp.imgPathList.get(currSelImgIndex);
			Bitmap currBitmap = fb.getBitmapFromDiskCache(currpath);
			// 转好的图存进临时目录, 读本里换成它 (原图不动), 再刷新这一页的格子
			String newpath = dataPath + System.currentTimeMillis() + ".jpg";
			// The name argument is what follows dataPath, so dataPath + "<millis>.jpg" is saved as
			// "<millis>.jpg" inside dataPath.
			FileUtils.saveBitmap(ImageUtils.postRotateBitamp(currBitmap, 90), dataPath, newpath.substring(dataPath.length()));
			// map_count is keyed by path, so the old key is dropped and the new path is added
			// under itself; its size, and so the picture count, stays the same.
			Bimp.map_count.remove(currpath);
			Bimp.map_count.put(newpath, newpath);
			Bimp.imgPathList.set(currSelImgIndex, newpath);
			fb.display(preview, newpath);
			// Only the page holding the picture is redrawn: index 13 sits on page 13 / 10 = 1.
			mGridViewAdapters.get(currSelImgIndex / 10).invalidateViews();
			break;
		case R.id.btn_order:
			// Both buttons open the ordering screen under request 100, so they behave the same.
			Intent intent=new Intent(context,Create_Book_Edit_List_Drag.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.btn_next:
			Intent intent2=new Intent(context,Create_Book_Edit_List_Drag.class);
			startActivityForResult(intent2, 100);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			onTakePhotoFinished(resultCode, data);
			break;
		case CAMERA_REQUEST_CODE:
			onClipPhotoFinished(resultCode, data);
			break;
		// 11 is the local picker opened from showDialog. Once it returns, the count is rebuilt
		// from map_count off the main thread and message 2 redraws the pages.
		case 11:
			DialogUtils.ShowProgressDialog(context, "正在处理读本...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bimp.max--;
					if(Bimp.drr != null&&Bimp.drr.size() > 0){
						int temp_index = 0;
						for (String filePath : Bimp.drr) {
							if(temp_index != Bimp.drr.size()){
								try {
									String obj = Bimp.drr.get(temp_index);
								} catch (Exception e) {
									e.printStackTrace();
								}
								temp_index++;
							}else{
								break;
							}
						}
					}
					// Same count rule as init: 9 pictures under the limit give max 10, which makes
					// one page.
					Bimp.max = Bimp.map_count.size();
					if(Bimp.max < Config.Create_SELPIC_COUNT_NUM){
						Bimp.max ++;
					}
					handler.sendEmptyMessage(2);
				}
			}).start();
			break;
		case 100:
			// The ordering screen has returned; if a later step set Bimp.isFinish, this screen
			// closes as well.
			if(Bimp.isFinish){
				finish();
			}
			break;
		case 1000: {
			handler.sendEmptyMessage(2);
			break;
		}
		default:
			break;
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mOutputFile", mOutputFile);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The handler is created on the main thread with the activity, so its messages run there.
	 * Background work sends 1 after the first count and 2 after any change to the list.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 needs imgPathList to hold at least one path; the first path fills the
				// preview, matching currSelImgIndex 0.
				String imgPath = Bimp.imgPathList.get(0);

				fb.display(preview, imgPath);
				setView();
				myViewPagerAdapter = new PhasePageAdapter(context, mAllViews, mViewPager);
				mViewPager.setAdapter(myViewPagerAdapter);
				myViewPagerAdapter.notifyDataSetChanged();
				InitFocusIndicatorContainer(pageCount);
				ImageView curSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
				curSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_select));
				mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int position) {
						// Moves the selected look from the old page's dot to the new page's dot
						// and remembers the new page.
						ImageView preSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
						preSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus));
						ImageView curSelImg = (ImageView) ll_focus_indicator_container.findViewById(position);
						curSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_select));
						preSelImgIndex = position;
					}
					
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}
					
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
				// 跳到最后一页 (新加的图和添加格子在那里)
				if(pageCount > 1) {
					mViewPager.setCurrentItem(pageCount - 1);
				}
				DialogUtils.centelProgressdialog();
				break;
			case 2:
				// The old views are removed and both lists cleared before setView appends fresh
				// pages; otherwise mGridViewAdapters.get(page) would return a grid from the
				// previous build.
				myViewPagerAdapter.removeAll();
				mGridViewAdapters.clear();
				mAllViews.clear();
				setView();
				myViewPagerAdapter = new PhasePageAdapter(context, mAllViews, mViewPager);
				mViewPager.setAdapter(myViewPagerAdapter);
				myViewPagerAdapter.notifyDataSetChanged();
				InitFocusIndicatorContainer(pageCount);
				// 跳到最后一页 (新加的图和添加格子在那里)
				if(pageCount > 1) {
					mViewPager.setCurrentItem(pageCount - 1);
				}
				DialogUtils.centelProgressdialog();
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * drr is emptied before either choice, so it holds only the paths added by that choice.
	 */
	private void showDialog() {
		new AlertDialog.Builder(this).setTitle("选择").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Bimp.drr.clear();
					Intent in = new Intent(context,Create_Book_Photo_dir_Activity.class);
					in.putExtra("source", "list");
					// The picker's result comes back under request 11.
					startActivityForResult(in, 11);
					break;
				case 1:
					Bimp.drr.clear();
					takePhoto();
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Creates a new millisecond-stamped file in sdPath. "output" is the key that
	 * MediaStore.EXTRA_OUTPUT stands for, so the camera saves the full picture there. The result
	 * arrives under request 0.
	 */
	private void takePhoto() {
		currImgPaht = System.currentTimeMillis()+".jpg";
		mOutputFile = new File(sdPath, currImgPaht);
		Uri uri = Uri.fromFile(mOutputFile);
		Intent newIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		newIntent.putExtra("output", uri);
		startActivityForResult(newIntent, REQUEST_CODE_TAKE_PHOTO);
	}

	/**
	 * Only RESULT_OK goes on to the crop; a cancel or any other code shows a toast and stops,
	 * leaving the list unchanged.
	 */
	private void onTakePhotoFinished(int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_CANCELED:
			Toast.makeText(this, "take photo canceled", Toast.LENGTH_SHORT)
					.show();
			return;
		case Activity.RESULT_OK:
			break;
		default:
			Toast.makeText(this, "take photo failed", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		clipPhoto(Uri.fromFile(mOutputFile));
	}

	/**
	 * Asks for a 1:1 crop at 600x600 written back over mOutputFile, so the cropped picture
	 * replaces the camera's. The result arrives under request 1.
	 */
	private void clipPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);

		// 将剪切的图片保存到目标 Uri中
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(mOutputFile.getAbsolutePath())));
		startActivityForResult(intent, REQUEST_CODE_CLIP_PHOTO);
	}

	private void onClipPhotoFinished(int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_CANCELED:
			Toast.makeText(this, "clip photo canceled", Toast.LENGTH_SHORT)
					.show();
			return;
		case Activity.RESULT_OK:
			break;
		default:
			Toast.makeText(this, "take photo failed", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		DialogUtils.ShowProgressDialog(context, "正在处理读本...");
		new Thread(new Runnable() {
			@Override
			public void run() {
			Bitmap currBitmap = BitmapFactory.decodeFile(mOutputFile.getAbsolutePath());
				// The path is added to map_count, which init and request 11 count from; map_only
				// is cleared again before the thread ends.
				Bimp.map_count.put(mOutputFile.getAbsolutePath(), mOutputFile.getAbsolutePath());
				Bimp.map_only.put(mOutputFile.getAbsolutePath(), mOutputFile.getAbsolutePath());
				Bimp.drr.add(mOutputFile.getAbsolutePath());
				int temp_index = 0;
				// Worked example, with the limit above 6: with 5 pictures, max was 6. It drops to
				// 5, the loop adds the single path in drr to imgPathList and raises max to 6, and
				// the limit check makes it 7, that is, six pictures plus one extra cell.
				Bimp.max--;
				if(Bimp.drr != null&&Bimp.drr.size() > 0){
					for (String filePath : Bimp.drr) {
						if(temp_index != Bimp.drr.size()){
							try {
								Bimp.imgPathList.add(Bimp.drr.get(temp_index));
								Bimp.max = Bimp.max + 1;
							} catch (Exception e) {
								e.printStackTrace();
							}
							temp_index++;
						}else{
							break;
						}
					}
				}
				if(Bimp.max < Config.Create_SELPIC_COUNT_NUM){
					Bimp.max ++;
				}
				Bimp.map_only.clear();
			handler.sendEmptyMessage(2);
			}
		}).start();
	}
	
	/**
	 * Joins the last num path segments with '-'. For "/a/b/c.jpg" and num 2, result grows to
	 * "/c.jpg" and then "/b/c.jpg", and the method returns "b-c.jpg". When num > 0, str must
	 * contain a '/', or substring(1) is taken on an empty string.
	 */
	private static String getSubStr(String str, int num){
	    String result = "";
		for (int i = 0; i < num; i++) {
	           int lastFirst = str.lastIndexOf('/');
	           if (lastFirst != -1) {
	        	   result = str.substring(lastFirst) + result;
	               str = str.substring(0, lastFirst);
	           }
		}
		return result.substring(1).replace("/", "-");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back-key press asks for confirmation instead of closing at once; returning true stops
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The screen closes only on the positive button; nothing in Bimp is changed here.
	 */
	public void back() {
		new AlertDialog.Builder(context)
				.setTitle("提示信息")
				.setMessage("确定要放弃吗?")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
