/*
 * Shows dispatch trips as cards, formatting each trip's start and end times through SQLite while
 * the row is drawn. getView reuses a cached ViewHolder, copies text from the DispatchBean at that
 * position, and opens a DataBaseHelper on each call to turn the stored Unix-second values into
 * local date-time text. Trips flagged as daily show today's date with their own clock time.
 */
package com.fenterex.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.beans.DispatchBean;
import com.fenterex.database.DataBaseHelper;

import java.util.List;

public class TripListAdapter extends BaseAdapter  {
	
	private List<DispatchBean> tripList;
	private Activity context;
		
	public TripListAdapter(Activity activity, List<DispatchBean> trip_detail){		
		this.context = activity;
		this.tripList = trip_detail;
	}

	@Override
	public int getCount() {
		return this.tripList.size();
	}

	@Override
	public Object getItem(int index) {
		return this.tripList.get(index);
	}

	@Override
	public long getItemId(int index) {		
		return  index;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ViewHolder view_holder = null;
		if(v == null){				
			v = this.context.getLayoutInflater().inflate(R.layout.dispatch_card, null);
			view_holder = new ViewHolder();
			view_holder.txt_dispatch_name = (TextView) v.findViewById(R.id.txt_dispatch_name);
			view_holder.txt_trip_number = (TextView) v.findViewById(R.id.txt_trip_number);
			view_holder.txt_trip_status = (TextView) v.findViewById(R.id.txt_trip_status);			
			view_holder.txt_start_time_val= (TextView) v.findViewById(R.id.txt_start_time_val);
			view_holder.txt_end_time_val = (TextView) v.findViewById(R.id.txt_end_time_val);			
			view_holder.txt_customer_val = (TextView) v.findViewById(R.id.txt_customer_val);
			view_holder.txt_job_po_val = (TextView) v.findViewById(R.id.txt_job_po_val);
			view_holder.dispatch_detail_layout = (RelativeLayout) v.findViewById(R.id.dispatch_detail_layout);
			view_holder.dispatch_action_layout = (LinearLayout) v.findViewById(R.id.dispatch_action_layout);			
			// The status label is made visible once, at inflation; recycled rows keep that state.
			view_holder.txt_trip_status.setVisibility(View.VISIBLE);
			v.setTag(view_holder);
		}else{
			view_holder = (ViewHolder) v.getTag();
		}
		
		// The raw values are the fallback: if the query throws or returns no row, the unformatted
		// strings are shown.
		String start_time = tripList.get(pos).getStartTime();
		String end_time = tripList.get(pos).getEndTime();

		Cursor cursor = null;
		
		DataBaseHelper db = new DataBaseHelper(context);
		
		view_holder.txt_dispatch_name.setText(tripList.get(pos).getDispatchName());
		view_holder.txt_trip_number.setText(tripList.get(pos).getDispatchNo());
		
		view_holder.txt_trip_status.setText(tripList.get(pos).getDispatchActualStatusName());
		
		try{
		
			// The match ignores case, so "yes" and "Yes" also count as daily. A null value throws
			// here, is caught below, and leaves the raw times.
			if(tripList.get(pos).getDailyBasis().equalsIgnoreCase("YES")){
				
				// Joins today's local date, a space, and the hour and minute of the epoch value.
				// With local time equal to UTC, a start of "3600" becomes today's date followed by
				// " 01:00".
				String sql = "select (select date('now','localtime'))"+"||"+"' '"+"||"+"strftime('%H:%M',"+DatabaseUtils.sqlEscapeString(start_time)+",'unixepoch','localtime') as DISPATCH_START_TIME"+", "+ 			
				"(select date('now','localtime'))"+"||"+"' '"+"||"+"strftime('%H:%M',"+DatabaseUtils.sqlEscapeString(end_time)+",'unixepoch','localtime') as DISPATCH_END_TIME";
						
				Log.i("info","sql at TripListAdapter when daily basis is yes"+sql);
				
				cursor = db.getCursor(sql);				
					
				if(cursor.moveToFirst()){				
					Log.i("info","Cursor have value when dsily basis is yes");
					start_time =cursor.getString(cursor.getColumnIndex("DISPATCH_START_TIME")); 
					end_time=cursor.getString(cursor.getColumnIndex("DISPATCH_END_TIME"));		
				} 
			}else{
				
				// Keeps the trip's own date. With local time equal to UTC, "3600" becomes
				// "1970-01-01 01:00".
				String sql = "select  strftime('%Y-%m-%d %H:%M',"+DatabaseUtils.sqlEscapeString(start_time)+",'unixepoch','localtime') as DISPATCH_START_TIME"+", "+ 			
				"(select  strftime('%Y-%m-%d %H:%M',"+DatabaseUtils.sqlEscapeString(end_time)+",'unixepoch','localtime')) as DISPATCH_END_TIME ";
						
				Log.i("info","sql at TripListAdapter when daily basis is not yes"+sql);
				
				cursor = db.getCursor(sql);				
					
				if(cursor.moveToFirst()){
					Log.i("info","Cursor have value when dsily basis is not yes");
					start_time =cursor.getString(cursor.getColumnIndex("DISPATCH_START_TIME")); 
					end_time=cursor.getString(cursor.getColumnIndex("DISPATCH_END_TIME"));		
				} 
			}
		}catch(Exception ex){
			ex.printStackTrace();
			
		}finally{
			// Cursor and helper are closed on every path, since a new helper is opened for each
			// drawn row.
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		
		view_holder.txt_start_time_val.setText(start_time);
		view_holder.txt_end_time_val.setText(end_time);
		view_holder.txt_job_po_val.setText(tripList.get(pos).getJobPoNo());
		view_holder.txt_customer_val.setText(tripList.get(pos).getCustomerName());
		
		// The action strip is hidden on every bind; this adapter keeps no toggle state.
		view_holder.dispatch_action_layout.setVisibility(View.INVISIBLE);
		
		return v;
	}
	
	public class ViewHolder{
		
		public TextView txt_dispatch_name,	txt_trip_number, txt_job_po_val,txt_customer_val;
		public TextView  txt_end_time_val, txt_start_time_val, txt_trip_status;		
		public RelativeLayout dispatch_detail_layout;
		public LinearLayout dispatch_action_layout;
		
	}

}
