/*
 * Reacts to location-provider changes for a device with a stored company id. When GPS is back on
 * it sets the stored log event to GPS_ON, unless the stored event is LOGIN. When GPS is off it
 * sets the event to GPS_OFF and inserts a vehicle log row from the last stored latitude, longitude
 * and bearing. gpsEnabled asks the system LocationManager whether the "gps" provider is enabled.
 */
package com.fenterex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.fenterex.driver.CommonDriverFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.preferences.EventIdMapping;

public class BootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        AppPreferences mPrefs = AppPreferences.getAppPreferences(context);
        // String.matches treats the action as a regular expression, so each dot in the pattern
        // matches any character.
        if(intent.getAction().matches("android.location.PROVIDERS_CHANGED"))
		{
            // An empty company id skips both branches, so nothing is stored or logged.
            if(!mPrefs.getStringValue("company_id", "").equalsIgnoreCase(""))
			{
                if(gpsEnabled(context))
				{
                    // A stored log_event of LOGIN is kept when GPS comes back on; any other
                    // value is replaced by the GPS_ON event.
                    if(!mPrefs.getStringValue("log_event", "").equalsIgnoreCase(EventIdMapping.LOGIN))
						mPrefs.putStringValue("log_event", EventIdMapping.getEventId("GPS_ON"));
                }
                else
				{
                    mPrefs.putStringValue("log_event", EventIdMapping.getEventId("GPS_OFF"));
                    // Speed is passed as 0; stored coordinates and bearing are parsed from text,
                    // so a stored value that is not numeric throws NumberFormatException here.
                    new CommonDriverFunction(context).insertTblVehicleLog(Double.parseDouble(mPrefs.getStringValue("latitude", "0.0")), Double.parseDouble(mPrefs.getStringValue("longitude", "0.0")), 0.0F, Float.parseFloat(mPrefs.getStringValue("bearing", "0")), mPrefs.getStringValue("dispatch_status", ""),"");
                }
            }
        }
    }

    private boolean gpsEnabled(Context context) {
	    	LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	        // "gps" is the value of LocationManager.GPS_PROVIDER.
	        boolean gpsEnabled = locationManager.isProviderEnabled("gps");
	        return gpsEnabled;
	 }

}
