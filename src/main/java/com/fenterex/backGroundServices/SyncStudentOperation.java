/*
 * Pulls student, dispatch and parent records from the server in batches and hands each one to
 * CommonSyncOperation. Each sync method reads the newest local CREATED_ON for the company as a
 * watermark and sends it with the company id. Its handler feeds every row node to synDao. When the
 * server answers "More Records Existing", the handler calls the same sync method again. Any other
 * answer, or an empty response, starts the next stage: tag mappings after students, contacts after
 * dispatches and addresses after parents. The dashboard progress dialog is dismissed when there is
 * no company id, no network, or an error.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.fenterex.admin.DashboardActivity;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * This class performs sync related operation of student details
 * 
 */
public class SyncStudentOperation {

	/**
	 * ApplicationClass object variable
	 */
	private ApplicationClass app = null;

	/**
	 * Context object variable
	 */
	private Context context = null;

	/**
	 * AppPreferences object variable
	 */
	private AppPreferences mPrefs;

	/**
	 * CommonSyncOperation object variable
	 */
	private CommonSyncOperation synDao = null;

	/**
	 * constructor for SyncStudentOperation
	 */
	public SyncStudentOperation(Context context) {
		this.context = context;
		// The preferences are loaded once here and read by every sync method for the stored
		// company id.
		mPrefs = AppPreferences.getAppPreferences(context);
	}

	/**
	 * Method for call WebService related to Students details
	 */
	public void syncStudents() {
		// The application object is fetched at the start of each sync method because the handlers
		// call those methods again to fetch further batches.
		app = (ApplicationClass) context.getApplicationContext();
		Map<String, String> map = new HashMap<String, String>();
		// Without a stored company id or a network connection nothing is requested, and the dialog
		// is dismissed so the user is not left waiting.
		if (!mPrefs.getStringValue("company_id", "").equalsIgnoreCase("")
				&& CommonFunction.isNetworkAvailable(context)) {
			try {

				// The newest CREATED_ON already held for this company becomes the watermark, so
				// each request asks only for records after it, and an empty table yields ''.
				String sql = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON "
						+ "FROM TBL_STUDENTS WHERE COMPANY_ID = "
						+ mPrefs.getStringValue("company_id", "");

				DataBaseCommonFunction dbCommonFun = new DataBaseCommonFunction();

				String lastRecordCreatedOn = dbCommonFun.getSingleValue(sql,
						context);

				// A null result is sent as an empty watermark, the same as an empty table.
				if (lastRecordCreatedOn == null) {
					lastRecordCreatedOn = "";
				}
				// The company id sent to the server comes from the application object, while the
				// watermark query uses the id stored in preferences.
				map.put("companyId", app.getCompanyDbId());
				Log.i("info", "lastRecordCreatedOn " + lastRecordCreatedOn);
				map.put("lastRecordCreatedOn", lastRecordCreatedOn);

				WebServiceHandler service = WebServiceHandler
						.getServiceInstance(this, context);
				// The callback is named as a string, so it has to match handleStudentsSync.
				service.initWebService("sync_TBL_STUDENTS",
						"handleStudentsSync", map);

			} catch (SQLException se) {
				// Only SQL failures are caught here, and they end the sync by dismissing the
				// dialog without starting any later stage.
				if (DashboardActivity.progress_dialog != null)
					DashboardActivity.progress_dialog.dismiss();

				se.printStackTrace();
				Log.i("Info", "Sql Exception Occured!");
			}
		} else {
			if (DashboardActivity.progress_dialog != null)
				DashboardActivity.progress_dialog.dismiss();
		}
	}

	/**
	 * This method is processing WebService Response generated from services for
	 * Sync of Student details
	 * 
	 * @param response
	 */
	@SuppressWarnings("unchecked")
	public void handleStudentsSync(SoapObject response) {

		try {
			// An empty response means nothing is pending, so the chain moves straight on to tag
			// mappings.
			if (response.getPropertyCount() != 0) {
				synDao = new CommonSyncOperation(context);
				Log.i("Info", "handleStudentsSync Call");

				for (int i = 0; i < response.getPropertyCount(); i++) {
					PropertyInfo pi = new PropertyInfo();

					// Get The First Property i.e. Array Of Objects
					response.getPropertyInfo(i, pi);

					Log.i("Info", "response element count :: "
							+ response.getPropertyCount());
					Log.i("Info", "response Property name :: " + pi.getName());
					// This is Arrays Of Object Array Node
					SoapObject childSoap = (SoapObject) response.getProperty(i);
					PropertyInfo pi1 = new PropertyInfo();
					response.getPropertyInfo(i, pi1);

					// A child's properties are either record nodes or a plain x_RESULT value, and
					// each kind is handled in the branches below.
					for (int j = 0; j < childSoap.getPropertyCount(); j++) {
						Log.i("Info", "childsoap element count :: "
								+ childSoap.getPropertyCount());
						Object obj = childSoap.getProperty(j);
						PropertyInfo pi2 = new PropertyInfo();
						childSoap.getPropertyInfo(j, pi2);
						Log.i("Info", "Property name :: " + pi2.getName());

						// Each nested node is one student record, passed whole to synDao.
						if (obj instanceof SoapObject) { // SoapObject type
															// check
							// call inner call for processing sync data
							synDao.syncStudents((SoapObject) childSoap
									.getProperty(j));
						} else { // x_RESULT type
							String x_RESULT = obj.toString();
							Log.i("Info1", "x_RESULT :: at student sync "
									+ x_RESULT);
							// The repeat request runs a fresh watermark query, so it resumes from
							// whatever the local table now holds.
							if (x_RESULT.equalsIgnoreCase("More Records Existing")) {
								syncStudents();
							} else {
								// Any result other than more records ends student paging and
								// starts the tag mapping sync.
								SyncTableTagMappings syncTagMapObj = new SyncTableTagMappings(
										context);
								syncTagMapObj.syncTagMappingData();
							}
						}
					}

				}

			} else {
				Log.i("info1", "Before calling SyncTableTagMappings");
				SyncTableTagMappings syncTagMapObj = new SyncTableTagMappings(
						context);
				syncTagMapObj.syncTagMappingData();
			}
		} catch (Exception e) {
			// Any failure in parsing or in a later stage ends the chain here with the dialog
			// dismissed.
			Log.i("Info", "Exception in handleAddDataSync : " + e.getMessage());
			if (DashboardActivity.progress_dialog != null)
				DashboardActivity.progress_dialog.dismiss();

			e.printStackTrace();
		}

	}

	/**
	 * Method for call WebService related to Students details Dispatches
	 */
	public void syncStudentsDispatches() {
		app = (ApplicationClass) context.getApplicationContext();
		Map<String, String> map = new HashMap<String, String>();
		if (!mPrefs.getStringValue("company_id", "").equalsIgnoreCase("")
				&& CommonFunction.isNetworkAvailable(context)) {
			try {

				// Same watermark scheme as syncStudents, applied to the dispatch table.
				String sql = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON "
						+ "FROM TBL_STUDENT_DISPATCHES WHERE COMPANY_ID = "
						+ mPrefs.getStringValue("company_id", "");
				DataBaseCommonFunction dbCommonFun = new DataBaseCommonFunction();
				String lastRecordCreatedOn = dbCommonFun.getSingleValue(sql,
						context);
				if (lastRecordCreatedOn == null) {
					lastRecordCreatedOn = "";
				}
				map.put("companyId", app.getCompanyDbId());
				map.put("lastRecordCreatedOn", lastRecordCreatedOn);
				WebServiceHandler service = WebServiceHandler
						.getServiceInstance(this, context);
				// Responses go to handleStudentsDispatchesSync, named here as a string.
				service.initWebService("sync_TBL_STUDENT_DISPATCHES",
						"handleStudentsDispatchesSync", map);

			} catch (SQLException se) {
				Log.i("exp", "at SyncStudentOperation");
				if (DashboardActivity.progress_dialog != null)
					DashboardActivity.progress_dialog.dismiss();

				se.printStackTrace();
				Log.i("Info", "Sql Exception Occured!");
			}
		} else {
			if (DashboardActivity.progress_dialog != null)
				DashboardActivity.progress_dialog.dismiss();
		}

	}

	/**
	 * This method is processing WebService Response generated from services for
	 * Sync of Student details
	 * 
	 * @param response
	 */
	@SuppressWarnings("unchecked")
	public void handleStudentsDispatchesSync(SoapObject response) {

		try {
			// An empty dispatch response skips straight to the contact sync.
			if (response.getPropertyCount() != 0) {
				synDao = new CommonSyncOperation(context);
				Log.i("Info", "handleStudentsDispatchesSync Call");
				for (int i = 0; i < response.getPropertyCount(); i++) {
					PropertyInfo pi = new PropertyInfo();

					// Get The First Property i.e. Array Of Objects
					response.getPropertyInfo(i, pi);

					Log.i("Info", "response element count :: "
							+ response.getPropertyCount());
					Log.i("Info", "response Property name :: " + pi.getName());
					// This is Arrays Of Object Array Node
					SoapObject childSoap = (SoapObject) response.getProperty(i);
					PropertyInfo pi1 = new PropertyInfo();
					response.getPropertyInfo(i, pi1);

					for (int j = 0; j < childSoap.getPropertyCount(); j++) {
						Log.i("Info", "childsoap element count :: "
								+ childSoap.getPropertyCount());
						Object obj = childSoap.getProperty(j);
						PropertyInfo pi2 = new PropertyInfo();
						childSoap.getPropertyInfo(j, pi2);
						Log.i("Info", "Property name :: " + pi2.getName());

						// Each nested node is one dispatch record for synDao.
						if (obj instanceof SoapObject) { // SoapObject type
															// check
							// call inner call for processing sync data
							synDao.syncStudentsDispatch((SoapObject) childSoap
									.getProperty(j));
						} else { // x_RESULT type
							String x_RESULT = obj.toString();
							Log.i("Info", "x_RESULT :: " + x_RESULT);
							// More dispatches trigger another request from the new watermark, and
							// any other result moves on to the student contact sync.
							if (x_RESULT.equalsIgnoreCase("More Records Existing")) {
								syncStudentsDispatches();
							} else {
								Log.i("info1",
										"Before calling SyncTableContact");
								SyncTableContact obj1 = new SyncTableContact(
										context);
								obj1.syncStudentContact();
							}
						}
					}

				}

			} else {
				Log.i("info1", "Before calling SyncTableContact");
				SyncTableContact obj = new SyncTableContact(context);
				obj.syncStudentContact();
			}
		} catch (Exception e) {
			Log.i("exp", "at SyncStudentOperation");
			// Dismissing the dialog here also stops the chain, so contacts and later stages are
			// not synced after a dispatch failure.
			if (DashboardActivity.progress_dialog != null)
				DashboardActivity.progress_dialog.dismiss();
			e.printStackTrace();
		}
	}

	/**
	 * Method for call WebService related to Students Parent details
	 */
	public void syncStudentsParent() {
		app = (ApplicationClass) context.getApplicationContext();
		Map<String, String> map = new HashMap<String, String>();
		if (!mPrefs.getStringValue("company_id", "").equalsIgnoreCase("")
				&& CommonFunction.isNetworkAvailable(context)) {
			try {

				// Same watermark scheme, applied to the parent table.
				String sql = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON "
						+ "FROM TBL_STUDENT_PARENTS WHERE COMPANY_ID = "
						+ mPrefs.getStringValue("company_id", "");
				DataBaseCommonFunction dbCommonFun = new DataBaseCommonFunction();

				String lastRecordCreatedOn = dbCommonFun.getSingleValue(sql,
						context);

				if (lastRecordCreatedOn == null) {
					lastRecordCreatedOn = "";
				}
				map.put("companyId", app.getCompanyDbId());
				map.put("lastRecordCreatedOn", lastRecordCreatedOn);

				WebServiceHandler service = WebServiceHandler
						.getServiceInstance(this, context);
				// Responses go to handleStudentsParentSync, named here as a string.
				service.initWebService("sync_TBL_STUDENT_PARENTS",
						"handleStudentsParentSync", map);

			} catch (SQLException se) {
				Log.i("exp", "at SyncStudentOperation");
				if (DashboardActivity.progress_dialog != null)
					DashboardActivity.progress_dialog.dismiss();

				se.printStackTrace();
				Log.i("Info", "Sql Exception Occured!");
			}
		} else {
			if (DashboardActivity.progress_dialog != null)
				DashboardActivity.progress_dialog.dismiss();
		}

	}

	/**
	 * This method is processing WebService Response generated from services for
	 * Sync of Student Parent details
	 * 
	 * @param response
	 */
	@SuppressWarnings("unchecked")
	public void handleStudentsParentSync(SoapObject response) {

		try {
			// An empty parent response skips straight to the address sync.
			if (response.getPropertyCount() != 0) {
				synDao = new CommonSyncOperation(context);
				Log.i("Info", "handleStudentsParentSync Call");
				for (int i = 0; i < response.getPropertyCount(); i++) {
					PropertyInfo pi = new PropertyInfo();

					// Get The First Property i.e. Array Of Objects
					response.getPropertyInfo(i, pi);

					Log.i("Info", "response element count :: "
							+ response.getPropertyCount());
					Log.i("Info", "response Property name :: " + pi.getName());
					// This is Arrays Of Object Array Node
					SoapObject childSoap = (SoapObject) response.getProperty(i);
					PropertyInfo pi1 = new PropertyInfo();
					response.getPropertyInfo(i, pi1);

					for (int j = 0; j < childSoap.getPropertyCount(); j++) {
						Log.i("Info", "childsoap element count :: "
								+ childSoap.getPropertyCount());
						Object obj = childSoap.getProperty(j);
						PropertyInfo pi2 = new PropertyInfo();
						childSoap.getPropertyInfo(j, pi2);

						Log.i("Info", "Property name :: " + pi2.getName());
						// Each nested node is one parent record passed to synDao.
						if (obj instanceof SoapObject) {// SoapObject type
														// check
							// call inner call for processing sync data
							synDao.syncStudentsParent((SoapObject) childSoap
									.getProperty(j));
						} else { // x_RESULT type
							String x_RESULT = obj.toString();
							Log.i("Info", "x_RESULT :: " + x_RESULT);
							// More parents trigger another request from the new watermark, and any
							// other result hands off to the address sync.
							if (x_RESULT.equalsIgnoreCase("More Records Existing")) {
								syncStudentsParent();
							} else {
								Log.i("info1",
										"Before calling SyncTableAddresses");
								SyncTableAddresses syncAddressObj = new SyncTableAddresses(
										context);
								syncAddressObj.syncAddressData();
							}
						}
					}

				}

			} else {
				// The address sync is reached by this path as well as by the final x_RESULT above,
				// so it follows the parent sync in both cases.
				Log.i("info1", "Before calling SyncTableAddresses");
				SyncTableAddresses syncAddressObj = new SyncTableAddresses(
						context);
				syncAddressObj.syncAddressData();
			}
		} catch (Exception e) {
			// A failure here dismisses the dialog and does not start the address sync.
			Log.i("exp", "at SyncStudentOperation");
			if (DashboardActivity.progress_dialog != null)
				DashboardActivity.progress_dialog.dismiss();
			e.printStackTrace();
			Log.i("Info", "Exception in handleStudentsParentSync : "
					+ e.getMessage());
		}
	}
}
