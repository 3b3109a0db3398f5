/*
 * Shows the stop list in a drag-and-drop list inside a fragment and switches it between view and
 * reorder modes. The caller must supply the stops through setStopList, and the markers and map
 * through setMapMarker, before onActivityCreated. That method builds the MenuListAdapter from
 * those same list objects. The reorder button attaches the drop, remove and drag listeners, and
 * the done button detaches them. The drop and remove listeners let the adapter edit the shared
 * lists, then redraw the rows.
 */
package com.fenterex.dispatchStop;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeVex.DragNDrop.DragListener;
import com.galmeVex.DragNDrop.DragNDropListView;
import com.galmeVex.DragNDrop.DropListener;
import com.galmeVex.DragNDrop.RemoveListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenterex.R;
import com.fenterex.map.StopMarker;

import java.util.List;

public class SlidingMenuFragment extends Fragment implements View.OnClickListener {
	private DragNDropListView list_view;
	ImageButton btn_reorder,btn_done;
	private List<StopMarker> stopList;
	MenuListAdapter mla;
	private List<MarkerOptions> mapMarker;
	private GoogleMap googleMap;
	
	/**
	 * The references go to the adapter in onActivityCreated; calling this later does not reach an
	 * adapter that already exists.
	 */
	public void setMapMarker(List<MarkerOptions> mapMarker, GoogleMap googleMap) {
		this.mapMarker=mapMarker;
		this.googleMap=googleMap;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("info", "onCreateView called");
		View view = inflater.inflate(R.layout.stoppage_sliding_view, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try{
			super.onActivityCreated(savedInstanceState);
			// Needs setStopList called first; any exception in this setup is only printed, and the
			// list is left without an adapter.
			Log.i("info", "List size is::  " + stopList.size());
			TextView txt_header=(TextView)getView().findViewById(R.id.header);
			txt_header.setText("Dispatch Stoppage");
			btn_reorder= (ImageButton)getView().findViewById(R.id.btn_reorder);
			btn_done= (ImageButton)getView().findViewById(R.id.btn_done);
			btn_reorder.setOnClickListener(this);
			btn_done.setOnClickListener(this);
			list_view = (DragNDropListView) getView().findViewById(android.R.id.list);
			mla = new MenuListAdapter(this,stopList,mapMarker,googleMap);
			list_view.setAdapter(mla);
			// Starts in view mode with no drag listeners; the reorder button adds them.
			list_view.removeAllListener();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Called by the adapter after a delete and by the listeners after a move or remove; mla exists
	 * only after onActivityCreated.
	 */
	public void refreshAddressList(List<StopMarker> stops){
			mla.setUpdatedList(stops);
			mla.notifyDataSetChanged();
	}
	
	
	public List<StopMarker> getStopList() {
		return stopList;
	}
	public void setStopList(List<StopMarker> stopList) {
		this.stopList = stopList;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			btn_done.setVisibility(View.GONE);
			btn_reorder.setVisibility(View.VISIBLE);
			list_view.removeAllListener();
			break;
		case R.id.btn_reorder:
			btn_reorder.setVisibility(View.GONE);
			btn_done.setVisibility(View.VISIBLE);
			if ( list_view instanceof DragNDropListView) {
				list_view.setDropListener(mDropListener);
				list_view.setRemoveListener(mRemoveListener);
				list_view.setDragListener(mDragListener);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * The adapter's onDrop changes the lists, then invalidateViews and refreshAddressList rebind
	 * every row. stopList is the object the adapter was built with.
	 */
	private DropListener mDropListener = new DropListener() {
		@Override
		public void onDrop(int from, int to) {
			ListAdapter adapter = list_view.getAdapter();
			if (adapter instanceof MenuListAdapter) {
				((MenuListAdapter) adapter).onDrop(from, to);
				list_view.invalidateViews();
				SlidingMenuFragment.this.refreshAddressList(stopList);
			}
		}
	};

	/**
	 * Same flow as mDropListener; the adapter ignores removal of the first and last stops.
	 */
	private RemoveListener mRemoveListener = new RemoveListener() {
		@Override
		public void onRemove(int which) {
			ListAdapter adapter = list_view.getAdapter();
			if (adapter instanceof MenuListAdapter) {
				((MenuListAdapter) adapter).onRemove(which);
				list_view.invalidateViews();
				SlidingMenuFragment.this.refreshAddressList(stopList);
			}
		}
	};

	private DragListener mDragListener = new DragListener() {

		int backgroundColor = R.color.dashboard_color;
		int defaultBackgroundColor;
		Drawable defaultBackground;

		@Override
		public void onDrag(int x, int y, ListView listView) {
		}

		@Override
		public void onStartDrag(View itemView) {
			// The row stays hidden until onStopDrag shows it again.
			itemView.setVisibility(View.INVISIBLE);
			// Saved here so onStopDrag can put back the row's background after the pressed drawable.
			defaultBackground = itemView.getBackground();
			itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_bg_pressed));
		}

		@Override
		public void onStopDrag(View itemView) {
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundDrawable(defaultBackground);
		}

	};

}
