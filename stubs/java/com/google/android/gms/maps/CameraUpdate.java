// Stand-in for Google Maps Android API v2's com.google.android.gms.maps.CameraUpdate (a camera move GoogleMap applies).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	/** new target, or null to keep the current one */
	final LatLng target;
	/** new zoom, or NaN to keep the current one */
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
