package com.fenterex.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.fenterex.App;
import com.fenterex.CommonUtilities;
import com.fenterex.PushMessageDialogActivity;
import com.fenterex.R;
import com.fenterex.activity.MainActivity;
import com.fenterex.driver.DispatchTripActivity;
import com.fenterex.driver.DriverDashBoardActivity;
import com.fenterex.driver.DriverDoTLog;
import com.fenterex.driver.DriverSecondActivity;
import com.fenterex.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** GPS on/off, notification toast into the older driver dashboard, push messages on the driver dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {


	static void gps(boolean on) throws Exception {
		// Robolectric broadcasts android.location.PROVIDERS_CHANGED on the change, as the platform does.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		App.settle();
	}

	/** Before login a GPS change is ignored; after it, GPS off logs a GPS_OFF row and GPS on sets the GPS_ON event. */
	@Test
	public void gpsOffAndOnAreRecordedOnceLoggedIn() throws Exception {
		Activity main = App.launch();
		gps(false);
		assertEquals("0", App.single("SELECT COUNT(*) FROM TBL_VEHICLE_LOG"));
		gps(true);
		App.driverOnVehicle(main, "TRK100", "120500");
		gps(false);
		assertEquals("1", App.single("SELECT COUNT(*) FROM TBL_VEHICLE_LOG WHERE EVENT_ID = '401853' AND SPEED = 0"));
		gps(true);
		assertEquals("400906", AppPreferences.getAppPreferences(main).getStringValue("log_event", ""));
	}

	/** A notification shows its message and opens the older driver dashboard, which keeps the last vehicle and opens its screens; before login it opens the start page. */
	@Test
	public void notificationOpensOlderDriverDashboard() throws Exception {
		Activity main = App.launch();
		notify("Before login");
		assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		App.driverOnVehicle(main, "TRK100", "120500");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		notify("Report to depot");
		assertEquals("Report to depot", ShadowToast.getTextOfLatestToast());
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DriverDashBoardActivity.class.getName(), open.getComponent().getClassName());
		Activity dash = org.robolectric.Robolectric.buildActivity(DriverDashBoardActivity.class, open).setup().get();
		App.settle();
		Dialog select = ShadowDialog.getLatestDialog();
		assertTrue(select.isShowing());
		assertEquals("Your last Vehicle # was 'TRK100'", ((TextView) select.findViewById(R.id.previous_vehicle)).getText().toString());
		select.findViewById(R.id.btn_ok).performClick();
		App.settle();
		assertFalse(select.isShowing());
		assertEquals(com.fenterex.webservice.LocalService.class.getName(), shadowOf(dash).getNextStartedService().getComponent().getClassName());
		Activity duty = App.tile(dash, 2);
		assertTrue(duty instanceof DriverSecondActivity);
		assertEquals("Driver, Dan", ((TextView) duty.findViewById(R.id.txt_driver_name)).getText().toString().trim());
		assertTrue(App.tile(dash, 5) instanceof DriverDoTLog);
	}

	/** The driver dashboard registers for push and shows a message delivered as CommonUtilities.displayMessage sends it. */
	@Test
	public void pushMessageIsShown() throws Exception {
		Activity dash = App.driverOnVehicle(App.launch(), "TRK100", "120500");
		assertFalse(com.google.android.gcm.GCMRegistrar.getRegistrationId(dash).isEmpty());
		CommonUtilities.displayMessage(RuntimeEnvironment.getApplication(), "Load at dock 4");
		App.settle();
		Activity shown = App.next(dash);
		assertTrue(shown instanceof PushMessageDialogActivity);
		assertEquals("Load at dock 4", ((TextView) shown.findViewById(R.id.txt_push_msg)).getText().toString());
		assertEquals("Load at dock 4", ShadowToast.getTextOfLatestToast());
	}

	/** With a dispatch running, the older dashboard opens its daily log with the trip and the driver's duty; a state change there sends the closed duty entries with DriverLog. */
	@Test
	public void olderDashboardDailyLogSendsDutyEntries() throws Exception {
		Activity daily = dailyLogOfAStartedTrip();
		assertTrue(daily instanceof DispatchTripActivity);
		assertEquals("D-100", ((TextView) daily.findViewById(R.id.edt_trip_no)).getText().toString());
		assertTrue(App.portalRows("driverLogs").isEmpty());
		daily.findViewById(R.id.driver_detail_layout).performClick();
		App.settle();
		Dialog states = ShadowDialog.getLatestDialog();
		shadowOf((android.widget.ListView) states.findViewById(R.id.position_list)).performItemClick(2);
		states.findViewById(R.id.btn_submit).performClick();
		App.settle();
		assertFalse(states.isShowing());
		assertEquals("CD", App.portalRows("driverLogs").get(0).get("x_LOG_TYPE"));
	}

	/** On the daily log the state dialog opens on the driver's current state, and a new pick closes that entry and opens one of the picked state. */
	@Test
	public void dailyLogStateDialogChangesTheDriversState() throws Exception {
		Activity daily = dailyLogOfAStartedTrip();
		// the fixes left the driver driving
		daily.findViewById(R.id.driver_detail_layout).performClick();
		App.settle();
		Dialog states = ShadowDialog.getLatestDialog();
		android.widget.ListView list = (android.widget.ListView) states.findViewById(R.id.position_list);
		assertEquals(3, list.getCheckedItemPosition());
		shadowOf(list).performItemClick(0);
		states.findViewById(R.id.btn_submit).performClick();
		App.settle();
		assertFalse(states.isShowing());
		assertEquals("SB:102", App.single("SELECT GROUP_CONCAT(LOG_TYPE||':'||LOG_TYPE_ID) FROM TBL_DRIVER_LOGS WHERE END_TIME = '0'"));
		assertEquals("SB:102", App.single("SELECT GROUP_CONCAT(LOG_TYPE||':'||LOG_TYPE_ID) FROM TBL_TEMP_DRIVER_LOGS WHERE END_TIME = '0'"));
		daily.findViewById(R.id.driver_detail_layout).performClick();
		App.settle();
		assertEquals(0, ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.position_list)).getCheckedItemPosition());
	}

	/** A driver whose fixes left him driving starts the dispatch, then opens the daily log from the older dashboard. */
	private static Activity dailyLogOfAStartedTrip() throws Exception {
		Activity dash = App.driverOnVehicle(App.launch(), "TRK100", "120500");
		org.robolectric.android.controller.ServiceController<? extends android.app.Service> service = App.startService();
		App.fix(39.7990, -89.6440);
		App.fix(39.8050, -89.6480);
		// stopped here so that only the daily log sends the entries
		service.destroy();
		App.confirmMenu(App.firstDispatch(dash), R.id.disp_start);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		notify("Trip started");
		Activity old = org.robolectric.Robolectric.buildActivity(DriverDashBoardActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		App.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		App.settle();
		return App.tile(old, 2);
	}

	private static void notify(String message) throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), GenerateToastForNotification.class).putExtra("Message", message));
		App.settle();
	}
}
