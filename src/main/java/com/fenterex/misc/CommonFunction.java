/*
 * Gathers helpers used across the app: ellipsoidal distance, flattening of SOAP results, network
 * and GPS checks, unit and time-zone conversions, name and date formatting, image-to-Base64
 * encoding, and SQLite writes through DataBaseHelper for geofences, users, time-zone profiles and
 * vehicles. Each database method opens its own DataBaseHelper, runs string-built SQL or a
 * ContentValues insert, and closes the helper in finally. When an exception is caught, the flag or
 * id it returns keeps its default. getDriverLog is the largest path: it turns one day's driver log
 * rows into chart XML, sums the time spent in each duty status into the shared total fields, and
 * hands those totals to the context through DriverLogStateTimeInterface. Instance methods that
 * read context or mPrefs need the Context constructor.
 */
package com.fenterex.misc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.activity.MainActivity;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driver.CommonDriverFunction;
import com.fenterex.driverlog.DriverLogCommonFunction;
import com.fenterex.driverlog.DriverLogStateTimeInterface;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.LocalService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class CommonFunction {
	Context context;
	final String LOG = "CommonFunction";
	private AppPreferences mPrefs = null;
	static final String DATEFORMAT = "MM/dd/yyyy hh:mm:ss a";
	/**
	 * Running totals for sleeper, off-duty, on-duty and driving time, kept as "HH:MM" strings.
	 * getDriverLog resets all four to "00:00" at its start, adds each row's span through
	 * DriverLogCommonFunction.modifyTime, and then both reports them and writes them into the
	 * chart XML, so the values are only meaningful after that call.
	 */
	private String sbTotalTime = "00:00";
	private String offDutyTotalTime = "00:00";
	private String onDutyTotalTime = "00:00";
	private String drivingTotalTime = "00:00";
	/**
	 * Leaves context and mPrefs null. Only methods that take their own Context or use neither
	 * field work on such an instance, e.g. getTimeZoneId, nameFormat, getSoapNodes or the weight
	 * conversions.
	 */
	public CommonFunction() {
		
	}
	
	/**
	 * Constructor that loads the app preferences for the given context
	 * @param c context of the caller
	 */
	public CommonFunction(Context c){
		context=c;
		// Every later mPrefs read in instance methods (logOutFromApp, driverLogSql,
		// getFormattedDateTime) depends on this lookup.
		mPrefs = AppPreferences.getAppPreferences(context);
	}
	
	  
	 /**
	  * Solves the inverse geodesic problem iteratively on an ellipsoid with axes a and b and
	  * flattening f, and returns the distance in the same unit as a and b. Example: two points on
	  * the equator one degree of longitude apart give U1 = U2 = 0, sinAlpha = 1 and cosSqAlpha =
	  * 0. lambda converges to L/(1-f), uSq = 0 gives A = 1 and B = 0, so dist = b·L/(1-f) = a·L ≈
	  * 111319.5. Coincident points, failure to converge, and any caught exception all return 0.
	  */
	 public static Double getDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude)
	    {
	    	double dist = 0;
	    	
	    	double a = 6378137, b = 6356752.314245, f = 1 / 298.257223563;
    	    double L = Math.toRadians(endLongitude - startLongitude);
    	    // U1 and U2 are reduced latitudes: the geodetic latitude is scaled by (1-f) inside the
    	    // tangent so the ellipsoid can be handled like an auxiliary sphere.
    	    double U1 = Math.atan((1 - f)*Math.tan(Math.toRadians(startLatitude)));
    	    double U2 = Math.atan((1 - f)*Math.tan(Math.toRadians(endLatitude)));
    	    double sinU1 = Math.sin(U1);
    	    double cosU1 = Math.cos(U1);
    	    double sinU2 = Math.sin(U2);
    	    double cosU2 = Math.cos(U2);
    	    try {
    	        double lambda = L;
    	        double lambdaP = 0;
    	        // Caps the refinement of lambda. Pairs of points that are nearly antipodal may
    	        // never settle within 1e-12, and then the count runs out.
    	        int iterationLimit = 100;
    	        double sinSigma = 0;
    	        double cosSigma = 0;
    	        double sigma = 0;
    	        double sinAlpha = 0;
    	        double cosSqAlpha = 0;
    	        double cos2SigmaM = 0;
    	        double sinLambda = 0;
    	        double cosLambda = 0;
    	        do
    	        {
    	            sinLambda = Math.sin(lambda);
    	            cosLambda = Math.cos(lambda);
    	            sinSigma = Math.sqrt((cosU2 * sinLambda) * (cosU2 * sinLambda) + (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda) * (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda));
    	                          
	           // A zero sinSigma would make the division for sinAlpha below undefined. It only
	           // happens when both points map to the same place, so the distance is 0.
	           if (sinSigma == 0)
                {
                    return 0.0;  // co-incident points
                }
    	           cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
    	           sigma = Math.atan2(sinSigma, cosSigma);
    	           sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
    	           cosSqAlpha = 1 - sinAlpha * sinAlpha;
    	           cos2SigmaM = cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha;
    	           // When both points lie on the equator, sinU1·sinU2 and cosSqAlpha are both 0,
    	           // so the quotient is 0/0 = NaN. Setting the term to 0 keeps the series finite.
    	           if (Double.isNaN(cos2SigmaM))
    	           {
    	                cos2SigmaM = 0;  // equatorial line: cosSqAlpha=0
    	           }
    	           double C = f / 16 * cosSqAlpha * (4 + (4 - 3 * cosSqAlpha) * f);
    	           lambdaP = lambda;
    	           // Each pass recomputes the longitude difference on the auxiliary sphere from
    	           // the previous estimate. The loop ends when two successive values differ by at
    	           // most 1e-12 radians, or after 100 passes.
    	           lambda = L + (1 - C) * f * sinAlpha * (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
    	        } while (Math.abs(lambda - lambdaP) > 1e-12 && --iterationLimit > 0);
                    
	        // The pre-decrement in the loop condition brings the counter to exactly 0 only when
	        // all 100 passes ran without converging. That case is reported as 0 rather than as a
	        // distance that has not settled.
	        if (iterationLimit == 0)
                {
                    return 0.0;
                }
                // uSq, A and B are the series terms that convert the arc length sigma on the
                // auxiliary sphere into a length on the ellipsoid. deltaSigma is the correction
                // subtracted before scaling by b.
                double uSq = (a * a - b * b) * cosSqAlpha / (b * b);
                double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
                double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
                double deltaSigma = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM) -	
                		B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
                dist = b * A * (sigma - deltaSigma);
    	        
    	    } catch (Exception e) {
    	    	e.printStackTrace();
    	    }
	        return dist;
	    }
    
    
    /**
     * Turns one level of a SOAP response into a map keyed by property name. Child SoapObjects are
     * collected in a List<SoapObject> under their name, so repeated elements such as several
     * records end up together in one list. Simple values are stored as their raw value, and a
     * later value with the same name replaces the earlier one. If an exception is caught partway,
     * the entries gathered so far are returned.
     */
    public HashMap<String, Object> getSoapNodes(SoapObject soap){
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	
    	List<SoapObject> containList = null;
    	
    	try {
    		
    		for(int i=0;i< soap.getPropertyCount();i++){
    	    	PropertyInfo pi = new PropertyInfo();
    	    	soap.getPropertyInfo(i, pi);
    	    	
    	    	// Looking up the existing list lets a repeated name append to it rather than start
    	    	// over. A fresh list is made only the first time a name is seen.
    	    	if(map.containsKey(pi.getName())){
    	    		try {
    	    			containList = (List<SoapObject>) map.get(pi.getName());
    	    			
    	    		} catch (Exception e) {
    	    			Log.i("Info","Error in get Soap Notes :: " +e.getMessage());
    	    		}
    	    	}else{
    	    		 containList = new ArrayList<SoapObject>();
    	    	}
    	    	
    	    	if(soap.getProperty(i) instanceof SoapObject){
    	    		containList.add((SoapObject) soap.getProperty(i));
    	    		map.put(pi.getName(), containList);
    	    	}else{
    	    		map.put(pi.getName(), pi.getValue());
    	    	}
    		}
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	
		return map;
    }
    
    
    
  
  	/**
  	 * The parameter is typed Object but is cast to Context, so passing anything else throws
  	 * ClassCastException. The result is true whenever the system reports an active network info
  	 * object, without checking whether that network is connected.
  	 */
  	public static boolean isNetworkAvailable(Object context) 
  	{
  				ConnectivityManager con_manager = (ConnectivityManager)((Context) context).getSystemService(Context.CONNECTIVITY_SERVICE);
  		        NetworkInfo net_info = con_manager.getActiveNetworkInfo();
  		 
  		        return net_info != null;
  	}
	  
	/**
	 * Builds the dialog with a fixed message but does not show it, so the caller must call show()
	 * and later dismiss it. context must be a UI context, because the dialog is attached to it.
	 */
	public ProgressDialog showProgressDialog(){
		  
		ProgressDialog progress_dialog = new ProgressDialog(context);
		progress_dialog.setMessage("Loading please wait..");
		  
		  return progress_dialog;
	}
	

	/**
	 * Update the local geofence and its mapping with the server DB ids
	 * @param geoFenceDbId server id of the geofence
	 * @param localGeoFenceId local id of the geofence
	 * @param geoMappingDbId server id of the mapping
	 * @param localGeoMappingId local id of the mapping
	 * @return result of the last update
	 */
	public boolean updateGeoFenceAndMappingTable(String geoFenceDbId, String localGeoFenceId,String geoMappingDbId,String localGeoMappingId)
	{
		DataBaseHelper dbHelper = null;
		boolean flag = false;
		try
		{
			dbHelper = new DataBaseHelper(context);
			long dateTime = DateTimeConverterFunction.getDefaultSecond();
			// sqlEscapeString wraps each id in single quotes and doubles any quotes inside it, so
			// the ids are compared as SQL string literals.
			String sql = "UPDATE TBL_GEOFENCES SET DB_ID = "+DatabaseUtils.sqlEscapeString(geoFenceDbId)+", LAST_UPDATED_ON = '" +dateTime+"' where GEOFENCE_ID = "+DatabaseUtils.sqlEscapeString(localGeoFenceId);
			
			flag = dbHelper.execSQL(sql);
			sql = "UPDATE TBL_GEOFENCE_MAPPINGS set DB_ID = "+DatabaseUtils.sqlEscapeString(geoMappingDbId)+", LAST_UPDATED_ON = '" +dateTime+"' where ASSOCIATION_ID = "+DatabaseUtils.sqlEscapeString(localGeoMappingId);
			
			flag = dbHelper.execSQL(sql);
			dbHelper.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(dbHelper!=null)
				dbHelper.close();
		}
		return	flag;
		
	}
	
	/**
	 * Function to update the geofence cordinate with its dbID
	 * @param geoCordinateDbId
	 * @param localCordinateId
	 * @return
	 */
	public boolean updateGeoCordinateTable(String geoCordinateDbId, String localCordinateId)
	{
		DataBaseHelper dbHelper = null;
		boolean flag = false;
		try
		{
			dbHelper = new DataBaseHelper(context);
			long dateTime = DateTimeConverterFunction.getDefaultSecond();
			String sql = "update TBL_GEOFENCE_CORDINATES set DB_ID = "+DatabaseUtils.sqlEscapeString(geoCordinateDbId)+", LAST_UPDATED_ON = '" +dateTime+"'" +
					" where GEOFENCE_CORDINATE_ID = "+DatabaseUtils.sqlEscapeString(localCordinateId);
			
			flag = dbHelper.execSQL(sql);
			dbHelper.close();			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(dbHelper!=null)
				dbHelper.close();
		}
		return	flag;		
	}
	
	
	/**
	 * delete the record from table TBL_USERS, TBL_ADDRESSES, TBL_USER_PROFILE_VALUES and the linked geofence data
	 * @param local_admin_id
	 * @param local_address_id
	 * @return
	 */
	public boolean deleteExistingRecord(String local_admin_id, String local_address_id)
	{
		DataBaseHelper dbHelper = null;
		boolean flag = false;
		Cursor cursor = null;
		try
		{
			dbHelper = new DataBaseHelper(context);
			
			String sql  = "delete from TBL_USERS where USER_ID = "+local_admin_id;
			flag = dbHelper.execSQL(sql);
			Log.i("info", "After delete from TBL_USERS "+flag);
			
			sql  = "delete from TBL_ADDRESSES where ADDRESS_ID = "+local_address_id;
			flag = dbHelper.execSQL(sql);
			Log.i("info", "After delete from TBL_ADDRESSES "+flag);
			
			
			sql  = "delete from TBL_USER_PROFILE_VALUES where SOURCE_ID = "+local_admin_id;
			flag = dbHelper.execSQL(sql);
			Log.i("info", "After delete from TBL_USER_PROFILE_VALUES "+flag);
			
			
			// Geofences are linked to the address through TBL_GEOFENCE_MAPPINGS.SOURCE_ID. The
			// mapping must be read before the deletes, because it supplies the ASSOCIATION_ID and
			// GEOFENCE_ID used next.
			sql = "select ASSOCIATION_ID, GEOFENCE_ID from  TBL_GEOFENCE_MAPPINGS where SOURCE_ID = "+local_address_id;
			
			cursor = dbHelper.getCursor(sql);
			
			// Only the first mapping row is processed, so one geofence, its mapping and its
			// coordinates are removed per call. If there is no row, the geofence deletes are
			// skipped.
			if(cursor.moveToFirst())
			{
				String association_id = cursor.getString(cursor.getColumnIndex("ASSOCIATION_ID"));
				String geofence_id = cursor.getString(cursor.getColumnIndex("GEOFENCE_ID"));
				
				sql  = "delete from TBL_GEOFENCE_MAPPINGS where ASSOCIATION_ID = "+association_id;
				dbHelper.execSQL(sql);
				
				sql = "delete from TBL_GEOFENCES where GEOFENCE_ID = "+geofence_id;
				dbHelper.execSQL(sql);
				
				sql = "delete from TBL_GEOFENCE_CORDINATES where GEOFENCE_ID = "+geofence_id;
				dbHelper.execSQL(sql);
			}			
						
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			if(dbHelper!=null)
				dbHelper.close();
		}
		return	flag;		
	}
		
	 /**
	  * Inserts one TIME_ZONES row. timezoneId is stored as given, but the display name, offset
	  * label and interval all come from the device's default zone. The result is the value
	  * returned by dbHelper.insert, cast to int, or 0 if an exception is caught.
	  */
	 public int insertInTableTimeZone(String timezoneId,Context c){
		 
		 DataBaseHelper dbHelper = null;
		 int zoneID = 0;
		 try {
			 dbHelper = new DataBaseHelper(c);
			 TimeZone tz = TimeZone.getDefault();
			 ContentValues value = new ContentValues();
			 value.put("TIME_ZONE_ID", timezoneId);
			 value.put("DISPLAY_NAME", tz.getDisplayName());
			 // getRawOffset is the standard offset in milliseconds and leaves out daylight saving.
			 // Dividing by 1000 gives the seconds that both formatters expect, e.g. 19800000 ms
			 // becomes 19800 s.
			 long offSetVal = tz.getRawOffset() / 1000;
			 String strTimeZoneId = getTimeZoneId(offSetVal);
			 String strTimeZoneInterval = getTimeZoneInterval(offSetVal);
			 value.put("TIME_INTERVAL", strTimeZoneInterval);
			 value.put("TIME_ZONE", strTimeZoneId);
			 zoneID = (int) dbHelper.insert("TIME_ZONES", value);
			 dbHelper.close();
			 Log.i("info","zoneID "+zoneID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(dbHelper!=null)
				dbHelper.close();
		}	
		 
		return zoneID;
		
	 }
	 
		/**
		 * Makes sure the device time zone exists in TIME_ZONES, then writes it as the user's "TIME
		 * ZONE" profile value. The method returns 1 in every case, including when an exception is
		 * caught.
		 */
		public int insertInTblUserProfilevalues(String userID, String sourceType,Context c){
			 DataBaseHelper dbHelper = null;
			 try {
				 dbHelper = new DataBaseHelper(c);
				 TimeZone tz = TimeZone.getDefault();
				 String timeZone = tz.getID();
				 long dateTime = DateTimeConverterFunction.getDefaultSecond();
				 Log.i("info", " ------------------------timeZoneId " + timeZone);
				 String sql = "select * from TIME_ZONES where TIME_ZONE_ID = '"+timeZone+"' ";
				 Cursor cursor = dbHelper.getCursor(sql);
				 // An empty cursor means no row has this zone ID yet, so one is inserted first;
				 // the profile row below refers to the zone by that ID. The cursor is closed right
				 // after the check because it is not used again.
				 if (!cursor.moveToFirst()) {
					 insertInTableTimeZone(timeZone, c);
				 }
				 if (cursor != null)
					 cursor.close();
				 String profileName = "TIME ZONE";
				 String profileId = new CommonDao().getProfileId(profileName, c);
				 // INSERT OR REPLACE together with the COALESCE subquery makes this an upsert. If
				 // a value already exists for this PROFILE_ID and SOURCE_ID, its PROFILE_VALUE_ID
				 // is reused and the row is overwritten. Otherwise a new id of
				 // MAX(PROFILE_VALUE_ID)+1 is used. START_DATE, END_DATE, CREATED_ON and
				 // LAST_UPDATED_ON all receive the same second.
				 sql = "INSERT OR REPLACE INTO TBL_USER_PROFILE_VALUES (PROFILE_ID,SOURCE_ID,SOURCE_TYPE, USER_VALUE,STATUS,START_DATE,END_DATE," +
				 		"CREATED_BY,CREATED_ON,UPDATED_BY,LAST_UPDATED_ON, DB_ID," +
				 		"PROFILE_VALUE_ID) VALUES ( '"
						+ profileId + "', '" + userID + "','" + sourceType
						+ "','" + timeZone + "', 'A'," + "'" + dateTime + "'," + "'"+ dateTime + "',"
						+ "'" + userID + "',"+ "'"+ dateTime + "',"
						+ "'" + userID + "',"+ "'"+ dateTime + "',"
						+ "'',COALESCE((SELECT PROFILE_VALUE_ID FROM TBL_USER_PROFILE_VALUES WHERE PROFILE_ID = '" + profileId + "'"
						+ " AND SOURCE_ID = '" + userID + "'),(SELECT MAX(PROFILE_VALUE_ID)+1 FROM TBL_USER_PROFILE_VALUES)))";
				Log.i("info", "Profile SQL --------- " + sql);
				dbHelper.execSQL(sql);
				dbHelper.close();
				
			 } catch (Exception e) {
					e.printStackTrace();
				}
				finally
				{
					if(dbHelper!=null)
						dbHelper.close();
				}	
			 
			return 1;
			
		 }

	 /**
	  * Formats an offset in seconds as "UTC±H:M", with neither part zero-padded. Examples: 19800
	  * gives 330 minutes, which is 5 h 30 min, so "UTC+5:30". 3600 gives "UTC+1:0". -12600 gives
	  * 210 minutes, so "UTC-3:30". An offset of exactly 0 goes to the negative branch and gives
	  * "UTC-0:0".
	  */
	 public String getTimeZoneId(long offsetVal) {
			String strTimeZoneId = "";

			try {
				if (offsetVal > 0) {

					long noOfMinutes = offsetVal / 60;
					long timeZoneHours = noOfMinutes / 60;
					long timeZoneMinutes = noOfMinutes - (60 * timeZoneHours);
					strTimeZoneId = "UTC+" + timeZoneHours + ":"
							+ timeZoneMinutes;
				} else {
					// Integer division truncates toward zero before the sign flip, so a negative
					// offset becomes a positive minute count that is then split into hours and
					// minutes as in the positive branch.
					long noOfMinutes = (offsetVal / 60) * -1;
					long timeZoneHours = noOfMinutes / 60;
					long timeZoneMinutes = noOfMinutes - (60 * timeZoneHours);
					strTimeZoneId = "UTC-" + timeZoneHours + ":"
							+ timeZoneMinutes;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return strTimeZoneId;

		}
	 
	 
	 /**
	  * Formats the offset in seconds as signed decimal hours rounded to one place. Example: 19800
	  * is 5 h 30 min, so 5 + 0.5 = 5.5 and the result is "+5.5". 20700 is 5 h 45 min, so 5.75;
	  * Math.round(57.5) is 58, giving "+5.8". Zero falls into the negative branch and gives
	  * "-0.0".
	  */
	 public String getTimeZoneInterval(long offsetVal) {
			String strTimeZoneInterval = "";

			try {

				if (offsetVal > 0) {

					long noOfMinutes = offsetVal / 60;
					long timeZoneHours = noOfMinutes / 60;
					long restOfMinutes = noOfMinutes - (60 * timeZoneHours);
					float decimalVal = restOfMinutes / 60.0f;
					float finalResult = timeZoneHours + decimalVal;
					
					// Multiplying by 10, rounding to an int and dividing by 10.f keeps one decimal
					// place, so the float's toString prints values such as 5.5 rather than a long
					// fraction.
					float timeInterval = Math.round(finalResult*10)/10.f;

					strTimeZoneInterval = "+" + timeInterval;
				} else {
					long noOfMinutes = (offsetVal / 60) * -1;
					long timeZoneHours = noOfMinutes / 60;
					long restOfMinutes = noOfMinutes - (60 * timeZoneHours);
					float decimalVal = restOfMinutes / 60.0f;
					float finalResult = timeZoneHours + decimalVal;
					
					float timeInterval = Math.round(finalResult*10)/10.f;
					
					strTimeZoneInterval = "-" + timeInterval;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return strTimeZoneInterval;

		}
	 
	 
	 /**
	  * Does the logout steps in order. First it saves counter, distance and stop sequence to
	  * TBL_USER_LAST_STATUS while the preferences still hold them. Then it clears set_background
	  * and calls pullDataBaseFromTablet. Only if flag is true does it stop LocalService and reset
	  * its static flag. Finally it returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
	  * removes the activities stacked above it. Any exception stops the remaining steps.
	  */
	 public void logOutFromApp(boolean flag) {
			
		 try {
				updateInTableStatus();
				mPrefs.putBooleanValue("set_background", false);
				DataBaseHelper dbMAnager = new DataBaseHelper(context);
				dbMAnager.pullDataBaseFromTablet();
				if (flag) {
					context.stopService(new Intent(context, LocalService.class));
					LocalService.flag = false;
				}
				Intent i = new Intent(context, MainActivity.class);
		        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
	   }
	 
	 /**
		 * Update the current information to  TBL_USER_LAST_STATUS
		 */
		public void updateInTableStatus(){
			
				// Reads the preferences again through its own local mPrefs, so the field set by
				// the constructor is not needed for this method.
				AppPreferences mPrefs = AppPreferences.getAppPreferences(context);	
				String company_id = mPrefs.getStringValue("company_id", "");
				if(company_id!=null && !"".equalsIgnoreCase(null)){
					
					// Counter, distance and sequence are copied from preferences and from the
					// static CommonDriverFunction.stopSequence into the row for the current user
					// and company. The distance is parsed as a double, so a stored value that is
					// not a number throws NumberFormatException, which is not caught here.
					String sql = "UPDATE TBL_USER_LAST_STATUS SET COUNTER = '"+mPrefs.getStringValue("counter", "0")+"'"
					+", DISTANCE = '"+  Double.parseDouble(mPrefs.getStringValue("distance","0.0")) +"', SEQUENCE = "+CommonDriverFunction.stopSequence+""
		    		+" WHERE USER_ID='"+mPrefs.getStringValue("user_id","")+"' AND COMPANY_ID='"+mPrefs.getStringValue("company_id","")+"'";

					DataBaseHelper dbHelper = null;
					try {
						dbHelper = new DataBaseHelper(context);
						boolean flag = dbHelper.execSQL(sql);
						Log.i("info", "Update in tbl status"+sql+" flag :"+flag);
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally
					{
						if(dbHelper!=null)
							dbHelper.close();
					}
				}
			
		}
	 
	 
	 /**
	  * Checks only the GPS provider, not network location, and shows a dialog only when it is
	  * disabled. "Yes" opens the system location settings, and "No, thanks" just dismisses the
	  * dialog. The context must be able to host an AlertDialog, such as an Activity.
	  */
	 public static void gpsEnabled(final Context context){
			try {
				boolean gpsStatus = true;
				LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE ) ;
				
			    gpsStatus = lm.isProviderEnabled( LocationManager.GPS_PROVIDER ) ;
			    
			    if(gpsStatus == false) {
				    AlertDialog alert = new AlertDialog.Builder(context).create();
				    alert.setTitle("GPS provider not enabled. ");
					alert.setMessage("Would you like to enable it?");
					alert.setIcon(R.drawable.ic_alert);
					alert.setButton(DialogInterface.BUTTON_NEUTRAL,"Yes",new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								
								Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								context.startActivity(settingsIntent);
							}
					});
					alert.setButton(DialogInterface.BUTTON_NEGATIVE,"No, thanks",new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
					});
					alert.show();
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 
	 /**
	  * Converts only when measurement is exactly "MILE" (case-sensitive); any other unit returns
	  * the distance unchanged. Example: 10 becomes 6.214 miles. A null measurement throws inside
	  * the try and the method returns 0.0.
	  */
	 public static double KmToMiles(float distance, String measurement) {
			double flag = 0.0;
			try {
				if (measurement.equals("MILE")) {
					flag = distance * 0.6214;
				}
				else{
					flag = distance;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
	 }
	 
	 /**
	  * Sends a blocking HTTP request to a remote calculator, reads the first response line as JSON
	  * and returns its "rhs" field, cut off before the first '.'. Because it does network I/O, it
	  * must not run on the main thread. On any failure the method returns whatever Converted held
	  * at that point: "" if nothing was read, or the full rhs text if it had no '.' for the
	  * substring to find.
	  */
	 public static String changeCurrency(String currFrom, String currTo,String value) {
		    String Converted = "";
		    BufferedReader in = null;
		    try{
		      String url_str = "http://google.com/ig/calculator?hl=en&q="+value+currFrom+"=?"+currTo;
		      System.out.println("Url is "+ url_str);
		      URL gcurr = new URL(url_str);    
		      
		      in = new BufferedReader(
		      new InputStreamReader(gcurr.openStream()));     
		      String yahoo_rate = in.readLine();
		      JSONObject json1 = new JSONObject(yahoo_rate);
		      Converted = json1.get("rhs").toString();
		      int index = Converted.indexOf(".");
		      Converted = Converted.substring(0,index);
		      in.close();
		      System.out.println(value+currFrom+" is "+Converted+currTo+".");
		    }catch(Exception e){
		      System.out.println("Exception: "+e.getMessage());
		    }finally{
		      try {
		        // If the URL or the connection failed before the reader was created, in is null.
		        // The NullPointerException from close is caught and printed here.
		        in.close();
		      }catch(Exception E){
		        System.out.println("Exception: "+E.getMessage());
		        E.printStackTrace();
		      }
		    }   
		    return Converted;
		  }
	 
	 	/**
		  * To show the name in name format
		  * @param name The name string whose format to be changed
		  * @param format The format in which the name is to be shown
		  * @return
		  */
	 
	 
	 	public static String nameFormat(String name, String format) {
	 	   	
	 		String name_string = "";
		 	if(name != null)
			{
		 		try {
		 			
		 			if(format.equalsIgnoreCase("L_NAME, F_NAME M_NAME")){
			 			
			 			name_string = name.trim();
			 		}
			 		else if(format.equalsIgnoreCase("F_NAME M_NAME L_NAME")){
			 			
			 			String[] nameArray2 = new String[3];
			 			String last_name = "";
			 			
			 			// Collapsing runs of whitespace to single spaces first means the later
			 			// split(" ") yields exactly one entry per given name, with no empty
			 			// entries.
			 			String[] nameArray = name.trim().replaceAll("\\s+", " ").split(",");
			 			if(nameArray[0] != "")
			 				last_name = nameArray[0];
			 			if(nameArray[1] != "")
			 				nameArray2 = nameArray[1].trim().split(" ");
			 			
			 			// Exactly two given names keep both; one, three or more keep only the
			 			// first, placed before the last name.
			 			if(nameArray2.length==2)
			 				name_string = nameArray2[0]+" "+nameArray2[1]+" "+last_name;
			 			else
			 				name_string = nameArray2[0]+" "+last_name;
			 		}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return name_string;
		}
	 	
	 	/**
		 * Get Driver Log Array to process on Graph
		 * @param companyId : Company ID of this Driver
		 * @param driverId : Driver User Id
		 * @param defaultdate : Date of log (in seconds) for whom graph should show
		 * */
	 	
	 	public String getDriverLog(String companyId, String driverId, String defaultdate) {

				AppPreferences mPrefs = AppPreferences.getAppPreferences(context);
				Log.i("Info", "Second for the date log :: "+defaultdate);
				float totalDistance = 0;
				sbTotalTime = offDutyTotalTime = onDutyTotalTime = drivingTotalTime = "00:00";
				String dateFormat = "yyyy-MM-dd";
				Cursor cur = null,logCursor = null;
			
				StringBuffer chartXML = new StringBuffer("");
				
				StringBuffer chartHeader = new StringBuffer("");
				StringBuffer chartCategory = new StringBuffer("");
				
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				SimpleDateFormat proSdf = new SimpleDateFormat(dateFormat);
				String sql = "";
				
				int logCursorOpened = 0;
				Log.i("info", "start at driver log graph generation "+defaultdate);
			
				// defaultdate is in seconds, while Date needs milliseconds. Formatting to
				// MM/dd/yyyy and parsing that again later sets the calendars to local midnight of
				// that day.
				long millis = Long.parseLong(defaultdate) * 1000L;
				
				Date date = new Date(millis);
				Log.i("xml", "date "+date);
				String startDate = sdf.format(date);
				Log.i("xml", "startDate "+startDate);
				
				
						DataBaseHelper dbHelper = null;
						try {
							dbHelper = new DataBaseHelper(context);
							Calendar cal = Calendar.getInstance();
							cal.setTime(sdf.parse(startDate));
							
							chartHeader.append("<chart manageResize='1' showTaskNames='1' tooltextBgColor='FFFFFF' dateFormat='");
							chartHeader.append(dateFormat);
							chartHeader.append("' tooltextBorderColor='333333' ganttLineColor='99CC00' ganttLineAlpha='20' baseFontColor='333333' gridBorderColor='99CC00' taskBarRoundRadius='4' outputDateFormat='hh:mn' showShadow='0'");
							
							chartCategory.append("<categories  bgColor='333333' fontColor='99cc00' isBold='1' fontSize='14' showHoverBand='0' >");
							chartCategory.append("<category start='");
							chartCategory.append(proSdf.format(cal.getTime()));
							chartCategory.append(" 00:00:00'");
							chartCategory.append(" end='");
							chartCategory.append(proSdf.format(cal.getTime()));
							chartCategory.append(" 23:59:59'");
							
							chartCategory.append(" />");
							chartCategory.append("</categories>");
							chartCategory.append("<categories  bgColor='99cc00' bgAlpha='40' fontColor='333333' align='center' fontSize='10' isBold='1' hoverBandColor='a8d326' hoverBandAlpha='20'>");
							
								Calendar calMin = Calendar.getInstance();
								calMin.setTime(sdf.parse(startDate));
								// Adds one category per hour, 0 through 23, each running from
								// H:00:00 to H:59:59 on the chosen day. The hour is not
								// zero-padded, so 9 AM is written as "9:00:00".
								for(int j=0; j<= 23; j++){
									chartCategory.append("<category ");
									chartCategory.append("start=' ");
									
									chartCategory.append(proSdf.format(calMin.getTime()));
									chartCategory.append(" "+calMin.get(Calendar.HOUR_OF_DAY)+":00:00'");
									chartCategory.append(" end=' ");
									chartCategory.append(proSdf.format(calMin.getTime()));
									chartCategory.append(" "+calMin.get(Calendar.HOUR_OF_DAY)+":59:59 ");
									chartCategory.append("' name='" +calMin.get(Calendar.HOUR_OF_DAY));
									chartCategory.append("' />");
									calMin.add(Calendar.HOUR_OF_DAY,1);
								}
								chartCategory.append("</categories>");
								chartCategory.append("<processes positionInGrid='right' align='center' width='100' headerText=' Total Hours' fontColor='ffffff' fontSize='14' isBold='1' isAnimated='1' bgColor='453269' headerbgColor='453269' headerFontColor='ffffff' headerFontSize='17' bgAlpha='40' hoverBandColor='453269' hoverBandAlpha='30' >");
								// The process names are placeholders equal to the total field
								// names. After the rows are summed, they are swapped for the
								// actual "HH:MM" totals. If there are no rows, the placeholder
								// text is left in the XML.
								chartCategory.append("<process Name='offDutyTotalTime' id='1'/>");
								chartCategory.append("<process Name='sbTotalTime' id='2'/>");
								
								chartCategory.append("<process Name='drivingTotalTime' id='3'/>");
								chartCategory.append("<process Name='onDutyTotalTime' id='4'/>");
								chartCategory.append("</processes>");
								chartCategory.append("<dataTable showProcessName='1' fontColor='ffffff' fontSize='14' isBold='1' >");
								chartCategory.append("<dataColumn headerbgColor='453269' width='120' headerfontSize='17' headerAlign='left' headerfontcolor='ffffff'  bgColor='453269' headerText=' Duty Status' align='left' bgAlpha='65'>");
								chartCategory.append("<text label=' OFF DUTY' bgColor='074d8a'/>");
								chartCategory.append("<text label=' SLEEPING BERTH' bgColor='7e0b80' />");
								chartCategory.append("<text label=' DRIVING' bgColor='4cb849' />");
								chartCategory.append("<text label=' ON DUTY' bgColor='fcd209' />");
								chartCategory.append("</dataColumn></dataTable>");
								StringBuffer taskString = new StringBuffer("<tasks  width='5'>");
							
								cal.setTime(sdf.parse(startDate));
								
								sql = driverLogSql(defaultdate, driverId);
								Log.i("Info", "Query for driver log :: "+sql);
								String utc_date = DateTimeConverterFunction.todayDate("yyyy-MM-dd HH:mm:ss");
								String endtime;
								int i=1;
								cur = dbHelper.getCursor(sql);
								if(cur.moveToFirst()){
									do {
										taskString.append("<task topPadding='19' ");
										taskString.append("hoverText='"+cur.getString(cur.getColumnIndex("TYPE_CODE"))+"' ");
										
										String start = cur.getString(cur.getColumnIndex("START_TIME"));
										taskString.append("start='"+start+"' ");
										
										
										
										
										// An END_TIME of "0" marks a status that is still open. If
										// dateChangeCheck reports a day change for the current
										// second, the bar ends at 23:59:59 of its start day;
										// otherwise it ends at the current time in utc_date.
										if(cur.getString(cur.getColumnIndex("END_TIME")).equalsIgnoreCase("0")){
											if(new DriverLogCommonFunction(context).dateChangeCheck(DateTimeConverterFunction.getDefaultSecond(), driverId,"",1)){
												String onlyStartDate = start.substring(0,start.indexOf(" "));
												
												Log.i("info", "Start :"+start);
												endtime = onlyStartDate+" "+"23:59:59";
											}else
												endtime = utc_date;
										}else
											endtime = cur.getString(cur.getColumnIndex("END_TIME"));
										Log.i("info","endDate1 "+endtime);
										taskString.append("end='" +endtime+"' ");
										taskString.append("id='" +i+"' ");
										
										
										taskString.append("processId='"+cur.getString(cur.getColumnIndex("PROCESS_ID"))+"' ");
										
										// The PROCESS_ID values 1 to 4 come from the CASE in
										// driverLogSql and match the process ids declared above.
										// Each branch adds the row's span to the matching total
										// and picks the bar colour used for that status label.
										if(cur.getString(cur.getColumnIndex("PROCESS_ID")).equalsIgnoreCase("1")){
											offDutyTotalTime = DriverLogCommonFunction.modifyTime(offDutyTotalTime,cur.getString(cur.getColumnIndex("START_TIME")), cur.getString(cur.getColumnIndex("END_TIME")), dateFormat, utc_date);
											Log.i("info", "Off Duty Total Time :"+offDutyTotalTime);
											taskString.append(" color='074d8a' />");
										}else if(cur.getString(cur.getColumnIndex("PROCESS_ID")).equalsIgnoreCase("2")){
											sbTotalTime = DriverLogCommonFunction.modifyTime(sbTotalTime,cur.getString(cur.getColumnIndex("START_TIME")), cur.getString(cur.getColumnIndex("END_TIME")), dateFormat, utc_date);
											Log.i("info", "Sb Total Time :"+sbTotalTime);
											taskString.append(" color='7e0b80' />");
										}else if(cur.getString(cur.getColumnIndex("PROCESS_ID")).equalsIgnoreCase("3")){
											drivingTotalTime = DriverLogCommonFunction.modifyTime(drivingTotalTime,cur.getString(cur.getColumnIndex("START_TIME")), cur.getString(cur.getColumnIndex("END_TIME")), dateFormat, utc_date);
											Log.i("info", "Driving Total Time :"+drivingTotalTime);
											taskString.append(" color='4cb849' />");
										}else if(cur.getString(cur.getColumnIndex("PROCESS_ID")).equalsIgnoreCase("4")){
											onDutyTotalTime = DriverLogCommonFunction.modifyTime(onDutyTotalTime,cur.getString(cur.getColumnIndex("START_TIME")), cur.getString(cur.getColumnIndex("END_TIME")), dateFormat, utc_date);
											Log.i("info", "OnDuty Total Time :"+onDutyTotalTime);
											taskString.append(" color='fcd209' />");
										}
										
										if(cur.getCount()>1){
											if(cur.isLast()){}
											
										}
										totalDistance +=cur.getFloat(4);
									} while (cur.moveToNext());											
									Log.i("info","Task String :"+taskString);
									// The totals must be final before this point, so the callback
									// and the placeholder swaps come only after the loop has read
									// every row. The context is cast to the interface here, and a
									// context that does not implement it throws
									// ClassCastException, which is caught below.
									DriverLogStateTimeInterface interfaceObj = (DriverLogStateTimeInterface)context;
									interfaceObj.driverLogStateTotalTime(offDutyTotalTime, sbTotalTime, onDutyTotalTime, drivingTotalTime, driverId,"",null,true,1001);
									// Each replace looks up the placeholder text and swaps exactly
									// its length: 16 characters for offDutyTotalTime and
									// drivingTotalTime, 11 for sbTotalTime and 15 for
									// onDutyTotalTime. If the placeholder names change, these
									// lengths must change with them.
									chartCategory.replace(chartCategory.indexOf("offDutyTotalTime"), chartCategory.indexOf("offDutyTotalTime")+16, offDutyTotalTime);
									chartCategory.replace(chartCategory.indexOf("sbTotalTime"), chartCategory.indexOf("sbTotalTime")+11, ""+sbTotalTime);
									chartCategory.replace(chartCategory.indexOf("drivingTotalTime"), chartCategory.indexOf("drivingTotalTime")+16, ""+drivingTotalTime);
									chartCategory.replace(chartCategory.indexOf("onDutyTotalTime"), chartCategory.indexOf("onDutyTotalTime")+15, onDutyTotalTime);
									
								}
								taskString.append("</tasks>");
								chartHeader.append(">");
								Log.i("xml",chartHeader.toString());
								
								Log.i("xml",chartCategory.toString());
								
								Log.i("task xml",taskString.toString());
								// The XML is put together in this order: header (closed with ">"
								// just above), categories/processes/data table, tasks, then the
								// closing </chart> tag.
								chartXML.append(chartHeader);
								chartXML.append(chartCategory);
								chartXML.append(taskString);
								
							
								
								calMin.setTime(sdf.parse(startDate));
								
								chartXML.append("</chart>");
								Log.i("xml","chartXML 222 " +chartXML.toString());
							
						}catch (Exception e) {
							e.printStackTrace();
							Log.i("Info", "Exception in graph data :: " +e.getMessage());
							e.printStackTrace();
						}finally{
							if (logCursorOpened==1)
								logCursor.close();
							if(dbHelper!=null)
								dbHelper.close();
							if(cur!=null)
								cur.close();
						}
					
						return chartXML.toString();
			
		}

	 	
	 	/**
		 * Get the query for driver logs
		 * @param givenTime : Time of the date whose logs to show on graph
		 * @param driverId : Driver User Id whose logs to show
		 * @return String : SQL string 
		 * */
	 	private String driverLogSql(String givenTime, String driverId) {
			String sql = "SELECT LOG_TYPE,  TYPE_CODE, LOG_TYPE, LOG_TOTAL_MILES, CASE TYPE_CODE WHEN  'OFF_DUTY' THEN '1'  WHEN 'SLEEPER_BIRTH' THEN '2'   WHEN 'DRIVING' THEN '3'  WHEN  'ON_DUTY'  THEN '4' END AS PROCESS_ID, CASE WHEN DATE (START_TIME,'UNIXEPOCH','LOCALTIME')  <> DATE ('"+givenTime+"','UNIXEPOCH','LOCALTIME')  THEN DATE ('"+givenTime+"','UNIXEPOCH','LOCALTIME') ||' 00:00:00'  WHEN DATE (START_TIME,'UNIXEPOCH','LOCALTIME')  = DATE ('"+givenTime+"','UNIXEPOCH','LOCALTIME')  THEN DATETIME(START_TIME,'UNIXEPOCH','LOCALTIME') END AS START_TIME, CASE WHEN END_TIME=='0'   THEN '0'  WHEN DATE (END_TIME,'UNIXEPOCH','LOCALTIME') <>   DATE ('"+givenTime+"','UNIXEPOCH','LOCALTIME')  THEN DATE ('"+givenTime+"','UNIXEPOCH','LOCALTIME') ||' 23:59:59'  WHEN DATE (END_TIME,'UNIXEPOCH','LOCALTIME') =  DATE ('"+givenTime+"','UNIXEPOCH','LOCALTIME') THEN DATETIME(END_TIME,'UNIXEPOCH','LOCALTIME') END AS END_TIME, DATETIME(END_DATE,'UNIXEPOCH','LOCALTIME') FROM (select * FROM VW_TEMP_DRIVER_LOGS  WHERE COMPANY_ID='"+mPrefs.getStringValue("company_id", "")+"' AND DRIVER_ID='"+driverId+"'  AND (date('"+givenTime+"','unixepoch','localtime') between  date(START_TIME,'unixepoch','localtime') and  date(END_TIME,'unixepoch','localtime') or (date('"+givenTime+"','unixepoch','localtime') = date( START_TIME,'unixepoch','localtime') AND end_time='0')) )";
			
			return sql;
		}
	 	
	 	/**
		 * Get the array of the child Nodes of Soap Object only child no further 
		 * @param obj : SoapObject whose child nodes to find
		 * @return
		 */
		public Map<String, String> getKeyWithValues(SoapObject obj) {
			Map<String, String> map = new HashMap<String, String>();
			try{
				
				for(int j=0;j< obj.getPropertyCount();j++){
			    	PropertyInfo pi = new PropertyInfo();
			    	obj.getPropertyInfo(j, pi);
			    	String key = pi.getName().toString();
			    	String value = pi.getValue().toString();
			    	map.put(key, value);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return map;
		}

	 	
	 	
	 	
	 	 /**
	 	  * Uses a factor of 2.2, so 10 kg becomes 22.0 lb. A null argument fails during unboxing,
	 	  * the exception is caught, and null is returned.
	 	  */
	 	 public Double KgIntoPound( Double kg) {
	  		 Double weightInPound = null ;
	  		 try {

	  			 weightInPound = kg * 2.2;


	      } catch (Exception e) {
			e.printStackTrace();
	      }
	  		 return weightInPound;
	  	 }

	     /**
	      * Reverses KgIntoPound with the same factor of 2.2, so 22 lb becomes 10.0 kg. A null
	      * argument gives null in the same way.
	      */
	     public Double poundIntoKg(Double pound) {

		  Double weightInKg = null ;

		  try {
		  weightInKg = pound / 2.2;
		  } catch (Exception e) {
			e.printStackTrace();
		  }
		  return weightInKg;
	  }

	    /**
	     * Scales by densityDpi over the 160 dpi baseline. Example: 10 dp on a 320 dpi screen gives
	     * 20 px. It returns 0 if the resources cannot be read.
	     */
	    public static float  convertDpToPixel(float dp,Context context){
	        float px  = 0;
	        try {
	            Resources resources = context.getResources();
	            DisplayMetrics metrics = resources.getDisplayMetrics();
	            px = dp * (metrics.densityDpi / 160f);
	        } catch (Exception e) {
				e.printStackTrace();
	        }
	       return px;
	    

	 	
	 }
	    /**
	     * Returns the value's string form when the key is present and "" when it is absent, so
	     * callers never get null back from a missing key.
	     */
	    public String getMapValue(Map<String, Object> map, String key){
	    	
	    	try {
				if(map.containsKey(key)){
					return map.get(key).toString();
				}
			} catch (Exception e) {
				Log.i("CommonFunction",e.getMessage());
			}
			return "";
	    	
	    }
	    
	    
		 /**
		  * get datetime in the current selected format
		  * @param second time in seconds
		  * @return timeInString
		  */
		    public String getFormattedDateTime(Long second){
		    	String timeInString = null;
		    	ApplicationClass app = (ApplicationClass)context.getApplicationContext();
		    	mPrefs.getStringValue("date_format", "");
		    	app.getTimeFormat();
		    	
		    	
		    	String dateFormat = mPrefs.getStringValue("date_format", "MM/dd/yyyy");
		    	
		    	if(mPrefs.getStringValue("time_format", "12 Hours").equalsIgnoreCase("12 Hours"))   	
		    		dateFormat = dateFormat +" hh:mm a";
		    	else
		    		dateFormat = dateFormat + " HH:mm";
		    	
		    	// Multiplies by 1000 as a long to turn seconds into milliseconds; a null second
		    	// throws during unboxing.
		    	Date date = new Date(second * 1000l);
		    	SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		    	TimeZone tz = Calendar.getInstance().getTimeZone();
		    	sdf.setTimeZone(tz);
		    	Log.i("info", "datetime :: "+sdf.format(date));
		    	timeInString = sdf.format(date);
		    	return timeInString;
		    }
		
		    /**
		     * Insert the new Vehicle in the TBL_VEHICLES
		     * @param soap_obj
		     * @param object
		     * @return vehicle_id
		     */
		    public long insertToVehicle(SoapObject soap_obj,Object object){
		    	DataBaseHelper dbHelper = null;
				long vehicle_id = -1;
				SoapObject pii = soap_obj;
				Cursor cursor = null;
				try {
					DataBaseCommonFunction dbcf = new DataBaseCommonFunction();
					
					 String sql = "SELECT VEHICLE_ID from TBL_VEHICLES where VEHICLE_NUMBER = "+DatabaseUtils.sqlEscapeString(pii.getProperty("x_VEHICLE_NUMBER").toString().toUpperCase())+" ";
					 
					 Log.i("info", "sql at insertToVehicle "+sql);
					
		    		dbHelper = new DataBaseHelper((Context)object);
					
		    		cursor = dbHelper.getCursor(sql);
		    	
					if (cursor.moveToFirst()) {
						vehicle_id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("VEHICLE_ID")).toString());
					}
					else
					{
						ContentValues values = new ContentValues();
						
						String x_COMPANY_ID = "", x_CREATED_BY = "1", x_UPDATED_BY = "1";
						sql = "";
						
						if(pii.hasProperty("x_ODOMETER_READING"))
							pii.getProperty("x_ODOMETER_READING").toString();
						
						// The server sends its own database ids for company and users. Each is
						// turned into the local key by looking up the row whose DB_ID matches. If
						// the property is absent, CREATED_BY and UPDATED_BY default to "1" and
						// COMPANY_ID defaults to "".
						if(pii.hasProperty("x_COMPANY_ID")){
							x_COMPANY_ID = pii.getProperty("x_COMPANY_ID").toString();
							sql = "select COMPANY_ID from TBL_COMPANIES where DB_ID = "+DatabaseUtils.sqlEscapeString(x_COMPANY_ID);
							x_COMPANY_ID = dbcf.getSingleValue(sql, (Context)object);
						}
						
						if(pii.hasProperty("x_CREATED_BY")){
							x_CREATED_BY = pii.getProperty("x_CREATED_BY").toString();
							sql = "select USER_ID from TBL_USERS where DB_ID = "+DatabaseUtils.sqlEscapeString(x_CREATED_BY);
							x_CREATED_BY = dbcf.getSingleValue(sql, (Context)object);
						}
						
						if(pii.hasProperty("x_UPDATED_BY")){
							x_UPDATED_BY = pii.getProperty("x_UPDATED_BY").toString();
							sql = "select USER_ID from TBL_USERS where DB_ID = "+DatabaseUtils.sqlEscapeString(x_UPDATED_BY);
							x_UPDATED_BY = dbcf.getSingleValue(sql, (Context)object);
						}
						
						values.put("COMPANY_ID", x_COMPANY_ID);
						values.put("CREATED_BY", x_CREATED_BY);
						values.put("CREATED_ON", pii.getProperty("x_CREATED_ON").toString());
						
						if(pii.hasProperty("x_END_DATE")){
							String x_END_DATE = pii.getProperty("x_END_DATE").toString();
							// ksoap2 renders an empty element as "anyType{}", so that text is
							// stored as an empty end date instead.
							if(x_END_DATE.equalsIgnoreCase("anyType{}"))
								x_END_DATE = "";
							values.put("END_DATE", x_END_DATE);
						}
						
						if(pii.hasProperty("x_VEHICLE_MAKE_YEAR"))
							values.put("VEHICLE_MAKE_YEAR", pii.getProperty("x_VEHICLE_MAKE_YEAR").toString());
						if(pii.hasProperty("x_GROSS_WEIGHT"))
							values.put("GROSS_VEHICLE_WEIGHT", pii.getProperty("x_GROSS_WEIGHT").toString());
						if(pii.hasProperty("x_ODOMETER_READING"))
							values.put("ODOMETER_READING", pii.getProperty("x_ODOMETER_READING").toString());
						if(pii.hasProperty("x_VEHICLE_MODEL"))
							values.put("VEHICLE_MODEL", pii.getProperty("x_VEHICLE_MODEL").toString());
						
						values.put("FUEL_TYPE_ID", pii.getProperty("x_FUEL_TYPE_ID").toString());
						values.put("START_DATE", pii.getProperty("x_START_DATE").toString());
						values.put("STATUS", pii.getProperty("x_STATUS").toString());
						values.put("UPDATED_BY", x_UPDATED_BY);
						values.put("LAST_UPDATED_ON", pii.getProperty("x_UPDATED_ON").toString());
						values.put("DB_ID", pii.getProperty("x_VEHICLE_ID").toString());
						values.put("LICENSE_PLATE_NO", pii.getProperty("x_VEHICLE_LICENSE").toString());
						// The number is stored upper-cased, which is the same form the lookup
						// above compares against, so a later call with different letter case finds
						// this row.
						values.put("VEHICLE_NUMBER", pii.getProperty("x_VEHICLE_NUMBER").toString().toUpperCase());
						values.put("VEHICLE_TYPE_ID", pii.getProperty("x_VEHICLE_TYPE_ID").toString());
						values.put("VEHICLE_VIN", pii.getProperty("x_VEHICLE_VIN").toString());
						vehicle_id = dbcf.insertValues("TBL_VEHICLES", values,(Context)object);
					}
				
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (cursor != null)
						cursor.close();
					if (dbHelper != null)
						dbHelper.close();
				}
		    	return vehicle_id;
		    	
		    }
		    
		    
			/**
			 * Returns the current offset from UTC in hours, including daylight saving when it is
			 * in effect. Example: +5:30 with no daylight saving is 19800000 ms / 3600000 = 5.5.
			 */
			public float getTimeZoneDifference(){
				TimeZone t = TimeZone.getDefault();
				float time_zone_difference = 0.0f;
				if(t.inDaylightTime(new Date()))
					time_zone_difference = t.getRawOffset() + t.getDSTSavings();
				else
					time_zone_difference = t.getRawOffset();
				return time_zone_difference/3600000;
			}
			
			 /**
			  * selectedImagePath is relative to the external storage root. The file is decoded at
			  * full size as ARGB_8888 and returned as Base64 PNG text. If the file cannot be
			  * decoded, the bitmap is null and the result is null.
			  */
			 public String readImageFile(String selectedImagePath){
				 String temp = null;
				 try {
						Log.i("info","in read file name "+selectedImagePath);
						String url = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+selectedImagePath;
						Log.i("info","in read file name url "+url);
				        BitmapFactory.Options optionsForSmallImage = new BitmapFactory.Options();
				        optionsForSmallImage.inPreferredConfig = Bitmap.Config.ARGB_8888;
				        Log.i("info","before copy file");
				         Bitmap bitmapSmallImage = BitmapFactory.decodeFile(url, optionsForSmallImage);
	 			         temp = BitMapToString(bitmapSmallImage);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return temp;
			 }
			 
			  /**
			   * Compresses to PNG, which is lossless, so the quality of 100 has no effect. The
			   * bitmap is recycled right after compressing, so the caller must not draw or reuse
			   * it afterwards. Base64.DEFAULT inserts line breaks into the output.
			   */
			  public String BitMapToString(Bitmap bitmap){
			        String temp = null;
			        try{
			            Log.i("info","before copy file 1");
			            ByteArrayOutputStream baos = new ByteArrayOutputStream();
			            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			            bitmap.recycle();
			            byte[] b = baos.toByteArray();
			            try {
			              baos.close();
			            } catch (IOException e) {
			            	e.printStackTrace();
			            }
			            temp = Base64.encodeToString(b, Base64.DEFAULT);
			        }catch(Exception e){
			            e.printStackTrace();
			        }
			        return  temp;
			    }
			  
			  /**
			   *  Show an error text with animation(fade out) for the given text view
			   * @param txt_error_txt TextView that need to animate
			   * @param message Text for the TextView
			   */
			  
			  public static void showErrorTextAnimation(final TextView txt_error_txt, String message){
				  
					txt_error_txt.setVisibility(View.VISIBLE);
					txt_error_txt.setText(message);
					AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
					alphaAnim.setStartOffset(5000);
					alphaAnim.setDuration(400); 
					alphaAnim.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							txt_error_txt.setVisibility(View.GONE);
						}
					});
					
					// setAnimation attaches the animation to the view without calling
					// startAnimation, so it runs once the view is next drawn.
					txt_error_txt.setAnimation(alphaAnim);
			  }
}
