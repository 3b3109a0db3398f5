/*
 * Reads the device rows mapped to the user id stored in preferences by joining tbl_devices with
 * TBL_DEVICE_MAPPINGS, and turns each row into a DeviceBean. The single method opens a fresh
 * DataBaseHelper on each call and keeps it in a field. It closes the cursor and helper once on the
 * normal path and again in the finally block, so the exception path also releases them.
 */
package com.fenterex.dao;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.fenterex.beans.DeviceBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailDao
{
	/**
	 * Each call replaces this with a new helper, so it only refers to the helper of the most
	 * recent call.
	 */
	DataBaseHelper dbManager;
	/**
	 * Kept as a field; if a call fails it is set to null, and null is returned.
	 */
	List<DeviceBean> deviceDetailObjectList;

	/**
	 * The argument must be an Activity, because its application is read. Any other object raises a
	 * ClassCastException, which the catch turns into a null result. No matching rows gives an empty list.
	 */
	public List<DeviceBean> getDriverDetail(Object context)
	{
		Cursor cursorForDeviceDetail = null;
		try
		{
			ApplicationClass application		= (ApplicationClass) ((Activity) context).getApplication();
			AppPreferences mPrefs				= AppPreferences.getAppPreferences((Context) context);
			// A new helper per call, so no connection outlives the call; the finally block closes
			// it whether or not the query succeeds.
			dbManager = new DataBaseHelper((Context) context);

			deviceDetailObjectList = new ArrayList<DeviceBean>();

			// The stored user id passes through sqlEscapeString, which wraps it in single quotes
			// and doubles any quote inside it, so the id is compared as a string literal and
			// cannot end the SQL text early.
			String sql = "SELECT D.DEVICE_ID, D.DEVICE_LOCALIZED_MODEL, D.DEVICE_SYSTEM_VERSION, D.DEVICE_SYSTEM_NAME, D.DEVICE_MODEL, D.DEVICE_MODEL_NAME, D.DEVICE_DESC, D.DEVICE_UDID, D.DEVICE_CARRIER_NAME, D.DEVICE_COUNTRY_CODE, D.MOBILE_COUNTRY_CODE, D.MOBILE_NETWORK_CODE, M.USER_ID, D.PHONE_NUMBER, D.SIM_NUMBER, D.STATUS FROM tbl_devices D, TBL_DEVICE_MAPPINGS M where D.DEVICE_ID = M.DEVICE_ID AND USER_ID = "
					+ DatabaseUtils.sqlEscapeString(mPrefs.getStringValue("user_id", ""));

			cursorForDeviceDetail = dbManager.getCursor(sql);
			// When getCursor yields no cursor, the loop is skipped and the empty list created
			// above is returned.
			if (cursorForDeviceDetail != null)
			{
				// moveToFirst is false for an empty result, so the list then stays empty rather
				// than null.
				if (cursorForDeviceDetail.moveToFirst())
				{
					do
					{
						DeviceBean b_item = new DeviceBean();

						// Each value is looked up by column name, so the order of the SELECT list
						// does not matter, but every name read here must appear in that list.
						b_item.setDeviceCarrierName(cursorForDeviceDetail.getString(cursorForDeviceDetail.getColumnIndex("DEVICE_CARRIER_NAME")));
						b_item.setDeviceCountryCode(cursorForDeviceDetail.getString(cursorForDeviceDetail.getColumnIndex("DEVICE_COUNTRY_CODE")));
						b_item.setDeviceDesc(cursorForDeviceDetail.getString(cursorForDeviceDetail.getColumnIndex("DEVICE_DESC")));
						b_item.setDeviceId(cursorForDeviceDetail.getString(cursorForDeviceDetail.getColumnIndex("DEVICE_ID")));
						b_item.setDeviceLocalizedModel(cursorForDeviceDetail.getString(cursorForDeviceDetail.getColumnIndex("DEVICE_LOCALIZED_MODEL")));
						b_item.setDeviceMobileCountryCode(cursorForDeviceDetail.getString(cursorForDeviceDetail.getColumnIndex("MOBILE_COUNTRY_CODE")));
						b_item.setDeviceMobileNetworkCode(cursorForDeviceDetail.getString(cursorForDeviceDetail.getColumnIndex("MOBILE_NETWORK_CODE")));
						b_item.setDeviceModel(cursorForDeviceDetail.getString(cursorForDeviceDetail.getColumnIndex("DEVICE_MODEL")));
						b_item.setDeviceModelName(cursorForDeviceDetail.getString(cursorForDeviceDetail.getColumnIndex("DEVICE_MODEL_NAME")));
						b_item.setDevicePhoneNumber(cursorForDeviceDetail.getString(cursorForDeviceDetail.getColumnIndex("PHONE_NUMBER")));
						b_item.setDeviceSimNumber(cursorForDeviceDetail.getString(cursorForDeviceDetail.getColumnIndex("SIM_NUMBER")));
						b_item.setDeviceStatus(cursorForDeviceDetail.getString(cursorForDeviceDetail.getColumnIndex("STATUS")));
						b_item.setDeviceSystemName(cursorForDeviceDetail.getString(cursorForDeviceDetail.getColumnIndex("DEVICE_SYSTEM_NAME")));
						b_item.setDeviceSystemVersion(cursorForDeviceDetail.getString(cursorForDeviceDetail.getColumnIndex("DEVICE_SYSTEM_VERSION")));
						b_item.setDeviceUdid(cursorForDeviceDetail.getString(cursorForDeviceDetail.getColumnIndex("DEVICE_UDID")));
						b_item.setUserid(cursorForDeviceDetail.getString(cursorForDeviceDetail.getColumnIndex("USER_ID")));
						// One bean per joined row, in cursor order; a device mapped to the user
						// more than once yields one bean per mapping.
						deviceDetailObjectList.add(b_item);
					}
					while (cursorForDeviceDetail.moveToNext());
				}
				cursorForDeviceDetail.close();
			}
			if (dbManager != null)
				dbManager.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			deviceDetailObjectList = null;
		}
		finally
		{
			// Runs on both the normal and the exception path, so the cursor and helper are
			// released even when a row read throws.
			if (cursorForDeviceDetail != null)
				cursorForDeviceDetail.close();
			if (dbManager != null)
				dbManager.close();
		}
		return deviceDetailObjectList;
	}


}
