/*
 * Shows one dispatch trip's drivers, each driver's duty totals for today, a live clock and a Gantt
 * chart of the log, and lets the user change a driver's duty state. onCreate fills the trip fields
 * and a row for each of up to three drivers, and reads the totals from the local database. Tapping
 * a row opens statePopUp. Submitting a new state runs driverLog, which closes the driver's open
 * log entry, opens a new one and calls syncDriverLog to send unsent closed entries over SOAP.
 * handleDriverLogData then records the server ids and redraws the chart. The methods share the
 * dbManager field (each opens it, closeConnection closes it and sets it to null) and the dialog
 * state fields prevLogType, prevPosition and selectPosition, which statePopUp sets before onClick
 * and driverLog read them.
 */
package com.fenterex.driver;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.backGroundServices.CommonSyncOperation;
import com.fenterex.beans.DispatchBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driverlog.DriverLogCommonFunction;
import com.fenterex.driverlog.DriverLogStateTimeInterface;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.misc.CustomAlertDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * JavaScript is enabled on purpose in drawDriverLog, which needs it to run the chart script. The
 * class listens for clicks on the driver rows and the dialog's submit button, and for taps on the
 * state list.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DispatchTripActivity extends Activity implements View.OnClickListener , AdapterView.OnItemClickListener , DriverLogStateTimeInterface{

	/**
	 * The state list of the dialog currently open, read by onItemClick.
	 */
	private ListView list;
	/**
	 * Indexes into the state array of statePopUp (0 Sleeping, 1 Off Duty, 2 On Duty, 3 Driving).
	 * prevPosition is the driver's current state and selectPosition the tapped one. A submit
	 * writes a log only when the two differ.
	 */
	private int selectPosition= 0,prevPosition=0;
	/**
	 * The open state dialog, set to null after each dismiss so it is never dismissed twice.
	 */
	private Dialog dialog;
	/**
	 * currentDriverId is the driver whose state was last changed; syncDriverLog and
	 * handleDriverLogData work on that driver. prevLogType is the LOG_TYPE code of that driver's
	 * open entry, loaded by statePopUp.
	 */
	private String currentDriverId,prevLogType="";
	private ApplicationClass app;
	/**
	 * Shared helper: each database method makes a new one, and closeConnection closes it.
	 */
	private DataBaseHelper dbManager;
	private AppPreferences mPrefs;
	private DispatchBean dispatchBean;
	private TextView driver_1,driver_2,driver_3;
	/**
	 * Height of the driver_daily_log layout, measured once after the first layout. Until then it
	 * is 0, so a chart drawn earlier takes the full screen height.
	 */
	private int tempHeight;
	private RelativeLayout rl;
	/**
	 * Ticks the date/time label; it is interrupted in onDestroy.
	 */
	private Thread clockThread;

	/**
	 * Builds the whole screen from the DispatchBean extra. Any exception, for example a missing
	 * extra or a non-numeric driver id in Long.parseLong, jumps to the catch and skips the clock
	 * and chart set-up that come later.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.driver_daily_log_layout);
			mPrefs = AppPreferences.getAppPreferences(this);
			app = (ApplicationClass) getApplication();
			
			ActionBar action_bar = getActionBar();
			action_bar.setDisplayHomeAsUpEnabled(true);
			String activity_header="Driver Daily Log";
			action_bar.setTitle(activity_header);

			Bundle bundle = getIntent().getExtras();
			// The intent must carry a serialized DispatchBean under "dispatchBean". Without it the
			// bean is null and the next use throws.
			dispatchBean = (DispatchBean) bundle.getSerializable("dispatchBean");
			
			EditText edt_trip_no = (EditText) findViewById(R.id.edt_trip_no);
			EditText  edt_vehicle_no = (EditText) findViewById(R.id.edt_truck_no);
			EditText  edt_start_add = (EditText) findViewById(R.id.edt_trip_start_add);
			EditText  edt_end_add = (EditText) findViewById(R.id.edt_trip_end_add);
			
			driver_1 = (TextView) findViewById(R.id.txt_driver_name);
			driver_2 = (TextView) findViewById(R.id.txt_driver_name2);
			driver_3 = (TextView) findViewById(R.id.txt_driver_name3);
			
			edt_trip_no.setText(dispatchBean.getDispatchNo());
			edt_vehicle_no.setText(dispatchBean.getVehicleNo());
			edt_start_add.setText(dispatchBean.getPickUpPlace());
			edt_end_add.setText(dispatchBean.getDropOffPlace());
					
			RelativeLayout driver_detail_layout = (RelativeLayout) findViewById(R.id.driver_detail_layout);
			RelativeLayout driver_detail_layout2 = (RelativeLayout) findViewById(R.id.driver_detail_layout2);
			RelativeLayout driver_detail_layout3 = (RelativeLayout) findViewById(R.id.driver_detail_layout3);
			
			driver_detail_layout.setOnClickListener(this);
			driver_detail_layout2.setOnClickListener(this);
			driver_detail_layout3.setOnClickListener(this);
		
			// True when the logged-in user_id matches any of the three driver ids, ignoring case.
			// It is passed to each getDriverLog call.
			boolean currentDriver = false;
			
			if(dispatchBean.getFirstDriverId().equalsIgnoreCase(mPrefs.getStringValue("user_id", ""))){
				currentDriver = true;
			}else if(dispatchBean.getSecondDriverId().equalsIgnoreCase(mPrefs.getStringValue("user_id", ""))){
				currentDriver = true;	
			}else if(dispatchBean.getThirdDriverId().equalsIgnoreCase(mPrefs.getStringValue("user_id", ""))){
				currentDriver = true;
			}
			
			// An empty id hides the row. INVISIBLE keeps its space, so the other rows do not
			// shift.
			if(dispatchBean.getFirstDriverId().equalsIgnoreCase(""))
				driver_detail_layout.setVisibility(View.INVISIBLE);
			else{
				TextView txt_on_duty_time_value = (TextView) findViewById(R.id.txt_on_duty_time_value);
				TextView txt_off_duty_time_value = (TextView) findViewById(R.id.txt_off_duty_time_value);
				TextView txt_on_driving_time_value = (TextView) findViewById(R.id.txt_on_driving_time_value);
				TextView txt_on_sleeping_time_value = (TextView) findViewById(R.id.txt_on_sleeping_time_value);
				
				driver_1.setText(dispatchBean.getFirstDriver());
				getDriverLog(Long.parseLong(dispatchBean.getFirstDriverId()),txt_on_duty_time_value,txt_off_duty_time_value,txt_on_driving_time_value,txt_on_sleeping_time_value,currentDriver);
				ImageView img = (ImageView) this.findViewById(R.id.img_driver_icon);
				String firstDriverId = dispatchBean.getFirstDriverId();
				// Only the first driver's row loads a photo.
				getImageName(firstDriverId,img);
			}
			
			if(dispatchBean.getSecondDriverId().equalsIgnoreCase(""))
				driver_detail_layout2.setVisibility(View.INVISIBLE);
			else{
				driver_2.setText(dispatchBean.getSecondDriver());
				// Written only when a second driver exists, so a value stored for an earlier trip
				// is left in place when this trip has none.
				mPrefs.putStringValue("second_driver_id",dispatchBean.getSecondDriverId());
				
				TextView txt_on_duty_time_value2 = (TextView) findViewById(R.id.txt_on_duty_time_value2);
				TextView txt_off_duty_time_value2 = (TextView) findViewById(R.id.txt_off_duty_time_value2);
				TextView txt_on_driving_time_value2 = (TextView) findViewById(R.id.txt_on_driving_time_value2);
				TextView txt_on_sleeping_time_value2 = (TextView) findViewById(R.id.txt_on_sleeping_time_value2);
										
				getDriverLog(Long.parseLong(dispatchBean.getSecondDriverId()),txt_on_duty_time_value2,txt_off_duty_time_value2,txt_on_driving_time_value2,txt_on_sleeping_time_value2,currentDriver);

			}
			
			if(dispatchBean.getThirdDriverId().equalsIgnoreCase(""))
				driver_detail_layout3.setVisibility(View.INVISIBLE);
			else{
				// As with the second driver, nothing clears this key when the trip has no third
				// driver.
				mPrefs.putStringValue("third_driver_id",dispatchBean.getThirdDriverId());
				driver_3.setText(dispatchBean.getThirdDriver());
				
				TextView txt_on_duty_time_value3 = (TextView) findViewById(R.id.txt_on_duty_time_value3);
				TextView txt_off_duty_time_value3 = (TextView) findViewById(R.id.txt_off_duty_time_value3);
				TextView txt_on_driving_time_value3 = (TextView) findViewById(R.id.txt_on_driving_time_value3);
				TextView txt_on_sleeping_time_value3 = (TextView) findViewById(R.id.txt_on_sleeping_time_value3);
				
				getDriverLog(Long.parseLong(dispatchBean.getThirdDriverId()),txt_on_duty_time_value3,txt_off_duty_time_value3,txt_on_driving_time_value3,txt_on_sleeping_time_value3,currentDriver);
				
			}
								
			// Started once per activity instance. onDestroy interrupts it so the loop can end.
			clockThread = new Thread(new CountDownRunner());
			clockThread.start();
			
			rl = (RelativeLayout) findViewById(R.id.driver_daily_log);
			ViewTreeObserver observer = rl.getViewTreeObserver();
			// The chart needs the layout height, which is 0 until the first layout pass. The
			// listener removes itself so it runs only once, then redraws the chart with the
			// measured height. onResume runs before this pass, so its first draw uses a tempHeight
			// of 0 and this call replaces it.
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			    @Override
			    public void onGlobalLayout() {

			    	tempHeight = rl.getHeight();
			        rl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			        drawDriverLog(DateTimeConverterFunction.getDefaultSecond()+"",mPrefs.getStringValue("user_id", ""));
			    }
			});

			// Hidden on the success path and in the catch alike, so a failed set-up does not leave
			// the dialog showing.
			CommonProgressDialog.hideProgDialog();
		}catch(Exception e){
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}
	}
	
	/**
	 * To get the image name for particular driver id
	 * @param driver_id
	 * @param img
	 */
	private void getImageName(String driver_id,ImageView img){		
		// IFNULL turns a missing name into '', which the check below treats like no image. The id
		// is escaped as a SQL string literal.
		String sql= "SELECT IFNULL(IMG_NAME,'') AS IMG_NAME FROM TBL_USERS WHERE USER_ID = "+DatabaseUtils.sqlEscapeString(String.valueOf(driver_id))+" ";
		dbManager = new DataBaseHelper(DispatchTripActivity.this);
		Cursor cur = dbManager.getCursor(sql);
		if(cur.moveToFirst()){
			String imageName = cur.getString(cur.getColumnIndex("IMG_NAME"));		
			if(imageName != null && !imageName.equalsIgnoreCase("")){
				// The file is looked up directly under the external storage root. If it is missing
				// or cannot be decoded, BitmapFactory returns null and the image view is cleared.
				String store = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + imageName;
				
				Log.i("info", "store at login driver activity "+store);
				Bitmap retrievedBitmap = BitmapFactory.decodeFile(store);
				img.setImageBitmap(retrievedBitmap);
			}
		}
		if(cur != null)
			cur.close();
		
		if(dbManager != null)
			dbManager.close();
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}

	/**
	 * Each driver row opens the state dialog for its driver. The submit button is tagged with the
	 * driver id in statePopUp, so its handler knows whose log to change.
	 */
	public void onClick(View v) {
		switch(v.getId()){			
			case R.id.driver_detail_layout :
				Log.i("info", "driver_id_1 "+dispatchBean.getFirstDriverId());
				statePopUp(dispatchBean.getFirstDriverId(),dispatchBean.getFirstDriver());
				break;
			case R.id.driver_detail_layout2 :
				statePopUp(dispatchBean.getSecondDriverId(),dispatchBean.getSecondDriver());
				break;
			case R.id.driver_detail_layout3 :
				statePopUp(dispatchBean.getThirdDriverId(),dispatchBean.getThirdDriver());
				break;
			case R.id.btn_submit :
				// Submitting the state the driver is already in writes nothing and just closes the
				// dialog.
				if(prevPosition != selectPosition)
				{
					String driverId = v.getTag().toString();
					driverLog(selectPosition, app, driverId);
				}else {
					if(dialog !=null)
					{
						dialog.dismiss();
						dialog= null;
					}
				}
				break;
		}
	}
	
	/**
	 * Fills the four duration labels for one driver's day. The first query finds the entry still
	 * open today (END_TIME '0') and its start second. The second query gives, for every DRIVER_LOG
	 * type, the minutes of today's closed entries. Both map type codes to process ids: 1 off duty,
	 * 2 sleeper, 3 driving, 4 on duty. These differ from the dialog's state indexes.
	 */
	private void getDriverLog(long driver_id,TextView on_duty,TextView off_duty,TextView on_driving,TextView on_sleeping,boolean currentRunning){
		int process_id=0;
	     String start_time="0";
	     
	     dbManager = new DataBaseHelper(DispatchTripActivity.this);
	    
		
	    /** To get current running log for the current date  start */
	    String sq = "SELECT CASE TYPE_CODE " +
	    		" WHEN 'DRIVING' THEN '3' " +
	    		"WHEN 'SLEEPER_BIRTH' THEN '2' " +
	    		" WHEN  'ON_DUTY'  THEN '4' "+
	    		" WHEN  'OFF_DUTY' THEN '1' " +
	    		" END AS PROCESS_ID , START_TIME "+ 
	    		"FROM VW_TEMP_DRIVER_LOGS " +    		
	    		"WHERE END_TIME = '0' "+
	    		"AND date('now','localtime') = date(START_TIME,'unixepoch','localtime') " +
	    		"AND DRIVER_ID = "+driver_id+"" +    
	    		" AND COMPANY_ID ="+mPrefs.getStringValue("company_id", "");
	    		
	    // With no open entry, process_id stays 0 and start_time stays "0".
	    Cursor cursor = dbManager.getCursor(sq);
        if (cursor.moveToFirst()) {
        	process_id = cursor.getInt(cursor.getColumnIndex("PROCESS_ID"));
        	start_time = cursor.getString(cursor.getColumnIndex("START_TIME"));           
        }
        
            if (cursor != null) {
                cursor.close();
            }
	    /** To get current running log for the current date  end */
            
            String dateFormat = "yyyy-MM-dd";
    		SimpleDateFormat proSdf = new SimpleDateFormat(dateFormat);    	 
    	    // TBL_TYPES is left-joined so each type yields a row even with no entries today. A
    	    // null or negative sum becomes 0 minutes. The sum is in seconds divided by 60.
    	    String totalHours = "SELECT CASE A.TYPE_CODE " +
    	       		" WHEN 'DRIVING' THEN '3' " +
    	       		"WHEN 'SLEEPER_BIRTH' THEN '2' " +
    	       		" WHEN  'ON_DUTY'  THEN '4' "+
    	       		" WHEN  'OFF_DUTY' THEN '1' " +
    	       		" END AS PROCESS_ID," +
    	       		"" +
    	       		"CASE WHEN B.TOTAL_MINUTES ISNULL OR B.TOTAL_MINUTES < 0 THEN 0 " +
    	       		"ELSE B.TOTAL_MINUTES END AS TOTAL_MINUTES " +
    	       		"FROM (SELECT TYP.TYPE_CODE TYPE_CODE FROM TBL_TYPES TYP  " +
    	       		"WHERE TYP.SOURCE_ID = ( SELECT SOURCE_ID FROM " +
    	       		"TBL_SOURCES WHERE SOURCE_CODE = 'DRIVER_LOG'))  " +
    	       		"A LEFT JOIN (SELECT LOG.TYPE_CODE  TYPE_CODE " +
    	       		",SUM(LOG.END_TIME-LOG.START_TIME)/60 TOTAL_MINUTES  " +
    	       		"FROM VW_TEMP_DRIVER_LOGS LOG  WHERE LOG.DRIVER_ID = "+driver_id+"" +
    	       		" AND " +
    	       		"LOG.COMPANY_ID ="+mPrefs.getStringValue("company_id", "")+" " +
    	       		"AND LOG.END_TIME <> 0 " +
    	       		"AND date(START_TIME, " +
    	       		"'unixepoch','localtime') = '"+proSdf.format(new Date())+"' " +
    	       		" GROUP BY TYPE_CODE) B " +
    	       		" ON A.TYPE_CODE = B.TYPE_CODE";
    	    
    	  Log.i("Info", "Query for driver log :: "+totalHours);
    	  Cursor log_cursor = dbManager.getCursor(totalHours);
    	  
          if (log_cursor.moveToFirst()) {
              do {
            	  int hour=0,min=0,totalTime = 0;
            	  
            	  // The running entry's type also counts the time since it started. For example,
            	  // 95 closed minutes plus an entry open for 1800 seconds gives 95 + 30 = 125
            	  // minutes.
            	  if(log_cursor.getInt(log_cursor.getColumnIndex("PROCESS_ID"))==process_id){
            		  totalTime = log_cursor.getInt(log_cursor.getColumnIndex("TOTAL_MINUTES")); 
            		  
            		  String curr = DateTimeConverterFunction.getDefaultSecond()+"";
            		  totalTime += (Integer.parseInt(curr) - Integer.parseInt(start_time))/60;
            	  }else
            		  totalTime = log_cursor.getInt(log_cursor.getColumnIndex("TOTAL_MINUTES"));
            	   
            	  // 125 minutes splits into hour 2 and min 5, which prints as "02:05". Values
            	  // under 10 get a leading zero; 100 hours or more print three digits.
            	  if(totalTime >= 60){
            		  hour = totalTime/60;
            		  min = totalTime%60;
            	  }else{
            		  min =totalTime; 
            	  }
            	  
            	  Log.i("info", "totalTime ::"+totalTime);
            	  String duration =(hour>=10?hour:"0"+hour)+":"+(min>=10?min:"0"+min) ;
            	  // A PROCESS_ID outside 1 to 4 leaves all four labels unchanged.
            	  if(log_cursor.getInt(log_cursor.getColumnIndex("PROCESS_ID"))==4){
            		  on_duty.setText(duration);
            	  }else if(log_cursor.getInt(log_cursor.getColumnIndex("PROCESS_ID"))==1){
            		  off_duty.setText(duration);
                  }else if(log_cursor.getInt(log_cursor.getColumnIndex("PROCESS_ID"))==3){
                	  on_driving.setText(duration);
                  }else if(log_cursor.getInt(log_cursor.getColumnIndex("PROCESS_ID"))==2){
                	  on_sleeping.setText(duration);
                  }
              } while (log_cursor.moveToNext());
          }
          log_cursor.close();
          // Also releases the helper created at the top of this method.
          closeConnection();
}

	/** get current system date time  **/
	public void currentDateTime(){
		
		// Called every second from the clock thread. View updates must run on the main thread, so
		// the work is posted there. HH is 24-hour, yet the pattern still appends an AM/PM marker.
		runOnUiThread(new Runnable() {
			
			public void run() {
				try{
					TextView txt_current_date = (TextView)findViewById(R.id.txt_current_date);
					
					Date cal = Calendar.getInstance().getTime();
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a");
					String cur_date = sdf.format(cal);		
					txt_current_date.setText(cur_date);
				}catch (Exception e) {					
					Log.i("error", "Exception Occured :: "+e.getMessage());
					e.printStackTrace();
				}
			}
		});
    }
	
	/**
	 * To change the driver's duty state and sync the driver logs.
	 * @param position
	 * @param app
	 * @param driverId
	 */
	public void driverLog(int position, ApplicationClass app,String driverId){
		String logType = null,logTypeCode = null,currentlogTypeId = null ;
		boolean flag =true,cursorOpened=false;
		Cursor cursor = null;
		try{ 
		
			// One timestamp both ends the old entry and starts the new one, so there is no gap or
			// overlap between them.
			long startTime = DateTimeConverterFunction.getDefaultSecond(); 
			String currentDate = startTime+"";
			
			selectPosition = position;
						
			// Positions follow the order of the state array in statePopUp: 0 Sleeping, 1 Off Duty,
			// 2 On Duty, 3 Driving. logType is the TYPE_NAME in TBL_TYPES, logTypeCode the LOG_TYPE
			// stored in the log rows.
			if(selectPosition == 0){
				logType= "SLEEPING_BIRTH";
				logTypeCode = "SB";
			}else if(selectPosition ==1){
				logType="OFF_DUTY";
				logTypeCode = "OD";
			}else if(selectPosition ==2){
				logType = "ON_DUTY";
				logTypeCode = "CD";
			}else if(selectPosition ==3){
				logType= "DRIVING";
				logTypeCode = "DR";
				
				if(flag){				
					// Written before the summary update, so it holds the new driver id even when
					// that update fails.
					mPrefs.putStringValue("driving_Driver_id", driverId);				
					
					// A summary row is written only when the driving driver is not the logged-in
					// user and dispatch_status is not "START". updateDispatchSummary's result
					// decides whether the state change goes ahead, and a new summary row is
					// inserted only on success.
					if(!mPrefs.getStringValue("driving_Driver_id", "").equalsIgnoreCase(mPrefs.getStringValue("user_id", ""))){
						if(!mPrefs.getStringValue("dispatch_status", "").equalsIgnoreCase("START")){
							flag = new DispatchSummary(DispatchTripActivity.this).updateDispatchSummary("", "DRIVER_CHANGE");
								
							if(flag){
								 String stopId = mPrefs.getStringValue("stop_id", "");
								 new DispatchSummary(DispatchTripActivity.this).inserDispatchSummary(stopId, "", "", DateTimeConverterFunction.getDefaultSecond()+"", mPrefs.getStringValue("driving_Driver_id", ""), "");
							}
						}
					}
				}
			}
			 
			if(flag){
				currentDriverId = driverId;
				DriverLogCommonFunction dlcf = new DriverLogCommonFunction(DispatchTripActivity.this);
								
				// The driver's open entry is closed at the time the new one starts.
				if(prevLogType!=null && !prevLogType.equalsIgnoreCase("")){				
					Log.i("info", "logType "+logType+"AND currentlogTypeId "+currentlogTypeId);
					dlcf.updateDriverLogStatus(driverId, currentDate);
					dlcf.updateTempDriverLogStatus(driverId, currentDate);
					
					if(dialog!=null){
						dialog.dismiss();
						dialog= null;
					}
				}else if(prevLogType==null || prevLogType.equalsIgnoreCase("")){
					Log.i("info", "info cursor  has not values ");
					
					if(dialog!=null){
						dialog.dismiss();
						dialog= null;
					}
				}
				// Must run after the close above, so the driver never has two open entries.
				dlcf.setNewDriverStatus(logType, logTypeCode, prevLogType, null, driverId, currentDate, "M");
					
				// Runs after the new entry is written, so the entry just closed is among the rows
				// sent.
				syncDriverLog();
			}else
				new CustomAlertDialog(DispatchTripActivity.this).showAlert("Alert!", "More then one driver cannot be on driving position at same time", 0,R.drawable.ic_alert_red, "YES", "", null);
						
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursorOpened){
				cursor.close();			
			}
		 // Closes whatever helper the calls above left in the shared field.
		 closeConnection();
		}
	}
	
	/** This method is used to call sync service for unsynced driver logs **/
	private void syncDriverLog(){
		Cursor cursor = null;
		try{
			
			Log.i("info", "info at syncDriverLog");
			
			String NAMESPACE = "";
			String webMethod = "DriverLog";
			List<SoapObject> driverLogList = new ArrayList<SoapObject>();
			
			// END_TIME != 0 excludes the entry just opened. It is sent once a later change closes
			// it.
			String sql = "SELECT * FROM VW_DRIVER_LOG WHERE DRIVER_ID = "+DatabaseUtils.sqlEscapeString(String.valueOf(currentDriverId))+" AND (DB_ID IS NULL OR TRIM(DB_ID) = '') " +
					"AND END_TIME != 0 ";
			
			
			Log.i("info", "sql at "+sql);
			dbManager = new DataBaseHelper(DispatchTripActivity.this);
			cursor = dbManager.getCursor(sql);
			
			if (cursor.moveToFirst()) {
				do{
					
					SoapObject driverLogBean = new SoapObject(NAMESPACE, "Driver_Log_Array");
					
					String endVehicleLogDbId = cursor.getString(cursor.getColumnIndex("END_VEHICLE_LOG_DB_ID")) ;
					String startVehicleLogDbId = cursor.getString(cursor.getColumnIndex("START_VEHICLE_LOG_DB_ID")) ;
					
					driverLogBean.addProperty("x_COMPANY_ID", cursor.getString(cursor.getColumnIndex("COMPANY_DB_ID")));
					driverLogBean.addProperty("x_CONFIRM_FLAG", cursor.getString(cursor.getColumnIndex("CONFIRM_FLAG")));
					driverLogBean.addProperty("x_CREATED_ON", cursor.getString(cursor.getColumnIndex("CREATED_ON")));
					driverLogBean.addProperty("x_DEVICE_ID", cursor.getString(cursor.getColumnIndex("DEVICE_DB_ID")));
					driverLogBean.addProperty("x_DISPATCH_ID", cursor.getString(cursor.getColumnIndex("DISPATCH_DB_ID"))==null?"":cursor.getString(cursor.getColumnIndex("DISPATCH_DB_ID")));
					driverLogBean.addProperty("x_DRIVER_ID", cursor.getString(cursor.getColumnIndex("DRIVER_DB_ID")));
					driverLogBean.addProperty("x_END_DATE", cursor.getString(cursor.getColumnIndex("END_DATE")));
					driverLogBean.addProperty("x_END_TIME", cursor.getString(cursor.getColumnIndex("END_TIME")));
					driverLogBean.addProperty("x_LAST_UPDATED_ON", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
					driverLogBean.addProperty("x_LOCAL_DRIVER_LOG_ID", cursor.getString(cursor.getColumnIndex("DRIVER_LOG_ID")));
					
					String logTotalMile = cursor.getString(cursor.getColumnIndex("LOG_TOTAL_MILES"));
					// Mileage and odometer values are added only when non-empty; other columns are
					// always sent, even when null.
					if(logTotalMile !=null && !logTotalMile.equalsIgnoreCase(""))
						driverLogBean.addProperty("x_LOG_TOTAL_MILES", logTotalMile);
					
					driverLogBean.addProperty("x_LOG_TYPE", cursor.getString(cursor.getColumnIndex("LOG_TYPE")));
					driverLogBean.addProperty("x_LOG_TYPE_ID", cursor.getString(cursor.getColumnIndex("LOG_TYPE_ID")));
					
					String odometerEnd = cursor.getString(cursor.getColumnIndex("ODOMETER_END_READING"));
					if(odometerEnd !=null && !odometerEnd.equalsIgnoreCase(""))
						driverLogBean.addProperty("x_ODOMETER_END_READING", odometerEnd);
					
					String odometerStart = cursor.getString(cursor.getColumnIndex("ODOMETER_START_READING"));
					if(odometerStart !=null && !odometerStart.equalsIgnoreCase(""))
						driverLogBean.addProperty("x_ODOMETER_START_READING", odometerStart);
					
					driverLogBean.addProperty("x_START_DATE", cursor.getString(cursor.getColumnIndex("START_DATE")));
					driverLogBean.addProperty("x_START_TIME", cursor.getString(cursor.getColumnIndex("START_TIME")));
					driverLogBean.addProperty("x_STATUS", cursor.getString(cursor.getColumnIndex("STATUS")));
					driverLogBean.addProperty("x_USER_ID", cursor.getString(cursor.getColumnIndex("USER_DB_ID")));
					driverLogBean.addProperty("x_VEHICLE_ID", cursor.getString(cursor.getColumnIndex("VEHICLE_DB_ID")));
					
					// Only when the row has no server id for its vehicle log is that vehicle log's
					// own object built and nested under x_VEHICLE_LOG_BEAN_ARR. The same rule
					// applies to the end vehicle log.
					if(startVehicleLogDbId.equalsIgnoreCase("")){
						SoapObject startVehicleLogObject = new DriverLogCommonFunction(DispatchTripActivity.this).getVehicleArrayObject(cursor.getString(cursor.getColumnIndex("START_VEHICLE_LOG_ID")),"x_VEHICLE_LOG_BEAN_ARR");
						driverLogBean.addSoapObject(startVehicleLogObject);
					}
					
					if(endVehicleLogDbId.equalsIgnoreCase("")){
						SoapObject endVehicleLogObject = new DriverLogCommonFunction(DispatchTripActivity.this).getVehicleArrayObject(cursor.getString(cursor.getColumnIndex("END_VEHICLE_LOG_ID")),"x_VEHICLE_LOG_BEAN_ARR");
						driverLogBean.addSoapObject(endVehicleLogObject);
					}
					
					driverLogList.add(driverLogBean);
				}while(cursor.moveToNext());
			}
			
			if(cursor!= null)
				cursor.close();
			
			// The database is closed before the web call. The finally block repeats both closes;
			// closeConnection does nothing once the field is null.
			closeConnection();
			
			WebServiceHandler service = WebServiceHandler.getServiceInstance(DispatchTripActivity.this);
			// With no rows the list is empty and is still sent. The second argument is the name of
			// handleDriverLogData below, so renaming that method means changing this string too.
			service.initWebService(webMethod, "handleDriverLogData", driverLogList);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
			closeConnection();
		}
	}
	
	/**
	 * To get response of sync data
	 * @param response
	 */
	public void handleDriverLogData(SoapObject response){
		try{
			
			Log.i("Info", "handleAddDataSync Call");
			
			CommonSyncOperation synDao = new CommonSyncOperation(DispatchTripActivity.this);
			
			// Declared outside the loop, so a child lacking x_DRIVER_LOG_ID or
			// x_LOCAL_DRIVER_LOG_ID keeps the value read from an earlier child.
			String localLogId = "";
			String dbLogId = "";
			
			long dateTime = DateTimeConverterFunction.getDefaultSecond();
			
			if(response.getPropertyCount() != 0){
				Log.i("info1", "getPropertyCount() at  sync table Addresses "+response.getPropertyCount());
										
				for (int index = 0; index < response.getPropertyCount(); index++) {
					
					PropertyInfo info = new PropertyInfo();
					response.getPropertyInfo(index, info);
					
					Log.i("Info", "response element count :: "+response.getPropertyCount());
					Log.i("Info", "response Property name :: "+info.getName());
					
					SoapObject childSoap = (SoapObject) response.getProperty(index);
					
					PropertyInfo childInfo = new PropertyInfo();
					response.getPropertyInfo(index,childInfo);
					
					Map<String, Object> dataMap = synDao.getSoapNodes(childSoap);
					
					List<SoapObject> voilationList=null;
					if(dataMap.containsKey("x_VEHICLE_LOG_RESPONSE_BEAN")){
						 voilationList = (List<SoapObject>)dataMap.get("x_VEHICLE_LOG_RESPONSE_BEAN");	
					}
											
					if(childSoap.hasProperty("x_RESULT") && 
							childSoap.getProperty("x_RESULT").toString().equalsIgnoreCase("Success")){
						
						if(childSoap.hasProperty("x_DRIVER_LOG_ID"))
							dbLogId = childSoap.getProperty("x_DRIVER_LOG_ID").toString();
						if(childSoap.hasProperty("x_LOCAL_DRIVER_LOG_ID"))
							localLogId = childSoap.getProperty("x_LOCAL_DRIVER_LOG_ID").toString();
						
						if(!dbLogId.equalsIgnoreCase("") && !localLogId.equalsIgnoreCase("")){
							
							// LAST_UPDATED_ON is set to the time this response was handled, in
							// seconds. Both ids are escaped as SQL string literals.
							String sql = "update TBL_DRIVER_LOGS set DB_ID = "+DatabaseUtils.sqlEscapeString(dbLogId)+", LAST_UPDATED_ON = '"+dateTime+"' " +
									"where DRIVER_LOG_ID = "+DatabaseUtils.sqlEscapeString(localLogId);

							Log.i("info", "dateTime "+sql);

							dbManager = new DataBaseHelper(DispatchTripActivity.this);
							boolean flag = dbManager.execSQL(sql);

							Log.i("info", "vehicle log data updated successfully "+flag);
							closeConnection();
						}
					}
				}
			}
		
			// Draws the driver just changed, whereas onCreate and onResume draw the logged-in
			// user.
			drawDriverLog(DateTimeConverterFunction.getDefaultSecond()+"",currentDriverId);
			
		}catch(Exception e){
			Log.i("Info", "Exception in handleAddDataSync : "+e.getMessage());
			e.printStackTrace();
		}finally{
			closeConnection();
		}		
	}
	
	/** To display alert to on gps when gps is off **/
	public void getGpsAvailable(){
		AlertDialog alert = new AlertDialog.Builder(DispatchTripActivity.this).create();
		alert.setTitle("GPS provider not enabled. ");	
		alert.setMessage("You have to enable it for track the vehicle or driver ?");
		alert.setIcon(R.drawable.ic_alert_red);
		alert.setButton(DialogInterface.BUTTON_NEUTRAL, "Yes", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {				
				dialog.dismiss();
				Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS); 				
				DispatchTripActivity.this.startActivity(settingsIntent);
			}
		});
		alert.show();
	}
	
	/**
	 * Pop up to select the driver's duty state
	 * @param driver_id
	 * @param driver_name
	 */
	public void statePopUp(final String driver_id,String driver_name){
		
		Log.i("info", "driver_id "+driver_id+"and dispatchId "+dispatchBean.getDispatchId());
		
		if(!driver_id.equalsIgnoreCase("")){
		
			Date cal = Calendar.getInstance().getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a");
			String cur_date = sdf.format(cal);
			
			// The LOG_TYPE of the driver's open entry; null when none is open.
			prevLogType = new DriverLogCommonFunction(DispatchTripActivity.this).showLastDriverLogValue(driver_id, new String[]{"LOG_TYPE"}).get("LOG_TYPE");
			if(prevLogType!= null && !prevLogType.equalsIgnoreCase("")){
				if(prevLogType.equalsIgnoreCase("CD"))
					prevPosition=2;
				else if(prevLogType.equalsIgnoreCase("DR"))
					prevPosition=3;
				else if(prevLogType.equalsIgnoreCase("SB"))
					prevPosition=0;
				else 
					prevPosition=1;
			}else	
				prevPosition=1;
			
			// Resetting the selection means a submit with no tap leaves the two positions equal,
			// and onClick then writes nothing.
			selectPosition = prevPosition;
			
			dialog =new Dialog(DispatchTripActivity.this);
			dialog.setContentView(R.layout.driver_position_dialog);
			dialog.setTitle(driver_name);
			list = (ListView) dialog.findViewById(R.id.position_list);
			String state[] = {"Sleeping","Off Duty","On Duty","Driving"};
	        ListAdapter adapter = new ArrayAdapter<String>(DispatchTripActivity.this, android.R.layout.simple_list_item_single_choice , state);
	        list.setAdapter(adapter);
	        list.setOnItemClickListener(this);
	        list.setItemChecked(prevPosition, true);
	        
	        TextView txtDriverName = (TextView) dialog.findViewById(R.id.driver_name);
	        TextView txtCurrentPosition = (TextView) dialog.findViewById(R.id.driver_pos);
	        TextView txtStartTime = (TextView) dialog.findViewById(R.id.position_time);
	        Button btnSubmit = (Button) dialog.findViewById(R.id.btn_submit);
	        btnSubmit.setOnClickListener(this);
	        // The tag is how onClick learns which driver this submit belongs to, since one
	        // listener serves every dialog.
	        btnSubmit.setTag(driver_id);
	        
	        txtDriverName.setText(driver_name);
	        // Shows the raw LOG_TYPE code, such as "CD", not the list label.
	        txtCurrentPosition.setText(prevLogType);
	        txtStartTime.setText(cur_date);
	        
	                
	        dialog.show();
		}
	}
	
	/**
	 * Draw chart refer for driver log status
	 */
	private void drawDriverLog( String start_date, String driver_id) {
		   
		try{
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
				display.getSize(size);		  
		  
		  int width = size.x;
		  int height = size.y;
		  
		  height = height-tempHeight;
		 
		  Log.i("info1", "Time :: "+start_date);
		  Log.i("info1", "Id :: "+driver_id);
		  
		  String company_id = mPrefs.getStringValue("company_id", "");
		  CommonFunction cf= new CommonFunction(DispatchTripActivity.this);
		  // The XML is placed inside a double-quoted JavaScript string, so it must not contain
		  // unescaped double quotes or line breaks.
		  String xmlData= cf.getDriverLog(company_id, driver_id, start_date);
		  
		   String summary = "<html> "
					        + " \t\t<head> "
					        + " \t\t\t<title>Multi Series Step Line Chart</title>"
					        + "\t\t\t\t<script type=\"text/javascript\" src=\"file:///android_asset/FusionCharts.js\"></script>"
							+ "\t\t\t</head>"        
		                    + "         <body>"
		                    + " \t\t\t<div align='center' id=\"chartContainer\">FusionCharts XT will load here!</div>"
		                    + "\t\t\t\t<script type=\"text/javascript\">    "
		                    + "\t\t\t\tvar myChart = new FusionCharts( \"Gantt\",\"myChartId\", \" "+width+" \",\" "+height+" \", \"0\", \"1\" );   " 
		                    + "\t\t\t\tmyChart.setXMLData(\""+xmlData+"\");     " 
		                    + "\t \t\tmyChart.render(\"chartContainer\"); " 
		                    + "\t\t\t\t</script>     " 
		                    + "\t</body> " 
		                    + "\t</html>";
	
	    		WebView web_view = (WebView)findViewById(R.id.driver_log);
				web_view.getSettings().setJavaScriptEnabled(true);
				web_view.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only records the choice. Nothing is written until submit, which compares it with
	 * prevPosition.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		list.setSelection(pos);
		selectPosition = pos;
	}

		
	/** To close  Database connections	 */
	private void closeConnection(){
		if(dbManager !=null){
			dbManager.close();
			dbManager = null;
		}
	}
	
	protected void onStart() {
		super.onStart();
	}

    /**
     * Redraws on every return to the foreground for the logged-in user at the current time. On
     * first start this runs before the layout listener has measured tempHeight.
     */
    protected void onResume() {
       super.onResume();  
	    
	    drawDriverLog(DateTimeConverterFunction.getDefaultSecond()+"",mPrefs.getStringValue("user_id", ""));
    } 
    

    
    protected void onPause() {
        	super.onPause();
    }
    
    protected  void onStop()   {
    	
      super.onStop();
    }
    
    /**
     * Interrupting ends CountDownRunner's loop, so the thread stops updating a destroyed screen.
     */
    protected void onDestroy() {
    	if(clockThread != null)
    		clockThread.interrupt();
    	super.onDestroy();
    }

    protected void onRestart() {  		
  		super.onRestart();
  	}
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();   
		 Intent i = new Intent(DispatchTripActivity.this,DriverDashBoardSecondActivity.class);    
		 i.putExtra("ISFIRST", false);
		 startActivity(i);
	} 
	   
    /** Refreshes the current date time every second */
    class CountDownRunner implements Runnable{  
    	@Override  
        public void run() {  
           
        	while(!Thread.currentThread().isInterrupted()){  
                try  
                {  
                	currentDateTime();
                    Thread.sleep(1000);  
                }catch (InterruptedException e){
                	// Thread.sleep clears the interrupt flag when it throws, so it is set again
                	// here to let the while condition end the loop.
                	Thread.currentThread().interrupt();
                	e.printStackTrace();
                } catch (Exception e) {  
                	Log.i("error", "Exception Occured :: "+e.getMessage());
                }  
            }  
        }  
    }  

	/**
	 * Required by DriverLogStateTimeInterface and intentionally empty; this screen computes its
	 * totals itself in getDriverLog.
	 */
	@Override
	public void driverLogStateTotalTime(String offDutyTotalTime, String sbTotalTime, String onDutyTotalTime, String drivingTotalTime,
			String driverId, String driverName, View driverDutyLayout,
			boolean logExistForSelectDate,int requestCode) {}
}
