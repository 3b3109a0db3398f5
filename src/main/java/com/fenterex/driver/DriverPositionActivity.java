/*
 * Only shows the driver_position_dialog layout; it holds no state and handles no input.
 */
package com.fenterex.driver;

import android.app.Activity;
import android.os.Bundle;

import com.fenterex.R;

public class DriverPositionActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_position_dialog);
	}
}
