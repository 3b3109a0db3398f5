/*
 * Shows the students loaded by StudentDetailDao as cards in a GridView, and lets the user search,
 * filter by status, sort, add a student and go back to the dashboard. Two lists are kept.
 * studentDetailObjectList holds every loaded student. visibleStudentList is what search and sort
 * work on. The adapter is pointed at whichever list the last action produced. Static fields
 * remember the selected card between item clicks. Searching needs onCreateOptionsMenu to have
 * assigned search_spinner, and the spinner's adapter is created in onCreate.
 */
package com.fenterex.admin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.fenterex.R;
import com.fenterex.adapter.StudentCardsAdapter;
import com.fenterex.beans.StudentDetailBean;
import com.fenterex.dao.StudentDetailDao;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.student.StudentCompanyInfoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class StudentCardsActivity  extends Activity  implements AdapterView.OnItemClickListener, TextWatcher {

	public StudentCardsAdapter dashBoardAdapter;
	/**
	 * Full list from the DAO. Filtering, show-all and reloads always start from this list, never
	 * from the visible one.
	 */
	private List<StudentDetailBean> studentDetailObjectList = null;
	/**
	 * Can be the same object as the full list, after onCreate, show-all or an unfiltered reload,
	 * so sorting then reorders the full list too.
	 */
	private List<StudentDetailBean> visibleStudentList = null;
	/**
	 * One flag per card, indexed by grid position and sized from the full list. A true flag marks
	 * the selected card.
	 */
	public static boolean itemToggled[];
	public static LinearLayout prev_action_layout;
	public static int prev_selected_pos;
	public static StudentCardsAdapter.ViewHolder prev_view_holder;
	/**
	 * Stays null when no students were loaded, because it is only created inside the non-empty
	 * branch of onCreate.
	 */
	private ArrayAdapter<?> filter_adapter;
	/**
	 * Null means no status filter. Otherwise it is "A" or "I", and onActivityResult reapplies it
	 * after a reload.
	 */
	String filter_condition;
	Spinner search_spinner;
	/**
	 * Comparator key: 1 student first name, 2 father first name, 3 father email, 4 father phone, 5
	 * full address. Any other value, including the default 0, makes every pair compare equal.
	 */
	byte sort_type;

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_card_layout);
		
		ActionBar action_bar = getActionBar();
		action_bar.setDisplayHomeAsUpEnabled(true);
		String activity_header ="Student";
		action_bar.setTitle(activity_header);

		GridView grid_view = (GridView) findViewById(R.id.dashboard_grid_view);

		Resources res = getResources();
		// In portrait the grid is forced to two columns; in other orientations the layout's own
		// column setting applies.
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			grid_view.setNumColumns(2);
		}

		studentDetailObjectList = new StudentDetailDao().getStudentDetail(this);
		this.visibleStudentList = studentDetailObjectList;
		Log.i("info", "card count is outside:" + visibleStudentList.size());

		dashBoardAdapter = new StudentCardsAdapter(this, visibleStudentList);
		
		try
		{
			// With an empty list the grid gets neither an adapter nor a click listener, so no
			// cards show and clicks are not handled.
			if(studentDetailObjectList.size() != 0){

				itemToggled = new boolean[studentDetailObjectList.size()];
				
				// The first card starts selected, which matches prev_selected_pos being 0.
				itemToggled[0] = true;
				prev_selected_pos = 0;
				
				filter_adapter = ArrayAdapter.createFromResource(this,
							R.array.student_filter_condition,R.layout.drop_down_item);
	
				grid_view.setAdapter(dashBoardAdapter);
	
				grid_view.setOnItemClickListener(this);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			Log.i("info","There is no Driver card to manipulate");
		}

		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.student_dashboard_menu, menu);
		
		// for search
		View v = menu.findItem(R.id.menu_search).getActionView();
		final ClearableEditText edt_search = (ClearableEditText) v.findViewById(R.id.edt_search);
		// onTextChanged reads this field, so searching relies on the menu having been created
		// first.
		search_spinner  = (Spinner) v.findViewById(R.id.filter_spinner);
		search_spinner.setAdapter(filter_adapter);
		edt_search.addTextChangedListener(this);
		return true;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try
		{
			// The spinner's label picks the field to match, compared ignoring case. A label that
			// matches no branch leaves temp empty, and the grid is cleared.
			String search_type = search_spinner.getSelectedItem().toString();
			// The search runs over visibleStudentList, so it narrows within the current status
			// filter. Because that list is not replaced, each keystroke searches the whole
			// filtered set again. Example: with 10 active students, typing "an" keeps those whose
			// field contains "AN", and clearing the text restores all 10, since every string
			// contains the empty string.
			Iterator<StudentDetailBean> iterator = visibleStudentList.iterator();
			ArrayList<StudentDetailBean> temp = new ArrayList<StudentDetailBean>();

			if (search_type.equalsIgnoreCase("Student Name")) {
				while (iterator.hasNext()) {
				
					StudentDetailBean db = iterator.next();
					String name = db.getProfileStudentFormat();
					// Both sides are upper-cased, which makes this a case-insensitive substring
					// match.
					if (name.toUpperCase().contains(s.toString().toUpperCase())) {
						temp.add(db);
					}
				}
			} else if (search_type.equalsIgnoreCase("Address")) {
				while (iterator.hasNext()) {
					StudentDetailBean db = iterator.next();
					String address = db.getFullAddress();
					if (address.toUpperCase().contains(s.toString().toUpperCase())) {
						temp.add(db);
					}
				}
			} else if (search_type.equalsIgnoreCase("E-Mail")) {
				while (iterator.hasNext()) {
					StudentDetailBean db = iterator.next();
					if (db.getFatherEmail().toUpperCase().contains(s.toString().toUpperCase()))
					{
						temp.add(db);
					}
				}
			} else if (search_type.equalsIgnoreCase("Father Name")) {
				while (iterator.hasNext()) {
					StudentDetailBean db = iterator.next();
					if (db.getProfileFatherFormat().toUpperCase().contains(s.toString().toUpperCase())) 
					{
						temp.add(db);
					}
				}
			} else if (search_type.equalsIgnoreCase("Contact Number")) {
				while (iterator.hasNext()) {
					StudentDetailBean db = iterator.next();
					if (db.getFatherPhoneNo().toUpperCase().contains(s.toString().toUpperCase())) 
					{
					  temp.add(db);
					}
				}
			}
	
			// Only the adapter receives the search result. A later sort or filter works from
			// visibleStudentList, not from these matches.
			dashBoardAdapter.setStudentList(temp);
			dashBoardAdapter.notifyDataSetChanged();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("info","id is :: "+item.getTitle());
		 switch (item.getItemId()) 
		 {
			 case android.R.id.home:
				 onBackPressed();
				 break;
				 
			 case R.id.sub_menu_all:
				 // Clearing the condition also makes a later reload in onActivityResult show every
				 // student.
				 filter_condition = null;
				 showAllStudents();
				 break;
				 
			 case R.id.sub_menu_active:
				 filter_condition = "A";
				 filterStudents();
				 break;
				 
			 case R.id.sub_menu_inactive:
				 filter_condition = "I";
				 filterStudents();
				 break;
				 
			 case R.id.sub_menu_email:
				 sort_type = 3;
				 sortStudents();
				 break;
				 
			 case R.id.sub_menu_student_name:
				 sort_type = 1;
				 sortStudents();
				 break;
				 
			 case R.id.sub_menu_father_name:
				 sort_type = 2;
				 sortStudents();
				 break;
				 
			 case R.id.sub_menu_contact_no:
				 sort_type = 4;
				 sortStudents();
				 break;
				 
			 case R.id.sub_menu_address:
				 sort_type = 5;
				 sortStudents();
				 break;
				 
			 case R.id.add_newstudent:
				 addNewStudent();
				 break;
		 }
		 

		// Returns true for every item, including ids no case handles.
		return true;
	}

	
//-----------------------------------------sorting comparator----------------------------------------------------	
	private void sortStudents() {
		try
		{
			// Sorts in place with compareToIgnoreCase on the field chosen by sort_type. The
			// comparator reads sort_type each time it compares, so the field must be set before
			// this call.
			Collections.sort(visibleStudentList,new Comparator<StudentDetailBean>() {
	
				@Override
				public int compare(StudentDetailBean lhs, StudentDetailBean rhs) {
					int result = 0;
	
					switch(sort_type)
					{
						case 1:
							result = lhs.getStudentFirstName().compareToIgnoreCase(rhs.getStudentFirstName());
							break;
	
						case 2:
							result = lhs.getFatherFirstName().compareToIgnoreCase(rhs.getFatherFirstName());
							break;
	
						case 3:
							result = lhs.getFatherEmail().compareToIgnoreCase(rhs.getFatherEmail());
							break;
	
						case 4:
							result = lhs.getFatherPhoneNo().compareToIgnoreCase(rhs.getFatherPhoneNo());
							break;
	
						case 5:
							result = lhs.getFullAddress().compareToIgnoreCase(rhs.getFullAddress());
							break;
					}
					return result;
				}
			});
			
			dashBoardAdapter.setStudentList(visibleStudentList);
			dashBoardAdapter.notifyDataSetChanged();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
//----------------------------------Filtering----------------------
	private void filterStudents()
	{
		try
		{	
			List<StudentDetailBean> student_list = new ArrayList<StudentDetailBean>();
			
			for (int i=0;i<studentDetailObjectList.size();i++) {		
				
				StudentDetailBean student_detail_bean = studentDetailObjectList.get(i);
				
				// The status is compared ignoring case, so "a" also counts as active.
				if(student_detail_bean.getStudentStatus().equalsIgnoreCase(filter_condition))
				{
					student_list.add(student_detail_bean);
				}
			}
	
			// Filters never stack, because each one rebuilds from the full list. Going from Active
			// to Inactive therefore shows every inactive student.
			visibleStudentList = student_list;
			dashBoardAdapter.setStudentList(student_list);
			dashBoardAdapter.notifyDataSetChanged();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
//--------------------------------show all students--------------------------------------	
	private void showAllStudents() {		
		try
		{
			visibleStudentList = studentDetailObjectList;
			dashBoardAdapter.setStudentList(studentDetailObjectList);
			dashBoardAdapter.notifyDataSetChanged();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
//-----------------------Add new student------------------------	
	private void addNewStudent() {
		try{
			
			// Started with startActivity and no request code, so its return never reaches
			// onActivityResult.
			Intent addStudentIntent = new Intent(StudentCardsActivity.this,StudentCompanyInfoActivity.class);
			startActivity(addStudentIntent);
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
//--------------intent back result-------------------------------------------
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	     
		  try
		  {
			  // Request 1 appends the returned bean to the full list instead of reloading from the
			  // DAO.
			  if (requestCode == 1) {

				      if(resultCode == RESULT_OK){     
		             
				    	  StudentDetailBean driverBean = (StudentDetailBean) data.getSerializableExtra("driverBean");
				    	  studentDetailObjectList.add(driverBean);
		             
			              // The new array is all false, so the previous selection flags are lost.
			              // It is resized to fit the added card.
			              itemToggled = new boolean[studentDetailObjectList.size()];
		                  
			              dashBoardAdapter.notifyDataSetChanged();
			               	             
			          }
				  }
			  
			  if (requestCode == 2 && resultCode == RESULT_OK) {
		             
		    		  // Request 2 reloads everything from the DAO, then reapplies the status
		    		  // filter if one is set.
		    		  studentDetailObjectList = new StudentDetailDao().getStudentDetail(this);
		             
		    		  if(filter_condition != null) 
		    		  {
		    			  filterStudents();
		    		  }
		    		  else 
		    		  {
		    			  visibleStudentList = studentDetailObjectList;
		    			  dashBoardAdapter.setStudentList(studentDetailObjectList);
		    			  dashBoardAdapter.notifyDataSetChanged();	                
		    		  }
			  }
			  else {
		                  // This else belongs to the request-2 check, so it also runs after a
		                  // handled request 1.
		                  Log.i("info","Fail to get values for Driver bean");    
		                  }
		  }catch(Exception e)
		  {
			  e.printStackTrace();
		  }
        
    }
   
//--------------------------Toggle visibility for GridView-------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) 
	{
		try
		{
			// The steps are order-sensitive. When pos equals prev_selected_pos, the flag set here
			// is cleared again below, leaving it false.
			itemToggled[pos] = true;
			prev_action_layout.setVisibility(View.INVISIBLE);
			itemToggled[prev_selected_pos] = false;
		
			// From here on, itemToggled[prev_selected_pos] reads the clicked card's flag, not the
			// old card's. For a new card it is true, so the old holder's layout is made INVISIBLE.
			prev_selected_pos = pos;
			if(prev_view_holder != null)
			{
				prev_view_holder.student_action_layout.setVisibility(itemToggled
					[prev_selected_pos] ? View.INVISIBLE : View.VISIBLE);
			}
		
			// The card view's tag holds the ViewHolder the adapter attached.
			StudentCardsAdapter.ViewHolder top_lay = (StudentCardsAdapter.ViewHolder) v.getTag();
			top_lay.student_action_layout.setVisibility(itemToggled[pos] ? View.VISIBLE 
						 : View.INVISIBLE);
		
			// This overrides the flag-based visibility just set, so the clicked card's action
			// layout always ends visible.
			top_lay.student_action_layout.setVisibility(View.VISIBLE);
			top_lay.student_action_layout.invalidate();
			
			// Kept so the next click can hide this card's action layout.
			prev_view_holder = top_lay;
		}catch(Exception e1)
		{
			e1.printStackTrace();
		}
	}

//	------------------------------onBack Pressed--------------------------------------
		@Override
	    public void onBackPressed() 
		{
			try
			{
				// The parent call runs first and finishes this screen. The static references to
				// its views are then cleared, and the dashboard is started fresh with a "flag"
				// extra.
				super.onBackPressed();
				prev_view_holder = null;
				prev_action_layout = null;
				Intent i = new Intent(StudentCardsActivity.this,DashboardActivity.class);
				final Bundle bundle = new Bundle();
			    bundle.putString("flag", "false");
			    i.putExtras(bundle);
				startActivity(i);
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}	
		}
}
