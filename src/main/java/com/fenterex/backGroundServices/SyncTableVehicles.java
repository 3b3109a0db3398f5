/*
 * Pulls the company's vehicles from a SOAP web service in pages and stores new ones in the local
 * TBL_VEHICLES table, then moves on to the license sync. syncVehicleData checks for a company id
 * and a network, picks an optional lastRecordCreatedOn value and calls callWebService. The reply
 * arrives at vehicleHandler, which passes each vehicle bean to insertInTableVehicles. While the
 * service reports more records, vehicleHandler asks for the next page from the newest CREATED_ON
 * seen; on no more records or an empty reply it starts SyncTableLicenses. The methods share the
 * context, the preferences and a DataBaseHelper field that each one opens and closes for itself.
 */
package com.fenterex.backGroundServices;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.admin.DashboardActivity;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ksoap2.serialization.SoapObject;

/***************************************************************************************
 * @Title : Synctable Vehicles Class 
 * @Description : Making webservice call to fetch all vehicles  
 * 
 **************************************************************************************/

@SuppressLint("DefaultLocale")
public class SyncTableVehicles {
	Context c;
	/**
	 * Shared field: each method creates its own DataBaseHelper, closes it and sets the field back
	 * to null, so no method may rely on an instance left by another.
	 */
	private DataBaseHelper dbManager;
	ApplicationClass app = null;
	private AppPreferences mPrefs;
	
	/**
	 * Takes an Object but casts it to Context, so an argument that is not a Context throws
	 * ClassCastException here.
	 */
	public SyncTableVehicles(Object c) 
	{
		this.c = (Context)c;
		app = (ApplicationClass)this.c.getApplicationContext();
		mPrefs = AppPreferences.getAppPreferences(this.c);
	}
	
	/*****************************************************************************
	 * @MethodName : syncVehicleData() 
	 * @Description : Making webservice call to fetch all vehicles 
	 * @return Boolean
	 *****************************************************************************/
	
	public Boolean syncVehicleData()
	{
		Cursor cursor = null;
		
		try{
			app = (ApplicationClass)c.getApplicationContext();
			 
			// Nothing is synced without a stored company_id or a network, and the method still
			// returns true in that case.
			if(!mPrefs.getStringValue("company_id","").equalsIgnoreCase("") && CommonFunction.isNetworkAvailable(c))
			{
				dbManager = new DataBaseHelper(c);
				
				// Stays null unless the incremental branch below runs; a null value makes
				// callWebService leave out lastRecordCreatedOn, so every record is requested.
				String lastRecordCreatedOn = null;
				
				
		
				String previousIdentifier = app.getPreviousLoginIdentifier();
				String currentIdentifire = app.getCurrentLoginIdentifier();
				String count = mPrefs.getStringValue("count", "");
				
				
				// Incremental sync runs only when the same login kind returns with count "2", or
				// when a DRIVER login is followed by ADMIN; for example, previous "ADMIN", current
				// "ADMIN" and count "1" skip this block and fetch everything.
				if((previousIdentifier.equalsIgnoreCase(currentIdentifire) && count.equalsIgnoreCase("2")) || (previousIdentifier.equalsIgnoreCase("DRIVER") && currentIdentifire.equalsIgnoreCase("ADMIN")))
				{
					// IFNULL turns an empty table into '' rather than null, so the request then
					// carries an empty lastRecordCreatedOn.
					String sql = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON  FROM  " +
							"TBL_VEHICLES WHERE COMPANY_ID = "+mPrefs.getStringValue("company_id", "");
					Log.i("info", "sql at syncVehicleData "+sql);
					cursor = dbManager.getCursor(sql);
					
					if (cursor.moveToFirst()) 
					{
						
						lastRecordCreatedOn = cursor.getString(cursor.getColumnIndex("CREATED_ON"));
						Log.i("info ", "lastRecordCreatedOn "+lastRecordCreatedOn);
						
					}
					
					if(cursor != null)
					{
						cursor.close();
					}
					
					if(dbManager != null)
					{
						dbManager.close();
					}
				}
				
				Log.i("info", "Before calling web services for syncVehicleData");
				// Only starts the request; vehicles are written later in vehicleHandler, so the
				// true returned here does not mean data was stored.
				callWebService(lastRecordCreatedOn);
				Log.i("info", "After calling web services for syncVehicleData");
				
			} 
			
		}
		catch(Exception ex)
		{
			// On failure the dashboard's shared progress dialog is dismissed so the screen is not
			// left waiting.
			if(DashboardActivity.progress_dialog != null)
			{
				DashboardActivity.progress_dialog.dismiss();
			}
			ex.printStackTrace();
		}
		finally{
			if(cursor != null)
			{
				cursor.close();
				
			}
			
			if(dbManager != null)
			{
				dbManager.close();
				dbManager = null;
				
			}
		}
		// Returns true on every path, including no network and caught exceptions.
		return true;
		
	}
	
	
	/**********************************************************************
	 * @MethodName : insertInTableVehicles(SoapObject response) 
	 * @param SoapObject
	 * @Description : Inserting data into Vehicle table 
	 * @return void
	 **********************************************************************/
	
	 private void insertInTableVehicles(SoapObject response)
	 {
		 // Inserts one vehicle bean only when no stored vehicle has the same number, ignoring
		 // case; an existing vehicle is left unchanged.
		 Cursor cursor = null;
		 
		 try{
		 
			dbManager = new DataBaseHelper(c);
			
			SoapObject pii = response;
			
			// Both sides are upper-cased and the value is escaped, so "ab12" matches a stored
			// "AB12".
			String sql = "select VEHICLE_ID from TBL_VEHICLES where UPPER(VEHICLE_NUMBER) = "+DatabaseUtils.sqlEscapeString(pii.getProperty("x_VEHICLE_NUMBER").toString().toUpperCase());
			
			Log.i("info", "sql at insertToVehicle "+sql);
			cursor = dbManager.getCursor(sql);
			
			if(!cursor.moveToFirst())
			{
				
				String created_by = "";
				String updated_by = "";
				
				cursor.close();
				
				// Server user ids from x_CREATED_BY and x_UPDATED_BY are mapped through DB_ID to
				// local USER_ID; when no local user matches, the column is stored as an empty
				// string.
				sql = "select USER_ID from TBL_USERS where DB_ID =" +
						DatabaseUtils.sqlEscapeString(pii.getProperty("x_CREATED_BY").toString());
				cursor = dbManager.getCursor(sql);
				
				if (cursor.moveToFirst()) 
				{
					
					created_by = cursor.getString(cursor.getColumnIndex("USER_ID"));
					
				}
				
				if(cursor != null)
				{
					cursor.close();
					cursor = null;
				}
				
				sql = "select USER_ID from TBL_USERS where DB_ID =" +
						DatabaseUtils.sqlEscapeString(pii.getProperty("x_UPDATED_BY").toString());
				cursor = dbManager.getCursor(sql);
				
				if (cursor.moveToFirst()) 
				{
					
					updated_by = cursor.getString(cursor.getColumnIndex("USER_ID"));
					
				}
				
				if(cursor != null)
				{
					cursor.close();
					cursor = null;
				}
				
				ContentValues values = new ContentValues();
				
				values.put("COMPANY_ID",mPrefs.getStringValue("company_id", ""));
				values.put("CREATED_BY", created_by);
				
				// Optional fields are copied only when the bean has them, so missing ones are left
				// out of the insert.
				if(pii.hasProperty("x_CREATED_ON"))
				{
					values.put("CREATED_ON", pii.getProperty("x_CREATED_ON").toString());
				}
				
				if(pii.hasProperty("x_END_DATE"))
				{
					String end_date = pii.getProperty("x_END_DATE").toString();
					// "anyType{}" is the text the SOAP object gives for an empty element; END_DATE
					// is stored as "" both for that and for a missing property.
					if(end_date.equalsIgnoreCase("anyType{}")){
					
						end_date = "";				
					}
					
					values.put("END_DATE", end_date);
					
				}
				else
				{
					values.put("END_DATE", "");
				}
				
				
				if(pii.hasProperty("x_FUEL_TYPE_ID"))
				{
					values.put("FUEL_TYPE_ID", pii.getProperty("x_FUEL_TYPE_ID").toString());
				}
				
				if(pii.hasProperty("x_GROSS_WEIGHT"))
				{
					values.put("GROSS_VEHICLE_WEIGHT", pii.getProperty("x_GROSS_WEIGHT").toString());
				}
				
				if(pii.hasProperty("x_ODOMETER_READING"))
				{
					values.put("ODOMETER_READING", pii.getProperty("x_ODOMETER_READING").toString());
				}
				
				if(pii.hasProperty("x_START_DATE"))
				{
					values.put("START_DATE", pii.getProperty("x_START_DATE").toString());
				}
				
				if(pii.hasProperty("x_STATUS"))
				{
					values.put("STATUS", pii.getProperty("x_STATUS").toString());
				}
				
				
				values.put("UPDATED_BY", updated_by);
				
				if(pii.hasProperty("x_UPDATED_ON"))
				{
					values.put("LAST_UPDATED_ON", pii.getProperty("x_UPDATED_ON").toString());
				}
				
				if(pii.hasProperty("x_VEHICLE_ID"))
				{
					values.put("DB_ID", pii.getProperty("x_VEHICLE_ID").toString());
				}
				
				if(pii.hasProperty("x_VEHICLE_LICENSE"))
				{
					values.put("LICENSE_PLATE_NO", pii.getProperty("x_VEHICLE_LICENSE").toString());
				}
				
				if(pii.hasProperty("x_VEHICLE_MAKE_YEAR"))
				{
					values.put("VEHICLE_MAKE_YEAR", pii.getProperty("x_VEHICLE_MAKE_YEAR").toString());
				}
				
				if(pii.hasProperty("x_VEHICLE_MODEL"))
				{
					values.put("VEHICLE_MODEL", pii.getProperty("x_VEHICLE_MODEL").toString());
				}
				
				if(pii.hasProperty("x_VEHICLE_NUMBER"))
				{
					// Stored upper-cased so the duplicate check above compares like with like.
					values.put("VEHICLE_NUMBER", pii.getProperty("x_VEHICLE_NUMBER").toString().toUpperCase());
				}
				
				if(pii.hasProperty("x_VEHICLE_TYPE_ID"))
				{
					values.put("VEHICLE_TYPE_ID", pii.getProperty("x_VEHICLE_TYPE_ID").toString());
				}
				
				if(pii.hasProperty("x_VEHICLE_VIN"))
				{
					values.put("VEHICLE_VIN", pii.getProperty("x_VEHICLE_VIN").toString());
				}
				
				dbManager.insert("TBL_VEHICLES", values);
			}
			
				// Both are nulled after closing so the finally block does not close them again.
				if(cursor != null)
				{
					cursor.close();
					cursor = null;
				}
				
				if(dbManager != null)
				{
					dbManager.close();
					dbManager = null;
				}
		 }
		 catch(Exception ex)
		 {
			 // An error for one bean is only logged, so vehicleHandler goes on to the next bean.
			 ex.printStackTrace();
			 
			
		 }
		 finally
		 {
			if(cursor != null)
			{
				cursor.close();
			}
			
			if(dbManager != null)
			{
				dbManager.close();
				dbManager = null;
			}
		 }
	}
	
	
	/**********************************************************************
	 * @MethodName : callWebService(String lastTradOn) 
	 * @param String
	 * @Description : Calling Sync table Vehicle webservices 
	 * @return void
	 **********************************************************************/
	private void callWebService(String lastTradOn)
	{
		 try
		 {
			 Map<String, String> hashMap = new HashMap<String, String>();
					
			 // companyId comes from the application's company db id, not from the company_id
			 // preference used in the local queries.
			 hashMap.put("companyId", app.getCompanyDbId());
			 // A null value leaves the parameter out entirely; an empty string is still sent.
			 if(lastTradOn != null)
			 {
				 hashMap.put("lastRecordCreatedOn", lastTradOn);
			 }
		  
			 // Passes this object and the string "vehicleHandler", the name of the public method
			 // below that takes the SoapObject result, for the syncTBL_VEHICLES operation.
			 WebServiceHandler.getServiceInstance(this, c).initWebService("syncTBL_VEHICLES", "vehicleHandler", hashMap);
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
		 }
		
	}
	
	
	/**********************************************************************
	 * @MethodName : vehicleHandler(SoapObject result) 
	 * @param SoapObject
	 * @Description : Webservice response handling 
	 * @return void
	 **********************************************************************/
	public void vehicleHandler(SoapObject result)
	{
		// Only the first map of the filtered list is read; it may hold vehicle beans and an
		// x_RESULT paging flag.
		List<Map<String,Object>> response = WebServiceHandler.filterResponseToList(result);
		Cursor cursor = null;
		 
		try
		{
			Log.i("info", "response.size() "+response.size());
			if(response.size() != 0)
			{
				Log.i("info1", "response.size() at  sync table Vehicle "+response.size());
				// Tracks the greatest CREATED_ON of this page by string order; for example, beans
				// with "0005" and "0012" leave "0012", and "anyType{}" values are skipped.
				String pageLastCreatedOn = "";
				Set<String> keys = response.get(0).keySet(); 
				
	        	if(keys.contains("x_VEHILCE_BEAN"))
	        	{
	        		for (Object key : response.get(0).keySet()) 
		            {
	        			// Matches keys that contain the bean name rather than equal it, so every
	        			// bean entry in the map is inserted.
	        			if(key.toString().contains("x_VEHILCE_BEAN"))
	        			{
	        				
	        				SoapObject response1 = (SoapObject) response.get(0).get(key);
	        				insertInTableVehicles(response1);
	        				if(response1.hasProperty("x_CREATED_ON"))
	        				{
	        					String createdOn = response1.getProperty("x_CREATED_ON").toString();
	        					if(!createdOn.equalsIgnoreCase("anyType{}") && createdOn.compareTo(pageLastCreatedOn) > 0)
	        					{
	        						pageLastCreatedOn = createdOn;
	        					}
	        				}
	        			}
	        			
	        		}
		        }
	        	
	        	// If x_RESULT is missing or has any other value, neither another page nor the
	        	// license sync is started.
	        	if(keys.contains("x_RESULT"))
	        	{
	        		// More pages remain: the next request is sent from here and its reply comes
	        		// back into this method, so paging repeats until the service answers No More
	        		// Records.
	        		if(response.get(0).get("x_RESULT").toString().equalsIgnoreCase("More Records Existing"))
	        		{
	        			dbManager = new DataBaseHelper(c);
	        			String lastRecordCreatedOn = "";
	        			String sql = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON  FROM  " +
	        							"TBL_VEHICLES WHERE COMPANY_ID = "+mPrefs.getStringValue("company_id", "");
	        			Log.i("info", "sql at syncVehicleData "+sql);
	        			cursor = dbManager.getCursor(sql);
	        			
	        			if (cursor.moveToFirst()) 
	        			{
	        				
	        				lastRecordCreatedOn = cursor.getString(cursor.getColumnIndex("CREATED_ON"));
	        				Log.i("info ", "lastRecordCreatedOn "+lastRecordCreatedOn);
	        				
	        			}
	        			
						// The helper is closed and nulled before the next request starts.
						if(cursor != null)
						{
							cursor.close();
							cursor = null;
						}
						
						if(dbManager != null)
						{
							dbManager.close();
							dbManager = null;
						}
	        			// The newest CREATED_ON of this page is used when it is later than the
	        			// newest stored one, so the next page always moves forward.
	        			if(lastRecordCreatedOn == null || pageLastCreatedOn.compareTo(lastRecordCreatedOn) > 0)
	        			{
	        				lastRecordCreatedOn = pageLastCreatedOn;
	        			}
	        			callWebService(lastRecordCreatedOn);
	        		}
	        		else if(response.get(0).get("x_RESULT").toString().equalsIgnoreCase("No More Records"))
	        		{
	        			// Vehicle paging is done, so the sync chain moves on to licenses.
	        			Log.i("info1", "Before calling SyncTableLicenses");
	        			SyncTableLicenses syncLicenseObj = new SyncTableLicenses(c);
    		    		syncLicenseObj.syncLicensesData();
	        		}
	        	}
			}
			else
			{
				// An empty reply also moves the chain on to licenses.
				Log.i("info1", "Before calling SyncTableLicenses");
				SyncTableLicenses syncLicenseObj = new SyncTableLicenses(c);
	    		syncLicenseObj.syncLicensesData();
			}
		}
		catch(Exception ex)
		{
			// Any failure dismisses and clears the shared progress dialog and ends the chain,
			// since no further call is made.
			if(DashboardActivity.progress_dialog != null)
			{
				DashboardActivity.progress_dialog.dismiss();
				DashboardActivity.progress_dialog = null;
			}
			
			ex.printStackTrace();
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
			
			if(dbManager != null)
			{
				dbManager.close();
				dbManager = null;
			}
		}
		
	 }
	
}
