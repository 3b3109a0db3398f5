/*
 * Records student check-ins and check-outs in TBL_STUDENT_DAILY_ACTUAL and lists the students of a
 * dispatch. studentCheckIn inserts a row built from stored dispatch, stop, vehicle log, company
 * and user values and returns its id. studentCheckOut later stamps that row by its actual id.
 * getStudentDetailMapList joins each active student of a dispatch with today's daily row and both
 * stop rows, so the list shows check-in and check-out state. Each call opens and closes its own
 * database access through the Context it was given.
 */
package com.fenterex.student;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CommonStudentFunction 
{
	private AppPreferences mPrefs;
	/**
	 * Must be a Context; it is cast for preferences and passed to both database helpers.
	 */
	private Object object;
	
	public CommonStudentFunction(Object obj)
	{
		this.object = obj;
		mPrefs = AppPreferences.getAppPreferences((Context)object);
	}
	
	/**
	 * The schedule id comes from the stored "dispatch_Actual_id" value. The check-out stop starts
	 * empty, and CHECK_OUT_VEHICLE_LOG_ID and STUDENT_CHECK_OUT_TIME are not set. That leaves the
	 * row open for studentCheckOut's empty-check-out-time test. Each timestamp is its own
	 * getDefaultSecond call.
	 */
	public int studentCheckIn(StudentCheckInOutBean stdBean)
	
	{
		int actualId = 0;
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("STUDENT_ID",stdBean.getX_STUDENT_DB_ID());
		contentValues.put("STUDENT_DISPATCH_ID",mPrefs.getStringValue("dispatch_id", ""));
		contentValues.put("STUDENT_DISPATCH_SCHEDULE_ID",mPrefs.getStringValue("dispatch_Actual_id", ""));
		contentValues.put("STUDENT_DISPATCH_STOP_ID",mPrefs.getStringValue("stop_id", ""));
		contentValues.put("STUDENT_CHECK_IN_TIME",DateTimeConverterFunction.getDefaultSecond());
		contentValues.put("CHECK_IN_VEHICLE_LOG_ID",mPrefs.getStringValue("vehicle_log_id", ""));
		contentValues.put("COMPANY_ID",mPrefs.getStringValue("company_id", ""));
		contentValues.put("STATUS","A");
		contentValues.put("START_DATE",DateTimeConverterFunction.getDefaultSecond());
		contentValues.put("END_DATE",DateTimeConverterFunction.getDefaultSecond());
		contentValues.put("CREATED_BY", mPrefs.getStringValue("user_id", ""));
		contentValues.put("CREATED_ON",DateTimeConverterFunction.getDefaultSecond());
		contentValues.put("UPDATED_BY", mPrefs.getStringValue("user_id", ""));
		contentValues.put("LAST_UPDATED_ON",DateTimeConverterFunction.getDefaultSecond());
		contentValues.put("UPDATION_FLAG","N");
		contentValues.put("DB_ID","");
		contentValues.put("SYNC_FLAG","Y");
		contentValues.put("CHECK_OUT_DISPATCH_STOP_ID","");
		
		// The long returned by insertValues is narrowed to int.
		actualId = (int)new DataBaseCommonFunction().insertValues("TBL_STUDENT_DAILY_ACTUAL", contentValues, object);
		
		return actualId;
	}

	
	/**
	 * The IFNULL test matches only rows with no check-out time yet, so a second check-out of the
	 * same row changes nothing. UPDATED_BY, LAST_UPDATED_ON and studentActualId are spliced in
	 * without quotes, so user_id and studentActualId must be non-empty numbers for the statement
	 * to parse. The result is whatever DataBaseHelper.execSQL reports.
	 */
	public boolean studentCheckOut(String studentActualId)
	{
		boolean flag = false; 
		
		String checkOutStopId = mPrefs.getStringValue("stop_id", "");
		
		String qry = "UPDATE TBL_STUDENT_DAILY_ACTUAL SET CHECK_OUT_VEHICLE_LOG_ID = '" +mPrefs.getStringValue("vehicle_log_id", "")+"'"+ ", CHECK_OUT_DISPATCH_STOP_ID='"+checkOutStopId+"',"+" STUDENT_CHECK_OUT_TIME = '"+DateTimeConverterFunction.getDefaultSecond()+"',"+"UPDATION_FLAG = 'N', SYNC_FLAG='Y', UPDATED_BY="+mPrefs.getStringValue("user_id", "")+", LAST_UPDATED_ON ="+DateTimeConverterFunction.getDefaultSecond()+" WHERE STUDENT_ACTUAL_ID = "+studentActualId+" AND IFNULL(STUDENT_CHECK_OUT_TIME,'')=''"; 
		
		Log.i("info", "update while check out :" + qry);
		
		DataBaseHelper dbManager = new DataBaseHelper((Context) object);
		flag = dbManager.execSQL(qry);
		if (dbManager != null) {
			dbManager.close();
		}
		return flag;
	}
	
	/**
	 * Returns an array of two. Slot 0 holds a List of beans in query order; slot 1 holds a
	 * LinkedHashMap keyed by STUDENT_DB_ID. An empty result gives an empty list and map, while an
	 * exception before they are stored leaves both slots null. If two rows share a STUDENT_DB_ID,
	 * the list keeps both and the map keeps the later bean at the first key's position.
	 * actualDispatchId is spliced in unquoted and must be a number.
	 */
	public Object[] getStudentDetailMapList(String actualDispatchId)
	{
		Cursor cursor = null;
		DataBaseHelper dbManager = null;
		StringBuilder sqlQuery = null;
		Object[] innerStudentList = new Object[2];
		LinkedHashMap<String, StudentCheckInOutBean> studentBeanLinkedHashMap = new LinkedHashMap<String, StudentCheckInOutBean>();
		List<StudentCheckInOutBean> studentBeanList = new ArrayList<StudentCheckInOutBean>();

		try 
		{
			dbManager = new DataBaseHelper((Context) object);
			sqlQuery = new StringBuilder();
			
			// An empty stop id compares each stop column with itself, so no stop filter applies
			sqlQuery.append("SELECT SI.STUDENT_INFO_ID, SDS.DB_ID as STUDENT_ACTUAL_DB_ID, STUDENT_DB_ID, STUDENT_FIRST_NAME, STUDENT_MIDDLE_NAME, STUDENT_LAST_NAME, STUDENT_CONTACT_NUMBER, FATHER_FIRST_NAME, FATHER_MIDDLE_NAME, FATHER_LAST_NAME,  FATHER_CONTACT_NUMBER, STUDENT_PICK_UP_DISPATCH_ID, STUDENT_DROP_OFF_DISPATCH_ID, STUDENT_PICK_UP_DISPATCH_STOP_ID, STUDENT_DROP_OFF_DISPATCH_STOP_ID, DS1.DB_ID as  STUDENT_PICK_UP_DISPATCH_STOP_DB_ID, DS2.DB_ID as STUDENT_DROP_OFF_DISPATCH_STOP_DB_ID, STUDENT_DISPATCH_ID, STUDENT_DISPATCH_SCHEDULE_ID, STUDENT_ACTUAL_ID, STUDENT_CHECK_IN_TIME, STUDENT_CHECK_OUT_TIME, CHECK_IN_VEHICLE_LOG_ID, CHECK_OUT_VEHICLE_LOG_ID, SI. STATUS as STATUS FROM TBL_STUDENT_INFO SI  LEFT OUTER JOIN TBL_STUDENT_DAILY_ACTUAL SDS  ON" +
					" STUDENT_DB_ID =" +
					"STUDENT_ID AND STUDENT_DISPATCH_ID =").append(actualDispatchId).append(" AND").
					
					append(" date(SDS.START_DATE, 'unixepoch', 'localtime') = date('now', 'localtime') LEFT JOIN").
					
					append(" TBL_DISPATCH_STOPS DS1 ON").
					append(" SI.STUDENT_PICK_UP_DISPATCH_STOP_ID=DS1.DISPATCH_STOP_ID LEFT JOIN").
					append(" TBL_DISPATCH_STOPS DS2 ON").
					append(" SI.STUDENT_DROP_OFF_DISPATCH_STOP_ID=DS2.DISPATCH_STOP_ID").
					append(" WHERE (STUDENT_PICK_UP_DISPATCH_ID = ").append(actualDispatchId).append(" OR STUDENT_DROP_OFF_DISPATCH_ID = ").append(actualDispatchId).append(") ").
					append(" AND ").
					append(
							"((STUDENT_PICK_UP_DISPATCH_STOP_ID = " +
							" ").
							append(("".equals(mPrefs.getStringValue("stop_id", "")))?"STUDENT_PICK_UP_DISPATCH_STOP_ID":mPrefs.getStringValue("stop_id", "")).
							append(") OR ").
					append("(STUDENT_DROP_OFF_DISPATCH_STOP_ID = ").
					append(" ").
					append(("".equals(mPrefs.getStringValue("stop_id", "")))?"STUDENT_DROP_OFF_DISPATCH_STOP_ID":mPrefs.getStringValue("stop_id", "")).
					append(")) ").

					append("AND SI.STATUS = 'A' ");
					Log.i("info", "SQL Query :: "+sqlQuery.toString());
					
			// Columns are read by name. The STATUS alias makes the bean take the student's status,
			// not the daily row's.
			cursor = dbManager.getCursor(sqlQuery.toString());
			// moveToFirst returns false on an empty result, which skips the loop.
			if (cursor.moveToFirst()) {
				do {
					StudentCheckInOutBean stdBean = new StudentCheckInOutBean();
					
					stdBean.setX_STUDENT_DB_ID(cursor.getString(cursor.getColumnIndex("STUDENT_DB_ID")));
					stdBean.setX_STUDENT_FIRST_NAME(cursor.getString(cursor.getColumnIndex("STUDENT_FIRST_NAME")));
					stdBean.setX_STUDENT_MIDDLE_NAME(cursor.getString(cursor.getColumnIndex("STUDENT_MIDDLE_NAME")));
					stdBean.setX_STUDENT_LAST_NAME(cursor.getString(cursor.getColumnIndex("STUDENT_LAST_NAME")));
					stdBean.setX_STUDENT_CONTACT_NUMBER(cursor.getString(cursor.getColumnIndex("STUDENT_CONTACT_NUMBER")));
					stdBean.setX_FATHER_FIRST_NAME(cursor.getString(cursor.getColumnIndex("FATHER_FIRST_NAME")));
					stdBean.setX_FATHER_MIDDLE_NAME(cursor.getString(cursor.getColumnIndex("FATHER_MIDDLE_NAME")));
					stdBean.setX_FATHER_LAST_NAME(cursor.getString(cursor.getColumnIndex("FATHER_LAST_NAME")));
					stdBean.setX_FATHER_CONTACT_NUMBER(cursor.getString(cursor.getColumnIndex("FATHER_CONTACT_NUMBER")));
					stdBean.setX_PICK_UP_DISPATCH_ID(cursor.getString(cursor.getColumnIndex("STUDENT_PICK_UP_DISPATCH_ID")));
					stdBean.setX_DROP_OFF_DISPATCH_ID(cursor.getString(cursor.getColumnIndex("STUDENT_DROP_OFF_DISPATCH_ID")));
					stdBean.setX_PICK_UP_DISPATCH_STOP_ID(cursor.getString(cursor.getColumnIndex("STUDENT_PICK_UP_DISPATCH_STOP_ID")));
					stdBean.setX_DROP_OFF_DISPATCH_STOP_ID(cursor.getString(cursor.getColumnIndex("STUDENT_DROP_OFF_DISPATCH_STOP_ID")));
					stdBean.setX_STUDENT_PICK_UP_DISPATCH_STOP_DB_ID(cursor.getString(cursor.getColumnIndex("STUDENT_PICK_UP_DISPATCH_STOP_DB_ID")));
					stdBean.setX_STUDENT_DROP_OFF_DISPATCH_STOP_DB_ID(cursor.getString(cursor.getColumnIndex("STUDENT_DROP_OFF_DISPATCH_STOP_DB_ID")));
					stdBean.setX_STUDENT_DISPATCH_ID(cursor.getString(cursor.getColumnIndex("STUDENT_DISPATCH_ID")));
					stdBean.setX_STUDENT_DISPATCH_SCHEDULE_ID(cursor.getString(cursor.getColumnIndex("STUDENT_DISPATCH_SCHEDULE_ID")));
					stdBean.setX_STUDENT_ACTUAL_ID(cursor.getString(cursor.getColumnIndex("STUDENT_ACTUAL_ID")));
					stdBean.setX_STUDENT_ACTUAL_DB_ID(cursor.getString(cursor.getColumnIndex("STUDENT_ACTUAL_DB_ID")));
					stdBean.setX_STUDENT_CHECK_IN_TIME(cursor.getString(cursor.getColumnIndex("STUDENT_CHECK_IN_TIME")));
					stdBean.setX_STUDENT_CHECK_OUT_TIME(cursor.getString(cursor.getColumnIndex("STUDENT_CHECK_OUT_TIME")));
					stdBean.setX_CHECK_IN_VEHICLE_LOG_ID(cursor.getString(cursor.getColumnIndex("CHECK_IN_VEHICLE_LOG_ID")));
					stdBean.setX_CHECK_OUT_VEHICLE_LOG_ID(cursor.getString(cursor.getColumnIndex("CHECK_OUT_VEHICLE_LOG_ID")));
					stdBean.setX_STATUS(cursor.getString(cursor.getColumnIndex("STATUS")));


					studentBeanList.add(stdBean);
					studentBeanLinkedHashMap.put(cursor.getString(cursor.getColumnIndex("STUDENT_DB_ID")),	stdBean);
				} while (cursor.moveToNext());
			}
			
			innerStudentList[0] = studentBeanList;
			innerStudentList[1] = studentBeanLinkedHashMap;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			// Both are closed whether the query succeeded or threw.
			if (cursor != null) {
				cursor.close();
			}
			if (dbManager != null) {
				dbManager.close();
			}
		}
		return innerStudentList;
	}
	
}
