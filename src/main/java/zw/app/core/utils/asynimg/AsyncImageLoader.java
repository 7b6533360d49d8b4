/*
 * Downloads bitmaps on background threads and hands them to the calling thread through a Handler
 * and ImageCallback. loadDrawable looks up imageCache by URL; on a miss it downloads, saves the
 * file through PicResouseStep, then posts the bitmap. loadDrawablelist keys the synchronized
 * tempimg by flg and stores each download there. Both return a cached bitmap at once, or null with
 * the image delivered later, and a failed download never reaches the callback.
 */
package zw.app.core.utils.asynimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AsyncImageLoader {
	/**
	 * Keyed by image URL; a non-null hit lets loadDrawable return at once without starting a
	 * download.
	 */
	private Map<String, Bitmap> imageCache;
	/**
	 * Keyed by the caller's flg rather than the URL, and synchronized because download threads
	 * write it while the calling thread reads it.
	 */
	private Map<String, Bitmap> tempimg;
	private Context context;

	public AsyncImageLoader(Context context) {
		imageCache = new HashMap<String, Bitmap>();
		tempimg = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		this.context = context;
	}

	/**
	 * Leaves both maps and context null, and the load methods read the maps, so use the Context
	 * constructor for them.
	 */
	public AsyncImageLoader() {
	}

	public Bitmap loadDrawable(final String imgname, final String sdDri,
			final String imageUrl, final ImageCallback imageCallback) {
		// 如果缓存过就从缓存中取出数据
		if (imageCache.containsKey(imageUrl)) {
			Log.i("pic", "haved;" + imageUrl + ";size:" + imageCache.size());
			// A key mapped to null falls through and starts a fresh download.
			Bitmap bitmap = imageCache.get(imageUrl);
			if (bitmap != null) {
				return bitmap;
			}
		}
		// 创建一个Handler对象用于上一个线程（即主线程）通信
		final Handler handler = new Handler() {

			// handlerMessage()方法会在主线程中执行，可以更新UI
			@Override
			public void handleMessage(Message message) {
				// 因为此时是主线程，因此可以调用传递进来的回调对象的imageLoaded方法来更新UI
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);

			}
		};

		// 创建新线程用于远程下载网络数据（大数据量）或进行IO操作（如读写文件）等网络以来耗时操作
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpParams httpParameters = client.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 2000);
				HttpConnectionParams.setSoTimeout(httpParameters, 2000);
				Log.i("picbitmap", "开始加载" + imageUrl);
				// 通过异步加载类提供的loadImageFromUrl获得图片
				Bitmap bitmap = loadImageFromUrl(imageUrl, 1, context);

				// 将图片下载到本地

				PicResouseStep picResouseStep = new PicResouseStep();
				// Saving comes before the callback, so a save failure is only logged and the
				// bitmap is still delivered.
				if (bitmap != null) {
					try {
						picResouseStep.saveFile(bitmap, imgname, sdDri);
					} catch (IOException e) {
						Log.i("下载图片", "保存图片异常");
						e.printStackTrace();
					}
				}

				// A null bitmap from a bad URL, a network error or a failed decode sends no
				// message, so imageLoaded is never called.
				if (bitmap != null) {
					Log.i("pic", imageUrl);

					// 调用Handle对象向主线程发送通知
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);

				}
			}
		}.start();

		// A miss always returns null; the bitmap arrives later in imageLoaded, on the thread that
		// created the Handler, which therefore needs a Looper.
		return null;
	}

	public Bitmap loadDrawablelist(final String flg, final String imgname,
			final String imageUrl, final ImageCallback imageCallback) {
		// 如果缓存过就从缓存中取出数据
		if (tempimg.containsKey(flg)) {
			Log.i("pic", "haved;" + imageUrl + ";size:" + tempimg.size());
			Bitmap bitmap = tempimg.get(flg);
			if (bitmap != null) {
				return bitmap;
			}
		}
		// 创建一个Handler对象用于上一个线程（即主线程）通信
		final Handler handler = new Handler() {

			// handlerMessage()方法会在主线程中执行，可以更新UI
			@Override
			public void handleMessage(Message message) {
				// 因为此时是主线程，因此可以调用传递进来的回调对象的imageLoaded方法来更新UI
				imageCallback.imageLoaded((Bitmap) message.obj, flg);

			}
		};

		// 创建新线程用于远程下载网络数据（大数据量）或进行IO操作（如读写文件）等网络以来耗时操作
		new Thread() {
			@Override
			public void run() {
				Log.i("picbitmap", "开始加载");
				// 通过异步加载类提供的loadImageFromUrl获得图片
				Bitmap bitmap = loadImageFromUrl(imageUrl, 1, context);
				Log.i("picbitmap", "" + bitmap);
				if (bitmap != null) {
					Log.i("pic", imageUrl);
					// Stored before sending, so a repeat call with the same flg is served from
					// tempimg without a download.
					tempimg.put(flg, bitmap);
					// 调用Handle对象向主线程发送通知
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);

				}
			}
		}.start();

		// Returns null on a miss; imageLoaded later receives flg, not the URL, as its second
		// argument.
		return null;
	}

	// 从相应路径下加载图片
	public static Bitmap loadImageFromUrl(String url, int inSimpleSize,
			Context context) {
		InputStream is = null;
		// exist records whether openStream succeeded, and a decode is tried only then.
		boolean exist = true;
		try {
			// 接受网络上的图片,所以是InputStream
			is = new URL(url).openStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			exist = false;
		} catch (IOException e) {
			e.printStackTrace();
			exist = false;
		}
		Bitmap bitmap = null;
		if (exist == true) {
			// 获取到二进制图片流
			BitmapFactory.Options options = new BitmapFactory.Options();
			try {
				// decodeStream yields null for data it cannot decode, and any exception here also
				// becomes null.
				bitmap = BitmapFactory.decodeStream(is, null, options);
			} catch (Exception e) {
				bitmap = null;
			} finally {
				try {
					// The stream is closed whatever the decode result, and close errors are
					// ignored.
					is.close();
				} catch (IOException e) {
				}
			}
			return bitmap;
		}
		return bitmap;
	}

	// 对外界开放的回调接口
	public interface ImageCallback {
		// 注意 此方法是用来设置目标对象的图像资源
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	/**
	 * 修改bitmap大小
	 * 
	 * @param bitmap
	 * @param x
	 * @param y
	 */
	public static Bitmap changeImageSize(Bitmap bitmap, float x, float y) {
		Matrix matrix = new Matrix();
		matrix.postScale(x, y); // 长和宽放大缩小的比例
		// Scales the whole bitmap by the given factors, and true asks for filtered scaling.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * 修改bitmap大小
	 * 
	 * @param bitmap
	 * @param width
	 * @param height
	 */
	public static Bitmap changeImageSize(Bitmap bitmap, int width, int height) {
		// Factors are target size over source size, e.g. 200x100 to 100x100 gives 0.5 wide and 1.0
		// high.
		float scaleWidth = ((float) width / bitmap.getWidth());
		float scaleHeight = ((float) height / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}
