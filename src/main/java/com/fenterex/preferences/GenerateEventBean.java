/*
 * Builds ksoap2 SoapObject payloads named x_EVENTBEAN that carry x_PARAMn properties. getEventBean
 * fills one only for fuel-refill events, reading PARAM5 to PARAM8 of the stored event-data row.
 * loginEvent assembles login parameters from its arguments, app string resources and the current
 * time.
 */
package com.fenterex.preferences;

import android.content.Context;
import android.database.DatabaseUtils;

import com.fenterex.R;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;

import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class GenerateEventBean {

	 private Context context;

	    public GenerateEventBean(Context context) {
	        this.context = context;
	    }

	    public SoapObject getEventBean(String event_data_id, String event_id) {
	    	// Stays null for any event id other than FUEL_REFILL, so callers must handle a null
	    	// result.
	    	SoapObject eventBean = null;
	    	// A null event_id throws NullPointerException here.
	    	if(event_id.equalsIgnoreCase(EventIdMapping.FUEL_REFILL)){

	    		String sql = "SELECT PARAM5,PARAM6, PARAM7, PARAM8 FROM TBL_EVENT_DATA "
	    				+ "WHERE EVENT_DATA_ID="+DatabaseUtils.sqlEscapeString(String.valueOf(event_data_id));
	    		DataBaseCommonFunction dbfoObj = new DataBaseCommonFunction();
	    		// A column missing from the returned map gives a null property value.
	    		Map<String,String> map_values = dbfoObj.getSingleRowValueMap(sql, context);
	    		eventBean= new SoapObject("", "x_EVENTBEAN");	
	            eventBean.addProperty("x_PARAM5", map_values.get("PARAM5"));
	            eventBean.addProperty("x_PARAM6", map_values.get("PARAM6"));
	            eventBean.addProperty("x_PARAM7", map_values.get("PARAM7"));
	            eventBean.addProperty("x_PARAM8", map_values.get("PARAM8"));

	    	}
	
			return eventBean;	
		}
	    
	    public SoapObject loginEvent(String companyId, String deviceId,String driverId,String pushRegistrationId){
	    	SoapObject eventBean= new SoapObject("", "x_EVENTBEAN");
			eventBean.addProperty("x_PARAM1", companyId);
	        eventBean.addProperty("x_PARAM2", driverId);
	        eventBean.addProperty("x_PARAM3", context.getString(R.string.app_name));
			eventBean.addProperty("x_PARAM4", context.getString(R.string.push_notification_version_name));
	        // The current time value is turned into text by string concatenation. PARAM6 to PARAM8
	        // are never set on this bean.
	        eventBean.addProperty("x_PARAM5", DateTimeConverterFunction.getDefaultSecond()+"");
	        eventBean.addProperty("x_PARAM9", deviceId);
	        eventBean.addProperty("x_PARAM10", pushRegistrationId);
	    	return eventBean;
	    }
}
