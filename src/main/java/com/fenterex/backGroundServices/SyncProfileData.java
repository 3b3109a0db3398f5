/*
 * Pushes the signed-in user's locally stored profile values to the "UserProfileSync" SOAP method
 * and applies the server's per-row results back to SQLite and preferences. syncProfileData builds
 * one bean for each row of TBL_USER_PROFILE_VALUES owned by the user and hands the list, along
 * with the user and company ids, to WebServiceHandler, naming handleProfileData as the reply
 * handler. handleProfileData acts on each result entry: it stores server-only rows in preferences
 * or inserts them, records server ids for locally created rows, and overwrites values the server
 * changed. It then reloads the user's profile JSON and copies it into ApplicationClass,
 * preferences and TBL_USER_LAST_STATUS. The dbManager field is shared: each method that uses it
 * opens a new helper and then closes and nulls it in finally.
 */
package com.fenterex.backGroundServices;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.admin.DashboardActivity;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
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

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class SyncProfileData {

	ApplicationClass app = null;
	Context c;
	private AppPreferences mPrefs;
	private DataBaseHelper dbManager;

	/**
	 * The argument is cast to Context, so anything else throws ClassCastException here. The
	 * application context must be an ApplicationClass for the second cast to succeed.
	 */
	public SyncProfileData(Object c) {
		this.c = (Context) c;
		app = (ApplicationClass) this.c.getApplicationContext();
		mPrefs = AppPreferences.getAppPreferences(this.c);
	}

	/**
	 * Does nothing unless the company_id preference is non-empty and the network is available. The
	 * Boolean result is null on every path, so callers cannot learn the outcome from it. Any
	 * exception dismisses both progress dialogs, so a dialog opened before this call does not stay
	 * on screen.
	 */
	public Boolean syncProfileData() {
		Cursor cursor = null;
		try {
			app = (ApplicationClass) c.getApplicationContext();
			if (!(mPrefs
					.getStringValue("company_id", "").equals("")))
			{
			if (CommonFunction.isNetworkAvailable(c)) {
				dbManager = new DataBaseHelper(c);
				String webMethod = "UserProfileSync";
				WebServiceHandler handler = WebServiceHandler
						.getServiceInstance(this, c);
				List<SoapObject> profileList = new ArrayList<SoapObject>();
				String sql = "",createdby="";
				
				//Getting Profile List
				
				if(mPrefs.getStringValue("type_name","").equalsIgnoreCase("DRIVER"))
				{
					sql = "SELECT * FROM TBL_USER_PROFILE_VALUES WHERE SOURCE_ID = "+mPrefs.getStringValue("user_id", "")+" AND PROFILE_ID NOT IN  ('555447','745373','745918','746463','746464')"; 
				
					Log.i("info", "sql at profile value id for driver" + sql);
				}
				else if(mPrefs.getStringValue("type_name","").equalsIgnoreCase("ADMIN"))
				{
					sql = "SELECT * FROM TBL_USER_PROFILE_VALUES WHERE SOURCE_ID = "+mPrefs.getStringValue("user_id", "")+" AND PROFILE_ID NOT IN  ('555447','745373','745918','746464')"; 
					Log.i("info", "sql at profile value id for admin" + sql);
				}
				cursor = dbManager.getCursor(sql);
				

				// When the user has no rows, the else branch still calls the web method with only
				// the two parameters, so the server can still answer and handleProfileData can
				// receive the server's rows.
				if (cursor.moveToFirst()) {
					Log.i("info", "Profile data has value");
					do {

						SoapObject UserProfileBean = new SoapObject("",
								"UserProfileBean");
						
						String dbId = cursor.getString(cursor.getColumnIndex("DB_ID"));
						
						// Translates the row's local CREATED_BY user id into that user's server
						// DB_ID. createdby is declared outside the loop, so an unmatched lookup
						// reuses the previous row's value, or "" on the first row.
						sql = "SELECT DB_ID FROM TBL_USERS WHERE USER_ID = "+cursor.getString(cursor.getColumnIndex("CREATED_BY"));
						Cursor cur = dbManager.getCursor(sql); 
						if(cur.moveToFirst()){
							createdby = cur.getString(cur.getColumnIndex("DB_ID"));
						}
						cur.close();
						
						UserProfileBean.addProperty("x_PROFILE_ID",
								cursor.getString(cursor.getColumnIndex("PROFILE_ID")));

						// Rows whose DB_ID is null have no server id yet and send no
						// x_PROFILE_VALUE_ID. DB_ID is filled in later by the "Local SignUp"
						// branch of handleProfileData.
						if (!(dbId == null)) {
							
							UserProfileBean.addProperty("x_PROFILE_VALUE_ID",
									dbId);
						}
						UserProfileBean.addProperty("x_START_DATE",
								cursor.getString(cursor.getColumnIndex("START_DATE")));
						UserProfileBean.addProperty("x_END_DATE",
								cursor.getString(cursor.getColumnIndex("END_DATE")));
						UserProfileBean.addProperty("x_CREATED_BY",
								createdby);
						UserProfileBean.addProperty("x_CREATED_ON",
								cursor.getString(cursor.getColumnIndex("CREATED_ON")));
						UserProfileBean.addProperty("x_LAST_UPDATED_ON",
								cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
						// The local primary key travels with the row so the reply can name it
						// back. handleProfileData matches on x_LOCAL_PROFILE_VALUE_ID in its
						// UPDATE statements.
						UserProfileBean.addProperty(
								"x_LOCAL_PROFILE_VALUE_ID", 
								cursor.getString(cursor.getColumnIndex("PROFILE_VALUE_ID")));
						// Sends the application's user DB id, not the row's local SOURCE_ID
						// column.
						UserProfileBean
								.addProperty("x_SOURCE_ID", app.getUserDbId());
						UserProfileBean.addProperty("x_SOURCE_TYPE",
								cursor.getString(cursor.getColumnIndex("SOURCE_TYPE")));
						UserProfileBean.addProperty("x_STATUS",
								cursor.getString(cursor.getColumnIndex("STATUS")));
						// Updater and creator are sent as the same resolved id.
						UserProfileBean.addProperty("x_UPDATED_BY",
								createdby);
						UserProfileBean.addProperty("x_UPDATION_FLAG",
								cursor.getString(cursor.getColumnIndex("UPDATION_FLAG")));
						UserProfileBean.addProperty("x_USER_VALUE",
								cursor.getString(cursor.getColumnIndex("USER_VALUE")));
						
						UserProfileBean.addProperty("x_DEVICE_ID",
								app.getDeviceDbId());

						profileList.add(UserProfileBean);

					} while (cursor.moveToNext());

					Map<String, String> parameter = new HashMap<String, String>();
					parameter.put("SourceId",
							app.getUserDbId());
					parameter.put("companyId",
							app.getCompanyDbId());

					// The name "handleProfileData" is passed together with this instance (given to
					// getServiceInstance), and it matches the public method below that takes the
					// SoapObject reply.
					handler.initWebService(webMethod,
							"handleProfileData", profileList,
							parameter);
				} else {

					Map<String, String> parameter = new HashMap<String, String>();
					parameter.put("SourceId",
							app.getUserDbId());
					parameter.put("companyId",
							app.getCompanyDbId());
					handler.initWebService(webMethod,
							"handleProfileData", parameter);
				}
			}
			}
		} catch (Exception e) {
			Log.i("exp", "at Sync Profile Data");
			if (DashboardActivity.progress_dialog != null) {
				DashboardActivity.progress_dialog.dismiss();

			}
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, so the profile cursor and the helper opened above
			// are always released.
			if (cursor != null)
				cursor.close();
 
			if (dbManager != null) {
				dbManager.close();
				dbManager = null;
			}

		}
		return null;

	}

	/**
	 * The reply is flattened into one map per result entry. An empty list skips everything,
	 * including the profile reload at the end. Entries without x_RESULT are ignored, and "No
	 * Updation" and "Local Upation" entries change nothing.
	 */
	public void handleProfileData(SoapObject res) {

		List<Map<String, Object>> list = WebServiceHandler.filterResponseToList(res);

		String result, update_sql, profileId;
		
		try {

			List<Map<String, Object>> response = list;
			if (response.size() != 0) {
				for (int i = 0; i < response.size(); i++) {

					if (response.get(i).containsKey("x_RESULT")) {

						 result = response.get(i).get("x_RESULT").toString();
						Log.i("info", "result at response " + result);

						if (result.equalsIgnoreCase("Server SignUp")) {

							profileId = response.get(i).get("x_PROFILE_ID").toString();

							// For a DRIVER, three profile ids go to preferences instead of the
							// table. For example, a DRIVER entry with id 849873 sets
							// geofence_speed_threshold, while an ADMIN entry with the same id
							// falls through to the insert branch. Ids 555447 and 620847 are never
							// inserted, so an ADMIN's 620847 entry is dropped.
							if (profileId.equalsIgnoreCase("620847") && mPrefs.getStringValue("type_name","").equalsIgnoreCase("DRIVER") ) {
								mPrefs.putStringValue("sel_min_speed", response.get(i).get("x_USER_VALUE").toString());
							} 
							else if(profileId.equalsIgnoreCase("849873") && mPrefs.getStringValue("type_name","").equalsIgnoreCase("DRIVER"))
							{
								mPrefs.putStringValue("geofence_speed_threshold",response.get(i).get("x_USER_VALUE").toString());
							}
							else if(profileId.equalsIgnoreCase("828758") && mPrefs.getStringValue("type_name","").equalsIgnoreCase("DRIVER"))
							{
								mPrefs.putStringValue("device_data_retaintation",response.get(i).get("x_USER_VALUE").toString());
							}
							else if (!profileId.equalsIgnoreCase("555447") && !profileId.equalsIgnoreCase("620847")) {
								insertInTableProfilevalue(response.get(i));
							}

						} else if (result.equalsIgnoreCase("No Updation")) {

						} else if (result.equalsIgnoreCase("Local SignUp")) {
							// The server reports the id it assigned to a locally created row.
							// Storing it in DB_ID means the next sync sends x_PROFILE_VALUE_ID for
							// that row.
							update_sql = "UPDATE "
									+ "TBL_USER_PROFILE_VALUES" + " SET " + "DB_ID" 
									+" = "+ DatabaseUtils.sqlEscapeString(response.get(i).get("x_PROFILE_VALUE_ID").toString())
									+ " WHERE " + "PROFILE_VALUE_ID"
									+" ="+ DatabaseUtils.sqlEscapeString(response.get(i).get("x_LOCAL_PROFILE_VALUE_ID").toString());
							Log.i("info", "sql for updation profile when local signUp " + update_sql);
							updateTblProfileValue(update_sql);

						} else if (result.equalsIgnoreCase("Local Upation")) {

						} else if (result.equalsIgnoreCase("Server Updation")) {
							// The server's value replaces the local USER_VALUE of the row that
							// syncProfileData sent with this local id.
							update_sql = "UPDATE "+ "TBL_USER_PROFILE_VALUES" + " SET " 
									+ "USER_VALUE"+" =" + DatabaseUtils.sqlEscapeString(response.get(i).get("x_USER_VALUE").toString())
									+ " WHERE " + "PROFILE_VALUE_ID"+" = " 
									+ DatabaseUtils.sqlEscapeString(response.get(i).get("x_LOCAL_PROFILE_VALUE_ID").toString());
							Log.i("info", "sql for updation profile when Server Updation" + update_sql);
							updateTblProfileValue(update_sql);
						}
					}
				}

				// Runs once after all entries have been handled, so the in-memory settings reflect
				// the table after every insert and update.
				JSONObject json =new CommonDao().userProfile(mPrefs.getStringValue("user_id", ""),c);
				
				setApplicationValue(json);
				
			}
		} catch (Exception e) {

			Log.i("exp", "at Sync Profile Data");
			// Unlike syncProfileData, this handler also nulls the static dialog reference after
			// dismissing it.
			if (DashboardActivity.progress_dialog != null) {
				DashboardActivity.progress_dialog.dismiss();
				DashboardActivity.progress_dialog = null;
			}
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}

	}
	
	/**
	 * JSONObject.getString throws when a key is missing or null. The application setters run
	 * first, so a missing key later in the list leaves them applied but skips the preference and
	 * table writes. Several keys contain spaces, such as "TIME ZONE".
	 */
	private void setApplicationValue(JSONObject userDetail)
	{
		app = (ApplicationClass) c.getApplicationContext();
		try {
			app.setVehicleWeight(userDetail.getString("VEHICLE_WEIGHT"));
			app.setCostCurrency(userDetail.getString("COST_CURRENCY"));
			app.setTimeZone(userDetail.getString("TIME ZONE"));
			app.setSpeed(userDetail.getString("DISTANCE"));
			app.setNameFormat(userDetail.getString("NAME FORMAT"));
			app.setPhoneFormat(userDetail.getString("PHONE FORMAT"));
			app.setGeoFenceRadius(userDetail.getString("GEOFENCE_RADIUS"));
			app.setTimeFormat(userDetail.getString("TIME FORMAT"));
			
			// The two arrays are paired by position, so each key i receives value i. For example,
			// "count" receives DAYS SYNC, and only the two interval values are trimmed.
			mPrefs.putStringInPreferences(new String[]{"log_capture_interval","log_sync_interval","privacy_start_time","privacy_end_time",
					"HEARTBEAT_TIME","geofence","count","date_format","time_format","on_duty_time","off_duty_time","dispatch_auto_complete_interval"},new String[]{userDetail.getString("LOG_CAPTURE_INTERVAL").trim(),userDetail.getString("LOG_SYNC_INTERVAL").trim(),
					userDetail.getString("LOG_PRIVACY_START_TIME"),userDetail.getString("LOG_PRIVACY_END_TIME"),userDetail.getString("HEARTBEAT_TIME"),userDetail.getString("GEOFENCE"),userDetail.getString("DAYS SYNC"),userDetail.getString("DATE FORMAT"),
					userDetail.getString("TIME FORMAT"),userDetail.getString("ON_DUTY"),userDetail.getString("OFF_DUTY"),userDetail.getString("DISPATCH_AUTO_COMPLETE_INTERVAL")});
			
			// There is no WHERE clause, so these columns are set on every row of
			// TBL_USER_LAST_STATUS. DISTANCE is stored in SPEED and DAYS SYNC in SYNC_TIME.
			String updateSql = "UPDATE " + "TBL_USER_LAST_STATUS" + " SET "+
					" VEHICLE_WEIGHT"+" = "+DatabaseUtils.sqlEscapeString(userDetail.getString("VEHICLE_WEIGHT"))+","+
					"COST_CURRENCY"+" = "+DatabaseUtils.sqlEscapeString(userDetail.getString("COST_CURRENCY"))+","+
					"TIME_ZONE"+" = "+DatabaseUtils.sqlEscapeString(userDetail.getString("TIME ZONE"))+","+
					"SPEED"+" = "+DatabaseUtils.sqlEscapeString(userDetail.getString("DISTANCE"))+","+
					"NAME_FORMAT"+" = "+DatabaseUtils.sqlEscapeString(userDetail.getString("NAME FORMAT"))+","+
					"PHONE_FORMAT"+" = "+DatabaseUtils.sqlEscapeString(userDetail.getString("PHONE FORMAT"))+","+
					"GEOFENCE"+" = "+DatabaseUtils.sqlEscapeString(userDetail.getString("GEOFENCE"))+","+
					"DATE_FORMAT"+" = "+DatabaseUtils.sqlEscapeString(userDetail.getString("DATE FORMAT"))+","+
					"GEOFENCE_RADIUS"+" = "+DatabaseUtils.sqlEscapeString(userDetail.getString("GEOFENCE_RADIUS"))+","+
					"TIME_FORMAT"+" = "+DatabaseUtils.sqlEscapeString(userDetail.getString("TIME FORMAT"))+","+
					"SYNC_TIME"+" = "+DatabaseUtils.sqlEscapeString(userDetail.getString("DAYS SYNC"))+","+
					"LOG_CAPTURE_INTERVAL"+" = "+DatabaseUtils.sqlEscapeString(userDetail.getString("LOG_CAPTURE_INTERVAL"))+","+
					"LOG_SYNC_INTERVAL"+" = "+DatabaseUtils.sqlEscapeString(userDetail.getString("LOG_SYNC_INTERVAL"));
			
			Log.i("info", "Update Sql ::"+updateSql);
			
			DataBaseCommonFunction dbf = new DataBaseCommonFunction();
			dbf.updateQuery(updateSql, c);
			
		} catch (Exception e) {
			Log.i("exp", "at Sync Profile Data");
			e.printStackTrace();
		} 
		
	}

	/**
	 * Opens its own helper for a single statement. The execSQL result is only logged, and
	 * exceptions are logged and swallowed, so the caller carries on with the next entry either
	 * way.
	 */
	private void updateTblProfileValue(String sql) {

		boolean bool = false;
		try {
			Log.i("info",
					"sql at update user profile values" + sql);
			dbManager = new DataBaseHelper(c);
			bool = dbManager.execSQL(sql);
			Log.i("info", "bool updated successfully " + bool);

		} catch (Exception e) {
			Log.i("exp", "at Sync Profile Data");
			e.printStackTrace();
		} finally {
			if (dbManager != null) {
				dbManager.close();
				dbManager = null;
			}
		}

	}

	/**
	 * Inserts a server row only when no local row has the same PROFILE_ID and USER_VALUE, so a
	 * repeated reply does not create duplicates. The server DB ids for source, creator and updater
	 * are mapped to local USER_IDs through TBL_USERS, and the insert happens only if all three
	 * resolve.
	 */
	private void insertInTableProfilevalue(Map<String,Object> response) {
		String sourceId = null, createdBy = null, updatedBy = null, sql;
		Cursor cursor = null;
		int profileId = 0;

		try {
			Log.i("info",
					"esponse.get(0).get(x_SOURCE_ID) "
							+ response.get("x_SOURCE_ID"));
			dbManager = new DataBaseHelper(c);
			sql = "SELECT * FROM  "+ "TBL_USER_PROFILE_VALUES" + "  WHERE " 
					+ "PROFILE_ID" + " = " + DatabaseUtils.sqlEscapeString(response.get("x_PROFILE_ID").toString())
					+ " AND " + "USER_VALUE"
					+ " = " + DatabaseUtils.sqlEscapeString(response.get("x_USER_VALUE").toString());
			cursor = dbManager.getCursor(sql);
			if (!(cursor.moveToFirst())) {
				ContentValues cv = new ContentValues();
				// This value from getDefaultSecond is written to END_DATE in place of any end date
				// in the reply.
				long dateTime = DateTimeConverterFunction.getDefaultSecond();
				
				sql = "SELECT USER_ID FROM " + "TBL_USERS" + " WHERE "
						+ "DB_ID" + " = "
						+ DatabaseUtils.sqlEscapeString(response.get("x_SOURCE_ID").toString());
				// The duplicate-check cursor is closed before the field is reused for the user
				// lookups.
				cursor.close();
				cursor = dbManager.getCursor(sql); 
				if (cursor.moveToFirst()) {
					sourceId = cursor.getString(cursor.getColumnIndex("USER_ID"));
				}
				
				if (cursor != null)
					cursor.close();

				sql = "SELECT USER_ID FROM " + "TBL_USERS" + " WHERE "
						+ "DB_ID" + " = "
						+ DatabaseUtils.sqlEscapeString(response.get("x_CREATED_BY").toString());
				cursor = dbManager.getCursor(sql);
				if (cursor.moveToFirst()) {
					createdBy = cursor.getString(cursor.getColumnIndex("USER_ID"));
				}

				if (cursor != null)
					cursor.close();

				sql = "SELECT USER_ID FROM " + "TBL_USERS" + " WHERE "
						+ "DB_ID" + " = "
						+ DatabaseUtils.sqlEscapeString(response.get("x_UPDATED_BY").toString());
				cursor = dbManager.getCursor(sql);
				if (cursor.moveToFirst()) {

					updatedBy = cursor.getString(cursor.getColumnIndex("USER_ID"));
				}

				if (cursor != null) {
					cursor.close();
					cursor = null;
				}


				Log.i("info", "sourceId  " + sourceId);
				Log.i("info", "createdBy  " + createdBy);
				Log.i("info", "updatedBy  " + updatedBy);

				if (sourceId != null && createdBy != null && updatedBy != null) {
					cv.put("SOURCE_ID ", sourceId);

					cv.put("PROFILE_ID ", response.get("x_PROFILE_ID") != null ? response
							.get("x_PROFILE_ID").toString() : "");
					cv.put("SOURCE_TYPE", response.get("x_SOURCE_TYPE") != null ? response
							.get("x_SOURCE_TYPE").toString() : "");
					cv.put("USER_VALUE", response.get("x_USER_VALUE") != null ? response
							.get("x_USER_VALUE").toString() : "");
					cv.put("STATUS", response.get("x_STATUS") != null ? response
							.get("x_STATUS").toString() : "");
					cv.put("START_DATE", response.get("x_START_DATE") != null ? response
							.get("x_START_DATE").toString() : "");
					cv.put("END_DATE", dateTime);
					cv.put("CREATED_BY", createdBy);
					cv.put("CREATED_ON", response.get("x_CREATED_ON") != null ? response
							.get("x_CREATED_ON").toString() : "");
					cv.put("UPDATED_BY", updatedBy);
					cv.put("LAST_UPDATED_ON",response.get("x_LAST_UPDATED_ON") != null ? response
									.get("x_LAST_UPDATED_ON").toString(): "");
					// Keeping the server id in DB_ID means later syncs send x_PROFILE_VALUE_ID for
					// this row instead of treating it as new.
					cv.put("DB_ID", response.get("x_PROFILE_VALUE_ID") != null ? response
									.get("x_PROFILE_VALUE_ID").toString()
									: "");

					// The new row id is narrowed to int and only logged.
					profileId = (int) dbManager.insert("TBL_USER_PROFILE_VALUES",
							cv);

					Log.i("info", "profileId " + profileId);
				}
			}
			// Reached with an open cursor only when the duplicate check matched, because the
			// insert path nulls cursor after the last lookup.
			if(cursor != null){
                cursor.close(); 
			}
		} catch (Exception e) {
			Log.i("exp", "at Sync Profile Data");
			e.printStackTrace();
		} finally {
			if (dbManager != null) {
				dbManager.close();
				dbManager = null;
			}
		}

	}

}
