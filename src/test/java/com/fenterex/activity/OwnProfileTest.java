/*
 * Logs a driver onto a vehicle with an extra address row added to the launch data, opens his
 * profile from dashboard tile img_5, and edits his personal and contact tabs. A blank employee
 * number must block the save. A valid save must write TBL_USERS and set UPDATION_FLAG to Y, and
 * running the service must send the edit out. A dispatch fetch afterwards must leave the edited
 * values in place locally.
 */
package com.fenterex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;

import com.fenterex.App;
import com.fenterex.R;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driver.DriverDashBoardSecondActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The driver edits his own personal and contact information from the dashboard tile. */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest {

	@Test
	public void theDriverEditsHisPersonalAndContactInformation() throws Exception {
		DriverDashBoardSecondActivity dash = App.driverOnVehicle(App.launch(data -> {
			try {
				// the driver's home address, as his registration stored it
				data.getJSONArray("addresses").put(new JSONObject().put("ADDRESS_ID", "44").put("USER_ID", "12").put("COMPANY_ID", "1")
						.put("USER_SOURCE_CODE", "DRIVER").put("DRIVER_ADDRESS1", "Elm Street 7").put("DRIVER_CITY", "Springfield")
						.put("DRIVER_STATE_ID", "3").put("DRIVER_COUNTRY_ID", "1").put("DRIVER_ZIP_CODE", "62701").put("STATUS", "A")
						.put("START_DATE", "1704067200").put("CREATED_BY", "11").put("CREATED_ON", "1704067300"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}), "TRK100", "120500");
		dash.findViewById(R.id.img_5).performClick();
		DriverRegistrationActivity profile = App.next(dash);
		assertEquals(true, profile.isEditing);

		DriverPersonalInfoActivity personal = App.tab(profile, 0);
		assertEquals("E12", ((EditText) personal.findViewById(R.id.edt_driver_employee_no)).getText().toString());
		// the employee number is mandatory
		((EditText) personal.findViewById(R.id.edt_driver_employee_no)).setText("");
		((EditText) personal.findViewById(R.id.edt_driver_ssn_no)).setText("123-45-6789");
		personal.findViewById(R.id.driver_update_submit).performClick();
		// No row carries the new SSN, so the save with a blank employee number wrote nothing.
		assertEquals(0, new DataBaseHelper(dash).getCursor("SELECT * FROM TBL_USERS WHERE USER_SSN = '123-45-6789'").getCount());

		((EditText) personal.findViewById(R.id.edt_driver_employee_no)).setText("E12");
		personal.findViewById(R.id.driver_update_submit).performClick();
		assertEquals("Successfully updated Driver Personal Information", ShadowToast.getTextOfLatestToast());

		DriverContactInfoActivity contact = App.tab(profile, 1);
		((EditText) contact.findViewById(R.id.edt_mobile_no)).setText("555-0199");
		contact.findViewById(R.id.driver_update_submit).performClick();
		// The local row is USER_ID 1, while the portal rows identify the same driver as USER_ID
		// "12".
		Cursor c = new DataBaseHelper(dash).getCursor("SELECT USER_SSN, MOBILE_NUMBER, UPDATION_FLAG FROM TBL_USERS WHERE USER_ID = 1");
		c.moveToFirst();
		assertEquals("123-45-6789", c.getString(0));
		assertEquals("555-0199", c.getString(1));
		// UPDATION_FLAG "Y" marks the row as edited locally, and the service then sends it.
		assertEquals("Y", c.getString(2));

		// the LocalService the dashboard started sends the edited profile (EditUserAndroid)
		App.runService(dash);
		Map<String, String> sent = null;
		// Keeps the last portal user row whose USER_ID is "12"; sent stays null if none matches.
		for (Map<String, String> user : App.portalRows("users"))
			if ("12".equals(user.get("USER_ID")))
				sent = user;
		assertEquals("123-45-6789", sent.get("DRIVER_SSN"));
		assertEquals("555-0199", sent.get("DRIVER_MOBILENO"));
		// the batch's dispatch download stores the driver's server copy from before the edit; the next fetch brings the edit back
		shadowOf(dash).clickMenuItem(R.id.fetch_dispatches);
		// Settling several times lets each chained step of the fetch run before the check.
		for (int i = 0; i < 4; i++)
			App.settle();
		// Exactly one row must still hold both edited values after the fetch.
		assertEquals(1, new DataBaseHelper(dash).getCursor("SELECT * FROM TBL_USERS WHERE USER_ID = 1 AND USER_SSN = '123-45-6789' AND MOBILE_NUMBER = '555-0199'").getCount());
	}
}
