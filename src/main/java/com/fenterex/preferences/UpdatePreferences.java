/*
 * Clears the session's company, odometer, position and dispatch preferences by overwriting each
 * with an empty string, or "0.0" for coordinates. Each key is committed separately.
 */
package com.fenterex.preferences;

import android.content.Context;

public class UpdatePreferences {

	private AppPreferences mPrefs;
	
	public UpdatePreferences(Object obj) {
		 mPrefs = AppPreferences.getAppPreferences((Context)obj);
	}
	
	public void blankPreferences(){
		mPrefs.putStringValue(AppPreferences.COMPANY_ID, "");
		mPrefs.putStringValue(AppPreferences.ODOMETER_READING_METER, "");
		// Coordinates are reset to "0.0" rather than "", so later numeric parsing still succeeds.
		mPrefs.putStringValue(AppPreferences.LATITUDE, "0.0");
		mPrefs.putStringValue(AppPreferences.LONGITUDE,"0.0");		
		mPrefs.putStringValue(AppPreferences.DISPATCH_ID, "");
		mPrefs.putStringValue(AppPreferences.DISPATCH_ACTUAL_ID, "");
		mPrefs.putStringValue(AppPreferences.DISPATCH_STATUS, "");
		mPrefs.putStringValue(AppPreferences.GEOFENCE_ID, "");
	}
}
