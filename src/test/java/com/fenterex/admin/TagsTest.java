/*
 * Checks the admin's tag cards on dashboard tile 6. A tag seeded in the portal data appears after
 * the first sync. The Add Tag dialog refuses an empty number, then stores and sends new tags with
 * the type chosen by its radio button. Delete marks a tag inactive rather than removing its card.
 * cards turns the whole grid into "number type status" strings so that a test can compare its full
 * contents in order, and sent finds the portal row a tag was sent as.
 */
package com.fenterex.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenterex.App;
import com.fenterex.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {

	/** The cards as "number type status". */
	private static List<String> cards(Activity tags) {
		// Each card is built by the adapter with a null convertView, so every position gets a
		// fresh view and the grid needs no layout pass.
		GridView grid = (GridView) tags.findViewById(R.id.dashboard_grid_view);
		List<String> cards = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View card = grid.getAdapter().getView(i, null, grid);
			cards.add(text(card, R.id.txt_tag_no) + " " + text(card, R.id.txt_tag_type_val) + " " + text(card, R.id.txt_tag_status_val));
		}
		return cards;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Opens Add Tag from the menu, fills it in and submits it. */
	private static Dialog add(Activity tags, String number, String description, int type) throws Exception {
		// The dialog is returned so the caller can check whether it stayed open and can submit it
		// again.
		shadowOf(tags).clickMenuItem(R.id.add_newtag);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_tag_number_val)).setText(number);
		((EditText) dialog.findViewById(R.id.edt_tag_description_val)).setText(description);
		dialog.findViewById(type).performClick();
		dialog.findViewById(R.id.btn_submit).performClick();
		App.settle();
		return dialog;
	}

	/**
	 * Returns the first portal row with that number, or null when none was sent.
	 */
	private static Map<String, String> sent(String number) {
		for (Map<String, String> t : App.portalRows("tags"))
			if (number.equals(t.get("x_TAG_NUMBER")))
				return t;
		return null;
	}

	@Test
	public void addDriverAndStudentTagsThenDeleteOne() throws Exception {
		Activity main = App.launch(data -> {
			try {
				data.put("tags", new JSONArray().put(new JSONObject().put("x_TAG_ID", "81").put("x_COMPANY_ID", "1").put("x_TAG_NUMBER", "T-100")
						.put("x_TAG_DESCRIPTION", "Spare card").put("x_TAG_TYPE_ID", "301").put("x_STATUS", "A").put("x_START_DATE", "1704067200")
						.put("x_CREATED_BY", "11").put("x_UPDATED_BY", "11").put("x_CREATED_ON", "1704067200").put("x_LAST_UPDATED_ON", "1704067200")));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		DashboardActivity dash = App.login(main, "admin", "admin123");
		App.runService(dash);
		TagCardsActivity tags = App.tile(dash, 6);
		// The seeded type id 301 shows as USER TAG and status A.
		assertEquals(Arrays.asList("T-100 USER TAG A"), cards(tags));

		// an empty number keeps the dialog open and stores nothing
		Dialog dialog = add(tags, "", "Gate card", R.id.radio_tag_driver);
		assertTrue(dialog.isShowing());
		// The count is still the one seeded row.
		assertEquals("1", App.single("SELECT COUNT(*) FROM TBL_TAGS"));
		((EditText) dialog.findViewById(R.id.edt_tag_number_val)).setText("T-200");
		dialog.findViewById(R.id.btn_submit).performClick();
		App.settle();
		assertFalse(dialog.isShowing());

		add(tags, "T-300", "Bus pass", R.id.radio_tag_student);
		assertEquals(Arrays.asList("T-100 USER TAG A", "T-200 USER TAG A", "T-300 STUDENT TAG A"), cards(tags));
		// The driver radio button sends type 301, the same type as the seeded USER TAG; the
		// student radio button sends 302.
		assertEquals("301", sent("T-200").get("x_TAG_TYPE_ID"));
		assertEquals("302", sent("T-300").get("x_TAG_TYPE_ID"));
		// The local DB_ID equals the id the portal gave the sent tag.
		assertEquals(sent("T-300").get("x_TAG_ID"), App.single("SELECT DB_ID FROM TBL_TAGS WHERE TAG_NUMBER = 'T-300'"));
		assertNull(sent(""));

		GridView grid = (GridView) tags.findViewById(R.id.dashboard_grid_view);
		// Card 0 is T-100, the seeded tag.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure that you want delete the selected tag ?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		// An inactive tag keeps its card in the unfiltered grid with status I; only the active
		// filter below hides it.
		assertEquals("T-100 USER TAG I", cards(tags).get(0));
		assertEquals("I", App.single("SELECT STATUS FROM TBL_TAGS WHERE TAG_NUMBER = 'T-100'"));
		shadowOf(tags).clickMenuItem(R.id.sub_menu_active);
		assertEquals(Arrays.asList("T-200 USER TAG A", "T-300 STUDENT TAG A"), cards(tags));
	}

	@Test
	public void theFirstTagShowsOnceAdded() throws Exception {
		// Nothing is seeded, so the grid starts empty, and the first tag added must still appear.
		DashboardActivity dash = App.login(App.launch(), "admin", "admin123");
		App.runService(dash);
		TagCardsActivity tags = App.tile(dash, 6);
		add(tags, "T-200", "Gate card", R.id.radio_tag_driver);
		assertEquals(Arrays.asList("T-200 USER TAG A"), cards(tags));
	}
}
