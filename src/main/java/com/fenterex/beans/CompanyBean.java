/*
 * Holds one company record together with its administrator's personal and login details and a
 * postal address with coordinates, all as plain strings with no parsing or validation. Callers
 * fill it through setters and read it back through getters, and the class has no other behavior or
 * shared state. Most setters turn null into an empty string, but the fields themselves start as
 * null, so a getter returns null for any field that was never set.
 */
package com.fenterex.beans;

public class CompanyBean {

	/**
	 * Every field is a String and starts as null, and nothing converts or checks a format, so the
	 * dates, numbers and coordinates below are kept exactly as the caller passes them.
	 */
	private String companyCode, adminFirstName, adminMiddleName, adminLastName, adminUserName, adminPassword;
	private String status, addressId, companyName, companyDescription, companyDomain, companyEmail, companyAltrEmail;
	private String adminSsn, adminContactNumber,adminMobileNumber, adminEmailAddress, adminSex, adminEmployeeNumber, updationFlag;
	/**
	 * state_id and country_id sit beside stateName and countryName further down, each with its own
	 * setter, and nothing here keeps an id in step with its name.
	 */
	private String companyTelephoneNumber, addresses1, addresses2, addresses3, city, state_id, country_id, zipCode, latitude;
	private String longitude, adminDob, countryName, stateName, profileNameFormat;
	
	
	/**
	 * setProfileNameFormat, setUpdationFlag and setAddressId are the only setters in this class
	 * that store null as given, so their getters can return null even after a set call; every
	 * other setter stores "" instead.
	 */
	public String getProfileNameFormat() {
		return profileNameFormat;
	}
	public void setProfileNameFormat(String profileNameFormat) {
		this.profileNameFormat = profileNameFormat;
	}
	public String getUpdationFlag() {
		return updationFlag;
	}
	public void setUpdationFlag(String updationFlag) {
		this.updationFlag = updationFlag;
	}
	public String getAddressId() {
		return addressId;
	}
	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}
	public String getAdminEmployeeNumber() {
		return adminEmployeeNumber;
	}
	public void setAdminEmployeeNumber(String adminEmployeeNumber) {
		// Null maps to "": setAdminEmployeeNumber(null) followed by getAdminEmployeeNumber()
		// yields "", while the same getter on a fresh bean with no set call still yields null.
		this.adminEmployeeNumber = (adminEmployeeNumber == null)?"":adminEmployeeNumber;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = (status == null)?"":status;
	}
	public String getCompanyCode() {
		return companyCode;
	}
	public void setCompanyCode(String companyCode) {
		this.companyCode = (companyCode == null)?"":companyCode;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = (companyName == null)?"":companyName;
	}
	public String getCompanyDescription() {
		return companyDescription;
	}
	public void setCompanyDescription(String companyDescription) {
		this.companyDescription = (companyDescription == null)?"":companyDescription;
	}
	public String getCompanyDomain() {
		return companyDomain;
	}
	public void setCompanyDomain(String companyDomain) {
		this.companyDomain = (companyDomain == null)?"":companyDomain;
	}
	public String getCompanyEmail() {
		return companyEmail;
	}
	public void setCompanyEmail(String companyEmail) {
		this.companyEmail = (companyEmail == null)?"":companyEmail;
	}
	public String getCompanyAltrEmail() {
		return companyAltrEmail;
	}
	public void setCompanyAltrEmail(String companyAltrEmail) {
		this.companyAltrEmail = (companyAltrEmail == null)?"":companyAltrEmail;
	}
	public String getCompanyTelephoneNumber() {
		return companyTelephoneNumber;
	}
	public void setCompanyTelephoneNumber(String companyTelephoneNumber) {
		this.companyTelephoneNumber = (companyTelephoneNumber == null)?"":companyTelephoneNumber;
	}
	public String getAdminSsn() {
		return adminSsn;
	}
	public void setAdminSsn(String adminSsn) {
		this.adminSsn = (adminSsn == null)?"":adminSsn;
	}
	public String getAdminFirstName() {
		return adminFirstName;
	}
	public void setAdminFirstName(String adminFirstName) {
		this.adminFirstName = (adminFirstName == null)?"":adminFirstName;
	}
	public String getAdminMiddleName() {
		return adminMiddleName;
	}
	public void setAdminMiddleName(String adminMiddleName) {
		this.adminMiddleName = (adminMiddleName == null)?"":adminMiddleName;
	}
	public String getAdminLastName() {
		return adminLastName;
	}
	public void setAdminLastName(String adminLastName) {
		this.adminLastName = (adminLastName == null)?"":adminLastName;
	}
	public String getAdminUserName() {
		return adminUserName;
	}
	public void setAdminUserName(String adminUserName) {
		this.adminUserName = (adminUserName == null)?"":adminUserName;
	}
	public String getAdminPassword() {
		return adminPassword;
	}
	public void setAdminPassword(String adminPassword) {
		// The value is stored as the exact string passed in, with no change beyond the null-to-""
		// mapping.
		this.adminPassword = (adminPassword == null)?"":adminPassword;
	}
	public String getAdminContactNumber() {
		return adminContactNumber;
	}
	public void setAdminContactNumber(String adminContactNumber) {
		this.adminContactNumber = (adminContactNumber == null)?"":adminContactNumber;
	}
	public String getAdminMobileNumber() {
		return adminMobileNumber;
	}
	public void setAdminMobileNumber(String adminMobileNumber) {
		this.adminMobileNumber = (adminMobileNumber == null)?"":adminMobileNumber;
	}
	public String getAdminEmailAddress() {
		return adminEmailAddress;
	}
	public void setAdminEmailAddress(String adminEmailAddress) {
		this.adminEmailAddress = (adminEmailAddress == null)?"":adminEmailAddress;
	}
	public String getAdminDob() {
		return adminDob;
	}
	public void setAdminDob(String adminDob) {
		// The date of birth is an unparsed string, so any text, including "", is accepted and
		// returned unchanged.
		this.adminDob = (adminDob == null)?"":adminDob;
	}
	public String getAdminSex() {
		return adminSex;
	}
	public void setAdminSex(String adminSex) {
		this.adminSex = (adminSex == null)?"":adminSex;
	}
	public String getAddresses1() {
		return addresses1;
	}
	public void setAddresses1(String addresses1) {
		// The three address lines are independent fields, so an empty middle line stays "" and the
		// later lines are not shifted up.
		this.addresses1 = (addresses1 == null)?"":addresses1;
	}
	public String getAddresses2() {
		return addresses2;
	}
	public void setAddresses2(String addresses2) {
		this.addresses2 = (addresses2 == null)?"":addresses2;
	}
	public String getAddresses3() {
		return addresses3;
	}
	public void setAddresses3(String addresses3) {
		this.addresses3 = (addresses3 == null)?"":addresses3;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = (city == null)?"":city;
	}
	public String getState_id() {
		return state_id;
	}
	public void setState_id(String state_id) {
		this.state_id = (state_id == null)?"":state_id;
	}
	public String getCountry_id() {
		return country_id;
	}
	public void setCountry_id(String country_id) {
		this.country_id = (country_id == null)?"":country_id;
	}
	public String getZipCode() {
		return zipCode;
	}
	public void setZipCode(String zipCode) {
		this.zipCode = (zipCode == null)?"":zipCode;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		// Latitude and longitude are text, not numbers: setLatitude("12.5") stores "12.5" with no
		// range check, so a caller that needs a number must parse it itself.
		this.latitude = (latitude == null)?"":latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = (longitude == null)?"":longitude;
	}
	public String getStateName() {
		return stateName;
	}
	public void setStateName(String stateName) {
		// Only the null check runs here and empty input stays "", so a cleared name and a null one
		// read back the same.
		this.stateName = (stateName == null)?"":stateName;
	}
	public String getCountryName() {
		return countryName;
	}
	public void setCountryName(String countryName) {
		this.countryName = (countryName == null)?"":countryName;
	}
	
}
