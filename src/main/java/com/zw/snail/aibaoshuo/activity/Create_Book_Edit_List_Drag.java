/*
 * Shows the book's pictures in a draggable grid for reordering, then moves on to the book preview.
 * The grid adapter is given Bimp.imgPathList, the list the editing screen also shows. When the
 * preview returns with Bimp.isFinish set, this screen closes, and the editing screen that opened
 * it under request 100 checks the same flag.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import zw.app.core.base.BaseActivity;
import zw.app.core.base.custom.DragGrid;
import zw.app.core.base.custom.DragGridAdapter;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.create.Bimp;
import com.zw.snail.aibaoshuo.activity.R;

public class Create_Book_Edit_List_Drag extends BaseActivity implements
		View.OnClickListener {

	Context context;
	ArrayList<String> poem = new ArrayList<String>();
	DragGrid grid;
	protected ReadBookDao db_book;
	public ImagesDao db_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_book_edit_list_drag);
		context = this;
		// Both DAOs are opened here and are closed and set to null in onDestroy, so they live
		// exactly as long as this screen.
		db_book = new ReadBookDao(context);
		db_img = new ImagesDao(context);
		initUI();
		init();
	}

	public void initUI() {
		initHead(1, 1);
		top_title.setText("读本排序");
		top_right.setText("下一步");
		grid = (DragGrid) findViewById(R.id.gridview);

	}

	public void init() {
		

		DragGridAdapter adapter = new DragGridAdapter(
				context, Bimp.imgPathList);
		grid.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.top_left:
			finish();
			break;
		case R.id.top_right:
			Intent intent=new Intent(context,Create_Book_preview.class);
			// The preview returns under request 100, which onActivityResult checks.
			startActivityForResult(intent, 100);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==100&&Bimp.isFinish){
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(db_book != null){
			db_book.close();
			db_book = null;
		}
		if(db_img != null){
			db_img.close();
			db_img = null;
		}
	}
}
