/*
 * Builds a multipart body as an in-memory head (text parts and file header), the file streamed
 * from disk, then a closing boundary, so the full length is known before sending; the answer is
 * read with HttpTools.readBody.
 */
package zw.app.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 同步上传文件 (multipart/form-data), run from doInBackground only.
 */
public class UploadFile {

	private static final int TIMEOUT = 30000;
	private static final String CRLF = "\r\n";

	/**
	 * POSTs the file as part "Filedata" and params as text parts. actionUrl may end with
	 * "?data=" + raw JSON; that value is percent-encoded here. Returns the answer body, or ""
	 * on any failure or a non-200 answer.
	 */
	public static String uploadFile(String actionUrl, String filePath, HashMap<String, String> params) {
		HttpURLConnection conn = null;
		try {
			File file = new File(filePath);
			// A missing path or a directory returns "" without opening a connection.
			if (!file.isFile()) {
				return "";
			}
			String boundary = "----aibaoshuo" + System.currentTimeMillis();

			// 文本参数
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append(CRLF);
					sb.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"").append(CRLF);
					sb.append("Content-Type: text/plain; charset=UTF-8").append(CRLF).append(CRLF);
					// A null value is sent as an empty part.
					sb.append(e.getValue() == null ? "" : e.getValue()).append(CRLF);
					head.write(sb.toString().getBytes("UTF-8"));
				}
			}
			// 文件头
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(boundary).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"Filedata\"; filename=\"").append(file.getName()).append("\"").append(CRLF);
			sb.append("Content-Type: application/octet-stream").append(CRLF).append(CRLF);
			head.write(sb.toString().getBytes("UTF-8"));
			byte[] headBytes = head.toByteArray();
			// The leading CRLF ends the file part's data before the closing boundary.
			byte[] endBytes = (CRLF + "--" + boundary + "--" + CRLF).getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(encodeData(actionUrl)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Total is head plus file plus end; with a 26-character boundary the end is 34 bytes,
			// so a 200-byte head and a 1000-byte file give 1234. The file must not change size
			// while it is sent.
			conn.setFixedLengthStreamingMode(headBytes.length + file.length() + endBytes.length);

			OutputStream os = conn.getOutputStream();
			os.write(headBytes);
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
			os.write(endBytes);
			os.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return HttpTools.readBody(conn.getInputStream());
		} catch (Exception e) {
			// Timeouts also land here as "", unlike HttpTools, which reports them apart.
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** "?data=" 后面的值做 URL 编码 (UTF-8) */
	private static String encodeData(String url) throws java.io.UnsupportedEncodingException {
		// Only the first "?data=" counts and everything after it is encoded, so ?data={"a":1}
		// becomes ?data=%7B%22a%22%3A1%7D.
		int i = url.indexOf("?data=");
		if (i < 0) {
			// Without the marker the URL is used unchanged.
			return url;
		}
		i += "?data=".length();
		return url.substring(0, i) + URLEncoder.encode(url.substring(i), "UTF-8");
	}
}
