/*
 * Uploads a story's images one at a time, then posts the story record, and finally moves the
 * images into the online folder. upPic starts the chain at currUp; each successful setUp reply
 * goes through setUpResult, which renames the local file to the server's name, updates its
 * ImagesDao row and appends a JSON entry to filesStr, and then either advances to the next image
 * or calls setRes after the last one. setRes sends add_content with the collected entries and, on
 * success, updates the ReadBook row, copies the images into the online directory under names taken
 * from the MD5 of their web path, and deletes the local book folder. currUp, filesStr and tempList
 * are never reset, so each instance serves one run, and setI must be called first because every
 * outcome except an empty list reports through call.
 */
package zw.app.core.base.task;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sina.weibo.sdk.utils.MD5;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.FileTools;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.callback.Public_Callback;

/**
 * 上传故事
 */
public class UploadBookAsyncTask {
	Public_Callback call;
	Context context;
	HttpUtils http;
	List<ReadBookImg> imgList;
	/**
	 * Index into imgList of the image being uploaded; it advances only after a successful reply.
	 */
	int currUp = 0;
	/**
	 * Reassigned on every send, so it always refers to the latest request.
	 */
	public HttpHandler handle;

	/**
	 * Query payload for the image uploads only; setRes builds its own local data.
	 */
	String data = "{\"api_name\":\"upload\"}";

	public void setI(Public_Callback call) {
		this.call = call;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 上传图片
	 * 
	 * @param imgList
	 */
	public void upPic(List<ReadBookImg> imgList, Context context) {
		this.imgList = imgList;
		this.context = context;
		http = new HttpUtils();// 创建网络请求
		// Cache expiry is given in milliseconds, here 60 seconds.
		http.configCurrentHttpCacheExpiry(60000);// 设置缓存
		// A null or empty list starts no request and never calls back.
		if (imgList != null && imgList.size() > 0) {
			ReadBookImg img = imgList.get(currUp);
			setUp(img);
		}
	}

	public void setUp(final ReadBookImg img) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", data);
		// Local images live under SD_DIR_PATH + SD_SOUND_LOCAL/SD_BOOK_DIR/clsid/path, where clsid
		// is the book's local _id, the same value setRes uses to look up the ReadBook.
		String temp_img = Config.SD_DIR_PATH + Config.SD_SOUND_LOCAL + "/"
				+ Config.SD_BOOK_DIR + "/" + img.getClsid() + "/"
				+ img.getPath();
		// The image goes as the multipart body field Filedata while the JSON rides as the query
		// parameter data.
		params.addBodyParameter("Filedata", new File(temp_img));
		handle = http.send(HttpRequest.HttpMethod.POST, Config.SERVER_URL,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						Log.i("onLoading", "onStart:conn...");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (isUploading) {
							Log.i("onLoading", "isUploading: " + current + "/"
									+ total);
							// The progress text is 1-based, e.g. currUp 2 of five images shows
							// 3/5.
							if (DialogUtils.dialog != null) {
								DialogUtils.mess.setText("\u4e0a\u4f20\u56fe\u7247:" + (currUp + 1)
										+ "/" + imgList.size());
							}
						} else {
							Log.i("onLoading", "reply: " + current + "/"
									+ total);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("onLoading", "onSuccess: " + responseInfo.result);
						// A reply without status_code "1" does not stop the chain; that image is
						// simply left out of tempList, which setRes checks.
						setUpResult(img, responseInfo.result);
						// With three images, currUp moves 0 to 1 to 2, and the reply for index 2
						// calls setRes with the last image.
						if (currUp != imgList.size() - 1) {
							currUp++;
							ReadBookImg img = imgList.get(currUp);
							setUp(img);
						} else {
							setRes(img);// 调用结束
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 关闭等待框
						DialogUtils.centelProgressdialog();
						Log.i("onLoading", "onFailure: " + error.getExceptionCode()
								+ "/" + error.getMessage());
						// A transport failure ends the chain and reports ("error", exception code
						// as a string).
						call.callback("error", error.getExceptionCode() + "");
					}
				});
	}

	public void setUpResult(ReadBookImg img, String jsonStr) {
		try {
			JSONObject obj = new JSONObject(jsonStr);
			// 返回状态
			String resStatus = obj.getString("status_code");
			// Only status_code "1" records the image; any other status, or a JSONException, leaves
			// it uncounted.
			if ("1".equals(resStatus)) {
				ImagesDao db_img = new ImagesDao(context);
				JSONObject comm = obj.getJSONObject("content");
				int sid = comm.getInt("aid");
				String filepath = comm.getString("filepath");
				// filepath must contain "uploadfile" and a slash: for x/uploadfile/p/q/a.jpg,
				// webDri is uploadfile/p/q and ser_filename is a.jpg; otherwise substring throws
				// StringIndexOutOfBoundsException, which this catch does not handle.
				webDri = filepath.substring(filepath.indexOf("uploadfile"),
						filepath.lastIndexOf("/"));
				String ser_filename = filepath.substring(
						filepath.lastIndexOf("/") + 1, filepath.length());
				// These reads throw JSONException when isimage or filename is absent, which keeps
				// the image out of the count.
				comm.getInt("isimage");
				comm.getString("filename");
				// 本地文件名和服务器文件名不一样,所以重命名
				FileTools.renameFile(Config.SD_DIR_PATH + Config.SD_SOUND_LOCAL
						+ "/" + Config.SD_BOOK_DIR + "/" + img.getClsid()
						+ "/", img.getPath(), ser_filename);
				// The image row, found by its local _id, takes the server id, folder, file name
				// and full web path.
				db_img.update(" set imgdri='" + escapeSql(webDri) + "',ser_id=" + sid
						+ ",path='" + escapeSql(ser_filename) + "',web_path='"
						+ escapeSql(filepath) + "' where _id=" + img.get_id());
				tempList.add(ser_filename);
				// The first image's full server path becomes the story thumbnail.
				if (currUp == 0) {
					firstName = filepath;
				}
				// fileimg and filename both carry the full server path; fileorder keeps the
				// image's sort value.
				filesStr += "{\"fileurl\":\"\",\"fileimg\":\"" + filepath
						+ "\",\"filename\":\"" + filepath + "\",\"fileorder\":\""
						+ img.getSort() + "\"}";
				// A comma follows every entry except the one for the last index, so filesStr drops
				// straight into the files array in setRes.
				if (currUp < imgList.size() - 1) {
					filesStr += ",";
				}
				db_img.close();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Folder of the most recently recorded image; setRes uses it as the online target for every
	 * image.
	 */
	String webDri = "";
	String firstName = "";
	String filesStr = "";
	List<String> tempList = new ArrayList<String>();

	public void setRes(final ReadBookImg img) {
		// All images must have been recorded; any upload without status "1" leads to error 101
		// below.
		if (tempList.size() == imgList.size()) {
			ReadBookDao rbd = new ReadBookDao(context);
			final ReadBook book = rbd.getObj(" where _id=" + img.getClsid());
			// The parent is the book named by create_book_id, and parent_id is sent only when that
			// row exists.
			ReadBook bookParent = rbd.getObj(" where _id="
					+ book.getCreate_book_id());
			String par = "";
			if (bookParent != null) {
				par = "\"parent_id\":\"" + bookParent.getSer_id() + "\",";
			}
			rbd.close();
			// This is the username that SysLoginAsyncTask stores under Config.login_username after
			// a login.
			String userks = SharePreferenceTools.getStringValue(
					Config.login_username, context);
			// Book fields are inserted into the JSON text as they are; files receives the entries
			// collected in filesStr.
			String data = "{\"api_name\":\"add_content\"," + par
					+ "\"copyfrom\":\"" + book.getCopyfrom()
					+ "\",\"catid\":\"" + book.getCls_id() + "\",\"title\":\""
					+ book.getTitle()
					+ "\",\"content\":\"\",\"is_duben\":\"1\",\"is_type\":\"3\",\"bg_music\":\""
					+ book.getSound() + "\",\"username\":\"" + userks
					+ "\",\"thumb\":\"" + firstName + "\",\"files\":["
					+ filesStr + "]}";
			// 上传故事文本内容
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("data", data);
			handle = http.send(HttpRequest.HttpMethod.POST, Config.SERVER_URL,
					params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							Log.i("onLoading", "onStart:conn...");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							Log.i("onLoading", "onLoading: " + current + "/"
									+ total);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("onLoading", "onSuccess: "
									+ responseInfo.result);
							String resStr = responseInfo.result;
							// 关闭等待框
							DialogUtils.centelProgressdialog();
							if (!"".equals(resStr) && !"OTHERERROR".equals(resStr)
									&& !"TIMEOUTERROR".equals(resStr)
									&& !"error".equals(resStr)
									&& !"OTHERERROR".equals(resStr)) {
								try {
									JSONObject obj = new JSONObject(responseInfo.result);
									// 返回状态
									String resStatus = obj.getString("status_code");
									// On success the book row gets the server id, status 2, isdown
									// 1 and a thumbnail split from firstName the same way as
									// webDri.
									if ("1".equals(resStatus)) {
										int ser_id = obj.getInt("id");
										ReadBookDao db_rb = new ReadBookDao(
												context);
										String thumbName = firstName.substring(
												firstName.lastIndexOf("/") + 1,
												firstName.length());
										String thumbDri = firstName.substring(
												firstName.indexOf("uploadfile"),
												firstName.lastIndexOf("/"));
										db_rb.update(" set ser_id=" + ser_id
												+ ",status=2,thumb='" + escapeSql(firstName)
												+ "',thumb_img='" + escapeSql(thumbName)
												+ "',thumb_imgdri='" + escapeSql(thumbDri)
												+ "',isdown=1 where _id="
												+ book.get_id());
										db_rb.close();
										// 拷贝图片到在线目录
										ImagesDao imd = new ImagesDao(context);
										// The images are reloaded from the database so each
										// carries the web_path written by setUpResult.
										imgList = imd.getList(" where clsid="
												+ img.getClsid());
										if (imgList != null
												&& imgList.size() > 0) {
											for (ReadBookImg rbi : imgList) {
												String oldDir = Config.SD_DIR_PATH
														+ Config.SD_SOUND_LOCAL
														+ "/"
														+ Config.SD_BOOK_DIR
														+ "/"
														+ book.get_id() + "/"
														+ rbi.getPath();
												// Every copy goes into the webDri folder, that of
												// the last recorded image.
												String newDir = Config.SD_DIR_PATH
														+ Config.SD_SOUND_ONLINE
														+ "/" + webDri + "/";
												File sf = new File(newDir);
												if (!sf.exists()) {
													sf.mkdirs();
												}
												try {
													// The copy is named by the MD5 hex of the image's
													// web path; a failed copy is logged and the loop
													// continues.
													FileTools
															.copyFile(
																	new File(
																			oldDir),
																	new File(
																			newDir
																					+ MD5.hexdigest(rbi
																							.getWeb_path())));
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
											// The local book folder is deleted after the loop even
											// if some copies failed.
											FileTools
													.delAllFile(Config.SD_DIR_PATH
															+ Config.SD_SOUND_LOCAL
															+ "/"
															+ Config.SD_BOOK_DIR
															+ "/"
															+ book.get_id()
															+ "/");
										}
										imd.close();
										call.callback("succ", "1");
										// Returning here skips the error callback that follows the
										// try.
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Any status other than "1", or a parse error, reports ("error",
								// "100").
								call.callback("error", "100");
							} else {
								call.callback("error", "100");//服务器访问异常,稍后再试
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// 关闭等待框
							DialogUtils.centelProgressdialog();
							Log.i("onLoading", "onFailure: "
									+ error.getExceptionCode() + "/"
									+ error.getMessage());
							// Failure of the story request reports the HTTP exception code, as in
							// the image upload.
							call.callback("error", error.getExceptionCode() + "");
						}
					});
		} else {
			// An image answered without status "1" left tempList short: error 101.
			DialogUtils.centelProgressdialog();
			call.callback("error", "101");
		}
	}
}
