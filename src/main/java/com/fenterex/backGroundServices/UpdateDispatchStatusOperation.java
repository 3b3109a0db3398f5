/*
 * Reads one unsynced row of the daily dispatch actual table, turns its columns into a name/value
 * map and passes it to WebServiceHandler for the web method updateDispatchStatusOperation,
 * together with this instance and the name handleDispatchStatus. handleDispatchStatus then takes
 * the SOAP reply. On success it writes the server id back and sets UPDATION_FLAG to 'Y', so the
 * row no longer matches the select. On failure it shows an alert. The local id is kept in a field
 * between the two methods, so handleDispatchStatus expects to run on the same instance after
 * syncDispatchStatus.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.R;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CustomAlertDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class UpdateDispatchStatusOperation {

	/**
	 * Kept as Object but cast to Context wherever it is used, so anything other than a Context
	 * fails with ClassCastException in the constructor.
	 */
	private Object context;
	private ApplicationClass app;
	private AppPreferences mPrefs;
	/**
	 * Set by each syncDispatchStatus call; handleDispatchStatus uses it as the row key when the
	 * reply has no x_LOCAL_DISPATCH_ACTUAL_ID. It stays empty until the first sync.
	 */
	private String mDispatchActualLocalId = "";

	public UpdateDispatchStatusOperation(Object context) {
		super();
		this.context = context;
		app=(ApplicationClass)((Context)context).getApplicationContext();
		mPrefs = AppPreferences.getAppPreferences((Context)context);
	}

	/**
	 * Only the first matching row is sent. If no row matches, the map stays empty but the web call
	 * is still made. Exceptions are printed and swallowed, so the row keeps UPDATION_FLAG 'N' and
	 * is picked up again on the next call.
	 */
	public void syncDispatchStatus(String pDispatchActualLocalId) {
		
		DataBaseHelper dbManager=null;
		Cursor cursor = null;		
		mDispatchActualLocalId = pDispatchActualLocalId;
		
		try 
		{			
			Map<String, String> map = new HashMap<String, String>();
			String webMethName = "updateDispatchStatusOperation";
			dbManager = new DataBaseHelper((Context)context);		

  			// The id is concatenated unquoted. A null argument yields "DISPATCH_SCHEDULE_ID=null",
  			// which SQLite never treats as true, so no row is read. The LEFT JOINs keep the row
  			// even when the dispatch or a user has no match; the joined DB_ID columns are then
  			// null and their keys are left out of the map.
  			String sql ="SELECT D.DISPATCH_STATUS_ID, D.DISPATCH_ID,  D.DISPATCH_START_TIME, D.DISPATCH_END_TIME, D.DISPATCH_LOADING_TIME, D.DISPATCH_UNLOADING_TIME," +
  					" D.DISPATCH_SCHEDULE_ID,  D.DAILY_BASIS, D.START_DATE, D.CREATED_BY, U1.DB_ID as CREATED_BY_DB_ID, D.CREATED_ON, D.UPDATED_BY, U2.DB_ID as UPDATED_BY_DB_ID," +
  					" D.LAST_UPDATED_ON, ACTUAL_START_TIME, ACTUAL_END_TIME, D.DB_ID, DS.DB_ID as DISPATCH_DB_ID" +
  					" FROM TBL_DISPATCH_DAILY_ACTUAL  D" +
  					" LEFT JOIN TBL_DISPATCHES DS ON D.DISPATCH_ID=DS.DISPATCH_ID" +
  					" LEFT JOIN TBL_USERS U1 ON D.CREATED_BY=U1.USER_ID" +
  					" LEFT JOIN TBL_USERS U2 ON D.UPDATED_BY=U2.USER_ID" +
  					"  WHERE D.DISPATCH_SCHEDULE_ID="+pDispatchActualLocalId+" AND D.UPDATION_FLAG='N'";

			
			Log.i("info", "Update dispatch actual status :"+ sql);
			
			cursor = dbManager.getCursor(sql);
			if (cursor.moveToFirst()) 
			{ 
				// A non-empty DB_ID means the server already knows this record, so only the
				// status, end time, updater and company are sent. Otherwise the else branch sends
				// the full set of fields needed to create it.
				if(cursor.getString(cursor.getColumnIndex("DB_ID")) != null && !cursor.getString(cursor.getColumnIndex("DB_ID")).equalsIgnoreCase("")){ // DB_ID already set				
					
					if(cursor.getString(cursor.getColumnIndex("DISPATCH_STATUS_ID")) != null && !cursor.getString(cursor.getColumnIndex("DISPATCH_STATUS_ID")).equalsIgnoreCase("")){
						map.put("updateStatusId", cursor.getString(cursor.getColumnIndex("DISPATCH_STATUS_ID"))); //DISPATCH_STATUS_ID			
					}		       	
					if(cursor.getString(cursor.getColumnIndex("DB_ID")) != null && !cursor.getString(cursor.getColumnIndex("DB_ID")).equalsIgnoreCase("")){						
						map.put("dispatchActualId", cursor.getString(cursor.getColumnIndex("DB_ID")));// DISPATCH_ACTUAL_ID
					}
					if(cursor.getString(cursor.getColumnIndex("DAILY_BASIS")) != null && !cursor.getString(cursor.getColumnIndex("DAILY_BASIS")).equalsIgnoreCase("")){
						map.put("dispatchDailyBasisFlag", cursor.getString(cursor.getColumnIndex("DAILY_BASIS"))); //DAILY_BASIS
					}		       	  	
					if(cursor.getString(cursor.getColumnIndex("ACTUAL_END_TIME")) != null && !cursor.getString(cursor.getColumnIndex("ACTUAL_END_TIME")).equalsIgnoreCase("")){
						map.put("realEndTime", cursor.getString(cursor.getColumnIndex("ACTUAL_END_TIME"))); //ACTUAL_END_TIME
					}		       	  	
					if(cursor.getString(cursor.getColumnIndex("UPDATED_BY_DB_ID")) != null && !cursor.getString(cursor.getColumnIndex("UPDATED_BY_DB_ID")).equalsIgnoreCase("")){
						map.put("updatedBy", cursor.getString(cursor.getColumnIndex("UPDATED_BY_DB_ID"))); //UPDATED_BY_DB_ID
					}		        	
					if(cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")) != null && !cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")).equalsIgnoreCase("")){
						map.put("lastUpdatedOn", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON"))); //LAST_UPDATED_ON
					}				     
					// The company id comes from the application object, not from the row.
					if(app.getCompanyDbId() != null && !app.getCompanyDbId().equalsIgnoreCase("")){
						map.put("companyId", app.getCompanyDbId());
					}				     
				}
				else{   // no DB_ID yet					

					// In this branch the row has no server id yet, so the dispatch is identified
					// by the server's id for the parent dispatch plus the local DISPATCH_ID.
					if(cursor.getString(cursor.getColumnIndex("DISPATCH_DB_ID")) != null && !cursor.getString(cursor.getColumnIndex("DISPATCH_DB_ID")).equalsIgnoreCase("")){
						map.put("dispatchId", cursor.getString(cursor.getColumnIndex("DISPATCH_DB_ID"))); //DISPATCH_DB_ID				
					}

					if(cursor.getString(cursor.getColumnIndex("DISPATCH_STATUS_ID")) != null && !cursor.getString(cursor.getColumnIndex("DISPATCH_STATUS_ID")).equalsIgnoreCase("")){
						map.put("updateStatusId", cursor.getString(cursor.getColumnIndex("DISPATCH_STATUS_ID"))); //DISPATCH_STATUS_ID		
					}
					if(cursor.getString(cursor.getColumnIndex("DISPATCH_ID")) != null && !cursor.getString(cursor.getColumnIndex("DISPATCH_ID")).equalsIgnoreCase("")){
						map.put("dispatchLocalId", cursor.getString(cursor.getColumnIndex("DISPATCH_ID")));// DISPATCH_ID
					}
					if(cursor.getString(cursor.getColumnIndex("DB_ID")) != null && !cursor.getString(cursor.getColumnIndex("DB_ID")).equalsIgnoreCase("")){						
						map.put("dispatchActualId", cursor.getString(cursor.getColumnIndex("DB_ID")));// DISPATCH_ACTUAL_ID
					}
					if(cursor.getString(cursor.getColumnIndex("DISPATCH_START_TIME")) != null && !cursor.getString(cursor.getColumnIndex("DISPATCH_START_TIME")).equalsIgnoreCase("")){
						map.put("dispatchActualStartTime", cursor.getString(cursor.getColumnIndex("DISPATCH_START_TIME"))); //DISPATCH_START_TIME
					}		       	  	
					if(cursor.getString(cursor.getColumnIndex("DISPATCH_END_TIME")) != null && !cursor.getString(cursor.getColumnIndex("DISPATCH_END_TIME")).equalsIgnoreCase("")){
						map.put("dispatchActualEndTime", cursor.getString(cursor.getColumnIndex("DISPATCH_END_TIME"))); //DISPATCH_END_TIME
					}		       	    
					if(cursor.getString(cursor.getColumnIndex("DISPATCH_LOADING_TIME")) != null && !cursor.getString(cursor.getColumnIndex("DISPATCH_LOADING_TIME")).equalsIgnoreCase("")){
						map.put("dispatchActualLoadingTime", cursor.getString(cursor.getColumnIndex("DISPATCH_LOADING_TIME"))); //DISPATCH_LOADING_TIME
					}		       	  	
					if(cursor.getString(cursor.getColumnIndex("DISPATCH_UNLOADING_TIME")) != null && !cursor.getString(cursor.getColumnIndex("DISPATCH_UNLOADING_TIME")).equalsIgnoreCase("")){
						map.put("dispatchActualUnLoadingTime", cursor.getString(cursor.getColumnIndex("DISPATCH_UNLOADING_TIME"))); //DISPATCH_UNLOADING_TIME
					}		       	 
					// The caller's id is sent as the local key; handleDispatchStatus later reads
					// x_LOCAL_DISPATCH_ACTUAL_ID from the reply to find the row to update.
					if(pDispatchActualLocalId != null && !pDispatchActualLocalId.equalsIgnoreCase("")){
						map.put("localDispatchActualId", pDispatchActualLocalId);
					}		       	 
					if(cursor.getString(cursor.getColumnIndex("DAILY_BASIS")) != null && !cursor.getString(cursor.getColumnIndex("DAILY_BASIS")).equalsIgnoreCase("")){
						map.put("dispatchDailyBasisFlag", cursor.getString(cursor.getColumnIndex("DAILY_BASIS"))); //DAILY_BASIS
					}		       
					if(cursor.getString(cursor.getColumnIndex("START_DATE")) != null && !cursor.getString(cursor.getColumnIndex("START_DATE")).equalsIgnoreCase("")){
						map.put("startDate", cursor.getString(cursor.getColumnIndex("START_DATE"))); //START_DATE
					}		       	 
					if(cursor.getString(cursor.getColumnIndex("CREATED_ON")) != null && !cursor.getString(cursor.getColumnIndex("CREATED_ON")).equalsIgnoreCase("")){
						map.put("createdOn", cursor.getString(cursor.getColumnIndex("CREATED_ON"))); //CREATED_ON
					}							       	  	    
					// The logged-in user's id is only a default for both keys. Later puts
					// overwrite it with the row's CREATED_BY_DB_ID and UPDATED_BY_DB_ID when those
					// are non-empty; for example, a null CREATED_BY_DB_ID leaves createdBy as
					// app.getUserDbId().
					if(app.getUserDbId() != null && !app.getUserDbId().equalsIgnoreCase("")){
						map.put("createdBy", app.getUserDbId()); //CREATED_BY
						map.put("updatedBy", app.getUserDbId()); //UPDATED_BY
					}				       	  
					if(cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")) != null && !cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")).equalsIgnoreCase("")){
						map.put("lastUpdatedOn", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON"))); //LAST_UPDATED_ON
					}				     
					if(cursor.getString(cursor.getColumnIndex("ACTUAL_START_TIME")) != null && !cursor.getString(cursor.getColumnIndex("ACTUAL_START_TIME")).equalsIgnoreCase("")){
						map.put("realStartTime", cursor.getString(cursor.getColumnIndex("ACTUAL_START_TIME"))); //ACTUAL_START_TIME
					}				 
					// These repeat earlier puts with the same keys and values; HashMap keeps one
					// entry per key, so the map is unchanged.
					if(cursor.getString(cursor.getColumnIndex("START_DATE")) != null && !cursor.getString(cursor.getColumnIndex("START_DATE")).equalsIgnoreCase("")){
						map.put("startDate", cursor.getString(cursor.getColumnIndex("START_DATE"))); //START_DATE
					}				    
					if(cursor.getString(cursor.getColumnIndex("CREATED_ON")) != null && !cursor.getString(cursor.getColumnIndex("CREATED_ON")).equalsIgnoreCase("")){
						map.put("createdOn", cursor.getString(cursor.getColumnIndex("CREATED_ON"))); //CREATED_ON
					}							      
					if(cursor.getString(cursor.getColumnIndex("CREATED_BY_DB_ID")) != null && !cursor.getString(cursor.getColumnIndex("CREATED_BY_DB_ID")).equalsIgnoreCase("")){
						map.put("createdBy", cursor.getString(cursor.getColumnIndex("CREATED_BY_DB_ID"))); //CREATED_BY_DB_ID
					}				
					if(cursor.getString(cursor.getColumnIndex("UPDATED_BY_DB_ID")) != null && !cursor.getString(cursor.getColumnIndex("UPDATED_BY_DB_ID")).equalsIgnoreCase("")){
						map.put("updatedBy", cursor.getString(cursor.getColumnIndex("UPDATED_BY_DB_ID"))); //UPDATED_BY_DB_ID
					}		        	
					if(cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")) != null && !cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")).equalsIgnoreCase("")){
						map.put("lastUpdatedOn", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON"))); //LAST_UPDATED_ON
					}		        	
					if(app.getCompanyDbId() != null && !app.getCompanyDbId().equalsIgnoreCase("")){
						map.put("companyId", app.getCompanyDbId());
					}		        	      	
				}  //end for else     
			}	
			
		
			// Cursor and database are closed before the web call, so neither is held open during
			// the request; the finally block repeats the closes for the path where an exception
			// skips these lines.
			if(cursor!=null){
				cursor.close();
			}
			if(dbManager!=null){
				dbManager.close();
			}
			// The map built above is the whole request payload; fields that were null or empty are
			// absent rather than sent as blanks.
			WebServiceHandler.getServiceInstance(this, (Context)context).initWebService(webMethName, "handleDispatchStatus", map);	  
		} 
		catch (Exception e) 
		{				
			e.printStackTrace();		
		}	
		finally
		{ 
			if(cursor!=null){
				cursor.close();
			}
			if(dbManager!=null){
				dbManager.close();
			}    	
		}
	}


	/**
	 * Only a non-null result carrying a "return" property whose object has x_RESULT "Success"
	 * changes the database. A null result does nothing and shows no alert; every other shape shows
	 * an alert.
	 */
	public void handleDispatchStatus(SoapObject result) {

		CommonDao.appendLog("Dispatch status :"+result);
		String x_RESULT = "", x_DISPATCH_ACTUAL_ID = "", x_LOCAL_DISPATCH_ACTUAL_ID = "", x_LOCAL_DISPATCH_ID = "", sql = "";
		// Created before the try, so the finally block can close it on every path.
		DataBaseHelper dbManager = new DataBaseHelper((Context)context);

		try 
		{
			if(result!=null){

				if(result.hasProperty("return")){

					// Takes the property at index 0 as the response, which assumes "return" is the
					// first property; a non-SoapObject there throws ClassCastException and falls
					// into the generic alert below.
					final SoapObject responseObject =(SoapObject) result.getProperty(0);				 

					if (responseObject.hasProperty("x_RESULT")) 
					{ 						  
						x_RESULT = responseObject.getProperty("x_RESULT").toString();						
						// The match ignores case ("SUCCESS" also passes); any other text is shown
						// to the user as it came.
						if (x_RESULT.equalsIgnoreCase("Success")) 
						{   
							if(responseObject.hasProperty("x_DISPATCH_ACTUAL_ID")){						 
								x_DISPATCH_ACTUAL_ID = responseObject.getPropertyAsString("x_DISPATCH_ACTUAL_ID"); // DB_ID				
							}					   				  
							if(responseObject.hasProperty("x_LOCAL_DISPATCH_ACTUAL_ID")){
								x_LOCAL_DISPATCH_ACTUAL_ID = responseObject.getPropertyAsString("x_LOCAL_DISPATCH_ACTUAL_ID"); // DISPATCH_SCHEDULE_ID					 
							}					  
							if(responseObject.hasProperty("x_LOCAL_DISPATCH_ID")){
								x_LOCAL_DISPATCH_ID = responseObject.getPropertyAsString("x_LOCAL_DISPATCH_ID"); // DISPATCH_ID			 
							}

							// Only when all three ids are present is the server id stored as
							// DB_ID, which sends the next sync for this row down the update
							// branch. Both updates set UPDATION_FLAG to 'Y' and stamp UPDATED_BY
							// from the "user_id" preference and LAST_UPDATED_ON from
							// getDefaultSecond().
							if(!x_DISPATCH_ACTUAL_ID.equalsIgnoreCase("") && !x_LOCAL_DISPATCH_ACTUAL_ID.equalsIgnoreCase("") && !x_LOCAL_DISPATCH_ID.equalsIgnoreCase("")){ 
								//update TBL_DISPATCH_DAILY_ACTUAL
								sql = "UPDATE TBL_DISPATCH_DAILY_ACTUAL SET DB_ID="+DatabaseUtils.sqlEscapeString(x_DISPATCH_ACTUAL_ID)+",UPDATED_BY="+mPrefs.getStringValue("user_id", "")+","+
								" LAST_UPDATED_ON='"+DateTimeConverterFunction.getDefaultSecond()+"', UPDATION_FLAG='Y'"+
								"  WHERE DISPATCH_SCHEDULE_ID="+DatabaseUtils.sqlEscapeString(x_LOCAL_DISPATCH_ACTUAL_ID)+";";					 
								Log.i("info", "sql at TBL_DISPATCH_DAILY_ACTUAL:"+sql);

								dbManager.execSQL(sql);
							} 
							else{ // ids incomplete: only mark the record as updated
								// Falls back to the id that syncDispatchStatus stored. For
								// example, after syncDispatchStatus("12") a reply lacking this
								// field still updates WHERE DISPATCH_SCHEDULE_ID='12', with
								// sqlEscapeString adding the quotes. The row is then flagged 'Y'
								// without a DB_ID.
								if(x_LOCAL_DISPATCH_ACTUAL_ID.equalsIgnoreCase("") && mDispatchActualLocalId != null){
									x_LOCAL_DISPATCH_ACTUAL_ID = mDispatchActualLocalId;
								}
								//update TBL_DISPATCH_DAILY_ACTUAL
								sql = "UPDATE TBL_DISPATCH_DAILY_ACTUAL SET UPDATED_BY="+mPrefs.getStringValue("user_id", "")+","+
								" LAST_UPDATED_ON='"+DateTimeConverterFunction.getDefaultSecond()+"', UPDATION_FLAG='Y'"+
								"  WHERE DISPATCH_SCHEDULE_ID="+DatabaseUtils.sqlEscapeString(x_LOCAL_DISPATCH_ACTUAL_ID)+";";					
								Log.i("info", "sql at TBL_DISPATCH_DAILY_ACTUAL :"+sql);

								dbManager.execSQL(sql);

							}

						}	
						else{ //x_RESULT equalsTo Failure / other message than "Success"

							// Shows the server's own x_RESULT text; the row keeps UPDATION_FLAG
							// 'N'.
							new CustomAlertDialog(context).showAlert("Alert!", responseObject.getProperty("x_RESULT").toString(), 0, R.drawable.ic_alert_red, "OK", "", null);

						}    					        								
					}
					else 
					{				
						// The reply has a "return" object but no x_RESULT.
						new CustomAlertDialog(context).showAlert("Alert!",	"Unable to process." , 0, R.drawable.ic_alert_red, "OK", "", null);    				
					}  

				}
				else{
					
					// The reply has no "return" property.
					new CustomAlertDialog(context).showAlert("Alert!",	"Unable to process." , 0, R.drawable.ic_alert_red, "OK", "", null);   
				}	  	 
				
			}  //close for if (result!=null)   

		}
		catch (Exception e) 
		{
			// Any exception while parsing the reply or writing to the database ends here with the
			// same generic message.
			new CustomAlertDialog(context).showAlert("Alert!",	"Unable to process." , 0, R.drawable.ic_alert_red, "OK", "", null);   			
			e.printStackTrace();
		}
		finally
		{  
			if(dbManager!=null){
				dbManager.close();
			}
		}
	}
}
