/*
 * Handles WeChat SDK callbacks for this app and turns an OAuth authorization code into a local
 * login. onCreate and onNewIntent pass the launching intent to the shared MyAppCore.wxapi, which
 * calls back onReq for messages started from WeChat or onResp for the authorization result. On
 * success, getToken exchanges the code for an access token over HTTP. setWeixinAcc stores the
 * token fields and builds the profile URL, WXGetUserInfo fetches the profile, and
 * setWeixinUserInfo inserts or updates a Users row before calling reg. The progress dialog opened
 * in onCreate stays up across these asynchronous steps, and the failure branches dismiss it and
 * finish the activity.
 */
package com.zw.snail.aibaoshuo.activity.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.zw.snail.aibaoshuo.activity.R;
import com.zw.snail.aibaoshuo.activity.core.LoginActivity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.base.BaseLoginSinaActivity;
import zw.app.core.base.MyAppCore;
import zw.app.core.db.Config;
import zw.app.core.db.bean.Users;
import zw.app.core.db.dao.UsersDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.create.Bimp;

public class    WXEntryActivity extends BaseLoginSinaActivity implements IWXAPIEventHandler {

    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private Button gotoBtn, regBtn, launchBtn, checkBtn;
    /**
     * URL template whose ACCESS_TOKEN and OPENID markers are replaced by getUserInfo. It is
     * public, static and not final, so any code can change it.
     */
    public static String GetUserInfo = "/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        this.setContentView(R.layout.weixin_conn);
        initHead(0, 0);
        top_title.setText("微信授权");
        DialogUtils.ShowProgressDialog(WXEntryActivity.this, "正在授权微信登录...");
        // The dialog is made non-cancelable so it cannot be dismissed while the HTTP calls are
        // pending. The shared DialogUtils.progressDialog is updated again in getToken's onSuccess.
        DialogUtils.progressDialog.setCancelable(false);
        // handleIntent dispatches to onReq or onResp on this handler. An intent that carries
        // neither produces no callback, and the dialog stays open.
        MyAppCore.wxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because goToGetMsg reads getIntent(). Without it, goToGetMsg would
        // forward the extras of the first launch intent instead of the new one.
        setIntent(intent);
        MyAppCore.wxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case 3: // 微信请求获取消息
                goToGetMsg();
                break;
            case 4:
                // 查看微信详细
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        int result = 0;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                try {
                    // Only a SendAuth response carries a code. Any other response type throws
                    // ClassCastException here, and the catch block closes the activity.
                    SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                    getToken(sendResp.code);

                } catch (Exception e) {
                    DialogUtils.centelProgressdialog();
                    finish();
                    e.printStackTrace();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                DialogUtils.centelProgressdialog();
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                DialogUtils.centelProgressdialog();
                finish();
                break;
            default:
                result = R.string.errcode_unknown;
                DialogUtils.centelProgressdialog();
                finish();
                break;
        }
        // This toast runs after every branch, including the branches that have already called
        // finish(). On success it only reports that authorization returned, and the token request
        // is still running.
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
    }

    public void getToken(String code) {

        // The code from onResp is appended without URL encoding, unlike the values passed to
        // getUserInfo.
        String path = Config.WX_API + "/sns/oauth2/access_token?appid=YOUR_APP_ID"
                + "&secret=YOUR_APP_SECRET"
                + "&code="
                + code
                + "&grant_type=authorization_code";

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, path,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // At this point only the HTTP exchange has succeeded. setWeixinAcc still
                        // has to check the body for failure markers and missing fields.
                        DialogUtils.progressDialog.setMessage("授权成功,正在获取用户信息...");
                        setWeixinAcc(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(WXEntryActivity.this, "微信授权失败,请稍后在试~",
                                Toast.LENGTH_SHORT).show();
                        finish();
                        DialogUtils.centelProgressdialog();
                    }

                });
    }

    /**
     * 设置微信授权的access_token,并保存之
     *
     * @param res
     */
    public void setWeixinAcc(String res) {
        try {
            // These three strings are treated as failed responses, along with the empty string.
            if ("".equals(res) || "TIMEOUTERROR".equals(res)
                    || "OTHERERROR".equals(res)) {
                DialogUtils.centelProgressdialog();
                Toast.makeText(this, "微信授权失败,请稍后在试~", Toast.LENGTH_SHORT)
                        .show();
                finish();
            } else {
                JSONObject obj = new JSONObject(res);
                // getString throws JSONException when a key is missing. For example, an error body
                // such as {"errcode":40029} has no access_token, so control goes to the catch
                // block below.
                String access_token = obj.getString("access_token");
                String expires_in = obj.getString("expires_in");
                String refresh_token = obj.getString("refresh_token");
                String openid = obj.getString("openid");
                String scope = obj.getString("scope");

                SharePreferenceTools
                        .getStringValue("w_refresh_token", context);

                // Only the token fields are saved under the w_ keys. The openid is not saved here
                // and is passed straight on to build the profile URL.
                SharePreferenceTools.editStringValue("w_access_token", this,
                        access_token);
                SharePreferenceTools.editStringValue("w_expires_in", this,
                        expires_in);
                SharePreferenceTools.editStringValue("w_refresh_token", this,
                        refresh_token);
                SharePreferenceTools.editStringValue("w_scope", this, scope);
                String get_user_info_url = getUserInfo(access_token, openid);

                // This starts the second asynchronous request. The dialog stays open until
                // setWeixinUserInfo or the failure callback closes it.
                WXGetUserInfo(get_user_info_url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DialogUtils.centelProgressdialog();
            Toast.makeText(this, "微信授权失败,请稍后在试~", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    // 从微信启动应用
    private void goToGetMsg() {
        // Forwards every extra from the current intent to LoginActivity, then closes this
        // activity.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        // The cast assumes the shown message carries a WXAppExtendObject. Any other media type
        // throws ClassCastException here.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        StringBuffer msg = new StringBuffer(); // 组织一个待显示的消息内容
        msg.append("description: ");
        msg.append(wxMsg.description);
        msg.append("\n");
        msg.append("extInfo: ");
        msg.append(obj.extInfo);
        msg.append("\n");
        msg.append("filePath: ");
        msg.append(obj.filePath);

        Intent intent = new Intent(this, LoginActivity.class);
        // These extra keys are the contract with LoginActivity, which must read the same names.
        intent.putExtra("showmsg_title", wxMsg.title);
        intent.putExtra("showmsg_message", msg.toString());
        intent.putExtra("showmsg_thumb_data", wxMsg.thumbData);
        startActivity(intent);
        finish();

    }

    /***
     * /sns/userinfo 接口获取用户的昵称、头像、地域等信息
     *
     * @param access_token
     * @param openid
     * @return
     */
    public static String getUserInfo(String access_token, String openid) {

        // Both values are URL-encoded before substitution. For example, an access_token of "a b"
        // becomes "a+b" in the URL.
        String url = (Config.WX_API + GetUserInfo).replace("ACCESS_TOKEN",
                urlEnodeUTF8(access_token));
        url = url.replace("OPENID", urlEnodeUTF8(openid));
        return url;
    }

    public static String urlEnodeUTF8(String str) {
        // If encoding throws, the original string is returned unchanged.
        String result = str;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 转义SQL字符串中的单引号
    private static String sqlQuote(String value) {
        // Doubles single quotes so a value can sit inside a quoted SQL literal. For example,
        // O'Neil becomes O''Neil, and null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    private void WXGetUserInfo(String get_user_info_url) {
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, get_user_info_url,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Unlike getToken's onSuccess, this does not update the dialog message.
                        setWeixinUserInfo(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(WXEntryActivity.this,
                                "用户信息获取失败,请稍后在试~", Toast.LENGTH_SHORT).show();
                        DialogUtils.centelProgressdialog();
                        finish();
                    }
                });
    }

    /**
     * 设置微信授权用户的微信信息
     *
     * @param res
     */
    public void setWeixinUserInfo(String res) {
        try {
            if ("".equals(res) || "TIMEOUTERROR".equals(res) || "OTHERERROR".equals(res)) {
                Toast.makeText(this, "微信授权失败,请稍后在试~", Toast.LENGTH_SHORT).show();
                DialogUtils.centelProgressdialog();
                finish();
            } else {
                JSONObject userInfo = new JSONObject(res);
                // errcode stays empty when the key is missing, because getString throws and the
                // catch block only logs the raw body.
                String errcode = "";
                try {
                    errcode = userInfo.getString("errcode");
                } catch (Exception ex) {
                    Log.i("微信授权", "" + res);
                }
                // Only errcode 40001 triggers the re-authorization message. Any other errcode
                // falls through to the else branch, where the missing openid throws JSONException.
                if (!("").equals(errcode) && "40001".equals(errcode)) {
                    Toast.makeText(this, "授权信息失效或超时,重新授权.",
                            Toast.LENGTH_SHORT).show();
                    DialogUtils.centelProgressdialog();
                    finish();

                } else {

                    String openid = userInfo.getString("openid");
                    String nickname = userInfo.getString("nickname");
                    String headimgurl = userInfo.getString("headimgurl");
                    UsersDao ud = new UsersDao(this);
                    Users u = new Users();
                    u.setUsername(openid);
                    u.setAvatar(headimgurl);
                    u.setSer_id(openid);
                    u.setNickname(nickname);
                    u.setBirthday("");
                    u.setAge(0);
                    u.setStr_1("weixin");
                    u.setFlg_1(0);
                    // getInt throws JSONException if sex is absent or not numeric, which ends the
                    // login in the outer catch.
                    u.setSex(userInfo.getInt("sex"));

                    // province is stored only when it is non-empty and not the literal text
                    // "null". Apostrophes are replaced with "-", so "O'x" becomes "O-x".
                    if (!(("").equals(userInfo.getString("province")))
                            && !(null == userInfo.getString("province"))
                            && !("null").equals(userInfo.getString("province"))) {
                        String province = userInfo.getString("province").replace(
                                "'", "-");
                        u.setStr_2(province);
                    }

                    if (!(("").equals(userInfo.getString("city")))&& !(null == userInfo.getString("city"))&& !("null").equals(userInfo.getString("city"))) {
                        String city = userInfo.getString("city").replace("'", "-");
                        u.setStr_3(city);
                    }

                    // The openid serves as both ser_id and username. A row matching ser_id is
                    // updated in place, and otherwise a new row is inserted, so repeated logins
                    // keep a single row per openid.
                    if (ud.getObj(" where ser_id='" + sqlQuote(u.getSer_id()) + "'") == null) {
                        ud.insert(u);
                    } else {
                        ud.update(" set str_2='" + sqlQuote(u.getStr_2()) + "',str_3='"
                                + sqlQuote(u.getStr_3()) + "',avatar='" + sqlQuote(u.getAvatar())
                                + "',age=" + u.getAge() + ",sex=" + u.getSex()
                                + ",nickname='" + sqlQuote(u.getNickname()) + "',birthday='"
                                + sqlQuote(u.getBirthday()) + "',  username='"
                                + sqlQuote(u.getUsername()) + "' where ser_id='"
                                + sqlQuote(u.getSer_id()) + "'");
                    }
                    // The DAO is closed only on this path. An exception thrown after it was opened
                    // skips the close.
                    ud.close();
                    // Records that the current login came through WeChat.
                    SharePreferenceTools.editStringValue(
                            Config.login_apitype, this, "weixin");
                    Toast.makeText(this, "微信登录成功~", Toast.LENGTH_SHORT).show();
                    Bimp.callPage = "weixin_login";
                    // reg receives the raw province and city from the JSON, not the
                    // apostrophe-replaced values stored in the Users row, and it receives sex as a
                    // string.
                    reg(u.getUsername(), u.getNickname(),
                            userInfo.getString("province"), userInfo.getString("city"),
                            u.getAvatar(), u.getSex()+"");// 进行微信注册
                }

            }
        } catch (JSONException e) {
            // Unlike the other failure branches, this path shows no toast before closing.
            e.printStackTrace();
            DialogUtils.centelProgressdialog();
            finish();
        }
    }

}
