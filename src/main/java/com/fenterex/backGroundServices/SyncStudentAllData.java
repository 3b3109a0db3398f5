/*
 * Reads one row from a local query and copies two of its columns into a map under companyId and
 * lastRecordCreatedOn. It then closes the cursor and database. Finally it passes the map to the
 * syncSTUDENT_ALL_DATA web method, with handleStudentAllData named as the reply handler.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.database.Cursor;

import com.fenterex.database.DataBaseHelper;
import com.fenterex.webservice.WebServiceHandler;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class SyncStudentAllData {
	Map<String, String> map = null;
	Context context;
	
	public SyncStudentAllData(Context context) {
		this.context = context;
	}
	
	public void syncStudentAllData() {
		String webMethod = "syncSTUDENT_ALL_DATA";
		DataBaseHelper dbManager = new DataBaseHelper(context);
		String sql = "";
		Cursor cursor = dbManager.getCursor(sql);
		map = new HashMap<String, String>();
		if (cursor.moveToFirst()) {
			map.put("companyId", cursor.getString(cursor.getColumnIndex("")));
			map.put("lastRecordCreatedOn", cursor.getString(cursor.getColumnIndex("")));
		} 
		if (cursor != null)
			cursor.close();
		if (dbManager != null)
			dbManager.close();
		// The map is created above, so this call is made whether or not the cursor had a row. With
		// no row, the map is sent empty.
		if (map != null) {
			WebServiceHandler service = WebServiceHandler.getServiceInstance(this, context);
			service.initWebService(webMethod, "handleStudentAllData", map);
		}
	}
	
	public void handleStudentAllData(SoapObject response) {
	}
	
}
