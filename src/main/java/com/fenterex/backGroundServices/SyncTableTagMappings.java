/*
 * Downloads tag mappings for the current company from a SOAP service, one page at a time, and
 * copies each new mapping into the local TBL_TAG_MAPPINGS table. syncTagMappingData chooses a
 * starting CREATED_ON and callWebService sends it. Each reply arrives in tagMappingHandler, which
 * inserts every bean through insertInTableTagMappings. It then either requests the next page from
 * the newest stored CREATED_ON or starts the student parents sync. Before insert, server ids in a
 * bean are translated to local row ids through TBL_TAGS, TBL_USERS and TBL_VEHICLES, and paths
 * that end the chain here dismiss the dashboard's shared progress dialog.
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

public class SyncTableTagMappings
{

/**
 * Shared by all three methods that open the database: each one reassigns it with a new helper and
 * closes that helper when done.
 */
private DataBaseHelper dbManager;

/**
 * Supplies the login identifiers and the company's server id; set in the constructor and again at
 * the start of each sync.
 */
ApplicationClass app = null;
Context c;

private AppPreferences mPrefs;

/**
 * The argument must be a Context whose application object is an ApplicationClass, or the casts
 * throw ClassCastException.
 */
public SyncTableTagMappings(Object context)
{
	c = (Context) context;
	mPrefs = AppPreferences.getAppPreferences(c);
	
	app = (ApplicationClass) c.getApplicationContext();
}

public void syncTagMappingData()
{
	Cursor cursor = null;
	
	try
	{
		app = (ApplicationClass) c.getApplicationContext();
		// Nothing is requested without a stored company id or without network; both cases only
		// close the progress dialog.
		if (!mPrefs.getStringValue("company_id","").equalsIgnoreCase(""))
		{
			if (CommonFunction.isNetworkAvailable(c))
			{
				dbManager = new DataBaseHelper(c);
				
				String lastRecordCreatedOn = "";

		   		String previousIdentifier = app.getPreviousLoginIdentifier();

	   			String currentIdentifire = app.getCurrentLoginIdentifier();

	   		 	String count = mPrefs.getStringValue("count","");

		   		// Syncs incrementally only when the same kind of user logs in again with count
		   		// "2", or when a DRIVER login is followed by an ADMIN one. Otherwise
		   		// lastRecordCreatedOn stays empty and the whole company's mappings are requested.
		   		// For example, previous ADMIN, current ADMIN and count "1" skips the query and
		   		// fetches from the start.
		   		if ((previousIdentifier.equalsIgnoreCase(currentIdentifire) && count.equalsIgnoreCase("2")) || (previousIdentifier.equalsIgnoreCase("DRIVER") && currentIdentifire.equalsIgnoreCase("ADMIN")))
		   		{
					// IFNULL turns an empty table into '', so one row always comes back, holding
					// either the newest CREATED_ON or an empty string; an empty string makes
					// callWebService leave out the filter.
					String sql = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON FROM TBL_TAG_MAPPINGS WHERE COMPANY_ID = " + mPrefs.getStringValue("company_id","");

					Log.i("info","sql at syncTagMappingData " + sql );

					cursor = dbManager.getCursor(sql);

					if (cursor.moveToFirst())
					{
						lastRecordCreatedOn = cursor.getString(cursor.getColumnIndex("CREATED_ON"));

						Log.i("info ","lastRecordCreatedOn " + lastRecordCreatedOn );
					}
					
					if (cursor != null)
					cursor.close();
					
					// The helper is closed before the request, so the response handler opens its
					// own.
					if (dbManager != null)
					dbManager.close();
		   		}

				Log.i("info", "Before calling web services for syncTagMappingData");

				// The reply is delivered to tagMappingHandler rather than returned here.
				callWebService(lastRecordCreatedOn);

				Log.i("info", "After calling web services for syncTagMappingData");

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
 * Adds one mapping bean unless a row with the same DB_ID is already stored. Existing rows are left
 * unchanged, so a page that repeats a mapping inserts no duplicate.
 */
private void insertInTableTagMappings(SoapObject soapObject)
{
	Cursor cursor = null;
	try
	{
		dbManager = new DataBaseHelper(c);
		CommonFunction commonFunction = new CommonFunction();
		Map<String, String> map = commonFunction.getKeyWithValues(soapObject);
		Set<String> propertiesName = map.keySet();
		// A bean without x_TAG_MAPPING_ID throws here; the catch logs it and the bean is skipped.
		String x_TAG_MAPPING_ID = map.get("x_TAG_MAPPING_ID").toString();
		String sql = "select ASSOCIATION_ID from TBL_TAG_MAPPINGS where DB_ID = " + DatabaseUtils.sqlEscapeString(x_TAG_MAPPING_ID);
		Log.i("info", "sql At insertInTableTagMappings" + sql);
		cursor = dbManager.getCursor(sql);
		if (!cursor.moveToFirst())
		{
			String x_TAG_ID = "";
			String x_SOURCE_ID = "";
			String x_SOURCE_TYPE = "";
			String x_STATUS = "";
			String x_START_DATE = "";
			String x_END_DATE = "";
			String x_CREATED_BY = "";
			String x_CREATED_ON = "";
			String x_UPDATED_BY = "";
			String x_LAST_UPDATED_ON = "";
			

			// Optional fields keep an empty string when absent. The test searches the key set's
			// text form, so a name counts as present when it appears inside any key.
			if (propertiesName.toString().contains("x_CREATED_BY"))
			x_CREATED_BY = map.get("x_CREATED_BY").toString();

			if (propertiesName.toString().contains("x_CREATED_ON"))
			x_CREATED_ON = map.get("x_CREATED_ON").toString();

			if (propertiesName.toString().contains("x_UPDATED_BY"))
			x_UPDATED_BY = map.get("x_UPDATED_BY").toString();

			if (propertiesName.toString().contains("x_END_DATE"))
			{
				x_END_DATE = map.get("x_END_DATE").toString();
				// The text anyType{} is stored as an empty END_DATE.
				if(x_END_DATE.equalsIgnoreCase("anyType{}"))
				{
					x_END_DATE = "";
				}
			}
			
			if (propertiesName.toString().contains("x_LAST_UPDATED_ON"))
			x_LAST_UPDATED_ON = map.get("x_LAST_UPDATED_ON").toString();

			if (propertiesName.toString().contains("x_SOURCE_ID"))
			x_SOURCE_ID = map.get("x_SOURCE_ID").toString();

			if (propertiesName.toString().contains("x_SOURCE_TYPE"))
			x_SOURCE_TYPE = map.get("x_SOURCE_TYPE").toString();

			if (propertiesName.toString().contains("x_START_DATE"))
			x_START_DATE = map.get("x_START_DATE").toString();

			if (propertiesName.toString().contains("x_STATUS"))
			x_STATUS = map.get("x_STATUS").toString();


			if (propertiesName.toString().contains("x_TAG_ID"))
			x_TAG_ID = map.get("x_TAG_ID").toString();

			// The tag's server id is replaced by the local TAG_ID; when no tag with that DB_ID is
			// stored, TAG_ID is inserted as an empty string.
			sql = "SELECT TAG_ID from TBL_TAGS WHERE DB_ID = " + DatabaseUtils.sqlEscapeString(x_TAG_ID);
			Log.i("info", "Sql at tag " + sql);
			String tagId = "";
			cursor.close();
			cursor = dbManager.getCursor(sql);
			if (cursor.moveToFirst())
			{
				tagId = cursor.getString(cursor.getColumnIndex("TAG_ID"));
			}
			if (cursor != null)
			cursor.close();

			// Creator and updater server ids become local USER_ID values; when no user matches,
			// the server id itself is kept.
			sql = "select USER_ID from TBL_USERS where DB_ID = " + DatabaseUtils.sqlEscapeString(x_CREATED_BY);
			cursor = dbManager.getCursor(sql);

			if (cursor.moveToFirst())
			{
				x_CREATED_BY = cursor.getString(cursor.getColumnIndex("USER_ID"));
			}
			if (cursor != null)
			cursor.close();

			sql = "select USER_ID from TBL_USERS where DB_ID = " + DatabaseUtils.sqlEscapeString(x_UPDATED_BY);

			cursor = dbManager.getCursor(sql);

			if (cursor.moveToFirst())
			{
				x_UPDATED_BY = cursor.getString(cursor.getColumnIndex("USER_ID"));
			}
			if (cursor != null)
			cursor.close();

			// SOURCE_TYPE picks the lookup table case-insensitively: "driver" resolves SOURCE_ID
			// in TBL_USERS, and any other value, including empty, resolves it in TBL_VEHICLES. An
			// unmatched id is kept as sent.
			if (x_SOURCE_TYPE.equalsIgnoreCase("DRIVER"))
			{
				sql = "select USER_ID from TBL_USERS where DB_ID = " + DatabaseUtils.sqlEscapeString(x_SOURCE_ID);

				cursor = dbManager.getCursor(sql);

				if (cursor.moveToFirst())
				{
					x_SOURCE_ID = cursor.getString(cursor.getColumnIndex("USER_ID"));
				}

			}
			else
			{
				sql = "select VEHICLE_ID from TBL_VEHICLES where DB_ID = " + DatabaseUtils.sqlEscapeString(x_SOURCE_ID);
				cursor = dbManager.getCursor(sql);
				if (cursor.moveToFirst())
				{
					x_SOURCE_ID = cursor.getString(cursor.getColumnIndex("VEHICLE_ID"));
				}

			}
			if (cursor != null)
			cursor.close();
			ContentValues contentValues = new ContentValues();
			contentValues.put("TAG_ID", tagId);
			contentValues.put("SOURCE_ID", x_SOURCE_ID);
			contentValues.put("SOURCE_TYPE", x_SOURCE_TYPE);
			contentValues.put("STATUS", x_STATUS);
			contentValues.put("START_DATE", x_START_DATE);
			contentValues.put("END_DATE", x_END_DATE);
			contentValues.put("CREATED_BY", x_CREATED_BY);
			contentValues.put("CREATED_ON", x_CREATED_ON);
			contentValues.put("UPDATED_BY", x_UPDATED_BY);
			contentValues.put("LAST_UPDATED_ON", x_LAST_UPDATED_ON);
			// DB_ID holds the server id that the existence check above compares against, and
			// COMPANY_ID is the value the CREATED_ON queries filter on.
			contentValues.put("DB_ID", x_TAG_MAPPING_ID);
			contentValues.put("COMPANY_ID", mPrefs.getStringValue("company_id",""));

			dbManager.insert("TBL_TAG_MAPPINGS", contentValues);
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
 * @param string last synced CREATED_ON, or empty to fetch from the start
 * 
 */

private void callWebService(String string)
{
	try
	{
		Log.i("info", "string " + string );
		
		Log.i("info", "company id " + mPrefs.getStringValue("company_id","") );
		Map<String, String> keyValue = new HashMap<String, String>();
		// companyId is the company's server id taken from the application, while the local queries
		// filter on the company_id preference.
		keyValue.put("companyId", app.getCompanyDbId());
		if(!string.equalsIgnoreCase(""))
		{
			keyValue.put("lastRecordCreatedOn", string);
		}

		WebServiceHandler webServiceHandler = WebServiceHandler.getServiceInstance(this, c);

		// The second argument matches the name of tagMappingHandler, which receives the reply, so
		// the two must change together.
		webServiceHandler.initWebService("syncTBL_TAG_MAPPINGS", "tagMappingHandler", keyValue);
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
 * @param soapObject response of the tag mappings sync service
 * 
 */
public void tagMappingHandler(SoapObject soapObject)
{

	// Only the first map of the list is read; it carries both the beans and the x_RESULT paging
	// flag.
	List<Map<String, Object>> listMap = WebServiceHandler.filterResponseToList(soapObject);
	Cursor cursor = null;
	try
	{
		if (listMap.size() != 0)
		{
			Log.i("info1", "response.size() at  sync table TagMappings  " + listMap.size());

			Set<String> propertiesName = listMap.get(0).keySet();

			if (propertiesName.contains("x_TAG_MAPPING_BEAN"))
			{
				Set<String> set = listMap.get(0).keySet();
				// Each key containing x_TAG_MAPPING_BEAN holds one mapping, so the whole page is
				// inserted before the flag is checked. A value that is not a SoapObject throws,
				// skips the rest of the page and closes the dialog.
				for (Object object : set)
				{
					if (object.toString().contains("x_TAG_MAPPING_BEAN"))
					{
						SoapObject soapObject2 = (SoapObject) listMap.get(0).get(object);
						insertInTableTagMappings(soapObject2);
					}
				}
			}

			if (propertiesName.contains("x_RESULT"))
			{
				
				// More Records Existing asks for the next page, starting from the newest
				// CREATED_ON now stored, which counts the rows just inserted. For example, if the
				// page's newest row has CREATED_ON T, the next request sends T.
				if (listMap.get(0).get("x_RESULT").toString().equalsIgnoreCase("More Records Existing"))
				{
					String lastRecordCreatedOn = "";
					dbManager = new DataBaseHelper(c);
					String sql = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON FROM TBL_TAG_MAPPINGS WHERE COMPANY_ID = " + mPrefs.getStringValue("company_id","");
					Log.i("info","sql at syncTagMappingData " + sql );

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
					// No More Records ends this table's sync and starts the student parents sync;
					// any other text ends the chain and closes the dialog.
					Log.i("info1", "Before calling syncStudentsParent");
					SyncStudentOperation syncStudentOperation = new SyncStudentOperation(c);
					syncStudentOperation.syncStudentsParent();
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
		else
		{
			// An empty response is treated like No More Records and moves on to the student
			// parents sync.
			Log.i("info1", "Before calling syncStudentsParent");
			SyncStudentOperation syncStudentOperation = new SyncStudentOperation(c);
			syncStudentOperation.syncStudentsParent();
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
