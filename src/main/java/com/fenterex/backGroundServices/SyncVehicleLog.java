/*
 * Uploads pending vehicle log rows to a SOAP web service in batches of up to 20 and records the
 * server's per-row result in TBL_VEHICLE_LOG. syncVehicleLog reads the rows, builds one SoapObject
 * per row, marks the rows in flight and passes the list to WebServiceHandler along with this
 * instance and the method name handleLogData. handleLogData marks each returned row as sent or
 * resets it for retry, and calls syncVehicleLog again while the shared static flag is still false.
 * Row state is held in two columns: SYNC_FLAG/SYNC_AVAILABILITY of N/Y means pending, N/N means in
 * flight, and Y with an empty availability means sent.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.preferences.GenerateEventBean;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ksoap2.serialization.SoapObject;

/**
 * SyncVehicleLog is a class used for web service for vehicle logs
 */
public class SyncVehicleLog{
	
		/**
		 * Public and static, so every instance shares it. syncVehicleLog sets it false only after
		 * sending a full batch of 20, and handleLogData repeats the sync only while it is still
		 * false. Any failure or empty batch sets it back to true, which stops the loop.
		 */
		public static boolean restartSyncVehLogFlag = true;
		/**
		 * Held as Object and cast to Context at each use, so the constructor fails with
		 * ClassCastException if it is given anything else.
		 */
		private Object context = null;
		private ApplicationClass app = null;
		
		public SyncVehicleLog(Object context){
			this.context=context;
			// syncVehicleLog does nothing at all when this is null.
			app = ((ApplicationClass)((Context)(context)).getApplicationContext());
		}
		
	/**
	 * This method will used for sync vehicle logs
	 */	
	public synchronized void syncVehicleLog(){		
				DataBaseHelper vehLogHandler = null;
				Cursor cur = null;
				// Stays null until this call has flagged rows as in flight. The catch block uses
				// it to decide whether those rows must be returned to pending.
				String markedVehLogIds = null;
				try{
					if(app!=null){
						StringBuffer vehLogIdBuffer = new StringBuffer();
						vehLogHandler = new DataBaseHelper((Context)context);
						List<SoapObject> vehLogList = new ArrayList<SoapObject>();
						// Selects rows that are neither sent nor in flight, have a company and a
						// vehicle, and have non-zero coordinates in both the "0" and the "0.0"
						// text forms. Rows come oldest GPS time first, at most 20 per call.
						String query = "SELECT * FROM VW_VEHICLE_LOG WHERE " +
						 "COMPANY_ID != '' AND VEHICLE_ID !='' AND SYNC_FLAG='N' AND SYNC_AVAILABILITY='Y' " +
						 "AND LATITUDE != '0' AND LONGITUDE!= '0'  "+
						 " AND LATITUDE != '0.0' AND LONGITUDE!= '0.0' " +
						 "ORDER BY GPS_DATE_TIME ASC LIMIT 20";
						Log.i("info", "vehicle log data query " + query);
						cur = vehLogHandler.getCursor(query);
						// An empty result sends no request and leaves the flag true.
						if(cur.moveToFirst()){
							do{
								SoapObject trip = new SoapObject("","Vehicle_Log_Array");
								// Each id is followed by a comma, and the trailing one is cut off
								// later. For example, ids 5 and 7 give "5,7," and then "5,7".
								vehLogIdBuffer.append(cur.getString(cur.getColumnIndex("VEHICLE_LOG_ID"))+",");
								AppPreferences appPrefHandler = AppPreferences.getAppPreferences((Context)context);
								GenerateEventBean eventBeanHandler = new GenerateEventBean((Context)context);
								SoapObject eventBean = null;
								// The preference is cleared before the login event is built. As a
								// result, only the first row that reaches this point after the
								// flag was set carries the login event.
								if(appPrefHandler.getBooleanValue("event_flag")){	
									
									appPrefHandler.putBooleanValue("event_flag",false);
									eventBean = 
												eventBeanHandler.loginEvent(cur.getString(cur.getColumnIndex("COMPANY_DB_ID")),
												cur.getString(cur.getColumnIndex("DEVICE_DB_ID")), 
												cur.getString(cur.getColumnIndex("FIRST_DRIVER_DB_ID")), 
												appPrefHandler.getStringValue("push_registration_id", ""));
									trip.addProperty("x_EVENTBEAN", eventBean);
									
									
								}	
								
														
								// A row tied to an event gets an event bean built from its
								// EVENT_DATA_ID and EVENT_ID. Null and empty ids are both skipped.
								if( cur.getString(cur.getColumnIndex("EVENT_DATA_ID"))!=null && 
								!cur.getString(cur.getColumnIndex("EVENT_DATA_ID")).equalsIgnoreCase("")){
									
									eventBean = 
										eventBeanHandler.
										getEventBean(cur.getString(cur.getColumnIndex("EVENT_DATA_ID")),
													cur.getString(cur.getColumnIndex("EVENT_ID")));
									 		
									trip.addProperty("x_EVENTBEAN", eventBean);
								}								
				
								trip.addProperty("x_ADDRESS1", cur.getString(cur.getColumnIndex("ADDRESS1")));
								trip.addProperty("x_ADDRESS2", cur.getString(cur.getColumnIndex("ADDRESS2")));
								trip.addProperty("x_ADDRESS_FLAG", cur.getString(cur.getColumnIndex("ADDRESS_FLAG")));
								trip.addProperty("x_BATTERY_PERCENTAGE",cur.getString(cur.getColumnIndex("BATTERY_PERCENTAGE")));
								trip.addProperty("x_BATTERY_STATUS", cur.getString(cur.getColumnIndex("BATTERY_STATUS")));
								trip.addProperty("x_CITY", cur.getString(cur.getColumnIndex("CITY")));
								// Server-side ids come from the *_DB_ID columns. The local
								// VEHICLE_LOG_ID goes out as x_LOCAL_VEHICLE_LOG_ID, and the
								// response echoes it back so handleLogData can find the row.
								trip.addProperty("x_COMPANY_ID", cur.getString(cur.getColumnIndex("COMPANY_DB_ID")));
								trip.addProperty("x_COUNTRY", cur.getString(cur.getColumnIndex("COUNTRY")));
								trip.addProperty("x_COURSE_OF_GROUND", cur.getString(cur.getColumnIndex("COURSE_OF_GROUND")));
								trip.addProperty("x_CREATED_ON", cur.getString(cur.getColumnIndex("CREATED_ON")));
								trip.addProperty("x_DEVICE_ID", cur.getString(cur.getColumnIndex("DEVICE_DB_ID")));
								// DIRECTION is the only column whose null is replaced with an
								// empty string; every other value is sent exactly as read.
								trip.addProperty("x_DIRECTION", cur.getString(cur.getColumnIndex("DIRECTION"))== null ? "": cur.getString(cur.getColumnIndex("DIRECTION")));
								trip.addProperty("x_DISPATCH_ID",cur.getString(cur.getColumnIndex("DISPATCH_DB_ID")));
								trip.addProperty("x_DISPATCH_STATUS",cur.getString(cur.getColumnIndex("DISPATCH_STATUS")));
								trip.addProperty("x_DISTANCE", cur.getString(cur.getColumnIndex("DISTANCE")));
								trip.addProperty("x_END_DATE", cur.getString(cur.getColumnIndex("END_DATE")));
								trip.addProperty("x_ENGINE_STATUS", cur.getString(cur.getColumnIndex("ENGINE_STATUS")));
								trip.addProperty("x_FIRST_DRIVER_ID", cur.getString(cur.getColumnIndex("FIRST_DRIVER_DB_ID")));
								trip.addProperty("x_GEOFENCE_ID", cur.getString(cur.getColumnIndex("GEOFENCE_DB_ID")));
								trip.addProperty("x_GPS_DATE_TIME", cur.getString(cur.getColumnIndex("GPS_DATE_TIME")));
								trip.addProperty("x_LAST_UPDATED_ON", cur.getString(cur.getColumnIndex("LAST_UPDATED_ON")));
								trip.addProperty("x_LATITUDE", cur.getString(cur.getColumnIndex("LATITUDE")));
								trip.addProperty("x_LOCAL_VEHICLE_LOG_ID", cur.getString(cur.getColumnIndex("VEHICLE_LOG_ID")));
								trip.addProperty("x_LONGITUDE", cur.getString(cur.getColumnIndex("LONGITUDE")));
								trip.addProperty("x_SECOND_DRIVER_ID", cur.getString(cur.getColumnIndex("SECOND_DRIVER_DB_ID")));
								trip.addProperty("x_SPEED", cur.getString(cur.getColumnIndex("SPEED")));
								trip.addProperty("x_START_DATE", cur.getString(cur.getColumnIndex("START_DATE")));
								trip.addProperty("x_STATE", cur.getString(cur.getColumnIndex("STATE")));
								trip.addProperty("x_STATUS", cur.getString(cur.getColumnIndex("STATUS")));
								trip.addProperty("x_THIRD_DRIVER_ID", cur.getString(cur.getColumnIndex("THIRD_DRIVER_DB_ID")));
								// Carries the time of sending, not a value stored in the row.
								trip.addProperty("x_TRANSMIT_TIME", DateTimeConverterFunction.getDefaultSecond()+"");
								trip.addProperty("x_USER_ID", cur.getString(cur.getColumnIndex("FIRST_DRIVER_DB_ID")));
								trip.addProperty("x_VEHICLE_ID", cur.getString(cur.getColumnIndex("VEHICLE_DB_ID")));
								trip.addProperty("x_VEHICLE_STATUS", cur.getString(cur.getColumnIndex("VEHICLE_STATUS")));
								CommonDao.appendDriverLog("Sync Odometer Reading :" + cur.getString(cur.getColumnIndex("ODOMETER_READING")));
								trip.addProperty("x_ODO_METER", cur.getString(cur.getColumnIndex("ODOMETER_READING")));
								trip.addProperty("x_ZIP", cur.getString(cur.getColumnIndex("ZIP")));
								trip.addProperty("x_STOP_DISTANCE", cur.getString(cur.getColumnIndex("TIME_TO_STOP")));
								trip.addProperty("x_SHIP_TO_DISTANCE", cur.getString(cur.getColumnIndex("TIME_TO_DESTINATION")));
								trip.addProperty("x_EVENT_ID", cur.getString(cur.getColumnIndex("EVENT_ID")));
								trip.addProperty("x_ACCELEROMETER_X", cur.getString(cur.getColumnIndex("ACCELEROMETER_X")));
								trip.addProperty("x_ACCELEROMETER_Y", cur.getString(cur.getColumnIndex("ACCELEROMETER_Y")));
								trip.addProperty("x_ACCELEROMETER_Z", cur.getString(cur.getColumnIndex("ACCELEROMETER_Z")));
								trip.addProperty("x_ALTITUDE", cur.getString(cur.getColumnIndex("ALTITUDE")));
								
								
								vehLogList.add(trip);	
								
							}while(cur.moveToNext());
							
							
							// Connectivity is checked only after the list is built. When offline,
							// the rows stay pending and are picked up by the next call.
							if(CommonFunction.isNetworkAvailable((Context)context)){
								String vehLogId = vehLogIdBuffer.toString();
								vehLogId = vehLogId.substring(0, vehLogId.length()-1);
								CommonDao.appendSyncVehLog("Request vehicle_log_id:"+vehLogId);
								// Rows are marked in flight before the request is sent, so the
								// next query (which needs SYNC_AVAILABILITY='Y') cannot pick up
								// the same rows again. They stay marked until handleLogData sets
								// them as sent, or they are reset for retry.
								String updateQuery = "UPDATE TBL_VEHICLE_LOG SET SYNC_AVAILABILITY = 'N' WHERE SYNC_FLAG='N' AND " +
												"SYNC_AVAILABILITY = 'Y'  AND VEHICLE_LOG_ID IN ("+vehLogId+")";
								new DataBaseCommonFunction().updateQuery(updateQuery, (Context)context);
								Log.i("info", "UPDATE TBL_VEHICLE_LOG SYNC AVAILABILITY ----::"+updateQuery);
								// Recorded only after the update has run, so the catch block
								// undoes the marking only when it actually happened.
								markedVehLogIds = vehLogId;
												
								WebServiceHandler serviceHandler =
												WebServiceHandler.getServiceInstance(this, 
												(Context)context);
								// The request carries the whole batch. The result is processed by
								// handleLogData, which turns each row into sent or pending.
								serviceHandler.initWebService("VehicleLog",
												"handleLogData", vehLogList);		
									// a full batch means more rows may be waiting
									if(cur.getCount()>=20){
										restartSyncVehLogFlag=false;
									}else{
										restartSyncVehLogFlag=true;
									}	
							}else{
								CommonDao.appendSyncVehLog("Internet connectivity is not available.");	
								restartSyncVehLogFlag=true;
							}						
						}else{
							restartSyncVehLogFlag=true;
						}							
						}
					}catch ( Exception e) {
						e.printStackTrace();
						// Returns only this call's rows to pending. The instr test wraps both the
						// list and the id in commas, so with the list "5,17" the id 7 becomes
						// ",7,", which is not found in ",5,17,", while the id 17 is found.
						if(markedVehLogIds!=null){
							restartSyncVehLogFlag=true;
							vehLogHandler.getWritableDatabase().execSQL("UPDATE TBL_VEHICLE_LOG SET SYNC_AVAILABILITY = 'Y' WHERE SYNC_FLAG='N' AND " +
									"SYNC_AVAILABILITY = 'N'  AND instr(',' || ? || ',', ',' || VEHICLE_LOG_ID || ',') > 0", new Object[]{markedVehLogIds});
						}
					}finally{
						// Cursor and helper are closed on every path, including after an
						// exception.
						if(cur!=null)cur.close();
						if(vehLogHandler!=null)vehLogHandler.close();
					}
	}
			
			
	/**
	 * This method is used to handle vehicle log call back method.
	 * @param result
	 */		
	public void handleLogData(SoapObject result){
		List<Map<String, Object>> userDataList = null;
		try{
			if(result!=null){
				// One map per row the server reports on, keyed by response field names.
				userDataList = WebServiceHandler.filterResponseToList(result);
				if(userDataList.size()!=0){
					for(int i=0; i<userDataList.size();i++){
						Set<String> responseKey1 = userDataList.get(i).keySet();
						String localVehLogId = null;
						String dbId = null;
						if(responseKey1.contains("x_RESULT")){
							// On success the server's x_VEHICLE_LOG_ID is stored in DB_ID and the
							// row is marked sent.
							if(userDataList.get(i).get("x_RESULT").toString().equalsIgnoreCase("Success")){
								localVehLogId = (String)userDataList.get(i).get("x_LOCAL_VEHICLE_LOG_ID").toString();
								dbId = (String)userDataList.get(i).get("x_VEHICLE_LOG_ID").toString();
								updateVehicleLog(localVehLogId, dbId,1);
								CommonDao.appendSyncVehLog("Successfully insert vehicle_log_id :"+localVehLogId);
							}else{
								// A failure for any single row stops the repeat loop for this
								// round, even if the other rows succeeded. The row goes back to
								// pending, and dbId stays null because the failure branch of
								// updateVehicleLog does not use it.
								restartSyncVehLogFlag=true;
								localVehLogId = (String)userDataList.get(i).get("x_LOCAL_VEHICLE_LOG_ID").toString();
								updateVehicleLog(localVehLogId, dbId,2);
								CommonDao.appendSyncVehLog("Failure  vehicle_log_id :"+localVehLogId);
							}							
						}
						else{
							// A response item without x_RESULT cannot be matched to one row, so
							// every in-flight row is returned to pending, not just one.
							CommonDao.appendSyncVehLog("Vehicle log Response x_Result is not available");
							restartSyncVehLogFlag=true;
							//update false flag
							updateSyncVehicleLogFlags();
						}
					}
					// Reached only when every item succeeded and the batch sent was full, so
					// another batch is requested straight away.
					if(!restartSyncVehLogFlag){
						CommonDao.appendSyncVehLog("Repeat Sync Veh log");
						syncVehicleLog();
					}
				}else{
					// An empty, null or unreadable response returns every in-flight row to
					// pending.
					restartSyncVehLogFlag=true;
					CommonDao.appendSyncVehLog("Vehicle log Response is zero");
					//update false flag
					updateSyncVehicleLogFlags();
				}
			}else{
				restartSyncVehLogFlag=true;
				CommonDao.appendSyncVehLog("Vehicle log Response is null");
				//update false flag
				updateSyncVehicleLogFlags();
			}
		}catch (Exception e) {
			restartSyncVehLogFlag=true;
			CommonDao.appendSyncVehLog("Vehicle log Response Catch block");
			//update false flag
			updateSyncVehicleLogFlags();
			e.printStackTrace();
		}
	}
	
	/**
	 * This method is used to reset vehicle log flags of entries awaiting a response
	 */
	public void updateSyncVehicleLogFlags(){
		DataBaseHelper dbHelper = new DataBaseHelper((Context)context);
		// Acts on all rows in the in-flight state at once, whichever batch marked them. It sets
		// them back to N/Y so the next syncVehicleLog query selects them again, and refreshes
		// LAST_UPDATED_ON.
		String sqlQuery = "UPDATE TBL_VEHICLE_LOG SET SYNC_FLAG='N', SYNC_AVAILABILITY = 'Y', LAST_UPDATED_ON="+DateTimeConverterFunction.getDefaultSecond() +" WHERE  SYNC_FLAG='N' AND SYNC_AVAILABILITY = 'N' ";
		boolean flag = dbHelper.execSQL(sqlQuery);
		Log.i("info", "when response is null then update flag :"+flag+"\nupdate vehicle log sql :"+sqlQuery);
		if(dbHelper!=null)dbHelper.close();
	}
	
	
	/**
	 * @param localVehLogId
	 * @param dbId
	 * This method is used local db vehicle log update form db id
	 */				
	private void updateVehicleLog(String localVehLogId,String dbId,int flag){
		DataBaseHelper dataHelper = null;
		try{
			String vehLogUpdateQuery;
			// Flag 1 means success: SYNC_FLAG becomes Y and availability becomes empty, so the
			// selection query never matches the row again. Any other value returns the row to N/Y
			// for a retry. The row is matched on its local id.
			if(flag==1){
				vehLogUpdateQuery = "Update TBL_VEHICLE_LOG set " +
				"SYNC_FLAG='Y',SYNC_AVAILABILITY = '', DB_ID='"+escapeSqlLiteral(dbId)+"', " +
						" LAST_UPDATED_ON="+DateTimeConverterFunction.getDefaultSecond()+
				" where VEHICLE_LOG_ID ='"+escapeSqlLiteral(localVehLogId)+"'";
				Log.i("info", "when response is success update vehicle log sql "+vehLogUpdateQuery);				
			}else{
				vehLogUpdateQuery = " Update TBL_VEHICLE_LOG set " +
					"SYNC_FLAG='N', SYNC_AVAILABILITY = 'Y', LAST_UPDATED_ON="+DateTimeConverterFunction.getDefaultSecond()+
					" where VEHICLE_LOG_ID ='"+escapeSqlLiteral(localVehLogId)+"'";
				Log.i("info", "when response is failur update vehicle log sql "+vehLogUpdateQuery);
			}
			// The helper is created only after the query text is built, and the finally block
			// closes it whether or not the update succeeds.
			dataHelper = new DataBaseHelper((Context)context);
			boolean status = dataHelper.execSQL(vehLogUpdateQuery);
			Log.i("info", "log for vehicle updated successfully "+status);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(dataHelper!=null)dataHelper.close();
		}
	}
	
	/**
	 * Doubles single quotes so a server supplied value stays inside its SQL string literal.
	 */
	private static String escapeSqlLiteral(String value){
		// For example, O'Brien becomes O''Brien, which keeps the value inside its quotes. A null
		// input is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
