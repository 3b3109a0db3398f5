/*
 * Registers a new driver from a form whose name, password and address fields are filled through
 * PopUp dialogs, first locally and then on the server. Popup callbacks and the onResume/onRestart
 * hooks gradually fill two ContentValues and a DriverBean, which act as the shared state.
 * Submitting runs a fixed chain: signUpDriver checks the login name in the local TBL_USERS and
 * then through the checkUserExistence web call, whose reply is handled by checkUser.
 * signUpUserAtlocally then inserts the user, address, profile and geofence rows, and
 * syncDriverSignUp sends them to the server. handleDriverDataSync writes the returned server ids
 * back and finishes with the bean as a RESULT_OK result, or deletes the local rows on a
 * server-side rejection.
 */
package com.fenterex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.beans.DriverBean;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.map.GeofenceActivity;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CustomAlertDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.GeoFenceWebServiceMethod;
import com.fenterex.misc.ValidateFields;
import com.fenterex.popup.CommonPopUpInterface;
import com.fenterex.popup.PopUp;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Acts as its own click and focus listener and as the CommonPopUpInterface receiver, so the
 * get*FromInterface callbacks below are how PopUp hands the entered name, password and address
 * back to this screen.
 */
public class AddNewDriverActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener,
		CommonPopUpInterface{

	/**
	 * All six fields are marked mandatory in onCreate and checked by ValidateFields on submit.
	 * Name, password and address are not typed directly; their text is set by the popup callbacks.
	 */
	private ClearableEditText edt_driver_employee_no_init, edt_driver_name_init, edt_driver_email_init,
			edt_driver_login_name_init, edt_driver_password_init, edt_driver_address1_init;
	/**
	 * Mirrors what the user entered. Its first name, password and address1 getters decide whether
	 * each popup opens prefilled. It is returned to the caller inside the result intent when the
	 * server sync succeeds.
	 */
	public DriverBean driverBean;
	/**
	 * Column values for the TBL_USERS and TBL_ADDRESSES inserts, built in pieces. Popup callbacks
	 * add the name, password and address parts, onResume/onRestart add the coordinates, and the
	 * insert methods add the remaining columns just before inserting.
	 */
	private ContentValues userValues, addressValues;
	/**
	 * Set by the address popup callback and copied into driverBean only at the end, in
	 * setDriverBeanValues.
	 */
	private String country_id, state_id;
	private ApplicationClass app;
	/**
	 * Created in signUpDriver and dismissed on each terminal path of the sign-up chain, whether
	 * that path succeeds, fails or throws.
	 */
	private ProgressDialog progress_dialog;
	private String stateName, countryName;
	private AppPreferences mPrefs;
	/**
	 * Taken from the synced row in syncDriverSignUp so that handleDriverDataSync can rebuild the
	 * server's exact duplicate-name message.
	 */
	private String driverLoginName;
	/**
	 * Namespace passed to each SoapObject built for the sync request.
	 */
	private final String NAMESPACE ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_driver_layout);
		// A new bean and new value sets are created on every onCreate, so nothing entered earlier
		// carries into a fresh instance.
		mPrefs = AppPreferences.getAppPreferences(this);
		driverBean = new DriverBean();
		userValues = new ContentValues();
		addressValues = new ContentValues();

		app = (ApplicationClass) getApplication();

		edt_driver_employee_no_init = (ClearableEditText) findViewById(R.id.edt_driver_employee_no_init);
		edt_driver_name_init = (ClearableEditText) findViewById(R.id.edt_driver_name_init);
		edt_driver_email_init = (ClearableEditText) findViewById(R.id.edt_driver_email_init);
		edt_driver_login_name_init = (ClearableEditText) findViewById(R.id.edt_driver_login_name_init);
		edt_driver_password_init = (ClearableEditText) findViewById(R.id.edt_driver_password_init);
		edt_driver_address1_init = (ClearableEditText) findViewById(R.id.edt_driver_address1_init);
		Button btn_submit = (Button) findViewById(R.id.btn_submit_driver_init);

		Button btn_show_map = (Button) findViewById(R.id.btn_show_map);

		// Marks each field so ValidateFields.validateMandatoryFields can find it when the form is
		// submitted.
		edt_driver_employee_no_init.setMandatory();
		edt_driver_name_init.setMandatory();
		edt_driver_email_init.setMandatory();
		edt_driver_login_name_init.setMandatory();
		edt_driver_password_init.setMandatory();
		edt_driver_address1_init.setMandatory();

		// The login field listens for focus only so it can copy the email in; the email field
		// itself has no listener.
		edt_driver_login_name_init.setOnFocusChangeListener(this);
		edt_driver_name_init.setOnFocusChangeListener(this);
		edt_driver_password_init.setOnFocusChangeListener(this);
		edt_driver_address1_init.setOnFocusChangeListener(this);

		// Click listeners are set as well as focus listeners, because tapping a field that already
		// has focus fires no focus change. Without them the popup could not be reopened.
		edt_driver_name_init.setOnClickListener(this);
		edt_driver_password_init.setOnClickListener(this);
		edt_driver_address1_init.setOnClickListener(this);

		btn_submit.setOnClickListener(this);
		btn_show_map.setOnClickListener(this);

		Log.i("info", "driver Bean : " + driverBean);

		Log.i("info", "driver Bean : " + driverBean.getDriverAddress1());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_submit_driver_init:

			signUpDriver();
			break;

		case R.id.edt_driver_name_init:
			callNamePopUp();
			break;

		case R.id.edt_driver_password_init:
			callPasswordPopUp();
			break;

		case R.id.edt_driver_address1_init:
			callAddressPopUp();
			break;

		case R.id.btn_show_map:
			// The map is only opened once an address has been chosen. It receives the coordinates
			// and radius from PopUp's static fields and the geofence string stored in preferences.
			if (!(edt_driver_address1_init.getText().toString().equalsIgnoreCase(""))) {
				Intent i = new Intent(this, GeofenceActivity.class);
				i.putExtra("latitude", PopUp.lat);
				i.putExtra("longitude", PopUp.lon);
				i.putExtra("Geofence Radius", PopUp.geofenceRadius);
				i.putExtra("Geofence", mPrefs.getStringValue("geofence", ""));
				startActivity(i);
			} else {
				new CustomAlertDialog(this).showAlert("Alert!",
						"Address Field is empty", Toast.LENGTH_SHORT, R.drawable.ic_alert_red, "OK", "", null);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		// Focus loss is ignored; only gaining focus triggers autofill or a popup.
		if (hasFocus) {

			switch (view.getId()) {

			case R.id.edt_driver_login_name_init:

				if (edt_driver_login_name_init.getText().toString().trim().length() == 0)
					edt_driver_login_name_init.setText(edt_driver_email_init.getText().toString());
				break;

			case R.id.edt_driver_name_init:

				callNamePopUp();
				break;

			case R.id.edt_driver_password_init:

				callPasswordPopUp();
				break;

			case R.id.edt_driver_address1_init:

				callAddressPopUp();
				break;
			default:

			}
		}

	}

	private void callPasswordPopUp() {


		try {

			Map<String, Map<String, String>> driverPasswordMap = new HashMap<String, Map<String,String>>();

			// With no saved password, a null map is passed so the popup opens empty. Otherwise the
			// stored password prefills both the password and the confirm entry.
			if (driverBean.getDriverPassword() != null) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("PASSWORD", driverBean.getDriverPassword());
				map.put("CONFIRM_PASSWORD", driverBean.getDriverPassword());
				driverPasswordMap.put("PASSWORD", map);
			} else {
				driverPasswordMap = null;
			}

			PopUp pwdPopUp = new PopUp(R.id.edt_driver_password_init,
					this, driverPasswordMap, 1);
			pwdPopUp.showPopUp(app);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void callNamePopUp() {

		try {

			Map<String, Map<String, String>> driverNameMap = new HashMap<String, Map<String,String>>();

			// Prefilling depends only on the first name being set, so the middle and last names
			// may go into the map as null values.
			if (driverBean.getDriverFirstName() != null) {

				Map<String, String> map = new HashMap<String, String>();
				map.put("FIRST_NAME", driverBean.getDriverFirstName());
				map.put("MIDDLE_NAME", driverBean.getDriverMiddleName());
				map.put("LAST_NAME", driverBean.getDriverLastName());
				driverNameMap.put("NAME", map);
			} else {
				// A null map tells PopUp there is nothing to prefill, the same convention as the
				// password and address popups.
				driverNameMap = null;
			}

			PopUp namePopUp = new PopUp(
					R.id.edt_driver_name_init, this, driverNameMap, 2);
			namePopUp.showPopUp(app);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void callAddressPopUp() {

		try {

			Map<String, Map<String, String>> addressMap = new HashMap<String, Map<String,String>>();

			// As with the name popup, only address1 decides whether to prefill. All other address
			// parts and the geofence name are copied as they are, including nulls.
			if (driverBean.getDriverAddress1() != null) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("ADDRESS1", driverBean.getDriverAddress1());
				map.put("ADDRESS2", driverBean.getDriverAddress2());
				map.put("CITY", driverBean.getDriverCity());
				map.put("ZIP_CODE", driverBean.getDriverZipCode());
				map.put("COUNTRY_NAME", driverBean.getDriverCountryName());
				map.put("STATE_NAME", driverBean.getDriverStateName());
				map.put("GEOFENCE_NAME", driverBean.getGeofenceName());
				addressMap.put("ADDRESS", map);
			} else {
				addressMap = null;
			}

			PopUp addressPopUp = new PopUp(
					R.id.edt_driver_address1_init, this, addressMap, 3);
			addressPopUp.showPopUp(app);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		try {
			Log.i("info", "onResume :" + PopUp.lat);
			Log.i("info", "onResume :" + PopUp.lon);
			Log.i("info", "onResume :" + PopUp.geofenceRadius);
			// Copies the coordinates PopUp last recorded, for example after returning from
			// GeofenceActivity, into both the address row values and the bean. This means the
			// later insert uses the most recent location.
			addressValues.put("LATITUDE", PopUp.lat);
			addressValues.put("LONGITUDE", PopUp.lon);

			driverBean.setDriverLatitude(PopUp.lat);
			driverBean.setDriverLongitude(PopUp.lon);
			super.onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		try {
			Log.i("info", "onRestart :" + PopUp.lat);
			Log.i("info", "onRestart :" + PopUp.lon);
			Log.i("info", "onResume :" + PopUp.geofenceRadius);
			// onRestart runs before onResume when the activity comes back from the stopped state,
			// so both write the same coordinates and the values from onResume are the ones that
			// remain.
			addressValues.put("LATITUDE", PopUp.lat);
			addressValues.put("LONGITUDE", PopUp.lon);
			driverBean.setDriverLatitude(PopUp.lat);
			driverBean.setDriverLongitude(PopUp.lon);

			super.onRestart();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*Webservice to check that user login name is already existing or not */
	private void checkUserExistence() {

		// The login name is sent exactly as typed, without trimming or upper-casing.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("userName", edt_driver_login_name_init.getText().toString());

		// The reply is delivered to userExistenceResponse, named here by its method name.
		WebServiceHandler.getServiceInstance(this).initWebService(
				"checkUserExistence", "userExistenceResponse", parameters);

	}

	public void userExistenceResponse(SoapObject response) {

		// An empty or missing response is ignored, leaving the screen unchanged.
		if(response == null || response.getPropertyCount() == 0)
			return;

		SoapObject result = (SoapObject)response.getProperty("return");
		// Only a non-"Success" x_RESULT causes a reaction: the dialog is dismissed and the whole
		// result object's text is shown.
		if(result.hasProperty("x_RESULT")) {
			if(!result.getProperty("x_RESULT").toString().equalsIgnoreCase("Success")) {
				progress_dialog.dismiss();
				new CustomAlertDialog(AddNewDriverActivity.this).showAlert("Alert!",
						 result.toString(), Toast.LENGTH_SHORT, R.drawable.ic_alert_red, "OK", "", null);

			}
		}


	}

	private void signUpDriver() {
		try {
			// Resets every field to the normal boundary background before validating again, so
			// highlights from an earlier failed attempt do not remain on fields that are now
			// filled.
			edt_driver_employee_no_init.setBackgroundResource(R.drawable.edittext_boundary);
			edt_driver_name_init.setBackgroundResource(R.drawable.edittext_boundary);
			edt_driver_email_init.setBackgroundResource(R.drawable.edittext_boundary);
			edt_driver_login_name_init.setBackgroundResource(R.drawable.edittext_boundary);
			edt_driver_password_init.setBackgroundResource(R.drawable.edittext_boundary);
			edt_driver_address1_init.setBackgroundResource(R.drawable.edittext_boundary);

			// Validates the whole content view. A false result stops sign-up before any dialog or
			// database work starts.
			boolean hasNoError = ValidateFields.validateMandatoryFields(
					findViewById(android.R.id.content), true);
			if (!hasNoError) {
				return;
			}

			// The network is checked first because the chain ends in web calls. When offline, only
			// an alert is shown and no progress dialog is opened.
			if (CommonFunction.isNetworkAvailable(this)) {

				progress_dialog = new CommonFunction(this).showProgressDialog();
				progress_dialog.show();
				// Checking that login name that is entered by user is exiting or not
				String loginName = edt_driver_login_name_init.getText().toString().trim().toUpperCase();
				// Both sides are upper-cased so the match ignores case, and each single quote is
				// doubled to keep the literal intact. For example, the login o'neil becomes the
				// literal 'O''NEIL'.
				String sql = "SELECT USER_ID FROM TBL_USERS WHERE UPPER(USER_NAME) =  '"+loginName.replace("'", "''")+"' ";


				Log.i("info", "sql at check user "+sql);
				DataBaseHelper db = new DataBaseHelper(this);
				Cursor cursor = db.getCursor(sql);
				// moveToFirst is true only when at least one matching row exists, which means the
				// name is already taken on this device.
				boolean userExists = cursor.moveToFirst();
				cursor.close();
				db.close();

				// A local match ends the flow here. Otherwise the server is asked, and its reply
				// arrives in checkUser.
				if(userExists){
					if (progress_dialog != null) {
						progress_dialog.dismiss();
						progress_dialog = null;
					}
					new CustomAlertDialog(AddNewDriverActivity.this).showAlert("Alert!",
							"User with same Login Name is already existing", Toast.LENGTH_SHORT, R.drawable.ic_alert_red, "OK", "", null);

				}
				else {

					Map<String, String> parameter = new HashMap<String, String>();
					parameter.put("userName", edt_driver_login_name_init.getText().toString().trim());
					WebServiceHandler webHandler = WebServiceHandler.getServiceInstance(this, this);
					webHandler.initWebService("checkUserExistence", "checkUser", parameter);

				}



			} else {
				new CustomAlertDialog(this).showAlert("Alert!",
						"No Internet connectivity", Toast.LENGTH_SHORT, R.drawable.ic_alert_red, "OK", "", null);
			}


		} catch (Exception e) {
			Log.i("info", "Exception in signUpDriver "+e.getMessage());
			e.printStackTrace();
		}
	}

	public void checkUser(SoapObject response){

		try {
			// The server's answer sits under "return". Only "Success" counts as the name being
			// free; any other x_RESULT value is reported as a duplicate login name.
			SoapObject sop = (SoapObject) response.getProperty("return");
			if(sop.hasProperty("x_RESULT"))
			{
				String result = sop.getProperty("x_RESULT").toString();
				Log.i("info", "result "+result);

				if (result.equalsIgnoreCase("Success"))
				{
					signUpUserAtlocally();
				} else {

					if (progress_dialog != null) {
						progress_dialog.dismiss();
						progress_dialog = null;
					}
					new CustomAlertDialog(AddNewDriverActivity.this).showAlert("Alert!",
							"User with same Login Name is already existing", Toast.LENGTH_SHORT, R.drawable.ic_alert_red, "OK", "", null);
				}


			}
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	//Locally insert driver
	private void signUpUserAtlocally() {


		app = (ApplicationClass) getApplication();
		// Company and admin ids from preferences are stamped into the company and
		// created/updated-by columns of both inserted rows.
		String company_Id = mPrefs.getStringValue("company_id", "");
		String admin_Id = mPrefs.getStringValue("user_id", "");

		String typeName = "DRIVER";
		// Looks up the user type id for "DRIVER", stored as USER_TYPE_ID on the new user row.
		String type_id = new CommonDao().getTypeId(typeName, this);

		//driver record is inserted into TBL_USERS first, then its address into TBL_ADDRESSES
		int user_id = insertInTableUser(type_id, company_Id, admin_Id);
		// The user row has to exist before the address row, because the address links to it
		// through SOURCE_ID. -1 signals a failed user insert.
		if(user_id != -1){
			int address_id = insertInTableAddresses(user_id, company_Id, admin_Id);

			if(address_id != -1){
				//map the new driver to tbl_user_profilevalues
				int profileValueId = new CommonFunction(AddNewDriverActivity.this).insertInTblUserProfilevalues(user_id+"", "DRIVER",
						AddNewDriverActivity.this);
				Log.i("info", "profileValueId at new driver addition "+profileValueId);

				// Stores the geofence for the new address using PopUp's static coordinates and
				// radius, tagged with the DRIVER source and the name chosen in the address popup.
				// This row must exist before syncDriverSignUp collects geofence data for the same
				// address_id.
				PopUp pop = new PopUp();
				Log.i("info", "while add new Driver lat and long :"+PopUp.lat+" long :"+PopUp.lon);
				Log.i("info2", "Add new driver geofence Name :"+driverBean.getGeofenceName());
				//geofence record is stored for the driver's address with DRIVER as source
				pop.commonGeoRecord(PopUp.lat, PopUp.lon, PopUp.geofenceRadius, app,
						mPrefs.getStringValue("geofence", ""), AddNewDriverActivity.this,
						address_id, "DRIVER", driverBean.getGeofenceName());

				syncDriverSignUp(type_id, user_id, address_id);

			} else {
				// If the address insert failed, the user row just inserted is deleted so no driver
				// without an address is left behind. The dialog is then closed and a toast is
				// shown.
				DataBaseHelper db = new DataBaseHelper(this);
				try {
					db.getWritableDatabase().delete("TBL_USERS", "USER_ID = ?", new String[] { String.valueOf(user_id) });
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
				progress_dialog.dismiss();
				Toast.makeText(AddNewDriverActivity.this, "Unable to add new driver due to technical fault.", Toast.LENGTH_SHORT).show();
			}
		}else {
			// If the user insert itself failed, nothing was written, so the only steps are closing
			// the dialog and showing the toast.
			progress_dialog.dismiss();
			Toast.makeText(AddNewDriverActivity.this, "Unable to add new driver due to technical fault.", Toast.LENGTH_SHORT).show();
		}
	}

	private int insertInTableUser(String type_id, String company_Id, String admin_Id){

		int user_id = -1;

		try
		{
			// A single timestamp is used for the start, end, created and updated columns, so all
			// four hold the same value.
			long dateTime = DateTimeConverterFunction.getDefaultSecond();
			String userName = edt_driver_login_name_init.getText().toString().trim();

			// These columns are added to userValues on top of the name and password columns that
			// the popup callbacks may already have put there.
			userValues.put("COMPANY_ID", company_Id);
			userValues.put("USER_SSN", "");
			userValues.put("USER_NAME", userName);

			userValues.put("USER_TYPE_ID", type_id);
			userValues.put("CONTACT_NUMBER", "");
			userValues.put("MOBILE_NUMBER", "");
			userValues.put("EMAIL_ADDRESS", edt_driver_email_init.getText().toString().trim());
			userValues.put("USER_DOB", "");
			userValues.put("USER_SEX", "M");
			userValues.put("STATUS", "A");
			userValues.put("START_DATE", dateTime);
			userValues.put("END_DATE", dateTime);
			userValues.put("CREATED_BY", admin_Id);
			userValues.put("CREATED_ON", dateTime);
			userValues.put("UPDATED_BY", admin_Id);
			userValues.put("LAST_UPDATED_ON", dateTime);

			userValues.put("EMPLOYEE_NUMBER",edt_driver_employee_no_init.getText().toString().trim());
			userValues.put("DB_ID", "");
			userValues.put("UPDATION_FLAG", "N");
			userValues.put("IMG_UPDATION_TIME",0);

			Random rand = new Random();

			// Six-digit random number (100000 to 999999)
			int ran = rand.nextInt(900000)+100000;
			Log.i("info", "Random generation no "+userName+ran);
			userValues.put("QRCODE_STRING", userName+ran);
			// Returns -1 when an exception occurs before this assignment; otherwise it returns
			// whatever insertValues gives, cast to int.
			user_id = (int) new DataBaseCommonFunction().insertValues("TBL_USERS", userValues, this);

			Log.i("info ", "user_id  at driver registration "+user_id);

		}catch (Exception e) {
			Log.i("info", "Exception in signUpDriver "+e.getMessage());
			e.printStackTrace();
		}
		return user_id;
	}
	private int insertInTableAddresses(int user_id, String company_Id, String admin_Id){
		int address_id = -1;
		try
		{
			long dateTime = DateTimeConverterFunction.getDefaultSecond();
			String address_typeName = "PRIMARY";
			// Looks up the type id for "PRIMARY", stored as ADDRESS_TYPE_ID.
			String addrss_type_id = new CommonDao().getTypeId(address_typeName,
					this);

			addressValues.put("SOURCE_CODE", "DRIVER");
			// Replaces the "PRIMARY ADDRESS" name set by the address callback, so the row is saved
			// with "PRIMARY".
			addressValues.put("ADDRESS_NAME", address_typeName);
			// SOURCE_CODE "DRIVER" together with SOURCE_ID is what syncDriverSignUp's view query
			// filters on to find this address again.
			addressValues.put("SOURCE_ID", user_id);
			addressValues.put("ADDRESS_TYPE_ID", addrss_type_id);
			addressValues.put("STATUS", "A");
			addressValues.put("START_DATE", dateTime);
			addressValues.put("END_DATE", dateTime);
			addressValues.put("CREATED_BY", admin_Id);
			addressValues.put("CREATED_ON", dateTime);
			addressValues.put("UPDATED_BY", admin_Id);
			addressValues.put("LAST_UPDATED_ON", dateTime);
			addressValues.put("COMPANY_ID", company_Id);
			addressValues.put("UPDATION_FLAG", "N");

			address_id = (int) new DataBaseCommonFunction().insertValues("TBL_ADDRESSES", addressValues, this);
			Log.i("info", "address_id at new driver registration"+address_id);

		}catch (Exception e) {
			Log.i("info", "Exception in insertInTableAddresses "+e.getMessage());
			e.printStackTrace();
		}
		return address_id;

	}


	private void setDriverBeanValues(String localUserId, String localAddressId){

		try {
			// Completes the bean with the form values and blanks for the fields this screen does
			// not collect. The user and address ids are the local ids echoed back by the server.
			driverBean.setDriverEmail(edt_driver_email_init.getText().toString().trim());
			driverBean.setDriverMobNo("");
			driverBean.setDriverDOB("");
			driverBean.setDriverGender("");
			driverBean.setDriverUserSSN("");
			driverBean.setDriverTagNo("");

			driverBean.setDriverEmployeeNo(edt_driver_employee_no_init.getText().toString()
					.trim());
			driverBean.setDriverLoginName(edt_driver_login_name_init.getText().toString()
					.trim());
			driverBean.setDriverStatus("A");
			driverBean.setDriverUserId(localUserId + "");
			driverBean.setDriverTagDescription("");
			driverBean.setStateId(state_id);
			driverBean.setCountryId(country_id);
			driverBean.setAddressId(localAddressId + "");
			driverBean.setImageName("");

			// This is the only successful exit: the dialog is closed, the bean is returned with
			// RESULT_OK, and the activity finishes.
			progress_dialog.dismiss();
			Intent returnIntent = new Intent();
			returnIntent.putExtra("driverBean", driverBean);
			setResult(RESULT_OK, returnIntent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void getPasswordFromInterface(int view_id, String password) {

		try {
			// The password is stored untrimmed in both the row values and the bean, while the
			// field shows the trimmed text.
			userValues.put("PASSWORD", password);
			driverBean.setDriverPassword(password);
			edt_driver_password_init.setText(password.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void getNameFromInterface(int view_id, String firstName,
			String middleName, String lastName, String profileTypeName) {

		try {
			// The name parts go to the user row, but the field shows the combined profileTypeName
			// supplied by the popup.
			userValues.put("USER_FIRST_NAME", firstName);
			userValues.put("USER_MIDDLE_NAME", middleName);
			userValues.put("USER_LAST_NAME", lastName);
			driverBean.setDriverFirstName(firstName);
			driverBean.setDriverMiddleName(middleName);
			driverBean.setDriverLastName(lastName);
			driverBean.setProfileDriverName(profileTypeName);
			edt_driver_name_init.setText(profileTypeName);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void getAddressFromInterface(int view_id, String address1, String address2,
			String state_id, String country_id, String state, String country,
			String city, String zipCode, String fullAddress, double latitude, double longitude, String geofenceName) {

		try {
			// Keeps the state and country ids for setDriverBeanValues. The row's coordinates are
			// written separately, in onResume and onRestart, from PopUp's static fields.
			this.state_id = state_id;
			this.country_id = country_id;
			stateName = state;
			countryName = country;
			addressValues.put("ADDRESS1", address1);
			addressValues.put("ADDRESS2", address2);
			addressValues.put("ADDRESS3", "");
			addressValues.put("ADDRESS_NAME", "PRIMARY ADDRESS");
			addressValues.put("CITY", city);
			addressValues.put("STATE_ID", state_id);
			addressValues.put("COUNTRY_ID", country_id);
			addressValues.put("ZIP_CODE", zipCode);

			driverBean.setDriverAddress1(address1);
			driverBean.setDriverAddress2(address2);
			driverBean.setDriverCity(city);
			driverBean.setDriverStateName(stateName);
			driverBean.setDriverCountryName(countryName);
			driverBean.setDriverZipCode(zipCode);
			driverBean.setAddressDetails(fullAddress);
			driverBean.setGeofenceName(geofenceName);
			// Showing the full address in the mandatory field is what lets validation and the map
			// button see that an address was chosen.
			edt_driver_address1_init.setText(fullAddress);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//Sync Driver Record
	public void syncDriverSignUp(String type_id, int user_id, int address_id) {

		DataBaseHelper dbManager = new DataBaseHelper(this);
		Cursor cursor = null;
		try
		{
			// Reads the new driver back through the joined view, limited to the DRIVER source and
			// this user id. Each matching row becomes one Initial_Driver_Registration object in
			// the request list.
			String sql = "SELECT DB_ID, USER_ID, EMPLOYEE_NUMBER, USER_FIRST_NAME, USER_MIDDLE_NAME, USER_LAST_NAME, " +
					"USER_NAME, PASSWORD, USER_TYPE_ID, EMAIL_ADDRESS, STATUS, START_DATE, END_DATE, CREATED_ON, LAST_UPDATED_ON, " +
					"ADDRESS_ID, ADDRESS_NAME, ADDRESS1, ADDRESS2, ADDRESS3, CITY, STATE_ID, COUNTRY_ID,ZIP_CODE, LATITUDE, LONGITUDE, " +
					"SOURCE_CODE, ADDRESS_TYPE_ID, QRCODE_STRING " +
					"from VW_INITIAL_DRIVER_SIGN_UP WHERE SOURCE_CODE='DRIVER' AND USER_ID="+user_id;

			Log.i("info", "sql at quering from data base for check Driver exist " + sql);

			app = (ApplicationClass) getApplication();

			List<SoapObject> driver_list = new ArrayList<SoapObject>();
			String webMethod = "InitailDriverSignUp";


			cursor = dbManager.getCursor(sql);
			if (cursor.moveToFirst()) {

				do {
					SoapObject userBean = new SoapObject(NAMESPACE,"Initial_Driver_Registration");

					//Adding geofence and address mapping
					new GeoFenceWebServiceMethod(AddNewDriverActivity.this).getAddressGeofenceData(userBean,
							mPrefs.getStringValue("company_id", ""),address_id+"", "DRIVER",
							this);
					// The admin and company fields carry the ids held by the application class,
					// not the local preference ids used when inserting the rows.
					userBean.addProperty("x_ADMIN_ID", app.getUserDbId());
					userBean.addProperty("x_COMPANY_ID", app.getCompanyDbId());
					userBean.addProperty("x_CREATED_ON",cursor.getString(cursor.getColumnIndex("CREATED_ON")));
					userBean.addProperty("x_DRIVER_ADDRESS1",cursor.getString(cursor.getColumnIndex("ADDRESS1")));
					userBean.addProperty("x_DRIVER_ADDRESS2",cursor.getString(cursor.getColumnIndex("ADDRESS2")));
					userBean.addProperty("x_DRIVER_ADDRESS3",cursor.getString(cursor.getColumnIndex("ADDRESS3")));
					userBean.addProperty("x_DRIVER_ADDRESS_NAME",cursor.getString(cursor.getColumnIndex("ADDRESS_NAME")));
					userBean.addProperty("x_DRIVER_ADDRESS_TYPE_ID",cursor.getString(cursor.getColumnIndex("ADDRESS_TYPE_ID")));
					userBean.addProperty("x_DRIVER_CITY", cursor.getString(cursor.getColumnIndex("CITY")));
					userBean.addProperty("x_DRIVER_COUNTRY_ID",cursor.getString(cursor.getColumnIndex("COUNTRY_ID")));
					userBean.addProperty("x_DRIVER_EMAIL",cursor.getString(cursor.getColumnIndex("EMAIL_ADDRESS")));
					userBean.addProperty("x_DRIVER_FNAME",cursor.getString(cursor.getColumnIndex("USER_FIRST_NAME")));
					userBean.addProperty("x_DRIVER_LATITUDE", cursor.getString(cursor.getColumnIndex("LATITUDE")));
					userBean.addProperty("x_DRIVER_LNAME",cursor.getString(cursor.getColumnIndex("USER_LAST_NAME")));
					// Kept in a field so the reply handler can match the server's duplicate-name
					// message against it.
					driverLoginName = cursor.getString(cursor.getColumnIndex("USER_NAME"));
					userBean.addProperty("x_DRIVER_LOGIN_NAME",driverLoginName);
					userBean.addProperty("x_DRIVER_LONGITUDE",cursor.getString(cursor.getColumnIndex("LONGITUDE")));
					userBean.addProperty("x_DRIVER_MNAME",cursor.getString(cursor.getColumnIndex("USER_MIDDLE_NAME")));
					userBean.addProperty("x_DRIVER_PWD",cursor.getString(cursor.getColumnIndex("PASSWORD")));
					userBean.addProperty("x_DRIVER_STATE_ID", cursor.getString(cursor.getColumnIndex("STATE_ID")));
					userBean.addProperty("x_DRIVER_STATUS",cursor.getString(cursor.getColumnIndex("STATUS")));
					userBean.addProperty("x_DRIVER_ZIP_CODE",cursor.getString(cursor.getColumnIndex("ZIP_CODE")));
					userBean.addProperty("x_EMPLOYEE_NUMBER",cursor.getString(cursor.getColumnIndex("EMPLOYEE_NUMBER")));
					userBean.addProperty("x_END_DATE", cursor.getString(cursor.getColumnIndex("END_DATE")));
					userBean.addProperty("x_LAST_UPDATED_ON",cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
					userBean.addProperty("x_LOCAL_ADDRESS_ID", cursor.getString(cursor.getColumnIndex("ADDRESS_ID")));
					userBean.addProperty("x_LOCAL_USER_ID", cursor.getString(cursor.getColumnIndex("USER_ID")));
					userBean.addProperty("x_QRCODE_STRING", cursor.getString(cursor.getColumnIndex("QRCODE_STRING")));
					userBean.addProperty("x_START_DATE",cursor.getString(cursor.getColumnIndex("START_DATE")));
					userBean.addProperty("x_USER_SOURCE_CODE",cursor.getString(cursor.getColumnIndex("SOURCE_CODE")));
					userBean.addProperty("x_USER_TYPE_ID",cursor.getString(cursor.getColumnIndex("USER_TYPE_ID")));
					driver_list.add(userBean);
				} while (cursor.moveToNext());

				// The cursor and database are released before the web call starts.
				if(cursor != null){
					cursor.close();
				}
				if(dbManager!=null){
					dbManager.close();
				}

				// The network is checked again. If the connection was lost, the local user and
				// address rows are deleted so a later retry starts clean, and the user is alerted.
				if(CommonFunction.isNetworkAvailable(this)){

					// The reply is routed to handleDriverDataSync together with the list of driver
					// objects.
					WebServiceHandler.getServiceInstance(this).initWebService(webMethod, "handleDriverDataSync", driver_list);
				} else {

					(new CommonFunction(AddNewDriverActivity.this)).deleteExistingRecord(user_id + "", address_id + "");
					progress_dialog.dismiss();
					new CustomAlertDialog(this).showAlert("Alert!",
							"No Internet connectivity", Toast.LENGTH_SHORT, R.drawable.ic_alert_red, "OK", "", null);
				}
			}

		}catch(Exception e){
			Log.i("info", "Exception in syncDriverSignUp "+e.getMessage());
			e.printStackTrace();
		} finally {
			// Also runs after the early release above and on the exception path, so the cursor and
			// database are closed however the method ends.
			if(cursor != null){
				cursor.close();
			}
			if(dbManager!=null){
				dbManager.close();
			}

		}

	}

	public void handleDriverDataSync(SoapObject response) {

		try {

			Log.i("Info", "handleDriverDataSync Call");

			// Each child of the response is the server's result for one driver object that was
			// sent.
			for(int i1=0; i1<response.getPropertyCount();i1++){

				PropertyInfo pi=new PropertyInfo();
				response.getPropertyInfo(i1, pi);

				Log.i("Info", "response element count :: " + response.getPropertyCount());
				Log.i("Info", "response Property name :: "+pi.getName());
				SoapObject childSoap=(SoapObject)response.getProperty(i1);

				PropertyInfo pi1=new PropertyInfo();			
				response.getPropertyInfo(i1, pi1);

				// On success, the server ids are written locally in three stages: user and
				// address, then geofence and mapping, then coordinate. Each stage runs only if the
				// one before it succeeded. Only when all three succeed is the activity finished
				// through setDriverBeanValues.
				if(childSoap.getProperty("x_RESULT").toString().equalsIgnoreCase("Success")){

					String addressDbId = childSoap.getProperty("x_ADDRESS_ID").toString();
					String localAddressId = childSoap.getProperty("x_LOCAL_ADDRESS_ID").toString();
					String localUserId = childSoap.getProperty("x_LOCAL_USER_ID").toString();
					String userDbId = childSoap.getProperty("x_USER_ID").toString();
					boolean isUpdated = updateUserAndAddressTable(userDbId, localUserId, addressDbId, localAddressId);

					if(isUpdated) {
						//getting geofence related data
						SoapObject geoFenceData = (SoapObject) childSoap.getProperty("x_GEOFENCE_RESPONSE_BEAN");
						String geoFenceDbId = geoFenceData.getProperty("x_GEOFENCE_ID").toString();
						String geoMappingDbId = geoFenceData.getProperty("x_GEOFENCE_MAPPING_ID").toString();
						String localGeoFenceId = geoFenceData.getProperty("x_LOCAL_GEOFENCE_ID").toString();
						String localGeoMappingId = geoFenceData.getProperty("x_LOCAL_GEOFENCE_MAPPING_ID").toString();
						boolean isGeofenceInserted = (new CommonFunction(AddNewDriverActivity.this)).updateGeoFenceAndMappingTable(geoFenceDbId, localGeoFenceId,
								geoMappingDbId, localGeoMappingId);

						if(isGeofenceInserted) {

							SoapObject geoCordinateData = (SoapObject) geoFenceData.getProperty("x_GEOFENCE_COORDINATE_BEAN");
							String geoCordinateDbId = geoCordinateData.getProperty("x_GEOFENCE_COORDINATE_ID").toString();
							String localCordinateId = geoCordinateData.getProperty("x_LOCAL_GEOFENCE_COORDINATE_ID").toString();
							boolean isCordinateInserted = (new CommonFunction(AddNewDriverActivity.this)).updateGeoCordinateTable(geoCordinateDbId, localCordinateId);

							if (isCordinateInserted) {

								//all the tables are updated with geofence data and its details
								setDriverBeanValues(localUserId, localAddressId);
							} else {

								// This and the next two failure branches keep the local rows and
								// only close the dialog and show a toast.
								progress_dialog.dismiss();
								Toast.makeText(this, "Driver has not been sync due to some reason", Toast.LENGTH_SHORT).show();
							}
						} else {
							progress_dialog.dismiss();
							Toast.makeText(this, "Driver has not been sync due to some reason", Toast.LENGTH_SHORT).show();
						}
					} else {
						progress_dialog.dismiss();
						Toast.makeText(this, "Driver has not been sync due to some reason", Toast.LENGTH_SHORT).show();
					}
				} else {
					String localAddressId, localUserId;
					// This compares against the exact wording the server returns. For example, the
					// login jsmith gives "User with Name jsmith was already existing on server".
					// In that case the local rows are deleted, the message is shown and focus
					// returns to the login field for a new name.
					if(childSoap.getProperty("x_RESULT").toString().equalsIgnoreCase("User with Name " +driverLoginName+ " was already existing on server")){

						localAddressId = childSoap.getProperty("x_LOCAL_ADDRESS_ID").toString();
						localUserId = childSoap.getProperty("x_LOCAL_USER_ID").toString();
						(new CommonFunction(AddNewDriverActivity.this)).deleteExistingRecord(localUserId, localAddressId);
						progress_dialog.dismiss();
						new CustomAlertDialog(AddNewDriverActivity.this).showAlert("Alert!",
								childSoap.getProperty("x_RESULT").toString(), Toast.LENGTH_SHORT, R.drawable.ic_alert_red, "OK", "", null);
						edt_driver_login_name_init.requestFocus();

					} else if(childSoap.getProperty("x_RESULT").toString().contains("Employee Added with Employee# ")){
						localAddressId = childSoap.getProperty("x_LOCAL_ADDRESS_ID").toString();
						localUserId = childSoap.getProperty("x_LOCAL_USER_ID").toString();
						(new CommonFunction(AddNewDriverActivity.this)).deleteExistingRecord(localUserId, localAddressId);
						progress_dialog.dismiss();
						new CustomAlertDialog(AddNewDriverActivity.this).showAlert("Alert!",
								childSoap.getProperty("x_RESULT").toString(), Toast.LENGTH_SHORT, R.drawable.ic_alert_red, "OK", "", null);

					} else {
						// Any other result is shown as received, and the local user and address
						// rows are deleted.
						progress_dialog.dismiss();
						new CustomAlertDialog(AddNewDriverActivity.this).showAlert("Alert!",
								childSoap.getProperty("x_RESULT").toString(), Toast.LENGTH_SHORT, R.drawable.ic_alert_red, "OK", "", null);
						localAddressId = childSoap.getProperty("x_LOCAL_ADDRESS_ID").toString();
						localUserId = childSoap.getProperty("x_LOCAL_USER_ID").toString();
						(new CommonFunction(AddNewDriverActivity.this)).deleteExistingRecord(localUserId, localAddressId);
					}

				}
			}

		} catch (Exception e) {
			
			// Any exception while parsing the reply still closes the dialog so the screen is not
			// left blocked.
			progress_dialog.dismiss();
			Log.i("Info", "Exception in handleCompanyDataSync : " + e.getMessage());
			e.printStackTrace();
		}

	}

	private boolean updateUserAndAddressTable(String userDbId, String localUserId, String addressDbId, String localAddressId){

		DataBaseHelper db = new DataBaseHelper(this);
		long dateTime = DateTimeConverterFunction.getDefaultSecond();
		boolean flag = false;
		try {

			// sqlEscapeString wraps each id in quotes and escapes it. UPDATED_BY is set to the
			// local user id, and both updates share one timestamp.
			String sql = "UPDATE TBL_USERS SET DB_ID="+DatabaseUtils.sqlEscapeString(userDbId)+" , UPDATED_BY= "+DatabaseUtils.sqlEscapeString(localUserId)+", " +
					"LAST_UPDATED_ON = '"+dateTime+"'  WHERE USER_ID = " + DatabaseUtils.sqlEscapeString(localUserId) + "; ";

			Log.i("info", sql);

			flag = db.execSQL(sql);

			// The address row is updated only if the user update succeeded, so the method returns
			// true only when both statements report success.
			if(flag) {
				sql = "UPDATE TBL_ADDRESSES SET DB_ID="+DatabaseUtils.sqlEscapeString(addressDbId) +" , UPDATED_BY= "+DatabaseUtils.sqlEscapeString(localUserId)+", " +
								"LAST_UPDATED_ON = '"+dateTime+"'  WHERE ADDRESS_ID = " + DatabaseUtils.sqlEscapeString(localAddressId) + "; ";

				Log.i("info", sql);
				flag = db.execSQL(sql);
			}

		}catch(Exception e){
			Log.i("info", "Exception in syncDriverSignUp "+e.getMessage());
			e.printStackTrace();
		}finally {
			if (db!=null)
				db.close();
		}

		return flag;
	}

}
