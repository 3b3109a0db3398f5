/*
 * Starts and completes a driver's dispatch trip on the device. On start it inserts a row in
 * TBL_DISPATCH_DAILY_ACTUAL, moving planned clock times to today for daily-basis dispatches. It
 * then stores the new actual id and status in AppPreferences, copies them into
 * TBL_USER_LAST_STATUS and writes vehicle log rows. On completion it updates that row's status,
 * clears the trip preferences and the static sequence fields of CommonDriverFunction, and starts
 * the summary sync. The preference "dispatch_Actual_id" links the two phases:
 * completeDispatchMethod does nothing while it is empty.
 */
package com.fenterex.driver;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.backGroundServices.StudentCheckInCheckOutOperation;
import com.fenterex.backGroundServices.SyncDispatchSummaryOperation;
import com.fenterex.backGroundServices.SyncStoppages;
import com.fenterex.backGroundServices.UpdateDispatchStatusOperation;
import com.fenterex.beans.DispatchBean;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.preferences.EventIdMapping;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Every method casts the stored object to Context, so callers must pass a Context even though the
 * field is typed Object.
 */
public class StatusDispatchTask {
	private AppPreferences mPrefs;
	private Object obj;

	public StatusDispatchTask(Object obj) {
		this.obj = obj;
		// The cast here throws ClassCastException at construction if the argument is not a
		// Context.
		mPrefs = AppPreferences.getAppPreferences((Context) obj);
	}

	/**
	 * this method functionality will check first dispatch and decide what to go
	 * with time value (actual time or planned time)
	 * 
	 * @param dispatchBean
	 *            :current Dispatch click
	 * @return true if a new dispatch actual record was inserted
	 */
	public boolean firstDispatchStart(DispatchBean dispatchBean) {
		String dailyBasisSql = "", dailyBasis = "";
		boolean flagToCheckTimeTrip = false;

		dailyBasisSql = "SELECT DAILY_BASIS from TBL_DISPATCHES WHERE DISPATCH_ID = "
				+ sqlLiteral(dispatchBean.getDispatchId());
		dailyBasis = new DataBaseCommonFunction().getSingleValue(dailyBasisSql,
				(Context) obj);
		String dispatch_status_id = new CommonDao().getStatusId("START",
				(Context) obj);
		// Stays -1 when the dispatch already has an actual id or the insert fails; -1 means no new
		// row.
		long recordId = -1;
		// One timestamp is used for START_DATE, END_DATE, CREATED_ON, LAST_UPDATED_ON and
		// ACTUAL_START_TIME of the new row.
		long startDate = DateTimeConverterFunction.getDefaultSecond();

		// planned times of the dispatch
		String tripStartTime = dispatchBean.getStartTime();
		String tripEndTime = dispatchBean.getEndTime();
		String pickupTime = dispatchBean.getPickUpDate();
		String dropTime = dispatchBean.getDropOffDate();

		// checking first run of dispatch
		if (dispatchBean.getDispatchActualId() == null
				|| dispatchBean.getDispatchActualId().equalsIgnoreCase("")) {
			// The dialog is shown only on a first run and is hidden after the insert attempt,
			// whether or not it succeeded.
			CommonProgressDialog.showProgDialog((Context) obj);

			// check to perform task as per daily basis value
			if (dailyBasis.equalsIgnoreCase("YES")) {
				// moving the planned clock times to today's date
				String sql = "select" + " (select date('now','localtime'))||' '||"
						+ "strftime('%H:%M'," + sqlLiteral(tripStartTime)
						+ ",'unixepoch','localtime') as DISPATCH_START_TIME,"
						+ " (select date('now','localtime')||' '||"
						+ "strftime('%H:%M'," + sqlLiteral(tripEndTime)
						+ ",'unixepoch','localtime')) as DISPATCH_END_TIME,"

						+ " (select date('now','localtime'))||' '||"
						+ "strftime('%H:%M'," + sqlLiteral(pickupTime)
						+ ",'unixepoch','localtime') as DISPATCH_LOADING_TIME,"
						+ " (select date('now','localtime')||' '||"
						+ "strftime('%H:%M'," + sqlLiteral(dropTime)
						+ ",'unixepoch','localtime')) as DISPATCH_UNLOADING_TIME";
				// strftime with 'unixepoch' reads each planned value as Unix seconds and takes its
				// local clock time, prefixed with today's local date. For example, a planned start
				// whose local time is 08:30 becomes today's date followed by " 08:30".
				Log.i("info", "sql at TripListAdapter when daily basis is yes"
						+ sql);

				// Returns one row whose four aliased columns are read back by name below.
				Map<String, String> map = new CommonDao().getSingleRowMap(sql,
						(Context) obj);
				tripStartTime = map.get("DISPATCH_START_TIME");
				tripEndTime = map.get("DISPATCH_END_TIME");
				pickupTime = map.get("DISPATCH_LOADING_TIME");
				dropTime = map.get("DISPATCH_UNLOADING_TIME");

				// converting time in desired format
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm", Locale.ENGLISH);
				// The pattern matches the "date HH:mm" text built by the query. If a parse fails,
				// the exception is only logged and that Date and the later ones stay null.
				Date parsedStartDate = null, parsedEndDate = null, parsedPickUpDate = null, parsedDropOffDate = null;
				try {
					parsedStartDate = formatter.parse(tripStartTime);
					parsedEndDate = formatter.parse(tripEndTime);
					parsedPickUpDate = formatter.parse(pickupTime);
					parsedDropOffDate = formatter.parse(dropTime);
				} catch (Exception e) {
					Log.i("info", "message :" + e.getMessage());
				}

				// Each date is turned back into a seconds string, so both branches insert times in
				// the same form.
				long dispatchStartTime = DateTimeConverterFunction
						.getSecondFromDate(parsedStartDate);
				tripStartTime = "" + dispatchStartTime;

				long dispatchEndTime = DateTimeConverterFunction
						.getSecondFromDate(parsedEndDate);
				tripEndTime = "" + dispatchEndTime;

				long pickupDate = DateTimeConverterFunction
						.getSecondFromDate(parsedPickUpDate);
				pickupTime = "" + pickupDate;

				long dropOffDate = DateTimeConverterFunction
						.getSecondFromDate(parsedDropOffDate);
				dropTime = "" + dropOffDate;

				// Insert in intermediate table
				recordId = insertInTableDispatchActual(dispatchBean,
						tripStartTime, tripEndTime, pickupTime, dropTime,
						startDate, dispatch_status_id, "YES");
				Log.i("info", "successfully inserted value in intermediate table "
								+ recordId);
			}

			else {

				// A non-daily dispatch inserts the planned times unchanged, marked DAILY_BASIS
				// "NO".
				recordId = insertInTableDispatchActual(dispatchBean,
						tripStartTime, tripEndTime, pickupTime, dropTime,
						startDate, dispatch_status_id, "NO");

			}
			if (recordId != -1) {
				// The bean is updated in place, so the caller sees the new actual id and START
				// status.
				dispatchBean.setDispatchActualId(String.valueOf(recordId));
				flagToCheckTimeTrip = true;
				dispatchBean.setDispatchActualStatusName("START");
				CommonDao.appendLog("click on selected dispatch isTripStart:"
						+ mPrefs.getBooleanValue("is_trip_start"));

				// When the last logged event is LOGIN, a vehicle log row with blank event fields
				// is written first, using the stored position. Missing latitude and longitude
				// default to "0.0".
				if (mPrefs.getStringValue("log_event", "").equalsIgnoreCase(
						EventIdMapping.LOGIN)) {

					new CommonDriverFunction(obj).insertTblVehicleLog(
							Double.parseDouble(mPrefs.getStringValue("latitude", "0.0")), 
							Double.parseDouble(mPrefs.getStringValue("longitude", "0.0")),
							0.0f,
							Float.parseFloat(mPrefs.getStringValue("bearing", "0")),
							"", "");

				}

				// Keys and values pair by index, so both arrays must keep the same order and
				// length.
				mPrefs.putStringInPreferences(new String[] {
						"dispatch_status", "dispatch_Actual_id", "dispatch_id",
						"log_event" }, new String[] { "START",
						dispatchBean.getDispatchActualId(),
						dispatchBean.getDispatchId(),
						EventIdMapping.getEventId("TRIP_START") });
				mPrefs.putBooleanValue("is_trip_start", true);

			}

			CommonProgressDialog.hideProgDialog();
			if (flagToCheckTimeTrip) {

				// run service if network is available
				if (CommonFunction.isNetworkAvailable((Context) obj)) {
					// This local variable shadows the field, which is why the Context is taken
					// from this.obj.
					UpdateDispatchStatusOperation obj = new UpdateDispatchStatusOperation(
							(Context) this.obj);
					obj.syncDispatchStatus(String.valueOf(recordId));
				}

			}
		}

		// Runs on every call, including a resumed trip that already had an actual id. In that case
		// the values written come from whatever the preferences already hold.
		CommonDao.appendLog("After click on selected dispatch isTripStart:"
				+ mPrefs.getBooleanValue("is_trip_start"));
	
		// Each value is quoted through sqlLiteral. A missing preference becomes the literal ''
		// rather than NULL.
		String query = "UPDATE TBL_USER_LAST_STATUS SET DISPATCH_ID="
				+ sqlLiteral(mPrefs.getStringValue("dispatch_id", ""))
				+ ", DISPATCH_ACTUAL_ID ="
				+ sqlLiteral(mPrefs.getStringValue("dispatch_Actual_id", ""))
				+ ", DISPATCH_STATUS="
				+ sqlLiteral(mPrefs.getStringValue("dispatch_status",""))
				+ " WHERE USER_ID ="
				+ sqlLiteral(mPrefs.getStringValue("user_id",""))
				+ " AND COMPANY_ID="
				+ sqlLiteral(mPrefs.getStringValue("company_id",""));

		new DataBaseCommonFunction().updateQuery(query, (Context) obj);
		
		new CommonDriverFunction((Context) obj).insertDispatchSummaryData(mPrefs.getStringValue("dispatch_Actual_id", ""));
		
		new CommonDriverFunction((Context) obj).getETACounter(mPrefs.getStringValue("dispatch_id", ""));
		
		
		// A START vehicle log row is written on each call, not only when a new actual row was
		// inserted.
		new CommonDriverFunction(obj).insertTblVehicleLog(
				Double.parseDouble(mPrefs.getStringValue("latitude", "0.0")), 
				Double.parseDouble(mPrefs.getStringValue("longitude", "0.0")),
				0.0f,
				Float.parseFloat(mPrefs.getStringValue("bearing", "0")),
				"START", "");
		
		// True only when this call inserted a new actual row.
		return flagToCheckTimeTrip;

	}

	/**
	 * The three sync steps run in order. An exception is printed and swallowed, so a failure in
	 * one step skips the steps after it.
	 */
	public void duringCompleteDispatch() {
		try{
			
			SyncStoppages.getSyncStoppages((Context)obj).stoppageCheckInCheckOut();
		
		StudentCheckInCheckOutOperation.getSyncStudents((Context)obj).syncCheckInCheckOutData();
			
		// check-in data to record flag in TBL_DISPATCH_SUMMARY
		new CommonDriverFunction(obj).checkInTblDispatchSummary();
		
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * complete dispatch will insert/update value in db tables
	 */
	public void completeDispatchMethod() {
		
		String complete_status_id = new CommonDao().getStatusId("COMPLETE",
				(Context) obj);
		// Without a stored actual id there is no active trip, and the whole method is a no-op.
		String dispatchActualId = mPrefs.getStringValue("dispatch_Actual_id", "");
		if (dispatchActualId != null
				&& !dispatchActualId.equalsIgnoreCase("")) {

			// A trip whose status is DELIVERED gets an empty ACTUAL_END_TIME. Any other status
			// gets the current seconds as its end time.
			if (mPrefs.getStringValue("dispatch_status", "").equalsIgnoreCase(
					"DELIVERED")) {

				updateInTblDispatchActual(dispatchActualId,
						complete_status_id, "");
			} else {
				updateInTblDispatchActual(dispatchActualId,
						complete_status_id, ""
								+ DateTimeConverterFunction.getDefaultSecond());
			}

			if (mPrefs.getStringValue("log_event", "").equalsIgnoreCase(
					EventIdMapping.LOGIN)) {

				new CommonDriverFunction(obj).insertTblVehicleLog(
						Double.parseDouble(mPrefs.getStringValue("latitude", "0.0")),
						Double.parseDouble(mPrefs.getStringValue("longitude", "0.0")),
						0.0f,
						Float.parseFloat(mPrefs.getStringValue("bearing", "0")),
						"", "");

			}
			
			// log_event is set to the TRIP_COMPLETE id before the COMPLETE log row is written.
			mPrefs.putStringValue("log_event", EventIdMapping.getEventId("TRIP_COMPLETE"));
			new CommonDriverFunction(obj).insertTblVehicleLog(
					Double.parseDouble(mPrefs
					.getStringValue("latitude", "0.0")), Double
					.parseDouble(mPrefs.getStringValue(
							"longitude", "0.0")), 0.0f, Float
					.parseFloat(mPrefs
							.getStringValue("bearing","0")),
					"COMPLETE", "");

			// Reads the actual id before the preferences below clear it; moving this after the
			// reset would pass an empty id.
			new CommonDriverFunction(obj).updateBlankUserStatus(mPrefs.getStringValue("dispatch_Actual_id", ""));

			// Nine keys pair with nine values: distance and counter go back to "0", and the trip
			// ids, status, stop and geofence keys go back to empty.
			mPrefs.putStringInPreferences(new String[] { "geofence_id",
					"dispatch_Actual_id", "dispatch_id", "distance",
					"counter", "dispatch_status", "stop_id", "geofence",
					"stoppage_actual_id" }, new String[] { "", "", "", "0",
					"0", "" , "","","" });

			// The stored counter and distance in the last-status row are reset to match the
			// cleared preferences.
			String sql = "UPDATE TBL_USER_LAST_STATUS SET COUNTER = '0',DISTANCE = '0' WHERE USER_ID="
					+ sqlLiteral(mPrefs.getStringValue("user_id",""))
					+ " AND COMPANY_ID="
					+ sqlLiteral(mPrefs.getStringValue("company_id",""));
			new DataBaseCommonFunction().updateQuery(sql, (Context) obj);

			// The static fields are shared across instances, so they are reset here and the next
			// trip starts again at stopSequence 1 and arraySequence 0.
			CommonDriverFunction.etaArray = null;
			CommonDriverFunction.stopSequence = 1;
			CommonDriverFunction.arraySequence = 0;
			mPrefs.putBooleanValue("is_trip_start", false);

			SyncDispatchSummaryOperation.getSyncDispatchSummary(obj).syncDispatchSummary();

		}

	}

	/**
	 * this method is used to insert values in the dispatch daily actual table.
	 * 
	 * @param dispatchBean
	 * @return inserted row id, or -1 on failure
	 */
	private long insertInTableDispatchActual(DispatchBean dispatchBean,
			String startDate, String endDate, String pickUpDate,
			String dropOffDate, long dateTime, String dispatch_status_id,
			String dailyBasis) {
		// Stays -1 if building the values or the insert throws, because the exception is only
		// printed.
		long i = -1;
		try {
			// ACTUAL_END_TIME, DISTANCE and DB_ID start empty. The end time is filled in later by
			// updateInTblDispatchActual.
			ContentValues values = new ContentValues();
			values.put("DISPATCH_ID", dispatchBean.getDispatchId());
			values.put("DISPATCH_NUMBER", dispatchBean.getDispatchNo());
			values.put("DISPATCH_NAME", dispatchBean.getDispatchName());
			values.put("DISPATCH_DESC", dispatchBean.getDescription());
			values.put("DISPATCH_START_TIME", startDate);
			values.put("DISPATCH_END_TIME", endDate);
			values.put("DISPATCH_LOADING_TIME", pickUpDate);
			values.put("DISPATCH_UNLOADING_TIME", dropOffDate);
			values.put("FIRST_DRIVER_ID", dispatchBean.getFirstDriverId());
			values.put("SECOND_DRIVER_ID", dispatchBean.getSecondDriverId());
			values.put("THIRD_DRIVER_ID", dispatchBean.getThirdDriverId());
			values.put("VEHICLE_ID", dispatchBean.getVehicleNoId());
			values.put("DISPATCH_STATUS_ID", dispatch_status_id);
			values.put("STATUS", "A");
			values.put("START_DATE", dateTime);
			values.put("END_DATE", dateTime);
			values.put("CREATED_BY", mPrefs.getStringValue("user_id", ""));
			values.put("CREATED_ON", dateTime);
			values.put("UPDATED_BY", mPrefs.getStringValue("user_id", ""));
			values.put("LAST_UPDATED_ON", dateTime);
			values.put("DISPATCH_COST", dispatchBean.getDispatchCost());
			values.put("DISPATCH_JOB_PO", dispatchBean.getJobPoNo());
			values.put("DISPATCH_CUSTOMER", dispatchBean.getCustomerName());
			values.put("END_ADDRESS_ID", dispatchBean.getDropOffPlaceId());
			values.put("START_ADDRESS_ID", dispatchBean.getPickUpPlaceId());
			values.put("DISTANCE", "");
			values.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));
			// updateInTblDispatchActual also writes 'N' here on each status change.
			values.put("UPDATION_FLAG", "N");
			values.put("DB_ID", "");
			values.put("DAILY_BASIS", dailyBasis);
			values.put("ACTUAL_START_TIME", dateTime);
			values.put("ACTUAL_END_TIME", "");

			// Returns the row id from insertValues, which firstDispatchStart stores as the
			// dispatch actual id.
			i = new DataBaseCommonFunction().insertValues(
					"TBL_DISPATCH_DAILY_ACTUAL", values, obj);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * update functionality update dispatch actual and sync with server
	 * 
	 * @param dispatchActualId
	 * @param updateDispatchStatusId
	 * @param actualEndTime
	 */
	public void updateInTblDispatchActual(String dispatchActualId,
			String updateDispatchStatusId, String actualEndTime) {
		DataBaseHelper dbManager = null;
		try {
			// The actual id is matched against DISPATCH_SCHEDULE_ID. LAST_UPDATED_ON is a bare
			// number, while the other values are quoted.
			String sql = "UPDATE TBL_DISPATCH_DAILY_ACTUAL set "
					+ "DISPATCH_STATUS_ID = " + sqlLiteral(updateDispatchStatusId)
					+ ", UPDATION_FLAG ='N', " + "UPDATED_BY="
					+ sqlLiteral(mPrefs.getStringValue("user_id", ""))
					+ ", ACTUAL_END_TIME = " + sqlLiteral(actualEndTime)
					+ " "

					+ ", LAST_UPDATED_ON="
					+ DateTimeConverterFunction.getDefaultSecond()
					+ " " + "WHERE DISPATCH_SCHEDULE_ID  = "
					+ sqlLiteral(dispatchActualId);
			Log.i("info", "update dispatch actual status sql :" + sql);

			// A new helper is opened per call and closed in finally, even if execSQL throws.
			dbManager = new DataBaseHelper((Context) obj);
			boolean flag = dbManager.execSQL(sql);

			CommonDao.appendLog("Update in DIspatch Actual :" + sql
					+ " \nflag :" + flag);

			Log.i("info", "update dispatch actual status flag:" + flag);

			// sync with server when the update succeeded
			if (flag) {
				// The server sync starts only when execSQL reported success, so a failed local
				// update is never pushed.
				UpdateDispatchStatusOperation obj = new UpdateDispatchStatusOperation(
						(Context) this.obj);
				obj.syncDispatchStatus(dispatchActualId);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbManager != null)
				dbManager.close();
		}

	}

	/**
	 * String.valueOf turns null into the text "null". sqlEscapeString wraps the value in single
	 * quotes and doubles any inner quote, so O'Neil becomes 'O''Neil'.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

}
