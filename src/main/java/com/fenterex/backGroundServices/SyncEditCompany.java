/*
 * Pushes locally edited company profile data to the server and applies the server's reply to the
 * local TBL_COMPANIES table. syncCompanyData builds a SOAP request from either the pending-edit
 * row or a minimal sync row. It passes that request to WebServiceHandler together with this
 * instance and the name "handleEditCompany", which matches the response method below.
 * handleEditCompany either overwrites local columns with server values or only clears
 * UPDATION_FLAG. Both methods rely on the context, preferences and application object set in the
 * constructor.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.util.Log;

import com.fenterex.admin.DashboardActivity;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class SyncEditCompany {
	private Context context = null;
	private AppPreferences mPrefs;
	private final String LOG_ID = SyncEditCompany.class.getCanonicalName();
	ApplicationClass app = null;

	/**
	 * The argument is cast to Context, so anything else throws ClassCastException here, before any
	 * sync can run.
	 */
	public SyncEditCompany(Object obj) {
		context = (Context) obj;
		app = (ApplicationClass) context.getApplicationContext();
		mPrefs = AppPreferences.getAppPreferences(context);
	}

	public void syncCompanyData() {
		try {
			CommonDao mCommonDao = new CommonDao();
			app = (ApplicationClass) context.getApplicationContext();
			// Nothing is sent unless a company_id is stored and the network is up; company_id is
			// concatenated unquoted into the WHERE clauses below.
			if (!mPrefs.getStringValue("company_id", "").equalsIgnoreCase("")
					&& CommonFunction.isNetworkAvailable(context)) {

				// Only rows with UPDATION_FLAG = 'Y' match, so a null bean means no pending edit.
				// DB_ID goes out as the server company id, the local COMPANY_ID as
				// x_LOCAL_COMPANY_ID, and the current user's server id as a literal x_UPDATED_BY
				// column.
				String x_COMPANY_PROFILE_BEAN = "SELECT "
						+ "DB_ID 			AS x_COMPANY_ID, "
						+ "COMPANY_ID 			AS x_LOCAL_COMPANY_ID, "
						+ "COMPANY_DESCRIPTION 	AS x_COMPANY_DESCRIPTION, "
						+ "COMPANY_DOMAIN 		AS x_COMPANY_DOMAIN, "
						+ "COMPANY_EMAIL 		AS x_COMPANY_EMAIL, "
						+ "COMPANY_ALTR_EMAIL 	AS x_COMPANY_ALTR_EMAIL, "
						+ "TELEPHONE_NUMBER 	AS x_TELEPHONE_NUMBER, "
						+ "FAX_NUMBER 			AS x_FAX_NUMBER, "
						+ "STATUS 				AS x_STATUS, "
						+ "LAST_UPDATED_ON 		AS LAST_UPDATED_ON,"
						+ "'" + app.getUserDbId() + "' "
						+ "	AS x_UPDATED_BY " + "FROM TBL_COMPANIES "
						+ "WHERE  UPDATION_FLAG = 'Y' "
						+ "AND COMPANY_ID = " + mPrefs.getStringValue("company_id", "");

				SoapObject ParentService = new SoapObject("", "companyEditBean");
				SoapObject companyEditBean = mCommonDao.getSingleRowSoap(
						"x_COMPANY_PROFILE_BEAN", x_COMPANY_PROFILE_BEAN, context);
				if (companyEditBean != null)
					ParentService.addSoapObject(companyEditBean);
				else {
					// No pending changes: send only the sync bean with the company ids
					String x_COMPANY_SYNC_BEAN = "SELECT LAST_UPDATED_ON 		AS x_LAST_UPDATED_ON, "
							+ "'"
							+ app.getCompanyDbId()
							+ "' AS x_COMPANY_ID, "
							+ "'"
							+ mPrefs.getStringValue("company_id", "")
							+ "' 	AS x_LOCAL_COMPANY_ID "
							+ "FROM TBL_COMPANIES "
							+ "where COMPANY_ID =" 
							+ mPrefs.getStringValue("company_id", "");
					// The fallback bean carries only LAST_UPDATED_ON plus the server and local
					// company ids.
					ParentService.addSoapObject(mCommonDao.getSingleRowSoap(
							"x_COMPANY_SYNC_BEAN", x_COMPANY_SYNC_BEAN, context));
				}

				List<SoapObject> arrParam = new ArrayList<SoapObject>();
				arrParam.add(ParentService);
				// The single-element list wraps the companyEditBean parent as the request
				// parameter.
				WebServiceHandler.getServiceInstance(this, context)
						.initWebService("EditCompany", "handleEditCompany",
								arrParam);
			}
		} catch (Exception e) {
			Log.i("exp", "at SyncEditCompany");
			// On any failure both progress dialogs are dismissed so the dashboard is not left
			// waiting.
			if (DashboardActivity.progress_dialog != null)
				DashboardActivity.progress_dialog.dismiss();
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}
	}

	public void handleEditCompany(SoapObject result) {
		DataBaseHelper dbComman = null;
		try {
			CommonFunction commonFunction = new CommonFunction();
			List<Map<String, Object>> data;
			// Each map in the flattened response that carries x_RESULT is one row outcome; maps
			// without it are skipped.
			data = WebServiceHandler.filterResponseToList(result);
			dbComman = new DataBaseHelper(context);

			if (data.size() != 0) {
				for (int i = 0; i < data.size(); i++) {
					Map<String, Object> tempMap = data.get(i);
					if (tempMap.containsKey("x_RESULT")) {
						// The match is case-insensitive: "Server Updation" copies server values
						// into the row, and any other x_RESULT value only clears the flag.
						if (data.get(i).get("x_RESULT").toString()
								.equalsIgnoreCase("Server Updation")) {
							// Maps the server user id in x_USER_ID to the local USER_ID; with no
							// match x_USER_ID is null and UPDATED_BY is written as an empty
							// string.
							String sql = "SELECT USER_ID FROM TBL_USERS "
									+ "WHERE DB_ID = '"
									+ escapeSql(commonFunction.getMapValue(tempMap,
											"x_USER_ID")) + "'";

							DataBaseCommonFunction dbCommonFunction = new DataBaseCommonFunction();
							String x_USER_ID = dbCommonFunction.getSingleValue(
									sql, context);

							// UPDATION_FLAG is reset to 'N' in the same statement, so the row is
							// not selected by the next sync. Every server value passes through
							// escapeSql.
							sql = "UPDATE TBL_COMPANIES SET "
									+ "UPDATION_FLAG 		= 'N',"
									+ "COMPANY_DOMAIN 		= '"
									+ escapeSql(commonFunction.getMapValue(tempMap,
											"x_COMPANY_DOMAIN"))
									+ "',"
									+ "COMPANY_ALTR_EMAIL 	= '"
									+ escapeSql(commonFunction.getMapValue(tempMap,
											"x_COMPANY_ALTR_EMAIL"))
									+ "',"
									+ "COMPANY_DESCRIPTION 	= '"
									+ escapeSql(commonFunction.getMapValue(tempMap,
											"x_COMPANY_DESCRIPTION"))
									+ "',"
									+ "COMPANY_EMAIL 		= '"
									+ escapeSql(commonFunction.getMapValue(tempMap,
											"x_COMPANY_EMAIL"))
									+ "'," 
									+ "FAX_NUMBER 			= '"
									+ escapeSql(commonFunction.getMapValue(tempMap,
											"x_FAX_NUMBER"))
									+ "',"
									+ "TELEPHONE_NUMBER 	= '"
									+ escapeSql(commonFunction.getMapValue(tempMap,
											"x_TELEPHONE_NUMBER"))
									+ "',"
									+ "STATUS 				= '"
									+ escapeSql(commonFunction.getMapValue(tempMap,
											"x_STATUS"))
									+ "'," 
									+ "UPDATED_BY 			= '"
									+ ((x_USER_ID == null) ? "" : escapeSql(x_USER_ID))
									+ "',"
									+ "LAST_UPDATED_ON 		= '"
									+ escapeSql(commonFunction.getMapValue(tempMap,
											"x_LAST_UPDATED_ON"))
									+ "' " 
									+ "WHERE COMPANY_ID 	= '"
									+ escapeSql(commonFunction.getMapValue(tempMap,
											"x_LOCAL_COMPANY_ID")) + "'";
							Log.i(LOG_ID, "sql :: " + sql);

							dbComman.execSQL(sql);
						} else {
							// Only the pending flag is cleared here; local column values stay as
							// they are.
							String sql = "UPDATE TBL_COMPANIES SET "
									+ "UPDATION_FLAG = 'N' WHERE COMPANY_ID = '"
									+ escapeSql(commonFunction.getMapValue(tempMap,
											"x_LOCAL_COMPANY_ID")) + "'";
							Log.i(LOG_ID, "sql :: " + sql);
							dbComman.execSQL(sql);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.i("exp", "at SyncEditCompany");
			Log.i(LOG_ID, "Exception :: " + e.getMessage());
			if (DashboardActivity.progress_dialog != null)
				DashboardActivity.progress_dialog.dismiss();
			CommonProgressDialog.hideProgDialog();
		} finally {
			// The helper is closed on both the success and exception paths.
			if (dbComman != null)
				dbComman.close();
		}
	}

	/** Doubles single quotes so a value can sit inside a quoted SQL literal. */
	private static String escapeSql(Object value) {
		// For example, O'Neil becomes O''Neil. A null value turns into the text "null" through
		// String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}

	@SuppressWarnings("unused")
	private void callNextWebService() {
		try {
			app = (ApplicationClass) context.getApplicationContext();
			// Users of type DRIVER go straight to user sync; for other types the company's users
			// are checked for a driver first.
			if (mPrefs.getStringValue("type_name", "").equalsIgnoreCase(
					"DRIVER")) {
				Log.i("info1", "Before calling SyncEditUser for driver");
				SyncEditUser syncEditUser = new SyncEditUser(context);
				syncEditUser.syncUserData();
			} else {
				String sql = "SELECT USER_ID FROM VW_USER " + " WHERE TYPE_CODE = 'DRIVER' "
						+ " AND COMPANY_ID = "
						+ mPrefs.getStringValue("company_id", "");

				DataBaseCommonFunction dbCommonFunction = new DataBaseCommonFunction();
				String x_USER_ID = dbCommonFunction.getSingleValue(sql,
						context);
				// If a driver exists in the company, user sync runs; otherwise vehicle sync runs
				// instead.
				if (x_USER_ID != null) {
					Log.i(LOG_ID, "Before calling SyncEditUser for admin");
					SyncEditUser eObj = new SyncEditUser(context);
					eObj.syncUserData();

				} else {
					Log.i(LOG_ID, "Before calling SyncEditVehicle 1st time");
					SyncEditVehicle syncEditVehicleObj = new SyncEditVehicle(
							context);
					syncEditVehicleObj.syncVehicleData();
				}
			}
		} catch (Exception e) {
			Log.i("exp", "at SyncEditCompany");
			Log.i(LOG_ID, "Exception :: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
