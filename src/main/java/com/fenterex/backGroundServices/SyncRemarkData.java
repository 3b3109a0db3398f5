/*
 * Sends pending remark rows to a SOAP web service and records the outcome in TBL_REMARKS.
 * syncRemarkData reads pending rows from VW_REMARKS and turns each into a Remark_Array object. It
 * then marks those rows in-flight and hands the list to WebServiceHandler, naming
 * handleRemarkDataSync as the handler for the reply. That handler marks rows synced, returns one
 * row to pending, or resets every in-flight row. The sync state lives in SYNC_FLAG and
 * SYNC_AVAILABILITY, which the query and every update helper share. So rows are marked in-flight
 * before sending and are cleared or reset once the reply arrives.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class SyncRemarkData {
	private final String NAMESPACE = "";
	Object context;
	/**
	 * Rebuilt on each syncRemarkData call. It holds one Remark_Array object per pending row, and
	 * each object carries its local id as x_LOCAL_REMARK_ID so the reply can be matched back to
	 * the row.
	 */
	List<SoapObject> remarkList = null;
	
	public SyncRemarkData(Object context){
		this.context = context;
	}
	
	public void syncRemarkData(){
		remarkList = new ArrayList<SoapObject>();
		String webMethod = "Remark";
		DataBaseHelper dbManager = new DataBaseHelper((Context)context);
		// A row is pending while SYNC_FLAG='N' and SYNC_AVAILABILITY='Y'. The code below moves it
		// to in-flight ('N','N'), and the handlers move it on to synced (SYNC_FLAG='Y') or back to
		// pending.
		String sql = "SELECT * FROM VW_REMARKS WHERE SYNC_FLAG='N' AND SYNC_AVAILABILITY='Y' AND STATUS = 'A' AND REMARK_TYPE_ID = 978124";
		Cursor cursor = null;
		try{
			cursor=dbManager.getCursor(sql);
			if(cursor.moveToFirst()){
				do{
					SoapObject remarkBean= new SoapObject(NAMESPACE,"Remark_Array");
					// Foreign keys are sent as the view's *_DB_ID columns (server ids). Only
					// x_LOCAL_REMARK_ID carries the device's own key, which every later update
					// matches on.
					remarkBean.addProperty("x_COMPANY_ID", cursor.getString(cursor.getColumnIndex("COMPANY_DB_ID")));
					remarkBean.addProperty("x_CREATED_BY", cursor.getString(cursor.getColumnIndex("CREATED_BY_DB_ID")));
					remarkBean.addProperty("x_CREATED_ON", cursor.getString(cursor.getColumnIndex("CREATED_ON")));
					remarkBean.addProperty("x_DEVICE_ID", cursor.getString(cursor.getColumnIndex("DEVICE_DB_ID")));
					remarkBean.addProperty("x_DISPATCH_ID", cursor.getString(cursor.getColumnIndex("DISPATCH_DB_ID")));
					remarkBean.addProperty("x_DRIVER_ID", cursor.getString(cursor.getColumnIndex("DRIVER_DB_ID")));
					remarkBean.addProperty("x_END_DATE", cursor.getString(cursor.getColumnIndex("END_DATE")));
					remarkBean.addProperty("x_LAST_UPDATED_ON", cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
					remarkBean.addProperty("x_LOCAL_REMARK_ID", cursor.getString(cursor.getColumnIndex("LOCAL_REMARK_ID")));
					remarkBean.addProperty("x_REMARK_DATE_TIME", cursor.getString(cursor.getColumnIndex("REMARK_DATE_TIME")));
					remarkBean.addProperty("x_REMARK_DESC", cursor.getString(cursor.getColumnIndex("REMARK_DESC")));
					remarkBean.addProperty("x_REMARK_ID", cursor.getString(cursor.getColumnIndex("REMARK_DB_ID")));
					remarkBean.addProperty("x_START_DATE", cursor.getString(cursor.getColumnIndex("START_DATE")));
					remarkBean.addProperty("x_STATUS", cursor.getString(cursor.getColumnIndex("STATUS")));
					remarkBean.addProperty("x_UPDATED_BY", cursor.getString(cursor.getColumnIndex("UPDATED_BY_DB_ID")));
					remarkBean.addProperty("x_VEHICLE_ID", cursor.getString(cursor.getColumnIndex("VEHICLE_DB_ID")));
					remarkBean.addProperty("x_VEHICLE_LOG_ID", cursor.getString(cursor.getColumnIndex("VEHICLE_LOG_DB_ID")));
					remarkList.add(remarkBean);
				}while(cursor.moveToNext());
			}
			
			if(remarkList!=null){
				// Without a network no row is marked and nothing is sent, so the rows stay pending
				// for a later call.
				if(CommonFunction.isNetworkAvailable((Context)context)){
					for(SoapObject sentBean : remarkList){
						// Each row goes in-flight before the request is sent, so a repeat call's
						// query does not pick it up and send it twice.
						dbManager.getWritableDatabase().execSQL("Update TBL_REMARKS set SYNC_AVAILABILITY = 'N' where REMARK_ID = ?", new Object[]{String.valueOf(sentBean.getProperty("x_LOCAL_REMARK_ID"))});
					}
					WebServiceHandler service = WebServiceHandler.getServiceInstance(this,(Context)context);
					// The second argument names this class's reply handler. It must stay equal to
					// handleRemarkDataSync if that method is renamed.
					service.initWebService(webMethod, "handleRemarkDataSync", remarkList);	
				}	
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
			if(dbManager != null)
				dbManager.close();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void handleRemarkDataSync(SoapObject response){
		try{
			List<Map<String,Object>> responseMapList;
			responseMapList = WebServiceHandler.filterResponseToList(response);
			if(responseMapList.size() != 0){
				for(int i=0;i<responseMapList.size();i++){
					if(((Map<String,Object>)responseMapList.get(i)).keySet().contains("x_RESULT")){
						if(((Map<String,Object>) responseMapList.get(i)).get("x_RESULT").toString().equalsIgnoreCase("Success")){
							String localRemarkId = ((Map<String,Object>)responseMapList.get(i)).get("x_LOCAL_REMARK_ID").toString();
							if(((Map<String,Object>)responseMapList.get(i)).containsKey("x_REMARK_ID")){
								String dbRemarkId = ((Map<String,Object>)responseMapList.get(i)).get("x_REMARK_ID").toString();
								updateAfterSuccessOnAdd(localRemarkId, dbRemarkId);
							}else{
								updateAfterSuccessOnEdit(localRemarkId);
							}
						}else{
							if(((Map<String,Object>)responseMapList.get(i)).containsKey("x_LOCAL_REMARK_ID")){
								String localRemarkId = ((Map<String,Object>)responseMapList.get(i)).get("x_LOCAL_REMARK_ID").toString();
								updateAfterFailure(localRemarkId);
							}else{
								updateAfterNullResponse();
							}	
						}
					}else{
						updateAfterNullResponse();
					}
				}
			}else{
				updateAfterNullResponse();
			}
		}catch(Exception e){
			updateAfterNullResponse();
			e.printStackTrace();
		}
	}
	
	private void updateAfterSuccessOnEdit(String localRemarkId) {
		// SYNC_AVAILABILITY is set to neither 'Y' nor 'N', so the row matches neither the pending
		// filter nor the in-flight filter again.
		String sql = "Update TBL_REMARKS set SYNC_FLAG='Y',SYNC_AVAILABILITY = '', LAST_UPDATED_ON="+DateTimeConverterFunction.getDefaultSecond()+" where REMARK_ID ="+DatabaseUtils.sqlEscapeString(localRemarkId);
		callUpdate(sql);
	}

	private void updateAfterSuccessOnAdd(String localRemarkId,String dbRemarkId) {
		// DB_ID keeps the id the server assigned to this remark; the row is otherwise marked
		// synced as in the edit case.
		String sql = "Update TBL_REMARKS set SYNC_FLAG='Y',SYNC_AVAILABILITY = '', DB_ID="+DatabaseUtils.sqlEscapeString(dbRemarkId)+",  LAST_UPDATED_ON="+DateTimeConverterFunction.getDefaultSecond()+" where REMARK_ID ="+DatabaseUtils.sqlEscapeString(localRemarkId);
		callUpdate(sql);
	}
	
	private void updateAfterFailure(String localRemarkId) {
		String sql = " Update TBL_REMARKS set SYNC_FLAG='N', SYNC_AVAILABILITY = 'Y', LAST_UPDATED_ON="+DateTimeConverterFunction.getDefaultSecond()+" where REMARK_ID ="+DatabaseUtils.sqlEscapeString(localRemarkId);
		callUpdate(sql);
	}
	
	private void updateAfterNullResponse() {
		// Resets by state, not by id: every row still in-flight returns to pending. Rows already
		// marked synced earlier in the same reply keep SYNC_FLAG='Y' and are not touched.
		String sql = " Update TBL_REMARKS set SYNC_FLAG='N', SYNC_AVAILABILITY = 'Y', LAST_UPDATED_ON="+DateTimeConverterFunction.getDefaultSecond()+" where SYNC_FLAG='N' AND SYNC_AVAILABILITY = 'N'";
		callUpdate(sql);
	}
	
	/**
	 * Each update creates a fresh DataBaseCommonFunction and runs through it with the context
	 * given to the constructor.
	 */
	private void callUpdate(String sql) {
		Log.i("info","Update remark sql :"+sql);
		DataBaseCommonFunction dbcmf = new DataBaseCommonFunction();
		dbcmf.updateQuery(sql, (Context)context);
	}
	
}
