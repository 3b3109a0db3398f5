/*
 * Drives the login screen through App.launch and App.login, then checks which activity opens,
 * which web methods the app logged, and what the login wrote to the local database. The helpers
 * sent and row read that database through DataBaseHelper on the activity under test, so the
 * assertions see the rows the app committed. A second launch within one test keeps the earlier
 * rows, which is why the logged method lists grow across launches.
 */
package com.fenterex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.EditText;

import com.fenterex.App;
import com.fenterex.R;
import com.fenterex.admin.DashboardActivity;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driver.DriverDashBoardSecondActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void adminLogsInOnANewDeviceThenAgainLocally() throws Exception {
		Activity main = App.launch();
		Activity dash = App.login(main, "admin", "admin123");
		assertEquals(DashboardActivity.class, dash.getClass());
		assertEquals("true", dash.getIntent().getStringExtra("flag"));
		// A first login on a new device logs these two web methods, in this order.
		assertEquals("[NewDeviceUserLoginOperation, syncUserDataOnNewDevice]", sent(main).toString());
		// The query joins the user to his company and takes TBL_DEVICES without a join condition,
		// so it expects exactly one device row: company name, DB_ID 11 and authorized status A.
		assertEquals("Fenterex Transport|11|A", row(main, "SELECT C.COMPANY_NAME||'|'||U.DB_ID||'|'||D.AUTHORIZED_STATUS"
				+ " FROM TBL_USERS U JOIN TBL_COMPANIES C ON C.COMPANY_ID = U.COMPANY_ID, TBL_DEVICES D WHERE U.USER_NAME = 'admin'"));

		main = App.launch();
		// "Admin" differs in case from the stored "admin" yet still reaches the dashboard, and
		// this time only DeviceAuthorization is added to the log.
		dash = App.login(main, "Admin", "admin123");
		assertEquals(DashboardActivity.class, dash.getClass());
		assertEquals("[NewDeviceUserLoginOperation, syncUserDataOnNewDevice, DeviceAuthorization]", sent(main).toString());
	}

	@Test
	public void driverLogsInToTheDriverDashboard() throws Exception {
		Activity main = App.launch();
		Activity dash = App.login(main, "driver", "driver123");
		assertEquals(DriverDashBoardSecondActivity.class, dash.getClass());
		assertEquals("DRIVER|TRK100,TRK200", row(main, "SELECT (SELECT TYPE_NAME FROM TBL_USER_LAST_STATUS WHERE USER_ID = U.USER_ID)||'|'||"
				+ "(SELECT GROUP_CONCAT(VEHICLE_NUMBER) FROM TBL_VEHICLES) FROM TBL_USERS U WHERE U.USER_NAME = 'driver'"));
	}

	@Test
	public void emptyFieldsWrongPasswordAndUnapprovedDeviceAreRefused() throws Exception {
		Activity main = App.launch();
		type(main, "", "admin123");
		main.findViewById(R.id.btn_login).performClick();
		// A password of one space is refused like an empty one.
		type(main, "admin", " ");
		main.findViewById(R.id.btn_login).performClick();
		App.settle();
		// getCreatedFromResId names the drawable resource the background was inflated from, here
		// the error background on both fields.
		assertEquals(R.drawable.error_edt_txt_bg, shadowOf(main.findViewById(R.id.edit_username).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.error_edt_txt_bg, shadowOf(main.findViewById(R.id.edit_password).getBackground()).getCreatedFromResId());
		// Neither refused attempt reached the network, so nothing was logged.
		assertEquals("[]", sent(main).toString());

		type(main, "admin", "wrong");
		main.findViewById(R.id.btn_login).performClick();
		App.settle();
		assertEquals(main.getString(R.string.invalidUser), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The callback edits the launch data before the app starts, giving the first device status
		// "I", which is not authorized.
		main = App.launch(data -> {
			try {
				data.getJSONArray("devices").getJSONObject(0).put("status", "I");
			} catch (JSONException e) {
				// The lambda may not throw the checked JSONException, so it is wrapped.
				throw new IllegalStateException(e);
			}
		});
		type(main, "admin", "admin123");
		main.findViewById(R.id.btn_login).performClick();
		App.settle();
		assertEquals(main.getString(R.string.unAuthUDevice), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Two login requests were logged, one for each attempt that passed the field checks: the
		// wrong password and the unapproved device.
		assertEquals("[NewDeviceUserLoginOperation, NewDeviceUserLoginOperation]", sent(main).toString());
	}

	private static void type(Activity main, String user, String password) {
		((EditText) main.findViewById(R.id.edit_username)).setText(user);
		((EditText) main.findViewById(R.id.edit_password)).setText(password);
	}

	/** The web methods the app called, in order. */
	static List<String> sent(Activity a) {
		List<String> names = new ArrayList<String>();
		// ORDER BY U.ROWID returns the methods in the order their usage rows were inserted.
		Cursor c = new DataBaseHelper(a).getCursor("SELECT W.WEB_METHOD_DESC FROM TBL_DATA_USAGE U JOIN TBL_WEBSERVICE W ON W.WEB_METHOD_ID = U.WEB_METHOD_ID ORDER BY U.ROWID");
		while (c.moveToNext())
			names.add(c.getString(0));
		c.close();
		return names;
	}

	static String row(Activity a, String sql) {
		Cursor c = new DataBaseHelper(a).getCursor(sql);
		// Returns the first column of the first row, or null when the query finds no rows.
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}
}
