/*
 * Shows and edits one driver's personal details inside a parent DriverRegistrationActivity, which
 * supplies the driver bean and the edit flag. onCreate fills the fields and loads the tag spinner
 * from a local SQL query. In edit mode the name and date fields open a name popup or date picker,
 * whose callbacks write their results back. Submitting validates the mandatory fields, writes only
 * the changed columns to TBL_USERS, and remaps the tag in TBL_TAG_MAPPINGS when the chosen tag
 * differs. Adding a tag inserts a local TBL_TAGS row, sends it to the AddTags web method, and
 * handleTagData stores the server id and reloads the spinner.
 */
package com.fenterex.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.beans.DriverBean;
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
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements the popup and date picker callbacks so those widgets can hand their results straight
 * back to this screen.
 */
public class DriverPersonalInfoActivity extends FragmentActivity implements OnClickListener,
OnFocusChangeListener,CommonPopUpInterface,CustomDatePickerInterface{
	
	private ClearableEditText edt_driver_name,edt_driver_dob,edt_driver_employee_no;
	private DriverBean driverBean;
	/**
	 * Assigned from driverBean in onCreate, so it refers to the same object, and every setter
	 * called on it also changes driverBean.
	 */
	private DriverBean temp_driverBean;
	/**
	 * The three name parts are held apart from the name field, which shows only combined text;
	 * updateDriverInfo compares each part on its own.
	 */
	private String first_name;
	private String middle_name;
	private String last_name;
	private ClearableEditText edt_driver_ssn_no;
	/**
	 * Cursor behind the tag spinner's adapter; it must stay open while the spinner uses it and is
	 * closed when replaced or in onDestroy.
	 */
	private Cursor cursorForGpsUnit;
	private Dialog dialog;
	private AppPreferences mPrefs;
	
	private Spinner spinner_driver_tag_no;
	private ProgressDialog progress_dialog ;
	private Button btn_add_tag_no;
	private DataBaseHelper dbManager;
	/**
	 * A single "NAME" entry maps to the FIRST_NAME, MIDDLE_NAME and LAST_NAME parts and is handed
	 * to the name popup.
	 */
	private Map <String,Map<String,String>> nameMap;
	/**
	 * Copied from the parent; false turns the screen into a read-only view.
	 */
	private boolean isEditing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = AppPreferences.getAppPreferences(this);
		setContentView(R.layout.driver_personal_info);
		
		// Requires this activity to run embedded in a DriverRegistrationActivity; a different
		// parent fails the cast, and no parent at all fails on the next line.
		DriverRegistrationActivity parentActivity = (DriverRegistrationActivity)getParent();
		driverBean       = parentActivity.driverBean;
		temp_driverBean  = driverBean;
		isEditing = parentActivity.isEditing;
		
		Button btn_update = (Button)findViewById(R.id.driver_update_submit);
		btn_add_tag_no = (Button)findViewById(R.id.btn_add_tag_no);
		RadioGroup radio_gender = null;
		btn_update.setOnClickListener(this);
		btn_add_tag_no.setOnClickListener(this);
		
		edt_driver_name     = (ClearableEditText)findViewById(R.id.edt_driver_name);
		edt_driver_dob      = (ClearableEditText)findViewById(R.id.edt_driver_dob);
		edt_driver_employee_no = (ClearableEditText)findViewById(R.id.edt_driver_employee_no);
		edt_driver_ssn_no   = (ClearableEditText)findViewById(R.id.edt_driver_ssn_no);
		RadioButton radio_driver_male = (RadioButton)findViewById(R.id.radio_driver_male);
		RadioButton radio_driver_female = (RadioButton)findViewById(R.id.radio_driver_female);
		
		//  access the spinner using the ID itself;
		spinner_driver_tag_no  = (Spinner)findViewById(R.id.spinner_driver_tag_no);
		radio_gender = (RadioGroup)findViewById(R.id.radio_driver_gender);
		
		// Fields marked mandatory are the ones ValidateFields checks when the user submits.
		edt_driver_name.setMandatory();
		edt_driver_name.setSelected(false);
		edt_driver_employee_no.setMandatory();
		
		edt_driver_name.setText(driverBean.getProfileDriverName());
		edt_driver_dob.setText(driverBean.getDriverDOB());
		
		// Any stored gender other than "M", in any case, selects female; the bean's gender must
		// not be null.
		if(driverBean.getDriverGender().equalsIgnoreCase("M"))
			radio_gender.check(R.id.radio_driver_male);
		else
			radio_gender.check(R.id.radio_driver_female);
		
		//Setting up Tag Spinner--------------
		getTagMapList();
		
		edt_driver_employee_no.setText(driverBean.getDriverEmployeeNo());
		edt_driver_ssn_no.setText(driverBean.getDriverUserSSN());
		this.first_name     = driverBean.getDriverFirstName();
		this.middle_name    = driverBean.getDriverMiddleName();
		this.last_name      = driverBean.getDriverLastName();
		// Seeds the popup with the bean's name parts so it opens prefilled.
		Map<String,String> map = new HashMap<String, String>();
		map.put("FIRST_NAME",this.first_name);
		map.put("MIDDLE_NAME",this.middle_name);
		map.put("LAST_NAME",this.last_name);
		this.nameMap = new HashMap<String, Map<String,String>>();
		this.nameMap.put("NAME", map);
		// The employee number stays read-only in both view and edit mode, so updateDriverInfo
		// normally finds it unchanged.
		edt_driver_employee_no.setEnabled(false);
		
		if(!isEditing)
		{   //code for viewing the drivers information.
			btn_update.setVisibility(View.GONE);
			btn_add_tag_no.setEnabled(false);
			edt_driver_name.setEnabled(false);
			edt_driver_dob.setEnabled(false);
			radio_driver_male.setEnabled(false);
			radio_driver_female.setEnabled(false);
			spinner_driver_tag_no.setEnabled(false);
			edt_driver_ssn_no.setEnabled(false);
			
		}
		else
		{   //code for editing the drivers information.
			// Both listeners open the same popup: a first touch on an unfocused field fires the
			// focus change, and a later tap on the already focused field fires the click.
			edt_driver_name.setOnFocusChangeListener(this);
			edt_driver_dob.setOnFocusChangeListener(this);
			edt_driver_name.setOnClickListener(this);
			edt_driver_dob.setOnClickListener(this);
		}
		
		ApplicationClass application = (ApplicationClass)getApplication();
		// Runs after the edit-mode setup, so a user whose stored type_name is DRIVER can never
		// change the tag, even while editing.
		if (mPrefs.getStringValue("type_name","")
				.equalsIgnoreCase("DRIVER")) 
		{
			btn_add_tag_no.setEnabled(false);
			spinner_driver_tag_no.setEnabled(false);
		} 
				
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// A SimpleCursorAdapter does not close its cursor, so the last spinner cursor is closed
		// here.
		if (cursorForGpsUnit != null)
			cursorForGpsUnit.close();
		super.onDestroy();
	}
	
	/**
	 * Fills the tag spinner and preselects the driver's current tag; it is called again after a
	 * tag is added so the new tag shows up.
	 */
	private void getTagMapList(){
		SimpleCursorAdapter mAdapter;
		int selectionPosition = 0;
		try {
			dbManager = new DataBaseHelper(this);
			ApplicationClass application = (ApplicationClass)getApplication();
			String company_Id = mPrefs.getStringValue("company_id", "");
			String driver_Id   = driverBean.getDriverUserId();
			String[] from     = new String[]{ "TAG_NUMBER"  };
			int[] to = new int[] { android.R.id.text1 };
			String query = "SELECT 0 _id, '---Select---'"+
			"TAG_NUMBER UNION ALL SELECT TAG_ID AS _id, TAG_NUMBER FROM VW_TAGS WHERE"+
			"( STATUS IS NULL OR STATUS = 'I' OR STATUS ='' OR STATUS = 'A') AND  COMPANY_ID = '"+escapeSql(company_Id)+"' AND " +
			"TAG_NUMBER NOT IN (SELECT DISTINCT (TAG_NUMBER) FROM VW_USERS_TAG WHERE " +
			"STATUS = 'A' AND SOURCE_ID !='"+escapeSql(driver_Id)+"' AND COMPANY_ID ='"+escapeSql(company_Id)+"')"; 
			Log.i("info", "sql at TagmapList "+query);
			// The old cursor is closed only after the new adapter is set, so the spinner never
			// holds a closed cursor.
			Cursor previousCursor = cursorForGpsUnit;
			cursorForGpsUnit = dbManager.getCursor(query);
			mAdapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_spinner_dropdown_item, cursorForGpsUnit, from,
					to, 1);
			spinner_driver_tag_no.setAdapter(mAdapter);
			if (previousCursor != null)
				previousCursor.close();
			// The bean's tag number must not be null; an empty one skips the search and keeps the
			// placeholder at position 0.
			String tagNo = driverBean.getDriverTagNo();
			if(!tagNo.equalsIgnoreCase(""))
			{
				// Example: rows "---Select---", "A1", "B2" with tagNo "b2" stop at i = 2, which is
				// then selected.
				for(int i=0; i < mAdapter.getCount() ; i++)
				{
					cursorForGpsUnit.moveToPosition(i);
					String temp = cursorForGpsUnit.getString(cursorForGpsUnit.getColumnIndex("TAG_NUMBER"));
					// Only a row whose tag number equals tagNo, ignoring case, matches. With no
					// match, the placeholder at position 0 stays selected.
					if(temp.equalsIgnoreCase(tagNo))
					{
						Log.d("info","Found match");
						selectionPosition= i;
						break;
					}
				}
				spinner_driver_tag_no.setSelection(selectionPosition);
			}
			dbManager.close();
		} 
		catch (Exception e) {
			// A failure here is only printed, so the spinner may stay empty or keep its previous
			// list.
			e.printStackTrace();
		} finally {
			if (dbManager != null) {
				dbManager.close();
				dbManager = null;
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		try {
			ApplicationClass app = (ApplicationClass)getApplication();
			Log.i("info", "On focus changed called :: " + hasFocus);
			int id = v.getId();
			PopUp namePopUp;
			if (id == R.id.edt_driver_name && hasFocus) {
				// The popup gets nameMap to prefill its fields and reports the result through
				// getNameFromInterface.
				namePopUp = new PopUp(R.id.edt_driver_name, this,
						nameMap, 2);
				namePopUp.showPopUp(app);
			} else if (id == R.id.edt_driver_dob && hasFocus) {
				CustomDatePicker dobPicker = new CustomDatePicker(R.id.edt_dob,
						this);
				dobPicker.showDatePicker();
			} else if (id == R.id.driver_tagno && hasFocus) {
				getTagMapList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 
	 * The Interface from where i will get the first name ,middle name and the last name.*/
	 
	@Override
	public void getNameFromInterface(int view_id,String first_name,String middle_name,
			String last_name,
			String profileTypeName) {
		// The parts are kept for updateDriverInfo to compare against the bean; profileTypeName is
		// only shown in the field.
		try {
			this.first_name = first_name;
			this.middle_name = middle_name;
			this.last_name = last_name;
			edt_driver_name.setText(profileTypeName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Required by CommonPopUpInterface; this screen asks for no password or address, so these
	 * callbacks do nothing.
	 */
	@Override
	public void getPasswordFromInterface(int view_id, String password) {}
	
	@Override
	public void getAddressFromInterface(int view_id, String address1,
			String address2, String state_id, String country_id,
			String state_name, String country_name, String city_name,
			String zipcode, String formatted_address, double latitude,
			double longitude, String geofence_name) {}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.driver_update_submit:
			{
				boolean hasNoError;
				this.edt_driver_name.setBackgroundResource(R.drawable.edittext_boundary);
				//Validating the fields before submitting it to the database.
				hasNoError = ValidateFields.validateMandatoryFields(findViewById(android.R.id.content), true);
				if(hasNoError)
				updateDriverInfo();
				break;
			}
		
		case R.id.edt_driver_name:
			{
			ApplicationClass app = (ApplicationClass)getApplication();
			PopUp namePopUp = new PopUp(R.id.edt_driver_name, this,nameMap,2);
			namePopUp.showPopUp(app);
			break;
			}
		case R.id.edt_driver_dob:
			{
			CustomDatePicker dobPicker = new CustomDatePicker(R.id.edt_dob,this);
			dobPicker.showDatePicker();
			break;
			}
        case R.id.btn_add_tag_no:
           showTagDialog();
           break;
           
		}

	}
	
	/**
	 * The add button stays disabled while the dialog is open, so a second dialog cannot be
	 * stacked. Because the dialog cannot be cancelled, only the cancel button or a successful
	 * handleTagData closes it, and both enable the button again.
	 */
	private void showTagDialog() {
		
		try {
		btn_add_tag_no.setEnabled(false);
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.add_vehicle_tag_pop_up);
		dialog.setTitle("Tag add");
		dialog.setCancelable(false);
		
		final ClearableEditText edt_vehicle_tag_number = (ClearableEditText) dialog
				.findViewById(R.id.edt_vehicle_tag_number_val);
		final ClearableEditText edt_vehicle_tag_description = (ClearableEditText) dialog
				.findViewById(R.id.edt_vehicle_tag_description_val);
		edt_vehicle_tag_number.setMandatory();
		edt_vehicle_tag_description.setMandatory();
		Button btn_submit_tag_dialog = (Button) dialog
				.findViewById(R.id.btn_submit_tag_dialog);
		Button btn_cancel_tag_dialog = (Button) dialog
				.findViewById(R.id.btn_cancel_tag_dialog);
		btn_submit_tag_dialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks only the fields inside the dialog, and both are mandatory.
				boolean hasNoError = ValidateFields.validateMandatoryFields(
						dialog.findViewById(android.R.id.content), true);
				if (hasNoError) {
					if (CommonFunction
							.isNetworkAvailable(DriverPersonalInfoActivity.this)) {
						// The progress dialog is closed by syncTagWithDatabase when there is no
						// network, or by handleTagData.
						progress_dialog = new CommonFunction(
								DriverPersonalInfoActivity.this)
								.showProgressDialog();
						progress_dialog.show();
						insertInTableTags(edt_vehicle_tag_number.getText()
								.toString().trim(),
								edt_vehicle_tag_description.getText()
										.toString().trim());

					} else {
						new CustomAlertDialog(DriverPersonalInfoActivity.this)
								.showAlert("Alert!", "No Internet connectivity",
										0, R.drawable.ic_alert_red, "OK", "",
										null);
					}
				}
			}
		});

		btn_cancel_tag_dialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel is also the way out after a failed or offline submit, since those paths
				// leave the dialog open.
				dialog.dismiss();
				btn_add_tag_no.setEnabled(true);

			}
		});
		dialog.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Writes the tag locally first so its new row id can go to the server as the local id and be
	 * matched when the reply comes back. The tag type is looked up by the name "USER TAG".
	 */
	private void insertInTableTags(String tagNo,String tagDesc){
		try {
			ApplicationClass applicationObj = (ApplicationClass) getApplication();
			String company_Id = mPrefs.getStringValue("company_id", "");
			String admin_Id = mPrefs.getStringValue("user_id", "");
			// One timestamp fills every date column, so the start, end, creation and update times
			// of the new tag are all equal.
			long dateTime = DateTimeConverterFunction.getDefaultSecond();
			ContentValues values = new ContentValues();
			values.put("TAG_NUMBER", tagNo);
			values.put("TAG_DESCRIPTION", tagDesc);
			values.put("STATUS", "A");
			values.put("START_DATE", dateTime);
			values.put("END_DATE", dateTime);
			values.put("CREATED_BY", admin_Id);
			values.put("CREATED_ON", dateTime);
			values.put("UPDATED_BY", admin_Id);
			values.put("LAST_UPDATED_ON", dateTime);
			String typeName = "USER TAG";
			String  tag_type_id = new CommonDao().getTypeId(typeName,this);
			values.put("TAG_TYPE_ID", tag_type_id);
			values.put("COMPANY_ID", company_Id);
			// The row id from the insert is narrowed to int before it is sent to the server.
			int tag_id = (int) new DataBaseCommonFunction().insertValues(
					"TBL_TAGS", values, this);
			Log.i("info ", "tag_id " + tag_id);
			syncTagWithDatabase(tagNo,tagDesc,tag_type_id,tag_id,applicationObj,dateTime+"");
		} catch (Exception e) {
			Log.i("info","Exception in insertInTableTags: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps one x_TAG_ADD_BEAN inside a Tag_Array object in a one-item list, the shape passed to
	 * the AddTags call.
	 */
	private void syncTagWithDatabase(String tagno, String tagDesc,
			String tag_type_id, int localTagId,
			ApplicationClass applicationObj, String dateTime) {
		try {
			Log.i("info", "at syncTagWithDatabase method");
			String webMethod = "AddTags";
			List<SoapObject> tag_list = new ArrayList<SoapObject>();
			SoapObject tagArray = new SoapObject("", "Tag_Array");

			SoapObject tagBean = new SoapObject("", "x_TAG_ADD_BEAN");
			// The company, user and device values sent here come from ApplicationClass, not from
			// the preference ids used for the local row.
			tagBean.addProperty("x_COMPANY_ID", applicationObj.getCompanyDbId());
			tagBean.addProperty("x_CREATED_BY", applicationObj.getUserDbId());
			tagBean.addProperty("x_CREATED_ON", dateTime);
			tagBean.addProperty("x_DEVICE_ID", applicationObj.getDeviceDbId());
			tagBean.addProperty("x_END_DATE", dateTime);
			tagBean.addProperty("x_LAST_UPDATED_ON", dateTime);
			// The server's reply carries this value back as x_LOCAL_TAG_ID, and updateTableTags
			// uses it to find the local row.
			tagBean.addProperty("x_LOCAL_TAG_ID", localTagId + "");
			tagBean.addProperty("x_START_DATE", dateTime);
			tagBean.addProperty("x_STATUS", "A");
			tagBean.addProperty("x_TAG_DESCRIPTION", tagDesc);
			tagBean.addProperty("x_TAG_NUMBER", tagno);
			tagBean.addProperty("x_TAG_TYPE_ID", tag_type_id);
			tagBean.addProperty("x_UPDATED_BY", applicationObj.getUserDbId());
			tagArray.addSoapObject(tagBean);
			tag_list.add(tagArray);
			if (CommonFunction.isNetworkAvailable(this)) {
				// The string "handleTagData" names the public method below that takes the reply as
				// a SoapObject.
				WebServiceHandler.getServiceInstance(this).initWebService(
						webMethod, "handleTagData", tag_list);
			} else {
				// Offline, only the progress dialog closes; the tag dialog stays open with the add
				// button disabled until the user cancels.
				progress_dialog.dismiss();
				new CustomAlertDialog(this).showAlert("Alert!", "No Internet connectivity",
						0, R.drawable.ic_alert_red, "OK", "", null);
			}
		} catch (Exception e) {
			Log.i("info", "Exception in syncTagWithDatabase: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads only the first map in the reply. An empty reply throws inside the try and is caught,
	 * and the finally block still closes the progress dialog.
	 */
	public void handleTagData(SoapObject result) {
		List<Map<String, Object>> response = WebServiceHandler
				.filterResponseToList(result);
		try {
			if (response.size() != -1) {
				// Only the presence of the x_RESULT key is checked, not its value.
				if (response.get(0).keySet().contains("x_RESULT")) {
					boolean flag = updateTableTags(response.get(0));
					Log.i("info", "Tag added successfully at server side "
							+ flag);
					if (flag) {
						// Reloads the spinner so the newly added tag can be chosen.
						getTagMapList();
						progress_dialog.dismiss();
						dialog.dismiss();
						btn_add_tag_no.setEnabled(true);
						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (progress_dialog != null)
				progress_dialog.dismiss();
		}
	}
	
	// Doubles single quotes so the value can sit inside a quoted SQL literal.
	private static String escapeSql(String value) {
		// String.valueOf turns null into the text "null". Example: O'Neil becomes O''Neil.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Builds one UPDATE for TBL_USERS holding only the changed columns, plus audit columns that
	 * are always added. The comparisons ignore case, so changing "smith" to "Smith" writes nothing
	 * for that field.
	 */
	private void updateDriverInfo(){
		try {
			
			String admin_Id           = "";
			String sql                = "";
			int tagId =0;
			long dateTime;
			boolean result;
			
			ApplicationClass application = (ApplicationClass)getApplication();
			admin_Id = mPrefs.getStringValue("user_id", "");
			String driver_Id = driverBean.getDriverUserId();
			
			Spinner spinner_driver_tag_no    = (Spinner)findViewById(R.id.spinner_driver_tag_no);
			// The selected id is the _id column of the chosen row; 0 means the placeholder, or no
			// tag.
			tagId = (int)spinner_driver_tag_no.getSelectedItemId();
			dateTime = DateTimeConverterFunction.getDefaultSecond();
			sql = "Update TBL_USERS set ";
			// Each check reads the bean before its own setter runs, so the comparison still sees
			// the old value even though temp_driverBean is the same object.
			if(!driverBean.getDriverFirstName().equalsIgnoreCase(this.first_name))
			{
				sql = sql +  "USER_FIRST_NAME ='"+escapeSql(this.first_name)+"'"+",";
				temp_driverBean.setDriverFirstName(this.first_name);
			}
			if(!driverBean.getDriverMiddleName().equalsIgnoreCase(this.middle_name))
			{
				sql = sql +  "USER_MIDDLE_NAME ='"+escapeSql(this.middle_name)+"'"+",";
				temp_driverBean.setDriverMiddleName(this.middle_name);
			}
			if(!driverBean.getDriverLastName().equalsIgnoreCase(this.last_name))
			{
				sql = sql +  "USER_LAST_NAME ='"+escapeSql(this.last_name)+"'"+",";
				temp_driverBean.setDriverLastName(this.last_name);
			}
			if(!driverBean.getDriverDOB().equalsIgnoreCase(this.edt_driver_dob.getText().toString().trim()))
			{
				sql = sql +  "USER_DOB ='"+escapeSql(this.edt_driver_dob.getText().toString().trim())+"'"+",";
				temp_driverBean.setDriverDOB(this.edt_driver_dob.getText().toString().trim());
			}
			//Getting the value of the selected radio button in the app.
			String selectedGender;
			// Gender comes from the checked button's label: "Male", in any case, gives M, and any
			// other label gives F.
			RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radio_driver_gender);
			int selectedId = radioGroup.getCheckedRadioButtonId();
			// Needs a checked button; onCreate always checks one, so the lookup finds a view.
			RadioButton radio_button = (RadioButton)findViewById(selectedId);
			if(radio_button.getText().toString().equalsIgnoreCase("Male"))
				selectedGender = "M";
			else
				selectedGender = "F";
			if(!driverBean.getDriverGender().equalsIgnoreCase(selectedGender))
			{
				sql = sql +  "USER_SEX ='"+selectedGender+"'"+",";
				temp_driverBean.setDriverGender(selectedGender);
			}
            if(!driverBean.getDriverEmployeeNo().equalsIgnoreCase(this.edt_driver_employee_no.getText().toString().trim()))
            {
            	sql = sql +  "EMPLOYEE_NUMBER ='"+escapeSql(this.edt_driver_employee_no.getText().toString().trim())+"'"+",";
				temp_driverBean.setDriverEmployeeNo(this.edt_driver_employee_no.getText().toString().trim());
            }
            if(!driverBean.getDriverUserSSN().equalsIgnoreCase(this.edt_driver_ssn_no.getText().toString().trim()))
            {
            	sql = sql +  "USER_SSN ='"+escapeSql(this.edt_driver_ssn_no.getText().toString().trim())+"'"+",";
				temp_driverBean.setDriverUserSSN(this.edt_driver_ssn_no.getText().toString().trim());
            }
			// The audit columns are always added, so the SET list is never empty.
			sql = sql + "UPDATED_BY\t\t= '"+escapeSql(admin_Id)+"',";
			sql = sql + "LAST_UPDATED_ON\t= '"+ dateTime +"',";
			sql = sql + "UPDATION_FLAG\t= 'Y',";
			// Drops the trailing comma. Example: "set USER_SEX ='F',…,UPDATION_FLAG\t= 'Y'" is
			// followed directly by " where USER_ID ='…';".
			if(sql.endsWith(","))
				sql = sql.substring(0,sql.length()-1);
			sql = sql + " where USER_ID ='"+ escapeSql(driver_Id)+ "';";
			
			Log.i("info", "update query at DriverPersonalInfoActivity");
			
			dbManager = new DataBaseHelper(this);
			result = dbManager.execSQL(sql); 
			dbManager.close();
			// The tag mapping and the bean change only after the user row update succeeds.
			if (result) {
				// Remap the driver's tag only when the selected tag changed
				cursorForGpsUnit.getString(1);
				// The selected item is the adapter's cursor moved to the chosen row; column 1 is
				// TAG_NUMBER.
				Cursor c = (Cursor) spinner_driver_tag_no.getSelectedItem();
				String tagNo = tagId == 0 ? "" : c.getString(1).toString();
				Log.i("info", "tagNo when update info " + tagNo);
				// Any change of tag remaps it, including a switch to the placeholder, which yields
				// an empty tag number.
				if (!driverBean.getDriverTagNo().equalsIgnoreCase(tagNo))
					checkForTableTagMapping(tagId);
				
				// The new tag number is stored whether or not the mapping changed.
				temp_driverBean.setDriverTagNo(tagNo);
				this.driverBean = temp_driverBean;
				Toast.makeText(this.getApplicationContext(), "Successfully updated Driver Personal Information", Toast.LENGTH_SHORT).show();
				 Intent intent = this.getIntent();
				 // When the screen is embedded, the result is set on the parent, since the parent
				 // is the activity that returns to its caller.
				 if(this.getParent()==null)
					 setResult(RESULT_OK,intent);
				 else
					 getParent().setResult(RESULT_OK,intent);
			}
		} 
		catch (Exception e) {
			Log.i("info","Exception in updateDriverInfo: "+e.getMessage());
			e.printStackTrace();
		}
		finally {
			if (dbManager != null) {
				dbManager.close();
			}
		}
	}
	
	
	/**
	 * If the driver has an active mapping, every mapping for the driver is marked I, and a new one
	 * is added only if that update succeeds. With no active mapping, the new one is added
	 * directly.
	 */
	private void checkForTableTagMapping(int tagId) {

		String sql = "", update_sql = "";
		boolean result;
		Cursor cursor = null;
		long dateTime;
		try {
			dbManager = new DataBaseHelper(this);
			String driver_id = driverBean.getDriverUserId();
			sql = "SELECT * from TBL_TAG_MAPPINGS where SOURCE_ID = '"
					+ escapeSql(driver_id) + "' AND STATUS ='A';";
			cursor = dbManager.getCursor(sql);
			if (cursor.moveToFirst()) {
				ApplicationClass application = (ApplicationClass) getApplication();
				String admin_Id = mPrefs.getStringValue("user_id", "");
				dateTime = DateTimeConverterFunction.getDefaultSecond();
				update_sql = "Update TBL_TAG_MAPPINGS set ";
				update_sql = update_sql + "STATUS = 'I',";
				update_sql = update_sql + "UPDATED_BY ='" + escapeSql(admin_Id) + "',";
				update_sql = update_sql + "LAST_UPDATED_ON ='" + dateTime
						+ "',";
				update_sql = update_sql + "UPDATION_FLAG ='Y',";
				if (update_sql.endsWith(","))
					update_sql = update_sql.substring(0,
							update_sql.length() - 1);
				// This WHERE clause matches all of the driver's mapping rows, whatever their
				// status, not just the active row that was found.
				update_sql = update_sql + " where  SOURCE_ID ='" + escapeSql(driver_id)
						+ "';";
				Log.i("info", "update_sql at checkForTableTagMapping "
						+ update_sql);
				result = dbManager.execSQL(update_sql);
				// Closed before the insert, which goes through DataBaseCommonFunction; the finally
				// block closes them again harmlessly.
				cursor.close();
				dbManager.close();
				if (result)
					insertInTableTagMappings(tagId);
			} else
				insertInTableTagMappings(tagId);
		} catch (Exception e) {
			Log.i("info", "Exception in checkForTableTagMapping: "
					+ e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (dbManager != null)
				dbManager.close();
		}
	}
	
	/**
	 * Adds an active DRIVER mapping from the driver to tagId, with one timestamp used for every
	 * date column.
	 */
	private void insertInTableTagMappings(int tagId){
		try
		{
			
			long tagMapId;
			ApplicationClass application = (ApplicationClass)getApplication();
			String admin_Id = mPrefs.getStringValue("user_id", "");
			long dateTime = DateTimeConverterFunction.getDefaultSecond();
			String driver_id = driverBean.getDriverUserId();
			ContentValues values = new ContentValues();
			values.put("TAG_ID", tagId);
			values.put("SOURCE_ID", driver_id);
			values.put("SOURCE_TYPE","DRIVER");
			values.put("STATUS","A");
			values.put("START_DATE", dateTime);
			values.put("END_DATE", dateTime);
			values.put("CREATED_BY", admin_Id);
			values.put("CREATED_ON", dateTime);
			values.put("UPDATED_BY", admin_Id);
			values.put("UPDATION_FLAG", "Y");
			values.put("LAST_UPDATED_ON", dateTime);
			tagMapId = new DataBaseCommonFunction().insertValues("TBL_TAG_MAPPINGS", values, this);
			// Only a result other than -1 is logged; a failed insert leaves no message.
			if(tagMapId != -1)
			Log.i("info ","Successful insert in Table tag Mapping "+tagMapId);
		}
		catch (Exception e) {
			Log.i("info","Exception in insertInTableTagMappings: "+e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void getDate(int view_id, String b_year, String b_month,
			String b_day, String date_format) {
		this.edt_driver_dob.setText(date_format);
	}
	
	/**
	 * Stores the server's x_TAG_ID as DB_ID on the local row named by x_LOCAL_TAG_ID. A missing
	 * key throws, is caught, and returns false, so handleTagData leaves the dialog open.
	 */
	private boolean updateTableTags(Map<String, Object> map){
		boolean result = false;
		try {
			long dateTime = DateTimeConverterFunction.getDefaultSecond();
			String dbId = map.get("x_TAG_ID").toString();
			String localId = map.get("x_LOCAL_TAG_ID").toString();
			String sql = "update TBL_TAGS set DB_ID = '" + escapeSql(dbId)
					+ "', LAST_UPDATED_ON = '" + dateTime + "' where TAG_ID = '"
					+ escapeSql(localId) + "' ";
			dbManager = new DataBaseHelper(this);
			result = dbManager.execSQL(sql);
			dbManager.close();
		} catch (Exception e) {
			Log.i("info", "Exception in updateTableTags: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (dbManager != null) {
				dbManager.close();
				dbManager = null;
			}
		}
		return result;
	}

}
