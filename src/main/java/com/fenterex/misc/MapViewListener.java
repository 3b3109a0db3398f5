/*
 * Callbacks from InteractiveMapView. Pan and zoom receive the viewport's corners and center before
 * and after the change, and onClick receives the tapped map point.
 */
package com.fenterex.misc;

import com.google.android.maps.GeoPoint;

public interface MapViewListener {

	public void onZoom(GeoPoint oldTopLeft, GeoPoint oldCenter, GeoPoint oldBottomRight, GeoPoint currentTopLeft, GeoPoint currentCenter, GeoPoint currentBottomRight,int oldZoomLevel,int currentZoomLevel);
	
	public void onPan(GeoPoint oldTopLeft, GeoPoint oldCenter, GeoPoint oldBottomRight, GeoPoint currentTopLeft, GeoPoint currentCenter, GeoPoint currentBottomRight);
	
	public void onClick(GeoPoint currentClickedPoint);
}
