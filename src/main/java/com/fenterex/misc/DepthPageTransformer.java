package com.fenterex.misc;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

/***
 * <p>
 * For custom animation of view pager 
 * </p>
 */
public class DepthPageTransformer implements ViewPager.PageTransformer  {
	
	private static float MIN_SCALE = 0.75f;
	
    /**
     * position is this page's offset from the current page in page widths: 0 is centred, -1 is one
     * page to the left, +1 is one page to the right.
     */
    public void transformPage(View view, float position) { 
		try {
			
	        int pageWidth = view.getWidth();
        
	        if (position < -1) { // [-Infinity,-1)
	            // This page is way off-screen to the left.
	        	Log.i("info", "This page is way off-screen to the left");
	        	view.setAlpha(0);
	        } else if (position <= 0) { // [-1,0]
	            // Use the default slide transition when moving to the left page
	        	Log.i("info", "Use the default slide transition when moving to the left page");
	            // Pages in [-1,0] are reset to full opacity and size, because the same view may
	            // have been faded and shrunk while it was on the right.
	            view.setAlpha(1);
	            view.setTranslationX(0);
	            view.setScaleX(1);
	            view.setScaleY(1);
	
	        } else if (position <= 1) { // (0,1]
	            // Fade the page out.
	        	Log.i("info", " Fade the page out");
	            // Counteract the default slide transition
	        	view.setAlpha(1 - position);
	            // Moving the page left by its own offset cancels the pager's slide, so the page
	            // fades and shrinks in place.
	            view.setTranslationX(pageWidth * -position);
	            // Scale the page down (between MIN_SCALE and 1)
	        	float scaleFactor = 
	        			  MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
	        			// At position 0.5 the scale is 0.75 + 0.25 * 0.5 = 0.875, and at position
	        			// 1 it reaches MIN_SCALE.
	        			view.setScaleX(scaleFactor);
	        			view.setScaleY(scaleFactor);
	        
	        } else { // (1,+Infinity]
	        	Log.i("info", " This page is way off-screen to the right");
	            // This page is way off-screen to the right.
	        	view.setAlpha(0);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
    
}
