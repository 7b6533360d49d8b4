/*
 * Working replacement of xUtils 2's HttpHandler for this project: one request over HttpURLConnection, run on a
 * small background pool. onStart, onLoading, onSuccess and onFailure are posted to the main thread, so none of
 * them runs before send()/download() has returned; after cancel() none is delivered any more.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Each request is tried once: a timeout or I/O error goes straight to onFailure with code 0,
 * whereas xUtils 2 retries a failed request through its retry handler before it reports failure. A
 * status of 300 or above fails with that status; redirects are left to HttpURLConnection, which
 * follows them only within the same protocol. A download that fails after its file was opened
 * deletes the partial file, where xUtils 2 can keep it to resume into.
 */
public class HttpHandler<T> implements Runnable {

	private static final Executor POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});
	private static final int START = 0, LOADING = 1, SUCCESS = 2, FAILURE = 3;

	private final String method;
	private final String url;
	private final RequestParams params;
	private final File target;
	private final RequestCallBack<T> callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	/** Starts the request: target null answers the body text, otherwise the body is written to target. */
	public HttpHandler(String method, String url, RequestParams params, File target, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.callBack = callBack;
		post(START, 0, 0, false, null);
		POOL.execute(this);
	}

	/** Stops the transfer; no callback follows. */
	public void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	public void run() {
		if (cancelled) {
			return;
		}
		HttpURLConnection c = null;
		boolean writing = false;
		try {
			c = (HttpURLConnection) new URL(params == null ? url : params.appendQuery(url)).openConnection();
			connection = c;
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			c.setRequestMethod(method);
			if ("POST".equals(method)) {
				writeBody(c);
			}
			int status = c.getResponseCode();
			if (status >= 300) {
				String reason = c.getResponseMessage();
				throw new HttpException(status, reason != null ? reason : "HTTP " + status);
			}
			long total = c.getContentLength();
			InputStream in = c.getInputStream();
			Object result;
			try {
				if (target != null) {
					File dir = target.getParentFile();
					if (dir != null) {
						dir.mkdirs();
					}
					OutputStream out = new FileOutputStream(target);
					writing = true;
					try {
						copy(in, out, total, 0, false);
					} finally {
						out.close();
					}
					result = target;
				} else {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					copy(in, out, total, 0, false);
					result = decode(out.toByteArray(), c.getContentType());
				}
			} finally {
				in.close();
			}
			post(SUCCESS, 0, 0, false, result);
		} catch (HttpException e) {
			post(FAILURE, 0, 0, false, e);
		} catch (Exception e) {
			if (writing) {
				target.delete();
			}
			post(FAILURE, 0, 0, false, new HttpException(0, e.getMessage() != null ? e.getMessage() : e.toString()));
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	/** An empty form body, or multipart/form-data with one part per file. */
	private void writeBody(HttpURLConnection c) throws IOException {
		c.setDoOutput(true);
		if (params == null || params.files.isEmpty()) {
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.setFixedLengthStreamingMode(0);
			c.getOutputStream().close();
			return;
		}
		String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
		byte[][] heads = new byte[params.files.size()][];
		byte[] crlf = "\r\n".getBytes("UTF-8");
		byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
		long total = tail.length;
		for (int i = 0; i < heads.length; i++) {
			File f = (File) params.files.get(i)[1];
			heads[i] = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params.files.get(i)[0]
					+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8");
			total += heads[i].length + f.length() + crlf.length;
		}
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.setFixedLengthStreamingMode((int) total);
		OutputStream out = c.getOutputStream();
		long done = 0;
		for (int i = 0; i < heads.length; i++) {
			out.write(heads[i]);
			InputStream in = new FileInputStream((File) params.files.get(i)[1]);
			try {
				done = copy(in, out, total, done + heads[i].length, true);
			} finally {
				in.close();
			}
			out.write(crlf);
			done += crlf.length;
		}
		out.write(tail);
		out.close();
		post(LOADING, total, total, true, null);
	}

	/** Copies in to out, reporting progress about every 1% (at least every 64 KB) of total. */
	private long copy(InputStream in, OutputStream out, long total, long done, boolean uploading) throws IOException {
		byte[] buf = new byte[8192];
		long step = Math.max(total / 100, 65536), reported = done;
		int n;
		while ((n = in.read(buf)) != -1) {
			if (cancelled) {
				throw new IOException("cancelled");
			}
			out.write(buf, 0, n);
			done += n;
			if (done - reported >= step) {
				reported = done;
				post(LOADING, total, done, uploading, null);
			}
		}
		if (!uploading) {
			post(LOADING, total < 0 ? done : total, done, false, null);
		}
		return done;
	}

	private static String decode(byte[] body, String contentType) throws UnsupportedEncodingException {
		String charset = "UTF-8";
		int i = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
		if (i >= 0) {
			charset = contentType.substring(i + 8).split(";")[0].replace("\"", "").trim();
		}
		try {
			return new String(body, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(body, "UTF-8");
		}
	}

	private void post(final int kind, final long total, final long current, final boolean uploading,
			final Object value) {
		main.post(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				if (cancelled) {
					return;
				}
				switch (kind) {
				case START:
					callBack.onStart();
					break;
				case LOADING:
					callBack.onLoading(total, current, uploading);
					break;
				case SUCCESS:
					callBack.onSuccess(new ResponseInfo<T>((T) value));
					break;
				default:
					HttpException e = (HttpException) value;
					callBack.onFailure(e, e.getMessage());
				}
			}
		});
	}
}
