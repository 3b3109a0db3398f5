/*
 * Pulls dispatch data from a SOAP web service into local SQLite tables through two
 * request/response pairs. syncDispatchData reads the newest stored CREATED_ON for the company and
 * sends it through callWebService, naming handleSynDisptaches as the response handler. That
 * handler stores each payload through handleDispatchData and, while the service answers "More
 * Records Existing", requests again from the new maximum; otherwise it starts
 * SyncStudentOperation. SyncDriverDipatches sends driver, vehicle, company and time-interval
 * values, and its handler stores users, addresses, vehicles, dispatches and stops. The shared
 * dbManager field is opened and closed inside each method, and the flag field carries a choice
 * from the request to its response handler.
 */
package com.fenterex.backGroundServices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenterex.admin.DashboardActivity;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SyncTableDispatches {

	/**
	 * Application object that supplies login identifiers, company, user and time zone ids; it is
	 * re-read from the context at the start of each sync.
	 */
	ApplicationClass app=null;
	CommonDao cmd=new CommonDao();
	private DataBaseHelper dbManager;
	/**
	 * Replaced with a fresh CommonSyncOperation inside the handlers, so it holds no state between
	 * responses.
	 */
	private CommonSyncOperation synDao = null;
	private AppPreferences mPrefs;
	/**
	 * Set by SyncDriverDipatches and read in handleSynDriverDisptaches: true only hides the
	 * progress dialog, false goes on to getDataAccordingToIndustryType.
	 */
	private boolean flag=true;
	Context c;


	/**
	 * ctx must be a Context; the cast throws ClassCastException otherwise.
	 */
	public SyncTableDispatches(Object ctx) {
		c = (Context) ctx;

		app = (ApplicationClass) c.getApplicationContext();
		mPrefs= AppPreferences.getAppPreferences(c);
	} 

	/**
	 * Starts the paged dispatch download, sending a CREATED_ON cursor only when the stored data
	 * can be reused for the current login.
	 */
	public void syncDispatchData() {
		Cursor cursor = null;
		try {

			app = (ApplicationClass) c.getApplicationContext();
			// Without a company id or a network connection, no request is made and the dashboard
			// progress dialog is dismissed instead.
			if (!mPrefs.getStringValue("company_id", "").equalsIgnoreCase("") && CommonFunction.isNetworkAvailable(c)) {

				dbManager = new DataBaseHelper(c);
				String lastRecordCreatedOn="";
				String previousIdentifier = app.getPreviousLoginIdentifier();
				String currentIdentifire = app.getCurrentLoginIdentifier();
				String count= mPrefs.getStringValue("count", "");
				// Because && binds tighter than ||, this reads as (same identifier and count "2")
				// or (DRIVER then ADMIN); in every other case lastRecordCreatedOn stays "" and the
				// full set is requested.
				if(previousIdentifier.equalsIgnoreCase(currentIdentifire) && count.equalsIgnoreCase("2")||
						previousIdentifier.equalsIgnoreCase("DRIVER") && currentIdentifire.equalsIgnoreCase("ADMIN"))
				{
					// IFNULL turns an empty table into a single row holding '', so moveToFirst
					// still succeeds and the value sent is the empty string.
					String sql="SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON FROM TBL_DISPATCHES WHERE COMPANY_ID = "+mPrefs.getStringValue("company_id", "");
					Log.i("info","sql at syncDispatchData "+sql);
					cursor = dbManager.getCursor(sql);

					if(cursor.moveToFirst()){
						lastRecordCreatedOn=cursor.getString(cursor.getColumnIndex("CREATED_ON"));
						Log.i("info ","lastRecordCreatedOn "+lastRecordCreatedOn);
					}
				}
				callWebService(lastRecordCreatedOn);
			}else{
				if(DashboardActivity.progress_dialog!=null){
					DashboardActivity.progress_dialog.dismiss();
				}
			}
		} catch (Exception e) {
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}

			e.printStackTrace();
		} finally {

			// Setting dbManager to null lets later methods in this object test it without closing
			// this helper a second time.
			if (cursor != null) {
				cursor.close();
			}
			if (dbManager != null) {
				dbManager.close();
				dbManager = null;
			}
		}

	}

	/**
	 * Saves the flag for the response handler, gathers the time interval and vehicle DB id, and
	 * sends the driver dispatch request.
	 */
	@SuppressLint("SimpleDateFormat")
	public void SyncDriverDipatches(boolean flag)
	{
		Cursor cursor= null;
		try
		{
			this.flag= flag;

			app= (ApplicationClass) c.getApplicationContext();
			
			if (!mPrefs.getStringValue("company_id", "").equals("") && CommonFunction.isNetworkAvailable(c))
			{

				String fromTZ= app.getTimeZone();

				// Pattern uses a 12-hour clock with an AM/PM marker and formats in the device's
				// default time zone.
				SimpleDateFormat f= new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");

				Date d= new Date();

				String dateTime=f.format(d);

				String timeInterval="";
				String vehicleDbId="";
				// Both tables are joined without a join condition and filtered separately; if
				// either the time zone or the vehicle id has no match, no row comes back, and both
				// values are sent as "".
				String sql= "select TZ.TIME_INTERVAL as TIME_INTERVAL, TV.DB_ID as DB_ID from TIME_ZONES TZ, TBL_VEHICLES TV where TZ.TIME_ZONE_ID ='"+fromTZ+"' AND TV.VEHICLE_ID = '"+mPrefs.getStringValue("vehicle_id", "")+"'";
				Log.i("info", "sql at driver dispatches "+ sql);
				dbManager = new DataBaseHelper(c);
				cursor= dbManager.getCursor(sql);

				if(cursor.moveToFirst())
				{
					timeInterval= cursor.getString(cursor.getColumnIndex("TIME_INTERVAL"));
					vehicleDbId= cursor.getString(cursor.getColumnIndex("DB_ID"));
				}
				if(cursor!=null)
				{
					cursor.close();
				}
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("driverId",app.getUserDbId());
				map.put("CurrentDataTime",dateTime);
				map.put("CompanyId",app.getCompanyDbId());
				map.put("TimeInterVal", timeInterval);
				map.put("vehicleId", vehicleDbId);

				WebServiceHandler.getServiceInstance(SyncTableDispatches.this,c).initWebService("syncDriverDipatches", "handleSynDriverDisptaches", map); 

				Log.i("info", "After calling web services for SyncDriverDipatches");
			}


		}catch(Exception e)
		{
			Log.i("exp", "at SyncTableDispatches");
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}finally
		{ 
			if(cursor!=null)
			{
				cursor.close();
			}
			 
			if(dbManager!=null)
			{
				dbManager.close();
				dbManager = null;
			}


		}
	}

	/**
	 * Each top-level property is a SoapObject that getSoapNodes turns into a map keyed by element
	 * name. Lists under known keys are stored in a fixed order: users, addresses, vehicles,
	 * dispatches, then stops. Here dispatches come under x_DISPATCH_BEAN.
	 */
	public void handleSynDriverDisptaches(SoapObject response) {
		synDao = new CommonSyncOperation(c);
		try {
			Log.i("Info", "handleAddDataSync Call");
			Log.i("Info", "Property Count :: " + response.getPropertyCount());
			if(response.getPropertyCount() != 0){
				for (int i = 0; i < response.getPropertyCount(); i++) {
					// Create a Property Info object
					PropertyInfo pi = new PropertyInfo();
					response.getPropertyInfo(i, pi);
					Log.i("Info", "Property Name :: " + pi.getName());

					// A property that is not a SoapObject makes this cast throw; the catch below
					// then hides the dialog and skips the remaining properties.
					SoapObject childSoap = (SoapObject) response.getProperty(i);
					Map<String, Object> dataMap = synDao.getSoapNodes(childSoap);

					Log.i("info","dataMap "+dataMap);


					if(dataMap.containsKey("x_USER_BEAN")){
						List<SoapObject> containList = (List<SoapObject>) dataMap.get("x_USER_BEAN");
						synDao  = new CommonSyncOperation(c);
						synDao.syncUsers(containList);
					}

					if(dataMap.containsKey("x_ADDRESS_DATA")){
						List<SoapObject> containList = (List<SoapObject>) dataMap.get("x_ADDRESS_DATA");
						SyncTableAddresses aSync = new SyncTableAddresses(c);
						for(int k=0;k<containList.size();k++){
							aSync.handleAddressData(containList.get(k));
						}
					}

					if(dataMap.containsKey("x_VEHICLE_BEAN")){
						List<SoapObject> containList = (List<SoapObject>) dataMap.get("x_VEHICLE_BEAN");
						synDao  = new CommonSyncOperation(c);
						synDao.syncVehicles(containList);
					}

					if(dataMap.containsKey("x_DISPATCH_BEAN")){
						List<SoapObject> containList = (List<SoapObject>) dataMap.get("x_DISPATCH_BEAN");
						synDao.syncDispatches(containList);
					}

					if(dataMap.containsKey("x_DISPATCH_STOPPAGE_DATA")){
						List<SoapObject> containList = (List<SoapObject>) dataMap.get("x_DISPATCH_STOPPAGE_DATA");
						synDao.syncDispatchStops(containList);
					}


				}
				// Runs once, after every property has been stored, using the flag saved by
				// SyncDriverDipatches.
				if(flag){
					CommonProgressDialog.hideProgDialog();
				}else{
					getDataAccordingToIndustryType();
				}
				
			}else{
				CommonProgressDialog.hideProgDialog();
			}
			
			
		} 
		catch (Exception e) {
			Log.i("exp", "at SyncTableDispatches");
			e.printStackTrace();
			CommonProgressDialog.hideProgDialog();
		}finally{
			// The helper is closed but not set to null, so a later finally in this object may
			// close it again.
			if (dbManager != null) {
				dbManager.close();
			}
		}

	}


	/**
	 * Each top-level child holds either nested SoapObjects (dispatch payloads) or a plain value,
	 * the service's result message. "More Records Existing" re-reads the maximum CREATED_ON, which
	 * now includes the rows just stored, and requests the next page. This repeats until another
	 * message arrives, which starts the student dispatch sync.
	 */
	public void handleSynDisptaches(SoapObject response) {

		Cursor cursor = null;
		try {
			Log.i("Info", "handleAddDataSync Call");

			if(response.getPropertyCount() != 0){
				Log.i("info1", "getPropertyCount() at  sync table Dispatches "+response.getPropertyCount());

				for (int i = 0; i < response.getPropertyCount(); i++) {
					// Create a Property Info object
					PropertyInfo pi = new PropertyInfo();
					response.getPropertyInfo(i, pi);
					Log.i("Info", "response element count :: "+response.getPropertyCount());
					Log.i("Info", "response Property name :: "+pi.getName());

					SoapObject childSoap = (SoapObject) response.getProperty(i);
					PropertyInfo pi1 = new PropertyInfo();
					response.getPropertyInfo(i, pi1);


					// 	Loop through the child SOAP object..
					for (int j = 0; j < childSoap.getPropertyCount(); j++) {

						Log.i("Info", "childsoap element count :: "+childSoap.getPropertyCount());

						Object obj = (Object) childSoap.getProperty(j);

						PropertyInfo pi2 = new PropertyInfo();

						childSoap.getPropertyInfo(j, pi2);

						Log.i("Info", "Property name :: "+pi2.getName());

						if(obj instanceof SoapObject){

							SoapObject soap = (SoapObject) obj;

							handleDispatchData(soap);

						}else{		// plain result message from the service

							String x_RESULT = obj.toString();

							Log.i("Info", "x_RESULT :: "+x_RESULT);


							// Example: if the first page stored rows up to timestamp T, the MAX
							// query now returns T and the next request carries lastRecordCreatedOn
							// = T.
							if(x_RESULT.equalsIgnoreCase("More Records Existing")){


								String lastRecordCreatedOn="";
								String sql="SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON FROM TBL_DISPATCHES WHERE COMPANY_ID = "+mPrefs.getStringValue("company_id", "");
								Log.i("info","sql at syncDispatchData "+sql);
								dbManager = new DataBaseHelper(c);
								cursor = dbManager.getCursor(sql);

								if(cursor.moveToFirst()){
									lastRecordCreatedOn=cursor.getString(cursor.getColumnIndex("CREATED_ON"));
									Log.i("info ","lastRecordCreatedOn "+lastRecordCreatedOn);
								}

								// Closed here as well as in finally, because callWebService below
								// may lead to further queries through this same object.
								if (cursor != null) {
									cursor.close();
								}

								if (dbManager != null) {
									dbManager.close();
								}

								callWebService(lastRecordCreatedOn);

							}else {
								Log.i("info1", "Before calling SyncStudentOperation");
								SyncStudentOperation studentSyncOp=new SyncStudentOperation(c);
								studentSyncOp.syncStudentsDispatches();
							}
						}
					}
				}
			}else {
				Log.i("info1", "Before calling SyncStudentOperation");
				SyncStudentOperation studentSyncOp=new SyncStudentOperation(c);
				studentSyncOp.syncStudentsDispatches();
			}
		} 
		catch (Exception e) {
			Log.i("exp", "at SyncTableDispatches");
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();	
		}finally{

			if (cursor != null) {
				cursor.close();
			}

			if (dbManager != null) {

				dbManager.close();
			}
		}
	}

	/**
	 * Stores one dispatch payload and returns the value given by syncDispatches for x_TRIP_BEAN,
	 * or "" when that key is absent or anything throws. Exceptions are caught here, so one failing
	 * payload does not stop the loop in handleSynDisptaches.
	 */
	public String handleDispatchData(SoapObject response){
		String lastCreatedOn ="";
		try {
			synDao = new CommonSyncOperation(c);

			Log.i("Info", "Element count :: "+response.getPropertyCount());
			Map<String, Object> dataMap = synDao.getSoapNodes(response);


			if(dataMap.containsKey("x_USER_BEAN")){ 
				List<SoapObject> containList = (List<SoapObject>) dataMap.get("x_USER_BEAN");
				synDao  = new CommonSyncOperation(c);
				synDao.syncUsers(containList);
			}

			if(dataMap.containsKey("x_ADDRESS_DATA")){
				List<SoapObject> containList = (List<SoapObject>) dataMap.get("x_ADDRESS_DATA");
				SyncTableAddresses aSync = new SyncTableAddresses(c);
				for(int i=0;i<containList.size();i++){
					aSync.handleAddressData(containList.get(i));
				}
			}

			if(dataMap.containsKey("x_VEHICLE_BEAN")){
				List<SoapObject> containList = (List<SoapObject>) dataMap.get("x_VEHICLE_BEAN");
				synDao  = new CommonSyncOperation(c);
				synDao.syncVehicles(containList);
			}

			// In this response, dispatch rows come under x_TRIP_BEAN, not the x_DISPATCH_BEAN key
			// read by the driver handler.
			if(dataMap.containsKey("x_TRIP_BEAN")){
				List<SoapObject> containList = (List<SoapObject>) dataMap.get("x_TRIP_BEAN");
				lastCreatedOn= synDao.syncDispatches(containList);
			}

			if(dataMap.containsKey("x_DISPATCH_STOPPAGE_DATA")){
				List<SoapObject> containList = (List<SoapObject>) dataMap.get("x_DISPATCH_STOPPAGE_DATA");
				synDao.syncDispatchStops(containList);
			}



		} catch (Exception e) {
			Log.i("exp", "at SyncTableDispatches");
			e.printStackTrace();
		}
		return lastCreatedOn;
	}

	/**
	 * Sends companyId every time; lastRecordCreatedOn is added only when non-empty, so "" means no
	 * CREATED_ON parameter at all.
	 */
	private void callWebService(String createdOn) {

		try{
			Map<String, String> map = new HashMap<String, String>();
			map.put("companyId",app.getCompanyDbId());
			if(!createdOn.equalsIgnoreCase(""))
			{
				map.put("lastRecordCreatedOn",createdOn);
			}
			
			// tbl_Dispatches
			WebServiceHandler.getServiceInstance(SyncTableDispatches.this,c).initWebService("syncTBL_DISPATCHES", "handleSynDisptaches", map); 

		}catch(Exception e){
			Log.i("exp", "at SyncTableDispatches");
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up the company's industry type name and records it in preferences before loading panel
	 * data. A case-insensitive "SCHOOL" loads student data; any other name, or no row, stores ""
	 * and loads order data.
	 */
	private void getDataAccordingToIndustryType() {
		Cursor cursor= null;
		String industryTypeName="";
		try
		{
			// The WHERE on TC discards the rows the LEFT JOIN would keep unmatched, so only types
			// linked to this company are returned.
			String sql="Select  TT.TYPE_NAME "+ " FROM TBL_TYPES TT LEFT JOIN TBL_COMPANIES TC ON TT.TYPE_ID = TC.INDUSTRY_TYPE_ID WHERE TC.COMPANY_ID = '"+mPrefs.getStringValue("company_id", "")+"'";
			Log.i("info", "sql at Industry type Name "+ sql);
			dbManager= new DataBaseHelper(c);
			cursor= dbManager.getCursor(sql);

			if(cursor.moveToFirst())
			{
				// A NULL TYPE_NAME comes back as null, so the equalsIgnoreCase below throws; the
				// catch then runs, and neither sync starts.
				industryTypeName= cursor.getString(cursor.getColumnIndex("TYPE_NAME"));
			}

			if(industryTypeName.equalsIgnoreCase("SCHOOL"))
			{
				mPrefs.putStringValue("industry_type", "SCHOOL");
				new StudentInfoOnDriverPanel(c).syncStudentDataOnDriverPanel();

			}else
			{
				mPrefs.putStringValue("industry_type", "");
				new OrderDetailsOnDriverPanel(c).syncOrderDataOnDriverPanel();

			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			if(cursor!=null)
			{
				cursor.close();
			}
			if(dbManager!=null)
			{
				dbManager.close();
			}
		}
	}

}
