/*
 * Callback contract delivering a numbered latitude and longitude pair to its implementer.
 */
package com.fenterex.map;

public interface GeoPointInterface {
	
	public void getLatitudeLongitude(int no, double latitude, double longitude);
}
