// Stand-in for the ZBar scanner library's com.dm.zbar.android.scanner.ZBarScannerActivity: the user types the code the camera would have read.
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A field (id android.R.id.edit) and a "Scan" button (id android.R.id.button1): the button returns the
 * typed code as extra SCAN_RESULT with RESULT_OK; an empty field returns nothing. Back returns RESULT_CANCELED.
 */
public class ZBarScannerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText code = new EditText(this);
		code.setId(android.R.id.edit);
		code.setHint("Code");
		code.setSingleLine(true);
		layout.addView(code);
		Button scan = new Button(this);
		scan.setId(android.R.id.button1);
		scan.setText("Scan");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = code.getText().toString();
				if (text.length() > 0) {
					setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
					finish();
				}
			}
		});
		layout.addView(scan);
		setContentView(layout);
	}
}
