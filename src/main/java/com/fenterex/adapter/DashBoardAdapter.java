/*
 * Supplies a list or grid with one row per Drawable in an array, each row an inflated layout whose
 * ImageView shows the drawable at that position. Rows are recycled: on first inflation a holder
 * with the looked-up ImageView is stored as the view's tag, and later binds read it back, so
 * findViewById runs only once per inflated row.
 */
package com.fenterex.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenterex.R;

public class DashBoardAdapter extends BaseAdapter {
	
	private Activity context;
	private Drawable[] list_icon;
	
	public DashBoardAdapter(Activity context){
		this.context = context;
	}
	
	public DashBoardAdapter(Activity context, Drawable[] dashboard_img){
		this(context);
		this.list_icon = dashboard_img;
	}

	@Override
	public int getCount() {
		// Row count is the array length; only the two-argument constructor sets the array.
		return list_icon.length;
	}

	@Override
	public Object getItem(int position) {
		return list_icon[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Log.i("info","Position is :: "+position);
		ViewHolder view_holder = null;
		
		if(null == convertView){
			
			convertView = context.getLayoutInflater().inflate(R.layout.dashboard_item_individual, null);
			
			view_holder = new ViewHolder();
			
			view_holder.img_dashboard_icon = (ImageView) convertView.findViewById(R.id.img_dashboard_icon);
			
			convertView.setTag(view_holder);
			
		}
		else{
			view_holder = (ViewHolder)convertView.getTag();
		}
		
		// Runs for new and recycled rows alike, so a reused row always shows the drawable of its
		// current position.
		view_holder.img_dashboard_icon.setImageDrawable( list_icon[position] );
		
		return convertView;
	}
	
	public static class ViewHolder{
		ImageView img_dashboard_icon;
	}
}
