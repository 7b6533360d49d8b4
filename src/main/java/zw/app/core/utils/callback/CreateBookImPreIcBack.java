/*
 * Hooks for previewing the picture at p with its URL, or adding one.
 */
package zw.app.core.utils.callback;

public interface CreateBookImPreIcBack {
	public void preview(int p, String url);// 预览当前位置的图片

	public void addPic();// 打开图片添加
}
