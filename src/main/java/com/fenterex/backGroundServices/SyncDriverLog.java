/*
 * Pulls a driver's logs from a SOAP web service into the local TBL_TEMP_DRIVER_LOGS table and then
 * opens DriverThirdActivity. syncLog works out a date range from the oldest stored log and the
 * retention preference, then calls callWebServiceLog. Its handler, handleSyncDriverLog, stores
 * each returned log bean through insertInTempDriverLog and repeats the request with the server's
 * counter while more records exist. After that pass, or straight from syncLog when stored logs
 * already reach far enough back, the edited-log service is paged the same way through
 * callWebServiceEditedDriverLog and handleSyncEditedDriverLogs. Ids, range and counter sit in
 * fields so the asynchronous handlers can reuse them; a missing network, an empty or null reply,
 * or an exception in those methods ends by hiding the progress dialog and opening
 * DriverThirdActivity.
 */
package com.fenterex.backGroundServices;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driver.DriverThirdActivity;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class SyncDriverLog {
    /**
     * Caller passed in at construction; it is cast to Context for database and preference access
     * and to Activity for navigation, so it has to be an Activity.
     */
    private Object obj;
    private ApplicationClass app;
    private AppPreferences mPrefs;
    /**
     * driverId is the local USER_ID used in local SQL and intent extras, while driverdbId and
     * companydbId are the server ids read from VW_USER and sent to both web services.
     */
    private String driverId, driverdbId,companydbId;
    private String start_date = "";
    private String end_date = "";
    /**
     * Paging cursor for syncDriverLogs: callWebServiceLog sends it, starting at "0", and
     * handleSyncDriverLog overwrites it with x_NEXT_COUNTER before asking for the next page.
     */
    private String next_counter = "0";
    /**
     * Carried unchanged into the DriverThirdActivity extras on every exit path.
     */
    private String from = "";
    /**
     * Kept with start_date and end_date so follow-up page requests resend the same range and
     * interval.
     */
    private String timeInterval = "";
    private String driverName = "";

    public SyncDriverLog(Object obj) {
        this.obj = obj;
        // Throws ClassCastException if obj is not a Context.
        app = (ApplicationClass) ((Context) obj).getApplicationContext();
        mPrefs = AppPreferences.getAppPreferences((Context) obj);
    }

    @SuppressLint("SimpleDateFormat")
    public void syncLog(String driverId, String from) {
        DataBaseCommonFunction dbcf = new DataBaseCommonFunction();
        try {
            this.from = from;
            this.driverId = driverId;
            // driverId is pasted into the SQL text as it is, so it must be numeric text for the
            // WHERE clause to match.
            String sql = "SELECT DB_ID, USER_PROFILE_NAME,COMPANY_DB_ID FROM VW_USER WHERE USER_ID = " + driverId;
            Log.i("info", "sql at ger " + sql);
            Map<String, String> singleRowMap = dbcf.getSingleRowValueMap(sql, (Context) obj);
            driverdbId = singleRowMap.get("DB_ID");
            driverName = singleRowMap.get("USER_PROFILE_NAME");
            companydbId = singleRowMap.get("COMPANY_DB_ID");
            Log.i("info", "driver_id at sync driver log path " + driverId);
            Calendar cal = Calendar.getInstance();
            // Matches the strftime('%m/%d/%Y') output of the query below, so dates from SQLite and
            // from Calendar can be compared as strings and parsed with the same formatter.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            cal.add(Calendar.DAY_OF_MONTH, 0);
            this.end_date = sdf.format(cal.getTime());

            cal = Calendar.getInstance();
            String currDate = sdf.format(cal.getTime());

            // START_DATE is stored as unix epoch seconds; the query returns the oldest stored day
            // for this company and driver, leaving out rows dated today, or nothing when no such
            // rows exist.
            sql = "SELECT strftime('%m/%d/%Y', datetime(min(START_DATE),'unixepoch')) as START_DATE  FROM TBL_TEMP_DRIVER_LOGS where strftime('%m/%d/%Y', datetime(START_DATE,'unixepoch')) <> '" + currDate + "' AND COMPANY_ID = '" + mPrefs.getStringValue("company_id", "") + "' AND DRIVER_ID = " + driverId;

            Log.i("info", "Sync Driver log sql:" + sql);
            this.start_date = dbcf.getSingleValue(sql, (Context) obj);
            if (this.start_date != null && !this.start_date.equalsIgnoreCase("")) {
                if (!this.start_date.equalsIgnoreCase(this.end_date)) {
                    cal.setTime(sdf.parse(this.start_date));
                    cal.add(Calendar.DAY_OF_MONTH, 0);
                    this.start_date = sdf.format(cal.getTime());
                    cal.setTime(sdf.parse(this.end_date));
                    // Moves back retention minus one days, so the default "15" gives 14 days
                    // before today, the first day of a 15-day window that includes today. A
                    // non-numeric preference throws NumberFormatException and takes the catch
                    // path.
                    cal.add(Calendar.DAY_OF_MONTH, -(Integer.parseInt(mPrefs.getStringValue("device_data_retaintation", "15")) - 1));
                    String tempDate = sdf.format(cal.getTime());
                    Date d1 = sdf.parse(this.start_date);
                    Date d2 = sdf.parse(tempDate);

                    // Example with retention 15: if the oldest stored log is 10 days old, it is
                    // later than the window start, so the request covers 14 days ago through 11
                    // days ago and only the missing older days are fetched. If the oldest log is
                    // 14 or more days old, the window is already covered and only edited logs are
                    // requested.
                    if (compareTo(d1, d2) > 0) {
                        cal.setTime(sdf.parse(this.start_date));
                        cal.add(Calendar.DAY_OF_MONTH, -1);
                        this.end_date = sdf.format(cal.getTime());
                        this.start_date = tempDate;
                        // The interval for the application's current time zone goes with every
                        // page request of this pass.
                        sql = "SELECT TIME_INTERVAL FROM TIME_ZONES WHERE TIME_ZONE_ID = '" + app.getTimeZone() + "'";
                        this.timeInterval = dbcf.getSingleValue(sql, (Context) obj);
                        this.callWebServiceLog(this.start_date, this.end_date, this.timeInterval);
                    } else {
                        this.callWebServiceEditedDriverLog("0");
                    }
                }
            } else {
                // No stored logs: cal still holds today, so the range becomes 14 days ago through
                // today, a fixed window that does not read the retention preference.
                cal.add(Calendar.DAY_OF_MONTH, -14);
                this.start_date = sdf.format(cal.getTime());

                cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, 0);
                this.end_date = sdf.format(cal.getTime());
                sql = "SELECT TIME_INTERVAL FROM TIME_ZONES WHERE TIME_ZONE_ID = '" + app.getTimeZone() + "'";
                this.timeInterval = dbcf.getSingleValue(sql, (Context) obj);
                this.callWebServiceLog(this.start_date, this.end_date, this.timeInterval);
            }
        } catch (Exception e) {
            // Any failure here, including a date parse or query error, falls back to opening
            // DriverThirdActivity with the same extras.
            e.printStackTrace();
            CommonProgressDialog.hideProgDialog();
            ((Activity) this.obj).startActivity(new Intent((Context) this.obj, DriverThirdActivity.class).putExtra("from", from).putExtra("driverId", driverId));
        }
    }

    /**
     * Returns the difference in milliseconds, positive when d1 is later; both dates come from the
     * day-only format, so the same day gives 0.
     */
    private static long compareTo(Date d1, Date d2) {
        return d1.getTime() - d2.getTime();

    }

    /**
     * Binds the value with the narrowest SQLite type it parses as: null becomes NULL, " 42 "
     * becomes INTEGER 42, "12.5" becomes REAL 12.5, and text such as "anyType{}" is bound
     * unchanged, untrimmed.
     */
    private static void bindNumeric(SQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
            return;
        }
        try {
            stmt.bindLong(index, Long.parseLong(value.trim()));
            return;
        } catch (NumberFormatException ignored) {
        }
        try {
            stmt.bindDouble(index, Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            stmt.bindString(index, value);
        }
    }

    /**
     * Sends one page request for the stored range; NEXT_COUNTER comes from the field, so the first
     * call sends "0" and later calls send the server's counter.
     */
    public void callWebServiceLog(String start_date, String end_date, String timeInterval) {
        try {
            Log.i("info", "timeInterval " + timeInterval + " start_date " + start_date);
            Log.i("info", "Web Service Called");
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("START_DATE", start_date);
            parameters.put("END_DATE", end_date);
            parameters.put("DRIVER_ID", driverdbId);
            parameters.put("NEXT_COUNTER", this.next_counter);
            parameters.put("TIME_INTERVAL", timeInterval);
            // This service takes the company under "companyId", while the edited-log service below
            // uses "COMPANY_ID".
            parameters.put("companyId", companydbId);

            if (CommonFunction.isNetworkAvailable(this.obj)) {
                // The second string is the name of handleSyncDriverLog below, and this instance is
                // passed along with it.
                WebServiceHandler.getServiceInstance(this,(Context)obj).initWebService("syncDriverLogs",
                        "handleSyncDriverLog", parameters);
            } else {
                CommonProgressDialog.hideProgDialog();
                ((Activity) this.obj).startActivity(new Intent((Context) this.obj, DriverThirdActivity.class).putExtra("from", from).putExtra("driverId", driverId));
            }
        } catch (Exception e) {
            CommonProgressDialog.hideProgDialog();
            ((Activity) this.obj).startActivity(new Intent((Context) this.obj, DriverThirdActivity.class).putExtra("from", from).putExtra("driverId", driverId));
            e.printStackTrace();
        }
    }

    /**
     * Handles one reply page; only the first map of the filtered list is read.
     */
    public void handleSyncDriverLog(SoapObject result) {
        try {
            if (result != null) {
                List<Map<String, Object>> res = WebServiceHandler.filterResponseToList(result);
                if (res.size() > 0) {
                    Map<String, Object> map = res.get(0);
                    for (Object key : map.keySet()) {
                        // Keys are matched by substring, so any key containing x_DRIVER_LOG_BEAN
                        // is cast to SoapObject and stored; a value of another type throws and
                        // ends on the fallback path.
                        if (key.toString().contains("x_DRIVER_LOG_BEAN")) {
                            SoapObject so = (SoapObject) map.get(key);
                            insertInTempDriverLog(so);
                        } else if (key.toString().contains("x_RESULT")) {
                            // A reply of "More Records Existing", in any letter case, stores the
                            // server counter and requests the next page of the same range; any
                            // other result ends this pass and starts the edited-log sync at
                            // counter 0.
                            if (map.get("x_RESULT").toString().equalsIgnoreCase("More Records Existing")) {
                                this.next_counter = map.get("x_NEXT_COUNTER").toString();
                                this.callWebServiceLog(this.start_date, this.end_date, this.timeInterval);
                            } else {
                                this.callWebServiceEditedDriverLog("0");
                            }
                        }
                    }
                } else {
                    CommonProgressDialog.hideProgDialog();
                    ((Activity) this.obj).startActivity(new Intent((Context) this.obj, DriverThirdActivity.class).putExtra("from", from).putExtra("driverId", driverId));
                }
            } else {
                CommonProgressDialog.hideProgDialog();
                ((Activity) this.obj).startActivity(new Intent((Context) this.obj, DriverThirdActivity.class).putExtra("from", from).putExtra("driverId", driverId));
            }
        } catch (Exception e) {
            CommonProgressDialog.hideProgDialog();
            ((Activity) this.obj).startActivity(new Intent((Context) this.obj, DriverThirdActivity.class).putExtra("from", from).putExtra("driverId", driverId));
            e.printStackTrace();
        }
    }

    /**
     * Unlike callWebServiceLog, the counter arrives as an argument instead of a field, so each
     * page passes the next one along directly.
     */
    public void callWebServiceEditedDriverLog(String nextCounter) {
        try {
            Log.i("info", "Web Service syncEditedDriverLogs is Called");
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("DRIVER_ID", driverdbId);
            parameters.put("COMPANY_ID",companydbId);
            parameters.put("NEXT_COUNTER", nextCounter);
            if (CommonFunction.isNetworkAvailable(this.obj)) {
                // The second string is the name of handleSyncEditedDriverLogs below.
                WebServiceHandler.getServiceInstance(this,(Context)obj).initWebService("syncEditedDriverLogs",
                        "handleSyncEditedDriverLogs",parameters);

            } else {
                CommonProgressDialog.hideProgDialog();
                ((Activity) this.obj).startActivity(new Intent((Context) this.obj, DriverThirdActivity.class).putExtra("from", from).putExtra("driverId", driverId));
            }
        } catch (Exception e) {
            CommonProgressDialog.hideProgDialog();
            ((Activity) this.obj).startActivity(new Intent((Context) this.obj, DriverThirdActivity.class).putExtra("from", from).putExtra("driverId", driverId));
            e.printStackTrace();
        }
    }

    /**
     * Same reply handling as handleSyncDriverLog, but when no more records remain this is the end
     * of the chain and DriverThirdActivity is opened.
     */
    public void handleSyncEditedDriverLogs(SoapObject result) {
        try {
            if (result != null) {
                List<Map<String, Object>> res = WebServiceHandler.filterResponseToList(result);
                if (res.size() > 0) {
                    Map<String, Object> map = res.get(0);
                    for (Object key : map.keySet()) {
                        if (key.toString().contains("x_DRIVER_LOG_BEAN")) {
                            SoapObject so = (SoapObject) map.get(key);
                            insertInTempDriverLog(so);
                        } else if (key.toString().contains("x_RESULT")) {
                            if (map.get("x_RESULT").toString().equalsIgnoreCase("More Records Existing")) {
                                // The server counter is handed straight to the next request and
                                // not kept in next_counter.
                                String nextCounter = map.get("x_NEXT_COUNTER").toString();
                                callWebServiceEditedDriverLog(nextCounter);
                            } else {
                                CommonProgressDialog.hideProgDialog();
                                ((Activity) this.obj).startActivity(new Intent((Context) this.obj, DriverThirdActivity.class).putExtra("from", from).putExtra("driverId", driverId));
                            }
                        }
                    }
                } else {
                    CommonProgressDialog.hideProgDialog();
                    ((Activity) this.obj).startActivity(new Intent((Context) this.obj, DriverThirdActivity.class).putExtra("from", from).putExtra("driverId", driverId));
                }
            } else {
                CommonProgressDialog.hideProgDialog();
                ((Activity) this.obj).startActivity(new Intent((Context) this.obj, DriverThirdActivity.class).putExtra("from", from).putExtra("driverId", driverId));
            }
        } catch (Exception e) {
            CommonProgressDialog.hideProgDialog();
            ((Activity) this.obj).startActivity(new Intent((Context) this.obj, DriverThirdActivity.class).putExtra("from", from).putExtra("driverId", driverId));
            e.printStackTrace();
        }
    }

    /**
     * Writes one log bean as a row. Errors are printed and swallowed, so a bad bean does not stop
     * the handler loop that called it.
     */
    private void insertInTempDriverLog(SoapObject soObject) {
        SQLiteStatement stmt;
        SQLiteDatabase db;
        DataBaseHelper dataBaseHelper = null;
        try {
            Map<String, String> driverLogMap = new CommonFunction().getKeyWithValues(soObject);
            String sql;
            String endDate = "0", endTime = "0";
            // An empty element arrives as the text "anyType{}"; it is stored as "0", the same
            // value used when the key is missing.
            if (driverLogMap.containsKey("x_END_DATE")) {
                endDate = driverLogMap.get("x_END_DATE");
                if (endDate.equalsIgnoreCase("anyType{}"))
                    endDate = "0";
            }

            if (driverLogMap.containsKey("x_END_TIME")) {
                endTime = driverLogMap.get("x_END_TIME");
                if (endTime.equalsIgnoreCase("anyType{}"))
                    endTime = "0";
            }
            // Keeps the existing temp id for this server log, otherwise allocates the next one
            sql = "INSERT OR REPLACE INTO TBL_TEMP_DRIVER_LOGS (COMPANY_ID, DRIVER_ID, VEHICLE_NUMBER, DISPATCH_NUMBER, " +
                    "DISPATCH_NAME, TRIP_START_ADDRESS, TRIP_END_ADDRESS, STATE_START_ADDRESS, STATE_END_ADDRESS, " +
                    "START_TIME, END_TIME, LOG_TOTAL_MILES, LOG_TYPE, LOG_TYPE_ID, ODOMETER_END_READING, " +
                    "ODOMETER_START_READING, RESULT, STATUS, START_DATE, END_DATE, CREATED_BY, CREATED_ON, UPDATED_BY," +
                    "RECORD_STATUS,LAST_UPDATED_ON,DRIVER_LOG_DB_ID,TEMP_DRIVER_LOG_ID) VALUES (" +
                    "" + mPrefs.getStringValue("company_id", "") + "," + driverId + ", ?,?,?,?,?,?,?," +
                    "?, ?, ?, " +
                    "?, ?, ?, ?, " +
                    "?, ?, " +
                    "?, ?, (SELECT USER_ID FROM TBL_USERS WHERE DB_ID = ?), " +
                    "?, (SELECT USER_ID FROM TBL_USERS WHERE DB_ID = ?), ?, ?" +
                    ", ?, COALESCE((SELECT TEMP_DRIVER_LOG_ID FROM TBL_TEMP_DRIVER_LOGS WHERE DRIVER_LOG_DB_ID = ?)," +
                    "(SELECT MAX(TEMP_DRIVER_LOG_ID)+1 FROM TBL_TEMP_DRIVER_LOGS)));";
            dataBaseHelper = new DataBaseHelper((Context) obj);
            db = dataBaseHelper.getWritableDatabase();
            // The statement puts company_id and driverId into the SQL text and leaves 25
            // placeholders in column order; placeholders 19 and 21 sit inside TBL_USERS lookups,
            // and 25 feeds the TEMP_DRIVER_LOG_ID lookup.
            stmt = db.compileStatement(sql);
            String vehicleNumber = driverLogMap.get("x_VEHICLE_NUMBER");
            // Dispatch values default to "" because bindString rejects null; vehicle and address
            // values have no default, so a missing one throws IllegalArgumentException, which is
            // caught below and the bean is not stored.
            String dispatchNumber = driverLogMap.get("x_DISPATCH_NUMBER") == null ? "" : driverLogMap.get("x_DISPATCH_NUMBER");
            String dispatchName = driverLogMap.get("x_DISPATCH_NAME") == null ? "" : driverLogMap.get("x_DISPATCH_NAME");
            String tripStart = driverLogMap.get("x_STATE_START_ADDRESS");
            String tripEnd = driverLogMap.get("x_STATE_END_ADDRESS");
            String stateStart = driverLogMap.get("x_STATE_START_ADDRESS");
            String stateEnd = driverLogMap.get("x_STATE_END_ADDRESS");

            stmt.bindString(1, vehicleNumber);
            stmt.bindString(2, dispatchNumber);
            stmt.bindString(3, dispatchName);
            stmt.bindString(4, tripStart);
            stmt.bindString(5, tripEnd);
            stmt.bindString(6, stateStart);
            stmt.bindString(7, stateEnd);
            // String.valueOf turns a missing key into the text "null", not SQL NULL.
            stmt.bindString(8, String.valueOf(driverLogMap.get("x_START_TIME")));
            stmt.bindString(9, String.valueOf(endTime));
            bindNumeric(stmt, 10, driverLogMap.get("x_LOG_TOTAL_MILES"));
            stmt.bindString(11, String.valueOf(driverLogMap.get("x_LOG_TYPE")));
            bindNumeric(stmt, 12, driverLogMap.get("x_LOG_TYPE_ID"));
            bindNumeric(stmt, 13, driverLogMap.get("x_ODOMETER_END_READING"));
            bindNumeric(stmt, 14, driverLogMap.get("x_ODOMETER_START_READING"));
            stmt.bindString(15, String.valueOf(driverLogMap.get("x_RESULT")));
            stmt.bindString(16, String.valueOf(driverLogMap.get("x_STATUS")));
            stmt.bindString(17, String.valueOf(driverLogMap.get("x_START_DATE")));
            stmt.bindString(18, String.valueOf(endDate));
            // The server's user DB_ID is bound here and the subquery turns it into the local
            // USER_ID; with no matching user the column gets NULL.
            stmt.bindString(19, String.valueOf(driverLogMap.get("x_CREATED_BY")));
            bindNumeric(stmt, 20, driverLogMap.get("x_CREATED_ON"));
            stmt.bindString(21, String.valueOf(driverLogMap.get("x_UPDATED_BY")));
            stmt.bindString(22, String.valueOf(driverLogMap.get("x_RECORD_STATUS")));
            bindNumeric(stmt, 23, driverLogMap.get("x_LAST_UPDATED_ON"));
            // The server log id is bound twice: once as DRIVER_LOG_DB_ID and once as the key for
            // reusing an existing TEMP_DRIVER_LOG_ID. On an empty table MAX(...)+1 is NULL, so the
            // first row gets a NULL temp id.
            bindNumeric(stmt, 24, driverLogMap.get("x_DRIVER_LOG_ID"));
            stmt.bindString(25, String.valueOf(driverLogMap.get("x_DRIVER_LOG_ID")));
            stmt.execute();

            // The logged text holds the placeholders, not the bound values.
            CommonDao.appendDriverLog("Insert Temp Driver log sql :"+sql);
            Log.i("info","Insert Temp Driver log sql :"+sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the helper in finally releases the database whether the insert succeeded or
            // failed.
            if (dataBaseHelper != null)
                dataBaseHelper.close();
        }
    }
}
