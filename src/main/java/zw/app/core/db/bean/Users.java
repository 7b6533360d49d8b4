/*
 * Data holder for a user row: twenty-four fields, each with a setter and all but _id with a
 * getter; values are stored unchecked and none is derived from another.
 */
package zw.app.core.db.bean;

/**
 * 用户: one row of the users table.
 */
public class Users {

	/**
	 * _id has only a setter, so other code can write it but cannot read it back through this
	 * class.
	 */
	private int _id;
	/**
	 * ser_id is a String here, unlike the int ser_id of ReadBookImg, so comparing the two needs a
	 * conversion.
	 */
	private String ser_id = "";
	private int age;
	/**
	 * Every String field starts as "" and every int at 0, so a new object reads no nulls until a
	 * setter is given null.
	 */
	private String avatar = "";
	private int digg;
	private int flower;
	private int production;
	private String username = "";
	private int worknum;
	/**
	 * birthday, lastdata and regdata are plain Strings; no format is checked or parsed here.
	 */
	private String birthday = "";
	private String lastdata = "";
	private String nickname = "";
	private String regdata = "";
	/**
	 * sex is an int with no range check, so any value is kept as given.
	 */
	private int sex;
	/**
	 * str_1 to str_5 and flg_1 to flg_5 carry no meaning in this class beyond their types; their
	 * use lies with the callers that set them.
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

	/**
	 * Stores the row id; there is no matching getter.
	 */
	public void set_id(int _id) {
		this._id = _id;
	}

	public String getSer_id() {
		return ser_id;
	}

	public void setSer_id(String ser_id) {
		this.ser_id = ser_id;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getDigg() {
		return digg;
	}

	public void setDigg(int digg) {
		this.digg = digg;
	}

	public int getFlower() {
		return flower;
	}

	public void setFlower(int flower) {
		this.flower = flower;
	}

	public int getProduction() {
		return production;
	}

	public void setProduction(int production) {
		this.production = production;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getWorknum() {
		return worknum;
	}

	public void setWorknum(int worknum) {
		this.worknum = worknum;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getLastdata() {
		return lastdata;
	}

	public void setLastdata(String lastdata) {
		this.lastdata = lastdata;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRegdata() {
		return regdata;
	}

	public void setRegdata(String regdata) {
		this.regdata = regdata;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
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
}
