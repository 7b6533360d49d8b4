/*
 * Delivers a list of ClassType results to the caller through setRes.
 */
package zw.app.core.utils.callback;

import java.util.List;

import zw.app.core.db.bean.ClassType;

public interface ClassTypeCallBack {
	/**
	 * 获取类型回调方法
	 */
	public void setRes(List<ClassType> al_res);
}
