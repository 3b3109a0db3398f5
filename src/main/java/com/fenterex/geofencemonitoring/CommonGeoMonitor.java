/*
 * Reads and writes a driver's geofence and stoppage state in the local SQLite database, and moves
 * the dispatch status forward when geofence events arrive. getUserLastStatus and setUserLastStatus
 * load and save the TBL_USER_LAST_STATUS row for a user and company. getGeofenceList builds the
 * polygon edges of each active stop of a trip. dispatchStatus and insertStoppage react to JUST_IN
 * and JUST_OUT events by writing dispatch status, stoppage rows, app preferences and vehicle logs.
 * Bean and preference strings placed into SQL text go through sqlLiteral. The dbManager field
 * holds the helper for the call in progress, and each method that uses it creates a new one and
 * closes it before returning.
 */
package com.fenterex.geofencemonitoring;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.util.Log;

import com.fenterex.backGroundServices.StudentCheckInCheckOutOperation;
import com.fenterex.backGroundServices.SyncStoppages;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driver.CommonDriverFunction;
import com.fenterex.driver.DispatchSummary;
import com.fenterex.driver.DriverThirdActivity;
import com.fenterex.driver.StatusDispatchTask;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class CommonGeoMonitor {

	/**
	 * Shared by the instance methods and replaced on each call, so two calls on one instance must
	 * not run at the same time or one would close the other's helper.
	 */
	private DataBaseHelper dbManager;

	/**
	 * Quotes a value as an SQL string literal, wrapping it in single quotes and doubling any quote
	 * inside, so O'Brien becomes 'O''Brien'. A null argument is first turned into the text "null"
	 * by String.valueOf, so it matches the literal 'null' and not SQL NULL.
	 */
	private static String sqlLiteral(String value)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Returns null when no row matches. Otherwise only the first row is read, and null columns
	 * become "" (or "0" for DISTANCE, COUNTER and SEQUENCE), so callers can compare the fields
	 * without null checks.
	 */
	public UserLastStatusBean getUserLastStatus(String x_COMPANY_ID,String x_USER_ID, Object context)
	{
		UserLastStatusBean uBean = null;
		Cursor trips = null;
		dbManager = new DataBaseHelper((Context)context);
		String sql = "SELECT USER_ID, COMPANY_ID, VEHICLE_ID, LATITUDE, LONGITUDE, GEOFENCE_ID, CURRENT_STATUS, DISPATCH_ID, DISPATCH_ACTUAL_ID, DISPATCH_STOP_ID,LAST_GEOFENCE_ID, LAST_GEOFENCE_IN_TIME, GEOFENCE_ACTIVITY, GEOFENCE_TYPE,GEOFENCE_TITLE, STOPPAGE_ACTUAL_ID, DISPATCH_STATUS, COUNTER, DISTANCE, SEQUENCE FROM TBL_USER_LAST_STATUS WHERE USER_ID = "+sqlLiteral(x_USER_ID)+" AND COMPANY_ID = "+sqlLiteral(x_COMPANY_ID);
		
		Log.i("Info", "sql in getUserLastStatus : "+sql);
		try {
			trips = dbManager.getCursor(sql);
			Log.i("Info", "after query :"+trips.getCount());
			if (trips.moveToFirst()) {
				
				uBean = new UserLastStatusBean();
					uBean.setX_COMPANY_ID((trips.getString(trips.getColumnIndex("COMPANY_ID"))==null)?"":trips.getString(trips.getColumnIndex("COMPANY_ID")));
					uBean.setX_USER_ID((trips.getString(trips.getColumnIndex("USER_ID"))==null)?"":trips.getString(trips.getColumnIndex("USER_ID")));
					uBean.setX_LATITUDE((trips.getString(trips.getColumnIndex("LATITUDE"))==null)?"":trips.getString(trips.getColumnIndex("LATITUDE")));
					uBean.setX_LONGITUDE((trips.getString(trips.getColumnIndex("LONGITUDE"))==null)?"":trips.getString(trips.getColumnIndex("LONGITUDE")));
					uBean.setX_TRIP_ID((trips.getString(trips.getColumnIndex("DISPATCH_ID"))==null)?"":trips.getString(trips.getColumnIndex("DISPATCH_ID")));
					uBean.setX_STOP_ID((trips.getString(trips.getColumnIndex("DISPATCH_STOP_ID"))==null)?"":trips.getString(trips.getColumnIndex("DISPATCH_STOP_ID")));
					uBean.setX_GEOFENCE_ID((trips.getString(trips.getColumnIndex("GEOFENCE_ID"))==null)?"":trips.getString(trips.getColumnIndex("GEOFENCE_ID")));
					uBean.setX_CURRENT_STATUS((trips.getString(trips.getColumnIndex("CURRENT_STATUS"))==null)?"":trips.getString(trips.getColumnIndex("CURRENT_STATUS")));
					uBean.setX_LAST_GEOFENCE_ID((trips.getString(trips.getColumnIndex("LAST_GEOFENCE_ID"))==null)?"":trips.getString(trips.getColumnIndex("LAST_GEOFENCE_ID")));
					uBean.setX_LAST_GEOFENCE_IN_TIME((trips.getString(trips.getColumnIndex("LAST_GEOFENCE_IN_TIME"))==null)?"":trips.getString(trips.getColumnIndex("LAST_GEOFENCE_IN_TIME")));
					uBean.setX_GEOFENCE_ACTIVITY((trips.getString(trips.getColumnIndex("GEOFENCE_ACTIVITY"))==null)?"":trips.getString(trips.getColumnIndex("GEOFENCE_ACTIVITY")));
					uBean.setX_GEOFENCE_TYPE((trips.getString(trips.getColumnIndex("GEOFENCE_TYPE"))==null)?"":trips.getString(trips.getColumnIndex("GEOFENCE_TYPE")));
					uBean.setX_GEOFENCE_TITLE((trips.getString(trips.getColumnIndex("GEOFENCE_TITLE"))==null)?"":trips.getString(trips.getColumnIndex("GEOFENCE_TITLE")));
					uBean.setX_STOPPAGE_ACTUAL_ID((trips.getString(trips.getColumnIndex("STOPPAGE_ACTUAL_ID"))==null)?"":trips.getString(trips.getColumnIndex("STOPPAGE_ACTUAL_ID")));
					uBean.setX_DISPATCH_ACTUAL_ID((trips.getString(trips.getColumnIndex("DISPATCH_ACTUAL_ID"))==null)?"":trips.getString(trips.getColumnIndex("DISPATCH_ACTUAL_ID")));				
					uBean.setX_DISPATCH_STATUS((trips.getString(trips.getColumnIndex("DISPATCH_STATUS"))==null)?"":trips.getString(trips.getColumnIndex("DISPATCH_STATUS")));
					uBean.setX_VEHICLE_ID(trips.getString(trips.getColumnIndex("VEHICLE_ID"))==null ? "" : trips.getString(trips.getColumnIndex("VEHICLE_ID")));
					uBean.setDistance(trips.getString(trips.getColumnIndex("DISTANCE"))==null ? "0" : trips.getString(trips.getColumnIndex("DISTANCE")));
					uBean.setCounter(trips.getString(trips.getColumnIndex("COUNTER"))==null ? "0":trips.getString(trips.getColumnIndex("COUNTER")));
					uBean.setSequence(trips.getString(trips.getColumnIndex("SEQUENCE"))==null ? "0":trips.getString(trips.getColumnIndex("SEQUENCE")));
					Log.i("Info","uBean current status : "+uBean.getX_CURRENT_STATUS());
					Log.i("Info","trip current status : "+trips.getColumnIndex("CURRENT_STATUS"));
				
			}
		} finally{
			if (trips != null) {
				trips.close();
			}
			if( dbManager != null)
			{
				dbManager.close();
				dbManager = null;
			}
		}
		
		return uBean;
	}
	
	/**
	 * Only updates an existing row and never inserts one, so nothing is saved if getUserLastStatus
	 * would return null for this user. VEHICLE_ID, DISTANCE, COUNTER, SEQUENCE and DISPATCH_STATUS
	 * are left as they are. Exceptions are logged and swallowed, so a failed write is not reported
	 * to the caller.
	 */
	public void setUserLastStatus(UserLastStatusBean uBean, Context context)
	{
		String sql = "UPDATE TBL_USER_LAST_STATUS SET LATITUDE = "+sqlLiteral(uBean.getX_LATITUDE())+",LONGITUDE= "+sqlLiteral(uBean.getX_LONGITUDE())+",GEOFENCE_ID= "+sqlLiteral(uBean.getX_GEOFENCE_ID())+",CURRENT_STATUS = "+sqlLiteral(uBean.getX_CURRENT_STATUS())+",DISPATCH_ID = "+sqlLiteral(uBean.getX_TRIP_ID())+",DISPATCH_ACTUAL_ID="+sqlLiteral(uBean.getX_DISPATCH_ACTUAL_ID())+",DISPATCH_STOP_ID = "+sqlLiteral(uBean.getX_STOP_ID())+",LAST_GEOFENCE_ID  = "+sqlLiteral(uBean.getX_LAST_GEOFENCE_ID())+",LAST_GEOFENCE_IN_TIME  = "+sqlLiteral(uBean.getX_LAST_GEOFENCE_IN_TIME())+",GEOFENCE_ACTIVITY  = "+sqlLiteral(uBean.getX_GEOFENCE_ACTIVITY())+",GEOFENCE_TYPE   = "+sqlLiteral(uBean.getX_GEOFENCE_TYPE())+",GEOFENCE_TITLE  = "+sqlLiteral(uBean.getX_GEOFENCE_TITLE())+",STOPPAGE_ACTUAL_ID = "+sqlLiteral(uBean.getX_STOPPAGE_ACTUAL_ID())+" WHERE COMPANY_ID = "+sqlLiteral(uBean.getX_COMPANY_ID())+" AND USER_ID = "+ sqlLiteral(uBean.getX_USER_ID());
		
		try {
			dbManager = new DataBaseHelper(context);
			Log.i("Info", "Last status update query : "+sql);
			
			boolean flag = dbManager.execSQL(sql);
			Log.i("Info", "Last status update query : "+sql+"\n flag :"+flag);
			 
		} catch (Exception e) {
			Log.i("Info", "Exception in setUserLastStatus : "+e.getMessage());
			e.printStackTrace();
		} finally
		{
			if( dbManager != null)
			{
				dbManager.close();
			}
		}
	}
	
	/**
	 * Returns one GeofenceDetail for each active stop of the given actual dispatch. If an
	 * exception occurs, it is logged and the stops gathered so far are returned, which can be a
	 * partial or empty list.
	 */
	public List<GeofenceDetail> getGeofenceList(Context context, String tripId)
	{
		List<GeofenceDetail> geoMap = new ArrayList<GeofenceDetail>();
		Cursor trips = null;
		dbManager = new DataBaseHelper(context);
		
		String sql = "SELECT DISPATCH_ID, DISPATCH_ACTUAL_ID, DISPATCH_STOP_ID, LATITUDE,  LONGITUDE, DISPATCH_TYPE, GEOFENCE_ID, RADIUS, GEOFENCE_CODE, GEOFENCE_TITLE FROM VW_DISPATCH_STOP_STATUS WHERE STATUS ='A' AND DISPATCH_ACTUAL_ID = "+sqlLiteral(tripId);
		Log.i("Info","Sql : "+ sql);
		CommonDao.appendLog("Get Geofence List :"+sql);		
		try {
			trips = dbManager.getCursor(sql);
			if (trips.moveToFirst()) {
			    
				do {
					GeofenceDetail geoDetail = new GeofenceDetail();
					// RADIUS is read as an int and stored as its decimal text, so a fractional
					// value in the column is cut to its whole part.
					int radius = trips.getInt(trips.getColumnIndex("RADIUS"));
					
					geoDetail.setX_DISPATCH_ID(trips.getString(trips.getColumnIndex("DISPATCH_ID")));
					geoDetail.setX_DISPATCH_ACTUAL_ID(trips.getString(trips.getColumnIndex("DISPATCH_ACTUAL_ID")));
					geoDetail.setX_DISPATCH_STOP_ID(trips.getString(trips.getColumnIndex("DISPATCH_STOP_ID")));
					geoDetail.setX_LATITUDE((trips.getString(trips.getColumnIndex("LATITUDE"))));
					geoDetail.setX_LONGITUDE(trips.getString(trips.getColumnIndex("LONGITUDE")));
					geoDetail.setX_GEOFENCE_TYPE(trips.getString(trips.getColumnIndex("DISPATCH_TYPE")));
					geoDetail.setX_GEOFENCE_DESIGN_TYPE(trips.getString(trips.getColumnIndex("GEOFENCE_CODE")));
					geoDetail.setX_Full_Address(trips.getString(trips.getColumnIndex("GEOFENCE_TITLE")));
					Log.i("info", "geotype :"+trips.getString(trips.getColumnIndex("DISPATCH_TYPE")));
					geoDetail.setX_GEOFENCE_ID(trips.getString(trips.getColumnIndex("GEOFENCE_ID")));
					// Always empty here, because the stop has no stoppage row yet when its
					// geofence is loaded.
					geoDetail.setX_STOPPAGE_ACTUAL_ID("");
					geoDetail.setX_RADIUS(String.valueOf(radius));					
					
					// The self join pairs each vertex with the vertex numbered one higher, so each
					// row is one polygon edge. With vertices 1,2,3,4 the rows are (1,2), (2,3) and
					// (3,4), in that order.
					sql = "SELECT GEO1.LATITUDE      AS LAT1," +
							"GEO1.LONGITUDE  \t AS LONG1," +
							"GEO2.LATITUDE      AS LAT2," +
							"GEO2.LONGITUDE  \t AS LONG2 " +
							"FROM TBL_GEOFENCE_CORDINATES GEO1 " +
							"JOIN TBL_GEOFENCE_CORDINATES GEO2 " +
							"ON GEO1 .GEOFENCE_ID    =  GEO2.GEOFENCE_ID " +
							"WHERE  GEO1.GEOFENCE_ID    =  "+sqlLiteral(geoDetail.getX_GEOFENCE_ID()) +
							" AND GEO1 .CORDINATE_NUMBER+1 = GEO2.CORDINATE_NUMBER " +
							"ORDER BY GEO1 .CORDINATE_NUMBER";
					
					Cursor detailCursor = dbManager.getCursor(sql);
					try {
					List<GeofenceCordinates> geoCordinates = new ArrayList<GeofenceCordinates>();					
					// A geofence with one vertex, or none, gives no rows and is still added with
					// an empty coordinate list.
					if (detailCursor.moveToFirst())
					{						
						do 
						{							
							GeofenceCordinates geoCord = new GeofenceCordinates();
							
							geoCord.setX_LATI1(detailCursor.getFloat(detailCursor.getColumnIndex("LAT1")));
							geoCord.setX_LONG1(detailCursor.getFloat(detailCursor.getColumnIndex("LONG1")));
							geoCord.setX_LATI2(detailCursor.getFloat(detailCursor.getColumnIndex("LAT2")));
							geoCord.setX_LONG2(detailCursor.getFloat(detailCursor.getColumnIndex("LONG2")));
							
							geoCordinates.add(geoCord);
						}while(detailCursor.moveToNext());
						// closing edge from the last point back to the first one
						detailCursor.moveToFirst();						
						// In the 1..4 example this edge runs from vertex 4, which is LAT2/LONG2 of
						// the last row, to vertex 1, which is LAT1/LONG1 of the first row, giving
						// four edges in all.
						GeofenceCordinates geoCord = new GeofenceCordinates();
						geoCord.setX_LATI2(detailCursor.getFloat(detailCursor.getColumnIndex("LAT1")));
						geoCord.setX_LONG2(detailCursor.getFloat(detailCursor.getColumnIndex("LONG1")));
						detailCursor.moveToLast();
						geoCord.setX_LATI1(detailCursor.getFloat(detailCursor.getColumnIndex("LAT2")));
						geoCord.setX_LONG1(detailCursor.getFloat(detailCursor.getColumnIndex("LONG2")));
						geoCordinates.add(geoCord);								
						
						if( detailCursor != null)
						{
							detailCursor.close();
						}
					}
					
					geoDetail.setX_CORDINATES(geoCordinates);
					
					geoMap.add(geoDetail);
					
					CommonDao.appendLog(
							"Geodetail"+
							"\nDispatch Actual Id:"+geoDetail.getX_DISPATCH_ACTUAL_ID()+
							"\nDispatch Id :"+ geoDetail.getX_DISPATCH_ID()+
							"\nDispatch Stop Id :"+geoDetail.getX_DISPATCH_STOP_ID()+
							"\nStoppage Actual Id"+geoDetail.getX_STOPPAGE_ACTUAL_ID()+
							"\nDISPATCH_TYPE :"+geoDetail.getX_GEOFENCE_TYPE()+
							"\nGeofence Id :"+geoDetail.getX_GEOFENCE_ID());
					} finally {
						detailCursor.close();
					}
					
				}while(trips.moveToNext());
			}
		} catch (Exception e) {
			Log.i("Info", "Exception in getGeofenceList : "+e.getMessage());
			e.printStackTrace();
		} finally{
			if( dbManager != null)
			{
				dbManager.close();
			}
			if( trips != null)
			{
				trips.close();
			}
		}
		
		return geoMap;
	}
	
	/**
	 * Handles a geofence event with no return value and swallows any exception. The status ids are
	 * looked up by name on every call. The activity is matched case-sensitively and the geofence
	 * type ignoring case.
	 */
	public void  dispatchStatus(Location location,UserLastStatusBean bean,Object context,long estTimeInMillis)
	{
		AppPreferences mPrefs;
		try{
			mPrefs=AppPreferences.getAppPreferences((Context)context);
			String delivered_status_id= new CommonDao().getStatusId("DELIVERED",(Context)context);
			String intransit_status_id= new CommonDao().getStatusId("IN-TRANSIT",(Context)context);
			CommonDao.appendLog("In CommonGeoMonitor \nGeofenceActivity:"+bean.getX_GEOFENCE_ACTIVITY()+" \nGeofence Type :"+bean.getX_GEOFENCE_TYPE());
			if(bean.getX_GEOFENCE_ACTIVITY().equals("JUST_IN"))
			{
				//*****************Just In at Destination*******************************
				if(bean.getX_GEOFENCE_TYPE().equalsIgnoreCase("DESTINATION"))
				{
					
					// get trip start time
		            long tripStartTime = getTripStartTime(bean.getX_TRIP_ID(), (Context)context); 
		            CommonDao.appendLog("difference :"+(estTimeInMillis-tripStartTime));
					
					// Marks the actual dispatch delivered, stamped with the current time, and then
					// mirrors DELIVERED into preferences and the last-status row. The preference
					// is written before the vehicle log so that the log records the new status.
					new StatusDispatchTask((Context)context).updateInTblDispatchActual(mPrefs.getStringValue("dispatch_Actual_id",""), delivered_status_id,""+DateTimeConverterFunction.getDefaultSecond());
					mPrefs.putStringValue("dispatch_status", "DELIVERED");
					new CommonDriverFunction((Context)context).updateUserLastStatus(mPrefs.getStringValue("dispatch_id",""),mPrefs.getStringValue("dispatch_Actual_id",""),"DELIVERED");
					CommonDriverFunction common=new CommonDriverFunction(context);
					// The preference was already set to DELIVERED just above, so the logged status
					// is always DELIVERED.
					common.insertTblVehicleLog(location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getBearing(), mPrefs.getStringValue("dispatch_status",""), "");
					
				}
				
				else if(bean.getX_GEOFENCE_TYPE().equalsIgnoreCase("SOURCE"))
				{
				//****************Just In at Source*********************
					DriverThirdActivity.sourceGeofencePos = "JUST_IN";
				}
				
			}
			else if(bean.getX_GEOFENCE_ACTIVITY().equals("JUST_OUT"))
			{
				//****************Just Out from Source for first time, changing status*******************
				if(bean.getX_GEOFENCE_TYPE().equalsIgnoreCase("SOURCE")&&(mPrefs.getStringValue("dispatch_status","").equalsIgnoreCase("SELECTED")||mPrefs.getStringValue("dispatch_status","").equalsIgnoreCase("START"))){
					// Runs only while the stored status is still SELECTED or START, so later exits
					// from the source, after IN-TRANSIT or DELIVERED, do not set the status back.
					new StatusDispatchTask((Context)context).updateInTblDispatchActual(mPrefs.getStringValue("dispatch_Actual_id",""),intransit_status_id,"");
					mPrefs.putStringValue("dispatch_status", "IN-TRANSIT");
					new CommonDriverFunction((Context)context).updateUserLastStatus(mPrefs.getStringValue("dispatch_id",""),mPrefs.getStringValue("dispatch_Actual_id",""),"IN-TRANSIT");
					CommonDriverFunction common=new CommonDriverFunction(context);
					common.insertTblVehicleLog(location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getBearing(), mPrefs.getStringValue("dispatch_status",""), "");
				}
				Log.i("info", "just out student sync");
				// Runs on every JUST_OUT, for any geofence type and whether or not the status
				// changed above.
				StudentCheckInCheckOutOperation.getSyncStudents((Context)context).syncCheckInCheckOutData();
			}			
		 }catch (Exception e) {
			 e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the new stoppage row id on JUST_IN, or the stored stoppage_actual_id on JUST_OUT. It
	 * returns -1 if the insert fails, the activity is neither of these, or an exception occurs
	 * before the id is set. A JUST_IN row is written with an empty DEPARTURE_TIME and
	 * STOPPAGE_STATUS ENTER, and the JUST_OUT update later finds and closes that open row.
	 */
	public long insertStoppage(Location location,UserLastStatusBean bean,Object context,long estTimeInMillis)
	{
		long lastInsertedId = -1;
		boolean status = false;
		AppPreferences mPrefs;
		
		try {
			mPrefs=AppPreferences.getAppPreferences((Context)context);
		dbManager = new DataBaseHelper((Context)context);
		if(bean.getX_GEOFENCE_ACTIVITY().equals("JUST_IN"))
		{
		
			ContentValues values = new ContentValues();
			values.put("DISPATCH_ID", bean.getX_TRIP_ID());
			values.put("DISPATCH_ACTUAL_ID", bean.getX_DISPATCH_ACTUAL_ID());
			values.put("DISPATCH_STOP_ID",bean.getX_STOP_ID());
			values.put("ARRIVAL_TIME", estTimeInMillis);
			values.put("DEPARTURE_TIME", "");
			values.put("COMPANY_ID", bean.getX_COMPANY_ID());
			values.put("STATUS", "A");
			values.put("START_DATE", estTimeInMillis);
			values.put("END_DATE", estTimeInMillis);
			values.put("CREATED_BY", mPrefs.getStringValue("user_id", ""));
			values.put("CREATED_ON", estTimeInMillis);
			values.put("UPDATED_BY", mPrefs.getStringValue("user_id", ""));
			values.put("LAST_UPDATED_ON", estTimeInMillis);
			values.put("UPDATION_FLAG", "N");
			values.put("DB_ID", "");
			values.put("GEOFENCE_TYPE", bean.getX_GEOFENCE_TYPE());
			values.put("STOPPAGE_STATUS","ENTER");
			values.put("SYNC_AVAILABILITY","Y");
			lastInsertedId= dbManager.insert("TBL_STOPPAGE_ACTUAL",values);
			// Any follow-up work, including the vehicle log, happens only when the insert
			// succeeded. If a later step throws, the outer catch still returns the inserted id.
			if(lastInsertedId!=-1){
				status=true;
				
				if(!bean.getX_GEOFENCE_TYPE().equalsIgnoreCase("SOURCE"))
				{
					if(!mPrefs.getStringValue("stop_id","").equalsIgnoreCase(""))
					{
						status=new DispatchSummary((Context)context).updateDispatchSummary(mPrefs.getStringValue("stop_id",""),"STOPPAGE");
					
						// Only intermediate stops get here, not the source or the destination, and
						// only after the dispatch summary update reported success.
						if(!bean.getX_GEOFENCE_TYPE().equalsIgnoreCase("DESTINATION") && status == true)
					{
						// One row holds this stop's STOP_SEQUENCE and, through the subquery, the
						// highest sequence of the trip. For example, it might give stop 3 of a
						// trip whose highest sequence is 5.
						String sql="SELECT " +
								"STOP_SEQUENCE, " +
								"(SELECT " +
								" MAX(STOP_SEQUENCE)" +
								" FROM TBL_DISPATCH_STOPS WHERE DISPATCH_ID ="+sqlLiteral(bean.getX_TRIP_ID())+") AS MAX_SEQUENCE " +
								"FROM TBL_DISPATCH_STOPS WHERE DISPATCH_ID = "+sqlLiteral(bean.getX_TRIP_ID())+" AND DISPATCH_STOP_ID = "+sqlLiteral(mPrefs.getStringValue("stop_id",""));
						Cursor maxSequence = dbManager.getCursor(sql);
						boolean hasSequence = false;
						String stopSequence = null;
						String stopSequenceCount = null;
						try {
							if(maxSequence.moveToFirst()){
								hasSequence = true;
								stopSequence = maxSequence.getString(maxSequence.getColumnIndex("STOP_SEQUENCE"));
								stopSequenceCount= maxSequence.getString(maxSequence.getColumnIndex("MAX_SEQUENCE"));
							}
						} finally {
							maxSequence.close();
						}
					  if(hasSequence){
						  // Decrements the counter preference, so "4" becomes "3". A counter that
						  // is not an integer makes parseInt throw, and the outer catch then skips
						  // the remaining steps and the stoppage sync.
						  mPrefs.putStringValue("counter", ((Integer.parseInt(mPrefs.getStringValue("counter", "0")))-1)+"");
						  mPrefs.putStringValue("distance", "0");
						  String updateSQL = "UPDATE TBL_USER_LAST_STATUS SET COUNTER = "+sqlLiteral(mPrefs.getStringValue("counter", "0"))+",DISTANCE = '0' WHERE USER_ID="+sqlLiteral(mPrefs.getStringValue("user_id", ""))+" AND COMPANY_ID="+sqlLiteral(mPrefs.getStringValue("company_id",""));
						  new DataBaseCommonFunction().updateQuery(updateSQL, (Context)context);
						 
						  // In the example, stop 3 makes stopSequence 4. The check below compares
						  // 3 with 5 as text, so mode 1 is used, while stop 5 of 5 would use mode
						  // 2.
						  CommonDriverFunction.stopSequence = (Integer.parseInt(stopSequence))+1;
						  CommonDriverFunction.arraySequence++;
						  CommonDriverFunction obj2;
						  obj2=new CommonDriverFunction(context);			
							CommonDao.appendLog("Array Sequence :: "+CommonDriverFunction.arraySequence);
							obj2=new CommonDriverFunction(context);	
							CommonDao.appendLog("Stop Sequence :: "+CommonDriverFunction.stopSequence);
						  
						  if(stopSequence.equalsIgnoreCase(stopSequenceCount))
						  {
							  new DispatchSummary((Context)context).getDispatchSummaryDataForStops(stopSequence,2);
						  }
						  else{
							  new DispatchSummary((Context)context).getDispatchSummaryDataForStops(stopSequence,1);
						  }
						  
					  }
					  
						
					
						}	
					
				}
				
				}
				CommonDriverFunction common=new CommonDriverFunction(context);
				// Uses the current dispatch_status preference, so the log records whatever status
				// the dispatch holds when the stop is reached.
				common.insertTblVehicleLog(location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getBearing(), mPrefs.getStringValue("dispatch_status",""), "");
			}
			
		}else if(bean.getX_GEOFENCE_ACTIVITY().equals("JUST_OUT"))
		{
			// Closes only a stoppage whose departure is still NULL or empty, which is the state
			// the JUST_IN insert leaves it in. A second JUST_OUT for the same stoppage therefore
			// changes nothing.
			String sql = "UPDATE TBL_STOPPAGE_ACTUAL" +
					" SET DEPARTURE_TIME = "+estTimeInMillis +
					",STOPPAGE_STATUS = 'COMPLETE'" +
					",UPDATED_BY ="+sqlLiteral(bean.getX_USER_ID())+" , LAST_UPDATED_ON = '"+estTimeInMillis +"'" +
					",UPDATION_FLAG = 'N', SYNC_AVAILABILITY='Y' WHERE (DEPARTURE_TIME IS NULL OR DEPARTURE_TIME = '')" +
					" AND DISPATCH_ID = "+sqlLiteral(bean.getX_TRIP_ID()) +
					" AND   STOP_ACTUAL_ID   = "+sqlLiteral(mPrefs.getStringValue("stoppage_actual_id",""));
			CommonDao.appendLog("Update stoppages :"+sql);
			// This parse runs before the update. If the preference is empty, a
			// NumberFormatException goes to the outer catch, the update and clean-up never run,
			// and -1 is returned.
			lastInsertedId=Long.parseLong(mPrefs.getStringValue("stoppage_actual_id",""));
			status = dbManager.execSQL(sql);
			Log.i("info", "update stop complete:"+status);
			// Clears the stop from the last-status row and then clears the matching preferences,
			// so the next JUST_IN starts without a current stop.
			updateUserLastStopId((Context)context);
			mPrefs.putStringValue("geofence","");
			mPrefs.putStringValue("stop_id","");
			mPrefs.putStringValue("geofence_id","");
			sql="UPDATE TBL_USER_LAST_STATUS SET DISPATCH_STOP_ID = '', GEOFENCE_ID='', GEOFENCE = '' WHERE USER_ID="+sqlLiteral(mPrefs.getStringValue("user_id", ""))+" AND COMPANY_ID="+sqlLiteral(mPrefs.getStringValue("company_id",""));
			new DataBaseCommonFunction().updateQuery(sql, (Context)context);
			CommonDriverFunction common=new CommonDriverFunction(context);
			common.insertTblVehicleLog(location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getBearing(), mPrefs.getStringValue("dispatch_status",""), "");
		
		}
		
		
		
		// Stoppage sync runs only after a successful write. Its failure is caught here so that the
		// id is still returned.
		if(status){
			CommonDao.appendLog("sync stoppages :"+status);
			try {
				SyncStoppages.getSyncStoppages((Context)context).stoppageCheckInCheckOut();
			} catch (Exception e) {
				Log.i("Info", "Stoppage update error :"+e.getMessage());
				e.printStackTrace();
			}
		}
		
		} catch (Exception e) {
			Log.i("Info", "Stoppage update error :"+e.getMessage());
			e.printStackTrace();
			return lastInsertedId;
		}finally{
			if( dbManager != null)
			{
				dbManager.close();
				dbManager = null;
			}
		}
		
		return lastInsertedId;
	}
	
	/**
	 * Clears the stop and geofence type on the last-status row of the current dispatch, chosen by
	 * the dispatch, user and company ids in preferences. Any exception goes to the caller's catch.
	 */
	private void updateUserLastStopId(Context context) {
		DataBaseHelper dbHelper;
		AppPreferences mPrefs;
		
		dbHelper=new DataBaseHelper(context);
		mPrefs=AppPreferences.getAppPreferences(context);
		
		String sql ="UPDATE TBL_USER_LAST_STATUS SET DISPATCH_STOP_ID ='', GEOFENCE_TYPE='', UPDATED_BY ='', LAST_UPDATED_ON = '"+DateTimeConverterFunction.getDefaultSecond()+"' WHERE DISPATCH_ID= "+sqlLiteral(mPrefs.getStringValue("dispatch_id",""))+" AND USER_ID="+sqlLiteral(mPrefs.getStringValue("user_id", ""))+" AND COMPANY_ID="+sqlLiteral(mPrefs.getStringValue("company_id",""));
		Log.i("info", "sql :"+sql);
		
		dbHelper.execSQL(sql);
		
		if(dbHelper!=null)
			dbHelper.close();
	}



	/**
	 * Returns the ARRIVAL_TIME of the trip's SOURCE stoppage in milliseconds, or 0 if there is no
	 * such row or the value does not parse as a long. When several source rows exist, the first
	 * row the cursor returns is used, and the query sets no order for it.
	 */
	public long getTripStartTime(String x_TRIP_ID, Context context) {
		long tripStartTime = 0;
		String sql ="SELECT ARRIVAL_TIME FROM TBL_STOPPAGE_ACTUAL " +
							"WHERE DISPATCH_ID = "+sqlLiteral(x_TRIP_ID) +
							" AND GEOFENCE_TYPE = 'SOURCE' ";
		Cursor trips = null;
		dbManager = new DataBaseHelper(context);
		
		try {
			trips = dbManager.getCursor(sql);
			Log.i("Info", "after query :"+trips.getCount());
			if (trips.moveToFirst()) {
				tripStartTime =  Long.valueOf(trips.getString(trips.getColumnIndex("ARRIVAL_TIME")));
				
			}
		} catch (Exception e) {
			Log.i("Info", "Stoppage update error :"+e.getMessage());
			e.printStackTrace();
		} finally{
			if (trips != null) {
				trips.close();
			}
			if( dbManager != null)
			{
				dbManager.close();
				dbManager = null;
			}
		}
		
		return  tripStartTime;
	}
}
