/*
 * Opens the local SQLite file books.db through SQLiteOpenHelper and, when the file is first
 * created, runs each create statement in TABLES in order. Table names come from Config constants,
 * so these statements and the code that queries them share one spelling. Every table has an
 * autoincrement _id key; the other columns are text or integer.
 */
package zw.app.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库: creates the app's eight tables. Each DAO opens and closes its own helper.
 */
public class DBoperate extends SQLiteOpenHelper {

	private static final String DB_NAME = "books.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. onCreate runs only for a
	 * new file, so an existing books.db keeps the tables it was created with while this stays 1.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Eight statements, one per table; readbook and users end in numbered generic columns str_ and
	 * flg_, and readbook also has sort_1 to sort_10.
	 */
	private static final String[] TABLES = {
		"create table " + Config.SYS_DB_TABLE_READBOOK + " (_id integer primary key autoincrement,"
			+ " datetime text, readnum integer, downnum integer, ser_id integer, status integer, userStatus integer,"
			+ " create_book_id integer, parent_id integer, title text, type integer, sound text,"
			+ " thumb text, thumb_img text, thumb_imgdri text, classid integer, order_date text, order_time text,"
			+ " read_time text, user text, isdown integer, isread integer, iszhiding integer, iscommint integer,"
			+ " sort integer, count integer, copyfrom text,"
			+ " str_1 text, str_2 text, str_3 text, str_4 text, str_5 text,"
			+ " flg_1 integer, flg_2 integer, flg_3 integer, flg_4 integer, flg_5 integer,"
			+ " sort_1 integer, sort_2 integer, sort_3 integer, sort_4 integer, sort_5 integer,"
			+ " sort_6 integer, sort_7 integer, sort_8 integer, sort_9 integer, sort_10 integer)",
		"create table " + Config.SYS_DB_TABLE_USERS + " (_id integer primary key autoincrement,"
			+ " ser_id text, age integer, avatar text, digg integer, flower integer, production integer,"
			+ " username text, worknum integer, birthday text, lastdata text, nickname text, regdata text,"
			+ " sex integer, str_1 text, str_2 text, str_3 text, str_4 text, str_5 text,"
			+ " flg_1 integer, flg_2 integer, flg_3 integer, flg_4 integer, flg_5 integer)",
		"create table " + Config.SYS_DB_TABLE_INDEX_ADSBANNER + " (_id integer primary key autoincrement,"
			+ " ser_id integer, alt text, imgurl text, linkurl text, name text, status integer, postion integer)",
		"create table " + Config.SYS_DB_TABLE_AUDIO + " (_id integer primary key autoincrement,"
			+ " page integer, sec integer, clsid integer, video text, videodri text, web_path text,"
			+ " img text, imgdri text, web_imgpath text, sort integer, ser_id integer)",
		"create table " + Config.SYS_DB_TABLE_READBOOK_TYPE + " (_id integer primary key autoincrement,"
			+ " ser_id integer, classname text, images text)",
		"create table " + Config.SYS_DB_TABLE_READBOOK_FAV + " (_id integer primary key autoincrement,"
			+ " ser_id integer, title text, order_date text, order_time text, date text, type integer, book_id integer)",
		"create table " + Config.SYS_DB_TABLE_IMAGES + " (_id integer primary key autoincrement,"
			+ " datetime text, path text, ser_id integer, clsid integer, sort integer, imgdri text, web_path text)",
		"create table " + Config.SYS_DB_TABLE_PICWALL + " (_id integer primary key autoincrement,"
			+ " date text, imgurl text, ser_id integer, user_id text)"
	};

	public DBoperate(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper wraps onCreate in a transaction, so a failing statement leaves no
		// partial schema behind.
		for (String sql : TABLES) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
