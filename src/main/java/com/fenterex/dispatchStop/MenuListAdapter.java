/*
 * Binds the dispatch stop list to rows and lets the user edit, delete and reorder stops. Each
 * middle row carries its position as a button tag. A click opens either a delete confirmation or a
 * timing dialog, and the row index waits in a field until that dialog's button runs deleteStop or
 * changeTimeInDb. Both methods write to TBL_DISPATCH_STOPS with UPDATE statements whose values
 * pass through quote. stopAddressList and mapMarker share indices, so every removal or move
 * changes both, and the first and last stops stay fixed: their rows hide the controls and the drag
 * callbacks skip them.
 */
package com.fenterex.dispatchStop;

import android.app.Activity;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmeVex.DragNDrop.DropListener;
import com.galmeVex.DragNDrop.RemoveListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenterex.R;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.map.StopMarker;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.picker.CustomDataTimePicker;
import com.fenterex.picker.CustomDateTimepickerInterface;
import com.fenterex.preferences.AppPreferences;

import java.util.List;

/**
 * One listener object serves the row buttons, the dialog buttons, time-field focus and the
 * date/time picker result, and onClick tells them apart by view id.
 */
public class MenuListAdapter extends BaseAdapter implements
		View.OnClickListener, RemoveListener,DropListener,View.OnFocusChangeListener,CustomDateTimepickerInterface{
	private Activity context;
	private ApplicationClass app;
	private List<StopMarker> stopAddressList;
	/**
	 * Delete confirmation dialog; btn_cancel dismisses it, and deleteStop dismisses it once the
	 * lists are updated.
	 */
	private Dialog alert;
	/**
	 * Row index of the last delete or edit-time click; deleteStop reads it when btn_confirm fires,
	 * after the row click has returned.
	 */
	int pos_clicked;
	/**
	 * Marker options aligned by index with stopAddressList; after a delete the map is redrawn from
	 * this list.
	 */
	private List<MarkerOptions> mapMarker;
	private GoogleMap googleMap;
	SlidingMenuFragment smf ;
	private ClearableEditText edt_depart_time, edt_arrival_time;
	/**
	 * Timing dialog built by editStop, closed by its OK or Cancel button.
	 */
	private Dialog dialog;
	/**
	 * Set by getDateAndTime and read by changeTimeInDb; editStop resets both so picks from an
	 * earlier dialog don't carry over.
	 */
	private String dbArrivalTime, dbDepartTime;
	private AppPreferences mPrefs;
	/**
	 * Row whose timing dialog is open; changeTimeInDb looks up its DISPATCH_STOP_ID.
	 */
	private int edtclickPos;
	
	/**
	 * The first argument must be a SlidingMenuFragment attached to its activity, since the cast
	 * and getActivity run here. The lists are stored by reference, so the fragment and this
	 * adapter work on the same stop objects.
	 */
	public MenuListAdapter(Object object, List<StopMarker> stopAddressList,List<MarkerOptions> mapMarker, GoogleMap googleMap) {
		this.smf=(SlidingMenuFragment) object;
		this.context = smf.getActivity();
		this.stopAddressList = stopAddressList;
		this.mapMarker=mapMarker;
		this.googleMap=googleMap;
		this.app = (ApplicationClass) context.getApplication();
		mPrefs=AppPreferences.getAppPreferences(context);
	}
	
	/**
	 * Replaces the backing list only; callers need notifyDataSetChanged afterwards, as
	 * SlidingMenuFragment.refreshAddressList does.
	 */
	public void setUpdatedList(List<StopMarker> stopList){
		this.stopAddressList=stopList;
	}
	@Override
	public int getCount() {
		return stopAddressList.size();
	}

	@Override
	public Object getItem(int position) {
		return stopAddressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder view_holder;
		// Inflates a row and caches its views in a ViewHolder the first time; recycled rows reuse
		// the cached holder.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.list_item, null);
			view_holder = new ViewHolder();
			view_holder.txt_address = (TextView) convertView.findViewById(R.id.txt_address);
			view_holder.txt_arrival_time = (TextView) convertView.findViewById(R.id.txt_arrival);
			view_holder.txt_departure_time = (TextView) convertView.findViewById(R.id.txt_departure);
			view_holder.btn_delete = (ImageButton) convertView.findViewById(R.id.btn_delete);
			view_holder.btn_edt_time = (ImageButton) convertView.findViewById(R.id.btn_edt_time);
			convertView.setTag(view_holder);
		}else {
			view_holder = (ViewHolder) convertView.getTag();
		}

		String address = stopAddressList.get(position).getAddress();
		String arrival_time= stopAddressList.get(position).getArrival_time();
		String dept_time= stopAddressList.get(position).getDeparture_time();
		// Tags are reset on every bind because a recycled row can show a new position; onClick
		// parses the tag back into the row index.
		view_holder.btn_delete.setTag(position);
		view_holder.btn_edt_time.setTag(position);
		view_holder.btn_delete.setOnClickListener(this);
		view_holder.btn_edt_time.setOnClickListener(this);
		view_holder.txt_address.setText(address);
		view_holder.txt_arrival_time.setText(arrival_time);
		view_holder.txt_departure_time.setText(dept_time);
		// First and last stops hide their controls and times. With five stops, rows 0 and 4 hide
		// them and rows 1 to 3 show them. The else branch resets visibility because a recycled
		// view may come from an end row.
		if (position==0 || position==stopAddressList.size()-1) {
			view_holder.btn_delete.setVisibility(View.GONE);
			view_holder.btn_edt_time.setVisibility(View.GONE);
			view_holder.txt_arrival_time.setVisibility(View.GONE);
			convertView.findViewById(R.id.txt_seperator).setVisibility(View.GONE);
			view_holder.txt_departure_time.setVisibility(View.GONE);
		} else {
			view_holder.btn_delete.setVisibility(View.VISIBLE);
			view_holder.btn_edt_time.setVisibility(View.VISIBLE);
			view_holder.txt_arrival_time.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.txt_seperator).setVisibility(View.VISIBLE);
			view_holder.txt_departure_time.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			// The tag holds the Integer set in getView; toString and parseInt recover it.
			pos_clicked=Integer.parseInt(v.getTag().toString());
			Log.i("info", "Position is :: "+pos_clicked);
			StopMarker temp=stopAddressList.get(pos_clicked);
			alert = new Dialog(context);
			alert.setContentView(R.layout.delete_confirmation);
			alert.setTitle("Delete Stop");
			alert.show();
			Button btn_confirm=(Button)alert.findViewById(R.id.btn_confirm);
			Button btn_cancel=(Button)alert.findViewById(R.id.btn_cancel);
			TextView txt_message=(TextView)alert.findViewById(R.id.txt_message);
			TextView txt_delete_what=(TextView)alert.findViewById(R.id.txt_delete_what);
			txt_message.setText("Are you sure that you want to delete the stop??");
			txt_delete_what.setText("Stop: "+temp.getAddress());
			// The dialog's buttons come back to this onClick as btn_confirm and btn_cancel.
			btn_confirm.setOnClickListener(this);
			btn_cancel.setOnClickListener(this);
			break;
		case R.id.btn_edt_time:
			pos_clicked=Integer.parseInt(v.getTag().toString());
			Log.i("info", "Position is :: "+pos_clicked);
			StopMarker marker=stopAddressList.get(pos_clicked);
			editStop(pos_clicked);
			break;
		// Uses pos_clicked from the delete button click that opened the confirmation.
		case R.id.btn_confirm:
			deleteStop(pos_clicked);
			break;
		case R.id.btn_cancel:
			if (alert!=null) {
				alert.dismiss();
			}
			break;
		case R.id.edt_arrival_time:
			showCalendar(R.id.edt_arrival_time);
			break;
		case R.id.edt_depart_time:
			showCalendar(R.id.edt_depart_time);
			break;
		// Writes the picked times to the database before closing; the StopMarker times shown in
		// the row are not changed here.
		case R.id.btn_ok_time:
			changeTimeInDb();
			dialog.dismiss();
			break;
		case R.id.btn_cancel_time:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	
	private void editStop(int pos) {
		try{
			// The index is saved for changeTimeInDb, which runs later from the OK button.
			edtclickPos=pos;
			dbArrivalTime=null;
			dbDepartTime=null;
			dialog = new Dialog(context);
			dialog.setContentView(R.layout.stop_time_popup);
			dialog.setTitle("Set Timing");
			edt_arrival_time = (ClearableEditText) dialog.findViewById(R.id.edt_arrival_time);
			edt_depart_time = (ClearableEditText) dialog.findViewById(R.id.edt_depart_time);
			Button btn_ok_time =(Button) dialog.findViewById(R.id.btn_ok_time);
			Button btn_cancel_time =(Button) dialog.findViewById(R.id.btn_cancel_time);
			btn_ok_time.setOnClickListener(this);
			btn_cancel_time.setOnClickListener(this);
			edt_arrival_time.setOnFocusChangeListener(this);
			edt_depart_time.setOnFocusChangeListener(this);
			// Each field opens the picker both on focus and on click, and both events come back to
			// this adapter.
			edt_arrival_time.setOnClickListener(this);
			edt_depart_time.setOnClickListener(this);
			// Not cancelable, so back press and outside touches don't close it.
			dialog.setCancelable(false);
			dialog.show();
			
		}catch(Exception e){
			e.printStackTrace();
		}		
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs for any focus change on either time field, whether focus is gained or lost.
		switch (v.getId()) {
		case R.id.edt_arrival_time:
			showCalendar(R.id.edt_arrival_time);
			break;
		case R.id.edt_depart_time:
			showCalendar(R.id.edt_depart_time);
			break;
		}
		
	}
	
	
	 public void showCalendar(int _id){
			try {
		    	boolean is24HourView;
		    	// Any time format other than "12 Hours" (case ignored) gives a 24-hour picker.
		    	if(app.getTimeFormat().equalsIgnoreCase("12 Hours")){
		    		is24HourView=false;
				}else{
					is24HourView=true;
				}
		    	// getDateAndTime switches on these same edt ids to pick the field to fill.
		    	CustomDataTimePicker date_time_picker = new CustomDataTimePicker(_id,context,is24HourView);
				date_time_picker.showDateTimePicker();
			}catch (Exception e) {
					e.printStackTrace();
					
			}
			
		}


	@Override
	public void getDateAndTime(int view_id, String hourOfDay, String minutes,
			String year, String month, String dayOfMonth,
			String dbFormattedDateTime, String formattedDateTime) {
		
		// The display string goes into the field, and the database-format string is kept for
		// changeTimeInDb.
		switch (view_id) {
		case R.id.edt_arrival_time:
			edt_arrival_time.setText(formattedDateTime);
			dbArrivalTime = dbFormattedDateTime;
			Log.i("info", "dbArrivalTime:"+dbArrivalTime);
			Log.i("info", "formatted Date Time :"+formattedDateTime);
			break;

		case R.id.edt_depart_time:
			edt_depart_time.setText(formattedDateTime);
			dbDepartTime = dbFormattedDateTime;
			Log.i("info", "dbDepartTime:"+dbDepartTime);
			Log.i("info", "formatted Date Time :"+formattedDateTime);
			break;
		}
		 
	}
	/**
	 * Arrival time fills both STOP_START_TIME and STOP_LOADING_TIME, and departure time fills both
	 * STOP_END_TIME and STOP_UNLOADING_TIME. A field not picked in this dialog is still null (editStop
	 * clears both) and its columns keep their stored values.
	 */
	private void changeTimeInDb(){
		DataBaseHelper db= new DataBaseHelper(context);
		try{
			// One timestamp from getDefaultSecond becomes LAST_UPDATED_ON.
			long dateTime=DateTimeConverterFunction.getDefaultSecond();
			// With only arrival picked, the statement reads: Update TBL_DISPATCH_STOPS set
			// STOP_START_TIME='t',STOP_LOADING_TIME='t',UPDATED_BY= 'u',LAST_UPDATED_ON=
			// 'n',UPDATION_FLAG= 'Y' where DISPATCH_STOP_ID ='id';
			String sql="Update TBL_DISPATCH_STOPS set ";
			if (dbArrivalTime!=null) {
				sql=sql+"STOP_START_TIME="+quote(dbArrivalTime)+",";
				sql=sql+"STOP_LOADING_TIME="+quote(dbArrivalTime)+",";
			}
			if (dbDepartTime!=null) {
				sql=sql+"STOP_END_TIME="+quote(dbDepartTime)+",";
				sql=sql+"STOP_UNLOADING_TIME="+quote(dbDepartTime)+",";
			}
			sql=sql+"UPDATED_BY= "+quote(mPrefs.getStringValue("user_id", ""))+",";
			sql=sql+"LAST_UPDATED_ON= '"+dateTime+"',";
			sql=sql+"UPDATION_FLAG= 'Y',";
			// UPDATION_FLAG is always appended with a trailing comma, so that last comma is cut
			// before the where clause.
			if (sql.endsWith(",")) {
				sql=sql.substring(0, sql.length() - 1);
			}
			// The row is found by the DISPATCH_STOP_ID of the stop at edtclickPos, so the list
			// must not have shifted since editStop.
			sql=sql+" where DISPATCH_STOP_ID ="+quote(stopAddressList.get(edtclickPos).getDispatchStopId())+";";
			Log.i("info", "sql query at DriverPersonalInfoActivity "+sql);
			db.execSQL(sql);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The helper is closed whether or not the update ran.
			if (db!=null) {
				db.close();
			}
		}
	}
	
	private void deleteStop(int pos){
		// Marks the stop inactive, renumbers the later stops, then updates the in-memory lists and
		// the map.
		DataBaseHelper db= new DataBaseHelper(context);
		try{
			Log.i("info","pos :"+pos);
			long dateTime=DateTimeConverterFunction.getDefaultSecond();
			String sql="Update TBL_DISPATCH_STOPS set ";
			// The row stays in the table and is only marked 'I'.
			sql=sql+"STATUS='I',";
			sql=sql+"UPDATED_BY= "+quote(mPrefs.getStringValue("user_id", ""))+",";
			sql=sql+"LAST_UPDATED_ON= '"+dateTime+"',";
			sql=sql+"UPDATION_FLAG= 'Y',";
			if (sql.endsWith(",")) {
				sql=sql.substring(0, sql.length() - 1);
			}
			sql=sql+" where DISPATCH_STOP_ID ="+quote(stopAddressList.get(pos).getDispatchStopId())+";";
			Log.i("info", "sql query at DriverPersonalInfoActivity "+sql);
			// Renumbering runs only when execSQL returns true and the deleted stop is not the
			// first.
			boolean result=db.execSQL(sql);
			if (result && pos>0) {
				//if pos is greater than 0 execute the below query, else dont
				for (int index=pos+1;index<(stopAddressList.size()-1);index++) {
					// Each pass renumbers one stop after the deleted one, and the loop stops
					// before the last stop. With five stops and pos 1, indexes 2 and 3 get
					// STOP_SEQUENCE 1 and 2, and index 4 keeps its value.
					String disp_stop_sql="Update TBL_DISPATCH_STOPS set ";
					disp_stop_sql=disp_stop_sql+"STOP_SEQUENCE='"+(index-1)+"',";
					disp_stop_sql=disp_stop_sql+"UPDATED_BY= "+quote(mPrefs.getStringValue("user_id", ""))+",";
					disp_stop_sql=disp_stop_sql+"LAST_UPDATED_ON= '"+dateTime+"',";
					disp_stop_sql=disp_stop_sql+"UPDATION_FLAG= 'Y',";
					if (disp_stop_sql.endsWith(",")) {
						disp_stop_sql=disp_stop_sql.substring(0, disp_stop_sql.length() - 1);
					}else{
						disp_stop_sql=disp_stop_sql;
					}
					// Only rows with STATUS 'A' are renumbered.
					disp_stop_sql=disp_stop_sql+" where DISPATCH_STOP_ID ="+quote(stopAddressList.get(index).getDispatchStopId())+" AND STATUS='A';";
					Log.i("info", "sql query at DriverPersonalInfoActivity "+sql);
					db.execSQL(disp_stop_sql);
					db.close();
				}
			}
			db.close();
			// The list shrinks only after the database work, so the indexes used in the loop still
			// matched the rows.
			stopAddressList.remove(pos);
			alert.dismiss();
			smf.refreshAddressList(stopAddressList);
			// The marker at the same index goes too; clear() wipes the whole map, so each
			// remaining marker is added back.
			mapMarker.remove(pos);
			googleMap.clear();
			for (int i=0; i<mapMarker.size();i++) {
				googleMap.addMarker(mapMarker.get(i));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db!=null) {
				db.close();
			}
		}
	}

	private static String quote(Object value) {
		// String.valueOf turns null into the text "null"; sqlEscapeString wraps the value in
		// single quotes and doubles any quote inside it.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * The end stops are never removed. Only the in-memory lists (stops and their markers) change
	 * here, not the database or the drawn map.
	 */
	@Override
	public void onRemove(int which) {
		try{
			// With four stops, only which 1 or 2 passes this check.
			if (which>0 && which<stopAddressList.size()-1) {
				this.stopAddressList.remove(which);
				this.mapMarker.remove(which);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onDrop(int from, int to) {
		try{
			// Both ends must be middle rows. Only the two end stops of the move exchange timings.
			// With stops A0 to A4 and a move from 1 to 3, A1 ends in row 3 with A3's old times, A3
			// moves to row 2 with A1's old times, and A2 moves to row 1 with its own.
			if (from!=0 && to!=0 && from!=this.stopAddressList.size()-1 && to!=this.stopAddressList.size()-1) {
				// swap the timings so each position keeps its arrival/departure slot
				StopMarker from_temp=this.stopAddressList.get(from);
				StopMarker to_temp=this.stopAddressList.get(to);
				String from_arrival=from_temp.getArrival_time();
				String from_dept=from_temp.getDeparture_time();
				String to_arrival=to_temp.getArrival_time();
				String to_dept=to_temp.getDeparture_time();
				from_temp.setArrival_time(to_arrival);
				from_temp.setDeparture_time(to_dept);
				to_temp.setArrival_time(from_arrival);
				to_temp.setDeparture_time(from_dept);
				this.stopAddressList.remove(from);
				this.stopAddressList.add(to, from_temp);
				// remove returns the moved marker, which is reinserted at to so the markers stay
				// aligned with the stops.
				this.mapMarker.add(to, this.mapMarker.remove(from));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Holds a row's looked-up views so getView skips findViewById on recycled rows.
	 */
	public class ViewHolder {
		public ImageButton btn_delete,btn_edt_time;
		public TextView txt_address, txt_arrival_time, txt_departure_time;
	}

}
