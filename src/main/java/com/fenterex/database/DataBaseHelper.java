package com.fenterex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <pre>
 * Opens the app's local database; on first use it is created from assets/schema.sql.
 * </pre>
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "fenterex.db";
	private static final String SCHEMA = "schema.sql";

	private Context mContext;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			InputStream in = mContext.getAssets().open(SCHEMA);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			// Statements end with ';' at the end of a line.
			for (String sql : out.toString("UTF-8").split(";\\s*(\\n|$)")) {
				if (sql.replaceAll("(?m)^\\s*--.*$", "").trim().length() > 0) {
					db.execSQL(sql);
				}
			}
		} catch (java.io.IOException e) {
			throw new RuntimeException("Cannot read " + SCHEMA, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * <pre>
	 * Runs a query. The cursor's window is filled before it is returned, so it
	 * can still be read after this helper is closed.
	 * </pre>
	 */
	public Cursor getCursor(String sql) {
		Cursor cursor = getWritableDatabase().rawQuery(sql, null);
		cursor.getCount();
		return cursor;
	}

	/**
	 * <pre>
	 * Runs one statement; false if it fails.
	 * </pre>
	 */
	public boolean execSQL(String sql) {
		try {
			getWritableDatabase().execSQL(sql);
			return true;
		} catch (SQLException e) {
			Log.i("Info", "Exception in execSQL :: " + e.getMessage());
			return false;
		}
	}

	/** @return the new row id, or -1 on error. */
	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	/** Updates every row of the table; returns the row count. */
	public long update(String table, ContentValues values) {
		return getWritableDatabase().update(table, values, null, null);
	}

	/**
	 * <pre>
	 * Copies the database file to external storage (for inspection).
	 * </pre>
	 */
	public void pullDataBaseFromTablet() {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(mContext.getDatabasePath(DB_NAME));
			out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), DB_NAME));
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			Log.i("Info", "Exception in pullDataBaseFromTablet :: " + e.getMessage());
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (java.io.IOException e) {
				// already closed or unrecoverable; nothing more to do
			}
		}
	}
}
