package com.fenterex.student;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.beans.DispatchBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.profileSettings.CommonSettings;

import java.util.LinkedHashMap;
import java.util.List;

public class StudentListAdapter extends BaseAdapter implements View.OnClickListener {

	private Object context;
	private List<StudentCheckInOutBean> studentBeanList;
	private LinkedHashMap<String,StudentCheckInOutBean> studentBeanLinkedHashMap;
	private int pos_clicked;
	private DispatchBean dispatchBean;
	
	private static final int ZBAR_QR_SCANNER_REQUEST = 1001;
	private Button btn_chk_out_all,btn_qr_code;
	
	public StudentListAdapter(Object context,LinkedHashMap<String,StudentCheckInOutBean> studentBeanLinkedHashMap, List<StudentCheckInOutBean> studentBeanList,DispatchBean dispatchBean,Button btn_chk_out_all, Button btn_qr_code) {
		this.btn_chk_out_all = btn_chk_out_all;
		this.btn_qr_code = btn_qr_code;
		this.context = context;
		this.studentBeanLinkedHashMap = studentBeanLinkedHashMap;
		this.dispatchBean = dispatchBean;
		this.studentBeanList = studentBeanList;
	}
	
	public void updateDispatchBean(DispatchBean dispatchBean){
		this.dispatchBean = dispatchBean;
	}
	
	public void updateStudentList (List<StudentCheckInOutBean> studentBeanList,LinkedHashMap<String,StudentCheckInOutBean> studentBeanLinkedHashMap){
		this.studentBeanLinkedHashMap = studentBeanLinkedHashMap;
		this.studentBeanList = studentBeanList;
	}
	
	@Override
	public int getCount() {
		return studentBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return studentBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder view_holder;

		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.student_detail_slide_view, null);

			view_holder = new ViewHolder();

			view_holder.txt_stdName = (TextView) convertView.findViewById(R.id.txt_stdName);
			
			view_holder.txt_mobno = (TextView) convertView.findViewById(R.id.txt_mobno);

			view_holder.std_image = (ImageView) convertView.findViewById(R.id.std_image);
			
			view_holder.btn_checkIn = (Button) convertView.findViewById(R.id.checkIn);
			
			view_holder.btn_checkOut = (Button) convertView.findViewById(R.id.checkOut);
			
			convertView.setTag(view_holder);
		}

		else {
			view_holder = (ViewHolder) convertView.getTag();
		}

		// Set the check in and check out tag and related methods used to perform action for student check in and check out operation //
		// The tags set to specific student row to perform action //
		view_holder.btn_checkIn.setTag(position);
		view_holder.btn_checkOut.setTag(position);
		view_holder.btn_checkIn.setOnClickListener(this);
		view_holder.btn_checkOut.setOnClickListener(this);

		// Get the corresponding student details from the studentBeanList and set related details to the student row
		StudentCheckInOutBean stdDetail = studentBeanList.get(position);

		view_holder.txt_stdName.setText(new CommonSettings((Context) context).getProfileName(stdDetail.getX_STUDENT_FIRST_NAME(), stdDetail.getX_STUDENT_MIDDLE_NAME(), stdDetail.getX_STUDENT_LAST_NAME()));
		
		view_holder.txt_mobno.setText(new CommonSettings((Context) context).getProfilePhoneNo(stdDetail.getX_STUDENT_CONTACT_NUMBER()));

		//Set status for check in and check out 
		// check in and check out status for specific student
		
		if ((stdDetail.getX_STUDENT_CHECK_IN_TIME() != null && !"".equals(stdDetail.getX_STUDENT_CHECK_IN_TIME()))
				&& (stdDetail.getX_STUDENT_CHECK_OUT_TIME() != null && !"".equals(stdDetail.getX_STUDENT_CHECK_OUT_TIME()))) {
			
			view_holder.btn_checkIn.setVisibility(View.GONE);
			view_holder.btn_checkOut.setVisibility(View.GONE);
			
		} 
		else if (dispatchBean.getDispatchActualStatusName().equalsIgnoreCase("ENTER")
				|| dispatchBean.getDispatchActualStatusName().equalsIgnoreCase("COMPLETE")) {

			view_holder.btn_checkOut.setVisibility(View.GONE);
			view_holder.btn_checkIn.setVisibility(View.GONE);

		} else if (stdDetail.getX_STUDENT_CHECK_IN_TIME() != null && !"".equals(stdDetail.getX_STUDENT_CHECK_IN_TIME())) {

			view_holder.btn_checkIn.setVisibility(View.GONE);
			view_holder.btn_checkOut.setVisibility(View.VISIBLE);

		} else {

			view_holder.btn_checkIn.setVisibility(View.VISIBLE);
			view_holder.btn_checkOut.setVisibility(View.GONE);

		}
		
		// Get the student id and pass it to getImageName to load the respective student photo
		String studentID = stdDetail.getX_STUDENT_DB_ID();
		getImageName(studentID, view_holder.std_image);
			
		return convertView;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// If check in button is clicked then update check in details and reload the list //
		case R.id.checkIn:

			pos_clicked = Integer.parseInt(v.getTag().toString());

			// Get the check in student bean to perform check in operation
			StudentCheckInOutBean stdBean = studentBeanList.get(pos_clicked);

			try {
				if (new CommonStudentFunction(context).studentCheckIn(stdBean) != -1) {

					Object[] objectArray = new CommonStudentFunction((Context) context).getStudentDetailMapList(dispatchBean.getDispatchId());
					
					updateStudentList((List<StudentCheckInOutBean>) objectArray[0],(LinkedHashMap<String, StudentCheckInOutBean>) objectArray[1]);
							
					notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// If check out button is clicked then update check out details and reload the list //
		case R.id.checkOut:

			pos_clicked = Integer.parseInt(v.getTag().toString());

			StudentCheckInOutBean stdBean1 = studentBeanList.get(pos_clicked);

			boolean flag = new CommonStudentFunction(context).studentCheckOut(stdBean1.getX_STUDENT_ACTUAL_ID());

			Log.i("info", "flag while check out :" + flag);
			if (flag) {
				
				Object[] objectArray = new CommonStudentFunction((Context) context).getStudentDetailMapList(dispatchBean.getDispatchId());
				
				updateStudentList((List<StudentCheckInOutBean>) objectArray[0],(LinkedHashMap<String, StudentCheckInOutBean>) objectArray[1]);
						
				notifyDataSetChanged();
				
			}
			break;

		}
	}
	
	// Look up the student's image name in the database and load the photo from external storage
	private void getImageName(String stdId,ImageView img){
		
		String sql = "SELECT IFNULL(IMAGE_NAME,'') AS IMAGE_NAME FROM TBL_STUDENT_INFO WHERE STUDENT_DB_ID = "+DatabaseUtils.sqlEscapeString(String.valueOf(stdId))+" ";
		
		DataBaseHelper dbManager = new DataBaseHelper((Context)context);
		
		Cursor cur = dbManager.getCursor(sql);
		
		img.setImageResource(android.R.drawable.ic_menu_myplaces);
		
		if(cur.moveToFirst())
		{
			
			String img_name = cur.getString(cur.getColumnIndex("IMAGE_NAME"));
			
			if(img_name!=null && !img_name.equalsIgnoreCase("")){

				String store = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + img_name;
				
				Log.i("info", "store at login driver activity "+store);
				Bitmap retrievedBitmap = BitmapFactory.decodeFile(store);
				img.setImageBitmap(retrievedBitmap);
			}
		}
		
		if(cur != null){

			cur.close();	
		}
		
		if(dbManager!=null){
			
			dbManager.close();
		}
	}

	// Holder class used to store UI elements of a row
	public class ViewHolder {
		public TextView txt_stdName,txt_mobno;
		public Button btn_checkIn, btn_checkOut;
		public ImageView std_image;
	}
	
}
