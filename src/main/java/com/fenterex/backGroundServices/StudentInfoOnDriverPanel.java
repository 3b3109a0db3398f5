/*
 * Builds one request item per local dispatch, holding its server id and the newest creation time
 * among linked student records, and sends the list to the studentInfoOnDriverPannel web method
 * with the company id. handleDispatchData processes the reply: it stores student info, then
 * dispatch stops and trips, through CommonSyncOperation. If the dispatch data reports "More
 * Records Existing", the whole sync runs again; otherwise student image sync starts. Errors hide
 * the shared progress dialog.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class StudentInfoOnDriverPanel{
	private final String NAMESPACE=""; 
	/**
	 * Replaced with a fresh list on every sync call, so a repeated sync never resends items from
	 * the previous round.
	 */
	List<SoapObject> dispatchList = null;
	ApplicationClass app = null;
	Context c;

		public StudentInfoOnDriverPanel(Context c) {
			super();
			this.c = c;
			app = ((ApplicationClass)c.getApplicationContext());
		}
		public void syncStudentDataOnDriverPanel(){

			dispatchList = new ArrayList<SoapObject>();
			String webMethod="studentInfoOnDriverPannel";
			DataBaseHelper dbManager = new DataBaseHelper(c);
			Cursor cursor = null;
			try{
						
				// LEFT JOIN keeps dispatches with no students, whose CREATED_ON comes back null;
				// e.g. a dispatch matched as pickup by a student created at 10 and as drop-off by
				// one created at 20 gets 20.
				String sql = "SELECT DIS.DISPATCH_ID , DIS.DB_ID , MAX(STD.CREATED_ON) CREATED_ON FROM TBL_DISPATCHES DIS " +
						" LEFT JOIN TBL_STUDENT_INFO STD ON" +
						" (DIS.DISPATCH_ID = STD.STUDENT_PICK_UP_DISPATCH_ID OR DIS.DISPATCH_ID = STD.STUDENT_DROP_OFF_DISPATCH_ID)" +
						" GROUP BY DIS.DISPATCH_ID";
				
				cursor = dbManager.getCursor(sql);
				// With no dispatch rows the list stays empty, but it is still sent when the
				// network is available.
				if (cursor.moveToFirst()) {
					do {
						SoapObject request=new SoapObject(NAMESPACE,"dispatchArr");
							
						// The server-side DB_ID goes out under x_DISPATCH_ID, not the local
						// DISPATCH_ID.
						request.addProperty("x_DISPATCH_ID", cursor.getString(cursor.getColumnIndex("DB_ID")));
						request.addProperty("x_MAX_CREATED_ON", cursor.getString(cursor.getColumnIndex("CREATED_ON")));
						
						dispatchList.add(request);
					}while(cursor.moveToNext());
				 }
				if (cursor != null) {
					cursor.close();
				}
				if(dbManager != null){
					dbManager.close();
				}
				if (dispatchList != null && CommonFunction.isNetworkAvailable(c)) {
					Map<String,String> map=new HashMap<String, String>();
					map.put("companyId", app.getCompanyDbId());
					
					// The request names handleDispatchData as the method to handle the reply,
					// alongside the list and the company id.
					WebServiceHandler	wsh = WebServiceHandler.getServiceInstance(this,c);
					wsh.initWebService(webMethod,"handleDispatchData",dispatchList,map);
				}
			}
		   catch (Exception e) {
				Log.i("exp","at StudentInfoOnDriverPanel");
				CommonProgressDialog.hideProgDialog();
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if(dbManager != null){
					dbManager.close();
				}
			} 
		}
		
		public void handleDispatchData(SoapObject response){
			try {
				Log.i("Info", "handleDispatchData of student on driver panel");
				
				CommonSyncOperation synDao = new CommonSyncOperation(c);
				// Stays empty unless dispatch data arrives, which sends control to image sync
				// below.
				String result = "";
				if(response.getPropertyCount()!=0){
					Log.i("info1", "getPropertyCount() at  sync table Addresses "+response.getPropertyCount());
					
					for(int i=0; i<response.getPropertyCount();i++){
						PropertyInfo pi = new PropertyInfo();
						response.getPropertyInfo(i, pi);
						Log.i("Info", "response element count :: "+response.getPropertyCount());
						Log.i("Info", "response Property name :: "+pi.getName());
						SoapObject childSoap = (SoapObject)response.getProperty(i);
						PropertyInfo pi1 = new PropertyInfo();
						response.getPropertyInfo(i, pi1);
	 

						// Turns the child's SOAP properties into a map keyed by property name.
						Map<String, Object> dataMap = synDao.getSoapNodes(childSoap);
						if(dataMap.containsKey("x_RESULT")){
							if(dataMap.get("x_RESULT").toString().equalsIgnoreCase("Success")){

								//to sync student info list
								if(dataMap.containsKey("x_STUDENT_INFO_BEAN")){

									// Student info is stored before dispatch data for the same
									// reply item.
									List<SoapObject> containList=(List)dataMap.get("x_STUDENT_INFO_BEAN");
									synDao.syncStudentInfoList(containList);
								}
								
								//to sync dispatch data
								if(dataMap.containsKey("x_DISPATCH_DATA")){
									
									List<SoapObject> containList=(List)dataMap.get("x_DISPATCH_DATA");
									result = syncDispatchStops(containList);	
									
									Log.i("info", "result "+result);
									
								}
								
								// The server signals more pages this way; rerunning the sync sends
								// updated newest creation times so the next page differs.
								if(result.equalsIgnoreCase("More Records Existing")){
									syncStudentDataOnDriverPanel();
								}
								else{
									
									SyncStudentImages syncStudentImages = new SyncStudentImages(c);
									syncStudentImages.syncStudentImageOnDriverPanel();
									
								}


							}
							else{
								// A non-success result ends the flow here, so only the dialog is
								// closed.
								CommonProgressDialog.hideProgDialog();
							}
						}
					}
				}
			} catch (Exception e) {
				Log.i("exp","at StudentInfoOnDriverPanel");
				CommonProgressDialog.hideProgDialog();
				Log.i("Info", "Exception in handleAddDataSync : "+e.getMessage());
				e.printStackTrace();
			}	
		}

		private String syncDispatchStops(List<SoapObject> containList) {
			String result = "";
			try {

				// Each entry is stored in turn, and the returned result is the last entry's; e.g.
				// results "More Records Existing" then "Success" give "Success".
				for(int i=0; i< containList.size(); i++){
					result = syncStudentInfo(containList.get(i));				
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		private String syncStudentInfo(SoapObject soapObject) {
			CommonSyncOperation synDao = new CommonSyncOperation(c);
			String result="";
			try {
				Map<String, Object>  dataMap=synDao.getSoapNodes(soapObject);
				
				if(dataMap.containsKey("x_DISPATCH_BEAN")){
					// Only the first dispatch bean in the list is read.
					Map<String, Object> stMap=synDao.getSoapNodes(((List<SoapObject>)dataMap.get("x_DISPATCH_BEAN")).get(0));
					List<SoapObject> stopList=(List)stMap.get("x_DISPATCH_STOPPAGE_DATA");
					// Stops are stored before trips for the same dispatch.
					synDao.syncDispatchStops(stopList);
					
					List<SoapObject> tripList=(List)stMap.get("x_TRIP_BEAN");
					synDao.syncDispatches(tripList);
				}				

				if(dataMap.containsKey("x_RESULT")){
					// Any exception above leaves this unset, so the caller gets an empty string.
					result =dataMap.get("x_RESULT").toString();
				}

			} catch (Exception e) {
				Log.i("exp","at StudentInfoOnDriverPanel");
				e.printStackTrace();
			}
			return result;
		}

			
}
