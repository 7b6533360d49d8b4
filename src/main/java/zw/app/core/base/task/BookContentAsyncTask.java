/*
 * Fetches one book's content record on a background thread and writes it into the local book and
 * image tables on the UI thread. doInBackground posts a content request with the book's server id
 * and leaves the raw reply in resStr. onPostExecute parses resStr, updates the ReadBook row that
 * has the same local _id, inserts one ReadBookImg row per entry in files, and then calls the
 * CreateBookContent_Callback with "1". Call setI before execute, since the success path uses call.
 * getHttp is a separate callback-based request that only sets resStr.
 */
package zw.app.core.base.task;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.HttpTools;
import zw.app.core.utils.callback.CreateBookContent_Callback;

public class BookContentAsyncTask extends AsyncTask<Integer, Integer, String> {
    /**
     * doInBackground writes this field on the worker thread and onPostExecute reads it. AsyncTask
     * runs onPostExecute only after doInBackground returns, so the reply is in place by then.
     */
    String resStr = "";
    ReadBook readBook;
    private Context context;
    public CreateBookContent_Callback call;

    public BookContentAsyncTask(Context context, ReadBook readBook) {
        this.context = context;
        this.readBook = readBook;
    }

    public void setI(CreateBookContent_Callback call) {
        this.call = call;
    }

    @Override
    protected String doInBackground(Integer... params) {
        // The body is a JSON string sent as the single "data" form field, with the server id
        // quoted as a string. For example, ser_id 42 gives {"api_name":"content","id":"42"}.
        String data = "{\"api_name\":\"content\",\"id\":\"" + readBook.getSer_id() + "\"}";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("data", data);
        resStr = HttpTools.post(Config.SERVER_URL, map);
        // The reply reaches onPostExecute through resStr, not through this return value.
        return "";
    }

    @Override
    protected void onPreExecute() {
        // Closes any progress dialog that is already showing before the request starts.
        // onPostExecute closes it again when the task finishes.
        DialogUtils.centelProgressdialog();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String result) {
        DialogUtils.centelProgressdialog();
        try {
            // An empty reply and these two marker strings count as a failed request. They get the
            // network-error toast and are never parsed as JSON.
            if ("".equals(resStr) || "TIMEOUTERROR".equals(resStr) || "OTHERERROR".equals(resStr)) {
                Toast.makeText(context, "您的网络异常,请稍候再试~", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject obj = new JSONObject(resStr);
                String resStatus = obj.getString("status_code");
                // Only status_code "1" counts as success. Any other value shows the fetch-failure
                // toast, writes nothing to the database and skips the callback.
                if ("1".equals(resStatus)) {
                    ReadBookDao rbd = new ReadBookDao(context);
                    JSONObject objclass = obj.getJSONObject("content");
                    String bg_music = objclass.getString("bg_music");
                    int cate_id = objclass.getInt("catid");
                    String username = objclass.getString("username");
                    String updatetime = objclass.getString("updatetime");
                    // digits only: date part as yyyyMMdd, time part as HHmmss
                    String order_data = updatetime.substring(0, 4) + updatetime.substring(5, 7) + updatetime.substring(8, 10);
                    // The fixed offsets assume updatetime uses the 19-character yyyy-MM-dd
                    // HH:mm:ss layout. A shorter value throws StringIndexOutOfBoundsException,
                    // which the JSONException handler below does not catch.
                    String order_time = updatetime.substring(11, 13) + updatetime.substring(14, 16) + updatetime.substring(17, 19);
                    String webPaht = objclass.getString("thumb");
                    String thumbName = "";
                    String thumbDri = "";
                    // If the thumb is empty or has no "uploadfile" segment, the name and directory
                    // stay empty. For example, "abc/uploadfile/p/q.jpg" gives thumb_img "q.jpg"
                    // and thumb_imgdri "uploadfile/p".
                    if (!"".equals(webPaht) && webPaht.indexOf("uploadfile") != -1) {
                        thumbName = webPaht.substring(webPaht.lastIndexOf("/") + 1, webPaht.length());
                        thumbDri = webPaht.substring(webPaht.indexOf("uploadfile"), webPaht.lastIndexOf("/"));
                    }
                    // sqlEscapeString quotes and escapes each text value. classid and _id are ints
                    // appended directly. The row is matched by the local _id, not by ser_id.
                    rbd.update(" set thumb=" + DatabaseUtils.sqlEscapeString(webPaht)
                            + ",thumb_img=" + DatabaseUtils.sqlEscapeString(thumbName)
                            + ",thumb_imgdri=" + DatabaseUtils.sqlEscapeString(thumbDri)
                            + ",sound=" + DatabaseUtils.sqlEscapeString(bg_music)
                            + ",classid=" + cate_id
                            + ",user=" + DatabaseUtils.sqlEscapeString(username)
                            + ",datetime=" + DatabaseUtils.sqlEscapeString(updatetime)
                            + ",order_date=" + DatabaseUtils.sqlEscapeString(order_data)
                            + ",order_time=" + DatabaseUtils.sqlEscapeString(order_time)
                            + " where _id=" + readBook.get_id());
                    JSONArray jsArr = objclass.getJSONArray("files");
                    // When the files array is empty, the image table is not opened and no rows are
                    // written to it.
                    if (jsArr != null && jsArr.length() > 0) {
                        ImagesDao ido = new ImagesDao(context);
                        List<ReadBookImg> griddata = new ArrayList<ReadBookImg>();
                        for (int i = 0; i < jsArr.length(); i++) {
                            JSONObject temp_obj = jsArr.getJSONObject(i);
                            ReadBookImg m = new ReadBookImg();
                            m.setClsid(readBook.get_id());
                            // An empty fileorder leaves the sort unset, because getInt cannot
                            // parse an empty string.
                            if (!"".equals(temp_obj.getString("fileorder"))) {
                                m.setSort(temp_obj.getInt("fileorder"));
                            }
                            String imgpath = temp_obj.getString("fileimg");
                            m.setWeb_path(imgpath);
                            // An empty fileimg still inserts a row, with only the class id, sort
                            // and empty web path set.
                            if (!"".equals(imgpath)) {
                                if (imgpath.indexOf("uploadfile") != -1) {
                                    String webDri = imgpath.substring(imgpath.indexOf("uploadfile"), imgpath.lastIndexOf("/"));
                                    m.setImgdri(webDri);
                                } else {
                                    m.setImgdri("");
                                }
                                // Path keeps only the text after the last slash, whether or not
                                // the URL has an "uploadfile" segment. Without that segment the
                                // directory stays empty.
                                imgpath = imgpath.substring(imgpath.lastIndexOf("/") + 1, imgpath.length());
                                m.setPath(imgpath);
                            }
                            griddata.add(m);
                            ido.insert(m);
                        }
                        ido.close();
                    }
                    rbd.close();
                    // The callback runs only after the book row and all image rows are written and
                    // both DAOs are closed.
                    call.callback("1");
                } else {
                    Toast.makeText(context, "内容获取失败,请稍候再试~", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            // A parse error shows no toast and skips the callback. Any row updates made before the
            // failing key was read are kept.
            e.printStackTrace();
        }
    }

    /**
     * This xUtils request sends data as a query-string parameter and only stores the reply, or an
     * empty string on failure, in resStr. No parsing or callback follows from it here.
     */
    public void getHttp(String data) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("data", data);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                Config.SERVER_URL,
                params,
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
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        resStr = "";

                    }
                });
    }
}
