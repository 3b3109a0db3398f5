/*
 * Shows the admin home screen: a grid of icons loaded from a resource array, whose taps open the
 * driver, vehicle, device, dispatch, company, student, tag and log screens. On creation it titles
 * the action bar with the user and company names from the application object. When the launching
 * intent's "flag" extra is "true", it starts LocalService with that application object and shows a
 * non-cancelable progress dialog held in a static field. The options menu opens profile settings,
 * runs the database pull, or logs out, and logout shares one confirmation path with the back key.
 */
package com.fenterex.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenterex.R;
import com.fenterex.adapter.DashBoardAdapter;
import com.fenterex.company.EditCompanyActivity;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.profileSettings.ProfileSettingsActivity;
import com.fenterex.webservice.LocalService;

public class DashboardActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * variable declaration
	 */
	private GridView grid_view;
	/**
	 * Static, so it outlives this instance and other classes can reach it; onCreate dismisses any
	 * dialog still held here before replacing it, so only the newest dialog stays referenced.
	 */
	public static ProgressDialog progress_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_dashboard_layout);

		ApplicationClass app = ((ApplicationClass) this.getApplication());

		// For user name U and company C the title reads "Welcome U (C)".
		String activity_header = "Welcome " + app.getUser_name() + " ("+app.getCompanyName()+")";
		getActionBar().setTitle(activity_header);

		Resources res = getResources();
		TypedArray list_array = res
				.obtainTypedArray(R.array.admin_dashboard_icons);

		grid_view = (GridView) findViewById(R.id.dashboard_grid_view);
		grid_view.setOnItemClickListener(this);

		// Portrait forces three columns; in other orientations the column count comes from the
		// layout.
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			grid_view.setNumColumns(3);

		/* add icons to drawable */
		Drawable[] list_icon = new Drawable[list_array.length()];
		// Every drawable is copied out first, because the TypedArray must not be read after
		// recycle() releases it.
		for (int i = 0; i < list_array.length(); i++)
			list_icon[i] = list_array.getDrawable(i);
		list_array.recycle();

		/* set adapter to list */
		DashBoardAdapter dashBoardAdapter = new DashBoardAdapter(this,
				list_icon);
		grid_view.setAdapter(dashBoardAdapter);

		/* call service if sync flag is true */
		String sync_flag = getIntent().getExtras().getString("flag");

		// The launching intent must carry extras with a "flag" string. The match ignores case, so
		// "TRUE" also starts the sync, and any other value skips it.
		if (sync_flag.equalsIgnoreCase("true")) {

			/* start the local service */
			Intent i = new Intent(DashboardActivity.this, LocalService.class);
			// The application object itself travels as an extra, so ApplicationClass must match a
			// putExtra overload such as Parcelable or Serializable for this to compile.
			i.putExtra("app", app);
			
			/*remove dialog fist if running */
			if(progress_dialog != null) {
				progress_dialog.dismiss();
				progress_dialog =null;
			}
			
			progress_dialog = new ProgressDialog(DashboardActivity.this);
			progress_dialog.setMessage("Loading please wait..");
			progress_dialog.setCancelable(false);
			// Shown before startService so the user waits while the service runs. Being
			// non-cancelable, it stays up until something dismisses it through the static field.
			progress_dialog.show();
			startService(i);

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.admin_dashboard_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_setting:
			Intent intent = new Intent(this, ProfileSettingsActivity.class);
			startActivity(intent);
			break;

		case R.id.menu_share_app:

			DataBaseHelper dbCopy = new DataBaseHelper(DashboardActivity.this);
			// Runs the database pull on a new DataBaseHelper bound to this activity.
			dbCopy.pullDataBaseFromTablet();
			break;

		case R.id.menu_logout:
			Log.i("info", "Service is already running' we are stoping");
			// Logout goes through onBackPressed so a logged-in user gets the same confirmation
			// dialog.
			onBackPressed();
			break;
		}

		// Handled items still return the superclass result rather than true.
		return super.onOptionsItemSelected(item);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	/**
	 * this methods is for select any menu from dashboard like driver ,vehicle
	 * etc..
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		Log.i("info", "Item Pressed at position :: " + pos);
		grid_view.setSelection(pos);

		// Positions 0 to 7 each open one screen; a tap on any later position only logs and sets
		// the selection.
		switch (pos) {

		case 0: 
			Intent driverCard = new Intent(this, DriverCardsActivity.class);
			startActivity(driverCard);
			break;

		case 1:

			Intent vehicleCard = new Intent(this, VehicleCardsActivity.class);
			startActivity(vehicleCard);
			break;

		case 2:

			Intent deviceCard = new Intent(this, DeviceCardsActivity.class);
			startActivity(deviceCard);
			break;

		case 3:

			Intent dispatchCard = new Intent(this, DispatchCardsActivity.class);
			startActivity(dispatchCard);
			break;

		case 4:
			Intent editCompany = new Intent(this, EditCompanyActivity.class);
			startActivity(editCompany);
			break;
			
		case 5:
			Intent studentCard = new Intent(this, StudentCardsActivity.class);
			startActivity(studentCard);
			break;
		case 6:
			Intent tagIntent=new Intent(this, TagCardsActivity.class);
			startActivity(tagIntent);
			break;
		case 7:
			Intent logIntent=new Intent(this, ShowLogActivity.class);
			startActivity(logIntent);
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		try {
			ApplicationClass app = ((ApplicationClass) this.getApplication());
			Log.i("ingo", "isLogin " + app.getLogin());
			// Only a logged-in user gets the confirmation; otherwise the default back behaviour
			// runs.
			if (app.getLogin()) {
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle("Warning");
				alert.setMessage("You will be Logged out !!");
				alert.setButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logout happens only on Ok; Cancel just closes the dialog and leaves the
						// dashboard open.
						new CommonFunction(DashboardActivity.this)
								.logOutFromApp(true);
						dialog.dismiss();
					}
				});
				alert.setButton2("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
				alert.show();
			} else
				super.onBackPressed();
		} catch (Exception e) {
			// Any exception while building the dialog is only printed, so that back press then
			// does nothing.
			e.printStackTrace();
		}
	}

}
