/*
 * A screen showing one vehicle's logged positions for one day as rotated arrow markers on a Google
 * map, with the vehicle number and date above it. onCreate picks the vehicle from the VehicleId
 * extra or, failing that, from preferences. With an extra, it shows the fixed LogDate day and
 * hides the day buttons; otherwise it shows the default day with buttons. showDate writes the date
 * label and calls drawPath, which reads that day's rows from TBL_VEHICLE_LOG into markers or shows
 * an alert. The buttons move two counters, and showGraph parses the date label, shifts it one day
 * and redraws.
 */
package com.fenterex.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenterex.R;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driver.DriverDashBoardSecondActivity;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.TimeZoneConverter;
import com.fenterex.preferences.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VehicleDirectionActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * daysRemaining and daysOffset always change in opposite directions, so their sum stays 15;
	 * showGraph only acts when it receives that sum.
	 */
	private int daysRemaining = 15;
	private int daysOffset = 0;
	private GoogleMap googleMap;
	private AppPreferences mPrefs;
	private ApplicationClass applicationObj;
	/**
	 * Rebuilt on every drawPath call and holds the points plotted for the current day.
	 */
	private List<LatLng> latLngList;
	private String vehicleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_direction);
		applicationObj = (ApplicationClass) getApplication();
		mPrefs = AppPreferences.getAppPreferences(this);
		
		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		Button previous = (Button)findViewById(R.id.btn_previous_date);
		Button next= (Button)findViewById(R.id.btn_next_date);
		previous.setOnClickListener(this);
		next.setOnClickListener(this);
		long vehId = this.getIntent().getLongExtra("VehicleId",0);
		// A zero extra means none was passed, so the stored vehicle_id preference is used.
		vehicleId = vehId != 0 ? String.valueOf(vehId) : mPrefs.getStringValue("vehicle_id", "");
		if(vehId!=0) {
			long dashBoardDate = this.getIntent().getLongExtra("LogDate",DateTimeConverterFunction.getDefaultSecond());
			next.setVisibility(View.INVISIBLE);
			previous.setVisibility(View.INVISIBLE);
			showVehicleNumber(String.valueOf(vehId));
			// false prefixes the label with "Date :".
			showDate(dashBoardDate,false); 
		}
		else {
			// The bare date form matters because showGraph parses the label as MM/dd/yyyy; the
			// prefixed form is only shown when the buttons are hidden.
			showDate(DateTimeConverterFunction.getDefaultSecond(),true);
			showVehicleNumber(mPrefs.getStringValue("vehicle_id", ""));
		}		
	} 

	@Override 
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_previous_date:
			// Example: starting at 15/0, the first press gives 14/1 (sum 15); after 14 presses the
			// state is 1/14 and further presses do nothing.
			if(daysRemaining<=15&&daysRemaining>1) {
				daysRemaining--;
				daysOffset++;
				
				Log.i("info","m before show graph btn_previous_date"+daysRemaining);
				Log.i("info","n before show graph btn_previous_date"+daysOffset);
				
				// Removes the previous day's markers before the new day is drawn.
				googleMap.clear();
				// -1 moves the shown day one day back.
				showGraph(-1,daysRemaining+daysOffset);
			}
			break;
		case R.id.btn_next_date:
			// Forward moves are only allowed after at least one step back, so the view never
			// passes the starting day.
			if(daysOffset>0&&daysOffset<15) {
				daysRemaining++;
				daysOffset--;
				Log.i("info","m before show graph btn_next_date"+daysRemaining);
				Log.i("info","n before show graph btn_next_date"+daysOffset);
			
				googleMap.clear();
				showGraph(1,daysRemaining+daysOffset);
			}
			break;
		}
	}
	
	private void showDate(long seconds,boolean dateFlag) {
		try {
			TextView txtDate = (TextView)findViewById(R.id.txt_date_view);
			
			// The value is in seconds; Date expects milliseconds.
			Date today = new Date( ((long)seconds)*1000);
			SimpleDateFormat sdtf = new SimpleDateFormat("MM/dd/yyyy");
			sdtf.format(today);
			Log.i("info", "show date  :" + sdtf.format(today));
			TimeZoneConverter tz = new TimeZoneConverter();
			String fromTZ = applicationObj.getTimeZone();
			String toTZ = "Etc/UTC";
			// Reinterprets the date from the application's time zone to UTC and formats it as
			// MM/dd/yyyy.
			String date = tz.updateTimeZone(today,fromTZ,toTZ, "MM/dd/yyyy");
			
			if(dateFlag==false)
				txtDate.setText("Date :"+date);
			else 
				txtDate.setText(date);
			// Draws the path for the original seconds value, not the converted label.
			drawPath(seconds);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void drawPath(long date) {
		DataBaseHelper dbManager = null;
		Cursor vehicleLogCursor = null;
		try {
			dbManager = new DataBaseHelper(this);
			latLngList = new ArrayList<LatLng>();

			// SQLite DATE with 'UNIXEPOCH','LOCALTIME' reduces both START_DATE and the given
			// seconds to a local calendar day, so every row from that day matches.
			String vehiclelogSql =  "SELECT LATITUDE , LONGITUDE , COURSE_OF_GROUND FROM TBL_VEHICLE_LOG WHERE VEHICLE_ID =" + vehicleId 
					+" AND DATE(START_DATE, 'UNIXEPOCH', 'LOCALTIME') = DATE("+date+",'UNIXEPOCH','LOCALTIME')"; 

			Log.i("info","vehicle log sql :"+vehiclelogSql);
			vehicleLogCursor = dbManager.getCursor(vehiclelogSql);
			if(vehicleLogCursor.moveToFirst()){
				do{
					double lat = vehicleLogCursor.getDouble(vehicleLogCursor.getColumnIndex("LATITUDE"));
					double lng = vehicleLogCursor.getDouble(vehicleLogCursor.getColumnIndex("LONGITUDE"));
					float bearing = vehicleLogCursor.getFloat(vehicleLogCursor.getColumnIndex("COURSE_OF_GROUND"));
					// Rows where either coordinate is exactly zero are skipped and get no marker.
					if(lat!=0&&lng!=0) {
						LatLng storedLatLng = new LatLng(vehicleLogCursor.getDouble(vehicleLogCursor.getColumnIndex("LATITUDE")),
								vehicleLogCursor.getDouble(vehicleLogCursor.getColumnIndex("LONGITUDE")));
						latLngList.add(storedLatLng);
						Marker arrow = googleMap.addMarker(new MarkerOptions()
						.position(storedLatLng)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.arrow315)));   
						// Rotates the arrow icon by the row's course-over-ground value, in degrees
						// clockwise.
						arrow.setRotation(bearing); 
					}
				}while(vehicleLogCursor.moveToNext());
			}
			else {
				// An empty result shows an alert instead of markers.
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle("Message");
				alert.setMessage("No vehicle log for this date.");
				alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.show();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			// Runs on success and after exceptions, so the cursor and helper are always released.
			if (vehicleLogCursor != null)
				vehicleLogCursor.close();
			if (dbManager != null)
				dbManager.close();
		}
	}
	
	private void showGraph(int i,int j) {
		
		Log.i("info","i in show graph "+i);
		Log.i("info","j in show graph "+j);
		
		// Only the sum 15, which the click handlers keep, proceeds; any other value just logs.
		if(j==15) {
			TextView txtDate = (TextView)findViewById(R.id.txt_date_view);
			String dateString = (String) txtDate.getText();
			Log.i("info","dateString 1 "+dateString);
			
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy"); 
			try {
				// If parsing fails, the calendar keeps the current time, and the shift starts from
				// now.
				c.setTime(sdf.parse(dateString));
			} 
			catch (ParseException e) {
				e.printStackTrace();
			}
			// i is +1 or -1; Calendar rolls month and year over, e.g. the first of a month minus
			// one becomes the last day of the previous month.
			c.add(Calendar.DATE, i);  // number of days to add
			dateString = sdf.format(c.getTime());
			Toast.makeText(this, dateString, Toast.LENGTH_LONG).show();
			Log.i("info","dateString 2 "+dateString);
			// Rewritten in the bare format so the next button press can parse it again.
			txtDate.setText(dateString);
	
			try {
				Date date = sdf.parse(dateString);
				Log.i("info","date on show graph "+date);

				// Converted to seconds because drawPath compares Unix seconds in SQL.
				long sec = DateTimeConverterFunction.getSecondFromDate(date);
				Log.i("info","sec at show graph "+sec);
				
				drawPath(sec);
			}
			catch(ParseException e){
				e.printStackTrace();
			}
		}
		else 
			Log.i("info","You are unable to see driver graph for driver ");
		
	}
	
	private void showVehicleNumber(String vehNo) {
		DataBaseHelper helper = null;
		Cursor vehicleCursor = null;
		String vehicleNumber = "";
		try {
			String vehicleNumberSql = " SELECT VEHICLE_NUMBER FROM TBL_VEHICLES WHERE VEHICLE_ID =" + vehNo;
			Log.i("info","vehicle number sql:"+vehicleNumberSql);
			helper = new DataBaseHelper(this);
			vehicleCursor = helper.getCursor(vehicleNumberSql);
			// With no matching row, the label shows "Vehicle #:" followed by nothing.
			if(vehicleCursor.moveToFirst()) {
				vehicleNumber = vehicleCursor.getString(vehicleCursor.getColumnIndex("VEHICLE_NUMBER"));
			}
			TextView txt_veh_no = (TextView)findViewById(R.id.txt_veh_no);
			txt_veh_no.setText("Vehicle #:"+vehicleNumber);					
		} 
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (vehicleCursor != null)
				vehicleCursor.close();
			if (helper != null)
				helper.close();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the normal back handling finishes this screen, the dashboard is opened with
		// ISFIRST set to false.
		Intent i = new Intent(this,	DriverDashBoardSecondActivity.class);
		i.putExtra("ISFIRST", false);
		startActivity(i);
	}
}
