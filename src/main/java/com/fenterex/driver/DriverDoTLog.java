/*
 * Displays one day of the driver's log as a FusionCharts Gantt chart inside a WebView, beside the
 * driver's name, licence number and address read through DriverDetailDao. onCreate fills those
 * fields and the date label, then waits for the first layout pass so the chart area's height is
 * known before drawGraph builds the HTML page. drawGraph feeds the page XML returned by
 * CommonFunction.getDriverLog. The previous and next buttons move the shown date one day at a time
 * inside a fifteen-day window, and showGraph shifts the label's date and redraws the chart for it.
 */
package com.fenterex.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.beans.DriverBean;
import com.fenterex.dao.DriverDetailDao;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.driverlog.DriverLogStateTimeInterface;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CustomAlertDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows the driver's log as a FusionCharts graph in a WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DriverDoTLog extends Activity implements View.OnClickListener,
		DriverLogStateTimeInterface {

	private AppPreferences mPrefs;
	/**
	 * Pixel height of dot_layout. It is zero until the first global layout callback runs, and
	 * drawGraph subtracts it, so drawGraph relies on it being set first.
	 */
	private int tempHeight;// save the height which willbe determine after the
							// screen ready
	private RelativeLayout rl;

	/**
	 * dayCount and dayOffset always sum to 15, because each button press moves one unit from one
	 * to the other. That sum is what showGraph checks before drawing.
	 */
	private int dayCount = 15;// remaining days that can be stepped backward

	private int dayOffset = 0;// days stepped back from today

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testgraph);

		mPrefs = AppPreferences.getAppPreferences(this);
		Button prevdate = (Button) findViewById(R.id.btn_previous_date);
		Button nextdate = (Button) findViewById(R.id.btn_next_date);

		prevdate.setOnClickListener(this);
		nextdate.setOnClickListener(this);
		showDateAsProfile();// show date according to profile

		showDetails();
		rl = (RelativeLayout) findViewById(R.id.dot_layout);
		ViewTreeObserver vto = rl.getViewTreeObserver();

		// The layout height is only known after layout, so the first chart is drawn here rather
		// than in onCreate. The listener removes itself so later layouts do not redraw the chart.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				tempHeight = rl.getHeight();
				rl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				drawGraph(DateTimeConverterFunction.getDefaultSecond());
			}
		});
	}

	/**
	 * Copies the driver's profile name, licence number and address into read-only text fields. Any
	 * exception is logged, and the fields keep their layout values.
	 */
	private void showDetails() {
		boolean dbManagerOpened = false;
		DataBaseHelper dbManager = null;
		boolean cursorOpened = false;
		Cursor driverDetailCursor = null;
		try {
			DriverDetailDao driverDetail = new DriverDetailDao();
			DriverBean driverBean = driverDetail
					.getParticularDriverDetail(this);
			((TextView) findViewById(R.id.edt_driver_name)).setText(driverBean
					.getProfileDriverName());
			((TextView) findViewById(R.id.edt_driver_name)).setEnabled(false);
			((TextView) findViewById(R.id.edt_vehicle_no)).setText(driverBean
					.getLicenseNo());
			((TextView) findViewById(R.id.edt_vehicle_no)).setEnabled(false);
			((TextView) findViewById(R.id.edt_address)).setText(driverBean
					.getAddressDetails());
			((TextView) findViewById(R.id.edt_address)).setEnabled(false);
		} catch (Exception e) {
			Log.i("info", "Exception in :" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursorOpened) {
				driverDetailCursor.close();
			}
			if (dbManagerOpened) {
				dbManager.close();
			}
		}
	}

	/**
	 * Sizes the chart in dp from the screen metrics and fetches the log XML for the given seconds
	 * value, using company_id and user_id from preferences. It then loads a page that renders the
	 * Gantt chart. Exceptions are only printed.
	 */
	private void drawGraph(long seconds) {
		try {

			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			int width = displaymetrics.widthPixels;
			int height = displaymetrics.heightPixels;
			float scaleFactor = displaymetrics.density;

			int myWidthInDp = (int) (width / scaleFactor);
			int myHeightInDp = (int) (height / scaleFactor);
			// The measured layout height plus 85 dp is subtracted. For example, at 1920 px high
			// with density 3 the screen is 640 dp; with tempHeight 600 px (200 dp) this leaves 640
			// - 285 = 355 dp.
			myHeightInDp = myHeightInDp - ((int) (tempHeight / scaleFactor) + 85);

			CommonFunction cf = new CommonFunction(this);
			String driverLogXMLData = cf
					.getDriverLog(mPrefs.getStringValue("company_id", "")/*
																		 * companyId
																		 */,
							mPrefs.getStringValue("user_id", "")/* userId */,
							seconds + "");
			// The page loads FusionCharts.js from the app assets and renders into chartContainer,
			// using the dp width and height and the driver log XML as chart data.
			final String html = "<html>  \t\t"
					+ "<head>  \t\t\t<title>Multi Series Step Line Chart</title>"
					+ "\t\t\t\t<script type=\"text/javascript\" src=\"file:///android_asset/FusionCharts.js\"></script>"
					+ "\t\t\t</head>         <body> \t\t\t"
					+ "<div align='center' id=\"chartContainer\">FusionCharts XT will load here!</div>"
					+ "\t\t\t\t<script type=\"text/javascript\">    "
					+ "\t\t\t\tvar myChart = new FusionCharts( \"Gantt\",\"myChartId\", \" "
					+ myWidthInDp
					+ " \",\" "
					+ myHeightInDp
					+ " \", \"0\", \"1\" );   "
					+ "\t\t\t\tmyChart.setXMLData(\""
					+ driverLogXMLData
					+ "\");    "
					+ " \t \t\tmyChart.render(\"chartContainer\"); \t\t\t\t</script>     "
					+ "\t</body> \t</html>";

			WebView web_view = (WebView) findViewById(R.id.web_view);
			// JavaScript must be enabled, or the chart script never runs.
			web_view.getSettings().setJavaScriptEnabled(true);
			web_view.loadDataWithBaseURL(null, html, "text/html", "UTF-8",
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * Show Date in View As in Profile
	 */
	private void showDateAsProfile() {
		ApplicationClass application = ((ApplicationClass) getApplication());
		TextView txt_date = (TextView) findViewById(R.id.txt_date_view);

		SimpleDateFormat sdf = new SimpleDateFormat(
				mPrefs.getStringValue("date_format", ""));

		// Sets the label to the current date in the profile's date_format pattern. showGraph later
		// parses this same text back with that pattern.
		Date date = new Date();
		Log.i("xml", "date " + date);
		String startDate = sdf.format(date);
		txt_date.setText(startDate);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_previous_date:
			// Stepping back is allowed while dayCount is above 1, giving at most 14 steps. For
			// example, from 15/0 one press gives dayCount 14 and dayOffset 1.
			if (dayCount <= 15 && dayCount > 1) {
				dayCount = dayCount - 1;
				dayOffset = dayOffset + 1;
				Log.i("info", "m before show graph btn_previous_date"
						+ dayCount);
				Log.i("info", "n before show graph btn_previous_date"
						+ dayOffset);
				// The -1 moves the label one day earlier. The second argument is the sum, which is
				// always 15.
				showGraph(-1, dayCount + dayOffset);
			} else {
				new CustomAlertDialog(
						this)
						.showAlert("Alert!", "You have exceed limit", 0,
								R.drawable.ic_alert_red, "YES", "", null);
			}
			break;
		case R.id.btn_next_date:
			// Forward steps are allowed only after stepping back, so the date never passes the
			// starting day.
			if (dayOffset > 0 && dayOffset < 15) {
				dayCount = dayCount + 1;
				dayOffset = dayOffset - 1;
				Log.i("info", "m before show graph btn_next_date" + dayCount);
				Log.i("info", "n before show graph btn_next_date" + dayOffset);
				showGraph(1, dayCount + dayOffset);
			} else {
				new CustomAlertDialog(
						this)
						.showAlert("Alert!", "You have exceed limit", 0,
								R.drawable.ic_alert_red, "YES", "", null);
			}
			break;
		}

	}

	/**
	 * Parses the label's text with the profile pattern, moves it by adddate days, writes it back,
	 * and draws the chart for that date's seconds from getSecondFromDate. If the label cannot be
	 * parsed, the calendar keeps the current time, so the shift is taken from now.
	 */
	private void showGraph(int adddate, int m_date) {
		if (m_date == 15) {
			ApplicationClass application = (ApplicationClass) getApplication();
			TextView txtDate = (TextView) findViewById(R.id.txt_date_view);

			String dateString = (String) txtDate.getText();
			Log.i("info", "dateString 1 " + dateString);
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(
					mPrefs.getStringValue("date_format", ""));

			try {
				c.setTime(sdf.parse(dateString));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			c.add(Calendar.DATE, adddate); // number of days to add
			dateString = sdf.format(c.getTime());
			Log.i("info", "dateString 2 " + dateString);
			txtDate.setText(dateString);
			try {
				Date date = sdf.parse(dateString);
				Log.i("info", "date on show graph " + date);
				long sec = DateTimeConverterFunction.getSecondFromDate(date);
				Log.i("info", "sec at show graph " + sec);
				drawGraph(sec);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void driverLogStateTotalTime(String offDutyTotalTime,
			String sbTotalTime, String onDutyTotalTime, String drivingTotalTime,
			String driverId, String driverName, View dutyLayout,
			boolean logExistForSelectDate, int requestCode) {

	}

	/**
	 * super.onBackPressed finishes this activity, and the dashboard is then started with ISFIRST
	 * set to false.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(DriverDoTLog.this,
				DriverDashBoardSecondActivity.class);
		intent.putExtra("ISFIRST", false);
		startActivity(intent);
	}
}
