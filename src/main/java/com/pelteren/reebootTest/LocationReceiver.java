/*
 * The callback that GPSModel uses to hand each new non-null location to its owner.
 */
package com.pelteren.reebootTest;

import android.location.Location;

public interface LocationReceiver
{
	public void receiveLocation(Location location);
}
