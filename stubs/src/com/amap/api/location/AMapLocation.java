/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt):
 * a fix of the location device, an android.location.Location with the city code in its extras.
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final AMapLocException exception = new AMapLocException(0);

	AMapLocation(double latitude, double longitude, String cityCode) {
		super(LocationManagerProxy.LBS);
		setLatitude(latitude);
		setLongitude(longitude);
		Bundle extras = new Bundle();
		extras.putString("citycode", cityCode);
		setExtras(extras);
	}

	/** Error code 0: the fix is good. */
	public AMapLocException getAMapException() {
		return exception;
	}
}
