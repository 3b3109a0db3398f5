/*
 * Static helpers for forward and reverse geocoding over HTTP, picking a last known device
 * location, estimating a map zoom from a distance, and computing straight-line distances with
 * rough travel times. The network methods block the calling thread, read the whole body before
 * parsing JSON, and return null instead of throwing on the failures they catch. Distances come
 * from Location.distanceBetween, and the two formatted-string methods build on the km and miles
 * methods.
 */
package com.fenterex.map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleGoogleMap {
		
	Context context;
	
	
	
	
	//Used for getting latitude and longitude from address
	public static GeoPoint getLocationFromAddress(Context context, String searchFor){
		
		// searchFor is percent-encoded, so spaces and reserved characters stay inside the address value.
		String addressUrlString="http://maps.google.com/maps/api/geocode/json?address="+Uri.encode(searchFor)+"&sensor=false";	

		String response="";
		// Stays null unless the status is OK, so a non-OK status or any caught exception returns
		// null.
		GeoPoint gp = null;
		try{				
			// A URISyntaxException from this line falls to the last, general catch.
			URI addressURI = new URI(addressUrlString);
			HttpGet gametaskget = new HttpGet(addressURI);
			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse rsp = httpclient.execute(gametaskget);
			HttpEntity entity = rsp.getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
			String buff;				
			while((buff=in.readLine())!=null) {
			response+=buff;
			}	
			JSONObject jsonObject = new JSONObject(response);
			String address = jsonObject.getString("status").toString();
			if (address.equalsIgnoreCase("OK")) {
				// Only the first result's geometry.location is used.
				double lon = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
				double lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
				// GeoPoint takes integer microdegrees; the cast truncates toward zero, e.g.
				// 12.3456789 becomes 12345678.
				gp=new GeoPoint((int)(lat*1E6), (int)(lon*1E6));
			}				
			} catch (IOException e1) {
			e1.printStackTrace();
			} catch (JSONException e1) {
			e1.printStackTrace();
			}catch (Exception e1) {
			e1.printStackTrace();
			}			
			return gp;
	}
	
	
	/**
	 * Returns null on an I/O or JSON failure, or when Placemark is empty. Otherwise the result
	 * reflects the last placemark that has every field, or is empty when none has.
	 */
	public static Map<String, String> getAddressFromLocation(Context context,
			 double latitude,double longitude){
		Map<String, String> map = null;		
		// Latitude and longitude are appended in Double's default text form.
		String AddressUrlString=
		"http://maps.google.com/maps/geo?q="
		+latitude
		+","
		+longitude
		+"&output=json&sensor=false";
		Log.i("info", "AddressUrlString ::"+AddressUrlString);
		String response="";
		JSONArray responseArray = null;
		try{				
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(AddressUrlString);				
			HttpResponse rsp = httpclient.execute(httpget);
			HttpEntity entity = rsp.getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));			
			String buff;				
			while((buff=in.readLine())!=null) {
			response+=buff;
			}	
			JSONObject jsonObject = new JSONObject(response);
			
			responseArray = jsonObject.getJSONArray("Placemark");
			} catch (IOException e1) {
			e1.printStackTrace();
			return map;
			} catch (JSONException e1) {
			e1.printStackTrace();
			return map;
			}			
			for(int i = 0; i < responseArray.length(); i++){					 			

				 try {
					 	// The map is made once, and the puts run only after every field is read.
					 	// A placemark missing any field therefore leaves the earlier values in
					 	// place.
					 	if (map == null) map = new HashMap<String, String>();

					 	// Each placemark must have AddressDetails, Country, AdministrativeArea,
					 	// Locality, an AddressLine array and PostalCode; a missing level throws
					 	// JSONException and only that placemark is skipped.
					 	JSONObject temp = responseArray.getJSONObject(i);
					 	 JSONObject addressStringObj = 
					 		 temp.getJSONObject("AddressDetails");
					 	 JSONObject countryString = 
					 		 addressStringObj.getJSONObject("Country");
					 	 JSONObject addressString = 
					 		 countryString.getJSONObject("AdministrativeArea");
					 	 JSONObject localityString = 
					 		 addressString.getJSONObject("Locality");
					 	 String cityName = localityString.getString("LocalityName");
					 	 Log.i("info", "LocalityName ::"+cityName);
					 	 JSONArray AddressLineArray = localityString.getJSONArray("AddressLine");
					 	 String streetName = (String)AddressLineArray.get(0);
					 	Log.i("info", "streetName ::"+streetName);
					 	JSONObject postalString = 
					 		 localityString.getJSONObject("PostalCode");
					 	String zipCode = postalString.getString("PostalCodeNumber");
					 	Log.i("info", "pinCode ::"+zipCode);
					 	String stateName = addressString.getString("AdministrativeAreaName");
					 	Log.i("info", "stateName ::"+stateName);
					 	String countryName = countryString.getString("CountryName");
					 	Log.i("info", "countryName ::"+countryName);

					 	
					 	// Callers read the result under these five keys.
					 	map.put("streetName", streetName);
					 	map.put("cityName", cityName);
					 	map.put("stateName", stateName);
					 	map.put("zipCode", zipCode);
					 	map.put("countryName", countryName);
					 	
					 } catch (JSONException e) {
					  e.printStackTrace();
					 }
					}
		return 	map;		
		}
		
	
	/**
	 * Returns the location of the last provider that has a last known location. It returns null
	 * when no provider has one, no provider is enabled or an
	 * exception occurs.
	 */
	public static Location getCurrentLocation(Context context){
		
		Location loc=null;
		Location found=null;
		try {
			LocationManager locationManager=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			 
			// getProviders(true) lists only enabled providers, so the isProviderEnabled result
			// below is only logged.
			List<String> providers = locationManager.getProviders(true);
			if (providers.size() > 0)
				Log.i("info", " providers.get(0) "+providers.get(0).toString());
			if (providers.size() > 1)
				Log.i("info", " providers.get(1) "+providers.get(1).toString());
			  
			for (String provider_lcl : providers) {
				
			  boolean isProvEnabled = locationManager.isProviderEnabled(provider_lcl);
			  
			  Log.i("info", "Provider "+provider_lcl+ " is "+isProvEnabled);
			  
			  loc = locationManager.getLastKnownLocation(provider_lcl);
			  
			  // A provider with no last fix falls back to the location already found, so a later
			  // empty provider does not wipe an earlier result.
			  if (loc == null)
			     loc = found;
			  else
			  {
				  loc = locationManager.getLastKnownLocation(provider_lcl);
				  if(loc == null)
					   break;
				  found = loc;
			  }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 return loc;

	}
	
	/**
	 * Counts zoom levels by halving metres per pixel, starting from the equator length over 256,
	 * until the screen width at that scale no longer exceeds radius in metres. E.g. 1080 px and a
	 * 1000 m radius: 40075004 / 256 is about 156543 m per pixel, the loop runs for 18 halvings
	 * while a * 1080 > 1000, giving 19. Any exception leaves the result at 1.
	 */
	private static int calculateZoomLevel(Activity context,double radius) {

		int zoom_level=1;
		try
		{
			DisplayMetrics metrics = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			Log.i("info","Radius is :: "+radius);	
			double theoradius = 4.0075004E7;
			double widthInPixels = metrics.widthPixels;
			Log.i("info", "widthInPixels  :: "+widthInPixels);
			double hypot = theoradius / 256;
			for (double a = hypot; a * (widthInPixels) > radius; a /= 2) {
			    zoom_level++;
			    Log.i("info", "Meter in pixel :: "+a);					    
			}
			
			Log.i("info", "zoom level = " +zoom_level);
			

		}
		catch(Exception ex)
		{
			ex.printStackTrace();

		}
		return zoom_level;
		}    
	
	/**
	 * get the best zoom level based on radius
	 * 
	 * @param radius
	 *            - the radius
	 * @return zoom level, between 1 and 21
	 */
	public static byte zoomLevel(double radius) {
	   byte actualZoom = 1;
	   double equatorLength = 40075; // in km
	   double widthInKm = radius;
	   try {
		   // Radius is taken as a width in kilometres and roughZoom is log2(40075 / width);
		   // rounding, then bumping up when rough exceeds the rounded value, yields the ceiling.
		   // E.g. 10 km gives 11.97, rounded to 12; 30 km gives 10.38, rounded to 10 then bumped
		   // to 11.
		   double roughZoom = Math.log(equatorLength / widthInKm) / Math.log(2.0);
		   actualZoom = (byte) (int) Math.round(Math.log(equatorLength / widthInKm) / Math.log(2.0));
		    	
		   if( roughZoom > actualZoom ) {
		       actualZoom++;
		   }
		    	
		    Log.i("info", "actual_zoom: " + actualZoom);
		    	
		    // Out-of-range results are clamped, e.g. a 0.001 km width gives about 25.3 and ends as
		    // 21.
		    if( actualZoom > 21) {
		    	actualZoom = 21;
		    }
		    	
		    if(actualZoom < 1) {
		        actualZoom = 1;
		    }
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
	    	
		return actualZoom;
	}
	
	public static double calculateDistanceInKm(double startLat,double startLong,double endLat,double endLong)
	{
		double distance_in_km = 0;
		float[] distance = new float[1];
		
		// distanceBetween writes the distance in metres into distance[0]; it is a float, so the
		// result carries float precision.
		Location.distanceBetween(startLat, startLong, endLat, endLong, distance);
		
		distance_in_km = distance[0]/1000;
		
		return distance_in_km;
	
		
		
	}

	public static double calculateDistanceInMiles(double startLat,double startLong,double endLat,double endLong)
	{
		double distance_in_miles = 0;
		float[] distance = new float[1];
		
		Location.distanceBetween(startLat, startLong, endLat, endLong, distance);
		
		// Metres times 0.000621371 miles per metre, e.g. 1609 m gives about 0.9998 miles.
		distance_in_miles = distance[0] * 0.000621371;
		return distance_in_miles;		
		
	}
	public static String calculateDistanceAndTimeInKm(double startLat,double startLong,double endLat,double endLong) {

		String output;
		
		double distance_in_km = HandleGoogleMap.calculateDistanceInKm(startLat, startLong, endLat, endLong);
		double avg_speed = 40;
		// Time assumes a flat 40 km/h; under one hour it is shown in minutes, e.g. 10 km gives
		// 0.25 h and "10 Km / 15 min", while 60 km gives "60 Km / 1.5 hrs".
		double time = distance_in_km / avg_speed;
		
		// "##.##" shows at most two decimals and drops trailing zeros while keeping every integer
		// digit, e.g. 123.456 becomes "123.46"; the decimal separator follows the default locale.
		DecimalFormat df = new DecimalFormat("##.##");
		
		if(time < 1)
		{
			output = df.format(distance_in_km)+ " Km / " + df.format(time *60) +" min";
		}
		else
			output = df.format(distance_in_km) + " Km / " + df.format(time) +" hrs";
		
		return output;
		
		
	}
	
	public static String calculateDistanceAndTimeInMiles(double startLat,double startLong,double endLat,double endLong)
	{
		String output = null;
		try {
			double distance_in_miles = HandleGoogleMap.calculateDistanceInMiles(startLat, startLong, endLat, endLong);
			double avg_speed = 25;
			// Assumes a flat 25 mph and always reports hours, e.g. 12.5 miles gives "12.5 miles /
			// 0.5 hrs"; output stays null only if an exception is caught.
			double time = distance_in_miles / avg_speed;
			DecimalFormat df = new DecimalFormat("##.##");
			output = df.format(distance_in_miles)+" miles / "+ df.format(time) +" hrs";
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		return output;
		
	}

}
