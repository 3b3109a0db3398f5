/*
 * Sends one SOAP 1.1 call per handler on a background AsyncTask and passes the reply, by
 * reflection, to a named public method of the caller. Each initWebService overload builds the
 * request from nested SoapObjects, string pairs, or both. It then reads the method's id from the
 * local TBL_WEBSERVICE table, records a start time and calls execute(). doInBackground posts the
 * envelope and returns the body, or null on any failure. For a non-null reply, onPostExecute
 * writes the request and response byte sizes to TBL_DATA_USAGE and invokes the callback; a null
 * reply goes to the callback only for a fixed list of method names, and otherwise a fresh handler
 * resends the same call until MAX_RETRIES extra requests have gone out.
 */
package com.fenterex.webservice;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenterex.admin.DashboardActivity;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceHandler extends AsyncTask<Void, Void, SoapObject>{
	private static final String NAME_SPACE = "http://classes.example/";
	private static final String URL = "http://portal.example/Webservice_POD/Webservice?wsdl";
	/**
	 * Built by initWebService and read twice: posted in doInBackground, then its bodyIn is taken
	 * as the reply.
	 */
	SoapSerializationEnvelope envelop ;
	/**
	 * Receives the callback by reflection; it can be any object, but the one-argument constructor
	 * casts it to Activity.
	 */
	private Object activity = null;
	private Context context = null;
	/**
	 * Used as the SOAP operation name, as the SOAPAction suffix, and to choose how a null reply is
	 * handled.
	 */
	private String methodName = "";
	SoapObject request;
	private String callBackFunc = "";
	/**
	 * Written into every usage row; it is looked up by matching the method name against
	 * WEB_METHOD_DESC.
	 */
	private String methodId = null;
	private int requestData = 0;
	/**
	 * Kept, together with parameters and condition, so that a retry can rebuild an identical
	 * request.
	 */
	List<SoapObject> param;
	Map<String,String> parameters;
	//1 refers SoapObject, 2 refer Map, 3 refers both
	int condition = 0;
	/**
	 * Read again in setDataUsage as TRANS_START_TIME. A retry handler records its own start time,
	 * so each usage row measures only its own request.
	 */
	private long lastRequestStartTime;
	// requests sent again for this call after no response; the first request is not counted
	private int retries = 0;
	/**
	 * With 3, one call is sent at most four times: the first request plus three resends.
	 */
	private static final int MAX_RETRIES = 3;

	
	/**
	 * Getting Instance of WebServiceHandler
	 * 
	 * Construct with instance value
	 * 
	 * instance get use this funtion - static 
	 * so access this function -  without create instance
	 * 
	 * @param:: activity instance (Require paramerter)
	 */
	
	private WebServiceHandler(Object object){
		activity = object;
		// The object must be an Activity here, or the cast throws; the application context is what
		// database and preference access use.
		context = ((Activity) activity).getApplicationContext();
	}
	
	/**
	 * Lets a non-Activity object receive the callback, with the caller supplying the context; the
	 * retry path uses this form so the copy keeps the same context.
	 */
	private WebServiceHandler(Object object, Context ctx) {
		activity = object;
		context = ctx;
	}

	public static WebServiceHandler getServiceInstance(Object object){
		return new WebServiceHandler(object);
	}
	
	public static WebServiceHandler getServiceInstance(Object object, Context ctx){
		return new WebServiceHandler(object, ctx);
	}
	
		
	
	/**
	 * Initialization WebService
	 * 
	 * Parameteres should be SoapObject in Array formate
	 * 
	 * @param webServicename
	 * @param callBack
	 * @param soapObject
	 */
	public void initWebService(String webServicename,String callBack,List<SoapObject> soapObject){
		 String sql;
		 try {
			// An empty list sends nothing and no callback runs; a null list throws, and the
			// exception is only printed.
			if(soapObject.size()>0){
				condition = 1;
				lastRequestStartTime = DateTimeConverterFunction.getDefaultSecond();
				methodName = webServicename;
		    	callBackFunc = callBack;
		    	param = soapObject;
		    	Log.i("info1", "insert data from method name " + methodName);
		    	sql = "SELECT WEB_METHOD_ID FROM TBL_WEBSERVICE WHERE WEB_METHOD_DESC = '" + webServicename + "'";
		    	methodId = new DataBaseCommonFunction().getSingleValue(sql,context);
		    	request = new SoapObject(NAME_SPACE, methodName);
		    	for (int i = 0; i < soapObject.size(); i++) {
		    		request.addSoapObject(soapObject.get(i));
				}
		    	// A new envelope is made for each call, and the request is its only outgoing body.
		    	envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    	envelop.setOutputSoapObject(request);
		    	// AsyncTask allows one execute per instance, so calling initWebService a second
		    	// time on the same handler throws; the catch below only prints it.
		    	execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Initialization WebService
	 * 
	 * Parameteres should be SoapObject in Array formate
	 * also Map<String, String> use for parameters
	 * 
	 * using this function to get some more customized data like map
	 * @param webServicename
	 * @param callBack
	 * @param soapObject
	 * @param paras
	 */
	public void initWebService(String webServicename,String callBack,List<SoapObject> soapObject, Map<String,String> paras){
		 String sql;
		 try {
			if(soapObject.size()>0){
				// Condition 3 makes a retry call the four-argument overload, so both the objects
				// and the pairs are sent again.
				condition = 3;
				lastRequestStartTime = DateTimeConverterFunction.getDefaultSecond();
				methodName = webServicename;
		    	callBackFunc = callBack;
		    	param = soapObject;
		    	parameters = paras;
		    	Log.i("info1", "insert data from method name " + methodName);
		    	sql = "SELECT WEB_METHOD_ID FROM TBL_WEBSERVICE WHERE WEB_METHOD_DESC = '" + webServicename + "'";
		    	methodId = new DataBaseCommonFunction().getSingleValue(sql,context);
		    	request = new SoapObject(NAME_SPACE, methodName);
		    	for (int i = 0; i < soapObject.size(); i++) {
		    		request.addSoapObject(soapObject.get(i));
				}
				// Pairs are added after the nested objects, so they follow them in the request. A
				// null value in the map throws at toString, and then no request is sent.
				if(paras != null){
					for(Object o : paras.keySet()){
						request.addProperty(o.toString(), paras.get(o).toString());
					}
				}
		    	envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    	envelop.setOutputSoapObject(request);
		    	execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	//Only access this function while requset 	parameters value pair
	public void initWebService(String webServicename,String callBack,Map<String,String> parameters){
		
		String sql;
		 try {
		    // Unlike the list overloads, this one has no size check: a null or empty map still
		    // sends a request with no arguments.
		    condition = 2;
		    lastRequestStartTime = DateTimeConverterFunction.getDefaultSecond();
	    	methodName = webServicename;
	    	callBackFunc = callBack;
	    	this.parameters = parameters;
	    	Log.i("info1", "insert data from method name " + methodName);
	    	sql = "SELECT WEB_METHOD_ID FROM TBL_WEBSERVICE WHERE WEB_METHOD_DESC = '" + webServicename + "'";
	    	methodId = new DataBaseCommonFunction().getSingleValue(sql,context);
	    	request = new SoapObject(NAME_SPACE, methodName);
			if(parameters != null){
				for(Object o : parameters.keySet()){
					request.addProperty(o.toString(), parameters.get(o).toString());
				}
			}
	    	envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    	envelop.setOutputSoapObject(request);
	    	execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected SoapObject doInBackground(Void... params) {
		HttpTransportSE transport = new HttpTransportSE(URL);
		transport.debug = false;
		SoapObject response = null;
		try {
			// The SOAPAction header is the namespace joined to the method name.
			transport.call(NAME_SPACE + methodName, envelop);
			
			Log.i("info","request: "+transport.requestDump);
			Log.i("info","response: "+transport.responseDump);
			
			// Any exception, including a body that is not a SoapObject, is caught below and the
			// task returns null.
			response = (SoapObject) envelop.bodyIn;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("info","Catch request: "+transport.requestDump);
			Log.i("info","Catch response: "+transport.responseDump);
		}
		return response;
	}

	@Override
	protected void onPostExecute(SoapObject result) {
		if(result != null) {
			try {
				try {
					// Sizes are the UTF-8 byte lengths of each object's toString. For example, 120
					// ASCII characters count as 120 bytes, while a non-ASCII character counts 2 to
					// 4.
					requestData = request.toString().getBytes("UTF-8").length;
					setDataUsage(requestData, result.toString().getBytes("UTF-8").length);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The target needs a public method with exactly one SoapObject parameter. If
				// lookup or invocation fails, the dashboard dialog is dismissed.
				Method callBack = activity.getClass().getMethod(callBackFunc, SoapObject.class);
				callBack.invoke(activity, result);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				dismissDialog();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				dismissDialog();
			} catch (IllegalAccessException e) {
				Log.i("Info", "IllegalAccessException :: " + e.getMessage());
				e.printStackTrace();
				dismissDialog();
			} catch (InvocationTargetException e) {
				Log.i("Info", "InvocationTargetException  :: " + e.getMessage());
				e.printStackTrace();
				dismissDialog();
			}
		} else if(result == null && (methodName.equalsIgnoreCase("NewDeviceUserLoginOperation") || (methodName.equalsIgnoreCase("DeviceAuthorization")))) {
			try {
				try {
					String responseData = "";
					requestData = request.toString().getBytes("UTF-8").length;
					setDataUsage(requestData, responseData.getBytes("UTF-8").length);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Method callBack = activity.getClass().getMethod(callBackFunc, SoapObject.class);
				callBack.invoke(activity, result);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				dismissDialog();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				dismissDialog();
			} catch (IllegalAccessException e) {
				Log.i("Info", "IllegalAccessException :: " + e.getMessage());
				e.printStackTrace();
				dismissDialog();
			} catch (InvocationTargetException e) {
				Log.i("Info", "InvocationTargetException  :: " + e.getMessage());
				e.printStackTrace();
				dismissDialog();
			}
		}else if(result == null && (methodName.equalsIgnoreCase("VehicleLog"))) {
			try {
				Method callBack = activity.getClass().getMethod(callBackFunc, SoapObject.class);
				callBack.invoke(activity, result);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(result == null && (methodName.equalsIgnoreCase("updateDispatchStatusOperation"))) {
			try {
				Method callBack = activity.getClass().getMethod(callBackFunc, SoapObject.class);
				callBack.invoke(activity, result);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(result == null && (methodName.equalsIgnoreCase("stoppageCheckInCheckOutOperation"))) {
			try {
				Method callBack = activity.getClass().getMethod(callBackFunc, SoapObject.class);
				callBack.invoke(activity, result);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(result == null && (methodName.equalsIgnoreCase("syncDriverLogs"))) {
			try {
				Method callBack = activity.getClass().getMethod(callBackFunc, SoapObject.class);
				callBack.invoke(activity, result);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(result == null && (methodName.equalsIgnoreCase("DriverLog"))) {
			try {
				Method callBack = activity.getClass().getMethod(callBackFunc, SoapObject.class);
				callBack.invoke(activity, result);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(result == null && (methodName.equalsIgnoreCase("studentCheckInCheckOutOperation"))) {
			try {
				Method callBack = activity.getClass().getMethod(callBackFunc, SoapObject.class);
				callBack.invoke(activity, result);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(result == null && (methodName.equalsIgnoreCase("disatchSummaryOperation"))) {
			try {
				Method callBack = activity.getClass().getMethod(callBackFunc, SoapObject.class);
				callBack.invoke(activity, result);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(result == null && (methodName.equalsIgnoreCase("ImageUploading"))) {
			try {
				Method callBack = activity.getClass().getMethod(callBackFunc, SoapObject.class);
				callBack.invoke(activity, result);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(result == null && (methodName.equalsIgnoreCase("SyncStudentImages"))) {
			try {
				Method callBack = activity.getClass().getMethod(callBackFunc, SoapObject.class);
				callBack.invoke(activity, result);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(result == null && (methodName.equalsIgnoreCase("syncEditedDriverLogs"))) {
			try {
				Method callBack = activity.getClass().getMethod(callBackFunc, SoapObject.class);
				callBack.invoke(activity, result);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(result == null && (methodName.equalsIgnoreCase("syncDriverLogs"))) {
			try {
				Method callBack = activity.getClass().getMethod(callBackFunc, SoapObject.class);
				callBack.invoke(activity, result);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			// no response: retry the same request with a fresh task, at most MAX_RETRIES times
			try{
				// Marking this task cancelled is what lets the isCancelled test below succeed and
				// start the resend.
				cancel(true);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// Trace: the first handler has retries 0 and starts a copy with 1, then 2, then 3.
			// When the copy with 3 also gets no reply, it stops here.
			if(retries >= MAX_RETRIES){
				// no more tries: the screens waiting for this reply stop waiting
				dismissDialog();
				// Both the dashboard dialog and the shared progress dialog are hidden, because no
				// callback will run for this call.
				CommonProgressDialog.hideProgDialog();
			}else if(isCancelled()){
				// A new handler is needed because an AsyncTask cannot run twice; it looks up the
				// method id again and records its own start time.
				WebServiceHandler wh = new WebServiceHandler(activity, context);
				wh.retries = retries + 1;
				if(condition==1){
					wh.initWebService(methodName, callBackFunc,param);
				}else if(condition==2){
					wh.initWebService(methodName, callBackFunc,parameters);
				}else{
					wh.initWebService(methodName, callBackFunc,param,parameters);
				}
			}
		}
	}
	
	private void dismissDialog(){
		// The dialog is a static field on DashboardActivity, so the null check keeps calls made
		// from other screens from failing.
		if(DashboardActivity.progress_dialog != null) {
			DashboardActivity.progress_dialog.dismiss();
		}
	}
	
	//filter webservice response object anywats an array list
	public static List<Map<String, Object>> filterResponseToList(SoapObject response){
		// Each top-level property of the reply becomes one map in order, so the list size equals
		// the reply's property count.
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		try{
			for(int i=0;i<response.getPropertyCount();i++){
				Map<String,Object> map = null;
				Object obj = response.getProperty(i);
				// A nested object becomes one map of its direct children's names and values;
				// deeper levels stay as SoapObject values.
				if(obj instanceof SoapObject){
					map = new HashMap<String, Object>();
					SoapObject pii = (SoapObject)obj;
					for(int j=0;j<pii.getPropertyCount();j++){
						PropertyInfo pi = new PropertyInfo();
						pii.getPropertyInfo(j, pi);
						String key = pi.getName().toString();
						Object value = (Object) pi.getValue();
						// A repeated child name is stored with its index appended. For example,
						// children named "id" at positions 0 and 2 become keys "id" and "id2".
						if(map.containsKey(key)){
							map.put(key+j, value);
						}else{
							map.put(key, value);
						}
						Log.i("info","object "+j+" :: "+key+" :: "+value);
					}
				}else{
					map = new HashMap<String, Object>();
					PropertyInfo pi = new PropertyInfo();
					response.getPropertyInfo(i, pi);
					String key = pi.getName().toString();
					Object value = (Object) pi.getValue();
					Log.i("info","object "+i+" :: "+key+" :: "+value);
					map.put(key, value);
				}				
				list.add(map);
			}
		}catch(Exception ex){
			Log.i("info","filter response to list :"+ex.getMessage());
			ex.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Inserts one row per logged call into TBL_DATA_USAGE; it is called only from onPostExecute,
	 * after the call has finished.
	 */
	public void setDataUsage(int requestCount, int respoCount){
		DataBaseHelper dbManager = null;
		Log.i("info1", "insert data from method id " + methodId);
		long currentSeconds = DateTimeConverterFunction.getDefaultSecond();
		ApplicationClass app = (ApplicationClass)context.getApplicationContext();
		AppPreferences mPrefs = AppPreferences.getAppPreferences(context);
		try{
			dbManager = new DataBaseHelper(context);
			ContentValues content = new ContentValues();
			content.put("WEB_METHOD_ID", methodId);
			content.put("REQUEST_DATA_COUNT", requestCount);
			content.put("RESPONSE_DATA_COUNT", respoCount);
			// One value from getDefaultSecond fills the date, end time and created or updated
			// columns, so end minus start is the call's duration. For example, a start of 1000 and
			// an end of 1003 gives 3.
			content.put("TRANSACTION_DATE", currentSeconds);
			content.put("TRANS_START_TIME", lastRequestStartTime);
			content.put("TRANS_END_TIME", currentSeconds);
			// Missing preference values are stored as empty strings rather than failing the
			// insert.
			content.put("DEVICE_ID", mPrefs.getStringValue("device_id", ""));
			content.put("USER_NAME", app.getLoginName());
			content.put("USER_ID", mPrefs.getStringValue("user_id", ""));
			content.put("STATUS", "A");
			content.put("CREATED_BY", mPrefs.getStringValue("user_id", ""));
			content.put("UPDATED_BY", mPrefs.getStringValue("user_id", ""));
			content.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));
			content.put("CREATED_ON", currentSeconds);
			content.put("END_DATE", currentSeconds);
			content.put("LAST_UPDATED_ON", currentSeconds);
			content.put("START_DATE", currentSeconds);
			dbManager.insert("TBL_DATA_USAGE", content);
		}catch(Exception ex){
			// A failed insert is only logged, the callback still runs afterwards, and the finally
			// block always closes the helper.
			Log.i("info","Exception in setDataUsage :: "+ex.getMessage());
		}finally{
			if(dbManager != null){
				dbManager.close();
			}
		}
	}
}
