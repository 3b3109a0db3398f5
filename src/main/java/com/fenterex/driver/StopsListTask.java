/*
 * Reads the stops and geofences of one dispatch from the local SQLite database, keeping only those
 * in effect on a given day, and turns each row into a GeofenceDetail or StopsBean. Each public
 * method builds a single SELECT and puts caller values into it only through sqlInteger and
 * sqlText. It then runs the query and copies named columns onto a new bean per row. The two
 * geofence methods open their own DataBaseHelper and close it, with the cursor, in finally.
 * setDispatchStops hands its query to DataBaseCommonFunction instead. The only shared state is the
 * context given to the constructor.
 */
package com.fenterex.driver;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.beans.DispatchBean;
import com.fenterex.beans.StopsBean;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.geofencemonitoring.GeofenceDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StopsListTask {

	/**
	 * Held as Object and cast to Context only when a DataBaseHelper is created; a non-Context
	 * value throws ClassCastException there, before the try block, so it reaches the caller.
	 */
	private Object context;

	public StopsListTask(Object context) {
		this.context = context;
	}

	/**
	 * Turns an id into an SQL integer expression: null becomes a bare NULL, anything else is
	 * quoted by sqlEscapeString and cast, so "42" gives CAST('42' AS INTEGER) and embedded quotes
	 * cannot end the literal. Because DISPATCH_ID=NULL is never true in SQL, a null id matches no
	 * rows.
	 */
	private static String sqlInteger(Object value) {
		if (value == null)
			return "NULL";
		return "CAST(" + DatabaseUtils.sqlEscapeString(value.toString()) + " AS INTEGER)";
	}

	/**
	 * Quotes a value as an SQL string literal; null goes through String.valueOf and becomes the
	 * text 'null', not SQL NULL.
	 */
	private static String sqlText(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Returns the geofences of one dispatch that are in effect on todayDate, ordered by SEQUENCE,
	 * or an empty list when none match.
	 */
	public List<GeofenceDetail> getGeofenceListByDispatchId(String dispatchId,
			String todayDate) {

		List<GeofenceDetail> geofenceDetailList = new ArrayList<GeofenceDetail>();

		// START_TIME and END_DATE hold Unix seconds that date() turns into local 'YYYY-MM-DD'
		// text. They are compared to todayDate as text, so todayDate must use that same form for
		// the range test to order correctly. A null or empty END_DATE counts as open-ended.
		String sql =
				"SELECT * FROM VW_DISPATCH_GEOFENCE_LIST WHERE DISPATCH_ID="
						+ sqlInteger(dispatchId)
						+ " "
						+ " AND date(start_time,'unixepoch','localtime')<="
						+ sqlText(todayDate)
						+ " AND (END_DATE isNULL OR END_DATE ='' " +
						"OR date(END_DATE,'unixepoch','localtime')>="
						+ sqlText(todayDate) + ")  " + "ORDER BY  SEQUENCE ";

		Log.i("info", "Geofence List Sql :" + sql);

		// A fresh helper per call, closed in finally together with the cursor.
		DataBaseHelper dbManager = new DataBaseHelper((Context) context);

		Cursor cursor = null;

		try {

			cursor = dbManager.getCursor(sql);

			// moveToFirst is false on an empty result, so the loop is skipped and the empty list
			// is returned.
			if (cursor.moveToFirst()) {

				do {

					GeofenceDetail geoDetail = new GeofenceDetail();

					int radius = cursor.getInt(cursor
							.getColumnIndex("RADIUS"));

					geoDetail.setX_DISPATCH_ID(cursor.getString(cursor
							.getColumnIndex("DISPATCH_ID")));

					geoDetail.setX_DISPATCH_STOP_ID(cursor.getString(cursor
							.getColumnIndex("DISPATCH_STOP_ID")));

					geoDetail.setX_LATITUDE(cursor.getString(cursor
							.getColumnIndex("LATITUDE")));

					geoDetail.setX_LONGITUDE(cursor.getString(cursor
							.getColumnIndex("LONGITUDE")));

					geoDetail.setX_GEOFENCE_TYPE(cursor.getString(cursor
							.getColumnIndex("DISPATCH_TYPE")));
					geoDetail.setX_SHEDULED_START_TIME(cursor
							.getString(cursor
									.getColumnIndex("START_TIME")));

					geoDetail.setX_SHEDULED_END_TIME(cursor.getString(cursor
							.getColumnIndex("END_TIME")));

					Log.i("info", "geotype :"+cursor.getString(cursor
							.getColumnIndex("DISPATCH_TYPE")));

					geoDetail.setX_GEOFENCE_ID(cursor.getString(cursor
							.getColumnIndex("GEOFENCE_ID")));

					// The geofence title, not an address column, fills the full-address field.
					geoDetail.setX_Full_Address(cursor.getString(cursor
							.getColumnIndex("GEOFENCE_TITLE")));

					// The radius was read with getInt, so it is stored as the text of that
					// integer.
					geoDetail.setX_RADIUS(String.valueOf(radius));

					geoDetail.setX_STOP_SQUENCE(cursor.getString(cursor
							.getColumnIndex("STOP_SEQUENCE")));

					geoDetail.setX_GEOFENCE_LATITUDE(cursor.getString(cursor
							.getColumnIndex("GEO_LATITUDE")));

					geoDetail.setX_GEOFENCE_LONGITUDE(cursor.getString(cursor
							.getColumnIndex("GEO_LONGITUDE")));

					geoDetail.setX_GEOFENCE_CODE(cursor.getString(cursor
							.getColumnIndex("GEOFENCE_CODE")));

					geofenceDetailList.add(geoDetail);

				} while (cursor.moveToNext());

			}

		} catch (Exception e) {
			// Any exception while reading ends the loop, and the rows already added are still
			// returned, so the caller cannot tell a partial list from a complete one.
			e.printStackTrace();
		} finally {
			// The cursor is closed before the helper that produced it.
			if (cursor != null)
				cursor.close();
			if (dbManager != null)
				dbManager.close();
		}

		return geofenceDetailList;

	}

	/**
	 * Builds one StopsBean per matching row for the dispatch in dispatchBean, keeping stops in
	 * effect on todayDate. Only getDispatchId is read from the bean, and the bean is not modified
	 * here.
	 */
	public ArrayList<StopsBean> setDispatchStops(DispatchBean dispatchBean,String todayDate) {

		ArrayList<StopsBean> stopList = new ArrayList<>();

        // Links each stop to its address, the address to geofence mappings and the mapping to its
        // geofence. DISTINCT applies to the whole selected row, so a stop whose address maps to
        // two geofences yields two rows. There is no ORDER BY, so the row order is whatever SQLite
        // returns. The date window works as in getGeofenceListByDispatchId.
        String squery = "SELECT  DISTINCT(TDS.DISPATCH_STOP_ID) as STOP_ID, TDS.DISPATCH_ID as DISPATCH_ID,   TDS.ADDRESS_ID  ADDRESS_ID, " +
                " A.LATITUDE LATITUDE, A.LONGITUDE LONGITUDE,   GM.GEOFENCE_ID," +
                " 'STOPPAGE' DISPATCH_TYPE, G.GEOFENCE_RADIUS RADIUS, TDS.STATUS, TDS.STOP_SEQUENCE " +
                " STOP_SEQUENCE, TDS.STOP_START_TIME STOP_START_TIME, TDS.STOP_END_TIME" +
                " STOP_END_TIME ,A.FULL_ADDRESS FULL_ADDRESS, G.GEOFENCE_CODE, G.GEOFENCE_TITLE GEOFENCE_TITLE" +
                " FROM VW_ADDRESSES A, TBL_GEOFENCES G , TBL_GEOFENCE_MAPPINGS GM," +
                " TBL_DISPATCH_STOPS TDS" +
                " LEFT JOIN TBL_DISPATCHES TD  ON TDS.DISPATCH_ID=TD.DISPATCH_ID" +
                " WHERE date(TDS.STOP_START_TIME,'unixepoch','localtime')<=" + sqlText(todayDate) +
                " AND (TDS.END_DATE isNULL OR TDS.END_DATE =''" +
                " OR date(TDS.END_DATE,'unixepoch','localtime')>=" + sqlText(todayDate) + ")  " +
                "AND TDS.ADDRESS_ID=A.ADDRESS_ID" +
                " AND  A.ADDRESS_ID=GM.SOURCE_ID" +
                " AND GM.GEOFENCE_ID=G.GEOFENCE_ID "  +
                " AND TD.DISPATCH_ID=" + sqlInteger(dispatchBean.getDispatchId());

		 String s1= "select a.address1||','||a.address2||', '||a.city, \u00a0a.address_id , datetime(stop_start_time, 'unixepoch', 'localtime'), datetime(ds.start_date,'unixepoch','localtime'),datetime(ds.end_date,'unixepoch','localtime') from TBL_DISPATCHE_STOPS ds, VW_ADDRESSES a where ds.address_id = a.address_id AND ds.dispatch_id ="+dispatchBean.getDispatchId()+" and ds.status = 'A' \u00a0and \u00a0'MM-dd-yyyy' >= date(ds.stop_start_time,'unixepoch','localtime') \u00a0and ('MM-dd-YYYY' <= date(ds.end_date,'unixepoch','localtime') or date(ds.end_date,'unixepoch','localtime') is null) \u00a0order by ds.stop_squence";

		// Map keys are the column aliases of squery, so renaming an alias there needs the same
		// change in the map.get calls below.
		List<Map<String, String>> list = new DataBaseCommonFunction()
				.getListOfMapValue(squery, context);

		for (int i = 0; i < list.size(); i++) {
			
			Map<String, String> map = list.get(i);
			StopsBean stopBean = new StopsBean();
			stopBean.setStopId(map.get("STOP_ID"));
			stopBean.setGeofenceId(map.get("GEOFENCE_ID"));
			stopBean.setStopAddress(map.get("FULL_ADDRESS"));
			// The start and end times are copied as the raw stored values, without date
			// conversion.
			stopBean.setStopStartTimeSeconds(map.get("STOP_START_TIME"));
			stopBean.setStopEndTimeSeconds(map.get("STOP_END_TIME"));
            stopBean.setStopGeofenceName(map.get("GEOFENCE_TITLE"));

			stopList.add(stopBean);
		}

		return stopList;

	}

	/**
	 * To get the stops list for a dispatch actual id
	 */
	public List<GeofenceDetail> getGeofenceListByDispatchActualId(
			String dispatchActualId, String todayDate) {

		List<GeofenceDetail> geofenceDetailList = new ArrayList<GeofenceDetail>();

		// For each stop, the three subqueries each take one TBL_STOPPAGE_ACTUAL row matching both
		// the stop id and the actual dispatch id. With no such row, both actual times come back
		// NULL and STOPPAGE_STATUS falls back to 'ENTER' through IFNULL. GEOFENCE_TITLE is renamed
		// FULL_ADDRESS, and the date window works as in getGeofenceListByDispatchId.
		String sql = "SELECT VDSS.RADIUS, " +
				     "VDSS.DISPATCH_ID," +
				" VDSS.DISPATCH_ACTUAL_ID," +
				" VDSS.DISPATCH_STOP_ID, " +
				" VDSS.LATITUDE, VDSS.LONGITUDE, VDSS.DISPATCH_TYPE," +
				" VDSS.DISPATCH_TYPE," +
				"VDSS.GEOFENCE_ID,   "+
				"VDSS.GEOFENCE_TITLE AS FULL_ADDRESS,"+
				" VDSS.STOP_SEQUENCE, "+
				"VDSS.START_TIME, VDSS.END_TIME,  " +
				"(SELECT TSA.ARRIVAL_TIME FROM TBL_STOPPAGE_ACTUAL TSA " +
				"WHERE TSA.DISPATCH_STOP_ID = VDSS.DISPATCH_STOP_ID "+
				" AND TSA.DISPATCH_ACTUAL_ID = VDSS.DISPATCH_ACTUAL_ID " +
				"LIMIT 1) AS ACTUAL_START_TIME, "+
				"(SELECT TSA.DEPARTURE_TIME FROM TBL_STOPPAGE_ACTUAL TSA " +
				"WHERE TSA.DISPATCH_STOP_ID = VDSS.DISPATCH_STOP_ID  " +
				"AND TSA.DISPATCH_ACTUAL_ID = VDSS.DISPATCH_ACTUAL_ID " +
				"LIMIT 1) AS ACTUAL_END_TIME, " +
				"IFNULL((SELECT TSA.STOPPAGE_STATUS FROM TBL_STOPPAGE_ACTUAL TSA " +
				"WHERE TSA.DISPATCH_STOP_ID = VDSS.DISPATCH_STOP_ID   " +
				"AND TSA.DISPATCH_ACTUAL_ID = VDSS.DISPATCH_ACTUAL_ID LIMIT 1),'ENTER') AS STOPPAGE_STATUS,  " +
				"VDSS.GEO_LATITUDE, VDSS.GEO_LONGITUDE, VDSS.GEOFENCE_CODE " +
				" FROM VW_DISPATCH_STOP_STATUS VDSS "
				+ " WHERE VDSS.DISPATCH_ACTUAL_ID = "+sqlInteger(dispatchActualId)
				+ "  AND date(VDSS.start_time,'unixepoch','localtime')<="
				+ sqlText(todayDate)
				+ " AND (VDSS.END_DATE isNULL OR VDSS.END_DATE ='' "
				+ "OR date(VDSS.END_DATE,'unixepoch','localtime')>="
				+ sqlText(todayDate) + ")  " + "order by VDSS.sequence";

		Log.i("info1", "GET geofence list sql :: " + sql);

		DataBaseHelper dbManager = new DataBaseHelper((Context) context);

		Cursor cursor = null;

		try {

			cursor = dbManager.getCursor(sql);

			// An empty result skips the loop and returns an empty list.
			if (cursor.moveToFirst()) {

				do {

					GeofenceDetail geoDetail = new GeofenceDetail();

					int radius = cursor.getInt(cursor
							.getColumnIndex("RADIUS"));

					geoDetail.setX_DISPATCH_ID(cursor.getString(cursor
							.getColumnIndex("DISPATCH_ID")));

					geoDetail.setX_DISPATCH_ACTUAL_ID(cursor.getString(cursor
							.getColumnIndex("DISPATCH_ACTUAL_ID")));

					geoDetail.setX_DISPATCH_STOP_ID(cursor.getString(cursor
							.getColumnIndex("DISPATCH_STOP_ID")));

					geoDetail.setX_LATITUDE(cursor.getString(cursor
							.getColumnIndex("LATITUDE")));

					geoDetail.setX_LONGITUDE(cursor.getString(cursor
							.getColumnIndex("LONGITUDE")));

					// DISPATCH_TYPE appears twice in the select list; getColumnIndex picks one of
					// them, and both hold the same value.
					geoDetail.setX_GEOFENCE_TYPE(cursor.getString(cursor
							.getColumnIndex("DISPATCH_TYPE")));

					geoDetail.setX_GEOFENCE_ID(cursor.getString(cursor
							.getColumnIndex("GEOFENCE_ID")));

					geoDetail.setX_Full_Address(cursor.getString(cursor
							.getColumnIndex("FULL_ADDRESS")));

					geoDetail.setX_RADIUS(String.valueOf(radius));

					geoDetail.setX_STOP_SQUENCE(cursor.getString(cursor
							.getColumnIndex("STOP_SEQUENCE")));

					geoDetail.setX_SHEDULED_START_TIME(cursor.getString(cursor
							.getColumnIndex("START_TIME")));

					geoDetail.setX_SHEDULED_END_TIME(cursor.getString(cursor
							.getColumnIndex("END_TIME")));

					// NULL when no TBL_STOPPAGE_ACTUAL row exists yet for this stop and actual
					// dispatch.
					geoDetail.setX_ACTUAL_START_TIME(cursor.getString(cursor
							.getColumnIndex("ACTUAL_START_TIME")));

					geoDetail.setX_ACTUAL_END_TIME(cursor.getString(cursor
							.getColumnIndex("ACTUAL_END_TIME")));

					geoDetail.setX_GEOFENCE_LATITUDE(cursor.getString(cursor
							.getColumnIndex("GEO_LATITUDE")));

					geoDetail.setX_GEOFENCE_LONGITUDE(cursor.getString(cursor
							.getColumnIndex("GEO_LONGITUDE")));

					geoDetail.setX_GEOFENCE_CODE(cursor.getString(cursor
							.getColumnIndex("GEOFENCE_CODE")));

					// Never null, because of the IFNULL default in the query.
					geoDetail.setX_STOPPAGE_STATUS(cursor.getString(cursor
							.getColumnIndex("STOPPAGE_STATUS")));

					geofenceDetailList.add(geoDetail);

				} while (cursor.moveToNext());

			}

		} catch (Exception e) {
			// As in getGeofenceListByDispatchId, an error ends the loop, and the rows read so far
			// are returned after the finally block closes both resources.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (dbManager != null)
				dbManager.close();
		}

		return geofenceDetailList;

	}
}
