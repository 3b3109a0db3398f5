/*
 * Edits the company administrator's login record. The employee number and login name are shown
 * read-only, while the password and an active/inactive status can be changed and written to
 * TBL_USERS. onCreate takes the shared bean and update button from the parent activity, selects a
 * status radio button, fills the fields and prepares a password map for a popup that opens when
 * the password field gains focus. The popup returns its result through getPasswordFromInterface.
 * On the update click the mandatory fields are validated, then updateCompanyLoginInformation
 * writes the password and status only if they changed, plus the audit columns, and copies them
 * into the shared bean on success.
 */
package com.fenterex.company;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.beans.CompanyBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.ValidateFields;
import com.fenterex.popup.CommonPopUpInterface;
import com.fenterex.popup.PopUp;
import com.fenterex.preferences.AppPreferences;

import java.util.HashMap;
import java.util.Map;

public class EditCompanyLoginInfo extends Activity implements View.OnFocusChangeListener, CommonPopUpInterface,View.OnClickListener{
	private CompanyBean companyBean;
	private ClearableEditText edt_admin_employee_no,edt_admin_login_name,edt_admin_password;
	private AppPreferences mPrefs;
	private CompanyBean temp_companyBean;
	/**
	 * Holds a single "PASSWORD" entry whose inner map seeds both PASSWORD and CONFIRM_PASSWORD
	 * with the current admin password, and is handed to each popup that is opened.
	 */
	private HashMap<String,Map<String, String>> passwordMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.edit_company_login_info);

			mPrefs = AppPreferences.getAppPreferences(this);
			EditCompanyActivity parentActivity=(EditCompanyActivity)getParent();
			companyBean = parentActivity.companyBean;
			temp_companyBean = companyBean;
			Button btn_update=parentActivity.btn_update;
			// As on the company details screen, a view keeps one click listener, so the last child
			// activity to register owns the shared update button.
			btn_update.setOnClickListener(this);

			edt_admin_employee_no = (ClearableEditText) findViewById(R.id.edt_admin_employee_no);
			edt_admin_login_name = (ClearableEditText) findViewById(R.id.edt_admin_login_name);
			edt_admin_password = (ClearableEditText) findViewById(R.id.edt_admin_password);
			RadioGroup radio_status=  (RadioGroup)findViewById(R.id.radio_status);
			
			edt_admin_employee_no.setMandatory();
			edt_admin_password.setMandatory();
			// Any status other than "A" (case ignored) preselects inactive, so exactly one radio
			// button is checked when the screen opens.
			if(companyBean.getStatus().equalsIgnoreCase("A")){
				radio_status.check(R.id.radio_active);
			}else{
				radio_status.check(R.id.radio_inactive);
			}
			edt_admin_employee_no.setText(companyBean.getAdminEmployeeNumber());
			edt_admin_login_name.setText(companyBean.getAdminUserName());
			edt_admin_password.setText(companyBean.getAdminPassword());
			
			Map<String, String> map=new HashMap<String, String>();
			map.put("PASSWORD", companyBean.getAdminPassword());
			map.put("CONFIRM_PASSWORD", companyBean.getAdminPassword());
			passwordMap=new HashMap<String, Map<String,String>>();
			passwordMap.put("PASSWORD", map);
			edt_admin_password.setOnFocusChangeListener(EditCompanyLoginInfo.this);
			
			edt_admin_employee_no.setEnabled(false);
			edt_admin_login_name.setEnabled(false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		try{
			ApplicationClass app=(ApplicationClass) getApplication();
			switch(v.getId()){
			case R.id.edt_admin_password:
				if(hasFocus){
					// A new popup is built on every gain of focus, with this activity as the
					// callback target and the map built in onCreate.
					PopUp passwordPopUp=new PopUp(R.id.edt_admin_password, EditCompanyLoginInfo.this, passwordMap, 1);			
					passwordPopUp.showPopUp(app);
				}
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The name and address callbacks are left empty because this screen opens only a password
	 * popup.
	 */
	@Override
	public void getNameFromInterface(int view_id, String firstName, String middleName, String lastName, String profileTypeName) {}
	@Override
	public void getAddressFromInterface(int view_id, String address1,String address2, String state_id, String country_id, String state,String country, String city, String zipCode,String fullAddress, double latitude, double longitude,String geofenceName) {}

	@Override
	public void getPasswordFromInterface(int view_id, String password) {
		// The popup's result replaces the field text; the comparison in
		// updateCompanyLoginInformation later decides whether it is written.
		edt_admin_password.setText(password);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_company_update:
			boolean hasNoError = ValidateFields.validateMandatoryFields(findViewById(android.R.id.content),true);
			if(hasNoError){
				updateCompanyLoginInformation();			
			}
			break;
		}
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String sqlEscape(String value) {
		return value.replace("'", "''");
	}

	private void updateCompanyLoginInformation() {
		DataBaseHelper db = new DataBaseHelper(this);
		try {
			ApplicationClass application =(ApplicationClass) getApplication();

			String companyId = mPrefs.getStringValue("company_id", "");
			String userId = mPrefs.getStringValue("user_id", "");
			String query_string="";
			long dateTime=DateTimeConverterFunction.getDefaultSecond();
			query_string = "Update " + "TBL_USERS"+" set ";


			// Computed once and reused after the write, so the bean receives exactly the columns
			// that went into the statement.
			boolean passwordChanged = !companyBean.getAdminPassword().equals(edt_admin_password.getText().toString().trim());
			if (passwordChanged) {
				query_string += "PASSWORD" + " ='"+sqlEscape(edt_admin_password.getText().toString().trim()) + "',";
			}
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_status);		
			int selectedId = radioGroup.getCheckedRadioButtonId();
			RadioButton radio_button = (RadioButton) findViewById(selectedId);
			String status="";
			// The status code comes from the selected button's label: "Active" in any case gives
			// "A", and any other label gives "I".
			if(radio_button.getText().toString().equalsIgnoreCase("Active")){
				status="A";
			}else{
				status="I";
			}
			// Compared ignoring case, so a stored "a" with Active selected counts as unchanged.
			boolean statusChanged = !companyBean.getStatus().equalsIgnoreCase(status);
			if (statusChanged) {
				query_string += "STATUS" + " ='"+status + "',";
			}

			// Always appended, so the statement stays valid even when neither password nor status
			// changed; the trailing comma is trimmed just below.
			query_string +="UPDATION_FLAG"+"='Y',";
			query_string +="UPDATED_BY"+"= '" + companyId+"',";
			query_string +="LAST_UPDATED_ON" +"= '" + dateTime+"',";
			if (query_string.endsWith(",")) query_string = query_string.substring(0,query_string.length() - 1);

			// Both ids from preferences must match. For example, with company 7 and user 12 the
			// statement ends "where  COMPANY_ID ='7' AND USER_ID ='12';".
			query_string +=" where " +" COMPANY_ID" +" ='"+companyId + "' AND USER_ID" +" ='"+userId + "';";

			// The statement may carry the password, so it is not logged
			Log.i("info","sql at EditCompanyLoginInfo");
			boolean result=db.execSQL(query_string);

			db.close();
			// On a false result or an exception, the bean is left untouched and the failure toast
			// appears.
			if (result) {
				if (passwordChanged) temp_companyBean.setAdminPassword(edt_admin_password.getText().toString().trim());
				if (statusChanged) temp_companyBean.setStatus(status);
				temp_companyBean.setUpdationFlag("Y");
				companyBean=temp_companyBean;
				Toast.makeText(getApplicationContext(), "Successfully updated company information",Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "Company information not updated Successfully",Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Company information not updated Successfully",Toast.LENGTH_SHORT).show();
		} finally{
			// Closes the helper on the exception path as well.
			if(db!=null){
				db.close();
			}
		}
	}


	@Override
	public void onBackPressed() {
		try{
			// super finishes this activity, and the back press is then passed to the enclosing
			// activity; any exception is only printed.
			super.onBackPressed();
			EditCompanyActivity parentActivity = (EditCompanyActivity)getParent();
			parentActivity.onBackPressed();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
