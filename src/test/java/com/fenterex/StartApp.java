/*
 * Launches the app under Robolectric with native graphics, walks the shown window's view tree to
 * print every visible non-empty text, then draws the decor view into a bitmap and compresses it
 * into a PNG file.
 */
package com.fenterex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (no test): launches the app as Android would, against the portal stand-in, prints the
 * texts of the screen that shows and writes a PNG of it to target/start.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = App.launch();
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName() + " shows:");
		printTexts(decor);
		// Math.max(1, …) keeps the bitmap at least 1×1, because createBitmap rejects a zero width
		// or height, which a decor view that was never laid out reports.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// The try-with-resources closes the stream even if compress throws; the target directory
		// must already exist or FileOutputStream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is INVISIBLE or GONE is skipped together with its whole subtree, so hidden
		// children print nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Subclasses of TextView such as Button and EditText match too, so labels and typed text
		// print in depth-first order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
