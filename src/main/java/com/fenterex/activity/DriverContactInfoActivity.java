/*
 * Shows and edits a driver's contact numbers, email and address as one tab of the hosting
 * DriverRegistrationActivity, whose DriverBean and editing flag it reads in onCreate. Address
 * fields are not typed in; they come back from a PopUp through getAddressFromInterface into the
 * updated_* fields. The submit button validates the mandatory fields, then runs updateInTblUser,
 * which on success chains to updateInTblAddresses. Each update builds one UPDATE statement that
 * writes only the values that differ from the bean, plus audit columns. Map coordinates are shared
 * through PopUp's static lat, lon and geofenceRadius, which onCreate seeds and onResume copies
 * back into the bean.
 */
package com.fenterex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.beans.DriverBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.map.GeofenceActivity;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.ValidateFields;
import com.fenterex.popup.CommonPopUpInterface;
import com.fenterex.popup.PopUp;
import com.fenterex.preferences.AppPreferences;

import java.util.HashMap;
import java.util.Map;

public class DriverContactInfoActivity extends Activity implements
		View.OnClickListener, CommonPopUpInterface, View.OnFocusChangeListener {

	/**
	 * Email and address are marked mandatory in onCreate, so the submit validation checks those
	 * two.
	 */
	private ClearableEditText edt_contact_no, edt_mobile_no, edt_email,
			edt_address_line;
	private ApplicationClass app;
	/**
	 * Values picked in the address popup; the update methods compare them against the bean to
	 * decide which address columns to write.
	 */
	private String updated_address1, updated_address2, updated_state_id,
			updated_country_id, updated_state, updated_country, updated_city,
			updated_zipCode;
	private boolean isEditing;
	/**
	 * Both names point to the same bean object as the hosting activity, so setters on
	 * temp_driverBean also change driverBean and the parent's copy.
	 */
	private DriverBean temp_driverBean, driverBean;
	private String updated_geofence_name;
	private AppPreferences mPrefs;
	/**
	 * Holds one entry under "ADDRESS" whose inner keys (ADDRESS1, CITY, ZIP_CODE and so on) carry
	 * the current address; it is handed to each PopUp.
	 */
	private HashMap<String, Map<String, String>> addressMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_contact_info);

		mPrefs = AppPreferences.getAppPreferences(this);

		// The cast assumes this activity runs as a tab inside DriverRegistrationActivity;
		// getParent() returns that host.
		DriverRegistrationActivity parentActivity = (DriverRegistrationActivity) this
				.getParent();

		app = (ApplicationClass) getApplication();

		driverBean = parentActivity.driverBean;
		temp_driverBean = driverBean;
		isEditing = parentActivity.isEditing;
		Button btn_update = (Button) findViewById(R.id.driver_update_submit);
		btn_update.setOnClickListener(this);

		edt_contact_no = (ClearableEditText) findViewById(R.id.edt_contact_no);
		edt_mobile_no = (ClearableEditText) findViewById(R.id.edt_mobile_no);
		edt_email = (ClearableEditText) findViewById(R.id.edt_email);
		edt_address_line = (ClearableEditText) findViewById(R.id.edt_address_line);

		edt_email.setMandatory();
		edt_address_line.setMandatory();
		// With touch focus off, a tap on the address field reaches onClick and opens the popup,
		// and the keyboard never opens for it.
		edt_address_line.setFocusableInTouchMode(false);
		edt_address_line.setOnClickListener(this);
		edt_address_line.setOnFocusChangeListener(this);

		// Reset before the try block so that if parsing the bean's coordinates fails, the map
		// values stay at zero rather than those of an earlier driver.
		PopUp.lat = 0.0;
		PopUp.lon = 0.0;
		PopUp.geofenceRadius = 0;
		try {
			edt_contact_no.setText(driverBean.getContactNo());
			edt_mobile_no.setText(driverBean.getDriverMobNo());
			edt_email.setText(driverBean.getDriverEmail());
			updated_address1 = driverBean.getDriverAddress1();
			updated_address2 = driverBean.getDriverAddress2();
			updated_state_id = driverBean.getStateId();
			updated_country_id = driverBean.getCountryId();
			updated_city = driverBean.getDriverCity();
			updated_geofence_name = driverBean.getGeofenceName();
			updated_zipCode = driverBean.getDriverZipCode();

			// Declared values of lat, lon and geofence radius in popup (needed
			// for the map intent.)
			PopUp.lat = Double.valueOf(driverBean.getGeofenceCenterLatitude());
			PopUp.lon = Double.valueOf(driverBean.getGeofenceCenterLongitude());
			PopUp.geofenceRadius = Integer.valueOf(driverBean
					.getGeofenceRadius());

			// Saved so the map launch in onClick can pass the geofence code through preferences.
			mPrefs.putStringValue("geofence", driverBean.getGeofenceCode());

		} catch (Exception e) {
			e.printStackTrace();

		}
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ADDRESS1", driverBean.getDriverAddress1());
			map.put("ADDRESS2", driverBean.getDriverAddress2());
			map.put("CITY", driverBean.getDriverCity());
			map.put("ZIP_CODE", driverBean.getDriverZipCode());
			map.put("COUNTRY_NAME", driverBean.getDriverCountryName());
			map.put("STATE_NAME", driverBean.getStateCode());
			map.put("GEOFENCE_NAME", driverBean.getGeofenceName());

			addressMap = new HashMap<String, Map<String, String>>();
			addressMap.put("ADDRESS", map);
			edt_address_line.setText(driverBean.getAddressDetails());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// In view-only mode every field is disabled and the submit button removed, so neither
		// update method can run.
		if (!isEditing) {
			edt_contact_no.setEnabled(false);
			edt_mobile_no.setEnabled(false);
			edt_email.setEnabled(false);
			edt_address_line.setEnabled(false);
			btn_update.setVisibility(Button.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		Log.i("info", "onResume :" + PopUp.lat);
		Log.i("info", "onResume :" + PopUp.lon);
		Log.i("info", "onResume :" + PopUp.geofenceRadius);
		// Copies whatever coordinates PopUp holds on return to this tab into the bean, so a
		// location chosen while away is kept.
		driverBean.setDriverLatitude(PopUp.lat);
		driverBean.setDriverLongitude(PopUp.lon);
		super.onResume();
	}

	/*
	 * Method which is used at R.id.edt_address_line to show popup.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		try {
			if (v.getId() == R.id.edt_address_line) {
				if (hasFocus) {
					// Opening on focus as well as on click covers focus that arrives without a
					// tap.
					new PopUp(R.id.edt_address_line, DriverContactInfoActivity.this, addressMap,
							3).showPopUp(app);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * Method which is used to display address details after closing popup.
	 */
	@Override
	public void getAddressFromInterface(int view_id, String address1,
			String address2, String state_id, String country_id,
			String state, String country, String city, String zipCode,
			String full_address, double lat, double lon, String geofenceName) {

		try {
			// These values are not saved yet; they wait for submit, where updateInTblAddresses
			// writes the ones that differ from the bean.
			updated_address1 = address1;
			updated_address2 = address2;
			updated_state_id = state_id;
			updated_country_id = country_id;
			updated_state = state;
			updated_country = country;
			updated_city = city;
			updated_zipCode = zipCode;
			updated_geofence_name = geofenceName;

			edt_address_line.setText(full_address);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getNameFromInterface(int view_id, String firstname,
			String middlename, String lastname, String profileTypeName) {
		// Do nothing
	}

	@Override
	public void getPasswordFromInterface(int view_id, String password) {
		// Do nothing
	}

	/*
	 * Method which is used for Click Concept.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edt_address_line:
			new PopUp(R.id.edt_address_line, DriverContactInfoActivity.this, addressMap,
					3).showPopUp(app);
			break;

		case R.id.btn_show_map:
			// if passed address is not empty only then go to the map
			// activity
			if (!(edt_address_line.getText().toString().equalsIgnoreCase(""))) {
				Intent intent = new Intent(this, GeofenceActivity.class);
				intent.putExtra("latitude", PopUp.lat);
				intent.putExtra("longitude", PopUp.lon);
				intent.putExtra("Geofence Radius", PopUp.geofenceRadius);
				intent.putExtra("Geofence",
						mPrefs.getStringValue("geofence", ""));
				startActivity(intent);
			} else {
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle("Alert!");
				alert.setMessage("Address Field is empty.");
				alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						});
				alert.show();
			}

			break;

		case R.id.driver_update_submit:

			// resetting the edittext back to original form (removing red
			// boundary)
			edt_address_line
					.setBackgroundResource(R.drawable.edittext_boundary);

			// validate the fields before updating anything
			boolean hasNoError = ValidateFields
					.validateMandatoryFields(findViewById(
							android.R.id.content), true);

			// update the database tables only when mandatory fields are
			// present.
			if (hasNoError) {
				updateInTblUser();
			}
			break;
		}

	}

	/*
	 * Escapes single quotes so a value can be placed inside an SQL string literal.
	 */
	private static String escapeSql(String value) {
		// Doubling each quote keeps a value inside its SQL string literal, e.g. O'Brien becomes
		// O''Brien; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/*
	 * Method which is used to store the updated data in TBL_ADDRESSES.
	 */
	private void updateInTblAddresses() {
		DataBaseHelper db = new DataBaseHelper(this);
		// Code for updating details into the TBL_ADDRESSES
		try {
			app = (ApplicationClass) this.getApplication();
			String admin_Id = mPrefs.getStringValue("user_id", "");
			long dateTime = DateTimeConverterFunction.getDefaultSecond();

			String addressId = driverBean.getAddressId();
			// Starts the statement; each changed column adds "COLUMN = 'value'," so only edited
			// fields are written.
			String sql = "UPDATE TBL_ADDRESSES SET ";

			// Comparison ignores case, so changing only the capitalisation of a field writes
			// nothing for that column.
			if (!driverBean.getDriverAddress1().equalsIgnoreCase(
					updated_address1)) {
				sql = sql + "ADDRESS1= '" + escapeSql(updated_address1) + "'" + ",";
			}

			if (!driverBean.getDriverAddress2().equalsIgnoreCase(
					updated_address2)) {
				sql = sql + "ADDRESS2= '" + escapeSql(updated_address2) + "'" + ",";
			}

			if (!driverBean.getStateId().equalsIgnoreCase(updated_state_id)) {
				sql = sql + "STATE_ID = '" + escapeSql(updated_state_id) + "'" + ",";
			}
			if (!driverBean.getCountryId().equalsIgnoreCase(updated_country_id)) {
				sql = sql + "COUNTRY_ID = '" + escapeSql(updated_country_id) + "'" + ",";
			}

			if (!driverBean.getDriverCity().equalsIgnoreCase(updated_city)) {
				sql = sql + "CITY = '" + escapeSql(updated_city) + "'" + ",";

			}

			if (!driverBean.getDriverZipCode().equalsIgnoreCase(updated_zipCode)) {
				sql = sql + "ZIP_CODE = '" + escapeSql(updated_zipCode) + "'" + ",";
			}

			// Audit columns are always appended, so the SET list is never empty even when no
			// address field changed.
			sql = sql + "UPDATED_BY= '" + escapeSql(admin_Id) + "'" + ",";
			sql = sql + "LAST_UPDATED_ON= '" + dateTime + "'" + ",";
			sql = sql + "UPDATION_FLAG= 'Y',";

			// Every clause ends with a comma, so the last one is cut before WHERE, e.g.
			// "...,UPDATION_FLAG= 'Y'," becomes "...,UPDATION_FLAG= 'Y'".
			if (sql.endsWith(",")) {
				sql = sql.substring(0, sql.length() - 1);
			}

			sql += " WHERE ADDRESS_ID ='" + escapeSql(addressId) + "';";

			Log.i("info", "sql query at DriverContactInfoActivity " + sql);

			boolean status = db.execSQL(sql);
			db.close();

			// The bean is updated only after the database reports success, so a failed update
			// leaves the in-memory values unchanged.
			if (status) {
				temp_driverBean.setDriverAddress1(updated_address1);
				temp_driverBean.setDriverAddress2(updated_address2);
				temp_driverBean.setStateId(updated_state_id);
				temp_driverBean.setCountryId(updated_country_id);
				temp_driverBean.setDriverCity(updated_city);
				temp_driverBean.setDriverZipCode(updated_zipCode);
				driverBean = temp_driverBean;
				Intent intent = getIntent();
				// When hosted as a tab, the result is set on the host activity, because its caller
				// is the one that receives the result.
				if (this.getParent() == null) {
					setResult(RESULT_OK, intent);
				} else {
					this.getParent().setResult(RESULT_OK, intent);
				}
				Toast.makeText(getApplicationContext(),
						"Contact Information updated successful",
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/*
	 * Method used to store the updated contact data in TBL_USERS and then
	 * update TBL_ADDRESSES.
	 */
	private void updateInTblUser() {
		DataBaseHelper db = new DataBaseHelper(this);
		// Code for updating details into the TBL_USERS
		try {
			app = (ApplicationClass) this.getApplication();

			// The logged-in user's id is recorded as the editor in UPDATED_BY.
			String admin_Id = mPrefs.getStringValue("user_id", "");
			String driver_Id = driverBean.getDriverUserId();
			long dateTime = DateTimeConverterFunction.getDefaultSecond();

			String sql = "UPDATE TBL_USERS SET ";

			// If a stored value is null, equalsIgnoreCase throws; the catch block logs it and
			// neither table is updated.
			if (!driverBean.getContactNo().equalsIgnoreCase(
					edt_contact_no.getText().toString().trim())) {
				sql = sql + "CONTACT_NUMBER ='"
						+ escapeSql(edt_contact_no.getText().toString().trim()) + "',";
			}

			if (!driverBean.getDriverMobNo().equalsIgnoreCase(
					edt_mobile_no.getText().toString().trim())) {
				sql = sql + "MOBILE_NUMBER ='"
						+ escapeSql(edt_mobile_no.getText().toString().trim()) + "',";
			}

			if (!driverBean.getDriverEmail().equalsIgnoreCase(
					edt_email.getText().toString().trim())) {
				sql = sql + "EMAIL_ADDRESS ='"
						+ escapeSql(edt_email.getText().toString().trim()) + "',";
			}

			sql = sql + "UPDATED_BY= '" + escapeSql(admin_Id) + "'" + ",";
			sql = sql + "UPDATION_FLAG='Y',";
			sql = sql + "LAST_UPDATED_ON= '" + dateTime + "'" + ",";

			if (sql.endsWith(",")) {
				sql = sql.substring(0, sql.length() - 1);
			}

			sql += " WHERE USER_ID ='" + escapeSql(driver_Id) + "';";

			Log.i("info", "sql query at DriverContactInfoActivity " + sql);

			boolean status = db.execSQL(sql);
			db.close();

			// The address table is updated only after the user row succeeds, so a failed first
			// update skips the second.
			if (status) {
				temp_driverBean.setContactNo(edt_contact_no.getText().toString()
						.trim());
				temp_driverBean.setDriverMobNo(edt_mobile_no.getText()
						.toString().trim());
				temp_driverBean.setDriverEmail(edt_email.getText().toString()
						.trim());

				updateInTblAddresses();

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

}
