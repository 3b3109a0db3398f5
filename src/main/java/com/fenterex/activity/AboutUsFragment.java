/*
 * Shows a bundled HTML page from the app's assets in a web view. While that view exists, the
 * fragment runs a logcat process that writes to a file in the app's private files directory,
 * deleting any earlier copy first.
 */
package com.fenterex.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenterex.R;

import java.io.File;
import java.io.IOException;

public class AboutUsFragment extends  Fragment{
	
	private Process logcatProcess;

	public AboutUsFragment(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View aboutus = inflater.inflate(R.layout.aboutus, null);
		WebView wv = (WebView)aboutus.findViewById(R.id.webview1);
		wv.loadUrl("file:///android_asset/aboutus.html");
		try {
		    String fileName = "YlogMainLogCat.txt";
		    File sd = getActivity().getFilesDir();
		    File outputFile = new File(sd, fileName);
		    // Deleting the previous file means each view creation starts with no log file present.
		    if (outputFile.exists()) { 
		        outputFile.delete();
		    }
		    // Starts a separate logcat process writing to that file; it is stopped when
		    // the fragment's view goes away.
		    logcatProcess = Runtime.getRuntime().exec("logcat -f" + outputFile.getAbsolutePath());
		} catch (IOException e) {
		    e.printStackTrace();
		}
		return aboutus;
	}

	@Override
	public void onDestroyView() {
		// The null check covers the case where exec threw and no process started; clearing the
		// field afterwards prevents destroying the process twice.
		if (logcatProcess != null) {
			logcatProcess.destroy();
			logcatProcess = null;
		}
		super.onDestroyView();
	}
	

}
