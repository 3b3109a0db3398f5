/*
 * Lists guardian records, showing each one's formatted name and mobile number in a reused row
 * view. The backing list can be swapped through setUpdatedList, after which the caller has to
 * notify the adapter itself.
 */
package com.fenterex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.beans.GuardianDetailBean;

import java.util.List;

public class GuardianListAdapter extends BaseAdapter
{
	private Activity context;
	private List<GuardianDetailBean> list;
	
	public GuardianListAdapter()
	{
		
	}

	public GuardianListAdapter(Activity c,List<GuardianDetailBean> guardianList)
	{
		this.context=c;
		this.list=guardianList;
	}
	
    /**
     * Replaces the backing list by reference without calling notifyDataSetChanged, so visible rows
     * keep the old data until the caller notifies.
     */
    public void setUpdatedList(List<GuardianDetailBean> guardianList)
	{
	    this.list = guardianList;	
	}
	
	@Override
	public int getCount() 
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	/**
	 * A new row is inflated and its name and mobile views are cached in a tagged holder. A
	 * recycled row reuses that holder. Both cases then rebind the text from the bean at this
	 * position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		ViewHolder view_holder;
		if(convertView==null)
		{
			convertView = context.getLayoutInflater().inflate(R.layout.student_guardian_detail, null);
			view_holder  = new ViewHolder();
			
			view_holder.name   		= 	  (TextView) convertView.findViewById(R.id.txt_name);
			view_holder.mobile      = 	  (TextView) convertView.findViewById(R.id.txt_mobileno);
			convertView.setTag(view_holder);
		}
		else
		{
			view_holder = (ViewHolder) convertView.getTag();
		}
		
		String name = list.get(position).getProfileGuardianFormat();
		String mobile = list.get(position).getGuardianMobileNo();
		
		view_holder.name.setText(name);
		view_holder.mobile.setText(mobile);
		
		return convertView;
	} 
	
     /**
      * Holds the name and mobile TextViews of one row.
      */
     public class ViewHolder
	{
    	 public   TextView name,mobile;
	}
}
