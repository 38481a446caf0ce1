// Stand-in for the Google Maps MarkerOptions: keeps a marker's title, snippet and position.
package com.google.android.gms.maps.model;

public class MarkerOptions {
	public String title, snippet;
	public LatLng position;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
