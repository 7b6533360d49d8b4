/*
 * Orders ReadBook records by date in reverse, so the greater date sorts first.
 */
package zw.app.core.utils;

import java.util.Comparator;

import zw.app.core.db.bean.ReadBook;

public class DateComparator implements Comparator<ReadBook> {

	@Override
	public int compare(ReadBook lhs, ReadBook rhs) {
		return rhs.getDate().compareTo(lhs.getDate());
	}
}
