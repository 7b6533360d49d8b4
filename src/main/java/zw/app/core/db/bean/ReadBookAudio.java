/*
 * Plain data holder with a getter and a setter for each of its eleven fields; setters store values
 * as given with no checks, and nothing here derives one field from another.
 */
package zw.app.core.db.bean;

/**
 * 录音/页 (one page of a book: its image and its audio): one row of the audio table.
 */
public class ReadBookAudio {

	/**
	 * The int fields start at 0, so an object whose setters were never called reports _id, page,
	 * sec, clsid and sort as 0.
	 */
	private int _id;
	private int page;
	private int sec;
	private int clsid;
	/**
	 * The String fields start as "", so getters give "" rather than null until a setter is passed
	 * null.
	 */
	private String video = "";
	private String videodri = "";
	private String web_path = "";
	private String img = "";
	private String imgdri = "";
	private String web_imgpath = "";
	private int sort;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSec() {
		return sec;
	}

	public void setSec(int sec) {
		this.sec = sec;
	}

	public int getClsid() {
		return clsid;
	}

	public void setClsid(int clsid) {
		this.clsid = clsid;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getVideodri() {
		return videodri;
	}

	public void setVideodri(String videodri) {
		this.videodri = videodri;
	}

	public String getWeb_path() {
		return web_path;
	}

	public void setWeb_path(String web_path) {
		this.web_path = web_path;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImgdri() {
		return imgdri;
	}

	public void setImgdri(String imgdri) {
		this.imgdri = imgdri;
	}

	public String getWeb_imgpath() {
		return web_imgpath;
	}

	public void setWeb_imgpath(String web_imgpath) {
		this.web_imgpath = web_imgpath;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
