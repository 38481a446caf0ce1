/*
 * Replaces LocationManager's GPS status listener calls with a plain list, so registering always
 * succeeds and removing drops the first equal entry.
 */
package com.pelteren.reebootTest;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/** Keeps GpsStatus listeners above API 30 as a device does for this app's target 19 (Robolectric refuses them). */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
	final List<GpsStatus.Listener> gpsListeners = new ArrayList<GpsStatus.Listener>();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		// ArrayList.add always returns true, so every registration is reported as accepted.
		return gpsListeners.add(listener);
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.remove(listener);
	}
}
