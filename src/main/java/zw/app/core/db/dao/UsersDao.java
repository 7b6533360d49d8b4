/*
 * Reads and writes rows of the users table as Users beans through one SQLite handle opened on
 * construction and released by close. Lookups append caller-supplied clause text to a select, copy
 * named columns into setters and close the cursor. Insert fills ContentValues from the getters,
 * while update and delete run joined statements through execSQL. All methods share the mdbsqlite
 * and currTable fields, so close must be the final call.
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
import zw.app.core.db.bean.Users;

public class UsersDao {
	protected SQLiteDatabase mdbsqlite;
	private DBoperate dbOpenHelper;
	/**
	 * Table name that all statements are built from; close empties it.
	 */
	String currTable = Config.SYS_DB_TABLE_USERS;

	public UsersDao(Context c) {
		dbOpenHelper = new DBoperate(c);
		// Held open until close; writes use this same handle.
		mdbsqlite = dbOpenHelper.getReadableDatabase();
	}

	/**
	 * A second call finds both fields already null and does nothing, but no other method works
	 * after the first call.
	 */
	public void close() {
		if (mdbsqlite != null) {
			mdbsqlite.close();
			mdbsqlite = null;
		}
		if (dbOpenHelper != null) {
			dbOpenHelper.close();
			dbOpenHelper = null;
		}
		currTable = "";
	}

	/**
	 * @param str 条件
	 * @return 列表
	 */
	@SuppressLint("Range")
	public List<Users> getList(String str) {

		// An order by _id is always appended, so str may hold only a where clause. getList("where
		// sex=1") gives select * from <table> where sex=1 order by _id, while an order by or limit
		// inside str would make the statement invalid.
		String sql = "select   * from " + currTable + "  " + str + " order by _id   ";
		Cursor cursor = mdbsqlite.rawQuery(sql, null);
		// Stays null when nothing matches, so callers get null rather than an empty list.
		List<Users> list = null;
		if (cursor.getCount() > 0) {
			list = new ArrayList<Users>();
			while (cursor.moveToNext()) {
				Users ob = new Users();
				ob.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				// ser_id is read here as a string, while the read-book table reads its ser_id as
				// an int.
				ob.setSer_id(cursor.getString(cursor.getColumnIndex("ser_id")));
				ob.setAge(cursor.getInt(cursor.getColumnIndex("age")));
				ob.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				ob.setDigg(cursor.getInt(cursor.getColumnIndex("digg")));
				ob.setFlower(cursor.getInt(cursor.getColumnIndex("flower")));
				ob.setProduction(cursor.getInt(cursor.getColumnIndex("production")));
				ob.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				ob.setWorknum(cursor.getInt(cursor.getColumnIndex("worknum")));
				ob.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
				ob.setLastdata(cursor.getString(cursor.getColumnIndex("lastdata")));
				ob.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				ob.setRegdata(cursor.getString(cursor.getColumnIndex("regdata")));
				ob.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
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
				list.add(ob);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * @param str 条件
	 * @return 对象
	 */
	@SuppressLint("Range")
	public Users getObj(String str) {
		Users obj = null;
		// The clause is joined with one space and nothing after it, e.g. "where _id=2".
		String sql = "select * from " + currTable + " " + str;

		Cursor cursor = mdbsqlite.rawQuery(sql, null);// 执行Raw查询
		if (cursor.getCount() > 0) {
			// Every row replaces obj, so the last matching row wins and no match leaves null.
			// Unlike the read-book lookup, an exception here is not caught and reaches the caller.
			while (cursor.moveToNext()) {
				obj = new Users();
				obj.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				obj.setSer_id(cursor.getString(cursor.getColumnIndex("ser_id")));
				obj.setAge(cursor.getInt(cursor.getColumnIndex("age")));
				obj.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				obj.setDigg(cursor.getInt(cursor.getColumnIndex("digg")));
				obj.setFlower(cursor.getInt(cursor.getColumnIndex("flower")));
				obj.setProduction(cursor.getInt(cursor.getColumnIndex("production")));
				obj.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				obj.setWorknum(cursor.getInt(cursor.getColumnIndex("worknum")));
				obj.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
				obj.setLastdata(cursor.getString(cursor.getColumnIndex("lastdata")));
				obj.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				obj.setRegdata(cursor.getString(cursor.getColumnIndex("regdata")));
				obj.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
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
			}
		}
		cursor.close();
		return obj;
	}

	/**
	 * @param obj 对象
	 * @return 插入成功时为true
	 */
	public boolean insert(Users obj) {
		// _id is not put; the values use the same column names that the readers map.
		ContentValues values = new ContentValues();
		values.put("ser_id", obj.getSer_id());
		values.put("age", obj.getAge());
		values.put("avatar", obj.getAvatar());
		values.put("digg", obj.getDigg());
		values.put("flower", obj.getFlower());
		values.put("production", obj.getProduction());
		values.put("username", obj.getUsername());
		values.put("worknum", obj.getWorknum());
		values.put("birthday",obj.getBirthday());
		values.put("lastdata", obj.getLastdata());
		values.put("nickname", obj.getNickname());
		values.put("regdata", obj.getRegdata());
		values.put("sex", obj.getSex());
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
		// Turns the row id from SQLiteDatabase.insert into a boolean, with -1 meaning failure, so
		// the new id itself is not returned.
		return mdbsqlite.insert(currTable, null, values) == -1 ? false : true;
	}

	/**
	 * @param str
	 *            表名之后的语句部分, 直接拼接在表名后
	 */
	public boolean update(String str) {
		// str is appended with no space, so it must begin with one, e.g. " set nickname='a' where
		// _id=2". The method returns true whenever execSQL does not throw.
		String updateSql = "update " + currTable + str;
		mdbsqlite.execSQL(updateSql);
		return true;
	}

	/**
	 * @param str 条件
	 */
	public void delete(String str) {
		// str needs its own leading space, as in " where _id=2"; an empty str removes every row of
		// the table.
		String deletesql = "delete from " + currTable + str;
		mdbsqlite.execSQL(deletesql);
	}

}
