/*
 * Plain mutable holder for one guardian contact. Its fields are set and read through setters and
 * getters that do no checks, and the copy constructor takes a field-by-field snapshot.
 */
package com.fenterex.beans;

/**
 * One guardian contact of a student.
 */
public class GuardianDetailBean {

	/**
	 * Starts at 0 in a new bean; as a long it can never be null.
	 */
	private long guardianContactId;
	private String profileGuardianFormat;
	private String guardianFirstName;
	private String guardianMiddleName;
	private String guardianLastName;
	/**
	 * Phone and mobile numbers are separate text fields, so leading zeros and a '+' prefix are
	 * kept as given.
	 */
	private String guardianPhoneNo;
	private String guardianMobileNo;
	private String guardianEmail;

	/**
	 * Every String stays null and the id stays 0 until the setters fill them.
	 */
	public GuardianDetailBean() {
	}

	/**
	 * Copy of other, to compare edits with the original.
	 */
	public GuardianDetailBean(GuardianDetailBean other) {
		// Every instance field is copied. Strings are immutable, so later setter calls on either
		// bean leave the other unchanged.
		guardianContactId = other.guardianContactId;
		profileGuardianFormat = other.profileGuardianFormat;
		guardianFirstName = other.guardianFirstName;
		guardianMiddleName = other.guardianMiddleName;
		guardianLastName = other.guardianLastName;
		guardianPhoneNo = other.guardianPhoneNo;
		guardianMobileNo = other.guardianMobileNo;
		guardianEmail = other.guardianEmail;
	}

	public long getGuardianContactId() {
		return guardianContactId;
	}

	public void setGuardianContactId(long guardianContactId) {
		this.guardianContactId = guardianContactId;
	}

	public String getProfileGuardianFormat() {
		return profileGuardianFormat;
	}

	public void setProfileGuardianFormat(String profileGuardianFormat) {
		this.profileGuardianFormat = profileGuardianFormat;
	}

	public String getGuardianFirstName() {
		return guardianFirstName;
	}

	public void setGuardianFirstName(String guardianFirstName) {
		this.guardianFirstName = guardianFirstName;
	}

	public String getGuardianMiddleName() {
		return guardianMiddleName;
	}

	public void setGuardianMiddleName(String guardianMiddleName) {
		this.guardianMiddleName = guardianMiddleName;
	}

	public String getGuardianLastName() {
		return guardianLastName;
	}

	public void setGuardianLastName(String guardianLastName) {
		this.guardianLastName = guardianLastName;
	}

	public String getGuardianPhoneNo() {
		return guardianPhoneNo;
	}

	public void setGuardianPhoneNo(String guardianPhoneNo) {
		this.guardianPhoneNo = guardianPhoneNo;
	}

	public String getGuardianMobileNo() {
		return guardianMobileNo;
	}

	public void setGuardianMobileNo(String guardianMobileNo) {
		this.guardianMobileNo = guardianMobileNo;
	}

	public String getGuardianEmail() {
		return guardianEmail;
	}

	/**
	 * Stored as given, null or malformed text included; no setter here validates or trims its
	 * value.
	 */
	public void setGuardianEmail(String guardianEmail) {
		this.guardianEmail = guardianEmail;
	}
}
