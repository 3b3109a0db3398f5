/*
 * Holds one student check-in and check-out record as plain String values: record, stop, dispatch,
 * schedule, company and vehicle-log ids, names, contact numbers, times and status. Setters store
 * whatever they are given, null included, without checks. Most getters turn null into an empty
 * string so callers can join or compare values without null checks. The exceptions are x_STATUS
 * and the six stop and record id fields declared first, whose getters return the stored value, so
 * they give null until set.
 */
package com.fenterex.student;

public class StudentCheckInOutBean {
	/**
	 * Its getter returns the value as stored, so it gives null until set, unlike most getters
	 * below.
	 */
	private String x_STUDENT_ACTUAL_DB_ID;
	
	public String getX_STUDENT_ACTUAL_DB_ID() {
		return x_STUDENT_ACTUAL_DB_ID;
	}
	public void setX_STUDENT_ACTUAL_DB_ID(String x_STUDENT_ACTUAL_DB_ID) {
		this.x_STUDENT_ACTUAL_DB_ID = x_STUDENT_ACTUAL_DB_ID;
	}
	/**
	 * Returned as stored, so null is possible; check it before use.
	 */
	private String x_PICK_UP_DISPATCH_STOP_ID;
	
	public String getX_PICK_UP_DISPATCH_STOP_ID() {
		return x_PICK_UP_DISPATCH_STOP_ID;
	}
	public void setX_PICK_UP_DISPATCH_STOP_ID(String x_PICK_UP_DISPATCH_STOP_ID) {
		this.x_PICK_UP_DISPATCH_STOP_ID = x_PICK_UP_DISPATCH_STOP_ID;
	}
	/**
	 * Like the pick-up stop id, returned as stored without an empty-string default.
	 */
	private String x_DROP_OFF_DISPATCH_STOP_ID;
	
	public String getX_DROP_OFF_DISPATCH_STOP_ID() {
		return x_DROP_OFF_DISPATCH_STOP_ID;
	}
	public void setX_DROP_OFF_DISPATCH_STOP_ID(String x_DROP_OFF_DISPATCH_STOP_ID) {
		this.x_DROP_OFF_DISPATCH_STOP_ID = x_DROP_OFF_DISPATCH_STOP_ID;
	}
	/**
	 * Getter returns the raw value and may give null.
	 */
	private String x_STUDENT_DISPATCH_STOP_DB_ID;
	
	public String getX_STUDENT_DISPATCH_STOP_DB_ID() {
		return x_STUDENT_DISPATCH_STOP_DB_ID;
	}
	public void setX_STUDENT_DISPATCH_STOP_DB_ID(
			String x_STUDENT_DISPATCH_STOP_DB_ID) {
		this.x_STUDENT_DISPATCH_STOP_DB_ID = x_STUDENT_DISPATCH_STOP_DB_ID;
	}
	/**
	 * Getter returns the raw value and may give null.
	 */
	private String x_STUDENT_PICK_UP_DISPATCH_STOP_DB_ID;
	
	public String getX_STUDENT_PICK_UP_DISPATCH_STOP_DB_ID() {
		return x_STUDENT_PICK_UP_DISPATCH_STOP_DB_ID;
	}
	public void setX_STUDENT_PICK_UP_DISPATCH_STOP_DB_ID(
			String x_STUDENT_PICK_UP_DISPATCH_STOP_DB_ID) {
		this.x_STUDENT_PICK_UP_DISPATCH_STOP_DB_ID = x_STUDENT_PICK_UP_DISPATCH_STOP_DB_ID;
	}
	/**
	 * Getter returns the raw value and may give null.
	 */
	private String x_STUDENT_DROP_OFF_DISPATCH_STOP_DB_ID;
	
	public String getX_STUDENT_DROP_OFF_DISPATCH_STOP_DB_ID() {
		return x_STUDENT_DROP_OFF_DISPATCH_STOP_DB_ID;
	}
	public void setX_STUDENT_DROP_OFF_DISPATCH_STOP_DB_ID(
			String x_STUDENT_DROP_OFF_DISPATCH_STOP_DB_ID) {
		this.x_STUDENT_DROP_OFF_DISPATCH_STOP_DB_ID = x_STUDENT_DROP_OFF_DISPATCH_STOP_DB_ID;
	}
	private String x_STUDENT_ACTUAL_ID;
	private String x_STUDENT_DB_ID;
	private String x_STUDENT_DISPATCH_SCHEDULE_ID;
	/**
	 * The only field declared in this block whose getter returns null as is.
	 */
	private String x_STATUS;
	/**
	 * Starts as an empty string, but setting null is still allowed; the getter then gives "".
	 */
	private String x_STUDENT_CONTACT_NUMBER="";
	/**
	 * The name fields start empty, so a new bean returns "" for them even before the null check
	 * applies.
	 */
	private String x_FATHER_FIRST_NAME="";
	private String x_FATHER_MIDDLE_NAME="";
	private String x_FATHER_LAST_NAME="";
	private String x_FATHER_CONTACT_NUMBER="";
	private String x_COMPANY_ID;
	private String x_STUDENT_FIRST_NAME="";
	private String x_STUDENT_MIDDLE_NAME="";
	private String x_STUDENT_LAST_NAME="";
	private String x_STUDENT_DISPATCH_ID;
	private String x_PICK_UP_DISPATCH_ID;
	private String x_DROP_OFF_DISPATCH_ID;
	/**
	 * Times are kept as text exactly as set; nothing here parses or checks their format.
	 */
	private String x_STUDENT_CHECK_IN_TIME;
	private String x_STUDENT_CHECK_OUT_TIME;
	private String x_CHECK_IN_VEHICLE_LOG_ID;
	private String x_CHECK_OUT_VEHICLE_LOG_ID;
	
	public String getX_STUDENT_ACTUAL_ID() {
		// A null value comes back as "", so callers cannot tell an unset id from an id set to "".
		return x_STUDENT_ACTUAL_ID==null?"":x_STUDENT_ACTUAL_ID;
	}
	public void setX_STUDENT_ACTUAL_ID(String x_STUDENT_ACTUAL_ID) {
		this.x_STUDENT_ACTUAL_ID = x_STUDENT_ACTUAL_ID;
	}
	public String getX_STUDENT_DB_ID() {
		return x_STUDENT_DB_ID==null?"":x_STUDENT_DB_ID;
	}
	public void setX_STUDENT_DB_ID(String x_STUDENT_DB_ID) {
		this.x_STUDENT_DB_ID = x_STUDENT_DB_ID;
	}
	public String getX_STUDENT_DISPATCH_SCHEDULE_ID() {
		return x_STUDENT_DISPATCH_SCHEDULE_ID==null?"":x_STUDENT_DISPATCH_SCHEDULE_ID;
	}
	public void setX_STUDENT_DISPATCH_SCHEDULE_ID(
			String x_STUDENT_DISPATCH_SCHEDULE_ID) {
		this.x_STUDENT_DISPATCH_SCHEDULE_ID = x_STUDENT_DISPATCH_SCHEDULE_ID;
	}
	public String getX_STATUS() {
		// Unlike the getters around it, returns null when unset.
		return x_STATUS;
	}
	public void setX_STATUS(String x_STATUS) {
		this.x_STATUS = x_STATUS;
	}
	public String getX_STUDENT_CONTACT_NUMBER() {
		return x_STUDENT_CONTACT_NUMBER==null?"":x_STUDENT_CONTACT_NUMBER;
	}
	public void setX_STUDENT_CONTACT_NUMBER(String x_STUDENT_CONTACT_NUMBER) {
		this.x_STUDENT_CONTACT_NUMBER = x_STUDENT_CONTACT_NUMBER;
	}
	public String getX_FATHER_FIRST_NAME() {
		// For example, after setX_FATHER_FIRST_NAME(null) this returns "", not null.
		return x_FATHER_FIRST_NAME==null?"":x_FATHER_FIRST_NAME;
	}
	public void setX_FATHER_FIRST_NAME(String x_FATHER_FIRST_NAME) {
		this.x_FATHER_FIRST_NAME = x_FATHER_FIRST_NAME;
	}
	public String getX_FATHER_MIDDLE_NAME() {
		return x_FATHER_MIDDLE_NAME==null?"":x_FATHER_MIDDLE_NAME;
	}
	public void setX_FATHER_MIDDLE_NAME(String x_FATHER_MIDDLE_NAME) {
		this.x_FATHER_MIDDLE_NAME = x_FATHER_MIDDLE_NAME;
	}
	public String getX_FATHER_LAST_NAME() {
		return x_FATHER_LAST_NAME==null?"":x_FATHER_LAST_NAME;
	}
	public void setX_FATHER_LAST_NAME(String x_FATHER_LAST_NAME) {
		this.x_FATHER_LAST_NAME = x_FATHER_LAST_NAME;
	}
	public String getX_FATHER_CONTACT_NUMBER() {
		return x_FATHER_CONTACT_NUMBER==null?"":x_FATHER_CONTACT_NUMBER;
	}
	public void setX_FATHER_CONTACT_NUMBER(String x_FATHER_CONTACT_NUMBER) {
		this.x_FATHER_CONTACT_NUMBER = x_FATHER_CONTACT_NUMBER;
	}
	public String getX_COMPANY_ID() {
		return x_COMPANY_ID==null?"":x_COMPANY_ID;
	}
	public void setX_COMPANY_ID(String x_COMPANY_ID) {
		this.x_COMPANY_ID = x_COMPANY_ID;
	}
	public String getX_STUDENT_FIRST_NAME() {
		return x_STUDENT_FIRST_NAME==null?"":x_STUDENT_FIRST_NAME;
	}
	public void setX_STUDENT_FIRST_NAME(String x_STUDENT_FIRST_NAME) {
		this.x_STUDENT_FIRST_NAME = x_STUDENT_FIRST_NAME;
	}
	public String getX_STUDENT_MIDDLE_NAME() {
		return x_STUDENT_MIDDLE_NAME==null?"":x_STUDENT_MIDDLE_NAME;
	}
	public void setX_STUDENT_MIDDLE_NAME(String x_STUDENT_MIDDLE_NAME) {
		this.x_STUDENT_MIDDLE_NAME = x_STUDENT_MIDDLE_NAME;
	}
	public String getX_STUDENT_LAST_NAME() {
		return x_STUDENT_LAST_NAME==null?"":x_STUDENT_LAST_NAME;
	}
	public void setX_STUDENT_LAST_NAME(String x_STUDENT_LAST_NAME) {
		this.x_STUDENT_LAST_NAME = x_STUDENT_LAST_NAME;
	}
	public String getX_STUDENT_DISPATCH_ID() {
		return x_STUDENT_DISPATCH_ID==null?"":x_STUDENT_DISPATCH_ID;
	}
	public void setX_STUDENT_DISPATCH_ID(String x_STUDENT_DISPATCH_ID) {
		this.x_STUDENT_DISPATCH_ID = x_STUDENT_DISPATCH_ID;
	}
	public String getX_PICK_UP_DISPATCH_ID() {
		return x_PICK_UP_DISPATCH_ID==null?"":x_PICK_UP_DISPATCH_ID;
	}
	public void setX_PICK_UP_DISPATCH_ID(String x_PICK_UP_DISPATCH_ID) {
		this.x_PICK_UP_DISPATCH_ID = x_PICK_UP_DISPATCH_ID;
	}
	public String getX_DROP_OFF_DISPATCH_ID() {
		return x_DROP_OFF_DISPATCH_ID==null?"":x_DROP_OFF_DISPATCH_ID;
	}
	public void setX_DROP_OFF_DISPATCH_ID(String x_DROP_OFF_DISPATCH_ID) {
		this.x_DROP_OFF_DISPATCH_ID = x_DROP_OFF_DISPATCH_ID;
	}
	public String getX_STUDENT_CHECK_IN_TIME() {
		// Returns the text as set, or "" if null.
		return x_STUDENT_CHECK_IN_TIME==null?"":x_STUDENT_CHECK_IN_TIME;
	}
	public void setX_STUDENT_CHECK_IN_TIME(String x_STUDENT_CHECK_IN_TIME) {
		this.x_STUDENT_CHECK_IN_TIME = x_STUDENT_CHECK_IN_TIME;
	}
	public String getX_STUDENT_CHECK_OUT_TIME() {
		return x_STUDENT_CHECK_OUT_TIME==null?"":x_STUDENT_CHECK_OUT_TIME;
	}
	public void setX_STUDENT_CHECK_OUT_TIME(String x_STUDENT_CHECK_OUT_TIME) {
		this.x_STUDENT_CHECK_OUT_TIME = x_STUDENT_CHECK_OUT_TIME;
	}
	public String getX_CHECK_IN_VEHICLE_LOG_ID() {
		// Same null-to-empty rule as the other id getters.
		return x_CHECK_IN_VEHICLE_LOG_ID==null?"":x_CHECK_IN_VEHICLE_LOG_ID;
	}
	public void setX_CHECK_IN_VEHICLE_LOG_ID(String x_CHECK_IN_VEHICLE_LOG_ID) {
		this.x_CHECK_IN_VEHICLE_LOG_ID = x_CHECK_IN_VEHICLE_LOG_ID;
	}
	public String getX_CHECK_OUT_VEHICLE_LOG_ID() {
		// The last getter with the null-to-empty rule; the setter below stores its argument as is.
		return x_CHECK_OUT_VEHICLE_LOG_ID==null?"":x_CHECK_OUT_VEHICLE_LOG_ID;
	}
	public void setX_CHECK_OUT_VEHICLE_LOG_ID(String x_CHECK_OUT_VEHICLE_LOG_ID) {
		this.x_CHECK_OUT_VEHICLE_LOG_ID = x_CHECK_OUT_VEHICLE_LOG_ID;
	}

}
