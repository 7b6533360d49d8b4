/*
 * Holds one readbook row as a plain bean: one private field per column, each with a getter and
 * setter, and no logic or validation. Strings start as "" and ints as 0, so a fresh instance reads
 * back empty text and zeros, not null. Most fields share their column's name, but four differ:
 * date is stored in datetime, cls_id in classid, readTimeNum in read_time and user_id in user. A
 * copy between cursor and bean by matching names would miss those four.
 */
package zw.app.core.db.bean;

/**
 * 读本/录音 (a picture book, a reading of one, or a free reading): one row of the readbook table.
 */
public class ReadBook {

	/**
	 * Matches the autoincrement _id key of the readbook table.
	 */
	private int _id;
	/**
	 * Stored in the datetime column.
	 */
	private String date = "";
	/**
	 * readnum and downnum map to integer columns of the same names.
	 */
	private int readnum;
	private int downnum;
	private int ser_id;
	private int status;
	private int userStatus;
	private int create_book_id;
	private int parent_id;
	private String title = "";
	private int type;
	private String sound = "";
	private String thumb = "";
	private String thumb_img = "";
	private String thumb_imgdri = "";
	/**
	 * Stored in the classid column.
	 */
	private int cls_id;
	private String order_date = "";
	private String order_time = "";
	/**
	 * Stored in the text column read_time, which is why it is a String and not a number.
	 */
	private String readTimeNum = "";
	/**
	 * Stored in the text column user.
	 */
	private String user_id = "";
	/**
	 * isdown, isread, iszhiding and iscommint are int columns; the bean accepts any int, not only
	 * 0 and 1.
	 */
	private int isdown;
	private int isread;
	private int iszhiding;
	private int iscommint;
	private int sort;
	private int count;
	private String copyfrom = "";
	/**
	 * str_1 to str_5, flg_1 to flg_5 and sort_1 to sort_10 mirror numbered generic columns of the
	 * same names; nothing in this class gives them a meaning.
	 */
	private String str_1 = "";
	private String str_2 = "";
	private String str_3 = "";
	private String str_4 = "";
	private String str_5 = "";
	private int flg_1;
	private int flg_2;
	private int flg_3;
	private int flg_4;
	private int flg_5;
	private int sort_1;
	private int sort_2;
	private int sort_3;
	private int sort_4;
	private int sort_5;
	private int sort_6;
	private int sort_7;
	private int sort_8;
	private int sort_9;
	private int sort_10;

	/**
	 * Each accessor below reads or writes one field directly, with no checks, conversion or side
	 * effects.
	 */
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getDate() {
		return date;
	}

	/**
	 * A setter stores whatever it is given, so passing null replaces the "" default and the getter
	 * then returns null.
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public int getReadnum() {
		return readnum;
	}

	public void setReadnum(int readnum) {
		this.readnum = readnum;
	}

	public int getDownnum() {
		return downnum;
	}

	public void setDownnum(int downnum) {
		this.downnum = downnum;
	}

	public int getSer_id() {
		return ser_id;
	}

	public void setSer_id(int ser_id) {
		this.ser_id = ser_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public int getCreate_book_id() {
		return create_book_id;
	}

	public void setCreate_book_id(int create_book_id) {
		this.create_book_id = create_book_id;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getThumb_img() {
		return thumb_img;
	}

	public void setThumb_img(String thumb_img) {
		this.thumb_img = thumb_img;
	}

	public String getThumb_imgdri() {
		return thumb_imgdri;
	}

	public void setThumb_imgdri(String thumb_imgdri) {
		this.thumb_imgdri = thumb_imgdri;
	}

	public int getCls_id() {
		return cls_id;
	}

	public void setCls_id(int cls_id) {
		this.cls_id = cls_id;
	}

	public String getOrder_date() {
		return order_date;
	}

	public void setOrder_date(String order_date) {
		this.order_date = order_date;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getReadTimeNum() {
		return readTimeNum;
	}

	public void setReadTimeNum(String readTimeNum) {
		this.readTimeNum = readTimeNum;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getIsdown() {
		return isdown;
	}

	public void setIsdown(int isdown) {
		this.isdown = isdown;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getIszhiding() {
		return iszhiding;
	}

	public void setIszhiding(int iszhiding) {
		this.iszhiding = iszhiding;
	}

	public int getIscommint() {
		return iscommint;
	}

	public void setIscommint(int iscommint) {
		this.iscommint = iscommint;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCopyfrom() {
		return copyfrom;
	}

	public void setCopyfrom(String copyfrom) {
		this.copyfrom = copyfrom;
	}

	public String getStr_1() {
		return str_1;
	}

	public void setStr_1(String str_1) {
		this.str_1 = str_1;
	}

	public String getStr_2() {
		return str_2;
	}

	public void setStr_2(String str_2) {
		this.str_2 = str_2;
	}

	public String getStr_3() {
		return str_3;
	}

	public void setStr_3(String str_3) {
		this.str_3 = str_3;
	}

	public String getStr_4() {
		return str_4;
	}

	public void setStr_4(String str_4) {
		this.str_4 = str_4;
	}

	public String getStr_5() {
		return str_5;
	}

	public void setStr_5(String str_5) {
		this.str_5 = str_5;
	}

	public int getFlg_1() {
		return flg_1;
	}

	public void setFlg_1(int flg_1) {
		this.flg_1 = flg_1;
	}

	public int getFlg_2() {
		return flg_2;
	}

	public void setFlg_2(int flg_2) {
		this.flg_2 = flg_2;
	}

	public int getFlg_3() {
		return flg_3;
	}

	public void setFlg_3(int flg_3) {
		this.flg_3 = flg_3;
	}

	public int getFlg_4() {
		return flg_4;
	}

	public void setFlg_4(int flg_4) {
		this.flg_4 = flg_4;
	}

	public int getFlg_5() {
		return flg_5;
	}

	public void setFlg_5(int flg_5) {
		this.flg_5 = flg_5;
	}

	/**
	 * The sort accessors are ten separate pairs, not an array, so adding an eleventh needs its own
	 * field, accessor pair and table column.
	 */
	public int getSort_1() {
		return sort_1;
	}

	public void setSort_1(int sort_1) {
		this.sort_1 = sort_1;
	}

	public int getSort_2() {
		return sort_2;
	}

	public void setSort_2(int sort_2) {
		this.sort_2 = sort_2;
	}

	public int getSort_3() {
		return sort_3;
	}

	public void setSort_3(int sort_3) {
		this.sort_3 = sort_3;
	}

	public int getSort_4() {
		return sort_4;
	}

	public void setSort_4(int sort_4) {
		this.sort_4 = sort_4;
	}

	public int getSort_5() {
		return sort_5;
	}

	public void setSort_5(int sort_5) {
		this.sort_5 = sort_5;
	}

	public int getSort_6() {
		return sort_6;
	}

	public void setSort_6(int sort_6) {
		this.sort_6 = sort_6;
	}

	public int getSort_7() {
		return sort_7;
	}

	public void setSort_7(int sort_7) {
		this.sort_7 = sort_7;
	}

	public int getSort_8() {
		return sort_8;
	}

	public void setSort_8(int sort_8) {
		this.sort_8 = sort_8;
	}

	public int getSort_9() {
		return sort_9;
	}

	public void setSort_9(int sort_9) {
		this.sort_9 = sort_9;
	}

	public int getSort_10() {
		return sort_10;
	}

	public void setSort_10(int sort_10) {
		this.sort_10 = sort_10;
	}
}
