/*
 * Working replacement of xUtils 2's BitmapUtils for this project: display(view, uri) loads http(s) images on a
 * background pool into the given disk-cache folder (file name = MD5 hex of the uri), local paths directly, decodes
 * them sampled down with BitmapFactory and sets them on the main thread; a process-wide memory cache sits in front.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final Executor POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private final Context context;
	private final String diskCachePath;
	private final Handler main = new Handler(Looper.getMainLooper());
	/** The uri each view should show last (main thread only). */
	private final Map<View, String> wanted = new WeakHashMap<View, String>();
	private int loadingImage, failedImage;
	private boolean paused;

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context;
		this.diskCachePath = diskCachePath;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
		return this;
	}

	public void display(final View view, final String uri) {
		wanted.put(view, uri);
		Bitmap cached = uri == null ? null : MEMORY.get(uri);
		if (cached != null || uri == null || uri.length() == 0) {
			show(view, cached, failedImage);
			return;
		}
		show(view, null, loadingImage);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int w = view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
		final int h = view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
		POOL.execute(new Runnable() {
			public void run() {
				synchronized (BitmapUtils.this) {
					while (paused) {
						try {
							BitmapUtils.this.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				final Bitmap bmp = load(uri, w, h);
				main.post(new Runnable() {
					public void run() {
						if (bmp != null) {
							MEMORY.put(uri, bmp);
						}
						if (uri.equals(wanted.get(view))) {
							show(view, bmp, failedImage);
						}
					}
				});
			}
		});
	}

	/** The disk-cache file of uri, or null when it has not been downloaded. */
	public File getBitmapFileFromDiskCache(String uri) {
		File f = uri == null ? null : cacheFile(uri);
		return f != null && f.exists() ? f : null;
	}

	/** Empties the memory cache and deletes this folder's cache files (the folder may already be gone). */
	public void clearCache() {
		MEMORY.evictAll();
		File[] files = new File(diskCachePath).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().matches("[0-9a-f]{32}")) {
					f.delete();
				}
			}
		}
	}

	/** Cache files are written completely before use, so there is nothing to flush. */
	public void flushCache() {
	}

	/** New loads wait until resumeTasks(). */
	public synchronized void pauseTasks() {
		paused = true;
	}

	public synchronized void resumeTasks() {
		paused = false;
		notifyAll();
	}

	private Bitmap load(String uri, int w, int h) {
		String path = uri;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			File f = cacheFile(uri);
			if (!f.exists() && !download(uri, f)) {
				return null;
			}
			path = f.getPath();
		}
		if (!new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (o.outWidth / (sample * 2) >= w && o.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		o.inJustDecodeBounds = false;
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, o);
	}

	private static boolean download(String uri, File f) {
		File tmp = new File(f.getPath() + ".tmp");
		HttpURLConnection c = null;
		try {
			File dir = f.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			c = (HttpURLConnection) new URL(uri).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			if (c.getResponseCode() >= 300) {
				return false;
			}
			InputStream in = c.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(f);
		} catch (Exception e) {
			tmp.delete();
			return false;
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	private File cacheFile(String uri) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return new File(diskCachePath, sb.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** ImageViews get the image, other views the background; without a bitmap the drawable resId is used. */
	@SuppressWarnings("deprecation")
	private void show(View view, Bitmap bmp, int resId) {
		if (bmp != null && view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bmp);
			return;
		}
		Drawable d = bmp != null ? new BitmapDrawable(context.getResources(), bmp)
				: resId != 0 ? context.getResources().getDrawable(resId) : null;
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(d);
		} else {
			view.setBackgroundDrawable(d);
		}
	}
}
