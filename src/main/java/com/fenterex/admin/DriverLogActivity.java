/*
 * Shows one driver's log for one day. onCreate reads the driver id and the day, in seconds, from
 * the launching intent, and calls updateLog once the layout is measured. updateLog fills the date
 * label and the driver's details from DriverDetailDao. drawDriverLog then fetches the chart XML
 * from CommonFunction, writes it to Data.xml in the app's files directory and loads a page in the
 * WebView that points a FusionCharts Gantt chart at that file. The previous and next buttons shift
 * the shared seconds field by a day, show a progress dialog and rerun updateLog, which dismisses
 * it after drawing.
 */
package com.fenterex.admin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.beans.DriverBean;
import com.fenterex.dao.DriverDetailDao;
import com.fenterex.driverlog.DriverLogStateTimeInterface;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.profileSettings.CommonSettings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DriverLogActivity extends Activity implements View.OnClickListener, DriverLogStateTimeInterface {
	private AppPreferences mPrefs;
	private ApplicationClass appClass = null;
	private ProgressDialog progress_dialog;
	private String currentDate = null;
	/**
	 * seconds is the shown day as epoch seconds and changes only in onClick; driverId is 0 when
	 * the intent carries no "driverId" extra.
	 */
	private long seconds = 0, driverId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mPrefs = AppPreferences.getAppPreferences(this);
			appClass = ((ApplicationClass) getApplicationContext());
			setContentView(R.layout.driver_log_layout);
			driverId=getIntent().getLongExtra("driverId", 0);
			// Without a "logDate" extra, the day defaults to
			// DateTimeConverterFunction.getDefaultSecond().
			seconds=getIntent().getLongExtra("logDate", DateTimeConverterFunction.getDefaultSecond());
			// The chart takes its width from the WebView, so the first load waits for the first
			// layout.
			findViewById(R.id.driver_log).post(new Runnable() {
				@Override
				public void run() {
					updateLog(driverId,seconds);
				}
			});
		} catch (Exception e) {
			Log.i("Info",
					"Exception in DriverLogActivity :: " + e.getMessage());
			e.printStackTrace();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Refreshes the header fields and the chart for the given driver and day; onClick also calls
	 * it after each day change.
	 */
	private void updateLog(long driverId, long seconds) {
		try {
			// When driverId is 0, currentDate keeps its earlier value, so the date label shows the
			// old date, or nothing on the first call.
			if(driverId!=0)
				currentDate = new CommonSettings(this).getFormattedDate(seconds);
			
			TextView lblDriverName = (TextView) findViewById(R.id.lbl_drivername);

			Button prev = (Button) findViewById(R.id.btn_previous_date);
			Button next = (Button) findViewById(R.id.btn_next_date);
			TextView dateView = (TextView) findViewById(R.id.txt_date_view);

			EditText truckNo = (EditText) findViewById(R.id.edt_truck_no);
			EditText lincenseNo = (EditText) findViewById(R.id.edt_license_no);
			EditText driverNo = (EditText) findViewById(R.id.edt_driver_no);
			EditText driverContact = (EditText) findViewById(R.id.edt_contact_no);
			
			// The truck number is cleared on every refresh because the driver record does not fill
			// it, unlike the other fields.
			truckNo.setText("");
			
			// Setting the listeners again on each refresh only replaces the previous ones.
			prev.setOnClickListener(this);
			next.setOnClickListener(this);
			
			dateView.setText(currentDate);

			DriverDetailDao driverDetail = new DriverDetailDao();
			DriverBean driverBean = driverDetail.getDriverInfo(this,String.valueOf(driverId));

			lblDriverName.setText(new CommonSettings(this).getProfileName(driverBean.getDriverFirstName(), driverBean.getDriverMiddleName(), driverBean.getDriverLastName()));
			lincenseNo.setText(driverBean.getLicenseNo());
			driverNo.setText(driverBean.getDriverEmployeeNo());
			driverContact.setText(driverBean.getContactNo());

			// The chart uses the same seconds value as the date label, plus the company id from
			// preferences, which is empty when unset.
			drawDriverLog(seconds,mPrefs.getStringValue("company_id", ""),String.valueOf(driverId));
			
			progress_dialog.dismiss();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.driver_log, menu);
		return true;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_previous_date:
			// 86400 seconds is one day, so 1700000000 becomes 1699913600.
			seconds = seconds - 86400;
			break;

		case R.id.btn_next_date:
			seconds = seconds + 86400;
			break;
		}
		// Each click creates a new dialog, which updateLog dismisses after drawing.
		progress_dialog = new ProgressDialog(this);
		progress_dialog.setMessage("Loading please wait..");
		progress_dialog.show();
		updateLog(driverId, seconds);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void drawDriverLog(long start_date,String company_id, String driver_id) {
		try {
			CommonFunction cf = new CommonFunction(this);
			String chartXML = cf.getDriverLog(company_id, driver_id, String.valueOf(start_date));

			try {
				File file = new File(getFilesDir() + File.separator
						+ "Data.xml");
				// Any existing Data.xml is deleted and recreated, so the chart reads only the day
				// just fetched.
				if (!file.exists()) {
					file.createNewFile();
				} else {
					file.delete();
					file.createNewFile();
				}

				BufferedWriter bufferedWriter = new BufferedWriter(
						new FileWriter(file));
				bufferedWriter.write(chartXML.toString());
				bufferedWriter.flush();
				bufferedWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			WebView web_view = (WebView) findViewById(R.id.driver_log);
			WebSettings webSettings = web_view.getSettings();
			webSettings.setPluginState(WebSettings.PluginState.ON);
			// JavaScript must be enabled for the FusionCharts script files, and plugins are
			// switched on for Gantt.swf.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLoadWithOverviewMode(true);

			// The chart width is the WebView width less 20 pixels, which is why onCreate posts the
			// first load; the height is fixed at 380. The script files resolve against the asset
			// base URL, while the XML URL is an absolute path into the files directory.
			String html = "<html>" +
					"  <head>" +
					"   <title>Multi Series Step Line Chart</title>" +
					"   <script type='text/javascript' src='FusionChartsExportComponent.js'></script>" +
					"   <script type='text/javascript' src='FusionCharts.js'></script>" +
					"   <script type='text/javascript' src='FusionCharts.HC.Widgets.js'></script>" +
					"   <script type='text/javascript' src='jquery.min.js'></script>" +
					"  </head>" +
					"  <body>" +
					"   <div id='chartdiv'>" +
					"Chart will Load here" +
					"\t\t<script>" +
					"    \t\t var chart = new FusionCharts('Gantt.swf', 'ChartId', '"+(web_view.getWidth()-20)+"', '380', '0', '1');" +
					"    \t\t chart.setXMLUrl('"+getFilesDir() + File.separator + "Data.xml"+"');" +
					"     \t chart.render('chartdiv');" +
					"   \t</script>" +
					"   </div>" +
					"  </body>" +
					" </html>";

			web_view.loadDataWithBaseURL("file:///android_asset/", html,"text/html", "UTF-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// CommonFunction.getDriverLog reports the day's totals here; the chart shows them itself.
	@Override
	public void driverLogStateTotalTime(String offDutyTotalTime, String sbTotalTime, String onDutyTotalTime, String drivingTotalTime,
			String driverId, String driverName, View driverDutyLayout,
			boolean logExistForSelectDate,int requestCode) {}
}
