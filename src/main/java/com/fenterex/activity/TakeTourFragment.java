/*
 * Supplies the tour screen by inflating the tour layout and returning it as the fragment's view,
 * with no parent passed to the inflater.
 */
package com.fenterex.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenterex.R;

public class TakeTourFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	    View tour = inflater.inflate(R.layout.tour, null);

	    WebView webview=(WebView)tour.findViewById(R.id.webview3);
	    return tour;
	}
			
 }
