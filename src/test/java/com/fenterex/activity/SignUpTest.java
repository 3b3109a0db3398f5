/*
 * Walks the company sign-up form. A mismatched password pair is refused with an alert. A new
 * company code is registered with status I, after which the login pane comes back. A code that
 * already exists is refused. LoginTest.sent lists the requests made, in order, and App.portalRows
 * and LoginTest.row compare the server's companies row with the local TBL_COMPANIES row.
 */
package com.fenterex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenterex.App;
import com.fenterex.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	@Test
	public void newCompanySignsUpPendingAuthorizationAndAnExistingOneIsRefused() throws Exception {
		Activity main = App.launch();
		main.findViewById(R.id.txt_sign_up).performClick();
		App.settle();
		main.findViewById(R.id.edt_company_employee_password).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		text(d, R.id.edt_password, "secret1");
		text(d, R.id.edt_confirm_password, "secret2");
		d.findViewById(R.id.btn_submit_password).performClick();
		// The mismatch only raises an alert; signUp then fills the same form again, reopening it
		// only if the pane has changed.
		assertTrue(shown("Both Password and Confirm Password are not same."));
		signUp(main, "ACME", "Acme Freight", "boss@acme.example");
		assertTrue(shown("Company has successful register, Your registration is pending authorization. Please contact at contact@signup.example"));
		assertEquals(NewLoginFragment.class, main.getFragmentManager().findFragmentById(R.id.grid_frame_lay).getClass());
		// Exactly two requests, in this order: the existence check, then the sign-up itself.
		assertEquals("[checkCompanyExistence, InitialCompanySignUp]", LoginTest.sent(main).toString());
		// Index 1 of the portal's companies rows is expected to hold the company just added.
		Map<String, String> company = App.portalRows("companies").get(1);
		assertEquals("ACME|Acme Freight|I", company.get("com_code") + "|" + company.get("com_name") + "|" + company.get("STATUS"));
		// The local DB_ID must equal the COMPANY_ID the portal assigned, tying the stored company
		// to the server row.
		assertEquals(company.get("COMPANY_ID"), LoginTest.row(main, "SELECT DB_ID FROM TBL_COMPANIES WHERE COMPANY_CODE = 'ACME'"));

		signUp(main, "FTX", "Other Freight", "x@other.example");
		assertTrue(shown("Company with Company Code FTX is already existing"));
		// The refused sign-up stops after its existence check, so only that one request is added
		// and no second local company is stored.
		assertEquals("[checkCompanyExistence, InitialCompanySignUp, checkCompanyExistence]", LoginTest.sent(main).toString());
		assertEquals("1", LoginTest.row(main, "SELECT COUNT(*) FROM TBL_COMPANIES"));
	}

	/**
	 * Looks at every dialog shown so far, not only the latest, so an alert still matches after
	 * later dialogs. String.valueOf turns a null message into the text null, so equals simply
	 * fails.
	 */
	private static boolean shown(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return true;
		return false;
	}

	static void signUp(Activity main, String code, String name, String email) throws Exception {
		// The form is opened only when the pane does not already show SignUpFragment, so this
		// works both from the login pane and after a refused attempt.
		if (!(main.getFragmentManager().findFragmentById(R.id.grid_frame_lay) instanceof SignUpFragment)) {
			main.findViewById(R.id.txt_sign_up).performClick();
			App.settle();
		}
		text(main, R.id.edt_company_code, code);
		text(main, R.id.edt_company_name, name);
		text(main, R.id.edt_company_email, email);
		text(main, R.id.edt_company_employee_login_name, email);
		text(main, R.id.edt_company_employee_no, "E1");
		((Spinner) main.findViewById(R.id.edt_company_package)).setSelection(1);

		// The employee name and password fields open dialogs instead of taking text; each dialog
		// is taken as the latest one shown, right after its click.
		main.findViewById(R.id.edt_company_employee_name).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		text(d, R.id.edt_first_name, "Bea");
		text(d, R.id.edt_last_name, "Boss");
		d.findViewById(R.id.btn_submit_name).performClick();

		main.findViewById(R.id.edt_company_employee_password).performClick();
		d = ShadowDialog.getLatestDialog();
		text(d, R.id.edt_password, "secret1");
		text(d, R.id.edt_confirm_password, "secret1");
		d.findViewById(R.id.btn_submit_password).performClick();

		// App.address fills in the address that this click asks for.
		main.findViewById(R.id.edt_company_address).performClick();
		App.address("Yard", "12 Main Street", "Springfield");
		main.findViewById(R.id.btn_submit).performClick();
		// Settled twice, once for each of the two requests a new company's submit sends in turn:
		// the existence check, then the sign-up.
		App.settle();
		App.settle();
	}

	/**
	 * There are two overloads because an Activity and a Dialog each look up views on their own;
	 * both expect the id to be an EditText.
	 */
	private static void text(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static void text(Dialog d, int id, String value) {
		((EditText) d.findViewById(id)).setText(value);
	}
}
