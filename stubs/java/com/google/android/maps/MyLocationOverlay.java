// Stand-in for Google Maps Android API v1's com.google.android.maps.MyLocationOverlay: has no fix of its own, so draws nothing.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;

public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	@Override
	public synchronized boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}
}
