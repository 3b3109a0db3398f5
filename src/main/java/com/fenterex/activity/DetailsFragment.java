package com.fenterex.activity;

import android.app.Fragment;
import android.os.Bundle;

public class DetailsFragment {

	/**
	 * Creates the fragment that belongs to the given menu index and passes
	 * the index to it as an argument.
	 */

	public static Fragment newInstance(int index) {

		Fragment f = null;

		switch (index) {
		case 0:
			f = new HomeFragment();
			break;
		case 1:
			f = new NewLoginFragment();
			break;
		case 2:
			f = new AboutUsFragment();
			break;
		case 3:
			f = new FeaturesFragment();
			break;
		case 4:
			f = new ShareAppFragment();
			break;
		case 5:
			f = new TakeTourFragment();
			break;
			
		case 6:
			f = new ContactUsFragment();
			break;
			
		case 7:
			f = new NewLoginFragment();
			break;	

		default:
			break;
		}

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		
		return f;
	}

}
