/*
 * Shows today's stops for the stored dispatch as map markers and moves a current-location marker
 * to the stored coordinates every 10 seconds. onCreate loads the stops through StopsListTask,
 * builds the markers and their info windows with CommonDispatchStudentMapTask, and starts the
 * repeating runnable; onDestroy removes it. The menu can draw a route through the stops and
 * toggles whether location updates move the camera. toggleFlag carries that choice from
 * onOptionsItemSelected to changeCurrentLocation.
 */
package com.fenterex.driver;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenterex.R;
import com.fenterex.geofencemonitoring.GeofenceDetail;
import com.fenterex.map.DrawPathTask;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.util.HashMap;
import java.util.List;

/**
 * <h1>MapActivity</h1> <b>Description:</b><br>
 * Shows the stops of the current dispatch, its route and the current
 * location on a map
 */
public class MapActivity extends FragmentActivity {

	private GoogleMap google_map;
	/**
	 * Only one current-location marker is kept; each update removes the previous one before adding
	 * a new one.
	 */
	private Marker currentMarker = null;
	/**
	 * Id of the latest current-location marker; it is still empty when onCreate builds the info
	 * windows, since the first update runs 10 seconds later.
	 */
	String currentMarkerId = "";
	private List<GeofenceDetail> getGeofenceList = null;
	/**
	 * Stop details keyed by the strings createMarkers returns, passed on to
	 * createInfoWindowOfMarkers.
	 */
	private HashMap<String, GeofenceDetail> markers = new HashMap<String, GeofenceDetail>();
	private MenuItem menuItem_fetchRoute = null;
	private MenuItem item_map_zoom = null;
	private AppPreferences mPrefs;
	private Handler handler = new Handler();
	/**
	 * When true, each location update recenters the camera and zooms to 14; when false, only the
	 * marker moves.
	 */
	private boolean toggleFlag = true;

	private CommonDispatchStudentMapTask mapTaskObjt = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dispatch_map_layout);

		try {

			mPrefs = AppPreferences.getAppPreferences(this);
			String dispatchActualId = mPrefs.getStringValue(
					"dispatch_Actual_id", "");

			Log.i("info", "dispatchActualId id :" + dispatchActualId);

			google_map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapView)).getMap();

			// The first location update is scheduled 10 seconds after creation, before the stops
			// are loaded.
			handler.postDelayed(r, 10 * 1000);

			mapTaskObjt = new CommonDispatchStudentMapTask(MapActivity.this);

			// With no dispatch id stored, no stops or markers are created and getGeofenceList
			// stays null.
			if (dispatchActualId != null
					&& !"".equalsIgnoreCase(dispatchActualId)) {

				getGeofenceList = new StopsListTask(this)
						.getGeofenceListByDispatchActualId(dispatchActualId,
								DateTimeConverterFunction.todayDate("yyyy-MM-dd"));
					
				markers = mapTaskObjt.createMarkers(google_map,
						getGeofenceList);
				mapTaskObjt.createInfoWindowOfMarkers(google_map, markers,
						currentMarkerId);
				
			}
		} catch (Exception e) {
			// Any failure during setup is printed, and the screen stays open with whatever was
			// built before it.
			e.printStackTrace();

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// Removing the callback stops the self-reposting runnable from touching the map after the
		// activity is gone.
		handler.removeCallbacks(r);
		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dispatch_log_menu, menu);
		item_map_zoom = menu.findItem(R.id.map);
		item_map_zoom.setVisible(true);
		menuItem_fetchRoute = menu.findItem(R.id.fetch_direction);
		// The route item is shown only when the task object's flag allows it.
		if (mapTaskObjt != null && mapTaskObjt.getX_FEATCH_ROUTE_MAP()) {
			menuItem_fetchRoute.setVisible(true);
			menuItem_fetchRoute.setEnabled(true);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.fetch_direction:
			// The route is drawn from the loaded stops, and the item is then disabled, so it runs
			// once while this menu lasts.
			new DrawPathTask(this, google_map)
					.drawPath(getGeofenceList);
			menuItem_fetchRoute.setEnabled(false);
			break;

		case R.id.map:

			// Flips camera-follow and swaps the icon to match: gps_off when following stops,
			// gps_on when it resumes.
			if (toggleFlag) {
				toggleFlag = false;
				item_map_zoom.setIcon(R.drawable.gps_off_icon);
			} else {
				toggleFlag = true;
				item_map_zoom.setIcon(R.drawable.gps_on_icon);
			}
			break;

		}
		return false;
	}

	/**
	 * Replaces the current-location marker at the given point and records its id; camera moves
	 * happen only when toggleFlag is true, and any error is printed.
	 */
	private void changeCurrentLocation(double lat, double lng) {

		try {

			LatLng latLng = new LatLng(lat, lng);

			if (currentMarker != null)
				currentMarker.remove();

			currentMarker = google_map.addMarker(new MarkerOptions()
					.position(latLng).icon(
							BitmapDescriptorFactory
									.fromResource(R.drawable.curr_marker)

					));
			if (toggleFlag) {
				google_map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
				google_map.animateCamera(CameraUpdateFactory.zoomTo(14));
			}

			currentMarkerId = currentMarker.getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishes this screen, then opens the dashboard with ISFIRST set to false.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		Intent i = new Intent(this, DriverDashBoardSecondActivity.class);
		i.putExtra("ISFIRST", false);
		startActivity(i);
	}

	/**
	 * Reads the stored latitude and longitude (default 0.0), updates the marker, then reposts
	 * itself every 10 seconds until onDestroy removes it.
	 */
	private Runnable r = new Runnable() {
		@Override
		public void run() {

			changeCurrentLocation(Double.parseDouble(mPrefs.getStringValue(
					"latitude", "0.0")),
					Double.parseDouble(mPrefs.getStringValue(
							"longitude", "0.0")));
			handler.postDelayed(this, 10 * 1000);
		}
	};

}
