package com.fenterex.profileSettings;

import android.app.Activity;
import android.os.Bundle;

import com.fenterex.R;

/**
 * Profile settings in two panes: ProfileSettingsFragment lists the profiles and shows the
 * options of the chosen one (SettingDetailsFragment) in right_pane.
 */
public class ProfileSettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_settings_layout);
	}
}
