/*
 * Shows the selected company's details in editable fields and writes back to TBL_COMPANIES only
 * the fields that changed when the parent's update button is pressed. onCreate takes the company
 * bean and the update button from the enclosing EditCompanyActivity, registers this activity as
 * the button's click listener and fills the fields from the bean. onClick validates the mandatory
 * fields and then calls updateCompanyInformation, which builds one UPDATE statement, runs it and,
 * on success, copies the new values into the bean. The bean is the parent's own object rather than
 * a copy, so the parent sees those changes too.
 */
package com.fenterex.company;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.beans.CompanyBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.ValidateFields;
import com.fenterex.preferences.AppPreferences;

public class EditCompanyInfo extends Activity implements View.OnClickListener{
	private CompanyBean companyBean;
	private ClearableEditText edt_company_code,edt_company_name,edt_company_description,edt_company_email,edt_company_alternate_email,edt_company_domain,edt_company_telephone_no;
	private AppPreferences mPrefs;
	/**
	 * Assigned the same reference as companyBean in onCreate, so any setter called on it changes
	 * companyBean and the parent's bean at once.
	 */
	private CompanyBean temp_companyBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.edit_company_info);

			mPrefs = AppPreferences.getAppPreferences(this);
			// The cast expects this activity to run inside EditCompanyActivity; any exception
			// raised during setup is only printed by the catch below, leaving the screen partly
			// set up.
			EditCompanyActivity parentActivity=(EditCompanyActivity)getParent();
			companyBean = parentActivity.companyBean;
			temp_companyBean = companyBean;
			Button btn_update=parentActivity.btn_update;
			// A view keeps a single click listener, so whichever child activity registers last
			// receives the clicks of the shared update button.
			btn_update.setOnClickListener(this);

			edt_company_code = (ClearableEditText) findViewById(R.id.edt_company_code);
			edt_company_name = (ClearableEditText) findViewById(R.id.edt_company_name);
			edt_company_description = (ClearableEditText) findViewById(R.id.edt_company_description);
			edt_company_email = (ClearableEditText) findViewById(R.id.edt_company_email);
			edt_company_alternate_email = (ClearableEditText) findViewById(R.id.edt_company_alternate_email);
			edt_company_domain = (ClearableEditText) findViewById(R.id.edt_company_domain);
			edt_company_telephone_no = (ClearableEditText) findViewById(R.id.edt_company_telephone_no);

			edt_company_code.setMandatory();
			edt_company_name.setMandatory();
			edt_company_email.setMandatory();
			
			edt_company_code.setText(companyBean.getCompanyCode());
			edt_company_name.setText(companyBean.getCompanyName());
			edt_company_description.setText(companyBean.getCompanyDescription());
			edt_company_email.setText(companyBean.getCompanyEmail());
			edt_company_alternate_email.setText(companyBean.getCompanyAltrEmail());
			edt_company_domain.setText(companyBean.getCompanyDomain());
			edt_company_telephone_no.setText(companyBean.getCompanyTelephoneNumber());


			// Code and name are filled in but locked, so their update branches fire only when the
			// trimmed text differs from the stored value.
			edt_company_code.setEnabled(false);
			edt_company_name.setEnabled(false);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_company_update:
			// Validation runs over the whole content view, and nothing is written unless it
			// reports no error.
			boolean hasNoError = ValidateFields.validateMandatoryFields(findViewById(android.R.id.content),true);
			if(hasNoError){
				updateCompanyInformation();
			}
			break;
		}
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String sqlEscape(String value) {
		// For example, Joe's becomes Joe''s, which SQLite reads back as Joe's.
		return value.replace("'", "''");
	}
	
	private void updateCompanyInformation() {
		DataBaseHelper db = new DataBaseHelper(this);
		try {
			ApplicationClass application =(ApplicationClass) getApplication();

			String companyId = mPrefs.getStringValue("company_id", "");
			String query_string="";
			long dateTime=DateTimeConverterFunction.getDefaultSecond();
			// One "COLUMN ='value'," pair is appended for each field whose trimmed text differs
			// from the bean. Code and name are compared ignoring case, so a change to their case
			// alone is never written; the other fields are compared exactly.
			query_string = "Update " + "TBL_COMPANIES"+" set ";

			if (!companyBean.getCompanyCode().equalsIgnoreCase(edt_company_code.getText().toString().trim())) {
				query_string += "COMPANY_CODE" + " ='"+sqlEscape(edt_company_code.getText().toString().trim()) + "',";
			}
			if (!companyBean.getCompanyName().equalsIgnoreCase(edt_company_name.getText().toString().trim())) {
				query_string += "COMPANY_NAME" + " ='"+sqlEscape(edt_company_name.getText().toString().trim()) + "',";
			}
			if (!companyBean.getCompanyDescription().equals(edt_company_description.getText().toString().trim())) {
				query_string += "COMPANY_DESCRIPTION" + " ='"+sqlEscape(edt_company_description.getText().toString().trim()) + "',";
			}
			if (!companyBean.getCompanyEmail().equals(edt_company_email.getText().toString().trim())) {
				query_string += "COMPANY_EMAIL" + " ='"+sqlEscape(edt_company_email.getText().toString().trim()) + "',";
			}
			if (!companyBean.getCompanyAltrEmail().equals(edt_company_alternate_email.getText().toString().trim())) {
				query_string += "COMPANY_ALTR_EMAIL" + " ='"+sqlEscape(edt_company_alternate_email.getText().toString().trim()) + "',";
			}
			if (!companyBean.getCompanyDomain().equals(edt_company_domain.getText().toString().trim())) {
				query_string += "COMPANY_DOMAIN" + " ='"+sqlEscape(edt_company_domain.getText().toString().trim()) + "',";
			}
			if (!companyBean.getCompanyTelephoneNumber().equals(edt_company_telephone_no.getText().toString().trim())) {
				query_string += "TELEPHONE_NUMBER" + " ='"+sqlEscape(edt_company_telephone_no.getText().toString().trim()) + "',";
			}
			// These three assignments are always appended, so the SET list is never empty even
			// when no field changed, and at this point the string always ends in a comma.
			query_string +="UPDATION_FLAG"+"='Y',";
			query_string +="UPDATED_BY"+"= '" + companyId+"',";
			query_string +="LAST_UPDATED_ON" +"= '" + dateTime+"',";
			// The final comma is removed here. For example, if only the description changed and
			// the company id is 7, the statement becomes "Update TBL_COMPANIES set
			// COMPANY_DESCRIPTION ='New',UPDATION_FLAG='Y',UPDATED_BY= '7',LAST_UPDATED_ON=
			// '<seconds>'", followed by the WHERE clause.
			if (query_string.endsWith(",")) query_string = query_string.substring(0,query_string.length() - 1);

			// The row is chosen by the company id read from preferences, the same value written to
			// UPDATED_BY.
			query_string +=" where " +" COMPANY_ID" +" ='"+companyId + "';";

			Log.i("info","sql at EditCompanyInfo"+query_string);
			// The boolean returned by execSQL decides which toast appears; the bean is changed
			// only on success, so after a failed write the fields keep their edits while the bean
			// stays as it was.
			boolean result=db.execSQL(query_string);
			db.close();

			if (result) {
				// Each value is copied only when the same comparison used to build the SET list
				// holds, so the bean ends up mirroring exactly the columns that were written. Each
				// line tests a different field, so setting one field does not affect the later
				// checks.
				if (!companyBean.getCompanyCode().equalsIgnoreCase(edt_company_code.getText().toString().trim())) temp_companyBean.setCompanyCode(edt_company_code.getText().toString().trim());
				if (!companyBean.getCompanyName().equalsIgnoreCase(edt_company_name.getText().toString().trim())) temp_companyBean.setCompanyName(edt_company_name.getText().toString().trim());
				if (!companyBean.getCompanyDescription().equals(edt_company_description.getText().toString().trim())) temp_companyBean.setCompanyDescription(edt_company_description.getText().toString().trim());
				if (!companyBean.getCompanyEmail().equals(edt_company_email.getText().toString().trim())) temp_companyBean.setCompanyEmail(edt_company_email.getText().toString().trim());
				if (!companyBean.getCompanyAltrEmail().equals(edt_company_alternate_email.getText().toString().trim())) temp_companyBean.setCompanyAltrEmail(edt_company_alternate_email.getText().toString().trim());
				if (!companyBean.getCompanyDomain().equals(edt_company_domain.getText().toString().trim())) temp_companyBean.setCompanyDomain(edt_company_domain.getText().toString().trim());
				if (!companyBean.getCompanyTelephoneNumber().equals(edt_company_telephone_no.getText().toString().trim())) temp_companyBean.setCompanyTelephoneNumber(edt_company_telephone_no.getText().toString().trim());
				temp_companyBean.setUpdationFlag("Y");
				companyBean=temp_companyBean;
				Toast.makeText(getApplicationContext(), "Successfully updated company information",Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "Failed to update company information",Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Failed to update company information",Toast.LENGTH_SHORT).show();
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
			// super finishes this activity, and the back press is then forwarded so the enclosing
			// activity handles it too; any exception is only printed.
			super.onBackPressed();
			EditCompanyActivity parentActivity = (EditCompanyActivity)getParent();
			parentActivity.onBackPressed();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
