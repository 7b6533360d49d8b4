/*
 * Contract for fragments: commitData saves screen data and reports success; refreshViews redraws
 * them.
 */
package zw.app.core.base;

public interface FragmentInterface {
	
	/**
	 * 提交Fragment界面数据
	 */
	boolean commitData();
	
	/**
	 * 刷新Fragment界面
	 */
	void refreshViews();

}
