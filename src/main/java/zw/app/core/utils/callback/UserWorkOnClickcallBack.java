/*
 * Five hooks each receive the ReadBook concerned: clicks, long clicks, upload and download status,
 * and deletion.
 */
package zw.app.core.utils.callback;

import zw.app.core.db.bean.ReadBook;

public interface UserWorkOnClickcallBack {

	public void setOnClick(ReadBook readbook);

	public void setOnLongClick(ReadBook readbook);

	public void setUploadStatus(ReadBook readbook);

	public void setDownStatus(ReadBook readbook);

	public void delBook(ReadBook readbook);
}
