/*
 * Maps rows of the reading category table named by Config.SYS_DB_TABLE_READBOOK_TYPE to and from
 * ClassType objects, each holding ser_id, _id, classname and images. One handle, opened in the
 * constructor, carries every statement. Callers pass SQL fragments that go directly after the
 * table name. close ends the instance's use.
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
import zw.app.core.db.bean.ClassType;

@SuppressWarnings("all")
public class ClassTypeDao {
	protected SQLiteDatabase mdbsqlite;
	private DBoperate dbOpenHelper;
	String currTable;


	public ClassTypeDao(Context pContext){
		this.currTable= Config.SYS_DB_TABLE_READBOOK_TYPE;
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
	public List<ClassType> getList(String ks)
	{

		// The trailing order by _id is fixed, so ks must be a where clause or empty. With "where
		// ser_id=5", the rows with that ser_id come back in _id order.
		String sql="select   * from "+this.currTable+"  "+ks+" order by _id   ";
		Cursor cur=mdbsqlite.rawQuery(sql, null);
		// Returned as null, not empty, when nothing matches.
		List<ClassType> sList=null;

		if(cur.getCount()>0)
		{
			sList=new ArrayList<ClassType>();
			while(cur.moveToNext())
			{
				ClassType a=new ClassType();

				a.setSer_id(cur.getInt(cur.getColumnIndex("ser_id")));
				a.set_id(cur.getInt(cur.getColumnIndex("_id")));
				a.setClassname(cur.getString(cur.getColumnIndex("classname")));
				a.setImages(cur.getString(cur.getColumnIndex("images")));

				sList.add(a);

			}
		}


		cur.close();
		return sList;
	}
	/**
	 * return obj
	 */
	public ClassType getObj(String ks)
	{
		ClassType a=null;
		String sql="select * from "+this.currTable+" "+ks;
		Cursor cur=mdbsqlite.rawQuery(sql, null);

		if(cur.getCount()>0)
		{

			// The last matching row is the one returned, because each pass builds a new object;
			// with no rows the result is null.
			while(cur.moveToNext())
			{
				a=new ClassType();

				a.setSer_id(cur.getInt(cur.getColumnIndex("ser_id")));
				a.set_id(cur.getInt(cur.getColumnIndex("_id")));
				a.setClassname(cur.getString(cur.getColumnIndex("classname")));
				a.setImages(cur.getString(cur.getColumnIndex("images")));
			}
		}

		cur.close();
		return a;
	}
	/**
	 * insert
	 */
	public boolean insert(ClassType obj)
	{
		ContentValues values = new ContentValues();

		values.put("ser_id", obj.getSer_id());
		values.put("classname", obj.getClassname());
		values.put("images", obj.getImages());

		// Only three columns are written; _id is left for the table, and a -1 from insert turns
		// into false.
		return this.mdbsqlite.insert(this.currTable, null, values)!=-1;
	}
	/**
	 * update
	 */
	public boolean update(String ks)
	{
		// ks must begin with a space, as in " set classname='x' where _id=1", and true comes back
		// unless execSQL throws.
		String sql="update "+this.currTable+ks;
		this.mdbsqlite.execSQL(sql);

		return true;
	}
	/**
	 * Del data
	 */
	public void delete(String ks){
		// With an empty ks, the bare delete clears the whole table.
		String sql="delete from "+this.currTable+ks;
		this.mdbsqlite.execSQL(sql);
	}


}
