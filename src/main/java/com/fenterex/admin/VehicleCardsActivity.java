/*
 * Shows vehicles as cards in a grid and lets the user search, filter by status, sort and add
 * vehicles. vehicleDetailObjectList holds everything loaded from VehicleDetailDao, while
 * visibleVehicleList is the subset on screen. Filtering and show-all replace that subset, sorting
 * reorders it in place, and a search narrows it into a temporary list handed only to the adapter.
 * Each change reaches VehicleCardsAdapter through setVehicleList followed by notifyDataSetChanged.
 * Static fields remember which card's action layout is open between item clicks, and the search
 * widgets are wired only once the options menu is created.
 */
package com.fenterex.admin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.fenterex.R;
import com.fenterex.activity.AddNewVehicleActivity;
import com.fenterex.adapter.VehicleCardsAdapter;
import com.fenterex.beans.VehicleBean;
import com.fenterex.dao.VehicleDetailDao;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class VehicleCardsActivity extends Activity implements AdapterView.OnItemClickListener , TextWatcher
{
	private GridView grid_view;
	private ActionBar action_bar;
	public VehicleCardsAdapter dashBoardAdapter;
	public List<VehicleBean> vehicleDetailObjectList;
	/**
	 * One flag per loaded vehicle, marking the card whose action layout is shown. It is indexed by
	 * grid position and rebuilt at the full list's size when a vehicle is added.
	 */
	public static boolean itemToggled[];
	public static LinearLayout prev_action_layout;
	/**
	 * Grid position of the card toggled last; onItemClick clears that flag before moving to the
	 * new position.
	 */
	public static int prev_selected_pos;
	/**
	 * Status code of the active filter, A or I, or null when all vehicles are shown;
	 * onActivityResult reads it to reapply the filter after a reload.
	 */
	String filter_condition;
	ClearableEditText edt_search; 
	Spinner search_spinner;
	private ArrayAdapter filter_adapter;
	public static VehicleCardsAdapter.ViewHolder prev_view_holder;
	private VehicleDetailDao vehicleDetail;
	private List<VehicleBean> visibleVehicleList;
	/**
	 * Sort key chosen in the menu: 1 is vehicle number, 2 type name, 3 fuel type name, 4 model.
	 * Any other value makes the comparator return 0, and the stable sort leaves the order
	 * unchanged.
	 */
	byte sort_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Log.i("info", "On VehicleCardsActivity ACTIVITY CALLED");
		setContentView(R.layout.driver_card_layout);
		action_bar = getActionBar();
		action_bar.setDisplayHomeAsUpEnabled(true);
		String activity_header = "Vehicle";
		action_bar.setTitle(activity_header);
		
		grid_view = (GridView)findViewById(R.id.dashboard_grid_view);
		
		Resources res = getResources();
		// Portrait forces two columns; in other orientations the column count comes from the
		// layout.
		if(res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			grid_view.setNumColumns(2);
		}
		
		vehicleDetail=new VehicleDetailDao();
		vehicleDetailObjectList = vehicleDetail.getVehicleDetail(this);
		// visibleVehicleList starts as the same list object, not a copy, so sorting before any
		// filter also reorders vehicleDetailObjectList.
		visibleVehicleList = vehicleDetailObjectList;
		dashBoardAdapter = new VehicleCardsAdapter(this, visibleVehicleList);
		
		try{
		
			// With no vehicles, no element is marked toggled; the grid still gets its adapter and
			// click listener.
			itemToggled = new boolean[vehicleDetailObjectList.size()];
			
			//set first element fake toggled true
			if(itemToggled.length > 0)
				itemToggled[0] = true;
			prev_selected_pos = 0;
			// The spinner adapter is built here but attached only in onCreateOptionsMenu, once the
			// spinner exists.
			filter_adapter = ArrayAdapter.createFromResource(this,R.array.vehicle_filter_condition, android.R.layout.simple_spinner_dropdown_item);
			grid_view.setAdapter(dashBoardAdapter);
			grid_view.setOnItemClickListener(this);
			
		}
		catch(Exception e)
		{Log.i("info","There is no vehicle cart to manipulate");}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Rebuilds the matches on every keystroke from visibleVehicleList, using a case-insensitive
	 * substring test on the field the spinner names. Because it starts from visibleVehicleList
	 * rather than the adapter's list, deleting characters widens the result again, and an active
	 * status filter still applies. For example, typing ab under Plate # keeps AB-12 and XAB but
	 * not A-B. An unknown spinner label yields an empty list.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		try
		{
			
			String search_type = search_spinner.getSelectedItem().toString();
			Iterator<VehicleBean> iterator = visibleVehicleList.iterator();
			VehicleBean db;
			ArrayList<VehicleBean> temp = new ArrayList<VehicleBean>();
			
			if(search_type.equalsIgnoreCase("Vehicle #"))
			{
				while(iterator.hasNext())
				{
					db = iterator.next();
					String name = db.getVehicleNumber();
					
					if(name.toUpperCase().contains(s.toString().toUpperCase()))
						temp.add(db);
				}
			}
			else if(search_type.equalsIgnoreCase("Plate #"))
			{
				while(iterator.hasNext())
				{
					db = iterator.next();
					
					String address = db.getVehiclePlateNo();
					
					if(address.toUpperCase().contains(s.toString().toUpperCase()))
						temp.add(db);
				}
			}
			else if(search_type.equalsIgnoreCase("GPS Unit"))
			{
				while(iterator.hasNext())
				{
					db = iterator.next();
					if(db.getVehicleGpsUnit().toUpperCase().contains(s.toString().toUpperCase()))
						temp.add(db);
				}
			}
			else if(search_type.equalsIgnoreCase("Model"))
			{
				while(iterator.hasNext())
				{
					db = iterator.next();
					if(db.getVehicleModel().toUpperCase().contains(s.toString().toUpperCase()))
						temp.add(db);
				}
			}

			dashBoardAdapter.setVehicleList(temp);
			dashBoardAdapter.notifyDataSetChanged();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) 
	{
	}

	@Override
	public void afterTextChanged(Editable s) 
	{
	}
	
	/**
	 * The search widgets live in the action view of menu_search, so edt_search and search_spinner
	 * stay null until this runs. The text listener is attached last, so onTextChanged never sees a
	 * null spinner.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.vehicle_dashboard_menu, menu);
		View v = menu.findItem(R.id.menu_search).getActionView();
		edt_search = (ClearableEditText)v.findViewById(R.id.edt_search);
		search_spinner = (Spinner)v.findViewById(R.id.filter_spinner);
		search_spinner.setAdapter(filter_adapter);
		edt_search.addTextChangedListener(this);
		return true;
		
	}
	
	/**
	 * Returns true for every item, including ids not in the switch, so all of them count as
	 * handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	        case R.id.sub_menu_model:
	        	sort_type = 4;
	        	sortVehicles();
	            break;
	            
	        case R.id.sub_menu_all:
	        	filter_condition=null;
	        	showAllVehicles();
	            break;
	        case R.id.sub_menu_active:
	        	filter_condition="A";
	        	filterVehicles();
	            break;
	        case R.id.sub_menu_inactive:
	        	filter_condition="I";
	        	filterVehicles();
	            break;
	        case R.id.sub_menu_vehicle_no:
	        	sort_type = 1;
	        	sortVehicles();
	            break;
	        case R.id.sub_menu_vehicle_type:
	        	sort_type = 2;
	        	sortVehicles();
	            break;
	        case R.id.sub_menu_fuel_type:
	        	sort_type = 3; 
	        	sortVehicles();
	            break;
	        	
	        case R.id.add_newvehicle:
	        	addNewVehicle();
	            break;

	    }

	    return true;
	}	
	/**
	 * Sorts visibleVehicleList in place by sort_type, comparing case-insensitively. Any search
	 * narrowing is dropped, because the adapter receives the whole visible list again.
	 */
	private void sortVehicles()
	{
		 try
		 {	 
			 Collections.sort( visibleVehicleList, new Comparator<VehicleBean>(){
				 
				 public int compare(VehicleBean lhs, VehicleBean rhs) 
				 {	  
					 int result=0;
					 switch(sort_type)
					 {
						 case 1: //sorting on the basis of vehicle number
							 result=lhs.getVehicleNumber().compareToIgnoreCase(rhs.getVehicleNumber());
						 break;
						 
						 case 2: //sorting on the basis vehicle_type
							 result=lhs.getVehicleTypeName().compareToIgnoreCase(rhs.getVehicleTypeName());
						 break;
						 
						 case 3: //sorting on the basis fuel type
							 result=lhs.getVehicleFuelTypeName().compareToIgnoreCase(rhs.getVehicleFuelTypeName());
						 break;
						 
						 case 4:
							 result= lhs.getVehicleModel().compareToIgnoreCase(rhs.getVehicleModel());
						 break;
					 }

					 return result;
				 }

			 });	 

			 dashBoardAdapter.setVehicleList(visibleVehicleList);
			 dashBoardAdapter.notifyDataSetChanged();

		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
	}
	
	private void showAllVehicles()
	{
		try
		{
			visibleVehicleList = vehicleDetailObjectList;
			dashBoardAdapter.setVehicleList(vehicleDetailObjectList);
			dashBoardAdapter.notifyDataSetChanged();
		}
		catch(Exception e){e.printStackTrace();}
	}
	private void filterVehicles() 
	{
		try
		{
			List<VehicleBean> vehicle_list=new ArrayList<VehicleBean>();
			VehicleBean vehicle_bean;
			for(int i=0;i<vehicleDetailObjectList.size();i++)
			{
				vehicle_bean=vehicleDetailObjectList.get(i);
				if(vehicle_bean.getVehicleStatus().equalsIgnoreCase(filter_condition))
				{
					vehicle_list.add(vehicle_bean);
				}
			}
			visibleVehicleList = vehicle_list;
			dashBoardAdapter.setVehicleList(vehicle_list);
			dashBoardAdapter.notifyDataSetChanged();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void addNewVehicle() 
	{
		try
		{
			Intent i = new Intent(VehicleCardsActivity.this,AddNewVehicleActivity.class);
			// Request code 1 marks the add-vehicle result for onActivityResult.
			startActivityForResult(i, 1);
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	 /**
	  * Code 1 appends the returned VehicleBean without reloading and shows the full list. Code 2
	  * reloads from the DAO and either reapplies the status filter or hands the reloaded list to
	  * the adapter.
	  */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
	 	try
	 	{	 		
	 		if (requestCode == 1) 
	 		{
	 			// Make sure the request was successful
	 			if (resultCode == RESULT_OK) {
	 				VehicleBean vehicleBean = (VehicleBean)data.getSerializableExtra("vehicleBean");
	 				vehicleDetailObjectList.add(vehicleBean);
	 				// Recreated at the new size so the added position can be indexed; all flags
	 				// become false.
	 				itemToggled = new boolean[vehicleDetailObjectList.size()];
	 				visibleVehicleList = vehicleDetailObjectList;
	 				dashBoardAdapter.setVehicleList(vehicleDetailObjectList);
	 				dashBoardAdapter.notifyDataSetChanged();
	 				
	 				new CustomAlertDialog(this).showAlert("Alert!", "Vehicle has registered successfully",0,R.drawable.ic_alert_red,"OK","",null);
	 			}
	 		}
	 		
	 		// Make sure the request was successful
	 		if(requestCode == 2 && resultCode == RESULT_OK) 
	 		{
	 			vehicleDetailObjectList = vehicleDetail.getVehicleDetail(this);
	 			if(filter_condition != null)
	 			{
	 				filterVehicles();
	 			}
	 			else
	 			{
	 				dashBoardAdapter.setVehicleList(vehicleDetailObjectList);
	 		 		dashBoardAdapter.notifyDataSetChanged();
	 			}
	 		}
	 		else
	 			Log.i("info","Fail to get values for Vehicle bean");
	 	}
	 	catch(Exception e){e.printStackTrace();}
	 	
	 }
	 
	 /**
	  * Marks the clicked position, clears the previously selected one and makes the clicked card's
	  * action layout visible. The clicked card's ViewHolder is read from the view's tag and kept
	  * in prev_view_holder for the next click. Any exception is printed, and the steps after it
	  * are skipped.
	  */
	 public void onItemClick(AdapterView<?>parent, View v, int pos, long id)
	 {
		try
		{
			 //toggle new clicked layout
			itemToggled[pos] = true;
			
			//toggle previous selected layout
			prev_action_layout.setVisibility(View.INVISIBLE);
			itemToggled[prev_selected_pos] = false;
			prev_selected_pos = pos;
			
					//toggle previous selected top layout
			if(prev_view_holder != null)
			{
				prev_view_holder.vehicle_action_layout.setVisibility(itemToggled[prev_selected_pos]?View.INVISIBLE:View.VISIBLE);
			}
			
			VehicleCardsAdapter.ViewHolder top_lay = (VehicleCardsAdapter.ViewHolder) v.getTag();
			
			top_lay.vehicle_action_layout.setVisibility(itemToggled[pos]?View.VISIBLE:View.INVISIBLE);
			
			top_lay.vehicle_action_layout.setVisibility(View.VISIBLE);
			top_lay.vehicle_action_layout.invalidate();
			prev_view_holder = top_lay;
		}
		catch(Exception e){e.printStackTrace();}
	 }

	 @Override
	 public void onBackPressed() 
	 {
		 // Static view references are cleared before leaving, so they do not outlive this
		 // activity's views.
		 prev_view_holder = null; 
		 prev_action_layout = null;
		 super.onBackPressed();
	 }
}
