/*
 * Shows one card per DeviceBean with its UDID, model, carrier and device id, plus a row of action
 * buttons whose visibility follows the per-position flags in DeviceCardsActivity.itemToggled. The
 * adapter is the click listener for both buttons on every card, and each button carries its row
 * position as its tag. onClick reads that tag and either opens DeviceDetailActivity with the bean
 * or starts deletion. Deletion asks for confirmation and runs an UPDATE that marks the device
 * mapping inactive; only when that succeeds does it remove the bean, shift the toggle flags and
 * refresh the list. The list is held by reference and must be set, through the constructor or
 * setDeviceList, before the adapter is attached.
 */
package com.fenterex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.admin.DeviceCardsActivity;
import com.fenterex.admin.DeviceDetailActivity;
import com.fenterex.beans.DeviceBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.util.List;

public class DeviceCardsAdapter extends BaseAdapter implements View.OnClickListener{

	private Activity context;
	private List<DeviceBean> deviceDetailObjectList;
	/**
	 * Read in deleteRecord for the logged-in admin's user_id, which is written as UPDATED_BY.
	 */
	private AppPreferences mPrefs;
	
	public DeviceCardsAdapter(Activity context){
		this.context = context;
		mPrefs = AppPreferences.getAppPreferences(context.getApplicationContext());
	}
	
	/**
	 * Replaces the reference only; the caller must call notifyDataSetChanged for the view to pick
	 * up the new list.
	 */
	public void setDeviceList(List<DeviceBean> deviceList){
		this.deviceDetailObjectList = deviceList;
	}
	
	public DeviceCardsAdapter(Activity context, List<DeviceBean> deviceList){
		this(context);
		this.deviceDetailObjectList = deviceList;
	}
	
	@Override
	public int getCount() {
		// Count is the list size; itemToggled is indexed by the same positions, so it needs at
		// least this many entries.
		return deviceDetailObjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceDetailObjectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder view_holder = null;
		
		if(convertView == null){
			convertView = context.getLayoutInflater().inflate(R.layout.device_card, null);
			
			view_holder = new ViewHolder();
			view_holder.txt_device_udid_val = (TextView) convertView.findViewById(R.id.txt_device_udid_val);
			view_holder.txt_device_model_val = (TextView) convertView.findViewById(R.id.txt_device_model_val);
			view_holder.txt_device_carrier_val = (TextView) convertView.findViewById(R.id.txt_device_carrier_val);
			view_holder.txt_device_id_val = (TextView) convertView.findViewById(R.id.txt_device_id_val);
			view_holder.device_action_layout = (LinearLayout) convertView.findViewById(R.id.device_action_layout);
			view_holder.btn_show_detail = (ImageButton) convertView.findViewById(R.id.btn_show_detail);
			view_holder.btn_delete = (ImageButton) convertView.findViewById(R.id.btn_delete);
			
			
			convertView.setTag(view_holder);
		}
		else{
			// Recycled card: the holder set at inflation gives back its views without further
			// lookups.
			view_holder = (ViewHolder)convertView.getTag();
		}
		

		String str_txt_device_udid_val,str_txt_device_model_val,str_txt_device_carrier_val,str_txt_device_id_val;
		str_txt_device_udid_val = deviceDetailObjectList.get(position).getDeviceUdid();
		str_txt_device_model_val = deviceDetailObjectList.get(position).getDeviceModelName();
		str_txt_device_carrier_val = deviceDetailObjectList.get(position).getDeviceCarrierName();
		str_txt_device_id_val = deviceDetailObjectList.get(position).getDeviceId();
		
		view_holder.txt_device_udid_val.setText(str_txt_device_udid_val);
		view_holder.txt_device_model_val.setText(str_txt_device_model_val);
		view_holder.txt_device_carrier_val.setText(str_txt_device_carrier_val);
		view_holder.txt_device_id_val.setText(str_txt_device_id_val);	
		
		// Visibility comes from the activity's per-position flag; INVISIBLE keeps the layout's
		// space, so the card height stays the same whether or not the actions are shown.
		view_holder.device_action_layout.setVisibility(DeviceCardsActivity.itemToggled[position] ? View.VISIBLE : View.INVISIBLE );
		
		// Shared static state in DeviceCardsActivity: the first card bound while
		// prev_action_layout is null supplies it, and later binds leave it unchanged.
		DeviceCardsActivity.prev_action_layout = (DeviceCardsActivity.prev_action_layout == null ? view_holder.device_action_layout : DeviceCardsActivity.prev_action_layout);	
		
		// Remembers the holder of a card whose actions are shown, so the activity can reach that
		// card's views; when several positions are toggled, the last one bound wins.
		if(DeviceCardsActivity.itemToggled[position])
			DeviceCardsActivity.prev_view_holder = view_holder;
		DeviceCardsActivity.itemToggled[position]=(view_holder.device_action_layout.getVisibility() == View.VISIBLE? true : false);
		
		//Setting up all the event listener on corresponding button views of this layout
		view_holder.btn_show_detail.setTag(position);
		// The position travels as the button's tag (a boxed Integer) because one listener serves
		// all cards; the tag is rewritten on every bind, so a recycled button points at its
		// current row.
		view_holder.btn_delete.setTag(position);
		
		view_holder.btn_show_detail.setOnClickListener(this);
		view_holder.btn_delete.setOnClickListener(this);
		
		return convertView;
	}
	
	
	public class ViewHolder{
		public TextView txt_device_udid_val;
		public TextView txt_device_model_val;
		public TextView txt_device_carrier_val;
		public TextView txt_device_id_val;	
		public LinearLayout device_action_layout;	
		public ImageButton btn_show_detail;
		public ImageButton btn_delete;
	}

	@Override
	public void onClick(View v) {
		
		// Recovers the row from the tag through its string form, e.g. Integer 3 becomes "3" and
		// then 3.
		int pos = Integer.parseInt(v.getTag().toString());
		
		switch(v.getId()){
		
			case R.id.btn_show_detail:
				
				 Intent deviceDetail = new Intent(context, DeviceDetailActivity.class);				
				 // Passing the bean as an Intent extra needs DeviceBean to be Serializable or
				 // Parcelable; isEditing is sent as false.
				 deviceDetail.putExtra("deviceBean", deviceDetailObjectList.get(pos));
				 Log.i("info","Show Detail Button Pressed at Position :: "+pos);
				 
				 deviceDetail.putExtra("isEditing",false);
				 context.startActivity(deviceDetail);
			break;
		
			case R.id.btn_delete:
				
				Log.i("info","Delete Button Pressed at Position :: "+pos);
				DeviceCardsAdapter.this.deleteDevice(pos);
				
			break;
		}
		
	}
	
	//Asks for confirmation, then deactivates the device record and removes it from the listing
	private void deleteDevice(int pos) {
		
		try{
			AlertDialog alert_dialog = new AlertDialog.Builder(context).create();
			
			alert_dialog.setTitle("Alert!");
			alert_dialog.setIcon(R.drawable.ic_alert_red);
			alert_dialog.setMessage("Are you sure that you want delete the selected device for this user ?");
			
			alert_dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// pos is captured from the enclosing call, so the row index is fixed when the
					// dialog is built; the list and the flags change only if the database update
					// reports success.
					boolean flag = DeviceCardsAdapter.this.deleteRecord(pos);
					if(flag){
						deviceDetailObjectList.remove(pos);
						// The toggle flags are kept per position, so they shift down with the rows.
						for(int i = pos; i < DeviceCardsActivity.itemToggled.length - 1; i++)
							DeviceCardsActivity.itemToggled[i] = DeviceCardsActivity.itemToggled[i + 1];
						// Clears the freed last slot, e.g. flags [F,T,F,T] with pos 1 become
						// [F,F,T,T] after the shift and [F,F,T,F] after this step.
						if(DeviceCardsActivity.itemToggled.length > 0)
							DeviceCardsActivity.itemToggled[DeviceCardsActivity.itemToggled.length - 1] = false;
						// Refreshing makes getView rebind every visible card, so the shifted flags
						// and button tags line up with the shortened list.
						notifyDataSetChanged();
					}
					
					dialog.dismiss();
				}
			});
			
			alert_dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
				
			// show returns at once; the deletion runs later in the Yes handler, so deleteDevice
			// itself changes no data.
			alert_dialog.show();
		}
		catch(Exception e){
			e.printStackTrace();
		}	
				
	}

	//Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value){
		// e.g. O'Neil becomes O''Neil; String.valueOf turns a null value into the text null.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Marks the record inactive rather than removing it: sets AUTHORIZED_STATUS and STATUS to 'I'
	 * for the matching DEVICE_ID and USER_ID pair and records who made the change and when.
	 * Returns the result of execSQL, or false if anything throws before it.
	 */
	protected boolean deleteRecord(int pos) {
		
		DataBaseHelper my_db_helper = null;
		
		boolean flag = false;
		try {
			ApplicationClass application = (ApplicationClass) context.getApplication();
			
			// Written as LAST_UPDATED_ON, quoted as text in the statement.
			long dateTime= DateTimeConverterFunction.getDefaultSecond(); 
			
			//Getting logged in admin user id
			String admin_Id = mPrefs.getStringValue("user_id", "");
			
			//Getting device_id from device object
			String device_Id = deviceDetailObjectList.get(pos).getDeviceId();
			String user_Id = deviceDetailObjectList.get(pos).getUserid();
			
			String sql="Update TBL_DEVICE_MAPPINGS set AUTHORIZED_STATUS = 'I', STATUS = 'I', UPDATED_BY = '"+escapeSql(admin_Id)+"', LAST_UPDATED_ON  = '"+dateTime+"' where DEVICE_ID='"+escapeSql(device_Id)+"' AND USER_ID = '"+escapeSql(user_Id)+"';"; 
		
			Log.i("info","infosql when deleting device from list "+sql);
			
			my_db_helper = new DataBaseHelper(context);
		
			
			flag = my_db_helper.execSQL(sql);
		
			// The finally block also closes the helper, so it is released even when building the
			// statement or execSQL throws.
			my_db_helper.close();
		
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(my_db_helper != null)
				my_db_helper.close();
		}
		
		return flag;
	}

}
