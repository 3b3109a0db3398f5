/*
 * Sends locally edited driver records (address, licenses, tag mappings and profile) to a SOAP
 * service and writes the per-record results the service returns back into the local SQLite tables.
 * syncUserData reads the stored company's active drivers from VW_USER, builds one DriverEditBean
 * per driver by letting four builder methods append child objects to it, and hands the whole list
 * to WebServiceHandler together with the name of the reply callback, handleUserDataSync. The
 * callback reads each returned bean's x_RESULT and routes it to an insert or update helper, then
 * may start an image upload for a driver account or a vehicle sync for an admin account. Each
 * helper opens and closes its own DataBaseHelper, and every failure is logged and dismisses the
 * dashboard progress dialog instead of being rethrown.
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
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SyncEditUser {

	/**
	 * The Context comes from the constructor; app is cast from its application context and is set
	 * again in syncUserData and in handleUserDataSync, and the fallback license and tag beans take
	 * the company database id from it.
	 */
	Context context;ApplicationClass app=null;
	/**
	 * Preferences store supplying company_id (the query filter), type_name (which follow-up sync
	 * runs) and user_id (which row the image upload reads).
	 */
	private AppPreferences mPrefs;
	/**
	 * Namespace passed to every SoapObject this class builds, both the per-driver request beans
	 * and their child beans.
	 */
	private final String NAMESPACE = "";


	/**
	 * Accepts an Object and casts it to Context, so anything that is not a Context fails here with
	 * a ClassCastException. The same instance is handed to WebServiceHandler later, so the prefs
	 * and context set here are the ones the reply callback uses.
	 */
	public SyncEditUser(Object context) {
		super();
		this.context = (Context) context;
		app = (ApplicationClass) this.context.getApplicationContext();
		mPrefs = AppPreferences.getAppPreferences(this.context);
	}

	/**
	 * Starts the edit-user sync: one request bean per active driver, sent in a single call. The
	 * reply is handled asynchronously by handleUserDataSync, not by this method.
	 */
	public void syncUserData(){
		DataBaseHelper dbHelper = null;
		Cursor cur = null;
		try {
			app = (ApplicationClass) context.getApplicationContext();
			// With no stored company id or no network there is nothing to send, so both progress
			// dialogs are closed here before returning. Otherwise they would stay on screen,
			// because no reply callback will arrive to move the flow on.
			if(mPrefs.getStringValue("company_id", "").equals("")
					|| CommonFunction.isNetworkAvailable(context) == false){
				Log.i("exp", "1 at SyncEditUser" );
				if(DashboardActivity.progress_dialog!=null){
					DashboardActivity.progress_dialog.dismiss();
				}
				CommonProgressDialog.hideProgDialog();
				return;
			}
			// Collects one DriverEditBean per driver row. The whole list goes to the service in
			// one request.
			List<SoapObject> objectList = new ArrayList<SoapObject>();
			String methodName = "EditUserAndroid";
			dbHelper = new DataBaseHelper(context);
			// The company id is concatenated into the SQL unquoted, exactly as stored in
			// preferences. Only rows with STATUS 'A' and TYPE_NAME 'DRIVER' are synced.
			String strSql = "SELECT * FROM VW_USER WHERE STATUS = 'A' AND COMPANY_ID = "
					+ mPrefs.getStringValue("company_id", "") +" AND TYPE_NAME = 'DRIVER'";

			Log.i("info", "sql at edit user driver " +strSql);
			cur = dbHelper.getCursor(strSql);
			// When the query returns no drivers, nothing is sent and handleUserDataSync is never
			// called for this round.
			if(cur.moveToFirst()){
				// Declared outside the loop, so after the loop it holds the COMPANY_DB_ID of the
				// last driver row read. That value is the companyId request parameter.
				String companyDbId = "";
				do{
					SoapObject requestObject;
					// A new bean for each driver. The four builder calls below add zero or one
					// address child, any number of license and tag children, and zero or one
					// profile child.
					requestObject = new SoapObject(NAMESPACE, "DriverEditBean");
					String userId = cur.getString(cur.getColumnIndex("USER_ID"));
					companyDbId = cur.getString(cur.getColumnIndex("COMPANY_DB_ID"));
					// Call order fixes the order of children inside the bean: address, then
					// licenses, then tags, then profile. Each builder catches its own exceptions,
					// so a failure in one leaves that child out while the loop goes on to the next
					// driver.
					addressMappingBean(userId, requestObject);
					licenseMappingBean(userId, requestObject);
					tagMappingBean(userId, requestObject);
					userProfileMappingBean(userId, requestObject);

					objectList.add(requestObject);
				}while(cur.moveToNext());

				Map<String,String> requestParams = new HashMap<String, String>();
				requestParams.put("companyId", companyDbId);
				// Sends the request. The second argument names the public callback method below as
				// a string, so that string and the method name must change together. This instance
				// is passed so the reply reaches the same prefs and context.
				WebServiceHandler.getServiceInstance(SyncEditUser.this,context)
				.initWebService(methodName, "handleUserDataSync", objectList, requestParams);

			}	

		} catch (Exception e) {
			// Any failure while reading drivers or sending closes both progress dialogs, since no
			// reply will follow to close them.
			Log.i("exp", "at SyncEditUser" );
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			CommonProgressDialog.hideProgDialog(); 
			e.printStackTrace();
		}finally{
			// The finally block closes the cursor and database helper on both the normal and the
			// exceptional path, including the early return above.
			if(cur != null)	 	cur.close();
			if(dbHelper != null)	dbHelper.close();
		} 

	}
	/**
	 * Reply callback for EditUserAndroid. Each top-level property is turned by
	 * CommonSyncOperation.getSoapNodes into a map whose bean keys hold lists of SoapObjects.
	 * Address, license, tag-mapping and user beans are handled in that order. For each bean,
	 * x_RESULT decides the action: "No Updation" is skipped, "Server Updation" writes the server's
	 * data into the local tables, and "Local Updation" records the server's acceptance of a local
	 * change. Comparisons ignore case, and beans without x_RESULT are ignored.
	 */
	public void handleUserDataSync(SoapObject response) {
		try {
			CommonSyncOperation synDao = new CommonSyncOperation(context);
			for (int intCount = 0; intCount < response.getPropertyCount(); intCount++) {
				PropertyInfo header = new PropertyInfo();
				response.getPropertyInfo(intCount, header);
				// Each top-level property is assumed to be a SoapObject. Any other type throws,
				// and the outer catch then abandons the remaining properties and the image upload.
				SoapObject prop = (SoapObject) response.getProperty(intCount);
				Map<String, Object> nodesMap = synDao.getSoapNodes(prop);
				Log.i("info", "dataMap-------------------" + nodesMap);
				List<SoapObject> objectList;

				if (nodesMap.containsKey("x_ADDRESS_BEAN")) {
					// Unchecked cast: the map value under this key is expected to be a List of
					// SoapObject as built by getSoapNodes. A different value type fails at the
					// cast or at the element read below.
					objectList = (List<SoapObject>) nodesMap.get("x_ADDRESS_BEAN");
					for (int i = 0; i < objectList.size(); i++) {
						SoapObject soapObject = objectList.get(i);
						if (soapObject.hasProperty("x_RESULT")) {
							String result = soapObject.getProperty("x_RESULT").toString();
							if (!result.equalsIgnoreCase("No Updation")) {
								if (result.equalsIgnoreCase("Server Updation")) {
									// Only "Server Updation" changes anything for addresses; the
									// local row is overwritten with the server copy and its flag
									// cleared.
									updateTableAddresses(soapObject);
								} else if (result.equalsIgnoreCase("Local Updation")) {
									// nothing to do for local updates
								}
							}
						}
					}
				}
				if (nodesMap.containsKey("x_LICENSE_RESPONSE_BEAN_ARRAY")) {
					objectList = (List<SoapObject>) nodesMap.get("x_LICENSE_RESPONSE_BEAN_ARRAY");
					for (int i = 0; i < objectList.size(); i++) {
						SoapObject soapObject = objectList.get(i);
						if (soapObject.hasProperty("x_RESULT")) {
							String result = soapObject.getProperty("x_RESULT").toString();
							if (!result.equalsIgnoreCase("No Updation")) {
								if (result.equalsIgnoreCase("Server Updation")) {
									// Upsert: an existing local license with the same server DB_ID
									// is updated, otherwise a new local row is inserted.
									checkInLicenses(soapObject);
								} else if (result.equalsIgnoreCase("Local Updation")) {
									// The server accepted a locally edited license; only its
									// server id, status and timestamp are written back.
									updateLicenseDbId(soapObject);
								}
							}
						}
					}
				}
				if (nodesMap.containsKey("x_TAG_MAPPING_BEAN_ARRAY")) {
					objectList = (List<SoapObject>) nodesMap.get("x_TAG_MAPPING_BEAN_ARRAY");
					for (int i = 0; i < objectList.size(); i++) {
						SoapObject soapObject = objectList.get(i);
						if (soapObject.hasProperty("x_RESULT")) {
							String result = soapObject.getProperty("x_RESULT").toString();
							if (!result.equalsIgnoreCase("No Updation")) {
								if (result.equalsIgnoreCase("Server Updation")) {
									// Upsert keyed on the server tag-mapping id in DB_ID, either
									// updating that row or inserting a new one.
									checkInTableTagMappings(soapObject);
								} else if (result.equalsIgnoreCase("Local Updation")) {
									// The server accepted a local tag mapping; its server id is
									// stored against the local ASSOCIATION_ID.
									updateTableTagMappings(soapObject);
								}
							}
						}
					}
				}
				if (nodesMap.containsKey("x_USER_BEAN")) {
					Log.i("Info"," ------------------ IN USER DATA ----------------------");
					objectList = (List<SoapObject>) nodesMap.get("x_USER_BEAN");
					for (int i = 0; i < objectList.size(); i++) {
						SoapObject soapObject = objectList.get(i);
						if (soapObject.hasProperty("x_RESULT")) {
							String result = soapObject.getProperty("x_RESULT").toString();
							if (!result.equalsIgnoreCase("No Updation")) {
								if (result.equalsIgnoreCase("Server Updation")) {
									// Overwrites the local user row identified by x_LOCAL_USER_ID
									// with the server's profile.
									updateTableUsers(soapObject);
								} else if (result.equalsIgnoreCase("Local Updation")) {
									// nothing to do for local updates
								}
							}
						}
					}
				}
			}
			// Runs only for a logged-in driver, and only after every response property has been
			// applied. It queues the driver's own TBL_USERS row for image syncing; IFNULL turns a
			// missing IMG_NAME into '0'. The company and user ids are concatenated unquoted.
			if(mPrefs.getStringValue("type_name", "").equalsIgnoreCase("DRIVER")){
				String strSql = "select USER_ID, DB_ID, IMG_UPDATION_TIME, SERVER_IMG_UPDATION_TIME, IFNULL(IMG_NAME,'0')  AS IMG_NAME "
						+ "from TBL_USERS where COMPANY_ID = "+ mPrefs.getStringValue("company_id", "")+" AND USER_ID = "
						+ mPrefs.getStringValue("user_id", "")+"";
				SyncImageUploading syncupload = new SyncImageUploading(context);
				syncupload.syncImageData(strSql);
			}
		} catch (Exception e) {
			// Reached by any exception above; that skips any remaining beans and the image upload,
			// but the admin vehicle sync below still runs because it sits outside this try.
			Log.i("exp", "at SyncEditUser" );
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			CommonProgressDialog.hideProgDialog(); 
			Log.i("Info","Exception in handleUserDataSync-----------------------: " + e.getMessage());
			e.printStackTrace();
		}



		// Outside the try/catch, so an exception from here on goes to whoever invoked the
		// callback. For an ADMIN account the next step of the sync chain, vehicle editing, starts
		// here; driver accounts stop after the image upload above.
		app = (ApplicationClass) context.getApplicationContext();
		if(mPrefs.getStringValue("type_name", "").equalsIgnoreCase("ADMIN")){
			Log.i("info1", "Before calling SyncEditVehicle" );
			SyncEditVehicle syncEditVehicleObj=new SyncEditVehicle(context);
			syncEditVehicleObj.syncVehicleData();
		}

	}

	/**
	 * Handles "Local Updation" for a license. x_LOCAL_LICENSE_ID is the LICENSE_ID sent as
	 * LOCAL_LICENSE_ID by licenseMappingBean, so it selects the row that was sent. The server id
	 * goes into DB_ID, and the timestamp is the device's current value, not one from the reply.
	 */
	private void updateLicenseDbId(SoapObject soapObject){
		DataBaseHelper dbHelper = null;
		try {
			dbHelper = new DataBaseHelper(context);
			String DbId = soapObject.getProperty("x_LICENSE_ID").toString();
			String status = soapObject.getProperty("x_DRIVER_LIC_STATUS").toString();
			String localLicenseId = soapObject.getProperty("x_LOCAL_LICENSE_ID").toString();
			// Written into the SQL as a quoted string, so the column receives the number as text.
			long dateTime = DateTimeConverterFunction.getDefaultSecond();

			String strSql = "UPDATE TBL_LICENSES SET STATUS = "+DatabaseUtils.sqlEscapeString(status)+", DB_ID ="+DatabaseUtils.sqlEscapeString(DbId)+
					", LAST_UPDATED_ON = '"+dateTime+"' WHERE LICENSE_ID = "+DatabaseUtils.sqlEscapeString(localLicenseId)+"";
			Log.i("INFO", "sql at update table tag mappings");
			dbHelper.execSQL(strSql);
		} catch (Exception e) {
			Log.i("exp", "at SyncEditUser" );
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
			e.printStackTrace();
		}finally{
			if(dbHelper != null)	dbHelper.close();
		} 
	}
	/**
	 * Adds the driver's profile child bean, built from the first VW_USER row for userId. With
	 * UPDATION_FLAG Y the full profile is sent: server ids (DB_ID, COMPANY_DB_ID,
	 * UPDATED_BY_DB_ID) plus the local USER_ID as LOCAL_USER_ID. With N only the ids and
	 * LAST_UPDATED_ON are sent. Any other flag adds nothing, and a NULL flag throws on
	 * equalsIgnoreCase and is caught, so no profile child is added.
	 */
	private void userProfileMappingBean(String userId, SoapObject requestObject) {
		DataBaseHelper dbHelper = null;
		Cursor cur = null;
		try {
			Log.i("info", "in userProfileMappingBean " );
			dbHelper = new DataBaseHelper(context);
			// userId comes straight from the VW_USER cursor in syncUserData and is concatenated
			// unquoted.
			String userMappingSql = "SELECT * FROM VW_USER WHERE USER_ID="+userId;
			cur = dbHelper.getCursor(userMappingSql);
			if(cur.moveToFirst()){
				String userUpdationFlag = cur.getString(cur.getColumnIndex("UPDATION_FLAG"));
				// Case-insensitive, so "y" and "Y" both count as locally changed.
				if(userUpdationFlag.equalsIgnoreCase("Y")){
					Log.i("info", "in userProfileMappingBean when userUpdationFlag = "+userUpdationFlag );
					SoapObject userProfileBean = new SoapObject(NAMESPACE, "x_USER_PROFILE_BEAN");
					userProfileBean.addProperty("COMPANY_ID", cur.getString(cur.getColumnIndex("COMPANY_DB_ID")));
					userProfileBean.addProperty("USER_ID", cur.getString(cur.getColumnIndex("DB_ID")));
					userProfileBean.addProperty("DRIVER_SSN", cur.getString(cur.getColumnIndex("USER_SSN")));
					userProfileBean.addProperty("DRIVER_FNAME", cur.getString(cur.getColumnIndex("USER_FIRST_NAME")));
					userProfileBean.addProperty("DRIVER_MNAME", cur.getString(cur.getColumnIndex("USER_MIDDLE_NAME")));
					userProfileBean.addProperty("DRIVER_LNAME", cur.getString(cur.getColumnIndex("USER_LAST_NAME")));
					userProfileBean.addProperty("DRIVER_CONTACTNO", cur.getString(cur.getColumnIndex("CONTACT_NUMBER")));
					userProfileBean.addProperty("DRIVER_MOBILENO", cur.getString(cur.getColumnIndex("MOBILE_NUMBER")));
					userProfileBean.addProperty("DRIVER_EMAIL", cur.getString(cur.getColumnIndex("EMAIL_ADDRESS")));
					userProfileBean.addProperty("DRIVER_DOB", cur.getString(cur.getColumnIndex("USER_DOB")));
					userProfileBean.addProperty("DRIVER_PWD", cur.getString(cur.getColumnIndex("PASSWORD")));
					userProfileBean.addProperty("DRIVER_SEX", cur.getString(cur.getColumnIndex("USER_SEX")));
					userProfileBean.addProperty("DRIVER_STATUS", cur.getString(cur.getColumnIndex("STATUS")));
					Log.i("info", "Last update on Y -------------------- "+cur.getString(cur.getColumnIndex("LAST_UPDATED_ON")));
					// The local LAST_UPDATED_ON goes to the server unchanged in both branches.
					userProfileBean.addProperty("LAST_UPDATED_ON", cur.getString(cur.getColumnIndex("LAST_UPDATED_ON")));
					userProfileBean.addProperty("LOCAL_USER_ID", cur.getString(cur.getColumnIndex("USER_ID")));
					userProfileBean.addProperty("UPDATED_BY", cur.getString(cur.getColumnIndex("UPDATED_BY_DB_ID")));
					requestObject.addSoapObject(userProfileBean);
				}else if(userUpdationFlag.equalsIgnoreCase("N")){
					Log.i("info", "in userProfileMappingBean when userUpdationFlag = "+userUpdationFlag );
					// Short form for an unchanged profile. It carries only enough for the server
					// to identify the user and compare timestamps.
					SoapObject userProfileBean = new SoapObject(NAMESPACE, "x_USER_PROFILE_BEAN");
					userProfileBean.addProperty("COMPANY_ID", cur.getString(cur.getColumnIndex("COMPANY_DB_ID")));
					Log.i("info", "Last update on N -------------------- "+cur.getString(cur.getColumnIndex("LAST_UPDATED_ON")));
					userProfileBean.addProperty("LAST_UPDATED_ON", cur.getString(cur.getColumnIndex("LAST_UPDATED_ON")));
					userProfileBean.addProperty("LOCAL_USER_ID", cur.getString(cur.getColumnIndex("USER_ID")));
					userProfileBean.addProperty("USER_ID", cur.getString(cur.getColumnIndex("DB_ID")));
					Log.i("info", "userProfile 2 ---"+userProfileBean);
					requestObject.addSoapObject(userProfileBean);
				}
			}
		} catch (Exception e) {
			Log.i("exp", "at SyncEditUser" );
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
		}finally{
			if(cur != null)	 	cur.close();
			if(dbHelper != null)	dbHelper.close();
		} 

	}

	/**
	 * Adds license children for one driver from VW_LICENSES. A first pass counts rows flagged Y.
	 * If any exist, a second pass sends one full x_LICENSE_BEAN per Y row and skips the N rows.
	 * Otherwise the newest N row is sent as a single x_LICENSE_SYNC_BEAN. Example: flags Y, N, Y
	 * give nofRecords 2 and two license beans; flags N, N give one sync bean for the later
	 * LAST_UPDATED_ON.
	 */
	private void licenseMappingBean(String userId, SoapObject requestObject) {
		DataBaseHelper dbHelper = null;
		Cursor cur = null;
		try {
			dbHelper = new DataBaseHelper(context);
			String licMappingSql = "select * FROM VW_LICENSES where DRIVER_ID=" + userId;
			cur = dbHelper.getCursor(licMappingSql);
			String licUpdationFlag = "";
			int nofRecords = 0;
			// On an empty cursor moveToFirst returns false and getCount() is 0, so the counting
			// loop never reads a row and control goes to the fallback query, which then also finds
			// nothing.
			cur.moveToFirst();
			for(int counter = 0; counter<cur.getCount();counter++){
				// A NULL UPDATION_FLAG makes the equalsIgnoreCase call below throw, which ends the
				// method in the catch with no license children added.
				licUpdationFlag =cur.getString(cur.getColumnIndex("UPDATION_FLAG"));

				if(licUpdationFlag.equalsIgnoreCase("Y")){
					nofRecords++;
					Log.i("info", "licUpdation Flag :"+licUpdationFlag+"lic no of records:"+nofRecords);
				}
				cur.moveToNext();
				Log.i("info", "licUpdation Flag outside if block:"+licUpdationFlag+"lic no of records outside if block:"+nofRecords);
			}
			String strSql = "";
			if(nofRecords>0){
				// Rewinds because the counting pass left the cursor past the last row. The
				// do/while then visits every row again, starting from the first.
				cur.moveToFirst();
				do{
					licUpdationFlag =cur.getString(cur.getColumnIndex("UPDATION_FLAG"));
					if(licUpdationFlag.equalsIgnoreCase("Y")){
						Log.i("info", "in licenseMappingBean when licUpdationFlag = "+licUpdationFlag );
						SoapObject licenseData = new SoapObject(NAMESPACE, "x_LICENSE_BEAN");
						licenseData.addProperty("COMPANY_ID", cur.getString(cur.getColumnIndex("COMPANY_DB_ID")));
						licenseData.addProperty("CREATED_BY", cur.getString(cur.getColumnIndex("CREATED_BY_DB_ID")));
						licenseData.addProperty("CREATED_ON", cur.getString(cur.getColumnIndex("CREATED_ON")));
						licenseData.addProperty("DRIVER_COMMERCIAL_VEHICLE_ELIGIBLE", cur.getString(cur.getColumnIndex("COMMERCIAL_VEHICLE_ELIGBLE")));
						licenseData.addProperty("DRIVER_LIC_CLASS_TYPE_ID", cur.getString(cur.getColumnIndex("LICENSE_CLASS_CODE_TYPE_ID")));
						licenseData.addProperty("DRIVER_LIC_COUNTRY_ID", cur.getString(cur.getColumnIndex("LICENSE_ISSUE_COUNTRY_ID")));
						licenseData.addProperty("DRIVER_LIC_EXP_DATE", cur.getString(cur.getColumnIndex("LICENSE_EXP_DATE")));
						licenseData.addProperty("DRIVER_LIC_ISSUE_DATE", cur.getString(cur.getColumnIndex("LICENSE_ISSUE_DATE")));
						licenseData.addProperty("DRIVER_LIC_NUMBER", cur.getString(cur.getColumnIndex("LICENSE_NUMBER")));
						licenseData.addProperty("DRIVER_LIC_STATE_ID", cur.getString(cur.getColumnIndex("LICENSE_ISSUE_STATE_ID")));
						licenseData.addProperty("DRIVER_LIC_STATUS", cur.getString(cur.getColumnIndex("STATUS")));
						licenseData.addProperty("END_DATE", cur.getString(cur.getColumnIndex("END_DATE")));
						licenseData.addProperty("LAST_UPDATED_ON", cur.getString(cur.getColumnIndex("LAST_UPDATED_ON")));
						// LICENSE_ID here is the server id (LICENSE_DB_ID) and LOCAL_LICENSE_ID
						// the local one. The reply echoes the local id back as x_LOCAL_LICENSE_ID
						// for updateLicenseDbId.
						licenseData.addProperty("LICENSE_ID", cur.getString(cur.getColumnIndex("LICENSE_DB_ID")));
						licenseData.addProperty("LICENSE_ISSUE_STATE_ID", cur.getString(cur.getColumnIndex("LICENSE_ISSUE_STATE_ID")));
						licenseData.addProperty("LICENSE_STATUS_ID", cur.getString(cur.getColumnIndex("LICENSE_STATUS_ID")));
						licenseData.addProperty("LOCAL_LICENSE_ID", cur.getString(cur.getColumnIndex("LICENSE_ID")));
						licenseData.addProperty("START_DATE", cur.getString(cur.getColumnIndex("START_DATE")));
						licenseData.addProperty("UPDATED_BY", cur.getString(cur.getColumnIndex("UPDATED_BY_DB_ID")));
						licenseData.addProperty("USER_ID", cur.getString(cur.getColumnIndex("USER_DB_ID")));
						Log.i("info", "licensebean 1 ---"+licenseData);
						requestObject.addSoapObject(licenseData);
					}
				}while(cur.moveToNext());
			}else{
				Log.i("info", "in licenseMappingBean when licUpdationFlag = "+licUpdationFlag );
				// The inner query sorts N rows by LAST_UPDATED_ON, newest first, and the outer
				// LIMIT 1 keeps only the first. The result is the newest unchanged license, whose
				// timestamp the server compares against.
				strSql = "SELECT COMPANY_DB_ID, DRIVER_ID, USER_DB_ID, LAST_UPDATED_ON  FROM "
						+ "(SELECT * FROM VW_LICENSES WHERE UPDATION_FLAG = 'N' AND DRIVER_ID = '"
						+ userId	+ "' ORDER BY LAST_UPDATED_ON DESC) LIMIT 1 ";
				cur = dbHelper.getCursor(strSql);
				if (cur.moveToFirst()) {
					SoapObject licensebean = new SoapObject(NAMESPACE, "x_LICENSE_SYNC_BEAN");
					// The company id comes from the application object rather than from the cursor
					// row.
					licensebean.addProperty("x_COMPANY_ID", app.getCompanyDbId());
					licensebean.addProperty("x_LAST_UPDATED_ON", cur.getString(cur.getColumnIndex("LAST_UPDATED_ON")));
					licensebean.addProperty("x_LOCAL_USER_ID", cur.getString(cur.getColumnIndex("DRIVER_ID")));
					licensebean.addProperty("x_USER_ID", cur.getString(cur.getColumnIndex("USER_DB_ID")));
					Log.i("info", "licensebean 2 ---"+licensebean);
					requestObject.addSoapObject(licensebean);
				}
			}
		} catch (Exception e) {
			Log.i("exp", "at SyncEditUser" );
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
		}finally{
			if(cur != null)	 	cur.close();
			if(dbHelper != null)	dbHelper.close();
		} 
	}

	/**
	 * Adds tag-mapping children for one driver. Like licenseMappingBean, it counts rows flagged Y
	 * in VW_EDIT_USER_TAGS for this driver. If any exist, it sends one x_TAG_MAPPING_BEAN per Y
	 * row; otherwise it sends one x_TAG_MAPPING_SYNC_BEAN built from the newest N row.
	 */
	private void tagMappingBean(String userId, SoapObject requestObject) {
		DataBaseHelper dbHelper = null;
		Cursor cur = null;
		try {
			Log.i("info", "in tagMappingBean " );
			dbHelper = new DataBaseHelper(context);
			String tagMappingSql = "SELECT * FROM VW_EDIT_USER_TAGS WHERE SOURCE_ID=" + userId + " AND SOURCE_TYPE='DRIVER';";
			cur = dbHelper.getCursor(tagMappingSql);
			String tagUpdationFlag = "";
			int nofRecords = 0;
			// For an empty result the loop runs zero times, nofRecords stays 0 and the fallback
			// query is used.
			cur.moveToFirst();
			for(int i = 0; i<cur.getCount();i++){

				tagUpdationFlag =cur.getString(cur.getColumnIndex("UPDATION_FLAG"));

				if(tagUpdationFlag.equalsIgnoreCase("Y")){
					nofRecords++;
					Log.i("info", "tagUpdation flag :"+tagUpdationFlag+" no of records:"+nofRecords);
				}
				cur.moveToNext();
			}
			String strSql = "";
			if(nofRecords>0){
				// Rewinds after the counting pass has moved the cursor to the end.
				if(cur.moveToFirst()){
					do{
						tagUpdationFlag =cur.getString(cur.getColumnIndex("UPDATION_FLAG"));

						if(tagUpdationFlag.equalsIgnoreCase("Y")){
							Log.i("info", "in tagMappingBean when tagUpdationFlag = "+tagUpdationFlag );
							SoapObject tagMappingBean = new SoapObject(NAMESPACE, "x_TAG_MAPPING_BEAN");
							tagMappingBean.addProperty("x_COMPANY_ID", cur.getString(cur.getColumnIndex("COMPANY_DB_ID")));
							tagMappingBean.addProperty("x_CREATED_BY", cur.getString(cur.getColumnIndex("CREATED_BY_DB_ID")));
							tagMappingBean.addProperty("x_CREATED_ON", cur.getString(cur.getColumnIndex("CREATED_ON")));
							tagMappingBean.addProperty("x_END_DATE", cur.getString(cur.getColumnIndex("END_DATE")));
							tagMappingBean.addProperty("x_LAST_UPDATED_ON", cur.getString(cur.getColumnIndex("LAST_UPDATED_ON")));
							// The local TAG_MAPPING_ID travels as x_LOCAL_TAG_MAPPING_ID.
							// updateTableTagMappings later matches the echoed value against
							// ASSOCIATION_ID.
							tagMappingBean.addProperty("x_LOCAL_TAG_MAPPING_ID", cur.getString(cur.getColumnIndex("TAG_MAPPING_ID")));
							tagMappingBean.addProperty("x_SOURCE_ID", cur.getString(cur.getColumnIndex("SOURCE_DB_ID")));
							tagMappingBean.addProperty("x_LOCAL_TAG_MAPPING_ID", cur.getString(cur.getColumnIndex("TAG_MAPPING_ID")));
							tagMappingBean.addProperty("x_SOURCE_ID", cur.getString(cur.getColumnIndex("SOURCE_DB_ID")));
							tagMappingBean.addProperty("x_SOURCE_TYPE", cur.getString(cur.getColumnIndex("SOURCE_TYPE")));
							tagMappingBean.addProperty("x_START_DATE", cur.getString(cur.getColumnIndex("START_DATE")));
							tagMappingBean.addProperty("x_STATUS", cur.getString(cur.getColumnIndex("STATUS")));
							tagMappingBean.addProperty("x_TAG_ID", cur.getString(cur.getColumnIndex("TAG_DB_ID")));
							// A mapping created on the device and not yet accepted by the server
							// has no TAG_MAPPING_DB_ID. In that case x_TAG_MAPPING_ID is left out
							// of the bean instead of being sent as null.
							String tagMappingDbId = cur.getString(cur.getColumnIndex("TAG_MAPPING_DB_ID"));
							if(tagMappingDbId!=null){
								tagMappingBean.addProperty("x_TAG_MAPPING_ID",tagMappingDbId);
							}
							tagMappingBean.addProperty("x_UPDATED_BY",cur.getString(cur.getColumnIndex("UPDATED_BY_DB_ID")));
							Log.i("info", "tabMapping 1 ---"+tagMappingBean);
							requestObject.addSoapObject(tagMappingBean);
						}
					}while(cur.moveToNext());
				}
			}else{	
				Log.i("info", "in tagMappingBean when tagUpdationFlag = "+tagUpdationFlag );
				// Inner query sorts N rows newest first; the outer LIMIT 1 keeps only the most
				// recent one as the timestamp reference.
				strSql = "SELECT COMPANY_DB_ID, SOURCE_TYPE, SOURCE_DB_ID, LAST_UPDATED_ON  FROM "
						+ "(SELECT * FROM VW_EDIT_USER_TAGS WHERE UPDATION_FLAG = 'N' AND SOURCE_ID = "
						+ userId + " ORDER BY LAST_UPDATED_ON DESC) LIMIT 1;";
				cur = dbHelper.getCursor(strSql);
				if (cur.moveToFirst()) {
					SoapObject tagMappingSyncBean = new SoapObject(NAMESPACE, "x_TAG_MAPPING_SYNC_BEAN");
					tagMappingSyncBean.addProperty("x_COMPANY_ID", app.getCompanyDbId());
					tagMappingSyncBean.addProperty("x_LAST_UPDATED_ON", cur.getString(cur.getColumnIndex("LAST_UPDATED_ON")));
					tagMappingSyncBean.addProperty("x_SOURCE_ID", cur.getString(cur.getColumnIndex("SOURCE_DB_ID")));
					tagMappingSyncBean.addProperty("x_SOURCE_TYPE", cur.getString(cur.getColumnIndex("SOURCE_TYPE")));
					Log.i("info", "tabMapping 2 ---"+tagMappingSyncBean);
					requestObject.addSoapObject(tagMappingSyncBean);
				}
			}
		} catch (Exception e) {
			Log.i("exp", "at SyncEditUser" );
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
		}finally{
			if(cur != null)	 	cur.close();
			if(dbHelper != null)	dbHelper.close();
		} 
	}

	/**
	 * Adds exactly one address child for the driver, built from the first VW_ADDRESSES row with
	 * this SOURCE_ID, or none if there is no row. Flag Y sends the full x_ADDRESS_BEAN with the
	 * server id in x_ADDRESS_ID and the local ADDRESS_ID in x_LOCAL_ADDRESS_ID. Any other flag
	 * sends the short x_ADDRESS_SYNC_BEAN with only ids and timestamp. A NULL flag throws on
	 * toString and is caught, so no address child is added.
	 */
	private void addressMappingBean(String userId,SoapObject requestObject) {
		DataBaseHelper dbHelper = null;
		Cursor cur = null;
		try {

			dbHelper = new DataBaseHelper(context);
			String adddressMappingSql = "SELECT * FROM VW_ADDRESSES WHERE SOURCE_ID="+userId+" ";
			Log.i("info", "adddressMappingSql sql :"+adddressMappingSql);
			cur = dbHelper.getCursor(adddressMappingSql);
			SoapObject addressBean = null;
			if(cur.moveToFirst()){
				String addressUpdationFlag = cur.getString(cur.getColumnIndex("UPDATION_FLAG")).toString();
				Log.i("info", "addressUpdationFlag :"+addressUpdationFlag);
				if(addressUpdationFlag.equalsIgnoreCase("Y")){
					addressBean = new SoapObject(NAMESPACE, "x_ADDRESS_BEAN");
					addressBean.addProperty("x_ADDRESS1", cur.getString(cur.getColumnIndex("ADDRESS1")));
					addressBean.addProperty("x_ADDRESS2", cur.getString(cur.getColumnIndex("ADDRESS2")));
					addressBean.addProperty("x_ADDRESS_ID", cur.getString(cur.getColumnIndex("DB_ID")));
					addressBean.addProperty("x_CITY", cur.getString(cur.getColumnIndex("CITY")));
					addressBean.addProperty("x_COUNTRY_ID", cur.getString(cur.getColumnIndex("COUNTRY_ID")));
					addressBean.addProperty("x_LAST_UPDATED_ON", cur.getString(cur.getColumnIndex("LAST_UPDATED_ON")));
					addressBean.addProperty("x_LATITUDE", cur.getString(cur.getColumnIndex("LATITUDE")));
					addressBean.addProperty("x_LOCAL_ADDRESS_ID", cur.getString(cur.getColumnIndex("ADDRESS_ID")));
					addressBean.addProperty("x_LONGITUDE", cur.getString(cur.getColumnIndex("LONGITUDE")));
					addressBean.addProperty("x_STATE_ID", cur.getString(cur.getColumnIndex("STATE_ID")));
					addressBean.addProperty("x_STATUS", cur.getString(cur.getColumnIndex("STATUS")));
					addressBean.addProperty("x_UPDATED_BY", cur.getString(cur.getColumnIndex("UPDATED_BY_DB_ID")));
					addressBean.addProperty("x_ZIP_CODE", cur.getString(cur.getColumnIndex("ZIP_CODE")));
					requestObject.addSoapObject(addressBean);
				}else{
					addressBean = new SoapObject(NAMESPACE, "x_ADDRESS_SYNC_BEAN");
					addressBean.addProperty("x_ADDRESS_ID", cur.getString(cur.getColumnIndex("DB_ID")));
					addressBean.addProperty("x_COMPANY_ID", cur.getString(cur.getColumnIndex("COMPANY_DB_ID")));
					addressBean.addProperty("x_LAST_UPDATED_ON", cur.getString(cur.getColumnIndex("LAST_UPDATED_ON")));
					addressBean.addProperty("x_LOCAL_ADDRESS_ID", cur.getString(cur.getColumnIndex("ADDRESS_ID")));
					requestObject.addSoapObject(addressBean);
				}
				Log.i("info", "adddressMapping 1 ---"+addressBean);
			}
			Log.i("info", "adddressMapping 2 ---"+addressBean);
		} catch (Exception e) {
			Log.i("exp", "at SyncEditUser" );
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
		}finally{
			if(cur != null)	 	cur.close();
			if(dbHelper != null)	dbHelper.close();
		}
	}

	/**
	 * Handles "Server Updation" for a tag mapping. The local row is found through the server id
	 * stored in DB_ID. When found, only STATUS and LAST_UPDATED_ON are overwritten, addressed by
	 * its ASSOCIATION_ID. When not found, insertInTableTagMappings adds a full row. Example: reply
	 * x_TAG_MAPPING_ID 40 matching a row with ASSOCIATION_ID 7 updates row 7; no row with DB_ID
	 * '40' means an insert.
	 */
	private void checkInTableTagMappings(SoapObject soapObject) {
		Cursor cur = null;
		DataBaseHelper dbHelper = null;
		try {
			dbHelper = new DataBaseHelper(context);


			String DbId = soapObject.getProperty("x_TAG_MAPPING_ID").toString();
			String sql = "SELECT ASSOCIATION_ID  FROM TBL_TAG_MAPPINGS WHERE DB_ID = "+ DatabaseUtils.sqlEscapeString(DbId);
			cur = dbHelper.getCursor(sql);
			if(cur.moveToFirst()){
				String status = soapObject.getProperty("x_STATUS").toString();
				String lastUpdatedOn = soapObject.getProperty("x_LAST_UPDATED_ON").toString();  
				String associationID =  cur.getString(cur.getColumnIndex("ASSOCIATION_ID"));
				sql = "UPDATE TBL_TAG_MAPPINGS SET STATUS = "+ DatabaseUtils.sqlEscapeString(status) +", LAST_UPDATED_ON = "+
						DatabaseUtils.sqlEscapeString(lastUpdatedOn) +" WHERE ASSOCIATION_ID = "+ associationID;
				dbHelper.execSQL(sql);
			}
			else{
				// Runs while this method's cursor and helper are still open; the insert opens its
				// own DataBaseHelper.
				insertInTableTagMappings(soapObject);
			}

		} catch (Exception e) {
			Log.i("exp", "at SyncEditUser" );
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
		}finally{
			if(cur != null)	 	cur.close();
			if(dbHelper != null)	dbHelper.close();
		}

	}

	/**
	 * Inserts a tag mapping that exists only on the server. Optional properties default to empty
	 * strings. Server ids are then mapped to local ones: TAG_ID through TBL_TAGS.DB_ID, and
	 * created-by, updated-by and source through TBL_USERS.DB_ID. An unmatched user lookup keeps
	 * the server id string, while an unmatched tag leaves TAG_ID empty. Example: x_CREATED_BY 57
	 * with a TBL_USERS row DB_ID '57', USER_ID 3 stores CREATED_BY 3.
	 */
	private void insertInTableTagMappings(SoapObject soapObject) {
		Cursor cur = null;
		DataBaseHelper dbHelper = null;
		try {
			dbHelper = new DataBaseHelper(context);

			String sql;
			String tagId = "";
			String createdBy = ""; 
			String createdOn = "";
			String endDate = "";
			String lastUpdatedOn = "";
			String sourceDbId = "";
			String sourceType = "";
			String startDate = "";
			String status = "";
			String tagDbId = "";
			String updatedBy = "";
			
			if(soapObject.hasProperty("x_CREATED_BY")){
				createdBy = soapObject.getProperty("x_CREATED_BY").toString();
			}
			if(soapObject.hasProperty("x_UPDATED_BY")){
				updatedBy = soapObject.getProperty("x_UPDATED_BY").toString();
			}
			if(soapObject.hasProperty("x_CREATED_ON")){
				createdOn = soapObject.getProperty("x_CREATED_ON").toString();
			}
			if(soapObject.hasProperty("x_END_DATE")){
				endDate = soapObject.getProperty("x_END_DATE").toString();
				// ksoap2 renders an empty element as the text anyType{}; that text is turned into
				// an empty end date rather than being stored literally.
				if(endDate.equalsIgnoreCase("anyType{}")){
					endDate = "";
				}
			}
			if(soapObject.hasProperty("x_LAST_UPDATED_ON")){
				lastUpdatedOn = soapObject.getProperty("x_LAST_UPDATED_ON").toString();
			}
			if(soapObject.hasProperty("x_SOURCE_ID")){
				sourceDbId = soapObject.getProperty("x_SOURCE_ID").toString();
			}
			if(soapObject.hasProperty("x_SOURCE_TYPE")){
				sourceType = soapObject.getProperty("x_SOURCE_TYPE").toString();
			}
			if(soapObject.hasProperty("x_START_DATE")){
				startDate = soapObject.getProperty("x_START_DATE").toString();
			}
			if(soapObject.hasProperty("x_STATUS")){
				status = soapObject.getProperty("x_STATUS").toString();
			}
			if(soapObject.hasProperty("x_TAG_ID")){
				tagDbId = soapObject.getProperty("x_TAG_ID").toString();
			}
			// Read without a hasProperty check, unlike the fields above. It becomes DB_ID, which
			// checkInTableTagMappings uses to find this row on later replies.
			String tagMappingDbId = soapObject.getProperty("x_TAG_MAPPING_ID").toString();
			//to get tag id and assign into variable "tagId"
			sql = "SELECT TAG_ID FROM TBL_TAGS WHERE DB_ID ="+ DatabaseUtils.sqlEscapeString(tagDbId);
			Log.i("info", "Sql at tag "+ sql);
			// Each lookup reuses the single cur variable, so every cursor is closed before the
			// next query replaces it; the finally block only closes the last one.
			cur = dbHelper.getCursor(sql);
			if(cur.moveToFirst()){
				tagId = (cur.getString(cur.getColumnIndex("TAG_ID"))).toString();
			}
			if(cur != null){	
				cur.close();
			}
			//to get userId and assign in variable "createdBy" by passing createdBy dbid
			sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "+ DatabaseUtils.sqlEscapeString(createdBy);
			cur = dbHelper.getCursor(sql);
			if(cur.moveToFirst()){
				createdBy = cur.getString(cur.getColumnIndex("USER_ID"));
			}
			if(cur != null){
				cur.close();
				cur = null;
			}
			//to get userId and assign in variable "updatedBy" by passing updatedBy dbid
			sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "+ DatabaseUtils.sqlEscapeString(updatedBy);
			cur = dbHelper.getCursor(sql);
			if(cur.moveToFirst()){
				updatedBy = (cur.getString(cur.getColumnIndex("USER_ID")));
			}
			if(cur != null){
				cur.close(); 
				cur=null;
			}
			//to get userId and assign in variable "sourceDbId" by passing sourceDbId dbid
			sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "+ DatabaseUtils.sqlEscapeString(sourceDbId);
			cur = dbHelper.getCursor(sql);
			if(cur.moveToFirst()){
				sourceDbId = (cur.getString(cur.getColumnIndex("USER_ID")));
			}
			if(cur != null){
				cur.close();
				cur = null;
			}

			//code for insert in table tag mappings
			ContentValues values = new ContentValues();
			// Every column value is a String, including ids and dates, exactly as read from the
			// reply or the lookups.
			values.put("TAG_ID" , tagId);
			values.put("SOURCE_ID" , sourceDbId);
			values.put("SOURCE_TYPE" , sourceType);
			values.put("STATUS" , status);
			values.put("START_DATE" ,startDate);
			values.put("END_DATE" ,endDate);
			values.put("CREATED_BY" , createdBy);
			values.put("CREATED_ON" ,createdOn);
			values.put("UPDATED_BY" ,updatedBy);
			values.put("LAST_UPDATED_ON" ,lastUpdatedOn);
			values.put("DB_ID" , tagMappingDbId);
			// The returned row id is cast to int and only logged.
			int temp = (int)dbHelper.insert("TBL_TAG_MAPPINGS", values);
			Log.i("info", "tag mapping id at editUser "+ temp);

		} catch (Exception e) {
			Log.i("exp", "at SyncEditUser" );
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
		}finally{
			if(cur != null)	 	cur.close();
			if(dbHelper != null)	dbHelper.close();
		}
	}

	/**
	 * Handles "Server Updation" for a license as an upsert keyed on the server id. A match passes
	 * the local LICENSE_ID to updateTableLicenses; no match inserts a new local row. Both helpers
	 * open their own DataBaseHelper while this method's cursor and helper are still open, and
	 * those are closed only in the finally block.
	 */
	private void checkInLicenses(SoapObject soapObject) {
		Cursor cur = null;
		DataBaseHelper dbHelper = null;
		try {
			dbHelper = new DataBaseHelper(context);
			String licenseDbId = soapObject.getProperty("x_LICENSE_ID").toString();
			String query = "select LICENSE_ID from TBL_LICENSES where DB_ID = "+ DatabaseUtils.sqlEscapeString(licenseDbId);
			cur = dbHelper.getCursor(query);
			if(cur.moveToFirst()){
				// The variable now holds the local LICENSE_ID, not the server id it was first read
				// with.
				licenseDbId = cur.getString(cur.getColumnIndex("LICENSE_ID"));
				updateTableLicenses(soapObject, licenseDbId);
			}else{
				insertInTableLicenses(soapObject);
			}

		} catch (Exception e) {
			Log.i("exp", "at SyncEditUser" );
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
		}finally{
			if(cur != null)	 	cur.close();
			if(dbHelper != null)	dbHelper.close();
		}

	}

	/**
	 * Inserts a license that exists only on the server. Optional fields default to empty strings.
	 * Created-by, updated-by and the driver are mapped from server user ids to local USER_ID
	 * values through TBL_USERS.DB_ID, keeping the server id when no local user matches. COMPANY_ID
	 * comes from preferences, not from the reply.
	 */
	private void insertInTableLicenses(SoapObject soapObject) {
		Cursor cur = null;
		DataBaseHelper dbHelper = null;
		try{
			dbHelper = new DataBaseHelper(context);
			String sql;
			String createdBy = "";
			String createdOn = "";
			String commercialVehicleEligible = "";
			String licenseClassTypeId = "";
			String licenseCountryId = "";
			String licenseExpDate = ""; 
			String licenseIssueDate = "";
			String licenseNumber = "";
			String licenseStatus = "";
			String endDate = "";
			String lastUpdatedOn = "";
			String licenseStateID = "";
			String licenseStatusId = "";
			String startDate = "";
			String updatedBy = "";
			String driverDbId = "";

			if(soapObject.hasProperty("x_CREATED_BY")){
				createdBy = soapObject.getProperty("x_CREATED_BY").toString();
			}
			if(soapObject.hasProperty("x_CREATED_ON")){
				createdOn = soapObject.getProperty("x_CREATED_ON").toString();
			}
			if(soapObject.hasProperty("x_DRIVER_COMMERCIAL_VEHICLE_ELIGIBLE")){
				commercialVehicleEligible = soapObject.getProperty("x_DRIVER_COMMERCIAL_VEHICLE_ELIGIBLE").toString();
			}
			if(soapObject.hasProperty("x_DRIVER_LIC_CLASS_TYPE_ID")){
				licenseClassTypeId = soapObject.getProperty("x_DRIVER_LIC_CLASS_TYPE_ID").toString();
			}
			if(soapObject.hasProperty("x_DRIVER_LIC_COUNTRY_ID")){
				licenseCountryId = soapObject.getProperty("x_DRIVER_LIC_COUNTRY_ID").toString();
			}
			if(soapObject.hasProperty("x_DRIVER_LIC_EXP_DATE")){
				licenseExpDate = soapObject.getProperty("x_DRIVER_LIC_EXP_DATE").toString();
			}
			if(soapObject.hasProperty("x_DRIVER_LIC_ISSUE_DATE")){
				licenseIssueDate = soapObject.getProperty("x_DRIVER_LIC_ISSUE_DATE").toString();
			}
			if(soapObject.hasProperty("x_DRIVER_LIC_NUMBER")){
				licenseNumber = soapObject.getProperty("x_DRIVER_LIC_NUMBER").toString();
			}
			if(soapObject.hasProperty("x_DRIVER_LIC_STATUS")){
				licenseStatus = soapObject.getProperty("x_DRIVER_LIC_STATUS").toString();
			}
			if(soapObject.hasProperty("x_END_DATE")){
				endDate = soapObject.getProperty("x_END_DATE").toString();
			}
			if(soapObject.hasProperty("x_LAST_UPDATED_ON")){
				lastUpdatedOn = soapObject.getProperty("x_LAST_UPDATED_ON").toString();
			}
			if(soapObject.hasProperty("x_LICENSE_ISSUE_STATE_ID")){
				licenseStateID = soapObject.getProperty("x_LICENSE_ISSUE_STATE_ID").toString();
			}
			if(soapObject.hasProperty("x_LICENSE_STATUS_ID")){
				licenseStatusId = soapObject.getProperty("x_LICENSE_STATUS_ID").toString();
			}
			if(soapObject.hasProperty("x_START_DATE")){
				startDate = soapObject.getProperty("x_START_DATE").toString();
			}
			if(soapObject.hasProperty("x_UPDATED_BY")){
				updatedBy = soapObject.getProperty("x_UPDATED_BY").toString();
			}
			if(soapObject.hasProperty("x_USER_ID")){
				driverDbId = soapObject.getProperty("x_USER_ID").toString();
			}

			// Each lookup closes its cursor and clears the variable before the next query, so only
			// a cursor left open by an exception is closed in finally.
			sql = "select USER_ID from TBL_USERS where DB_ID = "+ DatabaseUtils.sqlEscapeString(createdBy);
			cur = dbHelper.getCursor(sql);
			if(cur.moveToFirst()){
				createdBy = cur.getString(cur.getColumnIndex("USER_ID"));
			}
			if(cur != null){
				cur.close();
				cur = null;
			}
			sql = "select USER_ID from TBL_USERS where DB_ID = "+ DatabaseUtils.sqlEscapeString(updatedBy);
			cur = dbHelper.getCursor(sql);
			if(cur.moveToFirst()){
				updatedBy = cur.getString(cur.getColumnIndex("USER_ID"));
			}
			if(cur != null){
				cur.close();
				cur = null;
			}
			sql = "select USER_ID from TBL_USERS where DB_ID = "+ DatabaseUtils.sqlEscapeString(driverDbId);
			cur = dbHelper.getCursor(sql);
			if(cur.moveToFirst()){
				driverDbId = cur.getString(cur.getColumnIndex("USER_ID"));
			}
			if(cur != null){
				cur.close();
				cur = null;
			}

			ContentValues values = new ContentValues();
			values.put("COMPANY_ID" ,mPrefs.getStringValue("company_id", ""));
			// The local id of the driver resolved above, or the server's x_USER_ID when no local
			// user matched.
			values.put("DRIVER_ID" ,driverDbId);
			values.put("LICENSE_NUMBER" ,licenseNumber);
			values.put("LICENSE_ISSUE_DATE" ,licenseIssueDate);
			values.put("LICENSE_EXP_DATE" ,licenseExpDate);
			values.put("LICENSE_ISSUE_STATE_ID" ,licenseStateID);
			values.put("LICENSE_STATUS_ID" ,licenseStatusId);
			values.put("LICENSE_CLASS_CODE_TYPE_ID" ,licenseClassTypeId);
			values.put("LICENSE_ZIP" ,"");
			values.put("COMMERCIAL_VEHICLE_ELIGBLE" ,commercialVehicleEligible);
			values.put("STATUS" ,licenseStatus);
			values.put("START_DATE" ,startDate);
			values.put("END_DATE" ,endDate);
			values.put("CREATED_BY" ,createdBy);
			values.put("CREATED_ON" , createdOn);
			values.put("UPDATED_BY" ,updatedBy);
			values.put("LAST_UPDATED_ON" ,lastUpdatedOn);
			values.put("LICENSE_ISSUE_COUNTRY_ID" , licenseCountryId);
			// Flag N marks the row as in step with the server, so licenseMappingBean will not send
			// it back as a local change.
			values.put("UPDATION_FLAG" , "N");
			values.put("DB_ID" ,"");
			int temp = (int)dbHelper.insert("TBL_LICENSES", values);
			Log.i("info", "inserted data successfully at edit user scenario "+temp);

		}catch (Exception e) {
			Log.i("exp", "at SyncEditUser" );
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
		}finally{
			if(cur != null)	 	cur.close();
			if(dbHelper != null)	dbHelper.close();
		}

	}


	/**
	 * Applies a server profile to the local user row. The whole update depends on x_UPDATED_BY
	 * resolving to a local user through TBL_USERS.DB_ID; with no match nothing is written.
	 * Otherwise the row whose USER_ID equals x_LOCAL_USER_ID receives the profile fields,
	 * UPDATED_BY as the local id, UPDATION_FLAG 'N' and SERVER_IMG_UPDATION_TIME from
	 * x_IMG_UPDATION_TIME.
	 */
	private void updateTableUsers(SoapObject soapObject) {
		Cursor cur = null;
		DataBaseHelper dbHelper = null;
		try {
			Log.i("Info"," ------------------IN Update USER DATA----------------------");
			dbHelper = new DataBaseHelper(context);
			// Read without a hasProperty check; it must resolve to a local user for the update to
			// run.
			String updatedBy = soapObject.getProperty("x_UPDATED_BY").toString();
			String sql = "select USER_ID from TBL_USERS where DB_ID = "+ DatabaseUtils.sqlEscapeString(updatedBy);
			cur = dbHelper.getCursor(sql);
			if(cur.moveToFirst()){
				String driverDob = "";
				String driverEmail = "";
				String driverFname = "";
				String driverLname = "";
				String driverMname = "";
				String driverMobileno = "";
				String drivePwd = "";
				String driverSex = "";
				String driverSsn = "";
				String driverStatus = "";
				String lastUpdatedOn = "";
				String localUserID = "";
				String serverImage_updation_time = "";
				if(soapObject.hasProperty("x_DRIVER_DOB")){
					driverDob = soapObject.getProperty("x_DRIVER_DOB").toString();
				}
				if(soapObject.hasProperty("x_DRIVER_EMAIL")){
					driverEmail = soapObject.getProperty("x_DRIVER_EMAIL").toString();
				}
				if(soapObject.hasProperty("x_DRIVER_FNAME")){
					driverFname = soapObject.getProperty("x_DRIVER_FNAME").toString();
				}
				if(soapObject.hasProperty("x_DRIVER_LNAME")){
					driverLname = soapObject.getProperty("x_DRIVER_LNAME").toString();
				}
				if(soapObject.hasProperty("x_DRIVER_MNAME")){
					driverMname = soapObject.getProperty("x_DRIVER_MNAME").toString();
				}
				if(soapObject.hasProperty("x_DRIVER_MOBILENO")){
					driverMobileno = soapObject.getProperty("x_DRIVER_MOBILENO").toString();
				}
				if(soapObject.hasProperty("x_DRIVER_PWD")){
					drivePwd = soapObject.getProperty("x_DRIVER_PWD").toString();
				}
				if(soapObject.hasProperty("x_DRIVER_SEX")){
					driverSex = soapObject.getProperty("x_DRIVER_SEX").toString();
				}
				if(soapObject.hasProperty("x_DRIVER_SSN")){
					driverSsn = soapObject.getProperty("x_DRIVER_SSN").toString();
				}
				if(soapObject.hasProperty("x_DRIVER_STATUS")){
					driverStatus = soapObject.getProperty("x_DRIVER_STATUS").toString();
				}else{
					// A reply without a status defaults to 'A', which keeps the user within the
					// STATUS = 'A' filter that syncUserData uses on the next run.
					driverStatus = "A";
				}
				if(soapObject.hasProperty("x_LAST_UPDATED_ON")){
					lastUpdatedOn = soapObject.getProperty("x_LAST_UPDATED_ON").toString();
				}
				if(soapObject.hasProperty("x_IMG_UPDATION_TIME")){
					serverImage_updation_time = soapObject.getProperty("x_IMG_UPDATION_TIME").toString();
				}
				if(soapObject.hasProperty("x_LOCAL_USER_ID")){
					localUserID = soapObject.getProperty("x_LOCAL_USER_ID").toString();
				}
				// Replaces the server id with the local USER_ID found by the lookup above, so
				// UPDATED_BY stores a local id.
				updatedBy = cur.getString(cur.getColumnIndex("USER_ID"));

				// Every value is quoted with DatabaseUtils.sqlEscapeString, so a missing optional
				// field writes an empty string rather than leaving the column unchanged. Setting
				// UPDATION_FLAG to 'N' means userProfileMappingBean will send only the short bean
				// next time. SERVER_IMG_UPDATION_TIME is one of the columns read by the
				// image-upload query in handleUserDataSync.
				sql = "update TBl_USERS set USER_DOB = "+ DatabaseUtils.sqlEscapeString(driverDob) +", EMAIL_ADDRESS = "+ DatabaseUtils.sqlEscapeString(driverEmail) +", "
						+ "USER_SSN = "+ DatabaseUtils.sqlEscapeString(driverSsn) +", USER_FIRST_NAME = "+ DatabaseUtils.sqlEscapeString(driverFname) +", USER_MIDDLE_NAME = "+ DatabaseUtils.sqlEscapeString(driverMname) +", "
						+ "USER_LAST_NAME = "+ DatabaseUtils.sqlEscapeString(driverLname) +", USER_SEX = "+ DatabaseUtils.sqlEscapeString(driverSex) +", PASSWORD = "
						+ DatabaseUtils.sqlEscapeString(drivePwd) +", STATUS =" + DatabaseUtils.sqlEscapeString(driverStatus) + ", MOBILE_NUMBER = "+ DatabaseUtils.sqlEscapeString(driverMobileno)
						+ ",  UPDATED_BY = "+ DatabaseUtils.sqlEscapeString(updatedBy) +", LAST_UPDATED_ON = "+ DatabaseUtils.sqlEscapeString(lastUpdatedOn) +", UPDATION_FLAG = 'N', "
						+ "SERVER_IMG_UPDATION_TIME = "+DatabaseUtils.sqlEscapeString(serverImage_updation_time)+" where USER_ID = "
						+ DatabaseUtils.sqlEscapeString(localUserID);
				Log.i("info"," UPDATE USER PROFILE SQL :: "+sql);
				boolean falg = dbHelper.execSQL(sql);
				Log.i("info", "User info updated successfully at Edit user web service "+ falg);	
			}

		} catch (Exception e) {
			Log.i("exp", "at SyncEditUser" );
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
		}finally{
			if(cur != null)	 	cur.close();
			if(dbHelper != null)	dbHelper.close();
		}
	}

	/**
	 * Handles "Local Updation" for a tag mapping. The echoed x_LOCAL_TAG_MAPPING_ID, which
	 * tagMappingBean filled from TAG_MAPPING_ID, selects the local row by ASSOCIATION_ID. That row
	 * then receives the server id in DB_ID, the returned status, and the device's current time as
	 * LAST_UPDATED_ON.
	 */
	private void updateTableTagMappings(SoapObject soapObject) {
		DataBaseHelper dbHelper = null;
		try {
			dbHelper = new DataBaseHelper(context);
			String dbId = soapObject.getProperty("x_TAG_MAPPING_ID").toString();
			String localId = soapObject.getProperty("x_LOCAL_TAG_MAPPING_ID").toString();
			String status = soapObject.getProperty("x_STATUS").toString();
			long dateTime = DateTimeConverterFunction.getDefaultSecond();
			// dateTime is quoted in the SQL, so the column receives the number as text.
			String sql = "update TBL_TAG_MAPPINGS set DB_ID = "+ DatabaseUtils.sqlEscapeString(dbId) +", STATUS = "+
					DatabaseUtils.sqlEscapeString(status) +", LAST_UPDATED_ON = '"+ dateTime +"' where ASSOCIATION_ID = "
					+ DatabaseUtils.sqlEscapeString(localId);
			boolean falg = dbHelper.execSQL(sql);
			Log.i("info", "Update tagmapping info successfully at EditUserWebservice "+ falg);	
		} catch (Exception e) {
			Log.i("exp", "at SyncEditUser" );
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
		}finally{
			if(dbHelper != null)	dbHelper.close();
		} 
	}

	/**
	 * Overwrites an existing local license, identified by the localLicenseId that checkInLicenses
	 * looked up, with the server's values. Optional fields default to empty strings and are
	 * written as such. Of the three user lookups, only the updated-by result changes what is
	 * stored: it becomes the local USER_ID, or stays the server id when no user matches.
	 */
	private void updateTableLicenses(SoapObject soapObject, String localLicenseId) {
		Cursor cur = null;
		DataBaseHelper dbHelper = null;
		try {
			dbHelper = new DataBaseHelper(context);

			String createdBy = "";
			String commercialVehicleEligible = "";
			String licenseClassTypeId = "";
			String licenseCountryId = "";
			String licenseExpDate = ""; 
			String licenseIssueDate = "";
			String licenseNumber = "";
			String licenseStatus = "";
			String lastUpdatedOn = "";
			String licenseStateID = "";
			String licenseStatusId = "";
			String updatedBy = "";
			String driverDbId = "";

			if(soapObject.hasProperty("x_CREATED_BY")){
				createdBy = soapObject.getProperty("x_CREATED_BY").toString();
			}
			if(soapObject.hasProperty("x_DRIVER_COMMERCIAL_VEHICLE_ELIGIBLE")){
				commercialVehicleEligible = soapObject.getProperty("x_DRIVER_COMMERCIAL_VEHICLE_ELIGIBLE").toString();
			}
			if(soapObject.hasProperty("x_DRIVER_LIC_CLASS_TYPE_ID")){
				licenseClassTypeId = soapObject.getProperty("x_DRIVER_LIC_CLASS_TYPE_ID").toString();
			}
			if(soapObject.hasProperty("x_DRIVER_LIC_COUNTRY_ID")){
				licenseCountryId = soapObject.getProperty("x_DRIVER_LIC_COUNTRY_ID").toString();
			}
			if(soapObject.hasProperty("x_DRIVER_LIC_EXP_DATE")){
				licenseExpDate = soapObject.getProperty("x_DRIVER_LIC_EXP_DATE").toString();
			}
			if(soapObject.hasProperty("x_DRIVER_LIC_ISSUE_DATE")){
				licenseIssueDate = soapObject.getProperty("x_DRIVER_LIC_ISSUE_DATE").toString();
			}
			if(soapObject.hasProperty("x_DRIVER_LIC_NUMBER")){
				licenseNumber = soapObject.getProperty("x_DRIVER_LIC_NUMBER").toString();
			}
			if(soapObject.hasProperty("x_DRIVER_LIC_STATUS")){
				licenseStatus = soapObject.getProperty("x_DRIVER_LIC_STATUS").toString();
			}
			if(soapObject.hasProperty("x_LAST_UPDATED_ON")){
				lastUpdatedOn = soapObject.getProperty("x_LAST_UPDATED_ON").toString();
			}
			if(soapObject.hasProperty("x_LICENSE_ISSUE_STATE_ID")){
				licenseStateID = soapObject.getProperty("x_LICENSE_ISSUE_STATE_ID").toString();
			}
			if(soapObject.hasProperty("x_LICENSE_STATUS_ID")){
				licenseStatusId = soapObject.getProperty("x_LICENSE_STATUS_ID").toString();
			}
			if(soapObject.hasProperty("x_UPDATED_BY")){
				updatedBy = soapObject.getProperty("x_UPDATED_BY").toString();
			}
			if(soapObject.hasProperty("x_USER_ID")){
				driverDbId = soapObject.getProperty("x_USER_ID").toString();
			}

			String sql = "select USER_ID from TBL_USERS where DB_ID = "+ DatabaseUtils.sqlEscapeString(createdBy);
			cur = dbHelper.getCursor(sql);
			if(cur.moveToFirst()){
				cur.getString(cur.getColumnIndex("USER_ID"));
			}
			if(cur != null){
				cur.close();
			}
			sql = "select USER_ID from TBL_USERS where DB_ID = "+ DatabaseUtils.sqlEscapeString(updatedBy);
			cur = dbHelper.getCursor(sql);
			if(cur.moveToFirst()){
				updatedBy = cur.getString(cur.getColumnIndex("USER_ID"));
			}
			if(cur != null){
				cur.close();
			}
			sql = "select USER_ID from TBL_USERS where DB_ID = "+ DatabaseUtils.sqlEscapeString(driverDbId);
			cur = dbHelper.getCursor(sql);
			if(cur.moveToFirst()){
				cur.getString(cur.getColumnIndex("USER_ID"));
			}
			if(cur != null){
				cur.close();
			}

			// localLicenseId was read from TBL_LICENSES, so it is concatenated unquoted while
			// every value from the reply is escaped.
			sql = "update TBL_LICENSES set LICENSE_NUMBER = "+ DatabaseUtils.sqlEscapeString(licenseNumber) +", "
					+ "LICENSE_ISSUE_DATE = "+ DatabaseUtils.sqlEscapeString(licenseIssueDate) +", LICENSE_EXP_DATE = "+ DatabaseUtils.sqlEscapeString(licenseExpDate) +", "
					+ "LICENSE_ISSUE_STATE_ID = "+ DatabaseUtils.sqlEscapeString(licenseStateID) +", LICENSE_STATUS_ID = "+ DatabaseUtils.sqlEscapeString(licenseStatusId) +", "
					+ "LICENSE_CLASS_CODE_TYPE_ID = "+ DatabaseUtils.sqlEscapeString(licenseClassTypeId) +", COMMERCIAL_VEHICLE_ELIGBLE = "
					+ DatabaseUtils.sqlEscapeString(commercialVehicleEligible) +", STATUS = "+ DatabaseUtils.sqlEscapeString(licenseStatus) +", UPDATED_BY = "+ DatabaseUtils.sqlEscapeString(updatedBy) +", "
					+ "LAST_UPDATED_ON = "+ DatabaseUtils.sqlEscapeString(lastUpdatedOn) +", LICENSE_ISSUE_COUNTRY_ID = "+ DatabaseUtils.sqlEscapeString(licenseCountryId)
					+" where LICENSE_ID = "+ localLicenseId;
			boolean falg = dbHelper.execSQL(sql);
			Log.i("info", "license info updated successfully at EditUserWebservices "+ falg);	

		} catch (Exception e) {
			Log.i("exp", "at SyncEditUser" );
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
		}finally{
			if(cur != null)	 	cur.close();
			if(dbHelper != null)	dbHelper.close();
		}
	}

	/**
	 * Applies a server address to the local row. The whole update depends on x_UPDATED_BY
	 * resolving to a local USER_ID through TBL_USERS.DB_ID. The row is chosen by ADDRESS_ID equal
	 * to x_LOCAL_ADDRESS_ID, the local id addressMappingBean sent. Optional fields default to
	 * empty strings, and UPDATION_FLAG is reset to 'N' so the next request sends only the short
	 * address bean.
	 */
	private void updateTableAddresses(SoapObject soapObject) {
		Cursor cur = null;
		DataBaseHelper dbHelper = null;
		try {
			dbHelper = new DataBaseHelper(context);
			String updatedBy = soapObject.getProperty("x_UPDATED_BY").toString();
			String sql = "select USER_ID from TBL_USERS where DB_ID = "+ DatabaseUtils.sqlEscapeString(updatedBy);
			cur = dbHelper.getCursor(sql);
			if(cur.moveToFirst()){
				// Replaces the server id with the local USER_ID so UPDATED_BY stores a local id.
				updatedBy = cur.getString(cur.getColumnIndex("USER_ID"));
				String address1 = "";
				String address2 = "";
				String city = "";
				String countryId = "";
				String lastUpdatedOn = "";
				String latitude = "";
				String longitude = "";
				String stateID = "";
				String status = "";
				String zipCode = "";
				String addressID = "";

				if(soapObject.hasProperty("x_ADDRESS1")){
					address1 = soapObject.getProperty("x_ADDRESS1").toString();
				}
				if(soapObject.hasProperty("x_ADDRESS2")){
					address2 = soapObject.getProperty("x_ADDRESS2").toString();
				}
				if(soapObject.hasProperty("x_CITY")){
					city = soapObject.getProperty("x_CITY").toString();
				}
				if(soapObject.hasProperty("x_COUNTRY_ID")){
					countryId = soapObject.getProperty("x_COUNTRY_ID").toString();
				}
				if(soapObject.hasProperty("x_LAST_UPDATED_ON")){
					lastUpdatedOn = soapObject.getProperty("x_LAST_UPDATED_ON").toString();
				}
				if(soapObject.hasProperty("x_LATITUDE")){
					latitude = soapObject.getProperty("x_LATITUDE").toString();
				}
				if(soapObject.hasProperty("x_LONGITUDE")){
					longitude = soapObject.getProperty("x_LONGITUDE").toString();
				}
				if(soapObject.hasProperty("x_STATE_ID")){
					stateID = soapObject.getProperty("x_STATE_ID").toString();
				}
				if(soapObject.hasProperty("x_STATUS")){
					status = soapObject.getProperty("x_STATUS").toString();
				}
				if(soapObject.hasProperty("x_ZIP_CODE")){
					zipCode = soapObject.getProperty("x_ZIP_CODE").toString();
				}
				if(soapObject.hasProperty("x_LOCAL_ADDRESS_ID")){
					addressID = soapObject.getProperty("x_LOCAL_ADDRESS_ID").toString();
				}
				// Every value is escaped with DatabaseUtils.sqlEscapeString. Latitude and
				// longitude are written as quoted strings, exactly as read from the reply.
				sql = "update TBL_ADDRESSES set ADDRESS1 = "+ DatabaseUtils.sqlEscapeString(address1) +", ADDRESS2 = "+ DatabaseUtils.sqlEscapeString(address2) +", "
						+ "CITY = "+ DatabaseUtils.sqlEscapeString(city) +",  COUNTRY_ID = "+ DatabaseUtils.sqlEscapeString(countryId) +", LAST_UPDATED_ON = "+ DatabaseUtils.sqlEscapeString(lastUpdatedOn)
						+", LATITUDE = "+ DatabaseUtils.sqlEscapeString(latitude) +",  LONGITUDE = "+ DatabaseUtils.sqlEscapeString(longitude) +",  STATE_ID = "+ DatabaseUtils.sqlEscapeString(stateID) +",  "
						+ "STATUS = "+ DatabaseUtils.sqlEscapeString(status) +",  UPDATED_BY = "+ DatabaseUtils.sqlEscapeString(updatedBy) +",  ZIP_CODE = "+ DatabaseUtils.sqlEscapeString(zipCode)
						+", UPDATION_FLAG = 'N' where ADDRESS_ID = "+ DatabaseUtils.sqlEscapeString(addressID);
			}
			boolean flag = dbHelper.execSQL(sql);
			Log.i("info", "Table addresses updated successfully at editUserWebservice response "+ flag);	
		} catch (Exception e) {
			Log.i("exp", "at SyncEditUser" );
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
		}finally{
			if(cur != null)	 	cur.close();
			if(dbHelper != null)	dbHelper.close();
		}
	}

}
