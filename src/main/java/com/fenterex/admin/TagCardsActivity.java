/*
 * Lists the stored tags in a grid of cards and lets the user search, filter by status, sort, and
 * add tags. onCreate loads every tag through TagDetailDao into a master list, and visibleTagList
 * is what search and sort work on. A new tag is first inserted into the local TBL_TAGS table and
 * then sent to the "AddTags" web method. The reply arrives in handleTagData, which writes the
 * server id into the local row and appends the tag to the grid. Static fields track which card has
 * its action layout showing across item clicks.
 */
package com.fenterex.admin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.fenterex.R;
import com.fenterex.adapter.TagCardsAdapter;
import com.fenterex.beans.TagDetailBean;
import com.fenterex.dao.CommonDao;
import com.fenterex.dao.TagDetailDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CustomAlertDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.ValidateFields;
import com.fenterex.preferences.AppPreferences;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class TagCardsActivity extends Activity implements TextWatcher,
		AdapterView.OnItemClickListener,View.OnClickListener {

	private Spinner search_spinner;
	private TagDetailDao tagDetailDao;
	/**
	 * visibleTagList is either the same list object as tagDetailObjectList (after onCreate,
	 * showAllTags or an add) or a separate filtered copy built by filterTags.
	 */
	private List<TagDetailBean> tagDetailObjectList, visibleTagList;
	public TagCardsAdapter dashBoardAdapter;
	private ArrayAdapter filter_adapter;
	/**
	 * Selects the comparator branch in sortTags: 1 sorts by tag number and 2 by tag type; it
	 * starts at 0, which makes every pair compare equal.
	 */
	private byte sort_type;
	/**
	 * Status code matched by filterTags: "A" or "I", and null when all tags are shown.
	 */
	private String filter_condition;
	/**
	 * Holds one flag per grid position. It is rebuilt to the list size in onCreate and after each
	 * successful add, and its first entry is set true each time.
	 */
	public static boolean[] itemToggled;
	public static LinearLayout prev_action_layout;
	public static int prev_selected_pos;
	public static TagCardsAdapter.ViewHolder prev_view_holder;
	private Dialog dialog;
	/**
	 * Both are set in insertInTag and read again in updateUIDashBoard when the server reply
	 * arrives, so they must survive between the two calls.
	 */
	String typeName="",tag_type_id="";
	private ProgressDialog progress_dialog;
	private AppPreferences mPrefs;
	/**
	 * Looked up from the add dialog in insertInTag; updateUIDashBoard reads their text later to
	 * build the card, so the dialog must still exist then.
	 */
	ClearableEditText edt_tag_number_val,edt_tag_description_val;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_card_layout);
		
		mPrefs = AppPreferences.getAppPreferences(this);
		ActionBar action_bar = getActionBar();
		action_bar.setDisplayHomeAsUpEnabled(true);
		String activity_header = "Tag";
		action_bar.setTitle(activity_header);
		
		GridView gridView = (GridView) findViewById(R.id.dashboard_grid_view);
		Resources res = getResources();
		// Only portrait orientation forces two columns; otherwise the layout's own column setting
		// stands.
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			gridView.setNumColumns(2);
		}
		
		tagDetailDao = new TagDetailDao();
		tagDetailObjectList = tagDetailDao.getTagDetail(TagCardsActivity.this);
		// Aliases the master list rather than copying it, so a sort before any filter reorders
		// tagDetailObjectList as well.
		visibleTagList = tagDetailObjectList;
		dashBoardAdapter = new TagCardsAdapter(this, tagDetailObjectList);
		
		try {
			itemToggled = new boolean[tagDetailObjectList.size()];
			prev_selected_pos = 0;
			
			filter_adapter = ArrayAdapter.createFromResource(this,R.array.tag_filter_condition,android.R.layout.simple_spinner_dropdown_item);
			gridView.setAdapter(dashBoardAdapter);
			gridView.setOnItemClickListener(this);
			// An empty tag list makes this index throw, after the adapters and the click listener
			// are set.
			itemToggled[0] = true;
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("info", "There is no Tag card to manipulate");
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only defers to the superclass; the portrait column count is chosen in onCreate alone.
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tag_dashboard_menu, menu);
		View v = menu.findItem(R.id.menu_search).getActionView();
		ClearableEditText edt_search = (ClearableEditText) v
				.findViewById(R.id.edt_search);
		search_spinner = (Spinner) v.findViewById(R.id.filter_spinner);
		// filter_adapter is created in onCreate's try block before the index that can throw, so it
		// is set even for an empty tag list.
		search_spinner.setAdapter(filter_adapter);
		edt_search.addTextChangedListener(this);
		return true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			// search_spinner exists only once the options menu is built; before that this line
			// throws and the exception is caught, leaving the grid unchanged.
			String search_type = search_spinner.getSelectedItem().toString()
					.trim();
			// Searching reads visibleTagList but never replaces it, so each keystroke filters the
			// current status-filtered list afresh. Deleting characters therefore widens the
			// results again.
			Iterator<TagDetailBean> iterator = visibleTagList.iterator();
			ArrayList<TagDetailBean> temp = new ArrayList<TagDetailBean>();
			TagDetailBean db;
			// Spinner labels are matched case-insensitively; if none of the four labels match,
			// temp stays empty and the grid is cleared.
			if (search_type.equalsIgnoreCase("Tag Number")) {
				while (iterator.hasNext()) {
					db = iterator.next();
					String number = db.getTagNo();
					// The match is a case-insensitive substring test: typing "ab" keeps tag
					// numbers such as "XAB12". A tag whose field is null throws here and the grid
					// keeps its previous contents.
					if (number.toUpperCase().contains(s.toString().toUpperCase())) {
						temp.add(db);
					}
				}
			}
			if (search_type.equalsIgnoreCase("Tag Type")) {
				while (iterator.hasNext()) {
					db = iterator.next();
					String typeVal = db.getTagTypeVal();
					if (typeVal.toUpperCase().contains(s.toString().toUpperCase())) {
						temp.add(db);
					}
				}
			}
			if (search_type.equalsIgnoreCase("Associated to")) {
				while (iterator.hasNext()) {
					db = iterator.next();
					String associatedTo = db.getHolderIdentifier();
					if (associatedTo.toUpperCase().contains(s.toString().toUpperCase())) {
						temp.add(db);
					}
				}
			}
			if (search_type.equalsIgnoreCase("Description")) {
				while (iterator.hasNext()) {	
					db = iterator.next();
					String desc = db.getTagDescription();
					if (desc.toUpperCase().contains(s.toString().toUpperCase())) {
						temp.add(db);
					}
				}
			}
			// Only the adapter receives the search result; tagDetailObjectList and visibleTagList
			// keep every tag.
			dashBoardAdapter.setTagList(temp);
			dashBoardAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("info", "id is :: " + item.getTitle());
		switch (item.getItemId()) {

		case R.id.sub_menu_all:
			filter_condition = null;
			showAllTags();
			break;

		case R.id.sub_menu_active:
			filter_condition = "A";
			filterTags();
			break;

		case R.id.sub_menu_inactive:
			filter_condition = "I";
			filterTags();
			break;

		case R.id.sub_menu_tag_no:
			sort_type = 1;
			sortTags();
			break;

		case R.id.sub_menu_tag_type:
			sort_type = 2;
			sortTags();
			break;


		case R.id.add_newtag:
			addNewTag();
			break;

		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;
		}
		// Reports every item as handled, including ids that fall to the default branch.
		return true;
	}
	
	/**
	 * Function for adding a new Tag 
	 */
	
	private void addNewTag() {
		try {
			// The dialog is kept in a field because insertInTag, updateUIDashBoard and the cancel
			// button all use it later.
			dialog = new Dialog(TagCardsActivity.this);
			dialog.setContentView(R.layout.tag_pop_up);
			dialog.setTitle("Add Tag");
			dialog.setCancelable(false);
			dialog.show();
			Button btn_submit = (Button)dialog.findViewById(R.id.btn_submit);
			Button btn_cancel = (Button)dialog.findViewById(R.id.btn_cancel);
			// Both buttons route to this activity's onClick, which tells them apart by view id.
			btn_cancel.setOnClickListener(this);
			btn_submit.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	private void sortTags() {
		try {
			// Sorts visibleTagList in place. When it aliases the master list, the master order
			// changes too, and later filterTags and showAllTags calls keep that order.
			Collections.sort(visibleTagList, new Comparator<TagDetailBean>() {
				@Override
				public int compare(TagDetailBean lhs, TagDetailBean rhs) {
					int result = 0;
					switch (sort_type) {
					case 1:
						// Comparison ignores case, so "a10" and "A10" compare equal; the sort is
						// stable, so equal tags keep their earlier relative order.
						result = lhs.getTagNo().compareToIgnoreCase(rhs.getTagNo());
						break;
					case 2:
						result = lhs.getTagTypeVal().compareToIgnoreCase(rhs.getTagTypeVal());
						break;
						
					}
					return result;
				}
			});
			
			dashBoardAdapter.setTagList(visibleTagList);
			dashBoardAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	private void filterTags() {
		try {
			
			List<TagDetailBean> tag_list = new ArrayList<TagDetailBean>();
			// Always starts from the full master list, so choosing Inactive after Active does not
			// narrow an already filtered list.
			for (int i = 0; i < tagDetailObjectList.size(); i++) {
				TagDetailBean tag_bean = tagDetailObjectList.get(i);
				// The stored status is compared case-insensitively against "A" or "I", so a stored
				// "a" counts as active.
				if (tag_bean.getTagStatus().equalsIgnoreCase(filter_condition)) {
					tag_list.add(tag_bean);
				}
			}
			// Replaces visibleTagList with a new list, so later sorting reorders only this
			// filtered copy.
			visibleTagList = tag_list;
			dashBoardAdapter.setTagList(tag_list);
			dashBoardAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showAllTags() {
		try {
			
			visibleTagList = tagDetailObjectList;
			dashBoardAdapter.setTagList(tagDetailObjectList);
			dashBoardAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// The static view references would otherwise outlive this activity and point at its old
		// views.
		prev_view_holder = null;
		prev_action_layout = null;
		super.onBackPressed();
	}
	
	//Function for insertion of tag in the database
	
	private void insertInTag(){
		
		try{
			
			RadioGroup tagTypeGroup = (RadioGroup)dialog.findViewById(R.id.radio_tag_type);
			int checkedId = tagTypeGroup.getCheckedRadioButtonId();
			// With no radio button checked, the checked id is -1, findViewById returns null and
			// the next line throws; the exception is caught and nothing is saved.
			RadioButton radio_type_button = (RadioButton)dialog.findViewById(checkedId);
						
			// Any checked button other than one labelled "DRIVER" maps to "STUDENT TAG".
			if(radio_type_button.getText().toString().equalsIgnoreCase("DRIVER")){
				typeName="USER TAG";
			}else{
				typeName="STUDENT TAG";
			}
			Log.i("info", "type nAME :"+typeName);
			
			CommonDao commonDao = new CommonDao();
			tag_type_id = commonDao.getTypeId(typeName,TagCardsActivity.this);
						
			ApplicationClass applicationObj = (ApplicationClass)this.getApplication(); 
			edt_tag_number_val = (ClearableEditText)dialog.findViewById(R.id.edt_tag_number_val);
			edt_tag_description_val  = (ClearableEditText)dialog.findViewById(R.id.edt_tag_description_val);
					
			// The fields are marked mandatory just before validation, so validateMandatoryFields
			// checks them on every submit.
			edt_tag_number_val.setMandatory();
			edt_tag_description_val.setMandatory();
						
			edt_tag_number_val.setBackgroundResource(R.drawable.edittext_boundary);
			edt_tag_description_val.setBackgroundResource(R.drawable.edittext_boundary);
					
			boolean hasNoError = ValidateFields.validateMandatoryFields(dialog.findViewById(android.R.id.content), true);
			if(hasNoError){
				
				if (CommonFunction.isNetworkAvailable(this)){
					
					// This progress dialog is dismissed in updateUIDashBoard after a successful
					// server reply, or when there is no network or the reply is empty.
					progress_dialog = new CommonFunction(this).showProgressDialog();
					progress_dialog.show();
					
					// One timestamp is used for the start, end, created and updated columns, so
					// all four hold the same value.
					long dateTime = DateTimeConverterFunction.getDefaultSecond();
					
					ContentValues insertValues = new ContentValues();
					String tagNo = edt_tag_number_val.getText().toString().trim();
					String tagDesc = edt_tag_description_val.getText().toString().trim();
					
					insertValues.put("TAG_NUMBER",tagNo);
					insertValues.put("TAG_DESCRIPTION", tagDesc);
					insertValues.put("STATUS", "A");
					insertValues.put("START_DATE", dateTime);
					insertValues.put("END_DATE", dateTime);
					insertValues.put("CREATED_BY", mPrefs.getStringValue("user_id", ""));
					insertValues.put("CREATED_ON", dateTime);
					insertValues.put("UPDATED_BY", mPrefs.getStringValue("user_id", ""));
					insertValues.put("LAST_UPDATED_ON", dateTime);
					insertValues.put("TAG_TYPE_ID", tag_type_id);
					insertValues.put("COMPANY_ID", mPrefs.getStringValue("company_id", ""));
					// DB_ID starts empty; updateTableTags fills it with the server id once the
					// reply arrives.
					insertValues.put("DB_ID", "");
					insertValues.put("UPDATION_FLAG", "N");
					insertValues.put("SERVER_CREATED_ON_DATE", "");
					
					DataBaseCommonFunction databaseCommonFunction= new DataBaseCommonFunction();
					// The local insert happens before the upload, and the returned row id travels
					// to the server as x_LOCAL_TAG_ID so the reply can name this row.
					int tag_id = (int) databaseCommonFunction.insertValues("TBL_TAGS", insertValues, TagCardsActivity.this);
					syncTagWithDatabase(tagNo,tagDesc,tag_type_id,tag_id,applicationObj,dateTime+"");
					
				}else{
					new CustomAlertDialog(TagCardsActivity.this).showAlert("Alert!","No Internet connectivity",0,
							R.drawable.ic_alert_red, "OK","", null);
				}
			}
		}catch(Exception el){
			el.printStackTrace();
		}
	}
	
	/**
	 *  Function for sending the new tag to the server through the web service
	 */
	private void syncTagWithDatabase(String tagno, String tagDesc,
		String tag_type_id, int localTagId, ApplicationClass applicationObj,
		String dateTime) {

		try {
			Log.i("info", "at syncTagWithDatabase method");
			String webMethod = "AddTags";

			List<SoapObject> tag_list = new ArrayList<SoapObject>();

			// The request wraps exactly one x_TAG_ADD_BEAN inside a Tag_Array object, and that
			// array is the only list entry.
			SoapObject tagArray = new SoapObject("", "Tag_Array");
			SoapObject tagBean = new SoapObject("", "x_TAG_ADD_BEAN");
			
			// Company, user and device ids come from the application object here, while the local
			// row took company and user ids from preferences.
			tagBean.addProperty("x_COMPANY_ID", applicationObj.getCompanyDbId());
			tagBean.addProperty("x_CREATED_BY", applicationObj.getUserDbId());
			tagBean.addProperty("x_CREATED_ON", dateTime);
			tagBean.addProperty("x_DEVICE_ID", applicationObj.getDeviceDbId());
			tagBean.addProperty("x_END_DATE", dateTime);
			tagBean.addProperty("x_LAST_UPDATED_ON", dateTime);
			tagBean.addProperty("x_LOCAL_TAG_ID", String.valueOf(localTagId));
			tagBean.addProperty("x_START_DATE", dateTime);
			tagBean.addProperty("x_STATUS", "A");
			tagBean.addProperty("x_TAG_DESCRIPTION", tagDesc);
			tagBean.addProperty("x_TAG_NUMBER", tagno);
			tagBean.addProperty("x_TAG_TYPE_ID", tag_type_id);
			tagBean.addProperty("x_UPDATED_BY", applicationObj.getUserDbId());

			tagArray.addSoapObject(tagBean);
			tag_list.add(tagArray);
			
			// Network state is checked again here because it can change after insertInTag's check;
			// on failure, the progress dialog shown in insertInTag is dismissed here.
			if (CommonFunction.isNetworkAvailable(TagCardsActivity.this)) {
				// The string "handleTagData" is the same as the name of the public method below
				// that takes the SoapObject reply.
				WebServiceHandler.getServiceInstance(TagCardsActivity.this).initWebService(webMethod, "handleTagData", tag_list);
			} else {
				progress_dialog.dismiss();
				new CustomAlertDialog(TagCardsActivity.this).showAlert("Alert!","No Internet connectivity",0,
						R.drawable.ic_alert_red, "OK","", null);
			}

		} catch (Exception e) {
			Log.i("info", "Exception in syncTagWithDatabase: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void handleTagData(SoapObject result) {
		
		// Only the first map of the parsed response is read; a reply without an x_RESULT key
		// changes neither the table nor the grid.
		List<Map<String, Object>> response = WebServiceHandler.filterResponseToList(result);
		try {
			if (response.size() > 0) {
				if (response.get(0).keySet().contains("x_RESULT")){
					boolean flag = updateTableTags((response.get(0)));
					Log.i("info", "Tag added successfully at server side "+flag);
					if(flag){
						// The local id comes from the server reply rather than from a field, so
						// the card gets the id that updateTableTags just updated.
						String localId = response.get(0).get("x_LOCAL_TAG_ID").toString();
						updateUIDashBoard(localId);
					}
				}
			} else {
				progress_dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean updateTableTags(Map<String, Object> map) {
		boolean result = false;
		DataBaseHelper dbManager = null;
		try {
			long dateTime = DateTimeConverterFunction.getDefaultSecond();
			String dbId = map.get("x_TAG_ID").toString();
			String localId = map.get("x_LOCAL_TAG_ID").toString();
			// Both ids are quoted with sqlEscapeString, so a server id 57 and local id 9 give
			// DB_ID = '57' where TAG_ID = '9'.
			String sql = "update TBL_TAGS set DB_ID = "
						+ DatabaseUtils.sqlEscapeString(dbId) + ", LAST_UPDATED_ON = '"
						+ dateTime
						+ "' where TAG_ID = " + DatabaseUtils.sqlEscapeString(localId) + " ";
			
			dbManager = new DataBaseHelper(this);
			// result stays false if building the statement or executing it throws; the helper is
			// closed in the finally block either way.
			result = dbManager.execSQL(sql);
		} catch (Exception e) {
			Log.i("info", "Exception in updateTableTags: "+e.getMessage());
			e.printStackTrace();
		}finally{
			if(dbManager!=null){
				dbManager.close();
			}
		}
		return result;
	}

	
	private void updateUIDashBoard(String localId) {
		boolean flag = false;
		try {
			
			ApplicationClass application =  (ApplicationClass)this.getApplication();
			TagDetailBean tagDetailBean = new TagDetailBean();
			tagDetailBean.setTagCompanyId(mPrefs.getStringValue("company_id", ""));
			tagDetailBean.setTagDescription(edt_tag_description_val.getText().toString().trim());
			tagDetailBean.setTagId(localId);
			tagDetailBean.setTagNo(edt_tag_number_val.getText().toString().trim());
			tagDetailBean.setTagStatus("A");
			tagDetailBean.setTagTypeId(tag_type_id);
			tagDetailBean.setTagTypeVal(typeName);
			tagDetailBean.setEngagedTagId("");
			tagDetailBean.setHolderId("");
			tagDetailBean.setHolderIdentifier("Not Associated");
			
			// Appending to the master list and pointing visibleTagList back at it shows all tags
			// again, dropping any active status filter.
			tagDetailObjectList.add(tagDetailBean);
			visibleTagList = tagDetailObjectList;
			// The flag array is rebuilt one longer to cover the new position, which also clears
			// the previous selection flags.
			itemToggled = new boolean[tagDetailObjectList.size()];
			itemToggled[0] = true;
			dashBoardAdapter.setTagList(tagDetailObjectList);
			dashBoardAdapter.notifyDataSetChanged();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialogs close only when the card was added, so on failure the add dialog stays open
		// with its entries.
		if(flag){
			progress_dialog.dismiss();
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		Log.i("info", " grid view clicked on click listener");
		switch(v.getId()){
		
		case R.id.btn_submit: insertInTag(); break;
		
		case R.id.btn_cancel: dialog.dismiss(); break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		try {
			// Worked case: previous 0, click 3 sets itemToggled[3] true and [0] false, and
			// prev_selected_pos becomes 3. Clicking 3 again sets [3] true and then false, because
			// pos equals the old prev_selected_pos.
			itemToggled[pos] = true;
			prev_action_layout = (LinearLayout) v.findViewById(R.id.tag_action_layout);
			prev_action_layout.setVisibility(View.INVISIBLE);
			itemToggled[prev_selected_pos] = false;
			prev_selected_pos = pos;

			// prev_selected_pos already equals pos here, so the old card is hidden when
			// itemToggled[pos] is true. It is shown only in the repeat-click case, where that old
			// card is the clicked one.
			if (prev_view_holder != null) {
				prev_view_holder.tag_action_layout
						.setVisibility(itemToggled[prev_selected_pos] == true ? View.INVISIBLE
								: View.VISIBLE);
			}
			
			// Reads the ViewHolder kept as the clicked view's tag; a view without one throws here
			// and the exception is caught.
			TagCardsAdapter.ViewHolder top_lay = (TagCardsAdapter.ViewHolder) v.getTag();
			top_lay.tag_action_layout
					.setVisibility(itemToggled[pos] == true ? View.VISIBLE
							: View.INVISIBLE);
			// Overrides the conditional just above, so the clicked card's action layout always
			// ends up visible.
			top_lay.tag_action_layout.setVisibility(View.VISIBLE);
			top_lay.tag_action_layout.invalidate();
			// Remembered statically so the next click can hide this card's action layout.
			prev_view_holder = top_lay;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

}
