/*
 * Drives the fuel dialog and the inspection screen through real views under Robolectric and checks
 * what lands in the local database, the preferences and the portal. Both tests start from openLog,
 * which signs a driver onto vehicle TRK100 and taps the dashboard tile that opens
 * DriverThirdActivity. Each screen is then reached by clicking its menu item there and taken with
 * App.next. The fuel test checks that a bad entry leaves nothing behind before it checks the
 * stored row. The inspection test walks through capturing a signature in its own activity and
 * handing the result back by hand.
 */
package com.fenterex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.fenterex.App;
import com.fenterex.R;
import com.fenterex.activity.CaptureSignature;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.preferences.AppPreferences;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Fuel and odometer, inspection with signature: both from the DoT log's menu. */
@RunWith(RobolectricTestRunner.class)
public class FuelAndInspectionTest {

	/**
	 * Shared entry point for both tests; settle lets the tile click's work finish before App.next
	 * picks up the started activity.
	 */
	private static DriverThirdActivity openLog() throws Exception {
		DriverDashBoardSecondActivity dash = App.driverOnVehicle(App.launch(), "TRK100", "120500");
		dash.findViewById(R.id.img_3).performClick();
		App.settle();
		return App.next(dash);
	}

	@Test
	public void fuelIsStoredAndANonNumberIsRefused() throws Exception {
		DriverThirdActivity log = openLog();
		shadowOf(log).clickMenuItem(R.id.menu_fuel);
		FuelDialogActivity fuel = App.next(log);
		assertEquals("Fuel Volume (Liter)", ((TextView) fuel.findViewById(R.id.txt_fuel_vol)).getText().toString());
		// The dialog opens with the odometer already filled in.
		assertEquals("120.00", ((EditText) fuel.findViewById(R.id.edt_odometer)).getText().toString());
		((EditText) fuel.findViewById(R.id.edt_fuel_vol)).setText("4o");
		((EditText) fuel.findViewById(R.id.edt_amount)).setText("96.20");
		((EditText) fuel.findViewById(R.id.edt_odometer)).setText("121.75");
		// "4o" holds a letter o, not a zero, so the volume is not a number and the save must be
		// refused.
		fuel.findViewById(R.id.btn_done).performClick();
		assertEquals("please enter only number", ShadowToast.getTextOfLatestToast());
		assertFalse(fuel.isFinishing());
		// A refused save must leave TBL_EVENT_DATA empty, so the later count of 1 comes from the
		// valid save alone.
		assertEquals(0, new DataBaseHelper(fuel).getCursor("SELECT * FROM TBL_EVENT_DATA").getCount());

		((EditText) fuel.findViewById(R.id.edt_fuel_vol)).setText("40");
		fuel.findViewById(R.id.btn_done).performClick();
		assertTrue(fuel.isFinishing());
		// The join ties the fuel event to its vehicle log row; PARAM6 to PARAM8 hold the three
		// fields as typed.
		Cursor c = new DataBaseHelper(fuel).getCursor("SELECT E.PARAM6, E.PARAM7, E.PARAM8, V.ODOMETER_READING FROM TBL_EVENT_DATA E "
				+ "JOIN TBL_VEHICLE_LOG V ON V.EVENT_DATA_ID = E.EVENT_DATA_ID");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("40", c.getString(0));
		assertEquals("96.20", c.getString(1));
		assertEquals("121.75", c.getString(2));
		// The log keeps the odometer in meters: 121.75 times 1000 gives 121750.
		assertEquals(121750.0, c.getDouble(3), 0.001);
		// The same meter value is saved as the latest odometer preference.
		assertEquals(121750.0, Double.parseDouble(AppPreferences.getAppPreferences(fuel).getStringValue("odometer_reading_meter", "")), 0.001);
	}

	@Test
	public void signedInspectionIsStoredAndSent() throws Exception {
		DriverThirdActivity log = openLog();
		shadowOf(log).clickMenuItem(R.id.menu_inspection);
		InspectionActivity inspection = App.next(log);
		// Unchecked means pre-trip, which is why the stored row below reads PRE.
		assertFalse(((Switch) inspection.findViewById(R.id.switch_pre_post)).isChecked());

		inspection.findViewById(R.id.txt_signature).performClick();
		// The signature screen is started for a result; its intent is taken so CaptureSignature
		// can be built from it.
		ShadowActivity.IntentForResult forSignature = shadowOf(inspection).getNextStartedActivityForResult();
		CaptureSignature signature = Robolectric.buildActivity(CaptureSignature.class, forSignature.intent).setup().get();
		View pad = signature.findViewById(R.id.signature_view);
		// Down, move and up at three points draw one stroke, so the pad has something to save.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, 90, 20, 0));
		signature.findViewById(R.id.btn_save_signature).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(signature).getResultCode());
		// Robolectric does not route the result back on its own, so the signature's result intent
		// is handed to the inspection screen here.
		shadowOf(inspection).receiveResult(forSignature.intent, Activity.RESULT_OK, shadowOf(signature).getResultIntent());

		((CheckBox) inspection.findViewById(R.id.chk_all)).setChecked(true);
		((EditText) inspection.findViewById(R.id.edt_trailor_num)).setText("TR-9");
		inspection.findViewById(R.id.submit).performClick();
		App.settle();
		assertTrue(inspection.isFinishing());

		Cursor c = new DataBaseHelper(log).getCursor("SELECT EVENT_TYPE, TRAILOR, INSPECTION_SIGNATURE, DB_ID FROM TBL_TRIP_EVENTS");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("PRE", c.getString(0));
		assertEquals("TR-9", c.getString(1));
		assertNotNull(c.getString(3));
		// Five detail rows marked Y and carrying a portal id show the checked items were stored
		// and sent.
		assertEquals(5, new DataBaseHelper(log).getCursor("SELECT * FROM TBL_EVENT_DETAILS WHERE INSPECTION_EVENT_STATUS = 'Y' AND DB_ID > 0").getCount());
		Map<String, String> sent = App.portalRows("inspections").get(0);
		assertEquals("PRE", sent.get("x_EVENT_TYPE"));
		assertEquals("TR-9", sent.get("x_TRAILOR"));
		assertEquals("21", sent.get("x_VEHICLE_ID"));
		// Only the length is checked, enough to show an encoded signature went out rather than an
		// empty field.
		assertTrue(sent.get("x_INSPECTION_SIGNATURE").length() > 100);

		// the next inspection is the post-trip one for the same trailer
		shadowOf(log).clickMenuItem(R.id.menu_inspection);
		InspectionActivity post = App.next(log);
		// After a pre-trip inspection the switch starts checked, and the trailer number carries
		// over.
		assertTrue(((Switch) post.findViewById(R.id.switch_pre_post)).isChecked());
		assertEquals("TR-9", ((EditText) post.findViewById(R.id.edt_trailor_num)).getText().toString());
	}
}
