/*
 * Logs out from both the admin and the driver dashboard through one helper. The helper checks that
 * the dashboard started LocalService, confirms the logout alert, and then expects the service
 * stopped, the user's counter and distance reset, and the login fragment shown again.
 */
package com.fenterex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.fenterex.App;
import com.fenterex.R;
import com.fenterex.webservice.LocalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void adminAndDriverLogOutFromTheirDashboardMenus() throws Exception {
		logOut(App.login(App.launch(), "admin", "admin123"), "admin");
		logOut(App.driverOnVehicle(App.launch(), "TRK100", "120500"), "driver");
	}

	private static void logOut(Activity dashboard, String user) throws Exception {
		assertEquals(LocalService.class.getName(), shadowOf(dashboard).getNextStartedService().getComponent().getClassName());
		shadowOf(dashboard).clickMenuItem(R.id.menu_logout);
		App.settle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You will be Logged out !!", shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		// The stop is recorded on the application shadow, not on the dashboard's.
		assertEquals(LocalService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// "0|0.0" is COUNTER 0 and DISTANCE 0.0 joined by '|', for the user row matched by name.
		assertEquals("0|0.0", LoginTest.row(dashboard, "SELECT S.COUNTER||'|'||S.DISTANCE FROM TBL_USER_LAST_STATUS S JOIN TBL_USERS U"
				+ " ON U.USER_ID = S.USER_ID WHERE U.USER_NAME = '" + user + "'"));
		Activity main = App.next(dashboard);
		assertEquals(NewLoginFragment.class, main.getFragmentManager().findFragmentById(R.id.grid_frame_lay).getClass());
	}
}
