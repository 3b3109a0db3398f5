/*
 * Shows one card per student with name, number, father's name, email, phone and address, plus an
 * action bar with show-detail, edit and delete buttons. Which cards show their action bar is kept
 * in the static array StudentCardsActivity.itemToggled, indexed by position. getView also writes
 * that activity's static prev_action_layout and prev_view_holder, so the adapter and the activity
 * share this state. Button taps come back to onClick, which opens StudentCompanyInfoActivity with
 * the student bean for viewing or editing.
 */
package com.fenterex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.admin.StudentCardsActivity;
import com.fenterex.beans.StudentDetailBean;
import com.fenterex.student.StudentCompanyInfoActivity;

import java.util.List;

public class StudentCardsAdapter extends BaseAdapter implements View.OnClickListener
{
	private  Activity context;
	private  List<StudentDetailBean> studentDetailObjectList;
	
	/**
	 * Leaves the list unset; setStudentList must be called before the adapter is attached, because
	 * getCount reads the list's size.
	 */
	public  StudentCardsAdapter(Activity context)
	{
		this.context = context;
	}

	/**
	 * Swaps the list by reference; no refresh is triggered here.
	 */
	public  void setStudentList(List<StudentDetailBean> studentDetailObjectList)
	{
		this.studentDetailObjectList=studentDetailObjectList;
	}
	
	
	public  StudentCardsAdapter(Activity studentListActivity,List<StudentDetailBean> studentDetailObjectList)
	{
		this(studentListActivity);
		this. studentDetailObjectList=studentDetailObjectList;
	}

	/**
	 * Logs the size on each call, then returns it as the card count.
	 */
	@Override
	public int getCount() 
	{
		Log.i("info","list size for card "+studentDetailObjectList.size());
		
		return studentDetailObjectList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return studentDetailObjectList.get(position);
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
			convertView = context.getLayoutInflater().inflate(R.layout.student_card, null);
			view_holder  = new ViewHolder();
			
			view_holder.txt_student_name =(TextView) convertView.findViewById(R.id.txt_student_name);
			view_holder.txt_student_no   =(TextView)  convertView.findViewById(R.id.txt_student_no);
			view_holder.txt_father_name_val = (TextView) convertView.findViewById(R.id.txt_father_name_val);
			view_holder.txt_email_val = (TextView) convertView.findViewById(R.id.txt_email_val);
			view_holder.txt_contact_no_val     = (TextView) convertView.findViewById(R.id.txt_contact_no_val);
			view_holder.txt_student_address_val     = (TextView) convertView.findViewById(R.id.txt_student_address_val);
			view_holder.student_action_layout     = (LinearLayout) convertView.findViewById(R.id.student_action_layout);
			view_holder.btn_show_detail =(ImageButton) convertView.findViewById(R.id.btn_show_detail);
			view_holder.btn_edit =(ImageButton) convertView.findViewById(R.id.btn_edit);
			view_holder.btn_delete =(ImageButton) convertView.findViewById(R.id.btn_delete);
			
			convertView.setTag(view_holder);
		}
		else
		{
			view_holder = (ViewHolder) convertView.getTag();
		}
		
		
		
		   String str_student_name = studentDetailObjectList.get(position).getProfileStudentFormat();
		   String str_student_no = studentDetailObjectList.get(position).getStudentNo();
		   String str_father_name  = studentDetailObjectList.get(position).getProfileFatherFormat();
		   String str_email = studentDetailObjectList.get(position).getFatherEmail();
		   String str_contact_no= studentDetailObjectList.get(position).getFatherPhoneNo();
		   String str_address= studentDetailObjectList.get(position).getFullAddress();
		   view_holder.txt_student_name.setText(str_student_name);
		   view_holder.txt_student_no.setText(str_student_no);
		   view_holder.txt_email_val.setText(str_email);
		   view_holder.txt_contact_no_val.setText(str_contact_no);
		   view_holder.txt_student_address_val.setText(str_address);
		   view_holder.txt_father_name_val.setText(str_father_name);
		   
		   // itemToggled needs an entry for every position shown, or indexing throws
		   // ArrayIndexOutOfBoundsException. Visibility is set on every bind because a recycled
		   // card may carry another card's state. INVISIBLE keeps the bar's space in the layout.
		   view_holder.student_action_layout.setVisibility(StudentCardsActivity.itemToggled[position] ? View.VISIBLE : View.INVISIBLE);
	       
		   // The first card bound while prev_action_layout is null becomes its value. Later binds
		   // leave it unchanged.
		   StudentCardsActivity.prev_action_layout = StudentCardsActivity.prev_action_layout == null ? view_holder.student_action_layout : StudentCardsActivity.prev_action_layout;
		   
		   // A card whose bar is open is recorded as prev_view_holder; if several are open, the
		   // last one bound wins.
		   if(StudentCardsActivity.itemToggled[position]) StudentCardsActivity.prev_view_holder = view_holder;
		   
		   // Writes back the visibility just applied, so the entry ends equal to its value at the
		   // start of this bind.
		   StudentCardsActivity.itemToggled[position] = view_holder.student_action_layout.getVisibility() == View.VISIBLE? true:false;
		   
		   // Each button's tag holds the position so the shared onClick can find the student. The
		   // tags are reset on every bind because cards are recycled.
		   view_holder.btn_show_detail.setTag(position);
		   view_holder.btn_edit.setTag(position);
		   view_holder.btn_delete.setTag(position);
		   
		   view_holder.btn_show_detail.setOnClickListener(this);
		   view_holder.btn_edit.setOnClickListener(this);
		   view_holder.btn_delete.setOnClickListener(this);
		return convertView;
	}
	
		public class ViewHolder 
		{
			public   TextView txt_student_name,txt_student_no,txt_father_name_val,txt_email_val,txt_contact_no_val,txt_student_address_val;
			public   LinearLayout student_action_layout;
			public   ImageButton  btn_show_detail,btn_edit,btn_delete;
		}

		/**
		 * The tag is parsed back into a position, and the intent carries that student's bean
		 * before the button is identified. Show-detail starts the activity with isEditing false
		 * and edit with isEditing true. Delete logs the position and starts nothing, as do ids
		 * outside the three buttons.
		 */
		@Override
		public void onClick(View v) 
		{
			int pos = Integer.parseInt(v.getTag().toString());
			Intent studentDetail = new Intent(context,StudentCompanyInfoActivity.class);
			studentDetail.putExtra("editStudentBean", studentDetailObjectList.get(pos));
			switch (v.getId()) {
			case R.id.btn_show_detail:
				Log.i("info","Show Detail Button Pressed at Position :: "+pos);
				studentDetail.putExtra("isEditing", false);
				context.startActivity(studentDetail);
				break;
			case R.id.btn_edit:
				Log.i("info","Edit Button Pressed at Position :: "+pos);
				studentDetail.putExtra("isEditing", true);
				context.startActivity(studentDetail);
				break;
			case R.id.btn_delete:
				Log.i("info","Delete Button Pressed at Position :: "+pos);
				break;

			default:
				break;
			}
		}
}
