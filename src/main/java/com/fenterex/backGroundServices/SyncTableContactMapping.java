/*
 * Pulls contact mapping rows from the sync_TBL_CONTACTS_MAPPING web service into
 * TBL_CONTACTS_MAPPING in batches, then starts the image sync for users of one type.
 * syncStudentContactMapping picks an optional resume point and calls callWebService. The response
 * arrives at handleContactMappingData, which stores each batch through handleContactMappings and
 * then either asks for the next batch or runs SyncImageUploading. Server contact, student and user
 * ids are translated to local ids through TBL_CONTACTS, TBL_STUDENTS and TBL_USERS, so those
 * tables need filling first; SyncTableContact calls this class only after its own batches end.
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
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/*
 * Syncs TBL_CONTACTS_MAPPING in batches, then starts the image sync.
 */

public class SyncTableContactMapping {

	Map<String, String> map = null;
	ApplicationClass app = null;
	Context context;
	AppPreferences mPrefs;

	public SyncTableContactMapping(Context context){
		this.context = context;
		this.app = (ApplicationClass) context.getApplicationContext();
		mPrefs = AppPreferences.getAppPreferences(context);
	}

	// Starts the contact mapping sync, resuming from the latest stored CREATED_ON when applicable
	public void syncStudentContactMapping() {

		DataBaseHelper dbManager = new DataBaseHelper(context);

		Cursor cursor = null;
		String maxCreatedOn  = "";

		try {
			String previousUserIdentifier = app.getPreviousLoginIdentifier();
			String currentUserIdentifier = app.getCurrentLoginIdentifier();
			String syncOn = mPrefs.getStringValue("count", "");

			// Same resume rule as the contact sync: the same identifier with "count" at "2", or
			// DRIVER followed by ADMIN; otherwise the whole mapping set is requested.
			if((previousUserIdentifier.equalsIgnoreCase(currentUserIdentifier) && syncOn.equalsIgnoreCase("2")) || (previousUserIdentifier.equalsIgnoreCase("DRIVER") && currentUserIdentifier.equalsIgnoreCase("ADMIN"))) {

				// Fetching MAX(CREATED_ON) from TBL_CONTACTS_MAPPING
				String getMaxCreatedOnQuery = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON FROM TBL_CONTACTS_MAPPING WHERE COMPANY_ID = " + mPrefs.getStringValue("company_id", "");

				// IFNULL makes an empty table yield '', so the request then carries no
				// lastRecordCreatedOn.
				cursor = dbManager.getCursor(getMaxCreatedOnQuery);

				if(cursor.moveToFirst()){
					maxCreatedOn = cursor.getString(cursor.getColumnIndex("CREATED_ON"));
				}
				if(cursor != null) cursor.close();
				if(dbManager != null) dbManager.close();
			}
			// Calling the web service for contact mapping sync 
			callWebService(maxCreatedOn);

		} catch (Exception e) {
			// A failure before the request, for example a null login identifier, dismisses the
			// dialog and stops the chain before the image sync.
			if(DashboardActivity.progress_dialog != null)
				DashboardActivity.progress_dialog.dismiss();

			e.printStackTrace();
		}
		finally{
			if(cursor != null) cursor.close();
			if(dbManager != null) dbManager.close();
		}
	}


	//Calling webservice for Sync contact mapping
	private void callWebService(String maxCreatedOn) {
		try{
			Map<String,String> map = new HashMap<String,String>();
			String serviceName = "sync_TBL_CONTACTS_MAPPING";
			map.put("companyId", app.getCompanyDbId());
			// lastRecordCreatedOn is sent only when a resume point was found.
			if(!maxCreatedOn.equalsIgnoreCase(""))
				map.put("lastRecordCreatedOn", maxCreatedOn);
			// Names handleContactMappingData as the method that receives the response.
			WebServiceHandler.getServiceInstance(this,context).initWebService(serviceName,"handleContactMappingData",map);
		}catch(Exception e){
			if(DashboardActivity.progress_dialog != null)
				DashboardActivity.progress_dialog.dismiss();

			e.printStackTrace();
		}	
	}

	// Handles the sync_TBL_CONTACTS_MAPPING response
	public void handleContactMappingData(SoapObject response2) {

		DataBaseHelper dbManager = null;
		Cursor cursor = null;
		Map<String, Object> map;
		List<SoapObject> containList;
		PropertyInfo pinfo = null;

		try {
			dbManager = new DataBaseHelper(context);

			Log.i("Info","handleAddDataSync Call");
			CommonSyncOperation synDao = new CommonSyncOperation(context);

			// An empty response goes straight to the image sync.
			if(response2.getPropertyCount() != 0){
				Log.i("info1","getPropertyCount() at  sync sync_TBL_CONTACTS_MAPPING "+response2.getPropertyCount());	 
				for(int i = 0; i < response2.getPropertyCount(); i++){

					pinfo = new PropertyInfo();

					response2.getPropertyInfo(i, pinfo);
					Log.i("Info","response element count :: "+response2.getPropertyCount());
					Log.i("Info","response Property name :: "+pinfo.getName());

					SoapObject childSoap = (SoapObject) response2.getProperty(i);

					pinfo = new PropertyInfo();

					response2.getPropertyInfo(i, pinfo);
					// Mapping records sit under "contactSyncRes", a different key from the contact
					// sync's, so each handler reads only its own service's list.
					map = synDao.getSoapNodes(childSoap);

					if(map.containsKey("contactSyncRes")){

						containList = (List<SoapObject>) map.get("contactSyncRes");

						handleContactMappings(containList);
					}

					if(childSoap.hasProperty("x_RESULT")){

						// The resume point is re-read from TBL_CONTACTS_MAPPING after this batch's
						// inserts, so the next request continues after the newest CREATED_ON now
						// stored; a child without x_RESULT ends the chain silently.
						if(childSoap.getProperty("x_RESULT").toString().equalsIgnoreCase("More Records Existing")){
							String maxCreatedOn = "";	
							String getMaxCreatedOnQuery = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON FROM TBL_CONTACTS_MAPPING WHERE COMPANY_ID = " + mPrefs.getStringValue("company_id", "");
							cursor = dbManager.getCursor(getMaxCreatedOnQuery);
							if(cursor.moveToFirst()){
								maxCreatedOn = cursor.getString(cursor.getColumnIndex("CREATED_ON"));
							}
							if(cursor != null) cursor.close();
							if(dbManager != null) dbManager.close();
							callWebService(maxCreatedOn);
						} else { 
							Log.i("info1", "Before calling image data at admin panel"); 
							// Selects the company's users of type 100002 with their image
							// timestamps, with IFNULL reporting a missing IMG_NAME as '0'; the
							// empty-response branch below builds an equivalent query.
							String getImageQuery = "select USER_ID, DB_ID, IMG_UPDATION_TIME, SERVER_IMG_UPDATION_TIME," + " IFNULL(IMG_NAME,'0')  AS IMG_NAME from TBL_USERS where COMPANY_ID = " + mPrefs.getStringValue("company_id", "") + " AND USER_TYPE_ID = 100002";
							SyncImageUploading syncImage = new SyncImageUploading(context);
							syncImage.syncImageData(getImageQuery);
						} 
					} 
				} 
			} else {
				Log.i("info1", "Before calling image data at admin panel");
				String getImageQuery = "select USER_ID, DB_ID, IMG_UPDATION_TIME, SERVER_IMG_UPDATION_TIME," + " IFNULL(IMG_NAME,'0')  AS IMG_NAME from TBL_USERS where COMPANY_ID = " + mPrefs.getStringValue("company_id", "") + " AND USER_TYPE_ID  = 100002";
				SyncImageUploading syncImage = new SyncImageUploading(context);
				syncImage.syncImageData(getImageQuery);
			}
		} catch (Exception e) {
			Log.i("Info","Exception in handleAddDataSync : "+e.getMessage());

			if(DashboardActivity.progress_dialog != null)
				DashboardActivity.progress_dialog.dismiss();

			e.printStackTrace();
		}
		finally{
			if(cursor != null) cursor.close();
			if(dbManager != null) dbManager.close();
		}

	}

	// Inserts contact mappings not yet stored locally into TBL_CONTACTS_MAPPING
	private void handleContactMappings(List<SoapObject>containList) {

		// Inserts each record whose x_CONTACT_MAPPING_ID is not yet a DB_ID in
		// TBL_CONTACTS_MAPPING; existing mappings stay unchanged and records without that id are
		// skipped.
		Cursor cursor = null;
		DataBaseHelper dbManager = new DataBaseHelper(context);

		try{

			for(int i=0; i<containList.size();i++){

				if(containList.get(i).hasProperty("x_CONTACT_MAPPING_ID")){
					String contactMappingDbId = containList.get(i).getProperty("x_CONTACT_MAPPING_ID").toString();
					String sql = "select CONTACT_MAPPING_ID from TBL_CONTACTS_MAPPING where DB_ID = "+DatabaseUtils.sqlEscapeString(contactMappingDbId);
					// One cursor variable serves every lookup, so each earlier cursor is closed
					// before it is replaced.
					if(cursor != null) cursor.close();

					cursor = dbManager.getCursor(sql);
					if(!cursor.moveToFirst()){
						ContentValues content = new ContentValues();
						content.put("DB_ID", contactMappingDbId);
						// The server contact DB_ID is replaced by the local CONTACT_ID from
						// TBL_CONTACTS, which is filled by the contact sync that runs first; when
						// no contact matches, the server id is stored as is.
						if(containList.get(i).hasProperty("x_CONTACT_ID")){
							String contactId  = containList.get(i).getProperty("x_CONTACT_ID").toString();
							sql = "select CONTACT_ID from TBL_CONTACTS where DB_ID = "+DatabaseUtils.sqlEscapeString(contactId);
							if(cursor != null) cursor.close();
							cursor = dbManager.getCursor(sql);
							if(cursor.moveToFirst()){
								contactId = cursor.getString(cursor.getColumnIndex("CONTACT_ID"));
							}
							content.put("CONTACT_ID",contactId);
						}
						// CREATED_BY and, further down, UPDATED_BY are translated through
						// TBL_USERS, keeping the server id when no user matches.
						if(containList.get(i).hasProperty("x_CREATED_BY")){
							String createdBy = containList.get(i).getProperty("x_CREATED_BY").toString();
							sql = "SELECT USER_ID FROM TBL_USERS  where DB_ID = "+DatabaseUtils.sqlEscapeString(createdBy);
							if(cursor != null) cursor.close();

							cursor = dbManager.getCursor(sql);
							if(cursor.moveToFirst()){
								createdBy = cursor.getString(cursor.getColumnIndex("USER_ID"));
							}

							content.put("CREATED_BY",createdBy);

						}
						if(containList.get(i).hasProperty("x_CREATED_ON")){
							String createdOn = containList.get(i).getProperty("x_CREATED_ON").toString();

							content.put("CREATED_ON",createdOn);
						}
						if(containList.get(i).hasProperty("x_END_DATE")){
							String endDate = containList.get(i).getProperty("x_END_DATE").toString();
							// ksoap2 renders an empty element as the text anyType{}, stored here
							// as an empty END_DATE.
							if(endDate.equalsIgnoreCase("anyType{}")){
								endDate = "";
							}
							content.put("END_DATE",endDate);

						}
						if(containList.get(i).hasProperty("x_LAST_UPDATED_ON")){
							String lastUpdateOn = containList.get(i).getProperty("x_LAST_UPDATED_ON").toString();

							content.put("LAST_UPDATED_ON",lastUpdateOn);

						}
						// SOURCE_CODE is copied without any lookup, while SOURCE_ID below is
						// always treated as a student id.
						if(containList.get(i).hasProperty("x_SOURCE_CODE")){
							String sourceCode = containList.get(i).getProperty("x_SOURCE_CODE").toString();

							content.put("SOURCE_CODE",sourceCode);

						}

						// The server id is replaced by the local STUDENT_ID from TBL_STUDENTS, or
						// kept when no student matches.
						if(containList.get(i).hasProperty("x_SOURCE_ID")){
							String sourceId = containList.get(i).getProperty("x_SOURCE_ID").toString();
							sql = "select STUDENT_ID from TBL_STUDENTS where DB_ID = "+DatabaseUtils.sqlEscapeString(sourceId);
							if(cursor != null) cursor.close();
							cursor = dbManager.getCursor(sql);
							if(cursor.moveToFirst()){
								sourceId = cursor.getString(cursor.getColumnIndex("STUDENT_ID"));
							}
							content.put("SOURCE_ID",sourceId);
						}
						if(containList.get(i).hasProperty("x_START_DATE")){
							String startDate = containList.get(i).getProperty("x_START_DATE").toString();

							content.put("START_DATE",startDate);

						}

						if(containList.get(i).hasProperty("x_STATUS")){
							String status = containList.get(i).getProperty("x_STATUS").toString();

							content.put("STATUS",status);

						}

						if(containList.get(i).hasProperty("x_UPDATED_BY")){
							String updatedBy = containList.get(i).getProperty("x_UPDATED_BY").toString();

							sql = "SELECT USER_ID FROM TBL_USERS  where DB_ID = "+DatabaseUtils.sqlEscapeString(updatedBy);
							if(cursor != null) cursor.close();

							cursor = dbManager.getCursor(sql);

							if(cursor.moveToFirst()){
								updatedBy = cursor.getString(cursor.getColumnIndex("USER_ID"));
							}

							content.put("UPDATED_BY",updatedBy);

						}

						// Tags each row with the company_id preference, the value the resume
						// queries filter on.
						content.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));

						long id = dbManager.insert("TBL_CONTACTS_MAPPING", content);

						Log.i("info","id at insert of tbl TBL_CONTACTS_MAPPING "+id);

					}

				}
			}
		}
		catch(Exception e){
			// The exception is logged and swallowed, so handleContactMappingData still goes on to
			// the x_RESULT check, keeping whatever rows were inserted before the failure.
			Log.i("Info","Exception in handleAddDataSync : "+e.getMessage());
			e.printStackTrace();
		}
		finally{

			if(cursor != null) cursor.close();
			if(dbManager != null) dbManager.close();
		}

	}

}
