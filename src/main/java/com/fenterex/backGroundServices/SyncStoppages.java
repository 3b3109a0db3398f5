/*
 * Uploads pending stoppage check-in/check-out rows from TBL_STOPPAGE_ACTUAL and applies the
 * server's per-row results. stoppageCheckInCheckOut joins each pending row to its dispatch, stop,
 * company and user records to swap local keys for server ids. It then marks the sent rows
 * in-flight and passes the list to WebServiceHandler, naming handleStoppageDataSync for the reply.
 * On success the handler writes the server id and the synced state; otherwise it returns in-flight
 * rows to pending through updateFlagValue. The static restartSyncStoppagesFlag is shared by all
 * instances. It is false while a request is outstanding and true when a new pass may start.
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
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class SyncStoppages{
	private final String NAMESPACE = "";
	private Context context;
	private DataBaseCommonFunction dbCmf;
	/**
	 * Replaced on every getSyncStoppages call, so the static field always holds the latest
	 * instance rather than one shared instance.
	 */
	private static SyncStoppages syncStoppage;
	private AppPreferences mPrefs;
	public static boolean restartSyncStoppagesFlag = true;//this flag will tell about restart the stoppage syncing..
	
	/**
	 * Each call builds a new instance with its own preferences and DataBaseCommonFunction. Only
	 * the static restart flag carries over between instances.
	 */
	public static SyncStoppages getSyncStoppages(Context context) {
		syncStoppage=new SyncStoppages(context);
		return syncStoppage;
	}

	private SyncStoppages(Context context) {
		this.context=context;
		mPrefs = AppPreferences.getAppPreferences(this.context);
		dbCmf = new DataBaseCommonFunction();
	}
	
	/**
	 * True when at least one row is pending (UPDATION_FLAG='N', SYNC_AVAILABILITY='Y'). The join
	 * filter in stoppageCheckInCheckOut may still exclude some of these rows, so a true result
	 * does not mean anything will be sent.
	 */
	public boolean checkAvailNotSyncStoppages(){
		String sql = "SELECT * FROM TBL_STOPPAGE_ACTUAL WHERE UPDATION_FLAG='N' AND SYNC_AVAILABILITY='Y';";
		DataBaseCommonFunction dbcmf = new DataBaseCommonFunction();
		boolean recordAvail = dbcmf.getRecordAvail(sql, context);
		return recordAvail;
	}
	
	public void stoppageCheckInCheckOut() {
		DataBaseHelper dbManager = new DataBaseHelper(context);
		ApplicationClass app = ((ApplicationClass) context.getApplicationContext());
		Cursor cursor = null;
		try {
			// Collects each read STOP_ACTUAL_ID followed by a comma. This builds the IN list that
			// marks exactly these rows in-flight.
			StringBuffer stoppageActualIdBuffer = new StringBuffer();
			List<SoapObject> stop_list = new ArrayList<SoapObject>();
			String webMethod = "stoppageCheckInCheckOutOperation";
			// The joins swap each local foreign key for the matching server DB_ID. The WHERE keeps
			// only pending rows whose dispatch-actual record has a non-empty DB_ID, because a null
			// DB_ID fails both comparisons. Stoppages of a dispatch the server does not know yet
			// therefore wait for a later pass.
			String sql="SELECT STOP_ACTUAL_ID, SA.DISPATCH_ID,  DISPATCH_ACTUAL_ID, SA.DISPATCH_STOP_ID, ARRIVAL_TIME, DEPARTURE_TIME, SA.COMPANY_ID, SA.STATUS, "
					+ " SA.START_DATE, SA.END_DATE, SA.CREATED_BY, SA.CREATED_ON, SA.UPDATED_BY, SA.LAST_UPDATED_ON, SA.UPDATION_FLAG, SA.DB_ID, GEOFENCE_TYPE, STOPPAGE_STATUS, DA.DB_ID AS DISPATCH_ACTUAL_DB_ID,"
					+ " D.DB_ID AS DISPATCH_DB_ID, DS.DB_ID as DISPATCH_STOPS_DB_ID, C.DB_ID as COMPANY_DB_ID, U1.DB_ID as CREATED_BY_DB_ID, U2.DB_ID as UPDATED_BY_DB_ID"
					+ " FROM TBL_STOPPAGE_ACTUAL SA"
					+ " LEFT JOIN TBL_DISPATCH_STOPS DS ON SA.DISPATCH_STOP_ID=DS.DISPATCH_STOP_ID"
					+ " LEFT JOIN TBL_DISPATCHES D ON SA.DISPATCH_ID=D.DISPATCH_ID "
					+ " LEFT JOIN TBL_DISPATCH_DAILY_ACTUAL DA ON SA.DISPATCH_ACTUAL_ID=DA.DISPATCH_SCHEDULE_ID"
					+ " LEFT JOIN TBL_COMPANIES C ON SA.COMPANY_ID=C.COMPANY_ID "
					+ " LEFT JOIN TBL_USERS U1 ON SA.CREATED_BY=U1.USER_ID"
					+ " LEFT JOIN TBL_USERS U2 ON SA.UPDATED_BY=U2.USER_ID"
					+ " WHERE  SA.UPDATION_FLAG ='N' AND SA.SYNC_AVAILABILITY='Y' AND (DA.DB_ID <> '' OR DA.DB_ID != null)";
			
			Log.i("info","stop check in out syncing sql :"+sql);
			CommonDao.appendLog("Sync Stoppages sql :"+sql);
			cursor = dbManager.getCursor(sql);
			if (cursor.moveToFirst()) {
				do {
					String stop_actual_id=String.valueOf(cursor.getString(cursor.getColumnIndex("STOP_ACTUAL_ID")));
					stoppageActualIdBuffer.append(stop_actual_id+",");
					SoapObject stoppageBean = new SoapObject(NAMESPACE,"stoppageActualDataArr");
					stoppageBean.addProperty("x_LOCAL_STOPPAGE_ACTUAL_ID", cursor.getString(cursor.getColumnIndex("STOP_ACTUAL_ID")));
					stoppageBean.addProperty("x_ARRIVAL_TIME", cursor.getString(cursor.getColumnIndex("ARRIVAL_TIME")));
					Log.i("info1","Stoppage Company id :: "+cursor.getString(cursor.getColumnIndex("COMPANY_DB_ID")));
					stoppageBean.addProperty("x_COMPANY_ID", cursor.getString(cursor.getColumnIndex("COMPANY_DB_ID")));
					stoppageBean.addProperty("x_CREATED_BY", cursor.getString(cursor.getColumnIndex("CREATED_BY_DB_ID")));
					stoppageBean.addProperty("x_CREATED_ON", cursor.getString(cursor.getColumnIndex("CREATED_ON")));
					CommonDao.appendLog("Dispatch Actual Db id :"+cursor.getString(cursor.getColumnIndex("DISPATCH_ACTUAL_DB_ID")));
					stoppageBean.addProperty("x_DISPATCH_ACTUAL_ID", cursor.getString(cursor.getColumnIndex("DISPATCH_ACTUAL_DB_ID")));
					stoppageBean.addProperty("x_DISPATCH_ID", cursor.getString(cursor.getColumnIndex("DISPATCH_DB_ID")));
					// A missing dispatch stop id is sent as an empty string. Every other column is
					// passed exactly as the cursor returns it, including null.
					stoppageBean.addProperty("x_DISPATCH_STOP_ID", cursor.getString(cursor.getColumnIndex("DISPATCH_STOPS_DB_ID"))==null?"":cursor.getString(cursor.getColumnIndex("DISPATCH_STOPS_DB_ID")));
					stoppageBean.addProperty("x_END_DATE", cursor.getString(cursor.getColumnIndex("END_DATE")));
					stoppageBean.addProperty("x_GEOFENCE_TYPE", cursor.getString(cursor.getColumnIndex("GEOFENCE_TYPE")));
					stoppageBean.addProperty("x_LAST_UPDATED_ON", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
					stoppageBean.addProperty("x_START_DATE", cursor.getString(cursor.getColumnIndex("START_DATE")));
					stoppageBean.addProperty("x_STATUS", cursor.getString(cursor.getColumnIndex("STATUS")));
					stoppageBean.addProperty("x_STOPPAGE_ACTUAL_ID", cursor.getString(cursor.getColumnIndex("DB_ID")));
					stoppageBean.addProperty("x_STOPPAGE_STATUS", cursor.getString(cursor.getColumnIndex("STOPPAGE_STATUS")));
					stoppageBean.addProperty("x_UPDATED_BY", cursor.getString(cursor.getColumnIndex("UPDATED_BY_DB_ID")));
					stoppageBean.addProperty("x_DEPARTURE_TIME", cursor.getString(cursor.getColumnIndex("DEPARTURE_TIME")));
					// The device id is taken from the application object, not from the row.
					stoppageBean.addProperty("x_DEVICE_ID", app.getDeviceDbId());
					
					CommonDao.appendLog("Stoppage bean \nArrival Time :"+cursor.getString(cursor.getColumnIndex("ARRIVAL_TIME"))+" \nDispatch Stop id :"+cursor.getString(cursor.getColumnIndex("DISPATCH_STOPS_DB_ID"))+" \nSTOPPAGE ACTUAL ID :"+cursor.getString(cursor.getColumnIndex("DB_ID"))+"\nDeparture time Time :"+cursor.getString(cursor.getColumnIndex("DEPARTURE_TIME")));
					stop_list.add(stoppageBean);
					CommonDao.appendLog("Stoppage Sync Request :"+stoppageBean);
				} while (cursor.moveToNext());

				// Reached only when at least one row was read. Without a network no flag changes,
				// and the restart flag stays true.
				if(CommonFunction.isNetworkAvailable(context)){
					String syncAvailStoppageId = stoppageActualIdBuffer.toString();
					// Drops the trailing comma, so ids 3 and 7 give "3,7," and then "3,7". The
					// buffer is never empty here, because this branch runs only after at least one
					// row was read.
					syncAvailStoppageId = syncAvailStoppageId.substring(0, syncAvailStoppageId.length() - 1);
					// Sent rows go in-flight before the request, so another pass does not resend
					// them. Repeating the pending test skips any listed row whose flags changed
					// after it was read.
					sql = "UPDATE TBL_STOPPAGE_ACTUAL SET SYNC_AVAILABILITY='N', UPDATION_FLAG='N' WHERE UPDATION_FLAG='N' AND SYNC_AVAILABILITY='Y' AND STOP_ACTUAL_ID IN ("+syncAvailStoppageId+")";
					CommonDao.appendLog("Update stoppage Actual flags :"+sql);
					dbCmf.updateQuery(sql, context);
					WebServiceHandler service = WebServiceHandler.getServiceInstance(this,context);
					// The callback name must match handleStoppageDataSync. The flag below is
					// cleared only once the request has been handed over.
					service.initWebService(webMethod, "handleStoppageDataSync", stop_list);
					restartSyncStoppagesFlag = false;//stoppage syncing starts so make false..
				}else{
					CommonDao.appendSyncVehLog("Internet connectivity is not available.");
					restartSyncStoppagesFlag = true;//internet is not available so make true..
				}				
			}else{
				CommonDao.appendSyncVehLog("Value is not in cursor.");
				restartSyncStoppagesFlag = true;//no rows to sync so make true..
			}
		}catch (Exception e) {
			CommonDao.appendSyncVehLog("Catch Sync stoppages."+Log.getStackTraceString(e));
			restartSyncStoppagesFlag = true;//if any error occur then set the flag true..
			e.printStackTrace();
		}finally{
			if (cursor != null)
				cursor.close();
			if (dbManager != null)
				dbManager.close();
		}
	}

	/**
	 * The restart flag is set to true first, so a new pass may start whatever the reply contains.
	 * Each property of the reply is read as one result object, in order.
	 */
	public void handleStoppageDataSync(SoapObject response){
		CommonDao.appendLog("Stoppage Sync response :"+response);
		restartSyncStoppagesFlag = true;//response received so nothing is outstanding..
		try{
			// These are declared outside the loop but reset for each success entry, so an entry
			// lacking either key does not reuse the value from the previous entry.
			String stoppageActualDbId = "";
			String stoppageActualLocalId = "";
			if(response!=null){
				for (int i = 0; i <response.getPropertyCount(); i++) {
					// This test does not depend on i. When it fails, every iteration calls
					// updateFlagValue, which has the same effect each time because the reset
					// matches rows by state.
					if(response.hasProperty("return")){
						// A property that is not a SoapObject throws ClassCastException. That
						// lands in the catch, which resets all in-flight rows.
						SoapObject soapObj = (SoapObject) response.getProperty(i);
						if(soapObj.hasProperty("x_RESULT")){
							if(soapObj.getProperty("x_RESULT").toString().equalsIgnoreCase("Success")){
								stoppageActualDbId = "";
								stoppageActualLocalId = "";
								if(soapObj.hasProperty("x_STOPPAGE_ACTUAL_ID"))
									stoppageActualDbId = soapObj.getPropertyAsString("x_STOPPAGE_ACTUAL_ID");
								if(soapObj.hasProperty("x_LOCAL_STOPPAGE_ACTUAL_ID"))
									stoppageActualLocalId = soapObj.getPropertyAsString("x_LOCAL_STOPPAGE_ACTUAL_ID");
								CommonDao.appendLog("Sync Stoppage Response\n StoppageActualDbId :"+stoppageActualDbId+"\nStoppageActualLocalId :"+stoppageActualLocalId);
								// Without a local id every in-flight row is reset. A non-empty
								// server id is stored in DB_ID. Otherwise the row is only marked
								// synced.
								if(stoppageActualLocalId.equalsIgnoreCase("")){
									CommonDao.appendLog("If in response does not have local stoppage actual id");
									updateFlagValue();
								}else if(!stoppageActualDbId.equalsIgnoreCase("")){
									// Stores the server id in DB_ID and marks the row synced.
									// UPDATED_BY is filled from the user_id preference.
									String sql="UPDATE TBL_STOPPAGE_ACTUAL SET DB_ID="+DatabaseUtils.sqlEscapeString(stoppageActualDbId)+"," +
											"UPDATED_BY="+mPrefs.getStringValue("user_id", "")+", LAST_UPDATED_ON='"+DateTimeConverterFunction.getDefaultSecond()+"', UPDATION_FLAG='Y', SYNC_AVAILABILITY='' " +
											" WHERE STOP_ACTUAL_ID="+DatabaseUtils.sqlEscapeString(stoppageActualLocalId)+";";
									CommonDao.appendLog("Stoppage Actual DB id is avail :"+sql);
									dbCmf.updateQuery(sql, context);
								}else{
									// Used when the reply carries a local id but no server id. The
									// row is marked synced and keeps whatever DB_ID it already
									// had.
									String sql="UPDATE TBL_STOPPAGE_ACTUAL SET UPDATED_BY="+mPrefs.getStringValue("user_id", "")+", LAST_UPDATED_ON='"+DateTimeConverterFunction.getDefaultSecond()+"'," +
											" UPDATION_FLAG='Y', SYNC_AVAILABILITY=''  WHERE STOP_ACTUAL_ID="+DatabaseUtils.sqlEscapeString(stoppageActualLocalId)+";";
									Log.i("info2","sql at TBL_DISPATCH_DAILY_ACTUAL :"+sql);
									dbCmf.updateQuery(sql, context);
									CommonDao.appendLog("Stoppage Actual DB id is not avail :"+sql);
								}
							}else{
								// A non-success entry is not tied to one row here, so all
								// in-flight rows go back to pending.
								restartSyncStoppagesFlag = true;
								CommonDao.appendLog("If in response not success stoppage sync");
								updateFlagValue();
							}
						}else{
							restartSyncStoppagesFlag = true;
							CommonDao.appendLog("If in response does not have 'x_Result' key");
							updateFlagValue();
						}
					}else{
						restartSyncStoppagesFlag = true;
						CommonDao.appendLog("If in response does not have 'return' key");
						updateFlagValue();
					}
				}
			}else{
				restartSyncStoppagesFlag = true;
				CommonDao.appendLog("If response is null of stoppage sync");
				updateFlagValue();
			}
		}catch(Exception e){
			// A failure midway through the loop resets only rows still in flight. Rows already
			// marked synced by earlier iterations stay synced.
			restartSyncStoppagesFlag = true;
			CommonDao.appendLog("In catch stoppage sync");
			updateFlagValue();
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets by state rather than by id: every row with UPDATION_FLAG='N' and
	 * SYNC_AVAILABILITY='N' becomes pending again.
	 */
	private void updateFlagValue(){
		String sql="UPDATE TBL_STOPPAGE_ACTUAL SET UPDATION_FLAG='N', SYNC_AVAILABILITY='Y' where UPDATION_FLAG='N' AND SYNC_AVAILABILITY='N'";
		CommonDao.appendLog("Update flag value if any error occur :"+sql);
		dbCmf.updateQuery(sql, context);
	}
	
}
