/*
 * Checks the notification screen against messages served by the portal stub: only the signed-in
 * driver's messages for the picked day are listed and stored. The launch callback adds three
 * messages, two for user 12 on different days and one for user 11. The dashboard tile then opens
 * the screen, and its date menu switches the day.
 */
package com.fenterex.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.fenterex.App;
import com.fenterex.R;
import com.fenterex.database.DataBaseHelper;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The driver's notifications of a day. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	/** 10:00 on that day at the offset the screen asks for (+5.5 h). */
	private static String at(LocalDate day) {
		// Builds epoch seconds for 10:00 at +05:30; today is taken at the same offset so both
		// agree on the date.
		return String.valueOf(day.atTime(10, 0).toEpochSecond(ZoneOffset.ofHoursMinutes(5, 30)));
	}

	@Test
	public void aDaysMessagesAreFetchedAndListed() throws Exception {
		LocalDate today = LocalDate.now(ZoneOffset.ofHoursMinutes(5, 30)), earlier = today.minusDays(3);
		DriverDashBoardSecondActivity dash = App.driverOnVehicle(App.launch(data -> {
			try {
				// Of the three, only the first is for user 12 on today, so the list starts with
				// one row.
				data.put("messages", new JSONArray()
						.put(new JSONObject().put("x_USER_ID", "12").put("x_DESCRIPTION", "Call the office").put("x_DATE", at(today)))
						.put(new JSONObject().put("x_USER_ID", "12").put("x_DESCRIPTION", "Bring the logbook").put("x_DATE", at(earlier)))
						.put(new JSONObject().put("x_USER_ID", "11").put("x_DESCRIPTION", "For the admin").put("x_DATE", at(today))));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}), "TRK100", "120500");
		dash.findViewById(R.id.img_8).performClick();
		NotificationnActivity notifications = App.next(dash);
		App.settle();
		ListView list = (ListView) notifications.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Call the office", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_msg_val)).getText().toString());
		// The stored row carries DRIVER_ID 1, while the served message had x_USER_ID 12.
		assertEquals(1, new DataBaseHelper(dash).getCursor("SELECT * FROM TBL_NOTIFICATION WHERE NOTIFICATION_TEXT = 'Call the office' AND DRIVER_ID = 1").getCount());

		shadowOf(notifications).getOptionsMenu().performIdentifierAction(R.id.menu_date, 0);
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(earlier.getYear(), earlier.getMonthValue() - 1, earlier.getDayOfMonth());
		picker.findViewById(R.id.submit_date).performClick();
		App.settle();
		// After picking the earlier day the list again holds one row, now the other message for
		// user 12.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bring the logbook", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_msg_val)).getText().toString());
	}
}
