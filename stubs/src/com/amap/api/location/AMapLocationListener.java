/*
 * Stand-in for the AMap SDK (a renderer, a location device and a search service; not rebuilt):
 * receives the fixes of the location device.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
