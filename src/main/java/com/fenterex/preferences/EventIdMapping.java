/*
 * Maps textual names of dispatch, engine, vehicle and battery states and of event types to string
 * codes. Each getter builds a fresh HashMap on every call and returns null for any name it does
 * not contain. Lookups are case-sensitive.
 */
package com.fenterex.preferences;

import java.util.HashMap;
import java.util.Map;

public class EventIdMapping {
	/**
	 * Event codes are returned by getEventId under the name of the same spelling, except
	 * FUEL_REFILL, which is registered as "FUEL_EVENT".
	 */
	public static final String LOGIN = "399012";
	public static final String LOGOUT = "399959";
	public static final String GPS_ON = "400906";
	public static final String GPS_OFF = "401853";
	public static final String ACCELERATION = "402800";
	public static final String CRASH = "403747";
	public static final String BREAKING = "404694";
	public static final String TRIP_START = "405641";
	public static final String TRIP_COMPLETE = "406588";
	/**
	 * HEARTBEAT is not registered in getEventId, so getEventId("HEARTBEAT") returns null.
	 */
	public static final String HEARTBEAT = "420793";
	public static final String FUEL_REFILL = "454885";
	public static final String PRE_INS_EVENT = "473825";
	public static final String POST_INS_EVENT = "474772";
	
	/**
	 * These codes overlap: "1" is ON, RUNNING, START and charging, and "0" is OFF, IDLE and
	 * unknown. A code therefore means something only alongside the getter that produced it.
	 */
	public static final String ON = "1";
	public static final String OFF = "0";
	public static final String RUNNING = "1";
	public static final String IDLE = "0";
	
	public static final String INTRANSIT = "2";
	public static final String DELIVERED = "3";
	public static final String COMPLETE = "4";
	
	public static final String START = "1";
	
	public static final String unknown = "0";
	public static final String charging = "1";
	public static final String discharging = "2";
	


	/**
	 * The key is hyphenated and upper case, so "IN-TRANSIT" gives "2" while "In-Transit" or
	 * "IN_TRANSIT" gives null.
	 */
	public static String getDispatchStatus(String status){
		Map<String,String> statusMap = new HashMap<>();
		statusMap.put("START", START); 
		statusMap.put("IN-TRANSIT", INTRANSIT); 
		statusMap.put("DELIVERED", DELIVERED); 
		statusMap.put("COMPLETE", COMPLETE); 	
		
		String result = statusMap.get(status);
		return result;
	}
	public static String getEngineStatus(String status){
		Map<String,String> statusMap = new HashMap<>();		
		statusMap.put("OFF", OFF); 
		statusMap.put("ON", ON);   
		String result = statusMap.get(status);
		return result;
	}
	public static String getVehicleStatus(String status){
		Map<String,String> statusMap = new HashMap<>();		
		statusMap.put("IDLE", IDLE); 
		statusMap.put("RUNNING", RUNNING);   
		String result = statusMap.get(status);
		return result;
	}
	/**
	 * Unlike the other getters, this one takes lowercase keys, so "CHARGING" gives null.
	 */
	public static String getBatteryStatus(String status){
		Map<String,String> statusMap = new HashMap<>();		
		statusMap.put("unknown", unknown); 
		statusMap.put("charging", charging);
		statusMap.put("discharging", discharging);   
		String result = statusMap.get(status);
		return result;
	}
	public static String getEventId(String name){
		Map<String,String> statusMap = new HashMap<>();		
		statusMap.put("LOGIN", LOGIN); 
		statusMap.put("LOGOUT", LOGOUT);   
		statusMap.put("GPS_ON", GPS_ON); 
		statusMap.put("GPS_OFF", GPS_OFF);   
		statusMap.put("ACCELERATION", ACCELERATION); 
		statusMap.put("CRASH", CRASH);   
		statusMap.put("BREAKING", BREAKING); 
		statusMap.put("TRIP_START", TRIP_START);   
		statusMap.put("TRIP_COMPLETE", TRIP_COMPLETE); 
		statusMap.put("FUEL_EVENT", FUEL_REFILL);   
		statusMap.put("PRE_INS_EVENT", PRE_INS_EVENT); 
		statusMap.put("POST_INS_EVENT", POST_INS_EVENT); 
		// This entry uses a literal code with no matching constant.
		statusMap.put("ORDER_DELIVERED", "616440");  
		String result = statusMap.get(name);
		return result;
	}
	
}
