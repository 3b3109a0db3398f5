package com.galmeVex.DragNDrop;

import android.view.MotionEvent;

/**
 * An interface, not the platform adapter class of the same name, so every implementer must define
 * onFling itself.
 */
public interface SimpleOnGestureListener {

	/**
	 * 
	 * Notified of a fling event
	 * 
	 * @param event1
	 *            The first down motion event that started the fling.
	 * @param event2
	 *            The move motion event that triggered the current onFling.
	 * @param velocityX
	 *            The velocity of this fling measured in pixels per second along
	 *            the x axis.
	 * @param velocityY
	 *            The velocity of this fling measured in pixels per second along
	 *            the y axis.
	 */
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY);
}
