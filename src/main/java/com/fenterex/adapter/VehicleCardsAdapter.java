/*
 * Shows vehicles as cards with detail, edit and delete buttons. getView fills a cached ViewHolder
 * from the VehicleBean at each position and syncs each card's action strip with the static
 * itemToggled flags on VehicleCardsActivity. All three buttons share one click listener that reads
 * the row position from the button's tag. Detail and edit open VehicleDetailsActivity with the
 * bean. Delete first confirms, then marks the database row inactive through deleteRecord. On
 * success it drops the bean from the list and shifts the toggle flags so they stay aligned with
 * positions.
 */
package com.fenterex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.activity.VehicleDetailsActivity;
import com.fenterex.admin.VehicleCardsActivity;
import com.fenterex.beans.VehicleBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.util.List;

public class VehicleCardsAdapter extends BaseAdapter implements View.OnClickListener{
	
	private List<VehicleBean> vehicleDetailObjectList; 
	private Activity context;	
	private AppPreferences mPrefs;
	
	/**
	 * Preferences are loaded once because deleteRecord reads the current user id from them.
	 */
	public VehicleCardsAdapter(Activity activity){		
		this.context = activity;
		mPrefs = AppPreferences.getAppPreferences(activity.getApplicationContext());
	}
	
	/**
	 * Replaces the list without notifying observers; a list must be set here or by the
	 * two-argument constructor before getCount runs.
	 */
	public void setVehicleList(List<VehicleBean> vehicleDetailObjectList){
		this.vehicleDetailObjectList = vehicleDetailObjectList;
	}
	
	public VehicleCardsAdapter(Activity titlesFragment,List<VehicleBean> vehicleDetailObjectList) {
		this(titlesFragment);
		this.vehicleDetailObjectList = vehicleDetailObjectList;
	}

	@Override
	public int getCount() {		
		return this.vehicleDetailObjectList.size();
	}

	@Override
	public Object getItem(int index) {    	
		return this.vehicleDetailObjectList.get(index);
	}

	@Override
	public long getItemId(int index) {		
		return  index;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {		
		ViewHolder view_holder;
		// Child views are looked up only for a freshly inflated row; a recycled row reuses the
		// holder stored in its view tag.
		if(view == null){				
			view = this.context.getLayoutInflater().inflate(R.layout.vehicle_card, null);
			view_holder = new ViewHolder();
			
			view_holder.txt_vehicle_number = (TextView) view.findViewById(R.id.txt_vehicle_number);
			view_holder.txt_vehicle_type_val = (TextView) view.findViewById(R.id.txt_vehicle_type_val);
			view_holder.txt_plate_val = (TextView) view.findViewById(R.id.txt_plate_val);
			view_holder.txt_fuel_type_val = (TextView) view.findViewById(R.id.txt_fuel_type_val);
			view_holder.txt_vehicle_model_val = (TextView) view.findViewById(R.id.txt_vehicle_model_val);
			view_holder.vehicle_action_layout = (LinearLayout) view.findViewById(R.id.vehicle_action_layout);
			view_holder.btn_show_detail = (ImageButton) view.findViewById(R.id.btn_show_detail);
			view_holder.btn_edit = (ImageButton) view.findViewById(R.id.btn_edit);
			view_holder.btn_delete = (ImageButton) view.findViewById(R.id.btn_delete);			
			view.setTag(view_holder);
		}else{
			view_holder = (ViewHolder) view.getTag();		
		}					

		String str_txt_vehicle_number = vehicleDetailObjectList.get(pos).getVehicleNumber();
		String str_vehicle_type_val = vehicleDetailObjectList.get(pos).getVehicleTypeName();
		String str_fuel_type_val = vehicleDetailObjectList.get(pos).getVehicleFuelTypeName();
		String str_vehicle_model_val = vehicleDetailObjectList.get(pos).getVehicleModel();
		String str_plate_val = vehicleDetailObjectList.get(pos).getVehiclePlateNo();

		view_holder.txt_vehicle_number.setText(str_txt_vehicle_number);	
		view_holder.txt_vehicle_type_val.setText(str_vehicle_type_val);
		view_holder.txt_fuel_type_val.setText(str_fuel_type_val);
		view_holder.txt_vehicle_model_val.setText(str_vehicle_model_val);
		view_holder.txt_plate_val.setText(str_plate_val);

		// Toggle Action ITems
		view_holder.vehicle_action_layout.setVisibility(VehicleCardsActivity.itemToggled[pos]?View.VISIBLE: View.INVISIBLE);
		// itemToggled is indexed by position, so it must be at least getCount() long.
		// prev_action_layout is assigned only the first time, to the first strip drawn, and
		// prev_view_holder records the holder of a row whose strip is showing.
		VehicleCardsActivity.prev_action_layout = (VehicleCardsActivity.prev_action_layout == null) ? view_holder.vehicle_action_layout: VehicleCardsActivity.prev_action_layout;
		if(VehicleCardsActivity.itemToggled[pos]){
			VehicleCardsActivity.prev_view_holder = view_holder;	
		}
		// Writes the flag back from the visibility just set, leaving its value unchanged.
		VehicleCardsActivity.itemToggled[pos] = (view_holder.vehicle_action_layout.getVisibility() == View.VISIBLE) ? true : false ;

		// Each button stores its row position because one listener serves all rows and buttons.
		view_holder.btn_show_detail.setTag(pos);
		view_holder.btn_edit.setTag(pos);
		view_holder.btn_delete.setTag(pos);	

		view_holder.btn_show_detail.setOnClickListener(this);
		view_holder.btn_edit.setOnClickListener(this);
		view_holder.btn_delete.setOnClickListener(this);

		return view;
	}
	
	public class ViewHolder{
		public TextView txt_vehicle_number,	txt_vehicle_type_val, txt_plate_val, txt_fuel_type_val, txt_vehicle_model_val;
		public LinearLayout vehicle_action_layout;
		public ImageButton btn_show_detail, btn_edit, btn_delete;
	}

	@Override
	public void onClick(View v) {
		int pos = Integer.parseInt((v.getTag().toString()));
		// The intent is built before the switch, even for delete, so every branch reads the bean
		// at pos first. Detail and edit differ only in the isEditing extra and in how the activity
		// is started.
		Intent i_vehicle_detail =  new Intent(context, VehicleDetailsActivity.class);
		i_vehicle_detail.putExtra("vehicleBean", vehicleDetailObjectList.get(pos));
		switch(v.getId()){
		case R.id.btn_show_detail:
			i_vehicle_detail.putExtra("isEditing", false);
			context.startActivity(i_vehicle_detail);
			break;
		case R.id.btn_delete:
			deleteVehicle(pos);
			break;
		case R.id.btn_edit:
			i_vehicle_detail.putExtra("isEditing", true);
			// Started for a result with request code 2, so the calling activity is called back
			// when editing ends, unlike the read-only detail view.
			context.startActivityForResult(i_vehicle_detail, 2);
			break;
		}		
	}
	
	/**
	 * Nothing changes until Yes is pressed; an exception while building or showing the dialog is
	 * only printed.
	 */
	private void deleteVehicle(final int pos) {
		try{
			final AlertDialog alert_dialog = new AlertDialog.Builder(context).create();
			alert_dialog.setTitle("Alert!");
			alert_dialog.setIcon(R.drawable.ic_alert_red);
			alert_dialog.setMessage("Are you sure that you want delete the selected vehicle ?");
			alert_dialog.setButton(AlertDialog.BUTTON_POSITIVE,"Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					boolean flag = deleteRecord(pos);
					if(flag){
						// Unlike tags, a deleted vehicle leaves the in-memory list, so later
						// positions move down by one.
						vehicleDetailObjectList.remove(pos);
						// Shifts later flags one slot left so each stays with its vehicle. With
						// length 5 and pos 1, indices 2 to 4 move to 1 to 3 (5 - 1 - 1 = 3
						// entries), and the freed last slot is cleared on the next line.
						System.arraycopy(VehicleCardsActivity.itemToggled, pos + 1,
								VehicleCardsActivity.itemToggled, pos,
								VehicleCardsActivity.itemToggled.length - pos - 1);
						VehicleCardsActivity.itemToggled[VehicleCardsActivity.itemToggled.length - 1] = false;
						notifyDataSetChanged();
					}
					dialog.dismiss();
				}					
			});

			alert_dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});		
			alert_dialog.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}		
	}
	
	// Marks the vehicle inactive instead of removing the row
	protected boolean deleteRecord(int pos){
		// Stays false unless execSQL reports success; an exception also leaves it false.
		boolean return_status = false;
		DataBaseHelper database = null;
		try{
			ApplicationClass admin_session = (ApplicationClass) context.getApplication();
			long date_time = DateTimeConverterFunction.getDefaultSecond();
			String admin_Id = mPrefs.getStringValue("user_id","");
			String vehicle_Id = vehicleDetailObjectList.get(pos).getVehicleId();			

			// sqlEscapeString wraps the admin id and the vehicle id in single quotes and doubles
			// any quote inside them. A missing user_id preference gives the empty default. The
			// timestamp is written as a quoted string.
			String sql = "Update TBL_VEHICLES set STATUS = 'I', UPDATED_BY = "+DatabaseUtils.sqlEscapeString(admin_Id)+", LAST_UPDATED_ON = '"+date_time+"' where vehicle_id="+DatabaseUtils.sqlEscapeString(vehicle_Id)+";;";
			
			Log.i("info", "infosql when deleting vehicle from list "+sql);
		
			database = new DataBaseHelper(context);			
			return_status = database.execSQL(sql);			
			database.close();

		}catch(Exception ex){			
			ex.printStackTrace();	
		}finally{
			// Closing again in finally covers the path where execSQL throws before the close
			// inside the try.
			if(database!=null)
				database.close();			
		}
		return return_status;
	}

}
