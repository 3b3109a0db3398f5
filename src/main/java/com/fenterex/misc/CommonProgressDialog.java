package com.fenterex.misc;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Holds the one progress dialog the app shows while it waits for the portal or a sync.
 * hideProgDialog may be called from any thread and when no dialog shows.
 */
public class CommonProgressDialog {

	private static ProgressDialog progressDialog;

	/**
	 * Shows the dialog with the usual "Loading please wait.." message.
	 */
	public static void showProgDialog(Context context) {
		showProgDialog(context, "Loading please wait..");
	}

	/**
	 * Replaces any dialog still showing by a new, non-cancelable one on context.
	 */
	public static synchronized void showProgDialog(Context context, String message) {
		hideProgDialog();
		try {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
			// the activity is already finishing
			progressDialog = null;
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the dialog if one shows; dismiss posts itself to the dialog's own thread.
	 */
	public static synchronized void hideProgDialog() {
		if (progressDialog == null)
			return;
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			// its activity has gone already
			e.printStackTrace();
		}
		progressDialog = null;
	}
}
