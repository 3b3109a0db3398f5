/*
 * Android screen that lists a student's guardian contacts and saves them. It either inserts a
 * whole new student record or updates the guardians of an existing one. It reads its input from
 * static fields of StudentCompanyInfoActivity: studentDetailBean, editStudentBean and isEditing.
 * Those fields choose one of three modes: new student, editing an existing one, or viewing one
 * read-only. ContactPopUp reports each added or edited guardian back through getContactDetails,
 * which changes guardianList and refreshes the adapter. Submit then runs the insert helpers in a
 * fixed order, each opening and closing its own DataBaseHelper, while the update button compares
 * guardianList against editGuardianList and writes only the differences plus new rows.
 */
package com.fenterex.student;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.adapter.GuardianListAdapter;
import com.fenterex.admin.StudentCardsActivity;
import com.fenterex.backGroundServices.SyncInitialStudentRegistraion;
import com.fenterex.beans.GuardianDetailBean;
import com.fenterex.beans.StudentDetailBean;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.popup.PopUp;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.profileSettings.CommonSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, list item listener and ContactDetailInterface callback, so every
 * button, row tap and popup result is handled by methods of this class.
 */
public class StudentGuardianInfoActivity extends Activity implements View.OnClickListener,ContactDetailInterface,AdapterView.OnItemClickListener    {

	/**
	 * Copied from StudentCompanyInfoActivity in onCreate. A non-null value marks an existing
	 * student and switches the screen to edit or view mode; null means a new student is being
	 * registered.
	 */
	private StudentDetailBean editStudentBean;
	private ListView listView;
	/**
	 * The list the adapter shows. Its first editGuardianList.size() entries line up by index with
	 * the stored rows, and guardians added on this screen are appended after them.
	 */
	private List<GuardianDetailBean> guardianList =new ArrayList<GuardianDetailBean>();
	/**
	 * Scratch reference reused by setValueInGuardianBean and getContactDetails. Each use first
	 * assigns a fresh bean, so entries already added to a list are never overwritten through it.
	 */
	private GuardianDetailBean guardianBeanObj;

	/**
	 * Guardians as loaded from the database, plus those btn_update has inserted, kept as the
	 * baseline that updateGuardianList compares against. It stays null for a new student, and
	 * btn_update is hidden then, so the update loop never reads it in that mode.
	 */
	List<GuardianDetailBean> editGuardianList;


	/**
	 * Source of every value written by the insert helpers. In edit mode it is a bean built from
	 * editStudentBean rather than the shared one.
	 */
	private StudentDetailBean studentDetailBean;
	/**
	 * Supplies company_id and user_id, which every insert and update writes into COMPANY_ID and
	 * the CREATED_BY and UPDATED_BY audit columns, with an empty string as the default.
	 */
	private AppPreferences mPrefs;

	/**
	 * Holds guardianList; getContactDetails hands the list back to it and calls
	 * notifyDataSetChanged after each change so the rows redraw.
	 */
	GuardianListAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps below run in order: layout first so findViewById finds the views, then the
		// stored guardians are loaded and copied, and the adapter is attached last so it sees the
		// filled list.
		super.onCreate(savedInstanceState);
		
		mPrefs = AppPreferences.getAppPreferences(this);
		
		setContentView(R.layout.student_guardian_info);
		
		// Provisional value; both branches below assign it again.
		studentDetailBean =StudentCompanyInfoActivity.studentDetailBean;

		Button btn_submit = (Button) findViewById(R.id.btn_submit);
		Button btn_previous = (Button) findViewById(R.id.btn_previous);
		Button btn_update= (Button) findViewById(R.id.btn_update);

		
		listView =(ListView)findViewById(R.id.guardian_list);
		listView.setOnItemClickListener(this);

		btn_previous.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_update.setOnClickListener(this);
		
		editStudentBean=StudentCompanyInfoActivity.editStudentBean;
		
		// Three modes follow. Null means a new student and btn_update is hidden. Non-null with
		// isEditing means edit mode and btn_update is shown. Non-null without isEditing means
		// read-only and btn_update is hidden again.
		if(editStudentBean!=null)	{
			studentDetailBean =new StudentDetailBean(editStudentBean);

			// Runs a database query on the main thread; an empty list comes back when the student
			// has no guardian rows or the query fails.
			editGuardianList =setValueInGuardianBean();

			for(int i=0;i<editGuardianList.size();i++)	{
				Log.i("info","guardian list size while edit i:" +i);
				// A separate bean is created for each loaded one, so setter calls from
				// getContactDetails change only guardianList entries and leave the baseline beans
				// in editGuardianList as loaded.
				guardianList.add(new GuardianDetailBean(editGuardianList.get(i)));
				Log.i("info","guardian list size while edit :" +guardianList.size());

			}
			btn_update.setVisibility(View.VISIBLE);

			// Overrides the VISIBLE set just above, so in read-only mode no update can be started.
			if(!StudentCompanyInfoActivity.isEditing)	
				btn_update.setVisibility(View.GONE);
			
		}
		else	{
			studentDetailBean =StudentCompanyInfoActivity.studentDetailBean;
			btn_update.setVisibility(View.GONE);
		}

	
		Log.i("info","guardian list size while set in adapter :" +guardianList.size());

		// The adapter is given the same list object that getContactDetails later changes in place.
		adapter=new  GuardianListAdapter(this, guardianList);

		listView.setAdapter(adapter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		// The menu resource supplies the add-guardian item handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.guardian_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Log.i("info","get Title :"+item.getTitle());
		// Any menu item opens an empty popup with id 100, which getContactDetails treats as a new
		// guardian. In read-only mode nothing opens, but true is still returned, so the item
		// counts as handled.
		if(editStudentBean==null)	
			callContactPopUp(100);
		else if(StudentCompanyInfoActivity.isEditing)
			callContactPopUp(100);
		return true;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		try	{
			Log.i("info"," inside else :");
			// Fills the popup fields with the tapped guardian's values. A guardian whose first
			// name is null gets a null map, so the popup opens empty.
			Map<String,String> contactMap =new HashMap<String, String>();

			if(guardianList.get(position).getGuardianFirstName()!=null)	{
				contactMap.put("PROFILE_NAME",guardianList.get(position).getProfileGuardianFormat());
				contactMap.put("FIRST_NAME",guardianList.get(position).getGuardianFirstName());
				contactMap.put("MIDDLE_NAME",guardianList.get(position).getGuardianMiddleName());
				contactMap.put("LAST_NAME",guardianList.get(position).getGuardianLastName());
				contactMap.put("PHONE_NO",guardianList.get(position).getGuardianPhoneNo());
				contactMap.put("MOB_NO",guardianList.get(position).getGuardianMobileNo());
				contactMap.put("EMAIL",guardianList.get(position).getGuardianEmail());
			}else	{
				contactMap =null;
			}

			// The list position is passed as the popup id, so getContactDetails writes the result
			// back into this same entry.
			ContactPopUp	contFatherDetails	=new ContactPopUp(position,this,contactMap);
			
			// The boolean passed to showPopUp is false only in read-only mode, and true for a new
			// student or while editing.
			if(editStudentBean==null)
				contFatherDetails.showPopUp(true);
			else if(!StudentCompanyInfoActivity.isEditing)	
				contFatherDetails.showPopUp(false);
			else
				contFatherDetails.showPopUp(true);
				
		}catch (Exception e) {
			// Any failure here, such as a bad position, is only printed and the tap does nothing.
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) 
		{ 
		case R.id.btn_submit :
			
			// Only a new student is inserted here. For an existing student nothing is written on
			// submit, and guardian changes are stored only through btn_update. Both cases then
			// open StudentCardsActivity.
			if(editStudentBean==null)
				insertStudentInfo();
			
			// callStudentCardsPage
			Intent studentCardIntent =new Intent(StudentGuardianInfoActivity.this,StudentCardsActivity.class);
			startActivity(studentCardIntent);
			break;

		case R.id.btn_previous :
			onBackPressed();			
			break;

		case R.id.btn_update : 

			CommonDao commonDao	=new CommonDao();
			// The GUARDIAN type id string from CommonDao must parse as a long; it becomes
			// CONTACT_TYPE_ID for every guardian inserted below.
			long guardian_type_id	=Long.parseLong(commonDao.getTypeId("GUARDIAN",this));
			ApplicationClass applicationObj		= ((ApplicationClass)getApplication());
			// Read once, so every row touched by this press carries the same LAST_UPDATED_ON and
			// CREATED_ON value.
			long dateTime 	=  DateTimeConverterFunction.getDefaultSecond();

			Log.i("info", " guardian_type_id :"+guardian_type_id);

			// Updates the guardians that already have rows, using the index alignment between the
			// two lists. Example: two loaded guardians and one added on screen give guardianList
			// size 3, so i runs over 0 and 1 here and k takes 2 below.
			for( int i=0;i<editGuardianList.size();i++)	{
				Log.i("info", " i: "+i);
				updateGuardianList(i,applicationObj,""+dateTime);
			}

			// The start index is taken once, before the loop body grows editGuardianList. Appended
			// guardians are inserted as new contacts mapped to the student. After this, pressing
			// again finds all three in the baseline and inserts nothing.
			for(int k=editGuardianList.size();k<guardianList.size();k++)	{
				Log.i("info", " guardianList size :"+guardianList.size());
				Log.i("info", " k: "+k);
				Log.i("info", "insert guardian detail :"+guardianList.get(k).getGuardianFirstName());

				long guardian_contact_id	= insertInTblContacts(guardianList.get(k).getGuardianFirstName(),guardianList.get(k).getGuardianMiddleName(),guardianList.get(k).getGuardianLastName(),guardianList.get(k).getGuardianPhoneNo(),guardianList.get(k).getGuardianMobileNo(),guardianList.get(k).getGuardianEmail(),guardian_type_id,""+dateTime,applicationObj);
				// Maps the new contact to the student id, which is what setValueInGuardianBean
				// filters on when the screen is loaded again.
				insertInTblContactMappings(guardian_contact_id,editStudentBean.getStudentId(),""+dateTime,applicationObj);
				// Now stored, so a later update compares and updates it instead of inserting it again.
				guardianList.get(k).setGuardianContactId(guardian_contact_id);
				editGuardianList.add(new GuardianDetailBean(guardianList.get(k)));
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private List<GuardianDetailBean> setValueInGuardianBean()	{

		// Stays empty, and is returned as is, when no rows match or the query throws before any
		// row is read.
		List<GuardianDetailBean> editList=new ArrayList<GuardianDetailBean>();

		DataBaseHelper dbManager		= new DataBaseHelper(this);
		Cursor cursor = null;
		try {
			// Joins each contact to its type code and to the mapping rows whose SOURCE_ID is this
			// student. Father, mother and guardian contacts all match, so the loop below filters
			// them.
			String sql="SELECT C.CONTACT_ID, C.PHONE, C.MOBILE, C.EMAIL, C.CONTACT_TYPE_ID, T.TYPE_CODE, C.FIRST_NAME, C.MIDDLE_NAME, C.LAST_NAME, CM.CONTACT_MAPPING_ID, C.LAST_NAME||', '||C.FIRST_NAME||' '||C.MIDDLE_NAME AS NAME FROM TBL_CONTACTS C, TBL_TYPES T, TBL_CONTACTS_MAPPING CM WHERE C.CONTACT_TYPE_ID = T.TYPE_ID AND C.CONTACT_ID = CM.CONTACT_ID AND CM.SOURCE_ID ="+editStudentBean.getStudentId();

			cursor =dbManager.getCursor(sql);

			if (cursor.moveToFirst()) {
				do	 {
					String typeCode =cursor.getString(cursor.getColumnIndex("TYPE_CODE"));

					CommonSettings setting=new CommonSettings(this);
					// Only GUARDIAN rows become beans, with letter case ignored. Father and mother
					// contacts mapped to the same student are skipped.
					if(typeCode.equalsIgnoreCase("GUARDIAN")) {
						guardianBeanObj =new GuardianDetailBean();

						String fistName 	=cursor.getString(cursor.getColumnIndex("FIRST_NAME"));
						String middleName = cursor.getString(cursor.getColumnIndex("MIDDLE_NAME"));
						String lastName 	=cursor.getString(cursor.getColumnIndex("LAST_NAME"));
						// Display name built by CommonSettings from the three name parts;
						// getContactDetails later replaces it with the popup's profileName.
						String profileName=setting.getProfileName(fistName,middleName,lastName);

						guardianBeanObj.setGuardianFirstName(fistName);
						guardianBeanObj.setGuardianMiddleName(middleName);
						guardianBeanObj.setGuardianLastName(lastName);

						guardianBeanObj.setProfileGuardianFormat(profileName);

						// CONTACT_ID is kept so updateGuardianList can address this exact row in
						// its WHERE clause.
						guardianBeanObj.setGuardianContactId(cursor.getLong(cursor.getColumnIndex("CONTACT_ID")));
						guardianBeanObj.setGuardianPhoneNo(cursor.getString(cursor.getColumnIndex("PHONE")));
						guardianBeanObj.setGuardianMobileNo(cursor.getString(cursor.getColumnIndex("MOBILE")));
						guardianBeanObj.setGuardianEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
						
						editList.add(guardianBeanObj);
						Log.i("info","editList size:" +editList.size());
					}
				}
				while (cursor.moveToNext());
			}
		}
		catch(Exception e) {
			// The exception is only printed, and the guardians read so far are still returned.
			e.printStackTrace();
		}
		finally {
			// Cursor and helper are closed whether or not the loop finished.
			if(cursor!=null)	{
				cursor.close();
				cursor=null;
			}
			if(dbManager!=null)	{
				dbManager.close();
				dbManager=null;
			}
		}
		return editList;
	}
	
	/**
	 * Writes one loaded guardian, index i, back to TBL_CONTACTS. A column goes into the SET list
	 * only if its value differs from the loaded one. The comparison ignores case, so a change in
	 * letter case alone is not written. A loaded null differs only from a value that is not null.
	 */
	private void updateGuardianList(int i,ApplicationClass applicationObj,String currentDateTime) {


		boolean result;
		DataBaseHelper	db = new DataBaseHelper(this);

		try {


			// Columns are appended as "NAME ='value'," pieces. New values are trimmed before
			// writing but compared untrimmed, so stored "Ann" against new "Ann " counts as changed
			// and "Ann" is written.
			String userInfoSql	= "UPDATE TBL_CONTACTS SET ";

			Log.i("info","name :"+editGuardianList.get(i).getGuardianEmail());
			Log.i("info","getGuardianMobileNo :"+editGuardianList.get(i).getGuardianMobileNo());
			Log.i("info","getGuardianPhoneNo :"+editGuardianList.get(i).getGuardianPhoneNo());
			Log.i("info","getGuardianFirstName :"+editGuardianList.get(i).getGuardianFirstName());
			Log.i("info","getGuardianMiddleName :"+editGuardianList.get(i).getGuardianMiddleName());

			Log.i("info","Email  :"+guardianList.get(i).getGuardianEmail());

			// single quotes are doubled so the values stay inside their SQL literals
			if(differs(editGuardianList.get(i).getGuardianEmail(),guardianList.get(i).getGuardianEmail()))	{
				userInfoSql+="EMAIL ='"+guardianList.get(i).getGuardianEmail().trim().replace("'", "''")+"',";
				Log.i("info","update time :true");

			}

			if(differs(editGuardianList.get(i).getGuardianMobileNo(),guardianList.get(i).getGuardianMobileNo()))	{
				userInfoSql+="MOBILE ='"+guardianList.get(i).getGuardianMobileNo().trim().replace("'", "''")+"',";
			}

			if(differs(editGuardianList.get(i).getGuardianPhoneNo(),guardianList.get(i).getGuardianPhoneNo()))	{
				userInfoSql+="PHONE ='"+guardianList.get(i).getGuardianPhoneNo().trim().replace("'", "''")+"',";
			}

			if(differs(editGuardianList.get(i).getGuardianFirstName(),guardianList.get(i).getGuardianFirstName()))	{
				userInfoSql+="FIRST_NAME ='"+guardianList.get(i).getGuardianFirstName().trim().replace("'", "''")+"',";
			}

			if(differs(editGuardianList.get(i).getGuardianMiddleName(),guardianList.get(i).getGuardianMiddleName()))	{
				userInfoSql+="MIDDLE_NAME ='"+guardianList.get(i).getGuardianMiddleName().trim().replace("'", "''")+"',";
			}

			if(differs(editGuardianList.get(i).getGuardianLastName(),guardianList.get(i).getGuardianLastName()))	{
				userInfoSql+="LAST_NAME ='"+guardianList.get(i).getGuardianLastName().trim().replace("'", "''")+"',";
			}

				// These three audit columns are added on every call. The SET list is therefore
				// never empty, and each loaded guardian is flagged Y and stamped even when none of
				// its fields changed.
				userInfoSql+="UPDATION_FLAG ='Y',";
				userInfoSql+="UPDATED_BY= '"+mPrefs.getStringValue("user_id", "")+"',";
				userInfoSql+="LAST_UPDATED_ON= '"+currentDateTime+"',";

				if(userInfoSql.endsWith(","))	{
					userInfoSql=userInfoSql.substring(0, userInfoSql.length()-1);
				}

				// The contact id comes from the baseline bean, which setValueInGuardianBean loaded
				// or btn_update set after an insert.
				userInfoSql+=" WHERE CONTACT_ID ='"+editGuardianList.get(i).getGuardianContactId()+"';";

				Log.i("info", "STUDENT COMPANY INFO ACTIVITY SQL "+userInfoSql);
				// The boolean result comes from DataBaseHelper.execSQL; a toast appears for each
				// guardian whose statement reports success.
				result	= db.execSQL(userInfoSql);

				db.close();

				if(result)
					Toast.makeText(getApplicationContext(), "Successfully updated Student Personal Information", Toast.LENGTH_SHORT).show();
			
		} 
		catch (Exception e) {
			// A failure while building or running the statement is only printed; the other
			// guardians in the btn_update loop are still processed.
			e.printStackTrace();

		}finally {
			if(db!=null)	{
				db.close();
				db = null;
			}}			
		
			Log.i("info"," not update time ");
	}

	/** Tells whether a stored value and a new value differ, ignoring letter case. */
	private static boolean differs(String storedValue, String newValue)
	{
		// Examples: ("Ann","ANN") is false; (null,null) is false; (null,"") is true; ("Ann",null)
		// is true.
		return storedValue == null ? newValue != null : !storedValue.equalsIgnoreCase(newValue);
	}

	private void callContactPopUp(int viewId) {
		try	{
			// A null contact map opens the popup with empty fields, and true opens it for input.
			// Passing 100 makes getContactDetails append the result as a new guardian.
			ContactPopUp	contFatherDetails	=new ContactPopUp(viewId,this,null);
			contFatherDetails.showPopUp(true);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getContactDetails(int viewId, String firstName,	String middleName, String lastName, String mobNo, String phoneNo,String email,String profileName) {
		try	{
			Log.i("info","call btn add");

			// 100 means a new guardian; any other value is the position of an existing one
			if(viewId==100)	{
				Log.i("info","add first name :"+firstName);
				Log.i("info","add profileName :"+profileName);
				
				// The new bean gets no contact id here. A new student's guardians are all inserted
				// by insertContacts, and in edit mode btn_update inserts the appended ones and
				// sets the id.
				guardianBeanObj =new GuardianDetailBean();

				guardianBeanObj.setGuardianFirstName(firstName);
				guardianBeanObj.setGuardianMiddleName(middleName);
				guardianBeanObj.setGuardianLastName(lastName);
				guardianBeanObj.setGuardianMobileNo(mobNo);
				guardianBeanObj.setGuardianPhoneNo(phoneNo);
				guardianBeanObj.setGuardianEmail(email);
				guardianBeanObj.setProfileGuardianFormat(profileName);

				guardianList.add(guardianBeanObj);

			}
			else	{
				Log.i("info","update first name :"+firstName);
				Log.i("info","update profileName :"+profileName);

	
				// Changes the entry at that list position in place. For loaded guardians this is
				// the copy, so the baseline in editGuardianList keeps the old values for the later
				// comparison.
				guardianList.get(viewId).setGuardianFirstName(firstName);
				guardianList.get(viewId).setGuardianMiddleName(middleName);
				guardianList.get(viewId).setGuardianLastName(lastName);
				guardianList.get(viewId).setGuardianMobileNo(mobNo);
				guardianList.get(viewId).setGuardianPhoneNo(phoneNo);
				guardianList.get(viewId).setGuardianEmail(email);
				guardianList.get(viewId).setProfileGuardianFormat(profileName);
			}

			// Passes the same list object back before the refresh, so the adapter and this
			// activity keep sharing one list.
			adapter.setUpdatedList(guardianList);
			adapter.notifyDataSetChanged();
		}
		catch (Exception e) {
			// Failures, such as a position no longer in the list, are only printed, and the list
			// stays as it was.
			e.printStackTrace();
		}
	}

	private void insertStudentInfo()  {
		try {
			ApplicationClass applicationObj		= ((ApplicationClass)getApplication());
			// One timestamp shared by every row of this registration, used for START_DATE,
			// END_DATE, CREATED_ON and LAST_UPDATED_ON alike.
			long dateTime 	=  DateTimeConverterFunction.getDefaultSecond();

			CommonDao commonDao	=new CommonDao();
			long user_type_id	=Long.parseLong(commonDao.getTypeId("PARENT",this));
			long address_type_id=Long.parseLong(commonDao.getTypeId("PRIMARY",this));

			//inserting into tbl_students

			long student_id	= insertInTblStudents(""+dateTime,applicationObj);
			Log.i("info", "student id:"+student_id);

			// inserting into tbl_tag_mapping

			long tbl_mapping_id		= insertInTblTagMappings(student_id ,studentDetailBean.getStudentTagId(),""+dateTime,applicationObj);

			Log.i("info", "mapping id :"+tbl_mapping_id);
			
			long user_id; 

			// With the credential flag a new user row is created for the father from the bean.
			// Without it, the existing father user id from the bean is reused.
			if(studentDetailBean.isCredentialFlag())	{
				Log.i("info", "insert in tbl_users create credential time user_type_id :"+user_type_id);
				user_id	    	= insertInTblUsers(user_type_id,""+dateTime,applicationObj);}
			else	{
				user_id=	studentDetailBean.getFatherUserId();
				Log.i("info", "insert in tbl_users have credential time user_id :"+user_id);
			}

			Log.i("info", "user id:"+user_id);

			long student_parent_id	= insertInTblStudentParents( student_id,user_id,""+dateTime,applicationObj);
			Log.i("info", "student parent  id:"+student_parent_id);

			
			// Contact rows are written after the parent link and before dispatch and address;
			// insertContacts decides which contacts are created and which are only mapped.
			insertContacts(commonDao,student_id, ""+dateTime, applicationObj);

			long student_dispatch_id	= insertInTblStudentDispatches(student_id,""+dateTime,applicationObj);
			Log.i("info", "student dispatch id :"+student_dispatch_id);

			long address_id	=insertInTblAddresses(student_id,address_type_id,""+dateTime,applicationObj);
			Log.i("info", "address id :"+address_id);

			// Runs only after every local row exists, because the sync is handed the student id,
			// address id and user id. An exception anywhere earlier in this method, such as an
			// unparsable type id, skips all remaining steps, including the sync.
			SyncInitialStudentRegistraion student=new SyncInitialStudentRegistraion(this);
			student.syncStudentData(""+student_id,""+address_id,user_id);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private long insertInTblStudents(String currentDateTime,ApplicationClass applicationObj){

		// The same pattern holds for all insert helpers below: one ContentValues row, audit
		// columns from mPrefs, UPDATION_FLAG "N", DB_ID empty, the helper closed in finally, and 0
		// returned if anything throws before the insert returns.
		DataBaseHelper dbManager	= new DataBaseHelper(this);
		long student_id	= 0;
		try {
			ContentValues studentValues = new ContentValues();

			studentValues.put("COMPANY_ID", mPrefs.getStringValue("company_id", "") );
			studentValues.put("STUDENT_FIRST_NAME", studentDetailBean.getStudentFirstName() );
			studentValues.put("STUDENT_MIDDLE_NAME", studentDetailBean.getStudentMiddleName() );
			studentValues.put("STUDENT_LAST_NAME", studentDetailBean.getStudentLastName() );
			studentValues.put("NATIONALITY", studentDetailBean.getStudentNationalityId() );
			studentValues.put("SPECIAL_NEED", studentDetailBean.getStudentSpecialNeed() );
			studentValues.put("GRADE", studentDetailBean.getStudentGrade() );
			studentValues.put("FATHER_FIRST_NAME", studentDetailBean.getFatherFirstName() );
			studentValues.put("FATHER_MIDDLE_NAME", studentDetailBean.getFatherMiddleName() );
			studentValues.put("FATHER_LAST_NAME", studentDetailBean.getFatherLastName() );
			studentValues.put("MOTHER_FIRST_NAME", studentDetailBean.getMotherFirstName() );
			studentValues.put("MOTHER_MIDDLE_NAME", studentDetailBean.getMotherMiddleName() );
			studentValues.put("MOTHER_LAST_NAME", studentDetailBean.getMotherLastName() );
			studentValues.put("DOB", studentDetailBean.getStudentDOB() );
			studentValues.put("SEX", studentDetailBean.getStudentSex() );
			// No image is stored at registration; the column gets an empty string.
			studentValues.put("STUDENT_IMAGE", "" );
			studentValues.put("STUDENT_NUMBER", studentDetailBean.getStudentNo() );
			studentValues.put("STATUS", studentDetailBean.getStudentStatus() );
			studentValues.put("START_DATE", currentDateTime );
			studentValues.put("END_DATE", currentDateTime );
			studentValues.put("CREATED_BY", mPrefs.getStringValue("user_id", "") );
			studentValues.put("CREATED_ON", currentDateTime );
			studentValues.put("UPDATED_BY", mPrefs.getStringValue("user_id", "") );
			studentValues.put("LAST_UPDATED_ON", currentDateTime );
			studentValues.put("UPDATION_FLAG", "N");
			studentValues.put("DB_ID", "");

			student_id = dbManager.insert("TBL_STUDENTS", studentValues);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(dbManager!= null){
				dbManager.close();
				dbManager = null;
			}
		}
		return student_id;
	}

	private long insertInTblTagMappings(long student_id,long tag_id,String currentDateTime,ApplicationClass applicationObj)
	{
		DataBaseHelper dbManager	= new DataBaseHelper(this);
		long tagMappingId		= 0;

		try {
			ContentValues tagMappingValues = new ContentValues();

			// Links the student's tag id to the new student id, with SOURCE_TYPE "STUDENT TAG" and
			// status A.
			tagMappingValues.put("TAG_ID", tag_id );
			tagMappingValues.put("SOURCE_ID", student_id );
			tagMappingValues.put("SOURCE_TYPE", "STUDENT TAG" );
			tagMappingValues.put("STATUS", "A");
			tagMappingValues.put("START_DATE", currentDateTime );
			tagMappingValues.put("END_DATE", currentDateTime );
			tagMappingValues.put("CREATED_BY", mPrefs.getStringValue("user_id", "") );
			tagMappingValues.put("CREATED_ON", currentDateTime );
			tagMappingValues.put("UPDATED_BY", mPrefs.getStringValue("user_id", "") );
			tagMappingValues.put("LAST_UPDATED_ON", currentDateTime );
			tagMappingValues.put("DB_ID", "" );
			tagMappingValues.put("UPDATION_FLAG", "N" );

			tagMappingId= dbManager.insert("TBL_TAG_MAPPINGS", tagMappingValues);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(dbManager!= null){
				dbManager.close();
				dbManager = null;
			}
		}
		return tagMappingId;
	}

	private long insertInTblUsers(long user_type_id,String currentDateTime,ApplicationClass applicationObj){
		long user_id = 0;
		DataBaseHelper dbManager	= new DataBaseHelper(this);
		try {
			ContentValues userValues = new ContentValues();

			userValues.put("COMPANY_ID", mPrefs.getStringValue("company_id", "") );
			userValues.put("USER_SSN", "" );
			// The user account is built from the father's names, phone, mobile and email together
			// with the username and password entered for the student; USER_TYPE_ID is the PARENT
			// type from insertStudentInfo.
			userValues.put("USER_FIRST_NAME", studentDetailBean.getFatherFirstName() );
			userValues.put("USER_MIDDLE_NAME", studentDetailBean.getFatherMiddleName() );
			userValues.put("USER_LAST_NAME", studentDetailBean.getFatherLastName() );
			userValues.put("USER_NAME", studentDetailBean.getUserName() );
			userValues.put("PASSWORD", studentDetailBean.getPassword() );
			userValues.put("USER_TYPE_ID", user_type_id );
			userValues.put("CONTACT_NUMBER", studentDetailBean.getFatherPhoneNo() );
			userValues.put("MOBILE_NUMBER", studentDetailBean.getFatherMobNo() );
			userValues.put("EMAIL_ADDRESS", studentDetailBean.getFatherEmail() );
			userValues.put("USER_DOB","" );
			userValues.put("USER_SEX", "" );
			userValues.put("STATUS", "A");
			userValues.put("START_DATE", currentDateTime );
			userValues.put("END_DATE", currentDateTime );
			userValues.put("CREATED_BY", mPrefs.getStringValue("user_id", "") );
			userValues.put("CREATED_ON", currentDateTime );
			userValues.put("UPDATED_BY",  mPrefs.getStringValue("user_id", "") );
			userValues.put("LAST_UPDATED_ON", currentDateTime );
			userValues.put("EMPLOYEE_NUMBER", "" );
			userValues.put("DB_ID", "" );
			userValues.put("UPDATION_FLAG", "N" );

			userValues.put("IMG_UPDATION_TIME", "" );
			userValues.put("SERVER_IMG_UPDATION_TIME", "" );

			userValues.put("IMG_NAME", "" );

			user_id = dbManager.insert("TBL_USERS", userValues);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(dbManager!= null){
				dbManager.close();
				dbManager = null;
			}
		}
		return user_id;
	}

	private long insertInTblStudentParents(long student_id,long user_id,String currentDateTime,ApplicationClass applicationObj)
	{
		long student_parent_id=0;
		DataBaseHelper dbManager	= new DataBaseHelper(this);
		try {
			ContentValues studentParentsValues = new ContentValues();

			studentParentsValues.put("COMPANY_ID", mPrefs.getStringValue("company_id", "") );
			// Joins the student to either the newly created or the reused user id; STATUS copies
			// the student's status.
			studentParentsValues.put("STUDENT_ID", student_id );
			studentParentsValues.put("USER_ID", user_id );
			studentParentsValues.put("STATUS", studentDetailBean.getStudentStatus() );
			studentParentsValues.put("START_DATE", currentDateTime );
			studentParentsValues.put("END_DATE", currentDateTime );
			studentParentsValues.put("CREATED_BY", mPrefs.getStringValue("user_id", "") );
			studentParentsValues.put("CREATED_ON", currentDateTime );
			studentParentsValues.put("UPDATED_BY",  mPrefs.getStringValue("user_id", ""));
			studentParentsValues.put("LAST_UPDATED_ON", currentDateTime );
			studentParentsValues.put("UPDATION_FLAG", "N" );
			studentParentsValues.put("DB_ID", "" );

			student_parent_id = dbManager.insert("TBL_STUDENT_PARENTS", studentParentsValues);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(dbManager!= null){
				dbManager.close();
				dbManager = null;
			}
		}
		return student_parent_id;
	}
	
	private void insertContacts(CommonDao commonDao,long student_id,String currentDateTime,ApplicationClass applicationObj) {
		try {
		
			// With the credential flag, new contact rows are created for the father, mother and
			// every guardian in guardianList, and each is mapped to the student. Without it, only
			// mappings to the existing father and mother contact ids are written, and guardians
			// entered on this screen are not stored.
			if(studentDetailBean.isCredentialFlag())	{
			
				long father_type_id		=Long.parseLong(commonDao.getTypeId("FATHER",this));
				long father_contact_id	= insertInTblContacts(studentDetailBean.getFatherFirstName(),studentDetailBean.getFatherMiddleName(),studentDetailBean.getFatherLastName(),studentDetailBean.getFatherPhoneNo(),studentDetailBean.getFatherMobNo(),studentDetailBean.getFatherEmail(),father_type_id,currentDateTime,applicationObj);
				insertInTblContactMappings(father_contact_id,student_id,currentDateTime,applicationObj);

				long mother_type_id		=Long.parseLong(commonDao.getTypeId("MOTHER",this));
				long mother_contact_id	= insertInTblContacts(studentDetailBean.getMotherFirstName(),studentDetailBean.getMotherMiddleName(),studentDetailBean.getMotherLastName(),studentDetailBean.getMotherPhoneNo(),studentDetailBean.getMotherMobNo(),studentDetailBean.getMotherEmail(),mother_type_id,currentDateTime,applicationObj);
				insertInTblContactMappings(mother_contact_id,student_id,currentDateTime,applicationObj);

				if(guardianList.size()!=0)	{
					Log.i("info", "guardian list :"+guardianList.size());

					for( int i=0;i<guardianList.size();i++)	{
						// The GUARDIAN type id is looked up again on each pass; it must parse as a
						// long, or the exception ends the loop and the remaining guardians are not
						// inserted.
						long guardian_type_id	=Long.parseLong(commonDao.getTypeId("GUARDIAN",this));
						long guardian_contact_id	= insertInTblContacts(guardianList.get(i).getGuardianFirstName(),guardianList.get(i).getGuardianMiddleName(),guardianList.get(i).getGuardianLastName(),guardianList.get(i).getGuardianPhoneNo(),guardianList.get(i).getGuardianMobileNo(),guardianList.get(i).getGuardianEmail(),guardian_type_id,currentDateTime,applicationObj);
						insertInTblContactMappings(guardian_contact_id,student_id,currentDateTime,applicationObj);
					}
				}
			}
			else	{
				// The contact ids come from the bean; no contact row is inserted in this branch.
				insertInTblContactMappings(studentDetailBean.getFatherContactId(),student_id,currentDateTime,applicationObj);
				insertInTblContactMappings(studentDetailBean.getMotherContactId(),student_id,currentDateTime,applicationObj);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One insert path for father, mother and guardian contacts. The rows differ only by
	 * CONTACT_TYPE_ID, which setValueInGuardianBean later joins to TBL_TYPES to pick out
	 * guardians.
	 */
	private long insertInTblContacts(String firstName,String middleName,String lastName,String phoneNo,String mobNo,String email,long contactTypeId,String currentDateTime,ApplicationClass applicationObj) {
		long contact_id		=0;
		Log.i("info","insert firstname  :"+firstName);
		
		DataBaseHelper dbManager	= new DataBaseHelper(this);
		try {
			ContentValues contactValues = new ContentValues();
			contactValues.put("COMPANY_ID", mPrefs.getStringValue("company_id", "") );
			contactValues.put("PHONE", phoneNo );
			contactValues.put("MOBILE", mobNo );
			contactValues.put("EMAIL", email );
			contactValues.put("CONTACT_TYPE_ID",contactTypeId );
			// New contacts are always written with status A and the same start and end timestamp.
			contactValues.put("STATUS","A" );
			contactValues.put("START_DATE", currentDateTime );
			contactValues.put("END_DATE", currentDateTime );
			contactValues.put("CREATED_BY",  mPrefs.getStringValue("user_id", ""));
			contactValues.put("CREATED_ON", currentDateTime );
			contactValues.put("UPDATED_BY",  mPrefs.getStringValue("user_id", ""));
			contactValues.put("LAST_UPDATED_ON", currentDateTime );

			contactValues.put("FIRST_NAME", firstName );
			contactValues.put("MIDDLE_NAME", middleName );
			contactValues.put("LAST_NAME", lastName );

			contactValues.put("UPDATION_FLAG", "N" );
			contactValues.put("DB_ID","" );
			contact_id =dbManager.insert("TBL_CONTACTS", contactValues);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(dbManager!= null){
				dbManager.close();
				dbManager = null;
			}
		}
		return contact_id;
	}

	/**
	 * SOURCE_ID holds the student id and SOURCE_CODE is always "STUDENT"; the guardian query in
	 * setValueInGuardianBean relies on SOURCE_ID alone to find a student's contacts.
	 */
	private long insertInTblContactMappings(long contact_id,long source_id,String currentDateTime,ApplicationClass applicationObj)
	{
		long contact_map_id		=0;
		DataBaseHelper dbManager	= new DataBaseHelper(this);
		try {
			ContentValues contactMapValues = new ContentValues();
			contactMapValues.put("COMPANY_ID", mPrefs.getStringValue("company_id", "") );
			contactMapValues.put("CONTACT_ID", contact_id );
			contactMapValues.put("SOURCE_ID", source_id );
			contactMapValues.put("SOURCE_CODE","STUDENT" );
			contactMapValues.put("STATUS", "A");
			contactMapValues.put("START_DATE", currentDateTime );
			contactMapValues.put("END_DATE", currentDateTime );
			contactMapValues.put("CREATED_BY",  mPrefs.getStringValue("user_id", ""));
			contactMapValues.put("CREATED_ON", currentDateTime );
			contactMapValues.put("UPDATED_BY",  mPrefs.getStringValue("user_id", ""));
			contactMapValues.put("LAST_UPDATED_ON", currentDateTime );
			contactMapValues.put("UPDATION_FLAG", "N" );
			contactMapValues.put("DB_ID", "" );

			contact_map_id =dbManager.insert("TBL_CONTACTS_MAPPING", contactMapValues);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(dbManager!= null){
				dbManager.close();
				dbManager = null;
			}
		}
		return contact_map_id;
	}

	private long insertInTblStudentDispatches(long student_id,String currentDateTime,ApplicationClass applicationObj)
	{
		long student_dispatch_id		=0;
		DataBaseHelper dbManager	= new DataBaseHelper(this);
		try {
			ContentValues studentDispatchValues = new ContentValues();
			studentDispatchValues.put("COMPANY_ID", mPrefs.getStringValue("company_id", "") );
			studentDispatchValues.put("STUDENT_ID", student_id );
			// Morning ids from the bean fill the pick-up columns and evening ids fill the drop-off
			// columns.
			studentDispatchValues.put("PICK_UP_DISPATCH_ID", studentDetailBean.getMorningDispatchId() );
			studentDispatchValues.put("PICK_UP_DISPATCH_STOP_ID", studentDetailBean.getMorningStopId() );
			studentDispatchValues.put("DROP_OFF_DISPATCH_ID", studentDetailBean.getEveningDispatchId() );
			studentDispatchValues.put("DROP_OFF_DISPATCH_STOP_ID", studentDetailBean.getEveningStopId() );
			studentDispatchValues.put("STATUS", studentDetailBean.getStudentStatus() );
			studentDispatchValues.put("START_DATE", currentDateTime );
			studentDispatchValues.put("END_DATE", currentDateTime );
			studentDispatchValues.put("CREATED_BY",  mPrefs.getStringValue("user_id", ""));
			studentDispatchValues.put("CREATED_ON", currentDateTime );
			studentDispatchValues.put("UPDATED_BY",  mPrefs.getStringValue("user_id", ""));
			studentDispatchValues.put("LAST_UPDATED_ON", currentDateTime );
			studentDispatchValues.put("UPDATION_FLAG", "N" );
			studentDispatchValues.put("DB_ID", "" );
			
			student_dispatch_id = dbManager.insert("TBL_STUDENT_DISPATCHES", studentDispatchValues);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(dbManager!= null){
				dbManager.close();
				dbManager = null;
			}
		}
		return student_dispatch_id;
	}

	/**
	 * Inserts the student's primary address, then records a geofence for it keyed by the new
	 * address id.
	 */
	private long insertInTblAddresses(long student_id,long address_type_id,String currentDateTime,ApplicationClass applicationObj){
		long address_id		=0;
		DataBaseHelper dbManager	= new DataBaseHelper(this);

		try {
			ContentValues addressValues = new ContentValues();
			addressValues.put("ADDRESS1", studentDetailBean.getStudentAddress1() );
			addressValues.put("ADDRESS2", studentDetailBean.getStudentAddress2() );
			addressValues.put("ADDRESS3", "" );
			// ADDRESS_NAME is always the literal "ADDRESS_NAME", and ADDRESS3 is always empty.
			addressValues.put("ADDRESS_NAME", "ADDRESS_NAME" );
			addressValues.put("CITY", studentDetailBean.getStudentCity() );
			addressValues.put("STATE_ID", studentDetailBean.getStudentStateId() );
			addressValues.put("COUNTRY_ID", studentDetailBean.getStudentCountryId() );
			addressValues.put("ZIP_CODE", studentDetailBean.getStudentZipCode() );
			addressValues.put("LATITUDE", studentDetailBean.getStudentLatitude() );
			addressValues.put("LONGITUDE", studentDetailBean.getStudentLongitude() );
			addressValues.put("SOURCE_CODE", "STUDENT");

			addressValues.put("SOURCE_ID", student_id );
			addressValues.put("ADDRESS_TYPE_ID", address_type_id );

			addressValues.put("STATUS", "A");
			addressValues.put("START_DATE", currentDateTime );
			addressValues.put("END_DATE", currentDateTime );
			addressValues.put("CREATED_BY",  mPrefs.getStringValue("user_id", ""));
			addressValues.put("CREATED_ON", currentDateTime );
			addressValues.put("UPDATED_BY",  mPrefs.getStringValue("user_id", ""));
			addressValues.put("LAST_UPDATED_ON", currentDateTime );
			addressValues.put("DB_ID", "" );
			addressValues.put("COMPANY_ID", mPrefs.getStringValue("company_id", "") );
			addressValues.put("UPDATION_FLAG", "N" );

			address_id = dbManager.insert("TBL_ADDRESSES", addressValues);

			// The helper is closed right after the insert, before the geofence call; the finally
			// block runs the same close again.
			if(dbManager!= null){
				dbManager.close();
			}
			
			PopUp	pop	=new PopUp();

			Log.i("info", "PopUp.geofenceRadius "+PopUp.geofenceRadius);

			// Uses the student's latitude and longitude, the static PopUp.geofenceRadius, the
			// stored geofence preference and the geofence name from the bean. If this call throws,
			// address_id is already set, so the real id is still returned.
			pop.commonGeoRecord(studentDetailBean.getStudentLatitude(),studentDetailBean.getStudentLongitude(),PopUp.geofenceRadius, applicationObj,mPrefs.getStringValue("geofence", ""),this,address_id,"STUDENT",studentDetailBean.getStudentGeofenceName());

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(dbManager!= null){
				dbManager.close();
				dbManager = null;
			}
		}
		return address_id;
	}
}
