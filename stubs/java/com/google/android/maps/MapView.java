// Stand-in for Google Maps Android API v1's com.google.android.maps.MapView: draws no tiles; projects Web Mercator around its centre.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {

	private static final double EQUATOR_METERS = 40075016.686;

	GeoPoint center = new GeoPoint(0, 0);
	/**
	 * No code here changes it, so the zoom stays 1; the real map's zoom follows the user and
	 * MapController.setZoom.
	 */
	private int zoomLevel = 1;
	private final MapController controller = new MapController(this);

	/**
	 * The key is ignored; the real MapView needs a MapActivity context and uses the key to load
	 * tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public Projection getProjection() {
		final double size = 256 * Math.pow(2, zoomLevel);
		final double cx = worldX(center, size), cy = worldY(center, size);
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				out.set((int) Math.round(worldX(in, size) - cx + getWidth() / 2.0),
						(int) Math.round(worldY(in, size) - cy + getHeight() / 2.0));
				return out;
			}

			public GeoPoint fromPixels(int x, int y) {
				double wx = x - getWidth() / 2.0 + cx, wy = y - getHeight() / 2.0 + cy;
				double lng = wx / size * 360 - 180;
				double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
				return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
			}

			public float metersToEquatorPixels(float meters) {
				return (float) (meters / EQUATOR_METERS * size);
			}
		};
	}

	private static double worldX(GeoPoint p, double size) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * size;
	}

	private static double worldY(GeoPoint p, double size) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** Places each child at its LayoutParams' point plus offset, aligned by its alignment. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = 0, y = 0, alignment = Gravity.TOP | Gravity.LEFT;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				Point p = projection.toPixels(lp.point, null);
				x = p.x + lp.x;
				y = p.y + lp.y;
				alignment = lp.alignment;
			}
			int horizontal = alignment & Gravity.HORIZONTAL_GRAVITY_MASK, vertical = alignment & Gravity.VERTICAL_GRAVITY_MASK;
			x -= horizontal == Gravity.CENTER_HORIZONTAL ? w / 2 : horizontal == Gravity.RIGHT ? w : 0;
			y -= vertical == Gravity.CENTER_VERTICAL ? h / 2 : vertical == Gravity.BOTTOM ? h : 0;
			child.layout(x, y, x + w, y + h);
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
