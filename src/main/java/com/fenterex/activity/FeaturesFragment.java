/*
 * Shows the app's bundled features page: the fragment's view is its feature layout, with a WebView
 * that loads features.html from the app's assets.
 */
package com.fenterex.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenterex.R;

public class FeaturesFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View feature = inflater.inflate(R.layout.feature, null);

		WebView webview=(WebView)feature.findViewById(R.id.webview2);
		webview.loadUrl("file:///android_asset/features.html");

		return  feature;
	}

}
