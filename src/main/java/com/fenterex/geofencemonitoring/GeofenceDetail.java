/*
 * Holds everything known about one geofence, circle or polygon, as a mutable bean with plain
 * getters and setters and no validation. GeofenceMonitoring reads the design type to choose the
 * containment test, and the centre and radius or the coordinate list to run it. When the fence is
 * entered, it copies the id, dispatch and stop ids, type and address into the user status. Most
 * values are kept as strings and parsed by that caller.
 */
package com.fenterex.geofencemonitoring;

import java.util.List;

/**
 * Generic Geo-Fencing Coordinates class 
 * this Bean Object will have all essential parameter that needed a Geo-Fence (whether it is POLYGON 
 * or CIRCLE type)
 *  
 */
public class GeofenceDetail {
	
	/**
	 * Must parse as a long for the monitor to report a match, and is also the key of the monitor's
	 * lookup map.
	 */
	private String x_GEOFENCE_ID;		/* Logical Id of the Geo-Fence */ 
	private String x_Full_Address="";	/* Logical Full Address versus Geo-Location */ 
	private String x_DISPATCH_ACTUAL_ID ;
	private String x_STOPPAGE_ACTUAL_ID ;
	/**
	 * This is the circle centre, and the monitor parses it with Double.valueOf, so it must be
	 * numeric for CIRCLE fences.
	 */
	private String x_LATITUDE ;
	private String x_LONGITUDE ;
	/**
	 * The monitor compares it, boundary included, with a distance in metres, so it holds metres.
	 */
	private String x_RADIUS ; 
	private String x_DISPATCH_ID ;
	private String x_DISPATCH_STOP_ID ;
	private String x_GEOFENCE_SOURCE ;
	private String x_GEOFENCE_TYPE ;
	/**
	 * This field and the ones after it through x_GEOFENCE_CODE start as "", so their getters never
	 * return null before a setter runs; the id, centre, radius, type, source, design type and
	 * coordinate fields start as null.
	 */
	private String x_SHEDULED_START_TIME="" ;
	private String x_SHEDULED_END_TIME="" ;
	private String x_ACTUAL_START_TIME ="";
	private String x_ACTUAL_END_TIME ="";
	private String x_STOPPAGE_STATUS="";
	private String x_STOP_SQUENCE="";
	/**
	 * These are separate from x_LATITUDE and x_LONGITUDE, and the circle test reads only those
	 * two.
	 */
	private String x_GEOFENCE_LATITUDE="";
	private String x_GEOFENCE_LONGITUDE="";
	private String x_GEOFENCE_CODE="";
	/**
	 * "CIRCLE" in any letter case selects the radius test, and any other value, null included,
	 * selects the polygon test over x_CORDINATES.
	 */
	private String x_GEOFENCE_DESIGN_TYPE;
	/**
	 * Raw list that the monitor iterates as GeofenceCordinates, one polygon edge each, so other
	 * element types fail there with ClassCastException.
	 */
	private List   x_CORDINATES;
	
	
	
	public String getX_GEOFENCE_CODE() {
		return x_GEOFENCE_CODE;
	}



	public void setX_GEOFENCE_CODE(String x_GEOFENCE_CODE) {
		this.x_GEOFENCE_CODE = x_GEOFENCE_CODE;
	}



	public String getX_GEOFENCE_LATITUDE() {
		return x_GEOFENCE_LATITUDE;
	}



	public void setX_GEOFENCE_LATITUDE(String x_GEOFENCE_LATITUDE) {
		this.x_GEOFENCE_LATITUDE = x_GEOFENCE_LATITUDE;
	}



	public String getX_GEOFENCE_LONGITUDE() {
		return x_GEOFENCE_LONGITUDE;
	}



	public void setX_GEOFENCE_LONGITUDE(String x_GEOFENCE_LONGITUDE) {
		this.x_GEOFENCE_LONGITUDE = x_GEOFENCE_LONGITUDE;
	}



	public String getX_STOP_SQUENCE() {
		return x_STOP_SQUENCE;
	}



	public void setX_STOP_SQUENCE(String x_STOP_SQUENCE) {
		this.x_STOP_SQUENCE = x_STOP_SQUENCE;
	}



	public String getX_GEOFENCE_DESIGN_TYPE() {
		return x_GEOFENCE_DESIGN_TYPE;
	}



	public void setX_GEOFENCE_DESIGN_TYPE(String x_GEOFENCE_DESIGN_TYPE) {
		this.x_GEOFENCE_DESIGN_TYPE = x_GEOFENCE_DESIGN_TYPE;
	}



	public List getX_CORDINATES() {
		return x_CORDINATES;
	}



	/**
	 * Keeps the caller's list itself, so later changes to that list show through this bean.
	 */
	public void setX_CORDINATES(List x_CORDINATES) {
		this.x_CORDINATES = x_CORDINATES;
	}



	public String getX_GEOFENCE_ID() {
		return x_GEOFENCE_ID;
	}

	
	/**
	 * to set the String representation of the Logical Geo-Fence Id  
	 * @param x_GEOFENCE_ID Geo Fence Id 
	 */
	public void setX_GEOFENCE_ID(String x_GEOFENCE_ID) {
		this.x_GEOFENCE_ID = x_GEOFENCE_ID;
	}

	public String getX_STOPPAGE_ACTUAL_ID() {
		return x_STOPPAGE_ACTUAL_ID;
	}

	public void setX_STOPPAGE_ACTUAL_ID(String x_STOPPAGE_ACTUAL_ID) {
		this.x_STOPPAGE_ACTUAL_ID = x_STOPPAGE_ACTUAL_ID;
	}



	public String getX_Full_Address() {
		return x_Full_Address;
	}



	public void setX_Full_Address(String x_Full_Address) {
		this.x_Full_Address = x_Full_Address;
	}



	public String getX_DISPATCH_ACTUAL_ID() {
		return x_DISPATCH_ACTUAL_ID;
	}



	public void setX_DISPATCH_ACTUAL_ID(String x_DISPATCH_ACTUAL_ID) {
		this.x_DISPATCH_ACTUAL_ID = x_DISPATCH_ACTUAL_ID;
	}



	public String getX_LATITUDE() {
		return x_LATITUDE;
	}



	public void setX_LATITUDE(String x_LATITUDE) {
		this.x_LATITUDE = x_LATITUDE;
	}



	public String getX_LONGITUDE() {
		return x_LONGITUDE;
	}



	public void setX_LONGITUDE(String x_LONGITUDE) {
		this.x_LONGITUDE = x_LONGITUDE;
	}



	public String getX_RADIUS() {
		return x_RADIUS;
	}



	public void setX_RADIUS(String x_RADIUS) {
		this.x_RADIUS = x_RADIUS;
	}



	public String getX_DISPATCH_ID() {
		return x_DISPATCH_ID;
	}



	public void setX_DISPATCH_ID(String x_DISPATCH_ID) {
		this.x_DISPATCH_ID = x_DISPATCH_ID;
	}



	public String getX_DISPATCH_STOP_ID() {
		return x_DISPATCH_STOP_ID;
	}



	public void setX_DISPATCH_STOP_ID(String x_DISPATCH_STOP_ID) {
		this.x_DISPATCH_STOP_ID = x_DISPATCH_STOP_ID;
	}



	public String getX_GEOFENCE_TYPE() {
		// Null becomes "" so callers can copy or compare it without a check, while the field
		// itself still holds null.
		return  this.x_GEOFENCE_TYPE==null?"":this.x_GEOFENCE_TYPE;
	}



	public void setX_GEOFENCE_TYPE(String x_GEOFENCE_TYPE) {
		this.x_GEOFENCE_TYPE = x_GEOFENCE_TYPE;
	}



	public String getX_GEOFENCE_SOURCE() {
		// Uses the same null-to-empty rule as the type getter.
		return this.x_GEOFENCE_SOURCE==null?"":this.x_GEOFENCE_SOURCE;
	}



	public void setX_GEOFENCE_SOURCE(String x_GEOFENCE_SOURCE) {
		this.x_GEOFENCE_SOURCE = x_GEOFENCE_SOURCE;
	}
 
	 
	public String getX_SHEDULED_START_TIME() {
		return x_SHEDULED_START_TIME;
	}



	public void setX_SHEDULED_START_TIME(String x_SHEDULED_START_TIME) {
		this.x_SHEDULED_START_TIME = x_SHEDULED_START_TIME;
	}
	
	
   
	public String getX_SHEDULED_END_TIME() {
		return x_SHEDULED_END_TIME;
	}



	public void setX_SHEDULED_END_TIME(String x_SHEDULED_END_TIME) {
		this.x_SHEDULED_END_TIME = x_SHEDULED_END_TIME;
	}
	
	



	public String getX_ACTUAL_START_TIME() {
		return x_ACTUAL_START_TIME;
	}



	public void setX_ACTUAL_START_TIME(String x_ACTUAL_START_TIME) {
		this.x_ACTUAL_START_TIME = x_ACTUAL_START_TIME;
	}
	
	
  
	public String getX_ACTUAL_END_TIME() {
		return x_ACTUAL_END_TIME;
	}



	public void setX_ACTUAL_END_TIME(String x_ACTUAL_END_TIME) {
		this.x_ACTUAL_END_TIME = x_ACTUAL_END_TIME;
	}
 

	public String getX_STOPPAGE_STATUS() {
		return x_STOPPAGE_STATUS;
	}



	public void setX_STOPPAGE_STATUS(String x_STOPPAGE_STATUS) {
		this.x_STOPPAGE_STATUS = x_STOPPAGE_STATUS;
	}

}
