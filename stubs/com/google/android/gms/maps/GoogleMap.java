// Stand-in for the Google Maps GoogleMap (a renderer, not rebuilt here): nothing is drawn, it keeps
// the camera, the my-location flag, the markers and the polygons it is given so they can be read back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public boolean myLocationEnabled;
	public CameraUpdate camera;
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	public final List<Polygon> polygons = new ArrayList<Polygon>();

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	/**
	 * Returns nothing here; the real addMarker returns a Marker.
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options.points);
		polygons.add(polygon);
		return polygon;
	}
}
