/*
 * Fetches a reading book's content record from the server, saves its metadata and its audio and
 * image file rows in the local database, and then downloads those files one at a time to storage.
 * downInfo records the context and book, then posts through doPost, whose success handler passes
 * the body to setContent. A later call to downPic(Context, ...) reloads the saved rows and starts
 * a chain in which each download's success callback launches the next. Images come first, then
 * audio covers or audio, all sharing currDown, the current item in rbi or ra, and handler. After
 * the last file the book row gets isdown=1 and the callback receives "ok", "1".
 */
package zw.app.core.base.task;

import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sina.weibo.sdk.utils.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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
import zw.app.core.utils.callback.Public_Callback;

/**
 * 下载读本
 *
 */
public class N_ReadBookDownXUtils {
	Context context;
	HttpUtils http=null;
	HttpHandler handler=null;
	ReadBook book;
	/**
	 * Replaced by the database query in downPic(Context, ...) and set to null when the audio phase
	 * ends or fails, so a new run has to reload it.
	 */
	List<ReadBookAudio> audio_list=new ArrayList<ReadBookAudio>();//音频
	List<ReadBookImg> img_list=new ArrayList<ReadBookImg>();//图片

	/**
	 * Index into whichever list is downloading now; the progress messages show it 1-based. It is
	 * reset to 0 when the image phase or the audio-cover phase finishes, so the next phase starts
	 * at its first item.
	 */
	int currDown=0;


	/**
	 * Uses an 11-second cache expiry. A network failure sends "error", "0". An empty body or one
	 * of the two error markers sends "error", "001". Any other body is parsed by setContent, and
	 * the callback gets "succ" with its status_code, which is "" if the JSON could not be parsed.
	 * The progress dialog is dismissed in every case.
	 */
	public void doPost(String url,RequestParams params,final Public_Callback call) {
		http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 11);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						DialogUtils.centelProgressdialog();
						http = null;
						call.callback("error", "0");
					}
					@Override
					public void onSuccess(ResponseInfo<String> resp) {
						String res=resp.result;
						DialogUtils.centelProgressdialog();
						if (!"".equals(res) && !"TIMEOUTERROR".equals(res)
								&& !"OTHERERROR".equals(res)) {
							String data=setContent(res);
							call.callback("succ", data);
						}else{
							call.callback("error", "001");
						}
					}

				});
	}
	
	/**
	 * The context and book must be set here before the request goes out, because setContent uses
	 * both when the response arrives.
	 */
	public void downInfo(Context context,ReadBook rb,final Public_Callback call){
		this.context=context;
		book=rb;
		String data = "{\"api_name\":\"content\",\"id\":\""+rb.getSer_id()+"\"}";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", data);
		doPost(Config.SERVER_URL, params,call);
	}
	
	
	
	/**
	 * Returns the response's status_code, or "" on a JSONException. Only status "1" writes to the
	 * database: the book row is updated first, then one audio row and one image row may be added
	 * for each entry in files.
	 */
	public String setContent(String resj) {
		String resStatus="";
		try {
			JSONObject obj = new JSONObject(resj);
			resStatus = obj.getString("status_code");
			if ("1".equals(resStatus)) {
				ReadBookDao rbd = new ReadBookDao(context);
				JSONObject objclass = obj.getJSONObject("content");
				String bg_music = objclass.getString("bg_music");
				int cate_id=objclass.getInt("catid");
				String username=objclass.getString("username");
				String updatetime=objclass.getString("updatetime");
				// Assumes the layout yyyy-MM-dd HH:mm:ss. Characters 0-3, 5-6 and 8-9 give the
				// date digits without separators (yyyyMMdd), and characters 11-12, 14-15 and 17-18
				// give HHmmss, presumably for sorting by text.
				String order_data=updatetime.substring(0,4)+updatetime.substring(5,7)+updatetime.substring(8,10);
				String order_time=updatetime.substring(11,13)+updatetime.substring(14,16)+updatetime.substring(17,19);
				// Each text value goes through sqlEscapeString. The row updated is the local _id
				// of the book passed to downInfo, not the server id.
				rbd.update(" set sound="+DatabaseUtils.sqlEscapeString(bg_music)+",classid="+cate_id+",user="+DatabaseUtils.sqlEscapeString(username)+",datetime="+DatabaseUtils.sqlEscapeString(updatetime)+",order_date="+DatabaseUtils.sqlEscapeString(order_data)+",order_time="+DatabaseUtils.sqlEscapeString(order_time)+" where _id="+book.get_id());
				JSONArray jsArr = objclass.getJSONArray("files");
				if(jsArr!=null&&jsArr.length()>0){
					AudioDao ad=new AudioDao(context);
					ImagesDao ido = new ImagesDao(context);
					// Both row kinds are linked to the book through clsid, and the position i
					// comes from the array.
					for (int i = 0; i < jsArr.length(); i++) {
						JSONObject temp_obj = jsArr.getJSONObject(i);
						String vidpath = temp_obj.getString("fileurl");
						if (!"".equals(vidpath)) {
							ReadBookAudio m = new ReadBookAudio();
							m.setClsid(book.get_id());//关联id
							// The page is the 1-based position in the files array, so the third
							// entry gets page 3.
							m.setPage(i+1);
							m.setSec(0);
							// The sort order is set only when fileorder is non-empty; otherwise
							// the bean keeps its default.
							if(!"".equals(temp_obj.getString("fileorder"))){
								m.setSort(temp_obj.getInt("fileorder"));
							}
                            m.setWeb_path(vidpath);
                            // Drops everything up to the last slash and the last four characters.
                            // For example, "x/uploadfile/a/track.mp3" gives "track".
                            String vidName=vidpath.substring(vidpath.lastIndexOf("/")+1, vidpath.length()-4);
                            m.setVideo(vidName);
                            // Keeps the part from "uploadfile" up to the last slash. For example,
                            // "x/uploadfile/a/track.mp3" gives "uploadfile/a". downAudio uses this
                            // as the storage subdirectory.
                            vidpath=vidpath.substring(vidpath.indexOf("uploadfile"),vidpath.lastIndexOf("/"));
                            m.setVideodri(vidpath);
							String c_webPaht=temp_obj.getString("fileimg");
							if (!"".equals(c_webPaht)) {
								m.setWeb_imgpath(c_webPaht);
								// Keeps the full file name, extension included, with the same
								// "uploadfile" directory rule as the audio path.
								String c_thumbName = c_webPaht.substring(c_webPaht.lastIndexOf("/")+1, c_webPaht.length());
								m.setImg(c_thumbName);
								String c_thumbDri=c_webPaht.substring(c_webPaht.indexOf("uploadfile"),c_webPaht.lastIndexOf("/"));
								m.setImgdri(c_thumbDri);
							}
							// Inserts only when no audio row has this web_path yet, so calling
							// downInfo again for the same book does not duplicate rows.
							if(ad.getObj(" where web_path="+DatabaseUtils.sqlEscapeString(m.getWeb_path()))==null){
								ad.insert(m);	
							} 
						}
						
						// The image row comes from the same fileimg as the audio cover, and it is
						// created even when fileurl is empty and no audio row was made.
						String fim=temp_obj.getString("fileimg");
						if(!"".equals(fim)){
							ReadBookImg im=new ReadBookImg();
							im.setClsid(book.get_id());
							if(!"".equals(temp_obj.getString("fileorder"))){
								im.setSort(temp_obj.getInt("fileorder"));
							}
							String imgpath=temp_obj.getString("fileimg");//图片路径
                            im.setWeb_path(imgpath);
                            if(!"".equals(imgpath)){
                            	String webDri=imgpath.substring(imgpath.indexOf("uploadfile"),imgpath.lastIndexOf("/"));
                                im.setImgdri(webDri);
                                imgpath=imgpath.substring(imgpath.lastIndexOf("/")+1,imgpath.length());
                                im.setPath(imgpath);
                            }
                            // Same duplicate check as for audio, keyed on the image's web_path.
                            if(ido.getObj(" where web_path="+DatabaseUtils.sqlEscapeString(im.getWeb_path()))==null){
								ido.insert(im);	
							} 
						}
					}
					// Both DAOs are opened only inside this branch, so they are closed here; the
					// ReadBookDao is closed for any status-1 response.
					ad.close();
					ido.close();
				}
				rbd.close();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resStatus;
	}
	
	ReadBookImg rbi=null;
	/**
	 * Loads this book's audio and image rows by local id and then starts the chain with a
	 * 20-second cache expiry. The start index is currDown as it stands. If neither list has rows,
	 * a toast is shown and the callback is not called.
	 */
	public void downPic(Context context,ReadBook rb,final Public_Callback call){
		this.context=context;
		book=rb;
		AudioDao ad=new AudioDao(context);	
		ImagesDao ido = new ImagesDao(context);
		audio_list=ad.getList(" where clsid="+book.get_id());
		img_list=ido.getList(" where clsid="+book.get_id());
		ad.close();
		ido.close();
		
		http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 20);
		if(img_list!=null&&img_list.size()>0){
			rbi=img_list.get(currDown);
			downPic(call);
		}else if(audio_list!=null&&audio_list.size()>0){
			ra=audio_list.get(currDown);
			downAudioPic(call);
		}else{
			DialogUtils.centelProgressdialog();
			Toast.makeText(context, "此读本可能已经损坏,请重新下载~", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The file is stored under the storage root, the online sound directory and the image's
	 * imgdri, and is named by the MD5 hex of its web URL rather than its original name. A file
	 * that already exists is skipped without a network request.
	 */
	public void downPic(final Public_Callback call){
		final String sdDri=Config.SD_DIR_PATH+Config.SD_SOUND_ONLINE+"/"+rbi.getImgdri()+"/";
		// 创建路径文件
		File f = new File(sdDri+MD5.hexdigest(rbi.getWeb_path()));
		if (!f.exists()) {
			handler = http.download(rbi.getWeb_path(),
					sdDri+MD5.hexdigest(rbi.getWeb_path()),true, true,new RequestCallBack<File>() {
						@Override
						public void onStart() {
							Log.i("onLoading", "onStart:conn...");
						}
						
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							Log.i("onLoading", "onLoading: "+current +"/"+total);

							// The message reports the item count, not bytes, for example "3/10"
							// while the third of ten images downloads.
							if (DialogUtils.progressDialog!=null) {
								DialogUtils.progressDialog
								 .setMessage("下载图片:"+(currDown+1)+"/"+img_list.size());
							 }
						}
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							// On the last image the image state is cleared and control goes
							// straight to downAudio, so audio covers are fetched only when there
							// are no images.
							if(currDown!=img_list.size()-1){
								currDown++;
								rbi=img_list.get(currDown);
								downPic(call);
							}else{
								rbi=null;
								img_list=null;
								currDown=0;
								if(audio_list!=null&&audio_list.size()>0){
									ra=audio_list.get(currDown);
									downAudio(call);
								}else{
									ReadBookDao rbd=new ReadBookDao(context);
									rbd.update(" set isdown=1 where _id="+book.get_id());
									rbd.close();
									DialogUtils.centelProgressdialog();
									call.callback("ok", "1");
								}
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							// Stops the chain: the callback gets "error" with the exception code,
							// and the image state is cleared.
							DialogUtils.centelProgressdialog();
							http = null;
							rbi=null;
							img_list=null;
							Log.i("onLoading", "onFailure: "+error.getExceptionCode()+"/"+error.getMessage());
							call.callback("error", error.getExceptionCode()+"");
						}
					});
			// The listener reads the shared handler field when the dialog is dismissed, so it
			// cancels whichever download is current at that moment.
			if (DialogUtils.progressDialog != null) {
				DialogUtils.progressDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(
									DialogInterface dialog) {
								if (DialogUtils.progressDialog != null) {
									handler.cancel();
									DialogUtils.centelProgressdialog();
						        	dialog.cancel();
								}
							}
						});
			}
		}else{
			// A file that already exists advances by a direct recursive call, so a run of cached
			// files nests one call per file.
			if(currDown!=img_list.size()-1){
				currDown++;
				rbi=img_list.get(currDown);
				downPic(call);
			}else{
				currDown=0;
				if(audio_list!=null&&audio_list.size()>0){
					ra=audio_list.get(currDown);
					downAudio(call);
				}else{
					ReadBookDao rbd=new ReadBookDao(context);
					rbd.update(" set isdown=1 where _id="+book.get_id());
					rbd.close();
					DialogUtils.centelProgressdialog();
					call.callback("ok", "1");
				}
			}

		}
	}

	/**
	 * The current audio row, shared by downAudioPic and downAudio and advanced through currDown.
	 */
	ReadBookAudio ra=null;
	
	//下载音频封面
	public void downAudioPic(final Public_Callback call){
		final String sdDri=Config.SD_DIR_PATH+Config.SD_SOUND_ONLINE+"/"+ra.getImgdri()+"/";
		// 创建路径文件
		File f = new File(sdDri+MD5.hexdigest(ra.getWeb_imgpath()));
		if (!f.exists()) {
			// Cover paths that are empty, null or the literal text "null" are skipped and the
			// chain moves to the next row.
			if(!"".equals(ra.getWeb_imgpath())&&!"null".equals(ra.getWeb_imgpath())&&ra.getWeb_imgpath()!=null){
				handler = http.download(ra.getWeb_imgpath(),
						sdDri+MD5.hexdigest(ra.getWeb_imgpath()),true, true,new RequestCallBack<File>() {
							@Override
							public void onStart() {
								Log.i("onLoading", "onStart:conn...");
							}
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								if (DialogUtils.progressDialog!=null) {
									DialogUtils.progressDialog
									 .setMessage("下载图片:"+(currDown+1)+"/"+audio_list.size());
								 }
							}
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								Log.i("onLoading", "onSuccess: "+responseInfo.result.getPath());
								if(currDown!=audio_list.size()-1){
									currDown++;
									ra=audio_list.get(currDown);
									downAudioPic(call);
								}else{
									currDown=0;
									if(audio_list!=null&&audio_list.size()>0){
										ra=audio_list.get(currDown);
										downAudio(call);
									}else{
										ReadBookDao rbd=new ReadBookDao(context);
										rbd.update(" set isdown=1 where _id="+book.get_id());
										rbd.close();
										ra=null;
										audio_list=null;
										DialogUtils.centelProgressdialog();
										call.callback("ok", "1");
									}
								}
							}
							@Override
							public void onFailure(HttpException error, String msg) {
								// Clears the audio state and reports the exception code. http is
								// kept here, unlike the other failure handlers.
								ra=null;
								audio_list=null;
								DialogUtils.centelProgressdialog();
								call.callback("error", error.getExceptionCode()+"");
							}
						});
				if (DialogUtils.progressDialog != null) {
					DialogUtils.progressDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(
										DialogInterface dialog) {
									if (DialogUtils.progressDialog != null) {
										handler.cancel();
										DialogUtils.centelProgressdialog();
							        	dialog.cancel();
									}
								}
							});
				}
			}else{
				if(currDown!=audio_list.size()-1){
					currDown++;
					ra=audio_list.get(currDown);
					downAudioPic(call);
				}else{
					currDown=0;
					if(audio_list!=null&&audio_list.size()>0){
						ra=audio_list.get(currDown);
						downAudio(call);
					}else{
						ReadBookDao rbd=new ReadBookDao(context);
						rbd.update(" set isdown=1 where _id="+book.get_id());
						rbd.close();
						DialogUtils.centelProgressdialog();
						call.callback("ok", "1");
					}
				}
			}
		}else{
			if(currDown!=audio_list.size()-1){
				currDown++;
				ra=audio_list.get(currDown);
				downAudioPic(call);
			}else{
				currDown=0;
				if(audio_list!=null&&audio_list.size()>0){
					ra=audio_list.get(currDown);
					downAudio(call);
				}else{
					ReadBookDao rbd=new ReadBookDao(context);
					rbd.update(" set isdown=1 where _id="+book.get_id());
					rbd.close();
					DialogUtils.centelProgressdialog();
					call.callback("ok", "1");
				}
			}

		}
	}
	
	//下载音频
	public void downAudio(final Public_Callback call){
		// Audio files go into the row's videodri folder, named by the MD5 hex of web_path, so they
		// share the storage root with the images but use their own subfolder.
		final String sdDri=Config.SD_DIR_PATH+Config.SD_SOUND_ONLINE+"/"+ra.getVideodri()+"/";
		// 创建路径文件
		File f = new File(sdDri+MD5.hexdigest(ra.getWeb_path()));
		if (!f.exists()) {
			handler = http.download(ra.getWeb_path(),
					sdDri+MD5.hexdigest(ra.getWeb_path()),true, true,new RequestCallBack<File>() {
						@Override
						public void onStart() {
							Log.i("onLoading", "onStart:conn...");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							if (DialogUtils.progressDialog!=null) {
								DialogUtils.progressDialog
								 .setMessage("下载音频: "+(currDown+1)+"/"+audio_list.size());
							 }
						}
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {	
							Log.i("onLoading", "onSuccess: "+responseInfo.result.getPath());
							// After the last audio file the book is marked downloaded (isdown=1),
							// the dialog is dismissed and the callback receives "ok", "1".
							if(currDown!=audio_list.size()-1){
								currDown++;
								ra=audio_list.get(currDown);
								downAudio(call);
							}else{
								ReadBookDao rbd=new ReadBookDao(context);
								rbd.update(" set isdown=1 where _id="+book.get_id());
								rbd.close();
								ra=null;
								audio_list=null;
								DialogUtils.centelProgressdialog();
								call.callback("ok", "1");
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							DialogUtils.centelProgressdialog();
							http = null;
							ra=null;
							audio_list=null;
							call.callback("error", error.getExceptionCode()+"");
						}
					});
			if (DialogUtils.progressDialog != null) {
				DialogUtils.progressDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(
									DialogInterface dialog) {
								if (DialogUtils.progressDialog != null) {
									handler.cancel();
									DialogUtils.centelProgressdialog();
						        	dialog.cancel();
								}
							}
						});
			}
		}else{
			// An existing audio file is skipped and the next index is handled by direct recursion;
			// the end step matches the success path.
			if(currDown!=audio_list.size()-1){
				currDown++;
				ra=audio_list.get(currDown);
				downAudio(call);
			}else{
				ReadBookDao rbd=new ReadBookDao(context);
				rbd.update(" set isdown=1 where _id="+book.get_id());
				rbd.close();
				DialogUtils.centelProgressdialog();
				call.callback("ok", "1");
			}
		}
	}
}
