/*
 * Shows the text from the PUSH_MESSAGE extra both as a short toast and in the dialog's text view;
 * touching outside does not close it.
 */
package com.fenterex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

public class PushMessageDialogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.push_message_dialog);
		
		TextView txt_push_msg = (TextView)findViewById(R.id.txt_push_msg);
		
		String msg = getIntent().getStringExtra("PUSH_MESSAGE");
		
		// Prefixing an empty string makes a missing extra show as the word null.
		Toast.makeText(this,"" + msg,Toast.LENGTH_SHORT).show();
		txt_push_msg.setText(msg);
	}
}
