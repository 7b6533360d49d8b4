/*
 * Holds one picwall row: date, imgurl, ser_id and user_id match that table's columns, with text
 * defaulting to "".
 */
package zw.app.core.db.bean;

/**
 * 照片墙 (picture wall photo): one row of the pic wall table; isWall marks the "add" tile.
 */
public class PicWall {

	private int _id;
	private String date = "";
	private String imgurl = "";
	private int ser_id;
	private String user_id = "";
	/**
	 * No picwall column corresponds to this, so its value exists only in memory and starts at 0.
	 */
	private int isWall;

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public int getSer_id() {
		return ser_id;
	}

	public void setSer_id(int ser_id) {
		this.ser_id = ser_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getIsWall() {
		return isWall;
	}

	public void setIsWall(int isWall) {
		this.isWall = isWall;
	}
}
