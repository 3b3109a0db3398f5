/*
 * Holds one user's last known geofence status as a plain set of string properties, each read and
 * written through its own getter and setter with no logic between them. No value is parsed,
 * checked or derived from another, so coordinates, ids, times and statuses keep whatever text the
 * caller stores. Fields prefixed x_ start as empty strings, while counter, distance and sequence
 * start null.
 */
package com.fenterex.geofencemonitoring;

public class UserLastStatusBean {

	
	/**
	 * These three have no initializer, so their getters return null until set, unlike the x_
	 * fields below; a caller comparing them should allow for null.
	 */
	private String counter,distance,sequence;
	
	
 	public String getCounter() {
		return counter;
	}
	/**
	 * Each setter stores the given reference as is, including null or an empty string, and
	 * replaces any earlier value.
	 */
	public void setCounter(String counter) {
		this.counter = counter;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getSequence() {
		return sequence;
	}
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}	
	
	/**
	 * Every x_ field starts as an empty string, so a freshly created bean reads "" rather than
	 * null for each of them until a setter is called.
	 */
	private String x_USER_ID = "";
    private String x_COMPANY_ID = "";
    /**
     * Latitude and longitude are kept as text; turning them into numbers, and handling an empty or
     * malformed value, is left to whoever reads them.
     */
    private String x_LATITUDE = "";
    private String x_LONGITUDE = "";
    private String x_GEOFENCE_ID = "";
    private String x_CURRENT_STATUS = "";
    private String x_TRIP_ID = "";
    private String x_STOP_ID = "";
    private String x_LAST_GEOFENCE_ID = "";
    /**
     * The in-time is a plain string with no format enforced here, so its layout is whatever the
     * code that fills the bean writes.
     */
    private String x_LAST_GEOFENCE_IN_TIME = "";
    private String x_GEOFENCE_ACTIVITY = "";
	private String x_GEOFENCE_TYPE = "";
	private String x_GEOFENCE_TITLE = "";
	private String x_STOPPAGE_ACTUAL_ID = "";
	private String x_DISPATCH_ACTUAL_ID = ""; 
	private String x_DISPATCH_STATUS = "";
	private String x_VEHICLE_ID = "";
    
    public String getX_VEHICLE_ID() {
	        return x_VEHICLE_ID;
	}
	public void setX_VEHICLE_ID(String x_VEHICLE_ID) {
		this.x_VEHICLE_ID = x_VEHICLE_ID;
	}
	public String getX_DISPATCH_STATUS() {
	        return x_DISPATCH_STATUS;
	}
	public void setX_DISPATCH_STATUS(String x_DISPATCH_STATUS) {
		this.x_DISPATCH_STATUS = x_DISPATCH_STATUS;
	}
	public String getX_GEOFENCE_ID() {
        return x_GEOFENCE_ID;
    }
    public void setX_GEOFENCE_ID(String x_GEOFENCE_ID) {
        this.x_GEOFENCE_ID = x_GEOFENCE_ID;
    }    
    /**
     * The current and last geofence ids are separate fields and nothing here ties them together;
     * updating one never changes the other.
     */
    public String getX_LAST_GEOFENCE_ID() {
        return x_LAST_GEOFENCE_ID;
    }
    public void setX_LAST_GEOFENCE_ID(String x_LAST_GEOFENCE_ID) {
        this.x_LAST_GEOFENCE_ID = x_LAST_GEOFENCE_ID;
    }
    public String getX_STOPPAGE_ACTUAL_ID() {
        return x_STOPPAGE_ACTUAL_ID;
    }
    public void setX_STOPPAGE_ACTUAL_ID(String x_STOPPAGE_ACTUAL_ID) {
        this.x_STOPPAGE_ACTUAL_ID = x_STOPPAGE_ACTUAL_ID;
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
   
    public String getX_COMPANY_ID() {
		return x_COMPANY_ID;
	}
	public void setX_COMPANY_ID(String x_COMPANY_ID) {
		this.x_COMPANY_ID = x_COMPANY_ID;
	}
	public String getX_GEOFENCE_TYPE() {
		return x_GEOFENCE_TYPE;
	}
	public void setX_GEOFENCE_TYPE(String x_GEOFENCE_TYPE) {
		this.x_GEOFENCE_TYPE = x_GEOFENCE_TYPE;
	}
	public String getX_GEOFENCE_TITLE() {
		return x_GEOFENCE_TITLE;
	}
	public void setX_GEOFENCE_TITLE(String x_GEOFENCE_TITLE) {
		this.x_GEOFENCE_TITLE = x_GEOFENCE_TITLE;
	}
	public String getX_STOP_ID() {
		return x_STOP_ID;
	}
	public void setX_STOP_ID(String x_STOP_ID) {
		this.x_STOP_ID = x_STOP_ID;
	}
	public String getX_GEOFENCE_ACTIVITY() {
		return x_GEOFENCE_ACTIVITY;
	}
	public void setX_GEOFENCE_ACTIVITY(String x_GEOFENCE_ACTIVITY) {
		this.x_GEOFENCE_ACTIVITY = x_GEOFENCE_ACTIVITY;
	}
	
	public String getX_USER_ID() {
		return x_USER_ID;
	}
	public void setX_USER_ID(String x_USER_ID) {
		this.x_USER_ID = x_USER_ID;
	}
	public String getX_CURRENT_STATUS() {
		return x_CURRENT_STATUS;
	}
	public void setX_CURRENT_STATUS(String x_CURRENT_STATUS) {
		this.x_CURRENT_STATUS = x_CURRENT_STATUS;
	}
	public String getX_TRIP_ID() {
		return x_TRIP_ID;
	}
	public void setX_TRIP_ID(String x_TRIP_ID) {
		this.x_TRIP_ID = x_TRIP_ID;
	}
	public String getX_LAST_GEOFENCE_IN_TIME() {
		return x_LAST_GEOFENCE_IN_TIME;
	}
	public void setX_LAST_GEOFENCE_IN_TIME(String x_LAST_GEOFENCE_IN_TIME) {
		this.x_LAST_GEOFENCE_IN_TIME = x_LAST_GEOFENCE_IN_TIME;
	}
		
}
