/*
 * Decides whether a position falls inside any geofence from a list and records the result, with
 * enter and exit transitions, in one shared user status bean. getMonitoringService builds a fresh
 * monitor for a fence list and status, replacing the static one. Each checkGeofenceInOut call runs
 * getCurrentGeofenceId, which scans the list in order and returns the first fence containing the
 * point, using ray casting for polygons and an ellipsoid distance from getDistance for circles.
 * The scan also fills map and lastGeoIndex, which checkGeofenceInOut then reads. On leaving a
 * fence, that fence is removed from the list, so the same list object shrinks across calls.
 */
package com.fenterex.geofencemonitoring;

import android.util.Log;

import com.fenterex.dao.CommonDao;
import com.fenterex.misc.DateTimeConverterFunction;

import java.util.HashMap;
import java.util.List;

/**
 * class to verify where your Geo Location is in-between Geo-Fence or Outside Geo-Fence 
 * 
 *
 */
public class GeofenceMonitoring {
	/** last created instance */
	private static GeofenceMonitoring geoMonitor = null;
	
	/** log tag, taken from the class name */
	private static final String LOG_ID = GeofenceMonitoring.class.getCanonicalName();
	
     
	/**
	 * Held by reference, so removals on exit also shrink the list the caller passed in, and list
	 * order decides which fence wins when several overlap.
	 */
	private List<GeofenceDetail> geoMap;
	/**
	 * Updated in place on every check and then returned, and its current status must be non-null
	 * for the IN and OUT comparisons.
	 */
	private UserLastStatusBean   lastStatus;
	private double distance;
	/**
	 * Rebuilt on every scan, it holds at most the fence just matched, keyed by its id string, and
	 * stays null until the first scan.
	 */
	private HashMap<String,GeofenceDetail> map = null;
	/** index in {@link #geoMap} of the last matched geofence, or -1 if none */
	private int lastGeoIndex=-1;

	private GeofenceMonitoring(){
	}
	/**
	 * preferred constructor 
	 * @param geoMap {@link GeofenceDetail} bean objects 
	 * @param lastStatus  {@link UserLastStatusBean} bean class object 
	 */
	private GeofenceMonitoring(List<GeofenceDetail> geoMap,UserLastStatusBean lastStatus){
	    this.geoMap   = geoMap;
	    this.lastStatus = lastStatus;
	    
	    CommonDao.appendLog("UserLastStatus " + 
   		 "\nDispatch Actual Id:" + lastStatus.getX_DISPATCH_ACTUAL_ID()+
   		 "\nDispatch Id :" + lastStatus.getX_TRIP_ID()+
   		 "\nDispatch Stop Id :"+lastStatus.getX_STOP_ID()+
   		 "\nStoppage Actual Id"+lastStatus.getX_STOPPAGE_ACTUAL_ID() +
   		"\nDISPATCH_TYPE :"+lastStatus.getX_GEOFENCE_TYPE() +
   		"\nGeofence Id :"+lastStatus.getX_GEOFENCE_ID()+
   		"\nCurrent Status :"+lastStatus.getX_CURRENT_STATUS()+
   		"\n Geofence Activity :"+lastStatus.getX_GEOFENCE_ACTIVITY()+
   		"\nDispatch Status :"+lastStatus.getX_DISPATCH_STATUS()+
   		 "");
    
	    Log.i(LOG_ID, "Monitoring service constructor called");
	}
	/**
	 * creates a new monitor for the given geofences and last user status,
	 * replacing any previous one
	 * @param coordinatelist {@link List} having {@link GeofenceDetail}
	 * @param lastStatus {@link UserLastStatusBean}
	 * @return {@link GeofenceMonitoring} 
	 */
	public static GeofenceMonitoring getMonitoringService(List<GeofenceDetail> coordinatelist,UserLastStatusBean lastStatus ){
			CommonDao.appendLog("GeoMonitoring :"+geoMonitor);
			// Every call builds a new monitor, so the previous monitor's lastGeoIndex is not
			// carried over.
			geoMonitor = new GeofenceMonitoring(coordinatelist,lastStatus); 
			return geoMonitor;
	}
	 
	/**
	 * this function will check whether your Geo Location is Inside or Outside of the Location coordinate
	 *   
	 * @param latitude 
	 * @param longitude
	 * @return {@link UserLastStatusBean} class object
	 */
	public UserLastStatusBean checkGeofenceInOut(double latitude,double longitude)
	{
		long curentTime       = DateTimeConverterFunction.getDefaultSecond();
		// -1 means no fence contains the point or the scan threw, and the scan also fills map for
		// the lookup below.
		long geofenceId       = getCurrentGeofenceId(latitude,longitude);
		
		Log.i(LOG_ID, "In checkGeofenceInOut geofenceId : "+geofenceId);
		try{
        
        // Ids of 0 or below are treated as outside.
        if(geofenceId >0){
        	// The key is rebuilt from the parsed long, so ids must be stored in plain decimal
        	// form: "42" is found, but "042" parses to 42 and is not.
        	GeofenceDetail fenceBean = map.get(String.valueOf(geofenceId));
        	Log.i(LOG_ID, "when geofenceid > 0 case IN: " + geofenceId);
            
            lastStatus.setX_GEOFENCE_ID(String.valueOf(geofenceId));
            lastStatus.setX_LAST_GEOFENCE_IN_TIME(String.valueOf(curentTime));

            // This reads the status from the previous call before it is overwritten below: OUT and
            // now inside gives JUST_IN, while IN or any other earlier status gives IN.
            if(lastStatus.getX_CURRENT_STATUS().equals(
					"OUT")) {
				lastStatus
						.setX_GEOFENCE_ACTIVITY("JUST_IN");
			} else {
				lastStatus
						.setX_GEOFENCE_ACTIVITY("IN");
			}
            
            lastStatus.setX_CURRENT_STATUS("IN");
            Log.i(LOG_ID, "Geo type "+fenceBean.getX_GEOFENCE_TYPE());
            lastStatus.setX_GEOFENCE_TYPE(fenceBean.getX_GEOFENCE_TYPE());
            lastStatus.setX_STOPPAGE_ACTUAL_ID(fenceBean.getX_STOPPAGE_ACTUAL_ID());
            lastStatus.setX_TRIP_ID(fenceBean.getX_DISPATCH_ID());
            lastStatus.setX_DISPATCH_ACTUAL_ID(fenceBean.getX_DISPATCH_ACTUAL_ID());
            lastStatus.setX_STOP_ID(fenceBean.getX_DISPATCH_STOP_ID());
            lastStatus.setX_GEOFENCE_TYPE(fenceBean.getX_GEOFENCE_TYPE());
            lastStatus.setX_GEOFENCE_TITLE(fenceBean.getX_Full_Address());
            
            
        }else {
        	Log.i(LOG_ID, "when geofenceid < 0 case OUT: " + geofenceId);
              lastStatus.setX_GEOFENCE_ID("");

              // IN and now outside gives JUST_OUT. lastGeoIndex still points at the fence matched
              // on an earlier call, because the scan only changes it on a match, so that fence is
              // dropped and later fixes cannot report it again.
              if(lastStatus.getX_CURRENT_STATUS().equals("IN")) {
				lastStatus
						.setX_GEOFENCE_ACTIVITY("JUST_OUT");
				
				// removing the last geo fence from geo map object
				if(lastGeoIndex >= 0 && lastGeoIndex < geoMap.size()) {
					geoMap.remove(lastGeoIndex);
				}
				// Resetting to -1 keeps a second exit in a row from removing another fence.
				lastGeoIndex = -1;
				Log.i(LOG_ID, "size of geofenceid : "+geoMap.size());
			} else {
				lastStatus
						.setX_GEOFENCE_ACTIVITY("OUT");
			}
              
              lastStatus.setX_STOP_ID("");
              lastStatus.setX_CURRENT_STATUS("OUT");
                    
            }
            // The position is recorded after both branches, but it is skipped if anything above
            // throws.
            lastStatus.setX_LATITUDE(String.valueOf(latitude));
            lastStatus.setX_LONGITUDE(String.valueOf(longitude)); 
		}
        catch(Exception e)
        {
        	// Errors are only logged, and the status, possibly half updated, is still returned.
        	Log.i(LOG_ID, "Exception in checkGeofenceInOut "+e.getMessage());
        	e.printStackTrace();
        }
        return lastStatus;
    }

	public long getCurrentGeofenceId(double latitude,double longitude) {
        try {
            Log.i(LOG_ID, "In getCurrentGeofenceId : ");
            // map is replaced before scanning, so an earlier match never lingers in it.
            map = new HashMap<String,GeofenceDetail>();
            for(int i=0;i<geoMap.size();i++) {
                GeofenceDetail fenceBean = geoMap.get(i);
                
                CommonDao.appendLog("GeofenceDetail" +
	       		 "\nDispatch Actual Id:" + fenceBean.getX_DISPATCH_ACTUAL_ID()+
	       		 "\nDispatch Id :" + fenceBean.getX_DISPATCH_ID()+
	       		 "\nDispatch Stop Id :"+fenceBean.getX_DISPATCH_STOP_ID()+
	       		 "\nStoppage Actual Id"+fenceBean.getX_STOPPAGE_ACTUAL_ID() +
	       		 "\nDISPATCH_TYPE :"+fenceBean.getX_GEOFENCE_TYPE() +
       			"\nGeofence Id :"+fenceBean.getX_GEOFENCE_ID());

                // Null or any design type other than CIRCLE goes to the polygon test.
                if(!"CIRCLE".equalsIgnoreCase(fenceBean.getX_GEOFENCE_DESIGN_TYPE())) {
                    float cPoint=0;

                    List<GeofenceCordinates> gCordinates=fenceBean.getX_CORDINATES();

                    // ray casting: count polygon edges crossed to the west of the point
                    for (GeofenceCordinates geoCord : gCordinates) {
                        // The half-open latitude test counts a vertex shared by two edges once and
                        // never selects a flat edge, so the division below cannot divide by zero.
                        // For example, with edge (lat 0, long 0) to (lat 10, long 10) and point
                        // (5, 7), the edge spans latitude 5 and crosses at longitude 0 + 5/10 × 10
                        // = 5, which is west of 7, so the count becomes 1.
                        if (((geoCord.getX_LATI1() < latitude) && (geoCord.getX_LATI2() >= latitude)) ||
                                ((geoCord.getX_LATI2() < latitude) && (geoCord.getX_LATI1() >= latitude))) {
                            if (geoCord.getX_LONG1() + (latitude - geoCord.getX_LATI1()) / (geoCord.getX_LATI2() - geoCord.getX_LATI1()) * (geoCord.getX_LONG2() - geoCord.getX_LONG1()) < longitude) {
                                cPoint = cPoint + 1;
                            }
                        }
                    }
                    // An odd crossing count means inside, so in the example the single crossing
                    // returns this fence's id.
                    if((cPoint % 2) != 0) {
                        Log.i(LOG_ID, "Geofence Id : "+fenceBean.getX_GEOFENCE_ID());
                        lastGeoIndex = i;
                        map.put(fenceBean.getX_GEOFENCE_ID(), fenceBean);
                        return Long.parseLong(fenceBean.getX_GEOFENCE_ID());
                    }

                }else{
                    // The centre and radius are parsed from strings, so a non-numeric value throws
                    // and ends the whole scan with -1.
                    distance = getDistance(latitude, longitude, Double.valueOf(fenceBean.getX_LATITUDE()), Double.valueOf(fenceBean.getX_LONGITUDE()));
                    Log.i(LOG_ID, "calculated distance  : "+distance+" calculated latitude \t:"+latitude+" calculated longitude \t:"+longitude);
                    Log.i(LOG_ID, "bean radius \t: \t"+fenceBean.getX_RADIUS()+" bean latitude \t:\t"+fenceBean.getX_LATITUDE()+" bean longitude \t:\t"+fenceBean.getX_LONGITUDE());

                    // A point exactly on the radius counts as inside.
                    if(distance<=Double.valueOf(fenceBean.getX_RADIUS()))
                    {
                        Log.i(LOG_ID, "Geofence Id : "+fenceBean.getX_GEOFENCE_ID());
                        lastGeoIndex = i;

                        map.put(fenceBean.getX_GEOFENCE_ID(), fenceBean);
                        return Long.parseLong(fenceBean.getX_GEOFENCE_ID());
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // This is reached with no match or after an exception, and lastGeoIndex keeps its earlier
        // value.
        return -1L;
	}
 
 	    /**
 	     * Vincenty's inverse formula on the WGS-84 ellipsoid: it iterates the longitude difference
 	     * on the auxiliary sphere until it changes by at most 1e-12 or 100 passes run out, then
 	     * applies a series correction and returns metres. For example, two points on the equator
 	     * one degree of longitude apart give a × π/180 ≈ 111319.49 m. Any exception returns 0.
 	     */
 	    private  Double getDistance(double lat1,double lon1,double lat2,double lon2)
	   {
	     double a = 6378137, b = 6356752.314245, f = 1 / 298.257223563; // WGS-84 ellipsiod
	     
	     double L = Math.toRadians(lon2-lon1), U1 = Math.atan((1-f) * Math.tan(Math.toRadians(lat1))), U2 = Math.atan((1-f) * Math.tan(Math.toRadians(lat2))), sinU1 = Math.sin(U1), cosU1 = Math.cos(U1), sinU2 = Math.sin(U2), cosU2 = Math.cos(U2);
	     double lambda = L, lambdaP, iterLimit = 100;
	     double sinSigma = 0, cosSigma = 0, sigma = 0, sina=0, cos2a = 0;
	     double cos2sigma=0;
	     try
	     {
	    	 do {
	         double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
	         sinSigma = Math.sqrt((cosU2 * sinLambda) * (cosU2 * sinLambda) + (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda) * (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda));
	          if (sinSigma==0) return (double) 0;  // co-incident points

	         cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
	         sigma = Math.atan2(sinSigma, cosSigma);
	         sina = cosU1 * cosU2 * sinLambda / sinSigma;
	         cos2a = 1 - sina * sina;
	         cos2sigma = cosSigma - 2 * sinU1 * sinU2 / cos2a;
	         if (Double.isNaN(cos2sigma)) cos2sigma = 0;  // equatorial line: cosSqa=0
	         double C = f / 16 * cos2a * (4 + f * (4 - 3 * cos2a));
	         lambdaP = lambda;
	         lambda = L + (1 - C) * f * sina * (sigma + C * sinSigma * (cos2sigma + C * cosSigma * (-1 + 2 * cos2sigma * cos2sigma)));
	          

	        // The negated test also exits if lambda becomes NaN, since any comparison with NaN is
	        // false.
	        if (!(Math.abs(lambda-lambdaP) > 1e-12 )) break;
	        iterLimit -=1;
	        
	         }
	         while (iterLimit>0);
	         if (iterLimit==0) return (double)0.000;  // formula failed to converge

	     // uSq is zero along the equator, where A is 1 and B is 0, so s reduces to b × sigma.
	     double uSq = cos2a * (a * a - b * b) / (b * b);
	     double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
	     double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
	     double deltaSigma = B * sinSigma * (cos2sigma + B / 4 * (cosSigma * (-1 + 2 * cos2sigma * cos2sigma) - B / 6 * cos2sigma * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2sigma * cos2sigma)));
	     double s = b * A * (sigma - deltaSigma);

	     return s;
	     }
	     catch(Exception e)
	     {
	    	 e.printStackTrace();
	    	 return 0.000d;
	     }
	   }
}
