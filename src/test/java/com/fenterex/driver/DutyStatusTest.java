/*
 * Checks the driver's DoT log screen: duty buttons closing and opening TBL_DRIVER_LOGS entries,
 * the chart/list toggle, day navigation and its limit, the co-driver panels, start and end
 * addresses, and remarks added from the seek bar. Most tests reach the screen through openLog,
 * which seeds the portal with one driving entry for the day before, binds TRK100 and taps the
 * dashboard's third tile. Tests that need GPS fixes start LocalService themselves and destroy it
 * in a finally block. Assertions read the local database through DataBaseHelper cursors and the
 * portal's received rows through App.portalRows.
 */
package com.fenterex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenterex.App;
import com.fenterex.R;
import com.fenterex.database.DataBaseHelper;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Duty status in the DoT log, remark on the log. */
@RunWith(RobolectricTestRunner.class)
public class DutyStatusTest {

	/**
	 * The alert shown whenever day navigation is refused.
	 */
	private static final String NO_LOG = "Dot Log does not exist for selected date!";

	/** Logs in as the stand-in's driver with yesterday's 2:30 h of driving on the portal and opens the DoT log tile. */
	private static DriverThirdActivity openLog() throws Exception {
		// 08:00 of the previous day in the local zone, as epoch seconds; the entry ends 9000 s
		// later, 2.5 h, which the summary shows as 2:30.
		long start = LocalDate.now().minusDays(1).atTime(8, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
		DriverDashBoardSecondActivity dash = App.driverOnVehicle(App.launch(data -> {
			try {
				data.put("driverLogs", new JSONArray().put(new JSONObject().put("x_DRIVER_LOG_ID", "501").put("x_COMPANY_ID", "1")
						.put("x_DRIVER_ID", "12").put("x_VEHICLE_NUMBER", "TRK100").put("x_LOG_TYPE", "DR").put("x_LOG_TYPE_ID", "103")
						.put("x_START_TIME", start).put("x_END_TIME", start + 9000).put("x_START_DATE", start).put("x_END_DATE", start + 9000)
						.put("x_STATE_START_ADDRESS", "Depot 1").put("x_STATE_END_ADDRESS", "Oak Avenue 9").put("x_RECORD_STATUS", "Y")
						.put("x_CREATED_BY", "12").put("x_UPDATED_BY", "12").put("x_CREATED_ON", start)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}), "TRK100", "120500");
		// The third tile opens the DoT log; one settle lets it start before App.next reads it.
		dash.findViewById(R.id.img_3).performClick();
		App.settle();
		return App.next(dash);
	}

	@Test
	public void dutyButtonsCloseTheOpenEntryAndOpenTheNewOne() throws Exception {
		DriverThirdActivity log = openLog();
		// With no co-driver, the second duty panel carries the logged-in driver's full name.
		assertEquals("Dan Driver", ((TextView) log.findViewById(R.id.driver_duty_detail2).findViewById(R.id.txt_driver_name)).getText().toString());
		assertEquals("TRK100", ((TextView) log.findViewById(R.id.txt_vehicle_no_val)).getText().toString());

		log.findViewById(R.id.onduty_layout).performClick();
		// The pause puts the driving entry's start in a later second than the on-duty entry's
		// start.
		Thread.sleep(1000);
		log.findViewById(R.id.driving_layout).performClick();
		// Tapping driving a second time adds no row; the count of 2 below proves it.
		log.findViewById(R.id.driving_layout).performClick();
		App.settle();
		Cursor c = new DataBaseHelper(log).getCursor("SELECT LOG_TYPE, START_TIME, END_TIME FROM TBL_DRIVER_LOGS WHERE DRIVER_ID = 1 ORDER BY DRIVER_LOG_ID");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("CD", c.getString(0));
		String drivingStart = c.getString(2);
		c.moveToNext();
		assertEquals("DR", c.getString(0));
		// The closed on-duty entry ends exactly when driving starts, so the entries leave no gap;
		// the open entry keeps END_TIME '0'.
		assertEquals(drivingStart, c.getString(1));
		assertEquals("0", c.getString(2));
		assertEquals(0xFFFFFFFF, ((TextView) log.findViewById(R.id.txt_driving)).getCurrentTextColor());

		// yesterday's log came down from the portal; its summary shows the driving hours
		log.findViewById(R.id.btn_previous_date).performClick();
		App.settle();
		// 86400000 ms is one day, so this is yesterday in MM/dd/yyyy.
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() - 86400000L)),
				((TextView) log.findViewById(R.id.txt_date_view)).getText().toString());
		// On a past day the duty buttons are disabled.
		assertFalse(log.findViewById(R.id.driving_layout).isEnabled());
		shadowOf(log).clickMenuItem(R.id.menu_time);
		App.settle();
		// The time summary turns the 9000 s entry into 2:30.
		assertEquals("2:30", ((TextView) log.findViewById(R.id.txt_driving_val)).getText().toString());
	}

	/** Back from the day's list to the chart, today's duty buttons can be used again. */
	@Test
	public void dutyButtonsWorkAgainAfterTheList() throws Exception {
		DriverThirdActivity log = openLog();
		shadowOf(log).clickMenuItem(R.id.menu_grid);
		// The list view disables the duty buttons, and a second toggle back to the chart enables
		// them again.
		assertFalse(log.findViewById(R.id.onduty_layout).isEnabled());
		shadowOf(log).clickMenuItem(R.id.menu_grid);
		assertTrue(log.findViewById(R.id.onduty_layout).isEnabled());
		assertTrue(log.findViewById(R.id.driving_layout).isEnabled());
	}

	/** The timer sends the duty entries the fixes made; opening the log downloads them again, and the day's list still shows both. */
	@Test
	public void sentDutyEntriesStillShowAfterTheDownload() throws Exception {
		DriverDashBoardSecondActivity dash = App.driverOnVehicle(App.launch(), "TRK100", "120500");
		ServiceController<?> service = App.startService();
		try {
			App.fix(39.7991, -89.6441);
			App.fix(39.8050, -89.6480);
			// The portal's driverLogs rows are read with a count of 1 before the log is opened.
			App.portalRows("driverLogs", 1);
			dash.findViewById(R.id.img_3).performClick();
			App.settle();
			DriverThirdActivity log = App.next(dash);
			shadowOf(log).clickMenuItem(R.id.menu_grid);
			// After the download the list still has two entries, one per duty entry the fixes
			// made.
			assertEquals(2, ((android.widget.ListView) log.findViewById(R.id.listview)).getAdapter().getCount());
		} finally {
			service.destroy();
		}
	}

	@Test
	public void theLogShowsWhereTheDayStartedFromTheGeocoder() throws Exception {
		DriverDashBoardSecondActivity dash = App.driverOnVehicle(App.launch(), "TRK100", "120500");
		ServiceController<?> service = App.startService();
		try {
			App.fix(39.7991, -89.6441);
			// The second fix barely moves, so the start and end addresses come from the geocoder
			// for the same spot; the end field writes a space after the state's dash.
			App.fix(39.7992, -89.6442);
			dash.findViewById(R.id.img_3).performClick();
			App.settle();
			DriverThirdActivity log = App.next(dash);
			assertEquals("12 Main Street, Springfield, IL-62701, United States", ((TextView) log.findViewById(R.id.txt_start_add_val)).getText().toString());
			assertEquals("12 Main Street, Springfield, IL- 62701, United States", ((TextView) log.findViewById(R.id.txt_end_add_val)).getText().toString());
		} finally {
			service.destroy();
		}
	}

	/** With a started dispatch of two drivers, each driver's panel makes the duty buttons write that driver's log. */
	@Test
	public void theCoDriverPanelSwitchesTheDrivingDriver() throws Exception {
		Activity dash = App.driverOnVehicle(App.launch(data -> {
			try {
				// The co-driver is a copy of the second seed user with new id, login, QR string,
				// names and employee number.
				JSONObject coDriver = new JSONObject(data.getJSONArray("users").getJSONObject(1).toString()).put("USER_ID", "13")
						.put("DRIVER_LOGIN_NAME", "codriver").put("QRCODE_STRING", "QR-DRIVER-13").put("DRIVER_FNAME", "Cara")
						.put("DRIVER_LNAME", "Codriver").put("EMPLOYEE_NUMBER", "E13");
				data.getJSONArray("users").put(coDriver);
				// The dispatch's second driver becomes the new user, so starting it brings both
				// drivers onto the log.
				data.getJSONArray("dispatches").getJSONObject(0).put("x_SECOND_DRIVER_ID", "13");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}), "TRK100", "120500");
		ServiceController<?> service = App.startService();
		try {
			App.fix(39.8000, -89.6450);
			App.fix(39.8050, -89.6480);
			shadowOf(dash).clickMenuItem(R.id.fetch_dispatches);
			App.settle();
			App.settle();
			dash.findViewById(R.id.img_1).performClick();
			Activity cards = App.next(dash);
			AdapterView<?> grid = (AdapterView<?>) cards.findViewById(R.id.dashboard_grid_view);
			grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
			Activity map = App.next(cards);
			shadowOf(map).clickMenuItem(R.id.disp_start);
			// Confirms the start through the neutral button; the two settles let it finish before
			// the log opens.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			App.settle();
			App.settle();

			dash.findViewById(R.id.img_3).performClick();
			App.settle();
			DriverThirdActivity log = App.next(dash);
			View first = log.findViewById(R.id.driver_duty_detail1), second = log.findViewById(R.id.driver_duty_detail2);
			assertEquals("Dan Driver", ((TextView) first.findViewById(R.id.txt_driver_name)).getText().toString());
			assertEquals("Cara Codriver", ((TextView) second.findViewById(R.id.txt_driver_name)).getText().toString());
			// Tapping a panel chooses the driver whom the next duty button writes for: the second
			// panel then on-duty, the first panel then off-duty.
			second.performClick();
			log.findViewById(R.id.onduty_layout).performClick();
			first.performClick();
			log.findViewById(R.id.offduty_layout).performClick();
			App.settle();
			Cursor c = new DataBaseHelper(log).getCursor("SELECT U.USER_FIRST_NAME||' '||L.LOG_TYPE FROM TBL_DRIVER_LOGS L "
					+ "JOIN TBL_USERS U ON U.USER_ID = L.DRIVER_ID WHERE L.END_TIME = '0' ORDER BY L.DRIVER_LOG_ID");
			// Both open entries, END_TIME '0', are listed in insert order: the co-driver's CD
			// first, then the driver's OD.
			assertEquals(2, c.getCount());
			c.moveToFirst();
			assertEquals("Cara CD", c.getString(0));
			c.moveToNext();
			assertEquals("Dan OD", c.getString(0));
		} finally {
			service.destroy();
		}
	}

	@Test
	public void dayNavigationStaysWithinTheRetention() throws Exception {
		DriverThirdActivity log = openLog();
		log.findViewById(R.id.btn_next_date).performClick();
		assertEquals(NO_LOG, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Clearing the recorded alerts makes the later check read a fresh alert.
		ShadowAlertDialog.reset();
		for (int i = 0; i < 14; i++)
			log.findViewById(R.id.btn_previous_date).performClick();
		App.settle();
		// Fourteen steps back reach 14 days ago, 14 × 86400000 ms, and a fifteenth is refused with
		// the same message.
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() - 14 * 86400000L)),
				((TextView) log.findViewById(R.id.txt_date_view)).getText().toString());
		log.findViewById(R.id.btn_previous_date).performClick();
		assertEquals(NO_LOG, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void releasingTheSeekBarAddsARemarkThatIsSent() throws Exception {
		DriverThirdActivity log = openLog();
		SeekBar bar = (SeekBar) log.findViewById(R.id.seekBar1);
		bar.setProgress(20);
		// setProgress does not fire the release, so the listener's onStopTrackingTouch is called
		// directly.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		Dialog add = ShadowDialog.getLatestDialog();
		assertEquals("Add Remark", ((TextView) add.findViewById(R.id.txt_activity_title)).getText().toString());
		add.findViewById(R.id.btn_done).performClick();
		// An empty remark keeps the dialog open and saves nothing.
		assertTrue(add.isShowing());
		assertEquals(0, new DataBaseHelper(log).getCursor("SELECT * FROM TBL_REMARKS").getCount());

		((EditText) add.findViewById(R.id.edt_remark_val)).setText("Waiting at dock");
		add.findViewById(R.id.btn_done).performClick();
		App.settle();
		assertFalse(add.isShowing());
		TextView label = (TextView) ((android.view.ViewGroup) log.findViewById(R.id.relativelayout)).getChildAt(0);
		// The label shows only the remark's first three characters.
		assertEquals("Wai", label.getText().toString());
		// the label stands at its remark's point on the bar
		assertEquals(bar.getLeft() + bar.getWidth() / 5, log.findViewById(R.id.relativelayout).getLeft() + label.getLeft());
		Cursor c = new DataBaseHelper(log).getCursor("SELECT REMARK_DESC, SYNC_FLAG, DB_ID, REMARK_DATE_TIME FROM TBL_REMARKS");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Waiting at dock", c.getString(0));
		// SYNC_FLAG 'Y' after the settle means the remark reached the portal.
		assertEquals("Y", c.getString(1));
		// 20% of the bar is 20% of the shown day
		assertEquals(LocalDate.now().atTime(4, 48).atZone(ZoneId.systemDefault()).toEpochSecond(), c.getLong(3));
		Map<String, String> sent = App.portalRows("remarks").get(0);
		assertEquals("Waiting at dock", sent.get("x_REMARK_DESC"));
		assertEquals("12", sent.get("x_DRIVER_ID"));
		// The local DB_ID must equal the remark id the portal received.
		assertEquals(c.getString(2), sent.get("x_REMARK_ID"));
	}
}
