/*
 * Registers a new vehicle: the screen fills three spinners, validates the form on submit, stores
 * the vehicle in the local TBL_VEHICLES table, and then sends the same data to the
 * VehicleSignUpProcess SOAP method. Control runs from onClick to insertInTableVehicles to
 * syncTblVehicles. The server reply is handled in handleVehicleData, which writes the server id
 * back into the local row through updateTblVehicle and returns the filled VehicleBean to the
 * caller with RESULT_OK. The progress dialog and the bean are fields because they are set up
 * before the web call and used again when the reply arrives. Each spinner keeps a placeholder at
 * position 0 that validation treats as "nothing selected".
 */
package com.fenterex.activity;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.beans.VehicleBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CustomAlertDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.ValidateFields;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AddNewVehicleActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Shown in insertInTableVehicles just before the local insert and dismissed in
	 * handleVehicleData, or right away if the insert fails, so both methods must use this same
	 * instance.
	 */
	private ProgressDialog progress_dialog;
	/**
	 * Source of the company_id and user_id values that onClick stamps on the new row.
	 */
	private AppPreferences mPrefs;
	/**
	 * Filled only after a successful local insert and handed back to the caller as the
	 * "vehicleBean" extra once the server confirms the sync.
	 */
	private VehicleBean vehicleBean;
	/**
	 * Supplies the configured weight unit (POUND or KG) and the server-side user, company and
	 * device ids sent in the SOAP request.
	 */
	private ApplicationClass applicationObj;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_registration);

		//get preference
		mPrefs = AppPreferences.getAppPreferences(this);
		
		//initialize action bar
		final ActionBar action_bar = getActionBar();
		action_bar.setDisplayHomeAsUpEnabled(true);
		
		//set activity header
		String activity_header = "Vehicle Registration";
		action_bar.setTitle(activity_header);

		vehicleBean = new VehicleBean();

		Button btn_submit = (Button) findViewById(R.id.btn_vehicle_registration_submit);
		btn_submit.setOnClickListener(this);

		applicationObj = (ApplicationClass) getApplication();

		// show the configured vehicle weight unit
		TextView weight = (TextView) findViewById(R.id.txt_vehicle_gross_wt);
		// Shows the unit next to the label, e.g. "Gross Wt. (POUND)". The same unit decides later
		// whether the entered weight is converted to kilograms.
		weight.setText("Gross Wt. (" + applicationObj.getVehicleWeight() + ")");
		
		//fill the vehicle type, fuel type and mfg year spinners
		getVehicleTypeList();
		getFuelType();
		getMfgYear();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Builds the year list in memory rather than from the database: index 0 is the placeholder and
	 * indices 1 to 39 hold i+1990, so the choices run from 1991 to 2029.
	 */
	private void getMfgYear() {
		
		try{
			Spinner spinner_vehicle_mfg_year_val = (Spinner) findViewById(R.id.spinner_vehicle_mfg_year_val);
			
			List<String> spinnerArray = new ArrayList<String>();
			  spinnerArray.add(0,"-- Select mfg year --");
			  for(int i=1;i<40;i++)
			  {
				  // For i = 1 the entry is "1991" and for i = 39 it is "2029". Because the text is
				  // taken as the year, insertInTableVehicles can store it as it is.
				  spinnerArray.add(i,""+(i+1990));
			  }

			  ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, spinnerArray);

			  adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			  spinner_vehicle_mfg_year_val.setAdapter(adapter); 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
    
	
	/**
	 * Loads the fuel types from VW_DROPDOWN into the fuel spinner through a cursor adapter. The
	 * spinner's item id is the TYPE_ID that is later stored as FUEL_TYPE_ID.
	 */
	private void getFuelType() {
		
		DataBaseHelper db = new DataBaseHelper(this);
		try{

			// get fuel type spinner from layout
			Spinner fuel_spinner_type = (Spinner) findViewById(R.id.fuel_spinner_type);

			String[] from = { "TYPE_NAME" };
			int[] to = { android.R.id.text1 };

			// The UNION ALL puts a placeholder row with _id 0 first. The position-0 checks in
			// insertInTableVehicles rely on that order, and the "_id" alias is the column name
			// that SimpleCursorAdapter requires.
			String sql = "SELECT  0 AS _id,'-- Select fuel type --' AS TYPE_NAME UNION ALL SELECT TYPE_ID as _id, TYPE_NAME FROM VW_DROPDOWN WHERE SOURCE_NAME = 'FUEL';";

			Cursor cursorForFuelType = db.getCursor(sql);

			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_spinner_dropdown_item,
					cursorForFuelType, from, to, SimpleCursorAdapter.FLAG_AUTO_REQUERY);

			fuel_spinner_type.setAdapter(mAdapter);
			db.close();

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			
			if(db != null)
			{
				db.close();
			}
		}
	}
	
	
	
	
	
	
	/**
	 * Same pattern as getFuelType but filtered on the VECHILE_TYPE source name, so
	 * getSelectedItemId returns the TYPE_ID that is stored as VEHICLE_TYPE_ID.
	 */
	private void getVehicleTypeList() {
		DataBaseHelper db = new DataBaseHelper(this);
		try{

			// get vehicle type spinner from layout
			Spinner vehicle_spinner_type = (Spinner) findViewById(R.id.vehicle_spinner_type);

			String[] from = { "TYPE_NAME" };
			int[] to = { android.R.id.text1 };

			// The source name is spelled VECHILE_TYPE here and must match the value stored in
			// VW_DROPDOWN, or only the placeholder row appears.
			String sql = "SELECT  0 AS _id,'-- Select vehicle type --' AS TYPE_NAME UNION ALL SELECT TYPE_ID as _id, TYPE_NAME FROM VW_DROPDOWN WHERE SOURCE_NAME = 'VECHILE_TYPE';";

			Cursor cursorForVehicleType = db.getCursor(sql);

			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_spinner_dropdown_item,
					cursorForVehicleType, from, to, SimpleCursorAdapter.FLAG_AUTO_REQUERY);

			vehicle_spinner_type.setAdapter(mAdapter);
			db.close();

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			
			if(db != null)
			{
				db.close();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_vehicle_registration_submit :
			// Both ids default to "" when the preference is missing, and those empty strings would
			// then be written into COMPANY_ID, CREATED_BY and UPDATED_BY.
			String company_Id = mPrefs.getStringValue("company_id","");
			String admin_Id = mPrefs.getStringValue("user_id","");
			insertInTableVehicles(company_Id,admin_Id);
						break;
		}


	}

	
	
	
	/**
	 * Validates the form, checks for a network, inserts the row locally and, when the insert
	 * returns a valid id, fills vehicleBean and starts the server sync. Any exception is only
	 * printed, so the user sees no message and the progress dialog may stay open.
	 */
	private void insertInTableVehicles(String company_Id,String admin_Id)
	{
		DataBaseHelper db = new DataBaseHelper(this);
		try{
			
		
		/**
		 * set table parameter like created by, creation date, modification by,
		 * modification date
		 * 
		 */
		long dateTime=DateTimeConverterFunction.getDefaultSecond();
		
		

				ClearableEditText edt_vehicle_no = (ClearableEditText) findViewById(R.id.edt_vehicle_no);
				ClearableEditText edt_vehicle_vin_val = (ClearableEditText) findViewById(R.id.edt_vehicle_vin_val);
				ClearableEditText edt_vehicle_model_val = (ClearableEditText) findViewById(R.id.edt_vehicle_model_val);
				ClearableEditText edt_vehicle_odo_no_val = (ClearableEditText) findViewById(R.id.edt_vehicle_odo_no_val);
				ClearableEditText edt_vehicle_license_plate_no_val = (ClearableEditText) findViewById(R.id.edt_vehicle_license_plate_no_val);
				ClearableEditText edt_vehicle_gross_wt_val = (ClearableEditText) findViewById(R.id.edt_vehicle_gross_wt_val);
				// These fields are marked mandatory before the ValidateFields check below, which
				// runs over the whole content view.
				edt_vehicle_no.setMandatory();
				edt_vehicle_vin_val.setMandatory();
				edt_vehicle_model_val.setMandatory();
				edt_vehicle_odo_no_val.setMandatory();
				edt_vehicle_license_plate_no_val.setMandatory();
				edt_vehicle_gross_wt_val.setMandatory();
				Spinner sp_mfg_year= (Spinner)findViewById(R.id.spinner_vehicle_mfg_year_val);
				Spinner sp_vehicle_type = (Spinner) findViewById(R.id.vehicle_spinner_type);
				Spinner sp_fuel_type = (Spinner) findViewById(R.id.fuel_spinner_type);
				
				// The text of the checked radio button decides the status: a button labelled
				// "Active" (in any letter case) gives "A", and any other label gives "I".
				int selectedId = ((RadioGroup) findViewById(R.id.radio_vehicle_status)).getCheckedRadioButtonId();
				String veh_status = "I";
				if(((RadioButton) findViewById(selectedId)).getText().toString().equalsIgnoreCase("Active")) {
					veh_status = "A";
				}else {
					veh_status = "I";
				}
				
				// get vehicle type item selected in spinner;
				int vehicle_type_id = (int) sp_vehicle_type.getSelectedItemId();
				
				// get fuel item selected in spinner;
				int fuel_type_id = (int) sp_fuel_type.getSelectedItemId();	
				
				// Holds the shown text, e.g. "2015". If the placeholder is still selected, the
				// check below stops the insert, so the placeholder text is never stored.
				String mfg_year=sp_mfg_year.getSelectedItem().toString();
				// clearing field's error flags
				edt_vehicle_no.setBackgroundResource(R.drawable.edittext_boundary);
				edt_vehicle_vin_val.setBackgroundResource(R.drawable.edittext_boundary);
				edt_vehicle_model_val.setBackgroundResource(R.drawable.edittext_boundary);
				edt_vehicle_odo_no_val.setBackgroundResource(R.drawable.edittext_boundary);
				edt_vehicle_license_plate_no_val.setBackgroundResource(R.drawable.edittext_boundary);
				edt_vehicle_gross_wt_val.setBackgroundResource(R.drawable.edittext_boundary);

				
				// All three spinner checks run before the combined test, so every unselected
				// spinner is highlighted in one pass rather than only the first one.
				if (sp_vehicle_type.getSelectedItemPosition() == 0) {
					sp_vehicle_type.setBackgroundResource(R.drawable.error_edt_txt_bg);
				}
				else
				{
					sp_vehicle_type.setBackgroundResource(R.drawable.edittext_boundary);
				}
				
				if (sp_fuel_type.getSelectedItemPosition() == 0) {
					sp_fuel_type.setBackgroundResource(R.drawable.error_edt_txt_bg);
				}
				else
				{
					sp_fuel_type.setBackgroundResource(R.drawable.edittext_boundary);
				}
				
				if(sp_mfg_year.getSelectedItemPosition()== 0)
				{
					sp_mfg_year.setBackgroundResource(R.drawable.error_edt_txt_bg);
				}
				else
				{
					sp_mfg_year.setBackgroundResource(R.drawable.edittext_boundary);
				}
				// validating that all mandatory fields are filled or not
				if (ValidateFields.validateMandatoryFields(findViewById(android.R.id.content), true)
				          && sp_vehicle_type.getSelectedItemPosition() != 0 && sp_fuel_type.getSelectedItemPosition() != 0 && sp_mfg_year.getSelectedItemPosition() != 0) {
					// The network is checked before anything is written, so with no connection no
					// local row is created and only the alert is shown.
					if (CommonFunction.isNetworkAvailable(this)) {
						
						// show progress dialog
						CommonFunction com_func = new CommonFunction(this);
						progress_dialog = com_func.showProgressDialog();
						progress_dialog.show();
						
						
						ContentValues values = new ContentValues();
						
						
						// set table values

						String veh_no = edt_vehicle_no.getText().toString().trim();
				String veh_vin = edt_vehicle_vin_val.getText().toString().trim();
				String veh_model = edt_vehicle_model_val.getText().toString().trim();
				String veh_odometer = edt_vehicle_odo_no_val.getText().toString().trim();
				String veh_weight = edt_vehicle_gross_wt_val.getText().toString().trim();
				Log.i("info","veh_weight "+veh_weight );
				
				Double weight = null;
				// A POUND entry is converted to kilograms and a KG entry is parsed as it is.
				// Either way the result is rounded to a whole number: an entry of 12.6 in KG
				// becomes 13.0 and is stored as the string "13.0".
				if(applicationObj.getVehicleWeight().equalsIgnoreCase("POUND"))
				{
					//conversion formula
					weight = new CommonFunction().poundIntoKg(Double.parseDouble(veh_weight));
				}
				else if(applicationObj.getVehicleWeight().equalsIgnoreCase("KG"))
				{
					weight = Double.parseDouble(veh_weight);					
				}
				 weight = (double)Math.round(weight);
				 Log.i("info","weight "+weight );
					String licensePlatNo=edt_vehicle_license_plate_no_val.getText().toString().trim();
						// set table Vehicles contents
						values.put("VEHICLE_NUMBER", veh_no);
						values.put("VEHICLE_VIN", veh_vin);
						values.put("VEHICLE_MODEL", veh_model);
						values.put("ODOMETER_READING", veh_odometer);
						values.put("GROSS_VEHICLE_WEIGHT", weight+"");
						values.put("VEHICLE_TYPE_ID", vehicle_type_id);
						values.put("FUEL_TYPE_ID", fuel_type_id);
						values.put("VEHICLE_MAKE_YEAR", mfg_year);
						values.put("STATUS", veh_status);
						// One timestamp from getDefaultSecond is used for the start, end, creation
						// and update columns, so all of them are equal for a new vehicle.
						values.put("START_DATE", dateTime);
						values.put("END_DATE", dateTime);
						values.put("CREATED_BY", admin_Id);
						values.put("CREATED_ON", dateTime);
						values.put("UPDATED_BY", admin_Id);
						values.put("LAST_UPDATED_ON", dateTime);
						values.put("COMPANY_ID", company_Id);
						values.put("LICENSE_PLATE_NO", licensePlatNo);
						values.put("UPDATION_FLAG", "N");
						
						
						
				// The insert returns the new row id, or -1 on failure, cast to int. That id is
				// sent to the server as x_LOCAL_VEHICLE_ID and later matched against VEHICLE_ID
				// when the server id is written back.
				int vehicle_id = (int) db.insert("TBL_VEHICLES", values);
				db.close();
				Log.i("info ","vehicle_id "+vehicle_id);
				if(vehicle_id != -1)
					{
					vehicleBean.setVehicleNumber(edt_vehicle_no.getText().toString().trim());
					vehicleBean.setVehicleModel(edt_vehicle_model_val.getText().toString().trim());
					vehicleBean.setVehicleOdometerReading(edt_vehicle_odo_no_val.getText().toString().trim());
					vehicleBean.setVehicleVin(edt_vehicle_vin_val.getText().toString().trim());
					// The bean gets the weight as typed, in the configured unit, while the table
					// and the SOAP request get the rounded kilogram value.
					vehicleBean.setVehicleGrossWeight(veh_weight);
					vehicleBean.setVehiclePlateNo(edt_vehicle_license_plate_no_val.getText().toString().trim());
					vehicleBean.setVehicleStatus(veh_status);
					//set vehicle type id and name
					Cursor cursorForVehicleType = (Cursor) sp_vehicle_type.getSelectedItem();
					String vehicle_type_name = cursorForVehicleType.getString(1);
					vehicleBean.setVehicleTypeName(vehicle_type_name);
					vehicleBean.setVehicleTypeId(""+vehicle_type_id);

					//set fuel type id and name
					Cursor cursorForFuelType = (Cursor) sp_fuel_type.getSelectedItem();
					String fuel_type_name = cursorForFuelType.getString(1);
					vehicleBean.setVehicleFuelTypeName(fuel_type_name);
					vehicleBean.setVehicleFuelTypeId(""+fuel_type_id);
					vehicleBean.setVehicleMfgYear(mfg_year);
					vehicleBean.setVehicleId(""+vehicle_id);
						
					syncTblVehicles(vehicle_id,fuel_type_id,veh_no,veh_vin,veh_model,veh_odometer,weight+"",vehicle_type_id,licensePlatNo,mfg_year);
						
					}else {
						//cancel progress dialog
						progress_dialog.dismiss();	
						Toast.makeText(this,
						"Unable to add new vehicle due to technical fault.",
						Toast.LENGTH_SHORT).show();
					}
				}else {
					new CustomAlertDialog(this).showAlert("Alert!",
								"No Internet connectivity", 0,
								R.drawable.ic_alert_red, "OK", "", null);
						}
				}
		}catch(Exception e)
		{
			e.printStackTrace();		
		}	
		finally{
			if(db != null)
			{
				db.close();
			}
		}
}
	
	
	
	
	
	/**
	 * Wraps one vehicle in an x_VEHICLE_DATA object inside a Vehicle_Registration_Array object and
	 * passes it in a one-element list to the web service handler. The reply comes back later in
	 * handleVehicleData.
	 */
	private void syncTblVehicles(int vehicle_id,int fuel_type_id,String veh_no,String veh_vin,String veh_model,String veh_odometer,String veh_weight,int vehicle_type_id,String licensePlatNo,String mfg_year)
	{
		try
		{
			long dateTime=DateTimeConverterFunction.getDefaultSecond();
			List<SoapObject> vehicleList = new ArrayList<SoapObject>();
			String webMethod="VehicleSignUpProcess";		
			SoapObject vehicleArray = new SoapObject("","Vehicle_Registration_Array");	
			SoapObject vehicleBean = new SoapObject("","x_VEHICLE_DATA");
			vehicleBean.addProperty("x_ADMIN_ID",applicationObj.getUserDbId());
			vehicleBean.addProperty("x_COMPANY_ID",applicationObj.getCompanyDbId());
			vehicleBean.addProperty("x_CREATED_ON",dateTime+"");
			vehicleBean.addProperty("x_DEVICE_ID",applicationObj.getDeviceDbId());
			vehicleBean.addProperty("x_END_DATE",dateTime+"");
			vehicleBean.addProperty("x_FUEL_TYPE_ID",fuel_type_id+"");
			vehicleBean.addProperty("x_GROSS_WEIGHT",veh_weight);
			// The local row id is sent so that the reply can name which local row should receive
			// the server id.
			vehicleBean.addProperty("x_LOCAL_VEHICLE_ID",vehicle_id);
			vehicleBean.addProperty("x_ODOMETER_READING",veh_odometer);
			// The status sent is always "A", while the local STATUS column takes its value from
			// the radio group.
			vehicleBean.addProperty("x_STATUS","A");
			vehicleBean.addProperty("x_UPDATED_ON",dateTime+"");
			vehicleBean.addProperty("x_VEHICLE_LICENSE",licensePlatNo);
			vehicleBean.addProperty("x_VEHICLE_MADE_BY","");
			vehicleBean.addProperty("x_VEHICLE_MAKE_YEAR",mfg_year);
			vehicleBean.addProperty("x_VEHICLE_MODEL",veh_model);
			vehicleBean.addProperty("x_VEHICLE_NUMBER",veh_no);
			vehicleBean.addProperty("x_VEHICLE_TYPE_ID",vehicle_type_id+"");
			vehicleBean.addProperty("x_VEHICLE_VIN",veh_vin);
			vehicleArray.addSoapObject(vehicleBean);
			vehicleList.add(vehicleArray);
			
			if (CommonFunction.isNetworkAvailable(this)) {	
				// The second argument matches the name of handleVehicleData, the public method
				// below that takes the SoapObject reply.
				WebServiceHandler.getServiceInstance(this).initWebService(webMethod,"handleVehicleData",vehicleList);
			}
			else
			{
				 syncTblVehicles(vehicle_id,fuel_type_id,veh_no,veh_vin,veh_model,veh_odometer,veh_weight,vehicle_type_id,licensePlatNo,mfg_year);
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Reads the first map of the parsed reply. "Success" stores the server id locally and returns
	 * vehicleBean with RESULT_OK; a result containing "Vehicle Number" is shown to the user as it
	 * stands; "Failure" shows a generic message. On an empty reply only the dialog is dismissed.
	 */
	public void handleVehicleData(SoapObject result)
	{
		List<Map<String, Object>> list = WebServiceHandler.filterResponseToList(result);
		try
		{
		if (list.size() > 0) {
			if (list.get(0).keySet().contains("x_RESULT")) {
				if (list.get(0).get("x_RESULT").toString()
						.equalsIgnoreCase("Success")) {
					// The activity finishes only when the local update also succeeds. If the
					// update fails, the dialog stays open and the activity stays on screen.
					if(updateTblVehicle(list.get(0) ))
					{
						progress_dialog.dismiss();
						Intent returnIntent = new Intent();
						returnIntent.putExtra("vehicleBean", vehicleBean);
						setResult(RESULT_OK, returnIntent);
						finish();
					}
				}else if(list.get(0).get("x_RESULT").toString().contains("Vehicle Number"))
				{
					progress_dialog.dismiss();
					Toast.makeText(this, list.get(0).get("x_RESULT").toString(), Toast.LENGTH_SHORT).show();
				}else if(list.get(0).get("x_RESULT").toString().equalsIgnoreCase("Failure"))
				{
					progress_dialog.dismiss();
					Toast.makeText(this, "Vehicle is not sync due to some technical reason", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			progress_dialog.dismiss();
		}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
				
	}
	
	/**
	 * Copies the server's x_VEHICLE_ID into DB_ID for the row whose VEHICLE_ID equals the echoed
	 * x_LOCAL_VEHICLE_ID. Returns the result of execSQL, or false if anything throws, for example
	 * when either key is missing from the map.
	 */
	private boolean updateTblVehicle(Map<String, Object> map) {
		DataBaseHelper vehicledb = new DataBaseHelper(this);
		boolean flag=false;
		try{

		// get current date and time
		long dateTime=DateTimeConverterFunction.getDefaultSecond();
		
		String vehicleDbId=map.get("x_VEHICLE_ID").toString();
		String vehicleLocalId=map.get("x_LOCAL_VEHICLE_ID").toString();
		// sqlEscapeString puts both ids inside quotes and escapes any quotes in them, so a value
		// such as 42 appears as '42' in the statement.
		String sql = "UPDATE TBL_VEHICLES SET DB_ID ="+ DatabaseUtils.sqlEscapeString(vehicleDbId) + " , LAST_UPDATED_ON ='"+ dateTime + "' WHERE VEHICLE_ID ="+DatabaseUtils.sqlEscapeString(vehicleLocalId)+" ";
		Log.i("info","sql at update vehicle " + sql);
		flag = vehicledb.execSQL(sql);
		
		vehicledb.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			
			if(vehicledb != null)
			{
				vehicledb.close();
			}
		}
return flag;
				
	}

}
