/*
 * Copies the user's last dispatch state between TBL_USER_LAST_STATUS and AppPreferences, matching
 * the row by the company, user and vehicle ids held in preferences. setValuesInPrefFromLastStatus
 * restores the four dispatch fields. When a positive counter and a dispatch id are present, it
 * also restores distance and counter, sets CommonDriverFunction's static sequence fields and
 * rebuilds its ETA array. setValuesInLastStatus writes the four dispatch fields back to the table.
 * Both methods log exceptions instead of throwing them.
 */
package com.fenterex.preferences;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driver.CommonDriverFunction;

import java.util.Map;

public class DataInUserLastStatus {

	private AppPreferences mPrefs;
	private Object obj;

	public DataInUserLastStatus(Object obj) {
		this.obj = obj;
		mPrefs = AppPreferences.getAppPreferences((Context) obj);
	}

	public void setValuesInPrefFromLastStatus(){
		try {
			String sql = "SELECT DISPATCH_ID, DISPATCH_ACTUAL_ID, DISPATCH_STATUS, GEOFENCE_ID, COUNTER, DISTANCE, SEQUENCE FROM  TBL_USER_LAST_STATUS "
					+ "WHERE COMPANY_ID = "
					+ quote(mPrefs.getStringValue(AppPreferences.COMPANY_ID, ""))
					+ " AND USER_ID ="
					+ quote(mPrefs.getStringValue(AppPreferences.USER_ID, "")) + " "
					+ " AND VEHICLE_ID ="
					+ quote(mPrefs.getStringValue(AppPreferences.VEHICLE_ID, ""));
			DataBaseCommonFunction dbcmf = new DataBaseCommonFunction();
			Map<String, String> mapValue = dbcmf.getSingleRowValueMap(sql,
					(Context) obj);
			// An empty map means no row exists for this company, user and vehicle, so preferences
			// are left unchanged.
			if (!mapValue.isEmpty()) {
				mPrefs.putStringInPreferences(new String[] {
						AppPreferences.DISPATCH_ID,
						AppPreferences.DISPATCH_ACTUAL_ID,
						AppPreferences.DISPATCH_STATUS,
						AppPreferences.GEOFENCE_ID }, new String[] {
						mapValue.get("DISPATCH_ID"),
						mapValue.get("DISPATCH_ACTUAL_ID"),
						mapValue.get("DISPATCH_STATUS"),
						mapValue.get("GEOFENCE_ID"),
				});
				String count = mapValue.get("COUNTER");
				// Null, the text "null" and empty text all become "0", which skips the block
				// below. Any other non-numeric text throws NumberFormatException, which is caught
				// below after the four dispatch values were already saved.
				if(count== null||count.equalsIgnoreCase("null")|| count.equalsIgnoreCase("")){
					count="0";
				}
				if(Integer.parseInt(count)>0 && (mapValue.get("DISPATCH_ID")!=null && !mapValue.get("DISPATCH_ID").equalsIgnoreCase(""))){
					mPrefs.putStringValue(AppPreferences.DISTANCE, mapValue.get("DISTANCE"));
					mPrefs.putStringValue(AppPreferences.COUNTER, count);
					new CommonDriverFunction(obj);
					// A null or non-numeric SEQUENCE throws here, after DISTANCE and COUNTER were
					// already stored, leaving the static sequence fields untouched.
					CommonDriverFunction.stopSequence = Integer.parseInt(mapValue.get("SEQUENCE"));
					new CommonDriverFunction(obj);
					CommonDriverFunction.arraySequence = 0;
					// The counter is read back from preferences and equals the count just stored,
					// for example "5" gives 5.
					new CommonDriverFunction(obj).getETAArray(Integer.parseInt(mPrefs.getStringValue(AppPreferences.COUNTER, "").equalsIgnoreCase("") ?"0":mPrefs.getStringValue(AppPreferences.COUNTER, "")));
				}
			}
		} catch (Exception e) {
			Log.i("Info",
					"Excpetion in setValuesInPrefFromLastStatus :: "
							+ e.getMessage());
			e.printStackTrace();
		}
	}

	public void setValuesInLastStatus() {
		DataBaseHelper dbManager = null;
		// This is only an UPDATE, so if no row matches the three ids nothing is written and no row
		// is created.
		String sql = "UPDATE TBL_USER_LAST_STATUS SET "
					+ "DISPATCH_ID ="
					+ quote(mPrefs.getStringValue(AppPreferences.DISPATCH_ID, ""))
					+ " ,DISPATCH_ACTUAL_ID ="
					+ quote(mPrefs.getStringValue(AppPreferences.DISPATCH_ACTUAL_ID, ""))
					+ " ,DISPATCH_STATUS ="
					+ quote(mPrefs.getStringValue(AppPreferences.DISPATCH_STATUS, ""))
					+ " ,GEOFENCE_ID ="
					+ quote(mPrefs.getStringValue(AppPreferences.GEOFENCE_ID, ""))
					+ "  WHERE COMPANY_ID = "
					+ quote(mPrefs.getStringValue(AppPreferences.COMPANY_ID, ""))
					+ " AND USER_ID ="
					+ quote(mPrefs.getStringValue(AppPreferences.USER_ID, ""))
					+ "  AND VEHICLE_ID ="
					+ quote(mPrefs.getStringValue(AppPreferences.VEHICLE_ID, ""))
					+ "  ";
		try {
			dbManager = new DataBaseHelper((Context) obj);
			dbManager.execSQL(sql);
		} catch (Exception e) {
			Log.i("Info", "Excpetion in getString value :: " + e.getMessage());
		} finally {
			// The helper is closed whether or not execSQL threw.
			if (dbManager != null)
				dbManager.close();
		}
	}

	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}



}
