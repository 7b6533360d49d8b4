/*
 * Maps rows of the audio table named by Config.SYS_DB_TABLE_AUDIO to and from ReadBookAudio
 * objects through one handle opened in the constructor. The getters build a select from the
 * caller's fragment and copy eleven columns into each object. insert writes ten of those columns
 * and leaves _id to the table. update and delete run the caller's raw SQL tail. After close the
 * handle is null and the table name is empty, so no other method may follow it.
 */
package zw.app.core.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import zw.app.core.db.Config;
import zw.app.core.db.DBoperate;
import zw.app.core.db.bean.ReadBookAudio;

@SuppressWarnings("all")
public class AudioDao {
	/**
	 * This one handle serves the reads and the changes alike; close sets it to null.
	 */
	protected SQLiteDatabase mdbsqlite;
	private DBoperate dbOpenHelper;
	String currTable;


	public AudioDao(Context pContext){
		this.currTable= Config.SYS_DB_TABLE_AUDIO;
		dbOpenHelper =new DBoperate(pContext);
		this.mdbsqlite=dbOpenHelper.getReadableDatabase();
	}

	public void close(){//关闭数据库
		if(mdbsqlite!=null){
			mdbsqlite.close();
			mdbsqlite=null;
		}
		if(dbOpenHelper!=null){
			dbOpenHelper.close();
			dbOpenHelper=null;
		}
		currTable="";
	}

	/**
	 * return obj list
	 */
	public List<ReadBookAudio> getList(String ks)
	{

		// No ordering is added, so ks may carry one itself. For example, "where clsid=2 order by
		// sort" gives that class's rows by sort; an empty ks returns the whole table in whatever
		// order the database yields.
		String sql="select   * from "+this.currTable+"  "+ks+"   ";
		Cursor cur=mdbsqlite.rawQuery(sql, null);
		// Remains null if no row matches; a list is made only when the count is above zero.
		List<ReadBookAudio> sList=null;

		if(cur.getCount()>0)
		{
			sList=new ArrayList<ReadBookAudio>();
			while(cur.moveToNext())
			{
				ReadBookAudio a=new ReadBookAudio();

				// A column name missing from the table yields index -1, and the getter call then
				// fails.
				a.set_id(cur.getInt(cur.getColumnIndex("_id")));
				a.setPage(cur.getInt(cur.getColumnIndex("page")));
				a.setSec(cur.getInt(cur.getColumnIndex("sec")));
				a.setClsid(cur.getInt(cur.getColumnIndex("clsid")));
				a.setVideo(cur.getString(cur.getColumnIndex("video")));
				a.setVideodri(cur.getString(cur.getColumnIndex("videodri")));
				a.setWeb_path(cur.getString(cur.getColumnIndex("web_path")));
				a.setImg(cur.getString(cur.getColumnIndex("img")));
				a.setImgdri(cur.getString(cur.getColumnIndex("imgdri")));
				a.setWeb_imgpath(cur.getString(cur.getColumnIndex("web_imgpath")));
				a.setSort(cur.getInt(cur.getColumnIndex("sort")));

				sList.add(a);

			}
		}


		cur.close();
		return sList;
	}
	/**
	 * return obj
	 */
	public ReadBookAudio getObj(String ks)
	{
		ReadBookAudio a=null;
		String sql="select * from "+this.currTable+" "+ks;
		Cursor cur=mdbsqlite.rawQuery(sql, null);

		if(cur.getCount()>0)
		{

			// Every row replaces a, so several matches leave the last one, and no match leaves
			// null.
			while(cur.moveToNext())
			{
				a=new ReadBookAudio();

				a.set_id(cur.getInt(cur.getColumnIndex("_id")));
				a.setPage(cur.getInt(cur.getColumnIndex("page")));
				a.setSec(cur.getInt(cur.getColumnIndex("sec")));
				a.setClsid(cur.getInt(cur.getColumnIndex("clsid")));
				a.setVideo(cur.getString(cur.getColumnIndex("video")));
				a.setVideodri(cur.getString(cur.getColumnIndex("videodri")));
				a.setWeb_path(cur.getString(cur.getColumnIndex("web_path")));
				a.setImg(cur.getString(cur.getColumnIndex("img")));
				a.setImgdri(cur.getString(cur.getColumnIndex("imgdri")));
				a.setWeb_imgpath(cur.getString(cur.getColumnIndex("web_imgpath")));
				a.setSort(cur.getInt(cur.getColumnIndex("sort")));
			}
		}

		cur.close();
		return a;
	}
	/**
	 * insert
	 */
	public boolean insert(ReadBookAudio obj)
	{
		ContentValues values = new ContentValues();

		values.put("page", obj.getPage());
		values.put("sec", obj.getSec());
		values.put("clsid", obj.getClsid());
		values.put("video", obj.getVideo());
		values.put("videodri", obj.getVideodri());
		values.put("web_path", obj.getWeb_path());
		values.put("img", obj.getImg());
		values.put("imgdri",obj.getImgdri());
		values.put("web_imgpath",obj.getWeb_imgpath());
		values.put("sort", obj.getSort());

		// SQLiteDatabase.insert returns -1 when the row cannot be written, which maps to false.
		return this.mdbsqlite.insert(this.currTable, null, values)!=-1;
	}
	/**
	 * update
	 */
	public boolean update(String ks)
	{
		// ks needs a leading space because nothing separates it from the table name; the method
		// cannot report failure and returns true unless execSQL throws.
		String sql="update "+this.currTable+ks;
		this.mdbsqlite.execSQL(sql);

		return true;
	}
	/**
	 * Del data
	 */
	public void delete(String ks){
		// Uses the same joining rule as update; with an empty ks, every row of the table is
		// deleted.
		String sql="delete from "+this.currTable+ks;
		this.mdbsqlite.execSQL(sql);
	}


}
