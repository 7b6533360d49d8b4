package zw.app.core.utils.callback;

/**
 * Contract for a drag-sortable grid: move items and hide the one being dragged.
 */
public interface DragGridBaseAdapter {
	/**
	 * reorder items
	 * 
	 * @param oldPosition
	 * @param newPosition
	 */
	public void reorderItems(int oldPosition, int newPosition);

	/**
	 * Set the "Empty" item.Generally, upon dragging an item, 
	 * we set it to invisible by calling this method with the current dragged item.
	 * 
	 * @param hidePosition
	 */
	public void setHideItem(int hidePosition);

}
