/*
 * Shows inspection items, each with an on/off toggle and a name label, and keeps each item's
 * selected flag and remark in the backing beans. The adapter listens to its own toggles and
 * labels. A toggle change writes the bean's selection and may uncheck the external select-all box.
 * A label tap opens a remark dialog whose result comes back through getRemarkId and is stored on
 * the bean. Each of these paths ends with notifyDataSetChanged, so rows redraw from the beans.
 */
package com.fenterex.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenterex.R;
import com.fenterex.beans.InspectionBean;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.remark.RemarkFunctions;
import com.fenterex.remark.RemarkInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IndividualInspectionAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener,View.OnClickListener,RemarkInterface
{

	private List<InspectionBean> inspectionBeanList;
	private Object object;
	private CheckBox chkAll;
	private AppPreferences mPrefs;
	
	/**
	 * object is cast to Context here and to Activity in getView, so it must be an Activity. chkAll
	 * is the shared select-all box that onCheckedChanged may uncheck.
	 */
	public IndividualInspectionAdapter(Object object,List<InspectionBean> inspectionBeanList,CheckBox chkAll)
	{
		this.object  			= object;
		this.inspectionBeanList = inspectionBeanList;
		this.chkAll    			= chkAll;
		mPrefs 			        = AppPreferences.getAppPreferences((Context)object);
	}
	
	public void setInspectionBeanList(List<InspectionBean> inspectionBeanList) 
	{
		this.inspectionBeanList = inspectionBeanList;
	}

	public List<InspectionBean> getInspectionBeanList() 
	{
		return inspectionBeanList;
	}

	@Override
	public int getCount() 
	{
		return inspectionBeanList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return inspectionBeanList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The id is the bean's inspection event id parsed as a long, so that string must hold a
		// decimal number such as "42"; otherwise parseLong throws NumberFormatException.
		return Long.parseLong(inspectionBeanList.get(position).getInspectionEventId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		InspectionBean inspectionBeanObj = inspectionBeanList.get(position);
		final ViewHolder viewHolder;
		
		if(convertView==null)
		{
			convertView   = ((Activity)object).getLayoutInflater().inflate(R.layout.individual_maintenance, null);
			viewHolder 	  = new ViewHolder();
			viewHolder.toggleBtn = (ToggleButton)convertView.findViewById(R.id.grid_item_switch);
			viewHolder.txt_inspection_item = (TextView)convertView.findViewById(R.id.txt_inspection_item);
			viewHolder.txt_blank  = (TextView)convertView.findViewById(R.id.txt_blank);
		    viewHolder.txt_inspection_item.setText(inspectionBeanObj.getInspectionName());
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = ((ViewHolder)convertView.getTag());
		}
		viewHolder.txt_inspection_item.setText(inspectionBeanObj.getInspectionName());
		// The toggle's tag carries the row position so the shared listener knows which bean to
		// update. It is set on every bind because recycled views move between positions.
		viewHolder.toggleBtn.setTag(position);
		// On a recycled row the listener from the earlier bind is still attached, so setChecked
		// can fire onCheckedChanged. The tag is updated first, so that callback targets this row's
		// bean and writes back the bean's own value.
		if(inspectionBeanObj.isSelected())
		{
		    viewHolder.toggleBtn.setChecked(inspectionBeanObj.isSelected());	
		}
		else
		{
			viewHolder.toggleBtn.setChecked(inspectionBeanObj.isSelected());	
		}
		// A stored remark turns the label green. Otherwise the normal text color is set
		// explicitly, because a recycled row may still be green.
		if(inspectionBeanObj.getRemarkContentValues()!=null)
		{
			viewHolder.txt_inspection_item.setTextColor(((Context)object).getResources().getColor(R.color.green_color));
		}
		else
		{
			viewHolder.txt_inspection_item.setTextColor(((Context)object).getResources().getColor(R.color.text_color));
		}
		viewHolder.txt_inspection_item.setTag(position);
		viewHolder.toggleBtn.setOnCheckedChangeListener(this);
		viewHolder.txt_inspection_item.setOnClickListener(this);
		
		return convertView;
	}
	public class ViewHolder
	{
		public ToggleButton toggleBtn;
		public TextView txt_inspection_item,txt_blank;
	}
	/**
	 * The position comes from the tag set in getView. Checking only updates the bean. Unchecking
	 * clears the bean and, if the select-all box is on, tags chkAll with the list size, unchecks
	 * it, and leaves every other item selected. For example, with 5 items and position 2
	 * unchecked, items 0, 1, 3 and 4 end selected.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		int position = (Integer)buttonView.getTag();
	    if(isChecked)
	    {
	    	inspectionBeanList.get(position).setSelected(isChecked);
	    }
	    else
	    {
	    	inspectionBeanList.get(position).setSelected(isChecked);
	    	
	    	if(chkAll.isChecked())
	    	{
	    		chkAll.setTag(inspectionBeanList.size());
	    		chkAll.setChecked(isChecked);
	    		for(int i=0;i<inspectionBeanList.size();i++)
	    		{
	    			inspectionBeanList.get(i).setSelected(true);
	    			inspectionBeanList.get(position).setSelected(false);
	    		}
	    	}
	    }
		notifyDataSetChanged();
	}
	/**
	 * Called back with the values from the remark dialog. It stores them on the bean at the given
	 * position and refreshes, which turns that label green.
	 */
	@Override
	public void getRemarkId(ContentValues cValue, String remarkType,int position)
	{
	    inspectionBeanList.get((Integer)position).setRemarkContentValues(cValue);
	    notifyDataSetChanged();
	}
	/**
	 * A label tap opens the remark dialog for that row. The display format is built from the
	 * date_format and time_format preferences. With an existing remark, its stored date-time and
	 * REMARK_DESC prefill the dialog and 1003 is passed. Without one, a new ContentValues, the
	 * default second from DateTimeConverterFunction and empty text are used, and 1002 is passed.
	 */
	@Override
	public void onClick(View v) 
	{
		final int position = (Integer)v.getTag();
		
		final InspectionBean inspectionBeanObj = inspectionBeanList.get(position);
		
		String showDateTimeString = "";
		
		// if the parent event was having any remark
		if(inspectionBeanObj.getRemarkContentValues()!=null)
		{
			
			ContentValues cValue = inspectionBeanObj.getRemarkContentValues();
			
			// The stored REMARK_DATE_TIME must parse as a long. It is multiplied by 1000 for Date,
			// so 1500000000 becomes Date(1500000000000).
			long milliseconds = Long.parseLong(cValue.getAsString("REMARK_DATE_TIME"));
			
			Date selectDate = new Date(milliseconds*1000);
			
			SimpleDateFormat myDate = new SimpleDateFormat(DateTimeConverterFunction.profileBaseDateTimeFormat(mPrefs.getStringValue("date_format", ""), mPrefs.getStringValue("time_format", "")));
			
			showDateTimeString = myDate.format(selectDate);
			
			new RemarkFunctions((Context)object, this, cValue).showRemarkDialog(position, showDateTimeString, cValue.getAsString("REMARK_DESC"), milliseconds, "INSPECTION_TYPE", 1003);
		}
		
		// Inspection has no remark till now
		else
		{
			ContentValues cValue = new ContentValues();
			
			long milliseconds = DateTimeConverterFunction.getDefaultSecond();
			
			Date selectDate = new Date(milliseconds*1000);
			SimpleDateFormat myDate = new SimpleDateFormat(DateTimeConverterFunction.profileBaseDateTimeFormat(mPrefs.getStringValue("date_format", ""), mPrefs.getStringValue("time_format", "")));
			
			showDateTimeString = myDate.format(selectDate);
			
			new RemarkFunctions((Context)object, this, cValue).showRemarkDialog(position, showDateTimeString, "", milliseconds, "INSPECTION_TYPE", 1002);
		}
	}

}
