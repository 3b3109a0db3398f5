package com.fenterex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.fenterex.database.DataBaseHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Consumer;

import standin.portal.PortalServer;

/** Test helper: starts the portal stand-in and the app as Android would, and waits for the app's background work. */
public final class App {

	private static PortalServer portal;

	private App() {
	}

	/** Starts a fresh portal stand-in with stubs/portal-data.json and launches the app against it. */
	public static Activity launch() throws Exception {
		return launch(null);
	}

	/**
	 * Starts a fresh portal stand-in with stubs/portal-data.json as dataEdit changes it (null: as it
	 * is), points the app at it, then builds the launcher Activity from the MAIN/LAUNCHER intent.
	 */
	@SuppressWarnings("unchecked")
	public static Activity launch(Consumer<JSONObject> dataEdit) throws Exception {
		if (portal != null) {
			portal.stop();
		}
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/portal-data.json").toPath()), StandardCharsets.UTF_8));
		if (dataEdit != null) {
			dataEdit.accept(data);
		}
		File file = File.createTempFile("portal-data", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		portal = PortalServer.start(file, 0);
		PortalServer.pointAppAt(portal.getPort());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		settle();
		return activity;
	}

	/** Types user and password into the login page of main, clicks login and builds the dashboard it starts. */
	public static <T extends Activity> T login(Activity main, String user, String password) throws Exception {
		((EditText) main.findViewById(R.id.edit_username)).setText(user);
		((EditText) main.findViewById(R.id.edit_password)).setText(password);
		main.findViewById(R.id.btn_login).performClick();
		settle();
		return next(main);
	}

	/** Runs the service the given Activity started last (the dashboard's LocalService) until its first syncs are stored. */
	@SuppressWarnings("unchecked")
	public static void runService(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedService();
		Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName()), intent)
				.create().startCommand(0, 1);
		for (int i = 0; i < 6; i++) {
			settle();
		}
	}

	/** Logs in on main as the stand-in's driver and passes the Select Vehicle dialog with this vehicle code and odometer. */
	public static <T extends Activity> T driverOnVehicle(Activity main, String vehicleCode, String odometer) throws Exception {
		T dashboard = login(main, "driver", "driver123");
		pickVehicle(vehicleCode, odometer);
		return dashboard;
	}

	/** The portal stand-in the last launch started. */
	public static PortalServer portal() {
		return portal;
	}

	/** The portal stand-in's rows of a table: its data and what the app sent. */
	public static java.util.List<java.util.Map<String, String>> portalRows(String table) {
		return portal.rows(table);
	}

	/** Waits up to 30 s for the portal stand-in to hold at least n rows of a table, and returns them. */
	public static java.util.List<java.util.Map<String, String>> portalRows(String table, int n) throws InterruptedException {
		for (int i = 0; i < 60 && portal.rows(table).size() < n; i++) {
			Thread.sleep(500);
			settle();
		}
		return portal.rows(table);
	}

	/** Builds the Activity that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Types a vehicle code and odometer reading into the driver dashboard's "Select Vehicle" dialog and clicks OK. */
	public static void pickVehicle(String code, String odometer) throws Exception {
		Dialog dialog = null;
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown.findViewById(R.id.edt_veh_code) != null)
				dialog = shown;
		((EditText) dialog.findViewById(R.id.edt_veh_code)).setText(code);
		((EditText) dialog.findViewById(R.id.edt_odometer_reading)).setText(odometer);
		dialog.findViewById(R.id.btn_ok).performClick();
		settle();
	}

	/**
	 * Runs the service the app started last (Robolectric runs none by itself) on a device with an
	 * accelerometer at rest; destroy it when the test ends (its timers are real threads).
	 */
	@SuppressWarnings("unchecked")
	public static ServiceController<? extends Service> startService() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<? extends Service> service = Robolectric.buildService(
				(Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent).create().startCommand(0, 1);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0f, 0.1f, 9.8f }).build());
		settle();
		return service;
	}

	/** Feeds a GPS fix (moving at 12 m/s, heading 45°) 5 s after the last one: the app asks for one every 5 s. */
	public static void fix(double latitude, double longitude) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setSpeed(12f);
		location.setBearing(45f);
		location.setAccuracy(5f);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		settle();
	}

	/** On the driver dashboard: fetches the dispatches, opens the cards and the first card's map screen. */
	public static <T extends Activity> T firstDispatch(Activity dashboard) throws Exception {
		shadowOf(dashboard).clickMenuItem(R.id.fetch_dispatches);
		for (int i = 0; i < 4; i++)
			settle();
		dashboard.findViewById(R.id.img_1).performClick();
		Activity cards = next(dashboard);
		android.widget.GridView grid = (android.widget.GridView) cards.findViewById(R.id.dashboard_grid_view);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		return next(cards);
	}

	/** Clicks a menu item whose confirmation (CustomAlertDialog) asks first, and answers YES. */
	public static void confirmMenu(Activity activity, int itemId) throws Exception {
		shadowOf(activity).clickMenuItem(itemId);
		settle();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
		settle();
	}

	/** Clicks the dashboard tile at pos and builds the screen it opens. */
	public static <T extends Activity> T tile(Activity dashboard, int pos) throws Exception {
		android.widget.GridView tiles = (android.widget.GridView) dashboard.findViewById(R.id.dashboard_grid_view);
		tiles.performItemClick(tiles.getAdapter().getView(pos, null, tiles), pos, pos);
		settle();
		return next(dashboard);
	}

	/**
	 * Shows tab index of a TabActivity and builds its content Activity inside it, as TabHost does
	 * (Robolectric's TabHost keeps the tab's Intent but starts nothing).
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(android.app.TabActivity host, int index) throws Exception {
		host.getTabHost().setCurrentTab(index);
		Intent intent = org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowTabHost.ShadowTabSpec>extract(
				shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		org.robolectric.android.controller.ActivityController<T> tab = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		shadowOf(tab.get()).setParent(host);
		tab.setup();
		settle();
		return tab.get();
	}

	/** Fills the address pop-up showing last (first country and state) and submits it to the geocoder. */
	public static void address(String geofence, String line1, String city) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		settle();
		((EditText) d.findViewById(R.id.edt_geofence_name)).setText(geofence);
		((EditText) d.findViewById(R.id.edt_address1)).setText(line1);
		((EditText) d.findViewById(R.id.edt_city)).setText(city);
		((android.widget.Spinner) d.findViewById(R.id.spinner_country)).setSelection(1);
		settle();
		((android.widget.Spinner) d.findViewById(R.id.spinner_state)).setSelection(1);
		settle();
		d.findViewById(R.id.btn_submit_address).performClick();
		settle();
	}

	/** Runs the main looper until the app's AsyncTasks have called back (bounded). */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first column of the first row of a query on the app's database, or null. */
	public static String single(String sql) {
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		Cursor cursor = db.getCursor(sql);
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return value;
	}
}
