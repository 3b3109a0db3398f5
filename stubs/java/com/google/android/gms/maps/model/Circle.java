// Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.Circle (a circle a GoogleMap holds).
package com.google.android.gms.maps.model;

public final class Circle {

	private final CircleOptions options;

	public Circle(CircleOptions options) {
		this.options = options;
	}

	public LatLng getCenter() {
		return options.getCenter();
	}

	public double getRadius() {
		return options.getRadius();
	}

	public int getFillColor() {
		return options.getFillColor();
	}
}
