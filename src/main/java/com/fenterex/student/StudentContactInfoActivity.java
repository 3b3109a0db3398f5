/*
 * Drives the screen that holds a student's login credentials and the father's and mother's contact
 * details. Two beans are shared: studentDetailBean collects what the user enters, and
 * editStudentBean, read from StudentCompanyInfoActivity's static field, holds the stored record
 * when an existing student is opened. Contact and password pop-ups report back through
 * getContactDetails and getPasswordFromInterface, which fill studentDetailBean. Next validates and
 * opens StudentLoginInfoActivity, while Update writes changed values into TBL_USERS and
 * TBL_CONTACTS. Choosing "Have Credentials" lists parent users in a spinner and copies the chosen
 * parent's stored contacts and credentials into the bean.
 */
package com.fenterex.student;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.beans.StudentDetailBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.ValidateFields;
import com.fenterex.popup.CommonPopUpInterface;
import com.fenterex.popup.PopUp;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.profileSettings.CommonSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click, focus and pop-up callback target, so every listener and pop-up
 * result in this screen is routed through the interface methods implemented below.
 */
public class StudentContactInfoActivity extends Activity implements View.OnFocusChangeListener, View.OnClickListener,ContactDetailInterface, CommonPopUpInterface 
{

	
	/**
	 * Opens the father contact pop-up. It is disabled while "Have Credentials" is chosen, and
	 * enabled again once a parent user is picked in the spinner.
	 */
	private ImageButton img_btn_father_details;
	/**
	 * Mother counterpart of the father button. It is enabled and disabled at the same points.
	 */
	private ImageButton img_btn_mother_details;
	/**
	 * Marked mandatory in onCreate, so validateMandatoryFields in startNextActivity checks it.
	 */
	private ClearableEditText edt_userName;
	/**
	 * Mandatory as well. Clicks and focus open the password pop-up, and its result is written back
	 * by getPasswordFromInterface.
	 */
	private ClearableEditText edt_password;
	/**
	 * Lists parent user names. It stays hidden unless "Have Credentials" is chosen.
	 */
	private Spinner spin_search;
	/**
	 * Working bean for this screen. In edit mode it is a new bean built from editStudentBean.
	 * Otherwise it is the same object as StudentCompanyInfoActivity.studentDetailBean, so changes
	 * here are seen through that field too.
	 */
	private StudentDetailBean studentDetailBean=null;
	/**
	 * Stored record of an existing student, or null for a new one. The update methods compare
	 * against it, so only fields that differ from it are written.
	 */
	private  StudentDetailBean editStudentBean=null;
	/**
	 * Handed to the password pop-up in callPasswordPopUp.
	 */
	private ApplicationClass applicationObj;
	
	
	/**
	 * Supplies the "user_id" value stamped into UPDATED_BY by every update statement.
	 */
	private AppPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_contact_info);
		mPrefs = AppPreferences.getAppPreferences(this);
		applicationObj = (ApplicationClass) getApplication();
		img_btn_father_details = (ImageButton) findViewById(R.id.img_btn_father_details);
		img_btn_mother_details = (ImageButton) findViewById(R.id.img_btn_mother_details);
		final Button btn_update = (Button) findViewById(R.id.btn_update);
		final Button btn_next = (Button) findViewById(R.id.btn_next);
		final Button btn_previous = (Button) findViewById(R.id.btn_previous);
		edt_userName = (ClearableEditText) findViewById(R.id.edt_student_username);
		edt_password = (ClearableEditText) findViewById(R.id.edt_student_password);
		final RadioGroup radio_credentials = (RadioGroup) findViewById(R.id.radio_credentials);
		spin_search = (Spinner) findViewById(R.id.spin_search);
		// Hidden at start. Only the "Have Credentials" branch of the radio listener shows it.
		spin_search.setVisibility(View.GONE);
		edt_userName.setMandatory();
		edt_password.setMandatory();
		
		//set on click listener
		img_btn_father_details.setOnClickListener(this);
		img_btn_mother_details.setOnClickListener(this);
		
		//set focus change listener
		img_btn_father_details.setOnFocusChangeListener(this);
		img_btn_mother_details.setOnFocusChangeListener(this);
		// The password field also opens its pop-up on click and on focus, so the password is
		// normally set through that pop-up rather than typed.
		btn_update.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_previous.setOnClickListener(this);
		edt_password.setOnClickListener(this);
		edt_password.setOnFocusChangeListener(this);
		
		// A non-null value means an existing student is being viewed or edited. Null means a new
		// student is being created.
		editStudentBean  = StudentCompanyInfoActivity.editStudentBean;
	
		if(editStudentBean!=null)
		{
			// Runs before studentDetailBean is built from editStudentBean, so the bean passed to
			// that constructor already holds the parent contacts loaded from the database.
			setContactValueInBean();
			Log.i("info", "when edit student bean is not null");
			studentDetailBean=new StudentDetailBean(editStudentBean);
			studentDetailBean.setCredentialFlag(true);
			// In edit mode the credential choice is hidden, so the search spinner can never be
			// shown for an existing student.
			radio_credentials.setVisibility(View.INVISIBLE);
			btn_update.setVisibility(View.VISIBLE);
			spin_search.setVisibility(View.GONE);
			edt_userName.setText(editStudentBean.getUserName());
			edt_password.setText(editStudentBean.getPassword());
			// When the previous screen is not in editing mode, the record is view-only:
			// credentials are locked and Update is hidden.
			if(!StudentCompanyInfoActivity.isEditing)
			{
				edt_userName.setEnabled(false);
				edt_password.setEnabled(false);
				btn_update.setVisibility(View.GONE);
		        
			}
			
		}
		else
		{
			Log.i("info", "when student bean is not null");
			// A new student shares the previous screen's bean instance instead of taking a copy.
			studentDetailBean = StudentCompanyInfoActivity.studentDetailBean;
			btn_update.setVisibility(View.GONE);
			// Starts in the same state as the "Create Credentials" branch, so the contact pop-ups
			// open with true until "Have Credentials" is chosen.
			studentDetailBean.setCredentialFlag(true);
			Log.i("info", "student name :"+studentDetailBean.getStudentFirstName());
			
		}
		//for check have credential or create credential and set visibility of spinner  
		
		radio_credentials.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				
				// The branch is picked by the button's label text, case-insensitively. A label
				// changed in the layout would match neither branch, and the listener would do
				// nothing.
				RadioButton radio_button = (RadioButton) findViewById(checkedId);
				
				if(radio_button.getText().toString().equalsIgnoreCase("Create Credentials"))
				{
					Log.i("info", "checked create credentials radio button");
					img_btn_father_details.setEnabled(true);
					img_btn_mother_details.setEnabled(true);
					studentDetailBean.setCredentialFlag(true);
					studentDetailBean.reset();
					spin_search.setVisibility(View.GONE);

				}
				else if(radio_button.getText().toString().equalsIgnoreCase("Have Credentials"))
				{
					studentDetailBean.reset();
					Log.i("info", "checked have credentials radio button");
					studentDetailBean.setCredentialFlag(false);
					spin_search.setVisibility(View.VISIBLE);
					// Called each time "Have Credentials" is chosen, so the spinner adapter and
					// its cursor are rebuilt on every switch.
					fillSearchSpinner();
					// Contact buttons stay disabled until a real parent user is picked, and the
					// spinner listener re-enables them.
					img_btn_father_details.setEnabled(false);
					img_btn_mother_details.setEnabled(false);
				}
				
			}
		});
		
		
		
	}
	
	

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		  // Only defers to the platform. No view or bean state is rebuilt here.
		  super.onConfigurationChanged(newConfig);
	}
	
	
	
	 /**
	  * Loads every contact mapped to the student through TBL_CONTACTS_MAPPING.SOURCE_ID and copies
	  * FATHER and MOTHER rows into editStudentBean. Rows of other types are skipped, and when two
	  * rows share a type the later row overwrites the earlier. Errors are printed and swallowed,
	  * so the bean keeps whatever was set before the failure.
	  */
	 private void setContactValueInBean()
    {
        DataBaseHelper dbManager = new DataBaseHelper(this);
        Cursor cursor = null;

        String sql;
        try
        {

            sql = "SELECT C.CONTACT_ID, C.PHONE, C.MOBILE, C.EMAIL, C.CONTACT_TYPE_ID, T.TYPE_CODE , C.FIRST_NAME, C.MIDDLE_NAME, C.LAST_NAME," +
                    " CM.CONTACT_MAPPING_ID, C.LAST_NAME||', '||C.FIRST_NAME||' '||C.MIDDLE_NAME AS NAME FROM TBL_CONTACTS C, " +
                    "TBL_TYPES T, TBL_CONTACTS_MAPPING CM WHERE C.CONTACT_TYPE_ID = T.TYPE_ID AND C.CONTACT_ID = CM.CONTACT_ID " +
                    "AND CM.SOURCE_ID ="+editStudentBean.getStudentId();
            cursor = dbManager.getCursor(sql);

            if (cursor.moveToFirst())
            {
                do
                {
                    String firstName ;
                    String middleName;
                    String lastName ;
                   
                    String profileName ;
                    // The type code decides which parent's fields the row fills, compared without
                    // regard to case.
                    String typeCode = cursor.getString(cursor.getColumnIndex("TYPE_CODE"));
                    CommonSettings setting = new CommonSettings(this);
                    if (typeCode.equalsIgnoreCase("FATHER"))
                    {
                        firstName = cursor.getString(cursor.getColumnIndex("FIRST_NAME"));
                        middleName = cursor.getString(cursor.getColumnIndex("MIDDLE_NAME"));
                        lastName = cursor.getString(cursor.getColumnIndex("LAST_NAME"));
                         // The display name comes from CommonSettings. Unlike fillField, phone
                         // numbers here are stored as read, not passed through getProfilePhoneNo.
                         profileName = setting.getProfileName(firstName, middleName, lastName);
                        editStudentBean.setFatherFirstName(firstName);
                        editStudentBean.setFatherMiddleName(middleName);
                        editStudentBean.setFatherLastName(lastName);
                        editStudentBean.setProfileFatherFormat(profileName);
                        editStudentBean.setFatherContactId(cursor.getLong(cursor.getColumnIndex("CONTACT_ID")));
                        editStudentBean.setFatherPhoneNo(cursor.getString(cursor.getColumnIndex("PHONE")));
                        editStudentBean.setFatherMobNo(cursor.getString(cursor.getColumnIndex("MOBILE")));
                        editStudentBean.setFatherEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
                        
                    }
                    else if (typeCode.equalsIgnoreCase("MOTHER"))
                    {
                    	firstName = cursor.getString(cursor.getColumnIndex("FIRST_NAME"));
                        middleName = cursor.getString(cursor.getColumnIndex("MIDDLE_NAME"));
                        lastName = cursor.getString(cursor.getColumnIndex("LAST_NAME"));
                         profileName = setting.getProfileName(firstName, middleName, lastName);
                        editStudentBean.setMotherFirstName(firstName);
                        editStudentBean.setMotherMiddleName(middleName);
                        editStudentBean.setMotherLastName(lastName);
                        editStudentBean.setProfileMotherFormat(profileName);
                        editStudentBean.setMotherContactId(cursor.getLong(cursor.getColumnIndex("CONTACT_ID")));
                        editStudentBean.setMotherPhoneNo(cursor.getString(cursor.getColumnIndex("PHONE")));
                        editStudentBean.setMotherMobNo(cursor.getString(cursor.getColumnIndex("MOBILE")));
                        editStudentBean.setMotherEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
                    } 
                   
                }
                while (cursor.moveToNext());
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        finally
        {
            // Cursor and helper are closed in finally, so they are released even when the query or
            // a column read throws.
            if (cursor != null)
                cursor.close();
            if (dbManager != null)
                dbManager.close();
        }

    }
	
	
	

	@Override
	public void onClick(View v) 
	{

		switch (v.getId())
		{
		case R.id.btn_previous:
			// Previous only navigates back. Nothing typed on this screen is saved to the bean
			// first.
			onBackPressed();
			break;
		case R.id.btn_update:
			
			ApplicationClass applicationObject = (ApplicationClass) getApplication(); 
			// One timestamp is shared by all three updates, so the user row and both contact rows
			// get the same LAST_UPDATED_ON.
			long currentDateTime=DateTimeConverterFunction.getDefaultSecond();
			// Must run before updateInTblUsers, which compares the bean's username and password
			// with editStudentBean's. Without it the comparison would use the values the bean held
			// before typing.
			setValue();
			updateInTblUsers(applicationObject,currentDateTime+"");
			// Update is only visible in edit mode, so editStudentBean is non-null here. The
			// contact updates' results are ignored, and each successful statement shows its own
			// toast, so up to three toasts can appear.
			updateInTblContactsFather(editStudentBean.getFatherContactId(),currentDateTime+"",applicationObject);
			updateInTblContactsMother(editStudentBean.getMotherContactId(),currentDateTime+"",applicationObject);
			break;
		case R.id.btn_next:
			startNextActivity();
			
			break;
		case R.id.img_btn_father_details:
			callContactPopUp(R.id.img_btn_father_details);
			break;
		case R.id.img_btn_mother_details:
			callContactPopUp(R.id.img_btn_mother_details);
			break;
		case R.id.edt_student_password:
			callPasswordPopUp(R.id.edt_student_password);
			break;
		default:
			break;
		}
	}
	
	
	

	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		// Pop-ups open when focus arrives as well as on click. Losing focus does nothing.
		if(hasFocus)
		{
			switch (v.getId())
			{
			case R.id.img_btn_father_details:
				callContactPopUp(R.id.img_btn_father_details);
				break;
			case R.id.img_btn_mother_details:
				callContactPopUp(R.id.img_btn_mother_details);
				break;
			case R.id.edt_student_password:
			callPasswordPopUp(R.id.edt_student_password);
				break;
			default:
				break;
			}
		}
		
		
	}
	
		
	
	
	
	

	/**
	 * Fills the spinner from a query whose first row is a placeholder with _id 0, followed by
	 * every user whose type code is PARENT, with USER_ID exposed as _id. SimpleCursorAdapter needs
	 * a column named _id, which is why the first SELECT aliases it.
	 */
	private void fillSearchSpinner()
	{
		DataBaseHelper dbManager = new DataBaseHelper(this);

		try
		{
			SimpleCursorAdapter mAdapter;
			String[] from = new String[]{"USER_NAME"};
			int[] to = new int[]{android.R.id.text1};
			// The placeholder's _id of 0 lets the item listener tell "nothing chosen" apart from a
			// real user. For example, USER_ID 12 appears as position 1 with id 12.
			String sql = "SELECT 0 as _id, '---Select Username---' as USER_NAME UNION ALL " +
					"SELECT U.USER_ID, U.USER_NAME " +
					"FROM TBL_USERS U,  TBL_TYPES T " +
					"WHERE  T.TYPE_ID = U.USER_TYPE_ID AND T.TYPE_CODE = 'PARENT'";
			Cursor userNameCursor = dbManager.getCursor(sql);
			mAdapter = new SimpleCursorAdapter(this, 
					android.R.layout.simple_spinner_dropdown_item, 
					userNameCursor,
					from,
					to,
					SimpleCursorAdapter.FLAG_AUTO_REQUERY);
			// The previous adapter's cursor is released through changeCursor(null), which closes
			// it, before the new adapter replaces it. This keeps repeated radio switches from
			// leaving cursors open.
			if (spin_search.getAdapter() instanceof SimpleCursorAdapter)
				((SimpleCursorAdapter) spin_search.getAdapter()).changeCursor(null);
			spin_search.setAdapter(mAdapter);
			spin_search.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View arg1,
						int position, long arg3) 
				{
					
							// Selecting the placeholder (id 0) is ignored. It does not disable the
							// contact buttons or clear values already copied into the bean.
							if(parent.getSelectedItemId()!=0)
					{
						// Column 0 is the _id alias, which holds USER_ID for real rows.
						long userId = ((Cursor) parent.getItemAtPosition(position)).getLong(0);
						if (userId != 0)
						{
							img_btn_father_details.setEnabled(true);
							img_btn_mother_details.setEnabled(true);
							// Copies the chosen parent's contacts and credentials into the bean
							// and the credential fields.
							fillField(userId);
						}
					}
					
				}
				
			

				@Override
				public void onNothingSelected(AdapterView<?> arg0) 
				{
					
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (dbManager != null)
				dbManager.close();
		}
	}
	
	
	
	//Queries For Data Base
	    private void updateInTblUsers(ApplicationClass applicationObject,String currentDateTime)
        {
             // Builds and runs an UPDATE on the stored student's TBL_USERS row. The username is
             // added only if it differs from editStudentBean's ignoring case, and the password
             // only if it differs exactly. The three audit columns are always set.
             DataBaseHelper db = new DataBaseHelper(StudentContactInfoActivity.this);

            try
            {
                String userInfoSql="UPDATE TBL_USERS SET ";
                if(!editStudentBean.getUserName().equalsIgnoreCase(studentDetailBean.getUserName()))
                {
                	// The value is trimmed and single quotes are doubled so it fits inside the SQL
                	// string literal. For example, O'Neil becomes 'O''Neil'.
                	userInfoSql+="USER_NAME ='"+studentDetailBean.getUserName().trim().replace("'", "''")+"',";
                }
                if(!editStudentBean.getPassword().equals(studentDetailBean.getPassword()))
                {
                	userInfoSql+="PASSWORD ='"+studentDetailBean.getPassword().trim().replace("'", "''")+"',";
                }
                // The audit columns are always appended, so the SET list is never empty even when
                // neither credential changed.
                userInfoSql+="UPDATION_FLAG ='Y',";
        		userInfoSql+="UPDATED_BY= '" + mPrefs.getStringValue("user_id", "")+"',";
        		userInfoSql+="LAST_UPDATED_ON= '" + currentDateTime+"',";
                
                // Strips the comma left after the last assignment. Because the audit columns
                // always end with a comma, this branch is always taken.
                if(userInfoSql.endsWith(","))
                	userInfoSql =userInfoSql.substring(0, userInfoSql.length()-1);
                // Targets the row by editStudentBean's user id, so a changed username still
                // updates the same user.
                userInfoSql += " WHERE USER_ID\t ='"+editStudentBean.getUserId()+"';";
                Log.i("info","STUDENT COMPANY INFO ACTIVITY SQL UPDATE TBL_USERS WHERE USER_ID ='"+editStudentBean.getUserId()+"'");	
				boolean result = db.execSQL(userInfoSql);
				db.close();
				// The toast appears only when execSQL reports success. Failures are silent apart
				// from a printed stack trace.
				if(result)
				{
                     Toast.makeText(getApplicationContext(),"Successfully updated Student Personal Information", Toast.LENGTH_SHORT).show();		
				}

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if(db!=null)
                    db.close();
            }
        }
	    
	    
	    /** Tells whether a stored value and a new value differ, ignoring letter case. */
	    private static boolean differs(String storedValue, String newValue)
	    {
	        // Worked cases: stored null and new "x" gives true; both null gives false; stored
	        // "Smith" and new "SMITH" gives false, so case-only edits are never written; stored
	        // "a" and new null gives true.
	        return storedValue == null ? newValue != null : !storedValue.equalsIgnoreCase(newValue);
	    }

	    /**
	     * Builds an UPDATE for the father's TBL_CONTACTS row. Each of the six contact columns is
	     * added only when differs() reports a change from editStudentBean, then the audit columns
	     * are added. Returns execSQL's result, or false if anything throws.
	     */
	    private boolean updateInTblContactsFather(long fatherContactId,String currentDateTime,ApplicationClass applicationObj)
        {
             DataBaseHelper db = new DataBaseHelper(StudentContactInfoActivity.this);
             boolean result=false;
            try
            {
                String contactInfoSql="UPDATE TBL_CONTACTS SET ";
                
                if(differs(editStudentBean.getFatherPhoneNo(),studentDetailBean.getFatherPhoneNo()))
                {
                	// The comparison uses the untrimmed new value, but the stored text is trimmed.
                	// Stored "555" and new " 555 " therefore differ, and PHONE is set to '555'.
                	contactInfoSql+="PHONE ='"+studentDetailBean.getFatherPhoneNo().trim().replace("'", "''")+"',";
                }
                if(differs(editStudentBean.getFatherMobNo(),studentDetailBean.getFatherMobNo()))
                {
                	contactInfoSql+="MOBILE ='"+studentDetailBean.getFatherMobNo().trim().replace("'", "''")+"',";
                }
                if(differs(editStudentBean.getFatherEmail(),studentDetailBean.getFatherEmail()))
                {
                	contactInfoSql+="EMAIL ='"+studentDetailBean.getFatherEmail().trim().replace("'", "''")+"',";
                }
                if(differs(editStudentBean.getFatherFirstName(),studentDetailBean.getFatherFirstName()))
                {
                	contactInfoSql+="FIRST_NAME ='"+studentDetailBean.getFatherFirstName().trim().replace("'", "''")+"',";
                }
                if(differs(editStudentBean.getFatherMiddleName(),studentDetailBean.getFatherMiddleName()))
                {
                	contactInfoSql+="MIDDLE_NAME ='"+studentDetailBean.getFatherMiddleName().trim().replace("'", "''")+"',";
                }
                if(differs(editStudentBean.getFatherLastName(),studentDetailBean.getFatherLastName()))
                {
                	contactInfoSql+="LAST_NAME ='"+studentDetailBean.getFatherLastName().trim().replace("'", "''")+"',";
                }
                
                
                // Audit columns are always present, so the statement is valid even when no contact
                // field changed, and it only refreshes the audit stamps.
                contactInfoSql+="UPDATION_FLAG ='Y',";
                contactInfoSql+="UPDATED_BY= '" + mPrefs.getStringValue("user_id", "")+"',";
        		contactInfoSql+="LAST_UPDATED_ON= '" + currentDateTime+"',";
                
                if(contactInfoSql.endsWith(","))
                	contactInfoSql =contactInfoSql.substring(0, contactInfoSql.length()-1);
                // The contact id comes from editStudentBean as loaded by setContactValueInBean, so
                // the row written is the father contact found for this student.
                contactInfoSql += " WHERE CONTACT_ID\t ='"+fatherContactId+"';";
                Log.i("info","STUDENT COMPANY INFO ACTIVITY SQL "+contactInfoSql);	
				result = db.execSQL(contactInfoSql);
				db.close();
				if(result)
				{
                     Toast.makeText(getApplicationContext(),"Successfully updated Student Personal Information", Toast.LENGTH_SHORT).show();		
				}

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if(db!=null)
                    db.close();
            }
			return result;
        }
	    
	    
	    
	    
	    /**
	     * Mirror of the father update for the mother's fields and contact id, with the same change
	     * checks, quoting, audit columns and result handling.
	     */
	    private boolean updateInTblContactsMother(long motherContactId,String currentDateTime,ApplicationClass applicationObj)
        {
             DataBaseHelper db = new DataBaseHelper(StudentContactInfoActivity.this);
             boolean result=false;
            try
            {
                String contactInfoSql="UPDATE TBL_CONTACTS SET ";
                if(differs(editStudentBean.getMotherPhoneNo(),studentDetailBean.getMotherPhoneNo()))
                {
                	contactInfoSql+="PHONE ='"+(studentDetailBean.getMotherPhoneNo()).trim().replace("'", "''")+"',";
                }
                if(differs(editStudentBean.getMotherMobNo(),studentDetailBean.getMotherMobNo()))
                {
                	contactInfoSql+="MOBILE ='"+(studentDetailBean.getMotherMobNo()).trim().replace("'", "''")+"',";
                }
                if(differs(editStudentBean.getMotherEmail(),studentDetailBean.getMotherEmail()))
                {
                	contactInfoSql+="EMAIL ='"+(studentDetailBean.getMotherEmail()).trim().replace("'", "''")+"',";
                }
                if(differs(editStudentBean.getMotherFirstName(),studentDetailBean.getMotherFirstName()))
                {
                	contactInfoSql+="FIRST_NAME ='"+(studentDetailBean.getMotherFirstName()).trim().replace("'", "''")+"',";
                }
                if(differs(editStudentBean.getMotherMiddleName(),studentDetailBean.getMotherMiddleName()))
                {
                	contactInfoSql+="MIDDLE_NAME ='"+(studentDetailBean.getMotherMiddleName()).trim().replace("'", "''")+"',";
                }
                if(differs(editStudentBean.getMotherLastName(),studentDetailBean.getMotherLastName()))
                {
                	contactInfoSql+="LAST_NAME ='"+(studentDetailBean.getMotherLastName()).trim().replace("'", "''")+"',";
                }
                contactInfoSql+="UPDATION_FLAG ='Y',";
                contactInfoSql+="UPDATED_BY= '" + mPrefs.getStringValue("user_id", "")+"',";
        		contactInfoSql+="LAST_UPDATED_ON= '" + currentDateTime+"',";
                
                if(contactInfoSql.endsWith(","))
                	contactInfoSql =contactInfoSql.substring(0, contactInfoSql.length()-1);
                contactInfoSql += " WHERE CONTACT_ID\t ='"+motherContactId+"';";
                Log.i("info","STUDENT COMPANY INFO ACTIVITY SQL "+contactInfoSql);	
				result = db.execSQL(contactInfoSql);
				db.close();
				if(result)
				{
                     Toast.makeText(getApplicationContext(),"Successfully updated Student Personal Information", Toast.LENGTH_SHORT).show();		
				}

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if(db!=null)
                    db.close();
            }
			return result;
        }
	    
	    

	/**
	 * Follows the chosen parent user through TBL_STUDENT_PARENTS and TBL_CONTACTS_MAPPING to the
	 * contacts of each linked student, skipping GUARDIAN types. FATHER and MOTHER rows fill
	 * studentDetailBean, and every row also sets the credentials. If the parent is linked to
	 * several students, the last row of each type wins.
	 */
	protected void fillField(long userId) 

	{
		CommonSettings setting  = new CommonSettings(this);
		DataBaseHelper dbManager = new DataBaseHelper(this);
		Cursor cursor = null;
		try 
		{

			// USER_ID is selected twice, from SP and U, but the join makes them equal, so
			// whichever one getColumnIndex finds gives the same value.
			String sql=	"SELECT " +

					"  C.CONTACT_ID, C.PHONE, C.MOBILE, C.EMAIL, C.CONTACT_TYPE_ID, " +
					" T.TYPE_CODE,  C.FIRST_NAME,  C.MIDDLE_NAME,  C.LAST_NAME, " +
					"C.LAST_NAME||', '||C.FIRST_NAME||' '||C.MIDDLE_NAME AS NAME, " +
					"IFNULL(C.DB_ID,'') AS CONTACT_DB_ID, " +
					"CM.CONTACT_MAPPING_ID, CM.SOURCE_ID,  CM.SOURCE_CODE, " +
					"IFNULL(CM.DB_ID,'') AS CONTACT_MAPPING_DB_ID,  SP.STUDENT_PARENT_ID, " +
					" SP.STUDENT_ID, SP.USER_ID,  IFNULL(SP.DB_ID,'') AS STUDENT_PARENT_DB_ID,  " +
					"U.USER_ID,  U.USER_SSN,  U.USER_FIRST_NAME, U.USER_MIDDLE_NAME, U.USER_LAST_NAME," +
					" U.USER_NAME, U.PASSWORD, IFNULL(U.DB_ID,'') AS USER_DB_ID " +
					"FROM TBL_CONTACTS C , TBL_TYPES T, TBL_CONTACTS_MAPPING CM, TBL_STUDENT_PARENTS SP, TBL_USERS U " +
					" WHERE T.TYPE_ID = C.CONTACT_TYPE_ID   AND CM.CONTACT_ID = C.CONTACT_ID AND SP.STUDENT_ID = CM.SOURCE_ID " +
					" AND U.USER_ID = SP.USER_ID AND U.USER_TYPE_ID = "+ " (SELECT TYPE_ID FROM TBL_TYPES WHERE TYPE_CODE = 'PARENT')  AND T.TYPE_CODE != 'GUARDIAN' " +
					"AND U.USER_ID ="+userId;
			
			
			Log.i("info", "contact detail sql :"+sql);
			cursor = dbManager.getCursor(sql);


			
			if (cursor.moveToFirst()) 
			{
				do 
				{
					String firstName;
					String middleName;
					String lastName ;
					String profileName;
					String typeCode = cursor.getString(cursor.getColumnIndex("TYPE_CODE"));
					
					if (typeCode.equalsIgnoreCase("MOTHER"))
					{
						firstName = cursor.getString(cursor.getColumnIndex("FIRST_NAME"));
						middleName = cursor.getString(cursor.getColumnIndex("MIDDLE_NAME"));
						lastName = cursor.getString(cursor.getColumnIndex("LAST_NAME"));
						// Phone and mobile numbers are passed through getProfilePhoneNo here
						// before being stored, unlike the edit-mode loader.
						studentDetailBean.setMotherPhoneNo(setting.getProfilePhoneNo(cursor.getString(cursor.getColumnIndex("PHONE"))));
						studentDetailBean.setMotherMobNo(setting.getProfilePhoneNo(cursor.getString(cursor.getColumnIndex("MOBILE"))));
						studentDetailBean.setMotherEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
						studentDetailBean.setMotherFirstName(firstName);
						studentDetailBean.setMotherMiddleName(middleName);
						studentDetailBean.setMotherLastName(lastName);
						studentDetailBean.setMotherContactId(cursor.getLong(cursor.getColumnIndex("CONTACT_ID")));
						profileName = setting.getProfileName(firstName, middleName, lastName);
						studentDetailBean.setProfileMotherFormat(profileName);
						

					}
					else if (typeCode.equalsIgnoreCase("FATHER")) 
					{
						firstName = cursor.getString(cursor.getColumnIndex("FIRST_NAME"));
						middleName = cursor.getString(cursor.getColumnIndex("MIDDLE_NAME"));
						lastName = cursor.getString(cursor.getColumnIndex("LAST_NAME"));
						studentDetailBean.setFatherPhoneNo(setting.getProfilePhoneNo(cursor.getString(cursor.getColumnIndex("PHONE"))));
						studentDetailBean.setFatherMobNo(setting.getProfilePhoneNo(cursor.getString(cursor.getColumnIndex("MOBILE"))));
						studentDetailBean.setFatherEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
						studentDetailBean.setFatherContactId(cursor.getLong(cursor.getColumnIndex("CONTACT_ID")));
						studentDetailBean.setFatherFirstName(firstName);
						studentDetailBean.setFatherMiddleName(middleName);
						studentDetailBean.setFatherLastName(lastName);
						profileName = setting.getProfileName(firstName, middleName, lastName);
						studentDetailBean.setProfileFatherFormat(profileName);
					} 

					
					// Runs for every row, whatever its type, so the father source id, user id and
					// credentials end up holding the last row's values.
					studentDetailBean.setFatherSourceId(cursor.getLong(cursor.getColumnIndex("SOURCE_ID")));
					studentDetailBean.setFatherUserId(cursor.getLong(cursor.getColumnIndex("USER_ID")));
					String userName = cursor.getString(cursor.getColumnIndex("USER_NAME"));
					String password = cursor.getString(cursor.getColumnIndex("PASSWORD"));
					// Credentials are shown in the fields and kept in the bean, so Next and Update
					// use the parent's existing username and password.
					edt_userName.setText(userName);
					edt_password.setText(password);
					studentDetailBean.setUserName(userName);
					studentDetailBean.setPassword(password);
					
					
					
				} 
				while (cursor.moveToNext());


			}
			
			// Closed here and again in finally. The finally block also covers the path where an
			// exception skips these lines.
			if (cursor != null) 
			{
				cursor.close();
			}

			if (dbManager != null) 
			{
				dbManager.close();
			}

		} 

		catch (Exception e) 
		{
			e.printStackTrace();
		}

		finally
		{
			if (cursor != null) 
			{
				cursor.close();
			}

			if (dbManager!= null) 
			{
				dbManager.close();
			}
		}

	}
	
	
	/**
	 * Opens the contact pop-up for the father or mother button. The map is prefilled from the bean
	 * when that parent has a first name. The flag passed to showPopUp is chosen by the credential
	 * flag for a new student, and by the previous screen's editing state for an existing one.
	 */
	private void callContactPopUp(int viewId)
	{
		try 
		{
			Map<String, String> contactMap = new HashMap<String, String>();


			if(viewId==R.id.img_btn_father_details)
			{

				// Whether a parent counts as already entered is decided by first name alone. The
				// other fields may still be null in the map.
				if(studentDetailBean.getFatherFirstName()!=null)
				{
					contactMap.put("PROFILE_NAME", studentDetailBean.getProfileFatherFormat());
					contactMap.put("FIRST_NAME", studentDetailBean.getFatherFirstName());
					contactMap.put("MIDDLE_NAME", studentDetailBean.getFatherMiddleName());
					contactMap.put("LAST_NAME", studentDetailBean.getFatherLastName());
					contactMap.put("PHONE_NO", studentDetailBean.getFatherPhoneNo());
					contactMap.put("MOB_NO", studentDetailBean.getFatherMobNo());
					contactMap.put("EMAIL", studentDetailBean.getFatherEmail());

				}
				else
				{
					// With no first name, a null map is passed rather than an empty one.
					contactMap=null;
				}
				// The view id travels with the pop-up so getContactDetails can route its result to
				// the father fields.
				ContactPopUp contFatherDetails = new ContactPopUp(R.id.img_btn_father_details, this,contactMap);
				// For a new student, "Have Credentials" gives false and "Create Credentials" gives
				// true. For an existing student, view-only mode gives false.
				if(editStudentBean==null)
				{
            		if(!studentDetailBean.isCredentialFlag())
            			contFatherDetails.showPopUp(false);
            		else 
            			contFatherDetails.showPopUp(true);
            	}
            	else
            	{
            		if(!StudentCompanyInfoActivity.isEditing)
            			contFatherDetails.showPopUp(false);
            		else
            			contFatherDetails.showPopUp(true);
            	
            	}
			}
			else if(viewId==R.id.img_btn_mother_details)
			{

				if(studentDetailBean.getMotherFirstName()!=null)
				{
					contactMap.put("PROFILE_NAME", studentDetailBean.getProfileMotherFormat());
					contactMap.put("FIRST_NAME", studentDetailBean.getMotherFirstName());
					contactMap.put("MIDDLE_NAME", studentDetailBean.getMotherMiddleName());
					contactMap.put("LAST_NAME", studentDetailBean.getMotherLastName());
					contactMap.put("PHONE_NO", studentDetailBean.getMotherPhoneNo());
					contactMap.put("MOB_NO", studentDetailBean.getMotherMobNo());
					contactMap.put("EMAIL", studentDetailBean.getMotherEmail());

				}
				else
				{
					contactMap=null;
				}


				// Built with the mother button's id, so the result is routed to the mother fields
				// even though the variable name says father.
				ContactPopUp contFatherDetails = new ContactPopUp(R.id.img_btn_mother_details, this,contactMap);
				
				if(editStudentBean==null)
				{
            		if(!studentDetailBean.isCredentialFlag())
            			contFatherDetails.showPopUp(false);
            		else 
            			contFatherDetails.showPopUp(true);
            	}
            	else
            	{
            		if(!StudentCompanyInfoActivity.isEditing)
            			contFatherDetails.showPopUp(false);
            		else
            			contFatherDetails.showPopUp(true);
            	
            	}
			}

		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Wraps the current password under the key "PASSWORD", as both PASSWORD and CONFIRM_PASSWORD,
	 * for the pop-up, or passes null when the bean has no password. The chosen value returns
	 * through getPasswordFromInterface.
	 */
	private void callPasswordPopUp(int view_id)
	{
		
		
		 try
	        {
			 Map<String, Map<String, String>> passwordMap = new HashMap<String, Map<String, String>>();
	         Map<String, String> map;
	         
	            if(studentDetailBean.getPassword()!=null)
	            {
	            	map = new HashMap<String, String>();
	            	map.put("PASSWORD",studentDetailBean.getPassword());
		            map.put("CONFIRM_PASSWORD",studentDetailBean.getPassword());
		            passwordMap.put("PASSWORD", map);
	            }
	            else
	            {
	            	passwordMap=null;
	            }
	            PopUp popUp = new PopUp(R.id.edt_student_password, this, passwordMap, 1);
	            popUp.showPopUp(applicationObj);

	        } catch (Exception e)
	        {
	            e.printStackTrace();
	        }
		
	}
	
	 /**
	  * Runs three checks in order: mandatory fields, then all five required father values
	  * non-null, then the same for the mother. Only when all pass does it store the credentials
	  * and open StudentLoginInfoActivity. Middle names are not required, and empty strings pass
	  * because only null is checked.
	  */
	 private void startNextActivity()
	    {
	        try
	        {
	        	// Backgrounds are reset before validation, so a mark left by an earlier failed
	        	// attempt does not remain once the field is filled.
	        	edt_userName.setBackgroundResource(R.drawable.edittext_boundary);
				edt_password.setBackgroundResource(R.drawable.edittext_boundary);
				boolean hasNoError = ValidateFields.validateMandatoryFields(findViewById(android.R.id.content), true);
				if(hasNoError)
				{
					if(studentDetailBean.getFatherFirstName()!=null&&studentDetailBean.getFatherLastName()!=null
							&&studentDetailBean.getFatherPhoneNo()!=null&&studentDetailBean.getFatherMobNo()!=null
							&&studentDetailBean.getFatherEmail()!=null)
					{
						if(studentDetailBean.getMotherFirstName()!=null&&studentDetailBean.getMotherLastName()!=null
								&&studentDetailBean.getMotherPhoneNo()!=null&&studentDetailBean.getMotherMobNo()!=null
								&&studentDetailBean.getMotherEmail()!=null)
						{
							// Stores the typed credentials in the bean before the next screen
							// starts.
							setValue();
							Intent nextIntent = new Intent(this, StudentLoginInfoActivity.class);
				            startActivity(nextIntent); 
				            
						}
						else
						{
							// A single neutral button that only dismisses the alert. The user
							// stays on this screen to fill the missing parent.
							AlertDialog alert = new AlertDialog.Builder(this).create();
						    alert.setTitle("Alert!!!");
						    alert.setMessage("First fill mother detail");
						    alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() 
						    {
								public void onClick(DialogInterface dialog, int which) 
								{
									
									dialog.dismiss();
								}
							});
						    alert.show();
						    
						}
					}
					else
					{
						AlertDialog alert = new AlertDialog.Builder(this).create();
					    alert.setTitle("Alert!!!");
					    alert.setMessage("First fill father details");
					    alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() 
					    {
							public void onClick(DialogInterface dialog, int which) 
							{
								
								dialog.dismiss();
							}
						});
					    alert.show();
					}
				}
	        } 
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }

	    }
	    
	    
	    /**
	     * Copies both credential fields' text into studentDetailBean, untrimmed. It is used by
	     * Next and Update, and any exception is printed and ignored.
	     */
	    private void setValue()
	    {
	    	try
	    	{
	    	studentDetailBean.setUserName(edt_userName.getText().toString());
	    	studentDetailBean.setPassword(edt_password.getText().toString());
	    	}
	    	catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
	    	
	    }

	

	/**
	 * Callback from ContactPopUp. The view id it was created with selects the father or mother
	 * fields, and any other id is ignored. The parameters arrive as mobNo before phoneNo, and each
	 * goes to its matching setter.
	 */
	@Override
	public void getContactDetails(int viewId, String firstName, String middleName,
			String lastName, String mobNo, String phoneNo, String email,
			String profileName) 
	{
		
		switch(viewId)
		{
		case R.id.img_btn_father_details:
			studentDetailBean.setFatherFirstName(firstName);
			studentDetailBean.setFatherMiddleName(middleName);
			studentDetailBean.setFatherLastName(lastName);
			studentDetailBean.setProfileFatherFormat(profileName);
			studentDetailBean.setFatherPhoneNo(phoneNo);
			studentDetailBean.setFatherMobNo(mobNo);
			studentDetailBean.setFatherEmail(email);
			Log.i("info","father Details firstName:"+firstName+" middleName :"+middleName+" lastName :"+lastName+" mobNo :"+mobNo+" phoneNo :"+phoneNo+" email :"+email);
			break;
		
		case R.id.img_btn_mother_details:
			studentDetailBean.setMotherFirstName(firstName);
			studentDetailBean.setMotherMiddleName(middleName);
			studentDetailBean.setMotherLastName(lastName);
			studentDetailBean.setProfileMotherFormat(profileName);
			studentDetailBean.setMotherPhoneNo(phoneNo);
			studentDetailBean.setMotherMobNo(mobNo);
			studentDetailBean.setMotherEmail(email);
			Log.i("info","mother Details :"+firstName+" middleName :"+middleName+" lastName :"+lastName+" mobNo :"+mobNo+" phoneNo :"+phoneNo+" email :"+email);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Required by the pop-up interface. Addresses are not used on this screen.
	 */
	@Override
	public void getAddressFromInterface(int view_id, String address1,String address2, String state_id,
            String country_id, String state, String country, String city,
            String zipCode, String fullAddress, double latitude,
            double longitude, String geofenceName) {
		
	}
	
	/**
	 * Required by the pop-up interface and left empty here.
	 */
	@Override
	public void getNameFromInterface(int view_id, String firstName,
			String middleName, String lastName, String profileTypeName) {
		
	}

	/**
	 * The bean receives the password as given, while the field shows it trimmed. For " abc ", the
	 * bean holds " abc " until setValue on Next or Update overwrites it with the field text "abc".
	 */
	@Override
	public void getPasswordFromInterface(int view_id,
			String password) 
	{
		studentDetailBean.setPassword(password);
		edt_password.setText(password.trim());
	}

	/**
	 * Adds nothing to the default back behaviour. Unsaved input on this screen is not copied to
	 * the bean.
	 */
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
}
