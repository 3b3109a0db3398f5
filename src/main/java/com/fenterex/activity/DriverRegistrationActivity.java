package com.fenterex.activity;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.beans.DriverBean;

/**
 * Tab host for the driver detail screen. Child tabs read driverBean and isEditing straight from
 * this activity through getParent.
 */
public class DriverRegistrationActivity extends TabActivity {

	private TabHost tabHost;
	public boolean isEditing;
	public Button btn_update;
	public DriverBean driverBean;

	/*
	 * As soon as this activity is being called, these methods would be
	 * initiated.
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		/** ACTION-BAR CHANGES **/
		ActionBar action_bar = (ActionBar) this.getActionBar();
		action_bar.setDisplayHomeAsUpEnabled(true);
		String activity_header = "Driver Detail";
		action_bar.setTitle(activity_header);

		/**
		 * TAKING CARE OF SMALL OR NORMAL SCREEN LAYOUT FORCEFULLY SET TO VERTICAL
		 * ORIENTATION.
		 */
		Configuration config = getResources().getConfiguration();

		// The mask keeps only the size bits. Small and normal screens are locked to portrait,
		// while larger screens may rotate.
		if (( config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK )
				== Configuration.SCREENLAYOUT_SIZE_SMALL
				|| ( config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK )
				== Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The extras are read before any tab is added, because the child activities read these
		// fields in their own onCreate. isEditing defaults to false, which means view-only.
		driverBean = (DriverBean) getIntent().getSerializableExtra("driverBean");
		isEditing = getIntent().getBooleanExtra("isEditing", false);
		setContentView(R.layout.individual_driver_registration);

		tabHost = getTabHost();

		// Create an Intent to launch an Activity for the tab (to be reused)
		Intent intent = new Intent(this, DriverPersonalInfoActivity.class);
		Drawable draw = getResources().getDrawable(R.drawable.user_info);
		// Initialize a TabSpec for each tab and add it to the TabHost
		setUpTab("tab3", "Personal Info", intent, draw);

		intent = new Intent(this, DriverContactInfoActivity.class);
		draw = getResources().getDrawable(R.drawable.contact_info);
		setUpTab("tab1", "Contact Info", intent, draw);

		intent = new Intent(this, DriverLoginInfoActivity.class);
		draw = getResources().getDrawable(R.drawable.login_info);
		setUpTab("tab2", "Login Info", intent, draw);

		// Index 0 follows the order tabs were added, so this selects Personal Info whatever its
		// id.
		tabHost.setCurrentTab(0);


	}


	/**
	 * Called by the system when the device configuration changes while the
	 * activity is running.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	private void setUpTab(String id, String Header ,Intent intent , Drawable drawable){

		try {
			// Initialize a TabSpec for each tab and add it to the TabHost
			TabHost.TabSpec spec = tabHost.newTabSpec(id);
			View view = setUpTabView( Header, tabHost.getContext(), drawable);
			spec.setIndicator(view);
			spec.setContent(intent);
			tabHost.addTab(spec);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null if inflation or the view lookup throws.
	 */
	private View setUpTabView(String text,  Context ctx, Drawable drawable) {

		View v = null;
		try {

			v = LayoutInflater.from(ctx).inflate(R.layout.custom_tab_layout, null);
			ImageView ti = (ImageView)v.findViewById(R.id.tabsIcon);
			TextView tv = (TextView)v.findViewById(R.id.tabsText);
			ti.setImageDrawable(drawable);
			tv.setText(text);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

}
