/*
 * Shows a dialog-style screen where the driver either logs a fuel refill (volume, amount,
 * odometer) or, with the switch on, only confirms an odometer reading. onCreate puts units from
 * the user's CommonSettings profile into the field labels and prefills the odometer from the
 * stored meter reading. Toggling the switch calls showVisibility, which hides or shows the fuel
 * rows and changes the title. On Done, onClick checks each shown field with checkText. In fuel
 * mode it then inserts a TBL_EVENT_DATA row built from AppPreferences values and, if the insert
 * returns an id, writes a vehicle log entry that carries that id.
 */
package com.fenterex.driver;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.driverlog.OdometerFunctions;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.preferences.EventIdMapping;
import com.fenterex.profileSettings.CommonSettings;

public class FuelDialogActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private AppPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A touch outside the dialog window does not close it, so the screen closes only through
		// Done or the cancel menu item.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.fuel_dialog);
		mPrefs = AppPreferences.getAppPreferences(this);

		Switch switch_fuel_odo = (Switch) findViewById(R.id.switch_fuel_odo);
		switch_fuel_odo.setOnCheckedChangeListener(this);
		
		// The listener fires only on later toggles, so this call sets the starting fuel-mode title
		// and rows.
		showVisibility(false);

		CommonSettings cs = new CommonSettings(this);
		((TextView) findViewById(R.id.txt_fuel_vol)).setText("Fuel Volume ("
				+ cs.getProfileSign("FUEL_UOM", mPrefs.getStringValue("user_id", ""))
				+ ")");
		((TextView) findViewById(R.id.txt_amount)).setText("Amount ("+cs.getProfileSign("COST_CURRENCY",
				mPrefs.getStringValue("user_id", ""))+")");
		((TextView) findViewById(R.id.txt_odometer)).setText("Odometer ("
				+ cs.getProfileSign("DISTANCE", mPrefs.getStringValue("user_id", ""))
				+ ")");

		((ClearableEditText) findViewById(R.id.edt_odometer))
				.setText(new OdometerFunctions(this).getProfileBasedDistance(
						mPrefs.getStringValue("user_id", ""),mPrefs.getStringValue("odometer_reading_meter", "")));

		((Button) findViewById(R.id.btn_done)).setOnClickListener(this);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_cancel, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_cancel:
			finish();
			break;

		default:
			break;
		}
		// Returns false for every item, even after finish() has handled cancel.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			ClearableEditText edt_odometer_reading = (ClearableEditText) findViewById(R.id.edt_odometer);

			// Checked means odometer-only mode: only the odometer field is validated, and no
			// database row is written.
			if (((Switch) findViewById(R.id.switch_fuel_odo)).isChecked()) {
				
				boolean withOdometerValues = false;
				
				// The text must parse as a double, so "12,5" is rejected while "1e3" is accepted.
				withOdometerValues = checkText(edt_odometer_reading);
				
				if (withOdometerValues) {
					if (edt_odometer_reading.getText().toString()
							.equalsIgnoreCase("")) {

					} else {
						// Only the text before the first whitespace is passed on.
						new OdometerFunctions(this)
								.getOdometerDistanceInMeter(edt_odometer_reading
										.getText().toString().split("\\s+")[0]);
					}
					finish();
				}else{
					Toast.makeText(this, "please enter only number", Toast.LENGTH_SHORT).show();
				}
			} else {

				boolean withoutOdometerValues = false;

				// The checks are chained: volume, then amount, then odometer. Each runs only if
				// the one before passed, and any failure shows the same toast.
				withoutOdometerValues = checkText((ClearableEditText) findViewById(R.id.edt_fuel_vol));

				if (withoutOdometerValues) {
					withoutOdometerValues = checkText((ClearableEditText) findViewById(R.id.edt_amount));
				}

				if (withoutOdometerValues) {
					withoutOdometerValues = checkText(edt_odometer_reading);
				}

				if (withoutOdometerValues) {
					if (edt_odometer_reading.getText().toString()
							.equalsIgnoreCase("")) {

					} else {
						new OdometerFunctions(this)
								.getOdometerDistanceInMeter(edt_odometer_reading
										.getText().toString().split("\\s+")[0]);
					}
					
					// PARAM6 to PARAM8 hold the raw entered text for volume, amount and odometer.
					// Each timestamp column comes from a separate getDefaultSecond() call.
					ContentValues fuelValues = new ContentValues();
					fuelValues.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));
					fuelValues.put("USER_ID", mPrefs.getStringValue("user_id", ""));
					fuelValues.put("VEHICLE_ID", mPrefs.getStringValue("vehicle_id", ""));
					fuelValues.put("VEHICLE_LOG_ID", mPrefs.getStringValue("vehicle_log_id", ""));
					fuelValues.put("PARAM5", DateTimeConverterFunction.getDefaultSecond());
					fuelValues.put("PARAM6", ((ClearableEditText) findViewById(R.id.edt_fuel_vol)).getText().toString());
					fuelValues.put("PARAM7", ((ClearableEditText) findViewById(R.id.edt_amount)).getText().toString());
					fuelValues.put("PARAM8", ((ClearableEditText) findViewById(R.id.edt_odometer)).getText().toString());
					fuelValues.put("SYNC_FLAG", "N");
					fuelValues.put("SYNC_AVAILABILITY", "Y");
					fuelValues.put("START_DATE", DateTimeConverterFunction.getDefaultSecond());
					fuelValues.put("END_DATE", DateTimeConverterFunction.getDefaultSecond());
					fuelValues.put("CREATED_BY", mPrefs.getStringValue("user_id", ""));
					fuelValues.put("CREATED_ON", DateTimeConverterFunction.getDefaultSecond());
					fuelValues.put("UPDATED_BY", mPrefs.getStringValue("user_id", ""));
					fuelValues.put("LAST_UPDATED_ON", DateTimeConverterFunction.getDefaultSecond());
					// The code treats -1 as a failed insert. In that case no vehicle log is
					// written, but the dialog still finishes.
					long eventDataId = new DataBaseCommonFunction().insertValues("TBL_EVENT_DATA", fuelValues, this);
					
					Log.i("info","Tbl_event_Data id :"+eventDataId);
					if(eventDataId!=-1){
						// log_event is stored as FUEL_REFILL before the vehicle-log call is made.
						mPrefs.putStringValue("log_event", EventIdMapping.FUEL_REFILL);
						// Latitude, longitude and bearing are parsed from stored strings, with
						// defaults "0.0" and "0" when unset. A non-numeric stored value would
						// throw here. Speed is passed as 0, and the new event id goes in as a
						// string to link the log entry to the event row.
						new CommonDriverFunction(this).insertTblVehicleLog(Double.parseDouble(mPrefs.getStringValue("latitude", "0.0")), Double.parseDouble(mPrefs.getStringValue("longitude", "0.0")), 0.0f, Float.parseFloat(mPrefs.getStringValue("bearing", "0")), mPrefs.getStringValue("dispatch_status", ""), eventDataId+"");
					}
					
					finish();
				}else{
					Toast.makeText(this, "please enter only number", Toast.LENGTH_SHORT).show();
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only when the whole text parses as a double. An empty field fails, so an empty
	 * field always blocks saving.
	 */
	private boolean checkText(ClearableEditText edtText) {

		String text = edtText.getText().toString();

		boolean iAmNumber = false;
		try {
			Double.parseDouble(text);
			iAmNumber = true;
		} catch (NumberFormatException e) {

		}
        return iAmNumber;
	}

	/**
	 * true hides the volume and amount rows and titles the screen "Odometer Details". false shows
	 * them again under "Fuel Details".
	 */
	private void showVisibility(boolean isChecked) {
		LinearLayout lay_fuel_vol = (LinearLayout) findViewById(R.id.lay_fuel_vol);
		LinearLayout lay_amount = (LinearLayout) findViewById(R.id.lay_amount);
		
		if (isChecked) {
			setTitle("Odometer Details");
			lay_fuel_vol.setVisibility(View.GONE);
			lay_amount.setVisibility(View.GONE);
		}else{
			setTitle("Fuel Details");
			lay_fuel_vol.setVisibility(View.VISIBLE);
			lay_amount.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Shows the new switch state as a toast on every toggle before the layout is updated.
		Toast.makeText(this, "Is checked :"+isChecked, Toast.LENGTH_SHORT).show();
		showVisibility(isChecked);
	}

}
