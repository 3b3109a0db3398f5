/*
 * Extends the Google Maps MapView to report clicks, pans and zooms to a MapViewListener.
 * onTouchEvent treats a finger lift as a click when the top-left corner has not moved from its
 * recorded position, and it sets the static motionFlag. The next dispatchDraw compares the current
 * viewport and zoom with the stored old ones, fires onPan or onZoom, and then clears motionFlag.
 * The old corners, center and zoom are first recorded during the first draw.
 */
package com.fenterex.misc;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * Custom map view derived from com.google.android.maps.MapView; with Overridden
 * methods to listen Map events
 * 
 */
public class InteractiveMapView extends MapView {
	private MapViewListener mMapViewListener;
	/**
	 * -1 marks "not yet recorded". The first dispatchDraw stores the current zoom level without
	 * firing onZoom.
	 */
	private int mOldZoomLevel = -1;
	/**
	 * Static, so one flag is shared by every instance. It is set on ACTION_UP and cleared at the
	 * end of each dispatchDraw, so only the draw after a lift can report pan or zoom.
	 */
	public static boolean motionFlag = false;
	private GeoPoint mOldCenter, mOldTopLeft, mOldBottomRight;

	public InteractiveMapView(Context context, String apiKey) {
		super(context, apiKey);
	}

	public InteractiveMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InteractiveMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapViewListener getMapViewListener() {
		return mMapViewListener;
	}

	public void setMapViewListener(MapViewListener value) {
		mMapViewListener = value;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint currentTopLeftPoint = this.getProjection().fromPixels(0, 0);
			// Corners are compared as exact E6 integers, so even a one-microdegree shift of the
			// top-left counts as a drag and suppresses the click.
			if (mMapViewListener != null && currentTopLeftPoint.getLatitudeE6() == mOldTopLeft.getLatitudeE6()
					&& currentTopLeftPoint.getLongitudeE6() == mOldTopLeft.getLongitudeE6()) {
				mMapViewListener.onClick(this.getProjection().fromPixels((int) ev.getX(), (int) ev.getY()));
			}
			motionFlag = true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		try {

			GeoPoint currentCenter = this.getMapCenter();
			GeoPoint currentTopLeftPoint = this.getProjection().fromPixels(0, 0);
			GeoPoint currentBottomRightPoint = this.getProjection().fromPixels(this.getWidth(), this.getHeight());
			int currentZoomLevel = this.getZoomLevel();

			if (mOldCenter == null) {
				mOldCenter = currentCenter;
			}
			if (mOldTopLeft == null) {
				mOldTopLeft = currentTopLeftPoint;
			}
			if (mOldBottomRight == null) {
				mOldBottomRight = currentBottomRightPoint;
			}

			// A pan needs a recent lift, a moved top-left corner and an unchanged zoom level. A
			// zoom change is handled by the branch below instead.
			if (motionFlag && !(currentTopLeftPoint.getLatitudeE6() == mOldTopLeft.getLatitudeE6() && currentTopLeftPoint.getLongitudeE6() == mOldTopLeft.getLongitudeE6())) {
				if (mOldZoomLevel == currentZoomLevel) {
					if (mMapViewListener != null) {
						mMapViewListener.onPan(mOldTopLeft, mOldCenter, mOldBottomRight, currentTopLeftPoint, currentCenter, currentBottomRightPoint);
						// The baseline advances only when a listener is set. Without one, later
						// comparisons keep using the first recorded viewport.
						mOldBottomRight = currentBottomRightPoint;
						mOldTopLeft = currentTopLeftPoint;
						mOldCenter = currentCenter;
					}
				}
			}
			if (mOldZoomLevel == -1) {
				mOldZoomLevel = currentZoomLevel;
			} else if (motionFlag && mOldZoomLevel != currentZoomLevel) {
				
				if (mMapViewListener != null) {
					int oldZoomLevel = mOldZoomLevel;
					mMapViewListener.onZoom(mOldTopLeft, mOldCenter, mOldBottomRight, currentTopLeftPoint, currentCenter, currentBottomRightPoint, oldZoomLevel, currentZoomLevel);
					mOldZoomLevel = currentZoomLevel;
					mOldBottomRight = currentBottomRightPoint;
					mOldTopLeft = currentTopLeftPoint;
					mOldCenter = currentCenter;
				}
			}
			// Cleared after every draw, whether or not an event fired, so later redraws without a
			// new touch report nothing.
			motionFlag = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
