/*
 * Reads every row of the VW_STUDENT_MASTER view whose COMPANY_ID matches the "company_id"
 * preference and turns each row into a StudentDetailBean. Each bean holds the student's names,
 * nationality, grade, address, tag, pick-up and drop-off dispatch data, and parent login and
 * contact columns. getStudentDetail opens a DataBaseHelper from the passed context, runs the query
 * through getCursor, walks the cursor from the first row to the last, and closes the cursor and
 * the helper in its finally block. The helper and the result list are fields that each call
 * replaces, so concurrent calls on one instance would share them.
 */
package com.fenterex.dao;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenterex.beans.StudentDetailBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.profileSettings.CommonSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * StudentDetailDao is used for getting student info
 *
 */
public class StudentDetailDao {

	/**
	 * Helper created anew on each call and kept as a field so the finally block can close it
	 * whether or not the query succeeded.
	 */
	DataBaseHelper dbManager;
	/**
	 * List handed back by getStudentDetail; it is replaced with a fresh empty list on every call
	 * before the query runs.
	 */
	List<StudentDetailBean> studentDetailObjectList;

	/**
	 * objectContext must be an Activity, since it is cast to Activity and to Context. If that cast
	 * throws before the list is reset, the catch swallows the error and the call returns null on a
	 * new instance, or the previous call's list otherwise. When no rows match, the result is an
	 * empty list.
	 */
	public List<StudentDetailBean> getStudentDetail(Object objectContext) {
		Cursor cursorForStudentDetail = null;
		try {
			ApplicationClass ApplicationObj = (ApplicationClass) ((Activity) objectContext).getApplication();

			final AppPreferences mPrefs = AppPreferences.getAppPreferences((Context) objectContext);

			dbManager = new DataBaseHelper((Context) objectContext);
			studentDetailObjectList = new ArrayList<StudentDetailBean>();
			// The company id is appended unquoted, so a stored "12" produces "SELECT * FROM
			// VW_STUDENT_MASTER WHERE COMPANY_ID =12".
			String sql = "SELECT *" + " FROM VW_STUDENT_MASTER"
					+ " WHERE COMPANY_ID =" + mPrefs.getStringValue("company_id", "");

			Log.i("info", "sql :" + sql);
			// A null cursor is handled the same way as no rows: mapping is skipped and the list
			// stays empty.
			cursorForStudentDetail = dbManager.getCursor(sql);

			if (cursorForStudentDetail != null) {
				// moveToFirst returns false for an empty result, so the do-while body runs only
				// when at least one row exists; the loop ends when moveToNext moves past the last
				// row.
				if (cursorForStudentDetail.moveToFirst()) {
					do {
						StudentDetailBean studentDetailBean = new StudentDetailBean();
						// The nine name parts go into locals first because each is used twice:
						// once to build a profile name and once for the individual setters. If the
						// view lacks a named column, getColumnIndex returns -1 and the read
						// throws, which ends the loop with the rows mapped so far.
						String student_first_name = cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("STUDENT_FIRST_NAME"));
						String student_middle_name = cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("STUDENT_MIDDLE_NAME"));
						String student_last_name = cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("STUDENT_LAST_NAME"));

						String father_first_name = cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("FATHER_FIRST_NAME"));
						String father_middle_name = cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("FATHER_MIDDLE_NAME"));
						String father_last_name = cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("FATHER_LAST_NAME"));

						String mother_first_name = cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("MOTHER_FIRST_NAME"));
						String mother_middle_name = cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("MOTHER_MIDDLE_NAME"));
						String mother_last_name = cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("MOTHER_LAST_NAME"));

						// A new CommonSettings is built from the same context for each row. Its
						// getProfileName takes first, middle and last parts and returns the string
						// stored in the bean's student, father and mother profile format fields.
						CommonSettings getSettings = new CommonSettings((Object) objectContext);

						String profile_student_name = getSettings.getProfileName(student_first_name, student_middle_name,
								student_last_name);
						String profile_father_name = getSettings.getProfileName(father_first_name, father_middle_name,
								father_last_name);
						String profile_mother_name = getSettings.getProfileName(mother_first_name, mother_middle_name,
								mother_last_name);

						studentDetailBean.setProfileStudentFormat(profile_student_name);
						studentDetailBean.setProfileFatherFormat(profile_father_name);
						studentDetailBean.setProfileMotherFormat(profile_mother_name);

						// ***************Setting Student Details Info******************
						studentDetailBean.setStudentId(cursorForStudentDetail.getLong(cursorForStudentDetail
								.getColumnIndex("STUDENT_ID")));

						// set student name info
						studentDetailBean.setStudentFirstName(student_first_name);
						studentDetailBean.setStudentMiddleName(student_middle_name);
						studentDetailBean.setStudentLastName(student_last_name);

						// NATIONALITY is read as a long id and NATIONALITY_NAME as its display
						// text, so the bean carries both.
						studentDetailBean.setStudentNationalityId(cursorForStudentDetail.getLong(cursorForStudentDetail
								.getColumnIndex("NATIONALITY")));
						studentDetailBean.setStudentNationalityName(cursorForStudentDetail
								.getString(cursorForStudentDetail.getColumnIndex("NATIONALITY_NAME")));
						studentDetailBean.setStudentSpecialNeed(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("SPECIAL_NEED")));
						studentDetailBean.setStudentGrade(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("GRADE")));

						// set father name info
						studentDetailBean.setFatherFirstName(father_first_name);
						studentDetailBean.setFatherMiddleName(father_middle_name);
						studentDetailBean.setFatherLastName(father_last_name);

						// set mother name info
						studentDetailBean.setMotherFirstName(mother_first_name);
						studentDetailBean.setMotherMiddleName(mother_middle_name);
						studentDetailBean.setMotherLastName(mother_last_name);

						// DOB, SEX, STUDENT_STATUS and STUDENT_NUMBER are copied as strings
						// exactly as read; no date parsing happens here.
						studentDetailBean.setStudentDOB(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("DOB")));
						studentDetailBean.setStudentSex(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("SEX")));
						studentDetailBean.setStudentStatus(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("STUDENT_STATUS")));
						studentDetailBean.setStudentNo(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("STUDENT_NUMBER")));

						// set student address info
						studentDetailBean
								.setFullAddress(cursorForStudentDetail.getString(cursorForStudentDetail
										.getColumnIndex("ADDRESS")));
						// ADDRESS supplies the full address text, while ADDRESS1, ADDRESS2, CITY,
						// ZIP_CODE and the country and state columns fill the separate parts. The
						// country and state ids are read as strings, unlike the long ids read
						// elsewhere in this row.
						studentDetailBean.setStudentAddressId(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("ADDRESS_ID")));
						studentDetailBean.setStudentAddress1(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("ADDRESS1")));
						studentDetailBean.setStudentAddress2(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("ADDRESS2")));
						studentDetailBean.setStudentCity(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("CITY")));
						studentDetailBean.setStudentZipCode(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("ZIP_CODE")));
						studentDetailBean.setStudentCountryId(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("COUNTRY_ID")));
						studentDetailBean.setStudentCountry(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("COUNTRY_NAME")));
						studentDetailBean.setStudentStateId(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("STATE_ID")));
						studentDetailBean.setStudentState(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("STATE_NAME")));

						// TAG_NUMBER and TAG_DESCRIPTION are read as text, while TAG_MAPPING_ID
						// and TAG_ID are read as longs.
						studentDetailBean.setStudentTagNo(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("TAG_NUMBER")));
						studentDetailBean.setStudentTagMappingId(cursorForStudentDetail.getLong(cursorForStudentDetail
								.getColumnIndex("TAG_MAPPING_ID")));
						studentDetailBean
								.setStudentTagDescription(cursorForStudentDetail.getString(cursorForStudentDetail
										.getColumnIndex("TAG_DESCRIPTION")));
						studentDetailBean.setStudentTagId(cursorForStudentDetail.getLong(cursorForStudentDetail
								.getColumnIndex("TAG_ID")));

						// ***************Setting Dispatch Details Info******************
						// set dispatchId
						studentDetailBean.setMorningDispatchId(cursorForStudentDetail.getLong(cursorForStudentDetail
								.getColumnIndex("PICK_UP_DISPATCH_ID")));
						// Pick-up columns feed the bean's morning setters and drop-off columns
						// feed its evening setters. The same pairing holds for dispatch id,
						// dispatch number, stop id and stop name.
						studentDetailBean.setEveningDispatchId(cursorForStudentDetail.getLong(cursorForStudentDetail
								.getColumnIndex("DROP_OFF_DISPATCH_ID")));

						// set dispatch number
						studentDetailBean.setMorningDispatchNumber(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("PICK_UP_DISPATCH_NUMBER")));
						studentDetailBean.setEveningDispatchNumber(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("DROP_OFF_DISPATCH_NUMBER")));

						// set DispatchStopId info
						studentDetailBean.setMorningStopId(cursorForStudentDetail.getLong(cursorForStudentDetail
								.getColumnIndex("PICK_UP_DISPATCH_STOP_ID")));
						studentDetailBean.setEveningStopId(cursorForStudentDetail.getLong(cursorForStudentDetail
								.getColumnIndex("DROP_OFF_DISPATCH_STOP_ID")));

						// set DispatchStopArrDep Time info
						String morningArrivalTime = cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("PICK_UP_ARRIVAL_TIME"));
						String morningDepartureTime = cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("PICK_UP_DEPARTURE_TIME"));
						String EveningArrivalTime = cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("DROP_OFF_ARRIVAL_TIME"));
						String EveningDepartureTime = cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("DROP_OFF_DEPARTURE_TIME"));
						// Only the pick-up departure time is logged, once per row.
						Log.i("info", "pickUpdeparture Time in dao :" + morningDepartureTime);

						// The four arrival and departure times are stored as the raw strings read
						// from the view, with no parsing or formatting here.
						studentDetailBean.setPickUpArrivalTime(morningArrivalTime);
						studentDetailBean.setPickUpDepartureTime(morningDepartureTime);
						studentDetailBean.setDropOffArrivalTime(EveningArrivalTime);
						studentDetailBean.setDropOffDepartureTime(EveningDepartureTime);

						studentDetailBean
								.setMorningStopAddress(cursorForStudentDetail.getString(cursorForStudentDetail
										.getColumnIndex("PICK_UP_STOP_NAME")));
						studentDetailBean
								.setEveningStopAddress(cursorForStudentDetail.getString(cursorForStudentDetail
										.getColumnIndex("DROP_OFF_STOP_NAME")));
						// -----------Parent contact Info --------
						studentDetailBean.setUserId(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("USER_ID")));
						// USER_ID, USER_NAME and PASSWORD are copied into the bean as read.
						// CONTACT_NUMBER and EMAIL_ADDRESS go to the father phone and email
						// fields.
						studentDetailBean.setUserName(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("USER_NAME")));
						studentDetailBean.setPassword(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("PASSWORD")));
						studentDetailBean.setFatherPhoneNo(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("CONTACT_NUMBER")));
						studentDetailBean.setFatherEmail(cursorForStudentDetail.getString(cursorForStudentDetail
								.getColumnIndex("EMAIL_ADDRESS")));

						// The bean is added only after every column of its row has been read, so a
						// row that throws partway through never appears in the returned list.
						studentDetailObjectList.add(studentDetailBean);
					} while (cursorForStudentDetail.moveToNext());
				}
			}
			// Closes the helper on the success path; the finally block below closes it again along
			// with the cursor.
			if (dbManager != null) // Close all open connection
				dbManager.close();

		}// try end
		catch (Exception e) {
			// Errors are only printed, so the caller gets the rows built before the failure and
			// cannot tell a failed read from a short result.
			e.printStackTrace();
		}// Exception end
		finally {
			// On every path, including after an exception, finally closes the cursor before the
			// helper.
			if (cursorForStudentDetail != null)
				cursorForStudentDetail.close();
			if (dbManager != null) // Close all open connection

				dbManager.close();

		}// finally end

		// Returns the field itself, so the caller holds the same list object this DAO keeps until
		// its next call replaces it.
		return studentDetailObjectList;

	}// getStudentDetail end

}// StudentDetailDao end
