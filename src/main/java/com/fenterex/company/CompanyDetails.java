/*
 * Loads a company's details and its administrator's profile from the local database on a
 * background thread, then hands the result back to the editing screen. initCompanyDetails stores
 * the caller and the two ids and starts the task. doInBackground queries a view for the matching
 * row and copies each column into a CompanyBean. onPostExecute then passes that bean to the
 * caller's callOnPostExecute on the UI thread. The caller object is used both as the database
 * Context and as the receiver of the result, so it must be an EditCompanyActivity for the result
 * to arrive.
 */
package com.fenterex.company;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.fenterex.beans.CompanyBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;

public class CompanyDetails extends AsyncTask<Void, Void, CompanyBean>
{
	/**
	 * Used only inside doInBackground, where it is created and then closed.
	 */
	private DataBaseHelper dbManager;
	/**
	 * Held as Object and cast three ways: to Context for the helper, to Activity for the
	 * application object, and to EditCompanyActivity when the result is delivered.
	 */
	private Object activity;
	private String company_id;
	private String user_id;
	
	/**
	 * Call this at most once per instance, because an AsyncTask instance cannot be executed a
	 * second time. The fields are set before execute() so that doInBackground reads the ids and
	 * caller given here.
	 */
	public void initCompanyDetails(Object fromActivity, String user_id, String company_id)
	{
		this.activity = fromActivity;
		this.user_id = user_id;
		this.company_id = company_id;
		this.execute();
	}
	
	/**
	 * Always returns a bean, never null. The bean stays empty when no row matches. It is only
	 * partly filled when the query or a column lookup throws, because the exception is caught and
	 * printed below.
	 */
	@Override
	protected CompanyBean doInBackground(Void... params)
	{
		CompanyBean companyBean = new CompanyBean();
		Cursor cursorForCompanyDetail = null;
		
		try
		{
			dbManager = new DataBaseHelper((Context) activity);
			ApplicationClass applicationObj = (ApplicationClass) ((Activity)(Context)activity).getApplication();
			
			Log.i("info", "user_id:"+user_id);
			Log.i("info", "company_id:"+company_id);
			
			// The ids are joined into the WHERE clause as given, without quotes, so each is
			// compared exactly as the text passed to initCompanyDetails.
			String sql = "SELECT STATUS,COMPANY_CODE,COMPANY_NAME,COMPANY_DESCRIPTION,COMPANY_DOMAIN,COMPANY_EMAIL"+
						 ",COMPANY_ALTR_EMAIL,TELEPHONE_NUMBER,USER_SSN,USER_FIRST_NAME,USER_MIDDLE_NAME,USER_LAST_NAME"+
						 ",EMPLOYEE_NUMBER,USER_NAME,PASSWORD"+ 
						 " ,CONTACT_NUMBER ,MOBILE_NUMBER,EMAIL_ADDRESS,USER_DOB,USER_SEX,ADDRESS1,ADDRESS2,ADDRESS3,CITY"+
						 ",STATE_ID,COUNTRY_ID,ZIP_CODE,LATITUDE , LONGITUDE,STATE_NAME, COUNTRY_NAME, ADDRESS_ID, UPDATION_FLAG FROM VW_COMPANY_ADMIN_DETAILS"+
						 " WHERE USER_ID="+user_id+" AND COMPANY_ID ="+company_id+";";
			
			Log.i("info", "Sql Test is :: "+sql);
	    	
			cursorForCompanyDetail = dbManager.getCursor(sql);
					    		
			// A null cursor leaves every field of the bean unset.
			if (cursorForCompanyDetail != null) 
			{
				if (cursorForCompanyDetail.moveToFirst()) 
				{
					// Every row overwrites the same bean, so when several rows match, the values
					// of the last row are kept.
					do
					{
						companyBean.setUpdationFlag(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("UPDATION_FLAG")));
						companyBean.setStatus(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("STATUS")));
						companyBean.setAdminEmployeeNumber(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("EMPLOYEE_NUMBER")));							
						companyBean.setAddresses1(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("ADDRESS1")));
						companyBean.setAddresses2(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("ADDRESS2")));
						companyBean.setAddresses3(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("ADDRESS3")));
						companyBean.setCity(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("CITY")));
						companyBean.setCompanyAltrEmail(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("COMPANY_ALTR_EMAIL")));
						companyBean.setCompanyCode(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("COMPANY_CODE")));
						companyBean.setCompanyDescription(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("COMPANY_DESCRIPTION")));
						companyBean.setCompanyDomain(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("COMPANY_DOMAIN")));
						companyBean.setCompanyEmail(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("COMPANY_EMAIL")));
						companyBean.setCompanyName(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("COMPANY_NAME")));
						companyBean.setCompanyTelephoneNumber(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("TELEPHONE_NUMBER")));
						companyBean.setCountry_id(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("COUNTRY_ID")));
						companyBean.setCountryName(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("COUNTRY_NAME")));
						companyBean.setLatitude(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("LATITUDE")));
						companyBean.setLongitude(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("LONGITUDE")));
						companyBean.setState_id(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("STATE_ID")));
						companyBean.setStateName(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("STATE_NAME")));
						companyBean.setAdminContactNumber(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("CONTACT_NUMBER")));
						companyBean.setAdminDob(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("USER_DOB")));
						companyBean.setAdminEmailAddress(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("EMAIL_ADDRESS")));
						
						
						String firstName  = cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("USER_FIRST_NAME"));
						String middleName = cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("USER_MIDDLE_NAME"));
						String lastName = cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("USER_LAST_NAME"));
						
						companyBean.setAdminFirstName(firstName);
						companyBean.setAdminMiddleName(middleName);
						companyBean.setAdminLastName(lastName);
						
						// When the application has no name format set, the fallback text differs
						// from the one tested below, so the comma-separated form is chosen.
						String format = applicationObj.getNameFormat() != null ? applicationObj.getNameFormat() : "FIRST_NAME MIDDLE_NAME LAST_NAME";
						
						// Example: "Ann", "B", "Cole" gives "Ann B Cole" for the matching format
						// and "Ann, B Cole" otherwise. A null middle name is left out; a null first
						// or last name is joined as the text "null".
						String profile_driver_name = format.equalsIgnoreCase("F_NAME M_NAME L_NAME") 
													? firstName + " " + (middleName != null ? middleName + " " : "") + lastName 
													: firstName + ", " + (middleName != null ? middleName + " " : "") + lastName;
						
						companyBean.setProfileNameFormat(profile_driver_name);
						companyBean.setAdminMobileNumber(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("MOBILE_NUMBER")));
						companyBean.setAdminUserName(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("USER_NAME")));
						companyBean.setAdminPassword(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("PASSWORD")));
						companyBean.setAdminSex(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("USER_SEX")));
						companyBean.setAdminSsn(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("USER_SSN")));
						companyBean.setZipCode(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("ZIP_CODE")));
						companyBean.setAddressId(cursorForCompanyDetail.getString(cursorForCompanyDetail.getColumnIndex("ADDRESS_ID")));
						
					} 
					while (cursorForCompanyDetail.moveToNext());
				}
				
				cursorForCompanyDetail.close();
			}
			
			if(dbManager != null)
			{
				dbManager.close();
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on every path, including after an exception from the query or a column lookup,
			// so the cursor and the helper are released even when the bean is only partly filled.
			if(cursorForCompanyDetail != null)
			{
				cursorForCompanyDetail.close();
			}
			
			if(dbManager != null)
			{
				dbManager.close();
			}
		}
		
		return companyBean;
	}

	
	/**
	 * Runs on the UI thread after doInBackground. If the caller is not an EditCompanyActivity, the
	 * cast throws, the exception is caught and printed, and the result is dropped.
	 */
	@Override
	protected void onPostExecute(CompanyBean result)
	{
		try
		{
			EditCompanyActivity editCompanyObj = (EditCompanyActivity) activity;
			editCompanyObj.callOnPostExecute(result);
			super.onPostExecute(result);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
