/*
 * Shows one dispatch on a Google map for a selected date. Stop geofences become markers, and the
 * driver's stored position is redrawn as a marker every 10 seconds. The dispatch bean and date
 * string come from intent extras in onCreate and are reused by every menu action. The date is
 * converted from the user's date_format preference to yyyy-MM-dd before lookups. Start and
 * complete choices go through a confirmation dialog whose last argument matches the name of a
 * public Boolean callback below; these callbacks call StatusDispatchTask and then toggle menu
 * items. The vehicle-log item plots logged positions from the local database as rotated arrow
 * markers.
 */
package com.fenterex.driver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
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
import com.fenterex.adapter.DispatchOrderListAdapter;
import com.fenterex.adapter.DispatchStopsListAdapter;
import com.fenterex.beans.DispatchBean;
import com.fenterex.beans.StopsBean;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.geofencemonitoring.GeofenceDetail;
import com.fenterex.map.DrawPathTask;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CustomAlertDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DispatchMapActivity extends FragmentActivity {
	private DispatchOrderListAdapter dispatchOrderListAdapter;
	private DispatchStopsListAdapter dispatchStopsListAdapter;

	private GoogleMap google_map;

	private Menu menu;
	private AppPreferences mPrefs;
	private DispatchBean dispatchBean;
	private String selectDate;
	private List<GeofenceDetail> geoDetailList;
	private List<LatLng> latLngList;
	String currentMarkerId = "";
	/**
	 * Holds the driver-position marker so each update can remove the previous one before adding
	 * the next, keeping only one such marker on the map.
	 */
	private Marker currentMarker = null;

	private Handler handler = new Handler();

	/**
	 * Replaced in onCreate by the map returned from createMarkers, keyed by string, with each
	 * value the geofence it was drawn from.
	 */
	private HashMap<String, GeofenceDetail> markers = new HashMap<String, GeofenceDetail>();

	private CommonDispatchStudentMapTask mapTaskObjt = null;

	// auto move camera
	private boolean locationFlag = true;

	private Runnable locationUpdater = new Runnable() {

		@Override
		public void run() {
			// Position values are read from app preferences as strings; when none are stored, the
			// "0.0" defaults put the marker at latitude 0, longitude 0.
			double latitude = Double.parseDouble(mPrefs.getStringValue(
					"latitude", "0.0"));
			double longitude = Double.parseDouble(mPrefs.getStringValue(
					"longitude", "0.0"));
			changeCurrentLocation(latitude, longitude);

			// Posting itself again keeps the 10000 ms (10 s) cycle running. The first run is
			// scheduled in onCreate and again in onResume.
			handler.postDelayed(this, 10000);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dispatch_map_layout);
		Intent intent = this.getIntent();
		// The bean is read from the extra before anything else because the title, the geofence
		// lookup and every menu action depend on it.
		dispatchBean = (DispatchBean) intent
				.getSerializableExtra("DISPATCH_BEAN");
		String dispatchNo = dispatchBean.getDispatchNo();
		getActionBar().setTitle(dispatchNo);

		// The date stays in the user's date_format, so it can be compared directly with todayDate
		// in the same format.
		selectDate = getIntent().getStringExtra("SELECTDATE");
		mPrefs = AppPreferences.getAppPreferences(this);
		google_map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapView)).getMap();

		String dispatchActualId = mPrefs.getStringValue("dispatch_Actual_id",
				"");
		// Geofences are looked up by dispatch actual id when the dispatch is COMPLETE, or when it
		// is the running one: its actual id equals a non-empty stored dispatch_Actual_id. Example:
		// stored "57" and bean actual id "57" take this branch. A stored "" never matches, even
		// against an empty bean id. Otherwise the planned dispatch id is used.
		if (dispatchBean.getDispatchActualStatusName().equalsIgnoreCase(
				"COMPLETE")
				|| (dispatchActualId.equalsIgnoreCase(dispatchBean
						.getDispatchActualId())
				&& !dispatchActualId.equalsIgnoreCase(""))) {
			geoDetailList = new StopsListTask(this)
					.getGeofenceListByDispatchActualId(
							dispatchBean.getDispatchActualId(),
							DateTimeConverterFunction.convertDateFormat(
									selectDate, mPrefs.getStringValue(
											"date_format", ""), "yyyy-MM-dd"));

		} else {
			geoDetailList = new StopsListTask(this).getGeofenceListByDispatchId(
					dispatchBean.getDispatchId(),
					DateTimeConverterFunction.convertDateFormat(selectDate,
							mPrefs.getStringValue("date_format", ""),
							"yyyy-MM-dd"));
		}
		Log.i("exp", "geolist Size :: " + geoDetailList.size());
		mapTaskObjt = new CommonDispatchStudentMapTask(this);
		// Markers must exist before createInfoWindowOfMarkers runs, because that call is given
		// this map.
		markers = mapTaskObjt.createMarkers(google_map, geoDetailList);
		mapTaskObjt.createInfoWindowOfMarkers(google_map, markers,
				currentMarkerId);

		handler.postDelayed(locationUpdater, 10000);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs right after onCreate, which has already posted the updater. Removing it
		// first keeps a single 10-second chain instead of two interleaved ones.
		handler.removeCallbacks(locationUpdater);
		handler.postDelayed(locationUpdater, 10000);
	}

	@Override
	protected void onPause() {
		// Stopping the chain here halts map updates while the screen is not in the foreground;
		// onResume restarts it.
		handler.removeCallbacks(locationUpdater);
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dispatch_selected_menu, menu);
		// Kept so menuVisibility and the map_zoom case can find items later; callbacks that call
		// menuVisibility depend on this being set first.
		this.menu = menu;
		MenuItem menuItem_fetchRoute = (MenuItem) menu
				.findItem(R.id.direction);
		// Example: status ENTER and today's date shows start and hides complete. Status ENTER on
		// an earlier date falls through and is not COMPLETE, so menuVisibility(false, true) runs,
		// but complete stays hidden because its date check fails too. COMPLETE hides both.
		if (dispatchBean.getDispatchActualStatusName().equalsIgnoreCase("ENTER") && selectDate.equalsIgnoreCase(DateTimeConverterFunction
				.todayDate(mPrefs.getStringValue("date_format", "")))){
			menuVisibility(true, false);
		} else {
			if (dispatchBean.getDispatchActualStatusName().equalsIgnoreCase(
					"COMPLETE")) {
				menuVisibility(false, false);
			} else {
				menuVisibility(false, true);
			}

		}

		// Showing fetch route icon only when the map task allows it
		if (mapTaskObjt.getX_FEATCH_ROUTE_MAP()) {
			menuItem_fetchRoute.setVisible(true);
			menuItem_fetchRoute.setEnabled(true);
		}
		return true;
	}

	private void menuVisibility(boolean item1, boolean item2) {
		// show or hide start and complete menu item
		MenuItem item_start = (MenuItem) menu.findItem(R.id.disp_start);
		MenuItem item_comp = (MenuItem) menu.findItem(R.id.disp_comp);
		if (item1) {
			item_start.setVisible(true);
		} else {
			item_start.setVisible(false);
		}
		// Complete appears only when asked for and the selected date is today in the preferred
		// format.
		if (item2 && selectDate.equalsIgnoreCase(DateTimeConverterFunction
				.todayDate(mPrefs.getStringValue("date_format", "")))) {
			item_comp.setVisible(true);
		} else {
			item_comp.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.stop_details:
			// Open popup window for stop details
			showStopListView();
			break;
		case R.id.disp_start:
			// A non-empty dispatch_Actual_id preference marks another dispatch as running. The
			// user is offered to complete that one through previousStartDispatchTask instead of
			// starting this one.
			if (mPrefs.getStringValue("dispatch_Actual_id", "") != null
					&& !mPrefs.getStringValue("dispatch_Actual_id", "")
							.equalsIgnoreCase("")) {
				// Looks up the running dispatch's number by its stored id, only to show it in the
				// alert.
				String sql = "SELECT DISPATCH_NUMBER FROM TBL_DISPATCH_DAILY_ACTUAL WHERE DISPATCH_SCHEDULE_ID="
						+ mPrefs.getStringValue("dispatch_Actual_id", "");
				String dispatchNumber = new DataBaseCommonFunction()
						.getSingleValue(sql, this);
				new CustomAlertDialog(this)
						.showAlert(
								"Alert!",
								"YLog, Dispatch :: "
										+ dispatchNumber
										+ " is already running !\nDo you want to complete this dispatch?",
								1002, 0, "YES",
								"NO", "previousStartDispatchTask");

			} else {
				// Network is checked before the confirmation is shown, so the start dialog never
				// appears offline.
				if (CommonFunction.isNetworkAvailable(this)) {
					new CustomAlertDialog(
							this)
							.showAlert(
									"Please Confirm",
									"Are you sure that you want to start the trip : "
											+ dispatchBean.getDispatchNo(),
									1002, 0, "YES",
									"NO", "firstStartDispatchTask");
				} else {
					new CustomAlertDialog(this)
							.alertDialog("Please connect to working internet connection.");
				}
			}

			break;
		case R.id.disp_comp:
			new CustomAlertDialog(this)
					.showAlert(
							"Please Confirm",
							"Are you sure that you want to complete the trip : "
									+ dispatchBean.getDispatchNo(),
							1002, 0, "YES", "NO",
							"completeDispatchTask");
			break;
		case R.id.dispatch_detail:
			showDispatchDetails();
			break;
		case R.id.direction:
			DrawPathTask draw_path_obj = new DrawPathTask(this,google_map);
			draw_path_obj.drawPath(geoDetailList);
			break;
			case R.id.vehicle_log:
				// The selected date is parsed with the preferred format and converted to seconds,
				// which drawPath compares as Unix epoch seconds. A ParseException is only logged
				// and nothing is drawn.
				SimpleDateFormat sdfDate = new SimpleDateFormat(mPrefs.getStringValue("date_format", ""));
				try {
					Date date = sdfDate.parse(selectDate);
					Log.i("info", "date on show graph "+date);
					long sec = DateTimeConverterFunction.getSecondFromDate(date);
					Log.i("info", "sec at show graph "+sec);
					drawPath(sec);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
		case R.id.map_zoom:
			final MenuItem item_map_zoom = (MenuItem) menu
					.findItem(R.id.map_zoom);

			// Auto Move Camera On/Off
			if (locationFlag) {
				locationFlag = false;
				item_map_zoom.setIcon(R.drawable.gps_off_icon);
			} else {
				locationFlag = true;
				item_map_zoom.setIcon(R.drawable.gps_on_icon);
			}
			break;

		default:
			break;
		}

		// Returns false for every item, including those handled above.
		return false;
	}

	private void showStopListView() {
		// The stop list is rebuilt on each tap for the selected date and passed to the dialog as a
		// serializable extra.
		ArrayList<StopsBean> stopList = new StopsListTask(this)
				.setDispatchStops(
						dispatchBean,
						DateTimeConverterFunction.convertDateFormat(selectDate,
								mPrefs.getStringValue("date_format", ""),
								"yyyy-MM-dd"));
		Intent intent = new Intent(this, DispatchStopDialogActivity.class);
		intent.putExtra("STOP_LIST", stopList);
		intent.putExtra("selected_date", selectDate);
		startActivity(intent);
	}

	private void showDispatchDetails() {
		Intent intent = new Intent(this,
				DriverDispatchDetailsDialogActivity.class);
		intent.putExtra("DISPATCH_BEAN", dispatchBean);
		startActivity(intent);

	}

	/**
	 * Receives the user's YES/NO; the menu swaps only if firstDispatchStart reports success.
	 */
	public void firstStartDispatchTask(Boolean resultCode) {
		if (resultCode) {
			StatusDispatchTask dispatchStatusTask = new StatusDispatchTask(this);
			boolean result;
			result = dispatchStatusTask.firstDispatchStart(dispatchBean);
			if (result) {
				// hide start menu item, show complete menu item
				menuVisibility(false, true);
			}
		}
	}

	public void completeDispatchTask(Boolean resultCode) {
		if (resultCode) {
			StatusDispatchTask dispatchStatusTask = new StatusDispatchTask(this);
			dispatchStatusTask.duringCompleteDispatch();
			dispatchStatusTask.completeDispatchMethod();
			// hide start and complete menu item
			menuVisibility(false, false);
		}
	}

	/**
	 * Completes the dispatch that was already running, but leaves this screen's start and complete
	 * items as they were.
	 */
	public void previousStartDispatchTask(Boolean resultCode) {
		if (resultCode) {
			StatusDispatchTask dispatchStatusTask = new StatusDispatchTask(this);
			dispatchStatusTask.duringCompleteDispatch();
			dispatchStatusTask.completeDispatchMethod();
		}
	}

	@SuppressWarnings("deprecation")
	private void changeCurrentLocation(double latitude, double longitude) {
		// Exceptions are caught here so the updater still reaches its repost and the 10-second
		// cycle continues.
		try {
			LatLng latLng = new LatLng(latitude, longitude);

			if (currentMarker != null) {
				currentMarker.remove();
			}

			// add current marker in the current position
			currentMarker = google_map.addMarker(new MarkerOptions()
					.position(latLng).icon(
							BitmapDescriptorFactory
									.fromResource(R.drawable.curr_marker)));

			if (locationFlag) {
				google_map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
				// The camera first jumps to the point, then animates to zoom level 14 around that
				// same point.
				google_map.animateCamera(CameraUpdateFactory.newLatLngZoom(
						latLng, 14));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the default finish does not happen here; back opens the dispatch
		// card panel instead.
		Intent dispatchCardPanelIntent = new Intent(this, DriverPanelDispatchCardActivity.class);
		startActivity(dispatchCardPanelIntent);
	}
	/**
	 * date is in epoch seconds; only its local calendar day is used by the query.
	 */
	private void drawPath(long date) {
		DataBaseHelper dbManager  = null;
		Cursor vehicleLogCursor  = null;
		try {
			dbManager  = new DataBaseHelper(this);
			LatLng latLng;
			Marker markerOption;

			// Initializing LatLng Arraylist
			latLngList= new ArrayList<LatLng>();
			/*
			 * Get LatLng of each vehicle log row and store it in latLngList
			 */
			StringBuilder vehiclelogSql = new StringBuilder("SELECT LATITUDE , LONGITUDE , COURSE_OF_GROUND FROM TBL_VEHICLE_LOG ")
					.append("WHERE VEHICLE_ID =").append(mPrefs.getStringValue("vehicle_id","")).append(" AND ")
					.append("DATE(START_DATE, 'UNIXEPOCH', 'LOCALTIME') = DATE(").append(date).append(",'UNIXEPOCH','LOCALTIME') ")
					.append("AND DISPATCH_ID = ").append(dispatchBean.getDispatchId());
			Log.i("info", new StringBuilder("vehicle log sql :").append(vehiclelogSql).toString());
			// SQLite DATE(..., 'UNIXEPOCH', 'LOCALTIME') turns both START_DATE and the given
			// seconds into a local YYYY-MM-DD. Any log row from that day matches, filtered by the
			// stored vehicle id and this dispatch id.
			vehicleLogCursor  = dbManager.getCursor(vehiclelogSql.toString());
			if (vehicleLogCursor.moveToFirst()) {
				do {
					double latitude = vehicleLogCursor.getDouble(vehicleLogCursor.getColumnIndex("LATITUDE"));
					double longitude = vehicleLogCursor.getDouble(vehicleLogCursor.getColumnIndex("LONGITUDE"));
					float bearing = vehicleLogCursor.getFloat(vehicleLogCursor.getColumnIndex("COURSE_OF_GROUND"));

					// Rows with a zero latitude or longitude are skipped, so a point with only one
					// coordinate at zero is dropped too.
					if (latitude !=0 && longitude !=0) {
						latLng = new LatLng(
								vehicleLogCursor.getDouble(vehicleLogCursor
										.getColumnIndex("LATITUDE")),
								vehicleLogCursor.getDouble(vehicleLogCursor
										.getColumnIndex("LONGITUDE")));
						latLngList.add(latLng);
						markerOption = google_map.addMarker(new MarkerOptions()
								.position(latLng)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.arrow315)));
						// COURSE_OF_GROUND is used as the marker's rotation in degrees, so each
						// arrow points along the logged heading.
						markerOption.setRotation(bearing);
					}
				} while (vehicleLogCursor.moveToNext());
			} else {
				// The alert shows only when the query returns no rows; if rows come back but all
				// are skipped, nothing is drawn and no alert appears.
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle("Message");
				alert.setMessage("No vehicle log for this date.");
				alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						});
				alert.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed before its helper, and both are closed even when the query or
			// drawing throws.
			if (vehicleLogCursor  != null) {
				vehicleLogCursor .close();
			}
			if (dbManager  != null) {
				dbManager.close();
			}
		}
	}
}
