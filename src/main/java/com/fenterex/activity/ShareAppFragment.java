/*
 * Inflates the share-app layout and loads the bundled shareapp.html asset into its WebView, then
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
 * Shows the bundled share-app page from the app's assets.
 */
public class ShareAppFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is null here, and the fragment host attaches the returned view to its
		// container.
		View share = inflater.inflate(R.layout.share_app, null);

		WebView webview=(WebView)share.findViewById(R.id.webview4);
		webview.loadUrl("file:///android_asset/shareapp.html");

		return share;
	}

}
