/*
 * Copies license records from a SOAP web service into the local TBL_LICENSES table one page at a
 * time, then starts tag syncing. syncLicensesData checks for a company id and a network
 * connection. It may read the newest stored CREATED_ON, then calls callWebService, which names
 * licenseHandler as the response handler. licenseHandler stores each license bean not already
 * present (matched on DB_ID) through insertInTableLicenses. It then either requests the next page
 * from the new newest CREATED_ON or starts SyncTableTags. Each method replaces the shared
 * dbManager field with a fresh helper and closes it in its finally block.
 */
package com.fenterex.backGroundServices;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.admin.DashboardActivity;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ksoap2.serialization.SoapObject;

/**
 * Must be built with a Context whose application context is an ApplicationClass; other objects
 * fail the casts in the constructor with ClassCastException.
 */
public class SyncTableLicenses {
    private AppPreferences mPrefs;
    /**
     * Each method assigns a new helper here, so licenseHandler's call into insertInTableLicenses
     * replaces the helper the handler opened.
     */
    private DataBaseHelper dbManager;
    ApplicationClass app1 = null;
    Context c;

    public SyncTableLicenses(Object object) {
        c = (Context) object;
        app1 = (ApplicationClass) c.getApplicationContext();
        mPrefs = AppPreferences.getAppPreferences(c);
    }


    @SuppressWarnings("deprecation")
    public void syncLicensesData() {
        Cursor cur = null;
        try {
            app1 = (ApplicationClass) c.getApplicationContext();
            // With no company id stored, nothing is requested and only the dashboard progress
            // dialog is dismissed.
            if (!mPrefs.getStringValue("company_id", "").equalsIgnoreCase("")) {
                if (CommonFunction.isNetworkAvailable(c)) {
                    String sql, lastRecordCreatedOn = null, previousIdentifire, currentIdentifire, count;
                    dbManager = new DataBaseHelper(c);
                    previousIdentifire = app1.getPreviousLoginIdentifier();
                    currentIdentifire = app1.getCurrentLoginIdentifier();
                    count = mPrefs.getStringValue("count", "");
                    // The resume point is read only when the previous and current login
                    // identifiers match and the "count" preference is "2", or when the login moved
                    // from DRIVER to ADMIN. For example, ADMIN to ADMIN with count "1" leaves
                    // lastRecordCreatedOn null, so the whole license list is requested.
                    if ((previousIdentifire.equalsIgnoreCase(currentIdentifire)
                            && count.equalsIgnoreCase("2"))
                            || (previousIdentifire.equalsIgnoreCase("DRIVER")
                            && currentIdentifire.equalsIgnoreCase("ADMIN"))) {
                        // IFNULL turns an empty table into '' rather than NULL, so a company with
                        // no rows sends an empty lastRecordCreatedOn instead of omitting it. The
                        // company id is appended unquoted.
                        sql = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON FROM TBL_LICENSES WHERE COMPANY_ID = "
                                + mPrefs.getStringValue("company_id", "");
                        Log.i("info", "sql at syncLicensesData " + sql);
                        cur = dbManager.getCursor(sql);
                        if (cur.moveToFirst()) {
                            lastRecordCreatedOn = cur.getString(cur.getColumnIndex("CREATED_ON"));
                            Log.i("info ", "lastRecordCreatedOn " + lastRecordCreatedOn);
                        }
                        if (cur != null) {
                            cur.close();
                        }
                        if (dbManager != null) {
                            dbManager.close();
                        }
                    }

                    Log.i("info", "Before calling web services for syncLicensesData");
                    // Runs whether or not the resume point was read; null means first-time sync.
                    callWebService(lastRecordCreatedOn);
                    Log.i("info", "After calling web services for syncLicensesData");
                } else {
                    // No network: the sync is abandoned and the waiting dialog is closed so the UI
                    // is not left blocked.
                    if (DashboardActivity.progress_dialog != null)
                        DashboardActivity.progress_dialog.dismiss();
                }
            } else {
                if (DashboardActivity.progress_dialog != null)
                    DashboardActivity.progress_dialog.dismiss();
            }
        } catch (Exception e) {
            // Any failure, including a null login identifier, ends the sync here after closing the
            // dialog.
            if (DashboardActivity.progress_dialog != null)
                DashboardActivity.progress_dialog.dismiss();
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (dbManager != null) {
                dbManager.close();
            }
        }
    }

    /**
     * Inserts a license from the given license bean into TBL_LICENSES if it is not stored yet
     *
     * @param licBean
     */
    private void insertInTableLicenses(SoapObject licBean) {
        Cursor cur = null;
        try {
            String x_DRIVER_LIC_NUMBER = "", x_DRIVER_LIC_ISSUE_DATE = "", x_DRIVER_LIC_EXP_DATE = "", x_DRIVER_LIC_COUNTRY_ID = "", x_LICENSE_ISSUE_STATE_ID = "",
                    x_LICENSE_STATUS_ID = "", x_DRIVER_LIC_CLASS_TYPE_ID = "", x_DRIVER_COMMERCIAL_VEHICLE_ELIGIBLE = "",
                    x_DRIVER_LIC_STATUS = "", x_START_DATE = "", x_END_DATE = "", x_CREATED_BY = "", x_UPDATED_BY = "", x_CREATED_ON = "",
                    x_LAST_UPDATED_ON = "", x_USER_ID, sql;
            dbManager = new DataBaseHelper(c);
            Map<String, String> retMap = new HashMap<String, String>();
            CommonFunction cf = new CommonFunction();
            // Flattens the SOAP bean into field name to value strings; fields the server left out
            // are simply absent from the map.
            retMap = cf.getKeyWithValues(licBean);
            Set<String> s1 = retMap.keySet();

            // x_LICENSE_ID is required. If it is missing, this throws, the catch logs it, and no
            // row is written.
            String x_LICENSE_ID = retMap.get("x_LICENSE_ID").toString();

            // A license whose server id is already stored as DB_ID is skipped entirely, so re-sent
            // records are never updated, only first inserts happen.
            sql = "select * from TBL_LICENSES where DB_ID =" + DatabaseUtils.sqlEscapeString(x_LICENSE_ID);
            cur = dbManager.getCursor(sql);
            if (!cur.moveToFirst()) {
                cur.close();
                x_USER_ID = "";
                // Presence is tested as a substring of the key set's printed text, not with
                // Set.contains. Fields that are not found keep their empty-string defaults.
                if (s1.toString().contains("x_CREATED_BY"))
                    x_CREATED_BY = retMap.get("x_CREATED_BY").toString();

                if (s1.toString().contains("x_CREATED_ON"))
                    x_CREATED_ON = retMap.get("x_CREATED_ON").toString();

                if (s1.toString().contains("x_DRIVER_COMMERCIAL_VEHICLE_ELIGIBLE"))
                    x_DRIVER_COMMERCIAL_VEHICLE_ELIGIBLE = retMap.get("x_DRIVER_COMMERCIAL_VEHICLE_ELIGIBLE").toString();

                if (s1.toString().contains("x_DRIVER_LIC_CLASS_TYPE_ID"))
                    x_DRIVER_LIC_CLASS_TYPE_ID = retMap.get("x_DRIVER_LIC_CLASS_TYPE_ID").toString();

                if (s1.toString().contains("x_DRIVER_LIC_COUNTRY_ID"))
                    x_DRIVER_LIC_COUNTRY_ID = retMap.get("x_DRIVER_LIC_COUNTRY_ID").toString();

                if (s1.toString().contains("x_DRIVER_LIC_EXP_DATE"))
                    x_DRIVER_LIC_EXP_DATE = retMap.get("x_DRIVER_LIC_EXP_DATE").toString();

                if (s1.toString().contains("x_DRIVER_LIC_ISSUE_DATE"))
                    x_DRIVER_LIC_ISSUE_DATE = retMap.get("x_DRIVER_LIC_ISSUE_DATE").toString();

                if (s1.toString().contains("x_DRIVER_LIC_NUMBER"))
                    x_DRIVER_LIC_NUMBER = retMap.get("x_DRIVER_LIC_NUMBER").toString();

                if (s1.toString().contains("x_DRIVER_LIC_STATUS"))
                    x_DRIVER_LIC_STATUS = retMap.get("x_DRIVER_LIC_STATUS").toString();

                if (s1.toString().contains("x_END_DATE")) {
                    x_END_DATE = retMap.get("x_END_DATE").toString();
                    // ksoap2 prints an empty element as anyType{}; only END_DATE is cleared of
                    // that marker, and other fields would store it as text.
                    if (x_END_DATE.equalsIgnoreCase("anyType{}"))
                        x_END_DATE = "";
                }
                if (s1.toString().contains("x_LAST_UPDATED_ON"))
                    x_LAST_UPDATED_ON = retMap.get("x_LAST_UPDATED_ON").toString();

                if (s1.toString().contains("x_LICENSE_ISSUE_STATE_ID"))
                    x_LICENSE_ISSUE_STATE_ID = retMap.get("x_LICENSE_ISSUE_STATE_ID").toString();

                if (s1.toString().contains("x_LICENSE_STATUS_ID"))
                    x_LICENSE_STATUS_ID = retMap.get("x_LICENSE_STATUS_ID").toString();

                if (s1.toString().contains("x_START_DATE"))
                    x_START_DATE = retMap.get("x_START_DATE").toString();

                if (s1.toString().contains("x_UPDATED_BY"))
                    x_UPDATED_BY = retMap.get("x_UPDATED_BY").toString();

                if (s1.toString().contains("x_USER_ID"))
                    x_USER_ID = retMap.get("x_USER_ID").toString();

                // Translates server user ids into local USER_ID values. When no TBL_USERS row has
                // that DB_ID, the server value is kept as is; for example, CREATED_BY "57" becomes
                // the USER_ID of the row with DB_ID 57 if one exists.
                sql = "select USER_ID from TBL_USERS where DB_ID = " + DatabaseUtils.sqlEscapeString(x_CREATED_BY);
                cur = dbManager.getCursor(sql);
                if (cur.moveToFirst()) {
                    x_CREATED_BY = cur.getString(cur.getColumnIndex("USER_ID"));
                }
                if (cur != null) {
                    cur.close();
                }

                sql = "select USER_ID from TBL_USERS where DB_ID = " + DatabaseUtils.sqlEscapeString(x_UPDATED_BY);
                cur = dbManager.getCursor(sql);
                if (cur.moveToFirst()) {
                    x_UPDATED_BY = cur.getString(cur.getColumnIndex("USER_ID"));
                }
                if (cur != null) {
                    cur.close();
                }

                // x_USER_ID defaults to "" when absent, so the lookup searches for DB_ID '' and
                // DRIVER_ID is usually stored empty in that case.
                sql = "select USER_ID from TBL_USERS where DB_ID = " + DatabaseUtils.sqlEscapeString(x_USER_ID);
                cur = dbManager.getCursor(sql);
                if (cur.moveToFirst()) {
                    x_USER_ID = cur.getString(cur.getColumnIndex("USER_ID"));
                }
                if (cur != null) {
                    cur.close();
                }

                // COMPANY_ID comes from the local preference rather than the response. LICENSE_ZIP
                // is always empty, and DB_ID keeps the server id that the duplicate check above
                // relies on.
                ContentValues cv = new ContentValues();
                cv.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));
                cv.put("DRIVER_ID", x_USER_ID);
                cv.put("LICENSE_NUMBER", x_DRIVER_LIC_NUMBER);
                cv.put("LICENSE_ISSUE_DATE", x_DRIVER_LIC_ISSUE_DATE);
                cv.put("LICENSE_EXP_DATE", x_DRIVER_LIC_EXP_DATE);
                cv.put("LICENSE_ISSUE_STATE_ID", x_LICENSE_ISSUE_STATE_ID);
                cv.put("LICENSE_STATUS_ID", x_LICENSE_STATUS_ID);
                cv.put("LICENSE_CLASS_CODE_TYPE_ID", x_DRIVER_LIC_CLASS_TYPE_ID);
                cv.put("LICENSE_ZIP", "");
                cv.put("COMMERCIAL_VEHICLE_ELIGBLE", x_DRIVER_COMMERCIAL_VEHICLE_ELIGIBLE);
                cv.put("STATUS", x_DRIVER_LIC_STATUS);
                cv.put("START_DATE", x_START_DATE);
                cv.put("END_DATE", x_END_DATE);
                cv.put("CREATED_BY", x_CREATED_BY);
                cv.put("CREATED_ON", x_CREATED_ON);
                cv.put("UPDATED_BY", x_UPDATED_BY);
                cv.put("LAST_UPDATED_ON", x_LAST_UPDATED_ON);
                cv.put("LICENSE_ISSUE_COUNTRY_ID", x_DRIVER_LIC_COUNTRY_ID);
                cv.put("UPDATION_FLAG", "N");
                cv.put("DB_ID", x_LICENSE_ID);

                dbManager.insert("TBL_LICENSES", cv);
            }
            if (cur != null) {
                cur.close();
            }
            if (dbManager != null) {
                dbManager.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (dbManager != null) {
                dbManager.close();
            }
        }
    }


    /**
     * Calls the license sync web service, passing the last known CREATED_ON if any
     *
     * @param lastRecordCreatedOn
     */
    @SuppressWarnings("deprecation")
    private void callWebService(String lastRecordCreatedOn) {
        try {

            // The handler string is the name of the public licenseHandler method below, and this
            // object is handed to the service with it.
            String methodName = "syncTBL_LICENSES", handler = "licenseHandler";
            Map<String, String> paramsMap = new HashMap<String, String>();

            // The request uses the application's company DB id, while the local queries filter on
            // the "company_id" preference.
            paramsMap.put("companyId", app1.getCompanyDbId());
            // When the value is null the parameter is left out and the server receives only
            // companyId.
            if (lastRecordCreatedOn != null)
                paramsMap.put("lastRecordCreatedOn", lastRecordCreatedOn);

            WebServiceHandler service = WebServiceHandler.getServiceInstance(this, c);
            service.initWebService(methodName, handler, paramsMap);
        } catch (Exception e) {
            if (DashboardActivity.progress_dialog != null)
                DashboardActivity.progress_dialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * This is web service response handler
     *
     * @param obj
     */
    public void licenseHandler(SoapObject obj) {
        String sql;
        // Only the first map of the filtered response is examined; an empty list means the server
        // returned nothing for this page.
        List<Map<String, Object>> beanList = WebServiceHandler.filterResponseToList(obj);
        Cursor cur = null;
        try {
            SoapObject soap = null;
            if (beanList.size() != 0) {
                Log.i("info1", "response.size() at " + " sync table Licenses " + beanList.size());
                Set<String> s1 = beanList.get(0).keySet();
                if (s1.contains("x_LICENSE_BEAN")) {
                    for (Object key : beanList.get(0).keySet()) {
                        // Every key whose name contains x_LICENSE_BEAN is cast to a SoapObject and
                        // inserted one by one. Other keys in the same map are ignored.
                        if (key.toString().contains("x_LICENSE_BEAN")) {
                            soap = (SoapObject) beanList.get(0).get(key);
                            insertInTableLicenses(soap);
                        }
                    }
                }

                if (s1.contains("x_RESULT")) {
                    // Paging loop: after this page's inserts, the newest stored CREATED_ON becomes
                    // the next request's start. Requests repeat until the server reports "No More
                    // Records". Any other x_RESULT text ends the chain without starting tags or
                    // closing the dialog.
                    if (beanList.get(0).get("x_RESULT").toString().equalsIgnoreCase("More Records Existing")) {
                        String lastRecordCreatedOn = "";
                        sql = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON FROM TBL_LICENSES WHERE COMPANY_ID = "
                                + mPrefs.getStringValue("company_id", "");
                        Log.i("info", "sql at syncLicensesData " + sql);
                        // A new helper is needed because insertInTableLicenses closed the shared
                        // one it had replaced.
                        dbManager = new DataBaseHelper(c);
                        cur = dbManager.getCursor(sql);
                        if (cur.moveToFirst()) {
                            lastRecordCreatedOn = cur.getString(cur.getColumnIndex("CREATED_ON"));
                            Log.i("info ", "lastRecordCreatedOn " + lastRecordCreatedOn);
                        }
                        if (cur != null) {
                            cur.close();
                        }
                        if (dbManager != null) {
                            dbManager.close();
                        }

                        // Re-enters the request from inside the handler; the next response comes
                        // back to licenseHandler again.
                        callWebService(lastRecordCreatedOn);
                    } else if (beanList.get(0).get("x_RESULT").toString().equalsIgnoreCase("No More Records")) {

                        Log.i("info1", "Before calling SyncTableTags");
                        // Licenses are done, so the next table in the chain, tags, is synced on
                        // the same context.
                        SyncTableTags syncTagObj = new SyncTableTags(c);
                        syncTagObj.syncTagData();
                    }
                }
            } else {
                // An empty response is treated like "No More Records" and moves on to tag syncing.
                Log.i("info1", "Before calling SyncTableTags");
                SyncTableTags syncTagObj = new SyncTableTags(c);
                syncTagObj.syncTagData();
            }
        } catch (Exception e) {
            // A failure while handling a page stops the chain here, so tags are not synced and the
            // dialog is dismissed.
            if (DashboardActivity.progress_dialog != null)
                DashboardActivity.progress_dialog.dismiss();
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (dbManager != null) {
                dbManager.close();
            }
        }
    }
}
