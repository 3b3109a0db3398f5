/*
 * Shows one of three modal dialogs (password, name or address), fills them from a nested map and
 * returns the user's input by casting the stored object to CommonPopUpInterface. The address
 * dialog loads countries from TBL_COUNTRIES and reloads states from TBL_STATES on each country
 * choice through onItemSelected and getStateList. On submit it hands a joined address string to
 * GetGeoPoint, and getLatitudeLongitude then either opens GeofenceActivity or stores the
 * coordinates in shared static fields before reporting back. showPopUp must run first, because it
 * creates the dialog and loads mPrefs, which the callbacks read. commonGeoRecord and
 * commonGeoRecord1 separately write one geofence row, one coordinate row and one mapping row per
 * call.
 */
package com.fenterex.popup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.map.GeoPointInterface;
import com.fenterex.map.GeofenceActivity;
import com.fenterex.map.GetGeoPoint;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CustomAlertDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.ValidateFields;
import com.fenterex.preferences.AppPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PopUp implements AdapterView.OnItemSelectedListener, GeoPointInterface {

	/**
	 * Replaced by a new Dialog on every showPopUp call; each button handler and
	 * getLatitudeLongitude dismiss this instance.
	 */
	public Dialog dialog;
	/**
	 * Handed back unchanged in every CommonPopUpInterface call and GeofenceActivity extra, so the
	 * caller can tell which of its views opened the dialog.
	 */
	private int view_id;
	/**
	 * Cast to CommonPopUpInterface when a result is delivered, so it must implement that interface
	 * or submitting throws ClassCastException, which the surrounding handler does not catch.
	 */
	private Object object;
	private Context context;
	/**
	 * Chooses the layout in showPopUp: 1 password, 2 name, 3 address; any other value shows a
	 * dialog with no content view.
	 */
	private int requestcode;
	/**
	 * Static and shared by all instances: lat, lon and popUpId are reset to 0 on each address
	 * submit, and lat, lon, popUpId and geofenceRadius are set only when the map box is unticked,
	 * so they stay 0 after a map-branch result.
	 */
	public static Double lat = 0.0;
	public static Double lon = 0.0;
	public static int popUpId = 0;
	public static int geofenceRadius = 0;
	/**
	 * Outer key is a section matched case-insensitively ("PASSWORD", "NAME", "ADDRESS"), inner map
	 * is field name to value; null skips prefilling and also skips preselecting the country and
	 * state spinners.
	 */
	private Map<String, Map<String, String>> mapPopUpDetail;
	private Spinner spinner_state;
	/**
	 * Hold the _id of the last selected spinner row, where 0 is the placeholder row; country_id
	 * also drives the TBL_STATES filter in getStateList.
	 */
	private long country_id, state_id;
	/**
	 * Filled from the COUNTRY_CODE and STATE_CODE columns, not the display names, and only for
	 * non-placeholder rows, so choosing the placeholder keeps the previous code.
	 */
	private String country_name, state_name;
	/**
	 * Shown when an address submit starts geocoding and dismissed only in getLatitudeLongitude.
	 */
	private ProgressDialog progress_dialog;
	/**
	 * Kept as fields rather than locals because getLatitudeLongitude reads them again after the
	 * geocoding callback.
	 */
	private ClearableEditText edt_address1, edt_address2, edt_company_city, edt_company_zip, edt_geofence_name;
	ApplicationClass applicationObj = null;
	private CheckBox chk_map;
	/**
	 * Loaded in showPopUp and read in getLatitudeLongitude; commonGeoRecord overwrites it from its
	 * own object argument.
	 */
	AppPreferences mPrefs;
	/**
	 * The prefilled STATE_NAME value, later compared with the STATE_CODE column when the state
	 * list is rebuilt.
	 */
	private String selected_state_name;

	/**
	 * Context is supplied separately from the callback object.
	 */
	public PopUp(int view_id, Context context, Object object,
			Map<String, Map<String, String>> mapPopUpDetail, int requestcode) {
		this.view_id = view_id;
		this.object = object;
		this.context = context;
		this.requestcode = requestcode;
		this.mapPopUpDetail = mapPopUpDetail;
	}

	/**
	 * Same fields as the first constructor, with object before context; context must be a Context
	 * or the cast throws ClassCastException.
	 */
	public PopUp(int view_id, Object object, Object context,
			Map<String, Map<String, String>> mapPopUpDetail, int requestcode) {
		this.view_id = view_id;
		this.object = object;
		this.context = (Context) context;
		this.requestcode = requestcode;
		this.mapPopUpDetail = mapPopUpDetail;
	}

	/**
	 * Uses object as both the Context and the callback target, so it must be a Context and, to
	 * submit, a CommonPopUpInterface.
	 */
	public PopUp(int view_id, Object object,
			Map<String, Map<String, String>> mapPopUpDetail, int requestcode) {
		this.view_id = view_id;
		this.object = object;
		this.context = (Context) object;
		this.requestcode = requestcode;
		this.mapPopUpDetail = mapPopUpDetail;
	}

	/**
	 * Leaves context, object and mPrefs null. commonGeoRecord1 takes everything as arguments and
	 * so works on such an instance. commonGeoRecord sets mPrefs from its object.
	 */
	public PopUp() {

	}

	/**
	 * initializing pop up show type. 1. Password Popup 2. Name Pop Up 3. Address Pop Up
	 */
	public void showPopUp(ApplicationClass applicationObj) {
		// Any exception while building the dialog is only logged, so the caller gets no signal
		// that nothing was shown.
		try {
			// Loaded here because getLatitudeLongitude reads mPrefs later without checking for
			// null.
			mPrefs = AppPreferences.getAppPreferences(context);
			this.applicationObj = applicationObj;
			Log.i("info", "show name pop up previous");
			dialog = new Dialog(context);
			Log.i("info", "show name pop up after");
			// setContentView comes before each show method because those look up their widgets
			// through dialog.findViewById.
			if (requestcode == 1) {
				dialog.setContentView(R.layout.password_pop_up);
				showPasswordPopUp();
				dialog.setTitle("Password");
			} else if (requestcode == 2) {
				dialog.setContentView(R.layout.name_pop_up);
				showNamePopUp(applicationObj);
				dialog.setTitle("Name");
			} else if (requestcode == 3) {
				dialog.setContentView(R.layout.address_pop_up);
				showAddressPopUp(applicationObj);
				dialog.setTitle("Address Details");
			}

			// Touches outside the dialog do not close it, so a half-filled form is not lost by a
			// stray tap.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Show password pop up and its functionality. On submit the validated
	 * password is passed back through CommonPopUpInterface.
	 */
	private void showPasswordPopUp() {
		try {
			final ClearableEditText edt_password_value = (ClearableEditText) dialog.findViewById(R.id.edt_password);
			final ClearableEditText edt_confirm_password_value = (ClearableEditText) dialog.findViewById(R.id.edt_confirm_password);
			edt_password_value.setBackgroundResource(R.drawable.edt_txt_shape);
			edt_confirm_password_value.setBackgroundResource(R.drawable.edt_txt_shape);
			// Marks both fields so ValidateFields.validateMandatoryFields checks them on submit.
			edt_password_value.setMandatory();
			edt_confirm_password_value.setMandatory();
			
			if (mapPopUpDetail != null) {

				Set<String> keys = mapPopUpDetail.keySet();

				Log.i("info", "keys set ::" + keys);

				for (Iterator<String> iterator = keys.iterator(); iterator
						.hasNext();) {

					String key = iterator.next();

					// Only the "PASSWORD" section is used here; its inner keys PASSWORD and
					// CONFIRM_PASSWORD prefill the two fields.
					if (key.equalsIgnoreCase("PASSWORD")) {
						Map<String, String> value = mapPopUpDetail.get(key);

						Set<String> namekeys = value.keySet();
						for (Iterator<String> j = namekeys.iterator(); j
								.hasNext();) {

							String key1 = j.next();

							Log.i("info", "key1 value is ::"
									+ value.get(key1));

							if (key1.equalsIgnoreCase("PASSWORD")) {
								edt_password_value.setText(value.get(key1));

							} else if (key1.equalsIgnoreCase("CONFIRM_PASSWORD")) {
								edt_confirm_password_value.setText(value.get(key1));

							}
						}

					}

				}

			}
			Button btn_submit_password = (Button) dialog
					.findViewById(R.id.btn_submit_password);
			Button btn_cancel_password = (Button) dialog
					.findViewById(R.id.btn_cancel_password);
			btn_cancel_password.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			btn_submit_password.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Backgrounds are restored to the normal shape before validating again, so the
					// look from an earlier attempt does not carry over.
					edt_password_value.setBackgroundResource(R.drawable.edt_txt_shape);
					edt_confirm_password_value.setBackgroundResource(R.drawable.edt_txt_shape);
					// Validates the mandatory fields inside the dialog's content view; on failure
					// only the length alert is shown and the dialog stays open.
					boolean hasNoError = ValidateFields.validateMandatoryFields(dialog.findViewById(android.R.id.content), true);
					if(!hasNoError){
						new CustomAlertDialog(context).showAlert("Alert!",
								"Password must be of minimum 4 characters and max 20 characters.", 0, R.drawable.ic_alert_red, "YES", "", null);
					}
					else if(edt_password_value.getText().toString().trim().equals(edt_confirm_password_value.getText().toString().trim())){
						CommonPopUpInterface comPopUp = (CommonPopUpInterface) object;
						comPopUp.getPasswordFromInterface(view_id, edt_password_value.getText().toString());
						dialog.dismiss();
					}
					else if(!edt_password_value.getText().toString().equals(edt_confirm_password_value.getText().toString())){
						new CustomAlertDialog(context).showAlert("Alert!",
								"Both Password and Confirm Password are not same.", 0, R.drawable.ic_alert_red, "YES", "", null);
					}

				}

			});
		} catch (Exception e) {
			Log.i("info", "Exception in showPasswordPopUp : " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Show Name details in Pop up.
	 * 
	 * @param applicationObj supplies the name format
	 */
	private void showNamePopUp(final ApplicationClass applicationObj) {
		try {
			final ClearableEditText edt_first_name = (ClearableEditText) dialog
					.findViewById(R.id.edt_first_name);
			final ClearableEditText edt_middle_name = (ClearableEditText) dialog
					.findViewById(R.id.edt_middle_name);
			final ClearableEditText edt_last_name = (ClearableEditText) dialog
					.findViewById(R.id.edt_last_name);
			edt_first_name.setBackgroundResource(R.drawable.edt_txt_shape);
			edt_last_name.setBackgroundResource(R.drawable.edt_txt_shape);
			// First and last name are mandatory; the middle name may be empty.
			edt_first_name.setMandatory();
			edt_last_name.setMandatory();
			if (mapPopUpDetail != null) {
				Log.i("info", "driver is not null ::");
				Set<String> keys = mapPopUpDetail.keySet();

				Log.i("info", "keys set ::" + keys);

				for (Iterator<String> iterator = keys.iterator(); iterator
						.hasNext();) {

					String key = iterator.next();

					if (key.equalsIgnoreCase("NAME")) {
						Map<String, String> value = mapPopUpDetail.get(key);

						Set<String> namekeys = value.keySet();
						for (Iterator<String> j = namekeys.iterator(); j
								.hasNext();) {

							String key1 = j.next();

							Log.i("info", "key1 value is ::"
									+ value.get(key1));

							if (key1.equalsIgnoreCase("FIRST_NAME")) {
								edt_first_name.setText(value.get(key1));

							} else if (key1.equalsIgnoreCase("MIDDLE_NAME")) {
								edt_middle_name.setText(value.get(key1));

							} else if (key1.equalsIgnoreCase("LAST_NAME")) {
								edt_last_name.setText(value.get(key1));

							}
						}

					}

				}

			}

			Button btn_submit_name = (Button) dialog
					.findViewById(R.id.btn_submit_name);
			Button btn_cancel_name = (Button) dialog
					.findViewById(R.id.btn_cancel_name);

			btn_cancel_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			btn_submit_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					edt_first_name.setBackgroundResource(R.drawable.edt_txt_shape);
					edt_last_name.setBackgroundResource(R.drawable.edt_txt_shape);
					boolean hasNoError = ValidateFields.validateMandatoryFields(dialog.findViewById(android.R.id.content), true);
					if(hasNoError){
						String profile_type_name;
						String format;
						// With no format from applicationObj, the first-middle-last order is
						// assumed.
						if (applicationObj.getNameFormat() != null)
							format = applicationObj.getNameFormat();
						else
							format = "FIRST_NAME MIDDLE_NAME LAST_NAME";
						// Any other format, compared case-insensitively, gives last-comma-first
						// order. With first "Ann", empty middle and last "Lee", the result is "Ann
						// Lee" here or "Lee,  Ann" below, with a double space where the middle
						// name would be.
						if (format.equalsIgnoreCase("FIRST_NAME MIDDLE_NAME LAST_NAME")) {
							profile_type_name = edt_first_name.getText().toString().trim() + " " + edt_middle_name.getText().toString().trim() + " " +edt_last_name.getText().toString().trim();
						}
						else {
							profile_type_name = edt_last_name.getText().toString().trim() + ", " + edt_middle_name.getText().toString().trim() + " " + edt_first_name.getText().toString().trim();
						}
						CommonPopUpInterface comPopUp = (CommonPopUpInterface) object;
						// Passes the three trimmed parts and the composed display name together,
						// so the caller does not rebuild the name.
						comPopUp.getNameFromInterface(view_id, edt_first_name.getText().toString().trim(), edt_middle_name.getText().toString().trim(), edt_last_name.getText().toString().trim(), profile_type_name);
						dialog.dismiss();
					}

				}
			});
		} catch (Exception e) {
			Log.i("info", "Exception in showNamePopUp : " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * * Show Address details in Pop up and its functionality.
	 * 
	 * @param applicationObj when null, the map option is hidden
	 */
	private void showAddressPopUp(final ApplicationClass applicationObj) {
		// Declared outside the try so the finally block can close it even when setup fails
		// partway.
		DataBaseHelper db = null;
		try {
			edt_address1 = (ClearableEditText) dialog
					.findViewById(R.id.edt_address1);
			edt_address2 = (ClearableEditText) dialog
					.findViewById(R.id.edt_address2);
			spinner_state = (Spinner) dialog.findViewById(R.id.spinner_state);
			final Spinner spinner_country = (Spinner) dialog
					.findViewById(R.id.spinner_country);
			edt_company_city = (ClearableEditText) dialog
					.findViewById(R.id.edt_city);
			edt_company_zip = (ClearableEditText) dialog.findViewById(R.id.edt_zip);
			edt_geofence_name = (ClearableEditText) dialog.findViewById(R.id.edt_geofence_name);
			chk_map = (CheckBox) dialog.findViewById(R.id.chk_map);
			TextView txtView = (TextView) dialog.findViewById(R.id.txt_map);
			// Without an application object the map box and its label are hidden and disabled, so
			// the user cannot tick it.
			if (applicationObj == null) {
				chk_map.setEnabled(false);
				chk_map.setVisibility(View.GONE);
				txtView.setVisibility(View.GONE);
			}

			edt_address1.setMandatory();

			edt_company_city.setMandatory();
			
			edt_geofence_name.setMandatory();

			edt_address1.setBackgroundResource(R.drawable.edittext_boundary);

			edt_company_city
					.setBackgroundResource(R.drawable.edittext_boundary);
			
			edt_geofence_name.setBackgroundResource(R.drawable.edittext_boundary);

			spinner_country.setBackgroundResource(R.drawable.spinner_boundary);

			spinner_state.setBackgroundResource(R.drawable.spinner_boundary);

			// Starts empty so that, without prefilled data, no country name matches and position 0
			// stays selected.
			String selected_country_name ="";
			if (mapPopUpDetail != null) {

				Set<String> keys = mapPopUpDetail.keySet();

				Log.i("info", "keys set ::" + keys);

				for (Iterator<String> iterator = keys.iterator(); iterator
						.hasNext();) {

					String key = iterator.next();

					if (key.equalsIgnoreCase("ADDRESS")) {
						Map<String, String> value = mapPopUpDetail.get(key);

						Set<String> namekeys = value.keySet();
						for (Iterator<String> j = namekeys.iterator(); j
								.hasNext();) {

							String key1 = j.next();

							Log.i("info", "key1 value is ::"
									+ value.get(key1));

							if (key1.equalsIgnoreCase("ADDRESS1")) {
								edt_address1.setText(value.get(key1));

							} else if (key1.equalsIgnoreCase("ADDRESS2")) {
								edt_address2.setText(value.get(key1));

							} else if (key1.equalsIgnoreCase("CITY")) {
								edt_company_city.setText(value.get(key1));

							} else if (key1.equalsIgnoreCase("ZIP_CODE")) {
								edt_company_zip.setText(value.get(key1));

							} else if (key1.equalsIgnoreCase("STATE_NAME")) {
								// Only remembered here; getStateList selects the matching state
								// once a country's states are loaded.
								selected_state_name = value.get(key1);
							} else if (key1
									.equalsIgnoreCase("COUNTRY_NAME")) {
								selected_country_name = value.get(key1);
							} else if (key1.equalsIgnoreCase("GEOFENCE_NAME")) {
								edt_geofence_name.setText(value.get(key1));
							}
						}

					}

				}

			}

			String[] from = new String[] { "COUNTRY_NAME" };
			int[] to = new int[] { android.R.id.text1 };
			// The first SELECT adds a placeholder row with _id 0, and the code treats position 0
			// as that placeholder when validating; the _id alias gives SimpleCursorAdapter the
			// column it needs.
			String sql = "SELECT  0 as _id, '--Select Country--' as COUNTRY_NAME, '--' as COUNTRY_CODE "
					+ " UNION ALL  SELECT COUNTRY_ID as _id, "
					+ " COUNTRY_NAME, COUNTRY_CODE "
					+ " from TBL_COUNTRIES;";
			db = new DataBaseHelper(context);
			final Cursor cursorForCountryList = db.getCursor(sql);
			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(context,
					android.R.layout.simple_spinner_dropdown_item,
					cursorForCountryList, from, to, 1);
			spinner_country.setAdapter(mAdapter);
			// Closing the country cursor and swapping the state adapter's cursor for null on
			// dismiss releases both cursors however the dialog closes.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface d) {
					cursorForCountryList.close();
					if (spinner_state.getAdapter() instanceof SimpleCursorAdapter)
						((SimpleCursorAdapter) spinner_state.getAdapter()).changeCursor(null);
				}
			});
			// Builds an initial state list for the current country_id and keeps the spinner
			// disabled until a country is chosen through onItemSelected.
			getStateList();
			spinner_state.setEnabled(false);
			if (mapPopUpDetail != null) {
				int countryPos = 0;
				// Walks the country cursor for an exact, case-sensitive COUNTRY_NAME match; with
				// no match, position 0 is selected.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					cursorForCountryList.moveToPosition(i);
					String temp = cursorForCountryList.getString(cursorForCountryList
							.getColumnIndex("COUNTRY_NAME"));
					if (selected_country_name != null && temp.contentEquals(selected_country_name)) {
						Log.d("TAG", "Found match");
						countryPos = i;
						break;
				      }
				}
				spinner_country
				.setSelection(countryPos);
			}
			
			db.close();
			// Registered here; country_id, country_name and the state list are updated only
			// through this listener, not by setSelection itself.
			spinner_country.setOnItemSelectedListener(this);
			Button btn_cancel_address = (Button) dialog
					.findViewById(R.id.btn_cancel_address);
			btn_cancel_address.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			Button btn_submit_address = (Button) dialog
					.findViewById(R.id.btn_submit_address);
			btn_submit_address.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					edt_address1.setBackgroundResource(R.drawable.edittext_boundary);

					edt_company_city
							.setBackgroundResource(R.drawable.edittext_boundary);
					
					edt_geofence_name.setBackgroundResource(R.drawable.edittext_boundary);

					spinner_country
							.setBackgroundResource(R.drawable.spinner_boundary);

					spinner_state
							.setBackgroundResource(R.drawable.spinner_boundary);

					// The spinners are checked separately from ValidateFields: position 0 (the
					// placeholder) gets the error background.
					if (spinner_country.getSelectedItemPosition() == 0) {
						spinner_country
								.setBackgroundResource(R.drawable.error_edt_txt_bg);
					} else {
						spinner_country
								.setBackgroundResource(R.drawable.spinner_boundary);
					}

					if (spinner_state.getSelectedItemPosition() == 0) {
						spinner_state
								.setBackgroundResource(R.drawable.error_edt_txt_bg);
					} else {
						spinner_state
								.setBackgroundResource(R.drawable.spinner_boundary);
					}

					boolean hasNoError = ValidateFields.validateMandatoryFields(dialog.findViewById(android.R.id.content), true);

					// Every mandatory field and both spinners must pass; otherwise only the
					// highlighting changes and the dialog stays open.
					if (hasNoError
							&& spinner_state.getSelectedItemPosition() != 0
							&& spinner_country.getSelectedItemPosition() != 0) {
						// Without a network an alert is shown and the dialog stays open, so the
						// user can retry.
						if (CommonFunction
								.isNetworkAvailable(PopUp.this.context)) {

							progress_dialog = new CommonFunction(context)
									.showProgressDialog();
							progress_dialog.show();
							String address = "";
							String addressline2 = "";
							if (edt_address2.getText().toString()
									.equalsIgnoreCase("")){
								addressline2 ="";
								Log.i("info","address 2 is blank:");
							}
							else{
								Log.i("info","address 2 is not blank:");
								addressline2 = ", "+edt_address2.getText().toString().trim();
							}


							// Uses the spinner codes and no zip. For example, "12 Main St", "Unit
							// 4", "Springfield", state "IL" and country "US" give "12 Main St,
							// Unit 4,Springfield,IL,US".
							address = edt_address1.getText().toString()
									+ addressline2
									+ ","
									+ edt_company_city.getText().toString()
									+ ","
									+ state_name
									+ ","
									+ country_name;
							// Clears the shared statics so a result from an earlier dialog cannot
							// be mistaken for this one.
							lat = 0.0;
							lon = 0.0;
							popUpId = 0;
							// the geocoded result comes back through getLatitudeLongitude
							GetGeoPoint getgeoPoint = new GetGeoPoint();
							getgeoPoint.initAddressDetail(1001,
									PopUp.this, address);
						

						} else {
							new CustomAlertDialog(PopUp.this.context)
									.showAlert("Alert!",
											"No Internet connectivity.", 0, 
											R.drawable.ic_alert_red, "YES",
											"", null);
						}
					}

				}
			});

		} catch (Exception e) {
			Log.i("info",
					"Exception in showAddressPopUp : "
							+ e.getMessage());
			e.printStackTrace();
		}finally{
			if(db != null)
				db.close();
		}
	}

	/**
	 * Geocoding callback: it works out the radius and type, rebuilds the address with zip, then
	 * either opens the map screen or stores and reports the coordinates, and finally closes both
	 * dialogs. Exceptions are only logged, and in that case both dialogs stay open.
	 */
	@Override
	public void getLatitudeLongitude(int requestCode, double lat1, double long1) {
		try {
			Log.i("info", "lat in interface :" + lat1
					+ " long  in interface " + long1);
			int radius;
			String geofence_type;
			// A non-empty "geofence" preference takes its radius from the application's
			// getGeoFenceRadius, with "Meter" stripped: "250 Meter" becomes 250, while a
			// non-numeric value throws NumberFormatException into the catch below.
			if (!mPrefs.getStringValue("geofence", "").equalsIgnoreCase("")) {
				radius = Integer.parseInt(((ApplicationClass) context.getApplicationContext()).getGeoFenceRadius().replace("Meter", "").trim());
				geofence_type = mPrefs.getStringValue("geofence", "");
			}
			else {
				// Without the preference the radius is 100 and the type CIRCLE. Disabling the box
				// does not untick it, so a ticked box still takes the map branch.
				radius = Integer.parseInt("100 Meter".replace("Meter", "").trim());
				geofence_type = "CIRCLE";
				chk_map.setEnabled(false);
			}
			String addressLine2 = "";
			String zipCode = "";
			if (edt_address2.getText().toString()
					.equalsIgnoreCase("")){
				addressLine2 ="";
				Log.i("info","address 2 is blank:");
			}
			else{
				Log.i("info","address 2 is not blank:");
				addressLine2 = ", "+edt_address2.getText().toString().trim();
			}
			if (edt_company_zip.getText().toString()
					.equalsIgnoreCase("")){
				zipCode ="";
				Log.i("info","zipcode is blank:");
			}
			else{
				Log.i("info","zipCode is not blank:");
				zipCode = "- "+edt_company_zip.getText().toString().trim();
			}
			// Unlike the geocoding string, this adds spaces after commas and the zip after the
			// state code: "12 Main St, Unit 4, Springfield, IL- 62704, US".
			String address = edt_address1.getText().toString() + addressLine2 + ", "
					+ edt_company_city.getText().toString() + ", "
					+ state_name + zipCode + ", "
					+ country_name;
			// Map branch: the address is reported with 0.0, 0.0, and the geocoded point, radius,
			// type and view_id go to GeofenceActivity as extras; the shared statics keep the zeros
			// set at submit.
			if (chk_map.isChecked()) {
				CommonPopUpInterface comPopUp = (CommonPopUpInterface) object;
				comPopUp.getAddressFromInterface(
						view_id,
						edt_address1.getText().toString(),
						edt_address2.getText().toString(),
						state_id+"",
						country_id+"",
						state_name,
						country_name,
						edt_company_city.getText()
								.toString(),
						edt_company_zip.getText().toString(),
						address, 0.0, 0.0, edt_geofence_name.getText().toString());
				Intent intent = new Intent(context, GeofenceActivity.class);
				intent.putExtra("latitude", lat1);
				intent.putExtra("longitude", long1);
				intent.putExtra("Geofence Radius", radius);
				intent.putExtra("Geofence", geofence_type);
				intent.putExtra("Clickid", view_id);
				this.context.startActivity(intent);
				// Logs the static fields, which are still 0.0 on this branch, not lat1 and long1.
				Log.i("info", "after intent lat" + lat
						+ " longitude:" + lon);
			} else {
				// Non-map branch: the shared statics are set before the callback, so code reading
				// PopUp.lat, PopUp.lon, popUpId and geofenceRadius sees this result.
				popUpId = PopUp.this.view_id;
				lat = lat1;
				lon = long1;
				geofenceRadius = radius;
				CommonPopUpInterface comPopUp = (CommonPopUpInterface) object;
				comPopUp.getAddressFromInterface(
						view_id,
						edt_address1.getText().toString(),
						edt_address2.getText().toString(),
						state_id+"",
						country_id+"",
						state_name,
						country_name,
						edt_company_city.getText()
								.toString(),
						edt_company_zip.getText().toString(),
						address, lat1, long1, edt_geofence_name.getText().toString());
			}
			// Both branches dismiss the progress dialog and the pop-up the same way; the check
			// only changes what is logged.
			if (lat == 0.0 && lon == 0.0) {
				Log.i("info", "both are zero :" + lat + " lon:" + lon);
				progress_dialog.dismiss();
				dialog.dismiss();
			} else {
				Log.i("info", "both are not zero lat:" + lat
						+ " lon:" + lon);
				progress_dialog.dismiss();
				dialog.dismiss();
			}
		} catch (Exception e) {
			Log.i("info", "Exception in getLatitudeLongitude : " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * One listener serves both spinners, told apart by view id. Choosing a country enables the
	 * state spinner and, for a real country, stores its code and reloads states. Choosing the
	 * placeholder sets country_id to 0 but keeps the old code and state list.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		switch (parent.getId()) {
		case R.id.spinner_country:
			spinner_state.setEnabled(true);
			final Cursor cursorForCountry = (Cursor) parent
					.getItemAtPosition(position);
			country_id = cursorForCountry.getLong(cursorForCountry
					.getColumnIndex("_id"));
			// Placeholder _id 0 is skipped so the state list is not rebuilt for the "--Select
			// Country--" row.
			if (country_id != 0) {
				country_name = cursorForCountry.getString(cursorForCountry
						.getColumnIndex("COUNTRY_CODE"));
				Log.i("info", "country_name1 " + country_name);
				getStateList();
			}
			break;

		case R.id.spinner_state:
			final Cursor cursorForState = (Cursor) parent
					.getItemAtPosition(position);
			state_id = cursorForState.getLong(cursorForState
					.getColumnIndex("_id"));
			// Only a real state replaces state_name; the placeholder leaves the previous code in
			// place.
			if (state_id != 0) {
				state_name = cursorForState.getString(cursorForState
						.getColumnIndex("STATE_CODE"));
				Log.i("info", "state_id " + state_id + " state_name "
						+ state_name);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the state spinner from TBL_STATES for the current country_id, with a placeholder
	 * row first, and reselects the remembered state when prefilled data exists.
	 */
	private void getStateList() {
		DataBaseHelper db = null;
		try {
			String[] from = new String[] { "STATE_NAME" };
			int[] to = new int[] { android.R.id.text1 };
			String sql = "SELECT 0 as _id, '--Select State--' as STATE_NAME,"
					+ " '--' as  STATE_CODE "
					+ "UNION ALL SELECT STATE_ID as _id,"
					+ " STATE_NAME,  STATE_CODE "
					+ "from TBL_STATES where COUNTRY_ID = " + country_id + ";";
			db = new DataBaseHelper(context);
			final Cursor cursorForStateList = db.getCursor(sql);
			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(context,
					android.R.layout.simple_spinner_dropdown_item,
					cursorForStateList, from, to, 1);
			// The new adapter is installed before the old cursor is released, so the spinner never
			// points at a closed cursor.
			final SpinnerAdapter oldStateAdapter = spinner_state.getAdapter();
			spinner_state.setAdapter(mAdapter);
			if (oldStateAdapter instanceof SimpleCursorAdapter)
				((SimpleCursorAdapter) oldStateAdapter).changeCursor(null);
			if (mapPopUpDetail != null) {
				int statePos = 0;
				// Matches the remembered value against STATE_CODE exactly; if nothing matches, the
				// placeholder at position 0 is selected.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					cursorForStateList.moveToPosition(i);
					String temp = cursorForStateList.getString(cursorForStateList
							.getColumnIndex("STATE_CODE"));
					if (selected_state_name != null && temp.contentEquals(selected_state_name)) {
						Log.d("TAG", "Found match");
						statePos = i;
						break;
				      }
				}
				spinner_state
				.setSelection(statePos);
			}
			// Re-registered on each rebuild so state choices keep reaching onItemSelected.
			spinner_state.setOnItemSelectedListener(this);
			db.close();
		} catch (Exception e) {
			Log.i("info", "Exception in getStateList at PopUp.java : "
					+ e.getMessage());
			e.printStackTrace();
		}finally{
			if(db != null)
				db.close();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * This method is used to insert latitude and longitude 
	 * in Tbl_Geofence_cordinates table, Tbl_geofences table and 
	 * Tbl_geofence_mappings table.
	 * @param lat latitude
	 * @param lon longitude
	 * @param radius geofence radius
	 * @param applicationObj application object
	 * @param geofence geofence code
	 * @param object calling object
	 * @param id source id
	 * @param source_code source code
	 * @param geofence_name geofence name
	 */
	public void commonGeoRecord(double lat, double lon, float radius, ApplicationClass applicationObj, String geofence, Object object, long id, String source_code, String geofence_name){
		// The geofence row is written first because its id links the coordinate and mapping rows.
		// If that insert fails, they are written with GEOFENCE_ID -1. All three rows share one
		// timestamp string.
		try {
			long currentDateTime = DateTimeConverterFunction.getDefaultSecond();
			// object must be a Context; it replaces mPrefs, so the company and user ids come from
			// its preferences, defaulting to "" when absent.
			mPrefs = AppPreferences.getAppPreferences((Context) object);

			String company_id = mPrefs.getStringValue("company_id", "");
			String user_id = mPrefs.getStringValue("user_id", "");
			// The id and radius become text by concatenation, so a float radius of 100 is stored
			// as "100.0".
			long geofence_id = insertInTblGeofences(geofence, company_id, user_id, currentDateTime + "", object, lat, lon, id+"", source_code, geofence_name, radius + "");
			insertInTblGeoCordinates(lat, lon, company_id, user_id, currentDateTime + "", geofence_id, object);
			insertInTblGeoMappings(company_id, user_id, currentDateTime + "", geofence_id, id+"", source_code, object);
		}catch(Exception e){
			Log.i("info", "Exception in commonGeoRecord at PopUp.java : " + e.getMessage());
			e.printStackTrace();
		}
		
	}
	/**
	 * This method is used to insert latitude and longitude 
	 * in Tbl_Geofence_cordinates table, Tbl_geofences table and 
	 * Tbl_geofence_mappings table.
	 * @param lat latitude
	 * @param lon longitude
	 * @param radius geofence radius
	 * @param company_id company identifier
	 * @param user_id user who is currently login
	 * @param geofence geofence code
	 * @param object calling object
	 * @param id source id
	 * @param source_code source code
	 * @param geofence_name geofence name
	 */
	public void commonGeoRecord1(double lat, double lon, String radius,String company_id,String user_id, String geofence, Object object,String id, String source_code, String geofence_name){
		try {
			// One seconds value from getDefaultSecond is used as text for every date column in all
			// three rows.
			long currentDateTime = DateTimeConverterFunction.getDefaultSecond();
			// Each insert method catches its own exceptions, so the coordinate and mapping inserts
			// still run after a failed geofence insert.
			long geofence_id = insertInTblGeofences(geofence, company_id, user_id, currentDateTime + "", object, lat, lon, id, source_code, geofence_name, radius);
			insertInTblGeoCordinates(lat, lon, company_id, user_id, currentDateTime + "", geofence_id, object);
			insertInTblGeoMappings(company_id, user_id, currentDateTime + "", geofence_id, id, source_code, object);
		}catch(Exception e){
			Log.i("info", "Exception in commonGeoRecord1 at PopUp.java : " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * This method is used to insert data in TBl_GEOFENCE_MAPPINGS table
	 * @param company_id company identifier
	 * @param user_id user who is currently login
	 * @param current_date current date time
	 * @param geofence_id id of geofence in long format
	 * @param id source id
	 * @param source_code source code
	 * @param object calling object
	 */
	private void insertInTblGeoMappings(String company_id, String user_id, 
			String current_date, long geofence_id, String id, String source_code, Object object) {

		DataBaseHelper dbManager = null;
		try {
			// Each insert opens and closes its own DataBaseHelper, so object must be a Context for
			// every call.
			dbManager = new DataBaseHelper((Context)object);
			ContentValues geo_mapping_values = new ContentValues();
			geo_mapping_values.put("COMPANY_ID", company_id);

			geo_mapping_values.put("SOURCE_CODE", source_code);
			geo_mapping_values.put("SOURCE_ID", id);
			// Links this row to the TBL_GEOFENCES row; -1 when that insert threw.
			geo_mapping_values.put("GEOFENCE_ID", geofence_id);
			geo_mapping_values.put("STATUS", "A");
			geo_mapping_values.put(" START_DATE", current_date);
			// Start and end dates are the same creation timestamp.
			geo_mapping_values.put("END_DATE", current_date);
			geo_mapping_values.put("CREATED_BY", user_id);
			geo_mapping_values.put("CREATED_ON", current_date);
			geo_mapping_values.put("UPDATED_BY", user_id);
			geo_mapping_values.put("LAST_UPDATED_ON", current_date);
			geo_mapping_values.put("DB_ID", "");
			// The new row id is only logged, not returned to the caller.
			long mapping_id = dbManager.insert("TBL_GEOFENCE_MAPPINGS", geo_mapping_values);
			Log.i("info", "Mapping id " + mapping_id);

		} catch (Exception e) {
			Log.i("info",
					"Exception in insertInTblGeoMappings : "
							+ e.getMessage());
			e.printStackTrace();
		} finally {
			if (dbManager != null) {
				dbManager.close();
			}
		}

	}

	/**
	 * This method is used to insert data in TBl_GEOFENCE_CORDINATES table
	 * @param latitude latitude
	 * @param longitude longitude
	 * @param company_id company identifier
	 * @param user_id user who is currently login
	 * @param current_date current date time
	 * @param geofence_id id of geofence in long format
	 * @param object calling object
	 */
	private long insertInTblGeoCordinates(double latitude, double longitude,
			String company_id, String user_id, String current_date,
			long geofence_id, Object object) {
		// Stays -1 if the helper or insert throws before a row id is returned.
		long geofence_cordinates_id = -1;
		DataBaseHelper dbManager = null;
		try {
			dbManager = new DataBaseHelper((Context)object);
			ContentValues geofence_cordinate_values = new ContentValues();
			geofence_cordinate_values.put("COMPANY_ID", company_id);
			geofence_cordinate_values.put("GEOFENCE_ID", geofence_id);
			// A single coordinate, numbered 1, holds the centre point; the radius is stored on the
			// geofence row.
			geofence_cordinate_values.put("CORDINATE_NUMBER", "1");
			geofence_cordinate_values.put("LATITUDE", latitude);
			geofence_cordinate_values.put("LONGITUDE", longitude);
			geofence_cordinate_values.put("STATUS", "A");
			geofence_cordinate_values.put("START_DATE", current_date);
			geofence_cordinate_values.put("END_DATE", current_date);
			geofence_cordinate_values.put("CREATED_BY", user_id);
			geofence_cordinate_values.put("CREATED_ON", current_date);
			geofence_cordinate_values.put("UPDATED_BY", user_id);
			geofence_cordinate_values.put("LAST_UPDATED_ON", current_date);
			geofence_cordinate_values.put("VENDOR_COMPANY_ID", "");
			geofence_cordinate_values.put("CUSTOMER_COMPANY_ID", "");
			geofence_cordinate_values.put("SOURCE_CODE", "");
			geofence_cordinate_values.put("DB_ID", "");
			geofence_cordinate_values.put("UPDATION_FLAG", "N");

			geofence_cordinates_id = dbManager.insert("TBL_GEOFENCE_CORDINATES",
					geofence_cordinate_values);

			Log.i("info",
					"geoCordinateId " + geofence_cordinates_id);

		} catch (Exception e) {
			Log.i("info",
					"Exception in insertInTblGeoCordinates : "
							+ e.getMessage());
			e.printStackTrace();
		} finally {
			if (dbManager != null) {
				dbManager.close();
			}
		}

		return geofence_cordinates_id;

	}

	/**
	 * This method is used to insert data in TBl_GEOFENCES table
	 * @param geofence geofence code
	 * @param company_id company identifier
	 * @param user_id user who is currently login
	 * @param current_date current date time
	 * @param calling_object calling object
	 * @param geofence_center_latitude center latitude
	 * @param geofence_center_longitude center longitude
	 * @param source_id source id
	 * @param source_code source code
	 * @param geofence_name geofence name
	 * @param radius geofence radius
	 */
	private long insertInTblGeofences(String geofence,
			String company_id, String user_id, String current_date, Object calling_object, 
			double geofence_center_latitude, double geofence_center_longitude
			, String source_id, String source_code, String geofence_name, String radius) {
		// Returned as -1 when the type lookup, helper or insert throws; the callers pass it on to
		// the other two rows.
		long geofence_id = -1;
		DataBaseHelper dbManager = null;
		try {
			// The type id is looked up from the geofence code before the helper opens, so a failed
			// lookup skips the insert.
			String geofence_type_id = new CommonDao().getTypeId(geofence, (Context)calling_object);
			dbManager = new DataBaseHelper((Context)calling_object);
			ContentValues geofence_values = new ContentValues();
			geofence_values.put("COMPANY_ID", company_id);
			geofence_values.put("GEOFENCE_TYPE_ID", geofence_type_id);
			geofence_values.put("GEOFENCE_CODE", geofence);
			geofence_values.put("GEOFENCE_TITLE", "");
			geofence_values.put("GEOFENCE_DESCRIPTION", "");

			// Fixed display values for fill and border colour, opacity and border width are
			// written on every row.
			geofence_values.put("GEOFENCE_COLOR", "FF0000");
			geofence_values.put("GEOFENCE_OPACITY ", "0.35");
			geofence_values.put("GEOFENCE_BORDER_COLOR", "FF0000");
			geofence_values.put("GEOFENCE_BORDER_WIDTH", "2");

			geofence_values.put("GEOFENCE_BORDER_OPACITY", "0.35");
			geofence_values.put("GEOFENCE_AREA", "");
			geofence_values.put("GEOFENCE_VERTEX", "");
			// Source columns are left empty here; the source link is recorded in
			// TBL_GEOFENCE_MAPPINGS.
			geofence_values.put("SOURCE_CODE", "");

			geofence_values.put("SOURCE_ID", "");

			geofence_values.put("GEOFENCE_STATUS_ID", "");


			geofence_values.put("STATUS", "A");
			geofence_values.put("START_DATE", current_date);
			geofence_values.put("END_DATE", current_date);
			geofence_values.put("CREATED_BY", user_id);
			geofence_values.put("CREATED_ON", current_date);
			geofence_values.put("UPDATED_BY", user_id);
			geofence_values.put("LAST_UPDATED_ON", current_date);
			geofence_values.put("DB_ID", "");
			geofence_values.put("GEOFENCE_CENTER_LATITUDE",
					geofence_center_latitude);
			geofence_values.put("GEOFENCE_CENTER_LONGITUDE",
					geofence_center_longitude);
			// Stored as the text passed in, such as "100.0" from commonGeoRecord.
			geofence_values.put("GEOFENCE_RADIUS", radius);
			geofence_values.put("UPDATION_FLAG", "N");
			geofence_values.put("GEOFENCE_NAME", geofence_name);

			// The id returned by dbManager.insert becomes the key that links the coordinate and
			// mapping rows.
			geofence_id = dbManager.insert("TBL_GEOFENCES", geofence_values);

		} catch (Exception e) {
			Log.i("info",
					"Exception in insertInTblGeofences : "
							+ e.getMessage());
			e.printStackTrace();
		} finally {
			if (dbManager != null) {
				dbManager.close();
			}
		}
		return geofence_id;

	}
}
