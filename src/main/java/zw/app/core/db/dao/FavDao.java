/*
 * Maps rows of the favourites table named by Config.SYS_DB_TABLE_READBOOK_FAV to and from Fav
 * objects through a database handle opened in the constructor. Order dates, times and date are
 * kept as text, while type, book_id and ser_id are integers. Queries and changes take a raw SQL
 * fragment placed after the table name. close releases everything and must come last.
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
import zw.app.core.db.bean.Fav;

/**
 * 收藏DAO，数据库操作类
 */
@SuppressWarnings("all")
public class FavDao {
	/**
	 * Created by the constructor and reused by all statements until close nulls it.
	 */
	protected SQLiteDatabase mdbsqlite;
	private DBoperate dbOpenHelper;
	String currTable;


	public FavDao(Context pContext){
		this.currTable= Config.SYS_DB_TABLE_READBOOK_FAV;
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
	public List<Fav> getList(String ks)
	{

		// ks sits before the fixed order by _id, so it can filter but not reorder. For example,
		// "where book_id=9" lists that book's favourites oldest _id first.
		String sql="select   * from "+this.currTable+"  "+ks+" order by _id   ";
		Cursor cur=mdbsqlite.rawQuery(sql, null);
		// A null result, not an empty list, means no favourite matched.
		List<Fav> sList=null;

		if(cur.getCount()>0)
		{
			sList=new ArrayList<Fav>();
			while(cur.moveToNext())
			{
				Fav a=new Fav();

				a.set_id(cur.getInt(cur.getColumnIndex("_id")));
				a.setSer_id(cur.getInt(cur.getColumnIndex("ser_id")));
				a.setTitle(cur.getString(cur.getColumnIndex("title")));
				// The date and time values are read back as stored strings, with no parsing here.
				a.setOrder_date(cur.getString(cur.getColumnIndex("order_date")));
				a.setOrder_time(cur.getString(cur.getColumnIndex("order_time")));
				a.setDate(cur.getString(cur.getColumnIndex("date")));
				a.setType(cur.getInt(cur.getColumnIndex("type")));
				a.setBook_id(cur.getInt(cur.getColumnIndex("book_id")));


				sList.add(a);

			}
		}


		cur.close();
		return sList;
	}
	/**
	 * return obj
	 */
	public Fav getObj(String ks)
	{
		Fav a=null;
		String sql="select * from "+this.currTable+" "+ks;
		Cursor cur=mdbsqlite.rawQuery(sql, null);

		if(cur.getCount()>0)
		{

			// Keeps overwriting a, so the final matching row is returned; no rows give null.
			while(cur.moveToNext())
			{
				a=new Fav();

				a.set_id(cur.getInt(cur.getColumnIndex("_id")));
				a.setSer_id(cur.getInt(cur.getColumnIndex("ser_id")));
				a.setTitle(cur.getString(cur.getColumnIndex("title")));
				a.setOrder_date(cur.getString(cur.getColumnIndex("order_date")));
				a.setOrder_time(cur.getString(cur.getColumnIndex("order_time")));
				a.setDate(cur.getString(cur.getColumnIndex("date")));
				a.setType(cur.getInt(cur.getColumnIndex("type")));
				a.setBook_id(cur.getInt(cur.getColumnIndex("book_id")));

			}
		}

		cur.close();
		return a;
	}
	/**
	 * insert
	 */
	public boolean insert(Fav obj)
	{
		ContentValues values = new ContentValues();

		values.put("ser_id", obj.getSer_id());
		values.put("title", obj.getTitle());
		values.put("order_date", obj.getOrder_date());
		values.put("order_time", obj.getOrder_time());
		values.put("date", obj.getDate());
		values.put("type", obj.getType());
		values.put("book_id", obj.getBook_id());

		// Seven columns are written and _id is left to the table; a failed insert returns -1 and
		// so false.
		return this.mdbsqlite.insert(this.currTable, null, values)!=-1;
	}
	/**
	 * update
	 */
	public boolean update(String ks)
	{
		// Nothing separates the table name from ks, so ks must start with a space; the method
		// returns true whenever execSQL completes.
		String sql="update "+this.currTable+ks;
		this.mdbsqlite.execSQL(sql);

		return true;
	}
	/**
	 * Del data
	 */
	public void delete(String ks){
		// An empty ks deletes all favourites, because no where clause is added.
		String sql="delete from "+this.currTable+ks;
		this.mdbsqlite.execSQL(sql);
	}


}
