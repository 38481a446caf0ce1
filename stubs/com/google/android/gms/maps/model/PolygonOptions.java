// Stand-in for the Google Maps PolygonOptions: keeps a polygon's points, colours and visibility.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions {
	public final List<LatLng> points = new ArrayList<LatLng>();
	public int fillColor, strokeColor;
	/**
	 * visible starts false here, while a Google Maps PolygonOptions is visible by default.
	 */
	public boolean visible;

	public PolygonOptions addAll(Iterable<LatLng> latLngs) {
		for (LatLng latLng : latLngs) {
			points.add(latLng);
		}
		return this;
	}

	public PolygonOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public PolygonOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}
}
