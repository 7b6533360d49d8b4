/*
 * Maps rows of the read-book table to ReadBook beans and back, using one SQLite handle opened in
 * the constructor and held until close. The reads build a SQL string by appending caller-supplied
 * clause text after the table name, run it with rawQuery, and copy each named column into the
 * matching setter. Insert goes the other way through ContentValues, while update and delete run
 * the joined statement with execSQL. Every method uses the shared mdbsqlite and currTable fields,
 * so close must be the last call: after it the handle is null and the table name is empty.
 */
package zw.app.core.db.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import zw.app.core.db.Config;
import zw.app.core.db.DBoperate;
import zw.app.core.db.bean.ReadBook;

public class ReadBookDao {
	/**
	 * Shared handle for every query and write. It is set once in the constructor and nulled by
	 * close, so any method called after close fails on it.
	 */
	protected SQLiteDatabase mdbsqlite;
	private DBoperate dbOpenHelper;
	/**
	 * Table name that every statement is built from; close blanks it to an empty string.
	 */
	String currTable = Config.SYS_DB_TABLE_READBOOK;
	
	/**
	 * The database is opened here, so each instance holds a connection from construction until
	 * close is called.
	 */
	public ReadBookDao(Context c) {
		dbOpenHelper = new DBoperate(c);
		// Writes in insert, update and delete also go through this handle taken from
		// getReadableDatabase.
		mdbsqlite = dbOpenHelper.getReadableDatabase();
	}

	/**
	 * Closes the handle before the helper and nulls both, so a second call does nothing and the
	 * instance cannot be used again.
	 */
	public void close() {
		if(mdbsqlite !=null){
			mdbsqlite.close();
			mdbsqlite = null;
		}
		if(dbOpenHelper !=null){
			dbOpenHelper.close();
			dbOpenHelper = null;
		}
		currTable="";
	}

	/**
	 * @param str 条件
	 * @return 列表
	 */
	@SuppressLint("Range")
	public List<ReadBook> getList(String str) {

		// Nothing is appended after str, so it may hold a where clause, an order by or a limit.
		// For example "where isread=1 order by sort" gives select * from <table> where isread=1
		// order by sort, and an empty str selects every row.
		String sql = "select   * from " + currTable + "  " + str + "  ";


		Cursor cursor = mdbsqlite.rawQuery(sql, null);
		List<ReadBook> list = null;
		// The list is created only when a row matches, so no match returns null rather than an
		// empty list, and callers must check for null before iterating.
		if (cursor.getCount() > 0) {
			list = new ArrayList<ReadBook>();
			// Columns are looked up by name for each row, so the select must return every column
			// read below. The Range lint warning about getColumnIndex possibly returning -1 is
			// suppressed on this method.
			while (cursor.moveToNext()) {
				ReadBook ob = new ReadBook();
				// Some column names differ from the bean's: datetime feeds setDate, classid feeds
				// setCls_id, read_time feeds setReadTimeNum and user feeds setUser_id. Insert
				// writes the same pairs back.
				ob.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				ob.setDate(cursor.getString(cursor.getColumnIndex("datetime")));
				ob.setReadnum(cursor.getInt(cursor.getColumnIndex("readnum")));
				ob.setDownnum(cursor.getInt(cursor.getColumnIndex("downnum")));
				ob.setSer_id(cursor.getInt(cursor.getColumnIndex("ser_id")));
				ob.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				ob.setUserStatus(cursor.getInt(cursor.getColumnIndex("userStatus")));
				ob.setCreate_book_id(cursor.getInt(cursor.getColumnIndex("create_book_id")));
				ob.setParent_id(cursor.getInt(cursor.getColumnIndex("parent_id")));
				ob.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				ob.setType(cursor.getInt(cursor.getColumnIndex("type")));
				ob.setSound(cursor.getString(cursor.getColumnIndex("sound")));
				ob.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
				ob.setThumb_img(cursor.getString(cursor.getColumnIndex("thumb_img")));
				ob.setThumb_imgdri(cursor.getString(cursor.getColumnIndex("thumb_imgdri")));
				ob.setCls_id(cursor.getInt(cursor.getColumnIndex("classid")));
				ob.setOrder_date(cursor.getString(cursor.getColumnIndex("order_date")));
				ob.setOrder_time(cursor.getString(cursor.getColumnIndex("order_time")));
				ob.setReadTimeNum(cursor.getString(cursor.getColumnIndex("read_time")));
				ob.setUser_id(cursor.getString(cursor.getColumnIndex("user")));
				ob.setIsdown(cursor.getInt(cursor.getColumnIndex("isdown")));
				ob.setIsread(cursor.getInt(cursor.getColumnIndex("isread")));
				ob.setIszhiding(cursor.getInt(cursor.getColumnIndex("iszhiding")));
				ob.setIscommint(cursor.getInt(cursor.getColumnIndex("iscommint")));
				ob.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
				ob.setCount(cursor.getInt(cursor.getColumnIndex("count")));
				ob.setCopyfrom(cursor.getString(cursor.getColumnIndex("copyfrom")));
				ob.setStr_1(cursor.getString(cursor.getColumnIndex("str_1")));
				ob.setStr_2(cursor.getString(cursor.getColumnIndex("str_2")));
				ob.setStr_3(cursor.getString(cursor.getColumnIndex("str_3")));
				ob.setStr_4(cursor.getString(cursor.getColumnIndex("str_4")));
				ob.setStr_5(cursor.getString(cursor.getColumnIndex("str_5")));
				ob.setFlg_1(cursor.getInt(cursor.getColumnIndex("flg_1")));
				ob.setFlg_2(cursor.getInt(cursor.getColumnIndex("flg_2")));
				ob.setFlg_3(cursor.getInt(cursor.getColumnIndex("flg_3")));
				ob.setFlg_4(cursor.getInt(cursor.getColumnIndex("flg_4")));
				ob.setFlg_5(cursor.getInt(cursor.getColumnIndex("flg_5")));
				ob.setSort_1(cursor.getInt(cursor.getColumnIndex("sort_1")));
				ob.setSort_2(cursor.getInt(cursor.getColumnIndex("sort_2")));
				ob.setSort_3(cursor.getInt(cursor.getColumnIndex("sort_3")));
				ob.setSort_4(cursor.getInt(cursor.getColumnIndex("sort_4")));
				ob.setSort_5(cursor.getInt(cursor.getColumnIndex("sort_5")));
				ob.setSort_6(cursor.getInt(cursor.getColumnIndex("sort_6")));
				ob.setSort_7(cursor.getInt(cursor.getColumnIndex("sort_7")));
				ob.setSort_8(cursor.getInt(cursor.getColumnIndex("sort_8")));
				ob.setSort_9(cursor.getInt(cursor.getColumnIndex("sort_9")));
				ob.setSort_10(cursor.getInt(cursor.getColumnIndex("sort_10")));

				list.add(ob);
			}
		}
		// Reached on both the empty and the filled path, so the cursor is closed before either
		// result is returned.
		cursor.close();
		return list;
	}
	/**
	 * @param str 条件
	 * @return 对象
	 */
	@SuppressLint("Range")
	public ReadBook getObj(String str) {
		ReadBook obj = null;
		// Only one space separates the table from str and nothing follows it, so the clause is
		// exactly what the caller writes, e.g. "where _id=7".
		String sql = "select * from " + currTable + " " + str ;
		// Any exception from the query or the column mapping is caught and turned into a null
		// result, whereas getList lets such an exception reach its caller.
		try {
			Cursor cursor = mdbsqlite.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				// Each row builds a fresh object and replaces obj, so when the clause matches
				// several rows the last one read is returned. With no match, obj stays null.
				while (cursor.moveToNext()) {
					obj = new ReadBook();
					obj.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					obj.setDate(cursor.getString(cursor.getColumnIndex("datetime")));
					obj.setReadnum(cursor.getInt(cursor.getColumnIndex("readnum")));
					obj.setDownnum(cursor.getInt(cursor.getColumnIndex("downnum")));
					obj.setSer_id(cursor.getInt(cursor.getColumnIndex("ser_id")));
					obj.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					obj.setUserStatus(cursor.getInt(cursor.getColumnIndex("userStatus")));
					obj.setCreate_book_id(cursor.getInt(cursor.getColumnIndex("create_book_id")));
					obj.setParent_id(cursor.getInt(cursor.getColumnIndex("parent_id")));
					obj.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					obj.setType(cursor.getInt(cursor.getColumnIndex("type")));
					obj.setSound(cursor.getString(cursor.getColumnIndex("sound")));
					obj.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
					obj.setThumb_img(cursor.getString(cursor.getColumnIndex("thumb_img")));
					obj.setThumb_imgdri(cursor.getString(cursor.getColumnIndex("thumb_imgdri")));
					obj.setCls_id(cursor.getInt(cursor.getColumnIndex("classid")));
					obj.setOrder_date(cursor.getString(cursor.getColumnIndex("order_date")));
					obj.setOrder_time(cursor.getString(cursor.getColumnIndex("order_time")));
					obj.setReadTimeNum(cursor.getString(cursor.getColumnIndex("read_time")));
					obj.setUser_id(cursor.getString(cursor.getColumnIndex("user")));
					obj.setIsdown(cursor.getInt(cursor.getColumnIndex("isdown")));
					obj.setIsread(cursor.getInt(cursor.getColumnIndex("isread")));
					obj.setIszhiding(cursor.getInt(cursor.getColumnIndex("iszhiding")));
					obj.setIscommint(cursor.getInt(cursor.getColumnIndex("iscommint")));
					obj.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
					obj.setCount(cursor.getInt(cursor.getColumnIndex("count")));
					obj.setCopyfrom(cursor.getString(cursor.getColumnIndex("copyfrom")));
					obj.setStr_1(cursor.getString(cursor.getColumnIndex("str_1")));
					obj.setStr_2(cursor.getString(cursor.getColumnIndex("str_2")));
					obj.setStr_3(cursor.getString(cursor.getColumnIndex("str_3")));
					obj.setStr_4(cursor.getString(cursor.getColumnIndex("str_4")));
					obj.setStr_5(cursor.getString(cursor.getColumnIndex("str_5")));
					obj.setFlg_1(cursor.getInt(cursor.getColumnIndex("flg_1")));
					obj.setFlg_2(cursor.getInt(cursor.getColumnIndex("flg_2")));
					obj.setFlg_3(cursor.getInt(cursor.getColumnIndex("flg_3")));
					obj.setFlg_4(cursor.getInt(cursor.getColumnIndex("flg_4")));
					obj.setFlg_5(cursor.getInt(cursor.getColumnIndex("flg_5")));
					obj.setSort_1(cursor.getInt(cursor.getColumnIndex("sort_1")));
					obj.setSort_2(cursor.getInt(cursor.getColumnIndex("sort_2")));
					obj.setSort_3(cursor.getInt(cursor.getColumnIndex("sort_3")));
					obj.setSort_4(cursor.getInt(cursor.getColumnIndex("sort_4")));
					obj.setSort_5(cursor.getInt(cursor.getColumnIndex("sort_5")));
					obj.setSort_6(cursor.getInt(cursor.getColumnIndex("sort_6")));
					obj.setSort_7(cursor.getInt(cursor.getColumnIndex("sort_7")));
					obj.setSort_8(cursor.getInt(cursor.getColumnIndex("sort_8")));
					obj.setSort_9(cursor.getInt(cursor.getColumnIndex("sort_9")));
					obj.setSort_10(cursor.getInt(cursor.getColumnIndex("sort_10")));
				}
			}
			cursor.close();

		} catch (Exception ex) {
			// A failure partway through also discards an object already built from earlier rows.
			obj = null;
		}
		return obj;
	}

	/**
	 * @param obj 对象
	 * @return 新行的ID, 失败时为-1
	 */
	public long insert(ReadBook obj) {
		// Values are keyed by the same column-to-getter pairs that the readers use. _id is not
		// put, so its value comes from the table's own definition.
		ContentValues values = new ContentValues();
		values.put("datetime", obj.getDate());
		values.put("readnum", obj.getReadnum());
		values.put("downnum", obj.getDownnum());
		values.put("ser_id", obj.getSer_id());
		values.put("status", obj.getStatus());
		values.put("userStatus", obj.getUserStatus());
		values.put("title", obj.getTitle());
		values.put("type", obj.getType());
		values.put("sound", obj.getSound());
		values.put("thumb", obj.getThumb());
		values.put("thumb_img",obj.getThumb_img());
		values.put("thumb_imgdri", obj.getThumb_imgdri());
		values.put("create_book_id", obj.getCreate_book_id());
		values.put("parent_id", obj.getParent_id());
		values.put("classid", obj.getCls_id());
		values.put("order_date", obj.getOrder_date());
		values.put("order_time", obj.getOrder_time());
		values.put("user", obj.getUser_id());
		values.put("read_time", obj.getReadTimeNum());
		values.put("isdown", obj.getIsdown());
		values.put("isread", obj.getIsread());
		values.put("iszhiding", obj.getIszhiding());
		values.put("iscommint", obj.getIscommint());
		values.put("sort", obj.getSort());
		values.put("count", obj.getCount());
		values.put("copyfrom", obj.getCopyfrom());
		values.put("str_1", obj.getStr_1());
		values.put("str_2", obj.getStr_2());
		values.put("str_3", obj.getStr_3());
		values.put("str_4", obj.getStr_4());
		values.put("str_5", obj.getStr_5());
		values.put("flg_1", obj.getFlg_1());
		values.put("flg_2", obj.getFlg_2());
		values.put("flg_3", obj.getFlg_3());
		values.put("flg_4", obj.getFlg_4());
		values.put("flg_5", obj.getFlg_5());
		values.put("sort_1", obj.getSort_1());
		values.put("sort_2", obj.getSort_2());
		values.put("sort_3", obj.getSort_3());
		values.put("sort_4", obj.getSort_4());
		values.put("sort_5", obj.getSort_5());
		values.put("sort_6", obj.getSort_6());
		values.put("sort_7", obj.getSort_7());
		values.put("sort_8", obj.getSort_8());
		values.put("sort_9", obj.getSort_9());
		values.put("sort_10", obj.getSort_10());
		// Returns the row id from SQLiteDatabase.insert, or -1 when the insert fails; callers have
		// to check for -1 themselves.
		return mdbsqlite.insert(currTable, null, values);
	}

	/**
	 * @param str
	 *            表名之后的语句部分, 直接拼接在表名后
	 */
	public boolean update(String str) {
 
		// No space is added after the table name, so str must start with one. update(" set
		// isread=1 where _id=3") runs update <table> set isread=1 where _id=3, but "set ..."
		// without the leading space would fuse with the table name.
		String updateSql="update " + currTable + str ;
		mdbsqlite.execSQL(updateSql);
		// Returns true whenever execSQL does not throw; it does not report how many rows changed.
		return true;
	}

	
	/**
	 * @param str 条件
	 */
	public void delete(String str) {
		
		// Same joining rule as update: str needs a leading space, as in " where _id=3". An empty
		// str deletes every row of the table.
		String deletesql="delete from " +currTable + str;
		mdbsqlite.execSQL(deletesql);
	}

}
