/*
 * Edits the company admin's personal details and address inside a parent EditCompanyActivity,
 * whose CompanyBean and update button it borrows in onCreate. Name, address and birth date are not
 * typed but picked: focusing those fields opens a popup or date picker, whose callbacks store the
 * chosen parts in fields and show a display string. Clicking the parent's update button validates
 * mandatory fields and then builds an UPDATE on TBL_USERS holding only changed columns. Only if
 * that succeeds does a second UPDATE run on TBL_ADDRESSES, and after each successful write the
 * changed values are copied into the shared bean.
 */
package com.fenterex.company;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.fenterex.picker.CustomDatePicker;
import com.fenterex.picker.CustomDatePickerInterface;
import com.fenterex.popup.CommonPopUpInterface;
import com.fenterex.popup.PopUp;
import com.fenterex.preferences.AppPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Class allows to edit the Admin Information
 */
public class EditCompanyAdminInfo extends FragmentActivity implements
		View.OnFocusChangeListener, CommonPopUpInterface, View.OnClickListener,
		CustomDatePickerInterface {

	private ClearableEditText edt_admin_name, edt_admin_ssn_no,
			edt_mobile_no, edt_email, edt_admin_dob, edt_address_line;

	/**
	 * Each map wraps one inner map under the key "NAME" or "ADDRESS", and is passed to PopUp so
	 * the popup opens with the bean's current values.
	 */
	private HashMap<String, Map<String, String>> nameMap, addressMap;
	/**
	 * The name parts and updated_* values start equal to the bean's values, so untouched fields
	 * compare equal and are left out of the SQL; dbFormatTime stays null until a date is picked.
	 */
	private String first_name, middle_name, last_name, dbFormatTime,updated_address1,updated_address2,updated_country_id,
	updated_state_id,updated_city,updated_zipCode;
	/**
	 * Both fields point to the same bean object (see onCreate), so setters called through
	 * temp_companyBean change the bean the parent activity holds.
	 */
	private CompanyBean companyBean,temp_companyBean;
	private AppPreferences mPrefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.edit_company_admin_info);
			mPrefs = AppPreferences.getAppPreferences(this);
			// This activity must run as a child of EditCompanyActivity; any other parent makes the
			// cast throw, which the catch below only logs, leaving the screen unfilled.
			EditCompanyActivity parentActivity = ((EditCompanyActivity) getParent());
			companyBean = parentActivity.companyBean;
			temp_companyBean=companyBean;
			// The update button lives in the parent's layout, so its clicks are delivered to this
			// activity's onClick.
			Button btn_update = parentActivity.btn_update;
			btn_update.setOnClickListener(this);
			/* Find View by Id */
			edt_admin_name = (ClearableEditText) findViewById(R.id.edt_admin_name);
			edt_admin_ssn_no = (ClearableEditText) findViewById(R.id.edt_admin_ssn_no);
			edt_admin_dob = (ClearableEditText) findViewById(R.id.edt_admin_dob);
			edt_mobile_no = (ClearableEditText) findViewById(R.id.edt_mobile_no);
			edt_email = (ClearableEditText) findViewById(R.id.edt_email);
			edt_address_line = (ClearableEditText) findViewById(R.id.edt_address_line);
			RadioGroup radio_gender = (RadioGroup) findViewById(R.id.radio_admin_gender);
			// Only these two fields are marked mandatory, so they are the ones ValidateFields
			// checks before an update.
			edt_admin_name.setMandatory();
			edt_address_line.setMandatory();
			/*
			 * Setters for Address Pop Up
			 */
			Map<String, String> addressDetailmap = new HashMap<String, String>();
			addressDetailmap.put("ADDRESS1", companyBean.getAddresses1());
			addressDetailmap.put("ADDRESS2", companyBean.getAddresses2());
			addressDetailmap.put("CITY", companyBean.getCity());
			addressDetailmap.put("ZIP_CODE", companyBean.getZipCode());
			addressDetailmap.put("COUNTRY_NAME", companyBean.getCountryName());
			addressDetailmap.put("STATE_NAME", companyBean.getStateName());
			
			first_name=companyBean.getAdminFirstName();
			middle_name=companyBean.getAdminMiddleName();
			last_name=companyBean.getAdminLastName();
			updated_address1=companyBean.getAddresses1();
			updated_address2=companyBean.getAddresses2();
			updated_state_id=companyBean.getState_id();
			updated_country_id=companyBean.getCountry_id();
			updated_city=companyBean.getCity();
			updated_zipCode=companyBean.getZipCode();
			addressMap = new HashMap<String, Map<String, String>>();
			addressMap.put("ADDRESS", addressDetailmap);
			// The one-line summary joins the parts, e.g. address1 "12 Main St", address2 "Apt 4",
			// city "Springfield", zip "12345" gives "12 Main St, Apt 4, Springfield 12345 "
			// followed by state and country names.
			edt_address_line.setText(companyBean.getAddresses1() + ", " 
					+ companyBean.getAddresses2() + ", " + 
					companyBean.getCity() + " " + companyBean.getZipCode() + 
					" " + companyBean.getStateName() + " " + companyBean.getCountryName());
			edt_mobile_no.setText(companyBean.getAdminMobileNumber());
			edt_email.setText(companyBean.getAdminEmailAddress());
			edt_address_line.setOnFocusChangeListener(this);
			// Any value other than "M" (case-insensitive), including an empty one, selects the
			// female button.
			if(companyBean.getAdminSex().equalsIgnoreCase("M"))
				radio_gender.check(R.id.radio_admin_male);
			else
				radio_gender.check(R.id.radio_admin_female);
			/*
			 * Setters for name Pop Up
			 */
			Map<String, String> nameDetailMap = new HashMap<String, String>();
			nameDetailMap.put("FIRST_NAME", companyBean.getAdminFirstName());
			nameDetailMap.put("MIDDLE_NAME",companyBean.getAdminMiddleName());
			nameDetailMap.put("LAST_NAME", companyBean.getAdminLastName());
			nameMap = new HashMap<String, Map<String, String>>();
			nameMap.put("NAME", nameDetailMap);
			// The field shows only the formatted full name; the separate parts are kept in
			// first_name, middle_name and last_name for the SQL.
			edt_admin_name.setText(companyBean.getProfileNameFormat());
			edt_admin_ssn_no.setText(companyBean.getAdminSsn());
			CustomDatePicker customDatePicker  =new CustomDatePicker(
					R.id.edt_admin_dob, this);
			Log.i("info", "while edit dob:"+companyBean.getAdminDob()+" while edit dob: "+companyBean.getAdminDob());
			String dob=companyBean.getAdminDob().trim();
			Log.i("info", "companyBean.getAdminDob().trim() "+dob);
			// An empty birth date leaves the field blank instead of passing "" to the date
			// formatter.
			if(dob!=null && !dob.equalsIgnoreCase(""))
				edt_admin_dob.setText(customDatePicker.getProfileTypeDate( dob  ) );				
			// These listeners make focusing the fields open a picker rather than allow free
			// typing.
			edt_admin_name.setOnFocusChangeListener(this);
			edt_admin_dob.setOnFocusChangeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Used to call the PopUp class
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		try {
			ApplicationClass app = (ApplicationClass) getApplication();
			// Only gaining focus reacts; losing focus falls through every branch and does nothing.
			if (v.getId() == R.id.edt_admin_name && hasFocus == true) {
				PopUp namePopUp = new PopUp(R.id.edt_admin_name, this, nameMap,
						2);
				namePopUp.showPopUp(app);
			} else if (v.getId() == R.id.edt_admin_dob && hasFocus == true) {
				CustomDatePicker dobPicker = new CustomDatePicker(
						R.id.edt_dob, this);
				dobPicker.showDatePicker();
			}else if (v.getId() == R.id.edt_address_line
					&& hasFocus == true) {
				PopUp addressPopUp = new PopUp(R.id.edt_address_line, this,
						addressMap, 3);
				addressPopUp.showPopUp(app);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * To get Profile Name as string
	 */
	@Override
	public void getNameFromInterface(int view_id, String firstName,
			String middleName, String lastName, String profileTypeName) {
		// Keeps the parts for the later UPDATE; the field itself only shows the combined display
		// name.
		try {
			first_name=firstName;
			middle_name=middleName;
			last_name=lastName;
			edt_admin_name.setText(profileTypeName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getPasswordFromInterface(int view_id, String password) {
	}

	@Override
	public void getAddressFromInterface(int view_id, String address1,
			String address2, String state_id, String country_id,
			String state, String country, String city, String zipCode,
			String fullAddress, double latitude, double longitude,
			String geofenceName) {
		// Latitude, longitude and geofenceName are received but not stored, so they never reach
		// the database here.
		try {
			updated_address1=address1;
			updated_address2=address2;
			updated_state_id=state_id;
			updated_country_id=country_id;
			updated_city=city;
			updated_zipCode=zipCode;
			edt_address_line.setText(fullAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_company_update:
			// Validation runs over the whole content view; the update starts only when every
			// mandatory field passes.
			boolean hasNoError = ValidateFields.validateMandatoryFields(
					findViewById(android.R.id.content), true);
			if(hasNoError)
				updateCompanyAdminInformation();
			break;
		}
	}

	/**
	 * Doubles single quotes so a value can be placed inside a quoted SQL literal
	 */
	private static String escapeSql(String value) {
		// For example O'Brien becomes O''Brien, which keeps the quote inside the SQL string
		// literal.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * To Update Company Admin Information
	 */
	private void updateCompanyAdminInformation() {
		DataBaseHelper db = new DataBaseHelper(this);
		try {
			ApplicationClass application = (ApplicationClass) getApplication();
			String companyId = mPrefs.getStringValue("company_id",
					"");
			String userId = mPrefs.getStringValue("user_id",
					"");
			long dateTime= DateTimeConverterFunction.getDefaultSecond();
			String sql;
			// Each column is appended as "COL = 'value'," only when it differs from the bean, so
			// unchanged columns are never rewritten.
			sql="Update TBL_USERS set ";
			// The comparison ignores case, so a change such as "smith" to "Smith" is treated as no
			// change and not saved.
			if(!companyBean.getAdminFirstName().equalsIgnoreCase(first_name))
			{				
				sql +="USER_FIRST_NAME = '"+escapeSql(first_name) +"',";
			}
			if(!companyBean.getAdminMiddleName().equalsIgnoreCase(middle_name))
			{				
				sql +="USER_MIDDLE_NAME = '"+escapeSql(middle_name) +"',";
			}
			if(!companyBean.getAdminLastName().equalsIgnoreCase(last_name))
			{				
				sql +="USER_LAST_NAME = '"+escapeSql(last_name) +"',";
			}
			// dbFormatTime is only set once a date has been picked
			if(dbFormatTime != null && !companyBean.getAdminDob().equalsIgnoreCase(dbFormatTime))
			{				
				sql +="USER_DOB = '"+escapeSql(dbFormatTime) +"',";
			}
			String gender;
			RadioGroup rg=(RadioGroup)findViewById(R.id.radio_admin_gender);
			int selectedId=rg.getCheckedRadioButtonId();
			RadioButton radio_button=(RadioButton)findViewById(selectedId);
			// Gender comes from the checked button's label: "Male" gives "M", any other label
			// gives "F".
			if(radio_button.getText().toString().equalsIgnoreCase("Male"))
				gender="M";
			else
				gender="F";

			if(!companyBean.getAdminSex().equalsIgnoreCase(gender))
			{				
				// gender can only be "M" or "F", so it is placed in the SQL without escaping.
				sql +="USER_SEX = '"+gender +"',";
			}
			if(!companyBean.getAdminMobileNumber().equalsIgnoreCase(edt_mobile_no.getText().toString().trim()))
			{				
				sql +="MOBILE_NUMBER = '"+escapeSql(edt_mobile_no.getText().toString().trim()) +"',";

			}
			if(!companyBean.getAdminSsn().equalsIgnoreCase(edt_admin_ssn_no.getText().toString().trim()))
			{				
				sql +="USER_SSN = '"+escapeSql(edt_admin_ssn_no.getText().toString().trim()) +"',";

			}
			if(!companyBean.getAdminEmailAddress().equalsIgnoreCase(edt_email.getText().toString().trim()))
			{				
				sql +="EMAIL_ADDRESS = '"+escapeSql(edt_email.getText().toString().trim()) +"',";

			}
			// These three columns are added on every update, so the SET list is never empty even
			// when no admin field changed; UPDATED_BY is given the company id.
			sql +="UPDATION_FLAG='Y',";
			sql +="UPDATED_BY= '"+escapeSql(companyId)+"',";
			sql +="LAST_UPDATED_ON= '"+dateTime+"',";
			// Strips the trailing comma left by the last appended column so the SET list is valid
			// before the WHERE clause.
			if (sql.endsWith(",")) {
				sql = sql.substring(0, sql.length() - 1);
			}
			// The row is chosen by the company and user ids read from preferences; when either is
			// missing, the empty default matches only rows with an empty id.
			sql +=" where  COMPANY_ID ='"+escapeSql(companyId)+"' AND USER_ID ='"+escapeSql(userId)+"';";
			boolean result = db.execSQL(sql);
			db.close();
			// Changed values are copied into the bean only after a successful write, so on failure
			// the bean still matches the database.
			if (result == true) {
				if(!companyBean.getAdminFirstName().equalsIgnoreCase(first_name))
					temp_companyBean.setAdminFirstName(first_name);
				if(!companyBean.getAdminMiddleName().equalsIgnoreCase(middle_name))
					temp_companyBean.setAdminMiddleName(middle_name);
				if(!companyBean.getAdminLastName().equalsIgnoreCase(last_name))
					temp_companyBean.setAdminLastName(last_name);
				if(dbFormatTime != null && !companyBean.getAdminDob().equalsIgnoreCase(dbFormatTime))
					temp_companyBean.setAdminDob(dbFormatTime);
				if(!companyBean.getAdminSex().equalsIgnoreCase(gender))
					temp_companyBean.setAdminSex(gender);
				if(!companyBean.getAdminMobileNumber().equalsIgnoreCase(edt_mobile_no.getText().toString().trim()))
					temp_companyBean.setAdminMobileNumber(edt_mobile_no.getText().toString().trim());
				if(!companyBean.getAdminSsn().equalsIgnoreCase(edt_admin_ssn_no.getText().toString().trim()))
					temp_companyBean.setAdminSsn(edt_admin_ssn_no.getText().toString().trim());
				if(!companyBean.getAdminEmailAddress().equalsIgnoreCase(edt_email.getText().toString().trim()))
					temp_companyBean.setAdminEmailAddress(edt_email.getText().toString().trim());
				temp_companyBean.setUpdationFlag("Y");
				Toast.makeText(getApplicationContext(), "Successfully updated company information", Toast.LENGTH_SHORT)
				.show();
				// The address update runs only after the user row was saved, so a failed user
				// update leaves TBL_ADDRESSES untouched.
				updateInTblAddresses();
			} else {
				Toast.makeText(getApplicationContext(), "Company information not updated Successfully", Toast.LENGTH_SHORT)
				.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Company information not updated Successfully", Toast.LENGTH_SHORT)
			.show();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}
	/**
	 *UPDATING IN TBL_ADDRESSES 
	 *
	 */
	private void updateInTblAddresses() {
		DataBaseHelper db = new DataBaseHelper(this);
		try {
			ApplicationClass application = (ApplicationClass) getApplication();
			String sql;
			long dateTime= DateTimeConverterFunction.getDefaultSecond();
			String companyId = mPrefs.getStringValue("company_id",
					"");
			// The address row is found by the bean's address id rather than by company or user id.
			String addressId=companyBean.getAddressId();
			sql="Update TBL_ADDRESSES set ";
			// The same rule as the user update applies: only address parts that differ, ignoring
			// case, from the bean go into the SET list.
			if(!companyBean.getAddresses1().equalsIgnoreCase(updated_address1))
			{				
				sql +="ADDRESS1 ='"+escapeSql(updated_address1) +"',";
			}
			if(!companyBean.getAddresses2().equalsIgnoreCase(updated_address2))
			{				
				sql +="ADDRESS2 ='"+escapeSql(updated_address2) +"',";
			}
			if(!companyBean.getCountry_id().equalsIgnoreCase(updated_country_id))
			{				
				sql +="COUNTRY_ID ='"+escapeSql(updated_country_id) +"',";
			}
			if(!companyBean.getState_id().equalsIgnoreCase(updated_state_id))
			{				
				sql +="STATE_ID ='"+escapeSql(updated_state_id) +"',";
			}
			if(!companyBean.getCity().equalsIgnoreCase(updated_city))
			{				
				sql +="CITY ='"+escapeSql(updated_city) +"',";
			}
			if(!companyBean.getZipCode().equalsIgnoreCase(updated_zipCode))
			{				
				sql +="ZIP_CODE ='"+escapeSql(updated_zipCode) +"',";
			}
			// UPDATED_BY and LAST_UPDATED_ON are always written, so the statement stays valid when
			// no address part changed.
			sql +="UPDATED_BY= '"+escapeSql(companyId)+"',";
			sql +="LAST_UPDATED_ON= '"+dateTime+"',";
			if (sql.endsWith(",")) {
				sql = sql.substring(0, sql.length() - 1);
			}
			sql +=" where  ADDRESS_ID ='"+escapeSql(addressId)+"';";
			Log.i("info", "sql at EditCompanyAdminInfo"+sql);
			boolean result = db.execSQL(sql);
			db.close();
			if (result) {
				if(!companyBean.getAddresses1().equalsIgnoreCase(updated_address1))
					temp_companyBean.setAddresses1(updated_address1);
				if(!companyBean.getAddresses2().equalsIgnoreCase(updated_address2))
					temp_companyBean.setAddresses2(updated_address2);
				if(!companyBean.getCountry_id().equalsIgnoreCase(updated_country_id))
					temp_companyBean.setCountry_id(updated_country_id);
				if(!companyBean.getState_id().equalsIgnoreCase(updated_state_id))
					temp_companyBean.setState_id(updated_state_id);
				if(!companyBean.getCity().equalsIgnoreCase(updated_city))
					temp_companyBean.setCity(updated_city);
				if(!companyBean.getZipCode().equalsIgnoreCase(updated_zipCode))
					temp_companyBean.setZipCode(updated_zipCode);
				// temp_companyBean and companyBean are already the same object, so this assignment
				// keeps the reference unchanged.
				companyBean=temp_companyBean;
				Toast.makeText(getApplicationContext(), "Successfully updated company information", Toast.LENGTH_SHORT)
				.show();
			} else {
				Toast.makeText(getApplicationContext(), "Company information not updated Successfully", Toast.LENGTH_SHORT)
				.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Company information not updated Successfully", Toast.LENGTH_SHORT)
			.show();
		} finally{
			if (db != null) {
				db.close();
			}
		}

	}
	@Override
	public void onBackPressed() {
		try
		{
			// The back press first finishes this child, then is forwarded to the parent so the
			// whole edit screen closes.
			super.onBackPressed();
			EditCompanyActivity parentActivity = ((EditCompanyActivity) getParent());
			parentActivity.onBackPressed();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void getDate(int view_id, String year, String month,
			String dayOfMonth, String dateFormat) {
		try {
			edt_admin_dob.setText(dateFormat);
			// The stored form is month/day/year from the picker's strings, e.g. year "1990", month
			// "7", day "4" gives "7/4/1990", while the field shows the picker's own dateFormat.
			dbFormatTime=month+"/"+dayOfMonth+"/"+year;
			Log.i("info", "get date  according to db:"+dbFormatTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
