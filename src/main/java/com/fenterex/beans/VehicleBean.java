package com.fenterex.beans;

import java.io.Serializable;

/**
 * Serializable vehicle record. Fields are public, so direct assignment skips the null handling in
 * the setters and any field may still hold null.
 */
public class VehicleBean implements Serializable {
	/**
	 * @Fields serialVersionUID : serialVersionUID
	 */

	private static final long serialVersionUID = 1L;
	/* Vehicle Details */
	/**
	 * @Fields vehicleId which vehicle to select
	 */
	public String vehicleId;
	/**
	 * @Fields vehicleGpsUnit name of the GPS Unit
	 */
	public String vehicleGpsUnit;
	/**
	 * @Fields vehicleNumber vehicle number
	 */
	public String vehicleNumber;
	/**
	 * @Fields vehiclePlateNo plate number of the vehicle
	 */
	public String vehiclePlateNo;
	/**
	 * @Fields vehicleFuelTypeId
	 */
	public String vehicleFuelTypeId;
	/**
	 * @Fields vehicleFuelTypeName
	 */
	public String vehicleFuelTypeName;
	/**
	 * @Fields vehicleTypeId
	 */
	public String vehicleTypeId;
	/**
	 * @Fields vehicleTypeName
	 */
	public String vehicleTypeName;
	/**
	 * @Fields vehicleModel
	 */
	public String vehicleModel;
	/**
	 * @Fields vehicleOdometerReading
	 */
	public String vehicleOdometerReading;
	/**
	 * @Fields vehicleMfgYear
	 */
	public String vehicleMfgYear;
	/**
	 * @Fields vehicleVin
	 */
	public String vehicleVin;
	/**
	 * @Fields vehicleGrossWeight
	 */
	public String vehicleGrossWeight;
	/**
	 * @Fields vehicleStatus
	 */
	public String vehicleStatus;
	/**
	 * @Fields vehicleGpsUnitId
	 */
	public String vehicleGpsUnitId;

	/**
	 * @return the vehicleGpsUnitId
	 */
	public String getVehicleGpsUnitId() {
		return vehicleGpsUnitId;
	}

	/**
	 * @param vehicleGpsUnitId
	 *            the vehicleGpsUnitId to set
	 */
	public void setVehicleGpsUnitId(String vehicleGpsUnitId) {
		// The three id setters for GPS unit, fuel type and vehicle type store null as given. The
		// matching name setters replace null with an empty string.
		this.vehicleGpsUnitId = vehicleGpsUnitId;
	}

	/**
	 * @return the vehicleFuelTypeId
	 */
	public String getVehicleFuelTypeId() {
		return vehicleFuelTypeId;
	}

	/**
	 * @param vehicleFuelTypeId
	 *            the vehicleFuelTypeId to set
	 */
	public void setVehicleFuelTypeId(String vehicleFuelTypeId) {
		this.vehicleFuelTypeId = vehicleFuelTypeId;
	}

	/**
	 * @return the vehicleTypeId
	 */
	public String getVehicleTypeId() {
		return vehicleTypeId;
	}

	/**
	 * @param vehicleTypeId
	 *            the vehicleTypeId to set
	 */
	public void setVehicleTypeId(String vehicleTypeId) {
		this.vehicleTypeId = vehicleTypeId;
	}

	/**
	 * @return the vehicleId
	 */
	public String getVehicleId() {
		return vehicleId;
	}

	/**
	 * @param vehicleId
	 *            the vehicleId to set
	 */
	public void setVehicleId(final String vehicleId) {
		// Unlike the other id setters, this one turns null into an empty string.
		this.vehicleId = vehicleId == null ? "" : vehicleId;
	}

	/**
	 * @return the vehiclePlateNo
	 */
	public String getVehiclePlateNo() {
		return vehiclePlateNo;
	}

	/**
	 * @param vehiclePlateNo
	 *            the vehiclePlateNo to set
	 */
	public void setVehiclePlateNo(final String vehiclePlateNo) {
		this.vehiclePlateNo = vehiclePlateNo == null ? "" : vehiclePlateNo;
	}

	/**
	 * @return the vehicleGpsUnit
	 */
	public String getVehicleGpsUnit() {
		return vehicleGpsUnit;
	}

	/**
	 * @param vehicleGpsUnit
	 *            the vehicleGpsUnit to set
	 */
	public void setVehicleGpsUnit(final String vehicleGpsUnit) {
		this.vehicleGpsUnit = vehicleGpsUnit == null ? "" : vehicleGpsUnit;
	}

	/**
	 * @return the vehicleNumber
	 */
	public String getVehicleNumber() {
		return vehicleNumber;
	}

	/**
	 * @param vehicleNumber
	 *            the vehicleNumber to set
	 */
	public void setVehicleNumber(final String vehicleNumber) {
		this.vehicleNumber = vehicleNumber == null ? "" : vehicleNumber;
	}

	/**
	 * @return the vehicleFuelTypeName
	 */
	public String getVehicleFuelTypeName() {
		return vehicleFuelTypeName;
	}

	/**
	 * @param vehicleFuelTypeName
	 *            the vehicleFuelTypeName to set
	 */
	public void setVehicleFuelTypeName(final String vehicleFuelTypeName) {
		this.vehicleFuelTypeName = vehicleFuelTypeName == null ? "" : vehicleFuelTypeName;
	}

	/**
	 * @return the vehicleTypeName
	 */
	public String getVehicleTypeName() {
		return vehicleTypeName;
	}

	/**
	 * @param vehicleTypeName
	 *            the vehicleTypeName to set
	 */
	public void setVehicleTypeName(final String vehicleTypeName) {
		this.vehicleTypeName = vehicleTypeName == null ? "" : vehicleTypeName;
	}

	/**
	 * @return the vehicleModel
	 */
	public String getVehicleModel() {
		return vehicleModel;
	}

	/**
	 * @param vehicleModel
	 *            the vehicleModel to set
	 */
	public void setVehicleModel(final String vehicleModel) {
		this.vehicleModel = vehicleModel == null ? "" : vehicleModel;
	}

	/**
	 * @return the vehicleOdometerReading
	 */
	public String getVehicleOdometerReading() {
		return vehicleOdometerReading;
	}

	/**
	 * @param vehicleOdometerReading
	 *            the vehicleOdometerReading to set
	 */
	public void setVehicleOdometerReading(final String vehicleOdometerReading) {
		// Odometer, year and weight are text, and a null set leaves an empty string, so callers
		// parsing them as numbers must handle "".
		this.vehicleOdometerReading = vehicleOdometerReading == null ?
				"" : vehicleOdometerReading;
	}

	/**
	 * @return the vehicleMfgYear
	 */
	public String getVehicleMfgYear() {
		return vehicleMfgYear;
	}

	/**
	 * @param vehicleMfgYear
	 *            the vehicleMfgYear to set
	 */
	public void setVehicleMfgYear(final String vehicleMfgYear) {
		this.vehicleMfgYear = vehicleMfgYear == null ? "" : vehicleMfgYear;
	}

	/**
	 * @return the vehicleVin
	 */
	public String getVehicleVin() {
		return vehicleVin;
	}

	/**
	 * @param vehicleVin
	 *            the vehicleVin to set
	 */
	public void setVehicleVin(final String vehicleVin) {
		this.vehicleVin = vehicleVin == null ? "" : vehicleVin;
	}

	/**
	 * @return the vehicleGrossWeight
	 */
	public String getVehicleGrossWeight() {
		return vehicleGrossWeight;
	}

	/**
	 * @param vehicleGrossWeight
	 *            the vehicleGrossWeight to set
	 */
	public void setVehicleGrossWeight(final String vehicleGrossWeight) {
		this.vehicleGrossWeight = vehicleGrossWeight == null ? "" : vehicleGrossWeight;
	}

	/**
	 * @return the vehicleStatus
	 */
	public String getVehicleStatus() {
		// The only getter in this class that normalizes on read. Null gives an empty string and
		// whitespace is trimmed, so it returns a non-null value even after a direct write of null
		// to the public field.
		return vehicleStatus == null ? "" : vehicleStatus.trim();
	}

	/**
	 * @param vehicleStatus
	 *            the vehicleStatus to set
	 */
	public void setVehicleStatus(final String vehicleStatus) {
		// Stored untrimmed; trimming happens only in the getter.
		this.vehicleStatus = vehicleStatus == null ? "" : vehicleStatus;
	}
}
