/*
 * Reports a click on a ReadBook along with an accompanying string.
 */
package zw.app.core.utils.callback;

import zw.app.core.db.bean.ReadBook;

public interface IndexGridOnClickcallBack {
	public void setOnClick(ReadBook rb, String substring);
}
