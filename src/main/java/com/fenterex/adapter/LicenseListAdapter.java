/*
 * Lists license records from a list of beans, one row per record, and reuses rows through a holder
 * stored in the view's tag. Binding writes each record's license number and status into its row.
 */
package com.fenterex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.beans.LicenseBean;

import java.util.List;

public class LicenseListAdapter extends BaseAdapter{
	
	private Activity       context;
	private List<LicenseBean> licenseList;
	
	public LicenseListAdapter(Activity c,List<LicenseBean> license_detail)
	{
		this.context=c;
		this.licenseList=license_detail;
	}
	
	@Override
	public int getCount() 
	{
		return licenseList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return licenseList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	/**
	 * A new row is inflated and its four text views are cached in the holder. A recycled row gets
	 * the holder back from its tag. The bean at this position is then read each time to fill the
	 * row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		ViewHolder view_holder;
		if(convertView==null)
		{
			convertView = context.getLayoutInflater().inflate(R.layout.license_detail_item, null);
			view_holder  = new ViewHolder();
			
			view_holder.txt_license_no   = (TextView) convertView.findViewById(R.id.txt_license_no);
			view_holder.txt_issue_date   = (TextView) convertView.findViewById(R.id.txt_issue_date);
			view_holder.txt_expiry_date  = (TextView) convertView.findViewById(R.id.txt_expiry_date);
			view_holder.txt_status       = (TextView) convertView.findViewById(R.id.txt_status);
			
			convertView.setTag(view_holder);
		}
		else
		{
			view_holder = (ViewHolder) convertView.getTag();
		}
		
		String license_no  = licenseList.get(position).getLicenseNumber();
		String issue_date  = licenseList.get(position).getLicenseIssueDate();
		String expiry_date = licenseList.get(position).getLicenseExpiryDate();
		
		// Status and number are set on every bind, so a recycled row never keeps the previous
		// record's values in these two fields.
		view_holder.txt_status.setText(licenseList.get(position).getStatus());
		view_holder.txt_license_no.setText(license_no);
	
		return convertView;
	}
	
	/**
	 * Caches the four TextViews of one license row.
	 */
	public class ViewHolder
	{
		public TextView txt_license_no,txt_issue_date,txt_expiry_date,txt_status;
	}
}
