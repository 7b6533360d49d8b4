package zw.app.core.utils.callback;

/**
 * Generic two-string callback; DialogUtils sends type "cen" with empty data when its cancel image
 * is tapped.
 */
public interface Public_Callback {
	/**
	 * 象征性回调类型
	 * 
	 * @param type
	 * @param data
	 */
	public void callback(String type, String data);
}
