/*
 * Blocking form POST: post encodes params, writes them with a fixed length and turns every outcome
 * into a String, while readBody drains a stream as UTF-8 and is also used by UploadFile.
 */
package zw.app.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 同步网络请求, run from doInBackground only.
 */
public class HttpTools {

	/** 连接/读取超时 (ms) */
	private static final int TIMEOUT = 15000;

	/**
	 * POSTs params as a UTF-8 form body and returns the answer body. Never null:
	 * "TIMEOUTERROR" on a connect/read timeout, "OTHERERROR" on any other failure, "" when the
	 * answer is not 200 or empty.
	 */
	public static String post(String url, HashMap<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Null params send an empty body of length 0; pairs follow HashMap order, not
			// insertion order.
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
					// A null value still sends its key, as "key="; URLEncoder turns a space into
					// "+", so "a b" becomes "a+b".
					if (e.getValue() != null) {
						body.append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
				}
			}
			// The body is encoded before connecting so its byte count is known for
			// setFixedLengthStreamingMode, which must be called before getOutputStream.
			byte[] out = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(out.length);
			OutputStream os = conn.getOutputStream();
			os.write(out);
			os.close();
			// A non-200 answer gives "", the same as an empty 200 body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return readBody(conn.getInputStream());
		} catch (SocketTimeoutException e) {
			return "TIMEOUTERROR";
		} catch (Exception e) {
			return "OTHERERROR";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 读取返回内容 (UTF-8) */
	static String readBody(InputStream in) throws java.io.IOException {
		// The stream is closed in finally, even when a read fails.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
