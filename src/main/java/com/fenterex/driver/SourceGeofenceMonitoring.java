package com.fenterex.driver;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenterex.database.DataBaseHelper;
import com.fenterex.geofencemonitoring.GeofenceCordinates;
import com.fenterex.geofencemonitoring.GeofenceDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * This class contains all the logic that concerns Geofence Monitoring
 *
 */
public class SourceGeofenceMonitoring {

	private static SourceGeofenceMonitoring geoMonitor = null;
	private double distance;
	private HashMap<String, GeofenceDetail> map = null;
	private int lastGeoIndex = 0;
	private Context context;
	private List<GeofenceDetail> geoMap;

	// constructor
	public SourceGeofenceMonitoring(Context context) {
		this.context = context;

	}

	/**
	 * This method will accept the latitude , longitude for which geofence will
	 * be calculated .And will search to find the Geofence to which this
	 * latitude , longitude belong to.If found it will return the id of
	 * Geofence.
	 * 
	 * @param geoMap
	 *            geofences to search
	 * @param lati
	 *            calculated latitude
	 * @param longi
	 *            calculated longitude
	 * @return Geofence Id if found. -1 if no Geofence was found.
	 */
	public long getCurrentGeofenceId(List<GeofenceDetail> geoMap, double lati,
			double longi) {
		// Fences are searched in list order and the first match wins. The map is recreated on
		// every call, so it holds at most the matched fence. A parse error on any fence ends the
		// search and returns -1, even if a later fence would match.
		try {
			map = new HashMap<String, GeofenceDetail>();

			int totalGeofenceCount = geoMap.size();
			for (int geofenceIndex = 0; geofenceIndex < totalGeofenceCount; geofenceIndex++) {

				GeofenceDetail fenceBean = geoMap.get(geofenceIndex);

				// The design type comes from the GEOFENCE_CODE column. Any other value, including
				// null, is handled as a polygon.
				if ("CIRCLE".equalsIgnoreCase(fenceBean
						.getX_GEOFENCE_DESIGN_TYPE())) {
					distance = getDistance(lati, longi,
							Double.valueOf(fenceBean.getX_LATITUDE()),
							Double.valueOf(fenceBean.getX_LONGITUDE()));
					Log.i("info", "calculated distance  : " + distance
							+ " calculated latitude \t:" + lati
							+ " calculated longitude \t:" + longi);
					Log.i("info", "bean radius \t: \t" + fenceBean.getX_RADIUS()
							+ " bean latitude \t:\t" + fenceBean.getX_LATITUDE()
							+ " bean longitude \t:\t"
							+ fenceBean.getX_LONGITUDE());

					// getDistance returns metres, so the radius must be in metres. A point exactly
					// on the circle counts as inside.
					if (distance <= Double.valueOf(fenceBean.getX_RADIUS())) {
						Log.i("info",
								"Geofence Id : " + fenceBean.getX_GEOFENCE_ID());

						lastGeoIndex = geofenceIndex;
						// Insert Geofence into map
						map.put(fenceBean.getX_GEOFENCE_ID(), fenceBean);

						return Long.parseLong(fenceBean.getX_GEOFENCE_ID());
					}

				} else {

					// Ray casting: count polygon edges crossed to the left of the point
					float cPoint = 0;
					List<GeofenceCordinates> gCordinates = fenceBean
							.getX_CORDINATES();

					// The coordinate query only joins vertex n to n+1. The closing edge exists
					// only if the last stored coordinate repeats the first.
					for (GeofenceCordinates geoCord : gCordinates) {
						// The test is half-open: strictly below one end and at or above the other.
						// A vertex shared by two edges is counted once, and edges with equal
						// latitudes are skipped, so the division below never divides by zero.
						if (((geoCord.getX_LATI1() < lati) && (geoCord
								.getX_LATI2() >= lati))
								|| ((geoCord.getX_LATI2() < lati) && (geoCord
										.getX_LATI1() >= lati))) {
							// This is the longitude where the edge crosses latitude lati. For an
							// edge from (0,0) to (2,4) and lati 1, it is 0 + (1-0)/(2-0)*(4-0) =
							// 2. A point at longitude 3 then counts one crossing.
							if (geoCord.getX_LONG1()
									+ (lati - geoCord.getX_LATI1())
									/ (geoCord.getX_LATI2() - geoCord
											.getX_LATI1())
									* (geoCord.getX_LONG2() - geoCord
											.getX_LONG1()) < longi) {
								cPoint = cPoint + 1;
							}
						}
					}

					// An odd number of crossings means inside. For example, 1 crossing means
					// inside and 2 means outside.
					if (cPoint % (float) 2.0 != 0) {

						Log.i("info",
								"Geofence Id : " + fenceBean.getX_GEOFENCE_ID());

						lastGeoIndex = geofenceIndex;
						// Insert Geofence into map
						map.put(fenceBean.getX_GEOFENCE_ID(), fenceBean);
						return Long.parseLong(fenceBean.getX_GEOFENCE_ID());
					}

				} // end of else
			} // End Of For Loop
		} catch (Exception e) {
			e.printStackTrace();

		}
		return -1;
	}

	/* Loads the source geofences of the active daily dispatches */
	public List<GeofenceDetail> getSourceGeofenceList() {
		// Returns an empty list on failure, or the fences read before an exception.
		List<GeofenceDetail> geoMap = new ArrayList<GeofenceDetail>();
		DataBaseHelper dbManager = null;
		Cursor cursor = null;
		try {
			dbManager = new DataBaseHelper(context);

			/* query to get the Daily Source Distpatch Details */
			String sql = "SELECT  TD.DISPATCH_ID as DISPATCH_ID, TD.START_ADDRESS_ID ADDRESS_ID, A.LATITUDE LATITUDE, A.LONGITUDE LONGITUDE, TD.DISPATCH_STATUS_ID as DISPATCH_STATUS_ID, GM.GEOFENCE_ID GEOFENCE_ID, 'SOURCE'  DISPATCH_TYPE, G.GEOFENCE_RADIUS RADIUS, TD.STATUS as STATUS, A.FULL_ADDRESS, G.GEOFENCE_CODE as GEOFENCE_CODE FROM VW_DISPATCH_DAILY_ACTUAL_NEW TD, VW_ADDRESSES A, TBL_GEOFENCE_MAPPINGS GM, TBL_GEOFENCES G  WHERE TD.START_ADDRESS_ID=A.ADDRESS_ID AND A.ADDRESS_ID=GM.SOURCE_ID AND GM.GEOFENCE_ID=G.GEOFENCE_ID AND TD.STATUS='A'";

			// There is one row per active dispatch whose start address maps to a geofence. A
			// geofence shared by several dispatches appears once per dispatch.
			cursor = dbManager.getCursor(sql);

			if (cursor.moveToFirst()) {
				do {
					GeofenceDetail geoDetail = new GeofenceDetail();
					geoDetail.setX_DISPATCH_ID(cursor.getString(cursor
							.getColumnIndex("DISPATCH_ID")));

					geoDetail.setX_LATITUDE(cursor.getString(cursor
							.getColumnIndex("LATITUDE")));

					geoDetail.setX_LONGITUDE(cursor.getString(cursor
							.getColumnIndex("LONGITUDE")));

					geoDetail.setX_GEOFENCE_TYPE(cursor.getString(cursor
							.getColumnIndex("DISPATCH_TYPE")));

					geoDetail.setX_GEOFENCE_DESIGN_TYPE(cursor.getString(cursor
							.getColumnIndex("GEOFENCE_CODE")));

					geoDetail.setX_GEOFENCE_ID(cursor.getString(cursor
							.getColumnIndex("GEOFENCE_ID")));

					// Source fences have no stoppage, so the id is empty.
					geoDetail.setX_STOPPAGE_ACTUAL_ID("");
					geoDetail.setX_RADIUS(cursor.getString(cursor
							.getColumnIndex("RADIUS")));

					// fetch the consecutive coordinate pairs (polygon edges)
					// of this geofence
					sql = "SELECT GEO1.LATITUDE      AS LAT1,"
							+ "GEO1.LONGITUDE  \t AS LONG1,"
							+ "GEO2.LATITUDE      AS LAT2,"
							+ "GEO2.LONGITUDE  \t AS LONG2 "
							+ "FROM TBL_GEOFENCE_CORDINATES GEO1 "
							+ "JOIN TBL_GEOFENCE_CORDINATES GEO2 "
							+ "ON GEO1 .GEOFENCE_ID    =  GEO2.GEOFENCE_ID "
							+ "WHERE  GEO1.GEOFENCE_ID    =  '"
							+ geoDetail.getX_GEOFENCE_ID()
							+ "' "
							+ "AND GEO1 .CORDINATE_NUMBER+1 = GEO2.CORDINATE_NUMBER ORDER BY GEO1 .CORDINATE_NUMBER";

					Cursor cursor1 = dbManager.getCursor(sql);
					List<GeofenceCordinates> geoCordinates = new ArrayList<GeofenceCordinates>();

					if (cursor1.moveToFirst()) {
						do {
							GeofenceCordinates geoCord = new GeofenceCordinates();

							// Coordinates are stored as float, so the ray test above mixes float
							// vertices with double positions.
							geoCord.setX_LATI1((float) cursor1.getFloat(cursor1
									.getColumnIndex("LAT1")));

							geoCord.setX_LONG1((float) cursor1.getFloat(cursor1
									.getColumnIndex("LONG1")));

							geoCord.setX_LATI2((float) cursor1.getFloat(cursor1
									.getColumnIndex("LAT2")));

							geoCord.setX_LONG2((float) cursor1.getFloat(cursor1
									.getColumnIndex("LONG2")));

							geoCordinates.add(geoCord);

						} while (cursor1.moveToNext());
					}

					if (cursor1 != null) {
						cursor1.close();
					}

					geoDetail.setX_CORDINATES(geoCordinates);

					// Add the geofence into Arraylist
					geoMap.add(geoDetail);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.i("Info",
					"Exception in getGeofenceList : " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (dbManager != null)
				dbManager.close();
			if (cursor != null)
				cursor.close();
		}
		return geoMap;
	}

	/**
	 * This method is used to calculate the distance between the two latitude
	 * and longitudes
	 * 
	 * 
	 * @param lat1
	 *            current latitude
	 * @param lon1
	 *            current longitude
	 * @param lat2
	 *            latitude to check the distance
	 * @param lon2
	 *            longitude to check the distance
	 * @return the calculated distance
	 */

	private Double getDistance(double lat1, double lon1, double lat2,
			double lon2) {
		// This is the Vincenty inverse formula on the WGS-84 ellipsoid. The result is in metres.
		double a = 6378137, b = 6356752.314245, f = 1 / 298.257223563; // WGS-84
		// ellipsiod
		double L = Math.toRadians(lon2 - lon1);
		double U1 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat1)));
		double U2 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat2)));
		double sinU1 = Math.sin(U1), cosU1 = Math.cos(U1);
		double sinU2 = Math.sin(U2), cosU2 = Math.cos(U2);

		double lambda = L, lambdaP, iterLimit = 100;
		double cosSqAlpha, sinSigma, cos2SigmaM, cosSigma, sigma, sinLambda, cosLambda;
		double dist = 0.0;
		try {
			// The loop repeats until lambda changes by no more than 1e-12 radians, or 100 passes
			// are used.
			do {
				sinLambda = Math.sin(lambda);
				cosLambda = Math.cos(lambda);
				sinSigma = Math.sqrt((cosU2 * sinLambda)
						* (cosU2 * sinLambda)
						+ (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda)
						* (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda));
				// Identical points return 0 before the division by sinSigma.
				if (sinSigma == 0)
					return 0.0; // co-incident points
				cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
				sigma = Math.atan2(sinSigma, cosSigma);
				double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
				cosSqAlpha = 1 - sinAlpha * sinAlpha;
				cos2SigmaM = cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha;
				if (Double.isNaN(cos2SigmaM))
					cos2SigmaM = 0; // equatorial line: cosSqAlpha=0
				double C = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
				lambdaP = lambda;
				lambda = L
						+ (1 - C)
						* f
						* sinAlpha
						* (sigma + C
								* sinSigma
								* (cos2SigmaM + C * cosSigma
										* (-1 + 2 * cos2SigmaM * cos2SigmaM)));
			} while (Math.abs(lambda - lambdaP) > 1e-12 && --iterLimit > 0);

			// Non-convergence also returns 0.0, so a caller cannot tell it apart from identical
			// points.
			if (iterLimit == 0)
				return 0.0; // formula failed to converge

			double uSq = cosSqAlpha * (a * a - b * b) / (b * b);
			double A = 1 + uSq / 16384
					* (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
			double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
			double deltaSigma = B
					* sinSigma
					* (cos2SigmaM + B
							/ 4
							* (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM) - B
									/ 6
									* cos2SigmaM
									* (-3 + 4 * sinSigma * sinSigma)
									* (-3 + 4 * cos2SigmaM * cos2SigmaM)));
			dist = b * A * (sigma - deltaSigma);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dist;

	}
}
