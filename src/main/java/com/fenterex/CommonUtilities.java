package com.fenterex;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public final class CommonUtilities {

	/**
	 * Google project id
	 */
	public static final String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "AndroidHive GCM";

	/**
	 * Receivers must register for exactly this action string to get broadcasts sent by
	 * displayMessage.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.fenterex.DISPLAY_MESSAGE";

	public static final String EXTRA_MESSAGE = "message";
	
	

	/**
	 * Notifies UI to display a message.
	 * <p>
	 * This method is defined in the common helper because it's used both by the
	 * UI and the background service.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		// The text travels under EXTRA_MESSAGE; receivers read it by that key, so both constants
		// must stay in step.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
