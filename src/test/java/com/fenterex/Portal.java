package com.fenterex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Test helper: the portal stand-in with the data file in stubs/, and waiting for the app's background work. */
public final class Portal {

	private Portal() {
	}

	public static void start() {
	}

	/** Runs the main looper until the app's AsyncTasks have called back (bounded). */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
