/*
 * Loads the VW_TAGS rows for the company id stored under the "company_id" preference, ordered by
 * TAG_NUMBER, into a list of TagDetailBean objects. getTagDetail opens a DataBaseHelper, reads
 * each mapped column as a string into a new bean per row, closes the cursor after the loop, and
 * closes the helper in finally. Exceptions are printed, and the method returns whatever list the
 * field holds at that point.
 */
package com.fenterex.dao;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.fenterex.beans.TagDetailBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class TagDetailDao {

	DataBaseHelper dbManager;
	List<TagDetailBean> tagDetailObjectList;

	public List<TagDetailBean> getTagDetail(Object objectContext) {
		Cursor cursorForTagDetail = null;
		try {

			ApplicationClass ApplicationObj = (ApplicationClass) ((Activity) objectContext).getApplication();

			final AppPreferences mPrefs = AppPreferences.getAppPreferences((Context) objectContext);

			dbManager = new DataBaseHelper((Context) objectContext);
			tagDetailObjectList = new ArrayList<TagDetailBean>();
			// Only the listed columns are selected, so each getColumnIndex below must name one of
			// them. With a stored id "7", the clause reads "WHERE COMPANY_ID=7 ORDER BY
			// TAG_NUMBER".
			String sql = "SELECT STATUS, TAG_NUMBER, ENGAGED_TAG_ID, HOLDER_ID, HOLDER_IDENTIFIER, TAG_DESCRIPTION, TAG_ID, TAG_TYPE_ID, TAG_TYPE_VAL, COMPANY_ID, CREATED_ON FROM VW_TAGS"
					+ " WHERE COMPANY_ID=" + mPrefs.getStringValue("company_id", "") + " ORDER BY TAG_NUMBER";

			cursorForTagDetail = dbManager.getCursor(sql);

			if (cursorForTagDetail != null) {
				// The loop body runs only when moveToFirst finds a row; an empty result leaves the
				// list empty.
				if (cursorForTagDetail.moveToFirst()) {
					do {
						TagDetailBean tagDetailBean = new TagDetailBean();

						// Every tag column, ids included, is read with getString, so the bean
						// holds them all as text.
						tagDetailBean.setTagCompanyId(cursorForTagDetail.getString(cursorForTagDetail
								.getColumnIndex("COMPANY_ID")));

						tagDetailBean
								.setTagDescription(cursorForTagDetail.getString(cursorForTagDetail
										.getColumnIndex("TAG_DESCRIPTION")));

						tagDetailBean.setTagId(cursorForTagDetail.getString(cursorForTagDetail
								.getColumnIndex("TAG_ID")));
						tagDetailBean.setTagNo(cursorForTagDetail.getString(cursorForTagDetail
								.getColumnIndex("TAG_NUMBER")));
						tagDetailBean.setTagStatus(cursorForTagDetail.getString(cursorForTagDetail
								.getColumnIndex("STATUS")));
						tagDetailBean.setTagTypeId(cursorForTagDetail.getString(cursorForTagDetail
								.getColumnIndex("TAG_TYPE_ID")));
						tagDetailBean.setTagTypeVal(cursorForTagDetail.getString(cursorForTagDetail
								.getColumnIndex("TAG_TYPE_VAL")));

						// ===========Engaged Tag================

						tagDetailBean.setEngagedTagId(cursorForTagDetail.getString(cursorForTagDetail
								.getColumnIndex("ENGAGED_TAG_ID")));

						tagDetailBean.setHolderId(cursorForTagDetail.getString(cursorForTagDetail
								.getColumnIndex("HOLDER_ID")));
						tagDetailBean.setHolderIdentifier(cursorForTagDetail.getString(cursorForTagDetail
								.getColumnIndex("HOLDER_IDENTIFIER")));

						tagDetailObjectList.add(tagDetailBean);

					} while (cursorForTagDetail.moveToNext());
				}
				// The cursor is closed once all rows have been read, before the helper is
				// released.
				cursorForTagDetail.close();
			}

			if (dbManager != null) // Close all open connection
				dbManager.close();
		}// try end
		catch (Exception e) {
			e.printStackTrace();
		}// Exception end
		finally {
			// finally releases the helper on every path, even after an exception.
			if (dbManager != null) // Close all open connection
				dbManager.close();

		}// finally end

		// If the Activity cast fails before the list is reset, this returns null on a new instance
		// or the previous call's list otherwise.
		return tagDetailObjectList;
	}// getTagDetail end
}
