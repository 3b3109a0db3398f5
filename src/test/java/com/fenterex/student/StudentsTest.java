/*
 * Robolectric tests that drive the admin's student screens with real clicks, then check the local
 * database and the rows the portal received. openCards adds a second dispatch and stop to the
 * portal data, logs in, syncs and opens the student cards. register walks the five wizard steps
 * from there, reaching each step's activity through App.next after the click that starts it. The
 * pop-up helpers find their dialog through Robolectric's record of shown dialogs, so the name
 * pop-up must be the latest one and a contact pop-up must still be showing when it is filled. Each
 * click or spinner pick is followed by idle, and one flattens a query into the comma- and
 * bar-separated strings the assertions compare.
 */
package com.fenterex.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.fenterex.admin.DashboardActivity;
import com.fenterex.admin.StudentCardsActivity;
import com.fenterex.database.DataBaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Admin students: cards, the five-step register wizard, editing each step. */
@RunWith(RobolectricTestRunner.class)
public class StudentsTest {

	/** Logs in as the admin of the stand-in's company made a SCHOOL with a second daily dispatch D-200, syncs, opens the student cards. */
	static StudentCardsActivity openCards() throws Exception {
		// The lambda edits the portal's seed JSON before launch; JSONObject throws checked
		// exceptions the lambda cannot declare, so they are rethrown unchecked at the catch.
		Activity main = App.launch(d -> {
			try {
				d.getJSONArray("companies").getJSONObject(0).put("x_COMPANY_TYPE_ID", "701");
				// The second dispatch is parsed from the first one's text, so it is a separate
				// object and the original row keeps its values; it gets trip 32, number D-200 and
				// addresses 43 to 41. register needs two dispatches because the evening one must
				// differ from the morning one.
				d.getJSONArray("dispatches").put(new JSONObject(d.getJSONArray("dispatches").getJSONObject(0).toString()).put("x_TRIP_ID", "32")
						.put("x_TRIP_NUMBER", "D-200").put("x_TRIP_START_ADDRESS_ID", "43").put("x_TRIP_END_ADDRESS_ID", "41"));
				// A copy of the first stop is tied to dispatch 32 at address 43, so the D-200
				// dispatch also has a stop to pick at position 1.
				d.getJSONArray("stops").put(new JSONObject(d.getJSONArray("stops").getJSONObject(0).toString()).put("x_DISPATCHE_STOPS_ID", "62")
						.put("x_DISPATCH_ID", "32").put("x_ADDRESS_ID", "43"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		DashboardActivity dash = App.login(main, "admin", "admin123");
		App.runService(dash);
		GridView grid = (GridView) dash.findViewById(R.id.dashboard_grid_view);
		// Grid position 5 is the tile that opens the student cards; settle lets that start finish
		// before App.next returns the cards activity.
		grid.performItemClick(null, 5, 5);
		App.settle();
		return App.next(dash);
	}

	/**
	 * idle after setSelection lets the spinner's selection reach its listener before the caller
	 * reads anything that depends on it.
	 */
	static void pick(Spinner spinner, int position) throws Exception {
		spinner.setSelection(position);
		idle();
	}

	/**
	 * Runs the tasks already posted to the main looper, so the effects of clicks, dialog shows and
	 * selections are in place.
	 */
	static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * A dialog without that id makes findViewById return null, and setText then throws a
	 * NullPointerException.
	 */
	static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** Fills the name pop-up that shows last. */
	static void name(String first, String last) throws Exception {
		// Takes the most recently shown dialog, so this must run while the name pop-up is on top
		// and no later dialog has opened.
		Dialog name = ShadowDialog.getLatestDialog();
		type(name, R.id.edt_first_name, first);
		type(name, R.id.edt_last_name, last);
		name.findViewById(R.id.btn_submit_name).performClick();
		idle();
	}

	/**
	 * Returning the activity lets calls chain as App.next(click(step, R.id.btn_next)).
	 */
	static Activity click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		idle();
		return activity;
	}

	/**
	 * The latest alert dialog is kept after it was shown, so this can return a message from an
	 * earlier click that showed no new alert; null only when no alert has been shown at all.
	 */
	static String alert() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Fills the contact pop-up that shows (its name pop-up opens with it). */
	static void fillContact(String first, String last, String phone, String email) throws Exception {
		// The contact dialog is found before name() fills the name pop-up on top of it; if several
		// showing dialogs have a phone field, the last one in the list wins, and if none has one,
		// contact stays null and the typing below throws.
		Dialog contact = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.edt_phone) != null)
				contact = d;
		name(first, last);
		type(contact, R.id.edt_phone, phone);
		// The mobile number is the phone with a 9 appended, so "555-01" gives "555-019".
		type(contact, R.id.edt_mobile_no, phone + "9");
		type(contact, R.id.edt_email, email);
		contact.findViewById(R.id.btn_done).performClick();
		idle();
	}

	static void contact(Activity step, int button, String first, String last, String phone, String email) throws Exception {
		click(step, button);
		fillContact(first, last, phone, email);
	}

	/** Adds guardian Gina through the guardian step's action bar item. */
	static void addGuardian(Activity guardians) throws Exception {
		// The item is matched by its label from the window's decor view, which also holds the
		// action bar.
		byText(guardians.getWindow().getDecorView(), "Add Guardian").performClick();
		idle();
		fillContact("Gina", "Guard", "555-90", "gina@home.example");
	}

	/** Registers a student through the wizard from the cards and returns the cards it goes back to. */
	static StudentCardsActivity register(StudentCardsActivity cards, String first, String father, boolean active, String tag) throws Exception {
		// Without mistakes, no guardian is added and no wrong input is tried.
		return register(cards, first, father, active, tag, false);
	}

	/** With mistakes, each step is first tried with the mistake its code checks, which must keep the wizard on that step. */
	static StudentCardsActivity register(StudentCardsActivity cards, String first, String father, boolean active, String tag, boolean mistakes) throws Exception {
		shadowOf(cards).clickMenuItem(R.id.add_newstudent);
		App.settle();
		Activity company = App.next(cards);
		if (mistakes) {
			// A Next with no name entered must start no activity.
			click(company, R.id.btn_next);
			assertNull("no name", shadowOf(company).getNextStartedActivity());
		}
		click(company, R.id.edt_student_name);
		name(first, "Pupil");
		if (!active)
			click(company, R.id.radio_student_inactive);
		if (mistakes) {
			click(company, R.id.btn_next);
			assertNull(shadowOf(company).getNextStartedActivity());
			// With a name but no nationality, Next shows the "Select Nationality" alert and stays
			// on this step.
			assertEquals("Select Nationality", alert());
		}
		pick((Spinner) company.findViewById(R.id.spin_nationality), 1);
		Activity admin = App.next(click(company, R.id.btn_next));
		click(admin, R.id.edt_student_address);
		// The address entered here is later stored as the geofence named "Sam home" that the first
		// test checks.
		App.address(first + " home", "12 Main Street", "Springfield");
		if (mistakes) {
			click(admin, R.id.btn_next);
			assertEquals("Select Dispatch or Stop Field.", alert());
			// Setting all four spinners to position 1 picks the same dispatch for morning and
			// evening, which brings up the "must be different" alert.
			for (int id : new int[] { R.id.spin_morning_dispatch, R.id.spin_morning_stop, R.id.spin_eve_dispatch, R.id.spin_eve_stop })
				pick((Spinner) admin.findViewById(id), 1);
			click(admin, R.id.btn_next);
			assertNull(shadowOf(admin).getNextStartedActivity());
			assertEquals("Morning and Evening Dispatches must be different", alert());
		}
		// The morning dispatch at position 1 and the evening one at position 2 become D-100 and
		// D-200, the pick-up and drop-off numbers the first test expects.
		for (int[] s : new int[][] { { R.id.spin_morning_dispatch, 1 }, { R.id.spin_morning_stop, 1 }, { R.id.spin_eve_dispatch, 2 }, { R.id.spin_eve_stop, 1 } })
			pick((Spinner) admin.findViewById(s[0]), s[1]);
		Activity contacts = App.next(click(admin, R.id.btn_next));
		((EditText) contacts.findViewById(R.id.edt_student_username)).setText(first.toLowerCase() + "-parent");
		((EditText) contacts.findViewById(R.id.edt_student_password)).setText("secret1");
		if (mistakes) {
			click(contacts, R.id.btn_next);
			// The father must be filled before Next goes on, and the mother after him, as the next
			// check shows.
			assertEquals("First fill father details", alert());
		}
		// The father's phone 555-01 is the CONTACT_NUMBER the first test reads from the student
		// view.
		contact(contacts, R.id.img_btn_father_details, father, "Pupil", "555-01", father.toLowerCase() + "@home.example");
		if (mistakes) {
			click(contacts, R.id.btn_next);
			assertEquals("First fill mother detail", alert());
			assertNull(shadowOf(contacts).getNextStartedActivity());
		}
		contact(contacts, R.id.img_btn_mother_details, "Mary", "Pupil", "555-02", "mary@home.example");
		Activity login = App.next(click(contacts, R.id.btn_next));
		((EditText) login.findViewById(R.id.edt_student_no)).setText("S-" + first);
		((EditText) login.findViewById(R.id.edt_student_grade)).setText("5");
		click(login, R.id.btn_add_tag);
		// The tag dialog is the latest one shown after the add-tag click; its number is what the
		// student row later shows as TAG_NUMBER.
		Dialog tagDialog = ShadowDialog.getLatestDialog();
		type(tagDialog, R.id.edt_vehicle_tag_number_val, tag);
		type(tagDialog, R.id.edt_vehicle_tag_description_val, "Card of " + first);
		tagDialog.findViewById(R.id.btn_submit_tag_dialog).performClick();
		// settle lets the new tag be saved before position 1 of the tag spinner is picked.
		App.settle();
		pick((Spinner) login.findViewById(R.id.spin_student_tag), 1);
		Activity guardians = App.next(click(login, R.id.btn_next));
		// Only the mistakes run adds guardian Gina, who is the third contact the first test
		// expects.
		if (mistakes)
			addGuardian(guardians);
		// Submit on the guardian step finishes the wizard and starts the cards again, which are
		// returned for further checks.
		return App.next(click(guardians, R.id.btn_submit));
	}

	/**
	 * Each row's columns are joined with "," and the rows with "|": rows (FATHER,Frank) and
	 * (MOTHER,Mary) give "FATHER,Frank|MOTHER,Mary". No rows give "", and a NULL column is
	 * appended as "null".
	 */
	static String one(String sql) {
		DataBaseHelper db = new DataBaseHelper(org.robolectric.RuntimeEnvironment.getApplication());
		Cursor c = db.getCursor(sql);
		StringBuilder b = new StringBuilder();
		while (c.moveToNext())
			for (int i = 0; i < c.getColumnCount(); i++)
				b.append(i == 0 && b.length() > 0 ? "|" : i == 0 ? "" : ",").append(c.getString(i));
		c.close();
		db.close();
		return b.toString();
	}

	/** The view on screen showing this text (an action bar item). */
	static View byText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
			View found = byText(((android.view.ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Each card is built from the adapter with no view to reuse, and the names are joined with "|"
	 * in adapter order; a name shows as "Sam  Pupil" with two spaces.
	 */
	static String cardNames(StudentCardsActivity cards) {
		GridView grid = (GridView) cards.findViewById(R.id.dashboard_grid_view);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View card = grid.getAdapter().getView(i, null, grid);
			b.append(i > 0 ? "|" : "").append(((TextView) card.findViewById(R.id.txt_student_name)).getText());
		}
		return b.toString();
	}

	@Test
	public void registerStudentStoresItAndSendsIt() throws Exception {
		// The run with mistakes also adds guardian Gina, whom the contact checks below expect.
		StudentCardsActivity cards = register(openCards(), "Sam", "Frank", true, "T-77", true);
		assertEquals("Sam  Pupil", cardNames(cards));
		assertEquals("Sam,Pupil,A,S-Sam,D-100,D-200,Elm Street 5  Springfield California  United States,Oak Avenue 9  Springfield California  United States,T-77,sam-parent,555-01,12 Main Street",
				one("SELECT STUDENT_FIRST_NAME, STUDENT_LAST_NAME, STUDENT_STATUS, STUDENT_NUMBER, PICK_UP_DISPATCH_NUMBER, DROP_OFF_DISPATCH_NUMBER,"
						+ " PICK_UP_STOP_NAME, DROP_OFF_STOP_NAME, TAG_NUMBER, USER_NAME, CONTACT_NUMBER, ADDRESS1 FROM VW_STUDENT_MASTER"));
		assertEquals("Sam home,39.799", one("SELECT G.GEOFENCE_NAME, G.GEOFENCE_CENTER_LATITUDE FROM TBL_GEOFENCES G JOIN TBL_GEOFENCE_MAPPINGS M"
				+ " ON M.GEOFENCE_ID = G.GEOFENCE_ID WHERE M.SOURCE_CODE = 'STUDENT'"));
		// Ordered by contact id, the contacts come in the order they were entered: father, mother,
		// then guardian.
		assertEquals("FATHER,Frank|MOTHER,Mary|GUARDIAN,Gina", one("SELECT T.TYPE_CODE, C.FIRST_NAME FROM TBL_CONTACTS C JOIN TBL_TYPES T ON T.TYPE_ID = C.CONTACT_TYPE_ID"
				+ " JOIN TBL_CONTACTS_MAPPING M ON M.CONTACT_ID = C.CONTACT_ID ORDER BY C.CONTACT_ID"));
		// the portal now holds the student (its id came back as the student's DB_ID)
		String dbId = one("SELECT DB_ID FROM TBL_STUDENTS");
		// sent is set if any portal student row carries both the local DB_ID and the first name
		// Sam.
		boolean sent = false;
		for (Map<String, String> row : App.portalRows("students"))
			sent |= dbId.equals(row.get("x_STUDENT_ID")) && "Sam".equals(row.get("x_STUDENT_FIRST_NAME"));
		assertTrue(App.portalRows("students").toString(), sent);
		// each contact and mapping is kept under its own id, each mapping with its contact and student; the dispatch and the parent with the student
		String links = "";
		// Each portal mapping adds its contact id followed by "|" when its source is this student,
		// or "?|" when it is not; with contact ids a, b and c the string is "a|b|c|", matching
		// one()'s rows plus the trailing "|", with the rows in the same order on both sides.
		for (Map<String, String> m : App.portalRows("contactMappings"))
			links += m.get("x_CONTACT_ID") + (dbId.equals(m.get("x_SOURCE_ID")) ? "|" : "?|");
		assertEquals(one("SELECT C.DB_ID FROM TBL_CONTACTS_MAPPING M JOIN TBL_CONTACTS C ON C.CONTACT_ID = M.CONTACT_ID") + "|", links);
		assertEquals(3, App.portalRows("contacts").size());
		// The first dispatch row and the first parent row sent to the portal must both carry the
		// student's DB_ID.
		assertEquals(dbId + " " + dbId, App.portalRows("studentDispatches").get(0).get("x_STUDENT_ID") + " " + App.portalRows("studentParents").get(0).get("x_STUDENT_ID"));
	}

	@Test
	public void cardsSearchSortFilterAndBack() throws Exception {
		// Tom is registered first and is active; Amy is second and inactive, so the cards first
		// list them in that order.
		StudentCardsActivity cards = register(register(openCards(), "Tom", "Zack", true, "T-1"), "Amy", "Adam", false, "T-2");
		assertEquals("Tom  Pupil|Amy  Pupil", cardNames(cards));
		shadowOf(cards).clickMenuItem(R.id.sub_menu_student_name);
		// Sorting by student name puts Amy before Tom; the inactive filter then leaves only Amy.
		assertEquals("Amy  Pupil|Tom  Pupil", cardNames(cards));
		shadowOf(cards).clickMenuItem(R.id.sub_menu_inactive);
		assertEquals("Amy  Pupil", cardNames(cards));
		shadowOf(cards).clickMenuItem(R.id.sub_menu_all);
		// "All" brings Tom back before the father-name sort, where Adam comes before Zack, so Amy
		// is first.
		shadowOf(cards).clickMenuItem(R.id.sub_menu_father_name);
		assertEquals("Amy  Pupil|Tom  Pupil", cardNames(cards));
		((EditText) cards.getWindow().getDecorView().findViewById(R.id.edt_search)).setText("tom");
		assertEquals("Tom  Pupil", cardNames(cards));
		cards.onBackPressed();
		Intent back = shadowOf(cards).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), back.getComponent().getClassName());
		// Back from the cards starts the dashboard with the extra flag set to the string "false".
		assertEquals("false", back.getStringExtra("flag"));
	}

	/** The action bar's up arrow goes back to the dashboard, as Back does. */
	@Test
	public void upArrowGoesBackToTheDashboard() throws Exception {
		StudentCardsActivity cards = openCards();
		// android.R.id.home is the id of the action bar's up item.
		shadowOf(cards).clickMenuItem(android.R.id.home);
		assertTrue(cards.isFinishing());
		assertEquals(DashboardActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editStudentEachStepSaves() throws Exception {
		StudentCardsActivity cards = register(openCards(), "Sam", "Frank", true, "T-77");
		GridView grid = (GridView) cards.findViewById(R.id.dashboard_grid_view);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_edit).performClick();
		Activity company = App.next(cards);
		click(company, R.id.edt_student_name);
		name("Samuel", "Pupil");
		click(company, R.id.btn_update);
		// Each step's update shows this same text, so the later steps reset the toast record
		// first; otherwise an earlier toast would satisfy the check.
		assertEquals("Successfully updated Student Personal Information", ShadowToast.getTextOfLatestToast());
		assertEquals("Samuel", one("SELECT STUDENT_FIRST_NAME FROM TBL_STUDENTS"));

		Activity admin = App.next(click(company, R.id.btn_next));
		// Swapping the choices, morning at position 2 and evening at position 1, stores
		// "D-200,D-100".
		pick((Spinner) admin.findViewById(R.id.spin_morning_dispatch), 2);
		pick((Spinner) admin.findViewById(R.id.spin_morning_stop), 1);
		pick((Spinner) admin.findViewById(R.id.spin_eve_dispatch), 1);
		pick((Spinner) admin.findViewById(R.id.spin_eve_stop), 1);
		ShadowToast.reset();
		click(admin, R.id.btn_update);
		assertEquals("Successfully updated Student Personal Information", ShadowToast.getTextOfLatestToast());
		assertEquals("D-200,D-100", one("SELECT PICK_UP_DISPATCH_NUMBER, DROP_OFF_DISPATCH_NUMBER FROM VW_STUDENT_MASTER"));

		Activity contacts = App.next(click(admin, R.id.btn_next));
		contact(contacts, R.id.img_btn_father_details, "Frank", "Pupil", "555-77", "frank@home.example");
		ShadowToast.reset();
		click(contacts, R.id.btn_update);
		assertEquals("Successfully updated Student Personal Information", ShadowToast.getTextOfLatestToast());
		assertEquals("555-77", one("SELECT PHONE FROM TBL_CONTACTS WHERE FIRST_NAME = 'Frank'"));

		Activity login = App.next(click(contacts, R.id.btn_next));
		Spinner tags = (Spinner) login.findViewById(R.id.spin_student_tag);
		// The tag spinner's items are cursor rows whose column 1 is the tag number, and the stored
		// T-77 must already be selected.
		assertEquals("T-77", ((Cursor) tags.getSelectedItem()).getString(1));
		// Position 0 is no tag, and update then shows the "Select Tag" alert.
		pick(tags, 0);
		click(login, R.id.btn_update);
		assertEquals("Select Tag", alert());
		pick(tags, 1);
		((EditText) login.findViewById(R.id.edt_student_grade)).setText("6");
		ShadowToast.reset();
		click(login, R.id.btn_update);
		assertEquals("Successfully updated Student Personal Information", ShadowToast.getTextOfLatestToast());
		assertEquals("6", one("SELECT GRADE FROM TBL_STUDENTS"));

		// In edit mode a guardian added here is saved by the guardian step's update.
		Activity guardians = App.next(click(login, R.id.btn_next));
		addGuardian(guardians);
		click(guardians, R.id.btn_update);
		assertEquals("GUARDIAN,Gina,555-90", one("SELECT T.TYPE_CODE, C.FIRST_NAME, C.PHONE FROM TBL_CONTACTS C JOIN TBL_TYPES T ON T.TYPE_ID = C.CONTACT_TYPE_ID"
				+ " JOIN TBL_CONTACTS_MAPPING M ON M.CONTACT_ID = C.CONTACT_ID WHERE T.TYPE_CODE = 'GUARDIAN'"));
	}

	/** Opens the first card's edit wizard and steps through to its guardian step. */
	static Activity editGuardians(StudentCardsActivity cards) throws Exception {
		GridView grid = (GridView) cards.findViewById(R.id.dashboard_grid_view);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_edit).performClick();
		Activity step = App.next(cards);
		// Four Next clicks go from the first step through the dispatch, contact and tag steps to
		// the guardian step.
		for (int i = 0; i < 4; i++)
			step = App.next(click(step, R.id.btn_next));
		return step;
	}

	/** Pressing update again after adding a guardian in edit mode adds that guardian once. */
	@Test
	public void updatingTwiceAddsANewGuardianOnce() throws Exception {
		// If the second update added Gina again, one() would return "Gina|Gina".
		Activity guardians = editGuardians(register(openCards(), "Sam", "Frank", true, "T-77"));
		addGuardian(guardians);
		click(guardians, R.id.btn_update);
		click(guardians, R.id.btn_update);
		assertEquals("Gina", one("SELECT C.FIRST_NAME FROM TBL_CONTACTS C JOIN TBL_TYPES T ON T.TYPE_ID = C.CONTACT_TYPE_ID"
				+ " JOIN TBL_CONTACTS_MAPPING M ON M.CONTACT_ID = C.CONTACT_ID WHERE T.TYPE_CODE = 'GUARDIAN'"));
	}

	/** A guardian stored without a middle name, as contacts synced from the portal are, takes an edit of another field. */
	@Test
	public void guardianWithoutMiddleNameTakesAnEdit() throws Exception {
		StudentCardsActivity cards = register(openCards(), "Sam", "Frank", true, "T-77", true);
		// Only Gina's MIDDLE_NAME is set to NULL, before the edit wizard reads her back.
		new DataBaseHelper(cards).execSQL("UPDATE TBL_CONTACTS SET MIDDLE_NAME = NULL WHERE FIRST_NAME = 'Gina'");
		Activity guardians = editGuardians(cards);
		android.widget.ListView list = (android.widget.ListView) guardians.findViewById(R.id.guardian_list);
		// Clicking the first guardian row opens her contact pop-up, where only the phone is
		// changed.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		Dialog contact = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.edt_phone) != null)
				contact = d;
		type(contact, R.id.edt_phone, "555-91");
		contact.findViewById(R.id.btn_done).performClick();
		idle();
		ShadowToast.reset();
		click(guardians, R.id.btn_update);
		assertEquals("Successfully updated Student Personal Information", ShadowToast.getTextOfLatestToast());
		assertEquals("555-91", one("SELECT PHONE FROM TBL_CONTACTS WHERE FIRST_NAME = 'Gina'"));
	}

	/** A student stored without a birth date, an active tag or the parents' middle names (as register and the portal sync leave them) takes an edit on each step. */
	@Test
	public void studentWithEmptyFieldsTakesEdits() throws Exception {
		StudentCardsActivity cards = register(openCards(), "Sam", "Frank", true, "T-77");
		// All contacts lose their middle names and every tag mapping is marked inactive, so no tag
		// is active when editing starts.
		new DataBaseHelper(cards).execSQL("UPDATE TBL_CONTACTS SET MIDDLE_NAME = NULL");
		new DataBaseHelper(cards).execSQL("UPDATE TBL_TAG_MAPPINGS SET STATUS = 'I'");
		GridView grid = (GridView) cards.findViewById(R.id.dashboard_grid_view);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_edit).performClick();
		Activity company = App.next(cards);
		company.onBackPressed(); // Back opens the cards again, loaded after the change
		cards = App.next(company);
		grid = (GridView) cards.findViewById(R.id.dashboard_grid_view);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_edit).performClick();
		company = App.next(cards);
		click(company, R.id.edt_dob);
		Dialog date = ShadowDialog.getLatestDialog();
		((android.widget.DatePicker) date.findViewById(R.id.date_picker)).updateDate(2015, 2, 7);
		date.findViewById(R.id.submit_date).performClick();
		click(company, R.id.btn_update);
		assertEquals("03/07/2015", one("SELECT DOB FROM TBL_STUDENTS"));

		// Two Next clicks lead from the first step through the dispatch step to the contact step.
		Activity contacts = App.next(click(App.next(click(company, R.id.btn_next)), R.id.btn_next));
		contact(contacts, R.id.img_btn_father_details, "Frank", "Pupil", "555-77", "frank@home.example");
		click(contacts, R.id.btn_update);
		assertEquals("555-77", one("SELECT PHONE FROM TBL_CONTACTS WHERE FIRST_NAME = 'Frank'"));

		Activity login = App.next(click(contacts, R.id.btn_next));
		// With the tag mapping inactive, the tag is picked again at position 1, and the view then
		// shows T-77 once more.
		pick((Spinner) login.findViewById(R.id.spin_student_tag), 1);
		click(login, R.id.btn_update);
		assertEquals("T-77", one("SELECT TAG_NUMBER FROM VW_STUDENT_MASTER"));
	}

	/** Editing a student opens the dispatch step on the stored morning and evening stops. */
	@Test
	public void editShowsStoredStops() throws Exception {
		StudentCardsActivity cards = register(openCards(), "Sam", "Frank", true, "T-77");
		GridView grid = (GridView) cards.findViewById(R.id.dashboard_grid_view);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_edit).performClick();
		// Edit opens the first step, whose Next leads to the dispatch step; idle lets its stop
		// spinners settle on their stored selection before they are read.
		Activity admin = App.next(click(App.next(cards), R.id.btn_next));
		idle();
		// The stored stop names from the student view are compared with column 1 of the selected
		// cursor rows of the morning and evening stop spinners.
		assertEquals(one("SELECT PICK_UP_STOP_NAME, DROP_OFF_STOP_NAME FROM VW_STUDENT_MASTER"),
				((Cursor) ((Spinner) admin.findViewById(R.id.spin_morning_stop)).getSelectedItem()).getString(1) + ","
						+ ((Cursor) ((Spinner) admin.findViewById(R.id.spin_eve_stop)).getSelectedItem()).getString(1));
	}
}
