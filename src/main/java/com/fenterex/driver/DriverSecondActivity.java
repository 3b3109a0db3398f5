/*
 * Runs the driver dashboard screen. It shows four duty-state tiles, the driver's name and photo,
 * and today's vehicle and address details read from the local SQLite database. It also draws a
 * Gantt chart of the driver log in a WebView, using FusionCharts with XML from CommonFunction. The
 * current state code lives in prevLogType, which only setButtonColor writes. showDriverDetail
 * seeds that code from today's newest log row. Tile clicks change the state, save it through
 * CommonDao, sync the log and redraw the chart. Per-state totals arrive later through the
 * driverLogStateTotalTime callback.
 */
package com.fenterex.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.backGroundServices.DriverLogSync;
import com.fenterex.beans.DispatchBean;
import com.fenterex.beans.DriverBean;
import com.fenterex.dao.CommonDao;
import com.fenterex.dao.DriverDetailDao;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driverlog.DriverLogStateTimeInterface;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CustomAlertDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.util.List;

/**
*
* Main Driver Dashboard to change driver state and show driver detail and logs
*
*/
@SuppressLint("SetJavaScriptEnabled") 
public class DriverSecondActivity extends Activity implements View.OnClickListener,
		DriverLogStateTimeInterface {

	private ApplicationClass app = null;
	Dialog dialog = null;
	private AppPreferences mPrefs;
	/**
	 * Holds the last state code given to setButtonColor ("SB", "OD", "CD" or "DR"). An empty
	 * string means no state has been chosen yet. onClick compares against it to skip re-selecting
	 * the active tile, and it is the value saved as DRIVER_STATE.
	 */
	private String prevLogType = "";
	private TextView txt_sleeping, txt_offduty, txt_onduty, txt_driving;
	private RelativeLayout sleeping_layout, offduty_layout, onduty_layout, driving_layout;
	private DataBaseHelper dbManager; 
	private RelativeLayout rl;
	List<DispatchBean> trip_list;
	private Handler handler=new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mPrefs = AppPreferences.getAppPreferences(this);
		// A non-null bundle means the activity is being recreated, so the application object
		// reloads its values before super.onCreate runs.
		if (savedInstanceState != null) {
			app = (ApplicationClass) getApplication();
			app.setAppValues();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_main_page_layout);
		app = (ApplicationClass) getApplication();
		sleeping_layout = (RelativeLayout) findViewById(R.id.sleeping_layout);
		offduty_layout = (RelativeLayout) findViewById(R.id.offduty_layout);
		onduty_layout = (RelativeLayout) findViewById(R.id.onduty_layout);
		driving_layout = (RelativeLayout) findViewById(R.id.driving_layout);

		txt_sleeping = (TextView) findViewById(R.id.txt_sleeping);
		txt_offduty = (TextView) findViewById(R.id.txt_offduty);
		txt_onduty = (TextView) findViewById(R.id.txt_onduty);
		txt_driving = (TextView) findViewById(R.id.txt_driving);

		Log.i("info",
				"dispatch_id in second Activity:"
						+ (mPrefs.getStringValue("dispatch_id", "")));

		DriverDetailDao driverDetail = new DriverDetailDao();

		DriverBean driverBean = driverDetail.getParticularDriverDetail(this);
		
		// On a fresh instance prevLogType is still "", so this test is false here. The initial
		// highlight comes from showDriverDetail further down instead.
		if (prevLogType != null && !prevLogType.equalsIgnoreCase("")) {
			setButtonColor(prevLogType);
		}
		
		// getStringValue defaults to "", so only a stored, non-empty dispatch id takes this
		// branch. In that case no click listeners are attached, and onClick can never fire for the
		// four tiles.
		if (mPrefs.getStringValue("dispatch_id", "") != null
				&& !mPrefs.getStringValue("dispatch_id", "")
						.equalsIgnoreCase("")) {// to check is dispatch is
												// assigned or not
			// if dispatch is assigned then disable all duty buttons
			sleeping_layout.setEnabled(false); // disable the button
			offduty_layout.setEnabled(false); // disable the button
			onduty_layout.setEnabled(false);
			driving_layout.setEnabled(false);

		} else {
			sleeping_layout.setEnabled(true);
			offduty_layout.setEnabled(true);
			onduty_layout.setEnabled(true);
			driving_layout.setEnabled(true);

			sleeping_layout.setOnClickListener(this);
			offduty_layout.setOnClickListener(this);
			onduty_layout.setOnClickListener(this);
			driving_layout.setOnClickListener(this);
		}
		
		// Reads today's details, sets the tile highlight and draws the chart once before layout.
		showDriverDetail(driverBean);
		
		rl = (RelativeLayout) findViewById(R.id.driver_main_layout);
		ViewTreeObserver observer = rl.getViewTreeObserver();
		// Runs only after the first layout pass. The listener removes itself first, so later
		// layout passes do not reload the WebView again.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		        rl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        // Redraws the chart for the driver stored under "user_id". The current epoch
		        // seconds from getDefaultSecond are passed as a string start date.
		        drawDriverLog((DateTimeConverterFunction.getDefaultSecond())+"",mPrefs.getStringValue("user_id", ""));
		    }
		});
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		// The single menu item opens FuelDialogActivity. Any other item falls through to the
		// default handling.
		inflater.inflate(R.menu.menu_cancel, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items

		switch (item.getItemId()) {
		case R.id.menu_cancel:
			Intent i= new Intent(this,FuelDialogActivity.class);
			startActivity(i);
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View mview) {
		String currentTime=(DateTimeConverterFunction.getDefaultSecond())+"";
		
		switch(mview.getId()){
		case R.id.sleeping_layout:
			
			// Every tile below does nothing unless the "is_speed_zero" preference is true.
			if(mPrefs.getBooleanValue("is_speed_zero")){
				//Ask for speed zero condition
				if (prevLogType != null && !prevLogType.equalsIgnoreCase("")) {
					//Confirm before switching to sleeper berth
					if(!prevLogType.equalsIgnoreCase("SB")){
						// If the driver is already in "SB", nothing is recolored. Otherwise a
						// Yes/No dialog is shown and the change is deferred; the string names
						// sleeperBirthTask below, which applies it on Yes.
						new CustomAlertDialog(this).showAlert("", "Do you really want to be in Sleeper Birth",1002, 0, "Yes", "No","sleeperBirthTask");
					}
						
				} else {
					//Enable sleeper Birth
					setButtonColor("SB");
					new DriverLogSync(this).syncDriverLog();
					drawDriverLog((DateTimeConverterFunction.getDefaultSecond())+"",mPrefs.getStringValue("user_id", ""));
				}
			
				// Runs right after the dialog is shown, so while confirmation is pending the saved
				// DRIVER_STATE is still the previous state.
				new CommonDao().setDataInUserLastStatus("DRIVER_STATE",prevLogType, this);
				
			}
			break;
		// Choosing the state already active skips the recolor but still saves, syncs and redraws.
		// For example, a second tap while in "OD" only refreshes the chart.
		case R.id.offduty_layout: // Off Duty
			if(mPrefs.getBooleanValue("is_speed_zero")){
				if (prevLogType != null && !prevLogType.equalsIgnoreCase("")) {
					//Enable Off Duty
					if(!prevLogType.equalsIgnoreCase("OD"))
						setButtonColor("OD");
				} else {
					//Enable Off Duty
					setButtonColor("OD");
				}
			new CommonDao().setDataInUserLastStatus("DRIVER_STATE",prevLogType, this);	
			new DriverLogSync(this).syncDriverLog();
			drawDriverLog((DateTimeConverterFunction.getDefaultSecond())+"",mPrefs.getStringValue("user_id", ""));
			}
			break;
		// Same flow as off duty, using the "CD" code for the on-duty tile.
		case R.id.onduty_layout:
			if(mPrefs.getBooleanValue("is_speed_zero")){
				if (prevLogType != null && !prevLogType.equalsIgnoreCase("")) {
					//Enable ON-Duty Duty
					if(!prevLogType.equalsIgnoreCase("CD"))
						setButtonColor("CD");
				} else {
					//Enable ON-Duty Duty
					setButtonColor("CD");
				}
				new CommonDao().setDataInUserLastStatus("DRIVER_STATE",prevLogType, this);
				new DriverLogSync(this).syncDriverLog();
				drawDriverLog((DateTimeConverterFunction.getDefaultSecond())+"",mPrefs.getStringValue("user_id", ""));
			}
			break;
		// The vehicle-assigned path would set "DR" the same way. The other path only shows an
		// alert and changes no state.
		case R.id.driving_layout:
			if(mPrefs.getBooleanValue("is_speed_zero")){
				boolean is_vehicle_assigned = false;
				
				if (is_vehicle_assigned) {
					if (prevLogType != null && !prevLogType.equalsIgnoreCase("")) {
						//Enable Dring Duty
						if(!prevLogType.equalsIgnoreCase("DR"))
							setButtonColor("DR");
					} else {
						//Enable Driving Duty
						setButtonColor("DR");
					}
					
					new CommonDao().setDataInUserLastStatus("DRIVER_STATE", prevLogType, this);
					new DriverLogSync(this).syncDriverLog();
						drawDriverLog((DateTimeConverterFunction.getDefaultSecond()) + "", mPrefs.getStringValue("user_id", ""));
				} else { // driving cannot be selected from this screen, so show an alert
					new CustomAlertDialog(this)
					.showAlert("Alert!", "More then one driver cannot be on driving position at same time", 0, R.drawable.ic_alert_red, "YES", "",
							"firstStartDispatchTask");
				}
			}
			break;
			
		}
		
	}
	
	/**
	 * On Yes, applies the sleeper state, saves it, syncs the log and redraws the chart. On No,
	 * prevLogType and the tiles stay as they were.
	 */
	public void sleeperBirthTask(Boolean isOk){
		if(isOk){
			String currentTime=(DateTimeConverterFunction.getDefaultSecond())+"";
			setButtonColor("SB");
			new CommonDao().setDataInUserLastStatus("DRIVER_STATE",prevLogType, this);
			new DriverLogSync(this).syncDriverLog();
			drawDriverLog((DateTimeConverterFunction.getDefaultSecond())+"",mPrefs.getStringValue("user_id", ""));
		}
	}

	
	public void currentDateTime() {
	}

	/**
	 * set Button color according to driver status
	 * 
	 * @param type
	 */
	@SuppressLint("ResourceAsColor")
	private void setButtonColor(String type) {
		// Stored before any checks, so an unknown or empty code is still recorded. Such a code
		// leaves all four tiles in the unselected style. Matching ignores case, so "od" highlights
		// off duty.
		prevLogType = type;
		// A null type makes the first equalsIgnoreCase throw. The exception is caught and printed,
		// leaving prevLogType null and the tiles unchanged.
		try {
			if (type.equalsIgnoreCase("SB")) {
				txt_sleeping.setTextColor(Color.WHITE);
				sleeping_layout
						.setBackgroundResource(R.drawable.selected_driver_duty_boundary);
			} else {
				txt_sleeping.setTextColor(getResources().getColor(R.color.text_color));
				sleeping_layout.setBackgroundResource(R.drawable.driver_duty_boundary);
			}

			if (type.equalsIgnoreCase("OD")) {
				txt_offduty.setTextColor(Color.WHITE);
				offduty_layout
						.setBackgroundResource(R.drawable.selected_driver_duty_boundary);
			} else {
				txt_offduty.setTextColor(getResources().getColor(R.color.text_color));
				offduty_layout
						.setBackgroundResource(R.drawable.driver_duty_boundary);
			}

			if (type.equalsIgnoreCase("CD")) {
				txt_onduty.setTextColor(Color.WHITE);
				onduty_layout
						.setBackgroundResource(R.drawable.selected_driver_duty_boundary);
			} else {
				txt_onduty.setTextColor(getResources().getColor(R.color.text_color));
				onduty_layout
						.setBackgroundResource(R.drawable.driver_duty_boundary);
			}

			if (type.equalsIgnoreCase("DR")) {
				txt_driving.setTextColor(Color.WHITE);
				driving_layout
						.setBackgroundResource(R.drawable.selected_driver_duty_boundary);
			} else {
				txt_driving.setTextColor(getResources().getColor(R.color.text_color));
				driving_layout
						.setBackgroundResource(R.drawable.driver_duty_boundary);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Getting Result on open dialog and log the outcome
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the outcome; no value from the returned Intent is read.
		if (requestCode == 1 && resultCode == RESULT_OK) { // fire bundle from driver info
			Log.i("info","Get values for Driver bean at DriverSecondActivity");
		} else {
			Log.i("info","Fail to get values for Driver bean at DriverSecondActivity");
		}
	}

	/**
	 * Show data at Main Screen
	 * 
	 * @param driverBean
	 */
	public void showDriverDetail(DriverBean driverBean) {

		 View driver_detail_lay= this.findViewById(R.id.driver_duty_detail);
		TextView txt_driver_name_dialog=(TextView) driver_detail_lay.findViewById(R.id.txt_driver_name);
		ImageView img_driver_icon=(ImageView) driver_detail_lay.findViewById(R.id.img_driver_icon);

		// The activity-wide lookup returns the first view with this id in the tree, which may be
		// the same view found inside driver_duty_detail.
		TextView txt_driver_name=(TextView) this.findViewById(R.id.txt_driver_name);
		
		String imageName = driverBean.getImageName();//to get image name
		// A null image name keeps the layout's default icon. If the file cannot be decoded,
		// decodeFile returns null and the ImageView is cleared.
		if (imageName != null) {
			String store = Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/" + imageName;
			Log.i("info","store at login driver activity " + store);
			Bitmap retrievedBitmap = BitmapFactory.decodeFile(store);
			img_driver_icon.setImageBitmap(retrievedBitmap);
		}
		
		String driverProfileName=driverBean.getProfileDriverName();
		
		txt_driver_name_dialog.setText(driverProfileName
				);
		txt_driver_name.setText(driverProfileName);
		
		ClearableEditText edt_plate_no = (ClearableEditText) this.findViewById(R.id.edt_plate_no);
		ClearableEditText edt_vehicle_no = (ClearableEditText) this.findViewById(R.id.edt_vehicle_no);
		ClearableEditText edt_address = (ClearableEditText) this.findViewById(R.id.edt_address);
		
		// Because max() is used without GROUP BY, SQLite always returns exactly one row, and the
		// bare columns come from the row holding the highest DRIVER_LOG_ID. Only logs whose
		// START_TIME, read as unix-epoch seconds in local time, falls on today's local date are matched.
		String vehicleDetailSql = "SELECT max(DRIVER_LOG_ID) , LOG_TYPE, DL.VEHICLE_ID, VEHICLE_NUMBER, "
				+ " ODOMETER_START_READING, ODOMETER_END_READING, LICENSE_PLATE_NO, IFNULL(USER_FIRST_NAME,'') as USER_FIRST_NAME, IFNULL(USER_MIDDLE_NAME,'') as USER_MIDDLE_NAME, "
				+ "IFNULL(USER_LAST_NAME,'') as USER_LAST_NAME, FULL_ADDRESS FROM TBL_DRIVER_LOGS  DL "
				+"LEFT JOIN TBL_VEHICLES V ON DL.VEHICLE_ID=V.VEHICLE_ID "
				+"LEFT JOIN VW_ADDRESSES A ON DL.DRIVER_ID=A.SOURCE_ID "
				+"LEFT JOIN TBL_USERS U ON DRIVER_ID=U.USER_ID "
				+"WHERE date(DL.START_TIME,'unixepoch','localtime') = date('now','localtime')";
		// The helper is created per call and closed below once the single row has been read.
		Log.i("info", "vehicle detail sql :" + vehicleDetailSql);
		dbManager = new DataBaseHelper(this);

		Cursor vehicleDetailCursor = null;
		try {

			vehicleDetailCursor = dbManager.getCursor(vehicleDetailSql);
			// With no logs today, the aggregate still yields one row with null columns. In that
			// case the fields receive nulls and LOG_TYPE maps to "", which clears every tile
			// highlight.
			if (vehicleDetailCursor.moveToFirst()) {
				edt_plate_no.setText(vehicleDetailCursor.getString(vehicleDetailCursor.getColumnIndex("LICENSE_PLATE_NO")));//licence_plate_no
				edt_vehicle_no.setText(vehicleDetailCursor.getString(vehicleDetailCursor.getColumnIndex("VEHICLE_NUMBER")));//vehicle_number
				edt_address.setText(vehicleDetailCursor.getString(vehicleDetailCursor.getColumnIndex("FULL_ADDRESS")));
				// A null LOG_TYPE is turned into "" so setButtonColor does not throw and the tiles
				// are reset instead.
				setButtonColor(vehicleDetailCursor.getString(vehicleDetailCursor.getColumnIndex("LOG_TYPE"))==null?"":vehicleDetailCursor.getString(vehicleDetailCursor.getColumnIndex("LOG_TYPE")));
			}
			
			if (vehicleDetailCursor != null)
				vehicleDetailCursor.close();
			if (dbManager != null)
				dbManager.close();
		} catch (Exception e) {
			Log.i("info", "Exception in :" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (vehicleDetailCursor != null)
				vehicleDetailCursor.close();

			if (dbManager != null)
				dbManager.close();
		}
		
		 // Draws the chart again with the current time. Together with onCreate's layout listener,
		 // the chart is loaded twice when the screen opens.
		 drawDriverLog((DateTimeConverterFunction.getDefaultSecond())+"",mPrefs.getStringValue("user_id", ""));
		
	
	}
	/**
	 * Builds an HTML page that loads FusionCharts.js from the app assets and renders a Gantt chart
	 * from the log XML. The chart takes the full display width in pixels and a fixed height of
	 * 360. For example, a 1080-pixel-wide display gives a chart of " 1080 " by " 360 ". Any
	 * exception is printed and the WebView keeps its previous content.
	 */
	private void drawDriverLog(String start_date, String driver_id) {
		
		try{
		Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int y = size.y;
        int height = 360;

		Log.i("exp", "Time :: " + start_date);
		Log.i("exp", "Id :: " + driver_id);

		Log.i("exp", "Driverlog is called");
		String company_id = mPrefs.getStringValue("company_id", "");
		CommonFunction cf = new CommonFunction(this);
		// Fetches the chart XML for this company, driver and start time. The result is inserted
		// verbatim into a double-quoted JavaScript string. So it must contain no unescaped double
		// quotes or line breaks, or the page script will not parse.
		String summary = cf.getDriverLog(company_id, driver_id, start_date);

		
		String xmlData=summary;
		summary = "<html>  \t\t"
				+ "<head>  \t\t\t<title>Multi Series Step Line Chart</title>\t\t\t\t<script type=\"text/javascript\" src=\"file:///android_asset/FusionCharts.js\"></script>\t\t\t</head>         <body> \t\t\t<div align='center' id=\"chartContainer\">FusionCharts XT will load here!</div>\t\t\t\t<script type=\"text/javascript\">    \t\t\t\tvar myChart = new FusionCharts( \"Gantt\",\"myChartId\", \" "+width+" \",\" "+height+" \", \"0\", \"1\" );   \t\t\t\tmyChart.setXMLData(\""
				+ xmlData
				+ "\");     \t \t\tmyChart.render(\"chartContainer\"); \t\t\t\t</script>     \t</body> \t</html>";
		WebView web_view = (WebView) findViewById(R.id.main_activity_driver_log);
		// JavaScript is required because the chart is created and rendered by the inline script.
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.getSettings().setPluginState(WebSettings.PluginState.ON);
		web_view.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		Toast.makeText(this, "OnRestart", 1).show();
		super.onResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	/**
	 * super finishes this activity first, and then the dashboard is started with ISFIRST set to
	 * false.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent i= new Intent(this,DriverDashBoardSecondActivity.class);
		i.putExtra("ISFIRST", false);
		startActivity(i);
	}
	/**
	 * Receives the computed total time per duty state. Only the four totals are used; the driver
	 * id, name, passed-in layout, flag and request code are ignored. The values are written into
	 * the driver_duty_detail block of this screen.
	 */
	@Override
	public void driverLogStateTotalTime(String offDutyTotalTime,
			String sbTotalTime, String onDutyTotalTime,
			String drivingTotalTime, String driverId, String driverName,final View driver_detail_layout,
			boolean logExistForSelectDate, int requestCode) {
		View driver_detail_lay= this.findViewById(R.id.driver_duty_detail);
		
		((TextView) driver_detail_lay
				.findViewById(R.id.txt_on_duty_time_value))
				.setText(onDutyTotalTime);
		((TextView) driver_detail_lay
				.findViewById(R.id.txt_off_duty_time_value))
				.setText(offDutyTotalTime);
		((TextView) driver_detail_lay
				.findViewById(R.id.txt_on_driving_time_value))
				.setText(drivingTotalTime);
		((TextView) driver_detail_lay
				.findViewById(R.id.txt_on_sleeping_time_value))
				.setText(sbTotalTime);

	}
	
	/**
	 * Runnable that calls currentDateTime() every second until interrupted
	 */
	class CountDown implements Runnable {
		@Override
		public void run() {
			// Loops until the running thread's interrupt flag is set.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					currentDateTime();
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					// Catching InterruptedException clears the interrupt flag. Setting it again
					// lets the while test see it and end the loop. Other exceptions are logged and
					// the loop keeps running.
					Thread.currentThread().interrupt();
					ex.printStackTrace();
				} catch(Exception ex){
					Log.i("error","Exception Occured :: "+ex.getMessage());
					
				}
			}
		}

	}
}
