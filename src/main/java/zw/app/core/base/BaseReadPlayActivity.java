/*
 * Shares the current reading book from the play page to WeChat chats or Moments, QQ, Qzone,
 * Tencent Weibo and Sina Weibo. share() opens a popup, and the type string that the popup reports
 * selects one per-platform method. Each method builds the same page link by putting the book's
 * category id and id into a URL template, then hands a platform-specific message to that SDK. The
 * fields readBook, audioList, context, bitmapUtils and book_cateDri are never assigned here, so
 * they must be set before share() runs. Results come back as toasts, as a dialog through mHandler,
 * or through onResponse for Sina.
 */
package zw.app.core.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.qq.open.Util;
import com.qq.open.https.BaseUIListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.MD5;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.open.t.Weibo;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zw.snail.aibaoshuo.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.base.custom.SharePopupWindows;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookAudio;
import zw.app.core.utils.callback.Public_Callback;
import zw.app.core.utils.sina.AccessTokenKeeper;

//读本播放页面
public class BaseReadPlayActivity extends BaseActivity  implements IWeiboHandler.Response{

	public final static String KEY_SHARE_TYPE = "key_share_type";
	/**
	 * Root directory that is joined with book_cateDri and the first audio's image name to find the
	 * local picture used by the Tencent Weibo and Sina shares.
	 */
	public final String dataPath = Config.SD_DIR_PATH;
	/**
	 * book_cateDri is the folder segment between dataPath and the image name; left empty, the path
	 * becomes dataPath plus the image name.
	 */
	protected String book_cateDri="";	protected String book_currDriId="";
	/**
	 * Qzone reads up to the first three web image paths; the Tencent Weibo and Sina shares read
	 * element 0, so those shares need at least one entry.
	 */
	protected List<ReadBookAudio> audioList;
	/**
	 * context is cast to Activity for every QQ call and toast helper, so it must hold an Activity.
	 */
	protected Context context;					protected BitmapUtils bitmapUtils;
	/**
	 * Static, so one Tencent instance is shared by all instances of this class; the first QQ,
	 * Qzone or Tencent Weibo share creates it.
	 */
	public static Tencent mTencent;
	protected ReadBook readBook;
	public LinearLayout share;
	//分享使用
	public SharePopupWindows shareTip;
	
	/**
	 * Creates a new popup on every call and shows it at the bottom centre of the main_readplay
	 * view. Both WeChat types first check that the app-wide API exists; an unknown type does
	 * nothing.
	 */
	public void share(){
		shareTip = new SharePopupWindows(context, share);
		shareTip.showAtLocation((android.view.View) findViewById(R.id.main_readplay),
		Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		shareTip.setI(new Public_Callback() {
			@Override
			public void callback(String type, String message) {
				//新浪微博分享 sina
				if("sina".equals(type)){		sinaShare();
				}else if("qq".equals(type)){	qqShare();
				}else if("qzone".equals(type)){	qzoneShare();
				}else if("tencent".equals(type)){ tencentShare();
				}else if("weixin".equals(type)){ 
					if(MyAppCore.wxapi!=null)	weixinShare();
					else Toast.makeText(context, "微信接口未初始化成功,请稍候再试~", Toast.LENGTH_SHORT).show();
					
				}else if("friend".equals(type)){
					if(MyAppCore.wxapi!=null) weixinFriendShare();
					else Toast.makeText(context, "微信接口未初始化成功,请稍候再试~", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Appends the current time in milliseconds to the type, so "webpage" at 1000 ms gives
	 * "webpage1000"; a null type gives just "1000".
	 */
	private String buildTransaction(final String type){
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	public void weixinShare(){
		// The two placeholders are replaced with the book's category id and id; for example,
		// cls_id 3 and ser_id 45 give catid=3&id=45.
		String inner_url = "http://m.readshare.example/index.php?m=wap&siteid=1&a=show&catid=#CATE_ID#&id=#ID#";
		inner_url = inner_url.replace("#CATE_ID#", ""+readBook.getCls_id());
		inner_url = inner_url.replace("#ID#", ""+readBook.getSer_id());
		
		// Type 2 books use the launcher icon. Other books look up their thumb URL in the disk
		// cache and fall back to the icon on a miss. An empty thumb name leaves thumb null.
		Bitmap thumb = null;		/*微信缩略图固定120*/
		if(readBook.getType()==2){
			thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		}else{
			String imgName = readBook.getThumb();
			if(!"".equals(imgName)){
				String sdDri = Config.SD_DIR_PATH+Config.SD_SOUND_ONLINE+"/";
				String imgname = MD5.hexdigest(readBook.getThumb());
				String imgNameAbsPath = sdDri+imgname;
				
				int WX_THUMB_SIZE = 120;
				// The xUtils disk cache is keyed by the image URL and returns null when that URL
				// has not been cached yet.
				File f = bitmapUtils.getBitmapFileFromDiskCache(imgName);
	            if(f!=null){
	            	Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
	   			 	// Scales to a fixed 120x120 square whatever the source aspect ratio, then
	   			 	// releases the decoded source, unless it already was 120x120 and is the thumb.
	   			 	Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
	   			 	if (thumbBmp != bmp) {
	   			 		bmp.recycle();
	   			 	}
	   			 	thumb = thumbBmp;
	            }else{
	            	thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
	            }
			}
		}
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = inner_url;
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "我在爱宝说录制了一段录音:"+readBook.getTitle()+"：还不错,你也来试一试哦~";
		msg.description = "快来听听我在爱宝说上朗读的:"+readBook.getTitle()+"：你也可以来试一试哦~";
		// The scaled 120x120 bitmap, or the icon, becomes the byte array that WeChat shows as the
		// link preview.
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// WXSceneSession sends the link into a WeChat chat; weixinFriendShare builds the same
		// message but posts to Moments.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		MyAppCore.wxapi.sendReq(req);
	}
	
	/**
	 * Same thumbnail, link, title and description as weixinShare; only the target scene differs.
	 */
	public void weixinFriendShare(){
		String inner_url = "http://m.readshare.example/index.php?m=wap&siteid=1&a=show&catid=#CATE_ID#&id=#ID#";
		inner_url = inner_url.replace("#CATE_ID#", ""+readBook.getCls_id());
		inner_url = inner_url.replace("#ID#", ""+readBook.getSer_id());
		
		Bitmap thumb = null;		/*微信缩略图固定120*/
		if(readBook.getType()==2){
			thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		}else{
			String imgName = readBook.getThumb();
			if(!"".equals(imgName)){
				String sdDri = Config.SD_DIR_PATH+Config.SD_SOUND_ONLINE+"/";
				String imgname = MD5.hexdigest(readBook.getThumb());
				String imgNameAbsPath = sdDri+imgname;
				
				int WX_THUMB_SIZE = 120;
				File f = bitmapUtils.getBitmapFileFromDiskCache(imgName);
	            if(f!=null){
	            	Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
	   			 	Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
	   			 	if (thumbBmp != bmp) {
	   			 		bmp.recycle();
	   			 	}
	   			 	thumb = thumbBmp;
	            }else{
	            	thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
	            }
			}
		}
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = inner_url;
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "我在爱宝说录制了一段录音:"+readBook.getTitle()+"：还不错,你也来试一试哦~";
		msg.description = "快来听听我在爱宝说上朗读的:"+readBook.getTitle()+"：你也可以来试一试哦~";
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		MyAppCore.wxapi.sendReq(req);
	}
	
	 /**
	  * Reports the QQ share outcome as a toast; on completion it shows the raw response text.
	  */
	 IUiListener qqShareListener = new IUiListener() {  
	        @Override  
	        public void onCancel() {  
	        	Util.toastMessage((Activity) context, "onCancel: ");  
	        }  
	        @Override  
	        public void onComplete(Object response) {  
	        	Util.toastMessage((Activity) context, "onComplete: " + response.toString());  
	        }  
	        @Override  
	        public void onError(UiError e) {  
	        	Util.toastMessage((Activity) context, "onError: " + e.errorMessage, "e");  
	        }  
	    };  
	/**
	 * Creates the shared Tencent instance only if none exists yet, then fills the QQ share bundle.
	 * imageUrl is the book's thumb URL as a remote address, not a local file.
	 */
	public void qqShare(){
		 if(mTencent == null){  
	        	String APP_ID = "YOUR_QQ_APP_ID";  
	            mTencent = Tencent.createInstance(APP_ID, this);  
	        }
	        
	        final Bundle params = new Bundle();
	        String inner_url = "http://m.readshare.example/index.php?m=wap&siteid=1&a=show&catid=#CATE_ID#&id=#ID#";
	        inner_url = inner_url.replace("#CATE_ID#", ""+readBook.getCls_id());
	        inner_url = inner_url.replace("#ID#", ""+readBook.getSer_id());
	        
	        params.putString("title", readBook.getTitle());
	        params.putString("targetUrl", inner_url);
	        params.putString("summary",  "分享读本,来自爱宝说.");
	        params.putString("imageUrl", readBook.getThumb());
	        params.putString("appName",  context.getResources().getString(R.string.app_name));
	        params.putInt("req_type", 1);
	        params.putInt("cflag", 0);
	        doShareToQQ(params);  
	}
	
	private void doShareToQQ(final Bundle params){  
        // Posts the call to the main thread's handler, so shareToQQ runs on the UI thread.
        ThreadManager.getMainHandler().post(new Runnable() {  
            @Override  
            public void run() {  
            	if(mTencent != null){
            		mTencent.shareToQQ((Activity) context, params, qqShareListener); 
            	}
            }  
        });  
    } 
	
	/**
	 * Builds a Qzone share from the title, a summary, the page link and up to three image URLs
	 * taken from the audio list.
	 */
	public void qzoneShare(){
        if(mTencent == null){  
        	String APP_ID = "YOUR_QQ_APP_ID";  
            mTencent = Tencent.createInstance(APP_ID, this);  
        }  
        final Bundle params = new Bundle();
        params.putInt("req_type", 1); 
        params.putString("title", readBook.getTitle());
        params.putString("summary", "这是我在爱宝说朗读的："+readBook.getTitle()+",你可以听一听。");
        String inner_url = "http://m.readshare.example/index.php?m=wap&siteid=1&a=show&catid=#CATE_ID#&id=#ID#";
        inner_url = inner_url.replace("#CATE_ID#", ""+readBook.getCls_id());
        inner_url = inner_url.replace("#ID#", ""+readBook.getSer_id());
        params.putString("targetUrl", inner_url);
        
        ArrayList<String> imageUrls = new ArrayList<String>();
        if(audioList!=null && audioList.size()>0){
        	//最多取前三张图片
        	for(int i=0;i<audioList.size() && i!=3;i++){
	        	imageUrls.add(audioList.get(i).getWeb_imgpath());
        	}
        }
        // When audioList is null or empty, an empty list is sent.
        params.putStringArrayList("imageUrl", imageUrls);
        doShareToQzone(params);
    }
    
    private void doShareToQzone(final Bundle params){  
        ThreadManager.getMainHandler().post(new Runnable() {  
            @Override  
            public void run() {  
            	if(mTencent != null){
            		mTencent.shareToQzone((Activity) context, params, qZoneShareListener); 
            	}
            }  
        });  
    }
    IUiListener qZoneShareListener = new IUiListener() {  
        @Override  
        public void onCancel() {  
        	Util.toastMessage((Activity) context, "onCancel: ");  
        }  
        @Override  
        public void onError(UiError e) {  
        	Util.toastMessage((Activity) context, "onError: " + e.errorMessage, "e");  
        }
		@Override
		public void onComplete(Object response) {
			Util.toastMessage((Activity) context, "onComplete: " + response.toString()); 
		}  
    };
    
    /**
     * Returns false without a toast while no Tencent instance exists. Otherwise it needs a valid
     * session and a non-null openId, and it toasts when either is missing.
     */
    public static boolean ready(Context context) {  
        boolean ready = false;  
        if (mTencent == null) {  
            return ready;  
        }  
        ready = mTencent.isSessionValid() && mTencent.getQQToken().getOpenId() != null;  
        if (!ready){  
        	Toast.makeText(context, "login and get openId first, please!",  
        			Toast.LENGTH_SHORT).show();
        }  
        return ready;  
    } 
	
	/**
	 * Replaced on every tencentShare call and built from the current QQ token.
	 */
	private Weibo mWeibo = null;
	
    /**
     * Receives messages from TQQApiListener, with the scope in obj and the raw JSON under
     * "response". Commas become line breaks so the response reads as one field per line. A scope
     * outside the four known ones gives a dialog with no title.
     */
    private Handler mHandler = new Handler() {  
    	 @Override  
    	 public void handleMessage(Message msg) {
    	 	// msg.obj must be non-null; every message sent from TQQApiListener carries mScope.
    	 	String scope = msg.obj.toString();  
    	 	String response = msg.getData().getString("response");
    	 	Log.d("TQQInfoActivity", "resposne = "+response + " scope = "+scope);
    	 	
    	 	if(response!=null){
    	 		response= response.replace(",", "\r\n");
    	 	}
    	 	
    	 	AlertDialog dialog = new AlertDialog.Builder(context).
    	 			setMessage(response) 
        		 .setNegativeButton("知道啦", null).create();
    	 	
    	 	if(scope.equals("get_info")) {
    	 		dialog.setTitle("用户资料");
    	 	} else if(scope.equals("add_t")) {
    	 		dialog.setTitle("发送微博");
    	 	} else if(scope.equals("add_pic_t")) {
    	 		dialog.setTitle("发送带图微博");
    	 	} else if(scope.equals("del_t")) {
    	 		dialog.setTitle("删除微博");
    	 	}

    	 	dialog.show();
    	 }  
   };
   
   /**
    * Turns a Tencent Weibo API reply into a result dialog, or into a re-authorization when the
    * needReAuth flag allows it.
    */
   class TQQApiListener extends BaseUIListener {
       private String mScope = "all";
       private Boolean mNeedReAuth = false;
       private Activity mActivity = null;
       
       public TQQApiListener(String scope, boolean needReAuth, Activity activity) {
           super(activity);
           mScope = scope;
           mNeedReAuth = needReAuth;
           mActivity = activity;
       }
       
       @Override
       public void onComplete(Object response) {
           try {
               JSONObject json = (JSONObject) response;
               // A missing "ret" key throws JSONException, which is caught below and shown as a
               // toast.
               int ret = json.getInt("ret");
               
               if(json.has("data")) {
               	JSONObject data = json.getJSONObject("data");
               }
               
               // ret 0 is shown through mHandler. Code 100030 triggers re-authorization only when
               // mNeedReAuth is true, and tencentShare passes false. Any other code only closes
               // the progress dialog.
               if(ret == 0) {
                   Message msg = mHandler.obtainMessage(0, mScope);
                   
                   Bundle data = new Bundle();
                   data.putString("response", response.toString());
                   msg.setData(data);
                   mHandler.sendMessage(msg);
               } else if(ret == 100030){
               	if(mNeedReAuth){
                   runOnUiThread(new Runnable() {
                       public void run() {
                       	mTencent.reAuth((Activity) context, mScope, new BaseUIListener(context));
                       }
                   });
               	}
               }
               
           } catch (JSONException e) {
               e.printStackTrace();
               Util.toastMessage((Activity) context, "onComplete() JSONException: " + response.toString());
           }
           // Runs after success, failure and a JSON error alike, which closes the progress dialog
           // that tencentShare opened.
           Util.dismissDialog();
       }
       
   }
	public void tencentShare(){
		if(mTencent == null){  
        	String APP_ID = "YOUR_QQ_APP_ID";  
            mTencent = Tencent.createInstance(APP_ID, this);  
        } 
		// Builds the Weibo client from the token of the shared Tencent instance.
		mWeibo = new Weibo(this, mTencent.getQQToken());
		
		String inner_url = "http://m.readshare.example/index.php?m=wap&siteid=1&a=show&catid=#CATE_ID#&id=#ID#";
		inner_url = inner_url.replace("#CATE_ID#", ""+readBook.getCls_id());
		inner_url = inner_url.replace("#ID#", ""+readBook.getSer_id());
		// Reads the image name of audio entry 0; an empty audioList throws here.
		String filePath = dataPath+book_cateDri+audioList.get(0).getImg();
		mWeibo.sendPicText("这是我在爱宝说上朗读的\""+readBook.getTitle()+"\",快来听一听，你也可以来试试朗读一下。"+inner_url, filePath, new TQQApiListener("add_t", false, ((Activity)context)));
		// Shown after the request has gone out; TQQApiListener.onComplete dismisses it.
		Util.showProgressDialog(context,null,null);
	}
	
	//新浪分享
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Creates and registers a new Sina share API on every call, then sends a text, image and
	 * webpage message without music, video or voice.
	 */
	public void sinaShare(){
		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_SINA_APP_KEY");
		// 注册第三方应用到微博客户端中
				mWeiboShareAPI.registerApp();
				
		sendMessage(true,true,true,false,false,false);
	}
	
	//新浪
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Error codes other than OK, cancel and fail produce no toast.
		switch (baseResp.errCode) {
        case WBConstants.ErrorCode.ERR_OK:
            Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
            break;
        case WBConstants.ErrorCode.ERR_CANCEL:
            Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
            break;
        case WBConstants.ErrorCode.ERR_FAIL:
            Toast.makeText(this, 
                            "分享失败" + "Error Message: " + baseResp.errMsg, 
                            Toast.LENGTH_LONG).show();
            break;
    }
	}
	//新浪
	private void sendMessage(boolean hasText, boolean hasImage, 
            boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {

		// Passes all six flags through unchanged.
		sendMultiMessage(hasText, hasImage,hasWebpage, hasMusic, hasVideo, hasVoice);
	}
	//新浪
	private void sendMultiMessage(boolean hasText, boolean hasImage,
	boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {

			
	// 初始化从第三方到微博的消息请求
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
			 
			if (hasText) {
				TextObject textObject = new TextObject();
				// Every Sina share carries this fixed text suffix.
				textObject.text ="（分享自 爱宝说）";
				weiboMessage.textObject = textObject;
			}
			
			 
			if (hasImage) {
				String filepath = dataPath+book_cateDri+audioList.get(0).getImg();
				File f = new File(filepath);
				// The image is attached only when the local file exists; otherwise the message has
				// no image part.
				if(f.exists()){
					ImageObject imageObject = new ImageObject();
					imageObject.setImageObject(BitmapFactory.decodeFile(filepath));
					weiboMessage.imageObject = imageObject;
				}
			}
			 
			if (hasWebpage) {
				WebpageObject mediaObject = new WebpageObject();
				// A fresh GUID for each share identifies the webpage object.
				mediaObject.identify = Utility.generateGUID();
				mediaObject.title = readBook.getTitle();
				mediaObject.description = readBook.getTitle();
				 
				String inner_url = "http://m.readshare.example/index.php?m=wap&siteid=1&a=show&catid=#CATE_ID#&id=#ID#";
				inner_url = inner_url.replace("#CATE_ID#", ""+readBook.getCls_id());
				inner_url = inner_url.replace("#ID#", ""+readBook.getSer_id());
						
				// 设置 Bitmap 类型的缩略图
				mediaObject.setThumbImage(BitmapFactory.decodeFile(dataPath+book_cateDri+audioList.get(0).getImg()));
				// actionUrl carries a sentence followed by the page link.
				mediaObject.actionUrl = "快来听听我在爱宝说上朗读的\""+readBook.getTitle()+"\"怎么样！"+inner_url;
				mediaObject.defaultText  = "我的朗读:"+readBook.getTitle();
				weiboMessage.mediaObject = mediaObject;
			}
			
			// 发送请求消息到微博，唤起微博分享界面
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds serves as the transaction id, with no prefix.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			 
						// 重用现有授权
						AuthInfo authInfo = new AuthInfo(this, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html", 
														"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
				
						// Reuses any saved access token; with no saved token, an empty string is
						// sent.
						Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
						String token = ""; if (accessToken != null) { token = accessToken.getToken(); }
			// Exceptions and cancellation are ignored silently.
			mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
				
				@Override
				public void onWeiboException(WeiboException arg0) {
					
				}
				
				@Override
				public void onComplete(Bundle bundle) {
					// A new token from authorization is parsed and saved, so the next share can
					// reuse it, and then shown in a toast.
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
							Toast.makeText(getApplicationContext(), 
												"onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
							
				}
				
				@Override
				public void onCancel() {
					
				}
			});

	}
}
