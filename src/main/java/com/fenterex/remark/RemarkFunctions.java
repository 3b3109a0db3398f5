/*
 * Shows a dialog for adding or editing a remark and turns the entered text into remark values.
 * Pressing Done calls insertRemarks, which fills the shared ContentValues. For ADD_REMARK it
 * writes a full row from stored preferences; for EDIT_REMARK it writes only the description. It
 * then passes the values, the remark type and the list position to obj through RemarkInterface.
 * The dialog field is reused until Done, Cancel or Back clears it.
 */
package com.fenterex.remark;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

public class RemarkFunctions {
	/**
	 * Any condition other than ADD_REMARK or EDIT_REMARK, SHOW_REMARK included, keeps the layout's
	 * title and makes insertRemarks pass the values on unchanged.
	 */
	public static final int SHOW_REMARK = 1001;
	public static final int ADD_REMARK = 1002;
	public static final int EDIT_REMARK = 1003;

	/**
	 * Cast to RemarkInterface in insertRemarks, so it must implement that interface or Done throws
	 * ClassCastException.
	 */
	private Object obj;
	private Dialog dialog = null;
	/**
	 * Must be a Context; the constructor and the dialog both cast it.
	 */
	private Object contextObject;
	private AppPreferences mPrefs;
	/**
	 * The same instance is filled by each Done press and handed to the callback, so keys from
	 * earlier calls stay in it.
	 */
	private ContentValues contentValues;

	public RemarkFunctions(Object contextObject, Object obj,
			ContentValues contentValues) {
		this.obj = obj;
		this.contextObject = contextObject;
		this.contentValues = contentValues;
		mPrefs = AppPreferences.getAppPreferences((Context) contextObject);
	}

	public void showRemarkDialog(final int position, String showTimeString,
			String remarkDesc, final long dateTimeInSeconds,
			final String remarkType, final int condition) {
		try {
			// The dialog is reused while it is open; Done, Cancel and Back each null it, so the next
			// call builds a fresh one.
			if (dialog == null)
				dialog = new Dialog((Context) contextObject);
			// requestWindowFeature has to run before setContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.remarks_show_add);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			View dialogHeaderLay = (View) dialog
					.findViewById(R.id.dialog_header_lay);
			TextView txt_activity_title = (TextView) dialogHeaderLay
					.findViewById(R.id.txt_activity_title);
			TextView txt_time = (TextView) dialogHeaderLay
					.findViewById(R.id.txt_time);
			txt_time.setText(showTimeString);
			TextView txt_address = (TextView) dialog
					.findViewById(R.id.txt_address);
			txt_address.setVisibility(View.GONE);

			final ClearableEditText edt_remark_val = (ClearableEditText) dialog
					.findViewById(R.id.edt_remark_val);
			edt_remark_val.setVisibility(View.VISIBLE);

			Button btn_done = (Button) dialog.findViewById(R.id.btn_done);
			btn_done.setVisibility(View.VISIBLE);
			if (condition == EDIT_REMARK) {
				txt_activity_title.setText("Edit Remark");
				edt_remark_val.setText(remarkDesc);
			} else if (condition == ADD_REMARK) {
				txt_activity_title.setText("Add Remark");
			}
			btn_done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the text as it is when Done is pressed, together with the values
					// captured when the dialog was shown.
					insertRemarks(position, edt_remark_val.getText()
							.toString(), remarkType, dateTimeInSeconds,
							condition, contentValues);
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			});
			Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					// Clears the field only if the cancelled dialog is still the current one.
					if (dialog == d)
						dialog = null;
				}
			});
			// Only the Back key cancels the dialog, which runs the cancel listener above.
			dialog.setCanceledOnTouchOutside(false);
			if (!remarkType.equalsIgnoreCase("INSPECTION_TYPE"))
				txt_address.setVisibility(View.GONE);

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ADD_REMARK writes both START_DATE and END_DATE as the selected time. CREATED_ON and
	 * LAST_UPDATED_ON come from two separate getDefaultSecond calls. SYNC_FLAG is set to N.
	 */
	public void insertRemarks(int position, String remarkDesc,
			String remarkType, long selectDateTimeSeconds, int condition,
			ContentValues values) {
		if (condition == ADD_REMARK) {
			values.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));
			values.put("DEVICE_ID", mPrefs.getStringValue("device_id", ""));
			values.put("REMARK_DESC", remarkDesc);
			values.put("REMARK_TYPE", remarkType);
			values.put("REMARK_DATE_TIME", selectDateTimeSeconds);
			values.put("REMARK_X_POSITION", "");
			values.put("DISPATCH_ID", mPrefs.getStringValue("dispatch_id", ""));
			values.put("DRIVER_ID",
					mPrefs.getStringValue("driving_Driver_id", ""));
			values.put("VEHICLE_ID", mPrefs.getStringValue("vehicle_id", ""));
			values.put("VEHICLE_LOG_ID",
					mPrefs.getStringValue("vehicle_log_id", ""));
			values.put("DB_ID", "");
			values.put("START_DATE", selectDateTimeSeconds);
			values.put("END_DATE", selectDateTimeSeconds);
			values.put("CREATED_BY",
					mPrefs.getStringValue("driving_Driver_id", ""));
			values.put("CREATED_ON",
					DateTimeConverterFunction.getDefaultSecond());
			values.put("UPDATED_BY",
					mPrefs.getStringValue("driving_Driver_id", ""));
			values.put("SYNC_FLAG", "N");
			values.put("SYNC_AVAILABILITY", "Y");
			values.put("LAST_UPDATED_ON",
					DateTimeConverterFunction.getDefaultSecond());
			// Only the remark type id depends on the type; STATUS is "A" either way.
			if (remarkType.equalsIgnoreCase("INSPECTION_TYPE")) {
				values.put("STATUS", "A");
				values.put("REMARK_TYPE_ID", 977775);
			} else {
				values.put("STATUS", "A");
				values.put("REMARK_TYPE_ID", 978124);
			}
		} else if (condition == EDIT_REMARK) {
			values.put("REMARK_DESC", remarkDesc);
		}
		RemarkInterface remarkInterFace = (RemarkInterface) obj;
		remarkInterFace.getRemarkId(values, remarkType, position);
	}

}
