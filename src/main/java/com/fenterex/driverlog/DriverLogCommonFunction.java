/*
 * Records a driver's duty periods in two local tables, TBL_DRIVER_LOGS and a parallel
 * TBL_TEMP_DRIVER_LOGS, and builds a SOAP object from one vehicle-log row. A row is open while its
 * END_TIME is '0'. Every status change runs in the same order: the driver's open rows in both
 * tables are closed at a given time, a new open row goes into TBL_DRIVER_LOGS, and that row's id
 * is stored in the matching temp row. Company, vehicle, vehicle-log, odometer and user values come
 * from the shared preferences and are stamped onto each row. The login and logout methods read the
 * newest open entry and, from its type and end date, insert extra on-duty and off-duty periods
 * based on minute thresholds taken from the preferences.
 */
package com.fenterex.driverlog;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fenterex.beans.DispatchBean;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.preferences.GenerateEventBean;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class DriverLogCommonFunction {

	/**
	 * Both fields are set only by the one-argument constructor; every database method builds a
	 * DataBaseHelper from context and reads values from mPrefs.
	 */
	private AppPreferences mPrefs;
	private Context context;
	
	/**
	 * Leaves mPrefs and context null, so only the static helpers can be used on an instance built
	 * this way.
	 */
	public DriverLogCommonFunction() {
		
	}
	public DriverLogCommonFunction(Context context) {
		mPrefs = AppPreferences.getAppPreferences(context);
		this.context = context;
	}
	
	/**
	 * Maps a position on a bar that spans one day (1440 minutes) to epoch seconds, truncated to
	 * whole minutes. For example, xPos 300 on a width of 600 gives 720 minutes, so the result is
	 * dateInseconds + 43200. A width of zero throws ArithmeticException.
	 */
	public static long getSelectSecondsFromDpPos(int xPos, int seekBarWidth, long dateInseconds){
		long minutes = (xPos * 1440)/seekBarWidth;
		long selectDateTimeInSeconds = dateInseconds + 60 * minutes;
		return  selectDateTimeInSeconds ;
	}
	
	public DisplayMetrics getDisplayMetrics (Activity activity){
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
	/**
	 * Width in density-independent pixels, truncated. For example, 1080 px at density 3.0 gives
	 * 360.
	 */
	public int screenWidthUsingDensity(Activity activity) {
		   DisplayMetrics metrics = new DisplayMetrics();
		   activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		   int pixels = metrics.widthPixels;//this returns the current screen's width
		   float density = metrics.density;
		   int dp = (int) (pixels / density);//you get dp corresponding to the current screen size
		   return dp;
	}
	/**
	 * Returns true when the local calendar date of currentDateTime is later than the local date of
	 * the start time. With condition 1 the start time comes from the driver's open entry, but only
	 * if that entry also has the driver's highest DRIVER_LOG_ID. Any other condition
	 * uses startTime as given.
	 */
	public boolean dateChangeCheck(long currentDateTime, String driverId, String startTime, int condition) {
		// SQLite date() with the unixepoch and localtime modifiers turns epoch seconds into a
		// local 'YYYY-MM-DD' string, and the '>' compares two such strings, giving 1 or 0.
		// Modifier names are not case-sensitive, so the upper-case pair at the end works the same
		// way.
		String dateChangeCheck = "SELECT date(" + currentDateTime + ",'unixepoch','localtime')" 
				+"> date(";
		// startTime is pasted into the SQL as is, so for other conditions it must be a numeric
		// epoch-seconds string.
		if(condition == 1)
			dateChangeCheck += "(SELECT START_TIME FROM TBL_DRIVER_LOGS WHERE DRIVER_ID='" + driverId + "'" +
							" AND END_TIME='0'" +
							" AND DRIVER_LOG_ID=(SELECT max(DRIVER_LOG_ID)" +
												" FROM TBL_DRIVER_LOGS WHERE DRIVER_ID='" + driverId + "') )";
		else
			dateChangeCheck += startTime; 
		
		dateChangeCheck += ", 'UNIXEPOCH', 'LOCALTIME')";
		// The single value is parsed as an int, and 0 means the current date is not later than the
		// start date.
		int count = Integer.parseInt(new DataBaseCommonFunction().getSingleValue(dateChangeCheck, context));
		Log.i("info", "Date Change Sql :" + dateChangeCheck );
		CommonDao.appendLog("Date Change Check count sql :" + dateChangeCheck);
		if(count == 0)
			return false;
		else
			return true;
		
	}
	/**
	 * Moves END_DATE on each open row of this driver and company while END_TIME stays '0', so the
	 * rows remain open. The login and logout methods later read this END_DATE as the time the last
	 * entry was seen.
	 */
	public void updateLastLogEndDate(long dateTime, String driverId, String companyId) {
		
		String sql = "UPDATE TBL_DRIVER_LOGS " +
				"SET END_DATE =" + dateTime +
				" WHERE DRIVER_ID='" + driverId + "'" +
				" AND COMPANY_ID='" + companyId + "'" +
				" AND END_TIME='0'";
		CommonDao.appendDriverLog("Update End date :" + sql);
		new DataBaseCommonFunction().updateQuery(sql, context);
		
	}
	/**
	 * Returns the requested columns of the driver's newest row, read through getSingleRowValueMap.
	 * The login and logout callers treat absent keys as null.
	 */
	public  Map<String, String> showLastDriverLogValue(String driver_id, String[] columnName){
		StringBuffer stringBuffer = new StringBuffer();
		// Each name is followed by " ,", and the final comma is cut below. For example,
		// {"LOG_TYPE","END_DATE"} becomes "LOG_TYPE ,END_DATE ". An empty array makes substring(0,
		// -1) throw.
		for(int i= 0; i < columnName.length; i++){
			stringBuffer.append(columnName[i]+" ,");
		}
		String columnNameString = stringBuffer.substring(0, stringBuffer.length()-1);
		
		// A row is found only when the driver's open entry is also his newest row.
		String sql = "SELECT " + columnNameString + "  FROM TBL_DRIVER_LOGS" +
				" WHERE DRIVER_ID ='"+driver_id+"' " +
				" AND DRIVER_LOG_ID=(SELECT max(DRIVER_LOG_ID) " +
									" FROM TBL_DRIVER_LOGS WHERE DRIVER_ID ='"+driver_id+"')" +
									" AND END_TIME='0'";
	    Log.i("info", "Show last Driver Log :" + sql);
	    CommonDao.appendDriverLog("Get previous logtype and end_Date :"+sql);
	    Map<String, String> lastDriverLogValueMap =  new DataBaseCommonFunction().getSingleRowValueMap(sql, context);
	    return lastDriverLogValueMap;
		
	}
	
	
	/**
	 * Adds the span from startTime to endTime (or to utc_date when endTime is "0") to the "HH:mm"
	 * clock time in origTime. The hours are taken modulo 24 and the minutes modulo 60, so whole
	 * days drop out. For example, a span from 10:00:00 to 12:45:00 added to "08:30" gives "11:15".
	 */
	public static String modifyTime(String origTime, String startTime, String endTime, String dateFormat, String utc_date) {
		// The pattern is dateFormat followed directly by HH:mm:ss, so dateFormat must end with its
		// own separator.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat + "HH:mm:ss");
		SimpleDateFormat df=new SimpleDateFormat("HH:mm");
		Calendar gc = null;
		DateFormat dateFormat1;
		dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat1.format(Calendar.getInstance().getTime());
		try {
			Date d1 = sdf.parse(startTime);  
			Date d2;
			if(endTime.equals("0"))
				d2 =sdf.parse(utc_date);
			else
				d2 = sdf.parse(endTime);
	
		    long difference = d2.getTime() - d1.getTime();
		    long minute = (difference/(60*1000))%60;
		    long hour   = (difference/(60*60*1000))%24;
		
			Date d6 = df.parse(origTime);
			gc = new GregorianCalendar();
			gc.setTime(d6);
			gc.add(Calendar.HOUR_OF_DAY, (int)hour);
			gc.add(Calendar.MINUTE, (int) minute);
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure returns origTime unchanged.
			return origTime;
		}
		// Neither part is zero-padded, so 9 hours and 5 minutes comes out as "9:5".
		return (String)(gc.getTime().getHours()+":"+gc.getTime().getMinutes()); 
		
	}
	
	/**
	 * Builds a SoapObject with an empty namespace, named by vehicleArraylogBean, from the
	 * VW_VEHICLE_LOG row whose company and vehicle are non-empty. If no row matches, the object
	 * comes back with no properties. An exception thrown before the object is created leaves the
	 * result null.
	 */
	public SoapObject getVehicleArrayObject(String vehicleLogId, String vehicleArraylogBean) {
		SoapObject logBean = null;
		DataBaseHelper dbManager = null;
		Cursor cursor = null;
		try {
			String NAMESPACE = "";
			String vehicleLogSql = "SELECT * FROM VW_VEHICLE_LOG WHERE " +
					"COMPANY_ID != '' AND VEHICLE_ID !=''"
						+" AND VEHICLE_LOG_ID=" + vehicleLogId;
			Log.i("info", "vehicleLogSql at Driver Dispatch Trip "+vehicleLogSql);
			dbManager = new DataBaseHelper(context);
			cursor = dbManager.getCursor(vehicleLogSql);
			logBean = new SoapObject(NAMESPACE, vehicleArraylogBean);
			if(cursor.moveToFirst()) {
				GenerateEventBean geb = new GenerateEventBean(context);
				SoapObject eventBean;
				// event_flag is cleared before the login event is built, so only the first call
				// after the flag is set adds that event.
				if(mPrefs.getBooleanValue("event_flag")) {
					mPrefs.putBooleanValue("event_flag", false);
					eventBean = geb.loginEvent(cursor.getString(cursor.getColumnIndex("COMPANY_DB_ID")),
							cursor.getString(cursor.getColumnIndex("DEVICE_DB_ID")), 
							cursor.getString(cursor.getColumnIndex("FIRST_DRIVER_DB_ID")), 
							mPrefs.getStringValue("push_registration_id", ""));
					logBean.addProperty("x_EVENTBEAN", eventBean);
				}
				String eventDataId = cursor.getString(cursor.getColumnIndex("EVENT_DATA_ID"));
				// When the row also carries an event, a second x_EVENTBEAN property is added, so
				// the object can hold two properties with that name.
				if(eventDataId != null && !eventDataId.equalsIgnoreCase("")) {
					eventBean = geb.getEventBean(cursor.getString(cursor.getColumnIndex("EVENT_DATA_ID")), cursor.getString(cursor.getColumnIndex("EVENT_ID")));
					logBean.addProperty("x_EVENTBEAN", eventBean);
				}
				logBean.addProperty("x_ADDRESS1", cursor.getString(cursor.getColumnIndex("ADDRESS1")));
				logBean.addProperty("x_ADDRESS2", cursor.getString(cursor.getColumnIndex("ADDRESS2")));
				logBean.addProperty("x_ADDRESS_FLAG", cursor.getString(cursor.getColumnIndex("ADDRESS_FLAG")));
				logBean.addProperty("x_BATTERY_PERCENTAGE", cursor.getString(cursor.getColumnIndex("BATTERY_PERCENTAGE")));
				logBean.addProperty("x_BATTERY_STATUS", cursor.getString(cursor.getColumnIndex("BATTERY_STATUS")));
				logBean.addProperty("x_CITY", cursor.getString(cursor.getColumnIndex("CITY")));
				// Several properties take the row's *_DB_ID columns rather than the local ids.
				// x_USER_ID repeats FIRST_DRIVER_DB_ID, and x_LOCAL_VEHICLE_LOG_ID holds the local
				// VEHICLE_LOG_ID.
				logBean.addProperty("x_COMPANY_ID", cursor.getString(cursor.getColumnIndex("COMPANY_DB_ID")));
				logBean.addProperty("x_COUNTRY", cursor.getString(cursor.getColumnIndex("COUNTRY")));
				logBean.addProperty("x_COURSE_OF_GROUND", cursor.getString(cursor.getColumnIndex("COURSE_OF_GROUND")));
				logBean.addProperty("x_CREATED_ON", cursor.getString(cursor.getColumnIndex("CREATED_ON")));
				logBean.addProperty("x_DEVICE_ID", cursor.getString(cursor.getColumnIndex("DEVICE_DB_ID")));
				// A null DIRECTION is sent as an empty string, while the other columns pass
				// through as read.
				logBean.addProperty("x_DIRECTION", cursor.getString(cursor.getColumnIndex("DIRECTION")) == null ? "" : cursor.getString(cursor.getColumnIndex("DIRECTION")));
				logBean.addProperty("x_DISPATCH_ID", cursor.getString(cursor.getColumnIndex("DISPATCH_DB_ID")));
				logBean.addProperty("x_DISPATCH_STATUS", cursor.getString(cursor.getColumnIndex("DISPATCH_STATUS")));
				logBean.addProperty("x_DISTANCE", cursor.getString(cursor.getColumnIndex("DISTANCE")));
				logBean.addProperty("x_END_DATE", cursor.getString(cursor.getColumnIndex("END_DATE")));
				logBean.addProperty("x_ENGINE_STATUS", cursor.getString(cursor.getColumnIndex("ENGINE_STATUS")));
				logBean.addProperty("x_FIRST_DRIVER_ID", cursor.getString(cursor.getColumnIndex("FIRST_DRIVER_DB_ID")));
				logBean.addProperty("x_GEOFENCE_ID", cursor.getString(cursor.getColumnIndex("GEOFENCE_DB_ID")));
				logBean.addProperty("x_GPS_DATE_TIME", cursor.getString(cursor.getColumnIndex("GPS_DATE_TIME")));
				logBean.addProperty("x_LAST_UPDATED_ON", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
				logBean.addProperty("x_LATITUDE", cursor.getString(cursor.getColumnIndex("LATITUDE")));
				logBean.addProperty("x_LOCAL_VEHICLE_LOG_ID", cursor.getString(cursor.getColumnIndex("VEHICLE_LOG_ID")));
				logBean.addProperty("x_LONGITUDE", cursor.getString(cursor.getColumnIndex("LONGITUDE")));
				logBean.addProperty("x_SECOND_DRIVER_ID", cursor.getString(cursor.getColumnIndex("SECOND_DRIVER_DB_ID")));
				logBean.addProperty("x_SPEED", cursor.getString(cursor.getColumnIndex("SPEED")));
				logBean.addProperty("x_START_DATE", cursor.getString(cursor.getColumnIndex("START_DATE")));
				logBean.addProperty("x_STATE", cursor.getString(cursor.getColumnIndex("STATE")));
				logBean.addProperty("x_STATUS", cursor.getString(cursor.getColumnIndex("STATUS")));
				logBean.addProperty("x_THIRD_DRIVER_ID", cursor.getString(cursor.getColumnIndex("THIRD_DRIVER_DB_ID")));
				// The transmit time is the current time when the object is built, not a value from
				// the row.
				logBean.addProperty("x_TRANSMIT_TIME", ""+ DateTimeConverterFunction.getDefaultSecond());
				logBean.addProperty("x_USER_ID", cursor.getString(cursor.getColumnIndex("FIRST_DRIVER_DB_ID")));
				logBean.addProperty("x_VEHICLE_ID", cursor.getString(cursor.getColumnIndex("VEHICLE_DB_ID")));
				logBean.addProperty("x_VEHICLE_STATUS", cursor.getString(cursor.getColumnIndex("VEHICLE_STATUS")));
				logBean.addProperty("x_ODO_METER", cursor.getString(cursor.getColumnIndex("ODOMETER_READING")));
				logBean.addProperty("x_ZIP", cursor.getString(cursor.getColumnIndex("ZIP")));
				logBean.addProperty("x_STOP_DISTANCE", cursor.getString(cursor.getColumnIndex("TIME_TO_STOP")));
				logBean.addProperty("x_SHIP_TO_DISTANCE", cursor.getString(cursor.getColumnIndex("TIME_TO_DESTINATION")));
				logBean.addProperty("x_EVENT_ID", cursor.getString(cursor.getColumnIndex("EVENT_ID")));
				logBean.addProperty("x_ACCELEROMETER_X", cursor.getString(cursor.getColumnIndex("ACCELEROMETER_X")));
				logBean.addProperty("x_ACCELEROMETER_Y", cursor.getString(cursor.getColumnIndex("ACCELEROMETER_Y")));
				logBean.addProperty("x_ACCELEROMETER_Z", cursor.getString(cursor.getColumnIndex("ACCELEROMETER_Z")));
				logBean.addProperty("x_ALTITUDE", cursor.getString(cursor.getColumnIndex("ALTITUDE")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Cursor and helper are closed on every path, including after an exception.
			if(cursor != null)
				cursor.close();
			if(dbManager != null)
				dbManager.close();
		}
		return logBean;
	}
	
	/**
	 * Opens a new status by inserting an open row in TBL_DRIVER_LOGS and then a temp row that
	 * carries that row's id. It does not close earlier rows. It returns logType once both inserts
	 * have run; if the type lookup or an insert throws, it returns prevLogType as passed.
	 */
	public String setNewDriverStatus(String logTypeName, String logType,
			String prevLogType, DispatchBean dispatchBean,
			String driverId, String startTime, String driverLogStatus ) {
		try {
			String logTypeId = new CommonDao().getTypeId(logTypeName, context);
	 		
			String logId;
			
			// insertInDriverLog returns -1 on its own failure, and that "-1" is still passed on to
			// the temp row.
			logId = insertInDriverLog(logTypeId, startTime,
					logType, "0", driverId, driverLogStatus) + "";
			
			
			insertInTempDriverLog(logTypeId, startTime,
					logType, "0", dispatchBean, driverId , logId);
			
			prevLogType = logType;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return prevLogType;
	}
	
	/**
	 * Closes every open TBL_DRIVER_LOGS row of the driver: END_TIME and END_DATE are set to
	 * endTime, and the end odometer and end vehicle log come from preferences. It returns the
	 * execSQL result, or false on an exception.
	 */
	public boolean updateDriverLogStatus (String driverId, String endTime) {
		DataBaseHelper dbManager = null;
		boolean bool= false;
		try {
			dbManager = new DataBaseHelper(context);
			double odometerReading = Double.parseDouble(mPrefs.getStringValue("odometer_reading_meter", "0.0"));
			// With the pattern "#.00", 12.5 gives "12.50" and 0.0 gives ".00".
			DecimalFormat df = new DecimalFormat("#.00");
			String sql = "UPDATE TBL_DRIVER_LOGS SET " +
					"ODOMETER_END_READING="+df.format(odometerReading) + ", " +
					"END_TIME = " + "'" + endTime + "'," +
					"END_DATE ='" + endTime + "', " +
					"LAST_UPDATED_ON=" + "'" + DateTimeConverterFunction.getDefaultSecond() + "', " +
					"END_VEHICLE_LOG_ID = " +"'" + mPrefs.getStringValue("vehicle_log_id", "") + "'" +
					" WHERE END_TIME = '0'" +
					" AND DRIVER_ID = " + driverId;
			Log.i("info", "update statement for driver log " + sql);
			bool =  dbManager.execSQL(sql);
			CommonDao.appendDriverLog("update last driver log status sql :" + sql);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(dbManager != null)
				dbManager.close();
		}
		return bool;
		
	}
	/**
	 * Closes the driver's open temp rows, adding the end address, the end vehicle log and the
	 * miles driven since the row started. Its reads must run before the UPDATE, because they find
	 * the open row through END_TIME='0'.
	 */
	public boolean updateTempDriverLogStatus (String driverId, String endTime) {
		DataBaseHelper dbManager = null;
		boolean bool = false;
		try {
			dbManager = new DataBaseHelper(context);
			
			String endAddress = "";
	           if(!mPrefs.getStringValue("vehicle_log_id", "").equalsIgnoreCase("")
	        		   && mPrefs.getStringValue("vehicle_log_id", "") != null)
	        	   endAddress = getAddressVehicleLog(mPrefs.getStringValue("vehicle_log_id", ""));
	           
	        // With no open temp row this is 0, the start-log lookup then also gives 0, and the
	        // miles sum runs from log 0 up to the current vehicle log.
	        long tempDriverLogId = getTempDriverLogId(driverId);
			long stateStartVehLogId = getStateStartVehLogId(tempDriverLogId);
			// An empty vehicle_log_id makes parseLong throw, which is caught, so no row is updated
			// and false is returned.
			long logTypeMiles = getLogTotalMiles(stateStartVehLogId, Long.parseLong(mPrefs.getStringValue("vehicle_log_id", "")));
			
			double odometerReading = Double.parseDouble(mPrefs.getStringValue("odometer_reading_meter", "0.0"));
			DecimalFormat df = new DecimalFormat("#.00");
			String sql = "UPDATE TBL_TEMP_DRIVER_LOGS set " +
					"ODOMETER_END_READING="+df.format(odometerReading) + ", " +
					"END_TIME = " + "'" + endTime + "'," +
					"END_DATE ='" + endTime + "', " +
					"LAST_UPDATED_ON=" + "'" + DateTimeConverterFunction.getDefaultSecond() + "', " +
					"LOG_TOTAL_MILES ='" + logTypeMiles + "', " +
					"STATE_END_ADDRESS" + "='"+endAddress + "', "+ 
					"STATE_END_VEHICLE_LOG_ID="+mPrefs.getStringValue("vehicle_log_id", "") +
					" WHERE END_TIME='0' " +
					"AND DRIVER_ID = " + driverId;
			Log.i("info", "update statement for temp driver log " + sql);
			bool =  dbManager.execSQL(sql);
			CommonDao.appendDriverLog("Update last temp driver log status sql :" + sql);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(dbManager != null)
				dbManager.close();
		}
		return bool;		
		
	}
	/**
	 * Returns the given driver's open temp row, or 0 if none is open.
	 */
	private long getTempDriverLogId(String driverId) {
		DataBaseHelper dbManager = new DataBaseHelper(context);
		long tempDriverLogId = 0;
		String sql = "SELECT TEMP_DRIVER_LOG_ID" +
				" FROM TBL_TEMP_DRIVER_LOGS" +
				" WHERE END_TIME='0'" +
				" AND DRIVER_ID = ?";
		Cursor cursor = dbManager.getWritableDatabase().rawQuery(sql, new String[]{driverId});
		if(cursor.moveToFirst()) {
			tempDriverLogId = cursor.getLong(cursor.getColumnIndex("TEMP_DRIVER_LOG_ID"));
		}
		if(cursor != null)
			cursor.close();
		if(dbManager != null)
			dbManager.close();
		return tempDriverLogId;
	}
	/**
	 * Returns 0 when no temp row has that id.
	 */
	private long getStateStartVehLogId(long tempDriverLogId) {
		DataBaseHelper dbManager = new DataBaseHelper(context);
		long startVehLogId = 0;
		String sql = "SELECT STATE_START_VEHICLE_LOG_ID" +
				" FROM TBL_TEMP_DRIVER_LOGS" +
				" WHERE TEMP_DRIVER_LOG_ID= " + tempDriverLogId;
		Cursor cursor = dbManager.getCursor(sql);
		if(cursor.moveToFirst()) {
			startVehLogId = cursor.getLong(cursor.getColumnIndex("STATE_START_VEHICLE_LOG_ID"));
		}
		if(cursor != null)
			cursor.close();
		if(dbManager != null)
			dbManager.close();			
		return startVehLogId;
	}
	
	/**
	 * Sums DISTANCE over the inclusive id range. getLong truncates a fractional total, and the
	 * result is 0 when no row falls in the range.
	 */
	private long getLogTotalMiles(long stateStartVehLogId,
			long stateEndVehLogId) {
		DataBaseHelper dbManager = new DataBaseHelper(context);
		long logTypeMiles = 0;
		String sql = "SELECT SUM(DISTANCE) totalMiles" +
				" FROM TBL_VEHICLE_LOG WHERE VEHICLE_LOG_ID BETWEEN '"+ stateStartVehLogId+"' AND '"+stateEndVehLogId+"'";
		Cursor cursor = dbManager.getCursor(sql);
		if(cursor.moveToFirst()) {
			logTypeMiles = cursor.getLong(cursor.getColumnIndex("totalMiles"));
		}
		
		if(cursor != null)
			cursor.close();
		if(dbManager != null)
			dbManager.close();		
		return logTypeMiles;
	}
	
	/**
	 * Inserts one TBL_DRIVER_LOGS row and returns its id, or -1 on an exception. An endDateTime of
	 * "0" makes an open row whose END_DATE equals its start and whose end odometer and end vehicle
	 * log are blank. Any other value makes a closed row stamped with the current odometer and
	 * vehicle log.
	 */
	public long insertInDriverLog (String logTypeId, String startDateTime, String logType,
			String endDateTime, String driverId, String driverLogStatus) {
		CommonDao.appendDriverLog("LogTypeId :" + logTypeId + "\nStartDateTime :" + startDateTime);
		DataBaseHelper dbManager = new DataBaseHelper(context);
		long driverLogId = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));
			values.put("DRIVER_ID",  driverId);
			Log.i("info", "device id when insert value in driver log table " +mPrefs.getStringValue("device_id", ""));
			values.put("DEVICE_ID", mPrefs.getStringValue("device_id", ""));
			values.put("VEHICLE_ID", mPrefs.getStringValue("vehicle_id", ""));
			values.put("DISPATCH_ID", mPrefs.getStringValue("dispatch_id", ""));
			values.put("LOG_TYPE_ID", logTypeId);
			double odometerReading = Double.parseDouble(mPrefs.getStringValue("odometer_reading_meter", "0.0"));
			DecimalFormat df = new DecimalFormat("#.00");
			values.put("ODOMETER_START_READING", df.format(odometerReading));
			values.put("LOG_TOTAL_MILES", "");
			values.put("START_VEHICLE_LOG_ID", mPrefs.getStringValue("vehicle_log_id", ""));
			values.put("START_TIME", startDateTime);
			values.put("LOG_TYPE", logType);
			values.put("END_TIME", endDateTime);
			values.put("START_DATE", startDateTime);
			
			if(!endDateTime.equalsIgnoreCase("0")){
				values.put("END_DATE", endDateTime);
				// Unlike the start reading, this end reading is stored as the raw preference
				// string, without the "#.00" format.
				values.put("ODOMETER_END_READING", mPrefs.getStringValue("odometer_reading_meter", ""));
				values.put("END_VEHICLE_LOG_ID", mPrefs.getStringValue("vehicle_log_id", ""));
			}else{
				values.put("END_DATE", startDateTime);
				values.put("ODOMETER_END_READING", "");
				values.put("END_VEHICLE_LOG_ID", "");			
			}
			values.put("CONFIRM_FLAG", "Y");
			values.put("STATUS", "A");
			values.put("LOG_STATUS", driverLogStatus);
			values.put("CREATED_BY", mPrefs.getStringValue("user_id", ""));
			values.put("CREATED_ON", DateTimeConverterFunction.getDefaultSecond());
			values.put("UPDATED_BY", mPrefs.getStringValue("user_id", ""));
			values.put("LAST_UPDATED_ON", DateTimeConverterFunction.getDefaultSecond());
			values.put("DB_ID", "");
			values.put("SYNC_FLAG", "N");
			values.put("SYNC_AVAILABILITY", "Y");
			driverLogId = dbManager.insert("TBL_DRIVER_LOGS", values);
			CommonDao.appendDriverLog("Insert in driver log l"
 					+ "ogType :" + logType
 					+ " Start Time:" + startDateTime
 					+ " End Time:" + endDateTime
 					+ " driverlogID:" + driverLogId
 							);
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(dbManager != null)
				dbManager.close();
		}
        return driverLogId;
	}
	
	/**
	 * Inserts the temp row that goes with main row driverLogId and returns its id, or 0 on an
	 * exception. Dispatch fields come from dispatchBean, with nulls stored as "". With no bean,
	 * only the vehicle number is filled, from TBL_VEHICLES.
	 */
	public long insertInTempDriverLog(String logTypeId, String startDateTime, String logType,
			String endDateTime, DispatchBean dispatchBean, String driverId, String driverLogId) {
		long tempLogId = 0;
		// The vehicle number is read before the helper is opened, and it is used only when
		// dispatchBean is null. vehicle_id is pasted unquoted, so it must be numeric.
		String sql = "SELECT VEHICLE_NUMBER FROM TBL_VEHICLES" +
				" WHERE VEHICLE_ID=" + mPrefs.getStringValue("vehicle_id", "");
		String vehNum = new DataBaseCommonFunction().getSingleValue(sql, context);
		DataBaseHelper dbManager  = new DataBaseHelper(context);
		try {
			ContentValues values = new ContentValues();
			values.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));
			values.put("DRIVER_ID", driverId);
			if(dispatchBean != null) {
				values.put("VEHICLE_NUMBER", dispatchBean.getVehicleNo() == null ? "" : dispatchBean.getVehicleNo());
				values.put("DISPATCH_NUMBER", dispatchBean.getDispatchNo() == null ? "" : dispatchBean.getDispatchNo());
				values.put("DISPATCH_NAME", dispatchBean.getDispatchName() == null ? "" : dispatchBean.getDispatchName());
				values.put("TRIP_START_ADDRESS", dispatchBean.getPickUpPlace() == null ? "" : dispatchBean.getPickUpPlace());
				values.put("TRIP_END_ADDRESS", dispatchBean.getDropOffPlace() == null ? "" : dispatchBean.getDropOffPlace());
			} else {
				values.put("VEHICLE_NUMBER", vehNum);
				values.put("DISPATCH_NUMBER", "");
				values.put("DISPATCH_NAME", "");
				values.put("TRIP_START_ADDRESS", "");
				values.put("TRIP_END_ADDRESS", "");				
			}
			values.put("STATE_START_VEHICLE_LOG_ID", mPrefs.getStringValue("vehicle_log_id", ""));
			// The start address is looked up only when a vehicle log id is stored; otherwise the
			// column is not set.
			if(!mPrefs.getStringValue("vehicle_log_id", "").equalsIgnoreCase("")) {
				values.put("STATE_START_ADDRESS", getAddressVehicleLog(mPrefs.getStringValue("vehicle_log_id", "")));
			}
			double odometerReading = Double.parseDouble(mPrefs.getStringValue("odometer_reading_meter", "0.0"));
			DecimalFormat df = new DecimalFormat("#.00");
			values.put("ODOMETER_START_READING", df.format(odometerReading));
			values.put("START_TIME", startDateTime);
			values.put("END_TIME", endDateTime);
			values.put("START_DATE", startDateTime);
			
			if(!endDateTime.equalsIgnoreCase("0")) {
				values.put("END_DATE", endDateTime);
				values.put("ODOMETER_END_READING", mPrefs.getStringValue("odometer_reading_meter", ""));
				values.put("STATE_END_VEHICLE_LOG_ID", mPrefs.getStringValue("vehicle_log_id", ""));
				values.put("STATE_END_ADDRESS", getAddressVehicleLog(mPrefs.getStringValue("vehicle_log_id", "")));
			} else {
				values.put("END_DATE", startDateTime);
				values.put("ODOMETER_END_READING", "");
				values.put("STATE_END_VEHICLE_LOG_ID", "");
			}
			// Miles start at 0 and are filled in by updateTempDriverLogStatus when the row is
			// closed.
			values.put("LOG_TOTAL_MILES", 0);
			values.put("LOG_TYPE", logType);
			values.put("LOG_TYPE_ID", logTypeId);
			values.put("RESULT", "");
			values.put("STATUS", "A");
			values.put("RECORD_STATUS", "Y");
			values.put("CREATED_BY", mPrefs.getStringValue("user_id", ""));
			values.put("CREATED_ON", DateTimeConverterFunction.getDefaultSecond());
			values.put("UPDATED_BY", mPrefs.getStringValue("user_id", ""));
			values.put("LAST_UPDATED_ON", DateTimeConverterFunction.getDefaultSecond());
			values.put("DRIVER_LOG_ID", driverLogId);
			tempLogId = dbManager.insert("TBL_TEMP_DRIVER_LOGS", values);
			CommonDao.appendDriverLog("Insert in temp driver log"
						+ " l"+"ogType :" + logType
						+ " STart Time:" + startDateTime
						+ " End Time:" + endDateTime
						+ " tempdriverlogID:" + tempLogId
						);
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(dbManager != null)
				dbManager.close();
		}
		return tempLogId;
	}
	/**
	 * Returns "" when no row matches or the query throws. A row whose ADDRESS_DETAIL is null
	 * returns null.
	 */
	private String getAddressVehicleLog(String vehicleLogId) {
		
		String fullAddress = "";
		DataBaseHelper dbManager = null;
		Cursor cursor = null;
		try {
			dbManager = new DataBaseHelper(context);
			String sql = "SELECT ADDRESS_DETAIL from VW_VEHICLE_LOG where VEHICLE_LOG_ID= '" + vehicleLogId + "'";
			Log.i("info", "getAddress Form veh log sql :"+sql);
			cursor = dbManager.getCursor(sql);
			if(cursor.moveToFirst()) {
				fullAddress = cursor.getString(cursor.getColumnIndex("ADDRESS_DETAIL"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
			if(dbManager != null)
				dbManager.close();
		}
		return fullAddress;
	}
	
	/**
	 * Reads the newest open entry for driving_Driver_id, but closes and inserts rows under
	 * user_id. The thresholds are given in minutes in preferences and turned into seconds here:
	 * the defaults of 5 and 15 give 300 and 900.
	 */
	public void logInTimeDriverState (long dateTime, String driverLogStatus) {
		Map<String, String> lastDriverLogValueMap =  showLastDriverLogValue( mPrefs.getStringValue("driving_Driver_id", ""), new String[]{"LOG_TYPE" ,"END_DATE"});
		// A missing END_DATE becomes 0, so the gap to dateTime is the whole epoch time and every
		// threshold is exceeded.
		long V_END_DATE = Long.parseLong(lastDriverLogValueMap.get("END_DATE") == null ? "0" : lastDriverLogValueMap.get("END_DATE"));
		long onDutyTime = Long.parseLong(mPrefs.getStringValue("on_duty_time", "5")) * 60;
		long offDutyTime = Long.parseLong(mPrefs.getStringValue("off_duty_time", "15")) * 60;
		String prevLogType = lastDriverLogValueMap.get("LOG_TYPE");
		String onTypeId = new CommonDao().getTypeId("ON_DUTY", context);
		
		long time = 0;
		// With no open newest entry, an on-duty CD row is opened at dateTime and nothing is
		// closed.
		if(prevLogType == null || prevLogType.equalsIgnoreCase("")){
			setNewDriverStatus("ON_DUTY", "CD", prevLogType, null, mPrefs.getStringValue("driving_Driver_id", ""), dateTime+"", driverLogStatus);
		}else {
			if(prevLogType != null && prevLogType.equalsIgnoreCase("DR")) {
				// After driving, each threshold exceeded inserts one more period before the final
				// CD. For example, END_DATE 1000 and dateTime 3000 with thresholds 300 and 900
				// give: CD from 1300, OD from 2200, then CD from 3000.
				if((dateTime - V_END_DATE) > onDutyTime) {
					long endOnTime = V_END_DATE + onDutyTime;
					String logType = "CD";
					updateDriverLogStatus(mPrefs.getStringValue("user_id", ""), 
											endOnTime+"");
					updateTempDriverLogStatus(mPrefs.getStringValue("user_id", ""), 
												endOnTime+"");
					String logId = insertInDriverLog(onTypeId, endOnTime+"", logType, "0", mPrefs.getStringValue("user_id", ""), "A")+"";
					insertInTempDriverLog(onTypeId, endOnTime+"", logType, "0", null, mPrefs.getStringValue("user_id", ""), logId);
					
					if((dateTime - endOnTime) > offDutyTime) {
						long endOffTime = endOnTime + offDutyTime;
						logType = "OD";
						String typeId = new CommonDao().getTypeId("OFF_DUTY", context);
						updateDriverLogStatus(mPrefs.getStringValue("user_id", ""), 
											endOffTime+"");
						updateTempDriverLogStatus(mPrefs.getStringValue("user_id", ""), 
												endOffTime+"");
						logId = insertInDriverLog(typeId, endOffTime+"", logType, "0", mPrefs.getStringValue("user_id", ""), "A")+"";
						insertInTempDriverLog(typeId, endOffTime+"", logType, "0", null, mPrefs.getStringValue("user_id", ""), logId);
						
					}
					time = dateTime;
				} else {
					time = dateTime;
				}
			} else if(prevLogType != null && prevLogType.equalsIgnoreCase("CD")) {
				// From CD, a gap above the off-duty threshold inserts OD at END_DATE + threshold
				// before the final CD at dateTime. A smaller gap returns at once, leaving the
				// current CD row open. For example, END_DATE 1000 and dateTime 1500 with 900 write
				// nothing.
				if((dateTime - V_END_DATE) > offDutyTime) {
					time = V_END_DATE + offDutyTime;
					String typeId = new CommonDao().getTypeId("OFF_DUTY", context);
					String logType = "OD";
					updateDriverLogStatus(mPrefs.getStringValue("user_id", ""), 
										time+"");
					updateTempDriverLogStatus(mPrefs.getStringValue("user_id", ""), 
											time+"");
					String logId = insertInDriverLog(typeId, time+"", logType, "0", mPrefs.getStringValue("user_id", ""), "A")+"";
					insertInTempDriverLog(typeId, time+"", logType, "0", null, mPrefs.getStringValue("user_id", ""), logId);

					time = dateTime;
				} else {
					return;
				}
			} else {
				time = dateTime;
			}
			
			// Each branch that reaches this point closes the open rows at time and opens a CD row.
			updateDriverLogStatus(mPrefs.getStringValue("user_id", ""), 
									time+"");
			updateTempDriverLogStatus(mPrefs.getStringValue("user_id", ""), 
									time+"");
			
			String logId = insertInDriverLog(onTypeId, time+"", "CD", "0", mPrefs.getStringValue("user_id", ""), "A")+"";
			insertInTempDriverLog(onTypeId, time+"", "CD", "0", null, mPrefs.getStringValue("user_id", ""), logId);
		}
	}
	
	/**
	 * Closes the driver's state at the current time and ends with an open OD row, unless the
	 * newest entry is missing or already OD. Rows are written under user_id, while the newest
	 * entry is read for driving_Driver_id.
	 */
	public void logoutTimeDriverState (String driverLogStatus) {
		Map<String, String> lastDriverLogValueMap =  showLastDriverLogValue( mPrefs.getStringValue("driving_Driver_id", ""), new String[]{"LOG_TYPE" ,"END_DATE"});
		String prevLogType = lastDriverLogValueMap.get("LOG_TYPE");
		long V_END_DATE = Long.parseLong(lastDriverLogValueMap.get("END_DATE") == null ? "0" : lastDriverLogValueMap.get("END_DATE"));
		
		long currentCapturetime =  DateTimeConverterFunction.getDefaultSecond();
		long onDutyTime = Long.parseLong(mPrefs.getStringValue("on_duty_time", "5")) * 60;
		long offDutyTime = Long.parseLong(mPrefs.getStringValue("off_duty_time", "15")) * 60;
		long time;
		String onTypeId, offTypeId = new CommonDao().getTypeId("OFF_DUTY", context);
		// From DR, a gap above the on-duty threshold first inserts CD at END_DATE + threshold.
		// Otherwise OD is inserted at the current time with the OFF_DUTY type id and the method
		// returns.
		if(prevLogType != null && prevLogType.equalsIgnoreCase("DR")) {
			if((currentCapturetime - V_END_DATE) > onDutyTime) {
				time = V_END_DATE + onDutyTime;
				onTypeId = new CommonDao().getTypeId("ON_DUTY", context);
				prevLogType = "CD";
			} else {
				time = currentCapturetime;
				onTypeId = new CommonDao().getTypeId("OFF_DUTY", context);
				prevLogType = "OD";
			}
			
			updateDriverLogStatus(mPrefs.getStringValue("user_id", ""), 
									time+"");
			updateTempDriverLogStatus(mPrefs.getStringValue("user_id", ""), 
									time+"");
			String logId = insertInDriverLog(onTypeId, time+"", prevLogType, "0", mPrefs.getStringValue("user_id", ""), "A")+"";
			insertInTempDriverLog(onTypeId, time+"", prevLogType, "0", null, mPrefs.getStringValue("user_id", ""), logId);
			
			if(!prevLogType.equalsIgnoreCase("CD")) {
				return;
			}
			// For example, END_DATE 1000 and now 3000 with thresholds 300 and 900: CD starts at
			// 1300, 3000 - 1300 = 1700 exceeds 900, so OD starts at 2200.
			time = ((currentCapturetime - time) > offDutyTime ? (time + offDutyTime) : currentCapturetime);
		}else if(prevLogType != null && prevLogType.equalsIgnoreCase("CD")) {
			// From CD, OD starts at END_DATE + threshold when the gap exceeds it, otherwise at the
			// current time.
			time = ((currentCapturetime - V_END_DATE) > offDutyTime ? (V_END_DATE + offDutyTime) : currentCapturetime);
		} else {
			time = currentCapturetime;
		}
		updateDriverLogStatus(mPrefs.getStringValue("user_id", ""), time+"");
		updateTempDriverLogStatus(mPrefs.getStringValue("user_id", ""), 
									time+"");
		// A null type means there was no open newest entry, so rows are only closed. An existing
		// OD entry is closed without a new one being opened.
		if(!(prevLogType == null || prevLogType.equalsIgnoreCase("OD"))) {
			String logId = insertInDriverLog(offTypeId, time+"", "OD", "0", mPrefs.getStringValue("user_id", ""), "A")+"";
			insertInTempDriverLog(offTypeId, time+"", "OD", "0", null, mPrefs.getStringValue("user_id", ""), logId);
		}
	}
	
	
}
