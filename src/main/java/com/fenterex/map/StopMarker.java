/*
 * Plain serializable holder for one route stop, filled and read only through its setters and
 * getters. Positions are doubles, while times, geofence type and radius stay strings as given,
 * with no format check here.
 */
package com.fenterex.map;

import java.io.Serializable;

/**
 * One stop of a dispatch route as drawn on the map: address, position, geofence, planned times
 * and its place in the route.
 */
public class StopMarker implements Serializable {

	/**
	 * Fixed so instances serialized earlier still deserialize after the class is recompiled, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private long dispatchId;
	private long dispatchStopId;
	private String addressId;
	private String address;
	/**
	 * Latitude and longitude read 0.0 until set.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Arrival and departure times are kept exactly as passed in; nothing here parses or validates
	 * them.
	 */
	private String arrival_time;
	private String departure_time;
	/**
	 * Position of the stop within its route; 0 until set.
	 */
	private int stop_order;
	private String geofenceType;
	/**
	 * Radius held as text, so callers parse it before any numeric use.
	 */
	private String geofenceRadius;
	private String geoCordinate;

	public long getDispatchId() {
		return dispatchId;
	}

	public void setDispatchId(long dispatchId) {
		this.dispatchId = dispatchId;
	}

	public long getDispatchStopId() {
		return dispatchStopId;
	}

	public void setDispatchStopId(long dispatchStopId) {
		this.dispatchStopId = dispatchStopId;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getArrival_time() {
		return arrival_time;
	}

	public void setArrival_time(String arrival_time) {
		this.arrival_time = arrival_time;
	}

	public String getDeparture_time() {
		return departure_time;
	}

	public void setDeparture_time(String departure_time) {
		this.departure_time = departure_time;
	}

	public int getStop_order() {
		return stop_order;
	}

	public void setStop_order(int stop_order) {
		this.stop_order = stop_order;
	}

	public String getGeofenceType() {
		return geofenceType;
	}

	public void setGeofenceType(String geofenceType) {
		this.geofenceType = geofenceType;
	}

	public String getGeofenceRadius() {
		return geofenceRadius;
	}

	public void setGeofenceRadius(String geofenceRadius) {
		this.geofenceRadius = geofenceRadius;
	}

	public void setGeoCordinate(String geoCordinate) {
		this.geoCordinate = geoCordinate;
	}
}
