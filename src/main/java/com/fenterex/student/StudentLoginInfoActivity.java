/*
 * Shows the login-info step of a multi-screen student form: student number, grade, special needs
 * and a tag picked from a spinner filled from the local database. The screen shares state with
 * StudentCompanyInfoActivity through its static editStudentBean, studentDetailBean and isEditing
 * fields. A non-null editStudentBean means an existing student is shown, and the screen is
 * read-only unless isEditing is set. Next copies the fields into the shared bean and opens
 * StudentGuardianInfoActivity. Update writes changed columns to TBL_STUDENTS and replaces the
 * student's tag mapping. The add-tag dialog inserts a TBL_TAGS row and sends it to the AddTags web
 * method, naming handleTagData as the method for the reply, which stores the server id.
 */
package com.fenterex.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.beans.StudentDetailBean;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.ValidateFields;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

@SuppressLint("ValidFragment")
public class StudentLoginInfoActivity extends Activity implements View.OnClickListener
{

	/**
	 * edt_student_no and edt_grade are marked mandatory in onCreate, so
	 * ValidateFields.validateMandatoryFields rejects the screen while either is empty; edt_needs
	 * is optional.
	 */
	ClearableEditText edt_student_no,edt_grade,edt_needs;
	Spinner spin_student_tag;
	Button btn_add_tag;
	/**
	 * editStudentBean holds the stored student when editing and is null for a new one;
	 * studentDetailBean is the bean this screen writes into.
	 */
	private StudentDetailBean studentDetailBean,editStudentBean;
	AppPreferences mPrefs;
	private ApplicationClass applicationObj;
	private Button btn_next,btn_previous,btn_update;
	/**
	 * The add-tag dialog is kept as a field so handleTagData can dismiss it when the server reply
	 * arrives after the submit handler has returned.
	 */
	Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_login_info);
		mPrefs = AppPreferences.getAppPreferences(StudentLoginInfoActivity.this);
		applicationObj = ((ApplicationClass) this.getApplication());
		
		edt_student_no = (ClearableEditText) findViewById(R.id.edt_student_no);
		edt_grade = (ClearableEditText) findViewById(R.id.edt_student_grade);
		edt_needs = (ClearableEditText) findViewById(R.id.edt_student_needs);
		spin_student_tag = (Spinner)findViewById(R.id.spin_student_tag);
		btn_add_tag = (Button)findViewById(R.id.btn_add_tag);
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_previous = (Button)findViewById(R.id.btn_previous);
		btn_update = (Button)findViewById(R.id.btn_update);
		
		// Reads static state left by the company-info screen; it must be set before this activity
		// starts.
		editStudentBean = StudentCompanyInfoActivity.editStudentBean;
		if(editStudentBean!=null)
		{
			// Editing works on a copy, so the update methods can compare the original values in
			// editStudentBean with the entered ones in studentDetailBean.
			studentDetailBean = new StudentDetailBean(editStudentBean);
			btn_update.setVisibility(View.VISIBLE);
			edt_student_no.setText(editStudentBean.getStudentNo());
			edt_grade.setText(editStudentBean.getStudentGrade());
			edt_needs.setText(editStudentBean.getStudentSpecialNeed());
			// View-only mode: every input and the add-tag button are disabled, and Update is
			// hidden.
			if(!StudentCompanyInfoActivity.isEditing)
			{
	
				btn_update.setVisibility(View.GONE);
				edt_student_no.setEnabled(false);
				edt_grade.setEnabled(false);
				edt_needs.setEnabled(false);
				spin_student_tag.setEnabled(false);
				btn_add_tag.setEnabled(false);
			}
		}	
		else
		{
			// For a new student the same bean object is shared, so values set here are carried
			// forward to later screens.
			studentDetailBean=StudentCompanyInfoActivity.studentDetailBean;
			btn_update.setVisibility(View.GONE);
		}	

		edt_student_no.setMandatory();
		edt_grade.setMandatory();

		btn_add_tag.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_previous.setOnClickListener(this);
		btn_update.setOnClickListener(this);
		// Runs last because, in edit mode, getTagMapList needs both beans set to build its query
		// and preselect the stored tag.
		getTagMapList();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		 case R.id.btn_previous:
			onBackPressed();
			break;
		 case R.id.btn_update:	
			setValue();
			// setValue runs first so the bean holds the current inputs before validation and the
			// tag check.
			final boolean noError_u = ValidateFields.validateMandatoryFields(findViewById(android.R.id.content),true);
			
				if(noError_u)
				{	
					// Item id 0 is the '---Select---' placeholder row, which getTagMapList's query
					// gives _id 0.
					if(spin_student_tag.getSelectedItemId()==0)
					{
						AlertDialog alert = new AlertDialog.Builder(this).create();
						alert.setTitle("Alert !");
						alert.setMessage("Select Tag");
						alert.setButton(DialogInterface.BUTTON_POSITIVE,"Ok",new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();              
							}
						});
						alert.show();
					}
					else
					{	
						applicationObj = ((ApplicationClass) getApplication());
						// One timestamp is shared by the tag and student updates, so both write
						// the same LAST_UPDATED_ON value.
						long seconds = DateTimeConverterFunction.getDefaultSecond();
						setValue();
						updateInTblTags(applicationObj,seconds+"");
						updateInTblStudents(applicationObj, seconds+"");
					}
				}
			break;
			
		 case R.id.btn_next:
			// Resets both mandatory fields to the normal boundary drawable before validation runs
			// again.
			edt_student_no.setBackgroundResource(R.drawable.edittext_boundary);
			edt_grade.setBackgroundResource(R.drawable.edittext_boundary);
			setValue();
			final boolean noError = ValidateFields.validateMandatoryFields(findViewById(android.R.id.content),true);
			if(noError)
			{	
				setValue();
				// The entered values travel to the next screen only through the shared
				// studentDetailBean; the intent carries no extras.
				Intent intent = new Intent(StudentLoginInfoActivity.this, StudentGuardianInfoActivity.class);
				startActivity(intent);
			}
			break;
			
		 case R.id.btn_add_tag:	
			 showTagDialog();
			 break;
			 
			 default:
				 break;
		}
	}
	
	/**
	 * Builds one UPDATE that sets only the columns whose new value differs, ignoring case, from
	 * the stored one, plus the update flag, user id and timestamp. Example: grade changed from 5
	 * to 6 with the number and needs unchanged gives SET GRADE ='6',UPDATION_FLAG ='Y',UPDATED_BY=
	 * '<user>',LAST_UPDATED_ON= '<seconds>' followed by the WHERE clause. Single quotes in entered
	 * text are doubled before being placed inside the quoted values.
	 */
	private void updateInTblStudents(ApplicationClass appObj, String currentDateTime) 
	{
		DataBaseHelper db = new DataBaseHelper(StudentLoginInfoActivity.this);
		
		try {
			
			StringBuilder userInfo_sql = new StringBuilder();
			
			String userInfoSql = "UPDATE TBL_STUDENTS SET ";
				
			if(!editStudentBean.getStudentNo().equalsIgnoreCase(studentDetailBean.getStudentNo()))
				userInfoSql += "STUDENT_NUMBER ='"+studentDetailBean.getStudentNo().trim().replace("'", "''")+"',";
				
			if(!editStudentBean.getStudentGrade().equalsIgnoreCase(studentDetailBean.getStudentGrade()))
				userInfoSql += "GRADE ='"+studentDetailBean.getStudentGrade().trim().replace("'", "''")+"',";
				
			if(!editStudentBean.getStudentSpecialNeed().equalsIgnoreCase(studentDetailBean.getStudentSpecialNeed()))
				userInfoSql += "SPECIAL_NEED ='"+studentDetailBean.getStudentSpecialNeed().trim().replace("'", "''")+"',";
				
			userInfoSql += "UPDATION_FLAG ='Y',";
			userInfoSql += "UPDATED_BY= '"+mPrefs.getStringValue("user_id", "")+"',";
			userInfoSql += "LAST_UPDATED_ON= '"+currentDateTime+"',";

			// Drops the trailing comma left by the last SET item so the WHERE clause can follow.
			if(userInfoSql.endsWith(","))
				userInfoSql = userInfoSql.substring(0,userInfoSql.length()-1);

			userInfoSql += " WHERE STUDENT_ID\t ='"+editStudentBean.getStudentId()+"';";
			Log.i("info","STUDENT COMPANY INFO ACTIVITY SQL "+userInfoSql);
			userInfo_sql.append(userInfoSql);
			// The toast appears only when execSQL reports success; any exception is printed and
			// the screen stays as it is.
			boolean result = db.execSQL(userInfo_sql.toString());
			db.close();
				if(result)
				{	
					Toast.makeText(getApplicationContext(), "Successfully updated Student Personal Information", Toast.LENGTH_SHORT).show();
				
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (db != null)
				db.close();
		}	
	}

	/**
	 * Remaps the student's tag only when the selected tag number differs, ignoring case, from the
	 * stored one; an unchanged tag leaves TBL_TAG_MAPPINGS untouched.
	 */
	private void updateInTblTags(ApplicationClass appObj, String currentDateTime) 
	{
		try {
			// Column 1 of the selected row is TAG_NUMBER; column 0 is the _id alias of TAG_ID.
			String tagNo = (((Cursor)spin_student_tag.getSelectedItem()).getString(1)).trim();
			if(differs(editStudentBean.getStudentTagNo(),tagNo))
			{
				// The selected item id is the TAG_ID, exposed as _id by the spinner query.
				checkForTableTagMapping(spin_student_tag.getSelectedItemId(), currentDateTime);
			}
		
		} 
		catch (Exception e) 
		{
				e.printStackTrace();
		}
	}
	
	/** Tells whether a stored value and a new value differ, ignoring letter case. */
	private static boolean differs(String storedValue, String newValue)
	{
		return storedValue == null ? newValue != null : !storedValue.equalsIgnoreCase(newValue);
	}

	/**
	 * Marks every mapping of this student inactive, then inserts the new active one. When no
	 * active mapping exists, the new active one is inserted directly.
	 */
	private void checkForTableTagMapping(long tagId, String currentDateTime) 
	{
		DataBaseHelper dbManager = new DataBaseHelper(StudentLoginInfoActivity.this);
		Cursor cursor = null;
		try 
		{
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM TBL_TAG_MAPPINGS");
			sql.append(" WHERE SOURCE_ID = '"+editStudentBean.getStudentId()+"'");
			sql.append(" AND SOURCE_TYPE IN ('STUDENT','STUDENT TAG')");
			sql.append(" AND STATUS ='A';");
			// The SELECT only decides which path runs; its rows are never read, and the cursor is
			// closed in finally.
			cursor = dbManager.getCursor(sql.toString());
			if(cursor.moveToFirst())
			{
				StringBuilder update_sql = new StringBuilder();
				String update_sql1 = "UPDATE TBL_TAG_MAPPINGS SET ";
				update_sql1 += "STATUS = 'I',";
				update_sql1 += "UPDATED_BY ='"+mPrefs.getStringValue("user_id", "")+"',";
				update_sql1 += "LAST_UPDATED_ON ='"+currentDateTime+"',";
				if(update_sql1.endsWith(",")){
					update_sql1 = update_sql1.substring(0, update_sql1.length() - 1);
				}
				// This WHERE clause has no STATUS filter, so every STUDENT and STUDENT TAG mapping
				// of the student is set to 'I', not just the active ones.
				update_sql1 += " WHERE SOURCE_ID ="+editStudentBean.getStudentId()+" AND SOURCE_TYPE IN ('STUDENT','STUDENT TAG');";
				Log.i("info","update_sql at checkForTableTagMapping "+update_sql1);
				update_sql.append(update_sql1);
				boolean result = dbManager.execSQL(update_sql.toString());
				dbManager.close();
				// The new mapping is inserted only after the deactivation reports success.
				if(result)
				{
					insertInTblTagMappings(editStudentBean.getStudentId(), tagId, currentDateTime);
				}
			}
			else
			{
				insertInTblTagMappings(editStudentBean.getStudentId(), tagId, currentDateTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		finally
		{
			if(cursor!=null)
				cursor.close();
			if(dbManager!=null)
				dbManager.close();
		}
	}
	
	/**
	 * Inserts an active STUDENT mapping whose start and end dates, creation time and update time
	 * are all the given timestamp, with UPDATION_FLAG 'N' and an empty DB_ID. Returns the row id
	 * from insert, or 0 when an exception is thrown before insert returns.
	 */
	private long insertInTblTagMappings(long student_id, long tag_id, String currentDateTime) {
		
		DataBaseHelper dbManager = new DataBaseHelper(this);
		long mapping_id=0;
		try {
			
			ContentValues tagMappingValues = new ContentValues();
			tagMappingValues.put("TAG_ID", tag_id);
			tagMappingValues.put("SOURCE_ID", student_id);
			tagMappingValues.put("SOURCE_TYPE", "STUDENT");
			tagMappingValues.put("STATUS", "A");
			tagMappingValues.put("START_DATE", currentDateTime);
			tagMappingValues.put("END_DATE", currentDateTime);
			tagMappingValues.put("CREATED_BY", mPrefs.getStringValue("user_id", ""));
			tagMappingValues.put("CREATED_ON", currentDateTime);
			tagMappingValues.put("UPDATED_BY", mPrefs.getStringValue("user_id", ""));
			tagMappingValues.put("LAST_UPDATED_ON", currentDateTime);
			tagMappingValues.put("UPDATION_FLAG","N");
			tagMappingValues.put("DB_ID","");
			mapping_id = dbManager.insert("TBL_TAG_MAPPINGS", tagMappingValues);
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(dbManager!=null)
				dbManager.close();
		}
		return mapping_id;
	}
	
	/**
	 * Copies the spinner selection and the three text fields into studentDetailBean. The tag lines
	 * run first, so an exception there, for example when the spinner has no selected item, also
	 * skips the text-field copies.
	 */
	private void setValue() 
	{
		try
		{
			String tagNo;
			studentDetailBean.setStudentTagId(spin_student_tag.getSelectedItemId());
			tagNo = (((Cursor)spin_student_tag.getSelectedItem()).getString(1)).trim();
			studentDetailBean.setStudentTagNo(tagNo);
			studentDetailBean.setStudentNo(edt_student_no.getText().toString());
			studentDetailBean.setStudentGrade(edt_grade.getText().toString());
			studentDetailBean.setStudentSpecialNeed(edt_needs.getText().toString());
		}
		catch(Exception e)
		{	
			e.printStackTrace();
		}	
	}
	
	/**
	 * Builds a non-cancelable dialog, so only its two buttons close it; each call creates a new
	 * dialog and replaces the field.
	 */
	private void showTagDialog()
	{
		try {
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.add_vehicle_tag_pop_up);
			dialog.setTitle("Tag add");
			dialog.setCancelable(false);
	
			final ClearableEditText edt_vehicle_tag_number = (ClearableEditText)dialog.findViewById(R.id.edt_vehicle_tag_number_val);
			final ClearableEditText edt_vehicle_tag_description = (ClearableEditText)dialog.findViewById(R.id.edt_vehicle_tag_description_val);
			 
			edt_vehicle_tag_number.setMandatory();
			edt_vehicle_tag_description.setMandatory();
			
			Button btn_submit_tag_dialog = (Button)dialog.findViewById(R.id.btn_submit_tag_dialog);
			Button btn_cancel_tag_dialog = (Button)dialog.findViewById(R.id.btn_cancel_tag_dialog);
			
			btn_submit_tag_dialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final boolean noError = ValidateFields.validateMandatoryFields(dialog.findViewById(android.R.id.content),true);
					if(noError){
					long seconds = DateTimeConverterFunction.getDefaultSecond();
					// The tag type id is looked up by the type name STUDENT TAG and parsed as a
					// long.
					long tag_type_id = Long.parseLong(new CommonDao().getTypeId("STUDENT TAG", StudentLoginInfoActivity.this));
					// The local insert runs first so its row id can be sent as x_LOCAL_TAG_ID and
					// matched when the server replies.
					int tagId = (int)insertInTableTags
							(edt_vehicle_tag_number.getText().toString().trim(),edt_vehicle_tag_description.getText().toString().trim(),tag_type_id,seconds);
					// The server request is made whether or not the local insert succeeded.
					syncTagWithDatabase(edt_vehicle_tag_number.getText().toString().trim(),edt_vehicle_tag_description.getText().toString().trim(),tag_type_id+"",tagId,applicationObj,seconds+"");

					// On -1 the dialog stays open; otherwise the spinner is reloaded to include
					// the new tag and the dialog closes.
					if(tagId!=-1)
					{
						getTagMapList();
						dialog.dismiss();
					}
					}
				  }
			});
			 
			btn_cancel_tag_dialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				  }
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps one x_TAG_ADD_BEAN in a Tag_Array object and sends a one-item list to the AddTags web
	 * method, naming handleTagData for the reply. Company, user and device ids come from the
	 * application object, not the preferences. Without a network connection the request is only
	 * logged, so the local row keeps no DB_ID until something else syncs it.
	 */
	private void syncTagWithDatabase(String tagno,String tagDesc,String tag_type_id,int localTagId,ApplicationClass applicationObj,String dateTime) 
	{
		try {
			Log.i("info","at syncTagWithDatabase method");

			String webMethod = "AddTags";

			List<SoapObject> tag_list = new ArrayList<SoapObject>();

			SoapObject tagArray = new SoapObject("", "Tag_Array");
			SoapObject tagBean = new SoapObject("", "x_TAG_ADD_BEAN");

			tagBean.addProperty("x_COMPANY_ID", applicationObj.getCompanyDbId());
			tagBean.addProperty("x_CREATED_BY",applicationObj.getUserDbId());
			tagBean.addProperty("x_CREATED_ON",dateTime);
			tagBean.addProperty("x_DEVICE_ID", applicationObj.getDeviceDbId());
			tagBean.addProperty("x_END_DATE",dateTime);
			tagBean.addProperty("x_LAST_UPDATED_ON",dateTime);
			tagBean.addProperty("x_LOCAL_TAG_ID",localTagId+"");
			tagBean.addProperty("x_START_DATE",dateTime);
			tagBean.addProperty("x_STATUS","A");
			tagBean.addProperty("x_TAG_DESCRIPTION",tagDesc);
			tagBean.addProperty("x_TAG_NUMBER",tagno);
			tagBean.addProperty("x_TAG_TYPE_ID",tag_type_id);
			tagBean.addProperty("x_UPDATED_BY",applicationObj.getUserDbId());

			tagArray.addSoapObject(tagBean);
			tag_list.add(tagArray);

	
			if(CommonFunction.isNetworkAvailable(this))
				WebServiceHandler.getServiceInstance(this).initWebService(webMethod,"handleTagData",tag_list);
			else
				Log.i("info","No network, tag kept on device only");
		} 
		catch (Exception e) 
		{
			Log.i("info","Exception in syncTagWithDatabase: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void handleTagData(SoapObject result)
	{
		// Only the first map of the filtered response is examined; an empty list makes get(0)
		// throw, which the catch below prints.
		List<Map<String,Object>> response = WebServiceHandler.filterResponseToList(result);
		try {
			if(response.size()!=-1)
			{
					// A first map with an x_RESULT key is taken as a successful add; its x_TAG_ID
					// and x_LOCAL_TAG_ID are then written locally.
					if(response.get(0).keySet().contains("x_RESULT"))
					{
						boolean flag = updateTableTags(response.get(0));
						Log.i("info","Tag added successfully at server side "+flag);
						if(flag)
						{	
							getTagMapList();                              
							dialog.dismiss();
						}	
					}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stores the server's x_TAG_ID as DB_ID on the local row named by x_LOCAL_TAG_ID and refreshes
	 * LAST_UPDATED_ON. Both values are escaped with DatabaseUtils.sqlEscapeString. A missing key
	 * throws when toString is called; the exception is printed and false is returned.
	 */
	private boolean updateTableTags(Map<String,Object> map)
	{
		DataBaseHelper updationDB = null;
		boolean result = false;
		try
		{
			
			long seconds = DateTimeConverterFunction.getDefaultSecond();
			String dbId = map.get("x_TAG_ID").toString();
			String tagId = map.get("x_LOCAL_TAG_ID").toString();
			String sql =  "UPDATE TBL_TAGS SET DB_ID = "+DatabaseUtils.sqlEscapeString(dbId)+", LAST_UPDATED_ON = '"+seconds+"' WHERE TAG_ID = "+DatabaseUtils.sqlEscapeString(tagId)+" ";
			updationDB = new DataBaseHelper(this);
			result = updationDB.execSQL(sql);
			updationDB.close();
	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(updationDB != null)
				updationDB.close();
		}
		return result ;
	}
	
	/**
	 * Fills the tag spinner from VW_STUDENT_TAG: a placeholder row with _id 0, then this company's
	 * tags whose number is not held by any active row. The flag value 1 passed to
	 * SimpleCursorAdapter is CursorAdapter.FLAG_AUTO_REQUERY.
	 */
	protected void getTagMapList() {
		
		DataBaseHelper dbManager = new DataBaseHelper(StudentLoginInfoActivity.this);
		try 
		{
			String[] from = {"TAG_NUMBER"};
			int[] to = {android.R.id.text1};
			StringBuilder sql = new StringBuilder();
			// The placeholder row needs _id 0 because onClick treats item id 0 as no tag chosen.
			sql.append("SELECT 0 _id, '---Select---'TAG_NUMBER UNION ALL ");
			sql.append(" SELECT  TAG_ID as _id, TAG_NUMBER ");
			sql.append(" FROM VW_STUDENT_TAG");
			sql.append(" WHERE  COMPANY_ID ="+mPrefs.getStringValue("company_id", ""));
			sql.append(" AND TAG_NUMBER NOT IN (SELECT DISTINCT (TAG_NUMBER) FROM VW_STUDENT_TAG WHERE STATUS = 'A' ");
			sql.append(" AND COMPANY_ID = "+mPrefs.getStringValue("company_id", "")+")");
			Log.i("info", "sql at TagmapList "+sql);
			Cursor tagCursor = dbManager.getCursor(sql.toString());
			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item, tagCursor, from, to,1);
			// Closes the cursor of the adapter being replaced; the new cursor stays open with its
			// adapter until the next reload replaces it.
			closeSpinnerCursor();
			spin_student_tag.setAdapter(mAdapter);
			// In edit mode a second query replaces the first list: tags of any status are offered,
			// and only tags held actively by other students are excluded, so the student's own tag
			// can be selected again.
			if(editStudentBean!=null)
			{
			String[] from_u = {"TAG_NUMBER"};
			int[] to_u = {android.R.id.text1};
			StringBuilder sql_u = new StringBuilder();
			sql_u.append("SELECT 0 _id, '---Select---'TAG_NUMBER UNION ALL");
			sql_u.append(" SELECT TAG_ID AS _id, TAG_NUMBER FROM VW_STUDENT_TAG");
			sql_u.append(" WHERE( STATUS IS NULL OR STATUS = 'I' OR  STATUS ='' OR STATUS = 'A')");
			sql_u.append(" AND  COMPANY_ID ="+mPrefs.getStringValue("company_id", ""));
			sql_u.append(" AND TAG_NUMBER NOT IN (SELECT DISTINCT (TAG_NUMBER) FROM VW_STUDENT_TAG WHERE STATUS = 'A'");
			sql_u.append(" AND SOURCE_ID !="+studentDetailBean.getStudentId()+"\t");
			sql_u.append("AND COMPANY_ID ="+mPrefs.getStringValue("company_id", "")+")");

			Log.i("info", "sql at TagmapList "+sql_u);
			Cursor ucursor = dbManager.getCursor(sql_u.toString());
			SimpleCursorAdapter mAdapter_u = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item, ucursor, from_u, to_u,1);
			closeSpinnerCursor();
			spin_student_tag.setAdapter(mAdapter_u);
			
			// With an empty stored tag number no selection is made and the spinner keeps its
			// current position, which is position 0 after the adapter change.
			String tag_number = editStudentBean.getStudentTagNo().trim();
			Log.i("info","edit student tag no :"+editStudentBean.getStudentTagNo());
			int tag_pos = 0;
			if(!tag_number.equalsIgnoreCase(""))
			{
				for (int i = 0; i <  mAdapter_u.getCount(); i++) {
				     	
					 // Moving the adapter's cursor directly also moves the spinner adapter's
					 // cursor, since they are the same object.
					 ucursor.moveToPosition(i);
					 Log.i("info","edit student tag  in for loop :"+mAdapter_u.getCount());
					 String temp=ucursor.getString(ucursor.getColumnIndex("TAG_NUMBER")).trim();
				      // Exact match on the stored tag number. With no match, position 0, the
				      // placeholder, is selected.
				      if (temp.equals(tag_number)) {
				    	 Log.d("info", "Found match");
				    	 tag_pos = i; 
				    	 Log.i("info","edit student tag  selected pos:"+tag_pos);
				         break;
				      }
			    }
				spin_student_tag.setSelection(tag_pos);
			}	
			}	
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(dbManager!=null)
				dbManager.close();
		}
	}
	
		
	/**
	 * Does nothing on the first load, when the spinner has no adapter yet, because instanceof is
	 * false for null.
	 */
	private void closeSpinnerCursor() {
		if(spin_student_tag.getAdapter() instanceof SimpleCursorAdapter)
		{
			Cursor old = ((SimpleCursorAdapter)spin_student_tag.getAdapter()).getCursor();
			if(old!=null)
				old.close();
		}
	}

	/**
	 * Inserts an active tag for the preference company with every date and timestamp column set to
	 * the same seconds value and both creator and updater set to the preference user id. Returns
	 * the new row id from insert, or 0 when an exception is thrown before insert returns.
	 */
	private long insertInTableTags(String tagNo,String tagDescription,long tag_type_id, long seconds) {
		
		DataBaseHelper dbManager = new DataBaseHelper(StudentLoginInfoActivity.this);
		long tag_id = 0;
		try {
			String company_Id = mPrefs.getStringValue("company_id", "");
			String admin_Id = mPrefs.getStringValue("user_id", "");

			ContentValues tagvalues = new ContentValues();
			tagvalues.put("TAG_NUMBER", tagNo);
			tagvalues.put("TAG_DESCRIPTION", tagDescription);
			tagvalues.put("STATUS", "A");
			tagvalues.put("START_DATE", seconds);
			tagvalues.put("END_DATE",	seconds);
			tagvalues.put("CREATED_BY",	admin_Id);
			tagvalues.put("CREATED_ON",	seconds);
			tagvalues.put("UPDATED_BY", admin_Id);
			tagvalues.put("LAST_UPDATED_ON", seconds);
			tagvalues.put("TAG_TYPE_ID", tag_type_id);
			tagvalues.put("COMPANY_ID", company_Id);
			tag_id = dbManager.insert("TBL_TAGS", tagvalues);
			Log.i("info ", "tag_id "+tag_id);
			
			if (dbManager != null)
				dbManager.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (dbManager != null)
				dbManager.close();
		}
		return tag_id;
	}
}
