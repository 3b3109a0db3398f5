package com.fenterex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

import standin.portal.PortalServer;

/** Test helper: starts the portal stand-in and the app as Android would, and waits for the app's background work. */
public final class App {

	private static PortalServer portal;

	private App() {
	}

	/** Starts a fresh portal stand-in with stubs/portal-data.json and launches the app against it. */
	public static Activity launch() throws Exception {
		return launch(null);
	}

	/**
	 * Starts a fresh portal stand-in with stubs/portal-data.json as dataEdit changes it (null: as it
	 * is), points the app at it, then builds the launcher Activity from the MAIN/LAUNCHER intent.
	 */
	@SuppressWarnings("unchecked")
	public static Activity launch(Consumer<JSONObject> dataEdit) throws Exception {
		if (portal != null) {
			portal.stop();
		}
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/portal-data.json").toPath()), StandardCharsets.UTF_8));
		if (dataEdit != null) {
			dataEdit.accept(data);
		}
		File file = File.createTempFile("portal-data", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		portal = PortalServer.start(file, 0);
		PortalServer.pointAppAt(portal.getPort());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		settle();
		return activity;
	}

	/** Builds the Activity that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Runs the main looper until the app's AsyncTasks have called back (bounded). */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
