/*
 * Lists the driver's duty-status entries for one day chosen by the caller. The date arrives in the
 * profile's date_format as the "date" extra and is reformatted to yyyy-MM-dd for a SQLite query on
 * TBL_TEMP_DRIVER_LOGS, which clips each entry to that day. Each row becomes a map of epoch-second
 * start and end times, address and status label, and DriverLogAdapter shows the list.
 */
package com.fenterex.driver;

import android.app.ActionBar;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.fenterex.R;
import com.fenterex.adapter.DriverLogAdapter;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.preferences.AppPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverLogInformationActivity extends Activity {
	private ActionBar actionBar;
	private MenuItem date;
	private List<Map<String, String>> list;
	private Map<String, String> map;
	private ListView listView;
	private AppPreferences mPrefs;
	private  String selectedDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_log_information);

		selectedDate = getIntent().getExtras().getString(
				"date");

		actionBar = getActionBar();
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#154555")));

		mPrefs = AppPreferences.getAppPreferences(this);
		// df1 must match the pattern the extra was written in. df2 produces the same form as
		// SQLite's DATE(), so the string comparisons in the query line up.
		DateFormat df1 = new SimpleDateFormat(
				mPrefs.getStringValue("date_format", ""));
		DateFormat df2 = new SimpleDateFormat(
				"yyyy-MM-dd");
		String dt = "";
		try {
			Date dateTime = df1.parse(selectedDate);
			if (dateTime != null) {
				dt = df2.format(dateTime);
			}
			long start_gmt_timestamp = 0, end_gmt_timestamp = 0;
			list = new ArrayList<Map<String, String>>();
			DataBaseHelper db = new DataBaseHelper(this);

			// Selects active rows for this company and driver that span dt, or that start on dt
			// and are still open (END_TIME '0'). Codes become readable labels, a start before dt
			// becomes 'dt 00:00:00', and an end after dt becomes 'dt 23:59:59'. So an entry from
			// 22:00 the night before to 02:00 on dt shows as 00:00:00 to 02:00:00.
			String strSql = "SELECT  CASE "
					+ " WHEN LOG_TYPE = 'CD' THEN 'ON DUTY' "
					+ " WHEN LOG_TYPE = 'OD' THEN 'OFF DUTY' "
					+ " WHEN LOG_TYPE = 'DR' THEN 'DRIVING' "
					+ " WHEN LOG_TYPE = 'SB' THEN 'SLEEPING BERTH' END AS LOG_TYPE, "
					+ "CASE "
					+ " WHEN DATE (START_TIME,'UNIXEPOCH','LOCALTIME') "
					+ " <> '" + dt + "' "
					+ " THEN '" + dt
					+ "'  ||' 00:00:00'  "
					+ " WHEN DATE (START_TIME,'UNIXEPOCH','LOCALTIME') "
					+ " =  '" + dt + "' "
					+ "  THEN DATETIME(START_TIME,'UNIXEPOCH','LOCALTIME') END AS START_TIME, "
					+ " CASE "
					+ " WHEN END_TIME=='0' THEN '0'  "
					+ " WHEN DATE (END_TIME,'UNIXEPOCH','LOCALTIME') <> "
					+ "  '" + dt + "' "
					+ "  THEN '" + dt
					+ "'  ||' 23:59:59'  "
					+ " WHEN DATE (END_TIME,'UNIXEPOCH','LOCALTIME') = "
					+ "'" + dt + "' "
					+ " THEN DATETIME(END_TIME,'UNIXEPOCH','LOCALTIME') END AS END_TIME, STATE_START_ADDRESS FROM "
					+ "(SELECT LOG_TYPE,START_TIME,START_TIME,END_TIME,STATE_START_ADDRESS "
					+ " FROM TBL_TEMP_DRIVER_LOGS"
					+ " WHERE COMPANY_ID = '" + mPrefs.getStringValue("company_id", "") + "' AND DRIVER_ID = '" + mPrefs.getStringValue("user_id", "")
					+ "'   AND RECORD_STATUS = 'Y'"
					+ " AND (" + "('"
					+ dt
					+ "' between  DATE(START_TIME,'UNIXEPOCH','LOCALTIME')  "
					+ "and   date(END_TIME,'UNIXEPOCH','LOCALTIME'))  "
					+ "or ('"
					+ dt
					+ "' = date("
					+ " START_TIME,'UNIXEPOCH','LOCALTIME') AND END_TIME='0' ))  "
					+ "order by START_TIME" + ")";
			Cursor cursor = db.getCursor(strSql);
			try {

			if (cursor.moveToFirst()) {
				// The clipped local times are parsed in the device's default time zone, so getTime
				// divided by 1000 gives epoch seconds. An open entry keeps end_time "0".
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				do {
					map = new HashMap<String, String>();
					Date startDate = format.parse(cursor.getString(cursor
							.getColumnIndex("START_TIME")));
					start_gmt_timestamp = (startDate.getTime() / 1000);
					map.put("start_time",
							start_gmt_timestamp+"");

					if (cursor.getString(cursor.getColumnIndex("END_TIME"))
							.equalsIgnoreCase("0")) {
						map.put("end_time", "0");
					} else {
						Date endDate = format.parse(cursor.getString(cursor
								.getColumnIndex("END_TIME")));
						end_gmt_timestamp = endDate.getTime() / 1000;
						map.put("end_time", end_gmt_timestamp
								+ "");
					}

					map.put("address", cursor.getString(cursor
							.getColumnIndex("STATE_START_ADDRESS")));
					map.put("status", cursor.getString(cursor
							.getColumnIndex("LOG_TYPE")));
					list.add(map);
				} while (cursor.moveToNext());
			}
			} finally {
				// The cursor and database close even when a row fails to parse. The ParseException
				// ends the loop and leaves the rows already added.
				cursor.close();
				db.close();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		listView = (ListView) findViewById(R.id.listview);
		DriverLogAdapter adapter = new DriverLogAdapter(this, list);
		listView.setAdapter(adapter);
	}
}
