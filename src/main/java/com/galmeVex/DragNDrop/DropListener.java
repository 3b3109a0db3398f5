package com.galmeVex.DragNDrop;

/**
 * 
 * Drop listener interface
 * 
 */
public interface DropListener {

	/**
	 * 
	 * Called when a view is dropped
	 * 
	 * @param from
	 *            the index from which the view was dragged
	 * @param to
	 *            the index at which the view was dropped
	 */

	void onDrop(int from, int to);
}
