/*
 * Shows one dispatch read-only in a dialog-style screen. onCreate takes the DispatchBean from the
 * launching intent's DISPATCH_BEAN extra and hands it to setDispatchDetailInLayout. That method
 * copies the bean's text fields into views, then runs a SQLite query that joins today's date with
 * the local clock time of each of the four stored epoch-second times. Each result is parsed back
 * using the date-format preference plus HH:mm and passed through DateTimeConverterFunction and
 * CommonFunction before display. Touching outside does not close the screen; the cross button
 * calls onBackPressed.
 */
package com.fenterex;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenterex.beans.DispatchBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DriverDispatchDetailsDialogActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Assigned on each call to setDispatchDetailInLayout, so it stays null until onCreate reaches
	 * that call.
	 */
	private AppPreferences mPrefs;
	private DispatchBean dispatchBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_driver_dispatch_details_dialog);
		
		// If the extra is missing, this is null and the first getter call below throws inside the
		// try, so every field stays empty.
		dispatchBean = (DispatchBean) getIntent().getSerializableExtra("DISPATCH_BEAN");
		ImageButton imgCross = (ImageButton) findViewById(R.id.btn_cross);
		imgCross.setOnClickListener(this);
		setDispatchDetailInLayout(dispatchBean);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.driver_dispatch_details_dialog, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// Consumes the settings item without doing anything; other items get the default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Text fields are filled first so they still show if the query or parsing fails later; the
	 * catch only prints the stack trace.
	 */
	public void setDispatchDetailInLayout(DispatchBean dispatchBean) {
		DataBaseHelper db = new DataBaseHelper(this);
		Cursor cursor = null;
		mPrefs = AppPreferences.getAppPreferences(this);
		try {

			String startTime = "";
			String endTime = "";
			String loadingTime = "";
			String unloadingTime = "";
			String dateFormat = "";
			
			
			
			TextView editText;
			editText = (TextView) findViewById(R.id.edt_customer_name);
			editText.setText(dispatchBean.getCustomerName());
			
			editText = (TextView) findViewById(R.id.edt_dispatch_no);
			editText.setText(dispatchBean.getDispatchNo());
			
			editText = (TextView) findViewById(R.id.edt_dispatch_description);
			editText.setText(dispatchBean.getDescription());
			
			editText = (TextView) findViewById(R.id.edt_dispatch_start_address);
			editText.setText(dispatchBean.getPickUpPlace());
			
			editText = (TextView) findViewById(R.id.edt_dispatch_end_address);
			editText.setText(dispatchBean.getDropOffPlace());
			
			editText = (TextView) findViewById(R.id.edt_first_driver);
			editText.setText(dispatchBean.getFirstDriver());
			
			editText = (TextView) findViewById(R.id.edt_second_driver);
			editText.setText(dispatchBean.getSecondDriver());
			
			editText = (TextView) findViewById(R.id.edt_third_driver);
			editText.setText(dispatchBean.getThirdDriver());
			
			editText = (TextView) findViewById(R.id.edt_vehicle_number);
			editText.setText(dispatchBean.getVehicleNo());
			
			RadioGroup radio_daily_basis;
			radio_daily_basis = (RadioGroup) findViewById(R.id.radio_daily_basis);
			startTime = dispatchBean.getStartTime();
			endTime = dispatchBean.getEndTime();
			loadingTime = dispatchBean.getPickUpDate();
			unloadingTime = dispatchBean.getDropOffDate();
			// The date_format preference, with MM/dd/yyyy as the default, formats today's date
			// here and later parses the query results with HH:mm appended, so both uses must
			// agree.
			dateFormat = mPrefs.getStringValue("date_format", "MM/dd/yyyy");
			SimpleDateFormat sdfDate = new SimpleDateFormat(dateFormat);
			Date dateTime = new Date();
			String date = sdfDate.format(dateTime);
			String sql;
			// A null time becomes the quoted text null, because String.valueOf turns null into
			// that word before escaping.
			String qDate = quote(date);
			String qStart = quote(startTime);
			String qEnd = quote(endTime);
			String qLoading = quote(loadingTime);
			String qUnloading = quote(unloadingTime);
			// A null daily-basis value throws here and is caught below; YES or Y, in any letter
			// case, checks the yes button. Both branches build the same query, so only the checked
			// button depends on this flag.
			if (dispatchBean.getDailyBasis().equalsIgnoreCase("YES") || dispatchBean.getDailyBasis().equalsIgnoreCase("Y")) {
				radio_daily_basis.check(R.id.radio_yes);
				// Each column joins today's date text with the HH:MM of an epoch-second value in
				// local time. For example, a start time of 3600 on a device at UTC+2 gives today's
				// date followed by 03:00.
				sql = "select (select "+qDate+")||' '||strftime('%H:%M" + "',"+qStart+",'unixepoch','localtime') as DISPATCH_START_TIME, "+
						"(select "+qDate+")||' '||strftime('%H:%M" + "',"+qEnd+",'unixepoch','localtime') as DISPATCH_END_TIME,"+
						"(select "+qDate+")||' '||strftime('%H:%M" + "',"+qLoading+",'unixepoch','localtime') as DISPATCH_LOADING_TIME,"+
						"(select "+qDate+")||' '||strftime('%H:%M" + "',"+qUnloading+",'unixepoch','localtime') as DISPATCH_UNLOADING_TIME ";
				Log.i("info",
						"sql at TripListAdapter when daily basis is yes"
								+ sql);
			} else {
				radio_daily_basis.check(R.id.radio_no);
				sql = "select (select "+qDate+")||' '||strftime('%H:%M" + "',"+qStart+",'unixepoch','localtime') as DISPATCH_START_TIME, "+
						"(select "+qDate+")||' '||strftime('%H:%M" + "',"+qEnd+",'unixepoch','localtime') as DISPATCH_END_TIME,"+
						"(select "+qDate+")||' '||strftime('%H:%M" + "',"+qLoading+",'unixepoch','localtime') as DISPATCH_LOADING_TIME,"+
						"(select "+qDate+")||' '||strftime('%H:%M" + "',"+qUnloading+",'unixepoch','localtime') as DISPATCH_UNLOADING_TIME ";
				Log.i("info",
						"sql at TripListAdapter when daily basis is not yes"
								+ sql);
			}
			// Disabling the group makes the flag display-only.
			radio_daily_basis.setEnabled(false);
			cursor = db.getCursor(sql);
			Date date1;
			if (cursor.moveToFirst()) {
				startTime = cursor.getString(cursor
						.getColumnIndex("DISPATCH_START_TIME"));
				endTime = cursor.getString(cursor
						.getColumnIndex("DISPATCH_END_TIME"));
				loadingTime = cursor.getString(cursor
						.getColumnIndex("DISPATCH_LOADING_TIME"));
				unloadingTime = cursor.getString(cursor
						.getColumnIndex("DISPATCH_UNLOADING_TIME"));
				// the query yields 24-hour times (%H:%M)
				dateFormat = dateFormat+" HH:mm";
				// Appending the clock pattern matches the date, space and time text that each
				// query column produces.
				SimpleDateFormat sdfDateTime = new SimpleDateFormat(dateFormat);
				
				// A ParseException skips the rest of this block, so none of the four time views is
				// set.
				date1 = (Date) sdfDateTime.parse(startTime);
				
				// Each parsed value is turned into seconds and reformatted by CommonFunction, and
				// the result replaces the raw query text.
				long sec = DateTimeConverterFunction.getSecondFromDate(date1);
				String formattedDateTime = new CommonFunction(this)
						.getFormattedDateTime(sec);
				startTime = formattedDateTime;
				
				date1 = sdfDateTime.parse(endTime);
				sec = DateTimeConverterFunction.getSecondFromDate(date1);
				formattedDateTime = new CommonFunction(this)
						.getFormattedDateTime(sec);
				endTime = formattedDateTime;
				
				date1 = sdfDateTime.parse(loadingTime);
				sec = DateTimeConverterFunction.getSecondFromDate(date1);
				formattedDateTime = new CommonFunction(this)
						.getFormattedDateTime(sec);
				loadingTime = formattedDateTime;
				
				date1 = sdfDateTime.parse(unloadingTime);
				sec = DateTimeConverterFunction.getSecondFromDate(date1);
				formattedDateTime = new CommonFunction(this)
						.getFormattedDateTime(sec);
				unloadingTime = formattedDateTime;
				
				// The four time views are written only after all four values have converted.
				TextView editText_dispatch_start_time = (TextView) findViewById(R.id.edt_dispatch_start_time);
				editText_dispatch_start_time.setText(startTime);
				
				TextView editText_dispatch_loading_time = (TextView) findViewById(R.id.edt_dispatch_loading_time);
				editText_dispatch_loading_time.setText(loadingTime);
				
				TextView editText_dispatch_end_time = (TextView) findViewById(R.id.edt_dispatch_end_time);
				editText_dispatch_end_time.setText(endTime);
				
				TextView editText_dispatch_unloading_time = (TextView) findViewById(R.id.edt_dispatch_unloading_time);
				editText_dispatch_unloading_time.setText(unloadingTime);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor and the database even when the query or
			// parsing fails.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}
	/**
	 * sqlEscapeString returns the value inside single quotes with any embedded quotes doubled,
	 * which makes it a SQL string literal.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_cross:
			// onBackPressed closes the activity, the same as pressing the back key.
			onBackPressed();
			break;
		}
	}
}
