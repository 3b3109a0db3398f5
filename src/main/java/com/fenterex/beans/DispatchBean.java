/*
 * Holds one dispatch as strings: customer, job number, planned and actual times, pick-up and
 * drop-off places with coordinates, up to three drivers, a vehicle, cost and status. It has no
 * logic beyond its accessors. Every field starts as "", and 24 of the 35 setters also turn null
 * into "", so those fields never read back as null through their setters. The other 11 setters
 * store null as given, so callers of their getters must allow for it. Instances are Serializable,
 * so field changes affect any stored or transmitted form.
 */
package com.fenterex.beans;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure, and adding,
 * removing or retyping a field changes it.
 */
public class DispatchBean implements Serializable{

    /**
     * The fields are package-private, so other classes in com.fenterex.beans can assign them directly.
     * That bypasses the null-to-"" mapping done by most setters.
     */
    String customerName = "";
    String dispatchId = "";
    String dispatchNo = "";
    String dispatchName= "";
    String description="";
    String startTime="";
    String endTime="";
    String pickUpDate="";
    String dropOffDate="";
    String pickUpPlace="";
    String dropOffPlace="";
    /**
     * Each driver is kept twice, as a display value and as an id in the matching ...DriverId field
     * below; a setter updates only one of them, so a caller changing a driver must set both or the
     * pair will disagree.
     */
    String firstDriver="";
    String secondDriver="";
    String thirdDriver="";
    String vehicleNo="";
    String dispatchCost="";
    String jobPoNo="";
    String status="";
    String firstDriverId="";
    String secondDriverId="";
    String thirdDriverId="";
    /**
     * pickUpPlaceId, dropOffPlaceId and vehicleNoId pair with pickUpPlace, dropOffPlace and
     * vehicleNo in the same way, again with no link enforced between name and id.
     */
    String pickUpPlaceId="";
    String dropOffPlaceId="";
    String vehicleNoId="";
    /**
     * Coordinates are strings, so "" means unset and any text is accepted; a caller that needs
     * numbers must parse them and handle "" and, after a null set, null.
     */
    String startAddressLat="";
    String startAddressLng="";
    String endAddressLat="";
    String endAddressLng="";
    String dailyBasis="";
    String dbId="";
    String dispatchActualId="";
    String dispatchActualStatusName="";
    /**
     * stopCount is a string too, so a count such as "3" needs Integer.parseInt by the caller,
     * which throws on the initial "".
     */
    String stopCount="";
    /**
     * actStartTime and actEndTime sit alongside the planned startTime and endTime as separate
     * fields, and nothing here compares or orders them.
     */
    String actStartTime="";
    String actEndTime="";
      
    public String getDispatchActualStatusName() {
		return dispatchActualStatusName;
	}
	/**
	 * From here through setEndAddressLng the setters assign without a null check, so setDbId(null)
	 * makes getDbId() return null even though the field began as "".
	 */
	public void setDispatchActualStatusName(String dispatchActualStatusName) {
		this.dispatchActualStatusName = dispatchActualStatusName;
	}
	public String getDispatchActualId() {
		return dispatchActualId;
	}
	public void setDispatchActualId(String dispatchActualId) {
		this.dispatchActualId = dispatchActualId;
	}
	public String getDbId() {
		return dbId;
	}
	public void setDbId(String dbId) {
		this.dbId = dbId;
	}
	public String getDailyBasis() {
		return dailyBasis;
	}
	public void setDailyBasis(String dailyBasis) {
		this.dailyBasis = dailyBasis;
	}
	public String getStartAddressLat() {
		return startAddressLat;
	}
	public void setStartAddressLat(String startAddressLat) {
		this.startAddressLat = startAddressLat;
	}
	public String getStartAddressLng() {
		return startAddressLng;
	}
	public void setStartAddressLng(String startAddressLng) {
		this.startAddressLng = startAddressLng;
	}
	public String getEndAddressLat() {
		return endAddressLat;
	}
	public void setEndAddressLat(String endAddressLat) {
		this.endAddressLat = endAddressLat;
	}
	public String getEndAddressLng() {
		return endAddressLng;
	}
	public void setEndAddressLng(String endAddressLng) {
		this.endAddressLng = endAddressLng;
	}
	public String getDispatchId() {
        return dispatchId;
    }

    /**
     * From here through setStatus each setter maps null to "", so setDispatchId(null) leaves
     * getDispatchId() returning "", and code reading these fields can call length() or equals() on
     * the result.
     */
    public void setDispatchId(String dispatchId) {
        this.dispatchId = (dispatchId == null)?"":dispatchId;
    }
    public String getFirstDriverId() {
        return firstDriverId;
    }

    public void setFirstDriverId(String firstDriverId) {
        this.firstDriverId = (firstDriverId == null)?"":firstDriverId;
    }
    public String getSecondDriverId() {
        return secondDriverId;
    }

    public void setSecondDriverId(String secondDriverId) {
        this.secondDriverId =  (secondDriverId == null)?"":secondDriverId;
    }
    public String getThirdDriverId() {
        return thirdDriverId;
    }

    public void setThirdDriverId(String thirdDriverId) {
        this.thirdDriverId = (thirdDriverId == null)?"":thirdDriverId;
    }
    public String getPickUpPlaceId() {
        return pickUpPlaceId;
    }

    public void setPickUpPlaceId(String pickUpPlaceId) {
        this.pickUpPlaceId = (pickUpPlaceId == null)?"":pickUpPlaceId;
    }
    public String getDropOffPlaceId() {
        return dropOffPlaceId;
    }

    public void setDropOffPlaceId(String dropOffPlaceId) {
        this.dropOffPlaceId = (dropOffPlaceId == null)?"":dropOffPlaceId;
    }
    public String getVehicleNoId() {
        return vehicleNoId;
    }

    public void setVehicleNoId(String vehicleNoId) {
        this.vehicleNoId = (vehicleNoId == null)?"":vehicleNoId;
    }
    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = (customerName == null)?"":customerName;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = (dispatchNo == null)?"":dispatchNo;
    }

    public String getDispatchName() {
        return dispatchName;
    }

    public void setDispatchName(String dispatchName) {
        this.dispatchName = (dispatchName == null)?"":dispatchName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = (description == null)?"":description;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = (startTime == null)?"":startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = (endTime == null)?"":endTime;
    }

    public String getPickUpDate() {
        return pickUpDate;
    }

    /**
     * Dates and times are kept as passed; no format is checked, and nothing compares pick-up to
     * drop-off or start to end.
     */
    public void setPickUpDate(String pickUpDate) {
        this.pickUpDate = (pickUpDate == null)?"":pickUpDate;
    }

    public String getDropOffDate() {
        return dropOffDate;
    }

    public void setDropOffDate(String dropOffDate) {
        this.dropOffDate = (dropOffDate == null)?"":dropOffDate;
    }

    public String getPickUpPlace() {
        return pickUpPlace;
    }

    public void setPickUpPlace(String pickUpPlace) {
        this.pickUpPlace = (pickUpPlace == null)?"":pickUpPlace;
    }

    public String getDropOffPlace() {
        return dropOffPlace;
    }

    public void setDropOffPlace(String dropOffPlace) {
        this.dropOffPlace =(dropOffPlace == null)?"":dropOffPlace;
    }

    public String getFirstDriver() {
        return firstDriver;
    }

    public void setFirstDriver(String firstDriver) {
        this.firstDriver = (firstDriver == null)?"":firstDriver;
    }

    public String getSecondDriver() {
        return secondDriver;
    }

    public void setSecondDriver(String secondDriver) {
        this.secondDriver = (secondDriver == null)?"":secondDriver;
    }

    public String getThirdDriver() {
        return thirdDriver;
    }

    public void setThirdDriver(String thirdDriver) {
        this.thirdDriver = (thirdDriver == null)?"":thirdDriver;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = (vehicleNo == null)?"":vehicleNo;
    }

    public String getDispatchCost() {
        return dispatchCost;
    }

    public void setDispatchCost(String dispatchCost) {
        // The cost is text with no numeric check: "" and null input both end up as "", and a value
        // like "1,200.50" is kept verbatim.
        this.dispatchCost = (dispatchCost == null)?"":dispatchCost;
    }

    public String getJobPoNo() {
        return jobPoNo;
    }

    public void setJobPoNo(String jobPoNo) {
        this.jobPoNo = (jobPoNo == null)?"":jobPoNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = (status == null)?"":status;
    }
	public String getStopCount() {
		return stopCount;
	}
	/**
	 * setStopCount, setActStartTime and setActEndTime go back to storing input as given, null
	 * included, unlike the setters just above.
	 */
	public void setStopCount(String stopCount) {
		this.stopCount = stopCount;
	}
	public String getActStartTime() {
		return actStartTime;
	}
	public void setActStartTime(String actStartTime) {
		this.actStartTime = actStartTime;
	}
	public String getActEndTime() {
		return actEndTime;
	}
	public void setActEndTime(String actEndTime) {
		this.actEndTime = actEndTime;
	}

}
