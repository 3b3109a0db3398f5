/*
 * Builds a single-choice list of units from TBL_UOM for one profile and checks the row that
 * matches the current value. On a click it writes the choice to TBL_USER_PROFILE_VALUES and then
 * pushes it into runtime settings. A click runs in a fixed order: count existing rows, then
 * updateUserProfileValues or insertUserProfileValues, then setApplicationValues, then the master
 * list's updateProfileTypes. onCreateView and the three helper methods each open a new helper into
 * the shared dbManager field and close it in finally. onItemClick keeps its own helper, so its
 * cursor outlives those calls.
 */
package com.fenterex.profileSettings;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

/**
 * Detail pane listing the UOM_CODE options of one profile, with clickedItem as the PROFILE_ID.
 * Picking an option stores it, applies it to application state or preferences, and refreshes the
 * master list. State travels in the arguments Bundle and the target fragment, so the system can
 * rebuild the pane after the activity is recreated.
 */
public class SettingDetailsFragment extends Fragment implements
        AdapterView.OnItemClickListener {
    /**
     * Copied from the arguments in onCreateView. clickedItem is the PROFILE_ID, selectedValue the
     * current UOM_CODE text and headingValue the title. Each accepted click overwrites
     * selectedValue.
     */
    private String clickedItem, selectedValue, headingValue;
    private ApplicationClass applicationObj;
    private DataBaseHelper dbManager;
    private ProfileSettingsFragment profileFragment;
    private ListView list_view;
    private AppPreferences mPrefs;

    /**
     * An empty public constructor lets the framework recreate the fragment, which then gets its
     * data back through getArguments.
     */
    public SettingDetailsFragment() {
    }

    public static Fragment newInstance(Object context, int index, String clickedItem,
                                String selectedValue, String headingValue) {
        Fragment f = new SettingDetailsFragment();
        // context must be a ProfileSettingsFragment, or this cast throws ClassCastException to the
        // caller.
        f.setTargetFragment((ProfileSettingsFragment) context, 0);

        Log.i("info", "selected profile id in settings details fragment :"
                + clickedItem+" "+selectedValue+" "+headingValue);

        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("clickedItem", clickedItem);
        args.putString("selectedValue", selectedValue);
        args.putString("headingValue", headingValue);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        clickedItem = getArguments().getString("clickedItem");
        selectedValue = getArguments().getString("selectedValue");
        headingValue = getArguments().getString("headingValue");
        // This is the fragment set in newInstance; onItemClick uses it to refresh the master list
        // after a change.
        profileFragment = (ProfileSettingsFragment) getTargetFragment();
        mPrefs = AppPreferences.getAppPreferences(getActivity()
                .getApplicationContext());
        applicationObj = (ApplicationClass) getActivity().getApplication();

        View v = inflater.inflate(R.layout.setting_detail, null);


        String sql = "";
        SimpleCursorAdapter myListAdapter = null;
        int position = 0;
        try {
            list_view = (ListView) v.findViewById(R.id.option_list);

            TextView txt_heading = (TextView) v.findViewById(R.id.txt_heading);
            txt_heading.setText(headingValue);

            // set listener to listview
            list_view.setOnItemClickListener(this);

            String[] from = {"UOM_CODE"};
            int[] to = {android.R.id.text1};

            // DRIVER users never see options of PROFILE_ID 746463, while ADMIN users see all
            // active options. clickedItem is appended unquoted, so it must be numeric text. Any
            // other user type leaves sql empty.
            if (mPrefs.getStringValue("type_name", "")
                    .equalsIgnoreCase("DRIVER")) {
                // UOM_ID is aliased to _id because SimpleCursorAdapter requires that column. ORDER
                // BY UOM_ID fixes the row order that position is counted against.
                sql = "SELECT UOM_ID as _id, UOM_CODE FROM TBL_UOM where status='A' AND PROFILE_ID="+ clickedItem+" AND PROFILE_ID NOT IN (746463) ORDER BY UOM_ID";
            } else if (mPrefs.getStringValue("type_name", "")
                    .equalsIgnoreCase("ADMIN")) {
                sql = "SELECT UOM_ID as _id, UOM_CODE FROM TBL_UOM where status='A' AND PROFILE_ID="+ clickedItem+ " ORDER BY UOM_ID";
            }
            dbManager = new DataBaseHelper(getActivity());
            Cursor cursor = dbManager.getCursor(sql);

            // An empty result only shows an alert. The adapter is still built over the empty
            // cursor below, which gives an empty list.
            if (!cursor.moveToFirst()) {
                AlertDialog alert = new AlertDialog.Builder(getActivity())
                        .create();
                alert.setTitle("Alert!");
                alert.setMessage("Options are not available");
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                dialog.dismiss();
                            }
                        });

                alert.show();

            } else {
                if (cursor.moveToFirst()) {
                    // position counts rows up to and including the match, comparing the trimmed
                    // code and ignoring case. For options "KG","POUND" and selectedValue "POUND"
                    // it ends at 2. With no match it is reset to 0, so no row is checked.
                    do {
                        String getValue = cursor.getString(cursor
                                .getColumnIndex("UOM_CODE"));

                        if (selectedValue.equalsIgnoreCase(getValue.trim())) {
                            position++;
                            break;
                        } else {
                            position++;
                        }
                    } while (cursor.moveToNext());
                    // A break leaves the cursor on the matching row, even when that is the last
                    // row, so isAfterLast is true only when the loop ran out without a match.
                    if (cursor.isAfterLast()) {
                        position = 0;
                    }
                }
            }
            // The adapter takes over the cursor, and onDestroyView releases it through
            // changeCursor.
            myListAdapter = new SimpleCursorAdapter(getActivity(),
                    android.R.layout.simple_list_item_single_choice, cursor,
                    from, to, 1);

            // Single-choice mode lets only one row stay checked, which onItemClick relies on when
            // it checks the clicked row.
            list_view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            list_view.setAdapter(myListAdapter);

            if (position > 0) {
                // position is a count of rows, so the zero-based index is one less: a count of 2
                // checks row 1.
                list_view.setItemChecked((position - 1), true);
            }

            Log.i("info", "position in list :" + position);

        } catch (Exception e) {
            Log.i("info",
                    "Exception at SettingDetailFragment " + e.getMessage());
            e.printStackTrace();
        } finally {
            // The null check is needed because the helper is created inside the try and does not
            // exist if an earlier step throws.
            if (dbManager != null) {
                dbManager.close();
            }
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // changeCursor(null) closes the adapter's cursor when the view goes away. The instanceof
        // test also skips a list whose adapter was never set.
        if (list_view != null && list_view.getAdapter() instanceof SimpleCursorAdapter) {
            ((SimpleCursorAdapter) list_view.getAdapter()).changeCursor(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

        String sql;
        Cursor cursor = null;
        int count=0;
        DataBaseHelper clickDbManager = null;

        try {

            clickDbManager = new DataBaseHelper(getActivity());

            CheckedTextView cv = ((CheckedTextView) v);

            // The row's text is its UOM_CODE; it is trimmed before it is compared with the current
            // value.
            String cv_value = cv.getText().toString().trim();

            if (cv_value.equalsIgnoreCase(selectedValue)) {
                cv.setChecked(true);
            }

            list_view.setItemChecked(position, true);

            // selectedValue changes only when the clicked row's view reports itself checked.
            // Otherwise the old value is written again below.
            if (cv.isChecked()) {
                cv.setChecked(true);
                cv.getText();

                selectedValue = cv.getText().toString();

                Log.i("info", "selected_uom::" + selectedValue);

            }

            // user_id and clickedItem are appended unquoted. The resulting count decides between
            // update and insert.
            sql="select count(*) as count from TBL_USER_PROFILE_VALUES WHERE SOURCE_ID="
                    + mPrefs.getStringValue("user_id","")
                    + " AND PROFILE_ID=" + clickedItem + ";";

            Log.i("info","sql ::" + sql);

            cursor = clickDbManager
                    .getCursor(sql);

            // count(*) returns a single row, so the loop reads it once. If no row comes back,
            // count stays 0 and an insert follows.
            if (cursor.moveToFirst())
            {
                do {

                    Log.i("info","cursorProfileValues count::"+cursor.getInt(cursor.getColumnIndex("count")));

                    count = cursor.getInt(cursor.getColumnIndex("count"));

                }while (cursor.moveToNext());
            }

            // A count of 1 or more updates every matching row, and 0 inserts a new one. So a
            // second click on the same profile updates the row instead of adding a duplicate.
            if(count != 0)
            {
                Log.i("info","updateUserProfileValues");
                updateUserProfileValues(selectedValue);
            }
            else
            {
                Log.i("info","insertUserProfileValues");
                insertUserProfileValues(selectedValue);
            }

            // Runtime settings are applied only after the stored row is written, and the master
            // list is re-queried last, after both.
            setApplicationValues(selectedValue);

            profileFragment.updateProfileTypes();

        } catch (Exception e) {
            Log.i("info", "Exception at setApplicationValues "
                    + e.getMessage());
            e.printStackTrace();
        } finally {
            // Both are released in finally, including when the refresh of the master list throws.
            if (cursor != null) {
                cursor.close();
            }
            if (clickDbManager != null) {
                clickDbManager.close();
            }
        }
    }

    private void setApplicationValues(String selectedValue) {

        String sql, profileName;
        Cursor cursor = null;
        String separator;
        try {

            dbManager = new DataBaseHelper(getActivity());

            // PROFILE_NAME from TBL_USER_PROFILES picks which setting the chosen value feeds,
            // matched ignoring case. A name with no branch, or no row for the id, changes nothing.
            sql = "select PROFILE_NAME from TBL_USER_PROFILES where PROFILE_ID = "+clickedItem;

            cursor = dbManager.getCursor(sql);

            if (cursor.moveToFirst()) {
                profileName = cursor.getString(cursor
                        .getColumnIndex("PROFILE_NAME"));

                Log.i("info", "profileName at set profile"
                        + profileName);

                if (profileName.equalsIgnoreCase("VEHICLE_WEIGHT")) {

                    // Some names go to setters on the shared ApplicationClass instance and others
                    // to AppPreferences keys. CommonSettings reads vehicle weight, cost currency,
                    // name format, phone format and date_format from these.
                    applicationObj.setVehicleWeight(selectedValue);

                } else if (profileName.equalsIgnoreCase("COST_CURRENCY")) {

                    applicationObj.setCostCurrency(selectedValue);

                } else if (profileName.equalsIgnoreCase("TIME ZONE")) {

                    applicationObj.setTimeZone(selectedValue);

                } else if (profileName.equalsIgnoreCase("DISTANCE")) {

                    applicationObj.setSpeed(selectedValue);

                } else if (profileName.equalsIgnoreCase("NAME FORMAT")) {

                    applicationObj.setNameFormat(selectedValue);

                } else if (profileName.equalsIgnoreCase("PHONE FORMAT")) {

                    applicationObj.setPhoneFormat(selectedValue);

                } else if (profileName.equalsIgnoreCase("GEOFENCE")) {

                    mPrefs.getStringValue("geofence", "");

                } else if (profileName.equalsIgnoreCase("DATE FORMAT")) {

                    mPrefs.putStringValue("date_format", selectedValue);

                }else if (profileName.equalsIgnoreCase("GEOFENCE_RADIUS")) {

                    applicationObj.setGeoFenceRadius(selectedValue);

                }else if (profileName.equalsIgnoreCase("DAYS SYNC")) {

                    mPrefs.putStringValue("sync_time", selectedValue);

                }else if (profileName.equalsIgnoreCase("TIME FORMAT")) {

                    applicationObj.setTimeFormat(selectedValue);
                    // TIME FORMAT is written both to the application object and to the time_format
                    // preference, which CommonSettings.getFormattedDateTime reads.
                    mPrefs.putStringValue("time_format",selectedValue);

                }else if(profileName.equalsIgnoreCase("LOG_CAPTURE_INTERVAL")) {

                    mPrefs.putStringValue("log_capture_interval", selectedValue);

                }else if(profileName.equalsIgnoreCase("LOG_SYNC_INTERVAL")) {

                    mPrefs.putStringValue("log_sync_interval", selectedValue);
                    new CommonDao().setDataInUserLastStatus(profileName,selectedValue,getActivity());

                }else if(profileName.equalsIgnoreCase("REVERSE_GEOCODE")){

                    // Only "YES", in any case, stores true for fetch_address; every other value
                    // stores false.
                    mPrefs.putBooleanValue("fetch_address",(selectedValue.equalsIgnoreCase("YES")? true:false));

                }else if(profileName.equalsIgnoreCase("ON_DUTY")){

                    // Keeps the text before the first space, so "8 Hours" stores "8". A value
                    // without a space makes indexOf return -1, substring throws, and the catch
                    // leaves the preference unchanged.
                    separator= selectedValue.substring(0,selectedValue.indexOf(" "));
                    mPrefs.putStringValue("on_duty_time", separator);

                }else if(profileName.equalsIgnoreCase("OFF_DUTY")){

                    // Same rule as ON_DUTY, stored under off_duty_time.
                    separator= selectedValue.substring(0,selectedValue.indexOf(" "));
                    mPrefs.putStringValue("off_duty_time", separator);
                }

            }

        } catch (Exception e) {
            Log.i("info", "Exception at setApplicationValues "
                    + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbManager != null) {
                dbManager.close();
            }
        }
    }

    public void updateUserProfileValues(String selected_uom) {

        String sql;
        boolean dataEntered;
        String value;

        try {
            dbManager = new DataBaseHelper(getActivity());

            // For these two PROFILE_IDs only the text before the first space is stored, so "15
            // min" is written as "15". A value with no space throws, and nothing is written.
            if (clickedItem.equalsIgnoreCase("806958") || clickedItem.equalsIgnoreCase("807503") )
            {
                value = selected_uom.substring(0, selected_uom.indexOf(" "));
            }
            else {
                value = selected_uom;
            }

            // value is placed inside single quotes, while user_id and clickedItem are appended
            // unquoted. Every update also sets UPDATION_FLAG to 'Y'.
            sql = "UPDATE TBL_USER_PROFILE_VALUES SET USER_VALUE ='"
                    + value + "',UPDATION_FLAG = 'Y' WHERE SOURCE_ID = "
                    + mPrefs.getStringValue("user_id","")
                    + " AND PROFILE_ID = " + clickedItem;

            dataEntered = dbManager.execSQL(sql);

            // The toast appears only when execSQL reports success; a false result is silent.
            if(dataEntered)
            {
                Toast.makeText(getActivity().getApplicationContext(),"Profile updated successfully", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Log.i("info", "Exception at updateUserProfileValues "
                    + e.getMessage());
            e.printStackTrace();
        } finally {
            if (dbManager != null) {
                dbManager.close();
            }
        }
    }

    public void insertUserProfileValues(String selected_uom) {

        long entryId;
        long dateTime;
        String value;
        try {
            dbManager = new DataBaseHelper(getActivity());
            dateTime = DateTimeConverterFunction.getDefaultSecond();

            // Same trimming rule as in updateUserProfileValues for these two PROFILE_IDs.
            if (clickedItem.equalsIgnoreCase("806958") || clickedItem.equalsIgnoreCase("807503") )
            {
                value = selected_uom.substring(0, selected_uom.indexOf(" "));
            }
            else {
                value = selected_uom;
            }

            ContentValues InsertValues = new ContentValues();

            InsertValues.put("PROFILE_ID", clickedItem);
            InsertValues.put("SOURCE_ID",mPrefs.getStringValue("user_id",""));
            // SOURCE_TYPE follows getAdmin on the application object, not the type_name preference
            // that chose the queries.
            InsertValues.put("SOURCE_TYPE",(applicationObj.getAdmin() ? "ADMIN": "DRIVER"));
            InsertValues.put("USER_VALUE", value);
            InsertValues.put("STATUS", "A");
            // One timestamp from getDefaultSecond fills START_DATE, END_DATE, CREATED_ON and
            // LAST_UPDATED_ON, so a new row starts with all four equal.
            InsertValues.put("START_DATE", dateTime);
            InsertValues.put("END_DATE", dateTime);
            InsertValues.put("CREATED_BY", mPrefs.getStringValue("user_id",""));
            InsertValues.put("CREATED_ON",dateTime);
            InsertValues.put("UPDATED_BY",mPrefs.getStringValue("user_id",""));
            InsertValues.put("LAST_UPDATED_ON",dateTime);
            InsertValues.put("DB_ID", "");

            entryId = dbManager.insert("TBL_USER_PROFILE_VALUES", InsertValues);

            // An entryId of -1 is treated as failure and shows no toast.
            if(entryId != -1)
            {
                Toast.makeText(getActivity().getApplicationContext(),"Profile inserted successfully", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Log.i("info", "Exception at updateUserProfileValues "
                    + e.getMessage());
            e.printStackTrace();
        } finally {
            if (dbManager != null) {
                dbManager.close();
            }
        }
    }
}
