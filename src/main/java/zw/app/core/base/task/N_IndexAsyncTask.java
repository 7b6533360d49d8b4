/*
 * Synchronises the home screen from one index request. The reply holds categories, each with its
 * recommended books, plus a list of posters, and all of them are upserted into the local category,
 * book and ad tables. getHttp sends the request, and both outcomes end in setRes, which reads
 * resStr. The DAOs opened in the constructor are closed and nulled on the three non-exception
 * branches of setRes, so each instance handles one reply. Home-page books carry iscommint=1: a
 * sync hides all of them with flg_4=1 and re-shows only those in the reply, and posters are
 * handled the same way through status.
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
import zw.app.core.db.bean.ClassType;
import zw.app.core.db.bean.IndexBanner;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.dao.AdsDao;
import zw.app.core.db.dao.ClassTypeDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.callback.Public_Callback;

public class N_IndexAsyncTask {
    /**
     * Opened in the constructor and closed in setRes, after which it is null.
     */
    ReadBookDao db_book;
    ClassTypeDao db_class;
    Public_Callback call;
    private Context context;
    String resStr = "";
    HttpUtils http = null;


    public N_IndexAsyncTask(Context context){
        this.context = context;
        db_book = new ReadBookDao(context);
        db_class = new ClassTypeDao(context);
    }

    public void setI(Public_Callback call) {
        this.call = call;
    }

    /**
     * The callback gets "1" after a full sync, "001" when status_code is not "1" or the reply
     * can't be read, and "0" when no usable response arrived. The first argument is always empty.
     */
    public void getHttp() {
        String data = "{\"api_name\":\"index\"}";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("data", data);

        http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(11000);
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
                        // Failure reaches setRes with an empty body, and the callback gets "0".
                        resStr = "";
                        http = null;

                        setRes();

                    }
                });
    }

    public void setRes() {
        try {
            // An empty, TIMEOUTERROR or OTHERERROR body counts as no response.
            if (!"".equals(resStr) && !"TIMEOUTERROR".equals(resStr) && !"OTHERERROR".equals(resStr)) {// 联网

                JSONObject obj = new JSONObject(resStr);
                String resStatus = obj.getString("status_code");
                if ("1".equals(resStatus)) {// 返回成功
                    // A missing category array throws and aborts the whole sync, posters included,
                    // and the callback gets "001".
                    JSONArray cateArr = obj.getJSONArray("category");
                    // Only a non-empty category list hides the current home-page books. An empty
                    // list leaves them as they are and moves on to the posters.
                    if(cateArr!=null&&cateArr.length()>0){
                        // Every recommended book is hidden and its sort_1 set to 0. Books present
                        // in this reply get flg_4=0 and a fresh sort_1 below, so books that were
                        // dropped stay hidden.
                        db_book.update(" set flg_4=1,sort_1=0 where iscommint=1 and ser_id!=0   ");
                        for(int j=0;j<cateArr.length();j++){
                            JSONObject cate_obj = cateArr.getJSONObject(j);

                            ClassType ct = new ClassType();
                            ct.setSer_id(cate_obj.getInt("catid"));
                            ct.setClassname(cate_obj.getString("catname"));
                            ct.setImages(cate_obj.getString("image"));
                            // Categories are matched on the server's catid; for an existing one,
                            // only the name and image are refreshed.
                            if (db_class.getObj(" where ser_id=" + ct.getSer_id()) == null) {
                                db_class.insert(ct);
                            } else {
                                db_class.update(" set classname="
                                        + DatabaseUtils.sqlEscapeString(ct.getClassname()) + ",images="
                                        + DatabaseUtils.sqlEscapeString(ct.getImages())
                                        + "  where ser_id=" + ct.getSer_id());
                            }

                            JSONArray bookArr = null;
                            // A category without a content array is still stored but adds no
                            // books.
                            try{
                                bookArr = cate_obj.getJSONArray("content");
                            }catch(Exception e){

                            }

                            if(bookArr!=null){
                                for(int i=0;i<bookArr.length();i++){
                                    JSONObject temp_obj = bookArr
                                            .getJSONObject(i);
                                    ReadBook m = new ReadBook();
                                    m.setTitle(temp_obj.getString("title"));// 标题

                                    String webPaht = temp_obj.getString("thumb");
                                    String thumbName = "";
                                    String thumbDri = "";
                                    // Thumbnails whose path contains uploadfile are split into
                                    // file name and directory: x/uploadfile/a/b.jpg gives b.jpg
                                    // and uploadfile/a. Any other non-empty path stores an empty
                                    // thumb, and an empty path leaves thumb unset.
                                    if (!"".equals(webPaht)) {
                                        if (webPaht.indexOf("uploadfile") != -1) {
                                            thumbName = webPaht.substring(
                                                    webPaht.lastIndexOf("/") + 1,
                                                    webPaht.length());
                                            thumbDri = webPaht.substring(
                                                    webPaht.indexOf("uploadfile"),
                                                    webPaht.lastIndexOf("/"));
                                            m.setThumb(webPaht);
                                            m.setThumb_img(thumbName);
                                            m.setThumb_imgdri(thumbDri);
                                        } else {
                                            m.setThumb("");
                                        }
                                    }

                                    m.setSer_id(temp_obj.getInt("id"));
                                    m.setType(temp_obj.getInt("is_type"));
                                    m.setCls_id(temp_obj.getInt("catid"));
                                    m.setUser_id(temp_obj.getString("username"));
                                    m.setStatus(3);//数据模式
                                    m.setCount(temp_obj.getInt("count"));

                                    String updatetime = temp_obj.getString("updatetime");
                                    // updatetime is sliced by fixed positions as in the list task,
                                    // so 08:30:15 in the time part becomes order_time 083015. A
                                    // value under 19 characters throws
                                    // StringIndexOutOfBoundsException, which the JSONException
                                    // handler does not catch.
                                    String order_data = updatetime.substring(0, 4)
                                            + updatetime.substring(5, 7)
                                            + updatetime.substring(8, 10);
                                    String order_time = updatetime.substring(11, 13)
                                            + updatetime.substring(14, 16)
                                            + updatetime.substring(17, 19);
                                    m.setDate(updatetime);
                                    m.setOrder_date(order_data);
                                    m.setOrder_time(order_time);

                                    m.setIscommint(1);
                                    // sort keeps the 0-based index and sort_1 is 1-based, so the
                                    // third book in a category gets sort 2 and sort_1 3. Positions
                                    // restart for each category.
                                    m.setSort(i);
                                    m.setFlg_4(0);
                                    m.setFlg_2(temp_obj.getInt("digg"));


                                    m.setSort_1((i+1));
                                    // Rows are upserted by server id. An existing row, for example
                                    // one stored by a category listing, gets iscommint=1 and so
                                    // joins the home page.
                                    ReadBook tempb = db_book.getObj(" where ser_id="
                                            + m.getSer_id());
                                    if (tempb == null) {
                                        db_book.insert(m);
                                    } else {
                                        // The update writes the thumb string exactly as received
                                        // and refreshes the digg count in flg_2. Title, status and
                                        // sort stay as stored.
                                        db_book.update(" set sort_1=" + m.getSort_1()
                                                +",flg_2="+m.getFlg_2()+ ",flg_4=0,iscommint=1,count="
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
                            }
                        }
                    }

                    // poster is required. If it is missing, the JSONException comes after
                    // categories and books are already written, and the callback gets "001".
                    JSONArray comm_ads = obj.getJSONArray("poster");
                    // An empty poster list leaves every stored ad as it was.
                    if (comm_ads != null && comm_ads.length() > 0) {
                        AdsDao ad = new AdsDao(context);
                        // Every stored ad is hidden first, and only posters in this reply are set
                        // back to status 1.
                        ad.update(" set status=0");// 全部重置为未显示
                        for (int k = 0; k < comm_ads.length(); k++) {// 逐条取值
                            JSONObject temp_obj = comm_ads
                                    .getJSONObject(k);
                            IndexBanner m = new IndexBanner();
                            // imageurl is the only required poster field and is the key for
                            // matching stored ads. A poster without it throws and ends the whole
                            // sync with "001".
                            m.setImageurl(temp_obj.getString("imageurl"));

                            // Each optional field falls back to empty text, or to position 0, when
                            // it is absent.
                            try {
                                m.setAlt(temp_obj.getString("alt"));
                            } catch (Exception e) {
                                m.setAlt("");
                            }
                            try {
                                m.setLinkurl(temp_obj.getString("linkurl"));
                            } catch (Exception e) {
                                m.setLinkurl("");
                            }
                            try {
                                m.setName(temp_obj.getString("name"));
                            } catch (Exception e) {
                                m.setName("");
                            }
                            try {
                                m.setPostion(temp_obj.getInt("position"));
                            } catch (Exception e) {
                                m.setPostion(0);
                            }
                            m.setStatus(1);
                            // Ads are matched by image URL, so a poster whose URL changes is
                            // stored as a new ad and its old row stays hidden.
                            if (ad.getObj(" where imgurl=" + DatabaseUtils.sqlEscapeString(m.getImageurl())) == null) {
                                ad.insert(m);
                            } else {
                                ad.update(" set postion=" + m.getPostion() + ",alt="
                                        + DatabaseUtils.sqlEscapeString(m.getAlt()) + ",linkurl="
                                        + DatabaseUtils.sqlEscapeString(m.getLinkurl()) + ",name="
                                        + DatabaseUtils.sqlEscapeString(m.getName()) + ",status=1" + " where imgurl="
                                        + DatabaseUtils.sqlEscapeString(m.getImageurl()));

                            }
                        }
                        ad.close();

                    }

                    // Because the DAOs are closed and nulled here, this instance cannot handle
                    // another reply; each sync needs a new task.
                    db_book.close();
                    db_book = null;
                    db_class.close();
                    db_class = null;
                    call.callback("","1");

                } else {

                    db_book.close();
                    db_book = null;
                    db_class.close();
                    db_class = null;
                    call.callback("","001");
                }

            } else {
                db_book.close();
                db_book = null;
                db_class.close();
                db_class = null;
                call.callback("","0");

            }
            // Reached only from the non-exception branches.
            resStr = "";
        } catch (JSONException j) {
            j.printStackTrace();
            call.callback("","001");
        }
    }
}
