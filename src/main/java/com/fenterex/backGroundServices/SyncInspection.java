/*
 * Gathers locally recorded trip inspection events that have no server id yet, packs each one with
 * its detail rows, remarks and an optional signature into SOAP objects, and sends the batch to the
 * SyncInspectionData web method. syncInspection builds and sends the batch and names
 * handleInspectDataSync as the method that takes the reply. The reply handler writes the returned
 * server ids back into the local trip event, detail and remark tables, and insertData does this
 * for each successful detail. Rows are picked by an empty or null DB_ID, so writing DB_ID is what
 * marks a row as synced.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.admin.DashboardActivity;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.CommonFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SyncInspection 
{
	private AppPreferences mPrefs = null;
	/**
	 * Held as Object and cast to Context at each use; the constructor already casts it, so an
	 * argument that is not a Context fails at construction.
	 */
	private Object context;
	/**
	 * Replaced on every syncInspection call; holds one x_InspectionData object per unsynced trip
	 * event.
	 */
	private List<SoapObject> inspectionList = null;
	
	public SyncInspection(Object context) 
	{
		this.context = context;
		mPrefs = AppPreferences.getAppPreferences((Context)context);
	}

	public void syncInspection() 
	{
		inspectionList = new ArrayList<SoapObject>();		
		String webMethod = "SyncInspectionData";
		DataBaseHelper dbManager = new DataBaseHelper((Context)context);
		// Reads only rows of the company and driver stored in preferences whose DB_ID is empty or
		// null; the preference values are joined into the query text as they are.
		String sql = "SELECT "
				+ "TRIP_EVENT_ID, TRIP_EVENT_DATE_TIME, " 
				+ " TRAILOR, EVENT_TYPE, STATUS, START_DATE, END_DATE, CREATED_ON, LAST_UPDATED_ON, COMPANY_DB_ID, DRIVER_DB_ID, DEVICE_DB_ID, DISPATCH_DB_ID, VEHICLE_DB_ID,INSPECTION_SIGNATURE "
				+ " FROM VW_TRIP_EVENTS "
				+ " WHERE COMPANY_ID = "+mPrefs.getStringValue("company_id", "")
				+ "  AND DRIVER_ID = "+mPrefs.getStringValue("user_id", "")
				+ " AND (DB_ID ='' OR DB_ID IS NULL) ";
		
		Cursor cursor = null;
		try 
		{
			cursor = dbManager.getCursor(sql);
			if (cursor.moveToFirst()) 
			{
				do 
				{	
					// Server-side ids (the *_DB_ID columns) go out as the main ids, while
					// TRIP_EVENT_ID goes as x_LOCAL_TRIP_EVENT_ID so the reply can be matched to
					// the local row; DRIVER_DB_ID fills creator, driver and updater alike.
					SoapObject inspectionData = new SoapObject("", "x_InspectionData");//===============properties==================
					inspectionData.addProperty("x_COMPANY_ID", cursor.getString(cursor.getColumnIndex("COMPANY_DB_ID")));
					inspectionData.addProperty("x_CREATED_BY", cursor.getString(cursor.getColumnIndex("DRIVER_DB_ID")));
					inspectionData.addProperty("x_CREATED_ON", cursor.getString(cursor.getColumnIndex("CREATED_ON")));
					inspectionData.addProperty("x_DEVICE_ID", cursor.getString(cursor.getColumnIndex("DEVICE_DB_ID")));
					inspectionData.addProperty("x_DRIVER_ID", cursor.getString(cursor.getColumnIndex("DRIVER_DB_ID")));
					inspectionData.addProperty("x_END_DATE", cursor.getString(cursor.getColumnIndex("END_DATE")));
					inspectionData.addProperty("x_EVENT_TYPE", cursor.getString(cursor.getColumnIndex("EVENT_TYPE")));
					inspectionData.addProperty("x_LAST_UPDATED_ON", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
					inspectionData.addProperty("x_LOCAL_TRIP_EVENT_ID", cursor.getString(cursor.getColumnIndex("TRIP_EVENT_ID")));
					inspectionData.addProperty("x_START_DATE", cursor.getString(cursor.getColumnIndex("START_DATE")));
					inspectionData.addProperty("x_STATUS", cursor.getString(cursor.getColumnIndex("STATUS")));
					inspectionData.addProperty("x_TRAILOR", cursor.getString(cursor.getColumnIndex("TRAILOR")));
					inspectionData.addProperty("x_TRIP_EVENT_DATE_TIME",cursor.getString(cursor.getColumnIndex("TRIP_EVENT_DATE_TIME")));
					inspectionData.addProperty("x_TRIP_ID",cursor.getString(cursor.getColumnIndex("DISPATCH_DB_ID")));
					inspectionData.addProperty("x_UPDATED_BY",cursor.getString(cursor.getColumnIndex("DRIVER_DB_ID")));
					inspectionData.addProperty("x_VEHICLE_ID", cursor.getString(cursor.getColumnIndex("VEHICLE_DB_ID")));
										
					//========================Event details================================
					
					String sql2 = "SELECT TRIP_EVENT_DETAIL_ID, EVENT_ID, " +
									 "INSPECTION_EVENT_STATUS, REMARK_ID, REMARK_DESC " +
									 "FROM VW_EVENT_DETAILS " +
									 " WHERE COMPANY_ID = "+mPrefs.getStringValue("company_id", "")+
									 " AND TRIP_EVENT_ID ="+ cursor.getString(cursor.getColumnIndex("TRIP_EVENT_ID"))+
									 " AND (DB_ID ='' OR DB_ID IS NULL)";
									 // Opens a second cursor over the current event's unsynced
									 // details while the outer cursor stays on that event.
									 Cursor cur = dbManager.getCursor(sql2);
						
					if (cur.moveToFirst()) 
					{
					do 
					{				
						// Every detail row is added under the same property name,
						// x_INSPECTION_EVENT_DETAIL_BEAN_ARRAY, so an event with three details
						// carries three same-named children that form the array.
						SoapObject eventBean = new SoapObject("","x_INSPECTION_EVENT_DETAIL_BEAN_ARRAY");//===============properties==================
						eventBean.addProperty("x_EVENT_ID", cur.getString(cur.getColumnIndex("EVENT_ID")));
						eventBean.addProperty("x_INPECTION_EVENT_STATUS", cur.getString(cur.getColumnIndex("INSPECTION_EVENT_STATUS")));
						eventBean.addProperty("x_LOCAL_EVENT_DETAIL_ID", cur.getString(cur.getColumnIndex("TRIP_EVENT_DETAIL_ID")));
						
						
						// A remark child is attached only when REMARK_DESC is not empty; a detail
						// whose description is "" is sent without x_REMARK_DATA.
						if(!cur.getString(cur.getColumnIndex("REMARK_DESC")).equalsIgnoreCase(""))
						{						
							SoapObject remarkBean = new SoapObject("","x_REMARK_DATA");
							remarkBean.addProperty("x_LOCAL_REMARK_ID", cur.getString(cur.getColumnIndex("REMARK_ID")));
							remarkBean.addProperty("x_REMARK_DESC", cur.getString(cur.getColumnIndex("REMARK_DESC")));
							eventBean.addProperty("x_REMARK_DATA", remarkBean);
						}
						
				 inspectionData.addProperty("x_INSPECTION_EVENT_DETAIL_BEAN_ARRAY", eventBean);
						
					} while (cur.moveToNext());
					}
					// The inner cursor is closed once per event; the outer cursor and the helper
					// are closed in the finally block.
					cur.close();
						
						 // The signature is added only for a non-empty path whose file reading
						 // returns non-null; otherwise the event is sent without
						 // x_INSPECTION_SIGNATURE.
						 String path = cursor.getString(cursor.getColumnIndex("INSPECTION_SIGNATURE"));
						 if(path != null && !path.equalsIgnoreCase(""))
						 {
								CommonFunction commFun = new CommonFunction();
								String encodedString = commFun.readImageFile(path);
								if(encodedString != null )
								{
									inspectionData.addProperty("x_INSPECTION_SIGNATURE", encodedString );
								}
							}
									
					inspectionList.add(inspectionData);
										
					} while (cursor.moveToNext());
					
			}
			
		} catch (Exception e) {
			// An exception ends the read, but events already added stay in the list and are still
			// sent below.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (dbManager != null)
				dbManager.close();
		}
		// inspectionList is assigned at the start of the method and never set to null, so only
		// network availability decides whether the call is made, even when the list is empty.
		if (inspectionList != null && CommonFunction.isNetworkAvailable((Context)context)) 
		{			
			// Passes this object and the name of the reply method, so the reply is expected to
			// arrive at handleInspectDataSync.
			WebServiceHandler webServiceHandler = WebServiceHandler.getServiceInstance(this, (Context)context);
			webServiceHandler.initWebService(webMethod, "handleInspectDataSync",inspectionList);			
		}
	}


	public void handleInspectDataSync(SoapObject response) 
	{
		try 
		{			
			CommonSyncOperation synDao = new CommonSyncOperation(
					(Context)context);
			if (response.getPropertyCount() != 0) 
			{
				// Each child of the reply is handled as the result for one trip event.
				for (int i = 0; i < response.getPropertyCount(); i++) 
				{					
					PropertyInfo pi = new PropertyInfo();
					response.getPropertyInfo(i, pi);
					// A child that is not a SoapObject throws here; the catch below then skips all
					// remaining children.
					SoapObject childSoap = (SoapObject) response.getProperty(i);
					Map<String, Object> dataMap = synDao.getSoapNodes(childSoap);
					if (dataMap.containsKey("x_RESULT")) 
					{
						// Success and both trip event ids are read from childSoap, the same child
						// dataMap was built from. dataMap only decides whether to check and which
						// detail results to apply.
						SoapObject soapObject = childSoap;
						// Only a case-insensitive Success continues; any other result leaves DB_ID
						// empty, so the event is selected and sent again on the next sync.
						if (soapObject.getPrimitivePropertyAsString("x_RESULT").equalsIgnoreCase("Success")) 
						{
							//=============Event Details Sync================
							
							if(dataMap.containsKey("x_INSPECTION_EVENT_DETAIL_BEAN_RES_ARRAY"))
							{
							// Detail results are applied before the trip event row is updated, and
							// each one only when its own x_RESULT is Success.
							List<SoapObject> containList = (List<SoapObject>) dataMap.get("x_INSPECTION_EVENT_DETAIL_BEAN_RES_ARRAY");
							for (int j = 0; j < containList.size(); j++) 
							{
								SoapObject eventData = containList.get(j);
								if (eventData.hasProperty("x_RESULT") && eventData.getProperty("x_RESULT").toString().equalsIgnoreCase("Success")) 
								{	
									//===============Event Details=================
									insertData(eventData);
								}								
							}
							}
													
	// sqlEscapeString quotes each value, so a server id 42 for local id 7 gives SET DB_ID = '42'
	// WHERE TRIP_EVENT_ID = '7'; afterwards the event no longer matches the filter in
	// syncInspection.
	String sql = "UPDATE TBL_TRIP_EVENTS SET DB_ID = "+ DatabaseUtils.sqlEscapeString(soapObject.getPrimitivePropertyAsString("x_DB_TRIP_EVENT_ID"))
			+ " WHERE  TRIP_EVENT_ID =" + DatabaseUtils.sqlEscapeString(soapObject.getPrimitivePropertyAsString("x_LOCAL_TRIP_EVENT_ID"));
			
				
								
	DataBaseCommonFunction df = new DataBaseCommonFunction();
	df.updateQuery(sql, ((Context)context));
							
						}						
					}					
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
		
	
/**
 * Writes the server id into one local detail row and, when the reply carries x_REMARK_RESPONSE,
 * into the matching remark row.
 */
private void insertData(SoapObject soapObj) 
{
					
	DataBaseHelper dbManager = new DataBaseHelper((Context)context);
	
	try 
	{		
		//Update EVENT DETAILS
		String sql = "UPDATE TBL_EVENT_DETAILS SET DB_ID = "	+ DatabaseUtils.sqlEscapeString(soapObj.getProperty("x_DB_EVENT_DETAIL_ID").toString()) 
					+ " WHERE   TRIP_EVENT_DETAIL_ID = "+ DatabaseUtils.sqlEscapeString(soapObj.getProperty("x_LOCAL_EVENT_DETAIL_ID").toString());
					// The detail is matched by the local id that syncInspection sent as
					// x_LOCAL_EVENT_DETAIL_ID.
					dbManager.execSQL(sql);
					
		
	
		//Update Remark
		if (soapObj.hasProperty("x_REMARK_RESPONSE")) 
		{
			SoapObject remarkObj = (SoapObject) soapObj.getProperty("x_REMARK_RESPONSE");
			Log.i("info", "DATA :: "+remarkObj.getProperty("x_LOCAL_REMARK_ID").toString());
			 // Along with DB_ID, the remark's SYNC_FLAG and SYNC_AVAILABILITY are cleared to empty
			 // strings.
			 sql = "UPDATE TBL_REMARKS SET SYNC_FLAG = '', SYNC_AVAILABILITY='', DB_ID = "+ DatabaseUtils.sqlEscapeString(remarkObj.getProperty("x_REMARK_ID").toString())
							+ "  WHERE REMARK_ID = "+DatabaseUtils.sqlEscapeString(remarkObj.getProperty("x_LOCAL_REMARK_ID").toString());
						dbManager.execSQL(sql);
		}
		
		
		
	} catch (Exception e) {
		Log.i("exp", "at SyncInspection");
		// A failure here dismisses the dashboard's static progress dialog when one exists; the
		// exception is not rethrown, so the caller still updates the trip event row.
		if(DashboardActivity.progress_dialog!=null)
			DashboardActivity.progress_dialog.dismiss(); 
		e.printStackTrace();
	} finally {
		if (dbManager != null)
			dbManager.close();
	}
}
}
