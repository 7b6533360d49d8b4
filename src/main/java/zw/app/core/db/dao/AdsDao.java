/*
 * Maps rows of the ad banner table named by Config.SYS_DB_TABLE_INDEX_ADSBANNER to and from
 * IndexBanner objects. The constructor opens one database handle, and every later query or change
 * goes through it. Each read or change puts the caller's SQL fragment directly after the table
 * name, so callers supply the where, set and ordering text. close releases the handle and helper
 * and blanks the table name, so it must be the last call on an instance.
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
import zw.app.core.db.bean.IndexBanner;

/**
 * 广告DAO，数据库操作类
 */

@SuppressWarnings("all")
public class AdsDao {
	/**
	 * Opened once in the constructor and shared by every read and write; it is null after close.
	 */
	protected SQLiteDatabase mdbsqlite;
	private DBoperate dbOpenHelper;
	String currTable;


	public AdsDao(Context pContext){
		this.currTable=Config.SYS_DB_TABLE_INDEX_ADSBANNER;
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
	public List<IndexBanner> getList(String ks)
	{

		// ks comes before a fixed order by _id, so it may hold a where clause or nothing, but not
		// its own order by. For example, "where status=1" returns the rows with status 1 in _id
		// order.
		String sql="select   * from "+this.currTable+"  "+ks+" order by _id   ";
		Cursor cur=mdbsqlite.rawQuery(sql, null);
		// Stays null when the query finds no rows, so callers get null rather than an empty list.
		List<IndexBanner> sList=null;

		if(cur.getCount()>0)
		{
			sList=new ArrayList<IndexBanner>();
			while(cur.moveToNext())
			{
				IndexBanner a=new IndexBanner();

				// Each named column must exist in the table, because a missing one gives index -1
				// and the read then fails.
				a.set_id(cur.getInt(cur.getColumnIndex("_id")));
				a.setSer_id(cur.getInt(cur.getColumnIndex("ser_id")));
				a.setAlt(cur.getString(cur.getColumnIndex("alt")));
				a.setImageurl(cur.getString(cur.getColumnIndex("imgurl")));
				a.setLinkurl(cur.getString(cur.getColumnIndex("linkurl")));
				a.setName(cur.getString(cur.getColumnIndex("name")));
				a.setStatus(cur.getInt(cur.getColumnIndex("status")));
				a.setPostion(cur.getInt(cur.getColumnIndex("postion")));

				sList.add(a);

			}
		}


		cur.close();
		return sList;
	}
	/**
	 * return obj
	 */
	public IndexBanner getObj(String ks)
	{
		IndexBanner a=null;
		String sql="select * from "+this.currTable+" "+ks;
		Cursor cur=mdbsqlite.rawQuery(sql, null);

		if(cur.getCount()>0)
		{

			// a is overwritten on every row, so with several matches the last row wins; with no
			// match, null is returned.
			while(cur.moveToNext())
			{
				a=new IndexBanner();

				a.set_id(cur.getInt(cur.getColumnIndex("_id")));
				a.setSer_id(cur.getInt(cur.getColumnIndex("ser_id")));
				a.setAlt(cur.getString(cur.getColumnIndex("alt")));
				a.setImageurl(cur.getString(cur.getColumnIndex("imgurl")));
				a.setLinkurl(cur.getString(cur.getColumnIndex("linkurl")));
				a.setName(cur.getString(cur.getColumnIndex("name")));
				a.setStatus(cur.getInt(cur.getColumnIndex("status")));
				a.setPostion(cur.getInt(cur.getColumnIndex("postion")));

			}
		}

		cur.close();
		return a;
	}
	/**
	 * insert
	 */
	public boolean insert(IndexBanner obj)
	{
		ContentValues values = new ContentValues();

		values.put("ser_id", obj.getSer_id());
		values.put("alt", obj.getAlt());
		values.put("imgurl", obj.getImageurl());
		values.put("linkurl", obj.getLinkurl());
		values.put("name", obj.getName());
		values.put("status", obj.getStatus());
		values.put("postion", obj.getPostion());


		// _id is left out, so the table decides it; insert reports -1 on failure, which becomes
		// false here.
		return this.mdbsqlite.insert(this.currTable, null, values)!=-1;
	}
	/**
	 * update
	 */
	public boolean update(String ks)
	{
		// ks is joined with no space, so it must start with one, as in " set status=0 where
		// _id=3"; the result is true whenever execSQL does not throw.
		String sql="update "+this.currTable+ks;
		this.mdbsqlite.execSQL(sql);

		return true;
	}
	/**
	 * Del data
	 */
	public void delete(String ks){
		// ks follows the same joining rule as update; an empty ks leaves a bare delete, which
		// removes every row.
		String sql="delete from "+this.currTable+ks;
		this.mdbsqlite.execSQL(sql);
	}


}
