/*
 * Shows each driver as a card in a list, with contact details, a photo read from external storage,
 * and a row of view, edit and delete buttons. Which card has its button row open is shared through
 * static fields on DriverCardsActivity: itemToggled, prev_action_layout and prev_view_holder.
 * getView reads and writes these fields on every bind. A button click finds its row through the
 * position stored in the button's tag, then either opens DriverRegistrationActivity or asks for
 * confirmation and soft-deletes the driver. After a successful delete, the list and the toggle
 * array are both shifted so they stay aligned.
 */
package com.fenterex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.activity.DriverRegistrationActivity;
import com.fenterex.admin.DriverCardsActivity;
import com.fenterex.beans.DriverBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.util.List;

public class DriverCardsAdapter extends BaseAdapter implements
		View.OnClickListener
{
	/**
	 * Must be an Activity, because getView inflates through its layout inflater and onClick starts
	 * activities from it.
	 */
	private Activity context;
	/**
	 * Backing rows; getCount and getView read it directly, so it must be set before the adapter is
	 * attached.
	 */
	private List<DriverBean> driverDetailObjectList;
	private AppPreferences mPrefs;

	/**
	 * Leaves the driver list null, so setDriverList must be called before the list view asks for a
	 * count.
	 */
	public DriverCardsAdapter(Activity context)
	{
		this.context = context;
		mPrefs = AppPreferences.getAppPreferences(context.getApplicationContext());
	}
	
	public void setDriverList(List<DriverBean> driverDetailObjectList)
	{
		this.driverDetailObjectList = driverDetailObjectList;
	}

	public DriverCardsAdapter(Activity context, List<DriverBean> driverDetailObjectList)
	{
		this(context);
		this.driverDetailObjectList = driverDetailObjectList;
	}

	@Override
	public int getCount()
	{
		Log.i("info", "list size for card "+driverDetailObjectList.size());
		return driverDetailObjectList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return driverDetailObjectList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row position doubles as the id, so ids change when a row above is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder view_holder;
		// A new card is inflated only when no recycled view is offered; the holder stored in the
		// tag saves repeating the findViewById lookups on reuse.
		if (convertView == null)
		{
			convertView = context.getLayoutInflater().inflate(
					R.layout.driver_card, null);
			view_holder = new ViewHolder();

			view_holder.txt_driver_name = (TextView) convertView
					.findViewById(R.id.txt_driver_name);
			view_holder.txt_contact_no = (TextView) convertView
					.findViewById(R.id.txt_contact_val);
			view_holder.txt_licence_no = (TextView) convertView
					.findViewById(R.id.txt_licence_val);
			view_holder.txt_email = (TextView) convertView
					.findViewById(R.id.txt_email_val);
			view_holder.txt_address = (TextView) convertView
					.findViewById(R.id.txt_address_val);
			view_holder.driver_action_layout = (LinearLayout) convertView
					.findViewById(R.id.driver_action_layout);
			view_holder.btn_show_detail = (ImageButton) convertView
					.findViewById(R.id.btn_show_detail);
			view_holder.btn_edit = (ImageButton) convertView
					.findViewById(R.id.btn_edit);
			view_holder.btn_delete = (ImageButton) convertView
					.findViewById(R.id.btn_delete);
			view_holder.driver_image = (ImageView)convertView.findViewById(R.id.img_driver_photo);

			convertView.setTag(view_holder);
		}
		else
		{
			view_holder = (ViewHolder) convertView.getTag();
		}

		String str_driver_name = driverDetailObjectList.get(position)
				.getProfileDriverName();
		String str_contact_no = driverDetailObjectList.get(position)
				.getContactNo();
		String str_licence_no = driverDetailObjectList.get(position)
				.getLicenseNo();
		String str_email = driverDetailObjectList.get(position)
				.getDriverEmail();
		String str_address = driverDetailObjectList.get(position)
				.getAddressDetails();
		
		Log.i("info", "str_address "+str_address);
		
		String imageName = driverDetailObjectList.get(position)
				.getImageName();
	
		Log.i("info","imageName at adapter "+imageName);
		
		// A null or empty image name goes straight to the home icon; otherwise the name is
		// resolved against the root of external storage.
		if (imageName != null && !imageName.equalsIgnoreCase("")) {
			String store = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + imageName;
			Log.i("info ", "store at Driver info activity " + store);

			try
			{
				// decodeFile returns null for an unreadable file, which leaves the image empty;
				// the home icon appears only when an exception is thrown here.
				Bitmap retrievedBitmap = BitmapFactory.decodeFile(store);
				view_holder.driver_image.setImageBitmap(retrievedBitmap);
			}
			catch(Exception e)
			{
				view_holder.driver_image.setImageResource(R.drawable.ic_home);
				e.printStackTrace();
			}
		}
		else
		{
			view_holder.driver_image.setImageResource(R.drawable.ic_home);
		}	
				

		view_holder.txt_driver_name.setText(str_driver_name);
		view_holder.txt_contact_no.setText(str_contact_no);
		view_holder.txt_licence_no.setText(str_licence_no);
		view_holder.txt_email.setText(str_email);
		view_holder.txt_address.setText(str_address);

		// Recycled cards get their action row visibility from the shared toggle array, so an open
		// row does not follow the recycled view to another position.
		view_holder.driver_action_layout
				.setVisibility(DriverCardsActivity.itemToggled[position] == true ? View.VISIBLE
						: View.INVISIBLE);
		// Remembers the first bound action layout only while none is recorded; later binds keep
		// the existing one.
		DriverCardsActivity.prev_action_layout = (DriverCardsActivity.prev_action_layout == null) ? view_holder.driver_action_layout
				: DriverCardsActivity.prev_action_layout;

		// Records the holder of a row that is open, so the activity can reach the card it last
		// expanded.
		if (DriverCardsActivity.itemToggled[position] == true)
			DriverCardsActivity.prev_view_holder = view_holder;

		// Writes the visibility just applied back into the array, which leaves the value for this
		// position unchanged.
		DriverCardsActivity.itemToggled[position] = view_holder.driver_action_layout.getVisibility()==View.VISIBLE ? true : false;

		// Each button carries its row position so the single shared onClick can tell which driver
		// was tapped.
		view_holder.btn_show_detail.setTag(position);
		view_holder.btn_edit.setTag(position);
		view_holder.btn_delete.setTag(position);

		view_holder.btn_show_detail.setOnClickListener(this);
		view_holder.btn_edit.setOnClickListener(this);
		view_holder.btn_delete.setOnClickListener(this);

		return convertView;
	}

	public class ViewHolder
	{
		public TextView txt_driver_name;
		public TextView txt_contact_no;
		public TextView txt_licence_no;
		public TextView txt_email;
		public TextView txt_address;
		public ImageButton btn_show_detail;
		public ImageButton btn_edit;
		public ImageButton btn_delete;
		public LinearLayout driver_action_layout;
		public ImageView driver_image;
	}

	@Override
	public void onClick(View v)
	{
		// The tag holds the boxed position set in getView; it is parsed back through its string
		// form.
		int pos = Integer.parseInt(v.getTag().toString());
		Intent driverDetail = new Intent(context,
				DriverRegistrationActivity.class);

		// The same intent, carrying the whole bean, is built for every button, even though only
		// view and edit use it.
		driverDetail.putExtra("driverBean", driverDetailObjectList.get(pos));

		switch (v.getId())
		{
			case R.id.btn_show_detail:
				Log.i("info", "Show Detail Button Pressed at Position :: "
						+ pos);
				driverDetail.putExtra("isEditing", false);
				context.startActivity(driverDetail);
				break;
	
			case R.id.btn_delete:
				Log.i("info", "Delete Button Pressed at Position :: " + pos);
				deleteDriver(pos);
				break;
	
			case R.id.btn_edit:
				Log.i("info", "Edit Button Pressed at Position :: " + pos);
				driverDetail.putExtra("isEditing", true);
				// Editing uses request code 2 so the hosting activity can recognise the result
				// when the registration screen returns.
				context.startActivityForResult(driverDetail, 2);
				break;
	
			default:
				break;
		}

	}

	private void deleteDriver(final int pos)
	{
		try
		{
			AlertDialog alert_dialog = new AlertDialog.Builder(context)
					.create();
			alert_dialog.setTitle("Alert!");
			alert_dialog.setIcon(R.drawable.ic_alert_red);
			alert_dialog
					.setMessage("Are you sure that you want delete the selected driver ?");
			alert_dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The list and toggle array change only if the database update reports
							// success, so a failed update leaves the card in place.
							boolean flag = deleteRecord(pos);
							if (flag)
							{
								driverDetailObjectList.remove(pos);
								// Shifts toggle flags left over the removed slot, e.g. pos 1 in a
								// length-4 array copies entries 2..3 into 1..2 and clears entry 3.
								System.arraycopy(DriverCardsActivity.itemToggled, pos + 1,
										DriverCardsActivity.itemToggled, pos,
										DriverCardsActivity.itemToggled.length - pos - 1);
								DriverCardsActivity.itemToggled[DriverCardsActivity.itemToggled.length - 1] = false;
								DriverCardsAdapter.this
										.notifyDataSetChanged();
							}
							dialog.dismiss();
						}
					});

			alert_dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
			alert_dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Marks the driver at pos as inactive through an UPDATE, returning db.execSQL's result, or
	 * false if anything throws.
	 */
	protected boolean deleteRecord(int pos)
	{
		boolean result = false;
		DataBaseHelper db = null;
		try
		{
			ApplicationClass application = (ApplicationClass) context
					.getApplication();
			long dateTime = DateTimeConverterFunction.getDefaultSecond();
			// The acting admin's id comes from preferences and falls back to an empty string when
			// none is stored.
			String admin_Id = mPrefs.getStringValue("user_id", "");
			String user_Id = driverDetailObjectList.get(pos).getDriverUserId();

			// Soft delete: the driver is marked inactive rather than removed
			String sql = "UPDATE TBL_USERS SET STATUS = 'I'"
					+ ", UPDATED_BY = " + DatabaseUtils.sqlEscapeString(String.valueOf(admin_Id))
					+ " , LAST_UPDATED_ON = '" + dateTime + "'"
					+ " WHERE USER_ID = "
					+ DatabaseUtils.sqlEscapeString(String.valueOf(user_Id)) + " ;;";

			Log.i("info", "infosql when deleting driver from list " + sql);
			db = new DataBaseHelper(context);
			result = db.execSQL(sql);
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return result;
		}
		finally
		{
			// The helper is closed on every path, including after an exception.
			if (db != null)
				db.close();
		}
	}

}
