/*
 * Opens screens directly from an Intent, each with the extras it reads, and checks what they show
 * after setup. open builds and sets up an activity and settles, and texts gathers the visible text
 * under a view. The service field holds any service a test starts so stopService can destroy it
 * afterwards. The admin test registers a tag and pages a driver's day log. The driver test feeds
 * two location fixes, then opens the log list, the hours summary, the position screen and a push
 * message.
 */
package com.fenterex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenterex.App;
import com.fenterex.PushMessageDialogActivity;
import com.fenterex.R;
import com.fenterex.admin.DriverLogActivity;
import com.fenterex.admin.TagCardsActivity;
import com.fenterex.admin.TagRegistrationActivity;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** jobs.md §5: the screens nothing in the code starts, each opened from an Intent with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class LoneScreensTest {

	/**
	 * Set by a test only when it starts the service; stays null otherwise.
	 */
	private ServiceController<? extends Service> service;

	/**
	 * Runs after every test so a started service does not outlive it.
	 */
	@After
	public void stopService() {
		if (service != null)
			service.destroy();
	}


	static <T extends Activity> T open(Class<T> screen, Intent extras) throws Exception {
		// setClass points the caller's Intent at the screen while keeping its extras; setup runs
		// the activity through create, start and resume.
		T activity = Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
		App.settle();
		return activity;
	}

	/**
	 * Walks the tree depth first and appends the text of each TextView that is shown, meaning it
	 * and all its parents are visible; returns the same list it was given.
	 */
	static List<String> texts(View v, List<String> into) {
		if (v instanceof TextView && v.isShown())
			into.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), into);
		return into;
	}

	/** Admin: a new tag is stored with its type and sent; a driver's day log shows and steps back a day. */
	@Test
	public void adminTagRegistrationAndDriverLog() throws Exception {
		App.login(App.launch(), "admin", "admin123");
		service = App.startService();
		// Several rounds of settle give the work the service starts time to run before the tag
		// screen opens.
		for (int i = 0; i < 4; i++)
			App.settle();
		TagRegistrationActivity tag = open(TagRegistrationActivity.class, new Intent());
		((EditText) tag.findViewById(R.id.edt_tag_number_val)).setText("TAG-9");
		((EditText) tag.findViewById(R.id.edt_tag_description_val)).setText("Cab card");
		tag.findViewById(R.id.radio_tag_student).performClick();
		tag.findViewById(R.id.btn_submit).performClick();
		App.settle();
		assertEquals(TagCardsActivity.class.getName(), shadowOf(tag).getNextStartedActivity().getComponent().getClassName());
		// The join checks the tag's stored type, and DB_ID <> '' checks that it received a portal
		// id.
		assertEquals("STUDENT TAG", App.single("SELECT TY.TYPE_NAME FROM TBL_TAGS T JOIN TBL_TYPES TY ON TY.TYPE_ID = T.TAG_TYPE_ID WHERE T.TAG_NUMBER = 'TAG-9' AND T.DB_ID <> ''"));

		String dan = App.single("SELECT USER_ID FROM TBL_USERS WHERE DB_ID = 12");
		long day = 1765929600L; // 2025-12-17 00:00 UTC
		// day + 43200 is twelve hours later, the middle of that day, so an offset of less than
		// twelve hours either way keeps the same calendar date.
		DriverLogActivity log = open(DriverLogActivity.class, new Intent().putExtra("driverId", Long.parseLong(dan)).putExtra("logDate", day + 43200));
		assertEquals("Dan  Driver", ((TextView) log.findViewById(R.id.lbl_drivername)).getText().toString());
		assertEquals("12/17/2025", ((TextView) log.findViewById(R.id.txt_date_view)).getText().toString());
		// Stepping back a day must change the shown date by exactly one.
		log.findViewById(R.id.btn_previous_date).performClick();
		App.settle();
		assertEquals("12/16/2025", ((TextView) log.findViewById(R.id.txt_date_view)).getText().toString());
	}

	/** Driver: the day's duty entries, the hours summary from the portal, the position dialog, a push message. */
	@Test
	public void driverLogInformationSummaryPositionAndPush() throws Exception {
		Activity dash = App.driverOnVehicle(App.launch(), "TRK100", "120500");
		service = App.startService();
		// Two fixes a short distance apart give the day both an ON DUTY and a DRIVING entry.
		App.fix(39.8000, -89.6450);
		App.fix(39.8050, -89.6480);
		String today = DateTimeConverterFunction.todayDate(AppPreferences.getAppPreferences(dash).getStringValue("date_format", ""));
		DriverLogInformationActivity info = open(DriverLogInformationActivity.class, new Intent().putExtra("date", today));
		ListView list = (ListView) info.findViewById(R.id.listview);
		// populateItems has the ListView build its rows so texts can read them.
		shadowOf(list).populateItems();
		List<String> shown = texts(list, new ArrayList<String>());
		assertTrue(shown.toString(), shown.contains("ON DUTY") && shown.contains("DRIVING"));

		DriverLogTimeSummaryDialogActivity summary = open(DriverLogTimeSummaryDialogActivity.class, new Intent());
		assertEquals("  --  11:0", ((TextView) summary.findViewById(R.id.txt_drivingaval_val)).getText().toString());

		DriverPositionActivity position = open(DriverPositionActivity.class, new Intent());
		assertNotNull(position.findViewById(R.id.position_list));

		PushMessageDialogActivity push = open(PushMessageDialogActivity.class, new Intent().putExtra("PUSH_MESSAGE", "Fuel at depot"));
		assertEquals("Fuel at depot", ((TextView) push.findViewById(R.id.txt_push_msg)).getText().toString());
		// The message is both shown in the dialog and toasted.
		assertEquals("Fuel at depot", ShadowToast.getTextOfLatestToast());
	}
}
