/*
 * Runs as a foreground Android service that turns location updates into vehicle-log rows, driver
 * duty-status entries and geofence check-in/check-out events, and schedules periodic background
 * syncs. onCreate builds the LocationClient. onStartCommand then sets up the notification, the
 * accelerometer listener, the timers and the connection, and onConnected asks for an update every
 * five seconds, each delivered to onLocationChanged. For a driver, each update either adds to the
 * running distance or, once the capture or heartbeat interval is reached, calls
 * insertInTblVehicleLog and driverAutomationLog; a separate pass checks the update against the
 * trip's geofences. State passes between these callbacks through static counters, the
 * AppPreferences store and the fields holding the last sensor event and battery reading. The
 * static flag gates the timers and location handling, and the set_background preference decides in
 * onDestroy between a logout and a self-restart.
 */
package com.fenterex.webservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.fenterex.R;
import com.fenterex.backGroundServices.DriverLogSync;
import com.fenterex.backGroundServices.StudentCheckInCheckOutOperation;
import com.fenterex.backGroundServices.SyncDataUsages;
import com.fenterex.backGroundServices.SyncDispatchSummaryOperation;
import com.fenterex.backGroundServices.SyncEditCompany;
import com.fenterex.backGroundServices.SyncEditUser;
import com.fenterex.backGroundServices.SyncEditVehicle;
import com.fenterex.backGroundServices.SyncPOD;
import com.fenterex.backGroundServices.SyncProfileData;
import com.fenterex.backGroundServices.SyncStoppages;
import com.fenterex.backGroundServices.SyncTableDispatches;
import com.fenterex.backGroundServices.SyncVehicleLog;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driver.CommonDriverFunction;
import com.fenterex.driver.DriverThirdActivity;
import com.fenterex.driver.StatusDispatchTask;
import com.fenterex.driverlog.DriverLogCommonFunction;
import com.fenterex.geofencemonitoring.CommonGeoMonitor;
import com.fenterex.geofencemonitoring.GeofenceMonitoring;
import com.fenterex.geofencemonitoring.UserLastStatusBean;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.preferences.DataInUserLastStatus;
import com.fenterex.preferences.EventIdMapping;
import com.fenterex.preferences.UpdatePreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The service is its own LocationClient connection and failure callback, its own location listener
 * and its own accelerometer listener, so every callback arrives on this one instance and shares
 * its fields.
 */
public class LocalService extends Service implements GooglePlayServicesClient.OnConnectionFailedListener, GooglePlayServicesClient.ConnectionCallbacks, LocationListener, SensorEventListener {
	

	/**
	 * Replaced with a new Timer on every onStartCommand; all periodic tasks of that start share
	 * it, and onDestroy or unexpectedlyStopService cancel it.
	 */
	private Timer timer = new Timer();
	private AppPreferences mPrefs;
	private SyncVehicleLog vLogObj = null;
	private LocationClient mLocationClient = null;
	private static final int NO_OF_THREAD = 5;
	/**
	 * Created in onStartCommand with NO_OF_THREAD workers; the long-period timer task hands each
	 * sync job to it, so the jobs can run side by side instead of one after another on the timer
	 * thread.
	 */
	private ThreadPool threadPool = null;
	/**
	 * Five seconds for both the normal and fastest interval at high accuracy; onLocationChanged
	 * divides the capture interval by 5000, so that arithmetic relies on updates arriving at this
	 * pace.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
		    .setInterval(5 * 1000)         // 5 seconds
		    .setFastestInterval(5 * 1000)   // 5 seconds
		    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);    
	/**
	 * Static gate set true in onCreate and cleared in onTaskRemoved and on the logout path of
	 * onDestroy; the timer tasks and onLocationChanged skip their work while it is false.
	 */
	public static Boolean flag=false;
	/**
	 * Filled by batteryInfoReceiver and copied into each vehicle-log row; both stay empty strings
	 * until the first battery broadcast arrives.
	 */
	private String batteryStatus = "", batteryLevel = "";
	private boolean batteryReceiverRegistered = false;
	/**
	 * Latest accelerometer reading from onSensorChanged, read when a vehicle-log row is built;
	 * null until the first sensor callback.
	 */
	private SensorEvent event;
	/**
	 * Start point of the next distance step; both begin at 0,0, so the first step is measured from
	 * there and is dropped if it reaches 5000.
	 */
	private static double prevLoclat = 0, prevLoclng = 0;
	private ContentValues logContentValues;
	/**
	 * Distance summed over updates since the last inserted row; it goes into the row and the
	 * odometer and is reset to 0.0 after each insert.
	 */
	public static double distance = 0.0;
	/**
	 * Number of updates seen since the last capture; compared with the counter derived from the
	 * capture interval, and reset to 1 on capture or when it runs past that counter.
	 */
	private static int count = 1;
	/**
	 * Time of the last inserted row in DateTimeConverterFunction.getDefaultSecond units; starting
	 * at 0 makes the first elapsed-time test pass.
	 */
	private static long previousCaptureTime = 0;
	/**
	 * Built when a trip start is seen and kept across updates, so geofence in/out state carries
	 * over until the next trip start replaces it.
	 */
	private GeofenceMonitoring geoMonitoring;
	private UserLastStatusBean uBean;
	/**
	 * Returns null, so the service can only be started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("TAG ",intent.getAction());
		return null;
	}

 /**
  * Sets flag and creates the LocationClient with this service as connection and failure callback;
  * the connect call itself waits for onStartCommand.
  */
 @Override
 public void onCreate() {
    
	Log.i("info","onCreate");
	mPrefs = AppPreferences.getAppPreferences(this);
	flag=true;
	 if (mLocationClient == null) {
		 CommonDao.appendLog("OnCreate mLocationClient :"+mLocationClient);
		 mLocationClient = new LocationClient(getApplicationContext(), this, this);
	 }else{
		 CommonDao.appendLog("OnCreate mLocationClient is not null");
	 }	 
 }

 
 
 /**
  * Puts the service in the foreground, registers the accelerometer, schedules the sync timers and
  * connects the location client; each call builds a new Timer and ThreadPool.
  */
 @SuppressWarnings("deprecation")
public int onStartCommand(Intent intent, int flags, int startId) {
    
	
	Notification notification = new Notification(R.drawable.ic_launcher, "YLogApp is running", System.currentTimeMillis());
    Intent notificationIntent = new Intent();
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    notification.setLatestEventInfo(this, "YLogApp", "YLogApp is running...", pendingIntent);                 
    // Notification id 1 keeps the service in the foreground; the empty Intent behind the
    // PendingIntent gives the notification no activity to open.
    startForeground(1, notification);
	
		
	SensorManager mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
	// Without an accelerometer no listener is registered, event stays null and vehicle-log rows
	// leave out the accelerometer columns.
	if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null){
		Sensor mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this,mSensorAccelerometer ,SensorManager.SENSOR_DELAY_NORMAL);
	}else{
		CommonDao.appendLog("Accelerometer sensor not available");
	}

	int mStartMode=0;
	mPrefs = AppPreferences.getAppPreferences(this);
	
		Log.i("info ", "flag "+flag);
		CommonDao.appendLog("Get Sync Time from preference :"+mPrefs.getStringValue("sync_time", ""));
		if(mPrefs.getStringValue("sync_time", "").equalsIgnoreCase("")){
		}
		threadPool = new ThreadPool(NO_OF_THREAD);
		timer = new java.util.Timer();
		// First run after 1 ms, then every 8000000*60 = 480,000,000 ms, about 5.6 days, so within
		// one start these sync jobs in practice run once.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {

				threadPool.runTask(new Runnable() {

					@Override
					public void run() {
						Log.i("Thread1", "Thread 1 Called!");
						// Only the profile sync checks flag and network reachability; the company
						// and data-usage jobs below run without either check.
						if(flag){
						Log.i("info1","Before calling SyncProfileData");
						if(CommonFunction.isNetworkAvailable(LocalService.this))
						{
						SyncProfileData syncProfileData = new SyncProfileData(LocalService.this);
						syncProfileData.syncProfileData();
						}
						}
					}
				});

				threadPool.runTask(new Runnable() {

					@Override
					public void run() {
						Log.i("Thread2", "Thread 2 Called!");
						Log.i("info1","Before calling SyncEditCompany");
						SyncEditCompany syncEditCompObj = new SyncEditCompany(LocalService.this);
						syncEditCompObj.syncCompanyData();
					}
				});
				
				threadPool.runTask(new Runnable() {

                    @Override
                    public void run() {
                        Log.i("Thread16", "Thread 16 Called!");
                            SyncDataUsages obj=new SyncDataUsages(LocalService.this);
                            obj.syncDataUsagesData();
                        
                    }
                });
				
				// Driver accounts sync their own user record and their dispatch table; any other
				// account type takes the branch below instead.
				if(mPrefs.getStringValue("type_name", "").equalsIgnoreCase("DRIVER")){
					
					threadPool.runTask(new Runnable() {

						@Override
						public void run() {
							Log.i("Thread3", "Thread 3 Called!");
							Log.i("info1","Before calling SyncEditUser");
							SyncEditUser syncEditUser = new SyncEditUser(LocalService.this);
							syncEditUser.syncUserData();
						}
					});
					
					threadPool.runTask(new Runnable() {

						@Override
						public void run() {
							Log.i("Thread4", "Thread 4 Called!");
							Log.i("info1","Before calling SyncTableDispatches");
							SyncTableDispatches syncTableDispatch = new SyncTableDispatches(LocalService.this);
							syncTableDispatch.SyncDriverDipatches(false);
						}
					});
								
				}else{
					threadPool.runTask(new Runnable() {

						@Override
						public void run() {
							Log.i("Thread3", "Thread 3 Called!");
							// For a non-driver account, a company that already has a DRIVER row in
							// VW_USER gets a user sync; a company without one gets a vehicle sync.
							String sql = "SELECT USER_ID FROM VW_USER  WHERE TYPE_CODE = 'DRIVER'  AND COMPANY_ID = '"+mPrefs.getStringValue("company_id", "")+"'";
							String userId = new DataBaseCommonFunction().getSingleValue(sql, LocalService.this);
							if(userId!=null && !userId.equals("")){
								Log.i("info1","Before calling SyncEditUser for admin");
								SyncEditUser eObj = new SyncEditUser(LocalService.this);
								eObj.syncUserData();
							}else{
								Log.i("info1","Before calling SyncEditVehicle 1st time");
								SyncEditVehicle syncEditVehicleObj = new SyncEditVehicle(LocalService.this);
								syncEditVehicleObj.syncVehicleData();
							}
						}
					});
				}
				
				
			}
		}, 1, 8000000*60);
		
		
		vLogObj = new SyncVehicleLog(LocalService.this);
	
		// Two minutes is used when no log_sync_interval preference is stored.
		String tempSyncVehLogInterval = "2";
		
		
		// The vehicle-log timer and the stoppage, student, POD, dispatch-summary and driver-log
		// timer are scheduled only for driver accounts.
		if(mPrefs.getStringValue("type_name", "").equalsIgnoreCase("DRIVER"))
		{
			if(!mPrefs.getStringValue("log_sync_interval", "").equalsIgnoreCase(""))
			{
				// The stored text is cut at its first space, so "5 Minutes" gives "5"; text
				// without a space makes substring throw, and a non-number makes parseInt throw,
				// ending onStartCommand before the location client is connected.
				tempSyncVehLogInterval =mPrefs.getStringValue("log_sync_interval", "")
						.substring(0,mPrefs.getStringValue("log_sync_interval", "").indexOf(" "));
			}
			
			int syncVehLogInterval =Integer.parseInt(tempSyncVehLogInterval);
			
			//Start SyncVehiclelog syncing at the configured sync interval (minutes)
			TimerTask syncVehLogTask = new TimerTask() {
				
				@Override
				public void run() {
					
					if(flag){
					Log.i("info", "Calling timer syncVehicle log");
					CommonDao.appendSyncVehLog("In Local Service restartSyncVehLogFlag :"+SyncVehicleLog.restartSyncVehLogFlag);
					
					// Besides flag, the vehicle-log push waits for
					// SyncVehicleLog.restartSyncVehLogFlag to be set.
					if(SyncVehicleLog.restartSyncVehLogFlag){
						CommonDao.appendSyncVehLog("SyncVehicle Log From Local Service ");
						vLogObj.syncVehicleLog();
					}
					}
				}
			};
			
		
			// Starts after 20 seconds, then repeats every interval times 60,000 ms; the default
			// "2" gives 120,000 ms.
			timer.scheduleAtFixedRate(syncVehLogTask,20000, syncVehLogInterval*60000);
			
			TimerTask stopStudentDriverLogSyncTimer = new TimerTask(){

				@Override
				public void run() {
					if(flag){
					Log.i("info", "Calling timer syncVehicle log");
					CommonDao.appendSyncVehLog("In stop sync");
					
					// Each sync below first asks whether unsynced records exist and only then
					// pushes them; the stoppage and student syncs also wait for their own restart
					// flags.
					if(SyncStoppages.restartSyncStoppagesFlag )
					{
						SyncStoppages syncStop = SyncStoppages.getSyncStoppages(LocalService.this);
						CommonDao.appendLog("Check Stoppages record Avail");
						if(syncStop.checkAvailNotSyncStoppages())
						{
							CommonDao.appendLog("Stoppages Sync record Avail true");
							syncStop.stoppageCheckInCheckOut();
						}
					}
					
					// School accounts sync student check-in/check-out data; every other industry
					// type syncs POD records in its place.
					if (mPrefs.getStringValue("industry_type", "").equalsIgnoreCase("SCHOOL")) {
						
						if(StudentCheckInCheckOutOperation.restartSyncStudentsFlag)
						{
							StudentCheckInCheckOutOperation stuCheck = StudentCheckInCheckOutOperation.getSyncStudents(LocalService.this);
							CommonDao.appendLog("Check Student Sync record Avail");
							if(stuCheck.checkAvailNotSyncStoppages())
							{
								CommonDao.appendLog("Student Sync record Avail true");
								stuCheck.syncCheckInCheckOutData();
							}
						}
					}else{
						SyncPOD syncPOD = SyncPOD.getSyncPOD(LocalService.this);
						CommonDao.appendLog("Check POD Avail");
						if(syncPOD.checkSyPODAvail())
						{
							CommonDao.appendLog("POD Avail true");
							syncPOD.syncPOD();
						}
					}
					
					// Dispatch summary and driver-log syncs run on every pass whatever the
					// industry type.
					SyncDispatchSummaryOperation syncDisp = SyncDispatchSummaryOperation.getSyncDispatchSummary(LocalService.this); 
					CommonDao.appendLog("Check Dispatch Summary record Avail");
					if(syncDisp.checkSyncDispSummAvail())
					{
						CommonDao.appendLog("Dispatch Summary record Avail true");
						syncDisp.syncDispatchSummary();
					}
					DriverLogSync driverLogSync = new DriverLogSync(LocalService.this.getApplicationContext());
					Log.i("info", "Driver Log timer");
					CommonDao.appendLog("Check Driver Log record Avail");
					if(driverLogSync.checkSyncDriverLogAvail())
					{
						Log.i("info", "Driver Log record Avail true");
						CommonDao.appendLog("Driver log record Avail true");
						driverLogSync.syncDriverLog();
					}
					}
				}
			};
			
			// Repeats every interval times 90,000 ms, one and a half times the vehicle-log period;
			// the default "2" gives 180,000 ms.
			timer.scheduleAtFixedRate(stopStudentDriverLogSyncTimer, 20000, syncVehLogInterval*90000);
			//End of SyncVehicleLog syncing  
		}
		
		// onCreate has normally built the client already; this creates one when it has not.
		if (mLocationClient == null) {
			CommonDao.appendLog("mLocationClient is null");
			mLocationClient = new LocationClient(this, this, this);
		}else{
			CommonDao.appendLog("mLocationClient is not null");
		}
		
		// An already connected client yields START_REDELIVER_INTENT; otherwise connect() is issued
		// and START_NOT_STICKY is returned, and location updates begin later in onConnected.
		if (mLocationClient.isConnected()) {
			CommonDao.appendLog("mLocationClient is connected ");
			mStartMode = START_REDELIVER_INTENT;
		} else {
			CommonDao.appendLog("mLocationClient is not connected ");
			if (mLocationClient.isConnected() && mLocationClient.isConnecting()) {
				CommonDao.appendLog("mLocationClient is connecting");
			} else {
				CommonDao.appendLog("mLocationClient is not connecting");
				mLocationClient.connect();
			}
			mStartMode = START_NOT_STICKY;
		}
		
	return mStartMode;
}

/**
 * Reports whether Google Play services are usable by comparing the availability code with
 * ConnectionResult.SUCCESS.
 */
private boolean servicesConnected() {
	
int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

	if (ConnectionResult.SUCCESS == resultCode) {
		return true;
	} else {
		return false;
	}
}

@Override
public void onConfigurationChanged(Configuration newConfig) {
CommonDao.appendLog("LocalService onConfigurationChanged");
	super.onConfigurationChanged(newConfig);
}

/**
 * While flag is set, each update first goes through vehicle-log capture for driver accounts and
 * then, for any account with an active dispatch, through geofence check-in and check-out.
 */
@Override
public void onLocationChanged(Location location) {
	Log.i("info", "location :" + location.getLatitude() + ", " + location.getLongitude());
	mPrefs = AppPreferences.getAppPreferences(getApplicationContext());
	
	// The battery receiver is registered on the first update only; ACTION_BATTERY_CHANGED is a
	// sticky broadcast, so the current level arrives right after registering.
	if (!batteryReceiverRegistered) {
		registerReceiver(batteryInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		batteryReceiverRegistered = true;
	}
	

	long currentCapturetime = DateTimeConverterFunction.getDefaultSecond();

	long captureInterval = getCaptureInterval();
	// Number of five-second updates per capture period: "30 Seconds" gives 30,000 ms and a counter
	// of 6, while an unset interval gives 0 for both.
	int counter = (int)captureInterval/5000;
	CommonDao.appendLog("Accuracy :" + location.getAccuracy() +
				"\nOnLocationChanged " + location.getLatitude() + ", " + location.getLongitude()+
				"\ncounter /count :" + counter + "/" +count +"\nflag :" +flag +"\nCapture time interval :" + captureInterval +
								"\nSpeed :: "+location.getSpeed());
	 
	if (flag) {
		
		if (mPrefs.getStringValue("type_name", "").equalsIgnoreCase("DRIVER")) {
			
			// Rounded to seven decimals by parseLatLng so they compare exactly with the latitude
			// and longitude preferences written from these same rounded values.
			double loclat = parseLatLng(location.getLatitude());
			double loclong = parseLatLng(location.getLongitude());
			// A 0,0 position is only logged: no row, no distance, and prevLoclat, prevLoclng and
			// count stay as they were.
			if (loclat==0.0 && loclong==0.0)
			{
				CommonDao.appendLog("loclat and loclong is zero :" + loclat +", "
						+ loclong );
			}
			else
			{
				// Step from the previous position to this one in CommonFunction.getDistance units;
				// the branches below add only steps under 5000 to distance.
				double varient = CommonFunction.getDistance(loclat,loclong,prevLoclat,prevLoclng);
				DecimalFormat dfSpeed = new DecimalFormat("#.0000000", new DecimalFormatSymbols(Locale.US));
				double speed = Double.parseDouble(dfSpeed.format(location.getSpeed()) == null
						&& "".equalsIgnoreCase(dfSpeed.format(location.getSpeed())) ? "0"
						: dfSpeed.format(location.getSpeed()));
				
				// Treated as stationary when the position equals the last stored one, or when
				// speed is at most 1 and event_flag is not set; while event_flag is set, a slow
				// update still takes the moving branch unless its position is unchanged.
				if ((Double.parseDouble(mPrefs.getStringValue("latitude", "0.0")) == loclat &&
						Double.parseDouble(mPrefs.getStringValue("longitude", "0.0")) == loclong) ||
						(!(speed > 1)  && !mPrefs.getBooleanValue("event_flag"))) {
					CommonDao.appendLog("previous and current lat long are same");
					Log.i("info", "previous and current lat long are same");
					
					// Stationary updates write a row only at the heartbeat, for example every 900
					// elapsed units with HEARTBEAT_TIME "15 Minutes", and only when the step is
					// under 5000.
					if(varient < 5000.0 && currentCapturetime - previousCaptureTime >= getHeartBeatTimeInterval())
					{
						previousCaptureTime = currentCapturetime;
						LocalService.distance = LocalService.distance + varient;
						CommonDao.appendLog("insert in vehicle log at heartbeat time");
						long dateTime = DateTimeConverterFunction.getDefaultSecond();
						// The HEARTBEAT event and the new position go into preferences before the
						// insert, because insertInTblVehicleLog reads the latitude and longitude
						// columns from there.
						mPrefs.putStringValue("log_event", EventIdMapping.HEARTBEAT);
						mPrefs.putStringInPreferences(new String[] { "latitude" , "longitude"},new String[] { loclat + "", loclong + ""});
						insertInTblVehicleLog(location, LocalService.distance,batteryStatus, batteryLevel,dateTime);
						CommonDao.appendDriverLog("Call driverAutomationLog");
						driverAutomationLog(dateTime,location.getSpeed(), LocalService.distance);
						LocalService.distance =0.0;
					}
					prevLoclat = loclat;
					prevLoclng = loclong;
					// Stationary updates still advance count, so the moving branch may later find
					// it above counter and reset it.
					count++;
					
				}else {

					CommonDao.appendLog("previous and current are not same \n count :"+count +", varient :" +varient);
					// Stored for the IN-TRANSIT check further down, which reads location_speed.
					mPrefs.putStringValue("location_speed", speed+"");
					
					// Capture when count reaches counter or the elapsed time reaches the capture
					// interval in seconds. With counter 6, updates 1 to 5 only add distance and
					// raise count, and the sixth writes the row; with an unset interval both
					// limits are 0, so every moving update with non-negative elapsed time is
					// written.
					if(count == counter || currentCapturetime - previousCaptureTime >= captureInterval/1000){
						CommonDao.appendLog("counter and count are same \n count :"+count +", varient :" +varient);
						LocalService.distance = LocalService.distance + (varient < 5000.0 ? varient : 0.0);
						CommonDao.appendLog("distance :" +LocalService.distance);
						
						// A step of 5000 or more writes nothing and leaves count and distance
						// unchanged, but still moves the previous point, so the jump is dropped
						// rather than counted later.
						if(varient < 5000.0)
						{
							Log.i("info1","insert in table vehicle log");
							count=1;
							mPrefs.putStringInPreferences(new String[] { "latitude" , "longitude"},new String[] { loclat + "", loclong + ""});
							CommonDao.appendLog("Insert in vehicle log :" + loclat +", "+ loclong
									+ "\n PreviousCaptureTime :" + previousCaptureTime);
							previousCaptureTime = currentCapturetime;
							long dateTime = DateTimeConverterFunction.getDefaultSecond();
							insertInTblVehicleLog(location, LocalService.distance, batteryStatus, batteryLevel,dateTime);
							CommonDao.appendLog("Call driverAutomationLog");
							CommonDao.appendDriverLog("Call driverAutomationLog");
							driverAutomationLog(dateTime,location.getSpeed(),LocalService.distance);
							Log.i("info","latitude :"+loclat+" longitude :"+loclong+" \ndistance :"+LocalService.distance);
							prevLoclat = loclat;
							prevLoclng = loclong;
							LocalService.distance = 0.0;
						}
						else
						{
							prevLoclat = loclat;
							prevLoclng = loclong;
						}
					}else{
						
						// count only grows past counter after stationary updates or a dropped
						// jump; restarting at 1 begins a new capture period.
						if(count > counter)
						{
							CommonDao.appendLog("count > counter \n count :"+count +", varient :" +varient);
							count=1;
						}
							
						CommonDao.appendLog("while in counter :" + loclat +", "+ loclong
								+ "\ndistance :" +LocalService.distance );
						LocalService.distance = LocalService.distance + (varient < 5000.0 ? varient : 0.0);
										
						count++;
						prevLoclat = loclat;
						prevLoclng = loclong;
						Log.i("info","prevLoclng :"+prevLoclat+" \nprevLoclng :"+prevLoclng+" \ndistance :"+LocalService.distance );
					}

				}
			}
		}
		
		//-------------------------------------CHECK-IN-CHECK-OUT-----------------------------------------//
		
		CommonGeoMonitor comGeo = new CommonGeoMonitor();
		// Geofence handling runs whenever a dispatch is active, for every account type and
		// regardless of the vehicle-log outcome above.
		if(!mPrefs.getStringValue("dispatch_Actual_id", "").equalsIgnoreCase("")){
			// is_trip_start is cleared as soon as it is read, so the monitor is rebuilt only on
			// the first update after a trip starts; if loading the status throws, the monitor is
			// still built with whatever uBean already holds.
			if (mPrefs.getBooleanValue("is_trip_start")) {
				try {
					CommonDao.appendLog("in trip start :" +mPrefs.getBooleanValue("is_trip_start"));
					mPrefs.putBooleanValue("is_trip_start", false);
					uBean = comGeo.getUserLastStatus(mPrefs.getStringValue("company_id", ""), mPrefs.getStringValue("user_id", ""), this);
					
					if(uBean != null ) {
						uBean.setX_LATITUDE(String.valueOf(location.getLatitude()));
						uBean.setX_LONGITUDE(String.valueOf(location.getLongitude()));
						// A trip whose stored status has no current state starts as outside every
						// geofence.
						if(uBean.getX_CURRENT_STATUS() == null){
							uBean.setX_CURRENT_STATUS("OUT");
							uBean.setX_GEOFENCE_ACTIVITY("OUT");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				geoMonitoring = GeofenceMonitoring.getMonitoringService(comGeo.getGeofenceList(this,mPrefs.getStringValue("dispatch_Actual_id", "")),uBean);
			}else{
				CommonDao.appendLog("out trip start :" +mPrefs.getBooleanValue("is_trip_start"));
			}
			// geoMonitoring stays null until this service instance has seen a trip start, so no
			// check-in or check-out happens before then.
			if (geoMonitoring != null) {
				uBean = geoMonitoring.checkGeofenceInOut(location.getLatitude(), location.getLongitude());
				// Only the JUST_IN and JUST_OUT transitions create a stoppage, update the last
				// status and show a notification; steady states fall to the branch below.
				if (uBean.getX_GEOFENCE_ACTIVITY().equals("JUST_IN") ||
						uBean.getX_GEOFENCE_ACTIVITY().equals("JUST_OUT")) {
			
					CommonDao.appendLog("Geofence Activity :"+uBean.getX_GEOFENCE_ACTIVITY());
					long dateTime = DateTimeConverterFunction.getDefaultSecond();
					mPrefs.putStringValue("stop_id", uBean.getX_STOP_ID());
					mPrefs.putStringValue("geofence_id", String.valueOf(uBean
							.getX_GEOFENCE_ID()));
					//update last status geofence id
						new DataBaseCommonFunction().updateTblValues(
								new String[] { "GEOFENCE_ID" },
								new String[] { mPrefs.getStringValue("geofence_id", "") }, "TBL_USER_LAST_STATUS", this);
							
					// The stoppage id goes into both the preference and the bean so the saved last
					// status and later code can refer to this stoppage.
					long stoppageActualId = comGeo.insertStoppage(location, uBean, this,dateTime);
					Log.i("info", "stoppage actual id from local service:"
							+ stoppageActualId);
					mPrefs.putStringValue("stoppage_actual_id",String.valueOf(stoppageActualId));
					uBean.setX_STOPPAGE_ACTUAL_ID(String.valueOf(stoppageActualId));
					// When the bean carried no stop id, its stop and geofence ids are both blanked
					// before the last status is saved.
					if (mPrefs.getStringValue("stop_id", "").equalsIgnoreCase(
							""))
						{uBean.setX_STOP_ID("");
						 uBean.setX_GEOFENCE_ID("");
						}
					comGeo.setUserLastStatus(uBean, this);
					Log.i("info",
							"get geofence activity :"
									+ uBean.getX_GEOFENCE_ACTIVITY());
					Log.i("info",
							"get geofence type :"
									+ uBean.getX_GEOFENCE_TYPE());

					String msg = "";
					if (uBean.getX_GEOFENCE_ACTIVITY().equals("JUST_IN")) {
						msg = "You have just entered in "
								+ uBean.getX_GEOFENCE_TITLE();

					} else if (uBean.getX_GEOFENCE_ACTIVITY()
							.equals("JUST_OUT")) {
						msg = "You have just exited from "
								+ uBean.getX_GEOFENCE_TITLE();

					}

					uBean.setX_TRIP_ID(mPrefs
							.getStringValue("dispatch_id", ""));
					uBean.setX_DISPATCH_ACTUAL_ID(mPrefs.getStringValue(
							"dispatch_Actual_id", ""));
					// The dispatch status update uses the same dateTime as the stoppage, so both
					// records carry one timestamp.
					comGeo.dispatchStatus(location, uBean, this,dateTime);

					// shows geofence notification
					NotificationManager notificationManager = (NotificationManager) getApplicationContext()
							.getSystemService(
									Context.NOTIFICATION_SERVICE);
					Notification notification = createNotification();
					notification.setLatestEventInfo(getApplicationContext(),
							uBean.getX_GEOFENCE_TITLE(), // title for
															// notification
							msg, // message for notification
							null // pending intent to navigate to the intent
							);
					// The current time in milliseconds cast to int is the notification id, so
					// successive geofence alerts get separate ids and do not replace one another.
					notificationManager.notify(
							(int) Calendar.getInstance().getTimeInMillis(),
							notification);
				} else {
					// left the source geofence after trip start: move the dispatch to IN-TRANSIT
					if (uBean.getX_GEOFENCE_ACTIVITY().equals("OUT")
							&& mPrefs.getStringValue("dispatch_status", "").equalsIgnoreCase("START")) {
						DriverThirdActivity.sourceGeofencePos = "OUT";
						if (Double.parseDouble(mPrefs.getStringValue("location_speed", "0.0")) >= 0.0
								&& DriverThirdActivity.sourceGeofencePos.equalsIgnoreCase("OUT")) {
							// Writes a dispatch summary, moves the actual dispatch to IN-TRANSIT
							// in its table, preferences and last status, then logs a row with the
							// new status; the START test then fails, so this runs once per
							// dispatch.
							String inTransitStatusId = new CommonDao().getStatusId("IN-TRANSIT", this);
							if (mPrefs.getStringValue("dispatch_status", "").equalsIgnoreCase("START")) {
								new CommonDriverFunction(this).insertDispatchSummaryData(mPrefs.getStringValue("dispatch_Actual_id", ""));
							}
							new StatusDispatchTask(this).updateInTblDispatchActual(mPrefs.getStringValue("dispatch_Actual_id", ""),
									inTransitStatusId, "");
							mPrefs.putStringValue("dispatch_status", "IN-TRANSIT");
							new CommonDriverFunction(this).updateUserLastStatus(mPrefs.getStringValue("dispatch_id", ""),
									mPrefs.getStringValue("dispatch_Actual_id", ""), "IN-TRANSIT");
							new CommonDriverFunction(this).insertTblVehicleLog(location.getLatitude(), location.getLongitude(),
									location.getSpeed(), location.getBearing(),
									mPrefs.getStringValue("dispatch_status", ""), "");
						}
					}
				}
			}
			}
		}
		
	
}

/**
 * This method is used to insert records in table vehicle log.	
 * 
 * @param location	Object of Location class
 * @param distance	Distance between current and previous location
 * @param batteryStatus	Battery charging or discharging status
 * @param batteryPercentage	Percentage of battery
 * @param dateTime	Capture time of the record
 */

private void insertInTblVehicleLog(Location location,double distance,String batteryStatus,String batteryPercentage,long dateTime) {
	try {
	
	DriverLogCommonFunction dlcf;
	CommonDriverFunction cdf;
	double tempDistance = 0.0;
	double previousOdoRead = 0.0;
	double newOdoRead = 0.0;
	float bearing = 0.0f;
	String engineStatus = "", vehicleStatus = "";

	double speed = 0.0;
	
	
	// The odometer preference grows by distance before the company and location checks; for
	// example 1200.0 plus 35.5 stores 1235.5, later written as "1235.50".
	previousOdoRead = Double.parseDouble(mPrefs.getStringValue("odometer_reading_meter", "0.0"));
	newOdoRead = previousOdoRead + distance;
	mPrefs.putStringValue("odometer_reading_meter", newOdoRead+ "");
	dlcf = new DriverLogCommonFunction(this);
	cdf = new CommonDriverFunction(this);
	DecimalFormat df = new DecimalFormat("#.0000000");
	new DataBaseHelper(this);
	String timeToStop = "", timeToShip = "";
	

	// A row is built only when a company id is stored and a location was passed.
	if(!mPrefs.getStringValue("company_id", "").equals(""))
	{
		if (location != null) {
			speed = location.getSpeed();
			mPrefs.putStringValue("location_speed", String.valueOf(speed));
			// Zero or negative speed marks engine OFF and vehicle IDLE and leaves the bearing
			// preference alone; positive speed marks ON and RUNNING and saves the bearing.
			if (speed <= 0) {
				bearing = location.getBearing();
				engineStatus = EventIdMapping.getEngineStatus("OFF");
				vehicleStatus = EventIdMapping.getVehicleStatus("IDLE");
			} else {
				bearing = location.getBearing();
				mPrefs.putStringValue("bearing", String.valueOf(bearing));
				engineStatus = EventIdMapping.getEngineStatus("ON");
				vehicleStatus = EventIdMapping.getVehicleStatus("RUNNING");
			}

			logContentValues = new ContentValues();

			logContentValues.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));

			logContentValues.put("VEHICLE_ID", mPrefs.getStringValue("vehicle_id", ""));

			logContentValues.put("GEOFENCE_ID", mPrefs.getStringValue("geofence_id", ""));

			logContentValues.put("DISPATCH_ID", mPrefs.getStringValue("dispatch_id", "").trim());

			logContentValues.put("FIRST_DRIVER_ID", mPrefs.getStringValue("user_id", "").trim());

			logContentValues.put("SECOND_DRIVER_ID",
					mPrefs.getStringValue("second_driver_id", "").trim());

			logContentValues.put("THIRD_DRIVER_ID",
					mPrefs.getStringValue("third_driver_id", "").trim());

			logContentValues.put("DEVICE_ID", mPrefs.getStringValue("device_id", "").trim());

			// Position comes from preferences rather than location, so callers must store latitude
			// and longitude first, as onLocationChanged does before each insert.
			logContentValues.put("LATITUDE", mPrefs.getStringValue("latitude", "0.0"));

			logContentValues.put("LONGITUDE", mPrefs.getStringValue("longitude", "0.0"));

			// SPEED is read back from the location_speed preference that was set from
			// location.getSpeed() above.
			logContentValues.put("SPEED",
					Double.parseDouble(mPrefs.getStringValue("location_speed", "0.0")));
						
			logContentValues.put("GPS_DATE_TIME", dateTime);
			logContentValues.put("TRANSMIT_TIME", dateTime);
			logContentValues.put("COURSE_OF_GROUND", bearing);

			logContentValues.put("ENGINE_STATUS", engineStatus);

			logContentValues.put("DIRECTION", "");

			logContentValues.put("STATUS", "A");

			logContentValues.put("START_DATE", dateTime);

			logContentValues.put("END_DATE", dateTime);

			logContentValues.put("CREATED_BY", mPrefs.getStringValue("user_id", "")
					.trim());

			logContentValues.put("CREATED_ON",dateTime);

			logContentValues.put("UPDATED_BY", mPrefs.getStringValue("user_id", "")
					.trim());
			logContentValues.put("LAST_UPDATED_ON",dateTime);
			logContentValues.put("DB_ID", "");
			logContentValues.put(
					"DISPATCH_STATUS",
					mPrefs.getStringValue("dispatch_status", "")
							.equalsIgnoreCase("") ? "" : EventIdMapping.getDispatchStatus(mPrefs.getStringValue("dispatch_status", "")));
			
			// During START or IN-TRANSIT, the trip distance preference accumulates and getETA's
			// result is split on "@": the first part is time to stop, the second time to
			// destination. Any exception there leaves both blank while the row is still written.
			if ("START".equalsIgnoreCase(mPrefs
					.getStringValue("dispatch_status", ""))
					|| "IN-TRANSIT".equalsIgnoreCase(mPrefs.getStringValue(
							"dispatch_status", ""))) {
				try {
					tempDistance = Double.parseDouble(mPrefs.getStringValue(
							"distance", "0.0"))
							+ distance; // calculate distance between dispatch
										// start to current position
					mPrefs.putStringValue("distance", tempDistance + "");
					String value[] = new CommonDriverFunction(this).getETA(
							Double.parseDouble(mPrefs.getStringValue("latitude",
									"0.0")),
							Double.parseDouble(mPrefs.getStringValue(
									"longitude", "0.0"))).split("@");
					timeToStop = value[0];
					timeToShip = value[1];
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			logContentValues.put("TIME_TO_DESTINATION", timeToShip);
			logContentValues.put("TIME_TO_STOP", timeToStop);
			// New rows are marked unsynced so the vehicle-log sync picks them up.
			logContentValues.put("SYNC_FLAG", "N");
			logContentValues.put("SYNC_AVAILABILITY", "Y");
			logContentValues.put("BATTERY_STATUS",
					EventIdMapping.getBatteryStatus(batteryStatus));
			logContentValues.put("VEHICLE_STATUS",
					vehicleStatus);
			logContentValues.put("BATTERY_PERCENTAGE", batteryPercentage);
			// Uses the last accelerometer event delivered to onSensorChanged. Until one arrives,
			// event is null and the accelerometer columns are left out of the row.
			if (event != null) {
			logContentValues.put("ACCELEROMETER_X",
					df.format(event.values[0]));
			logContentValues.put("ACCELEROMETER_Y",
					df.format(event.values[1]));
			logContentValues.put("ACCELEROMETER_Z",
					df.format(event.values[2]));
			}
			// for zero altitude handling
			if (location.getAltitude() == 0.0) {
				// A zero altitude is replaced by the last stored altitude, default "0.0000000", so
				// a missing reading does not write 0.
				CommonDao.appendLog("When Altitude is zero :"+df.format(location.getAltitude()));
				logContentValues.put("ALTITUDE", mPrefs.getStringValue("altitude","0.0000000"));
			} else {
				logContentValues.put("ALTITUDE",df.format(location.getAltitude()));
				mPrefs.putStringValue("altitude",
						df.format(location.getAltitude()));
			}
			if (event != null) {
			mPrefs.putStringValue("accelerometer_x", df.format(event.values[0]));
			mPrefs.putStringValue("accelerometer_y", df.format(event.values[1]));
			mPrefs.putStringValue("accelerometer_z", df.format(event.values[2]));
			}
			mPrefs.putStringValue("altitude", logContentValues.getAsString("ALTITUDE"));
			
	    double odometerReading = Double.parseDouble(mPrefs.getStringValue("odometer_reading_meter","0.0"));
	    DecimalFormat df1 = new DecimalFormat("#.00");
		// Odometer and distance are written with two decimals, such as "1235.50" and "35.50".
		logContentValues.put("ODOMETER_READING",df1.format(odometerReading));
		logContentValues.put("DISTANCE",df1.format(distance));

			// when user login first time

			if (mPrefs.getBooleanValue("event_flag"))
			{
				// The first row after login updates existing sync flags, sets the LOGIN event,
				// sets set_background so a later onDestroy restarts instead of logging out,
				// records the driver's login state and pushes vehicle logs at once.
				new SyncVehicleLog(this).updateSyncVehicleLogFlags();
				mPrefs.putStringValue("log_event",
						EventIdMapping.getEventId("LOGIN"));
				mPrefs.putBooleanValue("set_background",true);
				long vehicleLogId = cdf.commonInsertVehicleLog(logContentValues);
				mPrefs.putStringValue("vehicle_log_id",	String.valueOf(vehicleLogId));
				
				CommonDao.appendDriverLog("Login Time from insert vehicle log");
				dlcf.logInTimeDriverState(dateTime, "A");
				new SyncVehicleLog(this).syncVehicleLog();
			} else { // after login
				// Rows after login are inserted only when CommonDao.checkPrivacyPolicy returns
				// false.
				if (!new CommonDao().checkPrivacyPolicy(this)) {
					long vehicleLogId = cdf.commonInsertVehicleLog(logContentValues);
					mPrefs.putStringValue("vehicle_log_id",String.valueOf(vehicleLogId));
				}
					CommonDao.appendDriverLog("Not Login Time from insert vehicle log");
			}
		}
	}
} catch (Exception e) {
	// Any parsing or database exception is printed and the row is dropped; callers see no error.
	e.printStackTrace();
}
}

/**
 * Base notification for geofence alerts: dismissed on tap, default vibration and lights, white LED
 * blinking 1.5 s on and 1.5 s off; the caller adds title and text.
 */
private Notification createNotification() {
	Notification notification = new Notification();
	notification.icon = R.drawable.ic_launcher;
	notification.when = System.currentTimeMillis();
	notification.flags |= Notification.FLAG_AUTO_CANCEL;
	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	notification.defaults |= Notification.DEFAULT_VIBRATE;
	notification.defaults |= Notification.DEFAULT_LIGHTS;
	notification.ledARGB = Color.WHITE;
	notification.ledOnMS = 1500;
	notification.ledOffMS = 1500;
	return notification;
	}

/**
 * Location updates start only once the client is connected, using REQUEST's five-second,
 * high-accuracy settings.
 */
@Override
public void onConnected(Bundle arg0) {
	mLocationClient.requestLocationUpdates(REQUEST, this);

}

/**
 * Moves the driver's duty log on from the last entry's type (DR, CD or OD) and end time, the speed
 * and the elapsed seconds. Each transition closes the open entry with updateDriverLogStatus,
 * inserts the new one, and mirrors both in the temp log with the returned id.
 */
public void driverAutomationLog(long currentCapturetime,float speed,double distance) {

	new DecimalFormat("#0.00");
	DriverLogCommonFunction dlcf = new DriverLogCommonFunction(this);

	Map<String,String> lastDriverLogValueMap = dlcf.showLastDriverLogValue(mPrefs.getStringValue(
			"driving_Driver_id", ""), new String[] { "LOG_TYPE", "END_DATE" });

	String prevLogType = lastDriverLogValueMap.get("LOG_TYPE");
	
	// A missing END_DATE counts as 0, so any elapsed-time test against it passes.
	long V_END_DATE = Long.parseLong(lastDriverLogValueMap.get("END_DATE") == null ? "0" : lastDriverLogValueMap.get("END_DATE"));

	// Preferences hold minutes, defaulting to 5 and 15, which become 300 and 900 seconds.
	long onDutyTime = Long.parseLong(mPrefs.getStringValue("on_duty_time", "5")) * 60;
	long offDutyTime = Long.parseLong(mPrefs.getStringValue("off_duty_time", "15")) * 60;
	
	float mIN_SPEED;
	
	// Outside a geofence, meaning an empty or "-1" id, the sel_min_speed threshold applies; inside
	// one, geofence_speed_threshold applies.
	if (mPrefs.getStringValue("geofence_id", "").equalsIgnoreCase("") ||
			mPrefs.getStringValue("geofence_id", "").equalsIgnoreCase("-1")) {
		mIN_SPEED = Float.parseFloat(mPrefs.getStringValue("sel_min_speed", "0.0"));
		CommonDao.appendDriverLog("Minimum Speed(SEL_MIN_SPEED) for driver log :"+mIN_SPEED);
	}else {
		mIN_SPEED = Float.parseFloat(mPrefs.getStringValue("geofence_speed_threshold", "0.0"));
		CommonDao.appendDriverLog("Minimum Speed(GEOFENCE_SPEED_THRESHOLD) for driver log :"+mIN_SPEED);
	}
	CommonDao.appendDriverLog("Speed captured :"+speed);
	CommonDao.appendDriverLog("GEOFENCE_ID in preference :"+mPrefs.getStringValue("geofence_id", ""));
	if (speed <= mIN_SPEED) {

		CommonDao.appendDriverLog("Block 1 While Speed is zero" +
				"\n prevLogType="+prevLogType +
				"\nV_END_DATE ="+V_END_DATE +
				"\nCurrentCaptureTime ="+currentCapturetime +
				"\nOnDutyTime ="+onDutyTime+
				"\nOffDutyTime ="+offDutyTime);
		mPrefs.putBooleanValue("is_speed_zero",true);
		// Example with 300 and 900 seconds: DR ended at 1000, now is 2500. 1500 exceeds 300, so DR
		// closes at 1300 and CD opens at 1300; 2500 minus 1300 is 1200, over 900, so CD closes at
		// 2200 and OD opens at 2200.
		if (prevLogType != null && prevLogType.equalsIgnoreCase("DR")) {
			if (currentCapturetime - V_END_DATE > onDutyTime) {

				long endOnTime = V_END_DATE + onDutyTime;
				dlcf.updateDriverLogStatus(mPrefs.getStringValue("user_id", ""),
						endOnTime+"");

				dlcf.updateTempDriverLogStatus(mPrefs.getStringValue(
						"user_id", ""), endOnTime+"");

				String cdTypeId = new CommonDao().getTypeId("ON_DUTY", this);
				String logId = dlcf.insertInDriverLog(cdTypeId, endOnTime+"", "CD", "0",
						mPrefs.getStringValue("user_id", ""), "A")+"";

				dlcf.insertInTempDriverLog(cdTypeId, endOnTime+"", "CD", "0",null,
						mPrefs.getStringValue("user_id", ""),logId);

				if (currentCapturetime - endOnTime > offDutyTime) {

					long endOffTime = endOnTime + offDutyTime;
					dlcf.updateDriverLogStatus(mPrefs.getStringValue("user_id",	""),endOffTime+"");

					dlcf.updateTempDriverLogStatus(mPrefs.getStringValue("user_id", ""), endOffTime+"");

					String odTypeId = new CommonDao().getTypeId("OFF_DUTY",this);
					logId = dlcf.insertInDriverLog(odTypeId, endOffTime+"", "OD","0",mPrefs.getStringValue("user_id", ""), "A")+"";
					dlcf.insertInTempDriverLog(odTypeId, endOffTime+"", "OD","0", null, mPrefs.getStringValue("user_id", ""),logId);

				}
			}
		}  else if (prevLogType != null && prevLogType.equalsIgnoreCase("CD")) {

			// A stopped CD older than the off-duty window becomes OD at V_END_DATE plus
			// offDutyTime: ended at 1000, now 2000, gives OD from 1900.
			if (currentCapturetime - V_END_DATE > offDutyTime) {
				
				long endOffTime = V_END_DATE + offDutyTime;
				dlcf.updateDriverLogStatus(mPrefs.getStringValue("user_id", ""),
						endOffTime+"");

				dlcf.updateTempDriverLogStatus(mPrefs.getStringValue("user_id",	""), endOffTime+"");

				String logTypeId = new CommonDao().getTypeId("OFF_DUTY", this);
				String logId = dlcf.insertInDriverLog(logTypeId, endOffTime+"", "OD","0", mPrefs.getStringValue("user_id", ""), "A")+"";
				dlcf.insertInTempDriverLog(logTypeId, endOffTime+"", "OD", "0",
						null, mPrefs.getStringValue("user_id", ""),logId);

			}
		}

	} else {

		mPrefs.putBooleanValue("is_speed_zero",false);
		CommonDao.appendDriverLog("Block 2 While Speed is not zero" +
				"\n prevLogType="+prevLogType +
				"\nV_END_DATE ="+V_END_DATE +
				"\nCurrentCaptureTime ="+currentCapturetime +
				"\nOnDutyTime ="+onDutyTime+
				"\nOffDutyTime ="+offDutyTime);
		// Moving after OD closes it now and opens CD now; DR opens only on a later call, from the
		// CD branch.
		if (prevLogType != null && prevLogType.equalsIgnoreCase("OD")) {
		
			dlcf.updateDriverLogStatus(mPrefs.getStringValue("user_id", ""),
					currentCapturetime+"");

			dlcf.updateTempDriverLogStatus(mPrefs.getStringValue("user_id",
					""), currentCapturetime+"");

			// insert data of CD type
			String cdLogTypeId = new CommonDao().getTypeId("ON_DUTY", this);
			String logId = dlcf.insertInDriverLog(cdLogTypeId,currentCapturetime+"", "CD",	"0", mPrefs.getStringValue("user_id", ""), "A")+"";
			dlcf.insertInTempDriverLog(cdLogTypeId,
					currentCapturetime+"", "CD", "0", null,
					mPrefs.getStringValue("user_id", ""),logId);

			} else if (prevLogType != null && prevLogType.equalsIgnoreCase("CD")) {

			// CD condition
			if (currentCapturetime - V_END_DATE > offDutyTime) {

				// With CD ended at 1000, now 2500 and 900 off-duty: OD from 1900 with 2499 as
				// fourth argument, then CD at 2499 with 2500, then DR at 2500, keeping the entries
				// in time order.
				long endOffTime = V_END_DATE + offDutyTime;
				dlcf.updateDriverLogStatus(mPrefs.getStringValue("user_id", ""),
						endOffTime+"");

				dlcf.updateTempDriverLogStatus(mPrefs.getStringValue("user_id",	""), endOffTime+"");

				// insert data of OD type
				String odTypeId = new CommonDao().getTypeId("OFF_DUTY", this);
				String logId = dlcf.insertInDriverLog(odTypeId, endOffTime+"", "OD", (currentCapturetime-1)+"", mPrefs.getStringValue("user_id", ""), "A")+"";
				dlcf.insertInTempDriverLog(odTypeId,endOffTime+"", "OD",
						(currentCapturetime-1)+"", null,	mPrefs.getStringValue("user_id", ""),logId);
				
				// insert data of CD type
				String cdLogTypeId = new CommonDao().getTypeId("ON_DUTY", this);
				logId = dlcf.insertInDriverLog(cdLogTypeId,(currentCapturetime-1)+"", "CD", currentCapturetime+"", mPrefs.getStringValue("user_id", ""), "A")+"";
				
				dlcf.insertInTempDriverLog(cdLogTypeId,
						(currentCapturetime-1)+"", "CD", currentCapturetime+"", null,mPrefs.getStringValue("user_id", ""),logId);
				
				// insert data of DR type
				String drLogTypeId = new CommonDao().getTypeId("DRIVING", this);
				logId = dlcf.insertInDriverLog(drLogTypeId,currentCapturetime+"", "DR", "0", mPrefs.getStringValue("user_id", ""), "A")+"";
				
				dlcf.insertInTempDriverLog(drLogTypeId, currentCapturetime+"",
						"DR", "0", null, mPrefs.getStringValue("user_id", ""),logId);


			} else {
				// CD within the off-duty window closes now and DR opens at the same second.
				dlcf.updateDriverLogStatus(mPrefs.getStringValue("user_id", ""),currentCapturetime+"");
				dlcf.updateTempDriverLogStatus(mPrefs.getStringValue("user_id",""), currentCapturetime+"");

				// insert data of DR type
				String drLogTypeId = new CommonDao().getTypeId("DRIVING", this);
				String logId = dlcf.insertInDriverLog(drLogTypeId, currentCapturetime+"", "DR", "0", mPrefs.getStringValue("user_id", ""), "A")+"";

				dlcf.insertInTempDriverLog(drLogTypeId, currentCapturetime+"",
						"DR", "0", null, mPrefs.getStringValue("user_id", ""),logId);

			}

		} else if (prevLogType != null && prevLogType.equalsIgnoreCase("DR")) {

			// A moving DR past the on-duty gap gets CD at its end plus onDutyTime; past the
			// off-duty gap too, OD, CD and DR follow with times current minus 2, minus 1 and
			// current.
			if (currentCapturetime - V_END_DATE > onDutyTime) {

				long endOnTime = V_END_DATE + onDutyTime;

				String drLogTypeId = new CommonDao().getTypeId("DRIVING", this);
				String cdTypeId = new CommonDao().getTypeId("ON_DUTY", this);
				String odTypeId = new CommonDao().getTypeId("OFF_DUTY", this);

				dlcf.updateDriverLogStatus(mPrefs.getStringValue("user_id", ""),
						endOnTime+"");

				dlcf.updateTempDriverLogStatus(mPrefs.getStringValue("user_id",
						""), endOnTime+"");

				String logId = dlcf.insertInDriverLog(cdTypeId, endOnTime+"", "CD",
						"0", mPrefs.getStringValue("user_id", ""), "A")+"";

				dlcf.insertInTempDriverLog(cdTypeId, endOnTime+"", "CD", "0",null,
						mPrefs.getStringValue("user_id", ""),logId);

				if (currentCapturetime - endOnTime > offDutyTime) {

					long endOffTime = endOnTime + offDutyTime;

					dlcf.updateDriverLogStatus(mPrefs
							.getStringValue("user_id", ""), endOffTime+"");

					dlcf.updateTempDriverLogStatus(mPrefs.getStringValue(
							"user_id", ""), endOffTime+"");

					logId = dlcf.insertInDriverLog(odTypeId, endOffTime+"",
							"OD", (currentCapturetime-2)+"", mPrefs.getStringValue("user_id", ""), "A")+"";

					dlcf.insertInTempDriverLog(odTypeId, endOffTime+"", "OD",
							(currentCapturetime-2)+"", null, mPrefs.getStringValue("user_id", ""),
							logId);
					
					logId = dlcf.insertInDriverLog(cdTypeId, (currentCapturetime-1)+"", "CD",currentCapturetime+"", mPrefs.getStringValue("user_id", ""), "A")+"";

					dlcf.insertInTempDriverLog(cdTypeId,(currentCapturetime-1)+"", "CD",
							currentCapturetime+"", null,mPrefs.getStringValue("user_id", ""),logId);
					
					logId = dlcf.insertInDriverLog(drLogTypeId,currentCapturetime+"", "DR", "0", mPrefs.getStringValue("user_id", ""),"A")+"";
					
					dlcf.insertInTempDriverLog(drLogTypeId,currentCapturetime+"", "DR", "0", null, mPrefs.getStringValue("user_id", ""),logId);

				}else {
					// Gap beyond on-duty but within off-duty: the CD just inserted is closed now
					// and DR reopens now.
					dlcf.updateDriverLogStatus(mPrefs.getStringValue("user_id", ""),currentCapturetime+"");

					dlcf.updateTempDriverLogStatus(mPrefs.getStringValue("user_id",""), currentCapturetime+"");

					logId = dlcf.insertInDriverLog(drLogTypeId,currentCapturetime+"", "DR", "0", mPrefs.getStringValue("user_id", ""), "A")+"";

					dlcf.insertInTempDriverLog(drLogTypeId,currentCapturetime+"", "DR", "0", null, mPrefs.getStringValue("user_id", ""),logId);

				}

			} else {
				// Within the on-duty window the running DR entry just has its end date moved to
				// now.
				dlcf.updateLastLogEndDate(currentCapturetime,mPrefs.getStringValue("user_id", ""), mPrefs.getStringValue("company_id", ""));
			}

		} else if (prevLogType != null && prevLogType.equalsIgnoreCase("")) {

			// An empty previous type starts a fresh ON_DUTY (CD) status; a null type, with no
			// END_DATE either, changes nothing.
			CommonDao.appendDriverLog("prevlogtype is not exist call set new driver status");
			dlcf.setNewDriverStatus("ON_DUTY", "CD", prevLogType, null,
					mPrefs.getStringValue("user_id", ""), currentCapturetime+"","A");

		}
	} 
}

/**
 * Returns seconds: "15 Minutes" becomes "15" and then 900; an unset preference uses the default
 * 15, also 900. Non-numeric text makes parseLong throw.
 */
private long getHeartBeatTimeInterval(){
	String heartBeat = "15";
	if(!mPrefs.getStringValue("HEARTBEAT_TIME", "").equalsIgnoreCase("")){
		heartBeat = mPrefs.getStringValue("HEARTBEAT_TIME", "0").replace("Minutes", "").trim();
	}
	return Long.parseLong(heartBeat) * 60;
}

/**
 * Returns milliseconds from the text before the first space: "30 Seconds" gives 30,000, and an
 * unset preference gives 0. Text without a space makes substring throw.
 */
private long getCaptureInterval() {
	String temp = "";
	long captureInterval = 0;
	if (!mPrefs.getStringValue("log_capture_interval", "")
			.equalsIgnoreCase("")) {
		temp = mPrefs.getStringValue("log_capture_interval", "")
				.substring(
						0,
						mPrefs.getStringValue("log_capture_interval", "")
								.indexOf(" "));

			captureInterval = Long.parseLong(temp) * 1000;

	}
	return captureInterval;
}
/**
 * Formats with US symbols so the text always uses a dot and Double.parseDouble reads it on any
 * device locale; 12.34567894 becomes 12.3456789.
 */
private double parseLatLng(double value) {
	DecimalFormat df = new DecimalFormat("#.0000000", new DecimalFormatSymbols(Locale.US));
	double parseDoubleValue = Double.parseDouble(df.format(value) == null
			&& "".equalsIgnoreCase(df.format(value)) ? "0"
			: df.format(value));
	return parseDoubleValue;
}

/**
 * Only the latest event is kept; readings arriving between vehicle-log rows are overwritten.
 */
@Override
public void onSensorChanged(SensorEvent event) {
this.event = event;
}

@Override
public void onAccuracyChanged(Sensor sensor, int accuracy) {
}

/**
 * Stores the raw EXTRA_LEVEL without dividing by EXTRA_SCALE, and counts both CHARGING and FULL as
 * "charging"; values go to the fields and to preferences for the next row.
 */
private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
@Override
public void onReceive(Context context, Intent intent) {
	
	mPrefs = AppPreferences.getAppPreferences(LocalService.this);
	int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
	boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
			|| status == BatteryManager.BATTERY_STATUS_FULL;
	batteryStatus = isCharging ? "charging" : "discharging";
	batteryLevel = level + "";
	mPrefs.putStringInPreferences(new String[]{"battery_Status", "battery_percentage"}, 
			new String[]{batteryStatus,batteryLevel });
	
}
};


/**
 * Clearing set_background before stopSelf makes the following onDestroy take the logout path
 * rather than restarting the service.
 */
@Override
public void onTaskRemoved(Intent rootIntent) {
	CommonDao.appendLog("LocalService onTaskRemoved");
	mPrefs.putBooleanValue("set_background",false);
	new CommonFunction(this).updateInTableStatus();
	stopForeground(true);
	stopSelf();
	flag = false;
}
@Override
public void onLowMemory() {
	CommonDao.appendLog("onLowMemory Called");
	 
}
/**
 * stopSelf leads to onDestroy, which restarts the service while set_background is still true.
 */
@Override
public void onDisconnected() {
	CommonDao.appendLog("onDisconnected Called");
	 stopSelf();
}
@Override
public void onConnectionFailed(ConnectionResult arg0) {
	CommonDao.appendLog("onConnectionFailed Called");
	stopSelf();
}

/**
 * Logs, then stops the service named by the Intent through the base implementation.
 */
@Override
public boolean stopService(Intent name) {
	Log.i("info", "LocalService stopService");
	CommonDao.appendLog("LocalService stopService");
	return super.stopService(name);
}
/**
 * The accelerometer is unregistered on every destroy; set_background then chooses between logout
 * and restart.
 */
@Override
public void onDestroy() {
	CommonDao.appendLog("LocalService onDestroy");
	Log.i("info", "LocalService onDestroy");
	((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
	try{
		// A false set_background means the user left, so a logout is recorded; true means the stop
		// was unplanned.
		if(!mPrefs.getBooleanValue("set_background")){
			CommonDao.appendLog("onDestroy Logout");
			//insert logout event
			mPrefs.putStringValue("log_event",EventIdMapping.getEventId("LOGOUT"));
			Log.i("info", "LocalService onDestroy Logout");
			// The LOGOUT event is stored first so this row, at the stored position with speed and
			// bearing 0, carries it.
			new CommonDriverFunction(this).insertTblVehicleLog(Double
					.parseDouble(mPrefs.getStringValue("latitude", "0.0")), Double
					.parseDouble(mPrefs.getStringValue("longitude", "0.0")), 0, 0,  mPrefs.getStringValue("dispatch_status", ""), "");

			// store value in TBL_USER_LAST_STATUS on logout
			new DataInUserLastStatus(this).setValuesInLastStatus();

			// update driver log state on logout
			new DriverLogCommonFunction(this).logoutTimeDriverState("A");

			// Preferences are blanked before the timer is cancelled and the receiver removed; the
			// driver-log and vehicle-log syncs at the end run after that.
			new UpdatePreferences(this).blankPreferences();
			flag=false;
			timer.cancel();
			if(mLocationClient.isConnected()){
				mLocationClient.removeLocationUpdates(this);}
			stopForeground(true);
			stopSelf();
			// Unregistered only if onLocationChanged registered it, then nulled so it is not
			// unregistered twice.
			if (batteryInfoReceiver != null && batteryReceiverRegistered) {
				unregisterReceiver(batteryInfoReceiver);
				batteryInfoReceiver = null;
			}
			//sync driver log
			new DriverLogSync(LocalService.this).syncDriverLog();
			//sync vehicle log
			new SyncVehicleLog(this).syncVehicleLog();
		}else{
			unexpectedlyStopService();
		}
	}catch(Exception e)
	{
		e.printStackTrace();
		CommonDao.appendLog("unexpectedlyStopService :"+Log.getStackTraceString(e));
	}
}

/**
 * Cancels the timer, removes location updates, disconnects and drops the client, leaves the
 * foreground and removes the battery receiver, then starts a new instance of this service; the
 * outer catch starts it again even when teardown throws.
 */
private void unexpectedlyStopService(){
	try{
		CommonDao.appendLog("Unexpectedly Stop Service");
		Log.i("info", "unexpectedlyStopService");
		timer.cancel();
		mLocationClient.removeLocationUpdates(this);
		
		mLocationClient.disconnect();
		mLocationClient = null;
		stopSelf();
		stopForeground(true);
		// Unregistering a receiver that was never registered throws IllegalArgumentException;
		// catching it lets the restart below still run.
		try{
		if (batteryInfoReceiver != null) {
			unregisterReceiver(batteryInfoReceiver);
			batteryInfoReceiver = null;
		}
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}
		Intent intent = new Intent(this,LocalService.class);
		startService(intent);
	}catch(Exception e){
		CommonDao.appendLog("Unexpectedly Stop Service");
		Log.i("info", "unexpectedlyStopService");
		e.printStackTrace();
		CommonDao.appendLog("unexpectedlyStopService :"+Log.getStackTraceString(e));
		Intent intent = new Intent(this,LocalService.class);
		startService(intent);
	}
}

}
