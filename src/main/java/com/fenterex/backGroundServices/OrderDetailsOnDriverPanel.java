/*
 * Finds the logged-in driver's dispatches for the current day in the local database, then asks a
 * web service for each dispatch's order details, one request at a time. syncOrderDataOnDriverPanel
 * fills a map of dispatch ids keyed by row number and starts the chain. callWebServices sends the
 * request for the entry at dispatchIndex and advances the index. handlePODData, named as the
 * response handler, stores the returned order headers and calls callWebServices again until the
 * index passes the map size. The progress dialog is hidden when the chain ends, when nothing
 * matches, when offline, or on an exception.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class OrderDetailsOnDriverPanel {

	Context context;
	/**
	 * Keys are row numbers starting at 1, so they line up with dispatchIndex.
	 */
	Map<Integer, String> map;
	private final String NAMESPACE = "";
	
	private ApplicationClass app = null;
	private List<SoapObject> dispatchList=null;
	private AppPreferences mPrefs;
	/**
	 * 1-based key of the next dispatch to request; callWebServices advances it before each
	 * request.
	 */
	int dispatchIndex = 1; 

	public OrderDetailsOnDriverPanel(Context context) {
		this.context = context;
		app = (ApplicationClass) this.context.getApplicationContext();
		mPrefs = AppPreferences.getAppPreferences(OrderDetailsOnDriverPanel.this.context);
	}
	public void syncOrderDataOnDriverPanel() {
		
		long seconds = DateTimeConverterFunction.getDefaultSecond();
		Date date = new Date(seconds * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        // The English weekday name, e.g. "Monday", is used as a column name in the SQL below, so
        // dispatches whose column for that day holds 'I' are excluded.
        String days = sdf.format(date);
		DataBaseHelper dbManager = new DataBaseHelper(context);
		Cursor cursor = null;
		try {
			// Matches the user in any of the three driver slots within the company. The dispatch
			// must start on the reference date, or be a daily dispatch starting on or before it.
			// END_DATE must be empty or not earlier than that date.
			String sql = "SELECT DISPATCH_DB_ID FROM VW_DISPATCH_DAILY_ACTUAL_NEW "
					+ " WHERE (FIRST_DRIVER_ID='"+ mPrefs
							.getStringValue("user_id", "") +"' OR  SECOND_DRIVER_ID ='"+ mPrefs
							.getStringValue("user_id", "") +"' OR  THIRD_DRIVER_ID  ='"+ mPrefs
							.getStringValue("user_id", "") +"')"
					 + " AND COMPANY_ID ='"+ mPrefs.getStringValue("company_id", "")+"'  AND " +
					 		"(DATE(DISPATCH_START_TIME,'unixepoch','localtime') = DATE("+seconds+",'unixepoch','localtime')  OR" +
					 		" (DAILY_BASIS = 'YES'  AND DATE(DISPATCH_START_TIME,'unixepoch','localtime') <=DATE("+seconds+",'unixepoch','localtime') " +
					 		" ))AND (END_DATE = '' OR ( DATE(END_DATE,'unixepoch','localtime') >=DATE("+seconds+",'unixepoch','localtime') )" +
					 				")AND "+days+"!='I'";
			Log.i("info","SQL for dispatches "+sql);

			int rowNumber = 1;
			cursor = dbManager.getCursor(sql);

			// map is created only when rows exist, so with no rows on the first call it stays null
			// and the check below hides the dialog.
			if (cursor.moveToFirst()) {
				map = new HashMap<Integer, String>();
				do {
					
					
					String dbId = cursor.getString(cursor.getColumnIndex("DISPATCH_DB_ID"));

					// E.g. three rows give keys 1, 2 and 3.
					map.put(rowNumber, dbId);
					rowNumber++;
				} while (cursor.moveToNext());
			
			}
			
			if(map != null && map.size()!=0){
				callWebServices();	
			}else{
				CommonProgressDialog.hideProgDialog();
			}
		
		} catch (Exception ex) {
			CommonProgressDialog.hideProgDialog();
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbManager != null) {
				dbManager.close();
			}

		}

	}
	
	private void callWebServices() {
	
		try {
			String webMethod = "getOrderDetails";
			// This reads the map field; the Map declared inside the if below is a separate local
			// holding the request parameters.
			String dispatchDbId = map.get(dispatchIndex).toString();
			
			// Advancing before sending means handlePODData sees the index already moved on. With 3
			// dispatches, the index is 4 after the third request, so the chain stops.
			dispatchIndex++;
			
			if (CommonFunction.isNetworkAvailable(context)) {
				
				CommonFunction cmf = new CommonFunction();
				float timeZone = cmf.getTimeZoneDifference();
				
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
				Date d = new Date();
				String crntTime = sdf.format(d).toString();

				Map<String, String> map = new HashMap<String, String>();
				map.put("CompanyId", app.getCompanyDbId());
				map.put("dispatchId", dispatchDbId);
				map.put("driverId", mPrefs.getStringValue("user_id", ""));
				map.put("CurrentDataTime", crntTime);
				// Positive offsets get an explicit sign, e.g. 5.5 becomes "+5.5"; negative values
				// keep their own minus.
				map.put("TimeInterVal", timeZone > 0 ? "+" + timeZone : timeZone + "");

				// Passes this instance and the method name "handlePODData" so the response comes
				// back to that method.
				WebServiceHandler.getServiceInstance(this,context).initWebService(webMethod,"handlePODData",map);
	
			} else {
				CommonProgressDialog.hideProgDialog();
			}
			
		} catch (Exception e) {
			Log.i("exp","at syncPODData");
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}
	
	}
	
	
	
	
	public void handlePODData(SoapObject response){
		try {
			Log.i("Info", "handleOrderData of Order on Order Panel");
			PropertyInfo propertyInfo = null;
			SoapObject childSoap = null;
			CommonSyncOperation synDao = new CommonSyncOperation(context);			
			
			if (response.getPropertyCount() != 0) {

				Log.i("info1","getPropertyCount() at  sync table Addresses "+ response.getPropertyCount());

				for (int i = 0; i < response.getPropertyCount(); i++) {

					propertyInfo = new PropertyInfo();

					response.getPropertyInfo(i, propertyInfo);
					Log.i("Info", "response element count :: "+ response.getPropertyCount());
					Log.i("Info", "response Property name :: "+ propertyInfo.getName());

					childSoap = (SoapObject) response.getProperty(i);
					

					PropertyInfo propertyInfo1 = new PropertyInfo();
					response.getPropertyInfo(i, propertyInfo1);

					Map<String,Object> dataMap = synDao.getSoapNodes(childSoap);
					
					// A non-"Success" result hides the dialog, but the loop and the chain still
					// continue.
					if ((dataMap.get("x_RESULT").toString()).equalsIgnoreCase("Success")) {
						if(dataMap.containsKey("x_ORDER_HEADER_RESPONSE_DATA")){
							
							List<SoapObject> containList = (List<SoapObject>) dataMap.get("x_ORDER_HEADER_RESPONSE_DATA");	
						
							SyncTableOrderHeader sync = new SyncTableOrderHeader(context);
						
							// Each order header element is handed to SyncTableOrderHeader to be
							// stored.
							for(int j =0;j<containList.size();j++){
								
								sync.handleOrderData(containList.get(j));
											
							}
						}
					} else {
						Log.i("exp","at OrderInfoDriverPanel result fail");
						CommonProgressDialog.hideProgDialog();
					}
				}
				// Request the next dispatch's order details while any remain
				if(dispatchIndex <= map.size()){
					callWebServices();
				}else{
					CommonProgressDialog.hideProgDialog();
					
				}

			} else if(dispatchIndex <= map.size()){
				callWebServices();
			}else{
				CommonProgressDialog.hideProgDialog();
			}
		} catch (Exception e) {
			// An exception here ends the chain, since no further request is sent.
			Log.i("exp","at OrderInfoDriverPanel");
			CommonProgressDialog.hideProgDialog();
			Log.i("Info", "Exception in handleAddDataSync : " + e.getMessage());
			e.printStackTrace();
		}
}
}
