package com.fenterex;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the one wake lock that turns the screen on when a push message arrives.
 */
public class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	/**
	 * Wakes the device and keeps the screen on until release; a lock still held is let go first.
	 */
	@SuppressWarnings("deprecation")
	public static void acquire(Context context) {
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "fenterex:WakeLock");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		wakeLock = null;
	}
}
