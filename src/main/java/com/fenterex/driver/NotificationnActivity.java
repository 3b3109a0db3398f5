package com.fenterex.driver;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.adapter.IndividualMessageAdapter;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.MessageBean;
import com.fenterex.picker.CustomDatePicker;
import com.fenterex.picker.CustomDatePickerInterface;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class NotificationnActivity extends Activity implements
		CustomDatePickerInterface {

	private TextView header_txt;
	private AppPreferences mPrefs;
	private ApplicationClass app = null;
	private ActionBar actionBar;
	private MenuItem date;
	private String targetDateProfileFormat;
	private String callFunctionToActivity;
	private long minutes;
	private ArrayList<MessageBean> msgBeanList;
	private Object object;

	/**
	 * Called when the activity is first created. @param savedInstanceState If
	 * the activity is being re-initialized after previously being shut down
	 * then this Bundle contains the data it most recently supplied in
	 * onSaveInstanceState(Bundle). <b>Note: Otherwise it is null.</b>
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Today's date at 12:00:00 am is built in the user's "date_format" and converted with the
		// "MM/dd/yyyy " pattern, the same month/day/year order that getDate sends later.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notificationn_act);

		mPrefs = AppPreferences.getAppPreferences(NotificationnActivity.this);
		app = (ApplicationClass) getApplication();
		actionBar = (NotificationnActivity.this).getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("Notifictions");
		/* Initializing the actionBar with Date format */
		String todayDate = DateTimeConverterFunction.todayDate(mPrefs
				.getStringValue("date_format", ""));

		DateTimeConverterFunction dt = new DateTimeConverterFunction();
		String formattedDate = dt.getDateTimeInSecond("MM/dd/yyyy ", todayDate
				+ " 12:00:00 am", mPrefs.getStringValue("date_format", ""));
		/* accessing menthod showMessage passing formatted date */
		showMessage(formattedDate);
	}

	/**
	 * Initialize the contents of the Activity's standard options menu. You
	 * should place your menu items in to <var>menu</var>.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_chart, menu);
		date = menu.findItem(R.id.menu_date);

		date.setOnMenuItemClickListener(showDateClickListener);
		date.setVisible(true);

		date.setTitle(DateTimeConverterFunction.todayDate(mPrefs
				.getStringValue("date_format", "")));
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Initializing the actionbar showdate listener
	 */
	MenuItem.OnMenuItemClickListener showDateClickListener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			/* Accessing Datepicker Dialog */
			CustomDatePicker cdpkr = new CustomDatePicker(R.id.date_txt,
					NotificationnActivity.this);
			// R.id.date_txt comes back as view_id in getDate, which does not use it.
			cdpkr.showDatePicker();
			return true;

		}
	};

	/**
	 * 
	 * This method initialize the method to call webservice
	 * */
	private void showMessage(String targetDateProfileFormat2) {
		// The dialog is hidden only inside handleSyncMessages, once a response item has been
		// handled.
		CommonProgressDialog.showProgDialog(NotificationnActivity.this);

		// The offset string is sent unchanged as the timeInterval parameter on every request,
		// including those from the date picker.
		syncMessageInDB(targetDateProfileFormat2, "+5.5",
				"revertCallSyncMessage");

	}

	/**
	 * This method initialize the webservice call back
	 * */

	public void syncMessageInDB(String date, String timeZone,
			String callFunctionToActivity) {
		this.callFunctionToActivity = callFunctionToActivity;
		mPrefs = AppPreferences.getAppPreferences(NotificationnActivity.this);
		/* Method name */
		String webMethod = "SyncDriverMessages";
		/* Mapped parameters for web method */
		Map<String, String> parameters = new HashMap<String, String>();
		/* adding values to the parameter */
		parameters.put("userId", app.getUserDbId());
		// userId and companyId come from the application object, while insertInTblMessage reads
		// its ids from preferences instead.
		parameters.put("date", date);
		parameters.put("timeInterval", timeZone);
		parameters.put("companyId", app.getCompanyDbId());

		/* Accessing the WebServiceHandler for webservice call */
		WebServiceHandler.getServiceInstance(NotificationnActivity.this)
				.initWebService(webMethod, "handleSyncMessages", parameters);

	}

	/**
	 * 
	 * This method is used to publish the webservice call back
	 * 
	 * @param response
	 *            object is SoapObject
	 * */
	public void handleSyncMessages(SoapObject response) {
		// The name of this method must match the callback string passed to initWebService in
		// syncMessageInDB. Any exception, including a missing x_RESULT, is printed here and leaves
		// the list as it was.
		try {

			/* checking whether the response is empty or not */
			if (response.getPropertyCount() != 0) {

				/* Looping the soap object to get the data */
				for (int i = 0; i < response.getPropertyCount(); i++) {
					/* Creating the objects */
					PropertyInfo pi = new PropertyInfo();
					/* getting the property from the soap object */
					response.getPropertyInfo(i, pi);
					// Every top-level property is cast to SoapObject before its nodes are read.
					SoapObject childSoap = (SoapObject) response
							.getProperty(i);
					CommonFunction comObj = new CommonFunction();
					/* Getting the soap value which are nested to that object */
					HashMap<String, Object> dataMap = comObj.getSoapNodes(childSoap);
					/* checking whether the map contains the key */
					if (dataMap.containsKey("x_DRIVERMESSAGEBEAN")) {

						/* getting the list from the hashmap */
						List<SoapObject> containList = (List<SoapObject>) dataMap
								.get("x_DRIVERMESSAGEBEAN");
						// The list is rebuilt for each top-level item that holds messages, so only
						// the last such item's messages reach the adapter.
						msgBeanList = new ArrayList<MessageBean>(
								containList.size());
						for (int j = 0; j < containList.size(); j++) {
							SoapObject soap = containList.get(j);
							String msg = containList.get(j)
									.getPropertyAsString("x_DESCRIPTION");
							String msgTime = containList.get(j)
									.getPropertyAsString("x_DATE");

							/* adding the setter and getter to message bean */
							MessageBean bean = new MessageBean();
							bean.setDateTime(soap.getPropertyAsString("x_DATE"));
							bean.setMsg(soap
									.getPropertyAsString("x_DESCRIPTION"));
							// Each message is added to the list and stored in TBL_NOTIFICATION
							// before x_RESULT is checked, so rows are stored whatever the result
							// is.
							msgBeanList.add(bean);

							/* inserting in the tblMessage table */
							insertInTblMessage(soap);

						}

						/* checking the result in the map */
						if (dataMap.get("x_RESULT").toString()
								.equalsIgnoreCase("Success")) {
							/* Hiding the progress dialog */
							CommonProgressDialog.hideProgDialog();
							/* Getting the listview from layout */
							ListView listView = (ListView) findViewById(R.id.listview);
							/* Creating the object for adapter */
							IndividualMessageAdapter msgAdapter = new IndividualMessageAdapter(
									NotificationnActivity.this, msgBeanList);
							/* setting the adapter to list view */
							listView.setAdapter(msgAdapter);
						} else {
							/* Hiding the progress dialog */
							CommonProgressDialog.hideProgDialog();
						}
					} else {
						/* Hiding the progress dialog */
						CommonProgressDialog.hideProgDialog();
						/* Showing the Toast */
						Toast.makeText(NotificationnActivity.this,
								"No Message", Toast.LENGTH_SHORT).show();
					}

				}

			}
		} catch (Exception e) {
			/* printing the exception */
			e.printStackTrace();
		}
	}

	/**
	 * This method is used to insert the data to tblMessage table
	 * 
	 * @param patameter
	 *            soapOpject
	 * @return void
	 * */
	private void insertInTblMessage(SoapObject soap) {
		// Ids come from preferences, and all four timestamps take the same getDefaultSecond value.
		ContentValues values = new ContentValues();
		// TBL_NOTIFICATION table
		values.put("COMPANY_ID",
				mPrefs.getStringValue("company_id", ""));
		values.put("DRIVER_ID",
				mPrefs.getStringValue("user_id", ""));
		values.put("NOTIFICATION_DATE_TIME", soap.getPropertyAsString("x_DATE"));
		values.put("NOTIFICATION_TEXT",
				soap.getPropertyAsString("x_DESCRIPTION"));

		values.put("STATUS", "A");
		values.put("START_DATE", DateTimeConverterFunction.getDefaultSecond());
		values.put("END_DATE", DateTimeConverterFunction.getDefaultSecond());
		values.put("CREATED_BY",
				mPrefs.getStringValue("user_id", ""));
		values.put("CREATED_ON", DateTimeConverterFunction.getDefaultSecond());
		values.put("UPDATED_BY",
				mPrefs.getStringValue("user_id", ""));
		values.put("LAST_UPDATED_ON",
				DateTimeConverterFunction.getDefaultSecond());

		new DataBaseCommonFunction().insertValues("TBL_NOTIFICATION", values,
				NotificationnActivity.this);

		/* Creating the Dataabase helper object */
		DataBaseHelper dar = new DataBaseHelper(NotificationnActivity.this);
		// This runs after every insert, so a response with n messages calls it n times.
		dar.pullDataBaseFromTablet();
	}

	/**
	 * This void Method is used to show the alert Dialog
	 * 
	 * @param Message
	 *            to display in alert
	 * @return void
	 * */

	private void newErrorAlert(String msg) {
		AlertDialog alert = new AlertDialog.Builder(NotificationnActivity.this)
				.create();
		alert.setTitle("Alert!");
		alert.setMessage(msg);
		alert.setIcon(R.drawable.ic_alert_red);
		alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alert.show();
	}

	/**
	 * 
	 * This method is used to show the selected date and filter the data in
	 * activity
	 * 
	 * @param view_id
	 *            is int
	 * @param year
	 *            is String
	 * @param month
	 *            is String
	 * @param dayOfMonth
	 *            is String
	 * @param dateFormat
	 *            is String
	 * */
	@Override
	public void getDate(int view_id, String year, String month,
			String dayOfMonth, String dateFormat) {
		// date is set in onCreateOptionsMenu. This callback is reached only through that menu
		// item's listener, so date is already set here.
		date.setTitle(dateFormat);
		Log.i("info", "Selected Date :" + year + "-" + month + "-" + dayOfMonth);
		// The date is sent as month/day/year. Any zero padding depends on the strings the picker
		// passes.
		showMessage(month + "/" + dayOfMonth + "/" + year);
	}
}
