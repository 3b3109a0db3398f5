// Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.Marker (a marker a GoogleMap holds).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final String id;
	private final List<Marker> markers;
	private LatLng position;
	private final String title;
	private final BitmapDescriptor icon;
	private final boolean draggable;
	private float rotation;

	/** Adds itself to markers, the list of the map it is on. */
	public Marker(String id, MarkerOptions options, List<Marker> markers) {
		this.id = id;
		this.markers = markers;
		position = options.getPosition();
		title = options.getTitle();
		icon = options.getIcon();
		draggable = options.isDraggable();
		markers.add(this);
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	/** No info window is ever drawn by this stand-in, so there is nothing to hide. */
	public void hideInfoWindow() {
	}

	/** Takes the marker off its map. */
	public void remove() {
		markers.remove(this);
	}
}
