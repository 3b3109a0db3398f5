/*
 * Shows the registered drivers as cards in a grid and lets the user search them by a chosen field,
 * sort them, filter them by active or inactive status, and add a driver. The DAO loads one full
 * list, and visibleDriverList holds what the adapter was last given by sort, filter or "All". That
 * is the same object as the full list whenever no status filter is set. Static fields shared with
 * the adapter track the selected card and the holder whose action layout is shown. Results from
 * the add screen and from request code 2 update the full list and then apply any status filter
 * again.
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
import com.fenterex.activity.AddNewDriverActivity;
import com.fenterex.adapter.DriverCardsAdapter;
import com.fenterex.beans.DriverBean;
import com.fenterex.dao.DriverDetailDao;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DriverCardsActivity extends Activity implements AdapterView.OnItemClickListener,TextWatcher{

    /**
     * Loads every driver with no date argument. It is used at startup and on a request-2 result.
     */
    private DriverDetailDao driverDetail;
    private List<DriverBean> driverDetailObjectList ;
    private List<DriverBean> visibleDriverList;
    final int ADD_DRIVER_REQUEST = 1 ;
    /**
     * One selection flag per card, indexed by adapter position. It is reset to all false whenever
     * the full list grows or is reloaded.
     */
    public static boolean[] itemToggled;
    public static LinearLayout prev_action_layout;
    public static DriverCardsAdapter.ViewHolder prev_view_holder;
    public static int prev_selected_pos;
    /**
     * Null means no status filter. Otherwise it holds "A" or "I", compared with each driver's
     * status ignoring case.
     */
    String filter_contition;
    Spinner search_spinner;
    private ArrayAdapter<?> filter_adapter;
    public DriverCardsAdapter dashBoardAdapter;
    /**
     * Sort key from the menu: 1 first name, 2 licence number, 3 e-mail. The default 0 compares
     * everything as equal.
     */
    byte sort_type;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.driver_card_layout);
          ActionBar action_bar = getActionBar();
          action_bar.setDisplayHomeAsUpEnabled(true);
          String activity_header = "Driver";
          action_bar.setTitle(activity_header);
          GridView grid_view = (GridView) findViewById(R.id.dashboard_grid_view);
          Resources res = getResources();
          int ori = res.getConfiguration().orientation;
          // Two columns are forced only in portrait. Landscape keeps the layout's own column
          // count.
          if(ori == Configuration.ORIENTATION_PORTRAIT){
              grid_view.setNumColumns(2);
          }
          driverDetail = new DriverDetailDao();
          driverDetailObjectList = driverDetail.getDriverDetail(DriverCardsActivity.this);
          visibleDriverList = driverDetailObjectList ;

          Log.i("info" , "card count is outside"+ visibleDriverList.size());
          dashBoardAdapter = new DriverCardsAdapter(this, visibleDriverList);
          try {
              // With no drivers, no card starts selected.
              itemToggled = new boolean[driverDetailObjectList.size()];
              if (itemToggled.length > 0) itemToggled[0] = true;
              prev_selected_pos = 0;
              filter_adapter = ArrayAdapter.createFromResource(this, R.array.driver_filter_condition, R.layout.drop_down_item);
              grid_view.setAdapter(dashBoardAdapter);
              grid_view.setOnItemClickListener(this);
          }
          catch (Exception e) {
              e.printStackTrace();
              Log.i("info", "There is no Driver card to manipulate");
          }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
    }

    /**
     * Unlike the dispatch screen, this returns true directly instead of calling the superclass.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.driver_dashboard_menu, menu);
        MenuItem edit_item = menu.findItem(R.id.menu_search);
        View v = edit_item.getActionView();
        ClearableEditText edt_search = (ClearableEditText) v.findViewById(R.id.edt_search);
        // filter_adapter, set in onCreate, supplies the field choices for the search.
        search_spinner = (Spinner)v.findViewById(R.id.filter_spinner);
        search_spinner.setAdapter(filter_adapter);
        edt_search.addTextChangedListener(this);
        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * The search reads the field named by the spinner and filters visibleDriverList, so it narrows
     * the current sorted or filtered view. The result goes only to the adapter, which lets each
     * keystroke start again from the same base. A spinner value that matches no branch shows an
     * empty list.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try{
            String search_type = search_spinner.getSelectedItem().toString();
            Iterator<DriverBean> iterator = visibleDriverList.iterator();
            ArrayList<DriverBean> temp = new ArrayList<DriverBean>();


            if(search_type.equalsIgnoreCase("Name")){
                while(iterator.hasNext()){
                    DriverBean db = iterator.next();
                    // Name matching runs on first, middle and last name joined by single spaces,
                    // so a query can span two parts, such as the end of a first name and the start
                    // of a middle name.
                    String name = db.getDriverFirstName()+" "+db.getDriverMiddleName()+" "+db.getDriverLastName() ;
                    if(name.toUpperCase().contains(s.toString().toUpperCase())){
                        temp.add(db);
                    }

                }
            }else if (search_type.equalsIgnoreCase("Address")) {
                while (iterator.hasNext()) {
                    DriverBean db = iterator.next();
                    // The address text joins address1 and city with a space, then state, country
                    // and zip, separated by ", ", ", " and "- ". A query can match across these
                    // joins.
                    String address = db.getDriverAddress1() + " " + db.getDriverCity() + ", " + db.getDriverStateName() + ", " + db.getDriverCountryName() + "- " + db.getDriverZipCode() ;
                    if (address.toUpperCase().contains(s.toString().toUpperCase())) {
                        temp.add(db);
                    }
                }
            }else if (search_type.equalsIgnoreCase("E-Mail")) {
                while (iterator.hasNext()) {
                    DriverBean db = iterator.next();
                    if (db.getDriverEmail().toUpperCase().contains(s.toString().toUpperCase())) {
                        temp.add(db);
                    }
                }
            } else if (search_type.equalsIgnoreCase("Licence #")) {
                while (iterator.hasNext()) {
                    DriverBean db = iterator.next();
                    if (db.getLicenseNo().toUpperCase().contains(s.toString().toUpperCase())) {
                        temp.add(db);
                    }
                }
            }
            dashBoardAdapter.setDriverList(temp);
            dashBoardAdapter.notifyDataSetChanged();
        }
        catch(Exception e){
            e.printStackTrace();


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    Log.i("info" , "id is :: "+ item.getTitle());
    // Every item returns true. Sort items set sort_type before sorting, and status items set
    // filter_contition before filtering.
    switch (item.getItemId()) {
      case android.R.id.home:
          onBackPressed();
          break;
      case R.id.sub_menu_name:
          sort_type = 1;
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
      case R.id.sub_menu_licence:
          sort_type = 2;
          sortDrivers();
          break;
      case R.id.sub_menu_email:
          sort_type = 3;
          sortDrivers();
          break;
      case R.id.add_newdriver:
          addNewDriver();
          break;
      default:
          break;
        }
        return true;
    }


    private void sortDrivers() {
        try{
            // Sorts the shown list in place. When no filter is set, that list is the full list, so
            // the full list's order changes too.
            Collections.sort(visibleDriverList, new Comparator<DriverBean>() {

                @Override
                public int compare(DriverBean lhs, DriverBean rhs) {
                    int result = 0;
                    switch (sort_type) {
                    case 1:
                        result = lhs.getDriverFirstName().compareToIgnoreCase(rhs.getDriverFirstName());
                        break;
                    case 2:
                        result = lhs.getLicenseNo().compareToIgnoreCase(rhs.getLicenseNo());
                        break;
                    case 3:
                        result = lhs.getDriverEmail().compareToIgnoreCase(rhs.getDriverEmail());
                        break;
                    }
                    return result;
                }
            });
            dashBoardAdapter.setDriverList(visibleDriverList);
            dashBoardAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pointing the visible list back at the full list also makes later sorts and searches act on
     * every driver.
     */
    private void showAllDrivers() {
        try {
            visibleDriverList = driverDetailObjectList;
            dashBoardAdapter.setDriverList(driverDetailObjectList);
            dashBoardAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always builds from the full list into a new list, so a filtered view never shares an object
     * with the full list. A null driver status throws, the exception is caught, and the display
     * stays unchanged.
     */
    private void filterDrivers() {
        try {
            List<DriverBean> vehicle_list = new ArrayList<DriverBean>();
            for(int i = 0; i < driverDetailObjectList.size(); i++){
                DriverBean vehicle_bean = driverDetailObjectList.get(i);
                if(vehicle_bean.getDriverStatus().equalsIgnoreCase(filter_contition)){
                    vehicle_list.add(vehicle_bean);
                }
            }
            visibleDriverList = vehicle_list;
            dashBoardAdapter.setDriverList(vehicle_list);
            dashBoardAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addNewDriver() {
        try {
            Intent i = new Intent(this, AddNewDriverActivity.class);
            startActivityForResult(i, ADD_DRIVER_REQUEST);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            try {

                // The new driver goes into the full list, then the flags are reset to all false at
                // the new size. With a status filter set, the filter is applied again so a
                // matching new driver shows.
                if (requestCode == ADD_DRIVER_REQUEST && resultCode == RESULT_OK) {
                    DriverBean driverBean = (DriverBean) data.getSerializableExtra("driverBean");
                    driverDetailObjectList.add(driverBean);
                    itemToggled = new boolean[driverDetailObjectList.size()];
                    if (filter_contition != null) {
                        filterDrivers();
                    } else {
                        // With no filter set, visibleDriverList is the same object as the full
                        // list, so the appended driver is already in it.
                        dashBoardAdapter.setDriverList(visibleDriverList);
                        dashBoardAdapter.notifyDataSetChanged();
                    }
                    // The success alert is shown only for the add request, after the grid has been
                    // updated.
                    CustomAlertDialog alert = new CustomAlertDialog(this);
                    alert.showAlert("Alert!", "Driver has registered successfully", 0, R.drawable.ic_alert_red, "OK", "", null);
                }
                // A reload picks up every driver again. The selection flags are reset, but
                // prev_selected_pos keeps its old value.
                if (requestCode == 2 && resultCode == RESULT_OK) {
                    driverDetailObjectList = driverDetail.getDriverDetail(this);
                    itemToggled = new boolean[driverDetailObjectList.size()];
                    if (filter_contition != null) {
                        filterDrivers();
                    } else {
                        visibleDriverList = driverDetailObjectList;
                        dashBoardAdapter.setDriverList(driverDetailObjectList);
                        dashBoardAdapter.notifyDataSetChanged();
                    }
                } else {
                    Log.i("info", "Fail to get values for Driver bean");
                }

            } catch (Exception e) {
                    e.printStackTrace();
            }
    }




    /**
     * Example: with card 0 selected, clicking card 2 sets flag 2 and clears flag 0. The old holder
     * is tested against flag 2, so it is hidden. Repeating a click keeps that card's flag set and
     * its layout visible.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        try {

            itemToggled[pos] = true;

            prev_action_layout.setVisibility(View.INVISIBLE);
            itemToggled[prev_selected_pos] = false;
            // Setting the flag again matters when the same card is clicked twice: the line above
            // has just cleared it, because pos equals prev_selected_pos.
            itemToggled[pos] = true;
            prev_selected_pos = pos;
            if (prev_view_holder != null) {
                prev_view_holder.driver_action_layout.setVisibility((itemToggled[prev_selected_pos] ? View.INVISIBLE
                        : View.VISIBLE));
            }

            DriverCardsAdapter.ViewHolder top_lay = (DriverCardsAdapter.ViewHolder) v.getTag();
            top_lay.driver_action_layout.setVisibility((itemToggled[pos] ? View.VISIBLE : View.INVISIBLE));
            // The clicked card's action layout ends up visible no matter what the flag check just
            // before set.
            top_lay.driver_action_layout.setVisibility(View.VISIBLE);
            top_lay.driver_action_layout.invalidate();

            prev_view_holder = top_lay;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
    // The static references are dropped before the screen closes, so the next instance starts with
    // no remembered holder.
    prev_view_holder = null;
    prev_action_layout = null;
    super.onBackPressed();
  }

}
