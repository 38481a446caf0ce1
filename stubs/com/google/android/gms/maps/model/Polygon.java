// Stand-in for the Google Maps Polygon: the points a GoogleMap was asked to draw.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
	private final List<LatLng> points;

	public Polygon(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
