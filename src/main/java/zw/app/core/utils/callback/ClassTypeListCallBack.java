/*
 * Delivers a type play URL together with its ReadBook list.
 */
package zw.app.core.utils.callback;

import java.util.List;

import zw.app.core.db.bean.ReadBook;

public interface ClassTypeListCallBack {
	/**
	 * 获取类型创建列表
	 */
	public void setRes(String typeplayurl, List<ReadBook> lrb);
}
