/*
 * getLinesBean opens a DataBaseHelper, queries every order line of one POD joined with its header,
 * and turns each row into an x_ORDER_LINE_ARRAY SoapObject with the same companyDbId on all of
 * them. Each property takes its column's text as read, null included. Cursor and helper are closed
 * before returning, and any failure becomes a RuntimeException instead of a partial list.
 */
package com.fenterex.pod;

import android.content.Context;
import android.database.Cursor;

import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.CommonFunction;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Builds the x_ORDER_LINE_ARRAY SoapObjects that SyncPOD sends with a POD, one per order line of
 * that POD. The line photo, when one was taken, goes as base64 like the POD signature.
 */
public class GenerateLinesBean {

	private Context context;

	public GenerateLinesBean(Context context) {
		this.context = context;
	}

	public List<SoapObject> getLinesBean(String podId, String companyDbId) {
		List<SoapObject> lineBeans = new ArrayList<SoapObject>();
		// Start as null so the finally block closes only what was opened.
		DataBaseHelper dbManager = null;
		Cursor cursor = null;
		try {
			dbManager = new DataBaseHelper(context);
			// The LEFT JOIN keeps lines without a matching header row; for those, HEADER_DB_ID is
			// null and x_HEADER_ID is sent as null.
			String sql = "SELECT TOL.LINE_ID, TOL.LINE_DB_ID, TOH.HEADER_DB_ID, TOL.ACCEPTED_QUANTITY, TOL.REJECTED_QUANTITY,"
					+ " TOL.LINE_COMMENT_ID, TOL.LINE_IMAGE, TOL.STATUS, TOL.LAST_UPDATED_ON FROM TBL_ORDER_LINE TOL"
					+ " LEFT JOIN TBL_ORDER_HEADER TOH ON TOL.HEADER_ID = TOH.HEADER_ID WHERE TOL.POD_ID = ?";
			// podId is bound as a query argument, so its quotes cannot change the SQL.
			cursor = dbManager.getWritableDatabase().rawQuery(sql, new String[] { podId });
			// No lines for the POD yields an empty list.
			if (cursor.moveToFirst()) {
				do {
					// A new object per row, all with an empty namespace.
					SoapObject lineData = new SoapObject("", "x_ORDER_LINE_ARRAY");
					lineData.addProperty("x_ACCEPTED_QUANTITY", cursor.getString(cursor.getColumnIndex("ACCEPTED_QUANTITY")));
					lineData.addProperty("x_COMPANY_ID", companyDbId);
					lineData.addProperty("x_HEADER_ID", cursor.getString(cursor.getColumnIndex("HEADER_DB_ID")));
					lineData.addProperty("x_LAST_UPDATED_ON", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
					lineData.addProperty("x_LINE_COMMENT_ID", cursor.getString(cursor.getColumnIndex("LINE_COMMENT_ID")));
					lineData.addProperty("x_LINE_DB_ID", cursor.getString(cursor.getColumnIndex("LINE_DB_ID")));
					lineData.addProperty("x_LINE_LOCAL_ID", cursor.getString(cursor.getColumnIndex("LINE_ID")));
					lineData.addProperty("x_REJECTED_QUANTITY", cursor.getString(cursor.getColumnIndex("REJECTED_QUANTITY")));
					lineData.addProperty("x_STATUS", cursor.getString(cursor.getColumnIndex("STATUS")));
					// Same rule as x_SIGNATURE in SyncPOD: no name sends "", an unreadable file
					// leaves the property out.
					String imageName = cursor.getString(cursor.getColumnIndex("LINE_IMAGE"));
					if (imageName != null && !imageName.equalsIgnoreCase("")) {
						String encodedImage = new CommonFunction().readImageFile(imageName);
						if (encodedImage != null)
							lineData.addProperty("x_LINE_IMAGE", encodedImage);
					} else
						lineData.addProperty("x_LINE_IMAGE", "");
					lineBeans.add(lineData);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapped unchecked, so callers must catch it or let the sync fail; the finally block
			// still runs first.
			throw new RuntimeException(e);
		} finally {
			// The cursor is closed before the helper that owns its database.
			if (cursor != null)
				cursor.close();
			if (dbManager != null)
				dbManager.close();
		}
		return lineBeans;
	}
}
