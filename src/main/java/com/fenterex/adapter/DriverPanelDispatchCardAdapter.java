/*
 * Renders dispatch cards for a driver's panel: the dispatch number, status, customer, stop count,
 * and planned and actual start and end times. For dispatches whose daily-basis flag is YES, the
 * planned times keep only their time of day. SQLite joins that time with the adapter's date
 * string, and the result is parsed back with the preferred date format and formatted again. Other
 * planned times and any non-empty actual times are treated as numeric epoch values and formatted
 * through CommonFunction. The status name picks the heading background and the title text colors.
 * The action row is always hidden.
 */
package com.fenterex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.beans.DispatchBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.List;

public class DriverPanelDispatchCardAdapter extends BaseAdapter {

	private Object context;
	private List<DispatchBean> dispatchDetailObjectList;
	private AppPreferences mPrefs;
	/**
	 * Date string joined with each daily dispatch's time of day; it must match the date_format
	 * preference for the later parse to succeed.
	 */
	private String date;

	public DriverPanelDispatchCardAdapter(Object context) {

	}

	public DriverPanelDispatchCardAdapter(Object context,
			List<DispatchBean> dispatchDetailObjectList,
			String date) {
		this.context = context;
		this.dispatchDetailObjectList = dispatchDetailObjectList;
		mPrefs = AppPreferences.getAppPreferences((Context) context);
		this.date = date;
	}

	/**
	 * The date is read on every getView, so a change applies to rows bound afterwards.
	 */
	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public int getCount() {
		return dispatchDetailObjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return dispatchDetailObjectList.get(position);
	}

	public void setDispatchList(List<DispatchBean> dispatchDetailObjectList) {
		this.dispatchDetailObjectList = dispatchDetailObjectList;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder view_holder;
		if (convertView == null) {
			// The context must be an Activity, since it is cast here for its inflater and
			// elsewhere used as a Context.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.dispatch_card, null);
			view_holder = new ViewHolder();

			view_holder.txt_dispatch_name = (TextView) convertView
					.findViewById(R.id.txt_dispatch_name);
			view_holder.txt_trip_status = (TextView) convertView
					.findViewById(R.id.txt_trip_status);
			view_holder.txt_act_end_time = (TextView) convertView
					.findViewById(R.id.txt_act_end_time_val);
			view_holder.txt_start_time_val = (TextView) convertView
					.findViewById(R.id.txt_start_time_val);
			view_holder.txt_end_time_val = (TextView) convertView
					.findViewById(R.id.txt_end_time_val);
			view_holder.txt_act_start_time = (TextView) convertView
					.findViewById(R.id.txt_act_start_time_val);
			view_holder.txt_customer_val = (TextView) convertView
					.findViewById(R.id.txt_customer_val);
			view_holder.dispatch_detail_layout = (RelativeLayout) convertView
					.findViewById(R.id.dispatch_detail_layout);
			view_holder.dispatch_action_layout = (LinearLayout) convertView
					.findViewById(R.id.dispatch_action_layout);
			view_holder.heading_layout = (LinearLayout) convertView
					.findViewById(R.id.heading_layout);
			// The status label is made visible once at inflation; recycled cards keep that
			// setting.
			view_holder.txt_trip_status
					.setVisibility(View.VISIBLE);
			view_holder.txt_stops_lbl = (TextView) convertView.findViewById(R.id.txt_stop_lbl);
			view_holder.txt_stops_val = (TextView) convertView.findViewById(R.id.txt_stop_val);

			convertView.setTag(view_holder);
		} else {
			view_holder = (ViewHolder) convertView.getTag();
		}

		String startTime = dispatchDetailObjectList.get(position)
				.getStartTime();
		String endTime = dispatchDetailObjectList.get(position).getEndTime();
		String actStartTime = dispatchDetailObjectList.get(position)
				.getActStartTime();
		String actEndTime = dispatchDetailObjectList.get(position)
				.getActEndTime();
		Cursor cursor = null;
		// A database helper is opened on every bind and closed in the finally block below.
		DataBaseHelper db = new DataBaseHelper((Context) context);
		view_holder.txt_dispatch_name
				.setText(dispatchDetailObjectList.get(position).getDispatchNo());
		view_holder.txt_trip_status.setText(dispatchDetailObjectList
				.get(position).getDispatchActualStatusName());

		view_holder.txt_stops_val.setText(dispatchDetailObjectList
				.get(position).getStopCount());

		try {
			// A null daily-basis value throws here; the catch then skips formatting, and the card
			// shows the raw time strings.
			if (dispatchDetailObjectList.get(position).getDailyBasis()
					.equalsIgnoreCase("YES")) {
				// Daily dispatches keep only the time of day; combine it with the selected date
				String sql = "select (select "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(date))
						+ ")||' '||strftime('%H:%M',"
						+ DatabaseUtils.sqlEscapeString(String.valueOf(startTime))
						+ ",'unixepoch','localtime') as DISPATCH_START_TIME, "
						+ "(select "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(date))
						+ ")||' '||strftime('%H:%M',"
						+ DatabaseUtils.sqlEscapeString(String.valueOf(endTime))
						+ ",'unixepoch','localtime') as DISPATCH_END_TIME";
				Log.i("info", "sql at TripListAdapter when daily basis is yes"
						+ sql);
				cursor = db.getCursor(sql);
				// Example: a startTime of 30600 seconds in a UTC zone gives "<date> 08:30", which
				// the parse below turns back into epoch seconds for that date.
				if (cursor.moveToFirst()) {
					startTime = cursor.getString(cursor.getColumnIndex("DISPATCH_START_TIME"));
					endTime = cursor.getString(cursor.getColumnIndex("DISPATCH_END_TIME"));
					// The pattern is the preferred date format plus " HH:mm", matching the string
					// built by the query.
					SimpleDateFormat sdfDate = new SimpleDateFormat(
							mPrefs.getStringValue(
									"date_format",
									"MM/dd/yyyy") + " HH:mm");
					
					// If the date string does not match the preferred format, parse throws and the
					// remaining formatting and coloring for this row are skipped.
					long startSec = DateTimeConverterFunction.getSecondFromDate(sdfDate.parse(startTime));
					startTime = new CommonFunction((Context) context).getFormattedDateTime(startSec);
					long endSec = DateTimeConverterFunction.getSecondFromDate(sdfDate.parse(endTime));
					endTime = new CommonFunction((Context) context).getFormattedDateTime(endSec);

				}
			} else {
	
					// Non-daily planned times must be numeric strings; a non-numeric value lands
					// in the catch block.
					startTime = new CommonFunction((Context) context)
							.getFormattedDateTime(Long.parseLong(startTime));
					endTime = new CommonFunction((Context) context)
							.getFormattedDateTime(Long.parseLong(endTime));
				

			}

			// Actual times stay as given (null or empty) when absent, so a dispatch not yet
			// started or finished shows blank fields.
			if (actEndTime != null && !actEndTime.equalsIgnoreCase("")) {
				actEndTime = new CommonFunction((Context) context)
						.getFormattedDateTime(Long.parseLong(actEndTime));

			}

			if (actStartTime != null && !actStartTime.equalsIgnoreCase("")) {
				actStartTime = new CommonFunction((Context) context)
						.getFormattedDateTime(Long.parseLong(actStartTime));
			}

			// The detail area is reset to white on every bind, before the status-specific heading
			// colors are applied.
			view_holder.dispatch_detail_layout
					.setBackgroundColor(((Context) context).getResources()
							.getColor(R.color.white_color));

			// ENTER is the only status that uses text_color for its titles; START, IN-TRANSIT,
			// DELIVERED and COMPLETE use white titles with their own heading colors.
			if (dispatchDetailObjectList.get(position)
					.getDispatchActualStatusName()
					.equalsIgnoreCase("ENTER")) {

				view_holder.txt_dispatch_name
						.setTextColor(((Context) context).getResources()
								.getColor(R.color.text_color));

				view_holder.txt_stops_lbl
				.setTextColor(((Context) context).getResources()
						.getColor(R.color.text_color));

		view_holder.txt_stops_val
				.setTextColor(((Context) context).getResources()
						.getColor(R.color.text_color));
				view_holder.heading_layout
						.setBackgroundColor(((Context) context).getResources()
								.getColor(R.color.enter_color));

			} else if (dispatchDetailObjectList.get(position)
					.getDispatchActualStatusName()
					.equalsIgnoreCase("START")) {

				view_holder.txt_dispatch_name
						.setTextColor(((Context) context).getResources()
								.getColor(R.color.white_color));

				view_holder.txt_stops_lbl
				.setTextColor(((Context) context).getResources()
						.getColor(R.color.white_color));

		view_holder.txt_stops_val
				.setTextColor(((Context) context).getResources()
						.getColor(R.color.white_color));
				view_holder.heading_layout
						.setBackgroundColor(((Context) context).getResources()
								.getColor(R.color.start_color));

			} else if (dispatchDetailObjectList.get(position)
					.getDispatchActualStatusName()
					.equalsIgnoreCase("IN-TRANSIT")) {

				view_holder.txt_dispatch_name
						.setTextColor(((Context) context).getResources()
								.getColor(R.color.white_color));

				view_holder.txt_stops_lbl
				.setTextColor(((Context) context).getResources()
				.getColor(R.color.white_color));

		view_holder.txt_stops_val
				.setTextColor(((Context) context).getResources()
				.getColor(R.color.white_color));

				
				view_holder.heading_layout
						.setBackgroundColor(((Context) context).getResources()
								.getColor(R.color.intransit_color));

			} else if (dispatchDetailObjectList.get(position)
					.getDispatchActualStatusName()
					.equalsIgnoreCase("DELIVERED")) {

				view_holder.txt_dispatch_name
						.setTextColor(((Context) context).getResources()
								.getColor(R.color.white_color));

				view_holder.txt_stops_lbl
						.setTextColor(((Context) context).getResources()
								.getColor(R.color.white_color));

				view_holder.txt_stops_val
						.setTextColor(((Context) context).getResources()
								.getColor(R.color.white_color));
				
				view_holder.heading_layout
						.setBackgroundColor(((Context) context).getResources()
								.getColor(R.color.delivered_color));

			} else if (dispatchDetailObjectList.get(position)
					.getDispatchActualStatusName()
					.equalsIgnoreCase("COMPLETE")) {

				view_holder.txt_dispatch_name
						.setTextColor(((Context) context).getResources()
								.getColor(R.color.white_color));
				view_holder.txt_stops_lbl
						.setTextColor(((Context) context).getResources()
								.getColor(R.color.white_color));

				view_holder.txt_stops_val
						.setTextColor(((Context) context).getResources()
								.getColor(R.color.white_color));
				
				view_holder.heading_layout
						.setBackgroundColor(((Context) context).getResources()
								.getColor(R.color.complete_color));

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor exists only on the daily-basis path, hence the null check before closing.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		view_holder.txt_start_time_val.setText(startTime);
		view_holder.txt_end_time_val.setText(endTime);
		view_holder.txt_act_end_time.setText(actEndTime);
		view_holder.txt_act_start_time.setText(actStartTime);
		view_holder.txt_customer_val
				.setText(dispatchDetailObjectList.get(position)
						.getCustomerName());
		// This panel never shows the dispatch action buttons, whatever the status.
		view_holder.dispatch_action_layout.setVisibility(View.GONE);

		return convertView;
	}

	public class ViewHolder {
		public TextView txt_dispatch_name;
		public TextView txt_trip_status;
		public TextView txt_act_start_time;
		public TextView txt_act_end_time;
		public TextView txt_end_time_val;
		public TextView txt_start_time_val;
		public TextView txt_customer_val;
		public RelativeLayout dispatch_detail_layout;
		public LinearLayout dispatch_action_layout;
		public LinearLayout heading_layout;
		public TextView txt_stops_lbl;
		public TextView txt_stops_val;
	}

}
