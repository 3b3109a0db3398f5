/*
 * Pushes driver logs that are waiting to sync to a SOAP web service and writes the server's
 * per-log verdicts back into the local tables. syncDriverLog reads pending rows, builds one
 * request object per row and sets SYNC_AVAILABILITY to 'N' on them, so later pending-row queries
 * skip them while the request is out. It then hands the batch to WebServiceHandler together with
 * the name of handleDriverLogData, which handles the response. That handler marks each log synced
 * or pending again and passes any nested vehicle-log results to handleVehicleLogResponse. When the
 * response is null, empty, unreadable or lacks a result key, updateSyncDriverLogFlags makes every
 * held driver log pending again.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driverlog.DriverLogCommonFunction;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * @description syncs driver logs with the web service
 */
public class DriverLogSync {

    private Context context;
    private AppPreferences mPrefs;

    /**
     * Internal codes that choose which UPDATE afterResponseUpdateDriverLog runs; they are never
     * sent to the server.
     */
    private static final int DRIVER_LOG_SUCCESS = 1001;
    private static final int DRIVER_LOG_FAILURE = 1002;
    private static final int DRIVER_LOG_SYNCED = 1003;

    public DriverLogSync(Context context) {
        this.context = context;
        mPrefs = AppPreferences.getAppPreferences(context);
    }

    /**
     * True when at least one driver log has SYNC_FLAG 'N' and SYNC_AVAILABILITY 'Y', which is the
     * same filter syncDriverLog uses, so callers can check before starting a sync.
     */
    public boolean checkSyncDriverLogAvail() {
        boolean recordAvail = false;
        String sql = "SELECT * FROM VW_DRIVER_LOG WHERE SYNC_FLAG='N' AND SYNC_AVAILABILITY='Y';";
        DataBaseCommonFunction commonFunction = new DataBaseCommonFunction();
        recordAvail = commonFunction.getRecordAvail(sql, context);
        Log.i("info", "checkSyncDriverLogAvail Sql :" + sql + "\nRecord Avail :" + recordAvail);
        return recordAvail;
    }

    /**
     * @description sends unsynced driver logs to the server
     */
    public void syncDriverLog() {
        CommonDao.appendDriverLog("Call driver log sync webservice");
        DataBaseHelper dbManager = null;
        DataBaseCommonFunction dbcf = new DataBaseCommonFunction();
        // Collects local DRIVER_LOG_ID values with a trailing comma after each, for example
        // "4,7,", so the ids can later go into an SQL IN list.
        StringBuffer driverLogIdBuffer = new StringBuffer();
        // Ends up holding the START_VEHICLE_LOG_ID of the last row whose start vehicle log had no
        // server id yet; it stays empty if no row needed one.
        String vehicleLogId = "";

        Cursor cursor = null;
        try {
            Log.i("info", "info at syncDriverLog to server");
            // An empty namespace is passed to every SoapObject built below.
            String NAMESPACE = "";
            List<SoapObject> driverLogList = new ArrayList<>();
            String sql = "";
            SoapObject obj;
            String driverLogMethodName = "DriverLog";
            // Ordering by START_TIME sends the logs to the server in the order they began.
            sql = "SELECT * FROM VW_DRIVER_LOG "
                    + "  WHERE SYNC_FLAG='N' AND SYNC_AVAILABILITY='Y' ORDER BY START_TIME";

            Log.i("info", "call sync driver log sql at "
                    + sql);

            dbManager = new DataBaseHelper(context);
            cursor = dbManager.getCursor(sql);
            if (cursor.moveToFirst()) {
                do {
                    obj = new SoapObject(NAMESPACE, "Driver_Log_Array");
                    // The local id goes into the buffer for the hold update, and it is also sent
                    // as x_LOCAL_DRIVER_LOG_ID so the response can be matched back to this row.
                    driverLogIdBuffer.append(cursor.getString(cursor.getColumnIndex("DRIVER_LOG_ID")) + ",");
                    String endVehicleLogDbId = cursor.getString(cursor.getColumnIndex("END_VEHICLE_LOG_DB_ID")), startVehicleLogDbId = cursor.getString(cursor.getColumnIndex("START_VEHICLE_LOG_DB_ID"));
                    // x_DRIVER_LOG_ID carries the server-side DB_ID column, not the local id.
                    obj.addProperty("x_DRIVER_LOG_ID", cursor.getString(cursor.getColumnIndex("DB_ID")));
                    obj.addProperty("x_DRIVER_LOG_STATUS", cursor.getString(cursor.getColumnIndex("DRIVER_LOG_STATUS")));
                    obj.addProperty("x_COMPANY_ID", cursor.getString(cursor.getColumnIndex("COMPANY_DB_ID")));
                    obj.addProperty("x_CONFIRM_FLAG", cursor.getString(cursor.getColumnIndex("CONFIRM_FLAG")));
                    obj.addProperty("x_CREATED_ON", cursor.getString(cursor.getColumnIndex("CREATED_ON")));
                    obj.addProperty("x_DEVICE_ID", cursor.getString(cursor.getColumnIndex("DEVICE_DB_ID")));
                    obj.addProperty("x_DISPATCH_ID", cursor.getString(cursor.getColumnIndex("DISPATCH_DB_ID")));
                    obj.addProperty("x_DRIVER_ID", cursor.getString(cursor.getColumnIndex("DRIVER_DB_ID")));
                    obj.addProperty("x_END_DATE", cursor.getString(cursor.getColumnIndex("END_DATE")));
                    String time = cursor.getString(cursor.getColumnIndex("END_TIME"));
                    // A stored END_TIME of "0" is sent as a null property rather than the text
                    // "0".
                    if (time.equalsIgnoreCase("0")) {
                        obj.addProperty("x_END_TIME", null);
                    } else {
                        obj.addProperty("x_END_TIME", cursor.getString(cursor.getColumnIndex("END_TIME")));
                    }
                    obj.addProperty("x_LAST_UPDATED_ON", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
                    obj.addProperty("x_LOCAL_DRIVER_LOG_ID", cursor.getString(cursor.getColumnIndex("DRIVER_LOG_ID")));
                    String totalMiles = cursor.getString(cursor.getColumnIndex("LOG_TOTAL_MILES"));
                    // Miles and odometer readings are left out of the request entirely when they
                    // are null or empty.
                    if (totalMiles != null && !totalMiles.equalsIgnoreCase("")) {
                        obj.addProperty("x_LOG_TOTAL_MILES", totalMiles);
                    }

                    obj.addProperty("x_LOG_TYPE", cursor.getString(cursor.getColumnIndex("LOG_TYPE")));
                    obj.addProperty("x_LOG_TYPE_ID", cursor.getString(cursor.getColumnIndex("LOG_TYPE_ID")));
                    String odoEndReading = cursor.getString(cursor.getColumnIndex("ODOMETER_END_READING"));
                    if (odoEndReading != null && !odoEndReading.equalsIgnoreCase("")) {
                        obj.addProperty("x_ODOMETER_END_READING", odoEndReading);
                    }
                    String odoStartReading = cursor.getString(cursor.getColumnIndex("ODOMETER_START_READING"));
                    if (odoStartReading != null && !odoStartReading.equalsIgnoreCase("")) {
                        obj.addProperty("x_ODOMETER_START_READING", odoStartReading);
                    }

                    obj.addProperty("x_START_DATE", cursor.getString(cursor.getColumnIndex("START_DATE")));
                    obj.addProperty("x_START_TIME", cursor.getString(cursor.getColumnIndex("START_TIME")));
                    obj.addProperty("x_STATUS", cursor.getString(cursor.getColumnIndex("STATUS")));
                    obj.addProperty("x_USER_ID", cursor.getString(cursor.getColumnIndex("USER_DB_ID")));
                    obj.addProperty("x_VEHICLE_ID", cursor.getString(cursor.getColumnIndex("VEHICLE_DB_ID")));

                    // An empty START_VEHICLE_LOG_DB_ID means the start vehicle log has no server
                    // id yet. The full vehicle log is then embedded as x_VEHICLE_LOG_BEAN_ARR so
                    // the server can create it in the same call. Otherwise only its server id is
                    // sent.
                    if (startVehicleLogDbId.equalsIgnoreCase("")) {
                        vehicleLogId = cursor.getString(cursor.getColumnIndex("START_VEHICLE_LOG_ID"));
                        DriverLogCommonFunction driverLogCF = new DriverLogCommonFunction(context);
                        SoapObject vehicleArrObj = driverLogCF.getVehicleArrayObject(vehicleLogId, "x_VEHICLE_LOG_BEAN_ARR");
                        obj.addSoapObject(vehicleArrObj);
                    } else {
                        obj.addProperty("x_START_VEHICLE_LOG_ID", startVehicleLogDbId);
                    }
                    // The end vehicle log id is sent only when it is not empty.
                    if (!endVehicleLogDbId.equalsIgnoreCase(""))
                        obj.addProperty("x_END_VEHICLE_LOG_ID", endVehicleLogDbId);
                    driverLogList.add(obj);
                } while (cursor.moveToNext());

                // Rows are built even when offline, but the hold updates and the request happen
                // only when a network is available. Offline, the logs stay pending and are picked
                // up on a later run.
                if (CommonFunction.isNetworkAvailable(context)) {
                    String driverLogIds = driverLogIdBuffer.toString();
                    // Removes the trailing comma, turning "4,7," into "4,7". The buffer cannot be
                    // empty here because moveToFirst succeeded, so at least one id was appended.
                    driverLogIds = driverLogIds.substring(0, driverLogIds.length() - 1);
                    CommonDao.appendDriverLog("Request driver_log_id:"+driverLogIds);
                    // Holds only the single vehicle log recorded in vehicleLogId, by setting its
                    // SYNC_AVAILABILITY to 'N'.
                    sql = "UPDATE TBL_VEHICLE_LOG SET SYNC_AVAILABILITY = 'N' WHERE  SYNC_FLAG='N' AND SYNC_AVAILABILITY = 'Y' " +
                            " AND VEHICLE_LOG_ID='" + vehicleLogId + "';";

                    boolean flag = dbcf.updateQuery(sql, context);
                    Log.i("info", "UPDATE TBL_VEHICLE_LOGS SYNC AVAILABILITY ----::" + sql + "\n flag :" + flag);
                    // Holding the sent driver logs before the request keeps a second sync from
                    // sending them again. The handler later sets them to '' on success or back to
                    // 'Y' on failure.
                    sql = "UPDATE TBL_DRIVER_LOGS SET SYNC_AVAILABILITY = 'N' WHERE SYNC_FLAG='N' AND SYNC_AVAILABILITY = 'Y' " +
                            " AND DRIVER_LOG_ID IN (" + driverLogIds + ")";
                    flag = dbcf.updateQuery(sql, context);
                    Log.i("info", "UPDATE TBL_DRIVER_LOGS SYNC AVAILABILITY ----::" + sql + "\n flag :" + flag);
                    WebServiceHandler webServiceHandler = WebServiceHandler.getServiceInstance(this, context);
                    // Calls the "DriverLog" service with the list of row objects and names
                    // handleDriverLogData as the method that handles the reply.
                    webServiceHandler.initWebService(driverLogMethodName, "handleDriverLogData", driverLogList);
                } else {
                    CommonDao.appendDriverLog("Internet connectivity is not available.");
                }
            } else {
                CommonDao.appendDriverLog("No Driver log Sync record available.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // The cursor and helper are released on every path, including the early returns
            // through the else branches and exceptions.
            if (cursor != null)
                cursor.close();
            if (dbManager != null)
                dbManager.close();
        }
    }

    /**
     * Each child of the response describes one driver log. Its nested vehicle-log results are
     * handled first, then its x_RESULT decides how that one local row is updated.
     */
    public void handleDriverLogData(SoapObject response) {
        try {
            CommonDao.appendDriverLog("Driver Log Response :"+response);
            Log.i("Info", "handleAddDataSync Call");
            CommonSyncOperation synDao = new CommonSyncOperation(context);
            String localLogId = null, dbLogId = null;
            long dateTime = DateTimeConverterFunction.getDefaultSecond();
            if (response != null) {
                Map<String, Object> dataMap;
                // A response with no children is treated like a failure: every held driver log
                // becomes pending again.
                if (response.getPropertyCount() != 0) {
                    Log.i("info1", "getPropertyCount() at  sync table Addresses "
                            + response.getPropertyCount());
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        PropertyInfo pi = new PropertyInfo();
                        response.getPropertyInfo(i, pi);
                        SoapObject childSoap;
                        Log.i("Info", "response element count :: " + response.getPropertyCount());
                        Log.i("Info", "response Property name :: " + pi.getName());
                        childSoap = (SoapObject) response.getProperty(i);
                        PropertyInfo info = new PropertyInfo();
                        response.getPropertyInfo(i, info);
                        // The ids are reset for each child so one log's ids are not reused for the
                        // next.
                        localLogId = null;
                        dbLogId = null;
                        dataMap = synDao.getSoapNodes(childSoap);
                        // Vehicle-log results travel inside the driver-log child as a list under
                        // x_VEHICLE_LOG_RESPONSE_BEAN.
                        if (dataMap.containsKey("x_VEHICLE_LOG_RESPONSE_BEAN")) {
                            List<SoapObject> containList = (List<SoapObject>) dataMap.get("x_VEHICLE_LOG_RESPONSE_BEAN");
                            handleVehicleLogResponse(containList, context);
                        }
                        if (childSoap.hasProperty("x_RESULT")) {
                            // "Success" stores the server id in DB_ID. "Synced" marks the row done
                            // without writing DB_ID. Any other value counts as failure and makes
                            // just this log pending again. Comparisons ignore case.
                            if (childSoap.getProperty("x_RESULT").toString().equalsIgnoreCase("Success")) {
                                if (childSoap.hasProperty("x_DRIVER_LOG_ID")) {
                                    dbLogId = childSoap.getProperty("x_DRIVER_LOG_ID").toString();
                                }
                                if (childSoap.hasProperty("x_LOCAL_DRIVER_LOG_ID")) {
                                    localLogId = childSoap.getProperty("x_LOCAL_DRIVER_LOG_ID").toString();
                                }
                                afterResponseUpdateDriverLog(localLogId, dbLogId, DRIVER_LOG_SUCCESS);
                            } else {if (childSoap.getProperty("x_RESULT").toString().equalsIgnoreCase("Synced")) {
                                if (childSoap.hasProperty("x_LOCAL_DRIVER_LOG_ID")) {
                                    localLogId = childSoap.getProperty("x_LOCAL_DRIVER_LOG_ID").toString();
                                }
                                  if (childSoap.hasProperty("x_DRIVER_LOG_ID")) {
                                    dbLogId = childSoap.getProperty("x_DRIVER_LOG_ID").toString();
                                }

                                afterResponseUpdateDriverLog(localLogId, dbLogId, DRIVER_LOG_SYNCED);
                            }else {
                                if (childSoap.hasProperty("x_LOCAL_DRIVER_LOG_ID")) {
                                    localLogId = childSoap.getProperty("x_LOCAL_DRIVER_LOG_ID").toString();
                                }
                                // In the failure branch only the local id is read, because the
                                // failure update does not set DB_ID.
                                afterResponseUpdateDriverLog(localLogId, dbLogId, DRIVER_LOG_FAILURE);
                            }
                        }
                            }else {
                            CommonDao.appendDriverLog("Result key does not exist.");
                            // A child without x_RESULT resets all held driver logs, not just this
                            // one, and the loop then goes on with the next child.
                            updateSyncDriverLogFlags();
                        }
                    }
                } else {
                    CommonDao.appendDriverLog("Driver log Response is zero");
                    updateSyncDriverLogFlags();
                }
            } else {
                CommonDao.appendDriverLog("Driver log Response is null");
                updateSyncDriverLogFlags();
            }
        } catch (Exception e) {
            CommonDao.appendDriverLog("Driver log Response in catch");
            updateSyncDriverLogFlags();
            Log.i("Info", "Exception in handleAddDataSync : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A vehicle log is marked synced only when the result is "Success" and both its local and
     * server ids are present and not empty. With "Failure" it becomes pending again. Any other
     * result, or a missing x_RESULT, leaves the row unchanged.
     */
    public void handleVehicleLogResponse(List<SoapObject> containList, Context con) {
        try {
            String sql = "", localLogId = "", dbLogId = "";
            long dateTime = DateTimeConverterFunction.getDefaultSecond();
            DataBaseCommonFunction dbcf = new DataBaseCommonFunction();

            for (int i = 0; i < containList.size(); i++) {

                SoapObject vehicleSoap = containList.get(i);
                // The ids are reset for each entry so a missing property cannot inherit the
                // previous entry's value.
                localLogId = "";
                dbLogId = "";
                boolean flag;
                if (vehicleSoap.hasProperty("x_RESULT")) {
                    if (vehicleSoap.getProperty("x_RESULT").toString().equalsIgnoreCase("Success")) {
                        if (vehicleSoap.hasProperty("x_LOCAL_VEHICLE_LOG_ID")) {
                            localLogId = vehicleSoap.getProperty("x_LOCAL_VEHICLE_LOG_ID").toString();
                        }
                        if (vehicleSoap.hasProperty("x_VEHICLE_LOG_ID")) {
                            dbLogId = vehicleSoap.getProperty("x_VEHICLE_LOG_ID").toString();
                        }

                        if (!(localLogId.equalsIgnoreCase("")) && !(dbLogId.equalsIgnoreCase(""))) {
                            // SYNC_AVAILABILITY '' matches neither 'Y' nor 'N', so the row drops
                            // out of both the pending query and the hold reset.
                            sql = "UPDATE TBL_VEHICLE_LOG set "
                                    + " SYNC_FLAG='Y', SYNC_AVAILABILITY = '', DB_ID = " + sqlValue(dbLogId) + ","
                                    + " LAST_UPDATED_ON = '" + dateTime + "' where VEHICLE_LOG_ID =" + sqlValue(localLogId);
                            Log.i("info", "dateTime when update vehicle log " + sql);
                            flag = dbcf.updateQuery(sql, context);
                            CommonDao.appendDriverLog("Update Vehicle log flag Sql :" + sql + "\nflag" + flag);
                            Log.i("info", "vehicle log data updated successfully " + flag);
                        }
                    } else if (vehicleSoap.getProperty("x_RESULT").toString().equalsIgnoreCase("Failure")) {
                        // On failure the row is reopened for the next sync. If
                        // x_LOCAL_VEHICLE_LOG_ID is missing here, getProperty throws, and the
                        // catch below stops processing the rest of the list.
                        sql = "UPDATE TBL_VEHICLE_LOG set "
                                + " SYNC_FLAG='N', SYNC_AVAILABILITY = 'Y', LAST_UPDATED_ON = '" + dateTime + "' where VEHICLE_LOG_ID ="
                                + sqlValue(vehicleSoap.getProperty("x_LOCAL_VEHICLE_LOG_ID").toString());
                        flag = dbcf.updateQuery(sql, context);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one UPDATE on TBL_DRIVER_LOGS keyed by the local id. Success stores the server id and
     * also copies it into TBL_TEMP_DRIVER_LOGS.DRIVER_LOG_DB_ID for the same local id. Synced only
     * clears the hold. Failure sets the row back to SYNC_FLAG 'N' and SYNC_AVAILABILITY 'Y'.
     */
    private void afterResponseUpdateDriverLog(String localDriverLogId, String dbDriverLogId, int condition) {
        String sql = null;
        if (condition == DRIVER_LOG_SUCCESS) {
            sql = " Update TBL_DRIVER_LOGS set"
                    + " SYNC_FLAG='Y',SYNC_AVAILABILITY = '', "
                    + " DB_ID=" + sqlValue(dbDriverLogId) + ", "
                    + " LAST_UPDATED_ON=" + DateTimeConverterFunction.getDefaultSecond()
                    + " where DRIVER_LOG_ID =" + sqlValue(localDriverLogId);
            // The temp-table update runs before the main one and only in the success case, using a
            // separate DataBaseCommonFunction instance.
            String tempLogSql = "Update TBL_TEMP_DRIVER_LOGS set "
                    + " DRIVER_LOG_DB_ID=" + sqlValue(dbDriverLogId) + ", "
                    + " LAST_UPDATED_ON=" + DateTimeConverterFunction.getDefaultSecond()
                    + " where DRIVER_LOG_ID =" + sqlValue(localDriverLogId);
            DataBaseCommonFunction commonFun = new DataBaseCommonFunction();
            commonFun.updateQuery(tempLogSql, context);
        } else if(condition==DRIVER_LOG_SYNCED) {
            sql = " Update TBL_DRIVER_LOGS set"
                    + " SYNC_FLAG='Y',SYNC_AVAILABILITY = '', "
                    + " LAST_UPDATED_ON=" + DateTimeConverterFunction.getDefaultSecond()+" where DRIVER_LOG_ID ="+ sqlValue(localDriverLogId);
        }else if (condition == DRIVER_LOG_FAILURE) {
            sql = " Update TBL_DRIVER_LOGS set"
                    + " SYNC_FLAG='N', SYNC_AVAILABILITY = 'Y',"
                    + " LAST_UPDATED_ON=" + DateTimeConverterFunction.getDefaultSecond()
                    + " where DRIVER_LOG_ID =" + sqlValue(localDriverLogId);
        }
        DataBaseCommonFunction dbcf = new DataBaseCommonFunction();
        // sql stays null only for a condition code other than the three constants, and every call
        // in this class passes one of them.
        dbcf.updateQuery(sql, context);
        Log.i("info", "when response is success update vehicle log sql " + sql);
    }

    /**
     * Turns any value into a quoted SQL literal: O'Brien becomes 'O''Brien', and a null id becomes
     * the quoted text 'null' through String.valueOf.
     */
    private static String sqlValue(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Releases every driver log still on hold (SYNC_FLAG 'N' with SYNC_AVAILABILITY 'N') back to
     * 'Y', so the next syncDriverLog sends them again. Vehicle logs put on hold in syncDriverLog
     * are not reset here.
     */
    public void updateSyncDriverLogFlags() {
        String sql = "";
        sql = "UPDATE TBL_DRIVER_LOGS SET SYNC_FLAG='N', SYNC_AVAILABILITY = 'Y',"
                + " LAST_UPDATED_ON=" + DateTimeConverterFunction.getDefaultSecond()
                + " WHERE  SYNC_FLAG='N' AND SYNC_AVAILABILITY = 'N' ";
        DataBaseCommonFunction dbcf = new DataBaseCommonFunction();
        dbcf.updateQuery(sql, context);
    }
}
