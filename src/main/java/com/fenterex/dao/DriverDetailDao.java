/*
 * Reads drivers from the local database and maps each result row onto a DriverBean. All three
 * methods follow the same path. Each casts the caller's object to an Activity and Context, opens a
 * DataBaseHelper into the shared dbManager field, and runs a query that left-joins the user,
 * address, license and tag views for users whose type_code is DRIVER. It then copies columns into
 * beans and closes the cursor and helper in finally. getDriverDetail filters by the company_id
 * preference and returns one bean per row, while getParticularDriverDetail filters by the user_id
 * preference and getDriverInfo by a passed user_id, each returning a single bean.
 */
package com.fenterex.dao;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.beans.DriverBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.profileSettings.CommonSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method writes the fields below, so one instance holds the state of its latest call.
 * getParticularDriverDetail returns driverBean without clearing it first, so it reads that state
 * back.
 */
public class DriverDetailDao {
	/**
	 * Bean being filled for the current row; in the single-driver methods it is also the value
	 * returned.
	 */
	DriverBean driverBean;
	/**
	 * Helper opened fresh at the start of each method and closed both at the end of the try and in
	 * finally.
	 */
	DataBaseHelper dbManager;
	/**
	 * Replaced by a new list on each getDriverDetail call, so a list returned earlier is not
	 * changed by later calls.
	 */
	List<DriverBean> driverDetailObjectList;

	/**
	 * Returns one DriverBean per joined row for the company whose id is stored under the
	 * company_id preference. obj must be an Activity, since it is cast to both Activity and
	 * Context. Exceptions raised after the list is created are printed, and the beans added before
	 * the failure are returned.
	 */
	public List<DriverBean> getDriverDetail(Object obj) {
		Cursor cursorForDriverDetail = null;
		try {
			ApplicationClass app = (ApplicationClass) ((Activity) obj).getApplication();
			String company_id = AppPreferences.getAppPreferences(((Context) obj)).getStringValue("company_id", "");
			dbManager = new DataBaseHelper((Context) obj);
			driverDetailObjectList = new ArrayList();

			// ADDRESS_DETAIL joins the address parts and drops the separator for a blank ADDRESS2
			// or ZIP_CODE. For example, ADDRESS1 '12 Main St', ADDRESS2 '', CITY 'Austin',
			// STATE_CODE 'TX', ZIP_CODE '73301', COUNTRY_CODE 'US' gives '12 Main St, Austin, TX-
			// 73301, US'. In SQLite, || yields NULL if any operand is NULL, so a NULL part, or a
			// driver with no address row, gives a NULL ADDRESS_DETAIL. sqlEscapeString quotes
			// company_id and doubles any quote inside it.
			String query = " SELECT ADDRESS1||''||CASE WHEN TRIM(ADDRESS2)='' THEN '' ELSE ', '||TRIM(ADDRESS2) END||', '||CITY ||', '||STATE_CODE||''||CASE WHEN TRIM(ZIP_CODE)='' THEN '' ELSE '- '||TRIM(ZIP_CODE) END||', '|| COUNTRY_CODE as ADDRESS_DETAIL, IMG_NAME, USER_ID, DB_ID, USER_SSN, EMPLOYEE_NUMBER, temp.status as STATUS, USER_FIRST_NAME, temp.LICENSE_ID as LICENSE_ID,temp .LICENSE_NUMBER as LICENSE_NUMBER, temp.TYPE_NAME as TYPE_NAME, USER_MIDDLE_NAME, USER_LAST_NAME, USER_NAME, PASSWORD, EMAIL_ADDRESS, USER_DOB,USER_SEX, ADDRESS1, ADDRESS2, STATE_NAME, COUNTRY_NAME, STATE_CODE, COUNTRY_CODE, CITY, MOBILE_NUMBER, CONTACT_NUMBER,ZIP_CODE, LATITUDE, LONGITUDE, TAG_NUMBER, TAG_DESCRIPTION, STATE_ID, COUNTRY_ID, ADDRESS_ID, GEOFENCE_CODE, GEOFENCE_NAME, GEOFENCE_CENTER_LATITUDE, GEOFENCE_CENTER_LONGITUDE, GEOFENCE_RADIUS from (select * from vw_user user left join  vw_addresses address on user.user_id=address.source_id and address.source_code=user.type_code left join VW_LICENSES  lic on user.user_id=lic.driver_id and lic.status ='A' where user.type_code = 'DRIVER' and user.company_id= " + DatabaseUtils.sqlEscapeString(company_id) + ") temp left join vw_users_tag tag\ton temp.user_id=tag.source_id and tag.status='A'";
			Log.i("info", "query is" + query);
			cursorForDriverDetail = dbManager.getCursor(query);
			// Only active licenses and tags are joined here, yet a driver with two active tags
			// still yields two rows and so two beans.
			if (cursorForDriverDetail != null) {
				// moveToFirst is false for an empty result, so the loop is skipped and an empty
				// list is returned.
				if (cursorForDriverDetail.moveToFirst()) {
					do {
						driverBean = new DriverBean();
						// Name parts are read once and used both for the display name and the
						// separate name fields. They are not null-checked here, unlike in
						// getParticularDriverDetail, which replaces null with empty strings.
						String f_name = cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_FIRST_NAME"));
						String m_name = cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_MIDDLE_NAME"));
						String l_name = cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_LAST_NAME"));
						// A CommonSettings is built from obj for each row, and the display name is
						// whatever getProfileName makes of the three raw parts.
						CommonSettings commonSettings = new CommonSettings(obj);
						String profile_driver_name = commonSettings.getProfileName(f_name, m_name, l_name);
						driverBean.setProfileDriverName(profile_driver_name);
						// USER_ID is read from the row here; the single-driver methods take the id
						// from their input instead.
						driverBean.setDriverUserId(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_ID")));
						driverBean.setDriverUserSSN(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_SSN")));
						driverBean.setDriverFirstName(f_name);
						driverBean.setDriverMiddleName(m_name);
						driverBean.setDriverLastName(l_name);
						driverBean.setDriverPassword(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("PASSWORD")));
						driverBean.setDriverLoginName(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_NAME")));
						// STATUS is the subquery's status column, selected as temp.status because
						// the tag view also has a status column.
						driverBean.setDriverStatus(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("STATUS")));	
						CommonSettings commonSet = new CommonSettings(obj);
						// Mobile and contact numbers pass through getProfilePhoneNo here, while
						// the other two methods store them as read.
						String profile_driver_mobilenum = commonSet.getProfilePhoneNo(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("MOBILE_NUMBER")));
						driverBean.setDriverMobNo(profile_driver_mobilenum);
						driverBean.setDriverEmail(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("EMAIL_ADDRESS")));
						driverBean.setDriverDOB(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_DOB")));
						driverBean.setDriverGender(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_SEX")));
						driverBean.setDriverEmployeeNo(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("EMPLOYEE_NUMBER")));
						driverBean.setDriverAddress1(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("ADDRESS1")));
						driverBean.setDriverAddress2(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("ADDRESS2")));
						driverBean.setDriverStateName(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("STATE_NAME")));
						driverBean.setDriverCountryName(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("COUNTRY_NAME")));
						driverBean.setDriverCity(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("CITY")));
						driverBean.setDriverZipCode(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("ZIP_CODE")));
						driverBean.setDriverLatitude(cursorForDriverDetail.getDouble(cursorForDriverDetail.getColumnIndex("LATITUDE")));
						driverBean.setDriverLongitude(cursorForDriverDetail.getDouble(cursorForDriverDetail.getColumnIndex("LONGITUDE")));
						driverBean.setDriverTagNo(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("TAG_NUMBER")));
						driverBean.setDriverTagDescription(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("TAG_DESCRIPTION")));
						CommonSettings commonSettings1 = new CommonSettings(obj);
						String profile_driver_contactnum = commonSettings1.getProfilePhoneNo(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("CONTACT_NUMBER")));
						driverBean.setContactNo(profile_driver_contactnum);
						driverBean.setStateId(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("STATE_ID")));
						driverBean.setCountryId(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("COUNTRY_ID")));
						driverBean.setAddressId(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("ADDRESS_ID")));
						// LICENSE_NUMBER and TYPE_NAME come through temp aliases in the select
						// list; each column read in this loop must appear in that list under the
						// same name.
						driverBean.setLicenseNo(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("LICENSE_NUMBER")));
						driverBean.setUserTypeName(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("TYPE_NAME")));
						Log.i("info","image Name at driver bean "
								+ cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("IMG_NAME")));
						driverBean.setImageName(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("IMG_NAME")));
						driverBean.setStateCode(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("STATE_CODE")));
						driverBean.setCountryCode(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("COUNTRY_CODE")));
						driverBean.setAddressDetails(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("ADDRESS_DETAIL")));
						driverBean.setGeofenceName(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("GEOFENCE_NAME")));
						driverBean.setGeofenceCenterLatitude(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("GEOFENCE_CENTER_LATITUDE")));
						driverBean.setGeofenceCenterLongitude(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("GEOFENCE_CENTER_LONGITUDE")));
						driverBean.setGeofenceRadius(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("GEOFENCE_RADIUS")));
						driverBean.setGeofenceCode(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("GEOFENCE_CODE")));
						driverBean.setDriverDbId(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("DB_ID")));	
						// Each row adds a new bean, so list order follows cursor order, which the
						// query leaves unspecified as it has no ORDER BY.
						driverDetailObjectList.add(driverBean);
					} while (cursorForDriverDetail.moveToNext());
				}
				cursorForDriverDetail.close();
			}
			if (dbManager != null) {
				dbManager.close();
			}
		} catch (Exception localException) {
			// The exception is only printed, so the caller gets a partial list and cannot tell it
			// from a complete one.
			localException.printStackTrace();
		} finally {
			// This repeats the closes done in the try so the cursor and helper are released even
			// when an exception skips them.
			if (cursorForDriverDetail != null) {
				cursorForDriverDetail.close();
			}
			if (dbManager != null) {
				dbManager.close();
			}
		}
		Log.i("info", "return list count is " + driverDetailObjectList.size());

		return driverDetailObjectList;
	}

	/**
	 * Loads the driver whose id is stored under the user_id preference and returns a bean built
	 * from the last row the cursor visits. When no row matches, driverBean is not reassigned. The
	 * method then returns whatever an earlier call on this instance left in it, or null on a fresh
	 * instance.
	 */
	public DriverBean getParticularDriverDetail(Object obj) {
		Cursor cursorForDriverDetail = null;
		try {
			// app supplies the name format below. A non-Activity obj fails this cast and ends in
			// the catch.
			ApplicationClass app = (ApplicationClass) ((Activity) obj).getApplication();
			String user_id = "";
			user_id = AppPreferences.getAppPreferences(((Context) obj)).getStringValue("user_id", "");
			dbManager = new DataBaseHelper((Context) obj);
			// Unlike getDriverDetail, this license join has no status filter, so a driver with
			// several licenses gives several rows. USER_ID is not selected, which is why the id is
			// taken from the preference. The address and tag joins and ADDRESS_DETAIL work as in
			// getDriverDetail.
			String query = "SELECT ADDRESS1||''||CASE WHEN TRIM(ADDRESS2)='' THEN '' ELSE ', '||TRIM(ADDRESS2) END||', '||CITY ||', '||STATE_CODE||''||CASE WHEN TRIM(ZIP_CODE)='' THEN '' ELSE '- '||TRIM(ZIP_CODE) END||', '|| COUNTRY_CODE as ADDRESS_DETAIL, IMG_NAME, USER_SSN, EMPLOYEE_NUMBER, temp.status as STATUS, "
					+ " DB_ID, USER_FIRST_NAME, USER_MIDDLE_NAME, USER_LAST_NAME, USER_NAME, PASSWORD, EMAIL_ADDRESS, USER_DOB, USER_SEX,"
					+ " ADDRESS1, ADDRESS2, STATE_NAME, COUNTRY_NAME, STATE_CODE, COUNTRY_CODE, CITY, MOBILE_NUMBER, CONTACT_NUMBER,"
					+ " ZIP_CODE, LATITUDE, LONGITUDE, TAG_NUMBER, TAG_DESCRIPTION, STATE_ID, COUNTRY_ID, ADDRESS_ID,"
					+ " GEOFENCE_CODE, GEOFENCE_NAME, GEOFENCE_CENTER_LATITUDE, GEOFENCE_CENTER_LONGITUDE, GEOFENCE_RADIUS, LICENSE_NUMBER"
					+ " from (select * from vw_user user left join  vw_addresses address "
					+ " on  user.user_id=address.source_id and address.source_code=user.type_code left join VW_LICENSES  lic on user.user_id = lic.driver_id"
					+ " where user.type_code = 'DRIVER' and user.user_id= " + DatabaseUtils.sqlEscapeString(user_id) + " )"
					+ " temp left join vw_users_tag tag on temp.user_id=tag.source_id and tag.status='A';";
			cursorForDriverDetail = dbManager.getCursor(query);
			// moveToFirst is false on an empty result, which skips the loop and leaves driverBean
			// as it was.
			if (cursorForDriverDetail.moveToFirst()) {
				do {
					driverBean = new DriverBean();
					String f_name = "";
					String m_name = "";
					String l_name = "";
					// Null name parts become empty strings, so the concatenations below never
					// produce the text null and equalsIgnoreCase never runs on a null.
					if (cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_FIRST_NAME")) == null) {
						f_name = "";
					} else {
						f_name = cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_FIRST_NAME"));
					}
					if (cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_MIDDLE_NAME")) == null) {
						m_name = "";
					} else {
						m_name = cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_MIDDLE_NAME"));
					}
					if (cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_LAST_NAME")) == null) {
						l_name = "";
					} else {
						l_name = cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_LAST_NAME"));
					}
					// The id stored is the preference value, not a column from the row.
					driverBean.setDriverUserId(user_id);
					driverBean.setDriverUserSSN(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_SSN")));
					driverBean.setImageName(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("IMG_NAME")));
					driverBean.setDriverFirstName(f_name);
					driverBean.setDriverMiddleName(m_name);
					driverBean.setDriverLastName(l_name);
					// This default differs from the string tested below, so a null format from the
					// application takes the else branch.
					String format = "FIRST_NAME MIDDLE_NAME LAST_NAME";
					if (app.getNameFormat() != null) {
						format = app.getNameFormat();
					}
					String profile_driver_name = "";
					Log.i("info", "fomat " + format);
					// Empty parts add no space. First 'Ann', middle '' and last 'Lee' give 'Ann
					// Lee', and a middle 'Marie' gives 'Ann Marie Lee'.
					if (format.equalsIgnoreCase("F_NAME M_NAME L_NAME")) {
						profile_driver_name = f_name
								+ (m_name.equalsIgnoreCase("") ? "" : (" " + m_name))
								+ (l_name.equalsIgnoreCase("") ? "" : (" " + l_name));
						Log.i("info", "fomat " + profile_driver_name);
					} else {
						// The last name leads with a space and the middle name follows a comma.
						// 'Ann', '', 'Lee' gives ' Lee, Ann ', and with middle 'Marie' it gives '
						// Lee, Ann , Marie'. An empty last name gives ', Ann '.
						profile_driver_name = ((l_name.equalsIgnoreCase("") ? "" : (" " + l_name)) + ", "
								+ f_name + " " + (m_name.equalsIgnoreCase("") ? "" : ((", " + m_name))));
						Log.i("info", "fomat " + profile_driver_name);
					}
					driverBean.setProfileDriverName(profile_driver_name);
					driverBean.setDriverPassword(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("PASSWORD")));
					driverBean.setDriverLoginName(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_NAME")));
					driverBean.setDriverStatus(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("STATUS")));
					// Phone numbers are stored as read, without the getProfilePhoneNo step used by
					// getDriverDetail.
					driverBean.setDriverMobNo(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("MOBILE_NUMBER")));
					driverBean.setDriverEmail(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("EMAIL_ADDRESS")));
					driverBean.setDriverDOB(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_DOB")));
					driverBean.setDriverGender(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("USER_SEX")));
					driverBean.setDriverEmployeeNo(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("EMPLOYEE_NUMBER")));
					driverBean.setDriverAddress1(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("ADDRESS1")));
					driverBean.setDriverAddress2(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("ADDRESS2")));
					driverBean.setDriverStateName(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("STATE_NAME")));
					driverBean.setDriverCountryName(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("COUNTRY_NAME")));
					driverBean.setDriverCity(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("CITY")));
					driverBean.setDriverZipCode(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("ZIP_CODE")));
					driverBean.setDriverLatitude(cursorForDriverDetail.getDouble(cursorForDriverDetail.getColumnIndex("LATITUDE")));
					driverBean.setDriverLongitude(cursorForDriverDetail.getDouble(cursorForDriverDetail.getColumnIndex("LONGITUDE")));
					driverBean.setDriverTagNo(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("TAG_NUMBER")));
					driverBean.setDriverTagDescription(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("TAG_DESCRIPTION")));
					driverBean.setContactNo(cursorForDriverDetail.getString(
							cursorForDriverDetail.getColumnIndex("CONTACT_NUMBER")));
					driverBean.setStateId(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("STATE_ID")));
					driverBean.setCountryId(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("COUNTRY_ID")));
					driverBean.setAddressId(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("ADDRESS_ID")));
					driverBean.setLicenseNo(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("LICENSE_NUMBER")));
					driverBean.setStateCode(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("STATE_CODE")));
					driverBean.setCountryCode(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("COUNTRY_CODE")));
					driverBean.setAddressDetails(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("ADDRESS_DETAIL")));
					driverBean.setGeofenceName(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("GEOFENCE_NAME")));
					driverBean.setGeofenceCenterLatitude(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("GEOFENCE_CENTER_LATITUDE")));
					driverBean.setGeofenceCenterLongitude(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("GEOFENCE_CENTER_LONGITUDE")));
					driverBean.setGeofenceRadius(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("GEOFENCE_RADIUS")));
					driverBean.setGeofenceCode(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("GEOFENCE_CODE")));
					driverBean.setDriverDbId(cursorForDriverDetail.getString(cursorForDriverDetail.getColumnIndex("DB_ID")));

				} while (cursorForDriverDetail.moveToNext());
			}
			cursorForDriverDetail.close();
			if (dbManager != null) {
				dbManager.close();
			}
		} catch (Exception localException) {
			// On an exception the bean may be only partly filled from the failing row, and it is
			// still returned.
			localException.printStackTrace();
		} finally {
			if (cursorForDriverDetail != null) {
				cursorForDriverDetail.close();
			}
			if (dbManager != null) {
				dbManager.close();
			}
		}

		return driverBean;
	}

	/**
	 * Loads one driver by the given user_id. This query selects no IMG_NAME, DB_ID or geofence
	 * columns, so those bean fields are left unset. As in getParticularDriverDetail, the last
	 * matching row wins. An empty result returns null.
	 */
	public DriverBean getDriverInfo(Object obj, String user_id) {
		Cursor cursorForDriverDetail = null;
		// Clearing the field first is what makes an empty result return null instead of a bean
		// left by an earlier call.
		driverBean = null;
		try {
			// app is needed only for getNameFormat. A non-Activity obj ends in the catch with the
			// bean still null.
			ApplicationClass app = (ApplicationClass) ((Activity) obj)
					.getApplication();
			dbManager = new DataBaseHelper((Context) obj);
			// IFNULL turns a missing middle name into an empty string, so m_name is never null,
			// but first and last names get no such default. The license join has no status filter,
			// as in getParticularDriverDetail, and user_id is quoted by sqlEscapeString.
			String query = "SELECT ADDRESS1||''"
					+ "||CASE WHEN TRIM(ADDRESS2)='' THEN '' ELSE ', '||TRIM(ADDRESS2) END||', '"
					+ "||CITY ||', '||STATE_CODE"
					+ "||''||CASE WHEN TRIM(ZIP_CODE)='' THEN '' ELSE '- '||TRIM(ZIP_CODE) END"
					+ "||', '|| COUNTRY_CODE as ADDRESS_DETAIL, "
					+ "USER_SSN, EMPLOYEE_NUMBER, temp.status as STATUS, "
					+ "USER_FIRST_NAME,IFNULL(USER_MIDDLE_NAME,'') AS USER_MIDDLE_NAME, USER_LAST_NAME, USER_NAME, PASSWORD, EMAIL_ADDRESS, USER_DOB,"
					+ "USER_SEX, ADDRESS1, ADDRESS2, STATE_NAME, COUNTRY_NAME, STATE_CODE, COUNTRY_CODE, CITY, MOBILE_NUMBER, CONTACT_NUMBER,"
					+ "ZIP_CODE, LATITUDE, LONGITUDE, TAG_NUMBER, TAG_DESCRIPTION, STATE_ID, COUNTRY_ID, ADDRESS_ID, LICENSE_NUMBER  "
					+ "from (select * from vw_user user left join  vw_addresses address "
					+ " on user.user_id=address.source_id and address.source_code=user.type_code left join VW_LICENSES  lic on user.user_id = lic.driver_id"
					+ " where user.type_code = 'DRIVER' and user.user_id="
					+ DatabaseUtils.sqlEscapeString(user_id)
					+ ") temp left join vw_users_tag tag on temp.user_id=tag.source_id and tag.status='A';";
			cursorForDriverDetail = dbManager.getCursor(query);
			if (cursorForDriverDetail.moveToFirst()) {
				do {
					driverBean = new DriverBean();
					// First and last names are taken as read, and Java string concatenation turns
					// a null into the text null in the display name below.
					String f_name = cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("USER_FIRST_NAME"));
					String m_name = cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("USER_MIDDLE_NAME"));
					String l_name = cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("USER_LAST_NAME"));
					// The id comes from the argument, as USER_ID is not selected.
					driverBean.setDriverUserId(user_id);
					driverBean.setDriverUserSSN(cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("USER_SSN")));
					driverBean.setDriverFirstName(f_name);
					driverBean.setDriverMiddleName(m_name);
					driverBean.setDriverLastName(l_name);
					String profile_driver_name = "";
					// A null getNameFormat() takes the else branch, as the fallback does in
					// getParticularDriverDetail.
					if (app.getNameFormat() != null && app.getNameFormat().equalsIgnoreCase(
							"F_NAME M_NAME L_NAME")) {
						// Parts are joined with single spaces whatever their value, so 'Ann', '',
						// 'Lee' gives 'Ann  Lee' with two spaces.
						profile_driver_name = (f_name + " " + m_name + " " +l_name);
					} else {
						// This branch puts a comma after the first name. 'Ann', 'Marie', 'Lee'
						// gives 'Ann, Marie Lee', and an empty middle name gives 'Ann,  Lee'.
						profile_driver_name = (f_name + ", " + m_name + " " + l_name);
					}
					driverBean.setProfileDriverName(profile_driver_name);
					driverBean.setDriverPassword(cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("PASSWORD")));
					driverBean
							.setDriverLoginName(cursorForDriverDetail
									.getString(cursorForDriverDetail
											.getColumnIndex("USER_NAME")));
					driverBean
							.setDriverStatus(cursorForDriverDetail
									.getString(cursorForDriverDetail
											.getColumnIndex("STATUS")));
					// Phone numbers are stored as read, as in getParticularDriverDetail.
					driverBean
							.setDriverMobNo(cursorForDriverDetail
									.getString(cursorForDriverDetail
											.getColumnIndex("MOBILE_NUMBER")));
					driverBean
							.setDriverEmail(cursorForDriverDetail
									.getString(cursorForDriverDetail
											.getColumnIndex("EMAIL_ADDRESS")));
					driverBean.setDriverDOB(cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("USER_DOB")));
					driverBean
							.setDriverGender(cursorForDriverDetail
									.getString(cursorForDriverDetail
											.getColumnIndex("USER_SEX")));
					driverBean.setDriverEmployeeNo(cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("EMPLOYEE_NUMBER")));
					driverBean.setDriverAddress1(cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("ADDRESS1")));
					driverBean.setDriverAddress2(cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("ADDRESS2")));
					driverBean.setDriverStateName(cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("STATE_NAME")));
					driverBean.setDriverCountryName(cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("COUNTRY_NAME")));
					driverBean.setDriverCity(cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("CITY")));
					driverBean.setDriverZipCode(cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("ZIP_CODE")));
					driverBean.setDriverLatitude(cursorForDriverDetail
							.getDouble(cursorForDriverDetail
									.getColumnIndex("LATITUDE")));
					driverBean.setDriverLongitude(cursorForDriverDetail
							.getDouble(cursorForDriverDetail
									.getColumnIndex("LONGITUDE")));
					driverBean.setDriverTagNo(cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("TAG_NUMBER")));
					driverBean.setDriverTagDescription(cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("TAG_DESCRIPTION")));
					driverBean.setContactNo(cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("CONTACT_NUMBER")));
					driverBean.setStateId(cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("STATE_ID")));
					driverBean.setCountryId(cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("COUNTRY_ID")));
					driverBean.setAddressId(cursorForDriverDetail
							.getString(cursorForDriverDetail
									.getColumnIndex("ADDRESS_ID")));
					driverBean
							.setLicenseNo(cursorForDriverDetail
									.getString(cursorForDriverDetail
											.getColumnIndex("LICENSE_NUMBER")));
					driverBean
							.setStateCode(cursorForDriverDetail
									.getString(cursorForDriverDetail
											.getColumnIndex("STATE_CODE")));
					driverBean
							.setCountryCode(cursorForDriverDetail
									.getString(cursorForDriverDetail
											.getColumnIndex("COUNTRY_CODE")));
					// ADDRESS_DETAIL follows the same blank-part and NULL rules as in
					// getDriverDetail.
					driverBean
							.setAddressDetails(cursorForDriverDetail
									.getString(cursorForDriverDetail
											.getColumnIndex("ADDRESS_DETAIL")));
				} while (cursorForDriverDetail.moveToNext());
			}
			// The cursor and helper are closed here on success, and finally closes them again on
			// every path.
			cursorForDriverDetail.close();
			if (dbManager != null) {
				dbManager.close();
			}
		} catch (Exception localException) {
			// Errors are only printed, and driverBean is returned as it stands: null if no row was
			// reached, otherwise the bean built or being built when the error occurred.
			localException.printStackTrace();
		} finally {
			if (cursorForDriverDetail != null) {
				cursorForDriverDetail.close();
			}
			if (dbManager != null) {
				dbManager.close();
			}
		}

		return driverBean;
	}
}
