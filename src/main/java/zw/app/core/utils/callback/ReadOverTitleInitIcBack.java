/*
 * Five no-argument read-state actions, so implementers must track which book they apply to.
 */
package zw.app.core.utils.callback;

public interface ReadOverTitleInitIcBack {

	/**
	 * 删除已读
	 */
	public void delRead();

	/**
	 * 标记当前读完
	 */
	public void currRead();

	/**
	 * 标记所有已读
	 */
	public void allRead();

	/**
	 * 完成
	 */
	public void setFinish();
	
	/**
	 * 取消
	 */
	public void cenOver();
}
