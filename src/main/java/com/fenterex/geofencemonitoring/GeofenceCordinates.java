package com.fenterex.geofencemonitoring;

/**
 * generic Bean Class for Geo-fencing
 * This is Geo-Fence Coordinates bean class for POLYGON GeoFence  
 * this will have coordinates related to X and Y dimension
 */
public class GeofenceCordinates {
 	/**
 	 * Each instance is one polygon edge from point 1 to point 2. A fence's list of edges is
 	 * ray-cast against a position. Floats keep only about seven significant digits.
 	 */
 	private float x_LATI1; 
 	private float x_LONG1;
 	private float x_LATI2;
 	private float x_LONG2;;
 	
	public float getX_LATI1() {
		return x_LATI1;
	}
 
	public void setX_LATI1(float x_LATI1) {
		this.x_LATI1 = x_LATI1;
	}
 
	public float getX_LONG1() {
		return x_LONG1;
	}
 
	public void setX_LONG1(float x_LONG1) {
		this.x_LONG1 = x_LONG1;
	}
	
	 
	public float getX_LATI2() {
		return x_LATI2;
	}
 
	public void setX_LATI2(float x_LATI2) {
		this.x_LATI2 = x_LATI2;
	}
	/**
	 * 
	 * @return :x_LONG2
	 */
	public float getX_LONG2() {
		return x_LONG2;
	}
  /**
   * 
   * @param x_LONG2 the polygon edge's second longitude
   */
	public void setX_LONG2(float x_LONG2) {
		this.x_LONG2 = x_LONG2;
	}
}
