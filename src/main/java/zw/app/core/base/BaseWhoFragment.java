/*
 * Turns a server's JSON list of read-book entries into rows of the local ReadBook and Users
 * tables, and drives the two-stage download of one entry's info and then its media. getResWhoRead
 * parses the response and, when the first page of a list arrives, flags that list's existing rows
 * with flg_4=1. It then inserts or updates each entry with a rank computed from page and position,
 * returning "1" or "0". download chains two callbacks of N_ReadBookDownXUtils and, once the media
 * step reports "1", reloads rows with flg_4=0 that match the caller's SQL condition into the
 * adapter. sqlText doubles single quotes in most strings spliced into SQL here.
 */
package zw.app.core.base;

import android.util.Log;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zw.snail.aibaoshuo.activity.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.base.adapter.N_WhoSaid_List_Adapter;
import zw.app.core.base.custom.MyToast;
import zw.app.core.base.task.N_ReadBookDownXUtils;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.Users;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.db.dao.UsersDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.callback.Public_Callback;

public abstract class BaseWhoFragment extends BaseWhoMainShare {
	
	/**
	 * 解析读本数据并入库
	 */
	public String getResWhoRead(String resStr, int flg, boolean first, int currPage,int pageSize) {
		// Returns "1" only when status_code is "1" and content holds at least one entry; every
		// other handled path returns "0".
		String resFlg = "0";
		// An empty string and the two error markers count as a failed request and only show a
		// toast.
		if (!"".equals(resStr)
				&& !"TIMEOUTERROR"
						.equals(resStr)
				&& !"OTHERERROR"
						.equals(resStr)) {
			try {
				JSONObject obj = new JSONObject(resStr);
				String status_code = obj
						.getString("status_code");// 获取状态码，是否有最新消息
				if ("1".equals(status_code)) {// 有最新消息
					JSONArray arr = null;// 得到数据
					// A missing or non-array content is logged and handled like an empty list, so
					// the same first-page reset and "no data" toast apply.
					try {
						arr = obj
								.getJSONArray("content");
					} catch (Exception e) {
						Log.i("resStr", resStr);
					}
					ReadBookDao db = new ReadBookDao(
							context);
					if (arr != null && arr.length() > 0) {
						UsersDao ud = new UsersDao(context);
						// flg selects the list: 0 works on sort_4 and the logged-in user's rows, 1
						// on flg_1/sort_2, any other value on flg_<n>/sort_3. On the first page,
						// existing server rows are marked flg_4=1 (sort reset for 1 and others) so
						// entries the server stops returning drop out of queries filtering on
						// flg_4=0.
						if (flg == 0) {
							if (first) {
								String userks = SharePreferenceTools
										.getStringValue(
												Config.login_username,
												context);
								db.update(" set flg_4=1 where ser_id!=0 and sort_4=0 and user='"+sqlText(userks)+"'");
							}
						} else {
							if (first) {
								if (flg == 1) {
									db.update(" set flg_4=1,sort_2=0 where ser_id!=0 and flg_"+flg+"=1");
								} else {
									db.update(" set flg_4=1,sort_3=0 where ser_id!=0 and flg_"+flg+"=1");
								}
							}
						}
						for (int i = 0; i < arr.length(); i++) {
							JSONObject tempObj = arr
									.getJSONObject(i);
							ReadBook rb = new ReadBook();
							rb.setSer_id(tempObj
									.getInt("id"));
							rb.setType(tempObj
									.getInt("is_type"));
							rb.setTitle(tempObj
									.getString("title"));
							rb.setCls_id(tempObj
									.getInt("catid"));
							rb.setUser_id(tempObj
									.getString("username"));
							rb.setCount(tempObj
									.getInt("count"));
							rb.setReadnum(tempObj
									.getInt("views"));
							rb.setDownnum(tempObj
									.getInt("download"));
							String webPaht = tempObj
									.getString("thumb");
							String thumbName = "";
							String thumbDri = "";
							// Only thumbnails whose URL contains uploadfile are kept:
							// /p/uploadfile/x/a.jpg gives thumb_img a.jpg and thumb_imgdri
							// uploadfile/x; other non-empty URLs clear thumb, and an empty one
							// leaves the bean defaults.
							if (!"".equals(webPaht)) {
								if (webPaht
										.indexOf("uploadfile") != -1) {
									thumbName = webPaht
											.substring(
													webPaht.lastIndexOf("/") + 1,
													webPaht.length());
									thumbDri = webPaht
											.substring(
													webPaht.indexOf("uploadfile"),
													webPaht.lastIndexOf("/"));
									rb.setThumb(webPaht);
									rb.setThumb_img(thumbName);
									rb.setThumb_imgdri(thumbDri);
								} else {
									rb.setThumb("");
								}
							}
							// List 0 orders by publish time, the others by update time.
							String updatetime="";
							if (flg == 0) {
								updatetime = tempObj.getString("inputtime");// 发布时间
							} else {
								updatetime = tempObj.getString("updatetime");// 更新时间
							}
							// Relies on the fixed layout YYYY-MM-DD hh:mm:ss, giving order_date
							// YYYYMMDD and order_time hhmmss; a shorter string throws
							// StringIndexOutOfBoundsException out of this method.
							String order_data = updatetime
									.substring(0, 4)
									+ updatetime
											.substring(5, 7)
									+ updatetime
											.substring(8, 10);
							String order_time = updatetime
									.substring(
											11,
											13)
									+ updatetime
											.substring(
													14,
													16)
									+ updatetime
											.substring(
													17,
													19);
							rb.setDate(updatetime);
							rb.setOrder_date(order_data);
							rb.setOrder_time(order_time);
							rb.setSort(i);
							// These carry the list-specific columns into the update below; each
							// ends with a comma so it splices in before the next assignment.
							String flgsql="",sorsql="";
							if (flg == 1) {
								rb.setFlg_1(1);
								// Rank across pages: with pageSize 10, item i=2 on page 3 gets
								// (3-1)*10+3 = 23.
								rb.setSort_2((currPage-1)*pageSize+(i+1));
								flgsql="flg_1=1,";
								sorsql= "sort_2="+rb.getSort_2()+",";
							}
							// List 0 adds no flag column to the update; only sort_4 is written.
							if (flg == 0) {
								rb.setFlg_2(1);
								rb.setSort_4((currPage-1)*pageSize+(i+1));
								sorsql= "sort_4="+rb.getSort_4()+",";
							}
							if (flg == 3) {
								rb.setFlg_3(1);
								rb.setSort_3((currPage-1)*pageSize+(i+1));
								flgsql="flg_3=1,";
								sorsql= "sort_3="+rb.getSort_3()+",";
							}
							// flg_4=0 marks the entry as current again, undoing the first-page
							// reset for rows the server still returns.
							rb.setFlg_4(0);
							// flg_2 is then taken from the entry's digg value, and that is what
							// the insert or update stores.
							rb.setFlg_2(tempObj.getInt("digg"));
							// parent_id is optional; a missing or non-integer value becomes 0.
							try {
								rb.setParent_id(tempObj.getInt("parent_id"));
							} catch (Exception e) {
								rb.setParent_id(0);
							}
							JSONObject userobj = tempObj
									.getJSONObject("userinfo");
							if (userobj != null) {
								int isNew=0;// 1表示本地没有该用户，需要插入
								// The author is looked up by the entry's username; an existing row
								// gets its profile columns updated, otherwise a new Users row is
								// inserted.
								Users user = ud
										.getObj(" where ser_id='"
												+ sqlText(rb.getUser_id())
												+ "'");
								if (user == null) {
									user = new Users();
									isNew=1;
								}
								user.setSer_id(rb
										.getUser_id());
								user.setAvatar(userobj
										.getString("avatar"));
								user.setSex(userobj
										.getInt("sex"));
								// nickname, province and city are copied only when not empty and
								// not the literal text null, with single quotes turned into
								// hyphens; otherwise the prior value or bean default stays.
								if (!"".equals(userobj
										.getString("nickname"))
										&& userobj.getString(
												"nickname") != null
										&& !"null".equals(userobj
												.getString("nickname"))) {
									user.setNickname(userobj
											.getString("nickname").replace("'", "-"));
								}
								if (!"".equals(userobj
										.getString("province"))
										&& userobj.getString(
												"province") != null
										&& !"null".equals(userobj
												.getString("province"))) {
									String province = userobj.getString("province").replace("'", "-");
									user.setStr_2(province);
								}
								if (!"".equals(userobj.getString(
										"city"))
										&& userobj.getString("city") != null
										&& !"null".equals(userobj
												.getString("city"))) {
									String city = userobj.getString(
											"city").replace("'", "-");
									user.setStr_3(city);
								}
								if (isNew==0) {
									ud.update(" set avatar='"+sqlText(user.getAvatar())+"',nickname='"+sqlText(user.getNickname())+"',sex="+user.getSex()+",str_2='"+sqlText(user.getStr_2())+"',str_3='"+sqlText(user.getStr_3())+"' where ser_id='"+sqlText(rb.getUser_id())+"'");
								}else {
									ud.insert(user);
								}
							}
							// Entries match local rows by server id: new ones are inserted,
							// existing ones have counts, thumbnail, time keys, list flag and rank
							// rewritten by local _id.
							ReadBook tempb = db
									.getObj(" where ser_id="
											+ rb.getSer_id());
							if (tempb == null) {
								db.insert(rb);
							} else {
								db.update(" set parent_id="+rb.getParent_id()+","+sorsql+"flg_2="+rb.getFlg_2()+",flg_4="+rb.getFlg_4()+",readnum="+rb.getReadnum()+",downnum="+rb.getDownnum()+","+flgsql+"count="+rb.getCount()+",thumb='"+sqlText(webPaht)+"',thumb_img='"+sqlText(thumbName)+"',thumb_imgdri='"+sqlText(thumbDri)+"',classid="+rb.getCls_id()+",user='"+sqlText(rb.getUser_id())+"',datetime='"+sqlText(updatetime)+"',order_date='"+sqlText(order_data)+"',order_time='"+sqlText(order_time)+"' where _id="+tempb.get_id());
							}
						}
						ud.close();
						resFlg = "1";
					} else {
						if (flg == 0) {
							if (first) {
								String userks = SharePreferenceTools
										.getStringValue(
												Config.login_username,
												context);
								db.update(" set flg_4=1 where ser_id!=0 and sort_4=0 and user='"+sqlText(userks)+"'");
							}
						} else {
							if (first) {
								if (flg == 1) {
									db.update(" set flg_4=1,sort_2=0 where ser_id!=0 and flg_"+flg+"=1");
								} else {
									db.update(" set flg_4=1,sort_3=0 where ser_id!=0 and flg_"+flg+"=1");
								}
							}
						}
						Toast.makeText(context, "没有最新数据~", Toast.LENGTH_SHORT).show();
						resFlg = "0";
					}
					db.close();
				} else {
					// Any status_code other than "1" means nothing new.
					Toast.makeText(context, "没有最新数据~",  Toast.LENGTH_SHORT).show();
					resFlg = "0";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resFlg = "0";
			}
		} else {
			Toast.makeText(context,
					"数据获取异常,请稍候再试~", Toast.LENGTH_SHORT).show();
			resFlg = "0";
		}
		return resFlg;
	}
	
	/**
	 * 下载信息和图片、录音
	 */
	public void download(ReadBook rb,N_WhoSaid_List_Adapter mAdapter,final String flg) {
		DialogUtils.ShowProgressDialog(context, "正在下载录音...");
		final N_ReadBookDownXUtils rbx = new N_ReadBookDownXUtils();
		rbx.downInfo(context, rb,new Public_Callback() {

			@Override
			public void callback(String arg, String str) {
				// First stage: "error" shows the message mapped from the code in MyAppCore.errMap,
				// str "1" starts the picture and recording download, anything else shows a failure
				// toast.
				if ("error".equals(arg)) {
					Toast.makeText(
							context,
							MyAppCore.errMap.get(str),
							Toast.LENGTH_SHORT).show();
				}else if(!"".equals(str)&&"1".equals(str)){//下载帖子信息成功，图片、录音
					DialogUtils.ShowProgressDialog(context, "正在下载资源...");
					rbx.downPic(context, rb, new Public_Callback() {
						
						@Override
						public void callback(String arg, String picstr) {
							// After media success the list is reloaded with flg appended as a raw
							// SQL condition, so flg must be a complete expression; a non-"1"
							// result shows nothing.
							if(!"".equals(picstr)&&"1".equals(picstr)){
								ReadBookDao db = new ReadBookDao(
										context);
								List<ReadBook> dlist = db
										.getList(" where ser_id!=0 and flg_4=0 and "+flg);
								db.close();
								mAdapter
										.setData(dlist);
								MyToast.makeImgAndTextToast(context,context.getResources().getDrawable(R.drawable.tips_smile), "下载成功！", 1000).show();
							}
						}
					});
				}else{
					MyToast.makeImgAndTextToast(context,context.getResources().getDrawable(R.drawable.tips_smile), "下载失败,请稍候在试!", 1000).show();
				}
			}
		});
	}
	
	
	/**
	 * 初始化提示语
	 */
	protected void initIndicator(PullToRefreshListView listv) {
		// (true, false) targets the header used for pull-down, (false, true) the footer used for
		// pull-up.
		ILoadingLayout startLabels = listv.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("你可劲拉，拉...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("好嘞，正在刷新...");// 刷新时
		startLabels.setReleaseLabel("你敢放，我就敢刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = listv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("你可劲拉，拉2...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("好嘞，正在刷新2...");// 刷新时
		endLabels.setReleaseLabel("你敢放，我就敢刷新2...");// 上拉达到一定距离时，显示的提示
	}
	
	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String sqlText(String value) {
		// SQL string literals escape a quote by doubling it, so it's becomes it''s; null is
		// returned as is and concatenates as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
}
