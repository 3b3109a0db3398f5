/*
 * Downloads student photos for the driver panel one student at a time and stores each as a PNG in
 * external storage. syncStudentImageOnDriverPanel reads every student's id and last image time
 * into the shared map, then callWebServices sends one request for the student at currentIndex.
 * Each response arrives in handleStudentImageData, which saves any returned image through
 * processImage and updateTblStudentInfo and then requests the next student, until every map entry
 * has been sent. The progress dialog is hidden when the chain ends or any step fails.
 */
package com.fenterex.backGroundServices;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.webservice.WebServiceHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SyncStudentImages {

	Context context;
	private final String NAMESPACE = "";
	List<SoapObject> studentIdList = null;
	ApplicationClass app = null;
	/**
	 * One-based position of the next map entry to send; it is only ever incremented, so it also
	 * marks how far the request chain has advanced on this instance.
	 */
	int currentIndex = 1;
	/**
	 * Holds one entry per student row under keys "data1", "data2", and so on, each "id, time",
	 * read in order by callWebServices.
	 */
	Map<String, String> map;

	public SyncStudentImages(Context context) {
		this.context = context;
		app = (ApplicationClass) this.context.getApplicationContext();

	}

	/**
	 * 
	 * Method for sync student images on driver panel
	 */
	public void syncStudentImageOnDriverPanel() {
		DataBaseHelper dbManager = new DataBaseHelper(context);
		Cursor cursor = null;
		try {

			// IFNULL turns a missing update time into an empty string, so every row yields a
			// string and the later split always has a second part.
			String sql = "SELECT IFNULL(IMAGE_UPDATE_TIME,'') AS IMAGE_UPDATE_TIME, STUDENT_DB_ID "
					+ "FROM TBL_STUDENT_INFO";
			cursor = dbManager.getCursor(sql);
			int i = 1;
			if (cursor.moveToFirst()) {
				map = new HashMap<String, String>();
				do {
					String time = cursor.getString(cursor
							.getColumnIndex("IMAGE_UPDATE_TIME"));
					String dbId = cursor.getString(cursor
							.getColumnIndex("STUDENT_DB_ID"));
					// For example, a first row with id 42 and no update time is stored as "data1"
					// -> "42, ".
					map.put("data" + i, dbId + ", " + time);
					i++;
				} while (cursor.moveToNext());
			}
			// The request chain starts only when at least one student was found; otherwise the
			// dialog is closed straight away.
			if (map.size() != 0) {
				callWebServices();
			} else {
				CommonProgressDialog.hideProgDialog();
			}

		} catch (Exception e) {
			e.printStackTrace();
			CommonProgressDialog.hideProgDialog();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbManager != null)
				dbManager.close();
			cursor = null;
		}
	}

	/**
	 * Method for call WebService related to Students images
	 */

	private void callWebServices() {
		try {
			// The list is rebuilt on every call, so each request carries exactly one student.
			studentIdList = new ArrayList<SoapObject>();
			String webMethod = "SyncStudentImages";

			// Splitting "42, " on the comma gives "42" and " ", so a student with no stored time
			// reaches the check below as a single space.
			String[] dataValue = map.get("data" + currentIndex).toString()
					.split(",");
			String studentDbId = dataValue[0].toString();
			String time = dataValue[1].toString();

			SoapObject studentIdBean = new SoapObject("", "studentImageArr");

			studentIdBean
					.addProperty("x_COMPANY_ID", app.getCompanyDbId());
			// The update time is sent only when one is stored, so the server can tell a student
			// with no local image apart from one with a known time.
			if (time != null && !time.equalsIgnoreCase(" "))
				studentIdBean.addProperty("x_IMAGE_UPDATED_TIME", time.trim());
			studentIdBean.addProperty("x_STUDENT_ID", studentDbId);

			studentIdList.add(studentIdBean);
			// Advancing before the request goes out lets handleStudentImageData compare
			// currentIndex with the map size to decide whether another student remains.
			currentIndex++;
			if (studentIdList != null
					&& CommonFunction.isNetworkAvailable(context)) {

				Map<String, String> map = new HashMap<String, String>();
				map.put("companyId", app.getCompanyDbId());

				// The response method is passed by name as a string, so it has to match
				// handleStudentImageData exactly.
				WebServiceHandler service = WebServiceHandler
						.getServiceInstance(this, context);
				service.initWebService(webMethod, "handleStudentImageData",
						studentIdList, map);
			} else {
				CommonProgressDialog.hideProgDialog();
			}
		} catch (Exception e) {
			Log.i("exp", "at SyncStudentImages");
			CommonProgressDialog.hideProgDialog();
			e.printStackTrace();
		}
	}

	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>><< Web Service Response
	// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	/**
	 * This method processes response generated from Web Service for data
	 * synchronized
	 * 
	 * @param response
	 *            : SoapObject
	 */

	@SuppressWarnings("unchecked")
	public void handleStudentImageData(SoapObject response) {

		try {
			Log.i("Info", "handleStudentImageData of student on driver panel");
			CommonSyncOperation synDao = new CommonSyncOperation(context);

			// Each child node is flattened into a map, and only children whose x_RESULT is "Image
			// Exists" carry an image to save.
			if (response.getPropertyCount() != 0) {
				Log.i("info1",
						"getPropertyCount() at  sync table Addresses "
								+ response.getPropertyCount());
				for (int i = 0; i < response.getPropertyCount(); i++) {
					PropertyInfo pi = new PropertyInfo();

					// Get The First Property i.e. Array Of Objects
					response.getPropertyInfo(i, pi);

					Log.i("Info", "response element count :: "
							+ response.getPropertyCount());
					Log.i("Info", "response Property name :: " + pi.getName());
					// This is Arrays Of Object Array Node
					SoapObject childSoap = (SoapObject) response.getProperty(i);
					PropertyInfo pi1 = new PropertyInfo();
					response.getPropertyInfo(i, pi1);

					Map<String, Object> dataMap = synDao.getSoapNodes(childSoap);

					if (dataMap.containsKey("x_RESULT")
							&& dataMap.get("x_RESULT").toString()
									.equalsIgnoreCase("Image Exists")) {
						processImage(dataMap);
					}

				}
			}

			// With three students the responses arrive while currentIndex is 2, 3 and 4, so the
			// chain sends requests two and three and then closes the dialog after the third
			// response.
			if (currentIndex <= map.size()) {
				callWebServices();
				return;
			} else {
				CommonProgressDialog.hideProgDialog();
			}
		} catch (Exception e) {
			Log.i("exp", "at SyncStudentImages");
			CommonProgressDialog.hideProgDialog();
			Log.i("Info", "Exception in handleAddDataSync : " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the returned image, writes it as <student id>.png in the root of external storage,
	 * and records the file name and server update time on the student's row.
	 */
	private void processImage(Map<String, Object> response) {
		String encodeString = response.get("x_ENCODED_IMG_STRING").toString();
		String studentDbId = response.get("x_USER_ID").toString();
		String imageUpdationTime = response.get("x_UPDATION_TIME").toString();
		String path = studentDbId + ".png";

		Bitmap bitmap = new SyncImageUploading()
				.storeImageAtLocally(encodeString);
		// An image that does not decode stops here, leaving both the file and the table row
		// unchanged.
		if (bitmap == null) {
			return;
		}

		OutputStream stream = null;
		// Image file in external storage, replaced if already present.
		File sdCardDirectory = Environment.getExternalStorageDirectory();
		File image = new File(sdCardDirectory, path);
		// The id comes from the server response, so a path that resolves outside external storage
		// is logged and skipped before any file is deleted or written.
		if (!isInsideDirectory(sdCardDirectory, image)) {
			Log.i("info", "image path outside storage directory " + path);
			return;
		}
		// An older copy is removed first so the new image replaces it.
		if (image.exists()) {
			image.delete();
		}

		try {
			stream = new FileOutputStream(image);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// PNG is lossless, so the quality value of 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.i("info", "uri path 1 " + path);
		if (bitmap != null) {
			Log.i("info", "uri path 2 " + path + " studentDbId " + studentDbId);
			// The row is updated only after the file has been written, so the stored name points
			// at the new image.
			updateTblStudentInfo(studentDbId, path, imageUpdationTime);
		}
	}

	/**
	 * Compares canonical paths, so ".." parts and links are resolved before the check, and any
	 * failure to resolve counts as outside.
	 */
	private boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			// Adding a trailing separator stops a sibling such as "/storage/0x" from matching the
			// base "/storage/0" on a plain prefix test.
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void updateTblStudentInfo(String studentDbId, String name,
			String imageUpdationTime) {
		DataBaseHelper dbManager = new DataBaseHelper(context);
		Cursor cursor = null;
		try {
			// Single quotes in the name and time are doubled to keep them inside the SQL string
			// literals, so "a'b" becomes "a''b"; the id is placed unquoted as a number.
			String sql = "UPDATE TBL_STUDENT_INFO SET IMAGE_NAME = '" + name.replace("'", "''")
					+ "', IMAGE_UPDATE_TIME = '" + imageUpdationTime.replace("'", "''")
					+ "' WHERE STUDENT_DB_ID = " + studentDbId;
			Log.i("info", "sql at update table Student " + sql);
			boolean flag = dbManager.execSQL(sql);
			Log.i("info", "Flag at update user for imageUploading " + flag);
			if (dbManager != null)
				dbManager.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != cursor) {
				cursor.close();
			}
			if (dbManager != null)
				dbManager.close();
			cursor = null;
		}
	}

}
