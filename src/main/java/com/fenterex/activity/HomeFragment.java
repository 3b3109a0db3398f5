/*
 * Supplies the home screen: loads the bundled home page in a WebView with JavaScript turned on.
 * Each time the view is created, it also calls pullDataBaseFromTablet on a new DataBaseHelper.
 */
package com.fenterex.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenterex.R;
import com.fenterex.database.DataBaseHelper;

public class HomeFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	    View home = inflater.inflate(R.layout.homefragment, null);
	    
	    /* Loading the bundled home page */
	    WebView webview=(WebView)home.findViewById(R.id.webview3);
		webview.getSettings().setJavaScriptEnabled(true); 
	    webview.loadUrl("file:///android_asset/home/home.html");  
	    
	    DataBaseHelper dbManager = new DataBaseHelper(getActivity());
	    dbManager.pullDataBaseFromTablet();
	    return home;
	}
	}
