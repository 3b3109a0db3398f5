package com.fenterex.beans;

import java.io.Serializable;

/**
 * Serializable holder for one driver's profile, login, tag, address, geofence and position values.
 * Most setters turn null into an empty string, but only getDriverStateName normalizes on read.
 * Every other getter returns null until its setter has been called.
 */
public class DriverBean implements Serializable {

	/**
	 * Fixed at 1 so serialized instances keep loading after compatible field changes. Changing it
	 * makes earlier serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String addressDetails;
	
	
	/**
	 * Stored as given. No setter in this class normalizes this value, so null passes through.
	 */
	private String driverDbId;
	/**
	 * @return the addressDetails
	 */
	public String getAddressDetails() {
		return addressDetails;
	}

	/**
	 * @param addressDetails the addressDetails to set
	 */
	public void setAddressDetails(String addressDetails) {
		// Unlike most setters here, this one keeps null rather than replacing it with an empty
		// string.
		this.addressDetails = addressDetails;
	}

	private String driverZipCode;
	/**
	 * @Fields driverUserSSN : driver social security number
	 */
	private String driverUserSSN;

	/**
	 * @Fields driverFirstName : first name
	 */
	private String driverFirstName;

	/**
	 * @Fields driverMiddleName : middle name
	 */
	private String driverMiddleName;

	/**
	 * @Fields driverLastName : last name
	 */
	private String driverLastName;

	/**
	 * @Fields driverEmail : email id
	 */
	private String driverEmail;

	/**
	 * @Fields driverPassword : password for the driver
	 */
	private String driverPassword;

	/**
	 * @Fields driverDOB : date of birth
	 */
	private String driverDOB;

	/**
	 * @Fields driverGender : gender
	 */
	private String driverGender;

	/**
	 * @Fields driverTagNo : tag id
	 */
	private String driverTagNo;

	/**
	 * @Fields driverMobNo : mobile number
	 */
	private String driverMobNo;

	/**
	 * @Fields driverEmployeeNo : employee number
	 */
	private String driverEmployeeNo;

	/**
	 * @Fields driverLoginName : login name
	 */
	private String driverLoginName;

	/**
	 * @Fields driverStatus : status
	 */
	private String driverStatus;

	/**
	 * @Fields driverUserId : user id
	 */
	private String driverUserId;

	/**
	 * @Fields driverTagDescription : tag description
	 */
	private String driverTagDescription;
	
	/**
	 * @Fields geofenceCode : geofenceCode
	 */
	private String geofenceCode;
	
	/**
	 * @Fields geofenceCenterLatitude : geofenceCenterLatitude
	 */
	private String geofenceCenterLatitude;
	
	/**
	 * @Fields geofenceCenterLongitude : geofenceCenterLongitude
	 */
	private String geofenceCenterLongitude;
	
	/**
	 * @Fields geofenceRadius : geofenceRadius
	 */
	private String geofenceRadius;
	
	/**
	 * @Fields geofenceName : geofenceName
	 */
	private String geofenceName;
	
	
	/**
	 * @return the driverDbId
	 */
	public String getDriverDbId() {
		return driverDbId;
	}

	/**
	 * @param driverDbId the driverDbId to set
	 */
	public void setDriverDbId(String driverDbId) {
		this.driverDbId = driverDbId;
	}

	/**
	 * @return the geofenceCode
	 */
	public String getGeofenceCode() {
		return geofenceCode;
	}

	/**
	 * @param geofenceCode the geofenceCode to set
	 */
	public void setGeofenceCode(String geofenceCode) {
		// The geofence values are all kept as text, including the centre coordinates and radius,
		// so any numeric use needs parsing by the caller. None of the geofence setters turns null
		// into an empty string.
		this.geofenceCode = geofenceCode;
	}

	/**
	 * @return the geofenceCenterLatitude
	 */
	public String getGeofenceCenterLatitude() {
		return geofenceCenterLatitude;
	}

	/**
	 * @param geofenceCenterLatitude the geofenceCenterLatitude to set
	 */
	public void setGeofenceCenterLatitude(String geofenceCenterLatitude) {
		this.geofenceCenterLatitude = geofenceCenterLatitude;
	}

	/**
	 * @return the geofenceCenterLongitude
	 */
	public String getGeofenceCenterLongitude() {
		return geofenceCenterLongitude;
	}

	/**
	 * @param geofenceCenterLongitude the geofenceCenterLongitude to set
	 */
	public void setGeofenceCenterLongitude(String geofenceCenterLongitude) {
		this.geofenceCenterLongitude = geofenceCenterLongitude;
	}

	/**
	 * @return the geofenceRadius
	 */
	public String getGeofenceRadius() {
		return geofenceRadius;
	}

	/**
	 * @param geofenceRadius the geofenceRadius to set
	 */
	public void setGeofenceRadius(String geofenceRadius) {
		this.geofenceRadius = geofenceRadius;
	}

	/**
	 * @return the geofenceName
	 */
	public String getGeofenceName() {
		return geofenceName;
	}

	/**
	 * @param geofenceName the geofenceName to set
	 */
	public void setGeofenceName(String geofenceName) {
		this.geofenceName = geofenceName;
	}
	private String driverAddress1;
	/**
	 * @Fields addressId : address id
	 */
	private String addressId;

	/**
	 * @Fields countryId : country id
	 */
	private String countryId;

	/**
	 * @Fields stateId : state id
	 */
	private String stateId;
	/**
	 * The code fields are stored as given, while the matching countryId and stateId setters turn
	 * null into an empty string.
	 */
	private String stateCode;

	private String countryCode;

	/**
	 * Primitive coordinates default to 0.0. A driver whose position was never set reads as 0.0,
	 * 0.0 and cannot be told apart from a real reading at that point.
	 */
	private double driverLatitude;

	/*
	 * Longitude
	 */

	private double driverLongitude;

	private String imageName;

	/*
	 * PROFILE IMAGE NAME
	 */

	private String profileDriverName;

	/*
	 * USER TYPE NAME
	 */

	/** The driver user type name. */
	private String userTypeName;

	/**
	 * @Fields updationFlag : updation Flag
	 */
	private String updationFlag;

	private String licenseNo;

	private String contactNo;

	/**
	 * @Fields driverAddress2 : address2
	 */
	private String driverAddress2;
	/**
	 * @Fields driverCity : city
	 */
	private String driverCity;

	/**
	 * @Fields driverCountryName : country
	 */
	private String driverCountryName;

	/**
	 * @Fields driverStateName : state
	 */
	private String driverStateName;

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;

	}

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;

	}

	/**
	 * @return the latitude
	 */
	public double getDriverLatitude() {
		return driverLatitude;
	}

	/**
	 * @param driverLatitude
	 *            the latitude to set
	 */
	public void setDriverLatitude(final double driverLatitude) {
		// No range check: any double, including NaN or a value beyond 90 degrees, is stored.
		this.driverLatitude = driverLatitude;
	}

	/**
	 * @return the longitude
	 */
	public double getDriverLongitude() {
		return driverLongitude;
	}

	/**
	 * @param driverLongitude
	 *            the longitude to set
	 */
	public void setDriverLongitude(final double driverLongitude) {
		this.driverLongitude = driverLongitude;
	}

	/**
	 * @return the imageName
	 */
	public String getImageName() {
		return imageName;
	}

	/**
	 * @param imageName
	 *            the imageName to set
	 */
	public void setImageName(final String imageName) {
		this.imageName = imageName;
	}

	/**
	 * Gets the profile driver name.
	 * 
	 * @return the profile driver name
	 */
	public String getProfileDriverName() {
		return profileDriverName;
	}

	/**
	 * Sets the profile driver name.
	 * 
	 * @param profileDriverName
	 *            the new profile driver name
	 */
	public void setProfileDriverName(final String profileDriverName) {
		this.profileDriverName = profileDriverName;
	}

	/**
	 * Gets the user type name.
	 * 
	 * @return the user type name
	 */
	public String getUserTypeName() {
		return userTypeName;
	}

	/**
	 * Sets the user type name.
	 * 
	 * @param userTypeName
	 *            the new user type name
	 */
	public void setUserTypeName(final String userTypeName) {
		this.userTypeName = userTypeName;
	}

	/**
	 * @return the updationFlag
	 */

	public String getUpdationFlag() {

		return updationFlag;
	}

	/**
	 * @param updationFlag
	 *            the updationFlag to set
	 */

	public void setUpdationFlag(final String updationFlag) {

		this.updationFlag = updationFlag;
	}

	/**
	 * @return the licenseNo
	 */

	public String getLicenseNo() {

		return licenseNo;
	}

	/**
	 * @param licenseNo
	 *            the licenseNo to set
	 */

	public void setLicenseNo(final String licenseNo) {

		// Null becomes an empty string, so after any set this getter never returns null. Before
		// the first set it still returns the field default, null.
		this.licenseNo = licenseNo == null ? "" : licenseNo;
	}

	/**
	 * @return the addressId
	 */

	public String getAddressId() {

		return addressId;
	}

	/**
	 * @param addressId
	 *            the addressId to set
	 */

	public void setAddressId(final String addressId) {

		this.addressId = addressId == null ? "" : addressId;
	}

	/**
	 * @return the countryId
	 */

	public String getCountryId() {

		return countryId;
	}

	/**
	 * @param countryId
	 *            the countryId to set
	 */

	public void setCountryId(final String countryId) {

		this.countryId = countryId == null ? "" : countryId;
	}

	/**
	 * @return the stateId
	 */

	public String getStateId() {

		return stateId;
	}

	/**
	 * @param stateId
	 *            the stateId to set
	 */

	public void setStateId(final String stateId) {

		this.stateId = stateId == null ? "" : stateId;
	}

	/**
	 * @return the contactNo
	 */

	public String getContactNo() {

		return contactNo;
	}

	/**
	 * @param contactNo
	 *            the contactNo to set
	 */

	public void setContactNo(final String contactNo) {

		this.contactNo = contactNo == null ? "" : contactNo;
	}

	/**
	 * @return the driverEmail
	 */

	public String getDriverEmail() {

		return driverEmail;
	}

	/**
	 * @param driverEmail
	 *            the driverEmail to set
	 */

	public void setDriverEmail(final String driverEmail) {

		this.driverEmail = driverEmail == null ? "" : driverEmail;
	}

	/**
	 * @return the driverMobNo
	 */

	public String getDriverMobNo() {

		return driverMobNo;
	}

	/**
	 * @param driverMobNo
	 *            the driverMobNo to set
	 */

	public void setDriverMobNo(final String driverMobNo) {

		this.driverMobNo = driverMobNo == null ? "" : driverMobNo;
	}

	/**
	 * @return the driverAddress1
	 */

	public String getDriverAddress1() {

		return driverAddress1;
	}

	/**
	 * @param driverAddress1
	 *            the driverAddress1 to set
	 */

	public void setDriverAddress1(final String driverAddress1) {

		this.driverAddress1 = driverAddress1 == null ? "" : driverAddress1;
	}

	/**
	 * @return the driverAddress2
	 */

	public String getDriverAddress2() {

		return driverAddress2;
	}

	/**
	 * @param driverAddress2
	 *            the driverAddress2 to set
	 */

	public void setDriverAddress2(final String driverAddress2) {

		this.driverAddress2 = driverAddress2 == null ? "" : driverAddress2;
	}

	/**
	 * @return the driverCity
	 */

	public String getDriverCity() {

		return driverCity;
	}

	/**
	 * @param driverCity
	 *            the driverCity to set
	 */

	public void setDriverCity(final String driverCity) {

		this.driverCity = driverCity == null ? "" : driverCity;
	}

	/**
	 * @return the driverStateName
	 */

	public String getDriverStateName() {

		// This is the only getter in this class that normalizes on read. Null gives an empty
		// string and surrounding whitespace is removed, so a stored "  North " comes back as
		// "North". The field itself keeps the untrimmed text.
		return driverStateName == null ? "" : driverStateName.trim();
	}

	/**
	 * @param driverStateName
	 *            the driverStateName to set
	 */

	public void setDriverStateName(final String driverStateName) {

		this.driverStateName = driverStateName == null ? "" : driverStateName;
	}

	/**
	 * @return the driverCountryName
	 */

	public String getDriverCountryName() {

		return driverCountryName;
	}

	/**
	 * @param driverCountryName
	 *            the driverCountryName to set
	 */

	public void setDriverCountryName(final String driverCountryName) {

		this.driverCountryName = driverCountryName == null ? "" : driverCountryName;
	}

	/**
	 * @return the driverZipCode
	 */

	public String getDriverZipCode() {

		return driverZipCode;
	}

	/**
	 * @param driverZipCode
	 *            the driverZipCode to set
	 */

	public void setDriverZipCode(final String driverZipCode) {

		this.driverZipCode = driverZipCode == null ? "" : driverZipCode;
	}

	/**
	 * @return the driverUserSSN
	 */

	public String getDriverUserSSN() {

		return driverUserSSN;
	}

	/**
	 * @param driverUserSSN
	 *            the driverUserSSN to set
	 */

	public void setDriverUserSSN(final String driverUserSSN) {

		// The field is not transient, so the stored number is part of the bean's serialized form.
		this.driverUserSSN = driverUserSSN == null ? "" : driverUserSSN;
	}

	/**
	 * @return the driverFirstName
	 */

	public String getDriverFirstName() {

		return driverFirstName;
	}

	/**
	 * @param driverFirstName
	 *            the driverFirstName to set
	 */

	public void setDriverFirstName(final String driverFirstName) {

		this.driverFirstName = driverFirstName == null ? "" : driverFirstName;
	}

	/**
	 * @return the driverMiddleName
	 */

	public String getDriverMiddleName() {

		return driverMiddleName;
	}

	/**
	 * @param driverMiddleName
	 *            the driverMiddleName to set
	 */

	public void setDriverMiddleName(final String driverMiddleName) {

		this.driverMiddleName = driverMiddleName == null ? "" : driverMiddleName;
	}

	/**
	 * @return the driverLastName
	 */

	public String getDriverLastName() {

		return driverLastName;
	}

	/**
	 * @param driverLastName
	 *            the driverLastName to set
	 */

	public void setDriverLastName(final String driverLastName) {

		this.driverLastName = driverLastName == null ? "" : driverLastName;
	}

	/**
	 * @return the driverPassword
	 */

	public String getDriverPassword() {

		return driverPassword;
	}

	/**
	 * @param driverPassword
	 *            the driverPassword to set
	 */

	public void setDriverPassword(final String driverPassword) {

		// Kept as given apart from null handling. The field is not transient, so the value is part
		// of the bean's serialized form.
		this.driverPassword = driverPassword == null ? "" : driverPassword;
	}

	/**
	 * @return the driverDOB
	 */

	public String getDriverDOB() {

		return driverDOB;
	}

	/**
	 * @param driverDOB
	 *            the driverDOB to set
	 */

	public void setDriverDOB(final String driverDOB) {

		this.driverDOB = driverDOB == null ? "" : driverDOB;
	}

	/**
	 * @return the driverGender
	 */

	public String getDriverGender() {

		return driverGender;
	}

	/**
	 * @param driverGender
	 *            the driverGender to set
	 */

	public void setDriverGender(final String driverGender) {

		this.driverGender = driverGender == null ? "" : driverGender;
	}

	/**
	 * @return the driverTagNo
	 */

	public String getDriverTagNo() {

		return driverTagNo;
	}

	/**
	 * @param driverTagNo
	 *            the driverTagNo to set
	 */

	public void setDriverTagNo(final String driverTagNo) {

		this.driverTagNo = driverTagNo == null ? "" : driverTagNo;
	}

	/**
	 * @return the driverEmployeeNo
	 */

	public String getDriverEmployeeNo() {

		return driverEmployeeNo;
	}

	/**
	 * @param driverEmployeeNo
	 *            the driverEmployeeNo to set
	 */

	public void setDriverEmployeeNo(final String driverEmployeeNo) {

		this.driverEmployeeNo = driverEmployeeNo == null ? "" : driverEmployeeNo;
	}

	/**
	 * @return the driverLoginName
	 */

	public String getDriverLoginName() {

		return driverLoginName;
	}

	/**
	 * @param driverLoginName
	 *            the driverLoginName to set
	 */

	public void setDriverLoginName(final String driverLoginName) {

		this.driverLoginName = driverLoginName == null ? "" : driverLoginName;
	}

	/**
	 * @return the driverStatus
	 */

	public String getDriverStatus() {

		return driverStatus;
	}

	/**
	 * @param driverStatus
	 *            the driverStatus to set
	 */

	public void setDriverStatus(final String driverStatus) {

		this.driverStatus = driverStatus == null ? "" : driverStatus;
	}

	/**
	 * @return the driverUserId
	 */

	public String getDriverUserId() {

		return driverUserId;
	}

	/**
	 * @param driverUserId
	 *            the driverUserId to set
	 */

	public void setDriverUserId(final String driverUserId) {

		this.driverUserId = driverUserId == null ? "" : driverUserId;
	}

	/**
	 * @return the driverTagDescription
	 */

	public String getDriverTagDescription() {

		return driverTagDescription;
	}

	/**
	 * @param driverTagDescription
	 *            the driverTagDescription to set
	 */

	public void setDriverTagDescription(final String driverTagDescription) {

		// Null becomes an empty string. A non-null value, even one made only of spaces, is stored
		// without trimming.
		this.driverTagDescription = driverTagDescription == null ? ""
				: driverTagDescription;
	}

}
