/*
 * Reads lookups and login data from the local SQLite database through DataBaseHelper, writes
 * status updates back to it, and appends timestamped lines to three text log files. Each database
 * method creates its own helper from a Context it is given, builds the SQL as text, reads either
 * the first row or every row of a cursor, and closes the helper in a finally block. Errors are
 * caught and logged, so callers get null, false, -1, an empty object or nothing at all instead of
 * an exception. String values placed inside quoted SQL literals go through escapeSql, and the
 * column name in setDataInUserLastStatus goes through quoteIdentifier. checkPrivacyPolicy compares
 * the current time of day against a start and end time read from preferences.
 */
package com.fenterex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.preferences.AppPreferences;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * <pre>
 * Common DAO helpers for local database lookups and log files.
 * </pre>
 */
public class CommonDao {

	/**
	 * Context given to the one-argument constructor; setValuesInLastStatus casts it to Context
	 * when it opens its helper.
	 */
	private Object obj;
	/**
	 * Preferences read by setValuesInLastStatus. This field and obj are set only by the
	 * one-argument constructor, so that method needs an instance built that way.
	 */
	private AppPreferences mPrefs;

	/**
	 * The argument must be an android Context, or the cast throws ClassCastException here.
	 */
	public CommonDao(Object context) {
		obj = context;
		mPrefs = AppPreferences.getAppPreferences((Context) obj);
	}

	/**
	 * Leaves obj and mPrefs null, which is enough for the methods that take their own context
	 * argument.
	 */
	public CommonDao() {
	}


	/**
	 * A new formatter is built on every call, so callers never share formatter state. The stamp
	 * uses the device's default time zone, in year-month-day hour:minute:second form.
	 */
	private static String getTime() {
		SimpleDateFormat mDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss"); // HH for 0-23
		return mDateFormat.format(new Date());
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal.
	 */
	private static String escapeSql(String value) {
		// Example: O'Neil becomes O''Neil, which SQLite reads back as O'Neil inside '...'. Null is
		// returned unchanged, and string concatenation then inserts the four letters null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Wraps a column name in double quotes so it is read as a single identifier.
	 */
	private static String quoteIdentifier(String name) {
		// Example: a"b becomes "a""b", and ORDER becomes "ORDER", which SQLite reads as a column
		// name and not a keyword. Null becomes an empty quoted identifier.
		return "\"" + (name == null ? "" : name.replace("\"", "\"\"")) + "\"";
	}

	/**
	 * <pre>
	 * method to write log data in the text log file
	 * </pre>
	 */
	public static void appendLog(String text) {
		// The path has no leading slash, so File resolves it against the process working
		// directory.
		String filename = "sdcard/ylogApp_DebugFile.txt";

		File logFile = new File(filename);
		// A failure to create the file is only printed; FileWriter in append mode below also
		// creates a missing file.
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Each call opens the file, writes one timestamped line and closes it, so no file handle
		// is kept between calls.
		try {
			// BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(
					new FileWriter(logFile, true));
			buf.append(getTime() + " : " + text);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * <pre>
	 * method to write synch vehicle log data in the text log file
	 * </pre>
	 */
	public static void appendSyncVehLog(String text) {
		// Same steps as appendLog, but written to a separate sync-vehicle log file.
		String filename = "sdcard/ylogApp_SyncVehLogFile.txt";

		File logFile = new File(filename);
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(
					new FileWriter(logFile, true));
			buf.append(getTime() + " : " + text);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <pre>
	 * method to write Driver log data in the text log file
	 * </pre>
	 */
	public static void appendDriverLog(String text) {
		// Same steps as appendLog, but written to a separate driver log file.
		String filename = "sdcard/ylogApp_DriverLog.txt";

		File logFile = new File(filename);
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(
					new FileWriter(logFile, true));
			buf.append(getTime() + " : " + text);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void getCountryList(Spinner spinner, Object context) {
		DataBaseHelper mDataBaseHelper = null;
		try {
			mDataBaseHelper = new DataBaseHelper((Context) context);
			Cursor countryCursor = null;
			// COUNTRY_ID is aliased to _id because SimpleCursorAdapter needs a column with that
			// name to supply the row ids.
			String sql = "SELECT  COUNTRY_ID as _id, COUNTRY_NAME from TBL_COUNTRIES;";
			countryCursor = mDataBaseHelper.getCursor(sql);
			String[] from = new String[] { "COUNTRY_NAME" };
			// COUNTRY_NAME is shown in the text1 view of the platform's spinner dropdown row
			// layout.
			int[] to = new int[] { android.R.id.text1 };

			SimpleCursorAdapter adapter = new SimpleCursorAdapter(
					(Context) context, android.R.layout.simple_spinner_dropdown_item,
					countryCursor, from, to,
					SimpleCursorAdapter.FLAG_AUTO_REQUERY);
			spinner.setAdapter(adapter);

		} catch (Exception e) {
			Log.i("Info", "Excpetion in getCountryList :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (mDataBaseHelper != null)
				mDataBaseHelper.close();
		}
	}
	
	public void getStateList(Spinner spinner, String country_id, Object context) {
		DataBaseHelper mDataBaseHelper = null;
		try {
			mDataBaseHelper = new DataBaseHelper((Context) context);
			Cursor stateCursor = null;
			// country_id is inserted as a bare literal, so callers pass the numeric id as text;
			// for example, 12 gives WHERE COUNTRY_ID= 12.
			String sql = "SELECT  STATE_ID as _id, STATE_NAME from TBL_STATES where COUNTRY_ID= "+country_id+";";
			stateCursor = mDataBaseHelper.getCursor(sql);
			String[] from = new String[] { "STATE_NAME" };
			int[] to = new int[] { android.R.id.text1 };

			SimpleCursorAdapter adapter = new SimpleCursorAdapter(
					(Context) context, android.R.layout.simple_spinner_dropdown_item,
					stateCursor, from, to,
					SimpleCursorAdapter.FLAG_AUTO_REQUERY);
			spinner.setAdapter(adapter);

		} catch (Exception e) {
			Log.i("Info", "Excpetion in checkLogin :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (mDataBaseHelper != null)
				mDataBaseHelper.close();
		}

	}
	
	/**
	 * Walks every matching row and overwrites typeId each time, so if TYPE_NAME has duplicate
	 * rows, the last row's id is returned. No match, or any exception, returns null.
	 */
	public String getTypeId(String typeName, Context context) {
		DataBaseHelper mDataBaseHelper = null;
		String typeId = null;
		Cursor typeCursor = null;
		try {

			mDataBaseHelper = new DataBaseHelper(context);
			String sql = "SELECT TYPE_ID FROM TBL_TYPES WHERE TYPE_NAME = '"
					+ escapeSql(typeName) + "';";
			typeCursor = mDataBaseHelper.getCursor(sql);
			if (typeCursor != null && typeCursor.moveToFirst()) {
				do {

					typeId = typeCursor.getString(typeCursor
						.getColumnIndexOrThrow("TYPE_ID"));

				} while (typeCursor.moveToNext());
			}
		} catch (Exception e) {
			Log.i("Info", "Excpetion in getTypeId :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (typeCursor != null)
				typeCursor.close();
			if (mDataBaseHelper != null)
				mDataBaseHelper.close();
		}
		return typeId;
	}
	
	/**
	 * Works like getTypeId against TBL_STATUS. The context is an Object cast to Context, so any
	 * other type throws inside the try and the method returns null.
	 */
	public String getStatusId(String typeName, Object context) {
		DataBaseHelper mDataBaseHelper = null;
		String typeId = null;
		Cursor typeCursor = null;
		try {

			mDataBaseHelper = new DataBaseHelper((Context) context);
			String sql = "SELECT STATUS_ID FROM TBL_STATUS WHERE STATUS_NAME = '"
					+ escapeSql(typeName) + "';";
			typeCursor = mDataBaseHelper.getCursor(sql);
			if (typeCursor != null && typeCursor.moveToFirst()) {
				do {

					typeId = typeCursor.getString(typeCursor
							.getColumnIndexOrThrow("STATUS_ID"));

				} while (typeCursor.moveToNext());
			}
		} catch (Exception e) {
			Log.i("Info", "Excpetion in getStatusId :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (typeCursor != null)
				typeCursor.close();
			if (mDataBaseHelper != null)
				mDataBaseHelper.close();
		}
		return typeId;
	}
	
	/**
	 * Reads only the first matching row, unlike getTypeId and getStatusId. There is no null check
	 * on the cursor, so a null cursor throws inside the try and the method returns null.
	 */
	public String getProfileId(String profileName, Object context) {
		DataBaseHelper mDataBaseHelper = null;
		String typeId = null;
		Cursor typeCursor = null;
		try {

			mDataBaseHelper = new DataBaseHelper((Context)context);
			String sql = "SELECT PROFILE_ID FROM TBL_USER_PROFILES WHERE PROFILE_NAME = '"
					+ escapeSql(profileName) + "' ";
			typeCursor = mDataBaseHelper.getCursor(sql);
			if (typeCursor.moveToFirst()) {

				typeId = typeCursor.getString(typeCursor
						.getColumnIndexOrThrow("PROFILE_ID"));
			}
		}

		catch (Exception e) {
			Log.i("Info",
					"Excpetion in getProfileId :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (typeCursor != null)
				typeCursor.close();
			if (mDataBaseHelper != null)
				mDataBaseHelper.close();
		}
		return typeId;
	}
	
	
	/**
	 * A user matches in one of two ways: by user name, upper-cased on both sides, together with
	 * the exact password; or by a non-empty QR code string. A null qrcode becomes '', and the
	 * QRCODE_STRING <> '' guard stops it from matching rows whose code is empty.
	 */
	public JSONObject checkUserLogin(String userName, String password,
			String qrcode, Object context) {
		Cursor loginCursor = null;
		JSONObject jObj = null;

		DataBaseHelper mDataBaseHelper = null;
		try {
			mDataBaseHelper = new DataBaseHelper((Context) context);
			// A null userName throws on toUpperCase inside the try, so the method logs the
			// exception and returns null.
			String sql = "SELECT COMPANY_ID, USER_ID, USER_FIRST_NAME, EMAIL_ADDRESS, USER_TYPE, TYPE_NAME, USER_DB_ID, COMPANY_DB_ID, COMPANY_NAME FROM VW_USER WHERE (UPPER(USER_NAME)='"
					+ escapeSql(userName.toUpperCase())
					+ "' AND PASSWORD = '"
					+ escapeSql(password)
					+ "') OR (QRCODE_STRING <> '' AND QRCODE_STRING = '"
					+ (qrcode == null ? "" : escapeSql(qrcode)) + "')";

			Log.i("info" , "sql at check login");
			loginCursor = mDataBaseHelper.getCursor(sql);

			// Only the first matching row is used. When no row matches, jObj stays null, and
			// callers can read that as a failed login.
			if (loginCursor.moveToFirst()) {
				jObj = new JSONObject();

				// putOpt skips null values, so a NULL column leaves its key out of the object
				// instead of storing a JSON null.
				jObj.putOpt("COMPANY_ID", loginCursor.getString(loginCursor
						.getColumnIndexOrThrow("COMPANY_ID")));
				jObj.putOpt("USER_ID", loginCursor.getString(loginCursor
						.getColumnIndexOrThrow("USER_ID")));
				jObj.putOpt("USER_FIRST_NAME", loginCursor.getString(loginCursor
						.getColumnIndexOrThrow("USER_FIRST_NAME")));
				jObj.putOpt("EMAIL_ADDRESS", loginCursor.getString(loginCursor
						.getColumnIndexOrThrow("EMAIL_ADDRESS")));
				jObj.putOpt("USER_TYPE", loginCursor.getString(loginCursor
						.getColumnIndexOrThrow("USER_TYPE")));
				jObj.putOpt("TYPE_NAME", loginCursor.getString(loginCursor
						.getColumnIndexOrThrow("TYPE_NAME")));
				jObj.putOpt("USER_DB_ID", loginCursor.getString(loginCursor
						.getColumnIndexOrThrow("USER_DB_ID")));
				jObj.putOpt("COMPANY_DB_ID", loginCursor.getString(loginCursor
						.getColumnIndexOrThrow("COMPANY_DB_ID")));
				jObj.putOpt("COMPANY_NAME", loginCursor.getString(loginCursor
						.getColumnIndexOrThrow("COMPANY_NAME")));

				// USER_ID is inserted unquoted. The first cursor is closed before the variable is
				// reassigned, so the finally block only has to close the second cursor.
				sql = "SELECT PROFILE_NAME,PROFILE_VALUE FROM VW_USER_PROFILE WHERE USER_ID =" + jObj.getString("USER_ID");
				loginCursor.close();
				loginCursor = mDataBaseHelper.getCursor(sql);
				if (loginCursor.moveToFirst()) {
					do {
						Log.i("Info","Profile Name :: " + loginCursor.getString(loginCursor.getColumnIndex("PROFILE_NAME")) + " value :: " + 
								loginCursor.getString(loginCursor.getColumnIndex("PROFILE_VALUE")));
						// Each profile row adds a key named by PROFILE_NAME. put replaces existing
						// keys, so a repeated name, or one equal to a user column such as USER_ID,
						// overwrites the earlier value. A null PROFILE_NAME makes put throw, and
						// the object built so far is returned.
						jObj.put(loginCursor.getString(loginCursor.getColumnIndex("PROFILE_NAME")), loginCursor.getString(loginCursor.getColumnIndex("PROFILE_VALUE")));						
					} while (loginCursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Info", "Exception in checkUserLogin :: " + e.getMessage());
		} finally {
			if (loginCursor != null)
				loginCursor.close();
			if (mDataBaseHelper != null)
				mDataBaseHelper.close();
		}
		return jObj;
	}
	
	
	/**
	 * Returns the same profile keys as the second half of checkUserLogin. The object is created
	 * before the query, so no rows or an error gives an empty object, never null.
	 */
	public JSONObject userProfile(String userId, Object object) {
		Cursor loginCursor = null;
		String sql = "SELECT PROFILE_NAME,PROFILE_VALUE FROM VW_USER_PROFILE WHERE USER_ID =" + userId;
		JSONObject jObj = new JSONObject();

		DataBaseHelper mDataBaseHelper = null;
		try {
			mDataBaseHelper = new DataBaseHelper((Context) object);
			loginCursor = mDataBaseHelper.getCursor(sql);

			
			if (loginCursor.moveToFirst()) {
				do {
					Log.i("Info","Profile Name :: " + loginCursor.getString(loginCursor.getColumnIndex("PROFILE_NAME")) + " value :: " + 
							loginCursor.getString(loginCursor.getColumnIndex("PROFILE_VALUE")));
					jObj.put(loginCursor.getString(loginCursor.getColumnIndex("PROFILE_NAME")), loginCursor.getString(loginCursor.getColumnIndex("PROFILE_VALUE")));						
				} while (loginCursor.moveToNext());
			}						
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Info", "Exception in checkUserLogin :: " + e.getMessage());
		} finally {
			if (loginCursor != null)
				loginCursor.close();
			if (mDataBaseHelper != null)
				mDataBaseHelper.close();
		}
		return jObj;
	}
	
	
	/**
	 * Runs the caller's SQL exactly as given and copies every column of the first row, keyed by
	 * column name. No rows or any failure returns null. If two columns share a name, they collapse
	 * to one key and the later column wins.
	 */
	public Map<String, String> getSingleRowMap(String sql,Object object) {
		Cursor loginCursor = null;
		DataBaseHelper mDataBaseHelper = null;
		Map<String, String> result = null;
		try {
			Log.i("Info" , "Query :: " + sql);
			mDataBaseHelper = new DataBaseHelper((Context)object);
			loginCursor = mDataBaseHelper.getCursor(sql);
			int colCount = loginCursor.getColumnCount();
			if (loginCursor.moveToFirst()) {
				result = new HashMap<String, String>();
				for(int i = 0 ; i<colCount ; i++){
					result.put(loginCursor.getColumnName(i), loginCursor.getString(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Info", "Exception in login check at local db :: "+e.getMessage());
		} finally {
			if (loginCursor != null)
				loginCursor.close();
			if (mDataBaseHelper != null)
				mDataBaseHelper.close();
		}
		return result;
	}
	
	/**
	 * Copies the first row in the same way as getSingleRowMap, but into a SoapObject. The
	 * NAMESPACE argument becomes the object's name and the namespace is left empty. No rows or any
	 * failure returns null.
	 */
	public SoapObject getSingleRowSoap(String NAMESPACE,String sql,Object context) {
		Cursor loginCursor = null;
		DataBaseHelper mDataBaseHelper = null;
		SoapObject result = null;
		try {
			Log.i("Info" , "Query :: " + sql);
			mDataBaseHelper = new DataBaseHelper((Context)context);
			loginCursor = mDataBaseHelper.getCursor(sql);
			int colCount = loginCursor.getColumnCount();
			if (loginCursor.moveToFirst()) {
				result = new SoapObject("",
						NAMESPACE);
				for(int i = 0 ; i<colCount ; i++){
					result.addProperty(loginCursor.getColumnName(i), loginCursor.getString(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Info", "Exception in login check at local db :: "+e.getMessage());
		} finally {
			if (loginCursor != null)
				loginCursor.close();
			if (mDataBaseHelper != null)
				mDataBaseHelper.close();
		}
		return result;
	}
	
	/**
	 * Returns a list read by position. Indexes 0 to 8 hold the nine user columns in SELECT order,
	 * followed by one PROFILE_VALUE for each profile row in cursor order. The user name is
	 * compared exactly here, unlike the case-insensitive match in checkUserLogin. No match gives
	 * null.
	 */
	public List<String> checkLogin(String userName, String password,Object context) {
		Cursor loginCursor = null;
		List<String> loginDetails = null;
		DataBaseHelper mDataBaseHelper = null;
		try {
			mDataBaseHelper = new DataBaseHelper((Context)context);
			String sql = "SELECT COMPANY_ID, USER_ID, USER_FIRST_NAME, EMAIL_ADDRESS, USER_TYPE, TYPE_NAME, USER_DB_ID, COMPANY_DB_ID, COMPANY_NAME FROM VW_USER WHERE USER_NAME='" + escapeSql(userName) + "' AND PASSWORD = '" + escapeSql(password) + "';";
			
			Log.i("info" , "sql at check login");
			loginCursor = mDataBaseHelper.getCursor(sql);
			
			if (loginCursor.moveToFirst()) {
				loginDetails = new ArrayList<String>();
				loginDetails.add(loginCursor.getString(loginCursor.getColumnIndexOrThrow("COMPANY_ID")));
				loginDetails.add(loginCursor.getString(loginCursor.getColumnIndexOrThrow("USER_ID")));
				loginDetails.add(loginCursor.getString(loginCursor.getColumnIndexOrThrow("USER_FIRST_NAME")));
				loginDetails.add(loginCursor.getString(loginCursor.getColumnIndexOrThrow("EMAIL_ADDRESS")));
				loginDetails.add(loginCursor.getString(loginCursor.getColumnIndexOrThrow("USER_TYPE")));
				loginDetails.add(loginCursor.getString(loginCursor.getColumnIndexOrThrow("TYPE_NAME")));
				loginDetails.add(loginCursor.getString(loginCursor.getColumnIndexOrThrow("USER_DB_ID")));
				loginDetails.add(loginCursor.getString(loginCursor.getColumnIndexOrThrow("COMPANY_DB_ID")));
				loginDetails.add(loginCursor.getString(loginCursor.getColumnIndexOrThrow("COMPANY_NAME")));
				
				// Index 1 holds USER_ID, placed by the second add above.
				sql = "SELECT PROFILE_VALUE FROM VW_USER_PROFILE where USER_ID =" + loginDetails.get(1);
				loginCursor.close();
				loginCursor = mDataBaseHelper.getCursor(sql);			
				if (loginCursor.moveToFirst()) {				
					do {
					Log.i("info" , "value when get from cursor " + loginCursor.getString(loginCursor.getColumnIndexOrThrow("PROFILE_VALUE")));
					loginDetails.add(loginCursor.getString(loginCursor.getColumnIndexOrThrow("PROFILE_VALUE")));
					} while (loginCursor.moveToNext());
				} 				
			}
		} catch (Exception e) {
			Log.i("Info","Excpetion in checkLogin :: "+e.getMessage());
			e.printStackTrace();
		} finally {
			if (loginCursor != null)
				loginCursor.close();
			if (mDataBaseHelper != null)
				mDataBaseHelper.close();
		}
		return loginDetails;
	}
	
	/**
     * <pre>
     *     To update the column in respective table.
     * </pre>

     * @param sTable Table name where to update.
     * @param initialValues Values to write.
     * @param context Context.
     */
    public long updateValues(String sTable, ContentValues initialValues,Object context){

    	// Returns whatever DataBaseHelper.update returns. If the helper cannot be created or the
    	// update throws, the initial -1 is kept.
    	DataBaseHelper mDataBaseHelper = null;
    	long id = -1L;
    	try{
			mDataBaseHelper = new DataBaseHelper((Context)context);
			id = mDataBaseHelper.update(sTable, initialValues);
    	}catch(Exception e){
    		Log.i("Info", "Excpetion in updateValues :: "+e.getMessage());
    		e.printStackTrace();
    	}finally{
        	if(mDataBaseHelper!=null)
        		mDataBaseHelper.close();
    	}
    	return id;
    }

	/**
	 * <pre>
	 *     To run a query
	 * </pre>

	 * @param sql Query to be run.
	 */
	public boolean runQuery(String sql, Object context) {
		// Stays false unless execSQL reports success; an exception is logged and the result stays
		// false.
		boolean isSuccess = false;
		DataBaseHelper mDataBaseHelper = null;
		try {
			mDataBaseHelper = new DataBaseHelper((Context) context);
			isSuccess = mDataBaseHelper.execSQL(sql);

		} catch (Exception e) {
			Log.i("Info", "Excpetion in getString value :: "
					+ e.getMessage());
		} finally {
			if (mDataBaseHelper != null)
				mDataBaseHelper.close();
		}
		return isSuccess;
	}
    
    
    public void setDataInUserLastStatus(String fieldName,String value,Object obj) {
    	DataBaseHelper mDataBaseHelper = null;
    	// There is no WHERE clause, so every row of TBL_USER_LAST_STATUS is set. For example,
    	// fieldName GEOFENCE_ID with value 7 gives UPDATE TBL_USER_LAST_STATUS SET "GEOFENCE_ID" =
    	// '7'. The obj parameter shadows the field of the same name.
    	String sql = "UPDATE TBL_USER_LAST_STATUS SET " +quoteIdentifier(fieldName)+" = '"+escapeSql(value)+"' ";
    	try {
    		mDataBaseHelper = new DataBaseHelper((Context)obj);
    		mDataBaseHelper.execSQL(sql);
    		}catch(Exception e){
    			e.printStackTrace();
    		}finally{
    			if(mDataBaseHelper!=null)
    				mDataBaseHelper.close();
    		}
        
  }
    
   
    public boolean checkPrivacyPolicy(Object obj) {
    	// The bounds and the current time are all parsed with this HH:mm pattern, so all three
    	// fall on the same base day and compare by time of day only.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
    	boolean privacyFlag = false;
    	ApplicationClass mApplicationclass;
    	mApplicationclass = (ApplicationClass) ((Context) obj)
    			.getApplicationContext();
    	AppPreferences mPrefs = AppPreferences.getAppPreferences(((Context) obj)
    			.getApplicationContext());
		try {
    		// Both bounds default to 00:00 when unset, which makes an empty window, so the result
    		// is false.
    		Date startTime = (Date) dateFormat.parse(mPrefs.getStringValue("privacy_start_time", "00:00"));
    		Date endTime = dateFormat.parse(mPrefs.getStringValue("privacy_end_time", "00:00"));
    		Date userDate = null;
    		
    		Calendar cal = Calendar.getInstance();
    		cal.getTime();
    		
    		String currentTime = dateFormat.format(cal.getTime());
    		// Formatting and then reparsing drops the date and the seconds, which puts now on the
    		// same base day as the two bounds.
    		userDate = dateFormat.parse(currentTime);
    		// Example: start 22:00 and end 06:00. The end moves to 06:00 on the next day, and a
    		// current time of 02:00 is before the start, so it moves as well. Since 22:00 < 02:00
    		// next day < 06:00 next day, the result is true.
    		if(endTime.before(startTime)) {
    			Log.i("info1", "to less than from");
    			
    			startTime.getTime();
    			
    			// window spans midnight: move the end (and an early current time) to the next day
    			cal.setTime(endTime);
    			cal.add(Calendar.DATE, 1);
    			endTime = cal.getTime();
    			
    			if(userDate.before(startTime)) {
    				cal.setTime(userDate);
    				cal.add(Calendar.DATE, 1);
    				userDate = cal.getTime();
    			}
    				
    			Log.i("info1", "userdate :: " +userDate);
    			// Both comparisons are strict, so a current minute equal to the start or the end
    			// counts as outside the window.
    			if(userDate.after(startTime) && userDate.before(endTime)) {
    				privacyFlag = true;
    			}
    			else {
    				privacyFlag = false;
    			}
    			
    		}
    		else {
    			// Example: start 09:00, end 17:00 and now 12:30 give true. Equal bounds, such as
    			// the 00:00 defaults, never match.
    			if(userDate.after(startTime) && userDate.before(endTime))
    				privacyFlag = true;
    			else
    				privacyFlag = false;
    		}
    	} catch (Exception e) {
    		// A parse failure leaves the flag false, so a malformed stored time means the check
    		// returns false.
    		e.printStackTrace();
    	}
    		
    	Log.i("info1", "privacy flag :: " + privacyFlag);
    	return privacyFlag;
    }
    

    public void setValuesInLastStatus() {
    	DataBaseHelper mHelper = null;    	
    	// Any preference that is missing reads as an empty string, which is then written, or
    	// compared in the WHERE clause, as empty text.
    	String dispatchID = mPrefs.getStringValue("dispatch_id", "");
    	String dispatchActualID = mPrefs.getStringValue("dispatch_Actual_id", "");    	
    	String dispatchStatus = mPrefs.getStringValue("dispatch_status", "");
    	String geoFence = mPrefs.getStringValue("geofence_id", "");
    	String companyID = mPrefs.getStringValue("company_id", "");
    	String userID = mPrefs.getStringValue("user_id", "");    	
    	String vehicleID = mPrefs.getStringValue("vehicle_id", "");
		
    	// Writes four dispatch-related values only into the row that matches the company, user and
    	// vehicle ids held in the same preferences. If no row matches, nothing changes and no
    	// error is raised.
    	String sql = "UPDATE TBL_USER_LAST_STATUS SET DISPATCH_ID ='"+escapeSql(dispatchID)+"' ," +
				"DISPATCH_ACTUAL_ID ='"+escapeSql(dispatchActualID)+"' ," +
				"DISPATCH_STATUS ='"+escapeSql(dispatchStatus)+"' ," +
				"GEOFENCE_ID ='"+escapeSql(geoFence)+"' " +
				" WHERE COMPANY_ID = '"+escapeSql(companyID)+"' AND " +
				"USER_ID ='"+escapeSql(userID)+"' " +
				" AND VEHICLE_ID ='"+escapeSql(vehicleID)+"' " +
				" ";
		try{
            mHelper=new DataBaseHelper((Context) obj);
            mHelper.execSQL(sql);
           }
        catch(Exception e){
        	Log.i("Info", "Excpetion in getString value :: " + e.getMessage());	
        }
        finally{
        	if(mHelper!=null)
        		mHelper.close();      
        }
	}
}
