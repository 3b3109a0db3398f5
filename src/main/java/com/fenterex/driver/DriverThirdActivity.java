/*
 * Shows one driver's daily duty log for a chosen day and lets that driver change duty state and
 * pin remarks to points on the day's timeline. The shown date is held in dateString, and every
 * reload keys off it: the chart in a WebView, the list of log rows, the odometer and address
 * panel, the per-driver totals, the remark labels and a server-side time summary. Date moves come
 * from the arrow buttons through showGraph or from the picker through showGraphByCalendar, and
 * both keep the counters m and n summing to the retention setting. Duty buttons and remark adding
 * work only on today's log, and they write for the driver stored as driving_Driver_id in
 * preferences. Address lookups fall back to reverse geocoding, and the result is written back into
 * the vehicle log.
 */
package com.fenterex.driver;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.adapter.DriverLogAdapter;
import com.fenterex.backGroundServices.SyncRemarkData;
import com.fenterex.beans.DispatchBean;
import com.fenterex.dao.DispatchDetailDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driverlog.DriverLogCommonFunction;
import com.fenterex.driverlog.DriverLogShow;
import com.fenterex.driverlog.DriverLogStateTimeInterface;
import com.fenterex.driverlog.OdometerFunctions;
import com.fenterex.map.AddressInterface;
import com.fenterex.map.GetAddress;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.misc.CustomAlertDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.MySeekBar;
import com.fenterex.picker.CustomDatePickerInterface;
import com.fenterex.picker.CustomLimitedDatePicker;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.profileSettings.CommonSettings;
import com.fenterex.webservice.WebServiceHandler;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.ksoap2.serialization.SoapObject;

/**
 * The activity is its own listener: view clicks, seek bar moves, geocoding results (getAddress),
 * picker choices (getDate) and duty totals (driverLogStateTotalTime) all arrive as methods on this
 * instance.
 */
public class DriverThirdActivity extends Activity implements View.OnClickListener,DriverLogStateTimeInterface,SeekBar.OnSeekBarChangeListener,AddressInterface, CustomDatePickerInterface {
	private RelativeLayout sleeping_layout, offduty_layout, onduty_layout,driving_layout;
	private TextView txt_sleeping,txt_offduty, txt_onduty, txt_driving;
	private LinearLayout driver_log,driver_summary;
	private RelativeLayout all_attributes;
	private View driver_duty_detail1,driver_duty_detail2,driver_duty_detail3;
	private TextView txt_seekBar;
	private TextView txt_date;
	private AppPreferences mPrefs;
	/**
	 * Top of the seek bar value label in pixels, read after layout in onCreate; setRemarkText
	 * places each remark label 20 pixels below it.
	 */
	private int bottom;
	/**
	 * Days that can still be stepped backwards; onCreate sets it from the retention setting and
	 * each previous-day step lowers it by one.
	 */
	private int m = 15;
	/**
	 * Days the shown date lies before today. Arrow and picker moves change m and n in opposite
	 * directions, so m + n stays equal to the retention setting, which showGraph checks before it
	 * reloads. Example with retention 15: after two previous-day taps m is 13 and n is 2.
	 */
	private int n = 0;
	/**
	 * A single remark or address dialog shared by all showDialog calls; Done and Cancel set it
	 * back to null so the next call builds a new one.
	 */
	private Dialog dialog = null;
	private MySeekBar seekbar = null;
	private WebView webView;
	private DispatchBean dispatch_bean;
	private Menu driverMenu; 
	/**
	 * Kept so the list/chart toggle can swap this item's icon.
	 */
	private MenuItem grid;
	/**
	 * True while the shown date is today; it decides whether the duty buttons are enabled and
	 * whether releasing the seek bar adds a remark or only shows an address.
	 */
	boolean isCurrentDate = true;
	/**
	 * Request codes for showDialog, which compares its condition against the literal values 1001,
	 * 1002 and 1003, so these constants and those literals must stay equal.
	 */
	private static final int SHOW_REMARK = 1001;
	private static final int ADD_REMARK = 1002;
	private static final int SHOW_ADDRESS = 1003;
	/**
	 * Shown date formatted with the profile's date_format; the chart, the summary and the seek bar
	 * time mapping all parse it back with that same pattern.
	 */
	String dateString = null;
	/**
	 * True while the chart WebView is shown, false while the row list is shown.
	 */
	private boolean ischeck = true;
	/**
	 * True while the attribute panel is shown, false while the time summary is shown.
	 */
	private boolean ischeck_sum = true;
	/**
	 * Date that picker moves are measured from; showGraph and showGraphByCalendar set it to each
	 * newly shown day.
	 */
	private Date selectdated = null;
	public static String sourceGeofencePos = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driverlog_new);
		
		final ActionBar action_bar = getActionBar();
		// The up arrow is enabled here; onOptionsItemSelected passes unmatched items, including
		// home, to the superclass.
		action_bar.setDisplayHomeAsUpEnabled(true);
		String activity_header = "Driver Daily Log";
		action_bar.setTitle(activity_header);
		mPrefs = AppPreferences.getAppPreferences(this);

		ImageButton btnPreviousDate = (ImageButton)findViewById(R.id.btn_previous_date);
		ImageButton btnNextDate = (ImageButton)findViewById(R.id.btn_next_date);
		txt_date = (TextView)findViewById(R.id.txt_date_view);
		btnPreviousDate.setOnClickListener(this);
		btnNextDate.setOnClickListener(this);

		// Retention setting in days, default 15; a non-numeric stored value makes Integer.parseInt
		// throw here.
		m = Integer.parseInt(mPrefs.getStringValue("device_data_retaintation","15"));

		// Picker distances start from the current moment until a date move replaces this.
		selectdated = DateTimeConverterFunction.getDateFromSecond(DateTimeConverterFunction.getDefaultSecond());
		showDateAsProfile();

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.driver_daily_log);
		seekbar = (MySeekBar)findViewById(R.id.seekBar1);
		txt_seekBar = (TextView)findViewById(R.id.text);

		final TextView txt_seek_val = (TextView)findViewById(R.id.textView1);

		// Views have no positions until layout has run, so the read is posted to the root layout;
		// until the runnable runs, bottom stays 0.
		rl.post(new Runnable() { // wait for layout
			public void run() {
				int top = seekbar.getTop();
				bottom = txt_seek_val.getTop();
				Log.i("info","top and bottom :"+top+" "+bottom);
			}
		});

		seekbar.setOnSeekBarChangeListener(this);
		sleeping_layout = (RelativeLayout) findViewById(R.id.sleeping_layout);
		offduty_layout = (RelativeLayout) findViewById(R.id.offduty_layout);
		onduty_layout = (RelativeLayout) findViewById(R.id.onduty_layout);
		driving_layout = (RelativeLayout) findViewById(R.id.driving_layout);

		txt_sleeping = (TextView) findViewById(R.id.txt_sleeping);
		txt_offduty = (TextView) findViewById(R.id.txt_offduty);
		txt_onduty = (TextView) findViewById(R.id.txt_onduty);
		txt_driving = (TextView) findViewById(R.id.txt_driving);

		driver_log = (LinearLayout)findViewById(R.id.list_layout);
		driver_summary = (LinearLayout)findViewById(R.id.layout_summary);
		all_attributes = (RelativeLayout)findViewById(R.id.layout_for_attributes);
		driver_duty_detail1 = findViewById(R.id.driver_duty_detail1);
		driver_duty_detail2 = findViewById(R.id.driver_duty_detail2);
		driver_duty_detail3 = findViewById(R.id.driver_duty_detail3);
		webView = (WebView)findViewById(R.id.driver_log);
		
		driver_duty_detail1.setOnClickListener(this);
		driver_duty_detail2.setOnClickListener(this);
		driver_duty_detail3.setOnClickListener(this);
		sleeping_layout.setOnClickListener(this);
		offduty_layout.setOnClickListener(this);
		onduty_layout.setOnClickListener(this);
		driving_layout.setOnClickListener(this);
		txt_date.setOnClickListener(this);

		String companyId = mPrefs.getStringValue("company_id","");
		String vehicleId = mPrefs.getStringValue("vehicle_id","");

		// An admin viewing another driver passes from=ADMIN with driverId; otherwise the driver in
		// driving_Driver_id is used for the cards and the odometer panel.
		String userId = "ADMIN".equals(getIntent().getStringExtra("from")) ? getIntent().getStringExtra("driverId") : mPrefs.getStringValue("driving_Driver_id","");

		// Builds the driver cards first; with a dispatch this also draws the chart for the
		// logged-in driver, and without one it draws the chart for userId.
		setDutyLayout(companyId,userId);
		setOdometerAddressVal(companyId,vehicleId,userId,DateTimeConverterFunction.getDefaultSecond(),true);
		// Today's remarks are drawn as tilted labels above the seek bar.
		setRemarksLabelOnSeekBar(DateTimeConverterFunction.getDefaultSecond());
	}
	
	/** The driver whose log is shown: the one the admin chose, else the logged-in user. */
	private String shownUserId(){
		// The non-admin fallback here is user_id, whereas onCreate falls back to
		// driving_Driver_id.
		return "ADMIN".equals(getIntent().getStringExtra("from")) ? getIntent().getStringExtra("driverId") : mPrefs.getStringValue("user_id","");
	}

	private void showDateAsProfile(){
		// The profile pattern is used for both display and parsing, so dateString always
		// round-trips through this format.
		SimpleDateFormat sdf = new SimpleDateFormat(mPrefs.getStringValue("date_format", ""));
		Date date = new Date();
		Log.i("xml","date "+date);
		String startDate = sdf.format(date);

		txt_date.setText(startDate);
		dateString = startDate;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.driver_third_activity_menu,
				menu);
		driverMenu = menu; 
		// The grid item is kept so the list/chart toggle can change its icon later.
		grid = driverMenu.findItem(R.id.menu_grid);
		grid.setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_inspection:
			Intent intent = new Intent(this, InspectionActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_fuel:
			Intent i = new Intent(this, FuelDialogActivity.class);
			startActivity(i);
			break;
		case R.id.menu_grid:
			// ischeck true means the chart is showing. Switching to the list also disables the
			// duty buttons, and switching back re-enables them on today's log.
			if(ischeck){
				changeVisibilityDutyButton(false);
				getChartData(dateString);
				grid.setIcon(R.drawable.img_graph);
				webView.setVisibility(View.GONE);
				driver_log.setVisibility(View.VISIBLE);
				ischeck=false;
			}else{
				changeVisibilityDutyButton(isCurrentDate);
				webView.setVisibility(View.VISIBLE);
				grid.setIcon(R.drawable.log_list);
				driver_log.setVisibility(View.GONE);
				ischeck =true;
			}
			break;
		case R.id.menu_time:
			// The summary is fetched again from the server every time it is opened; closing it
			// only restores the attribute panel.
			if(ischeck_sum){
				show_summary(dateString);
				driver_summary.setVisibility(View.VISIBLE);
				all_attributes.setVisibility(View.GONE);
				ischeck_sum=false;
			}else{
				driver_summary.setVisibility(View.GONE);
				all_attributes.setVisibility(View.VISIBLE);
				ischeck_sum = true;
			}			
		break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Looks up the shown driver's server ids in VW_USER, then asks the web service for that day's
	 * totals. The progress dialog opened here is closed by handleSyncDriverLogTimes, or by
	 * callWebServcie when there is no network or the call fails.
	 */
	private void show_summary(String dateString){
		CommonProgressDialog.showProgDialog(DriverThirdActivity.this);
		DataBaseCommonFunction dbcf = new DataBaseCommonFunction();
		try{
			// The user id is quote-escaped because it is pasted into the SQL literal.
			String sql ="SELECT DB_ID,COMPANY_DB_ID FROM VW_USER WHERE USER_ID = '"+escapeSqlValue(shownUserId())+"'";
			Log.i("info","sql at ger "+sql);
			Map<String, String> singleRowMap = dbcf.getSingleRowValueMap(sql, this);
			Log.i("info","driver_db_id "+singleRowMap.get("DB_ID"));

			CommonFunction cmf = new CommonFunction();
			// The offset is sent with an explicit sign when positive: 5.5 becomes "+5.5", -4.0
			// stays "-4.0" and 0 becomes "0.0".
			float f  = cmf.getTimeZoneDifference();
			String s;
			if(f>0){
				s ="+"+f;
			}else{
				s =Float.toString(f);
			}
			callWebServcie(singleRowMap.get("COMPANY_DB_ID"),singleRowMap.get("DB_ID"),s,dateString);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void callWebServcie(String companyDbId, String driverDbId,String timeInterval, String dateString){
		try{
			// The server expects MM/dd/yyyy, so the profile-formatted date is converted first; for
			// example 25/12/2023 in dd/MM/yyyy becomes 12/25/2023.
			String s = DateTimeConverterFunction.convertDateFormat(dateString, mPrefs.getStringValue("date_format", ""), "MM/dd/yyyy");
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("userId", driverDbId);
			parameters.put("companyId", companyDbId);
			parameters.put("timeInterval", timeInterval);
			parameters.put("date",s);
			String serviceMehtodName = "SyncDriverLogTimes";
			// The reply goes to the public method handleSyncDriverLogTimes, which is named here by
			// string, so the two must be renamed together.
			String callBackMethodName = "handleSyncDriverLogTimes";
			if (CommonFunction.isNetworkAvailable(this)) {
				WebServiceHandler handler = WebServiceHandler.getServiceInstance(this, this);
				handler.initWebService(serviceMehtodName, callBackMethodName,parameters);
			} else {
				CommonProgressDialog.hideProgDialog();
			}
		}catch(Exception e){
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Reads only the first row of the reply. For a key containing x_RESULT whose value is Success,
	 * it writes three pairs: daily, on-duty and weekly time, each next to
	 * DateTimeConverterFunction.getTimeDiffernce of that time with 11, 14 and 70 respectively.
	 * Each branch closes the progress dialog. An empty list makes get(0) throw, and a missing key
	 * makes toString throw; in both cases the catch closes the dialog.
	 */
	public void handleSyncDriverLogTimes(SoapObject result) {
		try {
			List<Map<String, Object>> listOfMap = WebServiceHandler.filterResponseToList(result);
			if(listOfMap!=null){
				Map<String, Object> map = listOfMap.get(0);
				// The update runs once for each key that contains x_RESULT, not once per reply.
				for (Object key : map.keySet()) {
					if (key.toString().contains("x_RESULT")) {
						if (map.get("x_RESULT").toString().equalsIgnoreCase("Success"))
						{
							String t = map.get("x_DAILY_TIME").toString();
							((TextView)findViewById(R.id.txt_driving_val)).setText(t);
							((TextView)findViewById(R.id.txt_drivingaval_val)).setText(DateTimeConverterFunction.getTimeDiffernce(11,t));

							t = map.get("x_ON_DUTY_TIME").toString();
							((TextView)findViewById(R.id.txt_time_onduty_val)).setText(t);
							((TextView)findViewById(R.id.txt_time_ondutyaval_val)).setText(DateTimeConverterFunction.getTimeDiffernce(14,t));

							t = map.get("x_WEEKLY_TIME").toString();
							((TextView)findViewById(R.id.txt_time_totalworked_val)).setText(t);
							((TextView)findViewById(R.id.txt_time_avail_val)).setText(DateTimeConverterFunction.getTimeDiffernce(70,t));
							CommonProgressDialog.hideProgDialog();
						}
						else
							CommonProgressDialog.hideProgDialog();
					}
					else
						CommonProgressDialog.hideProgDialog();
				}
			}
			else
				CommonProgressDialog.hideProgDialog();
		} catch (Exception e) {
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}
	}
	/**
	 * Builds the row list for one day from the local temp driver log. The profile-formatted date
	 * is turned into yyyy-MM-dd so SQLite can compare it with DATE(..., 'LOCALTIME'). If parsing
	 * fails, formattedDate stays empty and the list is built from whatever rows were read.
	 */
	private void getChartData(String dateString){
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		ListView listView = (ListView) this.findViewById(R.id.listview);
		DateFormat readFormat = new SimpleDateFormat(mPrefs.getStringValue("date_format", ""));
		DateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd");
		String formattedDate = "";
		try {
			Date date = readFormat.parse(dateString);
			if (date != null) {
				formattedDate = writeFormat.format(date);
			}
			DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
			// Each entry is clipped to the shown day. A start on another date becomes 00:00:00,
			// and an end on another date becomes 23:59:59, so an entry from 22:00 the day before
			// to 06:30 shows as 00:00:00 to 06:30:00. Open entries have END_TIME '0', whose date
			// falls in 1970, so the BETWEEN test never matches them; the second clause picks up
			// open entries that started on the day.
			String sql = "SELECT  "
					+" CASE  WHEN LOG_TYPE = 'CD' THEN 'ON DUTY'  WHEN LOG_TYPE = 'OD' THEN 'OFF DUTY'  WHEN LOG_TYPE = 'DR' THEN 'DRIVING'  WHEN LOG_TYPE = 'SB' THEN 'SLEEPING BERTH' END AS LOG_TYPE, "
							+" CASE  "
							+" WHEN DATE (START_TIME,'UNIXEPOCH','LOCALTIME')  <> '"+formattedDate+"'  "
							+" THEN '"+formattedDate+"'  ||' 00:00:00'  "
							+" WHEN DATE (START_TIME,'UNIXEPOCH','LOCALTIME')  =  '"+formattedDate+"'   "
							+" THEN DATETIME(START_TIME,'UNIXEPOCH','LOCALTIME') "
							+" END AS START_TIME, "
							+" CASE "
							+" WHEN END_TIME=='0' THEN '0'  " 
							+" WHEN DATE (END_TIME,'UNIXEPOCH','LOCALTIME') <>   '"+formattedDate+"'  "
							+" THEN '"+formattedDate+"'  ||' 23:59:59'  "
							+" WHEN DATE (END_TIME,'UNIXEPOCH','LOCALTIME') = '"+formattedDate+"' "
							+" THEN DATETIME(END_TIME,'UNIXEPOCH','LOCALTIME') "
							+" END AS END_TIME, "
							+" STATE_START_ADDRESS "
							+" FROM (SELECT LOG_TYPE,START_TIME,START_TIME,END_TIME,STATE_START_ADDRESS "
							+" FROM TBL_TEMP_DRIVER_LOGS "
							+" WHERE COMPANY_ID = '"+escapeSqlValue(mPrefs.getStringValue("company_id",""))+"' "
							+" AND DRIVER_ID = '"+escapeSqlValue(shownUserId())+"' "
							+" AND RECORD_STATUS = 'Y' "
							+" AND (('"+formattedDate+"' between  DATE(START_TIME,'UNIXEPOCH','LOCALTIME') "
							+" and   date(END_TIME,'UNIXEPOCH','LOCALTIME')) "
							+" or ('"+formattedDate+"' = date( START_TIME,'UNIXEPOCH','LOCALTIME') AND END_TIME='0' )) "
							+" order by START_TIME)";

			// The cursor is closed in finally so a parse failure part-way through the rows does
			// not leave it open.
			Cursor cursor = dataBaseHelper.getCursor(sql);
			try {
			if (cursor.moveToFirst()) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				do{
					Map<String, String> map = new HashMap<String, String>();
					// The clipped local date-time string is parsed with the device zone back into
					// epoch seconds for the adapter.
					long s = df.parse(cursor.getString(cursor.getColumnIndex("START_TIME"))).getTime()/1000;
					map.put("start_time", s+"");
					// Open entries keep the marker "0" instead of a time.
					if(cursor.getString(cursor.getColumnIndex("END_TIME")).equalsIgnoreCase("0")){
						map.put("end_time","0");
					}else{
						long e  = df.parse(cursor.getString(cursor.getColumnIndex("END_TIME"))).getTime()/1000;
						map.put("end_time", e+"");
					}
					map.put("address", cursor.getString(cursor.getColumnIndex("STATE_START_ADDRESS")));
					map.put("status", cursor.getString(cursor.getColumnIndex("LOG_TYPE")));
					list.add(map);
				}while (cursor.moveToNext());
			}
			} finally {
				cursor.close();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The adapter is set even when no rows were read, so the list is cleared rather than left
		// showing the previous day.
		DriverLogAdapter driverLogAdapter = new DriverLogAdapter(this,list);
		listView.setAdapter(driverLogAdapter);
	}
	
	/**
	 * Asks for the totals up to the current moment (getDefaultSecond), whatever date is shown;
	 * driverLogStateTotalTime writes totals into the card it is given.
	 */
	private void setDutyValue(View driver_duty_detail,String driverId,String companyId){
		DriverLogShow dls = new DriverLogShow(DriverThirdActivity.this);
		dls.totalDutyHour(companyId,driverId,DateTimeConverterFunction.getDefaultSecond(), driver_duty_detail);
	}

	/**
	 * With a dispatch, a slot whose driver id is empty becomes INVISIBLE, so it keeps its space. A
	 * filled slot gets totals, and only the slot of the logged-in user is highlighted, has the
	 * chart drawn and sets the duty buttons. Without a dispatch, the slot is always shown,
	 * highlighted and used for the buttons.
	 */
	private void dutyLayoutIsVisible(View driver_duty_detail,DispatchBean dispatchBean,boolean isVisible,String driverId,String companyId){
		if(dispatchBean!=null){
			if (!isVisible){
				driver_duty_detail.setVisibility(View.INVISIBLE);
			}else{
				driver_duty_detail.setVisibility(View.VISIBLE);
				setDutyValue(driver_duty_detail,driverId,companyId);
				// The match is case-insensitive against user_id, not driving_Driver_id.
				if(driverId.equalsIgnoreCase(mPrefs.getStringValue("user_id",""))){
					changeDutyLayoutOnClick(driver_duty_detail,true);
					showDriverLogOnDriverCLick(driverId,DateTimeConverterFunction.getDefaultSecond());
					setButtonColor(getPreviousLogTypeCode(driverId));
				}
			}
		}else{
			driver_duty_detail.setVisibility(View.VISIBLE);
			setDutyValue(driver_duty_detail,driverId,companyId);
			changeDutyLayoutOnClick(driver_duty_detail,true);
			setButtonColor(getPreviousLogTypeCode(driverId));

		}
	}
	/**
	 * Applies the pressed or unpressed style to a card's two backgrounds, its name, its four
	 * label/value pairs and its three dividers; callers keep one card pressed by passing false for
	 * the others.
	 */
	private void changeDutyLayoutOnClick(View driver_duty_detail,boolean isClicked){
		RelativeLayout driver_job_detail_layout = (RelativeLayout)driver_duty_detail.findViewById(R.id.driver_job_detail_layout);
		LinearLayout layout_driver_time_detail = (LinearLayout)driver_duty_detail.findViewById(R.id.layout_driver_time_detail);
		TextView txt_driver_name = (TextView)driver_duty_detail.findViewById(R.id.txt_driver_name);

		TextView txt_on_duty_label = (TextView)driver_duty_detail.findViewById(R.id.txt_on_duty);
		TextView txt_on_duty_time_value = (TextView)driver_duty_detail.findViewById(R.id.txt_on_duty_time_value);

		TextView txt_off_duty_label = (TextView)driver_duty_detail.findViewById(R.id.txt_off_duty);
		TextView txt_off_duty_time_value = (TextView)driver_duty_detail.findViewById(R.id.txt_off_duty_time_value);

		TextView txt_on_driving_label = (TextView)driver_duty_detail.findViewById(R.id.txt_on_driving);
		TextView txt_on_driving_time_value = (TextView)driver_duty_detail.findViewById(R.id.txt_on_driving_time_value);

		TextView txt_on_sleeping_label = (TextView)driver_duty_detail.findViewById(R.id.txt_on_sleeping);
		TextView txt_on_sleeping_time_value = (TextView)driver_duty_detail.findViewById(R.id.txt_on_sleeping_time_value);

		View horizontal_3  = (View)driver_duty_detail.findViewById(R.id.horizontal_3); 
		View horizontal_2  = (View)driver_duty_detail.findViewById(R.id.horizontal_2); 
		View horizontal_1  = (View)driver_duty_detail.findViewById(R.id.horizontal_1); 

		if(isClicked){
			driver_job_detail_layout.setBackgroundResource(R.drawable.driver_duty_view_pressed);
			layout_driver_time_detail.setBackgroundResource(R.drawable.driver_duty_view_pressed);
			txt_driver_name.setTextColor(getResources().getColor(R.color.duty_view_text_pressed_color));

			txt_on_duty_label.setTextColor(getResources().getColor(R.color.duty_view_text_pressed_color));
			txt_on_duty_time_value.setTextColor(getResources().getColor(R.color.duty_view_text_pressed_color));

			txt_off_duty_label.setTextColor(getResources().getColor(R.color.duty_view_text_pressed_color));
			txt_off_duty_time_value.setTextColor(getResources().getColor(R.color.duty_view_text_pressed_color));

			txt_on_driving_label.setTextColor(getResources().getColor(R.color.duty_view_text_pressed_color));
			txt_on_driving_time_value.setTextColor(getResources().getColor(R.color.duty_view_text_pressed_color));

			txt_on_sleeping_label.setTextColor(getResources().getColor(R.color.duty_view_text_pressed_color));
			txt_on_sleeping_time_value.setTextColor(getResources().getColor(R.color.duty_view_text_pressed_color));

			horizontal_3.setBackgroundResource(R.color.duty_view_text_pressed_color);
			horizontal_2.setBackgroundResource(R.color.duty_view_text_pressed_color);
			horizontal_1.setBackgroundResource(R.color.duty_view_text_pressed_color);

		} else if (!isClicked){
			driver_job_detail_layout.setBackgroundResource(R.drawable.driver_duty_view_unpress);
			layout_driver_time_detail.setBackgroundResource(R.drawable.driver_duty_view_unpress);
			txt_driver_name.setTextColor(getResources().getColor(R.color.duty_view_text_unpressed_color));

			txt_on_duty_label.setTextColor(getResources().getColor(R.color.duty_view_text_unpressed_color));
			txt_on_duty_time_value.setTextColor(getResources().getColor(R.color.duty_view_text_unpressed_color));

			txt_off_duty_label.setTextColor(getResources().getColor(R.color.duty_view_text_unpressed_color));
			txt_off_duty_time_value.setTextColor(getResources().getColor(R.color.duty_view_text_unpressed_color));

			txt_on_driving_label.setTextColor(getResources().getColor(R.color.duty_view_text_unpressed_color));
			txt_on_driving_time_value.setTextColor(getResources().getColor(R.color.duty_view_text_unpressed_color));

			txt_on_sleeping_label.setTextColor(getResources().getColor(R.color.duty_view_text_unpressed_color));
			txt_on_sleeping_time_value.setTextColor(getResources().getColor(R.color.duty_view_text_unpressed_color));

			horizontal_3.setBackgroundResource(R.color.duty_view_text_unpressed_color);
			horizontal_2.setBackgroundResource(R.color.duty_view_text_unpressed_color);
			horizontal_1.setBackgroundResource(R.color.duty_view_text_unpressed_color);

		}
	}
	/**
	 * Converts the screen size to density-independent units and gives the chart full width and a
	 * third of the height. Example: 1080×1920 pixels at density 3 gives 360 wide and 213 tall (640
	 * / 3 truncated). The chart is then drawn into the WebView for that driver and moment.
	 */
	private void showDriverLogOnDriverCLick(String driverId,long seconds){
	 	DriverLogCommonFunction dlcf = new DriverLogCommonFunction();
	 	DisplayMetrics metrics =dlcf.getDisplayMetrics(DriverThirdActivity.this); 
    	int widthPixels = metrics.widthPixels;
    	int heightPixels = metrics.heightPixels;
    	float density = metrics.density;
		int Width = (int)(widthPixels/density);
		int Height = (int)((heightPixels/density)/3);
		WebView webView = (WebView)findViewById(R.id.driver_log);
		Log.i("info","Screen Width :"+Width);
		Log.i("info","Screen height :"+Height);
		DriverLogShow dls = new DriverLogShow(DriverThirdActivity.this);
		dls.drawDriverLog(seconds, driverId, mPrefs.getStringValue("company_id", ""), Width, Height, webView);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_previous_date : 
			// Previous is refused once m is 1 or less, so at most retention − 1 steps back are
			// possible. With retention 15, m goes from 15 to 2 and n from 0 to 13, and a further
			// tap shows the alert.
			if(m> Integer.parseInt(mPrefs.getStringValue("device_data_retaintation","15")) || m <= 1) {
				new CustomAlertDialog(this).showAlert("Alert!", "Dot Log does not exist for selected date!", 0, R.drawable.ic_alert_red, "YES", "", null);
				break;
			}
			CommonProgressDialog.showProgDialog(DriverThirdActivity.this);
			m--;
			n++;
			Log.i("info","m before show graph btn_previous_date"+m);
			Log.i("info","n before show graph btn_previous_date"+n);
			// m + n is passed so showGraph can check that the counters still add up to the
			// retention setting.
			showGraph(-1,m+n);
			break;
		case R.id.txt_date_view:
			// The picker is limited to the retention window; the chosen date comes back through
			// getDate.
			CustomLimitedDatePicker picker = new CustomLimitedDatePicker(R.id.txt_date_view, this);
			picker.showDatePicker(Integer.parseInt(mPrefs.getStringValue("device_data_retaintation","15")));
			break;
		case R.id.btn_next_date : 
			// Next is allowed only while the shown day is in the past (n > 0) and inside the
			// retention window.
			if (!(n > 0	&& n < Integer.parseInt(mPrefs.getStringValue("device_data_retaintation","15")))) {
				new CustomAlertDialog(this).showAlert("Alert!", "Dot Log does not exist for selected date!", 0, R.drawable.ic_alert_red, "YES", "", null);
				break;
			}
			CommonProgressDialog.showProgDialog(DriverThirdActivity.this);
			m++;
			n--;
			Log.i("info","m before show graph btn_next_date"+m);
			Log.i("info","n before show graph btn_next_date"+n);
			showGraph(1,m+n);
			break;
		case R.id.sleeping_layout : 
			// Each duty button colors itself first, then records the change against the previous
			// state of the driving driver, then redraws today's chart so the new segment appears.
			setButtonColor("SB");
			String prevLogTypeCode = getPreviousLogTypeCode(mPrefs.getStringValue("driving_Driver_id",""));
			setDriverLogStatus("SLEEPING_BIRTH","SB",prevLogTypeCode,"M");
			showDriverLogOnDriverCLick(mPrefs.getStringValue("driving_Driver_id",""),DateTimeConverterFunction.getDefaultSecond());
			break;
		case R.id.offduty_layout : 
			setButtonColor("OD");
			prevLogTypeCode = getPreviousLogTypeCode(mPrefs.getStringValue("driving_Driver_id",""));
			setDriverLogStatus("OFF_DUTY","OD",prevLogTypeCode,"M");
			showDriverLogOnDriverCLick(mPrefs.getStringValue("driving_Driver_id",""),DateTimeConverterFunction.getDefaultSecond());
			break;
		case R.id.onduty_layout : 
			setButtonColor("CD");
			prevLogTypeCode = getPreviousLogTypeCode(mPrefs.getStringValue("driving_Driver_id",""));
			setDriverLogStatus("ON_DUTY","CD",prevLogTypeCode,"M");
			showDriverLogOnDriverCLick(mPrefs.getStringValue("driving_Driver_id",""),DateTimeConverterFunction.getDefaultSecond());
			break;
		case R.id.driving_layout : 
			setButtonColor("DR");
			prevLogTypeCode = getPreviousLogTypeCode(mPrefs.getStringValue("driving_Driver_id",""));
			setDriverLogStatus("DRIVING","DR",prevLogTypeCode,"M");
			showDriverLogOnDriverCLick(mPrefs.getStringValue("driving_Driver_id",""),DateTimeConverterFunction.getDefaultSecond());
			break;
		case R.id.driver_duty_detail1 :
			changeDutyLayoutOnClick(driver_duty_detail1,true);
			changeDutyLayoutOnClick(driver_duty_detail2,false);
			changeDutyLayoutOnClick(driver_duty_detail3,false);

			// These cards are clickable only after setDutyLayout has loaded dispatch_bean from a
			// dispatch.
			showDriverLogOnDriverCLick(dispatch_bean.getFirstDriverId(),DateTimeConverterFunction.getDefaultSecond());
			setButtonColor(getPreviousLogTypeCode(dispatch_bean.getFirstDriverId()));
			// Later duty changes and remarks are recorded for the driver stored here, so tapping a
			// card switches who is being logged.
			mPrefs.putStringValue("driving_Driver_id", dispatch_bean.getFirstDriverId());
			break;
		case R.id.driver_duty_detail2  : 
			changeDutyLayoutOnClick(driver_duty_detail1,false);
			changeDutyLayoutOnClick(driver_duty_detail2,true);
			changeDutyLayoutOnClick(driver_duty_detail3,false);
			showDriverLogOnDriverCLick(dispatch_bean.getSecondDriverId(),DateTimeConverterFunction.getDefaultSecond());
			setButtonColor(getPreviousLogTypeCode(dispatch_bean.getSecondDriverId()));
			mPrefs.putStringValue("driving_Driver_id", dispatch_bean.getSecondDriverId());
			break;
		case R.id.driver_duty_detail3 : 
			changeDutyLayoutOnClick(driver_duty_detail1,false);
			changeDutyLayoutOnClick(driver_duty_detail2,false);
			changeDutyLayoutOnClick(driver_duty_detail3,true);
			showDriverLogOnDriverCLick(dispatch_bean.getThirdDriverId(),DateTimeConverterFunction.getDefaultSecond());
			setButtonColor(getPreviousLogTypeCode(dispatch_bean.getThirdDriverId()));
			mPrefs.putStringValue("driving_Driver_id", dispatch_bean.getThirdDriverId());
			break;
		default : break;
		}
	}
	
	/**
	 * Starts a new state only when it differs from the last one. With no previous state, a record
	 * is created directly. With a different state, the open records in both the driver log and the
	 * temp driver log are closed at the same second before the new one is opened. Tapping the
	 * state that is already active changes nothing.
	 */
	private void setDriverLogStatus(String logTypeName,String logTypeCode,String prevLogType,String driverLogStatus){
		DriverLogCommonFunction dlcf = new DriverLogCommonFunction(this);
		String currTime = DateTimeConverterFunction.getDefaultSecond()+"";
		if(prevLogType==null || prevLogType.equalsIgnoreCase("")){
			dlcf.setNewDriverStatus(logTypeName,logTypeCode,prevLogType,null,mPrefs.getStringValue("driving_Driver_id",""),currTime,driverLogStatus);
		}else if(!prevLogType.equalsIgnoreCase(logTypeCode)){
			dlcf.updateDriverLogStatus(mPrefs.getStringValue("driving_Driver_id",""), currTime);
			dlcf.updateTempDriverLogStatus(mPrefs.getStringValue("driving_Driver_id",""), currTime);
			dlcf.setNewDriverStatus(logTypeName,logTypeCode,prevLogType,null,mPrefs.getStringValue("driving_Driver_id",""),currTime,driverLogStatus);
		}
	}
	/**
	 * Exactly one of the four buttons is highlighted when the code is SB, OD, CD or DR. Any other
	 * non-empty code resets all four to unselected, and null or empty leaves them unchanged.
	 */
	private void setButtonColor(String type) {
		try{
			if(type!=null && !type.equalsIgnoreCase("")){
				if(type.equalsIgnoreCase("SB")){
					txt_sleeping.setTextColor(Color.WHITE);
					sleeping_layout.setBackgroundResource(R.drawable.selected_driver_duty_boundary);
				}else{
					txt_sleeping.setTextColor(getResources().getColor(R.color.text_color));
					sleeping_layout.setBackgroundResource(R.drawable.driver_duty_boundary);
				}

				if(type.equalsIgnoreCase("OD")){
					txt_offduty.setTextColor(Color.WHITE);
					offduty_layout.setBackgroundResource(R.drawable.selected_driver_duty_boundary);
				}else{
					txt_offduty.setTextColor(getResources().getColor(R.color.text_color));
					offduty_layout.setBackgroundResource(R.drawable.driver_duty_boundary);
				}

				if(type.equalsIgnoreCase("CD")){
					txt_onduty.setTextColor(Color.WHITE);
					onduty_layout.setBackgroundResource(R.drawable.selected_driver_duty_boundary);
				}else{
					txt_onduty.setTextColor(getResources().getColor(R.color.text_color));
					onduty_layout.setBackgroundResource(R.drawable.driver_duty_boundary);
				}

				if(type.equalsIgnoreCase("DR")){
					txt_driving.setTextColor(Color.WHITE);
					driving_layout.setBackgroundResource(R.drawable.selected_driver_duty_boundary);
				}else{
					txt_driving.setTextColor(getResources().getColor(R.color.text_color));
					driving_layout.setBackgroundResource(R.drawable.driver_duty_boundary);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	private String getPreviousLogTypeCode(String driverId){
		DriverLogCommonFunction dlcf = new DriverLogCommonFunction(this);
		// The LOG_TYPE of the driver's latest log row; it can be null when the driver has no rows
		// yet, which setDriverLogStatus and setButtonColor treat as no previous state.
		Map<String, String> driverLogStatusMap = dlcf.showLastDriverLogValue(driverId, new String[]{"LOG_TYPE"});
		String prevLogTypeCode = driverLogStatusMap.get("LOG_TYPE");
		return prevLogTypeCode;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {	
		txt_seekBar.setVisibility(View.VISIBLE);
		// Thumb offset in pixels, converted to dp below. Example: a 900 px wide bar at progress 50
		// of 100 gives 450 px, which is 225 dp at density 2.
		int xPos = (seekBar.getRight()-seekBar.getLeft())*seekBar.getProgress()/seekBar.getMax();
		DriverLogCommonFunction dlcf = new DriverLogCommonFunction();
		DisplayMetrics metrics =dlcf.getDisplayMetrics(DriverThirdActivity.this); 
		float density  = metrics.density;
		xPos = (int) (xPos/ density);
		Log.i("info","xPos :"+xPos);
		
		
		String profileDateTimePattern = "hh:mm a";
		// Midnight at the start of the shown day in the device zone; the dp offset is mapped onto
		// this day.
		long dateTimeCurrTimeZoneInSeconds = DateTimeConverterFunction.getDateTimeInSeconds(mPrefs.getStringValue("date_format","MM/dd/yyyy"),dateString+" 12:00:00 am");
		Log.i("info","DateTimeIn seconds :"+dateTimeCurrTimeZoneInSeconds);
		// The timeline width is the screen width in dp minus 230, and the same width is used in
		// onStopTrackingTouch so both agree on the time.
		int seekBarWidth = (new DriverLogCommonFunction().screenWidthUsingDensity(this))-230;
		long selectDateTimeCurrTimeZoneInSeconds = DriverLogCommonFunction.getSelectSecondsFromDpPos(xPos, seekBarWidth, dateTimeCurrTimeZoneInSeconds);
		Log.i("info","selectDateTimeCurrTimeZoneInSeconds :"+selectDateTimeCurrTimeZoneInSeconds);
		// date at the selected seek bar position
		java.util.Date selectDate = new java.util.Date((long)selectDateTimeCurrTimeZoneInSeconds*1000);
		SimpleDateFormat sdf = new SimpleDateFormat(profileDateTimePattern);
		String currDateTimeString = sdf.format(selectDate);
		Log.i("info","Current Date time :"+currDateTimeString);
		txt_seekBar.setBackgroundResource(R.drawable.small_pop_left);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP,seekBar.getId());
		Rect thumbRect = seekbar.getSeekBarThumb().getBounds();
		// Beyond an offset of 995 the bubble is held at a left margin of 990; otherwise it follows
		// the thumb's centre.
		if(xPos > 995){
			p.setMargins(990,0,0,0);
		}else{
			p.setMargins(thumbRect.centerX(),0,0,0);
		}
		Log.i("info",""+thumbRect.centerX());
		txt_seekBar.setLayoutParams(p);
		txt_seekBar.setText(currDateTimeString);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		txt_seekBar.setVisibility(View.GONE);
		int xPos = (seekBar.getRight()-seekBar.getLeft())*seekBar.getProgress()/seekBar.getMax();
		DriverLogCommonFunction dlcf = new DriverLogCommonFunction();
		DisplayMetrics metrics =dlcf.getDisplayMetrics(DriverThirdActivity.this); 
		float density  = metrics.density;
		xPos = (int) (xPos/ density);
		Log.i("info","xPos :"+xPos);
		
		String profileDateTimePattern = DateTimeConverterFunction.profileBaseDateTimeFormat(mPrefs.getStringValue("date_format", "MM/dd/yyyy"),mPrefs.getStringValue("time_format", "12 HOURS"));
		long dateTimeCurrTimeZoneInSeconds = DateTimeConverterFunction.getDateTimeInSeconds(mPrefs.getStringValue("date_format","MM/dd/yyyy"),dateString+" 12:00:00 am");
		Log.i("info","DateTimeIn seconds :"+dateTimeCurrTimeZoneInSeconds);
		int seekBarWidth = new DriverLogCommonFunction().screenWidthUsingDensity(this) - 230;
		long selectDateTimeCurrTimeZoneInSeconds = DriverLogCommonFunction.getSelectSecondsFromDpPos(xPos, seekBarWidth, dateTimeCurrTimeZoneInSeconds);
		Log.i("info","selectDateTimeCurrTimeZoneInSeconds :"+selectDateTimeCurrTimeZoneInSeconds);
		// date at the selected seek bar position
		java.util.Date selectDate = new java.util.Date((long)selectDateTimeCurrTimeZoneInSeconds*1000);
		SimpleDateFormat sdf = new SimpleDateFormat(profileDateTimePattern);
		String currDateTimeString = sdf.format(selectDate);
		Log.i("info","Current Date time :"+currDateTimeString);
		if(isCurrentDate){
			showDialog(currDateTimeString,null,"",selectDateTimeCurrTimeZoneInSeconds,xPos,ADD_REMARK);
		}else{
			showDialog(currDateTimeString,null,"",selectDateTimeCurrTimeZoneInSeconds,xPos,SHOW_ADDRESS);
		}
	}
	/**
	 * Opens the stored remark behind a tapped label. The label's tag is the x position saved by
	 * setRemarkText, and the remark is looked up by that position. The LEFT JOIN still returns a
	 * remark that has no vehicle log row, with empty location columns.
	 */
	View.OnClickListener showRemarkDialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			Log.i("info","tag :"+tag);
			String sql = "SELECT R.REMARK_X_POSITION, R.REMARK_DATE_TIME, R.REMARK_DESC, VL.LATITUDE, VL.LONGITUDE, VL.VEHICLE_LOG_ID as VEHICLE_LOG_ID, "
					+" CASE WHEN TRIM(ADDRESS1)='' THEN  '' ELSE TRIM(ADDRESS1) END"
					+"||''||CASE WHEN TRIM(ADDRESS2)='' THEN '' ELSE ', '||TRIM(ADDRESS2) END"
					+"||''||CASE WHEN TRIM(CITY)='' THEN '' ELSE ', '||TRIM(CITY) END "
					+"||''|| CASE WHEN TRIM(STATE)='' THEN '' ELSE ', '||TRIM(STATE) END"
					+"||''||CASE WHEN TRIM(ZIP)='' THEN '' ELSE '- '||TRIM(ZIP)  END"
					+"||''||CASE WHEN TRIM(COUNTRY)='' THEN '' ELSE ', '||  TRIM(COUNTRY) END as ADDRESS "         
					+"FROM TBL_REMARKS R LEFT JOIN TBL_VEHICLE_LOG VL ON R.VEHICLE_LOG_ID=VL.VEHICLE_LOG_ID "
					+"WHERE R.REMARK_X_POSITION="+tag;
			
			DataBaseCommonFunction dbcf = new DataBaseCommonFunction();
			Map<String, String> singleValueRowMap = dbcf.getSingleRowValueMap(sql, DriverThirdActivity.this);
			// Missing position or time fall back to 0, so parsing does not fail on an empty row.
			final int seekBarSlidePos = Integer.parseInt(singleValueRowMap.get("REMARK_X_POSITION") != null ? singleValueRowMap.get("REMARK_X_POSITION") : "0");
			long remarkDateTimeInSec = Long.parseLong(singleValueRowMap.get("REMARK_DATE_TIME") != null ? singleValueRowMap.get("REMARK_DATE_TIME") : "0");
			Log.i("info","remarkDateTimeInSec :"+remarkDateTimeInSec);
			
			java.util.Date selectDate = new java.util.Date((long)remarkDateTimeInSec*1000);
			SimpleDateFormat sdf = new SimpleDateFormat(DateTimeConverterFunction.profileBaseDateTimeFormat(mPrefs.getStringValue("date_format", ""), mPrefs.getStringValue("time_format", "")));
			String showDateTimeString = sdf.format(selectDate);
			Log.i("info","showDateTimeString :"+showDateTimeString);
			
			showDialog(showDateTimeString,singleValueRowMap,singleValueRowMap.get("REMARK_DESC"),remarkDateTimeInSec,seekBarSlidePos,SHOW_REMARK);
		}
	};
	/**
	 * Adds a short, tilted, clickable label for one remark at its x position. Nothing is added
	 * when isRemarkAvailable is false.
	 */
	private void setRemarkText(int remarkPos,String remarkDesc,boolean isRemarkAvailable,RelativeLayout remarkLayout){
		if(isRemarkAvailable){
			try{
				// Only the first three characters are shown. A shorter description makes substring
				// throw, and the catch keeps it at its own length.
				remarkDesc = remarkDesc.substring(0, 3);
			}catch(IndexOutOfBoundsException e){
				for(int i=1;i<3-remarkDesc.length();i++){
					remarkDesc.concat(" ");
				}
			}
			// A zero-length rotation from -45 to -45 with fillAfter leaves the label tilted 45
			// degrees around its top-left corner.
			Animation an = new RotateAnimation(-45.0f, -45.0f, 0.0f, 0.0f);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The label is shifted 30 pixels left of the position and placed 20 pixels below the
			// seek bar value label.
			params.setMargins(remarkPos - 30, bottom + 20, 10, 10);
			an.setFillAfter(true);
			an.setDuration(0);
			TextView textDynamic = new TextView(this);
			// The position is stored as the tag so showRemarkDialogClickListener can find the
			// remark again.
			textDynamic.setTag(remarkPos+"");
			textDynamic.setLayoutParams(params);
			textDynamic.setSingleLine(true);
			textDynamic.setTextColor(Color.parseColor("#3D5200"));
			textDynamic.setText(remarkDesc);
			textDynamic.setAnimation(an);
			textDynamic.setOnClickListener(showRemarkDialogClickListener);
			remarkLayout.addView(textDynamic);
		}
	}
	
	/**
	 * Fills the shared dialog for one of three uses: show a stored remark, add a remark, or show
	 * the address at a moment. Any exception is logged and the dialog is simply not shown.
	 */
	private void showDialog(String dateTime,Map<String, String> singleValueRowMap,String remarkDesc,final long selectDateTimeInSec,final int slidePos,int condition) {
		try {
			if (dialog == null) {
				dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
			// The content view is set again on every call, so views, visibility and listeners from
			// the previous use are discarded.
			dialog.setContentView(R.layout.remarks_show_add);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

			View dialog_header_lay = dialog.findViewById(R.id.dialog_header_lay);
			TextView txt_activity_title = (TextView) dialog_header_lay.findViewById(R.id.txt_activity_title);
			TextView txt_time = (TextView) dialog_header_lay.findViewById(R.id.txt_time);
			txt_time.setVisibility(View.VISIBLE);

			txt_time.setText(dateTime);

			if (condition == 1001) {
				txt_activity_title.setText("Show Remark");
				// Shows the remark's stored address, or starts geocoding from its coordinates.
				callAddress(singleValueRowMap,(TextView) dialog.findViewById(R.id.txt_address),dialog.getContext());
				TextView txt_remark_val = (TextView) dialog.findViewById(R.id.txt_remark_val);
				txt_remark_val.setMovementMethod(new ScrollingMovementMethod());
				txt_remark_val.setVisibility(View.VISIBLE);
				txt_remark_val.setText(remarkDesc);
			} else if (condition == 1002) {
				txt_activity_title.setText("Add Remark");
				final ClearableEditText edt_remark_val = (ClearableEditText) dialog.findViewById(R.id.edt_remark_val);
				edt_remark_val.setVisibility(View.VISIBLE);

				Button btn_done = (Button) dialog.findViewById(R.id.btn_done);
				btn_done.setVisibility(View.VISIBLE);
				btn_done.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String remarkDesc = edt_remark_val.getText().toString();
						RelativeLayout remarkLayout = (RelativeLayout) findViewById(R.id.relativelayout);
						// An empty remark is ignored and the dialog stays open.
						if (!remarkDesc.equalsIgnoreCase("")) {
							// The label is drawn right away, before the row is inserted, so it
							// appears without reloading.
							setRemarkText(slidePos, remarkDesc,true,remarkLayout);
							insertRemark(remarkDesc, slidePos,selectDateTimeInSec);
							if (dialog != null) {
								dialog.dismiss();
								// Setting dialog to null makes the next showDialog build a fresh
								// dialog.
								dialog = null;
							}
						}
					}
				});
				// The address shown is that of the latest vehicle position before the selected
				// time.
				callAddressAccordingTime((TextView) dialog.findViewById(R.id.txt_address),selectDateTimeInSec,dialog.getContext());
			} else if (condition == 1003) {
				txt_activity_title.setText("Address");
				// For past days the address comes from the driver log entry that covers the
				// selected time.
				getAddressFromDOT((TextView) dialog.findViewById(R.id.txt_address),selectDateTimeInSec,dialog.getContext());
			}

			Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			});
			// Only the buttons close the dialog, because outside touches are ignored.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores a remark for the driving driver at the chosen moment and seekbar position. Start and
	 * end both equal the chosen second, SYNC_FLAG N marks it as not yet sent, and a sync is
	 * started immediately when a network is available.
	 */
	private void insertRemark(String remarkDesc,int xPos,long selectDateTimeSeconds){
		ContentValues values = new ContentValues();
		values.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));
		values.put("DEVICE_ID", mPrefs.getStringValue("device_id", ""));
		values.put("REMARK_DESC", remarkDesc);
		values.put("REMARK_DATE_TIME",selectDateTimeSeconds);
		values.put("REMARK_X_POSITION", xPos);
		values.put("DISPATCH_ID", mPrefs.getStringValue("dispatch_id", ""));
		values.put("DRIVER_ID", mPrefs.getStringValue("driving_Driver_id", ""));
		values.put("VEHICLE_ID", mPrefs.getStringValue("vehicle_id", ""));
		values.put("VEHICLE_LOG_ID", mPrefs.getStringValue("vehicle_log_id", ""));
		// The server id is left empty until the row is synced.
		values.put("DB_ID",  "");
		values.put("STATUS","A");
		values.put("START_DATE",selectDateTimeSeconds);
		values.put("END_DATE",selectDateTimeSeconds);
		values.put("CREATED_BY",mPrefs.getStringValue("driving_Driver_id",""));
		values.put("CREATED_ON",DateTimeConverterFunction.getDefaultSecond());
		values.put("UPDATED_BY",mPrefs.getStringValue("driving_Driver_id",""));
		values.put("SYNC_FLAG","N");
		values.put("SYNC_AVAILABILITY","Y");
		values.put("LAST_UPDATED_ON",DateTimeConverterFunction.getDefaultSecond());
		values.put("REMARK_TYPE_ID",978124);
		DataBaseCommonFunction dbcf = new DataBaseCommonFunction();
		int remark_id = (int)dbcf.insertValues("TBL_REMARKS", values, this);
		Log.i("info","Remark_id"+remark_id);
		if(CommonFunction.isNetworkAvailable(this)){
			SyncRemarkData syncRemark = new SyncRemarkData(this);
			syncRemark.syncRemarkData();
		}
	}
	/**
	 * Writes the name and four totals into the card that was passed in, if any. The missing-log
	 * alert is shown only when requestCode is 1001 and no log exists for the date.
	 */
	@Override
	public void driverLogStateTotalTime(String offDutyTotalTime,
			String sbTotalTime, String onDutyTotalTime,
			String drivingTotalTime, String driverId,String driverName,View driverDutyLayout,boolean logExistForSelectDate,int requestCode) {
		if(driverDutyLayout!=null){
			TextView txt_driver_name = (TextView)driverDutyLayout.findViewById(R.id.txt_driver_name);
			TextView txt_on_duty_time_value = (TextView)driverDutyLayout.findViewById(R.id.txt_on_duty_time_value);
			TextView txt_off_duty_time_value = (TextView)driverDutyLayout.findViewById(R.id.txt_off_duty_time_value);
			TextView txt_on_driving_time_value = (TextView)driverDutyLayout.findViewById(R.id.txt_on_driving_time_value);
			TextView txt_on_sleeping_time_value = (TextView)driverDutyLayout.findViewById(R.id.txt_on_sleeping_time_value);

			txt_driver_name.setText(driverName);
			txt_off_duty_time_value.setText(offDutyTotalTime);
			txt_on_sleeping_time_value.setText(sbTotalTime);
			txt_on_duty_time_value.setText(onDutyTotalTime);
			txt_on_driving_time_value.setText(drivingTotalTime);
		}
		if(requestCode == 1001 && !logExistForSelectDate){
			new CustomAlertDialog(DriverThirdActivity.this).showAlert("Alert!", "Dot Log does not exist for selected date!", 0, R.drawable.ic_alert_red, "Ok", "", null);
		}
	}
	
	/**
	 * Fills the vehicle number, start and end odometer, start and end address and the distance for
	 * one day. The end reading comes from the latest vehicle position of the day when showing
	 * today, or from the last driver log entry that ended that day otherwise. The start reading is
	 * always the first driver log entry that started that day.
	 */
	private void setOdometerAddressVal(String companyId,String vehicleId,String userId,long seconds,boolean isCurrentDate){
		DataBaseCommonFunction dbcf = new DataBaseCommonFunction();
		//get the vehicle Number from the vehicle id 
		String vehNumSql = "SELECT VEHICLE_NUMBER FROM TBL_VEHICLES WHERE VEHICLE_ID= '"+escapeSqlValue(mPrefs.getStringValue("vehicle_id", ""))+"'";
		String vehicleNumber = dbcf.getSingleValue(vehNumSql, DriverThirdActivity.this);
		((TextView)findViewById(R.id.txt_vehicle_no_val)).setText(vehicleNumber);
		String maxReadingSql;
		if(!isCurrentDate){
			maxReadingSql = "SELECT STATE_END_ADDRESS as ADDRESS, ODOMETER_END_READING as ODOMETER_READING "
					+" FROM TBL_TEMP_DRIVER_LOGS WHERE date(END_TIME, 'unixepoch', 'localtime') = date("+seconds+", 'unixepoch', 'localtime')"
					+" AND UPPER(VEHICLE_NUMBER) = '"+escapeSqlValue(vehicleNumber.toUpperCase())+"' AND COMPANY_ID ='"+escapeSqlValue(companyId)+"' AND DRIVER_ID = '"+escapeSqlValue(mPrefs.getStringValue("driving_Driver_id", ""))+"' AND ODOMETER_END_READING NOT NULL order by END_TIME  desc limit 1";
		}else{
			maxReadingSql = "SELECT"
					+" CASE WHEN TRIM(ADDRESS1)=''  THEN '' ELSE TRIM(ADDRESS1)||', ' END"
					+"||''||  CASE WHEN TRIM(ADDRESS2)='' THEN '' ELSE TRIM( ADDRESS2)||', 'END"
					+"||''||  CASE WHEN TRIM(CITY)='' THEN '' ELSE TRIM(CITY) ||', ' END "
					+"||''||  CASE WHEN TRIM(STATE)='' THEN '' ELSE TRIM(STATE) END"
					+"||''||  CASE WHEN TRIM(ZIP)='' THEN '' ELSE '- '||TRIM(ZIP) END"
					+"||''|| CASE WHEN TRIM(COUNTRY)='' THEN '' ELSE ', '|| TRIM(COUNTRY) END as ADDRESS, "
					+" ifnull(ODOMETER_READING,'') ODOMETER_READING, ifnull(LATITUDE,'0') as LATITUDE, ifnull(LONGITUDE,'0') as LONGITUDE, VEHICLE_LOG_ID "
					+" FROM TBL_VEHICLE_LOG WHERE date(GPS_DATE_TIME, 'unixepoch', 'localtime') = date("+seconds+", 'unixepoch', 'localtime') AND VEHICLE_ID ='"+escapeSqlValue(vehicleId)+"' AND COMPANY_ID ='"+escapeSqlValue(companyId)+"' order by GPS_DATE_TIME desc limit 1";
		}
		Log.i("info","maxReadingSql :"+maxReadingSql);
		Map<String, String> maxValueMap = dbcf.getSingleRowValueMap(maxReadingSql, DriverThirdActivity.this);

		// Only entries with a start reading count, and the earliest one by START_TIME is used.
		String minReadingSql ="SELECT  STATE_START_ADDRESS as ADDRESS, ODOMETER_START_READING  as ODOMETER_READING "
				+"FROM TBL_TEMP_DRIVER_LOGS WHERE date(START_TIME, 'unixepoch', 'localtime') = date("+seconds+", 'unixepoch', 'localtime') "
				+"AND UPPER(VEHICLE_NUMBER) ='"+escapeSqlValue(vehicleNumber.toUpperCase())+"' AND COMPANY_ID ='"+escapeSqlValue(companyId)+"' AND DRIVER_ID = '"+escapeSqlValue(mPrefs.getStringValue("driving_Driver_id", ""))+"' AND ODOMETER_START_READING NOT NULL order by START_TIME  asc limit 1";
		Log.i("info","minreadingSql :"+minReadingSql);
	    Map<String, String> minValueMap = dbcf.getSingleRowValueMap(minReadingSql, DriverThirdActivity.this);

		CommonSettings cs = new CommonSettings(this);
		OdometerFunctions of = new OdometerFunctions(this);
		// Readings are converted to the user's distance unit; missing readings become empty
		// strings and are shown as 0.
		String maxOdo = of.getProfileBasedDistance(userId, (maxValueMap.get("ODOMETER_READING") ==null ? "" : maxValueMap.get("ODOMETER_READING")));
		String minOdo = of.getProfileBasedDistance(userId, (minValueMap.get("ODOMETER_READING") ==null ? "" : minValueMap.get("ODOMETER_READING")));
		String profileSign = cs.getProfileSign("DISTANCE",userId);

		((TextView)findViewById(R.id.txt_end_odo_val)).setText((maxOdo.equalsIgnoreCase("")? "0" : maxOdo)+" "+profileSign);
		((TextView)findViewById(R.id.txt_start_odo_val)).setText((minOdo.equalsIgnoreCase("")? "0" : minOdo)+" "+profileSign);
		((TextView)findViewById(R.id.txt_start_add_val)).setText((minValueMap.get("ADDRESS") ==null ? "" : minValueMap.get("ADDRESS")));

		// Distance is end minus start with two decimals. For example 1250.5 and 1200 give 50.50,
		// and a missing end reading gives 0 minus the start, which is negative.
		if(maxOdo.equalsIgnoreCase(""))
			maxOdo="0.0";
		double dist1 = Double.parseDouble(maxOdo);
		if(minOdo.equalsIgnoreCase(""))
			minOdo="0.0";
		double dist2 = Double.parseDouble(minOdo);
		double result = dist1-dist2;
		DecimalFormat d = new DecimalFormat("#0.00");
		String di = d.format(result);

		((TextView)findViewById(R.id.txt_distance_val)).setText(di+" "+profileSign);
		// For today the end address goes through callAddress, which shows coordinates first and
		// then the stored or geocoded address; for past days the stored end address is shown
		// directly.
		if(isCurrentDate){
			if(maxValueMap.get("Address")==null || maxValueMap.get("Address").equalsIgnoreCase("")){
				callAddress(maxValueMap, (TextView)findViewById(R.id.txt_end_add_val), this);
			}
		}else{
			((TextView)findViewById(R.id.txt_end_add_val)).setText((maxValueMap.get("ADDRESS") ==null ? "" : maxValueMap.get("ADDRESS")));
		}
	}

	/**
	 * Takes the newest vehicle log row recorded strictly before the given second, whatever its
	 * vehicle, and shows its address or geocodes it.
	 */
	private void callAddressAccordingTime(TextView txt_address,long seconds,Context context){
		String sql = "SELECT "
				+"CASE WHEN TRIM(ADDRESS1)=''  THEN '' ELSE TRIM(ADDRESS1)||', ' END"
				+"||''||  CASE WHEN TRIM(ADDRESS2)='' THEN '' ELSE TRIM( ADDRESS2)||', 'END"
				+"||''||  CASE WHEN TRIM(CITY)='' THEN '' ELSE TRIM(CITY) ||', ' END "
				+"||''||  CASE WHEN TRIM(STATE)='' THEN '' ELSE TRIM(STATE) END"
				+"||''||  CASE WHEN TRIM(ZIP)='' THEN '' ELSE '- '||TRIM(ZIP) END"
				+"||''|| CASE WHEN TRIM(COUNTRY)='' THEN '' ELSE ', '|| TRIM(COUNTRY) END as ADDRESS, "
				+"LATITUDE, LONGITUDE, VEHICLE_LOG_ID "
				+"FROM TBL_VEHICLE_LOG WHERE GPS_DATE_TIME < "+seconds+" ORDER BY  GPS_DATE_TIME DESC LIMIT 1 "; 

		DataBaseCommonFunction dbcf = new DataBaseCommonFunction();
		Map<String, String> minValueMap = dbcf.getSingleRowValueMap(sql, this);
		callAddress(minValueMap, txt_address, context);
	}
	/**
	 * Shows the driver-log address nearest in time to the given second, or "No Address to show"
	 * when no entry matches.
	 */
	private void getAddressFromDOT(TextView txt_address,long seconds,Context context){
		txt_address.setText("No Address to show");
		// Among entries that started on the same local date and whose time-of-day range contains
		// the moment, the end address is chosen when the moment is closer to the end, and the
		// start address otherwise. Example: entry 08:00–12:00 and moment 11:00 give 3 h from start
		// against 1 h to end, so the end address is used. On a tie the start address is used.
		String sql ="SELECT CASE WHEN (strftime('%s', TIME('"+seconds+"','unixepoch','localtime')) - strftime('%s', TIME(START_TIME,'unixepoch','localtime'))) "
				+"> (strftime('%s', TIME(END_TIME,'unixepoch','localtime')) - strftime('%s', TIME('"+seconds+"','unixepoch','localtime'))) THEN STATE_END_ADDRESS " 
				+"ELSE STATE_START_ADDRESS END Address "
				+"FROM TBL_TEMP_DRIVER_LOGS WHERE DATE(START_TIME,'unixepoch','localtime') = DATE('"+seconds+"','unixepoch','localtime') "
				+"AND TIME('"+seconds+"','unixepoch','localtime') BETWEEN TIME(START_TIME, 'unixepoch', 'localtime') AND TIME(END_TIME, 'unixepoch', 'localtime')";

		DataBaseCommonFunction dbcf = new DataBaseCommonFunction();
		Map<String, String> minValueMap = dbcf.getSingleRowValueMap(sql, this);
		if(!minValueMap.isEmpty()){
			String address = minValueMap.get("Address");
			txt_address.setText(address);
		}
	}
	/**
	 * An empty row does nothing. Otherwise the coordinates are shown at once as a placeholder,
	 * then replaced by the stored address. When there is no stored address, GetAddress
	 * reverse-geocodes and reports to getAddress, which closes the progress dialog opened here.
	 */
	private void callAddress(Map<String, String> maxValueMap, TextView textView,Context context){
		if(!maxValueMap.isEmpty()){
			String address =  maxValueMap.get("ADDRESS");
			double lat = Double.parseDouble(maxValueMap.get("LATITUDE"));
			double lng = Double.parseDouble(maxValueMap.get("LONGITUDE"));
			textView.setText(lat+", "+lng);
			if(address == null || address.equalsIgnoreCase("")){
				CommonProgressDialog.showProgDialog(context);
				new GetAddress(this,lat, lng, textView,Long.parseLong(maxValueMap.get("VEHICLE_LOG_ID")));
			}else{
				textView.setText(address);
			}
		}
	}
	/**
	 * Geocoding result for one vehicle log row. The progress dialog is closed in every case. On
	 * success the text is set and the address parts are saved with ADDRESS_FLAG 'Y', so later
	 * lookups of that row find a stored address and skip geocoding.
	 */
	@Override
	public void getAddress(String address1, String address2, String city,
			String state, String country,String postalCode, String fullAddress,TextView textView,long vehicleLogId,boolean isAddressAvail) {
		CommonProgressDialog.hideProgDialog();
		if(isAddressAvail){
			textView.setText(fullAddress);
			// Each address part is quote-escaped because it is pasted into the SQL literal.
			String sql = "UPDATE TBL_VEHICLE_LOG set ADDRESS1='"+escapeSqlValue(address1)+"', ADDRESS2='"+escapeSqlValue(address2)+"', CITY='"+escapeSqlValue(city)+"', STATE='"+escapeSqlValue(state)+"', COUNTRY='"+escapeSqlValue(country)+"', ZIP ='"+escapeSqlValue(postalCode)+"', ADDRESS_FLAG='Y', LAST_UPDATED_ON="+DateTimeConverterFunction.getDefaultSecond()+" WHERE VEHICLE_LOG_ID ='"+vehicleLogId+"'";
			Log.i("info","Address Sql :"+sql);
			new DataBaseCommonFunction().updateQuery(sql, DriverThirdActivity.this);
		}
	}
	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSqlValue(String value){
		// Example: O'Neil becomes O''Neil, and null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Moves the shown date by dayOffset days from the date in the header and reloads every panel
	 * for it. Nothing happens unless dayCount equals the retention setting, which holds while m +
	 * n keeps its starting sum.
	 */
	private void showGraph(int dayOffset,int dayCount){
 		if(dayCount == Integer.parseInt(mPrefs.getStringValue("device_data_retaintation","15"))){
			TextView txtDate = (TextView) findViewById(R.id.txt_date_view);
			dateString = (String)txtDate.getText();		
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(mPrefs.getStringValue("date_format", ""));

			try {
				// If the header text does not parse, the calendar stays at the current moment and
				// is shifted from there.
				c.setTime(sdf.parse(dateString));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			c.add(Calendar.DATE, dayOffset);
			dateString = sdf.format(c.getTime());
			selectdated = c.getTime();
			txtDate.setText(dateString);

			try {
				Date date = sdf.parse(dateString);
				Log.i("info","date on show graph "+date);
				long sec = DateTimeConverterFunction.getSecondFromDate(date);
				Log.i("info","sec at show graph "+sec);
			 	String userId = shownUserId();
				String vehicleId= mPrefs.getStringValue("vehicle_id","");
				String companyId = mPrefs.getStringValue("company_id","");
				// Today is detected by comparing the new date with today's date in the same
				// profile format.
				isCurrentDate =DateTimeConverterFunction.isDateSame(dateString, DateTimeConverterFunction.todayDate(mPrefs.getStringValue("date_format", "")));
				
			 	showDriverLogOnDriverCLick(userId,sec);
				setOdometerAddressVal(companyId, vehicleId, userId, sec, isCurrentDate);
				// Only the middle card is kept for a moved date; it shows the totals of the shown
				// driver for that day.
				driver_duty_detail1.setVisibility(View.INVISIBLE);
				driver_duty_detail2.setVisibility(View.VISIBLE);
				driver_duty_detail3.setVisibility(View.INVISIBLE);


				DriverLogShow dls = new DriverLogShow(DriverThirdActivity.this);
				dls.totalDutyHour(mPrefs.getStringValue("company_id", ""),shownUserId(),sec, driver_duty_detail2);
				
				setRemarksLabelOnSeekBar(sec);
				getChartData(dateString);
				show_summary(dateString);
				// On today the duty buttons are enabled and the cards are rebuilt. On a past day
				// the buttons are disabled, but the seek bar stays enabled so addresses can still
				// be looked up.
				if(isCurrentDate){
					changeVisibilityDutyButton(isCurrentDate);
					seekbar.setEnabled(isCurrentDate);
					setDutyLayout(companyId, userId);
				}else{
					changeVisibilityDutyButton(isCurrentDate);
					seekbar.setEnabled(true);
				}
				// Progress is reset so the thumb starts at the day's beginning for the new date.
				seekbar.setProgress(0);
				CommonProgressDialog.hideProgDialog();
			} catch (ParseException e) {
				CommonProgressDialog.hideProgDialog();
				e.printStackTrace();
			} catch (Exception e) {
				CommonProgressDialog.hideProgDialog();
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds the driver cards. When dispatch_Actual_id is set, the dispatch stored under
	 * dispatch_id is loaded, its first row is used and up to three cards are shown. Otherwise only
	 * the middle card is used, for userId.
	 */
	private void setDutyLayout(String companyId,String userId){
		if(!mPrefs.getStringValue("dispatch_Actual_id","").equalsIgnoreCase("")){
			DispatchDetailDao ddo = new DispatchDetailDao();
			List<DispatchBean> trip_list = ddo.getParticularDispatch((mPrefs.getStringValue("dispatch_id","")),DriverThirdActivity.this);
			// The first dispatch row is used; an empty result list makes get(0) throw here.
			dispatch_bean  = trip_list.get(0);
			Log.i("info","Is first driver :"+dispatch_bean.getFirstDriverId().equalsIgnoreCase(""));
			dutyLayoutIsVisible(driver_duty_detail1,dispatch_bean,!dispatch_bean.getFirstDriverId().equalsIgnoreCase(""),dispatch_bean.getFirstDriverId(),companyId);
			dutyLayoutIsVisible(driver_duty_detail2,dispatch_bean,!dispatch_bean.getSecondDriverId().equalsIgnoreCase(""),dispatch_bean.getSecondDriverId(),companyId);
			dutyLayoutIsVisible(driver_duty_detail3,dispatch_bean,!dispatch_bean.getThirdDriverId().equalsIgnoreCase(""),dispatch_bean.getThirdDriverId(),companyId);
		}else{
			// The single card is disabled so taps on it do nothing, since dispatch_bean is not
			// loaded in this path.
			driver_duty_detail2.setEnabled(false);
			dutyLayoutIsVisible(driver_duty_detail2,null,true,userId,companyId);
			showDriverLogOnDriverCLick(userId,DateTimeConverterFunction.getDefaultSecond());
		}
	}
	/**
	 * Redraws the remark labels for the driving driver on the local date of the given second,
	 * limited to REMARK_TYPE_ID 978124, the same type insertRemark writes.
	 */
	private void setRemarksLabelOnSeekBar(long seconds){
		String sql = "SELECT * FROM TBL_REMARKS WHERE DRIVER_ID ='"+escapeSqlValue(mPrefs.getStringValue("driving_Driver_id",""))+"' "
				+"AND date(REMARK_DATE_TIME,'unixepoch','localtime')=date("+seconds+",'unixepoch','localtime') AND REMARK_TYPE_ID = 978124";
		Log.i("info","Remark Detail Sql :"+sql);
		DataBaseCommonFunction dbcf = new DataBaseCommonFunction();
		List<Map<String, String>> remarksDetailList  = dbcf.getListOfMapValue(sql,DriverThirdActivity.this);
		RelativeLayout remarkLayout = (RelativeLayout) findViewById(R.id.relativelayout);
		// Labels from the previously shown day are removed before the new ones are added.
		remarkLayout.removeAllViews();
		if(remarksDetailList.size()!=0){
			for(int i =0;i<remarksDetailList.size();i++){
				Map<String, String> getRemarkMapValues = remarksDetailList.get(i);
				// A stored position that is not a number makes parseInt throw here.
				setRemarkText(Integer.parseInt(getRemarkMapValues.get("REMARK_X_POSITION")), getRemarkMapValues.get("REMARK_DESC"),true,remarkLayout);
			}
		}else{
			setRemarkText(0, "",false,remarkLayout);
		}
	}
	/**
	 * Enables or disables all four duty-state buttons together; disabled buttons ignore taps, so
	 * no state change can be recorded.
	 */
	private void changeVisibilityDutyButton(boolean isEnable){
		sleeping_layout.setEnabled(isEnable);
		offduty_layout.setEnabled(isEnable);
		onduty_layout.setEnabled(isEnable);
		driving_layout.setEnabled(isEnable);
	}
	@Override
	public void onBackPressed() { 
		super.onBackPressed(); 
	} 
	@Override
	public void getDate(int view_id,String year,String month,String dayOfMonth,String dateFormat){
		txt_date.setText(dateFormat);
		dateString = dateFormat;
		showGraphByCalendar(dateFormat);
	}

	/**
	 * Jumps to a picked date and reloads every panel like showGraph does. It first moves m and n
	 * by the distance from the previously shown day so arrow stepping continues from the right
	 * place. Example with retention 15 starting on today: picking three days back gives m 12 and n
	 * 3.
	 */
	void showGraphByCalendar(String dateString){
		CommonProgressDialog.showProgDialog(DriverThirdActivity.this);
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(mPrefs.getStringValue("date_format", ""));
			Date selectdate = sdf.parse(dateString);
			// The gap is truncated to whole days. If selectdated is 10:00 today and the picked day
			// parses to midnight three days back, the gap is −82 hours, which becomes −3 days.
			int dateDifference = (int)TimeUnit.DAYS.convert((selectdate.getTime()-selectdated.getTime()), TimeUnit.MILLISECONDS);
			if(dateDifference>0){
				m+=Math.abs(dateDifference);
				n-=Math.abs(dateDifference);
			}else if(dateDifference<0){
				m-=Math.abs(dateDifference);
				n+=Math.abs(dateDifference);
			}
			// Stored as the start point for the next picker move.
			selectdated = sdf.parse(dateString);
			long sec = DateTimeConverterFunction.getSecondFromDate(selectdate);
			Log.i("info","sec at show graph "+sec);
		 	String userId = shownUserId();
			String vehicleId= mPrefs.getStringValue("vehicle_id","");
			String companyId = mPrefs.getStringValue("company_id","");
			isCurrentDate =DateTimeConverterFunction.isDateSame(dateString, DateTimeConverterFunction.todayDate(mPrefs.getStringValue("date_format", "")));
		 	showDriverLogOnDriverCLick(userId,sec);
			setOdometerAddressVal(companyId, vehicleId, userId, sec, isCurrentDate);
			driver_duty_detail1.setVisibility(View.INVISIBLE);
			driver_duty_detail2.setVisibility(View.VISIBLE);
			driver_duty_detail3.setVisibility(View.INVISIBLE);
			DriverLogShow dls = new DriverLogShow(DriverThirdActivity.this);
			dls.totalDutyHour(mPrefs.getStringValue("company_id", ""),shownUserId(),sec, driver_duty_detail2);
			setRemarksLabelOnSeekBar(sec);
			getChartData(dateString);
			show_summary(dateString);
			// On today the duty buttons are enabled and the cards are rebuilt; on a past day the
			// buttons are disabled and the seek bar stays usable for address lookups.
			if(isCurrentDate){
				changeVisibilityDutyButton(isCurrentDate);
				seekbar.setEnabled(isCurrentDate);
				setDutyLayout(companyId, userId);
			}else{
				changeVisibilityDutyButton(isCurrentDate);
				seekbar.setEnabled(true);
			}
			seekbar.setProgress(0);
			CommonProgressDialog.hideProgDialog();
		}catch (ParseException e) {
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		} catch (Exception e) {
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}
	}
}
