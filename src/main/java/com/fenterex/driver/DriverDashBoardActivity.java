/*
 * Driver home screen: a grid of icons opens the driver's other screens, and on entry the driver
 * must confirm which vehicle they are on. When the ISFIRST extra is absent or true,
 * checkVehicleCode looks in VW_DEVICE_VEHICLE for an active vehicle on this device and company. If
 * it finds one, the vehicleAssociaton service is asked whether that vehicle is still valid; either
 * way showDialog then opens a non-cancelable selection dialog. Confirming keeps the previous
 * vehicle or validates a typed code, locally or through the vehicleSelection service. The result
 * is stored as vehicle_id in preferences, a device-vehicle mapping may be recorded, and
 * LocalService is started. The fields vehicleId, vehicleNumber, vehicleSelectionFlag, dialog and
 * edt_vehicle_code_dialog carry state from these checks to the click handling.
 */
package com.fenterex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.activity.DriverRegistrationActivity;
import com.fenterex.adapter.DashBoardAdapter;
import com.fenterex.beans.DispatchBean;
import com.fenterex.beans.DriverBean;
import com.fenterex.dao.DispatchDetailDao;
import com.fenterex.dao.DriverDetailDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.map.VehicleDirectionActivity;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.misc.CustomAlertDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.profileSettings.ProfileSettingsActivity;
import com.fenterex.webservice.LocalService;
import com.fenterex.webservice.WebServiceHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ksoap2.serialization.SoapObject;

public class DriverDashBoardActivity  extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	private GridView grid_view;
	private AppPreferences mPrefs;
	/**
	 * Id and number of the last active vehicle found by checkVehicleCode; both stay "" when none
	 * is found, which makes showDialog ask for a fresh code.
	 */
	private String vehicleNumber="",vehicleId="";
	/**
	 * Assigned only in checkVehicleCode, yet read by checkVehicleAssocation and
	 * validateVehicleCode, so those two rely on the check having run first, which the dialog flow
	 * ensures.
	 */
	private ApplicationClass app=null; 
	/**
	 * True only after the server confirmed the previous vehicle; this lets validateVehicleCode
	 * resolve a retyped previous number from the local database instead of calling the service.
	 */
	private boolean vehicleSelectionFlag=false;
	/**
	 * Reused across showDialog calls while non-null; every path that dismisses it in onClick and
	 * validateVehicleCode also nulls it, so the next showDialog builds a fresh one.
	 */
	private Dialog dialog = null;
	/**
	 * Bound to the code field of the current dialog content; its tag holds the previous vehicle id
	 * only in showDialog's third mode.
	 */
	private ClearableEditText  edt_vehicle_code_dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_dashboard_layout);
		mPrefs = AppPreferences.getAppPreferences(this);
		Resources res = getResources();
		// The typed array sets both the icons and the cell count, and the order of its entries
		// fixes which position onItemClick receives for each screen.
		TypedArray list_array = res.obtainTypedArray(R.array.driver_dashboard_icons);
		grid_view = (GridView) findViewById(R.id.dashboard_grid_view);
		grid_view.setOnItemClickListener(this);
		// Portrait forces three columns; in any other orientation the column count comes from the
		// layout.
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			grid_view.setNumColumns(3);
		Drawable[] list_icon = new Drawable[list_array.length()];
		for (int i = 0; i < list_array.length(); i++)
			list_icon[i] = list_array.getDrawable(i);
		// Drawables are copied out first because a TypedArray must not be read after recycle.
		list_array.recycle();
		DashBoardAdapter dashBoardAdapter = new DashBoardAdapter(this, list_icon);
		grid_view.setAdapter(dashBoardAdapter);
		// The default of true means a missing extra also triggers the vehicle check; only an
		// explicit false skips it.
		if(getIntent().getBooleanExtra("ISFIRST",true))
		checkVehicleCode(); 
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.admin_dashboard_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Logout goes through onBackPressed so it gets the same confirmation dialog as the back
		// key.
		case R.id.menu_logout:
			Log.i("info", "Service is already running' we are stoping");   
			onBackPressed(); 
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		Log.i("info", "Item Pressed at position :: " + pos);
		grid_view.setSelection(pos);
		 // Positions follow the order of driver_dashboard_icons; reordering that array changes
		 // what each icon opens.
		 switch(pos){
		 case 0:
			 Intent dispatchDriverPanel=new Intent(this, DriverPanelDispatchCardActivity.class);
			 startActivity(dispatchDriverPanel);  
			 break;
		 case 1: 
			 Intent mapIntent=new Intent(this,MapActivity.class); 
			 startActivity(mapIntent);
			 break;
		 case 2:
			 // A non-empty dispatch_Actual_id means a trip is in progress, so the trip screen is
			 // resumed with the dispatch loaded by dispatch_id; get(0) requires that lookup to
			 // return at least one row.
			 String dispatchActualId = mPrefs.getStringValue("dispatch_Actual_id", "");
			 if (null!=dispatchActualId && !"".equalsIgnoreCase(dispatchActualId)) {
				 DispatchBean dispatch_bean =(DispatchBean) new DispatchDetailDao().getParticularDispatch(mPrefs.getStringValue("dispatch_id", ""),DriverDashBoardActivity.this).get(0);
				 Intent start_trip  = new Intent(this, DispatchTripActivity.class);
				 start_trip.putExtra("dispatchBean", dispatch_bean);
				 startActivity(start_trip);
			 }
			 else{
				 startActivity(new Intent(this,DriverSecondActivity.class));
			 }
			 break;
		 case 3:
			 startActivity(new Intent(this, ProfileSettingsActivity.class)); 
			 break;
		 case 4:
			 Intent intent = new Intent(this,DriverRegistrationActivity.class);
			 DriverDetailDao driverDetail = new DriverDetailDao();
			 // The current driver's details go to the registration screen with isEditing set, so
			 // it opens in edit mode.
			 DriverBean driverBean = driverDetail.getParticularDriverDetail(DriverDashBoardActivity.this);
			 intent.putExtra("isEditing", true);
			 intent.putExtra("driverBean", driverBean);
			 startActivityForResult(intent,1);
			 break;
		 case 5:
			 Intent logIntent = new Intent(this, DriverDoTLog.class);
			 logIntent.putExtra("id", mPrefs.getStringValue("user_id",""));
			 startActivity(logIntent);
			 break;
		 case 6:
			 startActivity(new Intent(this, VehicleDirectionActivity.class)); 
			 break;
			 
		 case 7: 
			 // The database pull runs before the inspection screen starts.
			 DataBaseHelper dbManager=new DataBaseHelper(this);
		     dbManager.pullDataBaseFromTablet();
		     startActivity(new Intent(getApplicationContext(), InspectionActivity.class));  
			break;
			 
		 case 8:
			 startActivity(new Intent(this, NotificationnActivity.class));
		 default:
			 break;
		 }
	}
	
	//check if vehicle engaged previously or not
	private void checkVehicleCode(){
		String sql="";
		// The progress dialog shown here is hidden by showDialog, by the empty-reply branch of
		// vehicleAssocationHandler, or by the catch in checkVehicleAssocation.
		CommonProgressDialog.showProgDialog(DriverDashBoardActivity.this);
		app = (ApplicationClass)this.getApplication();
		Cursor cursor = null;
		DataBaseHelper dbManager = null;
		 try{
			  // Only rows with STATUS 'A' for this device and company count, and only the first
			  // row is read.
			  sql = "SELECT VEHICLE_ID, DB_ID, VEHICLE_NUMBER FROM VW_DEVICE_VEHICLE WHERE DEVICE_ID = '"
			    +mPrefs.getStringValue("device_id","")+"' AND COMPANY_ID = '"+mPrefs.getStringValue("company_id","")+"' AND STATUS = 'A'";
			  Log.i("info", "driver main activity at starting squry for check of vehicle enggaged "+sql);
			  dbManager = new DataBaseHelper(this);
			  cursor = dbManager.getCursor(sql);
			  
			  // With a row, the server must confirm the association before the dialog opens;
			  // without one, the dialog opens at once with empty id and number.
			  if(cursor.moveToFirst()){
				  vehicleId = cursor.getString(cursor.getColumnIndex("VEHICLE_ID"));
				  vehicleNumber = cursor.getString(cursor.getColumnIndex("VEHICLE_NUMBER"));
				  String db_id = cursor.getString(cursor.getColumnIndex("DB_ID"));
				  // DB_ID is passed rather than VEHICLE_ID, because the service is queried with
				  // its own ids, not local ones.
				  checkVehicleAssocation(db_id);
			  }
			  else
				  showDialog(vehicleId,vehicleNumber);
		  }catch(Exception e){   
		  e.printStackTrace();
		 }finally{  
		  if(cursor != null)
		   cursor.close();
		  if(dbManager != null)
		   dbManager.close(); 
		 } 
	}   
	
	private void checkVehicleAssocation(String db_id){
		try{
			Map<String , String> parameters = new HashMap<String, String>();
			// Both ids are server-side database ids: the device id from the application object and
			// the vehicle's DB_ID.
			parameters.put("deviceId", app.getDeviceDbId());
			parameters.put("vehicleId", db_id);
			// The second argument is the name of the public vehicleAssocationHandler method below,
			// which takes the SoapObject reply; keep the two identical if either is renamed.
			WebServiceHandler.getServiceInstance(DriverDashBoardActivity.this)
			.initWebService("checkVehicleAssociaton","vehicleAssocationHandler", parameters);
		}catch (Exception e) {
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}
	}
	   
	public void vehicleAssocationHandler(final SoapObject result) {
		List<Map<String, Object>> response = WebServiceHandler.filterResponseToList(result);
		// Success sets the flag and shows the previous vehicle. Any other x_RESULT clears the flag
		// and passes the marker "aa", which showDialog reads as a disabled vehicle. An empty reply
		// only hides the progress dialog, and no dialog is shown.
		if (response.size() != 0) {
			if (response.get(0).keySet().contains("x_RESULT")) {
				if (response.get(0).get("x_RESULT").toString().equalsIgnoreCase("Success")){
					vehicleSelectionFlag=true;
					showDialog(vehicleId,vehicleNumber); 
				}
				else{
					vehicleSelectionFlag=false;
					showDialog("aa",vehicleNumber);
				}
			}
		}
		else
			CommonProgressDialog.hideProgDialog();
	}
	
	/**
	 * The parameters shadow the fields of the same names, so the "aa" marker reaches the text
	 * choice without overwriting the stored vehicleId.
	 */
	private void showDialog(String vehicleId,String vehicleNumber){
		try{
			if(dialog == null)
				dialog = new Dialog(DriverDashBoardActivity.this);
			// setContentView runs on every call, so a reused dialog gets new views and the
			// listeners and edit-field reference are bound again.
			dialog.setContentView(R.layout.select_vehicle_new);
			dialog.getWindow().setLayout(android.app.ActionBar.LayoutParams.WRAP_CONTENT,android.app.ActionBar.LayoutParams.WRAP_CONTENT);
			dialog.setTitle("Select Vehicle");
			dialog.setCancelable(false);
			TextView previous_vehicle = (TextView)dialog.findViewById(R.id.previous_vehicle);
			TextView txt_veh_code = (TextView)dialog.findViewById(R.id.txt_veh_code);
			edt_vehicle_code_dialog = (ClearableEditText)dialog.findViewById(R.id.edt_veh_code);
			Button btn_logout = (Button)dialog.findViewById(R.id.btn_logout);
			Button btn_ok = (Button)dialog.findViewById(R.id.btn_ok);
			
			btn_logout.setOnClickListener(this); 
			btn_ok.setOnClickListener(this);  
			
			Log.i("info", "vehicleId "+vehicleId);
			// Three modes: "" asks for a code, "aa" says the previous vehicle was disabled, and
			// any other id shows the previous vehicle and stores its id in the field's tag. Only
			// that third mode lets onClick keep the old vehicle.
			if(vehicleId.equalsIgnoreCase(""))	{
				previous_vehicle.setVisibility(View.INVISIBLE);
				txt_veh_code.setText("Enter Vehicle# :"); 
			}
			else if(vehicleId.equalsIgnoreCase("aa"))
			{
				previous_vehicle.setVisibility(View.INVISIBLE);
				txt_veh_code.setText("Your last Vehicle # '"+vehicleNumber+"' has been disabled by admin"); 
			}
			else  {
				previous_vehicle.setText("Your last Vehicle # was '"+vehicleNumber+"'");
				edt_vehicle_code_dialog.setTag(vehicleId);
				txt_veh_code.setText("Enter your new Vehicle # to change:");
			}
			dialog.show();
			// Hides the progress dialog opened by checkVehicleCode once the selection dialog is
			// visible.
			CommonProgressDialog.hideProgDialog();
		}catch (Exception e) {
			e.printStackTrace();
		} 
		
	} 
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok:
			// A non-empty tag exists only in the "previous vehicle" mode of showDialog.
			if(edt_vehicle_code_dialog.getTag() != null && !edt_vehicle_code_dialog.getTag().toString().equalsIgnoreCase(""))
			{
				// Leaving the field empty in that mode keeps the previous vehicle: its id from the
				// tag becomes vehicle_id and is written to TBL_USER_LAST_STATUS, with no server
				// call.
				if(edt_vehicle_code_dialog.getText().toString().equalsIgnoreCase("")){
					if(dialog != null){
						dialog.dismiss();
						dialog = null;
					}
					startService();
					mPrefs.putStringValue("vehicle_id", edt_vehicle_code_dialog.getTag().toString());
					new DataBaseCommonFunction().updateTblValues(new String[]{"VEHICLE_ID"}, new String[]{mPrefs.getStringValue("vehicle_id","")}, "TBL_USER_LAST_STATUS", DriverDashBoardActivity.this);
				}else{
					// Validate Vehicle here
					validateVehicleCode();
				}
			}
			else{
				// Without a previous vehicle an empty field is rejected with an alert, and the
				// dialog stays open.
				if(edt_vehicle_code_dialog.getText().toString().equalsIgnoreCase(""))
					new CustomAlertDialog(DriverDashBoardActivity.this).showAlert("Alert!", "Please enter the vehicle code ", 0, 0, "OK", "", null);
				else //validate Vehicle 
					validateVehicleCode(); 
			}
			break;
		case R.id.btn_logout:
			// The selection dialog is dismissed before the logout confirmation so the two dialogs
			// do not overlap.
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
			onBackPressed();
		}
	}
	
	private void startService(){
		try{
			// This local mPrefs shadows the field; both come from AppPreferences.getAppPreferences
			// for this activity.
			AppPreferences mPrefs = AppPreferences.getAppPreferences(DriverDashBoardActivity.this);
			// Both flags are set before LocalService is started.
			mPrefs.putBooleanValue("event_flag", true);
			mPrefs.putBooleanValue("fetch_address", true);
			Intent i= new Intent(DriverDashBoardActivity.this, LocalService.class);
			CommonProgressDialog.showProgDialog(DriverDashBoardActivity.this);
			startService(i);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void validateVehicleCode(){
		String sql = "";
		Cursor vehicleDetailCursor = null;
		DataBaseHelper dbManager = null;
		try{
			String companyDbId  = app.getCompanyDbId();
			// Comparisons below ignore case; the uppercased code is what the service receives.
			String veh_code = edt_vehicle_code_dialog.getText().toString().toUpperCase();
			// Local path only when the retyped code matches the server-confirmed previous number.
			// For example, previous "AB12", typed "ab12" and flag true means a TBL_VEHICLES lookup
			// and no service call.
			if(veh_code.equalsIgnoreCase(vehicleNumber) && vehicleSelectionFlag==true ){ 
				sql="SELECT  VEHICLE_ID  FROM TBL_VEHICLES WHERE COMPANY_ID ="+mPrefs.getStringValue("company_id", "")+" AND UPPER(VEHICLE_NUMBER) ="+DatabaseUtils.sqlEscapeString(vehicleNumber)+" AND STATUS='A'";
				dbManager=new DataBaseHelper(DriverDashBoardActivity.this);
				vehicleDetailCursor=dbManager.getCursor(sql);
				// If no active row matches, vehicleId keeps the value read by checkVehicleCode,
				// and that value is saved.
				if (vehicleDetailCursor.moveToFirst())
					vehicleId=vehicleDetailCursor.getString(vehicleDetailCursor.getColumnIndex("VEHICLE_ID"));
				mPrefs.putStringValue("vehicle_id", vehicleId);
				if(dialog != null){
					dialog.dismiss();
					dialog = null;
				}
				startService();
			}else{ 
				// Any other code goes to the vehicleSelection service with the company and device
				// database ids; the reply is handled by vehicleHandler.
				CommonProgressDialog.showProgDialog(DriverDashBoardActivity.this);
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("vehicleNumber", veh_code);
				parameters.put("companyId",companyDbId); 
				parameters.put("deviceId", app.getDeviceDbId());
				Log.i("info", "companyDbId "+companyDbId+" veh_code "+veh_code);
				WebServiceHandler.getServiceInstance(DriverDashBoardActivity.this).initWebService("vehicleSelection","vehicleHandler", parameters);
			} 
		}catch (Exception e) {
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		} finally {   
			// The cursor and helper exist only on the local path, hence the null checks.
			if (vehicleDetailCursor != null)
				vehicleDetailCursor.close();
			if (dbManager != null)
				dbManager.close();
		}
	}
	public void vehicleHandler(final SoapObject result) {
		List<Map<String, Object>> response = WebServiceHandler.filterResponseToList(result);
		DataBaseHelper dbManager = null;
		try {
			dbManager = new DataBaseHelper(DriverDashBoardActivity.this);
			// This stays -1 unless the vehicle bean reports "Success". In that case no device
			// mapping is stored, and preferences keep their old vehicle_id.
			long vehicle_id = -1;
			if (response != null && response.size() != 0) {
				Map<String, Object> map = response.get(0);
				Set<String> keys = map.keySet();
				if (keys.contains("x_RESULT")){
					// A server message containing "You are already on Vehicle" is treated like
					// Success, so both proceed to storing and starting the service.
					if(map.get("x_RESULT").toString().equalsIgnoreCase("Success")|| map.get("x_RESULT").toString().contains("You are already on Vehicle")){
						if (keys.contains("x_VEHICLE_BEAN")) {
							SoapObject soapObject = (SoapObject) map.get("x_VEHICLE_BEAN");
							// The nested vehicle bean has its own x_RESULT; insertToVehicle
							// returns the local row id, which is stored as vehicle_id instead of
							// the server id.
							if (soapObject.getProperty("x_RESULT").toString().equalsIgnoreCase("Success")){
								vehicle_id = new CommonFunction().insertToVehicle(soapObject,DriverDashBoardActivity.this);
								Log.i("info","Vehicle id "+vehicle_id);
								mPrefs.putStringValue("vehicle_id", vehicle_id+"");
							}
						}
						// The mapping bean must also report its own Success before
						// insertToDeviceVehicle runs.
						if (keys.contains("x_VEHICLE_DEVICE_MAPPING_BEAN") && vehicle_id != -1) {
							SoapObject obj = (SoapObject) map.get("x_VEHICLE_DEVICE_MAPPING_BEAN");
							if (obj.getProperty("x_RESULT").toString().equalsIgnoreCase("Success"))
								insertToDeviceVehicle(obj, vehicle_id);
						}
						// The seconds value is only logged.
						long sec = DateTimeConverterFunction.getSecondFromDate(new Date());
						Log.i("info", "sec at show graph " +sec);
						CommonProgressDialog.hideProgDialog();
						dialog.dismiss();
						startService();
					}
					else{
						CommonProgressDialog.hideProgDialog();
						// The server's x_RESULT text is shown as the alert, and the selection
						// dialog stays open for another try.
						new CustomAlertDialog(DriverDashBoardActivity.this).showAlert("Alert!",map.get("x_RESULT").toString() , 0, 0, "OK", "",null);
					}
				}
			}
			else{
				// A null or empty reply lands here; the dialog stays open so the driver can press
				// OK again.
				CommonProgressDialog.hideProgDialog();
				new CustomAlertDialog(DriverDashBoardActivity.this).showAlert("Alert!", "No response from server, please try again", 0, 0, "OK", "",null);
			}
		} catch (Exception e) {
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}finally {
			if (dbManager != null)
				dbManager.close();
		}
	}
	
	private void insertToDeviceVehicle(SoapObject soap_obj,long vehicle_id){
		Cursor cursor = null;
		DataBaseHelper dbManager = null;
		try {
			Log.i("info", "insert when check vehicle selection at insertToDeviceVehicle ");
			dbManager = new DataBaseHelper(DriverDashBoardActivity.this);
			String x_DEVICE_VEHICLE_ID = "", sql="";
			// Without x_DEVICE_VEHICLE_ID nothing is written.
			if (soap_obj.hasProperty("x_DEVICE_VEHICLE_ID")) {
				x_DEVICE_VEHICLE_ID = soap_obj.getProperty("x_DEVICE_VEHICLE_ID").toString();
				sql = "select * from TBL_DEVICE_VEHICLE where DB_ID = "+ DatabaseUtils.sqlEscapeString(x_DEVICE_VEHICLE_ID);
				Log.i("info","at vehicle selection "+sql); 
				cursor = dbManager.getCursor(sql);
				// A row with this DB_ID already present means the mapping is known, and no update
				// or insert is done.
				if (!cursor.moveToFirst()) {
					cursor.close();
					// Every active mapping for this company and device is marked 'I' before the
					// insert, so no older row stays active beside the new one.
					sql = "UPDATE TBL_DEVICE_VEHICLE  set STATUS ='I' where company_id='"+ mPrefs.getStringValue("company_id", "")+ "' and device_id='"+ mPrefs.getStringValue("device_id", "")+ "' and STATUS ='A'";
					Log.i("info","at vehicle selection at update  "+sql);
					boolean flag = dbManager.execSQL(sql);
					Log.i("info", "Update data at aTable device is " + flag);
					// The created and updated by fields default to "1" when the reply lacks them.
					String x_COMPANY_ID = "", x_CREATED_BY = "1", x_UPDATED_BY = "1";
					// Server ids are turned into local ids by DB_ID lookup; when no row matches,
					// the server value is kept. For example, x_COMPANY_ID "57" with no
					// TBL_COMPANIES row of DB_ID 57 is stored as "57".
					if (soap_obj.hasProperty("x_COMPANY_ID")) {
						x_COMPANY_ID = soap_obj.getProperty("x_COMPANY_ID").toString();
						sql = "select COMPANY_ID from TBL_COMPANIES where DB_ID = "+ DatabaseUtils.sqlEscapeString(x_COMPANY_ID);
						cursor = dbManager.getCursor(sql);
						if (cursor.moveToFirst())
							x_COMPANY_ID = cursor.getString(cursor.getColumnIndex("COMPANY_ID"));
						cursor.close();
					}
					if (soap_obj.hasProperty("x_CREATED_BY")) {
						x_CREATED_BY = soap_obj.getProperty("x_CREATED_BY")
								.toString();
						sql = "select USER_ID from TBL_USERS where DB_ID = "
								+ DatabaseUtils.sqlEscapeString(x_CREATED_BY);
						cursor = dbManager.getCursor(sql);
						if (cursor.moveToFirst())
							x_CREATED_BY = cursor.getString(cursor.getColumnIndex("USER_ID"));
						if (cursor != null)
							cursor.close();
					}
					if (soap_obj.hasProperty("x_UPDATED_BY")) {
						x_UPDATED_BY = soap_obj.getProperty("x_UPDATED_BY").toString();
						sql = "select USER_ID from TBL_USERS where DB_ID = "+ DatabaseUtils.sqlEscapeString(x_UPDATED_BY);
						cursor = dbManager.getCursor(sql);
						if (cursor.moveToFirst())
							x_UPDATED_BY = cursor.getString(cursor.getColumnIndex("USER_ID"));
						if (cursor != null)
							cursor.close();
					}
					ContentValues values = new ContentValues();
					values.put("COMPANY_ID", x_COMPANY_ID);
					values.put("CREATED_BY", x_CREATED_BY);
					values.put("CREATED_ON", soap_obj.getProperty("x_CREATED_ON").toString());
					values.put("DEVICE_ID", mPrefs.getStringValue("device_id", ""));
					values.put("DB_ID", soap_obj.getProperty("x_DEVICE_VEHICLE_ID").toString());
					values.put("START_DATE", soap_obj.getProperty("x_START_DATE").toString());
					values.put("STATUS", soap_obj.getProperty("x_STATUS").toString());
					values.put("UPDATED_BY", x_UPDATED_BY);
					// VEHICLE_ID is the local row id from insertToVehicle, not the server's
					// vehicle id.
					values.put("VEHICLE_ID", vehicle_id + "");
					values.put("LAST_UPDATED_ON", soap_obj.getProperty("x_UPDATED_ON").toString());
					int deviceVehicleId = (int) dbManager.insert("TBL_DEVICE_VEHICLE", values); 
					Log.i("info", "deviceVehicleId " + deviceVehicleId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes whichever cursor was opened last, including on the early-return path where
			// the mapping already exists.
			if (cursor != null)
				cursor.close(); 
			if (dbManager != null)
				dbManager.close();
		}
	}
	@Override
	public void onBackPressed() {
		try{
			ApplicationClass app = (ApplicationClass)this.getApplication();
			Log.i("ingo", "isLogin "+app.getLogin());
			// A logged-in driver must confirm; Ok logs out through CommonFunction. Otherwise the
			// default back behavior finishes the activity.
			if(app.getLogin()){ 
				AlertDialog alert = new AlertDialog.Builder(DriverDashBoardActivity.this).create();
				alert.setTitle("Warning");
				alert.setMessage("You will be Logged out !!");
				alert.setButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new CommonFunction(DriverDashBoardActivity.this).logOutFromApp(true);
						dialog.dismiss();
					}
				});
				alert.setButton2("Cancel", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				alert.show();
			}
			else
				super.onBackPressed();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
