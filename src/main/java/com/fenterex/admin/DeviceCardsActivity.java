/*
 * Lists devices from DeviceDetailDao in a card grid and lets the user sort them, filter them by
 * status and search them. Two lists are kept. deviceDetailObjectList holds every device, loaded
 * once in onCreate. visibleDeviceList holds the current sort or status filter. The search box
 * narrows visibleDeviceList into a temporary list for the adapter without replacing it. Selection
 * state lives in public static fields: a per-position toggle array, the previous position and the
 * previous card's ViewHolder. onBackPressed clears the view references so a later instance does
 * not reach views of a finished one.
 */
package com.fenterex.admin;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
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
import com.fenterex.adapter.DeviceCardsAdapter;
import com.fenterex.beans.DeviceBean;
import com.fenterex.dao.DeviceDetailDao;
import com.fenterex.misc.ClearableEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/****************************************************
 * @Description : In this class we are showing the Devices activity layout  *
 ****************************************************/

@SuppressLint("DefaultLocale")
public class DeviceCardsActivity extends Activity implements
		AdapterView.OnItemClickListener, TextWatcher {
	
	public DeviceCardsAdapter dashBoardAdapter;
	private DeviceDetailDao deviceDetail;
	/**
	 * Full device list, loaded once; status filtering always starts from it, never from the
	 * current search.
	 */
	private List<DeviceBean> deviceDetailObjectList;
	/**
	 * One flag per device position marking the selected card, sized from the full list in
	 * onCreate.
	 */
	public static boolean[] itemToggled;
	public static int prev_selected_pos;
	private ActionBar action_bar;
	private ArrayAdapter filter_adapter;
	Spinner search_spinner;
	/**
	 * 1 sorts by system name, 2 by UDID, 3 by model; it is set just before each sortDrivers call.
	 */
	byte sort_type;

	/**
	 * Status code "A" or "I" used by filterDrivers, or null after Show all.
	 */
	String filter_contition;
	public static LinearLayout prev_action_layout;
	public static DeviceCardsAdapter.ViewHolder prev_view_holder;
	/**
	 * Starts as the same list object as deviceDetailObjectList. Sorting it in place therefore also
	 * reorders the full list until a status filter replaces it with a new list.
	 */
	private List<DeviceBean> visibleDeviceList;

	/* Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_card_layout);

		action_bar = getActionBar();
		action_bar.setDisplayHomeAsUpEnabled(true);

		String activity_header = "Device";

		action_bar.setTitle(activity_header);

		GridView grid_view = (GridView) findViewById(R.id.dashboard_grid_view);

		Resources res = getResources();
		// Portrait uses two columns; other orientations keep the layout's count.
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			grid_view.setNumColumns(2);

		deviceDetail = new DeviceDetailDao();
		deviceDetailObjectList = deviceDetail.getDriverDetail(this);
		visibleDeviceList = deviceDetailObjectList;
		dashBoardAdapter = new DeviceCardsAdapter(this, deviceDetailObjectList);

		try {
			// With an empty device list, itemToggled[0] throws. The exception is caught and
			// logged, and the grid is left without an adapter or click listener.
			itemToggled = new boolean[deviceDetailObjectList.size()];
			itemToggled[0] = true;
			prev_selected_pos = 0;

			// The spinner adapter is built here but is only attached in onCreateOptionsMenu, once
			// the menu exists.
			filter_adapter = ArrayAdapter.createFromResource(this,
					R.array.device_filter_condition, android.R.layout.simple_spinner_dropdown_item);
			grid_view.setAdapter(dashBoardAdapter);
			grid_view.setOnItemClickListener(DeviceCardsActivity.this);

		} catch (Exception e) {
			Log.i("info", "There is no dispatch cart to manipulate");
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.driver_dashboard_menu, menu);
		// The search item's action view holds both the text box and the field spinner; each
		// keystroke calls onTextChanged here.
		View v = (View) menu.findItem(R.id.menu_search).getActionView();
		ClearableEditText edt_search = (ClearableEditText) v
				.findViewById(R.id.edt_search);
		
		search_spinner= (Spinner) v
				.findViewById(R.id.filter_spinner);
		
		search_spinner.setAdapter(filter_adapter);
		

		edt_search.addTextChangedListener(this);
		
		

		return true;
	}

	/**
	 * this methods is for select from menu item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.sub_menu_name:
			sort_type = 1;
			sortDrivers();
			break;

		case R.id.sub_menu_udid:
			sort_type = 2;
			sortDrivers();
			break;

		case R.id.sub_menu_model:
			sort_type = 3;
			sortDrivers();
			break;

		case R.id.sub_menu_all:
			filter_contition = null;
			showAllDrivers();
			break;

		case R.id.sub_menu_active:
			filter_contition = "A";
			filterDrivers();
			break;

		case R.id.sub_menu_inactive:
			filter_contition = "I";
			filterDrivers();
			break;
		}
		return true;
	}

	/**
	 * this is for sorting the list in ascending order of the selected field
	 */
	private void sortDrivers() {
		try {
			// Collections.sort is stable, so devices with equal keys keep their relative order. A
			// sort_type outside 1 to 3 compares everything as equal and leaves the order
			// unchanged.
			Collections.sort(visibleDeviceList,
					new Comparator<DeviceBean>() {
						@Override
						public int compare(DeviceBean lhs, DeviceBean rhs) {
							int result = 0;
							
							switch (sort_type) {
							case 1:
								result = lhs.getDeviceSystemName().compareToIgnoreCase(
										rhs.getDeviceSystemName());
								break;
							case 2:
								result = lhs.getDeviceUdid().compareToIgnoreCase(
										rhs.getDeviceUdid());
								break;
							case 3:
								result = lhs.getDeviceModel().compareToIgnoreCase(
										rhs.getDeviceModel());
								break;
							}
							return result;
						}
					});
			// The adapter gets the whole sorted visible list, so any search narrowing disappears
			// until the next keystroke.
			dashBoardAdapter.setDeviceList(visibleDeviceList);
			dashBoardAdapter.notifyDataSetChanged();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAllDrivers()
	{
		try{
			// Makes the full list visible again, aliasing it once more so later sorts reorder it.
			visibleDeviceList = deviceDetailObjectList;
			dashBoardAdapter.setDeviceList(deviceDetailObjectList);
			dashBoardAdapter.notifyDataSetChanged();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void filterDrivers() {
		try {
			List<DeviceBean> device_list = new ArrayList<DeviceBean>();
			DeviceBean device_bean;

			for (int i = 0; i < deviceDetailObjectList.size(); i++) {
				device_bean = deviceDetailObjectList.get(i);
				// Case is ignored, so "a" also matches. Example: statuses A, I, A with filter "A"
				// yield a new list of the first and third devices.
				if (device_bean.getDeviceStatus().equalsIgnoreCase(
						filter_contition))
					device_list.add(device_bean);

			}
			visibleDeviceList = device_list;
			dashBoardAdapter.setDeviceList(device_list);
			dashBoardAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * this is for implementing onitemlicklistener listener
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		try {

			// The tapped position is marked before the previous one is cleared; tapping the same
			// card twice sets its flag back to false.
			itemToggled[pos] = true;

			prev_action_layout.setVisibility(View.INVISIBLE);

			itemToggled[prev_selected_pos] = false;
			prev_selected_pos = pos;

			if (prev_view_holder != null)
				prev_view_holder.device_action_layout
						.setVisibility(itemToggled[prev_selected_pos] ? View.INVISIBLE
								: View.VISIBLE);

			DeviceCardsAdapter.ViewHolder top_lay = (DeviceCardsAdapter.ViewHolder) v
					.getTag();

			top_lay.device_action_layout
					.setVisibility(itemToggled[pos] ? View.VISIBLE : View.INVISIBLE);

			// Whatever the toggle says, the tapped card's action layout ends up visible.
			top_lay.device_action_layout.setVisibility(View.VISIBLE);
			top_lay.device_action_layout.invalidate();

			// Remembered so the next tap can change this card's action layout.
			prev_view_holder = top_lay;

		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Cleared because static fields outlive this activity and would otherwise keep views of a
		// finished screen.
		prev_view_holder=null;
		prev_action_layout=null;
		super.onBackPressed();
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try{
			{
				// The spinner text picks the field, ignoring case: "Device Name", "UDID" or
				// "Model". Any other choice leaves temp empty and shows no cards.
				String search_type = search_spinner.getSelectedItem().toString().trim();
				Iterator<DeviceBean>  iterator = visibleDeviceList.iterator();
				ArrayList<DeviceBean> temp = new ArrayList<DeviceBean>();
				
				if(search_type.equalsIgnoreCase("Device Name"))
				{
					while (iterator.hasNext()) {
						DeviceBean db = iterator.next();
						String name = db.getDeviceSystemName();
						
						// The match is a case-insensitive substring test: typing "ab" keeps a
						// device named "Tablet", and empty text keeps every visible device.
						if(name.toUpperCase().contains(s.toString().toUpperCase()))
							temp.add(db);
					}
				}
				
				else if(search_type.equalsIgnoreCase("UDID"))
				{
					while (iterator.hasNext()) {
						DeviceBean db = iterator.next();
						String udid = db.getDeviceUdid();
						if(udid.toUpperCase().contains(s.toString().toUpperCase()))
							temp.add(db);
					}
				}
				
				else if(search_type.equalsIgnoreCase("Model"))
				{
					while (iterator.hasNext()) {
						DeviceBean db = iterator.next();
						if(db.getDeviceModel().toUpperCase().contains(s.toString().toUpperCase()))
							temp.add(db);
					}
				}
				
				// visibleDeviceList itself is left unchanged, so deleting the search text restores
				// the current sort or filter.
				dashBoardAdapter.setDeviceList(temp);
				dashBoardAdapter.notifyDataSetChanged();
				
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
