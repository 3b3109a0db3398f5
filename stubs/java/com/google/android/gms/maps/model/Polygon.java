// Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.Polygon (a polygon a GoogleMap holds).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

	private final PolygonOptions options;

	public Polygon(PolygonOptions options) {
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(options.getPoints());
	}

	public int getFillColor() {
		return options.getFillColor();
	}
}
