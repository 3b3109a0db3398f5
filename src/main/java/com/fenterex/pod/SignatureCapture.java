/*
 * The activity wires the two buttons to onClick; Save calls saveSignature, which refuses an empty
 * pad, writes the PNG under a name stamped to the second, and only then sets RESULT_OK and
 * finishes. A write failure shows a toast and keeps the activity open so the user can retry.
 * SignatureView collects every touch into one Path, drawn on screen in onDraw and redrawn onto a
 * white bitmap by getSignature.
 */
package com.fenterex.pod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.fenterex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The user signs with a finger. Save writes the signature as a PNG in the external storage root
 * and returns "status" = "done", "path" (absolute) and "name" (relative to that root); Cancel
 * returns RESULT_CANCELED.
 */
public class SignatureCapture extends Activity implements View.OnClickListener {

	private SignatureView signatureView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature_capture_layout);
		signatureView = (SignatureView) findViewById(R.id.signature_view);
		findViewById(R.id.btn_save_signature).setOnClickListener(this);
		findViewById(R.id.btn_cancel_signature).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save_signature:
			saveSignature();
			break;
		case R.id.btn_cancel_signature:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	private void saveSignature() {
		// signed is set by any move or up event, so even a single tap counts as signed.
		if (!signatureView.signed) {
			Toast.makeText(this, "Please sign before saving.", Toast.LENGTH_SHORT).show();
			return;
		}
		// Two saves within the same second get the same name, and the second overwrites the first
		// file.
		String name = "signature_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value of 100 has no effect.
				signatureView.getSignature().compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// Closes the stream even when compress throws; the catch below then shows the
				// failure toast.
				out.close();
			}
			// The result is set only after the file is fully written and closed.
			Intent data = new Intent();
			data.putExtra("status", "done");
			data.putExtra("path", file.getAbsolutePath());
			data.putExtra("name", name);
			setResult(RESULT_OK, data);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Signature could not be saved.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Keeps the finger strokes as one path.
	 */
	public static class SignatureView extends View {

		/**
		 * All strokes accumulate here and are never cleared while the activity lives.
		 */
		private Path path = new Path();
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean signed;

		public SignatureView(Context context, AttributeSet attrs) {
			super(context, attrs);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// getAction carries pointer-index bits for extra fingers, so second-finger events
			// match none of these checks and are ignored.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// moveTo starts a new stroke without joining it to the previous one.
				path.moveTo(event.getX(), event.getY());
			} else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
				path.lineTo(event.getX(), event.getY());
				signed = true;
			}
			invalidate();
			// Returning true claims the gesture, so its move and up events keep arriving here.
			return true;
		}

		/**
		 * The strokes in black on white, at the size of the view.
		 */
		Bitmap getSignature() {
			// createBitmap throws for a zero width or height, as before layout, so each side is at
			// least 1 pixel.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// A white fill, so the strokes sit on white instead of the bitmap's transparent
			// default.
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(path, paint);
			return bitmap;
		}
	}
}
