/*
 * Wraps the private SharedPreferences file YLOGAPPFILE behind a set of string key constants.
 * getAppPreferences builds a new wrapper on every call, but every wrapper opens the same named
 * file, so they all see the same stored values. Every write finishes with commit(), which persists
 * the change synchronously on the calling thread before returning. On a missing key, getIntValue
 * returns 0 and getBooleanValue returns false, while the string and float getters return the
 * default the caller supplies.
 */
package com.fenterex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
	
    /**
     * These constants are the literal keys on disk, and keys are case-sensitive. Changing a value
     * strands any data saved under the old key.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String CURRENT_LOGIN_IDENTIFIER = "current_login_identifier";
    public static final String PREVIOUS_LOGIN_IDENTIFIER = "previous_login_identifier";
    public static final String VEHICLE_ID = "vehicle_id";
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_DATA_RETAINTATION = "device_data_retaintation";
    public static final String LOG_CAPTURE_INTERVAL= "log_capture_interval";
    public static final String LOG_SYNC_INTERVAL= "log_sync_interval";
    public static final String COMPANY_ID = "company_id";
    public static final String DISPATCH_ID = "dispatch_id";
    public static final String STOP_ID = "stop_id";
    public static final String DRIVING_DRIVER_ID =  "driving_Driver_id";
    public static final String DISPATCH_ACTUAL_ID =  "dispatch_Actual_id";
    public static final String STOPPAGE_ACTUAL_ID =  "stoppage_actual_id";
	public static final String GEOFENCE_ID =  "geofence_id";
	public static final String ODOMETER_READING_METER =  "odometer_reading_meter";
    public static final String LATITUDE =  "latitude";
    public static final String LONGITUDE =  "longitude";
    public static final String BEARING =  "bearing";
    public static final String LOCATION_SPEED =  "location_speed";
    public static final String ALTITUDE =  "altitude";	
    public static final String TIME_FORMAT =  "time_format";
    public static final String PHONE_FORMAT =  "phone_format";
    public static final String NAME_FORMAT =  "name_format";
    public static final String DATE_FORMAT =  "date_format";
    public static final String HEARTBEAT_TIME = "HEARTBEAT_TIME";
    public static final String SYNC_TIME = "sync_time";
    
    public static final String ON_DUTY_TIME = "on_duty_time";
    public static final String OFF_DUTY_TIME = "off_duty_time";
    
    public static final String DISPATCH_STATUS = "dispatch_status";
    public static final String DISPATCH_AUTO_COMPLETE_INTERVAL = "dispatch_auto_complete_interval";
    
    public static final String GEOFENCE = "geofence";
	public static final String IS_SPEED_ZERO_FLAG = "is_speed_zero";
	public static final String COUNTER = "counter";
	public static final String DISTANCE = "distance";
	public static final String EVENT_FLAG = "event_flag";
	public static final String FETCH_ADDRESS="fetch_address";
	public static final String FULL_ADDRESS="full_address";
	public static final String SET_BACKGROUND = "set_background";
	public static final String LOG_EVENT = "log_event";
	public static final String ACCELEROMETER_X = "accelerometer_x";
	public static final String ACCELEROMETER_Y = "accelerometer_y";
	public static final String ACCELEROMETER_Z = "accelerometer_z";
	public static final String PUSH_REGISTRATION_ID = "push_registration_id";
	public static final String TYPE_NAME  = "type_name";
	public static final String USER_ID  = "user_id";
	public static final String INDUSTRY_TYPE = "industry_type";
	
	
	public static final String COUNT  = "count";
	public static final String IS_TRIP_START = "is_trip_start";
	
	
	public static final String SECOND_DRIVER_ID = "second_driver_id";
	public static final String THIRD_DRIVER_ID = "third_driver_id";
	
	public static final String BATTERY_PERCENTAGE = "battery_percentage";
	public static final String BATTERY_STATUS = "battery_Status";
	public static final String VEHICLE_LOG_ID= "vehicle_log_id";
	
	
	public static final String SEL_MIN_SPEED= "sel_min_speed";
	
	public static final String PRIVACY_START_TIME= "privacy_start_time";
	public static final String PRIVACY_END_TIME= "privacy_end_time";
	
	public static final String GEOFENCE_SPEED_THRESHOLD= "geofence_speed_threshold";
	
	private static final String SHARED_PREFERENCE_NAME = "YLOGAPPFILE";
	private SharedPreferences mPrefs ;
	/**
	 * This static flag is not stored in the file. It is shared across all instances and starts
	 * false again in every new process.
	 */
	public static boolean inSourceGeofence = false;
	
    /**
     * Private, so instances come only from getAppPreferences.
     */
    private AppPreferences(Context context) {
                mPrefs = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
   
	public static AppPreferences getAppPreferences(Context context) {
		return new AppPreferences(context);
	}
	
	public String getStringValue(String key, String key_value) {
		return mPrefs.getString(key, key_value);
	}
	
	/**
	 * A stored 0 and a missing key both give 0. SharedPreferences throws ClassCastException if the
	 * key holds a non-int value.
	 */
	public int getIntValue(String key) {
		return mPrefs.getInt(key, 0);
	}
	
	public boolean getBooleanValue(String key) {
		return mPrefs.getBoolean(key, false);
	}
	
	public float getFloatValue(String key, float key_value) {
		return mPrefs.getFloat(key, key_value);
	}
	
	public void putFloatValue(String key, float value) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putFloat(key, value);
		// commit() blocks until the write reaches disk, so the value is persisted by the time this
		// returns.
		editor.commit();
	}
	
    public void putStringValue(String key, String value) {
    	SharedPreferences.Editor editor = mPrefs.edit();
    	editor.putString(key, value);
        editor.commit();
    }
    
    public void putBooleanValue(String key, boolean value) {
    	SharedPreferences.Editor editor = mPrefs.edit();
    	editor.putBoolean(key, value);
        editor.commit();
    }
    
    /**
     * The two arrays are parallel, pairing key[i] with pairValues[i], and one commit writes all
     * pairs together. If pairValues is shorter than key, ArrayIndexOutOfBoundsException is thrown
     * before commit, so nothing is saved. Extra values are ignored.
     */
    public void putStringInPreferences(String[] key, String[] pairValues) {
    	SharedPreferences.Editor editor = mPrefs.edit();
    	for(int i=0;i<key.length;i++)
    		editor.putString(key[i], pairValues[i]);
        editor.commit();
    }

    /**
     * After removal, the getters return their defaults for this key.
     */
    public void removeFromPreferences(String key) {
    	SharedPreferences.Editor editor = mPrefs.edit();
    	editor.remove(key);
        editor.commit();
    }
}
