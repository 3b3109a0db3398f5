package com.fenterex.beans;

import java.io.Serializable;

/**
 * Serializable record of one dispatch stop. Every value, including coordinates, times and
 * sequence, is text, and every setter stores its argument as given, null included.
 */
public class StopsBean implements Serializable {
	/**
	 * Fields have package access, so classes in com.fenterex.beans can bypass the setters. No
	 * serialVersionUID is declared, so Java derives one from the class structure. Adding or
	 * removing a member changes it, and earlier serialized stops then fail to deserialize.
	 */
	String status;
	String stopLatitude;
	String stopLongitude;
	String stopAddress;
	/**
	 * Start and end times are held both here and in the Seconds fields below. Nothing in this
	 * class keeps the two forms consistent.
	 */
	String stopStartTime;
	String stopEndTime;
	String stopId;
	String stopLoadingTime;
	String stopUnLoadingTime;
	/**
	 * A sequence held as text compares lexically, so "10" sorts before "9" unless it is parsed
	 * first.
	 */
	String stopSeq;
	String companyId;
	String dispatchId;
	/**
	 * Not derived from the stops themselves; it holds whatever count the caller set.
	 */
	String noStops;
	String dispatchName;
	String stopStartTimeSeconds;
	String stopEndTimeSeconds;
	String stopStatus;
	String geofenceId;
	String stopGeofenceName;
	/**
	 * @return the geofenceId
	 */
	public String getGeofenceId() {
		return geofenceId;
	}

	/**
	 * @param geofenceId the geofenceId to set
	 */
	public void setGeofenceId(String geofenceId) {
		this.geofenceId = geofenceId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getDispatchId() {
		return dispatchId;
	}

	public void setDispatchId(String dispatchId) {
		this.dispatchId = dispatchId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStopAddress() {
		return stopAddress;
	}

	public void setStopAddress(String stopAddress) {
		this.stopAddress = stopAddress;
	}

	public String getStopEndTime() {
		return stopEndTime;
	}

	public void setStopEndTime(String stopEndTime) {
		this.stopEndTime = stopEndTime;
	}

	public String getStopId() {
		return stopId;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	public String getStopLatitude() {
		return stopLatitude;
	}

	public void setStopLatitude(String stopLatitude) {
		this.stopLatitude = stopLatitude;
	}

	public String getStopLongitude() {
		return stopLongitude;
	}

	public void setStopLongitude(String stopLongitude) {
		this.stopLongitude = stopLongitude;
	}

	public String getStopLoadingTime() {
		return stopLoadingTime;
	}

	public void setStopLoadingTime(String stopLoadingTime) {
		this.stopLoadingTime = stopLoadingTime;
	}

	public String getStopSeq() {
		return stopSeq;
	}

	public void setStopSeq(String stopSeq) {
		this.stopSeq = stopSeq;
	}

	public String getStopStartTime() {
		return stopStartTime;
	}

	public void setStopStartTime(String stopStartTime) {
		this.stopStartTime = stopStartTime;
	}

	public String getStopUnLoadingTime() {
		return stopUnLoadingTime;
	}

	public void setStopUnLoadingTime(String stopUnLoadingTime) {

		this.stopUnLoadingTime = stopUnLoadingTime;
	}

	/**
	 * @return the noStops
	 */
	public String getNoStops() {
		return noStops;
	}

	/**
	 * @param noStops
	 *            the noStops to set
	 */
	public void setNoStops(String noStops) {
		this.noStops = noStops;
	}

	/**
	 * @return the dispatchName
	 */
	public String getDispatchName() {
		return dispatchName;
	}

	/**
	 * @param dispatchName
	 *            the dispatchName to set
	 */
	public void setDispatchName(String dispatchName) {
		this.dispatchName = dispatchName;
	}

	/**
	 * @return the stopStartTimeSeconds
	 */
	public String getStopStartTimeSeconds() {
		return stopStartTimeSeconds;
	}

	/**
	 * @param stopStartTimeSeconds
	 *            the stopStartTimeSeconds to set
	 */
	public void setStopStartTimeSeconds(String stopStartTimeSeconds) {
		this.stopStartTimeSeconds = stopStartTimeSeconds;
	}

	/**
	 * @return the stopEndTimeSeconds
	 */
	public String getStopEndTimeSeconds() {
		return stopEndTimeSeconds;
	}

	/**
	 * @param stopEndTimeSeconds
	 *            the stopEndTimeSeconds to set
	 */
	public void setStopEndTimeSeconds(String stopEndTimeSeconds) {
		this.stopEndTimeSeconds = stopEndTimeSeconds;
	}

	/**
	 * @return the stopStatus
	 */
	public String getStopStatus() {
		return stopStatus;
	}

	/**
	 * @param stopStatus the stopStatus to set
	 */
	public void setStopStatus(String stopStatus) {
		this.stopStatus = stopStatus;
	}

	/**
	 * @return the stopGeofenceName
	 */
	public String getStopGeofenceName() {
		return stopGeofenceName;
	}

	/**
	 * @param stopGeofenceName the stopGeofenceName to set
	 */
	public void setStopGeofenceName(String stopGeofenceName) {
		this.stopGeofenceName = stopGeofenceName;
	}
}
