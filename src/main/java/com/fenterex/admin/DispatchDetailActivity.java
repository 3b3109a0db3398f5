/*
 * Shows one dispatch record passed in the launching intent and, when the intent's isEditing extra
 * is true, lets the user change it and save the changes to TBL_DISPATCHES. onCreate fills the text
 * fields and radio groups from the bean first. It then loads the address, driver and vehicle
 * spinners from the local database and selects the rows whose ids match the bean. Last, it either
 * disables every input or attaches click and focus listeners. Date-time fields open a picker whose
 * result comes back through getDateAndTime, and the submit button runs updateValues, which writes
 * only the differing columns plus who updated the row and when.
 */
package com.fenterex.admin;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.beans.DispatchBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CustomAlertDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.picker.CustomDataTimePicker;
import com.fenterex.picker.CustomDateTimepickerInterface;
import com.fenterex.popup.CommonPopUpInterface;
import com.fenterex.popup.PopUp;
import com.fenterex.preferences.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Serves as its own listener for focus, clicks, picker results and pop-up results, so every
 * callback dispatches on the id of the view that raised it.
 */
public class DispatchDetailActivity extends Activity implements View.OnFocusChangeListener , CustomDateTimepickerInterface, CommonPopUpInterface,View.OnClickListener{

	private ClearableEditText edt_dispatch_start_time,edt_dispatch_end_time;
	private ClearableEditText edt_dispatch_pick_up,edt_dispatch_drop_off;
	private Spinner spin_dispatch_pick_up_place,spin_dispatch_pick_off_place;
	private Spinner spin_first_driver,spin_second_driver,spin_third_driver,spin_vehicle_number;
	private ApplicationClass applicationObj;
	private AppPreferences mPrefs;
	private boolean isEditing;
	/**
	 * Holds the record as received. After showDispatchDetails it also holds the display-formatted
	 * times, which updateValues compares against the field text.
	 */
	private DispatchBean dispatchBean;
	/**
	 * Points to the same object as dispatchBean, so each setter called on it during updateValues
	 * also changes dispatchBean. Comparisons stay correct because each field is compared before
	 * its own setter runs.
	 */
	private DispatchBean tempDispatchBean;
	
	Spinner spin_second_driver_test;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dispatch_registration_layout);
		
		mPrefs = AppPreferences.getAppPreferences(this);
		applicationObj=(ApplicationClass)getApplication();
		// A missing extra reads as false, so the screen is read-only unless the caller asks for
		// editing.
		isEditing=getIntent().getBooleanExtra("isEditing", false);
		dispatchBean=(DispatchBean)getIntent().getSerializableExtra("dispatchBean");
		tempDispatchBean=dispatchBean;
		edt_dispatch_start_time=(ClearableEditText) findViewById(R.id.edt_dispatch_start_time);
		edt_dispatch_end_time=(ClearableEditText) findViewById(R.id.edt_dispatch_end_time);
		edt_dispatch_pick_up=(ClearableEditText)findViewById(R.id.edt_dispatch_pick_up);
		edt_dispatch_drop_off=(ClearableEditText)findViewById(R.id.edt_dispatch_drop_off);
		 spin_dispatch_pick_up_place=(Spinner) findViewById(R.id.spin_dispatch_pick_up_place);
		 spin_dispatch_pick_off_place=(Spinner) findViewById(R.id.spin_dispatch_pick_off_place);
		 spin_first_driver=(Spinner) findViewById(R.id.spin_first_driver);
		 spin_second_driver=(Spinner) findViewById(R.id.spin_second_driver);
		 spin_third_driver=(Spinner) findViewById(R.id.spin_third_driver);
		 spin_vehicle_number=(Spinner) findViewById(R.id.spin_vehicle_number);
		 Button btn_dispatch_registration_submit=(Button)findViewById(R.id.btn_dispatch_registration_submit);
		 
		 String currency=applicationObj.getCostCurrency();
		 TextView txt_cost=(TextView)findViewById(R.id.txt_dispatch_cost);
		 // The label shows the application's cost currency in brackets after the field name.
		 txt_cost.setText("Dispatch Cost*("+currency+")");
		 
		 // showDispatchDetails must run first. It rewrites the bean's four time values into
		 // display form, and the spinner fillers only read ids from the bean.
		 showDispatchDetails();
		 fillAddress();
		 fillDriver();
		 fillVehicleNumber();
		// In read-only mode every input is disabled and the submit button is hidden. The listeners
		// that showDispatchDetails attached stay in place but cannot fire on disabled views.
		if(!isEditing){
		ClearableEditText edt_customer_name=(ClearableEditText)findViewById(R.id.edt_customer_name);
		ClearableEditText edt_dispatch_no=(ClearableEditText)findViewById(R.id.edt_dispatch_no);
		ClearableEditText edt_dispatch_name=(ClearableEditText)findViewById(R.id.edt_dispatch_name);
		ClearableEditText edt_dispatch_description=(ClearableEditText)findViewById(R.id.edt_dispatch_description);
		ClearableEditText edt_dispatch_cost=(ClearableEditText)findViewById(R.id.edt_dispatch_cost);
		ClearableEditText edt_dispatch_job_no=(ClearableEditText)findViewById(R.id.edt_dispatch_job_no);
		
		RadioButton radio_active=(RadioButton)findViewById(R.id.radio_active);
		RadioButton radio_inactive=(RadioButton)findViewById(R.id.radio_inactive);
		RadioButton radio_yes=(RadioButton)findViewById(R.id.radio_yes);
		RadioButton radio_no=(RadioButton)findViewById(R.id.radio_no);
		Button btn_add_pick_up_address=(Button)findViewById(R.id.btn_add_pick_up_address);
		Button btn_add_pick_off_address=(Button)findViewById(R.id.btn_add_pick_off_address);

		edt_customer_name.setEnabled(false);
		edt_dispatch_no.setEnabled(false);
		edt_dispatch_name.setEnabled(false);
		edt_dispatch_description.setEnabled(false);
		edt_dispatch_start_time.setEnabled(false);
		edt_dispatch_end_time.setEnabled(false);
		edt_dispatch_pick_up.setEnabled(false);
		edt_dispatch_drop_off.setEnabled(false);
		spin_dispatch_pick_up_place.setEnabled(false);
		spin_dispatch_pick_off_place.setEnabled(false);
		spin_first_driver.setEnabled(false);
		spin_second_driver.setEnabled(false);
		spin_third_driver.setEnabled(false);
		spin_vehicle_number.setEnabled(false);
		edt_dispatch_cost.setEnabled(false);
		edt_dispatch_job_no.setEnabled(false);
		radio_active.setEnabled(false);
		radio_inactive.setEnabled(false);
		radio_yes.setEnabled(false);
		radio_no.setEnabled(false);
		btn_add_pick_up_address.setEnabled(false);
		btn_add_pick_off_address.setEnabled(false);
		btn_dispatch_registration_submit.setVisibility(View.GONE);
		btn_dispatch_registration_submit.setEnabled(false);
		}
		else{
			// Both click and focus open the picker. Focus handles the tap that moves focus into
			// the field, and click handles later taps while the field keeps focus.
			edt_dispatch_start_time.setOnClickListener(this);
			edt_dispatch_end_time.setOnClickListener(this);
			edt_dispatch_pick_up.setOnClickListener(this);
			edt_dispatch_drop_off.setOnClickListener(this);
			
			edt_dispatch_start_time.setOnFocusChangeListener(this);
			edt_dispatch_end_time.setOnFocusChangeListener(this);
			edt_dispatch_pick_up.setOnFocusChangeListener(this);
			edt_dispatch_drop_off.setOnFocusChangeListener(this);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration pNewConfig)
	{
		super.onConfigurationChanged(pNewConfig);
	}
	
	/**
	 * Fills the vehicle spinner from TBL_VEHICLES for the stored company and selects the row whose
	 * _id equals the bean's vehicle id.
	 */
	private void fillVehicleNumber() 
	{
		// the cursor stays open because the spinner adapter reads from it
		Cursor vehNoCursor = null;
		DataBaseHelper dbHelper = null;
		try
		{
			Log.i("info", "In vehicle filling");
			// A placeholder row with _id 0 is joined to the vehicle rows. A selected id of 0
			// therefore means no vehicle was picked.
			String sqlDsVehNo = "SELECT  0 AS _id,'-- Select Vehicle --' AS VEHICLE_NUMBER UNION ALL SELECT VEHICLE_ID as _id,VEHICLE_NUMBER  FROM TBL_VEHICLES WHERE COMPANY_ID="+mPrefs.getStringValue("company_id", "");
			dbHelper = new DataBaseHelper(this);
			vehNoCursor = dbHelper.getCursor(sqlDsVehNo);
			String[] from1 = {"VEHICLE_NUMBER"};
			int[] to1={android.R.id.text1};
			SimpleCursorAdapter mAdapter1 = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item,vehNoCursor, from1, to1,SimpleCursorAdapter.FLAG_AUTO_REQUERY); 
			spin_vehicle_number.setAdapter(mAdapter1);
			// An id that is not a number throws here. The exception is logged, and the spinner
			// keeps its adapter with its first row shown.
			long vehicle_number_dispatch_bean=Long.valueOf(dispatchBean.getVehicleNoId().trim());
			Log.i("info", "vehicle number dispatch bean :" + vehicle_number_dispatch_bean);
			// The loop counts cursor rows in the same order the adapter shows them, so the count
			// at a match is the spinner position. With no match, no selection is made and the
			// spinner stays on its first row.
			vehNoCursor.moveToFirst();
			int vehicleNumberPos = 0;
			do 
			{
				String id=vehNoCursor.getString(1);
				Log.i("info", "id is :: "+id);
				if(vehNoCursor.getLong(vehNoCursor.getColumnIndex("_id"))==vehicle_number_dispatch_bean)
				{
					Log.i("info", "vehicleNumberPos "+vehicleNumberPos);
					spin_vehicle_number.setSelection(vehicleNumberPos);
					break;
				}
				vehicleNumberPos++;   
			}while (vehNoCursor.moveToNext()); 
			dbHelper.close();
		}
		catch(Exception e)
		{
			Log.i("info", "Exception at fillVehicleNumber "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if(dbHelper!=null)
			dbHelper.close();
		}	
	}

	/**
	 * Loads the active non-admin users of the company into one cursor. That cursor is shared by
	 * all three driver spinners, and each spinner is then positioned on the bean's matching driver
	 * id.
	 */
	private void fillDriver() 
	{
		// the cursor stays open because the spinner adapter reads from it
		Cursor driverCursor=null;
		DataBaseHelper dbHelper=null;
		try
		{
			String [] from = {"DRIVER_NAME"};
			int[] to={android.R.id.text1};
			// Each name is first, middle and last joined by single spaces with missing parts as
			// empty text. A user with no middle name therefore gets two spaces between first and
			// last name, and updateValues compares names in this form.
			String sqlDsDriver = "SELECT  0 AS _id,'-- Select Driver --' AS DRIVER_NAME UNION ALL SELECT USER_ID as _id,IFNULL(USER_FIRST_NAME,'')||' '|| IFNULL(USER_MIDDLE_NAME,'')|| ' ' ||IFNULL(USER_LAST_NAME ,'') AS DRIVER_NAME from  VW_USER WHERE TYPE_CODE !='ADMIN' AND COMPANY_ID="+mPrefs.getStringValue("company_id", "")+" AND STATUS ='A'";
			
			dbHelper=new DataBaseHelper(this);
			driverCursor = dbHelper.getCursor(sqlDsDriver);
			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item,driverCursor, from, to,SimpleCursorAdapter.FLAG_AUTO_REQUERY); 
			spin_first_driver.setAdapter(mAdapter);
			spin_second_driver.setAdapter(mAdapter);
			spin_third_driver.setAdapter(mAdapter);
			
			
			// The first driver id is parsed without an empty check, so an empty id throws. The
			// exception skips the second and third selections too.
			long first_driver_dispatch_bean=Long.valueOf(dispatchBean.getFirstDriverId());
			driverCursor.moveToFirst();
			int firstDriverPos = 0;
			do {
			    	String id=driverCursor.getString(1);
			    	Log.i("info", "id is :: "+id);
			    	if(driverCursor.getLong(driverCursor.getColumnIndex("_id"))==first_driver_dispatch_bean)
			    	{
			    		spin_first_driver.setSelection(firstDriverPos);
			    		break;
			    	}
			    	 
			    	firstDriverPos++;   
			    }while (driverCursor.moveToNext()); 
			
			// An empty second driver id becomes "0" and so selects the placeholder row. The third
			// driver id below is handled the same way.
			long second_driver_dispatch_bean=Long.valueOf((dispatchBean.getSecondDriverId().equalsIgnoreCase("")) ? "0":dispatchBean.getSecondDriverId());
			int secondDriverPos = 0;
			driverCursor.moveToFirst();
			do {
		    	String id=driverCursor.getString(1);
		    	Log.i("info", "id is :: "+id);
		    	if(driverCursor.getLong(driverCursor.getColumnIndex("_id"))==second_driver_dispatch_bean)
		    	{
		    		spin_second_driver.setSelection(secondDriverPos);
		    		break;
		    	}
			    	 
			    	secondDriverPos++;   
			    }while (driverCursor.moveToNext());
			
			long third_driver_dispatch_bean=Long.valueOf((dispatchBean.getThirdDriverId().equalsIgnoreCase("")) ? "0":dispatchBean.getThirdDriverId());
			driverCursor.moveToFirst();
			int thirdDriverPos = 0;
			do {
			    	String id=driverCursor.getString(1);
			    	Log.i("info", "id is :: "+id);
			    	if(driverCursor.getLong(driverCursor.getColumnIndex("_id"))==third_driver_dispatch_bean)
			    	{
			    		spin_third_driver.setSelection(thirdDriverPos);
			    		break;
			    	}
			    	 
			    	thirdDriverPos++;   
			    }while (driverCursor.moveToNext());
			dbHelper.close();
		}
		catch(Exception e)
		{
			Log.i("info", "Exception at fillVehicleNumber "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if(dbHelper!=null)
			dbHelper.close();
		}	
	
		
	}

	/**
	 * Writes the bean's text values and radio states into the form. It also moves the stored start
	 * and pick-up times onto the date passed in the intent, keeping the original start-to-end and
	 * pick-up-to-drop-off lengths.
	 */
	private void showDispatchDetails() 
	{
		Cursor cursor=null;
		DataBaseHelper dbHelper=null;
		try
		{
			ClearableEditText edt_customer_name=(ClearableEditText)findViewById(R.id.edt_customer_name);
			ClearableEditText edt_dispatch_no=(ClearableEditText)findViewById(R.id.edt_dispatch_no);
			ClearableEditText edt_dispatch_name=(ClearableEditText)findViewById(R.id.edt_dispatch_name);
			ClearableEditText edt_dispatch_description=(ClearableEditText)findViewById(R.id.edt_dispatch_description);
			ClearableEditText edt_dispatch_cost=(ClearableEditText)findViewById(R.id.edt_dispatch_cost);
			ClearableEditText edt_dispatch_job_no=(ClearableEditText)findViewById(R.id.edt_dispatch_job_no);
			RadioGroup radio_grp_status=(RadioGroup)findViewById(R.id.radio_status);
			RadioGroup radio_grp_daily_basis=(RadioGroup)findViewById(R.id.radio_daily_basis);
			Button btn_add_pick_up_address=(Button)findViewById(R.id.btn_add_pick_up_address);
			Button btn_add_pick_off_address=(Button)findViewById(R.id.btn_add_pick_off_address);
			Button btn_dispatch_registration_submit=(Button)findViewById(R.id.btn_dispatch_registration_submit);

			edt_customer_name.setText(dispatchBean.getCustomerName());
			edt_dispatch_no.setText(dispatchBean.getDispatchNo());
			edt_dispatch_name.setText(dispatchBean.getDispatchName());
			edt_dispatch_description.setText(dispatchBean.getDescription());
			edt_dispatch_cost.setText(dispatchBean.getDispatchCost());
			edt_dispatch_job_no.setText(dispatchBean.getJobPoNo());

			String startTime=dispatchBean.getStartTime();
			String endTime=dispatchBean.getEndTime();
			String pickUpTime=dispatchBean.getPickUpDate();
			String dropOffTime=dispatchBean.getDropOffDate();

			// The lengths are taken in epoch seconds from the stored values. If either pair fails
			// to parse, its length stays 0, so the end time equals the start time.
			long diff = 0,pickDiff=0;
			try 
			{
				diff = Long.parseLong(endTime) - Long.parseLong(startTime);
				pickDiff=Long.parseLong(dropOffTime) - Long.parseLong(pickUpTime);
			} 
			catch (Exception e1) 
			{
				e1.printStackTrace();
			}

			dbHelper=new DataBaseHelper(this);
			// A missing date extra reaches the query as the text "null" through String.valueOf.
			String date = getIntent().getStringExtra("date");
			Log.i("info", "date at Dispatch Detail activity " +date);
			try
			{
				// move the stored times onto the given date, keeping the durations
				String quotedDate=sqlQuote(String.valueOf(date));
				// Worked case: a start stored as epoch seconds that is 09:30 local time, with date
				// D, yields "D 09:30". The pick-up time is built the same way from its own stored
				// value.
				String selectSql="select ('"+quotedDate+"'||' '||strftime('%H:%M','"+sqlQuote(String.valueOf(startTime))+"','unixepoch','localtime')) as DISPATCH_START_TIME,('"+quotedDate+"'||' '||strftime('%H:%M','"+sqlQuote(String.valueOf(pickUpTime))+"','unixepoch','localtime')) as PICK_UP_TIME";
				Log.i("info", "SQL:: "+selectSql);
				cursor=dbHelper.getCursor(selectSql);
				if(cursor.moveToFirst())
				{
					Log.i("info", "Cursor have value when dsily basis is yes");
					startTime=cursor.getString(cursor.getColumnIndex("DISPATCH_START_TIME"));
					pickUpTime=cursor.getString(cursor.getColumnIndex("PICK_UP_TIME"));
				}
				// The pattern is the stored date format plus " HH:mm", matching the text the query
				// built. If parsing fails, the catch leaves all four times as the raw stored
				// values.
				String dateFormat=mPrefs.getStringValue("date_format", "");
				SimpleDateFormat sdfDate = new SimpleDateFormat(dateFormat+" HH:mm");

				long startDateSeconds=DateTimeConverterFunction.getSecondFromDate(sdfDate.parse(startTime));
				// Example: stored start 1000 and end 4600 give a length of 3600. The end then
				// becomes one hour after the moved start, whatever the new date is.
				long endDateSeconds=startDateSeconds+diff;
				long pickupDateSeconds=DateTimeConverterFunction.getSecondFromDate(sdfDate.parse(pickUpTime));
				long dropDateSeconds=pickupDateSeconds+pickDiff;
				startTime=new CommonFunction(this).getFormattedDateTime(startDateSeconds);
				endTime=new CommonFunction(this).getFormattedDateTime(endDateSeconds);
				pickUpTime=new CommonFunction(this).getFormattedDateTime(pickupDateSeconds);
				dropOffTime=new CommonFunction(this).getFormattedDateTime(dropDateSeconds);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				if(cursor!=null)
				{
					cursor.close();
				}
				if(dbHelper!=null)
				{
					dbHelper.close();
				}
			}
			// The fields and the bean receive identical text. Until a field is changed,
			// updateValues therefore sees no difference for it.
			edt_dispatch_start_time.setText(startTime);
			edt_dispatch_end_time.setText(endTime);
			edt_dispatch_pick_up.setText(pickUpTime);
			edt_dispatch_drop_off.setText(dropOffTime);

			dispatchBean.setStartTime(startTime);
			dispatchBean.setEndTime(endTime);
			dispatchBean.setPickUpDate(pickUpTime);
			dispatchBean.setDropOffDate(dropOffTime);
			
			// Any status other than "A", case ignored, shows as inactive.
			if(dispatchBean.getStatus().equalsIgnoreCase("A"))
			{
				radio_grp_status.check(R.id.radio_active);
			}
			else
			{
				radio_grp_status.check(R.id.radio_inactive);
			}

			// Both "YES" and "Y", case ignored, check Yes. Every other value checks No.
			if(dispatchBean.getDailyBasis().equalsIgnoreCase("YES") || dispatchBean.getDailyBasis().equalsIgnoreCase("Y"))
			{
				radio_grp_daily_basis.check(R.id.radio_yes);
			}
			else
			{
				radio_grp_daily_basis.check(R.id.radio_no);
			}
			
			btn_dispatch_registration_submit.setText("Update");
			btn_add_pick_up_address.setOnClickListener(this);
			btn_add_pick_off_address.setOnClickListener(this);
			btn_dispatch_registration_submit.setOnClickListener(this);
			edt_dispatch_start_time.setOnFocusChangeListener(this);
			edt_dispatch_end_time.setOnFocusChangeListener(this);
			edt_dispatch_pick_up.setOnFocusChangeListener(this);
			edt_dispatch_drop_off.setOnFocusChangeListener(this);
		}
		catch(Exception pE)
		{
			Log.i("info", "Exception at showDispatchDetails "+pE.getMessage());
			pE.printStackTrace();
		}
		finally
		{
			if(cursor!=null)
			{
				cursor.close();
			}
			if(dbHelper!=null)
			{
				dbHelper.close();
			}
		}

	}

	/**
	 * Fills both address spinners from one cursor of the company's trip addresses, then selects
	 * the pick-up and drop-off rows by id.
	 */
	private void fillAddress() 
	{
		DataBaseHelper dbHelper=new DataBaseHelper(this);
		try
		{
			String [] from = {"ADDRESS_DETAIL"};
			int[] to={android.R.id.text1};
			// Each address is address lines, city, state, country and zip joined by spaces, with
			// missing parts as empty text. updateValues compares the bean's place names against
			// this text.
			String sqlDsAddress = "SELECT  0 AS _id,'-- Select Address --' AS ADDRESS_DETAIL UNION ALL SELECT ADDRESS_ID as _id, IFNULL(ADDRESS1,'')||' '|| IFNULL(ADDRESS2,'')|| ' ' ||IFNULL(CITY ,'')|| ' ' ||IFNULL(STATE_NAME,'') || ' ' ||IFNULL(COUNTRY_NAME,'') || ' ' ||IFNULL(ZIP_CODE,'') AS ADDRESS_DETAIL FROM VW_ADDRESSES WHERE COMPANY_ID="+mPrefs.getStringValue("company_id", "")+" AND SOURCE_CODE='TRIP_ADDRESS'";
			Cursor addressesCursor=dbHelper.getCursor(sqlDsAddress);
			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item,addressesCursor, from, to,SimpleCursorAdapter.FLAG_AUTO_REQUERY); 
			spin_dispatch_pick_up_place.setAdapter(mAdapter);
			spin_dispatch_pick_off_place.setAdapter(mAdapter);
			
			// An id that is not a number throws here. The exception is logged, and neither spinner
			// is positioned.
			long pick_up_place_id_dispatch_bean=Long.valueOf(dispatchBean.getPickUpPlaceId().trim());

			Log.i("info", "pickUpPlaceId " +pick_up_place_id_dispatch_bean);
			int pickUpPos = 0;
			// The search walks adapter positions, and the cursor row at each position gives the
			// _id. With no match, pickUpPos stays 0 and the first row is selected.
			for (int i = 0; i < mAdapter.getCount(); i++) 
			{
				addressesCursor.moveToPosition(i); 
				long temp=addressesCursor.getLong(addressesCursor.getColumnIndex("_id"));
				if (temp==pick_up_place_id_dispatch_bean) 
				{
					Log.d("TAG", "Found match pickUpPos " +pickUpPos);
					pickUpPos = i;
					break; // terminate loop
				}
			}
			spin_dispatch_pick_up_place.setSelection(pickUpPos); 

			long drop_off_place_dispatch_bean=Long.valueOf(dispatchBean.getDropOffPlaceId().trim());
			Log.i("info", "dropOffPlaceId " +drop_off_place_dispatch_bean);
			int dropOff=0;
			for (int i = 0; i < mAdapter.getCount(); i++) 
			{
				addressesCursor.moveToPosition(i); 
				long temp=addressesCursor.getLong(addressesCursor.getColumnIndex("_id"));
				if (temp==drop_off_place_dispatch_bean) 
				{
					Log.d("TAG", "Found match dropOffPlaceId "+drop_off_place_dispatch_bean);
					dropOff = i;
					break; // terminate loop
				}
			}
			spin_dispatch_pick_off_place.setSelection(dropOff);
			dbHelper.close();
		}
		catch(Exception e)
		{
			Log.i("info", "Exception at fillAddress at VehicleDispatchActivity: "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if(dbHelper!=null)
			{
				dbHelper.close();
			}
		}
	}

	/**
	 * Opens the date-time picker for whichever of the four time fields gains focus. Losing focus
	 * does nothing.
	 */
	@Override
	public void onFocusChange(View pv, boolean pHasFocus) 
	{
		if(pHasFocus)
		{
			int viewId=pv.getId();
			boolean is24HourView;
			// Only the exact text "12 Hours", case ignored, gives a 12-hour picker. Any other
			// setting gives 24-hour.
			if (applicationObj.getTimeFormat().equalsIgnoreCase("12 Hours"))
				is24HourView = false;
			else
				is24HourView = true;
			switch (viewId) 
			{
			case R.id.edt_dispatch_start_time:
				new CustomDataTimePicker( R.id.edt_dispatch_start_time,this,is24HourView).showDateTimePicker();
				break;

			case R.id.edt_dispatch_end_time:
				new CustomDataTimePicker( R.id.edt_dispatch_end_time,this,is24HourView).showDateTimePicker();
				break;

			case R.id.edt_dispatch_pick_up:
				new CustomDataTimePicker( R.id.edt_dispatch_pick_up,this,is24HourView).showDateTimePicker();		
				break;

			case R.id.edt_dispatch_drop_off:
				new CustomDataTimePicker( R.id.edt_dispatch_drop_off,this,is24HourView).showDateTimePicker();
				break;
			}
		}
	}

	/**
	 * Picker callback. Each time field gets the display text as its text and the
	 * database-formatted value as its tag, and updateValues later writes the tag.
	 */
	@Override
	public void getDateAndTime(int view_id,String pHour,String pMinutes,String pSelectedYear,String pSelectedMonth,String pSelectedDay,String pDbFormattedDateTime,String pFormattedDateTime) 
	{	
		switch (view_id) 
		{
		case R.id.edt_dispatch_start_time:
			String dateFormat=mPrefs.getStringValue("date_format","");
			String timeFormat=applicationObj.getTimeFormat();
			String startDateTimeFormat="";
			if(timeFormat.equalsIgnoreCase("12 Hours"))
			{
				startDateTimeFormat=""+dateFormat+" hh:mm a";
			}
			else
			{
				startDateTimeFormat=""+dateFormat+" HH:mm";
			}
			
			try 
			{
				// only the date part is compared against today
				String sp=pFormattedDateTime.substring(0, pFormattedDateTime.indexOf(" "));
				Log.i("info", "sp---:: "+sp);
				SimpleDateFormat sdfDate = new SimpleDateFormat(mPrefs.getStringValue("date_format", ""));
				long selectedDateSeconds=DateTimeConverterFunction.getSecondFromDate(sdfDate.parse(sp));
				String formattedDate = sdfDate.format(Calendar.getInstance().getTime());
				// Formatting today's date and parsing it back drops the time of day. The
				// comparison then rejects only earlier calendar days, and a start later today is
				// accepted.
				long currDateSeconds=DateTimeConverterFunction.getSecondFromDate(sdfDate.parse(formattedDate));
				if(selectedDateSeconds<currDateSeconds)
				{
					new CustomAlertDialog(this).showAlert("Alert!","Previous Date Dispatch can not be updated", 0, R.drawable.ic_alert_red, "OK", "", null);
					edt_dispatch_start_time.setBackgroundResource(R.drawable.error_edt_txt_bg);
					// A rejected start date clears the text but leaves any tag from an earlier
					// pick. The tag check in updateValues therefore does not always skip the
					// cleared field.
					edt_dispatch_start_time.setText("");
				}
				else
				{
					edt_dispatch_start_time.setText(pFormattedDateTime);
					edt_dispatch_start_time.setTag(pDbFormattedDateTime);
				}
			} 
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			break;
		// End, pick-up and drop-off times are stored without a date check.
		case R.id.edt_dispatch_end_time:
			edt_dispatch_end_time.setText(pFormattedDateTime);
			edt_dispatch_end_time.setTag(pDbFormattedDateTime);
			break;
		case R.id.edt_dispatch_pick_up:
			edt_dispatch_pick_up.setText(pFormattedDateTime);
			edt_dispatch_pick_up.setTag(pDbFormattedDateTime);
			break;
		case R.id.edt_dispatch_drop_off:
			edt_dispatch_drop_off.setText(pFormattedDateTime);
			edt_dispatch_drop_off.setTag(pDbFormattedDateTime);
			break;
		}
	}

	/**
	 * Routes taps: the time fields open the picker, the two address buttons open an address
	 * pop-up, and submit saves.
	 */
	@Override
	public void onClick(View pv)
	{
		ApplicationClass app=(ApplicationClass)getApplication();
		boolean is24HourView;
		if (app.getTimeFormat().equalsIgnoreCase("12 Hours"))
			is24HourView = false;
		else
			is24HourView = true;
		int id = pv.getId();
		switch (id) 
		{
		case R.id.edt_dispatch_start_time:
			new CustomDataTimePicker(R.id.edt_dispatch_start_time, this,is24HourView).showDateTimePicker();
			break;

		case R.id.edt_dispatch_end_time:
			new CustomDataTimePicker(R.id.edt_dispatch_end_time, this,is24HourView).showDateTimePicker();
			break;

		case R.id.edt_dispatch_pick_up:
			new CustomDataTimePicker(R.id.edt_dispatch_pick_up, this,is24HourView).showDateTimePicker();
			break;

		case R.id.edt_dispatch_drop_off:
			new CustomDataTimePicker(R.id.edt_dispatch_drop_off, this,is24HourView).showDateTimePicker();
			break;
		// The pop-up returns its address through getAddressFromInterface. That method has an empty
		// body, so the form does not change.
		case R.id.btn_add_pick_up_address:
			PopUp pickUpAddress=new PopUp(R.id.btn_add_pick_up_address,this,null,3);
			pickUpAddress.showPopUp(app);
			break;
		case R.id.btn_add_pick_off_address:
			PopUp pickOffAddress=new PopUp(R.id.btn_add_pick_off_address,this,null,3);
			pickOffAddress.showPopUp(app);
			break;

		case R.id.btn_dispatch_registration_submit:
			updateValues();
			break;
		}
	}

	// doubles single quotes so text can be placed inside an SQL string literal
	private static String sqlQuote(String value)
	{
		// Example: the text it's becomes it''s. SQLite reads that inside quotes as a single
		// apostrophe.
		return value.replace("'", "''");
	}

	/**
	 * Builds one UPDATE statement from the form, runs it, and closes the screen.
	 */
	@SuppressLint("SimpleDateFormat") 
	private void updateValues() 
	{
		DataBaseHelper dbHelper=new DataBaseHelper(this);
		try
		{
			ClearableEditText edt_customer_name=(ClearableEditText)findViewById(R.id.edt_customer_name);
			ClearableEditText edt_dispatch_no=(ClearableEditText)findViewById(R.id.edt_dispatch_no);
			ClearableEditText edt_dispatch_name=(ClearableEditText)findViewById(R.id.edt_dispatch_name);
			ClearableEditText edt_dispatch_description=(ClearableEditText)findViewById(R.id.edt_dispatch_description);
			ClearableEditText edt_dispatch_cost=(ClearableEditText)findViewById(R.id.edt_dispatch_cost);
			ClearableEditText edt_dispatch_job_no=(ClearableEditText)findViewById(R.id.edt_dispatch_job_no);

			RadioGroup rg=(RadioGroup)findViewById(R.id.radio_status);
			RadioGroup dailyGroup=(RadioGroup)findViewById(R.id.radio_daily_basis);
			// A radio group with nothing checked gives no button here, so the getText call below
			// throws and the activity stays open.
			RadioButton radio_button = (RadioButton) findViewById(rg.getCheckedRadioButtonId());
			RadioButton daily_button = (RadioButton) findViewById(dailyGroup.getCheckedRadioButtonId());
			String selectedStatus="",dailyBasis="";
			if(radio_button.getText().toString().equalsIgnoreCase("Active"))
			{
				selectedStatus="A";
			}
			else
			{
				selectedStatus="I";
			}
			
			// The value is written as "YES" or "NO". A bean holding "Y" with Yes checked still
			// differs, so it is rewritten as "YES".
			if(daily_button.getText().toString().equalsIgnoreCase("Yes"))
			{
				dailyBasis="YES";
			}
			else
			{
				dailyBasis="NO";
			}
			
			// The update timestamp uses a 12-hour clock with an AM/PM marker, unlike the 24-hour
			// times used elsewhere here.
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
			String currentDateTime = dateTimeFormat.format(cal.getTime());

			// only the changed columns go into the update
			String sql ="Update TBL_DISPATCHES set ";
			// Comparisons ignore case. An edit that only changes letter case is not written and
			// not copied into the bean.
			if(!dispatchBean.getCustomerName().equalsIgnoreCase(edt_customer_name.getText().toString().trim()))
			{
				sql += "DISPATCH_CUSTOMER ='"+sqlQuote(edt_customer_name.getText().toString().trim())+"',";
				tempDispatchBean.setCustomerName(edt_customer_name.getText().toString().trim());
			}
			if(!dispatchBean.getDispatchName().equalsIgnoreCase(edt_dispatch_name.getText().toString().trim()))
			{
				sql += "DISPATCH_NAME ='"+sqlQuote(edt_dispatch_name.getText().toString().trim())+"',";
				tempDispatchBean.setDispatchName(edt_dispatch_name.getText().toString().trim());
			}
			if(!dispatchBean.getDispatchNo().equalsIgnoreCase(edt_dispatch_no.getText().toString().trim()))
			{
				sql += "DISPATCH_NUMBER ='"+sqlQuote(edt_dispatch_no.getText().toString().trim())+"',";
				tempDispatchBean.setDispatchNo(edt_dispatch_no.getText().toString().trim());
			}
			if(!dispatchBean.getDescription().equalsIgnoreCase(edt_dispatch_description.getText().toString().trim()))
			{
				sql += "DISPATCH_DESC ='"+sqlQuote(edt_dispatch_description.getText().toString().trim())+"',";
				tempDispatchBean.setDescription(edt_dispatch_description.getText().toString().trim());
			}
			if(!dispatchBean.getDispatchCost().equalsIgnoreCase(edt_dispatch_cost.getText().toString().trim()))
			{
				sql += "DISPATCH_COST ='"+sqlQuote(edt_dispatch_cost.getText().toString().trim())+"',";
				tempDispatchBean.setDispatchCost(edt_dispatch_cost.getText().toString().trim());
			}
			if(!dispatchBean.getJobPoNo().equalsIgnoreCase(edt_dispatch_job_no.getText().toString().trim()))
			{
				sql += "DISPATCH_JOB_PO ='"+sqlQuote(edt_dispatch_job_no.getText().toString().trim())+"',";
				tempDispatchBean.setJobPoNo(edt_dispatch_job_no.getText().toString().trim());
			}
			
			if(!dispatchBean.getStatus().equalsIgnoreCase(selectedStatus))
			{
				sql +="STATUS='"+selectedStatus+"',";
				tempDispatchBean.setStatus(selectedStatus);
			}
			
			if(!dispatchBean.getDailyBasis().equalsIgnoreCase(dailyBasis))
			{
				sql +="DAILY_BASIS='"+dailyBasis+"',";
				tempDispatchBean.setDailyBasis(dailyBasis);
			}
			
			// The column receives the picked time in epoch seconds, kept in the field's tag.
			if(edt_dispatch_start_time.getTag()!=null && !dispatchBean.getStartTime().equalsIgnoreCase(edt_dispatch_start_time.getText().toString().trim()))
			{
				sql += "DISPATCH_START_TIME ='"+sqlQuote(String.valueOf(edt_dispatch_start_time.getTag()))+"',";
				tempDispatchBean.setStartTime(edt_dispatch_start_time.getText().toString().trim());
			}
			// Unlike the start time, the end, pick-up and drop-off columns are written when their
			// text differs, without checking for a tag.
			if(!dispatchBean.getEndTime().equalsIgnoreCase(edt_dispatch_end_time.getText().toString().trim()))
			{
				sql += "DISPATCH_END_TIME ='"+sqlQuote(String.valueOf(edt_dispatch_end_time.getTag()))+"',";
				tempDispatchBean.setEndTime(edt_dispatch_end_time.getText().toString().trim());
			}
			if(!dispatchBean.getPickUpDate().equalsIgnoreCase(edt_dispatch_pick_up.getText().toString().trim()))
			{
				sql += "DISPATCH_LOADING_TIME ='"+sqlQuote(String.valueOf(edt_dispatch_pick_up.getTag()))+"',";
				tempDispatchBean.setPickUpDate(edt_dispatch_pick_up.getText().toString().trim());
			}
			if(!dispatchBean.getDropOffDate().equalsIgnoreCase(edt_dispatch_drop_off.getText().toString().trim()))
			{
				sql += "DISPATCH_UNLOADING_TIME ='"+sqlQuote(String.valueOf(edt_dispatch_drop_off.getTag()))+"',";
				tempDispatchBean.setDropOffDate(edt_dispatch_drop_off.getText().toString().trim());
			}
			
			// The selected item of a cursor-backed spinner is the shared cursor moved to the
			// selected row. The driver name and the id are read from it right away, before another
			// spinner moves it.
			Cursor firstDriverCursor = (Cursor) spin_first_driver.getSelectedItem();  
			if(!dispatchBean.getFirstDriver().equalsIgnoreCase(firstDriverCursor.getString(firstDriverCursor.getColumnIndex("DRIVER_NAME")).trim()))
			{
				// getSelectedItemId returns the row's _id. Choosing the placeholder row therefore
				// writes an id of 0.
				sql += "FIRST_DRIVER_ID ='"+spin_first_driver.getSelectedItemId()+"',";
				tempDispatchBean.setFirstDriver(firstDriverCursor.getString(firstDriverCursor.getColumnIndex("DRIVER_NAME")));
				tempDispatchBean.setFirstDriverId(String.valueOf(spin_first_driver.getSelectedItemId()));
			}
			Cursor secondDriverCursor = (Cursor) spin_second_driver.getSelectedItem();  
			if(!dispatchBean.getSecondDriver().equalsIgnoreCase(secondDriverCursor.getString(secondDriverCursor.getColumnIndex("DRIVER_NAME")).trim()))
			{
				sql += "SECOND_DRIVER_ID ='"+spin_second_driver.getSelectedItemId()+"',";
				tempDispatchBean.setSecondDriver(secondDriverCursor.getString(secondDriverCursor.getColumnIndex("DRIVER_NAME")).trim());
				tempDispatchBean.setSecondDriverId(String.valueOf(spin_second_driver.getSelectedItemId()));
			}
			Cursor thirdDriverCursor = (Cursor) spin_third_driver.getSelectedItem();  
			if(!dispatchBean.getThirdDriver().equalsIgnoreCase(thirdDriverCursor.getString(thirdDriverCursor.getColumnIndex("DRIVER_NAME")).trim()))
			{
				sql += "THIRD_DRIVER_ID ='"+spin_third_driver.getSelectedItemId()+"',";
				tempDispatchBean.setThirdDriver(thirdDriverCursor.getString(thirdDriverCursor.getColumnIndex("DRIVER_NAME")).trim());
				tempDispatchBean.setThirdDriverId(String.valueOf(spin_third_driver.getSelectedItemId()));
			}
			Cursor vehicleNoCursor = (Cursor) spin_vehicle_number.getSelectedItem();    
			if(!dispatchBean.getVehicleNo().equalsIgnoreCase(vehicleNoCursor.getString(vehicleNoCursor.getColumnIndex("VEHICLE_NUMBER")).trim()))
			{
				sql += "VEHICLE_ID ='"+spin_vehicle_number.getSelectedItemId()+"',";
				tempDispatchBean.setVehicleNo(vehicleNoCursor.getString(vehicleNoCursor.getColumnIndex("VEHICLE_NUMBER")).trim());
				tempDispatchBean.setVehicleNoId(String.valueOf(spin_vehicle_number.getSelectedItemId()));
			}
			Cursor pickUpCursor = (Cursor)spin_dispatch_pick_up_place.getSelectedItem();  
			if(!dispatchBean.getPickUpPlace().equalsIgnoreCase(pickUpCursor.getString(pickUpCursor.getColumnIndex("ADDRESS_DETAIL")).trim()))
			{
				sql += "START_ADDRESS_ID ='"+spin_dispatch_pick_up_place.getSelectedItemId()+"',";
				tempDispatchBean.setPickUpPlace(pickUpCursor.getString(pickUpCursor.getColumnIndex("ADDRESS_DETAIL")).trim());
				tempDispatchBean.setPickUpPlaceId(String.valueOf(spin_dispatch_pick_up_place.getSelectedItemId()));
			}
		
			Cursor dropOffCursor = (Cursor)spin_dispatch_pick_off_place.getSelectedItem();
			if(!dispatchBean.getDropOffPlace().equalsIgnoreCase(dropOffCursor.getString(dropOffCursor.getColumnIndex("ADDRESS_DETAIL")).trim()))
			{
				sql += "END_ADDRESS_ID ='"+spin_dispatch_pick_off_place.getSelectedItemId()+"',";
				tempDispatchBean.setDropOffPlace(dropOffCursor.getString(dropOffCursor.getColumnIndex("ADDRESS_DETAIL")).trim());
				tempDispatchBean.setDropOffPlaceId(String.valueOf(spin_dispatch_pick_off_place.getSelectedItemId()));
			}
			
			
			
			// These two columns are always appended. The SET list is never empty, so at least one
			// trailing comma always needs removing.
			sql += "UPDATED_BY= '"+sqlQuote(String.valueOf(mPrefs.getStringValue("user_id", "")))+"',";
			sql += "LAST_UPDATED_ON= '"+currentDateTime+"',";
			if(sql.endsWith(",")) 
			{
				sql = sql.substring(0, sql.length()-1);
			}
			// The statement ends with a semicolon and the dispatch id in quotes.
			sql += " where   DISPATCH_ID ='"+sqlQuote(String.valueOf(dispatchBean.getDispatchId()))+"';";

			Log.i("info", "sql query at DriverLoginInfoActivity " +sql);
			// The helper's boolean result only decides the toast. The result and finish below run
			// either way.
			boolean isUpdated = dbHelper.execSQL(sql);
			dbHelper.close();
			if(isUpdated)
			{
				Toast.makeText(getApplicationContext(), "Dispatch information updated successful", Toast.LENGTH_SHORT).show();
				dispatchBean=tempDispatchBean;
			}
			// RESULT_OK is set whenever the code reaches this point, even when the update reported
			// failure. Only an exception thrown earlier keeps the screen open.
			Intent returnIntent = new Intent();
			setResult(RESULT_OK,returnIntent);
			finish();
		}
		catch(Exception e)
		{
			Log.i("info", "Exception at fillAddress at VehicleDispatchActivity: "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if(dbHelper!=null)
			{
				dbHelper.close();
			}
		}		
	}

	/**
	 * This and the two callbacks below have empty bodies. Values returned from a pop-up leave the
	 * screen unchanged.
	 */
	@Override
	public void getAddressFromInterface(int viewId, String pAddress1,
			String pAddress2, String pStateId, String pCountryId,
			String pStateName, String pCountryName, String pCity,
			String pZipCode, String pFullAddress, double pLatitude,
			double pLongitude, String pGeofenceName) 
	{
	}

	@Override
	public void getNameFromInterface(int view_id, String pFirstName,
			String pMiddleName, String pLastName, String pProfileTypeName) 
	{
		
	}

	@Override
	public void getPasswordFromInterface(int view_id, String pNewPassword) 
	{
	}
	
	
	
}
