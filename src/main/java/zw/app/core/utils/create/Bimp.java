package zw.app.core.utils.create;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 共享状态 of the create-book flow and of cross-screen navigation. Never null.
 */
public class Bimp {

	/** 返回后要去的页面: "", "create", "work", "weixin_login" */
	public static String callPage = "";
	/** 个人中心要显示的页面: "" or "work" */
	public static String myPage = "";
	/** 录音来源: "" or "my" (from my works) */
	public static String mySource = "";
	/** 关闭整个制作/录音流程 */
	public static boolean isFinish = false;
	/** 编辑格子数: pictures, plus one "add" cell while below the limit */
	public static int max = 0;
	/** 本次选中的图片路径 */
	public static List<String> drr = new ArrayList<String>();
	/** 读本的图片路径, in page order */
	public static List<String> imgPathList = new ArrayList<String>();
	/** 所有选中的图片 (path -> path), in the order chosen */
	public static Map<String, String> map_count = new LinkedHashMap<String, String>();
	/** 显示的图片 (path -> disk-cache key) */
	public static Map<String, String> map_count_new = new LinkedHashMap<String, String>();
	/** 本次选中的图片 (path -> path) */
	public static Map<String, String> map_only = new LinkedHashMap<String, String>();
}
