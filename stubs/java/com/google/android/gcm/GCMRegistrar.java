// Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar: there is no push server, so registration stays local.
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

/** The registration id is kept in the preferences "com.google.android.gcm" under "regId". */
public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	/** Nothing to check: this stand-in needs no Google services framework. */
	public static void checkDevice(Context context) {
	}

	/** Nothing to check: no GCM receiver or service takes part here. */
	public static void checkManifest(Context context) {
	}

	/** The id given by register, or "" before it has run. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	/** Gives this device a new registration id (a random one: there is no GCM server to ask). */
	public static void register(Context context, String... senderIds) {
		preferences(context).edit().putString(PROPERTY_REG_ID, UUID.randomUUID().toString()).commit();
	}

	/** No app server is told of the id here, so it never is registered there. */
	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}

	/** Nothing is held for the context. */
	public static synchronized void onDestroy(Context context) {
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
