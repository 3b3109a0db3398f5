/*
 * Supplies the dispatch cards for an Android list. Each row shows a dispatch's name, status,
 * customer and start and end times, plus buttons for detail, edit, delete and stops. getView
 * rebuilds the start time on the adapter's date through a SQLite query, and keeps each card's
 * action bar in step with the static toggle array in DispatchCardsActivity. The adapter itself
 * handles every button click: it reads the row position from the button's tag and opens the detail
 * screen, a confirmed soft delete, or the stop map. The bound list is held by reference, not
 * copied, and a successful delete shrinks it in place.
 */
package com.fenterex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.admin.DispatchCardsActivity;
import com.fenterex.admin.DispatchDetailActivity;
import com.fenterex.beans.DispatchBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.dispatchStop.DispatchStopActivity;
import com.fenterex.dispatchStop.OverlayItemSerializable;
import com.fenterex.map.StopMarker;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter is also the click listener, so all four card buttons share the one onClick and are
 * told apart by view id.
 */
public class DispatchCardsAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Used to inflate rows, open database helpers and start the detail and stop activities.
	 */
	private Activity						context;
	private List<DispatchBean>			dispatchDetailObjectList;
	/**
	 * The day these cards belong to. getView puts it in the start-time query and compares it with
	 * today's date, and onClick passes it on to the detail screen.
	 */
	String									date;
	AppPreferences							mPrefs;
	ApplicationClass app 					= 	null;
	
	
	
	/**
	 * Builds the route for one dispatch: the pickup and drop-off points from the bean, with the
	 * database stops between them, sent to DispatchStopActivity.
	 */
	private void dispatchStop(int pos) {
		
		try {
			
			DispatchBean dispatch 				= 	dispatchDetailObjectList.get(pos);
			
			// A dispatch id that is not numeric throws here, and the catch below then skips
			// opening the stop screen.
			long dispatchId						=  Long.parseLong(dispatch.getDispatchId());
		
			Log.i("info", "In card adapter dispatch Id :"+dispatchId);
			
			String dispatch_name				=	dispatch.getDispatchName();
			
			String dispatch_no					=	dispatch.getDispatchNo();
			
			String dispatach_start_date			=	dispatch.getStartTime();	
			
			String dispatach_end_date			=	dispatch.getEndTime();	
			
			List<StopMarker> stops_list			=	new ArrayList<StopMarker>();
			
			StopMarker	stop						=	new StopMarker();
			
		    stop.setAddressId(													dispatch.getPickUpPlaceId());
		    
		    stop.setDispatchId(													dispatchId);
		    
		    stop.setAddress(														dispatch.getPickUpPlace());
			
		    stop.setArrival_time("");
						
			stop.setDeparture_time("");
			
			// The pickup coordinates are parsed from the bean's strings, so an empty or malformed
			// value ends the method in the catch.
			stop.setLatitude(														Double.parseDouble(dispatch.getStartAddressLat()));
			
			stop.setLongitude(														Double.parseDouble(dispatch.getStartAddressLng()));
			
			// The pickup and drop-off use fixed order values, 222 and 111, rather than ones read
			// from the database.
			stop.setStop_order(															222);
			
			stops_list.add(0, stop);
			
			StopMarker	stop1					=	new StopMarker();
			
			
			stop1.setAddressId(								dispatch.getDropOffPlaceId());
			
			stop1.setDispatchId(								dispatchId);
			
			stop1.setAddress(									dispatch.getDropOffPlace());
			
			stop1.setArrival_time("");
			
			stop1.setDeparture_time("");
			
			stop1.setLatitude(									Double.parseDouble(dispatch.getEndAddressLat()));
			
			stop1.setLongitude(									Double.parseDouble(dispatch.getEndAddressLng()));
			
			stop1.setStop_order(										111);
			
			// Adding at size() appends, so the list is [pickup, drop-off] before stopDetail
			// inserts the stops between them.
			stops_list.add(stops_list.size(), stop1);
			
			// stopDetail fills the list it is given and returns it. If its queries fail, this is
			// still the two-point route.
			stops_list = stopDetail(stops_list, dispatchId);
			
			Log.i("info", "stop_list :"+stops_list.size()+" dispatchId:"+dispatchId);
            
			OverlayItemSerializable overlay_item           = new OverlayItemSerializable();    

            overlay_item.setStop_markers(stops_list);
			
			// The route travels as one OverlayItemSerializable extra, next to the dispatch name
			// and number.
			Intent dispatchStop 						=	new Intent(context, DispatchStopActivity.class);
			
			dispatchStop.putExtra("stop_marker",				overlay_item);
			
			dispatchStop.putExtra("dispatch_name",				dispatch_name);
			
			dispatchStop.putExtra("dispatch_no",				dispatch_no);
			
			context.startActivity(dispatchStop);
		
		} catch(Exception e) {
			
			// Any failure while building the route only prints a stack trace, and no screen opens.
			e.printStackTrace();
		}
	}
	

	/**
	 * Reads the active stops of one dispatch and inserts them into stops_list in cursor order. For
	 * each stop it runs a second query to get its geofence.
	 */
	private List<StopMarker> stopDetail(List<StopMarker> stops_list, long dispatchId ) {	
								
		
		DataBaseHelper						dbManager			= null;
	    
	    Cursor 								res 				= null ;
		
		try {
			
			dbManager								= 	new DataBaseHelper(context);

			// Builds a single address string and leaves out a blank ADDRESS2 or ZIP_CODE. For
			// example, "1 Elm St", blank, "Austin", "Texas", "78701", "USA" gives "1 Elm St,
			// Austin, Texas- 78701, USA". Only rows with STATUS 'A' are read.
			String sql										=	"SELECT DISPATCH_STOP_ID, ADDRESS1||''||CASE WHEN TRIM(ADDRESS2)='' THEN '' ELSE ', '||TRIM(ADDRESS2) END||', '||CITY||', '||STATE_NAME||''||CASE WHEN TRIM(ZIP_CODE)='' THEN '' ELSE '- '||TRIM(ZIP_CODE) END||', '||COUNTRY_NAME as ADDRESS_DETAIL "+ 
			",STOP_SEQUENCE, STOP_START_TIME, STOP_END_TIME,  LATITUDE , LONGITUDE , ADDRESS_ID , GEOFENCE_ID FROM VW_DISPATCH_ADDRESSES WHERE STATUS = 'A' AND DISPATCH_ID ="+dispatchId;
			
			res 										=  	dbManager.getCursor(sql);
			
			Log.i("info", "sql :"+sql);
			
			// With no matching rows the list comes back unchanged, holding only pickup and
			// drop-off.
			if(res.moveToFirst()) {
				
				 do {
					
					StopMarker						stop						=	new StopMarker();
					
					Log.i("info", "sql :"+res.getString(res.getColumnIndex("ADDRESS_DETAIL")));
					
					stop.setDispatchId(				dispatchId);
					
					stop.setDispatchStopId(		res.getLong(res.getColumnIndex("DISPATCH_STOP_ID")));
					
					stop.setAddress(						res.getString(res.getColumnIndex("ADDRESS_DETAIL")));
					
					// The stop's position in the sequence comes from STOP_SEQUENCE. The start and
					// end times are copied as stored.
					stop.setStop_order(				res.getInt(res.getColumnIndex("STOP_SEQUENCE")));	
					
					stop.setArrival_time(				res.getString(res.getColumnIndex("STOP_START_TIME")));
					
					stop.setDeparture_time(				res.getString(res.getColumnIndex("STOP_END_TIME")));
					
					// query to fetch geofences
					
					long geofence_id				=  res.getLong(res.getColumnIndex("GEOFENCE_ID"));
					
					// Runs once for each stop row, with that row's GEOFENCE_ID.
					String sql_geofence				=   "SELECT GEOFENCE_CODE , GEOFENCE_CENTER_LATITUDE ,GEOFENCE_CENTER_LONGITUDE , GEOFENCE_RADIUS ,CORDINATE_NUMBER FROM VW_GEOFENCES WHERE GEOFENCE_ID="+geofence_id;
					
					Cursor res_geofence				=	dbManager.getCursor(sql_geofence);
					
					Log.i("info", "geoFenceSql :"+sql_geofence);
					
					if (res_geofence.moveToFirst()) {
						
						// Every geofence row overwrites the same fields, so the last row's values
						// stay. With no row, this stop gets no latitude or longitude from this
						// query.
						do{
								Log.i("info", "sql :"+res_geofence.getDouble(1));
						
								stop.setGeofenceType(				res_geofence.getString(0));
								
								stop.setLatitude(					res_geofence.getDouble(1));
							
								stop.setLongitude(				res_geofence.getDouble(2));
							
								stop.setGeofenceRadius(			res_geofence.getString(3));
							
								stop.setGeoCordinate(				res_geofence.getString(4));
							
						} while(res_geofence.moveToNext());
					}
					
					// Closed inside the loop so that each stop's geofence cursor is released
					// before the next one opens.
					res_geofence.close();

		            // Each stop goes in just before the last element, so the final order is
		            // pickup, then database stops in cursor order, then drop-off. For example, two
		            // rows give [pickup, s1, s2, drop-off].
		            stops_list.add(stops_list.size()-1, stop);
		            
		            
				}while(res.moveToNext());
				
			}
	    	
		} catch(Exception e) {
			
			// An error partway through keeps the stops inserted so far and returns that partial
			// list.
			e.printStackTrace();
			
		} finally{
			
			// The cursor is closed before the helper that produced it.
			if(res!=null)
                res.close();
               
        if(dbManager!=null)
            dbManager.close();	
		}
		
	
		// Returns the same list object it received, now holding any stops that were added.
		return stops_list;
	}
	


	
	/* 
	 * Function to create Adapter
	 * @param context
	*/
	
	public DispatchCardsAdapter(Activity context) {
		// This constructor leaves the dispatch list null, so setDispatchList must be called before
		// the list view asks for getCount.
		this.context			=	context;
		app 					= (ApplicationClass)context.getApplicationContext();
		// The preferences supply "date_format" for parsing and display in getView, and "user_id"
		// for deleteRecord.
		mPrefs					=	AppPreferences.getAppPreferences(context.getApplicationContext());
	}
	
	
	public DispatchCardsAdapter(Activity titlesFragment, List<DispatchBean> dispatchDetailObjectList, String date) {
		this(titlesFragment);
		// The caller's list is kept as is, so later removals in deleteDispatch also change the
		// caller's list.
		this.dispatchDetailObjectList						=	dispatchDetailObjectList;
		this.date											=	date;
	}
	
	/**
	 * Only the next call to getView sees the new date. Call notifyDataSetChanged to redraw.
	 */
	public void setDate(String date) {
		this.date											=	date;
	}
	
	@Override
	public int getCount() {
		// Reads the list directly and assumes it has already been set.
		return dispatchDetailObjectList.size();
	}

	@Override
	public Object getItem(int position) {	
		return dispatchDetailObjectList.get(position);
	}
	
	/**
	 * Replaces the list without notifying. The caller must call notifyDataSetChanged.
	 */
	public void setDispatchList(List<DispatchBean> dispatchDetailObjectList) {
		this.dispatchDetailObjectList							= dispatchDetailObjectList;
	}
	
	@Override
	public long getItemId(int position) {
		// The position serves as the id, so after a delete the ids of later rows shift down by
		// one.
		return position;
	}
	
	/**
	 * Caches the views of an inflated card in its tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		public TextView				txt_dispatch_name;
		public TextView				txt_start_time_val;
		public TextView				txt_end_time_val;
		public TextView				txt_customer_val;
		public TextView				txt_job_po_val;
		public TextView				txt_trip_status;
		public LinearLayout			dispatch_action_layout;
		public ImageButton			btn_show_detail;
		public ImageButton			btn_edit;
		public ImageButton			btn_delete;
		public ImageButton			btn_dispatch_stop;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
		ViewHolder					view_holder;
		
		if (convertView == null) {
			LayoutInflater				inflater			=	context.getLayoutInflater();
			// Inflating with a null parent means layout params on the card's root element are not
			// applied against the list.
			convertView										=	inflater.inflate(R.layout.dispatch_card, null);
			view_holder										=	new ViewHolder();
			
			view_holder.txt_dispatch_name					=	(TextView) 	convertView.findViewById(R.id.txt_dispatch_name);
			view_holder.txt_start_time_val					=	(TextView) 	convertView.findViewById(R.id.txt_start_time_val);
			view_holder.txt_end_time_val					=	(TextView) 	convertView.findViewById(R.id.txt_end_time_val);
			view_holder.txt_customer_val					=	(TextView) 	convertView.findViewById(R.id.txt_customer_val);		
			view_holder.dispatch_action_layout				=	(LinearLayout) 	convertView.findViewById(R.id.dispatch_action_layout);
			view_holder.btn_show_detail						=	(ImageButton)	convertView.findViewById(R.id.btn_show_detail);
			view_holder.btn_edit							=	(ImageButton)	convertView.findViewById(R.id.btn_edit);
			view_holder.btn_delete							=	(ImageButton)	convertView.findViewById(R.id.btn_delete);
			view_holder.btn_dispatch_stop					=	(ImageButton)	convertView.findViewById(R.id.btn_dispatch_stop);
			view_holder.txt_trip_status						= (TextView)		convertView.findViewById(R.id.txt_trip_status);
			
			convertView.setTag(																view_holder);
		} else {
			view_holder										=	(ViewHolder) convertView.getTag();	
		}	
	
		view_holder.txt_dispatch_name.setText(											dispatchDetailObjectList.get(position).getDispatchName());
		view_holder.txt_trip_status.setText(												dispatchDetailObjectList.get(position).getDispatchActualStatusName());
		
		String  startTime             =   dispatchDetailObjectList.get(position).getStartTime();
 		String  endTime               =   dispatchDetailObjectList.get(position).getEndTime();
 		long   diff                   =   0;
 		
 		try {
 			// The times are treated as whole numbers of seconds. For example, start 1000 and end
 			// 4600 give a diff of 3600. If either string does not parse, diff stays 0 and the end
 			// time shown equals the start.
 			diff                      =   Long.parseLong( endTime )   -   Long.parseLong( startTime );
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 		
 		Cursor                    cursor    =   null;
 		
 		DataBaseHelper db 			=  new DataBaseHelper(context); 		
 		
 		try {
 			
 			// SQLite reads startTime as Unix seconds, takes its local HH:MM and puts it after the
 			// adapter's date. A start at 14:30 local time gives "<date> 14:30". Both values are
 			// quoted with sqlEscapeString.
 			String                sql       =   "select ("+DatabaseUtils.sqlEscapeString(date)+"||' '||strftime('%H:%M',"+DatabaseUtils.sqlEscapeString(startTime)+",'unixepoch','localtime')) as DISPATCH_START_TIME";
 			
 			Log.i("info" , "SQL:: "  +   sql);
 					                
             cursor                          =   db.getCursor(sql);                                    
 
             if(cursor.moveToFirst()) {
 				
				Log.i("info", "Cursor have value when dsily basis is yes");
				
 				// Without a result row, startTime stays the raw seconds string, and the parse
 				// below then fails.
 				startTime                   =   cursor.getString(cursor.getColumnIndex("DISPATCH_START_TIME"));
 				
			} 
 			
 			// The pattern is the preferred date format plus " HH:mm", so the adapter's date must
 			// be written in that same format or parsing fails.
 			SimpleDateFormat         format      =   new SimpleDateFormat(mPrefs.getStringValue("date_format", "")+" HH:mm");
 			
 			try {
 				long                 sec        =   DateTimeConverterFunction.getSecondFromDate(format.parse(startTime)); 
 				
 				// The end is the rebuilt start plus the original length of the dispatch. This
 				// keeps its duration while moving it onto the adapter's date.
 				long                 endSecond  =   sec + diff;
 				
 	 			startTime                       =   new CommonFunction(context).getFormattedDateTime(sec);
 	 			
 	 			endTime                         =   new CommonFunction(context).getFormattedDateTime(endSecond);
 			
 			} catch (Exception e) {
 				// On a parse failure the views show whatever startTime and endTime hold at this
 				// point, unformatted.
 				e.printStackTrace();
 			}
 			
 		} catch(Exception e) {
 			
 			e.printStackTrace();
 			
 		} finally {
 			if(cursor!=null)
 				cursor.close();
 			if(db!=null)
 				db.close();
 		}
 		
 		// Today's date is formatted with the same preferred pattern, so the equality check below
 		// compares strings in the same format.
 		SimpleDateFormat  			sdfDate										= 	new SimpleDateFormat(mPrefs.getStringValue("date_format", ""));
 		
 		String 						todayDate									=	sdfDate.format(new Date());
		
 		view_holder.txt_start_time_val.setText(startTime);
 		
 		view_holder.txt_end_time_val.setText(endTime);
		
 		// the job/PO view is never looked up from the layout
 		if(view_holder.txt_job_po_val!=null)
 			view_holder.txt_job_po_val.setText(dispatchDetailObjectList.get(position).getJobPoNo());
		
 		view_holder.txt_customer_val.setText(dispatchDetailObjectList.get(position).getCustomerName());	
 		
 		try {

	 		// The static itemToggled array keeps the action bar's open or closed state per
	 		// position, so a recycled view shows the right state. An index outside the array is
	 		// caught, and the view keeps its old visibility.
	 		view_holder.dispatch_action_layout.setVisibility((DispatchCardsActivity.itemToggled[position])?View.VISIBLE:View.INVISIBLE);
 		
		} catch (Exception e) {
			e.printStackTrace();
		}
 		// Set only when it is still null, so the first card drawn becomes the previous action
 		// layout for DispatchCardsActivity.
 		DispatchCardsActivity.prev_action_layout						=   DispatchCardsActivity.prev_action_layout==null ? view_holder.dispatch_action_layout             :   DispatchCardsActivity.prev_action_layout; 	
 		
 		try {
 			
 			if(DispatchCardsActivity.itemToggled[position]){
 				
 				// Records the holder of an open card so that DispatchCardsActivity can reach it
 				// later.
 				DispatchCardsActivity.prev_view_holder 	= view_holder;
 			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
 		
 		// Writes the card's actual visibility back into itemToggled, so the array and the view
 		// agree.
 		DispatchCardsActivity.itemToggled[position]						=	view_holder.dispatch_action_layout.getVisibility()==View.VISIBLE?true:false;
 		
 		// Each button is tagged with its row position, because onClick gets only the view and
 		// reads the position from the tag.
 		view_holder.btn_show_detail.setTag(																position);
		
 		view_holder.btn_edit.setTag(																	position);
		
 		view_holder.btn_delete.setTag(																	position);
		
 		view_holder.btn_dispatch_stop.setTag(			position);
 		
 		view_holder.btn_show_detail.setOnClickListener(		this);
		
 		view_holder.btn_edit.setOnClickListener(				this);
		
 		view_holder.btn_delete.setOnClickListener(			this);
		
 		view_holder.btn_dispatch_stop.setOnClickListener(this);
 		
    	// Edit, delete and stops are offered only when the adapter's date string matches today's
    	// date, ignoring case. On other days the three buttons are GONE and only the detail button
    	// remains.
    	if(date.equalsIgnoreCase(todayDate)) {
 			
 			Log.i("info", "Item match for current date  "+date+" , todayDate "+todayDate);
 			
 			view_holder.btn_edit.setVisibility(											View.VISIBLE);
			
 			view_holder.btn_delete.setVisibility(										View.VISIBLE);
			
 			view_holder.btn_dispatch_stop.setVisibility(							View.VISIBLE);
			
		} else {
			
 			Log.i("info", "Item match for current date "+date+" , todayDate "+todayDate);
			
 			view_holder.btn_edit.setVisibility(											View.GONE);
			
 			view_holder.btn_delete.setVisibility(										View.GONE);
			
 			view_holder.btn_dispatch_stop.setVisibility(							View.GONE);			
			
		}
 		
 		return convertView;
	}

	/**
	 * Handles the card's action buttons
	 */
	@Override
	public void onClick(View v) {
		
		// The tag was set in getView to the row's current position.
		int					pos					=	Integer.parseInt(v.getTag().toString());
		
		Intent				dispatchDetail		=	new Intent(context, DispatchDetailActivity.class);
		
		// The bean is attached before the switch, even though only the detail and edit cases start
		// this intent.
		dispatchDetail.putExtra("dispatchBean",			dispatchDetailObjectList.get(pos));
		
		switch(v.getId()) {
		
			case R.id.btn_show_detail:
				dispatchDetail.putExtra("isEditing",		false);
				dispatchDetail.putExtra("date",				date);
				
				context.startActivity(dispatchDetail);
				break;
				
			case R.id.btn_edit:
				dispatchDetail.putExtra("isEditing",		true);
				dispatchDetail.putExtra("date",				date);
				
				// Edit expects a result back under request code 2, while viewing details expects
				// none.
				context.startActivityForResult(dispatchDetail, 2);
				break;
			
			case R.id.btn_delete:
				
				deleteDispatch(pos);
				break;
				
			case R.id.btn_dispatch_stop :
				
				dispatchStop(pos);
				
				break;
				
			default:
				break;
		}
	}
	
	/*
	 * Delete record as per position
	 * Set status as "I"
	 */
	
	private void deleteDispatch(final int pos) {
		// A negative answer only closes the dialog. A positive one soft-deletes the row and
		// updates the list and the toggle flags only if the database update reports success.
		try {
			
		AlertDialog					alert_dialog				=	new AlertDialog.Builder(context).create();
		
		alert_dialog.setTitle("Alert!");
		
		alert_dialog.setIcon(R.drawable.ic_alert_red);
		
		alert_dialog.setMessage("Are you sure that you want delete the selected dispatch ?");
		
		alert_dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				boolean			flag					=	deleteRecord(pos);
				
				if(flag){
					// pos is the position captured when the button was clicked. It must still
					// point at the same row when the dialog is answered.
					dispatchDetailObjectList.remove(pos);
					// The toggle flags are kept per position, so they shift down with the rows.
					System.arraycopy(DispatchCardsActivity.itemToggled, pos + 1, DispatchCardsActivity.itemToggled, pos, DispatchCardsActivity.itemToggled.length - pos - 1);
					// After the shift, the last slot is freed and set to closed.
					DispatchCardsActivity.itemToggled[DispatchCardsActivity.itemToggled.length - 1] = false;
					//Refresh data after delete
					notifyDataSetChanged();
				}
				dialog.dismiss();
			}});
		
		alert_dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
		
		alert_dialog.show();
		
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Soft-deletes the dispatch at pos. It sets STATUS to 'I' and records the user and time of the
	 * update, and the row stays in the table. Returns false if building or running the update
	 * throws.
	 */
	protected boolean deleteRecord(int pos) {
		
		boolean				flag					=	false;
		
		DataBaseHelper						db					=	null;
		
		try {
			
			ApplicationClass mApplication = (ApplicationClass)context.getApplication();
			
			// The update time comes from DateTimeConverterFunction and is stored as a quoted
			// literal.
			long						dateTime						=	DateTimeConverterFunction.getDefaultSecond();
			
			String						admin_Id						=	mPrefs.getStringValue("user_id", "");
			
			String						dispatch_Id					=	dispatchDetailObjectList.get(pos).getDispatchId();
			
			// The user id and dispatch id are quoted with sqlEscapeString. For example, id 42
			// gives "where DISPATCH_ID='42';".
			String						sql							=	"Update TBL_DISPATCHES set STATUS = 'I'"
													 +", UPDATED_BY = "+DatabaseUtils.sqlEscapeString(admin_Id)
													 +", LAST_UPDATED_ON  = "+"'"+dateTime+"'"
													 +" where DISPATCH_ID="+DatabaseUtils.sqlEscapeString(dispatch_Id)+";";
			
			Log.i("info" , "infosql when deleting dispatch from list "  +  sql);
		
			db										=	new DataBaseHelper(context);
			
			// The result reported by DataBaseHelper.execSQL is what decides whether the card is
			// removed from the list.
			flag										=	db.execSQL(sql);
						
			db.close();
			
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(db!=null)
				db.close();			
		}
		
		return flag;
	}

}
