/*
 * Pulls address and geofence records for the current company from the syncTBL_ADDRESSES SOAP
 * service into local database tables, one page at a time. syncAddressData decides whether to send
 * the newest stored CREATED_ON as a resume point and calls callAddressWebservice, which passes
 * this object and the name of its reply method, handleAddDataSync. handleAddDataSync hands each
 * nested record group to handleAddressData, which passes the bean lists to CommonSyncOperation,
 * and it reads a status string: "More Records Existing" triggers another request from the new
 * newest CREATED_ON, and any other status starts the dispatch sync. The four insert methods each
 * store one SOAP record only when its server id is not yet in the table, turning server ids into
 * local ones through lookups in the user, company, geofence and address tables.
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
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SyncTableAddresses 
{

	/**
	 * Created anew on each handleAddressData call and used only there.
	 */
	private CommonSyncOperation synDao;
	/**
	 * Set in the constructor and again at the start of syncAddressData; it supplies the login
	 * identifiers and the company id sent to the service.
	 */
	ApplicationClass app = null;
	Context context;
	private AppPreferences mPrefs;
	/**
	 * The argument must be a Context, or the cast throws ClassCastException; the application
	 * object must be an ApplicationClass for the same reason. Preferences are opened once here and
	 * read by every method that needs company_id.
	 */
	public SyncTableAddresses (Object con) 
	{
		this.context = (Context) con;
		app = (ApplicationClass) context.getApplicationContext();
		mPrefs = AppPreferences.getAppPreferences((Context) con);
	}

	/**
	 * Text of one or more digits, with an optional leading minus, goes into the SQL unquoted so it
	 * compares as a number. Anything else is quoted and escaped by sqlEscapeString: "42" becomes
	 * 42, "-7" becomes -7, and a'b becomes 'a''b'. Null is returned unchanged.
	 */
	private static String sqlLiteral(String value)
	{
		if(value == null || value.matches("-?\\d+"))
		{
			return value;
		}
		return DatabaseUtils.sqlEscapeString(value);
	}

	/**********************************************************
	 *  functionName  :        syncAddressData
	 *  Return Type   :        void          
	 *  Arguments     : 	     None
	 *  Functionality : 	     To get the last CREATED_ON of the addresses and to call the address sync web service
	 **********************************************************/  
	public void syncAddressData()
	{
		DataBaseHelper  db = null;
		Cursor cursor = null;
		try 
		{
			app=(ApplicationClass) context.getApplicationContext();
			// An empty company id (the default when the preference is unset) or no network skips
			// the sync entirely and only closes the dashboard progress dialog, so it does not stay
			// open.
			String companyId = mPrefs.getStringValue("company_id", "");
			if(!companyId.equals("") && CommonFunction.isNetworkAvailable(context))
			{
				db = new DataBaseHelper(context);			
				String lastCreatedOn = null;
				String previousIdentifier = app.getPreviousLoginIdentifier();
				String currentIdentifire = app.getCurrentLoginIdentifier();
				String counter = mPrefs.getStringValue("count","");
				// && binds tighter than ||, so this reads as: the same identifier for both logins
				// with count "2", or a DRIVER login followed by an ADMIN one. For example,
				// previous ADMIN, current ADMIN and count "1" is false, so lastCreatedOn stays
				// null and the request omits lastRecordCreatedOn. A null previous identifier
				// throws here and ends in the catch.
				if(previousIdentifier.equalsIgnoreCase(currentIdentifire) && counter.equalsIgnoreCase("2") || previousIdentifier.equalsIgnoreCase("DRIVER")&& currentIdentifire.equalsIgnoreCase("ADMIN"))
				{
					// IFNULL makes an empty table yield one row holding '' instead of NULL, so
					// lastCreatedOn becomes an empty string, which callAddressWebservice still
					// sends, unlike null.
					String querryAddressGetMaxDate = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON FROM TBL_ADDRESSES WHERE COMPANY_ID = "+sqlLiteral(mPrefs.getStringValue("company_id", ""));
					Log.i("info", "sql at syncAddressData "+querryAddressGetMaxDate);
					cursor = db.getCursor(querryAddressGetMaxDate);	
					if(cursor.moveToFirst())
					{
						lastCreatedOn= cursor.getString(cursor.getColumnIndex("CREATED_ON"));
						Log.i("info ", "lastRecordCreatedOn "+lastCreatedOn);
					}
					// Closed and nulled here so the database is released before the network call
					// and the finally block does not close them a second time.
					if(cursor != null)
					{
						cursor.close();cursor = null;
					}		
					if(db != null)
					{
						db.close(); db = null;
					}	
				}
				Log.i("info", "Before calling web services for syncAddressData");
				// Runs after either outcome of the condition above; the only difference is whether
				// lastCreatedOn is null or a date string.
				callAddressWebservice(lastCreatedOn);
			}	
			else
			{
				if (DashboardActivity.progress_dialog != null )
				{
					DashboardActivity.progress_dialog.dismiss();
				}
			}			
		} 
		catch (Exception e) {
			// Any failure ends the sync here without a request, so the dialog is dismissed rather
			// than left open.
			if (DashboardActivity.progress_dialog != null ){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();} 
		finally
		{
			// These are only non-null when an exception skipped the closing steps inside the try.
			if(cursor != null)
			{
				cursor.close();cursor = null;
			}
			if(db != null)
			{
				db.close(); db = null;
			}
		}
	}	 


	/**********************************************************
	 *  Function Name :    handleAddDataSync
	 *  Return Type   :    void    
	 *  Arguments     :    soap object   
	 *  Functionality :    To parse the data from the output and to save the same in local database   
	 **********************************************************/  
	public void handleAddDataSync(SoapObject response) 
	{
		// Receives the reply to callAddressWebservice. Each top-level property is expected to be a
		// SoapObject whose children are either record groups or a status text.
		DataBaseHelper  db = null;
		Cursor cursor = null;
		try 
		{
			Log.i("Info", "handleAddDataSync Call");
			// An empty reply carries no address data, so the chain moves straight on to the
			// dispatch sync and returns.
			if(response.getPropertyCount()==0){


				Log.i("info1", "Before calling SyncTableDispatches");
				SyncTableDispatches syncDispatchObj = new SyncTableDispatches(context);
				syncDispatchObj.syncDispatchData();					

				return ;
			}

			Log.i("info1", "getPropertyCount() at  sync table Addresses "+response.getPropertyCount());
			for(int i=0; i<response.getPropertyCount(); i++)
			{
				// Property info is read only for logging; the data itself comes from getProperty.
				PropertyInfo pi = new PropertyInfo();
				response.getPropertyInfo(i,pi);
				Log.i("Info", "response element count :: "+response.getPropertyCount());
				Log.i("Info", "response Property name :: "+pi.getName());			

				// A top-level property that is not a SoapObject throws ClassCastException here,
				// which skips the remaining properties and lands in the catch.
				SoapObject childsoap= (SoapObject)response.getProperty(i);
				PropertyInfo pi1 = new PropertyInfo();
				response.getPropertyInfo(i,pi1);

				for(int j=0;j<childsoap.getPropertyCount();j++)
				{
					Log.i("Info", "childsoap element count :: "+childsoap.getPropertyCount());
					Object obj=childsoap.getProperty(j);		

					PropertyInfo pi11 = new PropertyInfo();
					childsoap.getPropertyInfo(j,pi11);
					Log.i("Info", "Property name :: "+pi11.getName());	

					// Nested objects carry the bean lists and are stored at once; plain values are
					// the paging status.
					if (obj instanceof SoapObject) 
					{
						SoapObject Chsoap =(SoapObject) childsoap.getProperty(j);
						handleAddressData(Chsoap);
					}
					else
					{
						String x_RESULT= obj.toString();
						Log.i("Info", "x_RESULT :: "+x_RESULT);
						// The comparison ignores case. Any status other than "More Records
						// Existing" ends address paging, starts the dispatch sync, and continue
						// moves on to the next child.
						if(!x_RESULT.equalsIgnoreCase("More Records Existing")){
							Log.i("info1", "Before calling SyncTableDispatches");
							SyncTableDispatches syncDispatchObj = new SyncTableDispatches(context);
							syncDispatchObj.syncDispatchData();	
							continue;
						}

						/**********************************************************************************************************************
						 * More records exist: get the max createdOn date for the table and call the address web service again
						 ***********************************************************************************************************************/
						String lastCreatedOn="";
						// The newest CREATED_ON is read after the earlier children of this loop
						// were stored, so a page whose newest record has CREATED_ON X sends X as
						// the next resume point. If the table is still empty the query returns ''
						// and the request goes out with an empty lastRecordCreatedOn.
						String querryGetMaxDate = "SELECT IFNULL(MAX(CREATED_ON),'') AS CREATED_ON FROM TBL_ADDRESSES WHERE COMPANY_ID = "+sqlLiteral(mPrefs.getStringValue("company_id", ""));
						Log.i("info", "sql at syncAddressData "+querryGetMaxDate);
						db = new DataBaseHelper(context);
						cursor = db.getCursor(querryGetMaxDate);
						if(cursor.moveToFirst())
						{
							lastCreatedOn= cursor.getString(cursor.getColumnIndex("CREATED_ON"));
							Log.i("info ", "lastRecordCreatedOn "+lastCreatedOn);	
						}
						if(cursor != null)
						{
							cursor.close();cursor = null;
						}		
						// Released before the next request, so the finally block only has work
						// after an exception.
						if(db != null)
						{
							db.close(); db = null;
						}
						// Starts the next page. Its reply comes back through handleAddDataSync, so
						// paging repeats until the service returns a different status.
						callAddressWebservice(lastCreatedOn);
					}
				}
			}			
		} 
		catch (Exception e) {
			// On failure the dispatch sync is not started, so the chain stops here after the
			// dialog is closed.
			Log.i("Info", "Exception in handleAddDataSync : "+e.getMessage());
			if (DashboardActivity.progress_dialog != null ){
				DashboardActivity.progress_dialog.dismiss();
			}
			e.printStackTrace();
		} 
		finally
		{
			if(cursor != null){

				cursor.close();cursor = null;

			}
			if(db != null){

				db.close(); db = null;

			}

		}

	}

	/**********************************************************
	 *  functionName  :   callAddressWebservice
	 *  Return Type   :   void  
	 *  Functionality :   To call the syncTBL_ADDRESSES web service   
	 **********************************************************/   
	private void callAddressWebservice(String lastCreatedOn) 
	{
		try
		{
			// The company id comes from the application object, not from the company_id preference
			// that syncAddressData checks.
			Map<String,String> mapPostData = new HashMap<String, String>() ;
			mapPostData.put("companyId", app.getCompanyDbId());
			// Null leaves the key out of the request, while an empty string is sent as an empty
			// value.
			if(lastCreatedOn != null)
			{
				mapPostData.put("lastRecordCreatedOn", lastCreatedOn );				
			}			
			// The string handleAddDataSync matches this class's reply method, and this object is
			// passed along with it, so renaming that method needs this string changed too.
			WebServiceHandler.getServiceInstance(this,context).initWebService("syncTBL_ADDRESSES" , "handleAddDataSync", mapPostData );			
		}
		catch(Exception e){if(DashboardActivity.progress_dialog !=null ){DashboardActivity.progress_dialog.dismiss();}e.printStackTrace();} 		
	}  








	/**
	 * Stores one record group. getSoapNodes turns the SoapObject into a map of bean lists, and
	 * each of the four known keys that is present is synced, while absent keys are skipped.
	 * Failures are only printed, so handleAddDataSync goes on with its next child.
	 */
	public void handleAddressData(SoapObject response)
	{
		try 
		{	
			Log.i("info", "handleAddressData response "+response);
			synDao=new CommonSyncOperation(context);			 
			Log.i("Info", "Element count :: "+response.getPropertyCount());
			Map<String,Object> dataMap=synDao.getSoapNodes(response);
			Log.i("info", "dataMap "+dataMap.toString());

			// Addresses and geofences are passed on before coordinates and mappings. The insert
			// methods below resolve geofence and address ids from rows already in TBL_GEOFENCES
			// and TBL_ADDRESSES.
			if(dataMap.containsKey("x_ADDRESS_BEAN"))
			{		
				synDao.syncAddress((List)dataMap.get("x_ADDRESS_BEAN"));
			}
			if(dataMap.containsKey("x_GEOFENCE_BEAN"))
			{		
				synDao.syncGeofences((List)dataMap.get("x_GEOFENCE_BEAN"));
			}
			if(dataMap.containsKey("x_GEOFENCE_COORDINATE_BEAN"))
			{		
				synDao.syncGeofenceCoordinates((List)dataMap.get("x_GEOFENCE_COORDINATE_BEAN"));
			}
			if(dataMap.containsKey("x_GEOFENCE_MAPPING_BEAN"))
			{		
				synDao.syncGeofenceMapping((List)dataMap.get("x_GEOFENCE_MAPPING_BEAN"));
			}



		} 
		catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Inserts one geofence from a SOAP record and returns the id from db.insert cast to int. It
	 * returns -1 when the record status is not EXISTING, the geofence id key is missing, a row
	 * with that DB_ID already exists, or any step throws. Existing rows are never updated.
	 */
	public int insertInTblGeofences(SoapObject response) 
	{
		DataBaseHelper db = null;
		Cursor cursor = null;
		int rowId = -1;

		try
		{
			db = new DataBaseHelper(context);

			Map<String,String> PropertyData = new CommonFunction().getKeyWithValues(response);
			Set<String> keys = PropertyData.keySet();
			// The key test searches the printed form of the key set, so it passes whenever any key
			// contains the name as text.
			if(keys.toString().contains("x_RECORD_STATUS"))
			{
				String recordStatus = PropertyData.get("x_RECORD_STATUS").toString();

				// Only EXISTING records are stored. Any other status, compared ignoring case,
				// leaves rowId at -1.
				if(recordStatus.equalsIgnoreCase("EXISTING"))
				{						
					if(keys.toString().contains("x_GEOFENCE_ID"))
					{
						String x_GEOFENCE_ID = PropertyData.get("x_GEOFENCE_ID").toString();

						// DB_ID holds the server id, and a match means the geofence is already
						// stored and nothing is inserted.
						String qryGEofencesData = "select * from TBL_GEOFENCES where DB_ID = "+sqlLiteral(x_GEOFENCE_ID);
						cursor = db.getCursor(qryGEofencesData);
						if(!cursor.moveToFirst())
						{
							String COMPANY_ID = "";
							String GEOFENCE_TYPE_ID = "";
							String GEOFENCE_CODE = "";
							String GEOFENCE_COLOR = "";
							String GEOFENCE_OPACITY = "";
							String GEOFENCE_BORDER_COLOR = "";
							String GEOFENCE_BORDER_WIDTH = "";
							String GEOFENCE_BORDER_OPACITY = "";
							String STATUS = "";
							String START_DATE = "";
							String END_DATE = "";
							String CREATED_BY = "";
							String CREATED_ON = "";
							String UPDATED_BY = "";
							String GEOFENCE_CENTER_LATITUDE = "";
							String GEOFENCE_CENTER_LONGITUDE = "";
							String GEOFENCE_RADIUS = "";
							// LAST_UPDATED_ON is taken from this local default, not from the
							// reply.
							long lastUpdatedOn = DateTimeConverterFunction.getDefaultSecond();
							// Closed before the lookups below reuse the same variable.
							cursor.close();cursor = null;
							if(keys.toString().contains("x_COMPANY_ID"))
							{	
								COMPANY_ID = PropertyData.get("x_COMPANY_ID").toString();

								// Turns the server company id into the local COMPANY_ID. If no
								// company has that DB_ID, the server value is stored as is. The
								// user lookups below follow the same rule.
								qryGEofencesData = "select COMPANY_ID from TBL_COMPANIES where DB_ID = "+sqlLiteral(COMPANY_ID);
								cursor = db.getCursor(qryGEofencesData);
								if(cursor.moveToFirst())
								{
									COMPANY_ID = cursor.getString(cursor.getColumnIndex("COMPANY_ID"));
								}
								if(cursor != null )
								{
									cursor.close();cursor = null;
								}
							}

							if(keys.toString().contains("x_CREATED_BY"))
							{		
								CREATED_BY = PropertyData.get("x_CREATED_BY").toString();

								qryGEofencesData = "select USER_ID from TBL_USERS where DB_ID = "+sqlLiteral(CREATED_BY);
								cursor = db.getCursor(qryGEofencesData);
								if(cursor.moveToFirst())
								{
									CREATED_BY = cursor.getString(cursor.getColumnIndex("USER_ID"));
								}
								if(cursor != null )
								{
									cursor.close();cursor = null;
								}
							}
							if(keys.toString().contains("x_CREATED_ON"))
							{							
								CREATED_ON = PropertyData.get("x_CREATED_ON").toString();
							}

							if(keys.toString().contains("x_END_DATE"))
							{	
								END_DATE = PropertyData.get("x_END_DATE").toString();
								// anyType{} is how an empty SOAP element prints, so it is stored
								// as an empty string. The other fields are stored as they print.
								if(END_DATE.equalsIgnoreCase("anyType{}"))
								{
									END_DATE = "";
								}
							}
							if(keys.toString().contains("x_GEOFENCE_BORDER_COLOR"))
							{	
								GEOFENCE_BORDER_COLOR = PropertyData.get("x_GEOFENCE_BORDER_COLOR").toString();						
							}
							if(keys.toString().contains("x_GEOFENCE_BORDER_OPACITY"))
							{			
								GEOFENCE_BORDER_OPACITY = PropertyData.get("x_GEOFENCE_BORDER_OPACITY").toString();						
							}



							if(keys.toString().contains("x_GEOFENCE_BORDER_WIDTH"))
							{

								GEOFENCE_BORDER_WIDTH = PropertyData.get("x_GEOFENCE_BORDER_WIDTH").toString();							
							}
							// The reply key is spelled x_GEOFENCE_CENTER_LATITUED and must stay so
							// to match.
							if(keys.toString().contains("x_GEOFENCE_CENTER_LATITUED"))
							{

								GEOFENCE_CENTER_LATITUDE = PropertyData.get("x_GEOFENCE_CENTER_LATITUED").toString();							
							}
							if(keys.toString().contains("x_GEOFENCE_CENTER_LONGITUDE"))
							{

								GEOFENCE_CENTER_LONGITUDE = PropertyData.get("x_GEOFENCE_CENTER_LONGITUDE").toString();							
							}
							if(keys.toString().contains("x_GEOFENCE_CODE"))
							{

								GEOFENCE_CODE = PropertyData.get("x_GEOFENCE_CODE").toString();							
							}
							if(keys.toString().contains("x_GEOFENCE_COLOR"))
							{	
								GEOFENCE_COLOR = PropertyData.get("x_GEOFENCE_COLOR").toString();						
							}
							if(keys.toString().contains("x_GEOFENCE_OPACITY"))
							{	
								GEOFENCE_OPACITY = PropertyData.get("x_GEOFENCE_OPACITY").toString();						
							}
							if(keys.toString().contains("x_GEOFENCE_RADIUS"))
							{
								GEOFENCE_RADIUS = PropertyData.get("x_GEOFENCE_RADIUS").toString();							
							}
							if(keys.toString().contains("x_GEOFENCE_TYPE_ID"))
							{	
								GEOFENCE_TYPE_ID = PropertyData.get("x_GEOFENCE_TYPE_ID").toString();						
							}
							if(keys.toString().contains("x_START_DATE"))
							{

								START_DATE = PropertyData.get("x_START_DATE").toString();							
							}
							if(keys.toString().contains("x_STATUS"))
							{
								STATUS = PropertyData.get("x_STATUS").toString();							
							}
							if(keys.toString().contains("x_UPDATED_BY"))
							{
								UPDATED_BY = PropertyData.get("x_UPDATED_BY").toString();								
								qryGEofencesData = "select USER_ID from TBL_USERS where DB_ID = "+sqlLiteral(UPDATED_BY);
								cursor = db.getCursor(qryGEofencesData);
								if(cursor.moveToFirst())
								{
									UPDATED_BY = cursor.getString(cursor.getColumnIndex("USER_ID"));
								}
								if(cursor != null)
								{
									cursor.close();

								}						
							}
							ContentValues contentValues = new ContentValues();

							contentValues.put("COMPANY_ID", COMPANY_ID);
							contentValues.put("GEOFENCE_TYPE_ID", GEOFENCE_TYPE_ID);
							contentValues.put("GEOFENCE_CODE", GEOFENCE_CODE);
							// Columns the reply does not carry are stored as empty strings.
							contentValues.put("GEOFENCE_TITLE", "");
							contentValues.put("GEOFENCE_DESCRIPTION", "");
							contentValues.put("GEOFENCE_COLOR", GEOFENCE_COLOR);
							contentValues.put("GEOFENCE_OPACITY ", GEOFENCE_OPACITY);
							contentValues.put("GEOFENCE_BORDER_COLOR", GEOFENCE_BORDER_COLOR);
							contentValues.put("GEOFENCE_BORDER_WIDTH", GEOFENCE_BORDER_WIDTH);
							contentValues.put("GEOFENCE_BORDER_OPACITY", GEOFENCE_BORDER_OPACITY);
							contentValues.put("GEOFENCE_AREA", "");
							contentValues.put("GEOFENCE_VERTEX", "");
							contentValues.put("SOURCE_CODE", "");
							contentValues.put("SOURCE_ID","");
							contentValues.put("GEOFENCE_STATUS_ID", "");
							contentValues.put("STATUS", STATUS);
							contentValues.put("START_DATE", START_DATE);
							contentValues.put("END_DATE",END_DATE);
							contentValues.put("CREATED_BY", CREATED_BY);
							contentValues.put("CREATED_ON", CREATED_ON);
							contentValues.put("UPDATED_BY", UPDATED_BY);
							contentValues.put("LAST_UPDATED_ON",lastUpdatedOn);
							contentValues.put("DB_ID", x_GEOFENCE_ID);
							contentValues.put("GEOFENCE_CENTER_LATITUDE",GEOFENCE_CENTER_LATITUDE);
							contentValues.put("GEOFENCE_CENTER_LONGITUDE",GEOFENCE_CENTER_LONGITUDE);
							contentValues.put("GEOFENCE_RADIUS",GEOFENCE_RADIUS);
							// Set to N on insert, as in the coordinate and address inserts.
							contentValues.put("UPDATION_FLAG", "N");
							contentValues.put("GEOFENCE_NAME", "");
							rowId =(int) db.insert("TBL_GEOFENCES", contentValues);

						}


					}

				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			if(db!= null)
			{
				db.close();db = null;
			}
		}

		return rowId;
	}

	/**
	 * Inserts one geofence coordinate and returns the insert id as an int. It returns -1 when the
	 * coordinate id key is missing, the row already exists, or a step fails. Unlike the geofence
	 * and mapping inserts, it does not check x_RECORD_STATUS.
	 */
	public int insertInTblGeoCordinates(SoapObject response) 
	{
		DataBaseHelper  db = null;
		Cursor cursor = null;
		int rowId=-1;

		try
		{
			db = new DataBaseHelper(context);

			Map<String,String> PropertyData = new CommonFunction().getKeyWithValues(response);
			Set<String> keys = PropertyData.keySet();




			if(keys.toString().contains("x_GEOFENCE_CORDINATE_ID"))
			{
				String x_GEOFENCE_CORDINATE_ID = PropertyData.get("x_GEOFENCE_CORDINATE_ID").toString();

				String qryGeoCodinates = "select * from TBL_GEOFENCE_CORDINATES where DB_ID = "+sqlLiteral(x_GEOFENCE_CORDINATE_ID);
				cursor = db.getCursor(qryGeoCodinates);
				// A row with this server id already present means the point was synced before, and
				// it is left unchanged.
				if(!cursor.moveToFirst())
				{
					String COMPANY_ID = "";
					String CREATED_BY = "";
					String CREATED_ON = "";
					String END_DATE = "";
					String GEOFENCE_ID = "";
					String LAST_UPDATED_ON = "";
					String LATITUDE = "";
					String LONGITUDE = "";
					String SEQUENCE_NUMBER = "";
					String START_DATE = "";
					String STATUS = "";
					String UPDATED_BY = "";
					cursor.close();cursor = null;

					if(keys.toString().contains("x_COMPANY_ID"))
					{	
						COMPANY_ID = PropertyData.get("x_COMPANY_ID").toString();

						qryGeoCodinates = "select COMPANY_ID from TBL_COMPANIES where DB_ID = "+sqlLiteral(COMPANY_ID);
						cursor = db.getCursor(qryGeoCodinates);
						if(cursor.moveToFirst())
						{
							COMPANY_ID = cursor.getString(cursor.getColumnIndex("COMPANY_ID"));
						}
						if(cursor != null)
						{
							cursor.close();
						}
					}
					if(keys.toString().contains("x_CREATED_BY"))
					{		
						CREATED_BY = PropertyData.get("x_CREATED_BY").toString();

						qryGeoCodinates = "select USER_ID from TBL_USERS where DB_ID = "+sqlLiteral(CREATED_BY);
						cursor = db.getCursor(qryGeoCodinates);
						if(cursor.moveToFirst())
						{
							CREATED_BY = cursor.getString(cursor.getColumnIndex("USER_ID"));
						}
						if(cursor != null)
						{
							cursor.close();cursor = null;
						}

					}
					if(keys.toString().contains("x_CREATED_ON"))
					{							
						CREATED_ON = PropertyData.get("x_CREATED_ON").toString();

					}

					if(keys.toString().contains("x_END_DATE"))
					{	
						END_DATE = PropertyData.get("x_END_DATE").toString();
						if(END_DATE.equalsIgnoreCase("anyType{}"))
						{
							END_DATE = "";
						}						
					}
					if(keys.toString().contains("x_GEOFENCE_ID"))
					{										
						GEOFENCE_ID = PropertyData.get("x_GEOFENCE_ID").toString();
						// Maps the server geofence id to the local GEOFENCE_ID, so the parent
						// geofence must be stored first; otherwise the server id is kept.
						qryGeoCodinates = "select GEOFENCE_ID from TBL_GEOFENCES where DB_ID = "+sqlLiteral(GEOFENCE_ID);
						cursor = db.getCursor(qryGeoCodinates);
						if(cursor.moveToFirst())
						{
							GEOFENCE_ID = cursor.getString(cursor.getColumnIndex("GEOFENCE_ID"));
						}
						if(cursor != null )
						{
							cursor.close();
							cursor = null;
						}

					}
					if(keys.toString().contains("x_LAST_UPDATED_ON"))
					{

						// Here LAST_UPDATED_ON comes from the reply, unlike in the geofence
						// insert.
						LAST_UPDATED_ON = PropertyData.get("x_LAST_UPDATED_ON").toString();

					}
					if(keys.toString().contains("x_LATITUDE"))
					{	
						LATITUDE = PropertyData.get("x_LATITUDE").toString();						
					}
					if(keys.toString().contains("x_LONGITUDE"))
					{			
						LONGITUDE = PropertyData.get("x_LONGITUDE").toString();						
					}
					if(keys.toString().contains("x_SEQUENCE_NUMBER"))
					{

						SEQUENCE_NUMBER = PropertyData.get("x_SEQUENCE_NUMBER").toString();							
					}
					if(keys.toString().contains("x_START_DATE"))
					{
						START_DATE = PropertyData.get("x_START_DATE").toString();							
					}
					if(keys.toString().contains("x_STATUS"))
					{	
						STATUS = PropertyData.get("x_STATUS").toString();						
					}
					
					if(keys.toString().contains("x_UPDATED_BY"))
					{	
						UPDATED_BY = PropertyData.get("x_UPDATED_BY").toString();						
						qryGeoCodinates = "select USER_ID from TBL_USERS where DB_ID = "+sqlLiteral(UPDATED_BY);
						cursor = db.getCursor(qryGeoCodinates);				
						if(cursor.moveToFirst())
						{
							UPDATED_BY = cursor.getString(cursor.getColumnIndex("USER_ID"));
						}
						if(cursor != null )
						{
							cursor.close();cursor = null;
						}
					}

					ContentValues contentValues = new ContentValues();
					contentValues.put("COMPANY_ID", COMPANY_ID);
					contentValues.put("GEOFENCE_ID", GEOFENCE_ID);
					// The reply's sequence number is stored in CORDINATE_NUMBER.
					contentValues.put("CORDINATE_NUMBER", SEQUENCE_NUMBER);
					contentValues.put("LATITUDE", LATITUDE);
					contentValues.put("LONGITUDE", LONGITUDE);
					contentValues.put("STATUS", STATUS);
					contentValues.put("START_DATE", START_DATE);
					contentValues.put("END_DATE", END_DATE);
					contentValues.put("CREATED_BY", CREATED_BY);
					contentValues.put("CREATED_ON", CREATED_ON);
					contentValues.put("UPDATED_BY", UPDATED_BY);
					contentValues.put("LAST_UPDATED_ON", LAST_UPDATED_ON);
					contentValues.put("VENDOR_COMPANY_ID", "");
					contentValues.put("CUSTOMER_COMPANY_ID", "");							
					contentValues.put("SOURCE_CODE", "");		
					contentValues.put("DB_ID", x_GEOFENCE_CORDINATE_ID);
					contentValues.put("UPDATION_FLAG", "N");						

					rowId = (int) db.insert("TBL_GEOFENCE_CORDINATES", contentValues);
				}	
			}	
		}
		catch(Exception e){e.printStackTrace();}
		finally
		{
			if(cursor != null)
			{
				cursor.close();cursor = null;
			}
			if(db != null)
			{
				db.close();db = null;
			}
		}

		return rowId;
	}

	/**
	 * Inserts one geofence mapping for an EXISTING record not yet stored, returning the insert id
	 * as an int or -1 otherwise. Company, user, geofence and address ids are turned into local ids
	 * wherever a matching DB_ID exists.
	 */
	public int insertInTblGeoMappings(SoapObject response) 
	{
		DataBaseHelper db = null;
		Cursor cursor = null;
		int rowId = -1;
		try
		{
			db = new DataBaseHelper(context);

			Map<String,String> PropertyData = new CommonFunction().getKeyWithValues(response);
			Set<String> keys = PropertyData.keySet();

			if(keys.toString().contains("x_RECORD_STATUS"))
			{				
				String recordStatus = PropertyData.get("x_RECORD_STATUS").toString();

				if(recordStatus.equalsIgnoreCase("EXISTING"))
				{						
					if(keys.toString().contains("x_GEOFENCE_MAPPING_ID"))
					{
						String x_GEOFENCE_MAPPING_ID = PropertyData.get("x_GEOFENCE_MAPPING_ID").toString();
						
						String qryGeoMappings = "select * from TBL_GEOFENCE_MAPPINGS where DB_ID = "+sqlLiteral(x_GEOFENCE_MAPPING_ID);
						cursor = db.getCursor(qryGeoMappings);
						if(!cursor.moveToFirst())
						{							
							String COMPANY_ID = "";
							String CREATED_BY = "";
							String CREATED_ON = "";
							String END_DATE = "";
							String GEOFENCE_ID = "";
							String LAST_UPDATED_ON = "";
							String SOURCE_CODE = "";
							String SOURCE_ID = "";
							String START_DATE = "";
							String STATUS = "";
							String UPDATED_BY = "";
							cursor.close();cursor = null;

							if(keys.toString().contains("x_COMPANY_ID"))
							{	
								COMPANY_ID = PropertyData.get("x_COMPANY_ID").toString();
								qryGeoMappings = "select COMPANY_ID from TBL_COMPANIES where DB_ID = "+sqlLiteral(COMPANY_ID);
								cursor = db.getCursor(qryGeoMappings);
								if(cursor.moveToFirst())
								{
									COMPANY_ID = cursor.getString(cursor.getColumnIndex("COMPANY_ID"));
								}
								if(cursor != null)
								{
									cursor.close();cursor = null;
								}
							}
							if(keys.toString().contains("x_CREATED_BY"))
							{		
								CREATED_BY = PropertyData.get("x_CREATED_BY").toString();								
								qryGeoMappings = "select USER_ID from TBL_USERS where DB_ID = "+CREATED_BY;								
								// The lookup passes the created-by value through sqlLiteral, so a
								// numeric id goes in unquoted.
								cursor = db.getCursor("select USER_ID from TBL_USERS where DB_ID = "+sqlLiteral(PropertyData.get("x_CREATED_BY").toString()));
								if(cursor.moveToFirst())
								{
									CREATED_BY = cursor.getString(cursor.getColumnIndex("USER_ID"));
								}
								if(cursor != null)
								{
									cursor.close();cursor = null;
								}

							}
							if(keys.toString().contains("x_CREATED_ON"))
							{							
								CREATED_ON = PropertyData.get("x_CREATED_ON").toString();

							}

							if(keys.toString().contains("x_END_DATE"))
							{	
								END_DATE = PropertyData.get("x_END_DATE").toString();									
								if(END_DATE.equalsIgnoreCase("anyType{}"))
								{
									END_DATE = "";
								}
							}
							if(keys.toString().contains("x_GEOFENCE_ID"))
							{										
								GEOFENCE_ID = PropertyData.get("x_GEOFENCE_ID").toString();
								qryGeoMappings = "select GEOFENCE_ID from TBL_GEOFENCES where DB_ID = "+sqlLiteral(GEOFENCE_ID);
								cursor = db.getCursor(qryGeoMappings);
								if(cursor.moveToFirst())
								{
									GEOFENCE_ID = cursor.getString(cursor.getColumnIndex("GEOFENCE_ID"));
								}
								if(cursor != null)
								{
									cursor.close();cursor = null;
								}

							}
							if(keys.toString().contains("x_LAST_UPDATED_ON"))
							{
								LAST_UPDATED_ON = PropertyData.get("x_LAST_UPDATED_ON").toString();
							}
							if(keys.toString().contains("x_SOURCE_CODE"))
							{	
								SOURCE_CODE = PropertyData.get("x_SOURCE_CODE").toString();								
							}
							if(keys.toString().contains("x_SOURCE_ID"))
							{			
								SOURCE_ID = PropertyData.get("x_SOURCE_ID").toString();
								// SOURCE_ID is mapped through TBL_ADDRESSES, from server DB_ID to
								// local ADDRESS_ID, so the address must already be stored for the
								// mapping to point at it.
								qryGeoMappings = "select ADDRESS_ID from TBL_ADDRESSES where DB_ID = "+sqlLiteral(SOURCE_ID);
								cursor = db.getCursor(qryGeoMappings);
								if(cursor.moveToFirst())
								{
									SOURCE_ID = cursor.getString(cursor.getColumnIndex("ADDRESS_ID"));
								}
								if(cursor != null)
								{
									cursor.close();cursor = null;
								}
							}
							if(keys.toString().contains("x_START_DATE"))
							{
								START_DATE = PropertyData.get("x_START_DATE").toString();							
							}
							if(keys.toString().contains("x_STATUS"))
							{
								STATUS = PropertyData.get("x_STATUS").toString();								
							}
							if(keys.toString().contains("x_UPDATED_BY"))
							{
								UPDATED_BY = PropertyData.get("x_UPDATED_BY").toString();								
								qryGeoMappings = "select USER_ID from TBL_USERS where DB_ID = "+sqlLiteral(UPDATED_BY);
								cursor = db.getCursor(qryGeoMappings);
								if(cursor.moveToFirst())
								{
									UPDATED_BY = cursor.getString(cursor.getColumnIndex("USER_ID"));
								}
								if(cursor != null)
								{
									cursor.close();cursor = null;
								}
							}

							ContentValues contentvalues = new ContentValues();

							contentvalues.put("COMPANY_ID", COMPANY_ID);
							contentvalues.put("SOURCE_CODE", SOURCE_CODE);
							contentvalues.put("SOURCE_ID", SOURCE_ID);
							contentvalues.put("GEOFENCE_ID", GEOFENCE_ID);
							contentvalues.put("STATUS", STATUS);
							contentvalues.put("START_DATE", START_DATE);
							contentvalues.put("END_DATE", END_DATE);
							contentvalues.put("CREATED_BY", CREATED_BY);
							contentvalues.put("CREATED_ON", CREATED_ON);
							contentvalues.put("UPDATED_BY", UPDATED_BY);
							contentvalues.put("LAST_UPDATED_ON", LAST_UPDATED_ON);
							contentvalues.put("DB_ID", x_GEOFENCE_MAPPING_ID);
							rowId = (int) db.insert("TBL_GEOFENCE_MAPPINGS", contentvalues);
						}
					}
				}
			}
		}
		catch(Exception e){e.printStackTrace();}
		finally
		{
			if(cursor != null){
				cursor.close();cursor = null;
			}
			if(db != null){
				db.close();db = null;
			}

		}
		return rowId;

	}

	/**
	 * Inserts one address record whose keys carry no x_ prefix, returning the insert id as an int
	 * or -1. A missing ADDRESS_ID key makes get return null and toString throw, which the catch
	 * turns into -1.
	 */
	public	int insertInTableAddresses(SoapObject response)
	{	
		int rowId = -1;
		DataBaseHelper db = null;
		Cursor cursor = null;
		try
		{
			db = new DataBaseHelper(context);
			Map<String,String> PropertyData = new CommonFunction().getKeyWithValues(response);
			Set<String> keys = PropertyData.keySet();

			String DB_ID = PropertyData.get("ADDRESS_ID").toString();
			// sqlEscapeString always quotes, so DB_ID is compared as text here, whereas sqlLiteral
			// leaves digit strings unquoted.
			String qryTblAddress = "select * from TBL_ADDRESSES where DB_ID ="+DatabaseUtils.sqlEscapeString(DB_ID);
			cursor = db.getCursor(qryTblAddress);
			if(!cursor.moveToFirst())
			{

				String USER_ID ="";
				String DRIVER_ADDRESS1 = "";
				String DRIVER_ADDRESS2 = "";
				String DRIVER_CITY ="";
				String DRIVER_STATE_ID ="";
				String DRIVER_COUNTRY_ID = "";
				String DRIVER_ZIP_CODE = "";
				String DRIVER_LATITUDE = "";
				String DRIVER_LONGITUDE = "";					
				String USER_SOURCE_CODE = "";
				String DRIVER_ADDRESS_TYPE_ID = "";
				String STATUS = "";
				String START_DATE="";
				String END_DATE="";					
				String UPDATED_BY="";
				String LAST_UPDATED_ON="";
				String CREATED_BY = "";
				String CREATED_ON = "";
				String SOURCE_ID = "";
				cursor.close(); cursor = null;



				if(keys.toString().contains("CREATED_BY"))
				{
					CREATED_BY= PropertyData.get("CREATED_BY").toString();
				}				

				if(keys.toString().contains("CREATED_ON"))
				{
					CREATED_ON= PropertyData.get("CREATED_ON").toString();
				}				

				if(keys.toString().contains("DRIVER_ADDRESS1"))
				{
					DRIVER_ADDRESS1= PropertyData.get("DRIVER_ADDRESS1").toString();

				}
				if(keys.toString().contains("DRIVER_ADDRESS2"))
				{
					DRIVER_ADDRESS2= PropertyData.get("DRIVER_ADDRESS2").toString();
				}
				if(keys.toString().contains("DRIVER_ADDRESS_TYPE_ID"))
				{
					DRIVER_ADDRESS_TYPE_ID= PropertyData.get("DRIVER_ADDRESS_TYPE_ID").toString();
				}

				if(keys.toString().contains("DRIVER_CITY"))
				{
					DRIVER_CITY=PropertyData.get("DRIVER_CITY").toString();
				}
				if(keys.toString().contains("DRIVER_COUNTRY_ID"))
				{
					DRIVER_COUNTRY_ID=PropertyData.get("DRIVER_COUNTRY_ID").toString();
				}

				if(keys.toString().contains("DRIVER_LATITUDE"))
				{
					DRIVER_LATITUDE= PropertyData.get("DRIVER_LATITUDE").toString();
				}
				if(keys.toString().contains("DRIVER_LONGITUDE"))
				{
					DRIVER_LONGITUDE= PropertyData.get("DRIVER_LONGITUDE").toString();
				}
				if(keys.toString().contains("DRIVER_STATE_ID"))
				{
					DRIVER_STATE_ID= PropertyData.get("DRIVER_STATE_ID").toString();
				}

				if(keys.toString().contains("DRIVER_ZIP_CODE"))
				{
					DRIVER_ZIP_CODE= PropertyData.get("DRIVER_ZIP_CODE").toString();
				}

				if(keys.toString().contains("END_DATE"))
				{
					END_DATE= PropertyData.get("END_DATE").toString();

					if(END_DATE.equalsIgnoreCase("anyType{}"))
					{
						END_DATE = "";
					}
				}				
				if(keys.toString().contains("LAST_UPDATED_ON"))
				{
					LAST_UPDATED_ON= PropertyData.get("LAST_UPDATED_ON").toString();
				}			
				if(keys.toString().contains("START_DATE"))
				{
					START_DATE= PropertyData.get("START_DATE").toString();
				}
				if(keys.toString().contains("STATUS"))
				{
					STATUS= PropertyData.get("STATUS").toString();
				}
				if(keys.toString().contains("UPDATED_BY"))
				{
					UPDATED_BY= PropertyData.get("UPDATED_BY").toString();
				}
				if(keys.toString().contains("USER_ID"))
				{
					USER_ID= PropertyData.get("USER_ID").toString();
				}
				if(keys.toString().contains("USER_SOURCE_CODE"))
				{
					USER_SOURCE_CODE= PropertyData.get("USER_SOURCE_CODE").toString();
				}



				// These lookups run whether or not the reply had the field. With no matching user,
				// the reply value (or the empty default) is kept.
				qryTblAddress = "select USER_ID from TBL_USERS where DB_ID = "+sqlLiteral(CREATED_BY);
				cursor = db.getCursor(qryTblAddress);
				if(cursor.moveToFirst())
				{
					CREATED_BY = cursor.getString(cursor.getColumnIndex("USER_ID"));
				}
				if(cursor != null)
				{
					cursor.close(); cursor = null;
				}


				qryTblAddress = "select USER_ID from TBL_USERS where DB_ID = "+sqlLiteral(UPDATED_BY);
				cursor = db.getCursor(qryTblAddress);
				if(cursor.moveToFirst())
				{
					UPDATED_BY = cursor.getString(cursor.getColumnIndex("USER_ID"));
				}
				if(cursor != null)
				{
					cursor.close(); cursor = null;
				}

				// For addresses whose source is COMPANY (compared ignoring case), SOURCE_ID is the
				// company_id preference. Any other source is resolved as a user, and SOURCE_ID
				// stays empty if no user has that DB_ID.
				if(USER_SOURCE_CODE.equalsIgnoreCase("COMPANY"))
				{
					SOURCE_ID = mPrefs.getStringValue("company_id", "");
				}
				else
				{
					qryTblAddress = "select USER_ID from TBL_USERS where DB_ID = "+sqlLiteral(USER_ID);
					cursor = db.getCursor(qryTblAddress);
					if(cursor.moveToFirst())
					{
						SOURCE_ID = cursor.getString(cursor.getColumnIndex("USER_ID"));
					}

				}
				// Closes the cursor from the user branch; in the company branch it is already
				// null.
				if(cursor != null)
				{
					cursor.close(); cursor = null;
				}




				ContentValues conAddress = new ContentValues();
				conAddress.put("SOURCE_CODE", USER_SOURCE_CODE);
				conAddress.put("SOURCE_ID", SOURCE_ID);
				conAddress.put("ADDRESS_TYPE_ID", DRIVER_ADDRESS_TYPE_ID);

				conAddress.put("STATUS", STATUS);
				conAddress.put("START_DATE", START_DATE);
				conAddress.put("END_DATE",END_DATE);
				conAddress.put("CREATED_BY",CREATED_BY);
				conAddress.put("CREATED_ON",CREATED_ON);
				conAddress.put("UPDATED_BY",UPDATED_BY);
				conAddress.put("LAST_UPDATED_ON",LAST_UPDATED_ON);

				// COMPANY_ID comes from preferences, not from the reply, so the address is filed
				// under the company stored on the device.
				conAddress.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));

				// The reply's DRIVER_ fields are stored in the plain address columns.
				conAddress.put("ADDRESS1", DRIVER_ADDRESS1);
				conAddress.put("ADDRESS2", DRIVER_ADDRESS2);
				conAddress.put("ADDRESS3", "");
				conAddress.put("ADDRESS_NAME","");
				conAddress.put("CITY", DRIVER_CITY);
				conAddress.put("STATE_ID", DRIVER_STATE_ID);
				conAddress.put("COUNTRY_ID", DRIVER_COUNTRY_ID);
				conAddress.put("ZIP_CODE", DRIVER_ZIP_CODE);
				conAddress.put("LATITUDE", DRIVER_LATITUDE);
				conAddress.put("LONGITUDE", DRIVER_LONGITUDE);
				// DB_ID keeps the server ADDRESS_ID, the value the duplicate check above looks
				// for.
				conAddress.put("DB_ID", DB_ID);
				conAddress.put("UPDATION_FLAG", "N");

				rowId = (int) db.insert("TBL_ADDRESSES", conAddress);				
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();cursor = null;
			}
			if(db!= null)
			{
				db.close();db = null;
			}
		}

		return rowId;
	}


}
