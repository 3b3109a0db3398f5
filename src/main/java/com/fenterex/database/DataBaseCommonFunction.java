/*
 * Wraps a helper class with one-call database tasks: reading a cursor, a row count, one value, one
 * row or all rows as string maps, and running inserts and raw UPDATE statements. Each method opens
 * its own DataBaseHelper from the given context and closes it before returning, so no connection
 * is shared between calls. Exceptions are caught and logged, and a default value comes back
 * instead: null, false, 0, an empty string, an empty map or list, or -1.
 */
package com.fenterex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataBaseCommonFunction {

	public DataBaseCommonFunction() {
		super();
	}

	public Cursor getCursor(String sql, Context context) {

		Cursor cursor = null;

		DataBaseHelper myDbHelper = new DataBaseHelper(context);

		try {

			// The helper is closed in the finally block before the caller receives this cursor.
			cursor = myDbHelper.getCursor(sql);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (myDbHelper != null) {
				myDbHelper.close();
			}
		}
		return cursor;
	}

	public boolean getRecordAvail(String sql, Context context) {

		Cursor cursor = null;

		DataBaseHelper myDbHelper = new DataBaseHelper(context);

		boolean isAvailable = false;

		try {

			cursor = myDbHelper.getCursor(sql);

			// Existence is decided by whether the cursor has a first row, so any result row, even
			// one holding NULL, counts as found.
			if (cursor.moveToFirst()) {
				isAvailable = true;
			} else {
				isAvailable = false;
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			if (cursor != null) {
				cursor.close();
			}
			if (myDbHelper != null) {
				myDbHelper.close();
			}
		}
		return isAvailable;
	}

	public int getRecordCount(String sql, Context context) {

		Cursor cursor = null;

		DataBaseHelper myDbHelper = new DataBaseHelper(context);

		int count = 0;

		try {

			cursor = myDbHelper.getCursor(sql);

			// Zero rows leaves count at 0; otherwise getCount gives the full row total, not just
			// the first row.
			if (cursor.moveToFirst()) {

				count = cursor.getCount();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Info", "Excpetion in getString value :: " + e.getMessage());

		} finally {

			if (cursor != null) {
				cursor.close();
			}
			if (myDbHelper != null) {
				myDbHelper.close();
			}
		}
		return count;
	}

	public String getSingleValue(String sql, Context context) {

		Cursor cursor = null;

		DataBaseHelper myDbHelper = new DataBaseHelper(context);

		String value = "";

		try {

			cursor = myDbHelper.getCursor(sql);

			if (cursor.moveToFirst()) {

				// Only column 0 of the first row is read; an empty result or a failure yields the
				// empty string.
				value = cursor.getString(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Info", "Excpetion in getString value :: " + e.getMessage());

		} finally {

			if (cursor != null) {
				cursor.close();
			}
			if (myDbHelper != null) {
				myDbHelper.close();
			}
		}
		return value;
	}

	public boolean updateTblValues(String[] cols, String[] values,
			String tblName, Object obj) {

		boolean status = false;

		String sql = "UPDATE " + tblName + " SET ";

		// values must hold at least cols.length entries; each value is quoted and escaped, while
		// column and table names are inserted as given.
		for (int i = 0; i < cols.length; i++) {

			sql += cols[i];

			sql += " = ";

			sql += DatabaseUtils.sqlEscapeString(String.valueOf(values[i]));

			sql += ", ";
		}

		// Drops the trailing separator, e.g. cols {a,b} and values {x,y} give "UPDATE t SET a =
		// 'x', b = 'y'". An empty cols array leaves no comma, so lastIndexOf returns -1 and
		// substring throws.
		sql = sql.substring(0, sql.lastIndexOf(","));

		Log.i("info", "update sql :" + sql);

		DataBaseHelper dbHelper = new DataBaseHelper((Context) obj);

		// No WHERE clause is built, so the statement targets every row of tblName. The result
		// depends only on the helper's execSQL.
		status = dbHelper.execSQL(sql);

		if (dbHelper != null) {
			dbHelper.close();
		}

		return status;
	}

	public Map<String, String> getSingleRowValueMap(String sql, Context context) {

		Map<String, String> map = new HashMap<String, String>();
		DataBaseHelper dbHelper = null;
		Cursor cursor = null;
		try {
			dbHelper = new DataBaseHelper(context);

			cursor = dbHelper.getCursor(sql);

			if (cursor.moveToFirst()) {

				int noOfColumns = cursor.getColumnCount();

				for (int i = 0; i < noOfColumns; i++) {

					// Columns sharing a name overwrite each other, so the map can hold fewer
					// entries than noOfColumns.
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return map;
	}

	public ArrayList<String> getArrayList(Map<String, String> map) {

		ArrayList<String> list = new ArrayList<String>();

		try {

			// The list follows HashMap key order, not the column order of the query.
			Set<String> keys = map.keySet();

			Iterator<String> it = keys.iterator();

			while (it.hasNext()) {

				String val = it.next();

				val = map.get(val);

				list.add(val);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void fillSpinnerWithAdapterList(Context context,
			ArrayList<String> list, Spinner spinner_list) {
		try {
			// Each string becomes one spinner entry, using the platform's simple spinner item and
			// dropdown layouts.
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					context,
					android.R.layout.simple_spinner_item, list);
			dataAdapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinner_list.setAdapter(dataAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<Map<String, String>> getListOfMapValue(String sql, Object object) {

		Cursor cursor = null;
		DataBaseHelper dbHelper = null;
		int noOfColumns;
		Map<String, String> map;
		List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
		try {
			Log.i("Info", "Query :: " + sql);
			dbHelper = new DataBaseHelper((Context) object);
			cursor = dbHelper.getCursor(sql);
			// The column count is read once and reused for every row, since all rows share the
			// same columns.
			noOfColumns = cursor.getColumnCount();
			if (cursor.moveToFirst()) {
				// do/while is needed because moveToFirst has already positioned the first row;
				// each row becomes a new map so earlier list entries are not overwritten.
				do {
					map = new HashMap<String, String>();
					for (int i = 0; i < noOfColumns; i++) {
						map.put(cursor.getColumnName(i), cursor.getString(i));
					}
					listData.add(map);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Info",
					"Exception in login check at local db :: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return listData;
	}

	public long insertValues(String table, ContentValues values, Object object) {
		long val =-1;
		DataBaseHelper dbHelper = null;
		try {
			dbHelper = new DataBaseHelper((Context) object);
			// Returns whatever the helper's insert gives; -1 remains if the helper or the insert
			// throws.
			val = dbHelper.insert(table, values);
		} catch (Exception e) {
			Log.i("Info", "Excpetion in insertValues :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return val;
	}

	public boolean updateQuery(String sql, Context context) {
		boolean status = false ;
		DataBaseHelper dbHelper = null;
		try {
			dbHelper = new DataBaseHelper(context);
			Log.i("info","Sql :" +sql);
			// Runs the raw SQL unchanged; false remains if execSQL throws.
			status = dbHelper.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		
		return status;
	}
}
