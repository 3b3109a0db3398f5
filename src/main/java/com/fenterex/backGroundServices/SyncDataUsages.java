/*
 * Reports per-web-method data usage from earlier days to the dataConsumption web method and then
 * removes the rows the server accepted. syncDataUsagesData reads VW_DATA_USAGES, skipping today's
 * rows, and sends one dataUsageBean per row. handleDataSync unpacks the reply, and
 * updateDataValues deletes the acknowledged ids from TBL_DATA_USAGE. currDate is set during the
 * send and read during the delete, so the sync must run on the same instance before the reply is
 * handled. Failures close the dashboard and shared progress dialogs.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.admin.DashboardActivity;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.webservice.WebServiceHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class SyncDataUsages{
	/**
	 * Today's date as yyyy-MM-dd; it keeps the current day's still-growing usage out of both the
	 * upload and the delete.
	 */
	private String currDate;
	ApplicationClass app = null;
	Context context;
	/**
	 * The argument must be a Context; any other object fails the cast.
	 */
	public SyncDataUsages(Object c){
		context= (Context) c;
		app = ((ApplicationClass)context.getApplicationContext());
	}
	public void syncDataUsagesData() {
		Log.i("info1", "in SyncDataUsagesData ");
		Cursor cursor = null;
		ApplicationClass app = ((ApplicationClass)context.getApplicationContext());
		Calendar c = Calendar.getInstance(); 
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		currDate = df.format(c.getTime());
		// Rows with a blank WEB_METHOD_ID and rows dated today are left for a later run.
		String sql = "select * from VW_DATA_USAGES where web_method_id <> '' AND TRANSACTION_DATE != '"+currDate+"' ";
		
		Log.i("info", "sql at data sync sql "+sql);
		DataBaseHelper dbManager = null;

		try{

			dbManager = new DataBaseHelper(context);
			cursor = dbManager.getCursor(sql);

			List<SoapObject> dataList= new ArrayList<SoapObject>();
			
			String webMethod="dataConsumption";
			if(cursor.moveToFirst()){
				do{
					// TRANSACTION_DATE_SEC fills every date field, so start, end, creation, update
					// and transaction dates all match.
					SoapObject dataBean = new SoapObject("","dataUsageBean");
					dataBean.addProperty("x_COMPANY_ID",app.getCompanyDbId());
					dataBean.addProperty("x_CREATED_BY",cursor.getString(cursor.getColumnIndex("USER_ID")));
					dataBean.addProperty("x_CREATED_ON",cursor.getString(cursor.getColumnIndex("TRANSACTION_DATE_SEC")));
					dataBean.addProperty("x_DEVICE_ID",app.getDeviceDbId());
					dataBean.addProperty("x_END_DATE",cursor.getString(cursor.getColumnIndex("TRANSACTION_DATE_SEC")));
					dataBean.addProperty("x_LAST_UPDATED_ON",cursor.getString(cursor.getColumnIndex("TRANSACTION_DATE_SEC")));
					dataBean.addProperty("x_LOC_DATA_USAGE_ID",cursor.getString(cursor.getColumnIndex("WEB_METHOD_ID")));
					dataBean.addProperty("x_NUMBER_OF_CALLS",cursor.getString(cursor.getColumnIndex("METHOD_COUNT")));
					dataBean.addProperty("x_REQUEST_DATA_COUNT",cursor.getString(cursor.getColumnIndex("REQ_COUNT")));
					dataBean.addProperty("x_RESPONSE_DATA_COUNT",cursor.getString(cursor.getColumnIndex("RES_COUNT")));
					dataBean.addProperty("x_START_DATE",cursor.getString(cursor.getColumnIndex("TRANSACTION_DATE_SEC")));
					dataBean.addProperty("x_STATUS","A");
					dataBean.addProperty("x_TRANSACTION_DATE",cursor.getString(cursor.getColumnIndex("TRANSACTION_DATE_SEC")));
					dataBean.addProperty("x_UPDATED_BY",cursor.getString(cursor.getColumnIndex("USER_ID")));
					dataBean.addProperty("x_USER_ID",cursor.getString(cursor.getColumnIndex("USER_ID")));
					dataBean.addProperty("x_WEB_METHOD_ID",cursor.getString(cursor.getColumnIndex("WEB_METHOD_ID")));

					dataList.add(dataBean);
				}while(cursor.moveToNext());
				// The web call is made only when at least one row was read.
				WebServiceHandler.getServiceInstance(this,context).initWebService(webMethod,"handleDataSync",dataList);
			}
		} catch (Exception e) {
			Log.i("exp","at SyncDataUsages");
			// The static dashboard dialog may not exist, hence the null check.
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
			}
			if(dbManager != null){
				dbManager.close();
			}
		}
	}

	public void handleDataSync(SoapObject response) {
		try {
			Log.i("info", " in respobnse of SyncDataUsages ");
			if(response!=null&&response.getPropertyCount()!=0){
				
				// The payload sits under the "return" property of the reply.
				SoapObject result = (SoapObject)response.getProperty("return");
				CommonSyncOperation synDao = new CommonSyncOperation(context);
				Map<String, Object> dataMap=synDao.getSoapNodes(result);
				if(dataMap.containsKey("x_DATA_RESPONSE")){	
					List<SoapObject> containList=(List)dataMap.get("x_DATA_RESPONSE");
					updateDataValues(containList);
				}
			} else {
				Log.i("exp","at SyncDataUsages");
				Log.i("info", " in respobnse of SyncDataUsages ");
				if(DashboardActivity.progress_dialog!=null){
					DashboardActivity.progress_dialog.dismiss();
				}
				CommonProgressDialog.hideProgDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes only the rows whose reply entry has x_RESULT "Success" and an x_LOC_DATA_USAGE_ID.
	 */
	private void updateDataValues(List<SoapObject> containList) {
		DataBaseHelper dbManager = null;
				
		try{
			
			StringBuffer dataBuffer = new StringBuffer();
			for(int i=0;i<containList.size();i++){
				if(containList.get(i).hasProperty("x_RESULT")){
					if(containList.get(i).getProperty("x_RESULT").toString().equalsIgnoreCase("Success")){
						if(containList.get(i).hasProperty("x_LOC_DATA_USAGE_ID")){
							String webMethodId = containList.get(i).getProperty("x_LOC_DATA_USAGE_ID").toString();
							// Each id is quoted through SQLite escaping and followed by a comma,
							// e.g. ids 5 and 7 build "'5','7',".
							dataBuffer.append(DatabaseUtils.sqlEscapeString(webMethodId)+",");
						}
					}
				}
			}
			
			String syncWebMethodId = dataBuffer.toString();
			// Drops the trailing comma, turning "'5','7'," into "'5','7'".
			syncWebMethodId = syncWebMethodId.substring(0,syncWebMethodId.length()-1);
			// DATE with 'UNIXEPOCH' turns the stored seconds into yyyy-MM-dd, the same form as
			// currDate, so today's rows stay.
			String sql = "DELETE FROM TBL_DATA_USAGE " +
					" where WEB_METHOD_ID IN("+syncWebMethodId+")" +
							" AND DATE(TRANSACTION_DATE,'UNIXEPOCH') != '"+currDate+"' ";
			Log.i("info", "Delete from table data usages ----::"+sql);
			dbManager = new DataBaseHelper(context);
			dbManager.execSQL(sql);
				

		} catch (Exception e) {
			Log.i("exp","at SyncDataUsages");
			if(DashboardActivity.progress_dialog!=null){
				DashboardActivity.progress_dialog.dismiss();
			}
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		} finally {
			if(dbManager != null){
				dbManager.close();
			}
		}
	}
	
	
}
