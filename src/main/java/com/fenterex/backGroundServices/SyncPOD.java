/*
 * Uploads unsynced POD records to a SOAP web service and records the outcome in the local
 * database. syncPOD reads up to 20 pending rows from VW_POD_SYNC, builds one POD_ARRAY object per
 * row with its order lines and optional base64 signature, sets SYNC_AVAILABILITY='N' on those PODs
 * and their order lines so they are held out of later batches, then passes the list to
 * WebServiceHandler along with the method name handlePODData. handlePODData walks the response,
 * marking each POD and its lines synced with the server id, or returning them to 'Y' for retry. An
 * empty or failing response makes updateSyncPODFlags return every held row to 'Y'. All database
 * work uses the Context given to the constructor.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.pod.GenerateLinesBean;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SyncPOD 
{
	/**
	 * Taken from the context's application; syncPOD does nothing when it is null.
	 */
	private ApplicationClass app =null;
	/**
	 * Must be a Context: the constructor and every database call cast it, so any other type throws
	 * ClassCastException.
	 */
	private Object obj;
	private static	SyncPOD syncPOD;
	
public SyncPOD(Object obj)
{	
	this.obj=obj;
	app =(ApplicationClass)((Context)obj).getApplicationContext();
}
	/*
	 * Getting the object of Sync POD Class
	 */

	public static	SyncPOD getSyncPOD(Object obj)
	{
         // Builds a fresh instance on every call and overwrites the static field, so callers never
         // share an earlier instance.
         syncPOD = new SyncPOD(obj);
		return syncPOD;
	}
/*
 * checking POD sync is available or not
 */

	public boolean checkSyPODAvail() {
		// Uses the same flag filter as syncPOD but not its COMPANY_ID check, so this can return
		// true while syncPOD finds nothing to send.
		String sql = "SELECT * FROM VW_POD_SYNC WHERE SYNC_FLAG='N' AND SYNC_AVAILABILITY='Y';";
		DataBaseCommonFunction dbcmf = new DataBaseCommonFunction();
		boolean result = dbcmf.getRecordAvail(sql, (Context) obj);
		return result;
	}



	/**
	 * synchronized locks only this instance, and getSyncPOD returns a new instance on each call.
	 */
	public synchronized void syncPOD() {
		if (app == null)
			return;
		StringBuffer sbf = new StringBuffer();
		List<SoapObject> podBeans = new ArrayList<SoapObject>();
		DataBaseHelper dbManager = null;
		String sql = null;
		Cursor cursor = null;
		try {
			dbManager = new DataBaseHelper((Context) obj);
			String methodName = "syncPOD";
			// Oldest START_DATE first, at most 20 rows per run; the rest wait for later runs.
			sql = "SELECT * FROM VW_POD_SYNC WHERE COMPANY_ID != ''  AND SYNC_FLAG='N' AND SYNC_AVAILABILITY='Y'    ORDER BY START_DATE  ASC LIMIT 20";
			Log.i("info", "pod data query " + sql);
			cursor = dbManager.getCursor(sql);
			if (cursor.moveToFirst()) {
				do {
					SoapObject podData = new SoapObject("", "POD_ARRAY");
					// Collects local ids with a trailing comma, e.g. "3,7,", which is trimmed to
					// "3,7" before it is used in the IN lists.
					sbf.append(cursor.getString(cursor.getColumnIndex("POD_ID")) + ",");
					GenerateLinesBean masterPOD = new GenerateLinesBean((Context) obj);
					// Each order line for this POD becomes a repeated x_ORDER_LINE_ARRAY property
					// on the same object.
					List<SoapObject> lineBeans = masterPOD.getLinesBean(cursor.getString(cursor.getColumnIndex("POD_ID")),cursor.getString(cursor.getColumnIndex("COMPANY_DB_ID")));
					SoapObject part = null;
					for (int j = 0; j < lineBeans.size(); j++) {
						part = lineBeans.get(j);
						podData.addProperty("x_ORDER_LINE_ARRAY", part);
					}
					podData.addProperty("x_COMPANY_ID",cursor.getString(cursor.getColumnIndex("COMPANY_DB_ID")));
					podData.addProperty("x_CREATED_BY",cursor.getString(cursor.getColumnIndex("CREATED_BY_DB_ID")));
					podData.addProperty("x_DISPATCH_ID",cursor.getString(cursor.getColumnIndex("DISPATCH_DB_ID")));
					podData.addProperty("x_DISPATCH_STOP_ID",cursor.getString(cursor.getColumnIndex("DISPATCH_STOP_DB_ID")));
					podData.addProperty("x_HEADER_ID",cursor.getString(cursor.getColumnIndex("HEADER_DB_ID")));
					podData.addProperty("x_LAST_UPDATED_ON",cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
					podData.addProperty("x_POD_DB_ID",cursor.getString(cursor.getColumnIndex("POD_DB_ID")));
					podData.addProperty("x_POD_DROP_OFF_FLAG",cursor.getString(cursor.getColumnIndex("DROP_OFF_FLAG")));
					podData.addProperty("x_POD_LOCAL_ID",cursor.getString(cursor.getColumnIndex("POD_ID")));
					podData.addProperty("x_POD_LOCATION_IMAGE",cursor.getString(cursor.getColumnIndex("POD_LOCATION_IMAGE")));
					podData.addProperty("x_POD_STATUS_COMMENT",cursor.getString(cursor.getColumnIndex("POD_STATUS_COMMENT")));
					podData.addProperty("x_POD_STATUS_ID",cursor.getString(cursor.getColumnIndex("POD_STATUS_ID")));
					String signatureImagePath = cursor.getString(cursor.getColumnIndex("SIGNATURE"));
					// A null or empty path sends an empty x_SIGNATURE; if the file read returns
					// null, the property is left out entirely.
					if(signatureImagePath!=null && !signatureImagePath.equalsIgnoreCase("")){
							String myBase64SignImage = new CommonFunction().readImageFile(signatureImagePath);
							if(myBase64SignImage != null)
								podData.addProperty("x_SIGNATURE",myBase64SignImage);
					}
					else
						podData.addProperty("x_SIGNATURE", "");
					podData.addProperty("x_SIGNATURE_TIMESTAMP",cursor.getString(cursor.getColumnIndex("SIGNATURE_TIMESTAMP")));
					podData.addProperty("x_SIGNEE_COMMENT",cursor.getString(cursor.getColumnIndex("SIGNEE_COMMENT")));
					podData.addProperty("x_SIGNEE_FNAME",cursor.getString(cursor.getColumnIndex("SIGNEE_FNAME")));
					podData.addProperty("x_SIGNEE_LNAME",cursor.getString(cursor.getColumnIndex("SIGNEE_LNAME")));
					podData.addProperty("x_SIGNEE_RELATION",cursor.getString(cursor.getColumnIndex("SIGNEE_RELATION")));
					podData.addProperty("x_STATUS",cursor.getString(cursor.getColumnIndex("STATUS")));
					podData.addProperty("x_UPDATED_BY",cursor.getString(cursor.getColumnIndex("UPDATED_BY_DB_ID")));
					podBeans.add(podData);
				} while (cursor.moveToNext());
				// Checked only after the batch is built; when offline no flags change, so the same
				// rows are picked up again on the next run.
				if (CommonFunction.isNetworkAvailable((Context) obj)) {
					String syncAvailLogId = sbf.toString();
					// Safe only inside this branch, because at least one row was read, so the
					// string is never empty here.
					syncAvailLogId = syncAvailLogId.substring(0,syncAvailLogId.length() - 1);
					CommonDao.appendSyncVehLog("Request pod_id:" + syncAvailLogId);
					// UPDATING SYNC AVAILABLITY POD 
					sql = "UPDATE TBL_PODS SET SYNC_AVAILABILITY = 'N' WHERE SYNC_FLAG='N' AND SYNC_AVAILABILITY = 'Y'  AND POD_ID IN ("+syncAvailLogId+")";
					new DataBaseCommonFunction().updateQuery(sql, (Context)obj);
					Log.i("info","UPDATE TBL_POD SYNC AVAILABILITY ----::" + sql);
					// UPDATING SYNC AVAILABLITY TBL_ORDER_LINE 
					sql = "UPDATE TBL_ORDER_LINE SET SYNC_AVAILABILITY = 'N' WHERE SYNC_FLAG='N' AND SYNC_AVAILABILITY = 'Y'  AND POD_ID IN ("+syncAvailLogId+")";
					new DataBaseCommonFunction().updateQuery(sql, (Context)obj);
					Log.i("info","UPDATE TBL_ORDER_LINE SYNC AVAILABILITY ----::" + sql);
					// Passes this instance with the name "handlePODData", so results are handled
					// on the same Context.
					WebServiceHandler serviceHandler = WebServiceHandler.getServiceInstance(this, (Context) obj);
					serviceHandler.initWebService(methodName,"handlePODData", podBeans);
				} else
					CommonDao.appendSyncVehLog("Internet connectivity is not available.");
			}
		} catch (Exception e) {
			// Exceptions are only printed; rows already set to 'N' stay that way until
			// updateSyncPODFlags runs.
			e.printStackTrace();
		} finally {
			// Runs whether or not the query or upload threw.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (dbManager != null) {
				dbManager.close();
				dbManager = null;
			}
		}
	}

	/**
	 * Each response child is turned into a map by CommonSyncOperation.getSoapNodes and handled on
	 * its own, so one failed POD does not affect the others.
	 */
	public void handlePODData(SoapObject response) {
		SoapObject childSOAP = null;
		String localpodId = "", dbpodId = "";
		try {
			Map<String, Object> dataMap ;
			PropertyInfo pi1;
			CommonSyncOperation synDao = new CommonSyncOperation((Context) obj);
			if (response.getPropertyCount() != 0) {
				Log.i("info1","getPropertyCount() at  sync table Addresses "+ response.getPropertyCount());
				for (int x = 0; x < response.getPropertyCount(); x++) {
					PropertyInfo pi = new PropertyInfo();
					response.getPropertyInfo(x, pi);
					Log.i("Info", "response element count :: "+ response.getPropertyCount());
					Log.i("Info", "response Property name :: "+ pi.getName());
					childSOAP = (SoapObject) response.getProperty(x);
					pi1 = new PropertyInfo();
					response.getPropertyInfo(x, pi1);
					dataMap = synDao.getSoapNodes(childSOAP);
					// A missing x_RESULT key throws here, which sends control to the catch block
					// and resets every held row, not just this POD's.
					if (dataMap.get("x_RESULT").toString().equalsIgnoreCase("Success")) {
						// Both ids are read from the keys the response map uses; the local id
						// selects the row and the server id is stored in POD_DB_ID.
						localpodId = dataMap.get("x_POD_LOACL_ID").toString();
						dbpodId = dataMap.get("x_POD_DB_ID").toString();
						updateTBLPOD(localpodId, dbpodId, 1);
						CommonDao.appendSyncVehLog("Successfully insert POD_id :"+ localpodId);
					} else {
						Object failedId = dataMap.get("x_POD_LOACL_ID");
						// A missing id becomes ""; dbpodId may still hold the previous child's
						// value, but the failure branch of updateTBLPOD does not use it.
						localpodId = failedId == null ? "" : failedId.toString();
						updateTBLPOD(localpodId, dbpodId, 2);
					}
				}
			} else {
				// updating log
				CommonDao.appendSyncVehLog("pod Response x_Result is not available");
				// setting back to original .... for next time again take some
				// data
				updateSyncPODFlags();
			}
		} catch (Exception e) {
			// updating log
			CommonDao.appendSyncVehLog("POD Response Catch block");
			// setting back to original .... for next time again take some data
			updateSyncPODFlags();
			e.printStackTrace();
		}
	}
	/**
	 * Puts PODs and order lines left at 'N' back to 'Y' and refreshes LAST_UPDATED_ON, so the next
	 * syncPOD sends them again.
	 */
	public void updateSyncPODFlags() {
		String sql;
		DataBaseHelper helper = new DataBaseHelper((Context) obj);
		sql = "UPDATE TBL_PODS SET "
				+ "SYNC_FLAG='N', " + "SYNC_AVAILABILITY = 'Y', "
				+ "LAST_UPDATED_ON="+ DateTimeConverterFunction.getDefaultSecond()
				+ " WHERE  SYNC_FLAG='N' AND SYNC_AVAILABILITY = 'N' ";
		// Both updates run on the same helper, which is closed only after the second one.
		boolean result = helper.execSQL(sql);
		Log.i("info","when response is null then update flag :" + result+ "\nupdate pod sql :" + sql);
		
		// update TBL_ORDER_LINE
		sql= "UPDATE TBL_ORDER_LINE SET "+ "SYNC_FLAG='N', "+ "SYNC_AVAILABILITY = 'Y', " + "LAST_UPDATED_ON="+ DateTimeConverterFunction.getDefaultSecond()+ " WHERE  SYNC_FLAG='N' AND SYNC_AVAILABILITY = 'N' ";
		result = helper.execSQL(sql);
		Log.i("info","when response is null then update flag :" + result+ "\nupdate TBL_ORDER_LINE sql :" + sql);
		if (helper != null) {
			helper.close();
			helper = null;
		}

	}
	/**
	 * cond 1 means the server accepted the POD; any other value is handled as a failure and the
	 * rows are queued for retry.
	 */
	private void updateTBLPOD(String localPODId, String dbPODId, int cond) {
		DataBaseHelper dbManager = null;
		try {
			String sql = null,sqlLine=null;
			// sqlEscapeString wraps the value in quotes and doubles any inner quote, e.g. 12
			// becomes '12' and O'x becomes 'O''x', so the ids are inserted as literals.
			String localPODIdLiteral = DatabaseUtils.sqlEscapeString(localPODId == null ? "" : localPODId);
			if (cond == 1) { // success
				String dbPODIdLiteral = DatabaseUtils.sqlEscapeString(dbPODId == null ? "" : dbPODId);
				// SYNC_AVAILABILITY becomes '', which matches neither the 'Y' filter of
				// VW_POD_SYNC nor the 'N' filter of updateSyncPODFlags, so a synced POD is never
				// sent or reset again.
				sql = "Update TBL_PODS set SYNC_FLAG='Y',SYNC_AVAILABILITY = '', POD_DB_ID="+ dbPODIdLiteral + ",  LAST_UPDATED_ON="+ DateTimeConverterFunction.getDefaultSecond()+ " where POD_ID="+ localPODIdLiteral;
				Log.i("info","when response is success update POD sql " + sql);
				
				sqlLine="Update TBL_ORDER_LINE set SYNC_FLAG='Y',SYNC_AVAILABILITY = '',  LAST_UPDATED_ON="+ DateTimeConverterFunction.getDefaultSecond()+ " where POD_ID="+ localPODIdLiteral;
				Log.i("info","when response is success update TBL_ORDER_LINE sql "+ sqlLine);
			} else {
				// Restores the same flags that syncPOD filters on, so this POD and its lines go
				// into a later batch.
				sql = " Update TBL_PODS set SYNC_FLAG='N', SYNC_AVAILABILITY = 'Y', LAST_UPDATED_ON="+ DateTimeConverterFunction.getDefaultSecond()+ " where POD_ID ="+ localPODIdLiteral;
				Log.i("info","when response is failur update PPODsql " + sql);
				
				sqlLine="Update TBL_ORDER_LINE set SYNC_FLAG='N',SYNC_AVAILABILITY = 'Y',  LAST_UPDATED_ON="+ DateTimeConverterFunction.getDefaultSecond()+ " where POD_ID="+ localPODIdLiteral;
				Log.i("info","when response is failur update TBL_ORDER_LINE sql "+ sqlLine);
			}

			dbManager = new DataBaseHelper((Context) obj);
			boolean result = dbManager.execSQL(sql);
			// The order-line update runs even if the POD update returned false.
			boolean resultLine = dbManager.execSQL(sqlLine);
			Log.i("info", "log for vehicle updated successfully " + result);
			Log.i("info", "log for vehicle updated successfully " + resultLine);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbManager != null) {
				dbManager.close();
				dbManager = null;
			}
		}

	}
}
