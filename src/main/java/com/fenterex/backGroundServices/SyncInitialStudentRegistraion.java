/*
 * Packages a locally stored student and its related rows that the server does not yet know into
 * one SOAP request, sends it, and writes the ids the server returns back into the local tables.
 * syncStudentData calls one helper per table. Each helper queries SQLite and appends a child
 * SoapObject to a shared studentBean, and two of them return ids that later helpers need. The
 * finished bean goes to WebServiceHandler, with handleStudentDataSync named as the method for the
 * reply. That method walks the reply's children and passes server/local id pairs to updateValues,
 * updateContactData and handleAddressData. Every helper reuses the dbManager field and the
 * company_id preference, so calls on one instance must not overlap.
 */
package com.fenterex.backGroundServices;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.GeoFenceWebServiceMethod;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * One instance handles one sync: it sends a request and also receives the reply through
 * handleStudentDataSync.
 */
public class SyncInitialStudentRegistraion {
	
	
	/**
	 * Kept for database helpers, preferences and geofence calls; syncStudentData casts it to
	 * Activity, so it must be an Activity there.
	 */
	Context context;
	
	private final String NAMESPACE=""; 

	/**
	 * Supplies the "company_id" string that most queries use to limit rows to the current company.
	 */
	AppPreferences mPrefs;
	
	/**
	 * Shared by every helper: each one assigns a fresh DataBaseHelper here and closes it before
	 * returning, so the field is only meaningful inside the method that last set it.
	 */
	DataBaseHelper dbManager;

	/**
	 * Rebuilt on each syncStudentData call; it only ever holds the single studentBean that is
	 * sent.
	 */
	List<SoapObject> studentList = null;
	/**
	 * Gives the user and company database ids written into the CREATED_BY, UPDATED_BY and company
	 * fields of the beans.
	 */
	ApplicationClass app;
	
	
	/**
	 * Reads the application object and preferences once; database helpers are created later, per
	 * query.
	 */
	public SyncInitialStudentRegistraion(Context context) {
		this.context=context;
		app = ((ApplicationClass)context.getApplicationContext());
		mPrefs = AppPreferences.getAppPreferences(this.context);	
		
	}
	
	/**
	 * studentId and parentId are local row ids pasted into SQL, and address_id selects the
	 * geofence data. Any exception in the build or send is printed and swallowed, so a failed call
	 * sends nothing and tells the caller nothing.
	 */
	public void syncStudentData(String studentId,String address_id, long parentId){
		
		try {
			studentList = new ArrayList<SoapObject>();
			String webMethod = "InitailStudentRegistration";
			// An empty default leaves every COMPANY_ID filter below with no value after the equals
			// sign.
			String company_Id=mPrefs.getStringValue("company_id", "");
			
			SoapObject studentBean = new SoapObject(NAMESPACE,"Initial_Student_Registration");
			
			// The helpers run in a fixed order, and that order is the order of the child beans in
			// studentBean.
			getHaveParentData(studentBean,parentId);
			// This must run before getContactBean, because it returns the comma-separated contact
			// ids that getContactBean queries.
			String contactList = getContactMappingData(studentBean,studentId);
			// This must run before getUserBean, because the parent's USER_ID it returns chooses
			// the user row to send.
			String patentUserId = getParentBean(studentBean,studentId);
			getTagMap(studentBean,studentId);
			getUserBean(studentBean,studentId,patentUserId);
			getAddressBean(studentBean,studentId);
			getContactBean(studentBean,studentId,contactList);
			getDataBean(studentBean,studentId);
			getDispatchBean(studentBean,studentId);
			
			GeoFenceWebServiceMethod geoFenceWebServices = new GeoFenceWebServiceMethod(context);
			// The cast needs the constructor's context to be an Activity; with any other Context
			// it throws, the catch below prints it, and no request is sent.
			geoFenceWebServices.getAddressGeofenceData(studentBean, company_Id+"", address_id+"", "STUDENT",(Activity)context);
			
			studentList.add(studentBean);

			if(studentList !=null){
				
				
				// The second argument is the name of this class's reply method,
				// handleStudentDataSync, and this object is passed along with it.
				WebServiceHandler service=WebServiceHandler.getServiceInstance(this, context);

				service.initWebService(webMethod,"handleStudentDataSync",studentList);
			}								
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Adds at most one studentDispaBean, taken from the first row for this student and company.
	 * The four LEFT JOINs replace local dispatch and stop ids with the server DB_IDs of those
	 * rows.
	 */
	private void getDispatchBean(SoapObject studentBean, String studentId) {
		
		dbManager = new DataBaseHelper(context);
		
		Cursor cursor = null;
		
		try {
			
			// Because the joins are LEFT JOINs, a dispatch row is still found when a referenced
			// dispatch or stop is missing locally; the matching DB_ID column then comes back null.
			String sql = "Select SD.STUDENT_DISPATCH_ID,SD.CREATED_ON, SD.END_DATE, SD.LAST_UPDATED_ON, SD.STUDENT_DISPATCH_ID,"
					+ " SD.START_DATE, SD.STATUS,D1.DB_ID as PICK_UP_DISPATCH_DB_ID,DS.DB_ID as PICK_UP_DISPATCH_STOP_DB_ID,D2.DB_ID as "
					+ "DROP_OFF_DISPATCH_DB_ID, DS2.DB_ID as DROP_OFF_DISPATCH_STOP_DB_ID  from TBL_STUDENT_DISPATCHES SD "
					+ "LEFT JOIN TBL_DISPATCHES D1 ON SD.PICK_UP_DISPATCH_ID=D1.DISPATCH_ID  "
					+ "LEFT JOIN TBL_DISPATCH_STOPS DS ON SD.PICK_UP_DISPATCH_STOP_ID=DS.DISPATCH_STOP_ID  "
					+ "LEFT JOIN TBL_DISPATCHES D2 ON SD.DROP_OFF_DISPATCH_ID=D2.DISPATCH_ID LEFT JOIN TBL_DISPATCH_STOPS "
					+ "DS2 ON SD.DROP_OFF_DISPATCH_STOP_ID=DS2.DISPATCH_STOP_ID where SD.STUDENT_ID = "+studentId
					+" AND SD.COMPANY_ID = "+mPrefs.getStringValue("company_id","");

			cursor = dbManager.getCursor(sql);

			// If no row matches, no bean is added and the request has no dispatch child.
			if (cursor.moveToFirst()) {

				SoapObject dispatchBean = new SoapObject(NAMESPACE, "studentDispaBean");
				dispatchBean.addProperty("x_CREATED_BY", app.getUserDbId());
				dispatchBean.addProperty("x_CREATED_ON", cursor.getString(cursor.getColumnIndex("CREATED_ON")));
				dispatchBean.addProperty("x_DISPATCH_ID", cursor.getString(cursor.getColumnIndex("PICK_UP_DISPATCH_DB_ID")));
				dispatchBean.addProperty("x_DISPATCH_STOP_ID", cursor.getString(cursor.getColumnIndex("PICK_UP_DISPATCH_STOP_DB_ID")));
				dispatchBean.addProperty("x_DROP_OFF_DISPATCH_ID", cursor.getString(cursor.getColumnIndex("DROP_OFF_DISPATCH_DB_ID")));
				dispatchBean.addProperty("x_DROP_OFF_DISPATCH_STOP_ID", cursor.getString(cursor.getColumnIndex("DROP_OFF_DISPATCH_STOP_DB_ID")));
				dispatchBean.addProperty("x_END_DATE", cursor.getString(cursor.getColumnIndex("END_DATE")));
				dispatchBean.addProperty("x_LAST_UPDATED_ON", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
				// The local row id goes out as x_LOCAL_STUDENT_DISPATCH_ID; handleStudentDataSync
				// pairs it with the returned x_STUDENT_DISPATCH_ID to set DB_ID.
				dispatchBean.addProperty("x_LOCAL_STUDENT_DISPATCH_ID", cursor.getString(cursor.getColumnIndex("STUDENT_DISPATCH_ID")));
				dispatchBean.addProperty("x_START_DATE", cursor.getString(cursor.getColumnIndex("START_DATE")));
				dispatchBean.addProperty("x_STATUS", cursor.getString(cursor.getColumnIndex("STATUS")));
				dispatchBean.addProperty("x_UPDATED_BY", app.getUserDbId());
				studentBean.addSoapObject(dispatchBean);
				
				
			}

			if(cursor!=null){
				cursor.close();
			}

			if(dbManager!=null){
				dbManager.close();
			}
		} catch (Exception e) {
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
	 * Sends the student's own row as studentDataBean. Only the first matching row is read, and
	 * this query has no DB_ID or company filter.
	 */
	private void getDataBean(SoapObject studentBean, String studentId) {
		Cursor cursor = null;
		try {
			
			dbManager = new DataBaseHelper(context);
			
			String sql = "select * from TBL_STUDENTS where STUDENT_ID = "+studentId;
			
			cursor = dbManager.getCursor(sql);
			
			if(cursor.moveToFirst()){
				
				SoapObject dataBean = new SoapObject(NAMESPACE, "studentDataBean");
				dataBean.addProperty("x_CREATED_BY", app.getUserDbId());
				dataBean.addProperty("x_CREATED_ON", cursor.getString(cursor.getColumnIndex("CREATED_ON")));
				dataBean.addProperty("x_DOB", cursor.getString(cursor.getColumnIndex("DOB")));
				dataBean.addProperty("x_END_DATE", cursor.getString(cursor.getColumnIndex("END_DATE")));
				dataBean.addProperty("x_FATHER_FIRST_NAME", cursor.getString(cursor.getColumnIndex("FATHER_FIRST_NAME")));
				dataBean.addProperty("x_FATHER_LAST_NAME", cursor.getString(cursor.getColumnIndex("FATHER_LAST_NAME")));
				dataBean.addProperty("x_FATHER_MIDDLE_NAME", cursor.getString(cursor.getColumnIndex("FATHER_MIDDLE_NAME")));
				dataBean.addProperty("x_GRADE", cursor.getString(cursor.getColumnIndex("GRADE")));
				dataBean.addProperty("x_LAST_UPDATED_ON", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
				dataBean.addProperty("x_LOCAL_STUDENT_ID", cursor.getString(cursor.getColumnIndex("STUDENT_ID")));
				dataBean.addProperty("x_MOTHER_FIRST_NAME", cursor.getString(cursor.getColumnIndex("MOTHER_FIRST_NAME")));
				dataBean.addProperty("x_MOTHER_LAST_NAME", cursor.getString(cursor.getColumnIndex("MOTHER_LAST_NAME")));
				dataBean.addProperty("x_MOTHER_MIDDLE_NAME", cursor.getString(cursor.getColumnIndex("MOTHER_MIDDLE_NAME")));
				dataBean.addProperty("x_NATIONALITY", cursor.getString(cursor.getColumnIndex("NATIONALITY")));
				// x_RESULT and x_STUDENT_ID go out as empty strings. The server id comes back in
				// the reply as x_STUDENT_ID, and the local id is sent as x_LOCAL_STUDENT_ID.
				dataBean.addProperty("x_RESULT", "");
				dataBean.addProperty("x_SEX", cursor.getString(cursor.getColumnIndex("SEX")));
				dataBean.addProperty("x_SPECIAL_NEED", cursor.getString(cursor.getColumnIndex("SPECIAL_NEED")));
				dataBean.addProperty("x_START_DATE", cursor.getString(cursor.getColumnIndex("START_DATE")));
				dataBean.addProperty("x_STATUS", cursor.getString(cursor.getColumnIndex("STATUS")));
				// The company id here comes from the application object, not from the company_id
				// preference used in the SQL filters.
				dataBean.addProperty("x_STUDENT_COMP_ID", app.getCompanyDbId());
				dataBean.addProperty("x_STUDENT_FIRST_NAME", cursor.getString(cursor.getColumnIndex("STUDENT_FIRST_NAME")));
				dataBean.addProperty("x_STUDENT_ID", "");
				dataBean.addProperty("x_STUDENT_LAST_NAME", cursor.getString(cursor.getColumnIndex("STUDENT_LAST_NAME")));
				dataBean.addProperty("x_STUDENT_MIDDLE_NAME", cursor.getString(cursor.getColumnIndex("STUDENT_MIDDLE_NAME")));
				dataBean.addProperty("x_STUDENT_NUMBER", cursor.getString(cursor.getColumnIndex("STUDENT_NUMBER")));
				dataBean.addProperty("x_UPDATED_BY", app.getUserDbId());
				studentBean.addSoapObject(dataBean);
				
			}
		
			if	(cursor!=null){
				cursor.close();
			}
			if(dbManager!=null){
				dbManager.close();
			}
		} catch (Exception e) {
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
	 * Adds one studentContData bean for every TBL_CONTACTS row whose id is in contactList, as
	 * returned by getContactMappingData.
	 */
	private void getContactBean(SoapObject studentBean, String studentId,
			String contactList) {
		Cursor cursor = null;
		try {
			
			dbManager = new DataBaseHelper(context);
			
			String sql = "select * from TBL_CONTACTS where CONTACT_ID = ";
			
			// contactList ends with a comma. String.split drops trailing empty strings, so "5,7,"
			// gives ["5","7"].
			String contact[] = contactList.split(",");
			
			// The loop stops one short of the last id, so every id except the last gets an " OR
			// CONTACT_ID =" after it.
			for (int i = 0; i < contact.length-1; i++) {
				sql += contact[i] +
					" OR CONTACT_ID =";
			}
			
			// For ["5","7"] the query ends "CONTACT_ID = 5 OR CONTACT_ID =7".
			sql += contact[contact.length-1];
			
			Log.i("info","info at getContactBean "+sql);
			
			cursor = dbManager.getCursor(sql);
			
			// Unlike most helpers, this one loops over all rows, so several contacts can be sent.
			if(cursor.moveToFirst()){
				
				do{
				SoapObject contactBean = new SoapObject(NAMESPACE, "studentContData");
				contactBean.addProperty("x_CONTACT_TYPE_ID", cursor.getString(cursor.getColumnIndex("CONTACT_TYPE_ID")));
				contactBean.addProperty("x_CREATED_BY", app.getUserDbId());
				contactBean.addProperty("x_CREATED_ON", cursor.getString(cursor.getColumnIndex("CREATED_ON")));
				contactBean.addProperty("x_EMAIL", cursor.getString(cursor.getColumnIndex("EMAIL")));
				contactBean.addProperty("x_END_DATE", cursor.getString(cursor.getColumnIndex("END_DATE")));
				contactBean.addProperty("x_FIRST_NAME", cursor.getString(cursor.getColumnIndex("FIRST_NAME")));
				contactBean.addProperty("x_LAST_NAME", cursor.getString(cursor.getColumnIndex("LAST_NAME")));
				contactBean.addProperty("x_LAST_UPDATED_ON", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
				contactBean.addProperty("x_LOCAL_CONTACT_ID", cursor.getString(cursor.getColumnIndex("CONTACT_ID")));
				contactBean.addProperty("x_MIDDLE_NAME", cursor.getString(cursor.getColumnIndex("MIDDLE_NAME")));
				contactBean.addProperty("x_MOBILE", cursor.getString(cursor.getColumnIndex("MOBILE")));
				contactBean.addProperty("x_PHONE", cursor.getString(cursor.getColumnIndex("PHONE")));
				contactBean.addProperty("x_START_DATE", cursor.getString(cursor.getColumnIndex("START_DATE")));
				contactBean.addProperty("x_STATUS", cursor.getString(cursor.getColumnIndex("STATUS")));
				contactBean.addProperty("x_UPDATED_BY", app.getUserDbId());
				studentBean.addSoapObject(contactBean);
				}while(cursor.moveToNext());
				
			}
			
			if(cursor!=null){
				cursor.close();
			}
			
			if(dbManager!=null){
				dbManager.close();
			}
		} catch (Exception e) {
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
	 * Sends the student's first address for this company that has no server DB_ID yet, read from
	 * the VW_ADDRESSES view.
	 */
	private void getAddressBean(SoapObject studentBean, String studentId) {
		Cursor cursor = null;
		try {
			
			dbManager = new DataBaseHelper(context);
			
			// The blank-DB_ID test limits the request to unsynced addresses; once updateValues
			// stores a DB_ID, the address is not sent again.
			String sql = "select * from VW_ADDRESSES where SOURCE_ID = "+
						studentId+" AND SOURCE_CODE = 'STUDENT' AND (DB_ID IS NULL OR TRIM(DB_ID) = '') AND COMPANY_ID = "+
						mPrefs.getStringValue("company_id","");
			
			cursor = dbManager.getCursor(sql);
			
			if(cursor.moveToFirst()){
				
				SoapObject addressBean = new SoapObject(NAMESPACE, "studentAddData");
				addressBean.addProperty("x_CREATED_BY", app.getUserDbId());
				addressBean.addProperty("x_CREATED_ON", cursor.getString(cursor.getColumnIndex("CREATED_ON")));
				addressBean.addProperty("x_END_DATE", cursor.getString(cursor.getColumnIndex("END_DATE")));
				addressBean.addProperty("x_LAST_UPDATED_ON", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
				addressBean.addProperty("x_LOCAL_ADDRESS_ID", cursor.getString(cursor.getColumnIndex("ADDRESS_ID")));
				addressBean.addProperty("x_START_DATE", cursor.getString(cursor.getColumnIndex("START_DATE")));
				addressBean.addProperty("x_STATUS", cursor.getString(cursor.getColumnIndex("STATUS")));
				addressBean.addProperty("x_STUDENT_ADDRESS1", cursor.getString(cursor.getColumnIndex("ADDRESS1")));
				addressBean.addProperty("x_STUDENT_ADDRESS2", cursor.getString(cursor.getColumnIndex("ADDRESS2")));
				// x_STUDENT_ADDRESS_ID and x_STUDENT_SOURCE_ID are blank. The local id travels as
				// x_LOCAL_ADDRESS_ID, which the reply echoes for the DB_ID update.
				addressBean.addProperty("x_STUDENT_ADDRESS_ID", "");
				// The same STATUS column fills both x_STATUS and x_STUDENT_ADDRESS_STATUS.
				addressBean.addProperty("x_STUDENT_ADDRESS_STATUS", cursor.getString(cursor.getColumnIndex("STATUS")));
				addressBean.addProperty("x_STUDENT_ADDRESS_TYPE_ID", cursor.getString(cursor.getColumnIndex("ADDRESS_TYPE_ID")));
				addressBean.addProperty("x_STUDENT_CITY", cursor.getString(cursor.getColumnIndex("CITY")));
				addressBean.addProperty("x_STUDENT_COUNTRY_ID", cursor.getString(cursor.getColumnIndex("COUNTRY_ID")));
				addressBean.addProperty("x_STUDENT_LATITUDE", cursor.getString(cursor.getColumnIndex("LATITUDE")));
				addressBean.addProperty("x_STUDENT_LONGITUDE", cursor.getString(cursor.getColumnIndex("LONGITUDE")));
				addressBean.addProperty("x_STUDENT_SOURCE_CODE", cursor.getString(cursor.getColumnIndex("SOURCE_CODE")));
				addressBean.addProperty("x_STUDENT_SOURCE_ID", "");
				addressBean.addProperty("x_STUDENT_STATE_ID", cursor.getString(cursor.getColumnIndex("STATE_ID")));
				addressBean.addProperty("x_STUDENT_ZIP_CODE", cursor.getString(cursor.getColumnIndex("ZIP_CODE")));
				addressBean.addProperty("x_STUDNET_ADDRESS_NAME", cursor.getString(cursor.getColumnIndex("ADDRESS_NAME")));
				addressBean.addProperty("x_UPDATED_BY", app.getUserDbId());
				studentBean.addSoapObject(addressBean);
				
			}
			
			
			
			if(cursor!=null){
				cursor.close();
			}
			if(dbManager!=null){
				dbManager.close();
			}
		} catch (Exception e) {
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
	 * Sends the parent's TBL_USERS row as studUserBean, but only while that user has no DB_ID. Its
	 * property names have no "x_" prefix, unlike the other beans.
	 */
	private void getUserBean(SoapObject studentBean, String studentId,
			String patentUserId) {
		Cursor cursor = null;
		try {
			
			dbManager = new DataBaseHelper(context);
			
			// IFNULL makes these optional columns come back as '' instead of SQL NULL; the other
			// columns are passed on as stored, null included.
			String sql = "select " +
						" CONTACT_NUMBER , CREATED_ON, EMAIL_ADDRESS, IFNULL(EMPLOYEE_NUMBER,'')  AS EMPLOYEE_NUMBER, END_DATE, LAST_UPDATED_ON, " +
						"MOBILE_NUMBER, IFNULL(PASSWORD,'') AS PASSWORD, IFNULL(QRCODE_STRING,'') AS QRCODE_STRING , START_DATE, STATUS, " +
						" IFNULL(USER_DOB,'') AS USER_DOB, USER_FIRST_NAME, USER_LAST_NAME, USER_MIDDLE_NAME, USER_NAME, IFNULL(USER_SEX,'') AS USER_SEX, " +
						"IFNULL(USER_SSN,'') AS USER_SSN,  USER_TYPE_ID from TBL_USERS where USER_ID = "+
			patentUserId+" AND (DB_ID IS NULL OR TRIM(DB_ID) = '') AND COMPANY_ID = "+mPrefs.getStringValue("company_id","");
			Log.i("info","sql at getUserBean "+sql);
			cursor = dbManager.getCursor(sql);
			
			if(cursor.moveToFirst()){
				
				SoapObject userBean = new SoapObject(NAMESPACE, "studUserBean");
				userBean.addProperty("CONTACT_NUMBER", cursor.getString(cursor.getColumnIndex("CONTACT_NUMBER")));
				userBean.addProperty("CREATED_BY", app.getUserDbId());
				userBean.addProperty("CREATED_ON", cursor.getString(cursor.getColumnIndex("CREATED_ON")));
				userBean.addProperty("EMAIL_ADDRESS", cursor.getString(cursor.getColumnIndex("EMAIL_ADDRESS")));
				userBean.addProperty("EMPLOYEE_NUMBER", cursor.getString(cursor.getColumnIndex("EMPLOYEE_NUMBER")));
				userBean.addProperty("END_DATE", cursor.getString(cursor.getColumnIndex("END_DATE")));
				userBean.addProperty("LAST_UPDATED_ON", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
				userBean.addProperty("MOBILE_NUMBER", cursor.getString(cursor.getColumnIndex("MOBILE_NUMBER")));
				userBean.addProperty("PASSWORD", cursor.getString(cursor.getColumnIndex("PASSWORD")));
				userBean.addProperty("QRCODE_STRING", cursor.getString(cursor.getColumnIndex("QRCODE_STRING")));
				userBean.addProperty("START_DATE", cursor.getString(cursor.getColumnIndex("START_DATE")));
				userBean.addProperty("STATUS", cursor.getString(cursor.getColumnIndex("STATUS")));
				userBean.addProperty("UPDATED_BY", app.getUserDbId());
				userBean.addProperty("USER_DOB", cursor.getString(cursor.getColumnIndex("USER_DOB")));
				userBean.addProperty("USER_FIRST_NAME", cursor.getString(cursor.getColumnIndex("USER_FIRST_NAME")));
				userBean.addProperty("USER_LAST_NAME", cursor.getString(cursor.getColumnIndex("USER_LAST_NAME")));
				userBean.addProperty("USER_MIDDLE_NAME", cursor.getString(cursor.getColumnIndex("USER_MIDDLE_NAME")));
				userBean.addProperty("USER_NAME", cursor.getString(cursor.getColumnIndex("USER_NAME")));
				userBean.addProperty("USER_SEX", cursor.getString(cursor.getColumnIndex("USER_SEX")));
				userBean.addProperty("USER_SSN", cursor.getString(cursor.getColumnIndex("USER_SSN")));
				userBean.addProperty("USER_TYPE_ID", cursor.getString(cursor.getColumnIndex("USER_TYPE_ID")));
				studentBean.addSoapObject(userBean);
				
			}
			
			if(cursor!=null){
				cursor.close();
			}
			
			if(dbManager!=null){
				dbManager.close();
			}
		} catch (Exception e) {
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
	 * Sends one studTagMap bean from the first VW_STUDENT_TAG row for this student, with
	 * SOURCE_TYPE 'STUDENT TAG'.
	 */
	private void getTagMap(SoapObject studentBean, String studentId) {
		Cursor cursor = null;
		try {
			
			dbManager = new DataBaseHelper(context);
			
			// Unlike the other filters, this one needs the tag's server id to be present
			// (TAG_DB_ID set), because that id is sent as x_TAG_ID.
			String sql = "select * from VW_STUDENT_TAG where SOURCE_ID = "+
						studentId+" AND SOURCE_TYPE = 'STUDENT TAG' " +
								"AND (TAG_DB_ID IS NOT NULL AND TRIM(TAG_DB_ID) != '')";
			
			cursor = dbManager.getCursor(sql);
			
			if(cursor.moveToFirst()){
				
				SoapObject tagMapBean = new SoapObject(NAMESPACE, "studTagMap");
				tagMapBean.addProperty("x_CREATED_BY", app.getUserDbId());
				tagMapBean.addProperty("x_CREATED_ON", cursor.getString(cursor.getColumnIndex("CREATED_ON")));
				tagMapBean.addProperty("x_END_DATE", cursor.getString(cursor.getColumnIndex("END_DATE")));
				tagMapBean.addProperty("x_LAST_UPDATED_ON", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
				// ASSOCIATION_ID is the local key that updateValues later matches when it stores
				// the returned x_TAG_MAPPING_ID.
				tagMapBean.addProperty("x_LOCAL_ASSOCIATION_ID", cursor.getString(cursor.getColumnIndex("ASSOCIATION_ID")));
				tagMapBean.addProperty("x_SOURCE_ID", "");
				tagMapBean.addProperty("x_SOURCE_TYPE", cursor.getString(cursor.getColumnIndex("SOURCE_TYPE")));
				tagMapBean.addProperty("x_START_DATE", cursor.getString(cursor.getColumnIndex("START_DATE")));
				tagMapBean.addProperty("x_STATUS", cursor.getString(cursor.getColumnIndex("STATUS")));
				tagMapBean.addProperty("x_TAG_ID", cursor.getString(cursor.getColumnIndex("TAG_DB_ID")));
				tagMapBean.addProperty("x_UPDATED_BY", app.getUserDbId());
				studentBean.addSoapObject(tagMapBean);
				
			}
			
			if(cursor!=null){
				cursor.close();
			}
			
			if(dbManager!=null){
				dbManager.close();
			}
		} catch (Exception e) {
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
	 * Adds the first unsynced student-parent link for this student and company, and returns that
	 * row's USER_ID for getUserBean.
	 */
	private String getParentBean(SoapObject studentBean, String studentId) {
		Cursor cursor = null;
		
		// Stays empty when no unsynced link exists or the query fails.
		String patentUserId="";
		try {
			
			dbManager = new DataBaseHelper(context);
			
			String sql = "select * from TBL_STUDENT_PARENTS " +
						"where STUDENT_ID = "+studentId+
						" AND (DB_ID IS NULL OR TRIM(DB_ID) = '') " +
								"AND COMPANY_ID ="+mPrefs.getStringValue("company_id","");
			
			cursor = dbManager.getCursor(sql);
			
			if(cursor.moveToFirst()){
				
				SoapObject parentBean = new SoapObject(NAMESPACE, "studParenBean");
				// The USER_ID is read before the bean is filled, so it is returned even though it
				// is not a property of parentBean.
				patentUserId = cursor.getString(cursor.getColumnIndex("USER_ID"));
				parentBean.addProperty("x_CREATED_BY", app.getUserDbId());
				parentBean.addProperty("x_CREATED_ON", cursor.getString(cursor.getColumnIndex("CREATED_ON")));
				parentBean.addProperty("x_END_DATE", cursor.getString(cursor.getColumnIndex("END_DATE")));
				parentBean.addProperty("x_LAST_UPDATED_ON", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
				parentBean.addProperty("x_LOCAL_STUDENT_PARENT_ID", cursor.getString(cursor.getColumnIndex("STUDENT_PARENT_ID")));
				parentBean.addProperty("x_START_DATE", cursor.getString(cursor.getColumnIndex("START_DATE")));
				parentBean.addProperty("x_STATUS", cursor.getString(cursor.getColumnIndex("STATUS")));
				parentBean.addProperty("x_UPDATED_BY", app.getUserDbId());
				studentBean.addSoapObject(parentBean);
				
			}
			
			if(cursor!=null){
				cursor.close();
			}
			
			if(dbManager!=null){
				dbManager.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}

			if (dbManager != null) {
				dbManager.close();
			}
		}
		
		
		return patentUserId;
	}

	/**
	 * Adds one studContMapping bean per unsynced mapping row whose source_id is this student. It
	 * also collects the mapped CONTACT_IDs into the returned string.
	 */
	private String getContactMappingData(SoapObject studentBean,
			String studentId) {
		Cursor cursor = null;
		
		// Grows to the form "id,id,", with a comma after each id; it stays empty when no row
		// matches.
		String contactList = "";
		try {
			
			dbManager = new DataBaseHelper(context);
			
			String sql = "select * from TBL_CONTACTS_MAPPING " +
						"where source_id = "+studentId +
						" AND (DB_ID IS NULL OR TRIM(DB_ID) = '') " +
								"AND COMPANY_ID ="+mPrefs.getStringValue("company_id", "");
			
			cursor = dbManager.getCursor(sql);
			
			if(cursor.moveToFirst()){
				
				do{
					
					// Each id gets a trailing comma. For rows with CONTACT_ID 5 and 7 the result
					// is "5,7,", and getContactBean relies on split ignoring the last comma.
					contactList += cursor.getString(cursor.getColumnIndex("CONTACT_ID"));
					
					contactList += ",";
				SoapObject contactMappingBean = new SoapObject(NAMESPACE, "studContMapping");
				// The contact's server id is not known yet, so it goes out blank; the reply
				// returns it together with the local mapping id.
				contactMappingBean.addProperty("x_CONTACT_ID", "");
				contactMappingBean.addProperty("x_CREATED_BY", app.getUserDbId());
				contactMappingBean.addProperty("x_CREATED_ON", cursor.getString(cursor.getColumnIndex("CREATED_ON")));
				contactMappingBean.addProperty("x_END_DATE", cursor.getString(cursor.getColumnIndex("END_DATE")));
				contactMappingBean.addProperty("x_LAST_UPDATED_ON", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
				contactMappingBean.addProperty("x_LOCAT_CONTACT_MAPPING_ID", cursor.getString(cursor.getColumnIndex("CONTACT_MAPPING_ID")));
				contactMappingBean.addProperty("x_START_DATE", cursor.getString(cursor.getColumnIndex("START_DATE")));
				contactMappingBean.addProperty("x_STATUS", cursor.getString(cursor.getColumnIndex("STATUS")));
				contactMappingBean.addProperty("x_UPDATED_BY", app.getUserDbId());
				studentBean.addSoapObject(contactMappingBean);
				
				}while(cursor.moveToNext());
				
			}
			
			if(cursor!=null){
				cursor.close();
			}
			
			if(dbManager!=null){
				dbManager.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}

			if (dbManager != null) {
				dbManager.close();
			}
		}
		
		return contactList;
	}
	
	/**********
	 * @param studentBean
	 * Adds the parent's local id to the bean and, if the parent is already synced,
	 * the student and parent database ids as well.
	 */

	private void getHaveParentData(SoapObject studentBean,long parentId) {

		// Created before the try block, so the finally below can close it even if building the
		// bean fails.
		dbManager=new DataBaseHelper(context);
		String studentIdString="";
		String patenIdString="";
		Cursor cursor = null;

		try {
			
			SoapObject haveParentBean = new SoapObject(NAMESPACE, "haveParent");
			
			// Finds a student already linked to this parent user whose link has a server DB_ID.
			// Only the first such row is used.
			String sql = "SELECT IFNULL(STUDENT_ID, '') AS STUDENT_ID " +
					" FROM TBL_STUDENT_PARENTS WHERE USER_ID = "+parentId+" AND " +
					"(DB_ID IS NOT NULL AND TRIM(DB_ID) != '') AND COMPANY_ID ="+
					mPrefs.getStringValue("company_id", "");
			
			cursor = dbManager.getCursor(sql);

			if(cursor.moveToFirst()){
				
				// This student id is only used to look up that student's server DB_ID.
				String studentId = cursor.getString(cursor.getColumnIndex("STUDENT_ID"));
				
				sql = "SELECT DB_ID FROM TBL_STUDENTS WHERE STUDENT_ID = "+studentId;
				// Each cursor is closed before the variable is reused; the finally block can only
				// close the last cursor assigned.
				cursor.close();
				cursor = dbManager.getCursor(sql);
				
				if(cursor.moveToFirst()){
					studentIdString =cursor.getString(cursor.getColumnIndex("DB_ID"));
				}
				
				sql = "SELECT DB_ID FROM TBL_USERS WHERE USER_ID = "+parentId;
				cursor.close();
				cursor = dbManager.getCursor(sql);
				
				if(cursor.moveToFirst()){
					patenIdString =cursor.getString(cursor.getColumnIndex("DB_ID"));
				}
				
				// When the parent already has a synced student, the bean carries the server ids of
				// that student and of the parent user.
				haveParentBean.addProperty("x_LOCAL_USER_ID",parentId);
				haveParentBean.addProperty("x_STUDENT_ID", studentIdString);
				haveParentBean.addProperty("x_USER_ID",patenIdString);
			}else{
				// With no synced link, the bean has only the local user id.
				haveParentBean.addProperty("x_LOCAL_USER_ID",parentId);	
			}
			// The haveParent bean is always added, even when it holds only x_LOCAL_USER_ID, and it
			// is the first child of studentBean.
			studentBean.addSoapObject(haveParentBean);
			if(cursor!=null){
				cursor.close();
			}
			if(dbManager!=null){
				dbManager.close();
			}
		} catch (Exception e) {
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
	 * Handles the server's reply to the request built in syncStudentData. Each child of the reply
	 * can hold server/local id pairs for several tables, and this method writes them back. An
	 * exception stops the loop and is logged, so later children are not processed.
	 */
	public void handleStudentDataSync(SoapObject response){
		CommonSyncOperation synDao = new CommonSyncOperation(context);
		try {
			
			Log.i("Info","handleStudentDataSync Call");
			// These holders are declared outside the loop, so an id read from one child stays set
			// for every later child.
			String susDispatchDbId = "";
			String susDispatchLocalId = "";

			String studentDbId = "";
			String studentLocalId = "";

			String studParentdDbId = "";
			String studParentLocalId = "";

			String tagDbId = "";
			String tagLocalId = "";

			String tbgUserDbId = "";
			String tbUserLocalId = "";
			
			String address_db_id = "";
			String address_local_id = "";
			Log.i("Info","Property Count :: " +response.getPropertyCount());
			// Every property of the reply is treated as a SoapObject; a property that is not one
			// throws at the cast and ends the loop.
			for (int j = 0; j < response.getPropertyCount(); j++) {
				PropertyInfo pi = new PropertyInfo();
				response.getPropertyInfo(j, pi);
				
				Log.i("Info","Property Name :: " +pi.getName());
				SoapObject childSoap = (SoapObject)response.getProperty(j);
				
				// getSoapNodes returns a map, and the two keys read below hold lists of
				// SoapObjects.
				Map<String, Object> dataMap = synDao.getSoapNodes(childSoap);
				Log.i("info","dataMap "+dataMap);
				
				// Each contact reply updates TBL_CONTACTS and TBL_CONTACTS_MAPPING through
				// updateContactData.
				if (dataMap.containsKey("studContResBean")) {

					List<SoapObject> containList = (List<SoapObject>) dataMap.get("studContResBean");

					for (int i = 0; i < containList.size(); i++) {

						updateContactData(containList.get(i));
					}
				}
				
				// Geofence replies go to handleAddressData, which stores geofence, mapping and
				// coordinate ids.
				if(dataMap.containsKey("x_GEOFENCE_RESPONSE_BEAN")){
					List<SoapObject> addressList=(List<SoapObject>) dataMap.get("x_GEOFENCE_RESPONSE_BEAN");
					
					for(int i=0;i<addressList.size();i++){
						handleAddressData(addressList.get(i));
					}
				}
				
				// Each hasProperty check copies one id only if this child has it. Ids from earlier
				// children are kept, so the pairs can be completed across children.
				if (childSoap.hasProperty("x_ADDRESS_ID")) {
					
					address_db_id = childSoap.getProperty("x_ADDRESS_ID").toString();
					
					
				}
				
				if (childSoap.hasProperty("x_LOCAL_ADDRESS_ID")) {
					
					address_local_id = childSoap.getProperty("x_LOCAL_ADDRESS_ID").toString();
					
					
				}
				
				if (childSoap.hasProperty("x_LOCAL_STUDENT_DISPATCH_ID")) {
					susDispatchLocalId = childSoap.getProperty("x_LOCAL_STUDENT_DISPATCH_ID").toString();
				}
				
				if (childSoap.hasProperty("x_STUDENT_DISPATCH_ID")) {
					susDispatchDbId = childSoap.getProperty("x_STUDENT_DISPATCH_ID").toString();
				}
				
				if (childSoap.hasProperty("x_LOCAL_STUDENT_ID")) {
					studentLocalId = childSoap.getProperty("x_LOCAL_STUDENT_ID").toString();
				}
				
				if (childSoap.hasProperty("x_STUDENT_ID")) {
					studentDbId = childSoap.getProperty("x_STUDENT_ID").toString();
				}
				
				if (childSoap.hasProperty("x_LOCAL_STUDENT_PARENT_ID")) {
					studParentLocalId = childSoap.getProperty("x_LOCAL_STUDENT_PARENT_ID").toString();
				}
				
				if (childSoap.hasProperty("x_STUDENT_PARENT_ID")) {
					studParentdDbId = childSoap.getProperty("x_STUDENT_PARENT_ID").toString();
				}
				
				if (childSoap.hasProperty("x_LOCAL_TAG_MAPPING_ID")) {
					tagLocalId = childSoap.getProperty("x_LOCAL_TAG_MAPPING_ID").toString();
				}
				
				if (childSoap.hasProperty("x_TAG_MAPPING_ID")) {
					tagDbId = childSoap.getProperty("x_TAG_MAPPING_ID").toString();
				}
				
				if (childSoap.hasProperty("x_LOCAL_USER_ID")) {
					tbUserLocalId = childSoap.getProperty("x_LOCAL_USER_ID").toString();
				}
				
				if (childSoap.hasProperty("x_USER_ID")) {
					tbgUserDbId = childSoap.getProperty("x_USER_ID").toString();
				}
				
				// Called once per child with every id gathered so far, so an update made for an
				// earlier child is issued again on each later child.
				updateValues(address_db_id, address_local_id, susDispatchLocalId, susDispatchDbId,
						studentLocalId, studentDbId, studParentLocalId,
						studParentdDbId, tagLocalId, tagDbId, tbUserLocalId,
						tbgUserDbId);
								
				
			}

			
		} catch (Exception e) {
			Log.i("Info","Exception in handleSynDriverDisptaches : " +e.getMessage());
			e.printStackTrace();
		}
		Log.i("info1","Before calling SyncImageUploading");

	}

	/**
	 * Stores server ids as DB_ID in six tables. It runs an UPDATE only when both the local id and
	 * the server id of a pair are non-empty. One DataBaseHelper serves all updates, and each one
	 * stamps LAST_UPDATED_ON.
	 */
	private void updateValues(String address_db_id, String address_local_id,
			String susDispatchLocalId, String susDispatchDbId,
			String studentLocalId, String studentDbId,
			String studParentLocalId, String studParentdDbId,
			String tagLocalId, String tagDbId, String tbUserLocalId,
			String tbgUserDbId) {
		// Holds only the result of the most recent execSQL; it is used for logging, not returned.
		boolean flag = false;
		try {
			dbManager = new DataBaseHelper(context);
			String sql = "";
			// One timestamp is shared by every UPDATE in this call and is written as a quoted text
			// literal.
			long time = DateTimeConverterFunction.getDefaultSecond();
			
			if (!address_db_id.equalsIgnoreCase("") && !address_local_id.equalsIgnoreCase("")) {
				// sqlEscapeString wraps each id in single quotes and doubles any single quote
				// inside it, so the ids are compared as SQL string literals.
				sql = "update TBL_ADDRESSES set DB_ID = "+DatabaseUtils.sqlEscapeString(address_db_id)+", LAST_UPDATED_ON = '"+time+
						"' where ADDRESS_ID = "+DatabaseUtils.sqlEscapeString(address_local_id);
				flag = dbManager.execSQL(sql);
				
				Log.i("info","update table TBL_ADDRESSES as "+flag);
			}
			if (!susDispatchLocalId.equalsIgnoreCase("") && !susDispatchDbId.equalsIgnoreCase("")) {
				sql = "update TBL_STUDENT_DISPATCHES set DB_ID = "+DatabaseUtils.sqlEscapeString(susDispatchDbId)+", LAST_UPDATED_ON = '"+time+
						"' where STUDENT_DISPATCH_ID = "+DatabaseUtils.sqlEscapeString(susDispatchLocalId);
				flag = dbManager.execSQL(sql);
				
				Log.i("info","update table TBL_STUDENT_DISPATCHES as "+flag);
			}
			if (!studentLocalId.equalsIgnoreCase("") && !studentDbId.equalsIgnoreCase("")) {
				sql = "update TBL_STUDENTS set DB_ID = "+DatabaseUtils.sqlEscapeString(studentDbId)+", LAST_UPDATED_ON = '"+time+
						"' where STUDENT_ID = "+DatabaseUtils.sqlEscapeString(studentLocalId);
				flag = dbManager.execSQL(sql);
				
				Log.i("info","update table TBL_STUDENTS as "+flag);
			}
			
			if (!studParentLocalId.equalsIgnoreCase("") && !studParentdDbId.equalsIgnoreCase("")) {
				sql = "update TBL_STUDENT_PARENTS set DB_ID = "+DatabaseUtils.sqlEscapeString(studParentdDbId)+", LAST_UPDATED_ON = '"+time+
						"' where  STUDENT_PARENT_ID = "+DatabaseUtils.sqlEscapeString(studParentLocalId);
				flag = dbManager.execSQL(sql);
				
				Log.i("info","update table TBL_STUDENT_PARENTS as "+flag);
			}
			
			if (!tagLocalId.equalsIgnoreCase("") && !tagDbId.equalsIgnoreCase("")) {
				// The tag mapping row is matched by ASSOCIATION_ID, the same local key that
				// getTagMap sent as x_LOCAL_ASSOCIATION_ID.
				sql = "update TBL_TAG_MAPPINGS  set DB_ID = "+DatabaseUtils.sqlEscapeString(tagDbId)+", LAST_UPDATED_ON = '"+time+
						"' where  ASSOCIATION_ID  = "+DatabaseUtils.sqlEscapeString(tagLocalId);
				flag = dbManager.execSQL(sql);
				
				Log.i("info","update table TBL_TAG_MAPPINGS as "+flag);
			}

			if (!tbUserLocalId.equalsIgnoreCase("") && !tbgUserDbId.equalsIgnoreCase("")) {
				sql = "update TBL_USERS  set DB_ID = "+DatabaseUtils.sqlEscapeString(tbgUserDbId)+", LAST_UPDATED_ON = '"+time+
						"' where  USER_ID  = "+DatabaseUtils.sqlEscapeString(tbUserLocalId);
				flag = dbManager.execSQL(sql);
				Log.i("info","update table TBL_USERS as "+flag);
			}
		
			if(dbManager!=null){
				dbManager.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (dbManager != null) {
				dbManager.close();
			}
		}
		
	}

	
	/**
	 * Takes one geofence reply and stores the server ids for the geofence and its mapping through
	 * CommonFunction. The coordinate id is stored only if that first update reports success.
	 */
	private void handleAddressData(SoapObject childSoap) {
		try{
			// getProperty throws when a name is missing; the catch then skips every update for
			// this reply, including the coordinate update.
			String geo_fence_dbId=childSoap.getProperty("x_GEOFENCE_ID").toString();
			String geo_fence_localId=childSoap.getProperty("x_LOCAL_GEOFENCE_ID").toString();
	
			String geo_fence_mapping_dbId=childSoap.getProperty("x_GEOFENCE_MAPPING_ID").toString();
			String geo_fence_mapping_localId=childSoap.getProperty("x_LOCAL_GEOFENCE_MAPPING_ID").toString();
	
			boolean status=new CommonFunction(context).
					updateGeoFenceAndMappingTable(geo_fence_dbId, geo_fence_localId, geo_fence_mapping_dbId, geo_fence_mapping_localId);
	
			// A false status skips the coordinate update, so coordinate ids are stored only after
			// the geofence and mapping update succeeds.
			if(status){
				SoapObject geoCordinateData=(SoapObject)childSoap.getProperty("x_GEOFENCE_COORDINATE_BEAN");
	
				String geo_fence_coodinate_dbId=geoCordinateData.getProperty("x_GEOFENCE_COORDINATE_ID").toString();
				String geo_fence_coodinate_localId=geoCordinateData.getProperty("x_LOCAL_GEOFENCE_COORDINATE_ID").toString();
				new CommonFunction(context).
				updateGeoCordinateTable(geo_fence_coodinate_dbId, geo_fence_coodinate_localId);
			}
	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the server ids for one contact and its mapping. Each table is updated only when both
	 * of its ids are non-empty, and the helper is closed in finally.
	 */
	private void updateContactData(SoapObject childSoap) {
		try {
			
			// Reads "x_LOCAT_CONTACT_ID" exactly as written; the other property names must also
			// match the reply, or getProperty throws and no update runs.
			String contact_local_id = childSoap.getProperty("x_LOCAT_CONTACT_ID").toString();
			String contact_db_id = childSoap.getProperty("x_CONTACT_ID").toString();
			
			String contact_mapping_local_id = childSoap.getProperty("x_LOCAL_CONTACT_MAPPING_ID").toString();
			String contact_mapping_db_id = childSoap.getProperty("x_CONTACT_MAPPING_ID").toString();
			
			// A timestamp from DateTimeConverterFunction.getDefaultSecond, shared by both updates
			// and written as quoted text.
			long time = DateTimeConverterFunction.getDefaultSecond();
			
			dbManager = new DataBaseHelper(context);
			String sql = "";
			boolean flag = false;
			
			if(!contact_local_id.equalsIgnoreCase("") && !contact_db_id.equalsIgnoreCase("")){
				sql = "update TBL_CONTACTS set DB_ID = "+DatabaseUtils.sqlEscapeString(contact_db_id)+", LAST_UPDATED_ON = '"+time+
						"' where CONTACT_ID = "+DatabaseUtils.sqlEscapeString(contact_local_id);
				
				flag = dbManager.execSQL(sql);
				Log.i("info","update successfully at TBL_CONTACTS "+flag);
			}
			
			// The mapping row is updated separately, so it can be stored even if the contact pair
			// was skipped for an empty id.
			if(!contact_mapping_local_id.equalsIgnoreCase("") && !contact_mapping_db_id.equalsIgnoreCase("")){
				sql = "update TBL_CONTACTS_MAPPING set DB_ID = "+DatabaseUtils.sqlEscapeString(contact_mapping_db_id)+", LAST_UPDATED_ON = '"+time+
						"' where CONTACT_MAPPING_ID = "+DatabaseUtils.sqlEscapeString(contact_mapping_local_id);
				
				flag = dbManager.execSQL(sql);
				Log.i("info","update successfully at TBL_CONTACTS_MAPPING "+flag);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (dbManager != null) {
				dbManager.close();
			}
		}
	}

}
