/*
 * A map view that tells a MapViewListener about taps, pans and zoom changes by comparing the
 * visible area with the one it last recorded. On finger lift, onTouchEvent checks whether the
 * top-left geo point is unchanged; if so, it reports a tap at the touched geo point. It also sets
 * the static motionFlag. dispatchDraw then compares the top-left corner and zoom level with the
 * stored values. If motionFlag is set, it reports a pan (same zoom) or a zoom (new level), stores
 * the new viewport and clears the flag at the end of every draw.
 */
package com.fenterex.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.fenterex.misc.MapViewListener;

public class InteractiveMapView extends MapView {

	/**
	 * -1 means no level recorded yet, so the first draw stores the real level instead of reporting
	 * a zoom.
	 */
	private int mOldZoomLevel = -1;
	private GeoPoint mOldCenter;
	private GeoPoint mOldTopLeft;
	private GeoPoint mOldBottomRight;
	private MapViewListener mMapViewListener;
	/**
	 * Static, so it is shared by every instance; set on finger lift and cleared at the end of each
	 * dispatchDraw, so pan and zoom callbacks only fire in the first draw after a lift.
	 */
	public static boolean motionFlag = false;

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
		
		if(ev.getAction()==MotionEvent.ACTION_UP){
			// Geo point at pixel (0,0); positions are compared as integer E6 values, so any change
			// of one millionth of a degree counts as movement.
			GeoPoint newTopLeft = getProjection().fromPixels(0, 0);
			if(mMapViewListener != null){
				
				// on click: the visible area has not moved
				if ((newTopLeft.getLatitudeE6() == mOldTopLeft.getLatitudeE6() && newTopLeft.getLongitudeE6() == mOldTopLeft.getLongitudeE6()))
					mMapViewListener.onClick(getProjection().fromPixels((int) ev.getX(), (int) ev.getY()));					
			}
			// Set after the tap test so that the next draw can report the pan or zoom this gesture
			// caused.
			motionFlag=true;
		}
		
		return super.onTouchEvent(ev);
	}

	
	@Override
	protected void dispatchDraw(Canvas canvas) {

		super.dispatchDraw(canvas);
		// Displayed Map co-ordinates
		GeoPoint newCenter = getMapCenter();
		GeoPoint newTopLeft = getProjection().fromPixels(0, 0);
		GeoPoint newBottomRight = getProjection().fromPixels(getWidth(), getHeight());
		int newZoomLevel = getZoomLevel();
		
		// The first draw seeds the stored viewport, so later comparisons have values to work with
		// and report nothing for that draw.
		if(mOldCenter == null) {
			mOldCenter = newCenter;
		}
		if(mOldTopLeft == null) {
			mOldTopLeft = newTopLeft;
		}
		if(mOldBottomRight == null) {
			mOldBottomRight = newBottomRight;
		}

		// on pan
		if(motionFlag && !(newTopLeft.getLatitudeE6() == mOldTopLeft.getLatitudeE6() && newTopLeft.getLongitudeE6() == mOldTopLeft.getLongitudeE6()))
		{
			// A zoom also moves the top-left corner; requiring the same zoom level leaves that
			// case to the zoom branch below.
			if(mOldZoomLevel == newZoomLevel) { 
				if(mMapViewListener != null) {
					mMapViewListener.onPan(mOldTopLeft, mOldCenter, mOldBottomRight, newTopLeft, newCenter, newBottomRight);
					// Stored values only advance when a listener is attached; without one they
					// stay at the first drawn viewport.
					mOldBottomRight = newBottomRight;
					mOldTopLeft = newTopLeft;
					mOldCenter = newCenter;
				}
			}
		}
		
		// on zoom
		if(mOldZoomLevel == -1)
			mOldZoomLevel = newZoomLevel;
		else if(motionFlag && mOldZoomLevel != newZoomLevel)
		{
			if(mMapViewListener != null) {
				// Example: zooming from 10 to 12 reports onZoom(..., 10, 12) and then stores 12 as
				// the old level.
				int mPreviosZoomLevel = mOldZoomLevel;
				mMapViewListener.onZoom(mOldTopLeft, mOldCenter, mOldBottomRight, newTopLeft, newCenter, newBottomRight, mPreviosZoomLevel, newZoomLevel);
				mOldZoomLevel = newZoomLevel;
				mOldBottomRight = newBottomRight;
				mOldTopLeft = newTopLeft;
				mOldCenter = newCenter;				
			}
		}
		// Cleared whether or not a callback fired, so later redraws without a new finger lift
		// report nothing.
		motionFlag = false;
	}
}
