/*
 * Runs the login screen: a version check through a SOAP callback when the activity is created,
 * then a login that checks the typed or scanned credentials against the local database through
 * CommonDao.checkUserLogin. For a known user, checkDeviceAuth looks up this device and its user
 * mapping in TBL_DEVICES and TBL_DEVICE_MAPPINGS. The login then either asks the server to confirm
 * authorization (online) or decides from those local flags (offline). An unknown user on a network
 * takes the new-device chain newDeviceUserLogin, handleNewDeviceLogin, syncDataInLocalDb and
 * updateForBlankField, and each reply handler starts the next call. The preferences user_id,
 * company_id and device_id feed the WHERE clauses of most UPDATE statements, and globalReqValues
 * carries server ids between the new-device handlers, so both must be written before the steps
 * that read them. Every successful path ends in validLogin, which loads settings, records the
 * login and opens the admin or driver dashboard.
 */
package com.fenterex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.fenterex.R;
import com.fenterex.admin.DashboardActivity;
import com.fenterex.backGroundServices.CommonSyncOperation;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driver.DriverDashBoardSecondActivity;
import com.fenterex.geofencemonitoring.CommonGeoMonitor;
import com.fenterex.geofencemonitoring.UserLastStatusBean;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.ValidateFields;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.CallbackWebServiceHandler;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Acts as the click listener for the login button and the QR-code, forgot-password and sign-up
 * texts; onClick dispatches on the clicked view's id.
 */
public class NewLoginFragment extends Fragment implements View.OnClickListener {
	/**
	 * Request code sent with the scanner intent, and the only request code onActivityResult acts
	 * on.
	 */
	private static final int ZBAR_QR_SCANNER_REQUEST = 1;
	/**
	 * Request code used when showAlert opens the update URL; onActivityResult has no branch for
	 * it.
	 */
	private static final int UPDATE_GOOGLE_PLAY_STORE_REQUEST = 1001;
	/**
	 * Passed as showAlert's requestCode to mark an update as optional, which adds a No button; any
	 * other value makes the dialog non-cancelable.
	 */
	private static final int NEGATIVE_ALERT = 1002;
	/**
	 * Compared with equalsIgnoreCase, so it matches the upper-case "SUCCESS" values that
	 * checkDeviceAuth writes.
	 */
	private static final String SUCCESS = "Success";
	private ClearableEditText edt_user_name;
	private ClearableEditText edt_password;
	private ApplicationClass applicationObj;
	/**
	 * Filled by insertInTableTagMappings when a tag's server id has no local TBL_TAGS row. The key
	 * is the trimmed server tag id and the value is the new local mapping row id.
	 */
	private Map<String, String> tagDetail = new HashMap<String, String>();
	/**
	 * Scanned QR text from the last scanner result, or null for a typed login. checkUserLogin
	 * receives it, and when it is non-empty newDeviceUserLogin sends it with a blank username and
	 * password.
	 */
	private String qrCodeLoginString;
	/**
	 * Holds the update dialog built by showAlert; its button handlers set it back to null.
	 */
	private AlertDialog alert;
	private CheckBox chk_save_credentials;
	private AppPreferences mPrefs;

	/**
	 * Server-side ids saved by handleNewDeviceLogin (USER_TYPE, USER_DB_ID, COMPANY_DB_ID, and the
	 * device and mapping creator and updater ids). syncDataInLocalDb and updateForBlankField read
	 * them in later callbacks, and syncDataInLocalDb calls equalsIgnoreCase on USER_TYPE, so the
	 * map must be filled first.
	 */
	private Map<String, String> globalReqValues = new HashMap<String, String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view itself.
		View sign_in = inflater.inflate(R.layout.login, null);
		// edittext username
		edt_user_name = (ClearableEditText) sign_in
				.findViewById(R.id.edit_username);
		edt_user_name.setMandatory();
		// edittext password
		edt_password = (ClearableEditText) sign_in
				.findViewById(R.id.edit_password);
		edt_password.setMandatory();
		mPrefs = AppPreferences.getAppPreferences(getActivity()
				.getApplicationContext());
		// Resets the set_background flag to false each time the login view is built.
		mPrefs.putBooleanValue("set_background", false);
		// button login
		Button btn_login = (Button) sign_in.findViewById(R.id.btn_login);

		// text view for forgot password
		TextView txt_forgot_pass = (TextView) sign_in
				.findViewById(R.id.txt_forgot_password);

		// text view for qrcode
		TextView txt_qrcode = (TextView) sign_in.findViewById(R.id.txt_qrcode);

		// set click listeners on login, forgot password and qrcode
		btn_login.setOnClickListener(this);
		txt_forgot_pass.setOnClickListener(this);
		txt_qrcode.setOnClickListener(this);
		sign_in.findViewById(R.id.txt_sign_up).setOnClickListener(this);

		// check box for save credential
		chk_save_credentials = (CheckBox) sign_in
				.findViewById(R.id.chk_save_credentials);

		// Only the user name survives recreation, because onSaveInstanceState never stores the
		// password.
		if (savedInstanceState != null) {
			String user_name = savedInstanceState.getString("user_name", "");
			edt_user_name.setText(user_name);

		}
		// The getFromPreferences call below runs after this restore, so saved credentials, when
		// present, overwrite the user name restored above.
		applicationObj = (ApplicationClass) getActivity().getApplication();
		/* get from preferences */
		getFromPreferences();
		return sign_in;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs on every activity creation, including recreation after a configuration change, so
		// the version is checked again each time.
		checkVersionWebservice();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the trimmed user name under user_name, the key that onCreateView reads back.
		outState.putString("user_name", edt_user_name.getText().toString()
				.trim());

	}

	/**
	 * Builds one VersionInfo SOAP object and sends it to the check method. The object carries the
	 * app name, app type, environment, version string and the current epoch seconds from
	 * DateTimeConverterFunction.getDefaultSecond. The reply arrives in handleCheckVersion.
	 */
	private void checkVersionWebservice() {
		String webMethod = "check";
		List<SoapObject> logList = new ArrayList<SoapObject>();

		// The namespace is empty; the type name VersionInfo and the x_ property names are what the
		// request carries.
		SoapObject logBean = new SoapObject("", "VersionInfo");

		logBean.addProperty("x_App_Name", getString(R.string.app_name));
		logBean.addProperty("x_App_Type", getString(R.string.app_type));
		logBean.addProperty("x_CurrentEpochGMT",
				DateTimeConverterFunction.getDefaultSecond());
		logBean.addProperty("x_Env", getString(R.string.env));
		logBean.addProperty("x_Version", getString(R.string.check_version_num));
		logList.add(logBean);

		// Every branch of handleCheckVersion hides this dialog, including the null and exception
		// branches.
		CommonProgressDialog.showProgDialog(getActivity(),"Checking Version...");
		// The callback is named by a string, so the compiler does not check it against
		// handleCheckVersion; a rename must change both places.
		CallbackWebServiceHandler.getServiceInstance(this).initWebService(
				webMethod, "handleCheckVersion", logList);

	}

	/**
	 * The reply's return property is a single text, and its wording picks the branch. The update
	 * branches cut the message and URL out of that text at the marker characters & and #. Text
	 * that matches none of the three phrases hides the dialog and does nothing else.
	 */
	public void handleCheckVersion(SoapObject result) {
		try {
			// A null reply is treated the same way as a timeout.
			if (result != null) {
				CommonProgressDialog.hideProgDialog();
				String val = result.getPropertyAsString("return");

				if (val
						.contains("You have the Latest available version of " + getString(R.string.app_name))) {
					Toast.makeText(getActivity().getApplicationContext(), val,
							Toast.LENGTH_SHORT).show();
				} else if (val
						.contains("You need to update your " + getString(R.string.app_name) + " now to continue.")) {
					// Forced-update text has the form message#url, so for "...now to continue.#U"
					// the message is "...now to continue." and the URL is "U". Without a #,
					// indexOf gives -1, substring throws, and the catch shows the timeout alert.
					String msg = val.substring(0, val.indexOf("#"));
					String url = val.substring(val.indexOf("#") + 1);
					// A requestCode of 0 is not NEGATIVE_ALERT, so the dialog gets only the Update
					// button and cannot be cancelled.
					showAlert("Alert!", msg, url,
							0, 0, "Update", "");
				} else if (val
						.contains("This version of " + getString(R.string.app_name) + " will be absolute on")) {
					String englishDate = "";
					String url = val.substring(val.indexOf("#") + 1);
					// Optional-update text has the form message&millis#url, with a ? in the
					// message standing for the date. The digits between & and # must be epoch
					// milliseconds, or parseLong throws into the catch.
					long lastUpdatedMillisSeconds = Long
							.parseLong(val.substring(val.indexOf("&") + 1,
									val.indexOf("#")));
					DataBaseHelper dbManager = new DataBaseHelper(
							getActivity().getApplicationContext());
					// SQLite's date(...,'unixepoch','localtime') turns seconds into a local
					// YYYY-MM-DD string. For millis of 1500000000000, the query receives
					// 1500000000.
					String sql = "SELECT date("
							+ lastUpdatedMillisSeconds
							/ 1000
							+ ", 'unixepoch','localtime') as endTime; ";
					Cursor cursor = dbManager.getCursor(sql);
					// With no row, englishDate stays empty, so the ? is replaced by nothing.
					if (cursor.moveToFirst()) {
						englishDate = cursor.getString(cursor
								.getColumnIndex("endTime"));
					}
					// The message shown is everything before the &, so the user never sees the
					// millis or the URL.
					String msg = val.substring(0, val.indexOf("&"));
					msg = msg.replace("?", englishDate);
					// NEGATIVE_ALERT makes this update optional, so the dialog gets a No button as
					// well as Update.
					showAlert("Alert!", msg, url,
							NEGATIVE_ALERT, 0, "Update",
							"Cancel");
				}

			} else {
				CommonProgressDialog.hideProgDialog();
				alertDialog("Time Out! Please try again.");
			}

		} catch (Exception e) {
			// Any parse or lookup failure in the branches above ends here with the same timeout
			// message.
			CommonProgressDialog.hideProgDialog();

			alertDialog("Time Out! Please try again.");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			/* mandatory field validation */
			boolean hasNoError = ValidateFields.validateMandatoryFields(
					getView(), true);
			// Login runs only when every mandatory field passes ValidateFields; the QR path below
			// skips this check.
			if (hasNoError) {
				login();

			}
			break;

		case R.id.txt_qrcode:
			// Without the camera feature, the click does nothing and shows no message.
			if (isCameraAvailable(getActivity().getApplicationContext())) {
				/* scan QR code using camera */
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), ZBarScannerActivity.class);
				// scan QR codes only
				intent.putExtra("SCAN_MODES",
						new int[] { 64 });
				// The scanned text comes back through onActivityResult with this request code.
				startActivityForResult(intent, ZBAR_QR_SCANNER_REQUEST);
			}
			break;

		case R.id.txt_forgot_password:
			forgotPassword();
			break;

		case R.id.txt_sign_up:
			signUp();
			break;
		default:
			break;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cleared on every activity result. A cancelled scan or a return from the update URL
		// therefore leaves a later typed login without stale QR text.
		qrCodeLoginString = null;
		if (requestCode == ZBAR_QR_SCANNER_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				// Login starts straight from the scan result without the mandatory-field check;
				// the text fields are still read and may be empty.
				qrCodeLoginString = intent.getStringExtra("SCAN_RESULT");
				login();

			}
		}

	}

	/**
	 * @param context
	 * @return isCameraAvailable
	 */
	private boolean isCameraAvailable(Context context) {
		// Checks only the FEATURE_CAMERA flag, which Android defines for a camera facing away from
		// the screen, so a device with only a front camera reports false.
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Open the SignUp fragment
	 * */
	private void signUp() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Replaces the content of the container that holds this fragment; the back-stack entry
		// lets Back return to the login screen.
		ft.replace(getId(), new SignUpFragment()).addToBackStack(
				"SignUp");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}

	/**
	 * show alert for google play store
	 * 
	 * @param title
	 * @param message
	 * @param url
	 * @param requestCode
	 * @param iconDrawable
	 * @param positiveBtnName
	 * @param negativeBtnName
	 */
	public void showAlert(String title, String message, final String url,
			final int requestCode, int iconDrawable, String positiveBtnName,
			String negativeBtnName) {
		// Stored in the alert field so the button handlers below can clear it.
		alert = new AlertDialog.Builder(getActivity()).create();
		alert.setTitle(title);
		alert.setMessage(message);
		// Zero means no icon is set.
		if (iconDrawable != 0) {
			alert.setIcon(iconDrawable);
		}
		// The positive label goes on the neutral button. Pressing it opens the URL with
		// ACTION_VIEW, and the result returns under UPDATE_GOOGLE_PLAY_STORE_REQUEST, which
		// onActivityResult does not handle.
		alert.setButton(AlertDialog.BUTTON_NEUTRAL, positiveBtnName,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface mDialog, int which) {
						// update application
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse(url));
						startActivityForResult(marketIntent, UPDATE_GOOGLE_PLAY_STORE_REQUEST);

						if (mDialog != null) {
							mDialog.dismiss();
						}
						if (alert != null) {
							alert = null;
						}

					}
				});

		// For an optional update, No only dismisses the dialog; a tap outside does not close it,
		// but Back still can.
		if (requestCode == NEGATIVE_ALERT) {
			// Set dismiss button when the update is optional
			alert.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface mDialog, int arg1) {
							if (mDialog != null) {
								mDialog.dismiss();
							}
							if (alert != null) {
								alert = null;
							}
						}
					});
			alert.setCanceledOnTouchOutside(false);

		} else {

			// For a mandatory update, Back and outside taps are blocked, so the only way out is
			// the update button.
			alert.setCancelable(false);
		}
		alert.show();
	}

	private void forgotPassword() {
	}

	/**
	 * validate username and password against the local database, then the
	 * device authorization
	 */
	private void login() {

		// Runs the local credential check first. On a match, it sets the session fields and
		// preferences, gets the device and mapping status from checkDeviceAuth, and lets network
		// availability choose between a server round trip and an offline decision. With no match,
		// it starts the new-device path when online or shows an alert when offline. Any JSON key
		// missing from userDetail or the device response throws into the catch, which hides the
		// dialog and only logs.
		try {

			// The progress dialog stays up until a branch below or one of the asynchronous
			// handlers hides it.
			CommonProgressDialog.showProgDialog(getActivity());

			CommonDao commonDao = new CommonDao();

			// A null result means no local user matched, and that null sends this login down the
			// new-device path below.
			JSONObject userDetail = commonDao.checkUserLogin(edt_user_name.getText().toString().trim(),
					edt_password.getText().toString().trim(), qrCodeLoginString,
					getActivity().getApplicationContext());

			applicationObj = (ApplicationClass) getActivity().getApplication();
			// The login name is recorded before the result of the check is known, so it is written
			// even when the local login fails.
			commonDao.setDataInUserLastStatus("LOGIN_NAME", edt_user_name
					.getText().toString().trim(), getActivity()
					.getApplicationContext());

			applicationObj.setLoginName(edt_user_name.getText().toString()
					.trim());

			if (userDetail != null) {

				// The same USER_ID fills both driving_Driver_id and user_id. The later UPDATE
				// statements use user_id in their WHERE clauses, so it must be stored here first.
				mPrefs.putStringInPreferences(
						new String[] { "driving_Driver_id",
								"user_id" },
						new String[] { userDetail
								.getString("USER_ID"),
								userDetail.getString("USER_ID") });

				applicationObj.setEmail_address(userDetail
						.getString("EMAIL_ADDRESS"));
				applicationObj.setUser_name(userDetail
						.getString("USER_FIRST_NAME"));
				applicationObj.setUser_type(userDetail
						.getString("USER_TYPE"));

				mPrefs.putStringValue("type_name", userDetail
						.getString("TYPE_NAME"));
				applicationObj.setUserDbId(userDetail
						.getString("USER_DB_ID"));
				mPrefs.putStringValue("company_id", userDetail
						.getString("COMPANY_ID"));
				applicationObj.setCompanyDbId(userDetail
						.getString("COMPANY_DB_ID"));
				applicationObj.setCompanyName(userDetail
						.getString("COMPANY_NAME"));
				// checkDeviceAuth may insert device and mapping rows and may add or overwrite keys
				// in userDetail. When it fails inside, the response lacks DEVICE_ID and the
				// getString below throws into the catch.
				JSONObject response = checkDeviceAuth(userDetail);

				mPrefs.putStringValue("device_id",
						response.getString("DEVICE_ID"));

				// The WHERE clause reads user_id and company_id from the preferences written just
				// above, so this UPDATE must come after those puts. LOGIN_NAME receives the user's
				// first name here.
				String updateSql = "UPDATE TBL_USER_LAST_STATUS SET "
						+ "DRIVING_DRIVER_ID = "
						+ sqlString(userDetail.getString("USER_ID"))
						+ ", USER_ID = "
						+ sqlString(userDetail.getString("USER_ID"))
						+ ", EMAIL_ADDRESS="
						+ sqlString(userDetail.getString("EMAIL_ADDRESS"))
						+ ", LOGIN_NAME = "
						+ sqlString(userDetail.getString("USER_FIRST_NAME"))
						+ ", USER_TYPE="
						+ sqlString(userDetail.getString("USER_TYPE"))
						+ ", TYPE_NAME = "
						+ sqlString(userDetail.getString("TYPE_NAME"))
						+ ", USER_DB_ID = "
						+ sqlString(userDetail.getString("USER_DB_ID"))
						+ ", COMPANY_ID="
						+ sqlString(userDetail.getString("COMPANY_ID"))
						+ ", COMPANY_DB_ID = "
						+ sqlString(userDetail.getString("COMPANY_DB_ID"))
						+ ", COMPANY_NAME = "
						+ sqlString(userDetail.getString("COMPANY_NAME"))
						+ ", DEVICE_ID = "
						+ sqlString(response.getString("DEVICE_ID"))
						+ ", COMPANY_DB_ID="
						+ sqlString(userDetail.getString("COMPANY_DB_ID"))
						+ ", USER_DB_ID="
						+ sqlString(userDetail.getString("USER_DB_ID"))
						+ " WHERE USER_ID ="
						+ sqlString(mPrefs.getStringValue("user_id", ""))
						+ " AND COMPANY_ID="
						+ sqlString(mPrefs.getStringValue("company_id", ""));
				new DataBaseCommonFunction().updateQuery(updateSql,
						getActivity().getApplicationContext());

				// Online, a fully authorised device is confirmed with the server through
				// syncDeviceAuthorization; in any other state, synDeviceDetail sends the local
				// device row to the server.
				if (CommonFunction
						.isNetworkAvailable(getActivity().getApplicationContext())) {
					if (response
							.getString("DEVICE_AUTH")
							.toString()
							.equalsIgnoreCase(SUCCESS)
							&& response.getString("DEVICE_MAPPING")
									.toString().equalsIgnoreCase(SUCCESS)) {
						syncDeviceAuthorization(response
								.getString("DEVICE_ID"));

					} else {
						synDeviceDetail(response,
								userDetail.getString("COMPANY_ID"));
					}
				} else {
					// Offline, the local flags decide. If both are SUCCESS, validLogin(null) logs
					// in straight away; otherwise the failing check picks the message, with the
					// device check taking precedence over the mapping check.
					if (response
							.getString("DEVICE_AUTH")
							.toString()
							.equalsIgnoreCase(SUCCESS)
							&& response.getString("DEVICE_MAPPING")
									.toString().equalsIgnoreCase(SUCCESS)) {
						validLogin(null);
					} else if (!response
							.getString("DEVICE_AUTH")
							.toString()
							.equalsIgnoreCase(SUCCESS)) {

						alertDialog(getString(R.string.unAuthUDevice));
					} else if (!response
							.getString("DEVICE_MAPPING")
							.toString()
							.equalsIgnoreCase(SUCCESS)) {
						alertDialog(getString(R.string.unAuthUserDevice));
					}
				}

			} else {

				// With no local user, the online path registers the device and logs in through the
				// server. Offline there is nothing to check against, so the dialog is hidden and a
				// no-internet alert is shown.
				if (CommonFunction
						.isNetworkAvailable(getActivity().getApplicationContext())) {
					newDeviceUserLogin();
				} else {
					CommonProgressDialog.hideProgDialog();
					alertDialog(getString(R.string.no_internet));
				}
			}
		} catch (Exception e) {
			// Failures here show no alert; the user sees the dialog close and nothing else.
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
			Log.i("Info", "Erron Login function :: " + e.getMessage());
		}
	}

	/**
	 * Reads this company's device row from VW_DEVICE and sends every column as one
	 * DeviceRegistration object; each AS alias gives the server's x_ field name. Two of the
	 * columns come from TBL_USERS subqueries that return a DB_ID. The reply goes to
	 * handleDeviceSync.
	 */
	private void synDeviceDetail(JSONObject response, String compId) {
		try {
			String sql = "SELECT DEVICE_ID AS x_LOCAL_DEVICE_ID, "
					+ "DEVICE_LOCALIZED_MODEL AS x_DEVICE_LOCALIZED_MODEL, DEVICE_SYSTEM_VERSION AS x_DEVICE_SYSTEM_VERSION, "
					+ "DEVICE_SYSTEM_NAME AS x_DEVICE_SYSTEM_NAME, DEVICE_MODEL AS x_DEVICE_MODEL, "
					+ "DEVICE_MODEL_NAME AS x_DEVICE_MODEL_NAME, DEVICE_DESC AS x_DEVICE_DESCRIPTION, "
					+ "DEVICE_UDID AS x_DEVICE_UDID,  DEVICE_CARRIER_NAME AS x_DEVICE_CARRIER_NAME, "
					+ "DEVICE_COUNTRY_CODE AS x_DEVICE_COUNTRY_CODE, MOBILE_COUNTRY_CODE AS x_MOBILE_COUNTRY_CODE,"
					+ "MOBILE_NETWORK_CODE AS x_MOBILE_NETWORK_CODE, PHONE_NUMBER AS x_PHONE_NUMBER, "
					+ "SIM_NUMBER AS x_SIM_NUMBER, STATUS AS x_STATUS, START_DATE AS x_START_DATE,"
					+ "END_DATE AS x_END_DATE, CREATED_BY_DB_ID AS x_CREATED_BY, CREATED_ON AS x_CREATED_ON, "
					+ "UPDATED_BY_DB_ID AS x_UPDATED_BY, LAST_UPDATED_ON AS x_UPDATED_ON, "
					+ "DEVICE_APPROVAL_STATUS AS x_DEVICE_APPROVAL_STATUS, USER_ID AS x_MAPPING_USER_ID, "
					+ "DEVICE_MAPPING_ID AS x_LOCAL_DEVICE_MAPPING_ID, DEVICE_MAPPING_AUTHORIZATION_STATUS AS x_MAPPING_AUTHORIZATION_STATUS, "
					+ "(SELECT USR.DB_ID FROM TBL_USERS USR WHERE USR.USER_ID = VW.DEVICE_MAPPING_CREATED_BY) AS x_MAPPING_CREATED_BY,"
					+ "MAPPING_DEVICE_ID AS x_MAPPING_DEVICE_ID, "
					+ "(SELECT USR.DB_ID FROM TBL_USERS USR WHERE USR.USER_ID = VW.DEVICE_MAPPING_CREATED_ON) AS x_MAPPING_CREATED_ON, "
					+ "DEVICE_MAPPING_UPDATED_BY AS x_MAPPING_UPDATED_BY, DEVICE_MAPPING_LAST_UPDATED_ON AS x_MAPPING_UPDATED_ON,"
					+ "DEVICE_MAPPING_STATUS AS x_MAPPING_STATUS, DEVICE_MAPPING_START_DATE AS x_MAPPING_START_DATE, "
					+ "DEVICE_MAPPING_END_DATE AS x_MAPPING_END_DATE, MAPPING_USER_ID AS x_MAPPING_USER_ID, "
					+ "COMPANY_DB_ID x_COMPANY_ID FROM VW_DEVICE VW WHERE COMPANY_ID = "
					+ sqlValue(compId)
					+ " AND DEVICE_ID = "
					+ sqlValue(response.getString("DEVICE_ID"));

			// getSingleRowMap yields alias-to-value pairs, so the properties added below are
			// exactly the x_ aliases of the query.
			Map<String, String> dataMap = new CommonDao().getSingleRowMap(sql,
					getActivity().getApplicationContext());

			SoapObject deviceBean = new SoapObject("", "DeviceRegistration");
			List<SoapObject> deviceList = new ArrayList<SoapObject>();
			for (Map.Entry<String, String> entry : dataMap.entrySet()) {
				deviceBean.addProperty(entry.getKey(), entry.getValue());
			}
			deviceList.add(deviceBean);
			// handleDeviceSync is named by a string as the reply callback, so a rename must change
			// it here as well.
			WebServiceHandler.getServiceInstance(this, getActivity())
					.initWebService("DeviceRegistration",
							"handleDeviceSync", deviceList);
		} catch (Exception e) {
			Log.i("Info", "Exception in synDeviceDetail :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void syncDeviceAuthorization(String deviceId) {
		try {
			// Sends only three values to DeviceAuthorization: the server ids of the company, the
			// mapped user and the device, under the aliases Company_Id, User_Id and Device_Id. The
			// row map itself is the parameter set, and the reply goes to
			// handleDeviceAuthorization.
			String sql = "SELECT COMPANY_DB_ID AS Company_Id, MAPPING_USER_ID AS User_Id, "
					+ "DEVICE_DB_ID AS Device_Id FROM VW_DEVICE WHERE DEVICE_ID = "
					+ sqlValue(deviceId);
			WebServiceHandler webService = WebServiceHandler.getServiceInstance(
					this, getActivity());

			webService.initWebService(
					"DeviceAuthorization",
					"handleDeviceAuthorization", new CommonDao().getSingleRowMap(
							sql, getActivity().getApplicationContext()));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void newDeviceUserLogin() {
		try {

			// Describes this handset to the server's NewDeviceUserLoginOperation. Each text field
			// falls back to "0" when the platform value is null or blank, and the reply goes to
			// handleNewDeviceLogin.
			SoapObject dataMap = new SoapObject("", "NewDeviceUserLoginBean");
			// phone information
			TelephonyManager tManager = (TelephonyManager) getActivity()
					.getSystemService(Context.TELEPHONY_SERVICE);
			Log.i("info",
					"network operator name : "
							+ tManager.getNetworkOperatorName());
			// getDefaultAdapter returns null on a device without Bluetooth; the resulting
			// exception lands in the catch below, and no request is sent.
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			String deviceSystemName = mBluetoothAdapter.getName();

			// The carrier name is cut to at most three characters: "Mobile Net" gives "Mob", and
			// "AB" stays "AB" because Math.min(3, 2) is 2.
			dataMap.addProperty(
					"x_DEVICE_CARRIER_NAME",
					tManager.getNetworkOperatorName() != null
							&& !tManager.getNetworkOperatorName().trim()
									.equalsIgnoreCase("") ? tManager
							.getNetworkOperatorName().substring(0,
									Math.min(3, tManager.getNetworkOperatorName().length())) : "0");

			dataMap.addProperty("x_DEVICE_COUNTRY_CODE", Build.PRODUCT != null
					&& !Build.PRODUCT.trim().equalsIgnoreCase("") ? Build.PRODUCT
					: "0");

			dataMap.addProperty("x_DEVICE_DESCRIPTION",
					deviceSystemName != null
							&& !deviceSystemName.trim().equalsIgnoreCase("") ? deviceSystemName
							: "0");

			dataMap.addProperty(
					"x_DEVICE_LOCALIZED_MODEL",
					Build.MODEL != null && !Build.MODEL.trim().equalsIgnoreCase("") ? Build.MODEL
							: "0");

			dataMap.addProperty("x_DEVICE_MODEL", Build.MANUFACTURER != null
					&& !Build.MANUFACTURER.trim().equalsIgnoreCase("") ? Build.MANUFACTURER
					: "0");

			dataMap.addProperty("x_DEVICE_MODEL_NAME",
				Build.MANUFACTURER != null
						&& !Build.MANUFACTURER.trim().equalsIgnoreCase("") ? Build.MANUFACTURER
						: "0");

			dataMap.addProperty("x_DEVICE_SYSTEM_NAME",
				deviceSystemName != null
						&& !deviceSystemName.trim().equalsIgnoreCase("") ? deviceSystemName
						: "0");

			dataMap.addProperty("x_DEVICE_SYSTEM_VERSION",
					"Android " + Build.VERSION.RELEASE != null
							&& !Build.VERSION.RELEASE.trim().equalsIgnoreCase("") ? Build.VERSION.RELEASE
							: "0");

			// ANDROID_ID is sent as it is, with no "0" fallback.
			dataMap.addProperty(
					"x_DEVICE_UDID",
					Settings.Secure.getString(getActivity().getContentResolver(),
							Settings.Secure.ANDROID_ID));

			dataMap.addProperty(
					"x_MOBILE_COUNTRY_CODE",
					tManager.getNetworkCountryIso() != null
							&& !tManager.getNetworkCountryIso().trim()
									.equalsIgnoreCase("") ? tManager
							.getNetworkCountryIso() : "0");

			dataMap.addProperty("x_MOBILE_NETWORK_CODE", tManager
					.getSimOperator() != null
					&& !tManager.getSimOperator().trim()
					.equalsIgnoreCase("") ? tManager
					.getSimOperator() : "0");

			dataMap.addProperty(
					"x_PHONE_NUMBER",
					tManager.getLine1Number() != null
							&& !tManager.getLine1Number().trim()
									.equalsIgnoreCase("") ? tManager
							.getLine1Number() : "0");

			dataMap.addProperty("x_SIM_NUMBER", tManager.getSimSerialNumber() != null
					&& !tManager.getSimSerialNumber().trim()
					.equalsIgnoreCase("") ? tManager
					.getSimSerialNumber() : "0");

			// Scanned QR text is added to the request.
			if (qrCodeLoginString != null
					&& !qrCodeLoginString.equalsIgnoreCase("")) {
				dataMap.addProperty("qrCodeLoginString",
						qrCodeLoginString.trim());
			}
			// When QR text is present, the username and password are sent blank, which leaves the
			// QR text as the only credential in the request.
			if (qrCodeLoginString != null
					&& !qrCodeLoginString.equalsIgnoreCase("")) {
				dataMap.addProperty("x_USERNAME", "");
				dataMap.addProperty("x_PASSWORD", "");
			} else {
				dataMap.addProperty("x_USERNAME",
						edt_user_name.getText().toString().trim());
				dataMap.addProperty("x_PASSWORD",
						edt_password.getText().toString().trim());
			}
			List<SoapObject> list = new ArrayList<SoapObject>();
			list.add(dataMap);

			WebServiceHandler
					.getServiceInstance(this, getActivity())
					.initWebService(
							"NewDeviceUserLoginOperation",
							"handleNewDeviceLogin",
							list);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * @param response
	 */
	public void handleDeviceSync(SoapObject response) {

		// Handles the DeviceRegistration reply. On Success, it copies the server DB_ID values onto
		// the local device row and then the mapping row, running each UPDATE only after the
		// previous one succeeds, and then asks for authorization with the local device id. A
		// Failure result or a null reply shows an alert, and any other x_RESULT text is shown as
		// the message itself.
		if (response != null) {
			DataBaseHelper dbManager = null;
			try {
				dbManager = new DataBaseHelper(getActivity());
				SoapObject result = (SoapObject) response.getProperty("return");

				if (result.getPropertyAsString("x_RESULT")
						.equalsIgnoreCase("Failure")) {
					CommonProgressDialog.hideProgDialog();
					alertDialog("Provided information is not valid!");

				} else if (result
						.getPropertyAsString("x_RESULT")
						.equalsIgnoreCase("Success")) {

					// A Success without x_DEVICE_ID changes nothing, and the dialog is then closed
					// below.
					if (result.hasProperty("x_DEVICE_ID")) {
						String sql = "UPDATE TBL_DEVICES SET DB_ID = "
								+ sqlString(result.getPropertyAsString("x_DEVICE_ID"))
								+ " WHERE DEVICE_ID = "
								+ sqlString(result.getPropertyAsString("x_LOCAL_DEVICE_ID"));

						if (dbManager.execSQL(sql)) {
							sql = "UPDATE TBL_DEVICE_MAPPINGS SET DB_ID = "
									+ sqlString(result.getPropertyAsString("x_DEVICE_MAPPING_ID"))
									+ " WHERE DEVICE_MAPPING_ID = "
									+ sqlString(result.getPropertyAsString("x_LOCAL_DEVICE_MAPPING_ID"));
							if (dbManager.execSQL(sql)) {

								// The local id is passed because syncDeviceAuthorization looks the
								// device up in VW_DEVICE by its DEVICE_ID.
								syncDeviceAuthorization(result
										.getPropertyAsString("x_LOCAL_DEVICE_ID"));

							}
						}
					}
				} else {
					alertDialog(result
							.getPrimitivePropertyAsString("x_RESULT"));
				}

			} catch (Exception e) {
				e.printStackTrace();
				CommonProgressDialog.hideProgDialog();
				Log.i("info", "Exception in handleDeviceSync :: " + e.getMessage());
			} finally {
				if (dbManager != null) {
					dbManager.close();
				}
			}
			// Hidden after every non-null reply, including Success, where the authorization
			// request that was just started is still pending.
			CommonProgressDialog.hideProgDialog();

		} else {
			alertDialog(getString(R.string.unableToProcess));
			CommonProgressDialog.hideProgDialog();
		}
	}

	/**
	 * Reads the DeviceAuthorization reply, where the status value A means authorised for both the
	 * device and the device-user mapping. Only when both are A does the login complete through
	 * validLogin(null). Any other status is copied into the local tables by updateDeviceStatus,
	 * and the server's x_RESULT is shown.
	 */
	public void handleDeviceAuthorization(SoapObject response) {
		if (response != null) {
			try {
				SoapObject result = (SoapObject) response.getProperty("return");

				if (result.getPrimitivePropertyAsString("x_RESULT")
						.equalsIgnoreCase("Failure")) {
					CommonProgressDialog.hideProgDialog();
					alertDialog("Provided information is not valid!");
				} else {

					// When the reply includes an industry type, it is stored on the current
					// company before the status checks.
					if (result
							.hasProperty("x_COMPANY_TYPE_ID")) {
						updateCompanyType(result.getPropertyAsString("x_COMPANY_TYPE_ID"));
					}

					if (result.hasProperty("x_DEVICE_AUTHORIZATION_STATUS")) {
						if (result.getPropertyAsString("x_DEVICE_AUTHORIZATION_STATUS")
								.equalsIgnoreCase("A")) {

							// If the device is A but the mapping status property is missing,
							// neither branch runs and the dialog stays up.
							if (result
									.hasProperty("x_DEVICE_MAPPING_AUTHORIZATION_STATUS")) {
								if (result
										.getPropertyAsString("x_DEVICE_MAPPING_AUTHORIZATION_STATUS")
										.equalsIgnoreCase("A")) {
									validLogin(null);
								} else {
									// The server's status is written to the local rows;
									// checkDeviceAuth reads the device's AUTHORIZED_STATUS on the
									// next login.
									updateDeviceStatus(result);
									CommonProgressDialog.hideProgDialog();
									alertDialog(result
											.getPrimitivePropertyAsString("x_RESULT"));
								}
							}

						} else {
							updateDeviceStatus(result);
							CommonProgressDialog.hideProgDialog();
							alertDialog(result
									.getPrimitivePropertyAsString("x_RESULT"));
						}
					} else {
						CommonProgressDialog.hideProgDialog();
						alertDialog(result
								.getPrimitivePropertyAsString("x_RESULT"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonProgressDialog.hideProgDialog();
				Log.i("info", "Exception in handleDeviceAuthorization :: "
						+ e.getMessage());
			}

		} else {
			alertDialog(getString(R.string.unableToProcess));
			CommonProgressDialog.hideProgDialog();
		}
	}

	/**
	 * Writes the server's authorization status and authorizer onto the local device row and, when
	 * sent, onto this user's mapping row. The authorizer arrives as a server DB_ID, and a subquery
	 * turns it into the local USER_ID, which is NULL when no TBL_USERS row matches. Rows are
	 * picked by the device_id, company_id and user_id preferences set in login(). Returns true
	 * only when every UPDATE that ran succeeded, and false after a failed UPDATE or an exception.
	 */
	private boolean updateDeviceStatus(SoapObject result) {
		DataBaseHelper dbManager = null;
		try {
			dbManager = new DataBaseHelper(getActivity());
			applicationObj = (ApplicationClass) getActivity().getApplication();

			String sql = "UPDATE TBL_DEVICES SET AUTHORIZED_STATUS = "
					+ sqlString(result.getPropertyAsString("x_DEVICE_AUTHORIZATION_STATUS"))
					+ ",AUTHORIZED_BY = (SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "
					+ sqlString(result.getPropertyAsString("x_DEVICE_AUTHORIZED_BY"))
					+ ") WHERE DEVICE_ID = "
					+ sqlValue(mPrefs.getStringValue("device_id", ""))
					+ " AND COMPANY_ID = "
					+ sqlValue(mPrefs.getStringValue("company_id", ""));

			if (dbManager.execSQL(sql)) {
				if (result.hasProperty("x_DEVICE_MAPPING_AUTHORIZATION_STATUS")) {
					sql = "UPDATE TBL_DEVICE_MAPPINGS SET AUTHORIZED_STATUS = "
							+ sqlString(result.getPropertyAsString("x_DEVICE_MAPPING_AUTHORIZATION_STATUS"))
							+ ",AUTHORIZED_BY = (SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "
							+ sqlString(result.getPropertyAsString("x_DEVICE_MAPPING_AUTHORIZED_BY"))
							+ ") WHERE DEVICE_ID = "
							+ sqlValue(mPrefs.getStringValue("device_id", ""))
							+ " AND COMPANY_ID = "
							+ sqlValue(mPrefs.getStringValue("company_id", ""))
							+ " AND USER_ID = "
							+ sqlString(mPrefs.getStringValue("user_id", ""));

					return dbManager.execSQL(sql);
				}
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			CommonProgressDialog.hideProgDialog();
			Log.i("info", "Exception in updateDeviceStatus :: "
					+ e.getMessage());
		} finally {
			if (dbManager != null) {
				dbManager.close();
			}
		}
		return false;
	}

	/**
	 * @param response
	 */
	public void handleNewDeviceLogin(SoapObject response) {
		// Handles the NewDeviceUserLoginOperation reply. On Success, it saves the server ids for
		// later steps and makes sure a local device row and a local mapping row exist for the
		// server's ids. When both statuses are A, it then requests the user's data through
		// syncUserDataOnNewDevice. An x_RESULT other than the invalid-user text or Success runs no
		// branch and leaves the dialog open.
		if (response != null) {
			try {

				// Catch Exception Here When Response Not Proper
				SoapObject result = (SoapObject) response.getProperty("return");

				if (result
						.getPropertyAsString("x_RESULT")
						.equalsIgnoreCase(
								getString(R.string.invalidUser))) {
					alertDialog(getString(R.string.invalidUser));
					CommonProgressDialog.hideProgDialog();
				} else if (result
						.getPropertyAsString("x_RESULT")
						.equalsIgnoreCase("Success")) {

					// These ids stay in globalReqValues for syncDataInLocalDb and
					// updateForBlankField, which run in later callbacks.
					globalReqValues.put("USER_TYPE",
							result.getPropertyAsString("x_USER_TYPE"));
					globalReqValues.put("USER_DB_ID",
							result.getPropertyAsString("x_USER_ID"));

					globalReqValues.put("DEVICE_CREATED_BY",
							result.getPropertyAsString("x_DEVICE_CREATED_BY"));
					globalReqValues.put("DEVICE_UPDATED_BY",
							result.getPropertyAsString("x_DEVICE_UPDATED_BY"));

					globalReqValues
							.put("MAPPING_CREATED_BY",
									result.getPropertyAsString("x_DEVICE_MAPPING_CREATED_BY"));
					globalReqValues
							.put("MAPPING_UPDATED_BY",
									result.getPropertyAsString("x_DEVICE_MAPPING_UPDATED_BY"));
					// One timestamp is used for every LAST_UPDATED_ON written while handling this
					// reply.
					long dateTime = DateTimeConverterFunction
							.getDefaultSecond();

					// Finds the device by the server's company id in COMPANY_DB_ID; getSingleValue
					// supplies one DEVICE_ID.
					String sql = "SELECT DEVICE_ID FROM TBL_DEVICES WHERE COMPANY_DB_ID = "
							+ sqlValue(result.getPropertyAsString("x_COMPANY_ID"));
					globalReqValues.put("COMPANY_DB_ID",
							result.getPropertyAsString("x_COMPANY_ID"));

					String deviceId = new DataBaseCommonFunction()
							.getSingleValue(sql, getActivity()
									.getApplicationContext());
					// An existing device row only gets the new status and time. Otherwise a row is
					// inserted with a blank local COMPANY_ID and USER_ID, which
					// updateForBlankField fills after the data sync.
					if (deviceId != null
							&& !"".equalsIgnoreCase(deviceId)) {
						sql = "UPDATE TBL_DEVICES SET AUTHORIZED_STATUS = "
								+ sqlString(result.getPropertyAsString("x_DEVICE_AUTHORIZATION_STATUS"))
								+ ",LAST_UPDATED_ON = '"
								+ dateTime
								+ "' WHERE COMPANY_DB_ID = "
								+ sqlValue(result.getPropertyAsString("x_COMPANY_ID"));

						new CommonDao().runQuery(sql, getActivity()
								.getApplicationContext());

					} else {

						JSONObject deviceDetail = new JSONObject();
						deviceDetail.put("COMPANY_ID", "");
						deviceDetail.put("USER_ID", "");
						deviceDetail.put("AUTHORIZED_STATUS",
								result.getPropertyAsString("x_DEVICE_AUTHORIZATION_STATUS"));
						deviceDetail.put("DEVICE_DB_ID",
								result.getPropertyAsString("x_DEVICE_ID"));

						deviceDetail.put("COMPANY_DB_ID",
								result.getPropertyAsString("x_COMPANY_ID"));

						deviceId = insertDevice(deviceDetail);

					}
					// When insertDevice fails and returns null, the mapping step is skipped.
					if (deviceId != null && !"".equals(deviceId)) {
						sql = "SELECT DEVICE_MAPPING_ID FROM TBL_DEVICE_MAPPINGS WHERE DB_ID = "
								+ sqlValue(result.getPropertyAsString("x_DEVICE_MAPPING_ID"));

						String deviceMappingId = new DataBaseCommonFunction()
								.getSingleValue(sql, getActivity()
										.getApplicationContext());
						// The mapping follows the same pattern, keyed by its server DB_ID: an
						// existing row gets a status update, and otherwise a new row is inserted
						// and tied to the local device id.
						if (deviceMappingId != null
								&& !"".equals(deviceMappingId)) {
							sql = "UPDATE TBL_DEVICE_MAPPINGS SET AUTHORIZED_STATUS = "
									+ sqlString(result.getPropertyAsString("x_DEVICE_MAPPING_AUTHORIZATION_STATUS"))
									+ ",LAST_UPDATED_ON = '"
									+ dateTime
									+ "' WHERE DB_ID = "
									+ sqlValue(result.getPropertyAsString("x_DEVICE_MAPPING_ID"));

							new CommonDao().runQuery(sql, getActivity()
									.getApplicationContext());

						} else {

							JSONObject deviceDetail = new JSONObject();
							deviceDetail.put("COMPANY_ID", "");
							deviceDetail.put("USER_ID", "");
							deviceDetail.put(
									"AUTHORIZED_STATUS",
									result.getPropertyAsString("x_DEVICE_MAPPING_AUTHORIZATION_STATUS"));
							deviceDetail.put("DEVICE_DB_ID",
									result.getPropertyAsString("x_DEVICE_ID"));

							deviceDetail.put("MAPPING_DB_ID",
									result.getPropertyAsString("x_DEVICE_MAPPING_ID"));

							deviceDetail.put("USER_DB_ID",
									result.getPropertyAsString("x_USER_ID"));

							insertDeviceMapping(deviceId, deviceDetail);

						}
					}

					// The user's data is requested only when both the device and the mapping are
					// at A; the reply goes to syncDataInLocalDb.
					if (result.getPropertyAsString("x_DEVICE_AUTHORIZATION_STATUS")
							.equalsIgnoreCase("A")
							&& result
									.getPropertyAsString("x_DEVICE_MAPPING_AUTHORIZATION_STATUS")
									.equalsIgnoreCase("A")) {

						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("userName", edt_user_name
								.getText().toString().trim());
						parameters.put("password", edt_password
								.getText().toString().trim());
						parameters.put(
								"deviceId",
								result.getPropertyAsString("x_DEVICE_ID"));

						// A null QR text is sent as an empty string.
						parameters.put(
								"qrCodeLoginString",
								qrCodeLoginString == null ? "" : qrCodeLoginString
										.trim());

						WebServiceHandler
								.getServiceInstance(this, getActivity())
								.initWebService(
										"syncUserDataOnNewDevice",
										"syncDataInLocalDb", parameters);

					} else if (!result.getPropertyAsString("x_DEVICE_AUTHORIZATION_STATUS")
							.equalsIgnoreCase("A")) {
						// The device refusal is checked before the mapping refusal, so a device
						// that fails both shows only the device message.
						alertDialog(getString(R.string.unAuthUDevice));
						CommonProgressDialog.hideProgDialog();
					} else if (!result
							.getPropertyAsString("x_DEVICE_MAPPING_AUTHORIZATION_STATUS")
							.equalsIgnoreCase("A")) {
						alertDialog(getString(R.string.unAuthUserDevice));
						CommonProgressDialog.hideProgDialog();
					}
				}

			} catch (Exception e) {
				CommonProgressDialog.hideProgDialog();
				e.printStackTrace();
				Log.i("Info", "Exception in handleNewDeviceLogin");
			}

		} else {
			CommonProgressDialog.hideProgDialog();
			alertDialog(getString(R.string.unableToProcess));
		}
	}

	/**
	 * @param userDetail
	 * @return JSONObject
	 */
	private JSONObject checkDeviceAuth(JSONObject userDetail) {

		// Decides device authorization from local tables only. It returns a JSON object in which
		// DEVICE_AUTH and DEVICE_MAPPING hold SUCCESS or FAILED, and DEVICE_ID holds the local
		// device id. Only the first TBL_DEVICES row of the user's company is considered. Along the
		// way it writes device_id to the preferences and the device ids to the last-status row,
		// and it inserts any missing device or mapping rows.
		DataBaseHelper dbManager = null;
		Cursor cursor = null;
		Cursor cursor2 = null;
		JSONObject response = new JSONObject();
		String deviceId = "";
		String deviceStatus = "";
		try {
			applicationObj = (ApplicationClass) getActivity().getApplication();
			dbManager = new DataBaseHelper(getActivity().getApplicationContext());

			String sql = "SELECT DEVICE_ID, AUTHORIZED_STATUS, DB_ID  FROM TBL_DEVICES WHERE COMPANY_ID="
					+ sqlValue(userDetail.getString("COMPANY_ID"));

			cursor = dbManager.getCursor(sql);

			// When a device is found, its ids are stored whether or not its status is A.
			if (cursor.moveToFirst()) {
				deviceId = cursor.getString(cursor
						.getColumnIndex("DEVICE_ID"));
				deviceStatus = cursor.getString(cursor
						.getColumnIndex("AUTHORIZED_STATUS"));
				response.put("DEVICE_DB_ID",
						cursor.getString(cursor.getColumnIndex("DB_ID")));

				response.put("DEVICE_ID", deviceId);

				mPrefs.putStringValue("device_id", deviceId);

				applicationObj.setDeviceDbId(cursor.getString(cursor
						.getColumnIndex("DB_ID")));
				String updateSql = "UPDATE TBL_USER_LAST_STATUS SET "
						+ "DEVICE_ID = " + sqlString(deviceId) + ","
						+ "DEVICE_DB_ID = "
						+ sqlString(cursor.getString(cursor.getColumnIndex("DB_ID")))
						+ " WHERE USER_ID ="
						+ sqlString(mPrefs.getStringValue("user_id", ""))
						+ " AND COMPANY_ID="
						+ sqlString(mPrefs.getStringValue("company_id", ""));
				new DataBaseCommonFunction().updateQuery(updateSql,
						getActivity().getApplicationContext());

				// A device that is not at A stops here without a DEVICE_MAPPING key. login() tests
				// DEVICE_AUTH first, and its && and else-if order never read DEVICE_MAPPING in
				// that case.
				if (!deviceStatus.equalsIgnoreCase("A")) {
					response.put("DEVICE_AUTH", "FAILED");
					response.put("MESSAGE",
							"Device is not authorised!");
				} else {
					response.put("DEVICE_AUTH", "SUCCESS");

					// Only an active mapping (STATUS A) for this company, user and device counts.
					sql = "SELECT DEVICE_MAPPING_ID, DB_ID FROM TBL_DEVICE_MAPPINGS"
							+ " WHERE  COMPANY_ID    = "
							+ sqlValue(userDetail.getString("COMPANY_ID"))
							+ " AND USER_ID   = "
							+ sqlValue(userDetail.getString("USER_ID"))
							+ " AND DEVICE_ID = "
							+ sqlValue(deviceId)
							+ " AND STATUS = 'A'";

					cursor2 = dbManager.getCursor(sql);

					if (cursor2.moveToFirst()) {

						response.put("DEVICE_MAPPING",
								"SUCCESS");
						response.put("DEVICE_MAPPING_ID",
								cursor2.getString(cursor2
										.getColumnIndex("DEVICE_MAPPING_ID")));

						response.put("DEVICE_MAPPING_DB_ID",
								cursor2.getString(cursor2
										.getColumnIndex("DB_ID")));
					} else {
						// If no mapping exists, a new one is inserted with the device's status A
						// as its AUTHORIZED_STATUS and a blank MAPPING_DB_ID, but this login still
						// reports FAILED.
						response.put("DEVICE_MAPPING", "FAILED");

						userDetail
								.put("AUTHORIZED_STATUS", deviceStatus);
						userDetail.put("MAPPING_DB_ID", "");
						insertDeviceMapping(deviceId, userDetail);
					}

					if (cursor2 != null) {
						cursor2.close();
					}
				}

			} else {
				userDetail.put("AUTHORIZED_STATUS",
						"I");
				userDetail.put("DEVICE_DB_ID", "");
				userDetail.put("COMPANY_DB_ID", "");
				deviceId = insertDevice(userDetail);
				response.put("DEVICE_AUTH", "FAILED");
				userDetail.put("MAPPING_DB_ID", "");
				userDetail.put("USER_DB_ID", "");
				insertDeviceMapping(deviceId, userDetail);
				response.put("DEVICE_MAPPING", "FAILED");
			}
			// Set last so it holds the newly inserted id in the else branch. If insertDevice
			// returned null, org.json's put with a null value removes the key, and login()'s
			// getString then throws.
			response.put("DEVICE_ID", deviceId);
		} catch (Exception e) {
			// On an exception, the partly filled response is still returned, and login() throws on
			// the first key it lacks.
			Log.i("Info", "Exception in checkDeviceAuth :: " + e.getMessage());
			e.printStackTrace();
		} finally {

			if (cursor != null) {
				cursor.close();
			}

			if (cursor2 != null) {
				cursor2.close();
			}
			if (dbManager != null) {
				dbManager.close();
			}
		}

		return response;
	}

	/**
	 * @param userDetail
	 * @return insertedId by query
	 */
	public String insertDevice(JSONObject userDetail) {
		// Inserts one TBL_DEVICES row. The row combines the handset's build, telephony and
		// Bluetooth values with the COMPANY_ID, USER_ID, DEVICE_DB_ID, COMPANY_DB_ID and
		// AUTHORIZED_STATUS keys of userDetail; each of those keys must exist, or getString
		// throws. Returns the new row id as a string, or null when the insert returns -1 or
		// anything throws.
		DataBaseHelper dbManager = null;
		try {
			// One epoch-seconds value is used for the start, end, creation and update times, so
			// START_DATE equals END_DATE.
			long dateTime = DateTimeConverterFunction.getDefaultSecond();
			ContentValues tblDeviceValues = new ContentValues();
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();

			// A device without Bluetooth has a null adapter, which ends in the catch and returns
			// null.
			String deviceSystemName = mBluetoothAdapter.getName();
			TelephonyManager tManager = (TelephonyManager) getActivity()
					.getSystemService(Context.TELEPHONY_SERVICE);
			dbManager = new DataBaseHelper(getActivity().getApplicationContext());
			tblDeviceValues.put("COMPANY_ID",
					userDetail.getString("COMPANY_ID"));
			tblDeviceValues.put("DEVICE_LOCALIZED_MODEL",
					Build.MODEL != null && !Build.MODEL.trim().equalsIgnoreCase("") ? Build.MODEL
							: "0");

			tblDeviceValues.put("DEVICE_SYSTEM_VERSION",
					"Android " + Build.VERSION.RELEASE != null
							&& !Build.VERSION.RELEASE.trim().equalsIgnoreCase("") ? Build.VERSION.RELEASE
							: "0");
			tblDeviceValues.put("DEVICE_SYSTEM_NAME",
					deviceSystemName != null && !deviceSystemName.equalsIgnoreCase("") ? deviceSystemName
							: "0");

			tblDeviceValues.put("DEVICE_MODEL", Build.MANUFACTURER != null
					&& !Build.MANUFACTURER.trim().equalsIgnoreCase("") ? Build.MANUFACTURER
					: "0");

			tblDeviceValues.put("DEVICE_MODEL_NAME",
					Build.MANUFACTURER != null
							&& !Build.MANUFACTURER.trim().equalsIgnoreCase("") ? Build.MANUFACTURER
							: "0");

			tblDeviceValues.put("DEVICE_DESC", deviceSystemName != null
					&& !deviceSystemName.equalsIgnoreCase("") ? deviceSystemName
					: "0");

			String android_id = Settings.Secure.getString(getActivity()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			tblDeviceValues.put("DEVICE_UDID", android_id);

			tblDeviceValues.put(
					"DEVICE_CARRIER_NAME",
					tManager.getNetworkOperatorName() != null
							&& !tManager.getNetworkOperatorName().trim()
									.equalsIgnoreCase("") ? tManager
							.getNetworkOperatorName().substring(0,
									Math.min(3, tManager.getNetworkOperatorName().length())) : "0");

			tblDeviceValues.put("DEVICE_COUNTRY_CODE", Build.PRODUCT != null
					&& !Build.PRODUCT.trim().equalsIgnoreCase("") ? Build.PRODUCT
					: "0");

			tblDeviceValues.put(
					"MOBILE_COUNTRY_CODE",
					tManager.getNetworkCountryIso() != null
							&& !tManager.getNetworkCountryIso().trim()
									.equalsIgnoreCase("") ? tManager
							.getNetworkCountryIso() : "0");

			tblDeviceValues.put("MOBILE_NETWORK_CODE", tManager
					.getSimOperator() != null
					&& !tManager.getSimOperator().trim()
					.equalsIgnoreCase("") ? tManager
					.getSimOperator() : "0");

			tblDeviceValues.put(
					"PHONE_NUMBER",
					tManager.getLine1Number() != null
							&& !tManager.getLine1Number().trim()
									.equalsIgnoreCase("") ? tManager
							.getLine1Number() : "0");

			tblDeviceValues.put("SIM_NUMBER", tManager.getSimSerialNumber() != null
					&& !tManager.getSimSerialNumber().trim()
					.equalsIgnoreCase("") ? tManager
					.getSimSerialNumber() : "0");

			// STATUS is always A; the authorization state is kept separately in AUTHORIZED_STATUS.
			tblDeviceValues.put("STATUS", "A");
			tblDeviceValues.put("START_DATE", dateTime);
			tblDeviceValues.put("END_DATE", dateTime);
			tblDeviceValues.put("CREATED_BY",
					userDetail.getString("USER_ID"));
			tblDeviceValues.put("CREATED_ON", dateTime);
			tblDeviceValues.put("UPDATED_BY",
					userDetail.getString("USER_ID"));
			tblDeviceValues.put("LAST_UPDATED_ON", dateTime);
			tblDeviceValues.put("DB_ID",
					userDetail.getString("DEVICE_DB_ID"));
			tblDeviceValues.put("COMPANY_DB_ID",
					userDetail.getString("COMPANY_DB_ID"));
			tblDeviceValues.put("AUTHORIZED_STATUS", userDetail
					.getString("AUTHORIZED_STATUS"));
			// The user who creates the row is also recorded as its authorizer.
			tblDeviceValues.put("AUTHORIZED_BY",
					userDetail.getString("USER_ID"));

			long device_id = dbManager.insert("TBL_DEVICES", tblDeviceValues);

			if (device_id != -1) {
				return String.valueOf(device_id);
			}
		} catch (Exception e) {
			Log.i("Info", "Error in device insert :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (dbManager != null) {
				dbManager.close();
			}
		}

		return null;
	}

	/**
	 * Inserts one TBL_DEVICE_MAPPINGS row that links the given local device id to userDetail's
	 * USER_ID. The row has status A, the supplied AUTHORIZED_STATUS, and the server ids
	 * MAPPING_DB_ID and USER_DB_ID; all five userDetail keys it reads must exist. Returns the new
	 * row id, or -1 after a failed insert or an exception.
	 */
	public long insertDeviceMapping(String deviceId, JSONObject userDetail) {
		DataBaseHelper dbManager = null;
		try {

			long dateTime = DateTimeConverterFunction.getDefaultSecond();
			ContentValues deviceMapUserValues = new ContentValues();

			dbManager = new DataBaseHelper(getActivity().getApplicationContext());
			deviceMapUserValues.put("COMPANY_ID",
					userDetail.getString("COMPANY_ID"));
			deviceMapUserValues.put("USER_ID",
					userDetail.getString("USER_ID"));
			deviceMapUserValues.put("DEVICE_ID", deviceId);
			deviceMapUserValues.put("AUTHORIZED_STATUS", userDetail
					.getString("AUTHORIZED_STATUS"));
			deviceMapUserValues.put("AUTHORIZED_BY",
					userDetail.getString("USER_ID"));
			deviceMapUserValues.put("STATUS", "A");
			deviceMapUserValues.put("START_DATE", dateTime);
			deviceMapUserValues.put("END_DATE", dateTime);
			deviceMapUserValues.put("CREATED_BY",
					userDetail.getString("USER_ID"));
			deviceMapUserValues.put("DB_ID",
					userDetail.getString("MAPPING_DB_ID"));
			deviceMapUserValues.put("USER_DB_ID",
					userDetail.getString("USER_DB_ID"));
			deviceMapUserValues.put("CREATED_ON", dateTime);
			deviceMapUserValues.put("UPDATED_BY",
					userDetail.getString("USER_ID"));
			deviceMapUserValues.put("LAST_UPDATED_ON", dateTime);

			long device_mapping_id = dbManager.insert(
					"TBL_DEVICE_MAPPINGS", deviceMapUserValues);

			if (device_mapping_id != -1) {
				return device_mapping_id;
			}

		} catch (Exception e) {
			Log.i("Info",
					"Error in device mapping insert :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (dbManager != null) {
				dbManager.close();
			}
		}
		return -1;
	}

	/**
	 * Stores the syncUserDataOnNewDevice reply in the local database and then finishes through
	 * updateForBlankField. getSoapNodes splits the return object into named lists, and each known
	 * name is handed to the matching CommonSyncOperation method. The company and user come first
	 * because they store company_id and user_id in the preferences, which the license and tag
	 * inserts below read.
	 */
	public void syncDataInLocalDb(SoapObject response) {

		if (response != null) {
			// A reply with no properties does nothing and leaves the dialog up.
			if (response.getPropertyCount() != 0) {
				SoapObject result = (SoapObject) response.getProperty("return");

				CommonSyncOperation synDao = new CommonSyncOperation(
						getActivity());

				Map<String, Object> dataMap = synDao.getSoapNodes(result);

				if (dataMap.containsKey("x_COMPANY_BEAN")) {
					applicationObj = (ApplicationClass) getActivity()
							.getApplication();

					String companyId = synDao
							.syncCompanyData((SoapObject) ((List<SoapObject>) dataMap
									.get("x_COMPANY_BEAN")).get(0));
					// The local company id returned by syncCompanyData replaces the preference
					// that later WHERE clauses and inserts use.
					mPrefs.putStringValue("company_id", companyId);
				}
				// The admin bean is stored as a user and copied into the session; its USER_ID is
				// the server id.
				if (dataMap.containsKey("x_ADMIN_BEAN")) {
					SoapObject adminData = (SoapObject) ((List<SoapObject>) dataMap
							.get("x_ADMIN_BEAN")).get(0);
					synDao.syncUser(adminData);
					applicationObj = (ApplicationClass) getActivity()
							.getApplication();
					applicationObj.setEmail_address(adminData
							.getPropertyAsString("DRIVER_EMAIL"));
					applicationObj.setUser_name(adminData
							.getPropertyAsString("DRIVER_FNAME"));
					applicationObj.setUser_type(adminData
							.getPropertyAsString("USER_TYPE"));
					mPrefs.putStringValue("type_name",
							adminData.getPropertyAsString("USER_TYPE"));
					applicationObj.setUserDbId(adminData
							.getPropertyAsString("USER_ID"));
				}
				if (dataMap.containsKey("x_USER_BEAN")) {
					SoapObject userData = (SoapObject) ((List<SoapObject>) dataMap
							.get("x_USER_BEAN")).get(0);
					synDao.syncUser((SoapObject) ((List<SoapObject>) dataMap
							.get("x_USER_BEAN")).get(0));
					String dbId = (((List<SoapObject>) dataMap.get("x_USER_BEAN"))
							.get(0)).getPropertyAsString("USER_ID");

					// syncUser stores the user first, so this lookup can map the server USER_ID to
					// the local one.
					String sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = " + sqlValue(dbId);

					String userId = new DataBaseCommonFunction()
							.getSingleValue(sql, getActivity());
					applicationObj = (ApplicationClass) getActivity()
							.getApplicationContext();

					mPrefs.putStringInPreferences(
							new String[] { "driving_Driver_id",
									"user_id" },
							new String[] { userId, userId });

					applicationObj.setEmail_address(userData
							.getPropertyAsString("DRIVER_EMAIL"));

					applicationObj.setUser_name(userData
							.getPropertyAsString("DRIVER_FNAME"));

					applicationObj.setUser_type(userData
							.getPropertyAsString("USER_TYPE"));
					mPrefs.putStringValue("type_name",
							userData.getPropertyAsString("USER_TYPE"));
					applicationObj.setUserDbId(userData
							.getPropertyAsString("USER_ID"));
				}
				// Each address entry carries its own named lists for addresses, geofences,
				// coordinates and geofence mappings.
				if (dataMap.containsKey("x_ADDRESS_DATA")) {
					List<SoapObject> containList = (List<SoapObject>) dataMap
							.get("x_ADDRESS_DATA");
					for (int index = 0; index < containList.size(); index++) {
						SoapObject addressDetail = containList.get(index);
						Map<String, Object> addressData = synDao
								.getSoapNodes(addressDetail);

						if (addressData.containsKey("x_ADDRESS_BEAN")) {
							synDao.syncAddress((List<SoapObject>) addressData
									.get("x_ADDRESS_BEAN"));
						}
						if (addressData.containsKey("x_GEOFENCE_BEAN")) {
							synDao.syncGeofences((List<SoapObject>) addressData
									.get("x_GEOFENCE_BEAN"));
						}
						if (addressData.containsKey("x_GEOFENCE_COORDINATE_BEAN")) {
							synDao.syncGeofenceCoordinates((List<SoapObject>) addressData
									.get("x_GEOFENCE_COORDINATE_BEAN"));
						}
						if (addressData.containsKey("x_GEOFENCE_MAPPING_BEAN")) {

							synDao.syncGeofenceMapping((List<SoapObject>) addressData
									.get("x_GEOFENCE_MAPPING_BEAN"));

						}

					}
				}

				// Vehicles, vehicle-device links and licenses apply only to a DRIVER, as reported
				// in the new-device reply. Vehicles come first because insertToDeviceVehicle looks
				// up their local ids.
				if (globalReqValues.get("USER_TYPE")
						.equalsIgnoreCase("DRIVER")) {

					if (dataMap.containsKey("x_VEHICLE_BEAN")) {
						synDao.syncVehicles((List<SoapObject>) dataMap
								.get("x_VEHICLE_BEAN"));
					}
					if (dataMap.containsKey("x_VEHICLE_DEVICE_MAPPING_BEAN")) {

						List<SoapObject> containList = (List<SoapObject>) dataMap
								.get("x_VEHICLE_DEVICE_MAPPING_BEAN");
						for (int index = 0; index < containList.size(); index++) {
							insertToDeviceVehicle(containList.get(index));

						}
					}
					if (dataMap.containsKey("x_LICENSE_ARRAY")) {
						List<SoapObject> containList = (List<SoapObject>) dataMap
								.get("x_LICENSE_ARRAY");
						for (int index = 0; index < containList.size(); index++) {
							checkInTableLicenses(containList.get(index));

						}
					}

				}
				// Tag mappings are stored for every user type.
				if (dataMap.containsKey("x_TAG_MAPPINGS_ARRAY")) {
					List<SoapObject> containList = (List<SoapObject>) dataMap
							.get("x_TAG_MAPPINGS_ARRAY");
					for (int index = 0; index < containList.size(); index++) {
						insertInTableTagMappings(containList.get(index));

					}
				}

				// Only ADMIN, ignoring case, passes ADMIN, and every other type passes DRIVER;
				// updateForBlankField only logs the value.
				if (globalReqValues.get("USER_TYPE")
						.equalsIgnoreCase("ADMIN")) {

					updateForBlankField("ADMIN");
				} else {

					updateForBlankField("DRIVER");
				}
			}

		} else {
			alertDialog(getString(R.string.unableToProcess));
			CommonProgressDialog.hideProgDialog();
		}

	}

	/**
	 * Fills the local ids of the synced device rows, then completes the login
	 * 
	 * @param sourceType
	 */
	private void updateForBlankField(String sourceType) {

		DataBaseHelper dbManager = null;
		Cursor cursor = null;
		Log.i("Track", "updateForBlankField :" + sourceType);
		try {
			// Each server DB_ID saved in globalReqValues is turned into a local id by a lookup in
			// TBL_COMPANIES or TBL_USERS. A missing user becomes an empty string, except the login
			// user, whose id falls back to "1".
			Map<String, String> appData = new HashMap<String, String>();

			appData.put("COMPANY_DB_ID",
					globalReqValues.get("COMPANY_DB_ID"));
			dbManager = new DataBaseHelper(getActivity()
					.getApplicationContext());
			String sql = "SELECT COMPANY_ID FROM TBL_COMPANIES WHERE DB_ID = "
					+ sqlValue(globalReqValues.get("COMPANY_DB_ID"));

			appData.put("COMPANY_ID",
					new DataBaseCommonFunction().getSingleValue(sql,
							getActivity()));

			sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "
					+ sqlValue(globalReqValues.get("DEVICE_CREATED_BY"));
			String userId = new DataBaseCommonFunction().getSingleValue(sql,
					getActivity());

			if (userId == null) {
				userId = "";
			}
			appData.put("DEVICE_CREATED_BY", userId);

			sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "
					+ sqlValue(globalReqValues.get("DEVICE_UPDATED_BY"));
			userId = new DataBaseCommonFunction().getSingleValue(sql,
					getActivity());

			if (userId == null) {
				userId = "";
			}
			appData.put("DEVICE_UPDATED_BY", userId);

			sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "
					+ sqlValue(globalReqValues.get("USER_DB_ID"));
			userId = new DataBaseCommonFunction().getSingleValue(sql,
					getActivity());

			if (userId == null) {
				userId = "1";
			}
			appData.put("AUTHORISED_BY", userId);

			sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "
					+ sqlValue(globalReqValues.get("MAPPING_CREATED_BY"));
			userId = new DataBaseCommonFunction().getSingleValue(sql,
					getActivity());

			if (userId == null) {
				userId = "";
			}
			appData.put("DEVICE_CREATED_BY", userId);

			sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "
					+ sqlValue(globalReqValues.get("MAPPING_UPDATED_BY"));
			userId = new DataBaseCommonFunction().getSingleValue(sql,
					getActivity());

			if (userId == null) {
				userId = "";
			}

			appData.put("DEVICE_UPDATED_BY", userId);

			// sqlValue leaves numeric ids unquoted and quotes other text, so an empty id becomes
			// '' and a null company id becomes NULL, which matches no row in the WHERE.
			sql = "UPDATE TBL_DEVICES SET COMPANY_ID ="
					+ sqlValue(appData.get("COMPANY_ID"))
					+ ", CREATED_BY ="
					+ sqlValue(appData.get("DEVICE_CREATED_BY"))
					+ ", UPDATED_BY = "
					+ sqlValue(appData.get("DEVICE_UPDATED_BY"))
					+ ", AUTHORIZED_BY = "
					+ sqlValue(appData.get("AUTHORISED_BY"))
					+ " WHERE COMPANY_DB_ID ="
					+ sqlValue(globalReqValues.get("COMPANY_DB_ID"));

			Log.i("info", "sql At updating TBL_DEVICES " + sql);
			dbManager.execSQL(sql);

			// The mapping row's USER_ID is set to the login user's local id, the same value used
			// for its authorizer.
			sql = "UPDATE TBL_DEVICE_MAPPINGS SET COMPANY_ID ="
					+ sqlValue(appData.get("COMPANY_ID"))
					+ ", CREATED_BY ="
					+ sqlValue(appData.get("DEVICE_CREATED_BY"))
					+ ", UPDATED_BY = "
					+ sqlValue(appData.get("DEVICE_UPDATED_BY"))
					+ ", USER_ID = "
					+ sqlValue(appData.get("AUTHORISED_BY"))
					+ ", AUTHORIZED_BY = "
					+ sqlValue(appData.get("AUTHORISED_BY"))
					+ " WHERE USER_DB_ID ="
					+ sqlValue(globalReqValues.get("USER_DB_ID"));
			Log.i("info", "sql At updating TBL_DEVICE_MAPPINGS " + sql);

			dbManager.execSQL(sql);

			// The first device of the company supplies DEVICE_ID and DEVICE_DB_ID; if there is
			// none, these keys stay absent and validLogin receives null for them.
			sql = "SELECT DEVICE_ID,DB_ID FROM TBL_DEVICES WHERE COMPANY_DB_ID = "
					+ sqlValue(appData.get("COMPANY_DB_ID"));

			cursor = dbManager.getCursor(sql);

			if (cursor.moveToFirst()) {
				appData.put("DEVICE_ID", cursor.getString(cursor
						.getColumnIndex("DEVICE_ID")));
				appData.put("DEVICE_DB_ID", cursor.getString(cursor
						.getColumnIndex("DB_ID")));

			}
			// Called inside the try, so a failure in any step above skips the login entirely.
			validLogin(appData);

		} catch (Exception e) {

			e.printStackTrace();
			Log.i("info", "Exception in updateForBlankField :: "
					+ e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbManager != null) {
				dbManager.close();
			}
		}
	}

	/**
	 * @param dataMap
	 *            company and device ids to store, or null
	 */
	private void validLogin(Map<String, String> dataMap) {

		// Completes a login. It reads the user again from the local database and sets the session
		// flag, then stores the ids passed by updateForBlankField and copies the company settings
		// into the session and preferences. Finally it records the login through checkInTblLogin
		// and opens the dashboard for the user's TYPE_NAME. A null user or any missing settings
		// key throws into the catch, which only logs, so no screen opens.
		try {

			// session start
			CommonDao commonDao = new CommonDao();
			JSONObject userDetail = commonDao.checkUserLogin(edt_user_name.getText()
					.toString().trim(), edt_password.getText().toString().trim(), qrCodeLoginString,
					getActivity().getApplicationContext());

			applicationObj = (ApplicationClass) getActivity().getApplication();
			// The session is marked as logged in before any of the settings are read.
			applicationObj.setLogin(true);


			// dataMap is non-null only on the new-device path; the other callers pass null because
			// login() has already stored these ids.
			if (dataMap != null) {
				mPrefs.putStringValue("company_id",
						dataMap.get("COMPANY_ID"));
				applicationObj.setCompanyDbId(dataMap
						.get("COMPANY_DB_ID"));
				mPrefs.putStringValue("device_id",
						dataMap.get("DEVICE_ID"));
				applicationObj.setDeviceDbId(dataMap
						.get("DEVICE_DB_ID"));

				// The WHERE clause reads company_id after the put above, so it selects the row for
				// the newly synced company.
				String updateSql = "UPDATE TBL_USER_LAST_STATUS SET "
						+ "COMPANY_ID = "
						+ sqlString(dataMap.get("COMPANY_ID")) + ","
						+ "COMPANY_DB_ID = "
						+ sqlString(dataMap.get("COMPANY_DB_ID")) + ","
						+ "DEVICE_ID = "
						+ sqlString(dataMap.get("DEVICE_ID")) + "," +

						"DEVICE_DB_ID = "
						+ sqlString(dataMap.get("DEVICE_DB_ID")) + " WHERE "

						+ "USER_ID ="
						+ sqlString(mPrefs.getStringValue("user_id", ""))
						+ " AND COMPANY_ID="
						+ sqlString(mPrefs.getStringValue("company_id", ""));
				Log.i("info", "Update Sql ::" + updateSql);
				new DataBaseCommonFunction().updateQuery(updateSql,
						getActivity().getApplicationContext());

			}

			applicationObj.setCompanyName(userDetail
					.getString("COMPANY_NAME"));
			applicationObj.setVehicleWeight(userDetail
					.getString("VEHICLE_WEIGHT"));
			applicationObj.setCostCurrency(userDetail
					.getString("COST_CURRENCY"));
			applicationObj.setTimeZone(userDetail
					.getString("TIME ZONE"));
			applicationObj.setNameFormat(userDetail
					.getString("NAME FORMAT"));
			applicationObj.setPhoneFormat(userDetail
					.getString("PHONE FORMAT"));

			mPrefs.putStringValue("geofence",
					userDetail.getString("GEOFENCE"));
			mPrefs.putStringValue("date_format",
					userDetail.getString("DATE FORMAT"));
			applicationObj.setGeoFenceRadius(userDetail
					.getString("GEOFENCE_RADIUS"));
			applicationObj.setTimeFormat(userDetail
					.getString("TIME FORMAT"));
			mPrefs.putStringValue("time_format",
					userDetail.getString("TIME FORMAT"));
			mPrefs.putStringValue("count",
					userDetail.getString("DAYS SYNC"));

			mPrefs.putStringValue("log_capture_interval",
					userDetail.getString("LOG_CAPTURE_INTERVAL"));
			mPrefs.putStringValue("log_capture_interval",
					userDetail.getString("LOG_CAPTURE_INTERVAL"));
			mPrefs.putStringValue("log_sync_interval",
					userDetail.getString("LOG_SYNC_INTERVAL"));

			mPrefs.putStringValue("off_duty_time",
					userDetail.getString("OFF_DUTY"));
			mPrefs.putStringValue("on_duty_time",
					userDetail.getString("ON_DUTY"));

			// Built here but run only at the end, after checkInTblLogin and the navigation; SPEED
			// takes the DISTANCE setting.
			String updateSql = "UPDATE TBL_USER_LAST_STATUS SET "

					// company information
					+ "COMPANY_NAME = "
					+ sqlString(userDetail.getString("COMPANY_NAME"))
					+ ", VEHICLE_WEIGHT = "
					+ sqlString(userDetail.getString("VEHICLE_WEIGHT"))
					+ ",COST_CURRENCY = "
					+ sqlString(userDetail.getString("COST_CURRENCY"))
					+ ",TIME_ZONE = "
					+ sqlString(userDetail.getString("TIME ZONE"))
					+ ",SPEED = "
					+ sqlString(userDetail.getString("DISTANCE"))
					+ ",NAME_FORMAT = "
					+ sqlString(userDetail.getString("NAME FORMAT"))
					+ ",PHONE_FORMAT = "
					+ sqlString(userDetail.getString("PHONE FORMAT"))
					+ ",GEOFENCE = "
					+ sqlString(userDetail.getString("GEOFENCE"))
					+ ",DATE_FORMAT = "
					+ sqlString(userDetail.getString("DATE FORMAT"))
					+ ",GEOFENCE_RADIUS = "
					+ sqlString(userDetail.getString("GEOFENCE_RADIUS"))
					+ ",TIME_FORMAT = "
					+ sqlString(userDetail.getString("TIME FORMAT"))
					+ ",SYNC_TIME = "
					+ sqlString(userDetail.getString("DAYS SYNC"))
					+ ",LOG_CAPTURE_INTERVAL = "
					+ sqlString(userDetail.getString("LOG_CAPTURE_INTERVAL"))
					+ ",LOG_SYNC_INTERVAL = "
					+ sqlString(userDetail.getString("LOG_SYNC_INTERVAL"))
					+ ","
					// user information
					+ "DRIVING_DRIVER_ID = "
					+ sqlString(mPrefs.getStringValue("driving_Driver_id", ""))
					+ ",USER_ID = "
					+ sqlString(mPrefs.getStringValue("user_id", ""))
					+ ",EMAIL_ADDRESS="
					+ sqlString(applicationObj.getEmail_address())
					+ ",LOGIN_NAME="
					+ sqlString(applicationObj.getUser_name())
					+ ",USER_TYPE = "
					+ sqlString(applicationObj.getUser_type())
					+ ",TYPE_NAME= "
					+ sqlString(mPrefs.getStringValue("type_name", ""))
					+ ",USER_DB_ID= "
					+ sqlString(applicationObj
							.getUserDbId())
					+

					" WHERE USER_ID ="
					+ sqlString(mPrefs.getStringValue("user_id", "")) + " AND "
					+ "COMPANY_ID="
					+ sqlString(mPrefs.getStringValue("company_id", ""));

			Log.i("info", "Update Sql ::" + updateSql);

			// checkInTblLogin returns false only after an exception, and then nothing below runs.
			if (checkInTblLogin(userDetail)) {
				CommonProgressDialog.hideProgDialog();

				// if user type is admin
				if (userDetail.getString("TYPE_NAME")
						.equalsIgnoreCase("ADMIN")) {
					// An admin gets the admin flag and DashboardActivity with the extra flag set
					// to "true".
					applicationObj.setAdmin(true);
					// getUserLastStatus runs before the dashboard starts, so any running trip is
					// restored into the preferences first.
					getUserLastStatus();
					// The checkbox decides whether the typed credentials are kept for the next
					// start or removed.
					if (chk_save_credentials.isChecked()) {
						setInPreferences();
					} else {
						removeFromPreferences();
					}
					Intent i1 = new Intent(getActivity(),
							DashboardActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "true");
					i1.putExtras(bundle);
					startActivity(i1);

				} else if (userDetail.getString("TYPE_NAME")
						.equalsIgnoreCase("DRIVER")) {
					getUserLastStatus();
					if (chk_save_credentials.isChecked()) {
						setInPreferences();
					} else {
						removeFromPreferences();
					}
					startActivity(new Intent(getActivity(),
							DriverDashBoardSecondActivity.class));

				}

				// Runs for every user type, including one that matched neither branch above and so
				// opened no screen.
				new DataBaseCommonFunction().updateQuery(updateSql,
						getActivity().getApplicationContext());

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("inof",
					"set user session in application Class :: " + e.getMessage());
		}
	}

	/**
	 * Creates the user's last status row if missing, otherwise restores a
	 * running trip into the preferences
	 */
	private void getUserLastStatus() {
		DataBaseHelper dbManager = null;
		try {
			// Looks the row up by the company_id and user_id preferences. With no row, it inserts
			// a default one with status OUT, empty location and dispatch fields, and the current
			// time in every date column. With a row whose trip id is non-empty, it puts the trip
			// id, dispatch actual id and dispatch status back into the preferences and sets
			// is_trip_start to true.
			UserLastStatusBean uBean = new CommonGeoMonitor().getUserLastStatus(
					mPrefs.getStringValue("company_id", ""),
					mPrefs.getStringValue("user_id", ""), getActivity());
			if (uBean == null) {

				ContentValues lastStatusValues = new ContentValues();

				lastStatusValues.put("COMPANY_ID",
						mPrefs.getStringValue("company_id", ""));
				lastStatusValues.put("USER_ID",
						mPrefs.getStringValue("user_id", ""));

				lastStatusValues.put("LATITUDE", "");
				lastStatusValues.put("LONGITUDE", "");
				lastStatusValues.put("GEOFENCE_ID", "");
				lastStatusValues.put("DISPATCH_ID", "");
				lastStatusValues.put("DISPATCH_STOP_ID", "");
				lastStatusValues.put("LAST_GEOFENCE_ID", "");

				lastStatusValues.put("LAST_GEOFENCE_IN_TIME",
						"");
				lastStatusValues.put("CURRENT_STATUS", "OUT");
				lastStatusValues.put("GEOFENCE_ACTIVITY", "OUT");
				lastStatusValues.put("GEOFENCE_TYPE", "");
				lastStatusValues.put("GEOFENCE_TITLE", "");
				lastStatusValues.put("STOPPAGE_ACTUAL_ID", "");
				lastStatusValues.put(
						"START_DATE",
						DateTimeConverterFunction.getDefaultSecond());
				lastStatusValues
						.put("END_DATE",
								DateTimeConverterFunction.getDefaultSecond());
				lastStatusValues.put("CREATED_BY",
						mPrefs.getStringValue("user_id", ""));
				lastStatusValues
						.put("CREATED_ON",
								DateTimeConverterFunction.getDefaultSecond());
				lastStatusValues.put("UPDATED_BY",
						mPrefs.getStringValue("user_id", ""));
				lastStatusValues
						.put("LAST_UPDATED_ON",
								DateTimeConverterFunction.getDefaultSecond());
				lastStatusValues.put("SYNC_FLAG", "");
				lastStatusValues.put("DISPATCH_ACTUAL_ID", "");
				lastStatusValues.put("DISPATCH_STATUS", "");
				lastStatusValues.put("DEVICE_ID",
						mPrefs.getStringValue("device_id", ""));
				lastStatusValues.put("DEVICE_DB_ID",
						applicationObj.getDeviceDbId());

				dbManager = new DataBaseHelper(getActivity()
						.getApplicationContext());

				try {
					dbManager.insert("TBL_USER_LAST_STATUS", lastStatusValues);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (dbManager != null) {
						dbManager.close();
						// Set to null so the outer finally does not close it a second time.
						dbManager = null;
					}
				}

			} else {
				Log.i("Info",
						"Trip Id in last Status :: " + uBean.getX_TRIP_ID());
				if (uBean.getX_TRIP_ID() != null
						&& !uBean.getX_TRIP_ID().equalsIgnoreCase("")) {

					mPrefs.putBooleanValue(
							"is_trip_start", true);
					mPrefs.putStringValue("dispatch_id",
							uBean.getX_TRIP_ID());
					mPrefs.putStringValue("dispatch_Actual_id",
							uBean.getX_DISPATCH_ACTUAL_ID());

					mPrefs.putStringValue("dispatch_status",
							uBean.getX_DISPATCH_STATUS());

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbManager != null) {
				dbManager.close();
			}
		}
	}

	/**
	 * @param userDetail
	 * @return true when the login record was stored
	 */
	private boolean checkInTblLogin(JSONObject userDetail) {

		DataBaseHelper dbManager = null;
		try {
			// TBL_LOGIN keeps the previous and the current login type. An empty
			// PREVIOUS_LOGIN_IDENTIFIER means a first login, which inserts a row with both
			// identifiers set to TYPE_NAME and COUNT 1; later logins set only the current
			// identifier and COUNT 2. For example, a first login as DRIVER stores DRIVER, DRIVER,
			// 1, and a later ADMIN login keeps DRIVER as previous, sets ADMIN as current and sets
			// COUNT to 2. The same values go to the session, the count preference and the
			// last-status row.
			String sql = "SELECT PREVIOUS_LOGIN_IDENTIFIER FROM TBL_LOGIN";

			long dateTime = DateTimeConverterFunction.getDefaultSecond();

			String prevLoginIdent = new DataBaseCommonFunction()
					.getSingleValue(sql, getActivity());

			applicationObj = (ApplicationClass) getActivity().getApplication();

			dbManager = new DataBaseHelper(getActivity().getApplicationContext());

			if (prevLoginIdent == null || "".equalsIgnoreCase(prevLoginIdent)) {

				ContentValues values = new ContentValues();

				values.put("PREVIOUS_LOGIN_IDENTIFIER",
						userDetail.getString("TYPE_NAME"));
				values.put("CURRENT_LOGIN_IDENTIFIER",
						userDetail.getString("TYPE_NAME"));

				values.put("STATUS", "A");
				values.put("START_DATE", dateTime);
				values.put("END_DATE", dateTime);

				values.put("CREATED_BY",
						userDetail.getString("USER_ID"));
				values.put("CREATED_ON", dateTime);
				values.put("UPDATED_BY",
						userDetail.getString("USER_ID"));

				values.put("COUNT", "1");

				values.put("LAST_UPDATED_ON", dateTime);

				long loginId = dbManager.insert("TBL_LOGIN", values);

				if (loginId > 0) {
					applicationObj.setPreviousLoginIdentifier(userDetail
							.getString("TYPE_NAME"));
					applicationObj.setCurrentLoginIdentifier(userDetail
							.getString("TYPE_NAME"));
					mPrefs.putStringValue("count", "1");
					String updateSql = "UPDATE TBL_USER_LAST_STATUS SET "
							+ "PREVIOUS_LOGIN_IDENTIFIER = "
							+ sqlString(userDetail.getString("TYPE_NAME"))
							+ ",CURRENT_LOGIN_IDENTIFIER="
							+ sqlString(userDetail.getString("TYPE_NAME"))
							+ "," +

							"COUNT = '1' WHERE "

							+ "USER_ID ="
							+ sqlString(mPrefs.getStringValue("user_id", ""))
							+ " AND COMPANY_ID="
							+ sqlString(mPrefs.getStringValue("company_id", ""));
					new DataBaseCommonFunction().updateQuery(updateSql,
							getActivity().getApplicationContext());
				}

			}

			else {

				// This UPDATE has no WHERE, so it changes every row of TBL_LOGIN.
				sql = "UPDATE TBL_LOGIN SET CURRENT_LOGIN_IDENTIFIER = "
						+ sqlString(userDetail.getString("TYPE_NAME"))
						+ ", COUNT = '2' ";

				if (dbManager.execSQL(sql)) {

					applicationObj.setPreviousLoginIdentifier(prevLoginIdent);
					applicationObj.setCurrentLoginIdentifier(userDetail
							.getString("TYPE_NAME"));
					mPrefs.putStringValue("count", "2");
					String updateSql = "UPDATE TBL_USER_LAST_STATUS SET "
							+ "PREVIOUS_LOGIN_IDENTIFIER = "
							+ sqlString(prevLoginIdent) + ",CURRENT_LOGIN_IDENTIFIER"
							+ "="
							+ sqlString(userDetail.getString("TYPE_NAME"))
							+ "," +

							"COUNT = '2' WHERE "

							+ "USER_ID ="
							+ sqlString(mPrefs.getStringValue("user_id", ""))
							+ " AND COMPANY_ID="
							+ sqlString(mPrefs.getStringValue("company_id", ""));

					new DataBaseCommonFunction().updateQuery(updateSql,
							getActivity().getApplicationContext());
				}
			}

			// Returns true even when the insert or UPDATE reported failure; only an exception
			// returns false.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("info", "Exception in checkInTblLogin :: " + e.getMessage());
		} finally {
			if (dbManager != null) {
				dbManager.close();
			}
		}
		return false;
	}

	/**
	 * @param obj
	 */
	private void insertToDeviceVehicle(SoapObject obj) {

		// Inserts one TBL_DEVICE_VEHICLE row from a server record, after looking up local ids for
		// the server ids of the company, creator, device, updater and vehicle. A lookup that finds
		// nothing yields null, which sqlValue writes as NULL. DB_ID keeps the server's own
		// device-vehicle id.
		try {

			String sql = "SELECT COMPANY_ID"
					+ " FROM TBL_COMPANIES WHERE DB_ID =" + sqlValue(obj.getProperty("x_COMPANY_ID"));

			String companyId = new DataBaseCommonFunction().getSingleValue(sql,
					getActivity());

			applicationObj = (ApplicationClass) getActivity().getApplication();

			// Each record overwrites the company_id preference with its own company.
			mPrefs.putStringValue("company_id", companyId);

			sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "
					+ sqlValue(obj.getProperty("x_CREATED_BY").toString());

			String createdBy = new DataBaseCommonFunction().getSingleValue(sql,
					getActivity());

			sql = "SELECT DEVICE_ID FROM TBL_DEVICES WHERE DB_ID = "
					+ sqlValue(obj.getProperty("x_DEVICE_ID").toString());

			String deviceId = new DataBaseCommonFunction().getSingleValue(sql,
					getActivity());

			sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "
					+ sqlValue(obj.getProperty("x_UPDATED_BY").toString());

			String x_UPDATED_BY = new DataBaseCommonFunction().getSingleValue(sql,
					getActivity());

			sql = "SELECT VEHICLE_ID FROM TBL_VEHICLES WHERE DB_ID = "
					+ sqlValue(obj.getProperty("x_VEHICLE_ID").toString());

			String x_VEHICLE_ID = new DataBaseCommonFunction().getSingleValue(
					sql, getActivity());

			// STATUS goes through sqlString, so it is always quoted; the other values are left
			// bare when they are numeric.
			sql = "INSERT INTO TBL_DEVICE_VEHICLE"
					+ " (COMPANY_ID,CREATED_BY,CREATED_ON,DEVICE_ID,DB_ID,START_DATE,STATUS,"
					+ "UPDATED_BY,LAST_UPDATED_ON,VEHICLE_ID"
					+ ") VALUES ("
					+ sqlValue(companyId)
					+ ","
					+ sqlValue(createdBy)
					+ ","
					+ sqlValue(obj.getProperty("x_CREATED_ON").toString())
					+ ","
					+ sqlValue(deviceId)
					+ ","
					+ sqlValue(obj.getProperty("x_DEVICE_VEHICLE_ID").toString())
					+ ","
					+ sqlValue(obj.getProperty("x_START_DATE").toString())
					+ ","
					+ sqlString(obj.getProperty("x_STATUS").toString())
					+ ","
					+ sqlValue(x_UPDATED_BY)
					+ ","
					+ sqlValue(obj.getProperty("x_UPDATED_ON").toString())
					+ ","
					+ sqlValue(x_VEHICLE_ID) + ")";

			new CommonDao().runQuery(sql, getActivity());
		} catch (Exception e) {
			e.printStackTrace();

			Log.i("info",
					"Exception in insertToDeviceVehicle :: " + e.getMessage());
		}
	}

	/**
	 * @param tagRecord
	 *            insert in table tag mappings
	 */
	private void insertInTableTagMappings(SoapObject tagRecord) {

		DataBaseHelper dbManager = null;
		// Inserts only records whose x_RESULT is Server Updation, ignoring case, and only when no
		// local TBL_TAG_MAPPINGS row has the same DB_ID, so a repeated record is skipped. The
		// server ids of the tag, creator, updater and source user become local ids, and
		// getPropertyValue turns absent or empty fields into "".
		if (tagRecord != null) {
			try {
				dbManager = new DataBaseHelper(getActivity().getApplicationContext());
				if (tagRecord.hasProperty("x_RESULT")
						&& "Server Updation"
								.equalsIgnoreCase(tagRecord
										.getPrimitivePropertyAsString("x_RESULT"))) {

					String sql = "SELECT ASSOCIATION_ID FROM TBL_TAG_MAPPINGS WHERE DB_ID = "
							+ sqlValue(tagRecord.getPrimitivePropertyAsString("x_TAG_MAPPING_ID"));

					String mappingId = new DataBaseCommonFunction()
							.getSingleValue(sql, getActivity());

					if (mappingId == null || "".equals(mappingId)) {

						sql = "SELECT TAG_ID FROM TBL_TAGS WHERE DB_ID = "
								+ sqlValue(getPropertyValue(tagRecord, "x_TAG_ID"));

						String tagId = new DataBaseCommonFunction()
								.getSingleValue(sql, getActivity());

						sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "
								+ sqlValue(getPropertyValue(tagRecord, "x_CREATED_BY"));

						String x_CREATED_BY = new DataBaseCommonFunction()
								.getSingleValue(sql, getActivity());

						sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "
								+ sqlValue(getPropertyValue(tagRecord, "x_UPDATED_BY"));

						String x_UPDATED_BY = new DataBaseCommonFunction()
								.getSingleValue(sql, getActivity());

						sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "
								+ sqlValue(getPropertyValue(tagRecord, "x_SOURCE_ID"));

						String userId = new DataBaseCommonFunction()
								.getSingleValue(sql, getActivity());

						ContentValues values = new ContentValues();
						// A tag with no local row is stored with an empty TAG_ID, and tagDetail
						// below records it.
						values.put("TAG_ID",
								tagId == null ? "" : tagId);
						values.put("SOURCE_ID", userId);
						values.put(
								"SOURCE_TYPE",
								getPropertyValue(tagRecord, "x_SOURCE_TYPE"));
						values.put("STATUS",
								getPropertyValue(tagRecord, "x_STATUS"));
						values.put(
								"START_DATE",
								getPropertyValue(tagRecord, "x_START_DATE"));
						values.put(
								"END_DATE",
								getPropertyValue(tagRecord, "x_END_DATE"));
						values.put("CREATED_BY", x_CREATED_BY);
						values.put(
								"CREATED_ON",
								getPropertyValue(tagRecord, "x_CREATED_ON"));
						values.put("UPDATED_BY", x_UPDATED_BY);
						values.put(
								"LAST_UPDATED_ON",
								getPropertyValue(tagRecord, "x_LAST_UPDATED_ON"));
						values.put(
								"DB_ID",
								getPropertyValue(tagRecord, "x_TAG_MAPPING_ID"));
						values.put("COMPANY_ID",
								mPrefs.getStringValue("company_id", ""));
						long tagMappingId = dbManager.insert("TBL_TAG_MAPPINGS", values);

						// The key is the trimmed server tag id, and the value is the row id the
						// insert returned.
						if (tagId == null) {
							tagDetail.put(
									getPropertyValue(tagRecord,
											"x_TAG_ID").trim(),
									String.valueOf(tagMappingId));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("info", "Exception in insertInTableTagMappings :: "
						+ e.getLocalizedMessage());
			} finally {
				if (dbManager != null) {
					dbManager.close();
				}
			}
		} else {
			alertDialog(getString(R.string.unableToProcess));
			CommonProgressDialog.hideProgDialog();
		}
	}

	/**
	 * @param licenseDetail
	 */
	private void checkInTableLicenses(SoapObject licenseDetail) {
		// Inserts one TBL_LICENSES row for each record marked Server Updation. The record is first
		// turned into a name-to-text map, and the creator and updater server ids become local user
		// ids. The license belongs to the current company_id and user_id preferences, and every
		// row gets UPDATION_FLAG N and an empty LICENSE_ZIP.
		DataBaseHelper dbManager = null;
		if (licenseDetail != null) {
			try {
				dbManager = new DataBaseHelper(getActivity().getApplicationContext());
				Map<String, String> detailString = new CommonFunction(
						getActivity()).getKeyWithValues(licenseDetail);

				if (detailString.containsKey("x_RESULT")
						&& detailString.get("x_RESULT").toString()
								.equalsIgnoreCase("Server Updation")) {

					String sql = "SELECT DB_ID FROM TBL_LICENSES WHERE DB_ID = "
							+ sqlValue(detailString.get("x_LICENSE_ID"));

					new DataBaseCommonFunction().getSingleValue(sql,
							getActivity());

					applicationObj = (ApplicationClass) getActivity()
							.getApplication();

					sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "
							+ sqlValue(getPropertyValue(detailString,
									"x_CREATED_BY"));

					String x_CREATED_BY = new DataBaseCommonFunction()
							.getSingleValue(sql, getActivity());

					sql = "SELECT USER_ID FROM TBL_USERS WHERE DB_ID = "
							+ sqlValue(getPropertyValue(detailString,
									"x_UPDATED_BY"));

					String x_UPDATED_BY = new DataBaseCommonFunction()
							.getSingleValue(sql, getActivity());

					ContentValues values = new ContentValues();
					values.put("COMPANY_ID",
							mPrefs.getStringValue("company_id", ""));
					values.put("DRIVER_ID",
							mPrefs.getStringValue("user_id", ""));
					values.put("LICENSE_NUMBER",
							getPropertyValue(detailString,
									"x_DRIVER_LIC_NUMBER"));

					values.put("LICENSE_ISSUE_DATE",
							getPropertyValue(detailString,
									"x_DRIVER_LIC_ISSUE_DATE"));
					values.put("LICENSE_EXP_DATE",
							getPropertyValue(detailString,
									"x_DRIVER_LIC_EXP_DATE"));

					values.put("LICENSE_ISSUE_STATE_ID",
							getPropertyValue(detailString,
									"x_LICENSE_ISSUE_STATE_ID"));
					values.put("LICENSE_STATUS_ID",
							getPropertyValue(detailString,
									"x_LICENSE_STATUS_ID"));

					values.put("LICENSE_CLASS_CODE_TYPE_ID",
							getPropertyValue(detailString,
									"x_DRIVER_LIC_CLASS_TYPE_ID"));
					values.put("LICENSE_ZIP", "");
					values.put(
							"COMMERCIAL_VEHICLE_ELIGBLE",
							getPropertyValue(detailString,
									"x_DRIVER_COMMERCIAL_VEHICLE_ELIGIBLE"));
					values.put("STATUS",
							getPropertyValue(detailString,
									"x_DRIVER_LIC_STATUS"));
					values.put("START_DATE",
							getPropertyValue(detailString,
									"x_START_DATE"));
					values.put("END_DATE",
							getPropertyValue(detailString,
									"x_END_DATE"));

					values.put("CREATED_BY", x_CREATED_BY);
					values.put("CREATED_ON",
							getPropertyValue(detailString,
									"x_CREATED_ON"));
					values.put("UPDATED_BY", x_UPDATED_BY);
					values.put("LAST_UPDATED_ON",
							getPropertyValue(detailString,
									"x_LAST_UPDATED_ON"));

					values.put("LICENSE_ISSUE_COUNTRY_ID",
							getPropertyValue(detailString,
									"x_DRIVER_LIC_COUNTRY_ID"));
					values.put("UPDATION_FLAG",
							"N");
					values.put("DB_ID",
							getPropertyValue(detailString,
									"x_LICENSE_ID"));
					long license_id = dbManager.insert(
							"TBL_LICENSES", values);
					Log.i("info", "License Id ::" + license_id);

				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("info",
						"Exception in checkInTableLicenses :: "
								+ e.getMessage());
			} finally {
				if (dbManager != null) {
					dbManager.close();
				}
			}
		} else {
			alertDialog(getString(R.string.unableToProcess));
			CommonProgressDialog.hideProgDialog();
		}
	}

	/**
	 * @param id
	 */
	private void updateCompanyType(String id) {
		try {
			// Sets the industry type on the company selected by the company_id preference;
			// failures are only logged.
			String updateSql = "UPDATE TBL_COMPANIES SET INDUSTRY_TYPE_ID = " + sqlString(id)
					+ " WHERE COMPANY_ID="
					+ sqlString(mPrefs.getStringValue("company_id", ""));

			new DataBaseCommonFunction().updateQuery(updateSql,
					getActivity().getApplicationContext());

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("info", "Exception in updateCompanyType :: " + e.getMessage());

		}
	}

	private String getPropertyValue(Map<String, String> data, String key) {
		// Returns "" for a missing key or for the text anyType{}, which ksoap2 gives for an empty
		// element; otherwise it returns the stored text.
		return data.containsKey(key)
				&& !data.get(key).equalsIgnoreCase("anyType{}") ? data.get(key)
				: "";
	}

	/**
	 * @param data
	 * @param key
	 * @return property value
	 */
	private String getPropertyValue(SoapObject data, String key) {
		// Applies the same rule to a SoapObject property: an absent x_STATUS or anyType{} gives
		// "", and "A" gives "A".
		return data.hasProperty(key)
				&& !data.getPropertyAsString(key).equalsIgnoreCase("anyType{}") ? data
				.getPropertyAsString(key) : "";
	}

	private static String sqlString(Object value) {
		// Wraps the text in single quotes and doubles any inner quotes, so it's becomes 'it''s'. A
		// null value becomes the quoted text 'null', not SQL NULL.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private static String sqlValue(Object value) {
		// null gives NULL, which in an = comparison matches no row.
		if (value == null) {
			return "NULL";
		}
		String text = value.toString();
		// Text that, after trimming, is an optional minus sign, digits and an optional fraction is
		// used as it is: "42" gives 42 and "-3.5" gives -3.5. Anything else is quoted, so "" gives
		// '' and "1e5" gives '1e5'.
		return text.trim().matches("-?\\d+(\\.\\d+)?") ? text
				: DatabaseUtils.sqlEscapeString(text);
	}

	/**
	 * @param msg
	 */
	private void alertDialog(String msg) {
		// A local variable, so this message dialog leaves the alert field and any update dialog
		// untouched.
		AlertDialog alert = new AlertDialog.Builder(getActivity()).create();

		alert.setTitle("Alert!");
		alert.setMessage(msg);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alert.show();
	}

	private void setInPreferences() {
		// Stores the trimmed credentials, which getFromPreferences reads back the next time the
		// screen is built.
		mPrefs.putStringValue("username", edt_user_name.getText().toString()
				.trim());
		mPrefs.putStringValue("password", edt_password.getText().toString()
				.trim());

	}

	/**
	 * Removes the saved credentials
	 */
	private void removeFromPreferences() {
		mPrefs.removeFromPreferences("username");
		mPrefs.removeFromPreferences("password");

	}

	/**
	 * Fills in the saved credentials, if any
	 */
	private void getFromPreferences() {
		String username = mPrefs.getStringValue("username", "");
		String password = mPrefs.getStringValue("password", "");
		// The fields are filled only when both the user name and the password are saved; the box
		// is then checked, so the next successful login keeps them.
		if (username != null && !username.equalsIgnoreCase("")
				&& !password.equalsIgnoreCase("")) {
			edt_password.setText(password);
			edt_user_name.setText(username);
			chk_save_credentials.setChecked(true);
		}
	}

}
