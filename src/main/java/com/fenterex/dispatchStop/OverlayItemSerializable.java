/*
 * Serializable holder for a list of StopMarker objects, with a plain getter and setter.
 */
package com.fenterex.dispatchStop;

import com.fenterex.map.StopMarker;

import java.io.Serializable;
import java.util.List;

public class OverlayItemSerializable implements Serializable{
List<StopMarker> stop_markers;

public List<StopMarker> getStop_markers() {
	return stop_markers;
}

public void setStop_markers(List<StopMarker> stop_markers) {
	this.stop_markers = stop_markers;
}

	
}
