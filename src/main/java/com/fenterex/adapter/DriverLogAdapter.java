/*
 * Lists time-log entries for a driver, one row per map, with formatted start and end times, a
 * location and a status. Row backgrounds alternate between two colors by position. The context is
 * kept as an Object and cast to Activity or Context where needed, so it must be an Activity.
 */
package com.fenterex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.misc.CommonFunction;

import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class DriverLogAdapter extends BaseAdapter
{

	private Object context;
	/**
	 * Each map must hold the keys start_time, end_time, address and status; start_time and
	 * end_time hold numeric strings.
	 */
	private List<Map<String, String>> list;

	@Override
	public int getCount()
	{

		return list.size();
	}

	public DriverLogAdapter(Object context, List<Map<String, String>> list2)
	{
		this.context = context;
		this.list = list2;
	}

	@Override
	public Object getItem(int position)
	{

		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		// Every row reports id 0.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			// The cast means getView fails with a ClassCastException if the context passed in is
			// not an Activity.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.driver_information_layout, null);

			viewHolder.txt_start_time = (TextView) convertView
					.findViewById(R.id.txt_start_time1);
			viewHolder.txt_end_time = (TextView) convertView
					.findViewById(R.id.txt_end_time1);

			viewHolder.txt_address = (TextView) convertView
					.findViewById(R.id.txt_location1);
			viewHolder.txt_status = (TextView) convertView
					.findViewById(R.id.txt_status1);
			viewHolder.color_even =  R.color.status_text;
			viewHolder.color_odd =  R.color.signin_layout;
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.txt_start_time
				.setText(new CommonFunction((Context) context).getFormattedDateTime(Long.valueOf(Long.parseLong(list.get(position).get("start_time")))));
		// An end_time of "0" shows "-"; any other value must parse as a long, or getView throws.
		if (list.get(position).get("end_time").equalsIgnoreCase("0"))
		{
			viewHolder.txt_end_time
					.setText("-");
		}
		else
		{
			viewHolder.txt_end_time
					.setText(new CommonFunction((Context) context).getFormattedDateTime(Long.valueOf(Long.parseLong(list.get(position).get("end_time")))));
		}

		viewHolder.txt_address.setText(list.get(position).get("address"));
		viewHolder.txt_status.setText(list.get(position).get("status"));

		// Resource ids are applied on every bind so recycled rows take the color of their new
		// position, e.g. position 4 gets status_text and position 5 gets signin_layout.
		if (position % 2 == 0)
		{
			convertView.setBackgroundResource(viewHolder.color_even);
		}
		else
		{
			convertView.setBackgroundResource(viewHolder.color_odd);
		}

		return convertView;
	}

	private static class ViewHolder
	{

		private TextView txt_end_time;
		private TextView txt_status;
		private TextView txt_address;
		private int color_even;
		private int color_odd;
		private TextView txt_start_time;
	}
}
