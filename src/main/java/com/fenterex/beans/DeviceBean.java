/*
 * Carries one device's identity, carrier and system details, plus the owning user id and a status,
 * as strings that the setters store exactly as given, null included. Every field is public, so
 * code can read or write it directly as well as through the accessors, with the same effect, since
 * no accessor adds logic.
 */
package com.fenterex.beans;

import java.io.Serializable;

/**
 * Because it implements Serializable without declaring a serialVersionUID, Java derives the serial
 * version from the class shape, so adding, removing or retyping a field changes what stored or
 * sent instances must match.
 */
public class DeviceBean implements Serializable{
	public String deviceDesc;
	public String deviceUdid;
	public String deviceCarrierName;
	public String deviceCountryCode;
	/**
	 * The mobile country and network codes are held as strings, so a leading zero passed in is
	 * kept.
	 */
	public String deviceMobileCountryCode;
	public String deviceMobileNetworkCode;
	public String devicePhoneNumber;
	public String deviceSimNumber;
	public String deviceStatus;
	public String userid;
	public String getDeviceStatus() {
		return deviceStatus;
	}
	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	/**
	 * Field declarations are spread between the methods; their position has no effect in Java, and
	 * like the rest they start as null.
	 */
	public String deviceModelName;
	public String getDeviceModelName() {
		return deviceModelName;
	}
	public void setDeviceModelName(String deviceModelName) {
		this.deviceModelName = deviceModelName;
	}
	public String deviceId;
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceLocalizedModel() {
		return deviceLocalizedModel;
	}
	public void setDeviceLocalizedModel(String deviceLocalizedModel) {
		this.deviceLocalizedModel = deviceLocalizedModel;
	}
	public String getDeviceSystemVersion() {
		return deviceSystemVersion;
	}
	public void setDeviceSystemVersion(String deviceSystemVersion) {
		this.deviceSystemVersion = deviceSystemVersion;
	}
	public String getDeviceSystemName() {
		return deviceSystemName;
	}
	public void setDeviceSystemName(String deviceSystemName) {
		this.deviceSystemName = deviceSystemName;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	/**
	 * These four fields back the accessors defined above them, which Java allows because a method
	 * may refer to a field declared later in the class.
	 */
	public String deviceLocalizedModel;
	public String deviceSystemVersion;
	public String deviceSystemName;
	public String deviceModel;
	public String getDeviceDesc() {
		return deviceDesc;
	}
	public void setDeviceDesc(String deviceDesc) {
		this.deviceDesc = deviceDesc;
	}
	public String getDeviceUdid() {
		return deviceUdid;
	}
	public void setDeviceUdid(String deviceUdid) {
		this.deviceUdid = deviceUdid;
	}
	public String getDeviceCarrierName() {
		return deviceCarrierName;
	}
	public void setDeviceCarrierName(String deviceCarrierName) {
		this.deviceCarrierName = deviceCarrierName;
	}
	public String getDeviceCountryCode() {
		return deviceCountryCode;
	}
	public void setDeviceCountryCode(String deviceCountryCode) {
		this.deviceCountryCode = deviceCountryCode;
	}
	public String getDeviceMobileCountryCode() {
		return deviceMobileCountryCode;
	}
	public void setDeviceMobileCountryCode(String deviceMobileCountryCode) {
		this.deviceMobileCountryCode = deviceMobileCountryCode;
	}
	public String getDeviceMobileNetworkCode() {
		return deviceMobileNetworkCode;
	}
	public void setDeviceMobileNetworkCode(String deviceMobileNetworkCode) {
		this.deviceMobileNetworkCode = deviceMobileNetworkCode;
	}
	public String getDevicePhoneNumber() {
		return devicePhoneNumber;
	}
	public void setDevicePhoneNumber(String devicePhoneNumber) {
		this.devicePhoneNumber = devicePhoneNumber;
	}
	public String getDeviceSimNumber() {
		return deviceSimNumber;
	}
	public void setDeviceSimNumber(String deviceSimNumber) {
		this.deviceSimNumber = deviceSimNumber;
	}
}
