/*
 * Lists the driver's dispatches for one day as cards in a grid, starting with today, and lets the
 * driver switch days through a limited date picker in the action bar. Tapping a card checks
 * TBL_STUDENT_INFO for students tied to that dispatch as pickup or drop-off. It then opens either
 * the student map or the regular dispatch map, passing the dispatch bean and the selected date
 * text. The progress dialog is shown before each load and hidden at the end of showDispatch. Back
 * navigation reopens the driver dashboard with "ISFIRST" false.
 */
package com.fenterex.driver;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenterex.R;
import com.fenterex.adapter.DriverPanelDispatchCardAdapter;
import com.fenterex.beans.DispatchBean;
import com.fenterex.dao.DispatchDetailDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.picker.CustomDatePickerInterface;
import com.fenterex.picker.CustomLimitedDatePicker;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.student.StudentDispatchSecondMapActivity;

import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DriverPanelDispatchCardActivity extends Activity implements AdapterView.OnItemClickListener, CustomDatePickerInterface {

	private GridView grid_view;
	private DispatchDetailDao dispatchDetail;
	private List<DispatchBean> dispatchDetailObjectList;
	/**
	 * Date text passed to the map screens. It starts as today in the preference date format and is
	 * replaced by the date the picker returns.
	 */
	private String selectDate;
	private AppPreferences mPrefs;
	private MenuItem date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_card_layout);

		mPrefs = AppPreferences.getAppPreferences(this);

		CommonProgressDialog.showProgDialog(this);
		ActionBar action_bar = getActionBar();
		String activity_header = getString(R.string.dispatch);
		action_bar.setTitle(activity_header);
		grid_view = (GridView) findViewById(R.id.dashboard_grid_view);
		Resources res = getResources();
		// Portrait uses two columns; in other orientations the layout's own column count applies.
		if(res.getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			grid_view.setNumColumns(2);
		}
		dispatchDetail = new DispatchDetailDao();
		selectDate =DateTimeConverterFunction.todayDate(mPrefs.getStringValue("date_format", ""));
		showDispatch(DateTimeConverterFunction.getDefaultSecond());
	}

	@SuppressLint("SimpleDateFormat")
	private void showDispatch(long defaultSecond) {

		dispatchDetailObjectList = dispatchDetail.getDispatchDetailForDriver(this,defaultSecond);
		SimpleDateFormat sdfDate = new SimpleDateFormat(mPrefs.getStringValue("date_format", ""));
		String strDate = sdfDate.format(DateTimeConverterFunction.getDateFromSecond(defaultSecond));
		DriverPanelDispatchCardAdapter driver_card_adapter = new DriverPanelDispatchCardAdapter(this,dispatchDetailObjectList,strDate);
		try {
			grid_view.setAdapter(driver_card_adapter);
			grid_view.setOnItemClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("info", "There is no Dispatch card to manipulate");
		}
		CommonProgressDialog.hideProgDialog();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dispatch_log_menu, menu);
		date=menu.findItem(R.id.show_date);
		// The menu item's title shows the current day; getDate replaces it with the picked date.
		date.setVisible(true).setTitle(DateTimeConverterFunction.todayDate(mPrefs.getStringValue("date_format", "")));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.show_date:
			CustomLimitedDatePicker mDateFragment = new CustomLimitedDatePicker(item.getItemId(), this);
			// The retention setting "device_data_retaintation" (default "15") is passed to the
			// picker as its limit; a non-numeric stored value makes parseInt throw.
			mDateFragment.showDatePicker(Integer.parseInt(mPrefs.getStringValue("device_data_retaintation", "15")));
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos indexes the same list that was given to the adapter, so the two must stay in step.
		final DispatchBean dispatch_bean = dispatchDetailObjectList.get(pos);
		startDispatchTripActivity(dispatch_bean, pos);
	}

	private void startDispatchTripActivity(final DispatchBean dispatch_bean, int position) {
		CommonProgressDialog.hideProgDialog();
		
		//check if any studenInformation is available within dispatch
		String dispatchId = dispatch_bean.getDispatchId();
		// The escaped id is quoted as an SQL literal and matched against both the pickup and
		// drop-off dispatch columns; any non-empty result selects the student map.
		String quotedDispatchId = DatabaseUtils.sqlEscapeString(String.valueOf(dispatchId));
		String sql = "SELECT STUDENT_INFO_ID FROM TBL_STUDENT_INFO WHERE (STUDENT_PICK_UP_DISPATCH_ID = "+quotedDispatchId+" "+
						"OR STUDENT_DROP_OFF_DISPATCH_ID = "+quotedDispatchId+" ) ;";
		Log.i("info", "dispatch map Sql  :"+sql);
		String studentInfoId = new DataBaseCommonFunction().getSingleValue(sql, this);
		Log.i("info", "studentInfoId  :"+studentInfoId);
		
		if(studentInfoId!=null && !studentInfoId.equals(""))
		{
			Log.i("info", " in StudentDispatchMapActivity");
			Intent i3 = new Intent(this, StudentDispatchSecondMapActivity.class);
			i3.putExtra("DISPATCH_BEAN", dispatch_bean);
			i3.putExtra("SELECTDATE", selectDate);
			startActivity(i3);	
		} else{
			Log.i("info", " in DispatchMapActivity");
			Intent i3 = new Intent(this, DispatchMapActivity.class);
			i3.putExtra("DISPATCH_BEAN", dispatch_bean);
			i3.putExtra("SELECTDATE", selectDate);
			startActivity(i3);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes this activity, and the dashboard is then started
		// explicitly.
		Intent i = new Intent(this, DriverDashBoardSecondActivity.class);
		i.putExtra("ISFIRST", false);
		startActivity(i);
	}

	@Override
	public void getDate(int view_id, String year, String month, String dayOfMonth, String dateFormat) {
		date.setTitle(dateFormat);
		CommonProgressDialog.showProgDialog(this);
		// The picker's month, day and year strings are joined as month/day/year with "12:00:00 am"
		// and parsed with the pattern "MM/dd/yyyy" to get the day's value in seconds.
		long sec = DateTimeConverterFunction.getDateTimeInSeconds("MM/dd/yyyy", month + "/" + dayOfMonth + "/" + year + " 12:00:00 am");
		showDispatch(sec);
		// selectDate changes only after the grid is reloaded, so the map screens receive the
		// picked date.
		selectDate = dateFormat;
	}

}
