/*
 * Drives the admin step of a student form: a mandatory address picked through a PopUp, plus
 * morning and evening dispatches and stops chosen from spinners filled by SQL queries on the local
 * database. onCreate reads static fields of StudentCompanyInfoActivity. When editStudentBean is
 * set, the screen works on a copy of it and can write changes back with UPDATE statements;
 * otherwise it fills the studentDetailBean that StudentCompanyInfoActivity holds. Choosing a
 * dispatch reloads that side's stop spinner through fillDispatchStop, and choosing a stop fills
 * the read-only arrival and departure fields through fillArrivalTime. Next and Update both
 * validate, copy the spinner choices into studentDetailBean with setBeanValue, then either open
 * StudentContactInfoActivity or update TBL_ADDRESSES and TBL_STUDENT_DISPATCHES.
 */
package com.fenterex.student;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.beans.StudentDetailBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CustomAlertDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.ValidateFields;
import com.fenterex.popup.CommonPopUpInterface;
import com.fenterex.popup.PopUp;
import com.fenterex.preferences.AppPreferences;

/**
 * Acts as its own listener for clicks, focus and spinner selection, and as the
 * CommonPopUpInterface callback the address PopUp reports to.
 */
public class StudentAdminInfoActivity extends Activity implements OnClickListener, 
														  OnFocusChangeListener, OnItemSelectedListener,
														  CommonPopUpInterface
{
	private Spinner spin_morning_dispatch, spin_eve_dispatch;
	private Spinner spin_morning_stop,spin_eve_stop;
	private ClearableEditText edt_student_address, edt_pick_up_arrival, edt_pick_up_departure;
	private ClearableEditText edt_drop_off_arrival, edt_drop_off_departure;
	private AppPreferences mPrefs;
	/**
	 * Bean that collects this screen's input. In edit mode it is a separate bean built from
	 * editStudentBean; otherwise it is the same object
	 * StudentCompanyInfoActivity.studentDetailBean refers to, so setters here change that shared
	 * bean.
	 */
	private StudentDetailBean studentDetailBean=null;
	/**
	 * Non-null means an existing student is being shown. Its values are never set on this screen,
	 * so it stays the baseline the update methods compare studentDetailBean against.
	 */
	private StudentDetailBean editStudentBean=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.student_admin_info);
	    
	    /******create application object of ApplicationClass ************/
	    mPrefs = AppPreferences.getAppPreferences(this);
        ApplicationClass applicationObj = (ApplicationClass) getApplication();    
   
	    /********init all views ***************/
	    edt_student_address = (ClearableEditText) findViewById(R.id.edt_student_address);
	    spin_morning_dispatch = (Spinner) findViewById(R.id.spin_morning_dispatch);
	    spin_morning_stop = (Spinner) findViewById(R.id.spin_morning_stop);
	    spin_eve_dispatch = (Spinner) findViewById(R.id.spin_eve_dispatch);
	    spin_eve_stop = (Spinner) findViewById(R.id.spin_eve_stop);
		edt_pick_up_arrival = (ClearableEditText) findViewById(R.id.edt_pick_up_arrival);
		edt_pick_up_departure = (ClearableEditText) findViewById(R.id.edt_pick_up_departure);
		edt_drop_off_arrival = (ClearableEditText) findViewById(R.id.edt_drop_off_arrival);
		edt_drop_off_departure = (ClearableEditText) findViewById(R.id.edt_drop_off_departure);
		// Marks the address as required, so the ValidateFields.validateMandatoryFields calls in
		// onClick check it.
		edt_student_address.setMandatory();
	    Button btn_next = (Button) findViewById(R.id.btn_next);
	    Button btn_update = (Button) findViewById(R.id.btn_update);
	    Button btn_previous = (Button) findViewById(R.id.btn_previous);
	   
	    // Edit mode is decided by this static field left by StudentCompanyInfoActivity, so that
	    // activity must set or clear it before starting this one.
	    editStudentBean=StudentCompanyInfoActivity.editStudentBean;
	    if(editStudentBean!=null)
	    {
	    	Log.i("info", "when editStudentBean is not  null:");
	    	// A separate bean receives the edits, so the field-by-field comparisons in
	    	// updateInTblAddresses and updateInTblStudentDispatch can see what changed.
	    	studentDetailBean=new StudentDetailBean(editStudentBean);
	    	btn_update.setVisibility(View.VISIBLE);
	    	setValueInFields();
	    	// With isEditing false the screen is view-only: inputs are disabled and Update is
	    	// hidden. Next stays active.
	    	if(!StudentCompanyInfoActivity.isEditing)
	    	{
	    		edt_student_address.setEnabled(false);
	    		spin_morning_dispatch.setEnabled(false);
	    		spin_morning_stop.setEnabled(false);
	    		spin_eve_dispatch.setEnabled(false);
	    		spin_eve_stop.setEnabled(false);
	    		btn_update.setVisibility(View.GONE);
	    	}
	    }
	    else
	    {
	    	Log.i("info", "when StudentDetailBean is not null:");
	    	// New-student path: the shared bean is used directly, and it must not be null because
	    	// it is dereferenced on the next lines and again in onResume.
	    	studentDetailBean=StudentCompanyInfoActivity.studentDetailBean;
	    	
	    	btn_update.setVisibility(View.GONE);
	    	Log.i("info", "student name :"+studentDetailBean.getStudentFirstName());
	    }
	   
	    // The four time fields are never typed in; fillArrivalTime fills them from the selected
	    // stop.
	    edt_pick_up_arrival.setEnabled(false);
	    edt_pick_up_departure.setEnabled(false);
		edt_drop_off_arrival.setEnabled(false);
		edt_drop_off_departure.setEnabled(false);
	    
	  //***********fill the dispatch number on various spinners
	    fillDispatchNumber(applicationObj);
	    
	  //********set onclick listeners ***************/
	    btn_update.setOnClickListener(this);
	    btn_next.setOnClickListener(this);
	    btn_previous.setOnClickListener(this);
	    edt_student_address.setOnFocusChangeListener(this);
	    // Clicks are handled as well as focus, because tapping the field while it already has
	    // focus causes no focus change and would not reopen the popup.
	    edt_student_address.setOnClickListener(this);
	}
	
	/**
	 * Only called on the edit path, where both beans are set. The address comes from the copy and
	 * the four times from the stored bean. Any exception is printed and the remaining fields stay
	 * empty.
	 */
	public void setValueInFields()
	{
		try 
		{
			edt_student_address.setText(studentDetailBean.getFullAddress());
			edt_pick_up_arrival.setText(editStudentBean.getPickUpArrivalTime());
			edt_pick_up_departure.setText(editStudentBean.getPickUpDepartureTime());
			edt_drop_off_arrival.setText(editStudentBean.getDropOffArrivalTime());
			edt_drop_off_departure.setText(editStudentBean.getDropOffDepartureTime());
		
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
	protected void onResume() 
	{
		Log.i("info", "onResume :"+PopUp.lat);
		Log.i("info", "onResume :"+PopUp.lon);
		Log.i("info", "onResume :"+PopUp.geofenceRadius);
		// Runs after onCreate and again on every return, e.g. from the geofence map. The
		// coordinates come from PopUp.lat and PopUp.lon here (getAddressFromInterface also sets
		// them), so studentDetailBean must already be set.
		studentDetailBean.setStudentLatitude(PopUp.lat);
		studentDetailBean.setStudentLongitude(PopUp.lon);
		super.onResume();
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		// The popup opens when the field gains focus, and also from onClick.
		if (hasFocus)
			addressPopUp();
	}
	
	/**
	 * Opens the address popup prefilled with the bean's current address. Its result comes back
	 * through getAddressFromInterface.
	 */
	private void addressPopUp()
	{
		try
		{
			ApplicationClass app = (ApplicationClass) getApplication();
			Map<String, Map<String, String>> addressMap = new HashMap<String, Map<String, String>>();
			Map<String, String> map=null;
			// The stored first address line decides prefill: with no first line the popup gets a
			// null map, not an empty one, even if other address fields are set.
			if (studentDetailBean.getStudentAddress1() != null)
			{
				map = new HashMap<String, String>();
				map.put("ADDRESS1", studentDetailBean.getStudentAddress1());
				map.put("ADDRESS2", studentDetailBean.getStudentAddress2());
				map.put("CITY", studentDetailBean.getStudentCity());
				map.put("ZIP_CODE", studentDetailBean.getStudentZipCode());
				map.put("COUNTRY_NAME", studentDetailBean.getStudentCountry());
				map.put("STATE_NAME", studentDetailBean.getStudentState());
				map.put("GEOFENCE_NAME", studentDetailBean.getStudentGeofenceName());
				addressMap.put("ADDRESS", map);
			}
			else
			{
				addressMap = null;
			}

			// The popup is tied to the address field's id and reports back to this activity
			// through CommonPopUpInterface.
			PopUp addressPopUp = new PopUp(R.id.edt_student_address, this, addressMap, 3);
			addressPopUp.showPopUp(app);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) 
	{
	   switch (v.getId()) 
	   {
	   case R.id.edt_student_address:
		   addressPopUp();
		   break;
	   case R.id.btn_previous:
		   // Previous behaves exactly like the system back action and saves nothing from this
		   // screen.
		   onBackPressed();
		   break;
	   case R.id.btn_update:
		  // Update path: checks the required fields under the content root. When validation fails,
		  // nothing is written.
		  boolean hasNoErrorUpd = ValidateFields.validateMandatoryFields(findViewById(android.R.id.content),true);
		  if (hasNoErrorUpd) 
		  {
			  // Id 0 is the '---Select---' row that both union queries put first, so any zero
			  // means a spinner still has no real choice.
			  if (spin_morning_dispatch.getSelectedItemId() != 0 && spin_eve_dispatch.getSelectedItemId()!= 0 && spin_morning_stop.getSelectedItemId()!= 0 && spin_eve_stop.getSelectedItemId()!= 0 )
			  {
				    if (spin_morning_dispatch.getSelectedItemId() == spin_eve_dispatch.getSelectedItemId())
				    {
				    	new CustomAlertDialog(this).showAlert("Alert!", "Morning and Evening Dispatches must be different", 0, R.drawable.ic_alert_red, "YES", "NO", null);
				    	// Leaves the switch, so neither table is updated while both dispatches are
				    	// the same.
				    	break;
				    }
				    // Spinner choices must be copied into the bean before the update methods
				    // compare it with editStudentBean.
				    setBeanValue();
					ApplicationClass applicationObj = (ApplicationClass) getApplication();
					// One timestamp is shared by both updates, so LAST_UPDATED_ON matches in the
					// two tables.
					long date_time_l = DateTimeConverterFunction.getDefaultSecond();
					
					// Each update opens and closes its own DataBaseHelper and may show its own
					// success toast, so a full change can show two toasts.
					updateInTblAddresses(applicationObj, String.valueOf(date_time_l));
					updateInTblStudentDispatch(applicationObj, String.valueOf(date_time_l));
			  }
			  else
			  {
				  AlertDialog alert = new AlertDialog.Builder(this).create();
				    alert.setTitle("Alert!!!");
				    alert.setMessage("Select Dispatch or Stop Field");
				    alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener()
					   		  {
							      public void onClick(DialogInterface dialog, int which) 
							      {
							    	  dialog.dismiss();
							      }
					   		  });

				    alert.show();
			  }
		  } 
		   break;
	   case R.id.btn_next:
		   // Backgrounds are reset first, so error highlights from an earlier failed attempt clear
		   // before this attempt is judged.
		   edt_student_address.setBackgroundResource(R.drawable.edittext_boundary);
		   spin_morning_dispatch.setBackgroundResource(R.drawable.edittext_boundary);
		   spin_eve_dispatch.setBackgroundResource(R.drawable.edittext_boundary);
		   spin_morning_stop.setBackgroundResource(R.drawable.edittext_boundary);
		   spin_eve_stop.setBackgroundResource(R.drawable.edittext_boundary);
		   boolean hasNoError = ValidateFields.validateMandatoryFields(findViewById(android.R.id.content),true);
		   
		  if (hasNoError) 
		  {
			  if (spin_morning_dispatch.getSelectedItemId() != 0 && spin_eve_dispatch.getSelectedItemId()!= 0 && spin_morning_stop.getSelectedItemId()!= 0 && spin_eve_stop.getSelectedItemId()!= 0 )
			  {
				  long mrng_dispatch_id = spin_morning_dispatch.getSelectedItemId();
				  long eve_dispatch_id = spin_eve_dispatch.getSelectedItemId();
				  // Dispatch ids are compared, not the displayed numbers. Example: choosing the
				  // same dispatch (id 7) on both sides marks both dispatch spinners and stays on
				  // this screen.
				  if(mrng_dispatch_id==eve_dispatch_id)
				  {
					  new CustomAlertDialog(this).showAlert("Alert!", "Morning and Evening Dispatches must be different", 0, R.drawable.ic_alert_red, "YES", "NO", null);
					  spin_morning_dispatch.setBackgroundResource(R.drawable.error_edt_txt_bg);
					  spin_eve_dispatch.setBackgroundResource(R.drawable.error_edt_txt_bg);
				  }
				  else
				  {
					  // The bean is filled before the next activity starts. In the new-student
					  // path it is the shared bean, so the next step can read it.
					  setBeanValue();
					  Intent nextIntent = new Intent(this,StudentContactInfoActivity.class);
					  startActivity(nextIntent);
				  }	
		     } 
			  else
			  {
				  // All four spinners are marked, even ones with a valid choice, because the check
				  // above does not say which one failed.
				  spin_morning_dispatch.setBackgroundResource(R.drawable.error_edt_txt_bg);
				  spin_eve_dispatch.setBackgroundResource(R.drawable.error_edt_txt_bg);
				  spin_morning_stop.setBackgroundResource(R.drawable.error_edt_txt_bg);
				  spin_eve_stop.setBackgroundResource(R.drawable.error_edt_txt_bg);
				  new CustomAlertDialog(this).showAlert("Alert!", "Select Dispatch or Stop Field.", 0, R.drawable.ic_alert_red, "YES", "", null);	
			  }
		  }
		   break;  
	  default:
  		break;
	   }
	}
	
	/** Doubles single quotes so a value can be placed inside a quoted SQL literal. */
	private static String escapeSql(String value)
	{
		// String.valueOf turns null into the text null rather than failing. Example: O'Brien
		// becomes O''Brien, which stays one literal inside the quotes.
		return String.valueOf(value).replace("'", "''");
	}
	
	/** Tells whether a stored value and a new value differ, ignoring letter case. */
	private static boolean differs(String storedValue, String newValue)
	{
		// Traced cases: null and null gives false; null and "A" gives true; "Main" and "MAIN"
		// gives false; "A" and null gives true, since equalsIgnoreCase(null) is false.
		return storedValue == null ? newValue != null : !storedValue.equalsIgnoreCase(newValue);
	}
	
	 /**************************************
     * update after fill the address view into sync db  
     *************************************/
	private void updateInTblAddresses(ApplicationClass applicationObj, String currentDateTime) 
	{
	    // Builds one UPDATE for the student's address row, with only the changed columns and the
	    // audit columns. It executes only when at least one address column changed.
	    DataBaseHelper db = new DataBaseHelper(StudentAdminInfoActivity.this);
	     
	    try 
	    {
	    	boolean isUpdatable=false;
	    	 try
	    	 {
	  	    	
	    		 // Each changed column adds "COL ='value'," and the final comma is removed before
	    		 // WHERE. Example: only the city changing to Shelbyville gives SET CITY
	    		 // ='Shelbyville',UPDATION_FLAG ='Y',UPDATED_BY= '…',LAST_UPDATED_ON= '…' WHERE ….
	    		 String sql = "UPDATE TBL_ADDRESSES SET "; 
	  	         // Only fields that differ go into the SET list. equalsIgnoreCase means a change
	  	         // in letter case alone is not written. A null value in editStudentBean counts as
	  	         // differing from any value that is not null.
	  	         if(differs(editStudentBean.getStudentAddress1(), studentDetailBean.getStudentAddress1()))
	  	         {
	  	        	sql += "ADDRESS1 ='" + escapeSql(studentDetailBean.getStudentAddress1()) + "'"+ ",";
	  	        	isUpdatable=true;
	  	         }
	  	         if(differs(editStudentBean.getStudentAddress2(), studentDetailBean.getStudentAddress2()))
	  	         {
	  	        	sql += "ADDRESS2 ='" + escapeSql(studentDetailBean.getStudentAddress2()) + "'"+ ",";
	  	        	isUpdatable=true;
	  	         }
	  	         if(differs(editStudentBean.getStudentCity(), studentDetailBean.getStudentCity()))
	  	         {
	  	        	sql += "CITY ='" + escapeSql(studentDetailBean.getStudentCity()) + "'"+ ",";
		  	    	isUpdatable=true;
	  	         }
	  	         if(differs(editStudentBean.getStudentStateId(), studentDetailBean.getStudentStateId()))
	  	         {
	  	        	sql += "STATE_ID ='" + escapeSql(studentDetailBean.getStudentStateId())+ "'"+ ",";
		  	    	isUpdatable=true;
	  	         }
	  	         if(differs(editStudentBean.getStudentCountryId(), studentDetailBean.getStudentCountryId()))
	  	         {
	  	        	sql += "COUNTRY_ID ='" + escapeSql(studentDetailBean.getStudentCountryId()) + "'"+ ",";
		  	    	isUpdatable=true;
	  	         }
	  	       if(differs(editStudentBean.getStudentZipCode(), studentDetailBean.getStudentZipCode()))
	  	       {
	  	    	    sql += "ZIP_CODE ='" + escapeSql(studentDetailBean.getStudentZipCode()) + "'"+ ",";
		  	        isUpdatable=true;
	  	       }
	  	       // Coordinates are compared with != and written without escaping. Any difference,
	  	       // including one from onResume copying PopUp.lat and PopUp.lon, adds the column.
	  	       if(editStudentBean.getStudentLatitude()!=studentDetailBean.getStudentLatitude())
	  	       {
	  	    	  sql += "LATITUDE ='" + studentDetailBean.getStudentLatitude() + "',";
		  	      isUpdatable=true;
	  	       }
	  	   if(editStudentBean.getStudentLongitude()!=studentDetailBean.getStudentLongitude())
	  	   {
	  		    sql += "LONGITUDE ='" + studentDetailBean.getStudentLongitude() + "',";
		  	    isUpdatable=true;
	  	   }
	  	      
	  	    // When nothing changed, no SQL runs, no toast shows, and the row's audit columns stay
	  	    // as they were.
	  	    if(isUpdatable)
	  	    {
	  	    	sql += "UPDATION_FLAG ='Y',";
		  	    // An empty user id is written when the preference is missing.
		  	    sql += "UPDATED_BY= '" + mPrefs.getStringValue("user_id", "") + "',";
		  	    sql += "LAST_UPDATED_ON= '" + currentDateTime + "',";
		  	    
		  	    if(sql.endsWith(","))
		  	    	sql = sql.substring(0, sql.length()-1);
		  	      
		  	    // Address rows are found by source type and the student's id, not by an address
		  	    // id.
		  	    sql += " WHERE SOURCE_CODE='STUDENT' AND SOURCE_ID ='" + editStudentBean.getStudentId() + "';";
		  	    
		  	    Log.i("info", "STUDENT COMPANY INFO ACTIVITY SQL " + sql);
	  	        // Closed here so the success toast follows a released helper. The finally block
	  	        // closes it again on every path, including after exceptions.
	  	        boolean result = db.execSQL(sql);
	  	        db.close();
	  	    
	  	        if (result) 
	  	        {
	  	           Toast.makeText(getApplicationContext(), "Successfully updated Student Personal Information", 
	  	        		   Toast.LENGTH_SHORT).show();
	  	        }
	  	     }
	  	   }
	    	catch (Exception e) 
	    	{
		        e.printStackTrace();
		    }
	  
	      } 
	      finally 
	      {
	            if (db != null)
	            	db.close();
	      }
	}
	
	 /**************************************
     * update after fill the dispatch view into sync db  
     *************************************/
	private void updateInTblStudentDispatch(ApplicationClass applicationObj, String currentDateTime) 
	{
	    // Writes the chosen dispatches and stops for the student. Unlike the address update, it
	    // always executes.
	    DataBaseHelper db = new DataBaseHelper(StudentAdminInfoActivity.this);
	     
	    try 
	    {
	  
	    	 try
	    	 {
	    		 String sql = "UPDATE TBL_STUDENT_DISPATCHES SET ";		    		
	  	         // Ids are compared with !=, so only changed dispatch and stop columns enter the
	  	         // SET list.
	  	         if(editStudentBean.getMorningDispatchId()!=studentDetailBean.getMorningDispatchId())
	  	         {
	  	        	sql += "PICK_UP_DISPATCH_ID ='" + studentDetailBean.getMorningDispatchId() + "'"+ ",";   	        	
	  	         }
	  	      if(editStudentBean.getEveningDispatchId()!=studentDetailBean.getEveningDispatchId())
	  	      {
	  	    	  sql += "DROP_OFF_DISPATCH_ID ='" + studentDetailBean.getEveningDispatchId() + "'"+ ",";   	        	
	  	      }
	      if(editStudentBean.getMorningStopId()!=studentDetailBean.getMorningStopId())
	      {
	    	  sql += "PICK_UP_DISPATCH_STOP_ID ='" + studentDetailBean.getMorningStopId() + "'"+ ",";   
	      }
	   if(editStudentBean.getEveningStopId()!=studentDetailBean.getEveningStopId())
	   {
		   sql += "DROP_OFF_DISPATCH_STOP_ID ='" + studentDetailBean.getEveningStopId() + "'"+ ",";   
	   }
	    	// The audit columns are appended unconditionally, so UPDATION_FLAG becomes Y and
	    	// LAST_UPDATED_ON moves even when no dispatch or stop changed.
	    	sql += "UPDATION_FLAG ='Y',";
		    sql += "UPDATED_BY= '" + mPrefs.getStringValue("user_id", "") + "',";
		    sql += "LAST_UPDATED_ON= '" + currentDateTime + "',";
		  	    
		  	    // This is always true here because the line before ends with a comma, so the last
		  	    // comma before WHERE is removed.
		  	    if(sql.endsWith(","))
		  	    	sql = sql.substring(0, sql.length()-1);
		  	      
		  	    // Keyed by STUDENT_ID alone, so every dispatch row of that student gets the same
		  	    // values.
		  	    sql += " WHERE STUDENT_ID ='" + editStudentBean.getStudentId() + "';";
		  	    
		  	    Log.i("info", "STUDENT COMPANY INFO ACTIVITY SQL " + sql);
	  	        boolean result = db.execSQL(sql);
	  	        db.close();
	  	    
	  	        if (result) 
	  	        {
	  	           Toast.makeText(getApplicationContext(), "Successfully updated Student Personal Information", 
	  	        		   Toast.LENGTH_SHORT).show();
	  	        }
	  	   }
	    	catch (Exception e) 
	    	{
		        e.printStackTrace();
		      }
	  
	      } 
	      finally 
	      {
	            if (db != null)
	            	db.close();
	      }
	}
	
	/**
	 * Copies spinner and time-field values into studentDetailBean. The selected Cursor's column 1
	 * is DISPATCH_NUMBER or ADDRESS_DETAIL, the second column of the union queries. If a step
	 * throws, setters already run keep their values and the rest are skipped.
	 */
	private void setBeanValue()
	{
		try 
		{
			// Records on the bean that this step has been filled.
			studentDetailBean.setFillAdmin(true);
			studentDetailBean.setMorningDispatchId(spin_morning_dispatch.getSelectedItemId());
			// A SimpleCursorAdapter spinner returns its Cursor positioned on the selected row, so
			// column reads give that row's values.
			Cursor mrng_dispatch_cursor = (Cursor) spin_morning_dispatch.getSelectedItem();
			studentDetailBean.setMorningDispatchNumber(mrng_dispatch_cursor.getString(1).trim());
			studentDetailBean.setMorningStopId(spin_morning_stop.getSelectedItemId());
			Cursor stud_morning_stop_cursor =(Cursor) spin_morning_stop.getSelectedItem();
			studentDetailBean.setMorningStopAddress(stud_morning_stop_cursor.getString(1).trim());
			studentDetailBean.setPickUpArrivalTime(edt_pick_up_arrival.getText().toString());
			studentDetailBean.setPickUpDepartureTime(edt_pick_up_departure.getText().toString());
			studentDetailBean.setEveningDispatchId(spin_eve_dispatch.getSelectedItemId());
			Cursor stud_dispatch_cursor = (Cursor) spin_eve_dispatch.getSelectedItem();
			studentDetailBean.setEveningDispatchNumber(stud_dispatch_cursor.getString(1).trim());
			studentDetailBean.setEveningStopId(spin_eve_stop.getSelectedItemId());
			Cursor stud_eve_stop_cursor =(Cursor) spin_eve_stop.getSelectedItem();
			studentDetailBean.setEveningStopAddress(stud_eve_stop_cursor.getString(1).trim());
			studentDetailBean.setDropOffArrivalTime(edt_drop_off_arrival.getText().toString());
			studentDetailBean.setDropOffDepartureTime(edt_drop_off_departure.getText().toString());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	 /************************************
     * fill dispatch numbers in the dispatch spinners
     ***********************************/
    private void fillDispatchNumber(ApplicationClass applicationObj) 
    {
       //create db manager object
        DataBaseHelper dbManager = new DataBaseHelper(StudentAdminInfoActivity.this);
        
       try 
       {
         // The DISPATCH_NUMBER column is bound to the text view of each spinner row.
         String[] from = new String[] { "DISPATCH_NUMBER" };
         int[] to = new int[] { android.R.id.text1 };
         
         // A fixed row with _id 0 comes first, so position 0 is always the placeholder. Only
         // active daily dispatches of the company in preferences follow. The company id is added
         // without quotes.
         String sql = "SELECT 0 as _id, '---Select---' as DISPATCH_NUMBER UNION ALL SELECT DISPATCH_ID " +
         "AS _id, DISPATCH_NUMBER FROM VW_DISPATCH_CARD WHERE COMPANY_ID =" + mPrefs.getStringValue("company_id", "") 
         + " AND DAILY_BASIS = 'YES' AND STATUS = 'A'";
      
         Log.i("info", "sql at Dispatch number list " + sql);
         Cursor dispatchNoCursor = dbManager.getCursor(sql); 
         SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(StudentAdminInfoActivity.this,
                 android.R.layout.simple_spinner_dropdown_item, dispatchNoCursor, 
                 from, to, 1);
        
         // Both dispatch spinners share one adapter and cursor, so their lists always match.
         spin_morning_dispatch.setAdapter(mAdapter);
         spin_eve_dispatch.setAdapter(mAdapter);
        
         spin_morning_dispatch.setOnItemSelectedListener(this);
         spin_eve_dispatch.setOnItemSelectedListener(this);
        
        // In edit mode the stored dispatch numbers are matched against the list by position. A
        // number with no match leaves position 0, the placeholder.
        if(editStudentBean!=null)
        {
        	String pickUpDispatchNo=editStudentBean.getMorningDispatchNumber();
        	String dropOffDispatchNo=editStudentBean.getEveningDispatchNumber();
        	Log.i("info", " drop off dispatch no :"+dropOffDispatchNo);
        	int pickUpSelPos=0;
        	// A null stored number throws here; the catch below prints it and skips the rest of
        	// the preselection.
        	if(!pickUpDispatchNo.equalsIgnoreCase(""))
        	{
				// The row whose trimmed text equals the stored number is chosen. The empty check
				// skips the search when no number is stored.
				for(int i=0;i<mAdapter.getCount();i++)
					{
						// The search moves the adapter's own cursor; setSelection positions by
						// index, so the cursor's final position does not matter.
						dispatchNoCursor.moveToPosition(i);
						String temp=dispatchNoCursor.getString(dispatchNoCursor.getColumnIndex("DISPATCH_NUMBER"));
						if(temp.trim().equals(pickUpDispatchNo.trim()))
						{
							pickUpSelPos=i;
							Log.i("info", "pickUpSelPos :"+pickUpSelPos);
							break;
						}
					}
				// The stop list is loaded from the stored dispatch id before the selection is set.
				// Once the selection is applied, onItemSelected calls fillDispatchStop again with
				// the chosen row's id.
				fillDispatchStop(editStudentBean.getMorningDispatchId(), 1);
				Log.i("info", " edit true");
				spin_morning_dispatch.setSelection(pickUpSelPos);
        	}
        	
        	int dropUpSelPos=0;
        	if(!dropOffDispatchNo.equalsIgnoreCase(""))
        	{
				for(int i=0;i<mAdapter.getCount();i++)
					{
						dispatchNoCursor.moveToPosition(i);
						String temp=dispatchNoCursor.getString(dispatchNoCursor.getColumnIndex("DISPATCH_NUMBER"));
						if(temp.trim().equals(dropOffDispatchNo.trim()))
						{
							dropUpSelPos=i;
							Log.i("info", "dropUpSelPos :"+dropUpSelPos);
							break;
						}
					}
				// Same sequence for the evening side: load the stored dispatch's stops, then
				// select the stored dispatch.
				fillDispatchStop(editStudentBean.getEveningDispatchId(), 2);
				Log.i("info", " edit true");
				spin_eve_dispatch.setSelection(dropUpSelPos);
        	}
        }
       } 
       catch (Exception e) 
      {
         e.printStackTrace();
      } 
     finally 
     {
         if (dbManager != null)
             dbManager.close();
     }
     
 }
    
    /**
     * Loads the active stops of one dispatch into the morning spinner (request 1) or the evening
     * spinner (request 2). Any other request value builds the adapter but attaches it to neither
     * spinner.
     */
    private void fillDispatchStop(long dispatchId, int request) 
    {
        //create db manager object
         DataBaseHelper dbManager = new DataBaseHelper(StudentAdminInfoActivity.this);
         
        try 
        {
          String[] from = new String[] { "ADDRESS_DETAIL" };
          int[] to = new int[] { android.R.id.text1 };
         
          // Like the dispatch list, a placeholder row with _id 0 comes first, so position 0 means
          // no stop is chosen.
          String sql = "SELECT 0 as _id, '---Select---' as ADDRESS_DETAIL " +
          "UNION ALL SELECT DISPATCH_STOP_ID as _id, ADDRESS_DETAIL FROM VW_DISPATCH_STOPS " +
          "WHERE STATUS = 'A' AND DISPATCH_ID=" +dispatchId;
          
          Cursor dispatchStopCursor = dbManager.getCursor(sql);
          SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(StudentAdminInfoActivity.this,
                   android.R.layout.simple_spinner_dropdown_item, dispatchStopCursor, 
                   from, to, 1);
         
          if(request == 1)
          {
        	  // The new adapter is attached before the old one gives up its cursor, so the spinner
        	  // never shows a cursor that has been let go. CursorAdapter.changeCursor(null) closes
        	  // the old cursor.
        	  SimpleCursorAdapter oldAdapter = (SimpleCursorAdapter) spin_morning_stop.getAdapter();
        	  spin_morning_stop.setAdapter(mAdapter);
        	  if (oldAdapter != null) oldAdapter.changeCursor(null);
              spin_morning_stop.setOnItemSelectedListener(this);
          }
          else if(request == 2)
          {
        	  SimpleCursorAdapter oldAdapter = (SimpleCursorAdapter) spin_eve_stop.getAdapter();
        	  spin_eve_stop.setAdapter(mAdapter);
        	  if (oldAdapter != null) oldAdapter.changeCursor(null);
              spin_eve_stop.setOnItemSelectedListener(this);
          }
         
         // In edit mode every reload tries to reselect the stored stop. After the user picks
         // another dispatch, the stored address is selected if that dispatch has it; otherwise
         // position 0 is selected.
         if(editStudentBean!=null)
         {
        	 Log.i("info", "fillDispatchStop edit true");
         
        	 // Concatenating with an empty string turns a null address into the text null. That is
        	 // not empty, so the search runs and finds no match.
        	 String pickUpStopAdd=""+editStudentBean.getMorningStopAddress();
         	 String dropOffStopAdd=""+editStudentBean.getEveningStopAddress();
         	if(request == 1 && !pickUpStopAdd.equalsIgnoreCase(""))
         	{
         		int pickUpSelPos=0;
 				for(int i=0;i<mAdapter.getCount();i++)
 					{
 					dispatchStopCursor.moveToPosition(i);
						String temp=dispatchStopCursor.getString(dispatchStopCursor.getColumnIndex("ADDRESS_DETAIL"));
						Log.i("info", " temp stop address :"+temp);
						Log.i("info", " pick up stop address :"+pickUpStopAdd);
						if(temp.trim().equals(pickUpStopAdd.trim()))
 						{
							pickUpSelPos=i;
							Log.i("info", " temp stop address pickUpSelPos:"+pickUpSelPos);
 							break;
 						}
 					}
 				// Changing the selection fires onItemSelected for the stop spinner, which fills
 				// the time fields through fillArrivalTime.
 				spin_morning_stop.setSelection(pickUpSelPos);
         	}
         	
         	if(request == 2 && !dropOffStopAdd.equalsIgnoreCase(""))
         	{
         		int dropUpSelPos=0;
				for(int i=0;i<mAdapter.getCount();i++)
					{
						dispatchStopCursor.moveToPosition(i);
						String temp=dispatchStopCursor.getString(dispatchStopCursor.getColumnIndex("ADDRESS_DETAIL"));
						Log.i("info", " temp stop address :"+temp);
						Log.i("info", " drop off stop address :"+dropOffStopAdd);
						if(temp.trim().equals(dropOffStopAdd.trim()))
						{
							dropUpSelPos=i;
							Log.i("info", " temp stop address dropUpSelPos:"+dropUpSelPos);
							break;
						}
					}
				spin_eve_stop.setSelection(dropUpSelPos);
         	}
         }
        } 
        catch (Exception e) 
       {
          e.printStackTrace();
       } 
      finally 
      {
          if (dbManager != null)
              dbManager.close();
      }
      
  }
    
    /**
     * Reads one stop's start and end times and shows them in the pick-up fields (request 1) or
     * drop-off fields (request 2). When no row matches, the fields keep their old text.
     */
    private void  fillArrivalTime(long dispatchStopId, int request)
    {
	    DataBaseHelper dbManager = new DataBaseHelper(StudentAdminInfoActivity.this);
	    Cursor dispatchStopCursor = null;
	    try 
	    {
	    	
	    	String sql = "SELECT STOP_START_TIME, STOP_END_TIME FROM VW_DISPATCH_STOPS WHERE DISPATCH_STOP_ID = " + dispatchStopId;
	         
	    	Log.i("info", "fillArrivalTime sql " + sql);
	        dispatchStopCursor = dbManager.getCursor(sql);
	    	
	    	if (dispatchStopCursor.moveToFirst())
	    	{
	    		if(request == 1 )
	    		{
	    			// The stored time is parsed as a long and formatted. substring(11) keeps
	    			// everything from index 11 on, so a formatted string shorter than 11
	    			// characters or a non-numeric value throws, is printed, and leaves the
	    			// remaining fields unchanged.
	    			String dateTime = new CommonFunction(StudentAdminInfoActivity.this).getFormattedDateTime(Long.parseLong(dispatchStopCursor.getString
	    						(dispatchStopCursor.getColumnIndex("STOP_START_TIME"))));		
	    			edt_pick_up_arrival.setText(dateTime.substring(11));
	    			dateTime = new CommonFunction(StudentAdminInfoActivity.this).getFormattedDateTime(Long.parseLong(dispatchStopCursor.getString
    						(dispatchStopCursor.getColumnIndex("STOP_END_TIME"))));		
	    			edt_pick_up_departure.setText(dateTime.substring(11));
	    		}
	    		else if(request == 2)
	    		{
	    			String dateTime = new CommonFunction(StudentAdminInfoActivity.this).getFormattedDateTime(Long.parseLong(dispatchStopCursor.getString
	    						(dispatchStopCursor.getColumnIndex("STOP_START_TIME"))));		
	    			edt_drop_off_arrival.setText(dateTime.substring(11));
	    			dateTime = new CommonFunction(StudentAdminInfoActivity.this).getFormattedDateTime(Long.parseLong(dispatchStopCursor.getString
    						(dispatchStopCursor.getColumnIndex("STOP_END_TIME"))));		
	    			edt_drop_off_departure.setText(dateTime.substring(11));
	    		}
	    	}
	    }  
	    catch (Exception e) 
	    {
	      e.printStackTrace();
	    } 
	    finally 
	    {
	        // The cursor and helper are closed here because this cursor belongs to no adapter.
	        if (dispatchStopCursor != null)
	            dispatchStopCursor.close();
	        if (dbManager != null)
	            dbManager.close();
	    }
    }
    @Override
	public void onBackPressed() 
	{
	    super.onBackPressed();
	}

	/**
	 * Required by CommonPopUpInterface. This screen opens only the address popup, so password
	 * results are ignored.
	 */
	@Override
	public void getPasswordFromInterface(int view_id, String password) 
	{
		
	}

	/**
	 * Required by CommonPopUpInterface. Name results are ignored here.
	 */
	@Override
	public void getNameFromInterface(int view_id, String firstName, String middleName, String lastName, String profileTypeName) 
	{
		
	}

	/**
	 * Callback from the address popup: copies every part of the chosen address into
	 * studentDetailBean. onResume later overwrites the latitude and longitude with PopUp.lat and
	 * PopUp.lon.
	 */
	@Override
	public void getAddressFromInterface(int view_id, String address1, String address2, String state_id,
			String country_id,String state, String country, String city, String zipCode, 
			String fullAddress, double latitude, double longitude, String geofenceName)
	{
		try
		{
			 edt_student_address.setText(fullAddress);
			 studentDetailBean.setStudentAddress1(address1);
			 studentDetailBean.setStudentAddress2(address2);
			 studentDetailBean.setStudentStateId(state_id);
			 studentDetailBean.setStudentState(state);
			 studentDetailBean.setStudentCountryId(country_id);
			 studentDetailBean.setStudentCountry(country);
			 studentDetailBean.setStudentCity(city);
			 studentDetailBean.setStudentZipCode(zipCode);
			 studentDetailBean.setStudentGeofenceName(geofenceName);
			 studentDetailBean.setStudentLatitude(latitude);
			 studentDetailBean.setStudentLongitude(longitude);
			 // The full address is read back from the field after setText and stored trimmed, so
			 // the bean matches what is shown.
			 studentDetailBean.setFullAddress(edt_student_address.getText().toString().trim());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reacts to every spinner this activity listens to, including selections made in code with
	 * setSelection. A dispatch choice reloads its side's stops, and a stop choice fills its side's
	 * times.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) 
	{
		switch (parent.getId()) 
		{
		case R.id.spin_morning_dispatch:
			Log.i("info", "spin  morning dispatch selected ");
			// Both checks skip the placeholder: the selected id and column 0, the _id of the union
			// query. Picking ---Select--- therefore leaves the current stop list and times as they
			// are.
			if(parent.getSelectedItemId()!=0)
			{
				long dispatchId = ((Cursor) parent.getItemAtPosition(position)).getLong(0);
				Log.i("info", "mrng dispatch id :"+dispatchId);
				if(dispatchId!=0)
				{
					fillDispatchStop(dispatchId, 1);
					Log.i("info", " normal false");
				}
			}
			break;
		// A stop selected on the morning side fills the pick-up arrival and departure fields.
		case R.id.spin_morning_stop:
			if(parent.getSelectedItemId()!=0)
			{
				long dispatchStopId = ((Cursor) parent.getItemAtPosition(position)).getLong(0);
				
				if(dispatchStopId!=0)
				{
					Log.i("info", "morning stop id :"+dispatchStopId);
					fillArrivalTime(dispatchStopId, 1);
				}
			}
			break;
		case R.id.spin_eve_dispatch:
			if(parent.getSelectedItemId()!=0)
			{
				long dispatchId = ((Cursor) parent.getItemAtPosition(position)).getLong(0);
				Log.i("info", "eve dispatch id :"+dispatchId);
				if(dispatchId!=0)
				{
					fillDispatchStop(dispatchId, 2);
					Log.i("info", " normal false");
				}
				}
			break;
		// A stop selected on the evening side fills the drop-off arrival and departure fields.
		case R.id.spin_eve_stop:
			if(parent.getSelectedItemId()!=0)
			{
				long dispatchStopId = ((Cursor) parent.getItemAtPosition(position)).getLong(0);
				
				if(dispatchStopId!=0)
				{
					Log.i("info", "eve stop id :"+dispatchStopId);
					fillArrivalTime(dispatchStopId, 2);
				}
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) 
	{
		
	}
}
