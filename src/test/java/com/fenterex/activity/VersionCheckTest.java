/*
 * Checks the version notice on the login page and the alert shown when the server does not answer.
 * App.launch can take an edit to the data served, and version writes the app's latest and minimum
 * versions into that data. Unchanged data gives an up-to-date toast. Latest 1.2 with minimum 1.1
 * gives a non-cancelable update alert. Latest 1.2 with minimum 1.0 gives an alert with a date and
 * a No button.
 */
package com.fenterex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;

import com.fenterex.App;
import com.fenterex.R;

import java.net.ServerSocket;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	@Test
	public void loginPageSaysUpToDateOrAsksForTheUpdate() throws Exception {
		Activity main = App.launch();
		assertEquals("You have the Latest available version of Fenterex", ShadowToast.getTextOfLatestToast());

		main = App.launch(data -> version(data, "1.2", "1.1"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You need to update your Fenterex now to continue.", shadowOf(alert).getMessage());
		// It cannot be cancelled, so the neutral button is the only way out; it starts a VIEW
		// intent to the download URL.
		assertFalse(shadowOf(alert).isCancelable());
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		App.settle();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("http://portal.appservice.example/CheckAppVersion/download", market.getDataString());

		App.launch(data -> version(data, "1.2", "1.0"));
		alert = ShadowAlertDialog.getLatestAlertDialog();
		// Only the date part is a pattern, since it depends on the served data; the rest must
		// match the text exactly as the app shows it.
		assertTrue(shadowOf(alert).getMessage().toString().matches("This version of Fenterex will be absolute on 20\\d\\d-\\d\\d-\\d\\d"));
		assertEquals("No", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void noAnswerSaysTimeOut() throws Exception {
		Activity main = App.launch();
		// Binding port 0 takes a free port, and closing it leaves a port with nothing listening,
		// so requests pointed there get no answer.
		ServerSocket dead = new ServerSocket(0);
		dead.close();
		PortalServer.pointAppAt(dead.getLocalPort());
		GridView menu = (GridView) main.getFragmentManager().findFragmentById(R.id.titles).getView();
		// Item 1 opens the login page, whose version request now has no server to reach.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		App.settle();
		assertEquals("Time Out! Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/**
	 * Writes both fields into the app object. The checked JSONException is rethrown unchecked so
	 * that this call fits inside the lambdas passed to App.launch.
	 */
	private static void version(org.json.JSONObject data, String latest, String minimum) {
		try {
			data.getJSONObject("app").put("latestVersion", latest).put("minimumVersion", minimum);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
