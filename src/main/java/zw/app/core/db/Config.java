package zw.app.core.db;

import android.content.Context;
import android.os.Environment;

import zw.app.core.utils.SharePreferenceTools;

/**
 * 系统配置: server addresses, SD-card folders, table names and preference keys.
 */
public class Config {

	/**
	 * 服务器地址 (site root, no trailing slash). The setting "app.server" points it at
	 * another server; by default it is the local backend on this machine.
	 */
	public static String SERVER_IP = System.getProperty("app.server", "http://127.0.0.1:8090");
	/** 接口地址 (no query string: callers append "?data=") */
	public static String SERVER_URL = SERVER_IP + "/api.php";
	/**
	 * 微信登录接口的站点 (no trailing slash). The setting "app.wxapi" points it at another
	 * one; by default the local backend answers for it.
	 */
	public static String WX_API = System.getProperty("app.wxapi", SERVER_IP);

	/** SD卡根目录, ends with "/" */
	public static final String SD_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/aibaoshuo/";
	/** 本地作品目录名 (works not uploaded) */
	public static final String SD_SOUND_LOCAL = "local";
	/** 下载/缓存目录名 (cleared by "clear cache") */
	public static final String SD_SOUND_ONLINE = "online";
	/** 录音目录名 */
	public static final String SD_SOUND_DIR = "sound";
	/** 读本图片目录名 */
	public static final String SD_BOOK_DIR = "book";
	/** 临时目录, ends with "/" */
	public static final String SD_TEMP_DIR = SD_DIR_PATH + "temp/";

	public static final String SYS_DB_TABLE_READBOOK = "readbook";
	public static final String SYS_DB_TABLE_USERS = "users";
	public static final String SYS_DB_TABLE_INDEX_ADSBANNER = "adsbanner";
	public static final String SYS_DB_TABLE_AUDIO = "audio";
	public static final String SYS_DB_TABLE_READBOOK_TYPE = "readbook_type";
	public static final String SYS_DB_TABLE_READBOOK_FAV = "fav";
	public static final String SYS_DB_TABLE_IMAGES = "images";
	public static final String SYS_DB_TABLE_PICWALL = "picwall";

	/** 登录用户名 */
	public static final String login_username = "login_username";
	/** 是否已登录 (boolean) */
	public static final String login_iscommon = "login_iscommon";
	/** 登录方式: aibaoshuo, qq, sina, weixin */
	public static final String login_apitype = "login_apitype";

	/** 大赛报名信息 */
	public static final String ACTIVITY_USERNAME = "activity_username";
	public static final String ACTIVITY_PHONE = "activity_phone";
	public static final String ACTIVITY_AGE = "activity_age";
	public static final String ACTIVITY_GROUP = "activity_group";
	/** 大赛报名成功标志, "dasai" until the read tab has opened the categories */
	public static String ACTIVITY_FLG = "";

	/** 制作读本最多图片数 */
	public static final int Create_SELPIC_COUNT_NUM = 30;

	/**
	 * 是否已登录
	 */
	public static boolean userIsLogin(Context context) {
		return SharePreferenceTools.getBooleanValue(login_iscommon, context)
				&& !"".equals(SharePreferenceTools.getStringValue(login_username, context));
	}
}
