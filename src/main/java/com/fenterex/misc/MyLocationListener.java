/*
 * A LocationListener that only writes log lines under the "info" tag, including latitude and
 * longitude for each fix, and holds no state.
 */
package com.fenterex.misc;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

public class MyLocationListener implements LocationListener {

	/**
	 * The Context argument is neither stored nor used.
	 */
	public MyLocationListener(Context context) {
		
	}

	// LocationListener

	public void onLocationChanged(Location location) {
		Log.i("info", "onLocationChanged() called");
		Log.i("info", location.getLatitude()+"");
		Log.i("info", location.getLongitude()+"");
	}

	public void onProviderDisabled(String provider) {
		Log.i("info", "onProviderDisabled() called");
	}

	public void onProviderEnabled(String provider) {
		Log.i("info", "onProviderEnabled() called");
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("info", "onStatusChanged() called");
	}

}
