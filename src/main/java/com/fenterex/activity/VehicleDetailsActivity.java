/*
 * Shows one vehicle's stored details, passed in as a serialized VehicleBean, either read-only or
 * as an editable form chosen by the "isEditing" intent extra. onCreate fills the year, vehicle
 * type and fuel type spinners first, the two type lists from database queries, and only then
 * selects the bean's values in them, because that step reads the adapters. Spinner callbacks
 * record the chosen type and fuel ids in fields that the update later reads. On submit the form is
 * validated, an UPDATE is built with only the changed columns plus update markers, and on success
 * the edited bean is returned to the caller as the activity result.
 */
package com.fenterex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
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
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.ValidateFields;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for its own submit button and for all three spinners, telling them apart by view id.
 */
public class VehicleDetailsActivity extends Activity implements
		View.OnClickListener,AdapterView.OnItemSelectedListener {

	private ClearableEditText edt_vehicle_no, edt_vehicle_vin_val,
			edt_vehicle_model_val, edt_vehicle_odo_no_val,
			edt_vehicle_license_plate_no_val, edt_vehicle_gross_wt_val;

	private Button btn_submit;
	RadioGroup radio_grp_status;
	Spinner vehicle_spinner_type,fuel_spinner_type;
	/**
	 * Set only in onItemSelected from column 0 (the _id) of the selected row, and compared with
	 * the bean's ids in updateValues; they stay 0 until a selection event arrives.
	 */
	private long vehicle_type_id,fuel_type_id;
	private VehicleBean vehicleBean,temp_vehicleBean;
	private Spinner spinner_vehicle_mfg_year_val;
	private ArrayAdapter<String> adapter;

	/**
	 * False, the default when the extra is absent, gives the read-only screen.
	 */
	private boolean isEditing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_registration);

		isEditing = getIntent().getBooleanExtra("isEditing", false);

		edt_vehicle_no = (ClearableEditText) findViewById(R.id.edt_vehicle_no);
		edt_vehicle_vin_val = (ClearableEditText) findViewById(R.id.edt_vehicle_vin_val);
		edt_vehicle_model_val = (ClearableEditText) findViewById(R.id.edt_vehicle_model_val);
		edt_vehicle_odo_no_val = (ClearableEditText) findViewById(R.id.edt_vehicle_odo_no_val);
		edt_vehicle_license_plate_no_val = (ClearableEditText) findViewById(R.id.edt_vehicle_license_plate_no_val);
		edt_vehicle_gross_wt_val = (ClearableEditText) findViewById(R.id.edt_vehicle_gross_wt_val);
		vehicle_spinner_type = (Spinner) findViewById(R.id.vehicle_spinner_type);
		fuel_spinner_type = (Spinner) findViewById(R.id.fuel_spinner_type);
		spinner_vehicle_mfg_year_val = (Spinner)findViewById(R.id.spinner_vehicle_mfg_year_val);
		
		edt_vehicle_no.setMandatory();
		edt_vehicle_vin_val.setMandatory();
		edt_vehicle_model_val.setMandatory();
		edt_vehicle_odo_no_val.setMandatory();
		edt_vehicle_license_plate_no_val.setMandatory();
		edt_vehicle_gross_wt_val.setMandatory();

		radio_grp_status = (RadioGroup) findViewById(R.id.radio_vehicle_status);

		RadioButton active = (RadioButton)findViewById(R.id.radio_vehicle_active);
		RadioButton inActive = (RadioButton)findViewById(R.id.radio_vehicle_inactive);

		btn_submit = (Button) findViewById(R.id.btn_vehicle_registration_submit);

		// The extra is cast with no null check, and the steps below use the bean directly.
		Serializable bundle = getIntent().getSerializableExtra("vehicleBean");
		vehicleBean = (VehicleBean)bundle;
		// temp_vehicleBean is a separate copy that collects the edits, so vehicleBean keeps the
		// values loaded at start until an update is stored, and a failed attempt leaves every
		// comparison in updateValues against the stored values.
		Parcel copy = Parcel.obtain();
		// Writing into a Parcel and rewinding to position 0 before reading makes readSerializable
		// rebuild a new object graph through Java serialization; without the rewind the read would
		// start past the written data.
		copy.writeSerializable(vehicleBean);
		copy.setDataPosition(0);
		temp_vehicleBean = (VehicleBean)copy.readSerializable();
		copy.recycle();
		
		ApplicationClass applicationObj = (ApplicationClass)getApplication();
		
		TextView weight = (TextView)findViewById(R.id.txt_vehicle_gross_wt);
		// The label shows the weight unit held by the application object, the same unit
		// updateValues uses to convert what is typed.
		weight.setText("Gross Wt. ("+applicationObj.getVehicleWeight()+")");
		
		// Order matters: setVehicleValues looks up positions in the adapters these three calls
		// install, so it must run last.
		getMfgYear();
		getVehicleTypeList();
		getFuelTypeList();
		setVehicleValues();
		
		// Disabling a RadioGroup does not disable its child buttons, which is why both radio
		// buttons are also disabled one by one.
		if(!isEditing){
			edt_vehicle_no.setEnabled(false);
			edt_vehicle_vin_val.setEnabled(false);
			edt_vehicle_model_val.setEnabled(false);
			spinner_vehicle_mfg_year_val.setEnabled(false);
			fuel_spinner_type.setEnabled(false);
			edt_vehicle_odo_no_val.setEnabled(false);
			vehicle_spinner_type.setEnabled(false);
			edt_vehicle_license_plate_no_val.setEnabled(false);
			edt_vehicle_gross_wt_val.setEnabled(false);
			radio_grp_status.setEnabled(false);
			btn_submit.setVisibility(View.INVISIBLE);
			active.setEnabled(false);
			inActive.setEnabled(false);
		}else{
			// In edit mode every field except the vehicle number stays editable, and only this
			// mode attaches the click listener.
			edt_vehicle_no.setEnabled(false);
			btn_submit.setText("Update");
			btn_submit.setVisibility(View.VISIBLE);
			btn_submit.setOnClickListener(this);	
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void getMfgYear() {
		try {
			List<String> spinnerArray = new ArrayList<String>();
			// Position 0 is a placeholder, and onClick treats position 0 as no year chosen.
			spinnerArray.add(0, "-- Select mfg year --");

			/* Vehicle Mfg Year */
			for (int i = 1; i < 40; i++) {
				// Indexes 1 to 39 hold the years 1991 to 2029; for example i = 1 gives 1991 and i
				// = 39 gives 2029.
				spinnerArray.add(i,String.valueOf(i+1990));
			}

			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item,
					spinnerArray);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_vehicle_mfg_year_val.setAdapter(adapter);
			spinner_vehicle_mfg_year_val.setOnItemSelectedListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setVehicleValues(){
		try{
			
			edt_vehicle_no.setText(vehicleBean.getVehicleNumber());
			edt_vehicle_vin_val.setText(vehicleBean.getVehicleVin());
			edt_vehicle_model_val.setText(vehicleBean.getVehicleModel());
			edt_vehicle_odo_no_val.setText(vehicleBean.getVehicleOdometerReading());
			edt_vehicle_license_plate_no_val.setText(vehicleBean.getVehiclePlateNo());
			edt_vehicle_gross_wt_val.setText(vehicleBean.getVehicleGrossWeight());
			
			// Stays 0, the placeholder, if the bean's trimmed year is not in the list, since
			// getPosition then returns -1 and the last value it returns is the one kept.
			int mfgYearPos = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				mfgYearPos = adapter.getPosition(vehicleBean.getVehicleMfgYear().trim());
			}
			
			spinner_vehicle_mfg_year_val.setSelection(mfgYearPos);
			
			// Any status other than "A", in any case, checks the inactive button.
			if (vehicleBean.getVehicleStatus().equalsIgnoreCase("A")) {
				radio_grp_status.check(R.id.radio_vehicle_active);
			} else {
				radio_grp_status.check(R.id.radio_vehicle_inactive);
			}
			Log.i("info", "vehicleBean.getVehicleTypeName() "+vehicleBean.getVehicleTypeName());
			// Matching goes by name, not by id: each cursor row's column 1 (TYPE_NAME) is trimmed
			// and compared without case, and the row counter i equals the spinner position because
			// the adapter shows the cursor rows in order.
			String vehicleTypeName = vehicleBean.getVehicleTypeName().trim();
			Cursor cursorForVehicleType = ((SimpleCursorAdapter) vehicle_spinner_type.getAdapter()).getCursor();
			int i = 0;
			// The placeholder row from the query means the cursor always has at least one row for
			// the do-while to read.
			cursorForVehicleType.moveToFirst();
			do {
				Log.i("info", "id is :: "+cursorForVehicleType.getString(1));
		        if (cursorForVehicleType.getString(1).trim().equalsIgnoreCase(
		        		vehicleTypeName)) {
		        	vehicle_spinner_type.setSelection(i);
		        	break;
		        }
		        i++;

		    } while (cursorForVehicleType.moveToNext());
			
			// Same name lookup for the fuel list; if no row matches, the spinner keeps its current
			// selection.
			String fuelTypeName = vehicleBean.getVehicleFuelTypeName().trim();
			Log.i("info", "fuelTypeName "+fuelTypeName);
			Cursor cursorforFuel = ((SimpleCursorAdapter) fuel_spinner_type.getAdapter()).getCursor();
			int pos = 0;
			cursorforFuel.moveToFirst();
			do {
				Log.i("info", "id is :: "+cursorforFuel.getString(1));
		        if (cursorforFuel.getString(1).trim().equalsIgnoreCase(
		        		fuelTypeName)) {
		        	fuel_spinner_type.setSelection(pos);
		        	break;
		        }
		        pos++;

		    } while (cursorforFuel.moveToNext());
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void getVehicleTypeList() {
		DataBaseHelper dbHelper = null;
		try {

			String deviceType[] = new String[] { "TYPE_NAME" };
			int[] to = new int[] { android.R.id.text1 };

			// SimpleCursorAdapter needs a column named _id, so TYPE_ID is aliased to it, and a
			// constant row with _id 0 is placed first through UNION ALL so the placeholder sits at
			// position 0.
			String sql = "SELECT  0 AS _id,'-- Select vehicle type --' AS TYPE_NAME UNION ALL SELECT TYPE_ID as _id, TYPE_NAME FROM VW_DROPDOWN WHERE SOURCE_NAME = 'VECHILE_TYPE';";

			// The cursor is handed to the adapter, which reads it for the lifetime of the spinner.
			dbHelper = new DataBaseHelper(this);
			Cursor cursorForVehicleType = dbHelper.getCursor(sql);
			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_spinner_dropdown_item,
					cursorForVehicleType, deviceType, to,
					CursorAdapter.FLAG_AUTO_REQUERY);
			vehicle_spinner_type.setAdapter(mAdapter);
			vehicle_spinner_type.setOnItemSelectedListener(this);
			dbHelper.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbHelper != null)
				dbHelper.close();
		}

	}
	
	private void getFuelTypeList() {
		DataBaseHelper dbHelper = null;
		try {

			String deviceType[] = new String[] { "TYPE_NAME" };
			int[] to = new int[] { android.R.id.text1 };

			// Same shape as the vehicle type query, filtered to the fuel entries of the dropdown
			// view.
			String sql = "SELECT  0 AS _id,'-- Select fuel type --' AS TYPE_NAME UNION ALL SELECT TYPE_ID as _id, TYPE_NAME FROM VW_DROPDOWN WHERE SOURCE_NAME = 'FUEL';";

			dbHelper = new DataBaseHelper(this);
			Cursor cursorForFuelType = dbHelper.getCursor(sql);
			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_spinner_dropdown_item,
					cursorForFuelType, deviceType, to,
					CursorAdapter.FLAG_AUTO_REQUERY);
			fuel_spinner_type.setAdapter(mAdapter);
			fuel_spinner_type.setOnItemSelectedListener(this);
			dbHelper.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbHelper != null)
				dbHelper.close();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_vehicle_registration_submit:
			
			// All text fields get their normal border back first, so markings from an earlier
			// failed attempt are cleared before this check.
			edt_vehicle_no.setBackgroundResource(R.drawable.edittext_boundary);
			edt_vehicle_vin_val.setBackgroundResource(R.drawable.edittext_boundary);
			edt_vehicle_model_val.setBackgroundResource(R.drawable.edittext_boundary);
			edt_vehicle_odo_no_val.setBackgroundResource(R.drawable.edittext_boundary);
			edt_vehicle_license_plate_no_val.setBackgroundResource(R.drawable.edittext_boundary);
			edt_vehicle_gross_wt_val.setBackgroundResource(R.drawable.edittext_boundary);
			
			// A spinner left on position 0 still shows its placeholder, so it is marked with the
			// error background.
			if(vehicle_spinner_type.getSelectedItemPosition() == 0){
				vehicle_spinner_type.setBackgroundResource(R.drawable.error_edt_txt_bg);
			}else{
				vehicle_spinner_type.setBackgroundResource(R.drawable.edittext_boundary);	
			}
			if(fuel_spinner_type.getSelectedItemPosition() == 0){
				fuel_spinner_type.setBackgroundResource(R.drawable.error_edt_txt_bg);
			}else{
				fuel_spinner_type.setBackgroundResource(R.drawable.edittext_boundary);	
			}
			if(spinner_vehicle_mfg_year_val.getSelectedItemPosition() == 0){
				spinner_vehicle_mfg_year_val.setBackgroundResource(R.drawable.error_edt_txt_bg);
			}else{
				spinner_vehicle_mfg_year_val.setBackgroundResource(R.drawable.edittext_boundary);	
			}
			
			// The check runs over the whole content view; the spinners are covered separately
			// below.
			boolean hasNoError = ValidateFields.validateMandatoryFields(findViewById(android.R.id.content),true);
			
			if(hasNoError){
				// An update is written only when the mandatory fields pass and none of the three
				// spinners is on its placeholder.
				if(vehicle_spinner_type.getSelectedItemPosition() != 0 && fuel_spinner_type.getSelectedItemPosition() != 0 && spinner_vehicle_mfg_year_val.getSelectedItemPosition() != 0){
					updateValues();
				}
			}
			
			break;

		}
	}
	
	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSqlValue(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Builds the SET clause column by column, comparing each form value with the loaded
	 * vehicleBean without regard to case, so a change of letter case alone is not written. Each
	 * changed value is also copied into temp_vehicleBean.
	 */
	private void updateValues(){
		
		DataBaseHelper dbHelper = null;
		try{
			
			ApplicationClass applicationObj = (ApplicationClass)getApplication();
			String sql;
			// Used as LAST_UPDATED_ON, which is written on every update.
			long dateTime = DateTimeConverterFunction.getDefaultSecond();
			
			String veh_no = edt_vehicle_no.getText().toString().trim();
			String veh_vin = edt_vehicle_vin_val.getText().toString().trim();
			String veh_model = edt_vehicle_model_val.getText().toString().trim();
			String veh_makeYear = spinner_vehicle_mfg_year_val.getSelectedItem().toString().trim();
			String veh_odometer = edt_vehicle_odo_no_val.getText().toString().trim();
			String veh_licensePlate = edt_vehicle_license_plate_no_val.getText().toString().trim();
			String veh_weight = edt_vehicle_gross_wt_val.getText().toString().trim();
			// Every added assignment ends with a comma, and the final one is removed before the
			// WHERE clause is joined on.
			sql = "Update TBL_VEHICLES set ";
			
			if(!vehicleBean.getVehicleNumber().equalsIgnoreCase(veh_no)){
				sql += " VEHICLE_NUMBER='"+escapeSqlValue(veh_no)+"',";
				temp_vehicleBean.setVehicleNumber(veh_no);
			}if(!vehicleBean.getVehicleVin().equalsIgnoreCase(veh_vin)){
				sql += "VEHICLE_VIN ='"+escapeSqlValue(veh_vin)+"',";
				temp_vehicleBean.setVehicleVin(veh_vin);
			}if(!vehicleBean.getVehicleModel().equalsIgnoreCase(veh_model)){
				sql += " VEHICLE_MODEL ='"+escapeSqlValue(veh_model)+"',";
				temp_vehicleBean.setVehicleModel(veh_model);
			}if(!vehicleBean.getVehicleMfgYear().equalsIgnoreCase(veh_makeYear)){
				// Not escaped: the value comes from the fixed list of year strings built in
				// getMfgYear.
				sql += " VEHICLE_MAKE_YEAR ='"+veh_makeYear+"',";
				temp_vehicleBean.setVehicleMfgYear(veh_makeYear);
			}if(!vehicleBean.getVehicleOdometerReading().equalsIgnoreCase(veh_odometer)){
				sql += "ODOMETER_READING ='"+escapeSqlValue(veh_odometer)+"',";
				temp_vehicleBean.setVehicleOdometerReading(veh_odometer);
			}if(!vehicleBean.getVehiclePlateNo().equalsIgnoreCase(veh_licensePlate)){
				sql += "LICENSE_PLATE_NO ='"+escapeSqlValue(veh_licensePlate)+"',";
				temp_vehicleBean.setVehiclePlateNo(veh_licensePlate);
			}if(!vehicleBean.getVehicleGrossWeight().equalsIgnoreCase(veh_weight)){
				
				// POUND input goes through poundIntoKg and KG input is taken as is; the result is
				// rounded to a whole number, so 1000.4 is stored as "1000.0".
				String weightSelected = applicationObj.getVehicleWeight();
				Double convertWeight = null;
				if(weightSelected.equalsIgnoreCase("POUND")){
					CommonFunction fun = new CommonFunction();
					convertWeight = fun.poundIntoKg(Double.parseDouble(veh_weight));
				}else if(weightSelected.equalsIgnoreCase("KG")){
					convertWeight = Double.parseDouble(veh_weight);
				}
				convertWeight = (double) Math.round(convertWeight);
				sql += "GROSS_VEHICLE_WEIGHT='"+convertWeight+"',";
				// The bean keeps the text as typed, in the display unit, while the column receives
				// the converted and rounded figure.
				temp_vehicleBean.setVehicleGrossWeight(veh_weight);
			}
			
			// The status is read from the checked button's label: "Active" gives "A" and any other
			// label gives "I".
			int selectedId = radio_grp_status.getCheckedRadioButtonId();	
			RadioButton radio_button = (RadioButton) findViewById(selectedId);
			String selectedStatus = "";
			if(radio_button.getText().toString().equalsIgnoreCase("Active")){
				selectedStatus = "A";
			}else{
				selectedStatus = "I";
			}
			
			if(!vehicleBean.getVehicleStatus().equalsIgnoreCase(selectedStatus)){
				sql += " STATUS='" + selectedStatus + "',";
				temp_vehicleBean.setVehicleStatus(selectedStatus);
			}
			
			// The ids come from the last spinner selection events, not from the adapters at this
			// moment.
			if(!vehicleBean.getVehicleTypeId().equalsIgnoreCase(String.valueOf(vehicle_type_id))){
				sql += " VEHICLE_TYPE_ID ='"+vehicle_type_id+"',";
				temp_vehicleBean.setVehicleTypeId(String.valueOf(vehicle_type_id));
			}
			
			if(!vehicleBean.getVehicleFuelTypeId().equalsIgnoreCase(String.valueOf(fuel_type_id))){
				sql += " FUEL_TYPE_ID='"+fuel_type_id+"',";
				temp_vehicleBean.setVehicleFuelTypeId(String.valueOf(fuel_type_id));
			}
			
			// These two assignments are always present, so the SET clause is never empty even when
			// no field changed; with only the model changed it reads VEHICLE_MODEL, then
			// LAST_UPDATED_ON, then UPDATION_FLAG.
			sql += " LAST_UPDATED_ON ='" + dateTime + "', ";
			sql += " UPDATION_FLAG = 'Y',";
			
			if(sql.endsWith(","))
				sql = sql.substring(0, sql.length()-1);
			
			
			String vehicleId = vehicleBean.getVehicleId();
			dbHelper = new DataBaseHelper(this);
			sql = sql+ " where VEHICLE_ID='"+escapeSqlValue(vehicleId)+"'";
			Log.i("info","Update Sql is :: "+sql);
			// The statement's outcome is taken from the boolean returned here; an exception in any
			// earlier step lands in the catch, and nothing is written.
			boolean result = dbHelper.execSQL(sql);
			dbHelper.close();
			// On false the screen stays open with no message, and vehicleBean keeps its loaded
			// values for the next attempt.
			if(result){	
				// The edited copy becomes the current bean and goes back to the caller under the
				// same "vehicleBean" key it arrived with.
				vehicleBean = temp_vehicleBean;
				Toast.makeText(getApplicationContext(), "Vehicle details has been updated successful", Toast.LENGTH_SHORT).show();
				Intent returnIntent = new Intent();
				returnIntent.putExtra("vehicleBean",vehicleBean);
				Log.i("info", "Before going to main content");
				setResult(RESULT_OK,returnIntent);
				finish();
			}
					
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (dbHelper != null)
				dbHelper.close();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		switch (parent.getId()) {
		case R.id.vehicle_spinner_type:
			// The item at a position of a cursor-backed spinner is the cursor moved to that row:
			// column 0 is the _id (type id) and column 1 is TYPE_NAME.
			Cursor cursorForVehicleType = (Cursor) parent.getItemAtPosition(position);
			vehicle_type_id = cursorForVehicleType.getInt(0);
			String vehicle_type_name = cursorForVehicleType.getString(1);
			// The name is kept in both beans, the loaded one and the copy that collects the edits.
			vehicleBean.setVehicleTypeName(vehicle_type_name);
			temp_vehicleBean.setVehicleTypeName(vehicle_type_name);
			break;
		case R.id.spinner_vehicle_mfg_year_val:
			// The year is not stored here; updateValues reads the selected item directly.
			String selectedMfgYear = spinner_vehicle_mfg_year_val.getSelectedItem().toString();
			Log.i("info", "selected mfg year in update class:"+selectedMfgYear);
			break;
		case R.id.fuel_spinner_type:
			Cursor cursorForFuelType = (Cursor) parent.getItemAtPosition(position);
			fuel_type_id = cursorForFuelType.getInt(0);
			String fuel_type_name = cursorForFuelType.getString(1);
			vehicleBean.setVehicleFuelTypeName(fuel_type_name);
			temp_vehicleBean.setVehicleFuelTypeName(fuel_type_name);
			break;

		}
		
	}

	/**
	 * Leaves the stored type and fuel ids unchanged.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}


}
