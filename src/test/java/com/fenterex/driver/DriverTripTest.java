/*
 * Runs the driver's workflow end to end under Robolectric by clicking real menus, tiles, list
 * items and dialogs, then checking the local SQLite tables through App.single and what the portal
 * received through portalRow. Each test logs in with App.launch and App.login and binds the device
 * to a vehicle with App.pickVehicle before doing anything else. The helpers chain: tracking logs
 * in, starts LocalService and feeds two fixes; openDispatch fetches dispatches and opens the first
 * card through card; stopOrders and sign go deeper into delivery. Asynchronous work is flushed
 * with App.settle, repeated four times by settleLong after fetches and confirmations.
 */
package com.fenterex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenterex.App;
import com.fenterex.R;
import com.fenterex.map.VehicleDirectionActivity;
import com.fenterex.pod.SignatureCapture;
import com.fenterex.webservice.LocalService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** The driver's jobs from login: vehicle, dispatches, trip, delivery with POD, live map and route (stubs/portal-data.json's DRIVER). */
@RunWith(RobolectricTestRunner.class)
public class DriverTripTest {

	/**
	 * Holds the LocalService controller for tests that start it, directly or through tracking;
	 * JUnit builds a fresh instance per test, so it stays null where no service was started.
	 */
	private ServiceController<? extends Service> service;

	@After
	public void stopService() {
		// The null check covers tests such as fetchBringsDispatchStopsAndOrders that never start
		// the service.
		if (service != null)
			service.destroy();
	}

	/** The "Select Vehicle" dialog refuses a non-numeric odometer, no code and an unknown code, then puts the device on TRK100 and tracking starts. */
	@Test
	public void driverPicksVehicleAndTrackingStarts() throws Exception {
		App.login(App.launch(), "driver", "driver123");
		// Login leaves the vehicle dialog open, so the latest dialog is the one the picks below
		// type into.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Enter Vehicle# :", ((TextView) dialog.findViewById(R.id.txt_veh_code)).getText().toString());

		// The odometer holds a letter O, so the numeric check fails and a toast, not an alert,
		// reports it.
		App.pickVehicle("TRK100", "12O500");
		assertEquals("please enter only number", ShadowToast.getTextOfLatestToast());
		App.pickVehicle("", "120500");
		assertEquals("Please enter the vehicle code ", alert());
		// After these three refusals the dialog must still be open, which the next assertion
		// checks.
		App.pickVehicle("TRK999", "120500");
		assertEquals("Vehicle # TRK999 does not exist", alert());
		assertTrue(dialog.isShowing());

		// The lower-case code is accepted and stored as TRK100, so the code lookup ignores case.
		App.pickVehicle("trk100", "120500");
		assertFalse(dialog.isShowing());
		assertEquals("TRK100", App.single("SELECT V.VEHICLE_NUMBER FROM TBL_DEVICE_VEHICLE DV JOIN TBL_VEHICLES V ON V.VEHICLE_ID = DV.VEHICLE_ID WHERE DV.STATUS = 'A'"));
		// The service starts only after the vehicle is bound, so the fixes below are logged
		// against TRK100.
		service = App.startService();
		assertTrue(service.get() instanceof LocalService);
		App.fix(39.8000, -89.6450);
		App.fix(39.8050, -89.6480);
		// Ordering by log id descending puts the second fix first; SQLite renders the REAL values
		// without trailing zeros, e.g. 39.8050 as 39.805.
		assertEquals("TRK100 39.805,-89.648", App.single("SELECT V.VEHICLE_NUMBER||' '||L.LATITUDE||','||L.LONGITUDE FROM TBL_VEHICLE_LOG L "
				+ "JOIN TBL_VEHICLES V ON V.VEHICLE_ID = L.VEHICLE_ID ORDER BY L.VEHICLE_LOG_ID DESC"));
		// A row marked SYNC_FLAG 'Y' must carry the same coordinates as the first vehicleLogs row
		// the portal got, tying the sync flag to an actual upload.
		assertEquals(App.single("SELECT LATITUDE||','||LONGITUDE FROM TBL_VEHICLE_LOG WHERE SYNC_FLAG = 'Y'"), portalRow("vehicleLogs", "x_LATITUDE") + "," + portalRow("vehicleLogs", "x_LONGITUDE"));
	}

	/** The menu's fetch brings the driver's dispatch with its stop and the stop's order. */
	@Test
	public void fetchBringsDispatchStopsAndOrders() throws Exception {
		Activity dashboard = App.login(App.launch(), "driver", "driver123");
		App.pickVehicle("TRK100", "");
		// The table starts empty, so every row checked below comes from the menu fetch and not
		// from login.
		assertEquals("0", App.single("SELECT COUNT(*) FROM TBL_DISPATCHES"));

		shadowOf(dashboard).clickMenuItem(R.id.fetch_dispatches);
		// The fetch finishes over several async rounds, hence the four settles rather than one.
		settleLong();
		assertEquals("D-100 Springfield run Acme Foods", App.single("SELECT DISPATCH_NUMBER||' '||DISPATCH_NAME||' '||DISPATCH_CUSTOMER FROM TBL_DISPATCHES"));
		assertEquals("D-100 1 Elm Street 5", App.single("SELECT D.DISPATCH_NUMBER||' '||S.STOP_SEQUENCE||' '||A.ADDRESS1 FROM TBL_DISPATCH_STOPS S "
				+ "JOIN TBL_DISPATCHES D ON D.DISPATCH_ID = S.DISPATCH_ID JOIN TBL_ADDRESSES A ON A.ADDRESS_ID = S.ADDRESS_ID"));
		// GROUP_CONCAT joins the order's lines with ", " in one row per header, so both lines must
		// belong to the same order.
		assertEquals("SO-501 Elm Street 5: Flour 25 kg x10, Sugar 10 kg x4", App.single("SELECT H.ORDER_NUMBER||' '||A.ADDRESS1||': '||GROUP_CONCAT(L.ITEM_DESCRIPTION||' x'||L.ORDERED_QUANTITY, ', ') "
				+ "FROM TBL_ORDER_HEADER H JOIN TBL_DISPATCH_STOPS S ON S.DISPATCH_STOP_ID = H.STOP_ID JOIN TBL_ADDRESSES A ON A.ADDRESS_ID = S.ADDRESS_ID "
				+ "JOIN TBL_ORDER_LINE L ON L.HEADER_ID = H.HEADER_ID GROUP BY H.HEADER_ID"));
	}

	/** Today's dispatch card opens the dispatch's map with its pick-up, stop and drop-off. */
	@Test
	public void dispatchCardOpensMapWithStops() throws Exception {
		Activity dashboard = App.login(App.launch(), "driver", "driver123");
		App.pickVehicle("TRK100", "");
		DispatchMapActivity map = openDispatch(dashboard);
		assertEquals("D-100", map.getActionBar().getTitle());
		// Markers come in the map's order: pick-up, the stop, then drop-off, each as title and
		// lat,lng.
		assertEquals(Arrays.asList("Depot 1 39.799,-89.644", "Elm Street 5 39.81,-89.65", "Oak Avenue 9 39.82,-89.66"), markers(map));

		// the seed order ships on another day: the stop has none today
		shadowOf(map).clickMenuItem(R.id.stop_details);
		// App.next returns the activity the map started from the menu click.
		Activity stops = App.next(map);
		ListView list = (ListView) stops.findViewById(R.id.trip_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("No Order for this Stop.", ShadowToast.getTextOfLatestToast());
	}

	/** Start (online, confirmed) and complete of a dispatch, sent to the portal; the directions draw the path, the detail shows the dispatch. */
	@Test
	public void driverStartsAndCompletesDispatch() throws Exception {
		// tracking() moves the seed order to today and leaves two fixes logged before the dispatch
		// is opened.
		DispatchMapActivity map = openDispatch(tracking());
		ConnectivityManager network = (ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is saved so it can be restored after the offline attempt.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		shadowOf(map).clickMenuItem(R.id.disp_start);
		assertEquals("Please connect to working internet connection.", alert());
		// The refused start must write no daily actual row.
		assertEquals("0", App.single("SELECT COUNT(*) FROM TBL_DISPATCH_DAILY_ACTUAL"));
		shadowOf(network).setActiveNetworkInfo(online);

		shadowOf(map).clickMenuItem(R.id.disp_start);
		assertEquals("Are you sure that you want to start the trip : D-100", alert());
		// The confirmation's accept action sits on the neutral button, which yes() clicks.
		yes();
		assertEquals("START", App.single("SELECT S.STATUS_NAME FROM TBL_DISPATCH_DAILY_ACTUAL A JOIN TBL_STATUS S ON S.STATUS_ID = A.DISPATCH_STATUS_ID"));
		// Starting writes exactly one vehicle log row tagged with the start event id.
		assertEquals("1", App.single("SELECT COUNT(*) FROM TBL_VEHICLE_LOG WHERE EVENT_ID = '405641'"));
		assertEquals("31 1", portalRow("dispatchActuals", "x_DISPATCH_ID") + " " + portalRow("dispatchActuals", "x_STATUS_ID"));
		// The id the portal assigned to the actual is stored locally as DB_ID.
		assertEquals(portalRow("dispatchActuals", "x_DISPATCH_ACTUAL_ID"), App.single("SELECT DB_ID FROM TBL_DISPATCH_DAILY_ACTUAL"));

		shadowOf(map).clickMenuItem(R.id.vehicle_log);
		// Vehicle-log markers follow the three stop markers; the only one is untitled, hence
		// "null", and sits on the last fix.
		assertEquals(Arrays.asList("null 39.805,-89.648"), markers(map).subList(3, markers(map).size()));
		shadowOf(map).clickMenuItem(R.id.direction);
		// The direction path runs through the pick-up, stop and drop-off in that order.
		assertEquals(Arrays.asList(new LatLng(39.799, -89.644), new LatLng(39.81, -89.65), new LatLng(39.82, -89.66)),
				googleMap(map).getPolylines().get(0).getPoints());
		shadowOf(map).clickMenuItem(R.id.dispatch_detail);
		Activity detail = App.next(map);
		assertTrue(detail instanceof DriverDispatchDetailsDialogActivity);
		// The detail screen's addresses join their parts with double spaces.
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("D-100", "Acme Foods", "Depot 1  Springfield California  United States", "Oak Avenue 9  Springfield California  United States", "TRK100")));

		shadowOf(map).clickMenuItem(R.id.disp_comp);
		assertEquals("Are you sure that you want to complete the trip : D-100", alert());
		yes();
		settleLong();
		// In SQLite (ACTUAL_END_TIME > 0) yields 1, so "COMPLETE 1" means the status changed and
		// an end time was set.
		assertEquals("COMPLETE 1", App.single("SELECT S.STATUS_NAME||' '||(A.ACTUAL_END_TIME > 0) FROM TBL_DISPATCH_DAILY_ACTUAL A JOIN TBL_STATUS S ON S.STATUS_ID = A.DISPATCH_STATUS_ID"));
		assertEquals("1", App.single("SELECT COUNT(*) FROM TBL_VEHICLE_LOG WHERE EVENT_ID = '406588'"));
		assertEquals("4", portalRow("dispatchActuals", "x_STATUS_ID"));
		// The summary's end time must equal the one sent to the portal.
		assertEquals(App.single("SELECT ACTUAL_END_TIME FROM TBL_DISPATCH_SUMMARY"), portalRow("summaries", "x_ACTUAL_END_TIME"));
	}

	/** Starting a dispatch while another runs offers to complete the running one. */
	@Test
	public void startWhileAnotherRunsOffersToCompleteIt() throws Exception {
		Activity dashboard = tracking(data -> {
			try {
				JSONArray trips = data.getJSONArray("dispatches");
				// The second dispatch is a copy of the first with its own id, number and start
				// time, so everything else, including the vehicle, is shared.
				trips.put(new JSONObject(trips.getJSONObject(0).toString()).put("x_TRIP_ID", "32").put("x_TRIP_NUMBER", "D-200").put("x_TRIP_START_TIME", "1704117600"));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		});
		// D-100 is started first so that starting D-200 finds a running dispatch.
		shadowOf(openDispatch(dashboard)).clickMenuItem(R.id.disp_start);
		yes();
		// Card position 1 holds the copied dispatch D-200.
		DispatchMapActivity second = card(dashboard, 1, "D-200", "ENTER");
		shadowOf(second).clickMenuItem(R.id.disp_start);
		assertEquals("YLog, Dispatch :: D-100 is already running !\nDo you want to complete this dispatch?", alert());
		yes();
		// Only D-100 appears, now COMPLETE, so confirming finished the running dispatch and did
		// not start D-200.
		assertEquals("D-100 COMPLETE", App.single("SELECT GROUP_CONCAT(A.DISPATCH_NUMBER||' '||S.STATUS_NAME) FROM TBL_DISPATCH_DAILY_ACTUAL A JOIN TBL_STATUS S ON S.STATUS_ID = A.DISPATCH_STATUS_ID"));
		assertEquals("31 4", portalRow("dispatchActuals", "x_DISPATCH_ID") + " " + portalRow("dispatchActuals", "x_STATUS_ID"));
	}

	/** A stop's order is delivered with accepted quantities, the receiver's names and a signature, after the dispatch's start. */
	@Test
	public void driverDeliversOrderWithSignedPod() throws Exception {
		// tracking() makes the seed order ship today; otherwise the stop would show no order.
		DispatchMapActivity map = openDispatch(tracking());
		DriverOrderDetailsActivity orders = stopOrders(map);
		// The receiver's first and last names are filled in before anything is typed.
		assertEquals(Arrays.asList("Carla", "Customer"), Arrays.asList(text(orders, R.id.edt_accepted_by_fname), text(orders, R.id.edt_accepted_by_lname)));
		orders.findViewById(R.id.btn_submit_order).performClick();
		// Submitting before the dispatch starts is refused with a toast.
		assertEquals("Dispatch for this order is not started.\n Please start dispatch to deliver order.", ShadowToast.getTextOfLatestToast());

		shadowOf(map).clickMenuItem(R.id.disp_start);
		yes();
		// The first order's line layout holds one child per order line, in the order the lines
		// were listed.
		ViewGroup lines = (ViewGroup) ((ListView) orders.findViewById(R.id.orders_list)).getChildAt(0).findViewById(R.id.order_lines_layout);
		((EditText) lines.getChildAt(0).findViewById(R.id.edt_accepted_qty)).setText("10");
		((EditText) lines.getChildAt(1).findViewById(R.id.edt_accepted_qty)).setText("3");
		((EditText) lines.getChildAt(1).findViewById(R.id.edt_rejected_qty)).setText("1");
		orders.findViewById(R.id.btn_submit_order).performClick();
		// Accepted quantities alone are not enough: relation and signature are still missing.
		assertEquals("Required Fields Incomplete!", text(orders, R.id.txt_error_txt));
		((EditText) orders.findViewById(R.id.edt_relation)).setText("Owner");
		sign(orders);
		orders.findViewById(R.id.btn_submit_order).performClick();
		// With relation and signature in place, no POD is saved yet, because the second line
		// accepts 3 and rejects 1 and still has no comment.
		assertEquals("0", App.single("SELECT COUNT(*) FROM TBL_PODS"));

		// a quantity short of the order needs a comment
		((Spinner) lines.getChildAt(1).findViewById(R.id.spin_item_comment)).setSelection(2);
		// Lets the spinner's selection reach the screen before the next submit.
		App.settle();
		orders.findViewById(R.id.btn_submit_order).performClick();
		settleLong();
		assertEquals("POD has been submitted successfully.", ShadowToast.getTextOfLatestToast());
		// A successful submit finishes the order screen.
		assertTrue(orders.isFinishing());
		// The signature is stored as a file name matching signature_%.png.
		assertEquals("SO-501 Carla Customer Owner", App.single("SELECT H.ORDER_NUMBER||' '||P.SIGNEE_FNAME||' '||P.SIGNEE_LNAME||' '||P.SIGNEE_RELATION "
				+ "FROM TBL_PODS P JOIN TBL_ORDER_HEADER H ON H.HEADER_ID = P.HEADER_ID WHERE P.SIGNATURE LIKE 'signature_%.png'"));
		// The first line's rejected quantity and comment are empty, so it renders "10  " with two
		// spaces; joined with ", " and with double spaces reduced to one, that gives "10 , 3 1
		// SHORT".
		assertEquals("10 , 3 1 SHORT", App.single("SELECT GROUP_CONCAT(L.ACCEPTED_QUANTITY||' '||L.REJECTED_QUANTITY||' '||IFNULL(T.TYPE_NAME,''), ', ') "
				+ "FROM TBL_ORDER_LINE L LEFT JOIN TBL_TYPES T ON T.TYPE_ID = L.LINE_COMMENT_ID WHERE L.POD_ID = (SELECT POD_ID FROM TBL_PODS)").replace("  ", " "));
		assertEquals("71 Carla", portalRow("pods", "x_HEADER_ID") + " " + portalRow("pods", "x_SIGNEE_FNAME"));
		assertEquals(portalRow("pods", "x_POD_DB_ID"), App.single("SELECT POD_DB_ID FROM TBL_PODS"));
		List<String> sent = new ArrayList<String>();
		for (Map<String, String> line : App.portalRows("orderLines"))
			sent.add(line.get("x_POD_DB_ID") + ":" + line.get("x_LINE_DB_ID") + " " + line.get("x_ACCEPTED_QUANTITY") + " " + line.get("x_REJECTED_QUANTITY"));
		String pod = portalRow("pods", "x_POD_DB_ID");
		// Lines are sent under the POD's portal id with line ids 81 and 82; the empty rejected
		// quantity of the first leaves a trailing space.
		assertEquals(Arrays.asList(pod + ":81 10 ", pod + ":82 3 1"), sent);
	}

	/** The live map shows the running dispatch's stops and, every 10 s, the last logged position; the route by day shows each logged fix. */
	@Test
	public void liveMapAndRouteShowLoggedPositions() throws Exception {
		Activity dashboard = tracking();
		DispatchMapActivity dispatch = openDispatch(dashboard);
		shadowOf(dispatch).clickMenuItem(R.id.disp_start);
		yes();
		// This fix lies on the stop's coordinates and must appear both on the live map and on the
		// route.
		App.fix(39.8100, -89.6500);

		dashboard.findViewById(R.id.img_2).performClick();
		// The second dashboard tile opens the live map.
		FragmentActivity live = App.next(dashboard);
		assertTrue(live instanceof MapActivity);
		assertEquals(Arrays.asList("Depot 1 39.799,-89.644", "Elm Street 5 39.81,-89.65", "Oak Avenue 9 39.82,-89.66"), markers(live));
		// Advancing the main looper by 10 s runs the periodic refresh that adds the last position
		// marker.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("null 39.81,-89.65", markers(live).get(3));

		dashboard.findViewById(R.id.img_4).performClick();
		VehicleDirectionActivity route = App.next(dashboard);
		assertEquals("Vehicle #:TRK100", text(route, R.id.txt_veh_no));
		// The expected markers are built from every logged row with a non-zero latitude, in query
		// order and formatted like markers(); split takes "\\|" because | is a regex operator.
		List<String> logged = new ArrayList<String>(Arrays.asList(App.single("SELECT GROUP_CONCAT('null '||LATITUDE||','||LONGITUDE, '|') FROM TBL_VEHICLE_LOG WHERE LATITUDE != 0").split("\\|")));
		assertEquals(logged, markers(route));
		assertTrue(logged.containsAll(Arrays.asList("null 39.805,-89.648", "null 39.81,-89.65")));
		// The route marker for the last occurrence of the stop fix must be rotated exactly 45
		// degrees, with zero tolerance.
		assertEquals(45f, googleMap(route).getMarkers().get(logged.lastIndexOf("null 39.81,-89.65")).getRotation(), 0f);
		route.findViewById(R.id.btn_previous_date).performClick();
		assertTrue(markers(route).isEmpty());
		// The previous day has no log, so the map clears its markers and an alert explains why.
		assertEquals("No vehicle log for this date.", alert());
	}

	/** Logs in as the driver (the seed order shipping today), picks TRK100, runs LocalService and feeds it two fixes. */
	private Activity tracking() throws Exception {
		// Uses today() as the data edit, so the seed order ships on the test's own day.
		return tracking(DriverTripTest::today);
	}

	/**
	 * dataEdit changes the seed JSON before launch, letting a test add dispatches or move dates.
	 */
	private Activity tracking(Consumer<JSONObject> dataEdit) throws Exception {
		Activity dashboard = App.login(App.launch(dataEdit), "driver", "driver123");
		App.pickVehicle("TRK100", "120500");
		service = App.startService();
		App.fix(39.8000, -89.6450);
		App.fix(39.8050, -89.6480);
		return dashboard;
	}

	/** The seed order ships today (orders show on their ship date). */
	private static void today(JSONObject data) {
		try {
			// Ship dates are epoch seconds, so the current milliseconds are divided by 1000.
			data.getJSONArray("orders").getJSONObject(0).put("x_SCHEDULE_SHIP_DATE", String.valueOf(System.currentTimeMillis() / 1000));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Fetches the dispatches from the dashboard's menu and opens today's first card. */
	private static DispatchMapActivity openDispatch(Activity dashboard) throws Exception {
		shadowOf(dashboard).clickMenuItem(R.id.fetch_dispatches);
		settleLong();
		// The first card must show D-100, its customer and ENTER before it is clicked.
		return card(dashboard, 0, "D-100", "Acme Foods", "ENTER");
	}

	/** Opens the dispatch cards and the card at position, which shows the texts. */
	private static DispatchMapActivity card(Activity dashboard, int position, String... texts) throws Exception {
		// The first dashboard tile opens the dispatch cards.
		dashboard.findViewById(R.id.img_1).performClick();
		Activity cards = App.next(dashboard);
		AdapterView<?> grid = (AdapterView<?>) cards.findViewById(R.id.dashboard_grid_view);
		// The card view is built from the adapter at that position and is the one passed to
		// performItemClick, with position also used as the id.
		View card = grid.getAdapter().getView(position, null, grid);
		assertTrue(texts(card).containsAll(Arrays.asList(texts)));
		grid.performItemClick(card, position, position);
		return App.next(cards);
	}

	/** The dispatch map's stop details, its first stop's orders. */
	private static DriverOrderDetailsActivity stopOrders(DispatchMapActivity map) throws Exception {
		shadowOf(map).clickMenuItem(R.id.stop_details);
		Activity stops = App.next(map);
		ListView list = (ListView) stops.findViewById(R.id.trip_list);
		// The first stop in the list must be the Elm Street 5 stop whose order is delivered.
		assertTrue(texts(list.getChildAt(0)).contains("Elm Street 5"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		return App.next(stops);
	}

	/** Draws a stroke on the signature pad, saves it and hands the result back. */
	private static void sign(Activity orders) throws Exception {
		orders.findViewById(R.id.txt_signature).performClick();
		SignatureCapture pad = App.next(orders);
		View view = pad.findViewById(R.id.signature_view);
		// Down, move and up events form one stroke from (10,10) through (60,40) to (90,20), so the
		// pad has something to save.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 20, 0));
		pad.findViewById(R.id.btn_save_signature).performClick();
		assertTrue(pad.isFinishing());
		// The pad's result is handed back by hand, paired with the intent the order screen started
		// for a result.
		shadowOf(orders).receiveResult(shadowOf(orders).getNextStartedActivityForResult().intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
	}

	private static void yes() throws Exception {
		// Confirms the latest alert through its neutral button, then settles long enough for the
		// started work to finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settleLong();
	}

	private static void settleLong() throws Exception {
		// Four rounds of App.settle.
		for (int i = 0; i < 4; i++)
			App.settle();
	}

	private static String alert() {
		// Message of the most recent alert dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Collects texts depth first, a view before its children, so the list follows layout order.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	private static GoogleMap googleMap(FragmentActivity activity) {
		// The map is taken from the mapView fragment of the given activity.
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
	}

	/** Each marker as "title lat,lng". */
	private static List<String> markers(FragmentActivity activity) {
		List<String> markers = new ArrayList<String>();
		for (Marker m : googleMap(activity).getMarkers())
			markers.add(m.getTitle() + " " + m.getPosition().latitude + "," + m.getPosition().longitude);
		return markers;
	}

	/** The first value of key in the portal stand-in's table. */
	private static String portalRow(String table, String key) {
		for (Map<String, String> row : App.portal().rows(table))
			if (row.get(key) != null)
				return row.get(key);
		return null;
	}

}
