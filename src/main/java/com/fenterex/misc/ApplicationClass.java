/*
 * Holds the signed-in user's profile and company settings in memory for the whole app process, as
 * strings plus two flags. setAppValues fills most of these fields from the first row of
 * TBL_USER_LAST_STATUS through DataBaseHelper, and clearValues blanks a subset of them. Other code
 * reads and writes the shared state through the getters and setters, so values persist only until
 * clearValues runs, setAppValues reloads them, or the process ends. onCreate only shows a toast
 * and loads nothing, so setAppValues must be called before the fields hold stored values.
 */
package com.fenterex.misc;

import android.app.Application;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.fenterex.database.DataBaseHelper;

import java.io.Serializable;

public class ApplicationClass extends Application implements Serializable
{
	public  String getSpeed() {
		return speedUnit;
	}
	public void setSpeed(String speedUnit) {
		this.speedUnit = speedUnit;
	}

	/**
	 * Filled from the SPEED column and exposed through getSpeed and setSpeed; clearValues does not
	 * reset it.
	 */
	private String speedUnit;
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getCurrentLoginIdentifier() {
		return currentLoginIdentifier;
	}
	public void setCurrentLoginIdentifier(String currentLoginIdentifier) {
		this.currentLoginIdentifier = currentLoginIdentifier;
	}
	public String getPreviousLoginIdentifier() {
		return previousLoginIdentifier;
	}
	public void setPreviousLoginIdentifier(String previousLoginIdentifier) {
		this.previousLoginIdentifier = previousLoginIdentifier;
	}
	public String getDeviceDbId() {
		return deviceDbId;
	}
	public void setDeviceDbId(String deviceDbId) {
		this.deviceDbId = deviceDbId;
	}
	private String loginName;
	private String currentLoginIdentifier;
	private String previousLoginIdentifier;
	private String deviceDbId;
	
	
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getTimeFormat() {
		return timeFormat;
	}
	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}
	private String companyName;
	private String timeFormat;
	
	private String companyDbId;
	public String getCompanyDbId() {
		return companyDbId;
	}
	public void setCompanyDbId(String companyDbId) {
		this.companyDbId = companyDbId;
	}
	public String getUserDbId() {
		return userDbId;
	}
	public void setUserDbId(String userDbId) {
		this.userDbId = userDbId;
	}
	private String userDbId;

	/**
	 * Not read from the database by setAppValues; it changes only through setAdmin, and
	 * clearValues sets it to false.
	 */
	private boolean isAdmin;
	public boolean getAdmin() {
		return isAdmin;
	}
	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}
	public boolean getLogin() {
		return login;
	}
	public void setLogin(boolean login) {
		this.login = login;
	}
	/**
	 * Like isAdmin, this flag is never loaded from the table; it is only set by callers or cleared
	 * to false.
	 */
	private boolean login;
	
	private String user_type;
	public String getUser_type() {
		return user_type;
	}
	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}
	private String email_address;
	public String getEmail_address() {
		return email_address;
	}
	public void setEmail_address(String email_address) {
		this.email_address = email_address;
	}
	private String user_name;
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	private String vehicleWeight,costCurrency,timeZone,nameFormat,phoneFormat,geoFenceRadius;
	public String getVehicleWeight() {
		return vehicleWeight;
	}
	public void setVehicleWeight(String vehicleWeight) {
		this.vehicleWeight = vehicleWeight;
	}
	public String getCostCurrency() {
		return costCurrency;
	}
	public void setCostCurrency(String costCurrency) {
		this.costCurrency = costCurrency;
	}
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public String getNameFormat() {
		return nameFormat;
	}
	public void setNameFormat(String nameFormat) {
		this.nameFormat = nameFormat;
	}
	public String getPhoneFormat() {
		return phoneFormat;
	}
	public void setPhoneFormat(String phoneFormat) {
		this.phoneFormat = phoneFormat;
	}
	public String getGeoFenceRadius() {
		return geoFenceRadius;
	}
	public void setGeoFenceRadius(String geoFenceRadius) {
		this.geoFenceRadius = geoFenceRadius;
	}
	/**
	 * Resets fields to empty strings rather than null, so later string calls on these values do
	 * not throw. speedUnit, loginName, deviceDbId and the current and previous login identifiers
	 * are left as they were.
	 */
	public void clearValues()
	{
		this.setAdmin(false);
		this.setCompanyDbId("");
		this.setEmail_address("");
		this.setLogin(false);
		this.setUser_name("");
		this.setUser_type("");
		this.setUserDbId("");
		this.setVehicleWeight("");
		this.setCostCurrency("");
		this.setTimeZone("");
		this.setNameFormat("");
		this.setPhoneFormat("");
		this.setGeoFenceRadius("");
		this.setTimeFormat("");
		this.setCompanyName("");

	}

	public void onCreate()
	{
		super.onCreate();
		// Runs once per process start, before any activity, so the toast appears on every launch.
		Toast.makeText(getApplicationContext(), "Application on Create", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Opens a new DataBaseHelper on each call and reads only the first row of the table. If the
	 * table is empty, moveToFirst is false and every field keeps its previous value.
	 */
	public void setAppValues()
	{
		DataBaseHelper dbManager = new DataBaseHelper(getApplicationContext());
		String sql = "";
		sql = "SELECT * FROM TBL_USER_LAST_STATUS";
		
		Cursor cur = null;
		try {
			cur = dbManager.getCursor(sql);

			if (cur.moveToFirst()) {
				// getColumnIndex returns -1 for a missing column, and getString(-1) throws. The
				// catch below then stops the copy, so fields set before the failing column hold
				// new values and later ones keep old values.
				this.setLoginName(cur.getString(cur.getColumnIndex("LOGIN_NAME")));
				this.setUser_type(cur.getString(cur.getColumnIndex("USER_TYPE")));
				this.setEmail_address(cur.getString(cur.getColumnIndex("EMAIL_ADDRESS")));
				this.setUserDbId(cur.getString(cur.getColumnIndex("USER_DB_ID")));
				this.setCompanyDbId(cur.getString(cur.getColumnIndex("COMPANY_DB_ID")));
				this.setVehicleWeight(cur.getString(cur.getColumnIndex("VEHICLE_WEIGHT")));
				this.setCostCurrency(cur.getString(cur.getColumnIndex("COST_CURRENCY")));
				this.setTimeZone(cur.getString(cur.getColumnIndex("TIME_ZONE")));
				this.setSpeed(cur.getString(cur.getColumnIndex("SPEED")));
				this.setNameFormat(cur.getString(cur.getColumnIndex("NAME_FORMAT")));
				this.setPhoneFormat(cur.getString(cur.getColumnIndex("PHONE_FORMAT")));
				this.setGeoFenceRadius(cur.getString(cur.getColumnIndex("GEOFENCE_RADIUS")));
				this.setTimeFormat(cur.getString(cur.getColumnIndex("TIME_FORMAT")));
				this.setCompanyName(cur.getString(cur.getColumnIndex("COMPANY_NAME")));
				this.setDeviceDbId(cur.getString(cur.getColumnIndex("DEVICE_DB_ID")));
				this.setCurrentLoginIdentifier(cur.getString(cur.getColumnIndex("CURRENT_LOGIN_IDENTIFIER")));
				this.setPreviousLoginIdentifier(cur.getString(cur.getColumnIndex("PREVIOUS_LOGIN_IDENTIFIER")));


			}
			// Reached only when the query and copy succeed; an exception skips straight to the
			// catch.
			Log.i("info", "SQL FOR setting app values ::" + sql);
		} catch (Exception e) {
			// Every exception, including a failed query, is swallowed here with a fixed message,
			// so callers cannot tell whether the load worked.
			Log.i("info", "Error in Delection");
		} finally {
			// Runs on both the success and the failure path, so the cursor and the helper are
			// closed either way.
			if (cur != null)
			{
				cur.close();
			}
			if (dbManager != null)
			{
				dbManager.close();
			}
		}
	}
}
