/*
 * Holds one fav row; its eight fields match the fav table's columns name for name. Text fields
 * start as "" and ints as 0, so an unfilled Fav reads back empty values, not null, and nothing
 * here checks what is stored.
 */
package zw.app.core.db.bean;

/**
 * 收藏 (favourite): one row of the fav table.
 */
public class Fav {

	private int _id;
	private int ser_id;
	private String title = "";
	private String order_date = "";
	private String order_time = "";
	private String date = "";
	/**
	 * type and book_id are plain ints, matching the integer columns of the same names.
	 */
	private int type;
	private int book_id;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getSer_id() {
		return ser_id;
	}

	public void setSer_id(int ser_id) {
		this.ser_id = ser_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getBook_id() {
		return book_id;
	}

	public void setBook_id(int book_id) {
		this.book_id = book_id;
	}
}
