/*
 * Reverse geocodes one point on a background thread through the Google geocoding web service and
 * hands the parsed parts to the object given to the constructor. doInBackground returns the raw
 * JSON body, or null on any failure; onPostExecute turns that into either a found address or a
 * call with empty strings and isAddressFound false. The text view and log id pass through
 * untouched so the callback knows which item to update.
 */
package com.fenterex.map;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAddress extends AsyncTask<Void, Void, String> {

	/**
	 * Must implement AddressInterface: it is cast in onPostExecute before the try, so a wrong type
	 * throws there instead of reporting not found.
	 */
	private Object obj;
	private TextView textView;
	private double lat, lng;
	private long vehicleLogId;
	public GetAddress(Object obj, double latitude, double longitude,
			TextView textView, long vehicleLogId) {
		this.lat = latitude;
		this.lng = longitude;
		this.obj = obj;
		this.textView = textView;
		this.vehicleLogId = vehicleLogId;
		// The task starts from the constructor after every field is set, so creating an instance
		// is the whole call and must happen where AsyncTask.execute is allowed.
		execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		// Coordinates are joined in Double's default text form, e.g. 12.5 and 77.25 give
		// latlng=12.5,77.25.
		String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
				+ lat + "," + lng + "&sensor=false";
		// The route planner is built on the default proxy selector, so the request follows the
		// device's proxy settings.
		HttpClient client = new DefaultHttpClient();
		((DefaultHttpClient) client).setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), null));
		HttpGet get = new HttpGet(url);
		
		try {
			HttpResponse httpResponse = client.execute(get);
			InputStream inputStream = httpResponse.getEntity().getContent();
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			StringBuilder stringBuilder = new StringBuilder();

			String bufferedStrChunk = null;

			while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
				stringBuilder.append(bufferedStrChunk);
			}			
			bufferedReader.close();
			return stringBuilder.toString();
		} catch (ClientProtocolException cpe) {
			System.out
					.println("First Exception caz of HttpResponese :" + cpe);
			cpe.printStackTrace();
		} catch (IOException ioe) {
			System.out.println("Second Exception caz of HttpResponse :" + ioe);
			ioe.printStackTrace();
		} catch (Exception ioe) {
			System.out.println("Third Exception caz of HttpResponse :" + ioe);
			ioe.printStackTrace();
		} finally {
			// Runs on success and after every caught failure, releasing the connection once the
			// body has been read.
			client.getConnectionManager().shutdown();
		}
		// Reached only after a caught exception; null makes onPostExecute report the address as
		// not found.
		return null;
	}

	
	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		AddressInterface geoInterface = (AddressInterface) obj;
		try {
			if (response != null) {
				
				String[] array = getResponseInArray(response);
				String streetNo = array[0];
				String route = array[1];
				// E.g. street number "12" and route "Main St" give "12 Main St"; with no number it
				// is just the route.
				String address1 = streetNo.equalsIgnoreCase("") ? "" : streetNo
						+ " ";
				address1 += route;
				String sublocality = array[2];
				String locality = array[3];				
				String administrativeArea1 = array[4];				
				String country = array[5];				
				String postalCode = array[6];
				// Street line and sublocality are skipped with their commas when empty, while
				// locality, state, postal code and country are always joined, e.g. "12 Main St,
				// Old Town, Springfield, IL-62701, US".
				String address = address1.equalsIgnoreCase("") ? ""
						: address1 + ", ";
				address += sublocality.equalsIgnoreCase("") ? ""
						: sublocality + ", ";
				address += locality;				
				address += ", ";			
				address += administrativeArea1;				
				address += "-";			
				address += postalCode;
				address += ", ";
				address += country;
				
				Log.i("info", "address1 :" + address1);
				Log.i("info", "address2 :" + sublocality);
				Log.i("info", "fullAddress :" + address);
				
				// Sublocality goes out as address2, locality as city and the first-level
				// administrative area as state; the flag is true even when some parts are empty.
				geoInterface.getAddress(address1, sublocality, locality, administrativeArea1,
						country, postalCode,address,textView,vehicleLogId,true);
				
			} else{
				geoInterface.getAddress("", "", "", "", "", "","",textView,vehicleLogId,false);
			}

		} catch (Exception e) {
			// Any exception here, including the JSONException rethrown by the parser, ends in the
			// same empty not-found call as a null response.
			geoInterface.getAddress("", "", "", "","", "", "",textView,vehicleLogId,false);
			Log.i("info", "exception :" + e.getMessage());
		}
	}


	/**
	 * Fills seven slots in a fixed order: street number, route, sublocality, locality, state,
	 * country and postal code, each left "" when no component matches.
	 */
	private String[] getResponseInArray(String response)throws Exception {
		String array[] = new String[7];
		for(int i=0;i<array.length;i++){
			array[i] = "";
		}
		JSONArray jsonArray;
		try {
			
			// A JSONException is passed on to the caller, so an empty results list is reported as
			// not found.
			JSONObject jsonObject = new JSONObject(response);
			
			// Only the first result's components are read.
			jsonArray = jsonObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");

			for(int i=0;i<jsonArray.length();i++){
				// Only the first type of each component is compared, and a later component of the
				// same type overwrites an earlier one; street number and state take short_name,
				// the rest long_name.
				String value = jsonArray.getJSONObject(i).getJSONArray("types").getString(0);
				
				if(value.equalsIgnoreCase("street_number")){
					array[0] = jsonArray.getJSONObject(i).getString("short_name");
				}else if(value.equalsIgnoreCase("route")){
					array[1] = jsonArray.getJSONObject(i).getString("long_name");
				}else if(value.equalsIgnoreCase("sublocality")){
					array[2] = jsonArray.getJSONObject(i).getString("long_name");
				}else if(value.equalsIgnoreCase("locality")){
					array[3] = jsonArray.getJSONObject(i).getString("long_name");
				}else if(value.equalsIgnoreCase("administrative_area_level_1")){
					array[4] = jsonArray.getJSONObject(i).getString("short_name");
				}else if(value.equalsIgnoreCase("country")){
					array[5] = jsonArray.getJSONObject(i).getString("long_name");
				}else if(value.equalsIgnoreCase("postal_code")){
					array[6] = jsonArray.getJSONObject(i).getString("long_name");
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
		return array;
	}

	
}
