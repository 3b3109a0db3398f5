/*
 * Tests the profile settings screen: a list fragment of settings beside a right pane that shows
 * the choices of the one picked. click and shown lay the list out tall enough that every row
 * becomes a child view, then find a row by its text to click it or read its value. The tests check
 * that each setting has choices and that a pick is stored in TBL_USER_PROFILE_VALUES and the
 * preferences and shown in the list. They also check that the service sends it and a portal id
 * comes back, that an unmatched value checks nothing, that the pane survives a recreate, and that
 * an admin's portal value comes down.
 */
package com.fenterex.profileSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenterex.App;
import com.fenterex.R;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driver.DriverDashBoardSecondActivity;
import com.fenterex.preferences.AppPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The driver changes settings; they are stored, applied and sent with UserProfileSync. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

	/** Clicks the row of list whose text view textId shows text. */
	private static void click(ListView list, int textId, String text) throws Exception {
		// A ListView only has children for rows it has laid out, so it is measured and laid out
		// 4000 pixels tall to hold every row.
		list.measure(480, 4000);
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(textId)).getText().toString().equals(text)) {
				// Settle lets the click's fragment change and storage finish before the caller
				// reads them.
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				App.settle();
				return;
			}
		// Failing here names the missing row instead of causing a later null error.
		throw new AssertionError("no row " + text);
	}

	/** The value the settings list shows for a profile. */
	private static String shown(ListView list, String profile) {
		list.measure(480, 4000);
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.txt_menu)).getText().toString().equals(profile))
				return ((TextView) list.getChildAt(i).findViewById(R.id.txt_default_value)).getText().toString();
		// Null when no row shows that profile name.
		return null;
	}

	@Test
	public void aChangedSettingIsStoredAppliedAndSent() throws Exception {
		DriverDashBoardSecondActivity dash = App.driverOnVehicle(App.launch(), "TRK100", "120500");
		dash.findViewById(R.id.img_7).performClick();
		ProfileSettingsActivity settings = App.next(dash);
		ListView profiles = ((ListFragment) settings.getFragmentManager().findFragmentById(R.id.profile_settings_list)).getListView();

		// every setting the list shows has its choices
		for (int i = 0; i < profiles.getCount(); i++) {
			// Each row gets a fresh adapter view as the clicked view; the position and id are what
			// the list's listener acts on.
			profiles.performItemClick(profiles.getAdapter().getView(i, null, profiles), i, profiles.getItemIdAtPosition(i));
			// Idling the main looper commits the right pane's fragment before it is read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			View pane = settings.getFragmentManager().findFragmentById(R.id.right_pane).getView();
			// The heading is the failure message, naming any setting that has no choices.
			assertTrue(((TextView) pane.findViewById(R.id.txt_heading)).getText().toString(), ((ListView) pane.findViewById(R.id.option_list)).getCount() > 0);
		}

		// On duty is stored as minutes, the number LocalService parses
		click(profiles, R.id.txt_menu, "On duty");
		click((ListView) settings.getFragmentManager().findFragmentById(R.id.right_pane).getView().findViewById(R.id.option_list), android.R.id.text1, "10 Minutes");
		// The minutes choice is stored as the bare number "10", not as its label.
		assertEquals("10", App.single("SELECT USER_VALUE FROM TBL_USER_PROFILE_VALUES WHERE PROFILE_ID = 807503"));

		click(profiles, R.id.txt_menu, "Date format");
		Fragment details = settings.getFragmentManager().findFragmentById(R.id.right_pane);
		assertEquals("Date format", ((TextView) details.getView().findViewById(R.id.txt_heading)).getText().toString());
		click((ListView) details.getView().findViewById(R.id.option_list), android.R.id.text1, "dd/MM/yyyy");
		assertEquals("Profile inserted successfully", ShadowToast.getTextOfLatestToast());
		// The pick is also written to the preferences under the date format key.
		assertEquals("dd/MM/yyyy", AppPreferences.getAppPreferences(settings).getStringValue("date_format", ""));

		click(profiles, R.id.txt_menu, "Log sync interval");
		details = settings.getFragmentManager().findFragmentById(R.id.right_pane);
		click((ListView) details.getView().findViewById(R.id.option_list), android.R.id.text1, "5 Minutes");
		assertEquals("5 Minutes", AppPreferences.getAppPreferences(settings).getStringValue("log_sync_interval", ""));
		assertEquals("5 Minutes", shown(profiles, "Log sync interval"));
		assertEquals("dd/MM/yyyy", shown(profiles, "Date format"));

		// the LocalService the dashboard started sends the user's profile values
		App.runService(dash);
		Map<String, String> sent = new HashMap<String, String>();
		// Only rows of source 12 are kept, keyed by profile id, so each assertion below picks out
		// one setting.
		for (Map<String, String> row : App.portalRows("profiles"))
			if ("12".equals(row.get("x_SOURCE_ID")))
				sent.put(row.get("x_PROFILE_ID"), row.get("x_USER_VALUE"));
		assertEquals("dd/MM/yyyy", sent.get("8"));
		assertEquals("5 Minutes", sent.get("13"));
		assertEquals("10", sent.get("807503"));
		// After the sync the local date format row has a DB_ID, showing the portal's id was
		// stored.
		Cursor c = new DataBaseHelper(settings).getCursor("SELECT DB_ID FROM TBL_USER_PROFILE_VALUES WHERE SOURCE_ID = 1 AND PROFILE_ID = 8");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertFalse(c.isNull(0) || c.getString(0).isEmpty());
	}

	@Test
	public void aValueMatchingNoOptionLeavesEveryOptionUnchecked() throws Exception {
		DriverDashBoardSecondActivity dash = App.driverOnVehicle(App.launch(), "TRK100", "120500");
		dash.findViewById(R.id.img_7).performClick();
		ProfileSettingsActivity settings = App.next(dash);
		ListView profiles = ((ListFragment) settings.getFragmentManager().findFragmentById(R.id.profile_settings_list)).getListView();
		// On duty holds its default "5", which is none of the options "5 Minutes" and "10 Minutes"
		assertEquals("5", shown(profiles, "On duty"));
		click(profiles, R.id.txt_menu, "On duty");
		ListView options = (ListView) settings.getFragmentManager().findFragmentById(R.id.right_pane).getView().findViewById(R.id.option_list);
		assertEquals(2, options.getCount());
		// No option matches the stored "5", so nothing is checked.
		assertEquals(ListView.INVALID_POSITION, options.getCheckedItemPosition());
	}

	@Test
	public void theOptionsPaneStillWorksAfterTheScreenIsRotated() throws Exception {
		DriverDashBoardSecondActivity dash = App.driverOnVehicle(App.launch(), "TRK100", "120500");
		dash.findViewById(R.id.img_7).performClick();
		// The settings activity is built from the started intent instead of through App.next so
		// its controller can recreate it.
		android.content.Intent intent = shadowOf(dash).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<ProfileSettingsActivity> controller =
				org.robolectric.Robolectric.buildActivity(ProfileSettingsActivity.class, intent).setup();
		App.settle();
		ListView profiles = ((ListFragment) controller.get().getFragmentManager().findFragmentById(R.id.profile_settings_list)).getListView();
		click(profiles, R.id.txt_menu, "Date format");

		// recreate tears down and rebuilds the activity as on rotation; the pane must come back
		// showing the same setting.
		controller.recreate();
		App.settle();
		ProfileSettingsActivity settings = controller.get();
		Fragment details = settings.getFragmentManager().findFragmentById(R.id.right_pane);
		assertEquals("Date format", ((TextView) details.getView().findViewById(R.id.txt_heading)).getText().toString());
		click((ListView) details.getView().findViewById(R.id.option_list), android.R.id.text1, "dd/MM/yyyy");
		assertEquals("dd/MM/yyyy", AppPreferences.getAppPreferences(settings).getStringValue("date_format", ""));
		// The list is looked up again because the recreated activity has a new one.
		profiles = ((ListFragment) settings.getFragmentManager().findFragmentById(R.id.profile_settings_list)).getListView();
		assertEquals("dd/MM/yyyy", shown(profiles, "Date format"));
	}

	@Test
	public void theAdminReachesTheSettingsFromTheMenu() throws Exception {
		// the admin's data retention days, set on the portal, come down with the first sync
		Activity dash = App.login(App.launch(data -> {
			try {
				// This portal row gives admin user 11 a value of 30 for profile 828758, which the
				// list shows as Data retention days.
				data.put("profiles", new JSONArray().put(new JSONObject().put("x_PROFILE_VALUE_ID", "72").put("x_SOURCE_ID", "11").put("x_SOURCE_TYPE", "ADMIN")
						.put("x_PROFILE_ID", "828758").put("x_USER_VALUE", "30").put("x_STATUS", "A").put("x_CREATED_BY", "11").put("x_UPDATED_BY", "11")));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}), "admin", "admin123");
		// The service sync brings the row down before the settings screen opens.
		App.runService(dash);
		shadowOf(dash).clickMenuItem(R.id.menu_setting);
		ProfileSettingsActivity settings = App.next(dash);
		ListView profiles = ((ListFragment) settings.getFragmentManager().findFragmentById(R.id.profile_settings_list)).getListView();
		assertEquals("30", shown(profiles, "Data retention days"));
		click(profiles, R.id.txt_menu, "Time format");
		Fragment details = settings.getFragmentManager().findFragmentById(R.id.right_pane);
		click((ListView) details.getView().findViewById(R.id.option_list), android.R.id.text1, "24 Hours");
		assertEquals("Profile inserted successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("24 Hours", AppPreferences.getAppPreferences(settings).getStringValue("time_format", ""));
		assertEquals("24 Hours", shown(profiles, "Time format"));
		// The admin's new row is stored with source type ADMIN.
		Cursor c = new DataBaseHelper(settings).getCursor("SELECT SOURCE_TYPE FROM TBL_USER_PROFILE_VALUES WHERE PROFILE_ID = 11");
		c.moveToFirst();
		assertEquals("ADMIN", c.getString(0));
	}
}
