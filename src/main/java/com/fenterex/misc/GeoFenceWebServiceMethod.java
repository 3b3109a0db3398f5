/*
 * Reads one geo-fence's mapping, definition and coordinate rows from the local database and
 * appends them as nested ksoap2 SoapObject beans to a request the caller supplies. The mapping
 * lookup runs first and yields the GEOFENCE_ID that the other two lookups filter by. When no
 * mapping row is found, nothing else is queried. getAddressGeofenceData wraps the results in one
 * x_ADDRESS_GEOFENCE_DATA child, while dispatchStoppageData adds them directly to the given
 * object. Each lookup opens and closes its own DataBaseHelper. The x_COMPANY_ID written into every
 * bean comes from companyDbId, captured at construction, not from the company_Id parameter used in
 * the WHERE clauses.
 */
package com.fenterex.misc;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenterex.database.DataBaseHelper;

import org.ksoap2.serialization.SoapObject;

public class GeoFenceWebServiceMethod {

	/**
	 * Namespace passed to every SoapObject built in this class, so all beans share it.
	 */
	private final String NAMESPACE = "";
	ApplicationClass app = null;
	/**
	 * Filled from ApplicationClass by the Context constructor and written as x_COMPANY_ID into
	 * every bean, independent of the company_Id argument each query filters on.
	 */
	String companyDbId = "";
	
	/**
	 * Leaves app null and companyDbId at its initial value, so beans built through this instance
	 * carry that value as x_COMPANY_ID.
	 */
	public GeoFenceWebServiceMethod(){
		
	}
	public GeoFenceWebServiceMethod(Context context){
		// The application context must be an ApplicationClass, or this cast throws
		// ClassCastException.
		this.app = ((ApplicationClass) context.getApplicationContext()); 
		companyDbId=app.getCompanyDbId();
	}
	
	/***
	 * <p>
	 * This method is call to get Geo-fence data from data base and add into SoapObject.
	 * If a geo-fence is related to the source record then its mapping, geo-fence and coordinate data
	 * are added so that it can be visualized on the map.
	 * parameter of this method define as below
	 * @param soapBean :- SoapObject to add object geo-fence into soap object
	 * @param company_Id :- company id
	 * @param sourceId :- id of the source record
	 * @param sourceCode :- code of the source record
	 * @param activity :- get context of activity to get db data
	 * </p>
	 */
	public void getAddressGeofenceData(SoapObject soapBean, String company_Id,String sourceId,String sourceCode,Activity activity){
		try {
			// The wrapper is created up front and added to soapBean after the lookups. Since the
			// lookup methods catch their own exceptions, it is added even when no mapping exists,
			// which leaves an empty x_ADDRESS_GEOFENCE_DATA element.
			SoapObject addressGeoFencedata = new SoapObject(NAMESPACE, "x_ADDRESS_GEOFENCE_DATA");
			
			Log.i("info", "befor getGeoFenceMappingData calling");
			// The mapping must be read first because its GEOFENCE_ID selects the geo-fence and
			// coordinate rows. A null result means no matching row or a failed query.
			String geoFenceId = getGeoFenceMappingData(addressGeoFencedata, company_Id, sourceId, sourceCode, activity);
			if(geoFenceId!=null){
				Log.i("info", "befor getGeoFenceData calling");
				getGeoFenceData(addressGeoFencedata, company_Id, geoFenceId, activity);
				Log.i("info", "befor getGeoFenceCoordinateData calling");
				getGeoFenceCoordinateData(addressGeoFencedata, company_Id, geoFenceId, activity);
			}
			soapBean.addSoapObject(addressGeoFencedata);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}//END OF METHOD getAddressGeofenceData
	
	
	/**
	 * Runs the same three lookups as getAddressGeofenceData but adds the beans directly to
	 * soapBean with no wrapper. Nothing is added when no mapping matches.
	 */
	public void dispatchStoppageData(SoapObject soapBean,String company_Id,String sourceId,String sourceCode,Activity activity){
		try {
			String geoFenceId = getGeoFenceMappingData(soapBean, company_Id, sourceId, sourceCode, activity);
			if(geoFenceId!=null){
				Log.i("info", "befor getGeoFenceData calling");
				getGeoFenceData(soapBean, company_Id, geoFenceId, activity);
				Log.i("info", "befor getGeoFenceCoordinateData calling");
				getGeoFenceCoordinateData(soapBean, company_Id, geoFenceId, activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}//END OF METHOD dispatchStoppageData

	/***
	 * <p>
	 * This method are fetching geo-fence mapping data from database which is required to visualize geo-fence data
	 * </p>
	 */
	public String getGeoFenceMappingData(SoapObject soapBean, String company_Id,String sourceId,String sourceCode,Activity activity){
		Cursor cursor = null;
		DataBaseHelper dbManager = new DataBaseHelper(activity);
		// Stays null when no row matches or the query throws, and callers take null to mean there
		// is no geo-fence to send.
		String geoFenceId = null;
		try {
			// values are written as quoted string literals with their quotes escaped
			String query = "select * from TBL_GEOFENCE_MAPPINGS where SOURCE_CODE = "+sqlLiteral(sourceCode)+" AND SOURCE_ID = "+sqlLiteral(sourceId)+" AND COMPANY_ID = "+sqlLiteral(company_Id);
			cursor = dbManager.getCursor(query);
			// Only the first matching row is used. Any further mappings for the same source code
			// and id are ignored.
			if(cursor.moveToFirst()){
				// The id is read before the bean is built. If a later column read throws, this id
				// is still returned even though the mapping bean was never added.
				geoFenceId = cursor.getString(cursor.getColumnIndex("GEOFENCE_ID"));
				
				// x_GEOFENCE_ID, x_GEOFENCE_MAPPING_ID and x_SOURCE_ID are sent blank. The local
				// SOURCE_ID and ASSOCIATION_ID go into x_LOCAL_ADDRESS_ID and
				// x_LOCAL_GEOFENCE_MAPPING_ID instead.
				SoapObject geoFenceMappingdata = new SoapObject(NAMESPACE,"x_GEOFENCE_MAPPING_BEAN");
				geoFenceMappingdata.addProperty("x_COMPANY_ID",companyDbId);
				geoFenceMappingdata.addProperty("x_CREATED_BY","");
				geoFenceMappingdata.addProperty("x_CREATED_ON",cursor.getString(cursor.getColumnIndex("CREATED_ON")));
				geoFenceMappingdata.addProperty("x_END_DATE",cursor.getString(cursor.getColumnIndex("END_DATE")));
				geoFenceMappingdata.addProperty("x_GEOFENCE_ID","");
				geoFenceMappingdata.addProperty("x_GEOFENCE_MAPPING_ID","");
				geoFenceMappingdata.addProperty("x_LAST_UPDATED_ON",cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
				geoFenceMappingdata.addProperty("x_LOCAL_ADDRESS_ID",cursor.getString(cursor.getColumnIndex("SOURCE_ID")));
				geoFenceMappingdata.addProperty("x_LOCAL_GEOFENCE_MAPPING_ID",cursor.getString(cursor.getColumnIndex("ASSOCIATION_ID")));
				geoFenceMappingdata.addProperty("x_RECORD_STATUS","");
				geoFenceMappingdata.addProperty("x_SOURCE_CODE",cursor.getString(cursor.getColumnIndex("SOURCE_CODE")));
				geoFenceMappingdata.addProperty("x_SOURCE_ID","");
				geoFenceMappingdata.addProperty("x_START_DATE",cursor.getString(cursor.getColumnIndex("START_DATE")));
				geoFenceMappingdata.addProperty("x_STATUS",cursor.getString(cursor.getColumnIndex("STATUS")));
				geoFenceMappingdata.addProperty("x_UPDATED_BY","");
				
				soapBean.addSoapObject(geoFenceMappingdata);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the cursor and helper on every path, including after an
			// exception. Each lookup opens its own helper, so the three calls never share one.
			if (cursor != null) {
				cursor.close();
			}
			if (dbManager != null) {
				dbManager.close();
			}
		}
		return geoFenceId;
	}
	
	
	  
	/**
	 * Adds one x_GEOFENCE_COORDINATE_BEAN per coordinate row of the geo-fence, in the order the
	 * query returns the rows. x_SEQUENCE_NUMBER is sent blank, so that order is the only ordering
	 * the receiver gets.
	 */
	public void getGeoFenceCoordinateData(SoapObject soapBean, String company_Id,String geoFenceId,Activity activity){
		Cursor cursor = null;
		DataBaseHelper dbManager = new DataBaseHelper(activity);
		
		try {
			String query = "select * from TBL_GEOFENCE_CORDINATES where GEOFENCE_ID = "+sqlLiteral(geoFenceId)+" AND COMPANY_ID = "+sqlLiteral(company_Id);
			cursor = dbManager.getCursor(query);
			// Each matching coordinate row is sent as its own x_GEOFENCE_COORDINATE_BEAN.
			// Nothing is added when no row matches.
			while(cursor.moveToNext()){
					SoapObject geoFenceCoordinatedata = new SoapObject(NAMESPACE,"x_GEOFENCE_COORDINATE_BEAN");
					geoFenceCoordinatedata.addProperty("x_COMPANY_ID",companyDbId);
					geoFenceCoordinatedata.addProperty("x_CREATED_BY","");
					geoFenceCoordinatedata.addProperty("x_CREATED_ON",cursor.getString(cursor.getColumnIndex("CREATED_ON")));
					geoFenceCoordinatedata.addProperty("x_END_DATE",cursor.getString(cursor.getColumnIndex("END_DATE")));
					geoFenceCoordinatedata.addProperty("x_GEOFENCE_CORDINATE_ID","");
					geoFenceCoordinatedata.addProperty("x_GEOFENCE_ID","");
					geoFenceCoordinatedata.addProperty("x_LAST_UPDATED_ON",cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
					geoFenceCoordinatedata.addProperty("x_LATITUDE",cursor.getString(cursor.getColumnIndex("LATITUDE")));
					// The local row id goes into x_LOCAL_GEOFENCE_CORDINATE_ID while
					// x_GEOFENCE_CORDINATE_ID and x_GEOFENCE_ID stay blank.
					geoFenceCoordinatedata.addProperty("x_LOCAL_GEOFENCE_CORDINATE_ID",cursor.getString(cursor.getColumnIndex("GEOFENCE_CORDINATE_ID")));
					geoFenceCoordinatedata.addProperty("x_LONGITUDE",cursor.getString(cursor.getColumnIndex("LONGITUDE")));
					geoFenceCoordinatedata.addProperty("x_SEQUENCE_NUMBER","");
					geoFenceCoordinatedata.addProperty("x_START_DATE",cursor.getString(cursor.getColumnIndex("START_DATE")));
					geoFenceCoordinatedata.addProperty("x_STATUS",cursor.getString(cursor.getColumnIndex("STATUS")));
					geoFenceCoordinatedata.addProperty("x_UPDATED_BY","");
					
					soapBean.addSoapObject(geoFenceCoordinatedata);
				}
		}  catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbManager != null) {
				dbManager.close();
			}
		}
	}
//END OF METHOD getGeoFenceCoordinateData
	
	
	
	
	public void getGeoFenceData(SoapObject soapBean, String company_Id,String geoFenceId,Activity activity){
		Cursor cursor = null;
		DataBaseHelper dbManager = new DataBaseHelper(activity);
		
		try {
			String query = "select * from TBL_GEOFENCES where "+
							" GEOFENCE_ID = "+sqlLiteral(geoFenceId)+" AND COMPANY_ID = "+sqlLiteral(company_Id);
			cursor = dbManager.getCursor(query);
			if(cursor.moveToFirst()){
					SoapObject geoFencedata = new SoapObject(NAMESPACE,"x_GEOFENCE_BEAN");
					geoFencedata.addProperty("x_COMPANY_ID",companyDbId);
					geoFencedata.addProperty("x_CREATED_BY","");
					geoFencedata.addProperty("x_CREATED_ON",cursor.getString(cursor.getColumnIndex("CREATED_ON")));
					geoFencedata.addProperty("x_END_DATE",cursor.getString(cursor.getColumnIndex("END_DATE")));
					geoFencedata.addProperty("x_GEOFENCE_AREA",cursor.getString(cursor.getColumnIndex("GEOFENCE_AREA")));
					geoFencedata.addProperty("x_GEOFENCE_BORDER_COLOR",cursor.getString(cursor.getColumnIndex("GEOFENCE_BORDER_COLOR")));
					geoFencedata.addProperty("x_GEOFENCE_BORDER_OPACITY",cursor.getString(cursor.getColumnIndex("GEOFENCE_BORDER_OPACITY")));
					geoFencedata.addProperty("x_GEOFENCE_BORDER_WIDTH",cursor.getString(cursor.getColumnIndex("GEOFENCE_BORDER_WIDTH")));
					geoFencedata.addProperty("x_GEOFENCE_CENTER_LATITUED",cursor.getString(cursor.getColumnIndex("GEOFENCE_CENTER_LATITUDE")));
					geoFencedata.addProperty("x_GEOFENCE_CENTER_LONGITUDE",cursor.getString(cursor.getColumnIndex("GEOFENCE_CENTER_LONGITUDE")));
					geoFencedata.addProperty("x_GEOFENCE_CODE",cursor.getString(cursor.getColumnIndex("GEOFENCE_CODE")));
					geoFencedata.addProperty("x_GEOFENCE_COLOR",cursor.getString(cursor.getColumnIndex("GEOFENCE_COLOR")));
					geoFencedata.addProperty("x_GEOFENCE_ID","");
					geoFencedata.addProperty("x_GEOFENCE_NAME",cursor.getString(cursor.getColumnIndex("GEOFENCE_NAME")));
					geoFencedata.addProperty("x_GEOFENCE_OPACITY",cursor.getString(cursor.getColumnIndex("GEOFENCE_OPACITY")));
					geoFencedata.addProperty("x_GEOFENCE_RADIUS",cursor.getString(cursor.getColumnIndex("GEOFENCE_RADIUS")));
					geoFencedata.addProperty("x_GEOFENCE_TYPE_ID",cursor.getString(cursor.getColumnIndex("GEOFENCE_TYPE_ID")));
					// x_GEOFENCE_UOM is sent blank rather than read from the row.
					geoFencedata.addProperty("x_GEOFENCE_UOM","");
					geoFencedata.addProperty("x_GEOFENCE_VERTEX",cursor.getString(cursor.getColumnIndex("GEOFENCE_VERTEX")));
					geoFencedata.addProperty("x_LAST_UPDATED_ON",cursor.getString(cursor.getColumnIndex("LAST_UPDATED_ON")));
					// The table's GEOFENCE_ID is sent as x_LOCAL_GEOFENCE_ID, and x_GEOFENCE_ID
					// above stays blank.
					geoFencedata.addProperty("x_LOCAL_GEOFENCE_ID",cursor.getString(cursor.getColumnIndex("GEOFENCE_ID")));
					geoFencedata.addProperty("x_RECORD_STATUS","");
					geoFencedata.addProperty("x_START_DATE",cursor.getString(cursor.getColumnIndex("START_DATE")));
					geoFencedata.addProperty("x_STATUS",cursor.getString(cursor.getColumnIndex("STATUS")));
					geoFencedata.addProperty("x_UPDATED_BY","");
					
					soapBean.addSoapObject(geoFencedata);
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbManager != null) {
				dbManager.close();
			}
		}
	}
//END OF METHOD getGeoFenceData
	
	private static String sqlLiteral(String value){
		// String.valueOf turns null into the text null. sqlEscapeString then wraps the value in
		// single quotes and doubles inner quotes, so O'Brien becomes 'O''Brien'. A null id
		// therefore matches only rows holding that text, not SQL NULL.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
}
