/*
 * Shares a ReadBook recording to Sina Weibo, QQ, QZone, Tencent Weibo, WeChat chat or WeChat
 * Moments. share() opens a SharePopupWindows and sends the chosen flag to one per-platform method.
 * Each of those methods puts the book's getCls_id() and getSer_id() into the same page URL
 * template, and most of them attach the cover found in the BitmapUtils disk cache that share()
 * creates. The QQ-side methods create the static mTencent when it is first needed, and their
 * results come back through listeners that toast. Tencent Weibo results go through TQQApiListener
 * to mHandler, which shows a dialog, and Sina results arrive in onResponse.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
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

/**
 * Description: 分享用的Fragment基类，实现了weibo sdk的IWeiboHandler.Response，用于处理分享
 */
public class BaseWhoMainShare extends Fragment implements IWeiboHandler.Response {
    /**
     * Static, so one Tencent instance is shared by every instance of this class. qqShare,
     * qzoneShare or tencentShare creates it on first use, and ready() checks it.
     */
    public static Tencent mTencent;
    /**
     * 分享类型的键
     */
    public static final String KEY_SHARE_TYPE = "key_share_type";
    public final String dataPath = Config.SD_DIR_PATH;
    /**
     * 音频集合, 用于取网络图片路径
     */
    protected List<ReadBookAudio> audioList;
    /**
     * Must hold an Activity before any share runs, because the listeners, doShareToQQ,
     * doShareToQzone and TQQApiListener all cast it to Activity.
     */
    protected Context context;
    /**
     * Created in share(), so weixinShare, weixinFriendShare, tencentShare and sendMultiMessage
     * expect share() to have run first when they look up a cached cover.
     */
    protected BitmapUtils bitmapUtils;
    /**
     * Receives the result of shareToQQ. Every outcome only shows a toast, and on success the toast
     * holds the response's toString().
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Util.toastMessage(((Activity) context), "onCancel: ");
        }

        @Override
        public void onComplete(Object response) {
            Util.toastMessage(((Activity) context), "onComplete: " + response.toString());
        }

        @Override
        public void onError(UiError e) {
            Util.toastMessage(((Activity) context), "onError: " + e.errorMessage, "e");
        }
    };
    /**
     * Same toasts as qqShareListener, but registered for QZone shares.
     */
    IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Util.toastMessage(((Activity) context), "onCancel: ");
        }

        @Override
        public void onError(UiError e) {
            Util.toastMessage(((Activity) context), "onError: " + e.errorMessage, "e");
        }

        @Override
        public void onComplete(Object response) {
            Util.toastMessage(((Activity) context), "onComplete: " + response.toString());
        }
    };
    /**
     * Handed to SharePopupWindows in share(), so it must be set before share() is called.
     */
    public LinearLayout share;
    public SharePopupWindows shareTip;
    private Weibo mWeibo;
    /**
     * Receives messages from TQQApiListener, with the scope in obj and the raw JSON under
     * "response". The dialog title is chosen by scope. Only get_info, add_t, add_pic_t and del_t
     * get a title; any other scope shows an untitled dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must not be null here; TQQApiListener always passes its mScope.
            String scope = msg.obj.toString();
            String response = msg.getData().getString("response");
            Log.d("TQQInfoActivity", "resposne = " + response + " scope = " + scope);
            if (response != null) {
                // Puts each comma-separated field on its own line. For example,
                // {"ret":0,"msg":"ok"} shows as {"ret":0 on one line and "msg":"ok"} on the next.
                response = response.replace(",", "\r\n");
            }
            AlertDialog dlg = new AlertDialog.Builder(context)
                    .setMessage(response)
                    .setNegativeButton("知道啦", null)
                    .create();

            if (scope.equals("get_info")) {
                dlg.setTitle("用户资料");
            } else if (scope.equals("add_t")) {
                dlg.setTitle("发送微博");
            } else if (scope.equals("add_pic_t")) {
                dlg.setTitle("发送带图微博");
            } else if (scope.equals("del_t")) {
                dlg.setTitle("删除微博");
            }
            dlg.show();
        }
    };
    // IWeiboShareAPI 的实例
    private IWeiboShareAPI mWeiboShareAPI = null;

    /**
     * 分享
     */
    public void share(TextView par, final ReadBook book) {
        // A new BitmapUtils replaces the old one on every call. The share methods only read its
        // disk cache and never load through it.
        String fengmianDri = Config.SD_DIR_PATH + Config.SD_SOUND_ONLINE + "/";
        bitmapUtils = new BitmapUtils(context, fengmianDri);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_bg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_bg);
        // A new popup is built on every call. Its callback flag picks the platform, and an unknown
        // flag does nothing.
        shareTip = new SharePopupWindows(context, share);
        shareTip.showAtLocation(par, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        shareTip.setI(new Public_Callback() {
            @Override
            public void callback(String flag, String params) {
                /**
                 * 新浪微博分享
                 */
                if ("sina".equals(flag)) {
                    sinaShare(book);
                } else if ("qq".equals(flag)) {
                    qqShare(book);
                } else if ("qzone".equals(flag)) {
                    qzoneShare(book);
                } else if ("tencent".equals(flag)) {
                    tencentShare(book);
                } else if ("weixin".equals(flag)) {
                    // Both WeChat paths check MyAppCore.wxapi first, because weixinShare and
                    // weixinFriendShare call sendReq on it with no check of their own.
                    if (MyAppCore.wxapi != null) {
                        weixinShare(book);
                    } else {
                        Toast.makeText(context, "微信接口未初始化成功,请稍候再试~", Toast.LENGTH_SHORT).show();
                    }
                } else if ("friend".equals(flag)) {
                    if (MyAppCore.wxapi != null) {
                        weixinFriendShare(book);
                    } else {
                        Toast.makeText(context, "微信接口未初始化成功,请稍候再试~", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }

    // 用transaction唯一标识一个请求
    private String buildTransaction(final String type) {
        // With type "webpage", the result is "webpage" followed by the current millisecond count;
        // with null, it is the count alone. Two calls within the same millisecond give the same
        // id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Sends a webpage card to a WeChat chat. The template placeholders are replaced from the book;
     * for example, cls_id 5 and ser_id 42 give ...catid=5&id=42.
     */
    public void weixinShare(final ReadBook readBook) {
        String targetUrl = "http://m.share-site.example/index.php?m=wap&siteid=1&a=show&catid=#CATE_ID#&id=#ID#";
        targetUrl = targetUrl.replace("#CATE_ID#", readBook.getCls_id() + "");
        targetUrl = targetUrl.replace("#ID#", readBook.getSer_id() + "");

        Bitmap thumb = null;
        // Books of type 2 always get the launcher icon and never touch the cache. For other types,
        // an empty thumb string leaves thumb null.
        if (readBook.getType() == 2) {
            thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        } else {
            String imgName = readBook.getThumb();
            if (!"".equals(imgName)) {
                String sdDri = Config.SD_DIR_PATH + Config.SD_SOUND_ONLINE + "/";
                String imgname = com.sina.weibo.sdk.utils.MD5.hexdigest(readBook.getThumb());
                sdDri += imgname;

                // 从磁盘缓存读取封面并缩放为缩略图
                final int WX_THUMB_SIZE = 120;
                // The cache is keyed by the thumb URL itself; 封面未缓存时用图标
                File f = bitmapUtils.getBitmapFileFromDiskCache(imgName);
                Bitmap bmp = f != null ? BitmapFactory.decodeFile(f.getAbsolutePath()) : BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                // Forced to 120x120 whatever the cover's aspect ratio. The full-size bitmap is
                // recycled once a separate small copy exists, since only the copy is sent.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
                if (thumbBmp != bmp) {
                    bmp.recycle();
                }
                thumb = thumbBmp;
            }
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = targetUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        // The title and the description both embed getTitle(), with different fixed wording around
        // it.
        msg.title = "我在爱宝说录制了一段录音:" + readBook.getTitle() + "：还不错,你也来试一试哦~";
        msg.description = "快来听听我在爱宝说上朗读的:" + readBook.getTitle() + "：你也可以来试一试哦~";
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // The session scene is the only difference from weixinFriendShare, which posts to the
        // timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        MyAppCore.wxapi.sendReq(req);
    }

    /**
     * Same steps as weixinShare: the same URL, the same 120x120 thumbnail rule and the same texts.
     * Only the scene differs, so the card goes to WeChat Moments instead of a chat.
     */
    public void weixinFriendShare(final ReadBook readBook) {
        String targetUrl = "http://m.share-site.example/index.php?m=wap&siteid=1&a=show&catid=#CATE_ID#&id=#ID#";
        targetUrl = targetUrl.replace("#CATE_ID#", readBook.getCls_id() + "");
        targetUrl = targetUrl.replace("#ID#", readBook.getSer_id() + "");

        Bitmap thumb = null;
        if (readBook.getType() == 2) {
            thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        } else {
            String imgName = readBook.getThumb();
            if (!"".equals(imgName)) {
                String sdDri = Config.SD_DIR_PATH + Config.SD_SOUND_ONLINE + "/";
                String imgname = com.sina.weibo.sdk.utils.MD5.hexdigest(readBook.getThumb());
                sdDri += imgname;
                // 从磁盘缓存读取封面并缩放为缩略图
                final int WX_THUMB_SIZE = 120;
                File f = bitmapUtils.getBitmapFileFromDiskCache(imgName);
                Bitmap bmp = f != null ? BitmapFactory.decodeFile(f.getAbsolutePath()) : BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
                if (thumbBmp != bmp) {
                    bmp.recycle();
                }
                thumb = thumbBmp;
            }
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = targetUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = "我在爱宝说录制了一段录音:" + readBook.getTitle() + "：还不错,你也来试一试哦~";
        msg.description = "快来听听我在爱宝说上朗读的:" + readBook.getTitle() + "：你也可以来试一试哦~";
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        MyAppCore.wxapi.sendReq(req);

    }

    /**
     * Shares a link card to QQ. The Bundle carries req_type 1 and cflag 0, a fixed summary, and
     * imageUrl set to the book's raw thumb value rather than a cached file path.
     */
    public void qqShare(final ReadBook readBook) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", context);
        }
        final Bundle params = new Bundle();
        String targetUrl = "http://m.share-site.example/index.php?m=wap&siteid=1&a=show&catid=#CATE_ID#&id=#ID#";
        targetUrl = targetUrl.replace("#CATE_ID#", readBook.getCls_id() + "");
        targetUrl = targetUrl.replace("#ID#", readBook.getSer_id() + "");

        params.putString("title", readBook.getTitle());
        params.putString("targetUrl", targetUrl);
        params.putString("summary", "分享读本,来自爱宝说.");
        params.putString("imageUrl", readBook.getThumb());

        // The app name is read from resources, so context must already be set.
        params.putString("appName", context.getResources().getString(R.string.app_name));
        params.putInt("req_type", 1);
        params.putInt("cflag", 0);
        doShareToQQ(params);
    }

    /**
     * Posts the share to the main handler, so shareToQQ runs on the UI thread whichever thread
     * called. mTencent is read again when the Runnable runs, and the share is skipped if it is
     * null at that point.
     */
    private void doShareToQQ(final Bundle params) {
        // 在主线程执行QQ分享
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ((Activity) context, params, qqShareListener);
                }
            }
        });
    }

    /**
     * Shares to QZone with req_type 1 and a summary that embeds the title. The images come from
     * audioList rather than the book's thumb.
     */
    public void qzoneShare(ReadBook readBook) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", context);
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", readBook.getTitle());
        params.putString("summary", "这是我在爱宝说朗读的：" + readBook.getTitle() + ",你可以听一听。");
        String targetUrl = "http://m.share-site.example/index.php?m=wap&siteid=1&a=show&catid=#CATE_ID#&id=#ID#";
        targetUrl = targetUrl.replace("#CATE_ID#", readBook.getCls_id() + "");
        targetUrl = targetUrl.replace("#ID#", readBook.getSer_id() + "");

        params.putString("targetUrl", targetUrl);
        // 最多取前三张网络图片
        ArrayList<String> imageUrls = new ArrayList<String>();
        // The loop breaks at index 3, so at most indices 0, 1 and 2 are added. For example, a
        // 5-entry list adds 3 URLs, and a 2-entry list adds both.
        if (audioList != null && audioList.size() > 0) {
            for (int i = 0; i < audioList.size(); i++) {
                if (i != 3) {
                    imageUrls.add(audioList.get(i).getWeb_imgpath());
                } else {
                    break;
                }
            }
        }
        // Here "imageUrl" holds a list, whereas qqShare puts a single string under the same key.
        params.putStringArrayList("imageUrl", imageUrls);
        doShareToQzone(params);
    }

    /**
     * Follows the same pattern as doShareToQQ, but calls shareToQzone with qZoneShareListener.
     */
    private void doShareToQzone(final Bundle params) {
        // 在主线程执行QZone分享
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQzone((Activity) context, params, qZoneShareListener);
                }
            }
        });
    }

    /**
     * 检查QQ会话是否有效且已取得openId
     */
    public static boolean ready(Context context) {
        // Returns false with no toast when mTencent was never created. The toast appears only when
        // an instance exists but its session is invalid or it has no openId.
        boolean ready = mTencent != null;
        boolean readyToUse = false;
        if (ready) {
            readyToUse = mTencent.isSessionValid() && mTencent.getQQToken().getOpenId() != null;
            if (!readyToUse)
                Toast.makeText(context, "login and get openId first, please!", Toast.LENGTH_SHORT).show();
        }
        return readyToUse;
    }

    /**
     * Posts to Tencent Weibo using a Weibo built from mTencent's current QQ token. The post holds
     * the text with the URL and the cached cover file. Nothing is sent when the thumb is empty or
     * its cover is not in the cache.
     */
    public void tencentShare(final ReadBook readBook) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", context);
        }
        mWeibo = new Weibo(context, mTencent.getQQToken());
        String targetUrl = "http://m.share-site.example/index.php?m=wap&siteid=1&a=show&catid=#CATE_ID#&id=#ID#";
        targetUrl = targetUrl.replace("#CATE_ID#", readBook.getCls_id() + "");
        targetUrl = targetUrl.replace("#ID#", readBook.getSer_id() + "");
        String imgName = readBook.getThumb();
        if (!"".equals(imgName)) {
            String sdDri = Config.SD_DIR_PATH + Config.SD_SOUND_ONLINE + "/";
            String imgname = com.sina.weibo.sdk.utils.MD5.hexdigest(readBook.getThumb());
            sdDri += imgname;
            File f = bitmapUtils.getBitmapFileFromDiskCache(imgName);
            if (f != null) {
                // The scope "add_t" makes mHandler title the result dialog "发送微博". needReAuth is
                // false, so a 100030 reply does not trigger reAuth.
                mWeibo.sendPicText("这是我在爱宝说上朗读的\"" + readBook.getTitle() + "\",快来听一听，你也可以来试试朗读一下。" + targetUrl, f.getAbsolutePath(), new TQQApiListener("add_t", false, ((Activity) context)));
                // The progress dialog shown here is closed by Util.dismissDialog at the end of
                // TQQApiListener.onComplete.
                Util.showProgressDialog(context, null, null);
            }
        }
    }

    /**
     * sina weibo分享
     */
    public void sinaShare(ReadBook book) {
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
        // 注册第三方应用到微博客户端中
        mWeiboShareAPI.registerApp();

        // 分享文本、图片和网页
        sendMessage(book, true, true, true, false, false, false);
    }

    /**
     * Only OK, cancel and fail produce a toast; any other error code is ignored without feedback.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(context, "取消分享", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(context, "分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * 开始分享
     */
    private void sendMessage(ReadBook book, boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
        // Passes every flag straight on; sinaShare asks for text, image and webpage.
        sendMultiMessage(book, hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    private void sendMultiMessage(final ReadBook readBook, boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
        // Each part is added only when its flag is set. The image and webpage parts also need the
        // cover to be found in the cache.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        if (hasText) {
            TextObject textObject = new TextObject();
            textObject.text = "（分享自 爱宝说）";
            weiboMessage.textObject = textObject;
        }

        String imgName = readBook.getThumb();
        // The image part needs both a non-empty thumb and a cached file that exists; otherwise the
        // message goes out without an image.
        if (hasImage && !"".equals(imgName)) {
            String sdDri = Config.SD_DIR_PATH + Config.SD_SOUND_ONLINE + "/";
            String imgname = com.sina.weibo.sdk.utils.MD5.hexdigest(readBook.getThumb());
            sdDri += imgname;
            File f = bitmapUtils.getBitmapFileFromDiskCache(imgName);
            if (f != null && f.exists()) {
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(BitmapFactory.decodeFile(f.getAbsolutePath()));
                weiboMessage.imageObject = imageObject;
            }
        }

        // The webpage object is attached only when the cover is cached. A book without a cached
        // cover is therefore shared as text only, with no link.
        if (hasWebpage) {
            WebpageObject mediaObject = new WebpageObject();
            // A fresh GUID is generated on each call, so every share gets a new identify value.
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = readBook.getTitle();
            mediaObject.description = readBook.getTitle();
            String targetUrl = "http://m.share-site.example/index.php?m=wap&siteid=1&a=show&catid=#CATE_ID#&id=#ID#";
            targetUrl = targetUrl.replace("#CATE_ID#", readBook.getCls_id() + "");
            targetUrl = targetUrl.replace("#ID#", readBook.getSer_id() + "");

            if (!"".equals(imgName)) {
                String sdDri = Config.SD_DIR_PATH + Config.SD_SOUND_ONLINE + "/";
                String imgname = com.sina.weibo.sdk.utils.MD5.hexdigest(readBook.getThumb());
                sdDri += imgname;
                File f = bitmapUtils.getBitmapFileFromDiskCache(imgName);
                if (f != null) {
                    // The full decoded cover is used as the thumb image, not a scaled copy.
                    mediaObject.setThumbImage(BitmapFactory.decodeFile(f.getAbsolutePath()));
                    mediaObject.actionUrl = "快来听听我在爱宝说上朗读的\"" + readBook.getTitle() + "\"怎么样！" + targetUrl;
                    mediaObject.defaultText = "我的朗读:" + readBook.getTitle();
                    weiboMessage.mediaObject = mediaObject;
                }
            }
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The id here is the bare millisecond count, without the prefix that buildTransaction
        // adds.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // 发送请求消息到微博，唤起微博分享界面
        AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // An empty token is passed when none is stored. onComplete below saves whatever token
        // comes back, so later shares read the new one.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        mWeiboShareAPI.sendRequest(getActivity(), request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException arg0) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                // The parsed token overwrites the stored one through
                // AccessTokenKeeper.writeAccessToken.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(getActivity(), newToken);
                Toast.makeText(getActivity(), "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 腾讯微博接口回调，成功时通过mHandler弹出返回结果
     */
    class TQQApiListener extends BaseUIListener {
        /**
         * Forwards a successful reply (ret 0) to mHandler together with the scope given to the
         * constructor. On ret 100030 it asks for reAuth, but only when needReAuth is true.
         */
        private String mScope = "all";
        private Boolean mNeedReAuth = false;

        private Activity mActivity;

        /**
         * mActivity is stored, but onComplete works through the outer context field instead.
         */
        public TQQApiListener(String scope, boolean needReAuth, Activity activity) {
            super(activity);
            mScope = scope;
            mNeedReAuth = needReAuth;
            this.mActivity = activity;
        }

        @Override
        public void onComplete(Object response) {
            JSONObject object = (JSONObject) response;
            try {
                // getInt throws a JSONException when "ret" is missing or not numeric, and that
                // leads to the catch branch's toast.
                int ret = object.getInt("ret");
                if (object.has("data")) {
                    // The result is discarded. The call's only effect is a JSONException, handled
                    // below, when "data" is present but is not an object.
                    object.getJSONObject("data");
                }
                if (ret == 0) {
                    // The what value is 0 and the obj is mScope, which mHandler reads back as the
                    // scope.
                    Message msg = mHandler.obtainMessage(0, mScope);
                    Bundle b = new Bundle();
                    b.putString("response", response.toString());
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } else if (ret == 100030) {
                    if (mNeedReAuth) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                // Runs on the UI thread through runOnUiThread and requests the
                                // same scope that failed.
                                mTencent.reAuth((Activity) context, mScope, new BaseUIListener(context));
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.toastMessage(((Activity) context), "onComplete() JSONException: " + response.toString());
            }
            // Reached after ret 0, after any other ret value, and after a JSONException, so the
            // progress dialog from tencentShare is closed in each of those cases.
            Util.dismissDialog();
        }
    }
}
