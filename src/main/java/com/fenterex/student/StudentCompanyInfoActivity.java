/*
 * Collects a student's name, date of birth, gender, status and nationality on one screen, either
 * to start a new student record or to show and change an existing one. onCreate reads an optional
 * serialized "editStudentBean" and "isEditing" flag from the intent, copies the bean into the
 * shared static studentDetailBean, fills the form and locks every input when isEditing is false.
 * The name and date fields open a pop-up or date picker on focus or click, and their callbacks
 * write the chosen values back into both the form and studentDetailBean. Next validates the form
 * and moves on to StudentAdminInfoActivity, while Update builds one UPDATE statement from only the
 * fields that changed and runs it.
 */
package com.fenterex.student;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.admin.StudentCardsActivity;
import com.fenterex.beans.StudentDetailBean;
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

public class StudentCompanyInfoActivity extends Activity implements
		View.OnFocusChangeListener, CommonPopUpInterface,
		CustomDatePickerInterface, View.OnClickListener {
	private ClearableEditText edt_student_name, edt_dob;
	/**
	 * Working copy of the student being added or edited; it is public and static so it outlives
	 * this screen, and because the next screen is started without extras, anything handed on
	 * travels only through this field.
	 */
	public static StudentDetailBean studentDetailBean = null;
	private RadioGroup radio_student_gender, radio_student_status;
	private Spinner spin_nationality;
	private AppPreferences mPrefs;
	/**
	 * The record as it arrived in the intent, left unchanged so updateCompanyInfo can compare each
	 * column against it; null selects add mode.
	 */
	public static StudentDetailBean editStudentBean = null;
	/**
	 * False means view only, true allows the Update button to be used.
	 */
	public static boolean isEditing;
	/**
	 * Set only by getDate in month/day/year form; it stays null until a date is picked, and
	 * updateCompanyInfo then leaves the DOB column alone.
	 */
	private String dbFormatTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_company_info);
		mPrefs = AppPreferences.getAppPreferences(StudentCompanyInfoActivity.this);
		edt_student_name = (ClearableEditText) findViewById(R.id.edt_student_name);
		edt_dob = (ClearableEditText) findViewById(R.id.edt_dob);
		spin_nationality = (Spinner) findViewById(R.id.spin_nationality);
		radio_student_gender = (RadioGroup) findViewById(R.id.radio_student_gender);
		radio_student_status = (RadioGroup) findViewById(R.id.radio_student_status);
		Button btn_next = (Button) findViewById(R.id.btn_next);
		Button btn_update = (Button) findViewById(R.id.btn_update);
		edt_student_name.setMandatory();
		editStudentBean = (StudentDetailBean) getIntent()
				.getSerializableExtra("editStudentBean");
		if (editStudentBean != null) {
			btn_update.setVisibility(View.VISIBLE);
			// The caller must pass isEditing whenever it passes editStudentBean, because unboxing
			// a missing extra would throw.
			isEditing = (Boolean) getIntent().getSerializableExtra("isEditing");
			Log.i("info", "isEditing :" + isEditing);
			// Edits go into a copy so that editStudentBean keeps the values the update compares
			// against.
			studentDetailBean = new StudentDetailBean(editStudentBean);
			showFieldvalue();
			// Each radio button is disabled on its own as well as its group, because disabling a
			// RadioGroup does not disable the buttons inside it.
			if (!isEditing) {// view only
			
				RadioButton radio_student_male = (RadioButton) findViewById(R.id.radio_student_male);
				RadioButton radio_student_female = (RadioButton) findViewById(R.id.radio_student_female);
				RadioButton radio_student_active = (RadioButton) findViewById(R.id.radio_student_active);
				RadioButton radio_student_inactive = (RadioButton) findViewById(R.id.radio_student_inactive);
				radio_student_male.setEnabled(false);
				radio_student_female.setEnabled(false);
				radio_student_active.setEnabled(false);
				radio_student_inactive.setEnabled(false);
				edt_student_name.setEnabled(false);
				edt_dob.setEnabled(false);
				spin_nationality.setEnabled(false);
				radio_student_gender.setEnabled(false);
				radio_student_status.setEnabled(false);
				btn_update.setVisibility(View.GONE);
			} 
		}else {
			btn_update.setVisibility(View.GONE);
			studentDetailBean = new StudentDetailBean();
			
		}
		// Skipped when the bean has no first name, which leaves the form blank for a new student.
		if (studentDetailBean.getStudentFirstName() != null) {
			edt_student_name.setText(studentDetailBean.getProfileStudentFormat());
			edt_dob.setText(studentDetailBean.getStudentDOB());
			if (studentDetailBean.getStudentSex().equalsIgnoreCase("M")) {
				radio_student_gender.check(R.id.radio_student_male);
			} else {
				radio_student_gender.check(R.id.radio_student_female);
			}
			if (studentDetailBean.getStudentStatus().equalsIgnoreCase("A")) {
				radio_student_status.check(R.id.radio_student_active);
			} else {
				radio_student_status.check(R.id.radio_student_inactive);
			}
		}
		// The spinner is filled last; it selects the stored nationality itself when
		// editStudentBean is present.
		fillNationalitySpinner(spin_nationality);
		edt_student_name.setOnFocusChangeListener(this);
		edt_student_name.setOnClickListener(this);
		edt_dob.setOnFocusChangeListener(this);
		edt_dob.setOnClickListener(this);
		btn_update.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// changeCursor(null) makes the adapter close the country cursor it still holds.
		if (spin_nationality != null
				&& spin_nationality.getAdapter() instanceof SimpleCursorAdapter) {
			((SimpleCursorAdapter) spin_nationality.getAdapter()).changeCursor(null);
		}
		super.onDestroy();
	}

	/**
	 * Fills the form from the original record; any sex other than "M" shows female and any status
	 * other than "A" shows inactive, and an exception is printed rather than stopping onCreate,
	 * leaving later fields as they were.
	 */
	private void showFieldvalue() {
		try {
			edt_student_name.setText(editStudentBean.getProfileStudentFormat());
			edt_dob.setText(editStudentBean.getStudentDOB());
			if (editStudentBean.getStudentSex().equalsIgnoreCase("M")) {
				radio_student_gender.check(R.id.radio_student_male);
			} else {
				radio_student_gender.check(R.id.radio_student_female);
			}
			if (editStudentBean.getStudentStatus().equalsIgnoreCase("A")) {
				radio_student_status.check(R.id.radio_student_active);
			} else {
				radio_student_status.check(R.id.radio_student_inactive);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		ApplicationClass app = (ApplicationClass) getApplication();
		if (hasFocus) {
			switch (v.getId()) {
			case R.id.edt_student_name:// STUDENT NAME
				studentNamePopUp(app);
				break;
			case R.id.edt_dob:// D.O.B
				dobPopUp();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Pre-fills the name pop-up with a map under the key "NAME" holding first, middle and last
	 * names; with no first name the map is null and the pop-up opens empty. Its answer comes back
	 * through getNameFromInterface.
	 */
	private void studentNamePopUp(ApplicationClass app) {
		try {
			Map<String, Map<String, String>> studentNameMap = new HashMap<String, Map<String, String>>();
			if (studentDetailBean.getStudentFirstName() != null) {
				Log.i("info","student detail bean first name :"+studentDetailBean.getStudentFirstName());
				Map<String, String> map = new HashMap<String, String>();
				map.put("FIRST_NAME",
						studentDetailBean.getStudentFirstName());
				map.put("MIDDLE_NAME",
						studentDetailBean.getStudentMiddleName());
				map.put("LAST_NAME",
						studentDetailBean.getStudentLastName());
				studentNameMap.put("NAME", map);
			} else {
				Log.i("info","studentNameMap is null :"+studentDetailBean.getStudentFirstName());
				studentNameMap = null;
			}
			PopUp studentNamePopUp = new PopUp(R.id.edt_student_name, this,
					studentNameMap, 2);
			studentNamePopUp.showPopUp(app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dobPopUp() {
		try {
			CustomDatePicker dobPicker = new CustomDatePicker(R.id.edt_dob,
					this);
			dobPicker.showDatePicker();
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

	}

	/**
	 * Callback from the name pop-up; the formatted display name and its three parts are stored
	 * together so the form and bean stay in step.
	 */
	@Override
	public void getNameFromInterface(int view_id, String firstName,
			String middleName, String lastName, String profileTypeName) {
		switch (view_id) {
		case R.id.edt_student_name:// STUDENT NAME
			Log.i("info","student name :"+profileTypeName);
			edt_student_name.setText(profileTypeName);
			studentDetailBean.setProfileStudentFormat(profileTypeName);
			studentDetailBean.setStudentFirstName(firstName);
			studentDetailBean.setStudentMiddleName(middleName);
			studentDetailBean.setStudentLastName(lastName);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		ApplicationClass app = (ApplicationClass) getApplication();
		switch (v.getId()) {
		case R.id.btn_update:// UPDATE
			updateCompanyInfo();
			break;
		case R.id.btn_next:// NEXT FOR ADD
			// Backgrounds are reset before validating so a highlight left by an earlier failed
			// attempt is cleared.
			edt_student_name.setBackgroundResource(R.drawable.edittext_boundary);
			spin_nationality.setBackgroundResource(R.drawable.edittext_boundary);
			boolean hasNoError = ValidateFields
					.validateMandatoryFields(this.findViewById(android.R.id.content),true);
			if (hasNoError) {
				// The selected item id is the row's _id, and id 0 is the placeholder row added in
				// fillNationalitySpinner, so 0 means no country was chosen; picking a country
				// whose COUNTRY_ID is 5 stores 5.
				if (spin_nationality.getSelectedItemId() != 0) {
					spin_nationality.setBackgroundResource(R.drawable.edittext_boundary);
					studentDetailBean.setStudentNationalityId(spin_nationality
							.getSelectedItemId());
					// The selected item is the cursor positioned on that row, and column 1 is
					// COUNTRY_NAME by the order of the SELECT.
					studentDetailBean
							.setStudentNationalityName(((Cursor) spin_nationality
									.getSelectedItem()).getString(1).trim());
					// Anything other than the male button, including no selection, is stored as
					// "F"; status likewise falls back to "I".
					if (radio_student_gender.getCheckedRadioButtonId() == R.id.radio_student_male) {
						studentDetailBean.setStudentSex("M");
					} else {
						studentDetailBean.setStudentSex("F");
					}

					if (radio_student_status.getCheckedRadioButtonId() == R.id.radio_student_active) {
						studentDetailBean.setStudentStatus("A");
					} else {
						studentDetailBean.setStudentStatus("I");
					}
					// The date of birth is not read here; getDate already put it into the bean.
					Intent nextIntent = new Intent(this,
							StudentAdminInfoActivity.class);
					startActivity(nextIntent);
				} else {
					// Highlights the spinner and explains the missing choice in a dialog; the
					// screen stays open.
					spin_nationality.setBackgroundResource(R.drawable.error_edt_txt_bg);
					AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setTitle("Alert!!!");
					alert.setMessage("Select Nationality");
					alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
					alert.show();
				}
			}
			break;
		case R.id.edt_student_name:// STUDENT NAME
			studentNamePopUp(app);
			break;
		case R.id.edt_dob:// D.O.B
			dobPopUp();
			break;
		default:
			break;
		}

	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/** Tells whether a stored value and a new value differ, ignoring letter case. */
	private static boolean differs(String storedValue, String newValue) {
		return storedValue == null ? newValue != null : !storedValue.equalsIgnoreCase(newValue);
	}

	/**
	 * Starts from "UPDATE TBL_STUDENTS SET " and appends "COLUMN ='value'," only for fields that
	 * differ from editStudentBean, then always appends the update flag, user and timestamp. For
	 * example, changing just the last name to O'Neil for student 7 gives SET STUDENT_LAST_NAME
	 * ='O''Neil',UPDATION_FLAG ='N',UPDATED_BY= '<user>',LAST_UPDATED_ON= '<seconds>' WHERE
	 * STUDENT_ID ='7';
	 */
	private void updateCompanyInfo() {
		DataBaseHelper db = new DataBaseHelper(StudentCompanyInfoActivity.this);
		try {
			ApplicationClass application = (ApplicationClass) getApplication();
			long dateTime = DateTimeConverterFunction.getDefaultSecond();
			String sql = "UPDATE TBL_STUDENTS SET ";
			// The comparison ignores case, so a name whose only change is in capital letters is
			// not written.
			if (!editStudentBean.getStudentFirstName().equalsIgnoreCase(
					studentDetailBean.getStudentFirstName())) {
				sql = sql + "STUDENT_FIRST_NAME ='"
						+ escapeSql(studentDetailBean.getStudentFirstName()) + "',";
			}
			if (!editStudentBean.getStudentMiddleName().equalsIgnoreCase(
					studentDetailBean.getStudentMiddleName())) {
				sql = sql + "STUDENT_MIDDLE_NAME ='"
						+ escapeSql(studentDetailBean.getStudentMiddleName()) + "',";
			}
			if (!editStudentBean.getStudentLastName().equalsIgnoreCase(
					studentDetailBean.getStudentLastName())) {
				sql = sql + "STUDENT_LAST_NAME ='"
						+ escapeSql(studentDetailBean.getStudentLastName()) + "',";
			}
			// DOB is written only when a date was picked on this screen and it differs from the
			// stored one.
			if (dbFormatTime != null
					&& differs(editStudentBean.getStudentDOB(), dbFormatTime)) {
				sql = sql + "DOB ='" + dbFormatTime + "',";
				studentDetailBean.setStudentDOB(dbFormatTime);
			}
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_student_gender);
			int selectedId = radioGroup.getCheckedRadioButtonId();
			RadioButton radio_button = (RadioButton) findViewById(selectedId);
			String selectedGender;
			// Gender is taken from the checked button's label text, so a label of "Male" in any
			// case gives "M" and every other label gives "F".
			if (radio_button.getText().toString().equalsIgnoreCase("Male"))
				selectedGender = "M";
			else
				selectedGender = "F";
			if (!editStudentBean.getStudentSex().equalsIgnoreCase(
					selectedGender)) {
				sql = sql + "SEX ='" + selectedGender + "',";
				studentDetailBean.setStudentSex(selectedGender);
			}
			RadioGroup radioGroupStatus = (RadioGroup) findViewById(R.id.radio_student_status);
			int selectedStatusId = radioGroupStatus.getCheckedRadioButtonId();
			RadioButton radioStatusbutton = (RadioButton) findViewById(selectedStatusId);
			String selectedStatus;
			if (radioStatusbutton.getText().toString().equalsIgnoreCase(
					"Active"))
				selectedStatus = "A";
			else
				selectedStatus = "I";
			if (!editStudentBean.getStudentStatus().equalsIgnoreCase(
					selectedStatus)) {
				sql = sql + "STATUS ='" + selectedStatus
						+ "',";
				studentDetailBean.setStudentStatus(selectedStatus);
			}
			// Skipped when the placeholder row is selected or the trimmed country name matches the
			// stored nationality.
			if (spin_nationality.getSelectedItemId() != 0
					&& differs(editStudentBean.getStudentNationalityName(),
					((Cursor) spin_nationality.getSelectedItem()).getString(1)
							.trim())) {
				sql = sql
						+ "NATIONALITY ='"
						+ escapeSql(((Cursor) spin_nationality.getSelectedItem())
								.getString(1).trim()) + "',";
				studentDetailBean.setStudentCountry(((Cursor) spin_nationality
						.getSelectedItem()).getString(1).trim());
			}
			// These three columns are always appended, so the statement never has an empty SET
			// list and always ends with a comma before trimming.
			sql = sql + "UPDATION_FLAG ='N',";
			sql = sql + "UPDATED_BY= '"
					+ escapeSql(mPrefs.getStringValue("user_id", "")) + "',";
			sql = sql + "LAST_UPDATED_ON= '" + dateTime + "',";
			// Drops the last trailing comma so the WHERE clause follows a valid list of
			// assignments.
			if (sql.endsWith(","))
				sql = sql.substring(0, (sql.length() - 1));
			sql = sql + " WHERE STUDENT_ID ='"
					+ escapeSql(String.valueOf(editStudentBean.getStudentId())) + "';";
			Log.i("info",
					"STUDENT COMPANY INFO ACTIVITY SQL " + sql);
			// The success toast depends on execSQL returning true; a failure shows nothing beyond
			// the printed stack trace.
			boolean result = db.execSQL(sql);
			db.close();
			if (result) {
				Toast.makeText(getApplicationContext(),
						"Successfully updated Student Personal Information",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Backs the spinner with a cursor whose first row is a "---Select---" placeholder with _id 0,
	 * followed by every row of TBL_COUNTRIES; the _id alias is the column SimpleCursorAdapter
	 * needs for item ids.
	 */
	private void fillNationalitySpinner(Spinner spin_nationality) {
		DataBaseHelper dbManager = new DataBaseHelper(
				StudentCompanyInfoActivity.this);
		try {
			String[] from = { "COUNTRY_NAME" };
			int[] to = { android.R.id.text1 };
			String sql = "SELECT 0 as _id, '---Select---' as COUNTRY_NAME"
					+ " UNION ALL SELECT COUNTRY_ID as _id, COUNTRY_NAME"
					+ " FROM TBL_COUNTRIES";
			Log.i("info", "sql at COUNTRIES " + sql);
			Cursor countryCursor = dbManager.getCursor(sql);
			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_spinner_dropdown_item,
					countryCursor, from, to, 0);
			spin_nationality.setAdapter(mAdapter);
			// In edit mode it walks the rows to find the stored nationality, so a stored value of
			// "india " selects a row named "India" because both sides are trimmed and case is
			// ignored.
			if (editStudentBean != null) {
				int selectionPosition = 0;
				String nationality = editStudentBean
						.getStudentNationalityName();
				// A blank stored nationality skips the search and leaves the spinner on its
				// default first row.
				if (!nationality.equalsIgnoreCase("")) {
					for (int i = 0; i < mAdapter.getCount(); i++) {

						countryCursor.moveToPosition(i); // sets the cursor to the row you want
						// finds out the index of the column to read
						int colIndex = countryCursor
								.getColumnIndex("COUNTRY_NAME");
						String temp = countryCursor.getString(colIndex);
						// Matches the whole name, ignoring case. If nothing matches, position 0,
						// the placeholder, stays selected.
						if (temp.trim().equalsIgnoreCase(nationality.trim())) {
							Log.d("info", "Found match");
							selectionPosition = i;
							break;
						}
					}
					spin_nationality.setSelection(selectionPosition);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (dbManager != null) {
				dbManager.close();
				dbManager=null;
			}
		}
	}

	@Override
	public void onBackPressed() {

		Intent i = new Intent(this, StudentCardsActivity.class);
		startActivity(i);
	}

	/**
	 * Date picker callback: dateFormat is the display text for the field, while the database value
	 * is built as month/day/year from the strings exactly as given, with no padding added here,
	 * and is stored both in dbFormatTime and in the bean.
	 */
	@Override
	public void getDate(int view_id, String year, String month,
			String dayOfMonth, String dateFormat) {
		edt_dob.setText(dateFormat);
		dbFormatTime=month+"/"+dayOfMonth+"/"+year;
		studentDetailBean.setStudentDOB(dbFormatTime);
		
	}
}
