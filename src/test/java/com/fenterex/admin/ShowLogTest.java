/*
 * Drives the admin's log screens end to end under Robolectric. Each test seeds driver-log rows in
 * the portal data or produces them by driving on the device, logs in as admin, and lets the first
 * sync run. It then opens tile 7 and goes through the driver or vehicle pop-up to the screen that
 * shows the logs. Assertions read both widgets and local tables through App.single. App.settle
 * follows every click so that the next step sees the work that click started.
 */
package com.fenterex.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenterex.App;
import com.fenterex.R;
import com.fenterex.driver.DriverThirdActivity;
import com.fenterex.map.VehicleDirectionActivity;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The admin's driver log (ShowLogActivity → syncDriverLogs → DriverThirdActivity) and vehicle route (VehicleDirectionActivity). */
@RunWith(RobolectricTestRunner.class)
public class ShowLogTest {

	/**
	 * Holds the controller of the location service a test started; tests set it back to null after
	 * destroying it themselves, so stopService does not destroy it a second time.
	 */
	private ServiceController<? extends Service> service;

	@After
	public void stopService() {
		// Null when the test never started a service or already stopped it, which is the usual
		// case when a test passes.
		if (service != null)
			service.destroy();
	}


	/** Opens the log page from the admin dashboard and its pop-up (driver or vehicle), choosing the row showing text. */
	static Dialog choose(ShowLogActivity log, int image, String text) throws Exception {
		// The row is found by comparing column 1 of each spinner row's cursor with text; if
		// several rows match, the last one stays selected, and if none match, the spinner keeps
		// its default selection.
		log.findViewById(image).performClick();
		App.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner spinner = (Spinner) dialog.findViewById(R.id.spin_detail);
		for (int i = 0; i < spinner.getCount(); i++)
			if (text.equals(((Cursor) spinner.getItemAtPosition(i)).getString(1)))
				spinner.setSelection(i);
		return dialog;
	}

	@Test
	public void driverLogIsFetchedAndShown() throws Exception {
		// Starts at 08:00 yesterday in the device's zone, in epoch seconds; adding 7200 s gives
		// 10:00, two hours of driving, which the time summary later shows as "2:00".
		long start = LocalDate.now().minusDays(1).atTime(8, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
		// App.launch passes the portal data to this callback before the app starts, so the
		// downloaded log is already there on the first sync.
		Activity main = App.launch(d -> {
			try {
				d.put("driverLogs", new JSONArray().put(new JSONObject().put("x_DRIVER_LOG_ID", "901").put("x_DRIVER_ID", "12").put("x_COMPANY_ID", "1")
						.put("x_VEHICLE_NUMBER", "TRK100").put("x_STATE_START_ADDRESS", "Depot 1").put("x_STATE_END_ADDRESS", "Elm Street 5")
						.put("x_START_TIME", "" + start).put("x_END_TIME", "" + (start + 7200)).put("x_LOG_TYPE", "DR").put("x_LOG_TYPE_ID", "103")
						.put("x_START_DATE", "" + start).put("x_END_DATE", "" + (start + 7200)).put("x_CREATED_BY", "12").put("x_CREATED_ON", "" + start)
						.put("x_UPDATED_BY", "12").put("x_LAST_UPDATED_ON", "" + start).put("x_STATUS", "A").put("x_RECORD_STATUS", "Y")));
			} catch (Exception e) {
				// JSONObject.put throws the checked JSONException, which the lambda cannot
				// declare, so it is rethrown unchecked.
				throw new RuntimeException(e);
			}
		});
		DashboardActivity dash = App.login(main, "admin", "admin123");
		App.runService(dash);
		// Tile 7 on the admin dashboard is the log page.
		ShowLogActivity log = App.tile(dash, 7);
		choose(log, R.id.driver_log_img, "Driver,Dan").findViewById(R.id.btn_driver_submit).performClick();
		App.settle();
		Activity shown = App.next(log);
		assertEquals(DriverThirdActivity.class, shown.getClass());
		assertEquals("Dan Driver", ((TextView) shown.findViewById(R.id.driver_duty_detail2).findViewById(R.id.txt_driver_name)).getText().toString());
		// The join only matches if the portal's x_DRIVER_ID 12 was mapped onto the local user
		// named driver, so this checks the id mapping as well as the downloaded fields.
		assertEquals("TRK100 DR Depot 1 > Elm Street 5", App.single("SELECT L.VEHICLE_NUMBER||' '||L.LOG_TYPE||' '||L.STATE_START_ADDRESS||' > '||L.STATE_END_ADDRESS"
				+ " FROM TBL_TEMP_DRIVER_LOGS L JOIN TBL_USERS U ON U.USER_ID = L.DRIVER_ID WHERE U.USER_NAME = 'driver'"));

		// the previous day, its list and its summary stay with the chosen driver
		shown.findViewById(R.id.btn_previous_date).performClick();
		App.settle();
		assertEquals("Dan Driver", ((TextView) shown.findViewById(R.id.driver_duty_detail2).findViewById(R.id.txt_driver_name)).getText().toString());
		// In grid mode the list has one row per entry, and the single seeded entry gives a count
		// of 1.
		shadowOf(shown).clickMenuItem(R.id.menu_grid);
		assertEquals(1, ((ListView) shown.findViewById(R.id.listview)).getAdapter().getCount());
		shadowOf(shown).clickMenuItem(R.id.menu_time);
		App.settle();
		assertEquals("2:00", ((TextView) shown.findViewById(R.id.txt_driving_val)).getText().toString());
	}

	/** The driver's entries go to the portal as they start; the next one ends the open one there, and the admin's list shows where each started. */
	@Test
	public void sentEntriesComeDownClosedAndPlaced() throws Exception {
		// Signs a driver in on TRK100 with the given code, so the entries below are created on
		// this device and sent by the running service.
		Activity driverDash = App.driverOnVehicle(App.launch(), "TRK100", "120500");
		service = App.startService();
		App.fix(39.7991, -89.6441);
		App.fix(39.8050, -89.6480);
		// Reads the portal's driverLogs with an expected count of 1 before the next position is
		// logged, so the first entry has reached the portal before any later one is made.
		App.portalRows("driverLogs", 1);
		App.fix(39.8100, -89.6500);
		driverDash.findViewById(R.id.img_3).performClick();
		App.settle();
		// The one-second sleeps keep each entry's time at least a second after the previous one's.
		Thread.sleep(1000);
		App.next(driverDash).findViewById(R.id.onduty_layout).performClick();
		Thread.sleep(1000);
		shadowOf(driverDash).clickMenuItem(R.id.menu_logout);
		App.settle();
		// The positive button confirms the logout.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		// The service is stopped before the portal is read, so nothing else is sent after the
		// check.
		service.destroy();
		service = null;
		List<Map<String, String>> sent = App.portalRows("driverLogs", 3);
		// The third entry's start equals the second entry's end, which shows that starting a new
		// entry closed the open one on the portal.
		assertEquals(sent.get(2).get("x_START_TIME"), sent.get(1).get("x_END_TIME"));

		// After logout the next activity is the login screen, where the admin signs in on the same
		// device.
		DashboardActivity dash = App.login(App.next(driverDash), "admin", "admin123");
		App.runService(dash);
		ShowLogActivity log = App.tile(dash, 7);
		choose(log, R.id.driver_log_img, "Driver,Dan").findViewById(R.id.btn_driver_submit).performClick();
		App.settle();
		Activity shown = App.next(log);
		shadowOf(shown).clickMenuItem(R.id.menu_grid);
		ListView list = (ListView) shown.findViewById(R.id.listview);
		// A ListView under Robolectric has no child views until populateItems lays them out, so
		// getChildAt(2) would otherwise return null.
		shadowOf(list).populateItems();
		assertEquals("12 Main Street  Springfield IL 62701 United States", ((TextView) list.getChildAt(2).findViewById(R.id.txt_location1)).getText().toString());
	}

	/** A portal duty entry of the stand-in's company; end 0 leaves it open. */
	private static JSONObject entry(String id, String driver, long start, long end, String type, String typeId) throws Exception {
		// Writes start and end into both the time and the date fields, and uses the driver id as
		// creator and updater; the company and vehicle are fixed as 1 and TRK100.
		return new JSONObject().put("x_DRIVER_LOG_ID", id).put("x_DRIVER_ID", driver).put("x_COMPANY_ID", "1").put("x_VEHICLE_NUMBER", "TRK100")
				.put("x_STATE_START_ADDRESS", "Depot 1").put("x_STATE_END_ADDRESS", "Elm Street 5").put("x_START_TIME", "" + start).put("x_END_TIME", "" + end)
				.put("x_LOG_TYPE", type).put("x_LOG_TYPE_ID", typeId).put("x_START_DATE", "" + start).put("x_END_DATE", "" + end).put("x_CREATED_BY", driver)
				.put("x_CREATED_ON", "" + start).put("x_UPDATED_BY", driver).put("x_LAST_UPDATED_ON", "" + start).put("x_STATUS", "A").put("x_RECORD_STATUS", "Y");
	}

	/** The day chart of one driver (DriverLogActivity) holds that driver's entries, not another driver's entry left open that day. */
	@Test
	public void dayChartShowsOnlyTheChosenDriversEntries() throws Exception {
		long start = LocalDate.now().minusDays(1).atTime(8, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
		Activity main = App.launch(d -> {
			try {
				// Copies the user at index 1 as user 13 and gives the copy its own login name, QR
				// string and names, so the two drivers differ only in these fields.
				d.getJSONArray("users").put(new JSONObject(d.getJSONArray("users").getJSONObject(1).toString()).put("USER_ID", "13")
						.put("DRIVER_LOGIN_NAME", "codriver").put("QRCODE_STRING", "QR-DRIVER-13").put("DRIVER_FNAME", "Cara").put("DRIVER_LNAME", "Codriver"));
				// Dan's entry 901 drives from 08:00 to 10:00; Cara's entry 902 goes on duty at
				// 09:00 and is left open, so it overlaps Dan's day.
				d.put("driverLogs", new JSONArray().put(entry("901", "12", start, start + 7200, "DR", "103")).put(entry("902", "13", start + 3600, 0, "OD", "104")));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		DashboardActivity dash = App.login(main, "admin", "admin123");
		App.runService(dash);
		ShowLogActivity log = App.tile(dash, 7);
		// Choosing each driver in turn syncs both drivers' logs, so Cara's open entry is stored
		// locally before Dan's chart is built.
		choose(log, R.id.driver_log_img, "Codriver,Cara").findViewById(R.id.btn_driver_submit).performClick();
		App.settle();
		choose(log, R.id.driver_log_img, "Driver,Dan").findViewById(R.id.btn_driver_submit).performClick();
		App.settle();

		// DB_ID holds the portal id 12, while the chart needs the local USER_ID.
		String dan = App.single("SELECT USER_ID FROM TBL_USERS WHERE DB_ID = 12");
		// DriverLogActivity is built directly, with the driverId and logDate extras it reads.
		DriverLogActivity chart = Robolectric.buildActivity(DriverLogActivity.class,
				new Intent(log, DriverLogActivity.class).putExtra("driverId", Long.parseLong(dan)).putExtra("logDate", start)).setup().get();
		App.settle();
		// The chart writes its data to Data.xml in the app's files directory, and the test reads
		// it back from there.
		String xml = new String(Files.readAllBytes(new File(chart.getFilesDir(), "Data.xml").toPath()), StandardCharsets.UTF_8);
		// Dan's 2 h of driving is the one entry; Cara's open on-duty entry adds nothing
		assertEquals(1, xml.split("<task ").length - 1);
		// Of the four process totals, only the third holds a duration: Dan's two hours, written as
		// "2:0".
		assertTrue(xml, xml.contains("<process Name='00:00' id='1'/><process Name='00:00' id='2'/><process Name='2:0' id='3'/><process Name='00:00' id='4'/>"));
	}

	@Test
	public void vehicleRouteShowsThePositionsLoggedThatDay() throws Exception {
		// the driver drives TRK100 on this device and logs out; then the admin logs in on it
		Activity driverDash = App.driverOnVehicle(App.launch(), "TRK100", "120500");
		service = App.startService();
		App.fix(39.8000, -89.6450);
		App.fix(39.8050, -89.6480);
		// Three positions are logged; the route later shows markers for the second and the third
		// only.
		App.fix(39.8100, -89.6500);
		service.destroy();
		service = null;
		shadowOf(driverDash).clickMenuItem(R.id.menu_logout);
		App.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		DashboardActivity dash = App.login(App.next(driverDash), "admin", "admin123");
		App.runService(dash);
		ShowLogActivity log = App.tile(dash, 7);

		Dialog pop = choose(log, R.id.vehicle_log_img, "TRK100");
		pop.findViewById(R.id.edt_date).performClick();
		App.settle();
		Dialog picker = ShadowDialog.getLatestDialog();
		Calendar old = Calendar.getInstance();
		// Twenty days back is outside the 15 days the picker accepts.
		old.add(Calendar.DAY_OF_MONTH, -20);
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(old.get(Calendar.YEAR), old.get(Calendar.MONTH), old.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.submit_date).performClick();
		App.settle();
		// a day more than 15 days back opens the picker again
		assertEquals(false, picker.isShowing());
		picker = ShadowDialog.getLatestDialog();
		assertEquals(true, picker.isShowing() && picker.findViewById(R.id.date_picker) != null);
		Calendar today = Calendar.getInstance();
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.submit_date).performClick();
		App.settle();
		pop.findViewById(R.id.btn_veh_submit).performClick();
		App.settle();
		VehicleDirectionActivity route = App.next(log);
		// The header shows today's date as MM/dd/yyyy after "Date :", with no space after the
		// colon.
		assertEquals("Date :" + new SimpleDateFormat("MM/dd/yyyy").format(new Date()), ((TextView) route.findViewById(R.id.txt_date_view)).getText().toString());
		StringBuilder arrows = new StringBuilder();
		for (Marker m : ((SupportMapFragment) ((FragmentActivity) route).getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap().getMarkers())
			arrows.append(m.getPosition().latitude).append(',').append(m.getPosition().longitude).append(' ');
		assertEquals("39.805,-89.648 39.81,-89.65 ", arrows.toString());

		// the other vehicle logged nothing that day
		choose(log, R.id.vehicle_log_img, "TRK200").findViewById(R.id.btn_veh_submit).performClick();
		App.settle();
		// The route activity for TRK200 still starts; the alert then carries the empty-day
		// message.
		App.next(log);
		assertEquals("No vehicle log for this date.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
