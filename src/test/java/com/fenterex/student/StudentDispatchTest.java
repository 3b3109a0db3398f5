/*
 * Checks the student list on a dispatch map through check-in, check-out-all and dispatch
 * completion. The portal stub serves three students, of which only two are linked to dispatch 31.
 * Rows are read through row, which has the ListView build its children first. Check-in stays
 * hidden until the dispatch starts, and the stored actual is sent once the dispatch completes.
 */
package com.fenterex.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenterex.App;
import com.fenterex.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A school company's driver checks the students of a dispatch in and out; they are sent when the dispatch completes. */
@RunWith(RobolectricTestRunner.class)
public class StudentDispatchTest {


	/**
	 * One portal student row for company 1 with an empty middle name, which is why names show with
	 * two spaces.
	 */
	private static JSONObject student(String id, String first, String last) throws JSONException {
		return new JSONObject().put("x_STUDENT_ID", id).put("x_COMPANY_ID", "1").put("x_STUDENT_FIRST_NAME", first).put("x_STUDENT_MIDDLE_NAME", "").put("x_STUDENT_LAST_NAME", last)
				.put("x_STATUS", "A").put("x_START_DATE", "1704067200").put("x_CREATED_ON", "1704067300");
	}

	/** The student's link to D-100's stop 61, morning and evening. */
	private static JSONObject onDispatch(String id, String student) throws JSONException {
		// Both the pick-up and drop-off fields point at the same dispatch and stop.
		return new JSONObject().put("x_STUDENT_DISPATCH_ID", id).put("x_COMPANY_ID", "1").put("x_STUDENT_ID", student).put("x_DISPATCH_ID", "31")
				.put("x_DISPATCH_STOP_ID", "61").put("x_DROP_OFF_DISPATCH_ID", "31").put("x_DROP_OFF_DISPATCH_STOP_ID", "61").put("x_STATUS", "A")
				.put("x_CREATED_ON", "1704067300");
	}

	/**
	 * populateItems makes the list create its row views so getChildAt returns them.
	 */
	private static View row(ListView list, int position) {
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	@Test
	public void driverChecksStudentsInAndOut() throws Exception {
		Activity dash = App.driverOnVehicle(App.launch(data -> {
			try {
				// With the first company's type set to 701, firstDispatch opens the student map
				// screen, as checked below.
				data.getJSONArray("companies").getJSONObject(0).put("x_COMPANY_TYPE_ID", "701");
				// Al Away has no dispatch link, so the list holds only two students.
				data.put("students", new JSONArray().put(student("501", "Sam", "Pupil")).put(student("502", "Ann", "Lee")).put(student("503", "Al", "Away")));
				data.put("studentDispatches", new JSONArray().put(onDispatch("511", "501")).put(onDispatch("512", "502")));
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}), "TRK100", "120500");
		Activity map = App.firstDispatch(dash);
		assertTrue(map instanceof StudentDispatchSecondMapActivity);
		ListView list = (ListView) map.findViewById(R.id.student_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Sam  Pupil", ((TextView) row(list, 0).findViewById(R.id.txt_stdName)).getText().toString());
		// not before the dispatch starts
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.checkIn).getVisibility());

		App.confirmMenu(map, R.id.disp_start);
		row(list, 0).findViewById(R.id.checkIn).performClick();
		App.settle();
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.checkOut).getVisibility());
		// A check-in leaves one actual row with a time in and no time out.
		assertEquals("501", App.single("SELECT STUDENT_ID FROM TBL_STUDENT_DAILY_ACTUAL WHERE STUDENT_CHECK_IN_TIME > 0 AND STUDENT_CHECK_OUT_TIME IS NULL"));
		map.findViewById(R.id.btn_chk_out_all).performClick();
		App.settle();
		// Check out all closes the open row, with check-out not earlier than check-in.
		assertEquals("1", App.single("SELECT COUNT(*) FROM TBL_STUDENT_DAILY_ACTUAL WHERE STUDENT_CHECK_OUT_TIME >= STUDENT_CHECK_IN_TIME"));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.checkOut).getVisibility());
		// Ann never checked in, so her row still offers check-in.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.checkIn).getVisibility());

		App.confirmMenu(map, R.id.disp_comp);
		// Completion sends the actuals; three settles give that work time to finish.
		for (int i = 0; i < 3; i++)
			App.settle();
		Map<String, String> sent = App.portalRows("studentActuals").get(0);
		// The sent row carries student 501 and, in x_STUDENT_DISPATCH_ID, the dispatch id 31.
		assertEquals("501 31", sent.get("x_STUDENT_ID") + " " + sent.get("x_STUDENT_DISPATCH_ID"));
		assertTrue(Long.parseLong(sent.get("x_STUDENT_CHECK_OUT_TIME")) >= Long.parseLong(sent.get("x_STUDENT_CHECK_IN_TIME")));
	}
}
