/*
 * Data holder with a getter and a setter for each of its eight fields, storing whatever is passed
 * without checks.
 */
package zw.app.core.db.bean;

/**
 * 读本图片 (one page image of a book): one row of the images table.
 */
public class ReadBookImg {

	private int _id;
	/**
	 * Strings start as "" and ints at 0, so an unset field never reads as null unless null is set.
	 */
	private String date = "";
	private String path = "";
	/**
	 * ser_id is an int here, while Users keeps its ser_id as a String.
	 */
	private int ser_id;
	private int clsid;
	private int sort;
	private String imgdri = "";
	private String web_path = "";

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getSer_id() {
		return ser_id;
	}

	public void setSer_id(int ser_id) {
		this.ser_id = ser_id;
	}

	public int getClsid() {
		return clsid;
	}

	public void setClsid(int clsid) {
		this.clsid = clsid;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getImgdri() {
		return imgdri;
	}

	public void setImgdri(String imgdri) {
		this.imgdri = imgdri;
	}

	public String getWeb_path() {
		return web_path;
	}

	public void setWeb_path(String web_path) {
		this.web_path = web_path;
	}
}
