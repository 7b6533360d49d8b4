/*
 * Maps rows of the images table named by Config.SYS_DB_TABLE_IMAGES to and from ReadBookImg
 * objects through one handle opened in the constructor. The datetime column feeds the object's
 * date field both when reading and when inserting. Queries take the caller's fragment unchanged,
 * so any filter or ordering comes from the caller. update and delete add raw SQL after the table
 * name. close nulls the handle and helper and empties the table name, so the instance is unusable
 * afterwards.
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
import zw.app.core.db.bean.ReadBookImg;

@SuppressWarnings("all")
public class ImagesDao {
	

	/**
	 * Shared by every method here; after close it is null, and any further call fails.
	 */
	protected SQLiteDatabase mdbsqlite;
	private DBoperate dbOpenHelper;
	String currTable;


    public ImagesDao(Context pContext){
		this.currTable= Config.SYS_DB_TABLE_IMAGES;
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
    public List<ReadBookImg> getList(String ks)
    {
 
        // No order by is appended, so ks supplies it if needed. For example, "where clsid=3 order
        // by sort" returns that class's images by sort; an empty ks returns every row.
        String sql="select   * from "+this.currTable+"  "+ks+"  ";
        Cursor cur=mdbsqlite.rawQuery(sql, null);
        // Left null when the cursor count is zero.
        List<ReadBookImg> sList=null;

        if(cur.getCount()>0)
        {
        	sList=new ArrayList<ReadBookImg>();
            while(cur.moveToNext())
            {
            	
            	ReadBookImg a=new ReadBookImg();
            	
            	a.set_id(cur.getInt(cur.getColumnIndex("_id")));
				// The table column is datetime, while the object property is date; insert writes
				// it back under the same column name.
				a.setDate(cur.getString(cur.getColumnIndex("datetime")));
				a.setPath(cur.getString(cur.getColumnIndex("path")));
				a.setSer_id(cur.getInt(cur.getColumnIndex("ser_id")));
				a.setClsid(cur.getInt(cur.getColumnIndex("clsid")));
				a.setSort(cur.getInt(cur.getColumnIndex("sort")));
				a.setImgdri(cur.getString(cur.getColumnIndex("imgdri")));
				a.setWeb_path(cur.getString(cur.getColumnIndex("web_path")));

				sList.add(a);
				
            }
        }


        cur.close();
        return sList;
    }
    /**
	 * return obj
	 */
    public ReadBookImg getObj(String ks)
    {
    	ReadBookImg a=null;
        String sql="select * from "+this.currTable+" "+ks;
        Cursor cur=mdbsqlite.rawQuery(sql, null);

        if(cur.getCount()>0)
        {
        	
            // With several matches each row overwrites a, leaving the last; with none, a stays
            // null.
            while(cur.moveToNext())
            {
            	a=new ReadBookImg();
            	
				a.set_id(cur.getInt(cur.getColumnIndex("_id")));
				a.setDate(cur.getString(cur.getColumnIndex("datetime")));
				a.setPath(cur.getString(cur.getColumnIndex("path")));
				a.setSer_id(cur.getInt(cur.getColumnIndex("ser_id")));
				a.setClsid(cur.getInt(cur.getColumnIndex("clsid")));
				a.setSort(cur.getInt(cur.getColumnIndex("sort")));
				a.setImgdri(cur.getString(cur.getColumnIndex("imgdri")));
				a.setWeb_path(cur.getString(cur.getColumnIndex("web_path")));
            }
        }


        cur.close();
        return a;
    }
    /**
     * insert
     */
    public boolean insert(ReadBookImg obj)
    {
		ContentValues values = new ContentValues();
		
        values.put("datetime", obj.getDate());
        values.put("path", obj.getPath());
        values.put("imgdri", obj.getImgdri());
		values.put("ser_id", obj.getSer_id());
		values.put("clsid", obj.getClsid());
		values.put("sort", obj.getSort());
		values.put("web_path", obj.getWeb_path());

		// _id is not supplied; insert returns -1 on failure, so the boolean is false then.
		return this.mdbsqlite.insert(this.currTable, null, values)!=-1;
    }
    /**
     * update
    */
    public boolean update(String ks)
    {
    	// The caller's text follows the table name directly, so it needs a leading space, as in "
    	// set sort=2 where _id=4"; the result is always true if no exception occurs.
    	String sql="update "+this.currTable+ks;
    	this.mdbsqlite.execSQL(sql);

    	return true;
    }
    /**
	 * Del data 
	 */
    public void delete(String ks){
    	// Joined in the same way as update; an empty ks removes all rows.
    	String sql="delete from "+this.currTable+ks;
    	this.mdbsqlite.execSQL(sql);
    }
}
