// Stand-in for the Google Maps MapFragment (a renderer, not rebuilt here): its view is a plain
// placeholder and getMap() hands out the GoogleMap that keeps what the screen draws.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View placeholder = new View(getActivity());
		placeholder.setBackgroundColor(Color.LTGRAY);
		return placeholder;
	}

	/**
	 * Always the same map here; the real getMap may give null.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
