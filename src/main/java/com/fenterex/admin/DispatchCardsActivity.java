/*
 * Shows the day's dispatches as cards in a grid and lets the user search, sort and filter them by
 * status, pick another day, and add a dispatch. The DAO fills the full list, and a second
 * reference holds the list the adapter shows, which is often the same list object. Status filters
 * and the "All" choice rebuild that second list from the full list. Sorting and text search work
 * from whatever is shown. Static fields shared with the adapter keep track of which card is
 * selected and which holder shows its action layout.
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
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.adapter.DispatchCardsAdapter;
import com.fenterex.beans.DispatchBean;
import com.fenterex.dao.DispatchDetailDao;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.picker.CustomDatePicker;
import com.fenterex.picker.CustomDatePickerInterface;
import com.fenterex.preferences.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DispatchCardsActivity extends Activity implements AdapterView.OnItemClickListener, TextWatcher,
		View.OnClickListener, CustomDatePickerInterface {

	/**
	 * Loads dispatches for a given second value. It is called at startup, on a request-2 result
	 * and after a date is picked.
	 */
	private DispatchDetailDao dispatchDetail;
	/**
	 * The full list for the loaded day, where new dispatches are appended. Status filtering always
	 * starts from this list.
	 */
	private List<DispatchBean> dispatchDetailObjectList;

	/**
	 * The list last handed to the adapter by sort, filter or "All". When no status filter is set,
	 * it is the same object as the full list, so sorting it also reorders the full list.
	 */
	private List<DispatchBean> visibleDispatchList;

	private GridView grid_view;
	private Spinner search_spinner;
	private ArrayAdapter<CharSequence> filter_adapter;
	/**
	 * One selection flag per card, indexed by adapter position. It is rebuilt at the new size
	 * whenever the full list is replaced or grows.
	 */
	public static boolean[] itemToggled;

	public DispatchCardsAdapter dashBoardAdapter;
	public static LinearLayout prev_action_layout;
	public static DispatchCardsAdapter.ViewHolder prev_view_holder;
	public static int prev_selected_pos;
	/**
	 * Sort key chosen from the menu: 1 name, 2 job PO, 3 customer, 4 start time, 5 end time. The
	 * default 0 makes every comparison equal, which leaves the order unchanged.
	 */
	private byte sort_type;
	/**
	 * Null means no status filter. Otherwise it holds the status name that filterDispatchs
	 * matches, ignoring case.
	 */
	private String filter_condition;
	private AppPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_card_layout);
		ActionBar action_bar = getActionBar();
		action_bar.setDisplayHomeAsUpEnabled(true);
		String activity_header = "Dispatch";
		action_bar.setTitle(activity_header);
		grid_view = (GridView) findViewById(R.id.dashboard_grid_view);
		Resources res = getResources();
		int ori = res.getConfiguration().orientation;
		// Only portrait gets an explicit two-column grid. Other orientations keep the column count
		// from the layout.
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			grid_view.setNumColumns(2);
		}
		dispatchDetail = new DispatchDetailDao();
		// The first load uses DateTimeConverterFunction's default second, and the adapter gets
		// today's date formatted with the saved "date_format" pattern.
		dispatchDetailObjectList = dispatchDetail.getDispatchDetail(this , DateTimeConverterFunction.getDefaultSecond());
		visibleDispatchList = dispatchDetailObjectList  ;
		mPrefs = AppPreferences.getAppPreferences(this);
		ApplicationClass applicationContext = (ApplicationClass)getApplicationContext();
		SimpleDateFormat sdfDate = new SimpleDateFormat(mPrefs.getStringValue("date_format", "") );
        Date now = new Date();
        String strDate = sdfDate.format(now);
		dashBoardAdapter = new DispatchCardsAdapter(this, dispatchDetailObjectList, strDate);
		try {

			// One flag per dispatch, and the first card starts selected. With no dispatches, index
			// 0 throws, after the adapters and the click listener are set.
			itemToggled = new boolean[dispatchDetailObjectList.size()];
			prev_selected_pos = 0;
			filter_adapter = ArrayAdapter.createFromResource(this, R.array.dispatch_filter_condition,
					android.R.layout.simple_spinner_dropdown_item);
			grid_view.setAdapter(dashBoardAdapter);
			grid_view.setOnItemClickListener(this);
			itemToggled[0] = true;
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.i("info", "There is no Dispatch card to manipulate");
		}


	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * The search field and the field spinner live in the action view of the search menu item, so
	 * search_spinner and edtCal stay null until the menu is built.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.testing_menu, menu);
		MenuItem edit_item = menu.findItem(R.id.menu_search);
		View view = edit_item.getActionView();
		ClearableEditText edt_search = (ClearableEditText) view.findViewById(R.id.edt_search);
		search_spinner = (Spinner) view.findViewById(R.id.filter_spinner);
		search_spinner.setAdapter(filter_adapter);
		edt_search.addTextChangedListener(this);
		edtCal = (TextView) view.findViewById(R.id.txt_date);
		edtCal.setOnClickListener(this);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Each keystroke filters from visibleDispatchList rather than from the previous search result,
	 * so deleting characters widens the match again. Only the adapter gets the result, and
	 * visibleDispatchList is kept. Example: with "Job PO" chosen, typing "ab" keeps beans whose
	 * job PO contains "AB" in any case. A spinner value that matches no branch shows an empty
	 * list.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
			try{
				String search_type = search_spinner.getSelectedItem().toString();
				Iterator<DispatchBean> iterator = visibleDispatchList.iterator();
				ArrayList<DispatchBean> temp = new ArrayList<DispatchBean>();


				if(search_type.equalsIgnoreCase("Dispatch Name")){
					while(iterator.hasNext()){
						DispatchBean db = iterator.next();
						String name = db.getDispatchName() ;
						if(name.toUpperCase().contains(s.toString().toUpperCase())){
							temp.add(db);
						}

					}
				}else if(search_type.equalsIgnoreCase("Job PO")){
					while(iterator.hasNext()){
						DispatchBean db = iterator.next();
						String jobPo = db.getJobPoNo() ;
						if(jobPo.toUpperCase().contains(s.toString().toUpperCase())){
							temp.add(db);
						}

					}
				}else if (search_type.equalsIgnoreCase("Customer Name")) {
					while (iterator.hasNext()) {
						DispatchBean db = iterator.next();
						if (db.getCustomerName().toUpperCase().contains(s.toString().toUpperCase())) {
							temp.add(db);
						}
					}
				}
				dashBoardAdapter.setDispatchList(temp);
				dashBoardAdapter.notifyDataSetChanged();
			}
catch(Exception e){
	e.printStackTrace();


}
		}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch returns true, including unknown items. Sort items only set sort_type before
		// sorting, and filter items only set filter_condition before filtering.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.sub_menu_name:
            sort_type = 1;
            sortTrips();
        	break;
        case R.id.sub_menu_all:
            // Clearing the condition also makes a later request-2 reload show every dispatch
            // instead of filtering again.
            filter_condition = null;
            showAllDispatches();
        	break;

        case R.id.sub_menu_cust_name:
            sort_type = 3;
        	sortTrips();
        	break;
        case R.id.sub_menu_job_po:
            sort_type = 2;
            sortTrips();
        	break;
        case R.id.sub_menu_start_time:
            sort_type = 4;
            sortTrips();
        	break;
        case R.id.sub_menu_end_time:
            sort_type = 5;
            sortTrips();
        	break;

        case R.id.sub_menu_enter:
        	filter_condition = "ENTER";
        	filterDispatchs();
        	break;
        case R.id.sub_menu_selected:
        	filter_condition = "SELECTED";
        	filterDispatchs();
        	break;
        case R.id.sub_menu_start:
    	    filter_condition = "START";
            filterDispatchs();
    	    break;
        case R.id.sub_menu_transit:
    	    filter_condition = "TRANSIT";
            filterDispatchs();
    	    break;
        case R.id.sub_menu_delivered:
    	    filter_condition = "DELIVERED";
            filterDispatchs();
    	    break;
        case R.id.sub_menu_completed:
   	     	filter_condition = "COMPLETED";
   	     	filterDispatchs();
   	     	break;
       	case R.id.add_dispatch:
       		addNewDispatch();
       	 	break;
        default:

        	break;
		}
		return true;
	}

    private void addNewDispatch() {
        try{
            Intent i = new Intent(this,DispatchRegistrationActivity.class);
            // Request code 1 is the one that onActivityResult treats as a newly registered
            // dispatch.
            startActivityForResult(i, 1);


        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The new bean is appended to the full list, and the display switches back to the full
            // list. filter_condition keeps its value, so a later request-2 reload filters again.
            // prev_selected_pos is not reset here.
            if ( requestCode == 1 && resultCode == RESULT_OK ){
                DispatchBean dispatchBean = (DispatchBean)data.getSerializableExtra("dispatchBean");
                dispatchDetailObjectList.add(dispatchBean) ;
                itemToggled = new boolean[dispatchDetailObjectList.size()];
                visibleDispatchList = dispatchDetailObjectList;
                dashBoardAdapter.setDispatchList(dispatchDetailObjectList);
                dashBoardAdapter.notifyDataSetChanged();

            }
            // Request 2 reloads from the DAO for the default second and keeps the current status
            // filter if one is set. The flags are reset to all false at the new size.
            if ( requestCode == 2 && resultCode == RESULT_OK ){

                dispatchDetailObjectList = dispatchDetail.getDispatchDetail(this , DateTimeConverterFunction.getDefaultSecond() );
                itemToggled = new boolean[dispatchDetailObjectList.size()];
                prev_selected_pos = 0;
                if(filter_condition != null){
                    filterDispatchs();
                }else{
                    visibleDispatchList = dispatchDetailObjectList;
                    dashBoardAdapter.setDispatchList(dispatchDetailObjectList);
                    dashBoardAdapter.notifyDataSetChanged();
                }

            }else{
                Log.i("info" , "Fail to get values for dispatchBean ");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


	private void sortTrips() {
		try{
			// The sort is in place and runs on whatever list is shown, so a filtered or full view
			// keeps its membership and only changes its order. Collections.sort is stable, so
			// equal keys keep their relative order.
			Collections.sort(visibleDispatchList,new Comparator<DispatchBean>(){

				@Override
				public int compare(DispatchBean lhs, DispatchBean rhs) {
					int result = 0 ;
					switch(sort_type){
						case 1 :
							result = lhs.getDispatchName().compareToIgnoreCase(rhs.getDispatchName());
							break;
						case 2 :
							result = lhs.getJobPoNo().compareToIgnoreCase(rhs.getJobPoNo());
							break;
						case 3 :
							result = lhs.getCustomerName().compareToIgnoreCase(rhs.getCustomerName());
							break;
						case 4 :
							// Start and end times are compared as numbers through Long, not as
							// text.
							result = Long.valueOf(lhs.getStartTime()).compareTo(Long.valueOf(rhs.getStartTime()));
							break;
						case 5 :
							result = Long.valueOf(lhs.getEndTime()).compareTo(Long.valueOf(rhs.getEndTime()));
							break;
					}

					return result;
				}});
			dashBoardAdapter.setDispatchList(visibleDispatchList);
			dashBoardAdapter.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Builds a new list, so sorting a filtered view never reorders the full list. A bean whose
	 * status name is null throws, the exception is caught, and the display stays unchanged.
	 */
	private void filterDispatchs() {
        try{
            List<DispatchBean> dispatch_list = new ArrayList<DispatchBean>();
            for(int i = 0; i < dispatchDetailObjectList.size(); i++){
                DispatchBean dispatch_bean = dispatchDetailObjectList.get(i);
                if(dispatch_bean.getDispatchActualStatusName().equalsIgnoreCase(filter_condition)){
                    dispatch_list.add(dispatch_bean);
                }
            }
            visibleDispatchList = dispatch_list;
            dashBoardAdapter.setDispatchList(dispatch_list);
            dashBoardAdapter.notifyDataSetChanged();

        }catch(Exception e){
            e.printStackTrace();
        }

	}

	private void showAllDispatches() {
		visibleDispatchList = dispatchDetailObjectList;
		dashBoardAdapter.setDispatchList(dispatchDetailObjectList);
		dashBoardAdapter.notifyDataSetChanged();
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		try{
 			itemToggled[pos] = true ;

    		prev_action_layout.setVisibility(View.INVISIBLE);
    		itemToggled[prev_selected_pos] = false ;
    		prev_selected_pos = pos;
    		if(prev_view_holder != null){
    			prev_view_holder.dispatch_action_layout.setVisibility(
    						(itemToggled[prev_selected_pos] ? View.INVISIBLE : View.VISIBLE ) );
    			}

    		DispatchCardsAdapter.ViewHolder top_lay = (DispatchCardsAdapter.ViewHolder) v.getTag();
    		top_lay.dispatch_action_layout.setVisibility((itemToggled[pos] ? View.VISIBLE : View.INVISIBLE ) );
    		// This second call makes the clicked card's action layout visible whatever its flag
    		// holds.
    		top_lay.dispatch_action_layout.setVisibility(View.VISIBLE);
    		top_lay.dispatch_action_layout.invalidate();
    		prev_view_holder = top_lay ;
		}catch(Exception e){
			e.printStackTrace();
		}


	}

	@Override
	public void onBackPressed() {
		// The static view references are cleared before leaving, so a later instance starts with
		// no previous holder.
		prev_view_holder = null;
		prev_action_layout = null;
		super.onBackPressed();
	}

	TextView edtCal;
	@Override
	public void onClick(View v) {
		// Any click on the date text opens the picker with this activity as its callback, and the
		// chosen date comes back through getDate.
		CustomDatePicker dobPicker = new CustomDatePicker(R.id.edt_dob, DispatchCardsActivity.this);
		dobPicker.showDatePicker();

    }

	/**
	 * dateFormat holds the picked date as text in the "date_format" pattern. A parse failure
	 * leaves the loaded dispatches untouched. On success, both lists are replaced with that day's
	 * dispatches and again share one list, and the flags are reset to all false at the new size.
	 */
	@Override
	public void getDate(int view_id, String year, String month, String dayOfMonth,String dateFormat) {
		edtCal.setText(dateFormat);
		ApplicationClass applicationContext = (ApplicationClass)getApplicationContext();
		SimpleDateFormat sdfDate = new SimpleDateFormat(mPrefs.getStringValue("date_format", "") );

        try {
        	Date date = sdfDate.parse(dateFormat);
        	long sec = DateTimeConverterFunction.getSecondFromDate(date);
        	dispatchDetailObjectList.clear();
        	visibleDispatchList.clear();
        	dispatchDetailObjectList = dispatchDetail.getDispatchDetail(this , sec);
    	    visibleDispatchList = dispatchDetailObjectList ;
    	    itemToggled = new boolean[dispatchDetailObjectList.size()];
    	    prev_selected_pos = 0;
    	    // From here the cards show the picked date in place of today's.
    	    dashBoardAdapter.setDate(dateFormat);
    	    dashBoardAdapter.setDispatchList(dispatchDetailObjectList);
    	    dashBoardAdapter.notifyDataSetChanged();
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}



}
