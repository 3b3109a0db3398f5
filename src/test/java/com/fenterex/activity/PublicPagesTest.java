/*
 * Drives the public menu grid of the launched activity. It clicks each item in turn and checks
 * which fragment then fills the grid_frame_lay pane. For pages backed by a WebView, it also checks
 * the asset URL that view last loaded and that the asset exists. Each row of the pages table
 * gives, for one menu position, the expected fragment class, WebView id and asset path; a null
 * path marks a page with no web view to check.
 */
package com.fenterex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.webkit.WebView;
import android.widget.GridView;

import com.fenterex.App;
import com.fenterex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublicPagesTest {

	@Test
	public void eachMenuItemOpensItsPageInThePane() throws Exception {
		Activity main = App.launch();
		// Before any click the pane already holds the login fragment, so this checks the starting
		// state rather than a click result.
		assertEquals(NewLoginFragment.class, main.getFragmentManager().findFragmentById(R.id.grid_frame_lay).getClass());

		GridView menu = (GridView) main.getFragmentManager().findFragmentById(R.id.titles).getView();
		Object[][] pages = {
				{ HomeFragment.class, R.id.webview3, "home/home.html" },
				{ NewLoginFragment.class, 0, null },
				{ AboutUsFragment.class, R.id.webview1, "aboutus.html" },
				{ FeaturesFragment.class, R.id.webview2, "features.html" },
				{ ShareAppFragment.class, R.id.webview4, "shareapp.html" },
				{ TakeTourFragment.class, 0, null },
				{ ContactUsFragment.class, R.id.webview5, "contactus.html" },
				{ NewLoginFragment.class, 0, null } };
		// The table must be as long as the adapter; a menu item added without a row fails here
		// instead of going unchecked.
		assertEquals(pages.length, menu.getAdapter().getCount());
		for (int i = 0; i < pages.length; i++) {
			menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			App.settle();
			Fragment shown = main.getFragmentManager().findFragmentById(R.id.grid_frame_lay);
			assertEquals(pages[i][0], shown.getClass());
			if (pages[i][2] != null) {
				WebView page = (WebView) shown.getView().findViewById((Integer) pages[i][1]);
				// The shadow only records the URL that was requested, so opening the asset next is
				// what shows the file is really packaged.
				assertEquals("file:///android_asset/" + pages[i][2], shadowOf(page).getLastLoadedUrl());
				assertNotNull(main.getAssets().open((String) pages[i][2]));
			}
		}
	}
}
