package zw.app.core.utils.down;

/**
 * 下载器. The screens only hold an instance; their downloads go through xUtils HttpUtils.
 */
public class HttpDownloader {

	public HttpDownloader() {
	}
}
