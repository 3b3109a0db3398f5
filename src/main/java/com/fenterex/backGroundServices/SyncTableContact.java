/*
 * Pulls contact rows from the sync_TBL_CONTACTS web service into the local TBL_CONTACTS table in
 * batches, then starts the contact mapping sync. syncStudentContact picks an optional resume point
 * and passes it to callWebService, whose response comes back to handleContactData.
 * handleContactData hands each batch to handleStudentContact for insertion. It then either asks
 * for the next batch from the new local maximum or, once the server stops reporting more records,
 * hands over to SyncTableContactMapping. Failures in the request and response steps dismiss the
 * dashboard's shared progress dialog and end the chain.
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
 * Syncs TBL_CONTACTS in batches, then hands over to the contact mapping sync.
 */
public class SyncTableContact {

	Context context;
	ApplicationClass app=null;
	AppPreferences mPrefs;
	
	public SyncTableContact(Context context){
		this.context = context;
		this.app=(ApplicationClass) context.getApplicationContext();
		mPrefs = AppPreferences.getAppPreferences(context);
	}
	
	// Starts the contact sync, resuming from the latest stored CREATED_ON when applicable
	public void syncStudentContact(){
		DataBaseHelper dbManager = null;
		Cursor cursor  = null;
		try {
			dbManager = new DataBaseHelper(context);

			String previousUserIdentifier = app.getPreviousLoginIdentifier();
			String currentUserIdentifier = app.getCurrentLoginIdentifier();
			String syncOn = mPrefs.getStringValue("count", "");
			String maxCreatedOn  = "";

			// Resumes only when the same login identifier signs in again with the "count"
			// preference at "2", or when a DRIVER login is followed by ADMIN; in every other case
			// maxCreatedOn stays empty and all of the company's contacts are requested.
			if((previousUserIdentifier.equalsIgnoreCase(currentUserIdentifier) && syncOn.equalsIgnoreCase("2")) || (previousUserIdentifier.equalsIgnoreCase("DRIVER") && currentUserIdentifier.equalsIgnoreCase("ADMIN"))) {

				// Fetching MAX(CREATED_ON) from TBL_CONTACTS
				String getMaxCreatedOnQuery = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON FROM TBL_CONTACTS WHERE COMPANY_ID = " + mPrefs.getStringValue("company_id", "");

				// IFNULL turns the NULL that MAX gives on an empty table into '', so an empty
				// table behaves like a fresh sync.
				cursor = dbManager.getCursor(getMaxCreatedOnQuery);

				if(cursor.moveToFirst()){
					maxCreatedOn = cursor.getString(cursor.getColumnIndex("CREATED_ON"));
				}
				if(cursor != null) cursor.close();
				if(dbManager != null) dbManager.close();

			}

			// Calling web service to sync contact details
			callWebService(maxCreatedOn);

		} catch (Exception e) {
			// A failure before the request is sent, such as a null login identifier, lands here,
			// so no request goes out and the mapping sync is never started.
			if(DashboardActivity.progress_dialog != null)
				DashboardActivity.progress_dialog.dismiss();

			e.printStackTrace();
		}
		finally{
			if(cursor != null) cursor.close();
			if(dbManager != null) dbManager.close();
		}
	}


	// Calling webservice for contact Sync 
	private void callWebService(String maxCreatedOn) {
		try{
			// lastRecordCreatedOn is added only when a resume point exists, so an empty value asks
			// the server for everything.
			Map<String,String> map = new HashMap<String,String>();
			String serviceName = "sync_TBL_CONTACTS";
			map.put("companyId", app.getCompanyDbId());
			if(!maxCreatedOn.equalsIgnoreCase(""))
				map.put("lastRecordCreatedOn", maxCreatedOn);
			// Passes this object together with the name handleContactData, the method below that
			// receives the response.
			WebServiceHandler.getServiceInstance(this,context).initWebService(serviceName,"handleContactData",map);
		}catch(Exception e){	
			if(DashboardActivity.progress_dialog != null)
				DashboardActivity.progress_dialog.dismiss();

			e.printStackTrace();
		}	
	}

	// Handles the sync_TBL_CONTACTS response
	public void handleContactData(SoapObject response2) {

		DataBaseHelper dbManager = new DataBaseHelper(context);
		Cursor cursor = null;
		Map<String, Object> map;
		List<SoapObject> containList;
		PropertyInfo pinfo  = null;

		try {
			Log.i("Info","handleAddDataSync Call");
			CommonSyncOperation synDao = new CommonSyncOperation(context);
			// A response with no properties counts as nothing to sync and goes straight to the
			// mapping sync.
			if(response2.getPropertyCount() !=0 ){
				Log.i("info1","getPropertyCount() at  sync sync_TBL_CONTACTS "+response2.getPropertyCount());	 

				for( int i = 0; i <	response2.getPropertyCount(); i++ ) { 
					pinfo = new PropertyInfo(); 
					response2.getPropertyInfo(i, pinfo);     
					Log.i("Info","response element count :: "+response2.getPropertyCount());
					Log.i("Info","response Property name :: "+pinfo.getName());
					// A child that is not a SoapObject throws ClassCastException, which the catch
					// below turns into a dismissed dialog and an ended chain.
					SoapObject childSoap = (SoapObject) response2.getProperty(i);
					pinfo = new PropertyInfo();
					response2.getPropertyInfo(i, pinfo);

					// In the map from getSoapNodes, "contaSyncResBean" holds this batch's contact
					// records; the value handleStudentContact returns is not used here.
					map = synDao.getSoapNodes(childSoap);

					if(map.containsKey("contaSyncResBean")){

						containList = (List<SoapObject>) map.get("contaSyncResBean");
						handleStudentContact(containList);

					}

					// Requests the next batch while the server reports more records
					if(childSoap.hasProperty("x_RESULT")){
						SyncTableContactMapping obj;

						// The resume point is read back from TBL_CONTACTS after the batch was
						// inserted, so the next request starts after the newest CREATED_ON now
						// stored; a child without x_RESULT starts neither another batch nor the
						// mapping sync.
						if(childSoap.getProperty("x_RESULT").toString().equalsIgnoreCase("More Records Existing")){
							String maxCreatedOn = "";	
							String getMaxCreatedOnQuery = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON FROM TBL_CONTACTS WHERE COMPANY_ID = " + mPrefs.getStringValue("company_id", "");
							cursor = dbManager.getCursor(getMaxCreatedOnQuery);
							if(cursor.moveToFirst()){
								maxCreatedOn = cursor.getString(cursor.getColumnIndex("CREATED_ON"));
							}
							if(cursor != null) cursor.close();
							if(dbManager != null) dbManager.close();
							callWebService(maxCreatedOn);
						} else { 
							Log.i("info1", "Before calling SyncTableContactMapping"); 
							// Any other x_RESULT value ends the contact batches and starts the
							// mapping sync, which applies its own resume rule.
							obj = new SyncTableContactMapping(context); 
							obj.syncStudentContactMapping(); 
						} 
					}
				}  
			}else{
				Log.i("info1", "Before calling SyncTableContactMapping");
				SyncTableContactMapping obj = new SyncTableContactMapping(context);
				obj.syncStudentContactMapping();
			}
		} catch (Exception e) {
			Log.i("Info","Exception in handleAddDataSync : "+e.getMessage());

			if(DashboardActivity.progress_dialog != null)
				DashboardActivity.progress_dialog.dismiss();

			e.printStackTrace();
		}
		finally{
			if (cursor != null) cursor.close();
			if(dbManager != null) dbManager.close();
		}
	}



	// Inserts contacts not yet stored locally into TBL_CONTACTS and returns the last CREATED_ON seen
	private String handleStudentContact(List<SoapObject>containList) {

		// Returns the CREATED_ON of the last record inserted in list order, not necessarily the
		// largest: new records arriving as A, C, B return B. Returns "" when nothing was inserted,
		// and on an exception returns the value reached so far.
		String maxCreatedOn = "";
		String sql = "";
		Cursor cursor = null;
		DataBaseHelper dbManager = new DataBaseHelper(context);

		try{

			for(int i=0; i<containList.size();i++){

				// Records without x_CONTACT_ID are skipped, and a DB_ID already in TBL_CONTACTS is
				// left as it is, so this method never updates an existing contact.
				if(containList.get(i).hasProperty("x_CONTACT_ID")){
					String conatctDbId = containList.get(i).getProperty("x_CONTACT_ID").toString();

					// One cursor variable serves every lookup, so the previous cursor is closed
					// before each reuse.
					if(cursor != null) cursor.close();
					sql = "select CONTACT_ID from TBL_CONTACTS where DB_ID = "+DatabaseUtils.sqlEscapeString(conatctDbId);
					cursor = dbManager.getCursor(sql);
					if(!cursor.moveToFirst()){

						ContentValues content = new ContentValues();

						content.put("DB_ID", conatctDbId);

						if(containList.get(i).hasProperty("x_CONTACT_TYPE_ID")){
							String contactTypeId  = containList.get(i).getProperty("x_CONTACT_TYPE_ID").toString();

							content.put("CONTACT_TYPE_ID",contactTypeId);

						}
						// CREATED_BY arrives as a server user DB_ID and is stored as the matching
						// local USER_ID; when no user in TBL_USERS matches, the server id is
						// stored unchanged.
						if(containList.get(i).hasProperty("x_CREATED_BY")){
							String createdBy = containList.get(i).getProperty("x_CREATED_BY").toString();

							if(cursor != null) cursor.close();
							sql = "SELECT USER_ID FROM TBL_USERS  where DB_ID = "+DatabaseUtils.sqlEscapeString(createdBy);

							cursor = dbManager.getCursor(sql);

							if(cursor.moveToFirst()){
								createdBy = cursor.getString(cursor.getColumnIndex("USER_ID"));
							}

							content.put("CREATED_BY",createdBy);

						}
						if(containList.get(i).hasProperty("x_CREATED_ON")){
							maxCreatedOn = containList.get(i).getProperty("x_CREATED_ON").toString();

							content.put("CREATED_ON",maxCreatedOn);
						}
						if(containList.get(i).hasProperty("x_EMAIL")){
							String email = containList.get(i).getProperty("x_EMAIL").toString();

							content.put("EMAIL",email);

						}

						if(containList.get(i).hasProperty("x_END_DATE")){
							String endDate = containList.get(i).getProperty("x_END_DATE").toString();
							// ksoap2 renders an empty element as the text anyType{}, which is
							// stored as an empty END_DATE instead.
							if(endDate.equalsIgnoreCase("anyType{}")){
								endDate = "";
							}
							content.put("END_DATE",endDate);

						}
						if(containList.get(i).hasProperty("x_FIRST_NAME")){
							String firstName = containList.get(i).getProperty("x_FIRST_NAME").toString();

							content.put("FIRST_NAME",firstName);

						}
						if(containList.get(i).hasProperty("x_LAST_NAME")){
							String lastName = containList.get(i).getProperty("x_LAST_NAME").toString();

							content.put("LAST_NAME",lastName);

						}
						if(containList.get(i).hasProperty("x_LAST_UPDATED_ON")){
							String lastUpdateOn = containList.get(i).getProperty("x_LAST_UPDATED_ON").toString();

							content.put("LAST_UPDATED_ON",lastUpdateOn);

						}
						if(containList.get(i).hasProperty("x_MOBILE")){
							String mobile = containList.get(i).getProperty("x_MOBILE").toString();

							content.put("MOBILE",mobile);

						}
						if(containList.get(i).hasProperty("x_PHONE")){
							String phone = containList.get(i).getProperty("x_PHONE").toString();

							content.put("PHONE",phone);

						}
						if(containList.get(i).hasProperty("x_START_DATE")){
							String startDate = containList.get(i).getProperty("x_START_DATE").toString();

							content.put("START_DATE",startDate);

						}
						if(containList.get(i).hasProperty("x_STATUS")){
							String status = containList.get(i).getProperty("x_STATUS").toString();

							content.put("STATUS",status);

						}
						// Translated through TBL_USERS like CREATED_BY, with the same fallback to
						// the server id.
						if(containList.get(i).hasProperty("x_UPDATED_BY")){
							String updatedBy = containList.get(i).getProperty("x_UPDATED_BY").toString();

							if(cursor != null) cursor.close();
							sql = "SELECT USER_ID FROM TBL_USERS  where DB_ID = "+DatabaseUtils.sqlEscapeString(updatedBy);

							cursor = dbManager.getCursor(sql);

							if(cursor.moveToFirst()){
								updatedBy = cursor.getString(cursor.getColumnIndex("USER_ID"));
							}

							content.put("UPDATED_BY",updatedBy);

						}

						// Tags each row with the company_id preference, the value the resume
						// queries filter on.
						content.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));

						long id = dbManager.insert("TBL_CONTACTS", content);

						Log.i("info","id at insert of tbl contact "+id);
					}
				}
			}
			return maxCreatedOn;
		}
		catch(Exception e){
			// Rows inserted before the exception stay, as no transaction wraps this loop.
			e.printStackTrace();
		}
		finally{

			if(cursor != null) cursor.close();
			if(dbManager != null) dbManager.close();
		}
		return maxCreatedOn;
	}
	
}
