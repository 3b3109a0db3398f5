/*
 * Inflates the contact layout and loads the bundled contactus.html asset into its WebView, then
 * returns that view to the host.
 */
package com.fenterex.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenterex.R;

/**
 * Shows the bundled contact page from the app's assets.
 */
public class ContactUsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contact = inflater.inflate(R.layout.contact_us, null);

		WebView webview=(WebView)contact.findViewById(R.id.webview5);
		webview.loadUrl("file:///android_asset/contactus.html");

		return contact;
	}

}
