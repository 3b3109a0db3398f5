/*
 * Shows a three-tab editor for the company profile once the company data has been read. onCreate
 * sets the title, locks portrait on small, normal and large screens, inflates the layout, and
 * starts a CompanyDetails task with the user and company ids from preferences. When that task
 * finishes, it calls callOnPostExecute, which stores the bean and builds the Company, Admin and
 * Login tabs, each hosting its own activity. Until then the tab host has no tabs.
 */
package com.fenterex.company;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenterex.R;
import com.fenterex.beans.CompanyBean;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.preferences.AppPreferences;

public class EditCompanyActivity extends TabActivity
{
    private AppPreferences		mPrefs;
    
    /**
     * Public, and set in callOnPostExecute before any tab is added. It is null until the
     * background query finishes.
     */
    public  CompanyBean	companyBean;
    
    private TabHost tabHost;
    
    public Button btn_update;
    
    private CompanyDetails companyDetails;
    
    private ApplicationClass applicationObj;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
		try 
		{
			mPrefs = AppPreferences.getAppPreferences(this);
			
			Configuration config = getResources().getConfiguration();
			
			ActionBar action_bar = getActionBar();
			
			String activity_header = "Edit Company Profile";
			
			action_bar.setTitle(activity_header);
			
			// The size bits are masked out of screenLayout. Extra-large screens, and any other
			// size value, keep their default orientation.
			if ((config.screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
	            || (config.screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL
	            || (config.screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
	        {
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }
		
			setContentView(R.layout.edit_company);
			
			btn_update =  (Button) findViewById(R.id.btn_company_update);
			
			applicationObj = (ApplicationClass)getApplication();
			
			companyDetails = new CompanyDetails();
			// Missing preference values are passed on as empty strings.
			companyDetails.initCompanyDetails(this, mPrefs.getStringValue("user_id", ""), mPrefs.getStringValue("company_id", ""));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
	  super.onConfigurationChanged(newConfig);
    }
    
    public void callOnPostExecute(CompanyBean companyBean) 
    {
    	try
    	{
    		this.companyBean = companyBean;
    		tabHost = getTabHost();
			
			Intent intent = new Intent(this, EditCompanyInfo.class);
			
			Drawable tab_icon = getResources().getDrawable(R.drawable.direction_tab);
        	
			setUpTab("tab0", "Company", intent, tab_icon);
			
			Intent intent1 = new Intent(this, EditCompanyAdminInfo.class);
			
			tab_icon = getResources().getDrawable(R.drawable.info_tab);
			
			setUpTab("tab1", "Admin", intent1, tab_icon);
			
			Intent intent2 = new Intent(this, EditCompanyLoginInfo.class);
			
			tab_icon = getResources().getDrawable(R.drawable.direction_tab);
			
			setUpTab("tab2", "Login", intent2, tab_icon);
			
			// Selects the Company tab, the first one added.
			tabHost.setCurrentTab(0);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	}

	/**
	 * Each tab's id must be unique within the host. The indicator is a custom view, and the
	 * content is the activity started by the intent.
	 */
	private void setUpTab(String tabID, String tabName, Intent intent, Drawable icon)
	{
		try
		{
			TabHost.TabSpec tab = tabHost.newTabSpec(tabID);
        	
        	View tabView = setUpTabView(tabName, tabHost.getContext(), icon);
        	
        	tab.setIndicator(tabView);
        	
        	tab.setContent(intent);
        	
        	tabHost.addTab(tab);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Inflated with no parent. If either child view is missing, the exception is printed and the
     * view is returned without its icon or text set.
     */
    private View setUpTabView(String tabName, Context context, Drawable icon)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.custom_tab_layout, null);
		
		try
		{
			ImageView ti = (ImageView) view.findViewById(R.id.tabsIcon);
			TextView tv  = (TextView) view.findViewById(R.id.tabsText);
			
			ti.setImageDrawable(icon);
			tv.setText(tabName);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return view;
	}

	/**
	 * Logs, then lets the default handling finish the activity.
	 */
	@Override
	public void onBackPressed()
	{
    	Log.i("info", "on back pressed from edit company activity...");
    	super.onBackPressed();
	}
	
}
