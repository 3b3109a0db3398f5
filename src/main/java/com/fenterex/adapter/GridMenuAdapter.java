/*
 * Supplies a grid with one cell per entry of a text array. Each cell pairs that text with the
 * drawable at the same index of a parallel icon array. A cell is inflated once and then reused
 * through a holder stored in its tag, so the child-view lookups happen only when the cell is first
 * built.
 */
package com.fenterex.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenterex.R;

public class GridMenuAdapter extends BaseAdapter
{
	private Activity context;
	private String[] list_text;
	private Drawable[] list_icon;
	
	/**
	 * Leaves both arrays null; only the three-argument constructor below fills them, and getCount
	 * dereferences list_text.
	 */
	public GridMenuAdapter(Activity context)
	{
		this.context = context;
	}
	
	/**
	 * Both arrays are read at the same position, but the count comes from list_text alone, so
	 * list_icon must be at least as long as list_text.
	 */
	public GridMenuAdapter(Activity  context, String[] list_text, Drawable[] list_icon)
	{
		this(context);
		this.list_text= list_text;
		this.list_icon = list_icon;
	}
	
	@Override
	public int getCount() 
	{
		return list_text.length;
	}

	@Override
	public Object getItem(int position) 
	{
		return list_text[position];
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	/**
	 * A new cell gets the layout inflated and its icon and label cached in a ViewHolder set as the
	 * tag. A recycled cell gets that holder back from its tag. In both cases the icon and text are
	 * rebound for the current position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Log.i("info","Position is :: "+position+"  :: "+convertView);
		ViewHolder view_holder;
		if(convertView==null)
		{
			convertView = context.getLayoutInflater().inflate(R.layout.grid_item_individual, null);
			view_holder  = new ViewHolder();
			view_holder.img_grid_menu_icon =(ImageView) convertView.findViewById(R.id.img_grid_menu_icon);
			view_holder.txt_grid_menu      =(TextView)  convertView.findViewById(R.id.txt_grid_menu);
			
			convertView.setTag(view_holder);
		}
		else
		{
			view_holder = (ViewHolder) convertView.getTag();
		}
		view_holder.img_grid_menu_icon.setImageDrawable(list_icon[position]);
		view_holder.txt_grid_menu.setText(list_text[position]);
		
		return convertView;
	}
	
	/**
	 * Caches the icon and label views of one cell so rebinding skips findViewById.
	 */
	public static class ViewHolder
	{
		ImageView img_grid_menu_icon;
		TextView txt_grid_menu;
	}
}
