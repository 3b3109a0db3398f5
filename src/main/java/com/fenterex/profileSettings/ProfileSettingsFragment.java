/*
 * Shows the user's profile settings as a list read from VW_USER_PROFILE. When the layout has a
 * visible right_pane, it opens a SettingDetailsFragment for the chosen row beside it. Each row's
 * PROFILE_ID, TYPE_NAME and PROFILE_VALUE (cursor columns 1, 2 and 3) are passed on as the
 * detail's id, heading and current value. mCurCheckPosition tracks the chosen row and
 * mShownCheckPosition the row whose detail is on screen, and both survive recreation through the
 * saved state. The detail pane calls updateProfileTypes back after a change so the list shows the
 * new value.
 */
package com.fenterex.profileSettings;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.fenterex.R;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.preferences.AppPreferences;

public class ProfileSettingsFragment extends ListFragment {

    ListView list_view;
    private boolean mDualPane;
    private int mCurCheckPosition = 0;
    /**
     * -1 means no detail has been shown yet, so unless a restored value says otherwise the first
     * dual-pane showDetails call always creates one.
     */
    private int mShownCheckPosition = -1;
    private ApplicationClass applicationObj;
    private AppPreferences mPrefs;
    /**
     * Owned by this fragment: it is replaced and closed in updateProfileTypes and closed again in
     * onDestroy.
     */
    private Cursor cursorProfileTypes;
    private SimpleCursorAdapter myListAdapter;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            applicationObj = (ApplicationClass) getActivity().getApplication();

            // mPrefs must be set before updateProfileTypes runs, because that method reads
            // type_name and user_id from it.
            mPrefs = AppPreferences.getAppPreferences(getActivity()
                    .getApplicationContext());

            // Populate the list view with the profile types.

            updateProfileTypes();

            list_view = new ListView(getActivity());

            // Check to see if we have a frame in which to embed the details
            // fragment directly in the containing UI.
            View detailsFrame = getActivity().findViewById(R.id.right_pane);
            // Dual-pane mode holds only when the activity's layout has a visible right_pane.
            // Otherwise showDetails records the position but opens nothing.
            mDualPane = detailsFrame != null
                    && detailsFrame.getVisibility() == View.VISIBLE;

            if (savedInstanceState != null) {
                // Restore last state for checked position.
                mCurCheckPosition = savedInstanceState
                        .getInt("curChoice", 0);
                mShownCheckPosition = savedInstanceState.getInt(
                        "shownChoice", -1);
            }

            // Details open for the current row (row 0 unless restored). An empty cursor makes
            // getString throw, which is caught, and nothing is shown.
            cursorProfileTypes.moveToPosition(mCurCheckPosition);
            getListView().setSelection(mCurCheckPosition);
            String clickedItem = cursorProfileTypes.getString(1);
            String selectedValue = cursorProfileTypes.getString(3);
            String headingValue = cursorProfileTypes.getString(2);

            showDetails(mCurCheckPosition, clickedItem, selectedValue,
                    headingValue, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (cursorProfileTypes != null) {
            cursorProfileTypes.close();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated under the same keys.
        outState.putInt("curChoice", mCurCheckPosition);
        outState.putInt("shownChoice", mShownCheckPosition);
    }

    @Override
    public void onListItemClick(ListView list_view, View v, int position, long id) {
        try
        {
            // Column 0 is the _id alias, 1 is PROFILE_ID, 2 is TYPE_NAME and 3 is PROFILE_VALUE,
            // in the order of the updateProfileTypes query.
            cursorProfileTypes.moveToPosition(position);
            String clickedItem = cursorProfileTypes.getString(1);
            String selectedValue = cursorProfileTypes.getString(3);
            String headingValue = cursorProfileTypes.getString(2);
            // getChildCount covers only the row views currently laid out, so position is offset by
            // the first visible position before it is compared with the child index.
            for (int i = 0; i < list_view.getChildCount(); i++) {
                // The list_view parameter shadows the field, so this loop restyles the list that
                // was clicked. With first visible position 5 and position 7, child 2 gets the
                // selected background and every other laid-out row gets the unselected one.
                if (position - list_view.getFirstVisiblePosition() == i) {
                    list_view.getChildAt(i).setBackgroundResource(R.drawable.menu_selected);
                } else {
                    list_view.getChildAt(i).setBackgroundResource(R.drawable.menu_unselected);
                }
                myListAdapter.notifyDataSetChanged();
            }
            v.setSelected(true);
            showDetails(position, clickedItem, selectedValue, headingValue, false);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    protected void updateProfileTypes() {

        DataBaseHelper db = null;
        try {
            String sql = "";

            // The type_name preference picks the query. DRIVER limits rows to USER_TYPE 'DRIVER',
            // and ADMIN takes any user type; both filter on the stored user_id, which is appended
            // unquoted. Any other type leaves sql empty.
            if (mPrefs.getStringValue("type_name", "")
                    .equalsIgnoreCase("DRIVER")) {

                // PROFILE_VALUE_TYPE_ID is aliased to _id because SimpleCursorAdapter needs a
                // column of that name.
                sql = "SELECT "
                        + "PROFILE_VALUE_TYPE_ID as _id,"
                        + "PROFILE_ID, "
                        + "TYPE_NAME, "
                        + "PROFILE_VALUE "
                        + "FROM  "
                        + "VW_USER_PROFILE "
                        + "WHERE "
                        + "USER_TYPE = 'DRIVER' "
                        + "AND USER_ID = " + mPrefs.getStringValue("user_id", "");

            } else if (mPrefs.getStringValue("type_name", "")
                    .equalsIgnoreCase("ADMIN")) {

                sql = "SELECT "
                        + "PROFILE_VALUE_TYPE_ID as _id,"
                        + "PROFILE_ID, "
                        + "TYPE_NAME, "
                        + "PROFILE_VALUE "
                        + "FROM  "
                        + "VW_USER_PROFILE "
                        + "WHERE "
                        + "USER_ID = "
                        + mPrefs.getStringValue("user_id", "");

            }

            Log.i("info", "sql "+sql);

            db = new DataBaseHelper(getActivity());

            // The old cursor is kept until the new adapter is installed and is closed only
            // afterwards, so the list never holds a closed cursor.
            Cursor oldCursor = cursorProfileTypes;
            cursorProfileTypes = db.getCursor(sql);

            // TYPE_NAME fills txt_menu and PROFILE_VALUE fills txt_default_value in each
            // profile_setting_menu_list row.
            String[] from = {"TYPE_NAME", "PROFILE_VALUE"};
            int[] to = {R.id.txt_menu, R.id.txt_default_value};

            myListAdapter = new SimpleCursorAdapter(
                    getActivity(), R.layout.profile_setting_menu_list,
                    cursorProfileTypes, from, to, 1);
            setListAdapter(myListAdapter);
            if (oldCursor != null) {
                oldCursor.close();
            }
            myListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.i("info", "Exception at updateProfileTypes: "+e.getMessage());
            e.printStackTrace();
        } finally {
            db.close();
        }

    }

    void showDetails(int index, String clickedItem, String selectedValue,
                     String headingValue, boolean startFlag) {
        try {
            // The position is recorded even when no detail is shown, so single-pane mode also
            // saves and restores it.
            mCurCheckPosition = index;
            // Comparing with mShownCheckPosition keeps a repeat click from rebuilding the pane.
            // After row 2 is shown, clicking row 2 again does nothing.
            if (mDualPane && mShownCheckPosition != mCurCheckPosition) {
                // Passing this fragment makes it the detail's target fragment, through which the
                // detail later calls updateProfileTypes.
                Fragment df = SettingDetailsFragment.newInstance(this,
                        index, clickedItem, selectedValue, headingValue);
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                ft.replace(R.id.right_pane, df);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
                mShownCheckPosition = index;
            }
        } catch (Exception e) {
            Log.i("info", "Exception at showDetails: "+e.getMessage());
            e.printStackTrace();
        }

    }

}
