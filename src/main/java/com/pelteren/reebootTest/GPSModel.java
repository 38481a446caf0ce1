/*
 * Wraps the system location service so that GPS fixes reach one LocationReceiver. The constructor
 * looks up the manager, startReceivingGPS registers this object for updates, onLocationChanged
 * forwards each non-null fix, and closeGPS unregisters; closeGPS must be the last call because it
 * clears the manager.
 */
package com.pelteren.reebootTest;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GPSModel implements LocationListener
{
	
	private LocationReceiver receiver;
	private LocationManager manager = null;
	private Location currentLocation = null; 
	
	public GPSModel(Context activity, LocationReceiver receiver)
	{
		if(receiver == null)
		{
			throw new NullPointerException("Cant send Location data to null!");
		}
		this.manager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		this.receiver = receiver;
	}
	
	public void startReceivingGPS()
	{
		// A minimum time and distance of zero ask for every fix the GPS provider reports.
		this.manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		// Seeds currentLocation with the cached fix, which is not passed on to the receiver.
		currentLocation = this.manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}
	
	@Override
	public void onLocationChanged(Location location) 
	{
		if(location != null)
		{
			currentLocation = location;
			this.receiver.receiveLocation(currentLocation);
		}
	}

	@Override
	public void onProviderDisabled(String provider) 
	{		
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
	}
	
	public void closeGPS()
	{
		try
		{
			// Any exception here is swallowed, including the one from a second call after the
			// manager was cleared.
			this.manager.removeUpdates(this);
			this.manager = null;
			this.currentLocation = null;
		}
		catch (Exception e) {}
	}

}
