/*
 * Registers a new tag from a pop-up form. On submit it maps the checked radio button to a tag type
 * and inserts a row into TBL_TAGS. When a network is present it then sends the same data as a SOAP
 * AddTags request, passing the method name handleTagData to the web service handler with it.
 * handleTagData reads the reply, writes the returned server id into the local row through
 * updateTableTags, and opens TagCardsActivity on success. The local insert must come first,
 * because its row id is sent as x_LOCAL_TAG_ID and comes back to locate the row to update.
 */
package com.fenterex.admin;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenterex.R;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class TagRegistrationActivity extends Activity implements View.OnClickListener{

	/**
	 * Source of the user_id and company_id strings stored in each new local row; it is set in
	 * onCreate, before any click can reach insertInTag.
	 */
	private AppPreferences mPrefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPrefs = AppPreferences.getAppPreferences(this);
		setContentView(R.layout.tag_pop_up);
		
		//references of buttons
		Button btn_submit = (Button)findViewById(R.id.btn_submit);
		Button btn_cancel = (Button)findViewById(R.id.btn_cancel);
		
		btn_cancel.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Handles only the two buttons of the tag_pop_up layout; any other view id falls through the
	 * switch with no action.
	 */
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_submit :
				
				//call method to insert values in tbl_tags
				insertInTag();
				break;
				
			case R.id.btn_cancel :
				
				//move to TagCardsActivity
				Intent returnIntent = new Intent(this,TagCardsActivity.class);
				// REORDER_TO_FRONT brings an already running TagCardsActivity forward instead of
				// starting another copy; this activity is not finished here.
				returnIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(returnIntent);
				break;
		}
	}

	/**
	 * Builds one TBL_TAGS row from the form and hands its new row id to syncTagWithDatabase. Any
	 * exception thrown before the insert returns is printed, and then neither the insert nor the
	 * sync happens.
	 */
	private void insertInTag() {
		try {
			
			//get radio button selected
			RadioGroup tagTypeGroup = (RadioGroup)findViewById(R.id.radio_tag_type);
			int checkedId = tagTypeGroup.getCheckedRadioButtonId();
			RadioButton radio_type_button = (RadioButton)findViewById(checkedId);

			String typeName ;	
			// Only a label equal to DRIVER, ignoring case, selects USER TAG; every other checked
			// button maps to STUDENT TAG.
			if(radio_type_button.getText().toString().equalsIgnoreCase("DRIVER"))
				typeName = "USER TAG";
			else 
				typeName = "STUDENT TAG";
			
			Log.i("info","type nAME :"+typeName);
			
			CommonDao commonDao = new CommonDao();
			// The type name is resolved to its id through CommonDao; that id is stored locally and
			// also sent to the server as x_TAG_TYPE_ID.
			String tagTypeId = commonDao.getTypeId(typeName, TagRegistrationActivity.this);
			
			ApplicationClass applicationObj = (ApplicationClass)getApplication();
			
			ClearableEditText edt_tag_number_val = (ClearableEditText)findViewById(R.id.edt_tag_number_val);
			ClearableEditText edt_tag_description_val = (ClearableEditText)findViewById(R.id.edt_tag_description_val);
			
			//get date time 
			long dateTime = DateTimeConverterFunction.getDefaultSecond();
			
			// Start, end, creation and update times all take the same dateTime, and the same value
			// is later sent as a string in the SOAP bean, so both sides carry identical times.
			ContentValues insertValues = new ContentValues();
			
			String tagNo = edt_tag_number_val.getText().toString().trim();
			String tagDesc = edt_tag_description_val.getText().toString().trim();
			insertValues.put("TAG_NUMBER", tagNo);
			insertValues.put("TAG_DESCRIPTION", tagDesc);
			insertValues.put("STATUS", "A");
			insertValues.put("START_DATE", dateTime);
			insertValues.put("END_DATE", dateTime);
			insertValues.put("CREATED_BY", mPrefs.getStringValue("user_id", ""));
			insertValues.put("CREATED_ON", dateTime);
			insertValues.put("UPDATED_BY", mPrefs.getStringValue("user_id", ""));
			insertValues.put("LAST_UPDATED_ON", dateTime);
			insertValues.put("TAG_TYPE_ID", tagTypeId);
			insertValues.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));
			// DB_ID starts empty and is filled only by updateTableTags after the server answers,
			// so a row whose sync never gets a reply keeps it empty.
			insertValues.put("DB_ID", "");
			insertValues.put("UPDATION_FLAG", "N");
			insertValues.put("SERVER_CREATED_ON_DATE", "");
			
			// The returned row id is cast to int for the sync; the server echoes it back so the
			// reply can find this row.
			long tag_id = new DataBaseCommonFunction().insertValues("TBL_TAGS", insertValues, TagRegistrationActivity.this);
			
			syncTagWithDatabase(tagNo, tagDesc, tagTypeId,(int)tag_id, applicationObj,dateTime+"");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Wraps a single x_TAG_ADD_BEAN inside a Tag_Array object and puts that one array in a list
	 * for the AddTags call. Company, user and device ids come from ApplicationClass getters, not
	 * from the preference values stored in the local row.
	 */
	private void syncTagWithDatabase(String tagno,String tagDesc,String tag_type_id,int localTagId,ApplicationClass applicationObj,String dateTime)
	{	
		try 
		{
			Log.i("info","at syncTagWithDatabase method");
			String webMethod = "AddTags";
			List<SoapObject> tag_list = new ArrayList<SoapObject>();

			SoapObject tagArray=new SoapObject("", "Tag_Array"); //tag bean array 
			
			SoapObject tagBean = new SoapObject("", "x_TAG_ADD_BEAN");
        
			tagBean.addProperty("x_COMPANY_ID",applicationObj.getCompanyDbId());
			tagBean.addProperty("x_CREATED_BY",applicationObj.getUserDbId());
			tagBean.addProperty("x_CREATED_ON",dateTime);
			tagBean.addProperty("x_DEVICE_ID",applicationObj.getDeviceDbId());
			tagBean.addProperty("x_END_DATE",dateTime);
			tagBean.addProperty("x_LAST_UPDATED_ON",dateTime);
			tagBean.addProperty("x_LOCAL_TAG_ID",localTagId+"");
			tagBean.addProperty("x_START_DATE",dateTime);
			tagBean.addProperty("x_STATUS","A");
			tagBean.addProperty("x_TAG_DESCRIPTION",tagDesc);
			tagBean.addProperty("x_TAG_NUMBER",tagno);
			tagBean.addProperty("x_TAG_TYPE_ID",tag_type_id);
			tagBean.addProperty("x_UPDATED_BY",applicationObj.getUserDbId());
	 
			tagArray.addSoapObject(tagBean);	//add tag bean object
			
			tag_list.add(tagArray);
			
			// Without a network nothing is queued here; the row stays local and only the log
			// records it.
			if(CommonFunction.isNetworkAvailable(TagRegistrationActivity.this))
			{
				WebServiceHandler.getServiceInstance(TagRegistrationActivity.this).initWebService(webMethod, "handleTagData", tag_list);
			}
			else
			{
				Log.i("info","No network in syncTagWithDatabase; tag kept locally with empty DB_ID");
			}
		} catch (Exception e) 
		{
			Log.i("info","Exception in syncTagWithDatabase: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the AddTags reply. Only the first map of the filtered list is examined, and the local
	 * row is updated only if that map contains x_RESULT. An empty list makes get(0) throw, and the
	 * catch prints it.
	 */
	public void handleTagData(SoapObject result)
	{
		List<Map<String, Object>> response = WebServiceHandler.filterResponseToList(result);
		
		try {
			if(response.size()==-1)
			{}
			else
			{
				if(response.get(0).keySet().contains("x_RESULT"))
				{
					// A true result from updateTableTags opens TagCardsActivity without flags; a
					// failed update leaves the user on this screen.
					boolean flag = updateTableTags(response.get(0));
					if(flag)
					{
						Intent intent = new Intent(TagRegistrationActivity.this, TagCardsActivity.class);
						
						startActivity(intent);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Writes the server id x_TAG_ID into DB_ID of the row whose TAG_ID equals the echoed
	 * x_LOCAL_TAG_ID, and refreshes LAST_UPDATED_ON. For example, x_TAG_ID 57 and x_LOCAL_TAG_ID
	 * 12 give update TBL_TAGS set DB_ID = '57' ... where TAG_ID = '12'. A missing key throws on
	 * toString; the exception is caught and false is returned.
	 */
	private boolean updateTableTags(Map<String, Object> map) 
	{
		boolean flag = false;
		DataBaseHelper dbh = null;
		try
		{
			long dateTime = DateTimeConverterFunction.getDefaultSecond();
			String sqlQuery;
			// quotes are doubled so server values cannot break out of the SQL literals
			String dbId = map.get("x_TAG_ID").toString().replace("'", "''");
			String id = map.get("x_LOCAL_TAG_ID").toString().replace("'", "''");
			
			
			sqlQuery = "update TBL_TAGS set DB_ID = '"+dbId+"', LAST_UPDATED_ON = '"+dateTime+"' where TAG_ID = '"+id+"' ";
			
			dbh = new DataBaseHelper(TagRegistrationActivity.this);
			// flag holds whatever DataBaseHelper.execSQL reports, and it stays false if anything
			// above throws.
			flag = dbh.execSQL(sqlQuery);
			dbh.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(dbh != null)
				dbh.close();
		}
		return flag;
	}

}
