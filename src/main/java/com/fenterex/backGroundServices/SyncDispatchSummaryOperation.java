/*
 * Sends dispatch summaries that have not yet reached the server from the local database to a SOAP
 * web service, then records the outcome in the local table. checkSyncDispSummAvail tests for
 * pending rows, and syncDispatchSummary builds one request array per pending row of the summary
 * view. It then marks those rows in flight and hands the list to WebServiceHandler, together with
 * this instance and the callback name "handleData". handleData reads the reply: on success it
 * stores the server id, and on failure or error it makes the rows available again. Two flags carry
 * the state of a row: SYNC_FLAG='N' with SYNC_AVAILABILITY='Y' means pending, 'N' with 'N' means
 * in flight, and an empty SYNC_FLAG with 'Y' means synced.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driverlog.DriverLogCommonFunction;
import com.fenterex.misc.CommonFunction;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SyncDispatchSummaryOperation {
	/**
	 * Held as Object but cast to Context at every use, so anything that is not a Context fails at
	 * the factory's cast.
	 */
	private Object context;
	/**
	 * Overwritten on every factory call and never read, so each caller works with its own fresh
	 * instance.
	 */
	private static SyncDispatchSummaryOperation syncDispSumm;

	private SyncDispatchSummaryOperation(Object context) {
		this.context = context;
	}

	/**
	 * Builds a new instance on every call rather than reusing one; a non-Context argument throws
	 * ClassCastException here.
	 */
	public static SyncDispatchSummaryOperation getSyncDispatchSummary(Object context) {
		syncDispSumm = new SyncDispatchSummaryOperation((Context) context);
		return syncDispSumm;
	}

	/**
	 * Same pending condition that syncDispatchSummary selects on, so true means a sync run would
	 * find at least one row.
	 */
	public boolean checkSyncDispSummAvail() {
		String sql = "SELECT * FROM TBL_DISPATCH_SUMMARY WHERE SYNC_FLAG='N' AND SYNC_AVAILABILITY='Y';";
		boolean recordAvail = false;
		DataBaseCommonFunction dbcmf = new DataBaseCommonFunction();
		recordAvail = dbcmf.getRecordAvail(sql, (Context) context);
		return recordAvail;
	}

	/**
	 * Rows whose SYNC_AVAILABILITY was already set to 'N' by an earlier run are skipped until a
	 * response or failure resets them.
	 */
	public void syncDispatchSummary() {
		String sql = "SELECT * FROM VW_DISPATCH_SUMMARY WHERE SYNC_FLAG='N' AND SYNC_AVAILABILITY='Y'";

		String webMethod = "disatchSummaryOperation";
		String NAMESPACE = "";
		List<SoapObject> dispatchSummaryList = new ArrayList<SoapObject>();
		DataBaseHelper dbHelper = null;
		Cursor cursor = null;
		try {
			StringBuffer dispatchSummaryIdBuffer = new StringBuffer();
			dbHelper = new DataBaseHelper((Context) context);
			cursor = dbHelper.getCursor(sql);
			// With no pending rows nothing is sent and no flags change.
			if (cursor.moveToFirst()) {
				do {
					// Collects every selected SUMMARY_ID, each followed by a comma, for the
					// in-flight UPDATE below.
					dispatchSummaryIdBuffer.append(cursor.getString(cursor
							.getColumnIndex("SUMMARY_ID")) + ",");

					// Each row becomes its own dispatchSummaryArr, holding the summary bean and
					// possibly up to two vehicle log beans.
					SoapObject summmaryArray = new SoapObject(NAMESPACE,
							"dispatchSummaryArr");
					SoapObject summmaryBean = new SoapObject(NAMESPACE,
							"x_DISPATCH_SUMMARY_BEAN");
					summmaryBean.addProperty("x_ACTUAL_END_TIME",
							cursor.getString(cursor.getColumnIndex("ACTUAL_END_TIME")));
					summmaryBean.addProperty("x_ACTUAL_START_TIME",
							cursor.getString(cursor.getColumnIndex("ACTUAL_START_TIME")));
					summmaryBean.addProperty("x_COMPANY_ID",
							cursor.getString(cursor.getColumnIndex("COMPANY_DB_ID")));
					summmaryBean.addProperty("x_CREATED_BY",
							cursor.getString(cursor.getColumnIndex("CREATED_BY_DB_ID")));
					summmaryBean.addProperty("x_CREATED_ON",
							cursor.getString(cursor.getColumnIndex("CREATED_ON")));
					summmaryBean.addProperty("x_DEVICE_ID",
							cursor.getString(cursor.getColumnIndex("DEVICE_DB_ID")));
					summmaryBean.addProperty("x_DISPATCH_ACTUAL_ID",
							cursor.getString(cursor.getColumnIndex("DISPATCH_ACTUAL_DB_ID")));
					summmaryBean.addProperty("x_DISPATCH_ID",
							cursor.getString(cursor.getColumnIndex("DISPATCH_DB_ID")));
					summmaryBean.addProperty("x_DISPATCH_SCHEDULE_END_TIME",
							cursor.getString(cursor.getColumnIndex("DISPATCH_SCHEDULE_END_TIME")));
					summmaryBean.addProperty("x_DISPATCH_SCHEDULE_START_TIME",
							cursor.getString(cursor.getColumnIndex("DISPATCH_SCHEDULE_START_TIME")));
					summmaryBean.addProperty("x_DISPATCH_STOP_ID",
							cursor.getString(cursor.getColumnIndex("START_DISPATCH_STOP_DB_ID")));
					summmaryBean.addProperty("x_DRIVER_ID",
							cursor.getString(cursor.getColumnIndex("DRIVER_DB_ID")));
					summmaryBean.addProperty("x_END_DATE",
							cursor.getString(cursor.getColumnIndex("END_DATE")));
					summmaryBean.addProperty("x_END_DISPATCH_STOP_ID",
							cursor.getString(cursor.getColumnIndex("END_DISPATCH_STOP_DB_ID")));
					summmaryBean.addProperty("x_END_VEHICLE_LOG_ID",
							cursor.getString(cursor.getColumnIndex("END_VEHICLE_LOG_DB_ID")));
					summmaryBean.addProperty("x_LAST_UPDATED_ON",
							cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
					// The local key travels with the request and comes back as
					// x_LOCAL_DISPATCH_SUMMARY_ID, which is how handleData finds the row to
					// update.
					summmaryBean.addProperty("x_LOCAL_SUMMARY_ID",
							cursor.getString(cursor.getColumnIndex("SUMMARY_ID")));
					summmaryBean.addProperty("x_SCHEDULED_DISTANCE",
							cursor.getString(cursor.getColumnIndex("SCHEDULED_DISTANCE")));
					summmaryBean.addProperty("x_START_DATE",
							cursor.getString(cursor.getColumnIndex("START_DATE")));
					summmaryBean.addProperty("x_START_VEHICLE_LOG_ID",
							cursor.getString(cursor.getColumnIndex("START_VEHICLE_LOG_DB_ID")));
					summmaryBean.addProperty("x_STATUS",
							cursor.getString(cursor.getColumnIndex("STATUS")));
					summmaryBean.addProperty("x_TERMINATION_CAUSE",
							cursor.getString(cursor.getColumnIndex("TERMINATION_CAUSE")));
					summmaryBean.addProperty("x_TRAVELED_DISTANCE",
							cursor.getString(cursor.getColumnIndex("TRAVELED_DISTANCE")));
					summmaryBean.addProperty("x_UPDATED_BY",
							cursor.getString(cursor.getColumnIndex("UPDATED_BY_DB_ID")));
					summmaryBean.addProperty("x_VEHICLE_ID",
							cursor.getString(cursor.getColumnIndex("VEHICLE_ID")));

					summmaryArray.addSoapObject(summmaryBean);

					// Vehicle logs not yet known to the server are sent along with the summary
					String endVehicleLogDbId = cursor.getString(cursor.getColumnIndex("END_VEHICLE_LOG_DB_ID"));
					String startVehicleLogDbId = cursor.getString(cursor.getColumnIndex("START_VEHICLE_LOG_DB_ID"));
					// An empty or null server id means this vehicle log has not been synced yet,
					// so its local record, looked up by START_VEHICLE_LOG_ID, is built into a bean
					// and sent in the same array.
					if (startVehicleLogDbId == null
							|| startVehicleLogDbId.equalsIgnoreCase("")) {
						SoapObject startVehicleLogObject = new DriverLogCommonFunction((Context) context)
								.getVehicleArrayObject(
										cursor.getString(cursor.getColumnIndex("START_VEHICLE_LOG_ID")),
										"x_VEHICLE_LOG_BEAN");
						summmaryArray.addSoapObject(startVehicleLogObject);
					}
					// Same rule for the end vehicle log, keyed by END_VEHICLE_LOG_ID.
					if (endVehicleLogDbId == null
							|| endVehicleLogDbId.equalsIgnoreCase("")) {
						SoapObject endVehicleLogObject = new DriverLogCommonFunction((Context) context)
								.getVehicleArrayObject(
										cursor.getString(cursor.getColumnIndex("END_VEHICLE_LOG_ID")),
										"x_VEHICLE_LOG_BEAN");
						summmaryArray.addSoapObject(endVehicleLogObject);
					}

					CommonDao.appendLog("Sync Dispatch Summary Request :" + summmaryArray);
					dispatchSummaryList.add(summmaryArray);
				} while (cursor.moveToNext());

				// Without a network the arrays are built and logged but nothing is sent, and the
				// rows stay pending for the next run.
				if (CommonFunction.isNetworkAvailable((Context) context)) {
					// Comma separated summary ids, trailing comma removed
					String syncAvailDispSummId = dispatchSummaryIdBuffer.toString();
					// Drops the final comma; for ids 5 and 7 the buffer "5,7," becomes "5,7". The
					// buffer cannot be empty here, because at least one row was read.
					syncAvailDispSummId = syncAvailDispSummId.substring(0, syncAvailDispSummId.length() - 1);
					// Mark the rows as in progress so they are not picked up again until the response arrives
					sql = "UPDATE TBL_DISPATCH_SUMMARY SET "
							+ "SYNC_AVAILABILITY='N', "
							+ "SYNC_FLAG='N' WHERE "
							+ "SUMMARY_ID IN (" + syncAvailDispSummId + ")";
					CommonDao.appendLog("Update stoppage Actual flags :" + sql);

					// The rows are flagged in flight before the request is sent, so a run that
					// starts while this one waits for its reply does not send them again.
					DataBaseCommonFunction dbcmf = new DataBaseCommonFunction();
					dbcmf.updateQuery(sql, (Context) context);

					// This instance and the name "handleData" are passed so that the reply comes
					// back to the method below.
					WebServiceHandler service = WebServiceHandler.getServiceInstance(this, (Context) context);
					service.initWebService(webMethod, "handleData", dispatchSummaryList);
				}
			}
		} catch (Exception e) {
			CommonDao.appendLog("Dispatch Summary Catch :" + Log.getStackTraceString(e));
			e.printStackTrace();
		} finally {
			// Cursor and helper are closed on every path, including when the send or the flag
			// update throws.
			if (cursor != null) {
				cursor.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * Receives the service reply; each child property is flattened by getSoapNodes into a map
	 * keyed by bean name.
	 */
	public void handleData(SoapObject response) {
		try {
			CommonDao.appendLog("Dispatch Summary Response :" + response);
			if (response != null) {
				for (int i = 0; i < response.getPropertyCount(); i++) {
					PropertyInfo pi = new PropertyInfo();
					response.getPropertyInfo(i, pi);
					SoapObject childSoap = (SoapObject) response.getProperty(i);
					Map<String, Object> dataMap = new CommonSyncOperation((Context) context).getSoapNodes(childSoap);
					// x_DISPATCH_SUMMARY_RESPONSE
					if (dataMap.containsKey("x_DISPATCH_SUMMARY_RESPONSE")) {
						@SuppressWarnings("unchecked")
						SoapObject responseData = (SoapObject) ((List<SoapObject>) dataMap
								.get("x_DISPATCH_SUMMARY_RESPONSE")).get(0);
						// A reply without x_RESULT leaves the row in flight until
						// updateNegativeResp resets it.
						if (responseData.hasProperty("x_RESULT")) {
							if (responseData.getProperty("x_RESULT").toString()
									.equalsIgnoreCase("Success")) {
								// Success stores the server id under the local SUMMARY_ID; the
								// server and local ids come from the same response bean.
								updateSuccessTblDispSumm(
										responseData.getProperty("x_DISPATCH_SUMMARY_ID")
												.toString(),
										responseData.getProperty(
												"x_LOCAL_DISPATCH_SUMMARY_ID").toString());
							} else {
								// Any result other than "Success", compared ignoring case, returns
								// that one row to pending.
								updateFailureTblDispSum(responseData.getProperty(
										"x_LOCAL_DISPATCH_SUMMARY_ID").toString());
							}
						}
					}
					// Vehicle log results sent with the summaries are handed to DriverLogSync for
					// their own flag updates.
					if (dataMap.containsKey("x_VEHICLE_LOG_RESPONSE_BEAN")) {
						@SuppressWarnings("unchecked")
						List<SoapObject> containList = (List<SoapObject>) dataMap
								.get("x_VEHICLE_LOG_RESPONSE_BEAN");
						new DriverLogSync((Context) context).handleVehicleLogResponse(containList, (Context) context);
					}
				}
			} else {
				// A null reply means nothing is known about the request, so every in-flight row is
				// made available again.
				updateNegativeResp();
			}
		} catch (Exception e) {
			// Any exception, such as a missing property or a failed cast, also resets all
			// in-flight rows, including ones already handled earlier in this loop.
			updateNegativeResp();
			e.printStackTrace();
		}
	}

	/**
	 * Resets every row in the in-flight state ('N'/'N'), not only the rows of this request.
	 */
	private void updateNegativeResp() {
		DataBaseCommonFunction dbcmf = new DataBaseCommonFunction();
		// Sync available should update as available
		String sql = "UPDATE TBL_DISPATCH_SUMMARY SET "
				+ "SYNC_FLAG='N', "
				+ "SYNC_AVAILABILITY='Y"
				+ "'  WHERE SYNC_FLAG='N' AND "
				+ "SYNC_AVAILABILITY='N'";
		Log.i("info", "Update dispatch Summary flag sql :" + sql);
		dbcmf.updateQuery(sql, (Context) context);
	}

	/**
	 * Single quotes in the id are doubled so the value stays inside its SQL string literal.
	 */
	private void updateFailureTblDispSum(String localId) {
		DataBaseCommonFunction dbcmf = new DataBaseCommonFunction();
		// Sync available should update as available
		String sql = "UPDATE TBL_DISPATCH_SUMMARY SET "
				+ "SYNC_FLAG='N', "
				+ "SYNC_AVAILABILITY='Y' WHERE "
				+ "SUMMARY_ID = '" + localId.replace("'", "''") + "'";
		Log.i("info", "Update dispatch Summary flag sql :" + sql);
		dbcmf.updateQuery(sql, (Context) context);
	}

	/**
	 * Sets SYNC_FLAG to an empty string, so the row no longer matches either the pending query or
	 * the reset query, and writes the server id into DB_ID.
	 */
	private void updateSuccessTblDispSumm(String dbId, String localId) {
		DataBaseCommonFunction dbcmf = new DataBaseCommonFunction();
		// Sync available should update as available
		String sql = "UPDATE TBL_DISPATCH_SUMMARY SET "
				+ "DB_ID = '" + dbId.replace("'", "''") + "', SYNC_AVAILABILITY"
				+ "='Y', SYNC_FLAG='"
				+ "' WHERE SUMMARY_ID = '"
				+ localId.replace("'", "''") + "'";
		Log.i("info", "Update dispatch Summary flag sql :" + sql);
		dbcmf.updateQuery(sql, (Context) context);
	}

}
