/*
 * Map overlay for the com.google.android.maps API that keeps its own list of OverlayItems. Each
 * add appends to the list and calls populate, and ItemizedOverlay then reads the items back
 * through size and createItem. Tapping an item whose title is one of three fixed strings inflates
 * R.layout.bubble, adds it as a MapView child anchored above the item's point, and pans the map so
 * the bubble is in view. onTap records the map centre and zoom first, and removeBubble later pans
 * back to that centre. Taps need the three-argument constructor, because the one-argument form
 * leaves context and mapView null.
 */
package com.fenterex.misc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.fenterex.R;

import java.util.ArrayList;
import java.util.List;

public class CustomizedOverlay extends ItemizedOverlay<OverlayItem> implements View.OnClickListener {

	 
	/**
	 * Backing store for createItem(i) and size(); every change must be followed by populate() so
	 * the base class re-reads it.
	 */
	private List<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();
	private Context context;
	private View bubble;
	private MapView mapView;
	private GeoPoint lastMapCenter;
	private int startZoomLevel;

	/**
	 * boundCenterBottom sets the drawable's bounds so its bottom centre, the pin tip, sits on the
	 * item's point.
	 */
	public CustomizedOverlay(Drawable overlay_pin) {
		super(boundCenterBottom(overlay_pin));
	}

	/**
	 * The context is cast to Context here, so passing anything else throws ClassCastException.
	 */
	public CustomizedOverlay(Drawable overlay_pin, Object context,MapView map) {
		this(overlay_pin);
		this.context = (Context) context;
		mapView = map;
	}

	/**
	 * Skipping the shadow pass means markers are drawn once, without shadows.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow)
			super.draw(canvas, mapView, false);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItemList.get(i);
	}

	public int size() {
		return overlayItemList.size();
	}

	public void addOverlayItem(GeoPoint geoPoint, String title, String snippet) {
		OverlayItem overlayItem = new OverlayItem(geoPoint, title, snippet);
		overlayItemList.add(overlayItem);
			populate();
	}

	List<View> forBubble = new ArrayList<View>();
	String detail[] = new String[2];

	@Override
	public boolean onTap(int i) {
		
		// Clears every child view of the map, including a bubble from an earlier tap, before the
		// title is checked, so tapping any marker hides an open bubble.
		if (mapView.getChildCount() != 0) {
			mapView.removeAllViewsInLayout();
		}
		OverlayItem item = getItem(i);
		final GeoPoint point = item.getPoint();	
		
		
			// Saved on each tap so that removeBubble can return the map to the view shown before
			// the bubble panned it.
			lastMapCenter = mapView.getMapCenter();

			Log.i("info", "lastMapCenter ::" + lastMapCenter);

			startZoomLevel = mapView.getZoomLevel();
			Log.i("info", "startZoomLevel ::" + startZoomLevel);
			
			Log.i("info", "item.getTitle() ::" + item.getTitle());
			
			// Only the current, source and destination markers show a bubble
			if(item.getTitle().trim().equalsIgnoreCase("Current Location") || item.getTitle().trim().equalsIgnoreCase("Source Address") || item.getTitle().trim().equalsIgnoreCase("Destination Location"))
			{
				if (bubble != null) {
					mapView.removeView(bubble);
					bubble.setVisibility(View.GONE);
				}
				
					LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// The map is passed as the parent only so the layout's parameters are
					// resolved; attachToRoot is false, and the view is added later with explicit
					// MapView parameters.
					bubble = inflater.inflate(R.layout.bubble, mapView, false);
					
					// Its body is empty here, so the bubble shows its layout's own content unless
					// a subclass overrides this method.
					setDataOnBubble(i);
					OverlaySearchResultBubble(point);
				}
			
		return super.onTap(i);
	}
	
	public void setDataOnBubble(int i)
	{
	}
	
	private void OverlaySearchResultBubble(GeoPoint point)
	{
		try
		{
			// The icon is decoded only so its width and height can size the offset below.
			Bitmap imgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_alert_red);
			
			// A freshly inflated view has not been laid out, so getWidth() is 0 and x is half the
			// icon width. For example, a 32 px icon gives x = 16.
			int x = (int) (bubble.getWidth() / 2.0f) + imgBitmap.getWidth() / 2;

			// The offset lifts the bubble above the pin. With a 32 px icon at 240 dpi,
			// convertPixelsToDp(15) is 22.5, so y = -16 - 22.5 = -38.5, which the cast truncates
			// to -38.
			int y = (int) (-(imgBitmap.getHeight() / 2) - convertPixelsToDp(15,context));

			final MapView.LayoutParams params = new MapView.LayoutParams
								(MapView.LayoutParams.WRAP_CONTENT,
								MapView.LayoutParams.WRAP_CONTENT,
								point,
								x, y,
								Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			
				
			bubble.setLayoutParams(params);
			mapView.addView(bubble);
			
			// Measuring with UNSPECIFIED specs lets the newly added bubble report its natural
			// getMeasuredHeight, which the offset below uses.
			mapView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));			
			
			Projection currentProjection = mapView.getProjection();
			Point pt = new Point();			
			currentProjection.toPixels(point,pt);
			// Shifts the target 20 px right and half the bubble's height up. For example, a point
			// at (100, 200) with an 80 px bubble becomes (120, 160), which is converted back to a
			// GeoPoint and used as the new centre, so the bubble sits in view.
			pt.offset(20,- (int) (bubble.getMeasuredHeight() / 2));
			
			GeoPoint geoPoint = currentProjection.fromPixels( pt.x, pt.y);
			
			
			mapView.getController().animateTo(geoPoint);		
			mapView.invalidate();
			mapView.setClickable(true);
			populate();			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * Fades out and hides the bubble, sets InteractiveMapView.motionFlag to true, and pans back to
	 * the centre saved by the last tap.
	 */
	private  void removeBubble() 
	{
		try
		{
			Animation fadeOut = AnimationUtils.loadAnimation(context,android.R.anim.fade_out);
			bubble.setVisibility(View.GONE);
			bubble.startAnimation(fadeOut);
			mapView.setClickable(true);
			InteractiveMapView.motionFlag = true;
			
			mapView.getController().animateTo(lastMapCenter);
			mapView.invalidate();					
			populate();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}	

	public void addOverlay(OverlayItem overlayitem)
	{
	    overlayItemList.add(overlayitem);
	    populate();
	}
	
	/**
	 * Multiplies by densityDpi / 160, so 15 at 320 dpi gives 30. It returns 0 if reading the
	 * display metrics throws.
	 */
	public static float convertPixelsToDp(float px, Context context)
	 {
		float dp = 0;
		try {
			Resources resources = context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			dp = (px * (metrics.densityDpi / 160f));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dp;
	 }

	@Override
	public void onClick(View v) {
		
		
	}
	
}
