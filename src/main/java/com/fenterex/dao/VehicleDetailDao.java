/*
 * Reads a company's vehicles from the vw_vehicle view, filtered by the "company_id" preference,
 * into VehicleBean objects. Each gross weight is expressed in the unit the application reports
 * through getVehicleWeight. getVehicleDetail opens a DataBaseHelper, maps the cursor row by row,
 * closes the cursor and the helper after the loop and again in finally, and returns the list
 * field. A row whose weight cannot be parsed or converted stops the loop; the exception is printed
 * and the rows mapped before it are returned.
 */
package com.fenterex.dao;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.fenterex.beans.VehicleBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * VehicleDetailDao is used for getting vehicle info
 *
 */

public class VehicleDetailDao {

	DataBaseHelper dbManager;
	List<VehicleBean> vehicleDetailObjectList;

	/**
	 * The list is reset right after the helper is created and before the Activity cast, so a
	 * context that is not an Activity yields an empty list instead of an earlier result.
	 */
	public List<VehicleBean> getVehicleDetail(Object objectContext) {

		Cursor cursorForVehicleDetail = null;
		try {
			dbManager = new DataBaseHelper((Context) objectContext);
			vehicleDetailObjectList = new ArrayList<VehicleBean>();

			// The application object supplies the weight unit used for every row below.
			ApplicationClass ApplicationObj = (ApplicationClass) ((Activity) objectContext).getApplication();
			final AppPreferences mPrefs = AppPreferences.getAppPreferences((Context) objectContext);
			String company_Id = mPrefs.getStringValue("company_id", "");

			String sql = "select "
					+ "VEHICLE_ID,VEHICLE_NUMBER,FUEL_TYPE_NAME,VEHICLE_TYPE_NAME, VEHICLE_MODEL, "
					+ "ODOMETER_READING,FUEL_TYPE_ID,VEHICLE_MAKE_YEAR, VEHICLE_VIN, "
					+ "GROSS_VEHICLE_WEIGHT,STATUS,VEHICLE_TYPE_ID,LICENSE_PLATE_NO" + " from vw_vehicle" + " where COMPANY_ID ="
					+ company_Id;

			cursorForVehicleDetail = dbManager.getCursor(sql);

			if (cursorForVehicleDetail != null) {
				if (cursorForVehicleDetail.moveToFirst()) {
					do {
						VehicleBean vehicleBean = new VehicleBean();

						// The GPS unit is not among the selected columns, so it is set to an empty
						// string for every vehicle.
						vehicleBean.setVehicleGpsUnit("");
						vehicleBean.setVehiclePlateNo(cursorForVehicleDetail.getString(cursorForVehicleDetail
								.getColumnIndex("LICENSE_PLATE_NO")));
						vehicleBean.setVehicleId(cursorForVehicleDetail.getString(cursorForVehicleDetail
								.getColumnIndex("VEHICLE_ID")));
						vehicleBean.setVehicleFuelTypeName(cursorForVehicleDetail.getString(cursorForVehicleDetail
								.getColumnIndex("FUEL_TYPE_NAME")));
						vehicleBean.setVehicleFuelTypeId(cursorForVehicleDetail.getString(cursorForVehicleDetail
								.getColumnIndex("FUEL_TYPE_ID")));

						String veh_weight = cursorForVehicleDetail.getString(cursorForVehicleDetail
								.getColumnIndex("GROSS_VEHICLE_WEIGHT"));
						// weight stays null unless the unit is POUND or KG, so getVehicleWeight
						// must return one of those two (in any case) for the rounding step to
						// succeed.
						Double weight = null;
						String from = ApplicationObj.getVehicleWeight();
						CommonFunction cmo = new CommonFunction();
						// POUND passes the parsed GROSS_VEHICLE_WEIGHT through KgIntoPound, and KG
						// keeps the parsed value. A null or non-numeric column makes parseDouble
						// throw, which ends the loop.
						if (from.equalsIgnoreCase("POUND")) {
							weight = cmo.KgIntoPound(Double.parseDouble(veh_weight));
						} else if (from.equalsIgnoreCase("KG")) {
							weight = Double.parseDouble(veh_weight);
						}
						// Rounds to the nearest whole number but keeps a double, so the stored
						// text ends in ".0". For example, "1234.6" with KG becomes 1235.0 and is
						// stored as "1235.0".
						weight = (double) (Math.round(weight));
						vehicleBean.setVehicleGrossWeight(weight + "");

						vehicleBean.setVehicleMfgYear(cursorForVehicleDetail.getString(cursorForVehicleDetail
								.getColumnIndex("VEHICLE_MAKE_YEAR")));
						vehicleBean.setVehicleModel(cursorForVehicleDetail.getString(cursorForVehicleDetail
								.getColumnIndex("VEHICLE_MODEL")));
						vehicleBean.setVehicleNumber(cursorForVehicleDetail.getString(cursorForVehicleDetail
								.getColumnIndex("VEHICLE_NUMBER")));
						vehicleBean.setVehicleOdometerReading(cursorForVehicleDetail.getString(cursorForVehicleDetail
								.getColumnIndex("ODOMETER_READING")));
						vehicleBean.setVehicleStatus(cursorForVehicleDetail.getString(cursorForVehicleDetail
								.getColumnIndex("STATUS")));
						vehicleBean.setVehicleTypeName(cursorForVehicleDetail.getString(cursorForVehicleDetail
								.getColumnIndex("VEHICLE_TYPE_NAME")));
						vehicleBean.setVehicleVin(cursorForVehicleDetail.getString(cursorForVehicleDetail
								.getColumnIndex("VEHICLE_VIN")));
						vehicleBean.setVehicleTypeId(cursorForVehicleDetail.getString(cursorForVehicleDetail
								.getColumnIndex("VEHICLE_TYPE_ID")));
						// The bean is added only after all its columns have been read, so a row
						// that fails partway through is left out.
						vehicleDetailObjectList.add(vehicleBean);
					} while (cursorForVehicleDetail.moveToNext());
				}
				// On success the cursor and helper are closed here, inside the non-null branch;
				// finally closes them again on every path.
				if (cursorForVehicleDetail != null)
					cursorForVehicleDetail.close();
				if (dbManager != null) {
					dbManager.close();

				}

			}
		}// try end
		catch (Exception e) {
			// The exception is only printed; the caller receives the vehicles mapped before the
			// failure.
			e.printStackTrace();
		}// Exception end
		finally {
			if (cursorForVehicleDetail != null)
				cursorForVehicleDetail.close();

			if (dbManager != null) // Close all open connection
				dbManager.close();

		}// finally end

		// Returns the field itself, which the next call on this instance replaces with a new list.
		return vehicleDetailObjectList;
	}// getVehicleDetail end

}// VehicleDetailDao end
