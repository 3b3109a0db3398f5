/*
 * Shows a menu of text-and-icon items and opens a DetailsFragment for the chosen position.
 * Landscape uses a list and other orientations use a grid. onCreateView picks the widget, and
 * onActivityCreated loads the texts and icons from array resources, attaches the matching adapter,
 * checks for a visible right pane, restores saved positions and shows the current one. Clicks and
 * restores both go through showDetails, which updates mCurCheckPosition and mShownCheckPosition.
 * onSaveInstanceState stores both values, and because mShownCheckPosition is static it is shared
 * by every instance.
 */
package com.fenterex.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.fenterex.R;
import com.fenterex.adapter.GridMenuAdapter;
import com.fenterex.adapter.InitialItemAdapter;

/** A Fragment that displays all the items in a list */
public class TitlesFragment extends Fragment implements AdapterView.OnItemClickListener{

	/**
	 * True only when the activity has a visible right_pane view; it decides whether details go
	 * into right_pane or into grid_frame_lay.
	 */
	private boolean mDualPane;
	private String[] list_txt;
	private TypedArray list_array;
	private ListView list_view;
	private GridView grid_view;
	private InitialItemAdapter initialItemAdapter;
	private GridMenuAdapter gridMenuAdapter;
	/**
	 * Shown on a first start; if there is saved state but no stored value, 0 is used instead.
	 */
	private int mCurCheckPosition = 1;
	/**
	 * Position of the details now displayed, with -1 meaning none; showDetails compares against it
	 * to avoid replacing identical details.
	 */
	public static int mShownCheckPosition;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Log.i("info", "onCreateView called");
		// Reset on each new view so that showing the current position is not skipped because of a
		// value left by an earlier instance.
		mShownCheckPosition = -1;
		View view = null;

		// Only one of list_view and grid_view is created here, and later code tells the modes
		// apart by whether list_view is null.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			list_view = new ListView(getActivity());
			list_view.setOnItemClickListener(this);
			view = list_view;
		}
		else{
			grid_view = (GridView) inflater.inflate(R.layout.menu_grid_layout, null);
			grid_view.setOnItemClickListener(this);
			view =  grid_view;
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try{
			Log.i("info", "onActivityCreated called");

			Resources res = getResources();
			list_array = res.obtainTypedArray(R.array.menu_text);

			list_txt = new String[list_array.length()];

			for(int i = 0; i < list_array.length();i++){
				Log.i("info", "Text is :: "+list_array.getString(i));
				list_txt[i] = list_array.getString(i);
			}

			// The same field is reused for the icon array, so it is recycled only after every text
			// has been read.
			list_array.recycle();

			list_array = res.obtainTypedArray(R.array.menu_icons);

			Drawable list_icon[] = new Drawable[list_array.length()];

			for(int i = 0; i < list_array.length();i++){
				list_icon[i] = list_array.getDrawable(i);
			}
			list_array.recycle();

			if(list_view != null){
				initialItemAdapter = new InitialItemAdapter(getActivity(),list_txt,list_icon);
				list_view.setAdapter(initialItemAdapter);
				list_view.setBackgroundResource(R.drawable.fragment_shape);
			}
			else{
				gridMenuAdapter = new GridMenuAdapter(getActivity(),list_txt,list_icon);
				grid_view.setAdapter(gridMenuAdapter);
			}

			// right_pane is part of the activity layout, so it is looked up once the activity
			// exists.
			View detailsFrame = getActivity().findViewById(R.id.right_pane);
			mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

			// After a rotation with item 3 displayed, both values come back as 3, so the dual-pane
			// branch of showDetails does not replace the fragment again.
			if (savedInstanceState != null) {
				mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
				mShownCheckPosition = savedInstanceState.getInt("shownChoice", -1);
				Log.i("info", "curChoice :: " +mCurCheckPosition);
				Log.i("info", "shownChoice :: " +mShownCheckPosition);
			}

			// Both branches show mCurCheckPosition; they differ only in which widget gets
			// single-choice mode.
			if (mDualPane) {
				list_view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				showDetails(mCurCheckPosition);
			}else{
				grid_view.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
				showDetails(mCurCheckPosition);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i("info", "onSaveInstanceState called");
		// These keys must match the ones read in onActivityCreated.
		outState.putInt("curChoice", mCurCheckPosition);
		outState.putInt("shownChoice", mShownCheckPosition);
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		try{
			Log.i("info", "Item clicked at position :: "+position);
			Log.i("info", "Item clicked at mShownCheckPosition :: "+mShownCheckPosition);
			
			// An item that is already displayed keeps its background. Otherwise, for example, a
			// click at position 7 with first visible row 5 restyles child 2.
			if(mShownCheckPosition != position){
				if(list_view != null)
					// child views are indexed relative to the first visible row
					list_view.getChildAt(position - list_view.getFirstVisiblePosition()).setBackgroundResource(R.drawable.listitem_background);
			}
			v.setSelected(true);
			showDetails(position);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Stores index as the current choice, checks it in the widget and puts a DetailsFragment for
	 * it in the pane. In dual pane the swap is skipped when index is already shown, but the grid
	 * branch always swaps.
	 */
	void showDetails(int index) {
		try{
			mCurCheckPosition = index;
			if (mDualPane) {
				// We can display everything in-place with fragments, so update
				// the list to highlight the selected item and show the data.
				list_view.setItemChecked(index, true);
				// Check what fragment is currently shown, replace if needed.
				if (mShownCheckPosition !=mCurCheckPosition) {
					// Make new fragment to show this selection.
					Fragment df = DetailsFragment.newInstance(index);

					// Execute a transaction, replacing any existing fragment
					// with this one inside the frame.
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.right_pane, df);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.commit();
					// Recorded right after the commit is queued, so a repeated click on the same
					// item does nothing in dual pane.
					mShownCheckPosition = index;
				}         

			} else {
				grid_view.setItemChecked(index, true);
				Fragment df = DetailsFragment.newInstance(index);
				// Execute a transaction, replacing any existing fragment
				// with this one inside the frame.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.grid_frame_lay, df);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
				// The grid branch also records the index so that onSaveInstanceState can save it.
				mShownCheckPosition = index;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}        
	}
}
