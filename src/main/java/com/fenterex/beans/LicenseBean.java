/*
 * Flat holder for one licence record. Every field is a String, ids and dates included, so values
 * pass through as read without parsing. The class code, country and state each keep an id beside
 * its display text.
 */
package com.fenterex.beans;

/**
 * One driving licence of a driver (number, dates, class, issuing country and state, status).
 */
public class LicenseBean {

	/**
	 * The id fields are Strings, so an unset id is null rather than 0.
	 */
	private String licenseId;
	private String licenseNumber;
	/**
	 * Dates are kept as text with no format enforced, so comparing two of them means parsing them
	 * first.
	 */
	private String licenseIssueDate;
	private String licenseExpiryDate;
	/**
	 * Paired with classCode; the id and the code text are set separately, and nothing here keeps
	 * them in step.
	 */
	private String licenseClassCodeTypeId;
	private String classCode;
	/**
	 * Country and state each keep an id and a name side by side, and setting one does not update
	 * the other.
	 */
	private String licenseIssueCountryId;
	private String countryName;
	private String licenseIssueStateId;
	private String stateName;
	private String status;
	private String commercialVehicleEligble;

	public String getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	public String getLicenseIssueDate() {
		return licenseIssueDate;
	}

	public void setLicenseIssueDate(String licenseIssueDate) {
		this.licenseIssueDate = licenseIssueDate;
	}

	public String getLicenseExpiryDate() {
		return licenseExpiryDate;
	}

	public void setLicenseExpiryDate(String licenseExpiryDate) {
		this.licenseExpiryDate = licenseExpiryDate;
	}

	public String getLicenseClassCodeTypeId() {
		return licenseClassCodeTypeId;
	}

	public void setLicenseClassCodeTypeId(String licenseClassCodeTypeId) {
		this.licenseClassCodeTypeId = licenseClassCodeTypeId;
	}

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public String getLicenseIssueCountryId() {
		return licenseIssueCountryId;
	}

	public void setLicenseIssueCountryId(String licenseIssueCountryId) {
		this.licenseIssueCountryId = licenseIssueCountryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getLicenseIssueStateId() {
		return licenseIssueStateId;
	}

	public void setLicenseIssueStateId(String licenseIssueStateId) {
		this.licenseIssueStateId = licenseIssueStateId;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Status is free text, stored as given without checking its value.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public void setCommercialVehicleEligble(String commercialVehicleEligble) {
		this.commercialVehicleEligble = commercialVehicleEligble;
	}
}
