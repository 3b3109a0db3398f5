/*
 * Loads active inspection items from TBL_INSPECTION_EVENTS into two grids: one for items not
 * grouped as 'Trailor', one for the 'Trailor' group. The driver ticks items, signs, picks pre or
 * post and submits. On submit, one TBL_TRIP_EVENTS row is written with the signature name. Then,
 * for every item, an optional TBL_REMARKS row and a TBL_EVENT_DETAILS row are written and linked
 * to that trip event, followed by a vehicle log entry and, when the network is up, a sync. The two
 * adapters share one select-all checkbox, and their bean lists hold the state that
 * onCheckedChanged edits and onClick reads.
 */
package com.fenterex.driver;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.fenterex.R;
import com.fenterex.activity.CaptureSignature;
import com.fenterex.adapter.IndividualInspectionAdapter;
import com.fenterex.backGroundServices.SyncInspection;
import com.fenterex.beans.InspectionBean;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.ExpandableHeightGridView;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.preferences.EventIdMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * <b>Description:</b><br>
 * Screen for recording a pre- or post-trip inspection of the tractor and trailer. 
 *
 */
public class InspectionActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	private ExpandableHeightGridView gridView1,gridView2;
	private ImageView capSign;
	private AppPreferences mPrefs;
	/**
	 * Codes that choose which item query getInspectionBeanList runs: tractor items for the first,
	 * trailer items for the second.
	 */
	private static final int TRACTOR_CONDITION = 1001;
	private static final int TRAILOR_CONDITION = 1002;
	/**
	 * Each adapter holds the bean list its grid shows; onClick and onCheckedChanged read that list
	 * back through getInspectionBeanList.
	 */
	private IndividualInspectionAdapter adapter1 = null;
	private IndividualInspectionAdapter adapter2 = null;
	/**
	 * File name of the captured signature, stored in INSPECTION_SIGNATURE; it is set only by
	 * onActivityResult, so a submit before signing stores this empty string.
	 */
	private String imgName = "";
	private String path;



	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintenance_detail_layout);
		mPrefs = AppPreferences.getAppPreferences(this);

		ActionBar action_bar = getActionBar();
		action_bar.setDisplayHomeAsUpEnabled(true);
		String activity_header = "Maintenance Details";		
		action_bar.setTitle(activity_header);

		CheckBox chkAll = (CheckBox)findViewById(R.id.chk_all);
		gridView1 = (ExpandableHeightGridView) findViewById(R.id.gridView1);
		gridView2 = (ExpandableHeightGridView) findViewById(R.id.gridView2);

		// Both lists are read from the database before the adapters exist, so the grids open with
		// every active item, none of them selected yet.
		List<InspectionBean> inspectionBeanForTractorList = getInspectionBeanList(TRACTOR_CONDITION);
		List<InspectionBean> inspectionBeanForTrailorList = getInspectionBeanList(TRAILOR_CONDITION);

		// Both adapters receive the same chkAll box, so one select-all control serves the tractor
		// and trailer grids.
		adapter1 = new IndividualInspectionAdapter(this, inspectionBeanForTractorList, chkAll);
		adapter2 = new IndividualInspectionAdapter(this, inspectionBeanForTrailorList, chkAll);
		gridView1.setAdapter(adapter1);
		gridView2.setAdapter(adapter2);

		gridView1.setExpanded(true);
		gridView2.setExpanded(true);
		gridView1.setFocusable(false);
		gridView2.setFocusable(false);

		capSign = (ImageView)findViewById(R.id.txt_signature);
		capSign.setOnClickListener(this);

		Button submit = (Button)findViewById(R.id.submit);
		submit.setOnClickListener(this);

		chkAll.setOnCheckedChangeListener(this);

		// If the driver's latest trip event for this company was a PRE inspection, its trailer
		// number is carried over and the switch is checked, which onClick reads as POST; isEmpty
		// is checked first so no record leaves the form untouched.
		Map<String,String>lastInspectionRecord = getLastInspectionRecord();
		if(!lastInspectionRecord.isEmpty()&&lastInspectionRecord.get("EVENT_TYPE").equalsIgnoreCase("PRE")){
			ClearableEditText edt_trailor_num = (ClearableEditText)findViewById(R.id.edt_trailor_num);
			edt_trailor_num.setText(lastInspectionRecord.get("TRAILOR"));
			Switch switch_pre_post = (Switch)findViewById(R.id.switch_pre_post);
			switch_pre_post.setChecked(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}

	public void onClick(View v) {
		switch (v.getId()){

		// Request code 1 is the one onActivityResult handles to receive the signature image.
		case R.id.txt_signature :
			Intent intent = new Intent(this, CaptureSignature.class);
			startActivityForResult(intent, 1);
			break;

		case R.id.submit :
			CommonProgressDialog.showProgDialog(this);

			ClearableEditText edt_trailor_num = (ClearableEditText)findViewById(R.id.edt_trailor_num);
			Switch switch_pre_post = (Switch)findViewById(R.id.switch_pre_post);

			// A checked switch means POST, unchecked means PRE.
			boolean flag = switch_pre_post.isChecked();
			String inspectionType;
			if(flag)
				inspectionType = "POST";
			else 
				inspectionType = "PRE";

			DataBaseCommonFunction dbcf = new DataBaseCommonFunction();


			List<InspectionBean> inspectionBeanForTractorList = adapter1.getInspectionBeanList();
			List<InspectionBean> inspectionBeanForTrailorList = adapter2.getInspectionBeanList();


			// The trip event is inserted first because its id links every TBL_EVENT_DETAILS row
			// written below.
			long tripEventId = insertInTripEvents(dbcf,edt_trailor_num.getText().toString(),inspectionType);

			int i;
			long remarkId;
			ContentValues contentValues;
			// remarkId restarts at -1 for each item and is replaced only when the bean returns
			// remark values; insertEventDetails turns -1 into an empty REMARK_ID, e.g. no remark
			// gives '' and a remark insert returning 42 gives '42'.
			for(i=0;i<inspectionBeanForTractorList.size();i++){
				remarkId = -1;
				contentValues = inspectionBeanForTractorList.get(i).getRemarkContentValues();
				if(contentValues!=null)
					remarkId = dbcf.insertValues("TBL_REMARKS", contentValues, this);

				insertEventDetails(dbcf,inspectionBeanForTractorList.get(i),""+tripEventId,""+remarkId);	

			}
			// Trailer items get the same remark and detail handling, all under the same
			// tripEventId as the tractor items.
			for(i=0;i<inspectionBeanForTrailorList.size();i++){
				remarkId = -1;
				contentValues = inspectionBeanForTrailorList.get(i).getRemarkContentValues();
				if(contentValues!=null)
					remarkId = dbcf.insertValues("TBL_REMARKS", contentValues, this);
				insertEventDetails(dbcf,inspectionBeanForTrailorList.get(i),""+tripEventId,""+remarkId);	
			}

			// The rows are written locally either way; SyncInspection is started here only when a
			// network is available.
			if (CommonFunction.isNetworkAvailable(this)) {
				new SyncInspection(this).syncInspection();    			
			}

			CommonProgressDialog.hideProgDialog();
			// Leaving through onBackPressed also runs its delete of inactive remarks.
			onBackPressed();
			break;	

		}
	}




	/**
	 * Builds the TBL_TRIP_EVENTS row from the session values in AppPreferences plus the trailer,
	 * type and signature name, and inserts it. It then stores the PRE_INS_EVENT or POST_INS_EVENT
	 * id under log_event and writes a vehicle log row. Returns the id insertValues gives for the
	 * trip event.
	 */
	private long insertInTripEvents(DataBaseCommonFunction dbcf, String trailerNo, String inspectionType) {

		ContentValues tripEventValues = new ContentValues();
		tripEventValues.put("TRIP_EVENT_DATE_TIME", DateTimeConverterFunction.getDefaultSecond());			
		tripEventValues.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));
		tripEventValues.put("TRIP_ID", mPrefs.getStringValue("dispatch_id", ""));
		tripEventValues.put("DRIVER_ID", mPrefs.getStringValue("user_id", ""));
		tripEventValues.put("VEHICLE_ID", mPrefs.getStringValue("vehicle_id", ""));
		tripEventValues.put("DEVICE_ID", mPrefs.getStringValue("device_id", ""));
		tripEventValues.put("TRAILOR", trailerNo);    
		tripEventValues.put("EVENT_TYPE", inspectionType);
		tripEventValues.put("STATUS", "A");    		
		tripEventValues.put("START_DATE", DateTimeConverterFunction.getDefaultSecond());
		tripEventValues.put("END_DATE", DateTimeConverterFunction.getDefaultSecond());
		tripEventValues.put("CREATED_BY", mPrefs.getStringValue("user_id", ""));	    		
		tripEventValues.put("CREATED_ON", DateTimeConverterFunction.getDefaultSecond());
		tripEventValues.put("UPDATED_BY", mPrefs.getStringValue("user_id", ""));	
		tripEventValues.put("LAST_UPDATED_ON", DateTimeConverterFunction.getDefaultSecond());	    		
		tripEventValues.put("INSPECTION_SIGNATURE", imgName);

		long  tripEventId = dbcf.insertValues("TBL_TRIP_EVENTS", tripEventValues, this);

		// Any type other than PRE counts as post here; onClick passes only PRE or POST.
		if(inspectionType.equalsIgnoreCase("PRE"))
			mPrefs.putStringValue("log_event", EventIdMapping.getEventId("PRE_INS_EVENT"));	
		else
			mPrefs.putStringValue("log_event", EventIdMapping.getEventId("POST_INS_EVENT"));

		CommonDriverFunction cmndrvFunc = new CommonDriverFunction(this);

		// Position and bearing are parsed from stored strings with defaults 0.0 and 0, and speed
		// is passed as 0; a stored value that is not a number makes the parse throw
		// NumberFormatException.
		double latitude = Double.parseDouble(mPrefs.getStringValue("latitude", "0.0"));
		double longitude = Double.parseDouble(mPrefs.getStringValue("longitude", "0.0"));
		float speed = 0.0f;
		float angle = Float.parseFloat(mPrefs.getStringValue("bearing", "0"));
		String dispatchStatus = mPrefs.getStringValue("dispatch_status","");

		cmndrvFunc.insertTblVehicleLog(latitude, longitude, speed, angle, dispatchStatus,"");

		return tripEventId;
	}

	/**
	 * Writes one TBL_EVENT_DETAILS row for an inspection item, linking it to the trip event and,
	 * when present, to its remark; both ids arrive as strings built by concatenation in onClick.
	 */
	private void insertEventDetails(DataBaseCommonFunction dbcf,InspectionBean inspectionObj, String tripEventId, String remarkId){

		ContentValues eventDetailValues = new ContentValues();
		eventDetailValues.put("TRIP_EVENT_ID", tripEventId);
		eventDetailValues.put("EVENT_ID", inspectionObj.getInspectionEventId());	    		
		eventDetailValues.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));	    		

		// Selected items are stored as Y and unselected ones as N.
		if(inspectionObj.isSelected())
			eventDetailValues.put("INSPECTION_EVENT_STATUS", "Y");
		else
			eventDetailValues.put("INSPECTION_EVENT_STATUS", "N");

		eventDetailValues.put("REMARK_ID", remarkId.equalsIgnoreCase("-1")?"":remarkId);		
		eventDetailValues.put("STATUS", "A");	    		
		eventDetailValues.put("START_DATE", DateTimeConverterFunction.getDefaultSecond());
		eventDetailValues.put("END_DATE", DateTimeConverterFunction.getDefaultSecond());
		eventDetailValues.put("CREATED_BY", mPrefs.getStringValue("user_id", ""));	    		
		eventDetailValues.put("CREATED_ON", DateTimeConverterFunction.getDefaultSecond());
		eventDetailValues.put("UPDATED_BY", mPrefs.getStringValue("user_id", ""));	
		eventDetailValues.put("LAST_UPDATED_ON", DateTimeConverterFunction.getDefaultSecond());

		dbcf.insertValues("TBL_EVENT_DETAILS", eventDetailValues, this);

	}


	/**
	 * Handles the signature screen's result, whose extras carry status, path and name. imgName
	 * takes the name even when status is not done, while the preview is decoded only when status
	 * is done. A null path sets a null bitmap, which clears the image.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case 1:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();	
				String status = bundle.getString("status");
				path = bundle.getString("path");
				imgName = bundle.getString("name");

				Log.i("info","path "+path);
				if(status.equalsIgnoreCase("done")){
					Bitmap retrievedBitmap = null;	
					if(path!= null){ 	
						retrievedBitmap = BitmapFactory.decodeFile(path);
					}	
					capSign.setImageBitmap(retrievedBitmap );
				}
			}
			break;
		}
	}


	/**
	 * Runs one of two queries over active inspection events. Rows with a NULL group count as
	 * tractor items, since the != test alone would drop them. Errors are printed and the list
	 * gathered so far is returned, possibly empty. The cursor and helper are closed in finally
	 * either way.
	 */
	private List<InspectionBean> getInspectionBeanList(int condition) {

		List<InspectionBean> inspectionBeanlist = new ArrayList<InspectionBean > ();
		DataBaseHelper dbManager = null;
		Cursor cursor = null;

		try {
			dbManager = new DataBaseHelper(this);

			String sql = null;

			if(condition==TRACTOR_CONDITION)
				sql = "SELECT INSPECTION_EVENT_ID, EVENT_NAME, EVENT_GROUP FROM TBL_INSPECTION_EVENTS WHERE STATUS='A' AND (EVENT_GROUP != 'Trailor' OR EVENT_GROUP IS NULL)";
			else if(condition==TRAILOR_CONDITION)
				sql = "SELECT INSPECTION_EVENT_ID, EVENT_NAME, EVENT_GROUP FROM TBL_INSPECTION_EVENTS WHERE STATUS='A' AND  EVENT_GROUP = 'Trailor'";

			cursor  =  dbManager.getCursor(sql);

			// moveToFirst returns false when there are no rows, leaving the list empty.
			if (cursor.moveToFirst()) {
				do {
					InspectionBean iBean = new InspectionBean();
					iBean.setInspectionEventId(cursor.getString(cursor.getColumnIndex("INSPECTION_EVENT_ID")));
					iBean.setInspectionGroupName(cursor.getString(cursor.getColumnIndex("EVENT_GROUP")));
					iBean.setInspectionName(cursor.getString(cursor.getColumnIndex("EVENT_NAME")));
					inspectionBeanlist.add(iBean);

				} while (cursor.moveToNext());

			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (cursor != null)
				cursor.close();
			if (dbManager != null)
				dbManager.close();
		}

		return inspectionBeanlist;
	}
	
	/**
	 * delete inactive/cancelled remarks on back press of activity
	 */
	public void onBackPressed() {
		// super runs first, so the activity is already finishing when the delete runs; the DELETE
		// removes every remark with STATUS 'I', with no other filter.
		super.onBackPressed();
		DataBaseHelper dbManager = null;
		
		try{
			dbManager = new DataBaseHelper(this);
			String sql = "DELETE FROM TBL_REMARKS WHERE STATUS = 'I'";
			dbManager.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(dbManager!=null)
				dbManager.close();
		}
	}


	/**
	 * Fetches EVENT_TYPE and TRAILOR of the trip event with the highest TRIP_EVENT_ID for the
	 * stored company and user, whose ids are quoted straight into the SQL text.
	 */
	private Map<String, String> getLastInspectionRecord(){
		
		String sql = "SELECT EVENT_TYPE, TRAILOR"
				+ " FROM TBL_TRIP_EVENTS"
				+ " WHERE TRIP_EVENT_ID = ( SELECT MAX(TRIP_EVENT_ID)  FROM TBL_TRIP_EVENTS"
				+ " WHERE COMPANY_ID = '"+mPrefs.getStringValue("company_id", "")+"' "
				+ " AND DRIVER_ID = '"+mPrefs.getStringValue("user_id", "")+"')";	
		
		Map<String, String> singleValueRowMap = new DataBaseCommonFunction().getSingleRowValueMap(sql,this);    
		
		return singleValueRowMap;
	}


	/**
	 * First gives every item in both grids the new checked state.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		List<InspectionBean> inspectionTractorList = adapter1.getInspectionBeanList();
		List<InspectionBean> inspectionTrailorList = adapter2.getInspectionBeanList();
		int i;
		for(i=0;i<inspectionTractorList.size();i++){
			inspectionTractorList.get(i).setSelected(isChecked);
		}

		for(i=0;i<inspectionTrailorList.size();i++){
			inspectionTrailorList.get(i).setSelected(isChecked);
		}

		String tag = null;


		// When unchecking, a tagged button restores one side: tag "15" re-selects all tractor
		// items, and any other tag re-selects all trailer items, so only the other grid ends up
		// cleared. An untagged button clears both grids.
		if(isChecked==false){
			if(buttonView.getTag() != null)
				tag = buttonView.getTag().toString();			

			if(tag!=null && tag.equalsIgnoreCase("15"))
				for(i=0;i<inspectionTractorList.size();i++) 
					inspectionTractorList.get(i).setSelected(true);
			else if(tag!=null)
				for(i=0;i<inspectionTrailorList.size();i++) 
					inspectionTrailorList.get(i).setSelected(true);			
		}		

		// The same list objects are set back, then both grids are redrawn to show the new ticks.
		adapter1.setInspectionBeanList(inspectionTractorList);
		adapter2.setInspectionBeanList(inspectionTrailorList);
		adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
	}


}
