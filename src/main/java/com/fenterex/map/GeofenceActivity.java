/*
 * Shows a draggable marker at the coordinates from the launching intent, with a circle of the
 * intent's radius around it, and mirrors the point, radius and a click id into static fields of
 * PopUp. When a drag ends, the map is cleared and redrawn at the marker's new position and PopUp
 * is updated again, so PopUp holds the centre of the last drawn geofence.
 */
package com.fenterex.map;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenterex.R;
import com.fenterex.popup.PopUp;

public class GeofenceActivity extends FragmentActivity implements
		GoogleMap.OnMarkerDragListener {
	private GoogleMap googleMap;
	private int distance, viewId;
	private double lat, lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dispatch_map_layout);	
		// Absent coordinate extras default to 0, which places the marker at latitude 0, longitude
		// 0.
		lat = getIntent().getDoubleExtra("latitude", 0);
		lng = getIntent().getDoubleExtra("longitude", 0);
		// An absent "Geofence Radius" key reads as 0 and draws a circle of zero radius.
		distance = getIntent().getExtras().getInt("Geofence Radius");
		viewId = getIntent().getExtras().getInt("Clickid");
		getIntent().getExtras().getString("Geofence");
		googleMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapView)).getMap();
		googleMap.setOnMarkerDragListener(this);
		setMarkerOnMap(lat, lng);
		setPopUpDetail();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	private void setMarkerOnMap(double lat, double lng) {
		// create marker
		final MarkerOptions marker = new MarkerOptions()
				.position(new LatLng(lat, lng)).title("Source Location")
				.draggable(true)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.source_marker));

		// add the marker and the geofence circle around it
		googleMap.addMarker(marker);
		// The circle radius is in metres and the fill is opaque white; the stroke is left at the
		// library default.
		googleMap.addCircle(new CircleOptions()
				.center(new LatLng(lat, lng))
				.radius(Double.valueOf(distance))
				.fillColor(Color.parseColor("#ffffff")));
	}

	private void setPopUpDetail() {
		// PopUp's fields are static, so each call overwrites values shared with every reader of
		// PopUp.
		PopUp.lat = lat;
		PopUp.lon = lng;
		PopUp.geofenceRadius = distance;
		PopUp.popUpId = viewId;
	}

	@Override
	public void onMarkerDrag(Marker arg0) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		LatLng position = marker.getPosition();
		lat = position.latitude;
		lng = position.longitude;
		// Clearing first removes the old marker and circle; without it the previous circle would
		// stay at the old centre.
		googleMap.clear();
		setMarkerOnMap(lat, lng);
		setPopUpDetail();
	}

	@Override
	public void onMarkerDragStart(Marker arg0) {
	}

}
