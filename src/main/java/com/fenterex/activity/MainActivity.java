package com.fenterex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.fenterex.R;

/**
 * The launcher. Its layout holds the TitlesFragment menu and the pane the chosen page goes in:
 * grid_frame_lay in portrait, a visible right_pane in landscape.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
	}
}
