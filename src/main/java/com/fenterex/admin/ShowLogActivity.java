/*
 * An admin opens a driver or vehicle log from here. Tapping either image opens one shared,
 * non-cancelable Dialog holding a spinner filled from the local database, with submit and cancel
 * buttons that all route back to onClick. The driver submit starts SyncDriverLog for the chosen
 * user id. The vehicle submit opens VehicleDirectionActivity with the chosen vehicle id and
 * selectTime, which getDate sets from the CustomDatePicker result. Both spinners start with a
 * "---Select---" row whose id is 0.
 */
package com.fenterex.admin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.fenterex.R;
import com.fenterex.backGroundServices.SyncDriverLog;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.map.VehicleDirectionActivity;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.picker.CustomDatePicker;
import com.fenterex.picker.CustomDatePickerInterface;
import com.fenterex.preferences.AppPreferences;

import java.util.Date;
import java.util.GregorianCalendar;

/***
 * Lets the user choose between the driver log card and the vehicle log card,
 * pick a driver or vehicle from a drop down menu and submit.
 */

public class ShowLogActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener, CustomDatePickerInterface {

	/**
	 * One Dialog is reused for both pop-ups; null means none is showing, and every close path
	 * dismisses it and resets it to null.
	 */
	private Dialog dialog = null;
	private ApplicationClass applicationObj;
	/**
	 * Points to the spinner in whichever pop-up was opened last; both submit handlers read their
	 * selected id from it.
	 */
	private Spinner spin_detail;
	private AppPreferences mPrefs;
	/**
	 * Holds the picked day at local midnight in epoch seconds; it stays 0 until a date is picked.
	 */
	private long selectTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		setContentView(R.layout.log_card);
		mPrefs = AppPreferences.getAppPreferences(this);
		// initializing action bar
		ActionBar action_bar = getActionBar();
		action_bar.setDisplayHomeAsUpEnabled(true);
		String activity_header = "Log";
		action_bar.setTitle(activity_header);
		applicationObj = (ApplicationClass) getApplication();
		ImageView driver_log_img = (ImageView) findViewById(R.id.driver_log_img);
		ImageView vehicle_log_img = (ImageView) findViewById(R.id.vehicle_log_img);

		driver_log_img.setOnClickListener(this);
		vehicle_log_img.setOnClickListener(this);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			break;

		case R.id.edt_date:
			showDatePopUp(R.id.edt_date);
			break;

		case R.id.btn_driver_submit:

			// getSelectedItemId returns the cursor's _id column, so 0 is the placeholder row; in
			// that case the dialog stays open and nothing is synced.
			long driverId = spin_detail.getSelectedItemId();
			if (driverId == 0) {
				break;
			}
			// The dialog is dismissed only after syncLog returns.
			new SyncDriverLog(this).syncLog(String.valueOf(driverId), "ADMIN");
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			break;

		case R.id.driver_log_img:

			driverlogInfoPopUp();
			break;

		case R.id.vehicle_log_img:

			vehicleLogInfoPopUp();
			break;

		case R.id.btn_veh_submit:

			Intent intent = new Intent(this, VehicleDirectionActivity.class);

			// The id passed is the VEHICLE_ID from the cursor's _id column, and LogDate is in
			// seconds.
			intent.putExtra("VehicleId", spin_detail.getSelectedItemId());
			intent.putExtra("LogDate", selectTime);
			startActivity(intent);

			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			break;
		}
	}

	private void driverlogInfoPopUp() {

		try {
			if (dialog == null) {
				dialog = new Dialog(this);
			}
			// Setting the layout on the reused dialog replaces the other pop-up's content, so the
			// spinner and buttons are looked up after this call.
			dialog.setContentView(R.layout.driver_log_info_pop_up);
			dialog.setTitle("Driver Log Details");
			dialog.setCancelable(false);
			dialog.show();

			spin_detail = (Spinner) dialog.findViewById(R.id.spin_detail);
			Button btn_driver_submit = (Button) dialog
					.findViewById(R.id.btn_driver_submit);
			Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);

			btn_driver_submit.setOnClickListener(this);

			btn_cancel.setOnClickListener(this);

			fillSpinDriverName(spin_detail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			showDatePopUp(R.id.edt_date);
		}
	}

	/***
	 * Showing custom date picker
	 */
	private void showDatePopUp(int viewId) {

		try {

			// The picker reports back through getDate with the same view id.
			CustomDatePicker customDate = new CustomDatePicker(viewId, this);
			customDate.showDatePicker();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * to show vehicle log card pop up on the screen.
	 */
	public void vehicleLogInfoPopUp() {

		try {
			if (dialog == null) {
				dialog = new Dialog(this);
			}
			dialog.setContentView(R.layout.vehicle_log_info_pop_up);
			dialog.setTitle("Vehicle Log Details");
			dialog.setCancelable(false);
			dialog.show();
			spin_detail = (Spinner) dialog.findViewById(R.id.spin_detail);
			Button btn_veh_submit = (Button) dialog
					.findViewById(R.id.btn_veh_submit);
			Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
			btn_veh_submit.setOnClickListener(this);

			btn_cancel.setOnClickListener(this);

			fillSpinVehicleNo(spin_detail);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	private void fillSpinVehicleNo(Spinner spin_vehicle_no) {
		DataBaseHelper dbManager = new DataBaseHelper(this);

		try {
			String from[] = { "VEHICLE_NUMBER" };
			int to[] = { android.R.id.text1 };
			// UNION ALL puts a fixed row with _id 0 ahead of the company's vehicles;
			// SimpleCursorAdapter requires the column to be named _id.
			String sql = "SELECT 0 as _id, '---Select---' as VEHICLE_NUMBER UNION ALL SELECT VEHICLE_ID AS _id, "
					+ "VEHICLE_NUMBER FROM TBL_VEHICLES "
					+ "" + "WHERE COMPANY_ID =" + mPrefs.getStringValue("company_id", "");
			Log.i("info", "sql at VEHICLE number :" + sql);
			Cursor vehicleNoCursor = dbManager.getCursor(sql);
			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_spinner_dropdown_item,
					vehicleNoCursor, from, to,
					SimpleCursorAdapter.FLAG_AUTO_REQUERY);
			spin_vehicle_no.setAdapter(mAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbManager != null)
				dbManager.close();
		}
	}

	/**
	 * Binding driver Name to the spinner.
	 * 
	 * @param spin_driver_name
	 */
	private void fillSpinDriverName(Spinner spin_driver_name) {
		DataBaseHelper dbManager = new DataBaseHelper(this);

		try {
			String from[] = { "DRIVER_NAME" };
			int to[] = { android.R.id.text1 };
			// Driver names are built as "last,first" and limited to active users of type DRIVER in
			// the company stored in preferences.
			String sql = "SELECT 0 as _id, '---Select---' as DRIVER_NAME UNION ALL SELECT USER_ID AS _id, "
					+ " USER_LAST_NAME||','||USER_FIRST_NAME AS DRIVER_NAME FROM VW_USER "
					+ " WHERE COMPANY_ID ="
					+ mPrefs.getStringValue("company_id", "")
					+ " AND TYPE_CODE = 'DRIVER' AND STATUS = 'A'";
			Log.i("info", "sql at DRIVER_NAME  :" + sql);
			Cursor driverNameCursor = dbManager.getCursor(sql);
			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_spinner_dropdown_item,
					driverNameCursor, from, to,
					SimpleCursorAdapter.FLAG_AUTO_REQUERY);
			spin_driver_name.setAdapter(mAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbManager != null)
				dbManager.close();
		}
	}

	@Override
	public void getDate(int view_id, String year, String month,
			String dayOfMonth, String dateFormat) {

		try {
			// The picker month is 1-based and GregorianCalendar months are 0-based, so a month of
			// "3" becomes index 2, March, and the time is local midnight.
			Date date = new GregorianCalendar(Integer.valueOf(year),Integer.valueOf(month) - 1, Integer.valueOf(dayOfMonth)).getTime();

			// Milliseconds are converted to seconds to match the other times in this code.
			selectTime = date.getTime() / 1000;
			Log.i("info", "select date from picker :" + selectTime);

			Date today = new Date();
			today.setHours(23);
			today.setMinutes(59);
			today.setSeconds(59);

			long maxTime = DateTimeConverterFunction
					.getSecondFromDate(today);
			// minTime is fifteen 86400-second days before today's 23:59:59. A midnight 14 days
			// back is later than minTime and is accepted, while one 15 days back falls before it
			// and is rejected.
			long minTime = maxTime - (86400 * 15);
			Log.i("info", "select maxTime from picker :" + maxTime);
			Log.i("info", "select minTime from picker :" + minTime);
			// only the last 15 days up to the end of today can be selected
			if (selectTime <= minTime || selectTime > maxTime) {
				// An out-of-range pick reopens the picker, but selectTime keeps the rejected value
				// until a new date is picked.
				showDatePopUp(R.id.edt_date);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
