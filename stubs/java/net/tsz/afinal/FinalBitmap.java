/*
 * Working replacement of afinal's FinalBitmap for this project: display(view, path) decodes a local image file
 * sampled down to about the screen size on a background pool and sets it on the main thread (the loading image
 * meanwhile); decoded images are kept in a process-wide memory cache and, when a disk-cache folder is configured,
 * as files named by the MD5 hex of the path.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {

	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final Executor POOL = Executors.newFixedThreadPool(2, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			return t;
		}
	});

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	/** The path each view should show last (main thread only). */
	private final Map<View, String> wanted = new WeakHashMap<View, String>();
	private int loadingImage;
	private String diskCachePath;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configDiskCachePath(String path) {
		diskCachePath = path;
		return this;
	}

	public void display(final View view, final String path) {
		wanted.put(view, path);
		Bitmap cached = path == null ? null : MEMORY.get(path);
		if (cached != null) {
			show(view, cached);
			return;
		}
		if (loadingImage != 0) {
			if (view instanceof ImageView) {
				((ImageView) view).setImageResource(loadingImage);
			} else {
				view.setBackgroundResource(loadingImage);
			}
		}
		if (path == null) {
			return;
		}
		POOL.execute(new Runnable() {
			public void run() {
				final Bitmap bmp = load(path);
				main.post(new Runnable() {
					public void run() {
						if (bmp != null) {
							MEMORY.put(path, bmp);
							if (path.equals(wanted.get(view))) {
								show(view, bmp);
							}
						}
					}
				});
			}
		});
	}

	/** The disk-cached image of key, else the file key itself decoded; null if neither can be read. */
	public Bitmap getBitmapFromDiskCache(String key) {
		File f = cacheFile(key);
		Bitmap bmp = f != null && f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
		return bmp != null ? bmp : decode(key);
	}

	public void clearCache() {
		clearMemoryCache();
		File[] files = diskCachePath == null ? null : new File(diskCachePath).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().matches("[0-9a-f]{32}")) {
					f.delete();
				}
			}
		}
	}

	public void clearCache(String key) {
		clearMemoryCache(key);
		clearDiskCache(key);
	}

	public void clearDiskCache(String key) {
		File f = cacheFile(key);
		if (f != null) {
			f.delete();
		}
	}

	public void clearMemoryCache() {
		MEMORY.evictAll();
	}

	public void clearMemoryCache(String key) {
		if (key != null) {
			MEMORY.remove(key);
		}
	}

	/** Nothing stays open between calls, so there is nothing to close; the instance stays usable. */
	public void closeCache() {
	}

	private Bitmap load(String path) {
		File f = cacheFile(path);
		if (f != null && f.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(f.getPath());
			if (bmp != null) {
				return bmp;
			}
		}
		Bitmap bmp = decode(path);
		if (bmp != null && f != null) {
			File tmp = new File(f.getPath() + ".tmp");
			try {
				f.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(tmp);
				try {
					bmp.compress(bmp.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
				tmp.renameTo(f);
			} catch (Exception e) {
				tmp.delete();
			}
		}
		return bmp;
	}

	/** Decodes path with the largest power-of-two sampling that keeps it at least the screen size. */
	private Bitmap decode(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (o.outWidth / (sample * 2) >= dm.widthPixels && o.outHeight / (sample * 2) >= dm.heightPixels) {
			sample *= 2;
		}
		o.inJustDecodeBounds = false;
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, o);
	}

	private File cacheFile(String key) {
		if (diskCachePath == null || key == null) {
			return null;
		}
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return new File(diskCachePath, sb.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("deprecation")
	private void show(View view, Bitmap bmp) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bmp);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bmp));
		}
	}
}
