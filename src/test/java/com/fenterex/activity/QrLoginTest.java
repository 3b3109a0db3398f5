/*
 * Covers login by QR code. The camera feature is switched on so that the QR link starts the ZBar
 * scanner, and the scanner's result is handed back to the launched activity by hand. Backing out
 * of the scanner must start nothing and send nothing. A code typed into the scanner and submitted
 * with its button must open the driver dashboard.
 */
package com.fenterex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.fenterex.App;
import com.fenterex.R;
import com.fenterex.driver.DriverDashBoardSecondActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {

	@Test
	public void scannedCodeLogsItsUserInAndBackCancels() throws Exception {
		Activity main = App.launch();
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);

		ZBarScannerActivity scanner = scan(main);
		scanner.onBackPressed();
		// Robolectric does not pass a separately built activity's result to its caller, so the
		// scanner's result code and intent are delivered with receiveResult.
		shadowOf(main).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		App.settle();
		assertNull(shadowOf(main).getNextStartedActivity());
		// An empty list from LoginTest.sent shows that the cancelled scan made no request.
		assertEquals("[]", LoginTest.sent(main).toString());

		scanner = scan(main);
		((EditText) scanner.findViewById(android.R.id.edit)).setText("QR-DRIVER-12");
		scanner.findViewById(android.R.id.button1).performClick();
		shadowOf(main).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		App.settle();
		assertEquals(DriverDashBoardSecondActivity.class, App.next(main).getClass());
	}

	/**
	 * Each call clicks the QR link and builds a new scanner from the intent the main activity
	 * started, with setup running its full lifecycle.
	 */
	private static ZBarScannerActivity scan(Activity main) {
		main.findViewById(R.id.txt_qrcode).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ZBarScannerActivity.class, intent).setup().get();
	}
}
