package com.fenterex.webservice;

import java.util.List;

public interface SearchEventInterface{
	
	//Callback interface used to deliver event data to the implementing class
	void getEventsMapView(final String X_DRIVERID,final String X_odometer,final List<String[]> dispatchProfileList);
}
