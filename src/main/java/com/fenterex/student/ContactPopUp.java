/*
 * Shows a contact-details dialog with name, mobile, phone and email fields, prefills them from a
 * key-value map, and can show them disabled. Clicking the name field or giving it focus opens a
 * separate name pop up, with this object as its callback; that pop up hands the chosen name parts
 * back through getNameFromInterface. Pressing Done checks the mandatory fields and, if they pass,
 * sends every value to the object given to the constructor and closes the dialog. showPopUp must
 * run before any other method, because the others use the dialog and the fields it looks up.
 */
package com.fenterex.student;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.fenterex.R;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.ValidateFields;
import com.fenterex.popup.CommonPopUpInterface;
import com.fenterex.popup.PopUp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ContactPopUp implements  View.OnClickListener,View.OnFocusChangeListener,CommonPopUpInterface{
	/**
	 * Created anew by each showPopUp call; the click handlers and the name callback reach the
	 * fields through it.
	 */
	public Dialog dialog;
	private int view_id;
	/**
	 * Used as a Context for both dialogs, as an Activity to reach the application object, and as a
	 * ContactDetailInterface on Done, so the caller must be all three.
	 */
	private Object object;
	private ClearableEditText edt_name;
	private ClearableEditText edt_mobile_no;
	private ClearableEditText edt_phone;
	private ClearableEditText edt_email;
	private Map<String ,String> mapContactDetail;
	/**
	 * Name parts kept apart from the name field's text; they come from the map or from the name
	 * pop up and are sent with Done.
	 */
	private String firstName="",middleName="",lastName="";
	/**
	 * Under key "NAME", holds a map of FIRST_NAME, MIDDLE_NAME and LAST_NAME that is handed to the
	 * name pop up to prefill it.
	 */
	private Map<String,Map<String,String>> nameMap;
	
	public ContactPopUp(int view_id,Object obj,Map<String ,String> mapContactDetail) {
		this.view_id=view_id;
		this.object=obj;
		this.mapContactDetail=mapContactDetail;
	}
	
	public void showPopUp(boolean isEditable) {
		try {
			// If the cast or any later step throws, the exception is only printed and no dialog is
			// shown.
			dialog=new Dialog((Context) object);
			// The layout must be set before showContactPopUp, because its findViewById calls
			// search this content.
			dialog.setContentView(R.layout.student_contact_pop_up);
			showContactPopUp(isEditable);
			dialog.setTitle("Contact Details");
			dialog.setCancelable(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	private void showContactPopUp(boolean isEditable)
	{
		try {
			nameMap=new HashMap<String, Map<String,String>>();
			Map<String ,String> map=new HashMap<String, String>();
			edt_name=(ClearableEditText)dialog.findViewById(R.id.edt_name);
			edt_mobile_no=(ClearableEditText)dialog.findViewById(R.id.edt_mobile_no);
			edt_phone=(ClearableEditText)dialog.findViewById(R.id.edt_phone);
			edt_email=(ClearableEditText)dialog.findViewById(R.id.edt_email);
			
			Button btn_done=(Button) dialog.findViewById(R.id.btn_done);
			Button btn_close=(Button) dialog.findViewById(R.id.btn_close);
			// Keys are matched without regard to case, and unknown keys are skipped; for
			// {"profile_name":"A B","FIRST_NAME":"A"} the name field shows "A B" and firstName
			// becomes "A".
			if(mapContactDetail!=null)
			{
				Set<String> keys =mapContactDetail.keySet();
				Log.i("info", "keys set ::"+keys);
				Iterator<String> iterator=keys.iterator();
				while (iterator.hasNext()) {
					String key=iterator.next();
					if(key.equalsIgnoreCase("PROFILE_NAME"))
					{
						edt_name.setText(mapContactDetail.get(key));
					}
					else if(key.equalsIgnoreCase("MOB_NO"))
					{
						edt_mobile_no.setText(mapContactDetail.get(key));
					}
					else if(key.equalsIgnoreCase("PHONE_NO"))
					{
						edt_phone.setText(mapContactDetail.get(key));
					}else if(key.equalsIgnoreCase("EMAIL"))
					{
						edt_email.setText(mapContactDetail.get(key));
					}else if(key.equalsIgnoreCase("FIRST_NAME"))
					{
						firstName=mapContactDetail.get(key);
						map.put("FIRST_NAME", mapContactDetail.get(key));
					}else if(key.equalsIgnoreCase("MIDDLE_NAME"))
					{
						middleName=mapContactDetail.get(key);
						map.put("MIDDLE_NAME", mapContactDetail.get(key));
					}else if(key.equalsIgnoreCase("LAST_NAME"))
					{
						lastName=mapContactDetail.get(key);
						map.put("LAST_NAME", mapContactDetail.get(key));
					}
				}
				// The "NAME" entry is added even when the map had no name-part keys, leaving an
				// empty inner map.
				nameMap.put("NAME", map);
			}
			else{
				mapContactDetail=null;
			}
			
			if(!isEditable){
				edt_name.setEnabled(false);
				edt_phone.setEnabled(false);
				edt_mobile_no.setEnabled(false);
				edt_email.setEnabled(false);
			}
			// Each of the four fields is marked mandatory, so the check on Done covers all of
			// them, including fields shown disabled.
			edt_name.setMandatory();
			edt_phone.setMandatory();
			edt_mobile_no.setMandatory();
			edt_email.setMandatory();
			
			btn_done.setOnClickListener(this);
			btn_close.setOnClickListener(this);
			edt_name.setOnClickListener(this);
			edt_name.setOnFocusChangeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
		{
			// Only when every mandatory field under the dialog's content view passes are the
			// values sent and the dialog closed; otherwise it stays open.
			boolean hasNoError=ValidateFields.validateMandatoryFields(dialog.findViewById(android.R.id.content), true);
			
			if(hasNoError){
			ContactDetailInterface contDetail=(ContactDetailInterface) object;
			// view_id is passed back unchanged so the receiver can tell which caller opened this
			// dialog.
			contDetail.getContactDetails(view_id,firstName,middleName,lastName,
								edt_mobile_no.getText().toString(), edt_phone.getText().toString(),
								edt_email.getText().toString(), edt_name.getText().toString());
				 dialog.dismiss();
			}
		}
		break;
		case R.id.btn_close:
			dialog.dismiss();
		break;
		case R.id.edt_name:
			namePopUp();
		break;
		}

	}


	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			namePopUp();
		}
		
	}

	private void namePopUp()
	{
		try {
			
			ApplicationClass applicationObj = (ApplicationClass) ((Activity) object).getApplication();
			// With no first name, nothing is prefilled; otherwise the map is rebuilt from the
			// current parts so a name picked earlier is shown again.
			if(firstName==null||firstName.equalsIgnoreCase("")){
				nameMap=null;
			}else{
				Map<String ,String> map=new HashMap<String, String>();
				map.put("FIRST_NAME", firstName);
				map.put("MIDDLE_NAME", middleName);
				map.put("LAST_NAME", lastName);
				if(nameMap==null)
					nameMap=new HashMap<String, Map<String,String>>();
				nameMap.put("NAME", map);
			}
		 
			// This object is passed as the callback, and R.id.edt_name as the id that comes back
			// with the result.
			PopUp namePopUp=new PopUp(R.id.edt_name, (Context) object, this,nameMap, 2);
			namePopUp.showPopUp(applicationObj);
		} catch (Exception e) {
		   e.printStackTrace();
		}
	}
	
	

/**
 *  Receives the name entered in the name pop up and shows it in the name field.
 */
	@Override
	public void getNameFromInterface(int view_id, String firstName,
			String middleName, String lastName, String profileTypeName) {
		try {
			// The parts are stored for Done, while the field shows the combined text from the pop
			// up.
			this.firstName=firstName;
			this.middleName=middleName;
			this.lastName=lastName;
			edt_name.setText(profileTypeName);
			Log.i("info", "father Details firstName:"+firstName+" middleName :"+middleName+" lastName :"+lastName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Required by CommonPopUpInterface; this dialog asks for no password, so the callback does
	 * nothing.
	 */
	@Override
	public void getPasswordFromInterface(int view_id, String password) {
		
	}

	/**
	 * Required by CommonPopUpInterface; this dialog asks for no address, so the callback does
	 * nothing.
	 */
	@Override
	public void getAddressFromInterface(int view_id, String address1,
			String address2, String state_id, String country_id, String state,
			String country, String city, String zipCode, String fullAddress,
			double latitude, double longitude, String geofenceName) {
		
	}
}
