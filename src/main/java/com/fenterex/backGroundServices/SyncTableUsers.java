/*
 * Copies the current company's users from a SOAP service into the local TBL_USERS table, one page
 * at a time, and then starts the vehicle sync. syncUserData decides whether to ask for every
 * record or only for records newer than the latest local CREATED_ON. callWebService then sends the
 * request and names userHandler as the method to receive the reply. userHandler inserts each
 * returned user bean through insertInTableUsers, and on "More Records Existing" it re-reads the
 * newest CREATED_ON and asks again. This repeats until "No More Records" or an empty reply starts
 * SyncTableVehicles. The dbManager field is replaced by each method that opens a database and
 * closed in its finally block, so the methods share the field but not an open connection.
 */
package com.fenterex.backGroundServices;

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

public class SyncTableUsers {

	/**
	 * Reassigned by syncUserData, userHandler and insertInTableUsers; it holds whichever helper
	 * was opened last.
	 */
	private DataBaseHelper dbManager;
	Context c;
	private AppPreferences mPrefs;
	ApplicationClass app;

	/* Sync Table Users Class Constructor*/
	public SyncTableUsers(Object obj) {
		// Any argument that is not a Context throws ClassCastException here.
		this.c = (Context) obj;
		mPrefs = AppPreferences.getAppPreferences(c);
		app = ((ApplicationClass) c.getApplicationContext());
	}

	/* Method for Fetching data from Table Users on sync Table call  */
	public Boolean syncUserData() {
		Cursor c1 = null;
		try {
			app = ((ApplicationClass) c.getApplicationContext());
			// With no company id stored or no network, nothing is requested and the vehicle sync
			// is never reached; only the dashboard dialog is dismissed.
			if(!mPrefs.getStringValue("company_id","").equalsIgnoreCase("") && CommonFunction.isNetworkAvailable(c)){
				dbManager = new DataBaseHelper(c);
				String lastRecordCreatedOn = null;
				String previousIdentifier = app.getPreviousLoginIdentifier();
				String currentIdentifire = app.getCurrentLoginIdentifier();
				String count = mPrefs.getStringValue("count", "");
				Log.i("info","count "+count);
				// && binds tighter than ||, so this reads (same identifier and count "2") or
				// (DRIVER then ADMIN). For example, ADMIN after ADMIN with count "1" is false, so
				// lastRecordCreatedOn stays null and the full user list is requested.
				if(previousIdentifier.equalsIgnoreCase(currentIdentifire) && count.equalsIgnoreCase("2") || (previousIdentifier.equalsIgnoreCase("DRIVER") && currentIdentifire.equalsIgnoreCase("ADMIN"))){
					// IFNULL turns an empty table into '' rather than null, so the request still
					// carries lastRecordCreatedOn, with an empty value.
					String sql = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON FROM TBL_USERS WHERE COMPANY_ID = "+DatabaseUtils.sqlEscapeString(mPrefs.getStringValue("company_id",""));
					Log.i("info","sql at syncUserData "+sql);
					c1 = dbManager.getCursor(sql);
					if(c1.moveToFirst()){
						lastRecordCreatedOn = c1.getString(c1.getColumnIndex("CREATED_ON"));
						Log.i("info ", "lastRecordCreatedOn "+lastRecordCreatedOn);
					}
					// Closed before the network call so no connection stays open during the
					// request; the finally block closes them again on every path.
					if(null != c1){
						c1.close();
					}
					if (null != dbManager) {
						dbManager.close();  // close database 
					}
				}
				Log.i("info", "Before calling web services for syncUserData");
				callWebService(lastRecordCreatedOn);
				Log.i("info", "After calling web services for syncUserData");
			}else{
				if(null != DashboardActivity.progress_dialog){
					DashboardActivity.progress_dialog.dismiss();
				}
			}
		} catch (Exception e) {
			if(null != DashboardActivity.progress_dialog){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
		} finally {
			if(null != c1){
				c1.close();
			}
			if (null != dbManager) {
				dbManager.close();  // close database 
			}
		}
		// The result is true even when an exception was caught; failures show only as a dismissed
		// dialog and a stack trace.
		return true;
	}


	/* Method for calling web service */
	private void callWebService(String lastCreatedOn){
		try{
			Map<String, String> request = new HashMap<String, String>();
			// The company id sent comes from the application object, while the local queries
			// filter on the company_id preference.
			request.put("companyId",app.getCompanyDbId());
			if(null != lastCreatedOn){
				request.put("lastRecordCreatedOn", lastCreatedOn);
			}
			// The string "userHandler" names the public method below, so renaming that method
			// means changing this string too.
			WebServiceHandler.getServiceInstance(SyncTableUsers.this, c)
			.initWebService("syncTBL_USERS", "userHandler",request);
		}catch(Exception e){
			if(null != DashboardActivity.progress_dialog){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
		}
	}


	/* Method for handling web service */
	public void userHandler(SoapObject response_obj) {
		// Only the first map of the flattened reply is read below.
		List<Map<String, Object>> responseList = WebServiceHandler.filterResponseToList(response_obj);
		Cursor cursor = null;
		try {
			if(responseList.size() != 0 )
			{
				Log.i("info1", "response.size() at  sync table Users "+responseList.size());
				Set<String> keyset = responseList.get(0).keySet();
				// The exact key x_USER_BEAN must exist, but the loop then inserts every entry
				// whose key merely contains that text, one bean per entry.
				if (keyset.contains("x_USER_BEAN")){
					for (Object key : responseList.get(0).keySet()) 
					{
						if (key.toString().contains("x_USER_BEAN"))
						{
							SoapObject obj = (SoapObject) responseList.get(0).get(key);		
							insertInTableUsers(obj); 								
						}
					}  
				}
				if (keyset.contains("x_RESULT")){
					// Paging step: after this page's inserts, the newest local CREATED_ON becomes
					// the next lower bound. If the page's newest user was created at time T, the
					// next request sends T.
					if(responseList.get(0).get("x_RESULT").toString().equalsIgnoreCase("More Records Existing")){
						dbManager = new DataBaseHelper(c);
						String sql = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON FROM TBL_USERS WHERE COMPANY_ID = "+DatabaseUtils.sqlEscapeString(mPrefs.getStringValue("company_id",""));
						Log.i("info","sql at syncUserData "+sql);
						cursor = dbManager.getCursor(sql);
						String lastRecordCreatedOn = "";
						if(cursor.moveToFirst()){
							lastRecordCreatedOn = cursor.getString(cursor.getColumnIndex("CREATED_ON"));
							Log.i("info ", "lastRecordCreatedOn "+lastRecordCreatedOn);
						}
						if(null != cursor){
							cursor.close();
						}
						if (null != dbManager) {
							dbManager.close();  // close database 
						}
						callWebService(lastRecordCreatedOn);
					}else if(responseList.get(0).get("x_RESULT").toString().equalsIgnoreCase("No More Records")){
						Log.i("info1", "Before calling SyncTableDispatches");
						SyncTableVehicles syncVehicleObj = new SyncTableVehicles(c);
						syncVehicleObj.syncVehicleData();
					}
				}
			}
			else
			{	
				// An empty reply is treated like "No More Records" and moves on to vehicles.
				Log.i("info1", "Before calling SyncTableDispatches");
				SyncTableVehicles syncVehicleObj = new SyncTableVehicles(c);
				syncVehicleObj.syncVehicleData();
			}
		} catch (Exception e) {
			if(null != DashboardActivity.progress_dialog){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
		} finally {
			if(null != cursor){
				cursor.close();
			}
			if (null != dbManager) {
				dbManager.close();  // close database 
			}
		}
	}

	/**
	 * Inserts a user bean only when no local row has a DB_ID equal to its USER_ID; existing rows
	 * are left unchanged, so server edits to known users are not copied.
	 */
	private void insertInTableUsers(SoapObject obj) {
			Cursor cursor = null;
		try {	
			dbManager=new DataBaseHelper(c);
			Map<String, String> map=new CommonFunction().getKeyWithValues(obj); 				        	
			Set<String> key = map.keySet();

			String userDbId = "";
			String x_CREATED_ON = "";
			String x_DRIVER_DOB = "";
			String x_DRIVER_EMAIL = "";
			String x_DRIVER_FNAME = "";
			String x_DRIVER_LNAME = "";
			String x_DRIVER_LOGIN_NAME = "";
			String x_DRIVER_MNAME = "";
			String x_DRIVER_MOBILENO = "";
			String x_DRIVER_PWD = "";
			String x_DRIVER_SEX = "";
			String x_DRIVER_SSN = "";
			String x_DRIVER_STATUS = "";
			String x_EMPLOYEE_NUMBER = "";
			String x_END_DATE = "";
			String x_LAST_UPDATED_ON = "";
			String x_START_DATE = "";
			String x_USER_TYPE_ID = "";
			String x_USER_TYPE = "";
			String email_Address = "";
			String x_CREATED_BY = "";
			String x_UPDATED_BY = "";
			String x_SERVER_IMG_UPDATION_TIME="";
			String x_QRCODE_STRING="";

			// A bean without USER_ID throws here; the catch below drops that bean and leaves the
			// others alone.
			userDbId = map.get("USER_ID").toString();

			String sql = "select * from TBL_USERS where DB_ID = "+DatabaseUtils.sqlEscapeString(userDbId);
			Log.i("info", "Check at syncTBlUser query"+sql);
			cursor = dbManager.getCursor(sql);
			if(!cursor.moveToFirst()){
				// Presence is tested by a substring search in the key set's printed form, not
				// Set.contains, so a key also counts as present when it is only part of a longer
				// key name.
				if(key.toString().contains("CREATED_ON"))
				{
					x_CREATED_ON = map.get("CREATED_ON").toString();
				}
				if(key.toString().contains("DRIVER_DOB"))
				{
					x_DRIVER_DOB = map.get("DRIVER_DOB").toString();
				}
				if(key.toString().contains("DRIVER_EMAIL"))
				{
					x_DRIVER_EMAIL = map.get("DRIVER_EMAIL").toString();
					email_Address = x_DRIVER_EMAIL;
				}
				if(key.toString().contains("DRIVER_FNAME"))
				{
					x_DRIVER_FNAME = map.get("DRIVER_FNAME").toString();
				}
				if(key.toString().contains("DRIVER_LNAME"))
				{
					x_DRIVER_LNAME = map.get("DRIVER_LNAME").toString();
				}
				if(key.toString().contains("DRIVER_LOGIN_NAME"))
				{
					x_DRIVER_LOGIN_NAME = map.get("DRIVER_LOGIN_NAME").toString();
				}
				if(key.toString().contains("DRIVER_MNAME"))
				{
					x_DRIVER_MNAME = map.get("DRIVER_MNAME").toString();
				}
				if(key.toString().contains("DRIVER_MOBILENO"))
				{
					x_DRIVER_MOBILENO = map.get("DRIVER_MOBILENO").toString();
				}
				if(key.toString().contains("DRIVER_PWD"))
				{
					x_DRIVER_PWD = map.get("DRIVER_PWD").toString();
				}
				if(key.toString().contains("DRIVER_SEX"))
				{
					x_DRIVER_SEX = map.get("DRIVER_SEX").toString();
				}
				if(key.toString().contains("DRIVER_SSN"))
				{
					x_DRIVER_SSN = map.get("DRIVER_SSN").toString();
				}
				if(key.toString().contains("DRIVER_STATUS"))
				{
					x_DRIVER_STATUS = map.get("DRIVER_STATUS").toString();
				}else{
					// A bean without DRIVER_STATUS is stored with status "A".
					x_DRIVER_STATUS = "A";
				}
				if(key.toString().contains("EMPLOYEE_NUMBER"))
				{
					x_EMPLOYEE_NUMBER = map.get("EMPLOYEE_NUMBER").toString();
				}
				if(key.toString().contains("END_DATE"))
				{
					x_END_DATE = map.get("END_DATE").toString();
					// ksoap2 prints an empty element as "anyType{}", which is stored as an empty
					// string.
					if(x_END_DATE.equalsIgnoreCase("anyType{}")){
						x_END_DATE = "";
					}
				}
				if(key.toString().contains("LAST_UPDATED_ON"))
				{
					x_LAST_UPDATED_ON = map.get("LAST_UPDATED_ON").toString();
				}
				if(key.toString().contains("START_DATE"))
				{
					x_START_DATE = map.get("START_DATE").toString();
				}
				if(key.toString().contains("USER_TYPE_ID"))
				{
					x_USER_TYPE_ID = map.get("USER_TYPE_ID").toString();
				}
				if(key.toString().contains("IMG_UPDATION_TIME"))
					x_SERVER_IMG_UPDATION_TIME=map.get("IMG_UPDATION_TIME").toString();
				if(key.toString().contains("QRCODE_STRING"))
				{
					x_QRCODE_STRING = map.get("QRCODE_STRING").toString();
					if(x_QRCODE_STRING.equalsIgnoreCase("anyType{}")){
						x_QRCODE_STRING = "";
					}
				}
				if(key.toString().contains("USER_TYPE"))
				{
					x_USER_TYPE = map.get("USER_TYPE").toString();
				}


				cursor.close();
				// CREATED_BY arrives as a server id and is mapped to the local USER_ID of the row
				// with that DB_ID. If that creator has not been synced yet, the field stays "".
				// The key must be present, or the bean is dropped.
				sql = "select USER_ID from TBL_USERS where DB_ID ="+DatabaseUtils.sqlEscapeString(map.get("CREATED_BY").toString());
				cursor = dbManager.getCursor(sql);
				if(cursor.moveToFirst()) {  
					x_CREATED_BY = cursor.getString(cursor.getColumnIndex("USER_ID"));  
				}
				if (null != cursor) { 
					cursor.close();                                               
				}

				// UPDATED_BY is translated the same way as CREATED_BY.
				sql = "select USER_ID from TBL_USERS where DB_ID ="+DatabaseUtils.sqlEscapeString(map.get("UPDATED_BY").toString());
				cursor = dbManager.getCursor(sql);
				if(cursor.moveToFirst()) {  
					x_UPDATED_BY = cursor.getString(cursor.getColumnIndex("USER_ID"));  
				}
				if (null != cursor) { 
					cursor.close();                                               
				}

				//~~~~~ Values to insert in column

				ContentValues cValues = new ContentValues();
				// COMPANY_ID comes from the stored preference, not from the bean.
				cValues.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));
				cValues.put("USER_SSN", x_DRIVER_SSN);
				cValues.put("USER_NAME", x_DRIVER_LOGIN_NAME);
				cValues.put("USER_TYPE_ID", x_USER_TYPE_ID);
				cValues.put("CONTACT_NUMBER", "");
				cValues.put("MOBILE_NUMBER", x_DRIVER_MOBILENO);
				cValues.put("EMAIL_ADDRESS", email_Address);
				cValues.put("USER_DOB", x_DRIVER_DOB);
				cValues.put("USER_SEX", x_DRIVER_SEX);
				cValues.put("STATUS", x_DRIVER_STATUS);
				cValues.put("START_DATE", x_START_DATE);
				cValues.put("END_DATE", x_END_DATE);
				cValues.put("CREATED_BY", x_CREATED_BY);
				cValues.put("CREATED_ON", x_CREATED_ON);
				cValues.put("UPDATED_BY", x_UPDATED_BY);
				cValues.put("LAST_UPDATED_ON", x_LAST_UPDATED_ON);
				cValues.put("EMPLOYEE_NUMBER", x_EMPLOYEE_NUMBER);
				cValues.put("DB_ID", userDbId);
				cValues.put("USER_FIRST_NAME", x_DRIVER_FNAME);
				cValues.put("USER_MIDDLE_NAME", x_DRIVER_MNAME);
				cValues.put("USER_LAST_NAME", x_DRIVER_LNAME);
				cValues.put("PASSWORD", x_DRIVER_PWD);
				// Rows written by this sync get flag "N".
				cValues.put("UPDATION_FLAG","N");
				cValues.put("SERVER_IMG_UPDATION_TIME", x_SERVER_IMG_UPDATION_TIME);
				cValues.put("QRCODE_STRING", x_QRCODE_STRING);	
				// insert the values to TBL_USERS
				int userId = (int) dbManager.insert("TBL_USERS", cValues);
				Log.i("info", "userId at Sync Time "+userId);
				
				// inserting the user's profile values
				int profileValueId =new CommonFunction().insertInTblUserProfilevalues(userId+"",x_USER_TYPE,c);
				Log.i("info", "profileValueId at SyncTableUsers  "+profileValueId);
			} 
			if(null != cursor){
				cursor.close();
			}
			if (null != dbManager) {
				dbManager.close();  // close database 
			}
		} catch (Exception e) {
			// Errors are only printed, so one bad bean does not stop userHandler's loop over the
			// rest.
			e.printStackTrace();
		} finally {
			if(null != cursor){
				cursor.close();
			}
			if (null != dbManager) {
				dbManager.close();  // close database 
			}
		}
	}
}
