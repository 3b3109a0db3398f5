/*
 * A location overlay that also paints a translucent green geofence, either a square or a circle,
 * around a centre point. The radius is held in meters in the distance field. Each draw converts it
 * to pixels with metersToRadius, which scales the equator pixel size by 1/cos(latitude).
 * overlaySearchResult uses the same conversion to find the geo point on the fence's top edge.
 * getDistance measures meters between two points and writes the result into the same field, so it
 * also changes the radius drawn next.
 */
package com.fenterex.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.util.FloatMath;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Projection;

public class MyOwnLocationOverlay extends MyLocationOverlay {

	private MapView mapView;
	// Specifying the center point of the circle
    private GeoPoint centerPoint;
    // Radius of the circle in meters
    int distance;
    /**
     * Compared case-insensitively against RECTANGLE and CIRCLE in draw.
     */
    private String geofence;
    

    public MyOwnLocationOverlay( Context context , MapView mapView) {
        super(context, mapView);
        this.mapView = mapView;
    }
    
    public MyOwnLocationOverlay( Context context , MapView mapView, GeoPoint centerPoint, String geofence) {
        super(context, mapView);
        this.mapView = mapView;
        this.centerPoint = centerPoint;
        this.geofence = geofence;
    }

    public void setRadius(int radius){
    	this.distance = radius;
    }
    
    public int getRadius(){
    	return distance;
    }
    
    public void setGeopoint(GeoPoint point) {
        centerPoint = point;
    }

    @Override 
    public synchronized boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        // Keeps the latest map view so overlaySearchResult converts with the current projection.
        this.mapView = mapView;
        // The shadow pass, or a missing centre or shape, skips the fence and draws only the base
        // location layer.
        if (shadow || centerPoint == null || geofence == null) {
            return super.draw(canvas, mapView, shadow, when);
        }
        	
        Paint pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(Color.GREEN);
        pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Alpha 70 out of 255 keeps the fence see-through so the map stays visible beneath it.
        pointPaint.setAlpha(70);
    
        Projection projection = mapView.getProjection();
        Point screenCurrentPoint = new Point();
        projection.toPixels(centerPoint, screenCurrentPoint);
        Log.i("info","screenCurrentPoint.x :"+screenCurrentPoint.x);
        Log.i("info","screenCurrentPoint.y :"+screenCurrentPoint.y);
        // E6 latitude divided by 1E6 gives degrees, e.g. 40500000 becomes 40.5.
        int radius = metersToRadius( distance, mapView, centerPoint.getLatitudeE6() / 1E6);        	
        Log.i("info","screenCurrentPoint.radius :"+radius);
       
        // A null geofence, or any other value, draws no fence, but the location layer is
        // still drawn.
        if(geofence.equalsIgnoreCase("RECTANGLE")) {
        	// Square of side 2*radius centred on the point, e.g. centre (200,300) with radius 50
        	// spans (150,250) to (250,350).
        	canvas.drawRect(new RectF(screenCurrentPoint.x - radius , screenCurrentPoint.y - radius , screenCurrentPoint.x +radius ,screenCurrentPoint.y + radius), pointPaint);
        } else if (geofence.equalsIgnoreCase("CIRCLE")){
        	canvas.drawCircle(screenCurrentPoint.x , screenCurrentPoint.y, radius, pointPaint);
        	
        }
        	
        // The base layer is drawn after the fence, so the location marker sits on top of it.
        return super.draw(canvas, mapView, shadow, when);
    }

    public GeoPoint overlaySearchResult() {
    	// Stays null if anything in the block throws, e.g. when no centre point or map view is
    	// set.
    	GeoPoint tpoint=null;
    	try {
    		
    		//Radius of the circle in pixels
    		int radius = metersToRadius( distance, mapView, centerPoint.getLatitudeE6() / 1E6);
    		Projection projection = mapView.getProjection(); 
    		Point fromPoint = new Point(0, 0);
    		projection.toPixels(centerPoint, fromPoint); 
    		// Screen y grows downward, so subtracting the pixel radius gives the point on the top
    		// edge of the fence, directly above the centre.
    		tpoint= projection.fromPixels(fromPoint.x, fromPoint.y-radius);
    		
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	
    	return tpoint; 
    	
  	}
    
  


     /**
      * Converts meters in Radius which is used in "On Screen Dotted Circle",
      * Which takes into account Map Latitude and Mercator projection
      */
     public static int metersToRadius( float meters, MapView map, double latitude) {
         // metersToEquatorPixels is exact only at the equator; dividing by cos(latitude) widens it
         // for the Mercator stretch, e.g. 100 m at 60° gives twice the equator pixels. The cast
         // truncates toward zero.
         return (int)( map.getProjection().metersToEquatorPixels(meters) * ( 1.0F / FloatMath.cos((float) Math.toRadians(latitude)))) ;
     }
     
     public int getDistance( GeoPoint geoPoint1 , GeoPoint geoPoint2 ){
		  try{
			  
			 // distanceBetween writes the distance in meters to results[0]; the array must have at
			 // least one element.
			 float [] results =new float[2]; 
			 // E6 integers divided by 1,000,000 give decimal degrees.
			 double startLatitude = (double)((double)geoPoint1.getLatitudeE6()) / 1000000;
			 double startLongitude = (double)((double)geoPoint1.getLongitudeE6()) / 1000000;
			 double endLatitude = (double)((double)geoPoint2.getLatitudeE6()) / 1000000;
			 double endLongitude = (double)((double)geoPoint2.getLongitudeE6()) / 1000000;
			 Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
			 // Overwrites the radius field, so the next draw uses this distance as the fence
			 // radius.
			 distance = (int) results[0];
		  } catch (Exception e) {
			  // On failure the previous distance value is returned unchanged.
			  e.printStackTrace();
		  }
		  return distance;
 }
}
