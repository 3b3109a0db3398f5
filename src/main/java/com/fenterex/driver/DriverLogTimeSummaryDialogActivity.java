/*
 * Shows a dialog-styled summary of the driver's hours from the SyncDriverLogTimes web service.
 * onCreate looks up the user's DB_ID and COMPANY_DB_ID in VW_USER, builds a signed time-zone
 * offset, and passes both with today's date to callWebServcie. WebServiceHandler then calls back
 * handleSyncDriverLogTimes, named by string, which fills six text fields with used and remaining
 * driving, on-duty and weekly hours. The failure paths hide the shared progress dialog.
 */
package com.fenterex.driver;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class DriverLogTimeSummaryDialogActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private AppPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.dot_time_dialog);
		setTitle("Driver Log");

		mPrefs = AppPreferences.getAppPreferences(this);
		DataBaseCommonFunction dbcf = new DataBaseCommonFunction();
		try {
			String query = "SELECT DB_ID,COMPANY_DB_ID FROM VW_USER WHERE USER_ID = "
					+ mPrefs.getStringValue("user_id", "");
			Log.i("info", "sql at ger " + query);
			// A lookup failure lands in the catch, which hides the progress dialog, so no service
			// call is made.
			Map<String, String> drivermap = dbcf.getSingleRowValueMap(query,
					this);

			Log.i("info",
					"driver_db_id " + drivermap.get("DB_ID"));
			
			/*
			 * Fetch Device Time ZOne
			 */
			CommonFunction cmf =  new CommonFunction();
			float timeZone = cmf.getTimeZoneDifference();
			/*
			 * addindg +sign with timezone
			 */
			String timeInterval = "";
			// Positive offsets get an explicit plus sign, so 5.5 becomes "+5.5". A value of -4.0
			// already carries its sign, and 0.0 stays unsigned.
			if(timeZone>0){
				timeInterval = "+"+timeZone;
			}else{
				timeInterval = timeZone+"";
			}
			
			callWebServcie(drivermap.get("COMPANY_DB_ID"),
					drivermap.get("DB_ID") ,timeInterval);
		} catch (Exception e) {
			e.printStackTrace();
			CommonProgressDialog.hideProgDialog();
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	/**
	 * Sends userId, companyId, timeInterval and today's date as MM/dd/yyyy. Without a network the
	 * service is not called and the progress dialog is hidden. The callback name passed as a
	 * string must match handleSyncDriverLogTimes exactly.
	 */
	private void callWebServcie(String custDBid, String userDbId,String timeInterval) {
		try {
			String todaydate = DateTimeConverterFunction
					.todayDate("MM/dd/yyyy");

			Map<String, String> dataToSync = new HashMap<String, String>();
			dataToSync.put("userId", userDbId);
			dataToSync.put("companyId", custDBid);
			dataToSync.put("timeInterval", timeInterval);
			dataToSync.put("date", todaydate);
			if (CommonFunction.isNetworkAvailable(this)) {
				WebServiceHandler.getServiceInstance(this, DriverLogTimeSummaryDialogActivity.this).initWebService(
						"SyncDriverLogTimes", "handleSyncDriverLogTimes",
						dataToSync);
			} else {
				CommonProgressDialog.hideProgDialog();
			}
		} catch (Exception e) {
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the first row of the response is read. For each of its keys, one containing x_RESULT
	 * leads to a check of the x_RESULT value: on Success the six fields are set, and otherwise the
	 * progress dialog is hidden. Every key without x_RESULT also hides it. An empty list throws on
	 * get(0) and lands in the catch, which hides it too.
	 */
	public void handleSyncDriverLogTimes(SoapObject obj) {
		try {
			List<Map<String, Object>> list = WebServiceHandler
					.filterResponseToList(obj);
			if (list != null) {
				Map<String, Object> map = list.get(0);
				for (Object key : map.keySet()) {
					if (key.toString().contains("x_RESULT")) {
						if (map.get("x_RESULT").toString()
								.equalsIgnoreCase("Success")) {
							String dailyInHour = map.get("x_DAILY_TIME").toString();
							TextView txtTimeToDriving = (TextView) findViewById(R.id.txt_driving_val);
							txtTimeToDriving.setText("  --  " + dailyInHour);
							
							// Passes the 11-hour daily driving limit and the driven time to
							// getTimeDiffernce, and its result fills the driving-available field.
							// The on-duty pair below uses 14 and the weekly pair uses 70 in the
							// same way.
							dailyInHour = DateTimeConverterFunction.getTimeDiffernce(11/*(11 - hours is dailyLimit hours)*/, dailyInHour);
							TextView txt_driving_available = (TextView) findViewById(R.id.txt_drivingaval_val);
							txt_driving_available.setText("  --  " + dailyInHour);
							
							
							dailyInHour = map.get("x_ON_DUTY_TIME").toString();
							TextView txt_time_onduty_val = (TextView) findViewById(R.id.txt_time_onduty_val);
							txt_time_onduty_val.setText("  --  " + dailyInHour);
							
							dailyInHour = DateTimeConverterFunction.getTimeDiffernce(14/*(14 - hour is dailyOnDutyLimit hours)*/, dailyInHour);
							TextView txt_time_ondutyaval_val = (TextView) findViewById(R.id.txt_time_ondutyaval_val);
							txt_time_ondutyaval_val.setText("  --  " + dailyInHour);
							
							
							dailyInHour = map.get("x_WEEKLY_TIME").toString();
							TextView txt_time_totalworked_val = (TextView) findViewById(R.id.txt_time_totalworked_val);
							txt_time_totalworked_val.setText("  --  " + dailyInHour);
							
							dailyInHour = DateTimeConverterFunction.getTimeDiffernce(70/*(70 - Weekly Hour)*/, dailyInHour);
							TextView txt_time_avail_val = (TextView) findViewById(R.id.txt_time_avail_val);
							txt_time_avail_val.setText("  --  " + dailyInHour);
						} else {
							CommonProgressDialog.hideProgDialog();
						}
					} else {
						CommonProgressDialog.hideProgDialog();
					}
				}
			}else{
				CommonProgressDialog.hideProgDialog();
			}
		} catch (Exception e) {
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}
	}
}
