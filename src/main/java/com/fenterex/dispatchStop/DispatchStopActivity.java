/*
 * Shows a dispatch's stops on a Google map with a right-hand sliding list, lets the user add one
 * stop ahead of the destination, saves it to the local database and sends it to the server. The
 * stops come from the launching intent, and markerOptionsList and circleOptionsList mirror what is
 * drawn, with the source first and the destination last. Adding a stop runs in a fixed order: the
 * address popup calls getAddressFromInterface, which draws a draggable pending marker and shows an
 * OK/Cancel bar. OK opens a timing dialog filled through getDateAndTime, and its confirm button
 * calls addDispatchStop, which writes TBL_ADDRESSES, then TBL_DISPATCH_STOPS, then starts the
 * sync. The server reply goes to handleDispatchStopDataSync, and the fields lat, lon and the
 * address parts carry the pending stop between these callbacks.
 */
package com.fenterex.dispatchStop;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.fenterex.R;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.map.HandleGoogleMap;
import com.fenterex.map.StopMarker;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.GeoFenceWebServiceMethod;
import com.fenterex.picker.CustomDataTimePicker;
import com.fenterex.picker.CustomDateTimepickerInterface;
import com.fenterex.popup.CommonPopUpInterface;
import com.fenterex.popup.PopUp;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class DispatchStopActivity extends SlidingFragmentActivity implements
		CommonPopUpInterface, View.OnClickListener, View.OnFocusChangeListener,
		CustomDateTimepickerInterface,GoogleMap.OnMarkerDragListener{
	private AppPreferences mPrefs;
	/**
	 * Coordinates of the pending stop. They are set by the address callback, by onResume from
	 * PopUp's static values, and by dragging the pending marker, and are read when the stop is
	 * saved.
	 */
	private double lat;
	private double lon;
	LinearLayout destination_lay,source_lay,message_lay;
	/**
	 * Address parts from the last address callback, written as-is into TBL_ADDRESSES by
	 * insertInTblAddresses.
	 */
	private String country_id,state_id,zip_code,city,address1,address2;
	private SlidingMenuFragment stop_fragment;
	ApplicationClass app;
	/**
	 * The timing dialog is created on the first OK and reused afterwards. getDateAndTime checks
	 * whether it is showing to decide where a picked time belongs.
	 */
	private Dialog dialog;
	private ClearableEditText edt_arrival_time,edt_depart_time;
	private GoogleMap googleMap;
	/**
	 * Ordered stops with the source at index 0 and the destination last. The same list is handed
	 * to the sliding fragment, and new stops are inserted just before the last entry.
	 */
	private List<StopMarker> stops_list;
	/**
	 * Marker options in stop order, plus at most one pending entry just before the destination.
	 * Index arithmetic in refreshMarker and removePendingStop depends on this layout.
	 */
	private List<MarkerOptions> markerOptionsList;
	/**
	 * Holds a circle only for stops whose geofence type is CIRCLE, so its indices do not line up
	 * with markerOptionsList. That is why its index arithmetic is clamped with Math.max.
	 */
	private List<CircleOptions> circleOptionsList;
	String new_stop_address;
	private String geofenceName;
	private final String NAMESPACE = "";

	/**
	 * Every step runs inside one try block. If the intent extra is missing or the stop list is
	 * empty, the exception is printed and the rest of the setup, including the map markers and the
	 * list fragment, is skipped.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dispatch_stop_activity);
		try {
			mPrefs = AppPreferences.getAppPreferences(DispatchStopActivity.this);
			app = (ApplicationClass) getApplication();

			Bundle bundle = getIntent().getExtras();
			// The extra under "stop_marker" must be an OverlayItemSerializable. Its first stop is
			// treated as the source and its last as the destination, so a one-stop list shows the
			// same address in both labels.
			OverlayItemSerializable overlayItemList = (OverlayItemSerializable) bundle
					.getSerializable("stop_marker");

			stops_list = overlayItemList.getStop_markers();
			Log.i("info", "stop list size : " + stops_list.size());
			Log.i("info", "stop list size : " + stops_list.get(0).getLatitude());

			String source=stops_list.get(0).getAddress();
			String dest=stops_list.get(stops_list.size()-1).getAddress();

			source_lay=(LinearLayout)findViewById(R.id.source_lay);
			destination_lay=(LinearLayout)findViewById(R.id.destination_lay);
			message_lay=(LinearLayout)findViewById(R.id.message_lay);

			googleMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapView)).getMap();
			// Only markers built with draggable(true), meaning the pending stop, can be dragged.
			// onMarkerDragEnd therefore always concerns the pending stop.
			googleMap.setOnMarkerDragListener(this);


			TextView source_add=(TextView)findViewById(R.id.txt_source_add);
			TextView dest_add=(TextView)findViewById(R.id.txt_dest_add);
			source_add.setText(source);
			dest_add.setText(dest);

			setBehindContentView(R.layout.stop_slide_view);

			SlidingMenu slidingMenu = getSlidingMenu();
			slidingMenu.setMode(SlidingMenu.RIGHT);


			// customize the SlidingMenu
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			// The behind offset leaves half the screen width of the map visible when the stop list
			// is open.
			slidingMenu.setBehindOffset(width / 2);
			slidingMenu.setFadeEnabled(true);
			slidingMenu.setFadeDegree(0.35f);
			slidingMenu.setSelectorEnabled(true);
			slidingMenu.setSelectorDrawable(R.drawable.center_marker);

			stop_fragment = new SlidingMenuFragment();
			// The fragment gets the stop list before the markers are drawn. drawMarkersOnMap then
			// hands it the marker list and map, so both are set before the fragment is attached.
			stop_fragment.setStopList(stops_list);

			drawMarkersOnMap();

			// The fragment is added through the platform fragment manager, while the map fragment
			// is found through the support manager.
			getFragmentManager()
			.beginTransaction()
			.add(R.id.list_frame, stop_fragment).commit();


		} catch (Exception e) {
			e.printStackTrace();
		}		

	}

	/**
	 * Walks the stops once and picks the icon by position: source icon at index 0, destination
	 * icon at the last index, open icon for the rest. A circle is added wherever the geofence type
	 * is CIRCLE. Geofence type and radius are reloaded from the database only for the first and
	 * last stop, so middle stops keep the values they arrived with. Any exception ends the walk
	 * and skips both the camera setup and the hand-off to the fragment.
	 */
	private void drawMarkersOnMap() {
		try {
			markerOptionsList=new ArrayList<MarkerOptions>();
			circleOptionsList=new ArrayList<CircleOptions>();
			for (int i=0;i<stops_list.size();i++) {
				// The i == 0 test comes first, so with a single stop that stop gets only the
				// source marker and never the destination one.
				if (i == 0) {
					double stop_lat=stops_list.get(0).getLatitude();
					double stop_long=stops_list.get(0).getLongitude();
					Log.i("info", "Source lat :: "+stop_lat+" Source long:: "+stop_long);
					getGeofenceDetail(stops_list.get(0).getAddressId(),stops_list.get(0));
					markerOptionsList.add(new MarkerOptions().position(new LatLng(stop_lat, stop_long)).title(stops_list.get(0).getAddress()).icon(BitmapDescriptorFactory.fromResource(R.drawable.source_marker)));
					googleMap.addMarker(markerOptionsList.get(0));
					if (stops_list.get(0).getGeofenceType().equalsIgnoreCase("CIRCLE")) {
						// The radius is stored as a string and parsed here. For example,
						// getGeofenceDetail turns an integer column value of 200 into "200", which
						// becomes a 200 metre circle.
						circleOptionsList.add(new CircleOptions().center(new LatLng(stop_lat, stop_long)).radius(Double.valueOf(stops_list.get(0).getGeofenceRadius())).fillColor(Color.parseColor("#B2A9F6")));
						googleMap.addCircle(circleOptionsList.get(0));
					}
				} else if (i == stops_list.size()-1) {
					double stop_lat=stops_list.get(stops_list.size()-1).getLatitude();
					double stop_long=stops_list.get(stops_list.size()-1).getLongitude();
					Log.i("info", "dest lat :: "+stop_lat+" dest long:: "+stop_long);
					getGeofenceDetail(stops_list.get(i).getAddressId(),stops_list.get(i));
					markerOptionsList.add(markerOptionsList.size(),new MarkerOptions().position(new LatLng(stop_lat, stop_long)).title(stops_list.get(i).getAddress()).icon(BitmapDescriptorFactory.fromResource(R.drawable.dest_marker)));
					googleMap.addMarker(markerOptionsList.get(markerOptionsList.size()-1));
					if (stops_list.get(i).getGeofenceType().equalsIgnoreCase("CIRCLE")) {
						circleOptionsList.add(circleOptionsList.size(),new CircleOptions().center(new LatLng(stop_lat, stop_long)).radius(Double.valueOf(stops_list.get(i).getGeofenceRadius())).fillColor(Color.parseColor("#B2A9F6")));
						googleMap.addCircle(circleOptionsList.get(circleOptionsList.size()-1));
					}
				} else {
					double stop_lat=stops_list.get(i).getLatitude();
					double stop_long=stops_list.get(i).getLongitude();
					Log.i("info", "Stop lat :: "+stop_lat+" Stop long:: "+stop_long);
					// The destination is added after the loop's middle stops, so each middle stop
					// goes at the end for now.
					markerOptionsList.add(markerOptionsList.size(),new MarkerOptions().position(new LatLng(stop_lat, stop_long)).title(stops_list.get(i).getAddress()).icon(BitmapDescriptorFactory.fromResource(R.drawable.open_marker)));
					googleMap.addMarker(markerOptionsList.get(markerOptionsList.size()-1));
					if (stops_list.get(i).getGeofenceType().equalsIgnoreCase("CIRCLE")) {
						circleOptionsList.add(circleOptionsList.size(),new CircleOptions().center(new LatLng(stop_lat, stop_long)).radius(Double.valueOf(stops_list.get(i).getGeofenceRadius())).fillColor(Color.parseColor("#B2A9F6")));
						googleMap.addCircle(circleOptionsList.get(circleOptionsList.size()-1));
					}
				}
			}
			final View mapView = getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
			if (mapView.getViewTreeObserver().isAlive()) {
				// newLatLngBounds with padding needs the map view to have a size, so the camera
				// move waits for a layout pass. The listener removes itself after the first run,
				// so later layouts keep the current camera.
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
						// The bounds cover only the source and the destination, so middle stops
						// outside that box may be off screen. The 50 is padding in pixels around
						// the box.
						latLngBuilder.include(new LatLng(stops_list.get(0).getLatitude(),stops_list.get(0).getLongitude()));
						latLngBuilder.include(new LatLng(stops_list.get(stops_list.size()-1).getLatitude(),stops_list.get(stops_list.size() - 1).getLongitude()));
						googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(), 50));
					}
				});
			}
			// Passes the marker list and map to the sliding fragment after every marker has been
			// added, so the fragment sees the full ordered list.
			stop_fragment.setMapMarker(markerOptionsList,googleMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Replaces the pending marker, which sits just before the destination, then redraws every
	 * marker from the list. Example: [S, M1, P, D] loses index 2 and gets the new marker at index
	 * 2 again, giving [S, M1, N, D]. googleMap.clear() also removes circles, so callers must call
	 * refreshGeofence right after this method.
	 */
	public void refreshMarker(MarkerOptions currMapMark) {
		try {
			markerOptionsList.remove(markerOptionsList.size()-2);
			markerOptionsList.add(markerOptionsList.size()-1,currMapMark);

			googleMap.clear();
			for (int j=0;j<markerOptionsList.size();j++) {
				googleMap.addMarker(markerOptionsList.get(j));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds every circle without clearing the map first. It relies on refreshMarker having just
	 * cleared it, otherwise circles would be drawn twice. It removes and inserts at size-2 and
	 * size-1, or at 0 when the pending circle is the only one.
	 */
	public void refreshGeofence(CircleOptions currGeoMark) {
		try {
			// Example with circles [C0, P, C1]: remove(1) gives [C0, C1], and add(1, N) gives [C0,
			// N, C1]. With only [P], both indices clamp to 0 and the result is [N].
			circleOptionsList.remove(Math.max(circleOptionsList.size()-2, 0));
			circleOptionsList.add(Math.max(circleOptionsList.size()-1, 0),currGeoMark);
			for (int i=0;i<circleOptionsList.size();i++) {
				googleMap.addCircle(circleOptionsList.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the geofence code and radius for one address and writes them onto the given
	 * StopMarker. If no row matches, the marker keeps its existing type and radius. The radius
	 * column is read as an int and stored back as its decimal string.
	 */
	private void getGeofenceDetail(String addressId,StopMarker stopMarker) {
		DataBaseHelper dbManger = new DataBaseHelper(this);
		Cursor cursor = null;
		try {
			
			// addressId is concatenated into the SQL without quoting, so it must be a plain
			// numeric id for the query to parse.
			String sql = "SELECT GEOFENCE_CODE, GEOFENCE_RADIUS FROM VW_ADDRESS_GEOFENCE WHERE ADDRESS_ID="+addressId;

			cursor = dbManger.getCursor(sql);
			if (cursor.moveToFirst()) {
				stopMarker.setGeofenceType(cursor.getString(cursor.getColumnIndex("GEOFENCE_CODE")));
				stopMarker.setGeofenceRadius(String.valueOf(cursor.getInt(cursor.getColumnIndex("GEOFENCE_RADIUS"))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbManger != null) {
				dbManger.close();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.dispatch_stop_menu, menu);
		return true;
	}

	/**
	 * The toggle item opens or closes the stop list. Add stop opens the address popup, which
	 * reports back through getAddressFromInterface. The method returns false in every case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.toggle_stop_list:

			getSlidingMenu().toggle();
			// The icon is set to the same drawable on every toggle, whether the menu opens or
			// closes.
			item.setIcon(android.R.drawable.ic_media_next);
			break;
		case R.id.add_stop:
			PopUp addressPopUp=new PopUp(R.id.add_stop,DispatchStopActivity.this,null,3);
			addressPopUp.showPopUp(null);

			break;

		}
		return false;
	}

	/**
	 * Left empty; this screen acts only on the address and date callbacks of the popup and picker
	 * interfaces.
	 */
	@Override
	public void getPasswordFromInterface(int view_id, String password) {
	}

	@Override
	public void getNameFromInterface(int view_id, String firstName,
			String middleName, String lastName, String profileTypeName) {
	}

	/**
	 * Copies PopUp's static coordinates into lat and lon only when both are non-zero. Because
	 * getAddressFromInterface calls this method directly, non-zero popup values override the
	 * coordinates passed to that callback.
	 */
	@Override
	protected void onResume() {
		if(PopUp.lat!=0&&PopUp.lon!=0){
			lat=PopUp.lat;
			lon=PopUp.lon;
		}

		super.onResume();
	}

	/**
	 * Receives the address picked in the popup. It draws a draggable pending marker and a red
	 * circle of PopUp.geofenceRadius, and inserts both just ahead of the destination. Example:
	 * markers [S, M1, D] become [S, M1, P, D], and index size-2 is the new P. It then swaps the
	 * source and destination bars for the OK/Cancel message bar and stores the address parts for
	 * insertInTblAddresses.
	 */
	@Override
	public void getAddressFromInterface(int view_id, String address1,
			String address2, String state_id, String country_id, String state,
			String country, String city, String zipCode, String fullAddress,
			double latitude, double longitude, String geofenceName) {
		try {
			//make current marker
			MarkerOptions currMapMark=new MarkerOptions().position(new LatLng(latitude, longitude)).draggable(true).title(fullAddress).icon(BitmapDescriptorFactory.fromResource(R.drawable.curr_marker));
			CircleOptions currGeoMark =new CircleOptions().center(new LatLng(latitude, longitude)).radius(PopUp.geofenceRadius).fillColor(Color.RED);

			markerOptionsList.add(markerOptionsList.size()-1,currMapMark);
			// With no circles yet, the clamp inserts at 0. With [C0, C1] the pending circle goes
			// to index 1, just before the last circle.
			circleOptionsList.add(Math.max(circleOptionsList.size()-1, 0),currGeoMark);
			// Only the new marker and circle are drawn here; the existing ones stay on the map, so
			// no full redraw is needed.
			googleMap.addMarker(markerOptionsList.get(markerOptionsList.size()-2));
			googleMap.addCircle(currGeoMark);


			source_lay.setVisibility(View.GONE);
			destination_lay.setVisibility(View.GONE);
			message_lay.setVisibility(View.VISIBLE);

			Button btn_ok=(Button)findViewById(R.id.btn_ok);
			Button btn_cancel=(Button)findViewById(R.id.btn_cancel);
			btn_ok.setOnClickListener(this);
			btn_cancel.setOnClickListener(this);

			// The passed coordinates are kept only when both are non-zero, so a (0, 0) result
			// leaves the earlier lat and lon in place.
			if(latitude!=0&&longitude!=0){
				lat=latitude;
				lon=longitude;}
			this.new_stop_address=fullAddress;
			this.address1=address1;
			this.address2=address2;
			this.city=city;
			this.state_id=state_id;
			this.country_id=country_id;
			this.zip_code=zipCode;
			this.geofenceName = geofenceName;
			onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any handled click first restores the source and destination bars and hides the message bar.
	 * This also happens for clicks inside the timing dialog, which is harmless because the bar is
	 * already hidden by then.
	 */
	@Override
	public void onClick(View v) {
		try {


			source_lay.setVisibility(View.VISIBLE);
			destination_lay.setVisibility(View.VISIBLE);
			message_lay.setVisibility(View.GONE);

			switch (v.getId()) {
			// The dialog content is set again on each OK, so the time fields and buttons are
			// looked up fresh and their listeners are reattached. setCancelable(false) means only
			// the dialog's own buttons can close it.
			case R.id.btn_ok:
				Log.i("info","Ok Button Pressed");
				if (dialog == null) {
					dialog = new Dialog(DispatchStopActivity.this);
				}
				dialog.setContentView(R.layout.stop_time_popup);

				dialog.setTitle("Set Timing");
				edt_arrival_time=(ClearableEditText)dialog.findViewById(R.id.edt_arrival_time);
				edt_depart_time=(ClearableEditText)dialog.findViewById(R.id.edt_depart_time);

				Button btn_ok=(Button)dialog.findViewById(R.id.btn_ok_time);
				Button btn_cancel=(Button)dialog.findViewById(R.id.btn_cancel_time);
				btn_ok.setOnClickListener(this);
				btn_cancel.setOnClickListener(this);
				edt_arrival_time.setOnFocusChangeListener(this);
				edt_depart_time.setOnFocusChangeListener(this);
				edt_arrival_time.setOnClickListener(this);
				edt_depart_time.setOnClickListener(this);

				dialog.setCancelable(false);
				dialog.show();
				break;

			// Cancel on the message bar discards the pending marker and circle without touching
			// the database.
			case R.id.btn_cancel:
				Log.i("info","Cancel Button Pressed");
				removePendingStop();
				break;
			case R.id.edt_arrival_time:
				showCalendar(R.id.edt_arrival_time);
				break;
			case R.id.edt_depart_time:
				showCalendar(R.id.edt_depart_time);
				break;
			// Saves the pending stop using the times typed or picked in the dialog;
			// addDispatchStop dismisses the dialog.
			case R.id.btn_ok_time:

				//Save Data to database
				addDispatchStop();
				break;
			// Cancel in the timing dialog closes it and also discards the pending stop, so the
			// user must pick the address again.
			case R.id.btn_cancel_time:
				if (dialog != null) {
					dialog.dismiss();
				}
				removePendingStop();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the date-time picker for one field. A 12-hour clock is used only when the app time
	 * format equals "12 Hours", ignoring case, and any other value gives a 24-hour picker. The
	 * picked value comes back through getDateAndTime with the same view id.
	 */
	public void showCalendar(int viewId) {
		try {
			boolean is24View;
			String timeformat=app.getTimeFormat();
			if (timeformat.equalsIgnoreCase("12 Hours")) {
				is24View=false;
			} else {
				is24View=true;
			}

			CustomDataTimePicker date_time_picker =new CustomDataTimePicker(viewId,this,is24View);
			date_time_picker.showDateTimePicker();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Undoes getAddressFromInterface by removing the entries at the pending positions, then clears
	 * the map and redraws all remaining markers and circles. It must only run while a pending stop
	 * exists, or it would drop a real stop's marker.
	 */
	private void removePendingStop() {
		markerOptionsList.remove(markerOptionsList.size()-2);
		circleOptionsList.remove(Math.max(circleOptionsList.size()-2, 0));
		googleMap.clear();
		for (int j=0;j<markerOptionsList.size();j++) {
			googleMap.addMarker(markerOptionsList.get(j));
		}
		for (int j=0;j<circleOptionsList.size();j++) {
			googleMap.addCircle(circleOptionsList.get(j));
		}
	}

	/**
	 * Opens the picker only when a time field gains focus, so tabbing away does not reopen it.
	 * Clicks are handled too, in onClick, because a field that already has focus fires no focus
	 * change when tapped.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			return;
		}
		switch (v.getId()) {
		case R.id.edt_arrival_time:
			showCalendar(R.id.edt_arrival_time);
			break;
		case R.id.edt_depart_time:
			showCalendar(R.id.edt_depart_time);
			break;
		}
	}

	/**
	 * Builds the new stop from the pending fields and the dialog times, replaces the pending
	 * marker and circle with the final style, stores it locally, inserts it into stops_list just
	 * before the destination, refreshes the side list, and starts the server sync. The stop is
	 * added to the list and the side list even when a database insert fails.
	 */
	private  void addDispatchStop() {
		try {
			//set data in stop object and add the stop in list 
			int i = stops_list.size()-1;
			Log.i("info", "i :"+i);
			StopMarker stop_marker=new StopMarker();
			stop_marker.setAddress(new_stop_address);
			stop_marker.setLatitude(lat);
			stop_marker.setLongitude(lon);
			stop_marker.setArrival_time(edt_arrival_time.getText().toString());
			stop_marker.setDeparture_time(edt_depart_time.getText().toString());
			// The dispatch id is copied from the source stop, so every stop added here belongs to
			// the same dispatch as the first one.
			stop_marker.setDispatchId(stops_list.get(0).getDispatchId());
			// The sequence equals the destination's current index. Example: stops [S, M1, D] give
			// i = 2, so the new stop gets order 2 and is inserted at index 2, giving [S, M1, N,
			// D]. The destination's own stored order is not changed here.
			stop_marker.setStop_order(i);

			if (dialog != null) {
				dialog.dismiss();
			}

			Log.i("info", "stop_address :"+stop_marker.getAddress());
			Log.i("info", "lat :"+stop_marker.getLatitude());
			Log.i("info", "lon :"+stop_marker.getLongitude());
			Log.i("info", "Arrival  :"+stop_marker.getArrival_time());	
			Log.i("info", "Depart :"+stop_marker.getDeparture_time());
			Log.i("info", "Dispatch id :"+stop_marker.getDispatchId());
			Log.i("info", "stop_order :"+stop_marker.getStop_order());

			MarkerOptions currMapMark=new MarkerOptions().position(new LatLng(stop_marker.getLatitude(), stop_marker.getLongitude())).title(stop_marker.getAddress()).icon(BitmapDescriptorFactory.fromResource(R.drawable.stop_marker));
			CircleOptions currGeoMark =new CircleOptions().center(new LatLng(stop_marker.getLatitude(), stop_marker.getLongitude())).radius(PopUp.geofenceRadius).fillColor(Color.parseColor("#B2A9F6"));
			// Marker first, then circle. refreshMarker clears the whole map and refreshGeofence
			// redraws the circles on top of it.
			refreshMarker(currMapMark);
			refreshGeofence(currGeoMark);

			// One timestamp is reused for every date column of both inserted rows.
			long currenDateTime = DateTimeConverterFunction.getDefaultSecond();
			// The distance stored with the stop is measured from the source stop to the new stop,
			// not from the previous stop.
			double distance = HandleGoogleMap.calculateDistanceInKm(stops_list.get(0).getLatitude(),stops_list.get(0).getLongitude(), lat, lon);

			long addressId = insertInTblAddresses(String.valueOf(currenDateTime));
			Log.i("info", "address id :"+addressId);
			long dispatchStopId=0;
			// The dispatch stop row references the new address row by id, so the address is
			// inserted first. The geofence record is created only after the dispatch stop insert
			// returns a positive id.
			if (addressId != -1) {
				dispatchStopId = insertInTblDispatchStops(String.valueOf(currenDateTime),addressId, distance, stop_marker);

				Log.i("info", "dispatchStopId  :"+dispatchStopId);
				if (dispatchStopId > 0) {
					stop_marker.setDispatchStopId(dispatchStopId);
					Log.i("info", "while calling common geofence record "+lat+" lon :"+lon);
					PopUp pop=new PopUp();
					pop.commonGeoRecord(lat, lon,PopUp.geofenceRadius,app,mPrefs.getStringValue("geofence",""),DispatchStopActivity.this,addressId,"STOPPAGE",geofenceName);
				}
			}


			stops_list.add(i,stop_marker);

			stop_fragment.refreshAddressList(stops_list);
			// The sync runs only when a dispatch stop row id was obtained, because it reads that
			// row back from VW_DISPATCH_STOPS.
			if (dispatchStopId != 0) {
				syncDispatchStopData(dispatchStopId,addressId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the new stop back from VW_DISPATCH_STOPS and wraps it with its address data in one
	 * "dispatchStopsData" object. That list goes to the "addDispatchStoppage" web method, and the
	 * second argument names handleDispatchStopDataSync in this class. If the view returns no row,
	 * the web call still goes out, with an empty list.
	 */
	private void syncDispatchStopData(long dispatchStopId,long addressId) {
		DataBaseHelper dbManager = new DataBaseHelper(this);
		Cursor cursor=null;
		try {

			String sql = "select * from VW_DISPATCH_STOPS where DISPATCH_STOP_ID = "+dispatchStopId;

			cursor=dbManager.getCursor(sql);

			SoapObject dispatchStopBean;
			String webmethod = "addDispatchStoppage";
			List<SoapObject> dispatchStopList = new ArrayList<SoapObject>();
			
			if (cursor.moveToFirst()) {

				SoapObject stopBean = new SoapObject("", "dispatchStopsData");


				SoapObject addressData = new SoapObject("", "x_ADDRESS_DATA");

				// addAddressData opens its own cursor on TBL_ADDRESSES and also sends the address
				// through GeoFenceWebServiceMethod before returning.
				addAddressData(addressData, addressId);
				stopBean.addSoapObject(addressData);

				dispatchStopBean = new SoapObject("","x_DISPATCH_STOPS_DATA");
				// addDispatchStopsData closes this cursor in its finally block, so the cursor must
				// not be read after this call.
				addDispatchStopsData(dispatchStopBean, cursor);

				stopBean.addSoapObject(dispatchStopBean);

				dispatchStopList.add(stopBean);
			}

			if(cursor!=null)
				cursor.close();
			if(dbManager!=null)
				dbManager.close();
			// The cursor and helper are closed before the web call and again in finally, so the
			// call does not hold the database open.
			WebServiceHandler.getServiceInstance(this).initWebService(webmethod,"handleDispatchStopDataSync",
					dispatchStopList);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
			if(dbManager!=null)
				dbManager.close();
		}
	}

	/**
	 * Copies one VW_DISPATCH_STOPS row into the x_-prefixed properties the web method expects. The
	 * server-side ids go out empty, and the local DISPATCH_STOP_ID goes out as
	 * x_LOCAL_DISPATCH_STOPS_ID so the reply can be matched back to the local row. Company and
	 * user ids come from the application object rather than the row.
	 */
	private void addDispatchStopsData(SoapObject dispatchStopBean, Cursor cursor) {
		try {
			if (cursor.moveToFirst()) {
				dispatchStopBean.addProperty("x_ADDRESS_ID","");

				dispatchStopBean.addProperty("x_COMPANY_ID",app.getCompanyDbId());

				dispatchStopBean.addProperty("x_CREATED_BY",app.getUserDbId());

				dispatchStopBean.addProperty("x_CREATED_ON",cursor.getString(cursor.getColumnIndex("CREATED_ON")));

				dispatchStopBean.addProperty("x_DISPATCHE_STOPS_ID","");

				dispatchStopBean.addProperty("x_DISPATCH_ID",cursor.getString(cursor.getColumnIndex("DISPATCH_DB_ID")));

				dispatchStopBean.addProperty("x_DISTANCE",cursor.getString(cursor.getColumnIndex("DISTANCE")));

				dispatchStopBean.addProperty("x_END_DATE",cursor.getString(cursor.getColumnIndex("END_DATE")));

				dispatchStopBean.addProperty("x_LAST_UPDATED_ON",cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));

				dispatchStopBean.addProperty("x_LOCAL_DISPATCH_STOPS_ID",cursor.getString(cursor.getColumnIndex("DISPATCH_STOP_ID")));


				dispatchStopBean.addProperty("x_START_DATE",cursor.getString(cursor.getColumnIndex("START_DATE")));

				dispatchStopBean.addProperty("x_STATUS",cursor.getString(cursor.getColumnIndex("STATUS")));

				dispatchStopBean.addProperty("x_STOP_DESC",cursor.getString(cursor.getColumnIndex("STOP_DESC")));

				dispatchStopBean.addProperty("x_STOP_END_TIME",cursor.getString(cursor.getColumnIndex("STOP_END_TIME")));

				dispatchStopBean.addProperty("x_STOP_LOADING_TIME",cursor.getString(cursor.getColumnIndex("STOP_LOADING_TIME")));

				dispatchStopBean.addProperty("x_STOP_SQUENCE",cursor.getString(cursor.getColumnIndex("STOP_SEQUENCE")));

				dispatchStopBean.addProperty("x_STOP_START_TIME",cursor.getString(cursor.getColumnIndex("STOP_START_TIME")));

				dispatchStopBean.addProperty("x_STOP_UNLOADING_TIME",cursor.getString(cursor.getColumnIndex("STOP_UNLOADING_TIME")));

				dispatchStopBean.addProperty("x_UPDATED_BY",app.getUserDbId());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
		}
	}

	/**
	 * Handles the server reply to addDispatchStoppage. Each child of the response carries server
	 * and local ids for the dispatch stop, its address, geofence, geofence mapping and geofence
	 * coordinate. Each local table gets its DB_ID and LAST_UPDATED_ON set only when both ids of
	 * its pair are present. An exception stops processing the remaining children, while updates
	 * already executed stay in place.
	 */
	public void handleDispatchStopDataSync(SoapObject response) {

		DataBaseHelper dbManager = new DataBaseHelper(this);
		try {
			Log.i("Info",
					"handleDispatchStopDataSync Call");
			CommonFunction common =new CommonFunction(this);

			long dateTime=DateTimeConverterFunction.getDefaultSecond();
			String sql;

			for (int loop = 0; loop < response.getPropertyCount(); loop++) {
				PropertyInfo pro_info = new PropertyInfo();
				response.getPropertyInfo(loop, pro_info);

				Log.i("Info",
						"response element count :: "
								+ response.getPropertyCount());
				Log.i("Info", "response Property name :: "
						+ pro_info.getName());

				// Since Response object came from server contains list
				// of properties
				SoapObject child_sop = (SoapObject) response
						.getProperty(loop);
				PropertyInfo cust_pro_info = new PropertyInfo();
				response.getPropertyInfo(loop, cust_pro_info);

				// Each id starts as an empty string, so a property the server leaves out skips the
				// update that depends on it.
				String db_id_dispatch_stop="", local_id_dispatch_stop="",db_id_address="",local_id_address="",db_id_geofence="",local_id_geofence="",db_id_geo_mapping="",local_id_geo_id="",
						db_id_geo_coordinate="",local_id_geo_coordintate="";
				SoapObject address_response_data = null;
				if(child_sop.hasProperty("x_DISPATCH_STOP_ID")) {
					db_id_dispatch_stop = child_sop.getProperty("x_DISPATCH_STOP_ID").toString();
				}

				if(child_sop.hasProperty("x_LOCAL_DISPATCH_STOP_ID")) {
					local_id_dispatch_stop = child_sop.getProperty("x_LOCAL_DISPATCH_STOP_ID").toString();
				}
				if (child_sop.hasProperty("x_ADDRESS_RESPONSE_DATA")) {
					address_response_data = (SoapObject) child_sop
							.getProperty("x_ADDRESS_RESPONSE_DATA");

					if (address_response_data.hasProperty("x_ADDRESS_ID")) {
						db_id_address = address_response_data.getProperty(
								"x_ADDRESS_ID").toString();
					}
					if (address_response_data.hasProperty("x_GEOFENCE_ID")) {
						db_id_geofence = address_response_data.getProperty(
								"x_GEOFENCE_ID").toString();
					}

					if (address_response_data.hasProperty("x_GEOFENCE_MAPPING_ID")) {
						db_id_geo_mapping = address_response_data.getProperty(
								"x_GEOFENCE_MAPPING_ID").toString();
					}
					if (address_response_data.hasProperty("x_LOCAL_ADDRESS_ID")) {
						local_id_address = address_response_data.getProperty(
								"x_LOCAL_ADDRESS_ID").toString();
					}
					if (address_response_data.hasProperty("x_LOCAL_GEOFENCE_ID")) {
						local_id_geofence = address_response_data.getProperty(
								"x_LOCAL_GEOFENCE_ID").toString();
					}
					if (address_response_data.hasProperty("x_LOCAL_GEOFENCE_MAPPING_ID")) {
						local_id_geo_id = address_response_data.getProperty(
								"x_LOCAL_GEOFENCE_MAPPING_ID").toString();
					}
					// The geofence and mapping tables are updated together, only when all four ids
					// are non-empty.
					if(!db_id_geofence.equalsIgnoreCase("")&&!local_id_geofence.equalsIgnoreCase("")&&!db_id_geo_mapping.equalsIgnoreCase("")&&!local_id_geo_id.equalsIgnoreCase("")){
						common.updateGeoFenceAndMappingTable(db_id_geofence,local_id_geofence,db_id_geo_mapping,local_id_geo_id);
					}
					if(!db_id_address.equalsIgnoreCase("")&&!local_id_address.equalsIgnoreCase("")){
					// Both ids pass through DatabaseUtils.sqlEscapeString, so they are quoted as
					// SQL string literals. LAST_UPDATED_ON is the seconds value taken once before
					// the loop.
					sql="Update TBL_ADDRESSES set DB_ID="+DatabaseUtils.sqlEscapeString(db_id_address)+" , "
							+ "LAST_UPDATED_ON = '"+dateTime+"'  where ADDRESS_ID"
							+ " = "+DatabaseUtils.sqlEscapeString(local_id_address)+"; ";
						dbManager.execSQL(sql);
					}
				}

				// The coordinate bean is read only when an address response object was present,
				// because it sits inside that object.
				if(address_response_data != null && address_response_data.hasProperty("x_GEOFENCE_COORDINATE_BEAN")) {
					SoapObject coordinate_data_son= (SoapObject)address_response_data.getProperty("x_GEOFENCE_COORDINATE_BEAN");
					if(coordinate_data_son.hasProperty("x_GEOFENCE_COORDINATE_ID")){
						db_id_geo_coordinate = coordinate_data_son
								.getProperty("x_GEOFENCE_COORDINATE_ID")
								.toString();
					}
					if(coordinate_data_son.hasProperty("x_LOCAL_GEOFENCE_COORDINATE_ID")){
						local_id_geo_coordintate = coordinate_data_son
								.getProperty("x_LOCAL_GEOFENCE_COORDINATE_ID")
								.toString();
					}
					if(!db_id_geo_coordinate.equalsIgnoreCase("") &&!local_id_geo_coordintate.equalsIgnoreCase("") )
					common.updateGeoCordinateTable(db_id_geo_coordinate,
							local_id_geo_coordintate);
				}


				// This writes the server id back to the local dispatch stop row that
				// syncDispatchStopData sent.
				if(!db_id_dispatch_stop.equalsIgnoreCase("")&&!local_id_dispatch_stop.equalsIgnoreCase("")) {
					sql = "Update TBL_DISPATCH_STOPS"
							+ " set DB_ID ="
							+ DatabaseUtils.sqlEscapeString(db_id_dispatch_stop) + ", "
							+ "LAST_UPDATED_ON ='"
							+ dateTime
							+ "' where "
							+ "DISPATCH_STOP_ID"
							+ " = " + DatabaseUtils.sqlEscapeString(local_id_dispatch_stop);
					dbManager.execSQL(sql);

				}
			}

		} catch (Exception e) {
			Log.i("Info",
					"Exception in handleDispatchStopDataSync : "
							+ e.getMessage());
			e.printStackTrace();
		} finally {
			if(dbManager!=null)
				dbManager.close();
		}
	}

	/**
	 * Builds an x_ADDRESS_BEAN from the TBL_ADDRESSES row, with most columns renamed to
	 * DRIVER_-prefixed keys. ADDRESS_ID is sent empty and LOCAL_ADDRESS_ID carries the local row
	 * id. The bean is appended to addressData, which is then also passed to
	 * GeoFenceWebServiceMethod.dispatchStoppageData with source code "STOPPAGE". If no row
	 * matches, addressData is left empty and that extra call is skipped.
	 */
	private void addAddressData(SoapObject addressData,long addressId) {
		DataBaseHelper dbManager = new DataBaseHelper(this);
		Cursor cursor=null;
		try {
			ApplicationClass application=(ApplicationClass)getApplication();
			SoapObject address_bean = new SoapObject("",
					"x_ADDRESS_BEAN");
			String sql="select * from TBL_ADDRESSES where ADDRESS_ID = "+addressId;

			cursor=dbManager.getCursor(sql);

			if(cursor.moveToFirst()){

				address_bean.addProperty(
						"ADDRESS_ID", "");

				address_bean.addProperty(
						"ADMIN_ID",
						application.getUserDbId());

				address_bean.addProperty(
						"COMPANY_ID",
						application.getCompanyDbId());

				address_bean.addProperty(
						"CREATED_BY",
						application.getUserDbId());

				address_bean.addProperty(
						"CREATED_ON",
						cursor.getString(cursor.getColumnIndex("CREATED_ON")));

				address_bean.addProperty(
						"DRIVER_ADDRESS1",
						cursor.getString(cursor.getColumnIndex("ADDRESS1")));

				address_bean.addProperty(
						"DRIVER_ADDRESS2",
						cursor.getString(cursor.getColumnIndex("ADDRESS2")));
				address_bean.addProperty(
						"DRIVER_ADDRESS3",
						cursor.getString(cursor.getColumnIndex("ADDRESS3")));


				address_bean.addProperty(
						"DRIVER_ADDRESS_GEO_NAME",
						cursor.getString(cursor.getColumnIndex("ADDRESS_GEO_NAME")));

				address_bean.addProperty(
						"DRIVER_ADDRESS_NAME",
						cursor.getString(cursor.getColumnIndex("ADDRESS_NAME")));

				address_bean.addProperty(
						"DRIVER_ADDRESS_STATUS",
						cursor.getString(cursor.getColumnIndex("STATUS")));

				address_bean.addProperty(
						"DRIVER_ADDRESS_TYPE_ID",
						cursor.getString(cursor.getColumnIndex("ADDRESS_TYPE_ID")));

				address_bean.addProperty(
						"DRIVER_CITY",
						cursor.getString(cursor.getColumnIndex("CITY")));

				address_bean.addProperty(
						"DRIVER_COUNTRY_ID",
						cursor.getString(cursor.getColumnIndex("COUNTRY_ID")));

				address_bean.addProperty(
						"DRIVER_LATITUDE",
						cursor.getString(cursor.getColumnIndex("LATITUDE")));

				address_bean.addProperty(
						"DRIVER_LONGITUDE",
						cursor.getString(cursor.getColumnIndex("LONGITUDE")));

				address_bean.addProperty(
						"DRIVER_STATE_ID",
						cursor.getString(cursor.getColumnIndex("STATE_ID")));

				address_bean.addProperty(
						"DRIVER_ZIP_CODE",
						cursor.getString(cursor.getColumnIndex("ZIP_CODE")));
				address_bean.addProperty(
						"END_DATE",
						cursor.getString(cursor.getColumnIndex("END_DATE")));

				address_bean.addProperty(
						"LAST_UPDATED_ON",
						cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));

				address_bean.addProperty(
						"LOCAL_ADDRESS_ID",
						addressId);

				address_bean.addProperty(
						"RESULT", "");

				address_bean.addProperty(
						"START_DATE",
						cursor.getString(cursor.getColumnIndex("START_DATE")));

				address_bean.addProperty(
						"STATUS",
						cursor.getString(cursor.getColumnIndex("STATUS")));

				address_bean.addProperty(
						"UPDATED_BY",
						application.getUserDbId());

				address_bean.addProperty(
					"USER_ID",
						application.getUserDbId());

				address_bean.addProperty(
						"USER_SOURCE_CODE",
						cursor.getString(cursor.getColumnIndex("SOURCE_CODE")));
				addressData.addSoapObject(address_bean);
				new GeoFenceWebServiceMethod(this).dispatchStoppageData(addressData, mPrefs.getStringValue("company_id", ""), String.valueOf(addressId), "STOPPAGE",this);
			}
		} catch (Exception e) {
			Log.i("Info",
					"Exception in handleDispatchStopDataSync : "
							+ e.getMessage());
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();

			if(dbManager!=null)
				dbManager.close();
		}
	}

	/**
	 * Inserts the TBL_DISPATCH_STOPS row for the new stop and returns its id. The id stays 0 when
	 * an exception occurs before the insert, for example when a time string does not parse.
	 */
	private long insertInTblDispatchStops(String currentDateTime,long addressId,double distance, StopMarker stop_marker) {
		DataBaseHelper dbManager = new DataBaseHelper(this);
		long dispatchStopId=0;
		try {

			ContentValues dispatchStopValues=new ContentValues();
			dispatchStopValues.put("COMPANY_ID",mPrefs.getStringValue("company_id", ""));
			dispatchStopValues.put("DISPATCH_ID",Long.valueOf(stop_marker.getDispatchId()));
			dispatchStopValues.put("STOP_SEQUENCE",Integer.valueOf(stop_marker.getStop_order()));
			dispatchStopValues.put("ADDRESS_ID",addressId);
			dispatchStopValues.put("STOP_DESC","");
			// The parse pattern is the saved date format plus " hh:mm a" for 12-hour mode or "
			// HH:mm" otherwise. The dialog's time strings must match it for StringDateToDate to
			// succeed.
			String dateFormat=mPrefs.getStringValue("date_format", "")+(app.getTimeFormat().equalsIgnoreCase("12 Hours") ? " hh:mm a" : " HH:mm");
			String getArrivalTime=stop_marker.getArrival_time();
			Date getArrivalTimeDate=DateTimeConverterFunction.StringDateToDate(getArrivalTime, dateFormat);
			long getArrivalTimeSecond=DateTimeConverterFunction.getSecondFromDate(getArrivalTimeDate);
			Log.i("info", "getArrivalTime "+getArrivalTimeSecond);
			String getDepartureTime=stop_marker.getDeparture_time();
			Date getDepartureTimeDate=DateTimeConverterFunction.StringDateToDate(getDepartureTime, dateFormat);
			long getDepartureTimeSecond=DateTimeConverterFunction.getSecondFromDate(getDepartureTimeDate);
			Log.i("info", "getDepartureTime "+getDepartureTimeSecond);
			// The arrival time fills both STOP_START_TIME and STOP_LOADING_TIME, and the departure
			// time fills both STOP_END_TIME and STOP_UNLOADING_TIME.
			dispatchStopValues.put("STOP_START_TIME",getArrivalTimeSecond);
			dispatchStopValues.put("STOP_END_TIME",getDepartureTimeSecond);
			dispatchStopValues.put("STOP_LOADING_TIME",getArrivalTimeSecond);
			dispatchStopValues.put("STOP_UNLOADING_TIME",getDepartureTimeSecond);

			dispatchStopValues.put("DISTANCE",distance);
			dispatchStopValues.put("STATUS","A");
			dispatchStopValues.put("START_DATE",currentDateTime);
			dispatchStopValues.put("END_DATE",currentDateTime);
			dispatchStopValues.put("CREATED_BY",mPrefs.getStringValue("user_id", ""));
			dispatchStopValues.put("CREATED_ON",currentDateTime);
			dispatchStopValues.put("UPDATED_BY",mPrefs.getStringValue("user_id", ""));
			dispatchStopValues.put("LAST_UPDATED_ON",currentDateTime);
			// DB_ID starts empty; handleDispatchStopDataSync writes the server id into it after
			// the sync.
			dispatchStopValues.put("DB_ID","");
			dispatchStopValues.put("UPDATION_FLAG","N");
			dispatchStopId=dbManager.insert("TBL_DISPATCH_STOPS", dispatchStopValues);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbManager != null) {
				dbManager.close();
			}
		}
		return dispatchStopId;
	}

	/**
	 * Inserts the TBL_ADDRESSES row for the pending stop from the fields set in
	 * getAddressFromInterface and the current lat and lon. The address type id is looked up for
	 * "PRIMARY". It returns 0 if an exception occurs before the insert, otherwise the insert's
	 * result.
	 */
	private long insertInTblAddresses(String currentDateTime) {
		DataBaseHelper dbManager = new DataBaseHelper(this);
		long address_id=0;
		try {

			ContentValues stopValues=new ContentValues();
			String typeName="PRIMARY";
			CommonDao common_dao=new CommonDao();
			String address_type_id= common_dao.getTypeId(typeName, this);
			String company_Id=mPrefs.getStringValue("company_id", "");
			String source_Id = mPrefs.getStringValue("user_id", "");
			String source_code = "STOPPAGE";

			stopValues.put("ADDRESS1",address1);
			stopValues.put("ADDRESS2",address2);
			stopValues.put("ADDRESS3","");
			// ADDRESS_NAME is stored as the literal text "ADDRESS_NAME", not as a name taken from
			// the popup.
			stopValues.put("ADDRESS_NAME","ADDRESS_NAME");
			stopValues.put("CITY",city);
			stopValues.put("STATE_ID",state_id);
			stopValues.put("COUNTRY_ID",country_id);
			stopValues.put("ZIP_CODE",zip_code);
			stopValues.put("LATITUDE",lat);
			stopValues.put("LONGITUDE",lon);
			stopValues.put("SOURCE_CODE",source_code);
			stopValues.put("SOURCE_ID",source_Id);
			stopValues.put("ADDRESS_TYPE_ID",address_type_id);
			stopValues.put("STATUS","A");
			stopValues.put("START_DATE",currentDateTime);
			stopValues.put("END_DATE",currentDateTime);
			stopValues.put("CREATED_BY",source_Id);
			stopValues.put("CREATED_ON",currentDateTime);
			stopValues.put("UPDATED_BY",source_Id);
			stopValues.put("LAST_UPDATED_ON",currentDateTime);
			stopValues.put("DB_ID","");
			stopValues.put("COMPANY_ID",company_Id);
			stopValues.put("UPDATION_FLAG","N");
			address_id= dbManager.insert("TBL_ADDRESSES", stopValues);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbManager != null) {
				dbManager.close();
			}
		}
		return address_id;
	}
	/**
	 * Receives the time picked in the picker opened by showCalendar. When the timing dialog is
	 * showing, the formatted value goes into the arrival or departure field that matches view_id,
	 * and any other id is ignored.
	 */
	@Override
	public void getDateAndTime(int view_id, String selected_hour,
			String selected_minute, String selected_year,
			String selected_month, String selected_day,
			String dbFormatedDateTime, String formatedDateTime) {
		// With the add-stop timing dialog closed, the picker was opened by the side list's edit.
		if (dialog == null || !dialog.isShowing()) {
			stop_fragment.mla.getDateAndTime(view_id, selected_hour, selected_minute, selected_year, selected_month, selected_day, dbFormatedDateTime, formatedDateTime);
			return;
		}
		switch (view_id) {
		case R.id.edt_arrival_time:
			edt_arrival_time.setText(formatedDateTime);
			break;
		case R.id.edt_depart_time:
			edt_depart_time.setText(formatedDateTime);
			break;
		}
	}
	@Override
	public void onMarkerDrag(Marker arg0) {
	}
	/**
	 * Moving the pending marker updates lat and lon, so the saved stop uses the dropped position.
	 * The marker and the red circle are then rebuilt there, keeping the address title from the
	 * popup. refreshMarker replaces the entry just before the destination, so this relies on the
	 * pending stop still being in that slot.
	 */
	@Override
	public void onMarkerDragEnd(Marker drag_marker) {
		try {
			// getting the Co-ordinates
			LatLng dragPosition = drag_marker.getPosition();
			
			this.lat=dragPosition.latitude;
			this.lon=dragPosition.longitude;
			MarkerOptions currMapMark=new MarkerOptions().position(new LatLng(dragPosition.latitude, dragPosition.longitude)).draggable(true).title(new_stop_address).icon(BitmapDescriptorFactory.fromResource(R.drawable.curr_marker));
			CircleOptions currGeoMark =new CircleOptions().center(new LatLng(this.lat, this.lon)).radius(PopUp.geofenceRadius).fillColor(Color.RED);
			refreshMarker(currMapMark);
			refreshGeofence(currGeoMark);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onMarkerDragStart(Marker arg0) {
	}

}
