/*
 * Holds one readbook_type row as a bean: _id, ser_id, classname and images mirror that table's
 * four columns. The text fields start as "", so getters return empty text rather than null until a
 * setter stores something else.
 */
package zw.app.core.db.bean;

/**
 * 读本分类 (book category): one row of the category table.
 */
public class ClassType {

	private int _id;
	private int ser_id;
	private String classname = "";
	private String images = "";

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

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}
}
