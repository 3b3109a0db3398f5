/*
 * Syncs each user's profile image between the local TBL_USERS table and a SOAP service, one record
 * at a time. syncImageData reads the rows into the shared map under keys data1, data2 and so on,
 * and callWebServices then walks them using the shared index field. Records whose local and server
 * image times match are skipped. For the others, one request goes out and its reply arrives in
 * handleImageData. That method stores the returned time, and any image sent back, then calls
 * callWebServices again for the next record. When the index passes the map size, updateTableLogin
 * runs and the progress dialogs are closed.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.fenterex.admin.DashboardActivity;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/*
 * This class use to compare both Server and database data and decide whether to update Server or Database
 * */
public class SyncImageUploading {

	private DataBaseHelper dbManager;
	ApplicationClass app = null;
	/**
	 * One-based position of the next map entry to process. It is advanced before each request is
	 * sent, so the reply handler moves on to the following record.
	 */
	int index = 1;
	/**
	 * Keys are "data" plus a one-based row number. Values hold five comma-joined fields: user id,
	 * db id, local time, server time and image name.
	 */
	Map<String, String> map;
	Context context;
	AppPreferences mPrefs;
	
    /**
     * The argument must be a Context, or the cast throws. The sync methods rely on the context and
     * preferences set here.
     */
    public SyncImageUploading(Object context) {
    	this.context = (Context) context;
    	app = (ApplicationClass) this.context.getApplicationContext();
    	mPrefs = AppPreferences.getAppPreferences(this.context);

    }
	/**
	 * Leaves context and preferences unset, while the sync methods read both.
	 */
	public SyncImageUploading() {
	}
	/*
	 * This method collects the image data of the records returned by the given query and starts syncing them
	 * */
	public void syncImageData(String sql) {
		// The query must return the columns USER_ID, DB_ID, IMG_UPDATION_TIME,
		// SERVER_IMG_UPDATION_TIME and IMG_NAME. A missing column gives index -1, and the
		// exception falls to the catch below.
		Cursor cursor = null;
		try {
			Log.i("info","In SyncImageUploading web service sql : " + sql);
			app = (ApplicationClass)context.getApplicationContext();
			/*
			 * If companyId is empty or network is not available call updateTableLogin to update user type
			 * */
			if(mPrefs.getStringValue(
					"company_id","").equals("")|| 
					!CommonFunction.isNetworkAvailable(context)){
				// With no company id or no network, nothing is sent. The login row is still
				// updated and the dialogs closed, so the screen does not wait forever.
				updateTableLogin();
				Log.i("exp","2 at StudentInfoOnDriverPanel");
				if (DashboardActivity.progress_dialog != null) {
					DashboardActivity.progress_dialog.dismiss();
				}
				CommonProgressDialog.hideProgDialog();
				return;
			}
			dbManager = new DataBaseHelper(context);
			Log.i("info","sql "+sql);
			cursor = dbManager.getCursor(sql);
			int i = 0;
			map = new HashMap<String, String>();
			if (cursor.moveToFirst()) {
				do {
					Log.i("log","inside log "+ i);
					i++;
					String userId = cursor.getString(cursor
							.getColumnIndex("USER_ID"));
					Log.i("info","userId "+ userId);
					String dbId = cursor.getString(cursor
							.getColumnIndex("DB_ID"));
					Log.i("info","dbId "+ dbId);
					long imageUpdationTime = cursor.getLong(cursor.getColumnIndex("IMG_UPDATION_TIME"));
					Log.i("info","imageUpdationTime "+ imageUpdationTime);
					long serverImageUpdationTime = cursor.getLong(cursor.getColumnIndex("SERVER_IMG_UPDATION_TIME"));
					String selectedImagePath = cursor.getString(cursor.getColumnIndex("IMG_NAME"));
					// For example, a row with user 7, db id 42, times 500 and 300 and image a.png
					// is stored as "data1" -> "7,42,500,300,a.png". A null IMG_NAME becomes the
					// text "null" through string concatenation.
					map.put("data"+i, userId+","+dbId+","+imageUpdationTime+","+serverImageUpdationTime+","+selectedImagePath);
				} while (cursor.moveToNext());
			}

			if (cursor != null) {
				cursor.close();
			}
			if (dbManager != null) {
				dbManager.close();
			}
			Log.i("info","map "+map.size());
			// An empty result skips the web calls and goes straight to the finishing steps.
			if (map.size() != 0) {
				callWebServices();
			}else{
				Log.i("info","Nothing have to call");
				//Now when we have all details of users to sync then call update table login method
				updateTableLogin();
				if (DashboardActivity.progress_dialog != null) {
					DashboardActivity.progress_dialog.dismiss();
				}
				CommonProgressDialog.hideProgDialog();
			}

		} catch (Exception e) {
			// Any failure closes both dialogs so the screen is not left blocked.
			Log.i("exp","at StudentInfoOnDriverPanel");
			if (DashboardActivity.progress_dialog != null) {
				DashboardActivity.progress_dialog.dismiss();
			}
			CommonProgressDialog.hideProgDialog();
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
	
	/*
	 * This method use to send the current record's image data to server, or moves on to the next record if already in sync
	 * */
	public void callWebServices() {
		try {
			app = (ApplicationClass)context.getApplicationContext();
			// This check is repeated for every record, because each later call comes from an
			// asynchronous reply and the network may have dropped since.
			if(mPrefs.getStringValue("company_id","").equals("")|| 
					!CommonFunction.isNetworkAvailable(context)){
				updateTableLogin();
				if (DashboardActivity.progress_dialog != null) {
					DashboardActivity.progress_dialog.dismiss();
				}
				CommonProgressDialog.hideProgDialog();
				return;
			}
			Log.i("info","Call web service of SyncImageUploading service");
			// If no entry exists for the current index, get returns null and toString throws,
			// which the catch below handles.
			String data = map.get("data" + index).toString();
			// The limit of 5 keeps any commas inside the image path in the last field instead of
			// splitting it further.
			String[] dataValue = data.split(",", 5);
			String userId = dataValue[0].toString();
			String dbId = dataValue[1].toString();
			long imageUpdationTime = Long.parseLong(dataValue[2]);
			long serverImageUpdationTime = Long.parseLong(dataValue[3]);
			// An empty name becomes a single space. It is not "0", so it is handled as a real
			// path.
			String selectedImagePath = " ";
			if (dataValue[4] != null && !dataValue[4].equalsIgnoreCase("")) {
				selectedImagePath = dataValue[4];
			}
			String webMethodName = "ImageUploading";
			List<SoapObject> list = new ArrayList<SoapObject>();
			// Equal times mean the record is already in sync, so nothing is sent for it.
			if(imageUpdationTime != serverImageUpdationTime){
				SoapObject emp_details = new SoapObject("", "imageDataBean");
				// An image name of "0" means there is no local image. The request then only asks
				// the server for its copy, using the same bean as when the server is newer.
				if(!selectedImagePath.equalsIgnoreCase("0")){
					/*if local data is latest than send data to server, else get data and update local table*/
					if(imageUpdationTime > serverImageUpdationTime){
						CommonFunction commonFunction = new CommonFunction();
						String encodedimageString = commonFunction.readImageFile(selectedImagePath);
						// If the file cannot be read, the outer bean goes out without a child
						// object.
						if(encodedimageString != null){
							SoapObject local_childsoapobj = new SoapObject("", "x_IMAGE_BEAN");
							local_childsoapobj.addProperty("x_DEVICE_ID", app.getDeviceDbId());
							local_childsoapobj.addProperty("x_ENCODED_IMG_STRING", encodedimageString);
							local_childsoapobj.addProperty("x_LOCAL_USER_ID", dbId);
							local_childsoapobj.addProperty("x_USER_ID", dbId);
							emp_details.addSoapObject(local_childsoapobj);
						}
					}else{
						SoapObject local_childsoapobj = new SoapObject("", "x_IMAGE_SYNC_BEAN");
						local_childsoapobj.addProperty("x_LOCAL_USER_ID", dbId);
						local_childsoapobj.addProperty("x_USER_ID", dbId);
						emp_details.addSoapObject(local_childsoapobj);

					}
				}else{
					SoapObject local_childsoapobj = new SoapObject("", "x_IMAGE_SYNC_BEAN");
					local_childsoapobj.addProperty("x_LOCAL_USER_ID", dbId);
					local_childsoapobj.addProperty("x_USER_ID", dbId);
					emp_details.addSoapObject(local_childsoapobj);

				}

				list.add(emp_details);
				// Advancing before the request means handleImageData resumes with the next record.
				// For example, with 3 entries: record 1 in sync gives index 2; record 2 is sent
				// and index becomes 3; its reply calls back and record 3 is sent with index 4.
				// That reply finds 4 > 3 and finishes.
				index++;
				Map<String, String> propertyMap = new HashMap<String, String>();
				propertyMap.put("companyId", app.getCompanyDbId());
				// The callback name passed here matches handleImageData below, which continues the
				// loop.
				WebServiceHandler handler = WebServiceHandler.getServiceInstance(this, context);
				handler.initWebService(webMethodName, "handleImageData", list, propertyMap);
			}else{
				Log.i("info","Again logic do it for next record ");
				index++;
				// Each skipped record recurses once more, so a long run of in-sync records deepens
				// the call stack.
				if (index <= map.size()) {
					callWebServices();
				}else{
					Log.i("info","Nothing have to call");
					//Now when we have all details of users to sync then call update table login method
					updateTableLogin();
					Log.i("exp","1 at SyncImageUploading");
					if (DashboardActivity.progress_dialog != null) {
						DashboardActivity.progress_dialog.dismiss();
					}
					CommonProgressDialog.hideProgDialog();
				}
			}	}
		catch(Exception e){
			Log.i("exp","at SyncImageUploading");
			if (DashboardActivity.progress_dialog != null) {
				DashboardActivity.progress_dialog.dismiss();
			}
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}
	}
	/**
	 * Only the first entry of the parsed reply is examined. Whatever the result, the loop then
	 * continues or finishes.
	 */
	public void handleImageData(SoapObject response) {
		List<Map<String, Object>> myList = WebServiceHandler.filterResponseToList(response);
		try {
			Log.i("info","Get web service response at image uploading webservice");
			if(myList.size() != 0){
				if(myList.get(0).keySet().contains("x_RESULT")){
					Log.i("info","response.get(0).get(x_RESULT).toString()"+myList.get(0).get("x_RESULT").toString());
					
					// The server kept the uploaded image. Only the local time stamps are aligned
					// with the server time it returned.
					if(myList.get(0).get("x_RESULT").toString().equalsIgnoreCase("Local Updation")){
						String updation_time = myList.get(0).get("x_UPDATION_TIME").toString();
						String localId = myList.get(0).get("x_LOCAL_USER_ID").toString();
						updateTblUserOnLocalUpdation(localId,updation_time);

					}else if(myList.get(0).get("x_RESULT").toString().equalsIgnoreCase("Server Updation")){
						String encodedimageString  = myList.get(0).get("x_ENCODED_IMG_STRING").toString();
						String localId = myList.get(0).get("x_LOCAL_USER_ID").toString();
						String updation_time = myList.get(0).get("x_UPDATION_TIME").toString();
						// The downloaded image is saved as the local user id plus ".png" in the
						// external storage root.
						String localPath = localId+".png";
						Bitmap newBitmap = storeImageAtLocally(encodedimageString);
						OutputStream outStream = null;
						boolean saved = false;

						File file = null;

						File sdCardDirectory = Environment
								.getExternalStorageDirectory();
						file = new File(sdCardDirectory, localPath);
						// An old file is deleted only when the new image decoded, so a bad payload
						// leaves the existing file in place.
						if (newBitmap != null && file.exists()) {
							file.delete();
						}
						try {
							if (newBitmap != null) {
								outStream = new FileOutputStream(file);
								saved = newBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (outStream != null) {
								try {
									outStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						Log.i("info","uri path 1 "+localPath);
						// The table is updated only if compress reported success. Otherwise the
						// record keeps differing times and will be tried again on the next sync.
						if(saved){
							Log.i("info","uri path 2 "+localPath+" localId "+localId);
							updateTblUsers(localId,localPath,updation_time);
						}
					}
				}
			}
			// The index was already advanced in callWebServices, so this either requests the next
			// record or runs the finishing steps once all have been handled.
			if (index <= map.size()) {
				callWebServices();
			}else{
				Log.i("info1","Nothing have to call");
				//Now when we have all details of users to sync then call update table login method
				updateTableLogin();
				Log.i("exp","1 at StudentInfoOnDriverPanel");
				if (DashboardActivity.progress_dialog != null) {
					DashboardActivity.progress_dialog.dismiss();
				}
				CommonProgressDialog.hideProgDialog();
			}
		}catch(Exception e){
			Log.i("exp","at StudentInfoOnDriverPanel");
			if (DashboardActivity.progress_dialog != null) {
				DashboardActivity.progress_dialog.dismiss();
			}
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}

	}




	/*
	 * This method use to update tblLogin once all records are synced
	 * */
	private void updateTableLogin() {
		dbManager = new DataBaseHelper(context);
		app = (ApplicationClass)context.getApplicationContext();
		// Every row of TBL_LOGIN is updated, since there is no WHERE clause. COUNT is set to 2
		// together with the current user type.
		String sql = "UPDATE TBL_LOGIN SET CURRENT_LOGIN_IDENTIFIER = '" + app.getUser_type() + "', " +
				"COUNT = '"+2+"' ";
		// The status and preference copies of COUNT change only when the table update succeeded.
		boolean isLoginUpdated = dbManager.execSQL(sql);
		if(isLoginUpdated){
			CommonDao commonDao = new CommonDao();
			commonDao.setDataInUserLastStatus("COUNT", "2", context);
			mPrefs.putStringValue("count","2");
		}
		if (dbManager != null) {
			dbManager.close();
		}
	}

	private void updateTblUsers(String localId,String localPath,String updation_time) {
		Cursor cursor = null;
		dbManager = new DataBaseHelper(context);
		boolean flag =  false;
		try {
			// sqlEscapeString wraps the value in single quotes and doubles any quotes inside it.
			// This keeps the time, path and id as literals in the built statement.
			String quotedTime = DatabaseUtils.sqlEscapeString(updation_time);
			// All three time columns get the same server time. On the next sync the local and
			// server times match, so the record is skipped.
			String sql = "UPDATE TBL_USERS SET IMG_UPDATION_TIME = " + quotedTime + ", " + 
					"SERVER_IMG_UPDATION_TIME = " + quotedTime + ", " +
					"IMG_NAME = " + DatabaseUtils.sqlEscapeString(localPath) + " " +
					", LAST_UPDATED_ON = " + quotedTime + " WHERE DB_ID =" + DatabaseUtils.sqlEscapeString(localId);
			Log.i("info","sql at update table user "+sql);
			flag =  dbManager.execSQL(sql);
			Log.i("info","Flag at update user for imageUploading "+flag);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbManager != null) {
				dbManager.close();
				dbManager = null;
			}
		}
	}
	private void updateTblUserOnLocalUpdation(String localId, String updation_time) {
		Cursor cursor = null;
		dbManager = new DataBaseHelper(context);
		boolean flag =  false;
		try {
			String quotedTime = DatabaseUtils.sqlEscapeString(updation_time);
			// Same alignment as updateTblUsers, but the stored image name is left untouched
			// because the server kept the local image.
			String sql = "UPDATE TBL_USERS SET IMG_UPDATION_TIME = " + quotedTime + ", SERVER_IMG_UPDATION_TIME = " + quotedTime + " , LAST_UPDATED_ON = " + quotedTime + " WHERE DB_ID =" + DatabaseUtils.sqlEscapeString(localId);
			Log.i("info","sql at update table user "+sql);
			flag =  dbManager.execSQL(sql);
			Log.i("info","Flag at update user for imageUploading "+flag);
			if (dbManager != null) {
				dbManager.close();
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

	/**
	 * Inserts the bitmap into the media store under the title "Title" and parses the returned path
	 * into a Uri. Any exception is caught and null is returned.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		Uri uri = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage,"Title", null);
			Log.i("info","path at getImageUri "+path);
			uri = Uri.parse(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}
	/**
	 * Decodes Base64 text into a bitmap. Invalid Base64 is caught, and bytes that are not an image
	 * make decodeByteArray return null, so callers must check for null.
	 */
	public Bitmap storeImageAtLocally(String imagedata) {
		Bitmap myBitmap = null;
		try{
			byte[] ba = Base64.decode(imagedata, Base64.DEFAULT);
			myBitmap = BitmapFactory.decodeByteArray(ba, 0, ba.length);
		} catch (Exception e) {
			e.printStackTrace();
			e.getMessage();
		}
		return myBitmap;

	}
	/**
	 * Queries the media store at the uri and walks every row, keeping only the last one as
	 * "bucket/display name". The result is null when there are no rows or the query fails.
	 */
	private String getRealPathFromURI(Uri uri) {
		String[] projection = null;
		Cursor imagecursor = null;
		String imgName = null;
		String imgFolderName = null;
		Log.i("info","in get real path ");
		try {
			projection = new String[] { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
					MediaStore.Images.Media.DATE_TAKEN,
					MediaStore.Images.Media.DISPLAY_NAME, };

			imagecursor = context.getContentResolver().query(uri, projection, "", null,
					projection[1]);
			Log.i("ListingImages"," query count=" + imagecursor.getCount() + "Columns ="+imagecursor.getColumnCount()
					+"" + imagecursor.getColumnName(0)+""
					+ imagecursor.getColumnName(1)+""
					+ imagecursor.getColumnName(2));
			if (imagecursor.moveToFirst()) {
				int bucketColumn = imagecursor
						.getColumnIndex(projection[1]);
				int imgName_ColumnIndex = imagecursor
						.getColumnIndex(projection[3]);

				do {

					Log.i("Folder Name", imagecursor.getString(bucketColumn));
					Log.i("Pic Name ",
							imagecursor.getString(imgName_ColumnIndex));

					imgName = imagecursor.getString(imgName_ColumnIndex);
					imgFolderName = imagecursor.getString(bucketColumn);
					imgName = imgFolderName + "/" + imgName;

				} while ((imagecursor.moveToNext()));
			} else {
				Log.i("Ooops", "No Media Found");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imgName;
	}
}
