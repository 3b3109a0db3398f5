package com.fenterex.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import com.fenterex.App;
import com.fenterex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** LocalService against the portal stand-in: the admin's sync chain, and a driver's fixes on a running dispatch. */
@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {

	private ServiceController<? extends Service> service;

	@After
	public void stopService() {
		if (service != null)
			service.destroy();
	}


	/** The admin's "Loading please wait.." dialog stays until the service's download chain has run to its end. */
	@Test
	public void adminSyncChainDownloadsAndEndsLoadingDialog() throws Exception {
		App.login(App.launch(), "admin", "admin123");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("0", App.single("SELECT COUNT(*) FROM TBL_VEHICLES"));
		service = App.startService();
		for (int i = 0; i < 20 && loading.isShowing(); i++)
			App.settle();
		assertFalse(loading.isShowing());
		assertEquals("TRK100,TRK200", App.single("SELECT GROUP_CONCAT(VEHICLE_NUMBER) FROM (SELECT VEHICLE_NUMBER FROM TBL_VEHICLES ORDER BY 1)"));
	}

	/** With the portal unreachable, each request of the admin's sync chain is sent again at most 3 times, and the loading dialog then ends. */
	@Test
	public void anUnreachablePortalIsAskedAFewTimesAndTheLoadingDialogEnds() throws Exception {
		App.login(App.launch(), "admin", "admin123");
		Dialog loading = ShadowDialog.getLatestDialog();
		java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		closed.close();
		standin.portal.PortalServer.pointAppAt(closed.getLocalPort());
		int before = ShadowLog.getLogsForTag("info1").size();
		service = App.startService();
		for (int i = 0; i < 10; i++)
			App.settle();
		java.util.Map<String, Integer> sent = new java.util.TreeMap<String, Integer>();
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("info1");
		for (ShadowLog.LogItem item : logs.subList(before, logs.size()))
			if (item.msg.startsWith("insert data from method name "))
				sent.merge(item.msg.substring("insert data from method name ".length()), 1, Integer::sum);
		assertTrue(sent.toString(), !sent.isEmpty() && java.util.Collections.max(sent.values()) <= 4);
		assertFalse(loading.isShowing());
	}

	/** A driver on a started dispatch: fixes add vehicle-log rows and a driving duty entry; entering and leaving the stop's geofence is recorded, notified and sent; the timer sends the duty entries. */
	@Test
	public void driverFixesLogDutyAndStopGeofence() throws Exception {
		Activity dash = App.driverOnVehicle(App.launch(), "TRK100", "120500");
		service = App.startService();
		App.fix(39.7990, -89.6440);
		App.confirmMenu(App.firstDispatch(dash), R.id.disp_start);
		App.fix(39.7991, -89.6441);
		App.fix(39.8050, -89.6480);
		App.fix(39.8100, -89.6500);
		App.fix(39.8101, -89.6501);
		App.fix(39.8150, -89.6550);
		assertEquals("IN-TRANSIT", App.single("SELECT DISPATCH_STATUS FROM TBL_USER_LAST_STATUS"));
		assertTrue(Integer.parseInt(App.single("SELECT COUNT(*) FROM TBL_VEHICLE_LOG WHERE LATITUDE = '39.81'")) >= 1);
		assertEquals("DR", App.single("SELECT LOG_TYPE FROM TBL_DRIVER_LOGS ORDER BY DRIVER_LOG_ID DESC LIMIT 1"));
		assertEquals("SOURCE COMPLETE,STOPPAGE COMPLETE", App.single("SELECT GROUP_CONCAT(GEOFENCE_TYPE||' '||STOPPAGE_STATUS) FROM TBL_STOPPAGE_ACTUAL"));
		java.util.Map<String, String> stop = App.portalRows("stoppages").get(1);
		assertEquals("61 STOPPAGE COMPLETE", stop.get("x_DISPATCH_STOP_ID") + " " + stop.get("x_GEOFENCE_TYPE") + " " + stop.get("x_STOPPAGE_STATUS"));
		assertTrue(Long.parseLong(stop.get("x_DEPARTURE_TIME")) >= Long.parseLong(stop.get("x_ARRIVAL_TIME")));
		java.util.List<String> texts = new java.util.ArrayList<String>();
		for (android.app.Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			texts.add(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
		assertTrue(texts.toString(), texts.contains("You have just entered in Elm Street 5") && texts.contains("You have just exited from Elm Street 5"));
		// a 0,0 fix is no fix: nothing is logged
		String rows = App.single("SELECT COUNT(*) FROM TBL_VEHICLE_LOG");
		App.fix(0, 0);
		assertEquals(rows, App.single("SELECT COUNT(*) FROM TBL_VEHICLE_LOG"));
		// the timer (first run 20 s after the start) sends the closed duty entry
		App.portalRows("driverLogs", 1);
		assertEquals("CD", App.portalRows("driverLogs").get(0).get("x_LOG_TYPE"));
	}
}
