/*
 * Sends one SOAP 1.1 request on a background thread and hands the reply to a named method on a
 * caller-supplied object. getServiceInstance stores that object, initWebService builds the
 * envelope and starts the task, doInBackground posts it to the fixed endpoint, and onPostExecute
 * calls the callback by reflection on the main thread. An AsyncTask runs only once, so each
 * request needs a fresh instance.
 */
package com.fenterex.webservice;

import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CallbackWebServiceHandler extends AsyncTask<Void, Void, SoapObject> {

	private static final String URL = "http://portal.appservice.example/CheckAppVersion/CheckVersionWS?wsdl";
	private static final String NAME_SPACE = "http://WS.com/";

	SoapObject request;
	SoapSerializationEnvelope envelop;

	private Object object = null;
	private String methodName = "";
	private String callBackFunc = "";
	private String methodId = null;
	private int requestData = 0;
	private long lastRequestStartTime;
	int condition = 0;

	List<SoapObject> param;
	Map<String,String> parameters;
	
	/**
	 * Private, so instances come only from getServiceInstance, which always returns a new one.
	 */
	private CallbackWebServiceHandler(Object object) {
		super();
		this.object = object;
	}

	//Create instance of this class
	public static CallbackWebServiceHandler getServiceInstance(Object object) {
		return new CallbackWebServiceHandler(object);
	}

	//Initialise soap object method
	public void initWebService(String methodName, String callbackFunc, List<SoapObject> param) {
		try {
			// An empty list skips building and executing, so the callback is never called; a null
			// list throws inside the try and is only printed.
			if(param.size()>0){
				
				condition = 1;
				
				this.methodName = methodName;
				this.callBackFunc = callbackFunc;
				this.param = param;
				
				Log.i("info1","insert data from method name "+methodName);
				
				//Query for the method id, currently not executed
				String sql = "SELECT WEB_METHOD_ID FROM TBL_WEBSERVICE WHERE WEB_METHOD_DESC = '"+methodName+"'";
				
				// Each SoapObject in param becomes a child of the request element named after
				// methodName, in list order.
				request = new SoapObject(NAME_SPACE, methodName);
				for(int i=0; i<param.size(); i++){
						request.addSoapObject(param.get(i));
				}
				envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelop.setOutputSoapObject(request);
				// execute has to come last, because doInBackground reads envelop and methodName,
				// which are set above.
				this.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected SoapObject doInBackground(Void... params) {
		HttpTransportSE transport = new HttpTransportSE(URL);
		
		// With debug on, ksoap2 keeps requestDump and responseDump so they can be logged below.
		transport.debug = true;
		SoapObject response = null;
		
		try {
			// The SOAPAction is NAME_SPACE followed directly by methodName.
			transport.call(NAME_SPACE + methodName, envelop);
			Log.i("info","request: "+transport.requestDump);
			Log.i("info","response: "+transport.responseDump);
			response = (SoapObject) envelop.bodyIn;
		} catch (Exception e) {
			// Any failure, including a body that is not a SoapObject, leaves response null, and
			// null is still passed on.
			Log.e("info","SOAP call failed for method "+methodName, e);
			Log.i("info","Catch request: "+transport.requestDump);
			Log.i("info","Catch response: "+transport.responseDump);
		}

		return response;
	}

	@Override
	protected void onPostExecute(SoapObject response) {
		
		
		if (response != null) {
			try {
				
				try {
					// Size of the request's text in UTF-8 bytes, counted only when a reply
					// arrived.
					requestData = request.toString().getBytes("UTF-8").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// getMethod finds only public methods whose single parameter is SoapObject; if
				// none exists, the NoSuchMethodException is printed and the reply is dropped.
				Method callBackMethod = object.getClass().getMethod(callBackFunc, new Class[] { SoapObject.class });
				callBackMethod.invoke(object, new Object[] { response });
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Log.i("Info", "IllegalAccessException :: " + e.getMessage());
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				// Exceptions thrown inside the callback itself arrive wrapped here.
				Log.i("Info", "InvocationTargetException  :: " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			try {
				// The null case calls the same callback, so the callback must handle a null
				// argument.
				Method callBackMethod = object.getClass().getMethod(callBackFunc, new Class[] { SoapObject.class });
				callBackMethod.invoke(object, new Object[] { response });
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Log.i("Info", "IllegalAccessException :: " + e.getMessage());
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				Log.i("Info", "InvocationTargetException  :: " + e.getMessage());
				e.printStackTrace();
			}
			
		}
	}
}
