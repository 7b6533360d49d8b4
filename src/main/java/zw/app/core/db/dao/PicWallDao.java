/*
 * Maps rows of the picture wall table named by Config.SYS_DB_TABLE_PICWALL to and from PicWall
 * objects using one handle opened in the constructor. Each row holds _id, date, imgurl, an integer
 * ser_id and a text user_id. Reads and changes put the caller's SQL fragment after the table name.
 * close releases the handle and helper and must be the final call.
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
import zw.app.core.db.bean.PicWall;

@SuppressWarnings("all")
public class PicWallDao {
	

	/**
	 * The single handle for all statements; close sets it to null.
	 */
	protected SQLiteDatabase mdbsqlite;
	private DBoperate dbOpenHelper;
	String currTable;


    public PicWallDao(Context pContext){
		this.currTable= Config.SYS_DB_TABLE_PICWALL;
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
    public List<PicWall> getList(String ks)
    {
 
        // ks is used as given, with no ordering added. For example, "where user_id='u1' order by
        // _id desc" returns that user's pictures newest _id first; an empty ks returns the whole
        // table.
        String sql="select   * from "+this.currTable+"  "+ks+"  ";
        Cursor cur=mdbsqlite.rawQuery(sql, null);
        // null, rather than an empty list, signals no matching rows.
        List<PicWall> sList=null;

        if(cur.getCount()>0)
        {
        	sList=new ArrayList<PicWall>();
            while(cur.moveToNext())
            {
            	
            	PicWall a=new PicWall();
            	
            	a.set_id(cur.getInt(cur.getColumnIndex("_id")));
				a.setDate(cur.getString(cur.getColumnIndex("date")));
				a.setImgurl(cur.getString(cur.getColumnIndex("imgurl")));
				a.setSer_id(cur.getInt(cur.getColumnIndex("ser_id")));
				// user_id is read as a string, unlike ser_id, which is read as an int.
				a.setUser_id(cur.getString(cur.getColumnIndex("user_id")));


				sList.add(a);
				
            }
        }


        cur.close();
        return sList;
    }
    /**
	 * return obj
	 */
    public PicWall getObj(String ks)
    {
    	PicWall a=null;
        String sql="select * from "+this.currTable+" "+ks;
        Cursor cur=mdbsqlite.rawQuery(sql, null);

        if(cur.getCount()>0)
        {
        	
            // a is replaced on each row, so the last match is returned, or null when nothing
            // matches.
            while(cur.moveToNext())
            {
            	a=new PicWall();
            	
				a.set_id(cur.getInt(cur.getColumnIndex("_id")));
				a.setDate(cur.getString(cur.getColumnIndex("date")));
				a.setImgurl(cur.getString(cur.getColumnIndex("imgurl")));
				a.setSer_id(cur.getInt(cur.getColumnIndex("ser_id")));
				a.setUser_id(cur.getString(cur.getColumnIndex("user_id")));

            }
        }


        cur.close();
        return a;
    }
    /**
     * insert
     */
    public boolean insert(PicWall obj)
    {
		ContentValues values = new ContentValues();
		
        values.put("date", obj.getDate());
        values.put("imgurl", obj.getImgurl());
        values.put("user_id", obj.getUser_id());
		values.put("ser_id", obj.getSer_id());


		// Four columns are written and _id comes from the table; a -1 from insert gives false.
		return this.mdbsqlite.insert(this.currTable, null, values)!=-1;
    }
    /**
     * update
    */
    public boolean update(String ks)
    {
    	// ks must open with a space, because it is appended directly, as in " set imgurl='x' where
    	// _id=2"; true is returned unless execSQL throws.
    	String sql="update "+this.currTable+ks;
    	this.mdbsqlite.execSQL(sql);

    	return true;
    }
    /**
	 * Del data 
	 */
    public void delete(String ks){
    	// An empty ks leaves no where clause, so every picture row is deleted.
    	String sql="delete from "+this.currTable+ks;
    	this.mdbsqlite.execSQL(sql);
    }
}
