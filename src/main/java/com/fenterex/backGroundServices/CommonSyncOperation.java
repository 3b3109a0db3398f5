/*
 * Copies records received as ksoap2 SoapObject nodes into local SQLite tables through
 * DataBaseHelper, one row per node. Each single-record method reads fields with getColumnValue and
 * builds an INSERT OR REPLACE statement. Subselects in that statement turn server DB_ID values
 * into local ids, and the statement is then run. The list overloads loop over those methods, and
 * every method that writes COMPANY_ID reloads it from AppPreferences first. Lookups only find rows
 * already stored, so users, vehicles, addresses, dispatches, stops and students must be synced
 * before the records that point at them. Failures are logged and swallowed, so one bad record does
 * not end a batch.
 */
package com.fenterex.backGroundServices;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Keeps only the context, the preferences store and the current company id between calls. Each
 * sync method opens and closes its own DataBaseHelper, so one instance can serve many sync calls
 * in a row.
 */
public class CommonSyncOperation {

	/**
	 * Written into every COMPANY_ID column. Each method that uses it first reloads it from the
	 * "company_id" preference, so after any such call it follows that preference, not the
	 * constructor argument.
	 */
	private String company_id = "";
	private Context context;
	/**
	 * Set from the context's application object. The second constructor leaves it null until a
	 * sync method assigns it.
	 */
	private ApplicationClass app;
	/**
	 * Supplies the company_id, user_id and odometer_reading_meter preference values used below.
	 */
	private AppPreferences mPrefs;

	/**
	 * Takes the company id stored under "company_id", or "" when none is stored.
	 */
	public CommonSyncOperation(Context mcontext) {
		context = mcontext;
		app = (ApplicationClass) context.getApplicationContext();
		mPrefs = AppPreferences.getAppPreferences(mcontext);
		company_id = mPrefs.getStringValue("company_id", "");
	}

	/**
	 * Uses the given company id instead of the stored one, but every method that writes COMPANY_ID
	 * replaces it with the preference value before use.
	 */
	public CommonSyncOperation(Context mcontext, String companyId) {
		context = mcontext;
		mPrefs = AppPreferences.getAppPreferences(mcontext);
		company_id = companyId;
	}

	/**
	 * Stores one address only when RESULT equals "Server Updation", ignoring case, and returns its
	 * CREATED_ON text. Any other RESULT, including a missing one, returns "". Once the gate
	 * passes, CREATED_ON is captured before the write, so it is returned even if the insert then
	 * fails.
	 */
	public String syncAddress(SoapObject address) {
		DataBaseHelper helper = null;
		String vehicle_updated_on = "";
		app = (ApplicationClass) context.getApplicationContext();
		// Reloaded here so COMPANY_ID and getAddressSourceId's "COMPANY" case see the current
		// preference value.
		company_id = mPrefs.getStringValue("company_id", "");
		if (getColumnValue(address, "RESULT").equalsIgnoreCase(
				"Server Updation")) {
			try {
				vehicle_updated_on = getColumnValue(address, "CREATED_ON");

				// ADDRESS1, ADDRESS2 and ADDRESS3 are bound as ? parameters, and every other value
				// is spliced in as a quoted literal. SOURCE_ID comes from getAddressSourceId.
				// CREATED_BY and UPDATED_BY become local USER_IDs by subselect, NULL when that
				// user is not stored. ADDRESS_ID falls back to MAX(ADDRESS_ID)+1: with ids 1..5
				// stored, a new address gets 6. On an empty table MAX is NULL, and so is NULL+1.
				String address_sql = "INSERT OR REPLACE INTO TBL_ADDRESSES (ADDRESS1,DB_ID,ADDRESS2,ADDRESS3,ADDRESS_NAME,CITY,STATE_ID,COUNTRY_ID,ZIP_CODE,LATITUDE,LONGITUDE,SOURCE_CODE,SOURCE_ID,ADDRESS_TYPE_ID,STATUS,START_DATE,CREATED_BY,CREATED_ON,END_DATE,UPDATED_BY,LAST_UPDATED_ON,ADDRESS_ID,COMPANY_ID,UPDATION_FLAG ) "
						+ "VALUES " + "(? ," + "'"
						+ getColumnValue(address, "ADDRESS_ID")
						+ "',?,?" + ",'" + getColumnValue(address, "")
						+ "'," + "'"
						+ getColumnValue(address, "DRIVER_CITY") + "'," + "'"
						+ getColumnValue(address, "DRIVER_STATE_ID") + "',"
						+ "'" + getColumnValue(address, "DRIVER_COUNTRY_ID")
						+ "'," + "'"
						+ getColumnValue(address, "DRIVER_ZIP_CODE") + "',"
						+ "'" + getColumnValue(address, "DRIVER_LATITUDE")
						+ "'," + "'"
						+ getColumnValue(address, "DRIVER_LONGITUDE") + "',"
						+ "'" + getColumnValue(address, "USER_SOURCE_CODE")
						+ "'," + "'"
						+ getAddressSourceId(getColumnValue(address, "USER_SOURCE_CODE") , getColumnValue(address, "USER_ID")) + "',"
						+ "'"
						+ getColumnValue(address, "DRIVER_ADDRESS_TYPE_ID")
						+ "'," + "'" + getColumnValue(address, "STATUS")
						+ "'," + "'" + getColumnValue(address, "START_DATE")
						+ "',"
						+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
						+ getColumnValue(address, "CREATED_BY") + "'),"
						+ "'" + getColumnValue(address, "CREATED_ON") + "',"
						+ "'" + "" + "',"
						+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
						+ getColumnValue(address, "UPDATED_BY") + "')," + "'"
						+ getColumnValue(address, "LAST_UPDATED_ON") + "',"
						+ "COALESCE((SELECT ADDRESS_ID FROM TBL_ADDRESSES WHERE DB_ID = '"
						+ getColumnValue(address, "ADDRESS_ID")
						+ "' AND SOURCE_CODE = '"
						+ getColumnValue(address, "USER_SOURCE_CODE")
						+ "' AND "
						+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
						+ getColumnValue(address, "USER_ID")
						+ "')),(SELECT MAX(ADDRESS_ID)+1 FROM TBL_ADDRESSES)),"
						+ "'" + company_id + "','N')";
				// The full statement is logged before it runs, so it appears in the log even when
				// execution fails.
				Log.i("Info", "Vehicle Sql :: " + address_sql);
				// The helper is created only after the SQL string is built. The finally block
				// therefore closes it only when it exists.
				helper = new DataBaseHelper(context);
				SQLiteDatabase database = helper.getWritableDatabase();
				// Compiling lets the free-text address lines be bound, so quotes inside them need
				// no escaping. Placeholders are numbered from 1, left to right.
				SQLiteStatement statement = database
						.compileStatement(address_sql);
				String address1 = getColumnValue(address, "DRIVER_ADDRESS1");
				String address2 = getColumnValue(address, "DRIVER_ADDRESS2");
				String address3 = getColumnValue(address, "DRIVER_ADDRESS3");

				// Binding order follows placeholder order: 1 is ADDRESS1, and 2 and 3 are ADDRESS2
				// and ADDRESS3.
				statement.bindString(1, address1);
				statement.bindString(2, address2);
				statement.bindString(3, address3);

				// Runs the statement once. An SQL error lands in the catch below, is logged, and
				// the method still returns CREATED_ON.
				statement.execute();
			} catch (Exception e) {
				Log.i("Info", "Exception in syncAddress : "
						+ e.getMessage());
				e.printStackTrace();
			} finally {
				if (helper != null)
					helper.close();
			}
		}
		return vehicle_updated_on;
	}

	/**
	 * Writes one geofence only when x_RECORD_STATUS equals "EXISTING", ignoring case. A node
	 * without that property reads as "" and is skipped.
	 */
	public void syncGeofences(SoapObject geofence) {
		DataBaseHelper helper = null;
		app = (ApplicationClass) context.getApplicationContext();
		company_id = mPrefs.getStringValue("company_id", "");
		if (getColumnValue(geofence, "x_RECORD_STATUS").equalsIgnoreCase(
				"EXISTING")) {
			try {

				// The three ? placeholders are GEOFENCE_TITLE, GEOFENCE_DESCRIPTION and
				// GEOFENCE_NAME, in that order. GEOFENCE_ID reuses the local id already paired
				// with this DB_ID, or takes MAX+1, so a resynced geofence keeps the local key that
				// coordinate and mapping rows look up.
				String geofence_sql = "INSERT OR REPLACE INTO TBL_GEOFENCES (COMPANY_ID,GEOFENCE_TYPE_ID,GEOFENCE_CODE,GEOFENCE_TITLE,GEOFENCE_COLOR,GEOFENCE_DESCRIPTION,GEOFENCE_OPACITY,GEOFENCE_BORDER_COLOR,GEOFENCE_BORDER_WIDTH,GEOFENCE_BORDER_OPACITY,GEOFENCE_AREA,GEOFENCE_VERTEX,STATUS,START_DATE,CREATED_BY,CREATED_ON,UPDATED_BY,LAST_UPDATED_ON,DB_ID,GEOFENCE_CENTER_LATITUDE,GEOFENCE_CENTER_LONGITUDE,GEOFENCE_RADIUS,GEOFENCE_NAME,GEOFENCE_ID,UPDATION_FLAG ) "
						+ "VALUES " + "('"
						+ company_id
						+ "',"
						+ "'"
						+ getColumnValue(geofence, "x_GEOFENCE_TYPE_ID")
						+ "',"
						+ "'"
						+ getColumnValue(geofence, "x_GEOFENCE_CODE")
						+ "'," // GEOFENCE_CODE,
						+ "?,"
						+ "'"
						+ getColumnValue(geofence, "x_GEOFENCE_COLOR")
						+ "',?," // GEOFENCE_DESCRIPTION
						+ "'"
						+ getColumnValue(geofence, "x_GEOFENCE_OPACITY")
						+ "',"
						+ "'"
						+ getColumnValue(geofence, "x_GEOFENCE_BORDER_COLOR")
						+ "',"
						+ "'"
						+ getColumnValue(geofence, "x_GEOFENCE_BORDER_WIDTH")
						+ "',"
						+ "'"
						+ getColumnValue(geofence,
								"x_GEOFENCE_BORDER_OPACITY")
						+ "',"
						+ "'"
						+ getColumnValue(geofence, "x_GEOFENCE_AREA")
						+ "',"
						+ "'"
						+ getColumnValue(geofence, "x_GEOFENCE_VERTEX")
						+ "',"
						+ "'"
						+ getColumnValue(geofence, "x_STATUS")
						+ "',"
						+ "'"
						+ getColumnValue(geofence, "x_START_DATE")
						+ "'," // START_DATE
						+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
						+ getColumnValue(geofence, "x_CREATED_BY") + "'),"
						+ "'" + getColumnValue(geofence, "x_CREATED_ON")
						+ "'," // CREATED_ON
						+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
						+ getColumnValue(geofence, "x_UPDATED_BY") + "'),"
						+ "'" + getColumnValue(geofence, "x_LAST_UPDATED_ON")
						+ "'," // LAST_UPDATED_ON,
						+ "'" + getColumnValue(geofence, "x_GEOFENCE_ID")
						+ "'," // DB_ID,
						+ "'"
						+ getColumnValue(geofence, "x_GEOFENCE_CENTER_LATITUED")
						+ "'," // GEOFENCE_CENTER_LATITUDE,
						+ "'"
						+ getColumnValue(geofence, "x_GEOFENCE_CENTER_LONGITUDE")
						+ "'," // GEOFENCE_CENTER_LONGITUDE,
						+ "'" + getColumnValue(geofence, "x_GEOFENCE_RADIUS")
						+ "'," + "?,"
						+ "COALESCE((SELECT GEOFENCE_ID FROM TBL_GEOFENCES WHERE DB_ID = '"
						+ getColumnValue(geofence, "x_GEOFENCE_ID")
						+ "'),(SELECT MAX(GEOFENCE_ID)+1 FROM TBL_GEOFENCES))," + "'N')";
				// Logged before the helper opens, so a failing statement can still be read in the
				// log.
				Log.i("Info", "Geofence Sql :: " + geofence_sql);
				helper = new DataBaseHelper(context);
				SQLiteDatabase database = helper.getWritableDatabase();
				SQLiteStatement statement = database
						.compileStatement(geofence_sql);
				// This one x_GEOFENCE_NAME value fills all three placeholders, so title,
				// description and name are stored identical.
				String geofence_name = getColumnValue(geofence,
						"x_GEOFENCE_NAME");
				Log.i("info", "geoName " + geofence_name);

				statement.bindString(1, geofence_name);
				statement.bindString(2, geofence_name);
				statement.bindString(3, geofence_name);
				// A failure here is caught, logged and not reported to the caller, because the
				// method returns nothing.
				statement.execute();
			} catch (Exception e) {
				Log.i("Info", "Exception in syncGeofences : "
						+ e.getMessage());
				e.printStackTrace();
			} finally {
				if (helper != null)
					helper.close();
			}
		}
	}

	/**
	 * Writes one coordinate node. These nodes are told apart by having no x_RECORD_STATUS property
	 * at all, so a node that has one, whatever its value, is ignored here.
	 */
	public void syncGeofenceCoordinates(SoapObject geofence) {
		DataBaseHelper helper = null;
		app = (ApplicationClass) context.getApplicationContext();
		company_id = mPrefs.getStringValue("company_id", "");
		if (!geofence.hasProperty("x_RECORD_STATUS")) {
			try {

				// GEOFENCE_ID is looked up among active (STATUS 'A') geofences by the server
				// geofence id, so the parent must be synced and active first, or the column gets
				// NULL. x_SEQUENCE_NUMBER is stored as CORDINATE_NUMBER. GEOFENCE_CORDINATE_ID
				// reuses the local id for this DB_ID or takes MAX+1.
				String geofence_sql = "INSERT OR REPLACE INTO TBL_GEOFENCE_CORDINATES (COMPANY_ID,GEOFENCE_ID,DB_ID,LATITUDE,LONGITUDE,CORDINATE_NUMBER,STATUS,START_DATE,CREATED_BY,CREATED_ON,UPDATED_BY,LAST_UPDATED_ON,GEOFENCE_CORDINATE_ID,UPDATION_FLAG ) "
						+ "VALUES " + "('"
						+ company_id
						+ "',"
						+ "(SELECT GEOFENCE_ID FROM TBL_GEOFENCES WHERE STATUS = 'A' AND DB_ID ='"
						+ getColumnValue(geofence, "x_GEOFENCE_ID") + "')," + // GEOFENCE_ID,
						"'"
						+ getColumnValue(geofence, "x_GEOFENCE_CORDINATE_ID") + "'," + // DB_ID,
						"'"
						+ getColumnValue(geofence, "x_LATITUDE")
						+ "',"
						+ "'"
						+ getColumnValue(geofence, "x_LONGITUDE")
						+ "',"
						+ "'" + getColumnValue(geofence, "x_SEQUENCE_NUMBER")
						+ "'," + // CORDINATE_NUMBER,
						"'" + getColumnValue(geofence, "x_STATUS") + "'," + // STATUS,
						"'"
						+ getColumnValue(geofence, "x_START_DATE")
						+ "',"
						+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
						+ getColumnValue(geofence, "x_CREATED_BY") + "')," + // CREATED_BY,
						"'" + getColumnValue(geofence, "x_CREATED_ON") + "'," + // CREATED_ON,
						"(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
						+ getColumnValue(geofence, "x_UPDATED_BY") + "')," + // UPDATED_BY,
						"'" + getColumnValue(geofence, "x_LAST_UPDATED_ON") + "'," + // LAST_UPDATED_ON,
						"COALESCE((SELECT GEOFENCE_CORDINATE_ID  FROM TBL_GEOFENCE_CORDINATES WHERE DB_ID = '"
						+ getColumnValue(geofence, "x_GEOFENCE_CORDINATE_ID") + "'),"
						+ "(SELECT MAX(GEOFENCE_CORDINATE_ID)+1 FROM TBL_GEOFENCE_CORDINATES))," + "'N')";
				helper = new DataBaseHelper(context);
				// helper.execSQL reports success as a boolean, which is only logged. The caller
				// gets no result.
				boolean flag = helper.execSQL(geofence_sql);
				Log.i("Info", "Geofence CoordinateSql :: " + geofence_sql
						+ "\nFlag :" + flag);
			} catch (Exception e) {
				Log.i("Info", "Exception in syncGeofenceCoordinates : "
						+ e.getMessage());
				e.printStackTrace();
			} finally {
				if (helper != null)
					helper.close();
			}

		}
	}

	/**
	 * Writes one geofence-to-source mapping, gated like syncGeofences on x_RECORD_STATUS equal to
	 * "EXISTING".
	 */
	public void syncGeofenceMapping(SoapObject geofence) {
		DataBaseHelper helper = null;
		app = (ApplicationClass) context.getApplicationContext();
		company_id = mPrefs.getStringValue("company_id", "");
		if (getColumnValue(geofence, "x_RECORD_STATUS").equalsIgnoreCase(
				"EXISTING")) {
			try {

				// SOURCE_ID is turned from a server address id into the local ADDRESS_ID by
				// getAddressId, which gives "" when that address is not stored. GEOFENCE_ID
				// resolves only against active geofences. This insert sets no UPDATION_FLAG, and
				// ASSOCIATION_ID follows the same reuse-or-MAX+1 rule.
				String geofence_sql = "INSERT OR REPLACE INTO TBL_GEOFENCE_MAPPINGS (COMPANY_ID,GEOFENCE_ID,DB_ID,SOURCE_CODE,SOURCE_ID,STATUS,START_DATE,CREATED_BY,CREATED_ON,UPDATED_BY,LAST_UPDATED_ON,ASSOCIATION_ID) "
						+ "VALUES " + "('"
						+ company_id
						+ "',"
						+ "(SELECT GEOFENCE_ID FROM TBL_GEOFENCES WHERE STATUS = 'A' AND DB_ID ='"
						+ getColumnValue(geofence, "x_GEOFENCE_ID") + "'),"
						+ "'" + getColumnValue(geofence, "x_GEOFENCE_MAPPING_ID")
						+ "'," // DB_ID,
						+ "'" + getColumnValue(geofence, "x_SOURCE_CODE") + "'," // SOURCE_CODE,
						+ "'"
						+ getAddressId(getColumnValue(geofence, "x_SOURCE_ID"))
						+ "',"
						+ "'"
						+ getColumnValue(geofence, "x_STATUS")
						+ "',"
						+ "'"
						+ getColumnValue(geofence, "x_START_DATE")
						+ "'," // START_DATE
						+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
						+ getColumnValue(geofence, "x_CREATED_BY") + "'),"
						+ "'" + getColumnValue(geofence, "x_CREATED_ON")
						+ "'," // CREATED_ON
						+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
						+ getColumnValue(geofence, "x_UPDATED_BY") + "'),"
						+ "'" + getColumnValue(geofence, "x_LAST_UPDATED_ON") + "'," // LAST_UPDATED_ON,
						+ "COALESCE((SELECT ASSOCIATION_ID FROM  "
						+ "TBL_GEOFENCE_MAPPINGS WHERE DB_ID = '"
						+ getColumnValue(geofence, "x_GEOFENCE_MAPPING_ID")
						+ "'),(SELECT MAX(ASSOCIATION_ID)+1 FROM TBL_GEOFENCE_MAPPINGS)))";
				Log.i("Info", "Geofence syncGeofenceMapping Sql :: "
						+ geofence_sql);
				helper = new DataBaseHelper(context);
				// The boolean result is only logged. Nothing is returned to the caller.
				boolean flag = helper.execSQL(geofence_sql);
				Log.i("info", "Geofence syncGeofenceMapping Sql :: "
						+ geofence_sql + "\nFlag :" + flag);
			} catch (Exception e) {
				Log.i("Info", "Exception in syncGeofenceMapping : "
						+ e.getMessage());
				e.printStackTrace();
			} finally {
				if (helper != null)
					helper.close();
			}

		}
	}

	/**
	 * Writes one student with no status gate, so every node passed in is stored.
	 */
	public void syncStudents(SoapObject students) {
		DataBaseHelper helper = null;
		app = (ApplicationClass) context.getApplicationContext();
		company_id = mPrefs.getStringValue("company_id", "");
		try {

			// Every value passes through getSqlValue, so apostrophes survive the quoted literals.
			// For example, a last name O'Brien is written as 'O''Brien' and stored as O'Brien.
			// STUDENT_ID reuses the local id for x_STUDENT_ID or takes MAX(STUDENT_ID)+1.
			String student_sql = "INSERT OR REPLACE INTO TBL_STUDENTS (COMPANY_ID,DB_ID,STUDENT_FIRST_NAME,STUDENT_MIDDLE_NAME,STUDENT_LAST_NAME,NATIONALITY,SPECIAL_NEED,GRADE,FATHER_FIRST_NAME,FATHER_MIDDLE_NAME,FATHER_LAST_NAME,MOTHER_FIRST_NAME,MOTHER_MIDDLE_NAME,MOTHER_LAST_NAME,DOB,SEX,STUDENT_NUMBER,STATUS,START_DATE,CREATED_BY,CREATED_ON,UPDATED_BY,LAST_UPDATED_ON,STUDENT_ID,UPDATION_FLAG) "
					+ "VALUES "
					+ "('"
					+ company_id
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_STUDENT_ID")
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_STUDENT_FIRST_NAME")
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_STUDENT_MIDDLE_NAME")
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_STUDENT_LAST_NAME")
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_NATIONALITY")
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_SPECIAL_NEED")
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_GRADE")
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_FATHER_FIRST_NAME")
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_FATHER_MIDDLE_NAME")
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_FATHER_LAST_NAME")
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_MOTHER_FIRST_NAME")
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_MOTHER_MIDDLE_NAME")
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_MOTHER_LAST_NAME")
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_DOB")
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_SEX")
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_STUDENT_NUMBER")
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_STATUS")
					+ "',"
					+ "'"
					+ getSqlValue(students, "x_START_DATE")
					+ "'," // START_DATE
					+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getSqlValue(students, "x_CREATED_BY") + "'),"
					+ "'" + getSqlValue(students, "x_CREATED_ON") + "',"
					+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getSqlValue(students, "x_UPDATED_BY") + "'),"
					+ "'" + getSqlValue(students, "x_LAST_UPDATED_ON")
					+ "'," // last_updated_on,
					+ "COALESCE((SELECT STUDENT_ID FROM  TBL_STUDENTS WHERE DB_ID = '" + getSqlValue(
					students, "x_STUDENT_ID")
					+ "'),(SELECT MAX(STUDENT_ID)+1 FROM TBL_STUDENTS)),"
					+ "'N')";
			Log.i("Info", "Geofence syncStudents Sql :: " + student_sql);
			helper = new DataBaseHelper(context);
			// The boolean result of execSQL is not checked. A failed write leaves no trace beyond
			// what the helper itself does.
			helper.execSQL(student_sql);
		} catch (Exception e) {
			Log.i("Info", "Exception in syncStudents : " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (helper != null)
				helper.close();
		}
	}

	/**
	 * Returns the property as text, or "" when the property is absent or its text equals
	 * "anyType{}", ignoring case. The result is never null, so callers can call equalsIgnoreCase
	 * on it directly.
	 */
	private String getColumnValue(SoapObject object, String key) {
		String string = "";
		// The property is read twice, once to test it and once to return it. Both reads use the
		// same key.
		if (object.hasProperty(key)
				&& !object.getPropertyAsString(key).equalsIgnoreCase("anyType{}")) {
			string = object.getPropertyAsString(key);
		}
		return string;
	}

	/**
	 * Same as getColumnValue, but doubles each single quote so the text can sit inside a '...'
	 * literal. "" stays "".
	 */
	private String getSqlValue(SoapObject object, String key) {
		return getColumnValue(object, key).replace("'", "''");
	}

	/**
	 * Maps an address owner to a local id by source code, ignoring case. "COMPANY" gives the
	 * current company id. "STUDENT" looks up the local STUDENT_ID for the server id, and any other
	 * code looks up the local USER_ID. Returns "" when the lookup yields null or throws.
	 */
	private String getAddressSourceId(String user_source_code, String userId) {
		DataBaseHelper helper = null;
		Cursor cursor = null;
		app = (ApplicationClass) context.getApplicationContext();
		company_id = mPrefs.getStringValue("company_id", "");
		String id = "";
		try {
			helper = new DataBaseHelper(context);

			// The company case needs no query, so "company" with an empty userId still yields the
			// stored company id.
			if (user_source_code.equalsIgnoreCase("COMPANY")) {
				id = company_id;
			} else {
				// userId is appended without quotes, so it must be numeric text for the comparison
				// to be written as a number.
				if (user_source_code.equalsIgnoreCase("STUDENT"))
					id = new DataBaseCommonFunction().getSingleValue(
							"SELECT STUDENT_ID FROM TBL_STUDENTS WHERE DB_ID = "
									+ userId, context);
				else
					id = new DataBaseCommonFunction().getSingleValue(
							"SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "
									+ userId, context);
			}
			// Normalised so the caller's string concatenation never writes the text "null".
			if (id == null)
				id = "";
			Log.i("info", "sourceId " + id);
		} catch (Exception e) {
			Log.i("Info", "Exception in getAddressSourceId : " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (helper != null)
				helper.close();
		}

		return id;
	}

	/**
	 * Turns a server address id into the local ADDRESS_ID, returning "" when no row matches or the
	 * query throws. Geofence mappings and dispatch stops use it. The id is appended unquoted, so
	 * it must be numeric text.
	 */
	private String getAddressId(String string) {
		DataBaseHelper helper = null;
		Cursor cursor = null;
		app = (ApplicationClass) context.getApplicationContext();
		company_id = mPrefs.getStringValue("company_id", "");
		String id = "";
		try {
			helper = new DataBaseHelper(context);
			cursor = helper
					.getCursor("SELECT ADDRESS_ID FROM TBL_ADDRESSES WHERE DB_ID = "
							+ string);
			// Only the first matching row is read. If several rows share a DB_ID, the rest are
			// ignored.
			if (cursor.moveToFirst()) {
				id = cursor.getString(cursor.getColumnIndex("ADDRESS_ID"));
			}
		} catch (Exception e) {
			Log.i("Info", "Exception in getAddressId : " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (helper != null)
				helper.close();
		}

		return id;
	}

	/**
	 * Stores the company only when RESULT is present and equals "Server Updation", then returns
	 * its local COMPANY_ID. Returns null when the gate fails or an exception is thrown. It neither
	 * reads nor sets the company_id field.
	 */
	public String syncCompanyData(SoapObject company) {
		DataBaseHelper helper = null;
		String companyId = null;
		try {
			if (company.hasProperty("RESULT")
					&& company.getPropertyAsString("RESULT").equalsIgnoreCase(
							"Server Updation")) {
				helper = new DataBaseHelper(context);
				String createdBy = getColumnValue(company, "CREATED_BY");
				String updatedBy = getColumnValue(company, "UPDATED_BY");
				// CREATED_BY and UPDATED_BY arrive as server user ids. They are swapped for local
				// USER_IDs before being written as literals, and a lookup that finds nothing
				// becomes "" below.
				if (createdBy != null) {
					String sql_Created = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
							+ createdBy + "'";
					createdBy = new DataBaseCommonFunction().getSingleValue(
							sql_Created, context);
				}
				if (updatedBy != null) {
					String sql_updated = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
							+ updatedBy + "'";
					updatedBy = new DataBaseCommonFunction().getSingleValue(
							sql_updated, context);
				}
				String Industry_type_id = "";
				// INDUSTRY_TYPE_ID comes from x_COMPANY_TYPE_ID and stays "" when the node lacks
				// it.
				if (company.hasProperty("x_COMPANY_TYPE_ID"))
					Industry_type_id = getColumnValue(company,
							"x_COMPANY_TYPE_ID");
				// getSingleValue can return null for an unmatched user. Blanking here keeps the
				// literal from becoming 'null'.
				if (createdBy == null)
					createdBy = "";
				if (updatedBy == null)
					updatedBy = "";
				// COMPANY_ID is the local key. An existing row for this server DB_ID keeps its id,
				// otherwise MAX(COMPANY_ID)+1 is used: stored ids 1 and 2 give 3. The server id
				// appears unquoted inside the subselect but quoted as the DB_ID value.
				String update_sql = "INSERT OR REPLACE INTO TBL_COMPANIES (COMPANY_ID,COMPANY_CODE,COMPANY_NAME,COMPANY_DESCRIPTION,COMPANY_DOMAIN,COMPANY_EMAIL,COMPANY_ALTR_EMAIL,TELEPHONE_NUMBER,FAX_NUMBER,STATUS,START_DATE,END_DATE,CREATED_BY,CREATED_ON,UPDATED_BY,LAST_UPDATED_ON,DB_ID,UPDATION_FLAG,INDUSTRY_TYPE_ID) "
						+ "VALUES (COALESCE((SELECT COMPANY_ID FROM TBL_COMPANIES WHERE DB_ID = "
						+ getColumnValue(company, "COMPANY_ID")
						+ "),"
						+ "(SELECT MAX(COMPANY_ID)+1 FROM TBL_COMPANIES)),"
						+ "'"
						+ getColumnValue(company, "com_code")
						+ "',"
						+ "'"
						+ getColumnValue(company, "com_name")
						+ "',"
						+ "'"
						+ getColumnValue(company, "com_desc")
						+ "',"
						+ "'"
						+ getColumnValue(company, "com_domain")
						+ "',"
						+ "'"
						+ getColumnValue(company, "com_email")
						+ "',"
						+ "'"
						+ getColumnValue(company, "com_alt_email")
						+ "',"
						+ "'"
						+ getColumnValue(company, "com_Telephone")
						+ "',"
						+ "'"
						+ getColumnValue(company, "com_FaxNO")
						+ "',"
						+ "'"
						+ getColumnValue(company, "STATUS")
						+ "',"
						+ "'"
						+ getColumnValue(company, "START_DATE")
						+ "',"
						+ "'"
						+ getColumnValue(company, "END_DATE")
						+ "',"
						+ "'"
						+ createdBy
						+ "',"
						+ "'"
						+ getColumnValue(company, "CREATED_ON")
						+ "',"
						+ "'"
						+ updatedBy
						+ "'," // USER_ID based on DB_ID
						+ "'"
						+ getColumnValue(company, "UPDATED_ON")
						+ "'," // LAST_UPDATED_ON
						+ "'"
						+ getColumnValue(company, "COMPANY_ID")
						+ "'" // DB_ID
						+ ",'N','" + Industry_type_id + "')";
				Log.i("Info", "syncCompanyData :: " + update_sql);
				helper.execSQL(update_sql);

				// GETTING LOCAL COMPANY ID FROM SERVER COMPANY_ID
				String sql_cc = "SELECT COMPANY_ID FROM TBL_COMPANIES WHERE DB_ID = "
						+ getColumnValue(company, "COMPANY_ID");
				// The lookup runs after the write, so the returned id is the one just reused or
				// assigned for this server COMPANY_ID.
				companyId = new DataBaseCommonFunction().getSingleValue(sql_cc,
						context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Info", "Exception in syncCompanyData : " + e.getMessage());
		} finally {
			if (helper != null)
				helper.close();
		}
		return companyId;
	}

	/**
	 * Writes one dispatch with no status gate and returns its x_CREATED_ON text, or "" when that
	 * property is absent.
	 */
	public String syncDispatches(SoapObject company) {
		DataBaseHelper helper = null;
		app = (ApplicationClass) context.getApplicationContext();
		company_id = mPrefs.getStringValue("company_id", "");
		String dateUpdated = "";
		try {
			// Captured before any SQL runs, so the value is returned even if the insert fails.
			dateUpdated = getColumnValue(company, "x_CREATED_ON");
			// Server trip fields map onto DISPATCH_* columns. Driver, vehicle and start/end
			// address ids go through subselects, each NULL when the referenced record is not yet
			// stored. DISPATCH_ID reuses the local id for x_TRIP_ID or takes MAX+1. Distance,
			// travel time and the seven weekday flags follow UPDATION_FLAG in column order.
			String geofence_sql = "INSERT OR REPLACE INTO TBL_DISPATCHES (COMPANY_ID,DB_ID,DISPATCH_NUMBER, DISPATCH_NAME,DISPATCH_DESC,"
					+ "DISPATCH_START_TIME,DISPATCH_END_TIME,DISPATCH_LOADING_TIME,DISPATCH_UNLOADING_TIME,"
					+ "FIRST_DRIVER_ID,SECOND_DRIVER_ID,THIRD_DRIVER_ID,VEHICLE_ID,DISPATCH_STATUS_ID, "
					+ "DISPATCH_COST,DISPATCH_JOB_PO,DISPATCH_CUSTOMER,END_ADDRESS_ID,START_ADDRESS_ID,"
					+ "DAILY_BASIS,STATUS,START_DATE,END_DATE,CREATED_BY,CREATED_ON,UPDATED_BY,LAST_UPDATED_ON,DISPATCH_ID,UPDATION_FLAG,"
					+ "SHIP_TO_DISTANCE,DISTANCE_TRAVELLED_TIME,MONDAY,TUESDAY,WEDNESDAY,THURSDAY,FRIDAY,SATURDAY,SUNDAY) "

					+ " VALUES "
					+ "('"
					+ company_id
					+ "'," // COMPANY_ID
					+ "'"
					+ getColumnValue(company, "x_TRIP_ID")
					+ "'," // DB_ID
					+ "'"
					+ getColumnValue(company, "x_TRIP_NUMBER")
					+ "'," // DISPATCH_NUMBER
					+ "'"
					+ getColumnValue(company, "x_TRIP_NAME")
					+ "'," // DISPATCH_NAME
					+ "'"
					+ getColumnValue(company, "x_TRIP_DESC")
					+ "'," // DISPATCH_DESC
					+ "'"
					+ getColumnValue(company, "x_TRIP_START_TIME")
					+ "'," // DISPATCH_START_TIME,
					+ "'"
					+ getColumnValue(company, "x_TRIP_END_TIME")
					+ "'," // DISPATCH_END_TIME,
					+ "'"
					+ getColumnValue(company, "x_TRIP_LOADING_TIME")
					+ "'," // DISPATCH_LOADING_TIME,
					+ "'"
					+ getColumnValue(company, "x_TRIP_UNLOADING_TIME")
					+ "'," // DISPATCH_UNLOADING_TIME
					+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getColumnValue(company, "x_FIRST_DRIVER_ID")
					+ "'),"
					+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getColumnValue(company, "x_SECOND_DRIVER_ID")
					+ "'),"
					+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getColumnValue(company, "x_THIRD_DRIVER_ID")
					+ "'),"
					+ "(SELECT VEHICLE_ID FROM TBL_VEHICLES WHERE DB_ID = '"
					+ getColumnValue(company, "x_VEHICLE_ID") + "'),"
					+

					"'" + getColumnValue(company, "x_TRIP_STATUS_ID")
					+ "'," + "'"
					+ getColumnValue(company, "x_TRIP_COST") + "'," + "'"
					+ getColumnValue(company, "x_TRIP_JOB_PO") + "'," + "'"
					+ getColumnValue(company, "x_TRIP_CUSTOMER") + "',"
					+

					"(SELECT ADDRESS_ID FROM TBL_ADDRESSES WHERE DB_ID = '"
					+ getColumnValue(company, "x_TRIP_END_ADDRESS_ID")
					+ "'),"
					+ "(SELECT ADDRESS_ID FROM TBL_ADDRESSES WHERE DB_ID = '"
					+ getColumnValue(company, "x_TRIP_START_ADDRESS_ID") + "'),"
					+ "'"
					+ getColumnValue(company, "x_DAILY_BASIS_FLAG") + "',"
					+ "'" + getColumnValue(company, "x_STATUS") + "',"
					+ "'"
					+ getColumnValue(company, "x_START_DATE") + "',"
					+ "'"
					+ getColumnValue(company, "x_END_DATE") + "',"
					+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getColumnValue(company, "x_CREATED_BY") + "'),"
					+ "'"
					+ getColumnValue(company, "x_CREATED_ON") + "',"
					+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getColumnValue(company, "x_UPDATED_BY") + "'),"
					+ "'" + getColumnValue(company, "x_LAST_UPDATED_ON")
					+ "'," // last_updated_on,

					+ "COALESCE((SELECT DISPATCH_ID FROM  TBL_DISPATCHES WHERE DB_ID = '"
					+ getColumnValue(company, "x_TRIP_ID")
					+ "'),(SELECT MAX(DISPATCH_ID)+1 FROM TBL_DISPATCHES))," + "'N',"
					+ "'" + getColumnValue(company, "x_DISPATCH_DISTANCE") + "', " +
					"'" + getColumnValue(company, "x_DISPATCH_TRAVELLED_TIME") + "', " +
					"'" + getColumnValue(company, "x_MONDAY") + "', " +
					"'" + getColumnValue(company, "x_TUESDAY") + "', " +
					"'" + getColumnValue(company, "x_WEDNESDAY") + "', " +
					"'" + getColumnValue(company, "x_THURSDAY") + "', " +
					"'" + getColumnValue(company, "x_FRIDAY") + "', " +
					"'" + getColumnValue(company, "x_SATURDAY") + "', " +
					"'" + getColumnValue(company, "x_SUNDAY") + "')";
			Log.i("Info", "Geofence syncDispatches Sql :: " + geofence_sql);
			helper = new DataBaseHelper(context);
			helper.execSQL(geofence_sql);
		} catch (Exception e) {
			Log.i("Info", "Exception in syncDispatches : " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (helper != null)
				helper.close();
		}

		return dateUpdated;
	}

	/**
	 * Writes one dispatch stop with no status gate. It links the stop to its dispatch through a
	 * separate lookup that accepts only active (STATUS 'A') dispatches.
	 */
	public void syncDispatchStops(SoapObject geofence) {
		DataBaseHelper helper = null;
		app = (ApplicationClass) context.getApplicationContext();
		company_id = mPrefs.getStringValue("company_id", "");
		try {
			String query_dispatch = "SELECT DISPATCH_ID FROM TBL_DISPATCHES WHERE STATUS = 'A' AND DB_ID ='"
					+ getColumnValue(geofence, "x_DISPATCH_ID") + "'";
			String dispatch_id = new DataBaseCommonFunction()
					.getSingleValue(query_dispatch, context);
			// An unmatched dispatch is stored as '' rather than NULL, because the id is spliced in
			// as a quoted literal.
			if (dispatch_id == null)
				dispatch_id = "";
			// ADDRESS_ID comes from getAddressId, so the address must already be stored.
			// DISPATCH_STOP_ID reuses the local id for x_DISPATCHE_STOPS_ID or takes MAX+1: with
			// stops 1..9 stored, a new stop gets 10.
			String geofence_sql = "INSERT OR REPLACE INTO TBL_DISPATCH_STOPS (COMPANY_ID,DISPATCH_ID,DB_ID,"
					+ "STOP_SEQUENCE,ADDRESS_ID,STOP_START_TIME,STOP_END_TIME,STOP_LOADING_TIME,STOP_UNLOADING_TIME,STATUS,"
					+ "START_DATE,END_DATE,CREATED_BY,CREATED_ON,UPDATED_BY,LAST_UPDATED_ON, DISPATCH_STOP_ID,UPDATION_FLAG,DISTANCE,DISTANCE_TRAVELLED_TIME) "

					+ "VALUES "
					+ "('"
					+ company_id
					+ "',"
					+ "'"
					+ dispatch_id
					+ "'," // dispatch_id,
					+ "'"
					+ getColumnValue(geofence, "x_DISPATCHE_STOPS_ID")
					+ "'," // db_id,
					+ "'"
					+ getColumnValue(geofence, "x_STOP_SQUENCE")
					+ "'," // stop_sequence
					+ "'"
					+ getAddressId(getColumnValue(geofence, "x_ADDRESS_ID"))
					+ "'," // local address_id for the server address id
					+ "'"
					+ getColumnValue(geofence, "x_STOP_START_TIME")
					+ "'," // start_time
					+ "'"
					+ getColumnValue(geofence, "x_STOP_END_TIME")
					+ "'," // end_time
					+ "'"
					+ getColumnValue(geofence, "x_STOP_LOADING_TIME")
					+ "',"
					+ // loading_time
					"'"
					+ getColumnValue(geofence, "x_STOP_UNLOADING_TIME")
					+ "',"
					+ // unloading_time
					"'"
					+ getColumnValue(geofence, "x_STATUS")
					+ "',"
					+ "'"
					+ getColumnValue(geofence, "x_START_DATE")
					+ "',"
					+ "'"
					+ getColumnValue(geofence, "x_END_DATE")
					+ "',"
					+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getColumnValue(geofence, "x_CREATED_BY")
					+ "'),"
					+ "'"
					+ getColumnValue(geofence, "x_CREATED_ON")
					+ "',"
					+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getColumnValue(geofence, "x_UPDATED_BY")
					+ "'),"
					+ "'"
					+ getColumnValue(geofence, "x_LAST_UPDATED_ON")
					+ "',"
					+ "COALESCE((SELECT DISPATCH_STOP_ID FROM "
					+ " TBL_DISPATCH_STOPS WHERE DB_ID = '"
					+ getColumnValue(geofence, "x_DISPATCHE_STOPS_ID")
					+ "'),(SELECT MAX(DISPATCH_STOP_ID)+1 FROM TBL_DISPATCH_STOPS))," + "'N',"
					+ "'" + getColumnValue(geofence, "x_DISTANCE") + "'," +
					"'" + getColumnValue(geofence, "x_STOP_TRAVEL_TIME") + "')";
			Log.i("Info", "Geofence syncDispatchStops Sql :: "
					+ geofence_sql);
			helper = new DataBaseHelper(context);
			helper.execSQL(geofence_sql);
		} catch (Exception e) {
			Log.i("Info", "Exception in syncDispatchStops : "
					+ e.getMessage());
			e.printStackTrace();
		} finally {
			if (helper != null)
				helper.close();
		}
	}

	/**
	 * Writes one vehicle and, the first time a usable reading arrives, records an odometer
	 * starting value in preferences. syncVehicles is its only caller.
	 */
	private void syncVehicle(SoapObject vehicle) {
		DataBaseHelper helper = null;
		app = (ApplicationClass) context.getApplicationContext();
		company_id = mPrefs.getStringValue("company_id", "");
		try {
			// odometerReading holds the x_VEHICLE_NUMBER text. It is written upper-cased to
			// VEHICLE_NUMBER, so "ab12" is stored as "AB12".
			String odometerReading = getColumnValue(vehicle, "x_VEHICLE_NUMBER");
			String isOdometerMeaning = mPrefs.getStringValue("odometer_reading_meter", "");
			// Store the initial odometer reading only once
			if (isOdometerMeaning.equalsIgnoreCase("")) {
				// x_LAST_ODOMETER_READING is used unless it is "" or "0", in which case
				// x_ODOMETER_READING is used. For example, a last reading of "0" and a current
				// reading of "15230" store "15230".
				String lastOdometerReading = getColumnValue(vehicle, "x_LAST_ODOMETER_READING");
				if (lastOdometerReading.equalsIgnoreCase("") || lastOdometerReading.equalsIgnoreCase("0")) {
					lastOdometerReading = getColumnValue(vehicle, "x_ODOMETER_READING");
				}
				// If both readings are empty, "" is saved. The preference then still reads as
				// unset, so the next vehicle in the batch gets another try.
				mPrefs.putStringValue("odometer_reading_meter", lastOdometerReading);
			}

			// VEHICLE_ID reuses the id already held for this x_VEHICLE_ID or takes
			// MAX(VEHICLE_ID)+1, so dispatches synced later can resolve VEHICLE_ID by DB_ID.
			// Creator and updater become local USER_IDs by subselect.
			String geofence_sql = "INSERT OR REPLACE INTO TBL_VEHICLES (COMPANY_ID,VEHICLE_NUMBER,"
					+ "DB_ID,FUEL_TYPE_ID,VEHICLE_TYPE_ID,VEHICLE_MODEL,ODOMETER_READING,VEHICLE_MAKE_YEAR,"
					+ "VEHICLE_MADE_BY,VEHICLE_VIN,GROSS_VEHICLE_WEIGHT,"
					+ "LICENSE_PLATE_NO,STATUS,START_DATE,CREATED_BY,CREATED_ON,UPDATED_BY,LAST_UPDATED_ON,VEHICLE_ID,UPDATION_FLAG) "
					+ "VALUES ('"
					+ company_id
					+ "'," // COMPANY_ID
					+ "'"
					+ odometerReading.toUpperCase()
					+ "',"
					+ "'"
					+ getColumnValue(vehicle, "x_VEHICLE_ID")
					+ "'," // DB_ID
					+ "'" + getColumnValue(vehicle, "x_FUEL_TYPE_ID") + "'," + // VEHICLE_FUEL_TYPE,
					"'" + getColumnValue(vehicle, "x_VEHICLE_TYPE_ID") + "'," + // VEHICLE_TYPE,
					"'" + getColumnValue(vehicle, "x_VEHICLE_MODEL") + "'," + // VEHICLE_MODEL,
					"'" + getColumnValue(vehicle, "x_ODOMETER_READING") + "'," + // ODOMETER_READING,
					"'" + getColumnValue(vehicle, "x_VEHICLE_MAKE_YEAR") + "'," + // VEHICLE_MADE_YEAR,
					"'" + getColumnValue(vehicle, "x_VEHICLE_MADE_BY") + "'," + // VEHICLE_MADE_BY,
					"'" + getColumnValue(vehicle, "x_VEHICLE_VIN") + "'," + // VEHICLE_VIN,
					"'" + getColumnValue(vehicle, "x_GROSS_WEIGHT") + "'," + // VEHICLE_GROSS_WEIGHT,
					"'" + getColumnValue(vehicle, "x_VEHICLE_LICENSE") + "'," + // VEHICLE_LICENSE,
					"'" + getColumnValue(vehicle, "x_STATUS") + "'," + // STATUS,
					"'" + getColumnValue(vehicle, "x_START_DATE") + "'," + // START_DATE,
					"(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getColumnValue(vehicle, "x_CREATED_BY") + "'),"
					+ "'" + getColumnValue(vehicle, "x_CREATED_ON") + "'," + // CREATED_ON,
					"(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getColumnValue(vehicle, "x_UPDATED_BY") + "'),"
					+ "'" + getColumnValue(vehicle, "x_LAST_UPDATED_ON") + "'," + // last_updated_on

					"COALESCE((SELECT VEHICLE_ID FROM  TBL_VEHICLES WHERE DB_ID = '"
					+ getColumnValue(vehicle, "x_VEHICLE_ID") + "'),"
					+ "(SELECT MAX(VEHICLE_ID)+1 FROM TBL_VEHICLES))," + "'N')"; // UPDATION_FLAG
			Log.i("Info", "SyncVehicle Sql :: " + geofence_sql);
			helper = new DataBaseHelper(context);
			helper.execSQL(geofence_sql);
		} catch (Exception e) {
			Log.i("Info", "Exception in syncVehicle : " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (helper != null)
				helper.close();
		}
	}

	/**
	 * Stores one user when RESULT equals "Server Updation", then creates that user's profile
	 * values. Returns true only when the insert succeeded and the profile step did not return -1.
	 * Returns false for any other RESULT and on any exception.
	 */
	public boolean syncUser(SoapObject company) {
		DataBaseHelper helper = null;
		boolean flag = false;
		app = (ApplicationClass) context.getApplicationContext();
		company_id = mPrefs.getStringValue("company_id", "");
		try {
			if (company.hasProperty("RESULT")
					&& company.getPropertyAsString("RESULT").equalsIgnoreCase(
							"Server Updation")) {
				// CREATED_BY is resolved by appending the raw property unquoted. UPDATED_BY below
				// goes through a bound argument instead. Both end as local USER_IDs or "".
				String sql_Created = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "
						+ company.getPropertyAsString("CREATED_BY");
				String CREATED_BY = new DataBaseCommonFunction()
						.getSingleValue(sql_Created, context);
				if (CREATED_BY == null)
					CREATED_BY = "";
				String UPDATED_BY = "";
				// Opened before the insert and reused for it. The finally block closes it.
				helper = new DataBaseHelper(context);
				// rawQuery binds UPDATED_BY as a string argument, so no quoting is needed. Only
				// the first column of the first row is read, and the cursor is closed right away.
				Cursor updatedCursor = helper.getWritableDatabase().rawQuery(
						"SELECT USER_ID FROM TBL_USERS WHERE DB_ID = ?",
						new String[] { getColumnValue(company, "UPDATED_BY") });
				if (updatedCursor.moveToFirst())
					UPDATED_BY = updatedCursor.getString(0);
				updatedCursor.close();

				// USER_ID keeps the local id already assigned to this server USER_ID or takes
				// MAX(USER_ID)+1. CREATED_BY and UPDATED_BY were resolved above and go in as
				// literals.
				String update_sql = "INSERT OR REPLACE INTO TBL_USERS (COMPANY_ID,USER_SSN,DB_ID,USER_FIRST_NAME,USER_LAST_NAME,USER_NAME,PASSWORD,"
						+ "CONTACT_NUMBER,MOBILE_NUMBER,EMAIL_ADDRESS,USER_DOB,USER_SEX,EMPLOYEE_NUMBER,IMG_UPDATION_TIME,QRCODE_STRING,STATUS,START_DATE,CREATED_BY,"
						+ "CREATED_ON,UPDATED_BY,LAST_UPDATED_ON,USER_ID,UPDATION_FLAG,USER_TYPE_ID) "
						+ "VALUES ("
						+ "'"
						+ company_id
						+ "','"
						+ getColumnValue(company, "DRIVER_SSN")
						+ "'," // USER_SSN
						+ "'"
						+ getColumnValue(company, "USER_ID")
						+ "','"
						+ getColumnValue(company, "DRIVER_FNAME")
						+ "','" // FNAME
						+ getColumnValue(company, "DRIVER_LNAME")
						+ "',"// LNAME
						+ "'"
						+ getColumnValue(company, "DRIVER_LOGIN_NAME")
						+ "',"
						+ // USER NAME
						"'"
						+ getColumnValue(company, "DRIVER_PWD")
						+ "',"
						+ // PWD
						"'"
						+ getColumnValue(company, "DRIVER_DAYPHONE")
						+ "',"
						+ // CONTACT_NO
						"'"
						+ getColumnValue(company, "DRIVER_MOBILENO")
						+ "',"
						+ // MOBILE_NO
						"'"
						+ getColumnValue(company, "DRIVER_EMAIL")
						+ "',"
						+ // EMAIL ADDRESS
						"'"
						+ getColumnValue(company,"DRIVER_DOB")
						+ "',"
						+
						// DOB
						"'"
						+ getColumnValue(company, "DRIVER_SEX")
						+ "',"
						+ // USER SEX
						"'"
						+ getColumnValue(company, "EMPLOYEE_NUMBER")
						+ "',"
						+ // EMPLOYEE NO

						"'"
						+ getColumnValue(company, "IMG_UPDATION_TIME")
						+ "',"
						+ // IMG_UPDATION_TIME
						"'"
						+ getColumnValue(company, "QRCODE_STRING")
						+ "',"
						+ // QRCODE_STRING
						"'"
						+ getColumnValue(company, "DRIVER_STATUS")
						+ "',"
						+ // STATUS

						"'"
						+ getColumnValue(company, "START_DATE")
						+ "',"
						+ // START_DATE

						"'"
						+ CREATED_BY
						+ "',"
						+ // LOCAL USER ID
						"'"
						+ getColumnValue(company, "CREATED_ON")
						+ "',"
						+ // CREATED_ON - DATE TIME VALUE

						"'"
						+ UPDATED_BY
						+ "',"
						+ // UPDATED_BY
						"'"
						+ getColumnValue(company, "LAST_UPDATED_ON")
						+ "', "
						+ // LAST_UPDATED_ON - DATE TIME VALUE

						"COALESCE((SELECT USER_ID FROM  TBL_USERS WHERE DB_ID = '"
						+ getColumnValue(company, "USER_ID")
						+ "'),"
						+ "(SELECT MAX(USER_ID)+1 FROM TBL_USERS)),"
						+ "'N','"
						+ getColumnValue(company, "USER_TYPE_ID") + "')";

				Log.i("Info", "Geofence syncUser for DB_ID :: "
						+ getColumnValue(company, "USER_ID"));
				// The insert's boolean result decides whether the profile step runs.
				flag = helper.execSQL(update_sql);
				if (flag) {
					// The profile step needs the local USER_ID, so it is read back by DB_ID after
					// the insert rather than taken from the server value.
					String sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
							+ getColumnValue(company, "USER_ID") + "'";
					String user_id = new DataBaseCommonFunction()
							.getSingleValue(sql, context);
					String user_type = getColumnValue(company, "USER_TYPE");

					// Receives the local user id and the node's USER_TYPE. A result of -1 turns
					// the overall result false even though the user row is already written.
					int profileValueId = new CommonFunction()
							.insertInTblUserProfilevalues(
									user_id + "", user_type, context);
					if (profileValueId == -1)
						flag = false;
					Log.i("info", "profileValueId at Login fragment "
							+ profileValueId);
				}
			}
		} catch (Exception e) {
			// Any exception, including one from the profile step, reports failure regardless of
			// what the insert returned.
			flag = false;
			e.printStackTrace();
			Log.i("Info", "Exception in syncuSERData : " + e.getMessage());
		} finally {
			if (helper != null)
				helper.close();
		}
		return flag;
	}

	/**
	 * Stores one student-to-dispatch assignment. Four server dispatch and stop ids, plus the
	 * creator and updater, are turned into local ids before the insert is built.
	 */
	public void syncStudentsDispatch(SoapObject studentDispatch) {
		DataBaseHelper helper = null;
		app = (ApplicationClass) context.getApplicationContext();
		company_id = mPrefs.getStringValue("company_id", "");
		try {
			// Each lookup is its own query. Pick-up and drop-off share the dispatch and stop
			// tables, so both must be synced first for these to resolve.
			String sql = "SELECT DISPATCH_ID FROM TBL_DISPATCHES WHERE DB_ID = '"
					+ getColumnValue(studentDispatch,"x_DISPATCH_ID")
					+ "'";
			String pickUpDispatchId = new DataBaseCommonFunction()
					.getSingleValue(sql, context);
			sql = "SELECT DISPATCH_STOP_ID FROM TBL_DISPATCH_STOPS WHERE DB_ID = '"
					+ getColumnValue(studentDispatch,"x_DISPATCH_STOP_ID")
					+ "'";
			String pickUpDispatchStopId = new DataBaseCommonFunction()
					.getSingleValue(sql, context);
			sql = "SELECT DISPATCH_ID FROM TBL_DISPATCHES WHERE DB_ID = '"
					+ getColumnValue(studentDispatch,"x_DROP_OFF_DISPATCH_ID")
					+ "'";
			String dropUpDispatchId = new DataBaseCommonFunction()
					.getSingleValue(sql, context);
			sql = "SELECT DISPATCH_STOP_ID FROM TBL_DISPATCH_STOPS WHERE DB_ID = '"
					+ getColumnValue(studentDispatch,"x_DROP_OFF_DISPATCH_STOP_ID")
					+ "'";
			String dropUpDispatchStopId = new DataBaseCommonFunction()
					.getSingleValue(sql, context);

			sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getColumnValue(studentDispatch,"x_CREATED_BY")
					+ "'";
			String created_by = new DataBaseCommonFunction()
					.getSingleValue(sql, context);

			sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getColumnValue(studentDispatch,"x_UPDATED_BY")
					+ "'";
			String updated_by = new DataBaseCommonFunction()
					.getSingleValue(sql, context);

			// Unmatched lookups become "" so they are written as empty quoted literals instead of
			// the text "null".
			if (pickUpDispatchId == null)
				pickUpDispatchId = "";
			if (pickUpDispatchStopId == null)
				pickUpDispatchStopId = "";
			if (dropUpDispatchId == null)
				dropUpDispatchId = "";
			if (dropUpDispatchStopId == null)
				dropUpDispatchStopId = "";
			if (created_by == null)
				created_by = "";
			if (updated_by == null)
				updated_by = "";

			// STUDENT_ID is still resolved inline and is NULL when the student is not stored.
			// STUDENT_DISPATCH_ID reuses the local id for x_STUDENT_DISPATCH_ID or takes MAX+1.
			String student_sql = "INSERT OR REPLACE INTO TBL_STUDENT_DISPATCHES (COMPANY_ID,STUDENT_ID,DB_ID,"
					+ "PICK_UP_DISPATCH_ID,PICK_UP_DISPATCH_STOP_ID,DROP_OFF_DISPATCH_ID,DROP_OFF_DISPATCH_STOP_ID,"
					+ "STATUS,START_DATE,CREATED_BY,CREATED_ON,UPDATED_BY,LAST_UPDATED_ON,STUDENT_DISPATCH_ID,UPDATION_FLAG) "
					+ "VALUES "
					+ "('"
					+ company_id
					+ "',"
					+ "(SELECT STUDENT_ID FROM TBL_STUDENTS WHERE DB_ID = '"
					+ getColumnValue(studentDispatch,"x_STUDENT_ID") + "')," + // STUDENT_ID
					"'" + getColumnValue(studentDispatch,"x_STUDENT_DISPATCH_ID")
					+ "'," + // DB_ID
					"'"
					+ pickUpDispatchId
					+ "',"
					+ // PICK_UP_DISPATCH_ID
					"'"
					+ pickUpDispatchStopId
					+ "',"
					+ // PICK_UP_DISPATCH_STOP_ID
					"'"
					+ dropUpDispatchId
					+ "',"
					+ // DROP_OFF_DISPATCH_ID
					"'"
					+ dropUpDispatchStopId
					+ "',"
					+ // DROP_OFF_DISPATCH_STOP_ID
					"'"
					+ getColumnValue(studentDispatch,"x_STATUS")
					+ "',"
					+ // STATUS
					"'"
					+ getColumnValue(studentDispatch,"x_START_DATE")
					+ "',"
					+ // START_DATE
					"'"
					+ created_by
					+ "',"
					+ // CREATED_BY
					"'"
					+ getColumnValue(studentDispatch,"x_CREATED_ON")
					+ "',"
					+ // CREATED_ON
					"'"
					+ updated_by
					+ "',"
					+ // UPDATED_BY
					"'"
					+ getColumnValue(studentDispatch,"x_LAST_UPDATED_ON")
					+ "',"
					+ // LAST_UPDATED_ON
					"COALESCE((SELECT STUDENT_DISPATCH_ID FROM "
					+ " TBL_STUDENT_DISPATCHES WHERE DB_ID = '"
					+ getColumnValue(studentDispatch,"x_STUDENT_DISPATCH_ID")
					+ "'),"
					+ "(SELECT MAX(STUDENT_DISPATCH_ID)+1 FROM TBL_STUDENT_DISPATCHES))," + "'N')"; // UPDATION_FLAG
			Log.i("Info", "syncStudentsDispatch Sql :: " + student_sql);
			helper = new DataBaseHelper(context);
			helper.execSQL(student_sql);
		} catch (Exception e) {
			Log.i("Info", "Exception in syncStudentsDispatch : "
					+ e.getMessage());
			e.printStackTrace();
		} finally {
			if (helper != null)
				helper.close();
		}
	}

	/**
	 * Links a student to a parent user. STUDENT_ID and USER_ID are resolved by subselect and are
	 * NULL when not yet stored. The creator and updater are looked up first and written as "" when
	 * missing.
	 */
	public void syncStudentsParent(SoapObject studentParent) {
		DataBaseHelper helper = null;
		app = (ApplicationClass) context.getApplicationContext();
		company_id = mPrefs.getStringValue("company_id", "");
		try {
			String sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getColumnValue(studentParent,"x_CREATED_BY") + "'";
			String created_by = new DataBaseCommonFunction()
					.getSingleValue(sql, context);
			sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getColumnValue(studentParent,"x_UPDATED_BY")
					+ "'";
			String updated_by = new DataBaseCommonFunction()
					.getSingleValue(sql, context);
			if (created_by == null)
				created_by = "";
			if (updated_by == null)
				updated_by = "";
			// STUDENT_PARENT_ID keeps the local id for x_STUDENT_PARENT_ID or takes MAX+1: with
			// ids 1..3 stored, a new link gets 4.
			String student_sql = "INSERT OR REPLACE INTO TBL_STUDENT_PARENTS (COMPANY_ID,STUDENT_ID,DB_ID,"
					+ "USER_ID,STATUS,START_DATE,CREATED_BY,CREATED_ON,UPDATED_BY,LAST_UPDATED_ON,STUDENT_PARENT_ID,UPDATION_FLAG) "
					+ "VALUES "
					+ "('"
					+ company_id
					+ "',"
					+ "(SELECT STUDENT_ID FROM TBL_STUDENTS WHERE DB_ID = '"
					+ getColumnValue(studentParent,"x_STUDENT_ID") + "')," + // STUDENT_ID
					"'" + getColumnValue(studentParent,"x_STUDENT_PARENT_ID") + "'," + // DB_ID
					"(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getColumnValue(studentParent,"x_USER_ID")
					+ "'),"
					+ // USER_ID
					"'"
					+ getColumnValue(studentParent,"x_STATUS")
					+ "',"
					+ // STATUS
					"'"
					+ getColumnValue(studentParent,"x_START_DATE")
					+ "',"
					+ // START_DATE
					"'"
					+ created_by
					+ "',"
					+ // CREATED_BY
					"'"
					+ getColumnValue(studentParent,"x_CREATED_ON")
					+ "',"
					+ // CREATED_ON
					"'"
					+ updated_by
					+ "',"
					+ // UPDATED_BY
					"'"
					+ getColumnValue(studentParent,"x_LAST_UPDATED_ON")
					+ "',"
					+ // LAST_UPDATED_ON
					"COALESCE((SELECT STUDENT_PARENT_ID FROM "
					+ " TBL_STUDENT_PARENTS WHERE DB_ID = '"
					+ getColumnValue(studentParent,"x_STUDENT_PARENT_ID")
					+ "'),"
					+ "(SELECT MAX(STUDENT_PARENT_ID)+1 FROM TBL_STUDENT_PARENTS))," + "'N')"; // UPDATION_FLAG
			Log.i("Info", "syncStudentsParent Sql :: " + student_sql);
			helper = new DataBaseHelper(context);
			helper.execSQL(student_sql);
		} catch (Exception e) {
			Log.i("Info", "Exception in syncStudentsParent : "
					+ e.getMessage());
			e.printStackTrace();
		} finally {
			if (helper != null)
				helper.close();
		}
	}

	/**
	 * Syncs each address in list order, dropping the returned dates. An exception escaping one
	 * record, such as from a null element, ends the loop and is printed.
	 */
	public void syncAddress(List<SoapObject> address) {
		try {
			for (int i = 0; i < address.size(); i++) {
				syncAddress(address.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes every node on. Nodes whose x_RECORD_STATUS is not "EXISTING" are skipped inside.
	 */
	public void syncGeofences(List<SoapObject> soap) {
		try {
			for (int i = 0; i < soap.size(); i++) {
				syncGeofences(soap.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes every node on. Only nodes lacking x_RECORD_STATUS are written, so the same mixed list
	 * can go to both this method and syncGeofences.
	 */
	public void syncGeofenceCoordinates(List<SoapObject> soap) {
		try {
			for (int i = 0; i < soap.size(); i++) {
				syncGeofenceCoordinates(soap.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each node is gated on x_RECORD_STATUS inside syncGeofenceMapping, and the loop ignores the
	 * outcome.
	 */
	public void syncGeofenceMapping(List<SoapObject> soap) {
		try {
			for (int i = 0; i < soap.size(); i++) {
				syncGeofenceMapping(soap.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the x_CREATED_ON of the last node in list order, whatever its date. An empty list
	 * returns "".
	 */
	public String syncDispatches(List<SoapObject> soap) {
		String latest = "";
		try {
			for (int i = 0; i < soap.size(); i++) {
				latest = syncDispatches(soap.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return latest;
	}

	/**
	 * Stops are written in list order, so a stop whose dispatch appears later in the same list
	 * stores '' for DISPATCH_ID.
	 */
	public void syncDispatchStops(List<SoapObject> soap) {
		try {
			for (int i = 0; i < soap.size(); i++) {
				syncDispatchStops(soap.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The odometer preference is set by the first vehicle in the list that carries a usable
	 * reading.
	 */
	public void syncVehicles(List<SoapObject> vehicles) {
		try {
			for (int i = 0; i < vehicles.size(); i++)
				syncVehicle(vehicles.get(i));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * syncUser's results are dropped, so a failed user or profile insert neither stops the loop
	 * nor is reported.
	 */
	public void syncUsers(List<SoapObject> soap) {
		try {
			for (int i = 0; i < soap.size(); i++) {
				syncUser(soap.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flattens one level of a SoapObject into a map keyed by property name. Child SoapObjects are
	 * gathered into a List under their name, in order: three children named Table give a list of
	 * three. A primitive child keeps its value, and a later primitive with the same name replaces
	 * the earlier one.
	 */
	public HashMap<String, Object> getSoapNodes(SoapObject soapObject) {
		HashMap<String, Object> value = new HashMap<String, Object>();
		List<SoapObject> object = null;
		try {
			for (int i = 0; i < soapObject.getPropertyCount(); i++) {
				PropertyInfo pi = new PropertyInfo();
				soapObject.getPropertyInfo(i, pi);
				// A name already seen reuses the list stored under it, so repeated objects append
				// rather than replace.
				if (value.containsKey(pi.getName())) {
					try {
						object = (List<SoapObject>) value.get(pi.getName());
					} catch (Exception e) {
						Log.i("Info", "Error in get Soap Notes :: "
								+ e.getMessage());
					}
				} else {
					// A first occurrence starts a fresh list, which is stored only if the child
					// turns out to be an object.
					object = new ArrayList<SoapObject>();
				}
				// Nested objects are grouped into lists by property name
				if (soapObject.getProperty(i) instanceof SoapObject) {
					object.add((SoapObject) soapObject.getProperty(i));
					value.put(pi.getName(), object);
				} else {
					value.put(pi.getName(), pi.getValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Processes student info nodes in order. Each node is inserted only when no row exists yet for
	 * its student.
	 */
	public void syncStudentInfoList(List<SoapObject> soap) {
		try {
			for (int i = 0; i < soap.size(); i++) {
				syncStudentInfo(soap.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts a TBL_STUDENT_INFO row through ContentValues for a student that has none yet. An
	 * existing row is left as it is, and a node without x_STUDENT_ID does nothing. Only properties
	 * present on the node become columns.
	 */
	private void syncStudentInfo(SoapObject info) {
		DataBaseHelper helper = null;
		Cursor cursor = null;
		try {
			helper = new DataBaseHelper(context);
			ContentValues values = new ContentValues();
			if (info.hasProperty("x_STUDENT_ID")) {
				// x_STUDENT_ID is appended unquoted here and is also stored as STUDENT_DB_ID, the
				// key for this existence check.
				String sql = "select STUDENT_INFO_ID FROM TBL_STUDENT_INFO WHERE STUDENT_DB_ID ="
						+ info.getProperty("x_STUDENT_ID")
						.toString();
				cursor = helper.getCursor(sql);
				// Builds the insert only when no row exists. With a row present there is no
				// update, so later server changes to the same student are not applied by this
				// method.
				if (!cursor.moveToFirst()) {
					if (info.hasProperty("x_CREATED_ON"))
						values.put(
								"CREATED_ON",
								info.getProperty("x_CREATED_ON")
										.toString());
					if (info.hasProperty("x_END_DATE")) {
						String endDate = info.getProperty("x_END_DATE")
								.toString();
						// Only END_DATE has its "anyType{}" text blanked. The other fields are
						// stored as the property's toString.
						if (endDate.equalsIgnoreCase("anyType{}")) {
							endDate = "";
						}
						values.put("END_DATE", endDate);
					}
					if (info.hasProperty("x_FATHER_CONTACT_NUMBER"))
						values.put(
								"FATHER_CONTACT_NUMBER",
								info.getProperty(
										"x_FATHER_CONTACT_NUMBER")
										.toString());
					if (info.hasProperty("x_FATHER_FIRST_NAME"))
						values.put(
								"FATHER_FIRST_NAME",
								info.getProperty("x_FATHER_FIRST_NAME")
										.toString());
					if (info.hasProperty("x_FATHER_MIDDLE_NAME"))
						values.put(
								"FATHER_MIDDLE_NAME",
								info.getProperty("x_FATHER_MIDDLE_NAME")
										.toString());
					if (info.hasProperty("x_FATHER_LAST_NAME"))
						values.put(
								"FATHER_LAST_NAME",
								info.getProperty("x_FATHER_LAST_NAME")
										.toString());
					if (info.hasProperty("x_LAST_UPDATED_ON"))
						values.put(
								"LAST_UPDATED_ON",
								info.getProperty("x_LAST_UPDATED_ON")
										.toString());
					if (info.hasProperty("x_START_DATE"))
						values.put(
								"START_DATE",
								info.getProperty("x_START_DATE")
										.toString());
					// Dispatch and stop ids are converted to local ids with getSingleValue, and
					// whatever that returns, including null for no match, is stored.
					if (info.hasProperty("x_STUDENT_DROP_OFF_DISPATCH_ID")) {
						String dropOfDispatchId = info.getProperty("x_STUDENT_DROP_OFF_DISPATCH_ID").toString();
						sql = "SELECT DISPATCH_ID from TBL_DISPATCHES WHERE DB_ID = "
								+ dropOfDispatchId;
						dropOfDispatchId = new DataBaseCommonFunction()
								.getSingleValue(sql, context);
						values.put("STUDENT_DROP_OFF_DISPATCH_ID",
								dropOfDispatchId);
					}
					if (info.hasProperty("x_STUDENT_DROP_OFF_STOP_ID")) {
						String dropOfStopId = info
								.getProperty(
										"x_STUDENT_DROP_OFF_STOP_ID")
								.toString();
						sql = "SELECT DISPATCH_STOP_ID FROM TBL_DISPATCH_STOPS WHERE DB_ID = "
								+ dropOfStopId;
						dropOfStopId = new DataBaseCommonFunction()
								.getSingleValue(sql, context);
						values.put(
								"STUDENT_DROP_OFF_DISPATCH_STOP_ID",
								dropOfStopId);
					}
					if (info.hasProperty("x_STUDENT_FIRST_NAME"))
						values.put(
								"STUDENT_FIRST_NAME",
								info.getProperty(
										"x_STUDENT_FIRST_NAME")
										.toString());
					if (info.hasProperty("x_STUDENT_LAST_NAME"))
						values.put(
								"STUDENT_LAST_NAME",
								info.getProperty("x_STUDENT_LAST_NAME")
										.toString());
					if (info.hasProperty("x_STUDENT_MIDDLE_NAME"))
						values.put(
								"STUDENT_MIDDLE_NAME",
								info.getProperty(
										"x_STUDENT_MIDDLE_NAME")
										.toString());
					if (info.hasProperty("x_STUDENT_PICK_UP_DISPATCH_ID")) {
						String pickUpDispatchId = info
								.getProperty(
										"x_STUDENT_PICK_UP_DISPATCH_ID")
								.toString();
						sql = "select DISPATCH_ID from TBL_DISPATCHES where DB_ID = "
								+ pickUpDispatchId;
						pickUpDispatchId = new DataBaseCommonFunction()
								.getSingleValue(sql, context);
						values.put("STUDENT_PICK_UP_DISPATCH_ID",
								pickUpDispatchId);
					}
					if (info.hasProperty("x_STUDENT_PICK_UP_STOP_ID")) {
						String pickUpStopId = info.getProperty(
								"x_STUDENT_PICK_UP_STOP_ID").toString();
						sql = "select DISPATCH_STOP_ID from TBL_DISPATCH_STOPS where DB_ID = "
								+ pickUpStopId;
						pickUpStopId = new DataBaseCommonFunction()
								.getSingleValue(sql, context);
						values.put("STUDENT_PICK_UP_DISPATCH_STOP_ID",
								pickUpStopId);
					}
					// The row is stamped active with an N flag and attributed to the logged-in
					// user from the user_id preference, not to a server creator.
					values.put("STATUS", "A");
					values.put("CREATED_BY",
							mPrefs.getStringValue("user_id", ""));
					values.put("UPDATED_BY",
							mPrefs.getStringValue("user_id", ""));
					values.put("UPDATION_FLAG", "N");
					values.put("STUDENT_DB_ID",
							info.getProperty("x_STUDENT_ID")
									.toString());

					// insert returns the new row id, which is only logged.
					long id = helper.insert("TBL_STUDENT_INFO", values);
					Log.i("info", "id at tbl_student_info " + id);

				}

			}
		} catch (Exception e) {
			Log.i("Info", "Exception in syncStudentInfo : "
					+ e.getMessage());
			e.printStackTrace();
		} finally {
			// The cursor from the existence check is closed here whether or not an insert
			// happened.
			if (cursor != null)
				cursor.close();
			if (helper != null)
				helper.close();
		}
	}

	/**
	 * Writes one tag with no status gate. TAG_ID reuses the local id for x_TAG_ID or takes
	 * MAX(TAG_ID)+1, and CREATED_BY and UPDATED_BY become local USER_IDs, NULL when that user is
	 * not yet stored.
	 */
	public void syncTags(SoapObject object) {
		DataBaseHelper helper = null;
		app = (ApplicationClass) context.getApplicationContext();
		company_id = mPrefs.getStringValue("company_id", "");
		try {
			String object_sql = "INSERT OR REPLACE INTO TBL_TAGS (COMPANY_ID,TAG_NUMBER,TAG_DESCRIPTION,TAG_TYPE_ID,DB_ID,STATUS,START_DATE,CREATED_BY,CREATED_ON,UPDATED_BY,LAST_UPDATED_ON,TAG_ID,UPDATION_FLAG) "
					+ "VALUES "
					+ "('"
					+ company_id
					+ "',"
					+ "'"
					+ getColumnValue(object, "x_TAG_NUMBER")
					+ "',"
					+ "'"
					+ getColumnValue(object, "x_TAG_DESCRIPTION")
					+ "',"
					+ "'"
					+ getColumnValue(object, "x_TAG_TYPE_ID")
					+ "',"
					+ "'"
					+ getColumnValue(object, "x_TAG_ID")
					+ "',"
					+ "'"
					+ getColumnValue(object, "x_STATUS")
					+ "',"
					+ "'"
					+ getColumnValue(object, "x_START_DATE")
					+ "'," // START_DATE
					+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getColumnValue(object, "x_CREATED_BY") + "'),"
					+ "'" + getColumnValue(object, "x_CREATED_ON") + "',"
					+ "(SELECT USER_ID FROM TBL_USERS WHERE DB_ID = '"
					+ getColumnValue(object, "x_UPDATED_BY") + "'),"
					+ "'" + getColumnValue(object, "x_LAST_UPDATED_ON")
					+ "'," // last_updated_on,
					+ "COALESCE((SELECT TAG_ID FROM  TBL_TAGS WHERE DB_ID = '"
					+ getColumnValue(object, "x_TAG_ID")
					+ "'),"
					+ "(SELECT MAX(TAG_ID)+1 FROM TBL_TAGS))," + "'N')";
			Log.i("Info", "syncTags Sql :: " + object_sql);
			helper = new DataBaseHelper(context);
			// The boolean result is ignored, so a failed tag write is visible only in the log.
			helper.execSQL(object_sql);
		} catch (Exception e) {
			Log.i("Info", "Exception in syncTags : " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (helper != null)
				helper.close();
		}
	}
}
