/*
 * Downloads the full details of one stored book and writes them back into its local row, then
 * stores one audio row for each file the server lists. The book given to the constructor supplies
 * the server id for the request. Its local _id is the update key and also the clsid of the audio
 * rows. getHttp sends the request, and both outcomes end in setRes, which first dismisses the
 * progress dialog. It then reports "1" after storing, "001" for a non-"1" status, or "0" when no
 * usable body arrived.
 */
package zw.app.core.base.task;

import android.content.Context;
import android.database.DatabaseUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookAudio;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.callback.CreateBookContent_Callback;

public class N_ReadBookContentAsyncTask {
    /**
     * Must be a stored row: its ser_id goes into the request and its _id keys every write.
     */
    ReadBook readBook;
    String resStr = "";
    public CreateBookContent_Callback call;
    private Context context;
    HttpUtils http = null;

    public N_ReadBookContentAsyncTask(Context context, ReadBook temp) {
        this.context = context;
        this.readBook = temp;
    }


    public void setI(CreateBookContent_Callback call) {
        this.call = call;
    }

    public void getHttp() {
        // Only the server id is sent; the category and the other details come back in the reply.
        String data = "{\"api_name\":\"content\",\"id\":\"" + readBook.getSer_id() + "\"}";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("data", data);

        http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(15000);
        http.send(HttpRequest.HttpMethod.POST, Config.SERVER_URL, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        resStr = responseInfo.result;
                        http = null;

                        setRes();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failure reaches setRes with an empty body, so it reports "0".
                        resStr = "";
                        http = null;

                        setRes();

                    }
                });
    }

    protected void setRes() {
        // The dialog is dismissed before parsing, so it closes whatever the outcome.
        DialogUtils.centelProgressdialog();
        try {
            if (!"".equals(resStr) && !"TIMEOUTERROR".equals(resStr) && !"OTHERERROR".equals(resStr)) {// 联网

                JSONObject obj = new JSONObject(resStr);
                String resStatus = obj.getString("status_code");
                if ("1".equals(resStatus)) {//返回成功

                    ReadBookDao rbd = new ReadBookDao(context);

                    // content must be an object holding bg_music, catid, username, updatetime,
                    // thumb and files; if any of them is missing, a JSONException is raised.
                    JSONObject objclass = obj.getJSONObject("content");
                    String bg_music = objclass.getString("bg_music");

                    int cate_id = objclass.getInt("catid");
                    String username = objclass.getString("username");
                    String updatetime = objclass.getString("updatetime");
                    // updatetime is sliced by fixed positions as in the listing tasks. Positions
                    // 0-3, 5-6 and 8-9 give an 8-digit order_date, and the time part gives a
                    // 6-digit order_time, such as 083015 for 08:30:15.
                    String order_data = updatetime.substring(0, 4) + updatetime.substring(5, 7) + updatetime.substring(8, 10);
                    String order_time = updatetime.substring(11, 13)
                            + updatetime.substring(14, 16)
                            + updatetime.substring(17, 19);

                    String webPaht = objclass.getString("thumb");
                    String thumbName = "";
                    String thumbDri = "";
                    // x/uploadfile/a/b.jpg splits into b.jpg and uploadfile/a. Any other path
                    // leaves both parts empty, while the raw path is still stored.
                    if (!"".equals(webPaht) && webPaht.indexOf("uploadfile") != -1) {
                        thumbName = webPaht.substring(
                                webPaht.lastIndexOf("/") + 1,
                                webPaht.length());
                        thumbDri = webPaht.substring(
                                webPaht.indexOf("uploadfile"),
                                webPaht.lastIndexOf("/"));
                    }


                    // The update is keyed on the local _id, and bg_music goes into the sound
                    // column.
                    rbd.update(" set thumb=" + DatabaseUtils.sqlEscapeString(webPaht)
                            + ",thumb_img=" + DatabaseUtils.sqlEscapeString(thumbName)
                            + ",thumb_imgdri=" + DatabaseUtils.sqlEscapeString(thumbDri)
                            + ",sound=" + DatabaseUtils.sqlEscapeString(bg_music)
                            + ",classid=" + cate_id
                            + ",user=" + DatabaseUtils.sqlEscapeString(username)
                            + ",datetime=" + DatabaseUtils.sqlEscapeString(updatetime)
                            + ",order_date=" + DatabaseUtils.sqlEscapeString(order_data)
                            + ",order_time=" + DatabaseUtils.sqlEscapeString(order_time) + " where _id=" + readBook.get_id());


                    JSONArray jsArr = objclass.getJSONArray("files");
                    if (jsArr != null && jsArr.length() > 0) {
                        AudioDao ad = new AudioDao(context);
                        for (int i = 0; i < jsArr.length(); i++) {
                            JSONObject temp_obj = jsArr.getJSONObject(i);
                            ReadBookAudio m = new ReadBookAudio();
                            // Links the audio to the book through its local _id, not the server
                            // id. page is the 1-based position in files.
                            m.setClsid(readBook.get_id());
                            m.setPage(i + 1);
                            m.setSec(0);

                            // fileorder is used only when it is non-empty; otherwise setSort is
                            // not called.
                            if(!"".equals(temp_obj.getString("fileorder"))){
                                m.setSort(temp_obj.getInt("fileorder"));
                            }
                            String vidpath = temp_obj.getString("fileurl");
                            m.setWeb_path(vidpath);
                            // The last four characters are dropped as the extension, so
                            // x/uploadfile/a/t1.mp3 gives t1 and the directory uploadfile/a.
                            // fileurl must contain uploadfile and a later '/', or substring throws
                            // StringIndexOutOfBoundsException.
                            String vidName = vidpath.substring(vidpath.lastIndexOf("/") + 1, vidpath.length() - 4);
                            m.setVideo(vidName);
                            vidpath = vidpath.substring(vidpath.indexOf("uploadfile"), vidpath.lastIndexOf("/"));
                            m.setVideodri(vidpath);

                            String c_webPaht = temp_obj.getString("fileimg");
                            // The page image is optional; without an uploadfile path, its image
                            // fields stay unset.
                            if (!"".equals(c_webPaht) && c_webPaht.indexOf("uploadfile") != -1) {
                                m.setWeb_imgpath(c_webPaht);
                                String c_thumbName = c_webPaht.substring(
                                        c_webPaht.lastIndexOf("/") + 1,
                                        c_webPaht.length());
                                m.setImg(c_thumbName);
                                String c_thumbDri = c_webPaht.substring(
                                        c_webPaht.indexOf("uploadfile"),
                                        c_webPaht.lastIndexOf("/"));
                                m.setImgdri(c_thumbDri);
                            }


                            // Each file is inserted as a new row, with no lookup for an existing
                            // one.
                            ad.insert(m);
                        }
                        ad.close();
                    }
                    rbd.close();
                    resStr = "";
                    // Reported only after the book row and all the audio rows have been written.
                    call.callback("1");
                } else {
                    resStr = "";
                    call.callback("001");
                }


            } else {
                resStr = "";
                call.callback("0");
            }
        } catch (JSONException j) {
            j.printStackTrace();
        }

    }
}
