/*
 * Holds the four duty status codes, the same strings the driver log query maps to process ids 1 to
 * 4.
 */
package com.fenterex.driverlog;

public class DriverStateTypes {

	
	public static final String OFF_DUTY = "OFF_DUTY";
	public static final String SLEEPER_BIRTH = "SLEEPER_BIRTH";
	public static final String DRIVING = "DRIVING";
	public static final String ON_DUTY = "ON_DUTY";
	
}
