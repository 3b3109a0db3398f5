/*
 * Logs vehicle position samples into TBL_VEHICLE_LOG, keeps the user last-status row in step with
 * the active dispatch, and estimates times to the next stop and the destination. A sample's
 * distance is measured from the previous point kept in preferences. It is added to the odometer
 * and, during an active dispatch, to the dispatch distance that getETA uses. The row is then
 * inserted and the new point saved, and an optional reverse geocode calls back into getAddress to
 * fill the address columns. ETA relies on static state shared by every instance: getETACounter
 * builds etaArray through getETAArray before getETA can read it, with stopSequence and
 * arraySequence marking the current stop and leg. SQL text is built by concatenation, with
 * escapeSql applied to text values.
 */
package com.fenterex.driver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.TextView;

import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.map.AddressInterface;
import com.fenterex.map.GetAddress;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.preferences.EventIdMapping;
import com.fenterex.webservice.LocalService;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Common driver operations on the vehicle log, user last status and dispatch ETA data.
 */
public class CommonDriverFunction implements AddressInterface
{
	/**
	 * Kept as Object but cast to Context for every database and preference use, so a non-Context
	 * argument fails with ClassCastException in the constructor.
	 */
	private Object context;

	/**
	 * Preference store carrying state between calls: previous position, running odometer, dispatch
	 * distance, pending event id and ETA counter.
	 */
	private AppPreferences mPrefs;

	/**
	 * Rebuilt for each logged sample inside insertTblVehicleLog.
	 */
	private ContentValues logContentValues;

	/**
	 * STOP_SEQUENCE of the first stop that getETAArray reads and that etaForNegativeDistance
	 * targets; one past the highest stop sequence means the dispatch end address. Static, so
	 * shared across instances.
	 */
	public static int stopSequence = 1;

	/**
	 * Row of etaArray treated as the current leg; rows after it are summed as the remaining travel
	 * time.
	 */
	public static int arraySequence = 0;

	/**
	 * One row per remaining leg holding distance, travel time and distance divided by time rounded
	 * to two decimals; null until getETAArray runs, in which case getETA throws.
	 */
	public static double[][] etaArray;

	public CommonDriverFunction(Object context)
	{
		this.context = context;
		mPrefs = AppPreferences.getAppPreferences((Context) context);
	}

	/**
	 * Called from activity to perform common insert in to vehicle log table
	 * 
	 * @param values
	 *            ContentValues for TBL_VEHICLE_LOG table
	 * @return vehicleLogId id of inserted row
	 */
	public long commonInsertVehicleLog(ContentValues values)
	{
		// Attaches the pending event id to this row and clears it, so the next insert does not
		// carry the same event.
		values.put("EVENT_ID", mPrefs.getStringValue("log_event", ""));
		mPrefs.putStringValue("log_event", "");
		long vehicleLogId = new DataBaseCommonFunction().insertValues("TBL_VEHICLE_LOG", values, context);

		// GetAddress receives this object as callback along with the inserted row id, so
		// getAddress updates exactly this row.
		if(mPrefs.getBooleanValue("fetch_address"))
		{
			new GetAddress(this, values.getAsDouble("LATITUDE"), values.getAsDouble("LONGITUDE"), null,
					vehicleLogId);
		}
		return vehicleLogId;
	}

	/**
	 * Called from activity to perform insert in to vehicle log table
	 * 
	 * @param latitudeGiven
	 * @param longitudesGiven
	 * @param speed
	 * @param bearing
	 * @param dispatchStatus
	 * @param eventDataId
	 */
	public void insertTblVehicleLog(double latitudeGiven, double longitudesGiven, float speed, float bearing,
			String dispatchStatus, String eventDataId)
	{
		double distanceGiven = 0;
		String timeToStop = "";
		String timeToShip = "";
		long dateTime = DateTimeConverterFunction.getDefaultSecond();
		DecimalFormat df = new DecimalFormat("#.00");
		String engineStatus = "";
		String vehicleStatus = "";
		try
		{
			// Measured from the previous point in preferences, defaulting to 0.0,0.0 when none is
			// stored; on a parse failure the distance stays 0 and the sample is logged as no
			// movement.
			distanceGiven = CommonFunction.getDistance(latitudeGiven, longitudesGiven,
					Double.parseDouble(mPrefs.getStringValue("latitude", "0.0")),
					Double.parseDouble(mPrefs.getStringValue("longitude", "0.0")));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Speeds of zero or below, including negative readings, count as engine off and idle; any
		// positive speed counts as on and running.
		if(speed <= 0.0)
		{
			engineStatus = EventIdMapping.getEngineStatus("OFF");
			vehicleStatus = EventIdMapping.getVehicleStatus("IDLE");
		}
		else
		{
			engineStatus = EventIdMapping.getEngineStatus("ON");
			vehicleStatus = EventIdMapping.getVehicleStatus("RUNNING");
		}

		// Jumps of more than 5000 since the last stored position are not logged
		if(distanceGiven <= 5000.0)
		{
			// The odometer is stored as a string, and the new leg is saved before the row is built
			// so the ODOMETER_READING read back below includes it; stored 1200.0 plus 35.5 gives
			// 1235.5.
			double odometerReading = Double.parseDouble(mPrefs.getStringValue("odometer_reading_meter", "0.0"));
			odometerReading = odometerReading + distanceGiven;
			mPrefs.putStringValue("odometer_reading_meter", odometerReading + "");

			logContentValues = new ContentValues();
			logContentValues.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));
			logContentValues.put("VEHICLE_ID", mPrefs.getStringValue("vehicle_id", ""));
			logContentValues.put("GEOFENCE_ID", mPrefs.getStringValue("geofence_id", ""));
			logContentValues.put("DISPATCH_ID", mPrefs.getStringValue("dispatch_id", "").trim());
			logContentValues.put("FIRST_DRIVER_ID", mPrefs.getStringValue("user_id", "").trim());
			logContentValues.put("SECOND_DRIVER_ID", mPrefs.getStringValue("second_driver_id", "").trim());
			logContentValues.put("THIRD_DRIVER_ID", mPrefs.getStringValue("third_driver_id", "").trim());
			logContentValues.put("DEVICE_ID", mPrefs.getStringValue("device_id", "").trim());
			logContentValues.put("LATITUDE", latitudeGiven);
			logContentValues.put("LONGITUDE", longitudesGiven);
			logContentValues.put("SPEED", speed + "");
			logContentValues.put("DISTANCE", df.format(distanceGiven));
			logContentValues.put("GPS_DATE_TIME", dateTime);
			logContentValues.put("TRANSMIT_TIME", dateTime);
			logContentValues.put("COURSE_OF_GROUND", bearing);
			logContentValues.put("ENGINE_STATUS", engineStatus);
			logContentValues.put("DIRECTION", "");
			logContentValues.put("STATUS", "A");
			logContentValues.put("START_DATE", dateTime);
			logContentValues.put("END_DATE", dateTime);
			logContentValues.put("CREATED_BY", mPrefs.getStringValue("user_id", "").trim());
			logContentValues.put("CREATED_ON", dateTime);
			logContentValues.put("UPDATED_BY", mPrefs.getStringValue("user_id", "").trim());
			logContentValues.put("LAST_UPDATED_ON", dateTime);
			logContentValues.put("DB_ID", "");
			// An empty dispatch status is stored empty instead of going through the mapping.
			logContentValues.put("DISPATCH_STATUS",
					dispatchStatus.equalsIgnoreCase("") ? "" : EventIdMapping.getDispatchStatus(dispatchStatus));

			// Dispatch distance and ETA advance only while the stored status is START or
			// IN-TRANSIT; otherwise both time columns stay empty.
			if("START".equalsIgnoreCase(mPrefs.getStringValue("dispatch_status", ""))
					|| "IN-TRANSIT".equalsIgnoreCase(mPrefs.getStringValue("dispatch_status", "")))
			{
				try
				{
					// Running distance for the current dispatch, which getETA subtracts from the
					// current leg's planned distance.
					double currentDistance = Double.parseDouble(mPrefs.getStringValue("distance", "0.0"));
					currentDistance = currentDistance + distanceGiven;
					mPrefs.putStringValue("distance", currentDistance + "");
					// Passes the previous point from preferences, because latitude and longitude
					// are overwritten only after the insert; an uninitialised etaArray or a short
					// result throws here and is caught, leaving unset times empty.
					String time[] = getETA(Double.parseDouble(mPrefs.getStringValue("latitude", "0.0")),
							Double.parseDouble(mPrefs.getStringValue("longitude", "0.0"))).split("@");
					timeToStop = time[0];
					timeToShip = time[1];
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			logContentValues.put("TIME_TO_DESTINATION", timeToShip);
			logContentValues.put("TIME_TO_STOP", timeToStop);
			logContentValues.put("SYNC_FLAG", "N");
			odometerReading = Double.parseDouble(mPrefs.getStringValue("odometer_reading_meter", "0.0"));
			logContentValues.put("ODOMETER_READING", df.format(odometerReading));
			logContentValues.put("SYNC_AVAILABILITY", "Y");
			logContentValues.put("BATTERY_STATUS",
					EventIdMapping.getBatteryStatus(mPrefs.getStringValue("battery_Status", "")));
			logContentValues.put("VEHICLE_STATUS", vehicleStatus);
			logContentValues.put("BATTERY_PERCENTAGE", mPrefs.getStringValue("battery_percentage", "100"));
			logContentValues.put("ADDRESS_FLAG", "N");
			// Read without clearing here; it is cleared in the same preferences write that saves
			// the new point.
			logContentValues.put("EVENT_ID", mPrefs.getStringValue("log_event", ""));
			logContentValues.put("EVENT_DATA_ID", eventDataId);

			logContentValues.put("ACCELEROMETER_X", mPrefs.getStringValue("accelerometer_x", "0.0"));
			logContentValues.put("ACCELEROMETER_Y", mPrefs.getStringValue("accelerometer_y", "0.0"));
			logContentValues.put("ACCELEROMETER_Z", mPrefs.getStringValue("accelerometer_z", "0.0"));
			logContentValues.put("ALTITUDE", mPrefs.getStringValue("altitude", "0.0"));
			DataBaseHelper dbManager = new DataBaseHelper((Context) context);
			// The row id is narrowed to int and saved as vehicle_log_id below only when it is not
			// -1.
			int vehicleLogId = (int) dbManager.insert("TBL_VEHICLE_LOG", logContentValues);
			dbManager.close();

			// The saved point becomes the origin for the next sample's distance, and the pending
			// event is cleared.
			mPrefs.putStringInPreferences(new String[] { "latitude", "longitude", "log_event" }, new String[] {
					latitudeGiven + "", longitudesGiven + "", "" });

			// Resets LocalService's static distance after every logged sample.
			new LocalService();
			LocalService.distance = 0.0;
			Log.i("info", "veh log id common :" + vehicleLogId);
			// Preferences now hold this sample's point, so the geocode uses the coordinates just
			// inserted.
			if(mPrefs.getBooleanValue("fetch_address"))
			{
				new GetAddress(this, Double.parseDouble(mPrefs.getStringValue("latitude", "0.0")),
						Double.parseDouble(mPrefs.getStringValue("longitude", "0.0")), null, vehicleLogId);
			}
			if(vehicleLogId != -1)
				mPrefs.putStringValue("vehicle_log_id", vehicleLogId + "");
		}
	}

	/**
	 * Stores the given dispatch in the user last status table.
	 */
	public void updateUserLastStatus(String dispatchId, String dispatchActualId, String dispatchStatus)
	{
		// Updates only the row for the stored company and user; updateSql's boolean result is
		// ignored here, so a failure shows only in the logs.
		String sql = "UPDATE TBL_USER_LAST_STATUS SET " + "DISPATCH_ID = '" + escapeSql(dispatchId)
				+ "', DISPATCH_ACTUAL_ID='" + escapeSql(dispatchActualId) + "', DISPATCH_STATUS='"
				+ escapeSql(dispatchStatus) + "' " + "WHERE "

				+ " COMPANY_ID = '" + escapeSql(mPrefs.getStringValue("company_id", "")) + "'" + " AND USER_ID = '"
				+ escapeSql(mPrefs.getStringValue("user_id", "")) + "'";
		Log.i("info", "user last status sql :" + sql);
		updateSql(sql);
	}

	/**
	 * Clears the dispatch and geofence data of the user last status row for the given dispatch.
	 */
	public void updateBlankUserStatus(String dispatchActualId)
	{
		// Clears dispatch, geofence, counter and distance fields, marks status and geofence
		// activity OUT and stamps LAST_UPDATED_ON. The WHERE clause also requires the given
		// dispatch actual id, so a row already on another dispatch is left untouched.
		String sql = "UPDATE TBL_USER_LAST_STATUS SET "
				+ "DISPATCH_STATUS='', DISPATCH_ID='', DISPATCH_ACTUAL_ID='', "
				+ "LATITUDE='', LONGITUDE='', GEOFENCE_ID='', DISPATCH_STOP_ID='', "
				+ "LAST_GEOFENCE_ID='', LAST_GEOFENCE_IN_TIME='', "
				+ "CURRENT_STATUS='OUT', GEOFENCE_ACTIVITY='OUT', GEOFENCE_TYPE='',"
				+ "GEOFENCE_TITLE='', STOPPAGE_ACTUAL_ID='', " + "LAST_UPDATED_ON='"
				+ DateTimeConverterFunction.getDefaultSecond() + "', " + "COUNTER='', DISTANCE='', SEQUENCE='' "

				+ "WHERE DISPATCH_ACTUAL_ID='" + escapeSql(dispatchActualId) + "' AND USER_ID ="
				+ "'" + escapeSql(mPrefs.getStringValue("user_id", "")) + "'" + " AND COMPANY_ID='"
				+ escapeSql(mPrefs.getStringValue("company_id", "")) + "'";
		Log.i("info", "UPDATE USER LAST STATUS BLANK SQL :" + sql);
		// The helper is opened inside try and closed in finally, so the connection is released
		// even when execSQL throws.
		DataBaseHelper dbManager = null;
		try
		{
			dbManager = new DataBaseHelper((Context) context);
			boolean flag = dbManager.execSQL(sql);
			CommonDao.appendLog("Update blank user status flag :" + flag + "\n sql :" + sql);
			Log.i("info", "UPDATE USER LAST STATUS BLANK SQL FLAG :" + flag);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(dbManager != null)
				dbManager.close();
		}
	}

	/**
	 * Executes the given user last status update.
	 * 
	 * @param sql
	 * @return result of the execution, false on error
	 */
	private boolean updateSql(String sql)
	{
		// Returns execSQL's flag, or false when an exception is caught; the helper is closed on
		// both paths.
		DataBaseHelper dbManager = null;
		try
		{
			dbManager = new DataBaseHelper((Context) context);
			Log.i("Info", "Last status update query : " + sql);
			boolean flag = dbManager.execSQL(sql);
			CommonDao.appendLog("Update user last status Dispatch id and dispatch actual id :" + sql + " \nflag :" + flag);
			Log.i("Info", "dbManager flag :" + flag);
			return flag;
		}
		catch(Exception e)
		{
			Log.i("Info", "Exception in setUserLastStatus : " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if(dbManager != null)
				dbManager.close();
		}
		return false;
	}

	/**
	 * Delegates to DispatchSummary.getDispatchSummaryData with this object's context.
	 */
	public void insertDispatchSummaryData(String dispatchActualId)
	{
		new DispatchSummary((Context) context).getDispatchSummaryData();
	}

	/**
	 * Stores the number of active stops of the dispatch plus the destination as the ETA counter and
	 * builds the ETA array from it.
	 */
	public void getETACounter(String dispatchId)
	{
		DataBaseHelper dbManager = null;
		String sql = "";
		Cursor cursor = null;
		try
		{
			dbManager = new DataBaseHelper((Context) context);
			// Counts active stops whose start date has been reached and whose end date has not
			// passed or is null, comparing local calendar dates.
			sql = "SELECT COUNT(DISPATCH_ID) COUNTER FROM TBL_DISPATCH_STOPS WHERE "
					+ "DISPATCH_ID = '"
					+ escapeSql(dispatchId)
					+ "' and  status = 'A' and "
					+ " (SELECT date('now','localtime') ) >= date(stop_start_time,'unixepoch','localtime') "
					+ " and ((SELECT date('now','localtime')) <= date(end_date,'unixepoch','localtime') or date(end_date,'unixepoch','localtime') is null) "
					+ " order by stop_sequence";
			cursor = dbManager.getCursor(sql);
			if(cursor.moveToFirst())
			{
				// One is added for the destination, so 3 active stops store a counter of 4. The
				// dispatch distance is reset to 0 in preferences and in TBL_USER_LAST_STATUS.
				mPrefs.putStringValue("counter", cursor.getInt(cursor.getColumnIndex("COUNTER")) + 1 + "");
				mPrefs.putStringValue("distance", "0");
				String sqlUpdate = "UPDATE TBL_USER_LAST_STATUS SET COUNTER = '"
						+ escapeSql(mPrefs.getStringValue("counter", "")) + "',DISTANCE = '0" + "'"
						+ "  WHERE USER_ID='" + escapeSql(mPrefs.getStringValue("user_id", "")) + "'"
						+ " AND COMPANY_ID='" + escapeSql(mPrefs.getStringValue("company_id", "")) + "'";
				new DataBaseCommonFunction().updateQuery(sqlUpdate, (Context) context);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			if(dbManager != null)
				dbManager.close();
		}
		// Runs after the database is closed; if the query failed, the previously stored counter is
		// used, and a counter of 0 or less leaves etaArray unchanged.
		if(Integer.parseInt(mPrefs.getStringValue("counter", "0")) > 0)
		{
			getETAArray(Integer.parseInt(mPrefs.getStringValue("counter", "0")));
		}
	}

	/**
	 * Fills the ETA array with distance, travel time and their ratio for each remaining stop; the last
	 * row holds the destination.
	 */
	public void getETAArray(int counter)
	{
		// Each call replaces the shared array, so getETA sees only the latest dispatch.
		etaArray = new double[counter][3];
		DataBaseHelper dbManager = null;
		Cursor cursor = null;
		String sql = "";
		// US symbols keep '.' as the decimal separator, so Double.valueOf can parse the formatted
		// ratio in any device locale.
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		try
		{
			dbManager = new DataBaseHelper((Context) context);
			// A counter of 1 means no active stops, so only the destination row is filled.
			if(counter != 1)
			{
				// Same active-stop filter as getETACounter, returning the count.
				sql = "SELECT  COUNT(*) AS MAX_SEQUENCE FROM  TBL_DISPATCH_STOPS WHERE DISPATCH_ID = '"
						+ escapeSql(mPrefs.getStringValue("dispatch_id", "")) + "' and status = 'A' and "
						+ " (SELECT date('now','localtime') )>= date(stop_start_time,'unixepoch','localtime')  "
						+ " and ((SELECT date('now','localtime')) <= date(end_date,'unixepoch','localtime') or date(end_date,'unixepoch','localtime') is null)  order by stop_sequence ";

				cursor = dbManager.getCursor(sql);
				if(cursor.moveToFirst())
				{
					int maxSequence = cursor.getInt(cursor.getColumnIndex("MAX_SEQUENCE"));
					// Stops are read by consecutive STOP_SEQUENCE from stopSequence, filling rows
					// from 0 up. With 3 stops and stopSequence 1, i runs 0 to 3 over sequences 1
					// to 4; slot 3 is then overwritten by the destination. A sequence with no row
					// leaves its slot at 0.
					int index = stopSequence;
					for(int i = 0; i <= maxSequence; i++)
					{
						sql = "SELECT DISTANCE, DISTANCE_TRAVELLED_TIME FROM TBL_DISPATCH_STOPS WHERE DISPATCH_ID = '"
								+ escapeSql(mPrefs.getStringValue("dispatch_id", "")) + "' AND STOP_SEQUENCE = " + index;
						// Each earlier cursor is closed before the next query, so only one stays
						// open.
						if(cursor != null)
							cursor.close();
						cursor = dbManager.getCursor(sql);
						if(cursor.moveToFirst())
						{
							etaArray[i][0] = cursor.getDouble(cursor.getColumnIndex("DISTANCE"));
							etaArray[i][1] = cursor.getDouble(cursor.getColumnIndex("DISTANCE_TRAVELLED_TIME"));
							// Distance over time rounded to two decimals; 12000 and 600 give
							// 20.00, which getETA divides into remaining distance.
							etaArray[i][2] = Double.valueOf(df.format(etaArray[i][0] / etaArray[i][1]));
							CommonDao.appendLog("ETA array value :: eta[" + i + "][0] -- " + etaArray[i][0]);
							CommonDao.appendLog("ETA array value :: eta[" + i + "][1] -- " + etaArray[i][1]);
							CommonDao.appendLog("ETA array value :: eta[" + i + "][2] -- " + etaArray[i][2]);
						}
						index = index + 1;
					}
				}
			}
			// Fields 1 and 2 of the "@"-separated destination summary fill the last row as
			// distance and time.
			String data = new DispatchSummary((Context) context).getDispatchSummaryDataForDestination();
			String[] dataArray = data.split("@");
			etaArray[counter - 1][0] = Double.valueOf(dataArray[1]);
			etaArray[counter - 1][1] = Double.valueOf(dataArray[2]);
			etaArray[counter - 1][2] = Double.valueOf(df.format(etaArray[counter - 1][0] / etaArray[counter - 1][1]));
			CommonDao.appendLog("ETA array value :: eta[" + (counter - 1) + "][0] -- " + etaArray[counter - 1][0]);
			CommonDao.appendLog("ETA array value :: eta[" + (counter - 1) + "][1] -- " + etaArray[counter - 1][1]);
			CommonDao.appendLog("ETA array value :: eta[" + (counter - 1) + "][2] -- " + etaArray[counter - 1][2]);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			if(dbManager != null)
				dbManager.close();
		}
	}

	public void checkInTblDispatchSummary()
	{
		// Looks for a summary for the stored company that started today in local time and has no
		// termination cause.
		String sql = "SELECT DISPATCH_ACTUAL_ID FROM TBL_DISPATCH_SUMMARY WHERE "
				+ "( TERMINATION_CAUSE = '' OR TERMINATION_CAUSE is Null)  " + "AND DATE(START_DATE,'unixepoch','localtime') = "
				+ "(DATE('NOW','localtime')) " + "AND COMPANY_ID = '" + escapeSql(mPrefs.getStringValue("company_id", "")) + "'";
		DataBaseHelper dbManager = null;
		Cursor cursor = null;
		try
		{
			dbManager = new DataBaseHelper((Context) context);
			cursor = dbManager.getCursor(sql);
			// One matching row is enough to call updateDispatchSummary with an empty id and
			// "STOPPAGE".
			if(cursor.moveToFirst())
			{
				DispatchSummary summary = new DispatchSummary((Context) context);
				summary.updateDispatchSummary("", "STOPPAGE");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			if(dbManager != null)
				dbManager.close();
		}
	}

	/**
	 * @return time to the next stop and time to the destination, separated by "@"
	 */
	public String getETA(double latitude, double longitudes) throws Exception
	{
		double distance = 0.0;
		// Remaining planned distance of the current leg, using the distance accumulated since
		// getETACounter reset it.
		distance = etaArray[arraySequence][0] - Double.parseDouble(mPrefs.getStringValue("distance", "0.0"));
		CommonDao.appendLog("Array Sequence :: " + arraySequence);
		CommonDao.appendLog("Distance :: " + mPrefs.getStringValue("distance", "0.0"));
		CommonDao.appendLog("distanceLeft :: " + distance);
		int remainingTime = 0;
		int totalTime = 0;
		int timeToShip = 0;
		String result = "";
		if(distance > 0)
		{
			// Worked example: planned 10000, travelled 4000 and ratio 20 give 300, truncated to
			// int. Later legs of 600 and 900 add their full times, giving "300@1800".
			remainingTime = (int) ((distance) / etaArray[arraySequence][2]);
			for(int i = arraySequence + 1; i < etaArray.length; i++)
			{
				totalTime = (int) (totalTime + etaArray[i][1]);
			}
			timeToShip = totalTime + remainingTime;
			result = remainingTime + "@" + timeToShip;
		}
		else
		{
			// Once the planned distance is used up (zero or negative), the estimate switches to
			// the straight distance from the given point.
			result = etaForNegativeDistance(latitude, longitudes);
		}
		CommonDao.appendLog("ETA DATA :: " + result);
		return result;
	}

	/**
	 * Computes the ETA from the straight distance to the current stop (or the destination after the last
	 * stop) once the planned distance is used up.
	 */
	private String etaForNegativeDistance(double latitude, double longitudes)
	{
		String sql = "";
		double latitudeTo = 0.0;
		double longitudesTo = 0.0;
		int time = 0;
		int totalTime = 0;
		int timeToShip = 0;
		DataBaseHelper dbManager = null;
		Cursor cursor = null;
		try
		{
			double distance = 0.0;
			dbManager = new DataBaseHelper((Context) context);
			// Highest stop sequence for the dispatch, whatever the stop's status.
			sql = "SELECT  MAX(STOP_SEQUENCE) AS MAX_SEQUENCE FROM  TBL_DISPATCH_STOPS WHERE DISPATCH_ID = '"
					+ escapeSql(mPrefs.getStringValue("dispatch_id", "")) + "'";
			cursor = dbManager.getCursor(sql);
			int maxSequence = 0;
			if(cursor.moveToFirst())
			{
				maxSequence = cursor.getInt(cursor.getColumnIndex("MAX_SEQUENCE"));
			}

			// One past the last stop means all stops are done, so the target is the dispatch end
			// address; otherwise it is the address of the stop at stopSequence.
			if(stopSequence == (maxSequence + 1))
			{
				sql = "SELECT LATITUDE,LONGITUDE FROM TBL_ADDRESSES WHERE ADDRESS_ID = (SELECT END_ADDRESS_ID FROM TBL_DISPATCHES WHERE DISPATCH_ID = '"
						+ escapeSql(mPrefs.getStringValue("dispatch_id", "")) + "')";

			}
			else
			{
				sql = "SELECT LATITUDE,LONGITUDE FROM TBL_ADDRESSES WHERE ADDRESS_ID = (SELECT ADDRESS_ID FROM TBL_DISPATCH_STOPS WHERE DISPATCH_ID = '"
						+ escapeSql(mPrefs.getStringValue("dispatch_id", "")) + "' AND STOP_SEQUENCE = " + stopSequence + ")";
			}
			// The first cursor and helper are closed, and a fresh helper is opened for the address
			// query.
			cursor.close();
			dbManager.close();
			dbManager = new DataBaseHelper((Context) context);
			cursor = dbManager.getCursor(sql);
			// Coordinates are rounded to six decimals with US symbols so parseDouble reads them
			// back.
			DecimalFormat df = new DecimalFormat("#.000000", new DecimalFormatSymbols(Locale.US));
			// With no address row the target stays 0.0,0.0.
			if(cursor.moveToFirst())
			{
				latitudeTo = Double.parseDouble(df.format(cursor.getDouble(cursor.getColumnIndex("LATITUDE"))));
				longitudesTo = Double.parseDouble(df.format(cursor.getDouble(cursor.getColumnIndex("LONGITUDE"))));
			}

			distance = CommonFunction.getDistance(latitude, longitudes, latitudeTo, longitudesTo);
			// Same rule as getETA: straight distance over the current leg's ratio plus the full
			// times of later legs.
			time = (int) ((distance) / etaArray[arraySequence][2]);
			for(int i = arraySequence + 1; i < etaArray.length; i++)
			{
				totalTime = (int) (totalTime + etaArray[i][1]);
			}
			timeToShip = totalTime + time;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			if(dbManager != null)
				dbManager.close();
		}
		// After an exception, values not yet computed stay 0, so a failed address lookup gives
		// "0@0".
		return time + "@" + timeToShip;
	}

	/**
	 * Callback from GetAddress; nothing happens unless addressAvailable is true, and the TextView
	 * is set only when one is supplied (this class passes null).
	 */
	@Override
	public void getAddress(String address1, String address2, String city, String state, String country, String postalCode,
			String fullAddress, TextView address, long lastInsertedRowId, boolean addressAvailable)
	{
		if(addressAvailable)
		{
			if(address != null)
			{
				address.setText(fullAddress);
			}
			// Stores the address parts on the vehicle log row and sets ADDRESS_FLAG to Y.
			String sql = "UPDATE TBL_VEHICLE_LOG set ADDRESS1='" + escapeSql(address1) + "', ADDRESS2='"
					+ escapeSql(address2) + "', CITY='" + escapeSql(city)
					+ "', STATE='" + escapeSql(state) + "', COUNTRY='" + escapeSql(country) + "', ZIP ='"
					+ escapeSql(postalCode)
					+ "', ADDRESS_FLAG='Y', LAST_UPDATED_ON=" + DateTimeConverterFunction.getDefaultSecond()
					+ " WHERE VEHICLE_LOG_ID ='" + lastInsertedRowId + "'";
			// Each temp driver-log column is updated only where that row references this vehicle
			// log id as its start or end, so one log row can supply both.
			String sqlTmpDriverLogsStartAddress = "UPDATE TBL_TEMP_DRIVER_LOGS SET STATE_START_ADDRESS = '"
					+ escapeSql(fullAddress)
					+ "' WHERE " + " STATE_START_VEHICLE_LOG_ID = '" + lastInsertedRowId + "'";
			String sqlTmpDriverLogsEndAddress = "UPDATE TBL_TEMP_DRIVER_LOGS SET STATE_END_ADDRESS = '"
					+ escapeSql(fullAddress)
					+ "' WHERE " + " STATE_END_VEHICLE_LOG_ID = '" + lastInsertedRowId + "'";

			Log.i("info", "Address Sql :" + sql);
			new DataBaseCommonFunction().updateQuery(sql, (Context) context);
			new DataBaseCommonFunction().updateQuery(sqlTmpDriverLogsStartAddress, (Context) context);
			new DataBaseCommonFunction().updateQuery(sqlTmpDriverLogsEndAddress, (Context) context);
		}
	}

	/**
	 * Doubles single quotes so the value can be placed inside a quoted SQL literal; null stays null.
	 */
	private static String escapeSql(String value)
	{
		// Doubles each single quote for use inside a quoted SQL literal, so a'b becomes a''b; null
		// is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
