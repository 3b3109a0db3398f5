/*
 * Dialog-style screen that shows one dispatch passed in the DISPATCH_BEAN intent extra. onCreate
 * reads the bean and hands it to setDispatchDetailInLayout. That method copies the bean's text
 * fields into the layout, then rewrites its four epoch-second times as today's date plus each
 * time's local hour and minute. Those strings are built by SQLite, parsed back with the
 * date_format preference and shown through CommonFunction.getFormattedDateTime. The cross button
 * is the only click handled and closes the screen as Back does.
 */
package com.fenterex.driver;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.beans.DispatchBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DriverDispatchDetailsDialogActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Assigned in setDispatchDetailInLayout, so it is null until that method has run.
	 */
	private AppPreferences mPrefs;
	private DispatchBean dispatchBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside the dialog do not close it; only the cross button or Back do.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_driver_dispatch_details_dialog);
		// The bean is not null-checked; a missing extra makes the first getter in
		// setDispatchDetailInLayout throw inside its try block, where the error is only printed.
		dispatchBean=(DispatchBean) getIntent().getSerializableExtra("DISPATCH_BEAN");
		ImageButton imgCross = (ImageButton) findViewById(R.id.btn_cross);
		imgCross.setOnClickListener(this);
		setDispatchDetailInLayout(dispatchBean);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cross:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	// Shows the dispatch details, with its times shown for today's date
		public void setDispatchDetailInLayout(DispatchBean dispatchBean) {
			String sql = null;
			String startTime = null;
			String endTime = null;
			String loadingTime = null;
			String unloadingTime = null;
			Cursor cursor = null;
			DataBaseHelper db = new DataBaseHelper(this);
			mPrefs=AppPreferences.getAppPreferences(this);
			try {
				TextView customerName = (TextView) findViewById(R.id.edt_customer_name);
				customerName.setText(dispatchBean.getCustomerName());
				TextView txtDispatchNo = (TextView) findViewById(R.id.edt_dispatch_no);
				txtDispatchNo.setText(dispatchBean.getDispatchNo());
				TextView txtDescription = (TextView) findViewById(R.id.edt_dispatch_description);
				txtDescription.setText(dispatchBean.getDescription());
				TextView txtStartLocation = (TextView) findViewById(R.id.edt_dispatch_start_address);
				txtStartLocation.setText(dispatchBean.getPickUpPlace());
				TextView txtEndLocation = (TextView) findViewById(R.id.edt_dispatch_end_address);
				txtEndLocation.setText(dispatchBean.getDropOffPlace());
				TextView txtFirstDriver = (TextView) findViewById(R.id.edt_first_driver);
				txtFirstDriver.setText(dispatchBean.getFirstDriver());
				TextView txtSecondDriver = (TextView) findViewById(R.id.edt_second_driver);
				txtSecondDriver.setText(dispatchBean.getSecondDriver());
				TextView txtThirdDriver = (TextView) findViewById(R.id.edt_third_driver);
				txtThirdDriver.setText(dispatchBean.getThirdDriver());
				TextView txtVehNo = (TextView) findViewById(R.id.edt_vehicle_number);
				txtVehNo.setText(dispatchBean.getVehicleNo());
				RadioGroup dailyGroup=(RadioGroup) findViewById(R.id.radio_daily_basis);
				startTime = dispatchBean.getStartTime();
				endTime = dispatchBean.getEndTime();
				loadingTime = dispatchBean.getPickUpDate();
				unloadingTime = dispatchBean.getDropOffDate();
					// This pattern formats today's date inside the SQL and, with " HH:mm"
					// appended, parses the query results below, so both uses depend on the same
					// preference value. With the default, each result is today's date as
					// MM/dd/yyyy, a space, then HH:mm.
					String format= mPrefs.getStringValue("date_format", "MM/dd/yyyy");
					SimpleDateFormat formater = new SimpleDateFormat(format);
					Date placed = new Date();
					String todayDate=formater.format(placed);
					// Both branches build the same query; only the checked radio button differs.
					// "YES" or "Y" in any letter case selects radio_yes.
					if (dispatchBean.getDailyBasis().equalsIgnoreCase("YES") || dispatchBean.getDailyBasis().equalsIgnoreCase("Y")) {
						sql = "select (select '"+ todayDate	+"')||' '||strftime('%H:%M','" + startTime	+ "','unixepoch','localtime') as DISPATCH_START_TIME, "
								+ "(select '"+ todayDate+"')||' '||strftime('%H:%M','" + endTime+ "','unixepoch','localtime') as DISPATCH_END_TIME,"
								+ "(select '"+ todayDate+"')||' '||strftime('%H:%M','" + loadingTime+ "','unixepoch','localtime') as DISPATCH_LOADING_TIME,"
								+ "(select '"+ todayDate+"')||' '||strftime('%H:%M','" + unloadingTime+ "','unixepoch','localtime') as DISPATCH_UNLOADING_TIME ";
						Log.i("info", "sql at TripListAdapter when daily basis is yes" + sql);
						dailyGroup.check(R.id.radio_yes);
					} else {
						sql = "select (select '"+ todayDate	+"')||' '||strftime('%H:%M','" + startTime	+ "','unixepoch','localtime') as DISPATCH_START_TIME, "
								+ "(select '"+ todayDate+"')||' '||strftime('%H:%M','" + endTime+ "','unixepoch','localtime') as DISPATCH_END_TIME,"
								+ "(select '"+ todayDate+"')||' '||strftime('%H:%M','" + loadingTime+ "','unixepoch','localtime') as DISPATCH_LOADING_TIME,"
								+ "(select '"+ todayDate+"')||' '||strftime('%H:%M','" + unloadingTime+ "','unixepoch','localtime') as DISPATCH_UNLOADING_TIME ";
						Log.i("info", "sql at TripListAdapter when daily basis is not yes" + sql);
						dailyGroup.check(R.id.radio_no);
					}
					// The group only displays the daily-basis flag; the driver cannot change it
					// here.
					dailyGroup.setEnabled(false);
					cursor = db.getCursor(sql);
					// Each of the four values goes through the same steps: parse with format plus
					// " HH:mm", convert to seconds with getSecondFromDate, then format for
					// display. The text views are set only after all four parses, so a
					// ParseException on any value leaves all four time views unset.
					if (cursor.moveToFirst()) {
						startTime = cursor.getString(cursor.getColumnIndex("DISPATCH_START_TIME"));
						endTime = cursor.getString(cursor.getColumnIndex("DISPATCH_END_TIME"));
						loadingTime = cursor.getString(cursor.getColumnIndex("DISPATCH_LOADING_TIME"));
						unloadingTime = cursor.getString(cursor.getColumnIndex("DISPATCH_UNLOADING_TIME"));
						SimpleDateFormat sdfDate = new SimpleDateFormat(format+" HH:mm");
						Date schedule_start_time = sdfDate.parse(startTime);
						long start_time= (DateTimeConverterFunction.getSecondFromDate(schedule_start_time));
						startTime = new CommonFunction(this).getFormattedDateTime(start_time);
						schedule_start_time = sdfDate.parse(endTime);
						long end_time= (DateTimeConverterFunction.getSecondFromDate(schedule_start_time));
						endTime = new CommonFunction(this).getFormattedDateTime(end_time);
						schedule_start_time = sdfDate.parse(loadingTime);
						long loading_time= (DateTimeConverterFunction.getSecondFromDate(schedule_start_time));
						loadingTime = new CommonFunction(this).getFormattedDateTime(loading_time);
						schedule_start_time = sdfDate.parse(unloadingTime);
						long unloading_time= (DateTimeConverterFunction.getSecondFromDate(schedule_start_time));
						unloadingTime = new CommonFunction(this).getFormattedDateTime(unloading_time);
						TextView txtStartTime = (TextView) findViewById(R.id.edt_dispatch_start_time);
						txtStartTime.setText(startTime);
						TextView txtLoadingTime = (TextView) findViewById(R.id.edt_dispatch_loading_time);
						txtLoadingTime.setText(loadingTime);
						TextView txtEndTime = (TextView) findViewById(R.id.edt_dispatch_end_time);
						txtEndTime.setText(endTime);
						TextView txtUnloadingTime = (TextView) findViewById(R.id.edt_dispatch_unloading_time);
						txtUnloadingTime.setText(unloadingTime);
					}
				} catch (Exception e) {
					// Errors are only printed; text fields already set before the failure stay on
					// screen.
					e.printStackTrace();
				} finally {
					if (cursor!= null) {
						cursor.close();
					}
					if (db!= null) {
						db.close();
					}
				}
			}
		
	
	
}
