/*
 * Sends locally stored vehicle rows to the EditVehicles SOAP method and writes the server's
 * verdict for each vehicle back into TBL_VEHICLES. syncVehicleData reads the rows, builds one
 * VehicleBean per row and passes the whole list to WebServiceHandler, naming handleEditVehicleData
 * as the callback for the response. handleEditVehicleData then either copies server values into a
 * row or just resets its UPDATION_FLAG to N, one response entry at a time. Both methods start the
 * next step, SyncTableUsers.syncUserData, when they finish without an exception; on an exception
 * they dismiss the dashboard progress dialog instead.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenterex.admin.DashboardActivity;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ksoap2.serialization.SoapObject;

public class SyncEditVehicle {

	/**
	 * Supplies the company, device and user database ids put into the outgoing beans; it is
	 * fetched again at the start of every sync.
	 */
	private ApplicationClass app = null;

	private Context c;

	/**
	 * Source of company_id, type_name and vehicle_id, which decide whether a sync runs and which
	 * rows it reads.
	 */
	private AppPreferences mPrefs;

	/**
	 * The argument must be a Context, or the cast throws a ClassCastException; the same context is
	 * later handed to DataBaseHelper, WebServiceHandler and SyncTableUsers.
	 */
	public SyncEditVehicle(Object object) {
		c = (Context) object;
		app = (ApplicationClass) c.getApplicationContext();
		mPrefs = AppPreferences.getAppPreferences(c);
	}

	public void syncVehicleData() {
		DataBaseHelper dbHelper = null;
		String sql = null;
		Cursor cursor = null;
		try {

			app = (ApplicationClass) c.getApplicationContext();
			// With no company id or no network, nothing is sent and the user sync is not started,
			// so the dialog is dismissed here to keep the dashboard from staying blocked.
			if (mPrefs.getStringValue("company_id", "").equalsIgnoreCase("")
					|| !CommonFunction.isNetworkAvailable(c)) {
				if (DashboardActivity.progress_dialog != null)
					DashboardActivity.progress_dialog.dismiss();
				return;
			}

			dbHelper = new DataBaseHelper(c);

			String typeName = mPrefs.getStringValue("type_name", "");
			// ADMIN users sync every vehicle of their company, and any other type_name syncs only
			// the stored vehicle id; the id is appended unquoted, so company_id 12 gives "SELECT *
			// FROM TBL_VEHICLES WHERE COMPANY_ID =12".
			if (typeName.equalsIgnoreCase("ADMIN")) {
				sql = "SELECT * FROM TBL_VEHICLES WHERE "
						+ "COMPANY_ID =" + mPrefs.getStringValue("company_id", "");
			} else {
				sql = "SELECT * FROM TBL_VEHICLES WHERE "
						+ "VEHICLE_ID =" + mPrefs.getStringValue("vehicle_id", "");
			}
			Log.i("info", "sql at cyncCompanyData " + sql);

			cursor = dbHelper.getCursor(sql);

			// Gets one VehicleBean per cursor row, in cursor order.
			List<SoapObject> updationVehiceList = new ArrayList<SoapObject>();

			String methodName = "EditVehicles";

			if (cursor.moveToFirst()) {


				do {
					// A NULL flag makes toString throw; the catch below then dismisses the dialog
					// and nothing is sent for any row.
					String yOrN = cursor.getString(cursor
                            .getColumnIndex("UPDATION_FLAG")).toString();
					SoapObject addCompleteVehicleBean = new SoapObject("",
							"VehicleBean");
					// A flag other than Y or N still adds an empty VehicleBean to the list.
					if (yOrN.equalsIgnoreCase("Y")) {
						// Locally edited vehicle: send the full record
						String x_UPDATED_BY = app.getUserDbId();
						SoapObject x_VEHICLE_BEAN = new SoapObject("",
								"x_VEHICLE_BEAN");
						x_VEHICLE_BEAN.addProperty("x_COMPANY_ID",
								app.getCompanyDbId());
						x_VEHICLE_BEAN.addProperty("x_DEVICE_ID",
								app.getDeviceDbId());
						x_VEHICLE_BEAN.addProperty("x_FUEL_TYPE_ID",
								cursor.getString(cursor
										.getColumnIndex("FUEL_TYPE_ID")));
						x_VEHICLE_BEAN.addProperty(
								"x_GROSS_VEHICLE_WEIGHT",
								cursor.getString(cursor
										.getColumnIndex("GROSS_VEHICLE_WEIGHT")));
						x_VEHICLE_BEAN.addProperty(
								"x_LAST_UPDATED_ON",
								cursor.getString(cursor
										.getColumnIndex("LAST_UPDATED_ON")));
						x_VEHICLE_BEAN.addProperty("x_LICENSE_PLATE_NO",
								cursor.getString(cursor
										.getColumnIndex("LICENSE_PLATE_NO")));
						x_VEHICLE_BEAN.addProperty(
								"x_LOCAL_VEHICLE_ID ",
								cursor.getString(cursor
										.getColumnIndex("VEHICLE_ID")));
						x_VEHICLE_BEAN.addProperty("x_ODOMETER_READING",
								cursor.getString(cursor
										.getColumnIndex("ODOMETER_READING")));
						x_VEHICLE_BEAN.addProperty("x_STATUS", cursor
								.getString(cursor.getColumnIndex("STATUS")));
						x_VEHICLE_BEAN.addProperty(
								"x_UPDATED_BY ",
								x_UPDATED_BY);
						// DB_ID goes as x_VEHICLE_ID, while the local VEHICLE_ID goes as the local
						// id; the response returns that local id as x_LOCAL_VEHICLE_ID, and
						// handleEditVehicleData uses it to find the row.
						x_VEHICLE_BEAN.addProperty("x_VEHICLE_ID", cursor
								.getString(cursor.getColumnIndex("DB_ID")));
						// The maker is always sent as an empty string and is not read from the
						// cursor.
						x_VEHICLE_BEAN.addProperty("x_VEHICLE_MADE_BY", "");
						x_VEHICLE_BEAN.addProperty(
								"x_VEHICLE_MAKE_YEAR",
								cursor.getString(cursor
										.getColumnIndex("VEHICLE_MAKE_YEAR")));
						x_VEHICLE_BEAN.addProperty("x_VEHICLE_MODEL", cursor
								.getString(cursor
										.getColumnIndex("VEHICLE_MODEL")));
						x_VEHICLE_BEAN.addProperty("x_VEHICLE_NUMBER",
								cursor.getString(cursor
										.getColumnIndex("VEHICLE_NUMBER")));
						x_VEHICLE_BEAN.addProperty(
								"x_VEHICLE_TYPE_ID",
								cursor.getString(cursor
										.getColumnIndex("VEHICLE_TYPE_ID")));
						x_VEHICLE_BEAN.addProperty("x_VEHICLE_VIN ",
								cursor.getString(cursor
										.getColumnIndex("VEHICLE_VIN")));
						
						addCompleteVehicleBean
								.addSoapObject(x_VEHICLE_BEAN);
					} else if (yOrN.equalsIgnoreCase("N")) {
						// Unchanged vehicle: send only the sync information
						SoapObject x_VEHICLE_BEAN = new SoapObject("",
								"x_VEHICLE_SYNC_BEAN");
						x_VEHICLE_BEAN.addProperty("x_COMPANY_ID",
								app.getCompanyDbId());
						x_VEHICLE_BEAN.addProperty(
								"x_LAST_UPDATED_ON",
								cursor.getString(cursor
										.getColumnIndex("LAST_UPDATED_ON")));
						x_VEHICLE_BEAN.addProperty("x_LOCAL_VEHICLE_ID",
								cursor.getString(cursor
										.getColumnIndex("VEHICLE_ID")));
						x_VEHICLE_BEAN.addProperty("x_VEHICLE_ID", cursor
								.getString(cursor.getColumnIndex("DB_ID")));
						addCompleteVehicleBean
								.addSoapObject(x_VEHICLE_BEAN);
					}

					updationVehiceList.add(addCompleteVehicleBean);

				} while (cursor.moveToNext());

				// One web call carries the whole list; the callback is named by a string on this
				// object, so handleEditVehicleData's name and SoapObject parameter must stay in
				// step with that string.
				WebServiceHandler wsObject = WebServiceHandler
						.getServiceInstance(this, c);
				wsObject.initWebService(methodName,
						"handleEditVehicleData", updationVehiceList);

			} else {
				// With no matching rows there is nothing to send, so the chain moves straight on
				// to the user sync.
				Log.i("info1", "Before calling SyncTableUsers");
				SyncTableUsers syncUserObj = new SyncTableUsers(c);
				syncUserObj.syncUserData();

			}
		} catch (Exception ex) {
			if (DashboardActivity.progress_dialog != null)
				DashboardActivity.progress_dialog.dismiss();
			ex.printStackTrace();
		} finally {
			// Runs on every exit, including the early return, where both are still null.
			if (cursor != null)
				cursor.close();
			if (dbHelper != null)
				dbHelper.close();
		}

	}

	// Callback invoked by WebServiceHandler with the EditVehicles response
	public void handleEditVehicleData(SoapObject response) {
		List<Map<String, Object>> list = WebServiceHandler
				.filterResponseToList(response);

		DataBaseHelper dbHelper = null;
		try {
			// An empty response skips the loop but still reaches the user sync below.
			if (list.size() != 0) {
				int count = list.size();

				Log.i("info1", "getPropertyCount() at  sync table EditVehicle "
						+ list.size());
				for (int i = 0; i < count; i++) {

					// A new helper is opened for each entry, and the previous one is closed
					// first; finally closes the last one.
					if (dbHelper != null)
						dbHelper.close();
					dbHelper = new DataBaseHelper(c);
					Set<String> set = list.get(i).keySet();

					// Entries without this key are ignored.
					if (set.contains("x_VEHICLE_RESPONSE_BEAN")) {
						SoapObject soapobject = (SoapObject) list.get(i).get(
								"x_VEHICLE_RESPONSE_BEAN");
						Map<String, String> hmap = new CommonFunction()
								.getKeyWithValues(soapobject);

						Set<String> temp_keys = hmap.keySet();
						String x_VEHICLE_ID = "";
						// x_RESULT picks the action: "Server Updation" overwrites the row with
						// server values, "Local Updation" and "No Updation" only clear the flag,
						// and any other result or a missing key leaves the row as it is.
						if (temp_keys.contains("x_RESULT")) {
							if (hmap.get("x_RESULT").toString()
									.equalsIgnoreCase("Server Updation")) {
								// Server holds newer data: copy it into the local record

								String x_VEHICLE_NUMBER = "";
								String x_FUEL_TYPE_ID = "";
								String x_VEHICLE_TYPE_ID = "";
								String x_VEHICLE_MODEL = "";
								String x_ODOMETER_READING = "";
								String x_VEHICLE_MAKE_YEAR = "";
								// Unlike the other defaults, this one is two quote characters, so
								// without the key the SQL gets VEHICLE_MADE_BY = '''', which
								// stores a single apostrophe.
								String x_VEHICLE_MADE_BY = "''";
								String x_VEHICLE_VIN = "";
								String x_GROSS_VEHICLE_WEIGHT = "";
								String x_STATUS = "";
								String x_UPDATED_BY = "";
								String x_LAST_UPDATED_ON = "";
								String x_LICENSE_PLATE_NO = "";
								
								// These checks match against the set's printed text, not a key
								// lookup, so any key whose name contains the searched name also
								// passes.
								if (temp_keys.toString().contains("x_VEHICLE_NUMBER")) {
									// Each value is escaped exactly once, either here or when the
									// SQL is built, so "O'Brien" lands in the statement as
									// 'O''Brien'.
									x_VEHICLE_NUMBER = escapeSql(hmap.get("x_VEHICLE_NUMBER")
											.toString());
								}
								if (temp_keys.toString().contains("x_FUEL_TYPE_ID")) {
									x_FUEL_TYPE_ID = hmap.get("x_FUEL_TYPE_ID").toString();
								}
								if (temp_keys.toString().contains("x_VEHICLE_TYPE_ID")) {
									x_VEHICLE_TYPE_ID = hmap.get("x_VEHICLE_TYPE_ID").toString();
								}
								if (temp_keys.toString().contains("x_VEHICLE_MODEL")) {
									x_VEHICLE_MODEL = escapeSql(hmap.get("x_VEHICLE_MODEL")
											.toString());
								}
								if (temp_keys.toString().contains("x_ODOMETER_READING")) {
									x_ODOMETER_READING = escapeSql(hmap.get("x_ODOMETER_READING")
											.toString());
								}
								
								if (temp_keys.toString().contains("x_VEHICLE_MAKE_YEAR")) {
									x_VEHICLE_MAKE_YEAR = escapeSql(hmap.get("x_VEHICLE_MAKE_YEAR")
											.toString());
								}
								if (temp_keys.toString().contains("x_VEHICLE_MADE_BY")) {
									x_VEHICLE_MADE_BY = escapeSql(hmap.get("x_VEHICLE_MADE_BY")
											.toString());
								}
								if (temp_keys.toString().contains("x_VEHICLE_VIN")) {
									x_VEHICLE_VIN = escapeSql(hmap.get("x_VEHICLE_VIN")
											.toString());
								}
								if (temp_keys.toString().contains("x_GROSS_VEHICLE_WEIGHT")) {
									x_GROSS_VEHICLE_WEIGHT = escapeSql(hmap.get("x_GROSS_VEHICLE_WEIGHT")
											.toString());
								}
								if (temp_keys.toString().contains("x_STATUS")) {
									x_STATUS = escapeSql(hmap.get("x_STATUS")
											.toString());
								}
								if (temp_keys.toString().contains("x_UPDATED_BY")) {
									x_UPDATED_BY = hmap.get("x_UPDATED_BY")
											.toString();
								}
								if (temp_keys.toString().contains("x_LAST_UPDATED_ON")) {
									x_LAST_UPDATED_ON = escapeSql(hmap.get("x_LAST_UPDATED_ON")
											.toString());
								}
								if (temp_keys.toString().contains("x_LICENSE_PLATE_NO")) {
									x_LICENSE_PLATE_NO = escapeSql(hmap.get("x_LICENSE_PLATE_NO")
											.toString());
								}
								if (temp_keys.toString().contains("x_LOCAL_VEHICLE_ID")) {
									x_VEHICLE_ID = hmap.get("x_LOCAL_VEHICLE_ID")
											.toString();
								}
								
								// Every listed column is overwritten; a key missing from the
								// response writes an empty string. The row is found by
								// x_LOCAL_VEHICLE_ID, which is empty when that key is absent.
								String sever_updation_sql = "Update TBL_VEHICLES set UPDATION_FLAG='N', VEHICLE_NUMBER = '"
										
										+ x_VEHICLE_NUMBER + "', "
										
										+ "FUEL_TYPE_ID = '"
										+ escapeSql(x_FUEL_TYPE_ID) + "', "
										
										+ "VEHICLE_TYPE_ID = '"
										+ escapeSql(x_VEHICLE_TYPE_ID) + "', "
										
										+ "VEHICLE_MODEL = '"
										+ x_VEHICLE_MODEL + "', "
										
										+ "ODOMETER_READING = '"
										+ x_ODOMETER_READING + "', "
										
										+ "VEHICLE_MAKE_YEAR = '"
										+ x_VEHICLE_MAKE_YEAR + "', "
										
										+ "VEHICLE_MADE_BY = '"
										+ x_VEHICLE_MADE_BY + "', "
										
										+ "VEHICLE_VIN = '"
										+ x_VEHICLE_VIN + "', "
										
										+ "GROSS_VEHICLE_WEIGHT = '"
										+ x_GROSS_VEHICLE_WEIGHT + "', "
										
										+ "STATUS = '"
										+ x_STATUS + "', "
										
										+ "UPDATED_BY = '"
										+ escapeSql(x_UPDATED_BY) + "', "
										
										+ "LAST_UPDATED_ON = '"
										+ x_LAST_UPDATED_ON + "', "
										
										+ "LICENSE_PLATE_NO = '"
										+ x_LICENSE_PLATE_NO + "' where "
										
										+ "VEHICLE_ID = '" 
										+ escapeSql(x_VEHICLE_ID) + "'";
								
								Log.i("info", "serverUpdationSql " + sever_updation_sql);
								boolean sever_updation_result = dbHelper
										.execSQL(sever_updation_sql);
								Log.i("info", "sever updation result:"
										+ sever_updation_result);

								dbHelper.close();

							} else if (hmap.get("x_RESULT").toString()
									.equalsIgnoreCase("Local Updation")) {
								String x_LOCAL_VEHICLE_ID = "";
								if (temp_keys.toString().contains(
										"x_LOCAL_VEHICLE_ID")) {
									x_LOCAL_VEHICLE_ID = hmap.get(
											"x_LOCAL_VEHICLE_ID").toString();
								}

								// Only the flag changes and no column is copied, so the local
								// values stay as they were sent.
								String local_updation_sql = "UPDATE TBL_VEHICLES SET "
										+ "UPDATION_FLAG"
										+ "='"
										+ "N"
										+ "' WHERE VEHICLE_ID = '"
										+ escapeSql(x_LOCAL_VEHICLE_ID) + "'";
								Log.i("info", "localUpdationSql " + local_updation_sql);
								boolean local_updation_result = dbHelper
										.execSQL(local_updation_sql);
								Log.i("info", "local updation result:"
										+ local_updation_result);

							} else if (hmap.get("x_RESULT").toString()
									.equalsIgnoreCase("No Updation")) {
								String x_LOCAL_VEHICLE_ID = "";
								if (temp_keys.toString().contains(
										"x_LOCAL_VEHICLE_ID")) {
									x_LOCAL_VEHICLE_ID = hmap.get(
											"x_LOCAL_VEHICLE_ID").toString();
								}

								// Same statement as the Local Updation branch: the row keeps its
								// values and is marked N.
								String no_updation_sql = "UPDATE TBL_VEHICLES SET "
										+ "UPDATION_FLAG"
										+ "='"
										+ "N"
										+ "' WHERE VEHICLE_ID = '"
										+ escapeSql(x_LOCAL_VEHICLE_ID) + "'";
								Log.i("info", "sever updation sql:" + no_updation_sql);
								boolean no_updation_result = dbHelper
										.execSQL(no_updation_sql);
								Log.i("info", "no updation result:"
										+ no_updation_result);
							}
						}

					}
				}
			}
			// Reached after all entries, even when none matched, but only if nothing above threw;
			// an exception skips the user sync.
			Log.i("info1", "Before calling SyncTableUsers");
			SyncTableUsers syncUserObj = new SyncTableUsers(c);
			syncUserObj.syncUserData();
		} catch (Exception e) {
			if (DashboardActivity.progress_dialog != null)
				DashboardActivity.progress_dialog.dismiss();
			e.printStackTrace();
		} finally {

			if (dbHelper != null)
				dbHelper.close();
		}
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// A null value makes replace throw a NullPointerException; for example "5'11" becomes
		// "5''11".
		return value.replace("'", "''");
	}
}
