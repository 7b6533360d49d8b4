/*
 * Application subclass set up once per process: it stores the context, fills the error-code map
 * that download callbacks read, and only with a network starts the version check and registers the
 * WeChat API before crash reporting starts. The version callback writes the latest version fields
 * into static state and sets upFlg when the installed version code is lower. Activities added with
 * addActivity are all finished by finish, which then exits the process.
 */
package zw.app.core.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.base.task.AppUpdateAsyncTask;
import zw.app.core.utils.Tools;
import zw.app.core.utils.VerTools;
import zw.app.core.utils.callback.Public_Callback;

public class MyAppCore extends Application{

    /**
     * Set in onCreate and read by the update callback.
     */
    static Context context;
    public static Map<String, String> errMap= new HashMap<String, String>();//错误码
    public static IWXAPI wxapi;//微信API
    public static int app_version = 0;//当前最新app版本
    public static String apk_url = "";//apk地址
    public static String version_desc = "";//升级描述
    public static boolean upFlg = false;//是否升级
    
    @Override
    public void onCreate() {
        super.onCreate();
        context=this;
        initErrMap();//初始化错误码
        // Without a network, wxapi stays null and upFlg stays false.
        if(Tools.haveInternet(context)) {//判断有无网络
            updateVer();//升级
            setWeixn();//设置微信API
            MobclickAgent.updateOnlineConfig(this);
        }
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * 错误码
     */
    public void initErrMap(){
    	// Keys are the codes passed as str with arg "error" to download callbacks.
    	errMap.put("0", "网络异常,请稍候访问.");
		errMap.put("001", "内容信息获取失败,请稍候访问.");
		errMap.put("100", "读本信息上传异常,请稍后再试.");
		errMap.put("101", "读本信息不对应,请检查好在上传.");
		errMap.put("102", "录音信息不对应,请检查好在上传.");
    }

    /**
     * 初始化微信API
     */
    public void setWeixn(){
        /*注册微信*/
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
        // 将该app注册到微信
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
    }
    
    /**
     * 检查升级
     */
    public void updateVer(){
    	AppUpdateAsyncTask asyncTask=new AppUpdateAsyncTask(context);
    	asyncTask.setI(new Public_Callback() {
			
			@Override
			public void callback(String arg, String str) {
				try {
					// Same failure markers as getResWhoRead; a malformed body is caught and leaves
					// earlier values.
					if (!"".equals(str)
							&& !"TIMEOUTERROR"
									.equals(str)
							&& !"OTHERERROR"
									.equals(str)) {
						JSONObject obj = new JSONObject(str);
						String resStatus=obj.getString("status_code");
						if("1".equals(resStatus)){//状态码为1时读取版本信息
							app_version=obj.getInt("app_version");
							apk_url=obj.getString("apk_url");
							version_desc=obj.getString("version_desc");
							// Installed code 5 and app_version 7 set upFlg; nothing here resets it
							// to false.
							if(VerTools.getAppVersionCode(context)< app_version){
								upFlg = true;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    	asyncTask.getHttp("");
    }
    
    /**
     * Keeps strong references to every added activity; nothing here removes them, so finish also
     * reaches ones already closed.
     */
    private static List<Activity> activitys = new LinkedList<Activity>();
    
    public static void addActivity(Activity activity) {
        activitys.add(activity);
    }
    public static void finish() {
        for (Activity activity : activitys) {
            activity.finish();
        }
        System.exit(0);
    }

}
