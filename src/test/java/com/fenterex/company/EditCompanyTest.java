/*
 * Checks the Edit Company screen on dashboard tile 4 across its three tabs. Each tab is filled in
 * through App.tab, and the parent activity's single btn_update saves whichever tab is showing. A
 * save sets the row's UPDATION_FLAG to Y, and the next LocalService sync sends the company and
 * sets the flag back to N. row reads local rows straight from the database helper.
 */
package com.fenterex.company;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.fenterex.App;
import com.fenterex.R;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.webservice.LocalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditCompanyTest {

	/**
	 * Joins the first row's columns with single spaces; the query must return a row, because
	 * getString on a cursor with no current row throws. The helper and cursor are opened and
	 * closed here for each call.
	 */
	private static String row(String sql) {
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		Cursor c = db.getCursor(sql);
		c.moveToFirst();
		StringBuilder row = new StringBuilder();
		for (int i = 0; i < c.getColumnCount(); i++)
			row.append(i == 0 ? "" : " ").append(c.getString(i));
		c.close();
		db.close();
		return row.toString();
	}

	private static void type(Activity tab, int id, String text) {
		((EditText) tab.findViewById(id)).setText(text);
	}

	@Test
	public void threeTabsSaveAndTheCompanyIsPushedWithEditCompany() throws Exception {
		Activity dash = App.login(App.launch(), "admin", "admin123");
		App.runService(dash);
		// Tile 4 on the admin dashboard opens the Edit Company screen.
		EditCompanyActivity edit = App.tile(dash, 4);

		// Company tab: an emptied e-mail stops the save
		Activity company = App.tab(edit, 0);
		assertEquals("FTX", ((EditText) company.findViewById(R.id.edt_company_code)).getText().toString());
		type(company, R.id.edt_company_email, "");
		type(company, R.id.edt_company_telephone_no, "555-0199");
		// The toast count is recorded so the test can show that the refused save produced no
		// toast.
		int toasts = ShadowToast.shownToastCount();
		edit.btn_update.performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The telephone is still 555-0100 and the flag still N, so nothing from the refused save
		// was stored.
		assertEquals("555-0100 N", row("SELECT TELEPHONE_NUMBER, UPDATION_FLAG FROM TBL_COMPANIES"));
		type(company, R.id.edt_company_email, "office@fenterex.example");
		type(company, R.id.edt_company_description, "Freight and storage");
		edit.btn_update.performClick();
		assertEquals("Successfully updated company information", ShadowToast.getTextOfLatestToast());
		assertEquals("555-0199 Freight and storage Y", row("SELECT TELEPHONE_NUMBER, COMPANY_DESCRIPTION, UPDATION_FLAG FROM TBL_COMPANIES"));

		// Admin tab, with the company address
		Activity admin = App.tab(edit, 1);
		assertEquals("200 Spring Street, Suite 4, Los Angeles 90012 California United States",
				((EditText) admin.findViewById(R.id.edt_address_line)).getText().toString());
		type(admin, R.id.edt_mobile_no, "555-0222");
		edit.btn_update.performClick();
		// one toast for the admin, one for the address
		assertEquals(toasts + 3, ShadowToast.shownToastCount());
		assertEquals("555-0222 Y", row("SELECT MOBILE_NUMBER, UPDATION_FLAG FROM TBL_USERS WHERE USER_NAME = 'admin'"));

		// Login tab
		Activity login = App.tab(edit, 2);
		type(login, R.id.edt_admin_password, "admin456");
		edit.btn_update.performClick();
		assertEquals("Successfully updated company information", ShadowToast.getTextOfLatestToast());
		assertEquals("admin456", row("SELECT PASSWORD FROM TBL_USERS WHERE USER_NAME = 'admin'"));

		// the next sync sends the company with EditCompany
		Robolectric.buildService(LocalService.class, new Intent(edit, LocalService.class)).create().startCommand(0, 2);
		for (int i = 0; i < 6; i++)
			App.settle();
		assertEquals("555-0199", App.portalRows("companies").get(0).get("com_Telephone"));
		assertEquals("Freight and storage", App.portalRows("companies").get(0).get("com_desc"));
		assertEquals("N", row("SELECT UPDATION_FLAG FROM TBL_COMPANIES"));
	}

	@Test
	public void aPasswordChangedOnlyInLetterCaseIsSaved() throws Exception {
		Activity dash = App.login(App.launch(), "admin", "admin123");
		App.runService(dash);
		EditCompanyActivity edit = App.tile(dash, 4);

		Activity login = App.tab(edit, 2);
		// Differs from the current password only in letter case.
		type(login, R.id.edt_admin_password, "ADMIN123");
		edit.btn_update.performClick();
		assertEquals("Successfully updated company information", ShadowToast.getTextOfLatestToast());
		assertEquals("ADMIN123", row("SELECT PASSWORD FROM TBL_USERS WHERE USER_NAME = 'admin'"));
	}
}
