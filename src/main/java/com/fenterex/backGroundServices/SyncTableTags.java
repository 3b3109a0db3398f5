/*
 * Downloads tags for the current company from a SOAP service, one page at a time, and stores each
 * tag not yet present in TBL_TAGS. syncTagData chooses the starting CREATED_ON and callWebService
 * sends it together with the company's server id. tagHandler receives each reply, inserts its
 * beans through insertInTableTags and then either requests the next page or starts the students
 * sync. Creator and updater server ids are translated to local USER_ID values before insert. The
 * dbManager field is reassigned by each method that opens the database.
 */
package com.fenterex.backGroundServices;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.admin.DashboardActivity;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ksoap2.serialization.SoapObject;

public class SyncTableTags
{

/**
 * Each method that opens the database reassigns this with a new helper and closes that helper when
 * done.
 */
private DataBaseHelper dbManager;

ApplicationClass app = null;

Context c;

private AppPreferences mPrefs;

/**
 * The argument must be a Context whose application object is an ApplicationClass, or the casts
 * throw ClassCastException.
 */
public SyncTableTags(Object object)
{
	c = (Context) object;

	mPrefs = AppPreferences.getAppPreferences(c);
	
	app = (ApplicationClass) c.getApplicationContext();
}

public void syncTagData()
{
		Cursor cursor = null;
		try
		{
			app = (ApplicationClass) c.getApplicationContext();
			// Without a stored company id or without network, nothing is requested and the
			// progress dialog is closed.
			if (!mPrefs.getStringValue("company_id","").equalsIgnoreCase(""))
			{
				if (CommonFunction.isNetworkAvailable(c))
				{
			   		dbManager = new DataBaseHelper(c);
			   		// Null means fetch from the start. An incremental run on an empty table
			   		// instead gets '' from IFNULL, and that empty value is still sent.
			   		String lastRecordCreatedOn = null;

			   		String previousIdentifier = app.getPreviousLoginIdentifier();

		   			String currentIdentifire = app.getCurrentLoginIdentifier();

		   		 	String count = mPrefs.getStringValue("count","");

			   		// Syncs incrementally only when the same kind of user logs in again with count
			   		// "2", or when DRIVER is followed by ADMIN. For example, previous DRIVER and
			   		// current ADMIN queries the newest CREATED_ON whatever the count.
			   		if ((previousIdentifier.equalsIgnoreCase(currentIdentifire) && count.equalsIgnoreCase("2")) || (previousIdentifier.equalsIgnoreCase("DRIVER") && currentIdentifire.equalsIgnoreCase("ADMIN")))
			   		{
						String sql = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON FROM TBL_TAGS WHERE COMPANY_ID = " + mPrefs.getStringValue("company_id","") ;

						Log.i("info","sql at syncTagData " + sql );

						cursor = dbManager.getCursor(sql);

						if (cursor.moveToFirst())
						{
							lastRecordCreatedOn = cursor.getString(cursor.getColumnIndex("CREATED_ON"));

							Log.i("info ","lastRecordCreatedOn " + lastRecordCreatedOn );
						}
						
						if (cursor != null)
						cursor.close();
						
						if (dbManager != null)
						dbManager.close();
			   		}
					
					Log.i("info", "Before calling web services for syncTagData");


					// The reply is delivered to tagHandler rather than returned here.
					callWebService(lastRecordCreatedOn);


					Log.i("info", "After calling web services for syncTagData");

				}
				else
				{
					if (DashboardActivity.progress_dialog != null)
					DashboardActivity.progress_dialog.dismiss();

				}
			}
			else
			{
				if (DashboardActivity.progress_dialog != null)
				DashboardActivity.progress_dialog.dismiss();
			}
	}
	catch (Exception exception)
	{
		if (DashboardActivity.progress_dialog != null)
		DashboardActivity.progress_dialog.dismiss();

		exception.printStackTrace();
	}
	finally
	{
		if (cursor != null)
		cursor.close();
		
		if (dbManager != null)
		dbManager.close();
	}
}

/**
 * Method for insert the record in table
 * @param soapObject tag bean received from the sync service
 * 
 */
private void insertInTableTags(SoapObject soapObject)
{
	Cursor cursor = null;
	try
	{
		dbManager = new DataBaseHelper(c);
		CommonFunction commonFunction = new CommonFunction();
		Map<String, String> map = commonFunction.getKeyWithValues(soapObject);
		Set<String> propertiesName = map.keySet();
		// A bean without x_TAG_ID throws here; the catch logs it and the bean is skipped.
		String X_TAG_ID = map.get("x_TAG_ID").toString();
		// An existing DB_ID leaves the stored tag as it is; nothing is updated, so a repeated page
		// inserts no duplicate.
		String sql = "select * from TBL_TAGS where DB_ID = " + DatabaseUtils.sqlEscapeString(X_TAG_ID);
		Log.i("info", "calculate for exist " + sql);
		cursor = dbManager.getCursor(sql);
		if (cursor.moveToFirst())
		{
			Log.i("info", "calculate for exist Tag is exist");
		}
		else
		{
			Log.i("info", "calculate for exist Tag is not exist");
			cursor.close();
			String X_TAG_NUMBER = "";
			String X_TAG_DESCRIPTION = "";
			String X_STATUS = "";
			String X_START_DATE = "";
			String X_END_DATE = "";
			String X_CREATED_BY = "";
			String X_CREATED_ON = "";
			String X_UPDATED_BY = "";
			String X_LAST_UPDATED_ON = "";
			String X_TAG_TYPE_ID = "";

			// Absent optional fields stay empty. The test searches the key set's text form, so a
			// name counts as present when it appears inside any key.
			if (propertiesName.toString().contains("x_CREATED_BY"))
			X_CREATED_BY = map.get("x_CREATED_BY").toString();

			if (propertiesName.toString().contains("x_CREATED_ON"))
			X_CREATED_ON = map.get("x_CREATED_ON").toString();

			if (propertiesName.toString().contains("x_LAST_UPDATED_ON"))
			X_LAST_UPDATED_ON = map.get("x_LAST_UPDATED_ON").toString();

			if (propertiesName.toString().contains("x_START_DATE"))
			X_START_DATE = map.get("x_START_DATE").toString();

			if (propertiesName.toString().contains("x_END_DATE"))
			{
				X_END_DATE = map.get("x_END_DATE").toString();
				// The text anyType{} is stored as an empty END_DATE.
				if(X_END_DATE.equalsIgnoreCase("anyType{}"))
				{
					X_END_DATE = "";
				}
			}
			

			if (propertiesName.toString().contains("x_STATUS"))
			X_STATUS = map.get("x_STATUS").toString();

			if (propertiesName.toString().contains("x_TAG_DESCRIPTION"))
			X_TAG_DESCRIPTION = map.get("x_TAG_DESCRIPTION").toString();

			if (propertiesName.toString().contains("x_TAG_ID"))
			X_TAG_ID = map.get("x_TAG_ID").toString();

			if (propertiesName.toString().contains("x_TAG_NUMBER"))
			X_TAG_NUMBER = map.get("x_TAG_NUMBER").toString();

			if (propertiesName.toString().contains("x_TAG_TYPE_ID"))
			X_TAG_TYPE_ID = map.get("x_TAG_TYPE_ID").toString();

			if (propertiesName.toString().contains("x_UPDATED_BY"))
			X_UPDATED_BY = map.get("x_UPDATED_BY").toString();

			// Creator and updater server ids become local USER_ID values; an unmatched id is kept
			// as sent.
			sql = "select USER_ID from TBL_USERS where DB_ID = " + DatabaseUtils.sqlEscapeString(X_CREATED_BY);
			cursor = dbManager.getCursor(sql);
			if (cursor.moveToFirst())
			{
				X_CREATED_BY = cursor.getString(cursor.getColumnIndex("USER_ID"));
			}
			if (cursor != null)
			cursor.close();

			sql = "select USER_ID from TBL_USERS where DB_ID = " + DatabaseUtils.sqlEscapeString(X_UPDATED_BY);
			cursor = dbManager.getCursor(sql);
			if (cursor.moveToFirst())
			{
				X_UPDATED_BY = cursor.getString(cursor.getColumnIndex("USER_ID"));
			}
			if (cursor != null)
			cursor.close();

			ContentValues contentValues = new ContentValues();
			contentValues.put("TAG_NUMBER", X_TAG_NUMBER);
			contentValues.put("TAG_DESCRIPTION", X_TAG_DESCRIPTION);
			contentValues.put("STATUS", X_STATUS);
			contentValues.put("START_DATE", X_START_DATE);
			contentValues.put("END_DATE", X_END_DATE);
			contentValues.put("CREATED_BY", X_CREATED_BY);
			contentValues.put("CREATED_ON", X_CREATED_ON);
			contentValues.put("UPDATED_BY", X_UPDATED_BY);
			contentValues.put("LAST_UPDATED_ON", X_LAST_UPDATED_ON);
			// TAG_TYPE_ID is stored as sent, without a local lookup.
			contentValues.put("TAG_TYPE_ID", X_TAG_TYPE_ID);
			contentValues.put("COMPANY_ID", mPrefs.getStringValue("company_id",""));
			// DB_ID holds the server id; SyncTableTagMappings matches on it to resolve a mapping's
			// local TAG_ID.
			contentValues.put("DB_ID", X_TAG_ID);

			dbManager.insert("TBL_TAGS", contentValues);

		}
		if (cursor != null)
		cursor.close();
		if (dbManager != null)
		dbManager.close();

	}
	catch (Exception exception)
	{
		exception.printStackTrace();
	}
	finally
	{
		if (cursor != null)
		cursor.close();
		if (dbManager != null)
		dbManager.close();
	}
}

/**
 * Method for call web service
 * @param string last synced CREATED_ON, or null to fetch from the start
 * 
 */

private void callWebService(String string)
{
	try
	{
		Map<String, String> keyValue = new HashMap<String, String>();
		keyValue.put("companyId", app.getCompanyDbId());
		// Only null leaves out lastRecordCreatedOn; an empty string is still sent.
		if(string != null)
		{
			keyValue.put("lastRecordCreatedOn", string);
		}

		WebServiceHandler webServiceHandler = WebServiceHandler.getServiceInstance(this, c);

		// The second argument matches the name of tagHandler, which receives the reply, so the two
		// must change together.
		webServiceHandler.initWebService("syncTBL_TAGS", "tagHandler", keyValue);
	}
	catch (Exception exception)
	{
		if (DashboardActivity.progress_dialog != null)
		DashboardActivity.progress_dialog.dismiss();

		exception.printStackTrace();
	}
}

/**
 * Method for handle the response
 * @param soapObject response of the tags sync service
 * 
 */
public void tagHandler(SoapObject soapObject)
{

	// Only the first map of the list is read; it carries both the beans and the x_RESULT paging
	// flag.
	List<Map<String, Object>> listMap = WebServiceHandler.filterResponseToList(soapObject);
	Cursor cursor = null;
	try
	{
		if (listMap.size() != 0)
		{
			Log.i("info1", "response.size() at  sync table tag " + listMap.size());


			Set<String> propertiesName = listMap.get(0).keySet();

			if (propertiesName.contains("x_TAG_BEAN"))
			{
				Set<String> set = listMap.get(0).keySet();
				// Each key containing x_TAG_BEAN holds one tag, so the whole page is inserted
				// before the paging flag is checked.
				for (Object object : set)
				{
					if (object.toString().contains("x_TAG_BEAN"))
					{
						SoapObject soapObject2 = (SoapObject) listMap.get(0).get(object);
						insertInTableTags(soapObject2);
					}
				}
			}

			if (propertiesName.contains("x_RESULT"))
			{
				// More Records Existing requests the next page from the newest CREATED_ON now
				// stored, which counts the rows just inserted.
				if (listMap.get(0).get("x_RESULT").toString().equalsIgnoreCase("More Records Existing"))
				{
					dbManager = new DataBaseHelper(c);
					String lastRecordCreatedOn = "";
					String sql = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON FROM TBL_TAGS WHERE COMPANY_ID = " + mPrefs.getStringValue("company_id","") ;

					Log.i("info","sql at syncTagData " + sql );

					cursor = dbManager.getCursor(sql);

					if (cursor.moveToFirst())
					{
						lastRecordCreatedOn = cursor.getString(cursor.getColumnIndex("CREATED_ON"));

						Log.i("info ","lastRecordCreatedOn " + lastRecordCreatedOn );
					}
					if (cursor != null)
					cursor.close();
					if (dbManager != null)
					dbManager.close();
					callWebService(lastRecordCreatedOn);
					
				}
				else if (listMap.get(0).get("x_RESULT").toString().equalsIgnoreCase("No More Records"))
				{
					// No More Records starts the students sync; any other x_RESULT value, or none,
					// leaves the method without another call.
					Log.i("info1", "Before calling SyncStudentOperation");

					SyncStudentOperation syncStudentOperation = new SyncStudentOperation(c);
					syncStudentOperation.syncStudents();
				}

			}
		}
		else
		{
			// An empty response is treated like No More Records and moves on to the students sync.
			Log.i("info1", "Before calling SyncStudentOperation");
			SyncStudentOperation syncStudentOperation = new SyncStudentOperation(c);
			syncStudentOperation.syncStudents();
		}

	}
	catch (Exception exception)
	{
		if (DashboardActivity.progress_dialog != null)
		DashboardActivity.progress_dialog.dismiss();

		exception.printStackTrace();
	}
	finally
	{
		if (cursor != null)
		cursor.close();
		if (dbManager != null)
		dbManager.close();
	}

}
}
