/*
 * Posts a my_made request on a background thread and, back on the UI thread, adds each returned
 * item to the local book table unless a row with the same server id already exists. The raw reply
 * passes from doInBackground to onPostExecute through resStr. The caller supplies the ReadBookDao
 * and this class never closes it, so the caller owns its lifetime. The progress dialog is closed
 * whatever the outcome, and no callback is made.
 */
package zw.app.core.base.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.base.adapter.User_Work_list_Adapter;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.HttpTools;

public class MyIndexCreateAsyncTask extends AsyncTask<Integer, Integer, String> {
    String resStr = "";
    User_Work_list_Adapter mvp;
    ReadBookDao db_book;
    private Context context;

    public MyIndexCreateAsyncTask(Context context,
                                  User_Work_list_Adapter mvp, ReadBookDao db_book) {
        this.context = context;
        this.mvp = mvp;
        this.db_book = db_book;
    }

    @Override
    protected String doInBackground(Integer... params) {

        String data = "{\"api_name\":\"my_made\"}";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("data", data);
        // HttpTools.post blocks this worker thread until the reply arrives. The result is kept in
        // resStr for onPostExecute.
        resStr = HttpTools.post(Config.SERVER_URL, map);
        return "";
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int mark = values[0];
    }

    @Override
    protected void onPostExecute(String result) {

        try {
            // The reply goes straight to the JSON parser. An empty or non-JSON reply throws
            // JSONException at once, so nothing is written and only the stack trace is logged.
            JSONObject obj = new JSONObject(resStr);
            String resStatus = obj.getString("status_code");
            // Only status "1" with a non-empty content array touches the database. Every other
            // case just closes the dialog.
            if ("1".equals(resStatus)) {
                JSONArray comm = obj.getJSONArray("content");
                if (comm != null && comm.length() > 0) {
                    List<ReadBook> griddata = new ArrayList<ReadBook>();

                    for (int i = 0; i < comm.length(); i++) {
                        JSONObject temp_obj = comm.getJSONObject(i);
                        ReadBook m = new ReadBook();
                        m.setTitle(temp_obj.getString("title"));
                        m.setThumb(temp_obj.getString("thumb"));
                        m.setSer_id(temp_obj.getInt("id"));
                        m.setType(temp_obj.getInt("is_type"));
                        // The date is set to an empty string rather than left null.
                        m.setDate("");
                        // Existing rows are left as they are, so only new server ids are inserted.
                        // For example, if ids 3 and 5 come back and 3 is already stored, only 5 is
                        // added, and a changed title or thumb for 3 is not copied.
                        ReadBook tempb = db_book.getObj(" where ser_id=" + m.getSer_id());
                        if (tempb == null) {
                            db_book.insert(m);
                        }
                    }
                    db_book.getList("");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after success, after an empty or failed status, and after a parse error.
        DialogUtils.centelProgressdialog();
    }
}
