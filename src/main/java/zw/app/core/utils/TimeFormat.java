package zw.app.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormat {
	/**
	 * 获取系统时间的字符串表示。
	 * 
	 * @return 系统时间格式化yyyy-MM-dd HH:mm:ss
	 */
	public static String getSysDateFormat() {
		// Returns an empty string if formatting throws.
		String dt = "";
		try {
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dt = sdf.format(d);
		} catch (Exception e) {
		}

		return dt;
	}

	/**
	 * data is seconds since the epoch, multiplied by 1000 for milliseconds, shown on the 24-hour
	 * clock. "" gives ""; null or non-numeric input throws NumberFormatException.
	 */
	public static String getIntToString(String data) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = "";
		if (!"".equals(data)) {
			date = sdf.format(new Date(Long.parseLong(data) * 1000));
		}
		System.out.println(date);
		return date;
	}

}
