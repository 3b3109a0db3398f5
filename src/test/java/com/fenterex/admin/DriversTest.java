/*
 * Robolectric tests that drive the admin's driver screens through their widgets: each test
 * launches the app through App with optional extra JSON rows, logs in as admin, lets a sync run
 * and opens the driver cards grid. The private helpers wrap repeated gestures such as typing into
 * fields, submitting pop-up dialogs and reading card names. Results are checked three ways:
 * through what the widgets, alerts and toasts show, through SQL on the local database via
 * DataBaseHelper, and through the rows App.portalRows reports as sent to the portal. Before any
 * extra rows are added, the data holds one driver, Dan Driver, who is the first card.
 */
package com.fenterex.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenterex.App;
import com.fenterex.R;
import com.fenterex.activity.AddNewDriverActivity;
import com.fenterex.activity.DriverContactInfoActivity;
import com.fenterex.activity.DriverLoginInfoActivity;
import com.fenterex.activity.DriverPersonalInfoActivity;
import com.fenterex.activity.DriverRegistrationActivity;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driver.DriverDashBoardSecondActivity;
import com.fenterex.map.GeofenceActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The runner executes activities on the JVM, and shadowOf exposes what the real framework hides:
 * started intents, the latest dialog and toast, and the results an activity set.
 */
@RunWith(RobolectricTestRunner.class)
public class DriversTest {

	/** Logs in as the stand-in's ADMIN and lets the first sync run. */
	private static DashboardActivity admin(Activity main) throws Exception {
		DashboardActivity dash = App.login(main, "admin", "admin123");
		// The sync has run before callers open the cards, so the card counts the tests assert come
		// from the state after that first sync.
		App.runService(dash);
		return dash;
	}

	/** Opens the driver cards tile of the dashboard. */
	private static DriverCardsActivity openCards(DashboardActivity dash) throws Exception {
		// Tile 0 is the driver cards tile; App.tile returns the typed activity it starts.
		return App.tile(dash, 0);
	}

	/** The names on the cards the grid shows. */
	private static List<String> names(DriverCardsActivity cards) {
		// Each card view is built on demand by the adapter with a null convertView. Names keep two
		// spaces between first and last name, as in "Dan  Driver", because trim only strips the
		// ends.
		GridView grid = (GridView) cards.findViewById(R.id.dashboard_grid_view);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.txt_driver_name)).getText().toString().trim());
		return names;
	}

	private static void type(View parent, int id, String text) {
		((EditText) parent.findViewById(id)).setText(text);
	}

	private static String alert() {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		return a == null ? null : shadowOf(a).getMessage().toString();
	}

	private static void password(AddNewDriverActivity add, String password, String confirm) {
		// Clicking the field opens the password dialog, so the latest dialog read on the next line
		// is that one.
		add.findViewById(R.id.edt_driver_password_init).performClick();
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		type(d, R.id.edt_password, password);
		type(d, R.id.edt_confirm_password, confirm);
		// The caller reads the outcome, either the field text or an alert.
		d.findViewById(R.id.btn_submit_password).performClick();
	}

	/** Fills AddNewDriverActivity through its fields and pop-ups (name, password twice, address). */
	private static void fill(AddNewDriverActivity add, String login, String password, String confirm) throws Exception {
		// The login name is never typed. Focusing its field after the email is entered is expected
		// to fill it with the email, since later queries find the user by the value passed as
		// login.
		type(add.getWindow().getDecorView(), R.id.edt_driver_employee_no_init, "E77");
		type(add.getWindow().getDecorView(), R.id.edt_driver_email_init, login);
		add.findViewById(R.id.edt_driver_login_name_init).requestFocus();
		// The name is entered through a pop-up with first and last name, not typed into the field
		// directly.
		add.findViewById(R.id.edt_driver_name_init).performClick();
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		type(d, R.id.edt_first_name, "Eve");
		type(d, R.id.edt_last_name, "Evans");
		d.findViewById(R.id.btn_submit_name).performClick();
		password(add, password, confirm);
		add.findViewById(R.id.edt_driver_address1_init).performClick();
		// App.address answers the address picker; the field later reads "12 Main Street,
		// Springfield, CA, US", so state and country are added by the app.
		App.address("Home", "12 Main Street", "Springfield");
	}

	@Test
	public void adminRegistersADriverWhoThenLogsIn() throws Exception {
		DashboardActivity dash = admin(App.launch());
		DriverCardsActivity cards = openCards(dash);
		// Before registration only Dan's card exists.
		assertEquals(1, names(cards).size());
		shadowOf(cards).clickMenuItem(R.id.add_newdriver);
		Intent request = shadowOf(cards).peekNextStartedActivityForResult().intent;
		AddNewDriverActivity add = App.next(cards);
		fill(add, "eve@fenterex.example", "eve12345", "eve12345");
		assertEquals("Eve  Evans", ((EditText) add.findViewById(R.id.edt_driver_name_init)).getText().toString());
		assertEquals("12 Main Street, Springfield, CA, US", ((EditText) add.findViewById(R.id.edt_driver_address1_init)).getText().toString());
		add.findViewById(R.id.btn_submit_driver_init).performClick();
		// App.settle runs pending work, such as the save, before isFinishing is checked.
		App.settle();
		assertTrue(add.isFinishing());
		// The result is delivered to the cards activity by hand. Its handling shows the success
		// alert and adds the new card at index 1.
		shadowOf(cards).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("Driver has registered successfully", alert());
		assertEquals("Eve  Evans", names(cards).get(1));

		// The join on SOURCE_CODE 'DRIVER' finds the address row that belongs to the new user. The
		// password column holds exactly what was typed.
		Cursor c = new DataBaseHelper(cards).getCursor("SELECT U.PASSWORD, U.DB_ID, A.CITY FROM TBL_USERS U JOIN TBL_ADDRESSES A ON A.SOURCE_ID = U.USER_ID AND A.SOURCE_CODE = 'DRIVER' WHERE U.USER_NAME = 'eve@fenterex.example'");
		assertTrue(c.moveToFirst());
		assertEquals("eve12345", c.getString(0));
		assertEquals("Springfield", c.getString(2));
		boolean sent = false;
		for (Map<String, String> u : App.portalRows("users"))
			sent |= "eve@fenterex.example".equals(u.get("DRIVER_LOGIN_NAME")) && c.getString(1).equals(u.get("USER_ID"));
		assertTrue(sent);
		c.close();
		// The geofence is reached through users to addresses to geofence mappings, so this passes
		// only if saving the address also created and mapped a geofence.
		c = new DataBaseHelper(cards).getCursor("SELECT G.GEOFENCE_CENTER_LATITUDE, G.GEOFENCE_CENTER_LONGITUDE FROM TBL_GEOFENCES G JOIN TBL_GEOFENCE_MAPPINGS M ON M.GEOFENCE_ID = G.GEOFENCE_ID JOIN TBL_ADDRESSES A ON A.ADDRESS_ID = M.SOURCE_ID AND M.SOURCE_CODE = 'DRIVER' JOIN TBL_USERS U ON U.USER_ID = A.SOURCE_ID WHERE U.USER_NAME = 'eve@fenterex.example'");
		assertTrue(c.moveToFirst());
		// The center is compared to the expected coordinates within 1e-6.
		assertEquals(39.799, c.getDouble(0), 1e-6);
		assertEquals(-89.644, c.getDouble(1), 1e-6);
		c.close();

		shadowOf(dash).clickMenuItem(R.id.menu_logout);
		// Logout asks for confirmation; the positive button ends the session and starts the login
		// screen that App.next returns.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		Activity driverDash = App.login(App.next(dash), "eve@fenterex.example", "eve12345");
		// Logging in with the new driver's credentials opens the driver dashboard rather than the
		// admin one.
		assertEquals(DriverDashBoardSecondActivity.class, driverDash.getClass());
	}

	@Test
	public void registrationRefusesMissingFieldsOtherPasswordsAndTakenLoginNames() throws Exception {
		DriverCardsActivity cards = openCards(admin(App.launch(data -> {
			try {
				data.getJSONArray("users").put(new JSONObject().put("USER_ID", "99").put("COMPANY_ID", "2").put("USER_TYPE", "DRIVER")
						.put("DRIVER_LOGIN_NAME", "otherco").put("DRIVER_PWD", "x1234").put("CREATED_ON", "1704067300"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		})));
		shadowOf(cards).clickMenuItem(R.id.add_newdriver);
		AddNewDriverActivity add = App.next(cards);
		// Submitting an empty form marks the login name field with the error background, and the
		// activity stays open.
		add.findViewById(R.id.btn_submit_driver_init).performClick();
		App.settle();
		assertEquals(R.drawable.error_edt_txt_bg, shadowOf(add.findViewById(R.id.edt_driver_login_name_init).getBackground()).getCreatedFromResId());
		assertFalse(add.isFinishing());

		// Mismatched passwords are refused with an alert.
		password(add, "pw1234", "pw9999");
		assertEquals("Both Password and Confirm Password are not same.", alert());
		password(add, "pw", "pw");
		assertEquals("Password must be of minimum 4 characters and max 20 characters.", alert());
		assertEquals("", ((EditText) add.findViewById(R.id.edt_driver_password_init)).getText().toString());
		fill(add, "driver", "pw1234", "pw1234");
		add.findViewById(R.id.btn_submit_driver_init).performClick();
		App.settle();
		assertEquals("User with same Login Name is already existing", alert());

		ShadowAlertDialog.reset();
		type(add.getWindow().getDecorView(), R.id.edt_driver_login_name_init, "otherco");
		add.findViewById(R.id.btn_submit_driver_init).performClick();
		App.settle();
		assertEquals("User with same Login Name is already existing", alert());

		type(add.getWindow().getDecorView(), R.id.edt_driver_login_name_init, "newbie");
		type(add.getWindow().getDecorView(), R.id.edt_driver_employee_no_init, "E12");
		add.findViewById(R.id.btn_submit_driver_init).performClick();
		App.settle();
		// With a free login name, employee number E12 is refused by a check reported as coming
		// from the server, and the form stays open.
		assertEquals("Employee Added with Employee# E12 was already existing on server", alert());
		assertFalse(add.isFinishing());
		Cursor c = new DataBaseHelper(add).getCursor("SELECT COUNT(*) FROM TBL_USERS WHERE USER_NAME IN ('otherco', 'driver', 'newbie')");
		c.moveToFirst();
		// Exactly one of the three names exists locally, Dan's, so none of the refused attempts
		// wrote a row and the company 2 user was not stored.
		assertEquals(1, c.getInt(0));
		c.close();
	}

	/** The stand-in's data with a second driver, Bea Baker, whom the portal keeps inactive. */
	private static void withBea(JSONObject data) {
		try {
			data.getJSONArray("users").put(new JSONObject().put("USER_ID", "13").put("COMPANY_ID", "1").put("USER_TYPE", "DRIVER")
					.put("USER_TYPE_ID", "100002").put("DRIVER_LOGIN_NAME", "bea").put("DRIVER_PWD", "bea123").put("DRIVER_FNAME", "Bea")
					.put("DRIVER_LNAME", "Baker").put("DRIVER_EMAIL", "bea@fenterex.example").put("DRIVER_SEX", "F")
					.put("DRIVER_STATUS", "I").put("EMPLOYEE_NUMBER", "E13").put("START_DATE", "1704067200").put("CREATED_BY", "11")
					.put("CREATED_ON", "1704067400").put("UPDATED_BY", "11").put("LAST_UPDATED_ON", "1704067400"));
		} catch (Exception e) {
			// The callback given to App.launch cannot throw the checked JSONException, so it is
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	@Test
	public void cardsSearchSortAndFilterTheDrivers() throws Exception {
		DriverCardsActivity cards = openCards(admin(App.launch(DriversTest::withBea)));
		assertEquals(2, names(cards).size());
		shadowOf(cards).clickMenuItem(R.id.sub_menu_name);
		// Sorting by name puts Bea before Dan.
		assertEquals(Arrays.asList("Bea  Baker", "Dan  Driver"), names(cards));

		EditText search = (EditText) cards.findViewById(R.id.edt_search);
		// By default the search text is matched against the names, case-insensitively, since "dan"
		// finds Dan.
		search.setText("dan");
		assertEquals(Arrays.asList("Dan  Driver"), names(cards));
		((Spinner) cards.findViewById(R.id.filter_spinner)).setSelection(2);
		// After filter option 2 is chosen, "bea@" matches only Bea, so the search now looks at a
		// field other than the name.
		search.setText("bea@");
		assertEquals(Arrays.asList("Bea  Baker"), names(cards));
		// An empty search shows every driver again.
		search.setText("");
		assertEquals(2, names(cards).size());

		shadowOf(cards).clickMenuItem(R.id.sub_menu_active);
		assertEquals(Arrays.asList("Dan  Driver"), names(cards));
		shadowOf(cards).clickMenuItem(R.id.sub_menu_inactive);
		assertEquals(Arrays.asList("Bea  Baker"), names(cards));
		shadowOf(cards).clickMenuItem(R.id.sub_menu_all);
		assertEquals(2, names(cards).size());
	}

	@Test
	public void deactivatedDriverLeavesTheActiveFilter() throws Exception {
		DashboardActivity dash = admin(App.launch());
		DriverCardsActivity cards = openCards(dash);
		GridView grid = (GridView) cards.findViewById(R.id.dashboard_grid_view);
		// Index 0 is Dan's card, the only one in the base data.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure that you want delete the selected driver ?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		assertEquals(0, names(cards).size());

		// A fresh cards activity starts without the old grid's state, so the filters are applied
		// to reloaded data.
		cards = openCards(dash);
		shadowOf(cards).clickMenuItem(R.id.sub_menu_active);
		assertEquals(0, names(cards).size());
		shadowOf(cards).clickMenuItem(R.id.sub_menu_inactive);
		assertEquals(Arrays.asList("Dan  Driver"), names(cards));
		Cursor c = new DataBaseHelper(cards).getCursor("SELECT STATUS FROM TBL_USERS WHERE USER_NAME = 'driver'");
		c.moveToFirst();
		assertEquals("I", c.getString(0));
		c.close();
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** Logs the admin out from the dashboard and in again, which starts the sync service anew. */
	private static DashboardActivity again(DashboardActivity dash) throws Exception {
		shadowOf(dash).clickMenuItem(R.id.menu_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		// After logout, App.next(dash) is the login screen, and admin() logs in and syncs again.
		return admin(App.next(dash));
	}

	/** The stand-in's data with Dan Driver's home address. */
	private static void withDansAddress(JSONObject data) {
		try {
			data.getJSONArray("addresses").put(new JSONObject().put("ADDRESS_ID", "44").put("COMPANY_ID", "1").put("USER_ID", "12")
					.put("USER_SOURCE_CODE", "DRIVER").put("DRIVER_ADDRESS_NAME", "PRIMARY").put("DRIVER_ADDRESS1", "400 Harbor Road")
					.put("DRIVER_CITY", "Portland").put("DRIVER_STATE_ID", "1").put("DRIVER_COUNTRY_ID", "1").put("DRIVER_ZIP_CODE", "97209")
					.put("DRIVER_LATITUDE", "45.529").put("DRIVER_LONGITUDE", "-122.68").put("STATUS", "A").put("START_DATE", "1704067200")
					.put("CREATED_BY", "11").put("CREATED_ON", "1704067300"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void editedDriverIsStoredAndSentToThePortal() throws Exception {
		DashboardActivity dash = admin(App.launch(DriversTest::withDansAddress));
		DriverCardsActivity cards = openCards(dash);
		GridView grid = (GridView) cards.findViewById(R.id.dashboard_grid_view);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_edit).performClick();
		// The edit button starts a tabbed host. App.tab returns the child activity of a tab: 0
		// personal, 1 contact, 2 login.
		DriverRegistrationActivity reg = App.next(cards);

		DriverPersonalInfoActivity personal = App.tab(reg, 0);
		assertEquals("Dan  Driver", text(personal, R.id.edt_driver_name));
		personal.findViewById(R.id.edt_driver_name).performClick();
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		type(d, R.id.edt_first_name, "Daniel");
		// Only the first name changes; the last name keeps its value.
		d.findViewById(R.id.btn_submit_name).performClick();
		personal.findViewById(R.id.driver_update_submit).performClick();
		assertEquals("Successfully updated Driver Personal Information", ShadowToast.getTextOfLatestToast());

		DriverContactInfoActivity contact = App.tab(reg, 1);
		assertEquals("555-0112", text(contact, R.id.edt_mobile_no));
		contact.findViewById(R.id.btn_show_map).performClick();
		// The map button starts GeofenceActivity; the test only checks the intent and does not
		// follow it.
		assertEquals(GeofenceActivity.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
		type(contact.getWindow().getDecorView(), R.id.edt_mobile_no, "555-0199");
		contact.findViewById(R.id.driver_update_submit).performClick();
		assertEquals("Contact Information updated successful", ShadowToast.getTextOfLatestToast());

		DriverLoginInfoActivity login = App.tab(reg, 2);
		assertEquals("driver", text(login, R.id.edt_driver_username));
		login.findViewById(R.id.edt_driver_password).performClick();
		d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		type(d, R.id.edt_password, "dan4567");
		type(d, R.id.edt_confirm_password, "dan4567");
		d.findViewById(R.id.btn_submit_password).performClick();
		login.findViewById(R.id.driver_update_submit).performClick();
		assertEquals("Login Information updated successful", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.btn_driver_capture).performClick();
		// The capture button starts an activity, and the test answers it with an 8 by 8 bitmap
		// under the "data" extra, which is where the photo is expected.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)));

		Cursor c = new DataBaseHelper(reg).getCursor("SELECT USER_FIRST_NAME, MOBILE_NUMBER, PASSWORD, UPDATION_FLAG FROM TBL_USERS WHERE USER_NAME = 'driver'");
		c.moveToFirst();
		// All three edits are stored locally, and the row's UPDATION_FLAG reads Y.
		assertEquals(Arrays.asList("Daniel", "555-0199", "dan4567", "Y"), Arrays.asList(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
		c.close();

		// Logging in again runs a new sync, which uploads the edited row and the photo.
		again(dash);
		Map<String, String> dan = null;
		// If several rows match, the last one wins.
		for (Map<String, String> u : App.portalRows("users"))
			if ("12".equals(u.get("USER_ID")))
				dan = u;
		assertEquals(Arrays.asList("Daniel", "555-0199", "dan4567"), Arrays.asList(dan.get("DRIVER_FNAME"), dan.get("DRIVER_MOBILENO"), dan.get("DRIVER_PWD")));
		// the photo the admin took of Dan reaches the portal with the sync
		assertEquals("12", App.portalRows("images").get(0).get("x_USER_ID"));
	}

	/** Opens Dan Driver's card for editing and shows the tab at index. */
	private static <T extends Activity> T editDan(DriverCardsActivity cards, int index) throws Exception {
		GridView grid = (GridView) cards.findViewById(R.id.dashboard_grid_view);
		// Clicks edit on the first card, which is Dan's in the base data.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_edit).performClick();
		return App.tab((DriverRegistrationActivity) App.next(cards), index);
	}

	private static Dialog licenceDialog(DriverLoginInfoActivity login, String number) throws Exception {
		login.findViewById(R.id.btn_driver_add_license).performClick();
		// Pending work is run first so that the license dialog is the latest dialog when it is
		// read.
		App.settle();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d.getWindow().getDecorView(), R.id.edt_driver_license_no_val, number);
		type(d.getWindow().getDecorView(), R.id.edt_driver_issue_date_val, "01/02/2024");
		type(d.getWindow().getDecorView(), R.id.edt_driver_expiry_date_val, "01/02/2029");
		// The dialog is returned unsubmitted so the caller can change more fields, such as the
		// class spinner, before pressing done.
		return d;
	}

	private static List<String> licences(Activity a) {
		List<String> l = new ArrayList<String>();
		// Each license becomes "number status type state", for example "DL-1 I CLASS A
		// California", in creation order. The view is not filtered by driver, so this counts every
		// license.
		Cursor c = new DataBaseHelper(a).getCursor("SELECT LICENSE_NUMBER || ' ' || STATUS || ' ' || TYPE_NAME || ' ' || STATE_NAME FROM VW_LICENSES ORDER BY LICENSE_ID");
		while (c.moveToNext())
			l.add(c.getString(0));
		c.close();
		return l;
	}

	@Test
	public void newActiveLicenceMakesTheOthersInactive() throws Exception {
		DriverCardsActivity cards = openCards(admin(App.launch()));
		DriverLoginInfoActivity login = editDan(cards, 2);
		login.findViewById(R.id.btn_driver_license_list).performClick();
		// With no licenses, the list button shows an alert instead of a list.
		assertEquals("No License found", alert());

		Dialog d = licenceDialog(login, "");
		d.findViewById(R.id.done_btn).performClick();
		// An empty license number keeps the dialog open and stores nothing.
		assertTrue(d.isShowing());
		assertEquals(0, licences(login).size());
		type(d.getWindow().getDecorView(), R.id.edt_driver_license_no_val, "DL-1");
		d.findViewById(R.id.done_btn).performClick();
		assertEquals("License added successful", ShadowToast.getTextOfLatestToast());
		d = licenceDialog(login, "DL-2");
		((Spinner) d.findViewById(R.id.spin_driver_license_class_val)).setSelection(1);
		d.findViewById(R.id.done_btn).performClick();
		// Adding DL-2 as active set the earlier DL-1 to I.
		assertEquals(Arrays.asList("DL-1 I CLASS A California", "DL-2 A CLASS B California"), licences(login));

		login.findViewById(R.id.btn_driver_license_list).performClick();
		android.widget.ListView list = (android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.licenselist);
		assertEquals(2, list.getAdapter().getCount());
		// Clicking the second row opens the edit dialog for DL-2 as the latest dialog.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		App.settle();
		d = ShadowDialog.getLatestDialog();
		type(d.getWindow().getDecorView(), R.id.edt_driver_license_no_val, "DL-2B");
		d.findViewById(R.id.done_btn).performClick();
		assertEquals("License information updated successful", ShadowToast.getTextOfLatestToast());
		// Editing keeps the status: DL-2B stays A and DL-1 stays I.
		assertEquals(Arrays.asList("DL-1 I CLASS A California", "DL-2B A CLASS B California"), licences(login));
	}

	@Test
	public void tagAddedOnADriverIsStoredSentAndCanBeMapped() throws Exception {
		DriverCardsActivity cards = openCards(admin(App.launch()));
		DriverPersonalInfoActivity personal = editDan(cards, 0);
		personal.findViewById(R.id.btn_add_tag_no).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d.getWindow().getDecorView(), R.id.edt_vehicle_tag_number_val, "TAG-7");
		d.findViewById(R.id.btn_submit_tag_dialog).performClick();
		// Submitting without a description keeps the tag dialog open.
		assertTrue(d.isShowing());
		type(d.getWindow().getDecorView(), R.id.edt_vehicle_tag_description_val, "Key fob");
		d.findViewById(R.id.btn_submit_tag_dialog).performClick();
		App.settle();
		assertFalse(d.isShowing());

		// A tag created from the driver screen gets the USER TAG type.
		Cursor c = new DataBaseHelper(personal).getCursor("SELECT T.DB_ID, Y.TYPE_NAME FROM TBL_TAGS T JOIN TBL_TYPES Y ON Y.TYPE_ID = T.TAG_TYPE_ID WHERE T.TAG_NUMBER = 'TAG-7' AND T.TAG_DESCRIPTION = 'Key fob'");
		assertTrue(c.moveToFirst());
		assertEquals("USER TAG", c.getString(1));
		boolean sent = false;
		for (Map<String, String> t : App.portalRows("tags"))
			sent |= "TAG-7".equals(t.get("x_TAG_NUMBER")) && c.getString(0).equals(t.get("x_TAG_ID"));
		assertTrue(sent);
		c.close();

		Spinner tags = (Spinner) personal.findViewById(R.id.spinner_driver_tag_no);
		assertEquals(2, tags.getAdapter().getCount());
		tags.setSelection(1);
		personal.findViewById(R.id.driver_update_submit).performClick();
		assertEquals("Successfully updated Driver Personal Information", ShadowToast.getTextOfLatestToast());
		// VW_USERS_TAG is queried for an active mapping whose SOURCE_ID is Dan's USER_ID.
		c = new DataBaseHelper(personal).getCursor("SELECT TAG_NUMBER FROM VW_USERS_TAG WHERE STATUS = 'A' AND SOURCE_ID = (SELECT USER_ID FROM TBL_USERS WHERE USER_NAME = 'driver')");
		assertTrue(c.moveToFirst());
		assertEquals("TAG-7", c.getString(0));
		c.close();
	}
}
