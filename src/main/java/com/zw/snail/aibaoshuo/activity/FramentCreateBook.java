/*
 * Starts making a book from either a new camera photo or album pictures. Both entry buttons first
 * reset the shared Bimp selection state and the image caches. The camera path runs in three result
 * steps: capture into a timestamped file, crop that same file to 600 by 600, then add its path to
 * the Bimp collections and open Create_Book_Edit_List. Every activity result, whatever its request
 * code, forwards a non-empty Bimp.callPage to the host activity. A login screen is opened when the
 * user is not logged in.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zw.snail.aibaoshuo.activity.R;
import com.zw.snail.aibaoshuo.activity.core.LoginActivity;

import java.io.File;

import net.tsz.afinal.FinalBitmap;

import zw.app.core.base.BaseFragment;
import zw.app.core.db.Config;
import zw.app.core.utils.callback.FragmentCallback;
import zw.app.core.utils.create.Bimp;

public class FramentCreateBook extends BaseFragment {

	Context context;
	private static final int REQUEST_CODE_TAKE_PHOTO = 0;
	private static final int REQUEST_CODE_CLIP_PHOTO = 1;
	private FinalBitmap fb;
	 /**
	  * The camera and the cropper both write this file; it is kept across recreation so the result
	  * handlers still know the path.
	  */
	 private File mOutputFile;
	 LinearLayout photograph,photoalbum; 
	 String sdPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/aibaoshuo/";
	 String  currImgPaht="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.create_book, container, false);
		}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity().getApplicationContext();
		// Restores the output file saved in onSaveInstanceState, because the fragment can be
		// recreated while the camera activity is in front.
		if (savedInstanceState != null) {
			mOutputFile = (File) savedInstanceState.getSerializable("mOutputFile");
		}
		fb = FinalBitmap.create(context); 
		fb.configLoadingImage(R.drawable.h_1);
		initUI(view);
		init();
		// The login screen opens on top only after the buttons are wired, so this fragment is
		// still set up behind it.
		if (!Config.userIsLogin(context)) {
			Intent i = new Intent(context, LoginActivity.class);
			startActivity(i);
		}
	}
	public void initUI(View view)
	{
		photograph = (LinearLayout) view.findViewById(R.id.c_pz);
		photoalbum = (LinearLayout) view.findViewById(R.id.c_sel);
		// mkdirs also creates missing parent folders; both folders are made up front so later
		// writes into them have a target.
		File changeDir = new File(Config.SD_DIR_PATH + "temp/change/");
		if (!changeDir.exists()) {
			changeDir.mkdirs();
		}
		//创建照片文件夹
		File photoDir = new File(sdPath);
		if(!photoDir.exists()){
			photoDir.mkdirs();
		}
	}
	
	public void init()
	{
		photograph.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the previous book's selection from the shared Bimp lists and maps and from
			// the bitmap caches, so the new book starts empty.
			Bimp.drr.clear();
			Bimp.max = 0;
			Bimp.map_count.clear();
			Bimp.map_only.clear();
			Bimp.imgPathList.clear();
			fb.clearCache();
			fb.clearMemoryCache();
			Bimp.isFinish=false;
			takePhoto();
			}
		});
		photoalbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bimp.drr.clear();
				Bimp.max = 0;
				Bimp.map_count.clear();
				Bimp.map_only.clear();
				Bimp.imgPathList.clear();
				fb.clearCache();
				fb.clearMemoryCache();
				Bimp.isFinish=false;
				Intent in=new Intent(context,Create_Book_Photo_dir_Activity.class);
				// Album results come back with request code 100, which matches neither camera step
				// and only reaches the callPage forward in onActivityResult.
				startActivityForResult(in, 100);
				}
			});
		}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mOutputFile", mOutputFile);
	}

	private void takePhoto() {
		 currImgPaht=System.currentTimeMillis()+".jpg";
         // 将保存图片的路径作为参数传入
         mOutputFile = new File(sdPath, currImgPaht);
         Uri uri = Uri.fromFile(mOutputFile);
         Intent newIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
         // EXTRA_OUTPUT makes the camera write the full image into mOutputFile, so the later steps
         // read the file and not the returned intent.
         newIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
         startActivityForResult(newIntent, REQUEST_CODE_TAKE_PHOTO);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
			onTakePhotoFinished(resultCode, data);
		} else if (requestCode == REQUEST_CODE_CLIP_PHOTO) {
			onClipPhotoFinished(resultCode, data);
		}
		
		// Runs after every result; a non-empty Bimp.callPage is passed on as currCallPage, and the
		// host activity must implement FragmentCallback or the cast throws.
		if(!"".equals(Bimp.callPage))
		{
			Bundle bundle=new Bundle();
			bundle.putString("currCallPage", Bimp.callPage);
			((FragmentCallback) getActivity()).onFragmentCallback(
					FramentCreateBook.this, 0,
					bundle);
		}
	}

	private void onTakePhotoFinished(int resultCode, Intent data) {
         if (resultCode == getActivity().RESULT_CANCELED) {
             Toast.makeText(context, "take photo canceled", Toast.LENGTH_SHORT).show();
         } else if (resultCode != getActivity().RESULT_OK) {
             Toast.makeText(context, "take photo failed", Toast.LENGTH_SHORT).show();
         } else {
             // Only a RESULT_OK photo goes on to cropping; a cancel or any other code just shows a
             // toast.
             clipPhoto(Uri.fromFile(mOutputFile));
         }
 }

private void clipPhoto(Uri uri) {
         Intent intent = new Intent("com.android.camera.action.CROP");
         intent.setDataAndType(uri, "image/*");
         intent.putExtra("crop", "true");
         // A 1:1 aspect with 600x600 output gives square pages, and output points at the same
         // file, so the crop overwrites the photo.
         intent.putExtra("aspectX", 1);
         intent.putExtra("aspectY", 1);
         intent.putExtra("outputX", 600);
         intent.putExtra("outputY", 600);
         intent.putExtra("output", Uri.fromFile(new File(mOutputFile.getAbsolutePath()))); // 传入目标文件
         startActivityForResult(intent, REQUEST_CODE_CLIP_PHOTO);
					}

		private void onClipPhotoFinished(int resultCode, Intent data) {
		if (resultCode == getActivity().RESULT_CANCELED) {
					Toast.makeText(context, "clip photo canceled", Toast.LENGTH_SHORT).show();
				} else if (resultCode != getActivity().RESULT_OK) {
					Toast.makeText(context, "take photo failed", Toast.LENGTH_SHORT).show();
				} else {
					Bitmap clipPhotoBitmap = BitmapFactory.decodeFile(mOutputFile.getAbsolutePath());
					 // The same absolute path goes into each of the shared Bimp collections before
					 // the editor starts.
					 Bimp.map_count.put(mOutputFile.getAbsolutePath(), mOutputFile.getAbsolutePath());
					 Bimp.map_only.put(mOutputFile.getAbsolutePath(), mOutputFile.getAbsolutePath());
					 Bimp.drr.add(mOutputFile.getAbsolutePath());
					 Bimp.imgPathList.add(mOutputFile.getAbsolutePath());
					 Intent intent = new Intent(context,Create_Book_Edit_List.class);
					 startActivityForResult(intent,100);
					 // map_only is emptied after the editor is started, while the other
					 // collections keep the path.
					 Bimp.map_only.clear();
				}
			}
	}
