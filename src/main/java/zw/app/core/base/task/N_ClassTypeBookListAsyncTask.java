/*
 * Fetches one page of a category's books from the server, mirrors it into the local book table,
 * then gives the callback every still-current book of that category. getHttp sends the request,
 * and both network outcomes end in setRes, which reads the reply kept in resStr. The callback must
 * be set with setI before getHttp, because every branch of setRes calls it. A first-page request
 * marks the category's stored rows stale with flg_4=1 before writing. Books the server no longer
 * sends therefore drop out of the returned list.
 */
package zw.app.core.base.task;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.callback.ClassTypeListCallBack;

public class N_ClassTypeBookListAsyncTask{

    /**
     * Receives "1" with the merged list, "0" with null when the server has no data, and "01" with
     * null when no usable reply arrived.
     */
    public ClassTypeListCallBack call;
    private Context context;
    /**
     * Raw reply body, written by the HTTP callback and read by setRes; emptied once it has been
     * handled.
     */
    String resStr = "";
    String clsid = "";
    /**
     * Page numbers start at 1, and the sort_5 ranks are derived from them. Page 0 would give zero
     * or negative ranks.
     */
    int currPage = 0;
    int pageSize = 0;
    HttpUtils http = null;
    /**
     * When true, this request starts a fresh listing, so the category's stored rows are marked
     * stale first.
     */
    boolean first;

    public N_ClassTypeBookListAsyncTask(Context context, String cls, int currpg, int pageSize,boolean fst) {
        this.context = context;
        this.clsid = cls;
        this.currPage = currpg;
        this.pageSize = pageSize;
        this.first = fst;
    }

    public void setI(ClassTypeListCallBack call) {
        this.call = call;
    }

    public void getHttp() {
        // The request body is a hand-built JSON string with every value quoted, including the
        // numeric page fields. It is sent as the "data" query parameter of a POST.
        String data = "{\"api_name\":\"lists\",\"catid\":\"" + clsid + "\",\"page_num\":\""+currPage+"\",\"page_size\":\""+pageSize+"\"}";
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
                        // A failed request reaches setRes with an empty body, which takes the
                        // network-error branch and reports "01".
                        resStr = "";
                        http = null;

                        setRes();

                    }
                });
    }

    public void setRes() {
        try {

            // An empty, TIMEOUTERROR or OTHERERROR body all count as no connection.
            if (!"".equals(resStr) && !"TIMEOUTERROR".equals(resStr) && !"OTHERERROR".equals(resStr)) {// 联网

                JSONObject obj = new JSONObject(resStr);
                String resStatus = obj.getString("status_code");
                if ("1".equals(resStatus)) {// 返回成功
                    JSONArray objclass = null;
                    // A missing content array is logged and leaves objclass null, which falls to
                    // the no-data branch below instead of aborting.
                    try {
                        objclass = obj
                                .getJSONArray("content");

                    } catch (Exception e) {
                        Log.i("book_list",resStr);
                    }
                    // Category 20 lists type 2 books and every other category lists type 3. The
                    // same filter is used by the stale-marking update and the final query, so both
                    // act on the same rows.
                    String ks = "and type=3";
                    if("20".equals(clsid)){
                        ks = " and type=2 ";
                    }

                    ReadBookDao db_book = new ReadBookDao(context);
                    if (objclass != null && objclass.length() > 0) {
                        if(first){// 首页：先把本类已有的书标记为过期
                            // All of the category's rows are cleared before any of the page is
                            // written. The loop then resets flg_4 to 0 on each book it receives.
                            db_book.update(" set flg_4=1,sort_5=0" + " where classid=" + clsid+" "+ks+" and ser_id!=0");
                        }
                        List<ReadBook> griddata = new ArrayList<ReadBook>();
                        for (int i = 0; i < objclass.length(); i++) {// 逐条取值
                            JSONObject temp_obj = objclass
                                    .getJSONObject(i);
                            ReadBook m = new ReadBook();
                            m.setTitle(temp_obj.getString("title"));// 标题
                            m.setThumb(temp_obj.getString("thumb"));// 缩略图

                            m.setSer_id(temp_obj.getInt("id"));
                            m.setType(temp_obj.getInt("is_type"));
                            m.setCls_id(temp_obj.getInt("catid"));
                            m.setUser_id(temp_obj.getString("username"));
                            String updatetime = temp_obj.getString("updatetime");
                            // updatetime is read by fixed positions in a yyyy-MM-dd HH:mm:ss
                            // layout. Characters 0-3, 5-6 and 8-9 become the 8-digit order_date,
                            // and 11-12, 14-15 and 17-18 the 6-digit order_time, so 08:30:15 gives
                            // 083015. A value shorter than 19 characters throws
                            // StringIndexOutOfBoundsException, which the JSONException handler
                            // does not catch.
                            String order_data = updatetime.substring(0, 4)
                                    + updatetime.substring(5, 7)
                                    + updatetime.substring(8, 10);
                            String order_time = updatetime.substring(11, 13)
                                    + updatetime.substring(14, 16)
                                    + updatetime.substring(17, 19);
                            m.setDate(updatetime);
                            m.setOrder_date(order_data);
                            m.setOrder_time(order_time);

                            m.setCount(temp_obj.getInt("count"));
                            m.setFlg_2(temp_obj.getInt("digg"));

                            String webPaht = temp_obj.getString("thumb");
                            String thumbName = "";
                            String thumbDri = "";
                            // Only paths containing uploadfile are split. For x/uploadfile/a/b.jpg
                            // the file name is b.jpg and the directory is uploadfile/a; any other
                            // path leaves both empty.
                            if (!"".equals(webPaht)
                                    && webPaht.indexOf("uploadfile") != -1) {
                                m.setThumb(webPaht);
                                thumbName = webPaht.substring(
                                        webPaht.lastIndexOf("/") + 1,
                                        webPaht.length());
                                m.setThumb_img(thumbName);
                                thumbDri = webPaht.substring(
                                        webPaht.indexOf("uploadfile"),
                                        webPaht.lastIndexOf("/"));
                                m.setThumb_imgdri(thumbDri);
                            }

                            m.setFlg_4(0);
                            // This is the rank across all pages: on page 2 with page size 10, the
                            // first item gets 11 and the last gets 20.
                            m.setSort_5((currPage-1)*pageSize + (i+1));
                            // Rows are matched on the server's id, so a book already stored is
                            // updated in place rather than inserted twice.
                            ReadBook tempb = db_book.getObj(" where ser_id="
                                    + m.getSer_id());
                            if (tempb == null) {
                                db_book.insert(m);
                            } else {
                                // The update refreshes rank, count, thumbnail parts, category,
                                // user and times. Title, type and the digg value in flg_2 stay as
                                // already stored.
                                db_book.update(" set sort_5=" + m.getSort_5()
                                        + ",flg_4=0,count="
                                        + m.getCount()
                                        + ",thumb=" + DatabaseUtils.sqlEscapeString(webPaht)
                                        + ",thumb_img=" + DatabaseUtils.sqlEscapeString(thumbName)
                                        + ",thumb_imgdri=" + DatabaseUtils.sqlEscapeString(thumbDri)
                                        + ",classid=" + m.getCls_id()
                                        + ",user=" + DatabaseUtils.sqlEscapeString(m.getUser_id())
                                        + ",datetime=" + DatabaseUtils.sqlEscapeString(updatetime)
                                        + ",order_date=" + DatabaseUtils.sqlEscapeString(order_data)
                                        + ",order_time=" + DatabaseUtils.sqlEscapeString(order_time)
                                        + " where _id=" + tempb.get_id());
                            }


                        }
                        // This reads the whole category, not just this page. Pages fetched since
                        // the last first-page request are included, in sort_5 order.
                        griddata = db_book.getList(" where classid=" + clsid+" "+ks+" and ser_id!=0 and flg_4=0 order by sort_5  ");


                        resStr = "";
                        call.setRes("1", griddata);

                    } else {
                        // An empty first page still clears the category, so later queries return
                        // nothing for it until books arrive again.
                        if(first){// 首页：先把本类已有的书标记为过期
                            db_book.update(" set flg_4=1,sort_5=0" + " where classid=" + clsid+" "+ks+" and ser_id!=0");
                        }
                        resStr = "";
                        call.setRes("0", null);
                        Toast.makeText(context, "没有最新数据~", Toast.LENGTH_SHORT)
                                .show();
                    }
                    // Closes the DAO on both the filled and the empty path; the non-"1" status
                    // branch never opens it.
                    db_book.close();
                } else {
                    resStr = "";
                    call.setRes("0", null);
                    Toast.makeText(context, "没有最新数据~", Toast.LENGTH_SHORT)
                            .show();
                }

            } else {
                resStr = "";
                Toast.makeText(context, "您的网络异常,请稍候再试~", Toast.LENGTH_SHORT)
                        .show();
                call.setRes("01", null);
            }
        } catch (JSONException j) {
            j.printStackTrace();
            // a reply that can't be read is no usable response either
            call.setRes("01", null);
        }
    }

}
