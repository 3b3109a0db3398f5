/*
 * Fills a dispatch detail dialog from a DispatchBean, and draws a dispatch's stops and geofences
 * on a GoogleMap with a custom info window for each marker. setDispatchDetailInLayout turns four
 * epoch-second times into today's date plus a local hour:minute through an SQLite query, then
 * reparses and reformats them. createMarkers adds one marker per GeofenceDetail and returns them
 * keyed by marker id. It also draws circle and rectangle geofences through createStopGeofences.
 * createInfoWindowOfMarkers needs that returned map so getInfoContents can look up each marker's
 * details. The preferences field supplies the date format for the dialog and the time format for
 * info windows.
 */
package com.fenterex.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.fenterex.R;
import com.fenterex.beans.DispatchBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.geofencemonitoring.GeofenceDetail;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CommonDispatchStudentMapTask implements GoogleMap.OnInfoWindowClickListener {

	/**
	 * Set to true only when createMarkers sees a SOURCE entry and an entry of some type other than
	 * SOURCE or STOPPAGE in a list of at least two. Nothing here resets it to false.
	 */
	private boolean x_FEATCH_ROUTE_MAP=false;
	/**
	 * Held as Object and cast on use: to Context for preferences and the database, and to Activity
	 * when inflating info windows, so info windows need an Activity here.
	 */
	private Object context;
	private AppPreferences mPrefs = null;
	/**
	 * The cast throws ClassCastException if the argument is not a Context.
	 */
	public CommonDispatchStudentMapTask(Object context) {
		this.context=context;
		mPrefs = AppPreferences.getAppPreferences((Context)context);
	}
	public boolean getX_FEATCH_ROUTE_MAP() {
		return x_FEATCH_ROUTE_MAP;
	}
	/**
	 * The bean's text fields are set before the time query runs. An exception after that leaves
	 * the dialog partly filled, with the four time fields untouched.
	 */
	public void setDispatchDetailInLayout(Dialog dispatchDetailsDialog,DispatchBean dispatchBean) {
		Cursor cursor = null;
		DataBaseHelper db = new DataBaseHelper((Context) context);
		mPrefs = AppPreferences.getAppPreferences((Context) context);
		try{

			((TextView) dispatchDetailsDialog.findViewById(R.id.edt_customer_name)).setText(dispatchBean.getCustomerName());
			((TextView) dispatchDetailsDialog.findViewById(R.id.edt_dispatch_no)).setText(dispatchBean.getDispatchNo());
			((TextView) dispatchDetailsDialog.findViewById(R.id.edt_dispatch_description)).setText(dispatchBean.getDescription());
			((TextView) dispatchDetailsDialog.findViewById(R.id.edt_dispatch_start_address)).setText(dispatchBean.getPickUpPlace());
			((TextView) dispatchDetailsDialog.findViewById(R.id.edt_dispatch_end_address)).setText(dispatchBean.getDropOffPlace());
			((TextView) dispatchDetailsDialog.findViewById(R.id.edt_first_driver)).setText(dispatchBean.getFirstDriver());
			((TextView) dispatchDetailsDialog.findViewById(R.id.edt_second_driver)).setText(dispatchBean.getSecondDriver());
			((TextView) dispatchDetailsDialog.findViewById(R.id.edt_third_driver)).setText(dispatchBean.getThirdDriver());
			((TextView) dispatchDetailsDialog.findViewById(R.id.edt_vehicle_number)).setText(dispatchBean.getVehicleNo());


			RadioGroup dailyGroup = (RadioGroup) dispatchDetailsDialog.findViewById(R.id.radio_daily_basis);
			String startTime=dispatchBean.getStartTime();
			String endTime=dispatchBean.getEndTime();
			String loadingTime =dispatchBean.getPickUpDate();
			String unloadingTime=dispatchBean.getDropOffDate();

			AppPreferences mPrefs = AppPreferences.getAppPreferences((Context)context);
			// The same pattern builds the date prefix in the SQL and parses the query results, so
			// the two always agree.
			String format = mPrefs.getStringValue("date_format", "MM/dd/yyyy");
			SimpleDateFormat sdfDate = new SimpleDateFormat(format);
			Date now = new Date();
			String todayDate = sdfDate.format(now);

			String sql = null;
			// Both branches build the same SQL; only the radio button checked differs. A null
			// daily-basis value throws here and lands in the catch below.
			if(dispatchBean.getDailyBasis().equalsIgnoreCase("YES") || dispatchBean.getDailyBasis().equalsIgnoreCase("Y")  )
			{
				 // Each column joins today's date string with the local hour and minute of an
				 // epoch-second value. For example, startTime "3600" in a UTC zone gives todayDate
				 // + " 01:00". The stored date part is dropped, and values are quoted through
				 // sqlLiteral rather than spliced in raw.
				 sql = "select (select "+sqlLiteral(todayDate)+")||' '||strftime('%H:%M',"+sqlLiteral(startTime)+",'unixepoch','localtime') as DISPATCH_START_TIME, "+
						 "(select "+sqlLiteral(todayDate)+")||' '||strftime('%H:%M',"+sqlLiteral(endTime)+",'unixepoch','localtime') as DISPATCH_END_TIME,"+
						 "(select "+sqlLiteral(todayDate)+")||' '||strftime('%H:%M',"+sqlLiteral(loadingTime)+",'unixepoch','localtime') as DISPATCH_LOADING_TIME,"+
						 "(select "+sqlLiteral(todayDate)+")||' '||strftime('%H:%M',"+sqlLiteral(unloadingTime)+",'unixepoch','localtime') as DISPATCH_UNLOADING_TIME "	;
				Log.i("info","sql at TripListAdapter when daily basis is yes"+ sql);
				dailyGroup.check(R.id.radio_yes);
			}else
			{
				 sql = "select (select "+sqlLiteral(todayDate)+")||' '||strftime('%H:%M',"+sqlLiteral(startTime)+",'unixepoch','localtime') as DISPATCH_START_TIME, "+
						 "(select "+sqlLiteral(todayDate)+")||' '||strftime('%H:%M',"+sqlLiteral(endTime)+",'unixepoch','localtime') as DISPATCH_END_TIME,"+
						 "(select "+sqlLiteral(todayDate)+")||' '||strftime('%H:%M',"+sqlLiteral(loadingTime)+",'unixepoch','localtime') as DISPATCH_LOADING_TIME,"+
						 "(select "+sqlLiteral(todayDate)+")||' '||strftime('%H:%M',"+sqlLiteral(unloadingTime)+",'unixepoch','localtime') as DISPATCH_UNLOADING_TIME "	;
				Log.i("info","sql at TripListAdapter when daily basis is not yes"+ sql);
				dailyGroup.check(R.id.radio_no);
			}
			dailyGroup.setEnabled(false);
			// The SELECT has no FROM clause, so it returns one computed row.
			cursor = db.getCursor(sql);
			if (cursor.moveToFirst()) {
				 startTime = cursor.getString(cursor.getColumnIndex("DISPATCH_START_TIME"));
				 endTime = cursor.getString(cursor.getColumnIndex("DISPATCH_END_TIME"));
				 loadingTime = cursor.getString(cursor.getColumnIndex("DISPATCH_LOADING_TIME"));
				 unloadingTime = cursor.getString(cursor.getColumnIndex("DISPATCH_UNLOADING_TIME"));

				// The parse pattern matches the query's output shape: the preference date pattern,
				// a space, then hour:minute. A ParseException skips the remaining fields through
				// the catch.
				SimpleDateFormat sdfDate1 = new SimpleDateFormat(format+" HH:mm");
				// Each time makes the round trip string, Date, epoch seconds, then the display
				// text that CommonFunction produces.
				long sl =  DateTimeConverterFunction.getSecondFromDate(sdfDate1.parse(startTime));
				startTime=new CommonFunction((Context)context).getFormattedDateTime(sl);

				long el =  DateTimeConverterFunction.getSecondFromDate(sdfDate1.parse(endTime));
				endTime=new CommonFunction((Context)context).getFormattedDateTime(el);


				long pl =  DateTimeConverterFunction.getSecondFromDate(sdfDate1.parse(loadingTime));
				loadingTime=new CommonFunction((Context)context).getFormattedDateTime(pl);
				long dl =  DateTimeConverterFunction.getSecondFromDate(sdfDate1.parse(unloadingTime));
				unloadingTime=new CommonFunction((Context)context).getFormattedDateTime(dl);

				((TextView) dispatchDetailsDialog.findViewById(R.id.edt_dispatch_start_time)).setText(startTime);
				((TextView) dispatchDetailsDialog.findViewById(R.id.edt_dispatch_loading_time)).setText(loadingTime);
				((TextView) dispatchDetailsDialog.findViewById(R.id.edt_dispatch_end_time)).setText(endTime);
				((TextView) dispatchDetailsDialog.findViewById(R.id.edt_dispatch_unloading_time)).setText(unloadingTime);

			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs on success and on failure, so the cursor and helper are closed in both cases.
			if(cursor!= null)
				cursor.close();
			if (db != null)
				db.close();
		}
	}


	/**
	 * A list with fewer than two entries yields an empty map, draws nothing and leaves the route
	 * flag as it was.
	 */
	public HashMap<String,GeofenceDetail>  createMarkers(GoogleMap google_map, List<GeofenceDetail> geoDetailList) {

	HashMap<String,GeofenceDetail> markers = new HashMap<String,GeofenceDetail>();
	boolean sourceFlag = false;
	boolean destinationFlag  = false;

	if (geoDetailList.size() >= 2) {

		for (int i = 0; i < geoDetailList.size(); i++) {

			MarkerOptions markerOption = new MarkerOptions();

			// Coordinates are stored as strings. A non-numeric value throws NumberFormatException,
			// which this method does not catch.
			markerOption.position(new LatLng(Double.valueOf(geoDetailList.get(i).getX_LATITUDE()),
					Double.valueOf(geoDetailList.get(i).getX_LONGITUDE())));


			markerOption.title(geoDetailList.get(i).getX_Full_Address());

			// Only SOURCE and STOPPAGE are matched by name. Any other type gets the destination
			// icon and counts as a destination.
			if (geoDetailList.get(i).getX_GEOFENCE_TYPE().equals("SOURCE")) {
				sourceFlag = true;
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.source_marker));


			}else if (geoDetailList.get(i).getX_GEOFENCE_TYPE().equals("STOPPAGE")) {

				// This default icon is replaced by whichever status branch below runs: COMPLETE,
				// ENTER, or anything else.
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_overlay));
				if(geoDetailList.get(i).getX_STOPPAGE_STATUS().equalsIgnoreCase("COMPLETE"))
					markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.complete_marker));
				else if(geoDetailList.get(i).getX_STOPPAGE_STATUS().equalsIgnoreCase("ENTER"))
					markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.enter_marker));
				else
					markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.open_marker));

			}else {
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.dest_marker));
				destinationFlag = true;
			}
			Marker sMarker = google_map.addMarker(markerOption);
			// Keyed by the id the map assigns to the marker, which is the id getInfoContents later
			// receives.
			markers.put(sMarker.getId(), geoDetailList.get(i));
		}
		// Geofence shapes are drawn once, after every marker has been added.
		createStopGeofences(geoDetailList, google_map);

	}

	if (sourceFlag && destinationFlag) {
		x_FEATCH_ROUTE_MAP = true;
	}

	return markers;
}
/**
 * CIRCLE rows draw a circle from their own centre and radius. Every other row adds one corner, as
 * a latitude and longitude pair, to a rectangle being built from consecutive rows.
 */
private void createStopGeofences(List<GeofenceDetail> geoDetailList,GoogleMap google_map) {
	String OLD_GEOFENCE_ID = "";
	List<String> list = new ArrayList<String>();

	for (int i = 0; i < geoDetailList.size(); i++) {
		if (geoDetailList.get(i).getX_GEOFENCE_CODE().equals("CIRCLE")) {
			google_map.addCircle(new CircleOptions()
					.center(new LatLng(Double.valueOf(geoDetailList.get(i).getX_LATITUDE()), Double.valueOf(geoDetailList
							.get(i).getX_LONGITUDE()))).radius(Double.valueOf(geoDetailList.get(i).getX_RADIUS()))
					.strokeWidth(2f).fillColor(Color.parseColor("#70B2A9F6")));
		}else
		{
			String GEOFENCE_ID = geoDetailList.get(i).getX_GEOFENCE_ID();
			// A change of geofence id drops any partial corners and starts over with this row. For
			// ids A, A, B, the list holds 4 values after the two A rows, and B resets it to 2.
			if (!OLD_GEOFENCE_ID.equals("") && !OLD_GEOFENCE_ID.equalsIgnoreCase(GEOFENCE_ID)) {
				list.clear();
				list.add(geoDetailList.get(i).getX_GEOFENCE_LATITUDE());
				list.add(geoDetailList.get(i).getX_GEOFENCE_LONGITUDE());
			}else
			{
				list.add(geoDetailList.get(i).getX_GEOFENCE_LATITUDE());
				list.add(geoDetailList.get(i).getX_GEOFENCE_LONGITUDE());
			}

			OLD_GEOFENCE_ID = GEOFENCE_ID;

			// Four corner points collected: draw the rectangular geofence
			if (list.size() == 8) {

				// Eight values mean four corners. The outline visits the first, second, fourth and
				// then third collected corner.
				google_map.addPolygon(new PolygonOptions()
						.add(new LatLng(Double.valueOf(list.get(0)), Double.valueOf(list.get(1))),
								new LatLng(Double.valueOf(list.get(2)), Double.valueOf(list.get(3))),
								new LatLng(Double.valueOf(list.get(6)), Double.valueOf(list.get(7))),
								new LatLng(Double.valueOf(list.get(4)), Double.valueOf(list.get(5))))
						.strokeWidth(2f).fillColor(Color.parseColor("#70B2A9F6")));

				// Clearing both values means the next row starts a new rectangle even with the
				// same id. Eight rows sharing one id therefore give two rectangles.
				OLD_GEOFENCE_ID = "";
				list.clear();
			}
		}
	}
}

	/**
	 * The marker whose id equals markerId gets no custom contents, so the map shows its default
	 * window with the title.
	 */
	public void createInfoWindowOfMarkers(GoogleMap google_map, final HashMap<String,GeofenceDetail> markerMap, final String markerId ) {

		google_map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker arg0) {
				// Returning null keeps the map's default window frame, so only the inner contents
				// come from getInfoContents.
				return null;
			}

			@Override
			public View getInfoContents(Marker arg0) {
				if (arg0 != null && !markerId.equalsIgnoreCase(arg0.getId())) {

					try {
						// Inflated fresh for every call from the Activity's layout inflater. A
						// ClassCastException here is caught below and yields null.
						View infoWindow = ((Activity)context).getLayoutInflater().inflate(R.layout.custom_info_window_layout, null);

						Log.i("info","Arrgument Id ::"+ arg0.getId());
						GeofenceDetail marker = markerMap.get(arg0.getId());
						// A marker missing from the map, such as one added elsewhere, gets the
						// default contents.
						if (marker != null) {
							//*******Setting up details of marker
							((TextView) infoWindow.findViewById(R.id.start_time)).setText(setDateTime(marker.getX_SHEDULED_START_TIME()));
							((TextView) infoWindow.findViewById(R.id.end_time)).setText(setDateTime(marker.getX_SHEDULED_END_TIME()));

							((TextView) infoWindow.findViewById(R.id.actual_start_time)).setText(setDateTime(marker.getX_ACTUAL_START_TIME()));
							((TextView) infoWindow.findViewById(R.id.actual_end_time)).setText(setDateTime(marker.getX_ACTUAL_END_TIME()));
							((TextView) infoWindow.findViewById(R.id.customer_name)).setText(marker.getX_Full_Address().equalsIgnoreCase("") ? ""
									: marker.getX_Full_Address());

							//**********Lableing According to stoppage type
							if(marker.getX_GEOFENCE_TYPE().equals("STOPPAGE"))
							{
								((TextView) infoWindow.findViewById(R.id.start_place_lbl)).setText("Shedulded Arr Time");
								((TextView) infoWindow.findViewById(R.id.end_place_lbl)).setText("Shedulded Dept Time");
								((TextView) infoWindow.findViewById(R.id.actual_start_lbl)).setText("Actual Arr Time");
								((TextView) infoWindow.findViewById(R.id.actual_end_lbl)).setText("Actual Dept Time");

							}

							return infoWindow;
						} else {
							return null;
						}
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("exception : " + e.getMessage());
					}
				}
				return null;
			}
		});

		// A tap on any info window reaches onInfoWindowClick on this object.
		google_map.setOnInfoWindowClickListener(this);

	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		marker.hideInfoWindow();

	}
	/**
	 * String.valueOf turns null into the text "null" before escaping. sqlEscapeString wraps the
	 * value in single quotes and doubles any quote inside it.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Null or empty input gives an empty string without calling dateTime, so blank schedule fields
	 * show nothing.
	 */
	private String setDateTime(String value) {
		String datetime = "";
		if (value == null || "".equalsIgnoreCase(value)) {
			datetime = "";
		} else {
			datetime = dateTime(value);
		}
		return datetime;
	}

	private String dateTime(String time) {

		Log.i("info","------------Time--------- :: "+ time);
		if (time == null) {
			return "";
		}

		// Seconds become milliseconds, so "90" gives 90000. Non-numeric text throws, and
		// getInfoContents catches it and returns null.
		long timestamp = Long.parseLong(time) * 1000;

		Date date = new Date(timestamp);
		SimpleDateFormat sdf = null;
		String displayDateTime = "";
		// The default "12 Hours" gives " hh:mm a", so 13:05 shows as " 01:05 PM". Any other value
		// gives " 13:05". Both keep a leading space and show no date.
		if (mPrefs.getStringValue("time_format",
				"12 Hours").equalsIgnoreCase("12 Hours")) {
			sdf = new SimpleDateFormat(" hh:mm a", Locale.ENGLISH);
		} else {
			sdf = new SimpleDateFormat(" HH:mm", Locale.ENGLISH);
		}
		// Uses the device's current default time zone, so the displayed clock time follows the
		// phone's zone setting.
		TimeZone tz = Calendar.getInstance().getTimeZone();
		sdf.setTimeZone(tz);
		displayDateTime = sdf.format(date);
		return displayDateTime;
	}
}
