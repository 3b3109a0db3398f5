/*
 * Sends pending student check-in and check-out records from the local database to a SOAP web
 * service and stores the outcome. checkAvailNotSyncStoppages reports whether pending rows exist.
 * syncCheckInCheckOutData packs each pending row, plus at most one vehicle log not yet synced,
 * into a SoapObject, marks the rows as in flight and starts the request. handleCheckInCheckOutData
 * later applies the per-record results. Rows in TBL_STUDENT_DAILY_ACTUAL move through
 * UPDATION_FLAG/SYNC_FLAG pairs: N/Y is pending, N/N is in flight, and Y with an empty SYNC_FLAG
 * is done. Failures return in-flight rows to pending, and every path sets the shared static
 * restartSyncStudentsFlag.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Instances come only from getSyncStudents. Each one holds its own context, database helper and
 * preferences, while restartSyncStudentsFlag is shared by all instances.
 */
public class StudentCheckInCheckOutOperation {

    /**
     * Namespace given to every SoapObject built in this class, so the wrapper, student and vehicle
     * log beans all use the same one.
     */
    private final String NAMESPACE = "";

    /**
     * Holds the instance made by the latest getSyncStudents call; nothing else in this class reads
     * it.
     */
    private static StudentCheckInCheckOutOperation syncStudents;
    /**
     * Used for every database helper, preference lookup, network check and web service call made
     * here.
     */
    private Context context;
    /**
     * Helper used for the UPDATE statements run by the sync, response and reset paths.
     */
    private DataBaseCommonFunction dbCmf;
    /**
     * Starts as true and is set to false only right after a request has been handed to the web
     * service handler. It is set back to true when there are no rows, when the network is down, on
     * any exception, after each successful record in a response and on every failure path of the
     * response handler.
     */
    public static boolean restartSyncStudentsFlag = true;
    /**
     * Rebuilt on each syncCheckInCheckOutData call; each element wraps one student row and the
     * whole list goes to the web service handler.
     */
    private List<SoapObject> studentDataList = null;

    /**
     * Operation name passed to initWebService.
     */
    private String webMethod = "studentCheckInCheckOutOperation";

    /**
     * Supplies the user_id written into UPDATED_BY when a response is applied.
     */
    private AppPreferences mPrefs;

    /**
     * Private, so instances come only from getSyncStudents; it stores the context and prepares
     * helpers without touching the database.
     */
    private StudentCheckInCheckOutOperation(Context mContext) {

        context = mContext;
        dbCmf = new DataBaseCommonFunction();
        mPrefs = AppPreferences.getAppPreferences(context);

    }

    /**
     * Builds a new instance on every call rather than reusing the stored one, so each caller gets
     * an object bound to the context it passes.
     */
    public static StudentCheckInCheckOutOperation getSyncStudents(Context mContext) {
        syncStudents = new StudentCheckInCheckOutOperation(mContext);
        return syncStudents;
    }

    /**
     * check available stop that are not sync at server
     *
     * @return if available then true else false
     */
    public boolean checkAvailNotSyncStoppages() {
        boolean flag = false;

        // Pending means UPDATION_FLAG='N' and SYNC_FLAG='Y'. Unlike the query in
        // syncCheckInCheckOutData, this one does not check STUDENT_DISPATCH_SCHEDULE_DB_ID, so a
        // true result does not guarantee that a sync finds rows to send.
        String querySql = "SELECT * FROM VW_STUDENT_TRIP_DETAILS WHERE UPDATION_FLAG='N' AND SYNC_FLAG='Y';";
        // Uses a local helper rather than the dbCmf field; the result is whatever getRecordAvail
        // reports for this query.
        DataBaseCommonFunction dbcmf = new DataBaseCommonFunction();

        flag = dbcmf.getRecordAvail(querySql, context);
        return flag;
    }

    /**
     * set data on student data bean
     */
    public void syncCheckInCheckOutData() {
        // Collects the local STUDENT_ACTUAL_ID of each row read, each followed by a comma, for the
        // IN list that marks the batch as in flight.
        StringBuffer sbStuActualId = null;
        DataBaseHelper dbManager = null;
        Cursor cursor = null;

        // Holds the vehicle log bean for the current row; it is reset to null on each row, so a
        // bean from an earlier row is never attached to a later one.
        SoapObject dataBean1 = null;
        try {
            sbStuActualId = new StringBuffer();
            // A fresh list on each call, so records from an earlier run are never resent from
            // here.
            studentDataList = new ArrayList<SoapObject>();
            dbManager = new DataBaseHelper(context);

            // Same pending condition as checkAvailNotSyncStoppages, further limited by the
            // dispatch schedule id.
            String querySql = "SELECT * FROM VW_STUDENT_TRIP_DETAILS WHERE UPDATION_FLAG='N' AND SYNC_FLAG='Y' AND (STUDENT_DISPATCH_SCHEDULE_DB_ID <> '' OR STUDENT_DISPATCH_SCHEDULE_DB_ID != null)";

            cursor = dbManager.getCursor(querySql);

            Log.i("info", "Student check in check out Sql :" + querySql);
            // An empty result skips building and sending and only sets restartSyncStudentsFlag to
            // true.
            if (cursor.moveToFirst()) {

                do {

                    // One wrapper per row: it holds the student bean first and, when one is found,
                    // a single vehicle log bean after it.
                    SoapObject dataBean = new SoapObject(NAMESPACE,
                            "studentDailyActualData");
                    // Example: rows with ids 5 and 7 leave "5,7," in the buffer. Each id is
                    // appended as read, without quotes.
                    sbStuActualId.append(cursor.getString(cursor
                            .getColumnIndex("STUDENT_ACTUAL_ID")) + ",");

                    // Properties filled from *_DB_ID columns carry server-side ids, while
                    // x_LOCAL_STUDENT_ACTUAL_ID carries the local key. handleCheckInCheckOutData
                    // finds the row to update by the x_LOCAL_STUDENT_ACTUAL_ID it reads from the
                    // response.
                    SoapObject beanObject = new SoapObject(NAMESPACE, "x_STUDENT_ACTUAL_DATA");

                    beanObject.addProperty("x_DEVICE_ID",
                            cursor.getString(cursor.getColumnIndex("DEVICE_DB_ID")));
                    beanObject.addProperty("x_CHECK_IN_VEHICLE_LOG_ID",
                            cursor.getString(cursor.getColumnIndex("CHECK_IN_VEHICLE_LOG_DB_ID")));
                    beanObject.addProperty("x_CHECK_OUT_VEHICLE_LOG_ID",
                            cursor.getString(cursor.getColumnIndex("CHECK_OUT_VEHICLE_LOG_DB_ID")));
                    beanObject.addProperty("x_COMPANY_ID",
                            cursor.getString(cursor.getColumnIndex("COMPANY_DB_ID")));
                    beanObject.addProperty("x_CREATED_BY",
                            cursor.getString(cursor.getColumnIndex("CREATED_BY_DB_ID")));
                    beanObject.addProperty("x_CREATED_ON",
                            cursor.getString(cursor.getColumnIndex("CREATED_ON")));
                    beanObject.addProperty("x_END_DATE",
                            cursor.getString(cursor.getColumnIndex("END_DATE")));
                    beanObject.addProperty("x_LAST_UPDATED_ON",
                            cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
                    beanObject.addProperty("x_LOCAL_STUDENT_ACTUAL_ID",
                            cursor.getString(cursor.getColumnIndex("STUDENT_ACTUAL_ID")));
                    beanObject.addProperty("x_START_DATE",
                            cursor.getString(cursor.getColumnIndex("START_DATE")));
                    beanObject.addProperty("x_STATUS",
                            cursor.getString(cursor.getColumnIndex("STATUS")));
                    beanObject.addProperty("x_STUDENT_ACTUAL_ID",
                            cursor.getString(cursor.getColumnIndex("STUDENT_ACTUAL_DB_ID")));
                    beanObject.addProperty("x_STUDENT_CHECK_IN_TIME",
                            cursor.getString(cursor.getColumnIndex("STUDENT_CHECK_IN_TIME")));
                    beanObject.addProperty("x_STUDENT_CHECK_OUT_TIME",
                            cursor.getString(cursor.getColumnIndex("STUDENT_CHECK_OUT_TIME")));
                    beanObject.addProperty("x_STUDENT_DISPATCH_ACTUAL_ID",
                            cursor.getString(cursor.getColumnIndex("STUDENT_DISPATCH_SCHEDULE_DB_ID")));
                    beanObject.addProperty("x_STUDENT_DISPATCH_ID",
                            cursor.getString(cursor.getColumnIndex("STUDENT_DISPATCH_DB_ID")));
                    // x_STUDENT_DISPATCH_STOP_ID takes the pick-up stop and
                    // x_STUDENT_CHECK_OUT_DISPATCH_STOP_ID takes the drop-off stop.
                    beanObject.addProperty("x_STUDENT_DISPATCH_STOP_ID",
                            cursor.getString(cursor.getColumnIndex("STUDENT_PICK_UP_DISPATCH_STOP_DB_ID")));
                    beanObject.addProperty("x_STUDENT_CHECK_OUT_DISPATCH_STOP_ID",
                            cursor.getString(cursor.getColumnIndex("STUDENT_DROP_OFF_DISPATCH_STOP_DB_ID")));
                    beanObject.addProperty("x_STUDENT_ID",
                            cursor.getString(cursor.getColumnIndex("STUDENT_DB_ID")));
                    beanObject.addProperty("x_UPDATED_BY",
                            cursor.getString(cursor.getColumnIndex("UPDATED_BY_DB_ID")));

                    dataBean.addSoapObject(beanObject);
                    dataBean1 = null;

                    // The local log ids, not the DB ids, pick the vehicle log to look up, and a
                    // null or empty id means there is no log for that event. When both ids are
                    // set, the check-out lookup runs second and its result, even null, is the one
                    // kept.
                    if (cursor.getString(cursor.getColumnIndex("CHECK_IN_VEHICLE_LOG_ID")) != null &&
                            !(cursor.getString(cursor.getColumnIndex("CHECK_IN_VEHICLE_LOG_ID"))).equalsIgnoreCase("")) {
                        String vehicleLogId = cursor.getString(cursor.getColumnIndex("CHECK_IN_VEHICLE_LOG_ID"));
                        dataBean1 = getVehicleLogbId(vehicleLogId);
                    }
                    if (cursor.getString(cursor.getColumnIndex("CHECK_OUT_VEHICLE_LOG_ID")) != null &&
                            !(cursor.getString(cursor.getColumnIndex("CHECK_OUT_VEHICLE_LOG_ID")).equalsIgnoreCase(""))) {
                        String vehicleLogId = cursor.getString(cursor.getColumnIndex("CHECK_OUT_VEHICLE_LOG_ID"));
                        dataBean1 = getVehicleLogbId(vehicleLogId);
                    }

                    // Nothing is attached when no lookup ran or when the log already has a server
                    // id.
                    if (dataBean1 != null) {
                        dataBean.addSoapObject(dataBean1);
                    }
                    studentDataList.add(dataBean);
                } while (cursor.moveToNext());

                // With no network the built beans are dropped and the rows keep their pending
                // flags, so a later call selects them again.
                if (CommonFunction.isNetworkAvailable(context)) {
                    // The loop ran at least once, so the buffer is never empty here and the cut
                    // below stays in range; for example, "5,7," becomes "5,7".
                    String str = sbStuActualId.toString();
                    // drop the trailing comma
                    str = str.substring(0, str.length() - 1);
                    // Moves the batch from pending (N/Y) to in flight (N/N) before the request
                    // starts, so a sync started while the request is open does not select the same
                    // rows. The WHERE repeats the pending condition, so rows whose flags changed
                    // since the read are left alone.
                    querySql = "UPDATE TBL_STUDENT_DAILY_ACTUAL SET UPDATION_FLAG='N', SYNC_FLAG = 'N' WHERE UPDATION_FLAG='N' AND SYNC_FLAG='Y' AND STUDENT_ACTUAL_ID IN ("
                            + str + ")";
                    dbCmf.updateQuery(querySql, context);

                    // Hands over this instance, the name handleCheckInCheckOutData (which matches
                    // the response handler below) and the list of beans.
                    WebServiceHandler wsHandler = WebServiceHandler
                            .getServiceInstance(this, context);
                    wsHandler.initWebService(webMethod,
                            "handleCheckInCheckOutData", studentDataList);
                    // Reached only if initWebService returns without throwing. If it throws, the
                    // catch sets the flag back to true, and the rows already marked N/N stay that
                    // way until updateFlagValue runs.
                    restartSyncStudentsFlag = false;
                } else {
                    restartSyncStudentsFlag = true;
                }
            } else {
                restartSyncStudentsFlag = true;
            }

        } catch (Exception e) {
            // Any failure while reading, building or sending ends here, and rows updated before
            // the failure keep their new flags.
            restartSyncStudentsFlag = true;
            e.printStackTrace();
        } finally {
            // Runs on every path, including the empty-result and no-network cases, so the cursor
            // and the helper are always closed.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (dbManager != null) {
                dbManager.close();
                dbManager = null;
            }
        }

    }

    /**
     * Looks up one vehicle log by its local id and returns its bean only when that log has no
     * server id yet. It returns null when no row matches or when the log already has one.
     * sqlEscapeString quotes the id, so 12 becomes '12' in the query.
     */
    private SoapObject getVehicleLogbId(String vehicleLogId) {
        DataBaseHelper dbManager = new DataBaseHelper(context);
        String query = "SELECT * FROM VW_VEHICLE_LOG WHERE VEHICLE_LOG_ID=" + DatabaseUtils.sqlEscapeString(vehicleLogId);
        Cursor vehicleLogCursor = dbManager.getCursor(query);
        SoapObject vehicleLogObject = null;

        // only vehicle logs not yet synced to the server (no DB id) are sent
        if (vehicleLogCursor.moveToFirst()) {
            if (vehicleLogCursor.getString(vehicleLogCursor.getColumnIndex("VEHICLE_LOG_DB_ID")) == null
                    || vehicleLogCursor.getString(vehicleLogCursor.getColumnIndex("VEHICLE_LOG_DB_ID")).equalsIgnoreCase("")) {
                vehicleLogObject = getVehicleLogData(vehicleLogCursor);
            }
        }
        // The bean already holds the values read from the cursor, so closing the cursor and the
        // helper here does not affect the returned object.
        if(vehicleLogCursor != null){
            vehicleLogCursor.close();
            vehicleLogCursor = null;
        }
        if (dbManager != null) {
            dbManager.close();
            dbManager = null;
        }
        return vehicleLogObject;
    }


    /**
     * Builds the vehicle log bean from the first row of the cursor.
     *
     * @param vehicleLogCursor
     * @return the bean, or null if the cursor is empty
     */
    private SoapObject getVehicleLogData(Cursor vehicleLogCursor) {
        // Each property is read from the current row as a string. A null column is passed on as
        // null, except GEOFENCE_DB_ID, which becomes an empty string.
        SoapObject beanObject = new SoapObject(NAMESPACE,
                "x_VEHICLE_LOG_BEAN");

        // Moves back to the first row, so the bean describes the first match. When
        // getVehicleLogbId is the caller, the cursor is already there and this branch is always
        // taken.
        if (vehicleLogCursor.moveToFirst()) {
            beanObject.addProperty("x_ADDRESS1",
                    vehicleLogCursor.getString(vehicleLogCursor
                            .getColumnIndex("ADDRESS1")));
            beanObject.addProperty("x_ADDRESS2",
                    vehicleLogCursor.getString(vehicleLogCursor
                            .getColumnIndex("ADDRESS2")));
            beanObject.addProperty("x_ADDRESS_FLAG", vehicleLogCursor
                    .getString(vehicleLogCursor.getColumnIndex("ADDRESS_FLAG")));
            beanObject
                    .addProperty("x_BATTERY_PERCENTAGE", vehicleLogCursor
                            .getString(vehicleLogCursor
                                    .getColumnIndex("BATTERY_PERCENTAGE")));
            beanObject.addProperty("x_BATTERY_STATUS", vehicleLogCursor
                    .getString(vehicleLogCursor.getColumnIndex("BATTERY_STATUS")));
            beanObject.addProperty("x_CITY", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("CITY")));
            beanObject.addProperty("x_COMPANY_ID", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("COMPANY_DB_ID")));
            beanObject.addProperty("x_COUNTRY",
                    vehicleLogCursor.getString(vehicleLogCursor
                            .getColumnIndex("COUNTRY")));
            beanObject.addProperty("x_COURSE_OF_GROUND",
                    vehicleLogCursor.getString(vehicleLogCursor
                            .getColumnIndex("COURSE_OF_GROUND")));
            beanObject.addProperty("x_CREATED_ON", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("CREATED_ON")));
            beanObject.addProperty("x_DEVICE_ID", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("DEVICE_DB_ID")));
            // x_DIRECTION is always sent empty, and no column is read for it.
            beanObject.addProperty("x_DIRECTION",
                    "");
            beanObject.addProperty("x_DISPATCH_ID", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("DISPATCH_DB_ID")));
            beanObject.addProperty("x_DISPATCH_STATUS",
                    vehicleLogCursor.getString(vehicleLogCursor
                            .getColumnIndex("DISPATCH_STATUS")));
            beanObject.addProperty("x_DISTANCE", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("DISTANCE")));
            beanObject.addProperty("x_END_DATE",
                    vehicleLogCursor.getString(vehicleLogCursor
                            .getColumnIndex("END_DATE")));
            beanObject
                    .addProperty("x_ENGINE_STATUS",
                            vehicleLogCursor.getString(vehicleLogCursor
                                    .getColumnIndex("ENGINE_STATUS")));
            beanObject
                    .addProperty(
                            "x_FIRST_DRIVER_ID",
                            vehicleLogCursor
                                    .getString(vehicleLogCursor
                                            .getColumnIndex("FIRST_DRIVER_DB_ID")));
            // A null GEOFENCE_DB_ID is sent as an empty string; the column is read once for the
            // test and again for the value.
            beanObject.addProperty("x_GEOFENCE_ID", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("GEOFENCE_DB_ID")) == null ? ""
                    : vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("GEOFENCE_DB_ID")));
            beanObject
                    .addProperty(
                            "x_GPS_DATE_TIME",
                            vehicleLogCursor
                                    .getString(vehicleLogCursor
                                            .getColumnIndex("GPS_DATE_TIME")));
            beanObject.addProperty("x_LAST_UPDATED_ON", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("LAST_UPDATED_ON")));
            beanObject.addProperty("x_LATITUDE", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("LATITUDE")));
            beanObject.addProperty("x_LOCAL_VEHICLE_LOG_ID", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("VEHICLE_LOG_ID")));
            beanObject
                    .addProperty("x_LONGITUDE",
                            vehicleLogCursor.getString(vehicleLogCursor
                                    .getColumnIndex("LONGITUDE")));
            beanObject
                    .addProperty(
                            "x_SECOND_DRIVER_ID",
                            vehicleLogCursor.getString(vehicleLogCursor
                                    .getColumnIndex("SECOND_DRIVER_DB_ID")));
            beanObject.addProperty("x_SPEED", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("SPEED")));
            beanObject.addProperty("x_START_DATE",
                    vehicleLogCursor.getString(vehicleLogCursor
                            .getColumnIndex("START_DATE")));
            beanObject.addProperty("x_STATE", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("STATE")));
            beanObject.addProperty("x_STATUS", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("STATUS")));
            beanObject
                    .addProperty(
                            "x_THIRD_DRIVER_ID",
                            vehicleLogCursor.getString(vehicleLogCursor
                                    .getColumnIndex("THIRD_DRIVER_DB_ID")));
            beanObject.addProperty("x_TRANSMIT_TIME",
                    vehicleLogCursor.getString(vehicleLogCursor
                            .getColumnIndex("TRANSMIT_TIME")));
            // x_USER_ID reads the same FIRST_DRIVER_DB_ID column as x_FIRST_DRIVER_ID, so both
            // properties always carry the same value.
            beanObject.addProperty("x_USER_ID", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("FIRST_DRIVER_DB_ID")));
            beanObject.addProperty("x_VEHICLE_ID", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("VEHICLE_DB_ID")));
            beanObject
                    .addProperty("x_VEHICLE_STATUS",
                            vehicleLogCursor.getString(vehicleLogCursor
                                    .getColumnIndex("VEHICLE_STATUS")));
            beanObject.addProperty("x_ZIP", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("ZIP")));

            // x_STOP_DISTANCE is filled from TIME_TO_STOP, and x_SHIP_TO_DISTANCE below is filled
            // from TIME_TO_DESTINATION.
            beanObject.addProperty("x_STOP_DISTANCE", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("TIME_TO_STOP")));

            beanObject.addProperty("x_SHIP_TO_DISTANCE", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("TIME_TO_DESTINATION")));
            beanObject.addProperty("x_EVENT_ID", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("EVENT_ID")));
            beanObject.addProperty("x_ACCELEROMETER_X", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("ACCELEROMETER_X")));
            beanObject.addProperty("x_ACCELEROMETER_Y", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("ACCELEROMETER_Y")));
            beanObject.addProperty("x_ACCELEROMETER_Z", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("ACCELEROMETER_Z")));
            beanObject.addProperty("x_ALTITUDE", vehicleLogCursor.getString(vehicleLogCursor
                    .getColumnIndex("ALTITUDE")));
        } else {
            // Reached only for an empty cursor, which gives the documented null return.
            beanObject = null;
        }

        return beanObject;

    }


    /**
     * handle service response of student check in / check out operation
     *
     * @param response the service response
     */
    public void handleCheckInCheckOutData(SoapObject response) {

        Log.i("info", "student check in out response :" + response);
        try {
            // These four ids are cleared again for each successful record, so a value read for one
            // record never carries into the next.
            String localStudentActualId = "";
            String localVehicleLogId = "";
            String studentActualId = "";
            String vehicleLogId = "";

            // A null response counts as a failed request, and every in-flight row goes back to
            // pending.
            if (response != null) {

                // Each property is handled as one per-record result. A response with no properties
                // runs no pass, so the in-flight rows and restartSyncStudentsFlag stay as they
                // are.
                for (int i = 0; i < response.getPropertyCount(); i++) {

                    // The test is on the whole response, not on item i, so it gives the same
                    // answer on every pass; without a return property, every pass logs and resets
                    // the flags again.
                    if (response.hasProperty("return")) {

                        // Item i must be a SoapObject; any other value throws here and goes to the
                        // catch, which resets every in-flight row.
                        SoapObject soapObj = (SoapObject) response.getProperty(i);

                        if (soapObj.hasProperty("x_RESULT")) {
                            // Only a result equal to Success, in any letter case, marks the record
                            // as done; any other value takes the failure branch.
                            if (soapObj.getProperty("x_RESULT").toString().equalsIgnoreCase("Success")) {
                                localStudentActualId = "";
                                localVehicleLogId = "";
                                studentActualId = "";
                                vehicleLogId = "";
                                if (soapObj.hasProperty("x_LOCAL_STUDENT_ACTUAL_ID")) {
                                    localStudentActualId = soapObj.getPropertyAsString("x_LOCAL_STUDENT_ACTUAL_ID");
                                }
                                if (soapObj.hasProperty("x_LOCAL_VEHICLE_LOG_ID")) {
                                    localVehicleLogId = soapObj.getPropertyAsString("x_LOCAL_VEHICLE_LOG_ID");
                                }
                                if (soapObj.hasProperty("x_STUDENT_ACTUAL_ID")) {
                                    studentActualId = soapObj.getPropertyAsString("x_STUDENT_ACTUAL_ID");
                                }
                                if (soapObj.hasProperty("x_VEHICLE_LOG_ID")) {
                                    vehicleLogId = soapObj.getPropertyAsString("x_VEHICLE_LOG_ID");
                                }

                                // Set to true for each successful record, so a response with at
                                // least one success leaves the flag true unless a later pass
                                // changes it.
                                restartSyncStudentsFlag = true;
                                String querySql = "";
                                // If the server sent an id for the student record, it is stored in
                                // DB_ID; otherwise only the audit fields and flags change. Both
                                // branches set UPDATION_FLAG='Y' and an empty SYNC_FLAG, which
                                // takes the row out of both the pending and the in-flight
                                // conditions, and both find the row by its local id.
                                if (!studentActualId.equalsIgnoreCase("")) {
                                    querySql = "UPDATE TBL_STUDENT_DAILY_ACTUAL SET DB_ID="
                                            + DatabaseUtils.sqlEscapeString(studentActualId)
                                            + ", UPDATED_BY="
                                            + mPrefs.getStringValue("user_id", "")
                                            + ", LAST_UPDATED_ON='"
                                            + DateTimeConverterFunction.getDefaultSecond()
                                            + "', UPDATION_FLAG='Y', SYNC_FLAG=''  WHERE STUDENT_ACTUAL_ID="
                                            + DatabaseUtils.sqlEscapeString(localStudentActualId) + ";";
                                    dbCmf.updateQuery(querySql, context);
                                } else {
                                    querySql = "UPDATE TBL_STUDENT_DAILY_ACTUAL SET UPDATED_BY="
                                            + mPrefs.getStringValue("user_id", "")
                                            + ", LAST_UPDATED_ON='"
                                            + DateTimeConverterFunction.getDefaultSecond()
                                            + "', UPDATION_FLAG='Y', SYNC_FLAG=''  WHERE STUDENT_ACTUAL_ID="
                                            + DatabaseUtils.sqlEscapeString(localStudentActualId) + ";";
                                    dbCmf.updateQuery(querySql, context);
                                }

                                // The local vehicle log is updated only when the server sent a
                                // vehicle log id. It is found by x_LOCAL_VEHICLE_LOG_ID and gets
                                // that DB_ID and SYNC_FLAG='Y'.
                                if (!vehicleLogId.equalsIgnoreCase("")) {
                                    querySql = "UPDATE TBL_VEHICLE_LOG SET DB_ID="
                                            + DatabaseUtils.sqlEscapeString(vehicleLogId) + ",UPDATED_BY="
                                            + mPrefs.getStringValue("user_id", "")
                                            + ", LAST_UPDATED_ON='"
                                            + DateTimeConverterFunction.getDefaultSecond()
                                            + "', SYNC_FLAG='Y'  WHERE VEHICLE_LOG_ID="
                                            + DatabaseUtils.sqlEscapeString(localVehicleLogId) + ";";

                                    dbCmf.updateQuery(querySql, context);
                                }

                            } else {
                                // A failed record resets every in-flight row, not only its own.
                                // Example: with A, B and C in flight and B failing, A is already
                                // done and stays done, while B and C go back to pending. If C then
                                // succeeds, its row is still marked done by its local id.
                                CommonDao.appendLog("If result is faliure");
                                restartSyncStudentsFlag = true;
                                updateFlagValue();
                            }
                        } else {
                            // A record without x_RESULT is handled like a failure.
                            CommonDao.appendLog("In Student Sync When 'x_Result' key is not in response.");
                            restartSyncStudentsFlag = true;
                            updateFlagValue();
                        }
                    } else {
                        CommonDao.appendLog("In Student Sync When 'return' key is not in response.");
                        restartSyncStudentsFlag = true;
                        updateFlagValue();
                    }
                }
            } else {
                CommonDao.appendLog("In Student Sync When response is null.");
                restartSyncStudentsFlag = true;
                updateFlagValue();

            }

        } catch (Exception e) {
            // Rows already marked done before the exception keep that state, and the remaining
            // in-flight rows go back to pending.
            CommonDao.appendLog("In Student Sync in catch block.");
            restartSyncStudentsFlag = true;
            updateFlagValue();
            e.printStackTrace();
        }

    }

    /**
     * Returns every in-flight row (N/N) to pending (N/Y), so checkAvailNotSyncStoppages and
     * syncCheckInCheckOutData select them again. It matches on flags only, so in-flight rows from
     * any batch are reset; done rows, with UPDATION_FLAG='Y', are never touched.
     */
    private void updateFlagValue() {
        String updateString = "UPDATE TBL_STUDENT_DAILY_ACTUAL SET UPDATION_FLAG='N', SYNC_FLAG='Y' where UPDATION_FLAG='N' AND SYNC_FLAG='N'";
        dbCmf.updateQuery(updateString, context);
    }
}
