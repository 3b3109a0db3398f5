/*
 * Converts between distances stored in metres and the user's profile distance unit, which is
 * kilometres or miles. getProfileBasedDistance reads the unit from the profile view in the
 * database and formats a metre value in that unit. getOdometerDistanceInMeter goes the other way:
 * it turns a reading in the profile unit into metres and saves it in app preferences.
 */
package com.fenterex.driverlog;

import android.content.Context;
import android.util.Log;

import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.profileSettings.CommonSettings;

import java.text.DecimalFormat;

public class OdometerFunctions {
	
	private AppPreferences mPrefs;

	private Object context;

	public OdometerFunctions(Object context)
	{
		// context must be an Android Context, because the cast below throws ClassCastException
		// otherwise.
		this.context=context;
		mPrefs = AppPreferences.getAppPreferences((Context) this.context); 
	}
	
	

	public String getProfileBasedDistance(String user_id,String actualDistance)
	{
		String profileDistance="";
		// Null or empty input returns "" without querying the database, while a non-numeric value
		// makes parseDouble throw.
		if(actualDistance!=null && !actualDistance.equalsIgnoreCase(""))
		{
			DecimalFormat df=new DecimalFormat("#0.00");
			double calDistance = Double.parseDouble(actualDistance);
	    	String getDefaultUom = "";
	    	// quotes in the user id are doubled so they cannot end the SQL literal
	    	String safeUserId = user_id == null ? null : user_id.replace("'", "''");
	    	String sql="SELECT PROFILE_VALUE  FROM VW_USER_PROFILE WHERE USER_ID ='"+ safeUserId +"'  AND PROFILE_NAME='"+"DISTANCE"+"'";
	    	Log.i("info", "profile sql :"+sql);
	    	getDefaultUom =new DataBaseCommonFunction().getSingleValue(sql, (Context)this.context);
			// Any unit other than KM or MILE leaves the result "". For example, "1500" gives
			// "1.50" in KM and "0.93" in MILE.
			if(getDefaultUom.equalsIgnoreCase("KM"))
			{
				profileDistance=df.format(calDistance*0.001);
			}
			else if(getDefaultUom.equalsIgnoreCase("MILE"))
			{
				profileDistance=df.format(calDistance*0.000621371192);
			}
		}
		else
		{
			profileDistance="";
		}
		return profileDistance;
	}

	public void getOdometerDistanceInMeter(String odoProfile)
	{
		double odoProfileReading = Double.parseDouble(odoProfile);
		
		String getDistanceUom = new CommonSettings(this.context).getProfileSign("DISTANCE",mPrefs.getStringValue("user_id", ""));
		double odoReadingInMeter=0.0;
		// For example, "12.5" with KM stores "12500.0" and "10" with MILE stores "16093.44"; any
		// other unit stores "0.0".
		if(getDistanceUom.equalsIgnoreCase("KM"))
		{
			odoReadingInMeter=(odoProfileReading*1000);
		}
		else if(getDistanceUom.equalsIgnoreCase("MILE"))
		{
			odoReadingInMeter=(odoProfileReading*1609.344);
		}
		mPrefs.putStringValue("odometer_reading_meter", ""+odoReadingInMeter);
		
		CommonDao.appendLog(mPrefs.getStringValue("odometer_reading_meter", ""));
	}
}
