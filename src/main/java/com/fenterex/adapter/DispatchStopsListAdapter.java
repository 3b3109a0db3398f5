/*
 * Binds each StopsBean to a recycled row view, reading the list by position and turning the start
 * and end seconds into an "HH:mm - HH:mm" range.
 */
package com.fenterex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.beans.StopsBean;
import com.fenterex.misc.DateTimeConverterFunction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Rows of the stops of a dispatch: geofence name, address and scheduled start and end time.
 */
public class DispatchStopsListAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<StopsBean> stopList;

	public DispatchStopsListAdapter(Activity activity, ArrayList<StopsBean> stopList) {
		this.context = activity;
		this.stopList = stopList;
	}

	@Override
	public int getCount() {
		return stopList.size();
	}

	@Override
	public Object getItem(int index) {
		return stopList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		// A new row is inflated only when no recycled view is passed in; a reused row has every
		// text field overwritten below.
		if (v == null)
			v = context.getLayoutInflater().inflate(R.layout.dispatch_stop_list_item, null);
		StopsBean stop = stopList.get(pos);
		((TextView) v.findViewById(R.id.txt_stop_name)).setText(stop.getStopGeofenceName());
		((TextView) v.findViewById(R.id.txt_stop_address)).setText(stop.getStopAddress());
		((TextView) v.findViewById(R.id.txt_stop_time)).setText(formatTime(stop.getStopStartTimeSeconds())
				+ " - " + formatTime(stop.getStopEndTimeSeconds()));
		return v;
	}

	/**
	 * Seconds since the epoch shown as local hours and minutes; "" when not a number.
	 */
	private String formatTime(String seconds) {
		try {
			// Long.parseLong throws on null, blank or non-digit text, and any exception, including
			// one from the conversion, yields "". HH is 24-hour time in the default time zone.
			return new SimpleDateFormat("HH:mm").format(DateTimeConverterFunction.getDateFromSecond(Long.parseLong(seconds)));
		} catch (Exception e) {
			return "";
		}
	}
}
