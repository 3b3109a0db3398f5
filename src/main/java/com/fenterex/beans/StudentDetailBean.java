/*
 * Mutable holder for everything the student screens collect about one student, passed between them
 * as a Serializable. Setters store values as given with no checks. The copy constructor snapshots
 * every instance field so a later comparison can spot edits. reset clears only the parent and
 * login fields, so the credential step can start over while the student, address, tag and dispatch
 * data stay.
 */
package com.fenterex.beans;

import java.io.Serializable;

/**
 * A student with their address, tag, morning and evening dispatch, father, mother and
 * credentials, as the student screens fill it step by step.
 */
public class StudentDetailBean implements Serializable {

	/**
	 * Version 1 for Java serialization; every field here is a primitive or a String, so the whole
	 * bean serializes without extra work.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive long ids start at 0 in a new bean and can never be null, while String ids such as
	 * studentAddressId start null instead.
	 */
	private long studentId;
	private String studentNo;
	private String profileStudentFormat;
	private String studentFirstName;
	private String studentMiddleName;
	private String studentLastName;
	/**
	 * The date of birth is kept as text with no format enforced, so any parsing happens wherever
	 * it is read.
	 */
	private String studentDOB;
	private String studentSex;
	private String studentStatus;
	/**
	 * Nationality is held as an id and a display name side by side. The two setters are separate,
	 * so changing one leaves the other as it was.
	 */
	private long studentNationalityId;
	private String studentNationalityName;
	private String studentSpecialNeed;
	private String studentGrade;
	/**
	 * The address, state and country ids are Strings, unlike the long student id, so an unset one
	 * is null, not 0.
	 */
	private String studentAddressId;
	/**
	 * fullAddress is its own field and is not built from address1, address2, city and zip, so
	 * setting the parts leaves it unchanged.
	 */
	private String fullAddress;
	private String studentAddress1;
	private String studentAddress2;
	private String studentCity;
	private String studentZipCode;
	private String studentStateId;
	private String studentState;
	private String studentCountryId;
	private String studentCountry;
	private String studentGeofenceName;
	/**
	 * Coordinates are doubles that start at 0.0; nothing checks their range, so any double passed
	 * in is kept.
	 */
	private double studentLatitude;
	private double studentLongitude;
	/**
	 * The tag id, mapping id and description describe one tag assignment, and reset leaves all of
	 * them in place.
	 */
	private long studentTagId;
	private String studentTagNo;
	private long studentTagMappingId;
	private String studentTagDescription;
	/**
	 * The morning dispatch and stop go with the pickUp times, and the evening ones with the
	 * dropOff times; all times are Strings with no format enforced.
	 */
	private long morningDispatchId;
	private String morningDispatchNumber;
	private long morningStopId;
	private String morningStopAddress;
	private String pickUpArrivalTime;
	private String pickUpDepartureTime;
	private long eveningDispatchId;
	private String eveningDispatchNumber;
	private long eveningStopId;
	private String eveningStopAddress;
	private String dropOffArrivalTime;
	private String dropOffDepartureTime;
	/**
	 * The father ids start at 0, and reset sets them back to 0, the same as in a new bean.
	 */
	private long fatherContactId;
	private long fatherSourceId;
	private long fatherUserId;
	private String profileFatherFormat;
	private String fatherFirstName;
	private String fatherMiddleName;
	private String fatherLastName;
	private String fatherPhoneNo;
	private String fatherMobNo;
	private String fatherEmail;
	/**
	 * The mother block has one id, motherContactId, and no source or user id; reset clears it the
	 * same way as the father's.
	 */
	private long motherContactId;
	private String profileMotherFormat;
	private String motherFirstName;
	private String motherMiddleName;
	private String motherLastName;
	private String motherPhoneNo;
	private String motherMobNo;
	private String motherEmail;
	/**
	 * userId is a String and, unlike userName and password, survives reset.
	 */
	private String userId;
	private String userName;
	private String password;
	/**
	 * Both booleans start false, and reset keeps both credentialFlag and fillAdmin.
	 */
	private boolean credentialFlag;
	private boolean fillAdmin;

	/**
	 * Strings stay null, numbers 0 and booleans false until the screens fill them.
	 */
	public StudentDetailBean() {
	}

	/**
	 * Copy of other, to compare edits with the original.
	 */
	public StudentDetailBean(StudentDetailBean other) {
		// Every instance field is copied one by one, in declaration order. The String values are
		// shared but immutable, so setting a field on either bean later does not touch the other.
		studentId = other.studentId;
		studentNo = other.studentNo;
		profileStudentFormat = other.profileStudentFormat;
		studentFirstName = other.studentFirstName;
		studentMiddleName = other.studentMiddleName;
		studentLastName = other.studentLastName;
		studentDOB = other.studentDOB;
		studentSex = other.studentSex;
		studentStatus = other.studentStatus;
		studentNationalityId = other.studentNationalityId;
		studentNationalityName = other.studentNationalityName;
		studentSpecialNeed = other.studentSpecialNeed;
		studentGrade = other.studentGrade;
		studentAddressId = other.studentAddressId;
		fullAddress = other.fullAddress;
		studentAddress1 = other.studentAddress1;
		studentAddress2 = other.studentAddress2;
		studentCity = other.studentCity;
		studentZipCode = other.studentZipCode;
		studentStateId = other.studentStateId;
		studentState = other.studentState;
		studentCountryId = other.studentCountryId;
		studentCountry = other.studentCountry;
		studentGeofenceName = other.studentGeofenceName;
		studentLatitude = other.studentLatitude;
		studentLongitude = other.studentLongitude;
		studentTagId = other.studentTagId;
		studentTagNo = other.studentTagNo;
		studentTagMappingId = other.studentTagMappingId;
		studentTagDescription = other.studentTagDescription;
		morningDispatchId = other.morningDispatchId;
		morningDispatchNumber = other.morningDispatchNumber;
		morningStopId = other.morningStopId;
		morningStopAddress = other.morningStopAddress;
		pickUpArrivalTime = other.pickUpArrivalTime;
		pickUpDepartureTime = other.pickUpDepartureTime;
		eveningDispatchId = other.eveningDispatchId;
		eveningDispatchNumber = other.eveningDispatchNumber;
		eveningStopId = other.eveningStopId;
		eveningStopAddress = other.eveningStopAddress;
		dropOffArrivalTime = other.dropOffArrivalTime;
		dropOffDepartureTime = other.dropOffDepartureTime;
		fatherContactId = other.fatherContactId;
		fatherSourceId = other.fatherSourceId;
		fatherUserId = other.fatherUserId;
		profileFatherFormat = other.profileFatherFormat;
		fatherFirstName = other.fatherFirstName;
		fatherMiddleName = other.fatherMiddleName;
		fatherLastName = other.fatherLastName;
		fatherPhoneNo = other.fatherPhoneNo;
		fatherMobNo = other.fatherMobNo;
		fatherEmail = other.fatherEmail;
		motherContactId = other.motherContactId;
		profileMotherFormat = other.profileMotherFormat;
		motherFirstName = other.motherFirstName;
		motherMiddleName = other.motherMiddleName;
		motherLastName = other.motherLastName;
		motherPhoneNo = other.motherPhoneNo;
		motherMobNo = other.motherMobNo;
		motherEmail = other.motherEmail;
		userId = other.userId;
		userName = other.userName;
		password = other.password;
		credentialFlag = other.credentialFlag;
		fillAdmin = other.fillAdmin;
	}

	/**
	 * Forgets the father's and mother's details and the credentials, when the user switches
	 * between creating credentials and using existing ones.
	 */
	public void reset() {
		// Numbers go back to 0 and Strings to null, matching a new bean, so calling it twice gives
		// the same result as once.
		fatherContactId = 0;
		fatherSourceId = 0;
		fatherUserId = 0;
		profileFatherFormat = null;
		fatherFirstName = null;
		fatherMiddleName = null;
		fatherLastName = null;
		fatherPhoneNo = null;
		fatherMobNo = null;
		fatherEmail = null;
		motherContactId = 0;
		profileMotherFormat = null;
		motherFirstName = null;
		motherMiddleName = null;
		motherLastName = null;
		motherPhoneNo = null;
		motherMobNo = null;
		motherEmail = null;
		// Of the login fields, only userName and password are cleared; userId and credentialFlag
		// keep their values.
		userName = null;
		password = null;
	}

	public long getStudentId() {
		return studentId;
	}

	/**
	 * Stored as given; like every setter here, it makes no range, null or format check.
	 */
	public void setStudentId(long studentId) {
		this.studentId = studentId;
	}

	public String getStudentNo() {
		return studentNo;
	}

	/**
	 * studentNo is text kept apart from the numeric studentId, and the two are set independently.
	 */
	public void setStudentNo(String studentNo) {
		this.studentNo = studentNo;
	}

	public String getProfileStudentFormat() {
		return profileStudentFormat;
	}

	public void setProfileStudentFormat(String profileStudentFormat) {
		this.profileStudentFormat = profileStudentFormat;
	}

	public String getStudentFirstName() {
		return studentFirstName;
	}

	/**
	 * The name parts are stored separately, and no full name is built or kept here, so callers
	 * join first, middle and last themselves.
	 */
	public void setStudentFirstName(String studentFirstName) {
		this.studentFirstName = studentFirstName;
	}

	public String getStudentMiddleName() {
		return studentMiddleName;
	}

	public void setStudentMiddleName(String studentMiddleName) {
		this.studentMiddleName = studentMiddleName;
	}

	public String getStudentLastName() {
		return studentLastName;
	}

	public void setStudentLastName(String studentLastName) {
		this.studentLastName = studentLastName;
	}

	public String getStudentDOB() {
		return studentDOB;
	}

	public void setStudentDOB(String studentDOB) {
		this.studentDOB = studentDOB;
	}

	public String getStudentSex() {
		return studentSex;
	}

	/**
	 * Sex and status are free text, and nothing here limits them to set values.
	 */
	public void setStudentSex(String studentSex) {
		this.studentSex = studentSex;
	}

	public String getStudentStatus() {
		return studentStatus;
	}

	public void setStudentStatus(String studentStatus) {
		this.studentStatus = studentStatus;
	}

	public long getStudentNationalityId() {
		return studentNationalityId;
	}

	/**
	 * Setting the id does not look up or change studentNationalityName.
	 */
	public void setStudentNationalityId(long studentNationalityId) {
		this.studentNationalityId = studentNationalityId;
	}

	public String getStudentNationalityName() {
		return studentNationalityName;
	}

	public void setStudentNationalityName(String studentNationalityName) {
		this.studentNationalityName = studentNationalityName;
	}

	public String getStudentSpecialNeed() {
		return studentSpecialNeed;
	}

	public void setStudentSpecialNeed(String studentSpecialNeed) {
		this.studentSpecialNeed = studentSpecialNeed;
	}

	public String getStudentGrade() {
		return studentGrade;
	}

	public void setStudentGrade(String studentGrade) {
		this.studentGrade = studentGrade;
	}

	public void setStudentAddressId(String studentAddressId) {
		this.studentAddressId = studentAddressId;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	/**
	 * Replaces the whole address string while the separate parts keep their values.
	 */
	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public String getStudentAddress1() {
		return studentAddress1;
	}

	public void setStudentAddress1(String studentAddress1) {
		this.studentAddress1 = studentAddress1;
	}

	public String getStudentAddress2() {
		return studentAddress2;
	}

	public void setStudentAddress2(String studentAddress2) {
		this.studentAddress2 = studentAddress2;
	}

	public String getStudentCity() {
		return studentCity;
	}

	public void setStudentCity(String studentCity) {
		this.studentCity = studentCity;
	}

	public String getStudentZipCode() {
		return studentZipCode;
	}

	public void setStudentZipCode(String studentZipCode) {
		this.studentZipCode = studentZipCode;
	}

	public String getStudentStateId() {
		return studentStateId;
	}

	/**
	 * Changing the state id leaves the studentState text as it was; the same holds for the country
	 * id and studentCountry.
	 */
	public void setStudentStateId(String studentStateId) {
		this.studentStateId = studentStateId;
	}

	public String getStudentState() {
		return studentState;
	}

	public void setStudentState(String studentState) {
		this.studentState = studentState;
	}

	public String getStudentCountryId() {
		return studentCountryId;
	}

	public void setStudentCountryId(String studentCountryId) {
		this.studentCountryId = studentCountryId;
	}

	public String getStudentCountry() {
		return studentCountry;
	}

	public void setStudentCountry(String studentCountry) {
		this.studentCountry = studentCountry;
	}

	public String getStudentGeofenceName() {
		return studentGeofenceName;
	}

	/**
	 * The geofence name is text only; the coordinates have their own setters and are not derived
	 * from it.
	 */
	public void setStudentGeofenceName(String studentGeofenceName) {
		this.studentGeofenceName = studentGeofenceName;
	}

	public double getStudentLatitude() {
		return studentLatitude;
	}

	/**
	 * Stored exactly, so a value of 0.0 cannot be told apart from an unset latitude.
	 */
	public void setStudentLatitude(double studentLatitude) {
		this.studentLatitude = studentLatitude;
	}

	public double getStudentLongitude() {
		return studentLongitude;
	}

	public void setStudentLongitude(double studentLongitude) {
		this.studentLongitude = studentLongitude;
	}

	public long getStudentTagId() {
		return studentTagId;
	}

	/**
	 * Zero is also the value of a bean whose tag was never set.
	 */
	public void setStudentTagId(long studentTagId) {
		this.studentTagId = studentTagId;
	}

	public String getStudentTagNo() {
		return studentTagNo;
	}

	public void setStudentTagNo(String studentTagNo) {
		this.studentTagNo = studentTagNo;
	}

	public void setStudentTagMappingId(long studentTagMappingId) {
		this.studentTagMappingId = studentTagMappingId;
	}

	public void setStudentTagDescription(String studentTagDescription) {
		this.studentTagDescription = studentTagDescription;
	}

	public long getMorningDispatchId() {
		return morningDispatchId;
	}

	/**
	 * Setting the morning dispatch id leaves its number, stop id and stop address as they were,
	 * since each is its own field.
	 */
	public void setMorningDispatchId(long morningDispatchId) {
		this.morningDispatchId = morningDispatchId;
	}

	public String getMorningDispatchNumber() {
		return morningDispatchNumber;
	}

	public void setMorningDispatchNumber(String morningDispatchNumber) {
		this.morningDispatchNumber = morningDispatchNumber;
	}

	public long getMorningStopId() {
		return morningStopId;
	}

	/**
	 * The stop id is a long that is 0 until set, while the stop address beside it is text that
	 * starts null.
	 */
	public void setMorningStopId(long morningStopId) {
		this.morningStopId = morningStopId;
	}

	public String getMorningStopAddress() {
		return morningStopAddress;
	}

	public void setMorningStopAddress(String morningStopAddress) {
		this.morningStopAddress = morningStopAddress;
	}

	public String getPickUpArrivalTime() {
		return pickUpArrivalTime;
	}

	/**
	 * Kept as text exactly as given; no time format is parsed or checked.
	 */
	public void setPickUpArrivalTime(String pickUpArrivalTime) {
		this.pickUpArrivalTime = pickUpArrivalTime;
	}

	public String getPickUpDepartureTime() {
		return pickUpDepartureTime;
	}

	public void setPickUpDepartureTime(String pickUpDepartureTime) {
		this.pickUpDepartureTime = pickUpDepartureTime;
	}

	public long getEveningDispatchId() {
		return eveningDispatchId;
	}

	/**
	 * The evening setters mirror the morning ones and likewise change only their own field.
	 */
	public void setEveningDispatchId(long eveningDispatchId) {
		this.eveningDispatchId = eveningDispatchId;
	}

	public String getEveningDispatchNumber() {
		return eveningDispatchNumber;
	}

	public void setEveningDispatchNumber(String eveningDispatchNumber) {
		this.eveningDispatchNumber = eveningDispatchNumber;
	}

	public long getEveningStopId() {
		return eveningStopId;
	}

	public void setEveningStopId(long eveningStopId) {
		this.eveningStopId = eveningStopId;
	}

	public String getEveningStopAddress() {
		return eveningStopAddress;
	}

	public void setEveningStopAddress(String eveningStopAddress) {
		this.eveningStopAddress = eveningStopAddress;
	}

	public String getDropOffArrivalTime() {
		return dropOffArrivalTime;
	}

	public void setDropOffArrivalTime(String dropOffArrivalTime) {
		this.dropOffArrivalTime = dropOffArrivalTime;
	}

	public String getDropOffDepartureTime() {
		return dropOffDepartureTime;
	}

	public void setDropOffDepartureTime(String dropOffDepartureTime) {
		this.dropOffDepartureTime = dropOffDepartureTime;
	}

	public long getFatherContactId() {
		return fatherContactId;
	}

	/**
	 * Set back to 0 by reset.
	 */
	public void setFatherContactId(long fatherContactId) {
		this.fatherContactId = fatherContactId;
	}

	public void setFatherSourceId(long fatherSourceId) {
		this.fatherSourceId = fatherSourceId;
	}

	public long getFatherUserId() {
		return fatherUserId;
	}

	/**
	 * reset sets fatherUserId to 0, as it does the father's contact and source ids.
	 */
	public void setFatherUserId(long fatherUserId) {
		this.fatherUserId = fatherUserId;
	}

	public String getProfileFatherFormat() {
		return profileFatherFormat;
	}

	public void setProfileFatherFormat(String profileFatherFormat) {
		this.profileFatherFormat = profileFatherFormat;
	}

	public String getFatherFirstName() {
		return fatherFirstName;
	}

	public void setFatherFirstName(String fatherFirstName) {
		this.fatherFirstName = fatherFirstName;
	}

	public String getFatherMiddleName() {
		return fatherMiddleName;
	}

	public void setFatherMiddleName(String fatherMiddleName) {
		this.fatherMiddleName = fatherMiddleName;
	}

	public String getFatherLastName() {
		return fatherLastName;
	}

	public void setFatherLastName(String fatherLastName) {
		this.fatherLastName = fatherLastName;
	}

	public String getFatherPhoneNo() {
		return fatherPhoneNo;
	}

	/**
	 * Phone and mobile are separate Strings, so leading zeros and a '+' prefix are kept as typed.
	 */
	public void setFatherPhoneNo(String fatherPhoneNo) {
		this.fatherPhoneNo = fatherPhoneNo;
	}

	public String getFatherMobNo() {
		return fatherMobNo;
	}

	public void setFatherMobNo(String fatherMobNo) {
		this.fatherMobNo = fatherMobNo;
	}

	public String getFatherEmail() {
		return fatherEmail;
	}

	public void setFatherEmail(String fatherEmail) {
		this.fatherEmail = fatherEmail;
	}

	/**
	 * Returns 0 both for a new bean and after reset.
	 */
	public long getMotherContactId() {
		return motherContactId;
	}

	public void setMotherContactId(long motherContactId) {
		this.motherContactId = motherContactId;
	}

	public String getProfileMotherFormat() {
		return profileMotherFormat;
	}

	public void setProfileMotherFormat(String profileMotherFormat) {
		this.profileMotherFormat = profileMotherFormat;
	}

	public String getMotherFirstName() {
		return motherFirstName;
	}

	/**
	 * The mother's name fields are nulled by reset along with the father's.
	 */
	public void setMotherFirstName(String motherFirstName) {
		this.motherFirstName = motherFirstName;
	}

	public String getMotherMiddleName() {
		return motherMiddleName;
	}

	public void setMotherMiddleName(String motherMiddleName) {
		this.motherMiddleName = motherMiddleName;
	}

	public String getMotherLastName() {
		return motherLastName;
	}

	public void setMotherLastName(String motherLastName) {
		this.motherLastName = motherLastName;
	}

	public String getMotherPhoneNo() {
		return motherPhoneNo;
	}

	public void setMotherPhoneNo(String motherPhoneNo) {
		this.motherPhoneNo = motherPhoneNo;
	}

	public String getMotherMobNo() {
		return motherMobNo;
	}

	public void setMotherMobNo(String motherMobNo) {
		this.motherMobNo = motherMobNo;
	}

	public String getMotherEmail() {
		return motherEmail;
	}

	public void setMotherEmail(String motherEmail) {
		this.motherEmail = motherEmail;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Not cleared by reset, so it outlasts a switch of credential mode.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Nulled by reset; the copy constructor carries it into the snapshot like any other field.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Stored as text like every other field, and set back to null by reset.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * false in a new bean, and reset leaves it as it was.
	 */
	public boolean isCredentialFlag() {
		return credentialFlag;
	}

	/**
	 * Changes only the flag; it does not call reset or clear any field.
	 */
	public void setCredentialFlag(boolean credentialFlag) {
		this.credentialFlag = credentialFlag;
	}

	/**
	 * Starts false, is kept by reset and is copied by the copy constructor.
	 */
	public void setFillAdmin(boolean fillAdmin) {
		this.fillAdmin = fillAdmin;
	}
}
