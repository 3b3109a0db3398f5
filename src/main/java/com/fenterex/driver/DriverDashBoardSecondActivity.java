/*
 * Driver dashboard that lays out a grid of image tiles, each opening a driver feature, and on
 * entry makes the driver confirm or change the vehicle for this device before background work
 * starts. When the "set_background" preference is false, it looks up the device's active vehicle
 * in the local database, asks the server whether that vehicle is still associated, and shows the
 * vehicle dialog in new, disabled or known-vehicle mode. Confirming the dialog records the vehicle
 * and odometer in preferences and TBL_USER_LAST_STATUS, either locally or through the
 * vehicleSelection web call, then starts LocalService. Web responses come back through the public
 * handler methods whose names are passed as strings to WebServiceHandler. The screen also prompts
 * for Google Play services and GPS, and registers for GCM push messages with a receiver that
 * onDestroy unregisters.
 */
package com.fenterex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.fenterex.AlertDialogManager;
import com.fenterex.ConnectionDetector;
import com.fenterex.PushMessageDialogActivity;
import com.fenterex.R;
import com.fenterex.WakeLocker;
import com.fenterex.activity.DriverRegistrationActivity;
import com.fenterex.backGroundServices.SyncDriverLog;
import com.fenterex.backGroundServices.SyncTableDispatches;
import com.fenterex.beans.DriverBean;
import com.fenterex.dao.CommonDao;
import com.fenterex.dao.DriverDetailDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driverlog.OdometerFunctions;
import com.fenterex.map.VehicleDirectionActivity;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.misc.CustomAlertDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.ValidateFields;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.preferences.DataInUserLastStatus;
import com.fenterex.profileSettings.CommonSettings;
import com.fenterex.profileSettings.ProfileSettingsActivity;
import com.fenterex.webservice.LocalService;
import com.fenterex.webservice.WebServiceHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements OnClickListener so one onClick serves both the dashboard tiles and the buttons inside
 * the vehicle dialog. It dispatches on view id.
 */
public class DriverDashBoardSecondActivity extends Activity implements View.OnClickListener{

	/*---------------- Declaration of class objects ----------------  */
	private AppPreferences mPrefs;
	/**
	 * Holds the vehicle-code field of the dialog currently shown. It is reassigned on every
	 * showDialog call because setContentView rebuilds the dialog views. Its tag carries the
	 * previous vehicle id in known-vehicle mode.
	 */
	private ClearableEditText edt_vehicle_code_dialog;
	/**
	 * Number of the vehicle last mapped to this device, filled by checkVehicleCode.
	 * validateVehicleCode compares the typed code against it.
	 */
	private String vehicleNumber="";
	/**
	 * Empty until checkVehicleCode finds a mapping. showDialog reads an empty value as "no
	 * previous vehicle" and chooses the enter-new-vehicle wording.
	 */
	private String vehicleId="";
	/**
	 * Set in checkVehicleCode. validateVehicleCode and checkVehicleAssocation read device and
	 * company db ids from it.
	 */
	private ApplicationClass app=null;
	/**
	 * Odometer field of the current vehicle dialog, reassigned together with
	 * edt_vehicle_code_dialog.
	 */
	private ClearableEditText edt_odometer_reading;
	/**
	 * Set to true only when the server confirms the stored vehicle is still associated. Only then
	 * can validateVehicleCode accept the same vehicle number locally without calling
	 * vehicleSelection.
	 */
	private boolean vehicleSelectionFlag=false;
	// Declared for push notification
	private ConnectionDetector cd;
	/**
	 * Assigned only when GCM has a registration id that is not yet registered on the server.
	 * onPostExecute clears it, and onDestroy cancels it if it is still set.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Used only for the "no internet" alert in registrationPushNotification.
	 */
	private AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Request code for the Play services error dialog. onActivityResult matches on it to show a
	 * toast.
	 */
	private static final int GOOGLE_PLAY_SERVICES_REQUEST_CODE = 1001;
	/**
	 * Request code for the location settings screen. onActivityResult has no branch for it, so
	 * that result only reaches super.
	 */
	private static final int GPS_SERVICES_REQUEST_CODE = 2001;


	/*---------------- Declaration of class objects ENDS ----------------  */

	private Dialog dialog=null;

	/**
	 * Sizes the tiles, runs the vehicle check unless background work is already set up, then
	 * checks Play services, GPS and push registration in that order. Each check can stack its own
	 * dialog over the vehicle dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the findViewById calls in the tile setup below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_dash_board_second);
		mPrefs=AppPreferences.getAppPreferences(DriverDashBoardSecondActivity.this);

		// Full screen metrics. The tile size is derived from heightPixels and widthPixels.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


		/* Height reserved for the action bar and title bar, in pixels */
		float px=(getResources().getDisplayMetrics().xdpi/160f);
		// Reserves 80 density-independent units for the bars, scaled by xdpi/160. Example: xdpi
		// 320 gives px 2.0 and 160 reserved pixels.
		int actionBarPlusTitleBar=Math.round(80*px);

		/* Subtract action bar height value from height */
		int temp = displaymetrics.heightPixels-actionBarPlusTitleBar;
		/* Decrease the resultant value by one more 1/10th */		
		int newReducedHeight =(int) ((int)(temp) - (temp)/10); 
		// Example: heightPixels 1280 minus 160 gives temp 1120, and newReducedHeight is 1120 - 112
		// = 1008. setDashBoardImageBitmap then makes each tile 504 pixels high and widthPixels/4
		// wide.
		int width = displaymetrics.widthPixels;
		
		// Each tile gets the same size and this activity as its click listener. onClick tells the
		// tiles apart by these ids, and there is no img_6.
		setDashBoardImageBitmap((ImageView)findViewById(R.id.img_1), newReducedHeight, width, R.drawable.dispatch_trip);
		setDashBoardImageBitmap((ImageView)findViewById(R.id.img_2), newReducedHeight, width, R.drawable.map);
		setDashBoardImageBitmap((ImageView)findViewById(R.id.img_3), newReducedHeight, width, R.drawable.dot_log);
		setDashBoardImageBitmap((ImageView)findViewById(R.id.img_4), newReducedHeight, width, R.drawable.vehicle_log);
		setDashBoardImageBitmap((ImageView)findViewById(R.id.img_5), newReducedHeight, width, R.drawable.edit_driver);
		setDashBoardImageBitmap((ImageView)findViewById(R.id.img_7), newReducedHeight, width, R.drawable.profile_setting);
		
		setDashBoardImageBitmap((ImageView)findViewById(R.id.img_8), newReducedHeight, width, R.drawable.notification);


		// startService sets "set_background" to true, so once a vehicle is confirmed, later
		// launches skip the vehicle lookup and dialog.
		if(!mPrefs.getBooleanValue("set_background"))
			checkVehicleCode();

		// Any result other than SUCCESS gets the library's own resolution dialog. It reports back
		// through onActivityResult with GOOGLE_PLAY_SERVICES_REQUEST_CODE.
		int state = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

		/* a failed return state corresponds to a state that is handled by the helper class */
		if (state != ConnectionResult.SUCCESS) {
			/*call the helper class method; allows user to take appropriate actionsShow the dialog appropriate to the user's state */
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(state, this,GOOGLE_PLAY_SERVICES_REQUEST_CODE);
			// This local dialog shadows the vehicle-dialog field, so the field is left untouched
			// here.
			dialog.show();
		}



		/* If location service(GPS service is not on) Request to user to turn on the GPS service */
		LocationManager  locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked. A disabled provider opens the non-cancelable prompt in
		// getGpsAvailable.
		boolean gpsEnabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(!gpsEnabled)
			getGpsAvailable();
		
		
		// Runs on every creation, including after rotation if the activity is recreated. Each run
		// registers mHandleMessageReceiver again for the new instance.
		registrationPushNotification();
	}

//	Method is called when User returns from the GPS settings or Google play service setup
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {

		// The only request code handled. Returning from location settings just falls through to
		// super.
		if(requestCode==GOOGLE_PLAY_SERVICES_REQUEST_CODE) {
			Toast.makeText(this, "Google play services", Toast.LENGTH_SHORT).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//set bitmap to Image view
	private void setDashBoardImageBitmap(ImageView imgView, int splash_screen_height,int splash_screen_width,int imgBackGround)
	{
		// Halves the height and quarters the width passed from onCreate. This gives a grid of
		// tiles four across and two high within the reduced screen height.
		imgView.getLayoutParams().height = splash_screen_height/2;
		imgView.getLayoutParams().width=splash_screen_width/4;
		// The bitmap is decoded at its stored pixel size (see downscaleBitmapUsingDensities) and
		// then fitted into the new layout size by the ImageView.
		imgView.setImageBitmap(downscaleBitmapUsingDensities(1, imgBackGround));
		imgView.setOnClickListener(DriverDashBoardSecondActivity.this);
	}

	/* To manage configuration changes*/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Overriding this only has an effect for configuration changes the manifest declares as
		// handled. Otherwise the activity is recreated and onCreate runs again.
		Log.i("info","OnConfiguration Changed");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The menu supplies logout and fetch dispatches, which are handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.admin_dashboard_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Logout goes through the confirmation dialog with flag true. Fetch dispatches shows the
		// shared progress dialog before starting the dispatch sync, which is expected to hide it.
		int id = item.getItemId();
		switch (id) {
		case R.id.menu_logout:
			logout(true);
			break;
		case R.id.fetch_dispatches:
			CommonProgressDialog.showProgDialog(DriverDashBoardSecondActivity.this);
			new SyncTableDispatches(DriverDashBoardSecondActivity.this).SyncDriverDipatches(false);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * With inDensity and inTargetDensity both 1 (startDensity is always 1 here), BitmapFactory
	 * applies no density scaling. The bitmap keeps the resource's raw pixel dimensions instead of
	 * being scaled for the screen density.
	 */
	private Bitmap downscaleBitmapUsingDensities(int startDensity, int resId) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = startDensity;
		options.inTargetDensity = 1;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
		// Density 0 is Bitmap.DENSITY_NONE, so the bitmap is not rescaled for density when drawn.
		bitmap.setDensity(0);
		return bitmap;
	}


	/**
	 * Back never simply finishes this screen. It always asks for logout confirmation and passes
	 * flag true, as the menu logout does.
	 */
	@Override
	public void onBackPressed()
	{
		logout(true);
	}

	/*
	 * ------------------------------- ENDS Life cycle methods -------------------------------
	 */

	/*
	 * -------------------------------  methods Start-------------------------------
	 */


	/**
	 * Look up the vehicle assigned to this device in the local database
	 */
	private void checkVehicleCode()
	{
		// Shown before the lookup and hidden later by showDialog, or by vehicleAssocationHandler
		// when the response is empty.
		CommonProgressDialog.showProgDialog(DriverDashBoardSecondActivity.this);
		Cursor cursor = null;
		DataBaseHelper dataBaseHelper= null;
		app = (ApplicationClass) getApplication();

		try
		{	
			// Joins the device-vehicle view with companies to get the active mapping for the
			// device_id and company_id stored in preferences. The view's company DB_ID is returned
			// as COMPANY_ID so the server call receives server-side ids. Only the first row is
			// used.
			String checkVehicle=
					"SELECT VDV.VEHICLE_ID VEHICLE_ID, VDV.DB_ID DB_ID ," +
							"VDV.VEHICLE_NUMBER VEHICLE_NUMBER, TC.DB_ID COMPANY_ID FROM" +
							" VW_DEVICE_VEHICLE VDV, TBL_COMPANIES TC WHERE" +
							" VDV.DEVICE_ID = "+DatabaseUtils.sqlEscapeString(mPrefs.getStringValue("device_id", "")) +
							" AND VDV.COMPANY_ID = "+DatabaseUtils.sqlEscapeString(mPrefs.getStringValue("company_id", "")) +
							" AND VDV.STATUS = 'A' AND TC.COMPANY_ID = VDV.COMPANY_ID";


			Log.i("info","driver main activity at starting squry for check of vehicle enggaged "+checkVehicle);
			dataBaseHelper= new DataBaseHelper(DriverDashBoardSecondActivity.this);
			cursor=dataBaseHelper.getCursor(checkVehicle);
			// Found: the previous vehicle is kept in the fields and confirmed with the server, and
			// the dialog opens from vehicleAssocationHandler. Not found: vehicleId is still empty,
			// so the dialog opens in new-vehicle mode.
			if(cursor.moveToFirst())
			{
				vehicleId=cursor.getString(cursor.getColumnIndex("VEHICLE_ID"));
				vehicleNumber=cursor.getString(cursor.getColumnIndex("VEHICLE_NUMBER"));
				String companyDbId=cursor.getString(cursor.getColumnIndex("COMPANY_ID"));
				String vehicleDbId=cursor.getString(cursor.getColumnIndex("DB_ID"));
				checkVehicleAssocation(vehicleDbId,companyDbId);				
			}
			else
			{
				showDialog(vehicleId,vehicleNumber);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor!=null)
				cursor.close();
			if(dataBaseHelper!=null)
				dataBaseHelper.close();
		}
	}

	/**
	 * Sends the device, vehicle and company server ids to the checkVehicleAssociaton web method.
	 * The last string names the public method below that receives the SoapObject response, so both
	 * names must change together.
	 */
	private void checkVehicleAssocation(String db_id, String comp_id) {
		Map<String, String> inputData=null;		
		try
		{
			inputData=new HashMap<String, String>();
			inputData.put("deviceId", app.getDeviceDbId());
			inputData.put("vehicleId", db_id);
			inputData.put("companyId", comp_id);
			WebServiceHandler.getServiceInstance(DriverDashBoardSecondActivity.this).initWebService("checkVehicleAssociaton", "vehicleAssocationHandler", inputData);
		}
		catch(Exception e)
		{
			// Only failures while starting the request land here. This is the one place the
			// progress from checkVehicleCode is hidden on this path.
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Reads only the first result map. "Success" (case-insensitive) opens the dialog for the known
	 * vehicle. Any other x_RESULT opens it with the "aa" marker, which showDialog treats as a
	 * disabled vehicle. If x_RESULT is missing, neither branch runs.
	 */
	public void vehicleAssocationHandler(SoapObject soapObject) {
		List<Map<String, Object>> res_obj=WebServiceHandler.filterResponseToList(soapObject);
		if(res_obj.size() != 0) {
			if(res_obj.get(0).keySet().contains("x_RESULT")) {

				if(res_obj.get(0).get("x_RESULT").toString().equalsIgnoreCase("Success")) {
					vehicleSelectionFlag=true;
					showDialog(vehicleId,vehicleNumber);
				}
				else{
					vehicleSelectionFlag=false;
					// Passing "aa" instead of vehicleId leaves the field vehicleId holding the
					// real id, but the dialog sets no tag. onClick therefore treats this case like
					// a new vehicle.
					showDialog("aa",vehicleNumber);
				}
			}
		}
		else{
			CommonProgressDialog.hideProgDialog();
		}
	}

	/**
	 * to show dialog to select,change vehicle
	 * @param vehicleId 
	 * @param vehicleNumber
	 */
	private void showDialog(String vehicleId,String vehicleNumber)
	{
		// Reuses one Dialog instance while the field is non-null. setContentView replaces its
		// views on each call, so every reference below is looked up again.
		try {

			// The field is reset to null only after the dialog is dismissed by a confirmed vehicle
			// or by logout.
			if(dialog==null) dialog=new Dialog(DriverDashBoardSecondActivity.this);
			dialog.setContentView(R.layout.select_vehicle_new);
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			dialog.setTitle("Select Vehicle");    
			// The driver can leave only through OK or Logout.
			dialog.setCancelable(false);

			/*Casting dialog layout views*/
			TextView previous_vehicle=(TextView)dialog.findViewById(R.id.previous_vehicle);
			TextView txt_veh_code=(TextView)dialog.findViewById(R.id.txt_veh_code);

			TextView txt_odometer_reading=(TextView)dialog.findViewById(R.id.txt_odometer_reading);
			// The distance unit for this user, used both in the label and as the field hint.
			String odometerProfile=new CommonSettings(DriverDashBoardSecondActivity.this).getProfileSign("DISTANCE", mPrefs.getStringValue("user_id", ""));

			txt_odometer_reading.setText("Last Odometer Reading ("+odometerProfile+")");

			edt_vehicle_code_dialog = (ClearableEditText)dialog.findViewById(R.id.edt_veh_code);
			edt_odometer_reading = (ClearableEditText)dialog.findViewById(R.id.edt_odometer_reading);
			
			/* Show the distance unit as hint */
			edt_odometer_reading.setHint(new CommonSettings(DriverDashBoardSecondActivity.this).getProfileSign("DISTANCE", mPrefs.getStringValue("user_id", "")));
			
			Button btn_logout = (Button)dialog.findViewById(R.id.btn_logout);
			Button btn_ok = (Button)dialog.findViewById(R.id.btn_ok);

			btn_logout.setOnClickListener(this);
			btn_ok.setOnClickListener(this);

			Log.i("info","vehicleId "+vehicleId);
			// Three modes. "" means no previous vehicle. "aa" means the previous vehicle was
			// rejected by the server. Any other value means a known vehicle, which is stored as
			// the field's tag for onClick. The first two also clear the stored odometer.
			if(vehicleId.equalsIgnoreCase("")){
				mPrefs.putStringValue("odometer_reading_meter", "");
				// 4 is View.INVISIBLE, so the previous-vehicle line keeps its space but shows
				// nothing.
				previous_vehicle.setVisibility(4);
				txt_veh_code.setText("Enter Vehicle# :");
			}
			else if(vehicleId.equalsIgnoreCase("aa")){
				previous_vehicle.setVisibility(4);
				mPrefs.putStringValue("odometer_reading_meter", "");
				txt_veh_code.setText("Your last Vehicle # '"+vehicleNumber+"' has been disabled by admin");
			}
			else{
				previous_vehicle.setText("Your last Vehicle # was '"+vehicleNumber+"'");
				edt_vehicle_code_dialog.setTag(vehicleId);
				txt_veh_code.setText("Enter your new Vehicle # to change:");
				// Prefills the odometer from the stored meter value converted to the user's unit.
				// If that conversion gives "", it falls back to getOdometerWhileBlank, which reads
				// the database only when the stored value is empty.
				String showOdoReading=new OdometerFunctions(DriverDashBoardSecondActivity.this).getProfileBasedDistance(mPrefs.getStringValue("user_id", ""),mPrefs.getStringValue("odometer_reading_meter",""));
				if(!showOdoReading.equalsIgnoreCase("")){
					edt_odometer_reading.setText(showOdoReading);
				}
				else{
					showOdoReading=new OdometerFunctions(DriverDashBoardSecondActivity.this).getProfileBasedDistance(mPrefs.getStringValue("user_id", ""),getOdometerWhileBlank(vehicleId));
					if(!showOdoReading.equalsIgnoreCase(""))
						edt_odometer_reading.setText(showOdoReading);
				}

			}

			// Showing the dialog ends the lookup phase, so the shared progress indicator is hidden
			// here.
			dialog.show();
			CommonProgressDialog.hideProgDialog();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tile ids open features. btn_ok and btn_logout come from the vehicle dialog, whose buttons
	 * are wired to this same listener in showDialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_1:
			Intent dispatchDriverPanel=new Intent(DriverDashBoardSecondActivity.this,DriverPanelDispatchCardActivity.class);
			startActivity(dispatchDriverPanel);
			break;
		case R.id.img_2: // Map
			// Called before the map opens. Its effect lives in DataBaseHelper.
			DataBaseHelper dbManager = new DataBaseHelper(DriverDashBoardSecondActivity.this);
			dbManager.pullDataBaseFromTablet();
			Intent mapIntent=new Intent(DriverDashBoardSecondActivity.this,MapActivity.class);
			startActivity(mapIntent);
			break;
		case R.id.img_3: // Driver Log
			// Progress is shown here and the driver-log sync runs for the current user id with
			// type "DRIVER". Showing the log screen is left to SyncDriverLog.
			CommonProgressDialog.showProgDialog(DriverDashBoardSecondActivity.this);
			SyncDriverLog syncLog= new SyncDriverLog(DriverDashBoardSecondActivity.this);
			syncLog.syncLog(mPrefs.getStringValue("user_id", "")+"","DRIVER");
			break;

		case R.id.img_4: // Vehicle Log
			Intent vehicle=new Intent(DriverDashBoardSecondActivity.this,VehicleDirectionActivity.class);
			startActivity(vehicle);
			break;
		case R.id.img_5: // Edit Driver Profile
			Intent intent=new Intent(DriverDashBoardSecondActivity.this,DriverRegistrationActivity.class);
			// The current driver's details go along as an extra with isEditing true. Request code
			// 1 is not matched in onActivityResult.
			DriverDetailDao driverDetailDao = new DriverDetailDao();
			DriverBean driverBean = driverDetailDao.getParticularDriverDetail(DriverDashBoardSecondActivity.this);
			intent.putExtra("isEditing", true);
			intent.putExtra("driverBean", driverBean);
			startActivityForResult(intent, 1);
			break;
		case R.id.img_7: // Profile Settings
			Intent intentPro=new Intent(DriverDashBoardSecondActivity.this,ProfileSettingsActivity.class);
			startActivity(intentPro);
			break;
		case R.id.img_8: // Notification           
			Intent notificationIntent =new Intent ( DriverDashBoardSecondActivity.this, NotificationnActivity.class);
			startActivity ( notificationIntent);
			break;

		case R.id.btn_ok:
			// Mandatory fields are checked over the dialog's content view before anything else. A
			// failure leaves the dialog open with no further action here.
			boolean result=ValidateFields.validateMandatoryFields(dialog.findViewById(android.R.id.content),true);
			if(result)
			{
				// Only the first whitespace-separated token is checked, so "1200 mi" is tested as
				// "1200". An empty field passes and leaves the odometer unchanged.
				result = checkNumber(edt_odometer_reading.getText().toString().split("\\s+")[0]);
				if(result)
				{

					if(!edt_odometer_reading.getText().toString().equalsIgnoreCase("")){
						// Converts the entered reading to meters. The log line after it reads the
						// "odometer_reading_meter" preference to show the final stored value.
						new OdometerFunctions(DriverDashBoardSecondActivity.this).getOdometerDistanceInMeter(edt_odometer_reading.getText().toString().split("\\s+")[0]);
					}
					Log.i("info", "Finally set Odo Reading :"+mPrefs.getStringValue("odometer_reading_meter", ""));
					// No tag means new-vehicle or disabled-vehicle mode, so a vehicle code is
					// required. With a tag, an empty code keeps the previous vehicle and a
					// non-empty code is validated as a change.
					if(edt_vehicle_code_dialog.getTag()==null || edt_vehicle_code_dialog.getTag().toString().equalsIgnoreCase(""))
					{
						if(edt_vehicle_code_dialog.getText().toString().equalsIgnoreCase("")) {
							new CustomAlertDialog(DriverDashBoardSecondActivity.this).showAlert("Alert!", "Please enter the vehicle code ", 0,0,"OK","", null);
						}
						else
							validateVehicleCode();  // verify the entered vehicle code

					}
					else
					{    		
						if(edt_vehicle_code_dialog.getText().toString().trim().equalsIgnoreCase("")) // no new vehicle code entered
						{
							// Dismissed and nulled before startService, so the next showDialog
							// builds a fresh Dialog.
							if(dialog!=null)
							{
								dialog.dismiss();
								dialog=null;
							}

							/*	If there is no change in vehicle	*/
							CommonDao cDao=new CommonDao();	
							// Keeps the previous vehicle: the tag's id is written to the user's
							// last status and to the "vehicle_id" preference before startService
							// copies last-status values into preferences.
							cDao.setDataInUserLastStatus("VEHICLE_ID", edt_vehicle_code_dialog.getTag().toString(),DriverDashBoardSecondActivity.this);
							mPrefs.putStringValue("vehicle_id", edt_vehicle_code_dialog.getTag().toString());
							startService();
							/*	Updating last vehicle logged-in in TBL_USER_LAST_STATUS	*/
							new DataBaseCommonFunction().updateTblValues(new String[]{"VEHICLE_ID"},new String[]{mPrefs.getStringValue("vehicle_id", "")},"TBL_USER_LAST_STATUS",DriverDashBoardSecondActivity.this);
						}
						else
							validateVehicleCode();
					}
				}
				else
					Toast.makeText(DriverDashBoardSecondActivity.this, "please enter only number", Toast.LENGTH_SHORT).show();

			}
			break;
		case R.id.btn_logout:
			logout(false);
			break;
		}
	}

	/**
	 * Marks background work as started ("set_background" stops later onCreate calls from reopening
	 * the vehicle dialog), loads last-status values into preferences, and fills a blank odometer
	 * before starting LocalService. The progress shown here is left for LocalService to clear.
	 */
	private void startService()
	{
		try {
			mPrefs.putBooleanValue("set_background", true);
			mPrefs.putBooleanValue("event_flag", true);
			mPrefs.putBooleanValue("fetch_address", true);

			/* setting up data from last user status */
			DataInUserLastStatus dataInPref=new DataInUserLastStatus(DriverDashBoardSecondActivity.this);
			dataInPref.setValuesInPrefFromLastStatus();
			// Called for its side effect. When the odometer preference is empty, it stores the
			// latest vehicle-log or vehicle-table reading.
			getOdometerWhileBlank(mPrefs.getStringValue("vehicle_id", ""));
			Log.i("info", "Last Odometer Reading :"+mPrefs.getStringValue("odometer_reading_meter", ""));

			Intent i1 = new Intent(DriverDashBoardSecondActivity.this,LocalService.class);
			CommonProgressDialog.showProgDialog(DriverDashBoardSecondActivity.this);
			startService(i1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Resolves the typed vehicle code. It stays local only when the code equals the previous
	 * vehicle number and the server already confirmed that association. Every other code goes to
	 * the vehicleSelection web method, which answers in vehicleHandler.
	 */
	private void validateVehicleCode()
	{
		DataBaseHelper dataBaseHelper= null;
		Cursor vehicleDetailCursor=null;
		try{
			String companyDbId=app.getCompanyDbId();

			// To check vehicle code is same or not
			String veh_code=edt_vehicle_code_dialog.getText().toString().trim().toUpperCase();

			// Example: previous number "AB12", typed " ab12 " becomes "AB12", and with
			// vehicleSelectionFlag true the server round trip is skipped. After a rejected
			// association the flag is false, so even the same code is sent to the server.
			if(veh_code.equalsIgnoreCase(vehicleNumber) && vehicleSelectionFlag) {
				String selectString ="SELECT  VEHICLE_ID  FROM TBL_VEHICLES WHERE COMPANY_ID ="+ DatabaseUtils.sqlEscapeString(mPrefs.getStringValue("company_id", "")) + 
						" AND UPPER(VEHICLE_NUMBER) ="+ DatabaseUtils.sqlEscapeString(vehicleNumber) + " AND STATUS='A'";
				dataBaseHelper= new DataBaseHelper(DriverDashBoardSecondActivity.this);
				vehicleDetailCursor=dataBaseHelper.getCursor(selectString);
				// If no active vehicle row matches, vehicleId keeps the value found by
				// checkVehicleCode.
				if(vehicleDetailCursor.moveToFirst())
				{
					vehicleId=vehicleDetailCursor.getString(vehicleDetailCursor.getColumnIndex("VEHICLE_ID"));
				}
				new CommonDao().setDataInUserLastStatus("VEHICLE_ID", vehicleId, DriverDashBoardSecondActivity.this);

				mPrefs.putStringValue("vehicle_id", vehicleId);
				if(dialog!=null)
				{
					dialog.dismiss();
					dialog=null;
				}
				startService();
			}
			else{

				// Hidden by vehicleHandler on every path of the response, or in the catch below if
				// starting the request fails.
				CommonProgressDialog.showProgDialog(this);
				Map<String, String> inputData=null;
				inputData=new HashMap<String, String>();
				inputData.put("vehicleNumber",veh_code);
				inputData.put("companyId",companyDbId);
				inputData.put("deviceId", app.getDeviceDbId());

				Log.i("info", "companyDbId "+companyDbId+" veh_code "+veh_code);

				// The handler name must match the public vehicleHandler method.
				WebServiceHandler.getServiceInstance(this).initWebService("vehicleSelection", "vehicleHandler", inputData);

			}
		}
		catch(Exception e)
		{
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}
		finally
		{
			if(vehicleDetailCursor!=null)
				vehicleDetailCursor.close();
			if(dataBaseHelper!=null)
				dataBaseHelper.close();
		}
	}


	/*	Handles the response of the vehicleSelection web service	*/
	public void vehicleHandler(SoapObject soap_obj){

		// Accepts "Success" or a result containing "You are already on Vehicle". On acceptance it
		// stores the vehicle and its odometer, adds the device mapping, closes the dialog and
		// starts background work. Any other result is shown to the driver and the dialog stays
		// open.
		List<Map<String, Object>> res_obj=WebServiceHandler.filterResponseToList(soap_obj);

		DataBaseHelper dataBaseHelper= null;
		try {
			dataBaseHelper =new DataBaseHelper(DriverDashBoardSecondActivity.this);
			long vehicle_id=-1;
			if(res_obj!=null && res_obj.size()!=0)
			{
				Map<String,Object> map1=(Map<String,Object>)res_obj.get(0);
				Set<String> set1=map1.keySet();
				if(set1.contains("x_RESULT"))
				{
					// Both the outer result and the nested x_VEHICLE_BEAN result must be "Success"
					// before anything is stored. When only the outer check passes, the dialog
					// still closes and startService runs with the earlier "vehicle_id" preference.
					if(map1.get("x_RESULT").toString().equalsIgnoreCase("Success") || map1.get("x_RESULT").toString().contains("You are already on Vehicle"))
					{
						if(set1.contains("x_VEHICLE_BEAN"))
						{
							SoapObject vehicleBean=(SoapObject) map1.get("x_VEHICLE_BEAN");
							if(vehicleBean.getProperty("x_RESULT").toString().equalsIgnoreCase("Success"))
							{
								// Prefers x_LAST_ODOMETER_READING and falls back to
								// x_ODOMETER_READING. Either value is stored as-is under
								// "odometer_reading_meter".
								if(vehicleBean.hasProperty("x_LAST_ODOMETER_READING"))
									mPrefs.putStringValue("odometer_reading_meter", vehicleBean.getProperty("x_LAST_ODOMETER_READING").toString());
								else
									mPrefs.putStringValue("odometer_reading_meter", vehicleBean.getProperty("x_ODOMETER_READING").toString());

								CommonFunction commonFunction=new CommonFunction();
								// vehicle_id is the local row id returned by insertToVehicle. It
								// stays -1 when no successful vehicle bean is present, and then
								// no device mapping is stored.
								vehicle_id=commonFunction.insertToVehicle(vehicleBean,DriverDashBoardSecondActivity.this);
								Log.i("info","Vehicle id "+vehicle_id);
								new CommonDao().setDataInUserLastStatus("VEHICLE_ID",vehicle_id+"", DriverDashBoardSecondActivity.this);
								mPrefs.putStringValue("vehicle_id",vehicle_id+"");	
							}
						}
						// The mapping is stored only after a local vehicle row id exists, since
						// insertToDeviceVehicle writes that id as VEHICLE_ID.
						if(set1.contains("x_VEHICLE_DEVICE_MAPPING_BEAN") && vehicle_id!=-1)
						{
							SoapObject vehicleDeviceMapping=(SoapObject) map1.get("x_VEHICLE_DEVICE_MAPPING_BEAN");
							if(vehicleDeviceMapping.getProperty("x_RESULT").toString().equalsIgnoreCase("Success"))
							{
								insertToDeviceVehicle(vehicleDeviceMapping,vehicle_id);
							}

						}

						// This value is computed and only logged.
						final long sec = DateTimeConverterFunction.getSecondFromDate(new Date());
						Log.i("info", "sec at show graph "+sec);
						
						CommonProgressDialog.hideProgDialog();
						// Dismisses without clearing the field, unlike the other confirm paths.
						dialog.dismiss();
						startService();

					}
					else
					{
						CommonProgressDialog.hideProgDialog();
						// The server's x_RESULT text is shown verbatim as the alert message.
						new CustomAlertDialog(DriverDashBoardSecondActivity.this).showAlert("Alert!", map1.get("x_RESULT").toString(), 0,0,"OK","", null);
					}

				}

			}
			else
			{
				// A null or empty list counts as no response. A first map without x_RESULT
				// produces no alert and leaves the progress indicator showing.
				CommonProgressDialog.hideProgDialog();
				new CustomAlertDialog(DriverDashBoardSecondActivity.this).showAlert("Alert!", "No response from server, please try again", 0,0,"OK","", null);
			}
		} catch (Exception e) {
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}
		finally
		{
			if(dataBaseHelper!=null)
				dataBaseHelper.close();

		}


	}

	/*method to insert in db using vehicle id from web-api*/
	private void insertToDeviceVehicle(SoapObject soap_obj,long vehicleId)
	{
		// Stores a server device-vehicle mapping once. If its DB_ID is already in
		// TBL_DEVICE_VEHICLE, nothing changes. Otherwise this device's active mappings for the
		// company are set to 'I' before the new row is inserted, so at most one new active row is
		// added per call.
		DataBaseHelper dataBaseHelper=null;
		Cursor cursor=null;
		Log.i("info","insert when check vehicle selection at insertToDeviceVehicle ");
		try
		{
			dataBaseHelper =new DataBaseHelper (DriverDashBoardSecondActivity.this);
			if(soap_obj.hasProperty("x_DEVICE_VEHICLE_ID"))
			{
				String x_DEVICE_VEHICLE_ID=soap_obj.getProperty("x_DEVICE_VEHICLE_ID").toString();
				String getVehicleDeviceIdEng="select * from TBL_DEVICE_VEHICLE where DB_ID = "+DatabaseUtils.sqlEscapeString(x_DEVICE_VEHICLE_ID);
				Log.i("info","at vehicle selection "+getVehicleDeviceIdEng);
				cursor=dataBaseHelper.getCursor(getVehicleDeviceIdEng);
				if(!cursor.moveToFirst())
				{
					/** if this mapping is not stored yet*/

					//Deactivate previous mappings

					String updateTableDevice="update TBL_DEVICE_VEHICLE " +
							" set STATUS ='I' where company_id="+DatabaseUtils.sqlEscapeString(mPrefs.getStringValue("company_id",""))+" and device_id="+DatabaseUtils.sqlEscapeString(mPrefs.getStringValue("device_id",""))+" and STATUS ='A'";

					Log.i("info","at vehicle selection at update  "+updateTableDevice);
					boolean dataInserted=dataBaseHelper.execSQL(updateTableDevice);
					Log.i("info","Update data at aTable device is "+dataInserted);

					// Defaults used when the response lacks the property. When a property is
					// present but its DB_ID has no local row, the raw server value is stored
					// instead.
					String company_id="",created_by="1",updated_by="1";

					//company id					
					if(soap_obj.hasProperty("x_COMPANY_ID"))
					{
						company_id=soap_obj.getProperty("x_COMPANY_ID").toString();

						String query="select COMPANY_ID from TBL_COMPANIES where DB_ID = "+DatabaseUtils.sqlEscapeString(company_id);
						// Closes the duplicate-check cursor before reusing the variable. Each
						// lookup below also nulls it so the finally block does not close it twice.
						cursor.close();
						cursor=dataBaseHelper.getCursor(query);
						if(cursor.moveToFirst()){						
							company_id=cursor.getString(cursor.getColumnIndex("COMPANY_ID"));	
						}
						if(cursor!=null){
							cursor.close();
							cursor=null;
						}}

					//created_by id
					if(soap_obj.hasProperty("x_CREATED_BY"))
					{
						created_by=soap_obj.getProperty("x_CREATED_BY").toString();

						String query="select USER_ID from TBL_USERS where DB_ID = "+DatabaseUtils.sqlEscapeString(created_by);
						cursor=dataBaseHelper.getCursor(query);
						if(cursor.moveToFirst()){						
							created_by=cursor.getString(cursor.getColumnIndex("USER_ID"));								
						}
						if(cursor!=null){
							cursor.close();
							cursor=null;
						}}
					//updated_by
					if(soap_obj.hasProperty("x_UPDATED_BY"))
					{
						updated_by=soap_obj.getProperty("x_UPDATED_BY").toString();

						String query="select USER_ID from TBL_USERS where DB_ID = "+DatabaseUtils.sqlEscapeString(updated_by);
						cursor=dataBaseHelper.getCursor(query);
						if(cursor.moveToFirst()){						
							updated_by=cursor.getString(cursor.getColumnIndex("USER_ID"));		
						}
						if(cursor!=null){
							cursor.close();
							cursor=null;
						}}


					ContentValues cv=new ContentValues();

					// new values
					cv.put("COMPANY_ID", company_id);
					cv.put("CREATED_BY", created_by);
					// CREATED_ON, START_DATE, STATUS and UPDATED_ON are read without hasProperty
					// checks. A missing one throws, is caught below, and nothing is inserted after
					// the deactivation update.
					cv.put("CREATED_ON", soap_obj.getProperty("x_CREATED_ON").toString());
					cv.put("DEVICE_ID", mPrefs.getStringValue("device_id", ""));
					cv.put("DB_ID", soap_obj.getProperty("x_DEVICE_VEHICLE_ID").toString());
					cv.put("START_DATE", soap_obj.getProperty("x_START_DATE").toString());
					cv.put("STATUS", soap_obj.getProperty("x_STATUS").toString());
					cv.put("UPDATED_BY",updated_by);
					// The local vehicle row id from insertToVehicle, not the server id.
					cv.put("VEHICLE_ID", vehicleId+"");
					cv.put("LAST_UPDATED_ON", soap_obj.getProperty("x_UPDATED_ON").toString());
					int deviceVehicleId = (int) dataBaseHelper.insert("TBL_DEVICE_VEHICLE", cv);
					Log.i("info", "deviceVehicleId "+deviceVehicleId);
				}
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor!=null)
				cursor.close();
			if(dataBaseHelper!=null)
				dataBaseHelper.close();
		}

	}


	/**
	 * This method checks when odometer reading will be blank what to show there
	 * @param vehicleId
	 * @return 
	 */
	private String getOdometerWhileBlank(String vehicleId)
	{
		// Returns "" without querying when an odometer preference already exists. Callers treat ""
		// as nothing found.
		String odoReading = "";
		/*	if odometer reading is now blank from user check last vehicle log is present or not. if present then set this vehicle log value as Odo reading
		 * 		or set tbl_vehicles odometer value*/
		if(mPrefs.getStringValue("odometer_reading_meter", "").equalsIgnoreCase(""))
		{
			final DataBaseCommonFunction dbcf = new DataBaseCommonFunction();
			// Selects the ODOMETER_READING of the row that no other row exceeds in VEHICLE_LOG_ID,
			// meaning the highest-id vehicle log in the table.
			final String lastVehicleLogSql = "SELECT ODOMETER_READING FROM TBL_VEHICLE_LOG V1 WHERE " +
					"(0) = (SELECT COUNT( V2.VEHICLE_LOG_ID)" +
					" FROM TBL_VEHICLE_LOG V2 WHERE V2.VEHICLE_LOG_ID > V1.VEHICLE_LOG_ID)";

			Log.i("info", "Get lastVehicleLogSql :"+lastVehicleLogSql);
			odoReading = dbcf.getSingleValue(lastVehicleLogSql, this);
			Log.i("info", "Last Vehicle Log Odo Reading :"+odoReading);
			// Falls back to the vehicle's own ODOMETER_READING only when the vehicle log gave
			// nothing.
			if(odoReading.equalsIgnoreCase("")){
				final String sql = "SELECT ODOMETER_READING FROM TBL_VEHICLES WHERE VEHICLE_ID="+DatabaseUtils.sqlEscapeString(vehicleId);
				Log.i("info", "Get Sql :"+sql);
				odoReading = new DataBaseCommonFunction().getSingleValue(sql, this);
				Log.i("info", "Tbl Vehicles Odo Reading :"+odoReading);
			}

			// if value fetched from database is not blank store it as odometer reading in preference
			if(!odoReading.equalsIgnoreCase(""))
				mPrefs.putStringValue("odometer_reading_meter", odoReading);


		}
		return odoReading;

	}

	/**
	 * flag is passed straight to logOutFromApp. Back and menu pass true, and the dialog's Logout
	 * button passes false. Cancel only closes this alert, so the vehicle dialog stays up.
	 */
	private void logout(final boolean flag)
	{
		try
		{
			AlertDialog alert = new AlertDialog.Builder(DriverDashBoardSecondActivity.this).create();

			alert.setTitle("Warning!");
			alert.setMessage("You will be Logged out !!");
			
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface alertDialog, int which) {
					// After logging out, the vehicle dialog is also dismissed and nulled so it
					// does not outlive the screen.
					new CommonFunction(DriverDashBoardSecondActivity.this).logOutFromApp(flag);
					if(alertDialog!=null)
						alertDialog.dismiss();
					if(dialog!=null)
					{
						dialog.dismiss();
						dialog=null;
					}
				}
			});
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface alertDialog, int which) {
					if(alertDialog!=null)
						alertDialog.dismiss();
				}
			});
			alert.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/* Ask the user to enable the GPS provider */
	public void getGpsAvailable()   
	{
		// Cannot be cancelled, and its only button opens the system location settings. The driver
		// is not re-prompted if GPS stays off.
		AlertDialog alert = new AlertDialog.Builder(DriverDashBoardSecondActivity.this).create();

		alert.setTitle("GPS provider not enabled. ");    
		alert.setMessage("You have to enable it?");    
		alert.setIcon(R.drawable.ic_alert_red);   
		alert.setCancelable(false);
		alert.setButton(DialogInterface.BUTTON_NEUTRAL, "Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface mDialog, int which) {
				mDialog.dismiss();
				Intent i = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(i,GPS_SERVICES_REQUEST_CODE);

			}
		});
		alert.show();
	}


	/**
	 * This method will return value true or false
	 * @param str_Text value in string
	 */
	private boolean checkNumber(String str_Text)
	{
		// An empty or null string counts as valid, so the odometer is optional. Example: "12.5"
		// returns true, while "12,5" fails parseDouble and returns false.
		boolean result=false;
		try {
			if( str_Text==null || str_Text.equalsIgnoreCase(""))
			{
				result=true;
			}
			else
			{
				Double.parseDouble(str_Text);
				result=true;
			}
		} catch (NumberFormatException e) {	
			result=false;
		}
		return result;
	}
	
	
	
	/**************************PUSH NOTIFICATION PART BEGIN****************************/
	
	/*
	 * ---------- Method used for push notification
	 */

	private void registrationPushNotification() {
		// With no connection, only an alert is shown and the receiver is never registered. In that
		// case the unregisterReceiver call in onDestroy throws IllegalArgumentException, which is
		// caught there.
		cd = new ConnectionDetector(getApplicationContext());

		/*	 Check if Internet connection present or not	*/
		if (!cd.isConnectingToInternet()) {
			/*	Internet Connection is not present	*/
			alert.showAlertDialog(DriverDashBoardSecondActivity.this, "Internet Connection Error",
					"Please connect to working Internet connection", false);
		} else {
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(this);

			// Make sure the manifest was properly set
			GCMRegistrar.checkManifest(this);

			// for push notification
			registerReceiver(mHandleMessageReceiver, new IntentFilter(
					"com.fenterex.DISPLAY_MESSAGE"));
			// GCMRegistrar returns an empty id when the device is not registered. That empty value
			// is still written to the preference here.
			final String regId = GCMRegistrar.getRegistrationId(this);
			mPrefs.putStringValue("push_registration_id", regId);
			Log.i("info", "RegId :"+regId);
			// Check if regid already presents
			if (regId.equals("")) {
				// Registration is not present, register now with GCM
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				// Device is already registered on GCM
				if (GCMRegistrar.isRegisteredOnServer(this)) {
					// Skips registration.
					Toast.makeText(getApplicationContext(),
							"Already registered with GCM", Toast.LENGTH_LONG)
							.show();
				} else {
					// Background task; it is cancelled in onDestroy()
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						// The task does nothing in the background. Its only effect is clearing
						// mRegisterTask when it finishes.
						@Override
						protected Void doInBackground(Void... params) {
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mRegisterTask = null;
						}

					};
					mRegisterTask.execute(null, null, null);
				}
			}

			/*
			 * ----------ENDS Method used for push notification
			 */

		}

	}
	// Broadcast receiver for push messages
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		// Starts PushMessageDialogActivity with the broadcast's "message" extra. It then briefly
		// acquires and releases a wake lock so the device wakes for the message.
		@Override
		public void onReceive(Context context, Intent intent) {

			startActivity(new Intent(context, PushMessageDialogActivity.class).putExtra("PUSH_MESSAGE", intent.getExtras().getString("message")));

			// Waking up the device and releasing the wake lock
			WakeLocker.acquire(getApplicationContext());
			WakeLocker.release();
		}
	};


	/**
	 * Cancels any running registration task, then unregisters the receiver and GCM. Failures are
	 * only logged, so super.onDestroy always runs.
	 */
	@Override
	protected void onDestroy() {
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}
	
	
	
}
