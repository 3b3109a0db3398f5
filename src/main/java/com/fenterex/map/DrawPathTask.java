/*
 * Copies the given stops, sorts the copy by numeric stop sequence, and adds each stop's parsed
 * latitude and longitude to one blue polyline of width 5 on the map. When fewer than two stops
 * have usable coordinates, only a toast shows and nothing is drawn. The activity serves only for
 * that toast, the map only for the polyline.
 */
package com.fenterex.map;

import android.app.Activity;
import android.graphics.Color;
import android.widget.Toast;

import com.fenterex.geofencemonitoring.GeofenceDetail;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws the path of a dispatch on the map: one polyline through its stops in stop sequence order.
 */
public class DrawPathTask {

	private Activity activity;
	private GoogleMap googleMap;

	public DrawPathTask(Activity activity, GoogleMap googleMap) {
		this.activity = activity;
		this.googleMap = googleMap;
	}

	/**
	 * Stops without coordinates are skipped; a blank sequence sorts first.
	 */
	public void drawPath(List<GeofenceDetail> geofenceList) {
		// Sorting a copy leaves the caller's list in its own order.
		List<GeofenceDetail> stops = new ArrayList<GeofenceDetail>(geofenceList);
		Collections.sort(stops, new Comparator<GeofenceDetail>() {
			@Override
			public int compare(GeofenceDetail first, GeofenceDetail second) {
				// Sequences compare as numbers, so "10" follows "9", where a string compare would
				// put it first.
				return Double.compare(sequence(first), sequence(second));
			}
		});
		PolylineOptions path = new PolylineOptions();
		// Counts parsed stops only: three stops with one bad latitude give 2 points and still
		// draw.
		int points = 0;
		for (GeofenceDetail stop : stops) {
			try {
				path.add(new LatLng(Double.parseDouble(stop.getX_LATITUDE()), Double.parseDouble(stop.getX_LONGITUDE())));
				points++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// One point cannot form a line, so 0 or 1 usable stops end here.
		if (points < 2) {
			Toast.makeText(activity, "Not enough stops to draw the path.", Toast.LENGTH_SHORT).show();
			return;
		}
		googleMap.addPolyline(path.width(5).color(Color.BLUE));
	}

	/**
	 * A null, blank or non-numeric sequence becomes 0 and sorts ahead of positive sequences;
	 * Collections.sort is stable, so ties keep their input order.
	 */
	private static double sequence(GeofenceDetail stop) {
		try {
			return Double.parseDouble(stop.getX_STOP_SQUENCE());
		} catch (Exception e) {
			return 0;
		}
	}
}
