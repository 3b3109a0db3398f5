/*
 * Checks the admin's vehicle cards on dashboard tile 1. open seeds the admin's weight-unit profile
 * and logs in. Adding a vehicle converts a weight in pounds to kilograms before storing and
 * sending it. Edits set UPDATION_FLAG to Y, and a later sync run by sync sends them and sets it
 * back to N. Delete marks a vehicle inactive. numbers and card build each card with a fresh
 * adapter view, and sent finds the portal row a vehicle was sent as.
 */
package com.fenterex.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenterex.App;
import com.fenterex.R;
import com.fenterex.activity.AddNewVehicleActivity;
import com.fenterex.activity.VehicleDetailsActivity;
import com.fenterex.webservice.LocalService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {

	/** Logs in as the stand-in's ADMIN, whose weight unit on the portal is unit, lets the first sync run and opens the Vehicle tile. */
	private static VehicleCardsActivity open(final String unit) throws Exception {
		Activity main = App.launch(data -> {
			try {
				// The profile row belongs to source 11 of type ADMIN with profile id 1, and its
				// user value is the unit that the Add Vehicle screen shows.
				data.put("profiles", new JSONArray().put(new JSONObject().put("x_PROFILE_VALUE_ID", "71").put("x_SOURCE_ID", "11")
						.put("x_SOURCE_TYPE", "ADMIN").put("x_PROFILE_ID", "1").put("x_USER_VALUE", unit).put("x_STATUS", "A")
						.put("x_CREATED_BY", "11").put("x_UPDATED_BY", "11").put("x_CREATED_ON", "1704067200").put("x_LAST_UPDATED_ON", "1704067200")));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		DashboardActivity dash = App.login(main, "admin", "admin123");
		App.runService(dash);
		return App.tile(dash, 1);
	}

	/** Runs LocalService's sync again, as the next login does. */
	static void sync(Activity from) throws Exception {
		// The service is built fresh and started with flags 0 and start id 2, and the six settles
		// give its uploads time to finish before any assertion.
		Robolectric.buildService(LocalService.class, new Intent(from, LocalService.class)).create().startCommand(0, 2);
		for (int i = 0; i < 6; i++)
			App.settle();
	}

	/** The vehicle numbers on the cards the grid shows. */
	private static List<String> numbers(Activity cards) {
		GridView grid = (GridView) cards.findViewById(R.id.dashboard_grid_view);
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			numbers.add(((TextView) card(cards, i).findViewById(R.id.txt_vehicle_number)).getText().toString());
		return numbers;
	}

	/**
	 * A null convertView makes the adapter inflate a new card for pos each time.
	 */
	private static View card(Activity cards, int pos) {
		GridView grid = (GridView) cards.findViewById(R.id.dashboard_grid_view);
		return grid.getAdapter().getView(pos, null, grid);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Map<String, String> sent(String number) {
		for (Map<String, String> v : App.portalRows("vehicles"))
			if (number.equals(v.get("x_VEHICLE_NUMBER")))
				return v;
		return null;
	}

	@Test
	public void addVehicleWeighedInPoundsStoresKgAndSendsIt() throws Exception {
		VehicleCardsActivity cards = open("POUND");
		// The default order puts TRK200 before TRK100.
		assertEquals(Arrays.asList("TRK200", "TRK100"), numbers(cards));

		shadowOf(cards).clickMenuItem(R.id.add_newvehicle);
		AddNewVehicleActivity add = App.next(cards);
		// The gross-weight label carries the unit from the seeded profile.
		assertEquals("Gross Wt. (POUND)", ((TextView) add.findViewById(R.id.txt_vehicle_gross_wt)).getText().toString());
		type(add, R.id.edt_vehicle_no, "TRK300");
		type(add, R.id.edt_vehicle_vin_val, "VIN300");
		type(add, R.id.edt_vehicle_model_val, "Sprinter");
		type(add, R.id.edt_vehicle_odo_no_val, "5400");
		type(add, R.id.edt_vehicle_license_plate_no_val, "FTX-300");
		((Spinner) add.findViewById(R.id.spinner_vehicle_mfg_year_val)).setSelection(31);
		((Spinner) add.findViewById(R.id.fuel_spinner_type)).setSelection(1);
		((Spinner) add.findViewById(R.id.vehicle_spinner_type)).setSelection(2);

		// the weight left empty, then the type left unselected: nothing is stored or sent
		add.findViewById(R.id.btn_vehicle_registration_submit).performClick();
		type(add, R.id.edt_vehicle_gross_wt_val, "5000");
		((Spinner) add.findViewById(R.id.vehicle_spinner_type)).setSelection(0);
		add.findViewById(R.id.btn_vehicle_registration_submit).performClick();
		App.settle();
		// Neither failed submit added a row, so the count is still the two seeded vehicles.
		assertEquals("2", App.single("SELECT COUNT(*) FROM TBL_VEHICLES"));
		assertEquals(null, sent("TRK300"));
		assertFalse(add.isFinishing());

		((Spinner) add.findViewById(R.id.vehicle_spinner_type)).setSelection(2);
		add.findViewById(R.id.btn_vehicle_registration_submit).performClick();
		App.settle();
		assertTrue(add.isFinishing());
		// Feeding add's result back to cards does what onActivityResult would, which shows the
		// success alert and refreshes the grid.
		shadowOf(cards).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertEquals("Vehicle has registered successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(Arrays.asList("TRK200", "TRK100", "TRK300"), numbers(cards));
		assertEquals("BUS", ((TextView) card(cards, 2).findViewById(R.id.txt_vehicle_type_val)).getText().toString());

		// 5000 lb (at the app's 2.2 lb/kg) is kept as 2273 kg, locally and on the portal, which gave the row its id
		assertEquals("2273", App.single("SELECT GROSS_VEHICLE_WEIGHT FROM TBL_VEHICLES WHERE VEHICLE_NUMBER = 'TRK300'"));
		Map<String, String> sent = sent("TRK300");
		assertEquals("2273.0", sent.get("x_GROSS_WEIGHT"));
		assertEquals("902", sent.get("x_VEHICLE_TYPE_ID"));
		assertEquals("2021", sent.get("x_VEHICLE_MAKE_YEAR"));
		assertEquals(sent.get("x_VEHICLE_ID"), App.single("SELECT DB_ID FROM TBL_VEHICLES WHERE VEHICLE_NUMBER = 'TRK300'"));
	}

	@Test
	public void editedVehicleIsSentLaterAndDeletedOneLeavesTheCards() throws Exception {
		// With KG no conversion happens, so the stored 18000 is shown as it is.
		VehicleCardsActivity cards = open("KG");
		// sub_menu_vehicle_no sorts the cards by number in ascending order.
		shadowOf(cards).clickMenuItem(R.id.sub_menu_vehicle_no);
		assertEquals(Arrays.asList("TRK100", "TRK200"), numbers(cards));
		// The search box is looked up from the decor view because findViewById on the decor view
		// also reaches views outside the content layout.
		EditText search = (EditText) cards.getWindow().getDecorView().findViewById(R.id.edt_search);
		// The search matches part of the number, so "200" keeps only TRK200; clearing it brings
		// back both.
		search.setText("200");
		assertEquals(Arrays.asList("TRK200"), numbers(cards));
		search.setText("");
		assertEquals(Arrays.asList("TRK100", "TRK200"), numbers(cards));

		card(cards, 0).findViewById(R.id.btn_edit).performClick();
		VehicleDetailsActivity edit = App.next(cards);
		// The vehicle number cannot be edited.
		assertFalse(edit.findViewById(R.id.edt_vehicle_no).isEnabled());
		assertEquals("18000.0", ((TextView) edit.findViewById(R.id.edt_vehicle_gross_wt_val)).getText().toString());
		assertEquals("TRUCK", ((Cursor) ((Spinner) edit.findViewById(R.id.vehicle_spinner_type)).getSelectedItem()).getString(1));

		// an emptied mandatory field stops the update
		type(edit, R.id.edt_vehicle_model_val, "");
		edit.findViewById(R.id.btn_vehicle_registration_submit).performClick();
		assertFalse(edit.isFinishing());
		// N means no edit is waiting to be sent; the failed update leaves it unchanged.
		assertEquals("N", App.single("SELECT UPDATION_FLAG FROM TBL_VEHICLES WHERE VEHICLE_NUMBER = 'TRK100'"));

		type(edit, R.id.edt_vehicle_model_val, "Actros L");
		type(edit, R.id.edt_vehicle_gross_wt_val, "19000");
		type(edit, R.id.edt_vehicle_license_plate_no_val, "FTX-101");
		edit.findViewById(R.id.btn_vehicle_registration_submit).performClick();
		assertEquals("Vehicle details has been updated successful", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		shadowOf(cards).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		// After the refresh TRK100 is the second card again.
		assertEquals("Actros L", ((TextView) card(cards, 1).findViewById(R.id.txt_vehicle_model_val)).getText().toString());
		assertEquals("Y", App.single("SELECT UPDATION_FLAG FROM TBL_VEHICLES WHERE VEHICLE_NUMBER = 'TRK100'"));

		// the next sync sends the edit with EditVehicles, kept in the fields the vehicle download answers
		sync(cards);
		assertEquals("Actros L", sent("TRK100").get("x_VEHICLE_MODEL"));
		// The synced weight comes back as "19000", without the ".0" that the new vehicle's weight
		// was sent with.
		assertEquals("19000 FTX-101", sent("TRK100").get("x_GROSS_WEIGHT") + " " + sent("TRK100").get("x_VEHICLE_LICENSE"));
		// The sync sets the flag back to N once the edit is sent.
		assertEquals("N", App.single("SELECT UPDATION_FLAG FROM TBL_VEHICLES WHERE VEHICLE_NUMBER = 'TRK100'"));

		// filter: only TRK100 is active; delete makes it inactive and takes its card away
		shadowOf(cards).clickMenuItem(R.id.sub_menu_active);
		assertEquals(Arrays.asList("TRK100"), numbers(cards));
		card(cards, 0).findViewById(R.id.btn_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure that you want delete the selected vehicle ?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		assertEquals(Arrays.asList(), numbers(cards));
		assertEquals("I", App.single("SELECT STATUS FROM TBL_VEHICLES WHERE VEHICLE_NUMBER = 'TRK100'"));
	}

	/** An update that failed on a non-numeric weight leaves the edits to be stored by the next one. */
	@Test
	public void editAfterAFailedUpdateStoresTheNewVin() throws Exception {
		VehicleCardsActivity cards = open("KG");
		// In the default order card 1 is TRK100.
		card(cards, 1).findViewById(R.id.btn_edit).performClick();
		VehicleDetailsActivity edit = App.next(cards);
		assertEquals("TRK100", ((TextView) edit.findViewById(R.id.edt_vehicle_no)).getText().toString());
		type(edit, R.id.edt_vehicle_vin_val, "VIN-NEW-100");
		// A weight that is not a number makes the update fail while the edited VIN stays in its
		// field.
		type(edit, R.id.edt_vehicle_gross_wt_val, "heavy");
		edit.findViewById(R.id.btn_vehicle_registration_submit).performClick();
		assertFalse(edit.isFinishing());

		type(edit, R.id.edt_vehicle_gross_wt_val, "19000");
		edit.findViewById(R.id.btn_vehicle_registration_submit).performClick();
		assertTrue(edit.isFinishing());
		// The VIN typed before the failed attempt is stored together with the weight from the
		// successful one.
		assertEquals("VIN-NEW-100 19000", App.single("SELECT VEHICLE_VIN||' '||GROSS_VEHICLE_WEIGHT FROM TBL_VEHICLES WHERE VEHICLE_NUMBER = 'TRK100'"));
	}
}
