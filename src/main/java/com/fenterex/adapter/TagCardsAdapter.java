/*
 * Shows tag records as cards in a list and lets the user soft-delete one. getView fills a cached
 * ViewHolder from the TagDetailBean at each position and shares toggle state with TagCardsActivity
 * through its static fields, whose itemToggled array decides whether each card's action strip
 * shows. The delete button carries its row position as a view tag. onClick reads it back,
 * deleteTag asks for confirmation, and deleteRecord updates the database row before the in-memory
 * bean is marked "I" and the list redrawn.
 */
package com.fenterex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.admin.TagCardsActivity;
import com.fenterex.beans.TagDetailBean;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.util.List;

public class TagCardsAdapter extends BaseAdapter implements View.OnClickListener{
	private List<TagDetailBean> tagDetailObjectList; 
	private Activity context;	
	private AppPreferences mPrefs;
	
	/**
	 * Preferences are loaded once here because deleteRecord later reads the current user id from
	 * them.
	 */
	public TagCardsAdapter(Activity activity){		
		this.context = activity;		
		mPrefs = AppPreferences.getAppPreferences(activity.getApplicationContext());
	}
	
	public TagCardsAdapter(Activity titlesFragment, List<TagDetailBean> tagDetailObjectList) {
		this(titlesFragment);
		this.tagDetailObjectList = tagDetailObjectList;
	}

	@Override
	public int getCount() {		
		return this.tagDetailObjectList.size();
	}

	@Override
	public Object getItem(int index) {    	
		return this.tagDetailObjectList.get(index);
	}
	
	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller must trigger
	 * the redraw; a list must be set here or by the two-argument constructor before getCount runs.
	 */
	public void setTagList(List<TagDetailBean> tagDetailObjectList){
		this.tagDetailObjectList = tagDetailObjectList;
	}

	@Override
	public long getItemId(int index) {		
		return  index;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {		
		ViewHolder view_holder;
		// Child views are looked up only for a freshly inflated row; a recycled row reuses the
		// holder stored in its view tag.
		if(view == null){				
			view = this.context.getLayoutInflater().inflate(R.layout.tag_card, null);
			view_holder = new ViewHolder();
			view_holder.txt_tag_no = (TextView) view.findViewById(R.id.txt_tag_no);
			view_holder.txt_tag_desc_val = (TextView) view.findViewById(R.id.txt_tag_desc_val);
			view_holder.txt_tag_status_val = (TextView) view.findViewById(R.id.txt_tag_status_val);
			view_holder.txt_tag_type_val = (TextView) view.findViewById(R.id.txt_tag_type_val);
			view_holder.txt_tag_associated_val = (TextView) view.findViewById(R.id.txt_tag_associated_val);
			view_holder.tag_action_layout = (LinearLayout) view.findViewById(R.id.tag_action_layout);
			view_holder.btn_delete = (ImageView) view.findViewById(R.id.btn_delete);			
			view.setTag(view_holder);
		}else{
			view_holder = (ViewHolder) view.getTag();		
		}					

		view_holder.txt_tag_no.setText(tagDetailObjectList.get(pos).getTagNo());	
		view_holder.txt_tag_desc_val.setText(tagDetailObjectList.get(pos).getTagDescription());
		view_holder.txt_tag_status_val.setText(tagDetailObjectList.get(pos).getTagStatus());
		view_holder.txt_tag_type_val.setText(tagDetailObjectList.get(pos).getTagTypeVal());
		view_holder.txt_tag_associated_val.setText(tagDetailObjectList.get(pos).getHolderIdentifier());
		// Toggle Action ITems
		
		view_holder.tag_action_layout.setVisibility(TagCardsActivity.itemToggled[pos]?View.VISIBLE: View.INVISIBLE);
		// itemToggled is indexed by position, so it must hold at least getCount() entries.
		// prev_action_layout is assigned only once, to the first strip drawn, and prev_view_holder
		// records the holder of a row whose strip is showing.
		TagCardsActivity.prev_action_layout = (TagCardsActivity.prev_action_layout == null) ? view_holder.tag_action_layout: TagCardsActivity.prev_action_layout;
		if(TagCardsActivity.itemToggled[pos]){
			TagCardsActivity.prev_view_holder = view_holder;	
		}
		
		// The flag is written back from the visibility just set, so its value does not change
		// here.
		TagCardsActivity.itemToggled[pos] = (view_holder.tag_action_layout.getVisibility() == View.VISIBLE) ? true : false ;
				
		// One listener serves every row, so the position rides on the button; onClick turns the
		// boxed Integer back into an int through toString.
		view_holder.btn_delete.setTag(pos);	

		view_holder.btn_delete.setOnClickListener(this);
				
		return view;
	}	
	
	public class ViewHolder{		
		public TextView txt_tag_no;
		public TextView txt_tag_desc_val, txt_tag_associated_val, txt_tag_type_val,txt_tag_status_val;
		public LinearLayout tag_action_layout;		
		public ImageView btn_delete;
	}

	@Override
	public void onClick(View v) {
		int pos = Integer.parseInt((v.getTag().toString()));
		switch(v.getId()){
		case R.id.btn_delete:
			deleteTag(pos);
			break;
		}		
	}
	
	/**
	 * Nothing changes until Yes is pressed; an exception while building or showing the dialog is
	 * only printed.
	 */
	private void deleteTag(final int pos) {
		try{
			
			final AlertDialog alert_dialog = new AlertDialog.Builder(context).create();
			alert_dialog.setTitle("Alert!");
			alert_dialog.setIcon(R.drawable.ic_alert_red);
			alert_dialog.setMessage("Are you sure that you want delete the selected tag ?");
			alert_dialog.setButton(AlertDialog.BUTTON_POSITIVE,"Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					boolean flag = deleteRecord(pos);
					// The card stays in the list with status "I" rather than being removed, so
					// positions and the toggle array need no shifting.
					if(flag){
						tagDetailObjectList.get(pos).setTagStatus("I");
						notifyDataSetChanged();
					}
					dialog.dismiss();
				}					
			});
			
			alert_dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});		
			alert_dialog.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}	
	}

	// Marks the tag inactive instead of removing the row
	private boolean deleteRecord(int pos){
		// Stays false unless execSQL reports success; an exception also leaves it false.
		boolean return_status = false;
		DataBaseHelper database = null;
		try{
			ApplicationClass admin_session = (ApplicationClass) context.getApplication();			
			long date_time = DateTimeConverterFunction.getDefaultSecond();
			String tag_Id = tagDetailObjectList.get(pos).getTagId();			

			// sqlEscapeString wraps the user id and the tag id in single quotes and doubles any
			// quote inside them. A missing user_id preference gives the empty default.
			String sql = "Update TBL_TAGS set STATUS = 'I', UPDATED_BY = "+DatabaseUtils.sqlEscapeString(mPrefs.getStringValue("user_id", ""))+", LAST_UPDATED_ON  = '"+date_time+"' where TAG_ID="+DatabaseUtils.sqlEscapeString(tag_Id)+" ;";		
			Log.i("info", "infosql when deleting tag from list "+sql);
		
			database = new DataBaseHelper(context);			
			return_status = database.execSQL(sql);			
			database.close();

		}catch(Exception ex){			
			ex.printStackTrace();	
		}finally{
			if(database!=null)
				database.close();			
		}
		return return_status;
	}
}
