/*
 * Shows and edits one driver's login details, photo and licenses inside a
 * DriverRegistrationActivity parent, sharing that parent's driverBean and isEditing flag. Button
 * clicks and focus changes route through onClick and onFocusChange to a password popup, date
 * pickers, image pickers or license dialogs, and their results come back through
 * getPasswordFromInterface, getDate and onActivityResult. A photo is written as a PNG to external
 * storage and its name is stored in TBL_USERS. Licenses are listed from VW_LICENSES and inserted
 * or updated in TBL_LICENSES, where country and state spinners are chained through onItemSelected.
 * Every database step assigns a new DataBaseHelper to the shared dbManager field and closes it in
 * a finally block.
 */
package com.fenterex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.adapter.LicenseListAdapter;
import com.fenterex.beans.DriverBean;
import com.fenterex.beans.LicenseBean;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CustomAlertDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.ValidateFields;
import com.fenterex.picker.CustomDatePicker;
import com.fenterex.picker.CustomDatePickerInterface;
import com.fenterex.popup.CommonPopUpInterface;
import com.fenterex.popup.PopUp;
import com.fenterex.preferences.AppPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverLoginInfoActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener,
CommonPopUpInterface , AdapterView.OnItemSelectedListener , CustomDatePickerInterface {

	/**
	 * Supplies the "company_id" and "user_id" strings that are put into every license and user SQL
	 * statement below.
	 */
	private AppPreferences mPrefs = null;
	/**
	 * The same object as the parent's driverBean; its values are the originals that updateValues
	 * and onCreate compare against or display.
	 */
	private DriverBean driverBean = null ;
	/**
	 * Set to the very same reference as driverBean in onCreate, so its setters also change
	 * driverBean and the parent's bean.
	 */
	private DriverBean temp_driverBean = null ;
	/**
	 * Copied from the parent; when false, onCreate disables every input and hides the submit
	 * button.
	 */
	private boolean isEditing = false;
	/**
	 * Point at the date fields of the license dialog opened most recently; getDate writes picked
	 * dates into them.
	 */
	private ClearableEditText issue_date=null ,expiry_date= null;
	private ApplicationClass applicationObj = null;
	/**
	 * Outer key "PASSWORD" maps to an inner map holding "PASSWORD" and "CONFIRM_PASSWORD", both
	 * preset to the stored password, and is handed to PopUp.
	 */
	private Map<String, Map<String, String>> passwordMap = null;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private static final int SELECT_PICTURE = 1;
	private static final int CAMERA_REQUEST = 1888; 
	private ImageView img_driver;
	/**
	 * Rows loaded by fillLicenseList; a row's index here is the list position that the edit dialog
	 * passes around as a string.
	 */
	private List<LicenseBean> license_detail_list = null;
	/**
	 * Reassigned by each database method to a fresh helper and closed in that method's finally
	 * block.
	 */
	private DataBaseHelper dbManager = null;
	/**
	 * State spinner of the open license dialog; onItemSelected replaces its adapter whenever the
	 * country changes.
	 */
	private Spinner license_issue_state = null;
	private Button btn_addLicense ,btn_licenseList ;
	/**
	 * Null until an edit dialog opens; onItemSelected then uses it to preselect the license's
	 * state by name.
	 */
	private String selected_state_name = null ;
	/**
	 * Adapter of the license list dialog, notified after an in-place update of
	 * license_detail_list.
	 */
	private LicenseListAdapter lAdapter = null ;
	private ListView listView = null ;
	/**
	 * Shown while a license is being added or updated.
	 */
	private ProgressDialog progress_dialog = null;

	/**
	 * Needs the activity to run as a child of DriverRegistrationActivity: the cast of getParent()
	 * fails otherwise, and driverBean must be non-null there.
	 */
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_login_info);
		DriverRegistrationActivity parentActivity = (DriverRegistrationActivity)this.getParent();
		driverBean = parentActivity.driverBean ;
		temp_driverBean = driverBean ;
		mPrefs = AppPreferences.getAppPreferences(this);
		isEditing = parentActivity.isEditing ;
		Button btn_update = (Button) findViewById(R.id.driver_update_submit);
		Button btn_browse = (Button) findViewById(R.id.btn_driver_browse);
		Button btn_capture = (Button) findViewById(R.id.btn_driver_capture);

		ClearableEditText edt_driver_username = (ClearableEditText) findViewById(R.id.edt_driver_username);
		ClearableEditText edt_driver_password = (ClearableEditText) findViewById(R.id.edt_driver_password);
		btn_addLicense   = (Button) findViewById(R.id.btn_driver_add_license);
		btn_licenseList = (Button) findViewById(R.id.btn_driver_license_list);
		RadioGroup radio_grp_status = (RadioGroup) findViewById(R.id.radio_status);
		RadioButton active = (RadioButton) findViewById(R.id.radio_active);
		RadioButton inactive = (RadioButton) findViewById(R.id.radio_inactive);
		img_driver = (ImageView) findViewById(R.id.img_driver);
		// Marked mandatory so the submit-time validation also checks the password field.
		edt_driver_password.setMandatory();
		edt_driver_username.setEnabled(false);
		// Both focus and click open the password popup, so it appears whether the field is reached
		// by keyboard focus or by a tap.
		edt_driver_password.setOnFocusChangeListener(this);
		edt_driver_password.setOnClickListener(this);
		btn_addLicense.setOnClickListener(this);
		btn_licenseList.setOnClickListener(this);
		btn_browse.setOnClickListener(this);
		btn_capture.setOnClickListener(this);
		btn_update.setOnClickListener(this);

		// Both keys hold the current password so the popup starts with a matching confirmation.
		Map<String, String> map = new HashMap<String, String>();
		map.put("PASSWORD", driverBean.getDriverPassword());
		map.put("CONFIRM_PASSWORD", driverBean.getDriverPassword());
		passwordMap = new HashMap<String, Map<String, String>>();
		passwordMap.put("PASSWORD", map);
		edt_driver_username.setText(driverBean.getDriverLoginName());
		edt_driver_password.setText(driverBean.getDriverPassword());

		// Read-only mode: every input, the license buttons and both image buttons are disabled and
		// submit is hidden.
		if(!isEditing){
			edt_driver_username.setEnabled(false);
			edt_driver_password.setEnabled(false);
			active.setEnabled(false);
			inactive.setEnabled(false);
			btn_update.setVisibility(View.GONE);
			btn_addLicense.setEnabled(false);
			btn_licenseList.setEnabled(false);
			btn_browse.setEnabled(false);
			btn_capture.setEnabled(false);
		}

		Log.i("info","driverBean.getDriverStatus() " + driverBean.getDriverStatus());
		// Trimmed status "A" in any case checks Active; any other value, blank included, checks
		// Inactive.
		if(driverBean.getDriverStatus().trim().equalsIgnoreCase("A"))
			radio_grp_status.check(R.id.radio_active);
		else
			radio_grp_status.check(R.id.radio_inactive);

		String imageName = driverBean.getImageName();
		// The photo is read from the external storage root plus the stored name, e.g. "42.png"; if
		// decodeFile finds no readable image it returns null and the view is left empty.
		if(imageName != null){
			String store = (Environment.getExternalStorageDirectory().getAbsolutePath()) + "/"+imageName;
			Log.i("info", "store at login driver activity " + store);
			Bitmap retrievedBitmap = BitmapFactory.decodeFile(store);
			img_driver.setImageBitmap(retrievedBitmap);  
		}

		this.applicationObj = (ApplicationClass)getApplication();		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Acts only when a view gains focus; losing focus does nothing.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			switch (v.getId()) {
			case R.id.edt_driver_issue_date_val:
				this.showCalender(R.id.edt_driver_issue_date_val);
				break;
			case R.id.edt_driver_expiry_date_val:
				this.showCalender(R.id.edt_driver_expiry_date_val);
				break;	
			case R.id.edt_driver_password:
				this.showPassword();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The picker hands back the chosen date through getDate together with this same view id, which
	 * decides which field receives it.
	 */
	private void showCalender(int viewId) {
		try {
			CustomDatePicker dobPicker = new CustomDatePicker(viewId,
					this);
			dobPicker.showDatePicker();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The popup returns the entered password through getPasswordFromInterface.
	 */
	private void showPassword() {
		try {
			applicationObj = (ApplicationClass) getApplication();
			PopUp passwordPopUp = new PopUp(R.id.edt_driver_password, this,
					passwordMap, 1);
			passwordPopUp.showPopUp(applicationObj);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only puts the new password in the field; it reaches the database when submit runs
	 * updateValues.
	 */
	@Override
	public void getPasswordFromInterface(int view_id, String password) {

		ClearableEditText edt_driver_password = (ClearableEditText) findViewById(R.id.edt_driver_password);
		edt_driver_password.setText(password);
	}

	@Override
	public void getNameFromInterface(int view_id, String firstName,
			String middleName, String lastName, String profileTypeName) {

	}

	@Override
	public void getAddressFromInterface(int view_id, String address1,
			String address2, String state_id, String country_id, String state,
			String country, String city, String zipCode, String fullAddress,
			double latitude, double longitude, String geofenceName) {

	}

	/**
	 * Shared click handler for the screen's buttons and for the date fields of whichever license
	 * dialog is open.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		// Date fields handle clicks as well as focus, so a tap on an already focused field still
		// opens the picker.
		case R.id.edt_driver_issue_date_val:
			this.showCalender(R.id.edt_driver_issue_date_val);
			break;
		case R.id.edt_driver_expiry_date_val:
			this.showCalender(R.id.edt_driver_expiry_date_val);
			break;	
		case R.id.driver_update_submit:
			ClearableEditText et1 = (ClearableEditText)findViewById(R.id.edt_driver_password);
			et1.setBackgroundResource(R.drawable.edittext_boundary);
			// Submit goes ahead only when every mandatory field under the content view passes
			// validation.
			boolean hasNoError = ValidateFields
			.validateMandatoryFields(
					(View) this.findViewById(android.R.id.content), true);
			if (hasNoError) {
				updateValues();
			}
			break;
		case R.id.edt_driver_password:
			this.showPassword();
			break;
		case R.id.btn_driver_license_list:
			// Disabled so the list cannot be opened twice; the list dialog's hide button enables
			// it again.
			btn_licenseList.setEnabled(false);
			license_detail_list = this.fillLicenseList();
			Log.i("ifno", "license_detail_list::" + license_detail_list);
			// The dialog opens only when at least one license was loaded.
			if (license_detail_list.size() > 0) {
				final Dialog dialog_licenselist = new Dialog(
						DriverLoginInfoActivity.this);
				dialog_licenselist.setContentView(R.layout.driver_license_list);
				dialog_licenselist.setTitle("License List");
				// Not cancelable, so the hide button, which re-enables the list button, is the
				// only way to close it.
				dialog_licenselist.setCancelable(false);
				dialog_licenselist.show();
				this.licenseListPopUpListener(dialog_licenselist);
				listView = (ListView) dialog_licenselist.findViewById(R.id.licenselist);

				lAdapter = new LicenseListAdapter(this,
						license_detail_list);
				listView.setAdapter(lAdapter);

				listView.setOnItemClickListener(listItemListener);
			}
			break;
		case R.id.btn_driver_add_license:
			// Disabled until the add dialog is hidden or a license is added.
			btn_addLicense.setEnabled(false);
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.add_driver_license);
			dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Assigned before the spinners are filled because the country spinner's selection
			// callback fills this state spinner.
			license_issue_state =(Spinner) dialog.findViewById(R.id.spin_driver_issuing_state_val);

			dialog.setTitle("Add License");

			issue_date =  (ClearableEditText) dialog.findViewById(R.id.edt_driver_issue_date_val);
			expiry_date =  (ClearableEditText)dialog.findViewById(R.id.edt_driver_expiry_date_val);
			issue_date.setOnFocusChangeListener(this);
			expiry_date.setOnFocusChangeListener(this);
			issue_date.setOnClickListener(this);
			expiry_date.setOnClickListener(this);
			dialog.setCanceledOnTouchOutside(false);
			// "Add" means add mode; the edit path passes the list position as a string instead.
			String add ="Add"; // send a string to check whether Add or edit Spinner need to fill
			this.fillLicenseClassSpinner(dialog,add);
			this.fillCountrySpinner(dialog,add);

			dialog.show();
			// The hide and Done buttons are wired only after the dialog is shown.
			this.licensePopUpListener(dialog);
			break;
		case R.id.btn_driver_browse:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Any image type may be picked; the result arrives under SELECT_PICTURE.
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
			break;
		case R.id.btn_driver_capture:
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			// The result arrives under CAMERA_REQUEST with the picture in the "data" extra.
			startActivityForResult(cameraIntent, CAMERA_REQUEST);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks only close the helper.
		if (resultCode == RESULT_OK) {
			try {
				if (requestCode == SELECT_PICTURE) {

					Bitmap retrievedBitmap = null;
					// The MediaStore file path from getPath is tried first, then the URI's own
					// path.
					Uri selectedImageUri = data.getData();

					String filemanagerstring = selectedImageUri.getPath();
					String selectedImagePath = getPath(selectedImageUri);
					if (selectedImagePath != null)
						retrievedBitmap = BitmapFactory.decodeFile(selectedImagePath);
					else if (filemanagerstring != null)
						retrievedBitmap = BitmapFactory.decodeFile(filemanagerstring);

					Log.i("info", "file exist checking");
					// One file per driver, named by database id, e.g. id 42 gives "42.png" in the
					// external storage root, so a new photo replaces the old one.
					String path = driverBean.getDriverDbId()+".png";
					OutputStream output = null;

					File sdCardDirectory = Environment.getExternalStorageDirectory();
					File image = new File(sdCardDirectory, path);

					// 204800 bytes is 200 × 1024; at or above it the alert is shown and the file
					// at the target path is deleted.
					if (image.length() >= 204800) {
						new CustomAlertDialog(this).showAlert("Alert!", "Image size must be less then 200 KB",
								0, R.drawable.ic_alert_red,
								"OK", "", null);
						image.delete();
					} else {

						// An existing file is removed before the new one is written.
						if (image.exists()) {
							Log.i("info", "file exist checking 1 ");
							image.delete();
							Log.i("info", "file exist delete");
						}
						try {
							output = new FileOutputStream(image);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
						// PNG is lossless, so the quality value 10 has no effect on the output.
						retrievedBitmap.compress(Bitmap.CompressFormat.PNG, 10, output);
						try {
							output.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						DriverRegistrationActivity parentActivity = 
							(DriverRegistrationActivity)this.getParent();
						// Updates the parent's bean so the registration screen keeps the new image
						// name.
						parentActivity.driverBean.setImageName(path);
						img_driver.setImageBitmap(retrievedBitmap);
						// Milliseconds divided by 1000 give whole seconds, e.g. 1700000000123
						// becomes 1700000000.
						long secondsDate = Calendar.getInstance().getTimeInMillis()/1000;
						// Stores the image name and its update time in seconds on the driver's
						// user row.
						String sql = "UPDATE TBL_USERS SET IMG_UPDATION_TIME = '"+secondsDate+"', IMG_NAME = '"+path+"'  WHERE USER_ID ='"
						+driverBean.getDriverUserId()+"' ";	
						dbManager = new DataBaseHelper(this);
						boolean flag = dbManager.execSQL(sql);

						if (dbManager != null) {
							dbManager.close();
						}
						Log.i("info", "flag image is updated sccessfully at local is " + flag);
					}
				} else if (requestCode == CAMERA_REQUEST) { 


					//	adding image to sdcard
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 8;
					// Without an output URI the camera returns a small bitmap in the "data" extra.
					Bitmap retrievedBitmap = (Bitmap) data.getExtras().get("data");

					String path =  driverBean.getDriverDbId()+".png";
					OutputStream output = null;
					File sdCardDirectory = Environment.getExternalStorageDirectory();
					File image = new File(sdCardDirectory, path);
					if (image.exists()) {
						Log.i("info", "file exist checking 1 ");
						image.delete();
						Log.i("info", "file exist delete");
					}
					try {
						output = new FileOutputStream(image);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					retrievedBitmap.compress(Bitmap.CompressFormat.PNG, 10, output);
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Here the file is measured after it is written; at 102400 bytes (100 × 1024)
					// or more it is deleted and the alert is shown.
					if (image.length() >= 102400) {
						new CustomAlertDialog(this).showAlert("Alert!", "Image size must be less then 200 KB",
								0, R.drawable.ic_alert_red,
								"OK", "", null);
						image.delete();
					} else {
						//adding image name to activity

						DriverRegistrationActivity parentActivity = 
							(DriverRegistrationActivity)this.getParent();

						// Only an accepted photo updates the parent bean, the view and TBL_USERS.
						parentActivity.driverBean.setImageName(path);

						img_driver.setImageBitmap(retrievedBitmap);
						long secondsDate = Calendar.getInstance().getTimeInMillis()/1000;
						String sql = "UPDATE TBL_USERS SET IMG_UPDATION_TIME = '"+secondsDate+"', IMG_NAME = '"+path+"'  WHERE USER_ID ='"
						+driverBean.getDriverUserId()+"' ";	

						dbManager = new DataBaseHelper(this);
						boolean flag = dbManager.execSQL(sql);
						if (dbManager != null) {
							dbManager.close();
						}
						Log.i("info", "flag image is updated sccessfully at local is " + flag);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the helper whether the update ran, failed or threw.
				if (dbManager != null) {
					dbManager.close();
				}
			}
		} else {
			if (dbManager != null) {
				dbManager.close();
			}
		}

	}

	/**
	 * Retrieve the real path of the selected image file
	 *
	 * @param selectedImageUri
	 * @return path of selected image
	 */
	public String getPath(Uri selectedImageUri) {
		// Asks the content resolver for the DATA column of the URI and reads the first row;
		// returns null when the resolver gives no cursor.
		String result = null;
		String value = null;
		String[] projection = {MediaStore.Images.Media.DATA};

		Cursor cursor =getApplicationContext().getContentResolver()
		.query(selectedImageUri, projection, null, null,null);

		if (cursor != null) {
			int column_index =cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);                                
			cursor.moveToFirst();                   
			value =cursor.getString(column_index);
			result  = value; 

		}
		return result;
	}


	/**
	 * Wires the edit dialog: hide closes it and re-enables the list, and the shared done button is
	 * relabelled Update and saves through updateLicense.
	 */
	private void editLicensePopUpListener(final Dialog dialog, final String edit) {

		Button hide_btn = (Button) dialog.findViewById(R.id.hide_btn);
		hide_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				listView.setEnabled(true);
			}
		});

		Button edit_btn = (Button) dialog.findViewById(R.id.done_btn);
		edit_btn.setText("Update");
		edit_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateLicense(dialog,edit);
			}

		});

	}

	/**
	 * Builds an UPDATE that sets only the fields that differ from the row in license_detail_list,
	 * plus the change-tracking columns, then mirrors the result into the list.
	 */
	private void updateLicense(Dialog dialog,String edit){
		Cursor cursor =null ;
		try {
			ClearableEditText license_no =(ClearableEditText)dialog.findViewById(R.id.edt_driver_license_no_val);
			ClearableEditText license_issue_date = (ClearableEditText)dialog.findViewById(R.id.edt_driver_issue_date_val);
			ClearableEditText license_expiry_date =(ClearableEditText)dialog.findViewById(R.id.edt_driver_expiry_date_val);
			Spinner sp_license_class =(Spinner) dialog.findViewById(R.id.spin_driver_license_class_val);
			Spinner sp_issue_country =(Spinner) dialog.findViewById(R.id.spin_driver_country_val);

			license_no.setMandatory();
			license_issue_date.setMandatory();
			license_expiry_date.setMandatory();

			applicationObj = (ApplicationClass)getApplication();	
			// The edit string is the list position, e.g. "2" selects the third loaded license.
			int position = Integer.parseInt(edit);

			RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_status);
			int selectedId = radioGroup.getCheckedRadioButtonId();
			RadioButton radio_button = (RadioButton) findViewById(selectedId);
			String license_status = "";
			String statusName = "";
			// Radio text "Active" gives status "A" and name "ACTIVE"; anything else gives "I" and
			// "INACTIVE".
			if (radio_button.getText().toString().equalsIgnoreCase("Active")) {
				license_status = "A";
				statusName = "ACTIVE";
			} else {
				license_status = "I";
				statusName = "INACTIVE";
			}

			// Nothing is written unless the dialog's mandatory fields pass validation.
			boolean hasNoError = ValidateFields
			.validateMandatoryFields(
					(View) dialog.findViewById(android.R.id.content), true);
			if (hasNoError) {
				progress_dialog = new CommonFunction(this).showProgressDialog();
				progress_dialog.show();

				final String driver_id = driverBean.getDriverUserId();
				final String company_id = mPrefs.getStringValue("company_id", "");
				// Spinner items are cursor rows, so toString does not give the displayed name.
				final String license_class = sp_license_class.getItemAtPosition(sp_license_class.getSelectedItemPosition()).toString();
				final String country_name = sp_issue_country.getItemAtPosition(sp_issue_country.getSelectedItemPosition()).toString();
				final String state_name = license_issue_state.getItemAtPosition(license_issue_state.getSelectedItemPosition()).toString();
				Log.i("info", "license_class :" + license_class );
				Log.i("info", "country_name :" + country_name );
				Log.i("info", "state_name" + state_name );
				Log.i("info", "license Number debug" + license_detail_list.get(position).getLicenseNumber());
				Log.i("info", "license Number befoer debug" +  license_no.getText().toString().trim());

				String sql ="UPDATE TBL_LICENSES SET ";

				// single quotes in typed values are doubled for the SQL literal
				if(!license_detail_list.get(position).getLicenseNumber().equalsIgnoreCase(license_no.getText().toString().trim())){
					sql += "LICENSE_NUMBER = '"+license_no.getText().toString().trim().replace("'", "''")+"',";
				}
				if(!license_detail_list.get(position).getLicenseIssueDate().equalsIgnoreCase(license_issue_date.getText().toString().trim())){
					sql += "LICENSE_ISSUE_DATE = '"+license_issue_date.getText().toString().trim().replace("'", "''")+"',";
				}
				if(!license_detail_list.get(position).getLicenseExpiryDate().equalsIgnoreCase(license_expiry_date.getText().toString().trim())){
					sql += "LICENSE_EXP_DATE = '"+license_expiry_date.getText().toString().trim().replace("'", "''")+"',";
				}
				Log.i("info", "license Class code type id" +license_detail_list.get(position).getLicenseClassCodeTypeId() );
				Log.i("info", "license class code type id befoe debug" +  sp_license_class.getSelectedItemId());
				Log.i("info", "license class code type id befoe debug" +  sp_issue_country.getSelectedItemId());
				Log.i("info", "license class code type id befoe debug" +  license_issue_state.getSelectedItemId());

				// Stored ids are strings, so the spinner's long _id is turned into a string for
				// the comparison.
				if(!license_detail_list.get(position).getLicenseClassCodeTypeId().equalsIgnoreCase((sp_license_class.getSelectedItemId())+"")){
					sql += "LICENSE_CLASS_CODE_TYPE_ID = '"+sp_license_class.getSelectedItemId()+"',";
					// Only the class named exactly "COMMERCIAL" marks the license as eligible for
					// commercial vehicles.
					final String vehicle_eligible = license_class.equals("COMMERCIAL") ? "Y" : "N";
					sql += "COMMERCIAL_VEHICLE_ELIGBLE = '"+vehicle_eligible+"',";
				}
				if(!license_detail_list.get(position).getLicenseIssueCountryId().equalsIgnoreCase(sp_issue_country.getSelectedItemId() + "")){
					sql += "LICENSE_ISSUE_COUNTRY_ID = '"+sp_issue_country.getSelectedItemId()+"',";
				}

				Log.i("info", "license state id" +  license_detail_list.get(position).getLicenseIssueStateId());
				Log.i("info", "license state id debug" + license_issue_state.getSelectedItemId());
				if(!license_detail_list.get(position).getLicenseIssueStateId().equalsIgnoreCase((license_issue_state.getSelectedItemId())+"")){
					sql += "LICENSE_ISSUE_STATE_ID = '"+license_issue_state.getSelectedItemId()+"',";
				}
				// A changed status also writes the matching status id looked up by name.
				if(!license_detail_list.get(position).getStatus().equalsIgnoreCase(license_status)){
					sql += "STATUS = '"+license_status+"',";
					String license_status_id = new CommonDao().getStatusId(statusName, this);
					sql += "LICENSE_STATUS_ID = '"+license_status_id+"',";
				}
				// These three columns are always added, so the SET list is never empty, e.g. "SET
				// UPDATION_FLAG='Y',UPDATED_BY= '7',LAST_UPDATED_ON= '…'," before the last comma
				// is cut.
				sql += "UPDATION_FLAG='Y',";	
				sql += "UPDATED_BY= '"+mPrefs.getStringValue("user_id", "")+"',";	
				long dateTime = DateTimeConverterFunction.getDefaultSecond();
				sql += "LAST_UPDATED_ON= '"+dateTime+"',";
				// Each column adds a trailing comma, so the last one is removed before the WHERE
				// clause.
				if(sql.endsWith(",")){
					sql = sql.substring(0,sql.length() - 1);
				}
				final String license_Id = (license_detail_list.get(position).getLicenseId());
				sql += " WHERE LICENSE_ID ='"+license_Id+"';";	
				Log.i("info ", "sql "+ sql);
				dbManager = new DataBaseHelper(this);
				boolean result = dbManager.execSQL(sql);

				// Checks whether this driver has other licenses in the same company.
				sql = "SELECT STATUS, LICENSE_ID FROM TBL_LICENSES WHERE LICENSE_ID != "+license_Id+" AND DRIVER_ID = "+driver_id+" AND COMPANY_ID = "+company_id;
				cursor = dbManager.getCursor(sql);
				if (cursor.moveToFirst()) {
					dateTime = DateTimeConverterFunction.getDefaultSecond();
					// When such licenses exist, every active one except this license is set to
					// inactive and flagged for update.
					sql = "UPDATE TBL_LICENSES SET STATUS = 'I', "
						+ "UPDATION_FLAG='Y', "
						+ "LAST_UPDATED_ON= '"+dateTime+"' "
						+ " WHERE STATUS = 'A' AND LICENSE_ID !=" + license_Id + " AND DRIVER_ID = "
						+ driver_id + " AND COMPANY_ID = "
						+ company_id;
					Log.i("info", "update licencse code " + sql);
					boolean flag = dbManager.execSQL(sql);
					Log.i("info", "Table license updated successfully when edit operation perform " + flag);
				}

				Log.i("info", "local license update result:" +result);
				// Update the list view
				if(result){
					license_detail_list.get(position).setLicenseNumber(license_no.getText().toString().trim());
					license_detail_list.get(position).setLicenseIssueDate(license_issue_date.getText().toString().trim());
					license_detail_list.get(position).setLicenseExpiryDate(license_expiry_date.getText().toString().trim());
					license_detail_list.get(position).setLicenseClassCodeTypeId(sp_license_class.getSelectedItemId()+"");
					license_detail_list.get(position).setClassCode(license_class);
					license_detail_list.get(position).setLicenseIssueCountryId((sp_issue_country.getSelectedItemId())+"");
					license_detail_list.get(position).setCountryName(country_name);
					license_detail_list.get(position).setLicenseIssueStateId((license_issue_state.getSelectedItemId())+"");
					license_detail_list.get(position).setStateName(state_name);
					license_detail_list.get(position).setStatus(license_status);

					lAdapter.notifyDataSetChanged();
					Toast.makeText(DriverLoginInfoActivity.this, "License information updated successful", Toast.LENGTH_SHORT).show();
					progress_dialog.dismiss();
				}else{
					Toast.makeText(DriverLoginInfoActivity.this, "License information not updated due to some reason", Toast.LENGTH_SHORT).show();
				}
				// The dialog closes and the list re-enables whether or not the update succeeded.
				dialog.dismiss();		
				listView.setEnabled(true);
			}
		} catch (Exception e){
			e.printStackTrace();
		}  finally {
			// The cursor and helper are closed even if building or running the SQL throws.
			if (cursor != null) {
				cursor.close();
			}
			if (dbManager != null) {
				dbManager.close();
			}
		}
	}


	/**
	 * Returns one LicenseBean per VW_LICENSES row for this driver and company, an empty list with
	 * an alert when there are none, or null if no cursor is returned or an exception occurs.
	 */
	private List<LicenseBean> fillLicenseList(){
		List<LicenseBean> license_details = null ;
		Cursor cursor = null;
		try {
			dbManager = new DataBaseHelper(this);
			final String company_id = this.mPrefs.getStringValue("company_id", "");
			final String driver_id =  driverBean.getDriverUserId();
			Log.i("info", "driver_id:" + driver_id );
			// CLASS_CODE is the view's TYPE_NAME, the class name that the class spinner is
			// searched by.
			String sql = "SELECT LICENSE_ID, LICENSE_NUMBER, "
				+ "LICENSE_ISSUE_DATE, LICENSE_EXP_DATE, LICENSE_ISSUE_STATE_ID, "
				+ "STATE_NAME, LICENSE_CLASS_CODE_TYPE_ID, TYPE_NAME AS CLASS_CODE, " 
				+ "COMMERCIAL_VEHICLE_ELIGBLE, STATUS, LICENSE_ISSUE_COUNTRY_ID, COUNTRY_NAME FROM VW_LICENSES "
				+ "WHERE DRIVER_ID="+driver_id+" "
				+ "AND COMPANY_ID="+company_id;

			Log.i("info","license list sql:" + sql) ;
			cursor =  dbManager.getCursor(sql);
			if (cursor != null) {
				license_details = new ArrayList<LicenseBean>();
				if (cursor.moveToFirst()) {
					do {
						LicenseBean lBean = new LicenseBean();
						lBean.setLicenseId(cursor.getString(cursor.getColumnIndex("LICENSE_ID")));
						lBean.setLicenseNumber(cursor.getString(cursor.getColumnIndex("LICENSE_NUMBER")));
						lBean.setLicenseIssueDate(cursor.getString(cursor.getColumnIndex("LICENSE_ISSUE_DATE")));
						lBean.setLicenseExpiryDate(cursor.getString(cursor.getColumnIndex("LICENSE_EXP_DATE")));
						lBean.setLicenseIssueStateId(cursor.getString(cursor.getColumnIndex("LICENSE_ISSUE_STATE_ID")));
						lBean.setLicenseClassCodeTypeId(cursor.getString(cursor.getColumnIndex("LICENSE_CLASS_CODE_TYPE_ID")));
						lBean.setCommercialVehicleEligble(cursor.getString(cursor.getColumnIndex("COMMERCIAL_VEHICLE_ELIGBLE")));
						lBean.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
						lBean.setLicenseIssueCountryId(cursor.getString(cursor.getColumnIndex("LICENSE_ISSUE_COUNTRY_ID")));
						lBean.setCountryName(cursor.getString(cursor.getColumnIndex("COUNTRY_NAME")));
						lBean.setStateName(cursor.getString(cursor.getColumnIndex("STATE_NAME")));
						lBean.setClassCode(cursor.getString(cursor.getColumnIndex("CLASS_CODE")));

						license_details.add(lBean);
					} while (cursor.moveToNext());
				} else {
					new CustomAlertDialog(this).showAlert("Alert!", "No License found",
							0, R.drawable.ic_alert_red,
							"YES", "", null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally  {
			if (cursor != null) {
				cursor.close();
			}
			if (dbManager != null) {
				dbManager.close();
			}
		}
		return license_details;

	}


	/**
	 * The hide button closes the list and re-enables the list button that was disabled on opening.
	 */
	private void licenseListPopUpListener(final Dialog dialog_licenselist) {
		try {

			Button hide_btn = (Button) dialog_licenselist.findViewById(R.id.hidelist);
			hide_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog_licenselist.dismiss();

					btn_licenseList.setEnabled(true);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Fills the country spinner from TBL_COUNTRIES; in edit mode it also selects the license's
	 * country and sets the state name that onItemSelected preselects.
	 */
	private void fillCountrySpinner(final Dialog dialog,String value) {
		try {
			Spinner license_country_id =(Spinner) dialog.findViewById(R.id.spin_driver_country_val);
			// COUNTRY_ID is aliased to _id because SimpleCursorAdapter needs an _id column, and
			// getSelectedItemId then returns the country id.
			String sql = "SELECT  COUNTRY_ID as _id, COUNTRY_NAME from TBL_COUNTRIES;";

			dbManager = new DataBaseHelper(this);
			Cursor cursorForCountryList =   dbManager.getCursor(sql);		
			String[] from = new String[] {"COUNTRY_NAME"};
			int[] to = new int[] { android.R.id.text1 };

			SimpleCursorAdapter mAdapter=new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item, cursorForCountryList, from, to,SimpleCursorAdapter.FLAG_AUTO_REQUERY);
			license_country_id.setAdapter(mAdapter);

			if(!value.equalsIgnoreCase("Add")){
				// Set before the selection below, so the state list built for the chosen country
				// can preselect the license's state.
				this.selected_state_name = this.license_detail_list.get(Integer.parseInt(value)).getStateName();
				int pos = 0 ;
				// Linear search by country name; without a match position 0 is selected.
				for (int i = 0; i < mAdapter.getCount(); i++) {

					cursorForCountryList.moveToPosition(i);

					final String temp = cursorForCountryList.getString(cursorForCountryList
							.getColumnIndex("COUNTRY_NAME"));

					if (temp
							.contentEquals(license_detail_list.get(Integer
									.parseInt(value)).getCountryName())) {
						Log.d("TAG", "Found match");
						pos = i;
						break;
					}
				}
				license_country_id.setSelection(pos);
			}
			dbManager.close();
			// The spinner reports its selection to this listener, which loads the states for that
			// country into license_issue_state.
			license_country_id.setOnItemSelectedListener(this); 
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (dbManager != null) {
				dbManager.close();
			}
		}

	}

	/**
	 * Fills the class spinner from VW_DROPDOWN rows with SOURCE_NAME 'LICENSE' and, in edit mode,
	 * selects the license's class by name.
	 */
	private void fillLicenseClassSpinner(final Dialog dialog,String value) {
		try {
			Spinner license_class =(Spinner) dialog.findViewById(R.id.spin_driver_license_class_val);
			// TYPE_ID is aliased to _id so getSelectedItemId yields the class type id.
			String sql = "select TYPE_ID as _id, TYPE_NAME from VW_DROPDOWN where SOURCE_NAME = 'LICENSE';";
			dbManager =  new DataBaseHelper(this);
			Cursor cursor =   dbManager.getCursor(sql);		
			String[] from = new String[] {"TYPE_NAME"};
			int[] to = new int[] { android.R.id.text1 };

			SimpleCursorAdapter madapter=new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item, cursor, from, to,SimpleCursorAdapter.FLAG_AUTO_REQUERY);
			license_class.setAdapter(madapter);
			if(!value.equalsIgnoreCase("Add")){
				int pos = 0 ;
				// Linear search by class name; without a match the first class stays selected.
				for (int i = 0; i < madapter.getCount(); i++) {

					cursor.moveToPosition(i);

					final String temp =cursor.getString(cursor
							.getColumnIndex("TYPE_NAME"));

					if (temp.contentEquals(license_detail_list.get(Integer.parseInt(value)).getClassCode())) {
						Log.d("TAG", "Found match");
						pos = i;
						break;
					}
				}
				license_class.setSelection(pos);
			}
			dbManager.close();

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (dbManager != null) {
				dbManager.close();
			}
		}
	}


	/**
	 * Wires the add dialog: hide closes it and re-enables the add button, and Done runs
	 * addLicense.
	 */
	private void licensePopUpListener(final Dialog dialog) {
		try {

			Button hide_btn = (Button) dialog.findViewById(R.id.hide_btn);
			hide_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					btn_addLicense.setEnabled(true);
				}
			});

			Button done_btn = (Button) dialog.findViewById(R.id.done_btn);
			done_btn.setText("Done");
			done_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					addLicense(dialog);
				}

			});

		} catch (Exception w) {
			w.printStackTrace();
		}
	}

	/*
	 * Add License infor to database 
	 */
	private void addLicense(Dialog dialog) {
		// Inserts one license row from the add dialog, then sets every other active license of
		// this driver to inactive.
		Cursor cursor = null;
		try {


			ClearableEditText license_no =(ClearableEditText)dialog.findViewById(R.id.edt_driver_license_no_val);
			ClearableEditText license_issue_date = (ClearableEditText)dialog.findViewById(R.id.edt_driver_issue_date_val);
			ClearableEditText license_expiry_date =(ClearableEditText)dialog.findViewById(R.id.edt_driver_expiry_date_val);
			Spinner sp_license_class =(Spinner) dialog.findViewById(R.id.spin_driver_license_class_val);
			Spinner sp_issue_country =(Spinner) dialog.findViewById(R.id.spin_driver_country_val);
			Spinner sp_issue_state =(Spinner) dialog.findViewById(R.id.spin_driver_issuing_state_val);

			license_no.setMandatory();
			license_issue_date.setMandatory();
			license_expiry_date.setMandatory();

			final String driver_id = driverBean.getDriverUserId();
			final String company_id = mPrefs.getStringValue("company_id", "");

			// getting value of selected button

			RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_status);
			int selectedId = radioGroup.getCheckedRadioButtonId();
			RadioButton radio_button = (RadioButton) findViewById(selectedId);
			String license_status = "";
			String statusName = "";
			if (radio_button.getText().toString().equalsIgnoreCase("Active")) {
				license_status = "A";
				statusName = "ACTIVE";
			} else {
				license_status = "I";
				statusName = "INACTIVE";
			}

			// Validation covers the three fields marked mandatory just above.
			boolean hasNoError = ValidateFields
			.validateMandatoryFields(
					(View) dialog.findViewById(android.R.id.content), true);
			if (hasNoError) {
				progress_dialog = new CommonFunction(this).showProgressDialog();
				progress_dialog.show();

				// Status id is looked up from the status name, e.g. "ACTIVE".
				final String license_status_id = new CommonDao().getStatusId(statusName,this);
				// Spinner item ids are the _id aliases, i.e. country, state and class type ids.
				final int country_id = (int) sp_issue_country.getSelectedItemId();
				final int state_id = (int) sp_issue_state.getSelectedItemId();
				final int license_class_id = (int) sp_license_class.getSelectedItemId();
				// The selected item of a cursor-backed spinner is its cursor moved to that row;
				// column 1 is TYPE_NAME after _id.
				Cursor c =(Cursor) sp_license_class.getSelectedItem(); 
				final String license_class = c.getString(1).toString(); 
				c.close();
				final String vehicle_eligible = license_class.equals("COMMERCIAL") ? "Y" : "N";


				long dateTime = DateTimeConverterFunction.getDefaultSecond();


				ContentValues values = new ContentValues();
				values.put("COMPANY_ID", company_id);
				values.put("DRIVER_ID", driver_id);
				values.put("LICENSE_NUMBER", license_no.getText().toString().trim());
				values.put("LICENSE_ISSUE_DATE", license_issue_date.getText().toString().trim());
				values.put("LICENSE_EXP_DATE", license_expiry_date.getText().toString().trim());
				values.put("LICENSE_ISSUE_STATE_ID", state_id+"");
				values.put("LICENSE_STATUS_ID", license_status_id);
				values.put("LICENSE_CLASS_CODE_TYPE_ID", license_class_id);
				values.put("LICENSE_ZIP", "");
				values.put("COMMERCIAL_VEHICLE_ELIGBLE", vehicle_eligible);
				values.put("STATUS", license_status);
				// Start, end, creation and update times all get the same seconds value.
				values.put("START_DATE", dateTime);
				values.put("END_DATE", dateTime);
				values.put("CREATED_BY", mPrefs.getStringValue("user_id", ""));
				values.put("CREATED_ON", dateTime);
				values.put("UPDATED_BY", mPrefs.getStringValue("user_id", ""));
				values.put("LAST_UPDATED_ON", dateTime);
				values.put("LICENSE_ISSUE_COUNTRY_ID", country_id+"");

				values.put("UPDATION_FLAG", "Y");


				// Call db class code to insert values
				long license_id= new DataBaseCommonFunction().insertValues("TBL_LICENSES", values, this);

				Log.i("info", "license_id at Driver login Info Activity " + license_id);
				// for make other license status as Inactive
				String sql = "SELECT STATUS, LICENSE_ID FROM TBL_LICENSES WHERE LICENSE_ID != "+license_id+" AND DRIVER_ID = "+driver_id;

				dbManager = new DataBaseHelper(this);
				cursor = dbManager.getCursor(sql);
				if (cursor.moveToFirst()) {
					dateTime = DateTimeConverterFunction.getDefaultSecond();
					// Every active license of this driver except the new one becomes inactive and
					// is flagged for update.
					sql = "UPDATE TBL_LICENSES SET STATUS = 'I', " 
						+ "UPDATION_FLAG='Y', "
						+ "LAST_UPDATED_ON = '"+dateTime+"' "
						+ "WHERE STATUS = 'A' AND LICENSE_ID !=" + license_id + " AND DRIVER_ID = "
						+ driver_id ;
					boolean flag = dbManager.execSQL(sql);
					Log.i("info", "Table license updated successfully " + flag);

				} 

				// The dialog closes and the add button re-enables only after a successful insert.
				if (license_id != -1) {
					progress_dialog.dismiss();
					Toast.makeText(DriverLoginInfoActivity.this, "License added successful", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					btn_addLicense.setEnabled(true);
				} else {
					Log.i("info", "Not inserted license information");
				}	
			}
		} catch (Exception e) {
			Log.i("info", "Exception in addLicense "+ e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbManager != null) {
				dbManager.close();
			}
		}

	}

	/*
	 * After Click on Submit Button.
	 */

	private void updateValues() {
		// Saves the password and status when they changed, always sets the change-tracking
		// columns, and reports RESULT_OK on success.
		try {
			String adminId = mPrefs.getStringValue("user_id", "");
			String driver_Id = driverBean.getDriverUserId();

			RadioGroup radio_grp_status = (RadioGroup) findViewById(R.id.radio_status);
			int selectedId = radio_grp_status.getCheckedRadioButtonId();
			RadioButton radio_button = (RadioButton) findViewById(selectedId);
			String selectedStatus = "";
			// set status type
			if (radio_button.getText().toString().equalsIgnoreCase("Active")) {
				selectedStatus = "A";
			} else {
				selectedStatus = "I";
			}
			long dateTime = DateTimeConverterFunction.getDefaultSecond();

			ClearableEditText edt_driver_password = (ClearableEditText) findViewById(R.id.edt_driver_password);


			String sql = "UPDATE TBL_USERS SET ";
			// Trimmed field text is compared exactly, so a password differing only in letter case
			// counts as changed.
			if (!driverBean.getDriverPassword().equals(edt_driver_password.getText().toString().trim())) {
				// Single quotes are doubled inside the SQL literal, e.g. ab'c becomes 'ab''c'.
				sql += "PASSWORD ='"+edt_driver_password.getText().toString().trim().replace("'", "''")+"',";
				temp_driverBean.setDriverPassword(edt_driver_password.getText().toString().trim());
			}
			// check for status updation
			if (!driverBean.getDriverStatus().equalsIgnoreCase(selectedStatus)) {
				sql += "STATUS='" + selectedStatus + "',";
				// temp_driverBean is driverBean itself, so the bean changes before the SQL runs.
				temp_driverBean.setDriverStatus(selectedStatus);
			}

			sql += "UPDATION_FLAG='Y',";
			temp_driverBean.setUpdationFlag("Y");
			sql +=  "UPDATED_BY= '"+adminId+"',";
			sql +=  "LAST_UPDATED_ON= '"+dateTime+"',";

			// Removes the last trailing comma so the SET list ends cleanly before WHERE.
			if(sql.endsWith(",")){
				sql = sql.substring(0,sql.length() - 1);
			}
			sql += " WHERE USER_ID ='"+driver_Id+"';";
			Log.i("info", "sql query at DriverLoginInfoActivity for user " + driver_Id);			
			dbManager = new DataBaseHelper(this);
			boolean result = dbManager.execSQL(sql);
			dbManager.close();
			if(result){
				driverBean = temp_driverBean;
				Toast.makeText(getApplicationContext(), "Login Information updated successful",  Toast.LENGTH_SHORT).show();
				Intent intent = getIntent();
				// As a child activity, the result goes to the parent, since a child's own result
				// is not delivered.
				if (getParent() == null) {				
					setResult(RESULT_OK, intent);
				} else {
					getParent().setResult(RESULT_OK, intent);
				}
			}
		} catch (Exception e) {
			Log.i("info", "Exception at updateValues in DriverLoginInfoActivity "+ e.getMessage());
			e.printStackTrace();
		} finally {
			if (dbManager != null) {
				dbManager.close();
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Column 0 of the selected country row is its _id, the country id used to filter
			// states.
			final String country_id = ((Cursor)parent.getItemAtPosition(position)).getString(0); 
			// STATE_ID is aliased to _id so getSelectedItemId on the state spinner yields the
			// state id.
			String sql = "SELECT  STATE_ID as _id, STATE_NAME from TBL_STATES where COUNTRY_ID= "+country_id+";";

			dbManager = new DataBaseHelper(this);
			Cursor cursorForStateList =   dbManager.getCursor(sql);		
			String[] from = new String[] {"STATE_NAME"};
			int[] to = new int[] { android.R.id.text1 };

			SimpleCursorAdapter mAdapter=new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item, cursorForStateList, from, to,SimpleCursorAdapter.FLAG_AUTO_REQUERY);
			license_issue_state.setAdapter(mAdapter);

			// Only after an edit dialog has set selected_state_name is the state searched by name;
			// without a match position 0 is used.
			if(selected_state_name != null){
				int pos = 0 ;
				for (int i = 0; i < mAdapter.getCount(); i++) {
					cursorForStateList.moveToPosition(i);

					final String temp =cursorForStateList.getString(cursorForStateList
							.getColumnIndex("STATE_NAME"));
					Log.i("info", "selected_state_name "+ selected_state_name);
					if (temp
							.contentEquals(selected_state_name)) {
						Log.d("TAG", "Found match");
						pos = i;
						break;
					}
				}
				license_issue_state.setSelection(pos);
			}
			dbManager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (dbManager != null) {
				dbManager.close();
			}
		}


	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Finishes this screen, then passes the back press on to the parent.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		DriverRegistrationActivity parentActivity = 
			(DriverRegistrationActivity)this.getParent();
		parentActivity.onBackPressed();
	}

	@Override
	public void getDate(int view_id, String year, String month,
			String dayOfMonth, String dateFormat) {
		try {
			// The id passed to CustomDatePicker selects which date field of the open dialog gets
			// the formatted date.
			if(view_id == R.id.edt_driver_issue_date_val) {
				issue_date.setText(dateFormat );
			} else  if(view_id == R.id.edt_driver_expiry_date_val) {
				expiry_date.setText(dateFormat );
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Click listener that opens the edit dialog for a license
	 */
	private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list stays disabled while the edit dialog is open; hide or Update re-enables it.
			listView.setEnabled(false);
			Dialog dialog = new Dialog(DriverLoginInfoActivity.this);				
			dialog.setContentView(R.layout.add_driver_license);
			dialog.setTitle("Edit License");
			dialog.setCancelable(false);
			// The position travels as a string so the spinner fillers and updateLicense share the
			// add/edit signature.
			final String edit ="" + position ;
			// Filling the country spinner also sets selected_state_name for the state
			// preselection.
			fillLicenseClassSpinner(dialog,edit);
			fillCountrySpinner(dialog,edit);

			dialog.show();


			ClearableEditText license_no =(ClearableEditText)dialog.findViewById(R.id.edt_driver_license_no_val);
			issue_date = (ClearableEditText) dialog.findViewById(R.id.edt_driver_issue_date_val);
			expiry_date =(ClearableEditText)dialog.findViewById(R.id.edt_driver_expiry_date_val);
			// Reassigned to this dialog's state spinner so onItemSelected fills the spinner that
			// is visible.
			license_issue_state =(Spinner) dialog.findViewById(R.id.spin_driver_issuing_state_val);
			RadioGroup license_status =(RadioGroup) dialog.findViewById(R.id.radio_status);


			// storing data for set at the editing time
			license_no.setText(license_detail_list.get(position).getLicenseNumber());
			issue_date.setText(license_detail_list.get(position).getLicenseIssueDate());
			expiry_date.setText(license_detail_list.get(position).getLicenseExpiryDate());

			// Stored status "A" in any case checks Active; anything else checks Inactive.
			if(license_detail_list.get(position).getStatus().equalsIgnoreCase("A")){
				license_status.check(R.id.radio_active);
			}else {
				license_status.check(R.id.radio_inactive);
			}

			// Date fields reuse the activity's focus and click handlers, which open the picker for
			// this dialog.
			issue_date.setOnFocusChangeListener(DriverLoginInfoActivity.this);
			expiry_date.setOnFocusChangeListener(DriverLoginInfoActivity.this);	
			issue_date.setOnClickListener(DriverLoginInfoActivity.this);	
			expiry_date.setOnClickListener(DriverLoginInfoActivity.this);

			editLicensePopUpListener(dialog,edit);
		}

	};



}
