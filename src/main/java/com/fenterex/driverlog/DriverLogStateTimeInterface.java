package com.fenterex.driverlog;

import android.view.View;

//Used for when the view are change
public interface DriverLogStateTimeInterface {
	/**
	 * Totals arrive in the order off duty, sleeper, on duty, driving. The call code tells the
	 * listener which caller sent them.
	 */
	int CALL_FROM_LOG = 1001;
	int CALL_FROM_DUTY_VALUE = 1002;
	
	/*
	 * This is the listener for Driver log and duty status time 
	 */
	void driverLogStateTotalTime(String string, String string2,
			String string3, String string4, String driverID, String driverName,
			View layout, boolean graphValueDataExists, int callFrom);

}
