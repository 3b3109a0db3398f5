/*
 * Shows, as a dialog-styled screen, the stops passed in by DispatchMapActivity, and opens the
 * orders of a tapped stop. The stop list and the selected date come from intent extras. An empty
 * list shows an error text instead of the list. Tapping a stop loads its orders for the selected
 * date, converted to yyyy-MM-dd, and opens DriverOrderDetailsActivity, or shows a toast when there
 * are none. The cross button closes the screen through onBackPressed.
 */
package com.fenterex.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.adapter.DispatchOrderListAdapter;
import com.fenterex.adapter.DispatchStopsListAdapter;
import com.fenterex.beans.OrdersBean;
import com.fenterex.beans.StopsBean;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.pod.OrderListTask;
import com.fenterex.preferences.AppPreferences;

import java.util.ArrayList;

public class DispatchStopDialogActivity extends Activity implements
		View.OnClickListener {

	private DispatchStopsListAdapter dispatchStopsListAdapter;
	private DispatchOrderListAdapter dispatchOrderListAdapter;
	private AppPreferences mPrefs;
	private ArrayList<StopsBean> stopList;

	private String selectDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Taps outside the dialog are ignored, so only the cross button or back closes it.
		this.setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_dispatch_stop_dialog);

		ImageButton imgCross = (ImageButton) findViewById(R.id.btn_cross);
		imgCross.setOnClickListener(this);
		
		stopList = (ArrayList<StopsBean>) getIntent()
				.getSerializableExtra("STOP_LIST");
		selectDate = getIntent().getStringExtra("selected_date");

		mPrefs = AppPreferences.getAppPreferences(this);
		TextView errorTxt;

		// Only one of the list and the error text is made visible here; the other keeps whatever
		// visibility the layout gives it.
		if (stopList.size() > 0) {
			ListView list = (ListView) findViewById(R.id.trip_list);
			list.setVisibility((View.VISIBLE));
			dispatchStopsListAdapter = new DispatchStopsListAdapter(this,
					stopList);
			list.setAdapter(dispatchStopsListAdapter);
			list.setOnItemClickListener(stopClickListner);
		} else {
			errorTxt = (TextView) findViewById(R.id.txt_error_msg);
			errorTxt.setVisibility(View.VISIBLE);
		}

	}

	AdapterView.OnItemClickListener stopClickListner = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes the adapter built from stopList, so the bean is the tapped
			// stop.
			StopsBean bean = (StopsBean) dispatchStopsListAdapter.getItem(position);
			ArrayList<OrdersBean> orderList = new OrderListTask(
					DispatchStopDialogActivity.this).getDispatchOrder(bean,
					DateTimeConverterFunction.convertDateFormat(selectDate,
							mPrefs.getStringValue("date_format", ""),
							"yyyy-MM-dd"));
			// Orders are queried on every tap, so the result reflects the database at that moment.
			if (orderList.size() > 0) {
				Intent intent = new Intent(DispatchStopDialogActivity.this,
						DriverOrderDetailsActivity.class);
				intent.putExtra("ORDER_LIST", orderList);
				startActivity(intent);

			} else {
				Toast.makeText(DispatchStopDialogActivity.this,
						"No Order for this Stop.", Toast.LENGTH_SHORT).show();
			}

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dispatch_stop_dialog, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Onclick Event. Helps to detect which view is clicked.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cross:
			onBackPressed();
			break;
		}

	}
}
