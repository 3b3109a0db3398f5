/*
 * Records one summary row per dispatch leg in TBL_DISPATCH_SUMMARY and closes it later.
 * getDispatchSummaryData opens the first leg, from the scheduled dispatch start to stop 1, but
 * only while the stop_id preference is empty. getDispatchSummaryDataForStops opens a leg from the
 * current stop to either the next stop or, when con is not 1, the destination computed by
 * getDispatchSummaryDataForDestination. Both hand their values to inserDispatchSummary, which
 * leaves TERMINATION_CAUSE empty, and updateDispatchSummary later fills the end fields of every
 * row whose cause is still empty or null. Stop times are moved onto today's date by
 * getFormattedDate before they are stored.
 */
package com.fenterex.driver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DispatchSummary {
	
	/**
	 * Both fields are set once in the constructor; each method opens its own DataBaseHelper from
	 * context and closes it when done.
	 */
	private Context context;
	private AppPreferences mPrefs;


	public DispatchSummary(Context con) {	
			context=con;
			mPrefs=AppPreferences.getAppPreferences(context);
	}

	/**
	 * Builds a new row from the given schedule values plus ids read from preferences. The end
	 * stop, end vehicle log, actual end time, travelled distance and termination cause are left
	 * empty, which is what lets updateDispatchSummary find and complete the row. Insert errors are
	 * printed and swallowed, so callers get no signal of failure.
	 */
	public void inserDispatchSummary(String startDispatchStopId,String sDispatchScheduleStartTime
			,String sDispatchScheduleEndTime,String sActualStartTime,String sDriverId,String sScheduleDistance){
		
		Log.i("info","Insert Data in Dispatch Summary");
		ContentValues value = new ContentValues();
		value.put("DEVICE_ID", mPrefs.getStringValue("device_id", "")); 
		value.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));
		value.put("DISPATCH_ID", mPrefs.getStringValue("dispatch_id", ""));
		value.put("DISPATCH_ACTUAL_ID", mPrefs.getStringValue("dispatch_Actual_id",""));
		value.put("START_DISPATCH_STOP_ID", startDispatchStopId);
		value.put("END_DISPATCH_STOP_ID", "");
		value.put("START_VEHICLE_LOG_ID", mPrefs.getStringValue("vehicle_log_id",""));
		value.put("END_VEHICLE_LOG_ID", "");
		value.put("DISPATCH_SCHEDULE_START_TIME", sDispatchScheduleStartTime);
		value.put("DISPATCH_SCHEDULE_END_TIME", sDispatchScheduleEndTime);
		value.put("ACTUAL_START_TIME", sActualStartTime);
		value.put("ACTUAL_END_TIME", "");
		value.put("DRIVER_ID", sDriverId);
		value.put("VEHICLE_ID", mPrefs.getStringValue("vehicle_id", ""));
		value.put("SCHEDULED_DISTANCE", sScheduleDistance);
		value.put("TRAVELED_DISTANCE", "");
		value.put("TERMINATION_CAUSE", "");
		value.put("STATUS", "A");
		// START_DATE is read back by updateDispatchSummary as the lower bound of the vehicle-log
		// distance sum.
		value.put("START_DATE",DateTimeConverterFunction.getDefaultSecond());
		value.put("END_DATE",DateTimeConverterFunction.getDefaultSecond());
		value.put("CREATED_BY", mPrefs.getStringValue("user_id",""));
		value.put("CREATED_ON",DateTimeConverterFunction.getDefaultSecond());
		value.put("UPDATED_BY", mPrefs.getStringValue("user_id","")); 
		value.put("LAST_UPDATED_ON",	DateTimeConverterFunction.getDefaultSecond());		
		value.put("DB_ID", "");
		DataBaseHelper db = new DataBaseHelper(context);
		try {
			db.insert("TBL_DISPATCH_SUMMARY", value);
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (db!= null){
				db.close();
			}
		}
		
	}
	
	/**
	 * Closes the open leg in three steps: read START_DATE of the first row with an empty or null
	 * TERMINATION_CAUSE, sum TBL_VEHICLE_LOG distances from that value up to the
	 * getDefaultSecond() value, then write the end fields. Returns false when no open row is found
	 * or any step throws; otherwise returns what db.execSQL reports.
	 */
	public boolean updateDispatchSummary(String endDispatchStopId,String terminationCause){
		String sql = null;
		String actual_distance = null;
		DataBaseHelper db = new DataBaseHelper(context);
		boolean returnValue = false;
		Cursor cursor = null;
		Log.i("info", "------------updateDispatchSummary--------");
		try {
			sql = "SELECT START_DATE FROM TBL_DISPATCH_SUMMARY WHERE TERMINATION_CAUSE = '' OR TERMINATION_CAUSE is null ";
			cursor = db.getCursor(sql);
			Log.i("info", "SQL For updateDispatchSummary :: " + sql);
			if(cursor.moveToFirst()){
				String start_date = cursor.getString(cursor.getColumnIndex("START_DATE"));
				sql = "SELECT SUM(DISTANCE) AS ACTUAL_DISTANCE FROM TBL_VEHICLE_LOG WHERE START_DATE BETWEEN "+ start_date + " AND "+DateTimeConverterFunction.getDefaultSecond();
				Log.i("info", "SQL For updateDispatchSummary :: " + sql);
				// The first cursor is closed before the variable is reused, so the finally block
				// only has the latest one to close.
				cursor.close();
				cursor = db.getCursor(sql);
				if(cursor.moveToFirst()){
					actual_distance = cursor.getString(cursor.getColumnIndex("ACTUAL_DISTANCE"));
					// SUM over no matching rows yields NULL; in that case the travelled distance
					// is recorded as "1" rather than left null.
					if(actual_distance == null){
						actual_distance = "1";
					}
					// The WHERE clause matches every open row, not only the one whose START_DATE
					// was read, so all open legs are closed with the same end values.
					sql = "UPDATE TBL_DISPATCH_SUMMARY SET END_DISPATCH_STOP_ID = "+DatabaseUtils.sqlEscapeString(String.valueOf(endDispatchStopId))+", END_VEHICLE_LOG_ID = "+ DatabaseUtils.sqlEscapeString(String.valueOf(mPrefs.getStringValue("vehicle_log_id",""))) +","+
					     " ACTUAL_END_TIME = '"+DateTimeConverterFunction.getDefaultSecond()+"', TRAVELED_DISTANCE = "+DatabaseUtils.sqlEscapeString(String.valueOf(actual_distance))+",TERMINATION_CAUSE ="+DatabaseUtils.sqlEscapeString(String.valueOf(terminationCause))+","+
						 " END_DATE ='"+DateTimeConverterFunction.getDefaultSecond()+"', LAST_UPDATED_ON = '"+DateTimeConverterFunction.getDefaultSecond()+"', "+
					     " SYNC_FLAG='N', SYNC_AVAILABILITY='Y' WHERE TERMINATION_CAUSE = '' OR TERMINATION_CAUSE is null ";
					
					returnValue = db.execSQL(sql);
					Log.i("info", "SQL :"+sql);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return returnValue;
	}
	
	/**
	 * Opens the first leg of the dispatch. The scheduled start and actual start come from
	 * TBL_DISPATCH_DAILY_ACTUAL, and the scheduled end and distance come from the stop with
	 * STOP_SEQUENCE 1. Nothing is inserted when either query returns no row or the stop_id
	 * preference is non-empty.
	 */
	public void getDispatchSummaryData(){
		String sql = null;
		DataBaseHelper db = new DataBaseHelper(context);
		Cursor cursor = null;
		Log.i("info", "------------getDispatchSummaryData--------");
		try{
			sql ="SELECT DISPATCH_START_TIME, ACTUAL_START_TIME FROM TBL_DISPATCH_DAILY_ACTUAL WHERE DISPATCH_SCHEDULE_ID ="
											+ mPrefs.getStringValue("dispatch_Actual_id", "");
			cursor = db.getCursor(sql);
			if(cursor.moveToFirst()){
				String startTime = cursor.getString(cursor.getColumnIndex("DISPATCH_START_TIME"));
				String actualStartTime = cursor.getString(cursor.getColumnIndex("ACTUAL_START_TIME"));
				if(mPrefs.getStringValue("stop_id", "").equalsIgnoreCase("")){
					sql = "SELECT DISTANCE, STOP_START_TIME FROM TBL_DISPATCH_STOPS WHERE STOP_SEQUENCE = '1' AND DISPATCH_ID = '"+mPrefs.getStringValue("dispatch_id", "")+"'";	
					cursor.close();
					cursor = db.getCursor(sql);
					if(cursor.moveToFirst()){
						String distance = cursor.getString(cursor.getColumnIndex("DISTANCE"));
						String endTime = cursor.getString(cursor.getColumnIndex("STOP_START_TIME"));
						endTime = getFormattedDate(endTime);
						// stop_id is known to be empty here, so the row gets an empty start stop
						// id.
						inserDispatchSummary(mPrefs.getStringValue("stop_id", ""), startTime, endTime,actualStartTime,
								mPrefs.getStringValue("driving_Driver_id", ""),distance);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				 cursor.close();
			 }
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Opens the leg that starts at stop number sequence, whose scheduled start is that stop's
	 * STOP_END_TIME moved to today. When con is 1 the leg ends at the next stop (sequence + 1) and
	 * takes that stop's distance and start time; any other con ends it at the dispatch
	 * destination. No catch here, so database errors reach the caller.
	 */
	public void getDispatchSummaryDataForStops(String sequence,int con){
		String sql = null;
		DataBaseHelper db = new DataBaseHelper(context);
		Log.i("info", "------------getDispatchSummaryDataForStops--------");
		sql = "SELECT STOP_END_TIME FROM TBL_DISPATCH_STOPS WHERE STOP_SEQUENCE = "+DatabaseUtils.sqlEscapeString(String.valueOf(sequence))+" AND DISPATCH_ID = "+mPrefs.getStringValue("dispatch_id", "");	
		Cursor cursor = null;
		try {
		cursor = db.getCursor(sql);
		if(cursor.moveToFirst()){
			String scheduleStartTime = cursor.getString(cursor.getColumnIndex("STOP_END_TIME"));
			scheduleStartTime = getFormattedDate(scheduleStartTime);
			String distance =null;
			String endTime = null;
			// sequence must parse as an integer; nothing catches the parse, so a bad value
			// throws to the caller.
			int seq = Integer.parseInt(sequence)+1;
			if(con == 1){
				sql = "SELECT DISTANCE, STOP_START_TIME FROM TBL_DISPATCH_STOPS WHERE STOP_SEQUENCE = '"+seq+"' AND DISPATCH_ID = '"+mPrefs.getStringValue("dispatch_id", "")+"'";
				cursor.close();
				cursor = db.getCursor(sql);
				// If the next stop is missing, distance and endTime stay null and the row is still
				// inserted with those nulls.
				if(cursor.moveToFirst()){
					 distance = cursor.getString(cursor.getColumnIndex("DISTANCE"));
					 endTime = cursor.getString(cursor.getColumnIndex("STOP_START_TIME"));
					 endTime = getFormattedDate(endTime);
				}
			}else{
				// The result has the form "endTime@distance@time" and only the first two parts are
				// used; e.g. "1700@40@900" gives endTime "1700" and distance "40".
				String[] value = getDispatchSummaryDataForDestination().split("@");
				 endTime = value[0];
				 distance = value[1];
			}
			
			
				// The actual start time is the getDefaultSecond() value at insert time, not a
				// stored time.
				inserDispatchSummary(mPrefs.getStringValue("stop_id", ""), scheduleStartTime, endTime,DateTimeConverterFunction.getDefaultSecond()+"",
						mPrefs.getStringValue("driving_Driver_id", ""),distance);
		}
		} finally {
			if (cursor != null){
				 cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
	}
	
	/**
	 * Returns "endTime@remainingDistance@remainingTime" for the current dispatch. endTime is the
	 * dispatch end time moved to today; the other two parts are SHIP_TO_DISTANCE and
	 * DISTANCE_TRAVELLED_TIME minus their sums over all the dispatch's stops. E.g. a ship-to
	 * distance of 120 with stops summing to 80 gives 40. With no dispatch row the result is
	 * "null@0@0".
	 */
	public String getDispatchSummaryDataForDestination(){
		String sql = null;
		String dispatchEndTime = null;
		long distance = 0L;
		long time = 0L;
		
		DataBaseHelper db = new DataBaseHelper(context);
		Log.i("info", "------------getDispatchSummaryDataForDestination--------");
		sql = "SELECT DISPATCH_END_TIME, SHIP_TO_DISTANCE,DISTANCE_TRAVELLED_TIME  FROM TBL_DISPATCHES WHERE DISPATCH_ID = "+mPrefs.getStringValue("dispatch_id", "");
		Cursor cursor = db.getCursor(sql);
		if(cursor.moveToFirst()){
			dispatchEndTime = cursor.getString(cursor.getColumnIndex("DISPATCH_END_TIME"));
			dispatchEndTime = getFormattedDate(dispatchEndTime);
			long shipToDistance = cursor.getLong(cursor.getColumnIndex("SHIP_TO_DISTANCE"));
			long distanceTravelledTime = cursor.getLong(cursor.getColumnIndex("DISTANCE_TRAVELLED_TIME"));
			sql = "SELECT SUM(DISTANCE) AS DISTANCE, SUM(DISTANCE_TRAVELLED_TIME) TIME FROM TBL_DISPATCH_STOPS WHERE DISPATCH_ID = "+mPrefs.getStringValue("dispatch_id", "");
			cursor.close();
			cursor = db.getCursor(sql);
			if(cursor.moveToFirst()){
				distance = cursor.getLong(cursor.getColumnIndex("DISTANCE"));
				distance = shipToDistance - distance;
				
				time = cursor.getLong(cursor.getColumnIndex("TIME"));	
				time = distanceTravelledTime - time;
			}
		}
		
		if (cursor != null){
			 cursor.close();
		}
		if (db != null) {
			db.close();
		}
		return dispatchEndTime+"@"+distance+"@"+time;
	}
	
	/**
	 * Keeps the local hour and minute of an epoch-seconds value but puts them on today's local
	 * date, dropping seconds, then converts back with getSecondFromDate. E.g. a stop stored at
	 * 14:30 on an earlier day yields the seconds for today at 14:30. Returns null when the query
	 * gives no row.
	 */
	private String getFormattedDate(String date){
		 String formattedDate = null;
		 DataBaseHelper db = new DataBaseHelper(context);
		 String sql = "SELECT  date('now','localtime')||' '||strftime('%H:%M','" + date +"','unixepoch','localtime') as STOP_START_TIME ";
		 Cursor c = db.getCursor(sql);
		 if (c.moveToFirst()) {
			 formattedDate = c.getString(c.getColumnIndex("STOP_START_TIME"));
			 // The pattern matches SQLite date() output (yyyy-MM-dd) followed by the %H:%M part
			 // built in the query.
			 SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			 Date formattedDate1 = null;
			 try {
				 formattedDate1 = sdfDate.parse(formattedDate);
			 } catch (ParseException e1) {
				 e1.printStackTrace();
			 }
			 formattedDate = DateTimeConverterFunction.getSecondFromDate(formattedDate1)+"";
		 }
		 if (c!= null){
			 c.close();
		 }
		 if (db!= null){
			 db.close();
		 }
		 return formattedDate;
	}

}
