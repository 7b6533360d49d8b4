package zw.app.core.utils.imgloader;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import zw.app.core.utils.asynimg.AsyncImageLoader;
import zw.app.core.utils.asynimg.PicResouseStep;

/**
 * 图片异步加载: memory cache, then the file dir + fileName, then the network (saved to that
 * file). Shared by all screens through getInstance.
 */
public class ImageLoader {

	/** 队列顺序: FIFO 先进先出, LIFO 后进先出 */
	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader mInstance;

	private LruCache<String, Bitmap> mCache;
	private ExecutorService mPool;
	private LinkedList<Runnable> mTasks = new LinkedList<Runnable>();
	private Type mType;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		mType = type;
		mPool = Executors.newFixedThreadPool(threadCount);
		int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * 单例: the first call fixes the thread count and the queue order.
	 */
	public static ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			synchronized (ImageLoader.class) {
				if (mInstance == null) {
					mInstance = new ImageLoader(threadCount, type);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 加载图片 into imageView (call on the UI thread). The view is tagged with url and gets the
	 * image only while its tag is still url, so a recycled view keeps its new image. fromNet
	 * false reads the memory cache and the file only.
	 */
	public void loadImage(final String url, final String fileName, final ImageView imageView,
			final boolean fromNet, final String dir) {
		imageView.setTag(url);
		Bitmap bm = mCache.get(url);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		final int reqWidth = targetSize(imageView, true);
		final int reqHeight = targetSize(imageView, false);
		addTask(new Runnable() {
			@Override
			public void run() {
				File file = new File(dir + fileName);
				Bitmap bitmap = null;
				if (file.exists()) {
					bitmap = decode(file.getAbsolutePath(), reqWidth, reqHeight);
				}
				if (bitmap == null && fromNet) {
					Bitmap net = AsyncImageLoader.loadImageFromUrl(url, 1, null);
					if (net != null) {
						try {
							new PicResouseStep().saveFile(net, fileName, dir);
							bitmap = decode(file.getAbsolutePath(), reqWidth, reqHeight);
						} catch (IOException e) {
							// shown without a saved copy
						}
						if (bitmap == null) {
							bitmap = net;
						}
					}
				}
				if (bitmap == null) {
					return;
				}
				mCache.put(url, bitmap);
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/** 加入队列; each pool run takes the next task by the queue order */
	private synchronized void addTask(Runnable task) {
		mTasks.add(task);
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable next = getTask();
				if (next != null) {
					next.run();
				}
			}
		});
	}

	private synchronized Runnable getTask() {
		if (mTasks.isEmpty()) {
			return null;
		}
		return mType == Type.LIFO ? mTasks.removeLast() : mTasks.removeFirst();
	}

	/** 目标尺寸 from the view, its layout or the screen */
	private static int targetSize(ImageView view, boolean width) {
		int size = width ? view.getWidth() : view.getHeight();
		if (size <= 0) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp != null) {
				size = width ? lp.width : lp.height;
			}
		}
		if (size <= 0) {
			size = width ? view.getResources().getDisplayMetrics().widthPixels
					: view.getResources().getDisplayMetrics().heightPixels;
		}
		return size;
	}

	/** 按尺寸压缩解码 */
	private static Bitmap decode(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
