/*
 * Builds lists of DispatchBean for one day given as Unix seconds: company dispatch cards,
 * dispatches assigned to the stored user, or a single dispatch by id. Each query method builds its
 * SQL and hands it to fillList, which maps every row, optionally counts stops, and then runs
 * getDispatchStatus to adjust status names by comparing the chosen day with today. The day reaches
 * getDispatchStatus only through the sec field, so a query method must set sec before fillList
 * runs; calling fillList directly uses whatever the last call left. The query methods print errors
 * and return null, while fillList returns whatever it had built.
 */
package com.fenterex.dao;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.beans.DispatchBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DispatchDetailDao
{

	DataBaseHelper dbManager;
	/**
	 * Set by getDispatchDetail, getDispatchDetailForDriver and getParticularDispatch (to now) and
	 * read by getDispatchStatus, which every fillList call runs.
	 */
	Long sec;

	/**
	 * Matches rows of the stored company that are either daily and created on or before the given
	 * day, or start on that day and were created on or before it. It passes 0 as seconds, so
	 * fillList skips the stop count for these rows.
	 */
	public List<DispatchBean> getDispatchDetail(Object object, long seconds)
	{
		sec = seconds;
		List<DispatchBean> dispatch_list = null;
		try
		{
			ApplicationClass applicationObj = (ApplicationClass) ((Activity) object).getApplication();
			AppPreferences mPrefs = AppPreferences.getAppPreferences((Context) object);
			// This helper is only closed in finally; fillList opens and closes its own helper for
			// the actual queries.
			dbManager = new DataBaseHelper((Context) object);
			String companyID = mPrefs.getStringValue("company_id", "");

			String sql = "SELECT * FROM VW_DISPATCH_CARD WHERE (COMPANY_ID = "
					+ DatabaseUtils.sqlEscapeString(companyID)
					+ " AND DAILY_BASIS = 'YES' AND DATE(CREATED_ON,'unixepoch','localtime') <=DATE("
					+ seconds
					+ ",'unixepoch','localtime')) OR (DATE(DISPATCH_START_TIME,'unixepoch','localtime') =  DATE('"
					+ seconds
					+ "','unixepoch','localtime') AND COMPANY_ID = "
					+ DatabaseUtils.sqlEscapeString(companyID)
					+ " AND DATE(CREATED_ON,'unixepoch','localtime') <=DATE("
					+ seconds + ",'unixepoch','localtime'))";
			Log.i("info", "sql at dispatch list get" + sql);

			dispatch_list = fillList(sql, applicationObj, object, 0);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{

			if (dbManager != null)
				dbManager.close();
		}
		return dispatch_list;
	}

	/**
	 * Same day-based flow as getDispatchDetail, but for dispatches where the stored user fills any
	 * of the three driver slots. It passes the real seconds on, so fillList also counts stops for
	 * each row when seconds is above zero.
	 */
	public List<DispatchBean> getDispatchDetailForDriver(Object object, long seconds)
	{
		sec = seconds;
		List<DispatchBean> dispatch_list = null;

		try
		{
			ApplicationClass applicationObj = (ApplicationClass) ((Activity) object).getApplication();
			AppPreferences mPrefs = AppPreferences.getAppPreferences((Context) object);
			int days = (int) TimeUnit.SECONDS.toDays(seconds);

			Date date = new Date(seconds * 1000L); // *1000 is to convert seconds to milliseconds
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH); // full day-of-week name, used as a column name
			// The name is in English and follows the default time zone; 0 seconds formats as Thursday in
			// UTC.
			String days1 = sdf.format(date);
			dbManager = new DataBaseHelper((Context) object);
			String userId = DatabaseUtils.sqlEscapeString(mPrefs.getStringValue("user_id", ""));
			// The escaped user id is reused in all three driver comparisons. The weekday name is
			// appended unquoted, so SQLite reads it as a column of the view, and a dispatch is
			// dropped when that day's column holds 'I'. END_DATE must be empty or fall on or after
			// the chosen day.
			String sql = "SELECT * FROM VW_DISPATCH_DAILY_ACTUAL_NEW " + " WHERE (FIRST_DRIVER_ID="
					+ userId
					+ " OR  SECOND_DRIVER_ID ="
					+ userId
					+ " OR  THIRD_DRIVER_ID  ="
					+ userId
					+ ") AND COMPANY_ID ="
					+ DatabaseUtils.sqlEscapeString(mPrefs.getStringValue("company_id", ""))
					+ "  AND (DATE(DISPATCH_START_TIME,'unixepoch','localtime') = DATE("
					+ seconds
					+ ",'unixepoch','localtime')  OR (DAILY_BASIS = 'YES'  AND DATE(DISPATCH_START_TIME,'unixepoch','localtime') <=DATE("
					+ seconds
					+ ",'unixepoch','localtime')  ))"
					+ "AND (END_DATE = ''"
					+ " OR ( DATE(END_DATE,'unixepoch','localtime') >=DATE(" + seconds + ",'unixepoch','localtime') ))"
					+ "AND " + days1 + "!='I'";
			Log.i("info", "sql at VW_DISPATCH_DAILY_ACTUAL_NEW " + sql);
			dispatch_list = fillList(sql, applicationObj, object, seconds);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{

			if (dbManager != null)
				dbManager.close();
		}
		return dispatch_list;
	}

	/**
	 * Selects one dispatch by id with no date filter and with stop counting off. The status pass
	 * then uses the day from getDefaultSecond. It opens no helper of its own, so it needs no
	 * finally block.
	 */
	public List<DispatchBean> getParticularDispatch(String dispatch_id, Object object)
	{
		sec = DateTimeConverterFunction.getDefaultSecond();
		List<DispatchBean> dispatch_list = null;
		try
		{
			ApplicationClass applicationObj = (ApplicationClass) ((Activity) object).getApplication();
			// String.valueOf turns a null id into the text "null", which is then escaped and
			// matched like any other id.
			String sql = "select * from VW_DISPATCH_DAILY_ACTUAL_NEW where DISPATCH_ID = " + DatabaseUtils.sqlEscapeString(String.valueOf(dispatch_id));
			Log.i("info", "particular dispatch detail sql :" + sql);
			dispatch_list = fillList(sql, applicationObj, object, 0);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dispatch_list;
	}

	/**
	 * Expects object to be a Context and sec to be set already. It owns its own helper and cursors
	 * and closes them all in finally. If any step throws, the list built so far is returned
	 * without the status pass.
	 */
	public List<DispatchBean> fillList(String sql, ApplicationClass applicationObj, Object object, long seconds)
	{

		DispatchBean dispatchBeanObj;
		DataBaseHelper dbManager = new DataBaseHelper((Context) object);
		List<DispatchBean> dispatchDetailObjectList = new ArrayList<DispatchBean>();
		Cursor cursorDispatchDetail = null, cursorStopCount = null;

		try
		{
			cursorDispatchDetail = dbManager.getCursor(sql);
			// If getCursor returns null, the call here throws, the catch absorbs it, and an empty
			// list comes back.
			if (cursorDispatchDetail.moveToFirst())
			{
				do
				{
					String checker = "";
					dispatchBeanObj = new DispatchBean();
					String dispatch_id = cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("DISPATCH_ID"));
					if (seconds > 0)
					{
						// Counts distinct stops of this dispatch that start on or before the
						// chosen day and have no end date or end on or after it. A stop only
						// counts when its ADDRESS_ID also appears in VW_ADDRESSES.
						checker = "SELECT  count(DISTINCT(TDS.DISPATCH_STOP_ID)) as STOP_COUNT FROM VW_ADDRESSES A,TBL_DISPATCH_STOPS TDS " +
								" WHERE DATE(TDS.STOP_START_TIME,'unixepoch','localtime') <=DATE(" + seconds + ",'unixepoch','localtime')" +
								"AND (TDS.END_DATE isNULL OR TDS.END_DATE = '' OR ( DATE(TDS.END_DATE,'unixepoch','localtime') >=DATE(" + seconds + ",'unixepoch','localtime') ))" +
								"AND TDS.ADDRESS_ID=A.ADDRESS_ID " +
								"  AND TDS.DISPATCH_ID= " + DatabaseUtils.sqlEscapeString(String.valueOf(dispatch_id));
						// The previous row's count cursor is closed before the next one opens, so
						// at most one is open; the last one is closed in finally.
						if (cursorStopCount != null)
							cursorStopCount.close();
						cursorStopCount = dbManager.getCursor(checker);
						if (cursorStopCount.moveToFirst())
						{
							// The count is stored as text, e.g. 3 becomes "3"; when seconds is 0
							// the stop count is never set.
							dispatchBeanObj.setStopCount(cursorStopCount.getInt(cursorStopCount.getColumnIndex("STOP_COUNT")) + "");
						}
					}
					dispatchBeanObj.setDispatchId(dispatch_id);
					dispatchBeanObj.setDispatchActualId(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("DISPATCH_ACTUAL_ID")));
					// A null status becomes "" and an empty one becomes "ENTER"; any other value,
					// such as "STARTED", is kept as read. The column is read up to three times for
					// this.
					dispatchBeanObj.setDispatchActualStatusName((cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("DISPATCH_STATUS_NAME")) == null ? ""
							: cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("DISPATCH_STATUS_NAME"))).equalsIgnoreCase("") ? "ENTER" : cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("DISPATCH_STATUS_NAME")));
					dispatchBeanObj.setCustomerName(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("DISPATCH_CUSTOMER")));
					dispatchBeanObj.setDescription(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("DISPATCH_DESC")));
					dispatchBeanObj.setDispatchCost(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("DISPATCH_COST")));
					dispatchBeanObj.setDispatchName(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("DISPATCH_NAME")));
					dispatchBeanObj.setDispatchNo(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("DISPATCH_NUMBER")));
					dispatchBeanObj.setDropOffDate(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("DISPATCH_UNLOADING_TIME")));
					dispatchBeanObj.setEndTime(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("DISPATCH_END_TIME")));
					dispatchBeanObj.setPickUpDate(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("DISPATCH_LOADING_TIME")));
					dispatchBeanObj.setStartTime(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("DISPATCH_START_TIME")));
					dispatchBeanObj.setDropOffPlace(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("END_ADDRESS")));
					dispatchBeanObj.setDropOffPlaceId(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("END_ADDRESS_ID")));
					dispatchBeanObj.setFirstDriver(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("FIRST_DRIVER_NAME")));
					dispatchBeanObj.setFirstDriverId(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("FIRST_DRIVER_ID")));
					dispatchBeanObj.setJobPoNo(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("DISPATCH_JOB_PO")));
					dispatchBeanObj.setPickUpPlace(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("START_ADDRESS")));
					dispatchBeanObj.setPickUpPlaceId(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("START_ADDRESS_ID")));
					dispatchBeanObj.setSecondDriver(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("SECOND_DRIVER_NAME")));
					dispatchBeanObj.setSecondDriverId(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("SECOND_DRIVER_ID")));
					dispatchBeanObj.setStatus(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("STATUS")));
					dispatchBeanObj.setThirdDriver(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("THIRD_DRIVER_NAME")));
					dispatchBeanObj.setThirdDriverId(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("THIRD_DRIVER_ID")));
					dispatchBeanObj.setVehicleNo(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("VEHICLE_NUMBER")));
					dispatchBeanObj.setVehicleNoId(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("VEHICLE_ID")));
					dispatchBeanObj.setStartAddressLat(cursorDispatchDetail.getString(cursorDispatchDetail
							.getColumnIndex("START_LATITUDE")));
					dispatchBeanObj.setStartAddressLng(cursorDispatchDetail.getString(cursorDispatchDetail
							.getColumnIndex("START_LONGITUDE")));
					dispatchBeanObj.setEndAddressLat(cursorDispatchDetail.getString(cursorDispatchDetail
							.getColumnIndex("END_LATITUDE")));
					dispatchBeanObj.setEndAddressLng(cursorDispatchDetail.getString(cursorDispatchDetail
							.getColumnIndex("END_LONGITUDE")));
					dispatchBeanObj.setDailyBasis(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("DAILY_BASIS")));
					dispatchBeanObj.setDbId(cursorDispatchDetail.getString(cursorDispatchDetail
							.getColumnIndex("DISPATCH_DB_ID")));
					dispatchBeanObj.setActEndTime(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("ACTUAL_END_TIME")));
					dispatchBeanObj.setActStartTime(cursorDispatchDetail.getString(cursorDispatchDetail.getColumnIndex("ACTUAL_START_TIME")));
					dispatchDetailObjectList.add(dispatchBeanObj);
				}
				while (cursorDispatchDetail.moveToNext());
			}
			// Reached only after every row mapped without an exception, so the status adjustment
			// never runs on a partial list.
			dispatchDetailObjectList = getDispatchStatus(dispatchDetailObjectList, object);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{

			if (cursorDispatchDetail != null)
				cursorDispatchDetail.close();
			if (cursorStopCount != null)
				cursorStopCount.close();
			if (dbManager != null)
				dbManager.close();
		}
		return dispatchDetailObjectList;
	}

	/**
	 * Compares the day of sec with today. For a future day, every bean is reset to "ENTER". For a
	 * past day, each bean is looked up by DISPATCH_NUMBER in VW_DISPATCH_DAILY_ACTUAL for that
	 * day. For today, the list is left as fillList mapped it.
	 */
	private List<DispatchBean> getDispatchStatus(List<DispatchBean> dispatchDetailObjectList, Object object)
	{
		DataBaseHelper dbHelper = null;
		AppPreferences.getAppPreferences((Context) object);

		// If either string fails to parse, its Date stays null and the comparison below throws;
		// the exception reaches fillList's catch, which returns the list unadjusted.
		String selDate = DateTimeConverterFunction.getDateStringFromSecond(sec);
		String sysDate = DateTimeConverterFunction.todayDate("MM/dd/yyyy");

		// This pattern must match the format of both date strings. Both parse to midnight, so the
		// comparison works at day level: the same day is neither before nor after and falls
		// through to the final return.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		Date selDate2 = null;
		try
		{
			selDate2 = sdf.parse(selDate);
		}
		catch (ParseException e1)
		{
			e1.printStackTrace();
		}
		Date sysDate2 = null;
		try
		{
			sysDate2 = sdf.parse(sysDate);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		Log.i("info", "selDate" + selDate2);
		Log.i("info", "sysDate" + sysDate2);

		//FUTURE DATE CASE
		if (selDate2.after(sysDate2))
		{
			for (int i = 0; i < dispatchDetailObjectList.size(); i++)
				dispatchDetailObjectList.get(i).setDispatchActualStatusName("ENTER");
			return dispatchDetailObjectList;
		} 
		else
		//PAST DATE CASE
		if (selDate2.before(sysDate2))
		{
			for (int i = 0; i < dispatchDetailObjectList.size(); i++)
			{
				String checker = "SELECT STATUS_NAME, DISPATCH_ID," +
						"DISPATCH_NAME , DISPATCH_NUMBER, date(DISPATCH_START_TIME,'unixepoch','localtime')," +
						"DISPATCH_SCHEDULE_ID,ACTUAL_START_TIME,ACTUAL_END_TIME FROM VW_DISPATCH_DAILY_ACTUAL where date(DISPATCH_START_TIME,'unixepoch','localtime') = date(" + sec + ",'unixepoch','localtime')" +
						" AND DISPATCH_NUMBER=" + DatabaseUtils.sqlEscapeString(String.valueOf(dispatchDetailObjectList.get(i).getDispatchNo()));
				Log.i("info", checker);
				// A new helper is opened for each bean and closed in that iteration's finally, so
				// one failing lookup only skips that bean.
				dbHelper = new DataBaseHelper((Context) object);
				Cursor cursor = null;
				try
				{
					cursor = dbHelper.getCursor(checker);
					if (cursor.moveToFirst())
					{
						// When several rows match, each overwrites the previous one, so the values
						// of the last row remain.
						do
						{
							dispatchDetailObjectList.get(i).setDispatchActualStatusName(cursor.getString(cursor.getColumnIndex("STATUS_NAME")));
							dispatchDetailObjectList.get(i).setDispatchActualId(cursor.getString(cursor.getColumnIndex("DISPATCH_SCHEDULE_ID")));
							dispatchDetailObjectList.get(i).setActStartTime(cursor.getString(cursor.getColumnIndex("ACTUAL_START_TIME")));
							dispatchDetailObjectList.get(i).setActEndTime(cursor.getString(cursor.getColumnIndex("ACTUAL_END_TIME")));
						}
						while (cursor.moveToNext());
					} else
					{
						// No record for that day means the dispatch was not acted on. The status
						// becomes "ENTER" and the actual times are cleared, overriding what
						// fillList read from the main view.
						dispatchDetailObjectList.get(i).setDispatchActualStatusName("ENTER");
						dispatchDetailObjectList.get(i).setActStartTime("");
						dispatchDetailObjectList.get(i).setActEndTime("");
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (cursor != null)
						cursor.close();
					dbHelper.close();
				}
			}
		}
		// The today case and the past case end here, returning the same list object that was
		// passed in, modified in place.
		return dispatchDetailObjectList;
	}

}
