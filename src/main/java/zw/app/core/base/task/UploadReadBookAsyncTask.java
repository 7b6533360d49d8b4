/*
 * Uploads a locally recorded read-book to the server as a chain of asynchronous xUtils HTTP POSTs,
 * each one started from the success callback of the one before. For a type 1 book whose source
 * picture book has no server id yet, every page image is uploaded in sort order first. An
 * add_content request then registers that picture book, its images are moved to the online
 * directory, and the audio phase starts; every other book goes straight to the audio phase. Each
 * audio file is uploaded in turn, then a final add_content request registers the recording, and
 * lastRes updates the local rows and moves the audio files. The fields currUp, tempList, filesStr,
 * webDri and firstName carry state from step to step, so setI must be called before upLoad, and an
 * instance serves one upload because upLoad resets none of them.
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
import zw.app.core.db.bean.ReadBookAudio;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.FileTools;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.callback.Public_Callback;

public class UploadReadBookAsyncTask {
	/**
	 * book is the book being uploaded; parent_book is the picture book it was created from, loaded
	 * only when book's type is 1.
	 */
	ReadBook book, parent_book;
	/**
	 * Index into imgList during the image phase and into audioList during the audio phase;
	 * setBookRes sets it back to 0 between the two phases.
	 */
	int currUp = 0;
	/**
	 * data is the query parameter sent with every file upload until setAudioLocal replaces it with
	 * the final add_content JSON. webDri is the server directory of the latest uploaded file,
	 * firstName the server path of the first image, and filesStr the comma-joined entries for the
	 * "files" array.
	 */
	String data = "{\"api_name\":\"upload\"}", webDri = "", firstName = "", filesStr = "";
	Public_Callback call;
	HttpUtils http;
	/**
	 * Holds the request most recently started; each send replaces it.
	 */
	public HttpHandler handle;
	Context context;
	/**
	 * Server file names collected in the current phase; its size is compared with the list size to
	 * tell whether every upload was accepted.
	 */
	List<String> tempList = new ArrayList<String>();
	/**
	 * Index of the page image paired with the next accepted audio for type 1 books; unlike currUp
	 * it is never reset.
	 */
	int currImg = 0;
	List<ReadBookImg> imgList;
	List<ReadBookAudio> audioList;

	public void setI(Public_Callback call) {
		this.call = call;
	}

	/**
	 * Doubles each single quote so a value can sit inside the quoted SQL fragments passed to the
	 * DAO update calls, e.g. O'Neil becomes O''Neil.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Entry point: stores the inputs, makes an HttpUtils with a 60 000 ms cache expiry, then
	 * starts either the image phase or the audio phase at index currUp. When the chosen list is
	 * null or empty, no request is sent and the callback is never called.
	 */
	public void upLoad(ReadBook rb, List<ReadBookAudio> audioList, Context context) {
		this.audioList = audioList;
		this.context = context;
		this.book = rb;
		http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 60);
		if (rb.getType() == 1) {
			ReadBookDao db_book = new ReadBookDao(context);
			parent_book = db_book.getObj(" where _id=" + book.getCreate_book_id());
			db_book.close();
			ImagesDao db_img = new ImagesDao(context);
			imgList = db_img.getList(" where clsid=" + book.getCreate_book_id() + " order by sort ");
			db_img.close();
			// 绘本没有上传过，就先进行上传绘本
			if (parent_book.getSer_id() == 0) {
				if (imgList != null && imgList.size() > 0) {
					// currUp is still 0 here on a new instance, so the chain begins with the
					// lowest-sorted image.
					ReadBookImg img = imgList.get(currUp);
					setUpPic(img);
				}
			} else {
				// 如果绘本已经上传了，就直接上传音频
				if (audioList != null && audioList.size() > 0) {
					ReadBookAudio audio = audioList.get(currUp);
					uploadReadBook(audio);
				}
			}
		} else {
			if (audioList != null && audioList.size() > 0) {
				ReadBookAudio audio = audioList.get(currUp);
				uploadReadBook(audio);
			}
		}
	}

	/**
	 * Posts one image from the local book folder named by the image's clsid. On success it records
	 * the reply, then either uploads the next image or, after the last one, calls setBookRes. Any
	 * HTTP failure ends the chain.
	 */
	public void setUpPic(final ReadBookImg img) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", data);
		String temp_img = Config.SD_DIR_PATH + Config.SD_SOUND_LOCAL + "/" + Config.SD_BOOK_DIR + "/" + img.getClsid() + "/" + img.getPath();
		params.addBodyParameter("Filedata", new File(temp_img));
		handle = http.send(HttpRequest.HttpMethod.POST, Config.SERVER_URL, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.i("onLoading", "onStart:conn...");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					Log.i("onLoading", "isUploading: " + current + "/" + total);
					if (DialogUtils.dialog != null) {
						// Progress is shown 1-based, e.g. "2/5" while the second of five images
						// uploads.
						DialogUtils.mess.setText("上传图片:" + (currUp + 1) + "/" + imgList.size());
					}

				} else {
					Log.i("onLoading", "reply: " + current + "/" + total);

				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("onLoading", "onSuccess: " + responseInfo.result);

				// setUpResult runs before currUp moves on, so its check for the trailing comma
				// sees the index of this image.
				setUpResult(img, responseInfo.result);
				// The chain goes on even when setUpResult rejected the reply; such a gap shows up
				// only in setBookRes as error 101, because tempList is then shorter than imgList.
				if (currUp != imgList.size() - 1) {// 上传成功后才能继续往下走
					currUp++;
					ReadBookImg img = imgList.get(currUp);
					setUpPic(img);
				} else {
					if (DialogUtils.dialog != null) {
						DialogUtils.mess.setText("图片上传成功,正在更新读本~");
					}
					setBookRes(img);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DialogUtils.centelProgressdialog();
				Log.i("onLoading", "onFailure: " + error.getExceptionCode() + "/" + error.getMessage());
				// The failure code of HttpException is passed on as a string.
				call.callback("error", error.getExceptionCode() + "");

			}
		});

	}

	/**
	 * 上传图片之后，返回本地资源
	 */
	// {"status_code":"1","content":{"aid":"163432","isimage":"1",
	// "filepath":"uploadfile/1404/05/163432/6421970945.jpg",
	// "filename":"79364123_p2.jpg"}}
	public void setUpResult(ReadBookImg img, String jsonStr) {
		// Example: filepath "uploadfile/1404/05/163432/6421970945.jpg" gives webDri
		// "uploadfile/1404/05/163432" and ser_filename "6421970945.jpg". The local file is renamed
		// to that name, and the image row gets the server id, directory, name and full path. A
		// status other than "1" changes nothing.
		try {
			JSONObject obj = new JSONObject(jsonStr);
			String resStatus = obj.getString("status_code");
			if ("1".equals(resStatus)) {
				// 已上传成功，就把本地图片数据更新下
				ImagesDao db_img = new ImagesDao(context);
				JSONObject comm = obj.getJSONObject("content");
				int sid = comm.getInt("aid");
				String filepath = comm.getString("filepath");
				String ser_filename = "";
				webDri = filepath.substring(filepath.indexOf("uploadfile"), filepath.lastIndexOf("/"));
				ser_filename = filepath.substring(filepath.lastIndexOf("/") + 1, filepath.length());
				// Both values are thrown away, but getInt and getString throw JSONException when
				// the key is missing, which skips the rename, the update and the tempList entry.
				comm.getInt("isimage");
				comm.getString("filename");
				FileTools.renameFile(Config.SD_DIR_PATH + Config.SD_SOUND_LOCAL + "/" + Config.SD_BOOK_DIR + "/" + img.getClsid() + "/", img.getPath(), ser_filename);
				db_img.update(" set imgdri='" + sqlText(webDri) + "',ser_id=" + sid + ",path='" + sqlText(ser_filename) + "',web_path='" + sqlText(filepath) + "' where _id=" + img.get_id());
				tempList.add(ser_filename);
				// Only the first image's server path is kept; it becomes the book's thumbnail.
				if (currUp == 0) {
					firstName = filepath;
				}
				// Image entries leave fileurl empty, use the server path for both fileimg and
				// filename, and take fileorder from the image's sort value.
				filesStr += "{\"fileurl\":\"\",\"fileimg\":\"" + filepath + "\",\"filename\":\"" + filepath + "\",\"fileorder\":\"" + img.getSort() + "\"}";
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
	 * Runs after the last image. It reports error 101 unless every image was accepted, then posts
	 * add_content with the parent's server id (0 when there is no parent), the collected files and
	 * firstName as thumbnail.
	 */
	public void setBookRes(final ReadBookImg img) {
		if (tempList.size() != imgList.size()) {
			call.callback("error", "101");
			return;
		}
		ReadBookDao rbd = new ReadBookDao(context);
		// This local book shadows the field: it is the picture book whose images were just
		// uploaded (the image's clsid), and bookParent is the book it was created from (none for a
		// book made on the phone: parent_id 0). The callback below updates and copies files for
		// this local book, not the field.
		ReadBook book = rbd.getObj(" where _id=" + img.getClsid());
		ReadBook bookParent = rbd.getObj(" where _id=" + book.getCreate_book_id());
		rbd.close();
		// The logged-in username is read from shared preferences and sent as the content owner.
		String userks = SharePreferenceTools.getStringValue(Config.login_username, context);
		//上传绘本对应的创作信息，有parent_id
		String data = "{\"api_name\":\"add_content\",\"parent_id\":\"" + (bookParent == null ? 0 : bookParent.getSer_id()) + "\",\"copyfrom\":\"" + book.getCopyfrom() + "\",\"catid\":\"" + book.getCls_id() + "\",\"title\":\""
				+ book.getTitle() + "\",\"content\":\"\",\"is_duben\":\"1\",\"is_type\":\"3\",\"bg_music\":\"" + book.getSound() + "\",\"username\":\""
				+ userks + "\",\"thumb\":\"" + firstName + "\",\"files\":[" + filesStr + "]" + "}";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", data);
		handle = http.send(HttpRequest.HttpMethod.POST, Config.SERVER_URL, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.i("onLoading", "onStart:conn...");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Log.i("onLoading", "onLoading: " + current + "/" + total);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("onLoading", "onSuccess: " + responseInfo.result);
				String resStatus = responseInfo.result;
				// An empty body or one of these marker strings is treated as failure and reported
				// as error 100.
				if ("".equals(resStatus) || "OTHERERROR".equals(resStatus) || "TIMEOUTERROR".equals(resStatus) || "error".equals(resStatus) || "OTHERERROR".equals(resStatus)) {
					DialogUtils.centelProgressdialog();
					call.callback("error", "100");
				} else {
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						resStatus = obj.getString("status_code");
						if ("1".equals(resStatus)) {
							// "id" is the new server content id; the thumbnail name and directory
							// are cut from firstName the same way webDri is cut in setUpResult.
							int ser_id = obj.getInt("id");
							ReadBookDao db_rb = new ReadBookDao(context);
							String thumbName = firstName.substring(firstName.lastIndexOf("/") + 1, firstName.length());
							String thumbDri = firstName.substring(firstName.indexOf("uploadfile"), firstName.lastIndexOf("/"));
							db_rb.update(" set ser_id=" + ser_id + ",status=2,thumb='" + sqlText(firstName) + "',thumb_img='" + sqlText(thumbName) + "',thumb_imgdri='" + sqlText(thumbDri)
									+ "',isdown=1 where _id=" + book.get_id());
							db_rb.close();

							//上传完绘本之后，将完整的动画图片拷贝到在线目录中
							ImagesDao imd = new ImagesDao(context);
							// Re-reads the image rows, which now carry server names after the
							// renames in setUpResult, and copies each file into the online folder
							// under webDri, named by the MD5 hex of its web path. The local book
							// folder is deleted afterwards.
							imgList = imd.getList(" where clsid=" + img.getClsid());
							if (imgList != null && imgList.size() > 0) {
								for (ReadBookImg rbi : imgList) {
									String oldDir = Config.SD_DIR_PATH + Config.SD_SOUND_LOCAL + "/" + Config.SD_BOOK_DIR + "/" + book.get_id() + "/" + rbi.getPath();
									String newDir = Config.SD_DIR_PATH + Config.SD_SOUND_ONLINE + "/" + webDri + "/" + MD5.hexdigest(rbi.getWeb_path());
									try {
										FileTools.copyFile(new File(oldDir), new File(newDir));
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								//删除本地绘本文件夹
								FileTools.delAllFile(Config.SD_DIR_PATH + Config.SD_SOUND_LOCAL + "/" + Config.SD_BOOK_DIR + "/" + book.get_id() + "/");
							}
							// The DAO is closed whether or not any images were found.
							imd.close();
							//上传图片完了，开始上传音频
							currUp = 0;
							tempList.clear();
							filesStr = "";
							ImagesDao db_img = new ImagesDao(context);
							// Reloads the images in sort order so that setUpAudioResult pairs each
							// audio with its page through currImg.
							imgList = db_img.getList(" where clsid=" + book.get_id() + " order by sort ");
							db_img.close();
							if (audioList != null && audioList.size() > 0) {
								ReadBookAudio audio = audioList.get(currUp);
								uploadReadBook(audio);
							}
							// Returning here skips the error 100 report below, which covers every
							// other outcome.
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Any other status, or a reply that can't be read, is error 100 as well.
					DialogUtils.centelProgressdialog();
					call.callback("error", "100");
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DialogUtils.centelProgressdialog();
				Log.i("onLoading", "onFailure: " + error.getExceptionCode() + "/" + error.getMessage());
				call.callback("error", error.getExceptionCode() + "");

			}
		});

	}

	/**
	 * Uploads one recording, stored as "source_<video>.amr" under the folder for book's id, and
	 * chains to the next recording or to setAudioLocal after the last one, in the same way
	 * setUpPic does for images.
	 */
	public void uploadReadBook(final ReadBookAudio audioTemp) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", data);
		String audioPath = Config.SD_DIR_PATH + Config.SD_SOUND_LOCAL + "/" + Config.SD_SOUND_DIR + "/" + book.get_id() + "/" + "source_" + audioTemp.getVideo() + ".amr";
		params.addBodyParameter("Filedata", new File(audioPath));
		handle = http.send(HttpRequest.HttpMethod.POST, Config.SERVER_URL, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.i("onLoading", "onStart:conn...");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					Log.i("onLoading", "isUploading: " + current + "/" + total);
					if (DialogUtils.dialog != null) {
						// Shows the 1-based audio index against the total, e.g. "1/3".
						DialogUtils.mess.setText("上传音频:" + (currUp + 1) + "/" + audioList.size());
					}

				} else {
					Log.i("onLoading", "reply: " + current + "/" + total);

				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("onLoading", "onSuccess: " + responseInfo.result);

				setUpAudioResult(audioTemp, responseInfo.result);
				if (currUp != audioList.size() - 1) {// 上传成功后才能继续往下走
					currUp++;
					ReadBookAudio audio = audioList.get(currUp);
					uploadReadBook(audio);
				} else {
					setAudioLocal();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DialogUtils.centelProgressdialog();
				Log.i("onLoading", "onFailure: " + error.getExceptionCode() + "/" + error.getMessage());
				call.callback("error", error.getExceptionCode() + "");

			}
		});
	}

	/**
	 * Example: filepath "uploadfile/1405/05/163436/6499240694.jpg" gives ser_filename "6499240694"
	 * with the extension dropped, so the local file becomes "source_6499240694.amr". An empty
	 * reply or a status other than "1" changes nothing.
	 */
	public void setUpAudioResult(ReadBookAudio audio, String jsonStr) {
		try {
			if (!"".equals(jsonStr)) {
				// {"status_code":"1","content":{"aid":"151580","isimage":"1","filepath":
				// "uploadfile/1405/05/163436/6499240694.jpg","filename":"57.jpg"}}
				JSONObject obj = new JSONObject(jsonStr);
				String resStatus = obj.getString("status_code");
				if ("1".equals(resStatus)) {
					AudioDao db_audio = new AudioDao(context);
					ReadBookImg rimg = null;
					// For type 1 books the page image at currImg is read before the row is
					// updated, so its path, directory and web path are stored with the audio.
					if (book.getType() == 1) {
						rimg = imgList.get(currImg);
					}
					JSONObject comm = obj.getJSONObject("content");
					int sid = comm.getInt("aid");
					String filepath = comm.getString("filepath");
					String ser_filename = "";
					webDri = filepath.substring(filepath.indexOf("uploadfile"), filepath.lastIndexOf("/"));
					ser_filename = filepath.substring(filepath.lastIndexOf("/") + 1, filepath.lastIndexOf("."));
					comm.getInt("isimage");
					comm.getString("filename");
					// 已上传成功，就把本地音频数据更新下
					FileTools.renameFile(Config.SD_DIR_PATH + Config.SD_SOUND_LOCAL + "/" + Config.SD_SOUND_DIR + "/" + audio.getClsid() + "/", "source_" + audio.getVideo() + ".amr", "source_"
							+ ser_filename + ".amr");
					if (book.getType() == 1) {
						db_audio.update(" set img='" + sqlText(rimg.getPath()) + "',imgdri='" + sqlText(rimg.getImgdri()) + "',web_imgpath='" + sqlText(rimg.getWeb_path()) + "',ser_id=" + sid + ",videodri='" + sqlText(webDri)
								+ "',video='" + sqlText(ser_filename) + "',web_path='" + sqlText(filepath) + "' where _id=" + audio.get_id());
					} else {
						db_audio.update(" set videodri='" + sqlText(webDri) + "',ser_id=" + sid + ",video='" + sqlText(ser_filename) + "',web_path='" + sqlText(filepath) + "' where _id=" + audio.get_id());
					}
					// Adding the name here is what lets setAudioLocal confirm that every recording
					// was accepted.
					tempList.add(ser_filename);
					String tempImg = "";
					if (book.getType() == 1) {
						tempImg = rimg.getWeb_path();
						// currImg moves on only for an accepted audio of a type 1 book.
						currImg++;
					}
					// fileurl and filename hold the audio's server path; fileimg holds the paired
					// page's web path, or stays empty for other types.
					filesStr += "{\"fileurl\":\"" + filepath + "\",\"fileimg\":\"" + tempImg + "\",\"filename\":\"" + filepath + "\",\"fileorder\":\"" + audio.getSort() + "\"}";
					if (currUp < audioList.size() - 1) {
						filesStr += ",";
					}
					db_audio.close();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports error 102 unless every audio was accepted, then builds the final add_content JSON
	 * into data. Type 2 uses catid 20, is_type 2 and no thumbnail; other types send the parent id,
	 * the contest fields, the parent's category and thumbnail, and is_type 1.
	 */
	public void setAudioLocal() {
		if (tempList.size() != audioList.size()) {
			call.callback("error", "102");
			return;
		}
		String userks = SharePreferenceTools.getStringValue(Config.login_username, context);
		// 原创的数据上传
		if (book.getType() == 2) {
			data = "{\"api_name\":\"add_content\",\"catid\":\"20\",\"title\":\"" + book.getTitle() + "\",\"content\":\"\",\"is_duben\":\"0"
					+ "\",\"is_type\":\"2\",\"bg_music\":\"" + book.getSound() + "\",\"username\":\"" + userks + "\",\"thumb\":\"\",\"files\":[" + filesStr + "]" + "}";
		} else {
			// 个人创作的数据上传
			ReadBookDao db_book = new ReadBookDao(context);
			ReadBook temp_creabook = db_book.getObj(" where _id=" + book.getCreate_book_id());
			db_book.close();
			// firstName is replaced with the parent's thumbnail, which lastRes then writes into
			// the book row.
			firstName = temp_creabook.getThumb();
			String par = "";
			if (temp_creabook != null) {
				par = "\"parent_id\":\"" + temp_creabook.getSer_id() + "\",";// 绘本id
			}
			// The ds_* entries come from saved activity preferences and are sent as JSON fields
			// ending with a comma, ready to go before catid.
			String dasaiStr = "\"ds_name\":\"" + SharePreferenceTools.getStringValue(Config.ACTIVITY_USERNAME, context) + "\",\"ds_phone\":\"" + SharePreferenceTools.getStringValue(Config.ACTIVITY_PHONE, context)
					+ "\",\"ds_age\":\"" + SharePreferenceTools.getStringValue(Config.ACTIVITY_AGE, context) + "\",\"ds_group\":\"" + SharePreferenceTools.getStringValue(Config.ACTIVITY_GROUP, context) + "\",";
			data = "{\"api_name\":\"add_content\"," + par + "\"copyfrom\":\"" + book.getCopyfrom() + "\"," + dasaiStr + "\"catid\":\"" + temp_creabook.getCls_id() + "\",\"title\":\"" + book.getTitle()
					+ "\",\"content\":\"\",\"is_duben\":\"0\",\"is_type\":\"1\",\"bg_music\":\"" + book.getSound() + "\",\"username\":\"" + userks
					+ "\",\"thumb\":\"" + temp_creabook.getThumb() + "\",\"files\":[" + filesStr + "]" + "}";
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", data);
		// The result from lastRes decides the callback: "succ" with "1", or "error" with "100".
		handle = http.send(HttpRequest.HttpMethod.POST, Config.SERVER_URL, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.i("onLoading", "onStart:conn...");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					Log.i("onLoading", "isUploading: " + current + "/" + total);
					if (DialogUtils.dialog != null) {
						DialogUtils.mess.setText("保存录音信息");
					}
				} else {
					Log.i("onLoading", "reply: " + current + "/" + total);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("onLoading", "onSuccess: " + responseInfo.result);
				// "succ" is reported only when lastRes finds status "1"; any other status or
				// unparsable JSON is error 100.
				boolean saved = lastRes(responseInfo.result);
				DialogUtils.centelProgressdialog();
				call.callback(saved ? "succ" : "error", saved ? "1" : "100");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DialogUtils.centelProgressdialog();
				Log.i("onLoading", "onFailure: " + error.getExceptionCode() + "/" + error.getMessage());
				call.callback("error", error.getExceptionCode() + "");
			}
		});
	}

	/**
	 * Handles the final reply. On status "1" it stores the server id, status 2, isdown 1, the
	 * thumbnail and the username on the book row, with type 1 books also copying the parent's
	 * thumbnail fields. It then moves each audio to the online folder.
	 */
	public boolean lastRes(String resStr) {
		try {
			JSONObject obj = new JSONObject(resStr);
			String resStatus = obj.getString("status_code");
			if ("1".equals(resStatus)) {
				String username = SharePreferenceTools.getStringValue(Config.login_username, context);
				int id = obj.getInt("id");
				// 更新绘本列表保存的用户数据
				ReadBookDao db_book = new ReadBookDao(context);
				if (book.getType() != 1) {
					db_book.update(" set ser_id=" + id + ",status=2,thumb='" + sqlText(firstName) + "',user='" + sqlText(username) + "',isdown=1 where _id=" + book.get_id());
				} else {
					ReadBook tempPB = db_book.getObj(" where _id=" + book.getCreate_book_id());
					db_book.update(" set thumb='" + sqlText(tempPB.getThumb()) + "',thumb_img='" + sqlText(tempPB.getThumb_img()) + "',thumb_imgdri='" + sqlText(tempPB.getThumb_imgdri()) + "',ser_id=" + id + ",status=2"
							+ ",thumb='" + sqlText(firstName) + "',user='" + sqlText(username) + "',isdown=1 where _id=" + book.get_id());
				}
				db_book.close();
				// 进行音频的同步
				AudioDao ad = new AudioDao(context);
				// Rows are read again because they now hold the renamed video names, which match
				// the files on disk.
				audioList = ad.getList(" where clsid=" + book.get_id());
				if (audioList != null && audioList.size() > 0) {
					for (ReadBookAudio rba : audioList) {
						String oldDir = Config.SD_DIR_PATH + Config.SD_SOUND_LOCAL + "/" + Config.SD_SOUND_DIR + "/" + book.get_id() + "/" + "source_" + rba.getVideo() + ".amr";
						// Every audio goes into webDri, which after the audio phase is the
						// directory of the last uploaded recording.
						String newDir = Config.SD_DIR_PATH + Config.SD_SOUND_ONLINE + "/" + webDri + "/";
						try {
							File ffs=new File(newDir);
							// The target directory is created first so that the copy has a folder
							// to write into.
							if(!ffs.exists()){
								ffs.mkdirs();
							}
							// The online copy is named by the MD5 hex of the audio's web path.
							FileTools.copyFile(new File(oldDir),new File(newDir+MD5.hexdigest(rba.getWeb_path())));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// 拷贝到在线目录中，并删除本地资源
					FileTools.delAllFile(Config.SD_DIR_PATH + Config.SD_SOUND_LOCAL + "/" + Config.SD_SOUND_DIR + "/" + book.get_id());
				}
				ad.close();
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// False is returned for any status other than "1" or an unreadable reply, which the caller
		// reports as error 100.
		return false;
	}

}
