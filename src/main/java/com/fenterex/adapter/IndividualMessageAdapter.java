/*
 * Lists messages, each row showing the message text and a date-time formatted by CommonSettings
 * from the bean's numeric value and the user's preferences. Rows are reused through a holder kept
 * in the view's tag.
 */
package com.fenterex.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.misc.MessageBean;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.profileSettings.CommonSettings;

import java.util.ArrayList;

public class IndividualMessageAdapter extends BaseAdapter {

	private Object object;
	private ArrayList<MessageBean> msgBeanList;
	private AppPreferences mPrefs;

	/**
	 * object must be an Activity: it is cast to Context for the preferences and to Activity for
	 * inflation in getView.
	 */
	public IndividualMessageAdapter(Object object,
			ArrayList<MessageBean> msgBeanList) {

		this.mPrefs = AppPreferences.getAppPreferences((Context) object);
		this.object = object;
		this.msgBeanList = msgBeanList;

	}

	@Override
	public int getCount() {

		return msgBeanList.size();

	}

	@Override
	public Object getItem(int position) {

		return msgBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((Activity) object).getLayoutInflater().inflate(
					R.layout.individual_message_layout, null);

			viewHolder.txt_date_val = (TextView) convertView
					.findViewById(R.id.txt_date_val);
			viewHolder.txt_msg_val = (TextView) convertView
					.findViewById(R.id.txt_msg_val);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// An empty date-time string is mapped to "0" before parsing, so such a message is
		// formatted from zero. Any other value must be numeric or parseLong throws
		// NumberFormatException.
		long pTimeInSecond = Long.parseLong(msgBeanList.get(position).getDateTime().equalsIgnoreCase("")?"0":msgBeanList
				.get(position).getDateTime());
		Log.i("info", "mation" + pTimeInSecond);
		String formattedDateTime = CommonSettings.getFormattedDateTime(
				pTimeInSecond, mPrefs);
		viewHolder.txt_date_val.setText(formattedDateTime);
		viewHolder.txt_msg_val.setText(msgBeanList.get(position).getMsg());

		return convertView;
	}

	/**
	 * Static, so the holder keeps no reference to the adapter.
	 */
	private static class ViewHolder {

		private TextView txt_date_val, txt_msg_val;
	}

}
