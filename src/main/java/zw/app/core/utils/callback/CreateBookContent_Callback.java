/*
 * Passes a single content string back to the implementer.
 */
package zw.app.core.utils.callback;

public interface CreateBookContent_Callback {
	/**
	 * 返回正文
	 * 
	 * @param content
	 */
	public void callback(String content);
}
