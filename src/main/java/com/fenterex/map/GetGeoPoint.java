/*
 * initAddressDetail starts a fresh AsyncTask for each call: the background step URL-encodes the
 * address, fetches the geocode JSON and reads the location of the first result when status is OK.
 * onPostExecute then hands latitude and longitude to the receiver with the unchanged requestCode,
 * so one receiver can tell several requests apart. Network errors, bad JSON and a non-OK status
 * all end with 0,0; no state survives between calls.
 */
package com.fenterex.map;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Geocodes an address through the Google Geocoding web service in the background and hands the
 * point to a GeoPointInterface on the UI thread; 0,0 when nothing is found.
 */
public class GetGeoPoint {

	public void initAddressDetail(final int requestCode, final GeoPointInterface geoPointInterface, final String address) {
		new AsyncTask<Void, Void, double[]>() {

			@Override
			protected double[] doInBackground(Void... params) {
				// Index 0 holds latitude, 1 longitude; both stay 0 unless a result is read.
				double[] point = { 0, 0 };
				HttpURLConnection connection = null;
				try {
					URL url = new URL("http://maps.googleapis.com/maps/api/geocode/json?address="
							+ URLEncoder.encode(address, "UTF-8") + "&sensor=false");
					connection = (HttpURLConnection) url.openConnection();
					// Lines are joined without separators, which the JSON parser tolerates.
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					StringBuilder response = new StringBuilder();
					String buff;
					while ((buff = in.readLine()) != null)
						response.append(buff);
					in.close();
					JSONObject jsonObject = new JSONObject(response.toString());
					// Only the first result is used, as in HandleGoogleMap.getLocationFromAddress.
					if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
						JSONObject location = jsonObject.getJSONArray("results").getJSONObject(0)
								.getJSONObject("geometry").getJSONObject("location");
						point[0] = location.getDouble("lat");
						point[1] = location.getDouble("lng");
					}
				} catch (Exception e) {
					Log.i("info", "GetGeoPoint failed for " + address + " : " + e.getMessage());
				} finally {
					// In finally, so the connection is released also when reading or parsing
					// threw.
					if (connection != null)
						connection.disconnect();
				}
				return point;
			}

			@Override
			protected void onPostExecute(double[] point) {
				// Runs on the UI thread, after doInBackground returns.
				geoPointInterface.getLatitudeLongitude(requestCode, point[0], point[1]);
			}
		}.execute();
	}
}
