/*
 * Runs the admin's dispatch screens end to end. It covers the cards with their search, status
 * filters, day picking, sorting and actions, then the registration form and its checks, deletion,
 * and the stop map with its side list. openCards logs in, runs the service and opens tile 3; open
 * builds whatever activity was started last, after a Parcel round trip of its intent. The helpers
 * reach the screens through view ids and the dialogs Robolectric records, and query flattens SQL
 * results into one string so a whole result fits one assertion. Tests that need other data pass an
 * edit of the served JSON to openCards.
 */
package com.fenterex.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenterex.App;
import com.fenterex.R;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.dispatchStop.DispatchStopActivity;
import com.fenterex.preferences.AppPreferences;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Admin dispatch jobs: the cards, creating, deleting, and the stops on the map. */
@RunWith(RobolectricTestRunner.class)
public class DispatchesTest {

	/** Logs in as the stand-in's admin, lets the first syncs run and opens the dispatch cards. */
	static DispatchCardsActivity openCards() throws Exception {
		return openCards(null);
	}

	/**
	 * dataEdit is passed on to App.launch; openCards() passes null. The service run comes before
	 * the tile click so the cards open on synced data.
	 */
	static DispatchCardsActivity openCards(Consumer<JSONObject> dataEdit) throws Exception {
		DashboardActivity dash = App.login(App.launch(dataEdit), "admin", "admin123");
		App.runService(dash);
		GridView icons = (GridView) dash.findViewById(R.id.dashboard_grid_view);
		// getChildAt(3) supplies the clicked view, so the grid must already be laid out; position
		// 3 is the dispatch tile in the dashboard's order.
		icons.performItemClick(icons.getChildAt(3), 3, 3);
		return open(dash);
	}

	/** Builds the Activity that from started last, its Intent copied through a Parcel as Android does. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from) throws Exception {
		Intent sent = shadowOf(from).getNextStartedActivity();
		Parcel parcel = Parcel.obtain();
		// Writing the intent and reading it back means the activity only gets extras that survive
		// parcelling, as between real activities.
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		// The parcel is recycled once the copy has been read, since nothing else uses it.
		parcel.recycle();
		// The class comes from the intent's component, so a caller expecting a different T gets a
		// ClassCastException where it uses the result.
		T activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		App.settle();
		return activity;
	}

	static GridView grid(Activity cards) {
		return (GridView) cards.findViewById(R.id.dashboard_grid_view);
	}

	/** Lets the next frames lay out the views. */
	static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Names are read from the laid-out children, not from the adapter, so the list follows
	 * on-screen order and holds only cards that have views.
	 */
	static List<String> cardNames(Activity cards) {
		frame();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid(cards).getChildCount(); i++)
			names.add(text(grid(cards).getChildAt(i), R.id.txt_dispatch_name));
		return names;
	}

	/** Taps the card at pos and then its action button. */
	static void cardAction(Activity cards, int pos, int button) throws Exception {
		frame();
		// The item click comes first to show the card's action layout; the button is then looked
		// up on that same child.
		grid(cards).performItemClick(grid(cards).getChildAt(pos), pos, pos);
		grid(cards).getChildAt(pos).findViewById(button).performClick();
		App.settle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * android.R.id.content is the root of the activity's own layout, so lookups through it stay
	 * inside the form.
	 */
	static View content(Activity a) {
		return a.findViewById(android.R.id.content);
	}

	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Formats today plus days, for example -1 for yesterday, with the app's date_format
	 * preference, so the expected text follows the same pattern the cards use.
	 */
	static String today(Activity a, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(AppPreferences.getAppPreferences(a).getStringValue("date_format", "")).format(c.getTime());
	}

	/** Today at hour:00 in epoch seconds. */
	static long todayAt(int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/** Sets the date-time picker showing last to today plus days at hour:00 and submits it. */
	static void pick(int days, int hour) throws Exception {
		// The latest dialog is taken, so this must run right after the click that opened the
		// picker.
		Dialog d = ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		((TimePicker) d.findViewById(R.id.time_picker)).setHour(hour);
		((TimePicker) d.findViewById(R.id.time_picker)).setMinute(0);
		d.findViewById(R.id.submit_date_and_time).performClick();
		App.settle();
	}

	/**
	 * Clicks the field with view id field on a, lets its picker open, then picks the date and
	 * hour.
	 */
	static void time(Activity a, int field, int days, int hour) throws Exception {
		a.findViewById(field).performClick();
		App.settle();
		pick(days, hour);
	}

	/**
	 * The spinner's items are cursor rows, and the first row whose column equals value is
	 * selected; if none matches, the test fails with the value in the message.
	 */
	static void select(Spinner s, String column, String value) {
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			Cursor c = (Cursor) s.getAdapter().getItem(i);
			if (value.equals(c.getString(c.getColumnIndex(column)))) {
				s.setSelection(i);
				return;
			}
		}
		throw new AssertionError("no " + value);
	}

	/**
	 * Rows are joined by semicolons and columns by commas, with nothing before the first value.
	 * Rows (I,1) and (A,1) give I,1;A,1, no rows give an empty string, and a null column adds the
	 * text null.
	 */
	static String query(Activity a, String sql) {
		DataBaseHelper db = new DataBaseHelper(a);
		Cursor c = db.getCursor(sql);
		StringBuilder b = new StringBuilder();
		while (c.moveToNext())
			for (int i = 0; i < c.getColumnCount(); i++)
				b.append(i == 0 && b.length() > 0 ? ";" : i == 0 ? "" : ",").append(c.getString(i));
		c.close();
		db.close();
		return b.toString();
	}

	/** Opens the registration form from the cards' menu and fills a daily-free dispatch starting tomorrow. */
	static DispatchRegistrationActivity fillDispatch(DispatchCardsActivity cards, String number) throws Exception {
		// The add_dispatch menu item starts the form, and open then builds it from the started
		// intent.
		shadowOf(cards).clickMenuItem(R.id.add_dispatch);
		DispatchRegistrationActivity reg = open(cards);
		View form = content(reg);
		type(form, R.id.edt_dispatch_no, number);
		type(form, R.id.edt_dispatch_name, "Harbor run");
		type(form, R.id.edt_dispatch_job_no, "PO-9");
		type(form, R.id.edt_customer_name, "Bay Traders");
		type(form, R.id.edt_dispatch_cost, "300");
		reg.findViewById(R.id.btn_add_pick_up_address).performClick();
		// Each address button is followed by App.address, which fills the address it asks for, so
		// both addresses exist before the spinners are set.
		App.address("Main", "12 Main Street", "Springfield");
		reg.findViewById(R.id.btn_add_pick_off_address).performClick();
		App.address("Harbor", "400 Harbor Road", "Portland");
		// The spinners are matched on the full ADDRESS_DETAIL text, which includes the state and
		// country of the addresses just added.
		select((Spinner) reg.findViewById(R.id.spin_dispatch_pick_up_place), "ADDRESS_DETAIL", "12 Main Street, Springfield, California, United States");
		select((Spinner) reg.findViewById(R.id.spin_dispatch_pick_off_place), "ADDRESS_DETAIL", "400 Harbor Road, Portland, California, United States");
		select((Spinner) reg.findViewById(R.id.spin_first_driver), "DRIVER_NAME", "Dan Driver");
		select((Spinner) reg.findViewById(R.id.spin_vehicle_number), "VEHICLE_NUMBER", "TRK100");
		// Times are picked as start, pick-up, drop-off and end, all tomorrow from 08:00 to 16:00.
		// Each one comes after the last, and none is in the past.
		time(reg, R.id.edt_dispatch_start_time, 1, 8);
		time(reg, R.id.edt_dispatch_pick_up, 1, 9);
		time(reg, R.id.edt_dispatch_drop_off, 1, 15);
		time(reg, R.id.edt_dispatch_end_time, 1, 16);
		// The form is returned unsubmitted, so each caller does the submit and checks its outcome.
		return reg;
	}

	/** Picks today plus days in the cards' date picker. */
	static void pickDay(View bar, int days) throws Exception {
		bar.findViewById(R.id.txt_date).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// submit_date closes this date-only picker, unlike submit_date_and_time in pick.
		picker.findViewById(R.id.submit_date).performClick();
		App.settle();
		frame();
	}

	@Test
	public void adminSearchesFiltersPicksADayAndEditsADispatch() throws Exception {
		DispatchCardsActivity cards = openCards();
		View card = grid(cards).getChildAt(0);
		assertEquals("[Springfield run]", cardNames(cards).toString());
		assertEquals("Acme Foods", text(card, R.id.txt_customer_val));
		// The first sync brings one card, D-100, shown on today's date at 08:00.
		assertEquals(today(cards, 0) + " 08:00 AM", text(card, R.id.txt_start_time_val));

		View bar = shadowOf(cards).getOptionsMenu().findItem(R.id.menu_search).getActionView();
		// Search ignores case: SPRING matches the Springfield card, while harbor matches nothing.
		type(bar, R.id.edt_search, "SPRING");
		assertEquals(1, grid(cards).getAdapter().getCount());
		type(bar, R.id.edt_search, "harbor");
		assertEquals(0, grid(cards).getAdapter().getCount());
		type(bar, R.id.edt_search, "");
		// The transit filter hides the synced card and the enter filter shows it again.
		shadowOf(cards).clickMenuItem(R.id.sub_menu_transit);
		assertEquals(0, grid(cards).getAdapter().getCount());
		shadowOf(cards).clickMenuItem(R.id.sub_menu_enter);
		assertEquals(1, grid(cards).getAdapter().getCount());

		// another day: the daily dispatch shows on it, without edit, delete and stops
		pickDay(bar, 1);
		card = grid(cards).getChildAt(0);
		assertEquals(today(cards, 1), text(bar, R.id.txt_date));
		assertEquals(today(cards, 1) + " 08:00 AM", text(card, R.id.txt_start_time_val));
		assertEquals(View.GONE, card.findViewById(R.id.btn_edit).getVisibility());
		// Back to today, so that detail and edit below act on today's card.
		pickDay(bar, 0);

		cardAction(cards, 0, R.id.btn_show_detail);
		DispatchDetailActivity detail = open(cards);
		assertEquals("D-100", text(content(detail), R.id.edt_dispatch_no));
		// The vehicle number is read from column 1 of the selected vehicle cursor.
		assertEquals("TRK100", ((Cursor) ((Spinner) detail.findViewById(R.id.spin_vehicle_number)).getSelectedItem()).getString(1));
		assertFalse(detail.findViewById(R.id.edt_dispatch_name).isEnabled());

		// Editing uses the same DispatchDetailActivity class, started from the edit button.
		cardAction(cards, 0, R.id.btn_edit);
		DispatchDetailActivity edit = open(cards);
		// A start time of yesterday raises the alert, and the next picks set start and end for
		// today.
		time(edit, R.id.edt_dispatch_start_time, -1, 8);
		assertEquals("Previous Date Dispatch can not be updated", alert());
		time(edit, R.id.edt_dispatch_start_time, 0, 8);
		time(edit, R.id.edt_dispatch_end_time, 0, 17);
		type(content(edit), R.id.edt_dispatch_name, "Springfield loop");
		edit.findViewById(R.id.btn_dispatch_registration_submit).performClick();
		assertEquals("Dispatch information updated successful", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		// The expected row holds the new name, the start still at its stored value 1704096000, and
		// the end at today 17:00.
		assertEquals("Springfield loop,1704096000," + todayAt(17), query(cards, "SELECT DISPATCH_NAME, DISPATCH_START_TIME, DISPATCH_END_TIME FROM TBL_DISPATCHES WHERE DISPATCH_NUMBER = 'D-100'"));
		// The cards started the edit for a result, which is delivered by hand so that the cards
		// reload.
		shadowOf(cards).receiveResult(shadowOf(cards).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		App.settle();
		assertEquals("[Springfield loop]", cardNames(cards).toString());
	}

	/** Show all after a filter gives search back every dispatch. */
	@Test
	public void searchAfterShowAllCoversEveryDispatch() throws Exception {
		DispatchCardsActivity cards = openCards();
		View bar = shadowOf(cards).getOptionsMenu().findItem(R.id.menu_search).getActionView();
		shadowOf(cards).clickMenuItem(R.id.sub_menu_transit);
		// Show all clears the transit filter, and search must then cover every dispatch again.
		shadowOf(cards).clickMenuItem(R.id.sub_menu_all);
		type(bar, R.id.edt_search, "spring");
		assertEquals("[Springfield run]", cardNames(cards).toString());
	}

	/** After an edit comes back, search works on the reloaded dispatches. */
	@Test
	public void searchAfterAnEditFindsTheEditedDispatch() throws Exception {
		DispatchCardsActivity cards = openCards();
		cardAction(cards, 0, R.id.btn_edit);
		DispatchDetailActivity edit = open(cards);
		time(edit, R.id.edt_dispatch_start_time, 0, 8);
		time(edit, R.id.edt_dispatch_end_time, 0, 17);
		type(content(edit), R.id.edt_dispatch_name, "Springfield loop");
		edit.findViewById(R.id.btn_dispatch_registration_submit).performClick();
		shadowOf(cards).receiveResult(shadowOf(cards).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		App.settle();
		// The search view is fetched again after the reload, and the edited name must be found.
		type(shadowOf(cards).getOptionsMenu().findItem(R.id.menu_search).getActionView(), R.id.edt_search, "loop");
		assertEquals("[Springfield loop]", cardNames(cards).toString());
	}

	/** A dispatch added while a filter is set: search covers every card shown, the new one too. */
	@Test
	public void searchAfterAddingUnderAFilterFindsTheNewDispatch() throws Exception {
		DispatchCardsActivity cards = openCards();
		shadowOf(cards).clickMenuItem(R.id.sub_menu_transit);
		DispatchRegistrationActivity reg = fillDispatch(cards, "D-200");
		reg.findViewById(R.id.btn_dispatch_registration_submit).performClick();
		App.settle();
		// The registration's own result code and intent are passed back, as a real finish would
		// deliver them.
		shadowOf(cards).receiveResult(shadowOf(cards).getNextStartedActivityForResult().intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		App.settle();
		type(shadowOf(cards).getOptionsMenu().findItem(R.id.menu_search).getActionView(), R.id.edt_search, "harbor");
		// The new card is found even though the transit filter was set when it was added.
		assertEquals("[Harbor run]", cardNames(cards).toString());
	}

	/** A picked day with more, then fewer, dispatches than before: each card still opens its actions. */
	@Test
	public void cardsOfAPickedDayOpenTheirActions() throws Exception {
		// Adds a copy of the first served dispatch with its own id, number and name, not daily,
		// running tomorrow 10:00 to 12:00. For example, todayAt(10) + 86400 is tomorrow at 10:00
		// in epoch seconds.
		DispatchCardsActivity cards = openCards(data -> {
			try {
				data.getJSONArray("dispatches").put(new JSONObject(data.getJSONArray("dispatches").getJSONObject(0).toString()).put("x_TRIP_ID", "32")
						.put("x_TRIP_NUMBER", "D-101").put("x_TRIP_NAME", "Dock run").put("x_DAILY_BASIS_FLAG", "NO")
						.put("x_TRIP_START_TIME", String.valueOf(todayAt(10) + 86400)).put("x_TRIP_END_TIME", String.valueOf(todayAt(12) + 86400)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		View bar = shadowOf(cards).getOptionsMenu().findItem(R.id.menu_search).getActionView();
		pickDay(bar, 1);
		int dock = cardNames(cards).indexOf("Dock run");
		// On day 1 Dock run is the second card, after the daily one.
		assertEquals(1, dock);
		grid(cards).performItemClick(grid(cards).getChildAt(dock), dock, dock);
		assertEquals(View.VISIBLE, grid(cards).getChildAt(dock).findViewById(R.id.dispatch_action_layout).getVisibility());
		// Day 2 shows only the daily card, fewer than day 1, and its card must still open its
		// action layout when clicked.
		pickDay(bar, 2);
		assertEquals("[Springfield run]", cardNames(cards).toString());
		grid(cards).performItemClick(grid(cards).getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, grid(cards).getChildAt(0).findViewById(R.id.dispatch_action_layout).getVisibility());
	}

	/** The action bar's up arrow leaves the cards. */
	@Test
	public void upArrowLeavesTheCards() throws Exception {
		DispatchCardsActivity cards = openCards();
		shadowOf(cards).clickMenuItem(android.R.id.home);
		assertTrue(cards.isFinishing());
	}

	@Test
	public void adminSortsTheCardsByStartAndEndTime() throws Exception {
		// The copy gets a fixed start of 1704114000 and end of 1704128400. By name Dock comes
		// before Springfield, while by start or end time Springfield comes first.
		DispatchCardsActivity cards = openCards(data -> {
			try {
				data.getJSONArray("dispatches").put(new JSONObject(data.getJSONArray("dispatches").getJSONObject(0).toString()).put("x_TRIP_ID", "32")
						.put("x_TRIP_NUMBER", "D-101").put("x_TRIP_NAME", "Dock run").put("x_TRIP_START_TIME", "1704114000").put("x_TRIP_END_TIME", "1704128400")
						.put("x_TRIP_JOB_PO", "PO-1").put("x_TRIP_CUSTOMER", "Ace Foods"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		shadowOf(cards).clickMenuItem(R.id.sub_menu_name);
		assertEquals("[Dock run, Springfield run]", cardNames(cards).toString());
		shadowOf(cards).clickMenuItem(R.id.sub_menu_start_time);
		assertEquals("[Springfield run, Dock run]", cardNames(cards).toString());
		// Name order is set first so that the end-time sort is seen to reorder the cards.
		shadowOf(cards).clickMenuItem(R.id.sub_menu_name);
		shadowOf(cards).clickMenuItem(R.id.sub_menu_end_time);
		assertEquals("[Springfield run, Dock run]", cardNames(cards).toString());
	}

	@Test
	public void aCardShowsADispatchOfTheNoonHourAtNoon() throws Exception {
		// The copy runs exactly one hour, 1704115800 minus 1704112200 seconds. Its card must write
		// the noon hour as 12 with PM and the next hour as 01 PM.
		DispatchCardsActivity cards = openCards(data -> {
			try {
				data.getJSONArray("dispatches").put(new JSONObject(data.getJSONArray("dispatches").getJSONObject(0).toString()).put("x_TRIP_ID", "33")
						.put("x_TRIP_NUMBER", "D-102").put("x_TRIP_NAME", "Noon run").put("x_TRIP_START_TIME", "1704112200").put("x_TRIP_END_TIME", "1704115800"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		View card = grid(cards).getChildAt(cardNames(cards).indexOf("Noon run"));
		assertEquals(today(cards, 0) + " 12:30 PM", text(card, R.id.txt_start_time_val));
		assertEquals(today(cards, 0) + " 01:30 PM", text(card, R.id.txt_end_time_val));
	}

	@Test
	public void adminCreatesADispatchThatIsSentAndShownInTheCards() throws Exception {
		// Removing dispatches from the served data starts the grid empty, so the only card
		// afterwards is the new one.
		DispatchCardsActivity cards = openCards(data -> data.remove("dispatches"));
		assertEquals(0, grid(cards).getAdapter().getCount());
		DispatchRegistrationActivity reg = fillDispatch(cards, "D-200");
		reg.findViewById(R.id.btn_dispatch_registration_submit).performClick();
		App.settle();
		assertTrue(reg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());

		// The portal's rows are scanned for the new number, and the last match wins; if none
		// matches, the assertion message prints all the rows.
		Map<String, String> sent = null;
		for (Map<String, String> row : App.portalRows("dispatches"))
			if ("D-200".equals(row.get("x_TRIP_NUMBER")))
				sent = row;
		assertNotNull(App.portalRows("dispatches").toString(), sent);
		// The driver and vehicle picked by name in fillDispatch must be sent as ids 12 and 21.
		assertEquals("Bay Traders,12,21", sent.get("x_TRIP_CUSTOMER") + "," + sent.get("x_FIRST_DRIVER_ID") + "," + sent.get("x_VEHICLE_ID"));
		// The local row's DB_ID must be the x_TRIP_ID the portal returned, and both addresses are
		// joined to the new row through their ids.
		assertEquals("Harbor run," + sent.get("x_TRIP_ID") + ",12 Main Street,400 Harbor Road", query(cards,
				"SELECT D.DISPATCH_NAME, D.DB_ID, S.ADDRESS1, E.ADDRESS1 FROM TBL_DISPATCHES D JOIN TBL_ADDRESSES S ON S.ADDRESS_ID = D.START_ADDRESS_ID"
						+ " JOIN TBL_ADDRESSES E ON E.ADDRESS_ID = D.END_ADDRESS_ID WHERE D.DISPATCH_NUMBER = 'D-200'"));

		shadowOf(cards).receiveResult(shadowOf(cards).getNextStartedActivityForResult().intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		App.settle();
		assertEquals("[Harbor run]", cardNames(cards).toString());
	}

	@Test
	public void dispatchRegistrationRefusesPastDatesWrongOrderMissingFieldsAndUsedNumbers() throws Exception {
		DispatchCardsActivity cards = openCards();
		DispatchRegistrationActivity reg = fillDispatch(cards, "D-100");
		View submit = reg.findViewById(R.id.btn_dispatch_registration_submit);

		// A past start raises the alert and also clears the field. A start of 17:00 tomorrow then
		// lies after the 16:00 end, which submit refuses.
		time(reg, R.id.edt_dispatch_start_time, -1, 8);
		assertEquals("Previous Date Dispatch can not be Created", alert());
		assertEquals("", text(content(reg), R.id.edt_dispatch_start_time));
		time(reg, R.id.edt_dispatch_start_time, 1, 17);
		submit.performClick();
		assertEquals("End Date can not be less than Start Date.", alert());
		time(reg, R.id.edt_dispatch_start_time, 1, 8);

		// An empty customer name raises no alert; instead the field's background changes to
		// error_edt_txt_bg.
		type(content(reg), R.id.edt_customer_name, "");
		submit.performClick();
		App.settle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(R.drawable.error_edt_txt_bg, shadowOf(reg.findViewById(R.id.edt_customer_name).getBackground()).getCreatedFromResId());
		type(content(reg), R.id.edt_customer_name, "Bay Traders");

		// used here (D-100 came with the first sync), then used only at the portal
		submit.performClick();
		App.settle();
		assertEquals("Dispatch with same Dispatch # is already existing", alert());
		// Reset, so that the next alert() cannot read the duplicate alert from the first submit.
		ShadowAlertDialog.reset();
		// With the local row deleted, the number is still refused, so the check does not rest on
		// the local table alone; nothing is stored and the form stays open.
		new DataBaseHelper(reg).execSQL("DELETE FROM TBL_DISPATCHES WHERE DISPATCH_NUMBER = 'D-100'");
		submit.performClick();
		App.settle();
		assertEquals("Dispatch with same Dispatch # is already existing", alert());
		assertFalse(reg.isFinishing());
		assertEquals("", query(reg, "SELECT DISPATCH_ID FROM TBL_DISPATCHES"));
	}

	@Test
	public void dailyDispatchWithoutTimesIsRefusedNotCrashed() throws Exception {
		DispatchCardsActivity cards = openCards();
		shadowOf(cards).clickMenuItem(R.id.add_dispatch);
		DispatchRegistrationActivity reg = open(cards);
		((RadioGroup) reg.findViewById(R.id.radio_daily_basis)).check(R.id.radio_yes);
		reg.findViewById(R.id.btn_dispatch_registration_submit).performClick();
		App.settle();
		assertFalse(reg.isFinishing());
		assertEquals(R.drawable.error_edt_txt_bg, shadowOf(reg.findViewById(R.id.edt_dispatch_start_time).getBackground()).getCreatedFromResId());
	}

	@Test
	public void adminDeletesADispatch() throws Exception {
		DispatchCardsActivity cards = openCards();
		cardAction(cards, 0, R.id.btn_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure that you want delete the selected dispatch ?", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		assertEquals(0, grid(cards).getAdapter().getCount());
		// The dispatch stays in the table with STATUS I, and UPDATED_BY points to the user whose
		// DB_ID is 11.
		assertEquals("I,11", query(cards, "SELECT D.STATUS, U.DB_ID FROM TBL_DISPATCHES D JOIN TBL_USERS U ON U.USER_ID = D.UPDATED_BY WHERE D.DISPATCH_NUMBER = 'D-100'"));
	}

	/**
	 * Each marker becomes lat,lng in the map's order, using double's default text, so 39.81 has no
	 * trailing zeros.
	 */
	static List<String> markers(GoogleMap map) {
		List<String> list = new ArrayList<String>();
		for (Marker m : map.getMarkers())
			list.add(m.getPosition().latitude + "," + m.getPosition().longitude);
		return list;
	}

	/**
	 * Each visible row's address and arrival text, joined by a space; rows with an empty arrival,
	 * such as the source and destination, end in a space.
	 */
	static List<String> rows(ListView list) {
		frame();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(text(list.getChildAt(i), R.id.txt_address) + " " + text(list.getChildAt(i), R.id.txt_arrival));
		return rows;
	}

	/** Adds a stop through the add_stop menu: address pop-up, OK on the map, then arrival and departure times today. */
	static void addStop(DispatchStopActivity stops, String line1, String city, int arrival, int departure) throws Exception {
		shadowOf(stops).clickMenuItem(R.id.add_stop);
		App.settle();
		App.address(line1, line1, city);
		stops.findViewById(R.id.btn_ok).performClick();
		App.settle();
		// The second-newest dialog is the timing dialog, because the arrival picker opens on top
		// of it at once and pick takes that picker as the latest.
		Dialog timing = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		pick(0, arrival); // the arrival field takes focus and opens its picker
		timing.findViewById(R.id.edt_depart_time).performClick();
		pick(0, departure);
		timing.findViewById(R.id.btn_ok_time).performClick();
		App.settle();
	}

	/** Drags the side list's row from onto row to. */
	static void drag(ListView list, int from, int to) {
		View a = list.getChildAt(from), b = list.getChildAt(to);
		long t = SystemClock.uptimeMillis();
		// Down at the middle of row from, a move to the middle of row to 300 ms later, then up at
		// the same point; x stays at 10 throughout.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, (a.getTop() + a.getBottom()) / 2f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 10, (b.getTop() + b.getBottom()) / 2f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10, (b.getTop() + b.getBottom()) / 2f, 0));
	}

	@Test
	public void adminAddsEditsReordersAndDeletesStopsOnTheMap() throws Exception {
		// The stops screen comes from the first card's stop button; its side list shows the
		// source, each stop, then the destination.
		DispatchCardsActivity cards = openCards();
		cardAction(cards, 0, R.id.btn_dispatch_stop);
		DispatchStopActivity stops = open(cards);
		GoogleMap map = ((SupportMapFragment) stops.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		ListView list = (ListView) stops.findViewById(android.R.id.list);
		assertEquals("Depot 1  Springfield California  United States", text(content(stops), R.id.txt_source_add));
		assertEquals("Oak Avenue 9  Springfield California  United States", text(content(stops), R.id.txt_dest_add));
		// Three markers, and the middle one belongs to the synced stop, since that is the one
		// replaced after its deletion below.
		assertEquals("[39.799,-89.644, 39.81,-89.65, 39.82,-89.66]", markers(map).toString());

		addStop(stops, "400 Harbor Road", "Portland", 10, 11);
		assertTrue(markers(map).contains("45.529,-122.68"));
		assertEquals("[Depot 1  Springfield California  United States , Elm Street 5, Springfield, California, United States 1704103200, 400 Harbor Road, Portland, CA, US " + today(stops, 0) + " 10:00 AM, Oak Avenue 9  Springfield California  United States ]",
				rows(list).toString());
		// The synced stop (DB_ID 61) is left out, and the substring drops the first column, the
		// local stop id, which the assertion does not fix.
		String stored = query(stops, "SELECT DS.DISPATCH_STOP_ID, DS.STOP_SEQUENCE, A.ADDRESS1, DS.DB_ID FROM TBL_DISPATCH_STOPS DS JOIN TBL_ADDRESSES A ON A.ADDRESS_ID = DS.ADDRESS_ID WHERE DS.DB_ID <> '61'");
		Map<String, String> sent = App.portalRows("stops").get(App.portalRows("stops").size() - 1);
		// The added stop is stored with sequence 2 and the DB_ID the portal sent back.
		assertEquals("2,400 Harbor Road," + sent.get("x_DISPATCH_STOP_ID"), stored.substring(stored.indexOf(',') + 1));
		// The portal received the stop for dispatch 31 at sequence 2, after the synced stop.
		assertEquals("31,2", sent.get("x_DISPATCH_ID") + "," + sent.get("x_STOP_SQUENCE"));

		// a row view reused for another stop (as on scrolling) acts on the stop it shows
		list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list).findViewById(R.id.btn_delete).performClick();
		// Cancel keeps the stop, so both added and synced stops remain for the next step.
		assertEquals("Stop: 400 Harbor Road, Portland, CA, US", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete_what)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();

		// the synced stop: deleted, and gone from the map; the stop after it moves up one place
		list.getChildAt(1).findViewById(R.id.btn_delete).performClick();
		// Row 1 is the synced stop, Elm Street 5.
		assertEquals("Stop: Elm Street 5, Springfield, California, United States", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_delete_what));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		App.settle();
		assertEquals("I", query(stops, "SELECT STATUS FROM TBL_DISPATCH_STOPS WHERE DB_ID = '61'"));
		// The synced stop is kept with STATUS I, and the active added stop moves up from sequence
		// 2 to 1.
		assertEquals("I,1;A,1", query(stops, "SELECT STATUS, STOP_SEQUENCE FROM TBL_DISPATCH_STOPS ORDER BY DISPATCH_STOP_ID"));
		assertEquals("[39.799,-89.644, 45.529,-122.68, 39.82,-89.66]", markers(map).toString());

		addStop(stops, "12 Main Street", "Springfield", 12, 13);
		// The sliding menu is opened to reach the reorder button.
		stops.getSlidingMenu().toggle();
		stops.findViewById(R.id.btn_reorder).performClick();
		// Row 1 is dragged onto row 2, swapping the two middle stops, and Done saves the order.
		// The arrival times stay with the positions, so 12 Main Street now shows 10:00 AM.
		drag(list, 1, 2);
		stops.findViewById(R.id.btn_done).performClick();
		App.settle();
		assertEquals("[Depot 1  Springfield California  United States , 12 Main Street, Springfield, CA, US " + today(stops, 0) + " 10:00 AM, 400 Harbor Road, Portland, CA, US "
				+ today(stops, 0) + " 12:00 PM, Oak Avenue 9  Springfield California  United States ]", rows(list).toString());

		// Row 2 is now 400 Harbor Road; it is retimed to 14:00 and 15:00, which also sets
		// UPDATION_FLAG to Y.
		list.getChildAt(2).findViewById(R.id.btn_edt_time).performClick();
		App.settle();
		Dialog timing = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		pick(0, 14);
		timing.findViewById(R.id.edt_depart_time).performClick();
		pick(0, 15);
		timing.findViewById(R.id.btn_ok_time).performClick();
		App.settle();
		assertFalse(timing.isShowing());
		// Built the same way as todayAt(14), and 3600 seconds more gives 15:00.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 14);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		assertEquals((c.getTimeInMillis() / 1000) + "," + (c.getTimeInMillis() / 1000 + 3600) + ",Y",
				query(stops, "SELECT DS.STOP_START_TIME, DS.STOP_END_TIME, DS.UPDATION_FLAG FROM TBL_DISPATCH_STOPS DS JOIN TBL_ADDRESSES A ON A.ADDRESS_ID = DS.ADDRESS_ID WHERE A.ADDRESS1 = '400 Harbor Road'"));
		// an added stop keeps the afternoon times its dialog showed
		assertEquals(todayAt(12) + "," + todayAt(13), query(stops,
				"SELECT DS.STOP_START_TIME, DS.STOP_END_TIME FROM TBL_DISPATCH_STOPS DS JOIN TBL_ADDRESSES A ON A.ADDRESS_ID = DS.ADDRESS_ID WHERE A.ADDRESS1 = '12 Main Street'"));
	}

	/** Retiming a stop changes only the times picked in its dialog; after a reorder, deleting a stop takes its own marker off the map. */
	@Test
	public void stopRetimingKeepsUnpickedTimesAndAReorderedDeleteRemovesItsOwnMarker() throws Exception {
		DispatchCardsActivity cards = openCards();
		cardAction(cards, 0, R.id.btn_dispatch_stop);
		DispatchStopActivity stops = open(cards);
		GoogleMap map = ((SupportMapFragment) stops.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		ListView list = (ListView) stops.findViewById(android.R.id.list);
		addStop(stops, "400 Harbor Road", "Portland", 10, 11);

		// Elm Street 5: only the arrival; then 400 Harbor Road: only the departure
		list.getChildAt(1).findViewById(R.id.btn_edt_time).performClick();
		App.settle();
		Dialog timing = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		// Only the arrival of Elm Street 5 is picked, so its departure keeps its stored value
		// 1704106800.
		pick(0, 16);
		timing.findViewById(R.id.btn_ok_time).performClick();
		App.settle();
		list.getChildAt(2).findViewById(R.id.btn_edt_time).performClick();
		App.settle();
		timing = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		// The arrival picker that opens with the dialog is cancelled, so only the departure of 400
		// Harbor Road is picked.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		timing.findViewById(R.id.edt_depart_time).performClick();
		pick(0, 17);
		timing.findViewById(R.id.btn_ok_time).performClick();
		App.settle();
		assertEquals(todayAt(16) + ",1704106800;" + todayAt(10) + "," + todayAt(17),
				query(stops, "SELECT DS.STOP_START_TIME, DS.STOP_END_TIME FROM TBL_DISPATCH_STOPS DS"
						+ " JOIN TBL_ADDRESSES A ON A.ADDRESS_ID = DS.ADDRESS_ID WHERE A.ADDRESS1 IN ('Elm Street 5', '400 Harbor Road') ORDER BY DS.DISPATCH_STOP_ID"));

		// 400 Harbor Road moves up before Elm Street 5 and is deleted: Elm Street 5 stays on the map
		stops.getSlidingMenu().toggle();
		stops.findViewById(R.id.btn_reorder).performClick();
		// Row 1 onto row 2 moves 400 Harbor Road before Elm Street 5, and the delete then targets
		// row 1.
		drag(list, 1, 2);
		stops.findViewById(R.id.btn_done).performClick();
		App.settle();
		list.getChildAt(1).findViewById(R.id.btn_delete).performClick();
		assertEquals("Stop: 400 Harbor Road, Portland, CA, US", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_delete_what));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		App.settle();
		// These are the same three markers as before the stop was added, so the marker of Elm
		// Street 5 survives the delete.
		assertEquals("[39.799,-89.644, 39.81,-89.65, 39.82,-89.66]", markers(map).toString());
	}

	/** A stop added on the map gets its geofence with the radius of the admin's settings (250 m here). */
	@Test
	public void anAddedStopsGeofenceHasTheSettingsRadius() throws Exception {
		// Serves one ADMIN profile value for source 11, profile 9 with the value 250 Meter; the
		// stored radius is expected as 250 alone, without the unit.
		DispatchCardsActivity cards = openCards(data -> {
			try {
				data.put("profiles", new org.json.JSONArray().put(new JSONObject().put("x_PROFILE_VALUE_ID", "73").put("x_SOURCE_ID", "11").put("x_SOURCE_TYPE", "ADMIN")
						.put("x_PROFILE_ID", "9").put("x_USER_VALUE", "250 Meter").put("x_STATUS", "A").put("x_CREATED_BY", "11").put("x_UPDATED_BY", "11")));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		cardAction(cards, 0, R.id.btn_dispatch_stop);
		DispatchStopActivity stops = open(cards);
		addStop(stops, "400 Harbor Road", "Portland", 10, 11);
		// The join runs from geofence to its STOPPAGE mapping to the address, so the radius read
		// is the one on the new stop's geofence.
		assertEquals("250", query(stops, "SELECT G.GEOFENCE_RADIUS FROM TBL_GEOFENCES G JOIN TBL_GEOFENCE_MAPPINGS M ON M.GEOFENCE_ID = G.GEOFENCE_ID"
				+ " JOIN TBL_ADDRESSES A ON A.ADDRESS_ID = M.SOURCE_ID AND M.SOURCE_CODE = 'STOPPAGE' WHERE A.ADDRESS1 = '400 Harbor Road'"));
	}
}
