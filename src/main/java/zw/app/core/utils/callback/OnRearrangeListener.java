package zw.app.core.utils.callback;

public interface OnRearrangeListener {
	/**
	 * Rearrange listener
	 * 
	 * @param oldIndex
	 *            old index
	 * @param newIndex
	 *            new index
	 */
	public void onRearrange(int oldIndex, int newIndex);
}
