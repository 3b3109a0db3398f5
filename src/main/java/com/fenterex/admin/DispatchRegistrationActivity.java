/*
 * Lets an admin register a dispatch on the device, save it in the local SQLite tables and push it
 * to the server. onCreate binds spinners for addresses, drivers and vehicles, each with a
 * placeholder row first. The four time fields open a date-time picker, and its getDateAndTime
 * callback records both display text and database-format values. The address buttons open a PopUp
 * whose getAddressFromInterface callback fills a ContentValues set and calls onResume. onResume
 * inserts the address, records its geofence and refills the address spinners. Submit runs local
 * checks, then a remote duplicate check answered in checkDispatch, then the local insert, then
 * syncTripRegistration. The server reply arrives in handleDispatchDataSync, which stores the
 * server ids and returns dispatchBean.
 */
package com.fenterex.admin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.beans.DispatchBean;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CustomAlertDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.GeoFenceWebServiceMethod;
import com.fenterex.misc.ValidateFields;
import com.fenterex.picker.CustomDataTimePicker;
import com.fenterex.picker.CustomDateTimepickerInterface;
import com.fenterex.popup.CommonPopUpInterface;
import com.fenterex.popup.PopUp;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Acts as the listener for focus, click, popup and picker callbacks, so each callback switches on
 * the view id that its source passes back.
 */
public class DispatchRegistrationActivity  extends Activity implements View.OnFocusChangeListener,View.OnClickListener,CommonPopUpInterface,CustomDateTimepickerInterface{
	
	/**
	 * In each spinner, row 0 is a "----SELECT ...----" placeholder with _id 0, so position 0 means
	 * nothing is chosen. For the other rows, getSelectedItemId returns the table id held in the
	 * row's _id column.
	 */
	private Spinner spin_dispatch_pick_up_place,spin_dispatch_pick_off_place,spin_first_driver,spin_second_driver,spin_third_driver,spin_vehicle_number;
	/**
	 * The four time fields get their display text from the picker callback, while the values that
	 * are stored and compared come from the matching string fields below.
	 */
	private ClearableEditText edt_dispatch_start_time,edt_dispatch_end_time,edt_dispatch_pick_up,edt_dispatch_drop_off,edt_dispatch_cost;
	private AppPreferences mPrefs;
	private ApplicationClass applicationObj;
	/**
	 * Shared by submit and by every web-service callback. Each exit path dismisses it and sets it
	 * to null, which is why every dismissal is guarded by a null check.
	 */
	private ProgressDialog progress_dialog;
	
	/**
	 * Database-format times from the picker, parsed with Long.parseLong in checkValidation and
	 * sent as the start-time parameter of the server check. Each stays null until its picker has
	 * returned once.
	 */
	private String dispatchStartTime, dispatchEndTime, dispatchPickUpTime, dispatchDropOffTime;
	private final String NAMESPACE= "";
	/**
	 * dispatchValues gets the four time columns in getDateAndTime and the remaining columns in
	 * insertDispatchAtlocally, just before the insert. The two address sets get their text columns
	 * in getAddressFromInterface and their bookkeeping columns in onResume. None of the three is
	 * cleared after an insert, so keys from an earlier address stay unless they are overwritten.
	 */
	private ContentValues dispatchValues, pickUpAddValues, pickOffAddValues;
	/**
	 * Filled alongside dispatchValues and handed back to the caller as the "dispatchBean" extra
	 * once the server reply has been written into the local trip row.
	 */
	private DispatchBean dispatchBean;
	/**
	 * Coordinates of the address being saved. They are copied from the popup callback or from
	 * PopUp's static fields, then passed to commonGeoRecord in onResume.
	 */
	double lat;
	double lon;
	/**
	 * Name from the most recent address callback, kept here because onResume takes no parameters
	 * and reads it from this field.
	 */
	private String geofenceName = "";
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.dispatch_registration_layout);
		
		mPrefs		= 	AppPreferences.getAppPreferences(this);
		
		ActionBar action_bar=getActionBar();
		action_bar.setDisplayHomeAsUpEnabled(true);
		String activity_header="Dispatch Registration";
		action_bar.setTitle(activity_header);
		
		applicationObj=(ApplicationClass)getApplication();
		
		pickUpAddValues 					= 	new ContentValues();
		pickOffAddValues 					= 	new ContentValues();
		dispatchValues						=	new ContentValues();
		dispatchBean						=	new DispatchBean();		
		edt_dispatch_start_time 			= 	(ClearableEditText)findViewById(R.id.edt_dispatch_start_time);
		edt_dispatch_end_time 				= 	(ClearableEditText)findViewById(R.id.edt_dispatch_end_time);
		edt_dispatch_pick_up	 			= 	(ClearableEditText)findViewById(R.id.edt_dispatch_pick_up);
		edt_dispatch_drop_off		 		= 	(ClearableEditText)findViewById(R.id.edt_dispatch_drop_off);
		edt_dispatch_cost	 				= 	(ClearableEditText)findViewById(R.id.edt_dispatch_cost);
		spin_dispatch_pick_up_place		 	= 	(Spinner)findViewById(R.id.spin_dispatch_pick_up_place);
		spin_dispatch_pick_off_place	 	= 	(Spinner)findViewById(R.id.spin_dispatch_pick_off_place);
		spin_first_driver	 				= 	(Spinner)findViewById(R.id.spin_first_driver);
		spin_second_driver	 				= 	(Spinner)findViewById(R.id.spin_second_driver);
		spin_third_driver	 				= 	(Spinner)findViewById(R.id.spin_third_driver);
		spin_vehicle_number	 				= 	(Spinner)findViewById(R.id.spin_vehicle_number);
		
		
		// The cost label includes the currency stored on the application object, so a currency of
		// USD gives "Dispatch Cost*(USD)".
		String currency= applicationObj.getCostCurrency();
		TextView txt_cost=(TextView)findViewById(R.id.txt_dispatch_cost);
		txt_cost.setText("Dispatch Cost*("+currency+")");
		
		Button btn_dispatch_registration_submit	 		= 	(Button)findViewById(R.id.btn_dispatch_registration_submit);
		Button btn_add_pick_up_address	 				= 	(Button)findViewById(R.id.btn_add_pick_up_address);
		Button btn_add_pick_off_address	 				= 	(Button)findViewById(R.id.btn_add_pick_off_address);
		
		
		// Marking these mandatory lets ValidateFields.validateMandatoryFields flag them when they
		// are empty on submit. The other text fields are marked mandatory in insertInTblDispatch.
		edt_dispatch_start_time.setMandatory();
		edt_dispatch_end_time.setMandatory();
		edt_dispatch_pick_up.setMandatory();
		edt_dispatch_drop_off.setMandatory();
		
		// Each fill runs its own query against the local database, filtered by the company_id
		// preference.
		fillAddress();
		fillDriver();
		fillVehicleNumber();
		
		// Both focus and click listeners open the picker. The first tap on an unfocused field
		// fires onFocusChange, while later taps on a field that already has focus fire only
		// onClick.
		edt_dispatch_start_time.setOnFocusChangeListener(this);
		edt_dispatch_end_time.setOnFocusChangeListener(this);
		edt_dispatch_pick_up.setOnFocusChangeListener(this);
		edt_dispatch_drop_off.setOnFocusChangeListener(this);
		
		btn_add_pick_up_address.setOnClickListener(this);
		btn_add_pick_off_address.setOnClickListener(this);
		btn_dispatch_registration_submit.setOnClickListener(this);
		edt_dispatch_start_time.setOnClickListener(this);
		edt_dispatch_end_time.setOnClickListener(this);
		edt_dispatch_pick_up.setOnClickListener(this);
		edt_dispatch_drop_off.setOnClickListener(this);
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestart()
	{
		
		// Only logs the static PopUp latitude; the pending address is saved in onResume, which
		// runs after this.
		Log.i("info", "on restart "+ PopUp.lat);
		super.onRestart();
	}
	
	@Override
	protected void onResume()
	{
		// One timestamp is reused for the start, end, created and updated columns of the new
		// address row.
		long date_time 					= 	DateTimeConverterFunction.getDefaultSecond();
		String owner_id					=	"";
		String company_id				=	"";
		String source_code				=	"";
		String status_id				=	"";
		String address_type_code		=	"";
		String address_type_id			=	"";

		// Opened on every resume and closed in finally, even when no popup result is waiting.
		DataBaseHelper dbManager 		= 	new DataBaseHelper(DispatchRegistrationActivity.this);
		Log.i("info", "on resume "+ PopUp.lat);
		try
		{
			// PopUp.popUpId is static and names the button whose popup last supplied an address. A
			// successful insert resets it to 0 so later resumes skip this work. If the insert
			// returns -1 the id stays set, and the next resume tries again with the same values.
			if(PopUp.popUpId == R.id.btn_add_pick_up_address)
			{
				Log.i("info", "In Pick up addresss lattitude:"+PopUp.lat+" longitude :"+PopUp.lon);
				
				address_type_code					=	"PRIMARY";
				// The id for the PRIMARY address type is looked up in the local tables through
				// CommonDao.
				address_type_id						=	new CommonDao().getTypeId(address_type_code,this);
				company_id 							= 	mPrefs.getStringValue("company_id","");
				owner_id							= 	mPrefs.getStringValue("user_id","");
				status_id							= 	"A";
				// TRIP_ADDRESS is the source code that fillAddress filters on, so only addresses
				// saved through this path appear in the two address spinners.
				source_code							= 	"TRIP_ADDRESS";
				
				// Coordinates are copied only when both are non-zero. Otherwise lat, lon and any
				// coordinates already put by getAddressFromInterface stay as they were.
				if(PopUp.lat != 0 && PopUp.lon != 0)
				{
					Log.i("info", "In resume both pop up in pick up lat and lon are not zero latitude :"+PopUp.lat+" longitude :"+PopUp.lon);
					lat 								=	 PopUp.lat;
					lon 								=	 PopUp.lon;
					pickUpAddValues.put("LATITUDE", lat);
					pickUpAddValues.put("LONGITUDE", lon);
				}
				pickUpAddValues.put("SOURCE_CODE", source_code);
				pickUpAddValues.put("SOURCE_ID", owner_id);
				pickUpAddValues.put("ADDRESS_TYPE_ID", address_type_id);
				pickUpAddValues.put("STATUS", status_id);
				pickUpAddValues.put("START_DATE", date_time);
				pickUpAddValues.put("END_DATE", date_time);
				pickUpAddValues.put("CREATED_BY", owner_id);
				pickUpAddValues.put("CREATED_ON", date_time);
				pickUpAddValues.put("UPDATED_BY", owner_id);
				pickUpAddValues.put("LAST_UPDATED_ON", date_time);
				// An empty DB_ID marks the address as unknown to the server; updateAddressData
				// later writes the server id into this column.
				pickUpAddValues.put("DB_ID", "");
				pickUpAddValues.put("COMPANY_ID", company_id);
				pickUpAddValues.put("UPDATION_FLAG", "N");
				
				// insert returns the new row id, or -1 on failure. On -1 the geofence record, the
				// spinner refresh and the popUpId reset are all skipped.
				long start_address_id			= 	dbManager.insert("TBL_ADDRESSES", pickUpAddValues);
				
				if(dbManager!= null)
				{
					dbManager.close();
				}
				if (start_address_id != -1) 
				{
					Log.i("info", "while calling common geofence record "+ lat +" lon :"+ lon);
					PopUp pop						= 	new PopUp();
					// Hands the new row id, its coordinates, the popup's static radius, the
					// geofence preference and the geofence name to commonGeoRecord, tagged with
					// the TRIP_ADDRESS source code.
					pop.commonGeoRecord(lat, lon, PopUp.geofenceRadius, applicationObj, mPrefs.getStringValue("geofence",""), DispatchRegistrationActivity.this, start_address_id, source_code, geofenceName);
					// Requeries so the new address appears in both the pick-up and drop-off
					// spinners.
					fillAddress();
					PopUp.popUpId = 0;
				}
				
				
			}
			else if(PopUp.popUpId == R.id.btn_add_pick_off_address)
			{
				Log.i("info", "In Pick Off addresss lattitude:"+PopUp.lat+" longitude :"+PopUp.lon);
				
				address_type_code					=	"PRIMARY";
				address_type_id						=	new CommonDao().getTypeId(address_type_code,this);
				company_id 							= 	mPrefs.getStringValue("company_id","");
				owner_id							= 	mPrefs.getStringValue("user_id","");
				status_id							= 	"A";
				source_code							= 	"TRIP_ADDRESS";
				
				if(PopUp.lat != 0 && PopUp.lon != 0)
				{
					Log.i("info", "In resume both In pick off pop up lat and lon are not zero:"+PopUp.lat+" longitude :"+PopUp.lon);
					lat 								=	 PopUp.lat;
					lon 								=	 PopUp.lon;
					pickOffAddValues.put("LATITUDE", lat);
					pickOffAddValues.put("LONGITUDE", lon);
				}
				pickOffAddValues.put("SOURCE_CODE", source_code);
				pickOffAddValues.put("SOURCE_ID", owner_id);
				pickOffAddValues.put("ADDRESS_TYPE_ID", address_type_id);
				pickOffAddValues.put("STATUS", status_id);
				pickOffAddValues.put("START_DATE", date_time);
				pickOffAddValues.put("END_DATE", date_time);
				pickOffAddValues.put("CREATED_BY", owner_id);
				pickOffAddValues.put("CREATED_ON", date_time);
				pickOffAddValues.put("UPDATED_BY", owner_id);
				pickOffAddValues.put("LAST_UPDATED_ON", date_time);
				pickOffAddValues.put("DB_ID", "");
				pickOffAddValues.put("COMPANY_ID", company_id);
				pickOffAddValues.put("UPDATION_FLAG", "N");
				
				long end_address_id				= 	dbManager.insert("TBL_ADDRESSES", pickOffAddValues);
				
				if(dbManager!= null)
				{
					dbManager.close();
				}
				if (end_address_id != -1) 
				{	
					Log.i("info", "while calling common geofence record "+ lat +" lon :"+ lon);
					PopUp pop						= 	new PopUp();
					pop.commonGeoRecord(lat, lon, PopUp.geofenceRadius, applicationObj, mPrefs.getStringValue("geofence",""), DispatchRegistrationActivity.this, end_address_id, source_code, geofenceName);
					fillAddress();
					PopUp.popUpId = 0;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(dbManager!= null)
			{
				dbManager.close();
			}
		}
		// The superclass call comes last, after any pending address has been saved.
		super.onResume();
	}
	/**
	 * Builds a single adapter that the pick-up and drop-off spinners share, so both always list
	 * the same addresses in the same order.
	 */
	private void fillAddress() 
	{
		DataBaseHelper db = new DataBaseHelper(DispatchRegistrationActivity.this);
		try
		{
			String[] from = new String[] {"ADDRESS_DETAIL"};
			int[] to = new int[] { android.R.id.text1 };
			// The UNION puts the placeholder row, with _id 0, in front of the company's trip
			// addresses. ADDRESS_DETAIL joins the address parts and skips a blank ADDRESS2 or
			// ZIP_CODE. For example, ADDRESS1 "12 Elm Rd", an empty ADDRESS2, CITY "Springfield",
			// STATE_NAME "IL", ZIP_CODE "62701" and COUNTRY_NAME "USA" give "12 Elm Rd,
			// Springfield, IL- 62701, USA".
			String sql = "SELECT 0 as _id , '----SELECT ADDRESS----' ADDRESS_DETAIL UNION ALL SELECT \tADDRESS_ID as _id, ADDRESS1||''||CASE WHEN TRIM(ADDRESS2)='' THEN '' ELSE ', '||TRIM(ADDRESS2) END||', '||CITY||', '||STATE_NAME||''||CASE WHEN TRIM(ZIP_CODE)='' THEN '' ELSE '- '||TRIM(ZIP_CODE) END||', '||COUNTRY_NAME as ADDRESS_DETAIL FROM VW_ADDRESSES WHERE COMPANY_ID="+mPrefs.getStringValue("company_id", "")+" AND SOURCE_CODE='TRIP_ADDRESS'";
			Log.i("info", "sql at retriving sql "+ sql);
			// Read before setAdapter replaces it. Both spinners shared that adapter, so closing
			// its cursor once releases the previous result set. On the first call the spinner has
			// no adapter yet, so nothing is closed.
			CursorAdapter oldAdapter = (CursorAdapter) spin_dispatch_pick_up_place.getAdapter();
			Cursor Vw_addressesCursor = db.getCursor(sql);
			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item, Vw_addressesCursor, from, to, CursorAdapter.FLAG_AUTO_REQUERY);
			spin_dispatch_pick_up_place.setAdapter(mAdapter);
			spin_dispatch_pick_off_place.setAdapter(mAdapter);
			if(oldAdapter != null)
				oldAdapter.getCursor().close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			if(db != null)
				db.close();
		}
	}
	/**
	 * Fills the vehicle spinner with the placeholder row followed by the company's vehicles.
	 * VEHICLE_ID serves as _id, so getSelectedItemId yields the vehicle id.
	 */
	private void fillVehicleNumber()
	{
		DataBaseHelper db =	new DataBaseHelper(DispatchRegistrationActivity.this);
		try
		{
			String sql = "SELECT 0 as _id, '----SELECT VEHICLE NUMBER----' as VEHICLE_NUMBER  UNION ALL SELECT VEHICLE_ID as _id,VEHICLE_NUMBER  FROM TBL_VEHICLES WHERE COMPANY_ID= " + mPrefs.getStringValue("company_id", "");
			Cursor vehicleNumberCursor = db.getCursor(sql);
			String[] from = new String[] { "VEHICLE_NUMBER" };
			int[] to = new int[] { android.R.id.text1 };	
			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this,android.R.layout.simple_spinner_dropdown_item, vehicleNumberCursor, from, to, CursorAdapter.FLAG_AUTO_REQUERY);
			spin_vehicle_number.setAdapter(mAdapter);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			db.close();
		}
	}
	/**
	 * One adapter serves all three driver spinners, listing only active users of type DRIVER for
	 * the company, with USER_ID as _id. Leaving the second or third driver on the placeholder
	 * gives id 0 and the name "----SELECT DRIVER----".
	 */
	private void fillDriver()
	{
		DataBaseHelper db =	new DataBaseHelper(DispatchRegistrationActivity.this);
		try
		{
			String sql = "SELECT 0 AS _id , '----SELECT DRIVER----' DRIVER_NAME "+
						"UNION ALL SELECT USER_ID AS _id, USER_PROFILE_NAME AS DRIVER_NAME FROM VW_USER WHERE TYPE_CODE ='DRIVER' "+
						"AND COMPANY_ID="+ mPrefs.getStringValue("company_id", "")+" AND STATUS ='A'";
			
			Cursor second_driver_cursor = db.getCursor(sql);
			String[] from = new String[] { "DRIVER_NAME" };
			int[] to = new int[] { android.R.id.text1 };	
			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this,android.R.layout.simple_spinner_dropdown_item, second_driver_cursor, from, to, CursorAdapter.FLAG_AUTO_REQUERY);
			spin_first_driver.setAdapter(mAdapter);
			spin_second_driver.setAdapter(mAdapter);
			spin_third_driver.setAdapter(mAdapter);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			db.close();
		}
	}
	
	
	/**
	 * PopUp calls this with the chosen address, and view_id tells which button opened it. The
	 * method fills the text columns of the matching ContentValues, then calls onResume directly so
	 * the insert happens at once. onResume chooses its branch from PopUp.popUpId, not from
	 * view_id. A view_id that matches neither case does nothing.
	 */
	@Override
	public void getAddressFromInterface(int view_id, String address1, String address2, String state_id, String country_id, String state, String country, String city, String zipCode, String fullAddress, double latitude, double longitude, String geofenceName)
	{
		switch(view_id)
		{
			case R.id.btn_add_pick_up_address:
			Log.i("info", "pick up interface :"+address1);
			pickUpAddValues.put("ADDRESS1", address1);
			pickUpAddValues.put("ADDRESS2", address2);
			pickUpAddValues.put("ADDRESS3", "");
			// ADDRESS3 is always stored empty, and ADDRESS_NAME always gets the fixed text
			// ADDRESS_NAME.
			pickUpAddValues.put("ADDRESS_NAME", "ADDRESS_NAME");
			pickUpAddValues.put("CITY", city);
			pickUpAddValues.put("STATE_ID", state_id);
			pickUpAddValues.put("COUNTRY_ID", country_id);
			pickUpAddValues.put("ZIP_CODE", zipCode);
			
			// A zero in either coordinate counts as no coordinates, which leaves the previous lat,
			// lon and any stored coordinate keys in place.
			if(latitude != 0 && longitude!= 0) 
			{
				Log.i("info", "pick up interface :"+latitude);
				pickUpAddValues.put("LATITUDE", latitude);
				pickUpAddValues.put("LONGITUDE", longitude);
				lat 							=	 latitude;
				lon 							=	 longitude;
			}
			this.geofenceName = geofenceName;
			onResume();
			break;
			
			case R.id.btn_add_pick_off_address:
			
			pickOffAddValues.put("ADDRESS1", address1);
			pickOffAddValues.put("ADDRESS2", address2);
			pickOffAddValues.put("ADDRESS3", "");
			pickOffAddValues.put("ADDRESS_NAME", "ADDRESS_NAME");
			pickOffAddValues.put("CITY", city);
			pickOffAddValues.put("STATE_ID", state_id);
			pickOffAddValues.put("COUNTRY_ID", country_id);
			pickOffAddValues.put("ZIP_CODE", zipCode);
			
			if(latitude != 0 && longitude!= 0)
			{
				Log.i("info", "pick off interface :"+latitude);
				pickOffAddValues.put("LATITUDE", latitude);
				pickOffAddValues.put("LONGITUDE", longitude);
				lat 							=	 latitude;
				lon 							=	 longitude;
			}
			this.geofenceName = geofenceName;
			onResume();
			break;
		}
	}

	
	@Override
	public void onClick(View v) 
	{
		// is24HourView is false only when the time format setting reads "12 Hours", ignoring case.
		// Any other value gives a 24-hour picker.
		boolean is24HourView;
		
		if(applicationObj.getTimeFormat().equalsIgnoreCase("12 Hours"))
		{
			is24HourView = false;
		}
		else
		{
			is24HourView= true;
		}
		
		switch(v.getId())
		{
			// Each time field opens a picker tagged with its own id. The picker passes that id
			// back to getDateAndTime, which uses it to fill the right field.
			case R.id.edt_dispatch_start_time:
				
				CustomDataTimePicker dateTimePicker	= new CustomDataTimePicker(R.id.edt_dispatch_start_time,DispatchRegistrationActivity.this, is24HourView);
				dateTimePicker.showDateTimePicker();
			break;
			case R.id.edt_dispatch_end_time:
				
				CustomDataTimePicker startDateTime	= new CustomDataTimePicker(R.id.edt_dispatch_end_time,DispatchRegistrationActivity.this, is24HourView);
				startDateTime.showDateTimePicker();
			break;
			case R.id.edt_dispatch_pick_up:

				CustomDataTimePicker pickUpDateTime = new CustomDataTimePicker(R.id.edt_dispatch_pick_up,DispatchRegistrationActivity.this, is24HourView);
				pickUpDateTime.showDateTimePicker();
			break;
			case R.id.edt_dispatch_drop_off:
				
				CustomDataTimePicker dropOffDateTime = new CustomDataTimePicker(R.id.edt_dispatch_drop_off,DispatchRegistrationActivity.this, is24HourView);
				dropOffDateTime.showDateTimePicker();
				
				break;
				
			// The popup carries the button id, which comes back through getAddressFromInterface
			// and PopUp.popUpId to decide which address set is filled.
			case R.id.btn_add_pick_up_address:
				PopUp pickUpAddress = new PopUp(R.id.btn_add_pick_up_address,DispatchRegistrationActivity.this,null,3);
				pickUpAddress.showPopUp(applicationObj);
			break;
			case R.id.btn_add_pick_off_address:
				PopUp pickOffAddress = new PopUp(R.id.btn_add_pick_off_address,DispatchRegistrationActivity.this,null,3);
				pickOffAddress.showPopUp(applicationObj);
				break;
			case R.id.btn_dispatch_registration_submit:
				// Past the local checks, submission continues asynchronously: the server answers
				// in checkDispatch, and the sync reply later arrives in handleDispatchDataSync.
				insertInTblDispatch();
				break;
		
		}
	}

	/**
	 * formattedDateTime is the text shown to the user, while dbFormattedDateTime is the value that
	 * is stored, compared and sent. Only the start time is checked against today. End, pick-up and
	 * drop-off times are accepted as given and compared with one another later in checkValidation.
	 */
	@Override
	public void getDateAndTime(int view_id, String hourOfDay, String minutes,
			String year, String month, String dayOfMonth,
			String dbFormattedDateTime, String formattedDateTime) {

		Log.i("info", "formattedDateTime :"+ formattedDateTime);
		Log.i("info", "dbFormattedDateTime :"+ dbFormattedDateTime);
		switch(view_id)
		{
		
			case R.id.edt_dispatch_start_time:
				
				String date_format				=	mPrefs.getStringValue("date_format","");
				String time_format				=	applicationObj.getTimeFormat();
				String date_time_format=date_format+" ";
				if(time_format.equalsIgnoreCase("12 Hours"))
				{
					date_time_format			=	 date_time_format +"hh:mm a";
				}
				else
				{
					date_time_format			=	 date_time_format +"HH:mm";
				}
				
				try 
				{
					// The text before the first space is the date part. It is parsed with the
					// date_format preference, and today is formatted and parsed the same way so
					// its time of day drops out. As a result, a start time earlier today still
					// passes, and only a start date before today clears the field and marks it in
					// error.
					String sp = formattedDateTime.substring(0,formattedDateTime.indexOf(" "));
					Log.i("info", "sp---:: "+sp);
					SimpleDateFormat sdfDate			=	new SimpleDateFormat(mPrefs.getStringValue("date_format", ""));
					long selected_date_seconds 			= 	DateTimeConverterFunction.getSecondFromDate(sdfDate.parse(sp));
					String formattedDate				=	sdfDate.format(Calendar.getInstance().getTime());
					long currDateSeconds 				=	DateTimeConverterFunction.getSecondFromDate(sdfDate.parse(formattedDate));
					if(selected_date_seconds < currDateSeconds)
					{
						new CustomAlertDialog(DispatchRegistrationActivity.this).showAlert("Alert!", "Previous Date Dispatch can not be Created", 0, R.drawable.ic_alert_red, "OK","", null);
						edt_dispatch_start_time.setBackgroundResource(R.drawable.error_edt_txt_bg);
						edt_dispatch_start_time.setText("");
					}
					else
					{
						edt_dispatch_start_time.setText(formattedDateTime);
					}
				} 
				catch (ParseException e) 
				{
					e.printStackTrace();
				}
				
				dispatchValues.put("DISPATCH_START_TIME", dbFormattedDateTime);
				dispatchStartTime = dbFormattedDateTime;
				dispatchBean.setStartTime(dbFormattedDateTime);
				
			break;
			case R.id.edt_dispatch_end_time:
				
				edt_dispatch_end_time.setText(formattedDateTime);
				dispatchValues.put("DISPATCH_END_TIME", dbFormattedDateTime);
				dispatchEndTime = dbFormattedDateTime;
				dispatchBean.setEndTime(dbFormattedDateTime);
				
			break;
			case R.id.edt_dispatch_pick_up:
						
				dispatchValues.put("DISPATCH_LOADING_TIME", dbFormattedDateTime);
				edt_dispatch_pick_up.setText(formattedDateTime);
				dispatchPickUpTime = dbFormattedDateTime;
				dispatchBean.setPickUpDate(dbFormattedDateTime);
				
			break;
			case R.id.edt_dispatch_drop_off:
				
			
				dispatchValues.put("DISPATCH_UNLOADING_TIME", dbFormattedDateTime);
				edt_dispatch_drop_off.setText(formattedDateTime);
				dispatchDropOffTime = dbFormattedDateTime;
				dispatchBean.setDropOffDate(dbFormattedDateTime);
				break;
		}
	}
	
	/**
	 * For a daily dispatch, the start and end must fall on the same calendar day. Only the date
	 * part before the first space is compared, so the times may differ. The method returns true
	 * when either field has no space, for example when it is empty, leaving that case to mandatory
	 * validation. On a mismatch it alerts, marks and clears the end field, and returns false.
	 */
	private boolean checkForDailyBasis()
	{
		boolean	isDateSame 			= 	true;
		/* start date */
		String datetime 			= 	edt_dispatch_start_time.getText().toString();
		if(datetime.indexOf(" ") == -1 || edt_dispatch_end_time.getText().toString().indexOf(" ") == -1)
		{
			return isDateSame;
		}
		String sp 					= 	datetime.substring(0,datetime.indexOf(" "));
		Log.i("info","sp---:: "+sp);
		// Uses the same date_format preference as getDateAndTime, so both date parts parse the way
		// they were displayed.
		SimpleDateFormat sdfDate	=	new SimpleDateFormat(mPrefs.getStringValue("date_format", ""));
		Date date 					=	null;
		try 
		{
			date = sdfDate.parse(sp);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		long startDateSeconds 		= 	DateTimeConverterFunction.getSecondFromDate(date);

		/* end date */
		datetime 					= 	edt_dispatch_end_time.getText().toString();
		sp 							= 	datetime.substring(0,datetime.indexOf(" "));
		Log.i("info","sp---:: "+sp);
		try 
		{
			date = sdfDate.parse(sp);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		long endDateSeconds 		= 	DateTimeConverterFunction.getSecondFromDate(date);
		// Because only the date parts are compared, a start at 09:00 and an end at 23:00 on the
		// same day give equal values and pass.
		if(endDateSeconds != startDateSeconds)
		{
			new CustomAlertDialog(this).showAlert("Alert!", "For Daily Dispatch start date and end date must be same", 0, R.drawable.ic_alert_red, "OK","", null);
			isDateSame 				=	false;
			edt_dispatch_end_time.setBackgroundResource(R.drawable.error_edt_txt_bg);
			edt_dispatch_end_time.setText("");
		}
		return isDateSame;
	}
	/**
	 * Runs the checks in order: the daily-basis date match, mandatory fields, spinner selections,
	 * time ordering, a local duplicate number, then the remote duplicate check. The progress
	 * dialog appears only after the daily check, and each failing step dismisses it before
	 * stopping.
	 */
	private void insertInTblDispatch()
	{
		boolean check_date			=	true;
	
		RadioGroup dailyGroup						= (RadioGroup) findViewById(R.id.radio_daily_basis);
		// Reads the checked button of the daily-basis group. Only the text "Yes", in any case,
		// triggers checkForDailyBasis.
		RadioButton daily_button 					= (RadioButton) findViewById(dailyGroup.getCheckedRadioButtonId());
		if(daily_button.getText().toString().equalsIgnoreCase("Yes"))
		{
			check_date			=	checkForDailyBasis();
		}
		if(check_date) 
		{
			try 
			{
				progress_dialog 				= 	new CommonFunction(DispatchRegistrationActivity.this).showProgressDialog();
				progress_dialog.show();
				
				ClearableEditText edt_customer_name			= (ClearableEditText)findViewById(R.id.edt_customer_name);
				ClearableEditText edt_dispatch_no			= (ClearableEditText)findViewById(R.id.edt_dispatch_no);
				ClearableEditText edt_dispatch_name			= (ClearableEditText)findViewById(R.id.edt_dispatch_name);
				ClearableEditText edt_dispatch_cost			= (ClearableEditText)findViewById(R.id.edt_dispatch_cost);
				ClearableEditText edt_dispatch_job_no		= (ClearableEditText)findViewById(R.id.edt_dispatch_job_no);
				
				edt_customer_name.setMandatory();
				edt_dispatch_no.setMandatory();
				edt_dispatch_name.setMandatory();
				edt_dispatch_cost.setMandatory();
				edt_dispatch_job_no.setMandatory();
				
				// Every background is reset first, so only problems found in this attempt stay
				// marked.
				edt_customer_name.setBackgroundResource(R.drawable.edittext_boundary);
				edt_dispatch_no.setBackgroundResource(R.drawable.edittext_boundary);
				edt_dispatch_name.setBackgroundResource(R.drawable.edittext_boundary);
				edt_dispatch_cost.setBackgroundResource(R.drawable.edittext_boundary);
				edt_dispatch_job_no.setBackgroundResource(R.drawable.edittext_boundary);
				edt_dispatch_start_time.setBackgroundResource(R.drawable.edittext_boundary);
				edt_dispatch_end_time.setBackgroundResource(R.drawable.edittext_boundary);
				edt_dispatch_pick_up.setBackgroundResource(R.drawable.edittext_boundary);
				edt_dispatch_drop_off.setBackgroundResource(R.drawable.edittext_boundary);
				
				// Position 0 is the placeholder, so these spinners are marked in error when
				// nothing is chosen. The second and third driver spinners are optional and are not
				// checked.
				if(spin_first_driver.getSelectedItemPosition() == 0)
					spin_first_driver.setBackgroundResource(R.drawable.error_edt_txt_bg);
				else
					spin_first_driver.setBackgroundResource(R.drawable.edittext_boundary);
					
				if(spin_vehicle_number.getSelectedItemPosition() == 0)
					spin_vehicle_number.setBackgroundResource(R.drawable.error_edt_txt_bg);
				else
					spin_vehicle_number.setBackgroundResource(R.drawable.edittext_boundary);
				
				if(spin_dispatch_pick_up_place.getSelectedItemPosition() == 0)
					spin_dispatch_pick_up_place.setBackgroundResource(R.drawable.error_edt_txt_bg);
				else
					spin_dispatch_pick_up_place.setBackgroundResource(R.drawable.edittext_boundary);
				
				if(spin_dispatch_pick_off_place.getSelectedItemPosition() == 0)
					spin_dispatch_pick_off_place.setBackgroundResource(R.drawable.error_edt_txt_bg);
				else
					spin_dispatch_pick_off_place.setBackgroundResource(R.drawable.edittext_boundary);
				
				// Checks every field marked mandatory under the content root. The spinner and
				// ordering checks below run only when this passes.
				boolean hasNoError	= 	ValidateFields.validateMandatoryFields(findViewById(android.R.id.content), true);
				
				if(hasNoError)
				{
					// If any required spinner is still on its placeholder, submission stops with
					// an alert after the dialog is dismissed.
					if(spin_first_driver.getSelectedItemPosition() == 0 || spin_vehicle_number.getSelectedItemPosition() == 0 || spin_dispatch_pick_up_place.getSelectedItemPosition() == 0 || spin_dispatch_pick_off_place.getSelectedItemPosition() == 0)
					{
						if(progress_dialog != null)
						{
							progress_dialog.dismiss();
							progress_dialog = null;
						}
						new CustomAlertDialog(this).showAlert("Alert!", "No Internet connectivity", 0, R.drawable.ic_alert_red, "OK","", null);
					}
					else
					{
						// On failure, checkValidation dismisses the dialog and shows its own
						// alert.
						if(checkValidation())
						{
							// Looks for a local row with the same DISPATCH_NUMBER, ignoring case.
							// Single quotes are doubled for SQL, so O'Brien becomes 'O''BRIEN'. A
							// local match stops with an alert before any network call is made.
							String sql 					= 	"SELECT DISPATCH_ID FROM TBL_DISPATCHES WHERE UPPER(DISPATCH_NUMBER) = UPPER('"+edt_dispatch_no.getText().toString().trim().toUpperCase().replace("'", "''")+"') ";
							DataBaseHelper db = new DataBaseHelper(DispatchRegistrationActivity.this);
							Cursor cursor	= db.getCursor(sql);
							if(cursor.moveToFirst())
							{
								if(progress_dialog != null)
								{
									progress_dialog.dismiss();
									progress_dialog = null;
								}
								new CustomAlertDialog(this).showAlert("Alert!", "Dispatch with same Dispatch # is already existing", 0, R.drawable.ic_alert_red, "OK","", null);
							}
							else
							{
								// The server check receives the company's server id, the start
								// time and the trimmed dispatch number. The handler name
								// "checkDispatch" passed to initWebService matches the public
								// method below, which takes the SoapObject reply.
								Map<String,String> parameter 	= 	new HashMap<String, String>();
								parameter.put("companyId",applicationObj.getCompanyDbId());
								parameter.put("dispatchStartTime", dispatchStartTime);
								parameter.put("dispatchNumber",edt_dispatch_no.getText().toString().trim());
								WebServiceHandler webHandler	=	WebServiceHandler.getServiceInstance(DispatchRegistrationActivity.this,DispatchRegistrationActivity.this);
								webHandler.initWebService("checkDispatchExistence","checkDispatch",parameter);
							}
							// Closed on both branches, whether or not a local duplicate was found.
							cursor.close();
							db.close();
						}
					}
				}
				else
				{
					if(progress_dialog != null)
					{
						progress_dialog.dismiss();
						progress_dialog = null;
					}
				}
				
			} 
			catch (Exception e) 
			{
				// Any exception from the checks lands here, including a time string that
				// Long.parseLong cannot read in checkValidation. The dialog is dismissed and
				// nothing is inserted.
				if(progress_dialog != null)
				{
					progress_dialog.dismiss();
					progress_dialog = null;
				}
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Applies three orderings to the parsed times: start ≤ end, pick-up ≤ drop-off, and start ≤
	 * pick-up. The first one violated marks its pair of fields and alerts, and equal values pass.
	 * For example, start 1000, end 1200, pick-up 900 and drop-off 1100 pass the first two checks
	 * but fail the third. Drop-off is never compared with end.
	 */
	private boolean checkValidation()
	{
		boolean checkSuccess =	false; 
		if(Long.parseLong(dispatchStartTime) > Long.parseLong(dispatchEndTime))
		{
			edt_dispatch_start_time.setBackgroundResource(R.drawable.error_edt_txt_bg);
			edt_dispatch_end_time.setBackgroundResource(R.drawable.error_edt_txt_bg);
			if(progress_dialog != null)
			{
				progress_dialog.dismiss();
				progress_dialog = null;
			}
			new CustomAlertDialog(this).showAlert("Alert!", "End Date can not be less than Start Date.", 0, R.drawable.ic_alert_red, "OK","", null);
		}
		else if(Long.parseLong(dispatchPickUpTime) > Long.parseLong(dispatchDropOffTime))
		{
			edt_dispatch_pick_up.setBackgroundResource(R.drawable.error_edt_txt_bg);
			edt_dispatch_drop_off.setBackgroundResource(R.drawable.error_edt_txt_bg);
			if(progress_dialog != null)
			{
				progress_dialog.dismiss();
				progress_dialog = null;
			}
			new CustomAlertDialog(this).showAlert("Alert!", "Drop off Date can not be less than Pick up Date.", 0, R.drawable.ic_alert_red, "OK","", null);
		}
		else if(Long.parseLong(dispatchStartTime) > Long.parseLong(dispatchPickUpTime))
		{
			edt_dispatch_start_time.setBackgroundResource(R.drawable.error_edt_txt_bg);
			edt_dispatch_pick_up.setBackgroundResource(R.drawable.error_edt_txt_bg);
			if(progress_dialog != null)
			{
				progress_dialog.dismiss();
				progress_dialog = null;
			}
			new CustomAlertDialog(this).showAlert("Alert!", "Pick up Date can not be less than Start Date.", 0, R.drawable.ic_alert_red, "OK","", null);
		}
		else
		{
			checkSuccess =	true;
		}
		
		return checkSuccess;
	}
	
	/**
	 * Handles the checkDispatchExistence reply by reading x_RESULT inside the "return" object.
	 * Only "NOT EXISTING", in any case, goes on to the local insert; any other value shows the
	 * duplicate alert. If x_RESULT is absent, neither branch runs.
	 */
	public void checkDispatch(SoapObject response)
	{
		try
		{
			// A reply without a "return" SoapObject throws and lands in the catch, which dismisses
			// the dialog.
			SoapObject sop = (SoapObject) response.getProperty("return");
			if(sop.hasProperty("x_RESULT"))
			{
				String result = sop.getProperty("x_RESULT").toString();
				Log.i("info", "result "+ result);
				if(result.equalsIgnoreCase("NOT EXISTING"))
				{
					insertDispatchAtlocally();
				}
				else
				{
					if(progress_dialog != null)
					{
						progress_dialog.dismiss();
						progress_dialog = null;
					}
					new CustomAlertDialog(this).showAlert("Alert!", "Dispatch with same Dispatch # is already existing", 0, R.drawable.ic_alert_red, "OK","", null);
				}
			}
		}
		catch(Exception e)
		{
			if(progress_dialog != null)
			{
				progress_dialog.dismiss();
				progress_dialog = null;
			}
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Completes dispatchValues with the form values and bookkeeping columns, then inserts into
	 * TBL_DISPATCHES. On success it copies the same data into dispatchBean and starts the sync. An
	 * insert result of -1 ends the method without syncing.
	 */
	private void insertDispatchAtlocally()
	{
		long date_time 				= 	DateTimeConverterFunction.getDefaultSecond();
		
		ClearableEditText edt_customer_name			= (ClearableEditText)findViewById(R.id.edt_customer_name);
		ClearableEditText edt_dispatch_no			= (ClearableEditText)findViewById(R.id.edt_dispatch_no);
		ClearableEditText edt_dispatch_name			= (ClearableEditText)findViewById(R.id.edt_dispatch_name);
		ClearableEditText edt_dispatch_description	= (ClearableEditText)findViewById(R.id.edt_dispatch_description);
		ClearableEditText edt_dispatch_cost			= (ClearableEditText)findViewById(R.id.edt_dispatch_cost);
		ClearableEditText edt_dispatch_job_no		= (ClearableEditText)findViewById(R.id.edt_dispatch_job_no);
		RadioGroup rg 								= (RadioGroup) findViewById(R.id.radio_status);
		RadioGroup dailyGroup						= (RadioGroup) findViewById(R.id.radio_daily_basis);
		RadioButton radio_button 					= (RadioButton) findViewById(rg.getCheckedRadioButtonId());
		RadioButton daily_button 					= (RadioButton) findViewById(dailyGroup.getCheckedRadioButtonId());
		String selectedItem 						=  radio_button.getText().toString();
		String status 								= 	"";
		String dailyBasis							=	"";
		// Any status other than "Active" saves "I". In the same way, daily basis saves "YES" only
		// for the "Yes" button and "NO" otherwise.
		if(selectedItem.equalsIgnoreCase("Active"))
		{
			status 									= 	"A";
		}
		else
		{
			status 									= 	"I";
		}
		
		if(daily_button.getText().toString().equalsIgnoreCase("Yes"))
		{
			dailyBasis			=	"YES";
		}
		else
		{
			dailyBasis			=	"NO";
		}
		
		String dispatch_no			=	 edt_dispatch_no.getText().toString().trim(); 
		String dispatch_name		=	 edt_dispatch_name.getText().toString().trim(); 
		String dispatch_desc		=	 edt_dispatch_description.getText().toString().trim();
		
		dispatchValues.put("COMPANY_ID",mPrefs.getStringValue("company_id", ""));
		dispatchValues.put("DISPATCH_NUMBER",dispatch_no);
		dispatchValues.put("DISPATCH_NAME",dispatch_name);
		dispatchValues.put("DISPATCH_DESC",dispatch_desc);
		// getSelectedItemId returns the _id of the chosen row, so these are USER_ID and VEHICLE_ID
		// values, or 0 for a placeholder.
		dispatchValues.put("FIRST_DRIVER_ID", spin_first_driver.getSelectedItemId());
		dispatchValues.put("SECOND_DRIVER_ID", spin_second_driver.getSelectedItemId());
		dispatchValues.put("THIRD_DRIVER_ID",spin_third_driver.getSelectedItemId());
		dispatchValues.put("VEHICLE_ID", spin_vehicle_number.getSelectedItemId());
		
		// Every new dispatch starts in the ENTER status, whose id is looked up through CommonDao.
		String dispatch_status_code				=	"ENTER";
		CommonDao commonDao					=	new CommonDao();
		String dispatch_status_id				= commonDao.getStatusId(dispatch_status_code, DispatchRegistrationActivity.this);
		
		dispatchValues.put("DISPATCH_STATUS_ID", dispatch_status_id);
		dispatchValues.put("STATUS", status);
		dispatchValues.put("START_DATE", date_time);
		dispatchValues.put("END_DATE", date_time);
		dispatchValues.put("CREATED_BY", mPrefs.getStringValue("user_id", ""));
		dispatchValues.put("CREATED_ON", date_time);
		dispatchValues.put("UPDATED_BY", mPrefs.getStringValue("user_id", ""));
		dispatchValues.put("LAST_UPDATED_ON", date_time);
		dispatchValues.put("DISPATCH_COST", edt_dispatch_cost.getText().toString().trim());
		dispatchValues.put("DISPATCH_JOB_PO", edt_dispatch_job_no.getText().toString().trim());
		dispatchValues.put("DISPATCH_CUSTOMER", edt_customer_name.getText().toString().trim());
		dispatchValues.put("END_ADDRESS_ID", spin_dispatch_pick_off_place.getSelectedItemId());
		dispatchValues.put("START_ADDRESS_ID", spin_dispatch_pick_up_place.getSelectedItemId());
		// An empty DB_ID marks the row as unsynced.
		dispatchValues.put("DB_ID", "");
		dispatchValues.put("DAILY_BASIS", dailyBasis);
		
		DataBaseCommonFunction commFunction = new DataBaseCommonFunction();
		// The row id returned by the insert is narrowed to int before the -1 check.
		int dispatch_id	= (int)commFunction.insertValues("TBL_DISPATCHES", dispatchValues, DispatchRegistrationActivity.this);
		if(dispatch_id != -1)
		{
			dispatchBean.setDispatchId(dispatch_id+"");
			dispatchBean.setCustomerName(edt_customer_name.getText().toString().trim());
			dispatchBean.setDescription(edt_dispatch_description.getText().toString().trim());
			dispatchBean.setDispatchCost(edt_dispatch_cost.getText().toString().trim());
			dispatchBean.setDispatchName(edt_dispatch_name.getText().toString().trim());
			dispatchBean.setDispatchNo(edt_dispatch_no.getText().toString().trim());
			dispatchBean.setDropOffPlace(spin_dispatch_pick_off_place.getItemAtPosition(spin_dispatch_pick_off_place.getSelectedItemPosition()).toString());
			
			// For a cursor-backed spinner, getSelectedItem returns the adapter's Cursor moved to
			// the selected row, so columns are read directly from it. A driver left on the
			// placeholder yields the name "----SELECT DRIVER----".
			Cursor firstDriverCursor = (Cursor) spin_first_driver.getSelectedItem();
			dispatchBean.setFirstDriver(firstDriverCursor.getString(firstDriverCursor.getColumnIndex("DRIVER_NAME")).trim());
			dispatchBean.setJobPoNo(edt_dispatch_job_no.getText().toString().trim());
			dispatchBean.setPickUpPlace(spin_dispatch_pick_up_place.getItemAtPosition(spin_dispatch_pick_up_place.getSelectedItemPosition()).toString());
			
			Cursor secondDriverCursor = (Cursor) spin_second_driver.getSelectedItem();
			dispatchBean.setSecondDriver(secondDriverCursor.getString(secondDriverCursor.getColumnIndex("DRIVER_NAME")).trim());
			dispatchBean.setStatus(status);
			
			Cursor thirdDriverCursor = (Cursor) spin_third_driver.getSelectedItem();
			dispatchBean.setThirdDriver(thirdDriverCursor.getString(thirdDriverCursor.getColumnIndex("DRIVER_NAME")).trim());
			Cursor vehicleCursor = (Cursor) spin_vehicle_number.getSelectedItem();
			dispatchBean.setVehicleNo(vehicleCursor.getString(vehicleCursor.getColumnIndex("VEHICLE_NUMBER")).trim());
			dispatchBean.setFirstDriverId(String.valueOf(spin_first_driver.getSelectedItemId()));
			dispatchBean.setSecondDriverId(String.valueOf(spin_second_driver.getSelectedItemId()));
			dispatchBean.setThirdDriverId(String.valueOf(spin_third_driver.getSelectedItemId()));
			dispatchBean.setVehicleNoId(String.valueOf(spin_vehicle_number.getSelectedItemId()));
			
			Cursor pickUpCursor = (Cursor) spin_dispatch_pick_up_place.getSelectedItem();
			dispatchBean.setPickUpPlace(pickUpCursor.getString(pickUpCursor.getColumnIndex("ADDRESS_DETAIL")).trim());
			
			Cursor dropOffCursor = (Cursor) spin_dispatch_pick_off_place.getSelectedItem();
			dispatchBean.setDropOffPlace(dropOffCursor.getString(dropOffCursor.getColumnIndex("ADDRESS_DETAIL")).trim());
			
			dispatchBean.setPickUpPlaceId(String.valueOf(spin_dispatch_pick_up_place.getSelectedItemId()));
			dispatchBean.setDropOffPlaceId(String.valueOf(spin_dispatch_pick_off_place.getSelectedItemId()));
			dispatchBean.setDailyBasis(dailyBasis);
			// The sync runs only after the local insert has succeeded.
			syncTripRegistration();
		}
		
	}
	
	/**
	 * Sends every dispatch whose server id is empty, not only the one just saved, so rows left
	 * over from earlier unsent syncs go out again. Each row becomes one Trip_Registration_Array
	 * SoapObject. The list goes to TripRegistration, with handleDispatchDataSync named as the
	 * reply handler.
	 */
	private void syncTripRegistration()
	{
		DataBaseHelper dbManager = new DataBaseHelper(DispatchRegistrationActivity.this);
		List<SoapObject> trip_list = new ArrayList<SoapObject>();
		Cursor cursor = null;
		try
		{ 
			String webMethod		= 	"TripRegistration";
			// IFNULL treats a NULL DISPATCH_DB_ID and an empty one the same way.
			String sql				= 	"SELECT * FROM VW_DISPATCH_CARD WHERE IFNULL(DISPATCH_DB_ID,'') = '';";
			Log.i("info", "sql at quering from data base for check company exist "+ sql);
			cursor 					= 	dbManager.getCursor(sql);
			
			if(cursor.moveToFirst())
			{
				do
				{
					SoapObject trip_bean = new SoapObject("", "Trip_Registration_Array");
					
					trip_bean.addProperty("x_ADMIN_ID", cursor.getString(cursor.getColumnIndex("ADMIN_DB_ID")).trim());
					trip_bean.addProperty("x_COMPANY_ID", cursor.getString(cursor.getColumnIndex("COMPANY_DB_ID")).trim());
					trip_bean.addProperty("x_CREATED_ON", cursor.getString(cursor.getColumnIndex("CREATED_ON")).trim());
					trip_bean.addProperty("x_END_DATE", cursor.getString(cursor.getColumnIndex("END_DATE")).trim());
					trip_bean.addProperty("x_FDRIVER_ID", cursor.getString(cursor.getColumnIndex("FIRST_DRIVER_DB_ID")).trim());
					trip_bean.addProperty("x_LOCAL_TRIP_ID", cursor.getString(cursor.getColumnIndex("DISPATCH_ID")).trim());
					trip_bean.addProperty("x_SDRIVER_ID", cursor.getString(cursor.getColumnIndex("SECOND_DRIVER_DB_ID")).trim());
					trip_bean.addProperty("x_START_DATE", cursor.getString(cursor.getColumnIndex("START_DATE")).trim());
					trip_bean.addProperty("x_STATUS", cursor.getString(cursor.getColumnIndex("STATUS")).trim());
					trip_bean.addProperty("x_TDRIVER_ID", cursor.getString(cursor.getColumnIndex("THIRD_DRIVER_DB_ID")).trim());
					trip_bean.addProperty("x_TRIP_COST", cursor.getString(cursor.getColumnIndex("DISPATCH_COST")).trim());
					trip_bean.addProperty("x_TRIP_CUSTOMER", cursor.getString(cursor.getColumnIndex("DISPATCH_CUSTOMER")).trim());
					trip_bean.addProperty("x_TRIP_DAILY_BASIS_FLAG", cursor.getString(cursor.getColumnIndex("DAILY_BASIS")).trim());
					trip_bean.addProperty("x_TRIP_DESC", cursor.getString(cursor.getColumnIndex("DISPATCH_DESC")).trim());
					trip_bean.addProperty("x_TRIP_END_TIME", cursor.getString(cursor.getColumnIndex("DISPATCH_END_TIME")).trim());
					trip_bean.addProperty("x_TRIP_JOB_PO", cursor.getString(cursor.getColumnIndex("DISPATCH_JOB_PO")).trim());
					trip_bean.addProperty("x_TRIP_LOADING_TIME", cursor.getString(cursor.getColumnIndex("DISPATCH_LOADING_TIME")).trim());
					trip_bean.addProperty("x_TRIP_NAME", cursor.getString(cursor.getColumnIndex("DISPATCH_NAME")).trim());
					trip_bean.addProperty("x_TRIP_NUMBER", cursor.getString(cursor.getColumnIndex("DISPATCH_NUMBER")).trim());
					trip_bean.addProperty("x_TRIP_START_TIME", cursor.getString(cursor.getColumnIndex("DISPATCH_START_TIME")).trim());
					trip_bean.addProperty("x_TRIP_STATUS_ID", cursor.getString(cursor.getColumnIndex("DISPATCH_STATUS_ID")).trim());
					trip_bean.addProperty("x_TRIP_UNLOADING_TIME", cursor.getString(cursor.getColumnIndex("DISPATCH_UNLOADING_TIME")).trim());
					trip_bean.addProperty("x_UPDATED_ON", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")).trim());
					trip_bean.addProperty("x_VEHICLE_ID", cursor.getString(cursor.getColumnIndex("VEHICLE_DB_ID")).trim());
					
					// An address that already has a server id is sent by that id alone. One
					// without a server id is sent in full, with its local id plus geofence data
					// added by GeoFenceWebServiceMethod, so the reply can pair the local and
					// server ids.
					String startAddressDbId	=	cursor.getString(cursor.getColumnIndex("START_ADDRESS_DB_ID")).trim();
					
					if(startAddressDbId != null && !startAddressDbId.equalsIgnoreCase(""))
					{
						trip_bean.addProperty("x_TRIP_START_ADDRESS_ID", startAddressDbId);
					}
					else
					{
						String localStartAddressId = cursor.getString(cursor.getColumnIndex("START_ADDRESS_ID")).trim();
						GeoFenceWebServiceMethod	geoWebServiceMethod		=	new GeoFenceWebServiceMethod(DispatchRegistrationActivity.this);
						geoWebServiceMethod.getAddressGeofenceData(trip_bean, mPrefs.getStringValue("company_id", ""), localStartAddressId,"TRIP_ADDRESS",DispatchRegistrationActivity.this);
						trip_bean.addProperty("x_TRIP_START_LOCAL_ADDRESS_ID", localStartAddressId);
						trip_bean.addProperty("x_TRIP_START_ADDRESS1", cursor.getString(cursor.getColumnIndex("START_ADDRESS1")).trim());
						trip_bean.addProperty("x_TRIP_START_ADDRESS2", cursor.getString(cursor.getColumnIndex("START_ADDRESS2")).trim());
						trip_bean.addProperty("x_TRIP_START_CITY", cursor.getString(cursor.getColumnIndex("START_CITY")).trim());
						trip_bean.addProperty("x_TRIP_START_STATE_ID", cursor.getString(cursor.getColumnIndex("START_STATE_ID")).trim());
						trip_bean.addProperty("x_TRIP_START_COUNTRY_ID", cursor.getString(cursor.getColumnIndex("START_COUNTRY_ID")).trim());
						trip_bean.addProperty("x_TRIP_START_ZIP_CODE", cursor.getString(cursor.getColumnIndex("START_ZIP_CODE")).trim());
						trip_bean.addProperty("x_TRIP_START_ADDRESS_STATUS", cursor.getString(cursor.getColumnIndex("START_ADDRESS_STATUS")).trim());
						trip_bean.addProperty("x_TRIP_START_LATITUDE", cursor.getString(cursor.getColumnIndex("START_LATITUDE")).trim());
						trip_bean.addProperty("x_TRIP_START_LONGITUDE", cursor.getString(cursor.getColumnIndex("START_LONGITUDE")).trim());
						trip_bean.addProperty("x_TRIP_START_SOURCE_CODE", cursor.getString(cursor.getColumnIndex("START_SOURCE_CODE")).trim());
						trip_bean.addProperty("x_TRIP_START_ADDRESS_TYPE_ID", cursor.getString(cursor.getColumnIndex("START_ADDRESS_TYPE_ID")).trim());
					}
					
					// The end address follows the same rule: the server id when one exists,
					// otherwise the full local record plus its geofence data.
					String endAddressDbId	=	cursor.getString(cursor.getColumnIndex("END_ADDRESS_DB_ID")).trim();	
					if(endAddressDbId != null && !endAddressDbId.equalsIgnoreCase(""))
					{
						trip_bean.addProperty("x_TRIP_END_ADDRESS_ID", endAddressDbId);
					}
					else
					{
						String localEndAddressId		=	 cursor.getString(cursor.getColumnIndex("END_ADDRESS_ID")).trim();
						GeoFenceWebServiceMethod	geoWebServiceMethod		=	new GeoFenceWebServiceMethod(DispatchRegistrationActivity.this);
						geoWebServiceMethod.getAddressGeofenceData(trip_bean, mPrefs.getStringValue("company_id", ""), localEndAddressId,"TRIP_ADDRESS",DispatchRegistrationActivity.this);
						trip_bean.addProperty("x_TRIP_END_ADDRESS1", cursor.getString(cursor.getColumnIndex("END_ADDRESS1")).trim());
						trip_bean.addProperty("x_TRIP_END_ADDRESS2", cursor.getString(cursor.getColumnIndex("END_ADDRESS2")).trim());
						trip_bean.addProperty("x_TRIP_END_ADDRESS_STATUS", cursor.getString(cursor.getColumnIndex("END_ADDRESS_STATUS")).trim());
						trip_bean.addProperty("x_TRIP_END_ADDRESS_TYPE_ID", cursor.getString(cursor.getColumnIndex("END_ADDRESS_TYPE_ID")).trim());
						trip_bean.addProperty("x_TRIP_END_CITY", cursor.getString(cursor.getColumnIndex("END_CITY")).trim());
						trip_bean.addProperty("x_TRIP_END_COUNTRY_ID", cursor.getString(cursor.getColumnIndex("END_COUNTRY_ID")).trim());
						trip_bean.addProperty("x_TRIP_END_LATITUDE", cursor.getString(cursor.getColumnIndex("END_LATITUDE")).trim());
						trip_bean.addProperty("x_TRIP_END_LOCAL_ADDRESS_ID", localEndAddressId);
						trip_bean.addProperty("x_TRIP_END_LONGITUDE", cursor.getString(cursor.getColumnIndex("END_LONGITUDE")).trim());
						trip_bean.addProperty("x_TRIP_END_SOURCE_CODE", cursor.getString(cursor.getColumnIndex("END_SOURCE_CODE")).trim());
						trip_bean.addProperty("x_TRIP_END_STATE_ID", cursor.getString(cursor.getColumnIndex("END_STATE_ID")).trim());
						trip_bean.addProperty("x_TRIP_END_ZIP_CODE", cursor.getString(cursor.getColumnIndex("END_ZIP_CODE")).trim());
					}
					
					trip_list.add(trip_bean);
				}
				while(cursor.moveToNext());
			}
			else
			{
				// With no unsynced rows there is nothing to wait for, so the dialog is dismissed
				// here.
				if(progress_dialog != null)
				{
					progress_dialog.dismiss();
					progress_dialog = null;
				}
			}
			if(cursor != null)
			{
				cursor.close();
			}
			
			// Without a network the dispatch exists only in the local table with an empty server
			// id, so a later sync will pick it up.
			if(CommonFunction.isNetworkAvailable(DispatchRegistrationActivity.this))
			{
				WebServiceHandler service	= WebServiceHandler.getServiceInstance(this);
				service.initWebService(webMethod, "handleDispatchDataSync", trip_list);
			}
			else
			{
				if(progress_dialog != null)
				{
					progress_dialog.dismiss();
					progress_dialog = null;
				}
			}
		}
		catch(Exception e)
		{
			if(progress_dialog != null)
			{
				progress_dialog.dismiss();
				progress_dialog = null;
			}
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
			
			if(dbManager!= null)
			{
				dbManager.close();
			}
		}
	}
	
	/**
	 * Each child of the reply describes one trip. "Success" and the already-existing message are
	 * handled alike. Nested SoapObjects are treated as geofence results, address ids are written
	 * back when all four are present, and the trip row is updated. A successful trip update
	 * returns dispatchBean and calls finish, which does not break the loop, so later children are
	 * still processed. "Failure" shows a toast, and any other result is ignored.
	 */
	public void handleDispatchDataSync(SoapObject response)
	{
		try
		{
			Log.i("Info","handleDriverDataSync Call");
			for (int index = 0; index < response.getPropertyCount(); index++)
			{	
				PropertyInfo pi=new PropertyInfo();
				response.getPropertyInfo(index, pi);
	        	Log.i("Info","response element count :: "+response.getPropertyCount());
				Log.i("Info", "response Property name :: "+pi.getName());
				
				SoapObject child_soap = (SoapObject)response.getProperty(index);
				PropertyInfo pi1		=	new PropertyInfo();
				response.getPropertyInfo(index, pi1);
				String local_pick_up_address_id	=	"";
				String local_pick_off_address_id	=	"";
				
				String pick_up_address_id	=	"";
				String pick_off_address_id	=	"";
				
				String local_trip_id	=	"";
				String trip_id	=	"";
				
				// x_RESULT is read from every child. A child without it throws, and the catch
				// dismisses the dialog and skips the remaining children.
				String result 					=	child_soap.getProperty("x_RESULT").toString();
				// The already-existing message must match the server text exactly, apart from
				// case.
				if(result.equalsIgnoreCase("Success") || result.equalsIgnoreCase("Trip with same Trip # is already existing"))
				{
					for(int j = 0;j < child_soap.getPropertyCount(); j++)
					{
						Object obj	=	child_soap.getProperty(j);
						PropertyInfo pi2 		=	new PropertyInfo();
						child_soap.getPropertyInfo(j,pi2);
						Log.i("Info", "Property name :: "+pi2.getName());
						// Every nested SoapObject property is treated as a geofence bean, and
						// handleGeoFenceData catches exceptions from any bean whose fields are
						// missing.
						if(obj instanceof SoapObject)
						{
							SoapObject geoFenceSop	=	(SoapObject) child_soap.getProperty(j);
							handleGeoFenceData(geoFenceSop);
						}
					}
					
					if(child_soap.hasProperty("x_LOCAL_PICK_OFF_ADDRESS_ID"))
                	{
						local_pick_off_address_id	=	child_soap.getProperty("x_LOCAL_PICK_OFF_ADDRESS_ID").toString();
                	}
					
					if(child_soap.hasProperty("x_LOCAL_PICK_UP_ADDRESS_ID"))
                	{
						local_pick_up_address_id	=	child_soap.getProperty("x_LOCAL_PICK_UP_ADDRESS_ID").toString();
                	}
					
					if(child_soap.hasProperty("x_LOCAL_TRIP_ID"))
                	{
						local_trip_id	=	child_soap.getProperty("x_LOCAL_TRIP_ID").toString();
                	}
					
					if(child_soap.hasProperty("x_PICK_OFF_ADDRESS_ID"))
                	{
						pick_off_address_id	=	child_soap.getProperty("x_PICK_OFF_ADDRESS_ID").toString();
                	}
					
					if(child_soap.hasProperty("x_PICK_UP_ADDRESS_ID"))
                	{
						pick_up_address_id	=	child_soap.getProperty("x_PICK_UP_ADDRESS_ID").toString();
                	}
					if(child_soap.hasProperty("x_TRIP_ID"))
                	{
						trip_id	=	child_soap.getProperty("x_TRIP_ID").toString();
                	}
					
					// Both the pick-up and drop-off pairs must be present, because
					// updateAddressData writes both rows in one call.
					if(!local_pick_off_address_id.equalsIgnoreCase("") && !pick_off_address_id.equalsIgnoreCase("") && !local_pick_up_address_id.equalsIgnoreCase("") && !pick_up_address_id.equalsIgnoreCase(""))
					{
						updateAddressData(local_pick_off_address_id,pick_off_address_id,local_pick_up_address_id,pick_up_address_id);
					}
					
					if(!local_trip_id.equalsIgnoreCase("") && !trip_id.equalsIgnoreCase(""))
					{
						// updateTripData returns true for both handled results when its SQL runs,
						// so finishing follows either a stored server id or the deactivation of a
						// duplicate.
						if(updateTripData(local_trip_id,trip_id,result))
						{
							if(progress_dialog != null)
							{	
								progress_dialog.dismiss();
								progress_dialog = null;
							}
							Intent returnIntent = new Intent();
							returnIntent.putExtra("dispatchBean",dispatchBean);
							// The caller receives RESULT_OK together with the bean under the key
							// dispatchBean.
							setResult(RESULT_OK,returnIntent);
							finish();
						}
					}
					
				}
				else if(result.equalsIgnoreCase("Failure"))
				{
					if(progress_dialog != null)
					{
						progress_dialog.dismiss();
						progress_dialog = null;
					}
					Toast.makeText(DispatchRegistrationActivity.this, "Dispatch has not been sync due to some reason", Toast.LENGTH_SHORT).show();
				}				
			}
		} 
		catch (Exception e) 
		{
			if(progress_dialog != null)
			{
				progress_dialog.dismiss();
				progress_dialog = null;
			}
			Log.i("Info", "Exception in handleCompanyDataSync : "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes server ids into DB_ID for both local address rows using two UPDATE statements, with
	 * every value quoted by DatabaseUtils.sqlEscapeString. The return value is that of the second
	 * statement only.
	 */
	private boolean updateAddressData(String local_pick_off_address_id, String pick_off_address_id, String local_pick_up_address_id, String pick_up_address_id)
	{
		DataBaseHelper helperDb				= 	new DataBaseHelper(DispatchRegistrationActivity.this);
		String updateSql					= 	"";
		boolean updateVal					=	false;
		try 
		{
			long date_time 					= 	DateTimeConverterFunction.getDefaultSecond();
			
			// LAST_UPDATED_ON is written as the current default-second value inside quotes.
			updateSql						=	 "Update TBL_ADDRESSES set DB_ID="+DatabaseUtils.sqlEscapeString(pick_up_address_id)+", UPDATED_BY="+DatabaseUtils.sqlEscapeString(mPrefs.getStringValue("user_id", ""))+", LAST_UPDATED_ON='"
	                + date_time+ "' WHERE ADDRESS_ID="+DatabaseUtils.sqlEscapeString(local_pick_up_address_id)+";";
			
			updateVal						=	helperDb.execSQL(updateSql);
			
			updateSql						=	 "Update TBL_ADDRESSES set DB_ID="+DatabaseUtils.sqlEscapeString(pick_off_address_id)+", UPDATED_BY="+DatabaseUtils.sqlEscapeString(mPrefs.getStringValue("user_id", ""))+", LAST_UPDATED_ON='"
	                + date_time+ "' WHERE ADDRESS_ID="+DatabaseUtils.sqlEscapeString(local_pick_off_address_id)+";";
			updateVal						=	helperDb.execSQL(updateSql);
			
			
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (helperDb != null) 
			{
	
				helperDb.close();
			}
		}
		return updateVal;
	}
	
	/**
	 * The result decides the update: "SUCCESS", in any case, stores the server trip id in DB_ID,
	 * and the already-existing text runs the branch below. Any other result runs no SQL and
	 * returns false.
	 */
	private boolean updateTripData(String local_trip_id, String trip_id, String result) 
	{
		long date_time 					= 	DateTimeConverterFunction.getDefaultSecond();
		String updateSql				= 	"";
		
		DataBaseHelper helperDb 		= 	new DataBaseHelper(DispatchRegistrationActivity.this);

		boolean isUpdate 				= 	false;
		try 
		{
			if(result.equalsIgnoreCase("SUCCESS"))
			{
				updateSql				= "Update TBL_DISPATCHES set DB_ID="+DatabaseUtils.sqlEscapeString(trip_id)+", UPDATED_BY="+DatabaseUtils.sqlEscapeString(mPrefs.getStringValue("user_id", ""))+", LAST_UPDATED_ON='"+date_time+"' WHERE DISPATCH_ID="+DatabaseUtils.sqlEscapeString(local_trip_id)+";";
				isUpdate 				= 	helperDb.execSQL(updateSql);
			}
			// a dispatch already known to the server is deactivated locally
			if(result.equalsIgnoreCase("Trip with same Trip # is already existing"))
			{
				updateSql				= "Update TBL_DISPATCHES set STATUS='I', UPDATED_BY="+DatabaseUtils.sqlEscapeString(mPrefs.getStringValue("user_id", ""))+", LAST_UPDATED_ON='"+date_time+"' WHERE DISPATCH_ID="+DatabaseUtils.sqlEscapeString(local_trip_id)+";";
				isUpdate 				= 	helperDb.execSQL(updateSql);
			}
			
			helperDb.close();	
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (helperDb != null) 
			{
	
				helperDb.close();
			}
		}
		return isUpdate;
	}
	
	
	/**
	 * Expects x_GEOFENCE_ID, x_GEOFENCE_MAPPING_ID, their local counterparts and a nested
	 * x_GEOFENCE_COORDINATE_BEAN. Each server id is paired with its local id and written through
	 * CommonFunction. The returned flag reflects only the coordinate update, which overwrites the
	 * first result. A missing property throws and stops the remaining updates.
	 */
	private boolean handleGeoFenceData(SoapObject property)
	{
		boolean updateSuccess 	= 	false;
		try
		{	
			String geoFenceDbId			=	property.getProperty("x_GEOFENCE_ID").toString();
			String geoMappingdbId		=	property.getProperty("x_GEOFENCE_MAPPING_ID").toString();
			String localGeoFenceId		=	property.getProperty("x_LOCAL_GEOFENCE_ID").toString();
			String localGeoMappingId	=	property.getProperty("x_LOCAL_GEOFENCE_MAPPING_ID").toString();
			CommonFunction geoCommFunc	=	new CommonFunction(DispatchRegistrationActivity.this);
			updateSuccess  				=	 geoCommFunc.updateGeoFenceAndMappingTable(geoFenceDbId, localGeoFenceId, geoMappingdbId, localGeoMappingId);
			

			// The coordinate bean has its own pair of ids, updated separately from the geofence
			// and mapping ids.
			SoapObject cordinate_bean	=	(SoapObject) property.getProperty("x_GEOFENCE_COORDINATE_BEAN");
			String geoCordinateDbId		=	cordinate_bean.getProperty("x_GEOFENCE_COORDINATE_ID").toString();
			String localCordinateId		=	cordinate_bean.getProperty("x_LOCAL_GEOFENCE_COORDINATE_ID").toString();
			updateSuccess  				=	 new CommonFunction(DispatchRegistrationActivity.this).updateGeoCordinateTable(geoCordinateDbId,localCordinateId);

			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return updateSuccess;
	}

	/**
	 * Mirrors the picker cases of onClick. Reacting only when focus is gained stops a picker from
	 * reopening when focus leaves the field.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		if(hasFocus)
		{
		
			boolean is24HourView;
			
			if(applicationObj.getTimeFormat().equalsIgnoreCase("12 Hours"))
			{
				is24HourView = false;
			}
			else
			{
				is24HourView= true;
			}
			switch(v.getId())
			{
			
				case R.id.edt_dispatch_start_time:
					
					CustomDataTimePicker dateTimePicker	= new CustomDataTimePicker(R.id.edt_dispatch_start_time,DispatchRegistrationActivity.this, is24HourView);
					dateTimePicker.showDateTimePicker();
				break;
				case R.id.edt_dispatch_end_time:
					
					CustomDataTimePicker startDateTime	= new CustomDataTimePicker(R.id.edt_dispatch_end_time,DispatchRegistrationActivity.this, is24HourView);
					startDateTime.showDateTimePicker();
				break;
				case R.id.edt_dispatch_pick_up:

					CustomDataTimePicker pickUpDateTime = new CustomDataTimePicker(R.id.edt_dispatch_pick_up,DispatchRegistrationActivity.this, is24HourView);
					pickUpDateTime.showDateTimePicker();
				break;
				case R.id.edt_dispatch_drop_off:
					
					CustomDataTimePicker dropOffDateTime = new CustomDataTimePicker(R.id.edt_dispatch_drop_off,DispatchRegistrationActivity.this, is24HourView);
					dropOffDateTime.showDateTimePicker();
					
					break;
					
				
			}
		}
		
	}

	/**
	 * Required by CommonPopUpInterface and left empty, as is getNameFromInterface below.
	 */
	@Override
	public void getPasswordFromInterface(int view_id, String password) {
		
	}

	@Override
	public void getNameFromInterface(int view_id, String firstName,
			String middleName, String lastName, String profileTypeName) {
		
	}
	

}
