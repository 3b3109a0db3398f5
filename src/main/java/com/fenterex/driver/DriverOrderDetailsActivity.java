/*
 * Shows the orders passed in the "ORDER_LIST" intent extra and either displays a stored proof of
 * delivery read-only or collects a new one. When the first order's POD flag is "Y", the stored
 * signee, comment, relation and signature image are loaded and every input is disabled. Otherwise
 * the signature pad (request code 1) and the submit handler are wired up. Line photos come back
 * through request code 2; they are saved to external storage and their file names are handed to
 * the matching adapter row. On submit, the adapter's edited orders are validated and one TBL_PODS
 * row is inserted per order, with that order's lines updated to point at it. A vehicle log entry
 * is then written and a POD sync is started.
 */
package com.fenterex.driver;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.adapter.DispatchOrderListAdapter;
import com.fenterex.backGroundServices.SyncPOD;
import com.fenterex.beans.OrderItemBean;
import com.fenterex.beans.OrdersBean;
import com.fenterex.beans.PODBean;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CommonProgressDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.pod.ImageResultInterface;
import com.fenterex.pod.OrderListTask;
import com.fenterex.pod.SignatureCapture;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.preferences.EventIdMapping;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DriverOrderDetailsActivity extends Activity implements View.OnClickListener{

	private ListView listViewOrder;
	/**
	 * The list received from the intent. Only element 0 decides the POD flag check, the dispatch
	 * check and the prefilled customer names.
	 */
	private ArrayList<OrdersBean> orderList;
	/**
	 * File name of the captured signature, set in onActivityResult. It stays empty until a
	 * signature returns, and submission is refused while it is empty.
	 */
	private String imgName = "";
	private EditText edtComment;
	private ImageView capSign;
	private ClearableEditText edtRelation, edtacceptedByFName, edtacceptedByLName, edtacceptedByMName;
	/**
	 * Holds the orders with the per-line quantities, comments and image names entered by the
	 * driver; submit reads the orders back from here rather than from orderList.
	 */
	private DispatchOrderListAdapter dispatchOrderListAdapter;
	private AppPreferences mPrefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Stops a touch outside the window from finishing the activity, so entered POD data is not
		// lost by accident.
		this.setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_driver_order_details);
		// The code below reads element 0 without a check, so the extra must hold at least one
		// order.
		@SuppressWarnings("unchecked")
		ArrayList<OrdersBean> ordersListObj = (ArrayList<OrdersBean>) getIntent().getSerializableExtra("ORDER_LIST");

		orderList = ordersListObj;
		mPrefs = AppPreferences.getAppPreferences(this);
		ImageButton imgCross = (ImageButton)findViewById(R.id.btn_cross);
		imgCross.setOnClickListener(this);
		listViewOrder = (ListView)findViewById(R.id.orders_list);
		dispatchOrderListAdapter = new DispatchOrderListAdapter(this, orderList);
		listViewOrder.setAdapter(dispatchOrderListAdapter);
		
		int screenOrientation=this.getResources().getConfiguration().orientation;
		Log.i("info","screen orientation"+screenOrientation);
		// In landscape the list's height is set to the sum of its rows, so every row is laid out
		// instead of the list scrolling on its own.
		if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setListViewHeightBasedOnChildren(listViewOrder);
		}

		TextView view = (TextView)findViewById(R.id.txt_deliver_to_lbl);
		
		Button btn_submit = (Button)findViewById(R.id.btn_submit_order);
		capSign = (ImageView)findViewById(R.id.txt_signature);
		edtacceptedByFName = (ClearableEditText)findViewById(R.id.edt_accepted_by_fname);
		edtacceptedByMName = (ClearableEditText)findViewById(R.id.edt_accepted_by_mname);
		edtacceptedByLName = (ClearableEditText)findViewById(R.id.edt_accepted_by_lname);
		edtComment = (EditText)findViewById(R.id.edt_comment);
		edtRelation = (ClearableEditText)findViewById(R.id.edt_relation);
		
		// "Y" means a POD already exists for the first order, so it is shown read-only. Any
		// failure in the database read or the image decode only prints the trace and leaves the
		// fields partly filled.
		if(orderList.get(0).getPodFlag().equalsIgnoreCase("Y")) {
			try {
				edtacceptedByFName.setEnabled(false);
				edtacceptedByMName.setEnabled(false);
				edtacceptedByLName.setEnabled(false);
				edtComment.setEnabled(false);
				edtRelation.setEnabled(false);
				
				btn_submit.setVisibility(View.GONE);
				PODBean podBean = new OrderListTask(this).getPOD(orderList.get(0).getOrderHeaderId());
				edtacceptedByFName.setText(podBean.getSignneFname());
				edtacceptedByLName.setText(podBean.getSigneeLname());
				edtComment.setText(podBean.getComment());
				edtRelation.setText(podBean.getRelation());
				// The stored signature value is resolved against the external storage root; if
				// decodeFile cannot read the file it returns null, and the image view is left
				// empty.
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + podBean.getSignature();
				Bitmap retrievedBitmap = null;
				if( path != null ) {
					retrievedBitmap = BitmapFactory.decodeFile(path);
				}
				
				capSign.setImageBitmap(retrievedBitmap);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}else {
			edtacceptedByFName.setEnabled(true);
			edtacceptedByMName.setEnabled(true);
			edtacceptedByLName.setEnabled(true);
			btn_submit.setVisibility(View.VISIBLE);
			capSign.setOnClickListener(singatureListner);
			edtacceptedByFName.setText(orderList.get(0).getCustomerFName());
			edtacceptedByMName.setText(orderList.get(0).getCustomerMName());
			edtacceptedByLName.setText(orderList.get(0).getCustomerLName());
			btn_submit.setOnClickListener(orderSubmitListner);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.driver_order_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {

		case R.id.btn_cross :
			onBackPressed();
			break;
		}

	}

	/**
	 * Starts SignatureCapture with request code 1; its result sets imgName and the preview in
	 * onActivityResult.
	 */
	View.OnClickListener singatureListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent inten = new Intent(DriverOrderDetailsActivity.this,SignatureCapture.class);
			startActivityForResult(inten, 1);
		}
	};
	
	View.OnClickListener orderSubmitListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Submission is allowed only when the POD flag is "Y" or the first order's dispatch id
			// equals the "dispatch_id" saved in preferences; otherwise the driver is told to start
			// the dispatch.
			if(orderList.get(0).getPodFlag().equalsIgnoreCase("Y") || 
					orderList.get(0).getDispatchId().equalsIgnoreCase(mPrefs.getStringValue("dispatch_id", ""))) {
				
				String acceptedByFname = edtacceptedByFName.getText().toString();
				String relation = edtRelation.getText().toString();
				String comment = edtComment.getText().toString();
				String acceptedByLname = edtacceptedByLName.getText().toString();
				String acceptedByMname = edtacceptedByMName.getText().toString();
				
				// The adapter's list carries the accepted quantities and line comments typed in
				// the rows.
				ArrayList<OrdersBean> ordersListObj = dispatchOrderListAdapter.getOrderList();
				
				// A line fails validation when its accepted quantity is empty, or when it differs
				// from the ordered quantity (compared as text) and has no comment. Example:
				// ordered "5", accepted "3", comment empty gives an error; accepted "5" passes
				// with no comment. The break leaves only the inner loop, but the flag stays set.
				boolean errorFlag = false;
				for(int i=0; i<ordersListObj.size(); i++) {
					for(int j=0; j<ordersListObj.get(i).getItemList().size(); j++) {
						if(ordersListObj.get(i).getItemList().get(j).getAcceptedQuantity().equalsIgnoreCase("")){
							errorFlag = true;
							break;
						}else {
							if(!ordersListObj.get(i).getItemList().get(j).getAcceptedQuantity().equalsIgnoreCase(ordersListObj.get(i).getItemList().get(j).getOrderQuantity())) {
								if(ordersListObj.get(i).getItemList().get(j).getItemComment()==null || 
										ordersListObj.get(i).getItemList().get(j).getItemComment().equalsIgnoreCase("")){
									errorFlag = true;
									break;
								}
							}
						}
					}
				}
				
				// First name, last name, relation and a captured signature are required; middle
				// name and comment may be empty.
				if(!acceptedByFname.equalsIgnoreCase("") && !relation.equalsIgnoreCase("")
						&& !imgName.equalsIgnoreCase("") && !acceptedByLname.equalsIgnoreCase("") && !errorFlag){
					
					CommonProgressDialog.showProgDialog(DriverOrderDetailsActivity.this, "Logging in. Please wait");
					DataBaseCommonFunction dbcf = new DataBaseCommonFunction();
					// Each order gets its own POD row, and all of them share the same signee
					// details and signature file.
					for(int i = 0;i<ordersListObj.size();i++) {
						insertPod(dbcf,acceptedByFname,acceptedByMname,acceptedByLname,relation,comment,ordersListObj.get(i));
					}
					
					// The ORDER_DELIVERED event id is saved under "log_event" before the vehicle
					// log row is built from the last stored latitude, longitude and bearing.
					// Missing values default to "0.0" and "0"; a non-numeric stored value would
					// make the parse throw.
					mPrefs.putStringValue("log_event", EventIdMapping.getEventId("ORDER_DELIVERED"));
					new CommonDriverFunction(DriverOrderDetailsActivity.this)
					.insertTblVehicleLog(Double.parseDouble(mPrefs.getStringValue("latitude", "0.0")), 
							Double.parseDouble(mPrefs.getStringValue("longitude", "0.0")), 0,
							Float.parseFloat(mPrefs.getStringValue("bearing", "0")), mPrefs.getStringValue("dispatch_status", ""), "");
					
					// The sync is started only after every POD row and line update has been
					// written locally.
					new SyncPOD(DriverOrderDetailsActivity.this).syncPOD();
					Toast.makeText(DriverOrderDetailsActivity.this, "POD has been submitted successfully.", Toast.LENGTH_SHORT).show();
					CommonProgressDialog.hideProgDialog();
					DriverOrderDetailsActivity.this.onBackPressed();
				}else {
					TextView txt_error_txt = (TextView) findViewById(R.id.txt_error_txt);
					CommonFunction.showErrorTextAnimation(txt_error_txt, "Required Fields Incomplete!");
				}
			}else {
				Toast.makeText(DriverOrderDetailsActivity.this, "Dispatch for this order is not started." +
						"\n Please start dispatch to deliver order.", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {  

		// Signature result: imgName is taken from the extras even when status is not "done", but
		// the preview is only refreshed on "done". With RESULT_OK, data is read without a null
		// check.
		case 1:
		{
			// make sure the request was successful
			if(resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String status = bundle.getString("status");
				String path = bundle.getString("path");
				imgName = bundle.getString("name");
				Log.i("info","path "+path);
				if(status.equalsIgnoreCase("done")) {
					
					Bitmap retrievedBitmap = null;
					if( path != null ) {
						retrievedBitmap = BitmapFactory.decodeFile(path);
					}
					
					capSign.setImageBitmap(retrievedBitmap);
				}


			}
			break; 
		}
		// Line photo result: orderId, lineId and parentPosition identify the row, and
		// parentPosition selects the adapter callback that receives the saved file name.
		case 2:
		{
			if(resultCode == RESULT_OK) {
				
				try {
					Bundle bundle = data.getExtras();
					String orderId = bundle.getString("orderId");
					String lineId = bundle.getString("lineId");
					int parentPosition = bundle.getInt("parentPosition");
				
					ImageResultInterface imageResult = dispatchOrderListAdapter.getAdapterObject(parentPosition);
					Bitmap orderImage;

					orderImage = (Bitmap) data.getExtras().get("data");
					
					String timeStamp = new SimpleDateFormat("yyyMMdd_HHmmss").format(new Date());
					// Example: orderId "42" and lineId "7" give "42_7_<timestamp>.png", stored
					// directly in the external storage root.
					String photoFileName = orderId + "_" + lineId + "_" + timeStamp + ".png";
					OutputStream outStream = null;
					
					File sdCardDirectory = Environment.getExternalStorageDirectory();
					File image = new File(sdCardDirectory, photoFileName);
					// An older file with the same name is removed first. The timestamp has
					// one-second resolution, so two photos of the same line taken within one
					// second share a name.
					if(image.exists()) {
						Log.i("info","file exist checking 1 ");
						image.delete();
						Log.i("info","file exist delete");
					}
					try {
						outStream = new FileOutputStream(image);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(DriverOrderDetailsActivity.this, "Photo could not be saved.", Toast.LENGTH_SHORT).show();
						// This break leaves the switch, so the row keeps its previous image name
						// when the file cannot be opened.
						break;
					}
					// PNG is lossless, so the quality argument of 100 has no effect.
					orderImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				    try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// The name is handed to the row only after the file has been written and
					// closed, so a row never names a file that was not saved.
					imageResult.setImageName(photoFileName);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			break; 
		}
		}// end switch
	}

	/**
	 * Builds one TBL_PODS row from preference values and the signee details, inserts it, then
	 * links the order's lines to the returned row id. LAST_UPDATED_ON and SIGNATURE_TIMESTAMP
	 * share a single value taken once.
	 */
	private long insertPod(DataBaseCommonFunction dbcf,String acceptedByFName,String acceptedByMName,String acceptedByLName,String relation,String comment,OrdersBean orderBean) {
		ContentValues cv_update = new ContentValues();
		String dateToday = DateTimeConverterFunction.getDefaultSecond()+"";
		cv_update.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));
		cv_update.put("DISPATCH_ID", mPrefs.getStringValue("dispatch_id", ""));
		// DISPATCH_STOP_ID is written only when the order belongs to the stop saved as "stop_id";
		// otherwise the column is left out of the insert.
		if(orderBean.getDispatchStopId().equalsIgnoreCase(mPrefs.getStringValue("stop_id", ""))) {
			cv_update.put("DISPATCH_STOP_ID", mPrefs.getStringValue("stop_id", ""));
		}
		cv_update.put("HEADER_ID", orderBean.getOrderHeaderId());
		cv_update.put("SIGNATURE", imgName);
		cv_update.put("SIGNEE_FNAME", acceptedByFName);
		cv_update.put("SIGNEE_LNAME", acceptedByLName);
		cv_update.put("SIGNEE_RELATION", relation);
		
		cv_update.put("LAST_UPDATED_ON", dateToday);
		cv_update.put("SIGNATURE_TIMESTAMP", dateToday);
		cv_update.put("SIGNEE_COMMENT", comment);
		cv_update.put("DROP_OFF_FLAG", orderBean.getDropOffFlag());
		
		cv_update.put("POD_STATUS_ID", "");
		cv_update.put("POD_STATUS_COMMENT", "");
		// The row is stored with SYNC_FLAG "N" and SYNC_AVAILABILITY "Y", the same pair that
		// updateOrderLines sets on each order line.
		cv_update.put("SYNC_FLAG", "N");
		cv_update.put("SYNC_AVAILABILITY", "Y");
		cv_update.put("STATUS", "A");
		cv_update.put("CREATED_BY", mPrefs.getStringValue("user_id", ""));
		cv_update.put("UPDATED_BY", mPrefs.getStringValue("user_id", ""));
		
		// The returned id becomes POD_ID on every line of this order.
		long podId = dbcf.insertValues("TBL_PODS", cv_update, DriverOrderDetailsActivity.this);
		
		updateOrderLines(podId, orderBean.getItemList(), dbcf);
		
		return podId;
		
	}

	/**
	 * Runs one UPDATE per line, matched on HEADER_ID and LINE_ID. It sets POD_ID, the accepted and
	 * rejected quantities, the image name and the sync flags, and resolves the comment text to a
	 * TYPE_ID through a subquery on TBL_TYPES for a fixed SOURCE_ID. String.valueOf turns a null
	 * value into the text "null" before escaping, and when no type name matches, the subquery sets
	 * LINE_COMMENT_ID to NULL.
	 */
	private void updateOrderLines(long podId, List<OrderItemBean>list, DataBaseCommonFunction dbcf) {
		for(int p =0;p<list.size();p++){
			// values are escaped as SQL string literals
			String updateQuery = "UPDATE TBL_ORDER_LINE  SET "
					+ "POD_ID = '"
					+ podId
					+ "' , ACCEPTED_QUANTITY = "+DatabaseUtils.sqlEscapeString(String.valueOf(list.get(p).getAcceptedQuantity()))+",REJECTED_QUANTITY="+DatabaseUtils.sqlEscapeString(String.valueOf(list.get(p).getRejectedQuantity()))+",SYNC_FLAG='N',SYNC_AVAILABILITY='Y',LINE_IMAGE="+DatabaseUtils.sqlEscapeString(String.valueOf(list.get(p).getImageName()))
					+ ",LINE_COMMENT_ID = (SELECT TYPE_ID FROM TBL_TYPES WHERE SOURCE_ID='1000256' AND TYPE_NAME = "+DatabaseUtils.sqlEscapeString(String.valueOf(list.get(p).getItemComment()))+") WHERE HEADER_ID="+DatabaseUtils.sqlEscapeString(String.valueOf(list.get(p).getHeaderId()))+" AND LINE_ID ="+DatabaseUtils.sqlEscapeString(String.valueOf(list.get(p).getLineId()));
			dbcf.updateQuery(updateQuery, DriverOrderDetailsActivity.this);
		}
	}
	
	/**
	 * Measures each row with unspecified constraints (measure(0, 0)) and sets the list height to
	 * the top and bottom padding, plus the row heights, plus one divider between each pair of
	 * rows. Example: padding 8 + 8, three rows of 100 and divider 2 give 16 + 300 + 4 = 320.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView)
	{
	    ListAdapter listAdapter = listView.getAdapter(); 
	    if (listAdapter == null) {
	        return;
	    }
	    int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
	    View listItem;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        listItem = listAdapter.getView(i, null, listView);
	        // Rows that are ViewGroups get WRAP_CONTENT layout params before measuring, because
	        // rows built without a parent may carry no params.
	        if (listItem instanceof ViewGroup) {
	            listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
	                    ViewGroup.LayoutParams.WRAP_CONTENT));
	        }

	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	    }

	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	}
}
