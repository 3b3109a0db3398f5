package com.galmeVex.DragNDrop;

import android.view.View;
import android.widget.ListView;

/**
 * 
 * Drag listener interface
 * 
 */
public interface DragListener {

	/**
	 * 
	 * Called while dragging
	 * 
	 */
	void onDrag(int x, int y, ListView listView);

	/**
	 * Called when dragging is stopped
	 */
	void onStopDrag(View itemView);

	/**
	 * Called when dragging is started
	 */
	void onStartDrag(View itemView);

}
