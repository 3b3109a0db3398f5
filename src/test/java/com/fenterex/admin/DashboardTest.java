/*
 * Logs in as admin and checks the dashboard: its title, the progress dialog that stays up until
 * the service run, the driver and address rows that run stores, and the screen each tile and two
 * menu items open. The screens array fixes the tile order, and it is compared whole against the
 * classes the clicks actually started.
 */
package com.fenterex.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;
import android.widget.GridView;

import com.fenterex.App;
import com.fenterex.R;
import com.fenterex.company.EditCompanyActivity;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.profileSettings.ProfileSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Test
	public void dashboardSyncsUnderItsDialogAndOpensItsScreens() throws Exception {
		DashboardActivity dash = App.login(App.launch(), "admin", "admin123");
		assertEquals("Welcome Ada (Fenterex Transport)", dash.getActionBar().getTitle());
		// The progress dialog is read through the static field progress_dialog on the activity
		// class, not through the instance.
		assertEquals("Loading please wait..", shadowOf(DashboardActivity.progress_dialog).getMessage());
		assertTrue(DashboardActivity.progress_dialog.isShowing());
		// The dialog is showing before App.runService and must be closed once it returns.
		App.runService(dash);
		assertFalse(DashboardActivity.progress_dialog.isShowing());
		Cursor c = new DataBaseHelper(dash).getCursor("SELECT USER_FIRST_NAME FROM VW_USER WHERE TYPE_CODE = 'DRIVER'");
		assertTrue(c.moveToFirst());
		assertEquals("Dan", c.getString(0));
		c.close();
		// The result of DispatchesTest.query is each DB_ID with its count of addresses, with rows
		// joined by semicolons and columns by commas.
		assertEquals("41,1;42,1;43,1;49,1", DispatchesTest.query(dash, "SELECT DB_ID, COUNT(*) FROM TBL_ADDRESSES GROUP BY DB_ID ORDER BY DB_ID"));

		Class<?>[] screens = { DriverCardsActivity.class, VehicleCardsActivity.class, DeviceCardsActivity.class, DispatchCardsActivity.class,
				EditCompanyActivity.class, StudentCardsActivity.class, TagCardsActivity.class, ShowLogActivity.class };
		GridView tiles = (GridView) dash.findViewById(R.id.dashboard_grid_view);
		// The array is sized from the adapter, so a tile added or removed changes its length and
		// fails the array comparison.
		Class<?>[] opened = new Class<?>[tiles.getAdapter().getCount()];
		for (int i = 0; i < opened.length; i++) {
			tiles.performItemClick(tiles.getAdapter().getView(i, null, tiles), i, i);
			opened[i] = App.next(dash).getClass();
		}
		assertArrayEquals(screens, opened);

		shadowOf(dash).clickMenuItem(R.id.menu_setting);
		assertEquals(ProfileSettingsActivity.class, App.next(dash).getClass());
		File export = new File(Environment.getExternalStorageDirectory(), "fenterex.db");
		// The old export is deleted first, so the length check can only pass if the share item
		// writes the file again, with exactly the database file's length.
		export.delete();
		shadowOf(dash).clickMenuItem(R.id.menu_share_app);
		assertEquals(dash.getDatabasePath("fenterex.db").length(), export.length());
	}
}
