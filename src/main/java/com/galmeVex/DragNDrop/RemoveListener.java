package com.galmeVex.DragNDrop;

/**
 * Remove listener interface
 * 
 */
public interface RemoveListener {

	/**
	 * Called when item need to be removed
	 * 
	 * @param which
	 *            index of item to be removed
	 */
	public void onRemove(int which);
}
