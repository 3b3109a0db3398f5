// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesClient.
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Declares only connection calls and state queries; Play services' own interface also registers
 * and unregisters these listeners.
 */
public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	void connect();

	void disconnect();

	boolean isConnected();

	boolean isConnecting();
}
