/*
 * Holds one adsbanner row with plain accessors; text fields start as "" and ints as 0. Most fields
 * share their column's name, so imageurl is the one field that a copy by matching names would
 * miss.
 */
package zw.app.core.db.bean;

/**
 * 首页广告 (home poster): one row of the ads banner table.
 */
public class IndexBanner {

	private int _id;
	private int ser_id;
	private String alt = "";
	/**
	 * Its column in adsbanner is named imgurl.
	 */
	private String imageurl = "";
	private String linkurl = "";
	private String name = "";
	private int status;
	/**
	 * Spelled postion, the same as its column.
	 */
	private int postion;

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getSer_id() {
		return ser_id;
	}

	public void setSer_id(int ser_id) {
		this.ser_id = ser_id;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}
}
