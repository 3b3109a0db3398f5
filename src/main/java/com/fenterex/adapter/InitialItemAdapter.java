/*
 * Builds a menu list from parallel text and icon arrays. The row at position 1 is highlighted when
 * the static TitlesFragment.mShownCheckPosition equals 1. Each row's own background is captured
 * once at inflation and kept in its holder, so a recycled row that was highlighted can be put back
 * to normal.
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
import com.fenterex.activity.TitlesFragment;

public class InitialItemAdapter extends BaseAdapter
{
	private Activity context;
	private String[] list_text;
	private Drawable[] list_icon;
	
	/**
	 * Leaves both arrays null; getCount and getView read them, so they are filled only through the
	 * three-argument constructor.
	 */
	public InitialItemAdapter(Activity context)
	{
		this.context = context;
	}
	
	public InitialItemAdapter(Activity  context, String[] list_text, Drawable[] list_icon)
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		ViewHolder view_holder;
		if(convertView==null)
		{
			convertView = context.getLayoutInflater().inflate(R.layout.menu_list_item, null);
			view_holder  = new ViewHolder();
			view_holder.img_menu_icon =(ImageView) convertView.findViewById(R.id.img_menu_icon);
			view_holder.txt_menu      =(TextView)  convertView.findViewById(R.id.txt_menu);
			// Captured only at first inflation, before any highlight is applied, so it is the
			// layout's own background.
			view_holder.default_background = convertView.getBackground();
			
			convertView.setTag(view_holder);
		}
		else
		{
			view_holder = (ViewHolder) convertView.getTag();
		}
		
		view_holder.img_menu_icon.setImageDrawable(list_icon[position]);
		view_holder.txt_menu.setText(list_text[position]);
		
		Log.i("info","adaptermShown outside"+TitlesFragment.mShownCheckPosition);
		// Every bind that is not highlighted restores the saved background, which is needed
		// because a highlighted view can be recycled to another position. With the flag at 1, row
		// 1 is highlighted and rows 0 and 2 get the default; with the flag at 0, no row is
		// highlighted.
		if(TitlesFragment.mShownCheckPosition==1&&position==1)
		{
			convertView.setBackgroundResource(R.drawable.listitem_background);
			Log.i("info","adaptermShown inside "+TitlesFragment.mShownCheckPosition);
			Log.i("info","adapterm Position"+position);
			TitlesFragment.mShownCheckPosition=1;
		}
		else
		{
			convertView.setBackgroundDrawable(view_holder.default_background);
		}
		return convertView;
	}
	
	public static class ViewHolder
	{
		ImageView img_menu_icon;
		TextView txt_menu;
		Drawable default_background;
	}
}
