/*
 * Checks the admin's device cards: the single device on the admin's own mapping, its read-only
 * detail screen, and deleting it through a confirm dialog. In that dialog, No keeps the card and
 * Yes sets the mapping's STATUS and AUTHORIZED_STATUS to I. The second test first runs a driver
 * session on the same launch, logs it out, then logs in the admin, who must still see one device
 * card.
 */
package com.fenterex.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenterex.App;
import com.fenterex.R;
import com.fenterex.database.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void adminSeesOwnDeviceItsDetailAndDeletesIt() throws Exception {
		DashboardActivity dash = App.login(App.launch(), "admin", "admin123");
		// Tile 2 is the devices screen, the third in the dashboard's tile order.
		DeviceCardsActivity devices = App.tile(dash, 2);
		GridView grid = (GridView) devices.findViewById(R.id.dashboard_grid_view);
		assertEquals(1, grid.getAdapter().getCount());
		View card = grid.getAdapter().getView(0, null, grid);
		assertEquals("1", text(card, R.id.txt_device_id_val));
		// robolectric is the model that the test runtime reports for the device.
		assertEquals("robolectric", text(card, R.id.txt_device_model_val));

		card.findViewById(R.id.btn_show_detail).performClick();
		DeviceDetailActivity detail = App.next(devices);
		// The detail fields are read through the window's decor view, because text takes a View
		// rather than an Activity.
		assertEquals("DefaultBluetoothDeviceName", text(detail.getWindow().getDecorView(), R.id.edt_device_name));
		assertEquals("DefaultBluetoothDeviceName", text(detail.getWindow().getDecorView(), R.id.edt_device_description));
		assertEquals("0", text(detail.getWindow().getDecorView(), R.id.edt_device_carrier));
		// The model field is shown disabled, so it cannot be edited on this screen.
		assertFalse(detail.findViewById(R.id.edt_device_model).isEnabled());

		// "No" keeps the device; "Yes" ends the user's mapping to it
		card.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		App.settle();
		// After No the card is still there, and the same card view is clicked again for the second
		// delete.
		assertEquals(1, grid.getAdapter().getCount());
		card.findViewById(R.id.btn_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure that you want delete the selected device for this user ?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		assertEquals(0, grid.getAdapter().getCount());
		DataBaseHelper db = new DataBaseHelper(devices);
		Cursor c = db.getCursor("SELECT STATUS, AUTHORIZED_STATUS FROM TBL_DEVICE_MAPPINGS WHERE USER_ID = 1");
		c.moveToFirst();
		assertEquals("I I", c.getString(0) + " " + c.getString(1));
		c.close();
		db.close();
	}

	@Test
	public void adminAfterADriverOnTheSamePhoneSeesItWithHisOwnMapping() throws Exception {
		// The driver session comes first on this launch; its logout is confirmed with Yes, and
		// App.next gives the screen that logout started, where the admin then logs in.
		android.app.Activity driver = App.driverOnVehicle(App.launch(), "TRK100", "120500");
		shadowOf(driver).clickMenuItem(R.id.menu_logout);
		App.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		DashboardActivity dash = App.login(App.next(driver), "admin", "admin123");
		GridView grid = (GridView) App.tile(dash, 2).findViewById(R.id.dashboard_grid_view);
		// One card means the admin still sees the device through the admin's own mapping after a
		// driver has used the phone.
		assertEquals(1, grid.getAdapter().getCount());
	}
}
