/*
 * Copies one order received from the server as a SOAP response into the local SQLite tables: a
 * header row in TBL_ORDER_HEADER, then its lines in TBL_ORDER_LINE. handleOrderData is the entry
 * point. It calls insertOrderData, which maps the server's dispatch, address and stop DB_IDs to
 * local ids, upserts the header and reads back its local HEADER_ID. handleOrderData then calls
 * insertOrderLines once per line node with that id. Exceptions are printed and swallowed, so a
 * header that fails gives an empty id and no lines are written.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.util.Log;

import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * Stores the order headers and order lines received from the server in the local db
 */
public class SyncTableOrderHeader {
    /**
     * Created again on every handleOrderData call; it is used there only to split the response
     * into named nodes.
     */
    private CommonSyncOperation synDao;
    Context context;
    ApplicationClass app = null;
    private AppPreferences mPrefs;

    /**
     * The argument must be a Context whose application context is an ApplicationClass, or these
     * casts throw ClassCastException.
     */
    public SyncTableOrderHeader(Object context) {
        this.context = (Context) context;
        app = ((ApplicationClass) this.context.getApplicationContext());
        mPrefs = AppPreferences.getAppPreferences((Context) context);
    }

    /**
     * Callers never see a failure: any exception, including a bad cast of the line node, is
     * printed and the method returns normally.
     */
    public void handleOrderData(SoapObject response) {
        try {

            synDao = new CommonSyncOperation(context);
            Map<String, Object> dataMap = synDao.getSoapNodes(response);
            Log.i("info", "dataMap " + dataMap.toString());
            String headerId = insertOrderData(response);
            // Lines are stored only when the header got an id and the response holds this node.
            // Without the node, only the header is written.
            if (headerId != null && !headerId.isEmpty() && dataMap.containsKey("x_ODRER_LINE_BEAN")) {
                Log.i("info", dataMap.get("x_ODRER_LINE_BEAN").toString());
                // The map value for the line node is cast to List<SoapObject> unchecked, so a
                // different shape only fails here and lands in the catch.
                List<SoapObject> containList = (List<SoapObject>) dataMap.get("x_ODRER_LINE_BEAN");
                Log.i("info", containList.size() + "");

                // Each line opens and closes its own DataBaseHelper. A failing line is logged and
                // skipped, and the rest still run.
                for (int i = 0; i < containList.size(); i++) {
                    insertOrderLines(containList.get(i), headerId);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the local HEADER_ID of the stored header, or "" when the insert reports failure or
     * an exception occurs.
     */
    private String insertOrderData(SoapObject response) {
        String headerId = "";
        String sql = "";
        DataBaseHelper dbManager = null;
        app = ((ApplicationClass) context.getApplicationContext());
        String company_id = mPrefs.getStringValue("company_id", "");
        // The default time in seconds is the reference day used below to pick the stop that is
        // active on that day.
        long seconds = DateTimeConverterFunction.getDefaultSecond();
        try {
            // This value is read directly rather than through getColumnValue, so only its quotes
            // are doubled.
            sql = "SELECT DISPATCH_ID FROM TBL_DISPATCHES WHERE DB_ID = '" + response.getPropertyAsString("x_DISPATCH_ID").replace("'", "''") + "'";
            String dispatchId = new DataBaseCommonFunction().getSingleValue(sql, context);
            sql = "SELECT ADDRESS_ID FROM TBL_ADDRESSES WHERE DB_ID = '" + getColumnValue(response, "x_SHIP_TO_ADDRESS_ID") + "'";
            String shipToId = new DataBaseCommonFunction().getSingleValue(sql, context);
            String shipFromId = "";
            // Ship-from is optional. When the property is absent, the column is written as "".
            if (response.hasProperty("x_SHIP_FROM_ADDRESS_ID")) {
                sql = "SELECT ADDRESS_ID FROM TBL_ADDRESSES WHERE DB_ID = '" + getColumnValue(response, "x_SHIP_FROM_ADDRESS_ID") + "'";
                shipFromId = new DataBaseCommonFunction().getSingleValue(sql, context);
            }
            // A stop matches only if it started on or before the reference day, and its END_DATE
            // is null, empty, or on or after that day. For example, a stop that started yesterday
            // with an empty END_DATE matches.
            sql = "SELECT DISPATCH_STOP_ID FROM TBL_DISPATCH_STOPS " +
                    "WHERE DB_ID = '" + getColumnValue(response, "x_DISPATCH_STOP_ID") + "'"
                    + " AND (DATE(STOP_START_TIME,'unixepoch','localtime') <= DATE(" + seconds + ",'unixepoch','localtime')) "
                    + " AND (END_DATE isNULL OR END_DATE = '' OR (DATE(END_DATE,'unixepoch','localtime') >=DATE(" + seconds + ",'unixepoch','localtime') ))";
            String stopId = new DataBaseCommonFunction().getSingleValue(sql, context);

            // HEADER_ID comes from COALESCE. An existing row with the same HEADER_DB_ID and
            // STOP_ID keeps its id, so INSERT OR REPLACE rewrites it in place. Otherwise the id is
            // MAX(HEADER_ID)+1, for example 8 when ids 1 to 7 exist. On an empty table, MAX+1 is
            // NULL. SYNC_FLAG is 'N', CUSTOMER_PHONE_NUMBER takes x_CUSTOMER_NUMBER, and several
            // columns are written as "".
            sql = "INSERT OR REPLACE INTO TBL_ORDER_HEADER (COMPANY_ID,HEADER_DB_ID,ORDER_NUMBER," +
                    "ORDER_DATE,CUSTOMER_ID,CUSTOMER_F_NAME,CUSTOMER_M_NAME,CUSTOMER_L_NAME,SCHEDULE_SHIP_DATE," +
                    "SHIP_TO_ADDRESS_ID,SHIP_FROM_ADDRESS_ID,PAYMENT_TERM,ESTIMATED_DELIVERY_DATE,ORDER_TYPE," +
                    "DISPATCH_ID,BILL_TO_ADDRESS_ID,PACKING_INSTRUCTION,SHIPPING_INSTRUCTION,SYNC_FLAG," +
                    "SYNC_AVAILABILITY,STATUS,CUSTOMER_PHONE_NUMBER,STOP_ID,CREATED_BY ,UPDATED_BY" +
                    ",HEADER_ID)" +
                    " VALUES('" + company_id + "'," +
                    "'" + getColumnValue(response, "x_ORDER_HEADER_DB_ID") + "'," +
                    "'" + getColumnValue(response, "x_ORDER_NUMBER") + "'," +
                    "'" + getColumnValue(response, "x_ORDER_DATE") + "'," +
                    "'" + getColumnValue(response, "x_CUSTOMER_ID") + "'," +
                    "'" + getColumnValue(response, "x_CUSTOMER_F_NAME") + "'," +
                    "'" + "'," +
                    "'" + getColumnValue(response, "x_CUSTOMER_L_NAME") + "'," +
                    "'" + getColumnValue(response, "x_SCHEDULE_SHIP_DATE") + "'," +
                    "'" + shipToId + "'," +
                    "'" + shipFromId + "'," +
                    "'" + "'," +
                    "'" + getColumnValue(response, "x_ESTIMATED_DELIVERY_DATE") + "'," +
                    "'" + getColumnValue(response, "x_ORDER_TYPE") + "'," +
                    "'" + dispatchId + "'," +
                    "'" + "'," +
                    "'" + getColumnValue(response, "x_PACKING_INSTRUCTION") + "'," +
                    "'" + getColumnValue(response, "x_SHIPPING_INSTRUCTION") + "'," +
                    "'" + "N" + "'," +
                    "'" + "'," +
                    "'" + getColumnValue(response, "x_STATUS") + "'," +
                    "'" + getColumnValue(response, "x_CUSTOMER_NUMBER") + "'," +
                    "'" + stopId + "'," +
                    "'" + mPrefs.getStringValue("user_id", "") + "'," +
                    "'" + mPrefs.getStringValue("user_id", "") + "'" +
                    "," +
                    "COALESCE((SELECT HEADER_ID FROM "
                    + " TBL_ORDER_HEADER WHERE HEADER_DB_ID = '" + getColumnValue(response, "x_ORDER_HEADER_DB_ID") + "' AND " +
                    "STOP_ID ='" + stopId + "' " +
                    "),(SELECT MAX(HEADER_ID)+1 FROM TBL_ORDER_HEADER)))";

            Log.i("info", sql);
            dbManager = new DataBaseHelper(context);
            // The id is read back only when execSQL reports success. Otherwise headerId stays ""
            // and handleOrderData writes no lines.
            boolean flag = dbManager.execSQL(sql);
            if (flag) {
                // The filter reuses the same company, dispatch, header DB_ID and stop values that
                // were just inserted, so it finds the row written above.
                sql = "SELECT HEADER_ID FROM TBL_ORDER_HEADER WHERE " +
                        "COMPANY_ID = '" + mPrefs.getStringValue("company_id", "") + "' AND " +
                        "DISPATCH_ID ='" + dispatchId + "' AND HEADER_DB_ID = '" + getColumnValue(response, "x_ORDER_HEADER_DB_ID") + "' AND " +
                        "STOP_ID = '" + stopId + "'";
                headerId = new DataBaseCommonFunction().getSingleValue(sql, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and exception, so the helper opened for the insert is always
            // closed.
            if (dbManager != null) {
                dbManager.close();
            }
        }
        return headerId;
    }

    /**
     * The parameter holds a single line node, not a list. Its row is keyed by LINE_DB_ID within
     * the given HEADER_ID.
     */
    private void insertOrderLines(SoapObject containList, String headerId) {
        DataBaseHelper dbManager = null;
        app = ((ApplicationClass) context.getApplicationContext());
        String company_id = mPrefs.getStringValue("company_id", "");
        try {

            // LINE_ID follows the same COALESCE rule as the header. A line with the same
            // LINE_DB_ID under this HEADER_ID keeps its id; otherwise it gets MAX(LINE_ID)+1.
            // Order number, order date, price, volume, taxes and weight are written as "", and
            // SYNC_FLAG is written as 'N'.
            String sql = "INSERT OR REPLACE INTO TBL_ORDER_LINE (COMPANY_ID,HEADER_ID,LINE_DB_ID,LINE_NUMBER," +
                    "ORDER_NUMBER,ORDER_DATE,ITEM_ID,ORDERED_QUANTITY,REJECTED_QUANTITY,UNIT_PRICE," +
                    "UNIT_VOLUME,LINE_TAX1,LINE_TAX2,SYNC_FLAG,SYNC_AVAILABILITY,UNIT_WEIGHT,STATUS,ITEM_DESCRIPTION," +
                    "ITEM_NUMBER,START_DATE ,CREATED_BY,UPDATED_BY" +
                    ",LINE_ID)" +
                    " VALUES('" + company_id + "'," +
                    "'" + headerId + "'," +
                    "'" + getColumnValue(containList, "x_ORDER_LINE_DB_ID") + "'," +
                    "'" + getColumnValue(containList, "x_LINE_NUMBER") + "'," +
                    "'" + "'," +
                    "'" + "'," +
                    "'" + getColumnValue(containList, "x_ITEM_ID") + "'," +
                    "'" + getColumnValue(containList, "x_ORDERED_QUANTITY") + "'," +
                    "'" + "'," +
                    "'" + "'," +
                    "'" + "'," +
                    "'" + "'," +
                    "'" + "'," +
                    "'" + "N" + "'," +
                    "'" + "'," +
                    "'" + "'," +
                    "'" + getColumnValue(containList, "x_STATUS") + "'," +
                    "'" + getColumnValue(containList, "x_ITEM_DESCRIPTION") + "'," +
                    "'" + getColumnValue(containList, "x_ITEM_NUMBER") + "'," +
                    "'" + getColumnValue(containList, "x_START_DATE") + "'," +
                    "'" + mPrefs.getStringValue("user_id", "") + "'," +
                    "'" + mPrefs.getStringValue("user_id", "") + "'" +
                    ",COALESCE((SELECT LINE_ID FROM " +
                    " TBL_ORDER_LINE WHERE LINE_DB_ID = '" + getColumnValue(containList, "x_ORDER_LINE_DB_ID") + "' AND HEADER_ID = '" + headerId + "' " +
                    "),(SELECT MAX(LINE_ID)+1 FROM TBL_ORDER_LINE)))";
            Log.i("info", sql);
            dbManager = new DataBaseHelper(context);
            boolean flag = dbManager.execSQL(sql);
            Log.i("info", "Flag :: " + flag);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbManager != null) {
                dbManager.close();
            }
        }
    }

    /**
     * Returns "" when the property is missing or equals "anyType{}" in any case, which ksoap2
     * produces for an empty element. Otherwise it returns the text ready for a quoted SQL literal,
     * for example O'Neil becomes O''Neil.
     */
    private String getColumnValue(SoapObject obj, String colName) {
        String colVal = "";
        if (obj.hasProperty(colName)) {
            if (!obj.getPropertyAsString(colName).equalsIgnoreCase("anyType{}")) {
                // single quotes are doubled so the value stays inside its SQL literal
                colVal = obj.getPropertyAsString(colName).replace("'", "''");
            }
        }
        return colVal;
    }
}
